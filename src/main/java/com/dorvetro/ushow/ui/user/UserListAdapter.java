/*
 * Lists users in rows that show an avatar, a name, a stylist tag and a follow-status icon. One
 * shared click listener handles every row's icon. Each row stores its position in the icon's tag
 * under R.id.tag_position, so the listener can find the user behind a click. The follow state is
 * then updated through setFollowByPosition or setFollowByUID, and both redraw the list.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

public class UserListAdapter extends BaseListAdapter<User> {

    /**
     * Must be set before rows are created. Each view holder copies it onto its icon once in its
     * constructor, so setting it later does not reach rows that already exist.
     */
    private View.OnClickListener mFollowClickListener;

    public void setFollowClickListener(View.OnClickListener listener) {
        this.mFollowClickListener = listener;
    }

    @Override
    public AIViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ItemViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(AIViewHolder aiholder, int position) {
        ItemViewHolder holder = (ItemViewHolder) aiholder;
        holder.bindData(getItem(position), position);
    }

    @Layout(R.layout.item_user)
    private class ItemViewHolder extends AIViewHolder {
        @ViewById(R.id.icon_header)
        public ImageView icon;
        @ViewById(R.id.tv_name)
        public TextView name;
        @ViewById(R.id.tv_stylist)
        public TextView tagStylist;
        @ViewById(R.id.icon_status)
        public ImageView status;


        public ItemViewHolder(Context context) {
            super(context);
            // The top padding from the user_item_spacing dimension separates consecutive rows.
            int top = context.getResources().getDimensionPixelOffset(R.dimen.user_item_spacing);
            itemView.setPadding(0, top, 0, 0);
            status.setOnClickListener(mFollowClickListener);
        }

        public void bindData(User user, int position) {
            ImageUtils.loadHeaderImage(user.icon, icon);
            name.setText(user.name);
            tagStylist.setVisibility(user.isStylist() ? View.VISIBLE : View.GONE);
            // The current user's own row hides the icon and stores no position tag.
            if (ConfigUtil.getCurrentUserId(status.getContext()) == user.uid) {
                status.setVisibility(View.GONE);
            } else {
                status.setVisibility(View.VISIBLE);
                // Mutual follow, one-way follow and not followed each get their own icon.
                if (user.isFollow() && user.isFollowEach()) {
                    status.setImageResource(R.drawable.icon_hf_normal);
                } else if (user.isFollow() && !user.isFollowEach()) {
                    status.setImageResource(R.drawable.icon_ygz_normal);
                } else {
                    status.setImageResource(R.drawable.icon_gz_normal);
                }
                // The tag is written on every bind, so a row that is reused for another position
                // reports its current position.
                status.setTag(R.id.tag_position, position);
            }
        }
    }

    public void setFollowByPosition(int position, int status) {
        // Positions at or past getCount are ignored, so a stale position after the data shrinks
        // changes nothing.
        if (position < getCount()) {
            User user = getItem(position);
            user.setFollow(status);
            notifyDataSetChanged();
        }
    }

    public void setFollowByUID(int uid, int status) {
        // Stops at the first matching uid, so at most one row changes. With no match, the data and
        // the view stay untouched.
        for (User user : mData) {
            if (user.uid == uid) {
                user.setFollow(status);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
