/*
 * Tests the collocation lists, with data posted through ServerApi as newly logged-in accounts and
 * the results read back from the screens' views. They cover the home feed's type switcher, pull
 * refresh and load-more, and which detail screen an item opens for a user or a stylist. They also
 * cover the "my requests" tab's empty view and reload, the rule that only a full page asks for
 * more, and the card and status tag chosen for each type.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SocialData;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.stylist.*;
import com.dorvetro.ushow.ui.user.*;
import com.dorvetro.ushow.ui.user.tab.*;
import com.dorvetro.ushow.view.card.CollocationCardFactory;
import com.dorvetro.ushow.view.card.collocation.*;
import com.library.framework.view.PullRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

public class CollocationListsTest extends CollocationTestCase {

    /** The collocations a list shows, in order. */
    private static List<Collocation> shown(PullRecyclerView pull) {
        // recycler lays the list out first, so the children read below match the adapter's latest
        // data.
        RecyclerView list = recycler(pull);
        List<Collocation> shown = new ArrayList<>();
        // Only attached children are walked, so this gives the cards currently on screen, not
        // every adapter item; footer views carry no Collocation tag and are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof Collocation) {
                shown.add((Collocation) list.getChildAt(i).getTag());
            }
        }
        return shown;
    }

    /**
     * Throws AssertionError when the activity holds no ShowTabFragment.
     */
    private static PullRecyclerView feed(FragmentActivity home) {
        return fragment(home, ShowTabFragment.class).getView().findViewById(R.id.pull_recycler_view);
    }

    @Test
    public void showFeedListsTheChosenTypeRefreshesLoadsMoreAndOpensTheRightDetail() throws Exception {
        Account owner = loginNewUser();
        // The request is posted before the votes, so in the newest-first feed it sorts below all
        // twenty of them.
        final int request = post(owner, 1, "通勤怎么穿", PIC);
        int vote = 0;
        // two full pages, so the list still offers more when the type changes
        for (int i = 0; i < 20; i++) {
            vote = post(owner, 2, "哪套好看" + i, PIC + "|" + PIC);
        }
        Account viewer = loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        final PullRecyclerView pull = feed(home);
        // 21 items with pages of 10: the first load shows exactly 10 and the newest vote on top.
        waitFor(() -> count(pull) == 10);
        assertEquals(vote, shown(pull).get(0).id);
        scrollToEnd(pull);
        // Scrolling to the end loads the second page, so the list holds more than 10 and still
        // offers a third.
        waitFor(() -> count(pull) > 10);
        settle();

        // the switcher's second entry lists the guide requests only
        click(home.findViewById(R.id.switcher));
        ListView entries = shadowOfApp().getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // while the third page is on its way
        recycler(pull).scrollBy(0, 100000);
        // Position 1 is the switcher's second entry, the request type, whose title is checked
        // next.
        entries.performItemClick(null, 1, 1);
        assertEquals("求搭配", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> count(pull) > 0 && shown(pull).get(0).id == request);
        for (Collocation shown : shown(pull)) {
            assertEquals(1, shown.colType);
        }
        // the emptied list loads its first page once, not again as a load-more, nor the old type's page
        settle();
        // Two first-page calls for this viewer: the initial feed and the one after switching; a
        // third would mean the switch loaded twice or the late page landed as well.
        assertEquals(2, SocialData.requests("Collocation/getList", "user_id=" + viewer.id, "start=0"));
        // The list must hold exactly what the same call from start 0 with 10 rows returns, so no
        // old-type items were appended.
        assertEquals(call(new Answer<List<Collocation>>() {},
                l -> ServerApi.getCollocationList(viewer.id, 4, 0, 10, l)).size(), count(pull));

        // a new request shows after a pull
        final int newer = post(loginNewUser(), 1, "面试穿搭", "");
        pullDown(pull);
        // settle runs inside the wait so the refresh header can finish between checks.
        waitFor(() -> { settle(); return shown(pull).get(0).id == newer; });

        // The newer request now takes position 0, so the first request is the second child.
        click(recycler(pull).getChildAt(1));
        Intent detail = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(request, detail.getIntExtra("id", -1));

        // The stylist feed lists newest first as well, but opens the stylist's detail screen.
        loginStylist();
        StylistHomeActivity stylistHome = start(StylistHomeActivity.class, null);
        final PullRecyclerView stylistFeed = feed(stylistHome);
        waitFor(() -> count(stylistFeed) > 0);
        click(recycler(stylistFeed).getChildAt(0));
        detail = nextStarted();
        assertEquals(StylistCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(newer, detail.getIntExtra("id", -1));
    }

    @Test
    public void myRequestsShowTheEmptyViewAndReloadAfterAPostAndADelete() throws Exception {
        // A new account has no requests, so the tab must show its empty view.
        loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        click(home.findViewById(R.id.tab_matching));
        final View mine = fragment(home, CollocationFragment.class).getView();
        final View empty = mine.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        click(mine.findViewById(R.id.btn_post));
        // The post button only opens the chooser; the request itself is made by starting the
        // request screen directly.
        assertEquals(PostSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        RequsetCollocationActivity ask = start(RequsetCollocationActivity.class, null);
        ((EditText) ask.findViewById(R.id.edit_text)).setText("周末聚会穿什么");
        click(ask.findViewById(R.id.layoutFunction));
        final PullRecyclerView pull = mine.findViewById(R.id.pull_recycler_view);
        // Submitting reloads the tab, which then holds the single new request and hides the empty
        // view.
        waitFor(() -> count(pull) == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("指导 待响应", ((TextView) recycler(pull).getChildAt(0).findViewById(R.id.tv_type)).getText().toString());

        click(recycler(pull).getChildAt(0));
        // Starts the detail with the intent the card click queued.
        final UserCollocationDetailActivty detail = start(UserCollocationDetailActivty.class, nextStarted());
        // The bottom bar shows once the detail has loaded, so the delete button can be used.
        waitFor(() -> bar(detail).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.layoutFunction));
        // Confirming the delete finishes the detail, and the tab reloads into the empty state.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(detail::isFinishing);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, count(pull));
    }

    @Test
    public void aFullPageAsksForMoreAndAShortPageEndsTheList() throws Exception {
        Account owner = loginNewUser();
        // Ten posts fill exactly one page.
        for (int i = 0; i < 10; i++) {
            post(owner, 2, "第" + i + "套", PIC + "|" + PIC);
        }
        UserHomeActivity home = start(UserHomeActivity.class, null);
        click(home.findViewById(R.id.tab_matching));
        final PullRecyclerView pull = fragment(home, CollocationFragment.class).getView().findViewById(R.id.pull_recycler_view);
        waitFor(() -> count(pull) == 10);
        // full: the end of the list asks for the next page, which comes back empty
        waitFor(() -> "没有更多数据了".equals(scrollToEnd(pull)));
        assertEquals(1, requestsFrom(10));
        assertEquals(10, count(pull));

        // a pull starts again from 0 with a full page; the next one is short and ends the list
        post(owner, 2, "第10套", PIC + "|" + PIC);
        scrollToTop(pull);
        pullDown(pull);
        // Two start=0 requests: the first load and the pull.
        waitFor(() -> { settle(); return requestsFrom(0) == 2 && !pull.isRefreshing(); });
        waitFor(() -> "没有更多数据了".equals(scrollToEnd(pull)) && count(pull) == 11);
        assertEquals(2, requestsFrom(10));
        scrollToTop(pull);
        scrollToEnd(pull);
        // After the short page the list is ended, so scrolling again sends no request from 11.
        assertEquals(0, requestsFrom(11));
    }

    @Test
    public void cardTypeFollowsTheTypeAndImageCountAndTheStatusTagNamesTypeAndStatus() {
        Collocation bean = new Collocation();
        bean.colType = 1;
        // Type 1 gives 0 with no images (null or empty), 1 with one image and 2 with two; type 2
        // gives 3 whatever the images, so the loop yields 0, 0, 1, 2 and then 3, 3.
        List<Integer> types = new ArrayList<>(Arrays.asList(CollocationCardFactory.getCollocationCardType(bean)));
        bean.images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            types.add(CollocationCardFactory.getCollocationCardType(bean));
            bean.images.add(PIC);
        }
        bean.colType = 2;
        types.add(CollocationCardFactory.getCollocationCardType(bean));
        bean.images = null;
        types.add(CollocationCardFactory.getCollocationCardType(bean));
        assertEquals(Arrays.asList(0, 0, 1, 2, 3, 3), types);
        List<Class<?>> cards = new ArrayList<>();
        // Type 4 has no card of its own and falls back to the text card.
        for (int type = 0; type <= 4; type++) {
            cards.add(CollocationCardFactory.createCollocationCard(app, type).getClass());
        }
        assertEquals(Arrays.asList(TextCollocationCard.class, OneImageCollocationCard.class,
                MultiImageCollocationCard.class, SelectionCollocationCard.class, TextCollocationCard.class), cards);

        BaseCollocationCard card = CollocationCardFactory.createCollocationCard(app, 0);
        TextView tag = card.findViewById(R.id.tv_type);
        // The one-argument form names the type alone: 1 is guidance, 2 is review.
        card.setStatusTag(1);
        List<String> tags = new ArrayList<>(Arrays.asList(tag.getText().toString()));
        card.setStatusTag(2);
        tags.add(tag.getText().toString());
        // Status 4 drops the type word, type 2 shows only its name, and the unknown status 9 falls
        // back to the bare type.
        int[][] typeAndStatus = {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 0}, {1, 9}};
        for (int[] pair : typeAndStatus) {
            card.setStatusTag(pair[0], pair[1]);
            tags.add(tag.getText().toString());
        }
        assertEquals(Arrays.asList("指导", "点评", "指导 待响应", "指导 服务中", "指导 完成待确认", "完成已确认",
                "点评", "指导"), tags);
    }
}
