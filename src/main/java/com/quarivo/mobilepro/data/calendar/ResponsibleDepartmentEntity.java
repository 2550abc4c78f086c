/*
 * Maps rows of the ActionItemResponsibleDepartments table: an id, an active flag, a description, a
 * hierarchy text and a TMSEnabled text. Objects are built from a JSONObject, from a streamed JSON
 * object or from a cursor and are written back by getValues. toString shows the hierarchy. Static
 * helpers return SQL to create or clear the table and to look departments up by id, either as
 * whole rows or as just the hierarchy or TMSEnabled column.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ResponsibleDepartmentEntity extends BaseEntity {
    public static final String TABLE_NAME = "ActionItemResponsibleDepartments";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ISACTIVE = "IsActive";
    public static final String COLUMN_HIERARCHY = "Hierarchy";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_TMS_ENABLED = "TMSEnabled";
    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String Hierarchy;
    public String TMSEnabled;

    public ResponsibleDepartmentEntity() {
    }

    public ResponsibleDepartmentEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        IsActive = jsonToBoolean(json, COLUMN_ISACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        Hierarchy = jsonToString(json, COLUMN_HIERARCHY);
        TMSEnabled = jsonToString(json, COLUMN_TMS_ENABLED);
    }

    public ResponsibleDepartmentEntity(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        IsActive = dbToBoolean(c, COLUMN_ISACTIVE);
        Description = dbToString(c, COLUMN_DESCRIPTION);
        Hierarchy = dbToString(c, COLUMN_HIERARCHY);
        TMSEnabled = dbToString(c, COLUMN_TMS_ENABLED);
    }

    /**
     * The reader must already be inside an object the caller opened, and pairs are read until
     * hasNext is false. Nulls and unmatched names are skipped, leaving those fields null. IsActive
     * is read with nextBoolean, so a non-boolean value there makes the reader throw.
     */
    public static ResponsibleDepartmentEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ResponsibleDepartmentEntity entity = new ResponsibleDepartmentEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        entity.Id = reader.nextLong();
                        break;
                    case COLUMN_ISACTIVE:
                        entity.IsActive = reader.nextBoolean();
                        break;
                    case COLUMN_DESCRIPTION:
                        entity.Description = reader.nextString();
                        break;
                    case COLUMN_HIERARCHY:
                        entity.Hierarchy = reader.nextString();
                        break;
                    case COLUMN_TMS_ENABLED:
                        entity.TMSEnabled = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        }

        return entity;
    }

    @Override
    public String toString() {
        return Hierarchy;
    }

    /**
     * Binds IsActive first and Id second, so arguments must follow that order.
     */
    public static String sqlStatementFetchCategoryBasedOnId() {
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ISACTIVE, COLUMN_ID);
    }

    public static String getSQLStatementForDepartmentDescFromDeptId() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }

    /**
     * Selects only the TMSEnabled column for the one department id bound to the placeholder.
     */
    public static String getTMSValueBasedOnId() {
        return String.format("select %s from %s where %s=?", COLUMN_TMS_ENABLED, TABLE_NAME, COLUMN_ID);
    }

    /**
     * Returns the Hierarchy column, not a count. The id is quoted into the text, so Id 42 gives
     * SELECT Hierarchy From ActionItemResponsibleDepartments WHERE Id='42'.
     */
    public static String getSQLStatementForModuleCount(long Id) {
        return "SELECT " + COLUMN_HIERARCHY + " From " + TABLE_NAME
                + " WHERE " + COLUMN_ID + "='" + Id + "'";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // This class's columns go in before the base ones, so a base key of the same name would
        // replace them.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_ISACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_HIERARCHY, Hierarchy);
        values.put(COLUMN_TMS_ENABLED, TMSEnabled);
        super.getValues(values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_ISACTIVE, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_HIERARCHY, "TEXT");
        values.put(COLUMN_TMS_ENABLED, "TEXT");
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
}
