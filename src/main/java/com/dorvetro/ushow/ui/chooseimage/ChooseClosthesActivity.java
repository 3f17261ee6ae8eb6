/*
 * Extends the local image picker so that finishing passes the selected paths and a type id, given
 * at start, on to AddClothesActivity instead of returning a result to the caller.
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.ui.user.clothes.AddClothesActivity;
import com.library.framework.ui.annotation.Layout;

import java.util.ArrayList;

@Layout(R.layout.activity_choose_image)
public class ChooseClosthesActivity extends ChooseLocalImageActivity {

    /**
     * Sends only the "id" extra, with no "count" or "images" extras. The inherited getIntentData
     * therefore falls back to a limit of 9 and leaves the selection empty.
     */
    public static void start(Context context, int id){
        Intent intent = new Intent(context, ChooseClosthesActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private int mTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which has already loaded the images. It falls back to 0
        // when no id was passed.
        mTypeId = getIntent().getIntExtra("id", 0);
    }

    @Override
    public void onComplete(View v) {
        ArrayList<String> images = mAdapter.getSelectedImages();
        // An empty selection shows a toast and keeps the picker open.
        if (images.size() == 0){
            Toast.makeText(this, R.string.toast_choose_clothes, Toast.LENGTH_SHORT).show();
        }else{
            AddClothesActivity.start(this, images, mTypeId);
            // Finishing here means the picker is not returned to from the add screen.
            finish();
        }
    }
}
