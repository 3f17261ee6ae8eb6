/*
 * Shows a swipeable preview of a list of image paths and lets the user delete the current one
 * after confirming in a dialog. start puts the list and the starting index into the intent. finish
 * hands the adapter's remaining list back to the caller, with RESULT_OK only if something was
 * deleted.
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.ui.base.BasePhotoActivity;
import com.dorvetro.ushow.view.CustomDialog;
import com.library.framework.ui.annotation.Layout;

import java.util.ArrayList;

@Layout(R.layout.activity_preview_photo)  
public class PreviewPhotoActivity extends BasePhotoActivity {
	
	/**
	 * Set by the first deletion and never reset; it picks the result code in finish.
	 */
	private boolean isChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static void start(Activity context, ArrayList<String> images, int index, int requestCode){
		Intent intent = new Intent(context, PreviewPhotoActivity.class);
		intent.putStringArrayListExtra("images", images);
		intent.putExtra("index", index);
		context.startActivityForResult(intent, requestCode);
	}

	public void onDelete(View v){
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.dialog_delect_image);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.i_want_delect, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mAdapter.getCount() > 0){
					isChange = true;
					int index = mViewPager.getCurrentItem();
					mAdapter.remove(index);
					if (mAdapter.getCount() == 0){
						finish();
					}
					// Keeps the pager at the same position, or on the new last item if the last
					// image was removed; e.g. removing index 2 of 3 leaves 2 items and selects
					// index 1.
					mViewPager.setCurrentItem(Math.min(mAdapter.getCount() - 1, index));
					resetTitle();
				}
			}
		});
		dialog.show();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("images", mAdapter.getData());
		setResult(isChange ? RESULT_OK : RESULT_CANCELED, intent);
		super.finish();
	}

}
