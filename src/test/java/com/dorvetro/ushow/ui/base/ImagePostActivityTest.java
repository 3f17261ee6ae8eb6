/*
 * Exercises ImagePostActivity.upload through RequsetCollocationActivity. Given local paths and an
 * http URL, it completes with the http URL first, unchanged, followed by JPEG copies of the local
 * files in input order, with the large one scaled down. No upload_ temporary files are left in the
 * cache. With the network cut, it calls onError once and not onComplete, and the caller's list is
 * left holding only the image where the upload stopped.
 */
package com.dorvetro.ushow.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvetro.ushow.PostingTestCase;
import com.dorvetro.ushow.ui.user.RequsetCollocationActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ImagePostActivityTest extends PostingTestCase {

    @Test
    public void uploadKeepsUploadedHttpImagesSendsSmallerCopiesAndStopsAtTheFirstError() throws Exception {
        loginNewUser();
        String big = albumImage("DCIM/Camera/", 3000, 2000);
        String small = albumImage("DCIM/Camera/", 60, 40);
        String uploaded = serverImage();
        RequsetCollocationActivity screen = start(RequsetCollocationActivity.class, null);
        final List<List<String>> completed = new ArrayList<>();
        // A one-element array lets the anonymous listener count errors.
        final int[] errors = new int[1];
        ImagePostActivity.OnUploadListener listener = new ImagePostActivity.OnUploadListener() {
            @Override
            public void onComplete(List<String> images) {
                completed.add(images);
            }

            @Override
            public void onError() {
                errors[0]++;
            }
        };
        // A mutable copy is passed because upload removes entries from the list, as the second
        // call shows.
        screen.upload(new ArrayList<>(Arrays.asList(big, uploaded, small)), listener);
        waitFor(() -> completed.size() == 1);
        List<String> urls = completed.get(0);
        assertEquals(3, urls.size());
        // The input order big, uploaded, small comes back as uploaded, then big's copy, then
        // small's copy.
        assertEquals(uploaded, urls.get(0));
        // the stand-in holds JPEG copies, the big photo's at most 1280 pixels long
        assertTrue(urls.get(1), urls.get(1).endsWith(".jpg"));
        BufferedImage bigCopy = ImageIO.read(new URL(urls.get(1)));
        // 3000x2000 becomes 750x500, keeping the 3:2 ratio.
        assertEquals(750, bigCopy.getWidth());
        assertEquals(500, bigCopy.getHeight());
        // The 60-pixel image keeps its width.
        assertEquals(60, ImageIO.read(new URL(urls.get(2))).getWidth());
        // The temporary upload_ copies are removed once the upload completes.
        assertEquals(0, app.getCacheDir().list((dir, name) -> name.startsWith("upload_")).length);

        String port = cutNetwork();
        List<String> images = new ArrayList<>(Arrays.asList(small, big));
        screen.upload(images, listener);
        waitFor(() -> errors[0] == 1);
        // Restores the proxy port that cutNetwork saved.
        System.setProperty("http.proxyPort", port);
        // Idling runs any pending main-thread callbacks, so a late onComplete or second onError
        // would show in the counts below.
        shadowOf(Looper.getMainLooper()).idle();
        // small has been removed from the list, and big, where the upload stopped, remains.
        assertEquals(Arrays.asList(big), images);
        assertEquals(1, completed.size());
        assertEquals(1, errors[0]);
    }
}
