/*
 * Stand-in for ShareSDK's Platform: one sign-in platform (Wechat, Sina Weibo). Instead of signing
 * in for real it answers with the account ShareSDK.setAccount gave it. This is not the real SDK.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    /** Action code of showUser, as reported to the listener. */
    private static final int ACTION_USER_INFOR = 8;

    private String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Whether to skip the platform's own client; the stand-in has no client, so this changes
     * nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Fetches the user of the held account. The listener is called on the calling thread:
     * onComplete when this platform holds an account, onError when it holds none.
     */
    public void showUser(String account) {
        if (mListener == null) {
            return;
        }
        if (ShareSDK.getAccount(mName) != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        } else {
            mListener.onError(this, ACTION_USER_INFOR, new Throwable("No account for " + mName));
        }
    }

    /**
     * Signs out: drops the account held for this platform.
     */
    public void removeAccount() {
        ShareSDK.removeAccount(mName);
    }

    /**
     * The held account; its fields are null when there is none.
     */
    public PlatformDb getDb() {
        PlatformDb db = ShareSDK.getAccount(mName);
        return db != null ? db : new PlatformDb(null, null, null);
    }
}
