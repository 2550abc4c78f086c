/*
 * Seeds the back-end, before login, with a near miss whose DetailReportStatus is "1001", then
 * opens it from "Complete detail report", fills it with ReportIncidentTest.fillNearMiss and saves.
 * It then moves the main looper forward until the outbox delivers, checks that the back-end's
 * record carries the description and status "1000", and waits again for the open summary to drop
 * its "incomplete" banner.
 */
package incident.ui;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonPrimitive;
import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** D3: a near miss whose detail report is incomplete, completed from "Complete detail report", reaches the back-end as complete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class CompleteDetailReportTest {
    @Test
    public void completedDetailReportReachesTheBackEnd() throws Exception {
        // The modulo suffix changes between runs, so the later indexOf(title) finds this run's
        // incident and not one left behind by an earlier run.
        String title = "Quick near miss " + System.currentTimeMillis() % 100000;
        // a quick report, saved on another device, waits for its detail report
        AppDriver.start();
        // The date is formatted with Locale.US so that it always uses ASCII digits in the
        // yyyy-MM-dd form.
        String entity = "{\"Uid\":\"" + UUID.randomUUID() + "\",\"IMSIncidentID\":0,\"IncidentTitle\":\"" + title + "\",\"LocationID\":10,\"NearMiss\":true,"
                + "\"Injury\":false,\"Environment\":false,\"Property\":false,\"Vehicle\":false,\"GeneralLiability\":false,\"IncidentDate\":\""
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "\",\"IncidentTime\":\"08:00\",\"TimeUndetermined\":1001,"
                + "\"CompanyPremisesYN\":1001,\"EmployeeInvolvedYN\":1001,\"WitnessYN\":1001,\"DepartmentID\":100,\"OccurredDepartmentID\":100,"
                + "\"DetailReportStatus\":\"1001\",\"IncidentStatus\":1,\"IncidentLockYN\":0,\"ConfidentialIncidentYN\":0,"
                + "\"NearMissDetails\":[{\"NatureID\":0,\"CauseID\":0,\"BodyParts\":[]}],\"EmployeeDetails\":[],\"WitnessDetails\":[]}";
        // JsonPrimitive turns the entity into an escaped JSON string, so the batch carries it as a
        // string value and not as a nested object.
        StandIn.post("/papi/sync", "{\"BatchId\":\"" + UUID.randomUUID() + "\",\"Batch\":[{\"Action\":\"Add\",\"EntityType\":\"ReportIncident\",\"Entity\":"
                + new JsonPrimitive(entity) + "}]}");
        // Logging in only after seeding lets the sync at login bring the incident down.
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("complete_detail_report_row", 10).idle(2000).tap("complete_detail_report_row");
        app.until(title, 20).touch(title).until("Detail report incomplete", 10);

        app.touch("Operating unit:").until("Near miss", 10);
        ReportIncidentTest.fillNearMiss(app, "Pallet slid off the rack at " + title);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.menu_save, 0);
        app.idle(1000);
        app.until("Incident detail", 10);

        // the outbox is sent every 10 s
        for (int i = 0; i < 4 && !ImsStandIn.incidents().contains("Pallet slid off the rack at " + title); i++) {
            // Each pass moves the looper 11 s, past the 10 s send interval, and the loop runs at
            // most 4 passes; if nothing arrives, the assertion below prints what the back-end
            // held.
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        String held = ImsStandIn.incidents();
        held = held.substring(held.indexOf(title));
        // This keeps the text from the title up to the next "Uid" key, so the checks see only this
        // incident's fields. For example, if "Uid" sits at offset 350, held keeps its first 350
        // characters. If no "Uid" follows, held runs to the end.
        held = held.substring(0, held.indexOf("\"Uid\"") > 0 ? held.indexOf("\"Uid\"") : held.length());
        assertTrue(held, held.contains("\"IncidentDescription\":\"Pallet slid off the rack at " + title + "\"") && held.contains("\"DetailReportStatus\":\"1000\""));
        // the back-end's answer marks it complete in the open summary too
        for (int i = 0; i < 2 && app.shows("Detail report incomplete"); i++) {
            // Up to two more 11 s steps give the back-end's answer time to reach the summary on
            // screen.
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(app.screen(), app.shows("Investigation details") && !app.shows("Detail report incomplete"));
    }
}
