package app.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** F3's owner and assigned-by switches: "Owners" keeps the items I own, "Assigned by" also those I gave others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OwnerFilterTest {
    @Test
    public void ownersShowsMineAssignedByShowsWhatIGave() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-808", 10);

        app.tap("btnOwners").idle(500);
        // AI-807 is Dana's own, AI-808 is Val's; Dana assigned both
        assertTrue(app.screen(), app.shows("AI-807"));
        assertFalse(app.shows("AI-808"));

        app.tap("btnAssignedBy").idle(500);
        assertTrue(app.screen(), app.shows("AI-808") && app.shows("AI-807"));
    }
}
