/*
 * Drives the user and stylist home screens, checking which tab fragment is visible after each tab
 * click, that the request button starts the post chooser, and that back must be pressed twice
 * before the home finishes. It also checks that the stylist guide tab pages through its status
 * lists and that the marks on those tabs follow push broadcasts and opening a detail. shown finds
 * the single visible fragment tagged "tab_". page searches each tab's child fragments for the
 * StylistPagerFragment of a type and returns its pull list. ids reads the Collocation tags of the
 * list's laid-out rows. push sends a push-style broadcast and idles the main looper so receivers
 * have run before the next assertion.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.stylist.*;
import com.dorvetro.ushow.ui.user.PostSelectActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.ui.user.tab.*;
import com.library.framework.view.PullRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

public class HomeScreensTest extends CollocationTestCase {

    /** The one tab fragment shown (tab_group tags its fragments "tab_..."). */
    private static Class<?> shown(FragmentActivity home) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getTag() != null && f.getTag().startsWith("tab_")) {
                shown.add(f.getClass());
            }
        }
        // Requiring exactly one catches both a click that shows no tab and one that leaves the old
        // tab visible beside the new one.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static PullRecyclerView page(StylistHomeActivity home, int type) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // The page type matches the indicator position plus one, as used below: child 0 is
                // type 1, child 1 is type 2 and child 2 is type 3.
                if (f instanceof StylistPagerFragment && f.getArguments().getInt("type") == type) {
                    return f.getView().findViewById(R.id.pull_recycler_view);
                }
            }
        }
        // Reached when no tab holds a page of that type yet, for example before its indicator was
        // clicked.
        throw new AssertionError("no page " + type);
    }

    /** The collocation ids a list shows, in order. */
    private static List<Integer> ids(PullRecyclerView page) {
        RecyclerView list = recycler(page);
        List<Integer> ids = new ArrayList<>();
        // Only children currently laid out are read, so the result is the visible rows, not the
        // whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows whose tag is not a Collocation, such as a footer, are skipped.
            if (list.getChildAt(i).getTag() instanceof Collocation) {
                ids.add(((Collocation) list.getChildAt(i).getTag()).id);
            }
        }
        return ids;
    }

    /** What the push service hands the app. */
    private void push(String payload) {
        Intent push = new Intent("com.igexin.sdk.action.ushow");
        push.putExtra("action", 10001);
        // The receiver gets the JSON payload as bytes together with action 10001; the JSON's
        // push_type selects what it updates.
        push.putExtra("payload", payload.getBytes());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userHomeSwitchesFourTabsOpensThePostChooserAndExitsOnSecondBack() throws Exception {
        loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        assertEquals(ShowTabFragment.class, shown(home));
        // The order ends on tab_show, so the loop also checks that returning to the first tab
        // works.
        int[] tabs = {R.id.tab_matching, R.id.tab_wardrobe, R.id.tab_mine, R.id.tab_show};
        List<Class<?>> seen = new ArrayList<>();
        for (int tab : tabs) {
            click(home.findViewById(tab));
            seen.add(shown(home));
        }
        assertEquals(Arrays.asList(CollocationFragment.class, WardrobeTabFragment.class, MineTabFragment.class,
                ShowTabFragment.class), seen);

        click(home.findViewById(R.id.img_requset));
        assertEquals(PostSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The first back press only shows the "press again to exit" toast and keeps the activity
        // running; the second one finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void stylistHomeSwitchesThreeTabsAndItsGuideTabPagesThroughTheStatusListsWithTabMarks() throws Exception {
        // The request is posted by a plain user before the stylist logs in, so it lands in the
        // stylist's waiting list.
        final int col = post(loginNewUser(), 1, "约会穿什么", "");
        Account stylist = loginStylist();
        final StylistHomeActivity home = start(StylistHomeActivity.class, null);
        assertEquals(ShowTabFragment.class, shown(home));
        click(home.findViewById(R.id.tab_mine));
        assertEquals(MineTabFragment.class, shown(home));
        click(home.findViewById(R.id.tab_guide));
        assertEquals(StylistGuideFragment.class, shown(home));

        ViewGroup tabs = home.findViewById(R.id.indicator_view);
        assertEquals(Arrays.asList("指导中", "已完成", "待响应"), texts(tabs));
        click(tabs.getChildAt(2));
        final PullRecyclerView waiting = page(home, 3);
        // The list loads asynchronously, so the test waits until the new request appears before
        // checking its position.
        waitFor(() -> ids(waiting).contains(col));
        assertEquals(col, (int) ids(waiting).get(0));
        // The newest waiting request is first and carries the tv_new mark.
        assertTrue(recycler(waiting).getChildAt(0).findViewById(R.id.tv_new).isShown());

        // taken; the push service tells of a count (type 2) and of a comment (type 1)
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 1, l));
        // A count push puts the unread count, 3, as the second text of the first indicator tab.
        push("{\"push_type\":2,\"unread_count\":3}");
        push("{\"push_type\":1,\"col_id\":" + col + "}");
        assertEquals(Arrays.asList("指导中", "3"), texts(tabs.getChildAt(0)));
        assertTrue(tabs.getChildAt(2).findViewById(R.id.icon_new).isShown());
        final PullRecyclerView handling = page(home, 1);
        // settle runs before each check because the in-progress page reloads after the response,
        // and its rows may still be missing at first.
        waitFor(() -> { settle(); return ids(handling).contains(col); });

        click(tabs.getChildAt(0));
        click(recycler(handling).getChildAt(0));
        Intent detail = nextStarted();
        assertEquals(StylistCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(col, detail.getIntExtra("id", -1));
        // Starting the detail clears the count on the first tab and hides the new-mark icon on the
        // third, as the next two assertions show.
        start(StylistCollocationDetailActivty.class, detail);
        assertEquals(Arrays.asList("指导中"), texts(tabs.getChildAt(0)));
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.icon_new).getVisibility());

        // finished: paging to the second tab reloads it
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 2, l));
        click(tabs.getChildAt(1));
        final PullRecyclerView finished = page(home, 2);
        waitFor(() -> { settle(); return ids(finished).contains(col); });
    }
}
