/*
 * Represents an additional contractor attached to an audit and moves it between server JSON, the
 * auditAuditContractors table and ContentValues. Rows are grouped by the text ProgramEntityId,
 * which drives both the listing query and the bulk delete. The parent id is stored under the
 * ParentObjectId key and column, but the field is named auditParentObjectId. The serializer writes
 * only the Id and Description that are not null, and the base columns come from
 * getColumnsWithTypeArray2 rather than getColumnsWithTypeArray.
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

public class AuditContractors extends BaseEntity {


        public Long Id;
        public String Description, ProgramEntityId;
        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_PARENT_OBJECT_ID = "ParentObjectId";
        public static final String COLUMN_DESCRIPTION = "Description";
        public static final String COLUMN_PROGRAM_ENTITYID = "ProgramEntityId";

        /**
         * Read from and written to the ParentObjectId key and column. The field name differs from
         * the column name, so a search by column name does not lead here.
         */
        public Long auditParentObjectId;
        public static final String JSON_AUDIT_ADDITIONAL_CONTRACTORS_KEY = "AdditionalContractors";

        public static final String TABLE_NAME = "auditAuditContractors";

        public AuditContractors() {
        }

        /**
         * Builds a delete for every contractor row of one program entity, embedding the id as a
         * quoted literal rather than a placeholder. A null id is formatted as the text null,
         * giving where ProgramEntityId='null'.
         */
        public static String deleteAllAdditionalContractorsByEntityIdStatement(String entityId) {
            // single quotes are doubled so the id stays inside the SQL string literal
            String escapedId = entityId != null ? entityId.replace("'", "''") : null;
            // For the id O'Brien, the statement ends in ProgramEntityId='O''Brien', which SQLite
            // compares as O'Brien.
            return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_PROGRAM_ENTITYID, escapedId);
        }

        public AuditContractors(JSONObject source) {
            super(source);
            Id = jsonToLong(source, COLUMN_ID);
            auditParentObjectId = jsonToLong(source, COLUMN_PARENT_OBJECT_ID);
            Description = jsonToString(source, COLUMN_DESCRIPTION);
            ProgramEntityId = jsonToString(source, COLUMN_PROGRAM_ENTITYID);
        }

        // from Cursor
        public AuditContractors(Cursor data) {
            super(data);
            Id = dbToLong(data, COLUMN_ID);
            auditParentObjectId = dbToLong(data, COLUMN_PARENT_OBJECT_ID);
            Description = dbToString(data, COLUMN_DESCRIPTION);
            ProgramEntityId = dbToString(data, COLUMN_PROGRAM_ENTITYID);
        }

        /**
         * Reads the members of an object that is already open and stops when hasNext is false, so
         * opening and closing the object is left to the caller. Null values and unknown keys are
         * skipped.
         */
        public static AuditContractors ParseFromJsonStream(JsonReader reader) throws IOException {
            AuditContractors result = new AuditContractors();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                switch (name) {
                    case COLUMN_DESCRIPTION:
                        result.Description = reader.nextString();
                        break;
                    case COLUMN_ID:
                        result.Id = reader.nextLong();
                        break;
                    case COLUMN_PARENT_OBJECT_ID:
                        result.auditParentObjectId = reader.nextLong();
                        break;
                    case COLUMN_PROGRAM_ENTITYID:
                        result.ProgramEntityId = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            return result;
        }

        public static String getCreateStatement() {
            ContentValues columnsMap = new ContentValues();
            getColumnsWithTypeArray(columnsMap);
            return composeCreateStatement(TABLE_NAME, columnsMap);
        }

        protected static void getColumnsWithTypeArray(ContentValues columnsMap) {
            columnsMap.put(COLUMN_ID, "INTEGER");
            columnsMap.put(COLUMN_PARENT_OBJECT_ID, "INTEGER");
            columnsMap.put(COLUMN_DESCRIPTION, "TEXT");
            columnsMap.put(COLUMN_PROGRAM_ENTITYID, "TEXT");
            // Base columns are added through getColumnsWithTypeArray2 rather than
            // getColumnsWithTypeArray, after the four columns above.
            BaseEntity.getColumnsWithTypeArray2(columnsMap);
        }

        public static String getClearStatement (){
            return String.format("delete from %s", TABLE_NAME);
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public void getValues(ContentValues values) {
            // These four go in before super.getValues, so the base class's value wins for any key
            // it also writes.
            values.put(COLUMN_ID, Id);
            values.put(COLUMN_PARENT_OBJECT_ID, auditParentObjectId);
            values.put(COLUMN_DESCRIPTION, Description);
            values.put(COLUMN_PROGRAM_ENTITYID, ProgramEntityId);
            super.getValues(values);
        }

        public static String getSQLStatementListByProgramTypeId(){
            // Filters on ProgramEntityId, bound to the single placeholder, and sorts by
            // Description ignoring case.
            return String.format("select * from %s where %s=? order by %s collate nocase asc",
                    TABLE_NAME, COLUMN_PROGRAM_ENTITYID, COLUMN_DESCRIPTION);
        }

        public static class AuditContractorsSerializer implements JsonSerializer<AuditContractors> {
            @Override
            public JsonElement serialize(AuditContractors arg0, Type arg1, JsonSerializationContext arg2) {
                JsonObject result = new JsonObject();
                // Null fields are left out of the JSON entirely rather than sent as JSON null.
                if (arg0.Id != null) result.addProperty(COLUMN_ID, arg0.Id);
                if (arg0.Description != null) result.addProperty(COLUMN_DESCRIPTION, (arg0.Description));
                return result;
            }
        }

        public static String selectStatementById() {
            // Formats to "select * from (auditAuditContractors) where Id=? ", with one placeholder
            // for the contractor Id. The empty third argument adds nothing.
            return String.format("select * from (%s) where %s=? %s"
                    ,TABLE_NAME,AuditContractors.COLUMN_ID,"");
        }
}
