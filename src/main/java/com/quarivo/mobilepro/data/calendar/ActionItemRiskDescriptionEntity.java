/*
 * Maps one risk-description row of an action item between three sources (a JSONObject, a streamed
 * Gson JsonReader and a SQLite Cursor) and back to ContentValues for writing. Each source fills
 * the same four fields after the BaseEntity constructor has handled its own part.
 * getCreateStatement, getValues and the Cursor constructor share the column constants, so a row
 * written through getValues reads back through the Cursor constructor. actionitemRiskDescriptions
 * selects the rows of one action item by its entity id.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemRiskDescriptionEntity extends BaseEntity {
    public static final String TABLE_NAME = "ActionItemRiskDescription";

    public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ACTIONITEMID = "ActionItemId";

    public String ActionItemEntityId;
    public Long ActionItemId;
    public String Description;
    public Long Id;


    /**
     * Builds a literal query, not a ? placeholder, so it runs without bind arguments. Example: Id
     * ab'c gives SELECT * FROM ActionItemRiskDescription WHERE ActionItemEntityId='ab''c'. A null
     * Id goes through String.valueOf(Object) and becomes the text null, so it matches only rows
     * holding that literal word.
     */
    public static String actionitemRiskDescriptions(String Id) {
        // single quotes are doubled so the id cannot end the SQL string literal
        return  "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIONITEMENTITYID + "='" + String.valueOf(Id).replace("'", "''") + "'";
    }



    public ActionItemRiskDescriptionEntity() {

    }

    public ActionItemRiskDescriptionEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        ActionItemEntityId = jsonToString(jsonObject, COLUMN_ACTIONITEMENTITYID);
        ActionItemId = jsonToLong(jsonObject, COLUMN_ACTIONITEMID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }


    public ActionItemRiskDescriptionEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        ActionItemEntityId = dbToString(cursor, COLUMN_ACTIONITEMENTITYID);
        ActionItemId = dbToLong(cursor, COLUMN_ACTIONITEMID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * Expects the caller to have already opened the object with beginObject and to close it with
     * endObject, because the loop stops at the end of the object without consuming it. Null values
     * and unknown keys are skipped, which leaves the field null. A repeated key keeps its last
     * value. nextLong accepts a number or a numeric string and throws on anything else.
     */
    public static ActionItemRiskDescriptionEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ActionItemRiskDescriptionEntity tmp = new ActionItemRiskDescriptionEntity();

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
                case COLUMN_ACTIONITEMENTITYID:
                    tmp.ActionItemEntityId = reader.nextString();
                    break;
                case COLUMN_ACTIONITEMID:
                    tmp.ActionItemId = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    tmp.Description = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return tmp;
    }


    /**
     * Static methods are resolved at compile time, so this call reaches this class's own column
     * map and not the one in BaseEntity.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The base columns are put after these four, and ContentValues keeps one value per key, so on
     * a shared name the base type wins.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_ACTIONITEMENTITYID, "TEXT");
        values.put(COLUMN_ACTIONITEMID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    @Override
    public String toString() {
        return Description;
    }

    /**
     * super.getValues runs last, so if BaseEntity writes a key that is also written here, its
     * value replaces this one.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
        values.put(COLUMN_ACTIONITEMID, ActionItemId);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }
}
