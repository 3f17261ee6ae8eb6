/*
 * Abstract pager adapter base that holds a protected data list for subclasses to fill and reports
 * its item count.
 */
package com.library.framework.view.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public abstract class AutoFlingPagerAdapter<T> extends PagerAdapter {

    private List<View> mRecycleViews = new LinkedList<View>();

    protected List<T> mData;

    public int getRealCount() {
        // A null data list counts as zero items.
        return mData != null ? mData.size() : 0;
    }

}
