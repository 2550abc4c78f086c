/*
 * Maps approval-user lookup rows between a Gson stream, an org.json object and a database cursor,
 * and supplies the SQL to create, clear and query the ApprovalUsers table. The JSON paths and the
 * cursor path fill different fields. Type is read only from the cursor, so JSON-built instances
 * keep the primitive default 0, and getValues then writes 0 to that column. Rows are looked up by
 * Id, either through a query with the id already in it or through one with a placeholder.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ApproverLookupEntity extends BaseEntity {

    public Long Id;
    public long Type;
    public Boolean IsActive;
    public String Description;
    public Long Permissionid;

    public static final String TABLE_NAME = "ApprovalUsers";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PERMISSION_ID = "Permissionid";

    /**
     * The caller must open the object before this loop and close it after. A JSON null leaves the
     * field unset. IsActive uses nextBoolean, which accepts only a true or false literal, so a
     * quoted "true" or a 1 throws IllegalStateException. Type has no case here and is skipped like
     * any unknown key.
     */
    static public ApproverLookupEntity ParseFromJsonStream(JsonReader result)throws IOException{
        ApproverLookupEntity approverLookupEntity = new ApproverLookupEntity();

        while(result.hasNext()) {
            String name = result.nextName();
            if (result.peek() == JsonToken.NULL) {
                result.skipValue();
                continue;
            }
            switch(name) {

                case COLUMN_ID: approverLookupEntity.Id = result.nextLong(); break;
                case COLUMN_IS_ACTIVE: approverLookupEntity.IsActive = result.nextBoolean(); break;
                case COLUMN_DESCRIPTION: approverLookupEntity.Description = result.nextString(); break;
                case COLUMN_PERMISSION_ID: approverLookupEntity.Permissionid = result.nextLong(); break;
                default: result.skipValue();
            }
        }
        return approverLookupEntity;
    }

    public ApproverLookupEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = this.jsonToLong(jsonObject, COLUMN_ID);
        IsActive = this.jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
        Description = this.jsonToString(jsonObject, COLUMN_DESCRIPTION);
        Permissionid = this.jsonToLong(jsonObject, COLUMN_PERMISSION_ID);
    }

    public ApproverLookupEntity(Cursor dbCursor) {
        super(dbCursor);
        Id = this.dbToLong(dbCursor, COLUMN_ID);
        Type = this.dbToLong(dbCursor, COLUMN_TYPE);
        IsActive = this.dbToBoolean(dbCursor, COLUMN_IS_ACTIVE);
        Description = this.dbToString(dbCursor, COLUMN_DESCRIPTION);
        Permissionid = this.dbToLong(dbCursor, COLUMN_PERMISSION_ID);
    }

    public ApproverLookupEntity() {
        super();
    }

    static protected  void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_TYPE,"INTEGER");
        values.put(COLUMN_IS_ACTIVE,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        values.put(COLUMN_PERMISSION_ID,"INTEGER");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    static public String getCreateStatement() {
        ContentValues values = new ContentValues();

        getColumnsWithTypeArray(values);

        return composeCreateStatement(TABLE_NAME,values);
    }

    /**
     * Concatenates the id directly into the SQL, so 15 yields WHERE Id=15. A null approverId
     * yields Id=null, which SQL never evaluates as true, so no rows come back. DISTINCT over *
     * collapses only rows that are identical in every column.
     */
    static public String getSQLStatementOfDescriptionFromId(Long approverId) {

        String whereClause = "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + approverId;

        return whereClause;
    }

    /**
     * Placeholder form of the Id lookup; bind exactly one id string.
     */
    static public String sqlStatementToFetchActionItemVerifiersById() {
        String whereClause = String.format("%s=?",COLUMN_ID);
        return String.format("select * from %s where %s",TABLE_NAME,whereClause);
    }


    static public String getClearStatement() {
        return String.format("delete from %s",TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The base values are put first here, so this class's puts win on any key the base class also
     * writes.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PERMISSION_ID, Permissionid);
    }
}
