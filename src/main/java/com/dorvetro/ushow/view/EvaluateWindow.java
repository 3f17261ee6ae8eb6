/*
 * Two-step rating panel: a yes/no question first, then three score buttons. Yes swaps the confirm
 * layout for the rating layout and changes the message; no reports onCancel. A score button
 * reports 0, 1 or 2 through onEvaluate. The click methods are bound to the button ids through
 * their @Click annotations.
 */
package com.dorvetro.ushow.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.layout_evaluate)
public class EvaluateWindow extends AIView {
	@ViewById(R.id.tv_message)
	private TextView mTvMessage;
	@ViewById(R.id.confirm_layout)
	private View mConfirmLayout;
	@ViewById(R.id.evaluate_layout)
	private View mEvaluateLayout;

	public interface OnEvaluateListener {
		void onEvaluate(int score);

		void onCancel();
	}

	private OnEvaluateListener mOnEvaluateListener;

	public EvaluateWindow(Context context) {
		super(context);
	}

	/**
	 * 设置评价监听事件
	 * 
	 * @param listener
	 */
	public void setOnEvaluateListener(OnEvaluateListener listener) {
		mOnEvaluateListener = listener;
	}

	@Click(R.id.btn_yes)
	public void showEvaluate(View v) {
		mTvMessage.setText(R.string.evaluate_service);
		mConfirmLayout.setVisibility(View.GONE);
		mEvaluateLayout.setVisibility(View.VISIBLE);
	}

	@Click(R.id.btn_no)
	public void needGuide(View v) {
		if (mOnEvaluateListener != null) {
			mOnEvaluateListener.onCancel();
		}
	}

	@Click({ R.id.btn_bad, R.id.btn_general, R.id.btn_ok })
	public void onEvaluateScore(View view) {
		if (mOnEvaluateListener != null) {
			mOnEvaluateListener.onEvaluate(getScore(view.getId()));
		}
	}

	private int getScore(int id) {
		// Bad maps to 0 and general to 1; any other id, here the ok button, maps to 2.
		return id == R.id.btn_bad ? 0 : id == R.id.btn_general ? 1 : 2;
	}
}
