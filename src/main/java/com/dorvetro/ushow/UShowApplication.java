/*
 * Application subclass that sets up the network and statistics helpers once at process start, and
 * holds two static fields shared by the whole app.
 */
package com.dorvetro.ushow;

import android.app.Application;

import com.dorvetro.ushow.util.StatisticalUtil;
import com.library.framework.server.VolleyService;

public class UShowApplication extends Application {
    // 当前推荐的搭配Id
    public static int mColId = -1;
    // 当前的搭配是否处于展示状态
    public static boolean isCollocationDetailShow = false;

    @Override
    public void onCreate() {
        // The base Application setup runs first, before the helpers are initialised.
        super.onCreate();
        // 初始化VolleyService
        VolleyService.init(this);
        // 初始化统计工具
        StatisticalUtil.init();
    }
}
