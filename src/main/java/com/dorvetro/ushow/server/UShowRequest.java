/*
 * Sends a Volley multipart request built from a RequestEntity and turns the server's JSON envelope
 * into a typed result or a ServerError. The constructor wires Volley's success and error callbacks
 * to the caller's OnResponseListener. It adds every entry of the entity's params as a text part
 * and keeps the listener's paramType for decoding. parseNetworkResponse then reads "status",
 * "data" and "msg" from the body and decodes "data" into T with Gson.
 */
package com.dorvetro.ushow.server;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.MultiPartRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvetro.ushow.util.L;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ResultCode;
import com.library.framework.server.ServerError;
import com.library.framework.server.entity.RequestEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class UShowRequest<T> extends MultiPartRequest<T> {


    private Response.Listener<T> mListener;
    private Gson mGson;
    /**
     * Target type for decoding the "data" element, copied from the listener, so it must describe T
     * for the cast in onSucceed to hold.
     */
    private Type mParamType;

    public UShowRequest(RequestEntity request, final OnResponseListener<T> onResponseListener) {
        super(request.method, request.url, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onResponseListener.onSucceed(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A ServerError built in parseNetworkResponse arrives here unchanged, so its code
                // and message reach the caller; any other Volley failure, such as a timeout, is
                // wrapped into a new ServerError.
                if(error instanceof ServerError) {
                    onResponseListener.onError((ServerError)error);
                }
                else {
                    onResponseListener.onError(new ServerError(error));
                }
            }
        });
        mListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onResponseListener.onSucceed(response);
            }
        };
        mGson = new Gson();
        setParams(request);
        mParamType = onResponseListener.paramType;
    }


    private void setParams(RequestEntity request) {
        L.i("MyRequset", request.params.toString());
        for(String key : request.params.keySet()) {
            // Each value goes out as its own part with content type "text/html", under the same
            // key it has in the params map.
            addMultipartParam(key, "text/html", request.params.get(key));
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            String jsonstr = new String(response.data, "UTF-8");
            L.i("MyReponse", jsonstr);
            JsonObject jsonObject = new JsonParser().parse(jsonstr).getAsJsonObject();
            int code = jsonObject.get("status").getAsInt();
            // Success needs both the SUCCESS status code and a "data" field; a success status with
            // no "data" falls through to the error branch.
            if(code == ResultCode.SUCCESS.code && jsonObject.has("data")) {
                JsonElement dataElement = jsonObject.get("data");
                result = Response.success(mGson.fromJson(dataElement, mParamType), HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                ServerError error = new ServerError(ResultCode.getEnum(code));
                // The server's "msg" becomes the error text shown to users; when it is absent, a
                // fixed generic retry message is used instead.
                error.setMessage(jsonObject.has("msg") ? jsonObject.get("msg").getAsString() : "请求失败，请稍后重试");
                result = Response.error(error);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = Response.error(new ServerError(ResultCode.PARSING_ERROR, e));
        }
        return result;
    }
}
