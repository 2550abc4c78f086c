/*
 * Logs in with a wrong password and expects an alert with the server's refusal, while BootActivity
 * stays up with its login button. It then calls SecurityProvider.logLoginEvent directly with a
 * lockout status that has no ':' part. It checks that the failure callback receives the same
 * message.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;

import com.quarivo.mobilepro.AppDriver;

import app.core.SecurityProvider;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/** A wrong password: the login stays on the login screen and shows the server's answer as its label. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {
    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.type("username", "demo").type("password", "wrong-one").tap("loginButton");
        AlertDialog dialog = null;
        // The assignment inside the condition keeps the latest dialog; the loop stops once one
        // exists or after 100 rounds of idle(100).
        for (int i = 0; i < 100 && (dialog = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            app.idle(100);
        }
        assertNotNull(app.screen(), dialog);
        assertEquals("Please enter a valid user name and password", Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("BootActivity", app.activity().getClass().getSimpleName());
        app.find("loginButton");

        // a lockout event whose status carries no date-time part (no ':') still shows that status's label
        AtomicReference<String> shown = new AtomicReference<>();
        SecurityProvider.getInstance().logLoginEvent(false, "pat.rowe", "msgAccountCurrentlyLockedForWrongLoginAttemptWithoutDateTime", "0", new SecurityProvider.LogonCallback() {
            @Override
            public void onSuccess(int responseCode, UserEntity user, LocationEntity location) {
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Only onFailure records anything, storing the message in an AtomicReference that
                // the loop below polls.
                shown.set(errorMessage);
            }

            @Override
            public void onComplete(int statusCode, boolean silent) {
            }
        });
        // Polls until the failure message arrives or 100 rounds pass; a null result then fails the
        // assertion.
        for (int i = 0; i < 100 && shown.get() == null; i++) {
            app.idle(100);
        }
        // The expected text is the same wrong-password label checked in the dialog above.
        assertEquals("Please enter a valid user name and password", shown.get());
    }
}
