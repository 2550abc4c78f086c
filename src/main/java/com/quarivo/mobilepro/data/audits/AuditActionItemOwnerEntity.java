/*
 * Maps an audit action item owner between a JSON object, a streamed JSON reader, a SQLite cursor
 * and ContentValues, with BaseEntity handling the shared fields in each direction. Owners are
 * looked up per action item through a parameterized query, and a nested Gson serializer turns one
 * back into JSON. toString returns the description, so the object can be shown directly as text.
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

public class AuditActionItemOwnerEntity extends BaseEntity{

    public static final String TABLE_NAME = "auditactionitemowners";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID = "AuditActionItemEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public static final String JSON_OWNERS_KEY = "PrimaryOwnerIds";

    public Long Id;
    public String AuditActionItemEntityId;
    public String Description;


    public AuditActionItemOwnerEntity() {
        super();
    }

    public AuditActionItemOwnerEntity(JSONObject jsonObject) {
        super(jsonObject);

        this.Id = this.jsonToLong(jsonObject, COLUMN_ID);
        this.AuditActionItemEntityId = this.jsonToString(jsonObject, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = this.jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    public AuditActionItemOwnerEntity(Cursor cursor) {
        super(cursor);

        this.Id = this.dbToLong(cursor, COLUMN_ID);
        this.AuditActionItemEntityId = this.dbToString(cursor, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID);
        this.Description = this.dbToString(cursor, COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Adds this entity's three columns and then the base columns, for getCreateStatement to build
     * the CREATE TABLE statement.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        columns.put(COLUMN_ID, "INTEGER");
        columns.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, "TEXT");
        columns.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(columns);
    }

    public static String getCreateStatement() {
        ContentValues columns = new ContentValues();
        getColumnsWithTypeArray(columns);
        return BaseEntity.composeCreateStatement(TABLE_NAME, columns);
    }
    /**
     * The placeholder takes the action item entity id; results sort by description ignoring case,
     * e.g. "alpha" before "Beta".
     */
    public static String getSQLStatementListByActionItemEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, COLUMN_DESCRIPTION);
    }
    @Override
    public void getValues(ContentValues values) {

        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_AUDIT_ACTION_ITEM_ENTITY_ID, this.AuditActionItemEntityId);
        values.put(COLUMN_DESCRIPTION, this.Description);
        super.getValues(values);
    }

    /**
     * Reads name/value pairs until the current object ends and leaves its closing brace for the
     * caller. Only Id and Description are read, so AuditActionItemEntityId stays null. Null values
     * are skipped, which leaves those fields unset.
     */
    public static AuditActionItemOwnerEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        AuditActionItemOwnerEntity entity = new AuditActionItemOwnerEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {

                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    public static class AuditActionItemOwnerEntitySerializer implements JsonSerializer<AuditActionItemOwnerEntity> {
        @Override
        public JsonElement serialize(AuditActionItemOwnerEntity auditActionItemOwners, Type type,
                                     JsonSerializationContext context) {
            JsonObject object = new JsonObject();

                // Both properties are written even when null, since Gson's addProperty then stores
                // JSON null, so both keys are always present.
                object.addProperty(COLUMN_ID, auditActionItemOwners.Id);
                object.addProperty(COLUMN_DESCRIPTION, auditActionItemOwners.Description);

            return object;
        }
    }

    @Override
    public String toString() {
        // Returns the description as is, which is null when none was loaded.
        return Description;
    }
}
