/*
 * Lays out up to nine thumbnails in a three-by-three grid and reports taps with the cell index.
 */
package com.dorvetro.ushow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.util.CommonUtil;

import java.util.List;

@Layout(R.layout.image_layout_3_3)
public class ImageLayout3x3 extends AIView {

	private ImageView[] mImageViews;
	private OnImageItemClickListener mImageItemClickListener;
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag(R.id.tag_index);
			if (mImageItemClickListener != null) {
				mImageItemClickListener.onClick(index, mImageViews[index]);
			}
		}
	};

	public interface OnImageItemClickListener {
		public void onClick(int position, ImageView iv);
	}

	public ImageLayout3x3(Context context) {
		super(context);
		init();
	}

	public ImageLayout3x3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mImageViews = new ImageView[9];
		for (int i = 0; i < mImageViews.length; i++) {
			// Cells are found by resource name, img_0 to img_8; a name with no id leaves that slot
			// null.
			int resid = CommonUtil.getId(getContext(), "img_" + i);
			if (resid > 0) {
				mImageViews[i] = (ImageView) findViewById(resid);
				// The stored index lets the one shared click listener tell which cell was tapped.
				mImageViews[i].setTag(R.id.tag_index, i);
				mImageViews[i].setOnClickListener(mClickListener);
			}
		}
	}

	public void setOnImageItemClickListener(OnImageItemClickListener listener) {
		mImageItemClickListener = listener;
	}

	public void setImage(List<String> data) {
		for (int i = 0; i < mImageViews.length; i++) {
			// Trace for four paths: cells 0 to 3 show images. Cells 4 and 5 become invisible
			// because each follows a non-gone cell in the same row. Cell 6 starts a row and is
			// gone, and cells 7 and 8 follow a gone cell, so they are gone too. Partly filled rows
			// keep three equal slots, while empty rows take no space.
			if (i < data.size()) {
				ImageUtils.loadSmallImage(data.get(i), mImageViews[i]);
				mImageViews[i].setVisibility(View.VISIBLE);
			} else if (i > 0 && i % 3 != 0 && mImageViews[i - 1].getVisibility() != View.GONE) {
				// keep the remaining cells of a partly filled row as invisible placeholders
				mImageViews[i].setVisibility(View.INVISIBLE);
			} else {
				mImageViews[i].setVisibility(View.GONE);
			}
		}
	}
}
