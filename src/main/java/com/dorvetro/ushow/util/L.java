package com.dorvetro.ushow.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "UShow";

	/**
	 * Logs under the app's own tag.
	 */
	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
