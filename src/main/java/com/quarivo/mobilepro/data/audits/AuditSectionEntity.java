/*
 * Stores one audit section as a row in the auditsection table, builds it from a cursor, an
 * org.json object or a streaming JsonReader, and turns it back into ContentValues and into Gson
 * JSON. The stream parser also reads the nested Questions array through AuditQuestionEntity. Once
 * the whole section object has been read, it links each question to the section's EntityId and
 * appends the questions to a list the caller supplies. A delete trigger removes the auditquestion
 * rows linked to a deleted section, and an index on ProgramUID and SectionName backs the list
 * query that filters on ProgramUID. AuditSectionWithQuestions and its serializer emit a section
 * object with its questions nested under QuestionAnswers.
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

import app.core.LanguageManager;
import app.core.LocationManager;
import app.core.SecurityProvider;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class AuditSectionEntity extends BaseSyncEntity {
    public static final String TABLE_NAME = "auditsection";
    public static final String JSON_AUDIT_SECTIONS_KEY = "AuditSections";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_PROGRAM_ENTITY_ID = "ProgramUID";
    public static final String COLUMN_AUDIT_ID = "AuditId";
    public static final String COLUMN_PROTOCOL_ID = "ProtocolId";
    public static final String COLUMN_LOCATION_ID = "LocationId";
    public static final String COLUMN_SECTION_NAME = "SectionName";
    public static final String COLUMN_COMMENT = "SectionComment";
    public static final String COLUMN_SECTION_APPLICABILITY = "SectionApplicability";
    public static final String COLUMN_DEPARTMENT_ID = "DepartmentId";
    public static final String COLUMN_SEQUENCE = "Sequence";
    public static final String COLUMN_IS_SINGLE_QUESTION = "IsSingleQuestion";
    public static final String COLUMN_SUBTYPE_ID = "SubTypeId";
    public static final String COLUMN_SUBTYPE_DATA_ID = "SubTypeDataId";
    public static final String COLUMN_SECTION_MANDATORY_YN = "SectionMandatoryYN";
    public static final String COLUMN_LANGUAGE_CODE = "LanguageCode";

    public Long Id;
    /**
     * Stored in the ProgramUID column, which both the list query and the index filter on.
     */
    public String AuditProgramEntityId;     // a FK for AuditEntity
    public Long AuditId;
    public Long ProtocolId;
    public Long LocationId;
    public String Name;
    public String Comment;
    public Boolean SectionApplicability;
    public Long DepartmentId;
    public Long Sequence;
    public Boolean IsSingleQuestion;
    public Long SubTypeId;
    /**
     * Starts at 0 so an entity made by the no-argument constructor or the stream parser holds 0
     * rather than null when no SubTypeDataId arrives; the cursor and JSON constructors overwrite
     * it with whatever they read.
     */
    public Long SubTypeDataId = 0L;
    public Long SectionMandatoryYN;
    public String LanguageCode;

    // idx
    public static final String CREATE_INDEX_AUDITSECTION_BY_AUDIT_PROGRAM = "create index if not exists AuditSectionByAuditProgram on auditsection (ProgramUID, SectionName)";
    /**
     * Deletes cascade in SQL: removing a section row deletes every auditquestion row whose
     * AuditSectionEntityId equals the removed row's EntityId, the same link the stream parser sets
     * on parsed questions.
     */
    public static final String CREATE_TRIGGER_AUDITSECTION_ON_DELETE = "create trigger if not exists auditsectiondelete after delete on auditsection for each row begin delete from auditquestion where AuditSectionEntityId=old.EntityId;end";

    // sort field
    private static final String sortOrder = String.format(" %s %s, %s %s", COLUMN_SEQUENCE, "collate nocase asc", COLUMN_SECTION_NAME, "collate nocase asc");

    /** ctor
     *
     */
    public AuditSectionEntity(Cursor cursor) {
        super(cursor);
        Id = super.dbToLong(cursor, COLUMN_ID);
        AuditProgramEntityId = super.dbToString(cursor, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        AuditId = super.dbToLong(cursor, COLUMN_AUDIT_ID);
        ProtocolId = super.dbToLong(cursor, COLUMN_PROTOCOL_ID);
        LocationId = super.dbToLong(cursor, COLUMN_LOCATION_ID);
        Name = super.dbToString(cursor, COLUMN_SECTION_NAME);
        Comment = super.dbToString(cursor, COLUMN_COMMENT);
        SectionApplicability = super.dbToBoolean(cursor, COLUMN_SECTION_APPLICABILITY);
        DepartmentId = super.dbToLong(cursor, COLUMN_DEPARTMENT_ID);
        Sequence = super.dbToLong(cursor, COLUMN_SEQUENCE);
        IsSingleQuestion = super.dbToBoolean(cursor, COLUMN_IS_SINGLE_QUESTION);
        SubTypeId = super.dbToLong(cursor, COLUMN_SUBTYPE_ID);
        SubTypeDataId = super.dbToLong(cursor, COLUMN_SUBTYPE_DATA_ID);
        SectionMandatoryYN = super.dbToLong(cursor, COLUMN_SECTION_MANDATORY_YN);
        LanguageCode = super.dbToString(cursor, COLUMN_LANGUAGE_CODE);
    }

    public AuditSectionEntity(JSONObject json) {
        super(json);
        Id = super.jsonToLong(json, COLUMN_ID);
        AuditProgramEntityId = super.jsonToString(json, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        AuditId = super.jsonToLong(json, COLUMN_AUDIT_ID);
        ProtocolId = super.jsonToLong(json, COLUMN_PROTOCOL_ID);
        LocationId = super.jsonToLong(json, COLUMN_LOCATION_ID);
        Name = super.jsonToString(json, COLUMN_SECTION_NAME);
        Comment = super.jsonToString(json, COLUMN_COMMENT);
        SectionApplicability = super.jsonToBoolean(json, COLUMN_SECTION_APPLICABILITY);
        DepartmentId = super.jsonToLong(json, COLUMN_DEPARTMENT_ID);
        Sequence = super.jsonToLong(json, COLUMN_SEQUENCE);
        IsSingleQuestion = super.jsonToBoolean(json, COLUMN_IS_SINGLE_QUESTION);
        SubTypeId = super.jsonToLong(json, COLUMN_SUBTYPE_ID);
        SubTypeDataId = super.jsonToLong(json, COLUMN_SUBTYPE_DATA_ID);
        SectionMandatoryYN = super.jsonToLong(json, COLUMN_SECTION_MANDATORY_YN);
        LanguageCode = super.jsonToString(json, COLUMN_LANGUAGE_CODE);
    }

    public AuditSectionEntity() {}

    /**
     * parse stream
     *
     */
    public static AuditSectionEntity ParseFromJsonStream(JsonReader jReader, ArrayList<AuditActionItemSource> auditActionItemSources, ArrayList<AuditQuestionEntity> auditQuestionEntities, ArrayList<BaseEntity> taskQuestionAnswerPropertiesEntities) throws IOException {
        // Questions are buffered here rather than added straight to auditQuestionEntities, so they
        // can be stamped with the section's EntityId after the whole object is read, whatever
        // order its keys arrive in; if reading fails midway, none of this section's questions
        // reach the caller's list.
        ArrayList<AuditQuestionEntity> questionEntities = new ArrayList<AuditQuestionEntity>();

        AuditSectionEntity entity = new AuditSectionEntity();

        // LocationId is taken from the current location, since the switch below has no LocationId
        // case, and getCurrentLocation must return a location here or reading its Id throws
        // NullPointerException; Sequence starts at 0 and is replaced only when the stream carries
        // a non-null Sequence.
        entity.LocationId = LocationManager.getInstance().getCurrentLocation().Id;
        entity.Sequence = 0L;

        // The reader must already be inside the section object; the loop ends at its closing brace
        // without consuming it, leaving endObject to the caller, just as the Questions case below
        // does for each question.
        while (jReader.hasNext()) {
            String name = jReader.nextName();

            // A JSON null is skipped and leaves the field at its starting value: null for most
            // fields, the current location's id for LocationId, and 0 for Sequence and
            // SubTypeDataId.
            if (jReader.peek() == JsonToken.NULL) {
                jReader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID: {
                    entity.Id = jReader.nextLong();
                    break;
                }
                case COLUMN_PROTOCOL_ID: {
                    entity.ProtocolId = jReader.nextLong();
                    break;
                }
                case COLUMN_AUDIT_ID: {
                    entity.AuditId = jReader.nextLong();
                    break;
                }
                case COLUMN_SECTION_NAME: {
                    entity.Name = jReader.nextString();
                    break;
                }
                case COLUMN_COMMENT: {
                    entity.Comment = jReader.nextString();
                    break;
                }
                case COLUMN_SECTION_APPLICABILITY: {
                    entity.SectionApplicability = jReader.nextBoolean();
                    break;
                }
                case COLUMN_DEPARTMENT_ID: {
                    entity.DepartmentId = jReader.nextLong();
                    break;
                }
                case COLUMN_SEQUENCE: {
                    entity.Sequence = jReader.nextLong();
                    break;
                }
                case COLUMN_SUBTYPE_ID: {
                    entity.SubTypeId = jReader.nextLong();
                    break;
                }
                case COLUMN_SUBTYPE_DATA_ID: {
                    entity.SubTypeDataId = jReader.nextLong();
                    break;
                }
                case COLUMN_SECTION_MANDATORY_YN: {
                    entity.SectionMandatoryYN = jReader.nextLong();
                    break;
                }
                // Each element of Questions must be an object; beginObject and endObject wrap the
                // question parser, which reads the object's members and receives
                // auditActionItemSources and taskQuestionAnswerPropertiesEntities unchanged.
                case "Questions": {
                    jReader.beginArray();
                    while (jReader.hasNext()) {
                        jReader.beginObject();
                        questionEntities.add(AuditQuestionEntity.ParseFromJsonStream(jReader, auditActionItemSources, taskQuestionAnswerPropertiesEntities));
                        jReader.endObject();
                    }
                    jReader.endArray();
                    break;
                }
                default:
                    // Names not handled here go to the shared base parser, which has to consume
                    // the value because the loop next calls nextName.
                    BaseSyncEntity.ParseFromJsonStream(name, entity, jReader);

            }
        }
        // Every buffered question gets this section's EntityId; a section with an empty or missing
        // Questions array adds nothing to auditQuestionEntities.
        for(AuditQuestionEntity q: questionEntities){
            q.AuditSectionEntityId = entity.EntityId;
        }
        auditQuestionEntities.addAll(questionEntities);
        return entity;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * A list of fields
     *
     */
    protected static void getColumnsWithTypeArray(ContentValues columnsWithType) {
        // The Boolean fields SectionApplicability and IsSingleQuestion use INTEGER columns because
        // SQLite has no boolean type, and they are stored as 1 or 0 when the ContentValues from
        // getValues are written.
        columnsWithType.put(COLUMN_ID, "INTEGER");
        columnsWithType.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, "TEXT");
        columnsWithType.put(COLUMN_AUDIT_ID, "INTEGER");
        columnsWithType.put(COLUMN_PROTOCOL_ID, "INTEGER");
        columnsWithType.put(COLUMN_LOCATION_ID, "INTEGER");
        columnsWithType.put(COLUMN_SECTION_NAME, "TEXT");
        columnsWithType.put(COLUMN_COMMENT, "TEXT");
        columnsWithType.put(COLUMN_SECTION_APPLICABILITY, "INTEGER");
        columnsWithType.put(COLUMN_DEPARTMENT_ID, "INTEGER");
        columnsWithType.put(COLUMN_SEQUENCE, "INTEGER");
        columnsWithType.put(COLUMN_IS_SINGLE_QUESTION, "INTEGER");
        columnsWithType.put(COLUMN_SUBTYPE_ID, "INTEGER");
        columnsWithType.put(COLUMN_SUBTYPE_DATA_ID, "INTEGER");
        columnsWithType.put(COLUMN_SECTION_MANDATORY_YN, "INTEGER");
        columnsWithType.put(COLUMN_LANGUAGE_CODE, "TEXT");


        // The base sync columns are added to the same map after the section columns, so a base
        // column with the same name would replace the type set here.
        BaseSyncEntity.getColumnsWithTypeArray(columnsWithType);
    }

    public static String getCreateStatement() {

        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);

        return BaseEntity.composeCreateStatement(TABLE_NAME, cv);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // super.getValues runs first here, so for any column name shared with the base class, the
        // section's own value written after it wins.
        super.getValues(values);
        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, this.AuditProgramEntityId);
        values.put(COLUMN_AUDIT_ID, this.AuditId);
        values.put(COLUMN_PROTOCOL_ID, this.ProtocolId);
        values.put(COLUMN_LOCATION_ID, this.LocationId);
        values.put(COLUMN_SECTION_NAME, this.Name);
        values.put(COLUMN_COMMENT, this.Comment);
        values.put(COLUMN_SECTION_APPLICABILITY, this.SectionApplicability);
        values.put(COLUMN_DEPARTMENT_ID, this.DepartmentId);
        values.put(COLUMN_SEQUENCE, this.Sequence);
        values.put(COLUMN_IS_SINGLE_QUESTION, this.IsSingleQuestion);
        values.put(COLUMN_SUBTYPE_ID, this.SubTypeId);
        values.put(COLUMN_SUBTYPE_DATA_ID, this.SubTypeDataId);
        values.put(COLUMN_SECTION_MANDATORY_YN, this.SectionMandatoryYN);
        values.put(COLUMN_LANGUAGE_CODE, this.LanguageCode);
    }


    public static String getSQLStatementListByAuditEntityId() {
        // The caller binds the ProgramUID value; the formatted text is select * from auditsection
        // where ProgramUID=? order by  Sequence collate nocase asc, SectionName collate nocase
        // asc.
        return String.format("select * from %s where %s=? order by %s",
                TABLE_NAME,
                COLUMN_AUDIT_PROGRAM_ENTITY_ID,
                sortOrder);
    }

    static public class AuditSectionSerializer implements JsonSerializer<AuditSectionEntity> {
        @Override
        public JsonElement serialize(AuditSectionEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jo = new JsonObject();

            DateFormat dateFormatEx = BaseEntity.getDateFormatWithTime();

            // Id, AuditId and AuditProgramEntityId are written as they are, so a null field
            // becomes a JSON null in the tree, while LocationId, Comment and DepartmentId fall
            // back to 0 or an empty string.
            jo.addProperty(COLUMN_ID, src.Id);
            jo.addProperty(COLUMN_AUDIT_ID, src.AuditId);
            jo.addProperty(COLUMN_AUDIT_PROGRAM_ENTITY_ID, src.AuditProgramEntityId);
            Long value = src.LocationId;
            jo.addProperty(COLUMN_LOCATION_ID, (value != null ? value: 0L ));
            String sValue = src.Comment;
            jo.addProperty(COLUMN_COMMENT, sValue != null ? sValue : "");
            jo.addProperty(COLUMN_SECTION_APPLICABILITY, src.SectionApplicability);
            if(src.DepartmentId != null) {
                jo.addProperty(COLUMN_DEPARTMENT_ID, src.DepartmentId);
            } else {
                jo.addProperty(COLUMN_DEPARTMENT_ID, 0L);
            }
            // SubTypeDataId is sent only when a non-zero SubTypeId is set: SubTypeId 5 with
            // SubTypeDataId 12 sends 12, while a SubTypeId of null or 0 sends 0 whatever
            // SubTypeDataId holds.
            if (src.SubTypeId != null && src.SubTypeId != 0L) {
                jo.addProperty(COLUMN_SUBTYPE_DATA_ID, src.SubTypeDataId);
            } else {
                jo.addProperty(COLUMN_SUBTYPE_DATA_ID, 0L);
            }
            // The language code sent is the app's current one from LanguageManager, not the
            // entity's LanguageCode field; a null code becomes an empty string.
            sValue = LanguageManager.getInstance().getCurrentCode();
            jo.addProperty(COLUMN_LANGUAGE_CODE, sValue != null ? sValue : "");
            jo.addProperty(COLUMN_IS_SINGLE_QUESTION, src.IsSingleQuestion);
            // UpdatedBy is the current user's Id at serialization time, or 0 when there is no
            // user; it is not read from the entity.
            UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
            jo.addProperty("UpdatedBy", currentUser != null ? currentUser.Id : 0L);
            // CreatedDate uses the plain date-time format while UpdatedDate below uses the UTC
            // variant; a missing date is sent as an empty string.
            jo.addProperty("CreatedDate", src.CreatedAt != null ? dateFormatEx.format(src.CreatedAt) : "");
            jo.addProperty("CreatedBy", src.CreatedBy);
            jo.addProperty("CreatedByName", src.CreatedByName);
            jo.addProperty("UpdatedDate", src.UpdatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.UpdatedAt) : "");
            jo.addProperty("UpdatedBy", currentUser != null ? currentUser.Id : 0L);
            jo.addProperty("UpdatedByName", src.UpdatedByName);
            return jo;
        }
    }

    static public class AuditSectionWithQuestions {
        public AuditSectionEntity auditSection;
        public ArrayList<AuditQuestionEntity> auditQuestions;

        /**
         * The question list starts empty, and the serializer below sends it as an empty
         * QuestionAnswers array unless questions are added.
         */
        public AuditSectionWithQuestions(AuditSectionEntity _section) {
            auditSection = _section;
            auditQuestions = new ArrayList<>();

        }
    }

    static public class AuditSectionWithQuestionsSerializer implements JsonSerializer<AuditSectionWithQuestions> {
        @Override
        public JsonElement serialize(AuditSectionWithQuestions src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray qarray = new JsonArray();

            // Each question and the section go through the context, so whatever serializers are
            // registered on the Gson instance for AuditQuestionEntity and AuditSectionEntity shape
            // the output; each result must be a JSON object or the cast throws ClassCastException.
            for (AuditQuestionEntity entity: src.auditQuestions) {
                JsonObject jsonObject = (JsonObject) context.serialize(entity);
                qarray.add(jsonObject);
            }

            JsonObject jo = (JsonObject) context.serialize(src.auditSection);
            // The questions end up nested inside the section object, as in
            // {"Id":3,...,"QuestionAnswers":[...]}.
            jo.add("QuestionAnswers", qarray);

            return  jo;
        }
    }
}
