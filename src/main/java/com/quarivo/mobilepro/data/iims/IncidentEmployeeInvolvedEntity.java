/*
 * Maps one employee involved in an incident between a local SQLite table, JSON from the server, a
 * Gson JSON object built for sending, and an Android Parcel. The column-name constants do double
 * duty as the SQL column names and the JSON keys. Static helpers build the table's create, select,
 * delete and update SQL. ReportEntityId links a row to its parent report, and several queries and
 * update templates match rows where that id is null or empty. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class IncidentEmployeeInvolvedEntity extends BaseEntity implements Parcelable {

    /**
     * Table name used by every SQL string below and by the delete trigger. getTableName returns it
     * so that shared persistence code can find the table.
     */
    public static final String TABLE_NAME = "imsemployeeinvolved";
    /**
     * Each column name is also the JSON key read by both JSON parsers and written by the
     * serializer, so renaming a constant changes the local schema and the wire format together.
     * Two names differ from their fields: "EmployeePK" fills EmployeeInvolved, and
     * "ContractorName" fills Contractor_OffRoll.
     */
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_PERSONAL_INFO_ID = "IMSIncidentPersonalInfoID";
    public static final String COLUMN_PERSONNEL_TYPE_ID = "PersonnelTypeID";
    public static final String COLUMN_EMPLOYEE_INVOLVED ="EmployeePK";
    public static final String COLUMN_FIRST_NAME = "FirstName";
    public static final String COLUMN_MIDDLE_NAME = "MiddleName";
    public static final String COLUMN_LAST_NAME = "LastName";
    public static final String COLUMN_TOTAL_NAME = "TotalName";
    public static final String COLUMN_PREFIX = "Prefix";
    public static final String COLUMN_EMPLOYEE_NAME = "EmployeeName";
    public static final String COLUMN_SUPERVISOR_NAME = "SupervisorName";
    public static final String COLUMN_EMPLOYEE_ID = "EmployeeID";
    public static final String COLUMN_GENDER = "Gender";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_HIRE_DATE = "HireDate";
    public static final String COLUMN_EMP_DEPARTMENT_ID = "EmpDepartmentID";
    public static final String COLUMN_SUPERVISOR_ID = "SupervisorID";
    public static final String COLUMN_SUPERVISOR_EMAIL_ID = "SupervisorEmailID";
    public static final String COLUMN_FURTHER_CLASSIFY_YN = "FurtherClassifyYN";
    public static final String COLUMN_NAME_OF_SUB_CONTRACTOR = "NameofSubContractor";
    public static final String COLUMN_CLIENT_PERSONNEL_TYPE = "ClientPersonnelType";
    public static final String COLUMN_CLIENT_COMPANY = "ClientCompany";
    public static final String COLUMN_EMPLOYMENT_TYPE_ID = "EmploymentTypeID";
    public static final String COLUMN_FIRST_YN = "FirstYN";
    public static final String COLUMN_CAN_UPDATE = "CanUpdate";
    public static final String COLUMN_CAN_DELETE = "CanDelete";
    public static final String COLUMN_CAN_VIEW = "CanView";
    public static final String COLUMN_CREATED_BY = "CreatedBy";
    public static final String COLUMN_CREATED_BY_NAME = "CreatedByName";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeID";
    public static final String COLUMN_CONTRACTOR_ID = "ContractorID";
    public static final String COLUMN_CONTRACTOR_NAME = "ContractorName";
    public static final String COLUMN_SUPERVISOR_PHONE = "SupervisorPhone";
    public static final String COLUMN_PAY_RATE_TYPE_ID = "PayRateTypeID";
    public static final String COLUMN_OTHER_CONTRACTOR_NAME = "OtherContractorName";
    /**
     * SQLite's implicit row id. It is not part of the create statement;
     * selectStatementByReportEntityId orders by it, which returns rows in insertion order.
     */
    public static final String COLUMN_ROW_ID = "rowid";

    /**
     * Deleting an employee row also deletes every incidentinjury row whose EmployeeUID equals the
     * deleted row's EntityId. Because the clause is "if not exists", running the statement again
     * leaves an existing trigger unchanged.
     */
    public static final String CREATE_TRIGGER_EMPLOYEE_ON_DELETE = "create trigger if not exists "
            + "incidentemployeedelete after delete on " + TABLE_NAME
            + " for each row begin delete from incidentinjury"
            + " where EmployeeUID=old.EntityId;end";
    /**
     * The format arguments are the table, the column to set, the new quoted value, and then two
     * column/quoted-value pairs joined with "and" in the where clause.
     * updateEmployeesInvolvedForNearMiss fills them in.
     */
    public static final String UPDATE_NEW_EMPLOYEE_INVOLVED_WITH_OLD_ENTITY_ID =
            "update %s set %s='%s' where %s='%s' and %s='%s'";
    /**
     * The arguments are the table, a numeric column and its %d value, a text column and its quoted
     * value, and a column tested for empty or null twice. The update touches only rows that have
     * no report entity id yet.
     */
    public static final String UPDATE_REPORT_ID_FOR_NEW_EMPLOYEE_INVOLVED =
            "update %s set %s=%d, %s='%s' where %s='' or %s is null";
    /**
     * Sets one text column on every row whose ReportEntityId is empty or null.
     */
    public static final String UPDATE_NEW_EMPLOYEE_INVOLVED_WITH_CONTRACTOR_DETAILS =
            "update %s set %s='%s' where %s='' or %s is null ";

    public static final String JSON_EMPLOYEE_DETAILS_KEY = "EmployeeDetails";

    /**
     * The placeholders are the selected columns, the table, the filter column and an integer
     * value. Because %d is used, the value must be an integral number, or String.format throws.
     */
    public static String LIST_BY_EMPLOYEE_ID = "select %s from %s where %s = %d";

    public String ReportEntityId;
    public Long Id;
    public Long IMSIncidentID;
    public Long IMSIncidentPersonalInfoID;
    public Long PersonnelTypeID;
    public Long EmployeeInvolved;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String TotalName;
    public Long Prefix;
    public String EmployeeName;
    public String SupervisorName;
    public String EmployeeID;
    public Long Gender;
    public String Title;
    public Date HireDate;
    public Long EmpDepartmentID;
    public Long SupervisorID;
    public String SupervisorEmailID;
    /**
     * Defaults to 0 when the object is built empty. The JSONObject constructor and the serializer
     * turn a missing value into 1001 instead, so the value depends on which path created the
     * entity.
     */
    public Long FurtherClassifyYN = 0L;
    public String SubContractorName;
    public Long TypeOfClientPersonnel;
    public String ClientCompany;
    public Long EmploymentTypeID;
    /**
     * These four flags start as false for a new entity. The cursor, JSON and Parcel paths
     * overwrite them with whatever each source holds.
     */
    public Boolean FirstYN = false;
    public Boolean CanUpdate = false;
    public Boolean CanDelete = false;
    public Boolean CanView = false;
    public Long CreatedBy = 0L;
    public String CreatedByName;
    public Long ContractorID;
    public String Contractor_OffRoll;
    public String SupervisorPhone;
    /**
     * This flag and the next one travel only through the Parcel. They are not stored in the table
     * or sent in JSON, so they reset to false after a reload from the database.
     */
    public boolean employeeSaved;
    public boolean shouldUpdateBeforeTransferOrCombined;
    /**
     * Injuries are carried through the Parcel and sent in JSON, but none of the constructors here
     * fills the list from the database or from JSON.
     */
    public ArrayList<IncidentInjuryEntity> injuryEntities = new ArrayList<>();
    public Long StatusTypeID;
    /**
     * The field initializer runs before any constructor body, so the Parcel constructor can call
     * readList into this list without creating it first.
     */
    public ArrayList<AttachmentEntity> wccAttachments = new ArrayList<>();
    public Long PayRateTypeId = 0L;
    public String OtherContractorName;


    /**
     * Used by ParseFromJsonStream, which then sets fields one at a time. Fields not set keep their
     * initial values, for example 0 for CreatedBy and false for the flags.
     */
    public IncidentEmployeeInvolvedEntity() {
    }

    /**
     * super(cursor) reads the inherited base columns first. Each line here then reads one column,
     * using the same name constants that getValues writes, so a column added in one place must be
     * added in both.
     */
    public IncidentEmployeeInvolvedEntity(Cursor cursor) {
        super(cursor);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        Id = dbToLong(cursor, COLUMN_ID);
        IMSIncidentID = dbToLong(cursor, COLUMN_IMS_INCIDENT_ID);
        IMSIncidentPersonalInfoID = dbToLong(cursor, COLUMN_PERSONAL_INFO_ID);
        PersonnelTypeID = dbToLong(cursor, COLUMN_PERSONNEL_TYPE_ID);
        EmployeeInvolved = dbToLong(cursor, COLUMN_EMPLOYEE_INVOLVED);
        FirstName = dbToString(cursor, COLUMN_FIRST_NAME);
        MiddleName = dbToString(cursor, COLUMN_MIDDLE_NAME);
        LastName = dbToString(cursor, COLUMN_LAST_NAME);
        TotalName = dbToString(cursor, COLUMN_TOTAL_NAME);
        Prefix = dbToLong(cursor, COLUMN_PREFIX);
        EmployeeName = dbToString(cursor, COLUMN_EMPLOYEE_NAME);
        SupervisorName = dbToString(cursor, COLUMN_SUPERVISOR_NAME);
        EmployeeID = dbToString(cursor, COLUMN_EMPLOYEE_ID);
        Gender = dbToLong(cursor, COLUMN_GENDER);
        Title = dbToString(cursor, COLUMN_TITLE);
        HireDate = dbToDate(cursor, COLUMN_HIRE_DATE);
        EmpDepartmentID = dbToLong(cursor, COLUMN_EMP_DEPARTMENT_ID);
        SupervisorID = dbToLong(cursor, COLUMN_SUPERVISOR_ID);
        SupervisorEmailID = dbToString(cursor, COLUMN_SUPERVISOR_EMAIL_ID);
        FurtherClassifyYN = dbToLong(cursor, COLUMN_FURTHER_CLASSIFY_YN);
        SubContractorName = dbToString(cursor, COLUMN_NAME_OF_SUB_CONTRACTOR);
        TypeOfClientPersonnel = dbToLong(cursor, COLUMN_CLIENT_PERSONNEL_TYPE);
        ClientCompany = dbToString(cursor, COLUMN_CLIENT_COMPANY);
        EmploymentTypeID = dbToLong(cursor, COLUMN_EMPLOYMENT_TYPE_ID);
        FirstYN = dbToBoolean(cursor, COLUMN_FIRST_YN);
        CanUpdate = dbToBoolean(cursor, COLUMN_CAN_UPDATE);
        CanDelete = dbToBoolean(cursor, COLUMN_CAN_DELETE);
        CanView = dbToBoolean(cursor, COLUMN_CAN_VIEW);
        CreatedBy = dbToLong(cursor, COLUMN_CREATED_BY);
        CreatedByName = dbToString(cursor, COLUMN_CREATED_BY_NAME);
        StatusTypeID = dbToLong(cursor, COLUMN_STATUS_TYPE_ID);
        ContractorID = dbToLong(cursor, COLUMN_CONTRACTOR_ID);
        Contractor_OffRoll = dbToString(cursor, COLUMN_CONTRACTOR_NAME);
        SupervisorPhone = dbToString(cursor, COLUMN_SUPERVISOR_PHONE);
        PayRateTypeId = dbToLong(cursor, COLUMN_PAY_RATE_TYPE_ID);
        OtherContractorName = dbToString(cursor, COLUMN_OTHER_CONTRACTOR_NAME);
    }

    /**
     * The JSON keys are the column constants. ReportEntityId is not read here, so an entity parsed
     * this way has no parent link until it is set elsewhere.
     */
    public IncidentEmployeeInvolvedEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        IMSIncidentID = jsonToLong(json, COLUMN_IMS_INCIDENT_ID);
        IMSIncidentPersonalInfoID = jsonToLong(json, COLUMN_PERSONAL_INFO_ID);
        PersonnelTypeID = jsonToLong(json, COLUMN_PERSONNEL_TYPE_ID);
        EmployeeInvolved = jsonToLong(json, COLUMN_EMPLOYEE_INVOLVED);
        FirstName = jsonToString(json, COLUMN_FIRST_NAME);
        MiddleName = jsonToString(json, COLUMN_MIDDLE_NAME);
        LastName = jsonToString(json, COLUMN_LAST_NAME);
        TotalName = jsonToString(json, COLUMN_TOTAL_NAME);
        Prefix = jsonToLong(json, COLUMN_PREFIX);
        EmployeeName = jsonToString(json, COLUMN_EMPLOYEE_NAME);
        SupervisorName = jsonToString(json, COLUMN_SUPERVISOR_NAME);
        EmployeeID = jsonToString(json, COLUMN_EMPLOYEE_ID);
        Gender = jsonToLong(json, COLUMN_GENDER);
        Title = jsonToString(json, COLUMN_TITLE);
        // The hire date is parsed without its time part, unlike the other date handling in this
        // class.
        HireDate = jsonToDateWithoutTime(json, COLUMN_HIRE_DATE);
        EmpDepartmentID = jsonToLong(json, COLUMN_EMP_DEPARTMENT_ID);
        SupervisorID = jsonToLong(json, COLUMN_SUPERVISOR_ID);
        SupervisorEmailID = jsonToString(json, COLUMN_SUPERVISOR_EMAIL_ID);
        FurtherClassifyYN = jsonToLong(json, COLUMN_FURTHER_CLASSIFY_YN);
        // A missing or zero value falls back to 1001
        if (FurtherClassifyYN == null || FurtherClassifyYN.equals(0L)) {
            FurtherClassifyYN = 1001L;
        }
        SubContractorName = jsonToString(json, COLUMN_NAME_OF_SUB_CONTRACTOR);
        TypeOfClientPersonnel = jsonToLong(json, COLUMN_CLIENT_PERSONNEL_TYPE);
        ClientCompany = jsonToString(json, COLUMN_CLIENT_COMPANY);
        EmploymentTypeID = jsonToLong(json, COLUMN_EMPLOYMENT_TYPE_ID);
        FirstYN = jsonToBoolean(json, COLUMN_FIRST_YN);
        CanUpdate = jsonToBoolean(json, COLUMN_CAN_UPDATE);
        CanDelete = jsonToBoolean(json, COLUMN_CAN_DELETE);
        CanView = jsonToBoolean(json, COLUMN_CAN_VIEW);
        CreatedBy = jsonToLong(json, COLUMN_CREATED_BY);
        CreatedByName = jsonToString(json, COLUMN_CREATED_BY_NAME);
        StatusTypeID = jsonToLong(json, COLUMN_STATUS_TYPE_ID);
        ContractorID = jsonToLong(json, COLUMN_CONTRACTOR_ID);
        Contractor_OffRoll = jsonToString(json, COLUMN_CONTRACTOR_NAME);
        SupervisorPhone = jsonToString(json, COLUMN_SUPERVISOR_PHONE);
        PayRateTypeId = jsonToLong(json, COLUMN_PAY_RATE_TYPE_ID);
        OtherContractorName = jsonToString(json, COLUMN_OTHER_CONTRACTOR_NAME);
    }

    /**
     * This must mirror writeToParcel field for field and in the same order; reading one value out
     * of place shifts every later field. Unlike the other constructors, this one does not call a
     * BaseEntity constructor with arguments, so it restores the inherited EntityId, Saved and
     * Modified itself further down.
     */
    protected IncidentEmployeeInvolvedEntity(Parcel in) {
        ReportEntityId = in.readString();
        Id = (Long) in.readValue(Long.class.getClassLoader());
        IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        IMSIncidentPersonalInfoID = (Long) in.readValue(Long.class.getClassLoader());
        PersonnelTypeID = (Long) in.readValue(Long.class.getClassLoader());
        EmployeeInvolved = (Long) in.readValue(Long.class.getClassLoader());
        FirstName = in.readString();
        MiddleName = in.readString();
        LastName = in.readString();
        TotalName = in.readString();
        Prefix = (Long) in.readValue(Long.class.getClassLoader());
        EmployeeName = in.readString();
        SupervisorName = in.readString();
        EmployeeID = in.readString();
        Gender = (Long) in.readValue(Long.class.getClassLoader());
        Title = in.readString();
        // -1 marks a missing hire date
        long tmpHireDate = in.readLong();
        HireDate = tmpHireDate == -1 ? null : new Date(tmpHireDate);
        EmpDepartmentID = (Long) in.readValue(Long.class.getClassLoader());
        SupervisorID = (Long) in.readValue(Long.class.getClassLoader());
        SupervisorEmailID = in.readString();
        FurtherClassifyYN = (Long) in.readValue(Long.class.getClassLoader());
        SubContractorName = in.readString();
        TypeOfClientPersonnel = (Long) in.readValue(Long.class.getClassLoader());
        ClientCompany = in.readString();
        EmploymentTypeID = (Long) in.readValue(Long.class.getClassLoader());
        FirstYN = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanUpdate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanDelete = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanView = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CreatedBy = (Long) in.readValue(Long.class.getClassLoader());
        CreatedByName = in.readString();
        // The two transient flags are written as single bytes, so any nonzero byte reads back as
        // true.
        employeeSaved = in.readByte() != 0;
        shouldUpdateBeforeTransferOrCombined = in.readByte() != 0;
        StatusTypeID = (Long) in.readValue(Long.class.getClassLoader());
        ContractorID = (Long) in.readValue(Long.class.getClassLoader());
        Contractor_OffRoll = in.readString();
        // The injury list is rebuilt through IncidentInjuryEntity.CREATOR, matching writeTypedList
        // on the writing side.
        injuryEntities = in.createTypedArrayList(IncidentInjuryEntity.CREATOR);
        // These inherited fields sit in the middle of the stream, after the injuries, because that
        // is where writeToParcel puts them.
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        SupervisorPhone = in.readString();
        PayRateTypeId= (Long) in.readValue(Long.class.getClassLoader());
        OtherContractorName = in.readString();
        // Attachments are read last, matching the writeList call that ends writeToParcel.
        in.readList(wccAttachments, AttachmentEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Writes the inherited base columns first, then one value per column constant. Null fields are
     * stored as SQL NULL, and the hire date is converted by dateToDB.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        values.put(COLUMN_PERSONAL_INFO_ID, IMSIncidentPersonalInfoID);
        values.put(COLUMN_PERSONNEL_TYPE_ID, PersonnelTypeID);
        values.put(COLUMN_EMPLOYEE_INVOLVED, EmployeeInvolved);
        values.put(COLUMN_FIRST_NAME, FirstName);
        values.put(COLUMN_MIDDLE_NAME, MiddleName);
        values.put(COLUMN_LAST_NAME, LastName);
        values.put(COLUMN_TOTAL_NAME, TotalName);
        values.put(COLUMN_PREFIX, Prefix);
        values.put(COLUMN_EMPLOYEE_NAME, EmployeeName);
        values.put(COLUMN_SUPERVISOR_NAME, SupervisorName);
        values.put(COLUMN_EMPLOYEE_ID, EmployeeID);
        values.put(COLUMN_GENDER, Gender);
        values.put(COLUMN_TITLE, Title);
        values.put(COLUMN_HIRE_DATE, dateToDB(HireDate));
        values.put(COLUMN_EMP_DEPARTMENT_ID, EmpDepartmentID);
        values.put(COLUMN_SUPERVISOR_ID, SupervisorID);
        values.put(COLUMN_SUPERVISOR_EMAIL_ID, SupervisorEmailID);
        values.put(COLUMN_FURTHER_CLASSIFY_YN, FurtherClassifyYN);
        values.put(COLUMN_NAME_OF_SUB_CONTRACTOR, SubContractorName);
        values.put(COLUMN_CLIENT_PERSONNEL_TYPE, TypeOfClientPersonnel);
        values.put(COLUMN_CLIENT_COMPANY, ClientCompany);
        values.put(COLUMN_EMPLOYMENT_TYPE_ID, EmploymentTypeID);
        values.put(COLUMN_FIRST_YN, FirstYN);
        values.put(COLUMN_CAN_UPDATE, CanUpdate);
        values.put(COLUMN_CAN_DELETE, CanDelete);
        values.put(COLUMN_CAN_VIEW, CanView);
        values.put(COLUMN_CREATED_BY, CreatedBy);
        values.put(COLUMN_CREATED_BY_NAME, CreatedByName);
        values.put(COLUMN_STATUS_TYPE_ID, StatusTypeID);
        values.put(COLUMN_CONTRACTOR_ID, ContractorID);
        values.put(COLUMN_CONTRACTOR_NAME, Contractor_OffRoll);
        values.put(COLUMN_SUPERVISOR_PHONE, SupervisorPhone);
        values.put(COLUMN_PAY_RATE_TYPE_ID, PayRateTypeId);
        values.put(COLUMN_OTHER_CONTRACTOR_NAME, OtherContractorName);
    }

    /**
     * Maps each column to the SQL type text used in the create statement, and adds the base
     * columns last. Id carries a UNIQUE constraint, so two rows with the same non-null server id
     * cannot both be inserted.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        values.put(COLUMN_PERSONAL_INFO_ID, "INTEGER");
        values.put(COLUMN_PERSONNEL_TYPE_ID, "INTEGER");
        values.put(COLUMN_EMPLOYEE_INVOLVED, "INTEGER");
        values.put(COLUMN_FIRST_NAME, "TEXT");
        values.put(COLUMN_MIDDLE_NAME, "TEXT");
        values.put(COLUMN_LAST_NAME, "TEXT");
        values.put(COLUMN_TOTAL_NAME, "TEXT");
        values.put(COLUMN_PREFIX,"TEXT");
        values.put(COLUMN_EMPLOYEE_NAME, "TEXT");
        values.put(COLUMN_EMPLOYEE_ID, "TEXT");
        values.put(COLUMN_GENDER, "INTEGER");
        values.put(COLUMN_TITLE, "TEXT");
        values.put(COLUMN_HIRE_DATE, "REAL");
        values.put(COLUMN_EMP_DEPARTMENT_ID, "INTEGER");
        values.put(COLUMN_SUPERVISOR_ID, "INTEGER");
        values.put(COLUMN_SUPERVISOR_NAME, "TEXT");
        values.put(COLUMN_SUPERVISOR_EMAIL_ID, "TEXT");
        values.put(COLUMN_FURTHER_CLASSIFY_YN, "INTEGER");
        values.put(COLUMN_NAME_OF_SUB_CONTRACTOR, "TEXT");
        values.put(COLUMN_CLIENT_PERSONNEL_TYPE, "INTEGER");
        values.put(COLUMN_CLIENT_COMPANY, "TEXT");
        values.put(COLUMN_EMPLOYMENT_TYPE_ID, "INTEGER");
        values.put(COLUMN_FIRST_YN, "INTEGER");
        values.put(COLUMN_CAN_UPDATE, "INTEGER");
        values.put(COLUMN_CAN_DELETE, "INTEGER");
        values.put(COLUMN_CAN_VIEW, "INTEGER");
        values.put(COLUMN_CREATED_BY, "INTEGER");
        values.put(COLUMN_CREATED_BY_NAME, "INTEGER");
        values.put(COLUMN_STATUS_TYPE_ID, "INTEGER");
        values.put(COLUMN_CONTRACTOR_ID, "INTEGER");
        values.put(COLUMN_CONTRACTOR_NAME, "TEXT");
        values.put(COLUMN_SUPERVISOR_PHONE, "TEXT");
        values.put(COLUMN_PAY_RATE_TYPE_ID, "INTEGER");
        values.put(COLUMN_OTHER_CONTRACTOR_NAME, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Builds the CREATE TABLE text from the column-to-type map that getColumnsWithTypeArray fills
     * in.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Deletes every row in the table. Through the trigger, it also deletes the injury rows linked
     * to those employees.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Removes rows that are not tied to any report, meaning rows whose ReportEntityId is null or
     * an empty string.
     */
    public static String deleteStatementAllEmployeesWithoutReportEntityId() {
        return String.format("delete from %s" + " where " + COLUMN_REPORT_ENTITY_ID +
                " is null or " + COLUMN_REPORT_ENTITY_ID + "=''", TABLE_NAME);
    }

    /**
     * Takes one bind argument, the report entity id.
     */
    public static String deleteStatementAllEmployeesForReportEntityId() {
        return String.format("delete from %s" + " where " + COLUMN_REPORT_ENTITY_ID + "=?", TABLE_NAME);
    }

    /**
     * Takes one bind argument, the employee's own EntityId. Through the trigger, this also deletes
     * that employee's injury rows.
     */
    public static String deleteStatementByEmployeeEntityId() {
        return String.format("delete from %s" + " where " + "EntityId" + "=?", TABLE_NAME);
    }

    /**
     * Takes one bind argument, a report entity id. The query returns that report's rows together
     * with every row not yet tied to a report, sorted by EmployeeName without regard to case.
     */
    public static String selectStatementByWithAndWithoutReportEntityId() {
        return String.format("select * from (%s)" + " %s order by %s collate nocase asc",
                TABLE_NAME,
                " where " + COLUMN_REPORT_ENTITY_ID + " = ? or " + COLUMN_REPORT_ENTITY_ID +
                        " is null or " + COLUMN_REPORT_ENTITY_ID + " =''", COLUMN_EMPLOYEE_NAME);
    }

    /**
     * Takes one bind argument. It keeps only rows whose StatusTypeID is 1000 or null, sorted by
     * rowid.
     */
    public static String selectStatementByReportEntityId() {
        return String.format("select * from %s" + " where %s=? and (%s=1000 or %s is null) " +
                "order by %s collate nocase asc",
                TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_STATUS_TYPE_ID, COLUMN_STATUS_TYPE_ID, COLUMN_ROW_ID);
    }

    /**
     * Takes one bind argument. It returns the report's rows except those with StatusTypeID 1001;
     * rows with a null status are kept.
     */
    public static String getEmployeesInvolvedByReportEntityId() {
        return String.format("select * from (%s)" + " where %s=? %s", TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID, " and (" + COLUMN_STATUS_TYPE_ID + " is null" +
                        " or " + COLUMN_STATUS_TYPE_ID + "!=1001)");
    }

    /**
     * The trailing empty %s leaves no extra filter, so the query matches on EntityId alone, with
     * one bind argument.
     */
    public static String selectStatementByEntityId() {
        return String.format("select * from (%s)" + " where %s=? %s", TABLE_NAME,
                "EntityId", "");
    }

    /**
     * Same shape as the EntityId lookup, but it matches the server Id column instead.
     */
    public static String selectStatementById() {
        return String.format("select * from (%s)" + " where %s=? %s", TABLE_NAME,
                COLUMN_ID, "");
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien. A null input returns null, which String.format
        // prints as the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Produces, for example, "update imsemployeeinvolved set ContractorID='7' where
     * ReportEntityId='' or ReportEntityId is null ". The statement therefore touches only rows not
     * yet tied to a report.
     */
    public static String updateEmployeesInvolvedContractorField(
            String entityId, String contractorId) {
        return String.format(UPDATE_NEW_EMPLOYEE_INVOLVED_WITH_CONTRACTOR_DETAILS, TABLE_NAME,
                COLUMN_CONTRACTOR_ID, escapeSql(contractorId), COLUMN_REPORT_ENTITY_ID,
                COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Same template as the contractor-id update, but it writes OtherContractorName on the rows
     * that have no report entity id.
     */
    public static String updateEmployeesInvolvedOtherContractorField(
            String entityId, String otherContractor) {
        return String.format(UPDATE_NEW_EMPLOYEE_INVOLVED_WITH_CONTRACTOR_DETAILS, TABLE_NAME,
                COLUMN_OTHER_CONTRACTOR_NAME, escapeSql(otherContractor), COLUMN_REPORT_ENTITY_ID,
                COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Renames one employee row's EntityId. For example, the arguments ("r1", "e9", "e3") give
     * "update imsemployeeinvolved set EntityId='e9' where EntityId='e3' and ReportEntityId='r1'".
     * All three values are quote-escaped.
     */
    public static String updateEmployeesInvolvedForNearMiss(String reportEntityId,
                                                            String idsOfDeletedEmployeesInvolved, String empEntityId) {
        return String.format(UPDATE_NEW_EMPLOYEE_INVOLVED_WITH_OLD_ENTITY_ID, TABLE_NAME,
                "EntityId", escapeSql(idsOfDeletedEmployeesInvolved), "EntityId", escapeSql(empEntityId),
                COLUMN_REPORT_ENTITY_ID, escapeSql(reportEntityId));
    }

    /**
     * With ("r1", 42L) the result is "update imsemployeeinvolved set IMSIncidentID=42,
     * ReportEntityId='r1' where ReportEntityId='' or ReportEntityId is null". This attaches every
     * unlinked row to that report.
     */
    public static String updateReportIdForNewEmployeeInvolved(String entityId, Long parentId) {
        return String.format(UPDATE_REPORT_ID_FOR_NEW_EMPLOYEE_INVOLVED, TABLE_NAME,
                COLUMN_IMS_INCIDENT_ID, parentId, COLUMN_REPORT_ENTITY_ID, escapeSql(entityId),
                COLUMN_REPORT_ENTITY_ID, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Reads the name/value pairs of a JSON object that the caller has already opened. The loop
     * stops at the object's end without consuming it, so the caller must call endObject
     * afterwards.
     */
    public static IncidentEmployeeInvolvedEntity ParseFromJsonStream(
            JsonReader reader) throws IOException {
        IncidentEmployeeInvolvedEntity entity = new IncidentEmployeeInvolvedEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is skipped, so the field keeps its initial value rather than being set
            // to null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        entity.Id = reader.nextLong();
                        break;
                    case COLUMN_SUPERVISOR_PHONE:
                        entity.SupervisorPhone = reader.nextString();
                        break;
                    case COLUMN_IMS_INCIDENT_ID:
                        entity.IMSIncidentID = reader.nextLong();
                        break;
                    case COLUMN_PERSONAL_INFO_ID:
                        entity.IMSIncidentPersonalInfoID = reader.nextLong();
                        break;
                    case COLUMN_PERSONNEL_TYPE_ID:
                        entity.PersonnelTypeID = reader.nextLong();
                        break;
                    case COLUMN_EMPLOYEE_INVOLVED:
                        entity.EmployeeInvolved = reader.nextLong();
                        break;
                    case COLUMN_FIRST_NAME:
                        entity.FirstName = reader.nextString();
                        break;
                    case COLUMN_MIDDLE_NAME:
                        entity.MiddleName = reader.nextString();
                        break;
                    case COLUMN_LAST_NAME:
                        entity.LastName = reader.nextString();
                        break;
                    case COLUMN_TOTAL_NAME:
                        entity.TotalName = reader.nextString();
                        break;
                    case COLUMN_PREFIX:
                        entity.Prefix = reader.nextLong();
                        break;
                    case COLUMN_EMPLOYEE_NAME:
                        entity.EmployeeName = reader.nextString();
                        break;
                    case COLUMN_SUPERVISOR_NAME:
                        entity.SupervisorName = reader.nextString();
                        break;
                    case COLUMN_EMPLOYEE_ID:
                        entity.EmployeeID = reader.nextString();
                        break;
                    case COLUMN_GENDER:
                        entity.Gender = reader.nextLong();
                        break;
                    case COLUMN_TITLE:
                        entity.Title = reader.nextString();
                        break;
                    case COLUMN_HIRE_DATE:
                        // The hire date arrives as an ISO 8601 string, and its time part is
                        // dropped.
                        entity.HireDate = ISO8601StringToDateWithoutTime(reader.nextString());
                        break;
                    case COLUMN_EMP_DEPARTMENT_ID:
                        entity.EmpDepartmentID = reader.nextLong();
                        break;
                    case COLUMN_SUPERVISOR_ID:
                        entity.SupervisorID = reader.nextLong();
                        break;
                    case COLUMN_SUPERVISOR_EMAIL_ID:
                        entity.SupervisorEmailID = reader.nextString();
                        break;
                    case COLUMN_FURTHER_CLASSIFY_YN:
                        entity.FurtherClassifyYN = reader.nextLong();
                        break;
                    case COLUMN_NAME_OF_SUB_CONTRACTOR:
                        entity.SubContractorName = reader.nextString();
                        break;
                    case COLUMN_CLIENT_PERSONNEL_TYPE:
                        entity.TypeOfClientPersonnel = reader.nextLong();
                        break;
                    case COLUMN_CLIENT_COMPANY:
                        entity.ClientCompany = reader.nextString();
                        break;
                    case COLUMN_EMPLOYMENT_TYPE_ID:
                        entity.EmploymentTypeID = reader.nextLong();
                        break;
                    case COLUMN_FIRST_YN:
                        entity.FirstYN = reader.nextBoolean();
                        break;
                    case COLUMN_CAN_UPDATE:
                        entity.CanUpdate = reader.nextBoolean();
                        break;
                    case COLUMN_CAN_DELETE:
                        entity.CanDelete = reader.nextBoolean();
                        break;
                    case COLUMN_CAN_VIEW:
                        entity.CanView = reader.nextBoolean();
                        break;
                    case COLUMN_CREATED_BY:
                        entity.CreatedBy = reader.nextLong();
                        break;
                    case COLUMN_CREATED_BY_NAME:
                        entity.CreatedByName = reader.nextString();
                        break;
                    case COLUMN_STATUS_TYPE_ID:
                        entity.StatusTypeID = reader.nextLong();
                        break;
                    case COLUMN_CONTRACTOR_ID:
                        entity.ContractorID = reader.nextLong();
                        break;
                    case COLUMN_CONTRACTOR_NAME:
                        entity.Contractor_OffRoll = reader.nextString();
                        break;
                    case COLUMN_PAY_RATE_TYPE_ID:
                        entity.PayRateTypeId = reader.nextLong();
                        break;
                    case COLUMN_OTHER_CONTRACTOR_NAME:
                        entity.OtherContractorName = reader.nextString();
                        break;
                    // Any other key, including ReportEntityId and the base-entity keys, goes to
                    // the three-argument ParseFromJsonStream. That call must consume the value, or
                    // the next nextName call fails.
                    default:
                        ParseFromJsonStream(name,entity, reader);
                        break;
                }
            }
        }
        return entity;
    }

    /**
     * This is a raw JsonSerializer. The Object overload casts its argument to this entity and
     * calls the typed overload, so it must be registered only for this type.
     */
    public static class IncidentEmployeeInvolvedEntitySerializer implements JsonSerializer {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serialize((IncidentEmployeeInvolvedEntity) src, typeOfSrc, context);
        }

        /**
         * Builds the upload object. Many checks below replace a null field with 0 or "" on src
         * itself, so serializing also changes the entity's fields in memory. The parent link is
         * sent as "ParentUid" and the entity's own id as "Uid".
         */
        public JsonElement serialize(IncidentEmployeeInvolvedEntity src,
                                     Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jo = new JsonObject();
            JsonArray jInjuryArray = new JsonArray();
            JsonArray jAttachmentArray = new JsonArray();

            DateFormat df = getDateFormatWithTime();
            JsonElement jEle;

            jo.addProperty("Uid", src.EntityId);
            if (src.Id == null) src.Id = 0L;
            jo.addProperty(COLUMN_ID, src.Id);
            jo.addProperty("ParentUid", src.ReportEntityId);
            if (src.IMSIncidentID == null) src.IMSIncidentID = 0L;
            jo.addProperty(COLUMN_IMS_INCIDENT_ID, src.IMSIncidentID);
            if (src.PersonnelTypeID == null) src.PersonnelTypeID = 0L;
            jo.addProperty(COLUMN_PERSONNEL_TYPE_ID, src.PersonnelTypeID);
            // No default is applied here, so a null EmployeeInvolved is added as a JSON null.
            jo.addProperty(COLUMN_EMPLOYEE_INVOLVED, src.EmployeeInvolved);
            if (src.EmployeeID == null) src.EmployeeID = "";
            jo.addProperty(COLUMN_EMPLOYEE_ID, src.EmployeeID);
            if (src.Gender == null) src.Gender = 0L;
            jo.addProperty(COLUMN_GENDER, src.Gender);
            if (src.FirstName == null) src.FirstName = "";
            jo.addProperty(COLUMN_FIRST_NAME, src.FirstName);
            if (src.LastName == null) src.LastName = "";
            jo.addProperty(COLUMN_LAST_NAME, src.LastName);
            if (src.MiddleName == null) src.MiddleName = "";
            jo.addProperty(COLUMN_MIDDLE_NAME, src.MiddleName);
            if (src.Prefix == null) src.Prefix = 0L;
            jo.addProperty(COLUMN_PREFIX, src.Prefix);
            if (src.Title == null) src.Title = "";
            jo.addProperty(COLUMN_TITLE, src.Title);
            // A null hire date is still sent, as an explicit JSON null. A non-null date is
            // formatted with the date-and-time format obtained above.
            if (src.HireDate != null) {
                jo.addProperty(COLUMN_HIRE_DATE, df.format(src.HireDate));
            } else {
                jo.addProperty(COLUMN_HIRE_DATE, (String) null);
            }
            if (src.EmpDepartmentID == null) src.EmpDepartmentID = 0L;
            jo.addProperty(COLUMN_EMP_DEPARTMENT_ID, src.EmpDepartmentID);
            if (src.SupervisorID == null) src.SupervisorID = 0L;
            jo.addProperty(COLUMN_SUPERVISOR_ID, src.SupervisorID);
            if (src.SupervisorEmailID == null) src.SupervisorEmailID = "";
            jo.addProperty(COLUMN_SUPERVISOR_EMAIL_ID, src.SupervisorEmailID);
            // This matches the JSONObject constructor, where a missing value also becomes 1001.
            if (src.FurtherClassifyYN == null) src.FurtherClassifyYN = 1001L;
            jo.addProperty(COLUMN_FURTHER_CLASSIFY_YN, src.FurtherClassifyYN);
            if (src.SubContractorName == null) src.SubContractorName = "";
            jo.addProperty(COLUMN_NAME_OF_SUB_CONTRACTOR, src.SubContractorName);
            if (src.TypeOfClientPersonnel == null) src.TypeOfClientPersonnel = 0L;
            jo.addProperty(COLUMN_CLIENT_PERSONNEL_TYPE, src.TypeOfClientPersonnel);
            if (src.ClientCompany == null) src.ClientCompany = "";
            jo.addProperty(COLUMN_CLIENT_COMPANY, src.ClientCompany);
            if (src.EmploymentTypeID == null) src.EmploymentTypeID = 0L;
            jo.addProperty(COLUMN_EMPLOYMENT_TYPE_ID, src.EmploymentTypeID);
            jo.addProperty(COLUMN_FIRST_YN, src.FirstYN);
            jo.addProperty(COLUMN_CAN_UPDATE, src.CanUpdate);
            jo.addProperty(COLUMN_CAN_DELETE, src.CanDelete);
            jo.addProperty(COLUMN_CAN_VIEW, src.CanView);
            // CreatedBy and the four flags get no null defaults here, so they are sent exactly as
            // held.
            jo.addProperty(COLUMN_CREATED_BY, src.CreatedBy);
            // Contractor details are only sent for personnel types 1005, 1006 and 1002
            if ((src.EmploymentTypeID != null && src.PersonnelTypeID == 1005L) || src.PersonnelTypeID == 1006L || src.PersonnelTypeID == 1002L) {
                jo.addProperty(COLUMN_CONTRACTOR_ID, src.ContractorID);
                jo.addProperty(COLUMN_CONTRACTOR_NAME, src.Contractor_OffRoll);
                if (src.OtherContractorName == null) src.OtherContractorName = "";
                jo.addProperty(COLUMN_OTHER_CONTRACTOR_NAME, src.OtherContractorName);
            } else {
                jo.addProperty(COLUMN_CONTRACTOR_ID, 0L);
                jo.addProperty(COLUMN_CONTRACTOR_NAME, "");
                jo.addProperty(COLUMN_OTHER_CONTRACTOR_NAME, "");
            }
            // An injury array is added only when the list holds exactly one entry. With zero
            // entries, or two or more, the "InjuryDetails" key is left out entirely.
            if (src.injuryEntities != null && src.injuryEntities.size() == 1) {
                jEle = context.serialize(src.injuryEntities.get(0));
                jInjuryArray.add((JsonObject) jEle);
                jo.add("InjuryDetails", jInjuryArray);
            }
            // Every attachment is serialized through the context and sent under "WCCAttachments".
            // The key is left out when the list is empty.
            if (src.wccAttachments != null && src.wccAttachments.size() > 0) {
                for (AttachmentEntity entity : src.wccAttachments) {
                    jEle = context.serialize(entity);
                    jAttachmentArray.add((JsonObject) jEle);
                }
                jo.add("WCCAttachments", jAttachmentArray);
            }
            // Unlike most fields here, SupervisorPhone gets no default and is left out of the JSON
            // entirely when null.
            if (src.SupervisorPhone != null) {
                jo.addProperty(COLUMN_SUPERVISOR_PHONE, src.SupervisorPhone);
            }
            if (src.PayRateTypeId == null) src.PayRateTypeId = 0L;
            jo.addProperty(COLUMN_PAY_RATE_TYPE_ID, src.PayRateTypeId);
            return jo;
        }
    }

    /**
     * The write order here is the read order of the Parcel constructor; any change must be made in
     * both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ReportEntityId);
        dest.writeValue(Id);
        dest.writeValue(IMSIncidentID);
        dest.writeValue(IMSIncidentPersonalInfoID);
        dest.writeValue(PersonnelTypeID);
        dest.writeValue(EmployeeInvolved);
        dest.writeString(FirstName);
        dest.writeString(MiddleName);
        dest.writeString(LastName);
        dest.writeString(TotalName);
        dest.writeValue(Prefix);
        dest.writeString(EmployeeName);
        dest.writeString(SupervisorName);
        dest.writeString(EmployeeID);
        dest.writeValue(Gender);
        dest.writeString(Title);
        // A null date is written as -1, which the reader turns back into null. A real date of
        // exactly -1 ms would also come back as null.
        dest.writeLong(HireDate != null ? HireDate.getTime() : -1);
        dest.writeValue(EmpDepartmentID);
        dest.writeValue(SupervisorID);
        dest.writeString(SupervisorEmailID);
        dest.writeValue(FurtherClassifyYN);
        dest.writeString(SubContractorName);
        dest.writeValue(TypeOfClientPersonnel);
        dest.writeString(ClientCompany);
        dest.writeValue(EmploymentTypeID);
        dest.writeValue(FirstYN);
        dest.writeValue(CanUpdate);
        dest.writeValue(CanDelete);
        dest.writeValue(CanView);
        dest.writeValue(CreatedBy);
        dest.writeString(CreatedByName);
        // Primitive booleans are written as one byte each, 1 or 0.
        dest.writeByte(employeeSaved ? (byte) 1 : 0);
        dest.writeByte(shouldUpdateBeforeTransferOrCombined ? (byte) 1 : 0);
        dest.writeValue(StatusTypeID);
        dest.writeValue(ContractorID);
        dest.writeString(Contractor_OffRoll);
        // Written as a typed list so that the reader can rebuild it with
        // IncidentInjuryEntity.CREATOR.
        dest.writeTypedList(injuryEntities);
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
        dest.writeString(SupervisorPhone);
        dest.writeValue(PayRateTypeId);
        dest.writeString(OtherContractorName);
        dest.writeList(wccAttachments);
    }

    /**
     * Android uses this creator to rebuild entities, and arrays of them, from a Parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<IncidentEmployeeInvolvedEntity> CREATOR =
            new Parcelable.Creator<IncidentEmployeeInvolvedEntity>() {
                @Override
                public IncidentEmployeeInvolvedEntity createFromParcel(Parcel in) {
                    return new IncidentEmployeeInvolvedEntity(in);
                }

                @Override
                public IncidentEmployeeInvolvedEntity[] newArray(int size) {
                    return new IncidentEmployeeInvolvedEntity[size];
                }
            };
}
