/*
 * Receives push broadcasts and branches on the integer "action" extra. Action 10001 carries a JSON
 * payload, which is parsed into a Push. Action 10002 carries a client id, which is sent to the
 * server for the logged-in user. A parsed push of type 1 either refreshes an open detail screen
 * for the same collocation with a short vibration, or posts a message event and shows a
 * notification. Type 2 records a new message and posts the unread count. Gson and the
 * NotificationManager are created lazily and cached on this receiver instance.
 */
package com.dorvetro.ushow.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.UShowApplication;
import com.dorvetro.ushow.bean.Push;
import com.dorvetro.ushow.event.CommentRefreshEvent;
import com.dorvetro.ushow.event.MessageEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.L;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;

public class PushReceiver extends BroadcastReceiver {

	private Gson mGson;

	private Gson getGson() {
		if (mGson == null) {
			mGson = new Gson();
		}
		return mGson;
	}

	private NotificationManager mNotificationManager;

	/**
	 * The manager is looked up with the first context passed in and then reused.
	 */
	private NotificationManager getNotificationManager(Context context) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getInt returns 0 for a missing key, which falls through to the default branch and does
		// nothing.
		L.i("pushdebug", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			parseData(context, payload);
			break;
		case 10002:
			String cid = bundle.getString("clientid");
			L.i("pushdebug", "clientid=" + cid);
			postClientId(context, cid);
			break;
		default:
			break;
		}
	}

	private void parseData(Context context, byte[] payload) {
		// Bytes are decoded with the platform default charset.
		String data = new String(payload);
		L.i("pushdebug", data);
		try {
			Push push = getGson().fromJson(data, Push.class);
			// Push types other than 1 and 2 are ignored.
			switch (push.type) {
			case 1:
				// The detail screen for this exact collocation is showing. Its comments are
				// refreshed in place and the device vibrates for 500 ms, with no notification.
				if (UShowApplication.isCollocationDetailShow && UShowApplication.mColId == push.colId) {
					EventBusUtils.post(new CommentRefreshEvent());
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				} else {
					EventBusUtils.post(new MessageEvent(MessageEvent.EVENT_SHOW));
					sendNotification(context, push);
				}
				break;
			case 2:
				// Stores the new-message flag in config first, then posts the push's unread count
				// with the show-count event.
				ConfigUtil.setNewMessage(context);
				EventBusUtils.post(new MessageEvent(MessageEvent.EVENT_SHOW_COUNT, push.unreadCount));
				break;
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	private void postClientId(Context context, String cid) {
		// With no logged-in user the client id is dropped. Both callbacks are empty, so a failed
		// bind is neither reported nor retried here.
		if (ConfigUtil.isUserLogin(context)) {
			ServerApi.setPushClientId(ConfigUtil.getCurrentUserId(context), cid, new OnResponseListener<String>() {

				@Override
				public void onSucceed(String entity) {
				}

				@Override
				public void onError(ServerError error) {
				}
			});
		}
	}

	/**
	 * 发送通知
	 */
	private void sendNotification(Context context, Push bean) {
		Intent intent = new Intent();
		intent.setAction("com.dorvetro.ushow.receiver.NOTIFICATION_CLICK");
		// Tapping the notification fires this broadcast with the collocation id. The id is also
		// the PendingIntent request code, so with FLAG_UPDATE_CURRENT a later push for the same
		// collocation overwrites the extras of the earlier pending intent.
		intent.addCategory(context.getPackageName());
		intent.putExtra("id", bean.colId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, bean.colId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setAutoCancel(true).setContentTitle("UShow").setContentText(bean.msg)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_push))
				.setSmallIcon(R.drawable.icon_push).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
				.setVibrate(new long[] { 100, 500 }).build();
		// defaults is set after build() to add the default sound. The vibrate pattern waits 100
		// ms, then vibrates for 500 ms.
		notification.defaults = Notification.DEFAULT_SOUND;
		// colId is also the notification id, so a new push for the same collocation replaces its
		// earlier notification instead of adding another.
		getNotificationManager(context).notify(bean.colId, notification);
	}
}
