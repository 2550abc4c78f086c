/*
 * Maps a vehicle record (description, year, make, model, VIN, license tag, plate state id and an
 * active flag) between a SQLite row, an org.json object and a streamed Gson JsonReader, and builds
 * SQL for the imsVehicleNumber table. The cursor and JSONObject constructors let the base
 * constructor read first, then read each column by name. ParseFromJsonStream reads one name at a
 * time, passes names it does not know to the base class, and defaults IsActive to true. getValues
 * writes the same columns back, with the base columns put first.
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
 * Stores list of vehicles
 */

public class VehicleNumberEntity extends BaseEntity {
    private static final String TAG = "VehicleNumberEntity";
    public static final String TABLE_NAME = "imsVehicleNumber";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_YEAR_OF_VEHICLE = "YearofVehicle";
    public static final String COLUMN_MAKE_OF_VEHICLE = "MakeofVehicle";
    public static final String COLUMN_MODEL_OF_VEHICLE = "ModelofVehicle";
    public static final String COLUMN_VIN_NUMBER = "VINNumber";
    public static final String COLUMN_LICENSE_TAG_NUMBER = "LicenseTagNumber";
    public static final String COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID = "StateofLicensePlateTagID";
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    /**
     * Boxed types hold null for absent values. ParseFromJsonStream leaves a field null when its
     * key is missing or explicitly null.
     */
    public Long Id;
    public String Description;
    public Long YearofVehicle;
    public String MakeofVehicle;
    public String ModelofVehicle;
    public String VINNumber;
    public String LicenseTagNumber;
    public Long StateofLicensePlateTagID;
    public Boolean IsActive;

    public static String getClearStatement()
    {
        // Removes every row from imsVehicleNumber.
        return String.format("delete from %s", TABLE_NAME);
    }


    public VehicleNumberEntity() {
    }

    public VehicleNumberEntity(
            Cursor cursor)
    {
        // Base fields are read from the current row before this class's columns.
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        YearofVehicle = dbToLong(cursor, COLUMN_YEAR_OF_VEHICLE);
        MakeofVehicle = dbToString(cursor, COLUMN_MAKE_OF_VEHICLE);
        ModelofVehicle = dbToString(cursor, COLUMN_MODEL_OF_VEHICLE);
        VINNumber = dbToString(cursor, COLUMN_VIN_NUMBER);
        LicenseTagNumber = dbToString(cursor, COLUMN_LICENSE_TAG_NUMBER);
        StateofLicensePlateTagID = dbToLong(cursor, COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID);
        // IsActive is read through dbToBoolean from an INTEGER column. No true default is applied
        // here, unlike in ParseFromJsonStream.
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
    }

    public VehicleNumberEntity(JSONObject json){
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        YearofVehicle = jsonToLong(json, COLUMN_YEAR_OF_VEHICLE);
        MakeofVehicle = jsonToString(json, COLUMN_MAKE_OF_VEHICLE);
        ModelofVehicle = jsonToString(json, COLUMN_MODEL_OF_VEHICLE);
        VINNumber = jsonToString(json, COLUMN_VIN_NUMBER);
        LicenseTagNumber = jsonToString(json, COLUMN_LICENSE_TAG_NUMBER);
        StateofLicensePlateTagID = jsonToLong(json, COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID);
        // No IsActive default is applied here either; a missing key is left to jsonToBoolean.
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
    }

    /**
     * Loops while reader.hasNext() is true. Names not matched below go to
     * BaseEntity.ParseFromJsonStream, so base fields in the same object are still read. A name
     * that appears twice keeps its last value.
     */
    public static VehicleNumberEntity ParseFromJsonStream(JsonReader reader)
            throws IOException {
        // The caller must already have consumed the opening brace with beginObject and must call
        // endObject afterwards. The loop stops at the closing brace without consuming it.
        VehicleNumberEntity entity = new VehicleNumberEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // Explicit nulls are skipped before the switch, so the typed next* calls never meet a
            // NULL token. The field keeps its prior value, which is null on a fresh entity.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            //noinspection StringEquality
            switch (name) {
                case COLUMN_ID:
                    // nextLong also accepts a quoted number such as "12". It throws
                    // NumberFormatException for text like "abc" or a fraction like 1.5, and that
                    // exception ends the whole parse.
                    entity.Id = reader.nextLong();
                    break;

                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;

                case COLUMN_YEAR_OF_VEHICLE:
                    entity.YearofVehicle = reader.nextLong();
                    break;

                case COLUMN_MAKE_OF_VEHICLE:
                    entity.MakeofVehicle = reader.nextString();
                    break;

                case COLUMN_MODEL_OF_VEHICLE:
                    entity.ModelofVehicle = reader.nextString();
                    break;

                case COLUMN_VIN_NUMBER:
                    entity.VINNumber = reader.nextString();
                    break;

                case COLUMN_LICENSE_TAG_NUMBER:
                    entity.LicenseTagNumber = reader.nextString();
                    break;

                case COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID:
                    entity.StateofLicensePlateTagID = reader.nextLong();
                    break;

                case COLUMN_IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;

                default:
                    // The base class handles the value for its own keys. Whatever the name, it
                    // must read or skip the value, or the next nextName call fails on an
                    // unconsumed value.
                    BaseEntity.ParseFromJsonStream(name, entity, reader);
                    break;
            }
        }
        // A missing or null IsActive becomes true. {"Id":7} yields Id=7 and IsActive=true, while
        // {"IsActive":false} stays false.
        if (entity.IsActive == null) {
            entity.IsActive = true;
        }
        return entity;
    }
    /**
     * Column types for the create statement. IsActive is declared INTEGER, so the Boolean put by
     * getValues is stored as 1 or 0.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        // UNIQUE rejects a second row with the same non-null Id.
        columns.put(VehicleNumberEntity.COLUMN_ID, "INTEGER UNIQUE");
        columns.put(VehicleNumberEntity.COLUMN_DESCRIPTION, "TEXT");
        columns.put(VehicleNumberEntity.COLUMN_YEAR_OF_VEHICLE, "INTEGER");
        columns.put(VehicleNumberEntity.COLUMN_MAKE_OF_VEHICLE, "TEXT");
        columns.put(VehicleNumberEntity.COLUMN_MODEL_OF_VEHICLE, "TEXT");
        columns.put(VehicleNumberEntity.COLUMN_VIN_NUMBER, "TEXT");
        columns.put(VehicleNumberEntity.COLUMN_LICENSE_TAG_NUMBER, "TEXT");
        columns.put(VehicleNumberEntity.COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID, "INTEGER");
        columns.put(VehicleNumberEntity.COLUMN_IS_ACTIVE, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(columns);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return composeCreateStatement(VehicleNumberEntity.TABLE_NAME, contentValues);
    }

    public static String selectVehicleNumberFromId() {
        // Yields "select * from imsVehicleNumber where Id=? order by Description". Because Id is
        // UNIQUE, a non-null bound Id matches at most one row.
        return String.format(
                "select * from %s where %s=? order by %s",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_DESCRIPTION);
    }


    @Override
    public void getValues(ContentValues values)
    {
        // Base columns are put first, then this class's fields. Null fields are put as nulls.
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_YEAR_OF_VEHICLE, YearofVehicle);
        values.put(COLUMN_MAKE_OF_VEHICLE, MakeofVehicle);
        values.put(COLUMN_MODEL_OF_VEHICLE, ModelofVehicle );
        values.put(COLUMN_VIN_NUMBER, VINNumber);
        values.put(COLUMN_LICENSE_TAG_NUMBER, LicenseTagNumber);
        values.put(COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID, StateofLicensePlateTagID);
        values.put(COLUMN_IS_ACTIVE, IsActive);
    }

    @Override
    public String getTableName() {
        return VehicleNumberEntity.TABLE_NAME;
    }


}
