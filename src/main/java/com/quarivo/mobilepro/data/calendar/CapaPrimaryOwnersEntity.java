/*
 * Maps one CapaPrimaryOwners row, an Id and a Description, between a JSONObject, a database
 * Cursor, a streaming JsonReader and outgoing ContentValues. Each constructor lets BaseEntity read
 * its shared columns first, then reads the two local ones under the same constants that name the
 * table columns. getCreateStatement collects column types from this class and BaseEntity into one
 * ContentValues and passes them to composeCreateStatement, while getClearStatement deletes every
 * row.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class CapaPrimaryOwnersEntity extends BaseEntity {

    /**
     * The same constants name the JSON keys and the table columns, so renaming one changes both
     * the parsed key and the schema.
     */
    public static final String TABLE_NAME = "CapaPrimaryOwners";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public String Description;

    public CapaPrimaryOwnersEntity () { }

    public CapaPrimaryOwnersEntity(JSONObject jo)
    {
        super(jo);

        Id = jsonToLong(jo, COLUMN_ID);
        Description = jsonToString(jo, COLUMN_DESCRIPTION);
    }

    public CapaPrimaryOwnersEntity(Cursor cur)
    {
        super(cur);

        Id = dbToLong(cur, COLUMN_ID);
        Description = dbToString(cur, COLUMN_DESCRIPTION);
    }

    /**
     * Expects the reader to already be inside an object; it never calls beginObject or endObject,
     * so the caller opens the object and closes it after hasNext turns false.
     */
    public static CapaPrimaryOwnersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        CapaPrimaryOwnersEntity entity = new CapaPrimaryOwnersEntity();
        // Names not listed below, and values equal to JsonToken.NULL, go to m0 and leave the field
        // unset, so Id and Description may stay null.
        while (reader.hasNext())
        {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name)
            {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                // skipValue consumes a whole value, nested objects and arrays included, so the
                // next nextName call stays in step.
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

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() { return String.format("delete from %s", TABLE_NAME); }
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        CapaPrimaryOwnersEntity.getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    @Override
    public String toString()
    {
        return Description;
    }
}
