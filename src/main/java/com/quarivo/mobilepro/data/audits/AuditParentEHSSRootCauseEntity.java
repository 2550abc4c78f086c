/*
 * Maps one root-cause lookup record between JSON objects, a gson token stream, SQLite cursor rows
 * and ContentValues for writing. The column constants double as JSON keys, so the JSON, stream and
 * database paths all read and write the same names. Static helpers build the SQL that creates the
 * table, empties it and lists the rows for one program type. The field AuditProgramTypeId is read
 * from and written to the ProgramTypeId column and key, and it is kept as text.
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

public class AuditParentEHSSRootCauseEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditparentehssrootcause";

    public static final String COLUMN_ID = "Id";

    public static final String IS_ACTIVE = "IsActive";

    public static final String COLUMN_PROGRAM_TYPE_ID = "ProgramTypeId";

    public static final String COLUMN_DESCRIPTION = "Description";

    public static final String JSON_EHSS_ROOT_CAUSE_KEY = "RootCauseId";

    public Long Id;
    public Boolean IsActive;
    public String AuditProgramTypeId;
    public String Description;

    public AuditParentEHSSRootCauseEntity(JSONObject json) {
        super(json);

        Id = this.jsonToLong(json, COLUMN_ID);
        IsActive = this.jsonToBoolean(json, IS_ACTIVE);
        AuditProgramTypeId = this.jsonToString(json, COLUMN_PROGRAM_TYPE_ID);
        Description = this.jsonToString(json, COLUMN_DESCRIPTION);
    }

    public AuditParentEHSSRootCauseEntity(Cursor cursor) {
        super(cursor);

        Id = this.dbToLong(cursor, COLUMN_ID);
        IsActive = this.dbToBoolean(cursor, IS_ACTIVE);
        AuditProgramTypeId = this.dbToString(cursor, COLUMN_PROGRAM_TYPE_ID);
        Description = this.dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public AuditParentEHSSRootCauseEntity() {

    }

    /**
     * Reads the name/value pairs of the current object until hasNext is false. It never calls
     * beginObject or endObject, so the caller must open the object first and close it afterwards.
     * A key that is missing or null leaves its field null. A value of the wrong JSON type, such as
     * text under Id, makes the reader throw.
     */
    public static AuditParentEHSSRootCauseEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        AuditParentEHSSRootCauseEntity entity = new AuditParentEHSSRootCauseEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // This check must come before the switch, because nextLong, nextBoolean and nextString
            // cannot read a JSON null. Skipping the null consumes it and keeps the field null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_PROGRAM_TYPE_ID:
                    entity.AuditProgramTypeId = reader.nextString();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                // skipValue consumes an unknown value whole, nested objects and arrays included,
                // so the next nextName call lands on a name.
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Puts each column with its data type into the given values.
     */
    protected static void getColumnsWithTypeArray(ContentValues array) {
        // Because Id is UNIQUE, a second row with the same Id violates the constraint rather than
        // adding a duplicate.
        array.put(COLUMN_ID, "INTEGER UNIQUE");
        array.put(IS_ACTIVE, "INTEGER");
        array.put(COLUMN_PROGRAM_TYPE_ID, "TEXT");
        array.put(COLUMN_DESCRIPTION, "TEXT");

        // The base class adds its own shared columns to the same values, so the created table
        // holds both sets.
        BaseEntity.getColumnsWithTypeArray(array);
    }

    @Override
    public String toString() {
        // Returns null when no description was read.
        return Description;
    }

    @Override
    public void getValues(ContentValues array) {

        array.put(COLUMN_ID, Id);
        // ContentValues stores the Boolean as 1 or 0 in the INTEGER column, and a null IsActive is
        // stored as NULL.
        array.put(IS_ACTIVE, IsActive);
        array.put(COLUMN_PROGRAM_TYPE_ID, AuditProgramTypeId);
        array.put(COLUMN_DESCRIPTION, Description);

        super.getValues(array);
    }

    /**
     * Collects every column with its type, then lets BaseEntity turn that map into the create
     * statement.
     */
    public static String getCreateStatement() {
        ContentValues array = new ContentValues();

        getColumnsWithTypeArray(array);

        return BaseEntity.composeCreateStatement(TABLE_NAME, array);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Writes only Id and Description. IsActive and ProgramTypeId are left out, so its output
     * cannot rebuild those fields.
     */
    public static class AuditParentEHSSRootCauseEntitySerializer implements JsonSerializer<AuditParentEHSSRootCauseEntity> {
        @Override
        public JsonElement serialize(AuditParentEHSSRootCauseEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty(COLUMN_ID, src.Id);
            jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);
            return jsonObject;
        }
    }

    /**
     * Takes one bind argument, the program type id. Rows are sorted by Description without regard
     * to case, so "apple" comes before "Banana".
     */
    public static String getSQLStatementListByProgramTypeId() {

        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_PROGRAM_TYPE_ID,
                COLUMN_DESCRIPTION);
    }
}
