/*
 * Maps calendar owner rows between JSON, cursors and the calendarowners table, where each owner is
 * linked to a calendar item by the numeric CalendarId and by the text CalendarEntityId. Static
 * helpers give the create, clear and two list queries, and getValues fills the insert values. The
 * nested Gson serializer writes an owner back out with only its Id and Description.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CalendarOwnersEntity extends BaseEntity {

    public static final String TABLE_NAME = "calendarowners";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_CALENDAR_ID = "CalendarId";
    public static final String COLUMN_CALENDAR_ENTITY_ID = "CalendarEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String JSON_OWNERS_KEY = "Owners";
    public static final String JSON_ATTACHMENTS_KEY = "Attachments";
    /**
     * CalendarEntityId is a text column, unlike the integer CalendarId, so the two list queries
     * key on differently typed values.
     */
    public Long Id;
    public Long CalendarId;
    public String CalendarEntityId;
    public String Description;

    public CalendarOwnersEntity() {
        super();
    }

    public CalendarOwnersEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        CalendarId = jsonToLong(json, COLUMN_CALENDAR_ID);
        CalendarEntityId = jsonToString(json, COLUMN_CALENDAR_ENTITY_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    public CalendarOwnersEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        CalendarId = dbToLong(cursor, COLUMN_CALENDAR_ID);
        CalendarEntityId = dbToString(cursor, COLUMN_CALENDAR_ENTITY_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * The placeholder is the numeric CalendarId; results are ordered by Description without regard
     * to case.
     */
    public static String getSQLStatementListByCalendarId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", CalendarOwnersEntity.TABLE_NAME, COLUMN_CALENDAR_ID, COLUMN_DESCRIPTION);
    }

    /**
     * Same listing keyed on the text CalendarEntityId instead.
     */
    public static String getSQLStatementListByCalendarEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", CalendarOwnersEntity.TABLE_NAME, COLUMN_CALENDAR_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER");
        pairs.put(COLUMN_CALENDAR_ID, "INTEGER");
        pairs.put(COLUMN_CALENDAR_ENTITY_ID, "TEXT");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(pairs);
    }

    public static String getCreateStatement() {
        ContentValues pairs = new ContentValues();
        getColumnsWithTypeArray(pairs);
        return BaseEntity.composeCreateStatement(TABLE_NAME, pairs);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", CalendarOwnersEntity.TABLE_NAME);
    }

    @Override
    public String toString() {
        // Returns Description as is, so this is null when no description was set.
        return Description;
    }

    @Override
    public String getTableName() {
        return CalendarOwnersEntity.TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        // Every field is put, nulls included, before the base class adds its own columns.
        pairs.put(CalendarOwnersEntity.COLUMN_ID, Id);
        pairs.put(CalendarOwnersEntity.COLUMN_CALENDAR_ID, CalendarId);
        pairs.put(CalendarOwnersEntity.COLUMN_CALENDAR_ENTITY_ID, CalendarEntityId);
        pairs.put(CalendarOwnersEntity.COLUMN_DESCRIPTION, Description);

        super.getValues(pairs);
    }

    public static class CalendarOwnersEntitySerializer implements JsonSerializer<CalendarOwnersEntity> {
        @Override
        public JsonElement serialize(CalendarOwnersEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject response = new JsonObject();

            // Only Id and Description are written; CalendarId and CalendarEntityId are left out,
            // and addProperty records a null value as JSON null.
            response.addProperty("Id", src.Id);
            response.addProperty("Description", src.Description);
            return response;
        }
    }
}
