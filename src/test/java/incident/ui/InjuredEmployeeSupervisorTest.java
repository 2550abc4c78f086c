package incident.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.LabelManager;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res2.ResourceIds;

/** D1: the employee picked on an injury report's employee screen brings his supervisor's name into the supervisor field; "yes" to the workers' comp question then shows the claim's fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class InjuredEmployeeSupervisorTest {
    @Test
    public void pickedEmployeeShowsHisSupervisor() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the incident list's reload brings the location's employees along; its "add" starts the report
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row").idle(2000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.option_mnu_imsfilter_reload, 0);
        app.idle(4000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.option_menu_add_incdnt_start, 0);
        app.until("injuryIcon", 10).tap("injuryIcon");
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "Incident title").setText("Twisted ankle on ramp " + System.currentTimeMillis() % 100000);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_next, 0);
        app.until("Incident report", 10);

        app.tap("icon_arrow").until(LabelManager.getInstance().getLabel("lblEmployeeIndividualsInvolved", 15), 10);
        app.pick(AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblEmployeeIndividualInvolvedFirstMILast15"), "Ray Ortiz");
        EditText supervisor = AppDriver.byHint(app.activity().getWindow().getDecorView(), "Supervisor");
        // the name itself, not masked as a field the user may not view
        assertEquals(app.screen(), "Dana Demo", supervisor.getText().toString());
        assertEquals(app.screen(), 0, supervisor.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // "Yes" to the workers' comp question (its own "Yes": the first in the smallest view around it that holds one) shows the claim's fields
        View v = app.find("Would you like to submit workers compensation");
        while (yes(v) == null) {
            v = (View) v.getParent();
        }
        for (v = yes(v); !v.isClickable(); v = (View) v.getParent()) { }
        v.performClick();
        app.idle(1000);
        assertTrue(app.screen(), app.shows("Will employees salary continue"));
    }

    private static View yes(View v) {
        if (v instanceof TextView && "Yes".contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = yes(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
