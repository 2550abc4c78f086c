/*
 * Maps one audit acknowledgement row between a JSON object, a streamed JSON reader, a SQLite
 * cursor and ContentValues, and builds the SQL that creates, queries and clears its table.
 * BaseEntity handles the shared fields in each constructor and in getValues, next to the four
 * columns declared here. Rows are grouped by program entity id: the list queries and deletes
 * filter on it, either through a bound placeholder or an escaped literal. A nested Gson serializer
 * writes the entity back to JSON.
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

import app.core.DatabaseManager;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class AuditAcknowledgeDetailsEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditAcknowledgeDetails";
    public static final String COLUMN_QuestionComplete = "IsQuestionnaireCompleted";
    public static final String COLUMN_RecordUID = "RecordUID";
    public static final String COLUMN_FormUID = "FormUID";
    public static final String COLUMN_PROGRAM_ENTITYID = "ProgramEntityId";
    public Long questionComplete;
    public String recordUid;
    public String formUid;
    public String ProgramEntityId;

    public static final String JSON_AUDIT_ACKNOWLEDGEMENT_KEY = "AcknowledgeDetails";

    public AuditAcknowledgeDetailsEntity() {
        super();
    }

    /**
     * The base constructor reads its shared fields first; then each key here is read through the
     * base JSON helpers.
     */
    public AuditAcknowledgeDetailsEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.questionComplete = this.jsonToLong(jsonObject, COLUMN_QuestionComplete);
        this.formUid = this.jsonToString(jsonObject, COLUMN_FormUID);
        this.recordUid = this.jsonToString(jsonObject, COLUMN_RecordUID);
        this.ProgramEntityId = this.jsonToString(jsonObject, COLUMN_PROGRAM_ENTITYID);
    }

    public AuditAcknowledgeDetailsEntity(Cursor cursor) {
        super(cursor);
        this.questionComplete = this.dbToLong(cursor, COLUMN_QuestionComplete);
        this.formUid = this.dbToString(cursor, COLUMN_FormUID);
        this.recordUid = this.dbToString(cursor, COLUMN_RecordUID);
        this.ProgramEntityId = this.dbToString(cursor, COLUMN_PROGRAM_ENTITYID);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Collects column-name-to-SQL-type pairs, this entity's columns first and then the base ones,
     * for getCreateStatement to turn into a CREATE TABLE statement.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        columns.put(COLUMN_QuestionComplete, "INTEGER");
        columns.put(COLUMN_RecordUID, "TEXT");
        columns.put(COLUMN_FormUID, "TEXT");
        columns.put(COLUMN_PROGRAM_ENTITYID, "TEXT");
        BaseEntity.getColumnsWithTypeArray2(columns);
    }

    public static String getCreateStatement() {
        ContentValues columns = new ContentValues();
        getColumnsWithTypeArray(columns);
        return BaseEntity.composeCreateStatement(TABLE_NAME, columns);
    }

    public static String deleteAllAcknowledgementByEntityIdStatement(String contentEntityId) {
        // Single quotes are doubled so the id cannot end the SQL string literal
        String escapedEntityId = contentEntityId != null ? contentEntityId.replace("'", "''") : null;
        // A null id is formatted as the word null, so the statement then matches only rows whose
        // id is that text.
        return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_PROGRAM_ENTITYID, escapedEntityId);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Both list queries bind the program entity id to their single placeholder; this one orders
     * record ids ignoring case, while the one below uses SQLite's default binary comparison.
     */
    public static String getSQLStatementListByProgramEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", AuditAcknowledgeDetailsEntity.TABLE_NAME,
                AuditAcknowledgeDetailsEntity.COLUMN_PROGRAM_ENTITYID, AuditAcknowledgeDetailsEntity.COLUMN_RecordUID);
    }

    public static String clearSQLStatementForauditAcknowledgementByEntityId() {
        return String.format("delete from %s where %s=?", AuditAcknowledgeDetailsEntity.TABLE_NAME,
                AuditAcknowledgeDetailsEntity.COLUMN_PROGRAM_ENTITYID);
    }

    public static String getSQLStatementListByProgramTypeId() {
        return String.format("select * from %s where %s=? order by %s", TABLE_NAME,
                COLUMN_PROGRAM_ENTITYID, COLUMN_RecordUID);
    }

    @Override
    public void getValues(ContentValues values) {
        // This entity's columns are put before the base fields; a null Long or String is stored as
        // SQL NULL.
        values.put(COLUMN_QuestionComplete, this.questionComplete);
        values.put(COLUMN_RecordUID, this.recordUid);
        values.put(COLUMN_FormUID, this.formUid);
        values.put(COLUMN_PROGRAM_ENTITYID, this.ProgramEntityId);
        super.getValues(values);
    }

    /**
     * Expects the reader to be positioned inside an object already: it reads name/value pairs
     * until hasNext is false and leaves the closing brace for the caller. Null values and unknown
     * keys are skipped, so those fields stay null; ProgramEntityId is not read here and stays
     * null. A non-numeric completion value makes nextLong throw.
     */
    public static AuditAcknowledgeDetailsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditAcknowledgeDetailsEntity entity = new AuditAcknowledgeDetailsEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_QuestionComplete:
                    entity.questionComplete = reader.nextLong();
                    break;
                case COLUMN_RecordUID:
                    entity.recordUid = reader.nextString();
                    break;
                case COLUMN_FormUID:
                    entity.formUid = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    public static void clearAuditacknowledgementByEntity(String programEntity) {
        String selectStatement = AuditAcknowledgeDetailsEntity.clearSQLStatementForauditAcknowledgementByEntityId();
        // The id is bound rather than inlined, so quotes need no escaping; String.valueOf turns a
        // null id into the text null.
        DatabaseManager.getInstance().execSqlWithArgs(selectStatement, new String[]{String.valueOf(programEntity)});
    }

    public static String selectStatementById() {
        // Filters on the completion column with one placeholder; the third slot receives an empty
        // string and adds only a trailing space.
        return String.format("select * from (%s) where %s=? %s", AuditAcknowledgeDetailsEntity.TABLE_NAME,
                AuditAcknowledgeDetailsEntity.COLUMN_QuestionComplete, "");
    }

    public static class AuditAcknowledgementSerializer implements JsonSerializer<AuditAcknowledgeDetailsEntity> {
        @Override
        public JsonElement serialize(AuditAcknowledgeDetailsEntity auditAcknowledgeDetailsEntity, Type type,
                                     JsonSerializationContext context) {
            JsonObject object = new JsonObject();

            // Each of the three fields is written only when non-null, so absent values are left
            // out rather than written as JSON null; ProgramEntityId and the base fields are not
            // written.
            if (auditAcknowledgeDetailsEntity.questionComplete != null) {
                object.addProperty(COLUMN_QuestionComplete, auditAcknowledgeDetailsEntity.questionComplete);
            }
            if (auditAcknowledgeDetailsEntity.formUid != null) {
                object.addProperty(COLUMN_FormUID, auditAcknowledgeDetailsEntity.formUid);
            }
            if (auditAcknowledgeDetailsEntity.recordUid != null) {
                object.addProperty(COLUMN_RecordUID, auditAcknowledgeDetailsEntity.recordUid);
            }

            return object;
        }
    }
}
