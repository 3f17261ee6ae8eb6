/*
 * Dialog offering up to three option rows plus a close icon; the back key and outside taps cannot
 * cancel it. Pressing an option's button reports its 1-based number and closes the dialog, while
 * the close icon only closes it.
 */
package com.dorvetro.ushow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorvetro.ushow.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsSelectDialog extends Dialog {
	private List<View> mOptionViews;
	private OnSelectedListener mSelectedListener;

	public interface OnSelectedListener {
		void onSelected(int option);
	}

	private View.OnClickListener mOptionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSelectedListener != null) {
				int index = (Integer) v.getTag();
				mSelectedListener.onSelected(index);
			}
			dismiss();
		}
	};

	public OptionsSelectDialog(Context context) {
		super(context, R.style.app_dialog);
		setCancelable(false);
		setContentView(R.layout.options_select_dialog);
		initView();
	}

	private void initView() {
		mOptionViews = new ArrayList<View>();
		mOptionViews.add(findViewById(R.id.option_0));
		mOptionViews.add(findViewById(R.id.option_1));
		mOptionViews.add(findViewById(R.id.option_2));

		// The button tags are 1-based, while the rows in mOptionViews are 0-based.
		initOptionsButton(1, R.id.btn_0);
		initOptionsButton(2, R.id.btn_1);
		initOptionsButton(3, R.id.btn_2);

		findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initOptionsButton(int index, int resid) {
		Button btn = (Button) findViewById(resid);
		btn.setOnClickListener(mOptionsClickListener);
		btn.setTag(index);
	}

	public void setSelection(int count, int index) {
		for (int i = 0; i < mOptionViews.size(); i++) {
			mOptionViews.get(i).setVisibility(i < count ? View.VISIBLE : View.GONE);
			// index is 1-based to match the tags. For example, setSelection(2, 2) shows rows 0 and
			// 1, hides row 2 and marks row 1 selected; an index of 0 selects no row.
			mOptionViews.get(i).setSelected(i == index - 1);
		}
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		mSelectedListener = listener;
	}
}
