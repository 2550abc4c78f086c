/*
 * Keeps a local database of observations, their behaviors, observers, individuals observed and
 * linked action items in step with a server, and answers the UI's queries over that data. One
 * instance, built in a static block, creates the tables, a delete trigger and two indexes when it
 * is constructed. syncAll, syncOlderObservations and syncNewerObservations derive query strings
 * from the stored rows and pass them to syncObservations, which sends one GET per query and, in
 * each callback, parses the response into a single entity list for one bulk insert before applying
 * the server's deletions. The inherited activeCount counts requests in flight and blocks a new
 * list sync until it is back to zero. Local edits go through saveObservation and
 * deleteObservation, which write the database first and queue an outbox record only if that write
 * succeeds, while the visibility helpers read module settings to show, hide or require form
 * controls.
 */
package com.quarivo.mobilepro.modules.bbs;

import com.google.gson.GsonBuilder;

import app.capa.actionitem.ActionItemDetailFragment;

import app.res2.DrawableRes;

import app.controls.adapter.ControlAdapter;
import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.bbs.BBSBehaviorEntity;
import com.quarivo.mobilepro.data.bbs.BBSEntity;
import com.quarivo.mobilepro.data.bbs.BBSLookupEntity;
import com.quarivo.mobilepro.data.bbs.BBSWorkAreaBehaviorsEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.bbs.BBSBehaviorComponent;

import app.calendar.CalendarActionItemRepository;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.DateRangeFilter.DateRanges;
import app.core.SecureSettings;
import app.core.HttpClient;
import app.core.DatabaseManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecurityProvider;
import app.core.LocationResetManager;
import app.core.LookupSyncManager;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BbsSyncHelper, whose activeCount counter, syncTag log tag and notification helpers the
 * sync methods below rely on.
 */
public class BBSManager extends BbsSyncHelper {
    /**
     * Eager singleton: the static block assigns it when the class is first loaded, so the
     * constructor's table and trigger setup runs once, before any getInstance call returns.
     */
    static private BBSManager instance;
    /**
     * Set to true only after every create, trigger and index statement in the constructor has been
     * issued.
     */
    private boolean initialized = false;
    /**
     * Lazily filled cache for getDefaultObservationType; this class assigns it only while it is
     * null, so once found it is kept even if the setting changes later.
     */
    public BBSLookupEntity defaultObservationType;
    private Context context = null;
    /**
     * Stays null until loadFeedbackRequired reads the setting.
     */
    private Boolean feedbackRequired = null;
    /**
     * Field initializers run before the constructor body, so this is read from secure settings
     * first. syncAll sends it as lastSynced, and syncObservations moves it forward after a
     * successful full sync.
     */
    private Date lastSyncDate = SecureSettings.getInstance().getConfigDate("lastSyncBBS");

    static {
        instance = new BBSManager();
    }

    /*!
     Singleton
     */
    private BBSManager() {
        // Kept so the sync callbacks and assignId can send local broadcasts without a Context
        // being passed in.
        context = AppContextHolder.getInstance().getContext();
        DatabaseManager m = DatabaseManager.getInstance();
        // The tables must exist before the trigger and indexes below, which refer to bbs,
        // bbs_behavior and bbslookups.
        m.execSql(BBSEntity.getCreateStatement());
        m.execSql(BBSBehaviorEntity.getCreateStatement());
        m.execSql(BBSLookupEntity.getCreateStatement());
        m.execSql(BBSWorkAreaBehaviorsEntity.getCreateStatement());

        // When a bbs row is deleted, the trigger removes the behavior rows whose
        // ObservationEntityId equals that row's EntityId. A delete by server Id during sync
        // therefore also clears its behaviors, with no separate behavior delete needed.
        String itemDelSql = "create trigger if not exists bbsdelete after delete on bbs for each row begin delete from bbs_behavior where ObservationEntityId=old.EntityId;end";
        m.execSql(itemDelSql);

        // Index over ObservationDate in case-insensitive ascending order, for queries that sort
        // observations by date.
        String indexSql = "create index if not exists BBSDefaultSortOrderIndex on bbs (ObservationDate collate nocase asc)";
        m.execSql(indexSql);

        // Index over (Id, Type), the pair that the lookup queries by id and type filter on.
        String indexSql2 = "create index if not exists BBSLookupsIdTypeIndex on bbslookups (Id, Type)";
        m.execSql(indexSql2);

        initialized = true;
    }

    /*!
    Static methods
     */
    static public BBSManager getInstance() {
        return instance;
    }

    /**
     * Clears all four tables inside one transaction. The transaction is marked successful before
     * endTransaction so the clears are committed together rather than rolled back.
     */
    public void clearAll() {
        DatabaseManager m = DatabaseManager.getInstance();
        m.beginTransaction();
        m.execSql(BBSLookupEntity.getClearStatement());
        m.execSql(BBSWorkAreaBehaviorsEntity.getClearStatement());
        m.execSql(BBSBehaviorEntity.getClearStatement());
        m.execSql(BBSEntity.getClearStatement());
        m.markTransactionSuccessful();
        m.endTransaction();
    }

    /*!
     * Sync observations from the BBS endpoint, one request per query.
     */
    private Boolean syncObservations(ArrayList<SyncQuery> queryStringParams) {
        // syncObservations returns true once the requests are sent; it returns false, with nothing
        // sent and no counters changed, when the guard below fails.
        HttpClient client = HttpClient.getInstance();

        Log.v(syncTag, "Sync BBS Observations started.");

        // Runs only when no request is in flight, the device is online and the outbox holds no
        // pending items for module 21, so server rows are not merged over local edits that are
        // still waiting to be sent.
        if( activeCount == 0 && client.isOnline() && OutboxManager.getInstance().getPendingCountForModule(21) == 0){
            // The same intent is broadcast now and again from each request's onComplete, so list
            // screens refresh when the sync starts and after every response.
            Intent refreshIntent = new Intent("com.quarivo.bbsentity.notification.listupdated");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
            Date now = Calendar.getInstance().getTime();
            showSyncNotification("BBS Sync", DrawableRes.notification_list, 21);
            // Each SyncQuery becomes its own request. activeCount and the location reset manager's
            // active op counter rise once per request here and fall once per request in
            // onComplete, so the two stay balanced.
            for (SyncQuery pair : queryStringParams) {
                activeCount++;
                LocationResetManager.Companion.getInstance().getActiveOps().getAndIncrement();
                // With a query such as "&dateFrom=a&dateTo=b&lastSynced=c", the URL is the base
                // URL plus "/papi/bbs/observations?&dateFrom=a&dateTo=b&lastSynced=c"; the leading
                // "&" comes from the query strings built by the sync methods.
                String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), "/papi/bbs/observations", pair.getQuery());
                Log.v(syncTag, "Sync BBS Observations Url: " + url);
                client.get(url, new HttpClient.ResponseCallback() {
                    // These lists belong to each callback instance, so concurrent requests never
                    // share them. records is a raw list because it mixes observations, behaviors,
                    // observers, individuals and action items for a single insertAll call.
                    private ArrayList records = new ArrayList<>();
                    private ArrayList<Long> deleteIds = new ArrayList<Long>();
                    private ArrayList<Long> actionItemDeleteIds = new ArrayList<Long>();
                    private ArrayList<Long> noPermissionIds = new ArrayList<>();

                    @Override
                    public void onResponse(int statusCode, String responseBody, String err) {
                        Log.v(syncTag, "Sync BBS Observations, begin response processing.");
                        // Any status other than 200 skips parsing, inserting and deleting
                        // entirely; onComplete still runs and still decrements the counters.
                        if (statusCode == 200) {
                            // Set when the JSON cannot be parsed; it keeps lastSyncDate from
                            // moving even if the records gathered before the failure are inserted.
                            boolean parseFailed = false;
                            try {
                                JSONObject json = new JSONObject(responseBody);
                                JSONArray deletedArray = null;
                                JSONArray dataArray = null;
                                JSONArray actionItemDeleteIdsArray = null;
                                JSONArray noPermissionArray = null;

                                // org.json's isNull is true both for a missing key and for an
                                // explicit JSON null, so each of the four arrays is optional and
                                // stays null when absent.
                                if( !json.isNull("Deleted") ) {
                                    deletedArray = json.getJSONArray("Deleted");
                                }
                                if( !json.isNull("Data") ) {
                                    dataArray = json.getJSONArray("Data");
                                }
                                if ( !json.isNull("DeletedActionItems") ) {
                                    actionItemDeleteIdsArray = json.getJSONArray("DeletedActionItems");
                                }
                                if( !json.isNull("isDeletedOrNoPermission") ) {
                                    noPermissionArray = json.getJSONArray("isDeletedOrNoPermission");
                                }
                                if (dataArray != null) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject nextObj = dataArray.getJSONObject(i);
                                        // Rows from list syncs get isSingleRecord 0, while
                                        // syncObservationByUid writes 1. countWithFilter2 and
                                        // findByIndexForDownload set the filter's single-record
                                        // flag to 0, so the list counts and indexes match these
                                        // rows.
                                        BBSEntity entity = new BBSEntity(nextObj);
                                        entity.isSingleRecord = 0L;
                                        records.add(entity);
                                        // getJSONArray throws JSONException when the key is
                                        // missing, which ends the whole parse loop and sets
                                        // parseFailed; records queued before that point are still
                                        // inserted below.
                                        JSONArray behaviors = nextObj.getJSONArray("Behaviors");
                                        for (int j = 0; j < behaviors.length(); j++) {
                                            JSONObject behaviorObj = behaviors.getJSONObject(j);
                                            BBSBehaviorEntity behaviorEntity = new BBSBehaviorEntity(behaviorObj);
                                            // Behaviors are linked by the observation's local
                                            // EntityId, the same key the delete trigger and
                                            // listBehaviors use.
                                            behaviorEntity.ObservationEntityId = entity.EntityId;
                                            records.add(behaviorEntity);
                                        }
                                        // Individuals observed
                                        JSONArray individualsObserved = nextObj.getJSONArray("IndividualsObserved");
                                        // clear any existing individuals observed
                                        deleteIndividualsObserved(entity.EntityId);
                                        // deleteIndividualsObserved has already run against the
                                        // database at this point, so the stored set is replaced by
                                        // the one queued here once insertAll succeeds.
                                        for (int j = 0; j < individualsObserved.length(); j++) {
                                            JSONObject individualObj = individualsObserved.getJSONObject(j);
                                            UserByPermissionEntity individualEntity = new UserByPermissionEntity(individualObj);
                                            individualEntity.setIndividualObservationEntityId(entity.EntityId);
                                            records.add(individualEntity);
                                        }

                                        JSONArray observers = nextObj.getJSONArray("Observers");
                                        // clear any existing observers
                                        deleteObservers(entity.EntityId);
                                        // The same replace pattern applies to observers: existing
                                        // rows are deleted immediately and the server's list is
                                        // queued for the insert.
                                        for (int j = 0; j < observers.length(); j++) {
                                            JSONObject obsrverObj = observers.getJSONObject(j);
                                            UserByPermissionEntity obsrverEntity = new UserByPermissionEntity(obsrverObj);
                                            obsrverEntity.setObservationEntityId(entity.EntityId);
                                            records.add(obsrverEntity);
                                        }

                                        // Action items of the observation
                                        JSONArray actionItemArray = nextObj.getJSONArray("ActionItems");
                                        // Each action item is serialized back to text and read
                                        // through a Gson JsonReader, because ParseFromJsonStream
                                        // consumes a stream. beginObject is called first so the
                                        // parser starts inside the item's object, and endObject
                                        // closes it afterwards.
                                        for (int j = 0; j < actionItemArray.length(); j++) {

                                            JSONObject actionItemObject = actionItemArray.getJSONObject(j);

                                            try {
                                                String actionItemString = actionItemObject.toString();
                                                ByteArrayInputStream inputStream = new ByteArrayInputStream(actionItemString.getBytes(StandardCharsets.UTF_8));
                                                InputStreamReader isReader = new InputStreamReader(inputStream);
                                                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(isReader);
                                                reader.beginObject();

                                                // Runs once for every action item in the array,
                                                // before that item's entities are queued, so any
                                                // local action items sourced from this observation's
                                                // behaviors are removed first.
                                                deleteActionItemsFor(entity.EntityId);

                                                List<? extends BaseEntity> calendarActionItemEntities;
                                                calendarActionItemEntities = CalendarActionItemEntity.ParseFromJsonStream(reader, false,false);

                                                for (BaseEntity calendarActionItem : calendarActionItemEntities) {
                                                    records.add(calendarActionItem);
                                                }

                                                reader.endObject();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // No action items left on the server: remove local ones
                                        if (actionItemArray.length() == 0) {
                                            DatabaseManager.getInstance().execSql(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(entity.EntityId));
                                        }
                                    }
                                }
                                // Server ids of deleted observations are only collected here; they
                                // are applied after the insert so that a row inserted and deleted
                                // in the same response ends up deleted.
                                if (deletedArray != null) {
                                    for (int i = 0; i < deletedArray.length(); i++) {
                                        Long next = deletedArray.getLong(i);
                                        deleteIds.add(next);
                                    }
                                }

                                if (actionItemDeleteIdsArray != null) {

                                    for (int i = 0; i < actionItemDeleteIdsArray.length(); i++) {
                                        Long next = actionItemDeleteIdsArray.getLong(i);
                                        actionItemDeleteIds.add(next);
                                    }
                                }

                                // Only collected here; below, a non-empty list clears the
                                // fragment's error code.
                                if (noPermissionArray != null ) {
                                    for (int i = 0; i < noPermissionArray.length(); i++) {
                                        Long next = noPermissionArray.getLong(i);
                                        noPermissionIds.add(next);
                                    }
                                }

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                parseFailed = true;
                            }
                            // ok starts true and every step ANDs into it. Because of
                            // short-circuiting, once insertAll returns false the bbs and action
                            // item deleteByIds calls are skipped, though deleteLocalObservations
                            // still runs.
                            Boolean ok = true;
                            if (records.size() > 0) {
                                Log.v(syncTag, "Sync BBS Observations, records prepared for DB: " + String.valueOf(records.size()));
                                // A single bulk insertAll call is made for everything parsed from
                                // this response.
                                Boolean result = DatabaseManager.getInstance().insertAll(records);
                                ok = result;
                                Log.v(syncTag, "Sync BBS Observations Result of Insert Transaction: " + result);
                            }
                            if (deleteIds.size() > 0) {
                                Log.v(syncTag, "Sync BBS Observations, ids to delete: " + String.valueOf(deleteIds.size()));
                                // Must run before deleteByIds: it finds each local row by server
                                // Id to reach its behaviors and their action items, and after the
                                // bbs delete those rows could no longer be found.
                                deleteLocalObservations(deleteIds);
                                ok = ok && DatabaseManager.getInstance().deleteByIds(deleteIds, "bbs", "Id");
                                Log.v(syncTag, "Sync BBS Observations Result of Delete Transaction: " + ok);
                            }

                            // Remove deleted ActionItems
                            if (actionItemDeleteIds != null && actionItemDeleteIds.size() > 0) {
                                timber.log.Timber.tag(syncTag).i("Sync BBS ActionItems, ids to delete: %s", String.valueOf(actionItemDeleteIds.size()));
                                ok = ok && DatabaseManager.getInstance().deleteByIds(actionItemDeleteIds, "calendaractionitem", "Id");
                                timber.log.Timber.tag(syncTag).i("Sync BBS ActionItems Result of Delete Transaction: %s", ok);
                            }

                            // Any non-empty no-permission list resets the fragment's
                            // bbsSourceErrorCode to null; syncObservationByUid sets the same field
                            // instead.
                            if (noPermissionIds != null && noPermissionIds.size() > 0) {
                                ActionItemDetailFragment.bbsSourceErrorCode = null;
                            }

                            // lastSyncDate moves forward only on a full sync that parsed completely
                            // and where every insert and delete step succeeded. It takes `now`,
                            // captured before any request was sent, so server changes made while
                            // the response was in flight fall inside the next lastSynced window.
                            if (pair.isFullSync() && ok && !parseFailed) {
                                lastSyncDate = now;
                                SecureSettings.getInstance().setConfigDate("lastSyncBBS", now);
                            }
                        }
                    }
                    // Runs for every request whatever its status. The request that brings
                    // activeCount back to zero cancels the sync notification.
                    @Override
                    public void onComplete(int statusCode, String responseBody, String err) {
                        // Has the sync returned a response for all queries?
                        activeCount--;
                        if( activeCount == 0 ) {
                            cancelNotificationAndNotifySyncEnded(21);
                        }
                        LocationResetManager.Companion.getInstance().getActiveOps().getAndDecrement();
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                    }
                });
            }
            return true;
        } else
            return false;
    }

    /**
     * For each server Id, finds the local observation and deletes its behaviors and their sourced
     * action items through hasBehaviors. Ids with no local row are skipped. The raw list is cast
     * element by element to Long.
     */
    private void deleteLocalObservations(ArrayList ids) {
        for (int i = 0; i < ids.size(); i++) {
            Long next = (Long) ids.get(i);
            BBSEntity entity = findById(next);
            if (entity != null) {
                hasBehaviors(entity.EntityId,true);
                // delete associated behaviors from behavior table
            }
        }
    }

    /**
     * Maps the CommentReqByAttribute setting onto the component's enum. "AtSafe", "AtRisk" and
     * "NA" map one to one; an unset setting defaults to "None", and that or any other value gives
     * NONE.
     */
    public static BBSBehaviorComponent.CommentRequirement getCommentRequirement() {
        String commentReq = ModuleSyncManager.getInstance().getSettingOrDefault("CommentReqByAttribute", 21L, "None");
        switch (commentReq) {
            case "AtSafe":
                return BBSBehaviorComponent.CommentRequirement.AT_SAFE;
            case "AtRisk":
                return BBSBehaviorComponent.CommentRequirement.AT_RISK;
            case "NA":
                return BBSBehaviorComponent.CommentRequirement.NA;
            default:
                return BBSBehaviorComponent.CommentRequirement.NONE;
        }
    }

    /**
     * True for any value other than "All". An unset setting defaults to "All", so it is false.
     */
    public static boolean isObservationTypeFiltered() {
        String setting = ModuleSyncManager.getInstance().getSettingOrDefault("ReportObservationTypeOptions", 21L, "All");
        return setting != null && setting.compareTo("All") != 0;
    }


    /**
     * Builds an unsaved observation in memory only; nothing is stored until saveObservation. The
     * current user must be non-null, because its Id and FullName are read below.
     */
    private BBSEntity createObservation(Long type) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        BBSEntity observation = new BBSEntity();

        // LocationId is set only when a current location is known; otherwise it keeps the entity's
        // default.
        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            observation.LocationId = location.Id;
        }
        observation.ObservationTypeId = type;

        // The observation date is the start of today, while CreatedAt below keeps the exact time
        // of creation.
        observation.ObservationDate = AppUtils.getStartOfToday();
        observation.ReportDataById = 1000L;

        String behaviorsObservedBy =
                ModuleSyncManager.getInstance().getSettingOrDefault("ReportObservationByUserOrByEmployee",
                        21L, "Both");

        String defaultEmployee =
                ModuleSyncManager.getInstance().getSettingValue("DefaultObservarTypeby",
                        21L);


        // With the setting "Both", DefaultObservarTypeby decides: "Employee" gives true and
        // anything else gives false. Otherwise the setting decides alone, so "Employee" gives true
        // and "User" gives false.
        if (AppUtils.objectsEqual(behaviorsObservedBy,"Both")) {
            if (AppUtils.objectsEqual(defaultEmployee,"Employee"))  {
                observation.ObserverIsEmployee = true;
            } else {
                observation.ObserverIsEmployee = false;
            }
        } else {
            observation.ObserverIsEmployee = behaviorsObservedBy.equals("Employee");
        }
        observation.Observers = null;

        observation.ReportedById = user.Id;
        observation.ObservedTypeId = 0L;
        Date nowDate = Calendar.getInstance().getTime();
        observation.CreatedAt = nowDate;
        observation.CreatedBy = user.Id;
        observation.CreatedByName = user.FullName;
        // CreatedUTCDate holds the same instant as CreatedAt, passed through
        // AppUtils.normalizeDate.
        observation.CreatedUTCDate = AppUtils.normalizeDate(nowDate);
        // Delete and update rights come from permission checks against module 21 and are stored on
        // the entity, so the form can read them without querying again.
        observation.CanDelete = SecurityProvider.getInstance().
                hasPermission(438L, 21L, 435L);
        observation.CanUpdate = SecurityProvider.getInstance().
                hasPermission(437L, 21L, 435L);
        return observation;
    }

    /**
     * Creates a new observation with type id 1000, the value that the individual branch of
     * applyObservedTypeVisibility tests for.
     */
    public BBSEntity createIndividualObservation() {
        return createObservation(1000L);
    }


    /**
     * Creates a new observation with type id 1001, the value that the group branch of
     * applyObservedTypeVisibility tests for.
     */
    public BBSEntity createGroupObservation() {
        return createObservation(1001L);
    }

    /**
     * For each stored behavior of the observation, lists the action items whose source is that
     * behavior's EntityId and deletes them one by one through the calendar repository. It reads
     * behavior rows, so it must run before they are deleted.
     */
    private void deleteActionItemsForObservation(String observationEntityId) {

        String sql = BBSBehaviorEntity.getSQLStatementListByObservationEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{observationEntityId});
        while (cursor.moveToNext()) {
            BBSBehaviorEntity behaviorEntity = new BBSBehaviorEntity(cursor);

            ArrayList<CalendarActionItemEntity> calendarActionItemEntities = CalendarActionItemRepository.getInstance().listBySourceEntityId(behaviorEntity.EntityId);

            if (calendarActionItemEntities != null && calendarActionItemEntities.size() > 0 ) {
                for (int i = 0;i < calendarActionItemEntities.size(); i++) {
                    CalendarActionItemEntity calendarActionItemEntity = calendarActionItemEntities.get(i);
                    CalendarActionItemRepository.getInstance().deleteActionItem(calendarActionItemEntity);
                }
            }

        }
        cursor.close();
    }

    /**
     * Runs the delete statement once for each stored behavior row, each time keyed by that row's
     * ObservationEntityId. An observation with no stored behaviors has nothing deleted here.
     */
    public void deleteActionItemsFor(String observationEntityId) {
        String sql = "select * from bbs_behavior where ObservationEntityId=?";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{String.valueOf(observationEntityId)});
        try {
            while (cursor.moveToNext()) {
                BBSBehaviorEntity entity = new BBSBehaviorEntity(cursor);
                String actionItemDeleteStatement = CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(entity.ObservationEntityId);
                DatabaseManager.getInstance().execSql(actionItemDeleteStatement);
            }
        } finally {
            cursor.close();
        }
    }

    /*!
    Save methods
     */
    public Boolean saveObservation(BBSEntity observation, ArrayList<BBSBehaviorEntity> behaviors,
                                   ArrayList<UserByPermissionEntity> observers,
                                   ArrayList<UserByPermissionEntity> individuals) {
        // New observations are queued as ADD and ones already marked Saved as UPDATE. Rows are
        // written locally first, and the outbox entry is queued only if insertAll succeeds;
        // otherwise the method returns false and nothing is queued.
        OutboxEntity.Actions action = OutboxEntity.Actions.ADD;
        if (observation.Saved) {
            action = OutboxEntity.Actions.UPDATE;
        }
        Boolean result = false;
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        // Falls back to location 0 when no user is signed in; the value is passed to queueEntity
        // with the outbox record.
        long userLocation = 0;
        if (currentUser != null) {
            userLocation = (long) currentUser.Location;
        }
        String authToken = SecureSettings.getInstance().getConfigValue("auth_token");

        // Only saved observations get update stamps; new ones keep the creation fields set by
        // createObservation.
        if (observation.Saved) {
            observation.UpdatedAt = Calendar.getInstance().getTime();
            observation.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            observation.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
        }

        // The observation, its behaviors and any observers and individuals go into one insertAll
        // call. A null observers or individuals list is skipped and then replaced by an empty
        // list.
        ArrayList entities = new ArrayList<>();
        entities.add(observation);
        entities.addAll(behaviors);
        if (observers != null) {
            entities.addAll(observers);
        } else {
            observers = new ArrayList<>(0);
        }
        if (individuals != null) {
            entities.addAll(individuals);
        } else {
            individuals = new ArrayList<>(0);
        }

        Boolean insertResult = DatabaseManager.getInstance().insertAll(entities);
        if (insertResult) {
            // serializeNulls writes null fields explicitly rather than leaving them out. The
            // payload object is built from the observation and its behaviors, and the registered
            // serializers decide the JSON shape of each entity type.
            String outBoxRecord = new GsonBuilder().setPrettyPrinting().serializeNulls()
                    .registerTypeAdapter(BBSEntity.class, new BBSEntity.BBSEntitySerializer())
                    .registerTypeAdapter(BBSBehaviorEntity.class, new BBSBehaviorEntity.BBSBehaviorEntitySerializer())
                    .registerTypeAdapter(BBSEntity.BBSEntityWithBehaviors.class, new BBSEntity.BBSEntityWithBehaviorsSerializer())
                    .registerTypeAdapter(UserByPermissionEntity.class,
                            new UserByPermissionEntity.Companion.BBSIndividualsObservedEntitySerializer())
                    .registerTypeAdapter(UserByPermissionEntity.class,
                            new UserByPermissionEntity.Companion.BBSObservedEntitySerializer())
                    .create()
                    .toJson(new BBSEntity.BBSEntityWithBehaviors(observation, behaviors));

            Log.v("ModuleBBSManager", outBoxRecord);

            // Queued under "BBSObservation" with the observation's EntityId and module 21. The
            // method's result is whatever queueEntity returns.
            result = OutboxManager.getInstance().queueEntity(
                    action,
                    outBoxRecord,
                    "BBSObservation",
                    observation.EntityId,
                    21L,
                    authToken,
                    userLocation);
        }
        return result;
    }


    /**
     * Deletes the individuals observed linked to the observation's EntityId, using a parameterized
     * statement whose single argument is the id.
     */
    public void deleteIndividualsObserved(String observationEntityId) {

        String sqlIndiviusalsEntity = UserByPermissionEntity.Companion.getSQLStatementforDeleteForIndividualEntity();
        String[] args = new String[1];
        args[0] = String.valueOf(observationEntityId);
        DatabaseManager.getInstance().execSqlWithArgs(sqlIndiviusalsEntity, args);
    }


    /**
     * Deletes the observer rows linked to the observation's EntityId, using the same one-argument
     * pattern as deleteIndividualsObserved.
     */
    public void deleteObservers(String observationEntityId) {

        String sqlIndiviusalsEntity = UserByPermissionEntity.Companion.getSQLStatementforDelete();
        String[] args = new String[1];
        args[0] = String.valueOf(observationEntityId);
        DatabaseManager.getInstance().execSqlWithArgs(sqlIndiviusalsEntity, args);
    }

    /*!
    Sync methods
     */
    public Boolean syncAll() {
        // Re-fetches everything between the oldest and newest stored dates, widened to include
        // today. For example, if the row at the last index is five days old and the row at index 0
        // is two days ahead, the request covers five days ago through two days ahead; if both are
        // today, it covers just today.
        HttpClient client = HttpClient.getInstance();
        if (activeCount == 0 && client.isOnline()) {
            Long count = countAll();
            DateFormat downloadFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            DateFormat downloadFormatWithTime = BaseEntity.getDateFormatWithTime2();

            if (count > 0) {
                // Index count - 1 is the last row in the list ordering and index 0 the first; the
                // window is taken from those two ends.
                BBSEntity first = findByIndex(count - 1);
                Date firstDate = DateRanges.startOfDay(new Date());
                Date otherDate = DateRanges.startOfDay(first.ObservationDate);
                if (!firstDate.before(otherDate)) {
                    firstDate = otherDate;
                }
                BBSEntity last = findByIndex(0L);

                Date lastDate = DateRanges.endOfDay(new Date());
                otherDate = DateRanges.endOfDay(last.ObservationDate);
                if (!lastDate.after(otherDate)) {
                    lastDate = otherDate;
                }

                // lastSynced carries the stored sync time alongside the date window.
                final String qs = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s",
                        downloadFormat.format(firstDate), downloadFormat.format(lastDate),
                        downloadFormatWithTime.format(lastSyncDate));
                // Marked as a full sync, so a fully successful response may move lastSyncDate
                // forward.
                SyncQuery sync_all = new SyncQuery(qs, true);
                ArrayList<SyncQuery> syncAll = new ArrayList<SyncQuery>();
                syncAll.add(sync_all);
                return syncObservations(syncAll);
            } else {
                // With no stored rows, it asks for observations up to today, capped by
                // DefaultListRequestLimit (20 when unset). This is also a full sync, so a
                // successful first load records lastSyncDate.
                final String qs = String.format("&dateTo=%s&limit=%s",
                        downloadFormat.format(Calendar.getInstance().getTime()),
                        ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 21L, 20L));
                SyncQuery sync_all = new SyncQuery(qs, true);
                ArrayList<SyncQuery> syncAll = new ArrayList<SyncQuery>();
                syncAll.add(sync_all);
                return syncObservations(syncAll);
            }
        }
        return false;
    }

    public void syncObservationByUid(String uid) {

        // Builds the base URL plus "/papi/v1/bbs/ObservationbyUId?Uid=" followed by the uid. It
        // runs outside activeCount, the online check, the outbox check and the sync notification
        // used by the list syncs.
        final String qs = String.format("%s%s?%s=%s",  AppConfig.getInstance().getBaseUrl(), "/papi/v1/bbs/ObservationbyUId",
                "Uid",uid
        );

        HttpClient client = HttpClient.getInstance();
        client.get(qs, new HttpClient.ResponseCallback() {
            private ArrayList records = new ArrayList<>();
            private ArrayList<Long> deleteIds = new ArrayList<Long>();
            private ArrayList<Long> actionItemDeleteIds = new ArrayList<Long>();
            private ArrayList<Long> noPermissionIds = new ArrayList<Long>();

            @Override
            public void onResponse(int statusCode, String responseBody, String err) {
                Log.v(syncTag, "Sync BBS Observations, begin response processing.");
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        JSONArray deletedArray = null;
                        JSONArray dataArray = null;
                        JSONArray actionItemDeleteIdsArray = null;
                        JSONArray noPermissionArray = null;

                        if( !json.isNull("Deleted") ) {
                            deletedArray = json.getJSONArray("Deleted");
                        }
                        if( !json.isNull("Data") ) {
                            dataArray = json.getJSONArray("Data");
                        }
                        if ( !json.isNull("DeletedActionItems") ) {
                            actionItemDeleteIdsArray = json.getJSONArray("DeletedActionItems");
                        }
                        if( !json.isNull("isDeletedOrNoPermission") ) {
                            noPermissionArray = json.getJSONArray("isDeletedOrNoPermission");
                        }
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject nextObj = dataArray.getJSONObject(i);
                                BBSEntity entity = new BBSEntity(nextObj);
                                // Rows fetched this way are flagged isSingleRecord 1, which sets
                                // them apart from the list rows that the counting and index
                                // queries read with flag 0.
                                entity.isSingleRecord = 1L;
                                records.add(entity);
                                JSONArray behaviors = nextObj.getJSONArray("Behaviors");
                                for (int j = 0; j < behaviors.length(); j++) {
                                    JSONObject behaviorObj = behaviors.getJSONObject(j);
                                    BBSBehaviorEntity behaviorEntity = new BBSBehaviorEntity(behaviorObj);
                                    behaviorEntity.ObservationEntityId = entity.EntityId;
                                    records.add(behaviorEntity);
                                }
                                // Individuals observed
                                JSONArray individualsObserved = nextObj.getJSONArray("IndividualsObserved");

                                for (int j = 0; j < individualsObserved.length(); j++) {
                                    JSONObject individualObj = individualsObserved.getJSONObject(j);
                                    UserByPermissionEntity individualEntity = new UserByPermissionEntity(individualObj);
                                    individualEntity.setIndividualObservationEntityId(entity.EntityId);
                                    records.add(individualEntity);
                                }

                                JSONArray observers = nextObj.getJSONArray("Observers");
                                for (int j = 0; j < observers.length(); j++) {
                                    JSONObject obsrverObj = observers.getJSONObject(j);
                                    UserByPermissionEntity obsrverEntity = new UserByPermissionEntity(obsrverObj);
                                    obsrverEntity.setObservationEntityId(entity.EntityId);
                                    records.add(obsrverEntity);
                                }

                                // Action items of the observation
                                JSONArray actionItemArray = nextObj.getJSONArray("ActionItems");
                                for (int j = 0; j < actionItemArray.length(); j++) {

                                    JSONObject actionItemObject = actionItemArray.getJSONObject(j);

                                    try {
                                        String actionItemString = actionItemObject.toString();
                                        ByteArrayInputStream inputStream = new ByteArrayInputStream(actionItemString.getBytes(StandardCharsets.UTF_8));
                                        InputStreamReader isReader = new InputStreamReader(inputStream);
                                        com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(isReader);
                                        reader.beginObject();

                                        deleteActionItemsFor(entity.EntityId);

                                        List<? extends BaseEntity> calendarActionItemEntities;
                                        calendarActionItemEntities = CalendarActionItemEntity.ParseFromJsonStream(reader, false,false);

                                        for (BaseEntity calendarActionItem : calendarActionItemEntities) {
                                            records.add(calendarActionItem);
                                        }

                                        reader.endObject();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // No action items left on the server: remove local ones
                                if (actionItemArray.length() == 0) {
                                    DatabaseManager.getInstance().execSql(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(entity.EntityId));
                                }
                            }
                        }
                        if (deletedArray != null) {
                            for (int i = 0; i < deletedArray.length(); i++) {
                                Long next = deletedArray.getLong(i);
                                deleteIds.add(next);
                            }
                        }

                        if (actionItemDeleteIdsArray != null) {

                            for (int i = 0; i < actionItemDeleteIdsArray.length(); i++) {
                                Long next = actionItemDeleteIdsArray.getLong(i);
                                actionItemDeleteIds.add(next);
                            }
                        }

                        if (noPermissionArray != null ) {
                            for (int i = 0; i < noPermissionArray.length(); i++) {
                                Long next = noPermissionArray.getLong(i);
                                noPermissionIds.add(next);
                            }
                        }

                    } catch (JSONException ex) {
                        // A parse failure still lets the records gathered so far be inserted. This
                        // path never touches lastSyncDate.
                        ex.printStackTrace();
                    }
                    Boolean ok = true;
                    if (records.size() > 0) {
                        Log.v(syncTag, "Sync BBS Observations, records prepared for DB: " + String.valueOf(records.size()));
                        Boolean result = DatabaseManager.getInstance().insertAll(records);
                        ok = result;
                        Log.v(syncTag, "Sync BBS Observations Result of Insert Transaction: " + result);
                    }
                    if (deleteIds.size() > 0) {
                        Log.v(syncTag, "Sync BBS Observations, ids to delete: " + String.valueOf(deleteIds.size()));
                        deleteLocalObservations(deleteIds);
                        ok = ok && DatabaseManager.getInstance().deleteByIds(deleteIds, "bbs", "Id");
                        Log.v(syncTag, "Sync BBS Observations Result of Delete Transaction: " + ok);
                    }

                    // Remove deleted ActionItems
                    if (actionItemDeleteIds != null && actionItemDeleteIds.size() > 0) {
                        timber.log.Timber.tag(syncTag).i("Sync BBS ActionItems, ids to delete: %s", String.valueOf(actionItemDeleteIds.size()));
                        ok = ok && DatabaseManager.getInstance().deleteByIds(actionItemDeleteIds, "calendaractionitem", "Id");
                        timber.log.Timber.tag(syncTag).i("Sync BBS ActionItems Result of Delete Transaction: %s", ok);
                    }

                    // Remember the ids that were deleted or are no longer permitted
                    if (noPermissionIds != null) {
                        for (int i = 0; i < noPermissionIds.size(); i++) {
                            ActionItemDetailFragment.bbsSourceErrorCode = noPermissionIds.get(i);
                        }
                    }
                }
            }

            // Broadcasts with BBS_Source_received set to "true" whatever the status code, so
            // listeners are told the request has finished even when it failed.
            @Override
            public void onComplete(int statusCode, String responseBody, String err) {
                Intent refreshIntent = new Intent("com.quarivo.calendarentity.notification.calendarbbssourceactionitem");
                refreshIntent.putExtra("BBS_Source_received", "true");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
            }
        });

    }

    /**
     * Pages backwards from the row at the last index of the download ordering: dateTo is the start
     * of that row's day and Id is its server Id. With no rows it sends today and Id 0. It is not a
     * full sync, so lastSyncDate never changes here.
     */
    public Boolean syncOlderObservations() {
        HttpClient client = HttpClient.getInstance();
        if (activeCount == 0 && client.isOnline()) {
            Long count = countAll();
            DateFormat downloadFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();

            Date start = Calendar.getInstance().getTime();
            Long id = 0L;

            if (count > 0) {
                final BBSEntity last = findDownloadByIndex(countAll() - 1);
                start = DateRanges.startOfDay(last.ObservationDate);
                id = last.Id;
            }

            final String qs = String.format("&dateTo=%s&Id=%s&limit=%s",
                    downloadFormat.format(start), id, ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 21L, 20L));

            SyncQuery sync_all = new SyncQuery(qs, false);
            ArrayList<SyncQuery> syncAll = new ArrayList<SyncQuery>();
            syncAll.add(sync_all);
            return syncObservations(syncAll);
        }
        return false;
    }

    /**
     * Pages forward from the row at index 0: dateFrom is the start of its day and Id is its server
     * Id. If that row's Id is 0, the row at index 1 is used when it exists. With no rows it sends
     * today and Id 0. It is not a full sync.
     */
    public Boolean syncNewerObservations() {
        HttpClient client = HttpClient.getInstance();
        if (activeCount == 0 && client.isOnline()) {
            Long count = countAll();
            DateFormat downloadFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            Date start = Calendar.getInstance().getTime();
            Long id = 0L;
            if (count > 0) {
                final BBSEntity last = findByIndex(0L);
                start = DateRanges.startOfDay(last.ObservationDate);
                id = last.Id;
                if (AppUtils.objectsEqual(id, 0L)) {
                    final BBSEntity second = findByIndex(1L);
                    if (second != null) {
                        start = DateRanges.startOfDay(second.ObservationDate);
                        id = second.Id;
                    }
                }
            }

            final String qs = String.format("&dateFrom=%s&Id=%s&limit=%s", downloadFormat.format(start), id,
                    ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 21L, 20L));
            SyncQuery sync_all = new SyncQuery(qs, false);
            ArrayList<SyncQuery> syncAll = new ArrayList<SyncQuery>();
            syncAll.add(sync_all);
            return syncObservations(syncAll);
        }
        return false;
    }

    /**
     * Lookups are synced on every call; employees are synced only when the flag is true.
     */
    public void refreshLookups(Boolean employees) {
        BBSLookupEntityProvider.getInstance().syncLookups();
        if (employees) {
            LookupSyncManager.getInstance().syncEmployees();
        }
    }

    /*!
     Utilities
     */

    public Boolean hasBehaviors(String id,boolean removeSourceActionItem) {

        // Despite returning a test result, this method deletes. When asked, it first removes the
        // action items sourced from the observation's behaviors, which must happen while the
        // behavior rows can still be read. It then deletes those behavior rows and returns true
        // only if at least one was removed.
        if (removeSourceActionItem) {
            deleteActionItemsForObservation(id);
        }

        int deletedRows = DatabaseManager.getInstance().deleteRows("bbs_behavior", "ObservationEntityId", id);
        return deletedRows > 0;
    }

    /**
     * Counts through countWithFilter2 with no filter, so a single-record flag of 0 is applied and
     * rows fetched by uid are left out.
     */
    public Long countAll() {
        return countWithFilter2(null);
    }

    /**
     * Returns the first column of the first row, or 0 when the statement yields no rows.
     */
    public Long countByStatement(String statement) {
        Long count = 0L;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public Long countObservers(String entityId) {
        Long count = 0L;
        String statement = BBSEntity.getBBSObserverCount(entityId);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Unlike countWithFilter2, it leaves the filter's single-record flag as the caller set it.
     */
    public Long countWithFilter(BBSObservationFilter filter) {
        Long count = 0L;
        String statement = BBSEntity.countStatementWithFilter(filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public Long countWithFilter2(BBSObservationFilter filter) {
        Long count = 0L;
        String statement = null;
        if (filter != null) {
            // count is still 0 here, so the flag is set to 0. The caller's filter object is
            // changed in place.
            filter.setSingleRecordFlag(count);
            statement = BBSEntity.countStatementWithFilter2(filter);
        } else {
            BBSObservationFilter mfilter = new BBSObservationFilter();
            mfilter.setSingleRecordFlag(count);
            statement = BBSEntity.countStatementWithFilter2(mfilter);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }


    /**
     * Returns the ids of the observation's individuals as strings, in the order the query yields
     * them.
     */
    public ArrayList listIndividualIds(String observationEntityId) {
        ArrayList<String> users = new ArrayList<>();
        ArrayList<UserByPermissionEntity> usersEntity = listIndividualsByObservation(observationEntityId);
        for (UserByPermissionEntity user : usersEntity) {
            users.add(user.getId().toString());
        }
        return users;
    }

    public ArrayList listBehaviors(String observationEntityId) {
        ArrayList<BBSBehaviorEntity> behaviors = new ArrayList<>();
        String sql = BBSBehaviorEntity.getSQLStatementListByObservationEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{observationEntityId});
        while (cursor.moveToNext()) {
            BBSBehaviorEntity behavior = new BBSBehaviorEntity(cursor);
            behaviors.add(behavior);
        }
        cursor.close();
        return behaviors;
    }

    /**
     * A null work area id gives an empty list without querying.
     */
    public ArrayList listWorkAreaBehaviors(Long workAreaEntityId) {
        ArrayList<BBSWorkAreaBehaviorsEntity> behaviors = new ArrayList<>();
        if (workAreaEntityId != null) {
            String sql = BBSWorkAreaBehaviorsEntity.getSQLStatementListByWorkAreaId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{workAreaEntityId.toString()});
            try {
                while (cursor.moveToNext()) {
                    BBSWorkAreaBehaviorsEntity behavior = new BBSWorkAreaBehaviorsEntity(cursor);
                    behaviors.add(behavior);
                }
            } finally {
                cursor.close();
            }
        }

        return behaviors;
    }

    /**
     * With the setting "Individual", the cache takes the lookup whose Id is 1000; with "Group",
     * the one whose Id is 1001. With "All" or any other value nothing matches, the field stays
     * null, and the query runs again on every call.
     */
    public BBSLookupEntity getDefaultObservationType() {
        if (defaultObservationType == null) {
            String setting = ModuleSyncManager.getInstance().getSettingOrDefault("ReportObservationTypeOptions", 21L, "All");
            ArrayList lookups = getInstance().listLookupsByType(BBSLookupEntity.BBSLOOKUP_OBSERVATION_TYPES);
            if (lookups != null) {
                for (int i = 0; i < lookups.size(); i++) {
                    BBSLookupEntity lookup = (BBSLookupEntity) lookups.get(i);
                    if (setting != null && lookup != null && setting.compareTo("Individual") == 0 && lookup.Id.longValue() == 1000L) {
                        defaultObservationType = lookup;
                    } else if (setting != null && lookup != null && setting.compareTo("Group") == 0
                            && lookup.Id.longValue() == 1001L) {
                        defaultObservationType = lookup;
                    }
                }
            }
        }
        return defaultObservationType;
    }


    /*!
     List methods
     */
    public ArrayList listEmployeesByLocation() {

        ArrayList<EmployeeEntityByLocation> observations = new ArrayList<>();
        String statement = EmployeeEntityByLocation.selectStatementByDescription();

        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            while (cursor.moveToNext()) {
                observations.add(new EmployeeEntityByLocation(cursor));
            }
        } finally {
            cursor.close();
        }
        return observations;

    }

    /*!
      Find methods
     */
    BBSEntity findById(Long id) {
        // Looks up a row by server Id with a statement that ignores list filters, so
        // deleteLocalObservations can also find rows fetched by uid.
        BBSEntity observation = null;
        String statement = BBSEntity.selectStatementByIdWithoutFilter(id);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{AppUtils.longToString(id)});
        try {
            if (cursor.moveToNext()) {
                observation = new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return observation;
    }


    public UserByPermissionEntity findUserByIndividualId(Long id) {
        UserByPermissionEntity user = null;
        // A null id returns null without querying; otherwise the first matching row is used.
        if (id != null) {
            String statement = UserByPermissionEntity.Companion.listStatementByIndividualId(id);
            Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
            try {
                if (cursor.moveToFirst()) {
                    user = new UserByPermissionEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return user;
    }

    public UserByPermissionEntity findUserByIdAndType(Long id, Long lookupType) {

        UserByPermissionEntity user = null;
        // Either argument null returns null; otherwise the first row matching both id and type is
        // used.
        if (id != null && lookupType != null) {
        String statement = UserByPermissionEntity.Companion.getSQLStatementLookupByIdAndType();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement,
                new String[]{id.toString(),lookupType.toString()});
            try {
                if (cursor.moveToNext()) {
                    user = new UserByPermissionEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return user;
    }



    public BBSEntity findByIndex(Long index) {
        // Delegates with a null filter, which findByIndexForDownload replaces with a new filter
        // flagged 0.
        return findByIndexForDownload(index, null);
    }


    public BBSEntity findByServerId(Long id) {
        BBSEntity observation = null;
        // Looks up by server Id; assignId uses it to find a row that already holds a given Id.
        String statement = BBSEntity.selectStatementByServerIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{id.toString()});
        try {
            if (cursor.moveToNext()) {
                observation = new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return observation;
    }


    public BBSEntity findByEntityId(String entityId) {
        BBSEntity observation = null;
        // Looks up by the local EntityId, the key that behaviors, observers and outbox records
        // refer to.
        String statement = BBSEntity.selectStatementByIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{entityId});
        try {
            if (cursor.moveToNext()) {
                observation = new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }


        return observation;
    }

    public void assignId(Long id, String entityId) {
        // This is called once the server has taken a saved observation. If another row already
        // holds that server Id, the local copy is deleted instead of given the Id, which leaves one
        // row per server Id.
        BBSEntity observation = findByServerId(id);
        // For example, when the server returns Id 42 for local row X: if another row Y already
        // holds 42, X is deleted; otherwise X is given 42. If no row has the given EntityId,
        // nothing happens and no broadcast is sent.
        BBSEntity open = findByEntityId(entityId);
        if (open != null) {
            if (observation != null && observation.EntityId != null && !observation.EntityId.equals(open.EntityId)) {
                String statement = BBSEntity.deleteByEntityIdStatement(entityId);
                DatabaseManager.getInstance().execSql(statement);
            } else {
                String statement = BBSEntity.updateIdStatement(id, entityId);
                DatabaseManager.getInstance().execSql(statement);
            }
            Intent broadCastIntent = new Intent("com.quarivo.bbsentity.notification.bbsidassigned");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
        }
    }

    public BBSEntity findObserverForPersonal(Long UserId, BBSObservationFilter observationFilter) {
        // Returns the first row from the personal observer query for observer type 1000. The
        // return inside try still passes through finally, so the cursor is closed on both paths.
        Long observerType = 1000L;
        String statment = BBSEntity.getBBSObserverListForPersonal(UserId,observerType.toString(),observationFilter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statment);
        try {
            if (cursor.moveToNext()) {
                return new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public BBSEntity findGroupObserverForPersonal(Long UserId, BBSObservationFilter observationFilter) {
        // Same as findObserverForPersonal but with observer type 1001.
        Long observerType = 1001L;
        String statment = BBSEntity.getBBSObserverListForPersonal(UserId,observerType.toString(),observationFilter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statment);
        try {
            if (cursor.moveToNext()) {
                return new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public BBSEntity findByIndexWithFilter(Long index, BBSObservationFilter filter) {

        BBSEntity observation = null;
        // Passes the index and filter straight to the statement builder; no single-record flag is
        // set here.
        String statment = BBSEntity.selectStatementByIndexWithFilter(index, filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statment);
        try {
            if (cursor.moveToNext()) {
                observation = new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return observation;
    }

    public BBSEntity findByIndexForDownload(Long index, BBSObservationFilter filter) {

        BBSEntity observation = null;
        String statment = null;
        // Forces the single-record flag to 0, on the caller's filter if one is given or on a fresh
        // filter otherwise, so uid-fetched rows do not shift list indexes.
        if (filter != null) {
            filter.setSingleRecordFlag(0L);
            statment = BBSEntity.selectStatementByIndexforDownload(index, filter);
        } else {
            BBSObservationFilter mfilter = new BBSObservationFilter();
            mfilter.setSingleRecordFlag(0L);
            statment = BBSEntity.selectStatementByIndexforDownload(index, mfilter);
        }

        Cursor cursor = DatabaseManager.getInstance().rawQuery(statment);
        try {
            if (cursor.moveToNext()) {
                observation = new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return observation;
    }

    public BBSEntity findByIndexForDownload2(Long index, BBSObservationFilter filter) {

        BBSEntity observation = null;
        // Unlike findByIndexForDownload, no flag is set, and a null filter is passed through as
        // is. syncOlderObservations reaches it through findDownloadByIndex.
        String statment = BBSEntity.selectStatementByIndexforDownload2(index, filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statment);
        try {
            if (cursor.moveToNext()) {
                observation = new BBSEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return observation;
    }


    public BBSEntity findDownloadByIndex(Long index) {
        return findByIndexForDownload2(index, null);
    }

    public ArrayList listUsersByObservation(String observationEntityId) {
        ArrayList<UserByPermissionEntity> users = new ArrayList<>();
        // Returns the observer rows linked to the observation's EntityId.
        String sql = UserByPermissionEntity.Companion.getSQLStatementListByBBSEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{observationEntityId.toString()});
        try {
            while (cursor.moveToNext()) {
                UserByPermissionEntity group = new UserByPermissionEntity(cursor);
                users.add(group);
            }
        } finally {
            cursor.close();
        }
        return users;
    }


    public ArrayList listLookupsByType(Long typeCode) {
        // Always returns a list, empty when no lookup has the type, so callers never get null.
        ArrayList<BBSLookupEntity> lookups = new ArrayList<>();
        String sql = BBSLookupEntity.getSQLStatementLookupByType();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{typeCode.toString()});
        try {
            while (cursor.moveToNext()) {
                BBSLookupEntity group = new BBSLookupEntity(cursor);
                lookups.add(group);
            }
        } finally {
            cursor.close();
        }
        return lookups;
    }


    public String getLookupDescription(Long lookupValue,Long type) {

        String description = "";
        // Returns an empty string when either argument is null or no row matches. The matching row
        // is read through UserByPermissionEntity only to get its description.
        if (lookupValue != null && type != null) {
            String statement = BBSLookupEntity.getSQLStatementLookupByIdAndType();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement,new String[]{lookupValue.toString(), type.toString()});
            if (cursor.moveToNext()) {
                UserByPermissionEntity user = new UserByPermissionEntity(cursor);
                description = user.getDescription();
            }
            cursor.close();
        }
        return description;
    }


    public String getUserDescriptionByType(Long userValue, Long type) {

        String description = "";
        // Same pattern as getLookupDescription, against the user lookup statement.
        if (userValue != null && type != null) {
            String statement = UserByPermissionEntity.Companion.getSQLStatementLookupByIdAndType();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement,new String[]{userValue.toString(), type.toString()});
            if (cursor.moveToNext()) {
                UserByPermissionEntity user = new UserByPermissionEntity(cursor);
                description = user.getDescription();
            }
            cursor.close();
        }
        return description;
    }

    public String getUserDescription(Long userId) {

        String description = "";
        // Never returns null: the result stays an empty string for a null id, no match, or a match
        // with a null description.
        if (userId != null) {
            String statement = UserByPermissionEntity.Companion.listStatementByIdForUser(userId);
            Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
            try {
                if (cursor.moveToFirst()) {
                    UserByPermissionEntity user = new UserByPermissionEntity(cursor);
                    if (user.getDescription() != null) {
                        description = user.getDescription();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return description;
    }


    public BBSLookupEntity findLookupById(Long id) {

        BBSLookupEntity lookup = null;
        if (id != null) {
            String statement = BBSLookupEntity.listStatementById2(id);
            Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
            try {
                if (cursor.moveToFirst()) {
                    lookup = new BBSLookupEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return lookup;
    }


    public String getDepartmentDescription(Long departmentId) {

        String description = "";

        // Returns the department's description, or an empty string when there is no row or its
        // description is null.
        String statement = DepartmentsListEntity.getSQLStatementOfDescriptionFromId(departmentId);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            if (cursor.moveToNext()) {
                DepartmentsListEntity deptItem = new DepartmentsListEntity(cursor);
                if (deptItem.Description != null) {
                    description = deptItem.Description;
                }
            }

        } finally {
            cursor.close();
        }
        return description;
    }


    public ArrayList listIndividualsByObservation(String observationEntityId) {
        ArrayList<UserByPermissionEntity> users = new ArrayList<>();
        // Returns the individuals observed linked to the observation's EntityId.
        String sql = UserByPermissionEntity.Companion.getSQLStatementListByIndividualBBSEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{observationEntityId.toString()});
        try {
            while (cursor.moveToNext()) {
                UserByPermissionEntity group = new UserByPermissionEntity(cursor);
                users.add(group);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public ArrayList listUserIdsByObservation(String observationEntityId) {
        ArrayList<String>  users = new ArrayList<>();
        // Observer ids as strings, in the order listUsersByObservation returns them.
        ArrayList<UserByPermissionEntity> userEntities =  listUsersByObservation(observationEntityId);
        for(UserByPermissionEntity user: userEntities) {
            users.add(user.getId().toString());
        }
        return users;
    }


    public ArrayList listUserDescriptions(String observationEntityId) {
        ArrayList<String>  users = new ArrayList<>();
        ArrayList<UserByPermissionEntity> userEntities =  listUsersByObservation(observationEntityId);
        for(UserByPermissionEntity user: userEntities) {
            // Only an observer whose Id is 1000 has its description replaced by the lookup with
            // that Id, and only when that lookup exists; every other description is kept as
            // stored.
            if (user.getId() == 1000) {
                BBSLookupEntity lookup = findLookupById(user.getId());
                if (lookup != null) {
                    user.setDescription(lookup.Description);
                }
            }
            users.add(user.getDescription());
        }
        return users;
    }

    public ArrayList listObservedNames() {
        ArrayList<String> names = new ArrayList<>();
        String sql = UserByPermissionEntity.Companion.getSQLStatementListNamesForIndividualsObservedWithNewUnionQuery();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            while (cursor.moveToNext()) {
                BBSLookupEntity entity = new BBSLookupEntity(cursor);
                // Rows with a null description are dropped. The sort is String's natural order,
                // which is case-sensitive, so "Bob" sorts before "alice".
                if (entity.Description != null) {
                    names.add(entity.Description);
                }
            }
        }finally {
            cursor.close();
        }
        Collections.sort(names, String::compareTo);
        return names;
    }

    /**
     * Merges user descriptions with names read from the observation table, dropping nulls. The
     * Java code does not remove duplicates, and the same case-sensitive sort is applied.
     */
    public ArrayList listAllNames() {
        ArrayList<String>  names = new ArrayList<>();
        String statement = UserByPermissionEntity.Companion.getSQLStatementListNames();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        try {
            while (cursor.moveToNext()) {
                UserByPermissionEntity user = new UserByPermissionEntity(cursor);
                if (user.getDescription() != null) {
                    names.add(user.getDescription());
                }
            }
        } finally {
            cursor.close();
        }

        String nameStatement = BBSEntity.getSQLStatementListNames();
        Cursor nameCursor = DatabaseManager.getInstance().rawQuery(nameStatement);
        try {
            while (nameCursor.moveToNext()) {
                String name = nameCursor.getString(0);
                if (name != null) {
                    names.add(name);
                }
            }
        } finally {
            nameCursor.close();
        }

        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        return  names;
    }

    public Boolean isSportRiskEnabled() {
        Boolean enabled = false;

        // Any value other than "No" enables the feature; an unset setting defaults to "No", so it
        // is off.
        String settingSportsAtRisk = ModuleSyncManager.getInstance().getSettingOrDefault("IsAtRiskontheSportEnable", 21L, "No");
        if (!AppUtils.objectsEqual(settingSportsAtRisk,"No")) {
            enabled = true;
        }
        return enabled;
    }

    public Boolean isCommentMandatory() {
        Boolean enabled = false;
        // Same rule as isSportRiskEnabled, applied to IsCommentMandatoryifRiskonspotselected.
        String settingSportsAtRisk = ModuleSyncManager.getInstance().getSettingOrDefault("IsCommentMandatoryifRiskonspotselected", 21L, "No");
        if (!AppUtils.objectsEqual(settingSportsAtRisk,"No")) {
            enabled = true;
        }
        return enabled;
    }

    public String getDescriptionByCode(String code, String type) {

        String statement = BBSLookupEntity.getSQLStatementForDescriptions();
        // Returns the first column of the first row matching code and type, or null when none
        // does.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{code, type});
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public int sumBehaviorColumn(String observationId, String column) {
        String statement = BBSBehaviorEntity.getTotalSumStatementForColumnByObservationEntityId(observationId, column);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
        long value = 0;
        try {
            if (cursor.moveToNext()) {
                value = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        // The long sum is cast to int, so a total above Integer.MAX_VALUE keeps only its low 32
        // bits.
        return (int) value;
    }

    /**
     * Settings are read fresh on each call. Only observations with type 1001 or 1000 are handled;
     * any other type just triggers rebuildItems. In the 1001 branch, initialLoadMode keeps
     * ObservedTypeId and most hide flags untouched while a stored form loads; the 1000 branch
     * ignores it.
     */
    public void applyObservedTypeVisibility(ControlAdapter controlAdapter,
                                            BBSEntity observation, Control observedDescription,
                                            Control ObservedIndividualDescription,
                                            boolean initialLoadMode) {

        boolean hideGroupObservedType =
                ModuleSyncManager.getInstance().getBooleanSetting("HideObservedTypeGroupObservation",
                        21L, false);
        String groupObservedTypeValue =
                ModuleSyncManager.getInstance().getSettingValue("DefaultObservedType",
                        21L);

        boolean hidePeerObservedType =
                ModuleSyncManager.getInstance().getBooleanSetting("HideObservedTypePeerObservation",
                        21L, false);

        String peerObservedTypeValue =
                ModuleSyncManager.getInstance().getSettingValue("DefaultObservedTypePeerObservation",
                        21L);


        boolean hiddenIndividualRegion =
                ModuleSyncManager.getInstance().getBooleanSetting("HideIndividualObserved",
                        21L, false);

        boolean hiddenIndividualRegionPeer =
                ModuleSyncManager.getInstance().getBooleanSetting("HideIndividualObservedPeerObservation",
                        21L, false);

        // For example, with the type control hidden, a "User" default, the region not hidden, an
        // unsaved observation and initialLoadMode false: the first block sets 1001 and shows both
        // descriptions, then the block below sets 1001 again and hides observedDescription,
        // leaving only ObservedIndividualDescription visible.
        if (AppUtils.objectsEqual(observation.ObservationTypeId,1001L)) { // Group Type of Observation
            if (hideGroupObservedType) { // Observed Type is hidden
                controlAdapter.findControl("OBSERVERED_TYPE").setHidden(true); // Process the Control Hiding immediately (Hides the row).
                // Apply the default observed type
                if (AppUtils.objectsEqual(groupObservedTypeValue, "User")) {
                    if (!initialLoadMode) {
                        observation.ObservedTypeId = 1001L;
                    }
                }
                else if (AppUtils.objectsEqual(groupObservedTypeValue, "Employee")) {
                    if (!initialLoadMode) {
                        observation.ObservedTypeId = 1000L;
                    }
                }

                if (!hiddenIndividualRegion) {
                    if (!initialLoadMode) {
                        observedDescription.setHidden(false);
                        ObservedIndividualDescription.setHidden(false);
                    }
                }
                else {
                    if (!initialLoadMode) {
                        observedDescription.setHidden(true);
                        ObservedIndividualDescription.setHidden(true);
                    }
                }
            }
            else { // Observed Type is shown (not hidden)
                controlAdapter.findControl("OBSERVERED_TYPE").setHidden( false);
                // When the individual region is hidden, each option's actions are set to null and
                // the same options are put back on the control, so choosing an option no longer
                // carries its actions. The Option objects are changed in place.
                ArrayList<Option> possibleOptions = controlAdapter.findControl("OBSERVERED_TYPE").getOptions();
                ArrayList<Option> visibleOptions = new ArrayList<Option>();
                if (hiddenIndividualRegion) {
                    // Clear the actions of all options:
                    for (Option option: possibleOptions){
                        option.actions = null;
                        visibleOptions.add(option);
                    }
                    controlAdapter.findControl("OBSERVERED_TYPE").setOptions(visibleOptions);

                    observedDescription.setHidden(true);
                    ObservedIndividualDescription.setHidden(true);
                }

                // Saved observations keep their stored ObservedTypeId; the default applies only to
                // unsaved ones outside initial load.
                if (!observation.Saved) {
                    // Unsaved observation: apply the default observed type.
                    if (AppUtils.objectsEqual(groupObservedTypeValue, "User")) {
                        if (!initialLoadMode) {
                            observation.ObservedTypeId = 1001L;
                        }
                    }
                    else if (AppUtils.objectsEqual(groupObservedTypeValue, "Employee")) {
                        if (!initialLoadMode) {
                            observation.ObservedTypeId = 1000L;
                        }
                    }
                }
            }
            // This second block runs after the type control handling above and can override the
            // hide flags it set.
            if (hiddenIndividualRegion) {
                // Individual observed regions hidden
                observedDescription.setHidden(true);
                ObservedIndividualDescription.setHidden(true);
            }
            else if (AppUtils.objectsEqual(groupObservedTypeValue, "User")
                    && !observation.Saved) {
                if (!initialLoadMode) {
                    observation.ObservedTypeId = 1001L;
                    observedDescription.setHidden(true);
                }
            }
            else if (AppUtils.objectsEqual(groupObservedTypeValue, "Employee")
                    && !observation.Saved) {
                if (!initialLoadMode) {
                    observation.ObservedTypeId = 1000L;
                    ObservedIndividualDescription.setHidden(true);
                }
            }
            else { // Region is decided depending on the current (loaded) ObservedType value
                // Neither 1000 nor 1001, for example 0 from createObservation, leaves both
                // descriptions as they are.
                if (AppUtils.objectsEqual(observation.ObservedTypeId,1000L)) {
                    ObservedIndividualDescription.setHidden(true);
                    observedDescription.setHidden(false);
                }
                else if (AppUtils.objectsEqual(observation.ObservedTypeId,1001L)) {
                    ObservedIndividualDescription.setHidden(false);
                    observedDescription.setHidden(true);
                }
            }
        }
        // Setting for Peer Observed Type
        else if (AppUtils.objectsEqual(observation.ObservationTypeId,1000L)) { // Individual Type of Observation
            // In this branch the default observed type is applied even to saved observations and
            // during initial load, because neither Saved nor initialLoadMode is checked inside
            // this block.
            if (hidePeerObservedType) { // Observed Type is hidden
                controlAdapter.findControl("OBSERVERED_TYPE").setHidden(true); ; // Process the Control Hiding immediately (Hides the row).
                // Apply the default observed type
                if (AppUtils.objectsEqual(peerObservedTypeValue,"User")
                ) {
                    observation.ObservedTypeId = 1001L;
                }
                else if (AppUtils.objectsEqual(peerObservedTypeValue,"Employee")) {
                    observation.ObservedTypeId = 1000L;
                }

                if (!hiddenIndividualRegionPeer) {
                    observedDescription.setHidden(false);
                    ObservedIndividualDescription.setHidden(true);
                }
                else {
                    observedDescription.setHidden(true);
                    ObservedIndividualDescription.setHidden(true);
                }
            }

            // As in the group branch, this block runs last and decides the final hide flags.
            if (hiddenIndividualRegionPeer) { // Entire Region 1 and 2 are hidden
                observedDescription.setHidden(true);
                ObservedIndividualDescription.setHidden(true);
            }
            else if (AppUtils.objectsEqual(peerObservedTypeValue,"User")
                    && !observation.Saved) {
                observation.ObservedTypeId = 1001L;
                observedDescription.setHidden(true);
                ObservedIndividualDescription.setHidden(false);
            }
            else if (AppUtils.objectsEqual(peerObservedTypeValue,"Employee")
                    && !observation.Saved) {
                observation.ObservedTypeId = 1000L;
                ObservedIndividualDescription.setHidden(true);
                observedDescription.setHidden(false);
            }
            else { // Region is decided depending on the current (loaded) ObservedType value
                if (AppUtils.objectsEqual(observation.ObservedTypeId,1000L)) { // Current value = Individual
                    ObservedIndividualDescription.setHidden(true);
                    observedDescription.setHidden(false);
                }
                else if (AppUtils.objectsEqual(observation.ObservedTypeId,1001L)) { // Current value = Group observation
                    ObservedIndividualDescription.setHidden(false);
                    observedDescription.setHidden(true);
                }
            }
        }
        // Refresh the form to apply the visibility changes
        controlAdapter.rebuildItems();
    }

    public void applyShiftVisibility(ControlAdapter controlAdapter, BBSEntity observation, String controlId) {
        
        Control shift = controlAdapter.findControl(controlId);
        if (shift == null) {
            return;
        }

        // "Yes" shows the control and makes it required only when its id is "SHIFT". "No" shows it
        // as optional. "NA" hides it and resets the model's ShiftId to 0. Any other value,
        // including an unset setting, leaves the control unchanged.
        String shiftSetting = ModuleSyncManager.getInstance().getSettingValue("IsShiftMandatoryAndDisplay", 21L);
        if (AppUtils.objectsEqual(shiftSetting, "Yes")) { // Shift is shown
            
            if (AppUtils.objectsEqual(controlId, "SHIFT")) {
                // Shift is mandatory
                shift.setRequired(true);
            }
            ArrayList<String> shifts = new ArrayList<String>();
            shifts.add(controlId);
            controlAdapter.showControls(shifts);
        }
        else if (AppUtils.objectsEqual(shiftSetting, "No")) { // Shift is shown but not mandatory
            shift.setRequired(false);
            ArrayList<String> shifts = new ArrayList<String>();
            shifts.add(controlId);
            controlAdapter.showControls(shifts);
        }
        else if (AppUtils.objectsEqual(shiftSetting, "NA")) { // Hide the shift 
            ArrayList<String> shifts = new ArrayList<String>();
            shifts.add(controlId);
            controlAdapter.hideControls(shifts);
            if (observation != null) { // Model Hiding too.
                observation.ShiftId = 0L;
            }
        }
    }

    /**
     * The same shift rules for the filter screen, whose form runs on ControlAdapter2.
     */
    public void applyShiftVisibility(ControlAdapter2 controlAdapter, BBSEntity observation, String controlId) {
        // Applies the same three cases through ControlAdapter2's findControlById. No rebuild call
        // follows, so this method does not refresh the adapter itself.
        Control shift = controlAdapter.findControlById(controlId);
        if (shift == null) {
            return;
        }
        String shiftSetting = ModuleSyncManager.getInstance().getSettingValue("IsShiftMandatoryAndDisplay", 21L);
        ArrayList<String> shifts = new ArrayList<String>();
        shifts.add(controlId);
        if (AppUtils.objectsEqual(shiftSetting, "Yes")) {
            if (AppUtils.objectsEqual(controlId, "SHIFT")) {
                shift.setRequired(true);
            }
            controlAdapter.showControls(shifts);
        } else if (AppUtils.objectsEqual(shiftSetting, "No")) {
            shift.setRequired(false);
            controlAdapter.showControls(shifts);
        } else if (AppUtils.objectsEqual(shiftSetting, "NA")) {
            controlAdapter.hideControls(shifts);
            if (observation != null) {
                observation.ShiftId = 0L;
            }
        }
    }




    public Boolean deleteObservation(BBSEntity observation) {

        String entityId = observation.EntityId;
        Long serverId = observation.Id;
        // Action items and behaviors are removed first: deleteActionItemsForObservation needs the
        // behavior rows to find them, and the trigger on bbs would otherwise delete those rows
        // first.
        hasBehaviors(entityId,true);

        int deletedRows = DatabaseManager.getInstance().deleteRows("bbs", "EntityId", entityId);
        // A DELETE is queued only if a local bbs row was actually removed; otherwise it returns
        // false and nothing is queued.
        if (deletedRows > 0) {
            // For a server Id of 42 and user 7, the payload is {"Id": 42, "UserId": 7}. Only the
            // server Id goes to the server; the EntityId is the outbox key.
            String outboxContent =
                    String.format("{\"Id\": %d, \"UserId\": %d}", serverId,
                            SecurityProvider.getInstance().getCurrentUser().Id);
            // Queue payload
            long userLocation = 0;
            UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
            if (currentUser != null) {
                userLocation = (long) currentUser.Location;
            }
            return OutboxManager.getInstance().queueEntity(OutboxEntity.Actions.DELETE,
                    outboxContent,
                    "BBSObservation",
                    observation.EntityId, 21L,
                    SecureSettings.getInstance().getConfigValue("auth_token"),
                    userLocation);

        } else {
            return false;
        }
    }

    public Boolean loadFeedbackRequired() {
        // Reads the setting fresh, with false when unset, and caches it in feedbackRequired as
        // well as returning it.
        this.feedbackRequired = ModuleSyncManager.getInstance().getBooleanSetting("IsFeedbackGivenRequired", 21L, false);
        return feedbackRequired;
    }

    /**
     * Turns string ids into individual entities. Null or empty strings become 0 and are skipped,
     * and a non-numeric string makes Long.valueOf throw NumberFormatException. For example, ["12",
     * "", "0"] yields at most one entity, for 12, and only if getUserDescription finds a non-empty
     * description.
     */
    public ArrayList buildIndividualEntities(ArrayList observedNames, String observationEntityId) {
        ArrayList<UserByPermissionEntity> individuals = new ArrayList<>();

        if (observedNames != null) {
            for (int i = 0; i < observedNames.size(); i++) {
                String observedId = (String) observedNames.get(i);
                Long observedInt = 0L;
                if( observedId != null && !observedId.equals("")) {
                    observedInt = Long.valueOf(observedId);
                }
                if (observedInt != null && observedInt != 0L) {
                    String description = getUserDescription(observedInt);
                    if (description != null && description.length() > 0) {
                        UserByPermissionEntity individual = new UserByPermissionEntity();
                        individual.setDescription(description);
                        individual.setId(observedInt);
                        individual.setIndividualObservationEntityId(observationEntityId);
                        individuals.add(individual);
                    }
                }
            }
        }

        return individuals;
    }

    /**
     * Same parsing as buildIndividualEntities, but the description comes from
     * findUserByIndividualId; ids with no matching user or an empty description are skipped.
     */
    public ArrayList buildIndividualEntitiesWithDescription(ArrayList observedNames, String observationEntityId) {
        ArrayList<UserByPermissionEntity> individuals = new ArrayList<>();

        if (observedNames != null) {
            for (int i = 0; i < observedNames.size(); i++) {
                String observedId = (String) observedNames.get(i);
                Long observedInt = 0L;
                if( observedId != null && !observedId.equals("")) {
                    observedInt = Long.valueOf(observedId);
                }
                if (observedInt != 0L) {
                    UserByPermissionEntity userByPermissionEntity = findUserByIndividualId(observedInt);
                    String description = null;
                    if (userByPermissionEntity != null) {
                        description = userByPermissionEntity.getDescription();
                    }

                    if (description != null && description.length() > 0) {
                        UserByPermissionEntity individual = new UserByPermissionEntity();
                        individual.setDescription(description);
                        individual.setId(observedInt);
                        individual.setIndividualObservationEntityId(observationEntityId);
                        individuals.add(individual);
                    }
                }
            }
        }

        return individuals;
    }

    /**
     * Parses observer ids like the individual builders, but links each entity through
     * setObservationEntityId, so the rows count as observers rather than individuals observed.
     */
    public ArrayList buildObserverEntities(ArrayList observers, String observationEntityId) {
        ArrayList<UserByPermissionEntity> obsersmers = new ArrayList<>();

        if (observers != null) {
            for (int i = 0; i < observers.size(); i++) {
                String observerId = (String) observers.get(i);
                if( observerId != null && !observerId.equals("")) {
                    Long observerInt = Long.valueOf(observerId);
                    if (observerInt != null && observerInt != 0L) {
                        String description = getUserDescription(observerInt);
                        if (description != null && description.length() > 0) {
                            UserByPermissionEntity observer = new UserByPermissionEntity();
                            observer.setDescription(description);
                            observer.setId(observerInt);
                            observer.setObservationEntityId(observationEntityId);
                            obsersmers.add(observer);
                        }
                    }
                }
            }
        }

        return obsersmers;
    }

}
