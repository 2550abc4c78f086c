/*
 * Stores audit finding templates, including the canned values a finding is pre-filled with, one
 * row per program question. Rows arrive from a Gson stream or a Cursor; there is no JSONObject
 * constructor. They are written through getValues into a table whose only UNIQUE column is
 * ProgramQuestionPk. The cannedYN flag marks canned rows, so getCannedClearStatement can remove
 * them and keep the others. getCannedValues is the only method here that queries the database
 * itself, going through the DatabaseManager singleton and building an entity from the first
 * matching row.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;

/**
 *Class that defines the audit finding templates used as canned values
 */
public class AuditFindingTemplateEntity extends BaseEntity {
    
    public static final String TABLE_NAME = "auditfindingtemplate";
    public static final String COLUMN_FINDING_TITLE = "FindingTitle";
    public static final String COLUMN_QUESTION_PK = "QuestionPk";
    public static final String COLUMN_PROGRAM_QUESTION_PK = "ProgramQuestionPk";
    public static final String COLUMN_FINDING_TYPE = "FindingType";
    public static final String COLUMN_AUDIT_CATEGORY_ID = "AuditCategoryId";
    public static final String COLUMN_AUDIT_AREA_ID = "AuditAreaId";
    /**
     * The column and JSON key is "Description", but the field it fills is named
     * FindingDescription.
     */
    public static final String COLUMN_FINDING_DESCRIPTION = "Description";
    public static final String COLUMN_REFERENCE = "Reference";
    public static final String COLUMN_ACTION_ITEM_TITLE = "ActionItemTitle";
    public static final String COLUMN_ACTION_ITEM_DESCRIPTION = "ActionItemDescription";
    /**
     * The key is spelled "NoOfDaystoClosure", with a lowercase t. The field is NoOfDaysToClosure,
     * and the JSON key has to match the column spelling.
     */
    public static final String COLUMN_NO_OF_DAYS_TO_CLOSURE = "NoOfDaystoClosure";
    public static final String COLUMN_CANNEDYN = "cannedYN";

    public String FindingTitle;
    public Long QuestionPk;
    public Long ProgramQuestionPk;
    public Long FindingType;
    public Long AuditCategoryId;
    public Long AuditAreaId;
    public String FindingDescription;
    public String Reference;
    public String ActionItemTitle;
    public String ActionItemDescription;
    public Long NoOfDaysToClosure;
    /**
     * This is a primitive boolean, so a template parsed without a cannedYN value counts as not
     * canned.
     */
    public boolean cannedYN;
    
    public AuditFindingTemplateEntity(){
    }

    /**
     * Reads each column by its constant name, so the cursor must come from a query over this
     * table, such as the select statements below.
     */
    public AuditFindingTemplateEntity(Cursor data) {
        super(data);
        FindingTitle = dbToString(data, COLUMN_FINDING_TITLE); 
        QuestionPk = dbToLong(data, COLUMN_QUESTION_PK);
        ProgramQuestionPk = dbToLong(data, COLUMN_PROGRAM_QUESTION_PK);
        FindingType = dbToLong(data, COLUMN_FINDING_TYPE); 
        AuditCategoryId = dbToLong(data, COLUMN_AUDIT_CATEGORY_ID);
        AuditAreaId= dbToLong(data, COLUMN_AUDIT_AREA_ID);
        FindingDescription = dbToString(data, COLUMN_FINDING_DESCRIPTION);
        Reference = dbToString(data, COLUMN_REFERENCE);
        ActionItemTitle = dbToString(data,COLUMN_ACTION_ITEM_TITLE); 
        ActionItemDescription = dbToString(data, COLUMN_ACTION_ITEM_DESCRIPTION);
        NoOfDaysToClosure = dbToLong(data, COLUMN_NO_OF_DAYS_TO_CLOSURE);
        cannedYN = dbToBoolean(data, COLUMN_CANNEDYN);
   }

    /**
     * The declared return type is BaseEntity rather than this class, so callers must cast to reach
     * the template fields. As with the other parsers, the caller opens and closes the JSON object.
     */
    public static BaseEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditFindingTemplateEntity entity = new AuditFindingTemplateEntity();

       while (reader.hasNext()) {
            String name = reader.nextName();

            // Null values are skipped so that nextLong and nextString never see a null token; the
            // matching field keeps its default.
            if(reader.peek() == JsonToken.NULL){
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_FINDING_TITLE:
                    entity.FindingTitle = reader.nextString();
                    break;
                case COLUMN_QUESTION_PK:
                    entity.QuestionPk = reader.nextLong();
                    break;
                case COLUMN_PROGRAM_QUESTION_PK:
                    entity.ProgramQuestionPk = reader.nextLong();
                    break;
                case COLUMN_FINDING_TYPE:
                    entity.FindingType = reader.nextLong();
                    break;
                case COLUMN_AUDIT_CATEGORY_ID:
                    entity.AuditCategoryId = reader.nextLong();
                    break;
                case COLUMN_AUDIT_AREA_ID:
                    entity.AuditAreaId = reader.nextLong();
                    break;
                case COLUMN_FINDING_DESCRIPTION:
                    entity.FindingDescription = reader.nextString();
                    break;
                case COLUMN_REFERENCE:
                    entity.Reference = reader.nextString();
                    break;
                case COLUMN_ACTION_ITEM_TITLE:
                   entity.ActionItemTitle = reader.nextString();
                    break;
                case COLUMN_ACTION_ITEM_DESCRIPTION:
                    entity.ActionItemDescription = reader.nextString();
                    break;
                case COLUMN_NO_OF_DAYS_TO_CLOSURE:
                    entity.NoOfDaysToClosure = reader.nextLong();
                    break;
                case COLUMN_CANNEDYN:
                    entity.cannedYN = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return entity;
    }
    /**
     * Returns the delete statement to clean the cannedvalues
     */

    public static String getCannedClearStatement() {
        // Canned rows are those with cannedYN equal to 1, the value SQLite stores for a true
        // Boolean. Rows with 0 survive this delete.
        return String.format("delete from %s where %s=1", TABLE_NAME,COLUMN_CANNEDYN);
    }

    /**
     * Returns the delete statement to clean the table
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Matches on QuestionPk, whatever the parameter's name suggests. For example, 42 produces
     * where QuestionPk='42', and SQLite's INTEGER affinity on the column makes the quoted text
     * compare as the number 42. The method returns null when no row matches or when building the
     * entity throws.
     */
    public static AuditFindingTemplateEntity getCannedValues(long ProgramEntityId) {
        AuditFindingTemplateEntity data = null;
        String sql = "select * from "+TABLE_NAME+ " where QuestionPk='"+ProgramEntityId+"'";
        Cursor cursor =  DatabaseManager.getInstance().rawQuery(sql);
        try {
            // On a fresh cursor, moveToNext moves to the first row. QuestionPk is not unique, so
            // only the first match is used.
            if(cursor.moveToNext()){
                data = new AuditFindingTemplateEntity(cursor);
            }
        }catch (Exception e) {
        }finally{
            // The cursor is closed in finally, so it is released even if the constructor throws
            // partway through.
            cursor.close();
        }
        return data;
    }

    /**
     * Builds the query used to search by QuestionPk
     */
    public static String selectStatementByIdOfQuestion() {
        // The one placeholder takes a QuestionPk value; the empty last argument only adds a
        // trailing space.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_QUESTION_PK,"");
    }

    /**
     * Builds the query used to search by ProgramQuestionPk
     */
    public static String selectStatementByQuestionPK() {
        // The one placeholder takes a ProgramQuestionPk value, the column that is unique, so at
        // most one row comes back.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_PROGRAM_QUESTION_PK,"");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the create statement of this table
     */
    public static String getCreateStatement() {
        ContentValues params = new ContentValues();
        AuditFindingTemplateEntity.getColumnsWithTypeArray(params);
        return BaseEntity.composeCreateStatement(AuditFindingTemplateEntity.TABLE_NAME, params);
    }
    
    protected static void getColumnsWithTypeArray(ContentValues dictionary) {
        dictionary.put(COLUMN_QUESTION_PK, "INTEGER");
        // ProgramQuestionPk is the only UNIQUE column, so a second template for the same program
        // question is refused by SQLite, while QuestionPk values may repeat.
        dictionary.put(COLUMN_PROGRAM_QUESTION_PK, "INTEGER UNIQUE");
        dictionary.put(COLUMN_FINDING_TITLE, "TEXT");
        dictionary.put(COLUMN_FINDING_TYPE, "INTEGER");
        dictionary.put(COLUMN_AUDIT_CATEGORY_ID, "INTEGER");
        dictionary.put(COLUMN_AUDIT_AREA_ID, "INTEGER");
        dictionary.put(COLUMN_FINDING_DESCRIPTION, "TEXT");
        dictionary.put(COLUMN_REFERENCE, "TEXT");
        dictionary.put(COLUMN_ACTION_ITEM_TITLE, "TEXT");
        dictionary.put(COLUMN_ACTION_ITEM_DESCRIPTION, "TEXT");
        dictionary.put(COLUMN_NO_OF_DAYS_TO_CLOSURE, "INTEGER");
        dictionary.put(COLUMN_CANNEDYN, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(dictionary);

    }


    @Override
    public void getValues(ContentValues dictionary) {
        // The base values are put first here, unlike in the other entities. ContentValues keeps
        // the last put for a key, so any key BaseEntity shares with the ones below takes the value
        // set below.
        super.getValues(dictionary);
        dictionary.put(COLUMN_QUESTION_PK, QuestionPk);
        dictionary.put(COLUMN_PROGRAM_QUESTION_PK, ProgramQuestionPk);
        dictionary.put(COLUMN_FINDING_TITLE, FindingTitle);
        dictionary.put(COLUMN_FINDING_TYPE, FindingType);
        dictionary.put(COLUMN_AUDIT_CATEGORY_ID, AuditCategoryId);
        dictionary.put(COLUMN_AUDIT_AREA_ID, AuditAreaId);
        dictionary.put(COLUMN_FINDING_DESCRIPTION, FindingDescription);
        dictionary.put(COLUMN_REFERENCE, Reference);
        dictionary.put(COLUMN_ACTION_ITEM_TITLE, ActionItemTitle);
        dictionary.put(COLUMN_ACTION_ITEM_DESCRIPTION, ActionItemDescription);
        dictionary.put(COLUMN_NO_OF_DAYS_TO_CLOSURE, NoOfDaysToClosure);
        dictionary.put(COLUMN_CANNEDYN, cannedYN);

    }
}
