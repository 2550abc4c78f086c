/*
 * Stores CAPA primary owners in the ActionItemPrimaryOwners table, adding three columns to
 * BaseSyncEntity's sync columns. An owner is built from a JSON object, a Gson stream or a Cursor.
 * getValues writes it back as a row, and the nested serializer writes it out as Gson JSON. Rows
 * are grouped by the text ActionItemEntityID, which each select and delete statement here binds as
 * its only argument. clearPrimaryOwnersEntity runs that delete for one action item through
 * DatabaseManager.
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
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import app.core.DatabaseManager;
import app.core.SecurityProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.Format;

import org.json.JSONObject;

/***
 * Table to store the data of Primary Owners for CAPA.
 ***/
public class ActionItemPrimaryOwnersEntity extends BaseSyncEntity {

    public static final String TABLE_NAME = "ActionItemPrimaryOwners";
    public static final String COLUMN_ACTION_ITEM_ENTITY_ID = "ActionItemEntityID";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRTIPTION = "Description";
    public static final String JSON_PRIMARY_OWNERS = "PrimaryOwners";

    public String CreatedAt;
    public String UpdatedAt;
    public String UpdatedBy;
    public String UpdatedByName;
    public String ActionItemEntityID;
    public Long Id;
    public String Description;

    public ActionItemPrimaryOwnersEntity () { super(); }

    public ActionItemPrimaryOwnersEntity (Cursor cursor) {
        super(cursor);

        // The base sync columns are read by super first, then this class's three columns.
        ActionItemEntityID = dbToString(cursor, COLUMN_ACTION_ITEM_ENTITY_ID);

        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRTIPTION);

    }
    public ActionItemPrimaryOwnersEntity (JSONObject obj) {
        super(obj);

        ActionItemEntityID = jsonToString(obj, COLUMN_ACTION_ITEM_ENTITY_ID);
        Id = jsonToLong(obj, COLUMN_ID);
        Description = jsonToString(obj, COLUMN_DESCRTIPTION);
    }

    /***
     * Parses one primary owner from a JSON response stream; fields not handled
     * here are passed on to the sync entity parser.
     */
    public static ActionItemPrimaryOwnersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // The reader must already be inside the object, because this method never calls
        // beginObject or endObject.
        ActionItemPrimaryOwnersEntity primaryOwnersEntity = new ActionItemPrimaryOwnersEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    // Only Id and Description are read here. Every other name, ActionItemEntityID
                    // included, goes to the base overload, which has to consume the value so the
                    // loop stays in step with the reader.
                    case COLUMN_ID:
                        primaryOwnersEntity.Id = reader.nextLong();
                        break;

                    case COLUMN_DESCRTIPTION:
                        primaryOwnersEntity.Description = reader.nextString();
                        break;

                    default:
                        ParseFromJsonStream(name, primaryOwnersEntity, reader);
                        break;
                }
            }
        }
        return primaryOwnersEntity;
    }

    /**
     * Writes only non-null fields, using the column names as keys. For example, Id 5 and
     * Description Ann with no entity id give an object with only Description Ann and Id 5. No base
     * sync fields are written.
     */
    public static class ActionItemPrimaryOwnersSerializer
            implements JsonSerializer<ActionItemPrimaryOwnersEntity> {
        @Override
        public JsonElement serialize(ActionItemPrimaryOwnersEntity src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            Format dateFormat = getDateFormatWithTime();

            if (src.ActionItemEntityID != null) {
                object.addProperty(COLUMN_ACTION_ITEM_ENTITY_ID, src.ActionItemEntityID);
            }

            SecurityProvider.getInstance().getCurrentUser();
            if (src.Description != null) {
                object.addProperty(COLUMN_DESCRTIPTION, src.Description);
            }
            if (src.Id != null) {
                object.addProperty(COLUMN_ID, src.Id);
            }


            return object;
        }
    }

    @Override
    public String getTableName() { return TABLE_NAME; }

    protected static void getColumnsWithTypeArray(ContentValues arrayValues) {
        arrayValues.put(COLUMN_ACTION_ITEM_ENTITY_ID, "TEXT");
        arrayValues.put(COLUMN_ID, "INTEGER");
        arrayValues.put(COLUMN_DESCRTIPTION, "TEXT");
        BaseSyncEntity.getColumnsWithTypeArray(arrayValues);
    }

    @Override
    public void getValues(ContentValues values) {
        // The base values go first, so this class's puts replace any base key with the same name.
        super.getValues(values);

        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, ActionItemEntityID);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRTIPTION, Description);
    }

    /**
     * Deletes every row whose ActionItemEntityID equals String.valueOf(EntityId), so a null
     * EntityId is bound as the text null. A null argument throws NullPointerException.
     */
    public static void clearPrimaryOwnersEntity(CalendarActionItemEntity mActionItemEntity) {
        String strSQL = clearSQLStatementForActionItemOwnersByEntityId();
        DatabaseManager.getInstance().execSqlWithArgs(strSQL,new String[]{String.valueOf(mActionItemEntity.EntityId)});
    }

    /**
     * Sorts by Description with SQLite's nocase collation, which ignores case only for ASCII
     * letters, so ann and Ann sort together.
     */
    public static String getSQLStatementListByActionItemEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_ACTION_ITEM_ENTITY_ID, COLUMN_DESCRTIPTION);
    }

    public static String getSQLStatementForActionItemOwnersByEntityId() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    public static String clearSQLStatementForActionItemOwnersByEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * The base sync columns are added after this class's three by getColumnsWithTypeArray.
     */
    public static String getCreateStatement() {
        ContentValues acontent = new ContentValues();
        getColumnsWithTypeArray(acontent);
        return BaseEntity.composeCreateStatement(TABLE_NAME, acontent);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }
}
