/*
 * Maps entries of the verify-user lookup table between JSON, a streamed JsonReader, a SQLite
 * Cursor and ContentValues, and builds the queries that fetch one entry by id, either alone or
 * together with a permission id. Type exists only on the database side: the Cursor constructor
 * reads it and getValues writes it. Neither JSON path reads Type, so entries built from JSON keep
 * the primitive default 0. The other four fields are read by every path.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemVerifyUserLookUpEntity extends BaseEntity {
    public static final String TABLE_NAME = "VerifyUsers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_PERMISSION_ID = "Permissionid";

    public Boolean IsActive;
    public String Description;
    /**
     * Primitive, so it is never null, and getValues always writes a number for it.
     */
    public long Type;
    public Long Permissionid;
    public Long Id;



    public ActionItemVerifyUserLookUpEntity() {

    }

    /**
     * Type is not read here, so it remains 0.
     */
    public ActionItemVerifyUserLookUpEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        IsActive = jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        Permissionid = jsonToLong(jsonObject, COLUMN_PERMISSION_ID);
    }


    public ActionItemVerifyUserLookUpEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        Type = dbToLong(cursor, COLUMN_TYPE);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Permissionid = dbToLong(cursor, COLUMN_PERMISSION_ID);
    }

    /**
     * The caller opens and closes the object. Null values and unknown keys, including Type, are
     * skipped. IsActive must be a JSON boolean, and Id or Permissionid must be a number or numeric
     * string, otherwise the reader throws.
     */
    public static ActionItemVerifyUserLookUpEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ActionItemVerifyUserLookUpEntity tmp = new ActionItemVerifyUserLookUpEntity();

        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch(key) {
                case COLUMN_ID:
                    tmp.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    tmp.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    tmp.Description = reader.nextString();
                    break;
                case COLUMN_PERMISSION_ID:
                    tmp.Permissionid = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return tmp;
    }


    /**
     * Example: id 42 gives SELECT DISTINCT * FROM VerifyUsers WHERE Id=42. A null id gives
     * Id=null, which selects nothing.
     */
    public static String getSQLStatementOfDescriptionFromId(Long id) {
        // use the DISTINCT key word to prevent duplicate rows
      return  "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + id;
    }
    /**
     * Needs two bind arguments in this order, Id then Permissionid, and a row matches only when
     * both are equal.
     */
    public static String sqlStatementToFetchActionItemVerifiersById() {
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_PERMISSION_ID);
    }


    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }


    /**
     * IsActive is declared INTEGER like Type. The base columns are put last, so a shared name
     * takes the base type.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_TYPE, "INTEGER");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_PERMISSION_ID, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * super.getValues runs first, so these five keys replace any same-named keys that BaseEntity
     * wrote.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PERMISSION_ID, Permissionid);
    }
}
