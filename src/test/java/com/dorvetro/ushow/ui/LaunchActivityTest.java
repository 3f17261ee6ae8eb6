/*
 * Checks that the launch screen opens login when no account is stored, recording 2 as the "ver"
 * config value, and otherwise opens the home for the stored account's kind. launch starts
 * LaunchActivity and returns the class name of the activity it started.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;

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
    public void opensTheHomeOfTheStoredAccount() throws Exception {
        loginNewUser();
        assertEquals(UserHomeActivity.class.getName(), launch());

        // Logging in as a stylist replaces the stored account, so the same launch now leads to the
        // stylist home.
        loginStylist();
        assertEquals(StylistHomeActivity.class.getName(), launch());
    }
}
