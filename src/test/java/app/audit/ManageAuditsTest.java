package app.audit;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C2: "Manage audits" lists the back-end's audit program with its number, type and lead auditor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ManageAuditsTest {
    @Test
    public void manageAuditsListsTheSeedProgram() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("manageAuditsLayout", 10).tap("manageAuditsLayout");
        showProgram(app, "Quarterly fire safety audit");
        assertTrue(app.screen(), app.shows("AUD-101") && app.shows("Dana Demo") && app.shows("Safety"));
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
