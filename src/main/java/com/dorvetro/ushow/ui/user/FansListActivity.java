/*
 * Lists the fans of the user whose id comes in the intent. It overrides the init, requsetData and
 * onListItemClick hooks of SimpleListViewActivity. getFansList also gets the current user's id,
 * and each row's follow button toggles the current user's follow state for that fan.
 * setFollowStatus sends follow or unfollow and changes only that row on success. From onCreate to
 * onDestroy the activity listens for FollowEvents and updates matching rows by uid.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.event.FollowEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.dorvetro.ushow.ui.base.SimpleListViewActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;

import java.util.List;

public class FansListActivity extends SimpleListViewActivity {
    
    /**
     * Page size; a full page allows the list to load more.
     */
    private final int LIMIT = 20;
    
    private UserListAdapter mAdapter;
    
    /**
     * The user whose fans are listed; -1 when the intent carries no id.
     */
    private int mUserID;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusUtils.register(this);
	}
    
	@Override
	protected void onDestroy() {
	    EventBusUtils.unregister(this);
		super.onDestroy();
	}
    
    /**
     * Opens the fans list for a user; init reads the "id" extra.
     */
    public static void start(Context context, int uId) {
        Intent intent = new Intent(context, FansListActivity.class);
        intent.putExtra("id", uId);
        context.startActivity(intent);
    }
    
    @Override
    protected void init() {
        mUserID = getIntent().getIntExtra("id", -1);
        
        mTitleView.setTitle(R.string.fans);
        
        mAdapter = new UserListAdapter();
        mListView.setAdapter(mAdapter);
        mAdapter.setFollowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position is read from the tag on the clicked follow button.
                int position = (Integer) v.getTag(R.id.tag_position);
                User user = mAdapter.getItem(position);
                setFollowStatus(user, position);
            }
        });
    }
    
    @Override
    protected void onListItemClick(int position) {
        User user = mAdapter.getItem(position);
        UserInfoActivity.start(this, user.uid);
    }
    
    @Override
    protected void requsetData(final boolean refresh) {
        // The full-page loading view is shown only when the list is empty and this is not a pull
        // refresh.
        if(!refresh && mAdapter.isEmpty()) {
            showLoadingPage();
        }
        
        // A refresh reloads from 0; load-more asks for the items after those held, e.g. offset 40
        // after two pages.
        final int offset = refresh ? 0 : mAdapter.getCount();
        mRequest = ServerApi.getFansList(mUserID, ConfigUtil.getCurrentUserId(this), offset, LIMIT, new OnResponseListener<List<User>>() {
            @Override
            public void onSucceed(List<User> entity) {
                closeLoadPage();
                if(refresh) {
                    mAdapter.setData(entity);
                } else {
                    mAdapter.append(entity);
                }
                
                // A short page, e.g. 12 of 20, turns off further loading.
                mListView.loadComplete(mAdapter.isEmpty(), entity.size() == LIMIT);
            }

            @Override
            public void onError(ServerError error) {
                // A first-load failure shows the error page; later failures keep the list and show
                // a toast.
                if(!refresh && mAdapter.isEmpty()) {
                    showErrorPage();
                } else {
                    mListView.loadComplete(false, true);
                    Toast.makeText(FansListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                } 
            }
        });
    }

    protected void setFollowStatus(User user, final int position) {
        // mRequest is shared with page loads, so a follow tap also abandons any page load in
        // flight.
        if(mRequest != null)
            mRequest.cancel();
        
        showLoadingPage();
        
        // Sends 2 when the current user already follows this fan (unfollow) and 1 when not
        // (follow).
        final int type = user.isFollow() ? 2 : 1;
        mRequest = ServerApi.setFollow(ConfigUtil.getCurrentUserId(this), user.uid, type, new OnResponseListener<String>() {
            @Override
            public void onSucceed(String entity) {
                closeLoadPage();
                // On success, type 1 sets the row's flag to 1 and type 2 sets it to 0; other rows
                // are left as they are.
                int followFlag = ((type == 1) ? 1 : 0);
                mAdapter.setFollowByPosition(position, followFlag); 
            }

            @Override
            public void onError(ServerError error) {
                closeLoadPage();
                Toast.makeText(FansListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show(); 
            }
        });
    }
    
    public void onEvent(FollowEvent event) {
        // Follow changes made on other screens reach this list through the uid, since positions
        // are not known there.
        mAdapter.setFollowByUID(event.uid, event.status);
    }

}
