package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** A wrong password: the login stays on the login screen and shows the server's answer as its label. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {
    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.type("username", "demo").type("password", "wrong-one").tap("loginButton");
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && (dialog = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            app.idle(100);
        }
        assertNotNull(app.screen(), dialog);
        assertEquals("Please enter a valid user name and password", Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("BootActivity", app.activity().getClass().getSimpleName());
        app.find("loginButton");
    }
}
