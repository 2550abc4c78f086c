/*
 * Holds one audit team member and moves it between an org.json object, a Gson streaming reader, a
 * SQLite cursor and ContentValues, with the schema built from the same column names. Members are
 * grouped by ProgramEntityId, a text key. One query lists a group sorted by Description, and one
 * statement deletes a whole group. Id has no uniqueness constraint, so the same Id can appear in
 * several rows, for example under different ProgramEntityId values. The nested serializer sends
 * back only Id and Description.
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

public class AuditTeamMemberEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditteamleaders";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PARENT_OBJECT_ID = "ParentObjectId";
    public static final String COLUMN_ISACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PROGRAM_ENTITYID = "ProgramEntityId";

    //API JSON FIELDS
    public static final String JSON_AUDIT_TEAM_MEMBER_KEY = "AuditTeamMembers";

    public Long Id;
    public Long auditParentObjectId;
    /**
     * A primitive, so when the stream parser skips a null or absent IsActive, the value stays
     * false rather than null.
     */
    public boolean isActive;
    public String Description;
    public String ProgramEntityId;

    public AuditTeamMemberEntity(JSONObject json) {
        super(json);

        this.Id = jsonToLong(json, COLUMN_ID);
        this.auditParentObjectId = jsonToLong(json, COLUMN_PARENT_OBJECT_ID);
        this.isActive = jsonToBoolean(json, COLUMN_ISACTIVE);
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
        this.ProgramEntityId = jsonToString(json, COLUMN_PROGRAM_ENTITYID);
    }

    /**
     * Id is plain INTEGER without UNIQUE, and the base columns come from getColumnsWithTypeArray2
     * rather than getColumnsWithTypeArray.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER");
        pairs.put(COLUMN_PARENT_OBJECT_ID, "INTEGER");
        pairs.put(COLUMN_ISACTIVE, "INTEGER");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        pairs.put(COLUMN_PROGRAM_ENTITYID, "TEXT");
        BaseEntity.getColumnsWithTypeArray2(pairs);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditTeamMemberEntity.getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public AuditTeamMemberEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.auditParentObjectId = dbToLong(cursor, COLUMN_PARENT_OBJECT_ID);
        this.isActive = dbToBoolean(cursor, COLUMN_ISACTIVE);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
        this.ProgramEntityId = dbToString(cursor, COLUMN_PROGRAM_ENTITYID);
    }

    /**
     * The reader must already be inside an object; members are read up to its end, and endObject
     * is left to the caller. Null values and unknown keys are skipped, leaving the defaults.
     */
    public static AuditTeamMemberEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditTeamMemberEntity auditTeamMemberEntity = new AuditTeamMemberEntity();
        while (reader.hasNext()) {
            final String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    auditTeamMemberEntity.Id = reader.nextLong();
                    break;
                case COLUMN_PARENT_OBJECT_ID:
                    auditTeamMemberEntity.auditParentObjectId = reader.nextLong();
                    break;
                case COLUMN_ISACTIVE:
                    auditTeamMemberEntity.isActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    auditTeamMemberEntity.Description = reader.nextString();
                    break;
                case COLUMN_PROGRAM_ENTITYID:
                    auditTeamMemberEntity.ProgramEntityId = reader.nextString();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }
        return auditTeamMemberEntity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(COLUMN_ID, Id);
        pairs.put(COLUMN_PARENT_OBJECT_ID, auditParentObjectId);
        // isActive always has a value, so this column gets 1 or 0 and never NULL.
        pairs.put(COLUMN_ISACTIVE, isActive);
        pairs.put(COLUMN_DESCRIPTION, Description);
        pairs.put(COLUMN_PROGRAM_ENTITYID, ProgramEntityId);
        super.getValues(pairs);
    }

    public AuditTeamMemberEntity() {
    }

    public static String getSQLStatementListByProgramTypeId() {
        // Takes one bind argument, the ProgramEntityId text, and sorts by Description ignoring
        // ASCII case.
        String sql = String.format("select * from %s where %s=? order by %s collate nocase asc"
                , TABLE_NAME,
                COLUMN_PROGRAM_ENTITYID,COLUMN_DESCRIPTION);

        return sql;
    }

    public static String selectStatementById() {
        // With the empty third argument, the string becomes "select * from (auditteamleaders)
        // where Id=? " with one bind argument. Since Id is not unique, it can return several rows.
        String sql = String.format("select * from (%s) where %s=? %s"
                , TABLE_NAME,
                COLUMN_ID, "");

        return sql;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * For example, an id of O'Brien becomes 'O''Brien' in the WHERE clause. String.valueOf turns a
     * null id into the text null, so the call then deletes rows whose ProgramEntityId is the
     * string null.
     */
    public static String deleteAllTeamMembersByEntityIdStatement(String auditEntityId) {
        // Single quotes are doubled so the id stays inside the SQL literal
        return String.format("delete from %s where %s='%s'"
                , TABLE_NAME,
                COLUMN_PROGRAM_ENTITYID, String.valueOf(auditEntityId).replace("'", "''"));
    }

    /**
     * Writes each of Id and Description only when it is non-null, so an entity with neither
     * serializes to an empty object {}.
     */
    public static class AuditTeamMembersSerializer implements JsonSerializer<AuditTeamMemberEntity> {

        @Override
        public JsonElement serialize(AuditTeamMemberEntity src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();

            if (src.Id != null) {
                jsonObject.addProperty(COLUMN_ID, src.Id);
            }

            if (src.Description != null) {
                jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);
            }

            return jsonObject;
        }

    }
}
