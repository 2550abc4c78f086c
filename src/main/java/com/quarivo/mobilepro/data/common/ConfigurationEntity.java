/*
 * Maps one setting between a database row, ContentValues and SQL text. The Cursor constructor
 * reads a row, getValues writes one, and the static methods build the create, select and clear
 * statements. Both the column map and the values take the base entity's entries, added after this
 * class's own.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

/**
 * One name/value pair of the app's own settings (tokens, last user, sync dates), kept by
 * SecureSettings. Name is unique, so storing a name again replaces its row.
 */
public class ConfigurationEntity extends BaseEntity {

    public static final String TABLE_NAME = "configuration";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_VALUE = "Value";

    public String Name;
    public String Value;

    public ConfigurationEntity(String name, String value) {
        Name = name;
        Value = value;
    }

    public ConfigurationEntity(Cursor c) {
        super(c);
        Name = dbToString(c, COLUMN_NAME);
        Value = dbToString(c, COLUMN_VALUE);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        // UNIQUE on Name lets the database hold at most one row per setting name.
        columnsWithType.put(COLUMN_NAME, "TEXT UNIQUE");
        columnsWithType.put(COLUMN_VALUE, "TEXT");
        // The base columns go into the same map, so the created table holds them as well.
        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {
        ContentValues columnsWithType = new ContentValues();
        ConfigurationEntity.getColumnsWithTypeArray(columnsWithType);
        // The map pairs each column with its type, for example Name with "TEXT UNIQUE", and
        // composeCreateStatement turns it into the table's create statement.
        return composeCreateStatement(TABLE_NAME, columnsWithType);
    }

    public void getValues(ContentValues values) {
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_VALUE, Value);
        // The base entity's values are added after Name and Value, matching the column order in
        // the create map.
        super.getValues(values);
    }

    /**
     * Binds one argument, the setting name.
     */
    public static String getSelectByName() {
        // Yields "select * from configuration where Name=?". The name is bound as a parameter, not
        // pasted into the SQL.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_NAME);
    }

    public static String getClearStatement() {
        // With no where clause, this removes every setting row but keeps the table.
        return String.format("delete from %s", TABLE_NAME);
    }
}
