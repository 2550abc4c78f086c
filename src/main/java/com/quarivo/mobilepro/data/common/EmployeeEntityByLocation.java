/*
 * Maps one employee lookup row between four forms: a SQLite row read through a Cursor, an org.json
 * object, a Gson JsonReader stream, and ContentValues for writing back. The static helpers build
 * the CREATE, DELETE and SELECT text for the CommonEmployeesLookUp table, and
 * getColumnsWithTypeArray supplies the column-to-type map that getCreateStatement turns into the
 * table definition. Each column constant serves at once as cursor column name, JSON key, switch
 * label and ContentValues key, so renaming one constant moves all four uses together. Every read
 * or write path also hands off to BaseEntity for its own columns.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fields use boxed types so null can stand for a value the source left out; the empty constructor
 * and the JSON nulls skipped by ParseFromJsonStream both leave fields null.
 */
public class EmployeeEntityByLocation extends BaseEntity {

    /**
     * Every statement helper except getSQLStatementOfDescriptionFromId takes the name from here;
     * that one spells the name out literally, so a rename must change it as well.
     */
    public static final String TABLE_NAME = "CommonEmployeesLookUp";

    /**
     * Switch labels and JSONObject keys are compared case-sensitively, so each constant's text
     * must match the key the data uses exactly, including case.
     */
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_EMPLOYEE_ID = "EmployeeID";
    public static final String COLUMN_PERSONNEL_TYPE_ID = "PersonnelTypeID";
    public static final String COLUMN_JOB_TITLE = "JobTitle";
    public static final String COLUMN_GENDER = "Gender";
    public static final String COLUMN_HIRE_DATE = "HireDate";
    public static final String COLUMN_STATE_HIRED = "StateHired";
    public static final String COLUMN_SUPERVISOR_ID = "SupervisorID";
    public static final String COLUMN_SUPERVISOR_NAME = "SupervisorName";
    public static final String COLUMN_SUPERVISOR_EMAIL_ID = "SupervisorEmailID";
    public static final String COLUMN_SUPERVISOR_PHONE = "SupervisorPhone";
    public static final String COLUMN_EMP_ADDRESS = "EmpAddress";
    public static final String COLUMN_EMP_CITY = "EmpCity";
    public static final String COLUMN_EMP_STATE_ID = "EmpStateID";
    public static final String COLUMN_EMP_ZIP = "EmpZip";
    public static final String COLUMN_EMP_PHONE = "EmpPhone";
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
    public static final String COLUMN_DRIVER_LICENCE_HOLDERYN = "CommercialDriverLicenseHolderYN";
    public static final String COLUMN_DRIVER_LICENCE_ID = "CommercialDriverLicenseTypeID";
    public static final String COLUMN_DRIVER_LICENCE_NUMBER = "DriverLicenseNumber";
    public static final String COLUMN_STATE_OF_LICENCE_ID = "StateofLicenseID";
    public static final String COLUMN_DATEOF_EXPIRIRATION = "DateofExpiration";
    public static final String COLUMN_CONTRACTOR_NAME = "ContractorName";
    public static final String COLUMN_CONTRACTOR_ID = "ContractorID";

    public static final String COLUMN_IS_EMPLOYMENT_ACTIVE = "IsEmploymentActive";
    public static final String COLUMN_PAY_RATE_ID = "PayRateTypeID";
    public static final String COLUMN_EMPLOYEE_NAME_WITH_ID = "EmployeeNamewithId";
    public static final String COLUMN_SUPERVISOR_USER_ID = "SupervisorUserId";

    /**
     * Id is the key every by-id query below matches on, and the table declares it INTEGER UNIQUE.
     */
    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String EmployeeID;
    public Long PersonnelTypeID;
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
    public String EmailID;
    public Long MaritalStatus;
    public Long EmpDeptID;
    public String SocialSecurityNumber;
    public Date DateOfBirth;
    public Long NoOfDependants;
    /**
     * HoursPerWeek, HourlyWage, WeeklyWage, LOSYears and LOSWeeks are kept as text, so nextString
     * returns a numeric JSON token in its literal form, e.g. 40.5 becomes "40.5", with no
     * rounding.
     */
    public String HoursPerWeek;
    public Long DaysPerWeek;
    public Long HoursPerDay;
    public String HourlyWage;
    public String WeeklyWage;
    public String EmployerName;
    public String FEIN;
    public Long Prefix;
    public String LOSYears;
    public String LOSWeeks;
    /**
     * CommercialDriverLicenseHolderYN is a Long, not a Boolean, so the stream path reads it with
     * nextLong and a JSON true or false here throws instead of converting.
     */
    public Long CommercialDriverLicenseHolderYN;
    public Long CommercialDriverLicenseTypeID;
    public String DriverLicenseNumber;
    public Long StateofLicenseID;
    public Date DateofExpiration;
    public String ContractorName;
    public Long ContractorID;

    public Boolean IsEmploymentActive;
    public Long PayRateTypeID;
    public String EmployeeNamewithId;
    public Long SupervisorUserId;


    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first;
     * each field comes from the column named by its constant.
     */
    public EmployeeEntityByLocation(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        EmployeeID = dbToString(cursor, COLUMN_EMPLOYEE_ID);
        PersonnelTypeID = dbToLong(cursor, COLUMN_PERSONNEL_TYPE_ID);
        JobTitle = dbToString(cursor, COLUMN_JOB_TITLE);
        Gender = dbToLong(cursor, COLUMN_GENDER);
        // Dates are read with dbToDate from the columns that getValues fills with dateToDB, so the
        // two methods must agree on the stored form.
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
        EmailID = dbToString(cursor, COLUMN_EMAIL_ID);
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
        CommercialDriverLicenseHolderYN = dbToLong(cursor, COLUMN_DRIVER_LICENCE_HOLDERYN);
        CommercialDriverLicenseTypeID = dbToLong(cursor, COLUMN_DRIVER_LICENCE_ID);
        DriverLicenseNumber = dbToString(cursor, COLUMN_DRIVER_LICENCE_NUMBER);
        StateofLicenseID = dbToLong(cursor, COLUMN_STATE_OF_LICENCE_ID);
        DateofExpiration = dbToDate(cursor, COLUMN_DATEOF_EXPIRIRATION);
        ContractorName = dbToString(cursor, COLUMN_CONTRACTOR_NAME);
        ContractorID = dbToLong(cursor, COLUMN_CONTRACTOR_ID);

        IsEmploymentActive = dbToBoolean(cursor, COLUMN_IS_EMPLOYMENT_ACTIVE);
        PayRateTypeID = dbToLong(cursor, COLUMN_PAY_RATE_ID);
        EmployeeNamewithId = dbToString(cursor, COLUMN_EMPLOYEE_NAME_WITH_ID);
        SupervisorUserId = dbToLong(cursor, COLUMN_SUPERVISOR_USER_ID);


    }

    /**
     * Builds the entity from an already parsed org.json object, reading each key named by the
     * column constants; unlike ParseFromJsonStream, it uses the same jsonToDate reader for all
     * three dates.
     */
    public EmployeeEntityByLocation(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        EmployeeID = jsonToString(json, COLUMN_EMPLOYEE_ID);
        PersonnelTypeID = jsonToLong(json, COLUMN_PERSONNEL_TYPE_ID);
        JobTitle = jsonToString(json, COLUMN_JOB_TITLE);
        Gender = jsonToLong(json, COLUMN_GENDER);
        HireDate = jsonToDate(json, COLUMN_HIRE_DATE);
        StateHired = jsonToLong(json, COLUMN_STATE_HIRED);
        SupervisorID = jsonToLong(json, COLUMN_SUPERVISOR_ID);
        SupervisorName = jsonToString(json, COLUMN_SUPERVISOR_NAME);
        SupervisorEmailID = jsonToString(json, COLUMN_SUPERVISOR_EMAIL_ID);
        SupervisorPhone = jsonToString(json, COLUMN_SUPERVISOR_PHONE);
        EmpAddress = jsonToString(json, COLUMN_EMP_ADDRESS);
        EmpCity = jsonToString(json, COLUMN_EMP_CITY);
        EmpStateID = jsonToLong(json, COLUMN_EMP_STATE_ID);
        EmpZip = jsonToString(json, COLUMN_EMP_ZIP);
        EmpPhone = jsonToString(json, COLUMN_EMP_PHONE);
        EmailID = jsonToString(json, COLUMN_EMAIL_ID);
        MaritalStatus = jsonToLong(json, COLUMN_MARITAL_STATUS);
        EmpDeptID = jsonToLong(json, COLUMN_EMP_DEPT_ID);
        SocialSecurityNumber = jsonToString(json, COLUMN_SOCIAL_SECURITY_NUMBER);
        DateOfBirth = jsonToDate(json, COLUMN_DATE_OF_BIRTH);
        NoOfDependants = jsonToLong(json, COLUMN_NO_OF_DEPENDANTS);
        HoursPerWeek = jsonToString(json, COLUMN_HOURS_PER_WEEK);
        DaysPerWeek = jsonToLong(json, COLUMN_DAYS_PER_WEEK);
        HoursPerDay = jsonToLong(json, COLUMN_HOURS_PER_DAY);
        HourlyWage = jsonToString(json, COLUMN_HOURLY_WAGE);
        WeeklyWage = jsonToString(json, COLUMN_WEEKLY_WAGE);
        EmployerName = jsonToString(json, COLUMN_EMPLOYER_NAME);
        FEIN = jsonToString(json, COLUMN_FEIN);
        Prefix = jsonToLong(json, COLUMN_PREFIX);
        LOSYears = jsonToString(json, COLUMN_LOS_YEARS);
        LOSWeeks = jsonToString(json, COLUMN_LOS_WEEKS);
        CommercialDriverLicenseHolderYN = jsonToLong(json, COLUMN_DRIVER_LICENCE_HOLDERYN);
        CommercialDriverLicenseTypeID = jsonToLong(json, COLUMN_DRIVER_LICENCE_ID);
        DriverLicenseNumber = jsonToString(json, COLUMN_DRIVER_LICENCE_NUMBER);
        StateofLicenseID = jsonToLong(json, COLUMN_STATE_OF_LICENCE_ID);
        DateofExpiration = jsonToDate(json, COLUMN_DATEOF_EXPIRIRATION);
        ContractorName = jsonToString(json, COLUMN_CONTRACTOR_NAME);
        ContractorID = jsonToLong(json, COLUMN_CONTRACTOR_ID);
        IsEmploymentActive = jsonToBoolean(json, COLUMN_IS_EMPLOYMENT_ACTIVE);
        PayRateTypeID = jsonToLong(json, COLUMN_PAY_RATE_ID);
        EmployeeNamewithId = jsonToString(json, COLUMN_EMPLOYEE_NAME_WITH_ID);
        SupervisorUserId = jsonToLong(json, COLUMN_SUPERVISOR_USER_ID);


    }

    /**
     * Leaves every field null; ParseFromJsonStream starts from this and fills only the keys that
     * are present with non-null values.
     */
    public EmployeeEntityByLocation() {

    }

    /**
     * Reads the members of one JSON object from a Gson stream without building a tree. The caller
     * must already have called beginObject and must call endObject after this returns, because the
     * loop only runs while hasNext and never consumes the braces.
     */
    public static EmployeeEntityByLocation ParseFromJsonStream(JsonReader reader) throws IOException {
        EmployeeEntityByLocation entity = new EmployeeEntityByLocation();

        // Each pass must consume one name and exactly one value; a branch that read no value would
        // leave the reader misaligned for the next nextName.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is skipped before the switch, so the field keeps its prior value, which
            // for a new entity is null; without this step nextLong or nextString would throw on
            // the null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // Labels are the column constants matched with String.equals, so a key "id" misses
            // COLUMN_ID and falls through to the default branch.
            switch (name) {

                case COLUMN_ID:
                    // nextLong also accepts a quoted number, so "42" yields 42, while a fraction
                    // such as 4.5 or non-numeric text throws NumberFormatException.
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    // nextBoolean needs a true or false token; a 1 or a quoted "true" throws
                    // IllegalStateException instead of converting.
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_EMPLOYEE_ID:
                    entity.EmployeeID = reader.nextString();
                    break;
                case COLUMN_PERSONNEL_TYPE_ID:
                    entity.PersonnelTypeID = reader.nextLong();
                    break;
                case COLUMN_JOB_TITLE:
                    entity.JobTitle = reader.nextString();
                    break;
                case COLUMN_GENDER:
                    entity.Gender = reader.nextLong();
                    break;
                case COLUMN_HIRE_DATE:
                    // Only HireDate uses ISO8601StringToDate; DateOfBirth and DateofExpiration
                    // below go through ISO8601StringToDateWithoutTime.
                    entity.HireDate = ISO8601StringToDate(reader.nextString());
                    break;
                case COLUMN_STATE_HIRED:
                    entity.StateHired = reader.nextLong();
                    break;
                case COLUMN_SUPERVISOR_ID:
                    entity.SupervisorID = reader.nextLong();
                    break;
                case COLUMN_SUPERVISOR_NAME:
                    entity.SupervisorName = reader.nextString();
                    break;
                case COLUMN_SUPERVISOR_EMAIL_ID:
                    entity.SupervisorEmailID = reader.nextString();
                    break;
                case COLUMN_SUPERVISOR_PHONE:
                    entity.SupervisorPhone = reader.nextString();
                    break;
                case COLUMN_EMP_ADDRESS:
                    entity.EmpAddress = reader.nextString();
                    break;
                case COLUMN_EMP_CITY:
                    entity.EmpCity = reader.nextString();
                    break;
                case COLUMN_EMP_STATE_ID:
                    entity.EmpStateID = reader.nextLong();
                    break;
                case COLUMN_EMP_ZIP:
                    entity.EmpZip = reader.nextString();
                    break;
                case COLUMN_EMP_PHONE:
                    entity.EmpPhone = reader.nextString();
                    break;
                case COLUMN_EMAIL_ID:
                    entity.EmailID = reader.nextString();
                    break;
                case COLUMN_MARITAL_STATUS:
                    entity.MaritalStatus = reader.nextLong();
                    break;
                case COLUMN_EMP_DEPT_ID:
                    entity.EmpDeptID = reader.nextLong();
                    break;
                case COLUMN_SOCIAL_SECURITY_NUMBER:
                    entity.SocialSecurityNumber = reader.nextString();
                    break;
                case COLUMN_DATE_OF_BIRTH:
                    entity.DateOfBirth = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                case COLUMN_NO_OF_DEPENDANTS:
                    entity.NoOfDependants = reader.nextLong();
                    break;
                case COLUMN_HOURS_PER_WEEK:
                    entity.HoursPerWeek = reader.nextString();
                    break;
                case COLUMN_DAYS_PER_WEEK:
                    entity.DaysPerWeek = reader.nextLong();
                    break;
                case COLUMN_HOURS_PER_DAY:
                    entity.HoursPerDay = reader.nextLong();
                    break;
                case COLUMN_HOURLY_WAGE:
                    entity.HourlyWage = reader.nextString();
                    break;
                case COLUMN_WEEKLY_WAGE:
                    entity.WeeklyWage = reader.nextString();
                    break;
                case COLUMN_EMPLOYER_NAME:
                    entity.EmployerName = reader.nextString();
                    break;
                case COLUMN_FEIN:
                    entity.FEIN = reader.nextString();
                    break;
                case COLUMN_PREFIX:
                    entity.Prefix = reader.nextLong();
                    break;
                case COLUMN_LOS_YEARS:
                    entity.LOSYears = reader.nextString();
                    break;
                case COLUMN_LOS_WEEKS:
                    entity.LOSWeeks = reader.nextString();
                    break;
                case COLUMN_DRIVER_LICENCE_HOLDERYN:
                    entity.CommercialDriverLicenseHolderYN = reader.nextLong();
                    break;
                case COLUMN_DRIVER_LICENCE_ID:
                    entity.CommercialDriverLicenseTypeID = reader.nextLong();
                    break;
                case COLUMN_DRIVER_LICENCE_NUMBER:
                    entity.DriverLicenseNumber = reader.nextString();
                    break;
                case COLUMN_STATE_OF_LICENCE_ID:
                    entity.StateofLicenseID = reader.nextLong();
                    break;
                case COLUMN_DATEOF_EXPIRIRATION:
                    entity.DateofExpiration = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                case COLUMN_CONTRACTOR_NAME:
                    entity.ContractorName = reader.nextString();
                    break;
                case COLUMN_CONTRACTOR_ID:
                    entity.ContractorID = reader.nextLong();
                    break;
                case COLUMN_IS_EMPLOYMENT_ACTIVE:
                    entity.IsEmploymentActive = reader.nextBoolean();
                    break;
                case COLUMN_PAY_RATE_ID:
                    entity.PayRateTypeID = reader.nextLong();
                    break;
                case COLUMN_EMPLOYEE_NAME_WITH_ID:
                    entity.EmployeeNamewithId = reader.nextString();
                    break;
                case COLUMN_SUPERVISOR_USER_ID:
                    entity.SupervisorUserId = reader.nextLong();
                    break;

                // Any name not matched above, including inherited columns, is handed to BaseEntity
                // with the reader still positioned on its value, which that call must consume.
                default:
                    BaseEntity.ParseFromJsonStream(name, entity, reader);

            }
        }
        // Returns after the object's last member, with the reader sitting just before the closing
        // brace.
        return entity;
    }


    /**
     * Pastes id straight into the text, so id 7 gives SELECT DISTINCT * FROM CommonEmployeesLookUp
     * WHERE Id=7, and a null id gives Id=null, which in SQL matches no row.
     */
    public static String getSQLStatementOfDescriptionFromId(Long id , String PersonalTypeId){

        return  "SELECT DISTINCT * FROM CommonEmployeesLookUp WHERE Id="+id;
    }

    /**
     * Builds a substring search on Description: each %% in the format becomes a literal %
     * wildcard, so desc ab yields SELECT DISTINCT Id from CommonEmployeesLookUp where Description
     * like "%ab%". SQLite LIKE ignores ASCII case by default, and a null desc is formatted as the
     * text null.
     */
    public static String selectIdFromDescription(String desc) {
        // Double quotes are doubled so the value stays inside the quoted literal
        String escapedDesc = desc == null ? null : desc.replace("\"", "\"\"");
        return String.format(" SELECT DISTINCT %s from %s where %s like \"%%%s%%\"", COLUMN_ID, TABLE_NAME,COLUMN_DESCRIPTION, escapedDesc);

    }

    /**
     * Collects the column-to-type pairs for this class and BaseEntity, then lets
     * BaseEntity.composeCreateStatement turn them into the CREATE text; here ContentValues serves
     * only as a name-to-string map.
     */
    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    /**
     * Removes every row but keeps the table, since the DELETE has no WHERE clause.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The values are SQLite type names, not data. BaseEntity's columns are added last, so if it
     * uses a key already put here, its type replaces this one, because ContentValues keeps one
     * value per key.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        // Because of UNIQUE, a plain insert of a second row whose Id is already present fails with
        // a constraint error.
        contentValues.put(COLUMN_ID, "INTEGER UNIQUE");
        // Flags are stored as INTEGER because SQLite has no boolean type; the WHERE clauses below
        // compare IsActive and IsEmploymentActive with 1.
        contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");
        contentValues.put(COLUMN_DESCRIPTION, "TEXT");
        contentValues.put(COLUMN_EMPLOYEE_ID, "TEXT");
        contentValues.put(COLUMN_PERSONNEL_TYPE_ID, "INTEGER");
        contentValues.put(COLUMN_JOB_TITLE, "TEXT");
        contentValues.put(COLUMN_GENDER, "INTEGER");
        contentValues.put(COLUMN_HIRE_DATE, "REAL");
        contentValues.put(COLUMN_STATE_HIRED, "INTEGER");
        contentValues.put(COLUMN_SUPERVISOR_ID, "INTEGER");
        contentValues.put(COLUMN_SUPERVISOR_NAME, "TEXT");
        contentValues.put(COLUMN_SUPERVISOR_EMAIL_ID, "TEXT");
        contentValues.put(COLUMN_SUPERVISOR_PHONE, "TEXT");
        contentValues.put(COLUMN_EMP_ADDRESS, "TEXT");
        contentValues.put(COLUMN_EMP_CITY, "TEXT");
        contentValues.put(COLUMN_EMP_STATE_ID, "INTEGER");
        contentValues.put(COLUMN_EMP_ZIP, "TEXT");
        contentValues.put(COLUMN_EMP_PHONE, "TEXT");
        contentValues.put(COLUMN_EMAIL_ID, "TEXT");
        contentValues.put(COLUMN_MARITAL_STATUS, "INTEGER");
        contentValues.put(COLUMN_EMP_DEPT_ID, "INTEGER");
        contentValues.put(COLUMN_SOCIAL_SECURITY_NUMBER, "TEXT");
        contentValues.put(COLUMN_DATE_OF_BIRTH, "REAL");
        contentValues.put(COLUMN_NO_OF_DEPENDANTS, "INTEGER");
        contentValues.put(COLUMN_HOURS_PER_WEEK, "TEXT");
        contentValues.put(COLUMN_DAYS_PER_WEEK, "INTEGER");
        contentValues.put(COLUMN_HOURS_PER_DAY, "INTEGER");
        contentValues.put(COLUMN_HOURLY_WAGE, "TEXT");
        contentValues.put(COLUMN_WEEKLY_WAGE, "TEXT");
        contentValues.put(COLUMN_EMPLOYER_NAME, "TEXT");
        contentValues.put(COLUMN_FEIN, "TEXT");
        contentValues.put(COLUMN_PREFIX, "INTEGER");
        contentValues.put(COLUMN_LOS_WEEKS, "TEXT");
        contentValues.put(COLUMN_LOS_YEARS, "TEXT");
        contentValues.put(COLUMN_DRIVER_LICENCE_HOLDERYN, "INTEGER");
        contentValues.put(COLUMN_DRIVER_LICENCE_ID, "INTEGER");
        contentValues.put(COLUMN_DRIVER_LICENCE_NUMBER, "TEXT");
        contentValues.put(COLUMN_STATE_OF_LICENCE_ID, "INTEGER");
        contentValues.put(COLUMN_DATEOF_EXPIRIRATION, "INTEGER");
        contentValues.put(COLUMN_CONTRACTOR_NAME, "TEXT");
        contentValues.put(COLUMN_CONTRACTOR_ID, "INTEGER");
        contentValues.put(COLUMN_IS_EMPLOYMENT_ACTIVE, "INTEGER");
        contentValues.put(COLUMN_PAY_RATE_ID, "INTEGER");
        contentValues.put(COLUMN_EMPLOYEE_NAME_WITH_ID, "TEXT");
        contentValues.put(COLUMN_SUPERVISOR_USER_ID, "INTEGER");



        BaseEntity.getColumnsWithTypeArray(contentValues);

    }

    /**
     * Matches a single Id through one ? placeholder that the caller binds when the query runs.
     */
    public static String getEmployeesByName() {

        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);
    }

    /**
     * Also matches one Id through a single ? bound at query time.
     */
    public static String selectStatementById() {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, "");
    }

    /**
     * Because Id is UNIQUE in the table, this returns at most one row.
     */
    public static String selectEmployeeFromIdWithEmpNameId() {
        return String.format("select * from %s where %s=? order by %s", TABLE_NAME, COLUMN_ID, COLUMN_EMPLOYEE_NAME_WITH_ID);
    }


    /**
     * Returns every row, inactive ones included, sorted by EmployeeNamewithId under SQLite's
     * default binary collation, so "Zed" sorts before "adam".
     */
    public static String selectStatementByEmployeeNamewithId() {
        return String.format("select * from %s order by %s", TABLE_NAME, COLUMN_EMPLOYEE_NAME_WITH_ID);
    }

    /**
     * Same single-Id match as above, ordered by Description instead.
     */
    public static String selectEmployeeFromId() {

        return String.format("select * from %s where %s=? order by %s", TABLE_NAME, COLUMN_ID, COLUMN_DESCRIPTION);
    }


    /**
     * String.format gets no arguments and the text holds no %, so the string comes back unchanged.
     * Only rows with IsActive=1 are kept, and NOCASE ignores ASCII case, so "apple" sorts before
     * "Banana".
     */
    public static String selectStatementByDescription() {

        return String.format("select * from " + TABLE_NAME + " WHERE IsActive =1  order by Description collate nocase asc");
    }

    /**
     * Pastes employeeTypeID into the text, so 3 gives PersonnelTypeID = 3, and a null gives =
     * null, which matches no row. The built string then goes through String.format, which works
     * only because a Long never contains %.
     */
    public static String selectStatementByDescriptionIsActive(Long employeeTypeID) {

        return String.format("select * from " + TABLE_NAME + " WHERE IsActive =1 AND " + COLUMN_PERSONNEL_TYPE_ID + " = " +employeeTypeID+ " order by Description collate nocase asc");
    }

    /**
     * Requires both IsEmploymentActive=1 and IsActive=1, so a row with either flag 0 or NULL is
     * left out.
     */
    public static String selectStatementByDescriptionIsEmploymentActive() {

        return String.format("select * from " + TABLE_NAME + " WHERE IsEmploymentActive =1 AND IsActive =1 order by Description collate nocase asc");
    }

    /**
     * Filters on IsEmploymentActive alone, so rows with IsActive 0 still appear, ordered by
     * EmployeeNamewithId.
     */
    public static String selectStatementByEmployeeNameWithIdIsEmploymentActive() {

        return String.format("select * from " + TABLE_NAME + " WHERE IsEmploymentActive =1  order by EmployeeNamewithId");
    }





    /**
     * Returns the same table name that every statement helper in this class uses.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Fills the row to write using the same column constants as the Cursor constructor, so a
     * written row reads back into the same fields. Null fields are put as null and stored as SQL
     * NULL rather than being left out.
     */
    @Override
    public void getValues(ContentValues contentValues) {

        contentValues.put(COLUMN_ID, Id);
        // Boolean values are bound to SQLite as 1 or 0, which matches the IsActive =1 filters
        // above.
        contentValues.put(COLUMN_IS_ACTIVE, IsActive);
        contentValues.put(COLUMN_DESCRIPTION, Description);
        contentValues.put(COLUMN_EMPLOYEE_ID, EmployeeID);
        contentValues.put(COLUMN_PERSONNEL_TYPE_ID, PersonnelTypeID);
        contentValues.put(COLUMN_JOB_TITLE, JobTitle);
        contentValues.put(COLUMN_GENDER, Gender);
        // Dates go through dateToDB, the write-side partner of dbToDate in the Cursor constructor.
        contentValues.put(COLUMN_HIRE_DATE, dateToDB(HireDate));
        contentValues.put(COLUMN_STATE_HIRED, StateHired);
        contentValues.put(COLUMN_SUPERVISOR_ID, SupervisorID);
        contentValues.put(COLUMN_SUPERVISOR_NAME, SupervisorName);
        contentValues.put(COLUMN_SUPERVISOR_EMAIL_ID, SupervisorEmailID);
        contentValues.put(COLUMN_SUPERVISOR_PHONE, SupervisorPhone);
        contentValues.put(COLUMN_EMP_ADDRESS, EmpAddress);
        contentValues.put(COLUMN_EMP_CITY, EmpCity);
        contentValues.put(COLUMN_EMP_STATE_ID, EmpStateID);
        contentValues.put(COLUMN_EMP_ZIP, EmpZip);
        contentValues.put(COLUMN_EMP_PHONE, EmpPhone);
        contentValues.put(COLUMN_EMAIL_ID, EmailID);
        contentValues.put(COLUMN_MARITAL_STATUS, MaritalStatus);
        contentValues.put(COLUMN_EMP_DEPT_ID, EmpDeptID);
        contentValues.put(COLUMN_SOCIAL_SECURITY_NUMBER, SocialSecurityNumber);
        contentValues.put(COLUMN_DATE_OF_BIRTH, dateToDB(DateOfBirth));
        contentValues.put(COLUMN_NO_OF_DEPENDANTS, NoOfDependants);
        contentValues.put(COLUMN_HOURS_PER_WEEK, HoursPerWeek);
        contentValues.put(COLUMN_DAYS_PER_WEEK, DaysPerWeek);
        contentValues.put(COLUMN_HOURS_PER_DAY, HoursPerDay);
        contentValues.put(COLUMN_HOURLY_WAGE, HourlyWage);
        contentValues.put(COLUMN_WEEKLY_WAGE, WeeklyWage);
        contentValues.put(COLUMN_EMPLOYER_NAME, EmployerName);
        contentValues.put(COLUMN_FEIN, FEIN);
        contentValues.put(COLUMN_PREFIX, Prefix);
        contentValues.put(COLUMN_LOS_YEARS, LOSYears);
        contentValues.put(COLUMN_LOS_WEEKS, LOSWeeks);
        contentValues.put(COLUMN_DRIVER_LICENCE_HOLDERYN, CommercialDriverLicenseHolderYN);
        contentValues.put(COLUMN_DRIVER_LICENCE_ID, CommercialDriverLicenseTypeID);
        contentValues.put(COLUMN_DRIVER_LICENCE_NUMBER, DriverLicenseNumber);
        contentValues.put(COLUMN_STATE_OF_LICENCE_ID, StateofLicenseID);
        contentValues.put(COLUMN_DATEOF_EXPIRIRATION, dateToDB(DateofExpiration));
        contentValues.put(COLUMN_CONTRACTOR_NAME, ContractorName);
        contentValues.put(COLUMN_CONTRACTOR_ID, ContractorID);
        contentValues.put(COLUMN_IS_EMPLOYMENT_ACTIVE, IsEmploymentActive);
        contentValues.put(COLUMN_PAY_RATE_ID, PayRateTypeID);
        contentValues.put(COLUMN_EMPLOYEE_NAME_WITH_ID, EmployeeNamewithId);
        contentValues.put(COLUMN_SUPERVISOR_USER_ID, SupervisorUserId);

        // BaseEntity's values go in last, so for any key it shares with this class, its value
        // replaces the one put above.
        super.getValues(contentValues);
    }


}
