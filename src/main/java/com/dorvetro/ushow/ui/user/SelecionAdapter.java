package com.dorvetro.ushow.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvetro.ushow.bean.Selection;
import com.dorvetro.ushow.view.CreateSelectcionItem;

import java.util.ArrayList;

/**
 * The options of a new vote, one CreateSelectcionItem row each. A row's position is its option
 * index, so removing an option renames the ones after it.
 */
public class SelecionAdapter extends BaseAdapter {

    private ArrayList<Selection> mData = new ArrayList<Selection>();
    private CreateSelectcionItem.OnSelectionItemClickListener mListener;

    public SelecionAdapter(CreateSelectcionItem.OnSelectionItemClickListener listener) {
        mListener = listener;
    }

    public void add(Selection selection) {
        mData.add(selection);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list, not a copy: removing from it removes options.
     */
    public ArrayList<Selection> getData() {
        return mData;
    }

    /**
     * Replaces the images of the option at position.
     */
    public void setImagesByPosition(ArrayList<String> images, int position) {
        mData.get(position).images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Selection getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreateSelectcionItem item;
        if (convertView instanceof CreateSelectcionItem) {
            item = (CreateSelectcionItem) convertView;
        } else {
            item = new CreateSelectcionItem(parent.getContext());
            item.setOnSelectionItemClickListener(mListener);
        }
        item.bindData(getItem(position), position);
        return item;
    }
}
