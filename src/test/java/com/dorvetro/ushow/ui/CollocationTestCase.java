package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.server.ServerApi;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.view.PullRecyclerView;
import com.library.framework.view.loadmore.LoadMoreDefaultFooterView;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Helpers of the home, feed and collocation detail tests: data made through the app's own
 * ServerApi calls as one account or another, and the lists read from their views.
 */
public abstract class CollocationTestCase extends AppTestCase {

    /** Runs a ServerApi call whose answer is a String and waits for its success. */
    protected static void ok(Function<OnResponseListener<String>, Request> call) throws Exception {
        final String[] result = new String[1];
        call.apply(new OnResponseListener<String>() {
            @Override
            public void onSucceed(String rs) {
                result[0] = rs == null ? "" : rs;
            }

            @Override
            public void onError(ServerError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> result[0] != null);
    }

    /** Posts a collocation (type 1 request, type 2 vote) as that account; gives its id. */
    protected static int post(Account account, int type, String content, String images) throws Exception {
        final PostResult[] result = new PostResult[1];
        ServerApi.postCollocation(account.id, content, images, type, new OnResponseListener<PostResult>() {
            @Override
            public void onSucceed(PostResult rs) {
                result[0] = rs;
            }

            @Override
            public void onError(ServerError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> result[0] != null);
        return result[0].colId;
    }

    /** The stand-in's detail of a collocation as that user sees it. */
    protected static CollocationDetail detail(int userId, int colId) throws Exception {
        final CollocationDetail[] result = new CollocationDetail[1];
        ServerApi.getCollocationDetail(userId, colId, new OnResponseListener<CollocationDetail>() {
            @Override
            public void onSucceed(CollocationDetail rs) {
                result[0] = rs;
            }

            @Override
            public void onError(ServerError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The RecyclerView inside a PullRecyclerView, laid out. */
    protected static RecyclerView recycler(PullRecyclerView pull) {
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) pull.getChildAt(i);
                layout(list);
                return list;
            }
        }
        throw new AssertionError("no RecyclerView");
    }

    /** Items of a pull list (without its headers and footer). */
    protected static int count(PullRecyclerView pull, int headers) {
        return pull.getAdapter().getItemCount() - headers - 1;
    }

    /**
     * Swipes the list to its end, as a user does, and gives the footer's text (a full page asks
     * for more from there).
     */
    protected static String scrollToEnd(PullRecyclerView pull) {
        RecyclerView list = recycler(pull);
        View last = null;
        // pictures that arrive meanwhile make the cards taller: swipe again until the end shows
        for (int i = 0; i < 10 && !(last instanceof LoadMoreDefaultFooterView); i++) {
            list.scrollBy(0, 100000);
            layout(list);
            last = list.getChildAt(list.getChildCount() - 1);
        }
        assertTrue(last instanceof LoadMoreDefaultFooterView);
        return ((TextView) last).getText().toString();
    }

    /** How many list requests without a type param the app sent from that start (UShowRequest logs their params). */
    protected static int requestsFrom(int start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyRequset")) {
            if (item.msg.matches(".*\\bstart=" + start + "\\b.*") && !item.msg.contains("type=")) {
                n++;
            }
        }
        return n;
    }

    protected static void scrollToTop(PullRecyclerView pull) throws Exception {
        recycler(pull).scrollBy(0, -100000);
        waitFor(() -> !recycler(pull).canScrollVertically(-1));
    }

    /** Pulls the list down past the refresh line and lets go. */
    protected static void pullDown(PullRecyclerView pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next frame lay the window out. */
    protected static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the pull frame's header animation run out. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Texts of the TextViews in a view tree, depth first. */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        collect(view, list);
        return list;
    }

    private static void collect(View view, List<String> list) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), list);
            }
        }
    }

    protected static <T> T notNull(T value) {
        assertNotNull(value);
        return value;
    }
}
