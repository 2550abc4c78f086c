/*
 * Maps a state lookup row, tied to a country by CountryID, between server JSON and the imsstate
 * SQLite table. JSON comes in either as a JSONObject or through the streaming parser, and rows go
 * out through getValues into ContentValues. The same constants serve as JSON keys and column
 * names, and the column-type map drives the create statement. Adding a field therefore means
 * updating the parsers, the type map and getValues together.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Lookup entity
 *
 * State Lookup - Fields
 *
 */
public class StateLookupEntity extends BaseEntity {
    public static final String TABLE_NAME = "imsstate";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_COUNTRY_ID = "CountryID";

    public Long Id;
    public Boolean IsActive;
    public String Description;
    public Long CountryID;

    /**
     * Empty instance for the streaming parser to fill.
     */
    public StateLookupEntity() { }

    /**
     * The base constructor runs first. Id and CountryID are then read as longs and IsActive as a
     * Boolean.
     */
    public StateLookupEntity(JSONObject jsonObject) {
        super( jsonObject );
        Id = jsonToLong(jsonObject,COLUMN_ID);
        IsActive = jsonToBoolean(jsonObject,COLUMN_IS_ACTIVE);
        Description = jsonToString(jsonObject,COLUMN_DESCRIPTION);
        CountryID = jsonToLong(jsonObject,COLUMN_COUNTRY_ID);

    }


    public static StateLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        StateLookupEntity stateLookupEntity = new StateLookupEntity();
        // Consumes the remaining pairs of an object the caller has already opened, and leaves
        // endObject to the caller.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is consumed and skipped, which leaves the field null instead of letting
            // nextLong or nextBoolean throw.
            if(reader.peek() == JsonToken.NULL){
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_ID:
                    stateLookupEntity.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    stateLookupEntity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    stateLookupEntity.Description = reader.nextString();
                    break;
                case COLUMN_COUNTRY_ID:
                    stateLookupEntity.CountryID = reader.nextLong();
                    break;
                // Unknown keys are skipped to keep the reader on the next name.
                default:
                    reader.skipValue();
                    break;
            }
        }
        return stateLookupEntity;
    }
    public static String getClearStatement() {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from %s");
        return String.format(sb.toString(), TABLE_NAME);
    }
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    /**
     * Id, IsActive and CountryID are INTEGER and Description is TEXT, followed by the shared base
     * columns.
     */
    protected static void getColumnsWithTypeArray(ContentValues values ){
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_COUNTRY_ID, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        StateLookupEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }
    @Override
    public void getValues( ContentValues values ) {
        super.getValues(values);
        values.put(COLUMN_ID,  Id);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_COUNTRY_ID, CountryID);
    }
}
