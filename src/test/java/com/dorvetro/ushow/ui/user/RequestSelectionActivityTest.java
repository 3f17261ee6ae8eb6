/*
 * Tests the vote screen, whose list holds two to three options, each with an image strip of up to
 * three images. Option, titles, strip and addTile scroll an option row into view by its index past
 * the list headers and read its views, so each step sees the current layout. The tests add and
 * remove options, fill strips from album images made by PostingTestCase, and send the vote. They
 * check the refusals for too few options or missing images, the dropping of an empty option, the
 * retry after a cut network, and the stored post's type, text, images and selections.
 */
package com.dorvetro.ushow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvetro.ushow.PostingTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.chooseimage.PreviewPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestSelectionActivityTest extends PostingTestCase {

    @Test
    public void aVoteOfTwoToThreeOptionsUploadsTheirImagesPostsTypeTwoAndOpensIt() throws Exception {
        int user = loginNewUser().id;
        // Four album images: three for one option and one for another.
        for (int i = 0; i < 4; i++) {
            albumImage("DCIM/Camera/", 60, 40);
        }
        final RequestSelectionActivity screen = start(RequestSelectionActivity.class, null);
        // A new vote starts with two options.
        assertEquals(Arrays.asList("选项A", "选项B"), titles(screen));
        View addOption = screen.findViewById(R.id.btn_add_selection);
        click(addOption);
        assertEquals(Arrays.asList("选项A", "选项B", "选项C"), titles(screen));
        // Three options is the limit, so adding the third disables the add button.
        assertFalse(addOption.isEnabled());
        click(option(screen, 0).findViewById(R.id.icon_remove));
        // The confirmation names the option by its current title.
        assertEquals("确定移除选项A？", dialogMessage());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // the options after it move up and take its title
        assertEquals(Arrays.asList("选项A", "选项B"), titles(screen));
        // Back below three options, the add button is enabled again.
        assertTrue(addOption.isEnabled());

        ((EditText) screen.findViewById(R.id.edit_text)).setText("约会穿哪套？");
        click(addTile(screen, 1));
        chooseFromAlbum(screen, 1);
        // One image plus the add tile make two children.
        assertEquals(2, strip(screen, 1).getChildCount());
        click(addTile(screen, 0));
        // The album chooser is asked for at most 3 images, since option A still has room for all
        // three. Peeking leaves the intent in the queue.
        assertEquals(3, shadowOfApp().peekNextStartedActivity().getIntExtra("count", 0));
        chooseFromAlbum(screen, 2, 3, 4);
        // three images leave no add tile: the last tile is an image
        assertEquals(3, strip(screen, 0).getChildCount());
        click(addTile(screen, 0));
        // With the strip full, its last tile is an image, and tapping it opens the preview.
        assertEquals(PreviewPhotoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The title bar's function button sends: it uploads the images, posts the vote, closes the
        // screen and opens the new post.
        click(titleFunction(screen));
        waitFor(() -> screen.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Intent detail = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        Collocation post = myPosts(user).get(0);
        assertEquals(post.id, detail.getIntExtra("id", -1));
        // A vote is posted as colType 2.
        assertEquals(2, post.colType);
        assertEquals("约会穿哪套？", post.content);
        // sent as "a,b,c|d"
        List<String> images = post.images;
        // The flat image list holds A's three images, then B's one, and the selections split it
        // the same way: [[a,b,c],[d]].
        assertEquals(Arrays.asList(images.subList(0, 3), images.subList(3, 4)), post.selections);
    }

    @Test
    public void sendNeedsTwoOptionsWithImagesAndDropsAnEmptyThirdOne() throws Exception {
        int user = loginNewUser().id;
        albumImage("DCIM/Camera/", 60, 40);
        albumImage("DCIM/Camera/", 40, 60);
        final RequestSelectionActivity screen = start(RequestSelectionActivity.class, null);
        click(option(screen, 1).findViewById(R.id.icon_remove));
        // Removing option B leaves one option, which is too few to send.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        click(titleFunction(screen));
        assertEquals("请添加至少2个或以上选项", ShadowToast.getTextOfLatestToast());

        click(screen.findViewById(R.id.btn_add_selection));
        click(addTile(screen, 0));
        // Option A gets an image, but the new option B has none, so the next send is refused for
        // the missing image.
        chooseFromAlbum(screen, 1);
        click(titleFunction(screen));
        assertEquals("选项至少添加1张图片", ShadowToast.getTextOfLatestToast());

        click(addTile(screen, 1));
        chooseFromAlbum(screen, 2);
        // Option B is filled, then an empty option C is added for the send to drop.
        click(screen.findViewById(R.id.btn_add_selection));
        // the empty third option is gone from the screen too, even when the upload then fails
        String port = cutNetwork();
        click(titleFunction(screen));
        waitFor(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("选项A", "选项B"), titles(screen));
        // With C dropped, the list is back to two options and the add button is enabled again.
        assertTrue(screen.findViewById(R.id.btn_add_selection).isEnabled());
        System.setProperty("http.proxyPort", port);
        click(titleFunction(screen));
        waitFor(() -> screen.isFinishing());
        Collocation post = myPosts(user).get(0);
        // An empty text is posted as this default question.
        assertEquals("大家觉得我穿哪套好看？", post.content);
        assertEquals(2, post.selections.size());
    }

    @Test
    public void aVoteWhoseUploadFailedPostsAllItsImagesWhenSentAgain() throws Exception {
        int user = loginNewUser().id;
        albumImage("DCIM/Camera/", 60, 40);
        albumImage("DCIM/Camera/", 40, 60);
        final RequestSelectionActivity screen = start(RequestSelectionActivity.class, null);
        click(addTile(screen, 0));
        chooseFromAlbum(screen, 1);
        click(addTile(screen, 1));
        chooseFromAlbum(screen, 2);

        // The first send fails at the upload step.
        String port = cutNetwork();
        click(titleFunction(screen));
        waitFor(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("http.proxyPort", port);
        click(titleFunction(screen));
        waitFor(() -> screen.isFinishing());
        // The resend posts both images, so none of the images from the failed attempt is lost.
        assertEquals(2, myPosts(user).get(0).images.size());
    }

    /**
     * ListView only keeps views for visible rows. So the option is selected to scroll it into
     * view, the looper idles to lay it out, and its child is found relative to the first visible
     * position.
     */
    private static View option(RequestSelectionActivity screen, int index) {
        ListView list = screen.findViewById(R.id.list_view);
        // Header rows come before the options, so they are added to the index.
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> titles(RequestSelectionActivity screen) {
        List<String> titles = new ArrayList<>();
        ListView list = screen.findViewById(R.id.list_view);
        // The count without the headers is the number of options.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++) {
            titles.add(((TextView) option(screen, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static ViewGroup strip(RequestSelectionActivity screen, int index) {
        return option(screen, index).findViewById(R.id.image_list_view);
    }

    /** The last tile of the option's image strip: the add tile below three images. */
    private static View addTile(RequestSelectionActivity screen, int index) {
        ViewGroup strip = strip(screen, index);
        return strip.getChildAt(strip.getChildCount() - 1);
    }
}
