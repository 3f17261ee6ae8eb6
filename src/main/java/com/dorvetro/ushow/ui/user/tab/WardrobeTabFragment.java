/*
 * Shows clothes categories from the server in a grid and opens WardrobeListActivity for the tapped
 * category. requestClothesType loads the whole list in one call with the loading page up. Both an
 * error and an empty reply end on the error page, whose retry calls requestClothesType again
 * through onReload.
 */
package com.dorvetro.ushow.ui.user.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageFragment;
import com.dorvetro.ushow.ui.user.clothes.WardrobeListActivity;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.List;

@Layout(R.layout.fragment_tab_wardrobe)
public class WardrobeTabFragment extends LoadPageFragment {
	@ViewById(R.id.grid_view)
	private GridView mGridrView;

	private WardrobeTypeAdapter mAdapter;

	private final int LIMIT = 20;

	@Override
	protected void onViewInitalized(Bundle savedInstanceState) {
		setLoadPageContainerId(R.id.content_layout);

		initGridView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Skips the request when categories are already loaded or the error page is showing, so a
		// recreated view keeps its earlier result.
		if (mAdapter.getCount() == 0 && !isErrorShowing()) {
			requestClothesType();
		}
	}

	private void requestClothesType() {
		showLoadingPage();
		mRequest = ServerApi.getClothesCaregory(new OnResponseListener<List<ClothesType>>() {
			@Override
			public void onSucceed(List<ClothesType> entity) {
				// A null or empty list is handled like a failure, since there is nothing to put in
				// the grid.
				if (entity != null && entity.size() > 0) {
					closeLoadPage();
					mAdapter.setData(entity);
				} else {
					showErrorPage();
				}
			}

			@Override
			public void onError(ServerError error) {
				showErrorPage();
			}
		});
	}

	private void initGridView() {
		mAdapter = new WardrobeTypeAdapter(getActivity());
		mGridrView.setAdapter(mAdapter);
		mGridrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the category by the tapped grid position and hands it to the list
				// screen.
				ClothesType bean = mAdapter.getItem(position);
				WardrobeListActivity.start(getActivity(), bean);
			}
		});
	}

	@Override
	protected void onReload() {
		requestClothesType();
	}
}
