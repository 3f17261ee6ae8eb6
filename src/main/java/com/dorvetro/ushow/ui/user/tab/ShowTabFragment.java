/*
 * Paged, pull-to-refresh list of collocations filtered by a type chosen in a switcher title. The
 * selected switcher position plus TYPE_OFFSET becomes mType, which is sent with each
 * ServerApi.getCollocationList call. Changing the type cancels the in-flight mRequest, clears the
 * adapter and loads again from offset 0. requestData serves first load, refresh and load-more, and
 * a CollocationRefreshEvent runs the same cancel, clear and reload as a type switch. No login
 * check or empty view is involved.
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
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.L;
import com.dorvetro.ushow.view.SwitcherTitleView;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullRecyclerView;

import java.util.List;

@Layout(R.layout.fragment_tab_show)
public class ShowTabFragment extends LoadPageFragment {

	@ViewById(R.id.switcher_title_view)
	private SwitcherTitleView mSwitcherTitle;
	@ViewById(R.id.pull_recycler_view)
	private PullRecyclerView mRecyclerView;

	private ShowRecyclerAdapter mAdapter;

	private final int LIMIT = 10;
	/**
	 * Maps switcher positions to server types: position 0 is type 3, position 1 is type 4.
	 */
	private final int TYPE_OFFSET = 3;

	/**
	 * Starts at 3 so the initial list matches switcher position 0 and its fixed title.
	 */
	private int mType = 3;

	@Override
	protected void onViewInitalized(Bundle savedInstanceState) {
		setLoadPageContainerId(R.id.content_layout);

		initTitle();
		initRecyclerView();

		EventBusUtils.register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads only when nothing is held yet. The error page is not checked here, so a recreated
		// view after a failed first load requests again.
		if (mAdapter.getItemCount() == 0) {
			requestData(false);
		}
	}

	private void initTitle() {
		mSwitcherTitle.setOnTitleSwitchListener(new SwitcherTitleView.OnTitleSwitchListener() {
			@Override
			public void onItemSelected(int position, String title) {
				int type = position + TYPE_OFFSET;
				// Reselecting the current position does nothing. A new position sets the title and
				// restarts the list; position 0 keeps the fixed title and other positions use the
				// picked title.
				if (mType != type) {
					mSwitcherTitle.setTitleText(position == 0 ? "秀场" : title);
					mType = type;

					// Cancelling stops a reply for the old type from appending to the newly
					// cleared list.
					if (mRequest != null) mRequest.cancel();
					mAdapter.clear();
					requestData(false);
				}
			}
		});

		mSwitcherTitle.setTitleText("秀场");
	}

	private void initRecyclerView() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mAdapter = new ShowRecyclerAdapter();
		mRecyclerView.setAdapter(mAdapter);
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
				Collocation bean = (Collocation) v.getTag();
				if (bean != null) {
					// Stylists open the stylist detail screen and everyone else the user detail
					// screen, for the same collocation id.
					if (ConfigUtil.isStylist(getActivity())) {
						StylistCollocationDetailActivty.start(getActivity(), bean.id);
					} else {
						UserCollocationDetailActivty.start(getActivity(), bean.id);
					}
				}
			}
		});
	}

	@Override
	protected void onReload() {
		requestData(false);
	}

	private void requestData(final boolean refresh) {
		// The loading page is shown only for a first load into an empty list; refresh and
		// load-more keep the list visible.
		if (!refresh && mAdapter.getItemCount() == 0) {
			mRecyclerView.setVisibility(View.INVISIBLE);
			showLoadingPage();
		}

		// Refresh asks from offset 0 and load-more from the current count; with 30 items loaded,
		// load-more asks for offset 30 with limit 10.
		int offset = refresh ? 0 : mAdapter.getItemCount();

		mRequest = ServerApi.getCollocationList(ConfigUtil.getCurrentUserId(getActivity()), mType,
				offset, LIMIT, new OnResponseListener<List<Collocation>>() {
					@Override
					public void onSucceed(List<Collocation> entity) {
						closeLoadPage();
						mRecyclerView.setVisibility(View.VISIBLE);

						if (refresh) {
							mAdapter.setData(entity);
						} else {
							mAdapter.append(entity);
						}
						mRecyclerView.getAdapter().notifyDataSetChanged();
						// Load-more stays on only when a full page of 10 came back; an empty
						// adapter is reported through the first argument.
						mRecyclerView.loadComplete(mAdapter.getItemCount() == 0,
								entity.size() == LIMIT);
					}

					@Override
					public void onError(ServerError error) {
						L.i(error.getMessage());
						// With nothing shown yet the error page appears, retried through onReload.
						// Otherwise the items stay, the pull view resets and the message is
						// toasted.
						if (!refresh && mAdapter.getItemCount() == 0) {
							showErrorPage();
						} else {
							mRecyclerView.loadComplete(false, true);
							Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	public void onEvent(CollocationRefreshEvent event) {
		if (mRequest != null) mRequest.cancel();
		mAdapter.clear();
		requestData(false);
	}

	@Override
	public void onDestroy() {
		EventBusUtils.unregister(this);
		super.onDestroy();
	}
}
