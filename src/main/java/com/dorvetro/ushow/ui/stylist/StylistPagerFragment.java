/*
 * Shows a paged, pull-to-refresh list of collocations for the logged-in user, filtered by an
 * integer type taken from the fragment arguments. onViewInitalized sets up the adapter, the pull
 * callbacks and the click handler, and onViewCreated requests the first page if the adapter is
 * empty. Refresh, load-more and reload all go through requestData, which fetches LIMIT items from
 * an offset and then replaces or appends the adapter data. The fragment is on the event bus from
 * setup until onDestroy. A CollocationRefreshEvent whose type is 0 or equals this fragment's type
 * starts an automatic refresh.
 */
package com.dorvetro.ushow.ui.stylist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.event.CollocationRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageFragment;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullRecyclerView;

import java.util.List;

@Layout(R.layout.fragment_stylist_pager)
public class StylistPagerFragment extends LoadPageFragment {
	
	/**
	 * Page size sent to the server; a reply with exactly this many items tells the pull view that
	 * more pages may exist.
	 */
	private final int LIMIT = 10;
	
    @ViewById(R.id.pull_recycler_view)
    protected PullRecyclerView mRecyclerView;

    protected StylistRecyclerAdapter mAdapter;
    
    /**
     * Sent to the list request and compared with refresh events; stays 1 when the argument is
     * missing.
     */
    private int mType = 1; 

    @Override
    protected void onViewInitalized(Bundle savedInstanceState) {
    	// getArguments() must not be null here, so the fragment has to be created with an
    	// arguments Bundle.
    	mType = getArguments().getInt("type", 1);
    	
        mAdapter = new StylistRecyclerAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnPullListener(new PullRecyclerView.OnPullListener() {
            @Override
            public void onRefresh(RecyclerView recyclerView) {
                requestData(true);
            }

            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                requestData(false);
            }
        });
        
        mAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag that StylistRecyclerAdapter.bindCardView sets on
                // each card.
                int position = (Integer) v.getTag(R.id.tag_position);
                Collocation bean = mAdapter.getItem(position);
                if (bean != null) {
                	StylistCollocationDetailActivty.start(getActivity(), bean.id);
                	
                	// The bean is marked read and the whole list is notified, so the card is bound
                	// again with its new state.
                	bean.setRead(true);
                	mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        
        EventBusUtils.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs only when there is nothing to show yet.
        if (mAdapter.getItemCount() == 0) {
            requestData(false);
        }
    }
    
    public void refreshData() {
        // Starts the pull view's own refresh instead of calling requestData directly.
        mRecyclerView.autoRefresh(true);
    }
    
    @Override
    public void onDestroy() {
    	EventBusUtils.unregister(this);
    	super.onDestroy();
    }

    private void requestData(final boolean refresh) {
    	// When no user is logged in, no request is sent; loadComplete still ends the pull
    	// indicator.
    	if(!ConfigUtil.isUserLogin(getActivity())) {
    		Toast.makeText(getActivity(), R.string.toast_user_error, Toast.LENGTH_SHORT).show();
    		mRecyclerView.loadComplete(false, true);
    		return;
    	}
    	
    	// The full-page loading view appears only for the very first load; refresh and later pages
    	// use the pull view's indicator.
    	if (!refresh && mAdapter.getItemCount() == 0) {
            showLoadingPage();
        }

        // A refresh starts again at 0; load-more continues after the loaded items, e.g. with 20
        // items shown the next request uses offset 20.
        final int offset = refresh ? 0 : mAdapter.getItemCount();
        mRequest = ServerApi.getStylistCollocationList(ConfigUtil.getCurrentUserId(getActivity()), mType, offset, LIMIT, new OnResponseListener<List<Collocation>>() {
            @Override
            public void onSucceed(List<Collocation> entity) {
                closeLoadPage();

                if (refresh) {
                    mAdapter.setData(entity);
                } else {
                    mAdapter.append(entity);
                }

                mRecyclerView.getAdapter().notifyDataSetChanged();
                // The first argument reports an empty list; the second allows more loading only
                // after a full page, e.g. 10 items allow it and 7 do not.
                mRecyclerView.loadComplete(mAdapter.getItemCount() == 0, entity.size() == LIMIT);
            }

            @Override
            public void onError(ServerError error) {
                // Failing the first load swaps in the error page, retried through onReload;
                // otherwise the current list stays and a toast shows the message.
                if (!refresh && mAdapter.getItemCount() == 0) {
                    showErrorPage();
                } else {
                    mRecyclerView.loadComplete(false, true);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onReload() {
        requestData(false);
    }
    
    public void onEvent(CollocationRefreshEvent event) {
    	// Type 0 reaches every pager, whatever its type.
    	if(event.type == 0 || event.type == mType)
    		mRecyclerView.autoRefresh(true);
    }
}
