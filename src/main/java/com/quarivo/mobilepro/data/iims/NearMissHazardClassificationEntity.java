/*
 * Maps a near-miss hazard classification lookup, where each row has an Id, a description, an
 * active flag and the incident sub-type it belongs to. Rows arrive from a JSONObject, from a
 * streamed JSON object or from a Cursor, and getValues produces ContentValues for the table. Two
 * parameterised query builders list rows either by their own Id or by sub-type, both sorted by
 * description without regard to case.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class NearMissHazardClassificationEntity extends BaseEntity {
    public static final String TABLE_NAME = "NearMissHazrdClassification";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    /**
     * Links each classification to an incident sub-type; selectStatementBySubTypeId filters on
     * this column.
     */
    public static final String COLUMN_INCIDENT_SUB_TYPE_ID = "IncidentSubTypeID";

    //Class Variables
    //ID
    public Long Id;
    // Boolean variable to check if this lookup value is active / inactive
    public Boolean IsActive;
    //Description
    public String Description;
    //Incident sub type id
    public Long IncidentSubTypeID;

    public NearMissHazardClassificationEntity() {
    }

    /**
     * The base constructor parses first, then each field is read from the key that equals its
     * column constant.
     */
    public NearMissHazardClassificationEntity(JSONObject generalCommentsJson) {
        super(generalCommentsJson);
        Id = jsonToLong(generalCommentsJson, COLUMN_ID);
        IsActive = jsonToBoolean(generalCommentsJson,COLUMN_IS_ACTIVE);
        Description = jsonToString(generalCommentsJson, COLUMN_DESCRIPTION);
        IncidentSubTypeID = jsonToLong(generalCommentsJson, COLUMN_INCIDENT_SUB_TYPE_ID);
    }

    /**
     * Reads the current cursor row by column name, so the query that produced it must include
     * these columns, as "select *" does.
     */
    public NearMissHazardClassificationEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor,COLUMN_ID);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        IncidentSubTypeID = dbToLong(cursor, COLUMN_INCIDENT_SUB_TYPE_ID);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Id and IncidentSubTypeID are INTEGER, the IsActive flag is stored as an INTEGER, and
     * Description is TEXT; the base class then adds its own columns.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_ID, "INTEGER");
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        contentValues.put(COLUMN_DESCRIPTION, "TEXT");
        contentValues.put(COLUMN_INCIDENT_SUB_TYPE_ID, "INTEGER");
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
     * The reader must already be inside the object; the loop stops at the closing brace without
     * consuming it, so the caller must call endObject.
     */
    public static NearMissHazardClassificationEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        NearMissHazardClassificationEntity obj = new NearMissHazardClassificationEntity();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // A null value is consumed and the field keeps its null default, so nextLong and
            // nextBoolean never see a null token.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }


            switch (key) {
                case COLUMN_ID:
                    obj.Id = jsonReader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    obj.IsActive = jsonReader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    obj.Description = jsonReader.nextString();
                    break;
                case COLUMN_INCIDENT_SUB_TYPE_ID:
                    obj.IncidentSubTypeID = jsonReader.nextLong();
                    break;

                // Keys other than the four above are skipped with their whole value.
                default:
                    jsonReader.skipValue();
                    break;

            }


        }

        return obj;
    }

    @Override
    public void getValues(ContentValues contentValues) {

        // Base values are put first; these four follow, so any key both write keeps this class's
        // value.
        super.getValues(contentValues);
        contentValues.put(COLUMN_ID, Id);
        contentValues.put(COLUMN_IS_ACTIVE, IsActive);
        contentValues.put(COLUMN_DESCRIPTION, Description);
        contentValues.put(COLUMN_INCIDENT_SUB_TYPE_ID, IncidentSubTypeID);
    }


    /**
     * Binds one argument, the Id; results are ordered by Description ignoring case, so "alpha"
     * comes before "Beta".
     */
    public static String selectStatementById(){
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME,COLUMN_ID,COLUMN_DESCRIPTION);
    }

    /**
     * Binds one sub-type id and returns every classification under it, sorted by Description in
     * the same case-insensitive way.
     */
    public static String selectStatementBySubTypeId(){
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_INCIDENT_SUB_TYPE_ID, COLUMN_DESCRIPTION);
    }
}
