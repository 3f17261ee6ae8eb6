/*
 * Stand-in for the Indicator library's IndicatorViewPager: ties a FixedIndicatorView to a
 * ViewPager. The tabs are the adapter's tab views; a tap on a tab shows its page and paging selects
 * its tab. This is not the real library.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class IndicatorViewPager {

    private FixedIndicatorView mIndicatorView;
    private ViewPager mViewPager;
    private IndicatorFragmentPagerAdapter mAdapter;

    public IndicatorViewPager(FixedIndicatorView indicatorView, ViewPager viewPager) {
        mIndicatorView = indicatorView;
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setCurrentItem(position);
            }
        });
    }

    /**
     * The adapter gives both the tabs and the pages.
     */
    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        mAdapter = adapter;
        adapter.mIndicatorViewPager = this;
        mViewPager.setAdapter(adapter.mPagerAdapter);
        updateTabs();
    }

    /**
     * Asks the adapter for each tab's view, passing the tab's current view as convertView, and
     * keeps one tab per page.
     */
    private void updateTabs() {
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < mIndicatorView.getChildCount() ? mIndicatorView.getChildAt(i) : null;
            View tab = mAdapter.getViewForTab(i, convertView, mIndicatorView);
            if (tab != convertView) {
                if (convertView != null) {
                    mIndicatorView.removeViewAt(i);
                }
                mIndicatorView.addView(tab, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        while (mIndicatorView.getChildCount() > count) {
            mIndicatorView.removeViewAt(count);
        }
        mIndicatorView.setCurrentItem(mViewPager.getCurrentItem());
    }

    /**
     * Gives the tab views and the page fragments.
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        private FragmentPagerAdapter mPagerAdapter;
        private IndicatorViewPager mIndicatorViewPager;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {

                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /**
         * Refreshes the pages and the tabs after pages were added or changed.
         */
        public void notifyDataSetChanged() {
            mPagerAdapter.notifyDataSetChanged();
            if (mIndicatorViewPager != null) {
                mIndicatorViewPager.updateTabs();
            }
        }
    }
}
