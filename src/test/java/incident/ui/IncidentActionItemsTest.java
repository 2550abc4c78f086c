/*
 * Logs in, opens "complete action items" from the incidents landing, waits for a known action item
 * title, and checks that its code AI-802 and the Incidents heading are shown.
 */
package incident.ui;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D5: "complete action items" on the incidents landing lists the user's open incident action items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class IncidentActionItemsTest {
    @Test
    public void landingListsTheOpenIncidentActionItems() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("complete_action_items_row", 10).idle(2000).tap("complete_action_items_row");
        app.until("Brief drivers on spotter rule", 20);
        assertTrue(app.screen(), app.shows("AI-802") && app.shows("Incidents"));
    }
}
