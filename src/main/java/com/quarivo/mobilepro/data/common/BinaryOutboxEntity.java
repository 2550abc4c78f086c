/*
 * Queues binary attachment uploads in the local binaryoutbox table and tracks each row's upload
 * status, response code and message, and failed-sync count. Rows are written through getValues and
 * read back through the Cursor constructor; the static methods either return SQL text for the
 * caller to run or run it themselves through DatabaseManager. Most row updates find a row by the
 * inherited EntityId column, while the two selectStatementByIndex queries pick the single next row
 * by status and time. Stored user name, encrypted password and auth token are rewritten for all
 * rows of one user and location through getBatchesBasedOnUserIdandLocationId.
 */
package com.quarivo.mobilepro.data.common;

import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.SecureSettings;
import app.core.DatabaseManager;

import java.util.Date;

public class BinaryOutboxEntity extends  BaseEntity {

    public static final String TABLE_NAME = "binaryoutbox";

    public static final String COLUMN_USER_ID = "UserId";
    public static final String COLUMN_LOCATION_ID = "LocationId";
    public static final String COLUMN_ACTION = "Action";
    public static final String COLUMN_SOURCE_ENTITY_ID = "SourceEntityId";
    public static final String COLUMN_SOURCE_ID = "SourceId";
    public static final String COLUMN_PARENT_SOURCE_ID = "ParentSourceId";
    public static final String COLUMN_SOURCE_TYPE_ID = "SourceTypeId";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_CONTENT_TYPE = "ContentType";
    public static final String COLUMN_ATTACHMENT_ENTITY_ID = "AttachmentEndtityId";
    public static final String COLUMN_ATTACHMENT_ID = "AttachmentId";
    public static final String COLUMN_UPLOAD_STATUS = "UploadStatus";
    public static final String COLUMN_UPLOADED_TIME = "UploadedTime";
    public static final String COLUMN_RESPONE_CODE = "ResponseCode";
    public static final String COLUMN_RESPONSE_MESSAGE = "ResponseMessage";
    public static final String COLUMN_UID = "UID";
    public static final String COLUMN_MODULE_ID = "ModuleID";
    public static final String COLUMN_VERSION_NAME = "VersionName";
    public static final String COLUMN_NO_OF_SYNC_FAILED = "NoOfSyncFailed";
    public static final String COLUMN_AUTH_TOKEN = "AuthToken";
    public static final String COLUMN_UNAME = "UName";
    public static final String COLUMN_UPASS = "UPass";



    public Long UserId;
    public Long LocationId;
    public Actions Action;
    public String SourceEntityId;
    public String SourceId;
    public String ParentSourceId;
    public Long SourceTypeId;
    public String Name;
    public String ContentType;
    public String AttachmentEntityId;
    public Long AttachmentId;
    public Long UploadStatus;
    public Date UploadedTime;
    public String UID;
    public Long ModuleId;
    public String VersionName;
    public Long noofSyncFailed;
    public String AuthToken;
    public String UName;
    public String UPass;


    /**
     * Package-private with defaults of 0 and empty text, so a newly built entity inserts 0 and ""
     * into the response columns; the Cursor constructor overwrites both with the stored values.
     */
    Long UploadResponseCode = 0L;
    String UploadResponseMessage = "";

    /**
     * Persisted by ordinal: NOT_USED is 0, DELETE 1, ADD 2. Reordering or inserting constants
     * changes the meaning of rows already stored, so new ones must go at the end.
     */
    public enum Actions{ NOT_USED, DELETE, ADD;
        /**
         * Cached once because values() returns a new array copy on every call.
         */
        private static final Actions[] values = Actions.values();
        /**
         * No range check: any integer outside 0 to 2 throws ArrayIndexOutOfBoundsException, and a
         * null Integer throws NullPointerException when unboxed.
         */
        public static Actions fromInteger(Integer i){ return values[i]; }
    };



    /**
     * Callers fill the public fields before inserting; Action must be set, since getValues calls
     * Action.ordinal().
     */
    public BinaryOutboxEntity(){

    }

    public BinaryOutboxEntity(Cursor cursor) {
        super(cursor);
        UserId = dbToLong(cursor,COLUMN_USER_ID);
        LocationId = dbToLong(cursor,COLUMN_LOCATION_ID);
        // The stored ordinal is read as a long and narrowed to int for the lookup.
        Action = Actions.fromInteger(dbToLong(cursor,COLUMN_ACTION).intValue());
        SourceEntityId = dbToString(cursor,COLUMN_SOURCE_ENTITY_ID);
        SourceId = dbToString(cursor,COLUMN_SOURCE_ID);
        ParentSourceId = dbToString(cursor,COLUMN_PARENT_SOURCE_ID);
        SourceTypeId = dbToLong(cursor,COLUMN_SOURCE_TYPE_ID);
        Name = dbToString(cursor,COLUMN_NAME);
        ContentType = dbToString(cursor,COLUMN_CONTENT_TYPE);
        AttachmentEntityId = dbToString(cursor,COLUMN_ATTACHMENT_ENTITY_ID);
        AttachmentId = dbToLong(cursor,COLUMN_ATTACHMENT_ID);
        UploadStatus = dbToLong(cursor,COLUMN_UPLOAD_STATUS);
        UploadedTime = dbToDate(cursor,COLUMN_UPLOADED_TIME);
        UID = dbToString(cursor,COLUMN_UID);
        UploadResponseMessage = dbToString(cursor,COLUMN_RESPONSE_MESSAGE);
        UploadResponseCode = dbToLong(cursor,COLUMN_RESPONE_CODE);
        ModuleId = dbToLong(cursor,COLUMN_MODULE_ID);
        VersionName = dbToString(cursor,COLUMN_VERSION_NAME);
        noofSyncFailed = dbToLong(cursor,COLUMN_NO_OF_SYNC_FAILED);
        UName = dbToString(cursor,COLUMN_UNAME);
        UPass = dbToString(cursor,COLUMN_UPASS);
        AuthToken = dbToString(cursor,COLUMN_AUTH_TOKEN);

    }

    public static String selectStatementByEntityIdForStatus(){
        StringBuilder stmt = new StringBuilder();
        stmt.append(String.format("select %s from %s where %s=?",COLUMN_UPLOAD_STATUS,TABLE_NAME,"EntityId"));
        return stmt.toString();
    }

    /**
     * Runs the EntityId lookup and returns the UploadStatus of the last row read, as text, or null
     * when no row matches. entityId must be non-null because toString is called on it; the finally
     * block closes the cursor even if reading throws.
     */
    public static String getDescriptionBySourceEntityId(String entityId){
        String query = String.format("select %s from %s where %s=?",COLUMN_UPLOAD_STATUS,TABLE_NAME,"EntityId");


        Cursor c2 = DatabaseManager.getInstance().rawQueryWithArgs(query,new String[]{entityId.toString()});

        String desc = null;

        try {
            while (c2.moveToNext()) {
                desc = c2.getString(0);
            }
        }
        finally {
            c2.close();
        }

        return desc;
    }

    /**
     * Picks the single next row: only UploadStatus 1 or 4, ordered by status and then by
     * UploadedTime. Example: rows (4, t10), (1, t20), (1, t5) give (1, t5), since every status-1
     * row comes before any status-4 row; SQLite sorts NULL times first in ascending order.
     */
    public static String selectStatementByIndex(){

        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append(" select * from");
        sqlQueryBuilder.append(" (%s)");
        sqlQueryBuilder.append(" where %s in (1,4)");
        sqlQueryBuilder.append(" order by %s,%s limit 1");

        // The first %s takes the table name and the next three take the columns in builder order:
        // the filter column, then the two sort columns.
        String query = String.format(sqlQueryBuilder.toString(), TABLE_NAME,COLUMN_UPLOAD_STATUS,
                COLUMN_UPLOAD_STATUS,
                COLUMN_UPLOADED_TIME
        );

        return  query;
    }



    /**
     * Same ordering without the status filter, so a row of any status can be picked: lowest
     * UploadStatus first, then oldest UploadedTime.
     */
    public static String selectStatementByIndexWithoutFilter(){

        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append(" select * from (%s) ");
        sqlQueryBuilder.append(" order by %s,%s limit 1");

        String query = String.format(sqlQueryBuilder.toString(), TABLE_NAME,
                COLUMN_UPLOAD_STATUS,
                COLUMN_UPLOADED_TIME
        );

        return  query;
    }

    /**
     * The inner format fills the where clause first and leaves one %s for the outer format, giving
     * select * from (binaryoutbox) where AttachmentEndtityId=? plus a trailing space; the empty %s
     * adds nothing.
     */
    public static String selectStatementByAttachmentEntityId(){
        StringBuilder stmt = new StringBuilder();
        stmt.append("select * from (%s) ");
        stmt.append(String.format("where %s=? %s",COLUMN_ATTACHMENT_ENTITY_ID,""));
        return  String.format(stmt.toString(), TABLE_NAME);

    }

    public static String selectStatementByEntityId() {
        StringBuilder stmt = new StringBuilder();
        stmt.append("select * from (%s) ");
        stmt.append(String.format("where %s=? %s","EntityId",""));
        return  String.format(stmt.toString(), TABLE_NAME);

    }

    public static String getUpdateStatementForAuthTokenUpdate(){
        StringBuilder stmt = new StringBuilder();
        stmt.append(String.format("update %s set %s=? where %s=?",TABLE_NAME,COLUMN_AUTH_TOKEN,"EntityId"));
        return stmt.toString();
    }

    /**
     * The token is bound first and the EntityId second, matching the placeholder order of the
     * update.
     */
    public static void executeAuthTokenUpdateQuery(String token, String entityId){
        String query = BinaryOutboxEntity.getUpdateStatementForAuthTokenUpdate();
        DatabaseManager.getInstance().execSqlWithArgs(query,new String[]{token,entityId});
    }

    public static String getUpdateStatementForBatchBatchStatus() {

        StringBuilder updateStatementBuilder = new StringBuilder();
        updateStatementBuilder.append(String.format("update %s set %s=? , %s=? , %s=? where %s=?",TABLE_NAME,COLUMN_UPLOAD_STATUS,COLUMN_RESPONE_CODE,COLUMN_RESPONSE_MESSAGE,"EntityId"));

        return updateStatementBuilder.toString();

    }

    /**
     * The bind array order is status, response code, message, EntityId, which differs from the
     * parameter order, so callers must take care with the four String arguments.
     */
    public static void getUpdateBatchIdStatementForEntity(String status,String entityId,String StatusCode, String Message){
        String query = BinaryOutboxEntity.getUpdateStatementForBatchBatchStatus();

        DatabaseManager.getInstance().execSqlWithArgs(query,new String[]{status,StatusCode,Message,entityId});

    }


    public static String selectStatementForAllBinaryEntities() {
        return String.format("select * from %s",TABLE_NAME);
    }

    /**
     * The count column is aliased Num; the trailing %s gets empty text, so no filter applies.
     */
    public static String countStatement() {
        return String.format("select count(*) as Num from %s %s",TABLE_NAME,"");
    }

    /**
     * Builds SQL text with the count already incremented: a stored noofSyncFailed of 2 writes '3'.
     * Values are put into quoted literals rather than bound, and noofSyncFailed must be non-null
     * because adding 1 unboxes it.
     */
    public static String incrementNofSyncStatements(BinaryOutboxEntity batch){
        return String.format("update %s set %s='%s' where %s='%s'",
                TABLE_NAME,
                COLUMN_NO_OF_SYNC_FAILED, AppUtils.longToString(batch.noofSyncFailed+1),
                "EntityId",
                batch.EntityId);
    }


    /**
     * Rewrites only UName and UPass for one row; the user and location columns are not touched.
     * Both updates match EntityId against the lowercased batchid, and SQLite's default text
     * comparison is case-sensitive, so only a row whose stored EntityId is lowercase matches.
     * batchid must be non-null.
     */
    public static void updateUserIdAndLocationForBatches(String batchid,String UName,String UPass) {
        StringBuilder userId = new StringBuilder();
        userId.append(BinaryOutboxEntity.updateStatementForUserNameChange());

        StringBuilder userPass = new StringBuilder();
        userPass .append(BinaryOutboxEntity.updateStatementForUserPassChange());
        // The user name is stored as given; only the password below goes through encryption.
        DatabaseManager.getInstance().execSqlWithArgs(userId.toString(),new String[] {UName,batchid.toLowerCase()});



        // The passed password is encrypted through the secure settings before it is stored
        UPass = SecureSettings.getInstance().encrypt(UPass,"LastPassword");


        // The bind array takes the encrypted value, so UPass read back from this row is the
        // encrypted text.
        DatabaseManager.getInstance().execSqlWithArgs(userPass.toString(),new String[] {UPass,batchid.toLowerCase()});

    }

    public static String updateStatementForUserNameChange(){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_UNAME,"EntityId"));

        return stringBuilder.toString();
    }

    public static String updateStatementForAuthTokenChange(){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_AUTH_TOKEN,"EntityId"));

        return stringBuilder.toString();
    }

    /**
     * Binds the token before the id, matching set AuthToken=? where EntityId=?.
     */
    public static void updateAuthTokenforCommonBatch(String entityId, String authToken) {
        StringBuilder userId = new StringBuilder();
        userId.append(BinaryOutboxEntity.updateStatementForAuthTokenChange());
        DatabaseManager.getInstance().execSqlWithArgs(userId.toString(),new String[] {authToken,entityId});
    }

    public static String updateStatementForUserPassChange(){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("update %s set %s=? where %s=?",  TABLE_NAME, COLUMN_UPASS,"EntityId"));
        return stringBuilder.toString();
    }

    public static String getSQLStatementListByUserIdAndLocation(){
        StringBuilder sqlQueryBuilder = new StringBuilder();
        sqlQueryBuilder.append("select * from %s where %s=? and %s=?");

        String query = String.format(sqlQueryBuilder.toString(), TABLE_NAME,
                COLUMN_USER_ID,
                COLUMN_LOCATION_ID
        );
        return query;
    }


    /**
     * For each row owned by uid at locId, replaces the AuthToken when isCommonBatch is true,
     * otherwise rewrites UName and UPass; nothing is returned. The bind array passes uid before
     * locId to match the WHERE order, although the method takes locId first. Each row is built as
     * a full entity only to read its EntityId, and the cursor is closed in finally even if an
     * update throws.
     */
    public static void getBatchesBasedOnUserIdandLocationId(String locId,String uid,String userName, String password, boolean isCommonBatch, String authToken) {
        String query = BinaryOutboxEntity.getSQLStatementListByUserIdAndLocation();



        Cursor c1 = DatabaseManager.getInstance().rawQueryWithArgs(query,new String[]{String.valueOf(uid),locId});

        try {
            while (c1.moveToNext()) {
                BaseEntity _entity = new BinaryOutboxEntity(c1);
                BinaryOutboxEntity _batch = (BinaryOutboxEntity) _entity ;
                if(isCommonBatch) {
                    BinaryOutboxEntity.updateAuthTokenforCommonBatch(_batch.EntityId,authToken);
                }else {
                    BinaryOutboxEntity.updateUserIdAndLocationForBatches(_batch.EntityId,userName,password);
                }
            }
        }
        finally {
            c1.close();
        }



    }


    /**
     * Compares LocationId with the uid argument, ModuleID with moduleId and UserId with userId,
     * all as quoted literals. Example: ("7", "2", "9") gives select count(*) as Num from
     * binaryoutbox  where LocationId='7' and ModuleID='2' and UserId= '9'.
     */
    public static String getCountStatementByLocationAndModuleId(String uid,String moduleId,String userId) {
        StringBuilder stmt = new StringBuilder();
        stmt.append(String.format(" where %s=%s and %s=%s and %s= %s", COLUMN_LOCATION_ID,toSqlLiteral(uid),COLUMN_MODULE_ID,toSqlLiteral(moduleId),COLUMN_USER_ID,toSqlLiteral(userId)));
        return String.format("select count(*) as Num from %s %s",TABLE_NAME,stmt.toString());

    }

    /**
     * Doubles each single quote and wraps the value, so a'b becomes 'a''b'. Null becomes bare
     * null, and a comparison col=null is never true in SQL, so the count is then 0.
     */
    private static String toSqlLiteral(String value) {
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Subclass columns are put first and the base values last; ContentValues keeps the last put
     * for a key, so a base column with the same name wins. UploadedTime goes through dateToDB
     * before it is stored in the REAL column.
     */
    @Override
    public void getValues(ContentValues values) {

        values.put(COLUMN_USER_ID,UserId);
        values.put(COLUMN_LOCATION_ID,LocationId);
        values.put(COLUMN_ACTION,Action.ordinal());
        values.put(COLUMN_SOURCE_ENTITY_ID,SourceEntityId);
        values.put(COLUMN_SOURCE_ID,SourceId);
        values.put(COLUMN_PARENT_SOURCE_ID,ParentSourceId);
        values.put(COLUMN_SOURCE_TYPE_ID,SourceTypeId);
        values.put(COLUMN_NAME,Name);
        values.put(COLUMN_CONTENT_TYPE,ContentType);
        values.put(COLUMN_ATTACHMENT_ENTITY_ID,AttachmentEntityId);
        values.put(COLUMN_ATTACHMENT_ID,AttachmentId);
        values.put(COLUMN_UPLOAD_STATUS,UploadStatus);
        values.put(COLUMN_UPLOADED_TIME,dateToDB(UploadedTime));
        values.put(COLUMN_UID,UID);
        values.put(COLUMN_RESPONSE_MESSAGE,UploadResponseMessage);
        values.put(COLUMN_RESPONE_CODE,UploadResponseCode);
        values.put(COLUMN_MODULE_ID,ModuleId);
        values.put(COLUMN_VERSION_NAME,VersionName);
        values.put(COLUMN_NO_OF_SYNC_FAILED,noofSyncFailed);
        values.put(COLUMN_AUTH_TOKEN,AuthToken);
        values.put(COLUMN_UPASS,UPass);
        values.put(COLUMN_UNAME,UName);
        super.getValues(values);

    }

    /**
     * Static, so it hides the base method instead of overriding it; getCreateStatement here calls
     * this version, which adds the base columns at the end. A new column needs an entry here, in
     * getValues and in the Cursor constructor.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {

        values.put(COLUMN_USER_ID,"INTEGER");
        values.put(COLUMN_LOCATION_ID,"INTEGER");
        values.put(COLUMN_ACTION,"INTEGER");
        values.put(COLUMN_SOURCE_ENTITY_ID,"TEXT");
        values.put(COLUMN_SOURCE_ID,"TEXT");
        values.put(COLUMN_PARENT_SOURCE_ID,"TEXT");
        values.put(COLUMN_SOURCE_TYPE_ID,"INTEGER");
        values.put(COLUMN_NAME,"TEXT");
        values.put(COLUMN_CONTENT_TYPE,"TEXT");
        values.put(COLUMN_ATTACHMENT_ENTITY_ID,"TEXT");
        values.put(COLUMN_ATTACHMENT_ID,"INTEGER");
        values.put(COLUMN_UPLOAD_STATUS,"INTEGER");
        values.put(COLUMN_UPLOADED_TIME,"REAL");
        values.put(COLUMN_UID,"TEXT");
        values.put(COLUMN_RESPONE_CODE,"INTEGER");
        values.put(COLUMN_RESPONSE_MESSAGE,"TEXT");
        values.put(COLUMN_MODULE_ID,"INTEGER");
        values.put(COLUMN_VERSION_NAME,"TEXT");
        values.put(COLUMN_NO_OF_SYNC_FAILED,"INTEGER");
        values.put(COLUMN_AUTH_TOKEN,"TEXT");
        values.put(COLUMN_UNAME,"TEXT");
        values.put(COLUMN_UPASS,"TEXT");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {

        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);

    }

    /**
     * Sets SourceId on every row whose SourceEntityId equals sourceId; both values have quotes
     * doubled, and a null argument is formatted as the text null inside the quotes.
     */
    public static String getUpdateSourceIdStatement(String reviewfeedbackSourceId,String sourceId) {
        // Escape single quotes so the values cannot break out of the SQL literals
        String escapedSourceId = reviewfeedbackSourceId == null ? null : reviewfeedbackSourceId.replace("'", "''");
        String escapedSourceEntityId = sourceId == null ? null : sourceId.replace("'", "''");
        return String.format("update %s set %s='%s' where %s='%s'",
                TABLE_NAME,
                COLUMN_SOURCE_ID, escapedSourceId,
                COLUMN_SOURCE_ENTITY_ID, escapedSourceEntityId);
    }

    /**
     * Deletes every row and keeps the table and schema.
     */
    public static String getClearStatement() {

        return String.format("delete from %s", TABLE_NAME);
    }

}
