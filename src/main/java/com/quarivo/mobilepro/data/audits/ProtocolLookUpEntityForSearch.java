/*
 * Holds one protocol lookup record and moves it between an org.json object, a Gson streaming
 * reader, a SQLite cursor and ContentValues. The table schema is built from the same three column
 * names. The query builders look up rows by Id, either with a bind argument or with the id written
 * into the SQL. Another lists the active protocols sorted by description, and getClearStatement
 * empties the table.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ProtocolLookUpEntityForSearch extends BaseEntity {

    public static final String TABLE_NAME = "ProtocolLookUp";

    //API JSON FIELDS
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    public Long Id;
    public String Description;
    public Boolean IsActive;

    public ProtocolLookUpEntityForSearch(JSONObject json) {
        super(json);

        this.Id = jsonToLong(json, COLUMN_ID);
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
        this.IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
    }

    /**
     * Id has no UNIQUE constraint, so duplicate ids are kept; the base columns come from
     * getColumnsWithTypeArray2.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER");
        pairs.put(COLUMN_DESCRIPTION, "TEXT");
        pairs.put(COLUMN_IS_ACTIVE, "INTEGER");

        BaseEntity.getColumnsWithTypeArray2(pairs);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        ProtocolLookUpEntityForSearch.getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public ProtocolLookUpEntityForSearch(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
        this.IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
    }

    /**
     * The reader must already be inside an object, with endObject left to the caller. Null values
     * and unknown keys are skipped, so those fields stay null.
     */
    public static ProtocolLookUpEntityForSearch ParseFromJsonStream(JsonReader reader) throws IOException {
        ProtocolLookUpEntityForSearch protocolLookUpEntityForSearchEntity = new ProtocolLookUpEntityForSearch();
        while (reader.hasNext()) {
            final String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    protocolLookUpEntityForSearchEntity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    protocolLookUpEntityForSearchEntity.Description = reader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    protocolLookUpEntityForSearchEntity.IsActive = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return protocolLookUpEntityForSearchEntity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(COLUMN_ID, Id);
        pairs.put(COLUMN_DESCRIPTION, Description);
        // IsActive is stored as 1, 0 or NULL, and only 1 passes the filter in
        // selectStatementByDescription.
        pairs.put(COLUMN_IS_ACTIVE, IsActive);
        super.getValues(pairs);
    }

    public ProtocolLookUpEntityForSearch() {
    }

    public static String getSQLStatementOfDescriptionFromId(Long ProtocolId) {
        // The id is appended as text, so 42 gives "...WHERE Id=42". A null id gives "Id=null",
        // which is never true in SQLite, so no rows come back. DISTINCT drops rows that repeat in
        // every column, which can happen because Id is not unique.
        String sql = "SELECT DISTINCT * FROM ProtocolLookUp WHERE Id=" + ProtocolId;

        return sql;
    }

    public static String getProtocolLookUpFromList() {
        // Takes one bind argument, the Id, and can return more than one row because Id is not
        // unique.
        String sql = String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);

        return sql;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String selectStatementByDescription() {
        // Table and column names are written out instead of taken from the constants, so renaming
        // a constant does not change this query. Rows with IsActive false or NULL are left out.
        String sql = String.format("select * from ProtocolLookUp WHERE IsActive =1  order by Description collate nocase asc");

        return sql;

    }

}
