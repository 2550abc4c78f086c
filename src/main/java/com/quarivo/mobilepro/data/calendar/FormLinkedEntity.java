/*
 * Stores the forms linked to a calendar action item in the FormLinked table, reading them from a
 * JSONObject, a Cursor or a streaming JsonReader and writing them as ContentValues. The statements
 * for deleting forms by action item and for selecting forms by response and action item use ?
 * placeholders, so values are bound as arguments rather than written into the SQL.
 * clearFormEntities runs the delete through DatabaseManager for a given action item.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;

import org.json.JSONObject;

public class FormLinkedEntity extends BaseEntity {

    public static final String TABLE_NAME = "FormLinked";
    public static final String JSON_FORM_ARRAY = "FormsLinked";

    public static final String COLUMN_RESPONSE_ID = "ResponseId";
    public static final String COLUMN_TITLE = "FormTitle";
    public static final String COLUMN_FORMUID = "FormUid";
    public static final String COLUMN_ACTION_ITEM_ENTITY_ID = "ActionItemEntityID";

    public Long ResponseId;
    public String Title;
    public String FormUID;
    public String ActionItemEntityID;

    public FormLinkedEntity() {
        super();
    }

    public FormLinkedEntity(Cursor cur) {
        super(cur);

        ResponseId = dbToLong(cur, COLUMN_RESPONSE_ID);
        Title = dbToString(cur, COLUMN_TITLE);
        FormUID = dbToString(cur, COLUMN_FORMUID);
        ActionItemEntityID = dbToString(cur, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    public FormLinkedEntity(JSONObject jo) {
        super(jo);

        ResponseId = jsonToLong(jo, COLUMN_RESPONSE_ID);
        Title = jsonToString(jo, COLUMN_TITLE);
        FormUID = jsonToString(jo, COLUMN_FORMUID);
        ActionItemEntityID = jsonToString(jo, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * The reader must already be inside an object. ActionItemEntityID has no case here, so it and
     * every other unlisted name reach the default branch.
     */
    public static FormLinkedEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        FormLinkedEntity entity = new FormLinkedEntity();
        while (reader.hasNext())
        {
            String name = reader.nextName();
            // A null value is consumed here so no branch reads it and the field keeps its default.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name)
            {
                case COLUMN_RESPONSE_ID:
                    entity.ResponseId = reader.nextLong();
                break;
                case COLUMN_TITLE:
                    entity.Title = reader.nextString();
                    break;
                case COLUMN_FORMUID:
                    entity.FormUID = reader.nextString();
                    break;
                default:
                    // Unlike the sibling parsers, unknown names go to
                    // BaseEntity.ParseFromJsonStream, letting base fields fill from the stream;
                    // that call must consume the value, or the next nextName would fail.
                    BaseEntity.ParseFromJsonStream(name, entity, reader);
                    break;
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_RESPONSE_ID, ResponseId);
        values.put(COLUMN_TITLE, Title);
        values.put(COLUMN_FORMUID, FormUID);
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, ActionItemEntityID);
        super.getValues(values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_RESPONSE_ID, "TEXT");
        values.put(COLUMN_TITLE, "TEXT");
        values.put(COLUMN_FORMUID, "TEXT");
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, "INTEGER");
        // Base columns come from getColumnsWithTypeArray2, not getColumnsWithTypeArray as in the
        // other entities.
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        FormLinkedEntity.getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static String clearFormsByActionItemEntityId() {
        // One placeholder, bound to the action item's id by clearFormEntities.
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * Does nothing for a null item. Otherwise the id is bound as text: an EntityId of 42 binds
     * "42" to the single placeholder, deleting every FormLinked row for that item.
     */
    public static void clearFormEntities(CalendarActionItemEntity currentActionItem) {

        if (currentActionItem != null) {
            String clearFormsStatement = clearFormsByActionItemEntityId();
            DatabaseManager.getInstance().execSqlWithArgs(clearFormsStatement, new String[]{String.valueOf(currentActionItem.EntityId)});
        }
    }

    public static String getFormsByResponseIdAndActionItemEntityId(){
        // The two placeholders take ResponseId first and ActionItemEntityID second.
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_RESPONSE_ID, COLUMN_ACTION_ITEM_ENTITY_ID);
    }
}
