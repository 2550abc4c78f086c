package app.audit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ResourceIds;

/**
 * C4: "Manage findings" lists the back-end's finding; filtering on the closed status empties the list and resetting
 * brings it back; touching the finding opens its detail with the audit it belongs to, its category and owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FindingsTest {
    @Test
    public void findingsListFilterAndDetail() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("Manage findings", 10).tap("Manage findings").until("Blocked exit", 10);
        assertTrue(app.screen(), app.shows("Quarterly fire safety audit") && app.shows("Non-conformance"));

        Toolbar toolbar = (Toolbar) app.find("toolbar");
        toolbar.getMenu().performIdentifierAction(R.id.filter_list, 0);
        app.idle(2000);
        app.pick(AppDriver.byHint(app.activity().findViewById(android.R.id.content), "Status"), "Closed");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.until("No records", 10);
        assertFalse(app.screen(), app.shows("Blocked exit"));

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.reset_filter, 0);
        app.until("Blocked exit", 10);

        app.touch("Blocked exit").until("F-201", 10);
        assertTrue(app.screen(), app.shows("F-201") && app.shows("Quarterly fire safety audit") && app.shows("Corporate"));
        assertTrue(app.screen(), app.shows("Fire safety") && app.shows("Dana Demo")); // its category and owner
    }
}
