package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.stylist.WardrobeActivity;
import com.dorvetro.ushow.ui.user.OptionUsersActivity;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.view.CustomPopupMenu;
import com.library.framework.view.PullGridView;
import com.library.framework.view.PullRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollocationDetailTest extends CollocationTestCase {

    private static final String PIC = "http://api.wardrobe.example/Pic/file/category_2.png";

    private <T extends Activity> T open(Class<T> type, int colId) throws Exception {
        final T detail = start(type, new Intent(app, type).putExtra("id", colId));
        waitFor(() -> bar(detail).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The screen's own bottom bar (the owner card has a bottom_layout too). */
    private static View bar(Activity detail) {
        return (View) detail.findViewById(R.id.btn_feedback).getParent();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row views of the detail list below the owner card, each brought on screen. */
    private static View row(Activity detail, int index) {
        RecyclerView list = recycler((PullRecyclerView) detail.findViewById(R.id.pull_recycler_view));
        list.scrollToPosition(index + 1);
        layout(list);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** The texts of each row below the owner card, joined by "|". */
    private static List<String> rows(Activity detail) {
        List<String> rows = new ArrayList<>();
        int count = ((PullRecyclerView) detail.findViewById(R.id.pull_recycler_view)).getAdapter().getItemCount() - 2;
        for (int i = 0; i < count; i++) {
            rows.add(String.join("|", texts(row(detail, i))));
        }
        return rows;
    }

    /** Long-presses a row and taps the menu entry with that title; gives the titles offered. */
    private static List<String> menu(Activity detail, int row, String choice) {
        row(detail, row).performLongClick();
        ListView list = shadowOfApp().getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((CustomPopupMenu.MenuItem) list.getAdapter().getItem(i)).title);
        }
        list.performItemClick(null, titles.indexOf(choice), 0);
        return titles;
    }

    /** Types the text and taps 发送 on the comment screen the detail started. */
    private CommentActivity comment(String content) {
        CommentActivity comment = start(CommentActivity.class, nextStarted());
        ((EditText) comment.findViewById(R.id.edit_text)).setText(content);
        return comment;
    }

    private static void send(final Activity comment) throws Exception {
        click(comment.findViewById(R.id.layoutFunction));
        waitFor(comment::isFinishing);
    }

    private static boolean contains(List<String> rows, String text) {
        for (String row : rows) {
            if (row.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void userDetailShowsTalkDiscussionAndLikesByTabLikesUnlikesAndEvaluates() throws Exception {
        Account owner = loginNewUser();
        final int col = post(owner, 1, "婚礼穿什么", "");
        Account stylist = loginStylist();
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 1, l));
        ok(l -> ServerApi.postComment(stylist.id, col, "试试浅色西装", "", 1, -1, l));
        Account guest = loginNewUser();
        ok(l -> ServerApi.postComment(guest.id, col, "好看", "", 2, -1, l));

        final UserCollocationDetailActivty detail = open(UserCollocationDetailActivty.class, col);
        assertEquals("搭配详情", text(detail, R.id.tvTitle));
        List<String> rows = rows(detail);
        assertEquals(4, rows.size());
        assertEquals("指导互动 1", rows.get(0));
        assertTrue(rows.get(1).startsWith(stylist.name) && rows.get(1).endsWith("试试浅色西装"));
        assertEquals("评价 1|赞 0", rows.get(2));
        assertTrue(rows.get(3).startsWith(guest.name) && rows.get(3).endsWith("好看"));

        click(detail.findViewById(R.id.btn_like));
        waitFor(() -> rows(detail).get(2).equals("评价 1|赞 1"));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消赞", text(detail, R.id.btn_like_text));
        click(row(detail, 2).findViewById(R.id.tab_1));
        assertEquals(Arrays.asList(guest.name), rows(detail).subList(3, 4));
        click(detail.findViewById(R.id.btn_like));
        waitFor(() -> rows(detail).size() == 3 && rows(detail).get(2).equals("评价 1|赞 0"));
        assertEquals("已取消赞", ShadowToast.getTextOfLatestToast());

        // finished by the stylist: the owner is asked to evaluate; "还需指导" sends it back
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 2, l));
        storeAccount(owner);
        final UserCollocationDetailActivty mine = open(UserCollocationDetailActivty.class, col);
        PopupWindow evaluate = shadowOfApp().getLatestPopupWindow();
        assertTrue(evaluate.isShowing());
        click(evaluate.getContentView().findViewById(R.id.btn_no));
        waitFor(() -> text(mine, R.id.btn_feedback).equals("发表评论"));
        assertEquals(2, detail(owner.id, col).col.status);

        ok(l -> ServerApi.responseCollocation(stylist.id, col, 2, l));
        final UserCollocationDetailActivty again = open(UserCollocationDetailActivty.class, col);
        evaluate = shadowOfApp().getLatestPopupWindow();
        click(evaluate.getContentView().findViewById(R.id.btn_yes));
        click(evaluate.getContentView().findViewById(R.id.btn_ok));
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.btn_feedback).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bottom_btn_layout).getVisibility());
        assertEquals(4, detail(owner.id, col).col.status);
    }

    @Test
    public void userDetailVotesAndAnOptionRowListsItsVoters() throws Exception {
        Account owner = loginNewUser();
        int col = post(owner, 2, "哪件好", PIC + "|" + PIC);
        Account voter = loginNewUser();
        final UserCollocationDetailActivty detail = open(UserCollocationDetailActivty.class, col);
        assertEquals("点评详情", text(detail, R.id.tvTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_like).getVisibility());

        click(detail.findViewById(R.id.btn_vote));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.option_0).getRootView();
        assertEquals(View.GONE, dialog.findViewById(R.id.option_2).getVisibility());
        click(dialog.findViewById(R.id.btn_1));
        waitFor(() -> rows(detail).get(0).equals("评价 0|投票 1"));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        click(row(detail, 0).findViewById(R.id.tab_1));
        assertEquals(Arrays.asList("选项A|0|选项B|1", voter.name + "|选项B"), rows(detail).subList(1, 3));

        // job 24: the option's row lists who voted for it
        click(row(detail, 1).findViewById(R.id.item_option_1));
        Intent users = nextStarted();
        assertEquals(OptionUsersActivity.class.getName(), users.getComponent().getClassName());
        OptionUsersActivity list = start(OptionUsersActivity.class, users);
        assertEquals("选项B", text(list, R.id.tvTitle));
        assertTrue(texts(list.getWindow().getDecorView()).contains(voter.name));
    }

    @Test
    public void shareHandsTheTextAndTheCollocationsUrlToTheShareSheet() throws Exception {
        Account owner = loginNewUser();
        int col = post(owner, 2, "哪件好", PIC + "|" + PIC);
        UserCollocationDetailActivty detail = open(UserCollocationDetailActivty.class, col);
        click(detail.findViewById(R.id.btn_share));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(" http://share.example/collocation/" + col, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("UShow", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
