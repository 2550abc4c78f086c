/*
 * Maps one investigation-section setting between server JSON, a SQLite table and ContentValues. A
 * setting is two yes/no flags, RequiredYN and MandatoryYN, for a named section under an incident
 * type and a configuration severity id. getDetails finds the setting for one section, type and
 * severity, while the parser, the two constructors and getValues move the same five fields in and
 * out. The ConfigurationSeverityId column has the same name as in
 * IncidentSubTypeSeverityConfigsEntity.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class InvestigationConfigurationsEntity extends BaseEntity {

    public static final String TABLE_NAME = "InvestigationConfigurations";
    public static final String JSON_INVESTIGATION_CONFIGURATION_KEY = "InvestigationConfigurations";

    public static final String COLUMN_INCIDENTID = "IncidentTypeId";
    /**
     * The constant is named SEVERITYID, but the column and JSON key it holds are
     * ConfigurationSeverityId.
     */
    public static final String COLUMN_SEVERITYID = "ConfigurationSeverityId";
    public static final String COLUMN_SECTION_NAME = "SectionName";
    public static final String COLUMN_REQUIREDYN = "RequiredYN";
    public static final String COLUMN_MANDATORYYN = "MandatoryYN";


    public Long IncidentTypeId, ConfigurationSeverityId;
    public String SectionName;
    /**
     * The flags are boxed so that a value skipped as null stays null; they are stored in INTEGER
     * columns.
     */
    public Boolean RequiredYN, MandatoryYN;

    public InvestigationConfigurationsEntity() {
    }

    public InvestigationConfigurationsEntity(JSONObject inputJsonObject) {
        super(inputJsonObject);
        IncidentTypeId = jsonToLong(inputJsonObject, COLUMN_INCIDENTID);
        ConfigurationSeverityId = jsonToLong(inputJsonObject, COLUMN_SEVERITYID);
        SectionName = jsonToString(inputJsonObject, COLUMN_SECTION_NAME);
        RequiredYN = jsonToBoolean(inputJsonObject, COLUMN_REQUIREDYN);
        MandatoryYN = jsonToBoolean(inputJsonObject, COLUMN_MANDATORYYN);
    }

    public InvestigationConfigurationsEntity(Cursor cursor) {
        super(cursor);
        IncidentTypeId = dbToLong(cursor, COLUMN_INCIDENTID);
        ConfigurationSeverityId = dbToLong(cursor, COLUMN_SEVERITYID);
        SectionName = dbToString(cursor, COLUMN_SECTION_NAME);
        RequiredYN = dbToBoolean(cursor, COLUMN_REQUIREDYN);
        MandatoryYN = dbToBoolean(cursor, COLUMN_MANDATORYYN);
    }

    protected static void getColumnsWithTypeArray(ContentValues result) {
        result.put(COLUMN_INCIDENTID, "INTEGER");
        result.put(COLUMN_SEVERITYID, "INTEGER");
        result.put(COLUMN_SECTION_NAME, "TEXT");
        result.put(COLUMN_REQUIREDYN, "INTEGER");
        result.put(COLUMN_MANDATORYYN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(result);
    }

    /**
     * For section Summary, type 3 and configuration 12, this yields SELECT * FROM
     * InvestigationConfigurations WHERE SectionName='Summary' and IncidentTypeId='3' and
     * ConfigurationSeverityId='12'. Only the section text is escaped; the ids are Longs and are
     * concatenated inside quotes.
     */
    public static String getDetails(String section, Long incTypeId, Long configurationID) {
        // quotes are doubled so the section name cannot break out of the SQL literal
        String escapedSection = String.valueOf(section).replace("'", "''");
        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SECTION_NAME + "='" + escapedSection + "'" +
                " and " + COLUMN_INCIDENTID + "='" + incTypeId + "'" +
                " and " + COLUMN_SEVERITYID + "='" + configurationID + "'";
        return QUERY;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Uses the same reader contract as the other parsers: the caller opens and closes the object.
     * Null values and unknown names are skipped, and the two flags must arrive as JSON booleans,
     * since nextBoolean throws on any other token.
     */
    public static InvestigationConfigurationsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        InvestigationConfigurationsEntity data = new InvestigationConfigurationsEntity();
        while (reader.hasNext()) {
            String objectName = reader.nextName();


            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (objectName) {
                case COLUMN_INCIDENTID:
                    data.IncidentTypeId = reader.nextLong();
                    break;
                case COLUMN_SEVERITYID:
                    data.ConfigurationSeverityId = reader.nextLong();
                    break;
                case COLUMN_SECTION_NAME:
                    data.SectionName = reader.nextString();
                    break;
                case COLUMN_REQUIREDYN:
                    data.RequiredYN = reader.nextBoolean();
                    break;
                case COLUMN_MANDATORYYN:
                    data.MandatoryYN = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return data;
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
     * This class's columns go in first and BaseEntity's after, so a base key with one of these
     * names would be the value kept.
     */
    @Override
    public void getValues(ContentValues result) {
        result.put(COLUMN_INCIDENTID, IncidentTypeId);
        result.put(COLUMN_SEVERITYID, ConfigurationSeverityId);
        result.put(COLUMN_SECTION_NAME, SectionName);
        result.put(COLUMN_REQUIREDYN, RequiredYN);
        result.put(COLUMN_MANDATORYYN, MandatoryYN);
        super.getValues(result);
    }
}
