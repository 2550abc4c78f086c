/*
 * Checks that links opened on the login screen carry through the login that follows. The first
 * link names an incident by Uid, and the login must end on that incident's summary. Two later
 * links carry no Uid, and each of their logins must still reach MainActivity. Before each later
 * link the user logs off, so every link meets a fresh login screen.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A12: an incident's link (its id as the mail writes it, in capitals) opened before login shows that incident after login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class IncidentSummaryLinkTest {
    @Test
    public void linkOpensTheIncident() throws Exception {
        // The DEMO access code is entered first so that the link arrives while the login screen is
        // up.
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=INCIDENTSUMMARY&Uid=B0000000-0000-4000-8000-000000000302&LocationID=10&ModuleID=15")
                .until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        // Stops once MainActivity is up or after 300 rounds of idle(100); a miss shows up in a
        // later assertion.
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        for (int i = 0; i < 20 && !app.shows("Back strain lifting a crate"); i++) {
            // Each of up to 20 rounds advances the main looper by one second, so tasks posted with
            // a delay get to run before the text is checked again.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        // app.screen() is the failure message, so a miss reports what was on screen.
        assertTrue(app.screen(), app.shows("INC-302") && app.shows("Back strain lifting a crate"));

        // an incident link without Uid still logs in
        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=INCIDENTSUMMARY&LocationID=10&ModuleID=15").until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());

        // a later link without Uid (a near-miss QR code), opened after logging off, still logs in
        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=CREATENEARMISS").until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
    }
}
