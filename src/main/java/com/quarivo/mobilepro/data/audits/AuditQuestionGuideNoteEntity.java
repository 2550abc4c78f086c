/*
 * Keeps a table of question ids, one per row next to the base columns, and maps each row between
 * JSON, a gson stream, a cursor and ContentValues. The single field Id is stored under the key and
 * column QuestionId. Its query returns a stored question id when one matches, so an empty result
 * means the id is not in the table.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class AuditQuestionGuideNoteEntity extends BaseEntity {

    public static final String TABLE_NAME = "auditQuestionGuideNote";

    /**
     * The field Id is read from and written to this key, both in JSON and in the database.
     */
    public static final String COLUMN_ID = "QuestionId";

    public Long Id;

    public AuditQuestionGuideNoteEntity(JSONObject json) {
        super(json);
        Id = this.jsonToLong(json, COLUMN_ID);
    }

    public AuditQuestionGuideNoteEntity() {

    }

    public AuditQuestionGuideNoteEntity(Cursor cursor) {
        super(cursor);
        Id = this.dbToLong(cursor, COLUMN_ID);
    }

    /**
     * Reads an object the caller has already opened, keeping only QuestionId. All other keys are
     * skipped, and a null QuestionId leaves Id null.
     */
    public static AuditQuestionGuideNoteEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        AuditQuestionGuideNoteEntity entity = new AuditQuestionGuideNoteEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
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
        // UNIQUE lets each question id appear in only one row.
        array.put(COLUMN_ID, "INTEGER UNIQUE");
        BaseEntity.getColumnsWithTypeArray(array);
    }

    @Override
    public void getValues(ContentValues array) {

        array.put(COLUMN_ID, Id);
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

    public static String getGuideNoteQuestionIdFromList() {

        // Returns only the QuestionId column. Checking whether the cursor has a row is enough to
        // know if the id is present.
        return String.format("select QuestionId from %s where %s=?",
                TABLE_NAME,
                COLUMN_ID);
    }


}
