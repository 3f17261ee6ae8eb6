/*
 * Checks another user's profile page. It shows follow, fan, request and vote counts with their
 * units, and its follow button toggles while the server's fan count follows it. Each count row
 * opens its list with the user's id and the post type, and one's own page has no follow buttons. A
 * second test feeds JSON to User and checks the count text getters, which give an empty string for
 * zero and negative counts.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SocialData;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.ui.user.FansListActivity;
import com.dorvetro.ushow.ui.user.FollowListActivity;
import com.google.gson.Gson;

import org.junit.Test;

public class UserInfoActivityTest extends AppTestCase {

    private UserInfoActivity open(int userId) throws Exception {
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra("id", userId);
        UserInfoActivity page = start(UserInfoActivity.class, intent);
        TextView name = page.findViewById(R.id.tv_name);
        // A non-empty name means the profile load has finished, so the counts are already set when
        // open returns.
        waitFor(() -> name.getText().length() > 0);
        return page;
    }

    private static String text(UserInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void userPageShowsCountsFollowsUnfollowsAndOpensItsLists() throws Exception {
        Account them = loginNewUser();
        Account friend = loginNewUser();
        // them and friend follow each other, so each of them has one follow and one fan.
        SocialData.follow(them.id, friend.id, 1);
        SocialData.follow(friend.id, them.id, 1);
        SocialData.post(them.id, "帮我搭配", "", 1);
        SocialData.post(them.id, "哪套好看", "http://a/1.png|http://a/2.png", 2);
        SocialData.post(them.id, "哪双好看", "http://a/3.png|http://a/4.png", 2);
        Account me = loginNewUser();

        UserInfoActivity page = open(them.id);
        assertEquals("1人", text(page, R.id.tv_follow_count));
        assertEquals("1人", text(page, R.id.tv_fans_count));
        // The one type-1 post is counted as collocations and the two type-2 posts as selections.
        assertEquals("1条", text(page, R.id.tv_collocation_count));
        assertEquals("2条", text(page, R.id.tv_selection_count));
        TextView follow = page.findViewById(R.id.btn_follow);
        assertEquals("关注", follow.getText().toString());

        click(follow);
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        // Following raises their fan count from 1 to 2; unfollowing brings it back to 1.
        assertEquals(2, SocialData.detail(me.id, them.id).fansCount);
        click(follow);
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals(1, SocialData.detail(me.id, them.id).fansCount);

        // The click goes to each count's parent row, not to the count text.
        click((View) page.findViewById(R.id.tv_follow_count).getParent());
        Intent intent = nextStarted();
        assertEquals(FollowListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(them.id, intent.getIntExtra("id", -1));
        click((View) page.findViewById(R.id.tv_fans_count).getParent());
        intent = nextStarted();
        assertEquals(FansListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(them.id, intent.getIntExtra("id", -1));
        click((View) page.findViewById(R.id.tv_collocation_count).getParent());
        intent = nextStarted();
        assertEquals(UserCollocationListActivity.class.getName(), intent.getComponent().getClassName());
        // The request row opens the list with type 1; the vote row below uses type 2.
        assertEquals(1, intent.getIntExtra("type", -1));
        click((View) page.findViewById(R.id.tv_selection_count).getParent());
        intent = nextStarted();
        assertEquals(them.id, intent.getIntExtra("id", -1));
        assertEquals(2, intent.getIntExtra("type", -1));

        // one's own page has no follow button
        UserInfoActivity own = open(me.id);
        assertEquals(View.GONE, own.findViewById(R.id.bottom_btn_layout).getVisibility());
    }

    @Test
    public void countTextsCountPeopleAndPostsAndAreEmptyForNone() {
        User user = new Gson().fromJson("{\"user_fllow_count\":5,\"user_fans_count\":0,"
                + "\"commentCount\":3,\"discussCount\":-1}", User.class);
        assertEquals("5人", user.getFollowCount());
        // Both 0 and -1 give an empty string; only positive counts get a unit.
        assertEquals("", user.getFansCount());
        assertEquals("3条", user.getCollocationCount());
        assertEquals("", user.getSelectionCount());
        // Changing the fields after parsing changes what the getters return, so the text is built
        // from the fields on each call.
        user.fansCount = 1;
        user.selectionCount = 12;
        assertEquals("1人", user.getFansCount());
        assertEquals("12条", user.getSelectionCount());
    }
}
