package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** O1: the Insight tile signs in to the report service and opens the report portal in the browser with the user's session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to show every home tile
public class InsightTest {
    @Test
    public void insightTileOpensThePortal() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        AppDriver.trustStandIn();
        app.until("Insight", 10).tap("Insight");
        Intent browser = null;
        for (int i = 0; i < 100 && browser == null; i++) {
            app.idle(100);
            for (Intent sent : app.sentOut) {
                browser = Intent.ACTION_VIEW.equals(sent.getAction()) ? sent : browser;
            }
        }
        Uri portal = browser.getData();
        String session = portal.toString().replaceAll(".*patID=([^&]*).*", "$1");
        try (InputStream in = new URL(portal.toString().replaceAll("\\?.*", "") + "?patID=" + session).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("cognos:1"));
        }
    }
}
