/*
 * Keeps a RecyclerView adapter's items in one list; subclasses build and bind the holders and read
 * items through getItem, while setData, append and clear change the list and redraw every row with
 * notifyDataSetChanged.
 */
package com.library.framework.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类，持有一个数据列表
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    /**
     * Private, so subclasses reach items only through getItem.
     */
    private List<T> mData = new ArrayList<T>();

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the items with a copy of the given list.
     */
    public void setData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void append(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
