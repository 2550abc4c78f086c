/*
 * Maps one supervisor lookup row (id, description, active flag, supervisor email and personnel
 * type) between a JSON object, a cursor row, a ContentValues row and a streamed JSON object,
 * stored in the imssupervisors table. The column constants key every path, so the create
 * statement, getValues and both constructors stay aligned. Unlike the other lookup parsers, names
 * not handled here are passed to the base parser, which receives the same reader and entity. A
 * query helper builds the text for fetching one row by id.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IMSSupervisorsLookupEntity extends BaseEntity {
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    /**
     * Read and stored as text, so the value is declared as a TEXT column despite the Id-style
     * name.
     */
    public static final String COLUMN_PERSONNEL_TYPE_ID = "PersonnelTypeID";
    public static final String COLUMN_SUPERVISOR_EMAIL_ID = "SupervisorEmailID";
    public static final String TABLE_NAME = "imssupervisors";
    public String Description;
    public Long Id;
    public Boolean IsActive;
    public String PersonnelTypeID;
    public String SupervisorEmailID;

    public IMSSupervisorsLookupEntity() {
    }

    public IMSSupervisorsLookupEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, COLUMN_ID);
        this.IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        this.Description = jsonToString(json, "Description");
        this.SupervisorEmailID = jsonToString(json, COLUMN_SUPERVISOR_EMAIL_ID);
        this.PersonnelTypeID = jsonToString(json, COLUMN_PERSONNEL_TYPE_ID);
    }

    /**
     * The cursor must already be on a row; the base reads its own columns first.
     */
    public IMSSupervisorsLookupEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        this.Description = dbToString(cursor, "Description");
        this.SupervisorEmailID = dbToString(cursor, COLUMN_SUPERVISOR_EMAIL_ID);
        this.PersonnelTypeID = dbToString(cursor, COLUMN_PERSONNEL_TYPE_ID);
    }

    // Reads one JSON object; null values are skipped and other names go to the base entity.
    public static IMSSupervisorsLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // The caller must have called beginObject and must call endObject; the loop ends at the
        // close of the current object.
        IMSSupervisorsLookupEntity entity = new IMSSupervisorsLookupEntity();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            // A null value is consumed and the field keeps its default null, whichever name it
            // came with.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (nextName) {
                case COLUMN_SUPERVISOR_EMAIL_ID:
                    entity.SupervisorEmailID = reader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_PERSONNEL_TYPE_ID:
                    entity.PersonnelTypeID = reader.nextString();
                    break;
                case "Description":
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                default:
                    // The base call gets the name already read and must consume its value itself,
                    // or the next nextName call would meet a value and throw.
                    BaseEntity.ParseFromJsonStream(nextName, entity, reader);
                    break;
            }
        }
        return entity;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Five columns are declared before the base ones; PersonnelTypeID is TEXT to match the String
     * field and dbToString.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_ID, "INTEGER");
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        contentValues.put("Description", "TEXT");
        contentValues.put(COLUMN_SUPERVISOR_EMAIL_ID, "TEXT");
        contentValues.put(COLUMN_PERSONNEL_TYPE_ID, "TEXT");
        BaseEntity.getColumnsWithTypeArray(contentValues);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    public static String selectStatementById() {
        // The empty final argument yields "select * from (imssupervisors) where Id=? " with a
        // trailing space; the one bind argument is the supervisor id.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, "");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        // Base values first, then the five supervisor columns under the same keys the create
        // statement uses.
        super.getValues(contentValues);
        contentValues.put(COLUMN_ID, this.Id);
        contentValues.put(COLUMN_IS_ACTIVE, this.IsActive);
        contentValues.put("Description", this.Description);
        contentValues.put(COLUMN_SUPERVISOR_EMAIL_ID, this.SupervisorEmailID);
        contentValues.put(COLUMN_PERSONNEL_TYPE_ID, this.PersonnelTypeID);
    }
}
