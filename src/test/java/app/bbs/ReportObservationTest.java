package app.bbs;

import static org.junit.Assert.assertTrue;


import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;


/** E1: a peer-to-peer observation (today, a work area) is saved and sent through the outbox to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReportObservationTest {
    @Test
    public void peerObservationReachesTheServer() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("BBS").until("observation_peer_layout", 10).tap("observation_peer_layout").until("Behaviours", 10);
        pick(app, "lblWorkArea", "Loading dock");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.actionSave, 0);
        String today = "\"ObservationDate\":\"" + LocalDate.now();
        String list = "";
        for (int i = 0; i < 15 && !list.contains(today); i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            app.idle(300);
            list = StandIn.get("/papi/bbs/observations?&dateTo=2100-01-01&limit=50");
        }
        assertTrue(list, list.contains(today) && list.contains("\"WorkAreaId\":1"));
    }

    /** Focuses the drop-down field with this hint and picks the entry with this text from its pop-up list. */
    static void pick(AppDriver app, String hint, String entry) throws Exception {
        app.pick(AppDriver.byLabel(app.activity().findViewById(android.R.id.content), hint), entry);
    }
}
