/*
 * Exercises the collocation detail screens for users and stylists: tabbed talk, comment, like and
 * vote rows, liking, voting, sharing, commenting with images, the long-press reply, copy and
 * delete menu, the stylist's respond and finish flow, and the bottom buttons for each status. It
 * also unit-checks the detail adapter, the options dialog and the vote card. Data is set up
 * through ServerApi calls wrapped in ok, and screens are opened with open, which waits for the
 * detail to load. They are then read through helpers: rows flattens each list row into its texts,
 * menu drives the long-press popup and buttons encodes the bottom area as a string. storeAccount
 * switches the signed-in account between opens, so one collocation can be seen as owner, guest and
 * stylist.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.*;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.CollocationDetailRecyclerAdapter;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.stylist.*;
import com.dorvetro.ushow.ui.user.*;
import com.dorvetro.ushow.view.*;
import com.dorvetro.ushow.view.card.comment.VoteTitleCard;
import com.library.framework.view.PullGridView;
import com.library.framework.view.PullRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

public class CollocationDetailTest extends CollocationTestCase {

    /**
     * Starts the screen with the collocation id in the "id" extra, then waits until bar(detail) is
     * visible, which the tests take as the sign that the detail has loaded.
     */
    private <T extends Activity> T open(Class<T> type, int colId) throws Exception {
        final T detail = start(type, new Intent(app, type).putExtra("id", colId));
        waitFor(() -> bar(detail).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row of the list below the owner card, brought on screen. */
    private static View row(Activity detail, int index) {
        // Position index + 1 skips the owner card at adapter position 0; scrolling and laying out
        // is retried up to ten times until a holder is bound, and if none is, holder.itemView
        // throws NullPointerException.
        RecyclerView list = recycler((PullRecyclerView) detail.findViewById(R.id.pull_recycler_view));
        RecyclerView.ViewHolder holder = null;
        // a list just told of new data has no holders until the next frame lays it out
        for (int i = 0; i < 10 && holder == null; i++) {
            list.scrollToPosition(index + 1);
            layout(list);
            holder = list.findViewHolderForAdapterPosition(index + 1);
        }
        return holder.itemView;
    }

    /** The texts of each row below the owner card, joined by "|". */
    private static List<String> rows(Activity detail) {
        List<String> rows = new ArrayList<>();
        // Reads adapter positions 1 to itemCount - 2, leaving out the owner card at 0 and the last
        // position; for example, an item count of 6 gives four rows.
        int count = ((PullRecyclerView) detail.findViewById(R.id.pull_recycler_view)).getAdapter().getItemCount() - 2;
        for (int i = 0; i < count; i++) {
            rows.add(String.join("|", texts(row(detail, i))));
        }
        return rows;
    }

    /** Long-presses a row, taps the menu entry with that title and gives the titles offered. */
    private static List<String> menu(Activity detail, int row, String choice) {
        // The long press opens a popup whose list adapter holds CustomPopupMenu.MenuItem entries;
        // their titles are collected in order before the entry titled choice is clicked.
        row(detail, row).performLongClick();
        ListView list = shadowOfApp().getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((CustomPopupMenu.MenuItem) list.getAdapter().getItem(i)).title);
        }
        list.performItemClick(null, titles.indexOf(choice), 0);
        return titles;
    }

    /** The comment screen the detail started, with the text typed. */
    private CommentActivity comment(String content) {
        // Starts the comment screen from the intent the detail launched last, so it must come
        // right after a click that started one.
        CommentActivity comment = start(CommentActivity.class, nextStarted());
        ((EditText) comment.findViewById(R.id.edit_text)).setText(content);
        return comment;
    }

    private static void send(Activity comment) throws Exception {
        // Waits until the comment screen finishes, which the tests take as the sign that the send
        // went through.
        click(comment.findViewById(R.id.layoutFunction));
        waitFor(comment::isFinishing);
    }

    /** A picture file as the album holds it. */
    private String photo(String name) throws Exception {
        // Writes a 40×30 PNG into the app's cache directory and returns its path, the form the
        // album's "images" result carries.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void userDetailShowsTalkDiscussionAndLikesByTabLikesUnlikesAndEvaluates() throws Exception {
        Account owner = loginNewUser();
        // Type 1 is the collocation with stylist talk and likes; type 2, used in the other tests
        // with two pictures, is the voting kind without a like button.
        final int col = post(owner, 1, "婚礼穿什么", "");
        Account stylist = loginStylist();
        // In responseCollocation, argument 1 is the stylist taking the collocation and 2 the
        // stylist finishing the service.
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 1, l));
        ok(l -> ServerApi.postComment(stylist.id, col, "试试浅色西装", "", 1, -1, l));
        Account guest = loginNewUser();
        ok(l -> ServerApi.postComment(guest.id, col, "好看", "", 2, -1, l));

        final UserCollocationDetailActivty detail = open(UserCollocationDetailActivty.class, col);
        assertEquals("搭配详情", text(detail, R.id.tvTitle));
        // Four rows: the talk tab title with its count, the stylist's talk, the comment and like
        // tabs, and the guest's comment under the comment tab.
        List<String> rows = rows(detail);
        assertEquals(4, rows.size());
        assertEquals("指导互动 1", rows.get(0));
        assertTrue(rows.get(1).startsWith(stylist.name) && rows.get(1).endsWith("试试浅色西装"));
        assertEquals("评价 1|赞 0", rows.get(2));
        assertTrue(rows.get(3).startsWith(guest.name) && rows.get(3).endsWith("好看"));

        // Liking raises the like tab count from 0 to 1 and changes the button label to the cancel
        // text.
        click(detail.findViewById(R.id.btn_like));
        waitFor(() -> rows(detail).get(2).equals("评价 1|赞 1"));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消赞", text(detail, R.id.btn_like_text));
        // Switching row 2 to its like tab lists the likers; the guest, signed in last, is the only
        // one.
        click(row(detail, 2).findViewById(R.id.tab_1));
        assertEquals(guest.name, rows(detail).get(3));
        click(detail.findViewById(R.id.btn_like));
        // Unliking empties the like tab, so the list shrinks to three rows.
        waitFor(() -> rows(detail).size() == 3 && rows(detail).get(2).equals("评价 1|赞 0"));
        assertEquals("已取消赞", ShadowToast.getTextOfLatestToast());

        // finished by the stylist: the owner is asked to evaluate; "还需指导" sends it back
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 2, l));
        // The owner becomes the signed-in user for the next open, and opening the finished
        // collocation shows the evaluate popup at once.
        storeAccount(owner);
        final UserCollocationDetailActivty mine = open(UserCollocationDetailActivty.class, col);
        PopupWindow evaluate = shadowOfApp().getLatestPopupWindow();
        assertTrue(evaluate.isShowing());
        // btn_no sends the collocation back to the stylist: the owner can comment again and the
        // server status returns to 2.
        click(evaluate.getContentView().findViewById(R.id.btn_no));
        waitFor(() -> text(mine, R.id.btn_feedback).equals("发表评论"));
        assertEquals(2, detail(owner.id, col).col.status);

        ok(l -> ServerApi.responseCollocation(stylist.id, col, 2, l));
        Activity again = open(UserCollocationDetailActivty.class, col);
        evaluate = shadowOfApp().getLatestPopupWindow();
        // btn_yes then btn_ok submit the evaluation; afterwards only the button bar is left at the
        // bottom and the server status is 4.
        click(evaluate.getContentView().findViewById(R.id.btn_yes));
        click(evaluate.getContentView().findViewById(R.id.btn_ok));
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[bar]", buttons(again));
        assertEquals(4, detail(owner.id, col).col.status);
    }

    @Test
    public void userDetailVotesAndAnOptionRowListsItsVoters() throws Exception {
        int col = post(loginNewUser(), 2, "哪件好", PIC + "|" + PIC);
        Account voter = loginNewUser();
        final UserCollocationDetailActivty detail = open(UserCollocationDetailActivty.class, col);
        assertEquals("点评详情", text(detail, R.id.tvTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_like).getVisibility());

        // The vote dialog shows one row per option, two here, so option_2 is hidden; btn_1 votes
        // the second option, which is why the voter is listed under "选项B".
        click(detail.findViewById(R.id.btn_vote));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.option_0).getRootView();
        assertEquals(View.GONE, dialog.findViewById(R.id.option_2).getVisibility());
        click(dialog.findViewById(R.id.btn_1));
        waitFor(() -> rows(detail).get(0).equals("评价 0|投票 1"));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        // Tab 1 of the title row lists each option with its vote count, then each voter with the
        // option they chose.
        click(row(detail, 0).findViewById(R.id.tab_1));
        assertEquals(Arrays.asList("选项A|0|选项B|1", voter.name + "|选项B"), rows(detail).subList(1, 3));

        // job 24: the option's row lists who voted for it
        click(row(detail, 1).findViewById(R.id.item_option_1));
        // The option's row starts OptionUsersActivity, titled with the option's name and listing
        // the voter.
        OptionUsersActivity users = start(OptionUsersActivity.class, nextStarted());
        assertEquals("选项B", text(users, R.id.tvTitle));
        assertTrue(texts(users.getWindow().getDecorView()).contains(voter.name));
    }

    @Test
    public void shareHandsTheTextAndTheCollocationsUrlToTheShareSheet() throws Exception {
        int col = post(loginNewUser(), 2, "哪件好", PIC + "|" + PIC);
        click(open(UserCollocationDetailActivty.class, col).findViewById(R.id.btn_share));
        // The share button starts a chooser that wraps an ACTION_SEND intent; the text is trimmed
        // before the compare because only the URL is expected in it.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // the detail shares no text of its own, only the url
        assertEquals("http://share.example/collocation/" + col, share.getStringExtra(Intent.EXTRA_TEXT).trim());
        assertEquals("UShow", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void commentsWithImagesThenRepliesCopiesAndDeletesThroughTheLongPressMenu() throws Exception {
        Account owner = loginNewUser();
        final int col = post(owner, 2, "哪件好", PIC + "|" + PIC);
        Account guest = loginNewUser();
        final UserCollocationDetailActivty detail = open(UserCollocationDetailActivty.class, col);
        click(detail.findViewById(R.id.btn_comment));
        CommentActivity comment = comment("配色不错");
        GridView grid = comment.findViewById(R.id.grid_view);
        // Item 0 of the image grid opens the album.
        grid.performItemClick(null, 0, 0);
        Intent album = nextStarted();
        assertEquals(ChooseLocalImageActivity.class.getName(), album.getComponent().getClassName());
        // the album hands back the chosen paths
        shadowOf(comment).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images",
                new ArrayList<>(Arrays.asList(photo("a.png"), photo("b.png")))));
        // The grid counts the two chosen pictures plus one more cell, three in all.
        assertEquals(3, grid.getAdapter().getCount());
        send(comment);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(detail).size() == 2);
        assertTrue(rows(detail).get(1).endsWith("配色不错"));
        // A comment with images shows them in its row's image_3_3 view.
        assertTrue(row(detail, 1).findViewById(R.id.image_3_3).isShown());
        // The server stores both images as uploaded URLs on its own host.
        List<String> images = detail(guest.id, col).discussList.get(0).images;
        assertEquals(2, images.size());
        assertTrue(images.get(0).startsWith("http://api.wardrobe.example/"));

        // the owner replies through the long-press menu
        storeAccount(owner);
        final Activity ownerView = open(UserCollocationDetailActivty.class, col);
        // On another user's comment the owner is offered copy and reply; on their own comment the
        // guest gets copy and delete.
        assertEquals(Arrays.asList("复制", "回复"), menu(ownerView, 1, "回复"));
        CommentActivity reply = comment("谢谢");
        assertEquals("回复@" + guest.name, text(reply, R.id.tvTitle));
        send(reply);
        waitFor(() -> rows(ownerView).size() == 3);
        // The reply is a row of its own whose text is prefixed with the replied-to user's name.
        assertTrue(rows(ownerView).get(2).endsWith("回复@" + guest.name + "：谢谢"));

        // the guest copies and deletes their own
        storeAccount(guest);
        final Activity guestView = open(UserCollocationDetailActivty.class, col);
        assertEquals(Arrays.asList("复制", "删除"), menu(guestView, 1, "复制"));
        // Copy puts the comment text on the system clipboard and shows a toast.
        assertEquals("配色不错", ((ClipboardManager) app.getSystemService("clipboard")).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Deleting the guest's comment leaves the owner's reply as row 1, and the server keeps a
        // single discussion entry.
        menu(guestView, 1, "删除");
        waitFor(() -> rows(guestView).size() == 2);
        assertTrue(rows(guestView).get(1).endsWith("谢谢"));
        assertEquals(1, detail(guest.id, col).discussList.size());
    }

    @Test
    public void stylistDetailRespondsCommentsOpensTheWardrobeByCategoryAndFinishes() throws Exception {
        Account owner = loginNewUser();
        final int col = post(owner, 1, "见家长穿什么", "");
        ok(l -> ServerApi.addClothes(owner.id, 1, "白衬衫", PIC, l));
        Account stylist = loginStylist();
        final StylistCollocationDetailActivty detail = open(StylistCollocationDetailActivty.class, col);
        final Button action = detail.findViewById(R.id.btn_action);
        // Before responding, the stylist sees the disabled waiting label plus the respond action.
        assertEquals("等待搭配师响应(off)+响应", buttons(detail));

        // The action asks for confirmation in a dialog, and only its positive button sends the
        // request.
        click(action);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(() -> buttons(detail).equals("发表评论+结束服务"));
        // Responding records the stylist as the collocation's stylist on the server.
        assertEquals(stylist.id, detail(owner.id, col).col.stylistId);
        click(detail.findViewById(R.id.btn_feedback));
        send(comment("试试藏青色"));
        waitFor(() -> rows(detail).get(0).equals("指导互动 1"));
        assertTrue(rows(detail).get(1).endsWith("试试藏青色"));
        // a pull that fails keeps the rows and ends the pull
        String port = cutNetwork();
        PullRecyclerView pull = detail.findViewById(R.id.pull_recycler_view);
        int toasts = ShadowToast.shownToastCount();
        pullDown(pull);
        // settle runs inside the wait so that the failed pull can post its error; a toast count
        // above the one taken before shows the failure was reported.
        waitFor(() -> { settle(); return ShadowToast.shownToastCount() > toasts; });
        assertFalse(pull.isRefreshing());
        System.setProperty("http.proxyPort", port);

        // the title's "TA的衣橱" opens the owner's wardrobe, by category
        click(detail.findViewById(R.id.layoutFunction));
        Intent intent = nextStarted();
        assertEquals(owner.id, intent.getIntExtra("id", -1));
        WardrobeActivity wardrobe = start(WardrobeActivity.class, intent);
        final PullGridView grid = wardrobe.findViewById(R.id.pull_grid_view);
        // Waits for the grid's adapter to exist and show the one shirt added above.
        waitFor(() -> grid.getGridView().getAdapter() != null && clothes(grid) == 1);
        click(wardrobe.findViewById(R.id.switcher));
        ListView types = shadowOfApp().getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // Position 2 of the category list is "裤子", the one picked last below.
        assertEquals("裤子", types.getAdapter().getItem(2));
        // a category picked while the one before it loads shows only its own clothes
        types.performItemClick(null, 1, 1);
        // Picking position 1 and then position 2 at once: the grid must end with 裤子's title and no
        // clothes, even though the request for position 1 went out first.
        types.performItemClick(null, 2, 2);
        waitFor(() -> "裤子".equals(text(wardrobe, R.id.tvTitle)) && clothes(grid) == 0);

        // Finishing the service the same way leaves the stylist waiting for the owner, with server
        // status 3.
        click(action);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(() -> buttons(detail).equals("等待用户确认(off)"));
        assertEquals(3, detail(owner.id, col).col.status);
    }

    private static int clothes(PullGridView grid) {
        // The grid's adapter wraps the one holding the clothes, so the count is read from the
        // wrapped adapter.
        return ((WrapperListAdapter) grid.getGridView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** What the bottom of a detail screen offers: the feedback button, the button bar, the action. */
    private static String buttons(Activity detail) {
        // Encodes the bottom area as text: the feedback label with "(off)" when it is disabled,
        // "[bar]" when the button bar shows, and "+" and the action label when the action shows;
        // for example, "等待搭配师响应(off)+响应" is a disabled feedback button plus the respond action.
        Button feedback = detail.findViewById(R.id.btn_feedback);
        Button action = detail.findViewById(R.id.btn_action);
        String offer = feedback.getVisibility() == View.VISIBLE
                ? feedback.getText() + (feedback.isEnabled() ? "" : "(off)") : "";
        if (detail.findViewById(R.id.bottom_btn_layout).getVisibility() == View.VISIBLE) {
            offer += "[bar]";
        }
        return action.getVisibility() == View.VISIBLE ? offer + "+" + action.getText() : offer;
    }

    /** The buttons as the owner, another user and the stylist see them. */
    private List<String> buttonsSeen(int col, Account owner, Account guest, Account stylist) throws Exception {
        // The stylist opens the stylist screen and the owner and guest the user screen; each open
        // starts a new activity with that account stored.
        List<String> seen = new ArrayList<>();
        for (Account account : Arrays.asList(owner, guest, stylist)) {
            storeAccount(account);
            seen.add(buttons(account == stylist ? open(StylistCollocationDetailActivty.class, col)
                    : open(UserCollocationDetailActivty.class, col)));
        }
        return seen;
    }

    @Test
    public void commentAndActionButtonsFollowTheStatusOnBothDetailScreens() throws Exception {
        Account owner = loginNewUser();
        final int col = post(owner, 1, "年会穿什么", "");
        int vote = post(owner, 2, "哪件好", PIC + "|" + PIC);
        Account guest = loginNewUser();
        Account stylist = loginStylist();
        // For each status the owner sees the feedback button, a guest only the bar, and the
        // stylist the feedback button plus the action; after the evaluation, and for the vote
        // collocation, all three see only the bar.
        assertEquals(Arrays.asList("等待搭配师响应(off)", "[bar]", "等待搭配师响应(off)+响应"),
                buttonsSeen(col, owner, guest, stylist));
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 1, l));
        assertEquals(Arrays.asList("发表评论", "[bar]", "发表评论+结束服务"), buttonsSeen(col, owner, guest, stylist));
        ok(l -> ServerApi.responseCollocation(stylist.id, col, 2, l));
        assertEquals(Arrays.asList("服务已结束，去评价", "[bar]", "等待用户确认(off)"), buttonsSeen(col, owner, guest, stylist));
        ok(l -> ServerApi.evaluateCollocation(owner.id, col, 2, l));
        assertEquals(Arrays.asList("[bar]", "[bar]", "[bar]"), buttonsSeen(col, owner, guest, stylist));
        assertEquals(Arrays.asList("[bar]", "[bar]", "[bar]"), buttonsSeen(vote, owner, guest, stylist));
    }

    @Test
    public void detailRowsPinTheTalkAndARemovedCommentLeavesBothCommentLists() {
        PullRecyclerView pull = new PullRecyclerView(app, null);
        CollocationDetailRecyclerAdapter adapter = new CollocationDetailRecyclerAdapter(pull);
        pull.setAdapter(adapter);
        CollocationDetail detail = new CollocationDetail();
        detail.col = new Collocation();
        detail.col.colType = 2;
        adapter.setDetailData(detail);
        // A type 2 detail with no comments: its item count and first view type are recorded before
        // the data changes.
        List<Integer> types = new ArrayList<>(Arrays.asList(adapter.getItemCount(), adapter.getItemViewType(0)));
        detail.col.colType = 1;
        // Comments 1 and 2 go in commentList and 3 and 4 in discussList; comment 2 has one image
        // and comment 4 has three.
        detail.commentList = Arrays.asList(comment(1, 0), comment(2, 1));
        detail.discussList = Arrays.asList(comment(3, 0), comment(4, 3));
        adapter.setDetailData(detail);
        // The removed comments are new objects with matching ids but no images, and they still
        // take the listed comments out, one from each list.
        adapter.removeComment(comment(2, 0));
        adapter.removeComment(comment(3, 0));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // One comment is left in each list, giving four rows of which the title rows at positions
        // 0 and 2 each count one.
        assertEquals(Arrays.asList(1, 6, 0, 2, 1, 4), types);
        assertEquals(1, adapter.getItem(0).guideConnt);
        assertEquals(1, adapter.getItem(2).commentConnt);
        // the guide title goes with the last pinned comment
        adapter.removeComment(comment(1, 0));
        // Once the guide comment is gone, position 0 holds the comment title, whose view type 1
        // was at position 2 before.
        assertEquals(1, adapter.getItemViewType(0));
    }

    /**
     * Builds a Comment with the given id and that many copies of PIC as its images, so images is
     * an empty list rather than null when the count is 0.
     */
    private static Comment comment(int id, int images) {
        Comment comment = new Comment();
        comment.id = id;
        comment.images = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            comment.images.add(PIC);
        }
        return comment;
    }

    @Test
    public void optionsDialogShowsOneRowPerOptionMarksTheVoteAndAnswersOneBased() {
        // A one-element array lets the lambda record the chosen option.
        final int[] picked = {0};
        OptionsSelectDialog dialog = new OptionsSelectDialog(start(Activity.class, null));
        dialog.setOnSelectedListener(option -> picked[0] = option);
        // setSelection(count, selected) takes a one-based selection: (3, 2) shows three rows with
        // option_1 marked, and (2, 0) below marks none and hides option_2.
        dialog.setSelection(3, 2);
        dialog.show();
        int[] rows = {R.id.option_0, R.id.option_1, R.id.option_2};
        List<String> seen = new ArrayList<>();
        for (int row : rows) {
            seen.add(dialog.findViewById(row).getVisibility() + ":" + dialog.findViewById(row).isSelected());
        }
        dialog.setSelection(2, 0);
        for (int row : rows) {
            seen.add(dialog.findViewById(row).getVisibility() + ":" + dialog.findViewById(row).isSelected());
        }
        assertEquals(Arrays.asList("0:false", "0:true", "0:false", "0:false", "0:false", "8:false"), seen);
        // Closing with the icon does not call the listener, so picked stays 0.
        click(dialog.findViewById(R.id.icon_close));
        assertFalse(dialog.isShowing());
        assertEquals(0, picked[0]);
        dialog.show();
        // btn_1 sends 2 to the listener, the one-based option number, and closes the dialog.
        click(dialog.findViewById(R.id.btn_1));
        assertEquals(2, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void voteRowsScaleTheBarsToAllVotesAndHideAMissingOption() {
        DetailItem item = new DetailItem(7);
        // Option 0 has two voters, option 1 is null and option 2 has one; getOptionCount still
        // counts the null slot, giving 3.
        item.options.add(Arrays.asList(new User(), new User()));
        item.options.add(null);
        item.options.add(Arrays.asList(new User()));
        assertEquals(3, item.getOptionCount());
        VoteTitleCard card = new VoteTitleCard(app);
        card.setItemData(item);
        ProgressBar first = card.findViewById(R.id.option_bar_0);
        // Each bar's maximum is the total vote count, 2 + 0 + 1 = 3, and its progress is the
        // option's own count, 2 for the first option.
        assertEquals(Arrays.asList(3, 2), Arrays.asList(first.getMax(), first.getProgress()));
        // The row of the null option is hidden, while the third option's count text reads "1".
        assertEquals(View.GONE, card.findViewById(R.id.item_option_1).getVisibility());
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_option_count_2)).getText().toString());
    }
}
