/*
 * Checks the forgot-user-name screen with an unknown address and then a known one, reading each
 * answer from the newest alert dialog after a pause for the server's reply.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forgot user name: an unknown e-mail address is refused, a user's address gets the user name sent. */
@RunWith(RobolectricTestRunner.class)
public class ForgotUsernameTest {
    @Test
    public void userNameIsSentToAKnownAddress() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        // The link opens a separate screen; until waits for its address field before typing.
        app.tap("forgotUserName").until("emailInput", 10);
        app.type("emailInput", "nobody@example.com").tap("sendButton").idle(2000);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown e-mail address", Shadows.shadowOf(refused).getMessage().toString());
        // The refusal is closed so the second send happens on the same screen.
        refused.dismiss();
        // type replaces the refused address in the field with one that belongs to a user.
        app.type("emailInput", "dana.demo@example.com").tap("sendButton").idle(2000);
        assertEquals("Your user name was sent to your e-mail address",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
