/*
 * Fills the picker with device photos from the media store. A CursorLoader queries bucket name and
 * file path, newest first. Each path is grouped into a map by bucket name, and a combined entry is
 * always kept first. After each load, the directory menu is built from the map, and the combined
 * list, with a camera entry in front, is shown. Picking a directory shows that directory's list
 * from the map.
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ImageDirectory;
import com.library.framework.ui.annotation.Layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Layout(R.layout.activity_choose_image)
public class ChooseLocalImageActivity extends ChooseImageActivity {
    private Map<String, List<String>> mLocalImages;

    /**
     * The result comes back to the caller's onActivityResult with this request code, and the list
     * is under "images".
     */
    public static void start(Activity activity, ArrayList<String> images, int maxCount, int requestCode){
        Intent intent = new Intent(activity, ChooseLocalImageActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        getIntentData();
        initLocalImages();
    }

    private void getIntentData() {
        // Falls back to a cap of 9 when no count extra was passed.
        mMaxCount = getIntent().getIntExtra("count", 9);
        // A missing "images" extra is null, and the adapter ignores it, leaving the selection
        // empty.
        mAdapter.setSelectedImages(getIntent().getStringArrayListExtra("images"));
    }

    private void initLocalImages(){
        // LinkedHashMap keeps insertion order, so "所有图片" is always the first menu entry. That
        // matches the menu adapter's default selected index of 0. It also takes the null bucket
        // name of an image in the storage root.
        mLocalImages = new LinkedHashMap<>();
        mLocalImages.put("所有图片", new ArrayList<String>());
        this.getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Only two columns are read, ordered by DATE_ADDED descending, so each list starts
                // with its newest photo.
                return new CursorLoader(ChooseLocalImageActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // A null or empty cursor changes nothing, so the grid and menu stay as they were.
                if (cursor != null && cursor.moveToFirst()) {
                    // A changed media store delivers a new cursor: the lists are built again.
                    mLocalImages.clear();
                    mLocalImages.put("所有图片", new ArrayList<String>());
                    do {
                        int idData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        int idBucketDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        String dirName = cursor.getString(idBucketDisplayName);
                        String imagePath = cursor.getString(idData);
                        mLocalImages.get("所有图片").add(imagePath);
                        // The first photo seen in a bucket creates that bucket's list.
                        if (!mLocalImages.containsKey(dirName)) {
                            mLocalImages.put(dirName, new ArrayList<String>());
                        }
                        mLocalImages.get(dirName).add(imagePath);
                    } while (cursor.moveToNext());
                    // The menu is built before the camera entry is added. The combined entry's
                    // count and cover come only from real photos: with 5 photos it shows 5, and
                    // the cover is the newest.
                    initDirectoryMenu();

                    // 列表首项作为拍照入口
                    mLocalImages.get("所有图片").add(0,"所有图片");
                    setImageData(mLocalImages.get("所有图片"));
                    resetButtonState();
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    private void initDirectoryMenu() {
        List<ImageDirectory> directoryList = new ArrayList<>();
        for (String name : mLocalImages.keySet()){
            List<String> images = mLocalImages.get(name);
            // The cover is the first, and so newest, path. Every list holds at least one path when
            // the menu is built.
            directoryList.add(new ImageDirectory(name ,images.get(0), images.size()));
        }
        setDirectoryMenu(directoryList);
    }

    @Override
    protected void onDirectoryChange(ImageDirectory bean) {
        // Going back to the combined entry reuses its list, so the camera card shows again.
        setImageData(mLocalImages.get(bean.name));
    }
}
