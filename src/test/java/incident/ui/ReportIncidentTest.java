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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/** D1: a near miss reported from the incidents landing is saved, reaches the back-end through the outbox and is listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReportIncidentTest {
    @Test
    public void reportedNearMissReachesTheBackEndAndTheList() throws Exception {
        String title = "Near miss by the loading ramp";
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("report_incidents_row", 10).tap("report_incidents_row").until("nearMissIcon", 10);
        app.tap("nearMissIcon");
        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "Incident title").setText(title);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_next, 0);
        app.until("Near miss", 10);

        fillNearMiss(app, "A box fell next to the walkway");
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.menu_save, 0);
        app.idle(1000);
        // attachments may be added to near misses: "No" saves without them
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.until("Incident detail", 10);

        // the outbox is sent every 10 s
        for (int i = 0; i < 4 && !ImsStandIn.incidents().contains(title); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        String held = ImsStandIn.incidents();
        assertTrue(held, held.contains("\"IncidentTitle\":\"" + title + "\"") && held.contains("\"PremisesCity\":\"Springfield\""));
        // Back leaves the report for the incident list under it
        app.back().until(title, 20);
    }

    /** Fills the near-miss screen's required fields (what occurred, where, not life-altering) and gives its root view. */
    static View fillNearMiss(AppDriver app, String occurred) throws Exception {
        View root = app.activity().getWindow().getDecorView();
        AppDriver.byHint(root, "lblDescribewhatoccurredtocreatetheNearMiss15").setText(occurred);
        AppDriver.byHint(root, "lblCity15").setText("Springfield");
        AppDriver.byHint(root, "lblAddressofIncidentLocation15").setText("1 Main St");
        app.pick(AppDriver.byHint(root, "lblStateProvince15"), "Ohio");
        ArrayList<View> lifeAltering = new ArrayList<>();
        root.findViewsWithText(lifeAltering, "IS_RESULTED_LIFE_ALTERING_INJURY", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((RadioButton) ((ViewGroup) lifeAltering.get(0)).getChildAt(1)).performClick();
        app.idle(300);
        return root;
    }
}
