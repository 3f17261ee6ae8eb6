package com.library.framework.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.library.framework.view.loadmore.LoadMoreContainer;
import com.library.framework.view.loadmore.LoadMoreDefaultFooterView;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 封装的PullRecyclerView：下拉刷新、滑到底部加载更多的RecyclerView，可添加头部View。
 * It is the pull frame itself, with its RecyclerView as the content. The RecyclerView shows the
 * adapter from getAdapter(): the header views, then the caller's items, then the load-more footer.
 */
public class PullRecyclerView extends PtrClassicFrameLayout implements LoadMoreContainer {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    private RecyclerView mRecyclerView;
    private WrapAdapter mAdapter;
    private List<View> mHeaderViews = new ArrayList<View>();
    private LoadMoreDefaultFooterView mFooterView;
    private OnPullListener mListener;

    private boolean mIsLoading;
    /**
     * Nothing loads before the first loadComplete says there is more.
     */
    private boolean mHasMore = false;
    private boolean mLastItemVisible;
    private int mFirstVisiblePosition;

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        // The pull header and this are the two children; when inflation finishes the pull frame
        // takes this one as its content.
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mFooterView = new LoadMoreDefaultFooterView(context);
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });

        setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (null != mListener) {
                    mListener.onRefresh(mRecyclerView);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastItemVisible) {
                    tryToPerformLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = recyclerView.getChildCount();
                if (count == 0) {
                    return;
                }
                int first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                int last = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(count - 1));
                // The last item or the footer is on screen.
                mLastItemVisible = last >= mAdapter.getItemCount() - 2;
                // Only a move of the list toward its end counts, not a layout: neither a short
                // page's first one nor an emptied list's, which goes back to the top.
                boolean movedDown = first > mFirstVisiblePosition;
                mFirstVisiblePosition = first;
                if (movedDown && mLastItemVisible) {
                    tryToPerformLoadMore();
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

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * The items go into an adapter that adds the header views and the footer around them; see
     * getAdapter().
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = new WrapAdapter(adapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The adapter the RecyclerView shows (headers, items, footer). Call notifyDataSetChanged() on
     * it after changing the items.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * Headers come before the items, in the order they are added.
     */
    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderViews.add(view);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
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

    /**
     * The footer's text for "nothing more to load".
     */
    public void setLoadmoreText(String text) {
        mFooterView.setNoMoreText(text);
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
            mListener.onLoadMore(mRecyclerView);
        }
    }

    /**
     * Both callbacks receive the inner RecyclerView.
     */
    public interface OnPullListener {

        public void onRefresh(RecyclerView recyclerView);

        public void onLoadMore(RecyclerView recyclerView);

    }

    /**
     * Headers, then the wrapped adapter's items, then the footer. Changes the wrapped adapter
     * announces with notifyDataSetChanged() reach the list too.
     */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter mInnerAdapter;

        public WrapAdapter(RecyclerView.Adapter adapter) {
            mInnerAdapter = adapter;
            mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mInnerAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int headerCount = mHeaderViews.size();
            if (position < headerCount) {
                return TYPE_HEADER + position;
            }
            if (position >= headerCount + mInnerAdapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return mInnerAdapter.getItemViewType(position - headerCount);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new RecyclerView.ViewHolder(mFooterView) {
                };
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
                return new RecyclerView.ViewHolder(mHeaderViews.get(viewType - TYPE_HEADER)) {
                };
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int headerCount = mHeaderViews.size();
            if (position >= headerCount && position < headerCount + mInnerAdapter.getItemCount()) {
                mInnerAdapter.onBindViewHolder(holder, position - headerCount);
            }
        }
    }
}
