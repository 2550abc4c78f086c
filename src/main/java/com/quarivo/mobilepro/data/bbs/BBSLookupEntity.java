/*
 * Holds lookup entries of several kinds in one bbslookups table, told apart by a Type value, and
 * converts them between org.json objects, cursor rows and ContentValues. getCreateStatement builds
 * the table from the column-to-type map, and CREATE_INDEX_BBS_LOOKUP adds an index on Id and Type.
 * The other builders return SELECT text that looks entries up by Type, by Id and Type, or by Id
 * alone.
 */
package com.quarivo.mobilepro.data.bbs;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

import org.json.JSONObject;

public class BBSLookupEntity extends BaseLookupEntity {
    public static final String TABLE_NAME = "bbslookups";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_ISACTIVE = "IsActive";

    /**
     * The string is built once when the class loads. "if not exists" lets it run again without
     * failing when the index is already there. Id leads the index, so both Id-only and
     * Id-with-Type lookups can use it.
     */
    public static final String CREATE_INDEX_BBS_LOOKUP = new StringBuilder()
            .append("create index if not exists BBSDefaultSortOrderIndex")
            .append(" on ")
            .append(TABLE_NAME)
            .append(" (")
            .append(COLUMN_ID).append(", ")
            .append(COLUMN_TYPE).append(")")
            .toString();

    public static final Long BBSLOOKUP_OBSERVATION_TYPES = 1L;
    public static final Long BBSLOOKUP_REPORT_DATA_BYS = 2L;
    public static final Long BBSLOOKUP_EMPLOYEES = 3L;
    public static final Long BBSLOOKUP_SHIFTS = 4L;
    public static final Long BBSLOOKUP_WORK_AREAS = 5L;
    public static final Long BBSLOOKUP_WORK_AREA_BEHAVIORS = 99L;
    public static final Long BBSLOOKUP_UNKNOWN = 404L;
    public static final Long BBSLOOKUP_DEPARTMENTS = 9L;
    /**
     * This is an alias: it holds the same Long object as BBSLOOKUP_UNKNOWN, 404.
     */
    public static final Long BBSLOOKP_WORKAREASTATUS = BBSLOOKUP_UNKNOWN;

    public BBSLookupEntity(){

    }

    public BBSLookupEntity(JSONObject obj) {
        super(obj);
        Id = jsonToLong(obj, COLUMN_ID);
        Type = jsonToLong(obj, COLUMN_TYPE);
        Description = jsonToString(obj, COLUMN_DESCRIPTION);
        IsActive = jsonToBoolean(obj, COLUMN_ISACTIVE);
    }

    public BBSLookupEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Type = dbToLong(cursor, COLUMN_TYPE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(cursor, COLUMN_ISACTIVE);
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
     * SQLite has no boolean type, so IsActive is declared as INTEGER.
     */
    protected static void getColumnsWithTypeArray(ContentValues values)
    {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_TYPE,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        values.put(COLUMN_ISACTIVE,"INTEGER");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getSQLStatementLookupByType() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_TYPE, COLUMN_DESCRIPTION);
    }
    /**
     * The first ? binds Id and the second binds Type.
     */
    public static String getSQLStatementLookupByIdAndType() {
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID,COLUMN_TYPE);
    }
    /**
     * Unlike the statement above, this binds Type first and Id second, and returns only the
     * Description column.
     */
    public static String getSQLStatementForDescriptions() {return String.format("select %s from %s where %s=? and  %s=?", COLUMN_DESCRIPTION, TABLE_NAME, COLUMN_TYPE, COLUMN_ID); }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * This entity's columns are put before super.getValues. A same-named key written by the base
     * class would therefore replace them.
     */
    @Override
    public void getValues(ContentValues values)
    {
        values.put(COLUMN_ID,Id);
        values.put(COLUMN_TYPE,Type);
        values.put(COLUMN_DESCRIPTION,Description);
        values.put(COLUMN_ISACTIVE,IsActive);
        super.getValues(values);
    }

    /**
     * Joins Description values from bbslookups rows of Type 6, 7 or 8 with the matching
     * CommonEmployeesLookUp row. UNION drops duplicate rows, so an Id found in both tables with
     * identical text yields a single description.
     */
    public static String listStatementById(Long id) {
        return
                String.format("select Description from bbslookups where TYPE IN (6,7,8) AND " + COLUMN_ID + "=" + id +
                        " UNION select Description from " + "CommonEmployeesLookUp" + " where " + COLUMN_ID + "=" + id);
    }
    /**
     * Returns full rows for the Id but leaves out Type 1 and Type 2, which are the values of
     * BBSLOOKUP_OBSERVATION_TYPES and BBSLOOKUP_REPORT_DATA_BYS.
     */
    public static String listStatementById2(Long id) {
        return
                String.format("select * from bbslookups where " + COLUMN_ID + "=" + id + " AND Type!=1 AND Type!=2");
    }
}
