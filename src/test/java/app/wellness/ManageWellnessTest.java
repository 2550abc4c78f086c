package app.wellness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import app.res2.ResourceIds;

/**
 * H3: the wellness landing's "manage" row lists the checks the back-end holds; a listed check opens its detail;
 * the detail shows who created it; a date filter of "today" leaves out the check of three days ago.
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

        app.back().until("manage_layout", 10).tap("manage_layout").until("WC-601", 20);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuFilter, 0);
        app.until("filterable_input", 10);
        // the date filter (the first picker) opens its drop-down when it gets the focus
        app.pick(app.find("filterable_input"), "Today");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(2000);
        assertFalse(app.screen(), app.shows("WC-601"));
    }
}
