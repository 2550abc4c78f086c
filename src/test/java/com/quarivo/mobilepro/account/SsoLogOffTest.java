package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.core.SecureSettings;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A4, log off: a user signed in through the identity provider logs off; the provider's sign-out page opens in the
 * browser, sends it back to the app, and the app drops the provider's tokens and shows the login again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SsoLogOffTest {
    @Test
    public void logOffSignsOutAtTheProvider() throws Exception {
        AppDriver app = SsoLoginTest.signIn("demo", "demo123");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertTrue(SecureSettings.getInstance().getConfigValue("oktaToken").length() > 0);
        app.idle(1000).tap("toolbarAvatar").animate(500).tap("Log off").idle(2000);
        Uri signOut = null;
        for (Intent sent : app.sentOut) {
            signOut = Intent.ACTION_VIEW.equals(sent.getAction()) ? sent.getData() : signOut;
        }
        assertEquals("/logout", signOut.getPath());

        app.open(app.browse(null, null)).until("loginButton", 10);
        assertEquals("", SecureSettings.getInstance().getConfigValue("oktaToken"));
    }
}
