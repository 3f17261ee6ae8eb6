/*
 * Shows one clothes entry passed as the serializable "bean" extra: its description, its images in
 * a 3x3 layout, and edit and delete buttons only for its owner. Tapping an image opens
 * PhotoActivity at that index. Between onCreate and onDestroy the screen listens for
 * ClothesRefreshEvent. An event that carries clothes replaces the shown entry, as
 * EditClothesActivity sends after saving, and an event without clothes is ignored. Delete asks for
 * confirmation, sends the request, then broadcasts a refresh and closes.
 */
package com.dorvetro.ushow.ui.user.clothes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.event.ClothesRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.view.CustomDialog;
import com.dorvetro.ushow.view.ImageLayout3x3;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.activity_clothes_detial)
public class ClothesDetailActivity extends LoadPageActivity {

	@ViewById(R.id.tv_description)
	private TextView mTvDescription;
	
	@ViewById(R.id.image_3_3)
	private ImageLayout3x3 mImageViews;
	
	@ViewById(R.id.edit_button_layout)
	private View mEditButtonLayout;
	
	private Clothes mClothes;
	
	public static void start(Context context, Clothes bean) {
		Intent intent = new Intent(context, ClothesDetailActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindData dereferences this at once, so the "bean" extra must be present.
		mClothes = (Clothes)getIntent().getSerializableExtra("bean");
		bindData(mClothes);
		
		mImageViews.setOnImageItemClickListener(new ImageLayout3x3.OnImageItemClickListener() {
			@Override
			public void onClick(int index, ImageView imageView) {
				// Reads mClothes at click time, so after a refresh event the updated image list is
				// used.
				PhotoActivity.start(ClothesDetailActivity.this, mClothes.images, index);
			}
		});
		
		// Paired with the unregister in onDestroy.
		EventBusUtils.register(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBusUtils.unregister(this);
		super.onDestroy();
	}

	private void bindData(Clothes clothes) {
		// A null or empty description shows a fixed placeholder text instead.
		mTvDescription.setText(TextUtils.isEmpty(clothes.description) ? "暂无说明" : clothes.description);
		mImageViews.setImage(clothes.images);
		// Edit and delete are visible only when the entry's userId equals the current user's id.
		mEditButtonLayout.setVisibility(clothes.userId == ConfigUtil.getCurrentUserId(this) ? View.VISIBLE : View.GONE);
	}
	
	public void onEvent(ClothesRefreshEvent event) {
		// Events posted after an add or a delete carry no clothes and leave this screen unchanged.
		if (event.clothes != null) {
			mClothes = event.clothes;
			// mClothes is replaced as well, so a later edit, delete or image tap works on the
			// updated entry.
			bindData(event.clothes);
		}
	}
	
	@Click(R.id.edit_clothes)
	public void editClothes(View v) {
		EditClothesActivity.start(this, mClothes);
	}
	
	@Click(R.id.delete_clothes)
	public void deleteClothes(View v) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(getString(R.string.dialog_delect_clothes));
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.i_want_delect, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDelete();
			}
		});
		dialog.show();
	}
	
	private void requestDelete() {
		// The loading page is shown only after the login check passes, so a logged-out user gets
		// just the toast.
		if (!ConfigUtil.isUserLogin(this)) {
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
		} else {
			showLoadingPage();
			mRequest = ServerApi.deleteClothes(ConfigUtil.getCurrentUserId(this), mClothes.id,
					new OnResponseListener<String>() {

						@Override
						public void onSucceed(String entity) {
							closeLoadPage();
							Toast.makeText(ClothesDetailActivity.this, R.string.toast_delete_succee, Toast.LENGTH_SHORT).show();
							// This event has no clothes: list screens reload and this screen
							// ignores it, then closes itself.
							EventBusUtils.post(new ClothesRefreshEvent());
							finish();
						}

						@Override
						public void onError(ServerError error) {
							closeLoadPage();
							Toast.makeText(ClothesDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
						
					});

		}
	}
	
}
