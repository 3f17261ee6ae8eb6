/*
 * Recycler adapter that turns Collocation items into card views built by CollocationCardFactory,
 * with the view type chosen per item by the same factory.
 */
package com.dorvetro.ushow.ui.user.tab;

import android.view.View;
import android.view.ViewGroup;

import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.view.card.CollocationCardFactory;
import com.dorvetro.ushow.view.card.collocation.BaseCollocationCard;
import com.library.framework.adapter.RecyclerCardAdapter;

public class CollocationRecyclerAdapter extends RecyclerCardAdapter<Collocation> {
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

        // The cast requires every card the factory creates to be a BaseCollocationCard, and the
        // status tag here gets both type and status. The bean is stored as the view tag so
        // CollocationFragment's click listener can read it back.
        BaseCollocationCard card = (BaseCollocationCard) itemView;
        card.bindData(bean);
        card.setStatusTag(bean.colType, bean.status);
        card.setTag(bean);
    }
}
