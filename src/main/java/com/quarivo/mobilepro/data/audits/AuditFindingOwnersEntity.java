/*
 * Maps an audit finding owner record, made up of an Id, a PermissionId, an active flag and a
 * description, between a JSON object, a Cursor row, a streamed Gson reader and ContentValues.
 * getColumnsWithTypeArray and getValues use the same four constants before handing off to
 * BaseEntity, and getCreateStatement builds the table from that column map. Two query builders
 * return parameterized select statements, one filtering on Id alone and one on Id and PermissionId
 * together.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

/**
 *Class that defines the audit finding owners catalog
 *
 */
public class AuditFindingOwnersEntity extends BaseEntity {
    
    public static final String TABLE_NAME = "auditfindingowners2";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PERMISSION_ID = "PermissionId";
    public static final String COLUMN_ISACTIVE= "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    
    public Long Id;
    public Long PermissionId;
    /**
     * This flag is a primitive boolean, so in the stream parser a missing key or a JSON null
     * leaves it false rather than null.
     */
    public boolean isActive;
    public String Description;

    public AuditFindingOwnersEntity(){
        
    }

    public AuditFindingOwnersEntity(JSONObject data) {
        super(data);
        Id = jsonToLong(data, COLUMN_ID);
        PermissionId = jsonToLong(data, COLUMN_PERMISSION_ID);
        isActive = jsonToBoolean(data, COLUMN_ISACTIVE);
        Description = jsonToString(data, COLUMN_DESCRIPTION);
    }

    public AuditFindingOwnersEntity(Cursor data) {
        super(data);
        Id = dbToLong(data, COLUMN_ID);
        PermissionId = dbToLong(data, COLUMN_PERMISSION_ID);
        isActive = dbToBoolean(data, COLUMN_ISACTIVE);
        Description = dbToString(data, COLUMN_DESCRIPTION);
    }

    /**
     * The caller opens and closes the surrounding object; this loop only consumes its name/value
     * pairs. Null values are skipped before the switch because nextLong and nextBoolean throw on a
     * null token.
     */
    public static AuditFindingOwnersEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditFindingOwnersEntity entity = new AuditFindingOwnersEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if(reader.peek() == JsonToken.NULL){
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_PERMISSION_ID:
                    entity.PermissionId = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    entity.Description = reader.nextString();
                    break;
                case COLUMN_ISACTIVE:
                    entity.isActive = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return entity;
    }

    /**
     * Returns the delete statement to clean the table
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Builds the query used to search an owner by Id and PermissionId
     */
    public static String getSQLStatementListByProgramTypeId() {
        // The statement expects two arguments in order, Id then PermissionId; for example, the
        // arguments 5 and 2 select rows with Id 5 and PermissionId 2.
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_PERMISSION_ID );
    }

    /**
     * Builds the query used to search a specific owner by Id
     */
    public static String selectStatementById() {
        // The formatted text is "select * from (auditfindingowners2) where Id=? ", with the
        // trailing space coming from the empty last argument.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID,"");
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
        AuditFindingOwnersEntity.getColumnsWithTypeArray(params);
        return BaseEntity.composeCreateStatement(AuditFindingOwnersEntity.TABLE_NAME, params);
    }
    
    protected static void getColumnsWithTypeArray(ContentValues dictionary) {
        // Neither Id nor PermissionId is declared UNIQUE, so several rows can share an Id.
        dictionary.put(COLUMN_ID, "INTEGER"); 
        dictionary.put(COLUMN_PERMISSION_ID, "INTEGER");
        dictionary.put(COLUMN_ISACTIVE, "INTEGER");
        dictionary.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(dictionary);
    }

    @Override
    public void getValues(ContentValues dictionary) {
        dictionary.put(COLUMN_ID, Id);
        dictionary.put(COLUMN_PERMISSION_ID, PermissionId);
        // The primitive flag is boxed to a Boolean when it is put, and the column is declared
        // INTEGER.
        dictionary.put(COLUMN_ISACTIVE, isActive);
        dictionary.put(COLUMN_DESCRIPTION, Description);
        super.getValues(dictionary);
    }
}
