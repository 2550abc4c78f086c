package app.bbs;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * E2: the observation summary lists the synced observations, a row each (the seed has two); filtering yesterday's on the
 * other observation type (the seed's is a group one) empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ObservationListFilterTest {
    @Test
    public void summaryListsObservationAndFilterNarrowsIt() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("BBS").until("observation_summary_layout", 10).tap("observation_summary_layout").until("Loading dock", 10);
        RecyclerView rows = (RecyclerView) app.find("recyclerView");
        for (int i = 0; i < 50 && rows.getChildCount() < 2; i++) {
            app.idle(100);
        }
        assertTrue(app.screen(), rows.getChildCount() >= 2);

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.bbs_filter, 0);
        app.idle(1000);
        ReportObservationTest.pick(app, "Date range", "Yesterday");
        ReportObservationTest.pick(app, "ObservationType", "Peer to peer");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        app.until("No records", 10);
        assertTrue(app.screen(), app.shows("BBS (0)"));
    }
}
