/*
 * Two-tab header card that keeps the tab switching of DetailTabCard and only relabels the titles:
 * tab 0 gets the comment count and tab 1 the like count of the bound item.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.DetailItem;
import com.library.framework.ui.annotation.Layout;

@Layout(R.layout.item_collocation_detail_tab)
public class CollocationTabCard extends DetailTabCard {

    public CollocationTabCard(Context context) {
        super(context);
    }

    @Override
    public void setItemData(DetailItem bean) {
        mTvTitle0.setText("评价 " + bean.commentConnt);
        mTvTitle1.setText("赞 " + bean.likeConnt);
    }
}
