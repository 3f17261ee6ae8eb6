/*
 * Picks the first real screen on each launch: after ConfigUtil.checkVer, it asks ConfigUtil for
 * the login state and, for a logged-in account only, whether it is a stylist, then starts one of
 * three activities.
 */
package com.dorvetro.ushow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.util.ConfigUtil;

/**
 * 启动界面: opens the login screen when nobody is logged in, else the home of the stored account.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigUtil.checkVer(this);
        Intent intent;
        if (!ConfigUtil.isUserLogin(this)) {
            intent = new Intent(this, LoginActivity.class);
        } else if (ConfigUtil.isStylist(this)) {
            intent = new Intent(this, StylistHomeActivity.class);
        } else {
            intent = new Intent(this, UserHomeActivity.class);
        }
        startActivity(intent);
        // Finished at once, so Back from the chosen screen does not return to this one.
        finish();
    }
}
