/*
 * Maps the configured tenant between a JSON object, a Cursor row of the tenant table and
 * ContentValues. It can also be built field by field from a Gson JsonReader stream. Both JSON
 * paths turn an absent or null SSOEnabled into false, while the Cursor path leaves that flag to
 * dbToBoolean. Static helpers give the SQL text to create, clear and list the table.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The tenant the app is configured for (loaded by access code). Id is sent as the ConsumerId
 * header; SSOEnabled selects the RSA password encryption at login.
 */
public class TenantEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "tenant";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_CODE = "Code";
    public static final String COLUMN_PRODUCT_NAME = "ProductName";
    public static final String COLUMN_SSO_ENABLED = "SSOEnabled";

    public Long Id;
    /**
     * The access code the tenant was loaded with, kept so the tenant can be fetched again.
     */
    public String Code;
    public String ProductName;
    public Boolean SSOEnabled;

    public TenantEntity() {
        super();
    }

    public TenantEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Code = dbToString(cursor, COLUMN_CODE);
        ProductName = dbToString(cursor, COLUMN_PRODUCT_NAME);
        SSOEnabled = dbToBoolean(cursor, COLUMN_SSO_ENABLED);
    }

    public TenantEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Code = jsonToString(json, COLUMN_CODE);
        ProductName = jsonToString(json, COLUMN_PRODUCT_NAME);
        SSOEnabled = Boolean.TRUE.equals(jsonToBoolean(json, COLUMN_SSO_ENABLED));
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        // Id is a plain INTEGER here, not UNIQUE as in the other entity tables. The schema itself
        // therefore does not stop two rows with the same tenant id.
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_CODE, "TEXT");
        values.put(COLUMN_PRODUCT_NAME, "TEXT");
        values.put(COLUMN_SSO_ENABLED, "INTEGER");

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

    public static String getListStatement() {
        return String.format(SELECT_SQL_STATEMENT, TABLE_NAME);
    }

    /**
     * Constructs a TenantEntity from a stream positioned inside the tenant object.
     */
    public static TenantEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        TenantEntity e = new TenantEntity();
        // Preset to false so the result holds false, not null, when the stream lacks the key or
        // gives it as null.
        e.SSOEnabled = false;

        // Reads name/value pairs until the end of the current object without consuming the closing
        // brace. The caller must call beginObject before this method and endObject after it.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is skipped and no field is set. Id, Code and ProductName then stay
            // null, and SSOEnabled keeps its preset false.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    // nextLong throws if the value cannot be read as a long, and that aborts the
                    // whole parse.
                    e.Id = reader.nextLong();
                    break;
                case COLUMN_CODE:
                    e.Code = reader.nextString();
                    break;
                case COLUMN_PRODUCT_NAME:
                    e.ProductName = reader.nextString();
                    break;
                case COLUMN_SSO_ENABLED:
                    e.SSOEnabled = reader.nextBoolean();
                    break;
                // Names not handled above go to the base parser. That parser must consume the
                // value itself, or the next nextName call would land on a value instead of a name.
                default:
                    BaseEntity.ParseFromJsonStream(name, e, reader);
                    break;
            }
        }

        return e;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_CODE, Code);
        values.put(COLUMN_PRODUCT_NAME, ProductName);
        values.put(COLUMN_SSO_ENABLED, booleanToDB(SSOEnabled));
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
