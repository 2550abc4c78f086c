/*
 * Drives an environmental incident report through its screens under Robolectric and checks that
 * the site-map pin appears in what ImsStandIn.sent returns for the report's title. The steps run
 * in a fixed order: description and premises answer on the report form, the witness screen that
 * answer opens, the map screen, then saving the report and the environment form. Each step waits
 * with idle or until before the next, because every lookup reads whatever screen the previous step
 * left on top.
 */
package incident.ui;

import static org.junit.Assert.assertEquals;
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

/** D1: an incident on the employer's premises gets a pin on the site map, which reaches the back-end with the report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class IncidentMapPinTest {
    @Test
    public void pinReachesTheBackEnd() throws Exception {
        // The modulo keeps the last five digits of the clock, so each run gets a fresh title, and
        // that title is later the key for finding the sent report; e.g. 1700000012345 % 100000
        // gives 12345.
        String title = "Oil on the dock floor " + System.currentTimeMillis() % 100000;
        AppDriver app = ImsStandIn.report("environmentIcon", title);

        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblDescriptionofIncident15").setText("Oil leaked from a drum on the dock");
        ArrayList<View> premises = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches views whose content description contains the
        // string; the first match is cast to a ViewGroup and its first child is taken as the
        // answer to click.
        root.findViewsWithText(premises, "INCIDENT_OCCURRED_EMPLOYER_PERMISES", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((RadioButton) ((ViewGroup) premises.get(0)).getChildAt(0)).performClick();
        // The longer wait lets the witness screen that this answer opens come up before the decor
        // view is read again below.
        app.idle(2000);
        // the answer also opens the witness screen: a witness, saved, leads back to the report
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblLastName15").setText("Lind");
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.until("Incident report", 10);
        // the site map: the pin in its centre, saved
        app.tap("pin_view").idle(1000);
        // The first argument is only the failure message, the current screen's contents, shown if
        // the map screen is not the top activity.
        assertEquals(app.screen(), "PopOutImageActivity", app.activity().getClass().getSimpleName());
        app.tap("btnCenter").idle(300).tap("btnSave").idle(1000);
        // Once the map is saved the main activity is back on top, so the toolbar lookup below
        // reaches the report form's menu.
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());

        // the report is saved ("No" to attachments), then the environment form
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_save_incident_report, 0);
        app.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(3000);
        // The latest dialog is kept first so that only a dialog opened by the update gets
        // answered; without this, the attachments dialog already answered would be clicked again.
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_update, 0);
        app.idle(1000);
        // A reference comparison: if the update opened no dialog, getLatestDialog still returns
        // the kept one and nothing is clicked.
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        app.idle(1000);

        String held = ImsStandIn.sent(app, title);
        // "[{" requires LayoutDetails to hold at least one object, and PinX must be present; the
        // held text doubles as the failure message.
        assertTrue(held, held.contains("\"LayoutDetails\":[{") && held.contains("\"PinX\""));
    }
}
