/*
 * Logs in as the demo user, opens the BBS group observation form, picks the Loading dock work area
 * and saves through the toolbar's save action. It then polls StandIn's observation list until some
 * entry is dated today with type id 1001.
 */
package app.bbs;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

/** E1: a group observation (today, a work area) is saved and reaches the stand-in as a group observation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GroupObservationTest {
    @Test
    public void groupObservationReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("BBS").until("observation_group_layout", 10).tap("observation_group_layout").until("Behaviours", 10);
        ReportObservationTest.pick(app, "lblWorkArea", "Loading dock");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        boolean found = false;
        // Up to 15 polls; each advances the main looper's clock two seconds so delayed sync work
        // can fire, about 30 seconds of app time in all.
        for (int i = 0; i < 15 && !found; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            app.idle(300);
            JSONArray held = new JSONObject(StandIn.get("/papi/bbs/observations?&dateTo=2100-01-01&limit=50")).getJSONArray("Data");
            for (int j = 0; j < held.length(); j++) {
                JSONObject observation = held.getJSONObject(j);
                // The |= keeps a match once seen, so one matching row among all those returned
                // ends the loop; the date check compares the ISO yyyy-MM-dd prefix with the stored
                // timestamp.
                found |= observation.optString("ObservationDate").startsWith(LocalDate.now().toString()) && observation.optLong("ObservationTypeId") == 1001;
            }
        }
        assertTrue(found);
    }
}
