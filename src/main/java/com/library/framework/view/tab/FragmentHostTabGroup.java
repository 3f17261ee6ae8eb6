package com.library.framework.view.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 承载标签页Fragment的容器：每个标签的Fragment放在本View（用它自己的id）中，一次只显示一个。
 * It must sit in a FragmentActivity and have an id. Each tab's fragment is made the first time
 * the tab is shown, with the tab's arguments, and is only hidden when another tab is shown.
 */
public class FragmentHostTabGroup extends FrameLayout {
	private FragmentManager mFragmentManager;
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();

	public FragmentHostTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call once, before adding tabs.
	 */
	public void setup() {
		mFragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
	}

	/**
	 * Tabs are numbered in the order they are added, from 0.
	 */
	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		mTabs.add(new TabInfo(clss, args));
	}

	/**
	 * Shows the fragment of this tab and hides the others.
	 */
	public void setCurrentTab(int index) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (int i = 0; i < mTabs.size(); i++) {
			// Found by tag, so fragments the activity restored are used again.
			String tag = getTagOfTab(i);
			Fragment fragment = mFragmentManager.findFragmentByTag(tag);
			if (i == index) {
				if (fragment == null) {
					TabInfo tab = mTabs.get(i);
					fragment = Fragment.instantiate(getContext(), tab.clss.getName(), tab.args);
					ft.add(getId(), fragment, tag);
				} else {
					ft.show(fragment);
				}
			} else if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		mFragmentManager.executePendingTransactions();
	}

	private String getTagOfTab(int index) {
		return "tab_" + getId() + "_" + index;
	}

	private static class TabInfo {
		final Class<? extends Fragment> clss;
		final Bundle args;

		TabInfo(Class<? extends Fragment> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}
}
