package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.android.volley.Request;
import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.server.ServerApi;
import com.library.framework.server.OnResponseListener;
import com.library.framework.view.PullRecyclerView;
import com.library.framework.view.loadmore.LoadMoreDefaultFooterView;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.*;
import java.util.function.Function;

/**
 * Helpers of the home, feed and collocation detail tests: data made through the app's ServerApi
 * as one account or another, and the lists read from their views.
 */
public abstract class CollocationTestCase extends AppTestCase {

    protected static final String PIC = "http://api.wardrobe.example/Pic/file/category_1.png";

    protected static <T> T call(final Answer<T> answer, Function<OnResponseListener<T>, Request> call) throws Exception {
        call.apply(answer);
        return answer.await();
    }

    protected static void ok(Function<OnResponseListener<String>, Request> call) throws Exception {
        call(new Answer<String>() {}, call);
    }

    /** Posts a collocation (type 1 request, type 2 vote) as that account; gives its id. */
    protected static int post(Account account, int type, String content, String images) throws Exception {
        return call(new Answer<PostResult>() {},
                l -> ServerApi.postCollocation(account.id, content, images, type, l)).colId;
    }

    /** The stand-in's detail of a collocation as that user sees it. */
    protected static CollocationDetail detail(int userId, int colId) throws Exception {
        return call(new Answer<CollocationDetail>() {}, l -> ServerApi.getCollocationDetail(userId, colId, l));
    }

    protected static <T extends Fragment> T fragment(FragmentActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** A detail screen's own bottom bar (its cards have a bottom_layout too). */
    protected static View bar(Activity detail) {
        return (View) detail.findViewById(R.id.btn_feedback).getParent();
    }

    /** The RecyclerView inside a PullRecyclerView, laid out. */
    protected static RecyclerView recycler(PullRecyclerView pull) {
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) {
                layout(pull);
                return (RecyclerView) pull.getChildAt(i);
            }
        }
        throw new AssertionError("no RecyclerView");
    }

    /** Items of a pull list without headers (its adapter adds the footer). */
    protected static int count(PullRecyclerView pull) {
        return pull.getAdapter().getItemCount() - 1;
    }

    /** Swipes to the end of the list, as a user does, and gives the footer's text. */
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

    protected static void scrollToTop(final PullRecyclerView pull) throws Exception {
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

    /** List requests (no type param) the app sent from that start; UShowRequest logs the params. */
    protected static int requestsFrom(int start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyRequset")) {
            if (item.msg.matches(".*\\bstart=" + start + "\\b.*") && !item.msg.contains("type=")) {
                n++;
            }
        }
        return n;
    }

    /** Lets the next frame lay the window out. */
    protected static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the pull frame's header animation run out. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Texts of the shown TextViews in a view tree, depth first. */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return list;
        }
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
