package incident.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** D3: the summary of an incident offers its investigation; filling and saving the investigation form completes it and sends the record to the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class InvestigationTest {
    @Test
    public void investigationIsFilledAndSaved() throws Exception {
        String findings = "Crate lifted without help " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Back strain lifting a crate", 20).touch("Back strain lifting a crate").until("Investigation details", 10);
        assertTrue(app.screen(), app.shows("Incomplete") && !app.shows("Completed by"));

        app.touch("Investigation details").until("sectionExpandButton", 15);
        View root = app.activity().getWindow().getDecorView();
        EditText title = AppDriver.byLabel(root, "Title");
        title.setText(findings);
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.byLabel(root, "Inspection date").performClick();
        app.idle(500);
        ShadowDialog.getLatestDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        app.idle(500).tap("action_save").until("Investigation details", 15);
        // back on the summary the investigation shows as completed, and its record reaches the back-end through the form outbox
        assertTrue(app.screen(), app.shows("Completed by"));
        String held = "";
        for (int i = 0; i < 50 && !held.contains(findings); i++) {
            app.idle(200);
            held = StandIn.get("/dapi/data/list/?formUid=d0000000-0000-4000-8000-000000000001");
        }
        assertTrue(held, held.contains(findings));

        // the form app's record list is shared with other tests: the record goes again, as another device of the user would delete it
        JSONArray records = new JSONObject(held).getJSONArray("Data");
        for (int r = 0; r < records.length(); r++) {
            if (records.getJSONObject(r).toString().contains(findings)) {
                String uid = records.getJSONObject(r).getString("Uid");
                StandIn.post("/dapi/sync/new", "{\"BatchId\":\"" + uid + "\",\"Batch\":[{\"EntityId\":\"" + uid + "\",\"Action\":\"Delete\",\"Entity\":{\"Uid\":\"" + uid + "\"}}]}");
            }
        }
    }
}
