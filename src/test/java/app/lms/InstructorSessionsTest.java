package app.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.res2.ResourceIds;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * G4: the instructor filters the sessions by name, opens a session's details, selects its employee and records the
 * outcome, which reaches the back-end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InstructorSessionsTest {
    @Test
    public void instructorRecordsAnEmployeesOutcome() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("LMS").until("viewSessionLMSActionItemLinearLayout", 10).tap("viewSessionLMSActionItemLinearLayout").until("Hoist operation class", 10);
        assertTrue(app.screen(), app.shows("Forklift refresher"));

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_filter, 0);
        app.until("Session filter", 10);
        // Typing "hoist" should leave "Hoist operation class" listed and drop "Forklift
        // refresher", which the assertion after save checks.
        AppDriver.byHint(app.activity().findViewById(android.R.id.content), "Session").setText("hoist");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the field reports its text 100 ms after the last key
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        app.until("Hoist operation class", 10);
        assertFalse(app.screen(), app.shows("Forklift refresher"));

        app.touch("Hoist operation class").until("updateOutcomeButton", 10);
        assertTrue(app.screen(), app.shows("Hoist Safety") && app.shows("Val Viewer"));
        app.tap("updateOutcomeButton").until("Val Viewer", 10).tap("Val Viewer");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_complete_lms, 0);
        app.until("Update outcome", 10);
        View form = app.activity().findViewById(android.R.id.content);
        app.pick(AppDriver.byHint(form, "Outcome"), "Complete");
        AppDriver.byHint(form, "Score").setText("95");
        // The same 200 ms wait as for the filter field lets the score field report "95" before the
        // save action reads the form.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.resourceId2131362790, 0);
        app.idle(1000);

        // the outbox is sent every 10 s
        for (int i = 0; i < 4 && LmsStandIn.outcome(704).optLong("Valuation") != 100; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        JSONObject saved = LmsStandIn.outcome(704);
        // After "Complete" was picked, the test expects Valuation 100, and Score keeps the typed
        // "95" as a string.
        assertEquals(saved.toString(), 100, saved.optLong("Valuation"));
        assertEquals(saved.toString(), "95", saved.optString("Score"));
    }
}
