/*
 * Edits an existing clothes entry passed as the "bean" extra. onCreate loads the type list, and
 * once it arrives it fills the form with the entry's text, images and type. The title button runs
 * save, which checks the input, uploads the images, and has postData send the edit with the paths
 * formatted by the base class. On success the same Clothes object is updated in place and posted
 * in a ClothesRefreshEvent, so the detail screen rebinds to it and the list screen reloads. Then
 * the screen finishes.
 */
package com.dorvetro.ushow.ui.user.clothes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.event.ClothesRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.BaseClothesEditActivity;
import com.dorvetro.ushow.ui.base.ImagePostActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;
import com.library.framework.view.TitleView;

import java.util.List;

@Layout(R.layout.activity_edit_clothes)
public class EditClothesActivity extends BaseClothesEditActivity {

	@ViewById(R.id.title_view)
	private TitleView mTitleView;
	
	private Clothes mClothes;
	
	public static void start(Context context, Clothes bean) {
		Intent intent = new Intent(context, EditClothesActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleView.setTitle(R.string.title_edit_clothes);
		mTitleView.setFunctionOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Must be set before the type request returns, because bindData in its callback reads
		// mClothes.
		mClothes = (Clothes)getIntent().getSerializableExtra("bean");
		getClothesType(new OnResponseListener<List<ClothesType>>() {
			@Override
			public void onSucceed(List<ClothesType> entity) {
				closeLoadPage();
				// bindData runs only after the menu holds the types, and not at all for a null or
				// empty list, so the entry's type is chosen among loaded types.
				if (entity != null && entity.size() > 0) {
					mMenuAdapter.setData(entity);
					bindData();
				}
			}

			@Override
			public void onError(ServerError error) {
				// Without the types the form cannot be bound, so a failed load shows the error
				// page instead of a toast.
				showErrorPage();
			}
			
		});
	}
	
	private void bindData() {
		// An empty description leaves the field as it is.
		if (!TextUtils.isEmpty(mClothes.description)) {
			mEditText.setText(mClothes.description);
		}
		mImageAdapter.setData(mClothes.images);
		setClothesType(mClothes.type);
	}
	
	private void save() {
		CommonUtil.hideInputMethod(this, mEditText);
		if (checkData()) {
			showLoadingPage();
			uploadImages(new ImagePostActivity.OnUploadListener() {
				@Override
				public void onComplete(List<String> imageUrlList) {
					String content = mEditText.getText().toString().trim();
					postData(content, imageUrlList, mMenuAdapter.getSelectedType().id);
				}
				
				@Override
				public void onError() {
					closeLoadPage();
					Toast.makeText(EditClothesActivity.this, R.string.toast_image_upload_failed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void postData(final String content, final List<String> images, final int type) {
		if (!ConfigUtil.isUserLogin(this)) {
			closeLoadPage();
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
		} else {
			mRequest = ServerApi.editClothes(ConfigUtil.getCurrentUserId(this), mClothes.id,
					type, content, formatImagesPath(images), new OnResponseListener<String>() {

				@Override
				public void onSucceed(String entity) {
					// The local entry changes only after the server accepts the edit, using the
					// values that were sent. The image list is cleared and refilled in place
					// rather than replaced.
					mClothes.description = content;
					mClothes.images.clear();
					mClothes.images.addAll(images);
					mClothes.type = type;
					
					// Passing the edited entry lets ClothesDetailActivity rebind without a request
					// of its own.
					EventBusUtils.post(new ClothesRefreshEvent(mClothes));
					closeLoadPage();
					Toast.makeText(EditClothesActivity.this, R.string.toast_edit_succee, Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onError(ServerError error) {
					closeLoadPage();
					Toast.makeText(EditClothesActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			});
		}

	}
	
}
