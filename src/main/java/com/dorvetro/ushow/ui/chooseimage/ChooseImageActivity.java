/*
 * Abstract base for a grid image picker with a slide-up directory menu. onCreate builds both
 * adapters, wires every listener, then calls the subclass's initData. initData must supply content
 * through setDirectoryMenu and setImageData, and onDirectoryChange swaps the grid when a menu
 * entry is picked. The selection lives in LocalImageAdapter's list and is capped at mMaxCount.
 * Preview and camera both go through onActivityResult, and onComplete returns the list under
 * "images".
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ImageDirectory;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.util.L;
import com.dorvetro.ushow.view.card.CameraCard;
import com.dorvetro.ushow.view.card.LocalImageCard;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;
import com.library.framework.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_choose_image)
public abstract class ChooseImageActivity extends LoadPageActivity {
    @ViewById(R.id.title_view)
    protected TitleView mTitleView;
    @ViewById(R.id.tv_dir)
    private TextView mTvDirectory;
    @ViewById(R.id.tv_preview)
    private TextView mTvPreview;
    @ViewById(R.id.list_view)
    private ListView mDirectoryListView;

    @ViewById(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @ViewById(R.id.menu_bg)
    private View mMenuBg;

    protected LocalImageAdapter mAdapter;
    private DirectoryMenuAdapter mMenuAdapter;
    /**
     * Changes only when a show or hide animation ends. While the menu is sliding in, it still
     * reads false.
     */
    private boolean isMenuShow;
    protected final int REQUEST_CODE_PREVIEW = 1, REQUEST_CODE_CAMERA = 2;
    /**
     * Set when the camera is launched and read back when the camera result arrives.
     */
    private String mCameraImagePath;

    /**
     * Default cap on selected images. Subclasses overwrite it from the intent in initData.
     */
    protected int mMaxCount = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three columns; LocalImageAdapter's row padding counts three items per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new LocalImageAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mMenuAdapter = new DirectoryMenuAdapter();
        mDirectoryListView.setAdapter(mMenuAdapter);

        // Both adapters must exist before this call, because it attaches the grid's click listener
        // to mAdapter.
        setListener();
        // Runs last because subclasses use mAdapter and the menu adapter when they load their
        // data.
        initData();
    }


    protected abstract void initData();

    private void setListener() {
        mTitleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuShow) {
                    hideImageDirectoryMenu();
                } else {
                    showImageDirectoryMenu();
                }
            }
        });
        mMenuBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuShow) {
                    hideImageDirectoryMenu();
                }
            }
        });
        mTvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuShow) {
                    hideImageDirectoryMenu();
                } else {
                    // Opens the preview at index 0 with the current selection. resetButtonState
                    // disables this button while the selection is empty.
                    PreviewPhotoActivity.start(ChooseImageActivity.this, mAdapter.getSelectedImages(), 0, REQUEST_CODE_PREVIEW);
                }
            }
        });

        mDirectoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideImageDirectoryMenu();
                // Tapping the entry that is already selected only closes the menu.
                if (position != mMenuAdapter.getSelectedItem()) {
                    mMenuAdapter.setSelectedItem(position);
                    ImageDirectory bean = mMenuAdapter.getItem(position);
                    mTvDirectory.setText(bean.name);
                    // Resets the grid to the top, so the new directory does not open at the
                    // previous scroll offset.
                    mRecyclerView.scrollToPosition(0);
                    onDirectoryChange(bean);
                }
            }
        });

        mAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera card does nothing once the selection has reached mMaxCount. Because
                // of the else-if, a camera tap never falls into the card-toggling branch.
                if (v instanceof CameraCard && mAdapter.getSelectedImages().size() < mMaxCount) {
                    startCamera();
                } else if (v instanceof LocalImageCard) {
                    LocalImageCard card = (LocalImageCard) v;
                    if (card.isChecked()) {
                        card.setCheck(false);
                        mAdapter.removeSelectedImage(card.imageUrl);
                    } else {
                        // At the cap, tapping an unchecked card does nothing and shows no message.
                        if (mAdapter.getSelectedImages().size() < mMaxCount) {
                            card.setCheck(true);
                            mAdapter.addSelectedImage(card.imageUrl);
                        }
                    }
                    // Refreshes the preview and title counters after every toggle.
                    resetButtonState();
                }
            }
        });
    }

    private void startCamera() {
        // The returned path is kept before the camera app runs, so the result handler can find the
        // photo.
        mCameraImagePath = CommonUtil.startCamera(this, "UShow/Camera", System.currentTimeMillis() + ".jpg", REQUEST_CODE_CAMERA);
    }

    protected abstract void onDirectoryChange(ImageDirectory bean);

    protected void setDirectoryMenu(List<ImageDirectory> directoryList) {
        mMenuAdapter.setData(directoryList);
    }

    protected void setImageData(List<String> images) {
        mAdapter.setData(images);
    }

    /**
     * Example with 2 of 9 selected: the preview label is formatted with 2, the button is enabled,
     * and the title text gets 2 and 9. With none selected, the plain preview text is shown and the
     * button is disabled.
     */
    protected void resetButtonState() {
        boolean isEmpty = mAdapter.getSelectedImages().size() == 0;
        mTvPreview.setText(isEmpty ?
                getString(R.string.preview) : getString(R.string.preview_index, mAdapter.getSelectedImages().size()));
        mTvPreview.setEnabled(!isEmpty);
        mTitleView.getFunctionTextView().setText(getString(R.string.complete_index,
                mAdapter.getSelectedImages().size(),
                mMaxCount));
    }

    /**
     * The view argument is not read, so the camera result handler calls this with null.
     */
    public void onComplete(View v) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", mAdapter.getSelectedImages());
        setResult(RESULT_OK, intent);
        finish();
    }


    // 显示文件夹菜单
    private void showImageDirectoryMenu() {
        // The list and its background are made visible when the animation starts, so the slide-in
        // can be seen.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mDirectoryListView.setVisibility(View.VISIBLE);
                mMenuBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isMenuShow = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Cancels any running show or hide animation, so their end callbacks don't leave the
        // visibility state mixed.
        mDirectoryListView.clearAnimation();
        mDirectoryListView.startAnimation(animation);
    }

    // 隐藏菜单
    private void hideImageDirectoryMenu() {
        // The views are hidden only when the animation ends, so the slide-out plays first.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDirectoryListView.setVisibility(View.GONE);
                mMenuBg.setVisibility(View.GONE);
                isMenuShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDirectoryListView.clearAnimation();
        mDirectoryListView.startAnimation(animation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While the menu is open, Back closes it instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isMenuShow) {
            hideImageDirectoryMenu();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the selection stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PREVIEW) {
                // The preview returns the whole list, which replaces the selection. A null list is
                // ignored by the adapter.
                mAdapter.setSelectedImages(data.getStringArrayListExtra("images"));
                resetButtonState();
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                L.i("image save to : " + mCameraImagePath );
                // An empty path means the camera could not be started, so the user sees an error
                // toast.
                if (TextUtils.isEmpty(mCameraImagePath)){
                    Toast.makeText(this, R.string.tip_camera_error, Toast.LENGTH_SHORT).show();
                }else{
                    try{
                        // Asks the media scanner to index the new photo so it shows up in the
                        // media store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mCameraImagePath))));
                        ArrayList<String> images = mAdapter.getSelectedImages();
                        // This adds to the adapter's own selection list, not a copy. The camera
                        // only opens below the cap, so the photo makes at most mMaxCount images.
                        images.add(mCameraImagePath);
                        // Finishes right away, with the new photo included in the returned list.
                        onComplete(null);
                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
