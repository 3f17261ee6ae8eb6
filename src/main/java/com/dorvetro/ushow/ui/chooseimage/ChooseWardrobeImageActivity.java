/*
 * Lets the user pick from the images of their own clothes, which are fetched from the server for
 * the current user. Each clothes type becomes a menu entry whose id is its index in the response.
 * The grid shows every image of every item of the chosen type. A loading page covers the screen
 * while the request runs. The first type is shown by default.
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.bean.ImageDirectory;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.util.ConfigUtil;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_choose_image)
public class ChooseWardrobeImageActivity extends ChooseImageActivity {
    private List<ClothesType> mClothesTypes;

    public static void start(Activity activity, ArrayList<String> images, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, ChooseWardrobeImageActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        getIntentData();
        requestClothesType();
    }

    @Override
    protected void onDirectoryChange(ImageDirectory bean) {
        // bean.id is the index given in initDirectoryMenu, so it maps straight back into
        // mClothesTypes.
        setClothesImages(mClothesTypes.get(bean.id));
    }

    private void setClothesImages(ClothesType type) {
        List<String> images = new ArrayList<>();
        for (Clothes clothes : type.child) {
            // Images are joined in item order; for example, items with 2 and 3 images give a
            // 5-image grid.
            images.addAll(clothes.images);
        }
        setImageData(images);
        // Refreshes the counters for the selection carried in from the intent.
        resetButtonState();
    }

    private void getIntentData() {
        // Falls back to a cap of 9 when no count extra was passed.
        mMaxCount = getIntent().getIntExtra("count", 9);
        mAdapter.setSelectedImages(getIntent().getStringArrayListExtra("images"));
    }

    private void initDirectoryMenu() {
        List<ImageDirectory> directoryList = new ArrayList<>();
        for (int i = 0; i < mClothesTypes.size(); i++) {
            ClothesType type = mClothesTypes.get(i);
            // No cover path is passed here, only the index, name and count.
            directoryList.add(new ImageDirectory(i, type.name, type.getClothesCount()));
        }
        setDirectoryMenu(directoryList);
    }

    private void requestClothesType() {
        showLoadingPage();
        mRequest = ServerApi.getAllClothes(ConfigUtil.getCurrentUserId(this), new OnResponseListener<List<ClothesType>>() {
            @Override
            public void onSucceed(List<ClothesType> entity) {
                closeLoadPage();
                // A null or empty response only shows a toast, and the menu and grid stay empty.
                if (entity != null && entity.size() > 0) {
                    mClothesTypes = entity;
                    initDirectoryMenu();
                    // Shows the first type, which matches the menu adapter's default selection of
                    // 0.
                    setClothesImages(mClothesTypes.get(0));
                } else {
                    Toast.makeText(ChooseWardrobeImageActivity.this, "暂无衣服", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ServerError error) {
                // Closes the loading page on failure too and shows the server's error message.
                closeLoadPage();
                Toast.makeText(ChooseWardrobeImageActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
