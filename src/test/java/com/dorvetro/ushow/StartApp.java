package com.dorvetro.ushow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetro.ushow.ui.LaunchActivity;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import stub.server.WardrobeServer;

/**
 * Starts the app on its host here, Robolectric, after the server stand-in: the launcher activity
 * opens the first screen, which is printed. Commands on standard input then use the app as a
 * person would (see the README); a view is named by its id (or by its text where it has no id),
 * and by its place among the shown views with that name where several have it (rows of a list). Run by the README's start command,
 * not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.BackKeyShadow.class)
public class StartApp {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mStarted = new ArrayList<>();
    private final List<Notification> mNotifications = new ArrayList<>();
    private int mToastsShown;

    @Test
    public void run() throws Exception {
        WardrobeServer server = WardrobeServer.start(Integer.getInteger("server.port", 0), System.out);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getTlsPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort() + " (https: " + server.getTlsPort() + ")");
        setUpAlbum(System.getProperty("album", ""));

        mStack.add(Robolectric.buildActivity(LaunchActivity.class).setup());
        mStarted.add(null);
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 3);
            String command = words[0];
            View view = null;
            if (words.length > 1 && command.matches("tap|hold|scroll|type")) {
                view = find(words[1], command.equals("type") || words.length < 3 || !words[2].matches("\\d+")
                        ? 0 : Integer.parseInt(words[2]));
            }
            if (command.equals("tap") && view != null) {
                tap(view);
            } else if (command.equals("hold") && view != null) {
                hold(view);
            } else if (command.equals("scroll") && view != null) {
                scroll(view);
            } else if (command.equals("account") && words.length == 3) {
                // the person signs in to that platform's own app: its id, then its name
                String[] account = words[2].split(" ", 2);
                ShareSDK.setAccount(words[1], account[0], account.length > 1 ? account[1] : account[0], "");
            } else if (command.equals("push") && words.length > 1) {
                push(line.trim().substring("push ".length()));
            } else if (command.equals("notification") && words.length == 2 && words[1].matches("\\d+")
                    && Integer.parseInt(words[1]) < mNotifications.size()) {
                mNotifications.get(Integer.parseInt(words[1])).contentIntent.send();
            } else if (command.equals("type") && view instanceof EditText) {
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
            } else if (command.equals("back")) {
                back();
            } else if (!command.equals("show")) {
                System.out.println("? tap <id> [n] | hold <id> [n] | scroll <id> [n] | type <id> <text> | back | show"
                        + " | account <platform> <id> <name> | push <payload json> | notification <n> | quit");
                continue;
            }
            settle();
            if (top().isFinishing()) {
                System.out.println("==== closed: the app's last screen finished");
                break;
            }
            show();
        }
        server.stop();
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /**
     * The device's album: the media store holds a copy of each image file of the folder, in an
     * album named after it.
     */
    private static void setUpAlbum(String folder) throws IOException {
        Robolectric.setupContentProvider(PostingTestCase.MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] files = folder.isEmpty() ? new File[0] : new File(folder).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.RELATIVE_PATH, new File(folder).getCanonicalFile().getName() + "/");
                File copy = new File(path(RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)));
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath());
            }
        }
    }

    /** The file behind a uri: a file uri's path, or the file of a media store row. */
    private static String path(Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : PostingTestCase.mediaFile(uri);
    }

    /** The push service delivers a payload to the app, as its broadcast does. */
    private static void push(String payload) {
        Intent intent = new Intent("com.igexin.sdk.action.ushow")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * A row of a list is an item click of the list; any other view gets a click, or the nearest
     * clickable view around it where it takes none, as a touch would; one that is not enabled
     * takes the touch and does nothing.
     */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            System.out.println("---- not enabled: nothing happens");
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** A long press: on the nearest long-clickable view, as a touch would. */
    private static void hold(View view) {
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            System.out.println("---- not enabled: nothing happens");
        } else {
            view.performLongClick();
        }
    }

    /**
     * The back key, as the device sends it: to a showing popup that takes keys, else to a showing
     * dialog, else to the top screen's key handling.
     */
    private void back() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (popup != null && popup.isShowing() && popup.isFocusable()) {
                popup.getContentView().getRootView().dispatchKeyEvent(key);
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dispatchKeyEvent(key);
            } else {
                top().dispatchKeyEvent(key);
            }
        }
    }

    /**
     * The screen's own back handling, where the app leaves the key to Android: the screen closes
     * through its own finish(), as a screen above the first one of its task does on the device.
     */
    @Implements(Activity.class)
    public static class BackKeyShadow extends ShadowActivity {
        @RealObject
        private Activity mActivity;

        @Implementation
        @Override
        protected void onBackPressed() {
            mActivity.finish();
        }
    }

    /** A swipe up on the view: the list in it or around it that scrolls moves most of a height down. */
    private static void scroll(View view) {
        View list = scroller(view);
        while (list == null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            list = view.canScrollVertically(1) ? view : null;
        }
        if (list == null) {
            System.out.println("---- nothing below to scroll to");
        } else if (list instanceof AbsListView) {
            ((AbsListView) list).scrollListBy(list.getHeight() * 3 / 4);
        } else {
            list.scrollBy(0, list.getHeight() * 3 / 4);
        }
    }

    /**
     * Lets the app and the stand-in answer, starts the activities the app asked for, and closes
     * the finished ones, handing their result back as Android does.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // the app's clock runs with the real one, so timers such as the code countdown tick
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                mStack.add(Robolectric.buildActivity(activityClass(next), next).setup());
                mStarted.add(next);
                i = 0;
            } else if (next != null && (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())
                    || "com.android.camera.action.CROP".equals(next.getAction()))) {
                System.out.println("---- handed to the camera app: " + describe(next));
                shadowOf(top()).receiveResult(next, camera(next), new Intent().setData(
                        (Uri) next.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
                i = 0;
            } else if (next != null) {
                System.out.println("---- handed to another app: " + describe(next));
            }
            while (mStack.size() > 1 && top().isFinishing()) {
                Activity finished = top();
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                Intent started = mStarted.remove(mStarted.size() - 1);
                if (!top().isFinishing()) {
                    if (started != null) {
                        shadowOf(top()).receiveResult(started, shadowOf(finished).getResultCode(),
                                shadowOf(finished).getResultIntent());
                    }
                    mStack.get(mStack.size() - 1).resume();
                }
                i = 0;
            }
            // a screen that finished under another one is destroyed too; the one it started has no caller left
            for (int j = mStack.size() - 2; j >= 0; j--) {
                if (mStack.get(j).get().isFinishing()) {
                    mStack.remove(j).pause().stop().destroy();
                    mStarted.remove(j);
                    mStarted.set(j, null);
                    i = 0;
                }
            }
            Thread.sleep(20);
        }
        // the screen as laid out: a layout that a change asked for runs before the screen is printed
        for (View root : roots()) {
            for (int n = 0; n < 50 && root.getRootView().isLayoutRequested(); n++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
        // the system tells the app that its screen on top is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(top(), top().getClass());
        shadowOf((ActivityManager) top().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * The camera app: takes a photo, or crops the given image to a centred square of the asked
     * size, writes it to the output it was given and answers OK (canceled where it cannot read
     * the image).
     */
    private static int camera(Intent intent) {
        try {
            File file = new File(path((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            if (intent.getData() == null) {
                PostingTestCase.writeImage(file, 640, 480);
            } else {
                BufferedImage image = ImageIO.read(new File(path(intent.getData())));
                int side = Math.min(image.getWidth(), image.getHeight());
                BufferedImage photo = new BufferedImage(intent.getIntExtra("outputX", side),
                        intent.getIntExtra("outputY", side), BufferedImage.TYPE_INT_RGB);
                photo.getGraphics().drawImage(image.getSubimage((image.getWidth() - side) / 2,
                        (image.getHeight() - side) / 2, side, side), 0, 0, photo.getWidth(), photo.getHeight(), null);
                file.getParentFile().mkdirs();
                ImageIO.write(photo, file.getName().endsWith(".png") ? "png" : "jpg", file);
            }
            return Activity.RESULT_OK;
        } catch (IOException | RuntimeException e) {
            System.out.println("---- the camera could not: " + e);
            return Activity.RESULT_CANCELED;
        }
    }

    /**
     * An intent as the other app gets it: its action, whole data uri, type and extras; for the
     * share sheet, those of the intent it offers.
     */
    private static String describe(Intent intent) {
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && offered != null) {
            return "share sheet for " + describe(offered);
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
            text.append(' ').append(key).append('=').append(extras.get(key));
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view, or the first view in it, that can scroll down. */
    private static View scroller(View view) {
        for (int i = 0; view instanceof ViewGroup && !view.canScrollVertically(1)
                && i < ((ViewGroup) view).getChildCount(); i++) {
            View inside = scroller(((ViewGroup) view).getChildAt(i));
            if (inside != null) {
                return inside;
            }
        }
        return view.canScrollVertically(1) ? view : null;
    }

    /** The roots shown now: the screen, a dialog over it, a popup over both. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        return roots;
    }

    /** The views with that id, or with that text where no id has the name. */
    private View find(String name, int index) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, id, name, found);
        }
        // the last root is the one on top
        List<View> onTop = new ArrayList<>();
        for (View view : found) {
            if (view.getRootView() == roots().get(roots().size() - 1).getRootView()) {
                onTop.add(view);
            }
        }
        List<View> from = onTop.isEmpty() ? found : onTop;
        return index < from.size() ? from.get(index) : null;
    }

    private static void collect(View view, int id, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    private void show() {
        System.out.println("==== " + top().getClass().getSimpleName());
        print(top().getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("---- popup");
            print(popup.getContentView(), "");
        }
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!mNotifications.contains(notification)) {
                mNotifications.add(notification);
                System.out.println("---- notification " + (mNotifications.size() - 1) + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts.subList(mToastsShown, toasts.size())) {
            System.out.println("---- toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        mToastsShown = toasts.size();
    }

    /** Each shown view with an id or a text, indented by depth. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text != null && text.length() == 0 && view instanceof EditText) {
            text = "(" + ((EditText) view).getHint() + ")";
        }
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
