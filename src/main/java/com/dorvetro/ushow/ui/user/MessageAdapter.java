/*
 * Binds Message beans to item_message rows through a private view holder whose views are filled
 * from @ViewById fields. onCreateViewHolder builds a holder from the parent's context, and
 * onBindViewHolder passes the message at that position to the holder's bindData.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Message;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

public class MessageAdapter extends BaseListAdapter<Message> {

    @Override
    public AIViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ItemViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(AIViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.bindData(getItem(position));
    }
    
    /**
     * The holder inflates item_message, and its annotated fields receive the matching views.
     */
    @Layout(R.layout.item_message)
    private class ItemViewHolder extends AIViewHolder {
        @ViewById(R.id.tv_title)
        public TextView tvTitle;
        
        @ViewById(R.id.tv_date)
        public TextView tvDate;
        
        @ViewById(R.id.tv_message)
        public TextView tvMessage;
        
        @ViewById(R.id.shadow_view)
        public View shadowView;

        public ItemViewHolder(Context context) {
            super(context);
        }
        
        public void bindData(Message bean) {
            tvTitle.setText(bean.title);
            tvDate.setText(bean.date);
            tvMessage.setText(bean.message);
            // The shadow view is shown for read messages and removed from layout (GONE) for unread
            // ones.
            shadowView.setVisibility(bean.isRead() ? View.VISIBLE : View.GONE);
        }
    }

}
