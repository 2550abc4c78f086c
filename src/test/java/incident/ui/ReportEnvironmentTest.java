/*
 * Reports an environmental incident through its screens. The report form's description is entered
 * and saved, and the attachments question is answered "No". The environment form's type, cause and
 * weather are then filled and saved with the update action. The test ends by checking that what
 * ImsStandIn.sent returns for the title holds the picked type and cause as ids, along with the
 * weather text.
 */
package incident.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import app.res2.ResourceIds;

/** D1: an environmental incident goes from the type screen through the report form to the environment form and reaches the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReportEnvironmentTest {
    @Test
    public void environmentalIncidentReachesTheBackEnd() throws Exception {
        String title = "Oil drum leak " + System.currentTimeMillis() % 100000;
        AppDriver app = ImsStandIn.report("environmentIcon", title);

        // the report form: what happened, then save; "No" goes on without attachments
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblDescriptionofIncident15").setText("A drum leaked oil in the yard");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_save_incident_report, 0);
        app.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The three-second wait gives the environment form time to replace the report form before
        // its fields are looked up by hint.
        app.idle(3000);

        // the environment form
        View root = app.activity().getWindow().getDecorView();
        // app.pick chooses the named option in the field found by its hint.
        app.pick(AppDriver.byHint(root, "lblEnvironmentalIncidentType15"), "Spill");
        app.pick(AppDriver.byHint(root, "lblCauseofIncident15"), "Container failure");
        AppDriver.byHint(root, "lblWeatherconditions15").setText("Light rain");
        // Keeping the latest dialog lets the check below answer only a dialog that the update
        // itself opened.
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_update, 0);
        app.idle(1000);
        // Compared by reference: with no new dialog, getLatestDialog returns the kept one and no
        // button is clicked.
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        app.idle(1000);

        String held = ImsStandIn.sent(app, title);
        // The test expects both picked options to go out as id 1; the screen contents and the held
        // text together form the failure message.
        assertTrue(app.screen() + held, held.contains("\"EnvIncidentTypeID\":1") && held.contains("\"EnvCauseID\":1") && held.contains("Light rain"));
    }
}
