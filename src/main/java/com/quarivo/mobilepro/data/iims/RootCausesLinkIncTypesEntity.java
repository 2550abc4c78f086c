/*
 * Maps the RootCausesLinkIncTypes table, which links a lookup value (LookupId) to an incident type
 * (IncidentTypeId) with an active flag. Entities are built from a JSONObject, a streamed JSON
 * object or a Cursor row, and getValues turns them into ContentValues. The query builders select
 * link rows by LookupId, either with a bound argument or with the id placed into the SQL text.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class RootCausesLinkIncTypesEntity extends BaseEntity {

    public static final String TABLE_NAME = "RootCausesLinkIncTypes";
    public static final String JSON_INCIDENTS_ROOT_CAUSES_LINK_ARRAY_KEY = "RootCausesLinkIncTypes";

    //Column names
    public static final String COLUMN_LOOKUP_ID = "LookupId";
    public static final String COLUMN_INCIDENT_TYPE_ID = "IncidentTypeId";
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    //ID of the lookup value
    public Long LookupId;
    //ID of the Incident Type
    public Long IncidentTypeId;
    /**
     * A primitive, unlike the boxed flags in the sibling entities: when the stream has no IsActive
     * key or has it as null, the field stays false.
     */
    public boolean IsActive;


    public RootCausesLinkIncTypesEntity() {
    }

    /**
     * The base constructor parses first; the link ids and the flag are then read by their
     * column-named keys.
     */
    public RootCausesLinkIncTypesEntity(JSONObject rootCausesLinkIncTypesJson) {
        //Main fields parsing
        super(rootCausesLinkIncTypesJson);
        LookupId = jsonToLong(rootCausesLinkIncTypesJson, COLUMN_LOOKUP_ID);
        IncidentTypeId = jsonToLong(rootCausesLinkIncTypesJson, COLUMN_INCIDENT_TYPE_ID);
        IsActive = jsonToBoolean(rootCausesLinkIncTypesJson,COLUMN_IS_ACTIVE);
    }

    public RootCausesLinkIncTypesEntity(Cursor cursor) {
        super(cursor);
        LookupId = dbToLong(cursor,COLUMN_LOOKUP_ID);
        IncidentTypeId = dbToLong(cursor,COLUMN_INCIDENT_TYPE_ID);
        IsActive =  dbToBoolean(cursor, COLUMN_IS_ACTIVE);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Both ids and the flag are declared INTEGER before the base class adds its columns to the
     * same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_LOOKUP_ID, "INTEGER");
        contentValues.put(COLUMN_INCIDENT_TYPE_ID, "INTEGER");
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(contentValues);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }


    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The caller must have entered the object with beginObject and must call endObject afterwards,
     * because the loop stops at the closing brace without consuming it.
     */
    public static RootCausesLinkIncTypesEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        RootCausesLinkIncTypesEntity obj = new RootCausesLinkIncTypesEntity();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // A null value is consumed and skipped; the Long fields stay null and IsActive stays
            // false.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }


            switch (key) {
                case COLUMN_LOOKUP_ID:
                    obj.LookupId = jsonReader.nextLong();
                    break;
                case COLUMN_INCIDENT_TYPE_ID:
                    obj.IncidentTypeId = jsonReader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    obj.IsActive = jsonReader.nextBoolean();
                    break;

                // Other keys are skipped with their full value.
                default:
                    jsonReader.skipValue();
                    break;

            }


        }

        return obj;
    }

    @Override
    public void getValues(ContentValues contentValues) {

        super.getValues(contentValues);
        contentValues.put(COLUMN_LOOKUP_ID, LookupId);
        contentValues.put(COLUMN_INCIDENT_TYPE_ID, IncidentTypeId);
        contentValues.put(COLUMN_IS_ACTIVE, IsActive);
    }
    /**
     * Binds one LookupId and sorts by IncidentTypeId; integer values sort by number, and the
     * nocase collation only affects text values.
     */
    public static String getSQLsStatementListByEntityID(){
        return String.format("select * from %s where %s=? order by %s collate nocase asc",TABLE_NAME,COLUMN_LOOKUP_ID,COLUMN_INCIDENT_TYPE_ID);
    }

    /**
     * The id is placed directly into the SQL text; for id 12 this gives "where LookupId=12", and a
     * null id matches no row.
     */
    public static String listStatementById(Long id) {
        return String.format("select * from " + TABLE_NAME + " where " + COLUMN_LOOKUP_ID + "=" + id);
    }

    /**
     * Selects every link row for one bound LookupId, with no ordering.
     */
    public static String sqlStatementToFetchActionItemVerifiersById() {
        return String.format("select * from %s where %s=?",TABLE_NAME,COLUMN_LOOKUP_ID);
    }
}
