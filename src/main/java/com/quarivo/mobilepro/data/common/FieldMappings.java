/*
 * Holds one FieldMappings row, with a numeric ScreenID and text FormUID, ScreenReferenceKey and
 * FormCode, and builds the SQL that creates, reads, counts and clears its table. Objects come from
 * server JSON or from the current Cursor row, and getValues writes the same four columns back,
 * then lets BaseEntity add its shared ones. getColumnsWithTypeArray feeds getCreateStatement with
 * the column types in the same way. Lookups go by ScreenReferenceKey or by a guid column, with
 * text quoted through escapeSql.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class FieldMappings extends BaseEntity {

    public static final String TABLE_NAME = "FieldMappings";
    public static final String COLUMN_SCREEN_ID = "ScreenID";
    public static final String COLUMN_FORM_UID = "FormUID";
    public static final String COLUMN_SCREEN_REFERENCE_KEY = "ScreenReferenceKey";
    public static final String COLUMN_FORM_CODE = "FormCode";

    /**
     * Boxed Long, so a missing screen id can stay null; ContentValues.put accepts a null Long and
     * the row then holds SQL NULL.
     */
    public Long ScreenId;
    public String FormUID;
    public String ScreenReferenceKey;
    public String FormCode;

    public FieldMappings(JSONObject json) {
        super(json);
        ScreenId = jsonToLong(json, COLUMN_SCREEN_ID);
        FormUID = jsonToString(json, COLUMN_FORM_UID);
        ScreenReferenceKey = jsonToString(json, COLUMN_SCREEN_REFERENCE_KEY);
        FormCode = jsonToString(json, COLUMN_FORM_CODE);
    }

    public FieldMappings(Cursor c) {
        super(c);
        ScreenId = dbToLong(c, COLUMN_SCREEN_ID);
        FormUID = dbToString(c, COLUMN_FORM_UID);
        ScreenReferenceKey = dbToString(c, COLUMN_SCREEN_REFERENCE_KEY);
        FormCode = dbToString(c, COLUMN_FORM_CODE);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        columnsWithType.put(COLUMN_SCREEN_ID, "INTEGER");
        columnsWithType.put(COLUMN_FORM_UID, "TEXT");
        columnsWithType.put(COLUMN_SCREEN_REFERENCE_KEY, "TEXT");
        columnsWithType.put(COLUMN_FORM_CODE, "TEXT");

        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {
        ContentValues columnsWithType = new ContentValues();
        FieldMappings.getColumnsWithTypeArray(columnsWithType);
        return composeCreateStatement(TABLE_NAME, columnsWithType);
    }

    public void getValues(ContentValues values) {
        values.put(COLUMN_SCREEN_ID, ScreenId);
        values.put(COLUMN_FORM_UID, FormUID);
        values.put(COLUMN_SCREEN_REFERENCE_KEY, ScreenReferenceKey);
        values.put(COLUMN_FORM_CODE, FormCode);

        super.getValues(values);
    }

    /**
     * Only ScreenReferenceKey is matched, so if several rows share the key, all of them come back.
     */
    public static String selectById(String screenReferenceKey) {
        return String.format("select * from %s where %s='%s'", TABLE_NAME, COLUMN_SCREEN_REFERENCE_KEY, escapeSql(screenReferenceKey));
    }


    /**
     * guid is not among this class's own columns; the value is escaped the same way, so a'b is
     * written as 'a''b'.
     */
    public static String selectByGUID(String guid) {
        return "select * from " + TABLE_NAME + " where guid='" + escapeSql(guid) + "'";
    }

    public static String selectByIndex(Long index) {
        return String.format("select * from %s limit 1 offset %d", TABLE_NAME, index);
    }

    public static String getListStatement() {
        return String.format("select * from %s", TABLE_NAME);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getCountStatement() {
        return String.format("select count(*) as num from %s", TABLE_NAME);
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null, and both String.format and concatenation then write the word
        // null inside the quotes, so the query compares with the text 'null' rather than SQL NULL.
        return value == null ? null : value.replace("'", "''");
    }

}
