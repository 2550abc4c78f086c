/*
 * Holds one row of a lookup table of near-miss severities: a description, an active flag and two
 * display flags. Rows are loaded from an org.json object or a Gson stream, written to SQLite
 * through getValues, and read back through the Cursor constructor. The static statements look up
 * which severities have the potential-section flag set, fetch the cause flag for one Id, and list
 * the rows that share one EntityId.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IncidentNearmissSeveritiesLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "NearMissSeverities";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DISPLAY_POTENTIAL_SECTION_YN = "DisplayPotentialSectionYN";
    public static final String COLUMN_DISPLAY_CAUSE_YN = "DisplayCauseYN";

    public Long Id;
    public String Description;
    /**
     * The three flags are nullable Booleans, so an absent value stays null rather than false.
     */
    public Boolean IsActive;
    public Boolean DisplayPotentialSectionYN;
    public Boolean DisplayCauseYN;

    public IncidentNearmissSeveritiesLookupEntity() {

    }

    public IncidentNearmissSeveritiesLookupEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        DisplayPotentialSectionYN = jsonToBoolean(json, COLUMN_DISPLAY_POTENTIAL_SECTION_YN);
        DisplayCauseYN = jsonToBoolean(json, COLUMN_DISPLAY_CAUSE_YN);
    }

    public IncidentNearmissSeveritiesLookupEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        DisplayPotentialSectionYN = dbToBoolean(cursor, COLUMN_DISPLAY_POTENTIAL_SECTION_YN);
        DisplayCauseYN = dbToBoolean(cursor, COLUMN_DISPLAY_CAUSE_YN);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        // The flags are stored in INTEGER columns, so a Boolean put by getValues ends up as 1 or 0
        // in SQLite.
        pairs.put(COLUMN_ID, "INTEGER");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        pairs.put(COLUMN_IS_ACTIVE, "INTEGER");
        pairs.put(COLUMN_DISPLAY_POTENTIAL_SECTION_YN, "INTEGER");
        pairs.put(COLUMN_DISPLAY_CAUSE_YN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(pairs);
    }

    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);
        return BaseEntity.composeCreateStatement(TABLE_NAME, cv);
    }

    /**
     * Returns the Id of every severity whose potential-section flag is stored as 1. It takes no
     * bind arguments.
     */
    public static String getSQLStatementForIdsFromDisplayPotentialSectionYN() {
        return String.format("SELECT Id FROM %s WHERE %s=1", TABLE_NAME, COLUMN_DISPLAY_POTENTIAL_SECTION_YN);
    }

    /**
     * Produces "select DisplayCauseYN from NearMissSeverities where Id=?"; the caller binds the
     * severity Id and reads back one column.
     */
    public static String getSQLStatementForDisplayCauseYN() {

        return String.format("select %s from %s where %s=?",
                COLUMN_DISPLAY_CAUSE_YN,
                TABLE_NAME,
                COLUMN_ID);
    }

    /**
     * Uses the literal column name "EntityId" from the shared base columns. The caller binds one
     * value, and the rows come back sorted by Description without regard to case.
     */
    public static String getSQLStatementListByEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                "EntityId",
                COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        // ContentValues stores Boolean values, so a null flag is written as SQL NULL.
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DISPLAY_POTENTIAL_SECTION_YN, DisplayPotentialSectionYN);
        values.put(COLUMN_DISPLAY_CAUSE_YN, DisplayCauseYN);
    }

    /**
     * The caller must already have called beginObject and must close the object afterwards, as
     * with the other entity parsers. Unknown keys go to the base parser.
     */
    public static IncidentNearmissSeveritiesLookupEntity ParseFromJsonStream(JsonReader reader) throws java.io.IOException {
        IncidentNearmissSeveritiesLookupEntity entity = new IncidentNearmissSeveritiesLookupEntity();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    // nextBoolean accepts only JSON true or false; a numeric 1 or 0 here makes the
                    // reader throw IllegalStateException.
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DISPLAY_POTENTIAL_SECTION_YN:
                    entity.DisplayPotentialSectionYN = reader.nextBoolean();
                    break;
                case COLUMN_DISPLAY_CAUSE_YN:
                    entity.DisplayCauseYN = reader.nextBoolean();
                    break;

                default:
                    BaseEntity.ParseFromJsonStream(key, entity, reader);
                    break;
            }
        }
        return entity;
    }
}
