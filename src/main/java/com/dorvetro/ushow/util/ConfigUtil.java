/*
 * Keeps the signed-in account and message flags in the private "config" preferences file, with an
 * in-memory copy of the account held in a static field. setCurrentUser stores the account as Gson
 * JSON and clears the cached copy. getCurrentUser parses that JSON on its first read and reuses
 * the result until the account is set or removed again. The id, stylist and login helpers all go
 * through getCurrentUser, so they treat an empty result as no user. checkVer is a one-time cleanup
 * gated by a stored version number.
 */
package com.dorvetro.ushow.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorvetro.ushow.bean.Account;

public class ConfigUtil {
	/**
	 * Cached parsed account; null means either nothing is stored or it has not been read yet.
	 */
	private static Account mCurrentUser;

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static void checkVer(Context context) {
		int ver = getSharedPreferences(context).getInt("ver", 0);
		// A missing "ver" reads as 0, so this block runs until version 2 has been written and then
		// never again; the keys it removes are not the ones the rest of this class reads.
		if (ver < 2) {
			SharedPreferences.Editor edit = getSharedPreferences(context).edit();
			edit.remove("current_user");
			edit.remove("is_stylist");
			edit.remove("NEW_MESSAGE");
			edit.remove("MESSAGE_COUNT");
			edit.putInt("ver", 2);
			// commit writes synchronously, so the cleanup is on disk before any later read.
			edit.commit();
		}
	}

	public static void setCurrentUser(Context context, Account user) {
		Gson gson = new Gson();
		String userJson = gson.toJson(user);
		L.i("[User to Json] : " + userJson);

		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putString("user", userJson);
		edit.commit();
		// drop the cached user so the next read picks up the stored one
		mCurrentUser = null;
	}

	public static Account getCurrentUser(Context context) {
		if (mCurrentUser == null) {
			String userJson = getSharedPreferences(context).getString("user", "");
			L.i("[Json to Uesr] : " + userJson);
			// An empty or missing entry leaves the cache null, so the next call reads preferences
			// again.
			if (!TextUtils.isEmpty(userJson)) {
				Gson gson = new Gson();
				mCurrentUser = gson.fromJson(userJson, Account.class);
			}
		}
		return mCurrentUser;
	}

	public static void removeCurrentUser(Context context) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.remove("user");
		edit.commit();
		mCurrentUser = null;
	}

	public static int getCurrentUserId(Context context) {
		// The field can be read directly because a non-null return means getCurrentUser has just
		// filled it; with no user the id is -1.
		return getCurrentUser(context) != null ? mCurrentUser.id : -1;
	}

	public static boolean isStylist(Context context) {
		return getCurrentUser(context) != null ? mCurrentUser.isStylist() : false;
	}

	public static boolean hasNewMessage(Context context) {
		return getSharedPreferences(context).getBoolean("new_message", false);
	}

	public static void setNewMessage(Context context) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean("new_message", true);
		edit.commit();
	}

	public static void clearNewMessage(Context context) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.remove("new_message");
		edit.commit();
	}

	public static int getMessageCount(Context context) {
		return getSharedPreferences(context).getInt("message_count", 0);
	}

	public static void setMessageCount(Context context, int count) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putInt("message_count", count);
		edit.commit();
	}

	public static boolean isUserLogin(Context context) {
		return getCurrentUser(context) != null;
	}

}
