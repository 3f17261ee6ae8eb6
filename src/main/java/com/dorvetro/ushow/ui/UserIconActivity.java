/*
 * Lets the signed-in user replace their avatar by picking one local image, cropping it to 300x300,
 * previewing it, then uploading and saving it. onChange makes a fresh, timestamped target path on
 * external storage and opens the picker. onActivityResult passes the picked image to the crop
 * step, which writes to that path, then shows the result and enables Save. onSave uploads the
 * cropped file, and setUserIcon stores the returned url on the server and in the locally saved
 * account. The crop file is deleted on each new attempt and when the screen is destroyed.
 */
package com.dorvetro.ushow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.ImagePostActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像编辑界面
 */
@Layout(R.layout.activity_set_user_icon)
public class UserIconActivity extends ImagePostActivity {

    @ViewById(R.id.icon_header)
    private ImageView mUserIcon;
    @ViewById(R.id.btn_save)
    private Button mBtnSave;

    private final int REQUEST_CODE_CHOOSE = 100;
    private final int REQUEST_CODE_CROP = 101;
    /**
     * Target path of the current crop. It is null until onChange first runs.
     */
    private String mCropImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account user = ConfigUtil.getCurrentUser(this);
        // With no stored user there is nothing to edit, so the screen closes at once.
        if (user == null) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageUtils.loadHeaderImage(user.icon, mUserIcon);
    }

    public void onChange(View view) {
        // Deletes the previous attempt's crop output so that at most one temporary file exists at
        // a time.
        if (!TextUtils.isEmpty(mCropImagePath)) {
            File oldFile = new File(mCropImagePath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
        // The millisecond timestamp gives each attempt its own file under the UShow folder at the
        // external storage root.
        mCropImagePath = Environment.getExternalStorageDirectory()
                + File.separator
                + "UShow/"
                + System.currentTimeMillis() + ".jpg";
        // the crop screen writes its output there, into a folder it does not make
        new File(mCropImagePath).getParentFile().mkdirs();

        // The picked image comes back in onActivityResult under REQUEST_CODE_CHOOSE.
        ChooseLocalImageActivity.start(this, new ArrayList<String>(), 1, REQUEST_CODE_CHOOSE);
    }

    public void onSave(View view) {
        // Nothing happens unless the crop has actually written its file.
        File cropFile = new File(mCropImagePath);
        if (cropFile.exists()) {
            ArrayList<String> images = new ArrayList<>();
            images.add(mCropImagePath);
            upload(images, new OnUploadListener() {
                @Override
                public void onComplete(List<String> imageUrlList) {
                    // Only the first url is used, because exactly one path was uploaded.
                    setUserIcon(imageUrlList.get(0));
                }

                @Override
                public void onError() {
                    closeLoadPage();
                    Toast.makeText(UserIconActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 设置用户头像请求
     */
    private void setUserIcon(final String iconImage) {
        showLoadingPage();
        mRequest = ServerApi.setUserIcon(ConfigUtil.getCurrentUserId(this), iconImage, new OnResponseListener<String>() {

            @Override
            public void onSucceed(String entity) {
                // Reloads the stored account and writes it back with the new icon, so later reads
                // through ConfigUtil return the new avatar.
                Account user = ConfigUtil.getCurrentUser(UserIconActivity.this);
                user.icon = iconImage;
                ConfigUtil.setCurrentUser(UserIconActivity.this, user);
                Toast.makeText(UserIconActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(ServerError error) {
                closeLoadPage();
                Toast.makeText(UserIconActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the earlier preview and the Save state stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE && data != null) {
                ArrayList<String> iconImages = data.getStringArrayListExtra("images");
                // The first picked path is cropped into mCropImagePath at 300 by 300. The result
                // returns under REQUEST_CODE_CROP.
                ImageUtils.cropImageUri(this, Uri.fromFile(new File(iconImages.get(0)))
                        , Uri.fromFile(new File(mCropImagePath)), 300, 300, REQUEST_CODE_CROP);
            } else if (requestCode == REQUEST_CODE_CROP) {
                ImageUtils.loadHeaderImage(mCropImagePath, mUserIcon);
                mBtnSave.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last temporary crop file, whether or not it was saved.
        if (!TextUtils.isEmpty(mCropImagePath)) {
            File oldFile = new File(mCropImagePath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
    }
}
