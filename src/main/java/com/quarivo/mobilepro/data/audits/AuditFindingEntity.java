/*
 * Maps audit findings between the SQLite table auditfinding, Gson JSON streams from the server,
 * and JSON trees sent back to it. Static methods build the table, index and trigger DDL and the
 * select, count, update and delete statements that callers run through DatabaseManager. The Cursor
 * constructor and getValues move one row in and out of the public fields. ParseFromJsonStream
 * reads one finding object and, once the whole object has been read and its EntityId is known,
 * links the parsed child rows to it and hands them back through caller-owned lists, clearing some
 * stored child rows on the way. The nested serializers write the outbound form, adding closed-by
 * and root-cause arrays under the same keys the parser reads.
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

import app.audit.FindingQuery;

import app.core.DatabaseManager;
import app.core.SecureSettings;

import app.util.AppUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * The columns declared here are added to those of BaseSyncEntity. EntityId and the created and
 * updated fields used by the serializer are inherited rather than declared in this class.
 */
public class AuditFindingEntity extends BaseSyncEntity
{
    /**
     * Sorts FindingDate descending with nocase collation, which is the same ordering
     * selectStatementByIndexWithFilter uses, so paged reads by offset follow this index's order.
     */
    public static final String CREATE_INDEX_AUDIT_FINDINGS_DEFAULT_SORT_ORDER_INDEX = "create index if not exists AuditFindingDefaultSortOrderIndex on auditfinding (FindingDate collate nocase desc)";
    /**
     * Fires once for each deleted finding row, including every row removed by getClearStatement.
     * It deletes the closed-by, root-cause, action item, calendar action item (by SourceUID or
     * ParentSourceUID) and attachment rows tied to old.EntityId, so deleting a finding needs no
     * separate cleanup of those tables.
     */
    public static final String CREATE_TRIGGER_FINDINGS_ON_DELETE = "create trigger if not exists auditfindingsdelete after delete on auditfinding for each row begin delete from auditfindingclosedby where AuditFindingEntityId=old.EntityId;delete from auditfindingehssrootcause where AuditFindingEntityId=old.EntityId;delete from auditactionitem where SourceEntityId=old.EntityId;delete from calendaractionitem where SourceUID=old.EntityId;delete from calendaractionitem where ParentSourceUID=old.EntityId;delete from attachments where OwnerEntityId=old.EntityId;end";
    public static final String COLUMN_AUDIT_AREA_ID = "AuditAreaId";
    public static final String COLUMN_AUDIT_CATEGORY_ID = "AuditCategoryId";
    public static final String COLUMN_AUDIT_ID = "AuditId";
    public static final String COLUMN_CAN_CLOSURE_DUE_DATE = "CanClosureDueDate";
    public static final String COLUMN_CAN_CLOSE = "CanClose";
    public static final String COLUMN_CAN_DELETE = "CanDelete";
    public static final String COLUMN_CAN_READ = "CanRead";
    public static final String COLUMN_CAN_UPDATE = "CanUpdate";
    public static final String COLUMN_CORRECTIVE_ACTION_DESC = "CorrectiveActionDesc";
    public static final String COLUMN_CORRECTIVE_ACTION_TITLE = "CorrectiveActionTitle";
    public static final String COLUMN_FINDING_CLOSE_COMMENT = "FindingCloseComment";
    public static final String COLUMN_FINDING_CLOSE_DATE = "FindingCloseDate";
    public static final String COLUMN_FINDING_DESCRIPTION = "FindingDescription";
    public static final String COLUMN_FINDING_DATE = "FindingDate";
    public static final String COLUMN_FINDING_CLOSURE_DUE_DATE = "FindingClosureDueDate";
    public static final String COLUMN_FINDING_STATUS = "FindingStatus";
    public static final String COLUMN_FINDING_OWNER_ID = "FindingOwnerId";
    public static final String COLUMN_FINDING_TITLE = "FindingTitle";
    public static final String COLUMN_FINDING_TYPE = "FindingType";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_FINDING_ID = "FindingId";
    public static final String COLUMN_LOCATION_ID = "LocationId";
    public static final String COLUMN_SECTION_ID = "SectionId";
    public static final String COLUMN_QUESTION_ID = "QuestionId";
    public static final String COLUMN_ANSWER_ID = "AnswerId";
    public static final String COLUMN_SUB_TYPE = "SubTypeId";
    public static final String COLUMN_SUB_TYPE_DATA_ID = "SubTypeDataId";
    public static final String COLUMN_SOURCEID = "SourceID";
    public static final String COLUMN_DEPARTMENT_ID="DepartmentId";
    private Long departmentId;
    public static final String COLUMN_PROGRAM_QUESTION_PK = "ProgramQuestionPk";
    public static final String COLUMN_QUESTION_ENTITY_ID = "QuestionEntityId";
    public static final String COLUMN_AUDIT_PROGRAM_ENTITY_ID = "AuditProgramEntityId";
    public static final String COLUMN_PROGRAM_UID = "ProgramUID";

    public static final String JSON_AUDIT_FINDINGS_KEY = "FindingsList";

    /**
     * FindingStatus values. updateFindingStatusBasedonCAPAClosure writes the closed value 1001 as
     * a literal rather than through this constant.
     */
    public static final long STATUS_OPEN = 1000L;
    public static final long STATUS_CLOSED = 1001L;

    public static final String TABLE_NAME = "auditfinding";

    /**
     * Takes table, column, new value, key column and key in that order. The template wraps only
     * the key in single quotes, so the new value is inserted exactly as written, and a key
     * containing a quote has to be escaped before formatting.
     */
    public static final String UPDATE_SQL_STATEMENT_CLOSURE_DUE_DATE =
            "update %s set %s=%s where %s='%s'";

    /**
     * Returns a statement with one ? bound to the numeric Id. The table name sits in parentheses,
     * and the trailing placeholder is filled with an empty string, so no extra condition is added.
     */
    public static String selectStatementById()
    {

        final String SELECT_ID_SQL_STATEMENT
                = "select * from (%s) where %s=? %s";

        return String.format(SELECT_ID_SQL_STATEMENT, TABLE_NAME, COLUMN_ID, "");
    }

    /**
     * Like the other single-placeholder builders below, this returns select * with exactly one ?
     * placeholder, so the caller binds one argument, here the program's entity id as text.
     */
    public static String selectStatementByAuditProgramEntityId()
    {

        final String SELECT_ID_BY_AUDIT_PROGRAM_ENTITY_ID_SQL_STATEMENT
                = "select * from %s where %s=?";

        return String.format(SELECT_ID_BY_AUDIT_PROGRAM_ENTITY_ID_SQL_STATEMENT, TABLE_NAME, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
    }

    /**
     * Matches on the FindingId text column rather than the numeric Id column.
     */
    public static String selectStatementByFindingId()
    {

        final String SELECT_FINDING_ID_SQL_STATEMENT
                = "select * from (%s) where %s=? %s";

        return String.format(SELECT_FINDING_ID_SQL_STATEMENT, TABLE_NAME, COLUMN_FINDING_ID, "");
    }

    public static String selectStatementByQuestionPK()
    {

        final String SELECT_ID_BY_QUESTION_PK_SQL_STATEMENT
                = "select * from %s where %s=?";

        return String.format(SELECT_ID_BY_QUESTION_PK_SQL_STATEMENT, TABLE_NAME, COLUMN_PROGRAM_QUESTION_PK);
    }

    public static String selectStatementByQuestionEntityId()
    {
        final String SELECT_ID_BY_QUESTION_ENTITY_ID_SQL_STATEMENT
                = "select * from %s where %s=?";
        return String.format(SELECT_ID_BY_QUESTION_ENTITY_ID_SQL_STATEMENT, TABLE_NAME, COLUMN_QUESTION_ENTITY_ID);

    }

    /**
     * Collects column name to SQL type pairs in a ContentValues and composes CREATE TABLE from
     * them. Adding a column means adding it here, in the Cursor constructor and in getValues, so
     * that reads and writes stay in step.
     */
    public static String getCreateStatement()
    {
        final ContentValues TABLE_COLUMNS_WITH_TYPES = new ContentValues();
        getColumnsWithTypeArray(TABLE_COLUMNS_WITH_TYPES);

        return BaseEntity.composeCreateStatement(TABLE_NAME, TABLE_COLUMNS_WITH_TYPES);
    }

    /**
     * Lists this entity's columns, then lets BaseSyncEntity add its own columns to the same map.
     * Id is INTEGER UNIQUE. The three dates are REAL, written by dateToDB and read by dbToDate.
     * The Can* flags are INTEGER columns holding 1 or 0.
     */
    protected static void getColumnsWithTypeArray(ContentValues table)
    {
        table.put(COLUMN_ID, "INTEGER UNIQUE");
        table.put(COLUMN_FINDING_ID, "TEXT");
        table.put(COLUMN_FINDING_TITLE, "TEXT");
        table.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, "TEXT");
        table.put(COLUMN_AUDIT_ID, "INTEGER");
        table.put(COLUMN_PROGRAM_QUESTION_PK, "INTEGER");
        table.put(COLUMN_QUESTION_ENTITY_ID, "TEXT");
        table.put(COLUMN_DEPARTMENT_ID, "INTEGER");
        table.put(COLUMN_FINDING_TYPE,"INTEGER");
        table.put(COLUMN_AUDIT_CATEGORY_ID,"INTEGER");
        table.put(COLUMN_AUDIT_AREA_ID,"INTEGER");
        table.put(COLUMN_FINDING_DESCRIPTION,"TEXT");
        table.put(COLUMN_FINDING_OWNER_ID,"INTEGER");
        table.put(COLUMN_FINDING_DATE, "REAL");
        table.put(COLUMN_FINDING_CLOSURE_DUE_DATE, "REAL");
        table.put(COLUMN_FINDING_STATUS,"INTEGER");
        table.put(COLUMN_FINDING_CLOSE_DATE, "REAL");
        table.put(COLUMN_FINDING_CLOSE_COMMENT,"TEXT");
        table.put(COLUMN_CORRECTIVE_ACTION_TITLE,"TEXT");
        table.put(COLUMN_CORRECTIVE_ACTION_DESC,"TEXT");
        table.put(COLUMN_LOCATION_ID, "INTEGER");
        table.put(COLUMN_CAN_READ, "INTEGER");
        table.put(COLUMN_CAN_UPDATE, "INTEGER");
        table.put(COLUMN_CAN_DELETE, "INTEGER");
        table.put(COLUMN_CAN_CLOSE, "INTEGER");
        table.put(COLUMN_CAN_CLOSURE_DUE_DATE, "INTEGER");
        table.put(COLUMN_QUESTION_ID, "INTEGER");
        table.put(COLUMN_SECTION_ID, "INTEGER");
        table.put(COLUMN_ANSWER_ID, "INTEGER");
        table.put(COLUMN_SUB_TYPE, "INTEGER");
        table.put(COLUMN_SUB_TYPE_DATA_ID, "INTEGER");

        BaseSyncEntity.getColumnsWithTypeArray(table);
    }

    /**
     * Used by ParseFromJsonStream, which fills the fields one JSON name at a time.
     */
    public AuditFindingEntity()
    {
    }

    /**
     * Reads the row at the cursor's current position. The base columns are read first through
     * super, then each column of this table by name, using the same names that
     * getColumnsWithTypeArray creates.
     */
    public AuditFindingEntity(Cursor cursor)
    {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        FindingId=dbToString(cursor,COLUMN_FINDING_ID);
        FindingTitle=dbToString(cursor,COLUMN_FINDING_TITLE);
        AuditProgramEntityId=dbToString(cursor,COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        AuditId=dbToLong(cursor,COLUMN_AUDIT_ID);
        ProgramQuestionPk=dbToLong(cursor,COLUMN_PROGRAM_QUESTION_PK);
        QuestionEntityId=dbToString(cursor,COLUMN_QUESTION_ENTITY_ID);
        DepartmentId=dbToLong(cursor,COLUMN_DEPARTMENT_ID);
        FindingType=dbToLong(cursor,COLUMN_FINDING_TYPE);
        AuditCategoryId=dbToLong(cursor,COLUMN_AUDIT_CATEGORY_ID);
        AuditAreaId=dbToLong(cursor,COLUMN_AUDIT_AREA_ID);
        FindingDescription=dbToString(cursor,COLUMN_FINDING_DESCRIPTION);
        FindingOwnerId=dbToLong(cursor,COLUMN_FINDING_OWNER_ID);
        FindingDate=dbToDate(cursor,COLUMN_FINDING_DATE);
        FindingClosureDueDate=dbToDate(cursor,COLUMN_FINDING_CLOSURE_DUE_DATE);
        FindingStatus=dbToLong(cursor,COLUMN_FINDING_STATUS);
        FindingCloseDate=dbToDate(cursor,COLUMN_FINDING_CLOSE_DATE);
        FindingCloseComment=dbToString(cursor,COLUMN_FINDING_CLOSE_COMMENT);
        CorrectiveActionTitle=dbToString(cursor,COLUMN_CORRECTIVE_ACTION_TITLE);
        CorrectiveActionDesc=dbToString(cursor,COLUMN_CORRECTIVE_ACTION_DESC);
        LocationId = dbToLong(cursor, COLUMN_LOCATION_ID);
        CanRead = dbToBoolean(cursor, COLUMN_CAN_READ);
        CanUpdate = dbToBoolean(cursor, COLUMN_CAN_UPDATE);
        CanDelete = dbToBoolean(cursor, COLUMN_CAN_DELETE);
        CanClose = dbToBoolean(cursor, COLUMN_CAN_CLOSE);
        CanClosureDueDate = dbToBoolean(cursor, COLUMN_CAN_CLOSURE_DUE_DATE);
        SectionId = dbToLong(cursor, COLUMN_SECTION_ID);
        QuestionId = dbToLong(cursor, COLUMN_QUESTION_ID);
        AnswerId = dbToLong(cursor, COLUMN_ANSWER_ID);
        SubTypeId = dbToLong(cursor, COLUMN_SUB_TYPE);
        SubTypeDataId = dbToLong(cursor, COLUMN_SUB_TYPE_DATA_ID);
    }

    /**
     * Loads the finding whose EntityId equals the argument, taking only the first matching row. It
     * returns null when the argument is null or no row matches. An exception while building the
     * entity is caught and dropped, which also leaves the result null. The finally block closes
     * the cursor in every case.
     */
    public static AuditFindingEntity getActionItemsByEntityId(String ProgramEntityId) {
        if (ProgramEntityId == null) {
            return null;
        }

        AuditFindingEntity auditFindingEntity = null;
        final String selectStatementByEntityId = "select * from " + TABLE_NAME + " where EntityId=?";

        Cursor cursor = DatabaseManager.getInstance()
                .rawQueryWithArgs(selectStatementByEntityId, new String[]{ProgramEntityId});
        try {
            if (cursor.moveToNext()) {
                auditFindingEntity = new AuditFindingEntity(cursor);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return auditFindingEntity;
    }

    /**
     * Builds a query that returns at most one finding: the row at zero-based position index after
     * filtering and sorting newest FindingDate first. Index 0 gives the newest readable finding
     * and index 5 the sixth. Rows whose CanRead is not 1 are always excluded. A non-empty
     * FindingQuery clause is appended directly after "and", so it has to begin with a space. The
     * index is formatted into the SQL as written.
     */
    public static String selectStatementByIndexWithFilter(Long index, FindingQuery findingQuery)
    {
        String whereClause;
        if (findingQuery != null) {
            whereClause = findingQuery.buildWhereClause();
            if (whereClause.length() > 0) {
                whereClause = " where CanRead = 1 and" + whereClause;
            } else {
                whereClause = " where CanRead = 1";
            }
        } else {
            whereClause = " where CanRead = 1";
        }
        return String.format("select * from (%s) %s order by %s collate nocase desc limit 1 offset %s",
                TABLE_NAME,
                whereClause,
                COLUMN_FINDING_DATE,
                index);
    }

    /**
     * A non-zero programQuestionId counts rows with that ProgramQuestionPk; zero counts rows whose
     * QuestionEntityId equals entityId, quoted through sqlLiteral. For example, (57, "x") gives
     * "where ProgramQuestionPk=57", and (0, "abc") gives "where QuestionEntityId='abc'". The count
     * is returned in a column aliased Num.
     */
    public static String countStatementForQuestion (Long programQuestionId, String entityId) {
        String questionCondition = null;
        if (programQuestionId != null && programQuestionId != 0L) {
            questionCondition = " where " +
                    COLUMN_PROGRAM_QUESTION_PK + "=" + programQuestionId;
        } else if (programQuestionId != null && programQuestionId == 0L) {
            questionCondition = " where " +
                    COLUMN_QUESTION_ENTITY_ID + "=" + sqlLiteral(entityId);
        }
        return String.format("select count(*) as Num from %s %s", TABLE_NAME, questionCondition);
    }

    /**
     * Quotes a value as an SQL string literal and doubles any embedded single quote, so O'Brien
     * becomes 'O''Brien'. String.valueOf turns a null argument into the text null, which is then
     * quoted as 'null' rather than emitted as SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Uses the same CanRead and FindingQuery filter as selectStatementByIndexWithFilter, without
     * ordering or paging. Num therefore equals the number of index values, 0 to Num-1, that return
     * a row from that query.
     */
    public static String countStatementWithFilter(FindingQuery findingQuery) {
        String whereClause;
        if (findingQuery != null) {
            whereClause = findingQuery.buildWhereClause();
            if (whereClause.length() > 0) {
                whereClause = " where " + "CanRead = 1" + " and" + whereClause;
            } else {
                whereClause = " where " + "CanRead = 1";
            }
        } else {
            whereClause = " where " + "CanRead = 1";
        }
        return String.format("select count(*) as Num from %s %s", TABLE_NAME, whereClause);
    }

    /**
     * Binds five ? placeholders in the order QuestionId, SectionId, SubTypeDataId,
     * AuditProgramEntityId and AnswerId, so the argument array must follow that order. The third
     * placeholder binds SubTypeDataId.
     */
    public static String getSqlStatementForQuestionIdSectionIdDepartmentIdAndAuditProgramEntityId()
    {
        final String SELECT_SQL
                = "select * from %s where %s=? and %s=? and %s=? and %s=? and %s=?";

        return String.format(SELECT_SQL, TABLE_NAME, COLUMN_QUESTION_ID, COLUMN_SECTION_ID, COLUMN_SUB_TYPE_DATA_ID, COLUMN_AUDIT_PROGRAM_ENTITY_ID, COLUMN_ANSWER_ID);
    }

    /**
     * Uses the same first four placeholders as the previous builder, but the fifth binds
     * QuestionEntityId instead of AnswerId.
     */
    public static String getSqlStatementForQuestionIdSectionIdDepartmentIdAndAuditProgramQuestionEntityId()
    {
        final String SELECT_SQL
                = "select * from %s where %s=? and %s=? and %s=? and %s=? and %s=?";

        return String.format(SELECT_SQL, TABLE_NAME, COLUMN_QUESTION_ID, COLUMN_SECTION_ID, COLUMN_SUB_TYPE_DATA_ID, COLUMN_AUDIT_PROGRAM_ENTITY_ID, COLUMN_QUESTION_ENTITY_ID);
    }

    /**
     * Filters only on QuestionEntityId; ProgramQuestionPk is not part of the condition.
     */
    public static String selectStatementByQuestionPKAndByQuestionEntityId()
    {
        final String SELECT_ID_BY_QUESTION_ENTITY_ID_SQL_STATEMENT
                = "select * from %s where %s=?";

        return String.format(SELECT_ID_BY_QUESTION_ENTITY_ID_SQL_STATEMENT, TABLE_NAME,COLUMN_QUESTION_ENTITY_ID);
    }

    /**
     * Binds two placeholders in the order ProgramQuestionPk, then AnswerId.
     */
    public static String selectStatementByQuestionPKAndAnswerId()
    {
        final String SELECT_ID_BY_QUESTION_PK_AND_ANSWER_ID_SQL_STATEMENT
                = "select * from %s where %s=? and %s=?";

        return String.format(SELECT_ID_BY_QUESTION_PK_AND_ANSWER_ID_SQL_STATEMENT, TABLE_NAME, COLUMN_PROGRAM_QUESTION_PK, COLUMN_ANSWER_ID);
    }

    /**
     * The single placeholder binds the inherited EntityId, which is the key that the trigger and
     * the child rows use.
     */
    public static String selectStatementByAuditFindingEntityId()
    {
        final String SELECT_ID_BY_AUDIT_FINDING_ENTITY_ID_SQL_STATEMENT
                = "select * from %s where %s=?";

        return String.format(SELECT_ID_BY_AUDIT_FINDING_ENTITY_ID_SQL_STATEMENT, TABLE_NAME, "EntityId");
    }

    /**
     * Writes the Id and FindingId onto the row identified by EntityId. Both strings are escaped
     * through sqlLiteral, and id is formatted as a decimal. For example, (812, "F-12", "u1")
     * gives: update auditfinding set Id=812, FindingId='F-12' where EntityId='u1'.
     */
    public static String updateIdAndFindingIdStatement (Long id, String findingId, String entityId) {
        return String.format("update %s set %s=%d, %s=%s where %s=%s",
                TABLE_NAME,
                COLUMN_ID, id,
                COLUMN_FINDING_ID, sqlLiteral(findingId),
                "EntityId", sqlLiteral(entityId));
    }

    /**
     * Sets FindingStatus to 1001, the STATUS_CLOSED value, on the row whose EntityId equals the
     * argument. The argument is compared with EntityId, not with the FindingId column.
     */
    public static String updateFindingStatusBasedonCAPAClosure(String findingId) {
        return String.format("update %s set %s=%s where %s=%s",
                TABLE_NAME,
                COLUMN_FINDING_STATUS, Integer.valueOf(1001),
                "EntityId", sqlLiteral(findingId));
    }

    /**
     * Binds one ? for EntityId. A non-empty FindingQuery clause is added after " and", so the row
     * comes back only if it also passes the filter. No CanRead condition is added here, unlike the
     * paged and count queries.
     */
    public static String selectStatementByIdWithFilter(FindingQuery findingQuery)
    {
        final String SELECT_ID_SQL_STATEMENT
                = "select * from (%s) where %s=? %s";

        String buildClause = (findingQuery != null) ? findingQuery.buildWhereClause() : "";
        String whereClause = "";
        if (buildClause.length() > 0) {
            whereClause = " and" + buildClause;
        }

        return String.format(SELECT_ID_SQL_STATEMENT, TABLE_NAME, "EntityId", whereClause);
    }

    /**
     * Deletes one finding by its escaped EntityId, and the delete trigger then removes the child
     * rows keyed on that id.
     */
    public static String deleteByEntityIdStatement(String entityId)
    {
        final String DELETE_SQL_STATEMENT
                = "delete from %s where %s=%s";

        return String.format(DELETE_SQL_STATEMENT, TABLE_NAME, "EntityId", sqlLiteral(entityId));
    }

    /**
     * Writes the key unquoted as a number. The argument must not be null, because toString is
     * called on it.
     */
    public static String deleteByProgramQuestionPK(Long programQuestionPK)
    {
        final String DELETE_SQL_STATEMENT
                = "delete from %s where %s=%s";

        return String.format(DELETE_SQL_STATEMENT, TABLE_NAME, COLUMN_PROGRAM_QUESTION_PK, programQuestionPK.toString());
    }

    /**
     * Quotes QuestionEntityId through sqlLiteral, and every deleted row fires the delete trigger
     * as well.
     */
    public static String deleteByQuestionEntityId(String QuestionEntityId)
    {
        final String DELETE_SQL_STATEMENT
                = "delete from %s where %s=%s";

        return String.format(DELETE_SQL_STATEMENT, TABLE_NAME, COLUMN_QUESTION_ENTITY_ID, sqlLiteral(QuestionEntityId));
    }

    /**
     * Reads the fields of one finding object, stopping at the object's end without calling
     * beginObject or endObject, so the caller opens and closes the object around this call. Child
     * arrays are gathered into local lists and linked only after the loop, because EntityId may
     * appear after them in the stream. When the caller's lists are given, they receive an
     * action-item source entry and the child rows to persist.
     */
    public static AuditFindingEntity ParseFromJsonStream(JsonReader reader, ArrayList<AuditActionItemSource> apiSources, ArrayList<BaseEntity> childEntities) throws IOException {

        AuditFindingEntity finding = new AuditFindingEntity();
        ArrayList<AuditFindingClosedByEntity> closedBys = new ArrayList<>();
        ArrayList<AuditFindingEHSSRootCauseEntity> causes = new ArrayList<>();
        ArrayList<AttachmentEntity> attachments = new ArrayList<>();
        ArrayList<CommonLayoutEntity> commonLayoutEntities = new ArrayList<>();
        ArrayList<String> listOfLinkedActionItems = new ArrayList<>();

        // No case in the switch below reads QuestionEntityId, AuditProgramEntityId, SectionId or
        // QuestionId, so those names fall through to the base parser.
        finding.QuestionEntityId  = (String) null;

        while (reader.hasNext())
        {
            String name = reader.nextName();

            // Consumes a JSON null and leaves the field unchanged, so "FindingCloseDate": null
            // keeps FindingCloseDate null. Without skipValue, the next nextName call would find a
            // pending value instead of a name.
            if (reader.peek() == JsonToken.NULL)
            {
                reader.skipValue();
                continue;
            }

            switch (name)
            {
                // Each case consumes exactly one value and continues to the next name. Gson's
                // nextLong also accepts a quoted number such as "42", but nextBoolean needs a
                // literal true or false.
                case "Id":
                    finding.Id = reader.nextLong();
                    continue;
                case "FindingId":
                    finding.FindingId = reader.nextString();
                    continue;
                case "FindingTitle":
                    finding.FindingTitle = reader.nextString();
                    continue;
                case "AuditId":
                    finding.AuditId = reader.nextLong();
                    continue;
                case "ProgramQuestionPk":
                    finding.ProgramQuestionPk = reader.nextLong();
                    continue;
                case "DepartmentId":
                    finding.DepartmentId = reader.nextLong();
                    continue;
               case "FindingType":
                    finding.FindingType = reader.nextLong();
                    continue;
                case "AuditCategoryId":
                    finding.AuditCategoryId = reader.nextLong();
                    continue;
                case "AuditAreaId":
                    finding.AuditAreaId = reader.nextLong();
                    continue;
                case "FindingDescription":
                    finding.FindingDescription = reader.nextString();
                    continue;
                case "FindingOwnerId":
                    finding.FindingOwnerId = reader.nextLong();
                    continue;
                case "FindingDate":
                    // Converts ISO 8601 text to a date without a time part, which matches the
                    // date-only form the serializer writes back through dateWithoutTimeToJSON.
                    finding.FindingDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
                    continue;
                case "FindingClosureDueDate":
                    finding.FindingClosureDueDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
                    continue;
                case "FindingStatus":
                    finding.FindingStatus = reader.nextLong();
                    continue;
                case "FindingCloseDate":
                    finding.FindingCloseDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
                    continue;
                case "FindingCloseComment":
                    finding.FindingCloseComment = reader.nextString();
                    continue;
                case "CorrectiveActionTitle":
                    finding.CorrectiveActionTitle = reader.nextString();
                    continue;
                case "CorrectiveActionDesc":
                    finding.CorrectiveActionDesc = reader.nextString();
                    continue;
                case "LocationId":
                    finding.LocationId = reader.nextLong();
                    continue;
                case "CanRead":
                    finding.CanRead = reader.nextBoolean();
                    continue;
                case "CanUpdate":
                    finding.CanUpdate = reader.nextBoolean();
                    continue;
                case "CanDelete":
                    finding.CanDelete = reader.nextBoolean();
                    continue;
                case "CanClose":
                    finding.CanClose = reader.nextBoolean();
                    continue;
                case "CanClosureDueDate":
                    finding.CanClosureDueDate = reader.nextBoolean();
                    continue;
                case "AnswerId":
                    finding.AnswerId = reader.nextLong();
                    continue;
                case "SubTypeId":
                    finding.SubTypeId = reader.nextLong();
                    continue;
                case "SubTypeDataId":
                    finding.SubTypeDataId = reader.nextLong();
                    continue;
                // Each array element is an object, which this loop opens and closes around
                // CommonLayoutEntity.ParseFromJsonStream so that the parser reads only that
                // element's fields. After each element, the Xaxix and Yaxix settings are given
                // null through SecureSettings. The parsed layouts go to childEntities after the
                // loop, not into findingLayoutDetailsEntities.
                case "LayoutDetails":
                    reader.beginArray();
                    while (reader.hasNext())
                    {
                        reader.beginObject();
                        CommonLayoutEntity commonLayoutEntity = CommonLayoutEntity.ParseFromJsonStream(reader);
                        SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", (String) null);
                        SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", (String) null);
                        commonLayoutEntities.add(commonLayoutEntity);
                        reader.endObject();
                    }

                    reader.endArray();
                    continue;
                // Follows the same open, parse and close pattern as LayoutDetails; each cause's
                // parent link is filled in after the loop.
                case "RootCauseId":

                    reader.beginArray();

                    while (reader.hasNext())
                    {
                        reader.beginObject();
                        causes.add(AuditFindingEHSSRootCauseEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();

                    // Skip to the next iteration
                    continue;
                // A non-empty closed-by list causes the stored closed-by rows for this finding to
                // be deleted after the loop.
                case "FindingClosedByIDs":
                    reader.beginArray();

                    while (reader.hasNext()) {

                        reader.beginObject();
                        closedBys.add(AuditFindingClosedByEntity.ParseFromJsonStream(reader));
                        reader.endObject();
                    }
                    reader.endArray();

                    // Skip to the next iteration
                    continue;
                case "Attachments":

                    reader.beginArray();

                    while (reader.hasNext())
                    {
                        reader.beginObject();
                        // Passes 11L through to AttachmentEntity's parser. OwnerEntityId is set
                        // after the loop, once EntityId is known.
                        attachments.add(AttachmentEntity.ParseFromJsonStream(reader, 11L));
                        reader.endObject();
                    }
                    reader.endArray();

                    // Skip to the next iteration
                    continue;
                // The array holds plain strings. The list is stored on the finding, and whether it
                // is empty feeds the early return below.
                case "LinkedActionItemUIDs":
                    reader.beginArray();

                    while (reader.hasNext()) {
                        listOfLinkedActionItems.add(reader.nextString());
                    }
                    reader.endArray();

                    // Skip to the next iteration
                    continue;

                default:
                    // Hands names not handled above to the base parser. That parser has to consume
                    // the value, or the next nextName call falls out of step with the stream.
                    BaseSyncEntity.ParseFromJsonStream(name, finding, reader);
                    break;
            }
        }

        // Returns the finding as parsed when there are no linked action items and both lists are
        // null. In that case no CanRead default is applied, nothing in the database is cleared,
        // and the parsed children are dropped. A call with (reader, null, null) on an object
        // without LinkedActionItemUIDs yields only the scalar fields.
        if (listOfLinkedActionItems.isEmpty() && apiSources == null && childEntities == null) { return finding; }

        // Missing flags default to true. CanRead matters here, because getValues stores true as 1
        // and the paged and count queries keep only rows with CanRead = 1.
        if (finding.CanRead == null) { finding.CanRead = true; }
        if (finding.CanClosureDueDate == null) { finding.CanClosureDueDate = true; }

        // The old closed-by rows are removed once, after the id is known, only when new ones are
        // queued below.
        if (!closedBys.isEmpty()) {
            DatabaseManager.getInstance().execSql(AuditFindingClosedByEntity.deleteByAuditFindingEntityId(finding.EntityId));
        }

        // Registers the finding with its EntityId, its FindingId and 3L, the same value the
        // SourceID field starts with.
        apiSources.add(new AuditActionItemSource(finding.EntityId, finding.FindingId, 3L));

        // Gives each child the finding's EntityId, so the delete trigger, which is keyed on that
        // id, later removes the child with the finding.
        for (AuditFindingClosedByEntity closedByEntity : closedBys) {
            closedByEntity.AuditFindingEntityId = finding.EntityId;
        }
        childEntities.addAll(closedBys);

        finding.listOfLinkedActionItems = listOfLinkedActionItems;

        for (AuditFindingEHSSRootCauseEntity rootCauseEntity : causes) {
            rootCauseEntity.AuditFindingEntityId = finding.EntityId;
        }
        childEntities.addAll(causes);

        for (AttachmentEntity attachmentEntity : attachments) {
            attachmentEntity.OwnerEntityId = finding.EntityId;
        }
        childEntities.addAll(attachments);

        // Stored layout rows for this EntityId are deleted now, with the id bound as the only
        // argument, so the queued layouts replace them. This happens even when LayoutDetails is
        // empty or absent: such a finding loses all of its stored layout rows.
        SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", (String) null);
        SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", (String) null);
        String SqlStatementForFindingLayoutDetailsByEntityId = CommonLayoutEntity.clearSQLStatementForFindingLayoutDetailsByEntityId();
        String[] AuditFindingEntityId = new String[]{String.valueOf(finding.EntityId)};
        DatabaseManager.getInstance().execSqlWithArgs(SqlStatementForFindingLayoutDetailsByEntityId, AuditFindingEntityId);

        // Links layouts through ActivityUID, which the delete trigger does not cover.
        for (CommonLayoutEntity commonLayoutEntityx : commonLayoutEntities) {
            commonLayoutEntityx.ActivityUID = finding.EntityId;
        }
        childEntities.addAll(commonLayoutEntities);

        return finding;
    }

    /**
     * Groups a finding with its closed-by and root-cause lists for
     * FindingWithChildObjectsSerializer. The fields are read only through the package-private
     * static getters below.
     */
    public static class FindingWithChildObjects{

        private AuditFindingEntity entity;
        private ArrayList<AuditFindingClosedByEntity> closedByIds;
        private ArrayList<AuditFindingEHSSRootCauseEntity> causes;

        public FindingWithChildObjects(AuditFindingEntity entity, ArrayList<AuditFindingClosedByEntity> closedByIds, ArrayList<AuditFindingEHSSRootCauseEntity> causes){
            this.entity = entity;
            this.closedByIds = closedByIds;
            this.causes = causes;
        }

        static AuditFindingEntity getEntity(FindingWithChildObjects object){
            return  object.entity;
        }

        static ArrayList<AuditFindingClosedByEntity> getClosedByIds(FindingWithChildObjects object){
            return  object.closedByIds;
        }

        static ArrayList<AuditFindingEHSSRootCauseEntity> getCauses(FindingWithChildObjects object){
            return  object.causes;
        }
    }

    /**
     * Returns the FindingId of the finding with the given EntityId. It gives an empty string for a
     * null argument or when no row matches, and the column's own value (null for a NULL column)
     * otherwise. The cursor is closed in finally.
     */
    public static String getSourceIdFromFindings(String findingSourceEntityUid){
        String sourceIdFromFindings = new String();
        if (findingSourceEntityUid == null)
        {
            return sourceIdFromFindings;
        }
        String sqlStatementTogetSourceIdFromFindababse = "select " + COLUMN_FINDING_ID + " from " + TABLE_NAME + " where EntityId=?";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sqlStatementTogetSourceIdFromFindababse, new String[]{findingSourceEntityUid});
        try
        {
            if (cursor.moveToNext())
            {
                sourceIdFromFindings = cursor.getString(0);
            }
        }
        finally
        {
            cursor.close();
        }
        return sourceIdFromFindings;
    }

    /**
     * Performs the same lookup as getSourceIdFromFindings but returns FindingTitle, with the same
     * empty-string result for a null argument or no row.
     */
    public static String getSourceTitleFromFindings(String findingSourceEntityUid){
        String sourceTitleFromFindings = new String();
        if (findingSourceEntityUid == null)
        {
            return sourceTitleFromFindings;
        }
        String sqlStatementTogetSourceTitleFromFindababse = "select " + COLUMN_FINDING_TITLE + " from " + TABLE_NAME + " where EntityId=?";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sqlStatementTogetSourceTitleFromFindababse, new String[]{findingSourceEntityUid});
        try
        {
            if (cursor.moveToNext())
            {
                sourceTitleFromFindings = cursor.getString(0);
            }
        }
        finally
        {
            cursor.close();
        }

        return sourceTitleFromFindings;
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * Null until set. The serializer replaces a null Id with 0, writes that 0 back into this
     * field, and sends it.
     */
    public Long Id;
    public String FindingId;
    public String FindingTitle;
    public String AuditProgramEntityId;
    public Long AuditId;
    public Long ProgramQuestionPk;
    public String QuestionEntityId;
    /**
     * These fields are not table columns: completedByUsers, ehsByUsers, CanEditDepartment,
     * AuditType, auditCatagory, AuditArea, SourceID, findingLayoutDetailsEntities and
     * listOfLinkedActionItems. Neither getValues nor the Cursor constructor touches them.
     */
    public ArrayList<String> completedByUsers = new ArrayList<>();
    public ArrayList<String> ehsByUsers = new ArrayList<>();
    /**
     * Starts at 0 rather than null, so getValues writes 0 and the serializer sends DepartmentId
     * even when none was parsed. It is also the fallback the serializer uses for SubTypeDataId.
     */
    public Long DepartmentId = Long.valueOf(0L);
    public Boolean CanEditDepartment = true;
    public Long FindingType;
    public String AuditType;
    public Long AuditCategoryId;
    public String auditCatagory;
    public Long AuditAreaId;
    public String AuditArea;
    public String FindingDescription;
    public Long FindingOwnerId;
    public Date FindingDate;
    public Date FindingClosureDueDate;
    public Long FindingStatus;
    public Date FindingCloseDate;
    public String FindingCloseComment;
    public String CorrectiveActionTitle;
    public String CorrectiveActionDesc;
    public Long LocationId;
    public Boolean CanRead;
    public Boolean CanUpdate;
    public Boolean CanDelete;
    public Boolean CanClose;
    public Boolean CanClosureDueDate;
    public Long SectionId;
    public Long QuestionId;
    public Long AnswerId;
    public Long SubTypeId;
    public Long SubTypeDataId;
    /**
     * Sent as a string through AppUtils.longToString. It starts at 3, the same value the parser
     * gives the action-item source.
     */
    public long SourceID = 3L;
    /**
     * The serializer removes duplicates from this list in place before writing the layout pins.
     */
    public ArrayList<CommonLayoutEntity> findingLayoutDetailsEntities = new ArrayList<CommonLayoutEntity>();
    /**
     * These accessors read and write the public DepartmentId field.
     */
    public Long getDepartmentId() {
        return DepartmentId;
    }

    public ArrayList<String> listOfLinkedActionItems;
    public void setDepartmentId(Long departmentId) {
        this.DepartmentId = departmentId;
    }
    /**
     * After the base values, writes every column that getColumnsWithTypeArray creates. Dates go
     * through dateToDB, Booleans are stored as 1 or 0, and null fields become SQL NULL.
     */
    @Override
    public void getValues(ContentValues values)
    {
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_FINDING_ID, FindingId);
        values.put(COLUMN_FINDING_TITLE, FindingTitle);
        values.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, AuditProgramEntityId);
        values.put(COLUMN_AUDIT_ID, AuditId);
        values.put(COLUMN_PROGRAM_QUESTION_PK, ProgramQuestionPk);
        values.put(COLUMN_QUESTION_ENTITY_ID, QuestionEntityId);
        values.put(COLUMN_DEPARTMENT_ID, DepartmentId);
        values.put(COLUMN_FINDING_TYPE, FindingType);
        values.put(COLUMN_AUDIT_CATEGORY_ID, AuditCategoryId);
        values.put(COLUMN_AUDIT_AREA_ID, AuditAreaId);
        values.put(COLUMN_FINDING_DESCRIPTION, FindingDescription);
        values.put(COLUMN_FINDING_OWNER_ID, FindingOwnerId);
        values.put(COLUMN_FINDING_DATE, dateToDB(FindingDate));
        values.put(COLUMN_FINDING_CLOSURE_DUE_DATE, dateToDB(FindingClosureDueDate));
        values.put(COLUMN_FINDING_STATUS, FindingStatus);
        values.put(COLUMN_FINDING_CLOSE_DATE, dateToDB(FindingCloseDate));
        values.put(COLUMN_FINDING_CLOSE_COMMENT, FindingCloseComment);
        values.put(COLUMN_CORRECTIVE_ACTION_TITLE, CorrectiveActionTitle);
        values.put(COLUMN_CORRECTIVE_ACTION_DESC, CorrectiveActionDesc);
        values.put(COLUMN_LOCATION_ID, LocationId);
        values.put(COLUMN_CAN_READ, CanRead);
        values.put(COLUMN_CAN_UPDATE, CanUpdate);
        values.put(COLUMN_CAN_DELETE, CanDelete);
        values.put(COLUMN_CAN_CLOSE, CanClose);
        values.put(COLUMN_CAN_CLOSURE_DUE_DATE, CanClosureDueDate);
        values.put(COLUMN_SECTION_ID, SectionId);
        values.put(COLUMN_QUESTION_ID, QuestionId);
        values.put(COLUMN_ANSWER_ID, AnswerId);
        values.put(COLUMN_SUB_TYPE, SubTypeId);
        values.put(COLUMN_SUB_TYPE_DATA_ID, SubTypeDataId);
    }

    /**
     * Deletes every finding, and the row trigger also removes the rows tied to each one.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Builds the outbound JSON for one finding by hand, so the key names and defaults here define
     * what is sent. It also changes src: a null Id becomes 0, and duplicates are removed from
     * findingLayoutDetailsEntities.
     */
    public static class AuditFindingEntitySerializer implements JsonSerializer<AuditFindingEntity>
    {
        @Override
        public JsonElement serialize(AuditFindingEntity src, Type typeOfSrc, JsonSerializationContext context)
        {
            JsonObject findingJsonObject=new JsonObject();
            BaseEntity.getDateFormatWithTime();
            JsonArray comLayoutArray = new JsonArray();

            findingJsonObject.addProperty("Uid", src.EntityId);

            // Uses the question's entity id when it is set and not empty, otherwise the program's.
            // QuestionEntityId "" with AuditProgramEntityId "p1" therefore sends "p1".
            String parentUid =  src.QuestionEntityId;
            if(parentUid == null || parentUid.equals(""))
                findingJsonObject.addProperty("ParentUid", src.AuditProgramEntityId);
            else
                findingJsonObject.addProperty("ParentUid", src.QuestionEntityId);

            // Writes 0 back into the entity, so a later getValues stores 0 rather than NULL.
            if (src.Id == null) {
                src.Id = 0L;
            }

            findingJsonObject.addProperty("Id", src.Id);
            findingJsonObject.addProperty("LocationId",src.LocationId);
            String findingId = src.FindingId;
            // Optional keys like this one are left out when null. Fields passed straight to
            // addProperty become JSON null entries in the tree instead.
            if (findingId != null) {
                findingJsonObject.addProperty("FindingId", findingId);
            }
            findingJsonObject.addProperty("FindingTitle",src.FindingTitle);
            findingJsonObject.addProperty("AuditId",src.AuditId);
            findingJsonObject.addProperty("ProgramQuestionPk",src.ProgramQuestionPk);
            Long departmentId = src.DepartmentId;
            if (departmentId != null) {
                findingJsonObject.addProperty("DepartmentId", departmentId);
            }
            findingJsonObject.addProperty("FindingType",src.FindingType);
            findingJsonObject.addProperty("AuditCategoryId",src.AuditCategoryId);
            findingJsonObject.addProperty("AuditAreaId",src.AuditAreaId);
            findingJsonObject.addProperty("FindingDescription",src.FindingDescription);

            Long subTypeId=src.SubTypeId;
            // SubTypeId is always present and falls back to 0 when null.
            if (subTypeId != null) {
                findingJsonObject.addProperty("SubTypeId", subTypeId);
            } else {
                findingJsonObject.addProperty("SubTypeId", 0L);
            }
            Long subTypeDataId=src.SubTypeDataId;
            // Sends SubTypeDataId only when it is positive; otherwise DepartmentId is sent in its
            // place. SubTypeDataId 0 with DepartmentId 42 sends 42, while SubTypeDataId 7 sends 7.
            if (subTypeDataId != null && subTypeDataId > 0) {
                findingJsonObject.addProperty("SubTypeDataId", src.SubTypeDataId);
            } else {
                findingJsonObject.addProperty("SubTypeDataId", src.DepartmentId);
            }
            Long ownerId = src.FindingOwnerId;
            if (ownerId != null) {
                findingJsonObject.addProperty("FindingOwnerId", ownerId);
            }

            Date findingDate=src.FindingDate;
            // Finding dates use the date-only form, whereas CreatedDate and UpdatedDate below use
            // a UTC date-time format.
            findingJsonObject.addProperty("FindingDate",findingDate != null ? src.dateWithoutTimeToJSON(findingDate) : null);
            Date findingClosureDueDate = src.FindingClosureDueDate;
            findingJsonObject.addProperty("FindingClosureDueDate", findingClosureDueDate != null ? src.dateWithoutTimeToJSON(findingClosureDueDate) : null);
            findingJsonObject.addProperty("FindingStatus",src.FindingStatus);
            findingJsonObject.addProperty("FindingStatus",src.FindingStatus);

            Date closeDate=src.FindingCloseDate;
            String findingCloseDate=null;
            if(closeDate!=null)
            {
                findingCloseDate=src.dateWithoutTimeToJSON(closeDate);
            }
            String programUid =src.AuditProgramEntityId;
            if (programUid != null) {
                findingJsonObject.addProperty("ProgramUID", programUid);
            }
            findingJsonObject.addProperty("FindingCloseDate",findingCloseDate);

            String findingCloseComment=src.FindingCloseComment;
            if (findingCloseComment != null) {
                findingJsonObject.addProperty("FindingCloseComment", findingCloseComment);
            }
            // CreatedAt and UpdatedAt go through getDateFormatWithTimeWithUTC, and a null date
            // becomes JSON null.
            findingJsonObject.addProperty("CreatedDate", src.CreatedAt != null ? getDateFormatWithTimeWithUTC().format(src.CreatedAt) : null);
            findingJsonObject.addProperty("CreatedBy", src.CreatedBy);
            findingJsonObject.addProperty("CreatedByName", src.CreatedByName);
            findingJsonObject.addProperty("UpdatedDate", src.UpdatedAt != null ? getDateFormatWithTimeWithUTC().format(src.UpdatedAt) : null);
            findingJsonObject.addProperty("UpdatedBy", src.UpdatedBy);
            findingJsonObject.addProperty("UpdatedByName", src.UpdatedByName);

            Long sectionId = src.SectionId;
            if (sectionId != null) {
                findingJsonObject.addProperty("SectionId",sectionId);
            }
            Long questionId=src.QuestionId;
            if (questionId != null) {
                findingJsonObject.addProperty("QuestionId",questionId);
            }

            Long AnswerId = src.AnswerId;
            if (AnswerId !=null){
                findingJsonObject.addProperty("AnswerId",AnswerId);
            }

            findingJsonObject.addProperty("SourceID", AppUtils.longToString(src.SourceID));

            // Copying through a HashSet drops duplicates as judged by CommonLayoutEntity's equals
            // and hashCode. The list is then refilled in the set's iteration order, which may
            // differ from the original order. Only pins with both PinX and PinY are added,
            // ZoomLevel is always "1", and ActivityUID comes from the finding's EntityId.
            if (src.findingLayoutDetailsEntities != null) {
                HashSet<CommonLayoutEntity> hashSet = new HashSet<>();
                hashSet.addAll(src.findingLayoutDetailsEntities);
                src.findingLayoutDetailsEntities.clear();
                src.findingLayoutDetailsEntities.addAll(hashSet);
                for (CommonLayoutEntity commonLayoutEntity : src.findingLayoutDetailsEntities)
                {
                    JsonObject comLayoutJsonObject = new JsonObject();
                    comLayoutJsonObject.addProperty("ActivityUID", src.EntityId);
                    comLayoutJsonObject.addProperty("LayoutFileID", commonLayoutEntity.LayoutFileID);
                    comLayoutJsonObject.addProperty("LayoutFileUID", commonLayoutEntity.LayoutFileUID);
                    comLayoutJsonObject.addProperty("PinX", commonLayoutEntity.PinX);
                    comLayoutJsonObject.addProperty("PinY", commonLayoutEntity.PinY);
                    comLayoutJsonObject.addProperty("ZoomLevel", "1");
                    if (commonLayoutEntity.PinX != null && commonLayoutEntity.PinY != null) {
                        comLayoutArray.add(comLayoutJsonObject);
                    }
                }
            }
            // LayoutDetails is always present, as an empty array when there is no list or no
            // complete pin.
            findingJsonObject.add("LayoutDetails",comLayoutArray);

            // set or remove any remaining X axis values
            SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", (String) null);
            // set or remove any remaining Y axis values
            SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", (String) null);
            return findingJsonObject;
        }

    }

    /**
     * Serializes the finding through the context, so whatever adapter is registered for
     * AuditFindingEntity applies. It then adds the closed-by and root-cause arrays under the keys
     * ParseFromJsonStream reads. The cast below requires that adapter to produce a JSON object.
     */
    public static class FindingWithChildObjectsSerializer implements JsonSerializer<FindingWithChildObjects>
    {
        @Override
        public JsonElement serialize(FindingWithChildObjects src, Type typeOfSrc, JsonSerializationContext context)
        {
            AuditFindingEntity auditFindingEntity = FindingWithChildObjects.getEntity(src);

            JsonElement json = context.serialize(auditFindingEntity);

            ArrayList<AuditFindingClosedByEntity> closedByIds = FindingWithChildObjects.getClosedByIds(src);
            JsonArray closedByIdsJSONArray = new JsonArray();

            ArrayList<AuditFindingEHSSRootCauseEntity> causes = FindingWithChildObjects.getCauses(src);
            JsonArray causesJSONArray = new JsonArray();

            // Serializes each child through the context; an empty list yields an empty array.
            for (AuditFindingClosedByEntity closedByEntity : closedByIds)
            {
                JsonElement element = context.serialize(closedByEntity);
                closedByIdsJSONArray.add(element);
            }

            for (AuditFindingEHSSRootCauseEntity ehssRootCauseEntity : causes)
            {
                JsonElement element = context.serialize(ehssRootCauseEntity);
                causesJSONArray.add(element);
            }

            JsonObject jsonObject = (JsonObject) json;
            jsonObject.add("FindingClosedByIDs", closedByIdsJSONArray);
            jsonObject.add("RootCauseId", causesJSONArray);

            return jsonObject;
        }
    }

}
