/*
 * Handles the broadcast sent when a push notification is tapped. It reads the collocation id and
 * picks a target screen from the login state, the user's role and whether this app's package owns
 * the top task. It then starts that screen in a new task, passing the id along under the same key.
 * Home and login screens also get an "action" extra of 1.
 */
package com.dorvetro.ushow.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvetro.ushow.ui.LoginActivity;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.L;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 marks a missing id; such a broadcast starts nothing.
		int colId = intent.getIntExtra("id", -1);
		if (colId != -1) {
			Intent targetIntent;
			if (ConfigUtil.isUserLogin(context)) {
				// If the app is on top, the detail screen opens directly; otherwise the role's
				// home screen opens with action 1.
				boolean isAppRuning = isAppForeground(context);
				if (ConfigUtil.isStylist(context)) {
					if (isAppRuning) {
						targetIntent = new Intent(context, StylistCollocationDetailActivty.class);
					} else {
						targetIntent = new Intent(context, StylistHomeActivity.class);
						targetIntent.putExtra("action", 1);
					}
				} else {
					if (isAppRuning) {
						targetIntent = new Intent(context, UserCollocationDetailActivty.class);
					} else {
						targetIntent = new Intent(context, UserHomeActivity.class);
						targetIntent.putExtra("action", 1);
					}
				}
			} else {
				targetIntent = new Intent(context, LoginActivity.class);
				targetIntent.putExtra("action", 1);
			}
			targetIntent.putExtra("id", colId);
			// A receiver context has no activity task, so NEW_TASK is required to start an
			// activity here. CLEAR_TOP removes any activities above an existing instance of the
			// target.
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(targetIntent);
		}
	}
	
	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	private boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at just the most recent task; the result is true only when that task's top
		// activity belongs to the package string.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			L.i(tasksInfo.get(0).topActivity.getClassName());
		}
		return (tasksInfo.size() > 0 && "com.dorvetro.ushow".equals(tasksInfo.get(0).topActivity.getPackageName()));
	}

}
