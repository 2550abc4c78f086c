package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A12: a "report incident" link for the user's location, opened while the user is logged in, goes straight to a new
 * incident report with no incident type chosen yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class IncidentReportLinkTest {
    @Test
    public void linkOpensANewIncidentReport() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.open("https://mobilepro.example/?screenname=IncidentReport&locationID=10");
        for (int i = 0; i < 100 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        for (int i = 0; i < 20 && !app.shows("Incident report detail"); i++) {
            // the menu waits a second before it acts on the link
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertEquals(app.screen(), "false", app.find("nearMissIcon").getTag());
    }
}
