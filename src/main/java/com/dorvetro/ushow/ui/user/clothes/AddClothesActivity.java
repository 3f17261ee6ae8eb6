/*
 * Creates a new clothes entry from images picked on an earlier screen. The launcher passes the
 * image paths and a default type id. onCreate shows the images, loads the type list and wires the
 * title's function button to add. add checks the input, uploads the images through the inherited
 * uploadImages, and then postData joins the returned URLs and sends them with the text and the
 * selected type. On success it posts a ClothesRefreshEvent and finishes. Every failure closes the
 * loading page and shows a toast.
 */
package com.dorvetro.ushow.ui.user.clothes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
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

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_edit_clothes)
public class AddClothesActivity extends BaseClothesEditActivity {

	@ViewById(R.id.title_view)
	private TitleView mTitleView;
	
	/**
	 * The extras "images" and "id" are the keys onCreate and getClothesType read back, so they
	 * must stay in step.
	 */
	public static void start(Context context, ArrayList<String> images, int defaultTypeId) {
		Intent intent = new Intent(context, AddClothesActivity.class);
		intent.putStringArrayListExtra("images", images);
		intent.putExtra("id", defaultTypeId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleView.setTitle(R.string.title_add_clothes);
		mTitleView.getFunctionTextView().setText(R.string.add);
		
		// The adapter is filled from the launch extras before any network call, so the picked
		// images show while the types load.
		ArrayList<String> images = getIntent().getStringArrayListExtra("images");
		mImageAdapter.setData(images);
		
		mTitleView.setFunctionOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});
		
		getClothesType();
	}
	
	private void getClothesType() {
		showLoadingPage();
		getClothesType(new OnResponseListener<List<ClothesType>>() {

			@Override
			public void onSucceed(List<ClothesType> entity) {
				closeLoadPage();
				// A null or empty type list leaves the menu unfilled and selects no default type.
				if (entity != null && entity.size() > 0) {
					mMenuAdapter.setData(entity);
					// Falls back to 0 when the launcher passed no id.
					int type = getIntent().getIntExtra("id", 0);
					setClothesType(type);
				}
			}

			@Override
			public void onError(ServerError error) {
				closeLoadPage();
			}
			
		});
	}
	
	public void add() {
		CommonUtil.hideInputMethod(this, mEditText);
		// When checkData rejects the input, nothing else happens and no loading page is shown.
		if (checkData()) {
			showLoadingPage();
			uploadImages(new ImagePostActivity.OnUploadListener() {
				@Override
				public void onComplete(List<String> imageUrlList) {
					// The text is read when the upload finishes, not when the button was pressed.
					String content = mEditText.getText().toString().trim();
					postData(content, imageUrlList, mMenuAdapter.getSelectedType().id);
				}
				
				@Override
				public void onError() {
					closeLoadPage();
					Toast.makeText(AddClothesActivity.this, R.string.toast_image_upload_failed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void postData(String content, List<String> images, int type) {
		// Login is checked only after the images are uploaded, so a logged-out user still uploads
		// them before seeing the error toast.
		if (!ConfigUtil.isUserLogin(this)) {
			closeLoadPage();
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
		}  else {
			// Stays empty when no URLs came back. Otherwise each URL is followed by a comma and
			// the last comma is cut off, so ["a","b"] gives "a,b," and then "a,b".
			String imagesStr = "";
			if (images != null && images.size() > 0) {
				StringBuilder strBuilder = new StringBuilder();
				for(String image : images) {
					strBuilder.append(image).append(",");
				}
				imagesStr = strBuilder.substring(0, strBuilder.length() - 1);
			}
			
			mRequest = ServerApi.addClothes(ConfigUtil.getCurrentUserId(this), 
					type, content, imagesStr, new OnResponseListener<String>() {

						@Override
						public void onSucceed(String entity) {
							closeLoadPage();
							Toast.makeText(AddClothesActivity.this, R.string.toast_add_succee, Toast.LENGTH_SHORT).show();
							// The event carries no clothes, so ClothesDetailActivity ignores it,
							// while WardrobeListActivity clears its list and reloads it.
							EventBusUtils.post(new ClothesRefreshEvent());
							finish();
						}

						@Override
						public void onError(ServerError error) {
							closeLoadPage();
							Toast.makeText(AddClothesActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
				
			});
		}
	}

}
