/*
 * Shows a two-column pull grid of one user's clothes, filtered by a clothing category chosen from
 * a switchable title. onCreate reads the user id, sets up the title and grid, and then loads the
 * categories. On success a local "all" entry with id 0 is put in front and the names become the
 * title menu. Choosing a menu item cancels the pending request, clears the grid and calls
 * requestData, which sends the id of the selected category. mTypeList and the menu share indexes.
 * onReload retries the categories if they never loaded, or the clothes otherwise.
 */
package com.dorvetro.ushow.ui.stylist;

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
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.ui.user.clothes.WardrobeAdapter;
import com.dorvetro.ushow.view.SwitcherTitleView;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullGridView;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_wardrobe)
public class WardrobeActivity extends LoadPageActivity {
    
    /**
     * Clothes page size; a full page means the grid may load more.
     */
    private final int LIMIT = 20;
    
    @ViewById(R.id.pull_grid_view)
    private PullGridView mGridrView;
    @ViewById(R.id.switcher_title_view)
    private SwitcherTitleView mSwitcherTitle;

    private WardrobeAdapter mAdapter;
    
    /**
     * Holds -1 when the intent has no id; requestData then refuses to load.
     */
    private int mUserId;
    
    /**
     * Same indexes as the title menu, with the added "all" entry at index 0. It stays null until
     * categories load, so requestData must not run before that.
     */
    private List<ClothesType> mTypeList;
    
    /**
     * Opens the grid for the given user; onCreate reads the id back from the "id" extra.
     */
    public static void start(Context context, int uId) {
        Intent intent  = new Intent(context, WardrobeActivity.class);
        intent.putExtra("id", uId);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mUserId = getIntent().getIntExtra("id", -1);
        
        // Tells the base class where to put the loading and error pages; it is set before the
        // first showLoadingPage in requestClothesType.
        setLoadPageContainerId(R.id.content_layout);
        initTitle();
        initGridView();
        requestClothesType();
    }
    
    private void initTitle() {
        mSwitcherTitle.setOnTitleSwitchListener(new SwitcherTitleView.OnTitleSwitchListener() {
            @Override
            public void onItemSelected(int postiton, String item) {
                // Position 0 is the added "all" entry, so it shows the wardrobe title string
                // instead of its own label.
                mSwitcherTitle.setTitleText(postiton == 0 ? getString(R.string.title_ta_wardrobe) : item);
                // Cancelling first keeps a late reply for the old category from being added after
                // the clear.
                if(mRequest != null) mRequest.cancel();
                // An empty adapter makes requestData(false) use offset 0 and show the full-page
                // loading view.
                mAdapter.clear();
                requestData(false);
            }
        });
        mSwitcherTitle.setTitleText(R.string.title_ta_wardrobe);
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
        // Grid item clicks are accepted but do nothing.
        mGridrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    
    private void requestClothesType() {
        showLoadingPage();
        mRequest = ServerApi.getClothesCaregory(new OnResponseListener<List<ClothesType>>() {
            @Override
            public void onSucceed(List<ClothesType> entity) {
                // A null or empty category list is treated as a failure and shows the error page.
                if(entity != null && entity.size() > 0) {
                    ClothesType allType = new ClothesType();
                    allType.name = "所有类别";
                    // Id 0 is what getClothesList receives when the first menu item is selected.
                    allType.id = 0;
                    // Inserting at index 0 moves every server category one place down, in line
                    // with its menu position.
                    entity.add(0, allType);
                    
                    mTypeList = entity;
                    
                    List<String> items = new ArrayList<String>();
                    for(ClothesType type : entity) {
                        items.add(type.name);
                    }
                    
                    mSwitcherTitle.setMenu(items);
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
    
    private void requestData(final boolean refresh) {
        // With no user id the grid is hidden and no request is sent.
        if(mUserId == -1) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            mGridrView.setVisibility(View.INVISIBLE);
            return;
        }
        
        // On the first load the grid is hidden behind the full-page loading view; onSucceed makes
        // it visible again.
        if(!refresh && mAdapter.isEmpty()) {
            mGridrView.setVisibility(View.INVISIBLE);
            showLoadingPage();
        }
        
        final int offset = refresh ? 0 : mAdapter.getCount();
        // The selected menu position picks the category, e.g. position 2 gives the second server
        // category, because index 0 is the added entry.
        int type = mTypeList.get(mSwitcherTitle.getSelectedPosition()).id;
        mRequest = ServerApi.getClothesList(mUserId, type, offset, LIMIT, 
                new OnResponseListener<List<Clothes>>() {
            @Override
            public void onSucceed(List<Clothes> entity) {
                closeLoadPage();
                mGridrView.setVisibility(View.VISIBLE);
                if(refresh) {
                    mAdapter.setData(entity);
                } else {
                    mAdapter.append(entity);
                }
                
                // Reports an empty grid, and allows more loading only after a full page of 20.
                mGridrView.loadComplete(mAdapter.isEmpty(), entity.size() == LIMIT);
            }

            @Override
            public void onError(ServerError error) {
                // An error on the first load shows the error page; otherwise the grid keeps its
                // items and a toast appears.
                if(!refresh && mAdapter.isEmpty()) {
                    showErrorPage();
                } else {
                    mGridrView.loadComplete(false, true);
                    Toast.makeText(WardrobeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                } 
            }
        });
    }
    
    @Override
    protected void onReload() {
    	// A menu size of 0 means the categories never loaded, so that step is tried again.
    	if(mSwitcherTitle.getMenuSize() == 0) {
    		requestClothesType();
    	} else {
    		requestData(false);	
    	}
        
    }

}
