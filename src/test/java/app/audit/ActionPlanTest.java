package app.audit;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ResourceIds;

/**
 * C6: from a finding's action items, "AI suggestion" asks the back-end for a plan and shows it: the summary of the
 * finding and the suggested action items, each to be added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ActionPlanTest {
    @Test
    public void suggestedPlanForAFinding() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("Manage findings", 10).tap("Manage findings").until("Blocked exit", 10);
        app.touch("Blocked exit").until("F-201", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_save, 0);
        app.until("btnAll", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_raisuggestion, 0);
        app.until("Suggested Action Plan", 10);
        assertTrue(app.screen(), app.shows("Finding \"Blocked exit\" in audit AUD-101: Pallets block exit 3.")
                && app.shows("- Clear exit 3") && app.shows("addButton"));
    }
}
