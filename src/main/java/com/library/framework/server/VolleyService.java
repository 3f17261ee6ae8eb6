package com.library.framework.server;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 网络请求队列，整个应用共用一个Volley RequestQueue
 */
public class VolleyService {

    private static RequestQueue mRequestQueue;

    /**
     * Call once, from the Application, before any request is made. The queue is built here
     * rather than with Volley.newRequestQueue, whose class also refers to the Apache HTTP client
     * that newer platforms no longer carry; requests go through HttpURLConnection.
     */
    public static void init(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
