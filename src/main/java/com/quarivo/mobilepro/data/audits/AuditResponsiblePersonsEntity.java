/*
 * Maps one responsible-person record between a server JSON payload, a SQLite row in
 * auditResponsiblePersons and an outgoing Gson object. An instance is filled from an org.json
 * object, a database Cursor or a streaming JsonReader, and getValues writes it back into
 * ContentValues for insert or update. Static helpers return the SQL text that creates, clears,
 * filters and deletes rows of the table. The SQL text, the JSON keys and the ContentValues keys
 * all come from the same COLUMN_ constants, so renaming a constant changes the schema and the wire
 * format together.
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

public class AuditResponsiblePersonsEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditResponsiblePersons";
    public static final String JSON_AUDIT_RESPONSIBLE_PERSONS_KEY = "ContactResponsiblePersons";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PARENT_OBJECT_ID = "ParentObjectId";
    public static final String COLUMN_PROGRAM_ENTITYID = "ProgramEntityId";

    public Long Id;
    public Long auditParentObjectId;
    public String Description;
    public String ProgramEntityId;

    // ctor
    public AuditResponsiblePersonsEntity() {}

    /** JSON to entity
     * @param json
     */
    public AuditResponsiblePersonsEntity(JSONObject json) {
        super(json);
        this.Id = super.jsonToLong(json,COLUMN_ID);
        this.auditParentObjectId = super.jsonToLong(json,COLUMN_PARENT_OBJECT_ID);
        this.Description = super.jsonToString(json,COLUMN_DESCRIPTION);
        this.ProgramEntityId = super.jsonToString(json,COLUMN_PROGRAM_ENTITYID);
    }

    /** DB to entity
     * @param cursor
     */
    public AuditResponsiblePersonsEntity(Cursor cursor) {
        super(cursor);
        this.Id = super.dbToLong(cursor, COLUMN_ID);
        this.auditParentObjectId = super.dbToLong(cursor, COLUMN_PARENT_OBJECT_ID);
        this.Description = super.dbToString(cursor, COLUMN_DESCRIPTION);
        this.ProgramEntityId = super.dbToString(cursor, COLUMN_PROGRAM_ENTITYID);
    }

    /**
     * parse stream
     *
     */
    public static AuditResponsiblePersonsEntity ParseFromJsonStream(JsonReader jReader) throws IOException {
        // Expects the reader positioned just inside an object, after beginObject; the loop stops
        // at the closing brace without consuming it, so the caller must call endObject. Keys with
        // a JSON null value are skipped and leave the field null, and every key other than the
        // four columns is skipped too, so extra server fields never reach the entity.
        AuditResponsiblePersonsEntity entity = new AuditResponsiblePersonsEntity();
            while (jReader.hasNext()) {
                String name = jReader.nextName();

                if (jReader.peek() == JsonToken.NULL) {
                    jReader.skipValue();
                    continue;
                }
                switch (name) {
                    case COLUMN_ID : {
                        entity.Id = jReader.nextLong();
                        break;
                    }
                    case COLUMN_DESCRIPTION : {
                        entity.Description = jReader.nextString();
                        break;
                    }
                    case COLUMN_PARENT_OBJECT_ID : {
                        entity.auditParentObjectId = jReader.nextLong();
                        break;
                    }
                    case COLUMN_PROGRAM_ENTITYID : {
                        entity.ProgramEntityId = jReader.nextString();
                        break;
                    }

                    default :
                        jReader.skipValue();

                }
            }
        return entity;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Statement for delete all rows by programEntityId
     *
     */
    public static String deleteAllResponsiblePersonsByEntityIdStatement(String programeEntityId){
        // quotes are doubled so the id cannot break out of the SQL literal
        String safeEntityId = programeEntityId != null ? programeEntityId.replace("'", "''") : null;
        // For the id a'b this yields delete from auditResponsiblePersons where
        // ProgramEntityId='a''b'; a null id is formatted as the text null, giving
        // ProgramEntityId='null'.
        return String.format("delete from %s where %s=\'%s\'", TABLE_NAME, COLUMN_PROGRAM_ENTITYID, safeEntityId);
    }

    /**
     * A list of fields
     *
     */
    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        // ContentValues serves only as a map from column name to SQL type here, which
        // composeCreateStatement turns into the create statement after the base columns are added
        // below.
        columnsWithType.put(COLUMN_ID, "INTEGER");
        columnsWithType.put(COLUMN_PARENT_OBJECT_ID, "INTEGER");
        columnsWithType.put(COLUMN_DESCRIPTION, "TEXT");
        columnsWithType.put(COLUMN_PROGRAM_ENTITYID, "TEXT");

        BaseEntity.getColumnsWithTypeArray2(columnsWithType);
    }

    public static String getCreateStatement() {

        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);

        return BaseEntity.composeCreateStatement(TABLE_NAME, cv);
    }

    /**
     * Select statement
     *
     */
    public static String getSQLStatementListByProgramTypeId() {
        // The caller binds the ProgramEntityId value to the single placeholder; rows come back
        // sorted by Description ignoring case, so alice sorts before Bob.
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_PROGRAM_ENTITYID,
                COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // The own columns are put first and super.getValues runs last; since ContentValues.put
        // replaces an existing key, a base value under the same column name would win.
        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_PARENT_OBJECT_ID, this.auditParentObjectId);
        values.put(COLUMN_DESCRIPTION, this.Description);
        values.put(COLUMN_PROGRAM_ENTITYID, this.ProgramEntityId);
        super.getValues(values);
    }

    public static String selectStatementById() {
        // Formats to select * from (auditResponsiblePersons) where Id=? with a trailing space; the
        // caller binds the Id.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, "");
    }

    static public class AuditResponsiblePersonsSerializer implements JsonSerializer<AuditResponsiblePersonsEntity> {
        @Override
        public JsonElement serialize(AuditResponsiblePersonsEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jo = new JsonObject();

            // Only Id and Description are sent, each only when non-null, so an entity with Id 7
            // and no description serializes as {"Id":7}; the parent and program ids are not
            // written by this serializer.
            if (src.Id != null) {
                jo.addProperty(COLUMN_ID, src.Id);
            }
            if(src.Description != null){
                jo.addProperty(COLUMN_DESCRIPTION, src.Description);
            }
            return jo;
        }
    }
}
