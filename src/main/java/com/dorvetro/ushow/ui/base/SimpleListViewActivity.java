/*
 * Base activity for a titled pull-to-refresh list. onCreate sets the shared layout, calls init,
 * routes item clicks and pulls to abstract hooks, and makes a first request. A pull-down refresh
 * passes true to requsetData. Load-more, the first load and the reload button all pass false.
 */
package com.dorvetro.ushow.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvetro.ushow.R;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullListView;
import com.library.framework.view.TitleView;

public abstract class SimpleListViewActivity extends LoadPageActivity {
    @ViewById(R.id.title_view)
    protected TitleView mTitleView;

    @ViewById(R.id.pull_list_view)
    protected PullListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_listview);

        // init runs after the layout is set and before the listeners and the first request, so
        // subclasses can prepare the list there.
        init();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

        mListView.setOnPullListener(new PullListView.OnPullListener() {

            @Override
            public void onRefresh(ListView listView) {
                requsetData(true);
            }

            @Override
            public void onLoadMore(ListView listView) {
                requsetData(false);
            }
        });

        // The first load uses the same false flag as load-more.
        requsetData(false);
    }

    @Override
    protected void onReload() {
        requsetData(false);
    }

    protected abstract void init();

    protected abstract void requsetData(boolean isRefresh);

    protected abstract void onListItemClick(int position);
}
