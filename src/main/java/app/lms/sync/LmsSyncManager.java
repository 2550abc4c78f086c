/*
 * Keeps the on-device copy of LMS training data in step with the server, answers the screens'
 * queries against it and queues edited outcomes for upload. The static initializer creates the
 * local tables and loads the last sync time. The sync entry points build date-range or paging
 * query strings from the stored assignments and hand them to startProgramSync, startMyTrainingSync
 * or startLookupSync, which issue GET requests whose listeners receive the request pair, the start
 * time and a broadcast intent. Three counters gate these downloads: the inherited activeCount for
 * instructor sessions, the inherited errorCount for my trainings and the static lookupSyncCount
 * for lookups; each start method checks its counter for zero before sending. The query helpers run
 * SQL taken from the entity companions and turn cursor rows into entities, and saveOutcome and
 * saveMyTrainingOutcome write an outcome with its certificate settings and recipients locally
 * before queueing it as JSON in the outbox.
 */
package app.lms.sync;

import com.google.gson.GsonBuilder;

import kotlin.text.StringsKt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils;

import logging.Logger;

import notification.SyncStatus;

import app.lms.outcome.TrainingFilter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.lms.AssignmentsEntity;
import com.quarivo.mobilepro.data.lms.AsssignmentsPlanEntity;
import com.quarivo.mobilepro.data.lms.CertificateRecipientsEntity;
import com.quarivo.mobilepro.data.lms.CertificateSettingTypesEntity;
import com.quarivo.mobilepro.data.lms.CertificateSettingsEntity;
import com.quarivo.mobilepro.data.lms.CoursesEntity;
import com.quarivo.mobilepro.data.lms.EmployeesEntity;
import com.quarivo.mobilepro.data.lms.EmployeesIconEntity;
import com.quarivo.mobilepro.data.lms.InstructorsEntity;
import com.quarivo.mobilepro.data.lms.LMSLookupEntity;
import com.quarivo.mobilepro.data.lms.LMSUpdateOutcomeStatusEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingAssignmentsEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingCertificateRecipientsEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingCertificateSettingsEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingCoursesEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingEmployeesEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingOutComesEntity;
import com.quarivo.mobilepro.data.lms.OutComesEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LocationResetManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Singleton reached through the static instance field. The inherited activeCount and errorCount
 * fields act here as in-flight request counters for session and my-training downloads, and syncTag
 * and showSyncNotification also come from BbsSyncHelper.
 */
public final class LmsSyncManager extends BbsSyncHelper {
   /**
    * Number of lookup downloads in flight. The field is private, so only startLookupSync, which
    * raises it to 1, and setLookupSyncCount ever change it; a new lookup download can start only
    * after it is set back to 0.
    */
   private static int lookupSyncCount;
   /**
    * Shared manager built before the static block runs; the constructor is private, so the static
    * sync methods and every caller go through this one object and share its inherited counters.
    */
   public static final LmsSyncManager instance = new LmsSyncManager();
   /**
    * Status names handed out by getOverDueStatus, getOpenStatus and the other status getters;
    * being static, every caller sees the same strings.
    */
   private static String overDueStatus = "OverDue";
   private static String openStatus = "Open";
   private static String incompleteStatus = "Incomplete";
   private static String didNotAttendStatus = "DidNotAttend";
   private static String completeStatus = "Complete";
   private static String exemptStatus = "Exempt";
   private static String attendStatus = "Attend";
   /**
    * Server sync watermark sent as lastSynced in the full-range requests of syncPrograms and
    * syncMyTrainings; seeded from the stored lastSyncLms setting when the class loads and replaced
    * in memory by setLastSyncDate.
    */
   private static Date lastSyncDate;
   /**
    * Set once the create statements in the static block have run.
    */
   private static boolean initialized;

   static {
      // Static initializers run in textual order, so instance and the status strings already exist
      // when this block creates the tables; the tables are in place before any sync or query
      // method can run against them.
      if (!initialized) {
         lastSyncDate = SecureSettings.getInstance().getConfigDate("lastSyncLms");
         // Each create statement comes from an entity companion; the instructor-side tables and
         // their MyTraining counterparts are created side by side so both the session and the
         // my-training query helpers find their tables.
         DatabaseManager db = DatabaseManager.getInstance();
         db.execSql(LMSLookupEntity.Companion.getCreateStatement());
         db.execSql(CertificateSettingsEntity.Companion.getCreateStatement());
         db.execSql(CoursesEntity.Companion.getCreateStatement());
         db.execSql(AssignmentsEntity.Companion.getCreateStatement());
         db.execSql(OutComesEntity.Companion.getCreateStatement());
         db.execSql(EmployeesEntity.Companion.getCreateStatement());
         db.execSql(EmployeesIconEntity.Companion.getCreateStatement());
         db.execSql(InstructorsEntity.Companion.getCreateStatement());
         db.execSql(AsssignmentsPlanEntity.Companion.getCreateStatement());
         db.execSql(CertificateSettingTypesEntity.Companion.getCreateStatement());
         db.execSql(CertificateRecipientsEntity.Companion.getCreateStatement());
         db.execSql(LMSUpdateOutcomeStatusEntity.Companion.getCreateStatement());
         db.execSql(MyTrainingOutComesEntity.Companion.getCreateStatement());
         db.execSql(MyTrainingAssignmentsEntity.Companion.getCreateStatement());
         db.execSql(MyTrainingCoursesEntity.Companion.getCreateStatement());
         db.execSql(MyTrainingEmployeesEntity.Companion.getCreateStatement());
         db.execSql(MyTrainingCertificateRecipientsEntity.Companion.getCreateStatement());
         db.execSql(MyTrainingCertificateSettingsEntity.Companion.getCreateStatement());
         initialized = true;
      }
   }

   private LmsSyncManager() {
   }

   /**
    * Starts an instructor session download unless activeCount shows one in flight or the device is
    * offline. With stored outcomes it requests the whole span between the down and up assignments'
    * scheduled days plus the lastSynced watermark; with none it asks for records up to today,
    * capped by the DefaultListRequestLimit setting. Returns whether startProgramSync handed the
    * request to the client.
    */
   public static final boolean syncPrograms() {
      HttpClient client = HttpClient.getInstance();
      LmsSyncManager manager = instance;
      if (manager.activeCount == 0 && client.isOnline()) {
         // Counted with a COUNT statement through countOutcomes, without loading the rows, and
         // used only to pick between the range request and the limit request.
         long count = manager.getProgramCount();
         DateFormat dateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
         DateFormat syncDateFormat = BaseEntity.getDateFormatWithTime2();
         if (count > 0L) {
            manager.getOutcomeById(count - 1L);
            Object[] args = new Object[3];
            // The down assignment supplies the lower bound and the up assignment fetched next
            // supplies the upper bound of the requested range.
            AssignmentsEntity downAssignment = manager.getDownloadDownAssignment();
            Date fromDate = downAssignment.getScheduledTrainingDate();
            manager.getOutcomeById(0L);
            AssignmentsEntity upAssignment = manager.getDownloadUpAssignment();
            Date toDate = upAssignment.getScheduledTrainingDate();
            // Both bounds are formatted as days without time or GMT conversion, while the
            // watermark keeps its time part, giving a query shaped like &dateFrom=<earliest
            // day>&dateTo=<latest day>&lastSynced=<last sync date and time>.
            args[0] = dateFormat.format(fromDate);
            args[1] = dateFormat.format(toDate);
            args[2] = syncDateFormat.format(lastSyncDate);
            String query = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s", Arrays.copyOf(args, 3));
            // TRUE marks the full-range requests; the paging methods further down send FALSE, and
            // the listener receives the pair together with the response.
            ValueFlagPair request = new ValueFlagPair(query, Boolean.TRUE);
            ArrayList requests = new ArrayList();
            requests.add(request);
            return manager.startProgramSync(requests);
         }

         // Empty table: ask for records up to today with a row cap, giving a query shaped like
         // &dateTo=<today>&limit=<setting value>.
         Object[] args = new Object[2];
         args[0] = dateFormat.format(Calendar.getInstance().getTime());
         // The same three-argument DefaultListRequestLimit lookup appears in every limited query
         // of this class, so a change to how the cap is read belongs in all of them.
         args[1] = ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 46L, 20L);
         String query = String.format("&dateTo=%s&limit=%s", Arrays.copyOf(args, 2));
         ValueFlagPair request = new ValueFlagPair(query, Boolean.TRUE);
         ArrayList requests = new ArrayList();
         requests.add(request);
         return manager.startProgramSync(requests);
      }

      return false;
   }

   public static final void syncLookups() {
      // startLookupSync ignores the call while a lookup download is counted or the device is
      // offline.
      instance.startLookupSync();
   }

   // Lookups and the user's own trainings (My training list sync action)
   public static final void startSync() {
      // Lookups are requested before my trainings; each path has its own counter, so a running
      // lookup download does not stop the my-training request.
      syncLookups();
      syncMyTrainings();
   }

   // True while a lookups or my trainings download is running
   public static final boolean isSyncing() {
      // errorCount is the my-training counter, raised once per request in startMyTrainingSync.
      return instance.errorCount > 0 || lookupSyncCount > 0;
   }

   // True while an instructor sessions (programs) download is running
   public static final boolean isSyncRequired() {
      // Reads only activeCount, which startProgramSync raises per request; lookup and my-training
      // downloads do not affect the result.
      return instance.activeCount > 0;
   }

   // Back from an online course (LMSWebActivity): the sessions, the user's trainings and the
   // lookups the filters offer are fetched again, since the course may have changed the outcomes.
   public static final void clearSessions() {
      // Only the session download is started here; clearRoster and clearFilters start the
      // my-training and lookup downloads. The boolean result of syncPrograms is dropped.
      syncPrograms();
   }

   public static final void clearRoster() {
      // Nothing is fetched when offline or while a my-training download is counted; the boolean
      // result is dropped.
      syncMyTrainings();
   }

   public static final void clearFilters() {
      // Starts the lookup download through syncLookups.
      syncLookups();
   }

   /**
    * Same shape as syncPrograms for the user's own trainings: a full day span plus watermark when
    * my-training outcomes exist, else records up to today with a cap. Only the online state is
    * checked here; the errorCount gate is applied in startMyTrainingSync, so the call still
    * returns false while a my-training download is counted.
    */
   public static final boolean syncMyTrainings() {
      HttpClient client = HttpClient.getInstance();
      if (client.isOnline()) {
         LmsSyncManager manager = instance;
         // countMyTrainingOutcomes(null) runs a COUNT over all my-training outcomes.
         long count = manager.getMyTrainingCount();
         DateFormat dateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
         DateFormat syncDateFormat = BaseEntity.getDateFormatWithTime2();
         Calendar.getInstance().getTime();
         Calendar.getInstance().getTime();
         if (count > 0L) {
            Object[] args = new Object[3];
            // The up assignment gives dateTo and the down assignment gives dateFrom, the same
            // pairing as in syncPrograms, only fetched in the other order.
            MyTrainingAssignmentsEntity upAssignment = manager.getMyTrainingDownloadUpAssignment();
            Date toDate = upAssignment.getScheduledTrainingDate();
            MyTrainingAssignmentsEntity downAssignment = manager.getMyTrainingDownloadDownAssignment();
            Date fromDate = downAssignment.getScheduledTrainingDate();
            args[0] = dateFormat.format(fromDate);
            args[1] = dateFormat.format(toDate);
            args[2] = syncDateFormat.format(lastSyncDate);
            String query = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s", Arrays.copyOf(args, 3));
            ValueFlagPair request = new ValueFlagPair(query, Boolean.TRUE);
            ArrayList requests = new ArrayList();
            requests.add(request);
            return manager.startMyTrainingSync(requests);
         }

         Object[] args = new Object[2];
         args[0] = dateFormat.format(Calendar.getInstance().getTime());
         args[1] = ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 46L, 20L);
         String query = String.format("&dateTo=%s&limit=%s", Arrays.copyOf(args, 2));
         ValueFlagPair request = new ValueFlagPair(query, Boolean.TRUE);
         ArrayList requests = new ArrayList();
         requests.add(request);
         return manager.startMyTrainingSync(requests);
      }

      return false;
   }

   /**
    * Sends one GET per request pair to /lms/sessions/trainingprograms. Every request raises
    * activeCount and the LocationResetManager active-operation counter by one, so a list of two
    * pairs raises both by two; each listener gets its own pair, the shared start time and the
    * shared broadcast intent.
    */
   private final boolean startProgramSync(ArrayList requests) {
      HttpClient client = HttpClient.getInstance();
      Log.v(syncTag, "Sync LMS Programs started.");
      // Only one program sync at a time, and only when no LMS changes are waiting in the outbox
      if (activeCount == 0 && client.isOnline() && OutboxManager.getInstance().getPendingCountForModule(46) == 0) {
         // The list-updated broadcast goes out once, before any request is sent, and the same
         // Intent object is passed to every listener of the batch.
         Intent intent = new Intent("com.quarivo.lmstraining.notification.listupdated");
         Context context = AppContextHolder.getInstance().getContext();
         LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
         // One timestamp for the whole batch, taken before the first request, so every listener
         // sees the same sync start.
         Date syncStart = Calendar.getInstance().getTime();
         // Shows the syncing notification for module 46, the same number used in the outbox check
         // above.
         showSyncNotification("LMS Sync", SyncStatus.SYNCING, 46);
         Iterator iterator = requests.iterator();
         while (iterator.hasNext()) {
            Object[] args = new Object[3];
            ValueFlagPair request = (ValueFlagPair) iterator.next();
            activeCount++;
            // The shared LocationResetManager counter is raised on the session path only;
            // startMyTrainingSync leaves it alone.
            LocationResetManager.Companion.getInstance().getActiveOps().getAndIncrement();
            args[0] = AppConfig.getInstance().getBaseUrl();
            args[1] = "/lms/sessions/trainingprograms";
            args[2] = request.getValue();
            // Joins base URL, path, "?" and the query; because every query here starts with "&",
            // the result reads like
            // <base>/lms/sessions/trainingprograms?&dateTo=<day>&limit=<cap>.
            String url = String.format("%s%s?%s", Arrays.copyOf(args, 3));
            Log.v(syncTag, "Sync LMS Programs Url: " + url);
            client.get(url, new LmsProgramsSyncListener(request, syncStart, intent));
         }
         // true means the requests were handed to the client, not that any of them succeeded.
         return true;
      }

      // Returned when a batch is counted, the device is offline or LMS items wait in the outbox;
      // no broadcast, notification or request is issued then.
      return false;
   }

   /**
    * Mirror of startProgramSync for /lms/sessions/mytrainings, gated on errorCount being zero and
    * the device being online. Unlike the session path it does not consult the outbox and does not
    * touch the LocationResetManager counter.
    */
   private final boolean startMyTrainingSync(ArrayList requests) {
      HttpClient client = HttpClient.getInstance();
      Log.v(syncTag, "Sync LMS My Training session started.");
      if (errorCount == 0 && client.isOnline()) {
         // Uses a different action string from the session broadcast, so receivers for the two
         // lists can be told apart.
         Intent intent = new Intent("com.quarivo.lmsmytraining.notification.listupdated");
         Context context = AppContextHolder.getInstance().getContext();
         LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
         Date syncStart = Calendar.getInstance().getTime();
         showSyncNotification("LMS My Training Sync", SyncStatus.SYNCING, 46);
         Iterator iterator = requests.iterator();
         while (iterator.hasNext()) {
            Object[] args = new Object[3];
            ValueFlagPair request = (ValueFlagPair) iterator.next();
            // Raised once per request before the GET is issued; isSyncing reports true while it is
            // above zero.
            errorCount++;
            args[0] = AppConfig.getInstance().getBaseUrl();
            args[1] = "/lms/sessions/mytrainings";
            args[2] = request.getValue();
            String url = String.format("%s%s?%s", Arrays.copyOf(args, 3));
            Log.v(syncTag, "Sync LMS My Training session Url: " + url);
            client.get(url, new MyTrainingSyncListener(request, syncStart, intent));
         }
         return true;
      }

      return false;
   }

   /**
    * Reads the inherited session counter of the manager passed in; setProgramSyncCount is the
    * matching writer.
    */
   public static final int getProgramSyncCount(LmsSyncManager manager) {
      return manager.activeCount;
   }

   /**
    * Current value of the private lookup counter, 0 when no lookup download is counted.
    */
   public static final int getLookupSyncCount() {
      return lookupSyncCount;
   }

   /**
    * errorCount is the my-training request counter raised in startMyTrainingSync.
    */
   public static final int getMyTrainingSyncCount(LmsSyncManager manager) {
      return manager.errorCount;
   }

   /**
    * Changes only the in-memory watermark used by the next full-range request; this method does
    * not write the value back to the lastSyncLms setting.
    */
   public static final void setLastSyncDate(Date date) {
      lastSyncDate = date;
   }

   /**
    * Overwrites the counter outright instead of decrementing it; setting 0 lets syncPrograms and
    * startProgramSync start a new batch even if other requests of the old batch are still out.
    */
   public static final void setProgramSyncCount(LmsSyncManager manager, int count) {
      manager.activeCount = count;
   }

   /**
    * Besides startLookupSync this is the only writer of the lookup counter; setting 0 reopens
    * startLookupSync and clears the lookup part of isSyncing.
    */
   public static final void setLookupSyncCount(int count) {
      lookupSyncCount = count;
   }

   /**
    * Setting 0 reopens the gate in startMyTrainingSync and clears the my-training part of
    * isSyncing.
    */
   public static final void setMyTrainingSyncCount(LmsSyncManager manager, int count) {
      manager.errorCount = count;
   }

   /**
    * Empties every LMS table created in the static block inside one transaction so the clears are
    * committed together. The table definitions, the in-memory counters and the lastSyncDate
    * watermark are left as they are.
    */
   public static final void clearLmsTables() {
      DatabaseManager db = DatabaseManager.getInstance();
      db.beginTransaction();
      db.execSql(CoursesEntity.Companion.getClearStatement());
      db.execSql(AssignmentsEntity.Companion.getClearStatement());
      db.execSql(OutComesEntity.Companion.getClearStatement());
      db.execSql(EmployeesEntity.Companion.getClearStatement());
      db.execSql(EmployeesIconEntity.Companion.getClearStatement());
      db.execSql(InstructorsEntity.Companion.getClearStatement());
      db.execSql(AsssignmentsPlanEntity.Companion.getClearStatement());
      db.execSql(CertificateRecipientsEntity.Companion.getClearStatement());
      db.execSql(CertificateSettingsEntity.Companion.getClearStatement());
      db.execSql(LMSLookupEntity.Companion.getClearStatement());
      db.execSql(CertificateSettingTypesEntity.Companion.getClearStatement());
      db.execSql(LMSUpdateOutcomeStatusEntity.Companion.getClearStatement());
      db.execSql(MyTrainingOutComesEntity.Companion.getClearStatement());
      db.execSql(MyTrainingAssignmentsEntity.Companion.getClearStatement());
      db.execSql(MyTrainingCoursesEntity.Companion.getClearStatement());
      db.execSql(MyTrainingEmployeesEntity.Companion.getClearStatement());
      db.execSql(MyTrainingCertificateRecipientsEntity.Companion.getClearStatement());
      db.execSql(MyTrainingCertificateSettingsEntity.Companion.getClearStatement());
      db.markTransactionSuccessful();
      db.endTransaction();
   }

   /**
    * Loads my-training outcomes, through the filter query when a TrainingFilter is given and the
    * unfiltered list otherwise. A null cursor gives an empty list; an exception while reading is
    * logged and the rows read before it are returned.
    */
   public final ArrayList<MyTrainingOutComesEntity> listMyTrainingOutcomes(TrainingFilter filter) {
      ArrayList list = new ArrayList();
      String query = filter != null ? MyTrainingOutComesEntity.Companion.getOutComesListWithFilter(filter)
            : MyTrainingOutComesEntity.Companion.getGetOutComesList();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Pages backwards through sessions: requests records up to the down assignment's scheduled
    * date, passing the assignment id of the last outcome in the unfiltered list as Id. With no
    * outcomes it sends the current time and Id=0, e.g. &dateTo=<now>&Id=0&limit=<cap>. Returns
    * false without sending while a session download is counted or when offline.
    */
   public final boolean syncProgramsAfterLastOutcome() {
      HttpClient client = HttpClient.getInstance();
      if (activeCount == 0 && client.isOnline()) {
         // Counts by loading the whole unfiltered outcome list; the same list is loaded a second
         // time below when it is not empty.
         long count = this.getProgramOutcomeCount();
         DateFormat syncDateFormat = BaseEntity.getDateFormatWithTime2();
         Date date = Calendar.getInstance().getTime();
         long lastId = 0L;
         if (count > 0L) {
            ArrayList outcomes = this.listOutcomesWithFilter(null);
            // Which outcome is last depends on the ordering of the companion's unfiltered outcome
            // query.
            OutComesEntity lastOutcome = (OutComesEntity) outcomes.get(outcomes.size() - 1);
            AssignmentsEntity assignment = this.getDownloadDownAssignment();
            date = assignment.getScheduledTrainingDate();
            Long assignmentId = lastOutcome.getAssignmentId();
            lastId = assignmentId;
         }

         // Formatted with date and time, unlike the day-only bounds used by syncPrograms.
         String query = String.format("&dateTo=%s&Id=%s&limit=%s",
               Arrays.copyOf(new Object[]{syncDateFormat.format(date), Long.valueOf(lastId),
               ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", Long.valueOf(46L), Long.valueOf(20L))}, 3));
         // FALSE separates these paging requests from the TRUE full-range requests when the
         // listener handles the response.
         ValueFlagPair request = new ValueFlagPair(query, Boolean.FALSE);
         ArrayList requests = new ArrayList();
         requests.add(request);
         return this.startProgramSync(requests);
      }

      return false;
   }

   /**
    * Uses the open-status filter query when a filter is given; with a null filter it falls back to
    * the full unfiltered outcome list rather than an open-only one. Read errors are logged and the
    * rows read so far returned.
    */
   public final ArrayList<MyTrainingOutComesEntity> listOpenMyTrainingOutcomes(TrainingFilter filter) {
      ArrayList list = new ArrayList();
      String query = filter != null ? MyTrainingOutComesEntity.Companion.getOutComesListWithFilterForOpen(filter)
            : MyTrainingOutComesEntity.Companion.getGetOutComesList();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Uses the overdue filter query when a filter is given; with a null filter the full unfiltered
    * outcome list is returned. Read errors are logged and the rows read so far returned.
    */
   public final ArrayList<MyTrainingOutComesEntity> listOverDueMyTrainingOutcomes(TrainingFilter filter) {
      ArrayList list = new ArrayList();
      String query = filter != null ? MyTrainingOutComesEntity.Companion.getOutComesListWithFilterForOverDue(filter)
            : MyTrainingOutComesEntity.Companion.getGetOutComesList();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Returns the last row matching the entity id, or a new empty MyTrainingOutComesEntity when
    * none matches, so callers always get an object. Exceptions are not caught here and reach the
    * caller after the cursor is closed.
    */
   public final MyTrainingOutComesEntity getMyTrainingOutcomeByEntityId(String entityId) {
      MyTrainingOutComesEntity entity = new MyTrainingOutComesEntity();
      String query = MyTrainingOutComesEntity.Companion.getSqlStatementFetchOutcomeBasedOnEntityId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{entityId});
      try {
         while (cursor.moveToNext()) {
            entity = new MyTrainingOutComesEntity(cursor);
         }
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * My-training counterpart of syncProgramsAfterLastOutcome: dateTo comes from the down
    * assignment and Id from the last outcome's own id rather than its assignment id. With no
    * outcomes it sends the current time and Id=0. Returns false without sending while errorCount
    * is non-zero or when offline.
    */
   public final boolean syncMyTrainingsAfterLastOutcome() {
      HttpClient client = HttpClient.getInstance();
      if (errorCount == 0 && client.isOnline()) {
         long count = this.getMyTrainingOutcomeCount();
         DateFormat syncDateFormat = BaseEntity.getDateFormatWithTime2();
         Date date = Calendar.getInstance().getTime();
         long lastId = 0L;
         if (count > 0L) {
            ArrayList outcomes = this.listMyTrainingOutcomesWithFilter(null);
            MyTrainingOutComesEntity lastOutcome = (MyTrainingOutComesEntity) outcomes.get(outcomes.size() - 1);
            MyTrainingAssignmentsEntity assignment = this.getMyTrainingDownloadDownAssignment();
            date = assignment.getScheduledTrainingDate();
            Long id = lastOutcome.getId();
            lastId = id;
         }

         String query = String.format("&dateTo=%s&Id=%s&limit=%s",
               Arrays.copyOf(new Object[]{syncDateFormat.format(date), Long.valueOf(lastId),
               ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", Long.valueOf(46L), Long.valueOf(20L))}, 3));
         ValueFlagPair request = new ValueFlagPair(query, Boolean.FALSE);
         ArrayList requests = new ArrayList();
         requests.add(request);
         return this.startMyTrainingSync(requests);
      }

      return false;
   }

   public final String getOverDueStatus() {
      return overDueStatus;
   }

   /**
    * Pages forwards through sessions: dateFrom is the up assignment's scheduled date and Id is the
    * assignment id of the first outcome in the unfiltered list, e.g. &dateFrom=<date
    * time>&Id=<first assignment id>&limit=<cap>. With no outcomes it sends the current time and
    * Id=0.
    */
   public final boolean syncProgramsFromDate() {
      HttpClient client = HttpClient.getInstance();
      if (activeCount == 0 && client.isOnline()) {
         long count = this.getProgramOutcomeCount();
         // This path alone formats its date through the GMT formatter; the other paging methods
         // use getDateFormatWithTime2.
         DateFormat gmtDateFormat = BaseEntity.getDateFormatWithTimeInGMT();
         Date date = Calendar.getInstance().getTime();
         long firstId = 0L;
         if (count > 0L) {
            OutComesEntity firstOutcome = (OutComesEntity) this.listOutcomesWithFilter(null).get(0);
            AssignmentsEntity assignment = this.getDownloadUpAssignment();
            date = assignment.getScheduledTrainingDate();
            Long assignmentId = firstOutcome.getAssignmentId();
            firstId = assignmentId;
         }

         String query = String.format("&dateFrom=%s&Id=%s&limit=%s",
               Arrays.copyOf(new Object[]{gmtDateFormat.format(date), Long.valueOf(firstId),
               ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", Long.valueOf(46L), Long.valueOf(20L))}, 3));
         ValueFlagPair request = new ValueFlagPair(query, Boolean.FALSE);
         ArrayList requests = new ArrayList();
         requests.add(request);
         return this.startProgramSync(requests);
      }

      return false;
   }

   public final String getOpenStatus() {
      return openStatus;
   }

   /**
    * Forward page of my trainings from the up assignment's date, with Id set to the first
    * outcome's own id, or the current time and Id=0 when none are stored. Only the online state is
    * checked here; startMyTrainingSync still refuses while errorCount is above zero.
    */
   public final boolean syncMyTrainingsFromDate() {
      HttpClient client = HttpClient.getInstance();
      if (client.isOnline()) {
         long count = this.getMyTrainingOutcomeCount();
         DateFormat syncDateFormat = BaseEntity.getDateFormatWithTime2();
         Date date = Calendar.getInstance().getTime();
         long firstId = 0L;
         if (count > 0L) {
            MyTrainingOutComesEntity firstOutcome = (MyTrainingOutComesEntity) this.listMyTrainingOutcomesWithFilter(null).get(0);
            MyTrainingAssignmentsEntity assignment = this.getMyTrainingDownloadUpAssignment();
            date = assignment.getScheduledTrainingDate();
            Long id = firstOutcome.getId();
            firstId = id;
         }

         String query = String.format("&dateFrom=%s&Id=%s&limit=%s",
               Arrays.copyOf(new Object[]{syncDateFormat.format(date), Long.valueOf(firstId),
               ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", Long.valueOf(46L), Long.valueOf(20L))}, 3));
         ValueFlagPair request = new ValueFlagPair(query, Boolean.FALSE);
         ArrayList requests = new ArrayList();
         requests.add(request);
         return this.startMyTrainingSync(requests);
      }

      return false;
   }

   /**
    * Looks up one employee's outcome on one assignment and course, binding the three ids in that
    * order; returns the first row, or null when none matches or reading fails.
    */
   public final OutComesEntity getOutcomeByAssignmentCourseEmployee(String assignmentId, String courseId, String employeeId) {
      String query = OutComesEntity.Companion.getOutComesEntityBasedOnAssignmentCourseEmployeeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{assignmentId, courseId, employeeId});
      OutComesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new OutComesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   public final String getAttendStatus() {
      return attendStatus;
   }

   /**
    * Returns the first column of the last matching status row, or an empty string when the
    * valuation id matches nothing.
    */
   public final String getOutcomeStatusByValuation(long valuationTypeId) {
      String query = LMSUpdateOutcomeStatusEntity.Companion.getGetOutComeStatusBasedOnValuation();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(valuationTypeId)});
      String status = "";
      try {
         while (cursor.moveToNext()) {
            status = cursor.getString(0);
         }
      } finally {
         cursor.close();
      }
      return status;
   }

   /**
    * First row of the companion's down query, or null when there is none or reading fails.
    * syncPrograms uses its scheduled date as dateFrom and syncProgramsAfterLastOutcome uses it as
    * dateTo.
    */
   public final AssignmentsEntity getDownloadDownAssignment() {
      String query = AssignmentsEntity.Companion.getDownloadDown();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[0]);
      AssignmentsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new AssignmentsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Session outcomes, through the LmsFilter query when one is given. The unfiltered list from a
    * null filter is what the paging methods take their first and last elements from and what
    * getProgramOutcomeCount measures.
    */
   public final ArrayList<OutComesEntity> listOutcomesWithFilter(LmsFilter filter) {
      ArrayList list = new ArrayList();
      String query = filter != null ? OutComesEntity.Companion.getOutComesListWithFilter(filter)
            : OutComesEntity.Companion.getGetOutComesList();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new OutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Counterpart of getDownloadDownAssignment: its scheduled date is dateTo in syncPrograms and
    * dateFrom in syncProgramsFromDate; null when there is no row or reading fails.
    */
   public final AssignmentsEntity getDownloadUpAssignment() {
      String query = AssignmentsEntity.Companion.getDownloadUp();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[0]);
      AssignmentsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new AssignmentsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Every row of the outcome-status table; errors are logged and the rows read so far returned.
    */
   public final ArrayList<LMSUpdateOutcomeStatusEntity> listOutcomeStatuses() {
      ArrayList list = new ArrayList();
      String query = LMSUpdateOutcomeStatusEntity.Companion.getSelectStatement();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new LMSUpdateOutcomeStatusEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Binds the numeric id as a string; returns the first row, or null when it is absent or
    * unreadable.
    */
   public final AssignmentsEntity getAssignmentById(long assignmentId) {
      String query = AssignmentsEntity.Companion.getSqlStatementFetchAssignmentsBasedOnId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(assignmentId)});
      AssignmentsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new AssignmentsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * The id is built into the SQL text by the companion instead of being bound as an argument;
    * rows come back in query order.
    */
   public final ArrayList<AsssignmentsPlanEntity> listAssignmentPlans(String assignmentId) {
      ArrayList list = new ArrayList();
      String query = AsssignmentsPlanEntity.Companion.sqlStatementFetchPlanNameBasedOnIdsWithoutLimit(assignmentId);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new AsssignmentsPlanEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * My-training twin of getAssignmentById, reading the my-training assignments table; null when
    * nothing matches.
    */
   public final MyTrainingAssignmentsEntity getMyTrainingAssignmentById(long assignmentId) {
      String query = MyTrainingAssignmentsEntity.Companion.getSqlStatementFetchAssignmentsBasedOnId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(assignmentId)});
      MyTrainingAssignmentsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingAssignmentsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Returns 1 when the id matches at least one my-training outcome and -1 otherwise; exceptions
    * reach the caller after the cursor is closed.
    */
   public final int checkMyTrainingOutcomeExists(String outcomeId) {
      String query = MyTrainingOutComesEntity.Companion.getSqlStatementFetchOutcomeBasedOnId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{outcomeId});
      try {
         if (!cursor.moveToNext()) {
            return -1;
         }
         if (cursor.getCount() <= 0) {
            return -1;
         }
      } finally {
         cursor.close();
      }
      return 1;
   }

   /**
    * Unfiltered form of getOutcomeByIdWithFilter; null when no row matches.
    */
   public final OutComesEntity getOutcomeById(Long index) {
      return this.getOutcomeByIdWithFilter(index, null);
   }

   /**
    * The companion's builder takes the course id first, so the arguments are passed in a different
    * order from this method's parameters. Returns the integer of the last row, or 0 when the query
    * yields none.
    */
   public final int getCanEditBulkOutcomes(String assignmentId, String courseId, String employeeId) {
      String query = OutComesEntity.Companion.sqlStatementToFetchCanEditBulkOutcomes(courseId, assignmentId, employeeId);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      int canEdit = 0;
      try {
         while (cursor.moveToNext()) {
            canEdit = cursor.getInt(0);
         }
      } finally {
         cursor.close();
      }
      return canEdit;
   }

   /**
    * The companion builds the SQL from the index and filter; the first row is returned, or null
    * when the cursor is empty. Read errors reach the caller after the cursor is closed.
    */
   public final OutComesEntity getOutcomeByIdWithFilter(Long index, LmsFilter filter) {
      String query = OutComesEntity.Companion.selectStatementByIndexWithFilter(index, filter);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      OutComesEntity entity;
      try {
         if (cursor.moveToNext()) {
            entity = new OutComesEntity(cursor);
         } else {
            entity = null;
         }
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Takes the count from the first column of the last row, 0 when no row comes back;
    * getCompletionPercentage divides it by the employee count.
    */
   public final int countCompletedOutcomes(String assignmentId, String courseId) {
      String query = OutComesEntity.Companion.sqlStatementOutcomeCompletedEmployeesCOuntBasedOnAssignmentIdAndCourseId(assignmentId, courseId);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      int completed = 0;
      try {
         while (cursor.moveToNext()) {
            completed = cursor.getInt(0);
         }
      } finally {
         cursor.close();
      }
      return completed;
   }

   public final String getCompleteStatus() {
      return completeStatus;
   }

   /**
    * userId must not be null, since toString is called on it before the query runs; returns the
    * first supervisor row or null.
    */
   public final EmployeesEntity getSupervisorByEmployeeId(String userId) {
      String query = EmployeesEntity.Companion.getSqlStatementFetchSupervisorBasedOnEmployeeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{userId.toString()});
      EmployeesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new EmployeesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Employee keys, as strings from the first column, of recipients linked to a setting by its row
    * id; saveOutcome merges them with listCertificateSettingEmployeePks so no recipient is
    * inserted twice.
    */
   public final ArrayList<String> listCertificateRecipientEmployeePks(String id) {
      ArrayList list = new ArrayList();
      String query = CertificateRecipientsEntity.Companion.getSqlStatementFetchCREmployeePksBasedOnCertificateRecipientSettingId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});
      try {
         while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
         }
      } finally {
         cursor.close();
      }
      return list;
   }

   /**
    * Binds the lookup id together with the companion's trained/certified lookup type, so only
    * lookups of that kind match; returns the last matching description or an empty string.
    */
   public final String getLookupDescriptionById(long id) {
      String[] args = new String[2];
      LMSLookupEntity.Companion companion = LMSLookupEntity.Companion;
      String query = companion.getGetDescriptionBasedOnId();
      DatabaseManager db = DatabaseManager.getInstance();
      args[0] = String.valueOf(id);
      args[1] = String.valueOf(companion.getLMS_LOOKUP_TRAINED_CERTIFIED_TYPES());
      Cursor cursor = db.rawQueryWithArgs(query, args);
      String description = "";
      try {
         while (cursor.moveToNext()) {
            description = cursor.getString(0);
         }
      } finally {
         cursor.close();
      }
      return description;
   }

   /**
    * Like listCertificateRecipientEmployeePks but matches recipients through the setting's
    * EntityId instead of its row id; saveOutcome calls both and merges the results.
    */
   public final ArrayList<String> listCertificateSettingEmployeePks(String id) {
      ArrayList list = new ArrayList();
      String query = CertificateRecipientsEntity.Companion.getSqlStatementFetchCREmployeePksBasedOnCertificateSettingEntityId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});
      try {
         while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
         }
      } finally {
         cursor.close();
      }
      return list;
   }

   /**
    * Binds the id together with the companion's training-effectiveness lookup type; returns the
    * last matching name or an empty string.
    */
   public final String getTrainingEffectivenessName(long trainingEffectivenessId) {
      String[] args = new String[2];
      LMSLookupEntity.Companion companion = LMSLookupEntity.Companion;
      String query = companion.getGetTrainingEffectivenessBasedOnTrainingEffectivenessId();
      DatabaseManager db = DatabaseManager.getInstance();
      args[0] = String.valueOf(trainingEffectivenessId);
      args[1] = String.valueOf(companion.getLMS_LOOKUP_TRAINING_EFFECTIVENESS_TYPES());
      Cursor cursor = db.rawQueryWithArgs(query, args);
      String name = "";
      try {
         while (cursor.moveToNext()) {
            name = cursor.getString(0);
         }
      } finally {
         cursor.close();
      }
      return name;
   }

   /**
    * Binds recipient type 1003 and the outcome ids rendered by Arrays.toString as one string, so
    * ids 5 and 7 go in as "[5, 7]". The list must hold Long values, or toArray throws
    * ArrayStoreException.
    */
   public final ArrayList<Long> listCertificateSettingIds(ArrayList outcomeIds) {
      ArrayList list = new ArrayList();
      String query = CertificateSettingsEntity.Companion.sqlStatementFetchCSEntityIdsBasedOnOutcomeId();
      DatabaseManager db = DatabaseManager.getInstance();
      String[] args = new String[2];
      args[0] = "1003";
      args[1] = Arrays.toString(outcomeIds.toArray(new Long[0]));
      Cursor cursor = db.rawQueryWithArgs(query, args);
      try {
         while (cursor.moveToNext()) {
            list.add(Long.valueOf(cursor.getLong(0)));
         }
      } finally {
         cursor.close();
      }
      return list;
   }

   /**
    * Binds the training type id together with the companion's training-types lookup kind; returns
    * the first row or null.
    */
   public final LMSLookupEntity getTrainingTypeLookup(long trainingTypeId) {
      String[] args = new String[2];
      LMSLookupEntity.Companion companion = LMSLookupEntity.Companion;
      String query = companion.getGetTrainingTypeBasedOnAssignmentTrainingId();
      DatabaseManager db = DatabaseManager.getInstance();
      args[0] = String.valueOf(trainingTypeId);
      args[1] = String.valueOf(companion.getLMS_LOOKUP_TRAINING_TYPES());
      Cursor cursor = db.rawQueryWithArgs(query, args);
      LMSLookupEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new LMSLookupEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * My-training form of listCertificateSettingIds, binding the same type 1003 and the
    * Arrays.toString form of the outcome ids.
    */
   public final ArrayList<Long> listMyTrainingCertificateSettingIds(ArrayList outcomeIds) {
      ArrayList list = new ArrayList();
      String query = MyTrainingCertificateSettingsEntity.Companion.sqlStatementFetchCSEntityIdsBasedOnOutcomeId();
      DatabaseManager db = DatabaseManager.getInstance();
      String[] args = new String[2];
      args[0] = "1003";
      args[1] = Arrays.toString(outcomeIds.toArray(new Long[0]));
      Cursor cursor = db.rawQueryWithArgs(query, args);
      try {
         while (cursor.moveToNext()) {
            list.add(Long.valueOf(cursor.getLong(0)));
         }
      } finally {
         cursor.close();
      }
      return list;
   }

   // Recipient type 1003 holds the employee recipients, 1004 the other e-mail addresses.
   public final Boolean saveOutcome(OutComesEntity entity, ArrayList recipientTypeIds, ArrayList employeePks, String otherEmailIds) {
      // Saves the outcome and reconciles its certificate settings and recipients with the given
      // selections, then queues the result for upload. A stored outcome (Saved true) is queued as
      // UPDATE with fresh updated-by fields, a new one as ADD. Deletes and updates are collected
      // in sqlScripts and run first; only when they succeed are the outcome, new settings and new
      // recipients inserted, the stored state re-read, serialized and queued, and the outbox
      // result returned. Otherwise the result is FALSE.
      OutboxEntity.Actions action = entity.Saved.booleanValue() ? OutboxEntity.Actions.UPDATE
            : OutboxEntity.Actions.ADD;
      UserEntity user = SecurityProvider.getInstance().getCurrentUser();
      long locationId;
      // Without a signed-in user the location sent to the outbox is 0.
      if (user != null) {
         Long location = user.Location;
         locationId = location;
      } else {
         locationId = 0L;
      }

      // Read before any database work, so the queued item carries the token held at save time.
      String authToken = SecureSettings.getInstance().getConfigValue("auth_token");
      // Only stored outcomes get the updated-at, updated-by and UTC stamps; a new outcome is
      // inserted with the fields it already holds.
      if (entity.Saved) {
         entity.UpdatedAt = Calendar.getInstance().getTime();
         entity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
         entity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
         Date updatedUtcDate = new Date();
         BaseEntity.getDateFormatWithTimeInGMT().format(updatedUtcDate);
         entity.UpdatedUTCDate = updatedUtcDate;
      }

      ArrayList entitiesToInsert = new ArrayList();
      ArrayList sqlScripts = new ArrayList();
      ArrayList entitiesToUpdate = new ArrayList();
      // The outcome itself goes first in the insert batch; new settings and recipients are
      // appended to it further down.
      entitiesToInsert.add(entity);
      // Settings are read by outcome id; if several share type 1003 or 1004, the last one read is
      // the one kept in employeeSetting or otherEmailSetting.
      ArrayList existingSettings = this.listCertificateSettingsByOutcomeId(String.valueOf(entity.getId()));
      ArrayList existingTypeIds = new ArrayList();
      Iterator iterator = existingSettings.iterator();
      CertificateSettingsEntity employeeSetting = null;
      CertificateSettingsEntity otherEmailSetting = null;
      while (iterator.hasNext()) {
         CertificateSettingsEntity setting = (CertificateSettingsEntity) iterator.next();
         Long recipientTypeId = setting.getCertificateRecipientTypeId();
         existingTypeIds.add(recipientTypeId);
         if (recipientTypeId.longValue() == 1003L) {
            employeeSetting = setting;
         } else if (recipientTypeId.longValue() == 1004L) {
            otherEmailSetting = setting;
         }
      }

      ArrayList newSettings = new ArrayList();
      // recipientTypeIds holds strings compared with String.valueOf(i), while typeId is boxed to
      // Long so it matches the Long ids collected above. Example: stored {1000} and selected
      // ["1001"] queue a delete for 1000 and add a new 1001 setting, leaving 1002 alone. A null
      // list leaves types 1000 to 1002 untouched.
      if (recipientTypeIds != null) {
         for (int i = 1000; i < 1003; i++) {
            long typeId = i;
            if (!existingTypeIds.contains(typeId) && recipientTypeIds.contains(String.valueOf(i))) {
               CertificateSettingsEntity setting = new CertificateSettingsEntity();
               setting.setCertificateRecipientTypeId(typeId);
               setting.setOutComeId(entity.getId());
               setting.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
               setting.CreatedAt = Calendar.getInstance().getTime();
               newSettings.add(setting);
            } else if (existingTypeIds.contains(typeId) && !recipientTypeIds.contains(String.valueOf(i))) {
               // Each script here is a two-element array holding the statement and its bind
               // arguments.
               sqlScripts.add(new Object[]{CertificateSettingsEntity.Companion.deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(),
                     new Object[]{String.valueOf(entity.getId()), String.valueOf(i)}});
            }
         }
      }

      ArrayList newRecipients = new ArrayList();
      String emails = "";
      // employeePks must not be null, since isEmpty is called on it. When no employee setting
      // exists yet, one is inserted straight away instead of in the batch below, because its
      // EntityId is needed to link the recipients built next.
      if (employeeSetting == null && !employeePks.isEmpty()) {
         CertificateSettingsEntity setting = new CertificateSettingsEntity();
         setting.setCertificateRecipientTypeId(1003L);
         setting.setOutComeId(entity.getId());
         setting.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
         setting.CreatedAt = Calendar.getInstance().getTime();
         ArrayList settings = new ArrayList();
         settings.add(setting);
         Boolean inserted = DatabaseManager.getInstance().insertAll(settings);
         if (inserted) {
            // Reads the stored 1003 setting back to get its EntityId; each new recipient is linked
            // to it with status type 1001 and the current user as creator.
            CertificateSettingsEntity savedSetting = this.getCertificateSettingByOutcomeAndType(String.valueOf(entity.getId()), "1003");
            Iterator pkIterator = employeePks.iterator();
            while (pkIterator.hasNext()) {
               String employeePk = (String) pkIterator.next();
               CertificateRecipientsEntity recipient = new CertificateRecipientsEntity();
               recipient.setCertificateSettingEntityId(String.valueOf(savedSetting.EntityId));
               // Each key must parse as a long, or Long.parseLong throws NumberFormatException
               // after the setting above has already been inserted.
               recipient.setEmployeePk(Long.parseLong(employeePk));
               recipient.setStatusTypeId(1001L);
               recipient.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
               recipient.CreatedAt = Calendar.getInstance().getTime();
               newRecipients.add(recipient);
            }
         }
      } else if (employeeSetting != null && !employeePks.isEmpty()) {
         // Builds an SQL list of the selected keys, so ["12", "15"] becomes (12, 15), and runs the
         // delete of recipients outside that list at once rather than through the script batch.
         StringBuilder builder = new StringBuilder();
         builder.append("(");
         Iterator pkIterator = employeePks.iterator();
         boolean first = true;
         while (pkIterator.hasNext()) {
            String employeePk = (String) pkIterator.next();
            if (first) {
               builder.append(employeePk);
               first = false;
            } else {
               builder.append(", ");
               builder.append(employeePk);
            }
         }
         builder.append(")");
         DatabaseManager.getInstance().execSql(CertificateRecipientsEntity.Companion.deleteCertificateRecipientsNotInEmployeePk(builder.toString()));
         // Stored keys are gathered through both the setting's row id and its EntityId, so a
         // recipient linked either way is not added again.
         ArrayList existingPks = new ArrayList();
         if (employeeSetting.getId() != null) {
            existingPks.addAll(this.listCertificateRecipientEmployeePks(String.valueOf(employeeSetting.getId())));
         }
         String settingEntityId = employeeSetting.EntityId;
         if (settingEntityId != null) {
            existingPks.addAll(this.listCertificateSettingEmployeePks(String.valueOf(settingEntityId)));
         }
         // Only keys not already stored become new recipients: selected [12, 15, 20] with 12 and
         // 15 stored adds just 20.
         ArrayList newPks = new ArrayList(employeePks);
         newPks.removeAll(existingPks);
         Iterator newPkIterator = newPks.iterator();
         while (newPkIterator.hasNext()) {
            String employeePk = (String) newPkIterator.next();
            CertificateRecipientsEntity recipient = new CertificateRecipientsEntity();
            recipient.setCertificateSettingEntityId(String.valueOf(employeeSetting.EntityId));
            recipient.setEmployeePk(Long.parseLong(employeePk));
            recipient.setStatusTypeId(1001L);
            recipient.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            recipient.CreatedAt = Calendar.getInstance().getTime();
            newRecipients.add(recipient);
         }
      } else if (employeeSetting != null && employeePks.isEmpty()) {
         // With nothing selected, recipients are removed by setting row id when it is set and
         // non-zero, otherwise by EntityId, and the 1003 setting itself is deleted after them in
         // the same batch. With no setting and nothing selected, no branch runs.
         if (employeeSetting.getId() != null && employeeSetting.getId().longValue() != 0L) {
            sqlScripts.add(CertificateRecipientsEntity.Companion.deleteCertificateRecipientsByCertificateRecipientSettingId(String.valueOf(employeeSetting.getId())));
         } else {
            String settingEntityId = employeeSetting.EntityId;
            sqlScripts.add(CertificateRecipientsEntity.Companion.deleteCertificateRecipientsByCertificateSettingEntityId(settingEntityId));
         }
         sqlScripts.add(new Object[]{CertificateSettingsEntity.Companion.deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(),
               new Object[]{String.valueOf(entity.getId()), String.valueOf(employeeSetting.getCertificateRecipientTypeId())}});
      }

      // A null address list counts as empty, which later removes an existing 1004 setting.
      if (otherEmailIds != null) {
         emails = otherEmailIds;
      }

      // No 1004 setting and addresses given adds one; a stored setting with different addresses is
      // updated by row id, or by EntityId when there is no row id; a stored setting with blank
      // addresses is deleted. Identical addresses, or blank addresses with no setting, change
      // nothing.
      if (otherEmailSetting == null && !StringsKt.isBlank(emails)) {
         CertificateSettingsEntity setting = new CertificateSettingsEntity();
         setting.setCertificateRecipientTypeId(1004L);
         setting.setOutComeId(entity.getId());
         setting.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
         setting.setOthersEmailId(emails);
         setting.CreatedAt = Calendar.getInstance().getTime();
         newSettings.add(setting);
      } else if (otherEmailSetting != null && !StringsKt.isBlank(emails) && !emails.equals(otherEmailSetting.getOthersEmailId())) {
         if (otherEmailSetting.getId() != null) {
            sqlScripts.add(new Object[]{CertificateSettingsEntity.Companion.sqlStatementToUpdateEmailIdBasedOnId(),
                  new Object[]{String.valueOf(emails), String.valueOf(otherEmailSetting.getId())}});
         } else {
            String settingEntityId = otherEmailSetting.EntityId;
            // With neither a row id nor an EntityId on the stored setting, no update is queued.
            if (settingEntityId != null) {
               sqlScripts.add(new Object[]{CertificateSettingsEntity.Companion.sqlStatementToUpdateEmailIdBasedOnEntityIdAndRecipientSettingsEntityId(),
                     new Object[]{String.valueOf(emails), String.valueOf(settingEntityId), "1004"}});
            }
         }
      } else if (otherEmailSetting != null && StringsKt.isBlank(emails)) {
         sqlScripts.add(new Object[]{CertificateSettingsEntity.Companion.deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(),
               new Object[]{String.valueOf(entity.getId()), "1004"}});
      }

      // New settings and recipients join the outcome in the insert batch, so they are written only
      // after the scripts succeed.
      entitiesToInsert.addAll(newSettings);
      entitiesToInsert.addAll(newRecipients);
      // If the scripts do not succeed, nothing from the insert batch is written, nothing is queued
      // and FALSE is returned.
      if (DatabaseManager.getInstance().updateAllWithScripts(entitiesToUpdate, sqlScripts)) {
         DatabaseManager.getInstance().insertAll(entitiesToInsert);
         // Settings and recipients are re-read after inserting, so the upload reflects the stored
         // rows, including ones from earlier saves, rather than only the in-memory lists.
         ArrayList savedSettings = this.listCertificateSettingsByOutcomeId(String.valueOf(entity.getId()));
         // getCertificateSettingByOutcomeAndType returns a new empty entity instead of null when
         // no 1003 setting is stored, so the id checks below decide whether recipients are looked
         // up at all.
         CertificateSettingsEntity savedEmployeeSetting = this.getCertificateSettingByOutcomeAndType(String.valueOf(entity.getId()), "1003");
         ArrayList savedRecipients = new ArrayList();
         if (savedEmployeeSetting.getId() != null) {
            savedRecipients.addAll(this.listCertificateRecipientsByRecipientSettingId(String.valueOf(savedEmployeeSetting.getId())));
         }
         String savedEntityId = savedEmployeeSetting.EntityId;
         if (savedEntityId != null) {
            savedRecipients.addAll(this.listCertificateRecipientsBySettingEntityId(String.valueOf(savedEntityId)));
         }

         // Serialize the outcome together with its certificate settings and recipients for the outbox
         String json = new GsonBuilder().setPrettyPrinting().serializeNulls()
               .registerTypeAdapter(OutComesEntity.class, new OutComesEntity.OutComesSerializer())
               .registerTypeAdapter(CertificateSettingsEntity.class, new CertificateSettingsEntity.CertificateSettingsSerializer())
               .registerTypeAdapter(CertificateRecipientsEntity.class, new CertificateRecipientsEntity.CertificateRecipientsSerializer())
               .registerTypeAdapter(OutComesEntity.OutComeWithCertSettingsCertRecipients.class,
                     new OutComesEntity.OutComeWithCertSettingsCertRecipientsSerializer()).create()
               .toJson(new OutComesEntity.OutComeWithCertSettingsCertRecipients(entity, savedSettings, savedRecipients));
         Log.v("ModuleLMSManager", json);
         // Queued as a SessionOutcome item keyed by the outcome's EntityId, with module 46 and the
         // token and location read at the start; the method returns the outbox's result.
         return OutboxManager.getInstance().queueEntity(action, json, "SessionOutcome", entity.EntityId, 46L, authToken, locationId);
      }

      return Boolean.FALSE;
   }

   /**
    * Full recipient rows linked through a setting's row id; together with
    * listCertificateRecipientsBySettingEntityId it yields the recipient list that saveOutcome
    * serializes.
    */
   public final ArrayList<CertificateRecipientsEntity> listCertificateRecipientsByRecipientSettingId(String certificateRecipientSettingId) {
      ArrayList list = new ArrayList();
      String query = CertificateRecipientsEntity.Companion.getSqlStatementFetchCertificateSettingsBasedOnCertificateRecipientSettingId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{certificateRecipientSettingId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new CertificateRecipientsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Copies the edited fields of one outcome onto the stored outcome of each listed employee for
    * the same assignment and course, then saves each through saveOutcome with the same certificate
    * choices, giving one outbox item per employee. Every id must match a stored outcome, since the
    * lookup result is used without a null check. The individual save results are not collected.
    */
   public final void saveOutcomesForEmployees(ArrayList employeeIds, OutComesEntity entity, ArrayList recipientTypeIds, ArrayList employeePks, String otherEmailIds) {
      Iterator iterator = employeeIds.iterator();
      while (iterator.hasNext()) {
         String employeeId = (String) iterator.next();
         OutComesEntity employeeOutcome = this.getOutcomeByAssignmentCourseEmployee(String.valueOf(entity.getAssignmentId()),
               String.valueOf(entity.getCourseId()), employeeId);
         // Only the actual date falls back to the employee's own value; the other six fields are
         // copied from entity as they are.
         Date actualDate = entity.getActualDate();
         if (actualDate == null) {
            actualDate = employeeOutcome.getActualDate();
         }
         employeeOutcome.setActualDate(actualDate);
         employeeOutcome.setValuation(entity.getValuation());
         employeeOutcome.setScore(entity.getScore());
         employeeOutcome.setNotes(entity.getNotes());
         employeeOutcome.setStatusTypeId(entity.getStatusTypeId());
         employeeOutcome.setTrainingEffectivenessId(entity.getTrainingEffectivenessId());
         employeeOutcome.setTrainedCertifiedTypeId(entity.getTrainedCertifiedTypeId());
         this.saveOutcome(employeeOutcome, recipientTypeIds, employeePks, otherEmailIds);
      }
   }

   /**
    * Recipients linked through the setting's EntityId; read errors are logged and the rows read so
    * far returned.
    */
   public final ArrayList<CertificateRecipientsEntity> listCertificateRecipientsBySettingEntityId(String certSettingEntityId) {
      ArrayList list = new ArrayList();
      String query = CertificateRecipientsEntity.Companion.getSqlStatementFetchCertificateRecipientsBasedOnSettingsEntityId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{certSettingEntityId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new CertificateRecipientsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Same reconciliation and upload as saveOutcome, run against the MyTraining settings and
    * recipients tables with their own serializers; the outbox item still uses the SessionOutcome
    * type and module 46. Returns the outbox result, or FALSE when the scripts do not succeed.
    */
   public final Boolean saveMyTrainingOutcome(MyTrainingOutComesEntity entity, ArrayList recipientTypeIds, ArrayList employeePks, String otherEmailIds) {
      OutboxEntity.Actions action = entity.Saved.booleanValue() ? OutboxEntity.Actions.UPDATE
            : OutboxEntity.Actions.ADD;
      UserEntity user = SecurityProvider.getInstance().getCurrentUser();
      long locationId;
      if (user != null) {
         Long location = user.Location;
         locationId = location;
      } else {
         locationId = 0L;
      }

      String authToken = SecureSettings.getInstance().getConfigValue("auth_token");
      if (entity.Saved) {
         entity.UpdatedAt = Calendar.getInstance().getTime();
         entity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
         entity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
         Date updatedUtcDate = new Date();
         BaseEntity.getDateFormatWithTimeInGMT().format(updatedUtcDate);
         entity.UpdatedUTCDate = updatedUtcDate;
      }

      ArrayList entitiesToInsert = new ArrayList();
      ArrayList sqlScripts = new ArrayList();
      ArrayList entitiesToUpdate = new ArrayList();
      entitiesToInsert.add(entity);
      ArrayList existingSettings = this.listMyTrainingCertificateSettingsByOutcomeId(String.valueOf(entity.getId()));
      ArrayList existingTypeIds = new ArrayList();
      Iterator iterator = existingSettings.iterator();
      MyTrainingCertificateSettingsEntity employeeSetting = null;
      MyTrainingCertificateSettingsEntity otherEmailSetting = null;
      while (iterator.hasNext()) {
         MyTrainingCertificateSettingsEntity setting = (MyTrainingCertificateSettingsEntity) iterator.next();
         Long recipientTypeId = setting.getCertificateRecipientTypeId();
         existingTypeIds.add(recipientTypeId);
         if (recipientTypeId.longValue() == 1003L) {
            employeeSetting = setting;
         } else if (recipientTypeId.longValue() == 1004L) {
            otherEmailSetting = setting;
         }
      }

      ArrayList newSettings = new ArrayList();
      if (recipientTypeIds != null) {
         for (int i = 1000; i < 1003; i++) {
            long typeId = i;
            if (!existingTypeIds.contains(typeId) && recipientTypeIds.contains(String.valueOf(i))) {
               MyTrainingCertificateSettingsEntity setting = new MyTrainingCertificateSettingsEntity();
               setting.setCertificateRecipientTypeId(typeId);
               setting.setOutComeId(entity.getId());
               setting.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
               setting.CreatedAt = Calendar.getInstance().getTime();
               newSettings.add(setting);
            } else if (existingTypeIds.contains(typeId) && !recipientTypeIds.contains(String.valueOf(i))) {
               // Here the companion builds each script from the values directly instead of pairing
               // a statement with bind arguments as saveOutcome does.
               sqlScripts.add(MyTrainingCertificateSettingsEntity.Companion.deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(String.valueOf(entity.getId()),
                     String.valueOf(i)));
            }
         }
      }

      ArrayList newRecipients = new ArrayList();
      String emails = "";
      // As in saveOutcome, when no employee setting exists one is inserted at once so its EntityId
      // can be read back and used for the new recipients.
      if (employeeSetting == null && !employeePks.isEmpty()) {
         MyTrainingCertificateSettingsEntity setting = new MyTrainingCertificateSettingsEntity();
         setting.setCertificateRecipientTypeId(1003L);
         setting.setOutComeId(entity.getId());
         setting.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
         setting.CreatedAt = Calendar.getInstance().getTime();
         ArrayList settings = new ArrayList();
         settings.add(setting);
         Boolean inserted = DatabaseManager.getInstance().insertAll(settings);
         if (inserted) {
            MyTrainingCertificateSettingsEntity savedSetting = this.getMyTrainingCertificateSettingByOutcomeAndType(String.valueOf(entity.getId()), "1003");
            Iterator pkIterator = employeePks.iterator();
            while (pkIterator.hasNext()) {
               String employeePk = (String) pkIterator.next();
               MyTrainingCertificateRecipientsEntity recipient = new MyTrainingCertificateRecipientsEntity();
               recipient.setCertificateSettingEntityId(String.valueOf(savedSetting.EntityId));
               recipient.setEmployeePk(Long.parseLong(employeePk));
               recipient.setStatusTypeId(1001L);
               recipient.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
               recipient.CreatedAt = Calendar.getInstance().getTime();
               newRecipients.add(recipient);
            }
         }
      } else if (employeeSetting != null && !employeePks.isEmpty()) {
         // Selected keys are joined as (12, 15) for the delete of recipients outside the
         // selection, which runs immediately rather than in the batch.
         StringBuilder builder = new StringBuilder();
         builder.append("(");
         Iterator pkIterator = employeePks.iterator();
         boolean first = true;
         while (pkIterator.hasNext()) {
            String employeePk = (String) pkIterator.next();
            if (first) {
               builder.append(employeePk);
               first = false;
            } else {
               builder.append(", ");
               builder.append(employeePk);
            }
         }
         builder.append(")");
         DatabaseManager.getInstance().execSql(MyTrainingCertificateRecipientsEntity.Companion.deleteCertificateRecipientsNotInEmployeePk(builder.toString()));
         ArrayList existingPks = new ArrayList();
         if (employeeSetting.getId() != null) {
            existingPks.addAll(this.listMyTrainingCertificateRecipientEmployeePks(String.valueOf(employeeSetting.getId())));
         }
         String settingEntityId = employeeSetting.EntityId;
         if (settingEntityId != null) {
            existingPks.addAll(this.listMyTrainingCertificateEmployeePksBySettingEntityId(String.valueOf(settingEntityId)));
         }
         ArrayList newPks = new ArrayList(employeePks);
         // Keys already linked by row id or EntityId are removed, so only new selections become
         // recipients.
         newPks.removeAll(existingPks);
         Iterator newPkIterator = newPks.iterator();
         while (newPkIterator.hasNext()) {
            String employeePk = (String) newPkIterator.next();
            MyTrainingCertificateRecipientsEntity recipient = new MyTrainingCertificateRecipientsEntity();
            recipient.setCertificateSettingEntityId(String.valueOf(employeeSetting.EntityId));
            recipient.setEmployeePk(Long.parseLong(employeePk));
            recipient.setStatusTypeId(1001L);
            recipient.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            recipient.CreatedAt = Calendar.getInstance().getTime();
            newRecipients.add(recipient);
         }
      } else if (employeeSetting != null && employeePks.isEmpty()) {
         // Recipients go by row id when it is non-zero, else by EntityId, before the 1003 setting
         // itself is removed.
         if (employeeSetting.getId() != null && employeeSetting.getId().longValue() != 0L) {
            sqlScripts.add(MyTrainingCertificateRecipientsEntity.Companion.deleteCertificateRecipientsByCertificateRecipientSettingId(String.valueOf(employeeSetting.getId())));
         } else {
            String settingEntityId = employeeSetting.EntityId;
            sqlScripts.add(MyTrainingCertificateRecipientsEntity.Companion.deleteCertificateRecipientsByCertificateSettingEntityId(settingEntityId));
         }
         sqlScripts.add(MyTrainingCertificateSettingsEntity.Companion.deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(String.valueOf(entity.getId()),
               String.valueOf(employeeSetting.getCertificateRecipientTypeId())));
      }

      if (otherEmailIds != null) {
         emails = otherEmailIds;
      }

      // Address handling matches saveOutcome: add when none is stored, update by row id or
      // EntityId when the text differs, delete when blank.
      if (otherEmailSetting == null && !StringsKt.isBlank(emails)) {
         MyTrainingCertificateSettingsEntity setting = new MyTrainingCertificateSettingsEntity();
         setting.setCertificateRecipientTypeId(1004L);
         setting.setOutComeId(entity.getId());
         setting.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
         setting.setOthersEmailId(emails);
         setting.CreatedAt = Calendar.getInstance().getTime();
         newSettings.add(setting);
      } else if (otherEmailSetting != null && !StringsKt.isBlank(emails) && !emails.equals(otherEmailSetting.getOthersEmailId())) {
         if (otherEmailSetting.getId() != null) {
            sqlScripts.add(MyTrainingCertificateSettingsEntity.Companion.sqlStatementToUpdateEmailIdBasedOnId(emails,
                  String.valueOf(otherEmailSetting.getId())));
         } else {
            String settingEntityId = otherEmailSetting.EntityId;
            if (settingEntityId != null) {
               sqlScripts.add(MyTrainingCertificateSettingsEntity.Companion.sqlStatementToUpdateEmailIdBasedOnEntityIdAndRecipientSettingsEntityId(emails,
                     String.valueOf(settingEntityId), "1004"));
            }
         }
      } else if (otherEmailSetting != null && StringsKt.isBlank(emails)) {
         sqlScripts.add(MyTrainingCertificateSettingsEntity.Companion.deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(String.valueOf(entity.getId()),
               "1004"));
      }

      entitiesToInsert.addAll(newSettings);
      entitiesToInsert.addAll(newRecipients);
      // Inserts run only after the scripts report success; otherwise the method ends with FALSE.
      if (DatabaseManager.getInstance().updateAllWithScripts(entitiesToUpdate, sqlScripts)) {
         DatabaseManager.getInstance().insertAll(entitiesToInsert);
         ArrayList savedSettings = this.listMyTrainingCertificateSettingsByOutcomeId(String.valueOf(entity.getId()));
         // Returns a new empty entity rather than null when no 1003 setting is stored.
         MyTrainingCertificateSettingsEntity savedEmployeeSetting = this.getMyTrainingCertificateSettingByOutcomeAndType(String.valueOf(entity.getId()), "1003");
         ArrayList savedRecipients = new ArrayList();
         if (savedEmployeeSetting.getId() != null) {
            savedRecipients.addAll(this.listMyTrainingCertificateRecipientsByRecipientSettingId(String.valueOf(savedEmployeeSetting.getId())));
         }
         String savedEntityId = savedEmployeeSetting.EntityId;
         if (savedEntityId != null) {
            savedRecipients.addAll(this.listMyTrainingCertificateRecipientsBySettingEntityId(String.valueOf(savedEntityId)));
         }

         // Serialize the outcome together with its certificate settings and recipients for the outbox
         String json = new GsonBuilder().setPrettyPrinting().serializeNulls()
               .registerTypeAdapter(MyTrainingOutComesEntity.class,
                     new MyTrainingOutComesEntity.MyTrainingOutComesEntitySerializer())
               .registerTypeAdapter(MyTrainingCertificateSettingsEntity.class,
                     new MyTrainingCertificateSettingsEntity.MyTrainingCertificateSettingsSerializer())
               .registerTypeAdapter(MyTrainingCertificateRecipientsEntity.class,
                     new MyTrainingCertificateRecipientsEntity.MyTrainingCertificateRecipientsSerializer())
               .registerTypeAdapter(MyTrainingOutComesEntity.OutComeWithCertSettingsCertRecipients.class,
                     new MyTrainingOutComesEntity.OutComeWithCertSettingsCertRecipientsSerializer()).create()
               .toJson(new MyTrainingOutComesEntity.OutComeWithCertSettingsCertRecipients(entity, savedSettings, savedRecipients));
         Log.v("ModuleLMSManager", json);
         // Queued with the same SessionOutcome type and module number as session outcomes, keyed
         // by this outcome's EntityId.
         return OutboxManager.getInstance().queueEntity(action, json, "SessionOutcome", entity.EntityId, 46L, authToken, locationId);
      }

      return Boolean.FALSE;
   }

   /**
    * All certificate settings of one outcome; saveOutcome reads them before reconciling and again
    * after inserting.
    */
   public final ArrayList<CertificateSettingsEntity> listCertificateSettingsByOutcomeId(String outComeId) {
      ArrayList list = new ArrayList();
      String query = CertificateSettingsEntity.Companion.getSqlStatementFetchCertificateSettingsBasedOnOutComeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{outComeId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new CertificateSettingsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * My-training form of saveOutcomesForEmployees; each employee id must match a stored
    * my-training outcome for the assignment and course, and each is saved separately.
    */
   public final void saveMyTrainingOutcomesForEmployees(ArrayList employeeIds, MyTrainingOutComesEntity entity, ArrayList recipientTypeIds, ArrayList employeePks,
         String otherEmailIds) {
      Iterator iterator = employeeIds.iterator();
      while (iterator.hasNext()) {
         String employeeId = (String) iterator.next();
         MyTrainingOutComesEntity employeeOutcome = this.getMyTrainingOutcomeByAssignmentCourseEmployee(String.valueOf(entity.getAssignmentId()),
               String.valueOf(entity.getCourseId()), employeeId);
         Date actualDate = entity.getActualDate();
         if (actualDate == null) {
            actualDate = employeeOutcome.getActualDate();
         }
         employeeOutcome.setActualDate(actualDate);
         employeeOutcome.setValuation(entity.getValuation());
         employeeOutcome.setScore(entity.getScore());
         employeeOutcome.setNotes(entity.getNotes());
         employeeOutcome.setStatusTypeId(entity.getStatusTypeId());
         employeeOutcome.setTrainingEffectivenessId(entity.getTrainingEffectivenessId());
         employeeOutcome.setTrainedCertifiedTypeId(entity.getTrainedCertifiedTypeId());
         this.saveMyTrainingOutcome(employeeOutcome, recipientTypeIds, employeePks, otherEmailIds);
      }
   }

   /**
    * Returns the last row for the outcome and recipient type, or a new empty
    * CertificateSettingsEntity when none matches or reading fails, so the result is never null.
    */
   public final CertificateSettingsEntity getCertificateSettingByOutcomeAndType(String outComeId, String certRecipientTypeId) {
      CertificateSettingsEntity entity = new CertificateSettingsEntity();
      String query = CertificateSettingsEntity.Companion.getSqlStatementFetchCertificateSettingsBasedOnOutComeIdCertRecipientTypeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{outComeId, certRecipientTypeId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            entity = new CertificateSettingsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return entity;
   }

   /**
    * First course row for the id, or null when there is none or reading fails.
    */
   public final CoursesEntity getCourseById(long courseId) {
      String query = CoursesEntity.Companion.getSqlStatementFetchCoursesBasedOnId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(courseId)});
      CoursesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new CoursesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Sends a single GET to /lms/sessions/lookups when no lookup download is counted and the device
    * is online. Unlike the session and my-training paths it sends no broadcast and shows no
    * notification here.
    */
   public final void startLookupSync() {
      Log.v(syncTag, "Sync LMS Lookups started");
      HttpClient client = HttpClient.getInstance();
      if (lookupSyncCount == 0 && client.isOnline()) {
         // Raised before the request is sent, so another call made before the counter is reset is
         // refused.
         lookupSyncCount++;
         String url = String.format("%s%s", Arrays.copyOf(new Object[]{AppConfig.getInstance().getBaseUrl(), "/lms/sessions/lookups"}, 2));
         Log.v(syncTag, "Sync LMS Lookups URL: " + url);
         client.get(url, new LmsLookupsSyncListener());
      }
   }

   /**
    * My-training course by id; null when absent or unreadable.
    */
   public final MyTrainingCoursesEntity getMyTrainingCourseById(long courseId) {
      String query = MyTrainingCoursesEntity.Companion.getSqlStatementFetchCoursesBasedOnId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(courseId)});
      MyTrainingCoursesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingCoursesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   public final String getDidNotAttendStatus() {
      return didNotAttendStatus;
   }

   /**
    * True when the date falls on today or earlier after both sides are reduced to local dates by
    * AppUtils.toLocalDate, so yesterday and today give true and tomorrow false.
    */
   public final boolean isNotAfterToday(Date date) {
      boolean result = false;
      try {
         Date day = AppUtils.toLocalDate(date);
         if (day.compareTo(AppUtils.toLocalDate(Calendar.getInstance().getTime())) <= 0) {
            result = true;
         }
      } catch (Exception e) {
         // a date that cannot be compared counts as after today
      }
      return result;
   }

   public final String getExemptStatus() {
      return exemptStatus;
   }

   /**
    * Employee rows from the companion's editable-employees query for the assignment and course,
    * with both ids built into the SQL text; read errors are logged and the rows read so far
    * returned.
    */
   public final ArrayList<EmployeesEntity> listEditableEmployees(long assignmentId, long courseId) {
      ArrayList list = new ArrayList();
      String query = OutComesEntity.Companion.sqlStatementEditableEmployeesBasedOnAssignmentIdAndCourseId(String.valueOf(assignmentId),
            String.valueOf(courseId));
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new EmployeesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Returns the icon of the first matching row, or null when the cursor is null, no row matches
    * or reading fails.
    */
   public final String getEmployeeIcon(Long employeePk) {
      String query = EmployeesIconEntity.Companion.getEmployeeIconsByPK(employeePk);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      if (cursor == null) {
         return null;
      }
      try {
         if (cursor.moveToNext()) {
            return new EmployeesIconEntity(cursor).getIcon();
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return null;
   }

   /**
    * Posts the keys of employees without a stored icon to /lms/sessions/employeeicons, using the
    * list's toString form as the body, e.g. [101, 102]. Nothing is sent when every employee has an
    * icon or the device is offline.
    */
   public final void syncEmployeeIcons() {
      ArrayList employeePks = this.listEmployeePksWithoutIcon();
      Log.v("ModuleLMSManager", "BAckgroun - " + employeePks.size());
      if (employeePks.size() > 0) {
         HttpClient client = HttpClient.getInstance();
         if (client.isOnline()) {
            String url = String.format("%s%s",
                  Arrays.copyOf(new Object[]{AppConfig.getInstance().getBaseUrl(), "/lms/sessions/employeeicons"}, 2));
            String request = employeePks.toString();
            Log.i("ModuleLMSManager", "jsonRequest:" + request);
            // The listener receives the same key list that was posted.
            client.post(url, request, new IconUpdateListener(employeePks));
         }
      }
   }

   /**
    * Employees on an assignment and course, each tagged with its row's CanEditOutcome value;
    * getCompletionPercentage uses the list size as its divisor.
    */
   public final ArrayList<EmployeesEntity> listEmployeesForOutcome(long assignmentId, long courseId) {
      ArrayList list = new ArrayList();
      String query = OutComesEntity.Companion.sqlStatementEmployeesBasedOnAssignmentIdAndCourseId(String.valueOf(assignmentId),
            String.valueOf(courseId));
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            EmployeesEntity employee = new EmployeesEntity(cursor);
            // The query must supply a CanEditOutcome column; an exception while reading ends the
            // loop and the employees read so far are returned.
            employee.setCanEditUpdateOutcome(cursor.getInt(cursor.getColumnIndex("CanEditOutcome")));
            list.add(employee);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * First my-training employee row for the user id, or null when none matches or reading fails.
    */
   public final MyTrainingEmployeesEntity getMyTrainingEmployeeByUserId(long userId) {
      String query = MyTrainingEmployeesEntity.Companion.getSqlStatementFetchEmployeeBasedOnUserId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(userId)});
      MyTrainingEmployeesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingEmployeesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Employee keys from the first column of the no-icon query; read errors are logged and the keys
    * read so far returned.
    */
   public final ArrayList<Long> listEmployeePksWithoutIcon() {
      ArrayList list = new ArrayList();
      String query = EmployeesEntity.Companion.getSqlStatementFetchEmployeePkWhereNoIcon();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(Long.valueOf(cursor.getLong(0)));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return list;
   }

   public final String getIncompleteStatus() {
      return incompleteStatus;
   }

   /**
    * First instructor row for the user id, bound as an argument; null when none matches or reading
    * fails.
    */
   public final InstructorsEntity getInstructorByUserId(String userId) {
      String query = InstructorsEntity.Companion.getSqlStatementFetchInstructorBasedOnUserId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{userId});
      InstructorsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new InstructorsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * The companion builds the name into the SQL text; returns the first row or null, and read
    * errors reach the caller after the cursor is closed.
    */
   public final InstructorsEntity getInstructorByName(String userName) {
      String query = InstructorsEntity.Companion.sqlStatementFetchInstructorIdBasedOnName(userName);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      InstructorsEntity entity;
      try {
         if (cursor.moveToNext()) {
            entity = new InstructorsEntity(cursor);
         } else {
            entity = null;
         }
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Instructor rows from the companion query built from userId; read errors are logged and the
    * rows read so far returned.
    */
   public final ArrayList<InstructorsEntity> listInstructorsByUserId(String userId) {
      ArrayList list = new ArrayList();
      String query = InstructorsEntity.Companion.sqlStatementFetchInstructorNameBasedOnIdsWithoutLimit(userId);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new InstructorsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * First column of the first row, or an empty string when there is none or reading fails.
    */
   public final String getInstructorNameByIds(String ids) {
      String name = "";
      String query = InstructorsEntity.Companion.sqlStatementFetchInstructorNameBasedOnIds(ids);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         if (cursor.moveToNext()) {
            name = cursor.getString(0);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return name;
   }

   /**
    * Down assignment of the my-training table; syncMyTrainings uses its date as dateFrom and
    * syncMyTrainingsAfterLastOutcome as dateTo.
    */
   public final MyTrainingAssignmentsEntity getMyTrainingDownloadDownAssignment() {
      String query = MyTrainingAssignmentsEntity.Companion.getDownloadDown();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[0]);
      MyTrainingAssignmentsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingAssignmentsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Up assignment of the my-training table; its date is dateTo in syncMyTrainings and dateFrom in
    * syncMyTrainingsFromDate.
    */
   public final MyTrainingAssignmentsEntity getMyTrainingDownloadUpAssignment() {
      String query = MyTrainingAssignmentsEntity.Companion.getDownloadUp();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[0]);
      MyTrainingAssignmentsEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingAssignmentsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * My-training outcomes for one user from the open-trainings query, with the user id bound as
    * its only argument.
    */
   public final ArrayList<MyTrainingOutComesEntity> listOpenMyTrainings(long userId) {
      ArrayList list = new ArrayList();
      String query = MyTrainingOutComesEntity.Companion.sqlStatementToGetMyTrainingsByOpen();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(userId)});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * My-training outcomes for one user from the overdue query, with the user id bound as its only
    * argument.
    */
   public final ArrayList<MyTrainingOutComesEntity> listOverDueMyTrainings(long userId) {
      ArrayList list = new ArrayList();
      String query = MyTrainingOutComesEntity.Companion.sqlStatementToGetMyTrainingsByOverDue();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(userId)});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Binds the user id and then the type id, in that order.
    */
   public final ArrayList<MyTrainingOutComesEntity> listMyTrainingsByType(long userId, long typeId) {
      ArrayList list = new ArrayList();
      String query = MyTrainingOutComesEntity.Companion.getSqlStatementToGetMyTrainingsByType();
      Cursor cursor = DatabaseManager.getInstance()
            .rawQueryWithArgs(query, new String[]{String.valueOf(userId), String.valueOf(typeId)});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Employee keys of my-training recipients linked by setting row id; saveMyTrainingOutcome
    * merges them with the EntityId lookup below.
    */
   public final ArrayList<String> listMyTrainingCertificateRecipientEmployeePks(String id) {
      ArrayList list = new ArrayList();
      String query = MyTrainingCertificateRecipientsEntity.Companion.getSqlStatementFetchCREmployeePksBasedOnCertificateRecipientSettingId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});
      try {
         while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
         }
      } finally {
         cursor.close();
      }
      return list;
   }

   /**
    * Whole-number percentage of listed employees with a completed outcome. The completed count is
    * multiplied by 100 before the integer division, so 3 of 8 gives 300 / 8 = 37, truncated.
    */
   public final long getCompletionPercentage(long assignmentId, long courseId) {
      ArrayList employees = this.listEmployeesForOutcome(assignmentId, courseId);
      int employeeCount = employees.size();
      int completedTimesHundred = this.countCompletedOutcomes(String.valueOf(assignmentId), String.valueOf(courseId)) * 100;
      long percentage;
      try {
         // With no employees this integer division throws ArithmeticException, which is caught so
         // the result becomes 0.
         percentage = completedTimesHundred / employeeCount;
      } catch (Exception e) {
         e.printStackTrace();
         percentage = 0L;
      }
      return percentage;
   }

   /**
    * Employee keys of my-training recipients linked through the setting's EntityId.
    */
   public final ArrayList<String> listMyTrainingCertificateEmployeePksBySettingEntityId(String id) {
      ArrayList list = new ArrayList();
      String query = MyTrainingCertificateRecipientsEntity.Companion.getSqlStatementFetchCREmployeePksBasedOnCertificateSettingEntityId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});
      try {
         while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
         }
      } finally {
         cursor.close();
      }
      return list;
   }

   /**
    * Full my-training recipient rows linked by setting row id, used when building the upload
    * payload.
    */
   public final ArrayList<MyTrainingCertificateRecipientsEntity> listMyTrainingCertificateRecipientsByRecipientSettingId(String certificateRecipientSettingId) {
      ArrayList list = new ArrayList();
      String query = MyTrainingCertificateRecipientsEntity.Companion.getSqlStatementFetchCertificateSettingsBasedOnCertificateRecipientSettingId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{certificateRecipientSettingId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingCertificateRecipientsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * COUNT-based size of the session outcome table; syncPrograms uses it to choose between the
    * range and the capped request.
    */
   public final long getProgramCount() {
      return this.countOutcomes(null);
   }

   /**
    * Full my-training recipient rows linked through the setting's EntityId; read errors are logged
    * and the rows read so far returned.
    */
   public final ArrayList<MyTrainingCertificateRecipientsEntity> listMyTrainingCertificateRecipientsBySettingEntityId(String certSettingEntityId) {
      ArrayList list = new ArrayList();
      String query = MyTrainingCertificateRecipientsEntity.Companion.getSqlStatementFetchCertificateRecipientsBasedOnSettingsEntityId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{certSettingEntityId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingCertificateRecipientsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * COUNT-based size of the my-training outcome table; syncMyTrainings uses it to choose between
    * the range and the capped request.
    */
   public final long getMyTrainingCount() {
      return this.countMyTrainingOutcomes(null);
   }

   /**
    * All my-training certificate settings of one outcome; saveMyTrainingOutcome reads them before
    * reconciling and again after inserting.
    */
   public final ArrayList<MyTrainingCertificateSettingsEntity> listMyTrainingCertificateSettingsByOutcomeId(String outComeId) {
      ArrayList list = new ArrayList();
      String query = MyTrainingCertificateSettingsEntity.Companion.getSqlStatementFetchCertificateSettingsBasedOnOutComeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{outComeId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingCertificateSettingsEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }

   /**
    * Size of the unfiltered session list, found by loading every row; the paging methods call it
    * before reading that list's first or last element.
    */
   public final long getProgramOutcomeCount() {
      return this.listOutcomesWithFilter(null).size();
   }

   /**
    * Never null: the last matching row, or a new empty entity when nothing matches or reading
    * fails.
    */
   public final MyTrainingCertificateSettingsEntity getMyTrainingCertificateSettingByOutcomeAndType(String outComeId, String certRecipientTypeId) {
      MyTrainingCertificateSettingsEntity entity = new MyTrainingCertificateSettingsEntity();
      String query = MyTrainingCertificateSettingsEntity.Companion.getSqlStatementFetchCertificateSettingsBasedOnOutComeIdCertRecipientTypeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{outComeId, certRecipientTypeId});
      try {
         while (cursor != null && cursor.moveToNext()) {
            entity = new MyTrainingCertificateSettingsEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return entity;
   }

   /**
    * Size of the unfiltered my-training list, found by loading every row; the my-training paging
    * methods use it before indexing that list.
    */
   public final long getMyTrainingOutcomeCount() {
      return this.listMyTrainingOutcomesWithFilter(null).size();
   }

   /**
    * Runs the same user-id query as getMyTrainingEmployeeByUserId, binding id in its place.
    */
   public final MyTrainingEmployeesEntity getMyTrainingEmployeeById(long id) {
      String query = MyTrainingEmployeesEntity.Companion.getSqlStatementFetchEmployeeBasedOnUserId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
      MyTrainingEmployeesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingEmployeesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Builds a count statement for the filter, null meaning all rows, and returns its first column,
    * or 0 when no row comes back.
    */
   public final long countOutcomes(LmsFilter filter) {
      String query = OutComesEntity.Companion.countStatementWithFilter(filter);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         return cursor.moveToNext() ? cursor.getLong(0) : 0L;
      } finally {
         cursor.close();
      }
   }

   /**
    * My-training lookup by assignment, course and employee ids, bound in that order; first row, or
    * null when none matches or reading fails.
    */
   public final MyTrainingOutComesEntity getMyTrainingOutcomeByAssignmentCourseEmployee(String assignmentId, String courseId, String employeeId) {
      String query = MyTrainingOutComesEntity.Companion.getOutComesEntityBasedOnAssignmentCourseEmployeeId();
      Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{assignmentId, courseId, employeeId});
      MyTrainingOutComesEntity entity = null;
      try {
         if (cursor.moveToNext()) {
            entity = new MyTrainingOutComesEntity(cursor);
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         cursor.close();
      }
      return entity;
   }

   /**
    * Count statement over my-training outcomes for the filter, null meaning all rows; 0 when no
    * row comes back.
    */
   public final long countMyTrainingOutcomes(LmsFilter filter) {
      String query = MyTrainingOutComesEntity.Companion.countStatementWithFilter(filter);
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         return cursor.moveToNext() ? cursor.getLong(0) : 0L;
      } finally {
         cursor.close();
      }
   }

   /**
    * My-training outcomes through the filter query, or the unfiltered list for a null filter; the
    * paging methods take its first and last elements, and read errors are logged with the rows
    * read so far returned.
    */
   public final ArrayList<MyTrainingOutComesEntity> listMyTrainingOutcomesWithFilter(TrainingFilter filter) {
      ArrayList list = new ArrayList();
      String query = filter != null ? MyTrainingOutComesEntity.Companion.getOutComesListWithFilter(filter)
            : MyTrainingOutComesEntity.Companion.getGetOutComesList();
      Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
      try {
         while (cursor != null && cursor.moveToNext()) {
            list.add(new MyTrainingOutComesEntity(cursor));
         }
      } catch (Exception e) {
         Logger.instance.error(e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return list;
   }
}
