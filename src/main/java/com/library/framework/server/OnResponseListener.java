/*
 * Receives a request's outcome: onSucceed gets the result typed as T, and onError gets a
 * ServerError.
 */
package com.library.framework.server;

import com.library.framework.server.util.JsonUtil;

import java.lang.reflect.Type;

/**
 * 网络请求监听器
 */

public abstract class OnResponseListener<T> {

    public final Type paramType;

    public OnResponseListener() {
        super();
        // Computed once, from the runtime class, which is the concrete subclass, so it is fixed
        // for the listener's lifetime.
        paramType = JsonUtil.TypeToken.getSuperclassTypeParameter(getClass());
    }

    public abstract void onSucceed(T result);

    public abstract void onError(ServerError error);

}
