/*
 * Maps an additional-employee entry of an audit between JSON, SQLite rows and ContentValues. Each
 * entry is tied to a program entity through ProgramEntityId, and to a parent object through the
 * ParentObjectId column, which is held in auditParentObjectId. The entries for one program entity
 * are listed by a parameterized select. They are removed together by a delete statement that puts
 * the id into the SQL as a quoted literal. The serializer sends only Id and Description and leaves
 * out either one when it is null.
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

public class AuditAdditionalEmployees extends BaseEntity {
    public static final String TABLE_NAME = "auditAdditionalEmployees";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PARENT_OBJECT_ID = "ParentObjectId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PROGRAM_ENTITYID = "ProgramEntityId";
    public final static String JSON_AUDIT_ADDITIONAL_EMPLOYEES_KEY = "AdditionalEmployees";

    public AuditAdditionalEmployees(JSONObject jsonObject) {
        super(jsonObject);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.auditParentObjectId = jsonToLong(jsonObject, COLUMN_PARENT_OBJECT_ID);
        this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        this.ProgramEntityId = jsonToString(jsonObject, COLUMN_PROGRAM_ENTITYID);
    }

    /**
     * There is no where clause, so the statement clears the entries for every program entity.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Reads the parent link from the ParentObjectId column into auditParentObjectId.
     */
    public AuditAdditionalEmployees(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.auditParentObjectId = dbToLong(cursor, COLUMN_PARENT_OBJECT_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
        this.ProgramEntityId = dbToString(cursor, COLUMN_PROGRAM_ENTITYID);
    }

    /**
     * The base columns are added through BaseEntity.getColumnsWithTypeArray2, so this table gets
     * whatever base column set that method defines.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_PARENT_OBJECT_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_PROGRAM_ENTITYID, "TEXT");
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditAdditionalEmployees.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public String Description;
    public Long Id;
    public String ProgramEntityId;
    /**
     * The field name differs from its column name, ParentObjectId; only the
     * COLUMN_PARENT_OBJECT_ID constant ties the two together.
     */
    public Long auditParentObjectId;

    /**
     * The single ? binds to ProgramEntityId, and rows sort by Description ignoring case.
     */
    public static String getSQLStatementListByProgramTypeId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_PROGRAM_ENTITYID,
                COLUMN_DESCRIPTION
        );
    }

    /**
     * The id is written into the SQL text rather than bound. For example, ab'c gives where
     * ProgramEntityId='ab''c'. A null id is formatted as the text null inside the quotes.
     */
    public static String deleteAllAdditionalEmployeesByEntityIdStatement(String entityId) {
        // Quotes are doubled so the id cannot end the SQL string literal
        String escapedEntityId = entityId == null ? null : entityId.replace("'", "''");
        return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_PROGRAM_ENTITYID, escapedEntityId);
    }

    /**
     * Yields select * from (auditAdditionalEmployees) where Id=? with an empty suffix, so the Id
     * is the only argument to bind.
     */
    public static String selectStatementById() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_ID,
                "");
    }

    public AuditAdditionalEmployees() {
        super();
    }

    /**
     * Null fields are omitted rather than written as JSON null. An instance that has only
     * Description set yields an object with a Description key and no Id key. ProgramEntityId and
     * the parent link are never sent.
     */
    public static class AuditAdditionalEmployeesSerializer implements JsonSerializer<AuditAdditionalEmployees> {
        @Override
        public JsonElement serialize(AuditAdditionalEmployees src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            if (src.Id != null) {
                result.addProperty(COLUMN_ID, src.Id);
            }
            if (src.Description != null) {
                result.addProperty(COLUMN_DESCRIPTION, src.Description);
            }
            return result;
        }
    }

    /**
     * Reads all four fields from an object the caller has already opened; ParentObjectId fills
     * auditParentObjectId. Nulls and unknown keys are skipped, so those fields keep their
     * defaults.
     */
    public static AuditAdditionalEmployees ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditAdditionalEmployees result = new AuditAdditionalEmployees();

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
                case COLUMN_PROGRAM_ENTITYID:
                    result.ProgramEntityId = reader.nextString();
                    break;
                case COLUMN_PARENT_OBJECT_ID:
                    result.auditParentObjectId = reader.nextLong();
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
     * Writes auditParentObjectId back under ParentObjectId so that the row round-trips with the
     * cursor constructor.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_PARENT_OBJECT_ID, auditParentObjectId);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PROGRAM_ENTITYID, ProgramEntityId);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
