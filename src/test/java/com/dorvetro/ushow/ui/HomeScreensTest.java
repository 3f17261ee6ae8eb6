package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.ui.user.PostSelectActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.ui.user.tab.CollocationFragment;
import com.dorvetro.ushow.ui.user.tab.MineTabFragment;
import com.dorvetro.ushow.ui.user.tab.ShowTabFragment;
import com.dorvetro.ushow.ui.user.tab.WardrobeTabFragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.stylist.StylistGuideFragment;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.stylist.StylistPagerFragment;
import com.library.framework.view.PullRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeScreensTest extends CollocationTestCase {

    private static Fragment shown(android.support.v4.app.FragmentActivity home) {
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getTag() != null && f.getTag().startsWith("tab_")) {
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    private static StylistPagerFragment page(StylistHomeActivity home, int type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof StylistPagerFragment && f.getArguments().getInt("type") == type) {
                return (StylistPagerFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The collocation ids a stylist page lists, in order. */
    private static List<Integer> ids(StylistPagerFragment page) {
        RecyclerView list = recycler((PullRecyclerView) page.getView().findViewById(R.id.pull_recycler_view));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof Collocation) {
                ids.add(((Collocation) list.getChildAt(i).getTag()).id);
            }
        }
        return ids;
    }

    private void push(String payload) {
        Intent push = new Intent("com.igexin.sdk.action.ushow");
        push.putExtra("action", 10001);
        push.putExtra("payload", payload.getBytes());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stylistHomeSwitchesThreeTabsAndItsGuideTabPagesThroughTheStatusListsWithTabMarks() throws Exception {
        Account user = loginNewUser();
        final int colId = post(user, 1, "约会穿什么", "");
        Account stylist = loginStylist();
        final StylistHomeActivity home = start(StylistHomeActivity.class, null);
        assertTrue(shown(home) instanceof ShowTabFragment);
        click(home.findViewById(R.id.tab_mine));
        assertTrue(shown(home) instanceof MineTabFragment);
        click(home.findViewById(R.id.tab_guide));
        assertTrue(shown(home) instanceof StylistGuideFragment);

        ViewGroup tabs = home.findViewById(R.id.indicator_view);
        assertEquals(Arrays.asList("指导中", "已完成", "待响应"),
                Arrays.asList(texts(tabs.getChildAt(0)).get(0), texts(tabs.getChildAt(1)).get(0), texts(tabs.getChildAt(2)).get(0)));
        click(tabs.getChildAt(2));
        final StylistPagerFragment waiting = page(home, 3);
        waitFor(() -> ids(waiting).contains(colId));
        assertEquals(colId, (int) ids(waiting).get(0));
        View card = recycler((PullRecyclerView) waiting.getView().findViewById(R.id.pull_recycler_view)).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_new).getVisibility());

        // the stylist takes the request; the push service then tells of a count (type 2) and of
        // a comment (type 1)
        ok(l -> ServerApi.responseCollocation(stylist.id, colId, 1, l));
        push("{\"push_type\":2,\"unread_count\":3}");
        push("{\"push_type\":1,\"col_id\":" + colId + "}");
        assertEquals(Arrays.asList("指导中", "3"), texts(tabs.getChildAt(0)));
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.icon_new).getVisibility());
        final StylistPagerFragment handling = page(home, 1);
        waitFor(() -> { settle(); return ids(handling).contains(colId); });

        click(tabs.getChildAt(0));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        click(recycler((PullRecyclerView) handling.getView().findViewById(R.id.pull_recycler_view)).getChildAt(0));
        Intent detail = nextStarted();
        assertEquals(StylistCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(colId, detail.getIntExtra("id", -1));
        start(StylistCollocationDetailActivty.class, detail);
        assertEquals(Arrays.asList("指导中"), texts(tabs.getChildAt(0)));
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.icon_new).getVisibility());

        // finished: paging to the second tab reloads it
        ok(l -> ServerApi.responseCollocation(stylist.id, colId, 2, l));
        click(tabs.getChildAt(1));
        final StylistPagerFragment finished = page(home, 2);
        waitFor(() -> { settle(); return ids(finished).contains(colId); });
    }

    @Test
    public void userHomeSwitchesFourTabsOpensThePostChooserAndExitsOnSecondBack() throws Exception {
        loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        assertTrue(shown(home) instanceof ShowTabFragment);
        click(home.findViewById(R.id.tab_matching));
        assertTrue(shown(home) instanceof CollocationFragment);
        click(home.findViewById(R.id.tab_wardrobe));
        assertTrue(shown(home) instanceof WardrobeTabFragment);
        click(home.findViewById(R.id.tab_mine));
        assertTrue(shown(home) instanceof MineTabFragment);
        click(home.findViewById(R.id.tab_show));
        assertTrue(shown(home) instanceof ShowTabFragment);

        click(home.findViewById(R.id.img_requset));
        assertEquals(PostSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
