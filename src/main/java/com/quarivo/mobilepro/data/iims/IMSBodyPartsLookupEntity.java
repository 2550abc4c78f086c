/*
 * Holds one entry of a body part lookup table: an ID, a description and two flags, with
 * DisplayOtherYN defaulting to false and IsActive to true. Entries come from an org.json object, a
 * streamed Gson reader or a cursor, and are written back through ContentValues. Static helpers
 * build the table's SQL, including a count of how many of a given set of IDs have DisplayOtherYN
 * set.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class IMSBodyPartsLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "BodyParts";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_DISPLAY_OTHER = "DisplayOtherYN";
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    public Long Id;
    public String Description;
    public Boolean DisplayOtherYN = false;
    public Boolean IsActive = true;

    public IMSBodyPartsLookupEntity() {
    }

    public IMSBodyPartsLookupEntity(JSONObject json) {
        super(json);

        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        DisplayOtherYN = jsonToBoolean(json, COLUMN_DISPLAY_OTHER);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
    }

    public IMSBodyPartsLookupEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        DisplayOtherYN = dbToBoolean(cursor, COLUMN_DISPLAY_OTHER);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
    }

    /**
     * The caller opens and closes the object. A null or absent flag keeps its field default. For
     * example, {"Id":4,"IsActive":null} yields IsActive true and DisplayOtherYN false.
     */
    public static IMSBodyPartsLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        IMSBodyPartsLookupEntity entity = new IMSBodyPartsLookupEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_DISPLAY_OTHER:
                    entity.DisplayOtherYN = reader.nextBoolean();
                    break;
                case COLUMN_IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * The flags are declared INTEGER because SQLite has no boolean type. A Boolean put through
     * ContentValues is stored as 1 or 0.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_DISPLAY_OTHER, "INTEGER");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Filters on the literal column name EntityId rather than on one of this class's constants.
     */
    public static String getSQLStatementListByEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, "EntityId", COLUMN_DESCRIPTION);
    }
    
    /**
     * Inlines Id straight into the text, so Id 12 gives select * from BodyParts where Id=12. A
     * null Id gives Id=null, which matches no row.
     */
    public static String listStatementById(Long Id ) {
        return String.format("select * from "+TABLE_NAME+" where "+COLUMN_ID+"="+Id);
    }

    /**
     * Appends each ID exactly as given and treats the bare DisplayOtherYN column as a truth test,
     * which in SQLite holds for non-zero values. For IDs "3" and "7" the SQL is select count(*) as
     * Num from BodyParts  where DisplayOtherYN and Id in (3,7), and Num counts the listed rows
     * that have the flag set. An empty list leaves the clause ending in in ().
     */
    public static String countStatementForContainsOtherYN(final ArrayList<String> IDs){
        StringBuilder list = new StringBuilder(" where "+COLUMN_DISPLAY_OTHER+" and "+COLUMN_ID+" in (");
        for (String aID : IDs){
            list.append(aID).append(",");
        }
        // drop the trailing comma; with no IDs there is none
        if (!IDs.isEmpty()) {
            list.deleteCharAt(list.length()-1);
        }
        // The closing parenthesis is appended only here, after the trailing comma has been
        // removed.
        return String.format("select count(*) as Num from %s %s",
                TABLE_NAME, list.append(")").toString());
    }


    /**
     * Base values go in first. A null flag is stored as NULL rather than as its field default.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_DISPLAY_OTHER, DisplayOtherYN);
        values.put(COLUMN_IS_ACTIVE, IsActive);
   }

}
