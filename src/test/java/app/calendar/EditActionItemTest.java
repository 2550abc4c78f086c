/*
 * Opens AI-807's summary from the calendar's action item list, taps its card to reach the edit
 * form, adds Val Viewer in the owner picker, returns through the home item and saves.
 */
package app.calendar;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** F2's edit: a tap on the summary's card opens the item's form; another owner picked there reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class EditActionItemTest {
    @Test
    public void ownerAddedFromSummaryReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Calendar").until("manageActionItemsLayout", 10).tap("manageActionItemsLayout").until("AI-807", 10);
        app.touch("AI-807").until("Use the site inspection form", 10);
        app.touch("Use the site inspection form").until("multiselect", 10).tap("multiselect").until("Val Viewer", 10);
        AppDriver.touchRow(app.find("Val Viewer"));
        app.idle(300);
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("multiselect", 10);
        Shadows.shadowOf(app.activity()).clickMenuItem(R.id.actionSave);
        // held polls up to 30 times and returns an empty string if AI-807's record never contains
        // Val Viewer, so the assertion then fails with an empty message.
        String item = ActionItemWorkflowTest.held(app, "AI-807", "Val Viewer");
        assertTrue(item, item.contains("Val Viewer"));
    }
}
