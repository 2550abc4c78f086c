package app.audit;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ResourceIds;

/** C2: "Manage audits" lists the back-end's audit program with its number, type, lead auditor and its findings and action items counted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ManageAuditsTest {
    @Test
    public void manageAuditsListsTheSeedProgram() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("manageAuditsLayout", 10).tap("manageAuditsLayout");
        showProgram(app, "Quarterly fire safety audit");
        assertTrue(app.screen(), app.shows("AUD-101") && app.shows("Dana Demo") && app.shows("Safety"));
        // its row counts the finding and the action item the back-end holds for it
        View row = (View) app.find("AUD-101").getParent();
        while (row.findViewById(ResourceIds.action_item_count) == null) row = (View) row.getParent();
        assertNotEquals(app.screen(), "0", ((TextView) row.findViewById(ResourceIds.finding_count)).getText().toString());
        assertNotEquals(app.screen(), "0", ((TextView) row.findViewById(ResourceIds.action_item_count)).getText().toString());
    }

    /** Scrolls the program list (newest first; other tests may have added audits) until the program is shown. */
    static void showProgram(AppDriver app, String title) throws Exception {
        for (int i = 0; i < 30 && !app.shows(title); i++) {
            app.idle(500);
            RecyclerView list = (RecyclerView) app.find("audit_program_recycler_view");
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
        }
        app.until(title, 5);
    }
}
