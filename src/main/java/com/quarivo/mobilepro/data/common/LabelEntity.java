package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

/**
 * One translated label (/papi/labels, /papi/labels/login). Module is not in the label JSON; it
 * comes from the enclosing entry and is set by the caller. Labels are looked up by Key and Module.
 */
public class LabelEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "label";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_MODULE = "Module";
    public static final String COLUMN_KEY = "Key";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public Long Module;
    public String Key;
    public String Description;

    public LabelEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Module = dbToLong(cursor, COLUMN_MODULE);
        Key = dbToString(cursor, COLUMN_KEY);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public LabelEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Key = jsonToString(json, COLUMN_KEY);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_MODULE, "INTEGER");
        values.put(COLUMN_KEY, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");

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
     * Deletes the labels of one module; binds one argument, the module id.
     */
    public static String getClearStatementForLoginLablesOnly() {
        return String.format(CLEAR_SQL_STATEMENT_BY_SIMPLE_WHERE, TABLE_NAME, COLUMN_MODULE);
    }

    public static String getCountStatement() {
        return String.format(COUNT_SQL_STATEMENT_WITHOUT_FILTER, TABLE_NAME);
    }

    /**
     * Binds the key first, then the module id.
     */
    public static String selectByKeyAndModule() {
        return String.format(SELECT_SQL_STATEMENT_WITH_TWO_FILTERS, TABLE_NAME, COLUMN_KEY, COLUMN_MODULE);
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_MODULE, Module);
        values.put(COLUMN_KEY, Key);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
