/*
 * Holds one environmental incident type: an id, an active flag, a description and four Boolean
 * display flags. It is read from a SQLite row, an org.json object or a Gson stream, and written
 * back through getValues. getColumnsWithTypeArray names every column with its SQLite type, which
 * feeds getCreateStatement. selectById returns a parameterised query that the caller binds with
 * the id, and getClearStatement empties the table.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class EnvIncidentTypeEntity extends BaseEntity {

    public static final String TABLE_NAME = "EnvIncidentTypes";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_OCCURED_DISPLAY_YN = "OccuredDisplayYN";
    public static final String COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN = "HazardClassificationDisplayYN";
    public static final String COLUMN_ERCA_DISPLAY_YN = "ERCADisplayYN";
    public static final String COLUMN_SEVERITY_DISPLAY_YN = "SeverityDisplayYN";

    /**
     * Corresponds to Id column in the specified database table.
     */
    public Long Id;
    /**
     * Corresponds to IsActive column in the specified database table.
     */
    public Boolean IsActive;
    /**
     * Corresponds to Description column in the specified database table
     */
    public String Description;
    /**
     * Corresponds to OccuredDisplayYN column in the specified database table
     */
    public Boolean OccuredDisplayYN;
    /**
     * Corresponds to HazardClassificationDisplayYN column in the specified database table
     */
    public Boolean HazardClassificationDisplayYN;
    /**
     * Corresponds to ERCADisplayYN column in the specified database table
     */
    public Boolean ERCADisplayYN;
    /**
     * Corresponds to SeverityDisplayYN column in the specified database table
     */
    public Boolean SeverityDisplayYN;

    public EnvIncidentTypeEntity() {
        super();
    }

    /**
     * Reads each key through base helpers after super(jsonObject) has run; the keys are the same
     * strings used as column names.
     */
    public EnvIncidentTypeEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = jsonToLong(jsonObject, COLUMN_ID);
        IsActive = jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        OccuredDisplayYN = jsonToBoolean(jsonObject, COLUMN_OCCURED_DISPLAY_YN);
        HazardClassificationDisplayYN = jsonToBoolean(jsonObject, COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN);
        ERCADisplayYN = jsonToBoolean(jsonObject, COLUMN_ERCA_DISPLAY_YN);
        SeverityDisplayYN = jsonToBoolean(jsonObject, COLUMN_SEVERITY_DISPLAY_YN);
    }

    /**
     * Takes values from the cursor's current row, so the caller moves the cursor to a row first.
     */
    public EnvIncidentTypeEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        OccuredDisplayYN = dbToBoolean(cursor, COLUMN_OCCURED_DISPLAY_YN);
        HazardClassificationDisplayYN = dbToBoolean(cursor, COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN);
        ERCADisplayYN = dbToBoolean(cursor, COLUMN_ERCA_DISPLAY_YN);
        SeverityDisplayYN = dbToBoolean(cursor, COLUMN_SEVERITY_DISPLAY_YN);
    }

    /**
     * Id goes into its own column, apart from whatever the base writes. SQLite stores the Booleans
     * as 1 or 0, and null fields as null.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_OCCURED_DISPLAY_YN, OccuredDisplayYN);
        values.put(COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN, HazardClassificationDisplayYN);
        values.put(COLUMN_ERCA_DISPLAY_YN, ERCADisplayYN);
        values.put(COLUMN_SEVERITY_DISPLAY_YN, SeverityDisplayYN);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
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
     * Binds the id through one ?. If several rows share that id, they come back ordered by
     * Description; for example, Id 3 with the descriptions Spill and Leak returns Leak first.
     */
    public static String selectById() {
        return String.format("select * from %s where %s=? order by %s",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_DESCRIPTION
        );
    }

    /**
     * Id and all five flags are INTEGER and Description is TEXT; no primary key is declared for Id
     * in this map.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_OCCURED_DISPLAY_YN, "INTEGER");
        values.put(COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN, "INTEGER");
        values.put(COLUMN_ERCA_DISPLAY_YN, "INTEGER");
        values.put(COLUMN_SEVERITY_DISPLAY_YN, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Parses the remaining names and values of the current Json object into a new instance.
     * Null values and unknown names are skipped.
     *
     * @param reader Json reader to be used for parsing.
     * @return Instance of the class populated with data from the reader.
     */
    public static EnvIncidentTypeEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // Expects the reader to be positioned inside an object and returns when the object has no
        // more names. Keys missing from the JSON leave their fields null.
        EnvIncidentTypeEntity instance = new EnvIncidentTypeEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null for any key is consumed and skipped here, because nextLong and
            // nextBoolean would throw on it.
            switch (reader.peek()) {
                case NULL:
                    reader.skipValue();
                    continue;
                default:
                    break;
            }
            switch (name) {
                case COLUMN_ID:
                    // nextLong fails with NumberFormatException for a fraction or an out-of-range
                    // number, which aborts the parse.
                    instance.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    // Each YN flag must be JSON true or false; a numeric 0 or 1 makes nextBoolean
                    // throw.
                    instance.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    instance.Description = reader.nextString();
                    break;
                case COLUMN_OCCURED_DISPLAY_YN:
                    instance.OccuredDisplayYN = reader.nextBoolean();
                    break;
                case COLUMN_HAZARD_CLASSIFICATION_DISPLAY_YN:
                    instance.HazardClassificationDisplayYN = reader.nextBoolean();
                    break;
                case COLUMN_ERCA_DISPLAY_YN:
                    instance.ERCADisplayYN = reader.nextBoolean();
                    break;
                case COLUMN_SEVERITY_DISPLAY_YN:
                    instance.SeverityDisplayYN = reader.nextBoolean();
                    break;
                // Unrecognised keys are skipped along with their values, keeping the reader on the
                // next name.
                default:
                    reader.skipValue();
                    break;
            }
        }
        return instance;
    }
}
