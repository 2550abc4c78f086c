/*
 * Describes heat map layout files, each with ids, a server path, a local path, an effective date,
 * a size given as text and an active flag, and keeps them in one SQLite table. Entities come from
 * a JSONObject, from a Cursor row, or key by key from a Gson JsonReader in ParseFromJsonStream.
 * getValues and getColumnsWithTypeArray write and declare the same nine columns ahead of the
 * shared BaseEntity ones. Static methods build query text, one of which joins
 * HeatMapModuleDetailEntity on the layout id to find a module's active layouts.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class HeatMapLayoutDetailEntity extends BaseEntity {

    public static final String TABLE_NAME = "HeatMapLayoutDetailEntity";
    public static final String JSON_HEAT_MAP_LAYOUT_DETAILS_ARRAY_KEY = "LayoutDetails";
    public static final String COLUMN_FILE_UID = "LayoutFileUID";
    public static final String COLUMN_FILE_ID = "LayoutFileID";
    public static final String COLUMN_LAYOUT_ID = "LayoutID";
    public static final String COLUMN_LAYOUT_FILE_PATH = "LayoutFilePath";
    public static final String COLUMN_EFFECTIVE_DATE = "EffectiveDate";
    /**
     * Lowercase unlike the other names; the same spelling serves as JSON key, column name and
     * parser case, so all three change together.
     */
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "Height";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_LOCAL_FILE_PATH = "LocalFilePath";

    public String LayoutFileUID;
    public Long LayoutFileID;
    public Long LayoutID;
    public String LayoutFilePath;
    /**
     * getValues stores this through dateToDB in a REAL column and the Cursor constructor reads it
     * with dbToDate, so those two must agree on the format.
     */
    public Date EffectiveDate;
    public String width;
    public String Height;
    public Boolean IsActive;
    public String LocalFilePath;

    public HeatMapLayoutDetailEntity(JSONObject json) {
        super(json);
        LayoutFileUID = jsonToString(json, COLUMN_FILE_UID);
        LayoutFileID = jsonToLong(json, COLUMN_FILE_ID);
        LayoutID = jsonToLong(json, COLUMN_LAYOUT_ID);
        LayoutFilePath = jsonToString(json, COLUMN_LAYOUT_FILE_PATH);
        EffectiveDate = jsonToDate(json, COLUMN_EFFECTIVE_DATE);
        width = jsonToString(json, COLUMN_WIDTH);
        Height = jsonToString(json, COLUMN_HEIGHT);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        LocalFilePath = jsonToString(json, COLUMN_LOCAL_FILE_PATH);
    }

    public HeatMapLayoutDetailEntity(Cursor c) {
        super(c);
        LayoutFileUID = dbToString(c, COLUMN_FILE_UID);
        LayoutFileID = dbToLong(c, COLUMN_FILE_ID);
        LayoutID = dbToLong(c, COLUMN_LAYOUT_ID);
        LayoutFilePath = dbToString(c, COLUMN_LAYOUT_FILE_PATH);
        EffectiveDate = dbToDate(c, COLUMN_EFFECTIVE_DATE);
        width = dbToString(c, COLUMN_WIDTH);
        Height = dbToString(c, COLUMN_HEIGHT);
        IsActive = dbToBoolean(c, COLUMN_IS_ACTIVE);
        LocalFilePath = dbToString(c, COLUMN_LOCAL_FILE_PATH);
    }

    public HeatMapLayoutDetailEntity() {
    }

    public static String getLayoutBasedOnLayoutId(Long layoutId) {
        // Filters on the LayoutFileID column, appending the number unquoted, so 7 gives WHERE
        // LayoutFileID=7.
        return "SELECT * FROM " + TABLE_NAME + " WHERE LayoutFileID=" + layoutId;
    }

    public static String getSQLStatementForImageWhereStatusIsActive(Long moduleId) {

        // For module 4 this reads ... ON A.LayoutID = B.LayoutID WHERE A.IsActive=1 AND B.ModuleID
        // = 4; columns of both tables come back, and a layout appears once per matching module
        // row.
        return String.format("select * from " + TABLE_NAME + " A "
                + "INNER JOIN " + HeatMapModuleDetailEntity.TABLE_NAME + " B"
                + " ON A." + COLUMN_LAYOUT_ID + " = B." + HeatMapModuleDetailEntity.COLUMN_LAYOUT_ID
                + " WHERE A." + COLUMN_IS_ACTIVE + "=1 AND B." + HeatMapModuleDetailEntity.COLUMN_MODULE_ID + " = " + moduleId);
    }

    public static String getSQLStatementOfDescriptionFromId(Long layoutFileId, String layoutFileUID) {
        // Both keys must match, the id unquoted and the UID quoted, so (12, "ab") gives
        // LayoutFileID=12 AND LayoutFileUID='ab'.
        return ("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_FILE_ID + "=" + layoutFileId + " AND " + COLUMN_FILE_UID + "='" + escapeSql(layoutFileUID) + "'");
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        columnsWithType.put(COLUMN_FILE_UID, "TEXT");
        columnsWithType.put(COLUMN_FILE_ID, "INTEGER");
        columnsWithType.put(COLUMN_LAYOUT_ID, "INTEGER");
        columnsWithType.put(COLUMN_LAYOUT_FILE_PATH, "TEXT");
        columnsWithType.put(COLUMN_EFFECTIVE_DATE, "REAL");
        columnsWithType.put(COLUMN_WIDTH, "TEXT");
        columnsWithType.put(COLUMN_HEIGHT, "TEXT");
        columnsWithType.put(COLUMN_IS_ACTIVE, "INTEGER");
        columnsWithType.put(COLUMN_LOCAL_FILE_PATH, "TEXT");

        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {
        ContentValues columnsWithType = new ContentValues();
        HeatMapLayoutDetailEntity.getColumnsWithTypeArray(columnsWithType);
        return composeCreateStatement(TABLE_NAME, columnsWithType);
    }

    public void getValues(ContentValues values) {
        values.put(COLUMN_FILE_UID, LayoutFileUID);
        values.put(COLUMN_FILE_ID, LayoutFileID);
        values.put(COLUMN_LAYOUT_ID, LayoutID);
        values.put(COLUMN_LAYOUT_FILE_PATH, LayoutFilePath);
        values.put(COLUMN_EFFECTIVE_DATE, dateToDB(EffectiveDate));
        values.put(COLUMN_WIDTH, width);
        values.put(COLUMN_HEIGHT, Height);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_LOCAL_FILE_PATH, LocalFilePath);

        super.getValues(values);
    }

    public static String selectStatementByEntityId() {
        // Expands to "select * from (HeatMapLayoutDetailEntity) where EntityId=? " with one
        // placeholder to bind; the empty last argument adds only a trailing space.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, "EntityId", "");
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Reads the members of an object whose opening brace the caller has already consumed, and
     * stops at its end without consuming the closing brace, so beginObject and endObject are the
     * caller's job.
     */
    public static HeatMapLayoutDetailEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        HeatMapLayoutDetailEntity layoutDetail = new HeatMapLayoutDetailEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is skipped before the switch, so the field keeps its null default
            // instead of nextString or nextLong failing on a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case "LayoutFileUID":
                    layoutDetail.LayoutFileUID = reader.nextString();
                    break;
                case "LayoutFileID":
                    layoutDetail.LayoutFileID = reader.nextLong();
                    break;
                case "LayoutID":
                    layoutDetail.LayoutID = reader.nextLong();
                    break;
                case "LayoutFilePath":
                    layoutDetail.LayoutFilePath = reader.nextString();
                    break;
                case "EffectiveDate":
                    layoutDetail.EffectiveDate = BaseEntity.ISO8601StringToDate(reader.nextString());
                    break;
                case "width":
                    // Gson's nextString also returns a number token as text, so a width sent as
                    // 300 is stored as "300".
                    layoutDetail.width = reader.nextString();
                    break;
                case "Height":
                    layoutDetail.Height = reader.nextString();
                    break;
                case "IsActive":
                    layoutDetail.IsActive = reader.nextBoolean();
                    break;
                case "LocalFilePath":
                    layoutDetail.LocalFilePath = reader.nextString();
                    break;
                default:
                    // An unknown key is skipped together with its whole value, so
                    // {"LayoutID":5,"Extra":{"a":1}} still yields LayoutID 5.
                    reader.skipValue();
                    break;
            }
        }

        return layoutDetail;
    }
}
