/*
 * Maps the primary-owner lookup, where each row has an Id, an incident type id, a default flag, an
 * active flag and a description. Entities are filled from a JSONObject, a streamed JSON object or
 * a Cursor row, and getValues writes them into ContentValues for the imsPrimaryOwner table. Two
 * SQL builders read back a description by Id and the ids of rows flagged as default. The default
 * query matches the stored value 1, so it relies on the flag being saved as 1 for true.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class PrimaryOwnerEntity extends BaseEntity {
    public static final String TABLE_NAME = "imsPrimaryOwner";

    //Column names
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_INCIDENT_TYPE_ID = "IncidentTypeID";
    public static final String COLUMN_DEFAULT_YN = "DefaultYN";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";

    //Class Variables
    //ID
    public Long Id;
    //Incident type ID
    public Long IncidentTypeID;
    //Whether this is a default primary owner
    public Boolean DefaultYN;
    // Boolean variable to check if this lookup value is active / inactive
    public Boolean IsActive;
    //Description
    public String Description;

    public PrimaryOwnerEntity() {
    }

    /**
     * The base class parses its fields first, and then the five owner fields are read from the
     * keys named by the column constants.
     */
    public PrimaryOwnerEntity(JSONObject generalCommentsJson) {
        super(generalCommentsJson);
        Id = jsonToLong(generalCommentsJson, COLUMN_ID);
        IncidentTypeID = jsonToLong(generalCommentsJson, COLUMN_INCIDENT_TYPE_ID);
        DefaultYN =  jsonToBoolean(generalCommentsJson, COLUMN_DEFAULT_YN);
        IsActive = jsonToBoolean(generalCommentsJson,COLUMN_IS_ACTIVE);
        Description = jsonToString(generalCommentsJson, COLUMN_DESCRIPTION);
    }

    /**
     * Rebuilds an entity from the row the cursor currently points at, reading each column by name.
     */
    public PrimaryOwnerEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor,COLUMN_ID);
        IncidentTypeID = dbToLong(cursor, COLUMN_INCIDENT_TYPE_ID);
        DefaultYN = dbToBoolean(cursor, COLUMN_DEFAULT_YN);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Adds the five owner columns, with Description as the only TEXT column, and then the base
     * columns to the same map used for CREATE TABLE.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_ID, "INTEGER");
        contentValues.put(COLUMN_INCIDENT_TYPE_ID, "INTEGER");
        contentValues.put(COLUMN_DEFAULT_YN, "INTEGER");
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        contentValues.put(COLUMN_DESCRIPTION, "TEXT");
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
     * The reader must be inside the object already; reading stops at the closing brace, which is
     * left for the caller's endObject.
     */
    public static PrimaryOwnerEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        PrimaryOwnerEntity obj = new PrimaryOwnerEntity();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // A JSON null is skipped and the field stays null, since nextLong, nextBoolean and
            // nextString throw on a null token.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }


            switch (key) {
                case COLUMN_ID:
                    obj.Id = jsonReader.nextLong();
                    break;
                case COLUMN_INCIDENT_TYPE_ID:
                    obj.IncidentTypeID = jsonReader.nextLong();
                    break;
                case COLUMN_DEFAULT_YN:
                    obj.DefaultYN = jsonReader.nextBoolean();
                    break;
                case COLUMN_IS_ACTIVE:
                    obj.IsActive = jsonReader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    obj.Description = jsonReader.nextString();
                    break;

                // Unrecognised keys are skipped together with any nested value.
                default:
                    jsonReader.skipValue();
                    break;

            }


        }

        return obj;
    }

    @Override
    public void getValues(ContentValues contentValues) {

        // The base values are put first, so for any shared key the owner field written afterwards
        // wins.
        super.getValues(contentValues);
        contentValues.put(COLUMN_ID, Id);
        contentValues.put(COLUMN_INCIDENT_TYPE_ID, IncidentTypeID);
        contentValues.put(COLUMN_DEFAULT_YN, DefaultYN);
        contentValues.put(COLUMN_IS_ACTIVE, IsActive);
        contentValues.put(COLUMN_DESCRIPTION, Description);

    }

    //SQL statements
    public static final String getSQLStatementOfDescriptionFromId(Long id) {
        // The id is placed directly into the SQL text; for id 7 this gives "...WHERE Id=7", and
        // DISTINCT collapses duplicate descriptions to one row.
        return "SELECT DISTINCT " + COLUMN_DESCRIPTION + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_ID + "=" + id;
    }

    /**
     * Returns the distinct Ids of every row whose DefaultYN was stored as 1, without any filter on
     * incident type or on IsActive.
     */
    public static String getSQLStatementofDefaultPrimaryOwners() {
        return "SELECT DISTINCT " + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " +
               COLUMN_DEFAULT_YN + "=1";
    }
}
