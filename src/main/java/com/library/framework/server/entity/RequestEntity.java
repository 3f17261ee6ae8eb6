/*
 * Holds one request's HTTP method, URL and string parameters, with the method defaulting to POST.
 */
package com.library.framework.server.entity;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求实体
 */

public class RequestEntity {

    public int method = Request.Method.POST;
    public String url;
    public Map<String, String> params = new HashMap<String, String>();

    public void putParam(String key, Object value) {
        // Stores String.valueOf(value), so a null value becomes the text "null" and a repeated key
        // overwrites the earlier value.
        params.put(key, String.valueOf(value));
    }

}
