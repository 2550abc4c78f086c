/*
 * Converts a calendar action item between three forms: JSON from the server, a row of the SQLite
 * calendar table, and the JSON sent back through Gson. Each field is read from a JSONObject or a
 * Cursor through base-class helpers, and getValues writes the same columns back. The fields and
 * column names inherited from BaseSyncEntity come along at each step. Static builders produce the
 * table DDL, its index and delete trigger, and the SQL text for clearing, deleting, renumbering
 * and paging rows. The nested wrapper and its serializer nest an item's owner and verify-user
 * lists inside the item's own JSON.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import app.actionitem.ActionItemFilter;

import app.core.SecureSettings;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Columns such as EntityId, CreatedAt, UpdatedAt, CreatedBy and the matching names are inherited
 * from BaseSyncEntity. The serializer and the SQL builders below rely on them.
 */
public class CalendarEntity extends BaseSyncEntity {

    /**
     * The table name is used by the DDL, the index, the trigger and every statement builder.
     * Renaming it also needs the literal "calendar" inside the index and trigger strings to
     * change.
     */
    public final static String TABLE_NAME = "calendar";

    /**
     * Each name is the JSON key when parsing from the server and the column name in SQLite, so one
     * constant serves both directions. Several differ from the field they feed; for example
     * StatusId is stored and sent as "ActionItemStatusId".
     */
    public final static String COLUMN_ID = "Id";
    public final static String COLUMN_SOURCE_ID = "SourceId";
    public final static String COLUMN_NAME = "Name";
    public final static String COLUMN_DUE_DATE = "DueDate";
    public final static String COLUMN_DESCRIPTION = "Description";
    public final static String COLUMN_REFERENCE_CITATION = "ReferenceCitation";
    public final static String COLUMN_LOCATION_ID = "LocationId";
    public final static String COLUMN_MODULE_ID = "ModuleId";
    public final static String COLUMN_PRIORITY_ID = "PriorityId";
    public final static String COLUMN_CATEGORY_ID = "CategoryId";
    public final static String COLUMN_ASSIGNED_BY_ID = "AssignedById";
    public final static String COLUMN_ASSIGNED_BY_NAME = "AssignedBy";
    public final static String COLUMN_STATUS_ID = "ActionItemStatusId";
    public final static String COLUMN_NOTIFY_OWNERS_IMMEDIATELY = "NotifyOwnersImmediately";
    public final static String COLUMN_ACTION_TAKEN = "ActionTaken";
    public final static String COLUMN_COMPLETED_BY_ID = "ActionItemCompletedById";
    public final static String COLUMN_COMPLETED_BY_NAME = "ActionItemCompletedByName";
    public final static String COLUMN_COMPLETION_DATE = "ActionItemCompletionDate";
    public final static String COLUMN_VERIFICATION_STATUS_ID = "VerificationStatus";
    public final static String COLUMN_VERIFICATION_REQUIRED = "IsVerificationRequired";
    public final static String COLUMN_CAN_DELETE = "CanDelete";
    public final static String COLUMN_CAN_UPDATE = "CanUpdate";
    public final static String COLUMN_CAN_STATUS_CHANGE = "CanStatusChange";
    public final static String COLUMN_SHOW_REQUIRED_VERIFICATION = "ShowRequiredVerification";
    public final static String COLUMN_LANGUAGE_CODE = "LanguageCode";

    /**
     * The index sorts DueDate with the same nocase desc ordering that
     * selectStatementByIndexWithFilter uses, so offset-based paging can read rows in index order.
     */
    public final static String CREATE_INDEX_CALENDAR_DEFAULT_SORT_ORDER_INDEX = "create index if not exists CalendarDefaultSortOrderIndex on calendar (" + COLUMN_DUE_DATE + " collate nocase desc)";
    /**
     * After each deleted calendar row, the trigger removes the owner, verify-user and attachment
     * rows whose link column equals that row's EntityId. As a result, getClearStatement and
     * deleteByEntityIdStatement also clear the child tables.
     */
    public final static String CREATE_TRIGGER_CALENDAR_ON_DELETE = "create trigger if not exists calendardelete after delete on calendar for each row begin delete from calendarowners where CalendarEntityId=old.EntityId;delete from calendarverifyusers where CalendarEntityId=old.EntityId;delete from attachments where OwnerEntityId=old.EntityId;end";

    /**
     * Id holds the server-side id and may be null for an item not yet uploaded. The local key is
     * the inherited EntityId, sent to the server as "Uid".
     */
    public Long Id;
    public String Name;
    /**
     * Due and completion dates carry no time of day: they are parsed with jsonToDateWithoutTime
     * and sent with dateWithoutTimeToJSON, and are stored in REAL columns.
     */
    public java.util.Date DueDate;
    public String Description;
    public String SourceId;
    public String ReferenceCitation;
    public Long ModuleId;
    public Long PriorityId;
    public Long CategoryId;
    public String LanguageCode;
    public Long LocationId;
    public Long AssignedById;
    public String AssignedByName;
    public Long StatusId;
    public Boolean NotifyOwnersImmediately;
    public String ActionTaken;
    public Long CompletedById;
    public String CompletedByName;
    public java.util.Date CompletionDate;
    public Long VerificationStatusId;
    public Boolean IsVerificationRequired;
    public Boolean CanDelete;
    public Boolean CanUpdate;
    public Boolean CanStatusChange;
    public Boolean ShowRequiredVerification;


    public final static long CALENDAR_ACTION_ITEM_CALENDARYN = 1;
    public final static long CALENDAR_ACTION_ITEM_CALENDARYN_OTHER_MODULE = 2;

    public final static long CALENDAR_ACTION_ITEM_VERIFICATION_STATUS_OPEN = 1000;
    public final static long CALENDAR_ACTION_ITEM_VERIFICATION_STATUS_CLOSED = 1001;
    public final static long CALENDAR_ACTION_ITEM_VERIFICATION_STATUS_REJECT = 1002;

    public final static long CALENDAR_ACTION_ITEM_STATUS_COMPLETE = 1002;
    public final static long CALENDAR_ACTION_ITEM_STATUS_OPEN = 1003;
    public final static long CALENDAR_ACTION_ITEM_STATUS_CLOSED = 1004;


    /**
     * super(conf) fills the inherited sync fields first, then every calendar field is read by its
     * column constant. A JSONException raised by a helper propagates to the caller.
     */
    public CalendarEntity(JSONObject conf) throws JSONException {
        super(conf);
        Id = jsonToLong(conf, COLUMN_ID);
        SourceId = jsonToString(conf, COLUMN_SOURCE_ID);
        Name = jsonToString(conf, COLUMN_NAME);
        DueDate = jsonToDateWithoutTime(conf, COLUMN_DUE_DATE);
        Description = jsonToString(conf, COLUMN_DESCRIPTION);
        ReferenceCitation = jsonToString(conf, COLUMN_REFERENCE_CITATION);
        LocationId = jsonToLong(conf, COLUMN_LOCATION_ID);
        ModuleId = jsonToLong(conf, COLUMN_MODULE_ID);
        PriorityId = jsonToLong(conf, COLUMN_PRIORITY_ID);
        CategoryId = jsonToLong(conf, COLUMN_CATEGORY_ID);
        LocationId = jsonToLong(conf, COLUMN_LOCATION_ID);
        AssignedById = jsonToLong(conf, COLUMN_ASSIGNED_BY_ID);
        AssignedByName = jsonToString(conf, COLUMN_ASSIGNED_BY_NAME);
        StatusId = jsonToLong(conf, COLUMN_STATUS_ID);
        NotifyOwnersImmediately = jsonToBoolean(conf, COLUMN_NOTIFY_OWNERS_IMMEDIATELY);
        ActionTaken = jsonToString(conf, COLUMN_ACTION_TAKEN);
        CompletedById = jsonToLong(conf, COLUMN_COMPLETED_BY_ID);
        CompletedByName = jsonToString(conf, COLUMN_COMPLETED_BY_NAME);
        CompletionDate = jsonToDateWithoutTime(conf, COLUMN_COMPLETION_DATE);
        VerificationStatusId = jsonToLong(conf, COLUMN_VERIFICATION_STATUS_ID);
        IsVerificationRequired = jsonToBoolean(conf, COLUMN_VERIFICATION_REQUIRED);
        CanUpdate = jsonToBoolean(conf, COLUMN_CAN_UPDATE);
        CanDelete = jsonToBoolean(conf, COLUMN_CAN_DELETE);
        CanStatusChange = jsonToBoolean(conf, COLUMN_CAN_STATUS_CHANGE);
        ShowRequiredVerification = jsonToBoolean(conf, COLUMN_SHOW_REQUIRED_VERIFICATION);
        LanguageCode = jsonToString(conf, COLUMN_LANGUAGE_CODE);
    }

    /**
     * The cursor must already be positioned on a row with these column names, such as one returned
     * by the select builders below. Values are read by name, so column order in the query does not
     * matter.
     */
    public CalendarEntity(Cursor cur) {
        super(cur);
        Id = dbToLong(cur, COLUMN_ID);
        SourceId = dbToString(cur, COLUMN_SOURCE_ID);
        Name = dbToString(cur, COLUMN_NAME);
        DueDate = dbToDate(cur, COLUMN_DUE_DATE);
        Description = dbToString(cur, COLUMN_DESCRIPTION);
        ReferenceCitation = dbToString(cur, COLUMN_REFERENCE_CITATION);
        LocationId = dbToLong(cur, COLUMN_LOCATION_ID);
        ModuleId = dbToLong(cur, COLUMN_MODULE_ID);
        PriorityId = dbToLong(cur, COLUMN_PRIORITY_ID);
        CategoryId = dbToLong(cur, COLUMN_CATEGORY_ID);
        LocationId = dbToLong(cur, COLUMN_LOCATION_ID);
        AssignedById = dbToLong(cur, COLUMN_ASSIGNED_BY_ID);
        AssignedByName = dbToString(cur, COLUMN_ASSIGNED_BY_NAME);
        StatusId = dbToLong(cur, COLUMN_STATUS_ID);
        NotifyOwnersImmediately = dbToBoolean(cur, COLUMN_NOTIFY_OWNERS_IMMEDIATELY);
        ActionTaken = dbToString(cur, COLUMN_ACTION_TAKEN);
        CompletedById = dbToLong(cur, COLUMN_COMPLETED_BY_ID);
        CompletedByName = dbToString(cur, COLUMN_COMPLETED_BY_NAME);
        CompletionDate = dbToDate(cur, COLUMN_COMPLETION_DATE);
        VerificationStatusId = dbToLong(cur, COLUMN_VERIFICATION_STATUS_ID);
        IsVerificationRequired = dbToBoolean(cur, COLUMN_VERIFICATION_REQUIRED);
        CanUpdate = dbToBoolean(cur, COLUMN_CAN_UPDATE);
        CanDelete = dbToBoolean(cur, COLUMN_CAN_DELETE);
        CanStatusChange = dbToBoolean(cur, COLUMN_CAN_STATUS_CHANGE);
        ShowRequiredVerification = dbToBoolean(cur, COLUMN_SHOW_REQUIRED_VERIFICATION);
        LanguageCode = dbToString(cur, COLUMN_LANGUAGE_CODE);

    }

    /**
     * The no-argument constructor leaves every field null, which suits building a new item locally
     * before its fields are set.
     */
    public CalendarEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_SOURCE_ID, SourceId);
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_DUE_DATE, dateToDB(DueDate));
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_REFERENCE_CITATION, ReferenceCitation);
        values.put(COLUMN_LOCATION_ID, LocationId);
        values.put(COLUMN_MODULE_ID, ModuleId);
        values.put(COLUMN_PRIORITY_ID, PriorityId);
        values.put(COLUMN_CATEGORY_ID, CategoryId);
        values.put(COLUMN_ASSIGNED_BY_ID, AssignedById);
        values.put(COLUMN_ASSIGNED_BY_NAME, AssignedByName);
        values.put(COLUMN_STATUS_ID, StatusId);
        values.put(COLUMN_NOTIFY_OWNERS_IMMEDIATELY, NotifyOwnersImmediately);
        values.put(COLUMN_ACTION_TAKEN, ActionTaken);
        values.put(COLUMN_COMPLETED_BY_ID, CompletedById);
        values.put(COLUMN_COMPLETED_BY_NAME, CompletedByName);
        values.put(COLUMN_COMPLETION_DATE, dateToDB(CompletionDate));
        values.put(COLUMN_VERIFICATION_STATUS_ID, VerificationStatusId);
        values.put(COLUMN_VERIFICATION_REQUIRED, IsVerificationRequired);
        values.put(COLUMN_CAN_UPDATE, CanUpdate);
        values.put(COLUMN_CAN_DELETE, CanDelete);
        values.put(COLUMN_CAN_STATUS_CHANGE, CanStatusChange);
        values.put(COLUMN_SHOW_REQUIRED_VERIFICATION, ShowRequiredVerification);
        values.put(COLUMN_LANGUAGE_CODE, LanguageCode);
    }


    /**
     * The statement deletes every calendar row; the per-row trigger then removes the dependent
     * owner, verify-user and attachment rows too.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The id is pasted into the SQL text, not bound. For example, the id O'Brien becomes the
     * literal 'O''Brien', which SQLite reads back as O'Brien.
     */
    public static String deleteByEntityIdStatement(String EntityId) {
        // Quotes are doubled so the id stays a single SQL string literal
        return String.format("delete from %s where %s='%s'", TABLE_NAME, "EntityId", EntityId == null ? null : EntityId.replace("'", "''"));
    }

    /**
     * The method maps each column name to its SQLite type for composeCreateStatement. Id is
     * INTEGER UNIQUE; SQLite lets several rows hold NULL in a unique column, so many
     * not-yet-uploaded items can coexist while two rows cannot share one server id.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_SOURCE_ID, "TEXT");
        values.put(COLUMN_NAME, "TEXT");
        values.put(COLUMN_DUE_DATE, "REAL");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_REFERENCE_CITATION, "TEXT");
        values.put(COLUMN_LOCATION_ID, "INTEGER");
        values.put(COLUMN_MODULE_ID, "INTEGER");
        values.put(COLUMN_PRIORITY_ID, "INTEGER");
        values.put(COLUMN_CATEGORY_ID, "INTEGER");
        values.put(COLUMN_ASSIGNED_BY_ID, "INTEGER");
        values.put(COLUMN_ASSIGNED_BY_NAME, "TEXT");
        values.put(COLUMN_STATUS_ID, "INTEGER");
        values.put(COLUMN_NOTIFY_OWNERS_IMMEDIATELY, "INTEGER");
        values.put(COLUMN_ACTION_TAKEN, "TEXT");
        values.put(COLUMN_COMPLETED_BY_ID, "INTEGER");
        values.put(COLUMN_COMPLETED_BY_NAME, "TEXT");
        values.put(COLUMN_COMPLETION_DATE, "REAL");
        values.put(COLUMN_VERIFICATION_STATUS_ID, "INTEGER");
        values.put(COLUMN_VERIFICATION_REQUIRED, "INTEGER");
        values.put(COLUMN_CAN_DELETE, "INTEGER");
        values.put(COLUMN_CAN_UPDATE, "INTEGER");
        values.put(COLUMN_CAN_STATUS_CHANGE, "INTEGER");
        values.put(COLUMN_SHOW_REQUIRED_VERIFICATION, "INTEGER");
        values.put(COLUMN_LANGUAGE_CODE, "TEXT");

        // The inherited sync columns are added to the same map, so the created table holds both
        // sets.
        BaseSyncEntity.getColumnsWithTypeArray(values);
    }

    /**
     * The column map is built fresh on each call and handed with the table name to
     * composeCreateStatement, which returns the CREATE TABLE text.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * This records the server id on the local row found by EntityId. For example, newId 57 and
     * EntityId a'b give: update calendar set Id=57 where EntityId='a''b'.
     */
    public static String updateIdStatement(Long newId, String EntityId) {
        // Quotes are doubled so the id stays a single SQL string literal
        return String.format("update %s set %s=%d where %s='%s'", TABLE_NAME, COLUMN_ID, newId, "EntityId", EntityId == null ? null : EntityId.replace("'", "''"));
    }

    /**
     * The result column is aliased Num for callers to read. The second %s is filled with an empty
     * string, so the statement counts every row in the table.
     */
    public static String countStatementWithFilter(ActionItemFilter filter) {
        return String.format("select count(*) as Num from %s %s", TABLE_NAME, "");
    }

    /**
     * The statement returns exactly one row: the one at position index when rows are ordered by
     * DueDate, newest first and case-insensitive. Index 0 gives the latest due date and index 5
     * gives the sixth row, which lets a list page through items one position at a time.
     */
    public static String selectStatementByIndexWithFilter(Long index, ActionItemFilter filter) {
        return String.format("select * from (%s) %s order by %s collate nocase desc limit 1 offset %s", TABLE_NAME, "", COLUMN_DUE_DATE, index);
    }

    /**
     * The ? placeholder is the EntityId and must be supplied as a bound argument. Because it is
     * bound, unlike in the delete and update builders, no quote doubling is needed.
     */
    public static String selectStatementByIdWithFilter(ActionItemFilter filter) {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, "EntityId", "");
    }

    /**
     * The statement is the same as the EntityId lookup, except that the bound value is the server
     * Id.
     */
    public static String selectStatementByServerIdWithFilter(ActionItemFilter filter) {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, "");
    }

    /**
     * The wrapper groups one item with its owners and verify users for a single upload. Its
     * accessors are static and package-private, and the serializer reads the wrapped values
     * through them.
     */
    public static class CalendarEntityWithOwners {
        private CalendarEntity entity;
        private ArrayList<CalendarOwnersEntity> owners;
        private ArrayList<CalendarVerifyUsersEntity> verifyUsers;

        public CalendarEntityWithOwners(CalendarEntity principleEmployeeEntity, ArrayList<CalendarOwnersEntity> principleEmployeeOwnersEntities, ArrayList<CalendarVerifyUsersEntity> principleEmployeeVerifyUsersEntities) {
            this.entity = principleEmployeeEntity;
            this.owners = principleEmployeeOwnersEntities;
            this.verifyUsers = principleEmployeeVerifyUsersEntities;
        }

        static CalendarEntity getEntity(CalendarEntityWithOwners principleEmployeeWithOwners) {
            return principleEmployeeWithOwners.entity;
        }

        static ArrayList<CalendarOwnersEntity> getOwners(CalendarEntityWithOwners principleEmployeeWithOwners) {
            return principleEmployeeWithOwners.owners;
        }

        static ArrayList<CalendarVerifyUsersEntity> getVerifyUsers(CalendarEntityWithOwners principleEmployeeWithOwners) {
            return principleEmployeeWithOwners.verifyUsers;
        }
    }

    /**
     * The item is serialized through the context first, and the result is cast to JsonObject, so
     * that serialization must yield an object. The Owners and VerifyUsers arrays are then added to
     * it. Both lists are walked with for-each, so neither may be null; an empty list gives [].
     */
    public static class CalendarEntityWithOwnersAndAttachmentsSerializer implements JsonSerializer<CalendarEntityWithOwners> {
        @Override
        public JsonElement serialize(CalendarEntityWithOwners src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement el = context.serialize(CalendarEntityWithOwners.getEntity(src));
            JsonArray owners = new JsonArray();
            JsonArray verifyUsers = new JsonArray();
            JsonObject obj = ((JsonObject) el);
            for (CalendarOwnersEntity owner : CalendarEntityWithOwners.getOwners(src)) {
                owners.add(context.serialize(owner));
            }
            for (CalendarVerifyUsersEntity verifyUser : CalendarEntityWithOwners.getVerifyUsers(src)) {
                verifyUsers.add(context.serialize(verifyUser));
            }
            obj.add("Owners", owners);
            obj.add("VerifyUsers", verifyUsers);
            return obj;
        }
    }

    /**
     * The outgoing JSON is built by hand, mapping fields to server key names. AssignedByName,
     * CompletedByName, VerificationStatusId, CanDelete, CanUpdate and CanStatusChange are read
     * from storage but never sent.
     */
    public static class CalendarEntitySerializer implements JsonSerializer<CalendarEntity> {
        @Override
        public JsonElement serialize(CalendarEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();
            // One formatter, which includes the time of day, is shared by CreatedDate and
            // UpdatedDate. The due and completion dates use the date-only form.
            DateFormat df = getDateFormatWithTime();
            obj.addProperty("Uid", src.EntityId);
            // A missing server id is sent as 0, not as null.
            obj.addProperty("Id", ((src.Id == null) ? Long.valueOf(0) : src.Id));
            // SourceId is left out entirely when null, while the other keys are still added with a
            // null value.
            if (src.SourceId != null) {
                obj.addProperty("SourceId", src.SourceId);
            }
            obj.addProperty("Name", src.Name);
            if (src.DueDate != null) {
                obj.addProperty("DueDate", src.dateWithoutTimeToJSON(src.DueDate));
            } else {
                obj.addProperty("DueDate", ((String) null));
            }
            obj.addProperty("Description", src.Description);
            obj.addProperty("ReferenceCitation", src.ReferenceCitation);
            // These Long ids are passed through as they are, so a null field becomes a JSON null
            // instead of 0.
            obj.addProperty("LocationId", src.LocationId);
            obj.addProperty("ModuleId", src.ModuleId);
            obj.addProperty("PriorityId", src.PriorityId);
            obj.addProperty("CategoryId", src.CategoryId);
            obj.addProperty("AssignedById", src.AssignedById);
            obj.addProperty("ActionItemStatusId", src.StatusId);
            // A null flag is sent as false; for example, an unset NotifyOwnersImmediately is sent
            // as "NotifyOwnersImmediately": false.
            obj.addProperty("NotifyOwnersImmediately", ((src.NotifyOwnersImmediately != null) ? src.NotifyOwnersImmediately : false));
            obj.addProperty("ActionTaken", src.ActionTaken);
            // A null CompletedById is sent as 0; otherwise the stored id is unboxed and sent.
            obj.addProperty("ActionItemCompletedById", ((src.CompletedById != null) ? src.CompletedById : 0));
            if (src.CompletionDate != null) {
                obj.addProperty("ActionItemCompletionDate", src.dateWithoutTimeToJSON(src.CompletionDate));
            } else {
                obj.addProperty("ActionItemCompletionDate", ((String) null));
            }
            obj.addProperty("IsVerificationRequired", ((src.IsVerificationRequired != null) ? src.IsVerificationRequired : false));
            obj.addProperty("ShowRequiredVerification", ((src.ShowRequiredVerification != null) ? src.ShowRequiredVerification : false));
            // The language sent is the app's current one, not the stored entity value
            obj.addProperty("LanguageCode", SecureSettings.getInstance().getConfigValue("LastLanguage"));

            // CreatedAt and UpdatedAt come from the base class. Each is formatted only when set
            // and otherwise sent as a JSON null.
            if (src.CreatedAt != null) {
                obj.addProperty("CreatedDate", df.format(src.CreatedAt));
            } else {
                obj.addProperty("CreatedDate", ((String) null));
            }
            obj.addProperty("CreatedBy", src.CreatedBy);
            obj.addProperty("CreatedByName", src.CreatedByName);

            if (src.UpdatedAt != null) {
                obj.addProperty("UpdatedDate", df.format(src.UpdatedAt));
            } else {
                obj.addProperty("UpdatedDate", ((String) null));
            }
            obj.addProperty("UpdatedBy", src.UpdatedBy);
            obj.addProperty("UpdatedByName", src.UpdatedByName);

            // The object is returned without a nested Owners array. The wrapper serializer adds
            // Owners and VerifyUsers to the item's object.
            return obj;
        }
    }

}
