package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A4, refusal: a user the identity provider signs in, but whom the back-end refuses (no location assigned), gets the
 * back-end's reason and stays on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoRefusedTest {
    @Test
    public void refusedUserSeesTheReason() throws Exception {
        AppDriver app = SsoLoginTest.signIn("nolocation", "none123").idle(3000);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have no location assigned", Shadows.shadowOf(refused).getMessage().toString());
        assertEquals("BootActivity", app.activity().getClass().getSimpleName());
    }
}
