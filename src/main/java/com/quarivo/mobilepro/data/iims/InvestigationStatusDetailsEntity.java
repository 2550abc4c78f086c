/*
 * Maps rows of the InvestigationStatusDetails table, one per report entity and section, holding
 * the section's status, who completed it and when. Entities come from a JSONObject, from a
 * streamed JSON object or from a Cursor row, and getValues turns them back into ContentValues for
 * storage. The static helpers build create, clear, per-section delete and list SQL from the same
 * column constants. The completion date is the only non-text field and is stored as REAL.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.DatabaseManager;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class InvestigationStatusDetailsEntity extends BaseEntity {
    public static final String TABLE_NAME = "InvestigationStatusDetails";
    public static final String JSON_INVESTIGATION_STATUS_DETAILS_KEY = "InvestigationStatusDetails";

    //Name of the table columns
    public static final String COLUMN_SECTION_NAME = "SectionName";
    /**
     * Like the other COLUMN_ constants, this doubles as the JSON key, so a rename changes the
     * column and the input key together.
     */
    public static final String COLUMN_SECTION_STATUS = "SectionStatus";
    public static final String COLUMN_COMPLETED_BY = "CompletedBy";
    public static final String COLUMN_COMPLETED_DATE = "CompletedDate";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";

    //Details divided in sections
    public String SectionName;
    public String SectionStatus;
    public String CompletedBy;
    /**
     * Kept as a Date in memory; getValues converts it with dateToDB before it reaches the REAL
     * column, and dbToDate reads it back.
     */
    public Date CompletedDate;
    public String ReportEntityId;

    public InvestigationStatusDetailsEntity(JSONObject detailsJson) {
        //Main fields parsing
        super(detailsJson);

        SectionName = jsonToString(detailsJson, COLUMN_SECTION_NAME);
        SectionStatus = jsonToString(detailsJson, COLUMN_SECTION_STATUS);
        CompletedBy = jsonToString(detailsJson, COLUMN_COMPLETED_BY);
        // Parsed by jsonToDate here, while ParseFromJsonStream uses
        // ISO8601StringToDateWithoutTime, so the two input paths go through different date
        // helpers.
        CompletedDate = jsonToDate(detailsJson, COLUMN_COMPLETED_DATE);
        ReportEntityId = jsonToString(detailsJson, COLUMN_REPORT_ENTITY_ID);
    }

    public InvestigationStatusDetailsEntity(Cursor c) {
        super(c);

        SectionName = dbToString(c, COLUMN_SECTION_NAME);
        SectionStatus = dbToString(c, COLUMN_SECTION_STATUS);
        CompletedBy = dbToString(c, COLUMN_COMPLETED_BY);
        CompletedDate = dbToDate(c, COLUMN_COMPLETED_DATE);
        ReportEntityId = dbToString(c, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Leaves every field null; ParseFromJsonStream fills only the keys present in the stream.
     */
    public InvestigationStatusDetailsEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Adds this class's columns to the type map, with CompletedDate as REAL and the rest as TEXT,
     * and then lets the base class add its own columns.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_SECTION_NAME, "TEXT");
        contentValues.put(COLUMN_SECTION_STATUS, "TEXT");
        contentValues.put(COLUMN_COMPLETED_BY, "TEXT");
        contentValues.put(COLUMN_COMPLETED_DATE, "REAL");
        contentValues.put(COLUMN_REPORT_ENTITY_ID, "TEXT");

        BaseEntity.getColumnsWithTypeArray(contentValues);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        InvestigationStatusDetailsEntity.getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    private static String clearSQLStatementForRecordByEntityId() {
        return String.format("delete from %s where %s=? and %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_SECTION_NAME);
    }

    /**
     * entityID binds to the ReportEntityId placeholder and section to SectionName, so the array
     * order must not be swapped.
     */
    public static void clearRecordByEntity(String entityID, String section) {
        String sql = clearSQLStatementForRecordByEntityId();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{entityID, section});
    }

    public static String clearSQLStatementForReportEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Takes report entity id then section name; results are sorted by SectionStatus, and case is
     * ignored, so "done" and "Done" sort together.
     */
    public static String getSQLStatementListByRecordEntityID() {
        return String.format("select * from %s where %s=? and %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_SECTION_NAME, COLUMN_SECTION_STATUS);
    }

    /**
     * The caller must already be inside the object with beginObject and must call endObject
     * afterwards, because the loop stops at the closing brace without consuming it.
     */
    public static InvestigationStatusDetailsEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        InvestigationStatusDetailsEntity obj = new InvestigationStatusDetailsEntity();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // A null value is consumed and skipped so that nextString is never called on a null
            // token; the field stays null.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }


            switch (key) {
                case COLUMN_SECTION_NAME:
                    obj.SectionName = jsonReader.nextString();
                    break;
                case COLUMN_SECTION_STATUS:
                    obj.SectionStatus = jsonReader.nextString();
                    break;
                case COLUMN_COMPLETED_BY:
                    obj.CompletedBy = jsonReader.nextString();
                    break;
                case COLUMN_COMPLETED_DATE:
                    // The date arrives as a string and is converted here; a non-string token would
                    // make nextString throw.
                    obj.CompletedDate = BaseEntity.ISO8601StringToDateWithoutTime(jsonReader.nextString());
                    break;
                case COLUMN_REPORT_ENTITY_ID:
                    obj.ReportEntityId = jsonReader.nextString();
                    break;

                // Unknown keys are skipped along with their whole value, so extra server fields do
                // not break parsing.
                default:
                    jsonReader.skipValue();
                    break;

            }


        }

        return obj;
    }

    @Override
    public void getValues(ContentValues contentValues) {

        contentValues.put(COLUMN_SECTION_NAME, SectionName);
        contentValues.put(COLUMN_SECTION_STATUS, SectionStatus);
        contentValues.put(COLUMN_COMPLETED_BY, CompletedBy);
        contentValues.put(COLUMN_COMPLETED_DATE, dateToDB(CompletedDate));
        contentValues.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);

        super.getValues(contentValues);
    }
}
