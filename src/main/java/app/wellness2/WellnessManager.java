/*
 * Keeps the device's wellness-check tables in step with the server and serves the local queries
 * that screens read. The singleton creates the tables, indexes and a delete trigger once. The sync
 * methods then fetch checks, lookups, previously reported checks and involved employees through
 * HttpClient, write them through DatabaseManager and announce changes with local broadcasts. Local
 * edits flow the other way: a check and its child rows are inserted locally, and a JSON payload is
 * queued in the outbox with the current user's token and location. The counters activeCount,
 * lookupSyncsRunning and previouslyReportedSyncsRunning stop a new batch of each kind from
 * starting while one is counted as running. lastSyncDate carries the cursor from one date-range
 * sync to the next.
 */
package app.wellness2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.res2.DrawableRes;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserByLocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.wellness.WellnessActionTakenEntity;
import com.quarivo.mobilepro.data.wellness.WellnessBodyPartsEntity;
import com.quarivo.mobilepro.data.wellness.WellnessEmployeeEntity;
import com.quarivo.mobilepro.data.wellness.WellnessEntity;
import com.quarivo.mobilepro.data.wellness.WellnessLookupEntity;
import com.quarivo.mobilepro.data.wellness.WellnessPreviouslyReportedEntity;
import com.quarivo.mobilepro.data.wellness.WellnessPreviouslyReportedLookupEntity;
import com.quarivo.mobilepro.data.wellness.WellnessReportedEmployeeEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.HttpClient;
import app.core.LocationManager;
import app.core.LocationResetManager;
import app.core.LookupSyncManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Manager of Wellness Check data. Handles data from server and to server, lookup tables
 * etc.
 */
public class WellnessManager extends BbsSyncHelper
{
    /**
     * Created eagerly when the class loads. The constructor's table, index and trigger setup
     * therefore runs before any instance method can query those tables.
     */
    private static WellnessManager instance = new WellnessManager();

    private boolean initialized = false;

    private Context context = null;

    /**
     * Raised to 1 while a lookup download is outstanding and lowered in its onComplete.
     * syncWellnessLookups sends a request only while it is 0.
     */
    private int lookupSyncsRunning = 0;

    /**
     * Same guard for downloadPreviouslyReported. A call for another employee is dropped while the
     * first download is still pending.
     */
    private int previouslyReportedSyncsRunning = 0;

    /**
     * Sent as lastSynced by syncWellnessChecksByDateRange. It is read from SecureSettings once
     * when the singleton is built, and written back to both places only after a date-range
     * response is stored without failure.
     */
    private Date lastSyncDate = SecureSettings.getInstance().getConfigDate("lastSyncWellness");


    /**
     * Every caller gets the same object, so all share its counters, its context and lastSyncDate.
     */
    public static WellnessManager getInstance()
    {
        return instance;
    }

    private WellnessManager()
    {
        // Taken once and used for every LocalBroadcastManager call in this class.
        context = AppContextHolder.getInstance().getContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();

        // Tables are created before the indexes and trigger below, because those statements name
        // the tables.
        dbManager.execSql(WellnessLookupEntity.getCreateStatement());
        dbManager.execSql(UserByLocationEntity.Companion.getCreateStatement());

        dbManager.execSql(WellnessEntity.getCreateStatement());
        dbManager.execSql(WellnessActionTakenEntity.getCreateStatement());
        dbManager.execSql(WellnessBodyPartsEntity.getCreateStatement());
        dbManager.execSql(WellnessPreviouslyReportedEntity.getCreateStatement());
        dbManager.execSql(WellnessPreviouslyReportedLookupEntity.getCreateStatement());
        dbManager.execSql(WellnessEmployeeEntity.getCreateStatement());
        dbManager.execSql(WellnessReportedEmployeeEntity.getCreateStatement());



        // create indexes used to perform orderings
        String statement = "create index if not exists WellnessDefaultSortOrderIndex on wellnesscheck (AssessmentDate collate nocase desc)";
        dbManager.execSql(statement);

        // create indexes used to look up entries
        statement = "create index if not exists WellnessLookupIndex on wellnesslookups (Id, Type)";
        dbManager.execSql(statement);

        statement = "create index if not exists WellnessPreviouslyReportLookupIndex on wellnessprevreportedlookups (Id)";
        dbManager.execSql(statement);

        // create trigger to clear child rows that would otherwise be orphaned on parent delete
        statement = "create trigger if not exists wellnessdelete after delete on wellnesscheck for each row " +
                "begin " +
                "delete from wellnessbodyparts where WellnessEntityId=old.EntityId;" +
                "delete from wellnessactionstaken where WellnessEntityId=old.EntityId;" +
                "end";
        // With this trigger, deleting a wellnesscheck row also removes its body parts and actions
        // taken. This covers deleteWellnessCheck and the Deleted ids of a sync. Previously
        // reported rows are not touched by it.
        dbManager.execSql(statement);

        initialized = true;
    }

    /**
     * Builds an unsaved check that a supervisor enters for staff. EmployeeId still defaults to the
     * logged-in user until the caller overwrites it, as addWellnessChecksForEmployees does.
     */
    public WellnessEntity newWellnessCheckForSupervisor(Long SupervisorId,Long DepartmentId){
        // get the default security context user, this would be the user logged into this device
        UserEntity defaultUser = SecurityProvider.getInstance().getCurrentUser();

        // get the default location
        LocationEntity defaultLocation = LocationManager.getInstance().getCurrentLocation();

        WellnessEntity wc = new WellnessEntity();

        fillNewWellnessDefaults(defaultUser, defaultLocation, wc);

        wc.SupervisorId = SupervisorId;
        wc.DepartmentId = DepartmentId;
        wc.HealthConcernId = 1000L;
        return wc;
    }
    /**
     * Builds an unsaved check for the logged-in user. Nothing is written until addWellnessCheck or
     * saveWellnessCheck is called.
     */
    public WellnessEntity newWellnessCheck()
    {
        // get the default security context user, this would be the user logged into this device
        UserEntity defaultUser = SecurityProvider.getInstance().getCurrentUser();

        // get the default location
        LocationEntity defaultLocation = LocationManager.getInstance().getCurrentLocation();

        WellnessEntity wc = new WellnessEntity();

        fillNewWellnessDefaults(defaultUser, defaultLocation, wc);

        // The user becomes supervisor of the check only when the user-by-location table has a row
        // for them. Otherwise this method leaves SupervisorId unset.
        UserByLocationEntity userByLocation = getUserByLocation(defaultUser.Id);
        if(userByLocation != null){
            wc.SupervisorId = defaultUser.Id;
        }


        return wc;
    }

    /**
     * Creates and queues one check per id, all sharing the given department and supervisor. Each
     * id string goes through toLongOrNull. The sync broadcast is sent once after the loop, and the
     * method returns true whatever addWellnessCheck returned.
     */
    public Boolean addWellnessChecksForEmployees(List<String> EmployeesId,Long DepartmentId,Long SupervisorId) {

        // An empty list queues nothing but still broadcasts a sync.
        for (String EmployeeId : EmployeesId) {
            WellnessEntity WellnessEntity = WellnessManager.getInstance().newWellnessCheckForSupervisor(SupervisorId,DepartmentId);
            WellnessEntity.EmployeeId = AppUtils.toLongOrNull(EmployeeId);
            WellnessEntity.HealthConcernId = 1000L;
            WellnessManager.getInstance().addWellnessCheck(WellnessEntity);
        }
        OutboxManager.getInstance().broadcastSync();
        return true;
    }

    /**
     * Prepare default values for new wellness check entities
     */
    private void fillNewWellnessDefaults(UserEntity defaultUser, LocationEntity defaultLocation, WellnessEntity wc) {
        wc.CreatedAt = Calendar.getInstance().getTime();
        wc.CreatedBy = defaultUser.Id;
        wc.CreatedByName = defaultUser.FullName;
        wc.AssessmentDate = AppUtils.getStartOfToday();


        // normalization of assessment date
        wc.CreatedUTCDate = AppUtils.normalizeDate(wc.CreatedAt);

        wc.LocationId = defaultLocation.Id;

        // Set default Employee as the one logged in
        wc.EmployeeId = defaultUser.Id;
        // A new check starts with the employee present, not previously reported and with no safety
        // concern.
        wc.EmployeePresent = true;
        wc.PreviouslyReported = false;
        wc.SafetyConcern = false;

        // calculate delete, update permissions based on default security context permissions for this module
        wc.CanDelete = SecurityProvider.getInstance().hasPermission(
                270003L,
                27L,
                270001L);

        // Takes the same second and third arguments as the CanDelete call and differs only in the
        // first permission value, so the two flags are computed independently.
        wc.CanUpdate = SecurityProvider.getInstance().hasPermission(
                270002L,
                27L,
                270001L);
    }

    /**
     * Builds a list of body part entities given a list of ids
     */
    public ArrayList buildBodyParts(ArrayList ids, WellnessEntity wellnessEntity)
    {
        // Each element of ids must be a String holding a decimal number, like those from
        // getBodyPartsIds. Nothing here catches a ClassCastException from a non-String or a
        // NumberFormatException from non-numeric text, so either propagates to the caller.
        ArrayList bodyParts = new ArrayList();

        if (ids != null)
        {
            for(Object id : ids)
            {
                Long lId = Long.valueOf((String) id);

                // don't process empty values
                if (lId == 0L)
                {
                    continue;
                }

                // Only ids found in the body-parts lookup survive. For ids "0", "5" and "9" where
                // only 5 has a lookup row, the result holds one entity for 5, and "0" is dropped
                // before any query runs.
                String description = getLookupDescription(lId, WellnessLookupEntity.WELLNESS_LOOKUP_BODY_PARTS);

                // don't process missing ids
                if ((description != null) && (description.length() > 0))
                {
                    WellnessBodyPartsEntity bodyPart = new WellnessBodyPartsEntity();
                    bodyPart.Description = description;
                    bodyPart.Id = lId;
                    // Children are tied to the parent by its local EntityId rather than its server
                    // Id, so they can be built before the check has ever been synced.
                    bodyPart.WellnessEntityId = wellnessEntity.EntityId;

                    bodyParts.add(bodyPart);
                }
            }
        }

        return bodyParts;
    }

    /**
     * Builds a list of actions taken entities given a list of ids
     */
    public ArrayList buildActionsTaken(ArrayList ids, WellnessEntity wellnessEntity)
    {
        // Same parsing and filtering as buildBodyParts, but against the action-taken lookup type.
        // A null ids gives an empty list.
        ArrayList actionsTaken = new ArrayList();

        if (ids != null)
        {
            for(Object id : ids)
            {
                Long lId = Long.valueOf((String) id);

                // don't process empty values
                if (lId == 0L)
                {
                    continue;
                }

                String description = getLookupDescription(lId, WellnessLookupEntity.WELLNESS_LOOKUP_ACTION_TAKEN);

                // don't process missing ids
                if ((description != null) && (description.length() > 0))
                {
                    WellnessActionTakenEntity actionTaken = new WellnessActionTakenEntity();
                    actionTaken.Description = description;
                    actionTaken.Id = lId;
                    actionTaken.WellnessEntityId = wellnessEntity.EntityId;

                    actionsTaken.add(actionTaken);
                }
            }
        }

        return actionsTaken;
    }
    /**
     * Unlike the two builders above, this one first deletes the previously reported rows already
     * stored for the entity, even when ids is null. Unless the returned list is saved afterwards,
     * the entity keeps none.
     */
    public ArrayList buildPreviouslyReported(ArrayList ids, WellnessEntity wellnessEntity)
    {
        ArrayList PreviouslyReported = new ArrayList();
        WellnessManager.getInstance().clearPreviousEmployeesForEntity(wellnessEntity.EntityId);
        if (ids != null)
        {
            for(Object id : ids)
            {
                // Failures are caught per element and logged, so one malformed id is skipped
                // without losing the rest.
                try
                {
                    Long lId = Long.valueOf((String) id);

                    // don't process empty values
                    if (lId == 0L)
                    {
                        continue;
                    }
                    // Descriptions come from the previously-reported lookup table filled by
                    // downloadPreviouslyReported and refreshPreviouslyReportedLookups. An id
                    // missing from that table is dropped.
                    String description = getPreviouslyReportedDescription(lId);
                    // don't process missing ids
                    if ((description != null) && (description.length() > 0))
                    {

                        WellnessPreviouslyReportedEntity PreviousReport = new WellnessPreviouslyReportedEntity();
                        PreviousReport.Description = description;
                        PreviousReport.Id = lId;
                        PreviousReport.WellnessEntityId = wellnessEntity.EntityId;
                        PreviouslyReported.add(PreviousReport);
                    }
                }catch (Exception ex)
                {
                    Log.e("ModuleWellnessManager", "Exception occured: "+ ex);
                }

            }
        }

        return PreviouslyReported;
    }

    /**
     * Perform sync based on lastSync date
     */
    public Boolean syncWellnessChecksByDateRange()
    {
        // Returns false without doing anything while a wellness sync is counted as running or the
        // client reports no connection. Otherwise it returns syncWellnessChecks' result, which
        // only says whether requests were sent.
        HttpClient client = HttpClient.getInstance();

        if ((activeCount == 0) && client.isConnected())
        {
            DateFormat httpDF = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            DateFormat httpDF2 = BaseEntity.getDateFormatWithTime2();

            Date today = Calendar.getInstance().getTime();



            ArrayList<ValueFlagPair> syncParameters = new ArrayList<ValueFlagPair>();

            // With local rows, the window runs from the oldest stored check to the newest, widened
            // to include today. For example, if today is day 10, the oldest check is on day 2 and
            // the newest on day 12, the range is the start of day 2 to the end of day 12.
            Long wellnessCount = getWellnessCount();
            if(wellnessCount > 0L){
                // Index count-1 is the last row in getWellnessByIndex order, which is the oldest
                // under its newest-first ordering.
                WellnessEntity wellnessEntity = getWellnessByIndex(wellnessCount - 1L);
                Date dateFrom = DateRangeFilter.DateRanges.startOfDay(new Date());
                Date lastPollDate = DateRangeFilter.DateRanges.startOfDay(wellnessEntity.AssessmentDate);
                Date firstPollDate = (dateFrom.before(lastPollDate))?dateFrom:lastPollDate;

                wellnessEntity = getWellnessByIndex(0L);
                Date dateTo = DateRangeFilter.DateRanges.endOfDay(new Date());
                lastPollDate = DateRangeFilter.DateRanges.endOfDay(wellnessEntity.AssessmentDate);
                Date endPollDate = (dateTo.after(lastPollDate))?dateTo:lastPollDate;

                // The day bounds are formatted without time, while lastSynced uses the format with
                // time of day.
                String filter = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s",httpDF .format(firstPollDate),httpDF .format(endPollDate),httpDF2 .format(lastSyncDate));

                // The true flag lets this request move lastSyncDate once its response is stored.
                ValueFlagPair pair = new ValueFlagPair(filter, true);
                syncParameters.add(pair);
            }
            else{
                // get module record sync limit page size
                String filter = String.format("&dateTo=%s&limit=%s", httpDF.format(today), ModuleSyncManager.getInstance().getLongSetting(
                        "DefaultListRequestLimit", 27L,
                        20L));

                // An empty table sends a first-page request instead. It asks for rows up to today,
                // capped by the DefaultListRequestLimit value from ModuleSyncManager, and sends no
                // lastSynced.
                ValueFlagPair pair = new ValueFlagPair(filter, true);
                syncParameters.add(pair);

            }

            return syncWellnessChecks(syncParameters);
        }

        return false;
    }


    /**
     * Sync wellness checks from the server, one request per sync parameter
     */
    private Boolean syncWellnessChecks(final ArrayList syncParameters)
    {
        // Sends one request per ValueFlagPair in syncParameters. Each request is counted in
        // activeCount and in LocationResetManager's active operations before it is sent, and
        // released in its own onComplete.
        HttpClient client = HttpClient.getInstance();

        Log.v(syncTag, "Sync Wellness started.");

        // Also refuses to pull while getPendingCountForModule(27) reports unsent outbox items, so
        // nothing is fetched while local wellness changes still wait for upload.
        if ((activeCount == 0) && client.isConnected()
                && (OutboxManager.getInstance().getPendingCountForModule(27) == 0))
        {
            // A list-updated broadcast goes out before any request. The same Intent object is sent
            // again from every onComplete below.
            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.listupdated");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Captured once before any request, so every response that moves lastSyncDate stores
            // the moment the sync began rather than when that response arrived.
            final java.util.Date now = Calendar.getInstance().getTime();

            // show sync notification
            String notificationText = "Wellness Sync";
            showSyncNotification(notificationText, DrawableRes.syncIcon, 27);

            Intent startedIntent = new Intent("com.quarivo.wellnesscheck.notification.listupdated.sync.new.started");
            LocalBroadcastManager.getInstance(context).sendBroadcast(startedIntent);

            Iterator<ValueFlagPair> iterator = syncParameters.iterator();

            while (iterator.hasNext())
            {
                ValueFlagPair syncParameter = iterator.next();

                // Incremented before sendRequest, so any sync method called while this request is
                // pending sees a non-zero count and returns false.
                activeCount++;
                LocationResetManager.Companion.getInstance().getActiveOps().getAndIncrement();

                // The pair's value already starts with &, so the URL reads like
                // /papi/wellness/data?&dateFrom=... with an empty first parameter.
                String wellnessWebApiSyncQuery = String.format("%s%s?%s", AppConfig.getInstance().getServerUrl(),
                        "/papi/wellness/data", syncParameter.getValue());

                Log.v(syncTag, "Sync Wellness Url: " + wellnessWebApiSyncQuery);

                client.sendRequest(wellnessWebApiSyncQuery, new HttpClient.ResponseCallback()
                {
                    // Each request gets its own callback object, so records and deletedIds are
                    // never shared between pages.
                    private ArrayList records = new ArrayList();

                    private ArrayList deletedIds = new ArrayList();
                    @Override
                    public void onResponse(int responseCode, String responseContent, String error)
                    {
                        Log.v(syncTag, "Sync Wellness, begin response processing.");

                        JSONObject jResult;
                        JSONArray jArray;
                        JSONArray jdeletedArray;

                        // Any status other than 200 writes nothing and leaves lastSyncDate
                        // unchanged.
                        if (responseCode == HttpURLConnection.HTTP_OK)
                        {

                            // parse the wellness checks and the deleted ids returned by the web api
                            try
                            {
                                jResult = new JSONObject(responseContent);
                                // Data and Deleted are required, and so are ActionsTaken,
                                // BodyPartsOfConcern and PreviouslyReportedWellnessChecks inside
                                // every record. getJSONArray throws when any is missing, which
                                // reaches the catch below before anything is written.
                                jArray = jResult.getJSONArray("Data");
                                jdeletedArray = jResult.getJSONArray("Deleted");

                                for (int index = 0; index < jArray.length(); index++)
                                {
                                    JSONObject jsonRecord = jArray.getJSONObject(index);
                                    WellnessEntity record = new WellnessEntity(jsonRecord);

                                    // The parent is added before its children, and each child gets
                                    // the parent's EntityId as parsed from the JSON, so one
                                    // insertAll call stores the whole set.
                                    records.add(record);
                                    JSONArray jArray2 = jsonRecord.getJSONArray("ActionsTaken");
                                    for(int index2 = 0; index2 < jArray2.length(); index2++)
                                    {
                                        JSONObject jsonRecord2 = jArray2.getJSONObject(index2);
                                        WellnessActionTakenEntity wActionTak = new WellnessActionTakenEntity(jsonRecord2);
                                        wActionTak.WellnessEntityId = record.EntityId;
                                        records.add(wActionTak);
                                    }
                                    JSONArray jArray3 = jsonRecord.getJSONArray("BodyPartsOfConcern");
                                    for(int index2 = 0; index2 < jArray3.length(); index2++)
                                    {
                                        JSONObject jsonRecord2 = jArray3.getJSONObject(index2);
                                        WellnessBodyPartsEntity wBodyParts = new WellnessBodyPartsEntity(jsonRecord2);
                                        wBodyParts.WellnessEntityId = record.EntityId;
                                        records.add(wBodyParts);
                                    }
                                    JSONArray jArray4 = jsonRecord.getJSONArray("PreviouslyReportedWellnessChecks");
                                    for(int index2 = 0; index2 < jArray4.length(); index2++)
                                    {
                                        JSONObject jsonRecord2 = jArray4.getJSONObject(index2);
                                        WellnessPreviouslyReportedEntity wPreviouslyReported = new WellnessPreviouslyReportedEntity(jsonRecord2);
                                        wPreviouslyReported.WellnessEntityId = record.EntityId;
                                        records.add(wPreviouslyReported);
                                    }
                                }

                                // Deleted holds server Ids, which are matched below against the
                                // wellnesscheck Id column.
                                for(int index = 0; index < jdeletedArray.length(); index++)
                                {
                                    Long lId = (Long) jdeletedArray.getLong(index);
                                    deletedIds.add(lId);
                                }
                            }

                            catch (JSONException e)
                            {
                                // A parse failure returns before anything is written and before
                                // lastSyncDate moves, so the next sync asks for the same rows again.
                                e.printStackTrace();
                                return;
                            }

                            Boolean result = true;

                            // An empty Data array skips the insert and keeps result true, so a
                            // page that only carries deletions can still move lastSyncDate.
                            if (records.size() > 0)
                            {
                                Log.v(syncTag, "Sync Wellness check, records prepared for DB: " + String.valueOf(records.size()));

                                result = DatabaseManager.getInstance().insertAll(records);

                                Log.v(syncTag, "Sync Wellness check Result of Insert Transaction: " + result);

                            }
                            if (deletedIds.size() > 0)
                            {
                                Log.v(syncTag, "Sync Wellness check, ids to delete: " + String.valueOf(deletedIds.size()));
                                // The && short-circuits, so deletions are skipped when the insert
                                // failed. Each deleted wellnesscheck row also loses its body parts
                                // and actions taken through the constructor's trigger.
                                result = result && DatabaseManager.getInstance().deleteByIds(deletedIds, "wellnesscheck", "Id");
                                Log.v(syncTag, "Sync Wellness check Result of Delete Transaction: " + result);
                            }

                            // Only enabled pairs move the cursor; these are sent only by
                            // syncWellnessChecksByDateRange. The older and newer paging syncs pass
                            // false, so their pages never change lastSyncDate. The value goes to
                            // memory and to SecureSettings.
                            if (syncParameter.getEnabled() && result)
                            {
                                lastSyncDate = now;
                                SecureSettings.getInstance().setConfigDate("lastSyncWellness", now);
                            }



                        }
                    }

                    @Override
                    public void onComplete(int responseCode, String responseContent, String error)
                    {
                        // Balances the increment made before sendRequest. The notification is
                        // cancelled and the completed broadcast sent only when the last
                        // outstanding request of the batch finishes, for example the second of
                        // two.
                        activeCount--;

                        if ( activeCount == 0)
                        {
                            // cancel sync notification and broadcast that the sync completed
                            cancelNotificationAndNotifySyncEnded(27);

                            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.listupdated.sync.completed");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        }

                        // Released once per request, whereas the notification waits for the whole
                        // batch. The trailing broadcast resends the list-updated intent captured
                        // from the enclosing method after every page.
                        LocationResetManager.Companion.getInstance().getActiveOps().getAndDecrement();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            }


            return true;
        }

        return false;
    }

    public Boolean syncOlderWellnessChecks()
    {
        HttpClient client = HttpClient.getInstance();

        // Pages backwards: the request asks for checks up to the end of the oldest stored check's
        // day and passes that check's server Id. An empty table sends the current instant and Id
        // 0.
        if ((activeCount == 0) && client.isConnected())
        {
            // Unlike the date-range sync, this request sends the date with time, formatted in GMT.
            DateFormat httpDF = BaseEntity.getDateFormatWithTimeInGMT();

            Date dateTo = Calendar.getInstance().getTime();
            Long Id = 0L;

            ArrayList<ValueFlagPair> syncParameters = new ArrayList<ValueFlagPair>();

            //Getting last record
            if(getWellnessCount()>0L)
            {
                WellnessEntity wellnessEntity = getWellnessByIndex(getWellnessCount() - 1);
                dateTo = DateRangeFilter.DateRanges.endOfDay(wellnessEntity.AssessmentDate);
                Id = wellnessEntity.Id;
            }

            String filter = String.format("&dateTo=%s&Id=%s&limit=%s", httpDF.format(dateTo), Id,ModuleSyncManager.getInstance().getLongSetting(
                            "DefaultListRequestLimit", 27L,
                            20L));

            // false keeps lastSyncDate unchanged after this page is stored.
            ValueFlagPair pair = new ValueFlagPair(filter,false);
            syncParameters.add(pair);

            return syncWellnessChecks(syncParameters);
        }

        return false;

    }

    public Boolean syncNewerWellnessChecks()
    {
        HttpClient client = HttpClient.getInstance();

        // Pages forwards from the newest stored check: dateFrom is the start of its assessment day
        // and Id is its server Id. An empty table sends the current instant and Id 0.
        if ((activeCount == 0) && client.isConnected())
        {
            DateFormat httpDF = BaseEntity.getDateFormatWithTimeInGMT();

            Date dateFrom = Calendar.getInstance().getTime();
            Long Id = 0L;

            ArrayList<ValueFlagPair> syncParameters = new ArrayList<ValueFlagPair>();

            //Getting last record
            Long index = 0L;
            Long totalWellness = getWellnessCount();
            if(totalWellness>0L)
            {
                // Index 0 is the newest row in getWellnessByIndex order.
                WellnessEntity wellnessEntity = getWellnessByIndex(index);


                dateFrom = DateRangeFilter.DateRanges.startOfDay(wellnessEntity.AssessmentDate);
                Id = wellnessEntity.Id;


                // A newest row whose Id is 0 cannot serve as the server cursor, so the next row's
                // date and Id are used instead, when there is a next row.
                if (AppUtils.isEqual(Id, 0L) && totalWellness > 1L) {
                    wellnessEntity = getWellnessByIndex(index+1L);


                    dateFrom = DateRangeFilter.DateRanges.startOfDay(wellnessEntity.AssessmentDate);
                    Id = wellnessEntity.Id;
                }
            }

            // When the table holds a single check whose Id is 0, the filter still carries Id=0,
            // just as with an empty table.
            String filter = String.format("&dateFrom=%s&Id=%s&limit=%s", httpDF.format(dateFrom), Id, ModuleSyncManager.getInstance().getLongSetting(
                    "DefaultListRequestLimit", 27L,
                    20L));

            ValueFlagPair pair = new ValueFlagPair(filter, false);
            syncParameters.add(pair);
            return syncWellnessChecks(syncParameters);
        }
        return false;
    }

    /**
     * Downloads Wellness checks previously reported for a particular employee.
     */
    public Boolean downloadPreviouslyReported(Long employeeId)
    {

        // A null or zero employee returns false at once. Any other id returns true below, even
        // when no request is sent because one is already running or there is no connection.
        if (employeeId == null || employeeId == 0L)
            return false;
        Log.v("ModuleWellnessManager", "Download previously reported wellness checks for employee id: " + employeeId);
        HttpClient client = HttpClient.getInstance();

        if (( previouslyReportedSyncsRunning == 0) && client.isConnected())
        {
            // Raised before sending and lowered in onComplete whatever the response code, so one
            // finished download frees the slot for the next.
            previouslyReportedSyncsRunning++;

            // %d writes the Long into the path, so employee 42 gives
            // /papi/wellness/previouscheck/42.
            String apiLocation = String.format("/papi/wellness/previouscheck/%d",employeeId);

            String urlString = String.format("%s%s",
                    AppConfig.getInstance().getServerUrl(), apiLocation);

            client.sendRequest(urlString, new HttpClient.ResponseCallback()
            {
                private ArrayList records = new ArrayList();

                @Override
                public void onResponse(int responseCode, String responseContent, String error)
                {
                    Log.v("ModuleWellnessManager", "Download previously reported Wellness, parsing response");
                    JSONObject jResult;
                    JSONArray jArray;

                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        // Parse the previously reported checks returned by the web service
                        try
                        {
                            jResult = new JSONObject(responseContent);
                            jArray = jResult.getJSONArray("PreviouslyReportedWellness");

                            for (int index = 0; index < jArray.length(); index++) {
                                JSONObject jsonRecord = jArray.getJSONObject(index);

                                WellnessPreviouslyReportedLookupEntity record = new WellnessPreviouslyReportedLookupEntity(jsonRecord);
                                // Underscores are swapped for hyphens, so a description A_B is
                                // stored as A-B.
                                if (record.Description != null && record.Description.contains("_"))
                                    record.Description = record.Description.replaceAll("_","-");
                                // Every row is stamped with the requested employee id rather than
                                // one read from the JSON.
                                record.EmployeeId = employeeId;
                                records.add(record);

                            }
                            Log.v("ModuleWellnessManager", "Download previously reported Wellness, parsing response");
                            } catch (JSONException e) {
                                // A parse error partway through keeps the rows parsed before it.
                                // onComplete still stores them when the status was 200.
                                e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseContent, String error)
                {

                    // Storing waits for onComplete. An OK response with no rows neither inserts
                    // nor broadcasts.
                    if (responseCode == HttpURLConnection.HTTP_OK && records.size()>0)
                    {
                        DatabaseManager dbManager = DatabaseManager.getInstance();

                        dbManager.insertAll(records);
                        // send previously reported checks updated update notification
                        Intent intent = new Intent("com.quarivo.wellnesscheck.notification.previouslyreportedwellnesschecksupdated");

                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    previouslyReportedSyncsRunning--;
                }
            });
        }
        return true;
    }

    /**
     * Downloads Current week involved Employees.
     * Will not return anything
     */
    public void syncInvolvedEmployees()
    {
        // Has no running-count or connection check, so each call sends its own request with its
        // own records list.
        HttpClient client = HttpClient.getInstance();

        final ArrayList records = new ArrayList();

        String urlString = String.format("%s%s",
                AppConfig.getInstance().getServerUrl(), "/papi/wellness/getWeekelyInvolvedEmployees");

        client.sendRequest(urlString, new HttpClient.ResponseCallback()
        {


            @Override
            public void onResponse(int responseCode, String responseContent, String error)
            {

                JSONObject jResult;
                JSONArray jArray;

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    // Parse the involved employees returned by the web service
                    try
                    {
                        jResult = new JSONObject(responseContent);
                        jArray = jResult.getJSONArray("InvolvedEmployees");


                        for (int index = 0; index < jArray.length(); index++)
                        {
                            JSONObject jsonRecord = jArray.getJSONObject(index);

                            WellnessReportedEmployeeEntity record = new WellnessReportedEmployeeEntity();
                            record.Description = jsonRecord.getString("Description");
                            // getString and getLong throw when a key is missing. The catch below
                            // takes any Exception, empties the list and falls through to the size
                            // check.
                            record.Id = jsonRecord.getLong("Id");
                            records.add(record);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        records.clear();
                    }
                    // The stored list is replaced only when at least one employee was parsed, so
                    // an empty or failed response keeps the previous list. A record missing
                    // "Description" or "Id" ends parsing and empties the list, so the stored list
                    // is kept.
                    if((records != null && records.size()>0)) {
                        // The table is emptied first, so after a good response it holds exactly
                        // the employees in this response.
                        DatabaseManager.getInstance().execSql(WellnessReportedEmployeeEntity.getClearStatement());


                        DatabaseManager.getInstance().insertAll(records);
                    }


                }

            }

            // Nothing happens on completion; all storing is done in onResponse.
            @Override
            public void onComplete(int responseCode, String responseContent, String error)
            {

            }
        });
    }

    /**
     * Downloads lookup data from server, clears local cache and replaces it with downloaded data
     */

    public void syncWellnessLookups()
    {
        Log.v(syncTag, "Sync Wellness Lookups started");

        HttpClient client = HttpClient.getInstance();

        // Only one lookup download runs at a time. A call made while one is pending, or while
        // offline, returns without doing anything.
        if (( lookupSyncsRunning == 0) && client.isConnected())
        {
            lookupSyncsRunning++;

            String urlString = String.format("%s%s",
                    AppConfig.getInstance().getServerUrl(), "/papi/wellness/lookups");

            Log.v(syncTag, "Sync Wellness Lookups URL: " + urlString);

            client.sendRequest(urlString, new HttpClient.ResponseCallback()
            {

                WellnessLookupEntity.WellnessLookups records;
                @Override
                public void onResponse(int responseCode, String responseContent, String error)
                {
                    Log.v(syncTag, "Sync Wellness Lookups, : response received.");

                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        // Parse the lookup dataset returned by the web service
                        final Gson _gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd")
                                .registerTypeAdapter(WellnessLookupEntity.WellnessLookups.class, new WellnessLookupEntity.WelnessLookupDeserializer())
                                .create();
                        // The registered deserializer builds the WellnessLookups object, reading
                        // dates as yyyy-MM-dd. Gson returns null for an empty body, which the
                        // check below treats like an empty list.
                        records = _gson.fromJson(responseContent, WellnessLookupEntity.WellnessLookups.class);
                        if((records != null  && records.lookups.size()>0)) {
                            Log.v(syncTag, "Sync Wellness Lookups, records prepared for DB: " + String.valueOf(records.lookups.size()));

                            // Both the lookup table and the wellness employee table are emptied,
                            // then only records.lookups is inserted. Nothing is cleared when the
                            // response has no lookups, so an empty download keeps the old cache.
                            DatabaseManager.getInstance().execSql(WellnessLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(WellnessEmployeeEntity.getClearStatement());

                            Boolean result = DatabaseManager.getInstance().insertAll(records.lookups);

                            Log.v(syncTag, "Sync Wellness Lookups Result of Insert Transaction: " + result);
                            // This broadcast and the one in onComplete both fire for the same
                            // successful download, so listeners receive lookupsupdated twice.
                            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.lookupsupdated");

                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }

                }

                @Override
                public void onComplete(int responseCode, String responseContent, String error)
                {
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        if (records != null && records.lookups.size() > 0)
                        {
                            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.lookupsupdated");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                    // Released for every response code, so the next call can start a new download.
                    lookupSyncsRunning--;
                }
            });
        }
    }

    public void onSyncFinished(Boolean success){
        /* Sync the lookup tables, and the employees if the sync succeeded */
        syncWellnessLookups();
        if(success)
            LookupSyncManager.getInstance().syncEmployees();
    }

    /**
     * Rebuilds the previously-reported lookup table from one employee's local checks. The table is
     * emptied before the id check, so a null or zero id leaves it empty and returns false.
     */
    public Boolean refreshPreviouslyReportedLookups(Long employeeId) {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        dbManager.execSql(WellnessPreviouslyReportedLookupEntity.getClearStatement());


        if (employeeId == null || employeeId == 0L) {

            return false;
        }
        String description = "";
        WellnessPreviouslyReportedLookupEntity re;
        // Each local check becomes one row: its server Id as text, or no Id when the check was
        // never synced, with its WellnessId as the description. An employee with no local checks
        // leaves the table empty and still returns true.
        ArrayList<WellnessEntity> lis = getWellnessByEmployeeId(employeeId);
        for (WellnessEntity val : lis) {
            re = new WellnessPreviouslyReportedLookupEntity();
            re.EmployeeId = employeeId;
            if (val.Id != null)
                re.Id = val.Id.toString();
            description = val.WellnessId;
            re.Description = description;
            dbManager.insertEntity(re);

        }
        return true;
    }


    /**
     * Clears all locally stored wellness data in one transaction
     */
    public void clearWellnessData()
    {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // All clears run between beginTransaction and endTransaction, with
        // markTransactionSuccessful called only after the last one.
        dbManager.beginTransaction();
        dbManager.execSql(WellnessActionTakenEntity.getClearStatement());
        dbManager.execSql(WellnessBodyPartsEntity.getClearStatement());
        dbManager.execSql(WellnessPreviouslyReportedLookupEntity.getClearStatement());
        dbManager.execSql(WellnessPreviouslyReportedEntity.getClearStatement());

        dbManager.execSql(WellnessEmployeeEntity.getClearStatement());

        dbManager.execSql(WellnessEntity.getClearStatement());

        // Lookups and the reported-employee list are wiped as well. They stay empty until
        // syncWellnessLookups and syncInvolvedEmployees run again.
        dbManager.execSql(WellnessLookupEntity.getClearStatement());

        dbManager.execSql(WellnessReportedEmployeeEntity.getClearStatement());

        dbManager.markTransactionSuccessful();
        dbManager.endTransaction();

    }

    /**
     * Clears the previously reported entries stored for the given wellness entity
     */
    public void clearPreviousEmployeesForEntity(String entityId)
    {
        String sql = WellnessPreviouslyReportedEntity.clearPreviousEmployeesForEntityId();
        // The entity id is bound as a query argument rather than inserted into the SQL text.
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{entityId});
    }

    /**
     * Collects the ids of the employees with a wellness check in the current week
     * and of the reported employees
     */
    public ArrayList getReportedEmployeeIds(){
        // Collects employee ids as strings from two sources: column 0 of the
        // fetchEmployeesForAssessmentDateOfTheWeek query and column 2 of the reported-employee
        // query. An id found in both appears twice, which the contains checks that use this list
        // do not mind.
        ArrayList reportedEmployeesList = new ArrayList();
        Cursor c = DatabaseManager.getInstance().rawQuery(WellnessEntity.fetchEmployeesForAssessmentDateOfTheWeek());
        // Each cursor is closed in its own finally block, even when reading it throws.
        try {
            while (c.moveToNext()) {
                reportedEmployeesList.add(c.getString(0));
            }
        }finally {
            c.close();
        }

        c = DatabaseManager.getInstance().rawQuery(WellnessReportedEmployeeEntity.getSQLStatementForReportedEmployees());
        try {
            while (c.moveToNext()) {
                reportedEmployeesList.add(c.getString(2));
            }
        }finally {
            c.close();
        }
        return reportedEmployeesList;
    }

    /**
     * Builds an option from the reported employees
     */
    private ArrayList getReportedEmployeeOptions(){
        ArrayList reportedEmployeeIds = new ArrayList();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(WellnessReportedEmployeeEntity.getSQLStatementForReportedEmployees(), new String[0]);
        try {
            if (c.moveToNext()) {
                WellnessReportedEmployeeEntity reportedEmployeeEntity = new WellnessReportedEmployeeEntity(c);
                Option option = new Option();
                option.id = String.valueOf(reportedEmployeeEntity.Id);
                option.title = reportedEmployeeEntity.Description;
                option.value = String.valueOf(reportedEmployeeEntity.Id);
                reportedEmployeeIds.add(option);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            c.close();
        }

        return reportedEmployeeIds;
    }

    /**
     * Fetches the locally stored wellness checks of the given employee
     */
    private ArrayList getWellnessByEmployeeId(Long employeeId){
        ArrayList wellnessList = new ArrayList();
        String wellnessQuery = WellnessEntity.getSQLStatementListByEmployeeId();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(wellnessQuery, new String[]{employeeId.toString()});
        try {
            while (c.moveToNext()) {
                WellnessEntity wellnessEntity = new WellnessEntity(c);
                wellnessList.add(wellnessEntity);
            }
        } finally {
            c.close();
        }
        return wellnessList;
    }
    /**
     * Fetches a list of wellness check employees
     * @return wellness check employees option list
     */
    public ArrayList getUnreportedEmployeeOptions(Long employeeId) {
        // Lists active employees from the by-location table as options. Anyone in
        // getReportedEmployeeIds is left out, and then anyone in getReportedEmployeeOptions is
        // removed.
        ArrayList employeeOptions = new ArrayList();
        String sql = EmployeeEntityByLocation.selectStatementByEmployeeNameWithIdIsEmploymentActive();

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);

        try {
            while (c.moveToNext()) {
                EmployeeEntityByLocation empEntity = new EmployeeEntityByLocation(c);
                // getReportedEmployeeIds reruns its two queries for every employee row, so N
                // employees cost 2N extra queries.
                if(!WellnessManager.getInstance().getReportedEmployeeIds().contains(empEntity.Id.toString())) {
                    Option option = new Option();
                    option.id = String.valueOf(empEntity.Id);
                    option.title = empEntity.EmployeeNamewithId;
                    option.value = String.valueOf(empEntity.Id);
                    employeeOptions.add(option);
                }
            }
        } finally {
            c.close();
        }
        ArrayList reportedEmployeeOptions = getReportedEmployeeOptions();
        if(reportedEmployeeOptions!=null){
            for (Object reportedEmployee : reportedEmployeeOptions) {
                for (Iterator<Option> iterator = employeeOptions.iterator(); iterator.hasNext(); ) {
                    Option option = iterator.next();
                    // Ids are compared ignoring case, and the iterator's remove lets the list
                    // shrink while it is being walked.
                    if (option.id.equalsIgnoreCase(((Option)reportedEmployee).id)) {
                        // Remove the current element from the iterator and the list.
                        iterator.remove();
                    }
                }
            }
        }
        return employeeOptions;
    }

    /**
     * Returns the WellnessEmployeeEntity rows that the SQL from getSQLStatementEmployeesFiltered
     * selects for filter, minus employees already in getReportedEmployeeIds, which is rebuilt for
     * every row.
     */
    public ArrayList getFilteredEmployees(WellnessEmployeeFilter filter)
    {
        ArrayList filteredEmployeeList = new ArrayList();


        String sql = WellnessEmployeeEntity.getSQLStatementEmployeesFiltered(filter);

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);
        try
        {
            while (c.moveToNext()) {

                WellnessEmployeeEntity empEntity = new WellnessEmployeeEntity(c);
                if(!WellnessManager.getInstance().getReportedEmployeeIds().contains(empEntity.Id.toString()))
                    filteredEmployeeList.add(empEntity);

            }
        }
        finally
        {
            c.close();
        }
        return filteredEmployeeList;
    }

    /**
     * Reads every row of the actual-supervisors query into a UserByLocationEntity, in the order
     * the SQL returns them.
     */
    public ArrayList getSupervisors() {
        ArrayList supervisorList = new ArrayList();
        String sql = UserByLocationEntity.Companion.getSQLStatementActualSupervisors();

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);

        try {
            while (c.moveToNext()) {
                UserByLocationEntity uBLEntity = new UserByLocationEntity(c);
                supervisorList.add(uBLEntity);
            }
        } finally {
            c.close();
        }
        return supervisorList;
    }

    /**
     * Turns every previously-reported lookup row into an Option. Its id and value are both the Id
     * as text and its title is the description, read through WellnessPreviouslyReportedEntity's
     * cursor constructor.
     */
    public ArrayList getPreviouslyReportedOptions(){
        ArrayList prevReportedList = new ArrayList();


        String sql = WellnessPreviouslyReportedLookupEntity.getSQLStatementLookup();

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);

        try {
            while (c.moveToNext())
            {
                WellnessPreviouslyReportedEntity prevReported = new WellnessPreviouslyReportedEntity(c);

                Option option = new Option();

                option.id = AppUtils.longToString(prevReported.Id);
                option.title = prevReported.Description;
                option.value = AppUtils.longToString(prevReported.Id);

                prevReportedList.add(option);
            }
        }
        finally
        {
            c.close();
        }

        return prevReportedList;
    }

    /**
     * Finds a check by its local EntityId and returns the first match, or null when none is
     * stored.
     */
    public WellnessEntity getWellnessByEntityId(String entityId)
    {
        WellnessEntity record = null;

        // A null filter asks for the unfiltered statement.
        String sql = WellnessEntity.selectStatementByIdWithFilter(null);

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{entityId});

        try
        {
            if (c.moveToNext())
            {
                record = new WellnessEntity(c);
            }
        }  finally
        {
            c.close();
        }

        return record;
    }


    /**
     * Retrieves a wellness check at the given index, ordered from newest to oldest (nth most recent)
     */
    public WellnessEntity getWellnessByIndex(Long index)
    {
        // Passing no filter makes the index count over all stored checks.
        return getWellnessByIndexWithFilter(index, null);
    }

    /**
     * Retrieves a wellness check at the given index, ordered from newest to oldest (nth most recent)
     * using the provided filter
     */
    public WellnessEntity getWellnessByIndexWithFilter(Long index, WellnessFilter filter)
    {
        WellnessEntity wellnessEntity = null;

        // The index is placed into the SQL text. An index at or beyond the row count finds no row
        // and returns null, so with three rows index 3 gives null.
        String sql = WellnessEntity.selectStatementByIndexWithFilter(index, filter);

        Cursor c = DatabaseManager.getInstance().rawQuery(sql);

        try
        {
            if (c.moveToNext())
            {
                wellnessEntity = new WellnessEntity(c);
            }
        }  finally
        {
            c.close();
        }

        return wellnessEntity;
    }

    /**
     * Retrieves a wellness check at the given index, ordered from newest to oldest (nth most recent)
     * using the provided filter
     */
    public WellnessEntity getWellnessByIndexWithFilter5(Long index, WellnessFilter filter)
    {
        WellnessEntity wellnessEntity = null;

        // Works like getWellnessByIndexWithFilter except that the SQL comes from
        // selectStatementByIndexWithFilter5.
        String sql = WellnessEntity.selectStatementByIndexWithFilter5(index, filter);

        Cursor c = DatabaseManager.getInstance().rawQuery(sql);

        try
        {
            if (c.moveToNext())
            {
                wellnessEntity = new WellnessEntity(c);
            }
        }  finally
        {
            c.close();
        }

        return wellnessEntity;
    }

    /**
     * The value in index is bound as the server Id argument. Returns null when no local row has
     * that Id.
     */
    public WellnessEntity getWellnessByServerId(Long index)
    {
        WellnessEntity wellnessEntity = null;

        String sql = WellnessEntity.selectStatementByServerIdWithFilter(null);

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[] {index.toString()});

        try
        {
            if (c.moveToNext())
            {
                wellnessEntity = new WellnessEntity(c);
            }
        }  finally
        {
            c.close();
        }

        return wellnessEntity;
    }

    /**
     * Counts all stored checks. The sync methods use the count to find the last index.
     */
    public Long getWellnessCount()
    {
        return countWellness(null);
    }
    /**
     * Reads column 0 of the first row of the count query, and returns 0 when the cursor is empty.
     */
    public Long countWellness(WellnessFilter filter)
    {
        Long count=0L;
        String sql = WellnessEntity.countStatementWithFilter(filter);
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);
        try
        {
            if (c.moveToNext())
            {
                count = c.getLong(0);
            }
        }  finally
        {
            c.close();
        }
        return count;
    }

    /**
     * Counts the wellness checks matching the provided filter
     */
    public Long countWellnessWithFilter(WellnessFilter filter)
    {
        // Builds its SQL with selectStatementByIndexWithFilterforCount rather than
        // countStatementWithFilter, then reads the result the same way countWellness does.
        Long count=0L;
        String sql = WellnessEntity.selectStatementByIndexWithFilterforCount(filter);
        Cursor c = DatabaseManager.getInstance().rawQuery(sql);
        try
        {
            if (c.moveToNext())
            {
                count = c.getLong(0);
            }
        }  finally
        {
            c.close();
        }

        return count;
    }

    /**
     * Returns the description of the lookup row matching both id and type. It returns null when
     * either argument is null or no row matches, and buildBodyParts and buildActionsTaken treat
     * that null as an unknown id.
     */
    public String getLookupDescription(Long id, Long type)
    {
        String description = null;

        if ((id == null) || (type == null))
        {
            return null;
        }

        String sql = WellnessLookupEntity.getSQLStatementLookupByIdAndType();

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{id.toString(), type.toString()});

        try
        {
            if (c.moveToNext())
            {
                WellnessLookupEntity record = new WellnessLookupEntity(c);
                description = record.Description;
            }
        }  finally
        {
            c.close();
        }

        return description;
    }

    /**
     * A null id returns null. Otherwise it returns the first matching user-by-location row's
     * description, or null when there is none.
     */
    public String getUserDescription(Long id)
    {
        String description = null;
        if (id == null)
        {
            return null;
        }
        String sql = UserByLocationEntity.Companion.getSQLStatementLookupByIdAndType();

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{id.toString()});
        try
        {
            if (c.moveToNext())
            {
                UserByLocationEntity record = new UserByLocationEntity(c);
                description = record.getDescription();
            }
        }  finally
        {
            c.close();
        }

        return description;
    }

    /**
     * Returns the name-with-id text from the first row of the getEmployeesByName query bound to
     * id, or null when no row matches.
     */
    public String getEmployeeNameWithId(Long id)
    {
        String description = null;
        if (id == null)
        {
            return null;
        }
        String sql = EmployeeEntityByLocation.getEmployeesByName();

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql,new String[] { String.valueOf(id)}  );
        try
        {
            if (c.moveToNext())
            {
                EmployeeEntityByLocation record = new EmployeeEntityByLocation(c);
                description = record.EmployeeNamewithId;
            }
        }  finally
        {
            c.close();
        }

        return description;
    }

    /**
     * Unlike getUserDescription there is no null check, so id must be non-null. Returns the whole
     * row, or null when the user has none.
     */
    public UserByLocationEntity getUserByLocation(Long id)
    {

        UserByLocationEntity userByLocation = null;

        String sql = UserByLocationEntity.Companion.getSQLStatementLookupByIdAndType();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{id.toString()});
        try
        {
            if (c.moveToNext())
            {
                userByLocation = new UserByLocationEntity(c);
            }
        }  finally
        {
            c.close();
        }
        return userByLocation;
    }

    public ArrayList getPreviouslyReportedOptionsExcluding(String wellnessEntityId){
        ArrayList prevReportedList = new ArrayList();
        // A null id returns an empty list without running a query.
        if(wellnessEntityId != null) {


            // Lists the previously-reported lookups that this statement selects when given the
            // entity id. The Option mapping is the same as in getPreviouslyReportedOptions.
            String sql = WellnessPreviouslyReportedLookupEntity.getSQLStatementListWithoutParticularWellnessEntityId();

            // logic to retrieve the entities
            Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{wellnessEntityId});

            try {
                while (c.moveToNext()) {
                    WellnessPreviouslyReportedEntity prevReported = new WellnessPreviouslyReportedEntity(c);

                    Option option = new Option();

                    option.id = AppUtils.longToString(prevReported.Id);
                    option.title = prevReported.Description;
                    option.value = AppUtils.longToString(prevReported.Id);

                    prevReportedList.add(option);
                }
            } finally {
                c.close();
            }
        }

        return prevReportedList;
    }

    /**
     * Returns the previously reported rows attached to a check through its local EntityId.
     */
    public ArrayList getPreviouslyReportedByWellnessEntityId(String wellnessEntityId)
    {
        ArrayList prevReportedList = new ArrayList();

        String sql = WellnessPreviouslyReportedEntity.getSQLStatementListByWellnessEntityId();

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{wellnessEntityId});

        try
        {
            while (c.moveToNext())
            {
                WellnessPreviouslyReportedEntity prevReported = new WellnessPreviouslyReportedEntity(c);

                prevReportedList.add(prevReported);
            }
        }
        finally
        {
            c.close();
        }

        return prevReportedList;
    }

    /**
     * Converts each stored Id to text, the form that buildPreviouslyReported parses back, so the
     * two round-trip.
     */
    public ArrayList getPreviouslyReportedIds(String wellnessEntityId)
    {
        ArrayList prevReportedList = new ArrayList();
        for (Object oPreviousReported : getPreviouslyReportedByWellnessEntityId(wellnessEntityId))
        {
            WellnessPreviouslyReportedEntity previousReported =
                    (WellnessPreviouslyReportedEntity) oPreviousReported;
            // A stored row whose Id is null throws a NullPointerException here.
            prevReportedList.add(previousReported.Id.toString());
        }
        return prevReportedList;
    }

    /**
     * id must be non-null. Returns the first matching lookup row's description, or null.
     */
    public String getPreviouslyReportedDescription(Long id)
    {
        String description = null;

        String sql = WellnessPreviouslyReportedLookupEntity.getSQLStatementLookupById();

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{id.toString()});

        try
        {
            if (c.moveToNext())
            {
                WellnessPreviouslyReportedLookupEntity record = new WellnessPreviouslyReportedLookupEntity(c);
                description = record.Description;
            }
        }  finally
        {
            c.close();
        }

        return description;

    }

    /**
     * Returns the action-taken rows stored for the check's local EntityId.
     */
    public ArrayList getActionsTakenByWellnessEntityId(String wellnessEntityId)
    {
        ArrayList actionsTakenList = new ArrayList();

        String sql = WellnessActionTakenEntity.getSQLStatementListByWellnessEntityId();

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{wellnessEntityId});

        try
        {
            while (c.moveToNext())
            {
                WellnessActionTakenEntity actionTaken = new WellnessActionTakenEntity(c);

                actionsTakenList.add(actionTaken);
            }
        }
        finally
        {
            c.close();
        }

        return actionsTakenList;
    }

    /**
     * Gives the text form of each Id, which buildActionsTaken parses back.
     */
    public ArrayList getActionsTakenIds(String wellnessEntityId)
    {
        ArrayList actionsTakenList = new ArrayList();
        for (Object oActionTaken : getActionsTakenByWellnessEntityId(wellnessEntityId))
        {
            WellnessActionTakenEntity actionTaken =
                    (WellnessActionTakenEntity) oActionTaken;
            actionsTakenList.add(actionTaken.Id.toString());
        }
        return actionsTakenList;
    }

    /**
     * Returns the body-part rows stored for the check's local EntityId.
     */
    public ArrayList getBodyPartsByWellnessEntityId(String wellnessEntityId)
    {
        ArrayList bodyPartsList = new ArrayList();

        String sql = WellnessBodyPartsEntity.getSQLStatementListByWellnessEntityId();

        // logic to retrieve the entities
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{wellnessEntityId});

        try
        {
            while (c.moveToNext())
            {
                WellnessBodyPartsEntity bodyPart = new WellnessBodyPartsEntity(c);

                bodyPartsList.add(bodyPart);
            }
        }
        finally
        {
            c.close();
        }

        return bodyPartsList;
    }

    /**
     * Gives the text form of each Id, which buildBodyParts parses back.
     */
    public ArrayList getBodyPartsIds(String wellnessEntityId)
    {
        ArrayList bodyPartsList = new ArrayList();
        for (Object oBodyPart : getBodyPartsByWellnessEntityId(wellnessEntityId))
        {
            WellnessBodyPartsEntity bodyPart =
                    (WellnessBodyPartsEntity) oBodyPart;
            bodyPartsList.add(bodyPart.Id.toString());
        }
        return bodyPartsList;
    }

    /**
     * Removes the check locally by EntityId and queues a DELETE only when a row was actually
     * removed. A check already gone locally returns false and queues nothing.
     */
    public Boolean deleteWellnessCheck(WellnessEntity wellnessEntity)
    {
        String entityId = wellnessEntity.EntityId;
        Long index = wellnessEntity.Id;

        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        String token = SecureSettings.getInstance().getConfigValue("auth_token");

        // scopeSeed stays 0 when no user is logged in, and is the user's Location otherwise.
        long scopeSeed = 0L;
        if (currentUser != null)
        {
            scopeSeed = currentUser.Location;
        }

        // action to remove the entity from the database
        int deleteCount = DatabaseManager.getInstance().deleteRows("wellnesscheck", "EntityId", entityId);

        // The constructor's trigger has already removed the check's body parts and actions taken
        // along with the row.
        if (deleteCount > 0)
        {
            String metadata;
            // The metadata carries the server Id and the current user's Id. A check that was never
            // synced has a null Id, which %d writes as null, giving {"Id": null, "UserId": 7}.
            metadata = String.format("{\"Id\": %d, \"UserId\": %d}", index, SecurityProvider.getInstance().getCurrentUser().Id);

            // queueEntity takes the EntityId before 27L, while enqueueEntity in addWellnessCheck
            // takes 27L first.
            Boolean success = OutboxManager.getInstance().queueEntity(OutboxEntity.Actions.DELETE,
                    metadata,
                    "WellnessCheck",
                    wellnessEntity.EntityId,
                    27L,
                    token,
                    scopeSeed);

            return success;
        }
        else
        {
            return false;
        }
    }

    /**
     * Called with the server Id and WellnessId issued for the local check named by EntityID.
     * Nothing happens when that check is not stored locally.
     */
    public void assignWellnessId(Long id, String wellnessAssessmentId, String EntityID)
    {
        WellnessEntity wellnessEntity = getWellnessByServerId(id);
        WellnessEntity wellnessAssessmentEntity = getWellnessByEntityId(EntityID) ;
        if(wellnessAssessmentEntity != null)
        {
            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.wellnessidassigned");
            // If another local row already holds this server Id under a different EntityId, the
            // local copy is deleted. For example, if check A is assigned Id 500 but a sync already
            // stored row B with Id 500, A is removed and the broadcast carries no EntityId.
            if(wellnessEntity != null && wellnessEntity.EntityId != null && !wellnessEntity.EntityId.equals(wellnessAssessmentEntity.EntityId)){
                DatabaseManager.getInstance().execSql(WellnessEntity.deleteByEntityIdStatement(EntityID));
            }
            else
            {
                // Otherwise the row takes the server Id and WellnessId, and the broadcast names
                // its EntityId.
                DatabaseManager.getInstance().execSql(WellnessEntity.updateIdAndWellnessIdStatement(id,wellnessAssessmentId, EntityID));
                intent.putExtra("EntityId", wellnessAssessmentEntity.EntityId);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }
    /**
     * Stores only the parent row and queues an ADD whose payload has empty action, body-part and
     * previously-reported lists, as used by addWellnessChecksForEmployees.
     */
    public Boolean addWellnessCheck(WellnessEntity wellnessEntity)
    {
        // create an outbox queue item
        OutboxEntity.Actions outboxAction = OutboxEntity.Actions.ADD;

        ArrayList records = new ArrayList(1);
        records.add(wellnessEntity);

        ArrayList<WellnessActionTakenEntity> AT_records =  new ArrayList(0);

        ArrayList<WellnessBodyPartsEntity> BP_records = new ArrayList(0);

        ArrayList<WellnessPreviouslyReportedEntity> PR_Records = new ArrayList(0);

        Boolean insertAll = DatabaseManager.getInstance().insertAll(records);

        // Nothing is queued when the insert fails, so the outbox only receives checks that were
        // stored.
        if (insertAll)
        {
            // create web request body for the insert
            final GsonBuilder gsonBuilder = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .registerTypeAdapter(WellnessEntity.class, new WellnessEntity.WellnessEntitySerializer())
                    .registerTypeAdapter(WellnessActionTakenEntity.class, new WellnessActionTakenEntity.WellnessActionTakenEntitySerializer())
                    .registerTypeAdapter(WellnessBodyPartsEntity.class, new WellnessBodyPartsEntity.WellnessBodyPartsEntitySerializer())
                    .registerTypeAdapter(WellnessPreviouslyReportedEntity.class, new WellnessPreviouslyReportedEntity.WellnessPreviouslyReportedEntitySerializer())
                    .registerTypeAdapter(WellnessEntity.WellnessEntityWithActionsAndBodyPartsAndPrevReports.class,
                            new WellnessEntity.WellnessEntityWithActionsAndBodyPartsAndPrevReportsSerializer())
                    ;

            final Gson _gson = gsonBuilder.create();

            // The wrapper serializer combines the check with its three child lists into one JSON
            // body. serializeNulls makes null fields appear in it too.
            String payload = _gson.toJson(new WellnessEntity.WellnessEntityWithActionsAndBodyPartsAndPrevReports(wellnessEntity,AT_records,BP_records,PR_Records));

            Log.v("ModuleWellnessManager", payload);

            UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();

            long scopeSeed = 0L;
            if (currentUser != null)
            {
                scopeSeed = currentUser.Location;
            }
            String token = SecureSettings.getInstance().getConfigValue("auth_token");
            // Uses enqueueEntity here, not queueEntity as in saveWellnessCheck and
            // deleteWellnessCheck, and passes 27L before the EntityId.
            Boolean success = OutboxManager.getInstance().enqueueEntity(outboxAction,
                    payload,
                    "WellnessCheck",
                    27L,
                    wellnessEntity.EntityId,
                    token,
                    scopeSeed);

            return success;
        }

        return false;
    }


    /**
     * Stores a check with its children in one insertAll call, then queues UPDATE for a check
     * already Saved or ADD for a new one. Null child lists are sent as empty lists.
     */
    public Boolean saveWellnessCheck(WellnessEntity wellnessEntity, ArrayList actionsTaken, ArrayList bodyParts, ArrayList previouslyReported)
    {
        OutboxEntity.Actions outboxAction = wellnessEntity.Saved ? OutboxEntity.Actions.UPDATE : OutboxEntity.Actions.ADD;
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        long scopeSeed = 0L;
        if (currentUser != null)
        {
            scopeSeed = currentUser.Location;
        }

        String token = SecureSettings.getInstance().getConfigValue("auth_token");

        // Only a saved check gets the updated-by stamps. A new check keeps the created fields set
        // by fillNewWellnessDefaults.
        if (wellnessEntity.Saved)
        {
            wellnessEntity.UpdatedAt = Calendar.getInstance().getTime();
            wellnessEntity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            wellnessEntity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;

            Date now = new Date();

            final DateFormat httpDF = BaseEntity.getDateFormatWithTimeWithUTC();
            httpDF.format(now);
            // UpdatedUTCDate holds its own new Date, taken just after UpdatedAt.
            wellnessEntity.UpdatedUTCDate = now;

        }

        ArrayList records = new ArrayList();
        records.add(wellnessEntity);

        ArrayList<WellnessActionTakenEntity> AT_records =  new ArrayList(0);
        ArrayList<WellnessBodyPartsEntity> BP_records = new ArrayList(0);
        ArrayList<WellnessPreviouslyReportedEntity> PR_Records = new ArrayList(0);

        // Children are appended after the parent in records, and the same lists become the payload
        // lists, so the stored rows and the sent rows come from the same objects.
        if(actionsTaken != null){
            records.addAll(actionsTaken);
            AT_records = actionsTaken;
        }
        if(bodyParts != null){
            records.addAll(bodyParts);
            BP_records = bodyParts;
        }
        if(previouslyReported != null){
            records.addAll(previouslyReported);
            PR_Records = previouslyReported;
        }

        Boolean insertAll = DatabaseManager.getInstance().insertAll(records);

        if (insertAll)
        {
            // create web request body for the insert
            final GsonBuilder gsonBuilder = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .registerTypeAdapter(WellnessEntity.class, new WellnessEntity.WellnessEntitySerializer())
                    .registerTypeAdapter(WellnessActionTakenEntity.class, new WellnessActionTakenEntity.WellnessActionTakenEntitySerializer())
                    .registerTypeAdapter(WellnessBodyPartsEntity.class, new WellnessBodyPartsEntity.WellnessBodyPartsEntitySerializer())
                    .registerTypeAdapter(WellnessPreviouslyReportedEntity.class, new WellnessPreviouslyReportedEntity.WellnessPreviouslyReportedEntitySerializer())
                    .registerTypeAdapter(WellnessEntity.WellnessEntityWithActionsAndBodyPartsAndPrevReports.class,
                            new WellnessEntity.WellnessEntityWithActionsAndBodyPartsAndPrevReportsSerializer())
                    ;

            final Gson _gson = gsonBuilder.create();

            String payload = _gson.toJson(new WellnessEntity.WellnessEntityWithActionsAndBodyPartsAndPrevReports(wellnessEntity,AT_records,BP_records,PR_Records));

            Log.v("ModuleWellnessManager", payload);


            // Queued only after the insert succeeded. The outbox call's result is returned as the
            // method's result.
            Boolean success = OutboxManager.getInstance().queueEntity(outboxAction,
                    payload,
                    "WellnessCheck",
                    wellnessEntity.EntityId,
                    27L,
                    token,
                    scopeSeed);

            return success;
        }

        return false;
    }

}
