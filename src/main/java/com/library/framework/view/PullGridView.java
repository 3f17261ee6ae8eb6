/*
 * LinearLayout that inflates a pull-to-refresh frame around a load-more container, which holds a
 * grid with header and footer support, and sends both gestures to a single OnPullListener. init
 * wires a refresh handler and a load-more handler, and each one passes the inner grid to the
 * listener when one is set. After loading, the caller must call loadComplete to reset both the
 * refresh header and the load-more footer. The other methods forward to the grid or expose the
 * inner views.
 */
package com.library.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.library.framework.R;
import com.library.framework.view.loadmore.LoadMoreContainer;
import com.library.framework.view.loadmore.LoadMoreGridViewContainer;
import com.library.framework.view.loadmore.LoadMoreHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 封装的PullGirdView，用户可以直接调用它的方法，而无需了解内部实现
 * 
 * 
 */
public class PullGridView extends LinearLayout {
	private GridViewWithHeaderAndFooter mGridView;
	private PtrClassicFrameLayout mPtrFrame;
	private LoadMoreGridViewContainer mLoadMoreContainer;
	private OnPullListener mListener;


	public PullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullGridView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The inflated layout must contain ptr_frame, loadmore_container and grid_view of exactly
		// these types, or the casts below fail.
		inflater.inflate(R.layout.view_pull_gridview, this);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		mLoadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.loadmore_container);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		// add default footer
		mLoadMoreContainer.useDefaultFooter();
		// set auto load more enable
		mLoadMoreContainer.setAutoLoadMore(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh may start only when the grid itself can no longer scroll up; the check
				// uses the grid rather than the content view the frame passes in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With no listener nothing is loaded, and the refresh header stays until
				// loadComplete is called.
				if (null != mListener) {
					mListener.onRefresh(mGridView);
				}
			}
		});
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				if (null != mListener) {
					mListener.onLoadMore(mGridView);
				}
			}
		});

	}


	/**
	 * Ends both states at once, whichever gesture started the load; emptyResult and hasMore tell
	 * the footer which end state to show.
	 */
	public void loadComplete(boolean emptyResult, boolean hasMore) {
		// update ptr frame status
		mPtrFrame.refreshComplete();
		// update loadMoreContainer status
		mLoadMoreContainer.loadMoreFinish(emptyResult, hasMore);
	}

	public void setNumColumns(int numColumns) {
		mGridView.setNumColumns(numColumns);
	}
	
	public void setSpacing(int spacing){
		mGridView.setHorizontalSpacing(spacing);
		mGridView.setVerticalSpacing(spacing);
	}

	public void setAdapter(ListAdapter adapter) {
		mGridView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}

	public GridViewWithHeaderAndFooter getGridView() {
		return mGridView;
	}
	
	public void setOnPullListener(OnPullListener listener){
		mListener=listener;
	}
	
	public PtrClassicFrameLayout getPtrFrame(){
		return mPtrFrame;
	}
	
	public LoadMoreGridViewContainer getLoadMoreContainer(){
		return mLoadMoreContainer;
	}

	/**
	 * onRefresh comes from the pull-down frame and onLoadMore from the load-more container; both
	 * receive the inner grid.
	 */
	public interface OnPullListener {

		public void onRefresh(GridView gview);

		public void onLoadMore(GridView gview);

	}
}
