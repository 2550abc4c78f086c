/*
 * Holds one sub root-cause lookup record and converts it between an org.json object, a Gson
 * streaming reader, a SQLite cursor row and a ContentValues map for writing. The static column map
 * feeds getCreateStatement, and getValues writes the same four columns back. A new column
 * therefore has to be added to both constructors, the stream parser, the map and getValues
 * together. A query string lists the active rows for one parent root cause sorted by description,
 * and getClearStatement empties the table.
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

public class AuditSubEHSSRootCauseEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditsubehssrootcause";

    public static final String IS_ACTIVE = "IsActive";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PARENT_ROOT_CAUSE_ID = "ParentRootCauseId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public Boolean IsActive;
    public Long ParentRootCauseId;
    public String Description;

    public String ParentDescription;

    public AuditSubEHSSRootCauseEntity(JSONObject json) {
        super(json);

        this.Id = jsonToLong(json, COLUMN_ID);
        this.IsActive = jsonToBoolean(json, IS_ACTIVE);
        this.ParentRootCauseId = jsonToLong(json, COLUMN_PARENT_ROOT_CAUSE_ID);
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    /**
     * Maps each column name to its SQLite type text, and the base class then adds its own columns
     * to the same map. Id is INTEGER UNIQUE, so inserting a second row with an existing Id breaks
     * the constraint, while the other columns accept repeats and NULLs.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER UNIQUE");
        pairs.put(IS_ACTIVE, "INTEGER");
        pairs.put(COLUMN_PARENT_ROOT_CAUSE_ID, "INTEGER");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(pairs);

    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditSubEHSSRootCauseEntity.getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public AuditSubEHSSRootCauseEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.IsActive = dbToBoolean(cursor, IS_ACTIVE);
        this.ParentRootCauseId = dbToLong(cursor, COLUMN_PARENT_ROOT_CAUSE_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public static class AuditSubEHSSRootCauseEntitySerializer implements JsonSerializer<AuditSubEHSSRootCauseEntity> {

        @Override
        public JsonElement serialize(AuditSubEHSSRootCauseEntity src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();

            // addProperty turns a null Id or Description into a JSON null element instead of
            // dropping the key.
            jsonObject.addProperty(COLUMN_ID, src.Id);

            jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);

            return jsonObject;
        }
    }

    /**
     * The reader must already be inside an object, after beginObject; the loop consumes members up
     * to the object's end and leaves endObject to the caller. Null values and unknown keys are
     * skipped, so those fields stay null.
     */
    public static AuditSubEHSSRootCauseEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditSubEHSSRootCauseEntity auditSubEHSSRootCauseEntity = new AuditSubEHSSRootCauseEntity();
        while (reader.hasNext()) {
            final String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    auditSubEHSSRootCauseEntity.Id = reader.nextLong();
                    break;
                case IS_ACTIVE:
                    auditSubEHSSRootCauseEntity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_PARENT_ROOT_CAUSE_ID:
                    auditSubEHSSRootCauseEntity.ParentRootCauseId = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    auditSubEHSSRootCauseEntity.Description = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return auditSubEHSSRootCauseEntity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        // ContentValues.put replaces an earlier value under the same key, so because the base
        // class writes last, its value wins on any shared key. IsActive is stored as 1 or 0, or as
        // NULL when null.
        pairs.put(COLUMN_ID, Id);
        pairs.put(IS_ACTIVE, IsActive);
        pairs.put(COLUMN_PARENT_ROOT_CAUSE_ID, ParentRootCauseId);
        pairs.put(COLUMN_DESCRIPTION, Description);
        super.getValues(pairs);
    }

    @Override
    public String toString() {
        // The display text is Description, which is null when the record has none.
        return Description;
    }

    public AuditSubEHSSRootCauseEntity() {
    }

    public static String getSQLStatementListByParentRootCauseId() {
        // Takes one bind argument, the parent id. IsActive=1 keeps only rows stored as true, so
        // false and NULL rows are left out. NOCASE sorts "apple" before "Banana".
        String sql = String.format("select * from %s where %s=? and %s=1 order by %s collate nocase asc" ,TABLE_NAME, COLUMN_PARENT_ROOT_CAUSE_ID, IS_ACTIVE, COLUMN_DESCRIPTION);

        return sql;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }
}
