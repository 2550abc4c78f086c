/*
 * Represents one audit question in three forms: a SQLite row, an Android Parcelable, and a JSON
 * record exchanged with the cloud. A question can be built from a Cursor, a JSONObject, a Parcel
 * or a streaming JsonReader, and can be written back through getValues, writeToParcel and the Gson
 * serializer. Static helpers supply the table schema, two indexes, a delete trigger, and SQL
 * strings for queries and bulk updates. Stream parsing also collects the question's answers,
 * attachments and finding templates into the caller's child list and registers the question as an
 * action item source.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class AuditQuestionEntity extends BaseSyncEntity implements Parcelable {

    /**
     * Every SQL builder below uses this table name, and so do the trigger and index statements.
     * Renaming the table means changing those literal strings as well.
     */
    public static final String TABLE_NAME = "auditquestion";

    /**
     * These names serve both as SQLite column names and as the JSON keys matched in
     * ParseFromJsonStream and emitted by the serializer. Changing one changes both the stored
     * schema and the wire format.
     */
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DEPARTMENT_ID = "DepartmentId";
    public static final String COLUMN_ANSWER_ID = "AnswerId";
    public static final String COLUMN_ANSWER = "Answer";
    public static final String COLUMN_SECTION_ID = "SectionId";
    public static final String COLUMN_SUB_TYPE = "SubTypeId";
    public static final String COLUMN_SUB_TYPE_DATA_ID = "SubTypeDataId";
    public static final String COLUMN_PREVIOUSLY_ANSWER_ID = "PreviouslyAnswerId";
    public static final String COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN = "IsQuestionCommentMandatoryYN";
    public static final String COLUMN_IS_QUESTION_FINDING_DELETE_YN = "IsQuestionFindingDeleteYN";
    public static final String COLUMN_IS_QUESTION_DELETE_YN = "IsQuestionDeleteYN";
    public static final String COLUMN_QUESTION_COMMENTS = "QuestionComments";
    public static final String COLUMN_PARENT_QUESTION_ID = "ParentQuestionId";
    public static final String COLUMN_PARENT_ANSWER_ID = "ParentAnswerId";
    public static final String COLUMN_IS_DEPENDENT = "IsDependent";
    public static final String COLUMN_PROGRAM_QUESTION_PK = "ProgramQuestionPk";
    public static final String COLUMN_QUESTION_TITLE = "QuestionTitle";
    public static final String COLUMN_SEQUENCE = "Sequence";
    public static final String COLUMN_IS_RESPONDED = "IsResponded";
    public static final String COLUMN_PROGRAM_UID = "ProgramUID";
    public static final String COLUMN_AUDIT_PROGRAM_ENTITY_ID = "AuditProgramEntityId";
    public static final String COLUMN_AUDIT_SECTION_ENTITY_ID = "AuditSectionEntityId";
    public static final String COLUMN_PROGRAM_QUESTION_UID = "ProgramQuestionUid";
    public static final String COLUMN_IS_QUESTION_LOADED = "IsQuestionLoaded";
    public static final String COLUMN_QUESTION_ID = "QuestionId";
    public static final String COLUMN_TEXTRESPONSE = "FreeTextResponseYN";
    /**
     * The value is used exactly as spelled, both as the column name and as the JSON key. Existing
     * tables and server payloads depend on that spelling.
     */
    public static final String COLUMN_QUESTION_TEXT_RESPONSE = "QuestionTextReponse";

    /**
     * Cloud mapping fields.
     */
    public static final String JSON_AUDIT_QUESTIONS_KEY = "Questions";
    public static final String JSON_AUDIT_QUESTIONS_ANSWERS_KEY = "QuestionAnswers";
    /**
     * Under this key the stream carries a single object, not an array, and it is parsed into one
     * AuditFindingTemplateEntity per question.
     */
    public static final String JSON_FINDING_TEMPLATE_KEY = "FindingTemplate";

    private static final String SQL_STATEMENT_CLEAR_ANSWERS_BY_AUDIT_SECTION_ID
            =
            "update %s set %s=0, %s='', %s='', %s='' where %s='%s'";
    /**
     * Takes six format arguments in order: table, the column to set, its value, the first filter
     * column and value, then the second filter column and value. Callers pass the values already
     * quoted.
     */
    private static final String SQL_STATEMENT_MODIFY_ANSWERS_BY_AUDIT_SECTION_ID
            = "update %s set %s=%s where %s=%s and %s = %s";
    /**
     * Create statements for indexes.
     */
    public static final String CREATE_INDEX_AUDIT_QUESTION_DEFAULT_SORT_ORDER_INDEX =
            "create index if not exists AuditQuestionDefaultSortOrderIndex on auditquestion (ProgramQuestionPk collate nocase asc)";
    /**
     * Supports the selects that filter on AuditProgramEntityId, which most list queries here do.
     */
    public static final String CREATE_INDEX_AUDIT_QUESTION_BY_AUDIT_PROGRAM =
            "create index if not exists AuditQuestionByAuditProgram on auditquestion (AuditProgramEntityId)";
    /**
     * Deleting a question row also deletes its answers (matched by EntityId) and its action items
     * (matched by SourceEntityId). It deletes every finding template with the same
     * ProgramQuestionPk, including templates shared with other questions that have that PK.
     */
    public static final String CREATE_TRIGGER_AUDITQUESTION_ON_DELETE =
            "create trigger if not exists auditquestiondelete after delete on auditquestion "
                    + "for each row begin "
                    + "delete from auditanswer where QuestionEntityId=old.EntityId;"
                    + "delete from auditfindingtemplate where ProgramQuestionPk=old.ProgramQuestionPk;"
                    + "delete from auditactionitem where SourceEntityId=old.EntityId;"
                    + "end";

    /**
     * Expands to " Sequence collate nocase asc, QuestionId collate nocase asc". Rows are ordered
     * by Sequence first, and QuestionId breaks ties when two rows share a Sequence.
     */
    private static final String sortOrder =
            String.format(" %s %s, %s %s", COLUMN_SEQUENCE, "collate nocase asc",
                    COLUMN_QUESTION_ID, "collate nocase asc");

    /**
     * Long fields that start at 0L are written with writeLong and read with readLong in the parcel
     * methods. They must be non-null when the entity is parceled, because unboxing a null Long
     * throws. Sequence, SubTypeId and IsDependent start null and go through writeValue instead.
     */
    public Long Id = 0L;
    public Long DepartmentId = 0L;
    public Long AnswerId = 0L;
    public String Answer;
    public Long SectionId = 0L;
    public Long SubTypeId;
    public Long SubTypeDataId = 0L;
    public Long PreviouslyAnswerId = 0L;
    public Long IsQuestionCommentMandatoryYN = 0L;
    /**
     * These two flags are neither stored nor parceled. They only reach the server through the
     * serializer, so they keep their defaults unless a caller sets them before upload.
     */
    public Boolean IsQuestionFindingDeleteYN = true;
    public Boolean IsQuestionDeleteYN = false;
    public String QuestionComments;
    public Long ParentQuestionId = 0L;
    public Long ParentAnswerId = 0L;
    public Long IsDependent;
    /**
     * The field name ends in "PK", but it maps to the ProgramQuestionPk column and JSON key.
     * Finding templates and action item sources are tied to questions through this value.
     */
    public Long ProgramQuestionPK = 0L;
    public String QuestionId;
    public String QuestionTitle;
    public Long Sequence;
    public Boolean IsResponded;
    /**
     * Stored in the IsQuestionLoaded column. Stream parsing derives it from IsDependent and
     * IsResponded; the JSONObject constructor does not set it, so it stays false there.
     */
    public Boolean IsQuestionLoad = false;

    public String AuditProgramEntityId;
    public String AuditSectionEntityId;
    public String ProgramQuestionUid;
    /**
     * SectionApplicability, modifiedApplicability, isExisting and restrictAnswerSave are never put
     * into ContentValues, the parcel or the JSON constructors. Their values are lost when the
     * entity is stored, parceled or rebuilt.
     */
    public Boolean SectionApplicability;
    private Boolean modifiedApplicability;
    public Boolean isExisting;
    /**
     * When true, the serializer may send AnswerId as 0 for a dependent question whose answer has
     * not changed since it was downloaded.
     */
    public Boolean restrictAnswerSave = false;
    public Boolean FreeTextResponseYN;
    public String QuestionTextReponse;

    public AuditQuestionEntity() {

    }

    /**
     * Constructor used by deserialization logic.
     */
    public AuditQuestionEntity(JSONObject jsonObject) {
        // Reads the same columns as the cursor constructor except IsQuestionLoaded, which keeps
        // its field default of false. Whatever jsonToLong and friends return for a missing key
        // replaces the field defaults above.
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        AuditProgramEntityId = jsonToString(jsonObject, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        AuditSectionEntityId = jsonToString(jsonObject, COLUMN_AUDIT_SECTION_ENTITY_ID);
        DepartmentId = jsonToLong(jsonObject, COLUMN_DEPARTMENT_ID);
        AnswerId = jsonToLong(jsonObject, COLUMN_ANSWER_ID);
        Answer = jsonToString(jsonObject, COLUMN_ANSWER);
        SectionId = jsonToLong(jsonObject, COLUMN_SECTION_ID);
        ProgramQuestionPK = jsonToLong(jsonObject, COLUMN_PROGRAM_QUESTION_PK);
        QuestionId = jsonToString(jsonObject, COLUMN_QUESTION_ID);
        QuestionTitle = jsonToString(jsonObject, COLUMN_QUESTION_TITLE);
        QuestionComments = jsonToString(jsonObject, COLUMN_QUESTION_COMMENTS);
        Sequence = jsonToLong(jsonObject, COLUMN_SEQUENCE);
        IsResponded = jsonToBoolean(jsonObject, COLUMN_IS_RESPONDED);
        ProgramQuestionUid = jsonToString(jsonObject, COLUMN_PROGRAM_QUESTION_UID);
        SubTypeId = jsonToLong(jsonObject, COLUMN_SUB_TYPE);
        SubTypeDataId = jsonToLong(jsonObject, COLUMN_SUB_TYPE_DATA_ID);
        PreviouslyAnswerId = jsonToLong(jsonObject, COLUMN_PREVIOUSLY_ANSWER_ID);
        IsQuestionCommentMandatoryYN =
                jsonToLong(jsonObject, COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN);
        IsDependent = jsonToLong(jsonObject, COLUMN_IS_DEPENDENT);
        ParentQuestionId = jsonToLong(jsonObject, COLUMN_PARENT_QUESTION_ID);
        ParentAnswerId = jsonToLong(jsonObject, COLUMN_PARENT_ANSWER_ID);
        FreeTextResponseYN = jsonToBoolean(jsonObject, COLUMN_TEXTRESPONSE);
        QuestionTextReponse = jsonToString(jsonObject, COLUMN_QUESTION_TEXT_RESPONSE);

    }

    /**
     * This constructor used by SQLite cursor.
     */
    public AuditQuestionEntity(Cursor cursor) {
        // Column lookups are by name, so the cursor must come from a query that selects these
        // columns, such as the select * statements below.
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        AuditProgramEntityId = dbToString(cursor, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        AuditSectionEntityId = dbToString(cursor, COLUMN_AUDIT_SECTION_ENTITY_ID);
        DepartmentId = dbToLong(cursor, COLUMN_DEPARTMENT_ID);
        AnswerId = dbToLong(cursor, COLUMN_ANSWER_ID);
        Answer = dbToString(cursor, COLUMN_ANSWER);
        SectionId = dbToLong(cursor, COLUMN_SECTION_ID);
        ProgramQuestionPK = dbToLong(cursor, COLUMN_PROGRAM_QUESTION_PK);
        QuestionId = dbToString(cursor, COLUMN_QUESTION_ID);
        QuestionTitle = dbToString(cursor, COLUMN_QUESTION_TITLE);
        QuestionComments = dbToString(cursor, COLUMN_QUESTION_COMMENTS);
        Sequence = dbToLong(cursor, COLUMN_SEQUENCE);
        IsResponded = dbToBoolean(cursor, COLUMN_IS_RESPONDED);
        ProgramQuestionUid = dbToString(cursor, COLUMN_PROGRAM_QUESTION_UID);
        SubTypeId = dbToLong(cursor, COLUMN_SUB_TYPE);
        SubTypeDataId = dbToLong(cursor, COLUMN_SUB_TYPE_DATA_ID);
        PreviouslyAnswerId = dbToLong(cursor, COLUMN_PREVIOUSLY_ANSWER_ID);
        IsQuestionCommentMandatoryYN =
                dbToLong(cursor, COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN);
        IsDependent = dbToLong(cursor, COLUMN_IS_DEPENDENT);
        ParentQuestionId = dbToLong(cursor, COLUMN_PARENT_QUESTION_ID);
        ParentAnswerId = dbToLong(cursor, COLUMN_PARENT_ANSWER_ID);
        IsQuestionLoad = dbToBoolean(cursor, COLUMN_IS_QUESTION_LOADED);
        FreeTextResponseYN = dbToBoolean(cursor, COLUMN_TEXTRESPONSE);
        QuestionTextReponse = dbToString(cursor, COLUMN_QUESTION_TEXT_RESPONSE);
    }

    /**
     * This constructor used by Android parcelable interface.
     */
    protected AuditQuestionEntity(Parcel in) {
        // Base-class fields are read first, in the order the base writeToParcel writes them.
        super(in);

        // Reads must follow exactly the order and kinds of writeToParcel. readLong pairs with
        // writeLong, and readValue pairs with writeValue for the fields that may be null. Any
        // mismatch shifts every later field.
        Id = in.readLong();
        AuditProgramEntityId = in.readString();
        AuditSectionEntityId = in.readString();
        DepartmentId = in.readLong();
        AnswerId = in.readLong();
        Answer = in.readString();
        SectionId = in.readLong();
        ProgramQuestionPK = in.readLong();
        QuestionId = in.readString();
        QuestionTitle = in.readString();
        QuestionComments = in.readString();
        Sequence = (Long) in.readValue(Long.class.getClassLoader());
        IsResponded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        ProgramQuestionUid = in.readString();
        SubTypeId = (Long) in.readValue(Long.class.getClassLoader());
        SubTypeDataId = in.readLong();
        PreviouslyAnswerId = in.readLong();
        IsQuestionCommentMandatoryYN = in.readLong();
        IsDependent = (Long) in.readValue(Long.class.getClassLoader());
        ParentQuestionId = in.readLong();
        ParentAnswerId = in.readLong();
        IsQuestionLoad = (Boolean) in.readValue(Boolean.class.getClassLoader());
        FreeTextResponseYN = (Boolean) in.readValue(Boolean.class.getClassLoader());
        QuestionTextReponse = in.readString();

    }

    /**
     * Lets Android rebuild the entity from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<AuditQuestionEntity> CREATOR = new Creator<AuditQuestionEntity>() {
        @Override
        public AuditQuestionEntity createFromParcel(Parcel in) {
            return new AuditQuestionEntity(in);
        }

        @Override
        public AuditQuestionEntity[] newArray(int size) {
            return new AuditQuestionEntity[size];
        }
    };

    /**
     * Fills a map from column name to SQLite type, which getCreateStatement turns into the CREATE
     * TABLE statement. Booleans use INTEGER columns.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        columns.put(COLUMN_ID, "INTEGER");
        columns.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, "TEXT");
        columns.put(COLUMN_AUDIT_SECTION_ENTITY_ID, "TEXT");
        columns.put(COLUMN_DEPARTMENT_ID, "INTEGER");
        columns.put(COLUMN_ANSWER_ID, "INTEGER");
        columns.put(COLUMN_ANSWER, "TEXT");
        columns.put(COLUMN_SECTION_ID, "INTEGER");
        columns.put(COLUMN_PROGRAM_QUESTION_PK, "INTEGER");
        columns.put(COLUMN_QUESTION_ID, "TEXT");
        columns.put(COLUMN_QUESTION_TITLE, "TEXT");
        columns.put(COLUMN_QUESTION_COMMENTS, "TEXT");
        columns.put(COLUMN_SEQUENCE, "INTEGER");
        columns.put(COLUMN_IS_RESPONDED, "INTEGER");
        // The UNIQUE constraint makes SQLite reject a second row with the same ProgramQuestionUid,
        // so each program question is stored at most once.
        columns.put(COLUMN_PROGRAM_QUESTION_UID, "TEXT UNIQUE");
        columns.put(COLUMN_SUB_TYPE, "INTEGER");
        columns.put(COLUMN_SUB_TYPE_DATA_ID, "INTEGER");
        columns.put(COLUMN_PREVIOUSLY_ANSWER_ID, "INTEGER");
        columns.put(COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN, "INTEGER");
        columns.put(COLUMN_IS_DEPENDENT, "INTEGER");
        columns.put(COLUMN_PARENT_QUESTION_ID, "INTEGER");
        columns.put(COLUMN_PARENT_ANSWER_ID, "INTEGER");
        columns.put(COLUMN_IS_QUESTION_LOADED, "INTEGER");
        columns.put(COLUMN_TEXTRESPONSE, "INTEGER");
        columns.put(COLUMN_QUESTION_TEXT_RESPONSE, "TEXT");


        // The sync base class adds its own columns, such as EntityId, to the same map, so one
        // table holds both sets.
        BaseSyncEntity.getColumnsWithTypeArray(columns);
    }

    @Override
    public void getValues(ContentValues values) {
        // Base sync columns are put first; the question's columns follow into the same
        // ContentValues. Nullable fields such as Sequence are stored as SQL NULL when unset.
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, AuditProgramEntityId);
        values.put(COLUMN_AUDIT_SECTION_ENTITY_ID, AuditSectionEntityId);
        values.put(COLUMN_DEPARTMENT_ID, DepartmentId);
        values.put(COLUMN_ANSWER_ID, AnswerId);
        values.put(COLUMN_ANSWER, Answer);
        values.put(COLUMN_SECTION_ID, SectionId);
        values.put(COLUMN_PROGRAM_QUESTION_PK, ProgramQuestionPK);
        values.put(COLUMN_QUESTION_ID, QuestionId);
        values.put(COLUMN_QUESTION_TITLE, QuestionTitle);
        values.put(COLUMN_QUESTION_COMMENTS, QuestionComments);
        values.put(COLUMN_SEQUENCE, Sequence);
        values.put(COLUMN_IS_RESPONDED, IsResponded);
        values.put(COLUMN_PROGRAM_QUESTION_UID, ProgramQuestionUid);
        values.put(COLUMN_SUB_TYPE, SubTypeId);
        values.put(COLUMN_SUB_TYPE_DATA_ID, SubTypeDataId);
        values.put(COLUMN_PREVIOUSLY_ANSWER_ID, PreviouslyAnswerId);
        values.put(COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN, IsQuestionCommentMandatoryYN);
        values.put(COLUMN_IS_DEPENDENT, IsDependent);
        values.put(COLUMN_PARENT_QUESTION_ID, ParentQuestionId);
        values.put(COLUMN_PARENT_ANSWER_ID, ParentAnswerId);
        values.put(COLUMN_IS_QUESTION_LOADED, IsQuestionLoad);
        values.put(COLUMN_TEXTRESPONSE, FreeTextResponseYN);
        values.put(COLUMN_QUESTION_TEXT_RESPONSE, QuestionTextReponse);

    }

    /**
     * The single ? binds an EntityId. The order by clause only matters when several rows match.
     */
    public static String getSqlStatementByEntityId() {
        return String.format("select * from %s where %s=? order by %s", TABLE_NAME, "EntityId", sortOrder);
    }

    public static String getSQLStatementListByAuditEntityId() {
        return String.format("select * from %s where %s=? order by %s", TABLE_NAME, COLUMN_AUDIT_PROGRAM_ENTITY_ID, sortOrder);
    }

    public static String getSQLStatementListByAuditSectionId() {
        return String.format("select * from %s where %s=? order by %s", TABLE_NAME, COLUMN_AUDIT_SECTION_ENTITY_ID, sortOrder);
    }

    public static String getSQLStatementListByAuditSectionIdAndProgramEntityId() {
        return String.format("select * from %s where %s=? and %s=? order by %s", TABLE_NAME, COLUMN_AUDIT_SECTION_ENTITY_ID, COLUMN_AUDIT_PROGRAM_ENTITY_ID, sortOrder);
    }

    /**
     * Builds a literal query, not a prepared one. The program id is quoted through quoteSqlString,
     * and the Long arguments are concatenated as text. A null Long becomes the text null, and a
     * comparison with NULL matches no rows. Returns the dependent questions (IsDependent=1) shown
     * for one parent question and answer in a section and subtype.
     */
    public static String getSQLStatementListByAuditEntityIdForDependants(String auditProgramEntityId, Long parentQuesID, Long SectionId, Long AnswerID, Long subTypeID) {
        return "select * from auditquestion where " + COLUMN_AUDIT_PROGRAM_ENTITY_ID + "="
                + quoteSqlString(auditProgramEntityId) + " and SectionId=" + SectionId + " and SubTypeDataId=" + subTypeID + " and ParentQuestionId=" + parentQuesID + " and ParentAnswerId=" + AnswerID + " and IsDependent=1";

    }

    /**
     * Same as the dependants query, but filters only on program, parent question, parent answer
     * and IsDependent=1.
     */
    public static String getSQLStatementListByAuditEntityId123(String auditProgramEntityId, Long parentQuesID, Long SectionId, Long AnswerID) {
        return "select * from auditquestion where " + COLUMN_AUDIT_PROGRAM_ENTITY_ID + "="
                + quoteSqlString(auditProgramEntityId) + " and ParentQuestionId=" + parentQuesID + " and ParentAnswerId=" + AnswerID + " and IsDependent=1";
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so O'Brien
     * becomes 'O''Brien'. A null value is first turned into the string "null" and compared as that
     * text.
     */
    private static String quoteSqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Counts the dependent questions of one audit program, with the program id bound to the ?.
     */
    public static String getSQLStatementListByAuditEntityIdForChildQuestiosCount() {
        return String.format("select count(*) from %s where %s=? and IsDependent=1 order by %s", TABLE_NAME, COLUMN_AUDIT_PROGRAM_ENTITY_ID, sortOrder);
    }

    /**
     * Binds the IsResponded value first and the AuditProgramEntityId second, so one call updates
     * every question of that audit program.
     */
    public static String getSQLStatementIsRespondedToYes() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_IS_RESPONDED, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
    }

    /**
     * Like the previous statement, but targets one question row by EntityId.
     */
    public static String getSQLStatementIsRespondedToYesForAuditQuestion() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_IS_RESPONDED, "EntityId");
    }

    /**
     * Sets IsQuestionLoaded, not IsResponded, for one row; it binds the flag value and then the
     * EntityId.
     */
    public static String getSQLStatementIsRespondedToYesForAuditQuestion1() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_IS_QUESTION_LOADED, "EntityId");
    }

    /**
     * Binds Id, SectionId and AuditProgramEntityId, in that order.
     */
    public static String getSQLStatementforQuesEntityByQuesIdAndSectionId() {
        return String.format("select * from %s where %s=? and %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_SECTION_ID, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
    }

    /**
     * Returns at most one row for the bound QuestionId and SectionId. No order by clause is given.
     */
    public static String getSQLStatementForDefaultAnswer() {
        return String.format("select * from (%s) where %s=? and %s=? limit 1", TABLE_NAME, COLUMN_QUESTION_ID, COLUMN_SECTION_ID);
    }

    /**
     * The trailing format argument is empty, so the statement ends right after
     * "ProgramQuestionPk=?".
     */
    public static String selectStatementByQuestionPK() {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_PROGRAM_QUESTION_PK, "");
    }

    public static String updateSQLStatementCommentMandatory(Long isQuestionCommentMandatoryYN, Long id) {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN,
                COLUMN_QUESTION_ID);
    }

    /**
     * Resets every question in one audit section to unanswered: AnswerId becomes 0, and Answer,
     * QuestionComments and QuestionTextReponse become empty strings. The section id is embedded
     * quoted, not bound.
     */
    public static String getCleanAnswersStatementByAuditSectionEntityId(String sectionEntityId) {
        return String.format("update %s set %s=0, %s='', %s='', %s='' where %s=%s",
                TABLE_NAME,
                COLUMN_ANSWER_ID,
                COLUMN_ANSWER,
                COLUMN_QUESTION_COMMENTS,
                COLUMN_QUESTION_TEXT_RESPONSE,
                COLUMN_AUDIT_SECTION_ENTITY_ID,
                quoteSqlString(sectionEntityId));
    }

    /**
     * With sectionEntityId "s1", id "q1" and answerId "5", this yields update auditquestion set
     * AnswerId='5' where EntityId='q1' and AuditSectionEntityId = 's1'. SQLite's type affinity
     * stores the quoted '5' in the INTEGER column as a number.
     */
    public static String setModifiedAnswersStatementByAuditSectionEntityId(String sectionEntityId
            , String id, String answerId) {
        return String.format(SQL_STATEMENT_MODIFY_ANSWERS_BY_AUDIT_SECTION_ID,
                TABLE_NAME,
                COLUMN_ANSWER_ID, quoteSqlString(answerId),
                "EntityId", quoteSqlString(id),
                COLUMN_AUDIT_SECTION_ENTITY_ID, quoteSqlString(sectionEntityId));
    }

    /**
     * Fills the template declared at the end of the class, producing update auditquestion set
     * IsQuestionLoaded=0 where EntityId= followed by the quoted argument.
     */
    public static String updateSectionApplicabilityAsNoForChildQuestions(String sectionEntityId) {
        return String.format(SQL_STATEMENT_UPDATE_IS_QUESTION_LOADED_FOR_QUESTION_ENTITY_ID,
                TABLE_NAME,
                AuditQuestionEntity.COLUMN_IS_QUESTION_LOADED,
                "EntityId",
                quoteSqlString(sectionEntityId));
    }

    /**
     * Deletes all rows without a filter. The delete trigger still fires for each row, so answers,
     * finding templates and action items linked to them are removed too.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The column map must be filled before composing, since the statement is built only from the
     * names and types collected in it.
     */
    public static String getCreateStatement() {
        ContentValues columns = new ContentValues();
        getColumnsWithTypeArray(columns);

        return BaseEntity.composeCreateStatement(TABLE_NAME, columns);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        // writeLong unboxes, so this and the other writeLong fields must be non-null at this
        // point.
        dest.writeLong(Id);
        dest.writeString(AuditProgramEntityId);
        dest.writeString(AuditSectionEntityId);
        dest.writeLong(DepartmentId);
        dest.writeLong(AnswerId);
        dest.writeString(Answer);
        dest.writeLong(SectionId);
        dest.writeLong(ProgramQuestionPK);
        dest.writeString(QuestionId);
        dest.writeString(QuestionTitle);
        dest.writeString(QuestionComments);
        dest.writeValue(Sequence);
        dest.writeValue(IsResponded);
        dest.writeString(ProgramQuestionUid);
        dest.writeValue(SubTypeId);
        dest.writeLong(SubTypeDataId);
        dest.writeLong(PreviouslyAnswerId);
        dest.writeLong(IsQuestionCommentMandatoryYN);
        dest.writeValue(IsDependent);
        dest.writeLong(ParentQuestionId);
        dest.writeLong(ParentAnswerId);
        dest.writeValue(IsQuestionLoad);
        dest.writeValue(FreeTextResponseYN);
        dest.writeString(QuestionTextReponse);
    }

    // Used for deserialization
    public static AuditQuestionEntity ParseFromJsonStream(JsonReader reader, ArrayList<AuditActionItemSource> actionItemSources, ArrayList<BaseEntity> childEntities) throws IOException {
        // Answers, attachments and templates are collected apart from the question. They can only
        // be linked to the question's EntityId after the whole object has been read, because JSON
        // key order is not fixed.
        ArrayList<AuditAnswerEntity> auditAnswerEntityList = new ArrayList<AuditAnswerEntity>();
        ArrayList<AttachmentEntity> attachmentEntities = new ArrayList<>();
        ArrayList<AuditFindingTemplateEntity> findingTemplateEntities = new ArrayList<>();
        // The caller must already have consumed the question's opening brace and must consume the
        // closing brace after this returns. The loop only runs while names remain.
        AuditQuestionEntity auditQuestionEntity = new AuditQuestionEntity();
        // Sequence and IsDependent have no field default, so they start at 0 here for questions
        // whose stream lacks them or sends them as null.
        auditQuestionEntity.Sequence = 0l;
        auditQuestionEntity.IsDependent = 0l;
        while (reader.hasNext()) {
            String getName = reader.nextName();
            // A null value is skipped, so the field keeps its default. For example, "AnswerId":
            // null leaves AnswerId at 0.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (getName) {
                    case COLUMN_DEPARTMENT_ID:
                        auditQuestionEntity.DepartmentId = reader.nextLong();
                        break;
                    case COLUMN_SEQUENCE:
                        auditQuestionEntity.Sequence = reader.nextLong();
                        break;
                    case COLUMN_ANSWER_ID:
                        auditQuestionEntity.AnswerId = reader.nextLong();
                        break;
                    case COLUMN_ANSWER:
                        auditQuestionEntity.Answer = reader.nextString();
                        break;
                    case COLUMN_QUESTION_TITLE:
                        // String titles pass through AppUtils.stripHtml before they are stored.
                        if (reader.peek() == JsonToken.STRING)
                            auditQuestionEntity.QuestionTitle = AppUtils.stripHtml(reader.nextString());
                        else
                            auditQuestionEntity.QuestionTitle = "";
                        break;
                    case COLUMN_QUESTION_ID:
                        auditQuestionEntity.QuestionId = reader.nextString();
                        break;
                    case COLUMN_ID:
                        auditQuestionEntity.Id = reader.nextLong();
                        break;
                    case COLUMN_SECTION_ID:
                        auditQuestionEntity.SectionId = reader.nextLong();
                        break;
                    case COLUMN_QUESTION_COMMENTS:
                        auditQuestionEntity.QuestionComments = reader.nextString();
                        break;
                    case COLUMN_IS_RESPONDED:
                        auditQuestionEntity.IsResponded = reader.nextBoolean();
                        break;
                    case COLUMN_SUB_TYPE:
                        auditQuestionEntity.SubTypeId = reader.nextLong();
                        break;
                    case COLUMN_PARENT_QUESTION_ID:
                        auditQuestionEntity.ParentQuestionId = reader.nextLong();
                        break;
                    case COLUMN_IS_DEPENDENT:
                        auditQuestionEntity.IsDependent = reader.nextLong();
                        break;
                    case COLUMN_PARENT_ANSWER_ID:
                        auditQuestionEntity.ParentAnswerId = reader.nextLong();
                        break;
                    case COLUMN_SUB_TYPE_DATA_ID:
                        auditQuestionEntity.SubTypeDataId = reader.nextLong();
                        break;
                    case COLUMN_PROGRAM_QUESTION_UID:
                        auditQuestionEntity.ProgramQuestionUid = reader.nextString();
                        break;
                    case COLUMN_TEXTRESPONSE:
                        auditQuestionEntity.FreeTextResponseYN = reader.nextBoolean();
                        break;
                    case COLUMN_QUESTION_TEXT_RESPONSE:
                        auditQuestionEntity.QuestionTextReponse = reader.nextString();
                        break;
                    // Each array element is an object whose braces are handled here;
                    // AuditAnswerEntity.ParseFromJsonStream reads only its fields.
                    case "AnswersList":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            auditAnswerEntityList.add(AuditAnswerEntity.ParseFromJsonStream(reader));
                            reader.endObject();
                        }
                        reader.endArray();
                        break;
                    case "Attachments":
                        reader.beginArray();
                        AttachmentEntity entity;
                        while (reader.hasNext()) {
                            reader.beginObject();
                            // 11 is the attachment relation type of audit questions
                            entity = AttachmentEntity.ParseFromJsonStream(reader, 11L);
                            attachmentEntities.add(entity);
                            reader.endObject();
                        }
                        reader.endArray();
                        break;
                    case COLUMN_PROGRAM_QUESTION_PK:
                        auditQuestionEntity.ProgramQuestionPK = reader.nextLong();
                        break;
                    case COLUMN_IS_QUESTION_COMMENT_MANDATORY_YN:
                        auditQuestionEntity.IsQuestionCommentMandatoryYN = reader.nextLong();
                        break;

                    // The template is cast from ParseFromJsonStream's return value and is not
                    // linked by EntityId. The trigger above shows templates tie to questions
                    // through ProgramQuestionPk.
                    case JSON_FINDING_TEMPLATE_KEY:
                        reader.beginObject();
                        AuditFindingTemplateEntity entity1 = (AuditFindingTemplateEntity) AuditFindingTemplateEntity.ParseFromJsonStream(reader);
                        reader.endObject();
                        findingTemplateEntities.add(entity1);
                        break;
                    default:
                        // Any key not listed above, including EntityId and the audit fields, is
                        // handed to the sync base parser, which sets it on this entity or consumes
                        // the value.
                        BaseSyncEntity.ParseFromJsonStream(getName, auditQuestionEntity, reader);
                        break;
                }
            }
        }

        // Records the downloaded answer so the serializer can later tell whether a dependent
        // question's answer changed. AnswerId starts at 0L and is only ever set from nextLong, so
        // it is non-null here.
        if (auditQuestionEntity.AnswerId != null)
            auditQuestionEntity.PreviouslyAnswerId = auditQuestionEntity.AnswerId;
        // A non-dependent question (IsDependent 0, also the default when the key is absent) counts
        // as loaded. A dependent one is loaded only if the server marked it responded; it stays
        // null when IsResponded was absent.
        if (auditQuestionEntity.IsDependent == 0)
            auditQuestionEntity.IsQuestionLoad = true;
        else
            auditQuestionEntity.IsQuestionLoad = auditQuestionEntity.IsResponded;
        // Children receive the EntityId that the base parser set while reading; if the stream had
        // no EntityId, they get whatever value the field holds.
        for (AuditAnswerEntity auditAnswerEntity : auditAnswerEntityList) {
            auditAnswerEntity.QuestionEntityId = auditQuestionEntity.EntityId;
        }
        childEntities.addAll(auditAnswerEntityList);
        for (AttachmentEntity attachmentEntity : attachmentEntities) {
            attachmentEntity.OwnerEntityId = auditQuestionEntity.EntityId;
        }
        childEntities.addAll(attachmentEntities);
        // All children are appended to the caller's shared list, so one list can gather the
        // children of many questions across repeated calls.
        childEntities.addAll(findingTemplateEntities);

        // 2 is the action item source type of questions
        actionItemSources.add(new AuditActionItemSource(auditQuestionEntity.EntityId, auditQuestionEntity.ProgramQuestionPK, 2L));
        // Each parsed question also adds one action item source pairing its EntityId with its
        // ProgramQuestionPK, typed 2.
        return auditQuestionEntity;
    }

    /**
     * Builds the upload JSON by hand. Only the properties below are sent, not every column, and
     * they come under the same key names the stream parser reads.
     */
    public static class AuditQuestionSerializer implements JsonSerializer<AuditQuestionEntity> {

        @Override
        public JsonElement serialize(AuditQuestionEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            BaseEntity.getDateFormatWithTime();
            // Written under the column's spelling, ProgramQuestionPk, rather than the field name.
            result.addProperty("ProgramQuestionPk", src.ProgramQuestionPK);
            if (src.DepartmentId == null) {
                result.addProperty(AuditQuestionEntity.COLUMN_DEPARTMENT_ID, 0);
            } else {
                result.addProperty(AuditQuestionEntity.COLUMN_DEPARTMENT_ID, src.DepartmentId);
            }
            // SubTypeDataId is sent only when SubTypeId is set and nonzero; otherwise 0 goes out.
            // For example, SubTypeId 0 with SubTypeDataId 42 sends 0.
            if (src.SubTypeId != null && src.SubTypeId != 0)
                result.addProperty(AuditQuestionEntity.COLUMN_SUB_TYPE_DATA_ID, src.SubTypeDataId);
            else
                result.addProperty(AuditQuestionEntity.COLUMN_SUB_TYPE_DATA_ID, 0L);

            if (src.AnswerId == null) {
                result.addProperty(AuditQuestionEntity.COLUMN_ANSWER_ID, 0);
            } else {
                // For a dependent question with restrictAnswerSave set, an unchanged answer is
                // sent as 0. With AnswerId 7 and PreviouslyAnswerId 7 the payload carries 0; with
                // AnswerId 9 and PreviouslyAnswerId 7 it carries 9. In all other cases AnswerId
                // goes out as it is.
                if (src.restrictAnswerSave == true && src.IsDependent == 1) {
                    if (AppUtils.objectsEqual(src.AnswerId, src.PreviouslyAnswerId)) {
                        result.addProperty(AuditQuestionEntity.COLUMN_ANSWER_ID, 0);
                    } else {
                        result.addProperty(AuditQuestionEntity.COLUMN_ANSWER_ID, src.AnswerId);
                    }
                } else {
                    result.addProperty(AuditQuestionEntity.COLUMN_ANSWER_ID, src.AnswerId);
                }
            }

            result.addProperty(AuditQuestionEntity.COLUMN_ANSWER, src.Answer);
            result.addProperty(AuditQuestionEntity.COLUMN_ID, src.Id);
            // Null comments go out as an empty string; a null Answer becomes JSON null through
            // addProperty.
            result.addProperty(AuditQuestionEntity.COLUMN_QUESTION_COMMENTS, src.QuestionComments != null ? src.QuestionComments : "");
            result.addProperty(AuditQuestionEntity.COLUMN_IS_QUESTION_FINDING_DELETE_YN, src.IsQuestionFindingDeleteYN);
            result.addProperty(AuditQuestionEntity.COLUMN_IS_QUESTION_DELETE_YN, src.IsQuestionDeleteYN);
            // A text response is sent only when FreeTextResponseYN is true and the text is
            // non-empty. Otherwise the key is still present, with a JSON null value.
            if (Boolean.TRUE.equals(src.FreeTextResponseYN)) {
                if (src.QuestionTextReponse != null)
                    if (!src.QuestionTextReponse.isEmpty())
                        result.addProperty(AuditQuestionEntity.COLUMN_QUESTION_TEXT_RESPONSE, src.QuestionTextReponse);
                    else
                        result.addProperty(AuditQuestionEntity.COLUMN_QUESTION_TEXT_RESPONSE, (String) null);
                else
                    result.addProperty(AuditQuestionEntity.COLUMN_QUESTION_TEXT_RESPONSE, (String) null);
            } else {
                result.addProperty(AuditQuestionEntity.COLUMN_QUESTION_TEXT_RESPONSE, (String) null);
            }
            // Timestamps are formatted with the base class's UTC date-time format, and a missing
            // timestamp is sent as an empty string.
            result.addProperty("CreatedDate", src.CreatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.CreatedAt) : "");
            result.addProperty("CreatedBy", src.CreatedBy);
            result.addProperty("CreatedByName", src.CreatedByName);
            result.addProperty("UpdatedDate", src.UpdatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.UpdatedAt) : "");
            result.addProperty("UpdatedBy", src.UpdatedBy);
            result.addProperty("UpdatedByName", src.UpdatedByName);
            return result;
        }
    }

    /**
     * Held only in memory; nothing in this class reads it besides this getter.
     */
    public void setModifiedApplicability(Boolean modifiedApplicability) {
        this.modifiedApplicability = modifiedApplicability;
    }

    public Boolean getModifiedApplicability() {
        return modifiedApplicability;
    }

    /**
     * Another in-memory flag with plain accessors; it is not stored, parceled or serialized.
     */
    public Boolean alreadyHaveDependancy = false;

    public void setalreadyHaveDependancy(Boolean alreadyHaveDependancy) {
        this.alreadyHaveDependancy = alreadyHaveDependancy;
    }

    public Boolean getalreadyHaveDependancy() {
        return this.alreadyHaveDependancy;
    }

    /**
     * A compile-time constant, so its use in updateSectionApplicabilityAsNoForChildQuestions above
     * is already resolved, even though it is declared last. Takes four format arguments: table,
     * column, filter column and the quoted filter value.
     */
    private static final String SQL_STATEMENT_UPDATE_IS_QUESTION_LOADED_FOR_QUESTION_ENTITY_ID = "update %s set %s=0 where %s=%s";

}
