/*
 * Shows one user's outfits or picks as a pull-to-refresh, paged list. start() passes the user id
 * and the list type as intent extras, and the type also chooses the title. requestData fetches
 * pages of LIMIT items. A refresh asks from offset 0 and replaces the adapter's contents, while a
 * load-more asks from the current item count and appends. A full page keeps load-more on and a
 * short page turns it off. Tapping an item opens the stylist or the user detail screen, depending
 * on whether the signed-in account is a stylist.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.tab.CollocationRecyclerAdapter;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.L;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullRecyclerView;
import com.library.framework.view.TitleView;

import java.util.List;

/**
 * 用户穿搭和精选列表
 */
@Layout(R.layout.activity_user_collocation_list)
public class UserCollocationListActivity extends LoadPageActivity {

    @ViewById(R.id.title_view)
    private TitleView mTitleView;
    @ViewById(R.id.pull_recycler_view)
    private PullRecyclerView mRecyclerView;

    private CollocationRecyclerAdapter mAdapter;
    /**
     * Page size. A returned page of exactly this many items is read as a sign that more may
     * follow.
     */
    private final int LIMIT = 10;
    private int mUserId;
    private int mType;

    public static void start(Context context, int userId, int type) {
        Intent intent = new Intent(context, UserCollocationListActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing. It is sent to the server unchanged.
        mUserId = getIntent().getIntExtra("id", -1);
        // Defaults to the outfit list. Any type other than TYPE_COLLOCATION gets the selection
        // title.
        mType = getIntent().getIntExtra("type", Collocation.TYPE_COLLOCATION);
        mTitleView.setTitle(getString(mType == Collocation.TYPE_COLLOCATION ? R.string.title_collocion_list
                : R.string.title_selection_list));
        initRecyclerView();
        requestData(false);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CollocationRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Initial state before any data: the list is not marked empty and more may load.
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
            public void onClick(View view) {
                // The adapter puts the clicked Collocation in the view tag. A null tag is ignored.
                Collocation bean = (Collocation) view.getTag();
                if (bean != null) {
                    if (ConfigUtil.isStylist(UserCollocationListActivity.this)) {
                        StylistCollocationDetailActivty.start(UserCollocationListActivity.this, bean.id);
                    } else {
                        UserCollocationDetailActivty.start(UserCollocationListActivity.this, bean.id);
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
        // The full loading page appears only for the first load, when the adapter is empty and
        // this is not a pull refresh. Later loads rely on the list's own indicators.
        if (!refresh && mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            showLoadingPage();
        }
        // For example, with 20 items shown, load-more asks for offset 20 and limit 10, while a
        // refresh asks for offset 0.
        int offset = refresh ? 0 : mAdapter.getItemCount();
        mRequest = ServerApi.getUserCollocationList(mUserId, mType, offset, LIMIT, new OnResponseListener<List<Collocation>>() {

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
                // For example, a page of 7 after 20 items leaves 27 and stops load-more. An empty
                // refresh marks the list as empty.
                mRecyclerView.loadComplete(mAdapter.getItemCount() == 0, entity.size() == LIMIT);
            }

            @Override
            public void onError(ServerError error) {
                L.i(error.getMessage());
                // The error page replaces the list only when nothing is shown yet. Otherwise
                // existing items stay, the loading state resets and a toast shows the message.
                if (!refresh && mAdapter.getItemCount() == 0) {
                    showErrorPage();
                } else {
                    mRecyclerView.loadComplete(false, true);
                    Toast.makeText(UserCollocationListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

}
