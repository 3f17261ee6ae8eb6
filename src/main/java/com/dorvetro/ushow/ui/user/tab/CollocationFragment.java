/*
 * Shows the signed-in user's own collocations as a paged, pull-to-refresh list, with an empty view
 * and a post button. requestData handles both refresh and load-more. It asks ServerApi for LIMIT
 * items from an offset, then replaces or appends the adapter's data and updates the pull view and
 * the empty view. The inherited mRequest holds the call in flight, so a CollocationRefreshEvent
 * can cancel it before clearing and reloading. onViewCreated reads mAdapter, which is built in
 * onViewInitalized.
 */
package com.dorvetro.ushow.ui.user.tab;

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
import com.dorvetro.ushow.ui.user.PostSelectActivity;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.L;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullRecyclerView;

import java.util.List;

@Layout(R.layout.fragment_tab_collocation)
public class CollocationFragment extends LoadPageFragment {
    @ViewById(R.id.pull_recycler_view)
    private PullRecyclerView mRecyclerView;
    @ViewById(R.id.empty_view)
    private View mEmptyView;

    private CollocationRecyclerAdapter mAdapter;

    /**
     * Page size: each request asks for 10 items, and a reply of exactly 10 is taken to mean more
     * may follow.
     */
    private final int LIMIT = 10;

    @Override
    protected void onViewInitalized(Bundle savedInstanceState) {
        setLoadPageContainerId(R.id.content_layout);
        initRecyclerView();
        // Paired with the unregister in onDestroy; onEvent receives CollocationRefreshEvent
        // between the two calls.
        EventBusUtils.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetches the first page only when nothing is loaded yet and neither the empty view nor
        // the error page is up. A recreated view that already has data, or already shows an empty
        // or failed result, does not start a new request.
        if (mAdapter.getItemCount() == 0 && mEmptyView.getVisibility() != View.VISIBLE && !isErrorShowing()) {
            requestData(false);
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new CollocationRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Starts the pull view idle, as not empty and with more to load. This is the same reset
        // used after a failed refresh or load-more.
        mRecyclerView.loadComplete(false, true);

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
                // The tag is the Collocation set in CollocationRecyclerAdapter.bindCardView; a
                // view without one is ignored.
                Collocation bean = (Collocation) v.getTag();
                if (bean != null) {
                	UserCollocationDetailActivty.start(getActivity(), bean.id);
                }
            }
        });
    }

    @Click(R.id.btn_post)
    public void postCollocation(View v) {
        PostSelectActivity.start(getContext());
    }

    private void requestData(final boolean refresh) {
        // The empty view is hidden up front; onSucceed shows it again only if the list is still
        // empty.
        mEmptyView.setVisibility(View.GONE);
        // Without a logged-in user no request is made; the list is hidden and a toast is shown
        // instead.
        if (!ConfigUtil.isUserLogin(getActivity())) {
            Toast.makeText(getActivity(), R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            // The full loading page appears only for a first load into an empty list;
            // pull-to-refresh and load-more keep the list visible.
            if (!refresh && mAdapter.getItemCount() == 0) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                showLoadingPage();
            }
            // Refresh restarts from 0, and load-more continues after what is shown. With 20 items
            // loaded, the next call asks for offset 20 with limit 10.
            int offset = refresh ? 0 : mAdapter.getItemCount();

            mRequest = ServerApi.getMyCollocationList(ConfigUtil.getCurrentUserId(getActivity()),
            		offset, LIMIT, new OnResponseListener<List<Collocation>>() {
                        @Override
                        public void onSucceed(List<Collocation> entity) {
                            closeLoadPage();
                            mRecyclerView.setVisibility(View.VISIBLE);
	                        // Refresh replaces the list with the first page; otherwise the new
	                        // page is appended.
	                        if (refresh) {
		                        mAdapter.setData(entity);
	                        } else {
		                        mAdapter.append(entity);
	                        }
	                        mRecyclerView.getAdapter().notifyDataSetChanged();
	                        // The first argument is true only when the adapter holds nothing. The
	                        // second is true only for a full page, so a reply of 7 items ends
	                        // load-more while a reply of 10 leaves it on.
	                        mRecyclerView.loadComplete(mAdapter.getItemCount() == 0, entity.size() == LIMIT);
                            mEmptyView.setVisibility(mAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void onError(ServerError error) {
                        	L.i(error.getMessage());
                            // A failed first load with nothing to show swaps in the error page,
                            // whose retry goes through onReload. A failed refresh or load-more
                            // keeps the current items, resets the pull view and toasts the
                            // message.
                            if (!refresh && mAdapter.getItemCount() == 0) {
                                showErrorPage();
                            } else {
	                            mRecyclerView.loadComplete(false, true);
	                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onReload() {
        requestData(false);
    }

    public void onEvent(CollocationRefreshEvent event) {
        // Cancelling first keeps a pending reply from writing into the list after it is cleared.
        // Because the adapter is then empty, the reload starts at offset 0 and shows the loading
        // page.
        if (mRequest != null) mRequest.cancel();
        mAdapter.clear();
        requestData(false);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the parent's teardown stops onEvent from running on a destroyed
        // fragment.
        EventBusUtils.unregister(this);
        super.onDestroy();
    }
}
