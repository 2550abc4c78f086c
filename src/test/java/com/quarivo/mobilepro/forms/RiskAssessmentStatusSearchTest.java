package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res2.ResourceIds;

/** A risk assessment search with a status picked in its drop-down lists only the assessments of that status. */
@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentStatusSearchTest {
    @Test
    public void statusNarrowsTheSearch() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Risk Assessment").until("Search", 10);
        View content = app.activity().findViewById(android.R.id.content);
        // "JSA" is in the id of both seed assessments, the approved forklift one and the draft press one
        AppDriver.byHint(content, "Find assessment").setText("JSA");
        Forms.pick(app, AppDriver.byHint(content, "Status"), "Approved");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuSearch, 0);
        app.until("Risk assessment (1) ", 15);
        // one result: the approved forklift assessment, not the draft press one
        assertTrue(app.screen(), app.shows("Approved") && !app.shows("Draft"));
    }
}
