package com.dorvetro.ushow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.util.ConfigUtil;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import stub.server.WardrobeServer;

/**
 * Runs the app under Robolectric against the server stand-in, which is reached through the JVM's
 * HTTP proxy setting as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static WardrobeServer sServer;
    private static final ByteArrayOutputStream sServerLog = new ByteArrayOutputStream();
    private static int sPhone = 0;

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        if (sServer == null) {
            sServer = WardrobeServer.start(0, new PrintStream(sServerLog, true, "UTF-8"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sServer.getTlsPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(sServer.getClientSocketFactory());
        app = RuntimeEnvironment.getApplication();
        // the stored account is cached in a static field that outlives one test's preferences, and
        // the image loader keeps the first test's cache folder unless it starts again
        ConfigUtil.removeCurrentUser(app);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Idles the main looper until the condition holds, while Volley works on its threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Keeps the answer of a ServerApi call, made as new Answer&lt;Type&gt;() {} so that its type is
     * known; await fails the test on an error answer.
     */
    protected abstract static class Answer<T> extends OnResponseListener<T> {
        private volatile boolean mDone;
        private volatile T mValue;
        private volatile String mError;

        @Override
        public void onSucceed(T rs) {
            mValue = rs;
            mDone = true;
        }

        @Override
        public void onError(ServerError error) {
            mError = error.getMessage();
            mDone = true;
        }

        public T await() throws Exception {
            waitFor(() -> mDone);
            if (mError != null) {
                fail(mError);
            }
            return mValue;
        }
    }

    /** A phone number no test has used yet in this run. */
    protected static String newPhone() {
        return String.format("138%08d", ++sPhone);
    }

    /** What the stand-in printed so far: its requests, answers, SMS codes and feedback. */
    protected static String serverLog() {
        return new String(sServerLog.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The code the stand-in printed as its SMS for that phone. */
    protected static String smsCode(String phone) {
        Matcher m = Pattern.compile("\\[SMS\\] " + phone + " \\S+: (\\d+)").matcher(serverLog());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * The intent as the started activity gets it: Android parcels it, so its extras are copies
     * (Robolectric alone would hand over the sender's own lists).
     */
    protected static Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent))
                .setup().get();
    }

    protected static ShadowApplication shadowOfApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Cuts the network (the proxy setting leads nowhere); gives the setting that restores it. */
    protected static String cutNetwork() throws IOException {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        return port;
    }

    protected static Intent nextStarted() {
        return shadowOfApp().getNextStartedActivity();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void storeAccount(Account account) {
        ConfigUtil.setCurrentUser(app, account);
    }

    /** Logs in by phone through ServerApi with the stand-in's SMS code, and stores the account. */
    protected Account loginPhone(final String phone) throws Exception {
        final Account[] account = new Account[1];
        ServerApi.sendVerifyCode(phone, new OnResponseListener<String>() {
            @Override
            public void onSucceed(String rs) {
                ServerApi.mobileLogin(phone, smsCode(phone), new OnResponseListener<Account>() {
                    @Override
                    public void onSucceed(Account rs) {
                        account[0] = rs;
                    }

                    @Override
                    public void onError(ServerError error) {
                        fail(error.getMessage());
                    }
                });
            }

            @Override
            public void onError(ServerError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> account[0] != null);
        storeAccount(account[0]);
        return account[0];
    }

    /** A new user account, logged in and stored. */
    protected Account loginNewUser() throws Exception {
        return loginPhone(newPhone());
    }

    /** The stand-in's first stylist account (see wardrobe-data.json), logged in and stored. */
    protected Account loginStylist() throws Exception {
        return loginPhone("13900000001");
    }
}
