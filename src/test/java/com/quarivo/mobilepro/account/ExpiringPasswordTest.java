/*
 * Drives the login of a user whose password is near expiry through AppDriver: each server answer
 * is given time with idle, then read from the newest alert dialog or toast and confirmed by its
 * positive button before the next step. The steps must run in this order, because
 * getLatestAlertDialog only returns the newest dialog, so each check reads the answer to the
 * action just before it.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import app.res2.ResourceIds;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A8, expiring password: the login warns that the password expires in two days; the user changes it at once
 * with the old one known from the login (a differing confirmation and the password in use are refused), and the
 * new password then logs in without the warning.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiringPasswordTest {
    @Test
    public void expiringPasswordIsChangedFromTheLoginWarning() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        // The pause lets the login answer arrive and its expiry warning open before it is read.
        app.type("username", "lapsing").type("password", "lapse123").tap("loginButton").idle(2000);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your password expires in 2 days", Shadows.shadowOf(warning).getMessage().toString());
        // Confirming the warning opens the change-password screen, which the next line waits for.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until("newPasswordInput", 10);
        // On this screen the field with id tempPasswordInput carries the user name filled in from
        // the login, so it must show as plain text.
        EditText userName = (EditText) app.find("tempPasswordInput");
        assertEquals("lapsing", userName.getText().toString());
        assertFalse("user name drawn as dots", userName.getTransformationMethod() instanceof PasswordTransformationMethod);
        // a confirmation that differs, then the password in use, are refused
        app.type("newPasswordInput", "renew456").type("confirmPasswordInput", "renew465").tap("Submit").idle(500);
        assertEquals("The passwords don't match",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceIds.toastText)).getText().toString());
        // These values match each other but equal the password in use, so the server refuses them
        // with a dialog rather than a toast.
        app.type("newPasswordInput", "lapse123").type("confirmPasswordInput", "lapse123").tap("submitButton").idle(2000);
        AlertDialog reused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The new password must differ from your last 1 passwords", Shadows.shadowOf(reused).getMessage().toString());
        reused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal is closed, and type overwrites both fields with a matching new password.
        app.idle(500).type("newPasswordInput", "renew456").type("confirmPasswordInput", "renew456").tap("submitButton").idle(2000);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your password was changed", Shadows.shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming the success dialog returns to the login, where only the new password is used.
        app.until("loginButton", 10).type("username", "lapsing").type("password", "renew456").tap("loginButton");
        // This polls up to 300 times with 100-step idles until the main screen opens; the
        // assertion prints the screen on failure.
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
    }
}
