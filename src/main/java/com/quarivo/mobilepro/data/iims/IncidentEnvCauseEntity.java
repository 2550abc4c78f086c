/*
 * Maps a record with Id, IsActive, Description and DisplayOtherYN between JSON, a SQLite cursor
 * and ContentValues for the IncidentEnvCause table. A row is built from a JSONObject, a streamed
 * JSON object or a cursor, and getValues writes it back out as ContentValues. The static helpers
 * supply this table's SQL, and getCreateStatement builds the table definition from the column type
 * map in getColumnsWithTypeArray.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentEnvCauseEntity extends BaseEntity {
    public static final String TABLE_NAME = "IncidentEnvCause";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_DISPLAY_OTHER_YN = "DisplayOtherYN";

    public Long Id;
    public Boolean IsActive;
    public String Description;
    public Boolean DisplayOtherYN;


    public IncidentEnvCauseEntity() {

    }

    /**
     * Base-class fields are read first, and then each of this class's fields is read by its column
     * name.
     */
    public IncidentEnvCauseEntity(JSONObject args) {
        super(args);
        Id = jsonToLong(args, COLUMN_ID);
        IsActive = jsonToBoolean(args, COLUMN_IS_ACTIVE);
        Description = jsonToString(args, COLUMN_DESCRIPTION);
        DisplayOtherYN = jsonToBoolean(args, COLUMN_DISPLAY_OTHER_YN);
    }

    public IncidentEnvCauseEntity(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        IsActive = dbToBoolean(c, COLUMN_IS_ACTIVE);
        Description = dbToString(c, COLUMN_DESCRIPTION);
        DisplayOtherYN = dbToBoolean(c, COLUMN_DISPLAY_OTHER_YN);
    }

    /**
     * The caller must have already opened the object with beginObject and must call endObject
     * afterwards. JSON nulls and unknown names are skipped, so those fields stay null, and a
     * repeated name overwrites the earlier value.
     */
    public static IncidentEnvCauseEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        IncidentEnvCauseEntity row = new IncidentEnvCauseEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_ID:
                    row.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    row.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    row.Description = reader.nextString();
                    break;
                case COLUMN_DISPLAY_OTHER_YN:
                    row.DisplayOtherYN = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return row;
    }

    public static String getClearStatement() {
        // There is no where clause, so every row in the table is removed.
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() { return TABLE_NAME; }

    /**
     * Being static, this hides the BaseEntity method rather than overriding it. It adds this
     * table's four columns first and then the base columns, with both booleans declared as
     * INTEGER.
     */
    protected static void getColumnsWithTypeArray(ContentValues c) {
        c.put(COLUMN_ID, "INTEGER");
        c.put(COLUMN_IS_ACTIVE, "INTEGER");
        c.put(COLUMN_DESCRIPTION, "TEXT");
        c.put(COLUMN_DISPLAY_OTHER_YN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(c);
    }

    @Override
    public void getValues(ContentValues c) {
        // Base values go in first. A null field is put as a null value for its column, not left
        // out.
        super.getValues(c);
        c.put(COLUMN_ID, Id);
        c.put(COLUMN_IS_ACTIVE, IsActive);
        c.put(COLUMN_DESCRIPTION, Description);
        c.put(COLUMN_DISPLAY_OTHER_YN, DisplayOtherYN);
    }

    public static String selectById() {
        // The single ? is bound to an Id value, and the ordering only matters when several rows
        // share that Id.
        return String.format("select * from %s where %s=? order by %s",
                TABLE_NAME, COLUMN_ID, COLUMN_DESCRIPTION);
    }

    public static String getCreateStatement() {
        // Because the call is static, it uses this class's column map, so the table gets these
        // columns plus the base ones.
        ContentValues c = new ContentValues();
        getColumnsWithTypeArray(c);
        return composeCreateStatement(TABLE_NAME, c);
    }

}
