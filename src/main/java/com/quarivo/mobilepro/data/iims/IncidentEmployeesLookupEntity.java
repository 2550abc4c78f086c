/*
 * Maps one employee lookup record between three forms: JSON from the server, a row in a SQLite
 * table, and a Java object with public boxed fields. One string constant per field is used as both
 * the JSON key and the column name. That means getColumnsWithTypeArray, ParseFromJsonStream, both
 * constructors and getValues must all list the same constants. Records arrive either as a streamed
 * Gson object through ParseFromJsonStream or as an org.json object through the JSONObject
 * constructor. They are written with getValues and read back through the Cursor constructor, each
 * step handling this class's fields and passing the rest to BaseEntity.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Every field is a boxed type or reference, so null marks a value that was absent or JSON null;
 * nothing in this class fills in defaults.
 */
public class IncidentEmployeesLookupEntity extends BaseEntity {
    /**
     * Read with nextLong in ParseFromJsonStream, so a JSON value that is not a whole number throws
     * and ends the parse.
     */
    public java.lang.Long Id;
    public java.lang.Boolean IsActive;
    public String Description;

    public java.lang.Long PersonnelTypeID;


    /**
     * EmployeeID is kept as text and is separate from the numeric Id that selectStatementById and
     * getSQLStatementOfDescriptionFromId match on.
     */
    public String EmployeeID;
    public String JobTitle;
    public Long Gender;
    public Date HireDate;
    public Long StateHired;
    public Long SupervisorID;
    public String SupervisorName;
    public String SupervisorEmailID;
    public String SupervisorPhone;
    public String EmpAddress;
    public String EmpCity;
    public Long EmpStateID;
    public String EmpZip;
    public String EmpPhone;
    public String EMailID;
    public Long MaritalStatus;
    public Long EmpDeptID;
    public String SocialSecurityNumber;
    public Date DateOfBirth;
    public Long NoOfDependants;
    /**
     * HoursPerWeek, HourlyWage and WeeklyWage are strings, read with nextString, which also
     * accepts a JSON number and returns its text form, so 12.5 arrives as the string "12.5".
     */
    public String HoursPerWeek;
    public Long DaysPerWeek;
    public Long HoursPerDay;
    public String HourlyWage;
    public String WeeklyWage;

    public java.lang.String EmployerName;
    public java.lang.String FEIN;
    public Long Prefix;
    /**
     * LOSYears and LOSWeeks are held as text in the same way, so numeric JSON values for them keep
     * their text form.
     */
    public java.lang.String LOSYears;
    public java.lang.String LOSWeeks;
    /**
     * Held as a Long rather than a Boolean and read with nextLong, so a JSON true or false here
     * throws instead of being converted.
     */
    public Long CommercialDriverLicenseHolderYN;
    public Long CommercialDriverLicenseTypeID;
    public String DriverLicenseNumber;
    public Long StateofLicenseID;
    public Date DateofExpiration;
    public java.lang.String ContractorName;
    public java.lang.Long ContractorID;
    /**
     * IsEmploymentActive is stored next to IsActive, but only IsActive is tested by
     * selectStatementByDescription.
     */
    public java.lang.Boolean IsEmploymentActive;
    public Long PayRateTypeID;

    /**
     * These constants double as SQLite column names and JSON keys, so renaming one changes both
     * the table schema and what the parsers match.
     */
    public static final String TABLE_NAME = "incidentemployees";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PERSONNEL_TYPE_ID = "PersonnelTypeID";
    public static final String COLUMN_EMPLOYEE_ID = "EmployeeID";
    public static final String COLUMN_JOB_TITLE = "JobTitle";
    public static final String COLUMN_GENDER = "Gender";
    public static final String COLUMN_HIRE_DATE = "HireDate";
    public static final String COLUMN_STATE_HIRED =  "StateHired";
    public static final String COLUMN_SUPERVISOR_ID = "SupervisorID";
    public static final String COLUMN_SUPERVISOR_NAME = "SupervisorName";
    public static final String COLUMN_SUPERVISOR_EMAIL_ID = "SupervisorEmailID";
    public static final String COLUMN_SUPERVISOR_PHONE = "SupervisorPhone";
    public static final String COLUMN_EMP_ADDRESS = "EmpAddress";
    public static final String COLUMN_EMP_CITY = "EmpCity";
    public static final String COLUMN_EMP_STATE_ID = "EmpStateID";
    public static final String COLUMN_EMP_ZIP = "EmpZip";
    public static final String COLUMN_EMP_PHONE = "EmpPhone";
    /**
     * Column and JSON key for the EMailID field; the spelling differs from the field name, so
     * search by the constant when tracing this value.
     */
    public static final String COLUMN_EMAIL_ID = "EmailID";
    public static final String COLUMN_MARITAL_STATUS = "MaritalStatus";
    public static final String COLUMN_EMP_DEPT_ID = "EmpDeptID";
    public static final String COLUMN_SOCIAL_SECURITY_NUMBER = "SocialSecurityNumber";
    public static final String COLUMN_DATE_OF_BIRTH = "DateOfBirth";
    public static final String COLUMN_NO_OF_DEPENDANTS = "NoOfDependants";
    public static final String COLUMN_HOURS_PER_WEEK = "HoursPerWeek";
    public static final String COLUMN_DAYS_PER_WEEK = "DaysPerWeek";
    public static final String COLUMN_HOURS_PER_DAY = "HoursPerDay";
    public static final String COLUMN_HOURLY_WAGE = "HourlyWage";
    public static final String COLUMN_WEEKLY_WAGE = "WeeklyWage";

    public static final String COLUMN_EMPLOYER_NAME = "EmployerName";
    public static final String COLUMN_FEIN = "FEIN";
    public static final String COLUMN_PREFIX = "Prefix";
    public static final String COLUMN_LOS_YEARS = "LOSYears";
    public static final String COLUMN_LOS_WEEKS = "LOSWeeks";
    /**
     * Key for CommercialDriverLicenseHolderYN; the constant is used under this name in every
     * method below.
     */
    public static final String LOCOLUMN_DRIVER_LICENCE_HOLDERYN = "CommercialDriverLicenseHolderYN";
    public static final String COLUMN_DRIVER_LICENCE_ID = "CommercialDriverLicenseTypeID";
    public static final String COLUMN_DRIVER_LICENCE_NUMBER = "DriverLicenseNumber";
    public static final String COLUMN_STATE_OF_LICENCE_ID = "StateofLicenseID";
    public static final String COLUMN_DATEOF_EXPIRIRATION = "DateofExpiration";
    public static final String COLUMN_CONTRACTOR_NAME = "ContractorName";
    public static final String COLUMN_CONTRACTOR_ID = "ContractorID";
    public static final String COLUMN_IS_EMPLOYMENT_ACTIVE = "IsEmploymentActive";
    public static final String COLUMN_PAY_RATE_ID = "PayRateTypeID";


    /**
     * Fills columns with column-name-to-SQLite-type pairs, using ContentValues as a plain map,
     * then adds BaseEntity's columns. Boolean fields are declared INTEGER. getCreateStatement
     * builds the table only from this map, so a new field needs a pair here or its column will not
     * exist.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        columns.put(COLUMN_ID, "TEXT");
        columns.put(COLUMN_IS_ACTIVE, "INTEGER");
        columns.put(COLUMN_DESCRIPTION, "TEXT");
        columns.put(COLUMN_PERSONNEL_TYPE_ID, "INTEGER");
        columns.put(COLUMN_EMPLOYEE_ID, "TEXT");
        columns.put(COLUMN_JOB_TITLE, "TEXT");
        columns.put(COLUMN_GENDER, "INTEGER");
        columns.put(COLUMN_HIRE_DATE, "REAL");
        columns.put(COLUMN_STATE_HIRED, "INTEGER");
        columns.put(COLUMN_SUPERVISOR_ID, "INTEGER");
        columns.put(COLUMN_SUPERVISOR_NAME, "TEXT");
        columns.put(COLUMN_SUPERVISOR_EMAIL_ID, "TEXT");
        columns.put(COLUMN_SUPERVISOR_PHONE, "TEXT");
        columns.put(COLUMN_EMP_ADDRESS, "TEXT");
        columns.put(COLUMN_EMP_CITY, "TEXT");
        columns.put(COLUMN_EMP_STATE_ID, "INTEGER");
        columns.put(COLUMN_EMP_ZIP, "TEXT");
        columns.put(COLUMN_EMP_PHONE, "TEXT");
        columns.put(COLUMN_EMAIL_ID, "TEXT");
        columns.put(COLUMN_MARITAL_STATUS, "INTEGER");
        columns.put(COLUMN_EMP_DEPT_ID, "INTEGER");
        columns.put(COLUMN_SOCIAL_SECURITY_NUMBER, "TEXT");
        columns.put(COLUMN_DATE_OF_BIRTH, "REAL");
        columns.put(COLUMN_NO_OF_DEPENDANTS, "INTEGER");
        columns.put(COLUMN_HOURS_PER_WEEK, "TEXT");
        columns.put(COLUMN_DAYS_PER_WEEK, "INTEGER");
        columns.put(COLUMN_HOURS_PER_DAY, "INTEGER");
        columns.put(COLUMN_HOURLY_WAGE, "TEXT");
        columns.put(COLUMN_WEEKLY_WAGE, "TEXT");


        columns.put(COLUMN_EMPLOYER_NAME, "TEXT");
        columns.put(COLUMN_FEIN, "TEXT");
        columns.put(COLUMN_PREFIX, "INTEGER");
        columns.put(COLUMN_LOS_WEEKS, "TEXT");
        columns.put(COLUMN_LOS_YEARS, "TEXT");
        columns.put(LOCOLUMN_DRIVER_LICENCE_HOLDERYN, "INTEGER");
        columns.put(COLUMN_DRIVER_LICENCE_ID, "INTEGER");

        columns.put(COLUMN_DRIVER_LICENCE_NUMBER, "TEXT");
        columns.put(COLUMN_STATE_OF_LICENCE_ID, "INTEGER");
        columns.put(COLUMN_DATEOF_EXPIRIRATION, "INTEGER");
        columns.put(COLUMN_CONTRACTOR_NAME, "TEXT");
        columns.put(COLUMN_CONTRACTOR_ID, "INTEGER");
        columns.put(COLUMN_IS_EMPLOYMENT_ACTIVE, "INTEGER");
        columns.put(COLUMN_PAY_RATE_ID, "INTEGER");

        // Runs after this entity's pairs; because put replaces an existing key, a base column with
        // the same name would override the type set above.
        BaseEntity.getColumnsWithTypeArray(columns);
    }

    /**
     * The third format argument is empty, so the result is "select * from (incidentemployees)
     * where Id=? " with a single placeholder the caller binds to the Id.
     */
    public static String selectStatementById() {
        String idParam = COLUMN_ID + "=?";
        return String.format("select * from (%s) where %s %s", TABLE_NAME, idParam, "");
    }

    /**
     * Builds the column map afresh on every call and hands it with the table name to
     * BaseEntity.composeCreateStatement, so the schema follows getColumnsWithTypeArray.
     */
    public static String getCreateStatement() {
        ContentValues v = new ContentValues();
        getColumnsWithTypeArray(v);
        return BaseEntity.composeCreateStatement(TABLE_NAME, v);
    }

    /**
     * Yields "delete from incidentemployees", which removes every row, inactive ones included,
     * since there is no filter.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Reads one JSON object's members into a new entity. The reader must already be inside the
     * object, after beginObject, because the loop calls nextName until hasNext is false. The
     * closing brace is left for the caller's endObject.
     */
    public static IncidentEmployeesLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        IncidentEmployeesLookupEntity obj = new IncidentEmployeesLookupEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // JSON nulls are skipped before the switch, so a null leaves its field null and is
            // never passed to the base parser.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // Names match the constants by exact, case-sensitive equality; a key that differs only
            // in case falls to the default branch.
            switch (name) {
                // A value whose JSON type does not fit its reader call, such as true for a
                // nextLong field, throws and ends the parse, and the partly filled object is lost.
                case (COLUMN_ID):
                    obj.Id = reader.nextLong();
                    break;
                case (COLUMN_IS_ACTIVE):
                    obj.IsActive = reader.nextBoolean();
                    break;
                case (COLUMN_DESCRIPTION):
                    obj.Description = reader.nextString();
                    break;
                case (COLUMN_PERSONNEL_TYPE_ID):
                    obj.PersonnelTypeID = reader.nextLong();
                    break;
                case (COLUMN_EMPLOYEE_ID):
                    obj.EmployeeID = reader.nextString();
                    break;
                case (COLUMN_JOB_TITLE):
                    obj.JobTitle =reader.nextString();
                    break;
                case (COLUMN_GENDER):
                    obj.Gender = reader.nextLong();
                    break;
                case (COLUMN_HIRE_DATE):
                    // HireDate goes through ISO8601StringToDate, while DateOfBirth and
                    // DateofExpiration go through ISO8601StringToDateWithoutTime; each date
                    // field's parser is chosen here separately.
                    obj.HireDate = ISO8601StringToDate(reader.nextString());
                    break;
                case (COLUMN_STATE_HIRED):
                    obj.StateHired = reader.nextLong();
                    break;
                case (COLUMN_SUPERVISOR_ID):
                    obj.SupervisorID = reader.nextLong();
                    break;
                case (COLUMN_SUPERVISOR_NAME):
                    obj.SupervisorName = reader.nextString();
                    break;
                case (COLUMN_SUPERVISOR_EMAIL_ID):
                    obj.SupervisorEmailID = reader.nextString();
                    break;
                case (COLUMN_SUPERVISOR_PHONE):
                    obj.SupervisorPhone = reader.nextString();
                    break;
                case (COLUMN_EMP_ADDRESS):
                    obj.EmpAddress = reader.nextString();
                    break;
                case (COLUMN_EMP_CITY):
                    obj.EmpCity = reader.nextString();
                    break;
                case (COLUMN_EMP_STATE_ID):
                    obj.EmpStateID = reader.nextLong();
                    break;
                case (COLUMN_EMP_ZIP):
                    obj.EmpZip = reader.nextString();
                    break;
                case (COLUMN_EMP_PHONE):
                    obj.EmpPhone = reader.nextString();
                    break;
                case (COLUMN_EMAIL_ID):
                    obj.EMailID = reader.nextString();
                    break;
                case (COLUMN_MARITAL_STATUS):
                    obj.MaritalStatus = reader.nextLong();
                    break;
                case (COLUMN_EMP_DEPT_ID):
                    obj.EmpDeptID = reader.nextLong();
                    break;
                case (COLUMN_SOCIAL_SECURITY_NUMBER):
                    obj.SocialSecurityNumber = reader.nextString();
                    break;
                case (COLUMN_DATE_OF_BIRTH):
                    obj.DateOfBirth =ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                case (COLUMN_NO_OF_DEPENDANTS):
                    obj.NoOfDependants =reader.nextLong();
                    break;
                case (COLUMN_HOURS_PER_WEEK):
                    obj.HoursPerWeek =reader.nextString();
                    break;
                case (COLUMN_DAYS_PER_WEEK):
                    obj.DaysPerWeek =reader.nextLong();
                    break;
                case (COLUMN_HOURS_PER_DAY):
                    obj.HoursPerDay =reader.nextLong();
                    break;
                case (COLUMN_HOURLY_WAGE):
                    obj.HourlyWage =reader.nextString();
                    break;
                case (COLUMN_WEEKLY_WAGE):
                    obj.WeeklyWage =reader.nextString();
                    break;

                case (COLUMN_EMPLOYER_NAME):
                    obj.EmployerName = reader.nextString();
                    break;
                case (COLUMN_FEIN):
                    obj.FEIN = reader.nextString();
                    break;
                case (COLUMN_PREFIX):
                    obj.Prefix = reader.nextLong();
                    break;
                case (COLUMN_LOS_WEEKS):
                    obj.LOSWeeks = reader.nextString();
                    break;
                case (COLUMN_LOS_YEARS):
                    obj.LOSYears = reader.nextString();
                    break;
                case (LOCOLUMN_DRIVER_LICENCE_HOLDERYN):
                    obj.CommercialDriverLicenseHolderYN = reader.nextLong();
                    break;
                case (COLUMN_DRIVER_LICENCE_ID):
                    obj.CommercialDriverLicenseTypeID = reader.nextLong();
                    break;
                case (COLUMN_DRIVER_LICENCE_NUMBER):
                    obj.DriverLicenseNumber = reader.nextString();
                    break;
                case (COLUMN_STATE_OF_LICENCE_ID):
                    obj.StateofLicenseID = reader.nextLong();
                    break;
                case (COLUMN_DATEOF_EXPIRIRATION):
                    obj.DateofExpiration = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                case (COLUMN_CONTRACTOR_NAME):
                    obj.ContractorName = reader.nextString();
                    break;
                case (COLUMN_CONTRACTOR_ID):
                    obj.ContractorID = reader.nextLong();
                    break;

                case (COLUMN_IS_EMPLOYMENT_ACTIVE):
                    obj.IsEmploymentActive = reader.nextBoolean();
                    break;
                case (COLUMN_PAY_RATE_ID):
                    obj.PayRateTypeID = reader.nextLong();
                    break;

                // Any name not matched above, including base fields and unknown keys, is passed
                // with the reader to BaseEntity, which has to consume the value or the next
                // nextName call fails.
                default:
                    BaseEntity.ParseFromJsonStream(name, obj, reader);
            }
        }
        // Fields whose keys did not appear in the object stay null.
        return obj;
    }

    /**
     * Empty entity that ParseFromJsonStream fills in field by field.
     */
    public IncidentEmployeesLookupEntity() {
    }

    /**
     * Builds an entity from an org.json object. super(obj) fills the base fields first, then each
     * field is looked up by the same key constants the stream parser uses. What a missing key
     * yields is decided by the jsonToX helpers.
     */
    public IncidentEmployeesLookupEntity(JSONObject obj) {
        super(obj);
        Id = jsonToLong(obj, COLUMN_ID);
        IsActive = jsonToBoolean(obj, COLUMN_IS_ACTIVE);
        Description = jsonToString(obj, COLUMN_DESCRIPTION);
        PersonnelTypeID =jsonToLong(obj, COLUMN_PERSONNEL_TYPE_ID);
        EmployeeID =jsonToString(obj, COLUMN_EMPLOYEE_ID);
        JobTitle =jsonToString(obj, COLUMN_JOB_TITLE);
        Gender =jsonToLong(obj, COLUMN_GENDER);
        // Dates here go through jsonToDate, while ParseFromJsonStream calls the ISO8601 helpers,
        // so a change to date handling has to be made on both JSON paths.
        HireDate =jsonToDate(obj, COLUMN_HIRE_DATE);
        StateHired =jsonToLong(obj, COLUMN_STATE_HIRED);
        SupervisorID =jsonToLong(obj, COLUMN_SUPERVISOR_ID);
        SupervisorName =jsonToString(obj, COLUMN_SUPERVISOR_NAME);
        SupervisorEmailID =jsonToString(obj, COLUMN_SUPERVISOR_EMAIL_ID);
        SupervisorPhone =jsonToString(obj, COLUMN_SUPERVISOR_PHONE);
        EmpAddress =jsonToString(obj, COLUMN_EMP_ADDRESS);
        EmpCity =jsonToString(obj, COLUMN_EMP_CITY);
        EmpStateID =jsonToLong(obj, COLUMN_EMP_STATE_ID);
        EmpZip =jsonToString(obj, COLUMN_EMP_ZIP);
        EmpPhone =jsonToString(obj, COLUMN_EMP_PHONE);
        EMailID =jsonToString(obj, COLUMN_EMAIL_ID);
        MaritalStatus =jsonToLong(obj, COLUMN_MARITAL_STATUS);
        EmpDeptID =jsonToLong(obj, COLUMN_EMP_DEPT_ID);
        SocialSecurityNumber =jsonToString(obj, COLUMN_SOCIAL_SECURITY_NUMBER);
        DateOfBirth =jsonToDate(obj, COLUMN_DATE_OF_BIRTH);
        NoOfDependants =jsonToLong(obj, COLUMN_NO_OF_DEPENDANTS);
        HoursPerWeek =jsonToString(obj, COLUMN_HOURS_PER_WEEK);
        DaysPerWeek =jsonToLong(obj, COLUMN_DAYS_PER_WEEK);
        HoursPerDay =jsonToLong(obj, COLUMN_HOURS_PER_DAY);
        HourlyWage =jsonToString(obj, COLUMN_HOURLY_WAGE);
        WeeklyWage =jsonToString(obj, COLUMN_WEEKLY_WAGE);

        EmployerName =jsonToString(obj, COLUMN_EMPLOYER_NAME);
        FEIN =jsonToString(obj, COLUMN_FEIN);
        Prefix =jsonToLong(obj, COLUMN_PREFIX);
        LOSYears =jsonToString(obj, COLUMN_LOS_YEARS);
        LOSWeeks =jsonToString(obj, COLUMN_LOS_WEEKS);
        CommercialDriverLicenseHolderYN =jsonToLong(obj, LOCOLUMN_DRIVER_LICENCE_HOLDERYN);
        CommercialDriverLicenseTypeID =jsonToLong(obj, COLUMN_DRIVER_LICENCE_ID);
        DriverLicenseNumber =jsonToString(obj, COLUMN_DRIVER_LICENCE_NUMBER);
        StateofLicenseID =jsonToLong(obj, COLUMN_STATE_OF_LICENCE_ID);
        DateofExpiration =jsonToDate(obj, COLUMN_DATEOF_EXPIRIRATION);
        ContractorName =jsonToString(obj, COLUMN_CONTRACTOR_NAME);
        ContractorID =jsonToLong(obj, COLUMN_CONTRACTOR_ID);

        IsEmploymentActive = jsonToBoolean(obj, COLUMN_IS_EMPLOYMENT_ACTIVE);
        PayRateTypeID = jsonToLong(obj, COLUMN_PAY_RATE_ID);

    }

    /**
     * Reads the cursor's current row, so the caller moves the cursor to a row first. Columns are
     * found by name, so the query has to return every column named here, as select * does.
     */
    public IncidentEmployeesLookupEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        PersonnelTypeID = dbToLong(cursor, COLUMN_PERSONNEL_TYPE_ID);
        EmployeeID = dbToString(cursor, COLUMN_EMPLOYEE_ID);
        JobTitle = dbToString(cursor, COLUMN_JOB_TITLE);
        Gender = dbToLong(cursor, COLUMN_GENDER);
        // Dates are read back by dbToDate and written by dateToDB in getValues, so the two must
        // agree on the stored form.
        HireDate = dbToDate(cursor, COLUMN_HIRE_DATE);
        StateHired = dbToLong(cursor, COLUMN_STATE_HIRED);
        SupervisorID = dbToLong(cursor, COLUMN_SUPERVISOR_ID);
        SupervisorName = dbToString(cursor, COLUMN_SUPERVISOR_NAME);
        SupervisorEmailID = dbToString(cursor, COLUMN_SUPERVISOR_EMAIL_ID);
        SupervisorPhone = dbToString(cursor, COLUMN_SUPERVISOR_PHONE);
        EmpAddress = dbToString(cursor, COLUMN_EMP_ADDRESS);
        EmpCity = dbToString(cursor, COLUMN_EMP_CITY);
        EmpStateID = dbToLong(cursor, COLUMN_EMP_STATE_ID);
        EmpZip = dbToString(cursor, COLUMN_EMP_ZIP);
        EmpPhone = dbToString(cursor, COLUMN_EMP_PHONE);
        EMailID = dbToString(cursor, COLUMN_EMAIL_ID);
        MaritalStatus = dbToLong(cursor, COLUMN_MARITAL_STATUS);
        EmpDeptID = dbToLong(cursor, COLUMN_EMP_DEPT_ID);
        SocialSecurityNumber = dbToString(cursor, COLUMN_SOCIAL_SECURITY_NUMBER);
        DateOfBirth = dbToDate(cursor, COLUMN_DATE_OF_BIRTH);
        NoOfDependants = dbToLong(cursor, COLUMN_NO_OF_DEPENDANTS);
        HoursPerWeek = dbToString(cursor, COLUMN_HOURS_PER_WEEK);
        DaysPerWeek = dbToLong(cursor, COLUMN_DAYS_PER_WEEK);
        HoursPerDay = dbToLong(cursor, COLUMN_HOURS_PER_DAY);
        HourlyWage = dbToString(cursor, COLUMN_HOURLY_WAGE);
        WeeklyWage = dbToString(cursor, COLUMN_WEEKLY_WAGE);

        EmployerName = dbToString(cursor, COLUMN_EMPLOYER_NAME);
        FEIN = dbToString(cursor, COLUMN_FEIN);
        Prefix = dbToLong(cursor, COLUMN_PREFIX);
        LOSYears = dbToString(cursor, COLUMN_LOS_YEARS);
        LOSWeeks = dbToString(cursor, COLUMN_LOS_WEEKS);
        CommercialDriverLicenseHolderYN = dbToLong(cursor, LOCOLUMN_DRIVER_LICENCE_HOLDERYN);
        CommercialDriverLicenseTypeID = dbToLong(cursor, COLUMN_DRIVER_LICENCE_ID);
        DriverLicenseNumber = dbToString(cursor, COLUMN_DRIVER_LICENCE_NUMBER);
        StateofLicenseID = dbToLong(cursor, COLUMN_STATE_OF_LICENCE_ID);
        DateofExpiration = dbToDate(cursor, COLUMN_DATEOF_EXPIRIRATION);
        ContractorName = dbToString(cursor, COLUMN_CONTRACTOR_NAME);
        ContractorID = dbToLong(cursor, COLUMN_CONTRACTOR_ID);

        IsEmploymentActive = dbToBoolean(cursor, COLUMN_IS_EMPLOYMENT_ACTIVE);
        PayRateTypeID = dbToLong(cursor, COLUMN_PAY_RATE_ID);
    }

    /**
     * Returns the same table name that the static statement builders use.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Writes the base columns first, then every field under its column constant, so the keys match
     * getCreateStatement. Null fields are put as null. Boolean fields are stored by SQLite as 1 or
     * 0, which is what the IsActive =1 test in selectStatementByDescription depends on.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PERSONNEL_TYPE_ID, PersonnelTypeID);
        values.put(COLUMN_EMPLOYEE_ID, EmployeeID);
        values.put(COLUMN_JOB_TITLE, JobTitle);
        values.put(COLUMN_GENDER, Gender);
        // Only the three date fields are converted, through dateToDB; every other value is put
        // exactly as it is held.
        values.put(COLUMN_HIRE_DATE, dateToDB(HireDate));
        values.put(COLUMN_STATE_HIRED, StateHired);
        values.put(COLUMN_SUPERVISOR_ID, SupervisorID);
        values.put(COLUMN_SUPERVISOR_NAME, SupervisorName);
        values.put(COLUMN_SUPERVISOR_EMAIL_ID, SupervisorEmailID);
        values.put(COLUMN_SUPERVISOR_PHONE, SupervisorPhone);
        values.put(COLUMN_EMP_ADDRESS, EmpAddress);
        values.put(COLUMN_EMP_CITY, EmpCity);
        values.put(COLUMN_EMP_STATE_ID, EmpStateID);
        values.put(COLUMN_EMP_ZIP, EmpZip);
        values.put(COLUMN_EMP_PHONE, EmpPhone);
        values.put(COLUMN_EMAIL_ID, EMailID);
        values.put(COLUMN_MARITAL_STATUS, MaritalStatus);
        values.put(COLUMN_EMP_DEPT_ID, EmpDeptID);
        values.put(COLUMN_SOCIAL_SECURITY_NUMBER, SocialSecurityNumber);
        values.put(COLUMN_DATE_OF_BIRTH, dateToDB(DateOfBirth));
        values.put(COLUMN_NO_OF_DEPENDANTS, NoOfDependants);
        values.put(COLUMN_HOURS_PER_WEEK, HoursPerWeek);
        values.put(COLUMN_DAYS_PER_WEEK, DaysPerWeek);
        values.put(COLUMN_HOURS_PER_DAY, HoursPerDay);
        values.put(COLUMN_HOURLY_WAGE, HourlyWage);
        values.put(COLUMN_WEEKLY_WAGE, WeeklyWage);

        values.put(COLUMN_EMPLOYER_NAME, EmployerName);
        values.put(COLUMN_FEIN, FEIN);
        values.put(COLUMN_PREFIX, Prefix);
        values.put(COLUMN_LOS_YEARS, LOSYears);
        values.put(COLUMN_LOS_WEEKS, LOSWeeks);
        values.put(LOCOLUMN_DRIVER_LICENCE_HOLDERYN, CommercialDriverLicenseHolderYN);
        values.put(COLUMN_DRIVER_LICENCE_ID, CommercialDriverLicenseTypeID);
        values.put(COLUMN_DRIVER_LICENCE_NUMBER, DriverLicenseNumber);
        values.put(COLUMN_STATE_OF_LICENCE_ID, StateofLicenseID);
        values.put(COLUMN_DATEOF_EXPIRIRATION, dateToDB(DateofExpiration));
        values.put(COLUMN_CONTRACTOR_NAME, ContractorName);
        values.put(COLUMN_CONTRACTOR_ID, ContractorID);

        values.put(COLUMN_IS_EMPLOYMENT_ACTIVE, IsEmploymentActive);
        values.put(COLUMN_PAY_RATE_ID, PayRateTypeID);
    }

    /**
     * Yields "select * from incidentemployees WHERE IsActive =1  order by Description", which
     * keeps only rows stored with IsActive true, sorted by Description. A row with a null IsActive
     * fails the comparison and is left out.
     */
    public static String selectStatementByDescription() {
        return String.format("select * from %s WHERE IsActive =1 " +" order by Description", TABLE_NAME);
    }

    /**
     * Builds the query by concatenating the Id into the text. For Id 42 it returns "SELECT
     * DISTINCT * FROM incidentemployees WHERE Id=42".
     */
    public static String getSQLStatementOfDescriptionFromId(Long Id, String PersonalTypeId)
    {
        return "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE Id=" + Id;
    }
}
