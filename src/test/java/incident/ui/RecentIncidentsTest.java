package incident.ui;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** D2b: "recent incidents" lists an incident lately changed on the back-end (saved by another device of the user). */
@RunWith(RobolectricTestRunner.class)
public class RecentIncidentsTest {
    @Test
    public void recentIncidentsListsALatelyChangedIncident() throws Exception {
        String title = "Oil spill at wash bay " + System.currentTimeMillis() % 100000;
        AppDriver.start();
        ImsStandIn.addIncident(title, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("recent_incidents_row", 10).tap("recent_incidents_row").until(title, 20);
    }
}
