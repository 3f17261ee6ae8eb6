/*
 * Stand-in for ShareSDK's PlatformActionListener: how a platform reports the end of an action.
 * This is not the real SDK.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
