/*
 * Stand-in for ShareSDK's ShareSDK entry class: hands out platforms by name and holds at most one
 * account per platform, set from code on the host's side. No real sign-in happens. This is not the
 * real SDK.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    /** The account held for each platform name. */
    private static final Map<String, PlatformDb> sAccounts = new HashMap<String, PlatformDb>();

    /**
     * Nothing to set up in the stand-in.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }

    /**
     * Host side: the account that platform platformName signs in with from now on (replaces any
     * account held for it).
     */
    public static void setAccount(String platformName, String userId, String userName, String userIcon) {
        sAccounts.put(platformName, new PlatformDb(userId, userName, userIcon));
    }

    static PlatformDb getAccount(String platformName) {
        return sAccounts.get(platformName);
    }

    static void removeAccount(String platformName) {
        sAccounts.remove(platformName);
    }
}
