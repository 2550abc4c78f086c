/*
 * Maps one answer choice of an audit question between three forms: server JSON, read from a parsed
 * JSONObject or a streaming Gson reader; a SQLite row read through a Cursor; and ContentValues
 * written to the auditanswers table. The static helpers build the table's create, clear, select
 * and delete SQL from the same column-name constants that the readers and writers use, so renaming
 * one constant changes every form together. Each constructor and getValues call into BaseEntity,
 * which handles the inherited columns.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class AuditAnswersLookupEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditanswers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_QUESTION_ID = "QuestionId";
    public static final String COLUMN_ANSWER = "Answer";
    public static final String COLUMN_COLOR_CODE = "ColorCode";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_DEFAULT_ANSWER = "DefaultAnswer";
    public static final String COLUMN_IS_ACTIVE = "IsActive";

    public Long Id;
    public Long QuestionId;
    public String Answer;
    public String ColorCode;
    public String Type;
    public Long DefaultAnswer;
    public Boolean IsActive;

    public AuditAnswersLookupEntity ()
    {
        super();
    }

    public AuditAnswersLookupEntity (JSONObject source)
    {
        super(source);

        Id = jsonToLong(source, COLUMN_ID);
        QuestionId = jsonToLong(source, COLUMN_QUESTION_ID);
        Answer = jsonToString(source, COLUMN_ANSWER);
        ColorCode = jsonToString(source, COLUMN_COLOR_CODE);
        Type = jsonToString(source, COLUMN_TYPE);
        DefaultAnswer = jsonToLong(source, COLUMN_DEFAULT_ANSWER);
        IsActive = jsonToBoolean(source, COLUMN_IS_ACTIVE);
    }

    // from Cursor
    public AuditAnswersLookupEntity(Cursor data)
    {
        super(data);
        Id = dbToLong(data, COLUMN_ID);
        QuestionId = dbToLong(data, COLUMN_QUESTION_ID);
        Answer = dbToString(data, COLUMN_ANSWER);
        ColorCode = dbToString(data, COLUMN_COLOR_CODE);
        Type = dbToString(data, COLUMN_TYPE);
        DefaultAnswer = dbToLong(data, COLUMN_DEFAULT_ANSWER);
        IsActive = dbToBoolean(data, COLUMN_IS_ACTIVE);
    }

    // Reads the members of an object the reader is already inside. It never calls beginObject or
    // endObject, so the caller must open the object first and close it once hasNext turns false.
    public static AuditAnswersLookupEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditAnswersLookupEntity result = new AuditAnswersLookupEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is consumed and skipped, so the matching field keeps its default of null
            // instead of nextString or nextLong failing on the null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_ANSWER:
                    result.Answer = reader.nextString();
                    break;
                case COLUMN_COLOR_CODE:
                    result.ColorCode = reader.nextString();
                    break;
                case COLUMN_DEFAULT_ANSWER:
                    result.DefaultAnswer = reader.nextLong();
                    break;
                case COLUMN_ID:
                    result.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    result.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_QUESTION_ID:
                    result.QuestionId = reader.nextLong();
                    break;
                case COLUMN_TYPE:
                    result.Type = reader.nextString();
                    break;
                // Unknown names are skipped whole, including any keys the base class would hold,
                // so a nested object or array under an unexpected key does not break the loop.
                default:
                    reader.skipValue();
                    break;
            }
        }
        return result;
    }

    public static String getCreateStatement() {
        ContentValues columnsMap = new ContentValues();
        getColumnsWithTypeArray(columnsMap);
        return composeCreateStatement(TABLE_NAME, columnsMap);
    }

    protected static void getColumnsWithTypeArray(ContentValues columnsMap)
    {
        // UNIQUE on Id makes SQLite reject a second insert with the same Id instead of storing a
        // duplicate row. The Id columns of the sibling audit tables do not carry this constraint.
        columnsMap.put(COLUMN_ID, "INTEGER UNIQUE");
        columnsMap.put(COLUMN_QUESTION_ID, "INTEGER");
        columnsMap.put(COLUMN_ANSWER, "TEXT");
        columnsMap.put(COLUMN_COLOR_CODE, "TEXT");
        columnsMap.put(COLUMN_TYPE, "TEXT");
        columnsMap.put(COLUMN_DEFAULT_ANSWER, "INTEGER");
        columnsMap.put(COLUMN_IS_ACTIVE, "INTEGER");
        // Base columns are added last. ContentValues.put replaces an existing key, so a base
        // column that shares a name with one above would keep the base type.
        BaseEntity.getColumnsWithTypeArray(columnsMap);
    }

    public static String getClearStatement (){
        return String.format("delete from %s", TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // Base values go in first, so the fields put below win on any shared key.
        super.getValues(values);
        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_QUESTION_ID, this.QuestionId);
        values.put(COLUMN_ANSWER, this.Answer);
        values.put(COLUMN_COLOR_CODE, this.ColorCode);
        values.put(COLUMN_TYPE, this.Type);
        values.put(COLUMN_DEFAULT_ANSWER, this.DefaultAnswer);
        values.put(COLUMN_IS_ACTIVE, this.IsActive);
    }

    public static String getSQLStatementListByQuestionId(){
        // Binds two placeholders in order: the question Id first, then the active flag as it is
        // stored in the IsActive column.
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME,COLUMN_QUESTION_ID,COLUMN_IS_ACTIVE);
    }

    public static String getLookUpFromList(){
        return String.format("select * from %s where %s=?", TABLE_NAME,COLUMN_ID);
    }

    public static String deleteById(Long aId){
        // The id is embedded as its decimal text, so 42 gives "delete from auditanswers where
        // Id=42". A null aId throws on toString.
        return String.format("delete from %s where %s=%s", TABLE_NAME,COLUMN_ID,aId.toString());
    }

}
