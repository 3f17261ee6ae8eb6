/*
 * Base for the main screens. It starts the push service when created, reports page start and end
 * to statistics on resume and pause, and needs two back presses within three seconds to exit. It
 * also cancels any pending request stored in mRequest when destroyed.
 */
package com.dorvetro.ushow.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;
import com.dorvetro.ushow.util.StatisticalUtil;
import com.library.framework.ui.AIActivity;

/**
 * 主界面基类
 *
 */
public class BaseMainActivity extends AIActivity {

	/**
	 * Subclasses keep their in-flight request here so onDestroy can cancel it.
	 */
	protected Request mRequest;
	private boolean mIsCanExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().turnOnPush(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatisticalUtil.onPageStart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatisticalUtil.onPageEnd(this);
	}

	// 返回键退出程序
	private void onBackExit() {
		// The first press shows a toast and arms the flag for 3000 ms; a second press inside that
		// window finishes the activity.
		if (mIsCanExit) {
			finish();
		} else {
			Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
			mIsCanExit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mIsCanExit = false;
				}
			}, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			onBackExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mRequest != null) {
			mRequest.cancel();
		}

		super.onDestroy();
	}
}
