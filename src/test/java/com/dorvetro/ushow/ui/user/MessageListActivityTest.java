/*
 * Robolectric tests of the notice list, with data built on the server through SocialData under
 * three accounts. The first test pages through a user's notices, checks that a refresh shades
 * notices already seen, and checks which detail screen a tap opens for a user and for a stylist.
 * The second test checks Message.isRead on parsed JSON. It also checks that a list opened with no
 * login shows a toast and sends no notice request. Rows are reached through listOf and row from
 * FollowAndFansListTest, and the two private helpers read a row's title and shade.
 */
package com.dorvetro.ushow.ui.user;

import static android.os.Looper.getMainLooper;
import static com.dorvetro.ushow.ui.user.FollowAndFansListTest.listOf;
import static com.dorvetro.ushow.ui.user.FollowAndFansListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SocialData;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Message;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.google.gson.Gson;
import com.library.framework.view.PullListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MessageListActivityTest extends AppTestCase {

    /**
     * Reads the title text of a laid-out notice row.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Returns the visibility of the row's shade view: GONE marks an unread notice, and VISIBLE
     * marks one shaded after a refresh.
     */
    private static int shadow(View row) {
        return row.findViewById(R.id.shadow_view).getVisibility();
    }

    @Test
    public void messagesPageShowReadStateAndOpenTheirCollocationAsUserAndStylist() throws Exception {
        // The latest login is the account the list screen shows, so the owner logs in last and the
        // stylist logs in again before the second list.
        Account stylist = loginStylist();
        Account commenter = loginNewUser();
        Account owner = loginNewUser();
        int colId = SocialData.post(owner.id, "帮我搭配", "", 1);
        // Twenty-one comments plus the stylist's response give the owner 22 notices. The owner's
        // own comment at the end feeds the stylist's list.
        for (int i = 0; i < 21; i++) {
            SocialData.comment(commenter.id, colId, "好看" + i, 2);
        }
        SocialData.respond(stylist.id, colId);
        SocialData.comment(owner.id, colId, "这样穿可以吗", 1);

        MessageListActivity messages = start(MessageListActivity.class, null);
        ListView list = listOf(messages);
        // The adapter always counts one row more than the notices it holds, so a first page of 20
        // shows as 21.
        waitFor(() -> list.getAdapter().getCount() == 20 + 1);
        // The response came after every comment, so it heads the list and is still unread.
        assertEquals("造型师已响应", title(row(list, 0)));
        assertEquals(View.GONE, shadow(row(list, 0)));
        // Selecting row 19 scrolls to the end of the first page, which loads the remaining 2
        // notices (22 + 1 rows).
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 22 + 1);

        // answered notices are read from then on: a refresh shades them
        list.setSelection(0);
        ((PullListView) messages.findViewById(R.id.pull_list_view)).autoRefresh();
        // Advances the main looper two seconds so the delayed steps of the refresh run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The refresh goes back to a first page of 20, and the notice at the top is now shaded.
        waitFor(() -> list.getAdapter().getCount() == 20 + 1 && shadow(row(list, 0)) == View.VISIBLE);

        // Row 1 is a comment notice. Tapping it opens the user's detail screen with the
        // collocation id under "id".
        list.performItemClick(row(list, 1), 1, 1);
        Intent intent = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), intent.getComponent().getClassName());
        assertEquals(colId, intent.getIntExtra("id", -1));

        loginStylist();
        MessageListActivity stylistMessages = start(MessageListActivity.class, null);
        ListView stylistList = listOf(stylistMessages);
        // Waits for any notice beyond the adapter's extra row.
        waitFor(() -> stylistList.getAdapter().getCount() > 1);
        assertEquals("新的指导交流", title(row(stylistList, 0)));
        // The same kind of tap, made as the stylist, opens the stylist's detail screen for the
        // same collocation.
        stylistList.performItemClick(row(stylistList, 0), 0, 0);
        intent = nextStarted();
        assertEquals(StylistCollocationDetailActivty.class.getName(), intent.getComponent().getClassName());
        assertEquals(colId, intent.getIntExtra("id", -1));
    }

    @Test
    public void onlyStatus2IsReadAndALoggedOutListAsksNothing() throws Exception {
        Gson gson = new Gson();
        // Only un_status 2 counts as read. The values 1 and 0 and a missing field all read as
        // unread.
        assertTrue(gson.fromJson("{\"un_status\":2}", Message.class).isRead());
        assertFalse(gson.fromJson("{\"un_status\":1}", Message.class).isRead());
        assertFalse(gson.fromJson("{\"un_status\":0}", Message.class).isRead());
        assertFalse(gson.fromJson("{}", Message.class).isRead());

        // No account is logged in here. The request count is taken before the screen starts, so an
        // equal count after idling shows the screen asked nothing.
        int before = SocialData.requests("User/getNoticeList");
        MessageListActivity messages = start(MessageListActivity.class, null);
        // The toast is already shown once start returns, before the looper idles.
        assertEquals("用户信息有误，请重新登录", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertEquals(before, SocialData.requests("User/getNoticeList"));
        // Only the adapter's one extra row is left, with no notices in it.
        assertEquals(0, listOf(messages).getAdapter().getCount() - 1);
    }
}
