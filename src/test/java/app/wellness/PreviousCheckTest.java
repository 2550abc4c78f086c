package app.wellness;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.res2.ResourceIds;

/**
 * H2: a listed check shows its employee, and its "previously reported" picker offers the employee's earlier check
 * from the back-end by its number, not the check itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PreviousCheckTest {
    @Test
    public void previousChecksOfTheEmployeeAreOffered() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("manage_layout", 10).tap("manage_layout").until("WC-601", 20);
        // the list's sync also brings the location's employees
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuSync, 0);
        app.idle(3000);
        app.touch("WC-601").until("Sam Smith", 10).idle(2000);

        // the second picker of the form is the previously reported checks'
        List<View> pickers = new ArrayList<>();
        collect(app.activity().findViewById(android.R.id.content), app.find("multiselect").getId(), pickers);
        pickers.get(1).performClick();
        app.until("WC-602", 10);
        assertFalse(app.screen(), app.shows("WC-601"));
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
