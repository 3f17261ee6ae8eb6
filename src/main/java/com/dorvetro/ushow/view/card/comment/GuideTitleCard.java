/*
 * Title card that shows a fixed label, a space and the item's guideConnt in the tv_guide_title
 * view.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.DetailItem;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.item_collocation_detail_guide_title)
public class GuideTitleCard extends BaseDetailItemCard {

    @ViewById(R.id.tv_guide_title)
    private TextView mTitle;

    public GuideTitleCard(Context context) {
        super(context);
    }

    @Override
    public void setItemData(DetailItem bean) {
        // Concatenation prints the count as is, so a guideConnt of 3 shows the label followed by
        // 3.
        mTitle.setText("指导互动 " + bean.guideConnt);
    }
}
