/*
 * Maps rows of the RecordsLinked table, each tying a form uid and a record uid to an action item
 * entity, along with a form title, five form fields and five keys. Objects come from a JSONObject,
 * from a streamed JSON object or from a cursor, and getValues writes all fourteen columns plus the
 * base ones for storage. Static methods build or run SQL through DatabaseManager. They clear all
 * of one action item's records, delete one record, and look rows up by form and entity or by form
 * and record. clearRecordsAfterSaving removes an entity's rows whose form uid is not in a given
 * list.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordsLinkedEntity extends BaseEntity {
    public static final String JSON_RECORDS_ARRAY = "RecordsLinked";

    public static final String TABLE_NAME = "RecordsLinked";
    public static final String COLUMN_TITLE = "FormTitle";
    public static final String COLUMN_RECORDUID = "RecordUid";
    public static final String COLUMN_FORMUID = "FormUid";
    public static final String COLUMN_FORMFILED1 = "FormField1";
    public static final String COLUMN_FORMFILED2 = "FormField2";
    public static final String COLUMN_FORMFILED3 = "FormField3";
    public static final String COLUMN_FORMFILED4 = "FormField4";
    public static final String COLUMN_FORMFILED5 = "FormField5";
    public static final String COLUMN_KEY1 = "Key1";
    public static final String COLUMN_KEY2 = "Key2";
    public static final String COLUMN_KEY3 = "Key3";

    public static final String COLUMN_KEY4 = "Key4";
    public static final String COLUMN_KEY5 = "Key5";
    public static final String COLUMN_ACTION_ITEM_ENTITY_ID = "ActionItemEntityID";
    public String FormUID;
    public String RecordUID;
    public String FormTitle;
    public String FormField1;
    public String FormField2;
    public String FormField3;
    public String FormField4;
    public String FormField5;
    public String Key1;
    public String Key2;
    public String Key3;
    public String Key4;
    public String Key5;
    public String ActionItemEntityID;

    public RecordsLinkedEntity() {
    }

    public RecordsLinkedEntity(Cursor c) {
        super(c);
        FormUID = dbToString(c, COLUMN_FORMUID);
        RecordUID = dbToString(c, COLUMN_RECORDUID);
        FormTitle = dbToString(c, COLUMN_TITLE);
        FormField1 = dbToString(c, COLUMN_FORMFILED1);
        FormField2 = dbToString(c, COLUMN_FORMFILED2);
        FormField3 = dbToString(c, COLUMN_FORMFILED3);
        FormField4 = dbToString(c, COLUMN_FORMFILED4);
        FormField5 = dbToString(c, COLUMN_FORMFILED5);
        Key1 = dbToString(c, COLUMN_KEY1);
        Key2 = dbToString(c, COLUMN_KEY2);
        Key3 = dbToString(c, COLUMN_KEY3);
        Key4 = dbToString(c, COLUMN_KEY4);
        Key5 = dbToString(c, COLUMN_KEY5);
        ActionItemEntityID = dbToString(c, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * Only FormUID, RecordUID and ActionItemEntityID are taken from the JSON; the title, the form
     * fields and the keys stay null.
     */
    public RecordsLinkedEntity(JSONObject json) {
        super(json);
        FormUID = jsonToString(json, COLUMN_FORMUID);
        RecordUID = jsonToString(json, COLUMN_RECORDUID);
        ActionItemEntityID = jsonToString(json, COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * Expects the reader inside an object the caller opened and reads pairs until hasNext is
     * false. Only FormUid and RecordUid are handled here, and every other non-null name is passed
     * to the base parser along with the entity and the reader. The loop relies on that call
     * consuming the value, because the next nextName needs the reader to be at a name.
     */
    public static RecordsLinkedEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        RecordsLinkedEntity entity = new RecordsLinkedEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_FORMUID:
                        entity.FormUID = reader.nextString();
                        break;
                    case COLUMN_RECORDUID:
                        entity.RecordUID = reader.nextString();
                        break;
                    default:
                        BaseEntity.ParseFromJsonStream(name, entity, reader);
                        break;
                }
            }
        }

        return entity;
    }

    /**
     * Deletes the entity's rows whose FormUid is not in UidString, binding each uid as an
     * argument. Example: entity "9" and UidString "'A', 'B''C',,D" split into A, B'C and D, which
     * gives placeholders ?,?,? and args [9, A, B'C, D], so only rows of entity 9 with FormUid A,
     * B'C or D remain. A null UidString writes NOT IN (NULL), which under SQL rules is never true,
     * so nothing is deleted.
     */
    public static void clearRecordsAfterSaving(String mActionItemEntityId, String UidString) {
        List<String> args = new ArrayList<>();
        // The entity id must come first because it fills the first placeholder,
        // ActionItemEntityId=?, which stands before the uid placeholders.
        args.add(String.valueOf(mActionItemEntityId));
        StringBuilder placeholders = new StringBuilder();
        if (UidString == null) {
            placeholders.append("NULL");
        } else {
            // Each uid adds one ? and one argument, keeping the two in step; a comma is written
            // only between placeholders.
            for (String uid : splitUidList(UidString)) {
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(uid);
            }
        }
        String deleteQuery = "DELETE FROM " + RecordsLinkedEntity.TABLE_NAME + " WHERE ActionItemEntityId"
                + "=? AND " + COLUMN_FORMUID + " NOT IN (" + placeholders + ")";
        DatabaseManager.getInstance().execSqlWithArgs(deleteQuery, args.toArray(new String[0]));
    }

    /**
     * Splits on commas, trims each part and drops any part that is empty. A part wrapped in single
     * quotes loses them and has doubled quotes collapsed, so 'x''y' becomes x'y, while an unquoted
     * part is kept as it is. The length check of 2 or more stops a lone quote from counting as
     * both ends.
     */
    private static List<String> splitUidList(String uidList) {
        List<String> uids = new ArrayList<>();
        for (String part : uidList.split(",")) {
            String uid = part.trim();
            if (uid.isEmpty()) {
                continue;
            }
            if (uid.length() >= 2 && uid.startsWith("'") && uid.endsWith("'")) {
                uid = uid.substring(1, uid.length() - 1).replace("''", "'");
            }
            uids.add(uid);
        }
        return uids;
    }

    //clear
    public static void clearFormRecordsByEntity(CalendarActionItemEntity mActionItemEntity) {
        String deleteQuery = RecordsLinkedEntity.clearRecordsByActionItemEntityId();
        // Binds the action item's EntityId as text to the ActionItemEntityID placeholder, removing
        // all linked records of that entity.
        DatabaseManager.getInstance()
                .execSqlWithArgs(deleteQuery, new String[]{String.valueOf(mActionItemEntity.EntityId)});
    }

    public static String clearRecordsByActionItemEntityId() {
        return String.format("delete from %s where %s=?", RecordsLinkedEntity.TABLE_NAME,
                COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * Placeholder order is FormUid, then ActionItemEntityID, so arguments must be passed in that
     * order.
     */
    public static String getRecordsByFormsUidAndActionItemEntityId() {
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_FORMUID,
                COLUMN_ACTION_ITEM_ENTITY_ID);
    }

    /**
     * Arguments bind FormUid first, then RecordUid.
     */
    public static String getRecordByFormUidAndRecordUid() {
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_FORMUID, COLUMN_RECORDUID);
    }

    public static void deleteRecord(String RecordUid) {
        String deleteQuery = deleteRecordByRecordUID();
        // Deletes by RecordUid alone, so matching rows are removed whatever their form or entity.
        DatabaseManager.getInstance()
                .execSqlWithArgs(deleteQuery, new String[]{String.valueOf(RecordUid)});
    }

    public static String deleteRecordByRecordUID() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_RECORDUID);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_FORMUID, FormUID);
        values.put(COLUMN_RECORDUID, RecordUID);
        values.put(COLUMN_TITLE, FormTitle);
        values.put(COLUMN_FORMFILED1, FormField1);
        values.put(COLUMN_FORMFILED2, FormField2);
        values.put(COLUMN_FORMFILED3, FormField3);
        values.put(COLUMN_FORMFILED4, FormField4);
        values.put(COLUMN_FORMFILED5, FormField5);
        values.put(COLUMN_KEY1, Key1);
        values.put(COLUMN_KEY2, Key2);
        values.put(COLUMN_KEY3, Key3);
        values.put(COLUMN_KEY4, Key4);
        values.put(COLUMN_KEY5, Key5);
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, ActionItemEntityID);
        // This class's columns go in first and the base ones after, so for any shared key the base
        // value is the one kept.
        super.getValues(values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_FORMUID, "TEXT");
        values.put(COLUMN_RECORDUID, "TEXT");
        values.put(COLUMN_TITLE, "TEXT");
        values.put(COLUMN_FORMFILED1, "TEXT"); //FormField1
        values.put(COLUMN_FORMFILED2, "TEXT"); //FormField2
        values.put(COLUMN_FORMFILED3, "TEXT"); //FormField3
        values.put(COLUMN_FORMFILED4, "TEXT"); //FormField4
        values.put(COLUMN_FORMFILED5, "TEXT"); //FormField5
        values.put(COLUMN_KEY1, "TEXT");
        values.put(COLUMN_KEY2, "TEXT");
        values.put(COLUMN_KEY3, "TEXT");
        values.put(COLUMN_KEY4, "TEXT");
        values.put(COLUMN_KEY5, "TEXT");
        values.put(COLUMN_ACTION_ITEM_ENTITY_ID, "INTEGER");
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }
}
