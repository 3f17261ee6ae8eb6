/*
 * Pops up a full-width list of titled menu items in the middle of the host activity and dims that
 * activity's window while it is open. Items are added with a caller-chosen id and title. Tapping
 * one passes its MenuItem to the listener and closes the popup, and every dismissal restores full
 * window opacity. The context must be an Activity, because showing and dimming both cast the
 * list's context to one.
 */
package com.dorvetro.ushow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

public class CustomPopupMenu {
	private ListView mListView;
	private MenuAdapter mAdapter;
	private PopupWindow mPopMenu;
	private OnMenuItemClickListener mMenuItemClickListener;

	public CustomPopupMenu(Context context) {
		init(context);
	}

	private void init(Context context) {
		// Inflated with no parent, since the PopupWindow supplies the container and its size.
		View menuView = LayoutInflater.from(context).inflate(R.layout.menu_custom, null);
		mListView = (ListView) menuView.findViewById(R.id.list_view);
		mAdapter = new MenuAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMenuItemClickListener != null) {
					mMenuItemClickListener.onMenuClick(mAdapter.getItem(position));
				}
				// Dismisses even with no listener set, which in turn runs the dismiss listener
				// that restores the alpha.
				mPopMenu.dismiss();
			}
		});

		mPopMenu = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable, lets a tap outside or
		// the back key close the popup, and each such close still runs the dismiss listener.
		mPopMenu.setFocusable(true);
		mPopMenu.setAnimationStyle(R.style.translucentPopAnimation);
		mPopMenu.setOutsideTouchable(true);
		mPopMenu.setBackgroundDrawable(new BitmapDrawable());
		mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Returns the window to fully opaque however the popup was closed.
				setBackgroundAlpha(1f);
			}
		});
	}

	public void show() {
		mPopMenu.showAtLocation(((Activity) mListView.getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// The 0.7 alpha applies to the whole activity window, not only the area behind the popup.
		setBackgroundAlpha(0.7f);
	}

	private void setBackgroundAlpha(float alpha) {
		Activity activity = (Activity) mListView.getContext();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public void add(int id, String title) {
		mAdapter.add(new MenuItem(id, title));
	}

	public void removeAll() {
		mAdapter.clear();
	}

	private class MenuAdapter extends BaseListAdapter<MenuItem> {

		@Override
		public AIViewHolder onCreateViewHolder(ViewGroup parent) {
			return new ItemHolder(parent.getContext());
		}

		@Override
		public void onBindViewHolder(AIViewHolder holder, int position) {
			MenuItem item = getItem(position);
			// Guards positions that have no item, leaving that row's title unset.
			if (item != null) {
				((ItemHolder) holder).tvTitle.setText(item.title);
			}
		}

		@Layout(R.layout.item_custom_menu)
		public class ItemHolder extends AIViewHolder {
			@ViewById(R.id.tv_title)
			public TextView tvTitle;

			public ItemHolder(Context context) {
				super(context);
			}
		}

	}

	public static class MenuItem {
		/**
		 * The caller's own id, handed back unchanged in the click callback so the host can
		 * identify items without relying on position.
		 */
		public int id;
		public String title;

		public MenuItem(int id, String title) {
			this.id = id;
			this.title = title;
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuClick(MenuItem item);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}
}
