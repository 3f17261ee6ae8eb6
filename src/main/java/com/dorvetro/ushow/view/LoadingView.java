/*
 * Switches between a loading page and an error page; each of the two show methods makes one page
 * visible and hides the other. Tapping the error page runs the reload listener.
 */
package com.dorvetro.ushow.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.loading_layout)
public class LoadingView extends AIView {
	@ViewById(R.id.loading_layout)
	private View mLoadingPage;
	@ViewById(R.id.failed_layout)
	private View mErrorPage;
	@ViewById(R.id.failed_message_text)
	private TextView mErrorTip;

	public LoadingView(Context context) {
		super(context);
	}

	public void showLoading() {
		mLoadingPage.setVisibility(View.VISIBLE);
		mErrorPage.setVisibility(View.GONE);
	}

	public void showError(String message) {
		// A null or empty message keeps whatever error text was shown before.
		if (!TextUtils.isEmpty(message)) {
			mErrorTip.setText(message);
		}
		mLoadingPage.setVisibility(View.GONE);
		mErrorPage.setVisibility(View.VISIBLE);
	}

	/**
	 * True only while the error page is showing, that is after showError and before showLoading.
	 */
	public boolean isError() {
		return mErrorPage.getVisibility() == View.VISIBLE;
	}

	public void setReloadClickListtener(View.OnClickListener listener) {
		mErrorPage.setOnClickListener(listener);
	}
}
