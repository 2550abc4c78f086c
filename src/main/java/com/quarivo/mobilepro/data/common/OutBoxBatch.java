/*
 * Manages the outboxbatch table, whose rows hold a batch id, user and location ids, status,
 * response code, error text, auth token and stored credentials. Static helpers build SQL text and
 * run updates through DatabaseManager. Row objects come from the Cursor constructor and go back
 * out through getValues. The bulk updaters select the rows for a user, or for a user and location,
 * and rebuild each row as an OutBoxBatch to get its BatchId. They then issue one update per row,
 * keyed by that id.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import app.core.DatabaseManager;
import app.core.SecureSettings;

import java.util.Date;

public class OutBoxBatch extends BaseSyncEntity {

    public static final String TABLE_NAME = "outboxbatch";

    public static final String COLUMN_BATCH_ID = "batchId";

    public static final String COLUMN_LOCATION_ID = "LocationId";

    public static final String COLUMN_USER_ID = "UserId";

    public static final String COLUMN_BATCH_STATUS = "BatchStatus";

    public static final String COLUMN_UPLOADED_DATE = "UploadDate";

    public static final String COLUMN_RESPONSE_CODE = "ResponseCode";

    public static final String COLUMN_ERROR_MESSAGE = "errormessage";

    public static final String COLUMN_AUTH_TOKEN = "AuthToken";

    public static final String COLUMN_USERNAME = "UName";

    public static final String COLUMN_UPASS = "UPass";

    /**
     * Public fields set and read directly; Location maps to the LocationId column, the rest to the
     * column of matching name.
     */
    public String AuthToken;

    public Long Location;

    public String BatchStatus;

    public String BatchId;

    public Date UploadedDate;

    public String ErrorMessage;

    public String responseCode;

    public Long UserId;

    public String UName;

    public String UPass;

    public OutBoxBatch() {
    }

    /**
     * Shared columns are read by the superclass first; each literal here equals the matching
     * COLUMN_ constant, and the cursor must sit on a row.
     */
    public OutBoxBatch(Cursor cursor) {
        super(cursor);
        this.BatchId = dbToString(cursor, "batchId");
        this.UserId = dbToLong(cursor, "UserId");
        this.Location = dbToLong(cursor, "LocationId");
        this.BatchStatus = dbToString(cursor, "BatchStatus");
        this.UploadedDate = dbToDate(cursor, "UploadDate");
        this.responseCode = dbToString(cursor, "ResponseCode");
        this.ErrorMessage = dbToString(cursor, "errormessage");
        this.AuthToken = dbToString(cursor, "AuthToken");
        this.UName = dbToString(cursor, "UName");
        this.UPass = dbToString(cursor, "UPass");
    }

    /**
     * Sets the token on the row whose batchId equals the lower-cased batchid, then passes
     * isauthtokenupdate true so every batch of the same user and location gets the token too;
     * location and batchid are dereferenced, so neither may be null.
     */
    public static void executeAuthTokenUpdateQuery(Long location, String userId, String authtoken, String batchid) {
        DatabaseManager.getInstance().execSqlWithArgs(getUpdateStatementForAuthTokenUpdate(), new String[]{authtoken, batchid.toLowerCase()});
        getBatchesBasedOnUserIdandLocationId(location.toString(), userId, null, null, true, authtoken);
    }

    public static String executeDeleteBatchRequest(String batchID) {
        // Only builds the text; the caller must run it. sqlEscapeString quotes the id and doubles
        // inner quotes, so ab'c becomes 'ab''c', and a null id becomes 'null'.
        return String.format("delete from %s where %s=%s", new Object[]{TABLE_NAME, "batchId", DatabaseUtils.sqlEscapeString(String.valueOf(batchID))});
    }

    public static OutBoxBatch getBatchEntityByBatchId(String batchId) {
        // collate nocase lets ABC and abc match the same row; only the first match is returned,
        // and null when nothing matches or no cursor comes back.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs("select * from outboxbatch where batchId = ? collate nocase", new String[]{String.valueOf(batchId)});
        try {
            if (cursor != null && cursor.moveToNext()) {
                return new OutBoxBatch(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void getBatchesBasedOnUserIdandLocationId(String locationId, String userId, String username, String upass, boolean isauthtokenupdate, String authtoken) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(getSQLStatementListByUserIdAndLocation(), new String[]{String.valueOf(userId), locationId});
        try {
            while (cursor.moveToNext()) {
                OutBoxBatch outBoxBatch = new OutBoxBatch(cursor);
                // The token path runs when isauthtokenupdate is true and authtoken is non-null.
                // Otherwise, name and password are written only when both are non-null, and
                // otherwise the row is left alone. Example: isauthtokenupdate true with a null
                // token and both credentials set takes the credential path.
                if (!isauthtokenupdate || authtoken == null) {
                    if (!(username == null || upass == null)) {
                        updateUserIdAndLocationForBatches(outBoxBatch.BatchId.toLowerCase(), username, upass);
                    }
                } else {
                    updateAuthTokenforCommonBatch(outBoxBatch.BatchId.toLowerCase(), authtoken);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public static String getClearStatement() {
        return String.format("delete from %s", new Object[]{TABLE_NAME});
    }

    /**
     * Lists only this class's ten columns; UploadDate is REAL and holds whatever dateToDB
     * produces.
     */
    protected static void getColumnsWithTypeArray(ContentValues contentValues) {
        contentValues.put(COLUMN_BATCH_ID, "TEXT");
        contentValues.put(COLUMN_LOCATION_ID, "INTEGER");
        contentValues.put(COLUMN_USER_ID, "INTEGER");
        contentValues.put(COLUMN_BATCH_STATUS, "TEXT");
        contentValues.put(COLUMN_UPLOADED_DATE, "REAL");
        contentValues.put(COLUMN_RESPONSE_CODE, "TEXT");
        contentValues.put(COLUMN_ERROR_MESSAGE, "TEXT");
        contentValues.put(COLUMN_AUTH_TOKEN, "TEXT");
        contentValues.put(COLUMN_USERNAME, "TEXT");
        contentValues.put(COLUMN_UPASS, "TEXT");
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    public static void getEntitiesBasedOnUserId(String userId, String username, String upass) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectStatementforEntitiesBasedonUserId(), new String[]{String.valueOf(userId)});
        try {
            while (cursor.moveToNext()) {
                OutBoxBatch outBoxObject = new OutBoxBatch(cursor);
                // Every batch of the user gets the same name and password; if either is null,
                // nothing is written.
                if (!(username == null || upass == null)) {
                    updateUserIdAndLocationForBatches(outBoxObject.BatchId.toLowerCase(), username, upass);
                }
            }
        } catch (Exception e) {
            // Printing here ends the loop, so rows after a failing one keep their old values and
            // the caller gets no signal.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public static String getSQLStatementListByUserIdAndLocation() {
        // UserId is the first placeholder and LocationId the second, so callers bind arguments in
        // that order.
        return String.format("select * from %s where %s=? and %s=?", new Object[]{TABLE_NAME, "UserId", "LocationId"});
    }

    public static String getSelectStatement() {
        return String.format("select * from %s", new Object[]{TABLE_NAME});
    }

    public static void getUpdateBatchIdStatementForEntity(String batchid, String responsecode, String entityId) {
        String updateBatchStatusStatement = getUpdateStatementForBatchBatchStatus();
        String updateResponseCodeStatement = getUpdateStatementForBatchBatchresponseCode();
        DatabaseManager.getInstance().execSqlWithArgs(updateBatchStatusStatement, new String[]{responsecode, entityId});
        DatabaseManager.getInstance().execSqlWithArgs(updateResponseCodeStatement, new String[]{batchid, entityId});
    }

    public static String getUpdateStatementForAuthTokenUpdate() {
        return String.format("update %s set %s=? where %s=?", new Object[]{TABLE_NAME, "AuthToken", "batchId"});
    }

    public static String getUpdateStatementForBatchBatchStatus() {
        return String.format("update %s set %s=? where %s=?", new Object[]{TABLE_NAME, "BatchStatus", "batchId"});
    }

    public static String getUpdateStatementForBatchBatchresponseCode() {
        return String.format("update %s set %s=? where %s=?", new Object[]{TABLE_NAME, "ResponseCode", "batchId"});
    }

    public static String selectStatementforEntitiesBasedonUserId() {
        return String.format("select * from %s where %s=?", new Object[]{TABLE_NAME, "UserId"});
    }

    public static void updateAuthTokenforCommonBatch(String batchid, String authToken) {
        // Same SQL as getUpdateStatementForAuthTokenUpdate: token bound first, batch id second,
        // used exactly as passed.
        DatabaseManager.getInstance().execSqlWithArgs(updateStatementForAuthTokenChange(), new String[]{authToken, batchid});
    }

    public static void updateBatchStatusforAllBatchesinLoginPage() {
        Cursor cursor = DatabaseManager.getInstance().rawQuery(getSelectStatement());
        try {
            while (cursor.moveToNext()) {
                OutBoxBatch obj = new OutBoxBatch(cursor);
                // Writes the text 4 into BatchStatus for each row in the table, one update per row
                // keyed by its batchId.
                DatabaseManager.getInstance().execSqlWithArgs(getUpdateStatementForBatchBatchStatus(), new String[]{String.valueOf(4L), obj.BatchId});
            }
        } catch (SQLException ex) {
            // Only SQLException is caught; the loop stops there, so later rows keep their status.
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public static String updateStatementForAuthTokenChange() {
        return String.format("update %s set %s=? where %s=?", new Object[]{TABLE_NAME, "AuthToken", "batchId"});
    }

    public static String updateStatementForUserNameChange() {
        return String.format("update %s set %s=? where %s=?", new Object[]{TABLE_NAME, "UName", "batchId"});
    }

    public static String updateStatementForUserPassChange() {
        return String.format("update %s set %s=? where %s=?", new Object[]{TABLE_NAME, "UPass", "batchId"});
    }

    public static void updateUserIdAndLocationForBatches(String batchid, String username, String upass) {
        String updateUserNameStatement = updateStatementForUserNameChange();
        String updateUserPassStatement = updateStatementForUserPassChange();
        // The name is written in its own statement before the password, so a failure in the second
        // leaves the name already changed.
        DatabaseManager.getInstance().execSqlWithArgs(updateUserNameStatement, new String[]{username, batchid});
        // the password is stored encrypted
        DatabaseManager.getInstance().execSqlWithArgs(updateUserPassStatement, new String[]{SecureSettings.getInstance().encrypt(upass, "LastPassword"), batchid});
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        // Writes the ten columns under the same names the Cursor constructor reads; UploadedDate
        // passes through dateToDB to fit the REAL column.
        contentValues.put(COLUMN_BATCH_ID, BatchId);
        contentValues.put(COLUMN_LOCATION_ID, Location);
        contentValues.put(COLUMN_USER_ID, UserId);
        contentValues.put(COLUMN_BATCH_STATUS, BatchStatus);
        contentValues.put(COLUMN_UPLOADED_DATE, dateToDB(UploadedDate));
        contentValues.put(COLUMN_RESPONSE_CODE, responseCode);
        contentValues.put(COLUMN_ERROR_MESSAGE, ErrorMessage);
        contentValues.put(COLUMN_AUTH_TOKEN, AuthToken);
        contentValues.put(COLUMN_USERNAME, UName);
        contentValues.put(COLUMN_UPASS, UPass);
    }
}
