/*
 * Tests the post chooser screen. For a user with no open request, the stylist option passes its
 * server check, closes the chooser and opens the request form. Once a type-1 request is posted
 * through ServerApi and awaited, the same option shows a refusal dialog instead. Confirming that
 * dialog only closes it: the chooser stays open and no screen starts. The vote option then opens
 * the vote screen and closes the chooser with no check.
 */
package com.dorvetro.ushow.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorvetro.ushow.PostingTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.server.ServerApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PostSelectActivityTest extends PostingTestCase {

    @Test
    public void askingAStylistPassesTheCheckOrShowsItsRefusalAndAVoteOpensTheVoteScreen() throws Exception {
        Account user = loginNewUser();
        final PostSelectActivity chooser = start(PostSelectActivity.class, null);
        click(withText(chooser.getWindow().getDecorView(), "找造型师搭配"));
        // The stylist option checks with the server first, so the chooser only finishes after that
        // answer.
        waitFor(() -> chooser.isFinishing());
        assertEquals(RequsetCollocationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a request of the user's still waits for a stylist: the stand-in refuses another one
        Answer<PostResult> posted = new Answer<PostResult>() {};
        // The request is awaited so it exists on the server before the second chooser runs its
        // check.
        ServerApi.postCollocation(user.id, "第一次求搭配", "", 1, posted);
        posted.await();
        PostSelectActivity again = start(PostSelectActivity.class, null);
        click(withText(again.getWindow().getDecorView(), "找造型师搭配"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("你还有一个搭配请求正在进行中，完成后才能发起新的请求", dialogMessage());
        // The positive button just dismisses the refusal. The three asserts after it show that no
        // screen starts and that the chooser stays open.
        click(refusal.findViewById(R.id.btn_positive));
        assertFalse(refusal.isShowing());
        assertFalse(again.isFinishing());
        assertNull(nextStarted());

        click(withText(again.getWindow().getDecorView(), "发起投票"));
        // No waitFor is needed here: the vote option starts its screen at once, with no server
        // check.
        assertEquals(RequestSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
