/*
 * Fills a peer-to-peer observation, counts a behaviour, opens the observer picker and clicks the
 * row reading Dana Demo, then returns to the form through the home item and saves. It then polls
 * StandIn's raw observation JSON until it holds both the picked observer array and a total of 10,
 * the sum of the two counts typed before the picker opened.
 */
package app.bbs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * E1: on a peer-to-peer observation the user counts a behaviour, then picks himself as observer in the picker; the saved
 * observation reaches the stand-in with him as observer and the counts typed before the picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ObserverPickTest {
    @Test
    public void pickedObserverReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("BBS").until("observation_peer_layout", 10).tap("observation_peer_layout").until("Behaviours", 10);
        ReportObservationTest.pick(app, "lblWorkArea", "Loading dock");
        // "Wearing gloves": 7 safe, then 3 at risk
        app.idle(300).type("0", "7").type("0", "3").tap("multiselect").until("list", 10);
        ListView list = (ListView) app.find("list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so rows beyond the screen are
            // checked too; a row without a TextView at R.id.text fails the instanceof test and is
            // skipped.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.text) instanceof TextView && "Dana Demo".equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("Behaviours", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        String picked = "\"Observers\":[{\"Id\":1,\"Description\":\"Dana Demo\"}]";
        String counted = "\"TotalObservations\":10", held = "";
        // The match is on exact JSON text, so key order and spacing in the response matter; held
        // starts empty, so at least one poll always runs.
        for (int i = 0; i < 15 && !(held.contains(picked) && held.contains(counted)); i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            app.idle(300);
            held = StandIn.get("/papi/bbs/observations?&dateTo=2100-01-01&limit=50");
        }
        assertTrue(held, held.contains(picked) && held.contains(counted));
    }
}
