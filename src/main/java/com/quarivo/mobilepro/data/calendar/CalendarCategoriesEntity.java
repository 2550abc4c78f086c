/*
 * Maps calendar category rows between an org.json object and a database cursor, and supplies SQL
 * to create, clear and list the calendarcategories table. The Type field carries the ParentId
 * value in every direction: it is read from the ParentId JSON key and column and written back to
 * that column. Rows sharing a ParentId are listed through getSQLStatementLookupByParentId.
 */
package com.quarivo.mobilepro.data.calendar;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class CalendarCategoriesEntity extends BaseEntity {

    public static final String TABLE_NAME = "calendarcategories";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PARENT_ID = "ParentId";
    public static final String COLUMN_DESCRIPTION = "Description";

    public Long Id;
    public Long Type;
    public String Description;

    public CalendarCategoriesEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = this.jsonToLong(jsonObject, COLUMN_ID);
        Type = this.jsonToLong(jsonObject, COLUMN_PARENT_ID);
        Description = this.jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    public CalendarCategoriesEntity(Cursor dbCursor) {
        super(dbCursor);
        Id = this.dbToLong(dbCursor, COLUMN_ID);
        Type = this.dbToLong(dbCursor, COLUMN_PARENT_ID);
        Description = this.dbToString(dbCursor, COLUMN_DESCRIPTION);
    }

    public CalendarCategoriesEntity() {
        super();
    }


    static protected  void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_PARENT_ID,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    static public String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME,values);
    }

    static public String getClearStatement() {
        return String.format("delete from %s",TABLE_NAME);
    }

    /**
     * Bind one parent id to the placeholder. Results are sorted by Description ignoring case, so
     * "alpha" precedes "Beta".
     */
    static public String getSQLStatementLookupByParentId() {
        String whereClause = String.format("%s=?",COLUMN_PARENT_ID);
        return String.format("select * from %s where %s order by %s collate nocase asc",TABLE_NAME,whereClause,COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Type is stored under ParentId, the same column both constructors read it from. The base
     * values are put last and would override any shared key.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_PARENT_ID, Type);
        values.put(COLUMN_DESCRIPTION, Description);
        super.getValues(values);
    }

}
