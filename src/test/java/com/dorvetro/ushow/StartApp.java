package com.dorvetro.ushow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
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
 * person would (see the README); a view is named by its id (or by its text where it has no id),
 * and by its place among the shown views with that name where several have it (rows of a list). Run by the README's start command,
 * not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mStarted = new ArrayList<>();
    private String mLastToast;

    @Test
    public void run() throws Exception {
        WardrobeServer server = WardrobeServer.start(Integer.getInteger("server.port", 0), System.out);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort());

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
            if (words.length > 1) {
                int index = command.equals("type") || words.length < 3 ? 0 : Integer.parseInt(words[2]);
                view = find(words[1], index);
            }
            if (command.equals("tap") && view != null) {
                tap(view);
            } else if (command.equals("hold") && view != null) {
                view.performLongClick();
            } else if (command.equals("type") && view instanceof EditText) {
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
            } else if (command.equals("back")) {
                top().onBackPressed();
            } else if (!command.equals("show")) {
                System.out.println("? tap <id> [n] | hold <id> [n] | type <id> <text> | back | show | quit");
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

    /**
     * A row of a list is an item click of the list; any other view gets a click, or the nearest
     * clickable view around it where it takes none, as a touch would.
     */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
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
            } else if (next != null) {
                System.out.println("---- handed to another app: " + next);
            }
            while (mStack.size() > 1 && top().isFinishing()) {
                Activity finished = top();
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                Intent started = mStarted.remove(mStarted.size() - 1);
                shadowOf(top()).receiveResult(started, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                mStack.get(mStack.size() - 1).resume();
                i = 0;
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
