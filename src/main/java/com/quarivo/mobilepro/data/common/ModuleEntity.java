/*
 * Maps a module menu entry between a server JSON object, a Cursor row of the module table and
 * ContentValues for storage. It also supplies the SQL text to create, clear and query that table.
 * Each field uses one constant as both its JSON key and its column name. The base class adds its
 * own columns in every direction.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

/**
 * A module of the module menu (/papi/modulemenus); its sections and permissions are stored as
 * PermissionEntity rows.
 */
public class ModuleEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "module";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_ABBREVIATED_NAME = "AbbreviatedName";

    public Long Id;
    public String Name;
    public String AbbreviatedName;

    public ModuleEntity() {
        super();
    }

    public ModuleEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Name = dbToString(cursor, COLUMN_NAME);
        AbbreviatedName = dbToString(cursor, COLUMN_ABBREVIATED_NAME);
    }

    public ModuleEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Name = jsonToString(json, COLUMN_NAME);
        AbbreviatedName = jsonToString(json, COLUMN_ABBREVIATED_NAME);
    }

    /**
     * Id is UNIQUE, so the table keeps one row per module id. The base columns are appended to the
     * same map afterwards.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_NAME, "TEXT");
        values.put(COLUMN_ABBREVIATED_NAME, "TEXT");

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

    /**
     * Fills only the table name into the shared SELECT_SQL_STATEMENT template, so it reads the
     * whole module table.
     */
    public static String getListStatement() {
        return String.format(SELECT_SQL_STATEMENT, TABLE_NAME);
    }

    /**
     * Binds one argument, the module id.
     */
    public static String selectById() {
        return String.format(SELECT_SQL_STATMENT_BY_UID, TABLE_NAME, COLUMN_ID);
    }

    /**
     * The module's own values go in first and the base values after. A null Id is put as NULL.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_ABBREVIATED_NAME, AbbreviatedName);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
