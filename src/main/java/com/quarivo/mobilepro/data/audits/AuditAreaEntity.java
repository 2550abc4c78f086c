/*
 * Holds one audit area, an entry that belongs to an audit category, and converts it between server
 * JSON, rows of the auditarea table and ContentValues for writing. Parsing, column types and value
 * writing all key off the same COLUMN_ constants. The static methods return SQL text whose
 * placeholders the caller binds. A nested Gson serializer sends back only Id and Description, and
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
public class AuditAreaEntity extends BaseEntity {

    public AuditAreaEntity()
    {
    }

    public AuditAreaEntity(JSONObject source)
    {
        super(source);
        Id = jsonToLong(source, COLUMN_ID);
        AuditCategoryId = jsonToLong(source, COLUMN_AUDIT_CATEGORY_ID);
        Description = jsonToString(source, COLUMN_DESCRIPTION);
        IsActive = jsonToBoolean(source, COLUMN_IS_ACTIVE);
    }

    // from Cursor
    public AuditAreaEntity(Cursor data)
    {
        super(data);
        Id = dbToLong(data, COLUMN_ID);
        AuditCategoryId = dbToLong(data, COLUMN_AUDIT_CATEGORY_ID);
        Description = dbToString(data, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(data, COLUMN_IS_ACTIVE);
    }

    public Long Id;
    public static final String COLUMN_ID = "Id";
    public Long AuditCategoryId;
    public static final String COLUMN_AUDIT_CATEGORY_ID = "AuditCategoryId";
    public String Description;
    public static final String COLUMN_DESCRIPTION = "Description";
    public Boolean IsActive;
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    public static final String TABLE_NAME = "auditarea";

    // Expects the reader to sit inside an object that is already open and leaves closing it to the
    // caller. Null values and unknown names are consumed and skipped, so those fields stay null.
    public static AuditAreaEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditAreaEntity result = new AuditAreaEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_AUDIT_CATEGORY_ID:
                    result.AuditCategoryId = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    result.Description = reader.nextString();
                    break;
                case COLUMN_ID:
                    result.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    result.IsActive = reader.nextBoolean();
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
        AuditAreaEntity.getColumnsWithTypeArray(columnsMap);
        return composeCreateStatement(TABLE_NAME, columnsMap);
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsMap)
    {
        // Id has no UNIQUE constraint here, so the table itself does not reject a repeated Id.
        columnsMap.put(COLUMN_ID, "INTEGER");
        columnsMap.put(COLUMN_AUDIT_CATEGORY_ID, "INTEGER");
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
        // This class's values go in before super.getValues, so the base class's value wins on any
        // shared key.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_AUDIT_CATEGORY_ID, AuditCategoryId);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        super.getValues(values);
    }

    public static String getSQLStatementListByAuditCategoryId(){
        // Lists the areas of one category, with the category Id bound to the single placeholder.
        // Rows are sorted by Description ignoring case, so "apple" sorts before "Banana".
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_AUDIT_CATEGORY_ID, COLUMN_DESCRIPTION);
    }

    public static class AuditAreaEntitySerializer implements JsonSerializer<AuditAreaEntity> {
        @Override
        public JsonElement serialize(AuditAreaEntity arg0, Type arg1, JsonSerializationContext arg2) {
            JsonObject result = new JsonObject();
            // Only Id and Description are written. A null field becomes JSON null through
            // addProperty rather than being left out.
            result.addProperty("Id",arg0.Id);
            result.addProperty("Description",(arg0.Description));
            return result;
        }
    }

    public static String getSQLStatementListByCategoryIdAndAuditAreaId() {
        // Formats to "select * from (auditarea) where AuditCategoryId=?  and Id=?", so the caller
        // binds the category Id first and the area Id second.
        return String.format("select * from (%s) where %s=? %s"
                ,TABLE_NAME,AuditAreaEntity.COLUMN_AUDIT_CATEGORY_ID," and Id=?");
    }

    @Override
    public String toString(){
        // Returns the Description unchanged, so an area without one prints as null.
        return Description;
    }
}
