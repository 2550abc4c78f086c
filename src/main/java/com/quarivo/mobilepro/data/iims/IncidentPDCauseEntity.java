/*
 * Holds one row of a lookup table of property-damage causes: an Id, a description, an active flag
 * and a flag for showing an "other" entry. Rows are filled from an org.json object, a Gson stream
 * or a Cursor, and written back with getValues using the same column constants that
 * getColumnsWithTypeArray uses to build the schema.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentPDCauseEntity extends BaseEntity {

    public static final String TABLE_NAME = "IncidentPDCause";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_DISPLAY_OTHER_YN = "DisplayOtherYN";

    public Long Id;
    public Boolean IsActive;
    public String Description;
    public Boolean DisplayOtherYN;

    public IncidentPDCauseEntity() {

    }

    public IncidentPDCauseEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        DisplayOtherYN = jsonToBoolean(json, COLUMN_DISPLAY_OTHER_YN);
    }

    public IncidentPDCauseEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        DisplayOtherYN = dbToBoolean(cursor, COLUMN_DISPLAY_OTHER_YN);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER");
        pairs.put(COLUMN_IS_ACTIVE, "INTEGER");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        pairs.put(COLUMN_DISPLAY_OTHER_YN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(pairs);
    }

    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);
        return BaseEntity.composeCreateStatement(TABLE_NAME, cv);
    }

    /**
     * Produces "select * from IncidentPDCause where Id=? order by Description"; the caller binds
     * the Id. The ordering only matters if more than one row shares that Id, which the schema does
     * not forbid.
     */
    public static String selectPDCauseFromId() {
        return String.format("select * from %s where %s=? order by %s",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_DISPLAY_OTHER_YN, DisplayOtherYN);
    }


    /**
     * Reads the members of an object the caller has already opened. Null values are skipped, and
     * the boolean fields must be JSON true or false for nextBoolean to accept them.
     */
    public static IncidentPDCauseEntity ParseFromJsonStream(JsonReader reader) throws java.io.IOException {
        IncidentPDCauseEntity entity = new IncidentPDCauseEntity();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_DISPLAY_OTHER_YN:
                    entity.DisplayOtherYN = reader.nextBoolean();
                    break;
                // Unlike the other entity parsers, unknown keys are skipped here rather than
                // passed to BaseEntity, so base fields are never filled from the stream.
                default:
                    reader.skipValue();
                    break;
            }
        }
        return entity;
    }
}
