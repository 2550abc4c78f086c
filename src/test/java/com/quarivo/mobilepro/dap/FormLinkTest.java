/*
 * Enters the DEMO access code, opens a DAP record link before signing in, and checks that after
 * login the main screen shows that record's summary. It then opens a second link while signed in
 * and checks that its record's summary appears. Each wait advances the main looper's clock by a
 * second and idles, so work the app posted with a delay can run.
 */
package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J6: a link to a DAP record (as a mail hands it on) is kept over the login and then opens that record's summary; a
 * link opened while signed in opens its record at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FormLinkTest {
    @Test
    public void linkOpensTheRecord() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=DAP&formUid=d0000000-0000-4000-8000-000000000001"
                + "&recordUid=d0000000-0000-4000-8000-0000000000e1&LocationID=10").until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        // Waits up to 300 × 100 ms, about 30 s, for login to hand over to MainActivity before
        // looking for the summary.
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        // The summary counts as open once Export to PDF shows, checked for up to 120 rounds.
        for (int i = 0; i < 120 && !app.shows("Export to PDF"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertTrue(app.screen(), app.shows("Dock 2 morning inspection") && app.shows("Export to PDF"));

        app.open("https://mobilepro.example/?screenname=DAP&formUid=d0000000-0000-4000-8000-000000000002"
                + "&recordUid=d0000000-0000-4000-8000-0000000001e1&LocationID=10");
        for (int i = 0; i < 120 && !(app.shows("Ladder safety") && app.shows("Export to PDF")); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertTrue(app.screen(), app.shows("Ladder safety") && app.shows("Export to PDF"));
    }
}
