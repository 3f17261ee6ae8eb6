package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.google.gson.Gson;

import org.junit.Test;

public class LaunchActivityTest extends AppTestCase {

    private String launch() {
        start(LaunchActivity.class, null);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutAStoredAccount() {
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals(2, app.getSharedPreferences("config", 0).getInt("ver", 0));
    }

    @Test
    public void opensTheHomeOfTheStoredAccount() {
        storeAccount(new Gson().fromJson("{\"user_id\":7,\"user_name\":\"u\"}", Account.class));
        assertEquals(UserHomeActivity.class.getName(), launch());

        storeAccount(new Gson().fromJson("{\"user_id\":1,\"user_name\":\"s\",\"is_stylist\":1}", Account.class));
        assertEquals(StylistHomeActivity.class.getName(), launch());
    }
}
