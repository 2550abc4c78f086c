/*
 * Maps one injury cause, which is an id with a description and two yes/no flags, between server
 * JSON, a SQLite table and ContentValues. It also builds the table's create, clear and id-based
 * select statements. An entity comes from a JSONObject, a Cursor or a streaming JsonReader, and
 * getValues flattens it back for storage.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class InjuryCauseEntity extends BaseEntity {

    public static final String TABLE_NAME = "injuryCause";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DISPLAY_OTHER_YN = "DisplayOtherYN";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    /**
     * The flags are boxed so that a flag skipped as null in the stream stays null. Both flags are
     * stored in INTEGER columns.
     */
    public Boolean DisplayOtherYN, IsActive;
    public String Description;

    public InjuryCauseEntity() {
    }

    public InjuryCauseEntity(JSONObject inputJsonObject) {
        super(inputJsonObject);
        Id = jsonToLong(inputJsonObject, COLUMN_ID);
        DisplayOtherYN = jsonToBoolean(inputJsonObject, COLUMN_DISPLAY_OTHER_YN);
        IsActive = jsonToBoolean(inputJsonObject, COLUMN_IS_ACTIVE);
        Description = jsonToString(inputJsonObject, COLUMN_DESCRIPTION);
    }

    public InjuryCauseEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        DisplayOtherYN = dbToBoolean(cursor, COLUMN_DISPLAY_OTHER_YN);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    protected static void getColumnsWithTypeArray(ContentValues result) {
        result.put(COLUMN_ID, "INTEGER");
        result.put(COLUMN_DISPLAY_OTHER_YN, "INTEGER");
        result.put(COLUMN_IS_ACTIVE, "INTEGER");
        result.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(result);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Expects the reader to already be inside the object, and skips null values and unknown names.
     * nextBoolean needs a true or false token and throws on anything else, such as 0 or 1.
     */
    public static InjuryCauseEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        InjuryCauseEntity data = new InjuryCauseEntity();
        while (reader.hasNext()) {
            String objectName = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (objectName) {
                case COLUMN_ID:
                    data.Id = reader.nextLong();
                    break;
                case COLUMN_DISPLAY_OTHER_YN:
                    data.DisplayOtherYN = reader.nextBoolean();
                    break;
                case COLUMN_IS_ACTIVE:
                    data.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    data.Description = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return data;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getCreateStatement() {
        ContentValues toInit = new ContentValues();
        getColumnsWithTypeArray(toInit);
        return composeCreateStatement(TABLE_NAME, toInit);
    }

    @Override
    public void getValues(ContentValues result) {
        // Base values go in first, so a key shared with BaseEntity ends up with this class's
        // value.
        super.getValues(result);
        result.put(COLUMN_ID, Id);
        result.put(COLUMN_DISPLAY_OTHER_YN, DisplayOtherYN);
        result.put(COLUMN_IS_ACTIVE, IsActive);
        result.put(COLUMN_DESCRIPTION, Description);
    }

    /**
     * The id is joined in unquoted: id 7 gives select DisplayOtherYN from injuryCause where Id=7.
     * A null id gives Id=null, which in SQL matches no row.
     */
    public static String selectStatementForDisplayOtherYNbyId(Long id) {
        String QUERY = "select " + COLUMN_DISPLAY_OTHER_YN + " from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id;
        // String.format with no arguments returns the query unchanged, as long as the query
        // contains no % sign.
        return String.format(QUERY);
    }

    public static String listStatementById(Long id) {
        // Built the same way as the query above, but returns whole rows instead of the single
        // flag.
        String QUERY = "select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id;
        return String.format(QUERY);
    }
}
