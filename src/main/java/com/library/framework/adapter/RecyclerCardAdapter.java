/*
 * Adapts a list to RecyclerView by handing view creation to createCardView and binding to
 * bindCardView, which subclasses supply. Each created view is wrapped in a plain ViewHolder and
 * gets the one shared click listener, so that listener must be set before item views are created.
 */
package com.library.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter适配器
 */

public abstract class RecyclerCardAdapter<T> extends
        BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {

    /**
     * Shared by every item view, and read only when a view is created, so changing it later does
     * not reach views that already exist.
     */
    private View.OnClickListener mItemClickListener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = createCardView(parent, viewType);
        itemView.setOnClickListener(mItemClickListener);
        // ViewHolder is abstract, so an empty anonymous subclass is needed; the holder only
        // carries itemView.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses get the bare item view and must find its child views themselves on each bind.
        bindCardView(holder.itemView, position);
    }

    public abstract View createCardView(ViewGroup parent,
                                          int viewType);

    public abstract void bindCardView(View v, int position);

}
