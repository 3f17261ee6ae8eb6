package com.library.framework.view.loadmore;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 默认的加载更多底部视图：显示加载中、点击加载更多、暂无数据或没有更多数据。
 * It stays hidden until its container reports the first state.
 */
public class LoadMoreDefaultFooterView extends TextView implements LoadMoreUIHandler {

    private String mNoMoreText = "没有更多数据了";
    /**
     * True while the footer shows the no-more text, so a new text shows at once.
     */
    private boolean mShowNoMore;

    public LoadMoreDefaultFooterView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setVisibility(GONE);
    }

    /**
     * The text shown when loading finished with nothing more to load.
     */
    public void setNoMoreText(String text) {
        mNoMoreText = text;
        if (mShowNoMore) {
            setText(text);
        }
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        mShowNoMore = false;
        setVisibility(VISIBLE);
        setText("正在加载...");
    }

    /**
     * With more to load the footer offers a tap; otherwise it tells the list is empty or ended.
     */
    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (hasMore) {
            onWaitToLoadMore(container);
        } else {
            setVisibility(VISIBLE);
            mShowNoMore = !empty;
            setText(empty ? "暂无数据" : mNoMoreText);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        mShowNoMore = false;
        setVisibility(VISIBLE);
        setText("点击加载更多");
    }
}
