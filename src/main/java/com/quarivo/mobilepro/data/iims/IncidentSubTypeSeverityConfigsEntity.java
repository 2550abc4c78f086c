/*
 * Maps one severity configuration row, which ties an incident type and subtype to a severity and a
 * configuration severity id, between server JSON, a SQLite table and ContentValues. An entity
 * comes from a JSONObject, a database Cursor or a streaming Gson JsonReader. getValues flattens it
 * back for storage, and the static helpers build the table's create, clear and lookup SQL. The
 * column-name constants also serve as the JSON keys, so a key renamed on one side must be renamed
 * on the other.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentSubTypeSeverityConfigsEntity extends BaseEntity {

    public static final String TABLE_NAME = "IncidentSubTypeSeverityConfigs";
    public static final String JSON_INCIDENT_CONFIGURATION_KEY = "IncidentSubTypeSeverityConfigs";
    public static final String COLUMN_CONFIG_SEVERITY_ID = "ConfigurationSeverityId";
    public static final String COLUMN_INCIDENT_ID = "IncidentTypeId";
    public static final String COLUMN_INCIDENT_SUBTYPE_ID = "IncidentSubTypeId";
    public static final String COLUMN_SEVERITY_ID = "SeverityId";

    /**
     * All four ids are boxed Longs, so an id that ParseFromJsonStream skips as null, or never
     * sees, stays null rather than becoming 0.
     */
    public Long ConfigurationSeverityId, IncidentTypeId, IncidentSubTypeId, SeverityId;

    public IncidentSubTypeSeverityConfigsEntity() {
    }

    public IncidentSubTypeSeverityConfigsEntity(JSONObject inputJsonObject) {
        super(inputJsonObject);
        ConfigurationSeverityId=jsonToLong(inputJsonObject, COLUMN_CONFIG_SEVERITY_ID);
        IncidentTypeId=jsonToLong(inputJsonObject, COLUMN_INCIDENT_ID);
        IncidentSubTypeId=jsonToLong(inputJsonObject, COLUMN_INCIDENT_SUBTYPE_ID);
        SeverityId=jsonToLong(inputJsonObject, COLUMN_SEVERITY_ID);
    }

    public IncidentSubTypeSeverityConfigsEntity(Cursor cursor) {
        super(cursor);
        ConfigurationSeverityId=dbToLong(cursor, COLUMN_CONFIG_SEVERITY_ID);
        IncidentTypeId=dbToLong(cursor, COLUMN_INCIDENT_ID);
        IncidentSubTypeId=dbToLong(cursor, COLUMN_INCIDENT_SUBTYPE_ID);
        SeverityId=dbToLong(cursor, COLUMN_SEVERITY_ID);
    }

    /**
     * Adds this table's four INTEGER columns to result, then lets BaseEntity add its shared
     * columns. getCreateStatement turns the combined map into the CREATE statement.
     */
    protected static void getColumnsWithTypeArray(ContentValues result) {
        result.put(COLUMN_CONFIG_SEVERITY_ID, "INTEGER");
        result.put(COLUMN_INCIDENT_ID, "INTEGER");
        result.put(COLUMN_INCIDENT_SUBTYPE_ID, "INTEGER");
        result.put(COLUMN_SEVERITY_ID, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(result);
    }

    /**
     * Builds a lookup for the rows that match one type, subtype and severity, with each id wrapped
     * in quotes. For example, incidentId 4, subtype 9 and severity 2 give SELECT * FROM
     * IncidentSubTypeSeverityConfigs WHERE IncidentTypeId='4' and IncidentSubTypeId='9' and
     * SeverityId='2'.
     */
    public static String getDetails(long incidentId,long incidentSubTypeId, Long severityID)
    {
        String QUERY = "SELECT * FROM "+TABLE_NAME +" WHERE "+COLUMN_INCIDENT_ID+"='" +incidentId+"'"
                +" and "+COLUMN_INCIDENT_SUBTYPE_ID+"='"+incidentSubTypeId+"'"
                + " and "+COLUMN_SEVERITY_ID+"='"+severityID+"'";
        return QUERY;
    }


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getCreateStatement() {
        ContentValues toInit = new ContentValues();
        getColumnsWithTypeArray(toInit);
        return composeCreateStatement(TABLE_NAME, toInit);
    }

    /**
     * This class's columns are put first and super.getValues runs second. ContentValues.put
     * replaces an existing key, so if BaseEntity puts a key with one of these names, its value is
     * the one kept.
     */
    @Override
    public void getValues(ContentValues result) {
        result.put(COLUMN_CONFIG_SEVERITY_ID, ConfigurationSeverityId);
        result.put(COLUMN_INCIDENT_ID, IncidentTypeId);
        result.put(COLUMN_INCIDENT_SUBTYPE_ID, IncidentSubTypeId);
        result.put(COLUMN_SEVERITY_ID, SeverityId);
        super.getValues(result);
    }

    /**
     * Reads the fields of one JSON object from a reader that is already inside it. It never calls
     * beginObject or endObject, so the caller must open the object before this call and close it
     * after. Names with a null value, and names not listed below, are skipped, which leaves those
     * fields null.
     */
    public static IncidentSubTypeSeverityConfigsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        IncidentSubTypeSeverityConfigsEntity data = new IncidentSubTypeSeverityConfigsEntity();

        while (reader.hasNext()) {
            String objectName = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (objectName) {
                case COLUMN_CONFIG_SEVERITY_ID:
                    // nextLong also accepts a number written as a JSON string, and it throws if
                    // the value cannot be read as a long.
                    data.ConfigurationSeverityId = reader.nextLong();
                    break;
                case COLUMN_INCIDENT_ID:
                    data.IncidentTypeId = reader.nextLong();
                    break;
                case COLUMN_INCIDENT_SUBTYPE_ID:
                    data.IncidentSubTypeId = reader.nextLong();
                    break;
                case COLUMN_SEVERITY_ID:
                    data.SeverityId = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;

            }
        }

        return data;
    }

}
