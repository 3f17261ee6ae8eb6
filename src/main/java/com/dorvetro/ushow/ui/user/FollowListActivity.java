/*
 * Lists the users followed by the user whose id comes in the intent. It follows the same
 * SimpleListViewActivity hook pattern as the fans list, and getFollowList also gets the current
 * user's id for each row's follow state. Tapping a row opens that user's profile. The follow
 * button calls setFollowStatus, which toggles follow and updates the tapped row. While registered
 * on the event bus, FollowEvents from elsewhere update rows with the same uid.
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

public class FollowListActivity extends SimpleListViewActivity {
    
    /**
     * Page size; only a full page allows further loading.
     */
    private final int LIMIT = 20;
    
    private UserListAdapter mAdapter;
    
    /**
     * The user whose follow list is shown; -1 when the intent has no "id" extra.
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
     * Opens the follow list; init reads the "id" extra written here.
     */
    public static void start(Context context, int uId) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra("id", uId);
        context.startActivity(intent);
    }
    
    @Override
    protected void init() {
        mTitleView.setTitle(R.string.follow);
        
        mUserID = getIntent().getIntExtra("id", -1);
        
        mAdapter = new UserListAdapter();
        mListView.setAdapter(mAdapter);
        mAdapter.setFollowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's position comes from the tag on the follow button.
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
        // The full-page loading view is used only for the first page, when nothing is listed yet.
        if(!refresh && mAdapter.isEmpty()) {
            showLoadingPage();
        }
        
        // Offset 0 on refresh; otherwise it equals the current count, e.g. 20 after the first
        // page.
        final int offset = refresh ? 0 : mAdapter.getCount();
        mRequest = ServerApi.getFollowList(mUserID, ConfigUtil.getCurrentUserId(this), offset, LIMIT, new OnResponseListener<List<User>>() {
            @Override
            public void onSucceed(List<User> entity) {
                closeLoadPage();
                if(refresh) {
                    mAdapter.setData(entity);
                } else {
                    mAdapter.append(entity);
                }
                
                // Marks the list empty if nothing was loaded; any page under 20 ends load-more.
                mListView.loadComplete(mAdapter.isEmpty(), entity.size() == LIMIT);
            }

            @Override
            public void onError(ServerError error) {
                // A failure on the first page shows the error page; failures with data on screen
                // only show a toast.
                if(!refresh && mAdapter.isEmpty()) {
                    showErrorPage();
                } else {
                    mListView.loadComplete(false, true);
                    Toast.makeText(FollowListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                } 
            }
        });
    }

    protected void setFollowStatus(User user, final int position) {
        // A page request still in flight is cancelled too, because it uses the same mRequest
        // field.
        if(mRequest != null)
            mRequest.cancel();
        
        showLoadingPage();
        
        // 2 unfollows a user the current user already follows; 1 follows one not yet followed.
        final int type = user.isFollow() ? 2 : 1;
        mRequest = ServerApi.setFollow(ConfigUtil.getCurrentUserId(this), user.uid, type, new OnResponseListener<String>() {
            @Override
            public void onSucceed(String entity) {
                closeLoadPage();
                // A type 1 success stores flag 1 and a type 2 success stores flag 0, on the tapped
                // row only.
                int followFlag = ((type == 1) ? 1 : 0);
                mAdapter.setFollowByPosition(position, followFlag); 
            }

            @Override
            public void onError(ServerError error) {
                closeLoadPage();
                Toast.makeText(FollowListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show(); 
            }
        });
    }
    
    public void onEvent(FollowEvent event) {
        // Rows are matched by uid because the event carries no position.
        mAdapter.setFollowByUID(event.uid, event.status);
    }

}
