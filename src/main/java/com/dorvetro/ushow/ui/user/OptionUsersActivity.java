package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.content.Intent;

import com.dorvetro.ushow.SelectionIndex;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.dorvetro.ushow.ui.base.SimpleListViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users who voted for one option. The users come in the "users" extra, so nothing is
 * requested from the server and there is no further page.
 */
public class OptionUsersActivity extends SimpleListViewActivity {

    private UserListAdapter mAdapter;

    private ArrayList<User> mUsers;

    /**
     * index is the option's position, 0 for 选项A.
     */
    public static void start(Context context, int index, List<User> users) {
        Intent intent = new Intent(context, OptionUsersActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("users", new ArrayList<User>(users));
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        mTitleView.setTitle(SelectionIndex.getSelectionTitle(getIntent().getIntExtra("index", 0)));
        mUsers = (ArrayList<User>) getIntent().getSerializableExtra("users");

        mAdapter = new UserListAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void requsetData(boolean isRefresh) {
        mAdapter.setData(mUsers);
        mListView.loadComplete(mAdapter.isEmpty(), false);
    }

    @Override
    protected void onListItemClick(int position) {
        User user = mAdapter.getItem(position);
        UserInfoActivity.start(this, user.uid);
    }
}
