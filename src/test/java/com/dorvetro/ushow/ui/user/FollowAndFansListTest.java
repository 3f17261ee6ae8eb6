/*
 * Tests the fans and follow lists: paging by 20, each row's status icon, following and unfollowing
 * from a row, and a follow change made on a user's page reaching both open lists. The icon is
 * mutual, following or not following, and hidden for oneself. listOf unwraps the ListView inside
 * the pull view, row maps an adapter position to its visible child, and iconOf reads the resource
 * id the status drawable was created from. The second test drives UserListAdapter directly with
 * parsed users.
 */
package com.dorvetro.ushow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SocialData;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.google.gson.Gson;
import com.library.framework.view.PullListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowAndFansListTest extends AppTestCase {

    static ListView listOf(Activity activity) {
        return (ListView) ((PullListView) activity.findViewById(R.id.pull_list_view)).getContentView();
    }

    /** The row shown for an adapter position (it must be on screen). */
    static View row(ListView list, int position) {
        // getChildAt indexes visible children only: position 20 with first visible 15 gives child
        // 5, and an off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int iconOf(View row) {
        ImageView status = row.findViewById(R.id.icon_status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fansAndFollowListsPageToggleRowsAndFollowEventKeepsThemInStep() throws Exception {
        Account me = loginNewUser();
        Account other = loginNewUser();
        List<Account> fans = new ArrayList<>();
        // 21 fans are one full page of 20 plus one.
        for (int i = 0; i < 21; i++) {
            Account fan = loginNewUser();
            SocialData.follow(fan.id, me.id, 1);
            fans.add(fan);
        }
        Account newest = fans.get(20);
        SocialData.follow(me.id, newest.id, 1);
        // me follows the newest fan back, making that pair mutual, and also follows other, who is
        // not a fan.
        SocialData.follow(me.id, other.id, 1);
        // Storing me as the current account makes the lists judge follow state from me's side.
        storeAccount(me);

        // The request count before opening lets the test check that the list makes exactly two
        // requests.
        int fansPages = SocialData.requests("User/getFansList", "user_id=" + me.id);
        FansListActivity fansList = start(FansListActivity.class,
                new Intent(app, FansListActivity.class).putExtra("id", me.id));
        ListView list = listOf(fansList);
        waitFor(() -> list.getAdapter().getCount() == 20 + 1);
        // newest fan first: followed back (mutual), then fans not followed
        assertEquals(R.drawable.icon_hf_normal, iconOf(row(list, 0)));
        assertEquals(R.drawable.icon_gz_normal, iconOf(row(list, 1)));

        // a full page asks for the next one when the list reaches its end; a short one ends it
        list.setSelection(19);
        shadowOf(getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getCount() == 21 + 1);
        list.setSelection(20);
        shadowOf(getMainLooper()).idle();
        // Exactly two requests, the first page and the short second one; reaching the end of the
        // short page asks for no more.
        assertEquals(fansPages + 2, SocialData.requests("User/getFansList", "user_id=" + me.id));
        assertEquals("没有更多数据了", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());

        // follow and unfollow from rows
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        click(row(list, 1).findViewById(R.id.icon_status));
        waitFor(() -> iconOf(row(list, 1)) == R.drawable.icon_ygz_normal);
        assertTrue(SocialData.detail(me.id, fans.get(19).id).isFollow());
        click(row(list, 0).findViewById(R.id.icon_status));
        // Unfollowing a mutual fan turns the icon to not following, not following-only.
        waitFor(() -> iconOf(row(list, 0)) == R.drawable.icon_gz_normal);
        assertFalse(SocialData.detail(me.id, newest.id).isFollow());

        // the follow list; a row opens the user's page, whose follow button keeps both lists in step
        FollowListActivity followList = start(FollowListActivity.class,
                new Intent(app, FollowListActivity.class).putExtra("id", me.id));
        ListView follows = listOf(followList);
        // The follow list holds fans.get(19), just followed, and other; newest was unfollowed
        // above.
        waitFor(() -> follows.getAdapter().getCount() == 2 + 1);
        // The most recent follow, fans.get(19), comes first.
        assertEquals(fans.get(19).name, ((TextView) row(follows, 0).findViewById(R.id.tv_name)).getText().toString());
        follows.performItemClick(row(follows, 0), 0, 0);
        Intent intent = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fans.get(19).id, intent.getIntExtra("id", -1));
        UserInfoActivity page = start(UserInfoActivity.class, intent);
        TextView follow = page.findViewById(R.id.btn_follow);
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        click(follow);
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals(R.drawable.icon_gz_normal, iconOf(row(follows, 0)));
        // Both open lists update the row for that user without reloading.
        assertEquals(R.drawable.icon_gz_normal, iconOf(row(list, 1)));
    }

    @Test
    public void followIconIsMutualFollowingOrNotAndSettersChangeOnePositionOrTheFirstUid() {
        Account me = new Account();
        me.id = 104;
        storeAccount(me);
        Gson gson = new Gson();
        // is_follow 1 with uf_fllow_each 1 gives the mutual icon, is_follow 1 with 0 gives
        // following, and is_follow 0 gives not following even when uf_fllow_each is 1.
        User mutual = gson.fromJson("{\"user_id\":101,\"is_follow\":1,\"uf_fllow_each\":1}", User.class);
        User following = gson.fromJson("{\"user_id\":102,\"is_follow\":1,\"uf_fllow_each\":0}", User.class);
        User notFollowing = gson.fromJson("{\"user_id\":103,\"is_follow\":0,\"uf_fllow_each\":1}", User.class);
        User twin = gson.fromJson("{\"user_id\":103,\"is_follow\":0}", User.class);
        User self = gson.fromJson("{\"user_id\":" + me.id + ",\"is_follow\":0}", User.class);
        UserListAdapter adapter = new UserListAdapter();
        // twin shares uid 103 with notFollowing, and self carries me's id.
        adapter.setData(Arrays.asList(mutual, following, notFollowing, twin, self));
        ListView parent = new ListView(app);

        assertEquals(R.drawable.icon_hf_normal, iconOf(adapter.getView(0, null, parent)));
        assertEquals(R.drawable.icon_ygz_normal, iconOf(adapter.getView(1, null, parent)));
        assertEquals(R.drawable.icon_gz_normal, iconOf(adapter.getView(2, null, parent)));
        View own = adapter.getView(4, null, parent);
        // The row for the stored account hides the follow icon.
        assertEquals(View.GONE, own.findViewById(R.id.icon_status).getVisibility());

        adapter.setFollowByPosition(1, 0);
        assertFalse(following.isFollow());
        // Position 5 is past the end of the five users; the call must not throw or change the
        // count.
        adapter.setFollowByPosition(5, 1);
        // Only the first user with uid 103 changes: notFollowing is now followed, twin is not.
        adapter.setFollowByUID(103, 1);
        assertTrue(notFollowing.isFollow());
        assertFalse(twin.isFollow());
        // An unknown uid changes nothing, and the adapter still holds five users.
        adapter.setFollowByUID(999, 1);
        assertEquals(5, adapter.getCount());
    }
}
