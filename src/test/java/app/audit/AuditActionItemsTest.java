package app.audit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C5: "Manage action items" of the audit menu lists the audit's action item, and only action items of audits
 * (not the calendar's or an incident's); touching it opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AuditActionItemsTest {
    @Test
    public void auditActionItemsListAndDetail() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("Manage action items", 10).tap("Manage action items").until("Clear exit 3", 10);
        assertTrue(app.screen(), app.shows("AI-801"));
        assertFalse(app.screen(), app.shows("Brief drivers on spotter rule") || app.shows("Replace first-aid kit at gate"));

        app.touch("Clear exit 3").until("Actions", 10);
        assertTrue(app.screen(), app.shows("AI-801") && app.shows("Clear exit 3"));
    }
}
