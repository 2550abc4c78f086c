package incident.ui;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.widget.Toolbar;

import app.res2.ResourceIds;

import java.util.concurrent.TimeUnit;

/** Reads what the stand-in back-end holds for incidents, signed in as the demo user, and starts a report as the user does. */
final class ImsStandIn {
    /** The incidents the back-end answers to the app's list request. */
    static String incidents() throws Exception {
        return StandIn.get("/papi/ims/incidents?&dateFrom=2000-01-01&dateTo=2100-01-01&limit=100");
    }

    /** Logs in and starts a report of the type of this icon with this title, up to the report form. */
    static AppDriver report(String typeIcon, String title) throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("report_incidents_row", 10).tap("report_incidents_row").until(typeIcon, 10);
        app.tap(typeIcon);
        AppDriver.byHint(app.activity().getWindow().getDecorView(), "Incident title").setText(title);
        app.idle(300);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.action_next, 0);
        return app.until("Incident report", 10);
    }

    /** Lets the outbox (sent every 10 s) deliver the incident of this title; gives what the back-end holds for it, from its title on. */
    static String sent(AppDriver app, String title) throws Exception {
        for (int i = 0; i < 4 && !incidents().contains(title); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        String held = incidents();
        assertTrue(app.screen(), held.contains(title));
        return held.substring(held.indexOf(title));
    }

    /** Adds an incident as another device of the user would: through the back-end's outbox endpoint. */
    static void addIncident(String title, String date) throws Exception {
        String entity = "{\"Uid\":\"" + java.util.UUID.randomUUID() + "\",\"IncidentTitle\":\"" + title + "\",\"LocationID\":10,\"NearMiss\":true,"
                + "\"Injury\":false,\"Environment\":false,\"Property\":false,\"Vehicle\":false,\"GeneralLiability\":false,\"IncidentDate\":\"" + date + "\","
                + "\"IncidentTime\":\"08:00\",\"DepartmentID\":100,\"OccurredDepartmentID\":100,\"DetailReportStatus\":\"1001\",\"IncidentStatus\":1,"
                + "\"IncidentLockYN\":0,\"ConfidentialIncidentYN\":0,\"CanUpdate\":true,\"CanDelete\":true,\"CanView\":true,\"NearMissDetails\":[],"
                + "\"EmployeeDetails\":[],\"WitnessDetails\":[],\"VehicleDetails\":[],\"PropertyDamageDetails\":[],\"EnvironmentalDetails\":[],"
                + "\"ActionItemDetails\":[],\"IncidentRootCauses\":[],\"IncidentAssets\":[],\"AuthorizedTeam\":[],\"LayoutDetails\":[],"
                + "\"IncidentSeverityDetails\":[],\"InvestigationRecordDetails\":[],\"InvestigationStatusDetails\":[],\"SummaryAttachments\":[]}";
        String batch = "{\"BatchId\":\"" + java.util.UUID.randomUUID() + "\",\"Batch\":[{\"Action\":\"Add\",\"EntityType\":\"ReportIncident\",\"Entity\":"
                + new com.google.gson.JsonPrimitive(entity) + "}]}";
        StandIn.post("/papi/sync", batch);
    }
}
