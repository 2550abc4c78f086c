/*
 * Holds one audit subtype lookup record and moves it between an org.json object, a Gson streaming
 * reader, a SQLite cursor and ContentValues. The table schema is built from the same column names.
 * All three columns are read and written on every path, and the base class adds its own columns
 * and values. getDepartmentLookupsFromList fetches one row by Id, and getClearStatement empties
 * the table.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class AuditSubTypeEntity extends BaseEntity {

    public static final String TABLE_NAME = "Subtypes";

    //API JSON FIELDS
    public static final String IS_ACTIVE = "IsActive";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String Hierarchy;

    public AuditSubTypeEntity(JSONObject json) {
        super(json);

        this.Id = jsonToLong(json, COLUMN_ID);
        this.IsActive = jsonToBoolean(json, IS_ACTIVE);
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    /**
     * Id is INTEGER UNIQUE, so inserting a second row with an existing Id fails the constraint.
     * Rows with a NULL Id are not blocked, since SQLite treats NULLs as distinct.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER UNIQUE");
        pairs.put(IS_ACTIVE, "INTEGER");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(pairs);

    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditSubTypeEntity.getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public AuditSubTypeEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.IsActive = dbToBoolean(cursor, IS_ACTIVE);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * Must be called with the reader already inside an object, and leaves endObject to the caller.
     * Null values and unknown keys are skipped, so those fields stay null.
     */
    public static AuditSubTypeEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditSubTypeEntity auditSubtypeEntity = new AuditSubTypeEntity();
        while (reader.hasNext()) {
            final String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    auditSubtypeEntity.Id = reader.nextLong();
                    break;
                case IS_ACTIVE:
                    auditSubtypeEntity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    auditSubtypeEntity.Description = reader.nextString();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }
        return auditSubtypeEntity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(COLUMN_ID, Id);
        pairs.put(IS_ACTIVE, IsActive);
        pairs.put(COLUMN_DESCRIPTION, Description);
        super.getValues(pairs);
    }

    public AuditSubTypeEntity() {
    }

    public static String getDepartmentLookupsFromList() {
        // Takes one bind argument, the Id; because Id is unique, the cursor holds at most one row.
        String sql = String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);

        return sql;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }
}
