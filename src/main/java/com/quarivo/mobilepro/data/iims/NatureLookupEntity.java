/*
 * Holds the Nature lookup list: each row has a numeric Id, a description, an active flag and a
 * DisplayOtherYN flag. Entities are built from a JSONObject, a streamed JSON object or a Cursor
 * row, and getValues writes them to ContentValues for the Nature table. Two query builders insert
 * the id directly into the SQL text, one returning the whole row and one only the DisplayOtherYN
 * column.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class NatureLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "Nature";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DISPLAY_OTHER_YN = "DisplayOtherYN";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";

    //Class Variables
    //ID
    public Long Id;
    /**
     * Boolean flags are declared as INTEGER columns, so they are stored as 1 or 0.
     */
    public Boolean DisplayOtherYN;
    // Boolean variable to check if this lookup value is active / inactive
    public Boolean IsActive;
    //Description
    public String Description;

    public NatureLookupEntity() {
    }

    /**
     * The base constructor reads its fields first, and then the Id, the flags and the description
     * are read by their column-named keys.
     */
    public NatureLookupEntity(JSONObject generalCommentsJson) {
        super(generalCommentsJson);
        Id = jsonToLong(generalCommentsJson, COLUMN_ID);
        DisplayOtherYN =  jsonToBoolean(generalCommentsJson, COLUMN_DISPLAY_OTHER_YN);
        IsActive = jsonToBoolean(generalCommentsJson,COLUMN_IS_ACTIVE);
        Description = jsonToString(generalCommentsJson, COLUMN_DESCRIPTION);
    }

    public NatureLookupEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor,COLUMN_ID);
        DisplayOtherYN =  dbToBoolean(cursor, COLUMN_DISPLAY_OTHER_YN);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * This class's four columns go into the map first, then the base class adds its own; the map
     * feeds composeCreateStatement.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_ID, "INTEGER");
        contentValues.put(COLUMN_DISPLAY_OTHER_YN, "INTEGER");
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        contentValues.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(contentValues);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Expects the reader to be positioned inside the object already; the loop ends at the closing
     * brace without consuming it, so the caller calls endObject.
     */
    public static NatureLookupEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {

        NatureLookupEntity obj = new NatureLookupEntity();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // A null value is skipped and leaves the field null, because nextLong, nextBoolean and
            // nextString would throw on a null token.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }


            switch (key) {
                case COLUMN_ID:
                    obj.Id = jsonReader.nextLong();
                    break;
                case COLUMN_DISPLAY_OTHER_YN:
                    obj.DisplayOtherYN = jsonReader.nextBoolean();
                    break;
                case COLUMN_IS_ACTIVE:
                    obj.IsActive = jsonReader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    obj.Description = jsonReader.nextString();
                    break;

                default:
                    jsonReader.skipValue();
                    break;

            }


        }

        return obj;
    }

    @Override
    public void getValues(ContentValues contentValues) {

        // Base values go in first, so if a key were written by both, this class's put would win.
        super.getValues(contentValues);
        contentValues.put(COLUMN_ID, Id);
        contentValues.put(COLUMN_DISPLAY_OTHER_YN, DisplayOtherYN);
        contentValues.put(COLUMN_IS_ACTIVE, IsActive);
        contentValues.put(COLUMN_DESCRIPTION, Description);

    }

    /**
     * The id is concatenated into the SQL text instead of being bound; a null id yields "Id=null",
     * which SQL never treats as true, so no row comes back.
     */
    public static String listStatementById(Long id) {
        return String.format("select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id);
    }

    /**
     * Selects only the DisplayOtherYN column for one Id, for example "select DisplayOtherYN from
     * Nature where Id=5" when id is 5.
     */
    public static String selectStatementForDisplayOtherYNbyId(Long id) {
        return String.format("select " + COLUMN_DISPLAY_OTHER_YN + " from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id);
    }
}
