package com.dorvetro.ushow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvetro.ushow.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.WardrobeServer;

/**
 * Starts the app on its host here, Robolectric, after the server stand-in: the launcher activity
 * opens the first screen, which is printed. Commands on standard input then use the app as a
 * person would: "tap <id>", "type <id> <text>", "back", "show", "quit". Run by the README's start
 * command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private String mLastToast;

    @Test
    public void run() throws Exception {
        WardrobeServer server = WardrobeServer.start(Integer.getInteger("server.port", 0), System.out);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort());

        mStack.add(Robolectric.buildActivity(LaunchActivity.class).setup());
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 3);
            View view = words.length > 1 ? find(words[1]) : null;
            if (words[0].equals("tap") && view != null) {
                view.performClick();
            } else if (words[0].equals("type") && view instanceof EditText) {
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("back")) {
                top().onBackPressed();
            } else if (!words[0].equals("show")) {
                System.out.println("? tap <id> | type <id> <text> | back | show | quit");
                continue;
            }
            settle();
            show();
        }
        server.stop();
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** Lets the app and the stand-in answer, and starts the activities the app asked for. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // the app's clock runs with the real one, so timers such as the code countdown tick
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = activityClass(next);
                mStack.add(Robolectric.buildActivity(type, next).setup());
                i = 0;
            }
            while (mStack.size() > 1 && top().isFinishing()) {
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                mStack.get(mStack.size() - 1).resume();
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : top().findViewById(id);
    }

    private void show() {
        Activity activity = top();
        System.out.println("==== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) {
            System.out.println("---- toast: " + toast);
        }
        mLastToast = toast;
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
