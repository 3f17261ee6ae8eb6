package com.dorvetro.ushow.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SocialData;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.ui.LoginActivity;
import com.dorvetro.ushow.ui.stylist.StylistCollocationDetailActivty;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserCollocationDetailActivty;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.util.ConfigUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The test plays the push service: it sends the broadcasts its SDK sends and taps notifications. */
public class PushReceiverTest extends AppTestCase {

    /**
     * The client id broadcast: with an account stored, the receiver posts the id to
     * User/postClientid for that user.
     */
    private void sendClientId(String clientId) {
        Intent intent = new Intent("com.igexin.sdk.action.ushow").setPackage(app.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        app.sendBroadcast(intent);
        // Without idling, the broadcast would still be queued when the caller checks its effect.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A payload arrives as UTF-8 bytes under "payload", the way the SDK hands it over.
     */
    private void push(String json) {
        Intent intent = new Intent("com.igexin.sdk.action.ushow").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Notifications are posted under the collocation id, so null here means none was posted for
     * that collocation.
     */
    private Notification notification(int colId) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(colId);
    }

    /** What the system tells about the task in front: the app's own screen or another app's. */
    private void appInFront(boolean inFront) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A launcher component stands for another app being in front.
        task.topActivity = inFront ? new ComponentName(app, UserHomeActivity.class)
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * The id extra is left out when colId is -1; the result is the next started intent, or null
     * when the tap started nothing.
     */
    private Intent tapNotification(int colId) {
        Intent click = new Intent("com.dorvetro.ushow.receiver.NOTIFICATION_CLICK").addCategory(app.getPackageName());
        if (colId != -1) {
            click.putExtra("id", colId);
        }
        app.sendBroadcast(click);
        shadowOf(getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void clientIdIsBoundAndATypeOnePushNotifiesAndItsTapOpensTheDetail() throws Exception {
        Account commenter = loginNewUser();
        Account owner = loginNewUser();
        int colId = SocialData.post(owner.id, "帮我搭配", "", 1);

        // The owner id and nanoTime make the id unique, so the log search below only matches this
        // run's request.
        String clientId = "cid" + owner.id + "x" + System.nanoTime();
        sendClientId(clientId);
        waitFor(() -> SocialData.requests("User/postClientid", "user_id=" + owner.id, "user_clientid=" + clientId) == 1);
        waitFor(() -> {
            String log = SocialData.serverLog();
            int answer = log.indexOf("[ANS] /User/postClientid", log.indexOf(clientId));
            return answer != -1 && log.startsWith("[ANS] /User/postClientid {\"status\":1", answer);
        });

        SocialData.comment(commenter.id, colId, "好看", 2);
        push("{\"push_type\":1,\"col_id\":" + colId + ",\"msg\":\"有人评论了你的搭配\"}");
        Notification notification = notification(colId);
        assertNotNull(notification);
        assertEquals("有人评论了你的搭配", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a second collocation's notification leaves the first one's tap its own
        push("{\"push_type\":1,\"col_id\":" + SocialData.post(commenter.id, "帮我搭配", "", 1) + ",\"msg\":\"有人评论\"}");

        // The tap first opens the user home with the id; starting that home then opens the detail
        // for colId, not for the second collocation.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent home = nextStarted();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        start(UserHomeActivity.class, home);
        Intent detail = nextStarted();
        assertEquals(UserCollocationDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(colId, detail.getIntExtra("id", -1));
    }

    @Test
    public void typeOnePushRefreshesTheOpenDetailElseNotifiesAndTypeTwoSetsTheCount() throws Exception {
        // Sent while no one is logged in, so nothing is posted; the last assertion checks that the
        // id never reaches the log.
        sendClientId("cid-of-nobody");
        Account stylist = loginStylist();
        Account commenter = loginNewUser();
        Account owner = loginNewUser();
        int shown = SocialData.post(owner.id, "帮我搭配", "", 1);
        int other = SocialData.post(owner.id, "哪套好看", "http://a/1.png|http://a/2.png", 2);

        start(UserCollocationDetailActivty.class, new Intent(app, UserCollocationDetailActivty.class).putExtra("id", shown));
        String[] detailRequest = {"user_id=" + owner.id, "col_id=" + shown};
        // Opening the detail makes one detail request; a type 1 push for that same collocation
        // makes a second request instead of a notification, and vibrates for 500 ms.
        waitFor(() -> SocialData.requests("Collocation/detail", detailRequest) == 1);
        SocialData.comment(commenter.id, shown, "好看", 2);
        push("{\"push_type\":1,\"col_id\":" + shown + ",\"msg\":\"有人评论了你的搭配\"}");
        waitFor(() -> SocialData.requests("Collocation/detail", detailRequest) == 2);
        assertNull(notification(shown));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // A push for a collocation that is not on screen posts a notification.
        push("{\"push_type\":1,\"col_id\":" + other + ",\"msg\":\"有人投票了\"}");
        assertNotNull(notification(other));
        // A payload that is not JSON must not throw, or the rest of the test would fail.
        push("not json");

        // the stylist's guide tab: type 2 sets the count on its first tab, type 1 marks the last
        storeAccount(stylist);
        StylistHomeActivity home = start(StylistHomeActivity.class, null);
        click(home.findViewById(R.id.tab_guide));
        ViewGroup tabs = home.findViewById(R.id.indicator_view);
        // The indicator fills in after the tab is clicked, so the push waits until all three tabs
        // exist.
        waitFor(() -> tabs.getChildCount() == 3);
        push("{\"push_type\":2,\"unread_count\":3}");
        TextView count = tabs.getChildAt(0).findViewById(R.id.tv_count);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(ConfigUtil.hasNewMessage(app));
        // The last tab's new-mark stays hidden after the count push and only shows after a type 1
        // push.
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.icon_new).getVisibility());
        push("{\"push_type\":1,\"col_id\":" + other + ",\"msg\":\"有新的搭配请求\"}");
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.icon_new).getVisibility());

        assertFalse(SocialData.serverLog().contains("cid-of-nobody"));
    }

    @Test
    public void tappedNotificationOpensLoginOrHomeOrDetailByAccountAndAppInFront() throws Exception {
        // With no account, the tap opens login with action 1 and the collocation id.
        Intent intent = tapNotification(7);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("action", -1));
        assertEquals(7, intent.getIntExtra("id", -1));
        // Without an id, the tap starts nothing.
        assertNull(tapNotification(-1));

        loginNewUser();
        appInFront(false);
        // Logged in with another app in front: the home screen opens with action 1 and the id;
        // with the app in front, the detail opens directly.
        intent = tapNotification(7);
        assertEquals(UserHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("action", -1));
        assertEquals(7, intent.getIntExtra("id", -1));
        appInFront(true);
        intent = tapNotification(7);
        assertEquals(UserCollocationDetailActivty.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("id", -1));

        // The app is still in front from the earlier call, so a stylist goes straight to the
        // stylist detail.
        loginStylist();
        intent = tapNotification(8);
        assertEquals(StylistCollocationDetailActivty.class.getName(), intent.getComponent().getClassName());
        assertEquals(8, intent.getIntExtra("id", -1));
        appInFront(false);
        intent = tapNotification(8);
        assertEquals(StylistHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("action", -1));
    }
}
