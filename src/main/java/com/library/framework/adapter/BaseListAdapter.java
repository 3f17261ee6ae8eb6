package com.library.framework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.library.framework.ui.AIViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView适配器基类，行视图由AIViewHolder创建并复用
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mData = new ArrayList<T>();

    public abstract AIViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(AIViewHolder holder, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row keeps its holder in its tag and is bound again for the new position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AIViewHolder holder;
        if (convertView == null) {
            holder = onCreateViewHolder(parent);
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (AIViewHolder) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        return convertView;
    }

    /**
     * The adapter's own list, not a copy: changing it changes the items.
     */
    public List<T> getData() {
        return mData;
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

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
