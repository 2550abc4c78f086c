package app.wellness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/**
 * H2: a listed check shows its employee, and its "previously reported" picker offers the employee's earlier check
 * from the back-end by its number, not the check itself; an earlier check picked, then cleared in the picker, is no
 * longer kept once the check is saved; the saved check stays listed once the back-end has taken it.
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

        openPreviousPicker(app);
        app.until("WC-602", 10);
        assertFalse(app.screen(), app.shows("WC-601"));

        // picked and saved, WC-602 is kept with the check; cleared and saved again, it is no longer kept
        tick(app, "WC-602");
        saveAndReopen(app);
        assertTrue(app.screen(), app.shows("WC-602"));
        openPreviousPicker(app);
        tick(app, "WC-602");
        saveAndReopen(app);
        assertFalse(app.screen(), app.shows("WC-602"));

        // once the back-end has taken the saved check, it stays listed
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        for (int s = 0; s < 20; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        assertTrue(app.screen(), app.shows("WC-601"));
    }

    /** The second picker of the form is the previously reported checks'. */
    private static void openPreviousPicker(AppDriver app) {
        List<View> pickers = new ArrayList<>();
        collect(app.activity().findViewById(android.R.id.content), app.find("multiselect").getId(), pickers);
        pickers.get(1).performClick();
    }

    /** Taps the picker's row with this text, which picks or clears it, and goes back to the form. */
    private static void tick(AppDriver app, String text) throws Exception {
        ListView list = (ListView) app.until("list", 10).find("list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.text) instanceof TextView && text.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("Sam Smith", 10).idle(500);
    }

    /** Saves the check, which goes back to the list, and opens WC-601 again. */
    private static void saveAndReopen(AppDriver app) throws Exception {
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(1000).until("WC-601", 20).touch("WC-601").until("Sam Smith", 10).idle(2000);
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
