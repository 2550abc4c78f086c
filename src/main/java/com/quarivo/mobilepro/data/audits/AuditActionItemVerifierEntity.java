/*
 * Maps a verifier record linked to an audit action item between JSON from the server, SQLite rows
 * and ContentValues. Each row is tied to its item through AuditActionItemEntityId, and the select
 * statement lists the verifiers for one item. The constructors and getValues handle all three
 * fields. The streaming parser and the serializer handle only Id and Description, so a
 * stream-parsed instance has a null AuditActionItemEntityId until other code sets it.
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

public class AuditActionItemVerifierEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditactionitemverifiers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID = "AuditActionItemEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public static final String JSON_VERIFIERS_KEY = "VerifiedByIds";

    /**
     * Reads all three fields, including the item link, through BaseEntity's JSON helpers.
     */
    public AuditActionItemVerifierEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.AuditActionItemEntityId = jsonToString(jsonObject, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    /**
     * There is no where clause, so the statement removes the verifiers of every item.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }


    /**
     * Reads the columns by name, so the cursor must be on a row whose result set contains all
     * three.
     */
    public AuditActionItemVerifierEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.AuditActionItemEntityId = dbToString(cursor, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * The item link is stored as TEXT, not INTEGER, so the argument bound in
     * getSQLStatementListByActionItemEntityId should be the entity id string.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditActionItemVerifierEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public Long Id;
    public String AuditActionItemEntityId;
    public String Description;

    /**
     * Binds one argument, the item's entity id, and sorts by Description ignoring case. For
     * example, b comes before C here, whereas a plain binary sort would put C first.
     */
    public static String getSQLStatementListByActionItemEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID,
                COLUMN_DESCRIPTION
        );
    }

    public AuditActionItemVerifierEntity() {
        super();
    }

    /**
     * Sends only Id and Description; the item link is not part of the JSON.
     */
    public static class AuditActionItemVerifierEntitySerializer implements JsonSerializer<AuditActionItemVerifierEntity> {
        @Override
        public JsonElement serialize(AuditActionItemVerifierEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.addProperty(COLUMN_ID, src.Id);
            result.addProperty(COLUMN_DESCRIPTION, src.Description);
            return result;
        }
    }

    /**
     * Expects the caller to have opened the object and to close it afterwards. Nulls and keys
     * other than Id and Description are skipped, so the item link is never read from the stream.
     */
    public static AuditActionItemVerifierEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditActionItemVerifierEntity result = new AuditActionItemVerifierEntity();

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
     * Own columns are put before the base ones, so a base column with a matching key would replace
     * them.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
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
        // Returns Description, which may be null.
        return Description;
    }
}
