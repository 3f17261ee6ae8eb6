/*
 * Sends a styling request made of required text and optional images, where images come from the
 * local album or the wardrobe through a popup menu. send checks login and text, uploads any
 * images, then postData joins the URLs with commas and posts them with the collocation type. On
 * success it broadcasts a refresh event, records a statistics event and shows a dialog; the
 * dialog's button closes this screen and opens the new post's detail page. The text field, image
 * adapter, image cap and request code come from the base class.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.event.CollocationRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.BaseImageRequestActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseWardrobeImageActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.StatisticalUtil;
import com.dorvetro.ushow.view.CustomDialog;
import com.dorvetro.ushow.view.CustomPopupMenu;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.util.CommonUtil;

import java.util.List;

@Layout(R.layout.activity_requset_collocation)
public class RequsetCollocationActivity extends BaseImageRequestActivity {
    /**
     * Opened by the post-type chooser only after its server check has passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, RequsetCollocationActivity.class));
    }


    /**
     * Created on the first addImage call and reused after that.
     */
    private CustomPopupMenu mImageSelectMenu;

    public void send(View v) {
        CommonUtil.hideInputMethod(this, mEditText);
        if (!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed, so text made only of spaces counts as empty, and focus is sent back to the
        // field.
        final String content = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            mEditText.requestFocus();
            Toast.makeText(this, R.string.toast_matches_text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading page stays up until the post succeeds or either the upload or the post
        // fails.
        showLoadingPage();
        // Uploads only when the adapter reports images; otherwise the post goes straight out with
        // no images.
        if (mImageAdapter.getRealCount() > 0) {
            uploadImages(new OnUploadListener() {
                @Override
                public void onComplete(List<String> imageUrlList) {
                    postData(content, imageUrlList);
                }

                @Override
                public void onError() {
                    closeLoadPage();
                    Toast.makeText(RequsetCollocationActivity.this, R.string.toast_image_upload_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            postData(content, null);
        }

    }


    private void postData(String content, List<String> images) {
        // Checked again because postData runs after the upload finishes, and the login state may
        // have changed meanwhile.
        if (!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays empty when no images were given, so a text-only post sends an empty image string.
        String imagesStr = "";
        if (images != null && images.size() > 0) {
            StringBuilder strBuilder = new StringBuilder();
            for (String image : images) {
                strBuilder.append(image);
                strBuilder.append(",");
            }
            // Drops the trailing comma, so [a, b] is joined to "a,b," and sent as "a,b".
            imagesStr = strBuilder.substring(0, strBuilder.length() - 1);
        }

        mRequest = ServerApi.postCollocation(ConfigUtil.getCurrentUserId(this), content, imagesStr, Collocation.TYPE_COLLOCATION, new
                OnResponseListener<PostResult>() {
                    @Override
                    public void onSucceed(PostResult entity) {
                        closeLoadPage();
                        EventBusUtils.post(new CollocationRefreshEvent());

                        StatisticalUtil.onRequestCollocationEvent(RequsetCollocationActivity.this,
                                ConfigUtil.getCurrentUserId(RequsetCollocationActivity.this));

                        // The screen is not closed here; the detail page opens only after the user
                        // confirms the dialog.
                        showSucceDialog(entity.colId);
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(RequsetCollocationActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showSucceDialog(final int colId) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("已向造型师发送请求，请耐心等候对方响应。");
        // The dialog's only button closes this screen and then opens the detail page for the
        // returned colId.
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                UserCollocationDetailActivty.start(RequsetCollocationActivity.this, colId);
            }
        });
        dialog.show();
    }


    @Override
    protected void addImage() {
        // Builds the menu on the first tap only, so later taps show the same menu again.
        if (mImageSelectMenu == null) {
            initSelectMenu();
        }
        mImageSelectMenu.show();

    }

    private void initSelectMenu() {
        mImageSelectMenu = new CustomPopupMenu(this);
        mImageSelectMenu.add(0, "从本机相册选择");
        mImageSelectMenu.add(1, "从衣柜里选");
        mImageSelectMenu.setOnMenuItemClickListener(new CustomPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuClick(CustomPopupMenu.MenuItem item) {
                // The ids match the ones given to add: 0 is the local album and 1 is the wardrobe.
                switch (item.id) {
                    case 0:
                        // Both sources get the current images, the same cap and request code, so
                        // each returns its result under the same code.
                        ChooseLocalImageActivity.start(RequsetCollocationActivity.this, mImageAdapter.getRealData(),
                                MAX_COUNT,
                                REQUEST_CODE_CHOOSE);
                        break;
                    case 1:
                        ChooseWardrobeImageActivity.start(RequsetCollocationActivity.this, mImageAdapter
                                        .getRealData(),
                                MAX_COUNT,
                                REQUEST_CODE_CHOOSE);
                        break;
                }
            }
        });
    }

}
