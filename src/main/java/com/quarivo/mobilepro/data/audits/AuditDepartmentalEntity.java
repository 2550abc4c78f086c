/*
 * Maps a department record between a JSON object or streamed JSON, a SQLite row read through a
 * Cursor, and ContentValues for writing. The two constructors and ParseFromJsonStream fill the
 * same four public fields. getValues writes those fields back under the same column constants, and
 * getColumnsWithTypeArray pairs each constant with a SQLite type so getCreateStatement can build
 * the table. Each step handles its own columns and then hands off to BaseEntity for the shared
 * ones, so the names used for reading, writing and table creation have to stay identical.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

/**
 *Class that defines a department of a company
 *
 */
public class AuditDepartmentalEntity extends BaseEntity {
    
    public static final String TABLE_NAME = "auditsdepartments";

    /**
     * These constants serve as both SQLite column names and JSON keys, so renaming one changes the
     * database schema and the parsed wire format together.
     */
    public static final String COLUMN_ID = "Id";
    public static final String IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_HIERARCHY = "Hierarchy";

    /**
     * The fields are boxed so that ParseFromJsonStream can leave them null when a key is absent or
     * its value is JSON null.
     */
    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String Hierarchy;
    
    /**
     * ParseFromJsonStream uses this constructor and fills only the four fields below, so
     * base-class fields stay unset on that path.
     */
    public AuditDepartmentalEntity(){
    }

    public AuditDepartmentalEntity(JSONObject data) {
        super(data);
        Id = jsonToLong(data, COLUMN_ID);
        IsActive = jsonToBoolean(data, IS_ACTIVE);
        Description = jsonToString(data, COLUMN_DESCRIPTION);
        Hierarchy = jsonToString(data, COLUMN_HIERARCHY);
    }

    public AuditDepartmentalEntity(Cursor data) {
        super(data);
        Id = dbToLong(data, COLUMN_ID);
        IsActive = dbToBoolean(data, IS_ACTIVE);
        Description = dbToString(data, COLUMN_DESCRIPTION);
        Hierarchy = dbToString(data, COLUMN_HIERARCHY);
    }

    /**
     * The caller must have already called beginObject and must call endObject afterwards, because
     * this loop only reads name/value pairs until hasNext is false. For example,
     * {"Id":7,"IsActive":null,"Extra":1} gives Id 7 and IsActive null, and "Extra" is skipped.
     */
    public static AuditDepartmentalEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditDepartmentalEntity entity = new AuditDepartmentalEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null token has to be skipped before the switch, because Gson's nextLong,
            // nextBoolean and nextString throw on a JSON null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_HIERARCHY:
                    entity.Hierarchy = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return entity;
    }

    /**
     * Returns the delete statement to clean the table
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }
    
    /**
     * Builds the query used to search a specific Departments
     */
    public static String getDepartmentLookupsFromList() {
        // The single placeholder is bound to an Id value.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }
    
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the create statement of this table
     */
    public static String getCreateStatement() {
        ContentValues params = new ContentValues();
        AuditDepartmentalEntity.getColumnsWithTypeArray(params);
        return BaseEntity.composeCreateStatement(AuditDepartmentalEntity.TABLE_NAME, params);
    }
    
    /**
     * Only Id is declared UNIQUE, so SQLite holds at most one row per department Id.
     */
    protected static void getColumnsWithTypeArray(ContentValues dictionary) {
        dictionary.put(COLUMN_ID, "INTEGER UNIQUE");
        dictionary.put(IS_ACTIVE, "INTEGER");
        dictionary.put(COLUMN_DESCRIPTION, "TEXT");
        dictionary.put(COLUMN_HIERARCHY, "TEXT");
        BaseEntity.getColumnsWithTypeArray(dictionary);
    }

    @Override
    public void getValues(ContentValues dictionary) {
        // IsActive is put as a Boolean, and the column is declared INTEGER.
        dictionary.put(COLUMN_ID, Id);
        dictionary.put(IS_ACTIVE, IsActive);
        dictionary.put(COLUMN_DESCRIPTION, Description);
        dictionary.put(COLUMN_HIERARCHY, Hierarchy);
        super.getValues(dictionary);
    }
}
