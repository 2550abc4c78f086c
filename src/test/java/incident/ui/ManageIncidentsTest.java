/*
 * Logs in as the demo user, opens the manage-incidents list and checks that a known incident and
 * the list's header texts show. It then sets a title filter through the toolbar menu, applies it
 * with the same save action other screens use, and checks that the incident drops out. The filter
 * screen has to be open before its title field is looked up by hint.
 */
package incident.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;

import app.res2.ResourceIds;

/** D2: "manage incidents" lists the incidents the back-end holds; a title filter that matches none leaves them out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class ManageIncidentsTest {
    @Test
    public void manageIncidentsListsAndFilters() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Forklift near miss at dock 2", 20);
        // "IMS (" is only a prefix, so any count in the brackets passes.
        assertTrue(app.screen(), app.shows("Operations") && app.shows("IMS ("));

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.option_mnu_imsfilter_filter, 0);
        app.until("Incident filter", 10);
        ((EditText) AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblIncidentTitle15")).setText("Pallet");
        app.idle(500);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(3000);
        // "Pallet" does not occur in this incident's title, so once the filter applies the row is
        // gone; the three-second idle gives the list time to refresh before the check.
        assertFalse(app.screen(), app.shows("Forklift near miss at dock 2"));
    }
}
