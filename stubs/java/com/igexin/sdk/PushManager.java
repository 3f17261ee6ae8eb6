/*
 * Stand-in for Getui's PushManager (the push service client). It delivers no pushes: after
 * initialize it gives the app its client id the way the SDK does, by a broadcast with action 10002,
 * and it keeps the on/off state. This is not the real SDK.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    /** The action the app's PushReceiver listens for. */
    private static final String ACTION = "com.igexin.sdk.action.ushow";
    /** "action" extra of the broadcast that carries the client id. */
    private static final int ACTION_GET_CLIENTID = 10002;

    private static final String PREFS_NAME = "push_manager_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_PUSH_ON = "push_on";

    private static PushManager sInstance;

    public static PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    private PushManager() {
    }

    /**
     * Starts the service: sends the app its client id, one id kept for this install.
     */
    public void initialize(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }

        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", ACTION_GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public void turnOnPush(Context context) {
        getPrefs(context).edit().putBoolean(KEY_PUSH_ON, true).commit();
    }

    public void turnOffPush(Context context) {
        getPrefs(context).edit().putBoolean(KEY_PUSH_ON, false).commit();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
