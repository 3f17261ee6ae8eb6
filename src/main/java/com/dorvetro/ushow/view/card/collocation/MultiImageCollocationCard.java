/*
 * List card for a collocation with several images: it adds a 3x3 image grid to the text card and
 * opens the photo viewer at the tapped image.
 */
package com.dorvetro.ushow.view.card.collocation;

import android.content.Context;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.view.ImageLayout3x3;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;

@Layout(R.layout.item_collocation_multi_image)
public class MultiImageCollocationCard extends TextCollocationCard {
	@ViewById(R.id.image_3_3)
	private ImageLayout3x3 mImageViews;
	private ArrayList<String> mImageUrlList;

	public MultiImageCollocationCard(Context context) {
		super(context);
		// The grid field is used right after super(), so it must already be bound by then; the
		// listener reads mImageUrlList at tap time, so it uses the last bound list.
		mImageViews
				.setOnImageItemClickListener(new ImageLayout3x3.OnImageItemClickListener() {
					@Override
					public void onClick(int index, ImageView imageView) {
						PhotoActivity.start(getContext(), mImageUrlList, index);
					}
				});
	}

	public void bindData(Collocation bean) {
		super.bindData(bean);
		mImageViews.setImage(bean.images);
		mImageUrlList = bean.images;
	}
}
