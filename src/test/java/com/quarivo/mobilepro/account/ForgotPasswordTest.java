/*
 * Checks the reset-password link on the login screen with an unknown name and then a known one,
 * reading each answer from the newest alert dialog after a pause for the server.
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

/** Reset password from the login screen: a known user is sent a mail, an unknown name is refused. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Test
    public void resetMailForKnownUserOnly() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        // The reset takes the name from the username field, so it is typed before the link is
        // tapped.
        app.type("username", "nobody").tap("forgotPassword").idle(2000);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown user name", Shadows.shadowOf(refused).getMessage().toString());
        // The refusal is closed before the second try.
        refused.dismiss();
        app.type("username", "demo").tap("forgotPassword").idle(2000);
        assertEquals("An e-mail was sent to you", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
