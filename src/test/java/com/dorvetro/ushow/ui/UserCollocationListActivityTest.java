/*
 * Checks the list of another user's posts of one type: it pages by 10, ends with a footer, shows
 * the newest first and opens the detail activity that matches the viewer's role. open starts
 * UserCollocationListActivity with the user id and type as extras and returns the RecyclerView
 * inside its pull view. The test posts one type-1 request and eleven type-2 votes, then views them
 * first as another user and then as a stylist.
 */
package com.dorvetro.ushow.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SocialData;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.library.framework.view.PullRecyclerView;

import org.junit.Test;

public class UserCollocationListActivityTest extends AppTestCase {

    private RecyclerView open(int userId, int type) {
        UserCollocationListActivity activity = start(UserCollocationListActivity.class,
                new Intent(app, UserCollocationListActivity.class).putExtra("id", userId).putExtra("type", type));
        return (RecyclerView) ((PullRecyclerView) activity.findViewById(R.id.pull_recycler_view)).getContentView();
    }

    @Test
    public void listsAUsersRequestsOrVotesPagedAndOpensTheDetailForUserOrStylist() throws Exception {
        Account them = loginNewUser();
        int request = SocialData.post(them.id, "帮我搭配", "", 1);
        // Eleven votes is one more than a page, so a second, short page is needed.
        int[] votes = new int[11];
        for (int i = 0; i < votes.length; i++) {
            // A vote's images are joined with "|"; the last argument is the post type, 2 for
            // votes.
            votes[i] = SocialData.post(them.id, "投票" + i, "http://a/" + i + ".png|http://b/" + i + ".png", 2);
        }
        // A fresh login, so the list is viewed by someone other than its owner.
        loginNewUser();

        RecyclerView list = open(them.id, 2);
        // The adapter counts one extra item beyond the rows, the footer: 10 rows give 11.
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 1);
        // a full page of 10 asks for more at the end of the list; the short second page ends it
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 11 + 1);
        list.scrollToPosition(11);
        shadowOf(getMainLooper()).idle();
        TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
        assertEquals("没有更多数据了", footer.getText().toString());
        // Scrolling to the end of the short page asks for no third page; the count stays at 11
        // rows plus the footer.
        assertEquals(11 + 1, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        click(list.getChildAt(0));
        Intent intent = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), intent.getComponent().getClassName());
        // The first row is votes[10], the last one posted, so the list is newest first.
        assertEquals(votes[10], intent.getIntExtra("id", -1));

        loginStylist();
        // Type 1 lists requests; as a stylist, a row opens the stylist detail instead of the user
        // one.
        RecyclerView requests = open(them.id, 1);
        waitFor(() -> requests.getAdapter().getItemCount() == 1 + 1);
        click(requests.getChildAt(0));
        intent = nextStarted();
        assertEquals(StylistCollocationDetailActivty.class.getName(), intent.getComponent().getClassName());
        assertEquals(request, intent.getIntExtra("id", -1));
    }
}
