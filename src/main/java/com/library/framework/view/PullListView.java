package com.library.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.library.framework.view.loadmore.LoadMoreContainer;
import com.library.framework.view.loadmore.LoadMoreDefaultFooterView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 封装的PullListView：下拉刷新、滑到底部加载更多的ListView。
 * It is the pull frame itself, with its ListView as the content; the load-more footer is the
 * ListView's footer view.
 */
public class PullListView extends PtrClassicFrameLayout implements LoadMoreContainer {
    private ListView mListView;
    private LoadMoreDefaultFooterView mFooterView;
    private OnPullListener mListener;

    private boolean mIsLoading;
    /**
     * Nothing loads before the first loadComplete says there is more.
     */
    private boolean mHasMore = false;
    private boolean mLastItemVisible;
    private int mFirstVisibleItem;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        // The pull header and this are the two children; when inflation finishes the pull frame
        // takes this one as its content.
        addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mFooterView = new LoadMoreDefaultFooterView(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });
        // Not selectable, so a tap on it never reaches the item click listener.
        mListView.addFooterView(mFooterView, null, false);

        setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (null != mListener) {
                    mListener.onRefresh(mListView);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    tryToPerformLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The last row or the footer is on screen.
                mLastItemVisible = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                // Only a move of the list counts, not the first layout of a short page.
                if (firstVisibleItem != mFirstVisibleItem) {
                    mFirstVisibleItem = firstVisibleItem;
                    if (mLastItemVisible) {
                        tryToPerformLoadMore();
                    }
                }
            }
        });
    }

    /**
     * The pull frame moves its header by posting one step after another on this view until its
     * scroller is done. Each step here waits for the next frame (16 ms), so a looper run that does
     * not advance the clock (a test's) does not spin on the steps; the scroller is time-based, so
     * the header still moves at the same speed.
     */
    @Override
    public boolean post(Runnable action) {
        return postDelayed(action, 16);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * Call after every refresh or load-more finishes. It resets the pull header and shows the
     * result in the footer.
     */
    public void loadComplete(boolean emptyResult, boolean hasMore) {
        refreshComplete();
        mIsLoading = false;
        mHasMore = hasMore;
        mFooterView.onLoadFinish(this, emptyResult, hasMore);
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    private void tryToPerformLoadMore() {
        if (mIsLoading || !mHasMore) {
            return;
        }
        mIsLoading = true;
        mFooterView.onLoading(this);
        if (null != mListener) {
            mListener.onLoadMore(mListView);
        }
    }

    /**
     * Both callbacks receive the inner ListView.
     */
    public interface OnPullListener {

        public void onRefresh(ListView listView);

        public void onLoadMore(ListView listView);

    }
}
