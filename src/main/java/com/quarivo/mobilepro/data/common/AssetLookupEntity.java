/*
 * Holds one row of the AssetsLookUp table and produces the SQL that creates, clears and queries
 * that table. An object comes from a JSONObject, from a streamed JsonReader or from a Cursor, and
 * getValues turns it back into ContentValues. The Id column is declared UNIQUE, so storing a
 * second row with an Id already present is a constraint conflict in SQLite.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class AssetLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "AssetsLookUp";
    public static final String COLUMN_ID = "Id";
    public static final String IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_HIERARCHY = "Hierarchy";
    public static final String COLUMN_TYPE_ID = "TypeId";

    /**
     * TypeId is not read on this path and stays null, although the stream parser and the Cursor
     * constructor both fill it.
     */
    public AssetLookupEntity(JSONObject data) {
        super(data);

        this.Id = jsonToLong(data, COLUMN_ID);
        this.IsActive = jsonToBoolean(data, IS_ACTIVE);
        this.Description = jsonToString(data, COLUMN_DESCRIPTION);
        this.Hierarchy = jsonToString(data, COLUMN_HIERARCHY);
    }

    public AssetLookupEntity() { super(); }

    public AssetLookupEntity(Cursor cursor) {
        super(cursor);

        // Reads all five own columns, TypeId included, after the base constructor has read its
        // columns.
        Id = dbToLong(cursor, COLUMN_ID);
        IsActive = dbToBoolean(cursor, IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Hierarchy = dbToString(cursor, COLUMN_HIERARCHY);
        TypeId = dbToLong(cursor, COLUMN_TYPE_ID);
    }

    /**
     * Nullable wrapper types let a missing value stay null instead of becoming 0 or false.
     */
    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String Hierarchy;
    public Long TypeId;

    static public String getAssetLookupsFromList() {
        // Selects by a single Id bound to the one placeholder, not by a list of ids.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }

    /**
     * Values that J() reports as JsonToken.NULL, and unknown names, go to m0() and leave the field null.
     * Fields can arrive in any order.
     */
    public static AssetLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AssetLookupEntity alEntity = new AssetLookupEntity();
        // Reads the name/value pairs of an object the caller has already opened with beginObject.
        // It stops at the object's end without consuming it.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The null check comes before the switch because nextLong, nextBoolean and nextString
            // throw on a JSON null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_TYPE_ID:
                        alEntity.TypeId = reader.nextLong();
                        break;
                    case IS_ACTIVE:
                        alEntity.IsActive = reader.nextBoolean();
                        break;
                    case COLUMN_HIERARCHY:
                        alEntity.Hierarchy = reader.nextString();
                        break;
                    case COLUMN_ID:
                        alEntity.Id  = reader.nextLong();
                        break;
                    case COLUMN_DESCRIPTION:
                        alEntity.Description = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        return alEntity;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    protected static void getColumnsWithTypeArray(ContentValues userDetails) {
        // UNIQUE makes SQLite reject a second row with the same Id unless the insert asks for
        // other conflict handling.
        userDetails.put(COLUMN_ID, "INTEGER UNIQUE");
        userDetails.put(IS_ACTIVE, "INTEGER");
        userDetails.put(COLUMN_DESCRIPTION, "TEXT");
        userDetails.put(COLUMN_HIERARCHY, "TEXT");
        userDetails.put(COLUMN_TYPE_ID, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(userDetails);
    }

    /**
     * Collects the column types, including the base ones, and builds the CREATE statement for
     * AssetsLookUp.
     */
    public static String getCreateStatement() {
        ContentValues userDetails = new ContentValues();
        getColumnsWithTypeArray(userDetails);
        return BaseEntity.composeCreateStatement(TABLE_NAME, userDetails);
    }

    public static String getSQLStatementOfDescriptionFromId(Long lkpValue) {

        // The value is spliced in unquoted, so 12 gives WHERE Id=12. A null becomes Id=null, which
        // matches no row.
        return "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + lkpValue;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {

        // Own values are put first and the base values after them. ContentValues.put replaces
        // existing keys, so on any shared key the base value wins.
        values.put(COLUMN_ID, Id);
        values.put(IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_HIERARCHY, Hierarchy);
        values.put(COLUMN_TYPE_ID, TypeId);

        super.getValues(values);
    }

}
