/*
 * Reports a property damage incident through its screens. The report form's description is entered
 * and saved, and the attachments question is answered "No". The property damage form then appears,
 * where a type and a cause are picked and saved. The test ends by checking that what
 * ImsStandIn.sent returns for the title carries both picks as ids.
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

/** D1: a property damage incident goes from the type screen through the report form to the property damage form and reaches the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReportPropertyDamageTest {
    @Test
    public void propertyDamageReachesTheBackEnd() throws Exception {
        String title = "Racking hit by pallet " + System.currentTimeMillis() % 100000;
        AppDriver app = ImsStandIn.report("propertyIcon", title);

        // the report form: what happened, then save; "No" goes on without attachments
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblDescriptionofIncident15").setText("Pallet jack hit the racking");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_save_incident_report, 0);
        app.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting for the form's own title ensures the hint lookups below run on the property
        // damage form, not on the report form.
        app.until("Property damage", 10);

        // the property damage form
        View root = app.activity().getWindow().getDecorView();
        app.pick(AppDriver.byHint(root, "lblPropertyDamageIncidentType15"), "Structural damage");
        app.pick(AppDriver.byHint(root, "lblCauseofIncident15"), "Collision");
        // The latest dialog is kept so that only a dialog opened by this save gets answered below.
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.save_menuitem_id, 0);
        app.idle(1000);
        // Compared by reference: if the save opened no dialog, the kept one is returned and
        // nothing is clicked.
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        app.idle(1000);

        String held = ImsStandIn.sent(app, title);
        // The test expects each picked option to be sent as id 1; screen contents and held text
        // together make the failure message.
        assertTrue(app.screen() + held, held.contains("\"PDIncidentTypeID\":1") && held.contains("\"PDCauseID\":1"));
    }
}
