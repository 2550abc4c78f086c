/*
 * Maps the owners who verify an action item between JSON, a streamed JsonReader, a SQLite Cursor
 * and ContentValues, and back to JSON through a nested Gson serializer. The four persisted fields
 * use the same names as table columns and as JSON keys on every path. As a result, getValues
 * output reads back through the Cursor constructor, and serializer output reads back through
 * ParseFromJsonStream. A literal query and a bound, sorted query both select the rows of one
 * action item by ActionItemEntityId.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.SecurityProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.Format;

import org.json.JSONObject;

public class ActionItemVerifyOwnersEntity extends BaseEntity {
    public static final String TABLE_NAME = "ActionItemVerifyOwners";

    public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ACTIONITEMID = "ActionItemId";
    public static final String JSON_VERIFIER_ARRAY_KEY = "VerifyOwners";



    /**
     * None of these four is a column declared below or a key written by getValues or by the
     * serializer; they hold only what callers assign.
     */
    public String CreatedAt;
    public String UpdatedBy;
    public String UpdatedAt;
    public String UpdatedByName;
    public String ActionItemEntityId;
    public Long ActionItemId;
    public String Description;
    public Long Id;


    /**
     * Example: id 12 gives SELECT * FROM ActionItemVerifyOwners WHERE ActionItemEntityId='12'. A
     * null id becomes the text null and matches only that literal value.
     */
    public static String actionitemverifyownersEntity(String Id) {
        // single quotes are doubled so the id cannot end the SQL string literal
        return  "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIONITEMENTITYID + "='" + String.valueOf(Id).replace("'", "''") + "'";
    }



    public ActionItemVerifyOwnersEntity() {

    }

    public ActionItemVerifyOwnersEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        ActionItemEntityId = jsonToString(jsonObject, COLUMN_ACTIONITEMENTITYID);
        ActionItemId = jsonToLong(jsonObject, COLUMN_ACTIONITEMID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }


    public ActionItemVerifyOwnersEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        ActionItemEntityId = dbToString(cursor, COLUMN_ACTIONITEMENTITYID);
        ActionItemId = dbToLong(cursor, COLUMN_ACTIONITEMID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * Works inside an object that the caller has opened and will close. A key whose value is null
     * is skipped so its field stays null, unknown keys are skipped, and a key seen twice keeps the
     * later value. nextLong throws when Id or ActionItemId is neither a number nor a numeric
     * string.
     */
    public static ActionItemVerifyOwnersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ActionItemVerifyOwnersEntity tmp = new ActionItemVerifyOwnersEntity();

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
     * The column map is built by this class's static method, since static methods are not
     * dispatched through BaseEntity.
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
     * The BaseEntity columns are put after these, so a shared name ends up with the base type.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_ACTIONITEMENTITYID, "TEXT");
        values.put(COLUMN_ACTIONITEMID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Can return null when the description was absent or null in the source.
     */
    @Override
    public String toString() {
        return Description;
    }

    /**
     * The base values are written after these four, so a key shared with BaseEntity ends up
     * holding the base value.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
        values.put(COLUMN_ACTIONITEMID, ActionItemId);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

    /**
     * Expects the ActionItemEntityId as its single bind argument and sorts rows by Description
     * with ASCII case ignored.
     */
    public static String getSQLStatementListByBBSEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_ACTIONITEMENTITYID, COLUMN_DESCRIPTION);
    }


    /**
     * Writes ActionItemEntityId, Description, ActionItemId and Id, each only when non-null; the
     * audit fields are never emitted. The keys match those ParseFromJsonStream reads, so the
     * output parses back into the same four fields.
     */
    public static class ActionItemVerifyOwnersEntitySerializer implements JsonSerializer<ActionItemVerifyOwnersEntity> {
        @Override
        public JsonElement serialize(ActionItemVerifyOwnersEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject ret = new JsonObject();
            Format f = BaseEntity.getDateFormatWithTime();

            if (src.ActionItemEntityId != null) {
                ret.addProperty(COLUMN_ACTIONITEMENTITYID, src.ActionItemEntityId);
            }

            SecurityProvider.getInstance().getCurrentUser();


            if (src.Description != null) {
                ret.addProperty(COLUMN_DESCRIPTION, src.Description);
            }
            if (src.ActionItemId != null) {
                ret.addProperty(COLUMN_ACTIONITEMID, src.ActionItemId);
            }
            if (src.Id != null) {
                ret.addProperty(COLUMN_ID, src.Id);
            }

            return ret;
        }
    }



}
