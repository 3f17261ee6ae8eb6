/*
 * Image viewer started with a list of image URLs and a start index. Its save action downloads the
 * image on the current page into "UShow/Image" on external storage through
 * ImageUtils.downloadImage.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.ui.base.BasePhotoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.annotation.Layout;

import java.io.File;
import java.util.ArrayList;

@Layout(R.layout.activity_photo)
public class PhotoActivity extends BasePhotoActivity {

    public static void start(Context context, ArrayList<String> images, int index) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onSave(View view) {
        String url = mAdapter.getImageUrl(mViewPager.getCurrentItem());
        // An empty URL does nothing. Only URLs starting with "http" (which also covers "https")
        // are downloaded; anything else is treated as a local file that needs no download.
        if(!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                downloadImage(url);
            }
            else {
                Toast.makeText(this, "本地图片无需下载", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void downloadImage(String url) {
        // Downloading requires mounted external storage; otherwise an error toast is shown and
        // nothing starts.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.toast_no_sdcard_error, Toast.LENGTH_LONG).show();
        }
        else {
            showLoadingPage();
            // Target folder under the external storage root, for example "<root>/UShow/Image".
            String dir = Environment.getExternalStorageDirectory() + File.separator + "UShow/Image";
            ImageUtils.downloadImage(this, url, dir, new ImageUtils.LoadingStatusListener() {
                @Override
                public void onComplete() {
                    // Both callbacks close the loading page, so it never stays open after a
                    // download ends.
                    closeLoadPage();
                    Toast.makeText(PhotoActivity.this, R.string.toast_save_image_succee, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError() {
                    closeLoadPage();
                    Toast.makeText(PhotoActivity.this, R.string.toast_save_image_failed, Toast.LENGTH_LONG).show();

                }
            });
        }
    }

}
