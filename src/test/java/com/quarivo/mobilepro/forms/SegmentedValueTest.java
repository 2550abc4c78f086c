/*
 * Checks that choosing No in a wellness check's first Yes/No group is saved as EmployeePresent
 * false. The test logs in, opens the Wellness manage screen, syncs, starts a check for one
 * employee, taps No, types a unique reason and saves. It then reads the wellness data from
 * StandIn.get and looks for the record whose EmployeeAbsentReasonDetails equals that text.
 */
package com.quarivo.mobilepro.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/** A segmented group's choice and a text field's text reach what is saved: a wellness check with "employee present: No". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SegmentedValueTest {
    @Test
    public void segmentedChoiceIsSaved() throws Exception {
        // The nanoTime suffix makes the text unique to this run, so the lookup below matches only
        // the record saved now and not one an earlier check left in the data.
        String comment = "Absent check " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("manage_layout", 10).tap("manage_layout").until("WC-601", 20);
        Toolbar bar = (Toolbar) app.find("toolbar");
        bar.getMenu().performIdentifierAction(ResourceIds.menuSync, 0);
        app.idle(3000);
        bar.getMenu().performIdentifierAction(ResourceIds.menuPerformCheck, 0);
        app.until("filterable_input", 15);
        app.pick(app.find("filterable_input"), "Ira Novak");
        // the first Yes/No group is "employee present"
        app.tap("No");
        // byHint searches the activity's content view, so the reason field has to be on screen
        // after No was tapped.
        View content = app.activity().findViewById(android.R.id.content);
        AppDriver.byHint(content, "lblEmployeeAbsentReasonDetails").setText(comment);
        app.idle(1000);
        bar.getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(1000);
        JSONObject saved = null;
        // Polls at most four times and stops once a match is found; each round moves the main
        // looper on 11 seconds so delayed main-thread work can run, then reads the data again.
        for (int i = 0; i < 4 && saved == null; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
            JSONArray checks = new JSONObject(StandIn.get("/papi/wellness/data")).getJSONArray("Data");
            for (int j = 0; j < checks.length(); j++) {
                // optString gives "" for a missing field, so records without a reason never match;
                // if several match, the last one wins.
                if (comment.equals(checks.getJSONObject(j).optString("EmployeeAbsentReasonDetails"))) {
                    saved = checks.getJSONObject(j);
                }
            }
        }
        assertNotNull(app.screen(), saved);
        // get returns the stored JSON value as it is, so only a Boolean false passes; a string
        // "false" or a 0 fails.
        assertEquals(saved.toString(), false, saved.get("EmployeePresent"));
    }
}
