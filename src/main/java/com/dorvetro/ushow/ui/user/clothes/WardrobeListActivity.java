/*
 * Paged two-column grid of the current user's clothes of one type, passed as the "bean" extra.
 * requestData asks for LIMIT entries starting at the adapter's current count. Pull-to-refresh
 * replaces the data from 0 and load-more appends. A first load into an empty list shows the
 * loading page, and a failure with nothing shown brings up the error page, whose reload retries. A
 * ClothesRefreshEvent cancels the pending request, clears the list and loads again from the start.
 * The add button opens the image chooser with this type's id.
 */
package com.dorvetro.ushow.ui.user.clothes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.event.ClothesRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseClosthesActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullGridView;
import com.library.framework.view.TitleView;

import java.util.List;

@Layout(R.layout.activity_wardrobe_list)
public class WardrobeListActivity extends LoadPageActivity {

	/**
	 * Page size. A page that comes back full is taken to mean more entries may follow.
	 */
	private final int LIMIT = 20;

	@ViewById(R.id.title_view)
	private TitleView mTitleView;
	
	@ViewById(R.id.pull_grid_view)
	private PullGridView mGridrView;
	
	@ViewById(R.id.empty_view)
	private View mEmptyView;
	
	private WardrobeAdapter mAdapter;
	
	private ClothesType mClothesType;
	
	public static void start(Context context, ClothesType bean) {
		Intent intent = new Intent(context, WardrobeListActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLoadPageContainerId(R.id.content_layout);
		mClothesType = (ClothesType)getIntent().getSerializableExtra("bean");
		// Without a type extra nothing is set up and the screen stays blank.
		if (mClothesType != null) {
			initTitle();
			initGridView();
			EventBusUtils.register(this);
			requestData(false);
		}
	}
	
	private void initTitle() {
		mTitleView.setTitle(getString(R.string.title_wardrobe_list, mClothesType.name));
	}
	
	private void initGridView() {
		mGridrView.setNumColumns(2);
		mGridrView.setSpacing(getResources().getDimensionPixelSize(R.dimen.wardrobe_item_spacing));
		mAdapter = new WardrobeAdapter(this);
		mGridrView.setAdapter(mAdapter);
		mGridrView.setOnPullListener(new PullGridView.OnPullListener() {
			
			@Override
			public void onRefresh(GridView gridView) {
				requestData(true);
			}
			
			@Override
			public void onLoadMore(GridView gridView) {
				requestData(false);
			}
			
		});
		mGridrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClothesDetailActivity.start(WardrobeListActivity.this, mAdapter.getItem(position));
			}
		});
	}
	
	@Click(R.id.add_clothes)
	public void onAddChoose(View view) {
		ChooseClosthesActivity.start(this, mClothesType.id);
	}
	
	private void requestData(final boolean refresh) {
		// Hidden at the start of every request; only a successful response decides whether it
		// shows again.
		mEmptyView.setVisibility(View.GONE);
		if (!ConfigUtil.isUserLogin(this)) {
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
			mGridrView.setVisibility(View.INVISIBLE);
		}  else {
			// The loading page covers only a non-refresh load into an empty list. Refresh and
			// load-more keep the grid visible.
			if (!refresh && mAdapter.isEmpty()) {
				mGridrView.setVisibility(View.INVISIBLE);
				showLoadingPage();
			}
			// With 40 entries shown, load-more asks for start 40 and limit 20; a refresh always
			// restarts at 0.
			int start = refresh ? 0 : mAdapter.getCount();
			mRequest = ServerApi.getClothesList(ConfigUtil.getCurrentUserId(this), 
					mClothesType.id, start, LIMIT, new OnResponseListener<List<Clothes>>() {

						@Override
						public void onSucceed(List<Clothes> entity) {
							closeLoadPage();
							mGridrView.setVisibility(View.VISIBLE);
							if (refresh) {
								mAdapter.setData(entity);
							} else {
								mAdapter.append(entity);
							}
							// The second argument is true only for a full page: 20 of 20 allows
							// more, while 13 marks the end.
							mGridrView.loadComplete(mAdapter.isEmpty(), entity.size() == LIMIT);
							mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
						}

						@Override
						public void onError(ServerError error) {
							// A refresh, or a list that already holds data, keeps the grid and
							// shows a toast. A first load with nothing to show gets the error
							// page.
							if (refresh || !mAdapter.isEmpty()) {
								mGridrView.loadComplete(false, true);
								Toast.makeText(WardrobeListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								showErrorPage();
							}
						}
				
			});
		}
	}
	
	@Override
	protected void onReload() {
		requestData(false);
	}
	
	public void onEvent(ClothesRefreshEvent event) {
		// Cancelling first keeps a response to the earlier request from landing in the list after
		// it is cleared.
		if (mRequest != null) mRequest.cancel();
		mAdapter.clear();
		// The adapter is now empty, so this non-refresh call starts at 0 and shows the loading
		// page.
		requestData(false);
	}
	
	@Override
	public void onDestroy() {
		EventBusUtils.unregister(this);
		super.onDestroy();
	}

}
