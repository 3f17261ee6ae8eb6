/*
 * Compose screen for posting a comment, or a reply when a Reply is passed in, on the item given by
 * the "id" and "type" extras. send checks login and that there is text or at least one image.
 * Images are uploaded first through the inherited uploadImages, and the returned URLs are then
 * handed to postData. postData joins the URLs and calls ServerApi.postComment. On success it
 * broadcasts CommentRefreshEvent and closes the screen.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Reply;
import com.dorvetro.ushow.event.CommentRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.BaseImageRequestActivity;
import com.dorvetro.ushow.ui.base.ImagePostActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;
import com.library.framework.view.TitleView;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_comment)
public class CommentActivity extends BaseImageRequestActivity{

    @ViewById(R.id.title_view)
    private TitleView mTitleView;

    /**
     * Id of the commented item, from the "id" extra, -1 when the extra is missing.
     */
    private int mColId;
    /**
     * Stays -1 for a top-level comment; set to the replied comment's commentId when a Reply extra
     * is present.
     */
    private int mReplyId = -1;
    /**
     * Defaults to 1 when the caller passed no "type" extra.
     */
    private int mType;

    public static void start(Context context, int colId, int type, Reply reply) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("id", colId);
        intent.putExtra("type", type);
        // The extra is left out for plain comments, so onCreate reads a null "bean" as "not a
        // reply".
        if(reply != null) {
            intent.putExtra("bean", reply);
        }
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mColId = getIntent().getIntExtra("id", -1);
        mType = getIntent().getIntExtra("type", 1);
        Reply reply = (Reply) getIntent().getSerializableExtra("bean");
        if(reply != null) {
            mReplyId = reply.commentId;
            mTitleView.setTitle("回复@" + reply.userName);
        }
    }

    public void send(View v) {
        CommonUtil.hideInputMethod(this, mEditText);
        if(!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(CommentActivity.this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
        }
        else {
            final String content = mEditText.getText().toString().trim();
            final ArrayList<String> imageList = mImageAdapter.getRealData();
            // Only a post with neither text nor images is rejected; text alone or images alone is
            // enough.
            if(TextUtils.isEmpty(content) && imageList.size() == 0) {
                Toast.makeText(CommentActivity.this, R.string.toast_comment_content_empty, Toast.LENGTH_SHORT).show();
            }
            else {
                showLoadingPage();
                // With images, the comment is only posted from onComplete, using the uploaded URLs
                // rather than the local ones held by the adapter.
                if(mImageAdapter.getRealCount() > 0) {
                    uploadImages(new ImagePostActivity.OnUploadListener() {
                        @Override
                        public void onComplete(List<String> imageUrlList) {
                            postData(content, imageUrlList);
                        }

                        @Override
                        public void onError() {
                            // A failed upload closes the loading page and posts nothing, so the
                            // typed text stays for a retry.
                            closeLoadPage();
                            Toast.makeText(CommentActivity.this, R.string.toast_image_upload_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    postData(content, null);
                }

            }
        }
    }

    private void postData(String content, List<String> images) {
        // Login is checked again because postData can run later, after an image upload completes.
        if(!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(CommentActivity.this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
        }
        else {
            String imagesStr = "";
            if(images != null && images.size() > 0) {
                StringBuilder strBuilder = new StringBuilder();
                for(String image : images) {
                    strBuilder.append(image).append(",");
                }
                // Drops the trailing comma: ["a", "b"] builds "a,b," and becomes "a,b"; with no
                // images the string stays empty.
                imagesStr = strBuilder.substring(0, strBuilder.length() - 1);
            }
            mRequest = ServerApi.postComment(ConfigUtil.getCurrentUserId(this), mColId, content, imagesStr, mType, mReplyId, new OnResponseListener<String>() {
                @Override
                public void onSucceed(String entity) {
                    closeLoadPage();
                    Toast.makeText(CommentActivity.this, R.string.toast_post_succee, Toast.LENGTH_SHORT).show();
                    // The event lets other screens reload their comment lists before this one
                    // closes.
                    EventBusUtils.post(new CommentRefreshEvent());
                    finish();
                }

                @Override
                public void onError(ServerError error) {
                    closeLoadPage();
                    Toast.makeText(CommentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
