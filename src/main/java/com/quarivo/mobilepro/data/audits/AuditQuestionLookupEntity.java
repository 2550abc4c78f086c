/*
 * Maps a question lookup record between JSON, a gson stream, SQLite rows and ContentValues. Unlike
 * the related tables, its key is an autoincrement _id, so the same Id may be stored in several
 * rows. The queries list a section's questions by Sequence and then QuestionId, fetch one row for
 * a question within a section, and delete rows by section or by Id. The field TextResponse is
 * stored under FreeTextResponseYN, and QuestionId is kept as text while the other ids are numbers.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class AuditQuestionLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditquestionslist";

    /**
     * No constructor or getValues touches _id, so SQLite assigns it on insert and it is never read
     * back into a field.
     */
    public static final String COLUMN_UNIQUE_ID = "_id";

    public static final String COLUMN_ID = "Id";

    public static final String IS_ACTIVE = "IsActive";

    public static final String COLUMN_QUESTION_ID = "QuestionId";

    public static final String COLUMN_SECTION_ID = "SectionId";

    public static final String COLUMN_QUESTION_TITLE = "QuestionTitle";

    public static final String COLUMN_ANSWER_ID = "AnswerId";

    public static final String COLUMN_SEQUENCE = "Sequence";

    public static final String COLUMN_IS_DEPENDENT = "IsDependent";

    public static final String COLUMN_PARENT_QUESTION_ID = "ParentQuestionId";

    public static final String COLUMN_PARENT_ANSWER_ID = "ParentAnswerId";

    public static final String COLUMN_FREE_TEXTRESPONSE_YN = "FreeTextResponseYN";

    public Long Id;
    public Boolean IsActive;
    public String QuestionId;
    public Long SectionId;
    public String QuestionTitle;
    public Long AnswerId;
    public Long Sequence;
    public Long IsDependent;
    public Long ParentQuestionId;
    public Long ParentAnswerId;
    /**
     * Read from and written to FreeTextResponseYN. It is stored as 1 or 0.
     */
    public Boolean TextResponse;

    /**
     * Sorts first by Sequence and then by QuestionId. QuestionId is text, so ties compare as
     * strings: with equal Sequence, "10" sorts before "9".
     */
    private static final String sortOrder = String.format(" %s %s, %s %s", AuditQuestionLookupEntity.COLUMN_SEQUENCE, "collate nocase asc",
            AuditQuestionLookupEntity.COLUMN_QUESTION_ID, "collate nocase asc");

    public AuditQuestionLookupEntity(JSONObject json) {
        super(json);

        Id = this.jsonToLong(json, COLUMN_ID);
        IsActive = this.jsonToBoolean(json, IS_ACTIVE);
        QuestionId = this.jsonToString(json, COLUMN_QUESTION_ID);
        SectionId = this.jsonToLong(json, COLUMN_SECTION_ID);
        QuestionTitle = this.jsonToString(json, COLUMN_QUESTION_TITLE);
        AnswerId = this.jsonToLong(json, COLUMN_ANSWER_ID);
        Sequence = this.jsonToLong(json, COLUMN_SEQUENCE);
        IsDependent = this.jsonToLong(json, COLUMN_IS_DEPENDENT);
        ParentQuestionId = this.jsonToLong(json, COLUMN_PARENT_QUESTION_ID);
        ParentAnswerId = this.jsonToLong(json, COLUMN_PARENT_ANSWER_ID);
        TextResponse = this.jsonToBoolean(json, COLUMN_FREE_TEXTRESPONSE_YN);
    }

    public AuditQuestionLookupEntity(Cursor cursor) {
        super(cursor);

        Id = this.dbToLong(cursor, COLUMN_ID);
        IsActive = this.dbToBoolean(cursor, IS_ACTIVE);
        QuestionId = this.dbToString(cursor, COLUMN_QUESTION_ID);
        SectionId = this.dbToLong(cursor, COLUMN_SECTION_ID);
        QuestionTitle = this.dbToString(cursor, COLUMN_QUESTION_TITLE);
        AnswerId = this.dbToLong(cursor, COLUMN_ANSWER_ID);
        Sequence = this.dbToLong(cursor, COLUMN_SEQUENCE);
        IsDependent = this.dbToLong(cursor, COLUMN_IS_DEPENDENT);
        ParentQuestionId = this.dbToLong(cursor, COLUMN_PARENT_QUESTION_ID);
        ParentAnswerId = this.dbToLong(cursor, COLUMN_PARENT_ANSWER_ID);
        TextResponse = this.dbToBoolean(cursor, COLUMN_FREE_TEXTRESPONSE_YN);
    }

    public AuditQuestionLookupEntity() {

    }

    /**
     * Reads an object the caller has already opened and stops at its end without closing it.
     * Unknown keys are skipped. A null or missing value leaves its field null, and a value of the
     * wrong type makes the reader throw.
     */
    public static AuditQuestionLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        AuditQuestionLookupEntity entity = new AuditQuestionLookupEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // This must come before the switch, because the typed next* calls cannot consume a
            // JSON null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case IS_ACTIVE:
                    entity.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_QUESTION_ID:
                    entity.QuestionId = reader.nextString();
                    break;
                case COLUMN_SECTION_ID:
                    entity.SectionId = reader.nextLong();
                    break;
                case COLUMN_QUESTION_TITLE:
                    entity.QuestionTitle = reader.nextString();
                    break;
                case COLUMN_ANSWER_ID:
                    entity.AnswerId = reader.nextLong();
                    break;
                case COLUMN_SEQUENCE:
                    entity.Sequence = reader.nextLong();
                    break;
                case COLUMN_IS_DEPENDENT:
                    entity.IsDependent = reader.nextLong();
                    break;
                case COLUMN_PARENT_QUESTION_ID:
                    entity.ParentQuestionId = reader.nextLong();
                    break;
                case COLUMN_PARENT_ANSWER_ID:
                    entity.ParentAnswerId = reader.nextLong();
                    break;
                case COLUMN_FREE_TEXTRESPONSE_YN:
                    entity.TextResponse = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Puts each column with its data type into the given values.
     */
    protected static void getColumnsWithTypeArray(ContentValues array) {
        // The surrogate key lets rows share an Id, because Id below is a plain INTEGER with no
        // UNIQUE.
        array.put(COLUMN_UNIQUE_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        array.put(COLUMN_ID, "INTEGER");
        array.put(IS_ACTIVE, "INTEGER");
        array.put(COLUMN_QUESTION_ID, "TEXT");
        array.put(COLUMN_SECTION_ID, "INTEGER");
        array.put(COLUMN_QUESTION_TITLE, "TEXT");
        array.put(COLUMN_ANSWER_ID, "INTEGER");
        array.put(COLUMN_SEQUENCE, "INTEGER");
        array.put(COLUMN_IS_DEPENDENT, "INTEGER");
        array.put(COLUMN_PARENT_QUESTION_ID, "INTEGER");
        array.put(COLUMN_PARENT_ANSWER_ID, "INTEGER");
        array.put(COLUMN_FREE_TEXTRESPONSE_YN, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(array);
    }

    @Override
    public String toString() {
        return QuestionTitle;
    }

    @Override
    public void getValues(ContentValues array) {

        array.put(COLUMN_ID, Id);
        // Booleans are stored as 1 or 0, so queries on IsActive and FreeTextResponseYN compare
        // against those numbers.
        array.put(IS_ACTIVE, IsActive);
        array.put(COLUMN_QUESTION_ID, QuestionId);
        array.put(COLUMN_SECTION_ID, SectionId);
        array.put(COLUMN_QUESTION_TITLE, QuestionTitle);
        array.put(COLUMN_ANSWER_ID, AnswerId);
        array.put(COLUMN_SEQUENCE, Sequence);
        array.put(COLUMN_IS_DEPENDENT, IsDependent);
        array.put(COLUMN_PARENT_QUESTION_ID, ParentQuestionId);
        array.put(COLUMN_PARENT_ANSWER_ID, ParentAnswerId);
        array.put(COLUMN_FREE_TEXTRESPONSE_YN, TextResponse);

        super.getValues(array);
    }

    public static String getCreateStatement() {
        ContentValues array = new ContentValues();

        getColumnsWithTypeArray(array);

        return BaseEntity.composeCreateStatement(TABLE_NAME, array);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getStatementListById() {

        // The one bind argument is compared with IsActive, not Id, so binding 1 returns the active
        // rows. Results are sorted by Id in ascending order.
        return String.format("select * from %s where %s=? order by %s",
                TABLE_NAME,
                IS_ACTIVE,
                COLUMN_ID+" collate nocase asc");
    }

    public static String getLookUpFromList() {

        // Because Id is not unique, this can return more than one row.
        return String.format("select * from %s where %s=?",
                TABLE_NAME,
                COLUMN_ID);
    }

    /**
     * Writes every field except the table-only _id.
     */
    public static class AuditQuestionListEntitySerializer implements JsonSerializer<AuditQuestionLookupEntity> {
        @Override
        public JsonElement serialize(AuditQuestionLookupEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty(COLUMN_ID, src.Id);
            jsonObject.addProperty(IS_ACTIVE, src.IsActive);
            jsonObject.addProperty(COLUMN_QUESTION_ID, src.QuestionId);
            jsonObject.addProperty(COLUMN_SECTION_ID, src.SectionId);
            jsonObject.addProperty(COLUMN_QUESTION_TITLE, src.QuestionTitle);
            jsonObject.addProperty(COLUMN_ANSWER_ID, src.AnswerId);
            jsonObject.addProperty(COLUMN_SEQUENCE, src.Sequence);
            jsonObject.addProperty(COLUMN_IS_DEPENDENT, src.IsDependent);
            jsonObject.addProperty(COLUMN_PARENT_QUESTION_ID, src.ParentQuestionId);
            jsonObject.addProperty(COLUMN_PARENT_ANSWER_ID, src.ParentAnswerId);
            jsonObject.addProperty(COLUMN_FREE_TEXTRESPONSE_YN, src.TextResponse);

            return jsonObject;
        }
    }

    public static String getSQLStatementListBySectionId() {

        // Takes two bind arguments in order: the section id first, then the IsActive value.
        // Swapping them compares the wrong columns.
        return String.format("select * from %s where %s=? and %s=? order by %s",
                TABLE_NAME,
                COLUMN_SECTION_ID,
                IS_ACTIVE,
                sortOrder);
    }

    public static String getSQLStatementForDefaultAnswer() {

        // Takes two bind arguments in order: the QuestionId text first, then the SectionId. With
        // no order by, SQL does not say which matching row the limit keeps.
        return String.format("select * from (%s) where %s=? and %s=? limit 1",
                TABLE_NAME,
                COLUMN_QUESTION_ID,
                COLUMN_SECTION_ID);
    }

    public static String deleteBySectionId(Long sectionId) {

        // The section id is written straight into the SQL, so a null throws NullPointerException.
        // For example, section 5 gives "delete from auditquestionslist where SectionId=5", which
        // removes every question in that section.
        return String.format("delete from %s where %s=%s",
                TABLE_NAME,
                COLUMN_SECTION_ID,
                sectionId.toString());
    }

    public static String deleteById(Long id) {

        // Removes every row that shares this Id, because Id is not unique in this table. A null id
        // throws NullPointerException.
        return String.format("delete from %s where %s=%s",
                TABLE_NAME,
                COLUMN_ID,
                id.toString());
    }
}
