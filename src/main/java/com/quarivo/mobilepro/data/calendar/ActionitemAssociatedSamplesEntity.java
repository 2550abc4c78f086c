/*
 * Maps one row of the ActionitemAssociatedSamples table between three sources: a streamed Gson
 * reader, an org.json object and an Android database cursor. The column-name constants also serve
 * as the JSON keys, so one string drives parsing, cursor reads, the table schema and the
 * ContentValues written back. getCreateStatement builds the table from getColumnsWithTypeArray.
 * getValues fills a row for insert or update, and in both the base-class columns are added after
 * this class's own.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionitemAssociatedSamplesEntity extends BaseEntity {

    public static final String TABLE_NAME = "ActionitemAssociatedSamples";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
    public static final String COLUMN_ACTIONITEMID = "ActionItemId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public String ActionItemEntityId;
    public Long ActionItemId;
    public String Description;

    /**
     * Reads name/value pairs until the current object ends, so the caller must already have called
     * beginObject and must call endObject afterwards. A JSON null is skipped and leaves the field
     * null. Unknown keys, including nested objects or arrays, are discarded whole by skipValue. Id
     * and ActionItemId go through nextLong, so a value such as 12.5 throws NumberFormatException
     * instead of being truncated.
     */
    public static ActionitemAssociatedSamplesEntity ParseFromJsonStream(JsonReader result)throws IOException{

        ActionitemAssociatedSamplesEntity info = new ActionitemAssociatedSamplesEntity();
        while(result.hasNext()) {

            String name = result.nextName();
            if (result.peek() == JsonToken.NULL) {
                result.skipValue();
                continue;
            }
            switch(name) {
                case COLUMN_ID: info.Id = result.nextLong(); break;
                case COLUMN_ACTIONITEMENTITYID: info.ActionItemEntityId = result.nextString(); break;
                case COLUMN_ACTIONITEMID: info.ActionItemId = result.nextLong(); break;
                case COLUMN_DESCRIPTION: info.Description = result.nextString(); break;
                default: result.skipValue();
            }
        }

        return info;
    }

    public ActionitemAssociatedSamplesEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = this.jsonToLong(jsonObject, COLUMN_ID);
        ActionItemEntityId = this.jsonToString(jsonObject, COLUMN_ACTIONITEMENTITYID);
        ActionItemId = this.jsonToLong(jsonObject, COLUMN_ACTIONITEMID);
        Description = this.jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    public ActionitemAssociatedSamplesEntity(Cursor dbCursor) {
        super(dbCursor);
        Id = this.dbToLong(dbCursor, COLUMN_ID);
        ActionItemEntityId = this.dbToString(dbCursor, COLUMN_ACTIONITEMENTITYID);
        ActionItemId = this.dbToLong(dbCursor, COLUMN_ACTIONITEMID);
        Description = this.dbToString(dbCursor, COLUMN_DESCRIPTION);
    }

    public ActionitemAssociatedSamplesEntity() {
        super();
    }


    /**
     * Fills a map of column name to SQL type, which composeCreateStatement turns into the CREATE
     * statement; the base columns are added last.
     */
    static protected  void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_ACTIONITEMENTITYID,"TEXT");
        values.put(COLUMN_ACTIONITEMID,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Returns a complete SELECT, not a bare where clause, matching on ActionItemEntityId. For
     * example, the id a'b produces ActionItemEntityId='a''b'. A null id is concatenated as the
     * text null inside the quotes, so it matches only rows holding that literal text.
     */
    static public String ActionitemAssociatedSamplesEntity(String Id) {
        // single quotes are doubled so the id cannot end the SQL string literal
        String escapedId = Id == null ? null : Id.replace("'", "''");
        String whereClause = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIONITEMENTITYID + "='" + escapedId + "'";

        return whereClause;
    }

    static public String getCreateStatement() {
        ContentValues values = new ContentValues();

        getColumnsWithTypeArray(values);

        return composeCreateStatement(TABLE_NAME,values);
    }

    static public String getClearStatement() {
        return String.format("delete from %s",TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * ContentValues behaves as a map, so if the base class puts a key with one of these names, its
     * later put replaces this class's value.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
        values.put(COLUMN_ACTIONITEMID, ActionItemId);
        values.put(COLUMN_DESCRIPTION, Description);

        super.getValues(values);
    }

    @Override
    public String toString() {
        return this.Description;
    }
}
