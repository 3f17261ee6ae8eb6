/*
 * Checks the photo viewer's save action for each kind of image. A served remote image is written
 * byte for byte under UShow/Image in external storage, named after the last path segment of its
 * URL. A URL whose download fails leaves no file and toasts a failure. A local album path is
 * refused without a download, and removed external storage is reported even for an image that
 * saved before. The title shows position/count and follows the pager.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.dorvetro.ushow.PostingTestCase;
import com.dorvetro.ushow.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoActivityTest extends PostingTestCase {

    @Test
    public void savesARemoteImageToStorageAndRefusesALocalOne() throws Exception {
        loginNewUser();
        String url = serverImage();
        // This URL is expected to fail to download, so saving it must report failure.
        String missing = "http://api.wardrobe.example/Pic/file/gone.jpg";
        String local = albumImage("DCIM/Camera/", 60, 40);
        // what PhotoActivity.start hands it, from a post's image
        Intent intent = new Intent(app, PhotoActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(url, missing, local)))
                .putExtra("index", 0);
        PhotoActivity photo = start(PhotoActivity.class, intent);
        // The title is the index plus one over the three images: index 0 gives "1/3".
        assertEquals("1/3", text(photo, R.id.tvTitle));

        click(titleFunction(photo));
        waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
        // For a URL ending in "/a.jpg" the file is UShow/Image/a.jpg under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "UShow/Image/" + url.substring(url.lastIndexOf('/') + 1));
        // The saved file is compared with the bytes fetched again from the same URL.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }

        ViewPager pager = photo.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        assertEquals("2/3", text(photo, R.id.tvTitle));
        click(titleFunction(photo));
        waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no partial file behind.
        assertFalse(new File(saved.getParentFile(), "gone.jpg").exists());

        pager.setCurrentItem(2);
        click(titleFunction(photo));
        // No waiting is needed here: the refusal for a local path is immediate.
        assertEquals("本地图片无需下载", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pager.setCurrentItem(0);
        click(titleFunction(photo));
        // Page 0 saved successfully before, so the storage check comes ahead of any download.
        assertEquals("没有找到SD卡", ShadowToast.getTextOfLatestToast());
    }
}
