/*
 * Maps an audit program between the local SQLite table, the sync JSON feed and outgoing JSON. The
 * table's columns come from getColumnsWithTypeArray plus the base sync columns, and getValues and
 * the Cursor constructor read and write those same columns by name, so the three must change
 * together. ParseFromJsonStream reads one program object from a streaming reader and collects its
 * nested child lists. It then deletes existing local child rows keyed by the program's EntityId
 * and returns the program followed by its children for the caller to save. The static builders
 * produce SQL text for paging, counting, updating and deleting rows, most with an optional filter
 * clause, and AuditProgramSerializer writes the outgoing JSON form.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.quarivo.mobilepro.dap.DapSummaryService;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import app.audit.AuditProgramFilter;

import app.core.DatabaseManager;
import app.core.LocationManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import org.koin.java.KoinJavaComponent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One audit program row. EntityId, a string key from the base class, is what every delete, update
 * and child link in this class matches on. Id is a numeric id stored and sent alongside it.
 */
public class AuditProgramEntity extends BaseSyncEntity {

    /**
     * The index and trigger strings near the end of the class spell this table name literally
     * rather than using the constant, so a rename must update them as well.
     */
    public static final String TABLE_NAME = "auditprogram";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_TITLE = "AuditTitle";
    public static final String COLUMN_AUDIT_DEPARTMENT_LIST = "AuditDepartmentList";
    public static final String COLUMN_AUDIT_TYPE_ID = "AuditTypeId";
    public static final String COLUMN_CREATED_BY = "CreatedBy";
    /**
     * CreatedDate has no column in getColumnsWithTypeArray; this name is used only as a key in the
     * outgoing JSON.
     */
    public static final String COLUMN_CREATED_DATE = "CreatedDate";
    public static final String COLUMN_AUDIT_STATUS_ID = "AuditStatusId";
    public static final String COLUMN_PROGRAM_TYPE_ID = "ProgramTypeId";
    /**
     * The stored column and the JSON key are both DepartmentalAudit. The parser matches the
     * literal string, not this constant.
     */
    public static final String COLUMN_IS_AUDIT_DEPARTMANTAL = "DepartmentalAudit";
    public static final String COLUMN_IS_PROTOCOL_DRIVEN = "IsProtocolDriven";
    public static final String COLUMN_PROTOCOL_ID = "ProtocolId";
    public static final String COLUMN_PROGRAM_START_DATE = "ProgramStartDate";
    public static final String COLUMN_PROGRAM_END_DATE = "ProgramEndDate";
    public static final String COLUMN_PROGRAM_STATUS_ID = "ProgramStatusId";
    public static final String COLUMN_CAN_UPDATE = "CanUpdate";
    public static final String COLUMN_CAN_READ = "CanRead";
    public static final String COLUMN_CAN_VIEW = "CanView";
    public static final String COLUMN_ACTION_ITEM_VERIFY = "ActionItemVerify";
    public static final String COLUMN_AUDIT_SUB_CONTRACTORS = "SubContractors";
    /**
     * This column holds the CanSetApplicability field.
     */
    public static final String COLUMN_SET_SECTION_APPLICABILITY = "SetSectionApplicability";
    public static final String COLUMN_CAPA_CLOSE = "CAPAClose";
    public static final String COLUMN_RECURRENCE_AUDIT = "RecurrenceAudit";
    public static final String COLUMN_PERFORMED_DATE = "PerformedDate";
    public static final String COLUMN_ACTIONITEMYN = "ActionItemsYN";
    public static final String COLUMN_FINDINGSYN = "FindingsYN";
    /**
     * This column holds the SubTypeDataId field, and the feed uses the same key.
     */
    public static final String COLUMN_SUBTYPE_DATA_ID = "SubTypeId";
    public static final String COLUMN_AUDIT_INTERNAL_ID = "AuditInternalId";
    /**
     * This column holds the AuditforOptions field.
     */
    public static final String COLUMN_AUDIT_FOR_OPTIONS = "ThisAuditFor";
    public static final String COLUMN_AUDIT_LOCK_PROGRAM_ON_AUDIT_CLOSE_YN = "LockProgramOnAuditClosedYN";
    public static final String COLUMN_AUDIT_LOCK_QUESTIONNAIRE_RESPONSE_YN = "LockQuestionnaireResponseYN";
    public static final String COLUMN_AUDIT_QUESTIONNAIRE_AUTO_CLOSE_AUDIT_YN = "QuestionnaireAutoCloseAuditYN";
    public static final String COLUMN_AUDIT_IS_SINGLE_RECORD_ADDED = "IsSingleRecord";
    public static final String COLUMN_AUDIT_WORK_SHIFT_ID = "WorkShiftId";
    public static final String COLUMN_AUDIT_SCOPE = "AuditScope";
    public static final String COLUMN_AUDIT_ENFORCE_QUESTION_COMMENT_TYPES = "EnforceQuestionCommentTypes";
    /**
     * LocationId and SourceID are not declared as table columns; the serializer uses them only as
     * outgoing JSON keys.
     */
    public static final String COLUMN_LOCATION_ID = "LocationId";
    public static final String COLUMN_SOURCE_ID = "SourceID";

    /**
     * Keys of the nested arrays in the feed and the outgoing JSON. The department list key has the
     * same text as its column constant.
     */
    public static final String JSON_AUDIT_DEPARTMENT_LIST = "AuditDepartmentList";
    public static final String JSON_AUDIT_SUBTYPE_DATA = "SubTypeDataList";
    public static final String JSON_AUDIT_LEADAUDITORS_LIST = "LeadAuditors";
    public static final String JSON_AUDIT_TEAM_MEMBER_LIST = "AuditTeamMembers";
    public static final String JSON_AUDIT_RESPONSIBLE_PERSONS_LIST = "ContactResponsiblePersons";
    public static final String JSON_AUDIT_ADDITIONAL_EMPLOYEES_LIST = "AdditionalEmployees";
    public static final String JSON_AUDIT_CONTRACTORS_LIST = "AdditionalContractors";
    public static final Long TYPE_SITE = 1001L;
    public static final Long TYPE_CORPORATE = 1000L;

    /**
     * Fills cv with column name to SQLite type pairs. Dates are declared REAL because getValues
     * stores them through dateToDB, and Boolean fields are declared INTEGER. The base sync columns
     * are appended last, so a subclass-level column added here must also be written in getValues
     * and read in the Cursor constructor.
     */
    protected static void getColumnsWithTypeArray(ContentValues cv) {
        cv.put(COLUMN_ID, "INTEGER");
        cv.put(COLUMN_AUDIT_TITLE, "TEXT");
        cv.put(COLUMN_AUDIT_TYPE_ID, "INTEGER");
        cv.put(COLUMN_CREATED_BY, "INTEGER");
        cv.put(COLUMN_AUDIT_STATUS_ID, "INTEGER");
        cv.put(COLUMN_PROGRAM_TYPE_ID, "INTEGER");
        cv.put(COLUMN_IS_AUDIT_DEPARTMANTAL, "INTEGER");
        cv.put(COLUMN_IS_PROTOCOL_DRIVEN,"INTEGER");
        cv.put(COLUMN_PROTOCOL_ID,"INTEGER");
        cv.put(COLUMN_PROGRAM_START_DATE, "REAL");
        cv.put(COLUMN_PROGRAM_END_DATE, "REAL");
        cv.put(COLUMN_PERFORMED_DATE, "REAL");
        cv.put(COLUMN_PROGRAM_STATUS_ID, "INTEGER");
        cv.put(COLUMN_CAN_UPDATE, "INTEGER");
        cv.put(COLUMN_CAN_VIEW, "INTEGER");
        cv.put(COLUMN_CAN_READ, "INTEGER");
        cv.put(COLUMN_ACTION_ITEM_VERIFY, "INTEGER");
        cv.put(COLUMN_SET_SECTION_APPLICABILITY, "INTEGER");
        cv.put(COLUMN_CAPA_CLOSE, "INTEGER");
        cv.put(COLUMN_RECURRENCE_AUDIT, "INTEGER");
        cv.put(COLUMN_ACTIONITEMYN, "INTEGER");
        cv.put(COLUMN_FINDINGSYN, "INTEGER");
        cv.put(COLUMN_SUBTYPE_DATA_ID, "INTEGER");
        cv.put(COLUMN_AUDIT_INTERNAL_ID, "TEXT");
        cv.put(COLUMN_AUDIT_FOR_OPTIONS, "INTEGER");
        cv.put(COLUMN_AUDIT_SUB_CONTRACTORS, "TEXT");
        cv.put(COLUMN_AUDIT_QUESTIONNAIRE_AUTO_CLOSE_AUDIT_YN, "INTEGER");
        cv.put(COLUMN_AUDIT_SCOPE, "TEXT");
        cv.put(COLUMN_AUDIT_ENFORCE_QUESTION_COMMENT_TYPES, "TEXT");
        cv.put(COLUMN_AUDIT_IS_SINGLE_RECORD_ADDED, "INTEGER");
        cv.put(COLUMN_AUDIT_WORK_SHIFT_ID, "INTEGER");
        cv.put(COLUMN_AUDIT_LOCK_QUESTIONNAIRE_RESPONSE_YN, "INTEGER");
        cv.put(COLUMN_AUDIT_LOCK_PROGRAM_ON_AUDIT_CLOSE_YN, "INTEGER");
        BaseSyncEntity.getColumnsWithTypeArray(cv);
    }

    /**
     * Builds the schema from a fresh ContentValues on each call, so repeated calls do not share
     * state; composeCreateStatement turns the pairs into the CREATE text.
     */
    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);
        return composeCreateStatement(TABLE_NAME, cv);
    }

    /**
     * Removes every row. The delete trigger defined below fires once per removed row and clears
     * that row's dependent rows too.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Selects the row whose Id equals the single bound parameter. The filter text is appended
     * after " and" with no extra space, so for example a filter returning " ProgramStatusId=2"
     * gives "select * from (auditprogram) where Id=? and ProgramStatusId=2".
     */
    public static String selectStatementByServerIdWithFilter(app.audit.AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " and" + filterTxt;
            }
        }
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_ID,
                filterTxt);
    }

    /**
     * Returns the same statement text as selectStatementByServerIdWithFilter, matching on the Id
     * column with one bound parameter.
     */
    public static String selectStatementByIdWithFilter(app.audit.AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " and" + filterTxt;
            }
        }
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_ID,
                filterTxt);
    }

    /**
     * Matches on the EntityId string key with one bound parameter; the filter is appended the same
     * way as in the Id lookups.
     */
    public static String selectStatementByEntityIdWithFilter(app.audit.AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " and" + filterTxt;
            }
        }
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                "EntityId",
                filterTxt);
    }

    /**
     * With no other condition, the filter is prefixed with " where" instead of " and". The
     * statement returns the single row at position index in the sort order, so index 0 is the
     * program with the latest start date.
     */
    public static String selectStatementByIndexWithFilter(Long index, app.audit.AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " where" + filterTxt;
            }
        }

        // Ties on start date fall back to CreatedUTCDate and then Id, all descending, so a given
        // index maps to a stable row while the data is unchanged.
        return String.format("select * from (%s) %s order by %s collate nocase desc, %s collate nocase desc, %s collate nocase desc  limit 1 offset %s",
                TABLE_NAME,
                filterTxt,
                COLUMN_PROGRAM_START_DATE,
                "CreatedUTCDate",
                COLUMN_ID,
                index);
    }

    /**
     * Counts only programs that have a PerformedDate. This is the same set that
     * selectStatementByIndexWithFilter5 pages through, so the two should share the same filter.
     */
    public static String selectStatementByIndexWithFilterForRecentIncidentsForCount(app.audit.AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " and" + filterTxt;
            }
        }

        return String.format("select count(*) as Num from (%s)  where %s is not null  %s order by %s",
                TABLE_NAME,
                COLUMN_PERFORMED_DATE,
                filterTxt,
                COLUMN_PERFORMED_DATE);
    }

    /**
     * Returns up to five performed programs, newest PerformedDate first. index is a row offset,
     * not a page number: offset 0 gives rows 1 to 5 and offset 10 gives rows 11 to 15.
     */
    public static String selectStatementByIndexWithFilter5(Long index, app.audit.AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " and" + filterTxt;
            }
        }

        return String.format("select * from (%s) where %s is not null %s order by %s desc limit 5 offset %s",
                TABLE_NAME,
                COLUMN_PERFORMED_DATE,
                filterTxt,
                COLUMN_PERFORMED_DATE,
                index);
    }

    /**
     * The count has no PerformedDate condition, so it covers every row the filter admits, matching
     * the population of selectStatementByIndexWithFilter.
     */
    public static String countStatementWithFilter(AuditProgramFilter filter) {
        String filterTxt = "";
        if (filter != null) {
            filterTxt = filter.buildFilterQuery();
            if (filterTxt.length() > 0) {
                filterTxt = " where" + filterTxt;
            }
        }

        return String.format("select count(*) as Num from %s %s", TABLE_NAME, filterTxt);
    }

    /**
     * The id is embedded as an escaped literal instead of a bound parameter. A null id becomes the
     * text 'null' through String.valueOf, so it matches no ordinary key.
     */
    public static String deleteByEntityIdStatement(String entityId) {
        return String.format("delete from %s where %s=%s",
                TABLE_NAME,
                "EntityId",
                sqlLiteral(entityId));
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, for
     * example O'Brien becomes 'O''Brien'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Writes the base sync columns first, then this table's columns. The child lists are not
     * stored here; ParseFromJsonStream returns children as separate entities to be saved in their
     * own tables.
     */
    @Override
    public void getValues(ContentValues vals) {
        super.getValues(vals);
        vals.put(COLUMN_ID, Id);
        vals.put(COLUMN_AUDIT_TITLE, AuditTitle);
        vals.put(COLUMN_AUDIT_TYPE_ID, AuditTypeId);
        vals.put(COLUMN_CREATED_BY, CreatedBy);
        vals.put(COLUMN_AUDIT_STATUS_ID, AuditStatusId);
        vals.put(COLUMN_PROGRAM_TYPE_ID, ProgramTypeId);
        vals.put(COLUMN_IS_AUDIT_DEPARTMANTAL, IsAuditDepartmental);
        vals.put(COLUMN_IS_PROTOCOL_DRIVEN,IsProtocolDriven);
        vals.put(COLUMN_PROTOCOL_ID,ProtocolId);
        // Dates go through dateToDB, the same conversion the Cursor constructor reverses with
        // dbToDate, so the REAL columns always hold that form.
        vals.put(COLUMN_PROGRAM_START_DATE, dateToDB(ProgramStartDate));
        vals.put(COLUMN_PROGRAM_END_DATE, dateToDB(ProgramEndDate));
        vals.put(COLUMN_PERFORMED_DATE, dateToDB(PerformedDate));
        vals.put(COLUMN_PROGRAM_STATUS_ID, ProgramStatusId);
        vals.put(COLUMN_CAN_UPDATE, CanUpdate);
        vals.put(COLUMN_CAN_VIEW, CanView);
        vals.put(COLUMN_CAN_READ, CanRead);
        vals.put(COLUMN_ACTION_ITEM_VERIFY, ActionItemVerify);
        // The field and column names differ; the cursor reads this value back from the same
        // column.
        vals.put(COLUMN_SET_SECTION_APPLICABILITY, CanSetApplicability);
        vals.put(COLUMN_CAPA_CLOSE, CAPAClose);
        vals.put(COLUMN_RECURRENCE_AUDIT, RecurrenceAudit);
        vals.put(COLUMN_ACTIONITEMYN, ActionItemsYN);
        vals.put(COLUMN_FINDINGSYN, FindingsYN);
        vals.put(COLUMN_SUBTYPE_DATA_ID, SubTypeDataId);
        vals.put(COLUMN_AUDIT_INTERNAL_ID,AuditInternalId);
        vals.put(COLUMN_AUDIT_FOR_OPTIONS,AuditforOptions);
        vals.put(COLUMN_AUDIT_SUB_CONTRACTORS,SubContractors);
        vals.put(COLUMN_AUDIT_QUESTIONNAIRE_AUTO_CLOSE_AUDIT_YN,QuestionnaireAutoCloseAuditYN);
        vals.put(COLUMN_AUDIT_SCOPE,AuditScope);
        vals.put(COLUMN_AUDIT_ENFORCE_QUESTION_COMMENT_TYPES,EnforceQuestionCommentTypes);
        vals.put(COLUMN_AUDIT_IS_SINGLE_RECORD_ADDED,IsSingleRecord);
        vals.put(COLUMN_AUDIT_WORK_SHIFT_ID,WorkShiftId);
        vals.put(COLUMN_AUDIT_LOCK_QUESTIONNAIRE_RESPONSE_YN,LockQuestionniareResponseYN);
        vals.put(COLUMN_AUDIT_LOCK_PROGRAM_ON_AUDIT_CLOSE_YN,LockProgramOnAuditClosedYN);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Numeric program id. The parser sets it from the "Id" key, and updateIdStatement and
     * updateAuditInternalIdStatement can overwrite it later by EntityId.
     */
    public Long Id;

    public String AuditTitle;

    /**
     * Not filled by ParseFromJsonStream, which returns departments as separate list entries, and
     * not stored in a column.
     */
    public ArrayList<AuditDepartmentEntity> AuditDepartmentsList;

    /**
     * Defaults to 0 so a program whose feed omits the type still has a value for the INTEGER
     * column and the JSON.
     */
    public Long AuditTypeId = 0L;

    public Long CreatedBy;

    /**
     * Not read by the Cursor constructor and set by no case in the parser switch. The serializer
     * sends it in UTC, or as JSON null when it is null.
     */
    public Date CreatedDate;

    public Long IsActionItems;

    public Long IsFindings;

    public Long AuditStatusId;

    public Long ProgramTypeId;

    public Boolean IsAuditDepartmental;

    public Boolean IsProtocolDriven;

    public Long ProtocolId;

    public Date ProgramStartDate;

    public Date ProgramEndDate;

    public Date PerformedDate;

    public Long ProgramStatusId;

    public Boolean CanUpdate;

    /**
     * Defaults to true. The Cursor constructor overwrites it, and the parser keeps the default
     * when the key is absent or null.
     */
    public Boolean CanRead = true;

    public Boolean CanView = true;

    public Boolean ActionItemVerify;

    /**
     * This initializer queries SecurityProvider on every construction, including the Cursor and
     * parser paths. The cursor value replaces the result, and so does any non-null JSON value; if
     * the feed omits the key, the permission result stays.
     */
    public Boolean CanSetApplicability =
            SecurityProvider.getInstance().hasPermission(
                    SecureSettings.formCode110408,
                    11L,
                    SecureSettings.formCodeAlias110408);

    public Boolean CAPAClose;

    public Boolean RecurrenceAudit;

    public Boolean ActionItemsYN;

    public Boolean FindingsYN;

    /**
     * The parser always replaces this with 1 or 0 from its isAddedAsSingleRecord argument,
     * whatever the feed says.
     */
    public Long IsSingleRecord = 0L;

    public Long WorkShiftId = 0L;

    public ArrayList<AuditLeadAuditorsEntity> AuditLeadAuditorsList;

    public ArrayList<AuditAcknowledgeDetailsEntity> AuditAcknowledgementDetails;

    public ArrayList<AuditTeamMemberEntity> AuditTeamMemberList;

    /**
     * Serialized under SubTypeDataList. The parser returns sub types as separate entities instead
     * of filling this list.
     */
    public ArrayList<SubTypeDataEntity> subTypeDataEntities;

    public Long SubTypeDataId = 0L;

    public String AuditInternalId;

    public Long AuditforOptions;

    public String SubContractors;

    /**
     * Defaults to 0. The serializer writes it only when non-null.
     */
    public Long QuestionnaireAutoCloseAuditYN = 0L;

    public String AuditScope;

    public String EnforceQuestionCommentTypes;

    /**
     * Like LockProgramOnAuditClosedYN, this has no default here; the serializer sends 0 when it is
     * null.
     */
    public Long LockQuestionniareResponseYN;

    public Long LockProgramOnAuditClosedYN;

    /**
     * Not a table column; it is written to JSON as SourceID, and both constructors reassign the
     * same value.
     */
    public Long SourceId = 3L;

    public ArrayList<AuditResponsiblePersonsEntity> AuditResponsiblePersonsList;

    public ArrayList<AuditAdditionalEmployees> AuditAdditionalEmployeesList;

    public ArrayList<AuditContractors> AuditContractorsList;

    /**
     * These three value lists are created empty by both constructors, and this class neither
     * stores nor serializes them.
     */
    public ArrayList<String> EmployeeControlValues;

    public ArrayList<String> AssetControlValues;

    public ArrayList<String> SubTypeContractorsControlValues;

    /**
     * Every list is created empty here, so the serializer's null checks normally pass and it emits
     * empty arrays rather than leaving the keys out.
     */
    public AuditProgramEntity() {
        super();
        EmployeeControlValues = new ArrayList<>();
        AssetControlValues = new ArrayList<>();
        AuditDepartmentsList = new ArrayList<>();
        AuditLeadAuditorsList = new ArrayList<>();
        AuditAcknowledgementDetails = new ArrayList<>();
        AuditTeamMemberList = new ArrayList<>();
        subTypeDataEntities = new ArrayList<>();
        SubTypeContractorsControlValues = new ArrayList<>();
        AuditResponsiblePersonsList = new ArrayList<>();
        AuditAdditionalEmployeesList = new ArrayList<>();
        AuditContractorsList = new ArrayList<>();
        SourceId = 3L;

    }

    /**
     * Reads every column by name, so the cursor should come from a query that selects all of them,
     * as the select * statements here do. The base constructor reads the sync columns first.
     */
    public AuditProgramEntity(Cursor c) {
        super(c);
        EmployeeControlValues = new ArrayList<>();
        AssetControlValues = new ArrayList<>();
        AuditDepartmentsList = new ArrayList<>();
        AuditLeadAuditorsList = new ArrayList<>();
        AuditAcknowledgementDetails = new ArrayList<>();
        AuditTeamMemberList = new ArrayList<>();
        subTypeDataEntities = new ArrayList<>();
        SubTypeContractorsControlValues = new ArrayList<>();
        AuditResponsiblePersonsList = new ArrayList<>();
        AuditAdditionalEmployeesList = new ArrayList<>();
        AuditContractorsList = new ArrayList<>();
        SourceId = 3L;

        Id = dbToLong(c, COLUMN_ID);
        AuditTitle = dbToString(c, COLUMN_AUDIT_TITLE);
        AuditTypeId = dbToLong(c, COLUMN_AUDIT_TYPE_ID);
        CreatedBy= dbToLong(c, COLUMN_CREATED_BY);
        AuditStatusId= dbToLong(c, COLUMN_AUDIT_STATUS_ID);
        ProgramTypeId= dbToLong(c, COLUMN_PROGRAM_TYPE_ID);
        IsAuditDepartmental = dbToBoolean(c, COLUMN_IS_AUDIT_DEPARTMANTAL);
        IsProtocolDriven = dbToBoolean(c,COLUMN_IS_PROTOCOL_DRIVEN);
        ProtocolId = dbToLong(c,COLUMN_PROTOCOL_ID);
        ProgramStartDate = dbToDate(c, COLUMN_PROGRAM_START_DATE);
        ProgramEndDate = dbToDate(c, COLUMN_PROGRAM_END_DATE);
        PerformedDate = dbToDate(c, COLUMN_PERFORMED_DATE);
        ProgramStatusId= dbToLong(c, COLUMN_PROGRAM_STATUS_ID);
        CanUpdate = dbToBoolean(c, COLUMN_CAN_UPDATE);
        CanRead = dbToBoolean(c, COLUMN_CAN_READ);
        CanView = dbToBoolean(c, COLUMN_CAN_VIEW);
        ActionItemVerify = dbToBoolean(c, COLUMN_ACTION_ITEM_VERIFY);
        CanSetApplicability = dbToBoolean(c, COLUMN_SET_SECTION_APPLICABILITY);
        CAPAClose = dbToBoolean(c, COLUMN_CAPA_CLOSE);
        RecurrenceAudit = dbToBoolean(c, COLUMN_RECURRENCE_AUDIT);
        ActionItemsYN = dbToBoolean(c, COLUMN_ACTIONITEMYN);
        FindingsYN= dbToBoolean(c, COLUMN_FINDINGSYN);
        SubTypeDataId = dbToLong(c, COLUMN_SUBTYPE_DATA_ID);
        AuditInternalId = dbToString(c,COLUMN_AUDIT_INTERNAL_ID);
        AuditforOptions = dbToLong(c,COLUMN_AUDIT_FOR_OPTIONS);
        SubContractors = dbToString(c,COLUMN_AUDIT_SUB_CONTRACTORS);
        QuestionnaireAutoCloseAuditYN = dbToLong(c,COLUMN_AUDIT_QUESTIONNAIRE_AUTO_CLOSE_AUDIT_YN);
        AuditScope = dbToString(c, COLUMN_AUDIT_SCOPE);
        EnforceQuestionCommentTypes = dbToString(c, COLUMN_AUDIT_ENFORCE_QUESTION_COMMENT_TYPES);
        IsSingleRecord = dbToLong(c,COLUMN_AUDIT_IS_SINGLE_RECORD_ADDED);
        WorkShiftId = dbToLong(c,COLUMN_AUDIT_WORK_SHIFT_ID);
        LockQuestionniareResponseYN = dbToLong(c,COLUMN_AUDIT_LOCK_QUESTIONNAIRE_RESPONSE_YN);
        LockProgramOnAuditClosedYN = dbToLong(c,COLUMN_AUDIT_LOCK_PROGRAM_ON_AUDIT_CLOSE_YN);


    }

    /**
     * Expects the reader to be inside the program object, after its beginObject. It reads names
     * until the object ends but does not call endObject itself. The result holds the program
     * first, then its departments, sub types, people lists, statuses, sections, questions,
     * findings, links and action items. Apart from parsing, it runs delete statements on the local
     * database for several child tables and may open a document through DapSummaryService.
     */
    public static ArrayList<BaseEntity> ParseFromJsonStream(JsonReader reader,boolean isAddedAsSingleRecord) throws IOException {
        ArrayList<BaseEntity> res = new ArrayList<>();
        ArrayList<AuditDepartmentEntity> auditDepartmentEntities = new ArrayList<>();
        ArrayList<AuditQuestionEntity> auditQuestionEntities = new ArrayList<>();
        ArrayList<AuditFindingEntity> auditFindings = new ArrayList<>();
        ArrayList<AuditAcknowledgeDetailsEntity> acknowledgements = new ArrayList<>();
        ArrayList<AuditLeadAuditorsEntity> leadAuditors = new ArrayList<>();
        ArrayList<AuditTeamMemberEntity> teamMembers = new ArrayList<>();
        ArrayList<AuditSectionEntity> auditSectionEntities = new ArrayList<>();
        ArrayList<AuditActionItemEntity> auditActionItemEntities = new ArrayList<>();
        ArrayList<AuditActionItemSource> actionItemSourceList = new ArrayList<>();
        ArrayList<BaseEntity> actionItemsList = new ArrayList<>();
        ArrayList<SubTypeDataEntity> subTypeDataEntities = new ArrayList<>();
        ArrayList<AuditResponsiblePersonsEntity> auditResponsiblePersonsEntities = new ArrayList<>();
        ArrayList<AuditAdditionalEmployees> auditAdditionalEmployees = new ArrayList<>();
        ArrayList<AuditContractors> auditContractors = new ArrayList<>();
        ArrayList<AuditStatusLookupsEntity> auditStatusLookupsEntities = new ArrayList<>();
        ArrayList<AuditLinkedActionItems> auditLinkedActionItems= new ArrayList<>();

        AuditProgramEntity tmp = new AuditProgramEntity();

        // A key whose value is JSON null is skipped, so the field keeps its constructor default
        // rather than becoming null.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // Keys not matched here go to the base class parser in the default branch; no case
            // here assigns EntityId.
            switch (name) {
                case COLUMN_ID:
                    tmp.Id = reader.nextLong();
                    break;
                case "AuditTypeId":
                    tmp.AuditTypeId = reader.nextLong();
                    break;
                case "CreatedBy":
                    tmp.CreatedBy = reader.nextLong();
                    break;
                case "AuditStatusId":
                    tmp.AuditStatusId = reader.nextLong();
                    break;
                case "AuditTitle":
                    tmp.AuditTitle = reader.nextString();
                    break;
                case "DepartmentalAudit":
                    tmp.IsAuditDepartmental = reader.nextBoolean();
                    break;
                case "IsProtocolDriven":
                    tmp.IsProtocolDriven = reader.nextBoolean();
                    break;
                case "ProtocolId":
                    tmp.ProtocolId = reader.nextLong();
                    break;
                case "ProgramStartDate":
                    // Start and end dates are parsed without a time part, while PerformedDate
                    // keeps its time and is read as UTC; the serializer writes them back in the
                    // same two forms.
                    tmp.ProgramStartDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                case "ProgramEndDate":
                    tmp.ProgramEndDate = ISO8601StringToDateWithoutTime(reader.nextString());
                    break;
                case "PerformedDate":
                    tmp.PerformedDate = ISO8601StringToUTCDate(reader.nextString());
                    break;
                case "ProgramStatusId":
                    tmp.ProgramStatusId = reader.nextLong();
                    break;
                case "CanUpdate":
                    tmp.CanUpdate = reader.nextBoolean();
                    break;
                case "CanRead":
                    tmp.CanRead = reader.nextBoolean();
                    break;
                case "ProgramTypeId":
                    tmp.ProgramTypeId = reader.nextLong();
                    break;
                case "CanView":
                    tmp.CanView = reader.nextBoolean();
                    break;
                case "ActionItemVerify":
                    tmp.ActionItemVerify = reader.nextBoolean();
                    break;
                case "SetSectionApplicability":
                    tmp.CanSetApplicability = reader.nextBoolean();
                    break;
                case "CAPAClose":
                    tmp.CAPAClose = reader.nextBoolean();
                    break;
                case "RecurrenceAudit":
                    tmp.RecurrenceAudit = reader.nextBoolean();
                    break;
                case "ActionItemsYN":
                    tmp.ActionItemsYN = reader.nextBoolean();
                    break;
                case "FindingsYN":
                    tmp.FindingsYN = reader.nextBoolean();
                    break;
                case "SubTypeId":
                    tmp.SubTypeDataId = reader.nextLong();
                    break;
                case "AuditInternalId":
                    tmp.AuditInternalId = reader.nextString();
                    break;
                case "ThisAuditFor":
                    tmp.AuditforOptions = reader.nextLong();
                    break;
                case "SubContractors":
                    tmp.SubContractors = reader.nextString();
                    break;
                case "QuestionnaireAutoCloseAuditYN":
                    tmp.QuestionnaireAutoCloseAuditYN = reader.nextLong();
                    break;
                case "AuditScope":
                    tmp.AuditScope = reader.nextString();
                    break;
                case "EnforceQuestionCommentTypes":
                    tmp.EnforceQuestionCommentTypes = reader.nextString();
                    break;
                case "IsSingleRecord":
                    tmp.IsSingleRecord = reader.nextLong();
                    break;
                case "WorkShiftId":
                    tmp.WorkShiftId = reader.nextLong();
                    break;
                case COLUMN_AUDIT_LOCK_QUESTIONNAIRE_RESPONSE_YN:
                    tmp.LockQuestionniareResponseYN = reader.nextLong();
                    break;
                case COLUMN_AUDIT_LOCK_PROGRAM_ON_AUDIT_CLOSE_YN:
                    tmp.LockProgramOnAuditClosedYN = reader.nextLong();
                    break;
                // Each nested array follows the same pattern. The child's beginObject and
                // endObject are called here, and the child parser reads only the fields in
                // between.
                case JSON_AUDIT_DEPARTMENT_LIST:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditDepartmentEntity e = AuditDepartmentEntity.ParseFromJsonStream(reader);
                        auditDepartmentEntities.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case AuditProgramEntity.JSON_AUDIT_SUBTYPE_DATA:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        SubTypeDataEntity e = SubTypeDataEntity.ParseFromJsonStream(reader);
                        subTypeDataEntities.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case JSON_AUDIT_LEADAUDITORS_LIST:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditLeadAuditorsEntity e = AuditLeadAuditorsEntity.ParseFromJsonStream(reader);
                        leadAuditors.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case JSON_AUDIT_TEAM_MEMBER_LIST:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditTeamMemberEntity e = AuditTeamMemberEntity.ParseFromJsonStream(reader);
                        teamMembers.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "ProgramVerficationStatus":
                    // Sequence numbers run per sub type and restart at 1 when the next sub type begins
                    ArrayList<Long> subTypeDataIds = new ArrayList<>();
                    int index = 0;
                    int seq = 0;
                    // The sub-type ids are captured when this key is reached. If SubTypeDataList
                    // comes later in the stream, this list is empty and the statuses are simply
                    // numbered 1, 2, 3 in order.
                    for(int i=0;i<subTypeDataEntities.size();i++){
                        subTypeDataIds.add(subTypeDataEntities.get(i).Id);
                    }
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditStatusLookupsEntity e = AuditStatusLookupsEntity.ParseFromJsonStream(reader);
                        // Example: sub-type ids [10, 20] and statuses with SubTypeDataId 10, 10,
                        // 20, 20 get 1, 2, 1, 2. The third status does not match id 10, is
                        // nonzero, and index 0 is below 1, so index moves to 1 and seq resets to
                        // 1. A status that matches neither branch keeps the SequenceNo its own
                        // parser gave it, and seq is unchanged.
                        if (subTypeDataIds.size() == 0) {
                            seq++;
                            e.SequenceNo = (long) seq;
                        } else if (e.SubTypeDataId.longValue() == subTypeDataIds.get(index).longValue()) {
                            seq++;
                            e.SequenceNo = (long) seq;
                        } else if (e.SubTypeDataId != 0L && index < (subTypeDataIds.size() - 1)) {
                            index++;
                            seq = 1;
                            e.SequenceNo = (long) seq;
                        }
                        auditStatusLookupsEntities.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "ContactResponsiblePersons":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditResponsiblePersonsEntity e = AuditResponsiblePersonsEntity.ParseFromJsonStream(reader);
                        auditResponsiblePersonsEntities.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "AdditionalEmployees":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditAdditionalEmployees e = AuditAdditionalEmployees.ParseFromJsonStream(reader);
                        auditAdditionalEmployees.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "AdditionalContractors":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditContractors e = AuditContractors.ParseFromJsonStream(reader);
                        auditContractors.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "AuditSections":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // The shared action-item source, question and action-item lists are passed
                        // in, so entries found inside sections join the same collections that are
                        // linked and returned below.
                        AuditSectionEntity e = AuditSectionEntity.ParseFromJsonStream(reader, actionItemSourceList,auditQuestionEntities,actionItemsList);
                        auditSectionEntities.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "FindingsList":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Findings get the same source and action-item lists, so their action
                        // items share one collection with those from sections.
                        AuditFindingEntity e = AuditFindingEntity.ParseFromJsonStream(reader, actionItemSourceList, actionItemsList);
                        auditFindings.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "AcknowledgeDetails":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        AuditAcknowledgeDetailsEntity e = AuditAcknowledgeDetailsEntity.ParseFromJsonStream(reader);
                        acknowledgements.add(e);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                // ActionItemList and ActionItems are handled identically: both feed
                // actionItemsList through the calendar parser with both flags false.
                case "ActionItemList":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        List<? extends BaseEntity> actionItems = CalendarActionItemEntity.ParseFromJsonStream(reader, false, false);
                        actionItemsList.addAll(actionItems);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "ActionItems":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        List<? extends BaseEntity> actionItems = CalendarActionItemEntity.ParseFromJsonStream(reader, false, false);
                        actionItemsList.addAll(actionItems);
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    BaseSyncEntity.ParseFromJsonStream(name, tmp, reader);
                    break;
            }
        }

        // Only the first acknowledgement is checked. When it has both a form uid and a record uid,
        // the document is opened through the DapSummaryService resolved from Koin at this point.
        if((!acknowledgements.isEmpty())&&(acknowledgements.get(0).formUid!=null&&!acknowledgements.get(0).formUid.isEmpty())&&
                acknowledgements.get(0).recordUid!=null&&!acknowledgements.get(0).recordUid.isEmpty()){
            DapSummaryService clientDapService = (DapSummaryService) KoinJavaComponent.inject(DapSummaryService.class).getValue();
            clientDapService.openDocument(acknowledgements.get(0).formUid, acknowledgements.get(0).recordUid, false,null,false,false);
        }

        // Nulls here can only come from keys absent from the feed or from defaults that were
        // themselves null, because JSON null values were skipped above.
        if (tmp.CanView == null) tmp.CanView = true;
        if (tmp.CanRead == null) tmp.CanView = true;
        // CanSetApplicability can be null here only if its permission-based initializer returned
        // null and the feed had no value.
        if (tmp.ActionItemVerify == null) tmp.ActionItemVerify =true;
        if (tmp.CanSetApplicability == null)tmp.CanSetApplicability=true;
        if (tmp.CAPAClose == null) tmp.CAPAClose =true;
        // The caller's flag overrides any IsSingleRecord value read from the feed.
        if(isAddedAsSingleRecord)tmp.IsSingleRecord = 1L;
        else tmp.IsSingleRecord = 0L;
        // The program goes in first, so callers can take the parent from index 0.
        res.add(tmp);

        Log.v("Sync315","Program start date: "+ tmp.ProgramStartDate+" id: "+tmp.Id);

        // The program itself is registered as an action-item source using its EntityId and Id,
        // beside the sources that sections and findings added.
        actionItemSourceList.add(new AuditActionItemSource(tmp.EntityId, tmp.Id, 1L));

        // Children are linked only after the whole object is read, because the program's EntityId
        // may appear after the nested arrays in the stream.
        for (AuditDepartmentEntity ad : auditDepartmentEntities) {
            ad.AuditProgramEntityId = tmp.EntityId;
        }
        res.addAll(auditDepartmentEntities);

        // Existing local rows for this program are deleted before the fresh ones are returned, so
        // saving the result replaces them. A failed delete is ignored and parsing goes on, which
        // leaves the old rows in place.
        try {
            DatabaseManager.getInstance().execSql(SubTypeDataEntity.deleteAllSubtypeDataByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        for (SubTypeDataEntity sub : subTypeDataEntities) {
            sub.AuditProgramEntityId = tmp.EntityId;
        }
        res.addAll(subTypeDataEntities);

        try {
            DatabaseManager.getInstance().execSql(AuditLeadAuditorsEntity.deleteAllLeadAuditorsByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        for (AuditLeadAuditorsEntity al : leadAuditors) {
            al.ProgramEntityId = tmp.EntityId;
        }
        res.addAll(leadAuditors);

        // Team members are cleared here, but they are linked and added to the result further down.
        try {
            DatabaseManager.getInstance().execSql(AuditTeamMemberEntity.deleteAllTeamMembersByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        // Linking before or after the delete makes no difference, since the delete acts only on
        // database rows and not on these objects.
        for (AuditAcknowledgeDetailsEntity aa : acknowledgements) {
            aa.ProgramEntityId = tmp.EntityId;
        }

        try {
            DatabaseManager.getInstance().execSql(AuditAcknowledgeDetailsEntity.deleteAllAcknowledgementByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        res.addAll(acknowledgements);

        for (AuditStatusLookupsEntity e : auditStatusLookupsEntities) {
            e.AuditProgramEntityId = tmp.EntityId;
        }

        try {
            DatabaseManager.getInstance().execSql(AuditStatusLookupsEntity.deleteAllStatusesByProgramEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }
        res.addAll(auditStatusLookupsEntities);

        for(AuditTeamMemberEntity at : teamMembers){
            at.ProgramEntityId = tmp.EntityId;
        }

        res.addAll(teamMembers);

        for(AuditSectionEntity as : auditSectionEntities){
            as.AuditProgramEntityId = tmp.EntityId;
        }
        res.addAll(auditSectionEntities);

        // Questions were collected by the section parsers; each is linked to the program here.
        for(AuditQuestionEntity aq : auditQuestionEntities){
            aq.AuditProgramEntityId=tmp.EntityId;
        }
        res.addAll(auditQuestionEntities);

        for(AuditFindingEntity af : auditFindings){
            af.AuditProgramEntityId=tmp.EntityId;
        }
        res.addAll(auditFindings);

        // For each finding, its stored links are cleared and one link row is built per action-item
        // uid it lists. Every link carries the program, the finding's uid and id, and the current
        // user's location.
        for(AuditFindingEntity af: auditFindings){
            try{
                DatabaseManager.getInstance().execSql(AuditLinkedActionItems.getClearStmtByFindingID(af.EntityId));
            }catch (Exception e){

            }
            for(String actionItemUid : af.listOfLinkedActionItems){
                AuditLinkedActionItems ali = new AuditLinkedActionItems();
                ali.AuditUid=tmp.EntityId;
                ali.FindingUid=af.EntityId;
                // The current user is looked up once per linked action item, and its Location
                // becomes the link's LocationId.
                UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
                ali.LocationId = currentUser.Location;
                ali.FindingId=af.Id;
                ali.ActionItemUid=actionItemUid;
                auditLinkedActionItems.add(ali);
            }
        }

        res.addAll(auditLinkedActionItems);

        try {
            DatabaseManager.getInstance().execSql(AuditResponsiblePersonsEntity.deleteAllResponsiblePersonsByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        for (AuditResponsiblePersonsEntity a : auditResponsiblePersonsEntities) {
            a.ProgramEntityId = tmp.EntityId;
        }

        res.addAll(auditResponsiblePersonsEntities);

        try {
            DatabaseManager.getInstance().execSql(AuditAdditionalEmployees.deleteAllAdditionalEmployeesByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        for(AuditAdditionalEmployees a: auditAdditionalEmployees){
            a.ProgramEntityId= tmp.EntityId;
        }

        res.addAll(auditAdditionalEmployees);

        try {
            DatabaseManager.getInstance().execSql(AuditContractors.deleteAllAdditionalContractorsByEntityIdStatement(tmp.EntityId));
        } catch (Exception e) {
        }

        for(AuditContractors a: auditContractors){
            a.ProgramEntityId = tmp.EntityId;
        }

        res.addAll(auditContractors);

        // The collected sources, including the program's own entry, are handed to
        // assignSourceEntityIds together with auditActionItemEntities before those entities are
        // returned.
        AuditActionItemEntity.assignSourceEntityIds(auditActionItemEntities, actionItemSourceList);

        res.addAll(auditActionItemEntities);

        // Action items parsed from the ActionItemList, ActionItems, section and finding data come
        // last in the result.
        res.addAll(actionItemsList);

        return res;
    }

    /**
     * Two bind parameters, in order: the performed date value, then the program's EntityId.
     */
    public static String getUpdatePerformDateSQLStatementByEntityId(){
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_PERFORMED_DATE, "EntityId");
    }

    /**
     * id is formatted with %d and both strings are escaped literals. The row is found by EntityId
     * and gets both a new Id and a new AuditInternalId.
     */
    public static String updateAuditInternalIdStatement(Long id, String audit, String pid) {
        return String.format("update %s set %s=%d, %s=%s where %s=%s",
                TABLE_NAME,
                COLUMN_ID, id,
                COLUMN_AUDIT_INTERNAL_ID, sqlLiteral(audit),
                "EntityId", sqlLiteral(pid));
    }

    /**
     * Sets Id on the row found by EntityId; the id is written inside quotes as a text literal.
     */
    public static String updateIdStatement(Long id, String pid) {
        return String.format("update %s set %s='%s' where %s=%s",
                TABLE_NAME,
                COLUMN_ID, id,
                "EntityId", sqlLiteral(pid));
    }

    /**
     * The index has the same column and direction as the first sort key of
     * selectStatementByIndexWithFilter.
     */
    public static final String CREATE_INDEX_AUDIT_DEFAULT_SORT_ORDER_INDEX =
            "create index if not exists AuditProgramDefaultSortOrderIndex on auditprogram (" +
                    COLUMN_PROGRAM_START_DATE + " collate nocase desc)";


    /**
     * When a program row is deleted, its sections, findings, audit action items and department
     * rows are removed, along with calendar action items whose SourceUID or ParentSourceUID is the
     * program's EntityId.
     */
    public static final String CREATE_TRIGGER_AUDITPROGRAM_ON_DELETE =
            "create trigger if not exists auditprogramdelete " +
                    "after delete on auditprogram " +
                    "for each row " +
                    "begin " +
                    "delete from auditsection where ProgramUID=old.EntityId;" +
                    "delete from auditfinding where AuditProgramEntityId=old.EntityId;" +
                    "delete from auditactionitem where SourceEntityId=old.EntityId;" +
                    "delete from calendaractionitem where SourceUID=old.EntityId;" +
                    "delete from calendaractionitem where ParentSourceUID=old.EntityId;" +
                    "delete from auditdepartment where AuditProgramEntityId=old.EntityId;" +
                    "end";

    /**
     * Returns the first row whose EntityId matches, or null if there is none. The cursor is closed
     * in the finally block even when a row is returned.
     */
    public static AuditProgramEntity getByItem(String EntityID) {
        DatabaseManager dbm = DatabaseManager.getInstance();
        Cursor c = dbm.rawQuery("select * from " + TABLE_NAME +
                " where EntityId=" + sqlLiteral(EntityID));
        try {
            if (c.moveToFirst())
                return new AuditProgramEntity(c);
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Builds the outgoing JSON for one program. Uid carries EntityId, and the child lists are
     * serialized through the context so their own serializers apply.
     */
    public static class AuditProgramSerializer
            implements JsonSerializer<AuditProgramEntity> {
        @Override
        public JsonElement serialize(AuditProgramEntity src,
                                     Type typeOfSrc,
                                     JsonSerializationContext context) {

            JsonObject obj = new JsonObject();
            getDateFormatWithTime();
            obj.addProperty("Uid", src.EntityId);
            obj.addProperty(COLUMN_ID, src.Id);
            obj.addProperty(COLUMN_PROGRAM_TYPE_ID, src.ProgramTypeId);
            obj.addProperty(COLUMN_IS_PROTOCOL_DRIVEN, src.IsProtocolDriven);
            // A null ProtocolId is sent as 0 instead of JSON null.
            obj.addProperty(COLUMN_PROTOCOL_ID, src.ProtocolId != null ? src.ProtocolId : 0L);
            obj.addProperty(COLUMN_AUDIT_STATUS_ID, src.AuditStatusId);
            obj.addProperty("SubTypeId", src.SubTypeDataId);
            // Null dates are sent as JSON null. Start and end dates have no time part, while
            // PerformedDate uses the UTC date-time format.
            obj.addProperty(COLUMN_PROGRAM_START_DATE, (src.ProgramStartDate!=null)?src.dateWithoutTimeToJSON(src.ProgramStartDate):null);
            obj.addProperty(COLUMN_PROGRAM_END_DATE, (src.ProgramEndDate!=null)?src.dateWithoutTimeToJSON(src.ProgramEndDate):null);
            obj.addProperty(COLUMN_PERFORMED_DATE, src.PerformedDate != null ? getDateFormatWithTimeWithUTC().format(src.PerformedDate) : null);
            // The current location's Id is sent, or 0 when there is no current location. It is not
            // taken from the program itself.
            obj.addProperty(COLUMN_LOCATION_ID, LocationManager.getInstance().getCurrentLocation()!=null? LocationManager.getInstance().getCurrentLocation().Id: 0L);

            // Each list is added only when non-null. Since the constructors create every list, a
            // program usually sends empty arrays instead of leaving the keys out.
            JsonArray aSubTypeData = new JsonArray();
            if(src.subTypeDataEntities!=null){
                for (SubTypeDataEntity sub : src.subTypeDataEntities) {
                    // The cast needs each child serializer to produce a JSON object; a different
                    // element type would throw here.
                    aSubTypeData.add(((JsonObject) context.serialize(sub)));
                }
                obj.add(AuditProgramEntity.JSON_AUDIT_SUBTYPE_DATA,aSubTypeData);
            }

            JsonArray aLead = new JsonArray();
            if(src.AuditLeadAuditorsList!=null){
                for (AuditLeadAuditorsEntity a : src.AuditLeadAuditorsList) {
                    aLead.add(((JsonObject) context.serialize(a)));
                }
                obj.add(AuditProgramEntity.JSON_AUDIT_LEADAUDITORS_LIST, aLead);
            }
            JsonArray aMember = new JsonArray();
            if(src.AuditTeamMemberList!=null) {
                for (AuditTeamMemberEntity t : src.AuditTeamMemberList) {
                    aMember.add((JsonObject) context.serialize(t));
                }
                obj.add(AuditProgramEntity.JSON_AUDIT_TEAM_MEMBER_LIST, aMember);
            }

            JsonArray aResponsiblePersons = new JsonArray();
            if(src.AuditResponsiblePersonsList!=null) {
                for (AuditResponsiblePersonsEntity requestor : src.AuditResponsiblePersonsList) {
                    aResponsiblePersons.add((JsonObject) context.serialize(requestor));
                }
                obj.add(AuditProgramEntity.JSON_AUDIT_RESPONSIBLE_PERSONS_LIST, aResponsiblePersons);
            }

            JsonArray aAdditionalEmployees = new JsonArray();
            if(src.AuditAdditionalEmployeesList!=null){
                for(AuditAdditionalEmployees employees : src.AuditAdditionalEmployeesList){
                    aAdditionalEmployees.add((JsonObject) context.serialize(employees));
                }

                obj.add(AuditProgramEntity.JSON_AUDIT_ADDITIONAL_EMPLOYEES_LIST, aAdditionalEmployees);
            }

            JsonArray aAdditionalContractors = new JsonArray();
            if(src.AuditContractorsList!=null){
                for(AuditContractors contractors : src.AuditContractorsList){
                    aAdditionalContractors.add((JsonObject) context.serialize(contractors));
                }

                obj.add(AuditProgramEntity.JSON_AUDIT_CONTRACTORS_LIST, aAdditionalContractors);
            }

            // These fields are always written, and Gson writes a null value as JSON null.
            obj.addProperty(COLUMN_AUDIT_TITLE, src.AuditTitle);
            obj.addProperty(COLUMN_IS_AUDIT_DEPARTMANTAL, src.IsAuditDepartmental);
            obj.addProperty(COLUMN_SOURCE_ID,src.SourceId);
            obj.addProperty(COLUMN_AUDIT_TYPE_ID,src.AuditTypeId);
            obj.addProperty(COLUMN_CREATED_BY,src.CreatedBy);
            obj.addProperty(COLUMN_ACTIONITEMYN,src.ActionItemsYN);
            obj.addProperty(COLUMN_FINDINGSYN,src.FindingsYN);
            obj.addProperty(COLUMN_CREATED_DATE, src.CreatedDate != null ? getDateFormatWithTimeWithUTC().format(src.CreatedDate) : null);
            obj.addProperty(COLUMN_AUDIT_INTERNAL_ID,src.AuditInternalId);

            // Unlike the fields above, these optional ones are left out entirely when null, so the
            // key does not appear in the output.
            if(src.AuditforOptions!=null)
                obj.addProperty(COLUMN_AUDIT_FOR_OPTIONS,src.AuditforOptions);

            if(src.QuestionnaireAutoCloseAuditYN!=null)
                obj.addProperty(COLUMN_AUDIT_QUESTIONNAIRE_AUTO_CLOSE_AUDIT_YN,src.QuestionnaireAutoCloseAuditYN);

            if(src.SubContractors!=null)
                obj.addProperty(COLUMN_AUDIT_SUB_CONTRACTORS,src.SubContractors);

            if(src.AuditScope!=null)
                obj.addProperty(COLUMN_AUDIT_SCOPE,src.AuditScope);
            if(src.EnforceQuestionCommentTypes!=null)
                obj.addProperty(COLUMN_AUDIT_ENFORCE_QUESTION_COMMENT_TYPES,src.EnforceQuestionCommentTypes);

            if(src.WorkShiftId!=null) {
                obj.addProperty(COLUMN_AUDIT_WORK_SHIFT_ID, src.WorkShiftId);
            }


            // The two lock flags are always present and default to 0 when null.
            obj.addProperty(COLUMN_AUDIT_LOCK_QUESTIONNAIRE_RESPONSE_YN,src.LockQuestionniareResponseYN !=null ? src.LockQuestionniareResponseYN: 0L);
            obj.addProperty(COLUMN_AUDIT_LOCK_PROGRAM_ON_AUDIT_CLOSE_YN,src.LockProgramOnAuditClosedYN !=null ? src.LockProgramOnAuditClosedYN: 0L);



            return obj;
        }
    }
}
