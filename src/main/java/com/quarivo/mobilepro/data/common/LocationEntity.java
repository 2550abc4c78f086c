/*
 * Maps a location record between three forms: a JSON object from the server, a row of the location
 * table read through a Cursor, and ContentValues for writing it back. Static helpers build the
 * table's schema and its SQL text. getCreateStatement gathers the column types, including the
 * inherited base columns, before composing the CREATE statement. The two list statements leave out
 * the current location and sort by code. A comparator orders locations by name. Each field uses
 * one constant as both its JSON key and its column name, so renaming a constant changes the key,
 * the column and every query together.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * A location the user may work in (/papi/user/locations, and the login's "DefaultLocation").
 */
public class LocationEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "location";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_CODE = "Code";
    public static final String COLUMN_DEPARTMENT_ID = "DepartmentId";
    public static final String COLUMN_DEPARTMENT_TYPE = "DepartmentType";
    public static final String COLUMN_US_LOCATION_YN = "USLocationYN";
    public static final String COLUMN_MSHA_LOCATION_YN = "MSHALocationYN";
    public static final String COLUMN_PERSONNEL_DATA_PRIVACY = "PersonnelDataPrivacy";
    public static final String COLUMN_LOCATION_COUNTRY_ID = "LocationCountryID";
    public static final String COLUMN_STATE_FORM_NAME = "StateFormName";
    public static final String COLUMN_EMPLOYER_NAME = "EmployerName";
    public static final String COLUMN_FEIN = "FEIN";
    public static final String COLUMN_EMPLOYER_TELEPHONE_NUMBER = "EmployerTelephoneNumber";
    public static final String COLUMN_EMPLOYER_WC_CONTACT_NAME = "EmployerWCContactName";

    public Long Id;
    public String Name;
    public String Code;
    public Long DepartmentId;
    public String DepartmentType;
    public Boolean USLocationYN;
    public Boolean MSHALocationYN;
    /**
     * "Yes" when personnel data of this location must be stored encrypted.
     */
    public String PersonnelDataPrivacy;
    public String LocationCountryID;
    public String StateFormName;
    public String EmployerName;
    public String FEIN;
    public String EmployerTelephoneNumber;
    public String EmployerWCContactName;

    /**
     * Orders by Name ignoring case. A null name counts as the empty string, so the comparator does
     * not throw on it and sorts it before any non-empty name. For example, null, "alpha" and
     * "Beta" keep that order because "" < "alpha" < "beta".
     */
    public static final Comparator<LocationEntity> LocationNameComparor = new Comparator<LocationEntity>() {
        @Override
        public int compare(LocationEntity first, LocationEntity second) {
            String a = first.Name == null ? "" : first.Name;
            String b = second.Name == null ? "" : second.Name;
            return a.compareToIgnoreCase(b);
        }
    };

    public LocationEntity() {
        super();
    }

    /**
     * The base constructor reads the inherited columns first. Each field here is then read from
     * the column named by the same constant that getValues writes, so a row written by getValues
     * reads back into the same fields.
     */
    public LocationEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Name = dbToString(cursor, COLUMN_NAME);
        Code = dbToString(cursor, COLUMN_CODE);
        DepartmentId = dbToLong(cursor, COLUMN_DEPARTMENT_ID);
        DepartmentType = dbToString(cursor, COLUMN_DEPARTMENT_TYPE);
        USLocationYN = dbToBoolean(cursor, COLUMN_US_LOCATION_YN);
        MSHALocationYN = dbToBoolean(cursor, COLUMN_MSHA_LOCATION_YN);
        PersonnelDataPrivacy = dbToString(cursor, COLUMN_PERSONNEL_DATA_PRIVACY);
        LocationCountryID = dbToString(cursor, COLUMN_LOCATION_COUNTRY_ID);
        StateFormName = dbToString(cursor, COLUMN_STATE_FORM_NAME);
        EmployerName = dbToString(cursor, COLUMN_EMPLOYER_NAME);
        FEIN = dbToString(cursor, COLUMN_FEIN);
        EmployerTelephoneNumber = dbToString(cursor, COLUMN_EMPLOYER_TELEPHONE_NUMBER);
        EmployerWCContactName = dbToString(cursor, COLUMN_EMPLOYER_WC_CONTACT_NAME);
    }

    public LocationEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        Name = jsonToString(json, COLUMN_NAME);
        Code = jsonToString(json, COLUMN_CODE);
        DepartmentId = jsonToLong(json, COLUMN_DEPARTMENT_ID);
        DepartmentType = jsonToString(json, COLUMN_DEPARTMENT_TYPE);
        // Unlike the Cursor constructor, this path never leaves a flag null. Anything
        // jsonToBoolean returns other than true, including null for a missing key, becomes false,
        // because only an explicit true passes Boolean.TRUE.equals. The same applies to
        // MSHALocationYN below.
        USLocationYN = Boolean.TRUE.equals(jsonToBoolean(json, COLUMN_US_LOCATION_YN));
        MSHALocationYN = Boolean.TRUE.equals(jsonToBoolean(json, COLUMN_MSHA_LOCATION_YN));
        PersonnelDataPrivacy = jsonToString(json, COLUMN_PERSONNEL_DATA_PRIVACY);
        LocationCountryID = jsonToString(json, COLUMN_LOCATION_COUNTRY_ID);
        StateFormName = jsonToString(json, COLUMN_STATE_FORM_NAME);
        EmployerName = jsonToString(json, COLUMN_EMPLOYER_NAME);
        FEIN = jsonToString(json, COLUMN_FEIN);
        EmployerTelephoneNumber = jsonToString(json, COLUMN_EMPLOYER_TELEPHONE_NUMBER);
        EmployerWCContactName = jsonToString(json, COLUMN_EMPLOYER_WC_CONTACT_NAME);
    }

    /**
     * Fills a map of column name to SQLite type. Id is UNIQUE, so the table holds at most one row
     * per location id. The flags are stored as INTEGER. _id is declared INTEGER PRIMARY KEY, which
     * SQLite treats as an alias of the row id. getValues never puts _id, so SQLite assigns it on
     * insert.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_NAME, "TEXT");
        values.put(COLUMN_CODE, "TEXT");
        values.put(COLUMN_DEPARTMENT_ID, "INTEGER");
        values.put(COLUMN_DEPARTMENT_TYPE, "TEXT");
        values.put(COLUMN_US_LOCATION_YN, "INTEGER");
        values.put(COLUMN_MSHA_LOCATION_YN, "INTEGER");
        values.put(COLUMN_PERSONNEL_DATA_PRIVACY, "TEXT");
        values.put(COLUMN_LOCATION_COUNTRY_ID, "TEXT");
        values.put(COLUMN_STATE_FORM_NAME, "TEXT");
        values.put(COLUMN_EMPLOYER_NAME, "TEXT");
        values.put(COLUMN_FEIN, "TEXT");
        values.put(COLUMN_EMPLOYER_TELEPHONE_NUMBER, "TEXT");
        values.put(COLUMN_EMPLOYER_WC_CONTACT_NAME, "TEXT");
        // the row id under the name the location picker's CursorAdapter reads
        values.put("_id", "INTEGER PRIMARY KEY");

        // The inherited columns go into the same map after this class's own columns.
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Builds the full column map, base columns included, then hands it to composeCreateStatement
     * together with the table name.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Removes every row but keeps the table and its schema.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Binds one argument, the location id.
     */
    public static String selectById() {
        return String.format(SELECT_SQL_STATMENT_BY_UID, TABLE_NAME, COLUMN_ID);
    }

    /**
     * The locations to pick from: binds one argument, the id of the current location, which is
     * left out.
     */
    public static String getListStatement() {
        // The literal "?" is passed as a format argument, so the single placeholder lands wherever
        // the shared template puts its second slot. Code fills the template's third slot.
        return String.format(SELECT_SQL_QUERY_FOR_LOCATIONS_DISPLAY, TABLE_NAME, "?", COLUMN_CODE);
    }

    /**
     * As getListStatement, narrowed to codes or names containing a text. Binds the current
     * location id, then the search text twice, each wrapped in %.
     */
    public static String getListStatementWithFilter() {
        // Arguments bind in placeholder order: the current id, then the pattern for Code, then the
        // pattern for Name. Example: with current id 7 and text "ab", the arguments are 7, "%ab%",
        // "%ab%". A row with code "XAB1" matches on its code, and a row named "Abbey" matches on
        // its name, since SQLite LIKE ignores ASCII case. The row with Id 7 is dropped whatever it
        // matches. Results sort by Code ignoring case.
        return String.format("select * from %s where %s NOT IN (?) and (%s like ? or %s like ?) ORDER BY %s COLLATE NOCASE ASC",
                TABLE_NAME, COLUMN_ID, COLUMN_CODE, COLUMN_NAME, COLUMN_CODE);
    }

    @Override
    public void getValues(ContentValues values) {
        // Every field is put, nulls included, so writing these values sets a column to NULL
        // wherever its field is unset.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_CODE, Code);
        values.put(COLUMN_DEPARTMENT_ID, DepartmentId);
        values.put(COLUMN_DEPARTMENT_TYPE, DepartmentType);
        // The flags go through booleanToDB to match the INTEGER columns declared for them.
        values.put(COLUMN_US_LOCATION_YN, booleanToDB(USLocationYN));
        values.put(COLUMN_MSHA_LOCATION_YN, booleanToDB(MSHALocationYN));
        values.put(COLUMN_PERSONNEL_DATA_PRIVACY, PersonnelDataPrivacy);
        values.put(COLUMN_LOCATION_COUNTRY_ID, LocationCountryID);
        values.put(COLUMN_STATE_FORM_NAME, StateFormName);
        values.put(COLUMN_EMPLOYER_NAME, EmployerName);
        values.put(COLUMN_FEIN, FEIN);
        values.put(COLUMN_EMPLOYER_TELEPHONE_NUMBER, EmployerTelephoneNumber);
        values.put(COLUMN_EMPLOYER_WC_CONTACT_NAME, EmployerWCContactName);
        super.getValues(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
