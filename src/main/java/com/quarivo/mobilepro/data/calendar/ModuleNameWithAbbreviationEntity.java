/*
 * Maps rows of the ModuleNameWithAbbreviation table to objects holding an id, a numeric type, an
 * abbreviated name and a description. Objects are built from a JSONObject, from a streamed JSON
 * object or from a database cursor, and getValues writes them back as ContentValues for storage.
 * Static helpers return the table's CREATE, clear and lookup SQL. For CREATE,
 * getColumnsWithTypeArray gathers the column types into one map and composeCreateStatement turns
 * that map into text.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ModuleNameWithAbbreviationEntity extends BaseEntity {
    public static final String TABLE_NAME = "ModuleNameWithAbbreviation";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_ABBREVIATEDNAME = "AbbreviatedName";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public long Type;
    public String AbbreviatedName;
    public String Description;

    /**
     * Reads Id, AbbreviatedName and Description from the JSON. Type is not read here, so it keeps
     * its default of 0.
     */
    public ModuleNameWithAbbreviationEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        AbbreviatedName = jsonToString(json, COLUMN_ABBREVIATEDNAME);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    public ModuleNameWithAbbreviationEntity(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        Type = dbToLong(c, COLUMN_TYPE);
        AbbreviatedName = dbToString(c, COLUMN_ABBREVIATEDNAME);
        Description = dbToString(c, COLUMN_DESCRIPTION);
    }

    public ModuleNameWithAbbreviationEntity() {

    }

    /**
     * Reads name/value pairs until the current object has no more, so the reader must already be
     * inside an object the caller opened, and the caller also closes it. Null values and unmatched
     * names are skipped so that the next nextName call finds the reader at a name. Type has no
     * case, so it stays 0.
     */
    public static ModuleNameWithAbbreviationEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        ModuleNameWithAbbreviationEntity entity = new ModuleNameWithAbbreviationEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        entity.Id = reader.nextLong();
                        break;
                    case COLUMN_ABBREVIATEDNAME:
                        entity.AbbreviatedName = reader.nextString();
                        break;
                    case COLUMN_DESCRIPTION:
                        entity.Description = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        }

        return entity;
    }

    public static String getSQLStatementForModuleNames() {
        return "SELECT * FROM " + TABLE_NAME;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // The base columns are put first and this class's after. ContentValues.put replaces an
        // existing key, so for any key both write, this class's value is the one kept.
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_ABBREVIATEDNAME, AbbreviatedName);
        values.put(COLUMN_DESCRIPTION, Description);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_TYPE, "INTEGER");
        values.put(COLUMN_ABBREVIATEDNAME, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Id is appended as text rather than bound, so Id 7 gives SELECT DISTINCT Description FROM
     * ModuleNameWithAbbreviation WHERE Id=7.
     */
    public static String getSQLStatementOfDescriptionFromId(Long Id) {
        return "SELECT DISTINCT " + COLUMN_DESCRIPTION + " FROM " + ModuleNameWithAbbreviationEntity.TABLE_NAME +
                " WHERE " + COLUMN_ID + "=" + Id;
    }
}
