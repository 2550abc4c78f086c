/*
 * Maps rows of the OPMResponseLookUp table, each pairing an id and a description with an event id
 * and the id of the action item entity it belongs to. Objects are filled from a JSONObject, from a
 * streamed JSON object or from a cursor, and getValues writes them back for storage. Static
 * helpers build SQL to create or clear the table and to select rows by event or by id.
 * clearOPMLookUpEntity runs a delete through DatabaseManager that removes only the rows of one
 * action item entity.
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

public class OPMResponseLookUpEntity extends BaseEntity {
    public static final String TABLE_NAME = "OPMResponseLookUp";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_EVENT_ID = "EventId";
    public static final String COLUMN_ACTION_ITEM_ENTITY_ID = "ActionItemEntityID";
    public static final String JSON_OPM_RESPONSES = "OPMResponses";

    public Long Id;
    public String Description;
    public Long EventId;
    public String ActionItemEntityID;
    /**
     * All four fields come from the JSON, including ActionItemEntityID, which the stream parser
     * does not read.
     */
    public OPMResponseLookUpEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        EventId = jsonToLong(json, COLUMN_EVENT_ID);
        ActionItemEntityID = jsonToString(json, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    public OPMResponseLookUpEntity() {
    }

    //for local database
    public OPMResponseLookUpEntity(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        Description = dbToString(c, COLUMN_DESCRIPTION);
        EventId = dbToLong(c, COLUMN_EVENT_ID);
        ActionItemEntityID = dbToString(c, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * Expects the reader inside an object the caller already opened; it consumes pairs until
     * hasNext is false and leaves endObject to the caller. Nulls and unmatched names,
     * ActionItemEntityID among them, are skipped, so that field stays null.
     */
    public static OPMResponseLookUpEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        OPMResponseLookUpEntity entity = new OPMResponseLookUpEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        entity.Id = reader.nextLong();
                        break;
                    case COLUMN_DESCRIPTION:
                        entity.Description = reader.nextString();
                        break;
                    case COLUMN_EVENT_ID:
                        entity.EventId = reader.nextLong();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        }

        return entity;
    }

    /**
     * The event id is concatenated rather than bound, so eventID 12 gives select DISTINCT * FROM
     * OPMResponseLookUp WHERE EventId=12 order by Description. The text goes through String.format
     * with no arguments and holds no percent sign, so it comes back unchanged.
     */
    public static String selectStatementByDescriptionBasedOnEventId(Long eventID) {
        return String.format("select DISTINCT * FROM " + TABLE_NAME
                + " WHERE " + COLUMN_EVENT_ID + "=" + eventID + " order by " + COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementOfDescriptionFromId(Long id) {
        return "SELECT DISTINCT " + COLUMN_DESCRIPTION + " FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ID + "=" + id;
    }

    //clear
    public static void clearOPMLookUpEntity(CalendarActionItemEntity mActionItemEntity) {
        // The action item's EntityId is turned into text and bound to the single placeholder,
        // which is compared with the ActionItemEntityID column.
        String deleteQuery = OPMResponseLookUpEntity.clearSQLStatementForOPMResponseByEntityId();
        DatabaseManager.getInstance()
                .execSqlWithArgs(deleteQuery, new String[]{String.valueOf(mActionItemEntity.EntityId)});
    }

    public static String clearSQLStatementForOPMResponseByEntityId() {
        return String.format("delete from %s where %s=?", OPMResponseLookUpEntity.TABLE_NAME,
                COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // This class's columns go in before the base ones, so if the base writes a key of the same
        // name, the base value replaces this one.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_EVENT_ID, EventId);
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, ActionItemEntityID);
        super.getValues(values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_EVENT_ID, "INTEGER");
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, "TEXT");
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(OPMResponseLookUpEntity.TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", OPMResponseLookUpEntity.TABLE_NAME);
    }
}
