/*
 * Builds a selection post: a question typed into a list header, followed by two or three options
 * that each hold up to three local images. send checks login and the options, then uploads the
 * images one option at a time through uploadSelectionImages, which calls itself from each upload's
 * completion. The joined URLs are stored in mSelectionImages and then posted by postSelection.
 * mCurrentSelectionGroup records which option opened the image chooser or preview, so
 * onActivityResult can write the returned images back into that option.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.bean.Selection;
import com.dorvetro.ushow.event.CollocationRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.ImagePostActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.chooseimage.PreviewPhotoActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.L;
import com.dorvetro.ushow.util.StatisticalUtil;
import com.dorvetro.ushow.view.CreateSelectcionItem;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Layout(R.layout.activity_requset_selection)
public class RequestSelectionActivity extends ImagePostActivity {

    /**
     * Chooser and preview results are told apart by these codes, but onActivityResult treats both
     * the same way.
     */
    private final int REQUEST_CODE_CHOOSE = 100;
    private final int REQUEST_CODE_PREVIEW = 101;
    @ViewById(R.id.list_view)
    private ListView mListView;
    @ViewById(R.id.btn_add_selection)
    private Button mAddSelectionButton;
    private SelecionAdapter mAdapter;
    private EditText mEditText;
    /**
     * -1 means no option is waiting for images; it is set just before the chooser or preview opens
     * and reset when a result arrives.
     */
    private int mCurrentSelectionGroup = -1;
    /**
     * Holds the URLs of all options while uploads run, for example "a,b|c|" once two options are
     * done.
     */
    private StringBuffer mSelectionImages;
    /**
     * Each callback ignores group -1, so an item with no option index does nothing.
     */
    private CreateSelectcionItem.OnSelectionItemClickListener mImageItemClickListener = new CreateSelectcionItem.OnSelectionItemClickListener() {

        @Override
        public void onAddImage(int group) {
            if (group != -1) {

                mCurrentSelectionGroup = group;
                CommonUtil.hideInputMethod(RequestSelectionActivity.this, mEditText);
                // Passes the option's current images and a cap of 3, so the chooser opens with
                // what is already picked.
                ChooseLocalImageActivity.start(RequestSelectionActivity.this, mAdapter.getItem(group).images,
                        3, REQUEST_CODE_CHOOSE);
            }
        }

        @Override
        public void onRemove(int group) {
            if (group != -1) {
                mAdapter.remove(group);
                // Removing an option can bring the count below three, so the add button is enabled
                // again.
                mAddSelectionButton.setEnabled(mAdapter.getCount() < 3);
            }
        }

        @Override
        public void onImageClick(int group, int position, String url) {
            if (group != -1) {

                mCurrentSelectionGroup = group;
                CommonUtil.hideInputMethod(RequestSelectionActivity.this, mEditText);
                PreviewPhotoActivity.start(RequestSelectionActivity.this, mAdapter.getItem(group).images,
                        position, REQUEST_CODE_PREVIEW);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent because ListView adds it as a header; the header is added before
        // setAdapter, which older Android versions require.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_selection_text_edit, null);
        mEditText = (EditText) headView.findViewById(R.id.edit_text);

        mListView.addHeaderView(headView);

        mAdapter = new SelecionAdapter(mImageItemClickListener);

        mListView.setAdapter(mAdapter);

        setListener();

        // Starts with two empty options, the minimum that checkSelection accepts.
        addSelection();
        addSelection();
    }


    private void setListener() {
        mAddSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelection();
            }
        });
    }

    private void addSelection() {
        // Caps the list at three options, and the button is disabled as soon as the third is
        // added.
        if (mAdapter.getCount() < 3) {
            CommonUtil.hideInputMethod(this, mEditText);
            mAdapter.add(new Selection());
            mAddSelectionButton.setEnabled(mAdapter.getCount() < 3);
        }
    }


    public void send(View v) {
        CommonUtil.hideInputMethod(this, mEditText);
        if (!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkSelection()) {
            showLoadingPage();
            // A fresh buffer on each send, so URLs from an upload chain that failed earlier are
            // not posted twice.
            mSelectionImages = new StringBuffer();
            uploadSelectionImages(0);
        }
    }


    /**
     * Uploads one option per call; each completion appends that option's URLs and moves to index +
     * 1, and when index reaches the option count the post is sent. Example: options [a,b] and [c]
     * give "a,b|" and then "a,b|c|".
     */
    private void uploadSelectionImages(final int index) {
        L.i("uploadSelectionImages index:" + index);
        if (index < mAdapter.getCount()) {

            // A copy, since upload removes the paths from the list it gets: the option keeps its
            // images for a retry.
            upload(new ArrayList<>(mAdapter.getItem(index).images), new OnUploadListener() {
                @Override
                public void onComplete(List<String> imageUrlList) {
                    // Images of one option are joined by ',', options are separated by '|'
                    for (int i = 0; i < imageUrlList.size(); i++) {
                        mSelectionImages.append(imageUrlList.get(i));
                        if (i < imageUrlList.size() - 1) {
                            mSelectionImages.append(",");
                        }

                    }
                    mSelectionImages.append("|");

                    uploadSelectionImages(index + 1);
                }

                @Override
                public void onError() {
                    // A failed upload ends the chain without posting; the user has to send again,
                    // which starts over from option 0.
                    closeLoadPage();
                    Toast.makeText(RequestSelectionActivity.this, R.string.toast_image_upload_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            postSelection();
        }

    }

    private void postSelection() {
        String content = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            // An empty or whitespace-only question is replaced by a fixed default text.
            content = "大家觉得我穿哪套好看？";
        }

        // Cuts the trailing '|', so "a,b|c|" becomes "a,b|c"; checkSelection has already ensured
        // at least two options were appended.
        String images = mSelectionImages.substring(0, mSelectionImages.length() - 1);
        L.i("mSelectionImages: " + images);

        mRequest = ServerApi.postCollocation(ConfigUtil.getCurrentUserId(this), content, images, Collocation.TYPE_SELECTION, new
                OnResponseListener<PostResult>() {
                    @Override
                    public void onSucceed(PostResult entity) {
                        closeLoadPage();
                        EventBusUtils.post(new CollocationRefreshEvent());

                        StatisticalUtil.onRequestCollocationEvent(RequestSelectionActivity.this,
                                ConfigUtil.getCurrentUserId(RequestSelectionActivity.this));

                        Toast.makeText(RequestSelectionActivity.this, R.string.toast_post_succee,
                                Toast.LENGTH_SHORT).
                                show();
                        // Closes this screen and opens the detail page of the new post using the
                        // id the server returned.
                        finish();
                        UserCollocationDetailActivty.start(RequestSelectionActivity.this, entity.colId);
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(RequestSelectionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean checkSelection() {
        // Fewer than two options fails before any image is checked.
        if (mAdapter.getCount() == 0 || mAdapter.getCount() == 1) {
            Toast.makeText(this, "请添加至少2个或以上选项", Toast.LENGTH_SHORT).show();
            return false;
        }

        Iterator<Selection> iterator = mAdapter.getData().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            // The first two options must each have an image, or the check fails; a later option
            // with no images is quietly removed instead. Example: image counts 2, 1, 0 leave two
            // options.
            if (i < 2) {
                Selection selection = iterator.next();
                if (selection.images.size() == 0) {
                    Toast.makeText(this, "选项至少添加1张图片", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Selection other = iterator.next();
                if (other.images.size() == 0) {
                    iterator.remove();
                }
            }
            i++;
        }
        // Removal through the iterator changes the adapter's data directly, so the list is
        // refreshed and the add button updated to match the new count.
        mAdapter.notifyDataSetChanged();
        mAddSelectionButton.setEnabled(mAdapter.getCount() < 3);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the chooser and the preview return the full image list under "images", and it
        // replaces the option's list.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_CHOOSE || requestCode == REQUEST_CODE_PREVIEW) &&
                data != null) {
            if (mCurrentSelectionGroup != -1) {
                mAdapter.setImagesByPosition(data.getStringArrayListExtra("images"), mCurrentSelectionGroup);
            }
            // Reset even when no option was recorded, so a stale index never receives a later
            // result.
            mCurrentSelectionGroup = -1;
        }
    }
}
