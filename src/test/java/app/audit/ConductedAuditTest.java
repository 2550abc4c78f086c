package app.audit;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/**
 * C3: an audit created and conducted on the device (a "No" with a comment, then the other section) reaches the back-end;
 * a fresh app then lists it beside AUD-101 and opens it with its answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConductedAuditTest {
    private static final String COMMENT = "Fire door wedged open by a crate", NOTE = "Tags signed in December";

    @Test
    public void a_conductedAuditReachesTheBackEnd() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        long earlier = conducted() == null ? 0 : conducted().getLong("Id");
        app.tap("Audits").until("createAuditLayout", 10).tap("createAuditLayout").until("Fire Safety Protocol (2)", 15);
        app.tap("Fire Safety Protocol (2)").until("Create Audit", 10).idle(1000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        // the outbox, sent every 10 s, answers and the app asks whether to conduct the audit now
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until("1 Are all exits clear?", 10);
        View form = app.activity().findViewById(android.R.id.content);
        pick(app, "Answer", "No");
        AppDriver.byHint(form, "Comment").setText(COMMENT);
        pick(app, "Select audit section", "Extinguishers");
        for (int i = 0; i < 50 && !app.shows("Are extinguishers inspected this month?"); i++) {
            app.idle(100);
        }
        pick(app, "Answer", "Yes");
        AppDriver.byHint(form, "null").setText(NOTE);
        app.tap("save");
        // both sections reach the back-end
        for (int i = 0; i < 6 && !reached(earlier); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(StandIn.get(PROGRAMS), reached(earlier));
    }

    /** Another graphics mode gives the method a sandbox of its own: the app's classes load afresh, as in a new process. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b_aFreshAppListsAndOpensIt() throws Exception {
        String number = conducted().getString("AuditInternalId");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("manageAuditsLayout", 10).tap("manageAuditsLayout");
        ManageAuditsTest.showProgram(app, "AUD-101");
        ((RecyclerView) app.find("audit_program_recycler_view")).scrollToPosition(0);
        app.until(number, 5).touch(number).until("Exits", 15);
        app.touch("Exits").until("1 Are all exits clear?", 15);
        assertTrue(app.screen(), app.shows(COMMENT));
    }

    /** Taps the drop-down with this hint, which opens its options, and picks one. */
    private static void pick(AppDriver app, String hint, String entry) throws Exception {
        View field = AppDriver.byHint(app.activity().findViewById(android.R.id.content), hint);
        field.performClick();
        app.pick(field, entry);
    }

    private static final String PROGRAMS = "/papi/audits/Programs?&dateTo=2100-01-01&limit=100";

    /** Whether the back-end holds an audit newer than the one numbered earlier with the comment and the free text. */
    private static boolean reached(long earlier) throws Exception {
        JSONObject program = conducted();
        return program != null && program.getLong("Id") > earlier && program.toString().contains(NOTE);
    }

    /** The newest audit program the back-end holds with the comment given, or null. */
    private static JSONObject conducted() throws Exception {
        JSONArray programs = new JSONObject(StandIn.get(PROGRAMS)).getJSONArray("Data");
        JSONObject newest = null;
        for (int i = 0; i < programs.length(); i++) {
            JSONObject p = programs.getJSONObject(i);
            if (p.toString().contains(COMMENT) && (newest == null || p.getLong("Id") > newest.getLong("Id"))) {
                newest = p;
            }
        }
        return newest;
    }
}
