/*
 * Logs in once online, then logs off and removes the active network, so the next logins cannot
 * reach a server. A wrong password must raise a dialog and keep BootActivity. The right password
 * must reach MainActivity and its Audits tile.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.quarivo.mobilepro.AppDriver;

import app.core.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** After one online login, the same user logs in without a network; a wrong password is refused offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
public class OfflineLoginTest {
    @Test
    public void storedCredentialsLogInOffline() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the saved user row keeps the password's hash, not the password
        try (Cursor row = DatabaseManager.getInstance().rawQuery("select Password, PasswordHash from user")) {
            // Only the first user row is checked, and the test fails if the table is empty.
            assertTrue(row.moveToFirst());
            // Column 0 is Password and must be SQL NULL; column 1, PasswordHash, must hold a
            // value.
            assertTrue("the plain password is stored", row.isNull(0));
            assertNotNull(row.getString(1));
        }
        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the ConnectivityManager report no active network.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);

        app.type("username", "demo").type("password", "not-it").tap("loginButton").idle(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(app.screen(), dialog);
        // The refusal must leave the user on BootActivity, which holds the login screen.
        assertEquals("BootActivity", app.activity().getClass().getSimpleName());
        dialog.dismiss();

        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        // Waits up to 100 rounds of idle(100) for MainActivity.
        for (int i = 0; i < 100 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
        app.until("Audits", 10);
    }
}
