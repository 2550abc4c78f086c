/*
 * Maps action-item category rows between a Gson stream, an org.json object and a database cursor,
 * and supplies SQL for the CalendarActionItemCategories table. Each category holds an Id, an
 * active flag, a description, a Hierarchy string and a form UID. The placeholder queries look up
 * categories by active flag combined with either Id or form UID, and getSQLStatementForModuleCount
 * reads the Hierarchy of one category.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class CalendarActionItemCategoriesEntity extends BaseEntity {

    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String Hierarchy;
    public String FormUid;


    public static final String TABLE_NAME = "CalendarActionItemCategories";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ISACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_HIERARCHY = "Hierarchy";
    /**
     * The JSON key and column name are spelled FormUID while the field is FormUid, so lookups must
     * go through this constant rather than the field name.
     */
    public static final String COLUMN_FORMUID = "FormUID";

    /**
     * The caller must open the object before this loop and close it after. JSON nulls and unknown
     * keys are skipped, leaving fields null. IsActive goes through nextBoolean, so only a true or
     * false literal is accepted; anything else throws IllegalStateException.
     */
    static public CalendarActionItemCategoriesEntity ParseFromJsonStream(JsonReader result)throws IOException{
        CalendarActionItemCategoriesEntity calendarActionItemCategoriesEntity = new CalendarActionItemCategoriesEntity();
        while(result.hasNext()) {
            String name = result.nextName();
            if (result.peek() == JsonToken.NULL) {
                result.skipValue();
                continue;
            }
            switch(name) {
                case COLUMN_ID: calendarActionItemCategoriesEntity.Id = result.nextLong(); break;
                case COLUMN_ISACTIVE: calendarActionItemCategoriesEntity.IsActive = result.nextBoolean(); break;
                case COLUMN_DESCRIPTION: calendarActionItemCategoriesEntity.Description = result.nextString(); break;
                case COLUMN_HIERARCHY: calendarActionItemCategoriesEntity.Hierarchy = result.nextString(); break;
                case COLUMN_FORMUID: calendarActionItemCategoriesEntity.FormUid = result.nextString(); break;
                default: result.skipValue();
            }
        }
        return calendarActionItemCategoriesEntity;
    }

    public CalendarActionItemCategoriesEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = this.jsonToLong(jsonObject, COLUMN_ID);
        IsActive = this.jsonToBoolean(jsonObject,COLUMN_ISACTIVE);
        Description = this.jsonToString(jsonObject,COLUMN_DESCRIPTION);
        Hierarchy = this.jsonToString(jsonObject,COLUMN_HIERARCHY);
        FormUid=this.jsonToString(jsonObject,COLUMN_FORMUID);
    }

    public CalendarActionItemCategoriesEntity(Cursor dbCursor) {
        super(dbCursor);

        Id = this.dbToLong(dbCursor, COLUMN_ID);
        IsActive = this.dbToBoolean(dbCursor, COLUMN_ISACTIVE);
        Description = this.dbToString(dbCursor, COLUMN_DESCRIPTION);
        Hierarchy = this.dbToString(dbCursor, COLUMN_HIERARCHY);
        FormUid=this.dbToString(dbCursor,COLUMN_FORMUID);
    }

    public CalendarActionItemCategoriesEntity() {
        super();
    }

    static protected  void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_ISACTIVE, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_HIERARCHY, "TEXT");
        values.put(COLUMN_FORMUID,"TEXT");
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


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * These puts run before super.getValues, so any base-class key with the same name replaces the
     * value set here.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_ISACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_HIERARCHY, Hierarchy);
        values.put(COLUMN_FORMUID,FormUid);
        super.getValues(values);
    }

    /**
     * Returns only Hierarchy for one category. The id is wrapped in quotes, so 42 produces WHERE
     * Id='42'.
     */
    static public String getSQLStatementForModuleCount(long Id) {
        return "SELECT " + COLUMN_HIERARCHY + " From " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + "'" + Id + "'";
    }



    /**
     * Two placeholders, bound in this order: the first argument is compared with IsActive and the
     * second with Id.
     */
    static public String sqlStatementFetchCategoryBasedOnId() {

        String whereClause = String.format("%s=? and %s=?",COLUMN_ISACTIVE ,COLUMN_ID);
        return String.format("select * from %s where %s",TABLE_NAME,whereClause);

    }

    /**
     * Same binding order as the Id lookup: IsActive first, then the FormUID value.
     */
    static public String sqlStatementFetchCategoryBasedOnFormUID() {

        String whereClause = String.format("%s=? and %s=?",COLUMN_ISACTIVE ,COLUMN_FORMUID);
        return String.format("select * from %s where %s",TABLE_NAME,whereClause);

    }

    @Override
    public String toString() {
        return "Hierarchy";
    }

}
