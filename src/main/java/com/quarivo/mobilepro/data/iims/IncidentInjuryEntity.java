/*
 * Maps one injury record of an incident report between four forms: rows of the incidentinjury
 * SQLite table, org.json objects, Android Parcels, and the JSON sent out through Gson. Most fields
 * are read from a Cursor or JSONObject by their COLUMN_ names and written back to ContentValues
 * under the same names. The schema lists those names again as literals, so the two lists must stay
 * in step. The Parcel constructor and writeToParcel share one strict field order, with the base
 * EntityId, Saved and Modified placed in the middle. Static helpers build SQL text for create,
 * clear, select, a body-part delete trigger and a claim status update, and a stream parser fills a
 * new entity from an already opened JSON object.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import app.util.TimeValue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Every persisted field appears in several places: its COLUMN_ constant, the public field, the
 * Cursor and JSONObject constructors, getValues, the schema list, the Parcel pair and the
 * serializer. A field missed in one of them is dropped on that path. A field added to only one
 * side of the Parcel pair shifts every later read.
 */
public class IncidentInjuryEntity extends BaseEntity implements Parcelable {

    private static final String TAG = "IncidentInjuryEntity";

    public static final String JSON_INCIDENT_INJURY_KEY = "InjuryDetails";
    public static final String TABLE_NAME = "incidentinjury";
    /**
     * These names serve both as SQLite column names and as JSON keys in the JSONObject constructor
     * and the serializer. getColumnsWithTypeArray repeats them as literals, so renaming a constant
     * without editing that list leaves the table and the row mapping out of step.
     */
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_INCIDENT_INTERNAL_ID = "IncidentInternalID";
    public static final String COLUMN_EMPLOYEE_UID = "EmployeeUID";
    public static final String COLUMN_SUBMIT_WCCYN = "SubmitWCCYN";
    public static final String COLUMN_SUBMIT_WCCYN_EMPTY = "SubmitWCCYNEmpty";
    public static final String COLUMN_EMPLOYEE_SSN = "EmployeeSSN";
    public static final String COLUMN_EMPLOYEE_DOB = "EmployeeDOB";
    public static final String COLUMN_SUPERVISOR_PHONE = "SupervisorPhone";
    public static final String COLUMN_EMPLOYEE_HOME_ADDRESS = "EmployeeHomeAddress";
    public static final String COLUMN_EMPLOYEE_CITY = "EmployeeCity";
    public static final String COLUMN_EMPLOYEE_STATE_ID = "EmployeeStateID";
    public static final String COLUMN_EMPLOYEE_ZIP = "EmployeeZip";
    public static final String COLUMN_EMPLOYEE_HOME_PHONE_NUMBER = "EmployeeHomePhoneNumber";
    public static final String COLUMN_MARITAL_STATUS_ID = "MaritalStatusID";
    /**
     * The key is CurrentWeeklyWage, without the Employee prefix that the constant name carries.
     */
    public static final String COLUMN_EMPLOYEE_CURRENT_WEEKLY_WAGE = "CurrentWeeklyWage";
    public static final String COLUMN_HOURS_WORKED_PER_WEEK = "HoursWorkedPerWeek";
    public static final String COLUMN_DAYS_WORKED_PER_WEEK = "DaysWorkedPerWeek";
    public static final String COLUMN_STATE_HIRED = "StateHired";
    public static final String COLUMN_EMPLOYEE_SALARY_CONTINUE = "EmployeeSalaryContinue";
    public static final String COLUMN_EMPLOYEE_RETURNED_WORK_YN = "EmployeeReturnedWorkYN";
    public static final String COLUMN_EMPLOYEE_LAST_WORKED_YN = "EmployeeLastWorkedYN";
    public static final String COLUMN_EMPLOYEE_LOSE_TIME_WORK_YN = "EmployeeLoseTimeWorkYN";
    public static final String COLUMN_EMP_SENT_TO_HOSP_YN = "EmpSentToHospYN";
    public static final String COLUMN_EMP_TREATED_OFF_SITE_YN = "EmpTreatedOffSiteYN";
    public static final String COLUMN_EMP_TREATED_OFF_SITE_EXPLAIN_WHY = "EmpTreatedOffSiteExplainWhy";
    public static final String COLUMN_AMPUTATION_YN = "AmputationYN";
    public static final String COLUMN_OSHA_CONTACTED_YN = "OSHAContactedYN";
    public static final String COLUMN_DRUG_TESTING_PERFORMED_YN = "DrugTestingPerformedYN";
    public static final String COLUMN_DRUG_TESTING_PERFORMED_EXPLAIN_WHY = "DrugTestingPerformedExplainWhy";
    /**
     * Constant name and value differ here. The column and JSON key is DateReportedToEmployer,
     * while the field is InjuryDateReportedToEmployer. The time constant below follows the same
     * pattern with TimeReportedToEmployer.
     */
    public static final String COLUMN_INJURY_DATE_REPORTED_TO_EMPLOYER = "DateReportedToEmployer";
    public static final String COLUMN_INJURY_TIME_REPORTED_TO_EMPLOYER = "TimeReportedToEmployer";
    public static final String COLUMN_OSHA_CONTACT_DETAILS = "OSHAContactDetails";
    public static final String COLUMN_NATURE_ID = "NatureID";
    public static final String COLUMN_NATURE_OTHER = "NatureOther";
    public static final String COLUMN_CAUSE_ID = "CauseID";
    public static final String COLUMN_CAUSE_OTHER = "CauseOther";
    public static final String COLUMN_BODY_PART_OTHER = "BodyPartOther";
    public static final String COLUMN_EMPLOYEE_ACTIVITY = "EmployeeActivity";
    public static final String COLUMN_OBJECT_INVOLVED = "ObjectInvolved";
    public static final String COLUMN_WORK_ACTIVITY = "WorkActivity";
    public static final String COLUMN_INITIAL_TREATMENT_ID = "InitialTreatmentID";
    public static final String COLUMN_NEEDLE_STICK_INJURY_YN = "NeedlestickInjuryYN";
    public static final String COLUMN_NEEDLE_STICK_INJURY_TYPE = "NeedlestickInjuryType";
    public static final String COLUMN_NEEDLE_STICK_INJURY_BRAND = "NeedlestickInjuryBrand";
    public static final String COLUMN_NEEDLE_STICK_INJURY_MODEL = "NeedleStickInjuryModel";
    public static final String COLUMN_CASE_COUNT = "CaseCount";
    public static final String COLUMN_CASE_SEVERITY_YN = "CaseSeverityYN";
    public static final String COLUMN_WORK_RELATED_YN = "WorkRelatedYN";
    public static final String COLUMN_FATALITY_YN = "FatalityYN";
    public static final String COLUMN_FA_DATE = "FADate";
    public static final String COLUMN_RO_DATE = "RODate";
    public static final String COLUMN_ORDAATE = "ORDAate";
    public static final String COLUMN_RD_DATE = "RDDate";
    public static final String COLUMN_LT_DATE = "LTDate";
    public static final String COLUMN_FATALITY_DATE = "FatalityDate";
    public static final String COLUMN_FAI_CLASSIFICATION_YN = "FAIClassificationYN";
    public static final String COLUMN_CASE_TYPE_ID = "CaseTypeID";
    public static final String COLUMN_HEALTH_SAFETY_WC_CONTACT_NAME = "HealthSafetyWCContactName";
    public static final String COLUMN_TELEPHONE_NUMBER = "TelephoneNumber";
    public static final String COLUMN_EMPLOYER_FEIN_NUMBER = "EmployerFEINNumber";
    public static final String COLUMN_EMPLOYER_NAME = "EmployerName";
    public static final String COLUMN_MOST_SEVERE_CASE_ID = "MostSevereCaseID";
    public static final String COLUMN_INCIDENT_RESULT_IN_FATALITY_YN = "IncidentResultinFatalityYN";
    public static final String COLUMN_DATE_FATALITY_OCCURRED = "DateFatalityOccurred";
    public static final String COLUMN_DATE_FIRST_DAY_OUT = "DateFirstDayOut";
    public static final String COLUMN_DATE_EMPLOYEE_LAST_WORKED = "DateEmployeeLastWorked";
    public static final String COLUMN_DATE_RETURNED_TO_WORK = "DateReturnedToWork";
    public static final String COLUMN_ESTIMATED_RETURN_WORK_DATE = "EstimatedReturnWorkDate";
    public static final String COLUMN_WORKERS_COMP_CLAIM_NO = "WorkersCompClaimNo";
    public static final String COLUMN_CLAIM_WORK_RELATED_YN = "ClaimWorkRelatedYN";
    public static final String COLUMN_JURISDICTION_STATE_ID = "JurisdictionStateID";
    public static final String COLUMN_RETURN_WORK_STATUS_ID = "ReturnWorkStatusID";
    public static final String COLUMN_INITIAL_MEDICAL_TREATMENT_ID = "InitialMedicalTreatmentID";
    public static final String COLUMN_VALIDITY_OF_CLAIM_YN = "ValidityOfClaimYN";
    public static final String COLUMN_VALIDITY_OF_CLAIM_DETAILS = "ValidityOfClaimDetails";
    public static final String COLUMN_STATE_FORM_NAME = "StateFormName";
    public static final String COLUMN_CLAIM_STATUS = "ClaimStatus";
    public static final String COLUMN_CLAIM_FORM_COMLETED_YN = "ClaimFormCompletedYN";
    public static final String COLUMN_SERIOS_INJURY_OR_FATALITY = "SeriousInjuryorFatalityYN";
    /**
     * The three REPORT constants map to the PrepBy columns and fields. For example,
     * COLUMN_REPORT_NAME reads and writes PrepByName.
     */
    public static final String COLUMN_REPORT_NAME = "PrepByName";
    public static final String COLUMN_REPORT_TITLE = "PrepByTitle";
    public static final String COLUMN_REPORT_PHONE = "PrepByPhone";
    public static final String COLUMN_WHERE_WAS_EMP_TREATED = "WhereEmpTreated";
    public static final String COLUMN_CASE_INVOLVED_INJURY_YN = "CaseInvolvedInjuryYN";
    public static final String COLUMN_NON_WORK_REASON = "NonWorkRelatedReason";

    public static final Long DEFAULT_NEEDLE_STICK_INJURY_VALUE = 1000L;
    /**
     * Body parts are not columns of this table. They live in the imsbodyparts table, linked back
     * by InjuryEntityId, go out as the BodyParts JSON array, and travel as a typed list in the
     * Parcel. Neither the Cursor nor the JSONObject constructor fills this list, so it stays empty
     * until other code loads it.
     */
    public ArrayList<IMSBodyPartsEntity> bodyParts = new ArrayList<>();

    /**
     * Android calls createFromParcel on the receiving side, which runs the protected Parcel
     * constructor. newArray only allocates an array of nulls of the requested length.
     */
    public static final Parcelable.Creator<IncidentInjuryEntity> CREATOR = new Parcelable.Creator<IncidentInjuryEntity>() {
        @Override
        public IncidentInjuryEntity createFromParcel(Parcel source) {
            return new IncidentInjuryEntity(source);
        }

        @Override
        public IncidentInjuryEntity[] newArray(int size) {
            return new IncidentInjuryEntity[size];
        }
    };

    /**
     * All fields are boxed so that null can mean no value. Flags ending in YN are a mix of Boolean
     * and Long; for example, WorkRelatedYN is Boolean and AmputationYN is Long. The serializer
     * defaults them differently, false versus 0, so check the type before moving a flag from one
     * to the other.
     */
    public Long Id; public String ReportEntityId; public Long IMSIncidentID; public String IncidentInternalID; public String EmployeeUID;
    public Boolean SubmitWCCYN; public Boolean SubmitWCCYNEmpty; public Date EmployeeDOB; public String EmployeeSSN; public String SupervisorPhone;
    public String EmployeeHomeAddress; public String EmployeeCity; public String EmployeeZip; public String EmployeeHomePhoneNumber;
    public String CurrentWeeklyWage; public Long EmployeeStateID; public Long MaritalStatusID; public String HoursWorkedPerWeek;
    public Long DaysWorkedPerWeek; public Long StateHired; public Long EmployeeSalaryContinue; public Boolean EmpTreatedOffSiteYN;
    /**
     * OSHAContactedYN starts at 0 and InjuryDateReportedToEmployer at the moment of construction.
     * The full Cursor, JSONObject and Parcel constructors overwrite both. These defaults therefore
     * remain only in entities made by the no-argument constructor, the two-argument Cursor
     * constructor, or the stream parser when it does not assign them.
     */
    public Long AmputationYN; public Long OSHAContactedYN = 0L; public Long DrugTestingPerformedYN; public Date InjuryDateReportedToEmployer = new Date();
    /**
     * The report time is kept apart from the report date. It is stored as its toString text in a
     * TEXT column and sent the same way in JSON.
     */
    public TimeValue InjuryTimeReportedToEmployer; public String EmpTreatedOffSiteExplainWhy; public String OSHAContactDetails;
    public String NatureOther; public String CauseOther; public String BodyPartOther; public String EmployeeActivity;
    public String ObjectInvolved; public String WorkActivity; public String NeedlestickInjuryType; public String NeedlestickInjuryBrand;
    public String NeedleStickInjuryModel; public String DrugTestingPerformedExplainWhy; public Long NatureID; public Long CauseID;
    public Long NeedlestickInjuryYN; public Long InitialTreatmentID; public Long CaseCount; public Boolean CaseSeverityYN;
    public Boolean WorkRelatedYN; public Boolean FatalityYN; public Long FAIClassificationYN; public Long CaseInvolvedInjuryYN; public Date RODate;
    /**
     * The case dates follow the same conversions on every path: dateToDB for the table, epoch
     * milliseconds with a -1 marker in the Parcel, and dateWithoutTimeToJSON for output.
     */
    public Date FADate; public Date ORDAate; public Date RDDate; public Date LTDate; public Date FatalityDate; public Long CaseTypeID;
    public String HealthSafetyWCContactName; public String TelephoneNumber; public String EmployerFEINNumber; public String EmployerName; public Long MostSevereCaseID; public Boolean IncidentResultinFatalityYN;
    public Date DateFatalityOccurred; public Date DateFirstDayOut; public Date DateEmployeeLastWorked;
    public Date DateReturnedToWork; public Date EstimatedReturnWorkDate; public String WorkersCompClaimNo; public Long ClaimWorkRelatedYN;
    public Long JurisdictionStateID; public Long EmployeeLoseTimeWorkYN; public Long EmployeeLastWorkedYN; public Long EmployeeReturnedWorkYN;
    public Long ReturnWorkStatusID; public Long EmpSentToHospYN; public Long InitialMedicalTreatmentID;
    public Boolean ValidityOfClaimYN; public String ValidityOfClaimDetails; public String StateFormName;
    public String ClaimStatus; public Boolean ClaimFormCompletedYN; public Long SeriousInjuryorFatalityYN;
    public String PrepByName; public String PrepByTitle; public String PrepByPhone; public String WhereEmpTreated;
    public String NonWorkRelatedReason;

    /**
     * injuryBodyParts and checkDrugTestingPerformedYN have no column and no JSON key.
     * checkDrugTestingPerformedYN is carried only through the Parcel. injuryBodyParts is not
     * written to the Parcel either, so a rebuilt entity gets a fresh empty list from the
     * initializer.
     */
    public ArrayList<String> injuryBodyParts = new ArrayList<>(); public Boolean checkDrugTestingPerformedYN; public static final String CLAIM_STATUS_SUBMITTED = "Submitted";

    /**
     * After each deleted injury row, the trigger removes the body part rows whose InjuryEntityId
     * equals that row's EntityId. Deleting an injury, including through getClearStatement,
     * therefore also clears its body parts. The statement must be executed on its own once the
     * table exists; if not exists lets it run again without error.
     */
    public static final String CREATE_TRIGGER_INJURY_ON_DELETE = "create trigger if not exists incidentinjurydelete after delete on incidentinjury for each row begin delete from imsbodyparts where InjuryEntityId=old.EntityId;end";

    /**
     * Like checkDrugTestingPerformedYN, this flag is neither stored nor serialized; it survives
     * only a Parcel round trip.
     */
    public Boolean showCaseSection;

    /**
     * Leaves every field at its declared default: nulls, empty lists, OSHAContactedYN at 0 and the
     * current time as the report date.
     */
    public IncidentInjuryEntity() {
        super();

    }

    /**
     * Loads only what the base constructor reads plus ClaimFormCompletedYN. Every other field
     * keeps its declared default, so the report date here is the construction time rather than the
     * stored one.
     */
    public IncidentInjuryEntity(Cursor cursor, String version) {
        super(cursor);
        // This is the same column the full Cursor constructor reads; here it is the only non-base
        // field taken from the row.
        ClaimFormCompletedYN = dbToBoolean(cursor, COLUMN_CLAIM_FORM_COMLETED_YN);
    }

    /**
     * Reads one full row by column name, after the base constructor has taken the shared columns;
     * the cursor must already sit on a row. Fields with no column (bodyParts, injuryBodyParts,
     * checkDrugTestingPerformedYN, showCaseSection) stay at their defaults.
     */
    public IncidentInjuryEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = dbToLong(cursor, COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = dbToString(cursor, COLUMN_INCIDENT_INTERNAL_ID);
        EmployeeUID = dbToString(cursor, COLUMN_EMPLOYEE_UID);
        SubmitWCCYN = dbToBoolean(cursor, COLUMN_SUBMIT_WCCYN);
        SubmitWCCYNEmpty = dbToBoolean(cursor, COLUMN_SUBMIT_WCCYN_EMPTY);
        EmployeeDOB = dbToDate(cursor, COLUMN_EMPLOYEE_DOB);
        EmployeeSSN = dbToString(cursor, COLUMN_EMPLOYEE_SSN);
        SupervisorPhone = dbToString(cursor, COLUMN_SUPERVISOR_PHONE);
        EmployeeHomeAddress = dbToString(cursor, COLUMN_EMPLOYEE_HOME_ADDRESS);
        EmployeeCity = dbToString(cursor, COLUMN_EMPLOYEE_CITY);
        EmployeeZip = dbToString(cursor, COLUMN_EMPLOYEE_ZIP);
        EmployeeHomePhoneNumber = dbToString(cursor, COLUMN_EMPLOYEE_HOME_PHONE_NUMBER);
        CurrentWeeklyWage = dbToString(cursor, COLUMN_EMPLOYEE_CURRENT_WEEKLY_WAGE);
        EmployeeStateID = dbToLong(cursor, COLUMN_EMPLOYEE_STATE_ID);
        MaritalStatusID = dbToLong(cursor, COLUMN_MARITAL_STATUS_ID);
        HoursWorkedPerWeek = dbToString(cursor, COLUMN_HOURS_WORKED_PER_WEEK);
        DaysWorkedPerWeek = dbToLong(cursor, COLUMN_DAYS_WORKED_PER_WEEK);
        StateHired = dbToLong(cursor, COLUMN_STATE_HIRED);
        EmployeeSalaryContinue = dbToLong(cursor, COLUMN_EMPLOYEE_SALARY_CONTINUE);
        EmpTreatedOffSiteYN = dbToBoolean(cursor, COLUMN_EMP_TREATED_OFF_SITE_YN);
        AmputationYN = dbToLong(cursor, COLUMN_AMPUTATION_YN);
        OSHAContactedYN = dbToLong(cursor, COLUMN_OSHA_CONTACTED_YN);
        DrugTestingPerformedYN = dbToLong(cursor, COLUMN_DRUG_TESTING_PERFORMED_YN);
        // This replaces the construction-time default with whatever dbToDate returns for the
        // column.
        InjuryDateReportedToEmployer = dbToDate(cursor, COLUMN_INJURY_DATE_REPORTED_TO_EMPLOYER);
        // The time comes from its own TEXT column, so the full report moment is rebuilt from two
        // columns.
        InjuryTimeReportedToEmployer = dbToTime(cursor, COLUMN_INJURY_TIME_REPORTED_TO_EMPLOYER);
        EmpTreatedOffSiteExplainWhy = dbToString(cursor, COLUMN_EMP_TREATED_OFF_SITE_EXPLAIN_WHY);
        OSHAContactDetails = dbToString(cursor, COLUMN_OSHA_CONTACT_DETAILS);
        NatureOther = dbToString(cursor, COLUMN_NATURE_OTHER);
        CauseOther = dbToString(cursor, COLUMN_CAUSE_OTHER);
        BodyPartOther = dbToString(cursor, COLUMN_BODY_PART_OTHER);
        EmployeeActivity = dbToString(cursor, COLUMN_EMPLOYEE_ACTIVITY);
        ObjectInvolved = dbToString(cursor, COLUMN_OBJECT_INVOLVED);
        WorkActivity = dbToString(cursor, COLUMN_WORK_ACTIVITY);
        NeedlestickInjuryType = dbToString(cursor, COLUMN_NEEDLE_STICK_INJURY_TYPE);
        NeedlestickInjuryBrand = dbToString(cursor, COLUMN_NEEDLE_STICK_INJURY_BRAND);
        NeedleStickInjuryModel = dbToString(cursor, COLUMN_NEEDLE_STICK_INJURY_MODEL);
        DrugTestingPerformedExplainWhy = dbToString(cursor, COLUMN_DRUG_TESTING_PERFORMED_EXPLAIN_WHY);
        NatureID = dbToLong(cursor, COLUMN_NATURE_ID);
        CauseID = dbToLong(cursor, COLUMN_CAUSE_ID);
        NeedlestickInjuryYN = dbToLong(cursor, COLUMN_NEEDLE_STICK_INJURY_YN);
        InitialTreatmentID = dbToLong(cursor, COLUMN_INITIAL_TREATMENT_ID);
        CaseCount = dbToLong(cursor, COLUMN_CASE_COUNT);
        CaseSeverityYN = dbToBoolean(cursor, COLUMN_CASE_SEVERITY_YN);
        WorkRelatedYN = dbToBoolean(cursor, COLUMN_WORK_RELATED_YN);
        FatalityYN = dbToBoolean(cursor, COLUMN_FATALITY_YN);
        FAIClassificationYN = dbToLong(cursor, COLUMN_FAI_CLASSIFICATION_YN);
        CaseInvolvedInjuryYN = dbToLong(cursor, COLUMN_CASE_INVOLVED_INJURY_YN);
        RODate = dbToDate(cursor, COLUMN_RO_DATE);
        FADate = dbToDate(cursor, COLUMN_FA_DATE);
        ORDAate = dbToDate(cursor, COLUMN_ORDAATE);
        RDDate = dbToDate(cursor, COLUMN_RD_DATE);
        LTDate = dbToDate(cursor, COLUMN_LT_DATE);
        FatalityDate = dbToDate(cursor, COLUMN_FATALITY_DATE);
        CaseTypeID = dbToLong(cursor, COLUMN_CASE_TYPE_ID);
        HealthSafetyWCContactName = dbToString(cursor, COLUMN_HEALTH_SAFETY_WC_CONTACT_NAME);
        TelephoneNumber = dbToString(cursor, COLUMN_TELEPHONE_NUMBER);
        EmployerFEINNumber = dbToString(cursor, COLUMN_EMPLOYER_FEIN_NUMBER);
        EmployerName = dbToString(cursor, COLUMN_EMPLOYER_NAME);
        MostSevereCaseID = dbToLong(cursor, COLUMN_MOST_SEVERE_CASE_ID);
        IncidentResultinFatalityYN = dbToBoolean(cursor, COLUMN_INCIDENT_RESULT_IN_FATALITY_YN);
        DateFatalityOccurred = dbToDate(cursor, COLUMN_DATE_FATALITY_OCCURRED);
        DateFirstDayOut = dbToDate(cursor, COLUMN_DATE_FIRST_DAY_OUT);
        DateEmployeeLastWorked = dbToDate(cursor, COLUMN_DATE_EMPLOYEE_LAST_WORKED);
        DateReturnedToWork = dbToDate(cursor, COLUMN_DATE_RETURNED_TO_WORK);
        EstimatedReturnWorkDate = dbToDate(cursor, COLUMN_ESTIMATED_RETURN_WORK_DATE);
        WorkersCompClaimNo = dbToString(cursor, COLUMN_WORKERS_COMP_CLAIM_NO);
        ClaimWorkRelatedYN = dbToLong(cursor, COLUMN_CLAIM_WORK_RELATED_YN);
        JurisdictionStateID = dbToLong(cursor, COLUMN_JURISDICTION_STATE_ID);
        EmployeeLoseTimeWorkYN = dbToLong(cursor, COLUMN_EMPLOYEE_LOSE_TIME_WORK_YN);
        EmployeeLastWorkedYN = dbToLong(cursor, COLUMN_EMPLOYEE_LAST_WORKED_YN);
        EmployeeReturnedWorkYN = dbToLong(cursor, COLUMN_EMPLOYEE_RETURNED_WORK_YN);
        ReturnWorkStatusID = dbToLong(cursor, COLUMN_RETURN_WORK_STATUS_ID);
        EmpSentToHospYN = dbToLong(cursor, COLUMN_EMP_SENT_TO_HOSP_YN);
        InitialMedicalTreatmentID = dbToLong(cursor, COLUMN_INITIAL_MEDICAL_TREATMENT_ID);
        ValidityOfClaimYN = dbToBoolean(cursor, COLUMN_VALIDITY_OF_CLAIM_YN);
        ValidityOfClaimDetails = dbToString(cursor, COLUMN_VALIDITY_OF_CLAIM_DETAILS);
        StateFormName = dbToString(cursor, COLUMN_STATE_FORM_NAME);
        ClaimStatus = dbToString(cursor, COLUMN_CLAIM_STATUS);
        ClaimFormCompletedYN = dbToBoolean(cursor, COLUMN_CLAIM_FORM_COMLETED_YN);
        SeriousInjuryorFatalityYN = dbToLong(cursor, COLUMN_SERIOS_INJURY_OR_FATALITY);
        PrepByName = dbToString(cursor, COLUMN_REPORT_NAME);
        PrepByTitle = dbToString(cursor, COLUMN_REPORT_TITLE);
        PrepByPhone = dbToString(cursor, COLUMN_REPORT_PHONE);
        WhereEmpTreated = dbToString(cursor, COLUMN_WHERE_WAS_EMP_TREATED);
        NonWorkRelatedReason = dbToString(cursor, COLUMN_NON_WORK_REASON);
    }

    /**
     * Mirrors the Cursor constructor key for key, using the COLUMN_ constants as JSON names. It
     * reads Id, ReportEntityId, StateFormName and ClaimStatus, which the Gson serializer below
     * never writes, so those values arrive only through this path, the database or the stream
     * parser.
     */
    public IncidentInjuryEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        ReportEntityId = jsonToString(json, COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = jsonToLong(json, COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = jsonToString(json, COLUMN_INCIDENT_INTERNAL_ID);
        EmployeeUID = jsonToString(json, COLUMN_EMPLOYEE_UID);
        SubmitWCCYN = jsonToBoolean(json, COLUMN_SUBMIT_WCCYN);
        SubmitWCCYNEmpty = jsonToBoolean(json, COLUMN_SUBMIT_WCCYN_EMPTY);
        EmployeeDOB = jsonToDate(json, COLUMN_EMPLOYEE_DOB);
        EmployeeSSN = jsonToString(json, COLUMN_EMPLOYEE_SSN);
        SupervisorPhone = jsonToString(json, COLUMN_SUPERVISOR_PHONE);
        EmployeeHomeAddress = jsonToString(json, COLUMN_EMPLOYEE_HOME_ADDRESS);
        EmployeeCity = jsonToString(json, COLUMN_EMPLOYEE_CITY);
        EmployeeZip = jsonToString(json, COLUMN_EMPLOYEE_ZIP);
        EmployeeHomePhoneNumber = jsonToString(json, COLUMN_EMPLOYEE_HOME_PHONE_NUMBER);
        CurrentWeeklyWage = jsonToString(json, COLUMN_EMPLOYEE_CURRENT_WEEKLY_WAGE);
        EmployeeStateID = jsonToLong(json, COLUMN_EMPLOYEE_STATE_ID);
        MaritalStatusID = jsonToLong(json, COLUMN_MARITAL_STATUS_ID);
        HoursWorkedPerWeek = jsonToString(json, COLUMN_HOURS_WORKED_PER_WEEK);
        DaysWorkedPerWeek = jsonToLong(json, COLUMN_DAYS_WORKED_PER_WEEK);
        StateHired = jsonToLong(json, COLUMN_STATE_HIRED);
        EmployeeSalaryContinue = jsonToLong(json, COLUMN_EMPLOYEE_SALARY_CONTINUE);
        EmpTreatedOffSiteYN = jsonToBoolean(json, COLUMN_EMP_TREATED_OFF_SITE_YN);
        AmputationYN = jsonToLong(json, COLUMN_AMPUTATION_YN);
        OSHAContactedYN = jsonToLong(json, COLUMN_OSHA_CONTACTED_YN);
        DrugTestingPerformedYN = jsonToLong(json, COLUMN_DRUG_TESTING_PERFORMED_YN);
        // As in the Cursor constructor, this overwrites the construction-time default for the
        // report date.
        InjuryDateReportedToEmployer = jsonToDate(json, COLUMN_INJURY_DATE_REPORTED_TO_EMPLOYER);
        InjuryTimeReportedToEmployer = jsonToTime(json, COLUMN_INJURY_TIME_REPORTED_TO_EMPLOYER);
        EmpTreatedOffSiteExplainWhy = jsonToString(json, COLUMN_EMP_TREATED_OFF_SITE_EXPLAIN_WHY);
        OSHAContactDetails = jsonToString(json, COLUMN_OSHA_CONTACT_DETAILS);
        NatureOther = jsonToString(json, COLUMN_NATURE_OTHER);
        CauseOther = jsonToString(json, COLUMN_CAUSE_OTHER);
        BodyPartOther = jsonToString(json, COLUMN_BODY_PART_OTHER);
        EmployeeActivity = jsonToString(json, COLUMN_EMPLOYEE_ACTIVITY);
        ObjectInvolved = jsonToString(json, COLUMN_OBJECT_INVOLVED);
        WorkActivity = jsonToString(json, COLUMN_WORK_ACTIVITY);
        NeedlestickInjuryType = jsonToString(json, COLUMN_NEEDLE_STICK_INJURY_TYPE);
        NeedlestickInjuryBrand = jsonToString(json, COLUMN_NEEDLE_STICK_INJURY_BRAND);
        NeedleStickInjuryModel = jsonToString(json, COLUMN_NEEDLE_STICK_INJURY_MODEL);
        DrugTestingPerformedExplainWhy = jsonToString(json, COLUMN_DRUG_TESTING_PERFORMED_EXPLAIN_WHY);
        NatureID = jsonToLong(json, COLUMN_NATURE_ID);
        CauseID = jsonToLong(json, COLUMN_CAUSE_ID);
        NeedlestickInjuryYN = jsonToLong(json, COLUMN_NEEDLE_STICK_INJURY_YN);
        InitialTreatmentID = jsonToLong(json, COLUMN_INITIAL_TREATMENT_ID);
        CaseCount = jsonToLong(json, COLUMN_CASE_COUNT);
        CaseSeverityYN = jsonToBoolean(json, COLUMN_CASE_SEVERITY_YN);
        WorkRelatedYN = jsonToBoolean(json, COLUMN_WORK_RELATED_YN);
        FatalityYN = jsonToBoolean(json, COLUMN_FATALITY_YN);
        FAIClassificationYN = jsonToLong(json, COLUMN_FAI_CLASSIFICATION_YN);
        CaseInvolvedInjuryYN = jsonToLong(json, COLUMN_CASE_INVOLVED_INJURY_YN);
        RODate = jsonToDate(json, COLUMN_RO_DATE);
        FADate = jsonToDate(json, COLUMN_FA_DATE);
        ORDAate = jsonToDate(json, COLUMN_ORDAATE);
        RDDate = jsonToDate(json, COLUMN_RD_DATE);
        LTDate = jsonToDate(json, COLUMN_LT_DATE);
        FatalityDate = jsonToDate(json, COLUMN_FATALITY_DATE);
        CaseTypeID = jsonToLong(json, COLUMN_CASE_TYPE_ID);
        HealthSafetyWCContactName = jsonToString(json, COLUMN_HEALTH_SAFETY_WC_CONTACT_NAME);
        TelephoneNumber = jsonToString(json, COLUMN_TELEPHONE_NUMBER);
        EmployerFEINNumber = jsonToString(json, COLUMN_EMPLOYER_FEIN_NUMBER);
        EmployerName = jsonToString(json, COLUMN_EMPLOYER_NAME);
        MostSevereCaseID = jsonToLong(json, COLUMN_MOST_SEVERE_CASE_ID);
        IncidentResultinFatalityYN = jsonToBoolean(json, COLUMN_INCIDENT_RESULT_IN_FATALITY_YN);
        DateFatalityOccurred = jsonToDate(json, COLUMN_DATE_FATALITY_OCCURRED);
        DateFirstDayOut = jsonToDate(json, COLUMN_DATE_FIRST_DAY_OUT);
        DateEmployeeLastWorked = jsonToDate(json, COLUMN_DATE_EMPLOYEE_LAST_WORKED);
        DateReturnedToWork = jsonToDate(json, COLUMN_DATE_RETURNED_TO_WORK);
        EstimatedReturnWorkDate = jsonToDate(json, COLUMN_ESTIMATED_RETURN_WORK_DATE);
        WorkersCompClaimNo = jsonToString(json, COLUMN_WORKERS_COMP_CLAIM_NO);
        ClaimWorkRelatedYN = jsonToLong(json, COLUMN_CLAIM_WORK_RELATED_YN);
        JurisdictionStateID = jsonToLong(json, COLUMN_JURISDICTION_STATE_ID);
        EmployeeLoseTimeWorkYN = jsonToLong(json, COLUMN_EMPLOYEE_LOSE_TIME_WORK_YN);
        EmployeeLastWorkedYN = jsonToLong(json, COLUMN_EMPLOYEE_LAST_WORKED_YN);
        EmployeeReturnedWorkYN = jsonToLong(json, COLUMN_EMPLOYEE_RETURNED_WORK_YN);
        ReturnWorkStatusID = jsonToLong(json, COLUMN_RETURN_WORK_STATUS_ID);
        EmpSentToHospYN = jsonToLong(json, COLUMN_EMP_SENT_TO_HOSP_YN);
        InitialMedicalTreatmentID = jsonToLong(json, COLUMN_INITIAL_MEDICAL_TREATMENT_ID);
        ValidityOfClaimYN = jsonToBoolean(json, COLUMN_VALIDITY_OF_CLAIM_YN);
        ValidityOfClaimDetails = jsonToString(json, COLUMN_VALIDITY_OF_CLAIM_DETAILS);
        StateFormName = jsonToString(json, COLUMN_STATE_FORM_NAME);
        ClaimStatus = jsonToString(json, COLUMN_CLAIM_STATUS);
        ClaimFormCompletedYN = jsonToBoolean(json, COLUMN_CLAIM_FORM_COMLETED_YN);
        SeriousInjuryorFatalityYN = jsonToLong(json, COLUMN_SERIOS_INJURY_OR_FATALITY);
        PrepByName = jsonToString(json, COLUMN_REPORT_NAME);
        PrepByTitle = jsonToString(json, COLUMN_REPORT_TITLE);
        PrepByPhone = jsonToString(json, COLUMN_REPORT_PHONE);
        WhereEmpTreated = jsonToString(json, COLUMN_WHERE_WAS_EMP_TREATED);
        NonWorkRelatedReason = jsonToString(json, COLUMN_NON_WORK_REASON);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each read consumes the next
     * slot, so a pair that is added, removed or reordered on only one side makes every later field
     * read the wrong data. The implicit no-argument super constructor runs first, and the base
     * fields are then assigned from the stream further down.
     */
    protected IncidentInjuryEntity(Parcel p) {
        // readValue returns null when writeValue was given null, which keeps the boxed fields
        // nullable across the round trip.
        Id = (Long) p.readValue(Long.class.getClassLoader());
        ReportEntityId = p.readString();
        IMSIncidentID = (Long) p.readValue(Long.class.getClassLoader());
        IncidentInternalID = p.readString();
        EmployeeUID = p.readString();
        SubmitWCCYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        SubmitWCCYNEmpty = (Boolean) p.readValue(Boolean.class.getClassLoader());
        // Dates arrive as epoch milliseconds, and -1 stands for null. For example, 86400000
        // becomes 2 January 1970 UTC, while -1 becomes null.
        long tmpEmployeeDOB = p.readLong();
        EmployeeDOB = tmpEmployeeDOB == -1 ? null : new Date(tmpEmployeeDOB);
        EmployeeSSN = p.readString();
        SupervisorPhone = p.readString();
        EmployeeHomeAddress = p.readString();
        EmployeeCity = p.readString();
        EmployeeZip = p.readString();
        EmployeeHomePhoneNumber = p.readString();
        CurrentWeeklyWage = p.readString();
        EmployeeStateID = (Long) p.readValue(Long.class.getClassLoader());
        MaritalStatusID = (Long) p.readValue(Long.class.getClassLoader());
        HoursWorkedPerWeek = p.readString();
        DaysWorkedPerWeek = (Long) p.readValue(Long.class.getClassLoader());
        StateHired = (Long) p.readValue(Long.class.getClassLoader());
        EmployeeSalaryContinue = (Long) p.readValue(Long.class.getClassLoader());
        EmpTreatedOffSiteYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        AmputationYN = (Long) p.readValue(Long.class.getClassLoader());
        OSHAContactedYN = (Long) p.readValue(Boolean.class.getClassLoader());
        DrugTestingPerformedYN = (Long) p.readValue(Long.class.getClassLoader());
        long tmpInjuryDateReportedToEmployer = p.readLong();
        InjuryDateReportedToEmployer = tmpInjuryDateReportedToEmployer == -1 ? null : new Date(tmpInjuryDateReportedToEmployer);
        // writeParcelable records a null value as a null class name, so readParcelable gives null
        // back and the time stays unset.
        InjuryTimeReportedToEmployer = (TimeValue) p.readParcelable(TimeValue.class.getClassLoader());
        EmpTreatedOffSiteExplainWhy = p.readString();
        OSHAContactDetails = p.readString();
        NatureOther = p.readString();
        CauseOther = p.readString();
        BodyPartOther = p.readString();
        EmployeeActivity = p.readString();
        ObjectInvolved = p.readString();
        WorkActivity = p.readString();
        NeedlestickInjuryType = p.readString();
        NeedlestickInjuryBrand = p.readString();
        NeedleStickInjuryModel = p.readString();
        DrugTestingPerformedExplainWhy = p.readString();
        NatureID = (Long) p.readValue(Long.class.getClassLoader());
        CauseID = (Long) p.readValue(Long.class.getClassLoader());
        NeedlestickInjuryYN = (Long) p.readValue(Long.class.getClassLoader());
        InitialTreatmentID = (Long) p.readValue(Long.class.getClassLoader());
        CaseCount = (Long) p.readValue(Long.class.getClassLoader());
        CaseSeverityYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        WorkRelatedYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        FatalityYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        FAIClassificationYN = (Long) p.readValue(Long.class.getClassLoader());
        CaseInvolvedInjuryYN = (Long) p.readValue(Long.class.getClassLoader());
        long tmpRODate = p.readLong();
        RODate = tmpRODate == -1 ? null : new Date(tmpRODate);
        long tmpFADate = p.readLong();
        FADate = tmpFADate == -1 ? null : new Date(tmpFADate);
        long tmpORDAate = p.readLong();
        ORDAate = tmpORDAate == -1 ? null : new Date(tmpORDAate);
        long tmpRDDate = p.readLong();
        RDDate = tmpRDDate == -1 ? null : new Date(tmpRDDate);
        long tmpLTDate = p.readLong();
        LTDate = tmpLTDate == -1 ? null : new Date(tmpLTDate);
        long tmpFatalityDate = p.readLong();
        FatalityDate = tmpFatalityDate == -1 ? null : new Date(tmpFatalityDate);
        CaseTypeID = (Long) p.readValue(Long.class.getClassLoader());
        HealthSafetyWCContactName = p.readString();
        TelephoneNumber = p.readString();
        EmployerFEINNumber = p.readString();
        EmployerName = p.readString();
        MostSevereCaseID = (Long) p.readValue(Long.class.getClassLoader());
        IncidentResultinFatalityYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        long tmpDateFatalityOccurred = p.readLong();
        DateFatalityOccurred = tmpDateFatalityOccurred == -1 ? null : new Date(tmpDateFatalityOccurred);
        long tmpDateFirstDayOut = p.readLong();
        DateFirstDayOut = tmpDateFirstDayOut == -1 ? null : new Date(tmpDateFirstDayOut);
        long tmpDateEmployeeLastWorked = p.readLong();
        DateEmployeeLastWorked = tmpDateEmployeeLastWorked == -1 ? null : new Date(tmpDateEmployeeLastWorked);
        long tmpDateReturnedToWork = p.readLong();
        DateReturnedToWork = tmpDateReturnedToWork == -1 ? null : new Date(tmpDateReturnedToWork);
        long tmpEstimatedReturnWorkDate = p.readLong();
        EstimatedReturnWorkDate = tmpEstimatedReturnWorkDate == -1 ? null : new Date(tmpEstimatedReturnWorkDate);
        WorkersCompClaimNo = p.readString();
        ClaimWorkRelatedYN = (Long) p.readValue(Long.class.getClassLoader());
        JurisdictionStateID = (Long) p.readValue(Long.class.getClassLoader());
        EmployeeLoseTimeWorkYN = (Long) p.readValue(Long.class.getClassLoader());
        EmployeeLastWorkedYN = (Long) p.readValue(Long.class.getClassLoader());
        EmployeeReturnedWorkYN = (Long) p.readValue(Long.class.getClassLoader());
        ReturnWorkStatusID = (Long) p.readValue(Long.class.getClassLoader());
        EmpSentToHospYN = (Long) p.readValue(Long.class.getClassLoader());
        InitialMedicalTreatmentID = (Long) p.readValue(Long.class.getClassLoader());
        ValidityOfClaimYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        ValidityOfClaimDetails = p.readString();
        // checkDrugTestingPerformedYN here, and showCaseSection below, sit between claim fields in
        // the stream and must keep these positions to match writeToParcel.
        checkDrugTestingPerformedYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        StateFormName = p.readString();
        // ClaimStatus does travel through the Parcel, even though the serializer never sends it.
        ClaimStatus = p.readString();
        showCaseSection = (Boolean) p.readValue(Boolean.class.getClassLoader());
        ClaimFormCompletedYN = (Boolean) p.readValue(Boolean.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written. bodyParts can therefore
        // be null after a round trip even though the field starts as an empty list, which is why
        // the serializer checks it for null.
        this.bodyParts = p.createTypedArrayList(IMSBodyPartsEntity.CREATOR);
        // The base fields EntityId, Saved and Modified are read mid-stream, after bodyParts and
        // before SeriousInjuryorFatalityYN, matching where writeToParcel puts them.
        EntityId = p.readString();
        Saved = (Boolean) p.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) p.readValue(Boolean.class.getClassLoader());
        // The remaining fields follow the base fields. Adding a new field at the end of both
        // methods, in the same order, keeps every earlier slot in place.
        SeriousInjuryorFatalityYN = (Long) p.readValue(Long.class.getClassLoader());
        PrepByName = p.readString();
        PrepByTitle = p.readString();
        PrepByPhone = p.readString();
        WhereEmpTreated = p.readString();
        NonWorkRelatedReason = p.readString();
    }

    //This method extracts values from the
    //IncidentInjuryEntity and put it in a content values
    @Override
    public void getValues(ContentValues itemValues) {
        // Base columns go in first, and a later put with the same key would replace them. Fields
        // with no column (bodyParts, injuryBodyParts, checkDrugTestingPerformedYN,
        // showCaseSection) are not written; body parts need their own rows.
        super.getValues(itemValues);

        // A null Id is put as SQL NULL. The Id column is UNIQUE, and SQLite allows many NULLs in a
        // unique column, so rows without an Id do not collide with each other.
        itemValues.put(COLUMN_ID, Id);
        itemValues.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        itemValues.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        itemValues.put(COLUMN_INCIDENT_INTERNAL_ID, IncidentInternalID);
        itemValues.put(COLUMN_EMPLOYEE_UID, EmployeeUID);
        // Boolean values go into INTEGER columns, where Android stores true as 1, false as 0 and
        // null as NULL.
        itemValues.put(COLUMN_SUBMIT_WCCYN, SubmitWCCYN);
        itemValues.put(COLUMN_SUBMIT_WCCYN_EMPTY, SubmitWCCYNEmpty);
        itemValues.put(COLUMN_EMPLOYEE_SSN, EmployeeSSN);
        // Every Date field passes through dateToDB, matching the REAL type the schema gives date
        // columns.
        itemValues.put(COLUMN_EMPLOYEE_DOB, dateToDB(EmployeeDOB));
        itemValues.put(COLUMN_SUPERVISOR_PHONE, SupervisorPhone);
        itemValues.put(COLUMN_EMPLOYEE_HOME_ADDRESS, EmployeeHomeAddress);
        itemValues.put(COLUMN_EMPLOYEE_CITY, EmployeeCity);
        itemValues.put(COLUMN_EMPLOYEE_ZIP, EmployeeZip);
        itemValues.put(COLUMN_EMPLOYEE_HOME_PHONE_NUMBER, EmployeeHomePhoneNumber);
        itemValues.put(COLUMN_EMPLOYEE_CURRENT_WEEKLY_WAGE, CurrentWeeklyWage);
        itemValues.put(COLUMN_EMPLOYEE_STATE_ID, EmployeeStateID);
        itemValues.put(COLUMN_MARITAL_STATUS_ID, MaritalStatusID);
        itemValues.put(COLUMN_HOURS_WORKED_PER_WEEK, HoursWorkedPerWeek);
        itemValues.put(COLUMN_DAYS_WORKED_PER_WEEK, DaysWorkedPerWeek);
        itemValues.put(COLUMN_STATE_HIRED, StateHired);
        itemValues.put(COLUMN_EMPLOYEE_SALARY_CONTINUE, EmployeeSalaryContinue);
        itemValues.put(COLUMN_EMP_TREATED_OFF_SITE_YN, EmpTreatedOffSiteYN);
        itemValues.put(COLUMN_AMPUTATION_YN, AmputationYN);
        itemValues.put(COLUMN_OSHA_CONTACTED_YN, OSHAContactedYN);
        itemValues.put(COLUMN_DRUG_TESTING_PERFORMED_YN, DrugTestingPerformedYN);
        itemValues.put(COLUMN_INJURY_DATE_REPORTED_TO_EMPLOYER, dateToDB(InjuryDateReportedToEmployer));
        // Unlike the other fields, a null time leaves the key out instead of writing NULL. An
        // update built from these values therefore keeps the time the row already holds rather
        // than clearing it.
        if (InjuryTimeReportedToEmployer != null)
            itemValues.put(COLUMN_INJURY_TIME_REPORTED_TO_EMPLOYER, InjuryTimeReportedToEmployer.toString());
        itemValues.put(COLUMN_EMP_TREATED_OFF_SITE_EXPLAIN_WHY, EmpTreatedOffSiteExplainWhy);
        itemValues.put(COLUMN_OSHA_CONTACT_DETAILS, OSHAContactDetails);
        itemValues.put(COLUMN_NATURE_OTHER, NatureOther);
        itemValues.put(COLUMN_CAUSE_OTHER, CauseOther);
        itemValues.put(COLUMN_BODY_PART_OTHER, BodyPartOther);
        itemValues.put(COLUMN_EMPLOYEE_ACTIVITY, EmployeeActivity);
        itemValues.put(COLUMN_OBJECT_INVOLVED, ObjectInvolved);
        itemValues.put(COLUMN_WORK_ACTIVITY, WorkActivity);
        itemValues.put(COLUMN_NEEDLE_STICK_INJURY_TYPE, NeedlestickInjuryType);
        itemValues.put(COLUMN_NEEDLE_STICK_INJURY_BRAND, NeedlestickInjuryBrand);
        itemValues.put(COLUMN_NEEDLE_STICK_INJURY_MODEL, NeedleStickInjuryModel);
        itemValues.put(COLUMN_DRUG_TESTING_PERFORMED_EXPLAIN_WHY, DrugTestingPerformedExplainWhy);
        itemValues.put(COLUMN_NATURE_ID, NatureID);
        itemValues.put(COLUMN_CAUSE_ID, CauseID);
        itemValues.put(COLUMN_NEEDLE_STICK_INJURY_YN, NeedlestickInjuryYN);
        itemValues.put(COLUMN_INITIAL_TREATMENT_ID, InitialTreatmentID);
        itemValues.put(COLUMN_CASE_COUNT, CaseCount);
        itemValues.put(COLUMN_CASE_SEVERITY_YN, CaseSeverityYN);
        itemValues.put(COLUMN_WORK_RELATED_YN, WorkRelatedYN);
        itemValues.put(COLUMN_FATALITY_YN, FatalityYN);
        itemValues.put(COLUMN_FAI_CLASSIFICATION_YN, FAIClassificationYN);
        itemValues.put(COLUMN_CASE_INVOLVED_INJURY_YN, CaseInvolvedInjuryYN);
        itemValues.put(COLUMN_RO_DATE, dateToDB(RODate));
        itemValues.put(COLUMN_FA_DATE, dateToDB(FADate));
        itemValues.put(COLUMN_ORDAATE, dateToDB(ORDAate));
        itemValues.put(COLUMN_RD_DATE, dateToDB(RDDate));
        itemValues.put(COLUMN_LT_DATE, dateToDB(LTDate));
        itemValues.put(COLUMN_FATALITY_DATE, dateToDB(FatalityDate));
        itemValues.put(COLUMN_CASE_TYPE_ID, CaseTypeID);
        itemValues.put(COLUMN_HEALTH_SAFETY_WC_CONTACT_NAME, HealthSafetyWCContactName);
        itemValues.put(COLUMN_TELEPHONE_NUMBER, TelephoneNumber);
        itemValues.put(COLUMN_EMPLOYER_FEIN_NUMBER, EmployerFEINNumber);
        itemValues.put(COLUMN_EMPLOYER_NAME, EmployerName);
        itemValues.put(COLUMN_MOST_SEVERE_CASE_ID, MostSevereCaseID);
        itemValues.put(COLUMN_INCIDENT_RESULT_IN_FATALITY_YN, IncidentResultinFatalityYN);
        itemValues.put(COLUMN_DATE_FATALITY_OCCURRED, dateToDB(DateFatalityOccurred));
        itemValues.put(COLUMN_DATE_FIRST_DAY_OUT, dateToDB(DateFirstDayOut));
        itemValues.put(COLUMN_DATE_EMPLOYEE_LAST_WORKED, dateToDB(DateEmployeeLastWorked));
        itemValues.put(COLUMN_DATE_RETURNED_TO_WORK, dateToDB(DateReturnedToWork));
        itemValues.put(COLUMN_ESTIMATED_RETURN_WORK_DATE, dateToDB(EstimatedReturnWorkDate));
        itemValues.put(COLUMN_WORKERS_COMP_CLAIM_NO, WorkersCompClaimNo);
        itemValues.put(COLUMN_CLAIM_WORK_RELATED_YN, ClaimWorkRelatedYN);
        itemValues.put(COLUMN_JURISDICTION_STATE_ID, JurisdictionStateID);
        itemValues.put(COLUMN_EMPLOYEE_LOSE_TIME_WORK_YN, EmployeeLoseTimeWorkYN);
        itemValues.put(COLUMN_EMPLOYEE_LAST_WORKED_YN, EmployeeLastWorkedYN);
        itemValues.put(COLUMN_EMPLOYEE_RETURNED_WORK_YN, EmployeeReturnedWorkYN);
        itemValues.put(COLUMN_RETURN_WORK_STATUS_ID, ReturnWorkStatusID);
        itemValues.put(COLUMN_EMP_SENT_TO_HOSP_YN, EmpSentToHospYN);
        itemValues.put(COLUMN_INITIAL_MEDICAL_TREATMENT_ID, InitialMedicalTreatmentID);
        itemValues.put(COLUMN_VALIDITY_OF_CLAIM_YN, ValidityOfClaimYN);
        itemValues.put(COLUMN_VALIDITY_OF_CLAIM_DETAILS, ValidityOfClaimDetails);
        itemValues.put(COLUMN_STATE_FORM_NAME, StateFormName);
        itemValues.put(COLUMN_CLAIM_STATUS, ClaimStatus);
        itemValues.put(COLUMN_CLAIM_FORM_COMLETED_YN, ClaimFormCompletedYN);
        itemValues.put(COLUMN_SERIOS_INJURY_OR_FATALITY, SeriousInjuryorFatalityYN);
        itemValues.put(COLUMN_REPORT_NAME, PrepByName);
        itemValues.put(COLUMN_REPORT_TITLE, PrepByTitle);
        itemValues.put(COLUMN_REPORT_PHONE, PrepByPhone);
        itemValues.put(COLUMN_WHERE_WAS_EMP_TREATED, WhereEmpTreated);
        itemValues.put(COLUMN_NON_WORK_REASON, NonWorkRelatedReason);
    }

    //This method gets the name of the table where the data should be stored
    @Override
    public String getTableName() {
        // The statement builders and the delete trigger use this same table name.
        return TABLE_NAME;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    //This method writes values to the parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the one fixed order that the Parcel constructor reads, so both methods must
        // change together. Strings use writeString, and boxed numbers and flags use writeValue, so
        // null survives in both cases.
        dest.writeValue(Id);
        dest.writeString(ReportEntityId);
        dest.writeValue(IMSIncidentID);
        dest.writeString(IncidentInternalID);
        dest.writeString(EmployeeUID);
        dest.writeValue(SubmitWCCYN);
        dest.writeValue(SubmitWCCYNEmpty);
        // A null Date is written as -1 milliseconds, the marker that the Parcel constructor turns
        // back into null.
        dest.writeLong(EmployeeDOB != null ? EmployeeDOB.getTime() : -1);
        dest.writeString(EmployeeSSN);
        dest.writeString(SupervisorPhone);
        dest.writeString(EmployeeHomeAddress);
        dest.writeString(EmployeeCity);
        dest.writeString(EmployeeZip);
        dest.writeString(EmployeeHomePhoneNumber);
        dest.writeString(CurrentWeeklyWage);
        dest.writeValue(EmployeeStateID);
        dest.writeValue(MaritalStatusID);
        dest.writeString(HoursWorkedPerWeek);
        dest.writeValue(DaysWorkedPerWeek);
        dest.writeValue(StateHired);
        dest.writeValue(EmployeeSalaryContinue);
        dest.writeValue(EmpTreatedOffSiteYN);
        dest.writeValue(AmputationYN);
        dest.writeValue(OSHAContactedYN);
        dest.writeValue(DrugTestingPerformedYN);
        dest.writeLong(InjuryDateReportedToEmployer != null ? InjuryDateReportedToEmployer.getTime() : -1);
        // The flags argument is passed on to TimeValue's own parcel writing. A null time is
        // recorded so that the reader gets null back.
        dest.writeParcelable(InjuryTimeReportedToEmployer, flags);
        dest.writeString(EmpTreatedOffSiteExplainWhy);
        dest.writeString(OSHAContactDetails);
        dest.writeString(NatureOther);
        dest.writeString(CauseOther);
        dest.writeString(BodyPartOther);
        dest.writeString(EmployeeActivity);
        dest.writeString(ObjectInvolved);
        dest.writeString(WorkActivity);
        dest.writeString(NeedlestickInjuryType);
        dest.writeString(NeedlestickInjuryBrand);
        dest.writeString(NeedleStickInjuryModel);
        dest.writeString(DrugTestingPerformedExplainWhy);
        dest.writeValue(NatureID);
        dest.writeValue(CauseID);
        dest.writeValue(NeedlestickInjuryYN);
        dest.writeValue(InitialTreatmentID);
        dest.writeValue(CaseCount);
        dest.writeValue(CaseSeverityYN);
        dest.writeValue(WorkRelatedYN);
        dest.writeValue(FatalityYN);
        dest.writeValue(FAIClassificationYN);
        dest.writeValue(CaseInvolvedInjuryYN);
        dest.writeLong(RODate != null ? RODate.getTime() : -1);
        dest.writeLong(FADate != null ? FADate.getTime() : -1);
        dest.writeLong(ORDAate != null ? ORDAate.getTime() : -1);
        dest.writeLong(RDDate != null ? RDDate.getTime() : -1);
        dest.writeLong(LTDate != null ? LTDate.getTime() : -1);
        dest.writeLong(FatalityDate != null ? FatalityDate.getTime() : -1);
        dest.writeValue(CaseTypeID);
        dest.writeString(HealthSafetyWCContactName);
        dest.writeString(TelephoneNumber);
        dest.writeString(EmployerFEINNumber);
        dest.writeString(EmployerName);
        dest.writeValue(MostSevereCaseID);
        dest.writeValue(IncidentResultinFatalityYN);
        dest.writeLong(DateFatalityOccurred != null ? DateFatalityOccurred.getTime() : -1);
        dest.writeLong(DateFirstDayOut != null ? DateFirstDayOut.getTime() : -1);
        dest.writeLong(DateEmployeeLastWorked != null ? DateEmployeeLastWorked.getTime() : -1);
        dest.writeLong(DateReturnedToWork != null ? DateReturnedToWork.getTime() : -1);
        dest.writeLong(EstimatedReturnWorkDate != null ? EstimatedReturnWorkDate.getTime() : -1);
        dest.writeString(WorkersCompClaimNo);
        dest.writeValue(ClaimWorkRelatedYN);
        dest.writeValue(JurisdictionStateID);
        dest.writeValue(EmployeeLoseTimeWorkYN);
        dest.writeValue(EmployeeLastWorkedYN);
        dest.writeValue(EmployeeReturnedWorkYN);
        dest.writeValue(ReturnWorkStatusID);
        dest.writeValue(EmpSentToHospYN);
        dest.writeValue(InitialMedicalTreatmentID);
        dest.writeValue(ValidityOfClaimYN);
        dest.writeString(ValidityOfClaimDetails);
        // These two flags, checkDrugTestingPerformedYN and showCaseSection, exist only in the
        // Parcel; they have no column and no JSON key.
        dest.writeValue(checkDrugTestingPerformedYN);
        dest.writeString(StateFormName);
        dest.writeString(ClaimStatus);
        dest.writeValue(showCaseSection);
        dest.writeValue(ClaimFormCompletedYN);
        // writeTypedList writes the size and then each element through its own writeToParcel, or
        // -1 for a null list, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.bodyParts);
        // The base fields EntityId, Saved and Modified go here, mid-stream rather than first, and
        // their slot must match the reader exactly.
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
        dest.writeValue(SeriousInjuryorFatalityYN);
        dest.writeString(PrepByName);
        dest.writeString(PrepByTitle);
        dest.writeString(PrepByPhone);
        dest.writeString(WhereEmpTreated);
        dest.writeString(NonWorkRelatedReason);
    }

    /**
     * Builds the outgoing JSON for one injury by hand, so only the keys added here appear in the
     * payload. Gson calls serialize when this adapter is registered for IncidentInjuryEntity.
     */
    public static class IncidentInjuryEntitySerializer implements JsonSerializer<IncidentInjuryEntity> {

        @Override
        public JsonElement serialize(IncidentInjuryEntity src, Type typeOfSrc, JsonSerializationContext context) {
            // entryArr is filled and attached only when bodyParts is non-null; otherwise the
            // BodyParts key is left out.
            JsonObject entryObj = new JsonObject();
            JsonArray entryArr = new JsonArray();

            // The entity's EntityId goes out under the key Uid, not EntityId.
            entryObj.addProperty("Uid", src.EntityId);
            entryObj.addProperty(COLUMN_EMPLOYEE_UID, src.EmployeeUID);
            // A null Boolean flag is sent as false, so to the receiver a null SubmitWCCYN looks
            // the same as false.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_SUBMIT_WCCYN, src.SubmitWCCYN != null ? src.SubmitWCCYN : false);
            // This Boolean is passed as is, so a null becomes a JSON null entry instead of false.
            entryObj.addProperty(COLUMN_SUBMIT_WCCYN_EMPTY, src.SubmitWCCYNEmpty);
            // String fields are passed as is; a null string becomes a JSON null entry in the
            // object.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_SSN, src.EmployeeSSN);
            // Every date field goes through the base helper dateWithoutTimeToJSON. Only the report
            // time is sent separately, as TimeValue text.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_DOB, src.dateWithoutTimeToJSON(src.EmployeeDOB));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_SUPERVISOR_PHONE, src.SupervisorPhone);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_HOME_ADDRESS, src.EmployeeHomeAddress);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_CITY, src.EmployeeCity);
            // A null Long id or flag is sent as 0. The int literal is widened to long, so a null
            // EmployeeStateID goes out as the number 0 under the EmployeeStateID key.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_STATE_ID, src.EmployeeStateID != null ? src.EmployeeStateID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_ZIP, src.EmployeeZip);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_HOME_PHONE_NUMBER, src.EmployeeHomePhoneNumber);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_MARITAL_STATUS_ID, src.MaritalStatusID != null ? src.MaritalStatusID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_CURRENT_WEEKLY_WAGE, src.CurrentWeeklyWage);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_HOURS_WORKED_PER_WEEK, src.HoursWorkedPerWeek);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DAYS_WORKED_PER_WEEK, src.DaysWorkedPerWeek != null ? src.DaysWorkedPerWeek : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_STATE_HIRED, src.StateHired != null ? src.StateHired : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_SALARY_CONTINUE, src.EmployeeSalaryContinue != null ? src.EmployeeSalaryContinue : 0);
            // IMSIncidentID also defaults to 0 here, while Id and ReportEntityId are not sent at
            // all.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_IMS_INCIDENT_ID, src.IMSIncidentID != null ? src.IMSIncidentID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_INCIDENT_INTERNAL_ID, src.IncidentInternalID);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_INJURY_DATE_REPORTED_TO_EMPLOYER, src.dateWithoutTimeToJSON(src.InjuryDateReportedToEmployer));
            // Uses the same toString text as the database column, or a JSON null entry when the
            // time is unset.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_INJURY_TIME_REPORTED_TO_EMPLOYER, src.InjuryTimeReportedToEmployer != null ? src.InjuryTimeReportedToEmployer.toString() : null);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMP_TREATED_OFF_SITE_YN, src.EmpTreatedOffSiteYN != null ? src.EmpTreatedOffSiteYN : false);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMP_TREATED_OFF_SITE_EXPLAIN_WHY, src.EmpTreatedOffSiteExplainWhy);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_AMPUTATION_YN, src.AmputationYN != null ? src.AmputationYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_OSHA_CONTACTED_YN, src.OSHAContactedYN != null ? src.OSHAContactedYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_OSHA_CONTACT_DETAILS, src.OSHAContactDetails);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_NATURE_ID, src.NatureID != null ? src.NatureID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_NATURE_OTHER, src.NatureOther);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CAUSE_ID, src.CauseID != null ? src.CauseID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CAUSE_OTHER, src.CauseOther);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_BODY_PART_OTHER, src.BodyPartOther);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_ACTIVITY, src.EmployeeActivity);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_OBJECT_INVOLVED, src.ObjectInvolved);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_WORK_ACTIVITY, src.WorkActivity);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_INITIAL_TREATMENT_ID, src.InitialTreatmentID != null ? src.InitialTreatmentID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_NEEDLE_STICK_INJURY_YN, src.NeedlestickInjuryYN != null ? src.NeedlestickInjuryYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_NEEDLE_STICK_INJURY_TYPE, src.NeedlestickInjuryType);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_NEEDLE_STICK_INJURY_BRAND, src.NeedlestickInjuryBrand);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_NEEDLE_STICK_INJURY_MODEL, src.NeedleStickInjuryModel);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DRUG_TESTING_PERFORMED_YN, src.DrugTestingPerformedYN != null ? src.DrugTestingPerformedYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DRUG_TESTING_PERFORMED_EXPLAIN_WHY, src.DrugTestingPerformedExplainWhy);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CASE_COUNT, src.CaseCount != null ? src.CaseCount : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CASE_SEVERITY_YN, src.CaseSeverityYN != null ? src.CaseSeverityYN : false);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_WORK_RELATED_YN, src.WorkRelatedYN != null ? src.WorkRelatedYN : false);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_FATALITY_YN, src.FatalityYN != null ? src.FatalityYN : false);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_FAI_CLASSIFICATION_YN, src.FAIClassificationYN != null ? src.FAIClassificationYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CASE_INVOLVED_INJURY_YN, src.CaseInvolvedInjuryYN != null ? src.CaseInvolvedInjuryYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CASE_TYPE_ID, src.CaseTypeID != null ? src.CaseTypeID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_RO_DATE, src.dateWithoutTimeToJSON(src.RODate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_ORDAATE, src.dateWithoutTimeToJSON(src.ORDAate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_RD_DATE, src.dateWithoutTimeToJSON(src.RDDate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_LT_DATE, src.dateWithoutTimeToJSON(src.LTDate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_FA_DATE, src.dateWithoutTimeToJSON(src.FADate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_FATALITY_DATE, src.dateWithoutTimeToJSON(src.FatalityDate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_MOST_SEVERE_CASE_ID, src.MostSevereCaseID != null ? src.MostSevereCaseID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_HEALTH_SAFETY_WC_CONTACT_NAME, src.HealthSafetyWCContactName);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_TELEPHONE_NUMBER, src.TelephoneNumber);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYER_FEIN_NUMBER, src.EmployerFEINNumber);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYER_NAME, src.EmployerName);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_WORKERS_COMP_CLAIM_NO, src.WorkersCompClaimNo);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CLAIM_WORK_RELATED_YN, src.ClaimWorkRelatedYN != null ? src.ClaimWorkRelatedYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_JURISDICTION_STATE_ID, src.JurisdictionStateID != null ? src.JurisdictionStateID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_INCIDENT_RESULT_IN_FATALITY_YN, src.IncidentResultinFatalityYN != null ? src.IncidentResultinFatalityYN : false);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DATE_FATALITY_OCCURRED, src.dateWithoutTimeToJSON(src.DateFatalityOccurred));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_LOSE_TIME_WORK_YN, src.EmployeeLoseTimeWorkYN != null ? src.EmployeeLoseTimeWorkYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DATE_FIRST_DAY_OUT, src.dateWithoutTimeToJSON(src.DateFirstDayOut));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_LAST_WORKED_YN, src.EmployeeLastWorkedYN != null ? src.EmployeeLastWorkedYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DATE_EMPLOYEE_LAST_WORKED, src.dateWithoutTimeToJSON(src.DateEmployeeLastWorked));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMPLOYEE_RETURNED_WORK_YN, src.EmployeeReturnedWorkYN != null ? src.EmployeeReturnedWorkYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_DATE_RETURNED_TO_WORK, src.dateWithoutTimeToJSON(src.DateReturnedToWork));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_RETURN_WORK_STATUS_ID, src.ReturnWorkStatusID != null ? src.ReturnWorkStatusID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_ESTIMATED_RETURN_WORK_DATE, src.dateWithoutTimeToJSON(src.EstimatedReturnWorkDate));
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_EMP_SENT_TO_HOSP_YN, src.EmpSentToHospYN != null ? src.EmpSentToHospYN : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_INITIAL_MEDICAL_TREATMENT_ID, src.InitialMedicalTreatmentID != null ? src.InitialMedicalTreatmentID : 0);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_VALIDITY_OF_CLAIM_YN, src.ValidityOfClaimYN != null ? src.ValidityOfClaimYN : false);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_VALIDITY_OF_CLAIM_DETAILS, src.ValidityOfClaimDetails);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_CLAIM_FORM_COMLETED_YN, src.ClaimFormCompletedYN != null ? src.ClaimFormCompletedYN : false);
            // SeriousInjuryorFatalityYN is the one Long flag passed without a 0 default, so a null
            // here is sent as JSON null.
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_SERIOS_INJURY_OR_FATALITY, src.SeriousInjuryorFatalityYN);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_REPORT_NAME, src.PrepByName);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_REPORT_TITLE, src.PrepByTitle);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_REPORT_PHONE, src.PrepByPhone);
            entryObj.addProperty(IncidentInjuryEntity.COLUMN_WHERE_WAS_EMP_TREATED, src.WhereEmpTreated);

            // An empty list still yields an empty BodyParts array; only a null list drops the key.
            if (src.bodyParts != null) {
                for (IMSBodyPartsEntity bodyPartsEntity : src.bodyParts) {
                    // Each body part is handed back to Gson through context, so whatever
                    // serializer is registered for IMSBodyPartsEntity applies. The result must be
                    // a JSON object, or the cast throws ClassCastException.
                    entryArr.add((JsonObject) context.serialize(bodyPartsEntity));
                }
                entryObj.add("BodyParts", entryArr);
            }

            // NonWorkRelatedReason is the one string left out entirely when null, rather than
            // being added as JSON null.
            if(src.NonWorkRelatedReason != null) {
                entryObj.addProperty(IncidentInjuryEntity.COLUMN_NON_WORK_REASON, src.NonWorkRelatedReason);
            }

            return entryObj;
        }
    }

    /**
     * Template for selectStatementBySubtypeId, with placeholders for the selected column, the
     * table, the filter column and a numeric value formatted with %d.
     */
    public static final String LIST_BY_MOST_SEVERE_ID =
            "select %s from %s where %s = %d";

    /**
     * Deletes every row of the table. With the delete trigger installed, each deleted row also
     * clears its body parts.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Collects column names and SQL types into a ContentValues map and hands it to the base
     * composer with the table name. The trigger is not part of this statement and needs its own
     * execution.
     */
    public static String getCreateStatement() {
        ContentValues columns = new ContentValues();
        getColumnsWithTypeArray(columns);

        return BaseEntity.composeCreateStatement(TABLE_NAME, columns);
    }

    protected static void getColumnsWithTypeArray(ContentValues columns) {
        // The names here are literals that must equal the COLUMN_ constants. ContentValues keeps
        // one type per name, so a repeated name would replace the earlier type.
        columns.put("Id", "INTEGER UNIQUE");
        columns.put("ReportEntityId", "TEXT");
        columns.put("IMSIncidentID", "INTEGER");
        columns.put("IncidentInternalID", "TEXT");
        columns.put("EmployeeUID", "TEXT");
        columns.put("SubmitWCCYN", "INTEGER");
        columns.put("SubmitWCCYNEmpty", "INTEGER");
        // Dates are declared REAL, Boolean and Long flags INTEGER, and free text, including the
        // wage and hours values, TEXT.
        columns.put("EmployeeDOB", "REAL");
        columns.put("EmployeeSSN", "TEXT");
        columns.put("SupervisorPhone", "TEXT");
        columns.put("EmployeeHomeAddress", "TEXT");
        columns.put("EmployeeCity", "TEXT");
        columns.put("EmployeeZip", "TEXT");
        columns.put("EmployeeHomePhoneNumber", "TEXT");
        columns.put("CurrentWeeklyWage", "TEXT");
        columns.put("EmployeeStateID", "INTEGER");
        columns.put("MaritalStatusID", "INTEGER");
        columns.put("HoursWorkedPerWeek", "TEXT");
        columns.put("DaysWorkedPerWeek", "INTEGER");
        columns.put("StateHired", "INTEGER");
        columns.put("EmployeeSalaryContinue", "INTEGER");
        columns.put("EmpTreatedOffSiteYN", "INTEGER");
        columns.put("AmputationYN", "INTEGER");
        columns.put("OSHAContactedYN", "INTEGER");
        columns.put("DrugTestingPerformedYN", "INTEGER");
        columns.put("DateReportedToEmployer", "REAL");
        columns.put("TimeReportedToEmployer", "TEXT");
        columns.put("EmpTreatedOffSiteExplainWhy", "TEXT");
        columns.put("OSHAContactDetails", "TEXT");
        columns.put("NatureOther", "TEXT");
        columns.put("CauseOther", "TEXT");
        columns.put("BodyPartOther", "TEXT");
        columns.put("EmployeeActivity", "TEXT");
        columns.put("ObjectInvolved", "TEXT");
        columns.put("WorkActivity", "TEXT");
        columns.put("NeedlestickInjuryType", "TEXT");
        columns.put("NeedlestickInjuryBrand", "TEXT");
        columns.put("NeedleStickInjuryModel", "TEXT");
        columns.put("DrugTestingPerformedExplainWhy", "TEXT");
        columns.put("NatureID", "INTEGER");
        columns.put("CauseID", "INTEGER");
        columns.put("NeedlestickInjuryYN", "INTEGER");
        columns.put("InitialTreatmentID", "INTEGER");
        columns.put("CaseCount", "INTEGER");
        columns.put("CaseSeverityYN", "INTEGER");
        columns.put("WorkRelatedYN", "INTEGER");
        columns.put("FatalityYN", "INTEGER");
        columns.put("FAIClassificationYN", "INTEGER");
        columns.put("CaseInvolvedInjuryYN", "INTEGER");
        columns.put("RODate", "REAL");
        columns.put("FADate", "REAL");
        columns.put("ORDAate", "REAL");
        columns.put("RDDate", "REAL");
        columns.put("LTDate", "REAL");
        columns.put("FatalityDate", "REAL");
        columns.put("CaseTypeID", "INTEGER");
        columns.put("HealthSafetyWCContactName", "TEXT");
        columns.put("TelephoneNumber", "TEXT");
        columns.put("EmployerFEINNumber", "TEXT");
        columns.put("EmployerName", "TEXT");
        columns.put("MostSevereCaseID", "INTEGER");
        columns.put("IncidentResultinFatalityYN", "INTEGER");
        columns.put("DateFatalityOccurred", "REAL");
        columns.put("DateFirstDayOut", "REAL");
        columns.put("DateEmployeeLastWorked", "REAL");
        columns.put("DateReturnedToWork", "REAL");
        columns.put("EstimatedReturnWorkDate", "REAL");
        columns.put("WorkersCompClaimNo", "TEXT");
        columns.put("ClaimWorkRelatedYN", "INTEGER");
        columns.put("JurisdictionStateID", "INTEGER");
        columns.put("EmployeeLoseTimeWorkYN", "INTEGER");
        columns.put("EmployeeLastWorkedYN", "INTEGER");
        columns.put("EmployeeReturnedWorkYN", "INTEGER");
        columns.put("ReturnWorkStatusID", "INTEGER");
        columns.put("EmpSentToHospYN", "INTEGER");
        columns.put("InitialMedicalTreatmentID", "INTEGER");
        columns.put("ValidityOfClaimYN", "INTEGER");
        columns.put("ValidityOfClaimDetails", "TEXT");
        columns.put("StateFormName", "TEXT");
        columns.put("ClaimStatus", "TEXT");
        columns.put("ClaimFormCompletedYN", "INTEGER");
        columns.put("SeriousInjuryorFatalityYN", "INTEGER");
        columns.put("PrepByName", "TEXT");
        columns.put("PrepByTitle", "TEXT");
        columns.put("PrepByPhone", "TEXT");
        columns.put("WhereEmpTreated", "TEXT");
        columns.put("NonWorkRelatedReason", "TEXT");
        // Base columns are added last into the same map, so a base column sharing a name with one
        // above would replace that type.
        BaseEntity.getColumnsWithTypeArray(columns);
    }

    /**
     * Produces "select * from (incidentinjury) where EmployeeUID=?" followed by one space from the
     * empty trailing argument. The caller binds the employee uid as the only argument.
     */
    public static String selectStatementByEmployeeEntityId() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_EMPLOYEE_UID,
                "");
    }

    /**
     * Same shape keyed on ReportEntityId, with one bound argument.
     */
    public static String selectStatementByReportEntityId() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID,
                "");
    }

    /**
     * The id is formatted into the text rather than bound. For example, 7 gives "select
     * ReportEntityId from incidentinjury where MostSevereCaseID = 7", which returns only the
     * report ids of matching injuries.
     */
    public static String selectStatementBySubtypeId(long subTypeId) {
        return String.format(LIST_BY_MOST_SEVERE_ID,
                COLUMN_REPORT_ENTITY_ID,
                TABLE_NAME,
                COLUMN_MOST_SEVERE_CASE_ID,
                subTypeId);
    }

    /**
     * Matches rows for the bound report id plus rows whose report id is null or empty, so
     * unattached injuries appear alongside those of any report. Rows sort by IMSIncidentID
     * ascending with null ids first. The nocase collation affects only text values.
     */
    public static String selectStatementByWithAndWithoutReportEntityId() {
        return String.format("select * from (%s) %s order by %s collate nocase asc",
                TABLE_NAME,
                " where ReportEntityId = ? or ReportEntityId is null or ReportEntityId =''",
                COLUMN_IMS_INCIDENT_ID);
    }

    /**
     * Both values sit inside single quotes in the template, so they reach SQL as string literals.
     */
    public static final String UPDATE_INJURY_CLAIM_STATUS_STATEMENT = "update %s set %s='%s' where %s='%s'";

    /**
     * Also stores claimStatus on this object before building the text, so the in-memory entity
     * shows the new status before the statement runs. For example, "Submitted" with EntityId "abc"
     * gives "update incidentinjury set ClaimStatus='Submitted' where EntityId='abc'". A null
     * argument is formatted as the text null inside quotes, not as SQL NULL.
     */
    public String updateInjuryClaimStatusStatement(String claimStatus) {
        this.ClaimStatus = claimStatus;
        // values are quoted as SQL literals, so embedded quotes are doubled
        return String.format(UPDATE_INJURY_CLAIM_STATUS_STATEMENT,
                TABLE_NAME,
                COLUMN_CLAIM_STATUS,
                claimStatus != null ? claimStatus.replace("'", "''") : null,
                "EntityId",
                this.EntityId != null ? this.EntityId.replace("'", "''") : null);
    }

    /**
     * Reads names and values until the current object runs out. The caller must already have
     * called beginObject and must call endObject afterward, since neither happens here.
     */
    public static IncidentInjuryEntity parseFromJsonStream(JsonReader reader) throws IOException {

        ArrayList<IncidentInjuryEntity> entities = new ArrayList<>();

        // Starts from the no-argument defaults, so keys that are skipped or absent leave
        // OSHAContactedYN at 0 and the report date at the current time.
        IncidentInjuryEntity entity = new IncidentInjuryEntity();

        String fieldName;

        while (reader.hasNext()) {

            // Each pass reads one name and then exactly one value, either here, through skipValue,
            // or through the base parser.
            fieldName = reader.nextName();

            // A JSON null is consumed and skipped, so the field keeps its default instead of
            // becoming null. Without skipValue, the next nextName call would fail on the pending
            // value.
            if (reader.peek() == JsonToken.NULL) {

                reader.skipValue();

                continue;

            }

            // A switch on strings needs compile-time constants, which the COLUMN_ fields are. Only
            // Id and IMSIncidentID are parsed in this method itself.
            switch (fieldName) {
                case IncidentInjuryEntity.COLUMN_ID:
                    // nextLong also accepts a quoted number and throws NumberFormatException for a
                    // value it cannot read as a long.
                    entity.Id = reader.nextLong();
                    break;
                case IncidentInjuryEntity.COLUMN_IMS_INCIDENT_ID:
                    entity.IMSIncidentID = reader.nextLong();
                    break;
                default:
                    // Every other name goes to the base parser together with this entity and the
                    // reader. That parser must consume the value so the loop stays aligned on the
                    // next name.
                    BaseEntity.ParseFromJsonStream(fieldName, entity, reader);
                    break;
            }

        }

        // Returns the single entity built here, holding only the values parsed from this one
        // object.
        return entity;
    }

}
