package com.dorvetro.ushow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.util.ImageUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Helpers of the posting and image tests: the device's album (its media store holding image files
 * the test wrote), storage and camera, the stand-in's posts, and taps on grids, menus and title bars.
 */
public abstract class PostingTestCase extends AppTestCase {

    @Before
    public void setUpDevice() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The device's media store: Robolectric's media provider, and the media scanner's answer to
     * MediaStore.scanFile, which Android asks when a file:// uri goes to the camera: the file is
     * indexed in the album, its content uri answered.
     */
    public static class MediaProvider extends ContentProvider {
        private final FakeMediaProvider mStore = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            mStore.attachInfo(getContext(), info);
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            File file = new File(arg);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.getExternalStorageDirectory().toPath()
                    .relativize(file.getParentFile().toPath()) + "/");
            Uri uri = mStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            mStore.update(uri, values, null, null);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // as on a device, a query's cursor hears of later changes to the album
            Cursor cursor = mStore.query(uri, projection, selection, args, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri inserted = mStore.insert(uri, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return inserted;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int updated = mStore.update(uri, values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return updated;
        }
    }

    /** The file behind a media store uri (what its openFile opens). */
    protected static String mediaFile(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** A photo in the album (folder: the first segment of relativePath): its media store row and file. */
    protected String albumImage(String relativePath, int width, int height) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        String path = mediaFile(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        writeImage(new File(path), width, height);
        return path;
    }

    protected static void writeImage(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, width / 2, height / 2);
        ImageIO.write(image, file.getName().endsWith(".jpg") ? "jpg" : "png", file);
    }

    /** An image file uploaded to the stand-in through ServerApi.uploadImage: its http URL. */
    protected String serverImage() throws Exception {
        File file = File.createTempFile("server", ".png");
        writeImage(file, 40, 30);
        // ImageUtils takes its Context from the first image shown, as every uploading screen has
        ImageUtils.loadImage(file.getPath(), new ImageView(app));
        Answer<String> url = new Answer<String>() {};
        ServerApi.uploadImage(file.getPath(), url);
        return url.await();
    }

    /** The user's posts as the stand-in lists them (Collocation/myList), newest first. */
    protected List<Collocation> myPosts(int userId) throws Exception {
        Answer<List<Collocation>> posts = new Answer<List<Collocation>>() {};
        ServerApi.getMyCollocationList(userId, 0, 20, posts);
        for (Collocation post : posts.await()) {
            for (String image : post.images) {
                assertTrue(image, image.startsWith("http://api.wardrobe.example/Pic/file/"));
            }
        }
        return posts.await();
    }

    /** Runs the album chooser the caller started: taps these cells (0: camera) and complete. */
    protected void chooseFromAlbum(Activity caller, int... positions) throws Exception {
        Intent intent = nextStarted();
        assertEquals(ChooseLocalImageActivity.class.getName(), intent.getComponent().getClassName());
        ChooseLocalImageActivity chooser = start(ChooseLocalImageActivity.class, delivered(intent));
        RecyclerView grid = gridOf(chooser);
        for (int position : positions) {
            click(cell(grid, position));
        }
        click(titleFunction(chooser));
        answer(caller, intent, chooser);
    }

    /** The chooser's grid once it has loaded. */
    protected static RecyclerView gridOf(Activity chooser) throws Exception {
        final RecyclerView grid = chooser.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    protected static View cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("no cell " + position, holder);
        return holder.itemView;
    }

    /** Taps the row of the list (a menu, the chooser's folders) that shows text. */
    protected static void tapRow(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        fail("no row " + text);
    }

    /** Taps the item of the popup menu on screen that shows text. */
    protected static void tapMenu(String text) {
        tapRow((ListView) shadowOfApp().getLatestPopupWindow().getContentView().findViewById(R.id.list_view), text);
    }

    /** The title bar's function button (complete, send, delete, save). */
    protected static View titleFunction(Activity activity) {
        return activity.findViewById(R.id.layoutFunction);
    }

    /** The text of the view with that id on the screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** The first view under root that shows text, or null. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void answer(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
                delivered(shadowOf(finished).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
