/*
 * Logs in user newbie with a temporary password, which must be answered by a prompt to change it
 * rather than by the home screen. After the prompt's OK, the change-password screen takes the old
 * and new passwords and confirms the change. The new password then reaches MainActivity.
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

/** A temporary password leads to the change-password screen; the new password then logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordTest {
    @Test
    public void temporaryPasswordIsChangedThenUsed() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.type("username", "newbie").type("password", "temp123").tap("loginButton").idle(2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please change your temporary password", Shadows.shadowOf(dialog).getMessage().toString());
        // The prompt's positive button must open the change-password screen, which the next line
        // waits for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Here tempPasswordInput takes the old temporary password, while in the reset-link flow
        // the link fills it with the user name.
        app.until("newPasswordInput", 10).type("tempPasswordInput", "temp123")
                .type("newPasswordInput", "fresh456").type("confirmPasswordInput", "fresh456").tap("submitButton").idle(2000);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your password was changed", Shadows.shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until("loginButton", 10).type("username", "newbie").type("password", "fresh456").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
    }
}
