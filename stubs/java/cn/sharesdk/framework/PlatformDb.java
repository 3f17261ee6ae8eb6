/*
 * Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform. This is not the real
 * SDK.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String mUserId;
    private String mUserName;
    private String mUserIcon;

    PlatformDb(String userId, String userName, String userIcon) {
        mUserId = userId;
        mUserName = userName;
        mUserIcon = userIcon;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    /** URL of the user's picture. */
    public String getUserIcon() {
        return mUserIcon;
    }
}
