/*
 * Drives the account screens under Robolectric: third-party login through ShareSDK accounts,
 * renaming, the Mine tab of the user and stylist homes, settings (cache, update check, about page,
 * logout), feedback and changing the avatar. Each test signs in with loginNewUser, loginStylist or
 * a platform account, starts activities with start and clicks their views. It follows the launched
 * intents with nextStarted and then checks the outcome both on screen and on the server, through
 * ServerApi calls or lines found in serverLog. Work that finishes off the main thread is awaited
 * with waitFor instead of being asserted at once. The @After hook removes the accounts of both
 * platforms, so an account set by one test does not carry into the next.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.FansListActivity;
import com.dorvetro.ushow.ui.user.FollowListActivity;
import com.dorvetro.ushow.ui.user.MessageListActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.ui.user.tab.MineTabFragment;
import com.dorvetro.ushow.util.ConfigUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

/** Jobs 3, 4, 26, 27, 28, 29: third-party login, rename, the Mine tab, settings, feedback, avatar. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Clears both platforms because tests set accounts on each through ShareSDK.setAccount; the
     * login tests need an empty platform to get the failure toasts.
     */
    @After
    public void signOutOfThePlatforms() {
        ShareSDK.getPlatform(app, Wechat.NAME).removeAccount();
        ShareSDK.getPlatform(app, SinaWeibo.NAME).removeAccount();
    }

    /**
     * Asks the server for the user's detail with the same id as viewer and target, then blocks on
     * await until the answer arrives; tests use it to check what the server stored rather than
     * what a screen shows.
     */
    private static User detail(int userId) throws Exception {
        Answer<User> call = new Answer<User>() {};
        ServerApi.getUserDetail(userId, userId, call);
        return call.await();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Mine tab's own view (the other tabs' cards use some of the same ids). */
    private static View mineTab(FragmentActivity home) {
        // Returns the view of the first MineTabFragment the support manager holds; each caller
        // clicks tab_mine first, and if no such fragment is found the test fails with the
        // AssertionError below.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineTabFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Gives the target class name of the intent nextStarted returns, so a row of calls checks the
     * screens launched in order.
     */
    private static String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    /** The view showing this text (for buttons the layout wires by android:onClick alone). */
    private static View withText(View view, String text) {
        // Depth-first search: a TextView whose whole text equals the given text is returned at
        // once; otherwise children are searched in index order, the first match wins and null
        // means nothing matched.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The stand-in's log line of the last request to path that sent param. */
    private static String request(String path, String param) throws Exception {
        // found is overwritten on every match, so the last matching request wins; it stays empty
        // when none matches, which makes a later contains check fail.
        String found = "";
        for (String line : serverLog().split("\n")) {
            // The param must be bounded by '{' or a space before it and by ',' or '}' after it, so
            // user_resource_id=id-1 does not match a logged id-12; param is used inside the regex
            // as given.
            if (line.startsWith("[REQ] POST " + path + " ") && line.matches(".*[{ ]" + param + "[,}].*")) {
                found = line;
            }
        }
        return found;
    }

    /**
     * Writes a blank RGB image of the given size as a JPEG through ImageIO, for code that reads a
     * real image file from disk.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
    }

    @Test
    public void thirdPartyLoginSignsInWithThePlatformAccountOrShowsTheError() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login.findViewById(R.id.login_weibo));
        // No Weibo account is set yet, so the login fails and only a toast is shown.
        assertEquals("新浪微博登录失败", ShadowToast.getTextOfLatestToast());

        // the same open id on both platforms: two accounts, told apart by the login type
        String openId = "id-" + newPhone();
        ShareSDK.setAccount(SinaWeibo.NAME, openId, "微博小蓝", "");
        click(login.findViewById(R.id.login_weibo));
        // Login answers off the main thread, so the test waits until an activity has been started
        // before reading the Account passed in the "bean" extra.
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        Account weibo = (Account) nextStarted().getSerializableExtra("bean");
        assertEquals("微博小蓝", weibo.name);
        // The server's log line for the login carries the open id and the login type: 3 for this
        // Weibo login, 2 for the WeChat one below.
        assertTrue(request("/User/login", "user_resource_id=" + openId).contains("user_resource_type=3"));

        ShareSDK.setAccount(Wechat.NAME, openId, "微信小红", "http://api.wardrobe.example/Pic/file/wx.png");
        click(login.findViewById(R.id.login_weixin));
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        // The WeChat login leads to RenameActivity; its intent is kept and used to start that
        // screen, which puts the platform name in the edit field.
        Intent renameIntent = nextStarted();
        assertEquals(RenameActivity.class.getName(), renameIntent.getComponent().getClassName());
        assertTrue(request("/User/login", "user_resource_id=" + openId).contains("user_resource_type=2"));

        RenameActivity rename = start(RenameActivity.class, renameIntent);
        assertEquals("微信小红", ((EditText) rename.findViewById(R.id.edit_text)).getText().toString());
        click(rename.findViewById(R.id.btn_confirm));
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        assertEquals(UserHomeActivity.class.getName(), startedClass());
        Account account = ConfigUtil.getCurrentUser(app);
        assertEquals("微信小红", account.name);
        // Same open id but a different login type gives a separate account with its own id.
        assertNotEquals(weibo.id, account.id);
        // The platform's avatar URL is stored on the server as the new account's icon.
        assertEquals("http://api.wardrobe.example/Pic/file/wx.png", detail(account.id).icon);
    }

    @Test
    public void renameFromTheMineTabRefusesAnEmptyNameAndShowsTheSavedOne() throws Exception {
        Account me = loginNewUser();
        // setup() runs the home through its start-up calls, and keeping the controller lets the
        // test pause, stop and later restart it around the rename screen.
        ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class).setup();
        UserHomeActivity home = controller.get();
        click(home.findViewById(R.id.tab_mine));
        View mine = mineTab(home);
        click(mine.findViewById(R.id.tv_name));
        Intent intent = nextStarted();
        assertEquals(RenameActivity.class.getName(), intent.getComponent().getClassName());
        // Stopping the home here and restarting it at the end checks that the Mine tab shows the
        // new name when the user comes back.
        controller.pause().stop();

        RenameActivity rename = start(RenameActivity.class, intent);
        EditText edit = rename.findViewById(R.id.edit_text);
        assertEquals(me.name, edit.getText().toString());
        // A name of spaces only is refused like an empty one: the toast shows and the rename
        // screen stays open.
        edit.setText("  ");
        click(rename.findViewById(R.id.btn_confirm));
        assertEquals(app.getString(R.string.toast_nickname_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        edit.setText("新昵称");
        click(rename.findViewById(R.id.btn_confirm));
        waitFor(rename::isFinishing);
        assertEquals("新昵称", detail(me.id).name);

        controller.restart().resume();
        // The saved name shows up only after the Mine tab refreshes, which happens asynchronously
        // after the restart, hence the wait.
        waitFor(() -> "新昵称".equals(text(mine, R.id.tv_name)));
    }

    @Test
    public void mineTabShowsTheServersCountsAndMarksAndOpensItsScreens() throws Exception {
        Account friend = loginNewUser();
        Account me = loginNewUser();
        // Both users follow each other, so me has one fan and one followed user, matching the "1人"
        // counts asserted below.
        Answer<String> follow = new Answer<String>() {};
        ServerApi.setFollow(me.id, friend.id, 1, follow);
        follow.await();
        Answer<String> followBack = new Answer<String>() {};
        ServerApi.setFollow(friend.id, me.id, 1, followBack);
        followBack.await();
        Answer<PostResult> post = new Answer<PostResult>() {};
        ServerApi.postCollocation(me.id, "求搭配", "", 1, post);
        Answer<String> comment = new Answer<String>() {};
        // post.await() blocks until the collocation has been posted so its colId can be used; the
        // friend's comment on it is the one item the test expects in tv_message.
        ServerApi.postComment(friend.id, post.await().colId, "好看", "", 2, -1, comment);
        comment.await();

        UserHomeActivity home = start(UserHomeActivity.class, null);
        click(home.findViewById(R.id.tab_mine));
        View mine = mineTab(home);
        // The counts come from the server, so the test waits for the fans text before reading the
        // other views.
        waitFor(() -> "1人".equals(text(mine, R.id.tv_fans)));
        assertEquals("1人", text(mine, R.id.tv_follow));
        assertEquals(me.name, text(mine, R.id.tv_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_message).getVisibility());
        assertEquals("1", text(mine, R.id.tv_message));
        // After the new follows, the red dots on both the fans and follow rows are shown.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.red_dot_fans).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.red_dot_follow).getVisibility());

        click(mine.findViewById(R.id.follow_layout));
        Intent follows = nextStarted();
        assertEquals(FollowListActivity.class.getName(), follows.getComponent().getClassName());
        // Both list screens receive the signed-in user's id in the "id" extra.
        assertEquals(me.id, follows.getIntExtra("id", -1));
        click(mine.findViewById(R.id.fans_layout));
        Intent fans = nextStarted();
        assertEquals(FansListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(me.id, fans.getIntExtra("id", -1));
        click(mine.findViewById(R.id.message_layout));
        assertEquals(MessageListActivity.class.getName(), startedClass());
        click(mine.findViewById(R.id.setting_layout));
        assertEquals(SettingActivity.class.getName(), startedClass());
        click(mine.findViewById(R.id.icon_header));
        assertEquals(UserIconActivity.class.getName(), startedClass());
    }

    @Test
    public void settingsShowAndClearTheCacheOfferTheUpdateOpenAboutAndLogOut() throws Exception {
        loginNewUser();
        UserHomeActivity home = start(UserHomeActivity.class, null);
        // an image the loader has kept in its disk cache
        File cache = StorageUtils.getIndividualCacheDirectory(app);
        cache.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(cache, "cached-image"))) {
            // 1572864 bytes is 1.5 × 1048576, which the setting shows as 1.5M; after clearing the
            // cache it reads 0.0M.
            out.write(new byte[1572864]);
        }
        SettingActivity setting = start(SettingActivity.class, null);
        assertEquals("1.5M", text(setting, R.id.tv_cache_size));
        click(setting.findViewById(R.id.setting_clear_cache));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0M", text(setting, R.id.tv_cache_size));

        // the manifest's versionCode is 1, the stand-in's latest version_id 2 (wardrobe-data.json)
        click(setting.findViewById(R.id.setting_version));
        // The version check answers asynchronously, and tv_ver stays empty until it does.
        waitFor(() -> text(setting, R.id.tv_ver).length() > 0);
        assertEquals("New 1.1.0", text(setting, R.id.tv_ver));
        assertEquals("版本更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // Accepting the update dialog opens the download link with ACTION_VIEW rather than
        // downloading in the app.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.wardrobe.example/download/ushow-1.1.0.apk", download.getDataString());

        click(setting.findViewById(R.id.setting_about));
        Intent about = nextStarted();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://203.0.113.1/ushow/index.php/System/about", about.getDataString());

        // Logout shows a toast, clears the stored current user, starts LoginActivity and finishes
        // both the home and the settings screen.
        click(withText(setting, "退出登录"));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(ConfigUtil.getCurrentUser(app));
        assertEquals(LoginActivity.class.getName(), startedClass());
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheTextToTheServer() throws Exception {
        Account me = loginNewUser();
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting.findViewById(R.id.setting_feedback));
        FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted());
        // The send action is the title bar's layoutFunction view, clicked once with empty text and
        // once with text.
        View send = feedback.findViewById(R.id.layoutFunction);
        click(send);
        assertEquals(app.getString(R.string.toast_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.edit_text)).setText("希望增加夜间模式");
        click(send);
        waitFor(feedback::isFinishing);
        assertEquals(app.getString(R.string.toast_feedback_succee), ShadowToast.getTextOfLatestToast());
        // The server logs feedback as id, name and text, so this checks that the signed-in user
        // was attached to the message.
        assertTrue(serverLog().contains("[FEEDBACK] " + me.id + " " + me.name + ": 希望增加夜间模式"));
    }

    @Test
    public void changeAvatarCropsTheChosenPhotoUploadsItAndStoresTheIcon() throws Exception {
        Account me = loginNewUser();
        UserIconActivity icon = start(UserIconActivity.class, null);
        ShadowActivity shadow = shadowOf(icon);
        // Choosing a picture starts ChooseLocalImageActivity for a result, with a "count" extra of
        // 1 so only one image can be picked.
        click(withText(icon, "选择图片"));

        // the album: the user picks one photo
        ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
        assertEquals(ChooseLocalImageActivity.class.getName(), choose.intent.getComponent().getClassName());
        assertEquals(1, choose.intent.getIntExtra("count", 0));
        // A real 640×480 JPEG is written under DCIM so that the crop intent points at an existing
        // file.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg");
        photo.getParentFile().mkdirs();
        writeJpeg(photo, 640, 480);
        // Handing the album's result back by hand plays the user's pick; the activity answers by
        // starting a crop for that file.
        shadow.receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photo.getPath()))));

        // the crop screen: writes the cropped square to the output it was given
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop size comes from the intent's outputX and outputY extras, and the test writes an
        // image of that size to the given output URI as a crop app would.
        writeJpeg(new File(output.getPath()), crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        // Save is enabled once a cropped image has come back.
        assertTrue(icon.findViewById(R.id.btn_save).isEnabled());

        click(icon.findViewById(R.id.btn_save));
        waitFor(icon::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The uploaded URL must be stored both on the local current user and on the server, and
        // the two must match.
        String url = ConfigUtil.getCurrentUser(app).icon;
        assertTrue(url, url.startsWith("http://api.wardrobe.example/Pic/file/"));
        assertEquals(url, detail(me.id).icon);
    }

    @Test
    public void updateDialogIsNotOfferedWhenTheAppHasTheLatestVersion() throws Exception {
        // Setting the installed versionCode to 2, equal to the server's latest version, makes the
        // check report that the app is up to date and show no dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting.findViewById(R.id.setting_version));
        waitFor(() -> text(setting, R.id.tv_ver).length() > 0);
        assertEquals("已是最新版本", text(setting, R.id.tv_ver));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutFromTheStylistMineTabClosesTheStylistHomeAndDropsThePlatformAccounts() throws Exception {
        Account stylist = loginStylist();
        // A WeChat account is set before logout; after logout the WeChat button shows the "install
        // the client" toast, which shows that the platform account was dropped.
        ShareSDK.setAccount(Wechat.NAME, "wx-stylist", "造型师微信", "");
        StylistHomeActivity home = start(StylistHomeActivity.class, null);
        click(home.findViewById(R.id.tab_mine));
        View mine = mineTab(home);
        waitFor(() -> stylist.name.equals(text(mine, R.id.tv_name)));
        click(mine.findViewById(R.id.setting_layout));
        SettingActivity setting = start(SettingActivity.class, nextStarted());
        click(withText(setting, "退出登录"));
        // Logout removes the "user" key from the "config" shared preferences.
        assertFalse(app.getSharedPreferences("config", 0).contains("user"));
        assertTrue(home.isFinishing());

        LoginActivity login = start(LoginActivity.class, nextStarted());
        click(login.findViewById(R.id.login_weixin));
        assertEquals("请确认手机已经安装最新版本微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
