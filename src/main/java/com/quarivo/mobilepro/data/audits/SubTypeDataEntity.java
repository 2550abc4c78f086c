/*
 * Holds one link between an audit program and a subtype, built on the sync base class. It moves
 * between an org.json object, a Gson streaming reader, a SQLite cursor and ContentValues. Rows are
 * grouped by AuditProgramEntityId, a text key. One query lists a group sorted by subtype name,
 * another fetches EntityId for a program key and subtype id, and a delete statement removes a
 * whole group. The stream parser maps the API status key to SubtypeProgramStatusId and hands any
 * other key it does not match to the base class parser.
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
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import app.core.SecurityProvider;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class SubTypeDataEntity extends BaseSyncEntity {

    public static final String TABLE_NAME = "auditsubTypeDatas";

    //API JSON FIELDS
    public static final String JSON_SUBTYPEDATA_KEY = "SubTypeDataList";

    public static final String COLUMN_AUDIT_PROGRAM_ENTITY_ID = "AuditProgramEntityId";
    public static final String COLUMN_AUDIT_ID = "AuditId";
    public static final String COLUMN_DEPT_HIERAACHY = "Hierarchy";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_SUBTYPE_ID = "SubTypeDataId";
    public static final String COLUMN_SUBTYPE_DATA_NAME = "SubTypeDataName";
    public static final String COLUMN_AUDIT_UID = "AuditUid";
    public static final String COLUMN_SUBTYPE_PROGRAM_STATUS_ID = "SubTypeProgramStatusID";

    public String AuditProgramEntityId;
    public Long AuditId;
    public String DeptHierarchy;
    public Long Id;
    public Long SubTypeDataId;
    public String SubTypeDataName;
    public String AuditUId;
    /**
     * Starts at 0, which the no-argument constructor and the stream parser keep when the status
     * key is absent or null. The JSON and cursor constructors overwrite it with whatever their
     * reader returns.
     */
    public Long SubtypeProgramStatusId = 0L;

    public SubTypeDataEntity(JSONObject json) {
        super(json);

        this.AuditProgramEntityId = jsonToString(json, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        this.AuditId = jsonToLong(json, COLUMN_AUDIT_ID);
        this.DeptHierarchy = jsonToString(json, COLUMN_DEPT_HIERAACHY);
        this.Id = jsonToLong(json, COLUMN_ID);
        this.SubTypeDataId = jsonToLong(json, COLUMN_SUBTYPE_ID);
        this.SubTypeDataName = jsonToString(json, COLUMN_SUBTYPE_DATA_NAME);
        this.AuditUId = jsonToString(json, COLUMN_AUDIT_UID);
        this.SubtypeProgramStatusId = jsonToLong(json, COLUMN_SUBTYPE_PROGRAM_STATUS_ID);
    }

    /**
     * The base sync columns are added after these. No column here is UNIQUE, so several rows may
     * share Id or SubTypeDataId.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, "TEXT");
        pairs.put(COLUMN_AUDIT_ID, "INTEGER");
        pairs.put(COLUMN_DEPT_HIERAACHY, "TEXT");
        pairs.put(COLUMN_ID, "INTEGER");
        pairs.put(COLUMN_SUBTYPE_ID, "INTEGER");
        pairs.put(COLUMN_SUBTYPE_DATA_NAME, "TEXT");
        pairs.put(COLUMN_AUDIT_UID, "TEXT");
        pairs.put(COLUMN_SUBTYPE_PROGRAM_STATUS_ID, "INTEGER");
        BaseSyncEntity.getColumnsWithTypeArray(pairs);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public SubTypeDataEntity(Cursor cursor) {
        super(cursor);
        this.AuditProgramEntityId = dbToString(cursor, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        this.AuditId = dbToLong(cursor, COLUMN_AUDIT_ID);
        this.DeptHierarchy = dbToString(cursor, COLUMN_DEPT_HIERAACHY);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.SubTypeDataId = dbToLong(cursor, COLUMN_SUBTYPE_ID);
        this.SubTypeDataName = dbToString(cursor, COLUMN_SUBTYPE_DATA_NAME);
        this.AuditUId = dbToString(cursor, COLUMN_AUDIT_UID);
        this.SubtypeProgramStatusId = dbToLong(cursor, COLUMN_SUBTYPE_PROGRAM_STATUS_ID);
    }

    /**
     * The reader must already be inside an object, with endObject left to the caller. Null values
     * are skipped, which leaves fields null and the status id 0. AuditProgramEntityId and the
     * column-named status key are not cases here, so they reach the base parser.
     */
    public static SubTypeDataEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        SubTypeDataEntity subTypeDataEntity = new SubTypeDataEntity();
        while (reader.hasNext()) {
            final String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_AUDIT_ID:
                    subTypeDataEntity.AuditId = reader.nextLong();
                    break;
                case COLUMN_DEPT_HIERAACHY:
                    subTypeDataEntity.DeptHierarchy = reader.nextString();
                    break;
                case COLUMN_ID:
                    subTypeDataEntity.Id = reader.nextLong();
                    break;
                case COLUMN_SUBTYPE_ID:
                    subTypeDataEntity.SubTypeDataId = reader.nextLong();
                    break;
                case COLUMN_SUBTYPE_DATA_NAME:
                    subTypeDataEntity.SubTypeDataName = reader.nextString();
                    break;
                case COLUMN_AUDIT_UID:
                    subTypeDataEntity.AuditUId = reader.nextString();
                    break;
                // The API sends the status id under a different key than the column name
                case "SubTypeXrefProgramStatusID":
                    subTypeDataEntity.SubtypeProgramStatusId = reader.nextLong();
                    break;

                default:
                    // The base parser gets the entity so it can fill the fields it knows. It has
                    // to consume the value, so the next nextName call finds a name.
                    BaseSyncEntity.ParseFromJsonStream(name, subTypeDataEntity, reader);
                    break;
            }
        }
        return subTypeDataEntity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        // Base values are written first, so on a shared key the value from this class replaces
        // them.
        super.getValues(pairs);

        pairs.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, AuditProgramEntityId);
        pairs.put(COLUMN_AUDIT_ID, AuditId);
        pairs.put(COLUMN_DEPT_HIERAACHY, DeptHierarchy);
        pairs.put(COLUMN_ID, Id);
        pairs.put(COLUMN_SUBTYPE_ID, SubTypeDataId);
        pairs.put(COLUMN_SUBTYPE_DATA_NAME, SubTypeDataName);
        pairs.put(COLUMN_AUDIT_UID, AuditUId);
        pairs.put(COLUMN_SUBTYPE_PROGRAM_STATUS_ID, SubtypeProgramStatusId);
    }

    public SubTypeDataEntity() {
    }

    public static String getSubTypeDataEntityByProgramIdAndSubTypeDataId() {
        // Selects only the EntityId column, which this class does not declare. It takes two bind
        // arguments in order: the program key text, then the subtype id.
        String sql = String.format("select %s from %s where %s=? and  %s=?"
                , "EntityId",TABLE_NAME,
                COLUMN_AUDIT_PROGRAM_ENTITY_ID, COLUMN_SUBTYPE_ID);

        return sql;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }


    public static String getSQLStatementListByAuditEntityId() {
        // Takes one bind argument, the AuditProgramEntityId, and sorts by SubTypeDataName ignoring
        // ASCII case.
        String sql =  String.format("select * from %s where %s=? order by %s", TABLE_NAME,COLUMN_AUDIT_PROGRAM_ENTITY_ID,
                COLUMN_SUBTYPE_DATA_NAME + " collate nocase asc");

        return sql;
    }

    public static String deleteAllSubtypeDataByEntityIdStatement(String auditEntityId) {
        // Single quotes are doubled so the id stays inside the SQL literal
        return String.format("delete from %s where %s='%s'"
                , TABLE_NAME,
                COLUMN_AUDIT_PROGRAM_ENTITY_ID, String.valueOf(auditEntityId).replace("'", "''"));
    }

    public static class SubTypeDataEntitySerializer implements JsonSerializer<SubTypeDataEntity> {

        @Override
        public JsonElement serialize(SubTypeDataEntity src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();
            BaseEntity.getDateFormatWithTime();

            // Null values are left out, so an entity with only a name serializes to an object
            // holding SubTypeDataName alone.
            if (src.SubTypeDataId != null) {
                jsonObject.addProperty(COLUMN_SUBTYPE_ID, src.SubTypeDataId);
            }
            SecurityProvider security = SecurityProvider.getInstance();
            security.getCurrentUser();

            if (src.SubTypeDataName != null) {
                jsonObject.addProperty(COLUMN_SUBTYPE_DATA_NAME, src.SubTypeDataName);
            }
            // The AuditUid key carries AuditProgramEntityId. The AuditUId field itself is not
            // written.
            if (src.AuditProgramEntityId != null) {
                jsonObject.addProperty(COLUMN_AUDIT_UID, src.AuditProgramEntityId);
            }

            return jsonObject;
        }

    }
}
