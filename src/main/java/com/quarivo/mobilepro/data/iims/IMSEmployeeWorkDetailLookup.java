/*
 * Maps rows of a work-detail lookup table, holding an Id, Description and IsActive flag, to and
 * from SQLite, org.json objects and streamed Gson JSON. Static methods build the SQL text for
 * creating, clearing and querying the table. Some splice the id directly into the string, while
 * others leave a ? placeholder for the caller to bind. getCreateStatement combines this class's
 * column types with BaseEntity's, and getValues fills ContentValues with the base fields before
 * its own.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class IMSEmployeeWorkDetailLookup extends BaseEntity {
    public static final String TABLE_NAME = "IMSEmployeeWorkDetailLookup";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    public Long Id;
    public String Description;
    /**
     * Defaults to true, so JSON input without a usable IsActive value leaves the entity active.
     */
    public Boolean IsActive = true;

    public IMSEmployeeWorkDetailLookup() {
        super();
    }

    public IMSEmployeeWorkDetailLookup(Cursor result) {
        super(result);

        Id = dbToLong(result, COLUMN_ID);
        Description = dbToString(result, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(result,COLUMN_IS_ACTIVE);
    }

    public static String listStatementById(Long id) {
        // The id is concatenated into the SQL text before format substitutes the table name, so no
        // parameter needs binding; for id 7 the query ends in where Id=7.
        return String.format("select * from %s where Id="+id, TABLE_NAME);
    }

    public static String selectStatementByDescription() {
        return String.format("select * from %s order by Description", TABLE_NAME);
    }

    public static String getSQLStatementOfDescriptionFromId(Long  id) {
        // Uses literal table and column names and keeps only rows whose IsActive is stored as 1,
        // the value SQLite holds for a true boolean.
        return "SELECT DISTINCT * FROM IMSEmployeeWorkDetailLookup WHERE Id="+id+" AND IsActive= 1";
    }

    public static String getColumnDescriptionFromLookUp() {
        // Performs the same Id lookup as listStatementById, but with a bound parameter and no
        // IsActive condition.
        return String.format("select * from %s where %s=?", TABLE_NAME,COLUMN_ID);
    }

    /**
     * Builds from a parsed JSONObject using the same key names as the columns; the base
     * constructor reads the shared keys first.
     */
    public IMSEmployeeWorkDetailLookup(JSONObject json) {
        super(json);

        Id = jsonToLong(json, "Id");
        Description = jsonToString(json, "Description");
        IsActive = jsonToBoolean(json,"IsActive");
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    protected static void getColumnsWithTypeArray(ContentValues anyExistingValues) {
        anyExistingValues.put(COLUMN_ID, "INTEGER");
        anyExistingValues.put(COLUMN_DESCRIPTION, "TEXT");
        anyExistingValues.put(COLUMN_IS_ACTIVE, "INTEGER");

        //Add base entity
        BaseEntity.getColumnsWithTypeArray(anyExistingValues);
    }

    public static String getCreateStatement() {
        ContentValues columns = new ContentValues();
        getColumnsWithTypeArray(columns);
        return BaseEntity.composeCreateStatement(TABLE_NAME, columns);
    }

    public static String getSQLStatementListByEntityId() {
        // The bound parameter is compared with the EntityId column, and results are ordered by
        // Description ignoring case.
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME,"EntityId", COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues anyExistingValues) {
        // Base values are written first, so this class's three columns replace any base value
        // stored under the same key.
        super.getValues(anyExistingValues);
        anyExistingValues.put(COLUMN_ID, Id);
        anyExistingValues.put(COLUMN_DESCRIPTION, Description);
        anyExistingValues.put(COLUMN_IS_ACTIVE, IsActive);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Reads the remaining name/value pairs of an object the caller has already begun, stopping
     * when hasNext is false. Null values are skipped, so IsActive stays true. Unknown names are
     * consumed with skipValue, so the reader stays positioned on the next name.
     */
    public static IMSEmployeeWorkDetailLookup ParseFromJsonStream(JsonReader reader) throws IOException {
        String propertyName = null;
        IMSEmployeeWorkDetailLookup entity = new IMSEmployeeWorkDetailLookup();

        while (reader.hasNext()) {
            propertyName = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (propertyName){
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description  = reader.nextString();
                    break;
                case COLUMN_IS_ACTIVE:
                    entity.IsActive  = reader.nextBoolean();
                    break;
                default:
                    // Ignore
                    reader.skipValue();
                    break;
            }
        }
        return entity;
    }
}
