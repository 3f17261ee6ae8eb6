/*
 * Shows the logged-in user's messages as a paged list through MessageAdapter. Tapping a message
 * opens the collocation it refers to. requsetData fetches LIMIT messages from an offset and then
 * replaces or appends the adapter data. Which detail screen opens depends on whether the current
 * user is a stylist.
 */
package com.dorvetro.ushow.ui.user;

import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Message;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.SimpleListViewActivity;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.util.ConfigUtil;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;

import java.util.List;

public class MessageListActivity extends SimpleListViewActivity {

    /**
     * Page size; a full page allows the list to load more.
     */
    private final int LIMIT = 20;
    
    private MessageAdapter mAdapter;

    @Override
    protected void init() {
        mTitleView.setTitle(R.string.message);
        
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onListItemClick(int position) {
        Message bean = mAdapter.getItem(position);
        // Stylists and other users get different detail screens for the same colId.
        if(ConfigUtil.isStylist(this)) {
        	StylistCollocationDetailActivty.start(this, bean.colId);	
        } else {
        	UserCollocationDetailActivty.start(this, bean.colId);
        }
    }

    @Override
    protected void requsetData(final boolean refresh) {
        // With no logged-in user, a toast appears and the method returns without touching the
        // loading state.
        if(!ConfigUtil.isUserLogin(this)){
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!refresh && mAdapter.isEmpty()) {
            showLoadingPage();
        }

        // A refresh starts at 0; load-more continues from the count, e.g. 20 after one full page.
        final int offset = refresh ? 0 : mAdapter.getCount();
        mRequest = ServerApi.getMessageList(ConfigUtil.getCurrentUserId(this), offset, LIMIT, new OnResponseListener<List<Message>>() {
            @Override
            public void onSucceed(List<Message> entity) {
                closeLoadPage();
                if (refresh) {
                    mAdapter.setData(entity);
                } else {
                    mAdapter.append(entity);
                }

                // Marks an empty list, and stops further loading when a page brings fewer than 20
                // messages.
                mListView.loadComplete(mAdapter.isEmpty(), entity.size() == LIMIT);
            }

            @Override
            public void onError(ServerError error) {
                // Only a first-load failure shows the error page; otherwise a toast shows and the
                // list stays.
                if (!refresh && mAdapter.isEmpty()) {
                    showErrorPage();
                } else {
                    mListView.loadComplete(false, true);
                    Toast.makeText(MessageListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
