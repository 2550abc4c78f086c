/*
 * Maps a calendar action item between four forms: its SQLite row, the server's JSON, an Android
 * Parcel and the upload JSON. It also builds the SQL strings that list, count, update and delete
 * those rows. Rows are written through getValues and read back by the Cursor constructor, using
 * the column names declared in getColumnsWithTypeArray. ParseFromJsonStream turns one streamed
 * JSON object into this entity plus its child entities, clears their stored rows and stamps each
 * child with the parent's EntityId. ActionItemSerializer builds the upload JSON, and writeToParcel
 * must keep the exact field order that the Parcel constructor reads.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.koin.java.KoinJavaComponent;

import app.util.AppUtils;

import app.calendar.actionitem.ActionItemForm;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.dap.DapSummaryService;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;

import app.calendar.CalendarActionItemRepository;

import app.actionitem.ActionItemFilter;

import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LocationManager;
import app.core.SecurityProvider;

import logging.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kotlin.Lazy;

/**
 * Holds every column of one action item as a public field. The child lists kept alongside it
 * (owners, verifiers, root causes, approvers, assets, contractors) are not part of getValues or
 * the Parcel. They reach the server only through ActionItemSerializer, and they are stored as
 * separate rows by whoever saves the list that ParseFromJsonStream returns.
 */
public class CalendarActionItemEntity extends BaseSyncEntity implements Parcelable {

    public static Long ACTIONITEM_VERIFICATION_PERFORMED_ONSITE_VALUE = 1000L;
    public static Long ACTIONITEM_VERIFICATION_PERFORMED_OFFSITE_VALUE = 1001L;

    /**
     * Status codes are plain longs compared against INTEGER columns. The same number means
     * different things in different columns. For example, 1002 is a rejected verification in
     * VerificationStatusId but a complete item in ActionItemStatusId. Compare against the constant
     * that belongs to the column being read, not just the number.
     */
    public static final long VERIFICATION_STATUS_OPEN = 1000;
    public static final long VERIFICATION_STATUS_REJECT = 1002;

    public static final long CALENDAR_ACTION_ITEM_VERIFICATION_STATUS_OPEN = 1000;
    public static final long CALENDAR_ACTION_ITEM_VERIFICATION_STATUS_REJECT = 1002;
    public static final long CALENDAR_ACTION_ITEM_STATUS_COMPLETE = 1002;
    public static final String TABLE_NAME = "calendaractionitem";
    /**
     * 1003 is the open status and 1004 the closed status. Many queries below hard-code these as
     * the literals '1003' and !=1004 instead of using the constants, so changing either value
     * means editing those query strings as well.
     */
    public static final long CALENDAR_ACTION_ITEM_STATUS_OPEN = 1003;
    public static final long CALENDAR_ACTION_ITEM_STATUS_CLOSED = 1004;
    public static final long CALENDAR_ACTION_ITEM_VERIFICATION_STATUS_CLOSED = 1001;
    public static final long ACTION_ITEM_SOURCE_AUDIT_PROGRAM = 1;
    public static final long ACTION_ITEM_SOURCE_AUDIT_QUESTION = 2;
    public static final long ACTION_ITEM_SOURCE_AUDIT_FINDING = 3;
    /**
     * Each column constant doubles as a JSON key. ParseFromJsonStream switches on these names and
     * ActionItemSerializer writes them, so renaming a constant's value changes both the table
     * column and the wire format at once.
     */
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ACTIONITEM_ID = "ActionItemID";
    public static final String COLUMN_ASSIGNED_BY = "AssignedBy";
    public static final String COLUMN_ASSIGNED_BY_NAME = "AssignedByName";
    public static final String COLUMN_AUDIT_INTERNAL_ID = "AuditInternalId";
    public static final String COLUMN_OBSERVATIONDATE = "ObservationDate";
    public static final String COLUMN_FORM_TITLE = "FormTitle";
    public static final String COLUMN_NEW_ACTIONITEM = "NewActionItem";
    public static final String COLUMN_NEW_DAP_RECORD = "NewDapRecord";
    public static final String COLUMN_PARENTACTION_ITEM_UID = "ParentActionItemUID";
    public static final String COLUMN_PARENTACTION_ITEM_ID = "ParentActionItemId";
    public static final String COLUMN_EVENT_ID = "EventID";
    public static final String COLUMN_MODULE_ID = "ModuleID";
    public static final String COLUMN_SOURCE_ID = "SourceID";
    public static final String COLUMN_SOURCE_ID_UI = "SourceIdUI";
    public static final String COLUMN_MINDUEDATE = "MinDueDate";
    public static final String COLUMN_SOURCE_TYPE_ID = "SourceTypeId";
    public static final String COLUMN_SOURCE_TITLE = "SourceTitle";
    public static final String COLUMN_TMSENABLEDEPT = "TMSEnabledDepartment";
    public static final String COLUMN_TMSWORKORDERNO = "TMSWorkOrderNumber";
    public static final String COLUMN_MGMTREVIEWROLE = "MgtReviewRole";
    public static final String COLUMN_SOURCE_TYPE = "SourceType";
    public static final String COLUMN_RISK_ASSESMENT_ID = "RiskAssessmentId";
    public static final String COLUMN_COST_RELATED_MEMO = "CostRelatedMemo";
    public static final String COLUMN_RISK_DESC_ID = "RiskDescriptionId";
    public static final String COLUMN_RISK_FACTOR = "RiskFactor";
    public static final String COLUMN_WORKAREA = "WorkArea";
    public static final String COLUMN_OBSERVER = "Observer";
    public static final String COLUMN_SHIFT = "Shift";
    public static final String COLUMN_BEHVAIOUR = "Behaviour";
    public static final String COLUMN_REFERENCE_CITATION = "ReferenceCitation";
    public static final String COLUMN_PLANNED_ACTION = "PlannedAction";
    public static final String COLUMN_ACTION_ITEM_TITLE = "ActionItemTitle";
    public static final String COLUMN_CALENDARCATEGORY_ID = "CalenderCategoryId";
    public static final String COLUMN_CALENDARCATEGORY_DESC = "CalendarCategoryDesc";
    public static final String COLUMN_ACTION_TYPE_ID = "ActionTypeId";
    public static final String COLUMN_ACTION_ITEM_DESC = "ActionItemDescription";

    public static final String COLUMN_MODULE_REFERENCE = "ModuleReference";
    public static final String COLUMN_ACTION_ITEM_PRIORITY = "ActionItemPriorityId";
    public static final String COLUMN_ACTION_ITEM_DUE_DATE = "ActionItemDueDate";
    public static final String COLUMN_NOFITY_IMMEDIATELY = "NotifyOwnersImmediately";
    public static final String COLUMN_RESPONSIBLE_DEPT = "ResponsibleDepartmentId";
    public static final String COLUMN_COUNTER_MEASUREID = "CounterMeasureId";
    public static final String COLUMN_VERIFY_YN = "VerificationRequiredYN";
    public static final String COLUMN_APPROVAL_STATUS_ID = "ApprovalStatusId";
    public static final String COLUMN_APPROVAL_COMMENTS = "ApprovalComments";
    public static final String COLUMN_APPROVAL_DATE = "ApprovalDate";
    public static final String COLUMN_ACTIONITEMSTATUSID = "ActionItemStatusId";
    public static final String COLUMN_ACTION_TAKEN = "ActionTaken";
    public static final String COLUMN_COMPLETED_BY = "CompletedBy";
    public static final String COLUMN_COMPLETED_BY_NAME = "CompletedByName";
    public static final String COLUMN_COMPLETED_DATE = "CompletedDate";
    public static final String COLUMN_DUEDATE_EXTENSION = "DueDateExtension";
    public static final String COLUMN_REQ_DUEDATE_EXTENSION = "RequestedDueDateExtension";
    public static final String COLUMN_REASON_DUEDATE_EXTENSION = "ReasonDueDateExtension";
    public static final String COLUMN_DUEDATE_EXTENSION_REQ_APPROVED = "DueDateExtensionRequestApproved";
    public static final String COLUMN_NO_REASON_DUEDATE_EXTENSION = "ReasonNotDueDateExtension";
    public static final String COLUMN_VERIFY_STATUS_ID = "VerificationStatusId";
    public static final String COLUMN_VERIFICATION_PERFORMED_ID = "VerificationPerformedId";
    public static final String COLUMN_WHEN_PERFORMED = "WhenPerformedId";
    public static final String COLUMN_VERIFIED_DATE = "VerifiedDate";
    public static final String COLUMN_COMMENTS = "Comments";
    public static final String COLUMN_CAPITALEXPYN = "CapitalExpYN";
    public static final String COLUMN_APPROXCOST = "ApproximateCost";
    public static final String COLUMN_ESTIMATED_BUDGET = "EstimatedBudget";
    public static final String COLUMN_ACTUAL_COST = "ActualCost";
    public static final String COLUMN_CANVIEW = "CanView";
    public static final String COLUMN_CANEDIT = "CanEdit";
    public static final String COLUMN_CAN_DUEDATE_EEDIT = "CanDueDateEdit";
    public static final String COLUMN_CAN_STATUS_CHANGE = "CanStatusChange";
    public static final String COLUMN_CAN_VERIFY = "CanVerify";
    public static final String COLUMN_CAN_DELET = "CanDelete";
    public static final String COLUMN_CAN_UPDATE = "CanUpdate";
    public static final String COLUMN_VERIFY_MANDATORY_YN = "VerifyMandatoryYN";
    public static final String COLUMN_ISAPPROVALREQUIRED = "IsApprovalRequired";
    public static final String COLUMN_DOCUMENT_NUMBER = "DocumentNumber";
    public static final String COLUMN_CALENDARYN = "CalendarYN";
    public static final long STATUS_COMPLETE = 1002;
    public static final long STATUS_OPEN = 1003;
    public static final long STATUS_CLOSED = 1004;
    public static final long VERIFICATION_STATUS_CLOSED = 1001;
    // Tables Columns
    public static final String COLUMN_MODULE_SPECIFIC_INFO = "ModuleSpecificInfo";
    public static final String COLUMN_ISEXPANSIONAPPLICABLE = "IsExpansionApplicable";
    public static final String COLUMN_EXPANDEDACTIONS = "ExpandedActions";
    public static final String COLUMN_ISEEMEMPINFOAPPLICABLE = "IsEemEpmInfoApplicable";
    public static final String COLUMN_EARLYMANAGEMENT_PROCESSID = "EarlyManagementProcessID";
    public static final String COLUMN_ISEEMEMPINFO_SUBMITTED = "IsEemEpmInfoSubmitted";
    public static final String COLUMN_LOCATION_ID = "LocationID";
    public static final String COLUMN_PRIMARYOWNERS = "PrimaryOwners";
    public static final String COLUMN_TRACK_ACTION = "TrackActionItemForEachAssignedOwner";
    public static final String COLUMN_SECTION_ID = "SectionId";
    /**
     * Stored and sent under the name SourceUID. It is the key for the DAP queries, the
     * finding-link queries, the bulk deletes by source and the sub-type data cleanup in
     * ParseFromJsonStream.
     */
    public static final String COLUMN_SOURCE_ENTITY_ID = "SourceUID";
    public static final String COLUMN_PROGRAM_UID = "ProgramUID";
    public static final String COLUMN_PARENTACTION_EVENT_UID = "ParentEventId";
    public static final String COLUMN_PARENT_SOURCE_UID = "ParentSourceUID";
    /**
     * PlatformId is only a JSON key here. It is not in the column map, getValues or the Cursor
     * constructor, and the serializer sends a fixed value under it rather than the field.
     */
    public static final String COLUMN_PLATFORM_ID = "PlatformId";
    public static final String COLUMN_SUB_TYPE = "SubTypeId";
    public static final String COLUMN_SUB_TYPE_DATA_ID = "SubTypeDataId";

    public static final String COLUMN_ASSIGNED_BY_DESC = "AssignedByDesc";

    public static final String COLUMN_PROGRAM_NAME = "ProgramName";

    public static final String COLUMN_DEPARTMENT_ID = "DepartmentId";
    public static final String COLUMN_SOURCE_MODULE = "SourceModule";
    public static final String COLUMN_FORM_UID = "FormUid";
    public static final String COLUMN_OPM_RESPONSE_ID = "ResponseId";
    public static final String COLUMN_QUESTION_ID = "QuestionId";
    public static final String COLUMN_RECORD_UID = "RecordUid";
    public static final String COLUMN_IS_SINGLE_RECORD = "IsSingleRecord";
    public static final String COLUMN_CONFIDENTIAL_INCIDENT_YN = "ConfidentialIncidentYN";
    public static final String COLUMN_CONTROL_UID = "ControlUID";
    public static final String COLUMN_MAX_DUE_DATE = "MaxDueDate";
    /* the below query automatically deletes all the references for the corresponding entity in the action items table */
    public static final String CREATE_TRIGGER_ACTION_ITEMS_ON_DELETE = "create trigger if not exists actionitemsdelete after " +
            "delete on calendaractionitem for each row begin " +
            "delete from ActionItemVerifiedUsers where ActionItemEntityId=old.EntityId;" +
            "delete from ActionItemVerifyOwners where ActionItemEntityId=old.EntityId;" +
            "delete from attachments where OwnerEntityId=old.EntityId;" +
            "delete from ActionItemAssets where ActionItemEntityID=old.EntityId;" +
            "delete from ActionItemContractors where ActionItemEntityID=old.EntityId;" +
            "end";
    /**
     * Creator required by Parcelable. It delegates to the protected Parcel constructor, which must
     * read fields in the same order and with the same presence bytes that writeToParcel wrote.
     */
    public static final Parcelable.Creator<CalendarActionItemEntity> CREATOR = new Parcelable.Creator<CalendarActionItemEntity>() {
        @Override
        public CalendarActionItemEntity createFromParcel(Parcel in) {
            return new CalendarActionItemEntity(in);
        }

        @Override
        public CalendarActionItemEntity[] newArray(int size) {
            return new CalendarActionItemEntity[size];
        }
    };
    public Boolean CanApprove;
    public Long Id;
    public Long LocationId;
    /**
     * These ids default to 0 rather than null. ParseFromJsonStream skips JSON nulls, so an item
     * whose JSON sends EventID as null keeps 0 here instead of failing in nextLong or becoming
     * null.
     */
    public Long EventId = 0l;
    public Long ModuleId;
    public String SourceId;
    public String ActionItemId;
    public String SourceModule;
    public String SourceIdUI;
    public Date MinDueDate;
    public Long SourceTypeId;
    public String SourceTitle;
    public String TMSEnabledDepartment;
    public String TMSWorkOrder;
    public String MgmtReviewRole;
    public String SourceType;
    public Long RiskAssesmentId = 0l;
    public Long RiskDescriptionId;
    public String RiskFactor;
    public String RiskDescription;
    public String WorkArea;
    public Date ObservationDate;
    public String Observer;
    public String Shift;
    public String Behaviour;
    public String ReferenceCitation;
    public String PlannedAction;
    public String ActionItemTitle;
    public Long CalenderCategoryId = 0l;
    public String CalenderCategoryDesc;
    public Long ActionTypeId;
    public String ActionItemDescription;
    public String ModuleReference;
    public Long ActionItemPriorityId;
    public Date ActionItemDueDate;
    public boolean NotifyOwnersImmediately;
    public Long ResponsibleDeptId = 0l;
    public Long CounterMeasuresId;
    public Long AssignedBy;
    public String AssignedByDesc;
    public boolean VerificationRequiredYN;
    /**
     * New items start with approval status 1000. The serializer sends ApprovalStatusId only when
     * it is above zero, so this default is always sent unless something overwrites it.
     */
    public Long ApprovalStatusId = 1000L;
    public String ApprovalComments;
    /**
     * Defaults to today's date. The current time is written as a JSON date string and parsed back
     * with the date-only parser, leaving the date as that parser reads it. The Cursor constructor
     * overwrites this default; the Parcel constructor does not read this field, so an unparcelled
     * item also gets today.
     */
    public Date ApprovalDate = ISO8601StringToDateWithoutTime(dateToJSON(new Date()));
    public Long ActionItemStatusId;
    public String ActionTaken;
    public Long CompletedBy;
    public Date CompletedDate;
    public String DueDateExtension;
    public Date RequestedDueDateExtension;
    public String ReasonDueDateExtension;
    public String DueDateExtensionApproved;
    public String ReasonDueDateNotExtended;
    /**
     * Zero means no verification status yet. The serializer omits VerificationStatusId unless it
     * is above zero.
     */
    public Long VerificationStatusId = 0l;
    public Long VerificationPerformedId;
    public Long WhenVerificationPerformedId;
    public Date VerificationDate;
    public String Comments;
    public boolean CapitalExpYN;
    public String ApproximateCost;
    public String EstimatedBudget;
    public String ActualCost;
    public String CostRelatedMemo;
    public Boolean CanView;
    public Boolean CanUpdate;
    public Boolean CanDueDateEdit;
    public Boolean CanStatusChange;
    public Boolean CanVerify;
    public Boolean CanDelete;
    public Boolean VerifyMandatoryYN;
    /**
     * A Boolean object rather than a primitive, so it can hold null. The Parcel constructor sets
     * it to null when it reads a 0 byte, even though a new item starts it at false.
     */
    public Boolean isApprovalRequired = false;
    /**
     * Holds the ModuleSpecificInfo column and JSON key under this field name.
     */
    public String ModuleSpecificIdo;
    public Long IsExpansionApplicable;
    public String ExpandedActions;
    public Long IsEemEmpInfoAvailable;
    public Long EarlyManagementProcessID;
    public Long IsEemEmpInfoSubmitted;
    public String DocumentNumber;
    public String PrimaryOwners;
    public boolean Track_ActionItem;
    public String SourceUID;
    public String ProgramUID;
    public String SectionId;
    public String QuestionId;
    public String ParentSourceUID;
    public String DepartmentId;
    public String AssignedByName;
    public String CompletedName;
    public Long SubTypeId;
    public Long SubTypeDataId;
    public String AuditInternalId;
    public String ProgramName;
    public Long CalendarYN;
    public String formUid;
    public String recordUid;
    /**
     * Starts as an empty string rather than null. A new item therefore parcels and stores an empty
     * title until a FormTitle arrives from JSON or a row.
     */
    public String formTitle = "";
    public Long responseId;
    public Date MaxDueDate;
    /**
     * 0 for normal items and 1 for items parsed with isDapOtherSource. The calendar list, the
     * single-item lookup by id and the calendar landing counts all require IsSingleRecord = 0.
     */
    public Long IsSingleRecord = 0l;
    public String ControlUID;
    public Long ConfidentialIncidentYN = 0l;
    public Boolean NewActionItem;
    /**
     * Defaults to true for items built on the device. ParseFromJsonStream sets it to false for
     * every item read from the server. It is stored and read through the row but is not carried by
     * the Parcel.
     */
    public Boolean NewDapRecord = true;
    public String ParentActionItemUID;
    public String ParentActionItemID;
    public Long ParentActionEventID = 0l;
    /**
     * Carried only through the Parcel; there is no column or JSON key for it in this class.
     */
    public String UUID;
    public String PlatformId;

    public ArrayList<String> RootCauseList = new ArrayList<>();
    public ArrayList<String> OwnersListPopulate = new ArrayList<>();
    public ArrayList<String> VerifyListPopulate = new ArrayList<>();
    public ArrayList<String> ApproveRejectedListPopulate = new ArrayList<>();
    public ArrayList<String> VerifiedBy = new ArrayList<>();
    public ArrayList<String> assetsValueList = new ArrayList<>();
    public ArrayList<String> contractorsValueList = new ArrayList<>();

    /**
     * Children used when uploading. The serializer de-duplicates each of these lists in place and
     * writes them as JSON arrays. ParseFromJsonStream does not fill these fields; it returns the
     * parsed children as separate entities instead.
     */
    public ArrayList<ActionItemVerifyOwnersEntity> verifiers = new ArrayList<>();

    public ArrayList<ActionItemPrimaryOwnersEntity> primaryOwnersEntities = new ArrayList<>();

    public ArrayList<ActionItemRootCausesEntity> CAPARootCausesEntities = new ArrayList<>();

    public ArrayList<ActionItemVerifiedUsersEntity> verifiedUsersEntities = new ArrayList<>();

    public ArrayList<ActionItemApproversEntity> approversEntities = new ArrayList<>();

    public ArrayList<ActionItemAssetEntity> assetEntities = new ArrayList<>();

    public ArrayList<ActionitemContractorsEntity> contractorEntities = new ArrayList<>();

    /**
     * Turns a filter into a fragment to append after an existing WHERE condition. A null filter or
     * an empty clause yields an empty string, which leaves the caller's SQL unchanged. Otherwise
     * the clause is prefixed with " and", so the filter's own text must begin with a space.
     * bindParams and tableAliasExists are passed straight to buildWhereClause.
     */
    private static String getFilterStringFromFilterObject(ActionItemFilter filter, Boolean bindParams, Boolean tableAliasExists) {
        String where = "";
        if (filter != null) {
            where = filter.buildWhereClause(bindParams, tableAliasExists);
            if (where.length() > 0) {
                where = " and" + where;
            }
        }
        return where;
    }

    /**
     * Public overload that always turns bind parameters off. Its single Boolean is the alias flag,
     * so callers passing true here set tableAliasExists, not bindParams, and any filter values end
     * up inline in the SQL.
     */
    public static String getFilterStringFromFilterObject(ActionItemFilter filter, Boolean tableAliasExists) {
        return getFilterStringFromFilterObject(filter, false, tableAliasExists);
    }

    /**
     * Fills column-name-to-SQLite-type pairs for the create statement. Dates are REAL, flags and
     * Boolean permissions INTEGER, identifiers and free text TEXT. Every key that getValues writes
     * must appear here, or inserts name a column the table lacks. Queries in this class also use
     * EntityId, CreatedUTCDate and UpdatedUTCDate, which are not in this list and must come from
     * the base-class columns added at the end.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        columns.put(COLUMN_ID, "INTEGER");
        columns.put(COLUMN_LOCATION_ID, "INTEGER");
        columns.put(COLUMN_EVENT_ID, "INTEGER");
        columns.put(COLUMN_ACTIONITEM_ID, "TEXT");
        columns.put(COLUMN_MODULE_ID, "INTEGER");
        columns.put(COLUMN_SOURCE_ID, "TEXT");
        columns.put(COLUMN_SOURCE_MODULE, "TEXT");
        // Date columns are REAL and are filled through dateToDB in getValues and read back through
        // dbToDate. That is also why the overdue queries compare ActionItemDueDate with a
        // millisecond number.
        columns.put(COLUMN_MINDUEDATE, "REAL");
        columns.put(COLUMN_SOURCE_ID_UI, "TEXT");
        columns.put(COLUMN_SOURCE_TYPE_ID, "INTEGER");
        columns.put(COLUMN_SOURCE_TITLE, "TEXT");
        columns.put(COLUMN_TMSENABLEDEPT, "TEXT");
        columns.put(COLUMN_TMSWORKORDERNO, "TEXT");
        columns.put(COLUMN_MGMTREVIEWROLE, "TEXT");
        columns.put(COLUMN_SOURCE_TYPE, "TEXT");
        columns.put(COLUMN_RISK_ASSESMENT_ID, "INTEGER");
        columns.put(COLUMN_RISK_DESC_ID, "INTEGER");
        columns.put(COLUMN_RISK_FACTOR, "TEXT");
        columns.put(COLUMN_WORKAREA, "TEXT");
        columns.put(COLUMN_OBSERVATIONDATE, "REAL");
        columns.put(COLUMN_OBSERVER, "TEXT");
        columns.put(COLUMN_SHIFT, "TEXT");
        columns.put(COLUMN_BEHVAIOUR, "TEXT");
        columns.put(COLUMN_PLANNED_ACTION, "TEXT");
        columns.put(COLUMN_ACTION_ITEM_TITLE, "TEXT");
        columns.put(COLUMN_CALENDARCATEGORY_ID, "INTEGER");
        columns.put(COLUMN_CALENDARCATEGORY_DESC, "TEXT");
        columns.put(COLUMN_REFERENCE_CITATION, "TEXT");
        columns.put(COLUMN_ACTION_TYPE_ID, "INTEGER");
        columns.put(COLUMN_ACTION_ITEM_DESC, "TEXT");
        columns.put(COLUMN_MODULE_REFERENCE, "TEXT");
        columns.put(COLUMN_ACTION_ITEM_PRIORITY, "INTEGER");
        columns.put(COLUMN_ACTION_ITEM_DUE_DATE, "REAL");
        // Primitive boolean fields such as this one are stored as INTEGER 0 or 1.
        columns.put(COLUMN_NOFITY_IMMEDIATELY, "INTEGER");
        columns.put(COLUMN_RESPONSIBLE_DEPT, "TEXT");
        columns.put(COLUMN_COUNTER_MEASUREID, "INTEGER");
        columns.put(COLUMN_ASSIGNED_BY, "INTEGER");
        columns.put(COLUMN_ASSIGNED_BY_DESC, "TEXT");
        columns.put(COLUMN_VERIFY_YN, "INTEGER");
        columns.put(COLUMN_APPROVAL_STATUS_ID, "INTEGER");
        columns.put(COLUMN_APPROVAL_COMMENTS, "TEXT");
        columns.put(COLUMN_APPROVAL_DATE, "REAL");
        columns.put(COLUMN_ACTIONITEMSTATUSID, "INTEGER");
        columns.put(COLUMN_ACTION_TAKEN, "TEXT");
        columns.put(COLUMN_COMPLETED_BY, "INTEGER");
        columns.put(COLUMN_COMPLETED_DATE, "REAL");
        columns.put(COLUMN_DUEDATE_EXTENSION, "TEXT");
        columns.put(COLUMN_REQ_DUEDATE_EXTENSION, "REAL");
        columns.put(COLUMN_REASON_DUEDATE_EXTENSION, "TEXT");
        columns.put(COLUMN_DUEDATE_EXTENSION_REQ_APPROVED, "TEXT");
        columns.put(COLUMN_NO_REASON_DUEDATE_EXTENSION, "TEXT");
        columns.put(COLUMN_VERIFY_STATUS_ID, "INTEGER");
        columns.put(COLUMN_VERIFICATION_PERFORMED_ID, "INTEGER");
        columns.put(COLUMN_WHEN_PERFORMED, "INTEGER");
        columns.put(COLUMN_VERIFIED_DATE, "REAL");
        columns.put(COLUMN_COMMENTS, "TEXT");
        columns.put(COLUMN_CAPITALEXPYN, "INTEGER");
        columns.put(COLUMN_APPROXCOST, "INTEGER");
        columns.put(COLUMN_ESTIMATED_BUDGET, "INTEGER");
        columns.put(COLUMN_ACTUAL_COST, "INTEGER");
        columns.put(COLUMN_COST_RELATED_MEMO, "INTEGER");
        columns.put(COLUMN_CANVIEW, "INTEGER");
        columns.put(COLUMN_CAN_UPDATE, "INTEGER");
        columns.put(COLUMN_CAN_DUEDATE_EEDIT, "INTEGER");
        columns.put(COLUMN_CAN_STATUS_CHANGE, "INTEGER");
        columns.put(COLUMN_CAN_VERIFY, "INTEGER");
        columns.put(COLUMN_CAN_DELET, "INTEGER");
        columns.put(COLUMN_VERIFY_MANDATORY_YN, "INTEGER");
        columns.put(COLUMN_ISAPPROVALREQUIRED, "INTEGER");
        columns.put(COLUMN_MODULE_SPECIFIC_INFO, "TEXT");
        columns.put(COLUMN_ISEXPANSIONAPPLICABLE, "INTEGER");
        columns.put(COLUMN_EXPANDEDACTIONS, "INTEGER");
        columns.put(COLUMN_ISEEMEMPINFOAPPLICABLE, "INTEGER");
        columns.put(COLUMN_EARLYMANAGEMENT_PROCESSID, "INTEGER");
        columns.put(COLUMN_ISEEMEMPINFO_SUBMITTED, "INTEGER");
        columns.put(COLUMN_DOCUMENT_NUMBER, "TEXT");
        columns.put(COLUMN_PRIMARYOWNERS, "TEXT");
        columns.put(COLUMN_TRACK_ACTION, "INTEGER");
        // These audit columns are named by literal strings rather than constants; getValues in
        // this class does not write them.
        columns.put("CreatedDate", "REAL");
        columns.put("UpdatedDate", "REAL");
        columns.put("UpdatedBy", "INTEGER");
        columns.put("UpdatedByName", "TEXT");
        columns.put(COLUMN_SOURCE_ENTITY_ID, "TEXT");
        columns.put(COLUMN_PROGRAM_UID, "TEXT");
        columns.put(COLUMN_SECTION_ID, "TEXT");
        columns.put(COLUMN_QUESTION_ID, "TEXT");
        columns.put(COLUMN_PARENT_SOURCE_UID, "TEXT");
        columns.put(COLUMN_DEPARTMENT_ID, "TEXT");
        columns.put(COLUMN_ASSIGNED_BY_NAME, "TEXT");
        columns.put(COLUMN_COMPLETED_BY_NAME, "TEXT");
        columns.put(COLUMN_SUB_TYPE, "INTEGER");
        columns.put(COLUMN_SUB_TYPE_DATA_ID, "INTEGER");
        columns.put(COLUMN_AUDIT_INTERNAL_ID, "TEXT");
        columns.put(COLUMN_PROGRAM_NAME, "TEXT");
        columns.put(COLUMN_FORM_UID, "TEXT");
        columns.put(COLUMN_RECORD_UID, "TEXT");
        columns.put(COLUMN_FORM_TITLE, "TEXT");
        columns.put(COLUMN_CALENDARYN, "INTEGER");
        columns.put(COLUMN_OPM_RESPONSE_ID, "INTEGER");
        columns.put(COLUMN_MAX_DUE_DATE, "REAL");
        columns.put(COLUMN_IS_SINGLE_RECORD, "INTEGER");
        columns.put(COLUMN_CONTROL_UID, "TEXT");
        columns.put(COLUMN_CONFIDENTIAL_INCIDENT_YN, "INTEGER");
        columns.put(COLUMN_NEW_ACTIONITEM, "INTEGER");
        columns.put(COLUMN_NEW_DAP_RECORD, "INTEGER");
        columns.put(COLUMN_PARENTACTION_ITEM_UID, "TEXT");
        columns.put(COLUMN_PARENTACTION_ITEM_ID, "INTEGER");
        columns.put(COLUMN_PARENTACTION_EVENT_UID, "INTEGER");
        BaseSyncEntity.getColumnsWithTypeArray(columns);
    }

    /**
     * Builds the CREATE TABLE text from the same column map. Adding a column to
     * getColumnsWithTypeArray is therefore enough for a fresh table, but this method does nothing
     * for a table that already exists.
     */
    public static String getCreateStatement() {

        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Deletes every row. The delete trigger runs once per removed row, so the trigger-covered
     * child rows are removed along with the items.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    // doubles single quotes so the value stays inside a quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Example: it's becomes it''s, which SQLite reads back as it's. A null input stays null,
        // and String.format then prints it as the word null inside the surrounding quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the given id into EventID, not Id, for the row with the matching EntityId. Example:
     * 42 and "abc" give update calendaractionitem set EventID=42 where EntityId='abc'.
     */
    public static String updateIdStatement(Long id, String entityId) {
        return String.format("update %s set %s=%d where %s='%s'",
                TABLE_NAME,
                COLUMN_EVENT_ID, id,
                "EntityId", escapeSqlLiteral(entityId));
    }

    /**
     * Same shape as updateIdStatement, but sets the numeric Id column, which is the column
     * selectStatementByServerIdWithFilter and the sort order use.
     */
    public static String updateIdStatement2(Long id, String entityId) {
        return String.format("update %s set %s=%d where %s='%s'",
                TABLE_NAME,
                COLUMN_ID, id,
                "EntityId", escapeSqlLiteral(entityId));
    }

    /**
     * Writes the numeric Id and the ActionItemID text in one statement, keyed by EntityId. The
     * text values are escaped; the number is formatted with %d, so no quotes are needed around it.
     */
    public static String updateActionItemIdStatement(Long id, String actionItemId, String entityId) {
        return String.format("update %s set %s=%d, %s='%s' where %s='%s'",
                TABLE_NAME,
                COLUMN_ID, id,
                COLUMN_ACTIONITEM_ID, escapeSqlLiteral(actionItemId),
                "EntityId", escapeSqlLiteral(entityId));
    }

    /**
     * Updates the completion fields of the row whose ActionItemID matches; it does not match on
     * EntityId. Every value is wrapped in quotes. The text arguments are escaped, while the Long
     * and Date arguments go through %s and so appear as their toString text.
     */
    public static String updateFormRecordUIDStatement(String actionItemId, String recordUID, Long actionItemStatusId,
            String actionTaken, Long completedBy, String completedByName, Date completedDate) {
        return String.format("update %s set %s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s' where %s='%s'",
                TABLE_NAME,
                COLUMN_RECORD_UID, escapeSqlLiteral(recordUID),
                COLUMN_ACTIONITEMSTATUSID, actionItemStatusId,
                COLUMN_ACTION_TAKEN, escapeSqlLiteral(actionTaken),
                COLUMN_COMPLETED_BY, completedBy,
                COLUMN_COMPLETED_BY_NAME, escapeSqlLiteral(completedByName),
                COLUMN_COMPLETED_DATE, completedDate,
                COLUMN_ACTIONITEM_ID, escapeSqlLiteral(actionItemId));
    }

    /**
     * Uses ? placeholders. The caller binds three values in this order: the approved flag, the
     * extension reason, then the EntityId.
     */
    public static String getUpdateStatementForDueDateExtension() {
        return String.format("update %s set %s=?, %s=? where %s=?",
                TABLE_NAME,
                COLUMN_DUEDATE_EXTENSION_REQ_APPROVED, COLUMN_REASON_DUEDATE_EXTENSION, "EntityId");
    }

    /**
     * Orders by due date first, newest first. Ties fall back to creation time and then to Id. Many
     * queries below repeat this same three-key order literally, so change them together to keep
     * lists consistent.
     */
    public static String sortOrder() {
        return String.format(" order by %s desc,%s desc,%s desc", COLUMN_ACTION_ITEM_DUE_DATE, "CreatedUTCDate", COLUMN_ID);
    }

    /**
     * Binds one EntityId and returns nothing for rows marked IsSingleRecord 1, so DAP-other-source
     * copies are not found through this lookup.
     */
    public static String selectStatementByIdWithIsSingleRecord() {
        return String.format("select * from (%s) where %s=? and %s = 0", TABLE_NAME, "EntityId", CalendarActionItemEntity.COLUMN_IS_SINGLE_RECORD);
    }

    /**
     * Binds EntityId and appends the filter's toWhereClause output after " and". This uses
     * toWhereClause, not buildWhereClause, so the alias and bind options do not apply here.
     */
    public static String selectStatementByIdWithFilter(ActionItemFilter filter) {
        String where = "";
        if (filter != null) {
            where = filter.toWhereClause();
            if (where.length() > 0) {
                where = " and" + where;
            }
        }
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                "EntityId",
                where);
    }

    /**
     * Same as selectStatementByIdWithFilter but matches the numeric Id column, so the bound
     * argument is the Id rather than the EntityId.
     */
    public static String selectStatementByServerIdWithFilter(ActionItemFilter filter) {
        String where = "";
        if (filter != null) {
            where = filter.toWhereClause();
            if (where.length() > 0) {
                where = " and" + where;
            }
        }
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_ID,
                where);
    }

    /**
     * Binds AssignedBy first, then ModuleID. The filter goes through the no-bind overload, so its
     * values are inlined and only these two placeholders need arguments.
     */
    public static String getCalendarActionItemEntitiesByAssignedByIdAndModuleIdWithFilter(ActionItemFilter filter, Boolean tableAliasExists) {
        return String.format("select * from %s where %s=? and %s=? %s order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_ASSIGNED_BY,
                COLUMN_MODULE_ID,
                getFilterStringFromFilterObject(filter, tableAliasExists),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    /**
     * Selects items whose EntityId appears in ActionItemPrimaryOwners for the bound owner Id. The
     * filter is built with bind parameters on, so the caller binds the owner Id first and then
     * whatever values the filter added, in their order.
     */
    public static String getEntitiesByPrimaryOwnersIdWithFilter(ActionItemFilter filter) {
        return String.format("select * from %s where %s in (select %s from %s where %s = ?) %s order by %s desc,%s desc,%s desc",
                CalendarActionItemEntity.TABLE_NAME,
                "EntityId",
                "ActionItemEntityID",
                "ActionItemPrimaryOwners",
                "Id",
                getFilterStringFromFilterObject(filter, true, true),
                CalendarActionItemEntity.COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                CalendarActionItemEntity.COLUMN_ID);
    }

    /**
     * Adds a SourceUID match after the owner subquery. Bind order is the owner Id, then SourceUID,
     * then any filter parameters.
     */
    public static String getEntitiesByPrimaryOwnersIdWithFilterforSourceUID(ActionItemFilter filter) {
        return String.format("select * from %s where %s in (select %s from %s where %s = ?) and %s = ? %s order by %s desc,%s desc,%s desc",
                CalendarActionItemEntity.TABLE_NAME,
                "EntityId",
                "ActionItemEntityID",
                "ActionItemPrimaryOwners",
                "Id",
                CalendarActionItemEntity.COLUMN_SOURCE_ENTITY_ID,
                getFilterStringFromFilterObject(filter, true, true),
                CalendarActionItemEntity.COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                CalendarActionItemEntity.COLUMN_ID);
    }

    /**
     * Binds AssignedBy and SourceUID; no module is involved despite the name. The filter is
     * appended with the alias flag set and without bind parameters.
     */
    public static String getCalendarActionItemEntitiesByAssignedByIdAndModuleIdWithFilterAndSourceUID(ActionItemFilter filter) {
        return String.format("select * from %s where %s=? and %s=? %s order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_ASSIGNED_BY,
                COLUMN_SOURCE_ENTITY_ID,
                getFilterStringFromFilterObject(filter, true),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    /**
     * Bind order is the owner Id, then ModuleID, then the filter parameters. tableAliasExists is
     * passed through to the filter unchanged.
     */
    public static String getEntitiesByPrimaryOwnersIdAndModuleIdWithFilter(ActionItemFilter filter, Boolean tableAliasExists) {
        return String.format("select * from %s where %s in (select %s from %s where %s = ?) and %s = ? %s order by %s desc,%s desc,%s desc",
                CalendarActionItemEntity.TABLE_NAME,
                "EntityId",
                "ActionItemEntityID",
                "ActionItemPrimaryOwners",
                "Id",
                CalendarActionItemEntity.COLUMN_MODULE_ID,
                getFilterStringFromFilterObject(filter, true, tableAliasExists),
                CalendarActionItemEntity.COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                CalendarActionItemEntity.COLUMN_ID);
    }

    /**
     * Binds only ModuleID. The filter is inlined with the alias flag set.
     */
    public static String getAllCalendarActionItemsByModuleIdWithFilter(ActionItemFilter filter) {
        return String.format("select * from %s where %s=? %s order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_MODULE_ID,
                getFilterStringFromFilterObject(filter, true),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    /**
     * Lists every item that passes the filter, wrapped in an outer select. A null or empty filter
     * adds no WHERE, so every row is returned in the standard order.
     */
    public static String getAllCalendarActionItemsWithFilter(ActionItemFilter filter) {
        return String.format("select * from (select * from (%s) %s ORDER BY %s desc,%s desc,%s desc)",
                TABLE_NAME,
                getFilterStringFromFilterObjectWithWhereWithoutAnd(filter),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    /**
     * Fetches the single row at the 0-based position index in the filtered, due-date-ordered list,
     * using limit 1 offset index; index 0 gives the first row. When a current location with an Id
     * is known, the LocationID test sits on the outer query and runs before the limit, so offsets
     * count only rows of that location.
     */
    public static String selectStatementByIndexWithFilter(Long index, ActionItemFilter filter) {
        LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();

        String where = getFilterStringFromFilterObjectWithWhereWithoutAnd(filter);

        if (currentLocation != null && currentLocation.Id != null) {
            return String.format("select * from (select * from (%s) %s ORDER BY %s desc,%s desc,%s desc) WHERE %s='%d' limit 1 offset %s",
                    TABLE_NAME,
                    where,
                    COLUMN_ACTION_ITEM_DUE_DATE,
                    "CreatedUTCDate",
                    COLUMN_ID,
                    COLUMN_LOCATION_ID,
                    currentLocation.Id,
                    index);
        } else {
            return String.format("select * from (select * from (%s) %s ORDER BY %s desc,%s desc,%s desc) limit 1 offset %s",
                    TABLE_NAME,
                    where,
                    COLUMN_ACTION_ITEM_DUE_DATE,
                    "CreatedUTCDate",
                    COLUMN_ID,
                    index);
        }
    }

    /**
     * Returns at most five recently touched items. Rows are ranked by UpdatedUTCDate, falling back
     * to CreatedUTCDate when the update time is null.
     */
    public static String selectStatementByIndexWithFilter5(ActionItemFilter filter) {
        LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();

        String where = getFilterStringFromFilterObjectWithWhereWithoutAnd(filter);

        // With a filter, the result is the rows that pass it and are also among the five most
        // recent rows of the whole table. It can therefore contain fewer than five rows, or none
        // at all.
        if (!where.equals("")) {
            return String.format("select * from (%s)  %s AND %s IN (select  %s from %s order by ifnull(%s,%s) desc limit 5)",
                    TABLE_NAME,
                    where,
                    "EntityId",
                    "EntityId",
                    TABLE_NAME,
                    "UpdatedUTCDate",
                    "CreatedUTCDate");
        }
        // No filter but a known location: takes the five most recent rows overall and then keeps
        // those in the current LocationID. This too can return fewer than five rows.
        if (currentLocation != null && currentLocation.Id != null) {
            return String.format("select * from (%s) WHERE %s=='%d' AND %s IN (select  %s from %s order by ifnull(%s,%s) desc limit 5)ORDER by IFNULL(%s,%s) desc LIMIT 5",
                    TABLE_NAME,
                    COLUMN_LOCATION_ID,
                    currentLocation.Id,
                    "EntityId",
                    "EntityId",
                    TABLE_NAME,
                    "UpdatedUTCDate",
                    "CreatedUTCDate",
                    "UpdatedUTCDate",
                    "CreatedUTCDate");
        }
        // No filter and no location. Here where is empty, so this is simply the five most recent
        // rows of the table.
        return String.format("select * from (%s)  %s order by ifnull(%s,%s) desc limit 5",
                TABLE_NAME,
                where,
                "UpdatedUTCDate",
                "CreatedUTCDate");
    }

    /**
     * Like getFilterStringFromFilterObject, but prefixes " where" for queries that have no
     * condition of their own. A null filter or an empty clause gives an empty string.
     */
    private static String getFilterStringFromFilterObjectWithWhereWithoutAnd(ActionItemFilter filter) {
        String where = "";
        if (filter != null) {
            where = filter.toWhereClause();
            if (where.length() > 0) {
                where = " where" + where;
            }
        }
        return where;
    }

    /**
     * Lists open items (status 1003) from one fixed source module where the current user appears
     * as a primary owner. The user's Id is concatenated into the IN list, and String.format
     * receives no arguments.
     */
    public static String ImsOpenActionItemsQuery() {
        return (String.format("select * from calendaractionitem WHERE SourceModule='IRIS' AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Lists open items the current user assigned, matched on AssignedBy. The quoted id and status
     * still compare as numbers, because SQLite applies the INTEGER column's affinity to a quoted
     * literal.
     */
    public static String OpenActionItemsAssignedBy() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select * from calendaractionitem WHERE AssignedBy='" + SecurityProvider.getInstance().getCurrentUser().Id + "' and ActionItemStatusId='1003'"));
    }

    /**
     * Lists open items assigned by the current user whose stored due date is below today's local
     * midnight in milliseconds. Because the due-date column is REAL, SQLite compares the quoted
     * number numerically.
     */
    public static String OpenOverdueActionItemsAssignedBy() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select * from calendaractionitem WHERE AssignedBy='" + SecurityProvider.getInstance().getCurrentUser().Id + "' and ActionItemStatusId='1003'AND ActionItemDueDate<'" + time + "'"));
    }

    /**
     * Counts open items from one fixed source module where the current user is a primary owner. It
     * returns a single count(*) column, not rows.
     */
    public static String getLandingPageActionItemsAUD() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select count(*) from calendaractionitem WHERE SourceModule='CorpAudit' AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }
    /**
     * Returns the rows behind a module-specific open count: the same owner and status test, but
     * select * instead of count(*).
     */
    public static String getLandingPageMyOpenActionItemsAUDITSActionItems() {
        return (String.format("select * from calendaractionitem WHERE SourceModule='CorpAudit' AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Rows of open items owned by the current user for another fixed source module.
     */
    public static String getLandingPageMyOpenActionItemsBBSActionItems() {
        return (String.format("select * from calendaractionitem WHERE SourceModule='BBS' AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Count form of the previous query, returning one number.
     */
    public static String getLandingPageMyOpenActionItemsBBSForLanding() {
        return (String.format("select count(*) from calendaractionitem WHERE SourceModule='BBS' AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Rows of all open items owned by the current user across every module. There is no CalendarYN
     * or IsSingleRecord limit, unlike the count version below.
     */
    public static String getLandingPageMyOpenActionItemsCAL() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select * from calendaractionitem WHERE EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Counts open items owned by the current user that have CalendarYN >= 1 and IsSingleRecord =
     * 0. Rows that are not flagged for the calendar, and DAP-other-source copies, are left out.
     */
    public static String getLandingPageMyOpenActionItemsCALForLanding() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select count(*) from calendaractionitem WHERE EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003' AND CalendarYN >= 1 and IsSingleRecord= 0"));
    }

    /**
     * Count of open owned items for one fixed source module, without calendar limits.
     */
    public static String getLandingPageMyOpenActionItemsIMS() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select count(*) from calendaractionitem WHERE SourceModule='IRIS' AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Counts open items the current user assigned, with the same CalendarYN and IsSingleRecord
     * limits as the owner count.
     */
    public static String getLandingPageMyOpenActionItemsAssignedCAL() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select count(*) from calendaractionitem WHERE AssignedBy='" + SecurityProvider.getInstance().getCurrentUser().Id + "' and ActionItemStatusId='1003'AND CalendarYN >= 1 and IsSingleRecord= 0"));
    }

    /**
     * Counts overdue open items assigned by the current user: the due date is before today's local
     * midnight, and the calendar limits apply.
     */
    public static String getLandingPageMyOpenActionItemsAssignedCALOverdue() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select count(*) from calendaractionitem WHERE AssignedBy='" + SecurityProvider.getInstance().getCurrentUser().Id + "' and ActionItemStatusId='1003'AND ActionItemDueDate<'" + time + "' AND CalendarYN >= 1 and IsSingleRecord= 0"));
    }

    /**
     * Counts overdue open items owned by the current user, with the calendar limits.
     */
    public static String getLandingPageMyOpenActionItemsCALOverdue() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select count(*) from calendaractionitem WHERE EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003' AND ActionItemDueDate<'" + time + "' AND CalendarYN >= 1 and IsSingleRecord= 0"));
    }

    /**
     * Rows of overdue open items owned by the current user, without the calendar limits that the
     * count versions apply.
     */
    public static String getLandingPageMyOpenActionItemsCALOverdueListscreen() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        long time = currentTime.getTimeInMillis();
        return (String.format("select * from calendaractionitem WHERE EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003' AND ActionItemDueDate<'" + time + "'"));
    }

    // start of the current day in milliseconds
    private static Long getCurrentTime() {
        // Example: called at 15:30 local time, this returns the millisecond value of 00:00:00.000
        // on the same day in the device's default time zone.
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        return currentTime.getTimeInMillis();
    }

    /**
     * Every item tied to one source record, matched on SourceUID. The id is escaped before it is
     * placed between quotes.
     */
    public static String getDapActionItemByControlId(String sourceId) {
        return (String.format("select * from calendaractionitem WHERE SourceUID='%s'", escapeSqlLiteral(sourceId)));
    }

    /**
     * Counts the items tied to one SourceUID.
     */
    public static String getDapActionCountItemByControlId(String sourceId) {
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID='%s'", escapeSqlLiteral(sourceId)));
    }

    /**
     * sourceId is pasted inside IN ( ) unchanged. The caller must therefore pass text that is
     * already a valid SQL value list, with quoting and commas done.
     */
    public static String getDapListItemOpenActionItemsCount(String sourceId) {
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID IN (" + sourceId + ") AND ActionItemStatusId='1003'"));
    }


    /**
     * Counts open items for the given sources that the current user owns. The sources string has
     * the same preformatted-list rule as above.
     */
    public static String getDapLandingPageMyOpenActionItems(String sourceId) {
        getCurrentTime();
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID IN (" + sourceId + ") AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003'"));
    }

    /**
     * Counts open items for the given sources whose due date falls before today's local midnight.
     */
    public static String getDapListItemOverdueActionItemsCount(String sourceId) {
        long time = getCurrentTime();
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID IN (" + sourceId + ") AND ActionItemStatusId='1003' AND ActionItemDueDate<'" + time + "'"));
    }

    /**
     * Counts overdue open items for the given sources that the current user owns.
     */
    public static String getDapLandingPageMyOverdueActionItems(String sourceId) {
        long time = getCurrentTime();
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID IN (" + sourceId + ") AND EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id IN (" + SecurityProvider.getInstance().getCurrentUser().Id + ")) and ActionItemStatusId='1003' AND ActionItemDueDate<'" + time + "'"));
    }

    /**
     * Counts open items for the given sources that the current user assigned.
     */
    public static String getDapLandingPageMyOpenActionItemsAssigned(String sourceId) {
        getCurrentTime();
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID IN (" + sourceId + ") AND AssignedBy='" + SecurityProvider.getInstance().getCurrentUser().Id + "' and ActionItemStatusId='1003'"));
    }

    /**
     * Counts overdue open items for the given sources that the current user assigned.
     */
    public static String getDapLandingPageMyOverdueActionItemsAssigned(String sourceId) {
        long time = getCurrentTime();
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID IN (" + sourceId + ") AND AssignedBy='" + SecurityProvider.getInstance().getCurrentUser().Id + "' and ActionItemStatusId='1003' AND ActionItemDueDate<'" + time + "'"));
    }

    /**
     * Counts children of a parent item that are not closed, meaning any status other than 1004.
     * The parent is matched through ParentActionItemUID.
     */
    public static String getChildActionItemsCount(String actionItemUid) {
        return (String.format("select count(*) from calendaractionitem WHERE ParentActionItemUID='%s' AND ActionItemStatusId!=1004", escapeSqlLiteral(actionItemUid)));
    }

    /**
     * Rows of the non-closed children of a parent item.
     */
    public static String getChildAIToLinking(String actionitemUid) {
        return (String.format("select * from calendaractionitem WHERE ParentActionItemUID='%s' AND ActionItemStatusId!=1004", escapeSqlLiteral(actionitemUid)));
    }

    /**
     * EntityId of every child of a parent, closed ones included, unlike the two queries above.
     */
    public static String getChildAIEntityIDByParentActionItemEntityId(String parentActionItemEntityId) {
        return (String.format("select EntityId from calendaractionitem WHERE ParentActionItemUID='%s'", escapeSqlLiteral(parentActionItemEntityId)));
    }

    /**
     * Deleting by EntityId fires the trigger, which also removes that item's rows in the five
     * trigger-covered child tables.
     */
    public static String deleteByEntityIdStatement(String actionItemEntityID) {
        return String.format("delete from %s where %s='%s'", TABLE_NAME, "EntityId", escapeSqlLiteral(actionItemEntityID));
    }

    /**
     * Deletes all children of a parent, matched on ParentActionItemUID. The trigger runs for each
     * deleted child.
     */
    public static String deleteByParentActionItemEntityId(String actionItemEntityID) {
        return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_PARENTACTION_ITEM_UID, escapeSqlLiteral(actionItemEntityID));
    }

    /**
     * Produces the same SQL as deleteByEntityIdStatement.
     */
    public static String deleteActionItemEntityId(String actionItemEntityID) {
        return String.format("delete from %s where %s='%s'", TABLE_NAME, "EntityId", escapeSqlLiteral(actionItemEntityID));
    }

    /**
     * Removes every item linked to one source record through SourceUID, with the trigger cleaning
     * their children.
     */
    public static String deleteActionItemBySourceEntityIdStatement(String entityId) {
        return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_SOURCE_ENTITY_ID, escapeSqlLiteral(entityId));
    }

    /**
     * Counts the items passing the filter into a column aliased Num. A null filter counts the
     * whole table.
     */
    public static String countStatementWithFilter(ActionItemFilter filter) {
        String where = "";
        if (filter != null) {
            where = filter.toWhereClause();
            if (where.length() > 0) {
                where = " where" + where;
            }
        }
        return String.format("select count(*) as Num from %s %s", TABLE_NAME, where);
    }

    /**
     * Counts items for one bound SourceUID, again into Num.
     */
    public static String countStatementBySourceEntityId() {
        String where = " where SourceUID=?";
        return String.format("select count(*) as Num from %s %s", TABLE_NAME, where);
    }

    /**
     * Deletes action item rows themselves, not owner rows, binding one SourceUID.
     */
    public static String clearSQLStatementForActionItemOwnersByEntityId() {
        return String.format("delete from %s where %s=?", CalendarActionItemEntity.TABLE_NAME, CalendarActionItemEntity.COLUMN_SOURCE_ENTITY_ID);
    }

    /**
     * Counts the items whose SourceUID equals the given finding entity id.
     */
    public static String getCannedactionitemsfromFindingEntityId(String FindingEntityId){
        return String.format("SELECT COUNT(*) FROM calendaractionitem WHERE SourceUID='%s'", escapeSqlLiteral(FindingEntityId));
    }
    public static String getCalendarActionItemBasedonTitle(String rowValue){
        // rowValue is appended with no quotes or escaping. The caller must pass the EntityId as a
        // complete SQL literal, quotes included.
        return(String.format("Select * from calendaractionitem where EntityId = "+ rowValue));
    }

    public static String clearSQLStatementForActionItemBasedOnTwoFilters() {
        // Binds Shift first and then SourceModule, in that order.
        return String.format("delete  from %s where %s=? and  %s=?", CalendarActionItemEntity.TABLE_NAME, CalendarActionItemEntity.COLUMN_SHIFT,
                CalendarActionItemEntity.COLUMN_SOURCE_MODULE);
    }
    public static String getCalendarActionItemEntitesBySourceUID() {
        // Binds one SourceUID.
        return String.format("select * from %s where %s=?", CalendarActionItemEntity.TABLE_NAME, CalendarActionItemEntity.COLUMN_SOURCE_ENTITY_ID);
    }
    public static String getCalendarActionItemEntitesByParentActionItemUID() {
        // Binds one ParentActionItemUID and returns the item's children.
        return String.format("select * from %s where %s=?", CalendarActionItemEntity.TABLE_NAME, CalendarActionItemEntity.COLUMN_PARENTACTION_ITEM_UID);
    }
    public static String getCalendarActionItemEntitesByParentSourceUID() {
        // Binds one ParentSourceUID.
        return String.format("select * from %s where %s=?", CalendarActionItemEntity.TABLE_NAME, CalendarActionItemEntity.COLUMN_PARENT_SOURCE_UID);
    }

    public static String getCalendarActionItemEntitiesForOwner() {
        // Calendar list. It binds a minimum CalendarYN, keeps only IsSingleRecord 0 rows and uses
        // the standard ordering.
        return String.format("select * from %s where %s>=? and %s=0 order by %s desc,%s desc,%s desc",
                CalendarActionItemEntity.TABLE_NAME,
                CalendarActionItemEntity.COLUMN_CALENDARYN,
                CalendarActionItemEntity.COLUMN_IS_SINGLE_RECORD,
                CalendarActionItemEntity.COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                CalendarActionItemEntity.COLUMN_ID);

    }

    public static String getCalendarActionItemEntitiesForOwnerWithFilter() {
        // Same as the calendar list but with a leading ModuleID parameter. Bind order is ModuleID,
        // then the minimum CalendarYN.
        return String.format("select * from %s where %s=? and  %s>=? and %s=0 order by %s desc,%s desc,%s desc",
                CalendarActionItemEntity.TABLE_NAME,
                CalendarActionItemEntity.COLUMN_MODULE_ID,
                CalendarActionItemEntity.COLUMN_CALENDARYN,
                CalendarActionItemEntity.COLUMN_IS_SINGLE_RECORD,
                CalendarActionItemEntity.COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                CalendarActionItemEntity.COLUMN_ID);

    }

    public static String getCountOfDapActionItemByControlId(String sourceID, String controlID) {
        // Counts DAP items matching both SourceUID and ControlUID; both values are escaped.
        return (String.format("select count(*) from calendaractionitem WHERE SourceUID='%s' AND ControlUID='%s'", escapeSqlLiteral(sourceID), escapeSqlLiteral(controlID)));
    }

    public static String getDapActionItemByControlIdAndSourceUid(String sourceUID, String controlUID) {
        // Rows matching both SourceUID and ControlUID.
        return (String.format("select * from calendaractionitem WHERE SourceUID='%s' AND ControlUID='%s'", escapeSqlLiteral(sourceUID), escapeSqlLiteral(controlUID)));
    }

    public static String getCalendarActionItemEntitiesByAssignedByIdAndModuleIdWithFilterLinkAndActionItem(ActionItemFilter filter, Boolean tableAliasExists, String findingEntityId) {
        // Items assigned by the bound user in the bound module that either come from the given
        // finding through SourceUID or are listed for it in LinkedActionItems. The escaped finding
        // id is used twice, and the filter is inlined.
        return String.format("select * from %s where %s=? and %s=? %s and (SourceUID = '%s' OR entityID IN (SELECT DISTINCT ActionitemUID FROM LinkedActionItems WHERE FindingUid = '%s')) order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_ASSIGNED_BY,
                COLUMN_MODULE_ID,
                getFilterStringFromFilterObject(filter, tableAliasExists),
                escapeSqlLiteral(findingEntityId),
                escapeSqlLiteral(findingEntityId),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    public static String getEntitiesByPrimaryOwnersIdAndModuleIdWithFilterLinkAndActionItem(ActionItemFilter filter, Boolean tableAliasExists, String findingEntityId) {
        // Bind order is ModuleID first, then the filter's parameters, because bindParams is on.
        // The primary owner Id comes last, because the owner subquery sits after the filter text.
        return String.format("select * from %s where ModuleID=? %s and (SourceUID = '%s' OR entityID IN (SELECT DISTINCT ActionitemUID FROM LinkedActionItems WHERE FindingUid = '%s')) and EntityId in (select ActionItemEntityID from ActionItemPrimaryOwners where Id=?) order by ActionItemDueDate desc,CreatedUTCDate desc,Id desc",
                TABLE_NAME,
                getFilterStringFromFilterObject(filter, true, tableAliasExists),
                escapeSqlLiteral(findingEntityId),
                escapeSqlLiteral(findingEntityId));
    }

    public static String getAllCalendarActionItemsByModuleIdWithFilterLinkAndActionItem(ActionItemFilter filter, String findingEntityId) {
        // The filter is added with no alias and no bind parameters, so only ModuleID is bound.
        return String.format("select * from %s where %s=? %s and (SourceUID = '%s' OR entityID IN (SELECT DISTINCT ActionitemUID FROM LinkedActionItems WHERE FindingUid = '%s')) order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_MODULE_ID,
                getFilterStringFromFilterObject(filter, false),
                escapeSqlLiteral(findingEntityId),
                escapeSqlLiteral(findingEntityId),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    public static String getActionItemsForToLink(ActionItemFilter filter, String findingEntityId) {
        // Candidates for linking to a finding: open items in the bound module that neither came
        // from that finding through SourceUID nor are already linked to it in LinkedActionItems.
        return String.format("select * from %s where %s=? %s and ActionItemStatusId='1003' and %s NOT IN ('%s') and %s NOT IN (SELECT ActionItemUid from LinkedActionItems where FindingUid='%s') order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_MODULE_ID,
                getFilterStringFromFilterObject(filter, true),
                COLUMN_SOURCE_ENTITY_ID,
                escapeSqlLiteral(findingEntityId),
                "EntityId",
                escapeSqlLiteral(findingEntityId),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    @SuppressLint("SuspiciousIndentation")
    public static ArrayList<BaseEntity> ParseFromJsonStream(JsonReader reader, boolean isCalendar, boolean isDapOtherSource) throws IOException {

        // Reads one JSON object the caller has already opened; the caller handles beginObject and
        // endObject. The item comes first in the result, followed by primary owners, verified
        // users, attachments, verify owners, approvers, root causes, assets, contractors, OPM
        // responses, linked forms, linked records and sub-type data. The method also deletes
        // stored child rows and may open documents through the DAP service, so it has effects even
        // if the result is never saved.
        ArrayList<BaseEntity> entities = new ArrayList<>();

        // Fields are filled as keys arrive. Any key the server omits or sends as null leaves its
        // field at the default set on construction.
        CalendarActionItemEntity actionItemEntity = new CalendarActionItemEntity();
        ArrayList<ActionItemPrimaryOwnersEntity> primaryOwnersEntities = new ArrayList<>();
        ArrayList<ActionItemVerifiedUsersEntity> verifiedUsersEntities = new ArrayList<>();
        ArrayList<ActionItemVerifyOwnersEntity> verifyOwnersEntities = new ArrayList<>();
        ArrayList<AttachmentEntity> attachmentEntities = new ArrayList<>();
        ArrayList<ActionItemApproversEntity> approversEntities = new ArrayList<>();
        ArrayList<ActionItemRootCausesEntity> CAPARootCausesEntities = new ArrayList<>();
        ArrayList<ActionItemAssetEntity> assetEntities = new ArrayList<>();
        ArrayList<ActionitemContractorsEntity> contractorEntities = new ArrayList<>();
        ArrayList<OPMResponseLookUpEntity> opmResponseLookUpEntities = new ArrayList<>();
        ArrayList<FormLinkedEntity> formLinkedEntities = new ArrayList<>();
        ArrayList<RecordsLinkedEntity> recordsLinkedEntities = new ArrayList<>();
        ArrayList<SubTypeDataEntity> subTypeDataEntities = new ArrayList<>();
        // Injected lazily, so the DAP service is only created when a linked record, a standalone
        // item or a DAP item actually calls openDocument.
        Lazy dapLazy = KoinJavaComponent.inject(DapSummaryService.class);

        // Each branch must consume exactly one value. Otherwise the next nextName call meets the
        // wrong token and Gson throws.
        while (reader.hasNext()) {
            String name = reader.nextName();

            // A JSON null is consumed and ignored. This keeps typed reads such as nextLong from
            // failing on null and leaves defaults such as EventId = 0 in place.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // Keys are matched by exact, case-sensitive string, using the column constants as JSON
            // names.
            switch (name) {
                case COLUMN_LOCATION_ID:
                    // Gson's nextLong accepts a JSON number or a numeric string. A fractional or
                    // non-numeric value throws and aborts the whole parse.
                    actionItemEntity.LocationId = reader.nextLong();
                    break;
                case COLUMN_EVENT_ID:
                    actionItemEntity.EventId = reader.nextLong();
                    break;
                case COLUMN_MODULE_ID: {
                    actionItemEntity.ModuleId = reader.nextLong();
                    break;
                }
                case COLUMN_ACTIONITEM_ID: {
                    // Gson's nextString also accepts a JSON number and returns its text, so a
                    // numeric ActionItemID arrives as digits.
                    actionItemEntity.ActionItemId = reader.nextString();
                    break;
                }
                case COLUMN_SOURCE_ID: {
                    actionItemEntity.SourceId = reader.nextString();
                    break;
                }
                case COLUMN_SOURCE_MODULE: {
                    actionItemEntity.SourceModule = reader.nextString();
                    break;
                }
                case COLUMN_MINDUEDATE: {
                    // Most dates in this object go through the date-only parser and lose any time
                    // of day.
                    actionItemEntity.MinDueDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_SOURCE_ID_UI: {
                    actionItemEntity.SourceIdUI = reader.nextString();
                    break;
                }
                case COLUMN_SOURCE_TYPE_ID: {
                    actionItemEntity.SourceTypeId = reader.nextLong();
                    break;
                }
                case COLUMN_SOURCE_TITLE: {
                    actionItemEntity.SourceTitle = reader.nextString();
                    break;
                }
                case COLUMN_TMSENABLEDEPT: {
                    actionItemEntity.TMSEnabledDepartment = reader.nextString();
                    break;
                }
                case COLUMN_TMSWORKORDERNO: {
                    actionItemEntity.TMSWorkOrder = reader.nextString();
                    break;
                }
                case COLUMN_MGMTREVIEWROLE: {
                    actionItemEntity.MgmtReviewRole = reader.nextString();
                    break;
                }
                case COLUMN_SOURCE_TYPE: {
                    actionItemEntity.SourceType = reader.nextString();
                    break;
                }
                case COLUMN_RISK_ASSESMENT_ID: {
                    actionItemEntity.RiskAssesmentId = reader.nextLong();
                    break;
                }
                case COLUMN_RISK_DESC_ID: {
                    actionItemEntity.RiskDescriptionId = reader.nextLong();
                    break;
                }
                case COLUMN_RISK_FACTOR: {
                    actionItemEntity.RiskFactor = reader.nextString();
                    break;
                }
                case COLUMN_WORKAREA: {
                    actionItemEntity.WorkArea = reader.nextString();
                    break;
                }
                case COLUMN_OBSERVATIONDATE: {
                    actionItemEntity.ObservationDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_OBSERVER: {
                    actionItemEntity.Observer = reader.nextString();
                    break;
                }
                case COLUMN_SHIFT: {
                    actionItemEntity.Shift = reader.nextString();
                    break;
                }
                case COLUMN_BEHVAIOUR: {
                    actionItemEntity.Behaviour = reader.nextString();
                    break;
                }
                case COLUMN_PLANNED_ACTION: {
                    actionItemEntity.PlannedAction = reader.nextString();
                    break;
                }
                case COLUMN_ACTION_ITEM_TITLE: {
                    actionItemEntity.ActionItemTitle = reader.nextString();
                    break;
                }
                case COLUMN_CALENDARCATEGORY_ID: {
                    actionItemEntity.CalenderCategoryId = reader.nextLong();
                    // The category description is looked up locally during parsing. It is found
                    // only if the category is already in the repository; otherwise
                    // CalenderCategoryDesc stays null.
                    CalendarActionItemCategoriesEntity calendarActionItemCategoriesEntity = CalendarActionItemRepository.getInstance().getCategoryById(actionItemEntity.CalenderCategoryId);
                    if (calendarActionItemCategoriesEntity != null)
                        actionItemEntity.CalenderCategoryDesc = calendarActionItemCategoriesEntity.Description;
                    break;
                }
                case COLUMN_REFERENCE_CITATION: {
                    actionItemEntity.ReferenceCitation = reader.nextString();
                    break;
                }
                case COLUMN_ACTION_TYPE_ID: {
                    actionItemEntity.ActionTypeId = reader.nextLong();
                    break;
                }
                case COLUMN_ACTION_ITEM_DESC: {
                    actionItemEntity.ActionItemDescription = reader.nextString();
                    break;
                }
                case COLUMN_MODULE_REFERENCE: {
                    actionItemEntity.ModuleReference = reader.nextString();
                    break;
                }
                case COLUMN_ACTION_ITEM_PRIORITY: {
                    actionItemEntity.ActionItemPriorityId = reader.nextLong();
                    break;
                }
                case COLUMN_ACTION_ITEM_DUE_DATE: {
                    // The due date is the one date parsed with the full ISO8601 parser, so its
                    // time part is kept here. The serializer later sends it date-only.
                    actionItemEntity.ActionItemDueDate = ISO8601StringToDate(reader.nextString());
                    break;
                }
                case COLUMN_NOFITY_IMMEDIATELY: {
                    // nextBoolean needs a JSON true or false. A quoted string such as "true" makes
                    // Gson throw.
                    actionItemEntity.NotifyOwnersImmediately = reader.nextBoolean();
                    break;
                }
                case COLUMN_RESPONSIBLE_DEPT: {
                    actionItemEntity.ResponsibleDeptId = reader.nextLong();
                    break;
                }
                case COLUMN_COUNTER_MEASUREID: {
                    actionItemEntity.CounterMeasuresId = reader.nextLong();
                    break;
                }
                case COLUMN_ASSIGNED_BY: {
                    actionItemEntity.AssignedBy = reader.nextLong();
                    // AssignedByDesc comes from a local user lookup. The lookup runs twice, once
                    // to test for null and once to read the description; with no match, the field
                    // stays null.
                    if (CalendarActionItemRepository.getInstance().getUserByPermission(actionItemEntity.AssignedBy) != null) {
                        actionItemEntity.AssignedByDesc = CalendarActionItemRepository.getInstance().getUserByPermission(actionItemEntity.AssignedBy).getDescription();
                    }
                    break;
                }
                case COLUMN_VERIFY_YN: {
                    actionItemEntity.VerificationRequiredYN = reader.nextBoolean();
                    break;
                }
                case COLUMN_APPROVAL_STATUS_ID: {
                    actionItemEntity.ApprovalStatusId = reader.nextLong();
                    break;
                }
                case COLUMN_APPROVAL_COMMENTS: {
                    actionItemEntity.ApprovalComments = reader.nextString();
                    break;
                }
                case COLUMN_APPROVAL_DATE: {
                    actionItemEntity.ApprovalDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_ACTIONITEMSTATUSID: {
                    actionItemEntity.ActionItemStatusId = reader.nextLong();
                    break;
                }
                case COLUMN_ACTION_TAKEN: {
                    actionItemEntity.ActionTaken = reader.nextString();
                    break;
                }
                case COLUMN_COMPLETED_BY: {
                    actionItemEntity.CompletedBy = reader.nextLong();
                    break;
                }
                case COLUMN_COMPLETED_DATE: {
                    actionItemEntity.CompletedDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_DUEDATE_EXTENSION: {
                    actionItemEntity.DueDateExtension = reader.nextString();
                    break;
                }
                case COLUMN_REQ_DUEDATE_EXTENSION: {
                    actionItemEntity.RequestedDueDateExtension = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_REASON_DUEDATE_EXTENSION: {
                    actionItemEntity.ReasonDueDateExtension = reader.nextString();
                    break;
                }
                case COLUMN_DUEDATE_EXTENSION_REQ_APPROVED: {
                    actionItemEntity.DueDateExtensionApproved = reader.nextString();
                    break;
                }
                case COLUMN_NO_REASON_DUEDATE_EXTENSION: {
                    actionItemEntity.ReasonDueDateNotExtended = reader.nextString();
                    break;
                }
                case COLUMN_VERIFY_STATUS_ID: {
                    actionItemEntity.VerificationStatusId = reader.nextLong();
                    break;
                }

                case COLUMN_VERIFICATION_PERFORMED_ID: {
                    actionItemEntity.VerificationPerformedId = reader.nextLong();
                    break;
                }
                case COLUMN_WHEN_PERFORMED: {
                    actionItemEntity.WhenVerificationPerformedId = reader.nextLong();
                    break;
                }
                case COLUMN_VERIFIED_DATE: {
                    actionItemEntity.VerificationDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_COMMENTS: {
                    actionItemEntity.Comments = reader.nextString();
                    break;
                }
                case COLUMN_CAPITALEXPYN: {
                    actionItemEntity.CapitalExpYN = reader.nextBoolean();
                    break;
                }
                case COLUMN_APPROXCOST: {
                    // Gson returns a numeric cost as its text, for example 1250.5. An empty string
                    // is ignored and the field keeps its previous value. A failure to read the
                    // value as a string is logged and leaves the cost null.
                    try {
                        String sTmpVal = reader.nextString();
                        if (sTmpVal != null && !AppUtils.objectsEqual(sTmpVal, "")) {
                            actionItemEntity.ApproximateCost = sTmpVal;
                        }
                    } catch (Exception e) {
                        Logger.error(e.toString());
                        actionItemEntity.ApproximateCost = null;
                    }
                    break;
                }

                case COLUMN_ESTIMATED_BUDGET: {
                    // Empty strings are dropped as for the approximate cost, but here there is no
                    // catch, so a read failure propagates to the caller.
                    String sTmpVal = reader.nextString();
                    if (sTmpVal != null && !AppUtils.objectsEqual(sTmpVal, "")) {
                        actionItemEntity.EstimatedBudget = sTmpVal;
                    }
                    break;
                }
                case COLUMN_ACTUAL_COST: {
                    String sTmpVal = reader.nextString();
                    if (sTmpVal != null && !AppUtils.objectsEqual(sTmpVal, "")) {
                        actionItemEntity.ActualCost = sTmpVal;
                    }
                    break;
                }
                case COLUMN_COST_RELATED_MEMO: {
                    actionItemEntity.CostRelatedMemo = reader.nextString();
                    break;
                }
                case COLUMN_CANVIEW: {
                    actionItemEntity.CanView = reader.nextBoolean();
                    break;
                }
                case COLUMN_CAN_DUEDATE_EEDIT: {
                    actionItemEntity.CanDueDateEdit = reader.nextBoolean();
                    break;
                }
                case COLUMN_CAN_STATUS_CHANGE: {
                    actionItemEntity.CanStatusChange = reader.nextBoolean();
                    break;
                }
                case COLUMN_CAN_VERIFY: {
                    actionItemEntity.CanVerify = reader.nextBoolean();
                    break;
                }
                case COLUMN_CAN_DELET: {
                    actionItemEntity.CanDelete = reader.nextBoolean();
                    break;
                }
                case COLUMN_CAN_UPDATE: {
                    actionItemEntity.CanUpdate = reader.nextBoolean();
                    break;
                }
                case COLUMN_VERIFY_MANDATORY_YN: {
                    actionItemEntity.VerifyMandatoryYN = reader.nextBoolean();
                    break;
                }
                case COLUMN_ISAPPROVALREQUIRED: {
                    actionItemEntity.isApprovalRequired = reader.nextBoolean();
                    break;
                }
                case COLUMN_MODULE_SPECIFIC_INFO: {
                    actionItemEntity.ModuleSpecificIdo = reader.nextString();
                    break;
                }
                case COLUMN_ISEXPANSIONAPPLICABLE: {
                    actionItemEntity.IsExpansionApplicable = reader.nextLong();
                    break;
                }
                case COLUMN_EXPANDEDACTIONS: {
                    actionItemEntity.ExpandedActions = reader.nextString();
                    break;
                }
                case COLUMN_ISEEMEMPINFOAPPLICABLE: {
                    actionItemEntity.IsEemEmpInfoAvailable = reader.nextLong();
                    break;
                }
                case COLUMN_EARLYMANAGEMENT_PROCESSID: {
                    actionItemEntity.EarlyManagementProcessID = reader.nextLong();
                    break;
                }
                case COLUMN_ISEEMEMPINFO_SUBMITTED: {
                    actionItemEntity.IsEemEmpInfoSubmitted = reader.nextLong();
                    break;
                }
                case COLUMN_DOCUMENT_NUMBER: {
                    actionItemEntity.DocumentNumber = reader.nextString();
                    break;
                }
                case COLUMN_ID: {
                    // Id is the numeric key used by updateIdStatement2 and the sort order. After
                    // the loop, it also decides whether existing attachments get deleteFile calls.
                    actionItemEntity.Id = reader.nextLong();
                    break;
                }
                case COLUMN_SOURCE_ENTITY_ID: {
                    actionItemEntity.SourceUID = reader.nextString();
                    break;
                }
                case COLUMN_PROGRAM_UID: {
                    actionItemEntity.ProgramUID = reader.nextString();
                    break;
                }
                case COLUMN_SECTION_ID: {
                    actionItemEntity.SectionId = reader.nextString();
                    break;
                }
                case COLUMN_QUESTION_ID: {
                    actionItemEntity.QuestionId = reader.nextString();
                    break;
                }
                case COLUMN_PARENT_SOURCE_UID: {
                    actionItemEntity.ParentSourceUID = reader.nextString();
                    break;
                }
                case COLUMN_DEPARTMENT_ID: {
                    actionItemEntity.DepartmentId = reader.nextString();
                    break;
                }
                case COLUMN_ASSIGNED_BY_NAME: {
                    actionItemEntity.AssignedByName = reader.nextString();
                    break;
                }
                case COLUMN_COMPLETED_BY_NAME: {
                    actionItemEntity.CompletedName = reader.nextString();
                    break;
                }
                case COLUMN_SUB_TYPE: {
                    actionItemEntity.SubTypeId = reader.nextLong();
                    break;
                }
                case COLUMN_SUB_TYPE_DATA_ID: {
                    actionItemEntity.SubTypeDataId = reader.nextLong();
                    break;
                }
                case COLUMN_AUDIT_INTERNAL_ID: {
                    actionItemEntity.AuditInternalId = reader.nextString();
                    break;
                }
                case COLUMN_PROGRAM_NAME: {
                    actionItemEntity.ProgramName = reader.nextString();
                    break;
                }
                case COLUMN_FORM_UID: {
                    actionItemEntity.formUid = reader.nextString();
                    break;
                }
                case COLUMN_RECORD_UID: {
                    actionItemEntity.recordUid = reader.nextString();
                    break;
                }
                case COLUMN_FORM_TITLE: {
                    actionItemEntity.formTitle = reader.nextString();
                    break;
                }
                case COLUMN_CALENDARYN: {
                    // The CalendarYN from JSON can be replaced further down when isCalendar is
                    // false and the repository is syncing.
                    actionItemEntity.CalendarYN = reader.nextLong();
                    break;
                }
                case COLUMN_OPM_RESPONSE_ID: {
                    // responseId later decides whether the serializer looks up linked forms and
                    // records for this item.
                    actionItemEntity.responseId = reader.nextLong();
                    break;
                }
                case COLUMN_MAX_DUE_DATE: {
                    actionItemEntity.MaxDueDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                }
                case COLUMN_CONTROL_UID: {
                    actionItemEntity.ControlUID = reader.nextString();
                    break;
                }
                case COLUMN_CONFIDENTIAL_INCIDENT_YN: {
                    actionItemEntity.ConfidentialIncidentYN = reader.nextLong();
                    break;
                }
                case "Attachments": {
                    // make sure to clear all the attachments for this item before adding
                    ArrayList<AttachmentEntity> attachmentEntities2 =
                            AttachmentProvider.getInstance().findAllByOwnersEntityId(actionItemEntity.EntityId);
                    for (AttachmentEntity attachmentEntity : attachmentEntities2) {
                        AttachmentProvider.getInstance().existsInDb(attachmentEntity);
                    }

                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        Long ModuleId = actionItemEntity.ModuleId;
                        // Falls back to module 6 when ModuleID has not been read yet.
                        AttachmentEntity entity = AttachmentEntity.ParseFromJsonStream(reader, (ModuleId != null) ? ModuleId : 6L);
                        attachmentEntities.add(entity);

                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case COLUMN_PRIMARYOWNERS: {
                    // Children are gathered into local lists and receive their parent EntityId
                    // only after the whole object is read. Their position relative to the item's
                    // own id in the JSON therefore does not matter.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        primaryOwnersEntities.add(ActionItemPrimaryOwnersEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }

                case "VerifiedUsers": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        verifiedUsersEntities.add(ActionItemVerifiedUsersEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();

                    break;
                }

                case "Approvers": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        approversEntities.add(ActionItemApproversEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }

                case "VerifyOwners": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        verifyOwnersEntities.add(ActionItemVerifyOwnersEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }

                case "CAPARootCauses": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        CAPARootCausesEntities.add(ActionItemRootCausesEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case "Assets": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        assetEntities.add(ActionItemAssetEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case "Contractors": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        contractorEntities.add(ActionitemContractorsEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case "OPMResponses": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        opmResponseLookUpEntities.add(OPMResponseLookUpEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case "FormsLinked": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        formLinkedEntities.add(FormLinkedEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case "RecordsLinked": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        RecordsLinkedEntity recordEntity = RecordsLinkedEntity.ParseFromJsonStream(reader);
                        // A linked record that has both a form id and a record id opens that
                        // document through the DAP service during parsing. Records missing either
                        // id are still kept in the list.
                        if (recordEntity.FormUID != null && !recordEntity.FormUID.isEmpty() && recordEntity.RecordUID != null && !recordEntity.RecordUID.isEmpty())
                            ((DapSummaryService) dapLazy.getValue()).openDocument(recordEntity.FormUID, recordEntity.RecordUID, false, null, true, false);
                        recordsLinkedEntities.add(recordEntity);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }
                case "SubTypeDataList": {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        subTypeDataEntities.add(SubTypeDataEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                }

                case COLUMN_PARENTACTION_ITEM_UID: {
                    actionItemEntity.ParentActionItemUID = reader.nextString();
                    break;
                }
                case COLUMN_PARENTACTION_ITEM_ID: {
                    actionItemEntity.ParentActionItemID = reader.nextString();
                    break;
                }
                case COLUMN_PARENTACTION_EVENT_UID: {
                    actionItemEntity.ParentActionEventID = reader.nextLong();
                    break;
                }
                default:
                    // parse other base sync entity properties into the action item object
                    BaseSyncEntity.ParseFromJsonStream(name, actionItemEntity, reader);
                    if (actionItemEntity.CanView == null) {
                        actionItemEntity.CanView = true;
                    }
                    break;
            }
        }
        // Standalone-module items with both a form and a record open that document. The third
        // argument here is true, unlike the false used in the linked-record call above.
        if (actionItemEntity.SourceModule != null && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.standAloneModule)) {
            if (actionItemEntity.formUid != null && !actionItemEntity.formUid.isEmpty() && actionItemEntity.recordUid != null && !actionItemEntity.recordUid.isEmpty()) {
                ((DapSummaryService) dapLazy.getValue()).openDocument(actionItemEntity.formUid, actionItemEntity.recordUid, true, null, true, false);
            }
        }
        // DAP-module items with both ids open the document named by ParentSourceUID and SourceUID.
        if (actionItemEntity.SourceModule != null && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.DAP_MODULE)) {
            if (actionItemEntity.ParentSourceUID != null && !actionItemEntity.ParentSourceUID.isEmpty() && actionItemEntity.SourceUID != null && !actionItemEntity.SourceUID.isEmpty()) {
                ((DapSummaryService) dapLazy.getValue()).openDocument(actionItemEntity.ParentSourceUID, actionItemEntity.SourceUID, true, null, true, false);
            }
        }
        ArrayList<AttachmentEntity> attachmentEntities2 = AttachmentProvider.getInstance().findAllByOwnersEntityId(actionItemEntity.EntityId);
        // Stored attachments of this item are processed only when the server sent an Id. The check
        // is inside the loop, so for an item without Id the loop runs without calling anything.
        for (AttachmentEntity attachmentEntity : attachmentEntities2) {
            if (actionItemEntity.Id != null) {
                AttachmentProvider.getInstance().deleteFile(attachmentEntity);
                AttachmentProvider.getInstance().existsInDb(attachmentEntity);
            }
        }
        // Calendar parses keep the CalendarYN from JSON. Other parses recompute it only while the
        // repository reports a sync in progress.
        if (!isCalendar) {
            // while syncing, CalendarYN is resolved by the repository
            if (CalendarActionItemRepository.getInstance().syncing) {
                actionItemEntity.CalendarYN = CalendarActionItemRepository.getInstance().resolveCalendarYN(actionItemEntity);
            }
        }
        // Marks the row as coming from the server rather than created on the device.
        actionItemEntity.NewDapRecord = false;
        // Sets IsSingleRecord to 1 when isDapOtherSource is true, which hides the row from queries
        // requiring IsSingleRecord 0. Otherwise it is forced to 0, whatever the JSON said.
        if (isDapOtherSource) {
            actionItemEntity.IsSingleRecord = 1L;
        } else {
            actionItemEntity.IsSingleRecord = 0L;
        }
        // The item goes first so that a caller saving in list order writes the parent before its
        // children.
        entities.add(actionItemEntity);

        // assign the parent Ids
        for (ActionItemPrimaryOwnersEntity entity : primaryOwnersEntities) {
            entity.ActionItemEntityID = actionItemEntity.EntityId;
        }
        for (ActionItemVerifiedUsersEntity entity : verifiedUsersEntities) {
            entity.ActionItemEntityId = actionItemEntity.EntityId;
        }
        for (ActionItemVerifyOwnersEntity entity : verifyOwnersEntities) {
            entity.ActionItemEntityId = actionItemEntity.EntityId;
        }
        for (AttachmentEntity entity : attachmentEntities) {
            entity.OwnerEntityId = actionItemEntity.EntityId;
        }
        for (ActionItemApproversEntity entity : approversEntities) {
            entity.ActionItemEntityId = actionItemEntity.EntityId;
        }
        ActionItemRootCausesEntity rootCausesEntity = null;
        // For each root cause, existing root-cause rows for this item are deleted if any are
        // found. The first pass removes them and later passes find none. With an empty list no
        // delete runs, so the stored root causes are kept. Root causes link to the item through
        // ReportEntityId.
        for (Iterator<ActionItemRootCausesEntity> iterator = CAPARootCausesEntities.iterator(); iterator.hasNext(); ) {
            rootCausesEntity = iterator.next();
            boolean isAvailable = checkifAvailableindbRootCause(actionItemEntity.EntityId);
            if (isAvailable) {
                String sql = ActionItemRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(actionItemEntity.EntityId)});
            }
            rootCausesEntity.ReportEntityId = actionItemEntity.EntityId;
        }
        for (ActionItemAssetEntity entity : assetEntities) {
            entity.ActionItemEntityID = actionItemEntity.EntityId;
        }
        for (ActionitemContractorsEntity contractorsEntity : contractorEntities) {
            contractorsEntity.ActionItemEntityID = actionItemEntity.EntityId;
        }
        for (OPMResponseLookUpEntity entity : opmResponseLookUpEntities) {
            // OPM responses also copy the parent's EventId, which can still be the default 0 when
            // the JSON had none.
            entity.ActionItemEntityID = actionItemEntity.EntityId;
            entity.EventId = actionItemEntity.EventId;
        }
        for (FormLinkedEntity entity : formLinkedEntities) {
            entity.ActionItemEntityID = actionItemEntity.EntityId;
        }
        for (RecordsLinkedEntity entity : recordsLinkedEntities) {
            entity.ActionItemEntityID = actionItemEntity.EntityId;
        }

        /** cascade delete**/
        ActionItemPrimaryOwnersEntity.clearPrimaryOwnersEntity(actionItemEntity);
        // Only the child types preceded by a clear call have their stored rows removed during
        // parsing. Verified users, attachments, verify owners, approvers and root causes are added
        // here without one.
        entities.addAll(primaryOwnersEntities);

        entities.addAll(verifiedUsersEntities);
        entities.addAll(attachmentEntities);
        entities.addAll(verifyOwnersEntities);
        entities.addAll(approversEntities);
        entities.addAll(CAPARootCausesEntities);

        // Each clear call deletes the stored rows of one child type for this item immediately. The
        // fresh children exist only in the returned list until the caller saves them.
        ActionItemAssetEntity.clearAssetEntity(actionItemEntity);
        entities.addAll(assetEntities);

        ActionitemContractorsEntity.clearContractorsEntity(actionItemEntity);
        entities.addAll(contractorEntities);

        OPMResponseLookUpEntity.clearOPMLookUpEntity(actionItemEntity);
        entities.addAll(opmResponseLookUpEntities);

        FormLinkedEntity.clearFormEntities(actionItemEntity);
        entities.addAll(formLinkedEntities);

        RecordsLinkedEntity.clearFormRecordsByEntity(actionItemEntity);
        entities.addAll(recordsLinkedEntities);

        try {
            // Sub-type data is keyed by SourceUID rather than EntityId. Any exception from this
            // delete is swallowed, so parsing continues and the new rows are still returned.
            String sql = SubTypeDataEntity.deleteAllSubtypeDataByEntityIdStatement(actionItemEntity.SourceUID);
            DatabaseManager.getInstance().execSql(sql);
        } catch (Exception ex) {

        }
        for (SubTypeDataEntity entity : subTypeDataEntities) {
            // The sub-type rows are tagged with the source's UID, not the item's EntityId.
            entity.AuditProgramEntityId = actionItemEntity.SourceUID;
        }

        entities.addAll(subTypeDataEntities);

        return entities;
    }

    public static boolean checkifAvailableindbRootCause(String EntityId) {
        // Returns true when the root-cause query finds at least one row for the bound EntityId. A
        // query error is logged and reported as false. The finally block closes the cursor on both
        // paths.
        String rawquery = null;
        boolean isPresent = false;
        rawquery = ActionItemRootCausesEntity.getSQLStatementOfDescriptionFromId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(rawquery,
                new String[]{EntityId});
        try {
            if (cursor.moveToNext()) {
                isPresent = true;
                return isPresent;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            cursor.close();
        }
        return false;
    }

    public static String getCalendarActionItemEntitiesByAssignedByIdWithFilter(ActionItemFilter filter) {
        // Binds only AssignedBy. The filter is inlined with the alias flag set.
        return String.format("select * from %s where %s=? %s order by %s desc,%s desc,%s desc",
                TABLE_NAME,
                COLUMN_ASSIGNED_BY,
                getFilterStringFromFilterObject(filter, true),
                COLUMN_ACTION_ITEM_DUE_DATE,
                "CreatedUTCDate",
                COLUMN_ID);
    }

    public static String getCalenderActionItemEntityByEntityId(String entityId){
        // Returns one item by EntityId, with the id escaped.
        return(String.format("select * from calendaractionitem WHERE EntityId='%s'", escapeSqlLiteral(entityId)));
    }

    @Override
    public int describeContents() {
        // Nothing special such as file descriptors is written to the parcel, so this returns 0.
        return 0;
    }

    @Override
    public String getTableName() {
        // Tells the base persistence code which table getValues targets.
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues columns) {
        // Base columns are written first; the keys below must match getColumnsWithTypeArray.
        // Android stores Boolean values as 1 or 0 in the INTEGER columns, and a null Boolean or
        // Long becomes SQL NULL.
        super.getValues(columns);

        columns.put(COLUMN_ID, Id);
        columns.put(COLUMN_LOCATION_ID, LocationId);
        columns.put(COLUMN_EVENT_ID, EventId);
        columns.put(COLUMN_ACTIONITEM_ID, ActionItemId);
        columns.put(COLUMN_MODULE_ID, ModuleId);
        columns.put(COLUMN_SOURCE_ID, SourceId);
        columns.put(COLUMN_SOURCE_MODULE, SourceModule);
        // Dates go through dateToDB, so they match what dbToDate reads back in the Cursor
        // constructor.
        columns.put(COLUMN_MINDUEDATE, dateToDB(MinDueDate));
        columns.put(COLUMN_SOURCE_ID_UI, SourceIdUI);
        columns.put(COLUMN_SOURCE_TYPE_ID, SourceTypeId);
        columns.put(COLUMN_SOURCE_TITLE, SourceTitle);
        columns.put(COLUMN_TMSENABLEDEPT, TMSEnabledDepartment);
        columns.put(COLUMN_TMSWORKORDERNO, TMSWorkOrder);
        columns.put(COLUMN_MGMTREVIEWROLE, MgmtReviewRole);
        columns.put(COLUMN_SOURCE_TYPE, SourceType);
        columns.put(COLUMN_RISK_ASSESMENT_ID, RiskAssesmentId);
        columns.put(COLUMN_RISK_DESC_ID, RiskDescriptionId);
        columns.put(COLUMN_RISK_FACTOR, RiskFactor);
        columns.put(COLUMN_WORKAREA, WorkArea);
        columns.put(COLUMN_OBSERVATIONDATE, dateToDB(ObservationDate));
        columns.put(COLUMN_OBSERVER, Observer);
        columns.put(COLUMN_SHIFT, Shift);
        columns.put(COLUMN_BEHVAIOUR, Behaviour);
        columns.put(COLUMN_PLANNED_ACTION, PlannedAction);
        columns.put(COLUMN_ACTION_ITEM_TITLE, ActionItemTitle);
        columns.put(COLUMN_CALENDARCATEGORY_ID, CalenderCategoryId);
        columns.put(COLUMN_CALENDARCATEGORY_DESC, CalenderCategoryDesc);
        columns.put(COLUMN_REFERENCE_CITATION, ReferenceCitation);
        columns.put(COLUMN_ACTION_TYPE_ID, ActionTypeId);
        columns.put(COLUMN_ACTION_ITEM_DESC, ActionItemDescription);
        columns.put(COLUMN_MODULE_REFERENCE, ModuleReference);
        columns.put(COLUMN_ACTION_ITEM_PRIORITY, ActionItemPriorityId);
        columns.put(COLUMN_ACTION_ITEM_DUE_DATE, dateToDB(ActionItemDueDate));
        // Primitive boolean flags always store 0 or 1, never NULL.
        columns.put(COLUMN_NOFITY_IMMEDIATELY, NotifyOwnersImmediately);
        columns.put(COLUMN_RESPONSIBLE_DEPT, ResponsibleDeptId);
        columns.put(COLUMN_COUNTER_MEASUREID, CounterMeasuresId);
        columns.put(COLUMN_ASSIGNED_BY, AssignedBy);
        columns.put(COLUMN_ASSIGNED_BY_DESC, AssignedByDesc);
        columns.put(COLUMN_VERIFY_YN, VerificationRequiredYN);
        columns.put(COLUMN_APPROVAL_STATUS_ID, ApprovalStatusId);
        columns.put(COLUMN_APPROVAL_COMMENTS, ApprovalComments);
        columns.put(COLUMN_APPROVAL_DATE, dateToDB(ApprovalDate));
        columns.put(COLUMN_ACTIONITEMSTATUSID, ActionItemStatusId);
        columns.put(COLUMN_ACTION_TAKEN, ActionTaken);
        columns.put(COLUMN_COMPLETED_BY, CompletedBy);
        columns.put(COLUMN_COMPLETED_DATE, dateToDB(CompletedDate));
        columns.put(COLUMN_DUEDATE_EXTENSION, DueDateExtension);
        columns.put(COLUMN_REQ_DUEDATE_EXTENSION, dateToDB(RequestedDueDateExtension));
        columns.put(COLUMN_REASON_DUEDATE_EXTENSION, ReasonDueDateExtension);
        columns.put(COLUMN_DUEDATE_EXTENSION_REQ_APPROVED, DueDateExtensionApproved);
        columns.put(COLUMN_NO_REASON_DUEDATE_EXTENSION, ReasonDueDateNotExtended);
        columns.put(COLUMN_VERIFY_STATUS_ID, VerificationStatusId);
        columns.put(COLUMN_VERIFICATION_PERFORMED_ID, VerificationPerformedId);
        columns.put(COLUMN_WHEN_PERFORMED, WhenVerificationPerformedId);
        columns.put(COLUMN_VERIFIED_DATE, dateToDB(VerificationDate));
        columns.put(COLUMN_COMMENTS, Comments);
        columns.put(COLUMN_CAPITALEXPYN, CapitalExpYN);
        columns.put(COLUMN_APPROXCOST, ApproximateCost);
        columns.put(COLUMN_ESTIMATED_BUDGET, EstimatedBudget);
        columns.put(COLUMN_ACTUAL_COST, ActualCost);
        columns.put(COLUMN_COST_RELATED_MEMO, CostRelatedMemo);
        // Permission flags are Boolean objects, so an unknown permission is stored as NULL rather
        // than as false.
        columns.put(COLUMN_CANVIEW, CanView);
        columns.put(COLUMN_CAN_UPDATE, CanUpdate);
        columns.put(COLUMN_CAN_DUEDATE_EEDIT, CanDueDateEdit);
        columns.put(COLUMN_CAN_STATUS_CHANGE, CanStatusChange);
        columns.put(COLUMN_CAN_VERIFY, CanVerify);
        columns.put(COLUMN_CAN_DELET, CanDelete);
        columns.put(COLUMN_VERIFY_MANDATORY_YN, VerifyMandatoryYN);
        columns.put(COLUMN_ISAPPROVALREQUIRED, isApprovalRequired);
        columns.put(COLUMN_MODULE_SPECIFIC_INFO, ModuleSpecificIdo);
        columns.put(COLUMN_ISEXPANSIONAPPLICABLE, IsExpansionApplicable);
        columns.put(COLUMN_EXPANDEDACTIONS, ExpandedActions);
        columns.put(COLUMN_ISEEMEMPINFOAPPLICABLE, IsEemEmpInfoAvailable);
        columns.put(COLUMN_EARLYMANAGEMENT_PROCESSID, EarlyManagementProcessID);
        columns.put(COLUMN_ISEEMEMPINFO_SUBMITTED, IsEemEmpInfoSubmitted);
        columns.put(COLUMN_DOCUMENT_NUMBER, DocumentNumber);
        // This text column is independent of primaryOwnersEntities; owner rows are saved
        // separately from the list that ParseFromJsonStream returns.
        columns.put(COLUMN_PRIMARYOWNERS, PrimaryOwners);
        columns.put(COLUMN_TRACK_ACTION, Track_ActionItem);
        columns.put(COLUMN_SOURCE_ENTITY_ID, SourceUID);
        columns.put(COLUMN_PROGRAM_UID, ProgramUID);
        columns.put(COLUMN_SECTION_ID, SectionId);
        columns.put(COLUMN_QUESTION_ID, QuestionId);
        columns.put(COLUMN_PARENT_SOURCE_UID, ParentSourceUID);
        columns.put(COLUMN_DEPARTMENT_ID, DepartmentId);
        columns.put(COLUMN_ASSIGNED_BY_NAME, AssignedByName);
        columns.put(COLUMN_COMPLETED_BY_NAME, CompletedName);
        columns.put(COLUMN_SUB_TYPE, SubTypeId);
        columns.put(COLUMN_SUB_TYPE_DATA_ID, SubTypeDataId);
        columns.put(COLUMN_AUDIT_INTERNAL_ID, AuditInternalId);
        columns.put(COLUMN_PROGRAM_NAME, ProgramName);
        columns.put(COLUMN_FORM_UID, formUid);
        columns.put(COLUMN_FORM_TITLE, formTitle);
        // CalendarYN and IsSingleRecord are what the calendar queries filter on, so the values
        // written here decide whether the item shows in calendar lists.
        columns.put(COLUMN_CALENDARYN, CalendarYN);
        columns.put(COLUMN_OPM_RESPONSE_ID, responseId);
        columns.put(COLUMN_MAX_DUE_DATE, dateToDB(MaxDueDate));
        columns.put(COLUMN_IS_SINGLE_RECORD, IsSingleRecord);
        columns.put(COLUMN_RECORD_UID, recordUid);
        columns.put(COLUMN_CONTROL_UID, ControlUID);
        columns.put(COLUMN_CONFIDENTIAL_INCIDENT_YN, ConfidentialIncidentYN);
        columns.put(COLUMN_NEW_ACTIONITEM, NewActionItem);
        columns.put(COLUMN_NEW_DAP_RECORD, NewDapRecord);
        columns.put(COLUMN_PARENTACTION_ITEM_UID, ParentActionItemUID);
        columns.put(COLUMN_PARENTACTION_ITEM_ID, ParentActionItemID);
        columns.put(COLUMN_PARENTACTION_EVENT_UID, ParentActionEventID);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, and the Parcel constructor reads them through super(in) before
        // anything below. After that, the field order here must match the constructor's reads one
        // for one; any field added, removed or moved must change in both places at the same spot.
        super.writeToParcel(dest, flags);

        // A nullable Long gets a presence byte: 0 for null, or 1 followed by the value.
        if (this.LocationId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.LocationId);
        }
        if (this.EventId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.EventId);
        }
        if (this.ModuleId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ModuleId);
        }
        // writeString already encodes null, so plain Strings need no presence byte.
        dest.writeString(this.SourceId);
        dest.writeString(this.ActionItemId);
        dest.writeString(this.SourceModule);
        dest.writeString(this.SourceIdUI);
        if (this.SourceTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.SourceTypeId);
        }
        dest.writeString(this.SourceTitle);
        dest.writeString(this.TMSEnabledDepartment);
        dest.writeString(this.TMSWorkOrder);
        dest.writeString(this.MgmtReviewRole);
        dest.writeString(this.SourceType);
        if (this.RiskAssesmentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.RiskAssesmentId);
        }
        if (this.RiskDescriptionId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.RiskDescriptionId);
        }
        dest.writeString(this.RiskFactor);
        dest.writeString(this.RiskDescription);
        dest.writeString(this.WorkArea);
        dest.writeString(this.Observer);
        dest.writeString(this.Shift);
        dest.writeString(this.Behaviour);
        dest.writeString(this.PlannedAction);
        dest.writeString(this.ActionItemTitle);
        if (this.CalenderCategoryId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.CalenderCategoryId);
        }
        dest.writeString(this.ReferenceCitation);
        if (this.ActionTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ActionTypeId);
        }
        dest.writeString(this.ActionItemDescription);
        dest.writeString(this.ModuleReference);
        if (this.ActionItemPriorityId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ActionItemPriorityId);
        }
        // A primitive boolean takes one byte, 1 or 0.
        dest.writeByte(this.NotifyOwnersImmediately ? (byte) 1 : (byte) 0);
        if (this.ResponsibleDeptId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ResponsibleDeptId);
        }
        if (this.CounterMeasuresId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.CounterMeasuresId);
        }
        if (this.AssignedBy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.AssignedBy);
        }
        dest.writeByte(this.VerificationRequiredYN ? (byte) 1 : (byte) 0);
        if (this.ApprovalStatusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ApprovalStatusId);
        }
        if (this.ActionItemStatusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ActionItemStatusId);
        }
        dest.writeString(this.ActionTaken);
        if (this.CompletedBy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.CompletedBy);
        }
        dest.writeString(this.DueDateExtension);
        dest.writeString(this.ReasonDueDateExtension);
        dest.writeString(this.DueDateExtensionApproved);
        dest.writeString(this.ReasonDueDateNotExtended);
        if (this.VerificationStatusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.VerificationStatusId);
        }
        if (this.WhenVerificationPerformedId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.WhenVerificationPerformedId);
        }
        dest.writeString(this.Comments);
        dest.writeByte(this.CapitalExpYN ? (byte) 1 : (byte) 0);
        // ApproximateCost gets a presence byte even though writeString handles null. The reader
        // expects that byte, so both sides must keep it.
        if (this.ApproximateCost == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.ApproximateCost);
        }

        if (this.VerificationPerformedId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.VerificationPerformedId);
        }
        dest.writeString(this.CostRelatedMemo);
        // Tri-state Booleans use 0 for null, 1 for true and 2 for false. For example, CanView
        // false writes 2, which reads back as false because it is neither 0 nor 1.
        dest.writeByte((byte) (this.CanView == null ? 0 : this.CanView ? 1 : 2));
        dest.writeByte((byte) (this.CanUpdate == null ? 0 : this.CanUpdate ? 1 : 2));
        dest.writeByte((byte) (this.CanDueDateEdit == null ? 0 : this.CanDueDateEdit ? 1 : 2));
        dest.writeByte((byte) (this.CanStatusChange == null ? 0 : this.CanStatusChange ? 1 : 2));
        dest.writeByte((byte) (this.CanVerify == null ? 0 : this.CanVerify ? 1 : 2));
        dest.writeByte((byte) (this.CanDelete == null ? 0 : this.CanDelete ? 1 : 2));
        dest.writeByte((byte) (this.VerifyMandatoryYN == null ? 0 : this.VerifyMandatoryYN ? 1 : 2));
        dest.writeByte((byte) (this.isApprovalRequired == null ? 0 : this.isApprovalRequired ? 1 : 2));

        dest.writeString(this.ModuleSpecificIdo);
        if (this.IsExpansionApplicable == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.IsExpansionApplicable);
        }

        dest.writeString(this.ExpandedActions);
        if (this.IsEemEmpInfoAvailable == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.IsEemEmpInfoAvailable);
        }
        if (this.EarlyManagementProcessID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.EarlyManagementProcessID);
        }
        if (this.IsEemEmpInfoSubmitted == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.IsEemEmpInfoSubmitted);
        }
        dest.writeString(this.DocumentNumber);

        if (this.Id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.Id);
        }
        dest.writeString(this.UUID);
        dest.writeString(this.PrimaryOwners);
        if (this.EstimatedBudget == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.EstimatedBudget);
        }

        if (this.ActualCost == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.ActualCost);
        }
        dest.writeByte(this.Track_ActionItem ? (byte) 1 : (byte) 0);
        dest.writeString(this.CalenderCategoryDesc);
        dest.writeString(this.AssignedByDesc);
        // Dates are written as epoch milliseconds, with -1 meaning null. MinDueDate, ApprovalDate,
        // CompletedDate, RequestedDueDateExtension, VerificationDate and MaxDueDate are not
        // written at all.
        dest.writeLong(this.ActionItemDueDate != null ? this.ActionItemDueDate.getTime() : -1);
        dest.writeLong(this.ObservationDate != null ? this.ObservationDate.getTime() : -1);
        dest.writeString(this.SourceUID);
        dest.writeString(this.ProgramUID);
        dest.writeString(this.SectionId);
        dest.writeString(this.QuestionId);
        dest.writeString(this.ParentSourceUID);
        dest.writeString(this.DepartmentId);
        dest.writeString(this.PlatformId);
        dest.writeString(this.ApprovalComments);
        dest.writeString(this.AssignedByName);
        dest.writeString(this.CompletedName);
        if (this.SubTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.SubTypeId);
        }
        if (this.SubTypeDataId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.SubTypeDataId);
        }
        dest.writeString(this.AuditInternalId);
        dest.writeString(this.ProgramName);
        dest.writeString(this.formUid);
        dest.writeString(this.formTitle);
        if (this.CalendarYN == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.CalendarYN);
        }
        if (this.responseId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.responseId);
        }
        if (this.IsSingleRecord == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.IsSingleRecord);
        }
        dest.writeString(this.recordUid);
        dest.writeString(this.ControlUID);

        if (this.ConfidentialIncidentYN == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ConfidentialIncidentYN);
        }

        // The last fields written. Anything appended here must also be read at the very end of the
        // Parcel constructor.
        dest.writeString(this.ParentActionItemUID);
        dest.writeString(this.ParentActionItemID);
        if (this.ParentActionEventID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.ParentActionEventID);
        }
    }

    /**
     * Parcelable interface
     */
    protected CalendarActionItemEntity(Parcel in) {
        // Field initializers run after super(in) and before this body. Fields this body never
        // reads keep their initializer values; for example, NewDapRecord stays true and
        // ApprovalDate becomes today.
        super(in);

        // A 0 byte means null; otherwise a long follows. This mirrors the presence bytes in
        // writeToParcel.
        if (in.readByte() == 0) {
            this.LocationId = null;
        } else {
            this.LocationId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.EventId = null;
        } else {
            this.EventId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.ModuleId = null;
        } else {
            this.ModuleId = in.readLong();
        }
        this.SourceId = in.readString();
        this.ActionItemId = in.readString();
        this.SourceModule = in.readString();
        this.SourceIdUI = in.readString();
        if (in.readByte() == 0) {
            this.SourceTypeId = null;
        } else {
            this.SourceTypeId = in.readLong();
        }
        this.SourceTitle = in.readString();
        this.TMSEnabledDepartment = in.readString();
        this.TMSWorkOrder = in.readString();
        this.MgmtReviewRole = in.readString();
        this.SourceType = in.readString();
        if (in.readByte() == 0) {
            this.RiskAssesmentId = null;
        } else {
            this.RiskAssesmentId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.RiskDescriptionId = null;
        } else {
            this.RiskDescriptionId = in.readLong();
        }
        this.RiskFactor = in.readString();
        this.RiskDescription = in.readString();
        this.WorkArea = in.readString();
        this.Observer = in.readString();
        this.Shift = in.readString();
        this.Behaviour = in.readString();
        this.PlannedAction = in.readString();
        this.ActionItemTitle = in.readString();
        if (in.readByte() == 0) {
            this.CalenderCategoryId = null;
        } else {
            this.CalenderCategoryId = in.readLong();
        }
        this.ReferenceCitation = in.readString();
        if (in.readByte() == 0) {
            this.ActionTypeId = null;
        } else {
            this.ActionTypeId = in.readLong();
        }
        this.ActionItemDescription = in.readString();
        this.ModuleReference = in.readString();
        if (in.readByte() == 0) {
            this.ActionItemPriorityId = null;
        } else {
            this.ActionItemPriorityId = in.readLong();
        }
        // Any nonzero byte reads back as true.
        this.NotifyOwnersImmediately = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.ResponsibleDeptId = null;
        } else {
            this.ResponsibleDeptId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.CounterMeasuresId = null;
        } else {
            this.CounterMeasuresId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.AssignedBy = null;
        } else {
            this.AssignedBy = in.readLong();
        }
        this.VerificationRequiredYN = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.ApprovalStatusId = null;
        } else {
            this.ApprovalStatusId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.ActionItemStatusId = null;
        } else {
            this.ActionItemStatusId = in.readLong();
        }
        this.ActionTaken = in.readString();
        if (in.readByte() == 0) {
            this.CompletedBy = null;
        } else {
            this.CompletedBy = in.readLong();
        }
        this.DueDateExtension = in.readString();
        this.ReasonDueDateExtension = in.readString();

        this.DueDateExtensionApproved = in.readString();
        this.ReasonDueDateNotExtended = in.readString();
        if (in.readByte() == 0) {
            this.VerificationStatusId = null;
        } else {
            this.VerificationStatusId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.WhenVerificationPerformedId = null;
        } else {
            this.WhenVerificationPerformedId = in.readLong();
        }
        this.Comments = in.readString();
        this.CapitalExpYN = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.ApproximateCost = null;
        } else {
            this.ApproximateCost = in.readString();
        }
        if (in.readByte() == 0) {
            this.VerificationPerformedId = null;
        } else {
            this.VerificationPerformedId = in.readLong();
        }
        this.CostRelatedMemo = in.readString();
        byte canView = in.readByte();
        // Byte 0 maps to null, 1 to true, and any other value to false.
        this.CanView = canView == 0 ? null : canView == 1;
        byte canUpdate = in.readByte();
        this.CanUpdate = canUpdate == 0 ? null : canUpdate == 1;
        byte canDueDateEdit = in.readByte();
        this.CanDueDateEdit = canDueDateEdit == 0 ? null : canDueDateEdit == 1;
        byte canStatusChange = in.readByte();
        this.CanStatusChange = canStatusChange == 0 ? null : canStatusChange == 1;
        byte canVerify = in.readByte();
        this.CanVerify = canVerify == 0 ? null : canVerify == 1;
        byte canDelete = in.readByte();
        this.CanDelete = canDelete == 0 ? null : canDelete == 1;
        byte verifyMandatory = in.readByte();
        this.VerifyMandatoryYN = verifyMandatory == 0 ? null : verifyMandatory == 1;
        byte approvalRequired = in.readByte();
        this.isApprovalRequired = approvalRequired == 0 ? null : approvalRequired == 1;
        this.ModuleSpecificIdo = in.readString();
        if (in.readByte() == 0) {
            this.IsExpansionApplicable = null;
        } else {
            this.IsExpansionApplicable = in.readLong();
        }
        this.ExpandedActions = in.readString();
        if (in.readByte() == 0) {
            this.IsEemEmpInfoAvailable = null;
        } else {
            this.IsEemEmpInfoAvailable = in.readLong();
        }
        if (in.readByte() == 0) {
            this.EarlyManagementProcessID = null;
        } else {
            this.EarlyManagementProcessID = in.readLong();
        }
        if (in.readByte() == 0) {
            this.IsEemEmpInfoSubmitted = null;
        } else {
            this.IsEemEmpInfoSubmitted = in.readLong();
        }
        this.DocumentNumber = in.readString();
        if (in.readByte() == 0) {
            this.Id = null;
        } else {
            this.Id = in.readLong();
        }
        this.UUID = in.readString();
        this.PrimaryOwners = in.readString();
        if (in.readByte() == 0) {
            this.EstimatedBudget = null;
        } else {
            this.EstimatedBudget = in.readString();
        }

        if (in.readByte() == 0) {
            this.ActualCost = null;
        } else {
            this.ActualCost = in.readString();
        }
        this.Track_ActionItem = in.readByte() != 0;

        this.CalenderCategoryDesc = in.readString();
        this.AssignedByDesc = in.readString();
        long tmpActionItemDueDate = in.readLong();
        // -1 restores null; any other value becomes a Date at that millisecond.
        this.ActionItemDueDate = tmpActionItemDueDate == -1 ? null : new Date(tmpActionItemDueDate);
        long tmpObservationDate = in.readLong();
        this.ObservationDate = tmpObservationDate == -1 ? null : new Date(tmpObservationDate);
        this.SourceUID = in.readString();
        this.ProgramUID = in.readString();
        this.SectionId = in.readString();
        this.QuestionId = in.readString();
        this.ParentSourceUID = in.readString();
        this.DepartmentId = in.readString();
        this.PlatformId = in.readString();
        this.ApprovalComments = in.readString();
        this.AssignedByName = in.readString();
        this.CompletedName = in.readString();
        // Compact form of the same presence-byte read. The byte is read first, and the long only
        // when the byte is nonzero.
        this.SubTypeId = in.readByte() == 0 ? null : in.readLong();

        if (in.readByte() == 0) {
            this.SubTypeDataId = null;
        } else {
            this.SubTypeDataId = in.readLong();
        }
        this.AuditInternalId = in.readString();
        this.ProgramName = in.readString();
        this.formUid = in.readString();
        this.formTitle = in.readString();
        if (in.readByte() == 0) {
            this.CalendarYN = null;
        } else {
            this.CalendarYN = in.readLong();
        }
        if (in.readByte() == 0) {
            this.responseId = null;
        } else {
            this.responseId = in.readLong();
        }

        if (in.readByte() == 0) {
            this.IsSingleRecord = null;
        } else {
            this.IsSingleRecord = in.readLong();
        }

        this.recordUid = in.readString();
        this.ControlUID = in.readString();

        if (in.readByte() == 0) {
            this.ConfidentialIncidentYN = null;
        } else {
            this.ConfidentialIncidentYN = in.readLong();
        }

        this.ParentActionItemUID = in.readString();
        this.ParentActionItemID = in.readString();
        // Must remain the final read, matching the last write in writeToParcel.
        this.ParentActionEventID = in.readByte() == 0 ? null : in.readLong();
    }

    // create empty
    public CalendarActionItemEntity() {
        // Only field initializers apply. EventId, RiskAssesmentId, ResponsibleDeptId and similar
        // ids are 0, ApprovalStatusId is 1000, formTitle is empty and NewDapRecord is true.
        super();
    }

    // create and populate all the columns using a cursor
    public CalendarActionItemEntity(Cursor cursor) {
        // Base columns are read first. Each field below is read by column name through the dbTo
        // helpers, mirroring the keys that getValues writes.
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        LocationId = dbToLong(cursor, COLUMN_LOCATION_ID);
        EventId = dbToLong(cursor, COLUMN_EVENT_ID);
        ActionItemId = dbToString(cursor, COLUMN_ACTIONITEM_ID);
        ModuleId = dbToLong(cursor, COLUMN_MODULE_ID);
        SourceId = dbToString(cursor, COLUMN_SOURCE_ID);
        SourceModule = dbToString(cursor, COLUMN_SOURCE_MODULE);
        MinDueDate = dbToDate(cursor, COLUMN_MINDUEDATE);
        SourceIdUI = dbToString(cursor, COLUMN_SOURCE_ID_UI);
        SourceTypeId = dbToLong(cursor, COLUMN_SOURCE_TYPE_ID);
        SourceTitle = dbToString(cursor, COLUMN_SOURCE_TITLE);
        TMSEnabledDepartment = dbToString(cursor, COLUMN_TMSENABLEDEPT);
        TMSWorkOrder = dbToString(cursor, COLUMN_TMSWORKORDERNO);
        MgmtReviewRole = dbToString(cursor, COLUMN_MGMTREVIEWROLE);
        SourceType = dbToString(cursor, COLUMN_SOURCE_TYPE);
        TMSWorkOrder = dbToString(cursor, COLUMN_TMSWORKORDERNO);
        RiskAssesmentId = dbToLong(cursor, COLUMN_RISK_ASSESMENT_ID);
        RiskDescriptionId = dbToLong(cursor, COLUMN_RISK_DESC_ID);
        RiskFactor = dbToString(cursor, COLUMN_RISK_FACTOR);
        RiskDescription = dbToString(cursor, COLUMN_RISK_DESC_ID);
        WorkArea = dbToString(cursor, COLUMN_WORKAREA);
        ObservationDate = dbToDate(cursor, COLUMN_OBSERVATIONDATE);
        Observer = dbToString(cursor, COLUMN_OBSERVER);
        Shift = dbToString(cursor, COLUMN_SHIFT);
        Behaviour = dbToString(cursor, COLUMN_BEHVAIOUR);
        PlannedAction = dbToString(cursor, COLUMN_PLANNED_ACTION);
        ActionItemTitle = dbToString(cursor, COLUMN_ACTION_ITEM_TITLE);
        CalenderCategoryId = dbToLong(cursor, COLUMN_CALENDARCATEGORY_ID);
        CalenderCategoryDesc = dbToString(cursor, COLUMN_CALENDARCATEGORY_DESC);
        ReferenceCitation = dbToString(cursor, COLUMN_REFERENCE_CITATION);
        ActionTypeId = dbToLong(cursor, COLUMN_ACTION_TYPE_ID);
        ActionItemDescription = dbToString(cursor, COLUMN_ACTION_ITEM_DESC);
        ModuleReference = dbToString(cursor, COLUMN_MODULE_REFERENCE);
        ActionItemPriorityId = dbToLong(cursor, COLUMN_ACTION_ITEM_PRIORITY);
        // Dates come back through dbToDate, the counterpart of dateToDB in getValues.
        ActionItemDueDate = dbToDate(cursor, COLUMN_ACTION_ITEM_DUE_DATE);
        NotifyOwnersImmediately = dbToBoolean(cursor, COLUMN_NOFITY_IMMEDIATELY);
        ResponsibleDeptId = dbToLong(cursor, COLUMN_RESPONSIBLE_DEPT);
        CounterMeasuresId = dbToLong(cursor, COLUMN_COUNTER_MEASUREID);
        AssignedBy = dbToLong(cursor, COLUMN_ASSIGNED_BY);
        AssignedByDesc = dbToString(cursor, COLUMN_ASSIGNED_BY_DESC);
        VerificationRequiredYN = dbToBoolean(cursor, COLUMN_VERIFY_YN);
        ApprovalStatusId = dbToLong(cursor, COLUMN_APPROVAL_STATUS_ID);
        Comments = dbToString(cursor, COLUMN_COMMENTS);
        ApprovalDate = dbToDate(cursor, COLUMN_APPROVAL_DATE);
        ActionItemStatusId = dbToLong(cursor, COLUMN_ACTIONITEMSTATUSID);
        ActionTaken = dbToString(cursor, COLUMN_ACTION_TAKEN);
        CompletedBy = dbToLong(cursor, COLUMN_COMPLETED_BY);
        CompletedDate = dbToDate(cursor, COLUMN_COMPLETED_DATE);
        DueDateExtension = dbToString(cursor, COLUMN_DUEDATE_EXTENSION);
        RequestedDueDateExtension = dbToDate(cursor, COLUMN_REQ_DUEDATE_EXTENSION);
        ReasonDueDateExtension = dbToString(cursor, COLUMN_REASON_DUEDATE_EXTENSION);
        DueDateExtensionApproved = dbToString(cursor, COLUMN_DUEDATE_EXTENSION_REQ_APPROVED);
        ReasonDueDateNotExtended = dbToString(cursor, COLUMN_NO_REASON_DUEDATE_EXTENSION);
        VerificationStatusId = dbToLong(cursor, COLUMN_VERIFY_STATUS_ID);
        VerificationPerformedId = dbToLong(cursor, COLUMN_VERIFICATION_PERFORMED_ID);
        WhenVerificationPerformedId = dbToLong(cursor, COLUMN_WHEN_PERFORMED);
        VerificationDate = dbToDate(cursor, COLUMN_VERIFIED_DATE);
        Comments = dbToString(cursor, COLUMN_COMMENTS);
        CapitalExpYN = dbToBoolean(cursor, COLUMN_CAPITALEXPYN);
        ApproximateCost = dbToString(cursor, COLUMN_APPROXCOST);
        EstimatedBudget = dbToString(cursor, COLUMN_ESTIMATED_BUDGET);
        ActualCost = dbToString(cursor, COLUMN_ACTUAL_COST);
        CostRelatedMemo = dbToString(cursor, COLUMN_COST_RELATED_MEMO);
        CanView = dbToBoolean(cursor, COLUMN_CANVIEW);
        CanUpdate = dbToBoolean(cursor, COLUMN_CAN_UPDATE);
        CanDueDateEdit = dbToBoolean(cursor, COLUMN_CAN_DUEDATE_EEDIT);
        CanStatusChange = dbToBoolean(cursor, COLUMN_CAN_STATUS_CHANGE);
        CanVerify = dbToBoolean(cursor, COLUMN_CAN_VERIFY);
        CanDelete = dbToBoolean(cursor, COLUMN_CAN_DELET);
        VerifyMandatoryYN = dbToBoolean(cursor, COLUMN_VERIFY_MANDATORY_YN);
        isApprovalRequired = dbToBoolean(cursor, COLUMN_ISAPPROVALREQUIRED);
        ModuleSpecificIdo = dbToString(cursor, COLUMN_MODULE_SPECIFIC_INFO);
        IsExpansionApplicable = dbToLong(cursor, COLUMN_ISEXPANSIONAPPLICABLE);
        ExpandedActions = dbToString(cursor, COLUMN_EXPANDEDACTIONS);
        IsEemEmpInfoAvailable = dbToLong(cursor, COLUMN_ISEEMEMPINFOAPPLICABLE);
        EarlyManagementProcessID = dbToLong(cursor, COLUMN_EARLYMANAGEMENT_PROCESSID);
        IsEemEmpInfoSubmitted = dbToLong(cursor, COLUMN_ISEEMEMPINFO_SUBMITTED);
        DocumentNumber = dbToString(cursor, COLUMN_DOCUMENT_NUMBER);
        PrimaryOwners = dbToString(cursor, COLUMN_PRIMARYOWNERS);
        Track_ActionItem = dbToBoolean(cursor, COLUMN_TRACK_ACTION);
        SourceUID = dbToString(cursor, COLUMN_SOURCE_ENTITY_ID);
        ProgramUID = dbToString(cursor, COLUMN_PROGRAM_UID);
        SectionId = dbToString(cursor, COLUMN_SECTION_ID);
        QuestionId = dbToString(cursor, COLUMN_QUESTION_ID);
        ParentSourceUID = dbToString(cursor, COLUMN_PARENT_SOURCE_UID);
        DepartmentId = dbToString(cursor, COLUMN_DEPARTMENT_ID);
        ApprovalComments = dbToString(cursor, COLUMN_APPROVAL_COMMENTS);
        AssignedByName = dbToString(cursor, COLUMN_ASSIGNED_BY_NAME);
        CompletedName = dbToString(cursor, COLUMN_COMPLETED_BY_NAME);
        SubTypeId = dbToLong(cursor, COLUMN_SUB_TYPE);
        SubTypeDataId = dbToLong(cursor, COLUMN_SUB_TYPE_DATA_ID);
        AuditInternalId = dbToString(cursor, COLUMN_AUDIT_INTERNAL_ID);
        ProgramName = dbToString(cursor, COLUMN_PROGRAM_NAME);
        formUid = dbToString(cursor, COLUMN_FORM_UID);
        recordUid = dbToString(cursor, COLUMN_RECORD_UID);
        formTitle = dbToString(cursor, COLUMN_FORM_TITLE);
        CalendarYN = dbToLong(cursor, COLUMN_CALENDARYN);
        responseId = dbToLong(cursor, COLUMN_OPM_RESPONSE_ID);
        MaxDueDate = dbToDate(cursor, COLUMN_MAX_DUE_DATE);
        IsSingleRecord = dbToLong(cursor, COLUMN_IS_SINGLE_RECORD);
        ControlUID = dbToString(cursor, COLUMN_CONTROL_UID);
        ConfidentialIncidentYN = dbToLong(cursor, COLUMN_CONFIDENTIAL_INCIDENT_YN);
        // NewActionItem and NewDapRecord come back from the row, unlike after unparcelling, where
        // they are not carried.
        NewActionItem = dbToBoolean(cursor, COLUMN_NEW_ACTIONITEM);
        NewDapRecord = dbToBoolean(cursor, COLUMN_NEW_DAP_RECORD);
        ParentActionItemUID = dbToString(cursor, COLUMN_PARENTACTION_ITEM_UID);
        ParentActionItemID = dbToString(cursor, COLUMN_PARENTACTION_ITEM_ID);
        ParentActionEventID = dbToLong(cursor, COLUMN_PARENTACTION_EVENT_UID);
    }

    /**
     * Builds the upload JSON for one item by hand instead of letting Gson reflect over the fields.
     * It de-duplicates the child lists in place on the source entity and queries the repository
     * for linked forms and records. Serializing therefore changes list order on src and reads the
     * database.
     */
    public static class ActionItemSerializer implements JsonSerializer<CalendarActionItemEntity> {
        @Override
        public JsonElement serialize(CalendarActionItemEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonBuilder = new JsonObject();
            JsonArray jsonBuilderVerifiers = new JsonArray();
            JsonArray jsonBuilderPrimaryOwners = new JsonArray();
            JsonArray jsonBuilderRootcauses = new JsonArray();
            JsonArray jsonBuilderFormsLinked = new JsonArray();
            JsonArray jsonBuilderRecordsLinked = new JsonArray();
            JsonArray jsonBuilderAssets = new JsonArray();
            JsonArray jsonBuilderContractors = new JsonArray();

            JsonArray jsonBuilderArrayVerifiedUsers = new JsonArray();

            JsonArray jsonBuilderApproversUsers = new JsonArray();
            getDateFormatWithTime();
            // Uid
            jsonBuilder.addProperty("Uid", src.EntityId);
            // Gson's addProperty turns a null value into JSON null. Keys written without a null
            // check, like these ids, are always present and may be null.
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_LOCATION_ID, src.LocationId);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_EVENT_ID, src.EventId);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_MODULE_ID, src.ModuleId);
            // SourceID and ActionItemID are left out entirely when null or empty.
            if (src.SourceId != null && !src.SourceId.isEmpty()) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SOURCE_ID, src.SourceId);
            }
            if (src.ActionItemId != null && !src.ActionItemId.isEmpty()) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTIONITEM_ID, src.ActionItemId);
            }

            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SOURCE_MODULE, src.SourceModule);
            if(src.SourceIdUI!=null){
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SOURCE_ID_UI, src.SourceIdUI);
            }
            if(src.SourceTypeId!=null){
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SOURCE_TYPE_ID, src.SourceTypeId);
            }
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_TMSENABLEDEPT, src.TMSEnabledDepartment);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_RISK_ASSESMENT_ID, src.RiskAssesmentId);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_RISK_DESC_ID, src.RiskDescriptionId);
            jsonBuilder.addProperty("CreatedBy", src.CreatedBy);

            if (src.WorkArea != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_WORKAREA, src.WorkArea);
            }

            String dateObServationDate = null;
            // The observation date is sent date-only and only when set.
            if (src.ObservationDate != null) {
                dateObServationDate = src.dateWithoutTimeToJSON(src.ObservationDate);
            }
            if (src.ObservationDate != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_OBSERVATIONDATE, dateObServationDate);
            }

            if (src.Observer != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_OBSERVER, src.Observer);
            }
            if (src.Shift != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SHIFT, src.Shift);
            }
            if (src.Behaviour != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_BEHVAIOUR, src.Behaviour);
            }
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTION_ITEM_TITLE, src.ActionItemTitle);
            // A missing category is sent as 0 rather than null.
            if (src.CalenderCategoryId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_CALENDARCATEGORY_ID, src.CalenderCategoryId);
            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_CALENDARCATEGORY_ID, 0L);
            }
            if (src.ReferenceCitation != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_REFERENCE_CITATION, src.ReferenceCitation);
            }
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTION_TYPE_ID, src.ActionTypeId);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTION_ITEM_DESC, src.ActionItemDescription);
            if (src.ActionItemPriorityId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTION_ITEM_PRIORITY, src.ActionItemPriorityId);
            }

            // The due date is sent date-only, dropping the time part the parser kept. A null due
            // date is sent as JSON null.
            String dueDate = null;
            if (src.ActionItemDueDate != null) {
                dueDate = src.dateWithoutTimeToJSON(src.ActionItemDueDate);
            }
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTION_ITEM_DUE_DATE, dueDate);

            // Duplicates are removed by passing the list through a HashSet. Equality therefore
            // follows ActionItemVerifyOwnersEntity's equals and hashCode, and the resulting order
            // is not guaranteed. The de-duplicated list replaces the contents of src.verifiers.
            // VerifyOwners is always sent, as an empty array when there are none.
            if (src.verifiers != null && src.verifiers.size() > 0) {
                Set<ActionItemVerifyOwnersEntity> s = new HashSet<>();
                s.addAll(src.verifiers);
                src.verifiers.clear();
                src.verifiers.addAll(s);
                for (ActionItemVerifyOwnersEntity verifyOwner : src.verifiers) {
                    // Each owner is serialized through the context, and then its parent-link key
                    // is dropped from the resulting object.
                    JsonObject verifyObj = (JsonObject) context.serialize(verifyOwner);
                    verifyObj.remove("ActionItemEntityId");
                    jsonBuilder.remove("ActionItemId");
                    jsonBuilderVerifiers.add(verifyObj);
                }
                jsonBuilder.add("VerifyOwners", jsonBuilderVerifiers);
            } else {
                jsonBuilder.add("VerifyOwners", jsonBuilderVerifiers);
            }

            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_NOFITY_IMMEDIATELY, src.NotifyOwnersImmediately);

            // The other child lists are sent whenever they are non-null. Because the fields start
            // as empty lists, an empty array is sent unless something set the field to null.
            if (src.primaryOwnersEntities != null) {
                Set<ActionItemPrimaryOwnersEntity> s = new HashSet<>();
                s.addAll(src.primaryOwnersEntities);
                src.primaryOwnersEntities.clear();
                src.primaryOwnersEntities.addAll(s);
                for (ActionItemPrimaryOwnersEntity primaryOwner : src.primaryOwnersEntities) {
                    JsonObject ownerObj = (JsonObject) context.serialize(primaryOwner);
                    // Drops the parent link key before the owner is sent.
                    ownerObj.remove("ActionItemEntityID");
                    jsonBuilderPrimaryOwners.add(ownerObj);
                }
                jsonBuilder.add(CalendarActionItemEntity.COLUMN_PRIMARYOWNERS, jsonBuilderPrimaryOwners);
            }

            if (src.CAPARootCausesEntities != null) {
                Set<ActionItemRootCausesEntity> s = new HashSet<>();
                s.addAll(src.CAPARootCausesEntities);
                src.CAPARootCausesEntities.clear();
                src.CAPARootCausesEntities.addAll(s);

                for (ActionItemRootCausesEntity actionItemRootCausesEntity : src.CAPARootCausesEntities) {
                    // Root causes are built by hand and carry only isSelected, Id and Description.
                    JsonObject rootObj = new JsonObject();
                    rootObj.addProperty("isSelected", actionItemRootCausesEntity.isSelected);
                    rootObj.addProperty("Id", (actionItemRootCausesEntity.Id));
                    rootObj.addProperty("Description", actionItemRootCausesEntity.Description);
                    jsonBuilderRootcauses.add(rootObj);
                }
                jsonBuilder.add("CAPARootCauses", jsonBuilderRootcauses);
            }
            /**fetching formlinked entities and populating response object with linked forms and records**/
            if (src.responseId != null && src.responseId != 0) {
                // Linked forms and records are read from the repository by EntityId and
                // responseId, not from the entity's own lists. FormsLinked and RecordsLinked are
                // sent only when responseId is set and nonzero.
                ArrayList<FormLinkedEntity> formLinkedEntities = CalendarActionItemRepository.getInstance().getLinkedForms(src.EntityId, src.responseId);
                for (FormLinkedEntity formLinkedEntity : formLinkedEntities) {
                    JsonObject formLinked = new JsonObject();
                    formLinked.addProperty("FormUid", formLinkedEntity.FormUID);
                    formLinked.addProperty("FormTitle", formLinkedEntity.Title);
                    formLinked.addProperty("ResponseId", formLinkedEntity.ResponseId);
                    jsonBuilderFormsLinked.add(formLinked);
                }
                jsonBuilder.add("FormsLinked", jsonBuilderFormsLinked);
                if (formLinkedEntities.size() > 0) {
                    for (int i = 0; i < formLinkedEntities.size(); i++) {
                        // Records for every linked form are collected into one flat RecordsLinked
                        // array. For example, one form with two records and another with one give
                        // three objects.
                        ArrayList<RecordsLinkedEntity> recordsLinkedEntities = CalendarActionItemRepository.getInstance().findRecordsByFormAndActionItem(src.EntityId, formLinkedEntities.get(i).FormUID);
                        for (RecordsLinkedEntity recordsLinkedEntity : recordsLinkedEntities) {
                            JsonObject recordsLinked = new JsonObject();
                            recordsLinked.addProperty("FormUid", recordsLinkedEntity.FormUID);
                            recordsLinked.addProperty("RecordUid", recordsLinkedEntity.RecordUID);
                            jsonBuilderRecordsLinked.add(recordsLinked);
                        }
                    }
                }
                jsonBuilder.add("RecordsLinked", jsonBuilderRecordsLinked);
            }

            if (src.assetEntities != null) {
                Set<ActionItemAssetEntity> s = new HashSet<>();
                s.addAll(src.assetEntities);
                src.assetEntities.clear();
                src.assetEntities.addAll(s);

                for (ActionItemAssetEntity assets : src.assetEntities) {
                    // Assets are sent with only Id and Description; contractors below follow the
                    // same shape.
                    JsonObject assetObj = new JsonObject();
                    assetObj.addProperty("Id", assets.Id);
                    assetObj.addProperty("Description", assets.Description);
                    jsonBuilderAssets.add(assetObj);
                }

                jsonBuilder.add("Assets", jsonBuilderAssets);
            }

            if (src.contractorEntities != null) {
                Set<ActionitemContractorsEntity> s = new HashSet<>();
                s.addAll(src.contractorEntities);
                src.contractorEntities.clear();
                src.contractorEntities.addAll(s);

                for (ActionitemContractorsEntity contractorsEntity : src.contractorEntities) {
                    JsonObject contractorsObj = new JsonObject();
                    contractorsObj.addProperty("Id", contractorsEntity.Id);
                    contractorsObj.addProperty("Description", contractorsEntity.Description);
                    jsonBuilderContractors.add(contractorsObj);
                }

                jsonBuilder.add("Contractors", jsonBuilderContractors);
            }

            // The department id is sent only when it is positive; 0 and null are both omitted.
            if (src.ResponsibleDeptId != null && src.ResponsibleDeptId > 0) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_RESPONSIBLE_DEPT, src.ResponsibleDeptId);
            }

            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_COUNTER_MEASUREID, src.CounterMeasuresId);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ASSIGNED_BY, src.AssignedBy);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_VERIFY_YN, src.VerificationRequiredYN);

            // The approval status is sent only when it is positive, so the default 1000 is
            // normally included.
            if (src.ApprovalStatusId != null && src.ApprovalStatusId > 0) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_APPROVAL_STATUS_ID, src.ApprovalStatusId);
            }
            if (src.approversEntities != null) {
                Set<ActionItemApproversEntity> s = new HashSet<>();
                s.addAll(src.approversEntities);
                src.approversEntities.clear();
                src.approversEntities.addAll(s);

                // Approvers drop their local bookkeeping keys before upload: the parent links,
                // EntityId, and the Modified and Saved flags.
                for (ActionItemApproversEntity approverOwner : src.approversEntities) {
                    JsonObject approverObj = (JsonObject) context.serialize(approverOwner);
                    approverObj.remove("ActionItemEntityId");
                    approverObj.remove("ActionItemId");
                    approverObj.remove("EntityId");
                    approverObj.remove("Modified");
                    approverObj.remove("Saved");
                    jsonBuilderApproversUsers.add(approverObj);
                }
                jsonBuilder.add("Approvers", jsonBuilderApproversUsers);
            }


            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_APPROVAL_COMMENTS, src.ApprovalComments);


            String dateApprovedDate = null;
            if (src.ApprovalDate != null) {
                dateApprovedDate = src.dateWithoutTimeToJSON(src.ApprovalDate);
            }
            // ApprovalDate is sent only when approval is required. The computed string can still
            // be null if no date is set.
            if(src.isApprovalRequired) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_APPROVAL_DATE, dateApprovedDate);
            }
            // Status, action taken and completer are always present and may be null.
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTIONITEMSTATUSID, src.ActionItemStatusId);

            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTION_TAKEN, src.ActionTaken);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_COMPLETED_BY, src.CompletedBy);

            String dateCompletedDate = null;
            if (src.CompletedDate != null) {
                dateCompletedDate = src.dateWithoutTimeToJSON(src.CompletedDate);
            }
            // The completed date is date-only and always present, as null when not completed.
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_COMPLETED_DATE, dateCompletedDate);

            // The due-date extension texts are sent only when non-null, while the requested
            // extension date is always sent, possibly as null.
            if (src.DueDateExtension != null)
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_DUEDATE_EXTENSION, src.DueDateExtension);

            String dueDateExtensionDate = null;
            if (src.RequestedDueDateExtension != null) {
                dueDateExtensionDate = src.dateWithoutTimeToJSON(src.RequestedDueDateExtension);
            }
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_REQ_DUEDATE_EXTENSION, dueDateExtensionDate);

            if (src.ReasonDueDateExtension != null)
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_REASON_DUEDATE_EXTENSION, src.ReasonDueDateExtension);

            if (src.DueDateExtensionApproved != null)
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_DUEDATE_EXTENSION_REQ_APPROVED, src.DueDateExtensionApproved);

            if (src.ReasonDueDateNotExtended != null)
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_NO_REASON_DUEDATE_EXTENSION, src.ReasonDueDateNotExtended);

            // The verification status and the performed id are sent only when positive; the
            // when-performed id only needs to be non-null.
            if (src.VerificationStatusId != null && src.VerificationStatusId > 0) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_VERIFY_STATUS_ID, src.VerificationStatusId);
            }
            if (src.VerificationPerformedId != null && src.VerificationPerformedId > 0) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_VERIFICATION_PERFORMED_ID, src.VerificationPerformedId);
            }

            if (src.WhenVerificationPerformedId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_WHEN_PERFORMED, src.WhenVerificationPerformedId);
            }

            String dateVerifyDate = null;
            if (src.VerificationDate != null) {
                dateVerifyDate = src.dateWithoutTimeToJSON(src.VerificationDate);
            }
            // The verified date is always present, date-only, or null when unset.
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_VERIFIED_DATE, dateVerifyDate);

            if (src.Comments != null)
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_COMMENTS, src.Comments);

            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_CAPITALEXPYN, src.CapitalExpYN);

            // Cost strings pass through exactly as stored, with no number conversion.
            if (src.ApproximateCost != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_APPROXCOST, src.ApproximateCost);
            }
            if (src.EstimatedBudget != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ESTIMATED_BUDGET, src.EstimatedBudget);
            }
            if (src.ActualCost != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ACTUAL_COST, src.ActualCost);
            }

            if (src.CostRelatedMemo != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_COST_RELATED_MEMO, src.CostRelatedMemo);
            }
            // These Long flags go out as 0 when null, unlike most ids in this method, which go out
            // as JSON null.
            if (src.IsExpansionApplicable != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ISEXPANSIONAPPLICABLE, src.IsExpansionApplicable);
            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ISEXPANSIONAPPLICABLE, 0L);
            }

            if (src.ExpandedActions != null)
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_EXPANDEDACTIONS, src.ExpandedActions);
            if (src.IsEemEmpInfoAvailable != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ISEEMEMPINFOAPPLICABLE, src.IsEemEmpInfoAvailable);
            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ISEEMEMPINFOAPPLICABLE, 0L);
            }
            // A null early management process id is sent as 0.
            if (src.EarlyManagementProcessID == null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_EARLYMANAGEMENT_PROCESSID, 0L);

            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_EARLYMANAGEMENT_PROCESSID, src.EarlyManagementProcessID);
            }
            if (src.IsEemEmpInfoSubmitted != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ISEEMEMPINFO_SUBMITTED, src.IsEemEmpInfoSubmitted);

            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_ISEEMEMPINFO_SUBMITTED, 0L);
            }
            if (src.DocumentNumber != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_DOCUMENT_NUMBER, src.DocumentNumber);
            }

            // Created and updated timestamps keep their time and are formatted in UTC, unlike the
            // date-only fields above.
            jsonBuilder.addProperty("CreatedDate", (src.CreatedAt) != null ? getDateFormatWithTimeWithUTC().format(src.CreatedAt) : null);
            jsonBuilder.addProperty("CreatedBy", src.CreatedBy);
            jsonBuilder.addProperty("CreatedByName", src.CreatedByName);
            // The language code is fixed for every upload.
            jsonBuilder.addProperty("LanguageCode", "en-us");
            jsonBuilder.addProperty("UpdatedDate", (src.UpdatedAt) != null ? getDateFormatWithTimeWithUTC().format(src.UpdatedAt) : null);
            jsonBuilder.addProperty("UpdatedBy", src.UpdatedBy);
            jsonBuilder.addProperty("UpdatedByName", src.UpdatedByName);

            if (src.CreatedAt != null) {
                src.dateWithoutTimeToJSON(src.CreatedAt);
            }
            // Verified users get the same in-place HashSet de-duplication as the verifiers and
            // lose their parent-link key.
            if (src.verifiedUsersEntities != null) {
                Set<ActionItemVerifiedUsersEntity> s = new HashSet<>();
                s.addAll(src.verifiedUsersEntities);
                src.verifiedUsersEntities.clear();
                src.verifiedUsersEntities.addAll(s);
                for (ActionItemVerifiedUsersEntity verifiedUsersEntity : src.verifiedUsersEntities) {
                    JsonObject verifiedUsers = (JsonObject) context.serialize(verifiedUsersEntity);
                    verifiedUsers.remove("ActionItemEntityId");
                    jsonBuilder.remove("ActionItemId");
                    jsonBuilderArrayVerifiedUsers.add(verifiedUsers);
                }
                jsonBuilder.add("VerifiedUsers", jsonBuilderArrayVerifiedUsers);
            }
            // The source and section identifiers are added only when present; otherwise they are
            // absent, not null.
            if (src.SourceUID != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SOURCE_ENTITY_ID, src.SourceUID);
            }
            if (src.ProgramUID != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_PROGRAM_UID, src.ProgramUID);
            }
            if (src.SectionId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SECTION_ID, src.SectionId);
            }
            if (src.QuestionId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_QUESTION_ID, src.QuestionId);
            }
            if (src.DepartmentId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_DEPARTMENT_ID, src.DepartmentId);
            }
            if (src.SubTypeDataId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_SUB_TYPE_DATA_ID, src.SubTypeDataId);
            }

            // PlatformId is always the value AppUtils.toLongOrNull parses from the string
            // constant, whatever the entity's PlatformId field holds.
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_PLATFORM_ID, AppUtils.toLongOrNull("3"));
            // A recordUid of two or more characters is sent as is. Anything shorter, empty or null
            // is replaced by the fixed all-zero identifier string.
            if (src.recordUid != null && !src.recordUid.isEmpty() && src.recordUid.length() > 1) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_RECORD_UID, src.recordUid);
            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_RECORD_UID, "00000000-0000-0000-0000-000000000000");
            }

            // A missing responseId is sent as 0.
            if (src.responseId != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_OPM_RESPONSE_ID, src.responseId);
            } else {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_OPM_RESPONSE_ID, 0L);
            }
            if (src.ParentSourceUID != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_PARENT_SOURCE_UID, src.ParentSourceUID);
            }
            if (src.ControlUID != null) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_CONTROL_UID, src.ControlUID);
            }
            // ParentActionItemUID is sent only when non-empty, while ParentActionItemID and
            // ParentActionEventID are always present and may be null.
            if (src.ParentActionItemUID != null && !src.ParentActionItemUID.isEmpty()) {
                jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_PARENTACTION_ITEM_UID, src.ParentActionItemUID);
            }
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_PARENTACTION_ITEM_ID, src.ParentActionItemID);
            jsonBuilder.addProperty(CalendarActionItemEntity.COLUMN_PARENTACTION_EVENT_UID, src.ParentActionEventID);
            return jsonBuilder;
        }
    }
}
