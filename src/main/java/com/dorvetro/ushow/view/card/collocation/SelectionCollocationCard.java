/*
 * List card for a selection-type collocation: on top of the base fields it shows vote and
 * discussion counts and the images in a 3x3 grid, opening the photo viewer at the tapped index. It
 * extends the base card directly, so it has no like or comment counts.
 */
package com.dorvetro.ushow.view.card.collocation;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.view.ImageLayout3x3;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;

@Layout(R.layout.item_collocation_selection)
public class SelectionCollocationCard extends BaseCollocationCard {
	@ViewById(R.id.tv_vote_count)
	protected TextView mVoteCount;

	@ViewById(R.id.tv_discuss_count)
	protected TextView mDiscussCount;

	@ViewById(R.id.image_3_3)
	private ImageLayout3x3 mImageViews;
	private ArrayList<String> mImageUrlList;
	
	public SelectionCollocationCard(Context context) {
		super(context);
		mImageViews
				.setOnImageItemClickListener(new ImageLayout3x3.OnImageItemClickListener() {
					@Override
					public void onClick(int index, ImageView imageView) {
						// mImageUrlList is read at tap time, so the viewer gets the list from the
						// latest bindData.
						PhotoActivity.start(getContext(), mImageUrlList, index);
					}
				});
	}
	
	@Override
	public void bindData(Collocation bean) {
		super.bindData(bean);

		mImageViews.setImage(bean.images);
		mImageUrlList = bean.images;
		mVoteCount.setText(String.valueOf(bean.voteCount));
		mDiscussCount.setText(String.valueOf(bean.discussCount));
	}
}
