package app.wellness;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.res2.ResourceIds;

/** H1: a supervisor picks a department and the employees they supervise, and saves a (non-exception) check for them. */
@RunWith(RobolectricTestRunner.class)
public class ReportWellnessForEmployeesTest {
    @Test
    public void savedCheckForPickedEmployeeIsListed() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("report_non_exception_wellness_layout", 10).tap("report_non_exception_wellness_layout");
        app.until("Val Viewer", 15).tap("Val Viewer");
        // the list's background shows whether anything is picked: cleared again, it is not tinted as picked
        View list = app.find("Val Viewer");
        while (!(list instanceof com.quarivo.mobilepro.ui.components.wellness.MultiSelectList)) {
            list = (View) list.getParent();
        }
        Object picked = list.getBackground().getColorFilter();
        app.tap("Val Viewer");
        assertNotEquals(picked, list.getBackground().getColorFilter());
        app.tap("Val Viewer").tap("Kim Park").idle(500);
        // without a department, Save marks the field
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.saveId, 0);
        assertTrue(app.screen(), app.idle(500).shows("(Department)\nThis field is required"));
        // the department field (the first picker) opens its drop-down when it gets the focus
        app.pick(app.find("filterable_input"), "Operations");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.saveId, 0);
        app.idle(1000);
        // the outbox is sent every 10 s; the back-end numbers the check and the list shows its number
        for (int i = 0; i < 4 && !(numberedToday(app.screen()) && held(502, 505)); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(app.screen(), numberedToday(app.screen()) && held(502, 505));
    }

    /** Whether the back-end holds a check for each of these employees (the seed has none for them). */
    static boolean held(int... employees) throws Exception {
        String data = StandIn.get("/papi/wellness/data?dateTo=2100-01-01&limit=100");
        for (int employee : employees) {
            if (!data.contains("\"EmployeeId\":" + employee + ",")) {
                return false;
            }
        }
        return true;
    }

    /** Whether a check of today is listed with the number the back-end gave it. */
    static boolean numberedToday(String screen) {
        return Pattern.compile("\nWC-\\d+\nToday\n").matcher(screen).find();
    }
}
