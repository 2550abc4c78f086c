package app.wellness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;

import app.res2.ResourceIds;

/** H3: the wellness filter offers the employees and keeps only the checks of the picked one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class EmployeeFilterTest {
    @Test
    public void employeeFilterKeepsThatEmployeesChecks() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("manage_layout", 10).tap("manage_layout").until("WC-601", 20);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuFilter, 0);
        app.until("filterable_input", 10);
        app.pick(AppDriver.byHint(app.activity().findViewById(android.R.id.content), "Employee"), "Sam Smith");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.until("WC-602", 10);
        // seed: both of Sam's checks; checks of the other employees (which other tests add) are left out
        assertTrue(app.screen(), app.shows("WC-601"));
        assertFalse(app.screen(), app.shows("Val Viewer (E502)") || app.shows("Dana Demo (E501)"));
    }
}
