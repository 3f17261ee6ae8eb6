package com.dorvetro.ushow;

import static org.junit.Assert.fail;

import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.server.ServerApi;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;

/**
 * Data for the social tests (users, follows, fans, messages, push), made through the app's own
 * ServerApi calls against the stand-in, as other users of the app would make it.
 */
public final class SocialData {

    private SocialData() {
    }

    /** A listener that keeps the answer; subclass it anonymously with the answer's type. */
    public abstract static class Answer<T> extends OnResponseListener<T> {
        volatile boolean done;
        volatile T value;
        volatile String error;

        @Override
        public void onSucceed(T rs) {
            value = rs;
            done = true;
        }

        @Override
        public void onError(ServerError e) {
            error = e.getMessage();
            done = true;
        }
    }

    /** Waits for the answer and fails on an error answer. */
    public static <T> T await(Answer<T> answer) throws Exception {
        AppTestCase.waitFor(() -> answer.done);
        if (answer.error != null) {
            fail(answer.error);
        }
        return answer.value;
    }

    /** type 1 follows, 2 unfollows. */
    public static void follow(int userId, int targetId, int type) throws Exception {
        Answer<String> answer = new Answer<String>() {
        };
        ServerApi.setFollow(userId, targetId, type, answer);
        await(answer);
    }

    /** A post of col_type 1 (a request) or 2 (a vote: images "a|b"); its col_id. */
    public static int post(int userId, String content, String images, int colType) throws Exception {
        Answer<PostResult> answer = new Answer<PostResult>() {
        };
        ServerApi.postCollocation(userId, content, images, colType, answer);
        return await(answer).colId;
    }

    /** A comment of ccm_type 1 (guide talk) or 2 (discussion). */
    public static void comment(int userId, int colId, String content, int type) throws Exception {
        Answer<String> answer = new Answer<String>() {
        };
        ServerApi.postComment(userId, colId, content, null, type, -1, answer);
        await(answer);
    }

    /** A stylist takes a waiting request. */
    public static void respond(int stylistId, int colId) throws Exception {
        Answer<String> answer = new Answer<String>() {
        };
        ServerApi.responseCollocation(stylistId, colId, 1, answer);
        await(answer);
    }

    /** The user as selfId sees them. */
    public static User detail(int selfId, int userId) throws Exception {
        Answer<User> answer = new Answer<User>() {
        };
        ServerApi.getUserDetail(selfId, userId, answer);
        return await(answer);
    }

    /** How many requests to path (e.g. "User/fllow") the stand-in got with all these params ("type=1"). */
    public static int requests(String path, String... params) throws Exception {
        int count = 0;
        for (String line : serverLog().split("\n")) {
            if (line.startsWith("[REQ] POST /" + path + " {") && hasAll(line, params)) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasAll(String line, String... params) {
        for (String param : params) {
            if (!line.contains("{" + param + ",") && !line.contains(" " + param + ",")
                    && !line.contains(" " + param + "}") && !line.contains("{" + param + "}")) {
                return false;
            }
        }
        return true;
    }

    /** What the stand-in has printed so far (its requests and answers). */
    public static String serverLog() {
        return AppTestCase.serverLog();
    }
}
