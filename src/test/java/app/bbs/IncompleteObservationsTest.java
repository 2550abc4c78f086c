package app.bbs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/**
 * E2: "Incomplete peer to peer observations" lists the user's unrated observation reported on another device, and not
 * the completed one the summary holds; opened and saved, it stays listed once the back-end has taken it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IncompleteObservationsTest {
    @Test
    public void incompleteListHoldsOnlyUnfinishedObservations() throws Exception {
        // another device reported an unrated peer observation of the user's three days ago (older than the other incomplete ones)
        String uid = UUID.randomUUID().toString();
        StandIn.post("/papi/sync", "{\"BatchId\":\"" + uid + "\",\"Batch\":[{\"EntryId\":\"" + uid + "\",\"EntityId\":\"" + uid
                + "\",\"EntityType\":\"BBSObservation\",\"Action\":\"Add\",\"Entity\":{\"Uid\":\"" + uid + "\",\"LocationId\":10,\"ObservationDate\":\""
                + LocalDate.now().minusDays(3) + "T00:00:00.000Z\",\"WorkAreaId\":1,\"ObservationTypeId\":1000,\"ReportDataById\":1000,\"ReportedById\":1,\"ObservedTypeId\":0,\"ShiftId\":0,"
                + "\"ObserverIsEmployee\":false,\"SafePercentage\":0,\"TotalObservations\":0,"
                + "\"Observers\":[{\"Id\":1,\"Description\":\"Dana Demo\"}],\"Behaviors\":[{\"Id\":1,\"Safe\":0,\"Risk\":0,\"NA\":0,\"AtRiskFixedOnTheSpot\":0}]}}]}");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("BBS").until("filter_observation_person_layout", 10).idle(1000);
        app.tap("filter_observation_person_layout").until("recyclerView", 10).idle(1000);
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.until("Loading dock", 10);
        assertTrue(app.screen(), app.shows("Observed by : Dana Demo") && app.shows("0%"));
        // the seed's completed observation (75 % safe) is in the summary only
        assertFalse(app.screen(), app.shows("75%"));

        // opened and saved, it stays listed once the back-end has taken it
        app.touch("Loading dock").until("Behaviours", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        for (int s = 0; s < 20; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        list = (RecyclerView) app.find("recyclerView");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.screen(), app.idle(500).shows("Loading dock"));
    }
}
