/*
 * Maps sample rows between a Gson stream, an org.json object and a database cursor, and supplies
 * SQL to create, clear and query the AssociatedSamples table. SampleDate is the only field that
 * needs conversion. JSON text goes through the base date-without-time helpers, getValues stores
 * the value through dateToDB in a REAL column, and the cursor constructor reads it back with
 * dbToDate. Type, a primitive, is set only from the cursor, so both JSON paths leave it at 0.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Associated_samples
 */
public class AssociatedSamplesEntity extends BaseEntity {

    public static final String TABLE_NAME = "AssociatedSamples";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DEPARTMENT = "Departments";
    public static final String COLUMN_ANALYTES = "Analytes";
    public static final String COLUMN_SAMPLETYPE = "SampleType";
    public static final String COLUMN_SAMPLEDATE = "SampleDate";
    public static final String COLUMN_IHLogNumber = "IHLogNumber";


    public Long Id;
    public long Type;
    public Boolean IsActive;
    public String Departments;
    public String Analytes;
    public String SampleType;
    public Date SampleDate;
    public Long IHLogNumber;

    /**
     * The caller must have entered the object and must close it after this returns. Nulls are
     * skipped before the switch, so fields stay null for them, and the date helper never receives
     * a JSON null. Id and IHLogNumber use nextLong, which throws NumberFormatException on a
     * fractional value such as 3.5.
     */
    public static AssociatedSamplesEntity ParseFromJsonStream(JsonReader result)throws IOException {

        AssociatedSamplesEntity info = new AssociatedSamplesEntity();

        while(result.hasNext()) {
            String name = result.nextName();
            if (result.peek() == JsonToken.NULL) {
                result.skipValue();
                continue;
            }
            switch(name) {
                case COLUMN_ID: info.Id = result.nextLong(); break;
                case COLUMN_IS_ACTIVE: info.IsActive = result.nextBoolean(); break;
                case COLUMN_DEPARTMENT: info.Departments = result.nextString(); break;
                case COLUMN_ANALYTES: info.Analytes = result.nextString(); break;
                case COLUMN_SAMPLETYPE: info.SampleType = result.nextString(); break;
                // nextString also returns a JSON number as its text, so a numeric value here
                // reaches the ISO-8601 helper as digits rather than failing in the reader.
                case COLUMN_SAMPLEDATE: info.SampleDate = BaseEntity.ISO8601StringToDateWithoutTime(result.nextString()); break;
                case COLUMN_IHLogNumber: info.IHLogNumber = result.nextLong(); break;
                default: result.skipValue();
            }
        }
        return info;
    }

    public AssociatedSamplesEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = this.jsonToLong(jsonObject, COLUMN_ID);
        IsActive = this.jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
        Departments = this.jsonToString(jsonObject, COLUMN_DEPARTMENT);
        Analytes = this.jsonToString(jsonObject, COLUMN_ANALYTES);
        IHLogNumber = this.jsonToLong(jsonObject, COLUMN_IHLogNumber);
        SampleType = this.jsonToString(jsonObject, COLUMN_SAMPLETYPE);
        SampleDate = this.jsonToDateWithoutTime(jsonObject, COLUMN_SAMPLEDATE);
    }

    public AssociatedSamplesEntity(Cursor dbCursor) {
        super(dbCursor);
        Id = this.dbToLong(dbCursor, COLUMN_ID);
        Type = this.dbToLong(dbCursor, COLUMN_TYPE);
        IsActive = this.dbToBoolean(dbCursor, COLUMN_IS_ACTIVE);
        Departments = this.dbToString(dbCursor, COLUMN_DEPARTMENT);
        Analytes = this.dbToString(dbCursor, COLUMN_ANALYTES);
        IHLogNumber = this.dbToLong(dbCursor, COLUMN_IHLogNumber);
        SampleType = this.dbToString(dbCursor, COLUMN_SAMPLETYPE);
        SampleDate = this.dbToDate(dbCursor, COLUMN_SAMPLEDATE);
    }

    public AssociatedSamplesEntity() {
        super();
    }


    /**
     * SampleDate is declared REAL. getValues writes it through dateToDB and the cursor constructor
     * reads it with dbToDate, so those two helpers must agree on the stored form.
     */
    static protected  void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_TYPE,"INTEGER");
        values.put(COLUMN_IS_ACTIVE,"INTEGER");
        values.put(COLUMN_DEPARTMENT,"TEXT");
        values.put(COLUMN_ANALYTES,"TEXT");
        values.put(COLUMN_IHLogNumber,"INTEGER");
        values.put(COLUMN_SAMPLETYPE,"TEXT");
        values.put(COLUMN_SAMPLEDATE,"REAL");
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
     * Despite its name, this returns only the Departments column, and DISTINCT collapses repeated
     * department values into one row. The id is concatenated directly, so 8 gives WHERE Id=8, and
     * a null id gives Id=null, which matches no rows.
     */
    static public final String getSQLStatementOfDescriptionFromId(Long sampleId) {

        String whereClause = "SELECT DISTINCT "  + COLUMN_DEPARTMENT + " FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + sampleId;

        return whereClause;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The base values are put first, so this class's puts override any base key with the same
     * name.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DEPARTMENT, Departments);
        values.put(COLUMN_ANALYTES, Analytes);
        values.put(COLUMN_IHLogNumber, IHLogNumber);
        values.put(COLUMN_SAMPLETYPE, SampleType);
        values.put(COLUMN_SAMPLEDATE, dateToDB(SampleDate));
    }
}
