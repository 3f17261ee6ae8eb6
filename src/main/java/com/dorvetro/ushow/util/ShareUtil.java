/*
 * Opens the ShareSDK one-key share panel with the app name as title and site, the given text and
 * link, and a fixed icon image; init prepares the SDK with a context.
 */
package com.dorvetro.ushow.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorvetro.ushow.R;

public class ShareUtil {

	public static void init(Context context) {
		ShareSDK.initSDK(context);
	}

	public static void onekeyShare(Context context, String content, String url) {
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(context.getString(R.string.app_name));
		// text是分享文本
		oks.setText(content);
		oks.setImageUrl("https://images.example/app_icons/icon/120");
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));

		oks.setUrl(url);
		// 启动分享GUI
		oks.show(context);
	}
}
