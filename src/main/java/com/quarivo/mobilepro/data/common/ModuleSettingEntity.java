/*
 * Maps key/value setting rows, each tied to a module id, between a database table, JSON objects
 * and ContentValues. It also supplies the SQL text for creating the table, clearing it and looking
 * rows up. The lookup and the per-module delete use ? placeholders that the caller binds in order,
 * instead of splicing values into the text. The column map starts with this class's columns, and
 * BaseEntity appends its own before the create statement is composed.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class ModuleSettingEntity extends BaseEntity {
    public static final String TABLE_NAME = "modulesettings";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_MODULE = "Module";
    public static final String COLUMN_KEY = "Key";
    public static final String COLUMN_VALUE = "Value";

    public Long Id;
    public Long Module;
    public String Key;
    public String Value;

    protected static void getColumnsWithTypeArray(ContentValues cols) {
        // UNIQUE makes the database refuse a second row that carries an Id value already present.
        cols.put(COLUMN_ID, "INTEGER UNIQUE");
        cols.put(COLUMN_MODULE, "INTEGER");
        cols.put(COLUMN_KEY, "TEXT");
        cols.put(COLUMN_VALUE, "TEXT");

        BaseEntity.getColumnsWithTypeArray(cols);

    }

    public static String getCreateStatement() {
        ContentValues cols = new ContentValues();
        ModuleSettingEntity.getColumnsWithTypeArray(cols);
        return BaseEntity.composeCreateStatement(ModuleSettingEntity.TABLE_NAME, cols);
    }

    public static String getClearStatement() {
        final String statement = "delete from %s";
        return String.format(statement, ModuleSettingEntity.TABLE_NAME);
    }

    /**
     * It has one placeholder, bound to the module id, and deletes every setting of that module at
     * once.
     */
    public static String getClearStatmentByModuleId() {
        final String statement = "delete from %s where %s=?";
        return String.format(statement, ModuleSettingEntity.TABLE_NAME, ModuleSettingEntity.COLUMN_MODULE);
    }

    /**
     * Bind the arguments in this order: the key first, then the module id, for example {"theme",
     * "3"}.
     */
    public static String getSQLStatementByKeyAndModule() {
        final String statement = "select * from %s where %s=? and %s=?";
        return String.format(statement, ModuleSettingEntity.TABLE_NAME, ModuleSettingEntity.COLUMN_KEY, ModuleSettingEntity.COLUMN_MODULE);
    }

    @Override
    public void getValues(ContentValues cols) {
        cols.put(ModuleSettingEntity.COLUMN_ID, Id);
        cols.put(ModuleSettingEntity.COLUMN_MODULE, Module);
        cols.put(ModuleSettingEntity.COLUMN_KEY, Key);
        cols.put(ModuleSettingEntity.COLUMN_VALUE, Value);
        // The subclass columns go in first, and the base class then adds its columns to the same
        // map.
        super.getValues(cols);
    }

    @Override
    public String getTableName() {
        return ModuleSettingEntity.TABLE_NAME;
    }

    public ModuleSettingEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, ModuleSettingEntity.COLUMN_ID);
        this.Key = jsonToString(json, ModuleSettingEntity.COLUMN_KEY);
        this.Value = jsonToString(json, ModuleSettingEntity.COLUMN_VALUE);
    }

    public ModuleSettingEntity(Cursor cursor) {
        // The base class reads its fields from the cursor first; each column here is then read by
        // its name constant, so a select * row, such as one returned by
        // getSQLStatementByKeyAndModule, supplies all of them.
        super(cursor);
        this.Id = dbToLong(cursor, ModuleSettingEntity.COLUMN_ID);
        this.Module = dbToLong(cursor, ModuleSettingEntity.COLUMN_MODULE);
        this.Key = dbToString(cursor, ModuleSettingEntity.COLUMN_KEY);
        this.Value = dbToString(cursor, ModuleSettingEntity.COLUMN_VALUE);
    }
}
