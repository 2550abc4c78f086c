package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The detail cards of summaries (texts of the raw forms' layouts, built by JSONLayout) show the record's values:
 * an incident's summary and an audit action item's summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for the seed incident under those the other tests add
public class SummaryCardTest {
    @Test
    public void summaryCardsShowTheRecordsValues() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Forklift near miss at dock 2", 20).touch("Forklift near miss at dock 2").idle(3000);
        assertTrue(app.screen(), app.shows("Forklift reversed without spotter, pedestrian stepped aside.") && app.shows("Operations"));

        app.tap("toolbarAvatar").animate(500).tap("navAudit").animate(500).until("Manage action items", 10).tap("Manage action items");
        app.until("Clear exit 3", 10).touch("Clear exit 3").until("Actions", 10);
        assertTrue(app.screen(), app.shows("Move the pallets to rack B") && app.shows("Dana Demo, Val Viewer") && app.shows("AUD-101"));
    }
}
