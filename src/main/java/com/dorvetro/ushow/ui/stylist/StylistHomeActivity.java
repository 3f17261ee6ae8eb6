/*
 * Stylist home screen. A radio bar switches a fragment host between ShowTabFragment,
 * StylistGuideFragment and MineTabFragment. It opens a collocation detail when launched or
 * relaunched with action 1 and an id, and closes itself when a FinshEvent is posted.
 */
package com.dorvetro.ushow.ui.stylist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.event.FinshEvent;
import com.dorvetro.ushow.ui.base.BaseMainActivity;
import com.dorvetro.ushow.ui.user.tab.MineTabFragment;
import com.dorvetro.ushow.ui.user.tab.ShowTabFragment;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.tab.FragmentHostTabGroup;

import java.util.HashMap;

/**
 * 造型师主页
 */
@Layout(R.layout.activty_stylist_home)
public class StylistHomeActivity extends BaseMainActivity {
	
	/** 切换栏 */
	@ViewById(R.id.radio_group)
	private RadioGroup mTabBarGroup;
	
	/** 页面托管 */
	@ViewById(R.id.tab_group)
	private FragmentHostTabGroup mTabGroup;
	
	/**
	 * Maps each radio button id to a tab position. The positions must match the order of the
	 * addTab calls in initTab.
	 */
	private final HashMap<Integer, Integer> PAGE_INDEX = new HashMap<Integer, Integer>() {{
		put(R.id.tab_show, 0);
		put(R.id.tab_guide, 1);
		put(R.id.tab_mine, 2);
	}};
	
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
	
	private void checkAction(Intent intent){
		// Both extras default to -1, so a launch without them opens nothing.
		final int act = intent.getIntExtra("action", -1);
		final int colId = intent.getIntExtra("id", -1);
		
		if (act == 1 && colId != -1){
			StylistCollocationDetailActivty.start(this, colId);
		}
	}
	
	private void initTab(){
		mTabGroup.setup();
		mTabGroup.addTab(ShowTabFragment.class, null);
		mTabGroup.addTab(StylistGuideFragment.class, null);
		mTabGroup.addTab(MineTabFragment.class, null);
		mTabGroup.setCurrentTab(0);
	}
	
	private void setListener(){
		mTabBarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button in the group needs an entry in PAGE_INDEX, because the looked-up
				// Integer is unboxed here.
				mTabGroup.setCurrentTab(PAGE_INDEX.get(checkedId));
			}
		});
	}
	
	/**
	 * 关闭页面
	 */
	public void onEvent(FinshEvent event){
		// Called through the event bus when a FinshEvent is posted.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(this);
	}

}
