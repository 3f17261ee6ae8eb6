/*
 * Two-tab header card for vote items that keeps DetailTabCard's switching; tab 0 shows the comment
 * count and tab 1 the vote count.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.DetailItem;
import com.library.framework.ui.annotation.Layout;

@Layout(R.layout.item_collocation_detail_vote_tab)
public class VoteTabCard extends DetailTabCard {

    public VoteTabCard(Context context) {
        super(context);
    }

    @Override
    public void setItemData(DetailItem bean) {
        mTvTitle0.setText("评价 " + bean.commentConnt);
        mTvTitle1.setText("投票 " + bean.voteConnt);
    }
}
