/*
 * Maps calendar lookup rows (categories, priorities, action item statuses, modules, users and
 * verify users) between server JSON, a Gson tree and the calendarlookups SQLite table, with all
 * six kinds in one table told apart by the numeric Type column. The static helpers build the
 * create, clear and select statements, and getValues fills the insert values. The nested
 * deserializer flattens the server's per-kind arrays into one list of entities tagged with their
 * Type code.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class CalendarLookupEntity extends BaseLookupEntity {

    public static final String TABLE_NAME = "calendarlookups";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_DESCRIPTION = "Description";
    /**
     * The index covers Id then Type, matching the where clause of
     * getSQLStatementLookupByIdAndType.
     */
    public static final String CREATE_INDEX_CALENDAR_LOOKUP = "create index if not exists CalendarLookupIndex on calendarlookups (Id, Type)";
    public static final String CALENDAR_LOOKUP_CATEGORIES_STRING = "Categories";
    public static final String CALENDAR_LOOKUP_PRIORITIES_STRING = "Priorities";
    public static final String CALENDAR_LOOKUP_ACTION_ITEM_STATUS_STRING = "ActionItemStatus";
    public static final String CALENDAR_LOOKUP_MODULES_STRING = "Modules";
    public static final String CALENDAR_LOOKUP_USERS_STRING = "Users";
    public static final String CALENDAR_LOOKUP_VERIFY_USERS_STRING = "VerifyUsers";
    /**
     * Type codes written into the Type column; the deserializer pairs each with the JSON key
     * string of the same name above.
     */
    public static final Long CALENDAR_LOOKUP_CATEGORIES = 1L;
    public static final Long CALENDAR_LOOKUP_PRIORITIES = 2L;
    public static final Long CALENDAR_LOOKUP_ACTION_ITEM_STATUS = 3L;
    public static final Long CALENDAR_LOOKUP_MODULES = 4L;
    public static final Long CALENDAR_LOOKUP_USERS = 5L;
    public static final Long CALENDAR_LOOKUP_VERIFY_USERS = 6L;

    public CalendarLookupEntity() {
        super();
    }

    /**
     * Type is read from the JSON here, whereas entities made by the Gson deserializer below get
     * their Type from the array they came from.
     */
    public CalendarLookupEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Type = jsonToLong(json, COLUMN_TYPE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    public CalendarLookupEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Type = dbToLong(cursor, COLUMN_TYPE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementLookupByType() {
        // The single placeholder is a Type code; binding 2 returns the priority rows sorted by
        // Description, ignoring case.
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_TYPE, COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementLookupByIdAndType() {
        // Placeholders bind in order: Id first, then Type.
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_TYPE);
    }

    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(CalendarLookupEntity.COLUMN_ID, "INTEGER");
        pairs.put(CalendarLookupEntity.COLUMN_TYPE, "INTEGER");
        pairs.put(CalendarLookupEntity.COLUMN_DESCRIPTION, "TEXT");
        // The base class adds its own columns to the same map after the three lookup columns.
        BaseEntity.getColumnsWithTypeArray(pairs);
    }

    public static String getCreateStatement() {
        ContentValues pairs = new ContentValues();
        CalendarLookupEntity.getColumnsWithTypeArray(pairs);
        return BaseEntity.composeCreateStatement(CalendarLookupEntity.TABLE_NAME, pairs);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", CalendarLookupEntity.TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return CalendarLookupEntity.TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(CalendarLookupEntity.COLUMN_ID, Id);
        pairs.put(CalendarLookupEntity.COLUMN_TYPE, Type);
        pairs.put(CalendarLookupEntity.COLUMN_DESCRIPTION, Description);

        super.getValues(pairs);
    }

    public static class CalendarLookups {
        public ArrayList<BaseEntity> lookups;
    }

    /**
     * jsonContext and holder are instance fields set by deserialize, so deserializeArray only
     * works inside a deserialize call, and two deserialize calls running at once on one instance
     * would overwrite each other's holder.
     */
    public static class CalendarLookupsDeserializer implements JsonDeserializer<CalendarLookups> {
        public static final String JSON_ACTION_ITEMS = "ActionItems";
        private JsonDeserializationContext jsonContext;
        private CalendarLookups holder;

        @Override
        public CalendarLookups deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            jsonContext = context;
            holder = new CalendarLookups();
            holder.lookups = new ArrayList<>();

            // Gson's getAsJsonArray returns null for a missing key, which deserializeArray skips,
            // so an absent kind adds no rows; a key holding a non-array value makes the cast
            // throw.
            JsonObject o = json.getAsJsonObject();

            deserializeArray(o.getAsJsonArray(CalendarLookupEntity.CALENDAR_LOOKUP_CATEGORIES_STRING), CALENDAR_LOOKUP_CATEGORIES);
            deserializeArray(o.getAsJsonArray(CalendarLookupEntity.CALENDAR_LOOKUP_PRIORITIES_STRING), CALENDAR_LOOKUP_PRIORITIES);
            deserializeArray(o.getAsJsonArray(CalendarLookupEntity.CALENDAR_LOOKUP_ACTION_ITEM_STATUS_STRING), CALENDAR_LOOKUP_ACTION_ITEM_STATUS);
            deserializeArray(o.getAsJsonArray(CalendarLookupEntity.CALENDAR_LOOKUP_MODULES_STRING), CALENDAR_LOOKUP_MODULES);
            deserializeArray(o.getAsJsonArray(CalendarLookupEntity.CALENDAR_LOOKUP_USERS_STRING), CALENDAR_LOOKUP_USERS);
            deserializeArray(o.getAsJsonArray(CalendarLookupEntity.CALENDAR_LOOKUP_VERIFY_USERS_STRING), CALENDAR_LOOKUP_VERIFY_USERS);
            return holder;
        }

        public void deserializeArray(JsonArray array, Long type) {
            if (array != null)
                for (final JsonElement arrayElement : array) {
                    // Each element goes through the context, so any adapter registered for
                    // CalendarLookupEntity applies; whatever Type it parsed is then replaced by
                    // the code for its array.
                    CalendarLookupEntity lookup = jsonContext.deserialize(arrayElement, CalendarLookupEntity.class);
                    lookup.Type = type;
                    holder.lookups.add(lookup);
                }
        }
    }
}
