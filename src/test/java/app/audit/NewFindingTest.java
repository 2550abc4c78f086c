package app.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/** C4: a new finding from "Manage findings", after a refused empty save, gets its audit from the list of the picked audit type, is saved, listed and reaches the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NewFindingTest {
    @Test
    public void newFindingIsSavedAndUploaded() throws Exception {
        String title = "Frayed cord " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("Manage findings", 10).tap("Manage findings").until("Blocked exit", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.add_finding, 0);
        app.until("Finding location", 10);
        // with the camera allowed only when asked, "Video" starts the camera for a clip once it is allowed
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_video, 0);
        app.idle(300).grant();
        assertEquals(app.screen(), MediaStore.ACTION_VIDEO_CAPTURE, Shadows.shadowOf(app.activity()).getNextStartedActivityForResult().intent.getAction());
        View form = app.activity().findViewById(android.R.id.content);
        // an empty save is refused and marks the required fields; each pick clears its own mark
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_submit, 0);
        app.idle(1000);
        app.pick(AppDriver.byHint(form, "Audit type"), "Corporate");
        app.pick(AppDriver.byHint(form, "lblAudit"), "Quarterly fire safety audit");
        // a warning the pick opens is answered as a user would, and the audit must stay picked
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(500);
        }
        assertEquals(app.screen(), "Quarterly fire safety audit", AppDriver.byHint(form, "lblAudit").getText().toString());
        assertFalse(app.screen(), app.screen().contains("(Audit)\nThis field is required"));
        app.pick(AppDriver.byHint(form, "Finding type"), "Non-conformance");
        AppDriver.byHint(form, "Title").setText(title);
        app.idle(1000); // the typed title reaches the finding after a pause
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_submit, 0);
        app.until("Blocked exit", 10);
        assertTrue(app.screen(), app.shows(title));

        for (int i = 0; i < 4 && !programs().contains(title); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(programs(), programs().contains("\"FindingTitle\":\"" + title + "\""));
    }

    /** The audit programs, with their findings, that the back-end answers to the app's list request. */
    private static String programs() throws Exception {
        return StandIn.get("/papi/audits/Programs?&dateTo=2100-01-01&limit=100");
    }
}
