/*
 * Maps contractor rows tied to an action item between a Gson stream, an org.json object, a
 * database cursor and outgoing JSON. The column constants also serve as JSON keys. Most static
 * methods return SQL text with ? placeholders that callers bind, one value per placeholder, in
 * order. Rows are grouped by ActionItemEntityID: one query lists a group sorted by description,
 * and clearContractorsEntity deletes a group through DatabaseManager. The nested serializer writes
 * only the non-null fields back to JSON.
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

import app.core.DatabaseManager;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class ActionitemContractorsEntity extends BaseEntity {

    public Boolean IsActive;
    public String ActionItemEntityID;
    public Long Id;
    public String Description;

    public static final String TABLE_NAME = "ActionItemContractors";
    public static final String COLUMN_ACTION_ITEM_ENTITY_ID = "ActionItemEntityID";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_ID = "Id";
    public static final String JSON_CAPA_CONTRACTOR_ARRAY_KEY = "Contractors";

    public ActionitemContractorsEntity(JSONObject jsonObject) {
        super(jsonObject);
        ActionItemEntityID = this.jsonToString(jsonObject, COLUMN_ACTION_ITEM_ENTITY_ID);
        Id = this.jsonToLong(jsonObject, COLUMN_ID);
        Description = this.jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    public ActionitemContractorsEntity() {
        super();
    }

    public ActionitemContractorsEntity(Cursor dbCursor) {
        super(dbCursor);
        ActionItemEntityID = this.dbToString(dbCursor, COLUMN_ACTION_ITEM_ENTITY_ID);
        Id = this.dbToLong(dbCursor, COLUMN_ID);
        Description = this.dbToString(dbCursor, COLUMN_DESCRIPTION);
    }

    /**
     * Follows the same reader contract as the other entities: the caller opens and closes the
     * object around this loop. Only Description and Id are read. ActionItemEntityID and every
     * other key are skipped, so ActionItemEntityID stays null on an instance built here.
     */
    static public ActionitemContractorsEntity ParseFromJsonStream(JsonReader result)throws IOException{
        ActionitemContractorsEntity info = new ActionitemContractorsEntity();

        while(result.hasNext()) {
            String name = result.nextName();
            if (result.peek() == JsonToken.NULL) {
                result.skipValue();
                continue;
            }
            switch(name) {
                case COLUMN_DESCRIPTION: info.Description = result.nextString(); break;
                case COLUMN_ID: info.Id = result.nextLong(); break;
                default: result.skipValue();
            }
        }
        return info;
    }

    /**
     * The base columns for this table come from BaseEntity.getColumnsWithTypeArray2, not from the
     * getColumnsWithTypeArray that the other entities in this package call.
     */
    static protected  void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID,"TEXT");
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    static public String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME,values);
    }

    static public String getClearStatement() {
        return String.format("delete from %s",TABLE_NAME);
    }


    /**
     * Despite its name, this query has a single placeholder and matches one contractor Id, not a
     * list.
     */
    static public String getContractorLookupsFromList() {
        String columnId = String.format("%s=?",COLUMN_ID);
        return String.format("select * from %s where %s",TABLE_NAME,columnId);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, ActionItemEntityID);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);

        super.getValues(values);
    }

    /**
     * Despite its name, this query filters on ActionItemEntityID with one placeholder and returns
     * whole rows. Unlike getSQLStatementListByActionItemEntityID, it applies no ordering.
     */
    static public String getSQLStatementOfDescriptionFromId() {

        String whereClause = String.format("%s=?",COLUMN_ACTION_ITEM_ENTITY_ID);
        return String.format("select * from %s where %s",TABLE_NAME,whereClause);
    }

    /**
     * Deletes every contractor row whose ActionItemEntityID equals the given item's EntityId. The
     * id is passed as a bound argument, so quotes in it need no escaping. mActionItemEntity must
     * not be null, because reading its EntityId field would throw NullPointerException.
     */
    static public void clearContractorsEntity(CalendarActionItemEntity mActionItemEntity) {
        String sql = clearSQLStatementForActionItemContractorsByEntityId();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(mActionItemEntity.EntityId)});
    }

    static public String clearSQLStatementForActionItemContractorsByEntityId() {
        String whereClause = String.format("%s=?",COLUMN_ACTION_ITEM_ENTITY_ID);
        return String.format("delete from %s where %s",TABLE_NAME,whereClause);
    }

    /**
     * Sorts by Description ignoring case, so "alpha" comes before "Beta". Plain binary order would
     * reverse them, because 'B' has a lower code than 'a'.
     */
    static public String getSQLStatementListByActionItemEntityID() {
        String whereClause = String.format("%s=?",COLUMN_ACTION_ITEM_ENTITY_ID);
        return String.format("select * from %s where %s order by %s collate nocase asc",TABLE_NAME,whereClause,COLUMN_DESCRIPTION);
    }

    /**
     * Adds a property only when the field is non-null, so an instance with only Id 7 set
     * serializes to {"Id":7}. IsActive and any fields inherited from BaseEntity are never written
     * by this serializer.
     */
    public static class ActionitemContractorsEntitySerilaizer implements JsonSerializer<ActionitemContractorsEntity> {
        @Override
        public JsonElement serialize(ActionitemContractorsEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();

            if(src.ActionItemEntityID != null)
            {
                result.addProperty("ActionItemEntityID", src.ActionItemEntityID);
            }
            if(src.Description != null)
            {
                result.addProperty("Description", src.Description);
            }
            if(src.Id != null)
            {
                result.addProperty("Id", src.Id);
            }

            return result;
        }
    }



}
