/*
 * Maps a record with Id, IncidentSubTypeID, IsActive and Description between JSON, a SQLite cursor
 * and ContentValues for the EnvHazardClassifications table, whose name differs from the class
 * name. The JSONObject, JsonReader and Cursor paths fill the same four fields, and getValues
 * writes them back out for insert or update. Static helpers supply the clear, select and create
 * SQL, and the create statement is built from the column type map in getColumnsWithTypeArray.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentEnvHazardClassificationsEntity extends BaseEntity {
    public static final String TABLE_NAME = "EnvHazardClassifications";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_INCIDENT_SUBTYPE_ID = "IncidentSubTypeID";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public Long IncidentSubTypeID;
    public Boolean IsActive;
    public String Description;

    public IncidentEnvHazardClassificationsEntity() {

    }

    /**
     * The base constructor runs first, and then each field is read by its column constant,
     * IncidentSubTypeID last.
     */
    public IncidentEnvHazardClassificationsEntity(JSONObject args) {
        super(args);
        Id = jsonToLong(args, COLUMN_ID);
        IsActive = jsonToBoolean(args, COLUMN_IS_ACTIVE);
        Description = jsonToString(args, COLUMN_DESCRIPTION);
        IncidentSubTypeID = jsonToLong(args, COLUMN_INCIDENT_SUBTYPE_ID);
    }

    public IncidentEnvHazardClassificationsEntity(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        IsActive = dbToBoolean(c, COLUMN_IS_ACTIVE);
        Description = dbToString(c, COLUMN_DESCRIPTION);
        IncidentSubTypeID = dbToLong(c, COLUMN_INCIDENT_SUBTYPE_ID);
    }

    /**
     * This reads pairs until the end of an object the caller has already opened, and the caller
     * must close it with endObject. A null value is consumed and skipped, so its field keeps its
     * null default. A value of the wrong JSON type, such as a string under IsActive, throws
     * instead of being skipped.
     */
    public static IncidentEnvHazardClassificationsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        IncidentEnvHazardClassificationsEntity row = new IncidentEnvHazardClassificationsEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_ID:
                    row.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    row.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    row.Description = reader.nextString();
                    break;
                case COLUMN_INCIDENT_SUBTYPE_ID:
                    row.IncidentSubTypeID = reader.nextLong();
                    break;
                // Unknown names must still consume their value, or the next nextName call would
                // fail.
                default:
                    reader.skipValue();
            }
        }
        return row;
    }

    public static String getClearStatement() {
        // Every row is deleted, since the statement has no condition.
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() { return TABLE_NAME; }

    /**
     * This hides the static BaseEntity method. IncidentSubTypeID and IsActive are stored as
     * INTEGER, and the base columns are appended last.
     */
    protected static void getColumnsWithTypeArray(ContentValues c) {
        c.put(COLUMN_ID, "INTEGER");
        c.put(COLUMN_IS_ACTIVE, "INTEGER");
        c.put(COLUMN_DESCRIPTION, "TEXT");
        c.put(COLUMN_INCIDENT_SUBTYPE_ID, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(c);
    }

    @Override
    public void getValues(ContentValues c) {
        // Base values go in before this table's four columns.
        super.getValues(c);
        c.put(COLUMN_ID, Id);
        c.put(COLUMN_IS_ACTIVE, IsActive);
        c.put(COLUMN_DESCRIPTION, Description);
        c.put(COLUMN_INCIDENT_SUBTYPE_ID, IncidentSubTypeID);
    }

    public static String selectById() {
        // The ? is bound to an Id, and results are sorted by Description.
        return String.format("select * from %s where %s=? order by %s",
                TABLE_NAME, COLUMN_ID, COLUMN_DESCRIPTION);
    }

    public static String getCreateStatement() {
        // Collects this class's column types into a fresh map and turns them into a create
        // statement for TABLE_NAME.
        ContentValues c = new ContentValues();
        getColumnsWithTypeArray(c);
        return composeCreateStatement(TABLE_NAME, c);
    }

}
