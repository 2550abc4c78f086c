/*
 * Maps an audit action item owner record between three forms: JSON from the server, read either as
 * a JSONObject or as a stream, a SQLite row read through a Cursor, and ContentValues written back
 * to the table. The column-name constants double as JSON keys, so one name links the JSON field,
 * the database column and the serializer output. The static methods supply the create, clear and
 * select SQL for the table. The nested serializer turns an instance back into JSON with the same
 * four keys.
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

public class AuditActionItemOwnersEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditactionowners2";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PERMISSION_ID = "PermissionId";
    public static final String COLUMN_ISACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";

    /**
     * Fills the four own fields through BaseEntity's typed JSON helpers after super(jsonObject)
     * has run; how a missing key turns out is decided by those helpers.
     */
    public AuditActionItemOwnersEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.PermissionId = jsonToLong(jsonObject, COLUMN_PERMISSION_ID);
        this.isActive = jsonToBoolean(jsonObject, COLUMN_ISACTIVE);
        this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    /**
     * There is no where clause, so running this statement empties the whole table.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }


    /**
     * Reads the same four columns by name, so the cursor must be on a row whose result set
     * includes all of them.
     */
    public AuditActionItemOwnersEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.PermissionId = dbToLong(cursor, COLUMN_PERMISSION_ID);
        this.isActive = dbToBoolean(cursor, COLUMN_ISACTIVE);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * Maps each column name to its SQLite type, then lets BaseEntity add its own columns to the
     * same map. getCreateStatement builds the table from this combined map, so a new field needs
     * an entry here as well as in getValues and in both constructors.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_PERMISSION_ID, "INTEGER");
        values.put(COLUMN_ISACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditActionItemOwnersEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * When an instance is built with the no-arg constructor and ParseFromJsonStream, a key that is
     * absent or JSON null leaves Id and PermissionId null and isActive false.
     */
    public Long Id;
    public Long PermissionId;
    public boolean isActive;
    public String Description;

    /**
     * The single ? binds to the IsActive column, and rows are sorted by Id.
     */
    public static String getSQLStatementListByProgramTypeId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_ISACTIVE,
                COLUMN_ID);
    }

    /**
     * Yields select * from (auditactionowners2) where Id=? with an empty suffix, so exactly one
     * argument, the Id, must be bound.
     */
    public static String selectStatementById() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_ID,
                "");
    }

    public AuditActionItemOwnersEntity() {
        super();
    }

    /**
     * Writes all four fields under their column names, so this output uses the same keys that
     * ParseFromJsonStream reads back.
     */
    public static class AuditActionItemOwnersEntitySerializer implements JsonSerializer<AuditActionItemOwnersEntity> {
        @Override
        public JsonElement serialize(AuditActionItemOwnersEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.addProperty(COLUMN_ID, src.Id);
            result.addProperty(COLUMN_PERMISSION_ID, src.PermissionId);
            result.addProperty(COLUMN_ISACTIVE, src.isActive);
            result.addProperty(COLUMN_DESCRIPTION, src.Description);
            return result;
        }
    }

    /**
     * Reads the members of an object the caller has already opened with beginObject and stops when
     * hasNext reports the end, so the caller still has to call endObject. A JSON null is skipped
     * so the field keeps its default, and unknown keys are skipped so that extra fields do not
     * stop the parse.
     */
    public static AuditActionItemOwnersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditActionItemOwnersEntity result = new AuditActionItemOwnersEntity();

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
                case COLUMN_PERMISSION_ID:
                    result.PermissionId = reader.nextLong();
                    break;
                case COLUMN_ISACTIVE:
                    result.isActive = reader.nextBoolean();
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
     * Puts the own columns first and calls the base version last; ContentValues keeps the last
     * value put for a key, so a base column with the same name would win.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_PERMISSION_ID, PermissionId);
        values.put(COLUMN_ISACTIVE, isActive);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns Description, which is null when no description was loaded.
     */
    @Override
    public String toString() {
        return Description;
    }
}
