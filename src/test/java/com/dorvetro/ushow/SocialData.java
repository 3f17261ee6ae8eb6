package com.dorvetro.ushow;

import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.server.ServerApi;

/**
 * Data for the social tests (users, follows, fans, messages, push), made through the app's own
 * ServerApi calls against the stand-in, as other users of the app would make it.
 */
public final class SocialData {

    private SocialData() {
    }

    /** type 1 follows, 2 unfollows. */
    public static void follow(int userId, int targetId, int type) throws Exception {
        AppTestCase.Answer<String> answer = new AppTestCase.Answer<String>() {
        };
        ServerApi.setFollow(userId, targetId, type, answer);
        answer.await();
    }

    /** A post of col_type 1 (a request) or 2 (a vote: images "a|b"); its col_id. */
    public static int post(int userId, String content, String images, int colType) throws Exception {
        AppTestCase.Answer<PostResult> answer = new AppTestCase.Answer<PostResult>() {
        };
        ServerApi.postCollocation(userId, content, images, colType, answer);
        return answer.await().colId;
    }

    /** A comment of ccm_type 1 (guide talk) or 2 (discussion). */
    public static void comment(int userId, int colId, String content, int type) throws Exception {
        AppTestCase.Answer<String> answer = new AppTestCase.Answer<String>() {
        };
        ServerApi.postComment(userId, colId, content, null, type, -1, answer);
        answer.await();
    }

    /** A stylist takes a waiting request. */
    public static void respond(int stylistId, int colId) throws Exception {
        AppTestCase.Answer<String> answer = new AppTestCase.Answer<String>() {
        };
        ServerApi.responseCollocation(stylistId, colId, 1, answer);
        answer.await();
    }

    /** The user as selfId sees them. */
    public static User detail(int selfId, int userId) throws Exception {
        AppTestCase.Answer<User> answer = new AppTestCase.Answer<User>() {
        };
        ServerApi.getUserDetail(selfId, userId, answer);
        return answer.await();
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
