/*
 * Carries one CapaStandAloneAlertAndReminder row, with its alert fields and its created-by and
 * updated-by fields, between a JSONObject, a Cursor, a streaming JsonReader and ContentValues.
 * Every path reads and writes under the same column constants, and BaseEntity handles its own
 * shared columns in each constructor, in getValues and in the column-type map. Dates take extra
 * steps: the stream parser wraps each date string back into a JSONObject so it goes through
 * jsonToDate, and getValues turns dates into storable values with dateToDB before they land in
 * REAL columns. getCreateStatement builds the table from the combined column-type map.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CapaStandAloneAlertAndReminderEntity extends BaseEntity {

    public static final String TABLE_NAME = "CapaStandAloneAlertAndReminder";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_PATTERN = "Pattern";
    public static final String COLUMN_USERS = "Users";
    public static final String COLUMN_OTHERS = "Others";
    public static final String COLUMN_NTYPE = "NType";
    public static final String COLUMN_ISINCLUDEOWNERS = "IsIncludeOwners";
    public static final String COLUMN_CREATEDBY = "CreatedBy";
    public static final String COLUMN_CREATEDDATE = "CreatedDate";
    public static final String COLUMN_CREATEDBYNAME = "CreatedByName";
    public static final String COLUMN_UPDATEDBY = "UpdatedBy";
    public static final String COLUMN_UPDATEDDATE = "UpdatedDate";
    public static final String COLUMN_UPDATEDBYNAME = "UpdatedByName";
    public static final String COLUMN_UID = "Uid";

    public Long Id;
    public String Type;
    public String Pattern;
    public Long Users;
    public String Others;
    public String NType;
    /**
     * A primitive, so it can never be null: a missing or JSON null value leaves it false, and
     * getValues always writes a value for it.
     */
    public boolean IsIncludeOwners;
    public Long CreatedBy;
    public String CreatedByName;
    public Date CreatedDate;
    public Long UpdatedBy;
    public String UpdatedByName;
    public Date UpdatedDate;
    public Long Uid;

    public CapaStandAloneAlertAndReminderEntity() { }

    public CapaStandAloneAlertAndReminderEntity(JSONObject jo)
    {
        super(jo);

        Id = jsonToLong(jo, COLUMN_ID);
        Type = jsonToString(jo, COLUMN_TYPE);
        Pattern = jsonToString(jo, COLUMN_PATTERN);
        Users = jsonToLong(jo, COLUMN_USERS);
        Others = jsonToString(jo, COLUMN_OTHERS);
        NType = jsonToString(jo, COLUMN_NTYPE);
        IsIncludeOwners = jsonToBoolean(jo, COLUMN_ISINCLUDEOWNERS);
        CreatedBy = jsonToLong(jo, COLUMN_CREATEDBY);
        CreatedByName = jsonToString(jo, COLUMN_CREATEDBYNAME);
        // This path and the stream parser both read dates through jsonToDate,
        // so the same input gives the same Date on both paths.
        CreatedDate = jsonToDate(jo, COLUMN_CREATEDDATE);
        UpdatedBy = jsonToLong(jo, COLUMN_UPDATEDBY);
        UpdatedByName = jsonToString(jo, COLUMN_UPDATEDBYNAME);
        UpdatedDate = jsonToDate(jo, COLUMN_UPDATEDDATE);
        Uid = jsonToLong(jo, COLUMN_UID);
    }

    public CapaStandAloneAlertAndReminderEntity(Cursor cur)
    {
        super(cur);

        Id = dbToLong(cur, COLUMN_ID);
        Type = dbToString(cur, COLUMN_TYPE);
        Pattern = dbToString(cur, COLUMN_PATTERN);
        Users = dbToLong(cur, COLUMN_USERS);
        Others = dbToString(cur, COLUMN_OTHERS);
        NType = dbToString(cur, COLUMN_NTYPE);
        IsIncludeOwners = dbToBoolean(cur, COLUMN_ISINCLUDEOWNERS);
        CreatedBy = dbToLong(cur, COLUMN_CREATEDBY);
        CreatedByName = dbToString(cur, COLUMN_CREATEDBYNAME);
        CreatedDate = dbToDate(cur, COLUMN_CREATEDDATE);
        UpdatedBy = dbToLong(cur, COLUMN_UPDATEDBY);
        UpdatedByName = dbToString(cur, COLUMN_UPDATEDBYNAME);
        UpdatedDate = dbToDate(cur, COLUMN_UPDATEDDATE);
        Uid = dbToLong(cur, COLUMN_UID);
    }

    public static CapaStandAloneAlertAndReminderEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // Must be called with the reader inside an object; the loop ends when hasNext is false and
        // leaves endObject to the caller. Each name is assigned on sight, so if a name repeats,
        // the later value wins.
        CapaStandAloneAlertAndReminderEntity entity = new CapaStandAloneAlertAndReminderEntity();
        // Unknown names and JsonToken.NULL values go to m0 and leave the field at its default: null for
        // object fields, false for IsIncludeOwners.
        while (reader.hasNext())
        {
            String name = reader.nextName();
            // Peeking before the switch means a null is consumed here, so no branch calls
            // nextLong, nextString or nextBoolean on a NULL token, which JsonReader rejects with
            // an exception.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name)
            {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_TYPE:
                    entity.Type = reader.nextString();
                    break;
                case COLUMN_PATTERN:
                    entity.Pattern = reader.nextString();
                    break;
                case COLUMN_USERS:
                    entity.Users = reader.nextLong();
                    break;
                case COLUMN_OTHERS:
                    entity.Others = reader.nextString();
                    break;
                case COLUMN_NTYPE:
                    entity.NType = reader.nextString();
                    break;
                case COLUMN_ISINCLUDEOWNERS:
                    // nextBoolean accepts only a JSON true or false; a quoted "true" or a number
                    // makes JsonReader throw and the whole parse fails.
                    entity.IsIncludeOwners = reader.nextBoolean();
                    break;
                case COLUMN_CREATEDBY:
                    entity.CreatedBy = reader.nextLong();
                    break;
                case COLUMN_CREATEDBYNAME:
                    entity.CreatedByName = reader.nextString();
                    break;
                case COLUMN_CREATEDDATE:
                    // The key travels with the raw string so streamStringToDate can rebuild a
                    // one-entry JSONObject under the same name.
                    entity.CreatedDate = entity.streamStringToDate(name, reader.nextString());
                    break;
                case COLUMN_UPDATEDBY:
                    entity.UpdatedBy = reader.nextLong();
                    break;
                case COLUMN_UPDATEDBYNAME:
                    entity.UpdatedByName = reader.nextString();
                    break;
                case COLUMN_UPDATEDDATE:
                    entity.UpdatedDate = entity.streamStringToDate(name, reader.nextString());
                    break;
                case COLUMN_UID:
                    entity.Uid = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    /**
     * Wraps one name and value in a throwaway JSONObject and asks jsonToDate to read it back, so
     * stream dates use the same conversion as the JSONObject constructor. Example: name
     * CreatedDate with value s becomes {CreatedDate: s}, then jsonToDate(jo, "CreatedDate") reads
     * it. A JSONException while building the object returns null, leaving the field unset instead
     * of stopping the parse.
     */
    private Date streamStringToDate(String name, String value) {
        try {
            JSONObject jo = new JSONObject();
            jo.put(name, value);
            return jsonToDate(jo, name);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_PATTERN, Pattern);
        values.put(COLUMN_USERS, Users);
        values.put(COLUMN_OTHERS, Others);
        values.put(COLUMN_NTYPE, NType);
        // Stored as a boolean in a column that getColumnsWithTypeArray declares INTEGER.
        values.put(COLUMN_ISINCLUDEOWNERS, IsIncludeOwners);
        values.put(COLUMN_CREATEDBY, CreatedBy);
        // ContentValues has no Date overload, so each date is first turned into a storable value
        // by dateToDB.
        values.put(COLUMN_CREATEDDATE, dateToDB(CreatedDate));
        values.put(COLUMN_CREATEDBYNAME, CreatedByName);
        values.put(COLUMN_UPDATEDBY, UpdatedBy);
        values.put(COLUMN_UPDATEDBYNAME, UpdatedByName);
        values.put(COLUMN_UPDATEDDATE, dateToDB(UpdatedDate));
        values.put(COLUMN_UID, Uid);

        // Base columns go in after the local ones; ContentValues keeps one value per key, so a
        // base column sharing a name would replace the local value.
        super.getValues(values);
    }

    /**
     * Column name to SQLite type map used by getCreateStatement; a key written by getValues but
     * missing here would name a column the created table lacks, and the insert would fail.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_TYPE, "TEXT");
        values.put(COLUMN_PATTERN, "TEXT");
        values.put(COLUMN_USERS, "INTEGER");
        values.put(COLUMN_OTHERS, "TEXT");
        values.put(COLUMN_NTYPE, "TEXT");
        values.put(COLUMN_ISINCLUDEOWNERS, "INTEGER");
        values.put(COLUMN_CREATEDBY, "INTEGER");
        values.put(COLUMN_CREATEDBYNAME, "TEXT");
        values.put(COLUMN_CREATEDDATE, "REAL");
        values.put(COLUMN_UPDATEDBY, "INTEGER");
        values.put(COLUMN_UPDATEDBYNAME, "TEXT");
        values.put(COLUMN_UPDATEDDATE, "REAL");
        values.put(COLUMN_UID, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Deletes every row, with no WHERE clause.
     */
    public static String getClearStatement() { return String.format("delete from %s", TABLE_NAME); }
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    @Override
    public String toString()
    {
        // Returns Type, which is null when no source supplied it.
        return Type;
    }
}
