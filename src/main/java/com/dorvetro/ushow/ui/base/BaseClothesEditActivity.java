/*
 * Lets an edit screen pick a clothes type from a bottom popup list, adding this to the image grid
 * and text field of the base activity. The first tap on the type row fetches the types from the
 * server, fills the adapter and then shows the popup; later taps reuse the loaded list. Choosing a
 * row writes its name into mTvType and stores the row index in the adapter. checkData reads that
 * index, together with the image count, to decide whether the form is complete. The window is
 * dimmed while the popup is open and restored by the dismiss listener.
 */
package com.dorvetro.ushow.ui.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.server.ServerApi;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

import java.util.List;

public class BaseClothesEditActivity extends BaseImageRequestActivity {

	@ViewById(R.id.item_type)
	private View mTypeItem;
	@ViewById(R.id.tv_type)
	protected TextView mTvType;
	/**
	 * Holds both the loaded type list and the current selection, so subclasses can read the chosen
	 * type through getSelectedType.
	 */
	protected TypeAdapter mMenuAdapter;
	private PopupWindow mTypeMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once here, so changeType and setClothesType can rely on mMenuAdapter and mTypeMenu
		// being non-null.
		initTypeMenu();
	}

	@Click(R.id.item_type)
	public void changeType(View v) {
		// An empty adapter means the types were never loaded; a failed or empty response leaves it
		// empty, so the next tap asks the server again.
		if (mMenuAdapter.isEmpty()) {
			getClothesType(new OnResponseListener<List<ClothesType>>() {

				@Override
				public void onSucceed(List<ClothesType> entity) {
					// getClothesType shows the loading page, so both callbacks must close it.
					closeLoadPage();
					if (entity != null && entity.size() > 0) {
						mMenuAdapter.setData(entity);
						showTypeMenu();
					}
				}

				@Override
				public void onError(ServerError error) {
					closeLoadPage();
				}

			});
		} else {
			showTypeMenu();
		}
	}

	private void initTypeMenu() {
		View menuView = LayoutInflater.from(this)
				.inflate(R.layout.menu_clothes_type, null);
		ListView menu = (ListView) menuView.findViewById(R.id.list_view);
		mMenuAdapter = new TypeAdapter();
		menu.setAdapter(mMenuAdapter);

		mTypeMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background drawable set, the popup is dismissed
		// by a touch outside it.
		mTypeMenu.setFocusable(true);
		mTypeMenu.setAnimationStyle(R.style.bottomPopAnimation);
		mTypeMenu.setOutsideTouchable(true);
		mTypeMenu.setBackgroundDrawable(new BitmapDrawable());
		mTypeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.7 dimming from showTypeMenu, however the popup was closed.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}

		});
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setSelectedIndex redraws the list, so the check box moves to the tapped row
				// before the popup closes.
				mTvType.setText(mMenuAdapter.getItem(position).name);
				mMenuAdapter.setSelectedIndex(position);
				mTypeMenu.dismiss();
			}

		});
	}
	
	/**
	 * Looks the id up in the currently loaded list; if the types are not loaded yet or the id is
	 * absent, the index is -1 and neither the text nor the selection changes.
	 */
	protected void setClothesType(int typeId){
		int index=mMenuAdapter.getSelectedIndexById(typeId);	
		if(index!=-1){
			mTvType.setText(mMenuAdapter.getItem(index).name);
			mMenuAdapter.setSelectedIndex(index);
		}	
	}

	private void showTypeMenu() {
		// Hides the soft keyboard before the popup slides up from the bottom.
		CommonUtil.hideInputMethod(this, mEditText);
		mTypeMenu.showAtLocation(mTypeItem, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Checks images first and the type second; only the first failing check shows a toast, and
	 * true is returned only when both pass.
	 */
	protected boolean checkData() {
		boolean isValid = false;
		if (mImageAdapter.getRealCount() == 0) {
			Toast.makeText(this, R.string.toast_choose_clothes,
					Toast.LENGTH_SHORT).show();
		} else if (mMenuAdapter.mSelectedIndex == -1) {
			Toast.makeText(this, R.string.toast_choose_clothes_type,
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}

	protected void getClothesType(OnResponseListener<List<ClothesType>> listener) {
		CommonUtil.hideInputMethod(this, mEditText);
		showLoadingPage();
		mRequest = ServerApi.getClothesCaregory(listener);
	}

	public class TypeAdapter extends BaseListAdapter<ClothesType> {

		/**
		 * Position in the current list, not a type id; -1 means nothing is selected.
		 */
		private int mSelectedIndex = -1;

		protected TypeAdapter() {

		}

		public void setSelectedIndex(int index) {
			mSelectedIndex = index;
			notifyDataSetChanged();
		}
		
		/**
		 * Linear scan that returns the first match: with ids [3, 5, 8], id 5 gives 1 and id 7
		 * gives -1.
		 */
		public int getSelectedIndexById(int id){
			int index=-1;
			for(int i=0;i<getCount();i++){
				if(id==getItem(i).id){
					index=i;break;
				}
			}		
			return index;
		}

		public ClothesType getSelectedType() {
			return mSelectedIndex == -1 ? null : getItem(mSelectedIndex);
		}

		@Override
		public AIViewHolder onCreateViewHolder(ViewGroup parent) {
			return new ItemHolder(parent.getContext());
		}

		@Override
		public void onBindViewHolder(AIViewHolder holder, int position) {
			ItemHolder itemHolder = (ItemHolder) holder;
			ClothesType bean = getItem(position);
			if (bean != null) {
				itemHolder.tvName.setText(bean.name);
				// TextUtils.isEmpty also covers a null desc, so the remark line is hidden in both
				// cases.
				if (TextUtils.isEmpty(bean.desc)) {
					itemHolder.tvRemark.setVisibility(View.GONE);
				} else {
					itemHolder.tvRemark.setVisibility(View.VISIBLE);
					itemHolder.tvRemark.setText(bean.desc);
				}

				// Only the row at mSelectedIndex is checked, which gives single-choice behaviour.
				itemHolder.checkBox
						.setChecked(position == mSelectedIndex);
			}
		}

		@Layout(R.layout.item_clothes_type_menu)
		public class ItemHolder extends AIViewHolder {

			@ViewById(R.id.tv_name)
			public TextView tvName;
			@ViewById(R.id.tv_remark)
			public TextView tvRemark;
			@ViewById(R.id.checkbox)
			public CheckBox checkBox;

			public ItemHolder(Context context) {
				super(context);
			}
		}

	}

}
