/*
 * Maps one answer to an audit question between JSON from the server, SQLite rows and
 * ContentValues. An answer is tied to its question by the text QuestionEntityId, and it also
 * carries the numeric QuestionId, a type, a colour code, subtype ids and a free-text response. The
 * static methods give the create, clear and select SQL, including a lookup that needs both the
 * answer Id and the question entity id. There is no serializer. The streaming parser fills every
 * field except QuestionEntityId, which stays null on stream-parsed answers until it is set.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class AuditAnswerEntity extends BaseEntity {
    public static final String TABLE_NAME = "auditanswer";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_AUDIT_QUESTION_ENTITY_ID = "QuestionEntityId";
    public static final String COLUMN_QUESTION_ID ="QuestionId";
    public static final String COLUMN_ANSWER = "Answer";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_COLOR_CODE = "ColorCode";
    public static final String COLUMN_SUBTYPE_ID = "SubTypeId";
    public static final String COLUMN_SUBTYPE_DATA_ID = "SubTypeDataId";
    /**
     * The column and JSON key is QuestionTextReponse, while the field is QuestionTextResponse;
     * this constant is what ties the two together.
     */
    public static final String COLUMN_QUESTION_TEXT_RESPONSE = "QuestionTextReponse";

    public static final String JSON_AUDIT_ANSWERS_KEY = "AnswersList";

    public static final String PREFERRED_ANSWER="Preferred";
    public static final String NON_PREFERRED_ANSWER="Non-Preferred";
    public static final String IGNORE_ANSWER="Ignore";

    public Long Id;
    public String QuestionEntityId;
    public Long QuestionId;
    public String Answer;
    public String Type;
    public String ColorCode;
    public Long SubTypeId;
    public Long SubTypeDataId;

    public String QuestionTextResponse;

    /**
     * Reads all nine fields, including QuestionEntityId, through BaseEntity's typed JSON helpers.
     */
    public AuditAnswerEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.QuestionEntityId = jsonToString(jsonObject, COLUMN_AUDIT_QUESTION_ENTITY_ID);
        this.QuestionId=jsonToLong(jsonObject,COLUMN_QUESTION_ID);
        this.Answer = jsonToString(jsonObject, COLUMN_ANSWER);
        this.Type = jsonToString(jsonObject, COLUMN_TYPE);
        this.ColorCode = jsonToString(jsonObject, COLUMN_COLOR_CODE);
        this.SubTypeId=jsonToLong(jsonObject, COLUMN_SUBTYPE_ID);
        this.SubTypeDataId=jsonToLong(jsonObject, COLUMN_SUBTYPE_DATA_ID);
        this.QuestionTextResponse = jsonToString(jsonObject, COLUMN_QUESTION_TEXT_RESPONSE);
    }

    /**
     * Reads each of the nine columns by name, so the query has to select every one of them.
     */
    public AuditAnswerEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.QuestionEntityId = dbToString(cursor, COLUMN_AUDIT_QUESTION_ENTITY_ID);
        this.QuestionId=dbToLong(cursor,COLUMN_QUESTION_ID);
        this.Answer = dbToString(cursor, COLUMN_ANSWER);
        this.Type = dbToString(cursor, COLUMN_TYPE);
        this.ColorCode = dbToString(cursor, COLUMN_COLOR_CODE);
        this.SubTypeId=dbToLong(cursor,COLUMN_SUBTYPE_ID);
        this.SubTypeDataId=dbToLong(cursor,COLUMN_SUBTYPE_DATA_ID);
        this.QuestionTextResponse = dbToString(cursor, COLUMN_QUESTION_TEXT_RESPONSE);
    }

    /**
     * Declares each column's SQLite type, then BaseEntity adds its own columns; a new field needs
     * an entry here, in getValues and in both constructors.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_AUDIT_QUESTION_ENTITY_ID, "TEXT");
        values.put(COLUMN_QUESTION_ID, "INTEGER");
        values.put(COLUMN_ANSWER, "TEXT");
        values.put(COLUMN_TYPE, "TEXT");
        values.put(COLUMN_COLOR_CODE, "TEXT");
        values.put(COLUMN_SUBTYPE_ID, "INTEGER");
        values.put(COLUMN_SUBTYPE_DATA_ID, "INTEGER");
        values.put(COLUMN_QUESTION_TEXT_RESPONSE, COLUMN_QUESTION_TEXT_RESPONSE);
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        AuditAnswerEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * The one ? binds the question entity id, and the answers come back ordered by Id.
     */
    public static String getSQLStatementListByQuestionEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_AUDIT_QUESTION_ENTITY_ID,
                COLUMN_ID);
    }

    /**
     * Produces select * from (auditanswer) where Id=?  and QuestionEntityId=?, so two arguments
     * are bound in that order: for example, the answer Id 7 first and then the question's entity
     * id.
     */
    public static String getSQLStatementByIdAndQuestionId() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_ID,
                String.format(" and %s=?", COLUMN_AUDIT_QUESTION_ENTITY_ID));
    }

    public AuditAnswerEntity() {
        super();
    }

    /**
     * Reads eight of the nine columns from an object the caller has already opened and must close.
     * QuestionEntityId is not among the matched keys, so it is skipped like any unknown key. A
     * JSON null leaves the field null.
     */
    public static AuditAnswerEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditAnswerEntity result = new AuditAnswerEntity();

        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (key) {
                case COLUMN_ID:
                    result.Id = reader.nextLong();
                    break;
                case COLUMN_QUESTION_TEXT_RESPONSE:
                    result.QuestionTextResponse = reader.nextString();
                    break;
                case COLUMN_QUESTION_ID:
                    result.QuestionId = reader.nextLong();
                    break;
                case COLUMN_SUBTYPE_DATA_ID:
                    result.SubTypeDataId = reader.nextLong();
                    break;
                case COLUMN_COLOR_CODE:
                    result.ColorCode = reader.nextString();
                    break;
                case COLUMN_TYPE:
                    result.Type = reader.nextString();
                    break;
                case COLUMN_SUBTYPE_ID:
                    result.SubTypeId = reader.nextLong();
                    break;
                case COLUMN_ANSWER:
                    result.Answer = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return result;
    }


    /**
     * Unlike the other entities here, this method puts the base values first. If BaseEntity writes
     * a key with one of these names, the value set below replaces it.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_AUDIT_QUESTION_ENTITY_ID, QuestionEntityId);
        values.put(COLUMN_QUESTION_ID, QuestionId);
        values.put(COLUMN_ANSWER, Answer);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_COLOR_CODE, ColorCode);
        values.put(COLUMN_SUBTYPE_ID, SubTypeId);
        values.put(COLUMN_SUBTYPE_DATA_ID, SubTypeDataId);
        values.put(COLUMN_QUESTION_TEXT_RESPONSE, QuestionTextResponse);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * There is no where clause, so every stored answer is deleted.
     */
    public static String getClearStatement() {return String.format("delete from %s",TABLE_NAME);}
}
