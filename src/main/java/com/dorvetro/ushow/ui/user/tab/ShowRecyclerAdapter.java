/*
 * Recycler adapter for the show tab that builds Collocation cards through CollocationCardFactory,
 * picking the card type per item.
 */
package com.dorvetro.ushow.ui.user.tab;

import android.view.View;
import android.view.ViewGroup;

import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.view.card.CollocationCardFactory;
import com.dorvetro.ushow.view.card.collocation.BaseCollocationCard;
import com.library.framework.adapter.RecyclerCardAdapter;

public class ShowRecyclerAdapter extends RecyclerCardAdapter<Collocation> {
    @Override
    public int getItemViewType(int position) {
        return CollocationCardFactory.getCollocationCardType(getItem(position));
    }

    @Override
    public View createCardView(ViewGroup parent, int viewType) {
        return CollocationCardFactory.createCollocationCard(parent.getContext(), viewType);
    }

    @Override
    public void bindCardView(View itemView, int position) {
        Collocation bean = getItem(position);
        BaseCollocationCard card = (BaseCollocationCard) itemView;
        card.bindData(bean);
        // Only the collocation type goes to the status tag, while CollocationRecyclerAdapter also
        // passes the status. The bean goes into the view tag for ShowTabFragment's click listener.
        card.setStatusTag(bean.colType);
        card.setTag(bean);
    }
}
