/*
 * Signs in through a ShareSDK platform and hands the platform's user id, name and icon to the
 * subclass. thirdPartyLogin shows the loading page, registers a listener and asks the platform for
 * the user's profile. The listener's callbacks only post messages to mHandler, which runs them on
 * the main thread. Message 1 passes the profile to onThirdPartyLoginComplete, 2 (cancel) closes
 * the loading page, and 3 closes it and shows a toast.
 */
package com.dorvetro.ushow.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorvetro.ushow.util.L;

import java.util.HashMap;

public abstract class ThirdPartyLoginActivity extends LoadPageActivity {

    protected void thirdPartyLogin(final String typeName) {
        showLoadingPage();

        // typeName is a ShareSDK platform name such as Wechat.NAME, and it is echoed back as the
        // type argument.
        Platform platform = ShareSDK.getPlatform(this, typeName);
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                L.i("thirdPartyLogin onComplete i:" + i);

                // The bundle keys set here are read back under the same names in case 1 of the
                // handler.
                Message msg = new Message();
                msg.what = 1;

                Bundle bundle = new Bundle();
                bundle.putString("type", typeName);
                bundle.putString("openId", platform.getDb().getUserId());
                bundle.putString("name", platform.getDb().getUserName());
                bundle.putString("pic", platform.getDb().getUserIcon());

                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                L.i("thirdPartyLogin onError i:" + i);
                Message msg = new Message();
                msg.what = 3;

                Bundle bundle = new Bundle();
                // WeChat failures get a hint to check that the client is installed and current,
                // and any other platform gets the Weibo failure text.
                String error = typeName.equals(Wechat.NAME) ? "请确认手机已经安装最新版本微信客户端" : "新浪微博登录失败";
                bundle.putString("content", error);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                L.i("thirdPartyLogin onCancel i:" + i);
                mHandler.sendEmptyMessage(2);
            }
        });

        platform.SSOSetting(true);
        platform.showUser(null);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the toast and view changes run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    Bundle bundle = msg.getData();
                    String type = bundle.getString("type");
                    String openId = bundle.getString("openId");
                    String name = bundle.getString("name");
                    String pic = bundle.getString("pic");

                    // The loading page is not closed on success, so the subclass must close it
                    // when its own sign-in finishes.
                    onThirdPartyLoginComplete(openId, name, pic, type);
                }
                break;
                case 2: {
                    // 取消
                    closeLoadPage();
                }
                break;
                case 3: {
                    closeLoadPage();

                    Bundle bundle = msg.getData();
                    String error = bundle.getString("content");
                    Toast.makeText(ThirdPartyLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    /**
     * Called on the main thread with the strings the platform returned, any of which may be null.
     */
    protected abstract void onThirdPartyLoginComplete(String openId, String name, String pic, String type);
}
