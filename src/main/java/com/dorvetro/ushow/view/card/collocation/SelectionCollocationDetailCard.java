/*
 * Detail-screen card for a selection collocation: it builds one SelectionItem per image group in
 * bean.selections, titled by the group's position, and opens the photo viewer on the tapped group
 * at the tapped image.
 */
package com.dorvetro.ushow.view.card.collocation;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SelectionIndex;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.view.SelectionItem;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.item_collocation_detail_selection)
public class SelectionCollocationDetailCard extends BaseCollocationCard {
	@ViewById(R.id.selection_container)
	private LinearLayout mSelectionContainer;

	private List<ArrayList<String>> mSelectionImages;

	public SelectionCollocationDetailCard(Context context) {
		super(context);
	}

	@Override
	public void bindData(Collocation bean) {
		super.bindData(bean);

		mSelectionImages = bean.selections;
		// Clearing first keeps a rebind from stacking a second set of items; null selections leave
		// the container empty.
		mSelectionContainer.removeAllViews();
		if (mSelectionImages != null) {
			for (int i = 0; i < mSelectionImages.size(); i++) {
				mSelectionContainer
						.addView(createSelection(i, mSelectionImages.get(i)));
			}
		}
	}

	private SelectionItem createSelection(int position,
			ArrayList<String> images) {
		SelectionItem item = new SelectionItem(getContext());
		item.setTitle(SelectionIndex.getSelectionTitle(position));
		item.setImage(images);
		item.setGroup(position);
		item.setOnImageItemClickListener(new SelectionItem.OnImageItemClickListener() {
			@Override
			public void onClick(int group, int index, ImageView imageView) {
				// Looks the group up in mSelectionImages at tap time by the group number set on
				// the item, rather than using the images list passed when the item was built.
				PhotoActivity.start(getContext(), mSelectionImages.get(group),
						index);
			}
		});

		return item;
	}

}
