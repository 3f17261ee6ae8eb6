/*
 * Grid adapter for clothes entries. Each cell shows a small version of the entry's first image,
 * and cells in the first row get top padding equal to the grid spacing.
 */
package com.dorvetro.ushow.ui.user.clothes;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.FittedImageView;

public class WardrobeAdapter extends BaseListAdapter<Clothes> {

	private int spacing;
	
	public WardrobeAdapter(Context context) {
		// Uses the same dimension WardrobeListActivity gives the grid as its spacing, so the gap
		// above the first row matches the gaps between cells.
		spacing = context.getResources().getDimensionPixelSize(R.dimen.wardrobe_item_spacing);
	}
	
	@Override
    public AIViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ClothesViewHolder(viewGroup.getContext());
    }
	
	@Override
    public void onBindViewHolder(AIViewHolder aiHolder, int position) {
		ClothesViewHolder holder = (ClothesViewHolder) aiHolder;
		holder.setPadding(position);
    	Clothes bean = getItem(position);
    	// Only the first image of each entry is shown.
    	ImageUtils.loadSmallImage(bean.images.get(0), holder.imageView);
    }
	
	@Layout(R.layout.item_wardrobe)
	private class ClothesViewHolder extends AIViewHolder {
		@ViewById(R.id.image)
		public FittedImageView imageView;

		public ClothesViewHolder(Context context) {
			super(context);
		}
		
		public void setPadding(int position) {
			int topPadding = 0;
			// Positions 0 and 1 are the first row of the two-column grid set by
			// WardrobeListActivity. Every other position is set to 0 explicitly, so the padding
			// never depends on what the holder showed before.
			if (position < 2) {
				topPadding = spacing;
			}
			getView().setPadding(0, topPadding, 0, 0);
		}
	}
	
	
}
