/*
 * Walks phone login end to end. A malformed number is refused with a toast and no code is sent. A
 * valid number receives an SMS code, which is typed in to log in. A new account is sent to
 * RenameActivity, and confirming a name there finishes rename, opens the user home, finishes login
 * and stores the name on the current user.
 */
package com.dorvetro.ushow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void phoneLoginRenamesANewAccountAndOpensItsHome() throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        EditText phone = login.findViewById(R.id.edit_phone);
        // A five-digit number is rejected locally, before any request.
        phone.setText("12345");
        click(login.findViewById(R.id.get_verify_code));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // the number and its code go over TLS alone: the plain channel is not needed for them
        String port = cutNetwork();
        final String number = newPhone();
        phone.setText(number);
        click(login.findViewById(R.id.get_verify_code));
        // Waits until a code has been issued for this number before typing it in.
        waitFor(() -> smsCode(number) != null);
        ((EditText) login.findViewById(R.id.edit_verify_code)).setText(smsCode(number));
        click(login.findViewById(R.id.btn_login));
        // Peeking rather than taking the next started activity leaves the intent in place for
        // nextStarted below.
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        // Restores the proxy port saved by cutNetwork so later requests in the test can reach the
        // server again.
        System.setProperty("http.proxyPort", port);

        Intent renameIntent = nextStarted();
        assertEquals(RenameActivity.class.getName(), renameIntent.getComponent().getClassName());
        final RenameActivity rename = start(RenameActivity.class, renameIntent);
        ((EditText) rename.findViewById(R.id.edit_text)).setText("小明");
        click(rename.findViewById(R.id.btn_confirm));
        waitFor(() -> rename.isFinishing());

        assertEquals(UserHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Login finishes too, so leaving the home does not return to the login screen.
        assertTrue(login.isFinishing());
        assertEquals("小明", ConfigUtil.getCurrentUser(app).name);
    }
}
