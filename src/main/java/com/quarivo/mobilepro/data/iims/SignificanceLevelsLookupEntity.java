/*
 * Maps a significance-level lookup row between server JSON and the SignificanceLevels SQLite
 * table. JSON is read either from a JSONObject or streamed from a Gson JsonReader; rows are read
 * through a Cursor and written through ContentValues. The column-name constants double as JSON
 * keys, so the parsers, the column-type map behind getCreateStatement and getValues all use the
 * same names. All four fields are object types, so in the streaming parser a key that is absent or
 * null leaves its field null.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Lookup entity
 *
 * SignificanceLevelsLookup - Fields
 *
 */
public class SignificanceLevelsLookupEntity extends BaseEntity {
    public static final String TABLE_NAME = "SignificanceLevels";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_APPROVAL_REQUIRED_YN = "ApprovalRequiredYN";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";


    public Long Id;
    public Boolean ApprovalRequiredYN;
    public Boolean IsActive;
    public String Description;

    /**
     * Empty instance for the streaming parser to fill.
     */
    public SignificanceLevelsLookupEntity() { }

    /**
     * The base constructor fills the shared fields first, then each helper reads one key.
     */
    public SignificanceLevelsLookupEntity(JSONObject jsonObject) {
        super( jsonObject );
        Id = jsonToLong(jsonObject,COLUMN_ID);
        ApprovalRequiredYN = jsonToBoolean(jsonObject,COLUMN_APPROVAL_REQUIRED_YN);
        IsActive = jsonToBoolean(jsonObject,COLUMN_IS_ACTIVE);
        Description = jsonToString(jsonObject,COLUMN_DESCRIPTION);
    }

    /**
     * The base constructor reads the shared columns first, and the two flags are read back as
     * Booleans.
     */
    public SignificanceLevelsLookupEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor,COLUMN_ID);
        ApprovalRequiredYN = dbToBoolean(cursor,COLUMN_APPROVAL_REQUIRED_YN);
        IsActive = dbToBoolean(cursor,COLUMN_IS_ACTIVE);
        Description = dbToString(cursor,COLUMN_DESCRIPTION);
    }

    public static SignificanceLevelsLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        SignificanceLevelsLookupEntity significanceLevelsLookupEntity = new SignificanceLevelsLookupEntity();
        // Loops over the remaining name/value pairs of an object that the caller has already
        // opened with beginObject and will close afterwards.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is consumed and the field left null, because nextBoolean or nextLong
            // would throw on a null token.
            if(reader.peek() == JsonToken.NULL){
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    significanceLevelsLookupEntity.Id = reader.nextLong();
                    break;
                case COLUMN_APPROVAL_REQUIRED_YN:
                    significanceLevelsLookupEntity.ApprovalRequiredYN = reader.nextBoolean();
                    break;
                case COLUMN_IS_ACTIVE:
                    significanceLevelsLookupEntity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    significanceLevelsLookupEntity.Description = reader.nextString();
                    break;
                default:
                    // Unrecognised keys are skipped so the reader stays on the next name.
                    reader.skipValue();
                    break;
            }
        }
        return significanceLevelsLookupEntity;
    }

    public static String getClearStatement() {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from %s");
        return String.format(sb.toString(), TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Both Boolean flags are stored as INTEGER columns, and the base call then appends the shared
     * columns.
     */
    protected static void getColumnsWithTypeArray(ContentValues values ){
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_APPROVAL_REQUIRED_YN, "INTEGER");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        SignificanceLevelsLookupEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    @Override
    public void getValues( ContentValues values ) {
        super.getValues(values);
        values.put(COLUMN_ID,  Id);
        values.put(COLUMN_APPROVAL_REQUIRED_YN, ApprovalRequiredYN);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);

    }
    /**
     * Id is appended as text, so Id 5 gives select * from SignificanceLevels where Id=5, and a
     * null Id gives Id=null.
     */
    public static String listStatementById(Long Id) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(TABLE_NAME)
                .append(" where ").append(COLUMN_ID).append("=").append(Id);
        return String.format(sb.toString());
    }
}
