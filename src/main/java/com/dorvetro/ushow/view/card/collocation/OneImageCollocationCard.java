/*
 * List card for a collocation with one image: it shows that image at medium size under the text
 * card and opens it alone in the photo viewer when tapped.
 */
package com.dorvetro.ushow.view.card.collocation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;

@Layout(R.layout.item_collocation_one_image)
public class OneImageCollocationCard extends TextCollocationCard {
	@ViewById(R.id.image)
	protected ImageView mImageView;
	
	private String mImageUrl;

	public OneImageCollocationCard(Context context) {
		super(context);
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				images.add(mImageUrl);
				PhotoActivity.start(getContext(), images, 0);
			}
		});
	}

	public void bindData(Collocation bean) {
		super.bindData(bean);
		// Needs at least one image; the factory picks this card only when there is exactly one,
		// and a list with none makes get(0) throw.
		mImageUrl = bean.images.get(0);
		ImageUtils.loadMediumImage(mImageUrl, mImageView);
	}
}
