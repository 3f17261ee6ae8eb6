/*
 * Binds collocations to cards. CollocationCardFactory picks a view type for each item and builds a
 * matching card. Each bound card stores its bean and its position as tags, which click listeners
 * read back.
 */
package com.dorvetro.ushow.ui.stylist;

import android.view.View;
import android.view.ViewGroup;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.view.card.CollocationCardFactory;
import com.dorvetro.ushow.view.card.collocation.BaseCollocationCard;
import com.library.framework.adapter.RecyclerCardAdapter;

public class StylistRecyclerAdapter extends RecyclerCardAdapter<Collocation> {
	
	@Override
	public int getItemViewType(int position) {
	    return CollocationCardFactory.getCollocationCardType(getItem(position));
	}
	
	@Override
	public View createCardView(ViewGroup viewGroup, int viewType) {
		return CollocationCardFactory.createCollocationCard(viewGroup.getContext(), viewType);
	}
	
	@Override
	public void bindCardView(View cardView, int position) {
		Collocation bean = getItem(position);
		BaseCollocationCard card = (BaseCollocationCard) cardView;
		card.bindData(bean);
		card.setTag(bean);
		// StylistPagerFragment's click listener reads this position tag to find the clicked item.
		card.setTag(R.id.tag_position, position);
		
		// The badge is set in both branches because cards are reused for other items.
		if(bean.isNew()) {
			card.showNew();
		} else {
			card.hideNew();
		}
	}

}
