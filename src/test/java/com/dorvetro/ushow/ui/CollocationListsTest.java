package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.PostSelectActivity;
import com.dorvetro.ushow.ui.user.RequsetCollocationActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.ui.user.tab.CollocationFragment;
import com.dorvetro.ushow.ui.user.tab.ShowTabFragment;
import com.library.framework.view.PullRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CollocationListsTest extends CollocationTestCase {

    private static final String PIC = "http://api.wardrobe.example/Pic/file/category_1.png";

    private static <T extends Fragment> T fragment(FragmentActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** The detail screen's own bottom bar (the cards have a bottom_layout too). */
    static View bottomBar(android.app.Activity detail) {
        return (View) detail.findViewById(R.id.btn_feedback).getParent();
    }

    private static Collocation item(PullRecyclerView pull, int index) {
        return (Collocation) recycler(pull).getChildAt(index).getTag();
    }

    @Test
    public void showFeedListsTheChosenTypeRefreshesLoadsMoreAndOpensTheRightDetail() throws Exception {
        Account owner = loginNewUser();
        final int request = post(owner, 1, "通勤怎么穿", PIC);
        int vote = 0;
        for (int i = 0; i < 11; i++) {
            vote = post(owner, 2, "哪套好看" + i, PIC + "|" + PIC);
        }
        loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        final PullRecyclerView pull = fragment(home, ShowTabFragment.class).getView().findViewById(R.id.pull_recycler_view);
        waitFor(() -> count(pull, 0) == 10);
        assertEquals(vote, item(pull, 0).id);
        scrollToEnd(pull);
        waitFor(() -> count(pull, 0) > 10);
        settle();

        // the switcher's second entry lists the guide requests only
        click(home.findViewById(R.id.switcher));
        PopupWindow menu = shadowOfApp().getLatestPopupWindow();
        ListView entries = menu.getContentView().findViewById(R.id.list_view);
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        assertEquals("求搭配", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> count(pull, 0) > 0 && item(pull, 0).id == request);
        for (int i = 0; i < recycler(pull).getChildCount() - 1; i++) {
            assertEquals(1, item(pull, i).colType);
        }

        // a new request shows after a pull
        Account other = loginNewUser();
        final int newer = post(other, 1, "面试穿搭", "");
        pullDown(pull);
        waitFor(() -> { settle(); return item(pull, 0).id == newer; });

        click(recycler(pull).getChildAt(1));
        Intent detail = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(request, detail.getIntExtra("id", -1));

        loginStylist();
        StylistHomeActivity stylistHome = start(StylistHomeActivity.class, null);
        final PullRecyclerView stylistPull = fragment(stylistHome, ShowTabFragment.class).getView().findViewById(R.id.pull_recycler_view);
        waitFor(() -> count(stylistPull, 0) > 0);
        click(recycler(stylistPull).getChildAt(0));
        detail = nextStarted();
        assertEquals(StylistCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(newer, detail.getIntExtra("id", -1));
    }

    @Test
    public void myRequestsShowTheEmptyViewAndReloadAfterAPostAndADelete() throws Exception {
        loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        click(home.findViewById(R.id.tab_matching));
        final CollocationFragment mine = fragment(home, CollocationFragment.class);
        final View empty = mine.getView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        click(mine.getView().findViewById(R.id.btn_post));
        assertEquals(PostSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        final RequsetCollocationActivity ask = start(RequsetCollocationActivity.class, null);
        ((EditText) ask.findViewById(R.id.edit_text)).setText("周末聚会穿什么");
        ask.send(null);
        final PullRecyclerView pull = mine.getView().findViewById(R.id.pull_recycler_view);
        waitFor(() -> count(pull, 0) == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("指导 待响应", ((TextView) recycler(pull).getChildAt(0).findViewById(R.id.tv_type)).getText().toString());

        click(recycler(pull).getChildAt(0));
        final UserCollocationDetailActivty detail = start(UserCollocationDetailActivty.class, nextStarted());
        waitFor(() -> bottomBar(detail).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.layoutFunction));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(() -> detail.isFinishing());
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, count(pull, 0));
    }

    @Test
    public void aFullPageAsksForMoreAndAShortPageEndsTheList() throws Exception {
        Account owner = loginNewUser();
        for (int i = 0; i < 10; i++) {
            post(owner, 2, "第" + i + "套", PIC + "|" + PIC);
        }
        UserHomeActivity home = start(UserHomeActivity.class, null);
        click(home.findViewById(R.id.tab_matching));
        final PullRecyclerView pull = fragment(home, CollocationFragment.class).getView().findViewById(R.id.pull_recycler_view);
        waitFor(() -> count(pull, 0) == 10);
        // full: the end of the list asks for the next page, which comes back empty
        waitFor(() -> "没有更多数据了".equals(scrollToEnd(pull)));
        assertEquals(1, requestsFrom(10));
        assertEquals(10, count(pull, 0));

        // a pull starts again from 0 with a full page; the next one is short and ends the list
        post(owner, 2, "第10套", PIC + "|" + PIC);
        scrollToTop(pull);
        pullDown(pull);
        waitFor(() -> { settle(); return requestsFrom(0) == 2 && !pull.isRefreshing(); });
        waitFor(() -> "没有更多数据了".equals(scrollToEnd(pull)) && count(pull, 0) == 11);
        assertEquals(2, requestsFrom(10));
        scrollToTop(pull);
        scrollToEnd(pull);
        assertEquals(0, requestsFrom(11));
    }
}
