package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import app.core.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J3: a record of the list opens its summary (titled with its own form after another form's record was opened, the form's summary fields with their values, and the actions); e-mail me a copy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecordSummaryTest {
    @Test
    public void recordOpensItsSummary() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // another form's record opened first, then home (the up arrow): the summary's title bar names the record's own form
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until("Ladder safety", 20);
        app.touch("Ladder safety").until("tvExportToPDF", 10);
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("Ladder safety", 10);
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("search_src_text", 10).type("search_src_text", "Site").until("Site Inspection", 20);
        app.tap("Site Inspection").until("Dock 2 morning inspection", 20);
        app.touch("Dock 2 morning inspection").until("tvExportToPDF", 10);
        String screen = app.screen();
        assertTrue(screen, screen.contains("Title\nDock 2 morning inspection") && screen.contains("Inspection date"));
        assertTrue(screen, screen.startsWith("== MainActivity\nSite Inspection\n"));
        assertTrue(screen, app.shows("Email me a copy") && app.shows("Copy"));

        // E-mail me a copy: the stand-in takes the request and the app says it was sent.
        app.tap("tvEmailMeACopy");
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            app.idle(100);
        }
        assertEquals(LabelManager.getInstance().getLabel("lblEmailSentSuccess", 9), ShadowToast.getTextOfLatestToast());
    }
}
