/*
 * Keeps pending changes as rows of an outbox table, each with an action, entity type, entity JSON
 * text, original entity id, batch id, failure count and user credentials, plus BaseEntity's
 * columns. Rows load from a Cursor or a JSONObject and save through getValues, with the action
 * stored as its enum ordinal. Most static methods only build SQL text, while a few run queries and
 * updates through DatabaseManager and swallow their exceptions. A null BatchId marks a row not yet
 * batched; statements here give such rows a batch, list distinct batch ids, clear one row's batch
 * or delete a whole batch. EntityForJson and Request shape rows for Gson output.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.core.DatabaseManager;
import app.core.LocationManager;
import app.core.SecureSettings;
import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutboxEntity extends BaseEntity {
    public static final String TABLE_NAME = "outbox";

    public static final String COLUMN_USER_ID = "UserId";
    public static final String COLUMN_ACTION = "Action";
    public static final String COLUMN_LOCATION = "Location";
    public static final String COLUMN_ENTITY_TYPE = "EntityType";
    public static final String COLUMN_ORIGINAL_ENTITY_ID = "OriginalEntityId";
    public static final String COLUMN_ENTITY_JSON = "EntityJSON";
    public static final String COLUMN_BATCH_ID = "BatchId";
    public static final String COLUMN_MODULE_ID = "ModuleId";
    public static final String COLUMN_VERSION_NUMBER = "VersionNo";
    public static final String COLUMN_NO_OF_SYNC_FAIL = "Sync_Fail";
    public static final String COLUMN_AUTH_TOKEN = "AuthToken";
    public static final String COLUMN_USERNAME = "UName";
    public static final String COLUMN_UPASS = "UPass";

    /**
     * The action is stored as its ordinal and read back by index, so reordering or inserting
     * constants changes the meaning of rows already saved.
     */
    public static enum Actions {
        ADD,
        UPDATE,
        DELETE;

        /**
         * Indexes values() directly, so 0 is ADD, 1 is UPDATE and 2 is DELETE. Any other number
         * throws ArrayIndexOutOfBoundsException, and a null argument fails on unboxing.
         */
        public static Actions fromInteger(Integer value) {
            return values()[value];
        }
    }

    public static class EntityForJson {
        /**
         * Copies one outbox row into the shape of a batch item, swapping the ids. EntityId gets
         * the row's OriginalEntityId, while EntryId gets the row's own EntityId, so a result can
         * be matched back to its outbox row by EntryId. Entity keeps the JSON as text, so Gson
         * writes it as a quoted string rather than a nested object.
         */
        public EntityForJson(OutboxEntity e) {
            Action = actionOf(e);
            EntityType = entityTypeOf(e);
            Entity = e.EntityJSON;
            EntityId = originalEntityIdOf(e);
            EntryId = e.EntityId;
        }

        EntityForJson() {
        }

        Actions Action;
        String EntityType;
        String Entity;
        String EntityId;
        public String EntryId;
    }

    public static class Request {
        public ArrayList<EntityForJson> Batch;
        public String BatchId;
    }

    /**
     * Gson fills these holders by exact field name, so renaming a field stops it from being read
     * from the reply's matching key.
     */
    public static class CheckBatchResponse {
        public ArrayList<CheckBatchBatch> Batch;
        public String BatchId;
        public String Status;
        public String ErrorMessage;
    }

    public static class CheckBatchBatch {
        public String EntryId;
        public String EntityId;
        public Integer ResponseCode;
        public String Message;
        public CheckBatchJsonEntity UpdatedJsonEntity;
    }

    public static class CheckBatchJsonEntity {
        public Integer Id;
        public String IncidentID;
        public String FindingId;
        public String AuditInternalId;
        public String WellnessId;
        public String EventID;
        public String ActionItemID;
        public String FindingEntityId;
        public String AuditProgramEntityID;
        public String LinkedAllActionItemUIDs;
        public String DetailReportStatus;
        public String InvestigationDetailQuestionStatus;
    }

    /**
     * One shared instance for the class. The two adapters make Actions travel as Add, Update or
     * Delete instead of the enum constant names, and reading accepts any case of those names.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Actions.class, new ActionsSerializer())
            .registerTypeAdapter(Actions.class, new ActionsDeserializer())
            .create();

    private Long UserId;

    /**
     * Must be non-null before getValues runs, because its ordinal is taken there without a check.
     */
    private Actions Action;
    public String Location;
    private String EntityType;
    private String OriginalEntityId;
    public String EntityJSON;
    private String BatchId;
    private Long ModuleId;
    private String VersionNumber;
    private Long noOfSyncFailed;
    public String AuthToken;
    public String UName;
    public String UPass;

    public OutboxEntity() {
        super();
    }

    /**
     * This form reads Action with no null check, so the Action key must be present and hold 0, 1
     * or 2. Location is not read here and stays null.
     */
    public OutboxEntity(JSONObject o) {
        super(o);
        setUserId(jsonToLong(o, COLUMN_USER_ID));
        setAction(Actions.fromInteger(jsonToLong(o, COLUMN_ACTION).intValue()));
        setEntityType(jsonToString(o, COLUMN_ENTITY_TYPE));
        setOriginalEntityId(jsonToString(o, COLUMN_ORIGINAL_ENTITY_ID));
        setEntityJSON(jsonToString(o, COLUMN_ENTITY_JSON));
        setBatchId(jsonToString(o, COLUMN_BATCH_ID));
        setModuleId(jsonToLong(o, COLUMN_MODULE_ID));
        setColumnVersionNumber(jsonToString(o, COLUMN_VERSION_NUMBER));
        setNoOfSyncFailed(jsonToLong(o, COLUMN_NO_OF_SYNC_FAIL));
        setAuthToken(jsonToString(o, COLUMN_AUTH_TOKEN));
        this.setUName(jsonToString(o, COLUMN_USERNAME));
        this.setUPass(jsonToString(o, COLUMN_UPASS));
    }

    public OutboxEntity(Cursor c) {
        super(c);
        setUserId(dbToLong(c, COLUMN_USER_ID));
        // A null Action column leaves Action null rather than failing, unlike the JSON
        // constructor.
        if (dbToLong(c, COLUMN_ACTION) != null) {
            setAction(Actions.fromInteger(dbToLong(c, COLUMN_ACTION).intValue()));
        }
        Location = dbToString(c, COLUMN_LOCATION);
        setEntityType(dbToString(c, COLUMN_ENTITY_TYPE));
        setOriginalEntityId(dbToString(c, COLUMN_ORIGINAL_ENTITY_ID));
        setEntityJSON(dbToString(c, COLUMN_ENTITY_JSON));
        setBatchId(dbToString(c, COLUMN_BATCH_ID));
        setModuleId(dbToLong(c, COLUMN_MODULE_ID));
        setColumnVersionNumber(dbToString(c, COLUMN_VERSION_NUMBER));
        setNoOfSyncFailed(dbToLong(c, COLUMN_NO_OF_SYNC_FAIL));
        setAuthToken(dbToString(c, COLUMN_AUTH_TOKEN));
        this.setUName(dbToString(c, COLUMN_USERNAME));
        this.setUPass(dbToString(c, COLUMN_UPASS));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues cv) {
        cv.put(COLUMN_USER_ID, getUserId());
        // Stored as the ordinal, which Actions.fromInteger turns back into the constant.
        cv.put(COLUMN_ACTION, Action.ordinal());
        cv.put(COLUMN_LOCATION, Location);
        cv.put(COLUMN_ENTITY_TYPE, getEntityType());
        cv.put(COLUMN_ORIGINAL_ENTITY_ID, getOriginalEntityId());
        cv.put(COLUMN_ENTITY_JSON, getEntityJSON());
        cv.put(COLUMN_BATCH_ID, getBatchId());
        cv.put(COLUMN_MODULE_ID, getModuleId());
        cv.put(COLUMN_VERSION_NUMBER, getColumnVersionNumber());
        cv.put(COLUMN_NO_OF_SYNC_FAIL, getNoOfSyncFailed());
        cv.put(COLUMN_AUTH_TOKEN, getAuthToken());
        cv.put(COLUMN_USERNAME, getUName());
        cv.put(COLUMN_UPASS, getUPass());
        super.getValues(cv);
    }

    /**
     * Maps each column name to its SQLite type for getCreateStatement, then lets BaseEntity append
     * its own columns.
     */
    protected static void getColumnsWithTypeArray(ContentValues cv) {
        cv.put(COLUMN_USER_ID, "INTEGER");
        cv.put(COLUMN_ACTION, "INTEGER");
        cv.put(COLUMN_LOCATION, "TEXT");
        cv.put(COLUMN_ENTITY_TYPE, "TEXT");
        cv.put(COLUMN_ORIGINAL_ENTITY_ID, "TEXT");
        cv.put(COLUMN_ENTITY_JSON, "TEXT");
        cv.put(COLUMN_BATCH_ID, "TEXT");
        cv.put(COLUMN_MODULE_ID, "INTEGER");
        cv.put(COLUMN_VERSION_NUMBER, "TEXT");
        cv.put(COLUMN_NO_OF_SYNC_FAIL, "INTEGER");
        cv.put(COLUMN_AUTH_TOKEN, "TEXT");
        cv.put(COLUMN_USERNAME, "TEXT");
        cv.put(COLUMN_UPASS, "TEXT");
        BaseEntity.getColumnsWithTypeArray(cv);
    }

    public Long getUserId() { return UserId; }

    public Actions getAction() {
        return Action;
    }

    public String getEntityType() {
        return EntityType;
    }

    public String getOriginalEntityId() {
        return OriginalEntityId;
    }

    public String getEntityJSON() {
        return EntityJSON;
    }

    public String getBatchId() {
        return BatchId;
    }

    public Long getModuleId() {
        return ModuleId;
    }

    public String getColumnVersionNumber() {
        return VersionNumber;
    }

    public Long getNoOfSyncFailed() {
        return noOfSyncFailed;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public String getUName() { return UName; }

    public String getUPass() { return UPass; }

    public void setUserId(Long id) {
        UserId = id;
    }

    public void setAction(Actions value) {
        Action = value;
    }

    public void setEntityType(String value) {
        EntityType = value;
    }

    public void setOriginalEntityId(String value) {
        OriginalEntityId = value;
    }

    public void setEntityJSON(String value) {
        EntityJSON = value;
    }

    public void setBatchId(String value) {
        BatchId = value;
    }

    public void setModuleId(Long value) {
        ModuleId = value;
    }

    public void setColumnVersionNumber(String value) {
        VersionNumber = value;
    }

    public void setNoOfSyncFailed(Long NoOfSyncFailed) {
        this.noOfSyncFailed = NoOfSyncFailed;
    }

    public void setAuthToken(String value) {
        AuthToken = value;
    }

    public void setUName(String UName) {
        this.UName = UName;
    }

    public void setUPass(String UPass) {
        this.UPass = UPass;
    }

    /**
     * Gson writes every non-static, non-transient field by field name, with Action going through
     * ActionsSerializer. Keys therefore follow field names such as VersionNumber and
     * noOfSyncFailed, not column names such as VersionNo and Sync_Fail.
     */
    public String toJSON() {
        return gson.toJson(this, OutboxEntity.class);
    }

    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        OutboxEntity.getColumnsWithTypeArray(cv);
        return composeCreateStatement(TABLE_NAME, cv);
    }

    public String getDeleteStatement() {
        // Removes one row by its own EntityId, which is bound as the single argument.
        return String.format("delete from %s where %s = ?", TABLE_NAME, "EntityId");
    }

    /** One outbox row by its own EntityId (the EntryId of a batch item). */
    public static String getSelectByIdStatement() {
        return String.format("select * from %s where %s = ?", TABLE_NAME, "EntityId");
    }

    public static String getDeleteByBatchIdStatement() {
        return String.format("delete from %s where %s = ?", TABLE_NAME, COLUMN_BATCH_ID);
    }

    public static String getUpdateStatementforEntityId(String stmt) {
        // Detaches one row from its batch by setting BatchId to null, so
        // getSelectNullBatchStatement returns that row again. The argument is an EntityId, quoted
        // and escaped into the SQL.
        return String.format("update %s set %s=null where %s=%s", TABLE_NAME, COLUMN_BATCH_ID, "EntityId", sqlLiteral(stmt));
    }

    public static String getUpdateBatchIdStatementForEntity(String batchId, String entryId) {
        // Moves a single row into the given batch. Both values become quoted literals, so a null
        // batchId is stored as the text 'null', not as SQL NULL.
        return String.format("update %s set %s=%s where %s=%s", TABLE_NAME, COLUMN_BATCH_ID, sqlLiteral(batchId), "EntityId", sqlLiteral(entryId));
    }

    private static String sqlLiteral(Object value) {
        // String.valueOf turns any value, null included, into text, and sqlEscapeString wraps it
        // in single quotes and doubles any inner quote, e.g. O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static String getAllProgramsBasedOnEntityType(Long LocationId) {
        // A null or zero LocationId returns rows for every location. Any other id adds a numeric
        // filter, e.g. 12 gives "... and Location = 12".
        String stmt = "select * from outbox where EntityType = 'AuditsQuestionAnswer'";
        if (LocationId == null || LocationId == 0)
            return String.format(stmt + " ");
        else
            return String.format(stmt + " and Location = " + LocationId);
    }

    public static String selectStatementforEntitiesBasedonUserId() {
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_USER_ID);
    }

    public static String getSQLStatementListByUserIdAndLocation() {
        return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_USER_ID, COLUMN_LOCATION);
    }

    public static void getBatchesBasedOnUserIdandLocationId(String locationId, String userId, String userName, String upass, boolean updateToken, String authToken) {
        String sql = getSQLStatementListByUserIdAndLocation();
        // userId is bound first and locationId second, matching the placeholders of
        // getSQLStatementListByUserIdAndLocation.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{String.valueOf(userId), locationId});
        try {
            while (cursor.moveToNext()) {
                OutboxEntity row = new OutboxEntity(cursor);
                // The token branch wins whenever updateToken is set and a token is given.
                // Otherwise the credentials are rewritten only when both are non-null, and in any
                // other case the row is left unchanged.
                if (updateToken && authToken != null) {
                    updateAuthTokenforCommonBatch(row.EntityId, authToken);
                } else if (userName != null && upass != null) {
                    updateUserIdAndLocationForBatches(row.EntityId, userName, upass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public static String updateAuthTokenBasedonLocationIdAndUserId(String newToken, String locationID, String UserName) {
        // Every value becomes a quoted literal, and the third value is compared against the UserId
        // column.
        return String.format("update %s set %s=%s where %s=%s AND %s=%s", TABLE_NAME, OutboxEntity.COLUMN_AUTH_TOKEN, sqlLiteral(newToken), COLUMN_LOCATION, sqlLiteral(locationID), COLUMN_USER_ID, sqlLiteral(UserName));
    }

    public static String updateStatementForAuthTokenChange() {
        // This statement and the two below it bind the new value first and the row's EntityId
        // second.
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_AUTH_TOKEN, "EntityId");
    }

    public static String updateStatementForUserNameChange() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_USERNAME, "EntityId");
    }

    public static String updateStatementForUserPassChange() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, COLUMN_UPASS, "EntityId");
    }

    /**
     * Runs the same loop as getBatchesBasedOnUserIdandLocationId, but without the location filter
     * or the token branch. Nothing changes unless both name and password are non-null.
     */
    public static void getEntitiesBasedOnUserId(String userId, String userName, String userPass) {
        String sql = selectStatementforEntitiesBasedonUserId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{String.valueOf(userId)});
        try {
            while (cursor.moveToNext()) {
                OutboxEntity row = new OutboxEntity(cursor);
                if (userName != null && userPass != null) {
                    updateUserIdAndLocationForBatches(row.EntityId, userName, userPass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public static void updateAuthTokenforCommonBatch(String rowId, String newToken) {
        String sql = updateStatementForAuthTokenChange();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{newToken, rowId});
    }

    /**
     * The user name is stored as given, and the password only after SecureSettings.encrypt. The
     * two updates are separate statements, so if the second fails the row keeps the new name with
     * the old password.
     */
    public static void updateUserIdAndLocationForBatches(String rowId, String username, String userpass) {
        String updateUserNameStatement = updateStatementForUserNameChange();
        String updateUserPassStatement = updateStatementForUserPassChange();
        DatabaseManager.getInstance().execSqlWithArgs(updateUserNameStatement, new String[]{username, rowId});
        String password = SecureSettings.getInstance().encrypt(userpass, "LastPassword");
        DatabaseManager.getInstance().execSqlWithArgs(updateUserPassStatement, new String[]{password, rowId});
    }

    public static String getSelectNullBatchStatement() {
        // Selects the rows that do not yet belong to any batch.
        return String.format("select * from %s where %s is null", TABLE_NAME, COLUMN_BATCH_ID);
    }

    public static String getSelectBatchesStatement() {
        // Returns each batch id once and skips unbatched rows.
        return String.format("select distinct %s from %s where %s is not null", COLUMN_BATCH_ID, TABLE_NAME, COLUMN_BATCH_ID);
    }

    public static String getUpdateNullBatchStatement() {
        // Gives the bound batch id to every row whose BatchId is null, all in one statement.
        return String.format("update %s set %s = ? where %s is null", TABLE_NAME, COLUMN_BATCH_ID, COLUMN_BATCH_ID);
    }

    public static String incrementNofSyncStatements(OutboxEntity entity) {

        // Builds the update but does not run it, and leaves the entity's own count unchanged. The
        // new value is one more than the count held in memory, e.g. 2 becomes 3. The count must be
        // non-null, because the addition unboxes it.
        String stmt = String.format("update %s set %s=%s where %s=%s", TABLE_NAME,
                COLUMN_NO_OF_SYNC_FAIL, sqlLiteral(AppUtils.longToString(entity.getNoOfSyncFailed() + 1)), "EntityId",
                sqlLiteral(entity.EntityId));
        return stmt;
    }

    public static ArrayList<OutboxEntity> listOfAuditUnSyncData(String auditProgramUid) {
        ArrayList<OutboxEntity> listOfAudits = new ArrayList<OutboxEntity>();
        // A null uid returns an empty list without querying the database.
        if (auditProgramUid == null)
            return listOfAudits;
        LocationEntity defaultLocation = LocationManager.getInstance().getCurrentLocation();

        // With no current location, 0 is passed, which removes the location filter.
        String stmt = OutboxEntity.getAllProgramsBasedOnEntityType(defaultLocation != null ? defaultLocation.Id : Long.valueOf(0L));
        Cursor cursor = DatabaseManager.getInstance().rawQuery(String.format(stmt));
        try {
            while (cursor.moveToNext()) {
                OutboxEntity row = new OutboxEntity(cursor);
                // Wrapping the text in brackets lets a single object, or several comma-separated
                // objects, parse as one JSON array.
                String josnData = "[ " + row.getEntityJSON() + " ]";
                JSONArray jsnArrAudits = new JSONArray(josnData);
                for (int index = 0; index < jsnArrAudits.length(); index++) {
                    // getString returns the element's JSON text, which is parsed again as an
                    // object. A missing ProgramUID throws and ends the whole scan.
                    String jsonStrObject = jsnArrAudits.getString(index);
                    JSONObject jsnObjAuditSync = new JSONObject(jsonStrObject);
                    String uid = jsnObjAuditSync.getString("ProgramUID");
                    // A row is added once for each matching element, so a row holding two matching
                    // objects appears twice in the list.
                    if (uid.equalsIgnoreCase(auditProgramUid)) {
                        listOfAudits.add(row);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return listOfAudits;
    }

    public static String getCountStatement() {
        // Counts all rows under the alias Num.
        return String.format("select count(*) as %s from %s",
                "Num", TABLE_NAME);
    }

    public static String getCountStatementByLocationAndModuleId(String LocationId, String ModuleId, String UserId) {
        // All three values are compared as quoted text literals.
        String whereClause = String.format(" where %s=%s and %s=%s and %s= %s", COLUMN_LOCATION, sqlLiteral(LocationId), COLUMN_MODULE_ID, sqlLiteral(ModuleId), COLUMN_USER_ID, sqlLiteral(UserId));
        return String.format("select count(*) as %s from %s %s", "Num", TABLE_NAME, whereClause);
    }

    public static String getCleanStatement() {
        // Removes every row, batched or not.
        return String.format("delete from %s", TABLE_NAME);
    }

    public static class ActionsSerializer implements JsonSerializer<Actions> {
        @Override
        public JsonElement serialize(Actions src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement res = null;
            // Writes Add, Update or Delete in mixed case for the three constants.
            switch (src) {
                case ADD:
                    res = new JsonPrimitive("Add");
                    break;
                case UPDATE:
                    res = new JsonPrimitive("Update");
                    break;
                case DELETE:
                    res = new JsonPrimitive("Delete");
                    break;
            }
            return res;
        }
    }

    public static class ActionsDeserializer implements JsonDeserializer<Actions> {
        @Override
        public Actions deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Actions res = null;
            String src = json.getAsString();
            // The names are matched without regard to case. Any other spelling yields null
            // rather than an exception.
            if (src.equalsIgnoreCase("ADD"))
                res = Actions.ADD;
            else if (src.equalsIgnoreCase("UPDATE"))
                res = Actions.UPDATE;
            else if (src.equalsIgnoreCase("DELETE"))
                res = Actions.DELETE;
            return res;
        }
    }

    //region Helpers

    static OutboxEntity.Actions actionOf(OutboxEntity row) {
        // These package-level readers expose private fields to the EntityForJson constructor.
        return row.Action;
    }

    static String entityTypeOf(OutboxEntity row) {
        return row.EntityType;
    }

    static String originalEntityIdOf(OutboxEntity row) {
        return row.OriginalEntityId;
    }
    //endregion
}
