/*
 * Maps a user who verifies an audit action item between JSON, SQLite rows and ContentValues. Each
 * row links to its item in two ways: by the numeric AuditActionItemId and by the text
 * AuditActionItemEntityId. Two select statements list the users by either link, sorted by
 * Description. The serializer reports the numeric link under ParentObjectId rather than under its
 * column name. The streaming parser reads the numeric link but not the text one.
 */
package com.quarivo.mobilepro.data.audits;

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

public class AuditActionItemVerifyUsersEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditactionitemverifyusers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_ACTION_ITEM_ID = "AuditActionItemId";
    public static final String COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID = "AuditActionItemEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public static final String JSON_VERIFY_USERS_KEY = "VerifyUser";
    /**
     * The serializer writes AuditActionItemId under this key instead of under
     * COLUMN_AUDIT_ACTION_ITEM_ID.
     */
    public static final String JSON_PARENT_OBJECT_ID = "ParentObjectId";

    public AuditActionItemVerifyUsersEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.AuditActionItemId = jsonToLong(jsonObject, COLUMN_AUDIT_ACTION_ITEM_ID);
        this.AuditActionItemEntityId = jsonToString(jsonObject, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    /**
     * There is no where clause, so the statement deletes verify users for all items.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }


    /**
     * Reads both item links from the current row, so the query must select both columns.
     */
    public AuditActionItemVerifyUsersEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.AuditActionItemId = dbToLong(cursor, COLUMN_AUDIT_ACTION_ITEM_ID);
        this.AuditActionItemEntityId = dbToString(cursor, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * The two links get different types, INTEGER for the numeric id and TEXT for the entity id;
     * the bound argument in each list query has to match.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_AUDIT_ACTION_ITEM_ID, "INTEGER");
        values.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditActionItemVerifyUsersEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public Long Id;
    public Long AuditActionItemId;
    public String AuditActionItemEntityId;
    public String Description;

    /**
     * The one ? takes the numeric item id, and the rows are sorted by Description without regard
     * to case.
     */
    public static String getSQLStatementListByActionItemId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_AUDIT_ACTION_ITEM_ID,
                COLUMN_DESCRIPTION
        );
    }

    /**
     * The ordering is the same as above, but the one ? binds to the text AuditActionItemEntityId
     * instead of the numeric id.
     */
    public static String getSQLStatementListByActionItemEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID,
                COLUMN_DESCRIPTION
        );
    }

    public AuditActionItemVerifyUsersEntity() {
        super();
    }

    /**
     * Sends Id and Description under their column names and the numeric item link under
     * ParentObjectId. A null link is sent as 0 rather than left out: null gives ParentObjectId 0,
     * and 42 gives 42.
     */
    public static class AuditActionItemVerifyUsersEntitySerializer implements JsonSerializer<AuditActionItemVerifyUsersEntity> {
        @Override
        public JsonElement serialize(AuditActionItemVerifyUsersEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.addProperty(COLUMN_ID, src.Id);
            result.addProperty(COLUMN_DESCRIPTION, src.Description);
            // The mixed int and Long branches make the result a long; testing for null first keeps
            // the unboxing from throwing NullPointerException.
            result.addProperty(JSON_PARENT_OBJECT_ID,(src.AuditActionItemId==null)?0:src.AuditActionItemId);
            return result;
        }
    }

    /**
     * Reads Id, AuditActionItemId and Description from an object the caller has already opened.
     * Nulls, AuditActionItemEntityId and unknown keys are skipped, so the text link stays null.
     */
    public static AuditActionItemVerifyUsersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditActionItemVerifyUsersEntity result = new AuditActionItemVerifyUsersEntity();

        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (key) {
                case COLUMN_ID:
                    result.Id = reader.nextLong();
                    break;
                case COLUMN_AUDIT_ACTION_ITEM_ID:
                    result.AuditActionItemId = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    result.Description = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return result;
    }


    /**
     * All four columns are written, including both item links, before BaseEntity adds its values.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_AUDIT_ACTION_ITEM_ID, AuditActionItemId);
        values.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, AuditActionItemEntityId);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String toString() {
        // Returns Description, which is null when it was never set.
        return Description;
    }
}
