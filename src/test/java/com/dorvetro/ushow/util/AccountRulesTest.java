/*
 * Checks CommonUtil's rules for phone numbers and URL file names, then how ConfigUtil keeps the
 * current account in the "config" shared preferences. The account test first expects no stored
 * user, then stores one parsed from JSON with Gson, reads it back through each getter, and removes
 * it. The last test seeds old keys before checkVer and checks that only those keys go.
 */
package com.dorvetro.ushow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.bean.Account;
import com.google.gson.Gson;
import com.library.framework.util.CommonUtil;

import org.junit.Test;

/** The phone and url rules of CommonUtil, and the account ConfigUtil stores. */
public class AccountRulesTest extends AppTestCase {

    @Test
    public void isMobileTakesElevenDigitsStartingWith13_14_15Or18() {
        assertTrue(CommonUtil.isMobile("13800138000"));
        assertTrue(CommonUtil.isMobile("14712345678"));
        assertTrue(CommonUtil.isMobile("15912345678"));
        assertTrue(CommonUtil.isMobile("18812345678"));
        // The second digit must be 3, 4, 5 or 8, so the prefixes 12 and 17 fail.
        assertFalse(CommonUtil.isMobile("12812345678"));
        assertFalse(CommonUtil.isMobile("17712345678"));
        // Ten and twelve digits both fail; the length must be exactly eleven.
        assertFalse(CommonUtil.isMobile("1381234567"));
        assertFalse(CommonUtil.isMobile("138123456789"));
        assertFalse(CommonUtil.isMobile("1381234567a"));
        assertFalse(CommonUtil.isMobile("23812345678"));
    }

    @Test
    public void fileNameForUrlIsTheLastPathPartOrNull() {
        assertEquals("pic_1.jpg", CommonUtil.getFileNameForUrl("http://api.wardrobe.example/Pic/file/pic_1.jpg"));
        // With a trailing slash the result is "file", the segment before the slash.
        assertEquals("file", CommonUtil.getFileNameForUrl("http://api.wardrobe.example/Pic/file/"));
        // A string with no slash gives null, not the whole string.
        assertNull(CommonUtil.getFileNameForUrl("pic_1.jpg"));
        assertNull(CommonUtil.getFileNameForUrl(""));
        assertNull(CommonUtil.getFileNameForUrl(null));
    }

    @Test
    public void storedAccountIsReadBackFromThePreferencesUntilRemoved() {
        assertNull(ConfigUtil.getCurrentUser(app));
        // With no stored user the id is -1.
        assertEquals(-1, ConfigUtil.getCurrentUserId(app));
        assertFalse(ConfigUtil.isStylist(app));

        // The value is_stylist 1 is what makes isStylist true below.
        Account stylist = new Gson().fromJson("{\"user_id\":5,\"user_name\":\"林晓\",\"user_icon\":\"\","
                + "\"need_rename\":0,\"is_stylist\":1}", Account.class);
        ConfigUtil.setCurrentUser(app, stylist);
        Account stored = ConfigUtil.getCurrentUser(app);
        // The getter returns a different object from the one stored.
        assertNotSame(stylist, stored);
        assertEquals("林晓", stored.name);
        assertEquals(5, ConfigUtil.getCurrentUserId(app));
        assertTrue(ConfigUtil.isStylist(app));
        assertTrue(ConfigUtil.isUserLogin(app));

        ConfigUtil.removeCurrentUser(app);
        assertNull(ConfigUtil.getCurrentUser(app));
        assertFalse(ConfigUtil.isUserLogin(app));
        // Removal deletes the "user" key itself, not just its value.
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).contains("user"));
    }

    @Test
    public void checkVerDropsTheOldKeysOnceAndKeepsTheAccount() {
        SharedPreferences prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Fills in the old keys that checkVer is expected to delete.
        prefs.edit().putString("current_user", "{}").putBoolean("is_stylist", true)
                .putBoolean("NEW_MESSAGE", true).putInt("MESSAGE_COUNT", 3).commit();
        storeAccount(new Gson().fromJson("{\"user_id\":9,\"user_name\":\"小明\"}", Account.class));

        ConfigUtil.checkVer(app);
        assertFalse(prefs.contains("current_user"));
        assertFalse(prefs.contains("is_stylist"));
        assertFalse(prefs.contains("NEW_MESSAGE"));
        assertFalse(prefs.contains("MESSAGE_COUNT"));
        // After the cleanup, ver is set to 2.
        assertEquals(2, prefs.getInt("ver", 0));
        assertEquals(9, ConfigUtil.getCurrentUserId(app));

        // With ver already 2, a second checkVer leaves a re-added old key in place, so the cleanup
        // runs only once.
        prefs.edit().putString("current_user", "{}").commit();
        ConfigUtil.checkVer(app);
        assertTrue(prefs.contains("current_user"));
    }
}
