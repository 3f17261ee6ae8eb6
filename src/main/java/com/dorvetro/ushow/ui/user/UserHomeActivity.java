/*
 * Hosts the user's four main tabs and opens a collocation detail when an intent asks for one. The
 * checked radio button id goes through PAGE_INDEX to a tab index, so the radio ids in the layout,
 * the map and the addTab order must all agree. The same intent check runs on creation and again in
 * onNewIntent. A FinshEvent from the event bus closes the screen.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.event.FinshEvent;
import com.dorvetro.ushow.ui.base.BaseMainActivity;
import com.dorvetro.ushow.ui.user.tab.CollocationFragment;
import com.dorvetro.ushow.ui.user.tab.MineTabFragment;
import com.dorvetro.ushow.ui.user.tab.ShowTabFragment;
import com.dorvetro.ushow.ui.user.tab.WardrobeTabFragment;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.tab.FragmentHostTabGroup;

import java.util.HashMap;

@Layout(R.layout.activty_user_home)
public class UserHomeActivity extends BaseMainActivity {
    @ViewById(R.id.radio_group)
    private RadioGroup mTabBarGroup;
    @ViewById(R.id.tab_group)
    private FragmentHostTabGroup mTabGroup;


    /**
     * Maps each radio button id to its tab position in the order of the addTab calls in initTab.
     * Every radio id in the group needs an entry here, because the looked-up Integer is unboxed to
     * an int in setListener.
     */
    private final HashMap<Integer, Integer> PAGE_INDEX = new HashMap<Integer, Integer>() {
        {
            put(R.id.tab_show, 0);
            put(R.id.tab_matching, 1);
            put(R.id.tab_wardrobe, 2);
            put(R.id.tab_mine, 3);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTab();
        setListener();
        checkAction(getIntent());
        EventBusUtils.register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkAction(intent);
    }

    /**
     * Opens a detail only when action is 1 and an id is present. For example, action=1 with id=42
     * starts the detail for 42, while action=1 alone or any other action does nothing.
     */
    private void checkAction(Intent intent) {
        int act = intent.getIntExtra("action", -1);
        int colId = intent.getIntExtra("id", -1);
        if (act == 1 && colId != -1) {
            UserCollocationDetailActivty.start(this, colId);
        }
    }

    private void initTab() {
        mTabGroup.setup();
        mTabGroup.addTab(ShowTabFragment.class, null);
        mTabGroup.addTab(CollocationFragment.class, null);
        mTabGroup.addTab(WardrobeTabFragment.class, null);
        mTabGroup.addTab(MineTabFragment.class, null);
        // The first tab (ShowTabFragment) is shown on start.
        mTabGroup.setCurrentTab(0);
    }

    private void setListener() {
        mTabBarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mTabGroup.setCurrentTab(PAGE_INDEX.get(checkedId));
            }

        });

        // The request button opens the post selection screen.
        findViewById(R.id.img_requset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostSelectActivity.start(UserHomeActivity.this);
            }
        });
    }


    /**
     * Received through the event bus; any post of FinshEvent closes this home screen.
     */
    public void onEvent(FinshEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
}
