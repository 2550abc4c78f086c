/*
 * Maps rows of the FieldMappingDetails table to objects and builds the SQL text used to read,
 * count and clear that table. An object is filled either from a server JSON object or from the
 * current row of a Cursor, and getValues turns it back into ContentValues for writing.
 * getColumnsWithTypeArray names the three own text columns before BaseEntity adds its shared ones,
 * and getCreateStatement turns that map into the table definition. Query builders quote text
 * values through escapeSql.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class FieldMappingDetails extends BaseEntity {

    public static final String TABLE_NAME = "FieldMappingDetails";
    public static final String COLUMN_MAPPING_ENTITY_ID = "MappingEntityId";
    public static final String COLUMN_FORM_FIELD_UID = "FormFieldUID";
    public static final String COLUMN_FIELD_REFERENCE_KEY = "FieldReferenceKey";

    public String MappingEntityId;
    public String FormFieldUID;
    public String FieldReferenceKey;

    /**
     * Only FormFieldUID and FieldReferenceKey are read from JSON; MappingEntityId is not read here
     * and stays null unless it is assigned before getValues writes it.
     */
    public FieldMappingDetails(JSONObject json) {
        super(json);
        FormFieldUID = jsonToString(json, COLUMN_FORM_FIELD_UID);
        FieldReferenceKey = jsonToString(json, COLUMN_FIELD_REFERENCE_KEY);
    }

    public FieldMappingDetails(Cursor c) {
        super(c);
        MappingEntityId = dbToString(c, COLUMN_MAPPING_ENTITY_ID);
        FormFieldUID = dbToString(c, COLUMN_FORM_FIELD_UID);
        FieldReferenceKey = dbToString(c, COLUMN_FIELD_REFERENCE_KEY);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        columnsWithType.put(COLUMN_MAPPING_ENTITY_ID, "TEXT");
        columnsWithType.put(COLUMN_FORM_FIELD_UID, "TEXT");
        columnsWithType.put(COLUMN_FIELD_REFERENCE_KEY, "TEXT");

        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {
        ContentValues columnsWithType = new ContentValues();
        FieldMappingDetails.getColumnsWithTypeArray(columnsWithType);
        return composeCreateStatement(TABLE_NAME, columnsWithType);
    }

    public void getValues(ContentValues values) {
        values.put(COLUMN_MAPPING_ENTITY_ID, MappingEntityId);
        values.put(COLUMN_FORM_FIELD_UID, FormFieldUID);
        values.put(COLUMN_FIELD_REFERENCE_KEY, FieldReferenceKey);

        super.getValues(values);
    }

    /**
     * Both MappingEntityId and FieldReferenceKey must match; for "A1" and "it's" the text ends in
     * MappingEntityId='A1' and FieldReferenceKey='it''s'.
     */
    public static String selectById(String mappingEntityId, String fieldReferenceKey) {
        return String.format("select * from %s where %s='%s' and %s='%s'", TABLE_NAME, COLUMN_MAPPING_ENTITY_ID, escapeSql(mappingEntityId), COLUMN_FIELD_REFERENCE_KEY, escapeSql(fieldReferenceKey));
    }

    /**
     * The offset is zero-based, so 0 gives the first row; with no ORDER BY, which row counts as
     * first is left to SQLite.
     */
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
        return value == null ? null : value.replace("'", "''");
    }

}
