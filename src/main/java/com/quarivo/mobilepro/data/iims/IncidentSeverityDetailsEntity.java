/*
 * Stores severity rows keyed by report and incident type, each with a configuration severity id
 * and an employee uid, in the IncidentSeverityDetails table. Rows are read from JSON objects,
 * streamed JSON and Cursor rows, and written out as ContentValues. Unlike its siblings,
 * clearSeverityDetails runs SQL itself through the DatabaseManager singleton, deleting rows that
 * match both a report and an incident type. The other builders only return SQL strings with ?
 * placeholders for the caller to bind. The Java field is spelled ReportEntityID while the column
 * key is ReportEntityId, so queries must use the column constant.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentSeverityDetailsEntity extends BaseEntity {

    public static final String TABLE_NAME = "IncidentSeverityDetails";

    public static final String JSON_INVESTIGATION_SEVERITY_DETAILS_KEY = "IncidentSeverityDetails";
    public static final String COLUMN_INCIDENT_TYPE_ID = "IncidentTypeId";
    public static final String COLUMN_EMPLOYEE_ID = "EmployeeUID";
    public static final String COLUMN_CONFIGURATION_SEVERITY_ID = "ConfigurationSeverityId";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";


    public Long IncidentTypeId;
    public String EmployeeUID;
    public Long ConfigurationSeverityId;
    public String ReportEntityID;

    public IncidentSeverityDetailsEntity() {
    }

    public IncidentSeverityDetailsEntity(JSONObject jsonObject) {

        super(jsonObject);
        IncidentTypeId = jsonToLong(jsonObject, COLUMN_INCIDENT_TYPE_ID);
        EmployeeUID = jsonToString(jsonObject, COLUMN_EMPLOYEE_ID);
        ConfigurationSeverityId = jsonToLong(jsonObject, COLUMN_CONFIGURATION_SEVERITY_ID);
        ReportEntityID = jsonToString(jsonObject, COLUMN_REPORT_ENTITY_ID);

    }

    public IncidentSeverityDetailsEntity(Cursor cursor) {
        super(cursor);

        IncidentTypeId = dbToLong(cursor, COLUMN_INCIDENT_TYPE_ID);
        EmployeeUID = dbToString(cursor, COLUMN_EMPLOYEE_ID);
        ConfigurationSeverityId = dbToLong(cursor, COLUMN_CONFIGURATION_SEVERITY_ID);
        ReportEntityID = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);

    }

    /**
     * Reads the remaining pairs of an object the caller has already opened. Unlike
     * IncidentRootCausesEntity, it also takes ReportEntityId from the stream. JSON nulls and
     * unknown names are skipped, so those fields stay null.
     */
    public static IncidentSeverityDetailsEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        IncidentSeverityDetailsEntity incidentSeverityDetailsEntity = new IncidentSeverityDetailsEntity();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_INCIDENT_TYPE_ID:
                    incidentSeverityDetailsEntity.IncidentTypeId = jsonReader.nextLong();
                    break;
                case COLUMN_EMPLOYEE_ID:
                    incidentSeverityDetailsEntity.EmployeeUID = jsonReader.nextString();
                    break;
                case COLUMN_CONFIGURATION_SEVERITY_ID:
                    incidentSeverityDetailsEntity.ConfigurationSeverityId = jsonReader.nextLong();
                    break;
                case COLUMN_REPORT_ENTITY_ID:
                    incidentSeverityDetailsEntity.ReportEntityID = jsonReader.nextString();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        return incidentSeverityDetailsEntity;
    }


    /**
     * Arguments follow the order of the placeholders, report first and incident type second. For
     * example, ("R1", 4) binds "R1" and "4". The long is turned into text because execSqlWithArgs
     * takes a String array.
     */
    public static void clearSeverityDetails(String reportEntityId, long incidentTypeId) {
        String departmentsSql = clearSQLStatementForRecordByEntityId();
        String[] arguments = {reportEntityId, String.valueOf(incidentTypeId)};
        DatabaseManager.getInstance().execSqlWithArgs(departmentsSql, arguments);
    }

    private static String clearSQLStatementForRecordByEntityId() {
        return String.format("delete from %s where %s=? and %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_INCIDENT_TYPE_ID);
    }

    protected static void getColumnsWithTypeArray(final ContentValues values) {
        values.put(COLUMN_INCIDENT_TYPE_ID, "INTEGER");
        values.put(COLUMN_EMPLOYEE_ID, "TEXT");
        values.put(COLUMN_CONFIGURATION_SEVERITY_ID, "INTEGER");
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Returns every severity row of one report. The caller binds ReportEntityId.
     */
    public static String getDetails() {
        return String.format("select * from %s where %s=? ", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);

    }

    /**
     * Takes two placeholders, bound as the report id and then the incident type id. Rows are
     * ordered by the EntityId column, ignoring case.
     */
    public static String getDetailByType() {
        return String.format("select * from %s where %s=? and %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_INCIDENT_TYPE_ID, "EntityId");
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String clearSQLStatementForReportEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Own columns are put before super.getValues, so any key the base also writes ends up with the
     * base's value. The other entities in this package put the base values first.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_INCIDENT_TYPE_ID, IncidentTypeId);
        values.put(COLUMN_EMPLOYEE_ID, EmployeeUID);
        values.put(COLUMN_CONFIGURATION_SEVERITY_ID, ConfigurationSeverityId);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityID);
        super.getValues(values);

    }
    @Override
    public String getTableName() {
        return TABLE_NAME;

    }


}
