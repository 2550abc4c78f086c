/*
 * Requests a reset for user forgetful, takes the link from the logged mail, and opens it on the
 * app's host. The change-password screen must show the user name unmasked and take a new password
 * without the old one, then confirm the change. That password must then log in.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A8, reset link: the link mailed by "forgot password" opens the change-password screen for that user, which
 * sets a new password with the link's token alone; the new password then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetLinkTest {
    @Test
    public void mailedLinkSetsANewPassword() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.type("username", "forgetful").tap("forgotPassword").idle(2000);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        String link = null;
        JSONArray log = StandIn.log();
        // If several logged mails match the address, the link of the last one is kept.
        for (int i = 0; i < log.length(); i++) {
            if ("fay.forgetful@example.com".equals(log.getJSONObject(i).optString("Mail"))) {
                link = log.getJSONObject(i).getString("Link");
            }
        }

        // The logged Link value is appended to the base URL before it is opened.
        app.open("https://mobilepro.example/" + link).until("newPasswordInput", 10);
        // On this screen tempPasswordInput holds the user name, filled in from the link.
        EditText userName = (EditText) app.find("tempPasswordInput");
        assertEquals("forgetful", userName.getText().toString());
        // The user name must not be masked the way a password field's transformation draws it as
        // dots.
        assertFalse("user name drawn as dots", userName.getTransformationMethod() instanceof PasswordTransformationMethod);
        // No old password is typed, because the link's token alone must authorize the change.
        app.type("newPasswordInput", "remember789").type("confirmPasswordInput", "remember789").tap("Submit").idle(2000);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your password was changed", Shadows.shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        app.until("loginButton", 10).type("username", "forgetful").type("password", "remember789").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
    }
}
