/*
 * Holds the DefaultUsers rows that tie a UserID to a TaskType and a FormUID, and reads them back
 * from the database. Rows come from a JSONObject, a Cursor or a streaming JsonReader, and
 * getValues writes them out for storage. The static helpers build SELECT strings with each text
 * value quoted and escaped, run them through DatabaseManager, rebuild an entity from each row and
 * return the UserIDs as strings. Type is assigned only by the Cursor constructor; both JSON paths
 * leave it 0, and getValues writes that 0.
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

import org.json.JSONObject;

public class DefaultUsersEntity extends BaseEntity {

    public static final String TABLE_NAME = "DefaultUsers";

    public static final String COLUMN_USER_ID = "UserID";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_TASK_TYPE = "TaskType";
    public static final String COLUMN_FORM_UID = "FormUID";

    public Long UserID;
    /**
     * A primitive long, so it defaults to 0 rather than null when not read from a Cursor.
     */
    public long Type;
    public String TaskType;
    public String FormUid;

    public DefaultUsersEntity() { }


    public DefaultUsersEntity(JSONObject jo)
    {
        super(jo);
        UserID = jsonToLong(jo, COLUMN_USER_ID);
        TaskType = jsonToString(jo, COLUMN_TASK_TYPE);
        FormUid = jsonToString(jo, COLUMN_FORM_UID);
    }

    public DefaultUsersEntity(Cursor cur)
    {
        super(cur);
        UserID = dbToLong(cur, COLUMN_USER_ID);
        Type = dbToLong(cur, COLUMN_TYPE);
        TaskType = dbToString(cur, COLUMN_TASK_TYPE);
        FormUid = dbToString(cur, COLUMN_FORM_UID);
    }

    /**
     * Reads UserID, TaskType and FormUID from an object the caller has already opened; null values
     * and other names, Type included, are skipped, and endObject is left to the caller.
     */
    public static DefaultUsersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        DefaultUsersEntity entity = new DefaultUsersEntity();
        while (reader.hasNext())
        {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name)
            {
                case COLUMN_TASK_TYPE:
                    entity.TaskType = reader.nextString();
                    break;
                case COLUMN_USER_ID:
                    entity.UserID = reader.nextLong();
                    break;
                case COLUMN_FORM_UID:
                    entity.FormUid = reader.nextString();
                    break;
                default:
                    reader.skipValue();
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
        // Here the base columns go in first, so a local column with the same name would replace
        // the base value in ContentValues.
        super.getValues(values);
        values.put(COLUMN_USER_ID, UserID);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_TASK_TYPE, TaskType);
        values.put(COLUMN_FORM_UID, FormUid);
    }

    protected static void getColumnsWithTypeArray(ContentValues values)
    {
        values.put(COLUMN_USER_ID, "INTEGER");
        values.put(COLUMN_TYPE, "INTEGER");
        values.put(COLUMN_TASK_TYPE, "TEXT");
        values.put(COLUMN_FORM_UID, "TEXT");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() { return String.format("delete from %s", TABLE_NAME); }
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Returns the UserID of each row whose TaskType equals moduleIndex, in cursor order, as
     * strings; the list is empty when nothing matches, and duplicate UserIDs are kept.
     */
    public static ArrayList<String> getAllCalendarIds(String moduleIndex)
    {
        ArrayList<String> listCalendars = new ArrayList<String>();

        // query all the available calendars
        String sqlQuery = getAllCalendars(moduleIndex);
        Cursor cur = DatabaseManager.getInstance().rawQuery(sqlQuery);
        try
        {
            // iterate through the cursor
            while (cur.moveToNext() == true)
            {
                // get the instance
                DefaultUsersEntity defaultUser = new DefaultUsersEntity(cur);
                listCalendars.add(defaultUser.UserID.toString());
            }
        }
        finally
        {
            // The finally block closes the cursor even when building an entity or reading UserID
            // throws.
            cur.close();
        }
        return listCalendars;
    }

    /**
     * Same loop as getAllCalendarIds, but the query also requires FormUID to equal dapUid.
     */
    public static ArrayList<String> getAllDAPModuleUsers(String moduleIndex, String dapUid)
    {
        ArrayList<String> listCalendars = new ArrayList<String>();

        // query the default users of the module and form
        String sqlQuery = getDAPModuleDefaultUsers(moduleIndex,dapUid);
        Cursor cur = DatabaseManager.getInstance().rawQuery(sqlQuery);
        try
        {
            // iterate through the cursor
            while (cur.moveToNext() == true)
            {
                // get the instance
                DefaultUsersEntity defaultUser = new DefaultUsersEntity(cur);
                listCalendars.add(defaultUser.UserID.toString());
            }
        }
        finally
        {
            cur.close();
        }
        return listCalendars;
    }

    public static String getAllCalendars(String moduleIndex)
    {
        // Quotes are doubled before the value goes inside the literal: a'b becomes
        // TaskType='a''b'. A null moduleIndex stays null and string concatenation turns it into
        // the text null, giving TaskType='null'.
        return "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TASK_TYPE + "='" + escapeSqlLiteral(moduleIndex) + "'";
    }
    public static String getDAPModuleDefaultUsers(String moduleIndex, String dapUid)
    {
        return "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TASK_TYPE + "='" + escapeSqlLiteral(moduleIndex) + "' and " + COLUMN_FORM_UID + "='" + escapeSqlLiteral(dapUid) + "'";
    }
    public static final String getSQLStatementOfDescriptionFromId(Long user_id) {
        // user_id is a number, so it goes in unquoted; a null becomes UserID=null, which in SQL
        // matches no row.
        return "SELECT DISTINCT TaskType FROM DefaultUsers WHERE UserID=" + user_id;
    }

    // doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escapeSqlLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
