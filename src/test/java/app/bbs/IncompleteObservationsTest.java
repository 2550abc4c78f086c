package app.bbs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.UUID;

/**
 * E2: "Incomplete peer to peer observations" lists the user's unrated observation reported on another device, and not
 * the completed one the summary holds.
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
                + "\"Observers\":[{\"Id\":1,\"Description\":\"Dana Demo\"}],\"Behaviors\":[{\"Id\":1,\"Safe\":0,\"Risk\":0,\"NA\":0}]}}]}");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("BBS").until("filter_observation_person_layout", 10).idle(1000);
        app.tap("filter_observation_person_layout").until("recyclerView", 10).idle(1000);
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.until("Loading dock", 10);
        assertTrue(app.screen(), app.shows("Observed by : Dana Demo") && app.shows("0%"));
        // the seed's completed observation (75 % safe) is in the summary only
        assertFalse(app.screen(), app.shows("75%"));
    }
}
