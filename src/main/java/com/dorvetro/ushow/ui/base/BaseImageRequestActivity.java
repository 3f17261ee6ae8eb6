/*
 * Manages the images picked for a post, shown with a text field as a grid that ends in an "add"
 * tile. Tapping the add tile opens the local image chooser with the current paths and a limit of
 * MAX_COUNT; tapping an image opens the preview at that position. Both screens return an "images"
 * list, which replaces the adapter data in onActivityResult. uploadImages passes only the real
 * paths, without the add marker, to upload.
 */
package com.dorvetro.ushow.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.chooseimage.PreviewPhotoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;
import com.library.framework.view.FittedImageView;

import java.util.ArrayList;
import java.util.List;

public class BaseImageRequestActivity extends ImagePostActivity {

	@ViewById(R.id.edit_text)
	protected EditText mEditText;
	@ViewById(R.id.grid_view)
	protected GridView mGridView;
	protected ImageAdapter mImageAdapter;

	/**
	 * Marker string kept inside the adapter list as the add tile; getRealData and getRealCount
	 * strip it out.
	 */
	private final String TAG_ADD = "add";
	protected final int REQUEST_CODE_CHOOSE = 100;
	protected final int REQUEST_CODE_PREVIEW = 101;
	protected final int MAX_COUNT = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageAdapter = new ImageAdapter();
		mGridView.setAdapter(mImageAdapter);

		setListener();
	}
	
	private void setListener(){
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (TextUtils.equals(mImageAdapter.getItem(position), TAG_ADD)) {
					CommonUtil.hideInputMethod(BaseImageRequestActivity.this,
							mEditText);
					addImage();
				} else {
					// The add tile is always last, so a grid position is also the index into
					// getRealData.
					PreviewPhotoActivity.start(BaseImageRequestActivity.this,
							mImageAdapter.getRealData(), position,
							REQUEST_CODE_PREVIEW);
				}
			}});
	}

	protected void addImage() {
		ChooseLocalImageActivity.start(this, mImageAdapter.getRealData(),
				MAX_COUNT, REQUEST_CODE_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, cancelled results and a null Intent all leave the grid unchanged.
		if (resultCode == RESULT_OK
				&& (requestCode == REQUEST_CODE_CHOOSE || requestCode == REQUEST_CODE_PREVIEW)) {
			if (data != null) {
				ArrayList<String> list = data
						.getStringArrayListExtra("images");
				mImageAdapter.setData(list);
			}
		}
	}
	
	protected void uploadImages(OnUploadListener listener){
		upload(mImageAdapter.getRealData(), listener);
	}

	public class ImageAdapter extends BaseAdapter {

		private ArrayList<String> mData = new ArrayList<String>();

		public ImageAdapter() {
			mData.add(TAG_ADD);
		}

		public void setData(List<String> items) {
			// Copies the list and appends the marker only below the limit: 3 paths give 4 cells,
			// and 9 paths give 9 cells with no add tile.
			mData = new ArrayList<String>(items);
			if (mData.size() < MAX_COUNT)
				mData.add(TAG_ADD);
			notifyDataSetChanged();
		}
		
		public int getRealCount(){
			// With the marker present, 4 cells mean 3 real images.
			return mData.contains(TAG_ADD)?getCount()-1:getCount();
		}
		
		public ArrayList<String> getRealData(){
			// Returns a copy, so callers cannot change the adapter's list; remove drops the marker
			// if it is present.
			ArrayList<String> images=new ArrayList<String>(mData);
			images.remove(TAG_ADD);
			return images;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItemHolder holder = new ImageItemHolder(parent.getContext());
			String path = getItem(position);
			if (TextUtils.equals(path, TAG_ADD)) {
				holder.imageView.setImageResource(R.drawable.icon_add_image);
			} else {
				ImageUtils.loadImage(path, holder.imageView);
			}
			return holder.getView();
		}

		@Layout(R.layout.item_single_image)
		protected class ImageItemHolder extends AIViewHolder {

			@ViewById(R.id.img)
			public FittedImageView imageView;

			public ImageItemHolder(Context context) {
				super(context);
			}
		}
	}

}
