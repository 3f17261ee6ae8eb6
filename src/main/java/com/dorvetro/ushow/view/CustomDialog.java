/*
 * Two-button confirmation dialog built from a custom layout and style, which the back key and
 * outside taps cannot cancel. Each setter sets a button's text, makes the button visible and
 * stores its listener. Pressing either button calls that listener with the matching
 * DialogInterface button constant and then dismisses the dialog. show decides whether the divider
 * between the buttons appears.
 */
package com.dorvetro.ushow.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvetro.ushow.R;

public class CustomDialog extends Dialog {
	private Button mBtnNegative, mBtnPositive;
	private OnClickListener mPositiveButtonListener, mNegativeButtonListener;
	private TextView mTvMessage;
	private View mBtnDivider;

	public CustomDialog(Context context) {
		super(context, R.style.app_dialog);
		setCancelable(false);
		setContentView(R.layout.custom_dialog);
		initView();
	}

	private void initView() {
		mBtnNegative = (Button) findViewById(R.id.btn_negative);
		mBtnPositive = (Button) findViewById(R.id.btn_positive);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		mBtnDivider = findViewById(R.id.btn_divider);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only dismisses.
				if (mNegativeButtonListener != null) {
					mNegativeButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				// Dismissal comes after the listener, so every press closes the dialog whatever
				// the listener does.
				dismiss();
			}
		});
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveButtonListener != null) {
					mPositiveButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			}
		});
	}

	public void setMessage(@StringRes int textId) {
		mTvMessage.setText(textId);
	}

	public void setMessage(String message) {
		mTvMessage.setText(message);
	}

	public void setPositiveButton(@StringRes int textId, OnClickListener listener) {
		mBtnPositive.setText(textId);
		mBtnPositive.setVisibility(View.VISIBLE);
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(@StringRes int textId, OnClickListener listener) {
		mBtnNegative.setText(textId);
		mBtnNegative.setVisibility(View.VISIBLE);
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(String text, OnClickListener listener) {
		mBtnNegative.setText(text);
		mBtnNegative.setVisibility(View.VISIBLE);
		mNegativeButtonListener = listener;
	}

	@Override
	public void show() {
		super.show();
		// The divider shows only when both buttons are visible at this moment, so buttons must be
		// configured before show; a button set afterwards leaves the divider as it was.
		mBtnDivider.setVisibility(mBtnNegative.getVisibility() == View.VISIBLE && mBtnPositive.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}
}
