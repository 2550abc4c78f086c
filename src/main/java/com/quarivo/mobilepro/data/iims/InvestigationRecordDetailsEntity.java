/*
 * Maps rows of the InvestigationRecordDetails table, keyed by report entity and section name,
 * between JSON, SQLite rows and ContentValues. The JSONObject constructor and ParseFromJsonStream
 * build entities from server data, the Cursor constructor rebuilds them from query rows, and
 * getValues writes them back out for storage. The static helpers build this table's create, clear,
 * delete and list SQL from the same column constants.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.DatabaseManager;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class InvestigationRecordDetailsEntity extends BaseEntity {
    public static final String TABLE_NAME = "InvestigationRecordDetails";
    public static final String JSON_INVESTIGATION_RECORD_DETAILS_KEY = "InvestigationRecordDetails";

    //Name of the various table columns
    public static final String COLUMN_SECTION_NAME = "SectionName";
    /**
     * Each COLUMN_ constant is also the JSON key read by both parsing paths, so renaming one
     * changes the stored column and the expected input key together.
     */
    public static final String COLUMN_FORM_UID = "FormUID";
    public static final String COLUMN_RECORD_UID = "RecordUID";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";

    //Details divided in sections
    public String SectionName;
    public String FormUID;
    public String RecordUID;
    public String ReportEntityId;

    /**
     * The base constructor runs first on the same JSON, and then the four text fields are read by
     * their column-named keys.
     */
    public InvestigationRecordDetailsEntity(JSONObject detailsJson) {
        //Main fields parsing
        super(detailsJson);

        SectionName = jsonToString(detailsJson, COLUMN_SECTION_NAME);
        FormUID = jsonToString(detailsJson, COLUMN_FORM_UID);
        RecordUID = jsonToString(detailsJson, COLUMN_RECORD_UID);
        ReportEntityId = jsonToString(detailsJson, COLUMN_REPORT_ENTITY_ID);
    }

    public InvestigationRecordDetailsEntity(Cursor c) {
        super(c);

        SectionName = dbToString(c, COLUMN_SECTION_NAME);
        FormUID = dbToString(c, COLUMN_FORM_UID);
        RecordUID = dbToString(c, COLUMN_RECORD_UID);
        ReportEntityId = dbToString(c, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Leaves every field null; ParseFromJsonStream starts from this and fills only the keys it
     * meets.
     */
    public InvestigationRecordDetailsEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Builds the column-name to SQL-type map used for CREATE TABLE: this class adds its four TEXT
     * columns, then the base class adds its own to the same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_SECTION_NAME, "TEXT");
        contentValues.put(COLUMN_FORM_UID, "TEXT");
        contentValues.put(COLUMN_RECORD_UID, "TEXT");
        contentValues.put(COLUMN_REPORT_ENTITY_ID, "TEXT");

        BaseEntity.getColumnsWithTypeArray(contentValues);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        InvestigationRecordDetailsEntity.getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    private static String clearSQLStatementForRecordByEntityId() {
        return String.format("delete from %s where %s=? and %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_SECTION_NAME);
    }

    /**
     * The array order must match the placeholder order: entityID binds to ReportEntityId and
     * section to SectionName, so only rows matching both are deleted.
     */
    public static void clearRecordByEntity(String entityID, String section) {
        String sql = clearSQLStatementForRecordByEntityId();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{entityID, section});
    }

    public static String clearSQLStatementForReportEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Takes two bound arguments, report entity id then section name; rows are sorted by RecordUID
     * ignoring case, so "a2" comes before "B1".
     */
    public static String getSQLStatementListByRecordEntityID() {
        return String.format("select * from %s where %s=? and %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_SECTION_NAME, COLUMN_RECORD_UID);
    }

    /**
     * Reads name/value pairs until hasNext is false and leaves the closing brace unread, so the
     * caller must call beginObject before this and endObject after it.
     */
    public static InvestigationRecordDetailsEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        InvestigationRecordDetailsEntity obj = new InvestigationRecordDetailsEntity();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // Consumes a JSON null and keeps the field's null default, because nextString would
            // throw on a null token.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }


            switch (key) {
                case COLUMN_SECTION_NAME:
                    obj.SectionName = jsonReader.nextString();
                    break;
                case COLUMN_FORM_UID:
                    obj.FormUID = jsonReader.nextString();
                    break;
                case COLUMN_RECORD_UID:
                    obj.RecordUID = jsonReader.nextString();
                    break;
                case COLUMN_REPORT_ENTITY_ID:
                    obj.ReportEntityId = jsonReader.nextString();
                    break;

                // Any other key is skipped with its whole value, nested or not, so this path fills
                // only these four fields.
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
        contentValues.put(COLUMN_FORM_UID, FormUID);
        contentValues.put(COLUMN_RECORD_UID, RecordUID);
        contentValues.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        super.getValues(contentValues);
    }
}
