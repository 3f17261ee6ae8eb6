/*
 * Common base for the comment and detail list cards; subclasses override setItemData to fill their
 * own layout from one DetailItem.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;

import com.dorvetro.ushow.bean.DetailItem;
import com.library.framework.ui.AIView;

public class BaseDetailItemCard extends AIView {

    public BaseDetailItemCard(Context context) {
        super(context);
    }

    /**
     * The default does nothing, so a subclass that keeps it shows its layout unfilled.
     */
    public void setItemData(DetailItem bean) {
        // do nothing.
    }
}
