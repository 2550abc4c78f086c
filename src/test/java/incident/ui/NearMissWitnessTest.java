/*
 * Reports a near miss through its screens with one witness and checks that the witness's last and
 * first name appear in what ImsStandIn.sent returns for the title. The flow goes from type screen
 * and title to the near-miss form, filled by ReportIncidentTest.fillNearMiss. The witness question
 * comes next, then the witness screen opened by the last visible add arrow, a save back to the
 * near-miss form, and finally the report's own save. The private shown helper collects the visible
 * views with a given id, so that the arrow belonging to the witness section can be chosen.
 */
package incident.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.res2.ResourceIds;

/** D1: a witness added on a near miss report is saved with it and reaches the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class NearMissWitnessTest {
    @Test
    public void nearMissWitnessReachesTheBackEnd() throws Exception {
        // The five-digit clock suffix keeps titles apart between runs, since the sent data is
        // looked up by this title.
        String title = "Pallet slid off the rack " + System.currentTimeMillis() % 100000;
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("report_incidents_row", 10).tap("report_incidents_row").until("nearMissIcon", 10);
        app.tap("nearMissIcon");
        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "Incident title").setText(title);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_next, 0);
        app.until("Near miss", 10);

        // fillNearMiss hands back the decor view it filled, reused here for the witness question.
        root = ReportIncidentTest.fillNearMiss(app, "A box fell next to the walkway");
        // "are there witnesses?" yes, then the witness section's add arrow opens the witness screen
        ArrayList<View> witnesses = new ArrayList<>();
        root.findViewsWithText(witnesses, "WITNESS_IDENTIFIED", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((RadioButton) ((ViewGroup) witnesses.get(0)).getChildAt(0)).performClick();
        app.idle(500);
        ArrayList<View> arrows = new ArrayList<>();
        // The id is resolved by name at run time with getIdentifier; only shown views are
        // gathered, so arrows inside hidden sections never compete with the witness section's.
        shown(root, app.activity().getResources().getIdentifier("icon_arrow", "id", app.activity().getPackageName()), arrows);
        // The last shown arrow in depth-first order is taken as the witness section's; if another
        // section's arrow came later, a different screen would open and the wait for "Witness"
        // below would not be met.
        arrows.get(arrows.size() - 1).performClick();
        app.until("Witness", 10);
        // The root is read again from the current activity so that the name fields are looked up
        // on the witness screen.
        root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblLastName15").setText("Okafor");
        AppDriver.byHint(root, "lblFirstName15").setText("Ben");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.until("Near miss", 10);

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.menu_save, 0);
        app.idle(1000);
        // attachments may be added to near misses: "No" saves without them
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The report's detail screen is awaited before the sent data is read.
        app.until("Incident detail", 10);

        String held = ImsStandIn.sent(app, title);
        assertTrue(held, held.contains("\"LastName\":\"Okafor\"") && held.contains("\"FirstName\":\"Ben\""));
    }

    /**
     * Walks the tree depth-first and adds each matching view to found in tree order; a view whose
     * isShown is false is skipped with its whole subtree, and isShown is false when the view or
     * any ancestor is not visible.
     */
    private static void shown(View v, int id, ArrayList<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }
}
