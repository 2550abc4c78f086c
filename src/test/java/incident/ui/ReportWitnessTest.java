/*
 * Drives the incident report screens under Robolectric to check that a witness reaches the
 * back-end. It starts an environment report with a numbered title, fills the description and
 * answers the witness question. It then enters the witness's name, saves the witness and then the
 * report, and runs the update action. Finally it asks ImsStandIn for what was sent under that
 * title and expects the witness's last and first names in its JSON.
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

/** D1: a witness added on the incident report form is saved with the report and reaches the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReportWitnessTest {
    @Test
    public void witnessReachesTheBackEnd() throws Exception {
        // The title ends in the clock modulo 100000, so runs usually get different titles and the
        // lookup by title at the end finds this run's report; for example 123456789 gives the
        // suffix 23456.
        String title = "Spill seen by a driver " + System.currentTimeMillis() % 100000;
        AppDriver app = ImsStandIn.report("environmentIcon", title);

        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblDescriptionofIncident15").setText("Coolant spilled at the gate");
        // "are there witnesses?" yes
        ArrayList<View> witnesses = new ArrayList<>();
        // The question is found by content description; the first match is taken, and its first
        // child is clicked as the "yes" choice, so a change in the order of the radio group's
        // children would click a different choice.
        root.findViewsWithText(witnesses, "WITNESS_IDENTIFIED", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((RadioButton) ((ViewGroup) witnesses.get(0)).getChildAt(0)).performClick();
        app.idle(500);
        app.tap("icon_arrow").idle(2000);
        // The decor view is fetched again because the arrow tap may leave a different activity in
        // front, and the witness fields are looked up in that.
        root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblLastName15").setText("Ortega");
        AppDriver.byHint(root, "lblFirstName15").setText("Rosa");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        // Back on the report after the witness is saved; the report's own save action is on the
        // same toolbar.
        app.until("Incident report", 10);

        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_save_incident_report, 0);
        app.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(3000);
        // the environment form: nothing more to tell
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_update, 0);
        app.idle(1000);
        // A dialog comes only sometimes after the update action; it is dismissed only when the
        // latest dialog differs from the one seen before the action.
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        app.idle(1000);

        String held = ImsStandIn.sent(app, title);
        assertTrue(held, held.contains("\"LastName\":\"Ortega\"") && held.contains("\"FirstName\":\"Rosa\""));
    }
}
