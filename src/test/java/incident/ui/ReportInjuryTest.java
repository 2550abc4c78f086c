package incident.ui;

import static org.junit.Assert.assertTrue;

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

/** D1: an injury is reported with the injured employee entered on the employee screen, and reaches the back-end; "manage incidents" lists it to its reporter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReportInjuryTest {
    @Test
    public void injuredEmployeeReachesTheBackEnd() throws Exception {
        String title = "Cut hand on sheet metal " + System.currentTimeMillis() % 100000;
        AppDriver app = ImsStandIn.report("injuryIcon", title);

        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblDescriptionofIncident15").setText("Sheet metal edge cut the hand");
        AppDriver.byHint(root, "lblLocationofInjuryScene15").setText("Press shop");
        app.idle(300);
        // the injured employee, on the employee screen
        app.tap("icon_arrow").until(LabelManager.getInstance().getLabel("lblEmployeeIndividualsInvolved", 15), 10);
        root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblEmployeeIndividualInvolvedLast15").setText("Novak");
        AppDriver.byHint(root, "lblEmployeeIndividualInvolvedFirst15").setText("Petra");
        AppDriver.byHint(root, "lblOccupationJobTitle15").setText("Press operator");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.until("Incident report", 10);

        // save the report; "No" goes on without attachments
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_save_incident_report, 0);
        app.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(2000);

        String held = ImsStandIn.sent(app, title);
        assertTrue(held, held.contains("\"LastName\":\"Novak\"") && held.contains("\"FirstName\":\"Petra\"") && held.contains("\"Title\":\"Press operator\""));
        // Back leaves the report for the incident list under it
        app.back().until(title, 20);
    }
}
