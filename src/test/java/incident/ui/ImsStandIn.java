package incident.ui;

import com.quarivo.mobilepro.StandIn;

/** Reads what the stand-in back-end holds for incidents, signed in as the demo user. */
final class ImsStandIn {
    /** The incidents the back-end answers to the app's list request. */
    static String incidents() throws Exception {
        return StandIn.get("/papi/ims/incidents?&dateFrom=2000-01-01&dateTo=2100-01-01&limit=100");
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
