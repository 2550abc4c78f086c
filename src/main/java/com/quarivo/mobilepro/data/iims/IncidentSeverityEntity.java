/*
 * Represents one entry of the IncidentSeverities lookup table: an Id, a Description and an
 * IsActive flag. An entry is read from a JSONObject, a streamed JSON object or a Cursor, and
 * written back through getValues. Its stream parser passes names it does not match to
 * BaseEntity.ParseFromJsonStream rather than skipping them.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentSeverityEntity extends BaseEntity {

    public static final String TABLE_NAME = "IncidentSeverities";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";


    public Long Id;
    public String Description;
    public Boolean IsActive;


    public IncidentSeverityEntity() {
    }

    public IncidentSeverityEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        IsActive = jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
    }

    public IncidentSeverityEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
    }

    /**
     * Loops over the pairs of an object that the caller has opened and will close. JSON nulls are
     * skipped before the switch, so the typed next calls never see them.
     */
    public static IncidentSeverityEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {
        IncidentSeverityEntity incidentSeverityEntity = new IncidentSeverityEntity();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();

            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    incidentSeverityEntity.Id = jsonReader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    incidentSeverityEntity.Description = jsonReader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    incidentSeverityEntity.IsActive = jsonReader.nextBoolean();
                    break;
                default:
                    // Each unmatched name goes to BaseEntity.ParseFromJsonStream along with the
                    // reader. That call has to consume the name's value for the next nextName call
                    // to succeed.
                    BaseEntity.ParseFromJsonStream(name, incidentSeverityEntity, jsonReader);
            }
        }
        return incidentSeverityEntity;
    }

    protected static void getColumnsWithTypeArray(final ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        // The Boolean flag is stored as INTEGER because SQLite has no boolean type, and it is read
        // back through dbToBoolean.
        values.put(COLUMN_IS_ACTIVE, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public void getValues(ContentValues values) {
        // Base values go in first, so this class's Id, Description and IsActive win for any shared
        // key.
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_IS_ACTIVE, IsActive);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
