/*
 * Maps verify-user rows for calendar items between JSON, a streaming Gson reader, cursors and the
 * calendarverifyusers table, with the same four fields as the owner mapping. ParseFromJsonStream
 * builds an entity from the members of one JSON object, taking CalendarEntityId from its caller.
 * The static helpers supply the create, clear and list statements, and the nested serializer
 * writes back only Id and Description.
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

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class CalendarVerifyUsersEntity extends BaseEntity {

    public static final String JSON_VERIFY_USERS_KEY = "VerifyUsers";
    public static final String JSON_PARENT_OBJECT_ID = "ParentObjectId";
    public static final String TABLE_NAME = "calendarverifyusers";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_CALENDAR_ID = "CalendarId";
    public static final String COLUMN_CALENDAR_ENTITY_ID = "CalendarEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public Long Id;
    public Long CalendarId;
    public String CalendarEntityId;
    public String Description;

    public CalendarVerifyUsersEntity() {
        super();
    }

    public CalendarVerifyUsersEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        CalendarId = jsonToLong(json, COLUMN_CALENDAR_ID);
        CalendarEntityId = jsonToString(json, COLUMN_CALENDAR_ENTITY_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    public CalendarVerifyUsersEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        CalendarId = dbToLong(cursor, COLUMN_CALENDAR_ID);
        CalendarEntityId = dbToString(cursor, COLUMN_CALENDAR_ENTITY_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * The reader must already be inside an object; the loop consumes name/value pairs until
     * hasNext is false and does not call endObject, which stays with the caller. Example: members
     * Id 5, CalendarId 12, Description "Site lead" and an unknown Extra, with calendarId "c1",
     * give Id 5, CalendarId 12, Description "Site lead" and CalendarEntityId "c1", with Extra
     * skipped.
     */
    public static BaseEntity ParseFromJsonStream(JsonReader reader, String calendarId) throws IOException {
        CalendarVerifyUsersEntity entity = new CalendarVerifyUsersEntity();
        entity.CalendarEntityId = calendarId;
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Nulls are skipped before the switch because nextLong or nextString would throw on a
            // NULL token; the field keeps its null default.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_CALENDAR_ID:
                    entity.CalendarId = reader.nextLong();
                    break;
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                default:
                    // Unknown members, objects and arrays included, are skipped whole so the
                    // reader stays aligned on the next name.
                    reader.skipValue();
            }
        }
        return entity;
    }

    public static String getSQLStatementListByCalendarId() {
        // The placeholder is the numeric CalendarId; rows come back ordered by Description,
        // case-insensitively.
        return String.format("select * from %s where %s=? order by %s collate nocase asc", CalendarVerifyUsersEntity.TABLE_NAME, COLUMN_CALENDAR_ID, COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementListByCalendarEntityId() {
        // Same listing keyed on CalendarEntityId, the text id that ParseFromJsonStream fills from
        // its caller.
        return String.format("select * from %s where %s=? order by %s collate nocase asc", CalendarVerifyUsersEntity.TABLE_NAME, COLUMN_CALENDAR_ENTITY_ID, COLUMN_DESCRIPTION);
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
        return BaseEntity.composeCreateStatement(CalendarVerifyUsersEntity.TABLE_NAME, pairs);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", CalendarVerifyUsersEntity.TABLE_NAME);
    }

    @Override
    public String toString() {
        // Returns Description, which is null for entities whose stream had no Description or a
        // null one.
        return Description;
    }

    @Override
    public String getTableName() {
        return CalendarVerifyUsersEntity.TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(CalendarVerifyUsersEntity.COLUMN_ID, Id);
        pairs.put(CalendarVerifyUsersEntity.COLUMN_CALENDAR_ID, CalendarId);
        pairs.put(CalendarVerifyUsersEntity.COLUMN_CALENDAR_ENTITY_ID, CalendarEntityId);
        pairs.put(CalendarVerifyUsersEntity.COLUMN_DESCRIPTION, Description);

        super.getValues(pairs);
    }

    public static class CalendarVerifyUsersEntitySerializer implements JsonSerializer<CalendarVerifyUsersEntity> {
        @Override
        public JsonElement serialize(CalendarVerifyUsersEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject response = new JsonObject();

            // CalendarId and CalendarEntityId are not written; a null Id or Description becomes
            // JSON null through addProperty.
            response.addProperty("Id", src.Id);
            response.addProperty("Description", src.Description);
            return response;
        }
    }
}
