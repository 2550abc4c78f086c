/*
 * Keeps named string settings as Name and Value rows in the livelinkconfiguration table, with Name
 * declared unique so each name appears only once. Entries are built from a name and value pair or
 * read from a Cursor row, and the static methods build the text to list the table, find a row by
 * name or guid, and clear it.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

public class Keyvaluestore extends BaseEntity {

    public static final String TABLE_NAME = "livelinkconfiguration";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_VALUE = "Value";

    public String Name;
    public String Value;

    /**
     * Only Name and Value are set; the base fields keep what the implicit no-argument BaseEntity
     * constructor gives them.
     */
    public Keyvaluestore(String name, String value) {
        Name=name;
        Value=value;
    }

    public Keyvaluestore(Cursor c) {
        super(c);
        Name = dbToString(c, COLUMN_NAME);
        Value = dbToString(c, COLUMN_VALUE);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        // UNIQUE makes a second plain insert with the same Name fail under SQLite's default
        // conflict handling, so changing a setting needs an update or a replace.
        columnsWithType.put(COLUMN_NAME, "TEXT UNIQUE");
        columnsWithType.put(COLUMN_VALUE, "TEXT");
        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {
        ContentValues columnsWithType = new ContentValues();
        Keyvaluestore.getColumnsWithTypeArray(columnsWithType);
        return composeCreateStatement(TABLE_NAME, columnsWithType);
    }

    public void getValues(ContentValues values) {
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_VALUE, Value);
        super.getValues(values);
    }

    public static String getListStatement() {
        return "select * from " + TABLE_NAME;
    }

    public static String getSelectByGUID(String guid) {
        return "select * from " + TABLE_NAME + " where guid='" + escapeSql(guid) + "'";
    }

    public static String getSelectByName(String name) {
        return String.format("select * from %s where %s='%s'", TABLE_NAME, COLUMN_NAME, escapeSql(name));
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
