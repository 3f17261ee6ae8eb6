/*
 * List adapter for the category grid, giving each ClothesType an icon, a name and optional
 * background and text colors. The inner view holder reads the adapter's spacing and item count to
 * pad the items at the top and bottom.
 */
package com.dorvetro.ushow.ui.user.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.FittedLayout;

public class WardrobeTypeAdapter extends BaseListAdapter<ClothesType> {
	private int spacing;

	public WardrobeTypeAdapter(Context context) {
		// Read once as pixels from the dimension resource; used as the top and bottom padding of
		// edge items.
		spacing = context.getResources().getDimensionPixelSize(R.dimen.wardrobe_item_spacing);
	}

	@Override
	public AIViewHolder onCreateViewHolder(ViewGroup parent) {
		return new ClothesTypeViewHolder(parent.getContext());
	}

	@Override
	public void onBindViewHolder(AIViewHolder holder, int position) {
		ClothesTypeViewHolder vh = (ClothesTypeViewHolder) holder;
		vh.setPadding(position);

		ClothesType bean = getItem(position);
		// Colors are applied only when given. Color.parseColor throws IllegalArgumentException for
		// a string it cannot parse, so a malformed value fails the bind.
		if (!TextUtils.isEmpty(bean.bgColor)) {
			vh.mItemLayout.setBackgroundColor(Color.parseColor(bean.bgColor));
		}
		ImageUtils.loadImage(bean.icon, vh.icon);
		vh.tvName.setText(bean.name);
		if (!TextUtils.isEmpty(bean.fontColor)) {
			vh.tvName.setTextColor(Color.parseColor(bean.fontColor));
		}
	}

	/**
	 * Non-static, so setPadding can reach spacing and getCount of the enclosing adapter.
	 */
	@Layout(R.layout.item_wardrobe_type)
	private class ClothesTypeViewHolder extends AIViewHolder {
		@ViewById(R.id.item_layout)
		public FittedLayout mItemLayout;
		@ViewById(R.id.icon)
		public ImageView icon;
		@ViewById(R.id.tv_name)
		public TextView tvName;

		public ClothesTypeViewHolder(Context context) {
			super(context);
		}

		/**
		 * Top padding goes to positions 0 and 1. Bottom padding goes only where position > count -
		 * 2, which with 5 items is position 4 alone.
		 */
		public void setPadding(int position) {
			int top = position < 2 ? spacing : 0;
			int bottom = position > getCount() - 2 ? spacing : 0;
			getView().setPadding(0, top, 0, bottom);
		}
	}
}
