/*
 * Two-tab switcher used as the base of the tab header cards. The constructor collects the tab and
 * indicator views from the subclass layout, wires each tab's click to setCurrentTab, and selects
 * tab 0. setCurrentTab then marks one tab selected, shows only its indicator and reports the new
 * index to an optional listener. The current index is the shared state that stops repeated clicks
 * on the same tab from doing anything.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;
import java.util.List;

public class DetailTabCard extends BaseDetailItemCard {

    /**
     * Starts at -1 rather than 0 so the first setCurrentTab(0) in init is not skipped as a repeat.
     */
    protected int mCurrentIndex = -1;

    protected List<View> mTabViews;

    protected List<View> mIndicators;

    protected OnTabChangeListener mTabChangeListener;

    @ViewById(R.id.tv_0)
    protected TextView mTvTitle0;

    @ViewById(R.id.tv_1)
    protected TextView mTvTitle1;

    public DetailTabCard(Context context) {
        super(context);
        init();
    }

    /**
     * The subclass layout must contain tab_0, tab_1, indicator_0 and indicator_1; a missing tab
     * makes setOnClickListener fail on null.
     */
    public void init() {
        mTabViews = new ArrayList<View>();
        View tab0 = findViewById(R.id.tab_0);
        tab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(0);
            }
        });
        View tab1 = findViewById(R.id.tab_1);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(1);
            }
        });
        mTabViews.add(tab0);
        mTabViews.add(tab1);
        mIndicators = new ArrayList<View>();
        mIndicators.add(findViewById(R.id.indicator_0));
        mIndicators.add(findViewById(R.id.indicator_1));
        // This runs in the constructor, before any listener can be set, so the first selection
        // never reaches a listener.
        setCurrentTab(0);
    }

    public void setTabChangeListener(OnTabChangeListener l) {
        mTabChangeListener = l;
    }

    public void setCurrentTab(int index) {
        // An index at or past the tab count is ignored, and so is the tab already shown, so
        // clicking the current tab fires no callback.
        if (index < mTabViews.size() && mCurrentIndex != index) {
            for (int i = 0; i < mTabViews.size(); i++) {
                mTabViews.get(i).setSelected(i == index);
            }
            for (int i = 0; i < mIndicators.size(); i++) {
                // Indicators are GONE rather than INVISIBLE, so a hidden indicator takes no space.
                mIndicators.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
            // The listener runs before mCurrentIndex is updated, so inside the callback the field
            // still holds the previous tab.
            if(mTabChangeListener != null) {
                mTabChangeListener.onTabChange(index);
            }
            mCurrentIndex = index;
        }
    }

    public interface OnTabChangeListener {
        public void onTabChange(int index);
    }
}
