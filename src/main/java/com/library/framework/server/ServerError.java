/*
 * A Volley error carrying a ResultCode and a message that overrides the inherited one. It can be
 * built from a code, a code plus a cause, or another VolleyError. A wrapped error is classed as
 * NETWORK_NOT_AVAILABLE when it is a NetworkError and as CONNECT_ERROR otherwise.
 */
package com.library.framework.server;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

/**
 * Server错误
 */

public class ServerError extends VolleyError {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private ResultCode mCode;
    private String mMsg;

    public ServerError() {
        super();
    }

    public ServerError(ResultCode code) {
        setResultCode(code);
    }

    public ServerError(VolleyError error) {
        // Keeps only the wrapped error's cause, not the wrapped error itself.
        super(error.getCause());
        if (error instanceof NetworkError) {
            setResultCode(ResultCode.NETWORK_NOT_AVAILABLE);
        } else {
            setResultCode(ResultCode.CONNECT_ERROR);
        }
    }

    public ServerError(ResultCode code, Throwable cause) {
        super(cause);
        setResultCode(code);
    }

    public void setResultCode(ResultCode code) {
        this.mCode = code;
        // Replaces any custom message with the code's default, so call setMessage afterwards to
        // keep a custom one. A null code throws a NullPointerException here.
        this.mMsg = mCode.errorMsg;
    }

    public void setMessage(String msg) {
        this.mMsg = msg;
    }

    public ResultCode getResultCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        // Falls back to the Throwable message when no message is set or it is empty.
        return !TextUtils.isEmpty(mMsg) ? mMsg : super.getMessage();
    }

    @Override
    public void printStackTrace() {
        // When a message is set, only that message is logged, with no stack trace.
        if (!TextUtils.isEmpty(mMsg)) {
            Log.e("ServerError", mMsg);
        } else {
            super.printStackTrace();
        }
    }

}
