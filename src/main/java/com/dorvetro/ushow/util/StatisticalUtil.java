/*
 * Records page views and one event as log lines through L under the "Statistical" tag; the Context
 * overloads reduce a screen to its class's simple name and pass it to the String overloads, so
 * both write the same line.
 */
package com.dorvetro.ushow.util;

import android.content.Context;

/**
 * 统计工具。没有统计服务，页面的开始、结束和请求搭配事件都记在日志里。
 */
public class StatisticalUtil {
	private static final String TAG = "Statistical";

	public static void init() {
		L.i(TAG, "init");
	}

	/**
	 * Activities are recorded under their simple class name.
	 */
	public static void onPageStart(Context context) {
		onPageStart(context.getClass().getSimpleName());
	}

	public static void onPageStart(String pageName) {
		L.i(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context) {
		onPageEnd(context.getClass().getSimpleName());
	}

	public static void onPageEnd(String pageName) {
		L.i(TAG, "onPageEnd " + pageName);
	}

	/**
	 * 请求搭配事件
	 */
	public static void onRequestCollocationEvent(Context context, int userId) {
		// context is not read; only the user id reaches the log.
		L.i(TAG, "onRequestCollocationEvent user_id=" + userId);
	}
}
