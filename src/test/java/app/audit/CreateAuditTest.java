package app.audit;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/**
 * C1: a new audit on the seed protocol (named after it, led by the user) is saved and reaches the back-end through the outbox;
 * "conduct audit now" then opens its questionnaire at the program's first status.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAuditTest {
    @Test
    public void newAuditOnAProtocolReachesTheBackEnd() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("createAuditLayout", 10).tap("createAuditLayout").until("Fire Safety Protocol (2)", 15);
        app.tap("Fire Safety Protocol (2)").until("Create Audit", 10);
        app.idle(1000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(2000);
        // the outbox is sent every 10 s
        for (int i = 0; i < 4 && !programs().contains("\"AuditTitle\":\"Fire Safety Protocol\""); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(programs(), programs().contains("\"AuditTitle\":\"Fire Safety Protocol\""));
        // the outbox's answer asks whether to conduct the audit now
        for (int i = 0; i < 30 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until("1 Are all exits clear?", 10);
        assertTrue(app.screen(), app.shows("Planned"));
    }

    /** The audit programs the back-end answers to the app's list request. */
    private static String programs() throws Exception {
        return StandIn.get("/papi/audits/Programs?&dateTo=2100-01-01&limit=100");
    }
}
