/*
 * Row card for one voter of a detail item: header image, name, stylist badge and a status line
 * with the option that user chose. The constructor hides the top divider and turns the status line
 * on. setItemData stores the user's id for the click listener, which opens that user's profile
 * from the image or the name.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.item_user)
public class VoteUserCard extends BaseDetailItemCard {

    @ViewById(R.id.icon_header)
    private ImageView mIcon;

    @ViewById(R.id.tv_name)
    private TextView mTvName;

    @ViewById(R.id.tv_stylist)
    private TextView mTvStylist;

    @ViewById(R.id.tv_status)
    private TextView mTvStatus;

    /**
     * Read by the click listener at tap time, so after reuse the tap opens the user set by the
     * latest setItemData.
     */
    private int mUserId;

    public VoteUserCard(Context context) {
        super(context);
        // The layout's top divider is always hidden and its status line always shown, because this
        // card always shows a vote choice.
        findViewById(R.id.line_top).setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onViewInitalized() {
        // Both the image and the name share one listener, so either opens the same profile.
        setOnUserIconClickListener();
    }

    @Override
    public void setItemData(DetailItem bean) {
        mUserId = bean.user.uid;
        ImageUtils.loadHeaderImage(bean.user.icon, mIcon);
        mTvName.setText(bean.user.name);
        // GONE, not INVISIBLE, so rows without the badge close the gap.
        mTvStylist.setVisibility(bean.user.isStylist() ? View.VISIBLE : View.GONE);

        // Shows the option text of the bound user as is.
        mTvStatus.setText(bean.user.option);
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
        mIcon.setOnClickListener(l);
        mTvName.setOnClickListener(l);
    }
}
