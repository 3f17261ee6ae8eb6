/*
 * Feeds raw JSON bodies through UShowRequest.parseNetworkResponse and checks how the status, data
 * and msg fields become either a parsed List<User> result or a ServerError with a ResultCode and
 * message. The shared listener only records the last error it is given in mError. That lets the
 * delivery test check what deliverError hands on, whether it is a ServerError from parsing or a
 * Volley error such as NoConnectionError or TimeoutError.
 */
package com.dorvetro.ushow.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.bean.User;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ResultCode;
import com.library.framework.server.ServerError;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** How an answer's status, data and msg become the listener's result or its ServerError. */
public class UShowRequestTest extends AppTestCase {

    /**
     * Written only by the listener's onError and read right after each deliverError call, so it
     * always holds the most recent delivered error.
     */
    private ServerError mError;

    /**
     * onSucceed does nothing because the tests check success on the parsed Response itself, not
     * through delivery.
     */
    private final OnResponseListener<List<User>> mListener = new OnResponseListener<List<User>>() {
        @Override
        public void onSucceed(List<User> rs) {
        }

        @Override
        public void onError(ServerError error) {
            mError = error;
        }
    };

    /**
     * Builds a new request on each call and wraps the UTF-8 bytes of json in a NetworkResponse, so
     * the result depends only on the body and no network is used.
     */
    private Response<List<User>> parse(String json) {
        UShowRequest<List<User>> request = new UShowRequest<List<User>>(
                new UShowRequestEntity("http://api.wardrobe.example/User/getFansList"), mListener);
        return request.parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Fails the test when parsing succeeded, then casts the error; the tests expect every parse
     * failure to come back as a ServerError.
     */
    private static ServerError error(Response<?> response) {
        assertFalse(response.isSuccess());
        return (ServerError) response.error;
    }

    @Test
    public void successNeedsStatusOneAndDataWhichIsReadAsTheListenersType() {
        Response<List<User>> ok = parse("{\"status\":1,\"data\":[{\"user_id\":7,\"user_name\":\"小红\",\"is_follow\":1}]}");
        assertTrue(ok.isSuccess());
        assertEquals(7, ok.result.get(0).uid);
        assertEquals("小红", ok.result.get(0).name);
        assertTrue(ok.result.get(0).isFollow());

        // Status 1 without a data field still fails: the code stays SUCCESS, but the message is
        // the generic fallback text.
        ServerError noData = error(parse("{\"status\":1}"));
        assertEquals(ResultCode.SUCCESS, noData.getResultCode());
        assertEquals("请求失败，请稍后重试", noData.getMessage());
    }

    @Test
    public void failedStatusMapsToItsResultCodeWithTheServersMsgOrTheFallback() {
        ServerError refused = error(parse("{\"status\":0,\"msg\":\"验证码错误\"}"));
        assertEquals(ResultCode.ERROR, refused.getResultCode());
        assertEquals("验证码错误", refused.getMessage());

        ServerError server = error(parse("{\"status\":500,\"msg\":\"服务器错误\"}"));
        assertEquals(ResultCode.SERVER_ERROR, server.getResultCode());

        // A status other than 1, 0 or 500 maps to REQUEST_FAIL_ERROR, and with no msg in the body
        // the fallback text is used.
        ServerError unknown = error(parse("{\"status\":7}"));
        assertEquals(ResultCode.REQUEST_FAIL_ERROR, unknown.getResultCode());
        assertEquals("请求失败，请稍后重试", unknown.getMessage());
    }

    @Test
    public void volleyErrorsReachTheListenerAsServerErrors() {
        UShowRequest<List<User>> request = new UShowRequest<List<User>>(
                new UShowRequestEntity("http://api.wardrobe.example/User/getFansList"), mListener);
        ServerError parsed = error(parse("{\"status\":0,\"msg\":\"参数错误\"}"));
        // A ServerError from parsing reaches the listener as the very same object, not as a
        // wrapped copy.
        request.deliverError(parsed);
        assertSame(parsed, mError);

        request.deliverError(new NoConnectionError());
        assertEquals(ResultCode.NETWORK_NOT_AVAILABLE, mError.getResultCode());
        assertEquals("没有网络连接", mError.getMessage());

        request.deliverError(new TimeoutError());
        assertEquals(ResultCode.CONNECT_ERROR, mError.getResultCode());
        assertEquals("网络连接错误", mError.getMessage());
    }
}
