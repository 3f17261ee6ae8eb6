/*
 * Base comment card that shows the author's name and header image, the time and the text.
 * Subclasses extend bindData by calling super first, then adding their images. setItemData passes
 * the item's comment to bindData, so the subclass override runs. The author's id is kept in
 * mUserId so that tapping the header or name opens that author's profile.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Comment;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.item_comment_simple)
public class SimpleCommentCard extends BaseDetailItemCard {

    @ViewById(R.id.tv_name)
    protected TextView mTvName;

    @ViewById(R.id.tv_date)
    protected TextView mTvDate;

    @ViewById(R.id.tv_content)
    protected TextView mTvContent;

    @ViewById(R.id.icon_header)
    protected ImageView mIconHeader;

    /**
     * Protected so subclasses share it; the click listener reads it at tap time, so it always
     * matches the last bound comment.
     */
    protected int mUserId;

    public SimpleCommentCard(Context context) {
        super(context);
    }

    @Override
    protected void onViewInitalized() {
        // One listener covers both header and name, so both open the same profile.
        setOnUserIconClickListener();
    }

    public void bindData(Comment comment) {
        mUserId = comment.userId;
        mTvName.setText(comment.userName);
        ImageUtils.loadHeaderImage(comment.userIcon, mIconHeader);
        mTvDate.setText(comment.createTime);
        // Empty or null text hides the view; the else branch makes it visible again, since a
        // reused card may have hidden it for an earlier comment.
        if (TextUtils.isEmpty(comment.content)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(comment.content);
        }
    }

    @Override
    public void setItemData(DetailItem bean) {
        // bindData is virtual, so for a subclass this call also binds that subclass's images.
        bindData(bean.comment);
    }

    /**
     * 设置：用户头像点击事件
     */
    private void setOnUserIconClickListener() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(v.getContext(), mUserId);
            }
        };
        mIconHeader.setOnClickListener(l);
        mTvName.setOnClickListener(l);
    }
}
