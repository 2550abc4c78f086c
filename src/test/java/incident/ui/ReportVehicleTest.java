/*
 * Reports a vehicle incident through its screens. The test reloads the incident list and starts
 * the report from its add action, then picks the driver on the employee screen. It saves the
 * report, answering "No" to attachments, then fills the vehicle form and its insurance screen. It
 * ends by checking that the vehicle make and the insurer appear in what ImsStandIn.sent returns
 * for the title. The order matters: the driver pick relies on the reload, and each form's fields
 * are looked up only after its screen has been awaited.
 */
package incident.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.core.LabelManager;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import app.res2.ResourceIds;

/** D1: a vehicle incident with its driver, vehicle and insurance information reaches the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReportVehicleTest {
    @Test
    public void vehicleAndInsuranceReachTheBackEnd() throws Exception {
        String title = "Forklift backed into a van " + System.currentTimeMillis() % 100000;
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the incident list's reload brings the location's employees along; its "add" starts the report
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row").idle(2000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.option_mnu_imsfilter_reload, 0);
        // The four-second wait gives the reload time to finish before the add action starts the
        // report.
        app.idle(4000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.option_menu_add_incdnt_start, 0);
        app.until("vehicleIcon", 10);
        app.tap("vehicleIcon");
        // The title field is looked up on the screen the vehicle icon opened.
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "Incident title").setText(title);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_next, 0);
        app.until("Incident report", 10);

        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblDescriptionofIncident15").setText("The forklift reversed into a parked van");
        app.idle(300);
        // the driver, picked from the location's employees on the employee screen
        app.tap("icon_arrow").until(LabelManager.getInstance().getLabel("lblEmployeeIndividualsInvolved", 15), 10);
        root = app.activity().getWindow().getDecorView();
        // This pick depends on the reload above having brought the location's employees, among
        // them the named driver.
        app.pick(AppDriver.byHint(root, "lblEmployeeIndividualInvolvedFirstMILast15"), "Dana Demo");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        // Saving the employee screen returns to the report form, whose save action comes next.
        app.until("Incident report", 10);

        // save the report; "No" goes on without attachments, to the vehicle form
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_save_incident_report, 0);
        app.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(2000);

        // Waiting for the vehicle form's title keeps the make and model lookups from running on
        // the report form.
        app.until("Incident vehicle", 10);

        // the vehicle form, and its insurance information screen
        root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblMakeofVehicle15").setText("Toyota");
        AppDriver.byHint(root, "lblModelofVehicle15").setText("8FGU25");
        app.idle(300);
        // The tap is followed by a fixed wait, not an until, so the root is read again afterwards
        // to reach the insurance screen's fields.
        app.tap("icon_arrow").idle(2000);
        root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblInsuranceCompany15").setText("Acme Mutual");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        // Saving the insurance screen returns to the vehicle form, which is then saved with its
        // own menu action.
        app.until("Incident vehicle", 10);
        // The latest dialog is kept so that only a dialog opened by the vehicle form's save gets
        // answered.
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.resourceId2131362790, 0);
        app.idle(1000);
        // Compared by reference: with no new dialog the kept one comes back and nothing is
        // clicked.
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        app.idle(2000);

        String held = ImsStandIn.sent(app, title);
        // Make and insurer come from two different screens, so the check covers both the vehicle
        // form and its insurance screen.
        assertTrue(held, held.contains("\"MakeofVehicle\":\"Toyota\"") && held.contains("\"InsuranceCompany\":\"Acme Mutual\""));
    }
}
