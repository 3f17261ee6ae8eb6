/*
 * Stand-in for the Indicator library's FixedIndicatorView: a horizontal row of tabs of equal width
 * (IndicatorViewPager fills it) with a bar under the selected tab. This is not the real library.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;

public class FixedIndicatorView extends LinearLayout {

    private ColorBar mScrollBar;
    private int mCurrentItem;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The bar drawn at the bottom of the selected tab.
     */
    public void setScrollBar(ColorBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    /**
     * Selects the tab at position: only that tab's view is selected, and the bar moves under it.
     */
    void setCurrentItem(int position) {
        mCurrentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mScrollBar != null && mCurrentItem < getChildCount()) {
            View tab = getChildAt(mCurrentItem);
            mScrollBar.draw(canvas, tab.getLeft(), tab.getRight(), tab.getBottom());
        }
    }
}
