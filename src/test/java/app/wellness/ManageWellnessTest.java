package app.wellness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import java.time.LocalDate;
import java.util.UUID;

import app.core.SecureSettings;
import app.res2.ResourceIds;

/**
 * H3: the wellness landing's "manage" row lists the checks the back-end holds; a listed check opens its detail;
 * the detail shows who created it; Back returns to the list; a date filter of "today" leaves out the check of three days ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ManageWellnessTest {
    @Test
    public void manageListsFiltersAndOpensTheSeedCheck() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("manage_layout", 10).tap("manage_layout");
        app.until("WC-601", 20).touch("WC-601").idle(3000);
        assertTrue(app.screen(), app.shows("WC-601") && app.shows("Operations") && app.shows("Day"));
        RecyclerView form = (RecyclerView) app.find("recyclerView");
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        assertTrue(app.screen(), app.idle(500).shows("Created by Dana Demo"));

        // Back on a phone leaves the check for the list it was opened from, not for the landing under it
        app.back().idle(1000);
        assertTrue(app.screen(), app.shows("WC-602") && !app.shows("manage_layout"));
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuFilter, 0);
        app.until("filterable_input", 10);
        // the date filter (the first picker) opens its drop-down when it gets the focus
        app.pick(app.find("filterable_input"), "Today");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(2000);
        assertFalse(app.screen(), app.shows("WC-601"));
    }

    /**
     * A list answer whose check fails to parse part-way does not move the wellness sync date, so the next sync asks
     * again. Another graphics mode gives the method a sandbox of its own.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unparsedAnswerKeepsTheSyncDate() throws Exception {
        String uid = UUID.randomUUID().toString();
        // a check whose actions taken are not objects: the app cannot parse it; it sits between WC-601 and WC-602
        String check = "{\"Uid\":\"" + uid + "\",\"LocationId\":10,\"EmployeeId\":503,\"DepartmentId\":100,\"AssessmentDate\":\""
                + LocalDate.now().minusDays(5) + "\",\"Description\":\"Sore wrist after packing\",\"ActionsTaken\":[4]}";
        StandIn.post("/papi/sync", "{\"BatchId\":\"" + UUID.randomUUID() + "\",\"Batch\":[{\"EntityType\":\"WellnessCheck\",\"Action\":\"Add\",\"Entity\":" + check + "}]}");
        try {
            AppDriver app = AppDriver.loggedIn("demo", "demo123");
            app.tap("Wellness").until("manage_layout", 10).tap("manage_layout").idle(5000);
            assertNull(SecureSettings.getInstance().getConfigUtcDate("lastSyncWellness"));
        } finally {
            StandIn.post("/papi/sync", "{\"BatchId\":\"" + UUID.randomUUID() + "\",\"Batch\":[{\"EntityType\":\"WellnessCheck\",\"Action\":\"Delete\",\"Entity\":{\"Uid\":\"" + uid + "\"}}]}");
        }
    }
}
