/*
 * Holds one audit category, grouped under a program type, and converts it between server JSON,
 * rows of the auditcategory table and ContentValues. All three forms and the SQL helpers share the
 * COLUMN_ constants, so keys and column names always match. The static statements carry
 * placeholders for the caller to bind. The nested serializer sends only Id and Description, and
 * toString yields the Description.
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

@SuppressWarnings({"ConstantConditions", "dynamic", "unused"})
public class AuditCategoryEntity extends BaseEntity {

    public Long Id;
    public static final String COLUMN_ID = "Id";
    public Long ProgramTypeId;
    public static final String COLUMN_PROGRAM_TYPE_ID = "ProgramTypeId";
    public String Description;
    public static final String COLUMN_DESCRIPTION = "Description";
    public Boolean IsActive;
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    public static final String TABLE_NAME = "auditcategory";

    public AuditCategoryEntity()
    {
    }

    public AuditCategoryEntity(JSONObject source)
    {
        super(source);
        Id = jsonToLong(source, COLUMN_ID);
        ProgramTypeId = jsonToLong(source, COLUMN_PROGRAM_TYPE_ID);
        Description = jsonToString(source, COLUMN_DESCRIPTION);
        IsActive = jsonToBoolean(source, COLUMN_IS_ACTIVE);
    }

    // from Cursor
    public AuditCategoryEntity(Cursor data)
    {
        super(data);
        Id = dbToLong(data, COLUMN_ID);
        ProgramTypeId = dbToLong(data, COLUMN_PROGRAM_TYPE_ID);
        Description = dbToString(data, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(data, COLUMN_IS_ACTIVE);
    }

    // The caller must have opened the object and must close it afterwards, because the loop only
    // reads names and values until hasNext is false. Null values leave their fields null, and
    // unknown names are skipped.
    public static AuditCategoryEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditCategoryEntity result = new AuditCategoryEntity();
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
                case COLUMN_IS_ACTIVE:
                    result.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_PROGRAM_TYPE_ID:
                    result.ProgramTypeId = reader.nextLong();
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

    protected static void getColumnsWithTypeArray(ContentValues columnsMap)
    {
        // No UNIQUE constraint on Id, so SQLite accepts rows with a repeated Id.
        columnsMap.put(COLUMN_ID, "INTEGER");
        columnsMap.put(COLUMN_PROGRAM_TYPE_ID, "INTEGER");
        columnsMap.put(COLUMN_DESCRIPTION, "TEXT");
        columnsMap.put(COLUMN_IS_ACTIVE, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(columnsMap);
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
        // Own fields are put first and base fields after, so a base value replaces any same-named
        // key.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_PROGRAM_TYPE_ID, ProgramTypeId);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        super.getValues(values);
    }

    public static String getSQLStatementListByProgramTypeId(){
        // Binds the program type Id to the one placeholder and orders the result by Description,
        // case-insensitively.
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_PROGRAM_TYPE_ID, COLUMN_DESCRIPTION);
    }

    public static class AuditCategoryEntitySerializer implements JsonSerializer<AuditCategoryEntity> {
        @Override
        public JsonElement serialize(AuditCategoryEntity arg0, Type arg1, JsonSerializationContext arg2) {
            JsonObject result = new JsonObject();
            // Only Id and Description reach the JSON. A null value is written as JSON null rather
            // than skipped.
            result.addProperty("Id",arg0.Id);
            result.addProperty("Description",(arg0.Description));
            return result;
        }
    }

    public static String getSQLStatementListByProgramTypeIdAndCategoryId() {
        // Yields "select * from (auditcategory) where ProgramTypeId=?  and Id=?", with two
        // placeholders bound as program type Id, then category Id.
        return String.format("select * from (%s) where %s=? %s"
                ,TABLE_NAME, AuditCategoryEntity.COLUMN_PROGRAM_TYPE_ID," and Id=?");
    }

    @Override
    public String toString(){
        // Shows the Description as is, or null when it was never set.
        return Description;
    }
}
