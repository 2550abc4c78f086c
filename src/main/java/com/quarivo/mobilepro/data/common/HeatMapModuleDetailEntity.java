/*
 * Links heat map layouts to modules, one row per LayoutID and ModuleID pair, in the table that
 * HeatMapLayoutDetailEntity joins to find a module's active layouts. Rows come from JSON, a Cursor
 * or a Gson JsonReader stream, and getValues and getColumnsWithTypeArray cover both columns before
 * the shared BaseEntity ones.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class HeatMapModuleDetailEntity extends BaseEntity {

    public static final String TABLE_NAME = "HeatMapModuleDetailEntity";
    public static final String JSON_HEAT_MAP_LAYOUT_MODULE_ARRAY_KEY = "LayoutModules";
    public static final String COLUMN_LAYOUT_ID = "LayoutID";
    public static final String COLUMN_MODULE_ID = "ModuleID";

    public Long LayoutID;
    public Long ModuleID;

    public HeatMapModuleDetailEntity(JSONObject json) {
        super(json);
        LayoutID = jsonToLong(json, COLUMN_LAYOUT_ID);
        ModuleID = jsonToLong(json, COLUMN_MODULE_ID);
    }

    public HeatMapModuleDetailEntity(Cursor c) {
        super(c);
        LayoutID = dbToLong(c, COLUMN_LAYOUT_ID);
        ModuleID = dbToLong(c, COLUMN_MODULE_ID);
    }

    /**
     * Both ids start null and are set only by ParseFromJsonStream, for keys that are present and
     * not null.
     */
    public HeatMapModuleDetailEntity() {
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        columnsWithType.put(COLUMN_LAYOUT_ID, "INTEGER");
        columnsWithType.put(COLUMN_MODULE_ID, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {
        ContentValues columnsWithType = new ContentValues();
        HeatMapModuleDetailEntity.getColumnsWithTypeArray(columnsWithType);
        return composeCreateStatement(TABLE_NAME, columnsWithType);
    }

    public void getValues(ContentValues values) {
        values.put(COLUMN_LAYOUT_ID, LayoutID);
        values.put(COLUMN_MODULE_ID, ModuleID);

        super.getValues(values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Reads the members of an object the caller has already opened and leaves the closing brace to
     * the caller; {"LayoutID":2,"ModuleID":null,"Name":"x"} gives LayoutID 2, ModuleID null, and
     * Name is skipped.
     */
    public static HeatMapModuleDetailEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        HeatMapModuleDetailEntity layoutModule = new HeatMapModuleDetailEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case "LayoutID":
                    // A fractional value such as 2.5 makes nextLong throw NumberFormatException,
                    // which ends the parse.
                    layoutModule.LayoutID = reader.nextLong();
                    break;
                case "ModuleID":
                    layoutModule.ModuleID = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return layoutModule;
    }
}
