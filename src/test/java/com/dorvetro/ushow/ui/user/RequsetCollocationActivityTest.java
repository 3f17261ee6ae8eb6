/*
 * Tests the stylist request form. A send with no text is refused first. Nine album images are then
 * chosen through the grid's add cell and the menu, and the test checks that a full grid turns its
 * last cell into a preview link. The post is then sent, and the stored type-1 post, its images,
 * and the detail screen it opens are checked.
 */
package com.dorvetro.ushow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvetro.ushow.PostingTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.chooseimage.PreviewPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RequsetCollocationActivityTest extends PostingTestCase {

    @Test
    public void aRequestNeedsTextUploadsItsAlbumImagesAndOpensTheNewPost() throws Exception {
        int user = loginNewUser().id;
        // Nine images are as many as the grid takes.
        for (int i = 0; i < 9; i++) {
            albumImage("DCIM/Camera/", 60, 40);
        }
        RequsetCollocationActivity screen = start(RequsetCollocationActivity.class, null);
        // The text is checked before any image or upload.
        click(titleFunction(screen));
        assertEquals("请描述您的搭配需求", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edit_text)).setText("周末去海边，穿什么好？");
        GridView images = screen.findViewById(R.id.grid_view);
        // In an empty grid, cell 0 is the add cell. Tapping it offers a menu, and the album entry
        // opens the chooser.
        images.performItemClick(images.getChildAt(0), 0, 0);
        tapMenu("从本机相册选择");
        chooseFromAlbum(screen, 1, 2);
        // Two images plus the add cell make three cells, so the add cell is now at position 2.
        assertEquals(3, images.getAdapter().getCount());
        images.performItemClick(images.getChildAt(2), 2, 2);
        tapMenu("从本机相册选择");
        chooseFromAlbum(screen, 3, 4, 5, 6, 7, 8, 9);
        // nine images leave no add cell: the last cell opens the preview
        assertEquals(9, images.getAdapter().getCount());
        images.performItemClick(images.getChildAt(8), 8, 8);
        Intent preview = nextStarted();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        // The preview opens at the tapped position.
        assertEquals(8, preview.getIntExtra("index", -1));

        click(titleFunction(screen));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("已向造型师发送请求，请耐心等候对方响应。", dialogMessage());
        // Closing the sent dialog with this button finishes the form and opens the new post's
        // detail screen.
        click(sent.findViewById(R.id.btn_negative));
        assertTrue(screen.isFinishing());
        Intent detail = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());

        List<Collocation> mine = myPosts(user);
        assertEquals(1, mine.size());
        assertEquals(mine.get(0).id, detail.getIntExtra("id", -1));
        // A stylist request is posted as colType 1.
        assertEquals(1, mine.get(0).colType);
        assertEquals(9, mine.get(0).images.size());
        // The detail screen gets a delivered copy of the intent and shows the request's text once
        // it has loaded.
        final UserCollocationDetailActivty shown = start(UserCollocationDetailActivty.class, delivered(detail));
        waitFor(() -> withText(shown.getWindow().getDecorView(), "周末去海边，穿什么好？") != null);
    }
}
