/*
 * Adapts the directory list for the menu. Each row shows a cover image and the name with its
 * count. The check box is ticked only on the row at mSelectedItem.
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ImageDirectory;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

/**
 * 文件夹菜单适配器
 */
public class DirectoryMenuAdapter extends BaseListAdapter<ImageDirectory> {
    /**
     * Starts at 0 to match the first entry, which both pickers show first.
     */
    private int mSelectedItem = 0;

    public void setSelectedItem(int position){
        mSelectedItem = position;
        // Redraws every row, so the tick moves to the new row.
        notifyDataSetChanged();
    }

    public int getSelectedItem(){
        return mSelectedItem;
    }

    @Override
    public AIViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ItemViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(AIViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.setData(getItem(position));
        itemViewHolder.checkBox.setChecked(position == mSelectedItem);
    }

    @Layout(R.layout.item_local_image_menu)
    private class ItemViewHolder extends AIViewHolder{
        @ViewById(R.id.image)
        public ImageView imageView;
        @ViewById(R.id.tv_name)
        public TextView textView;
        @ViewById(R.id.checkbox)
        public CheckBox checkBox;

        public ItemViewHolder(Context context) {
            super(context);
        }

        public void setData(ImageDirectory bean){
            ImageUtils.loadImage(bean.imagePath, imageView);
            StringBuffer sb = new StringBuffer();
            sb.append(bean.name );
            // A size of 0 shows the name alone. A size of 12 shows "Name (12)".
            if (bean.size > 0){
                sb.append(" ("+bean.size+")");
            }
            textView.setText(sb.toString());
        }
    }
}
