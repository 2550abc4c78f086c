/*
 * Represents a behavior belonging to a work area and converts it between org.json objects, cursor
 * rows and ContentValues. getCreateStatement builds the table from getColumnsWithTypeArray through
 * BaseEntity.composeCreateStatement, and getSQLStatementListByWorkAreaId returns a query whose ?
 * the caller binds to a WorkAreaId.
 */
package com.quarivo.mobilepro.data.bbs;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class BBSWorkAreaBehaviorsEntity extends BaseEntity {
    public static final String TABLE_NAME = "bbs_work_area_behaviors";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_WORK_AREA_ID = "WorkAreaId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_CLASSIFICATION = "Classification";
    public static final String COLUMN_DEFAULT_SORT = "Classification";
    public static final String COLUMN_ISACTIVE = "IsActive";

    public Long Id;
    public Long WorkAreaId;
    public String Description;
    public String Classification;
    /**
     * The TRUE default holds only for the no-argument constructor; the JSON and Cursor
     * constructors replace it with what jsonToBoolean or dbToBoolean return.
     */
    public Boolean IsActive = Boolean.TRUE;

    public BBSWorkAreaBehaviorsEntity() {

    }

    public BBSWorkAreaBehaviorsEntity(JSONObject obj) {
        super(obj);
        Id = jsonToLong(obj, COLUMN_ID);
        WorkAreaId = jsonToLong(obj, COLUMN_WORK_AREA_ID);
        Description = jsonToString(obj, COLUMN_DESCRIPTION);
        Classification = jsonToString(obj, COLUMN_CLASSIFICATION);
        IsActive = jsonToBoolean(obj, COLUMN_ISACTIVE);
    }

    public BBSWorkAreaBehaviorsEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        WorkAreaId = dbToLong(cursor, COLUMN_WORK_AREA_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Classification = dbToString(cursor, COLUMN_CLASSIFICATION);
        IsActive = dbToBoolean(cursor, COLUMN_ISACTIVE);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        // UNIQUE makes SQLite reject a second row with the same Id unless the insert uses a
        // conflict rule such as replace.
        values.put(COLUMN_ID, "INTEGER UNIQUE");
        values.put(COLUMN_WORK_AREA_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_CLASSIFICATION, "TEXT");
        values.put(COLUMN_ISACTIVE, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    @Override
    public void getValues(ContentValues values) {
        // Own columns come before super.getValues, so a base key with the same name would
        // overwrite them.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_WORK_AREA_ID, WorkAreaId);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_CLASSIFICATION, Classification);
        // Because IsActive is a Boolean object, a null value is stored as SQL NULL rather than 0.
        values.put(COLUMN_ISACTIVE, IsActive);
        super.getValues(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Returns every behavior row for the WorkAreaId bound to the ?.
     */
    public static String getSQLStatementListByWorkAreaId() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_WORK_AREA_ID, COLUMN_CLASSIFICATION);
    }


}
