/*
 * Makes the cube library's GridViewWithHeaderAndFooter available in this package, through the
 * two-argument constructor that layout inflation calls.
 */
package com.library.framework.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可添加头部和底部的GridView（view_pull_gridview中使用），即cube的GridViewWithHeaderAndFooter
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
