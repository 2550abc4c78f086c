package incident.ui;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D3: an incident picked from the list opens its summary with the reported details, and no no-permission section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class IncidentSummaryTest {
    @Test
    public void listedIncidentOpensItsSummary() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Forklift near miss at dock 2", 20).touch("Forklift near miss at dock 2").idle(3000);
        assertTrue(app.screen(), app.shows("INC-301") && app.shows("Incident detail") && app.shows("Action items (1)")
                && !app.shows("ermission"));
    }
}
