package com.library.framework.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.library.framework.view.GridViewWithHeaderAndFooter;

/**
 * 包裹GridViewWithHeaderAndFooter（它的第一个子View）的加载更多容器。
 * Load-more starts when a scroll shows the last row, or when the footer is tapped while it offers
 * more; it stops until loadMoreFinish is called.
 */
public class LoadMoreGridViewContainer extends LinearLayout implements LoadMoreContainer {

    private GridViewWithHeaderAndFooter mGridView;
    private View mFooterView;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;

    private boolean mAutoLoadMore = true;
    private boolean mIsLoading;
    /**
     * Nothing loads before the first loadMoreFinish says there is more.
     */
    private boolean mHasMore = false;
    private boolean mLastItemVisible;
    private int mFirstVisibleItem;

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGridView = (GridViewWithHeaderAndFooter) getChildAt(0);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    onReachBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The last row or the footer is on screen.
                mLastItemVisible = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                // Only a move of the grid toward its end counts, not a layout: neither a short
                // page's first one nor an emptied grid's, which goes back to the top.
                boolean movedDown = firstVisibleItem > mFirstVisibleItem;
                mFirstVisibleItem = firstVisibleItem;
                if (movedDown && mLastItemVisible) {
                    onReachBottom();
                }
            }
        });
    }

    /**
     * Adds a LoadMoreDefaultFooterView to the grid. Call before the grid gets its adapter.
     */
    public void useDefaultFooter() {
        LoadMoreDefaultFooterView footerView = new LoadMoreDefaultFooterView(getContext());
        mFooterView = footerView;
        mLoadMoreUIHandler = footerView;
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });
        mGridView.addFooterView(mFooterView, null, false);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    /**
     * Call when a load finishes; the footer shows the result.
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mIsLoading = false;
        mHasMore = hasMore;
        mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
    }

    private void onReachBottom() {
        if (mAutoLoadMore) {
            tryToPerformLoadMore();
        } else if (mHasMore && !mIsLoading) {
            mLoadMoreUIHandler.onWaitToLoadMore(this);
        }
    }

    private void tryToPerformLoadMore() {
        if (mIsLoading || !mHasMore) {
            return;
        }
        mIsLoading = true;
        mLoadMoreUIHandler.onLoading(this);
        mLoadMoreHandler.onLoadMore(this);
    }
}
