/*
 * Maps one sub-incident type lookup row (id, description, active flag and a hazard-classification
 * display flag) between a JSON object, a cursor row, a ContentValues row and a streamed JSON
 * object, stored in the NearMissSubIncidentTypes table. Public fields and static helpers take the
 * place of setters and a companion object. Both flags are Boolean fields kept in INTEGER columns,
 * and one query reads the display flag back for a given id.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IMSSubIncidentTypesLookupEntity extends BaseEntity {
    /**
     * The literal "Description" used throughout the class has the same value, so a rename must
     * change both.
     */
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN = "HazardClassificationDisplayYN";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String TABLE_NAME = "NearMissSubIncidentTypes";
    public String Description;
    /**
     * Kept in an INTEGER column, so the value goes to the database as a number and is read back
     * through dbToBoolean.
     */
    public Boolean HazardClassificationDisplayYN;
    public Long Id;
    public Boolean IsActive;

    public IMSSubIncidentTypesLookupEntity() {
    }

    public IMSSubIncidentTypesLookupEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, COLUMN_ID);
        this.HazardClassificationDisplayYN = jsonToBoolean(json, COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN);
        this.IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        this.Description = jsonToString(json, "Description");
    }

    public IMSSubIncidentTypesLookupEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.HazardClassificationDisplayYN = dbToBoolean(cursor, COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN);
        this.IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        this.Description = dbToString(cursor, "Description");
    }

    // Reads one JSON object; null values and unknown names are skipped.
    public static IMSSubIncidentTypesLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // The caller must have called beginObject and must call endObject; names not listed below
        // are skipped rather than passed to the base.
        IMSSubIncidentTypesLookupEntity entity = new IMSSubIncidentTypesLookupEntity();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // A string switch needs compile-time constant labels, which the static final literals
            // provide.
            switch (nextName) {
                case COLUMN_IS_ACTIVE:
                    // Gson's nextBoolean needs a JSON true or false; a numeric 1 or 0 here makes
                    // it throw IllegalStateException.
                    entity.IsActive = reader.nextBoolean();
                    break;
                case "Description":
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN:
                    entity.HazardClassificationDisplayYN = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return entity;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Both flags are declared INTEGER alongside the id; base columns are added after these four.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_ID, "INTEGER");
        contentValues.put(COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN, "INTEGER");
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        contentValues.put("Description", "TEXT");
        BaseEntity.getColumnsWithTypeArray(contentValues);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    public static String getSQLStatementForHazardClasification() {
        // Gives "select HazardClassificationDisplayYN from NearMissSubIncidentTypes where Id=?";
        // the single bind argument is the sub-incident type id.
        return String.format("select %s from %s where %s=?", COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN, TABLE_NAME, COLUMN_ID);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        // The four keys match the create statement columns, so these values can be inserted
        // straight into the table.
        super.getValues(contentValues);
        contentValues.put(COLUMN_ID, this.Id);
        contentValues.put(COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN, this.HazardClassificationDisplayYN);
        contentValues.put(COLUMN_IS_ACTIVE, this.IsActive);
        contentValues.put("Description", this.Description);
    }
}
