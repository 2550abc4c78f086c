/*
 * Holds the EHSS root-cause entries attached to an audit finding, keyed by the text column
 * AuditFindingEntityId. The entity is built from a JSON object, a Cursor or a Gson stream, and
 * written through getValues. The stream parser reads only Id and Description, so the finding id
 * has to be assigned before the row is saved for the list and delete statements to find it. The
 * nested serializer sends back only the Id.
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

/**
 * Class that defines the audit finding EHSS root cause catalog
 */
public class AuditFindingEHSSRootCauseEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditfindingehssrootcause";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_FINDING_ENTITY_ID = "AuditFindingEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public static final String JSON_EHSS_ROOT_CAUSE_KEY = "RootCauseId";

    public Long Id;
    /**
     * The finding id is a String stored as TEXT, and the list and delete statements match it as
     * text.
     */
    public String AuditFindingEntityId;
    public String Description;

    public AuditFindingEHSSRootCauseEntity() {

    }

    public AuditFindingEHSSRootCauseEntity(JSONObject data) {
        super(data);
        Id = jsonToLong(data, COLUMN_ID);
        AuditFindingEntityId = jsonToString(data, COLUMN_AUDIT_FINDING_ENTITY_ID);
        Description = jsonToString(data, COLUMN_DESCRIPTION);
    }

    public AuditFindingEHSSRootCauseEntity(Cursor data) {
        super(data);
        Id = dbToLong(data, COLUMN_ID);
        AuditFindingEntityId = dbToString(data, COLUMN_AUDIT_FINDING_ENTITY_ID);
        Description = dbToString(data, COLUMN_DESCRIPTION);
    }

    /**
     * The reader must already be inside an object opened by the caller. The loop never calls
     * beginObject or endObject. Null values and keys other than Id and Description are skipped
     * without being assigned.
     */
    public static AuditFindingEHSSRootCauseEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditFindingEHSSRootCauseEntity entity = new AuditFindingEHSSRootCauseEntity();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return entity;
    }

    /**
     * Builds the query used to list the root causes of an audit finding ordered by description
     */
    public static String getSQLStatementListByAuditFindingEntityId() {
        // The nocase collation sorts descriptions without regard to case. The one placeholder
        // takes the finding id.
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_AUDIT_FINDING_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    /**
     * Single quotes are doubled so the id stays inside the literal; for example, x'1 becomes
     * 'x''1'. A null id yields the literal 'null'. The empty final argument just leaves a trailing
     * space.
     */
    public static String deleteByAuditFindingEntityId(String AuditFindingId) {
        // Escape quotes so the id cannot break out of the SQL literal
        String escapedId = AuditFindingId == null ? null : AuditFindingId.replace("'", "''");
        return String.format("delete from %s where %s='%s' %s", TABLE_NAME, COLUMN_AUDIT_FINDING_ENTITY_ID, escapedId, "");
    }

    /**
     * Returns the delete statement to clean the table
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the create statement of this table
     */
    public static String getCreateStatement() {
        ContentValues params = new ContentValues();
        AuditFindingEHSSRootCauseEntity.getColumnsWithTypeArray(params);
        return BaseEntity.composeCreateStatement(AuditFindingEHSSRootCauseEntity.TABLE_NAME, params);
    }

    protected static void getColumnsWithTypeArray(ContentValues dictionary) {
        // Id is not UNIQUE, so one root-cause Id can appear in several rows.
        dictionary.put(COLUMN_ID, "INTEGER");
        dictionary.put(COLUMN_AUDIT_FINDING_ENTITY_ID, "TEXT");
        dictionary.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(dictionary);
    }

    @Override
    public void getValues(ContentValues dictionary) {
        dictionary.put(COLUMN_ID, Id);
        dictionary.put(COLUMN_AUDIT_FINDING_ENTITY_ID, AuditFindingEntityId);
        dictionary.put(COLUMN_DESCRIPTION, Description);
        super.getValues(dictionary);
    }

    @Override
    public String toString() {
        return Description;
    }

    /**
     * Gson serializer that emits only the Id, so an entity with Id 12 becomes {"Id":12}, and
     * Description is not sent.
     */
    public static class AuditFindingEHSSRootCauseEntitySerializer implements JsonSerializer<AuditFindingEHSSRootCauseEntity> {
        @Override
        public JsonElement serialize(AuditFindingEHSSRootCauseEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty(AuditFindingEHSSRootCauseEntity.COLUMN_ID, src.Id);
            return json;
        }
    }
}
