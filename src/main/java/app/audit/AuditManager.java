/*
 * Keeps the device's audit data in a local SQLite store and moves it to and from the server. One
 * instance, built when the class loads, creates the tables, indexes and delete triggers. It then
 * serves queries and saves for programs, sections, questions, answers, findings, status lookups
 * and protocol lookups. Local saves write rows and queue a JSON copy in the outbox for upload.
 * Downloads run through HttpClient callbacks that stream JSON, insert rows and report progress by
 * local broadcast. Four counters (activeCount, downloadState, count, cannedLookupsRunning) gate
 * the program, protocol, lookup and canned lookup downloads, and together they drive
 * getSyncStatus.
 */
package app.audit;

import app.capa.actionitem.ActionItemDetailFragment;
import app.core.HttpClient;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.LocationResetManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.res2.DrawableRes;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sync.SyncCallback;
import sync.SyncListener;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.quarivo.mobilepro.data.audits.AuditAcknowledgeDetailsEntity;
import com.quarivo.mobilepro.data.audits.AuditActionItemOwnersEntity;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditAnswersLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditAreaEntity;
import com.quarivo.mobilepro.data.audits.AuditCategoryEntity;
import com.quarivo.mobilepro.data.audits.AuditContractors;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditDepartmentalEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingClosedByEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditLinkedActionItems;
import com.quarivo.mobilepro.data.audits.AuditLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditParentEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionGuideNoteEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditResponsiblePersonsEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditSubEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditSubTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import app.core.ModuleSyncManager;
import app.core.AttachmentProvider;
import app.util.AppUtils;
import java.util.Iterator;
import com.quarivo.mobilepro.data.audits.AuditActionItemEntity;
import com.quarivo.mobilepro.data.common.FoundationLookUpEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import app.core.DateRangeFilter;
import app.core.LocationManager;
import logging.Logger;
import java.util.Arrays;
import java.util.stream.Collectors;
import com.google.gson.GsonBuilder;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.FieldMappings;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import audit.ui.ProtocolAdapter;
import audit.ui.ProtocolSearchFragment;
import listener.ProgressListener;
import androidx.recyclerview.widget.RecyclerView;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.main.MainActivity;
import app.core.LookupSyncManager;
import timber.log.Timber;
import com.google.gson.Gson;
import android.os.Handler;
import app.listener.UpdateDispatcher;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import com.quarivo.mobilepro.data.common.TemplateEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.sync.SyncHandler;
import com.quarivo.mobilepro.data.common.AssetLookupEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;

/**
 * Extends BbsSyncHelper, which supplies syncTag, activeCount, showSyncNotification,
 * cancelNotificationAndNotifySyncEnded and loadOptions used below. The constructor is private, so
 * callers reach the manager only through getInstance.
 */
public class AuditManager extends BbsSyncHelper {


    /**
     * Built when the class is first loaded. The constructor's table, index and trigger creation
     * therefore runs once, before any caller gets the instance, and AppContextHolder and
     * SecureSettings must already be usable at that moment.
     */
    private static AuditManager instance = new AuditManager();

    /**
     * Stores the callback handed over by the listener that bindHandler creates. refreshData later
     * calls its onSyncStateChanged(true) when a refresh starts; while no callback has arrived,
     * that call is skipped.
     */
    private void setSyncCallback(SyncCallback callback) { this.callback = callback; }

    /**
     * Set by bindHandler in the constructor; no other member of this class reads it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SyncListener listener;

    private SyncCallback callback;

    public Boolean statusFlag;

    private boolean initialized = false;
    /**
     * Application context taken from AppContextHolder in the constructor. Most local broadcasts in
     * this class go through it, either directly or through the static getContext accessor.
     * fetchLinkedFindings instead uses the context its caller passes.
     */
    private Context context = null;

    /**
     * Number of lookup downloads started by syncAuditLookups and not yet completed. It is raised
     * before the request and lowered in that request's onComplete, so a second call made while one
     * is open does nothing.
     */
    private int count = 0;
    /**
     * Number of open protocol downloads from createAuditLookups. downloadProtocolsBefore,
     * downloadProtocolsSince, downloadProtocolList and createAuditLookups itself all return false
     * without a request while it is non-zero.
     */
    private int downloadState = 0;
    /**
     * Number of open canned lookup downloads. syncCannedLookups only starts a request when it is
     * zero, and the request's onComplete lowers it again.
     */
    private int cannedLookupsRunning =0;

    /**
     * Set true by refreshData. It goes back to false when a createAuditLookups response with
     * status 200 produced at least one lookup row.
     */
    public boolean active = false;
    public Boolean enabled = false, disabled = false;

    public ArrayList records = new ArrayList<>();

    /**
     * Start time of the last program sync that finished cleanly. syncPrograms sends it as
     * lastSynced, and it is persisted under lastSyncAuditProgram, so the constructor reads the
     * same value back after a restart.
     */
    private Date lastProgramSync = null;
    /**
     * The matching time for protocol downloads. downloadProtocolsSince sends it as lastSynced, and
     * it is persisted under lastSyncAuditProtocol.
     */
    private Date lastSyncDate = null;
    private static String quote(String text) { return "'" + text + "'";};

    // Accessors the download callbacks use for the manager's state and counters.
    private static Context getContext(AuditManager manager) { return manager.context; }
    private static SyncHandler getHelper(AuditManager manager) { return manager.syncHandler; }
    private static void setStartDate(AuditManager manager, Date date) { manager.lastProgramSync = date; }
    private static void setEndDate(AuditManager manager, Date date) { manager.lastSyncDate = date; }
    /**
     * getTotal and setTotal work on downloadState, getPosition and setPosition on
     * cannedLookupsRunning, and getCount2 and setCount on count. The callbacks lower these
     * counters through these accessors when their request completes.
     */
    private static int getTotal(AuditManager manager) { return manager.downloadState; }
    private static void setTotal(AuditManager manager, int value) { manager.downloadState = value; }
    private static int getPosition(AuditManager manager) { return manager.cannedLookupsRunning; }
    private static void setPosition(AuditManager manager, int value) { manager.cannedLookupsRunning = value; }
    private static int getCount2(AuditManager manager) { return manager.count; }
    private static void setCount(AuditManager manager, int value) { manager.count = value; }
    /**
     * Reads the two last-sync dates and the context, then creates every audit table before the
     * indexes and triggers that refer to those tables. The index and trigger statements use "if
     * not exists", so running them against an existing database leaves them as they are.
     */
    private AuditManager() {
        if (!initialized) {

            {
                lastProgramSync = SecureSettings.getInstance().getConfigDate("lastSyncAuditProgram");
                lastSyncDate = SecureSettings.getInstance().getConfigDate("lastSyncAuditProtocol");
                context = AppContextHolder.getInstance().getContext();

                DatabaseManager db = DatabaseManager.getInstance();
                AuditTableHelper.createTables();
                db.execSql(AuditLookupEntity.getCreateStatement());
                db.execSql(AuditAreaEntity.getCreateStatement());
                db.execSql(AuditLinkedActionItems.getCreateStatement());
                db.execSql(AuditCategoryEntity.getCreateStatement());
                db.execSql(AuditSubEHSSRootCauseEntity.getCreateStatement());
                db.execSql(AuditParentEHSSRootCauseEntity.getCreateStatement());
                db.execSql(AuditProgramEntity.getCreateStatement());
                db.execSql(AuditAcknowledgeDetailsEntity.getCreateStatement());
                db.execSql(AuditDepartmentEntity.getCreateStatement());
                db.execSql(AuditSectionEntity.getCreateStatement());
                db.execSql(AuditQuestionEntity.getCreateStatement());
                db.execSql(AuditAnswerEntity.getCreateStatement());
                db.execSql(AuditFindingEntity.getCreateStatement());
                db.execSql(AuditFindingTemplateEntity.getCreateStatement());
                db.execSql(AuditFindingClosedByEntity.getCreateStatement());
                db.execSql(AuditFindingEHSSRootCauseEntity.getCreateStatement());
                db.execSql(AuditFindingTypeEntity.getCreateStatement());
                db.execSql(AuditProtocolLookupEntity.getCreateStatement());
                db.execSql(AuditAnswersLookupEntity.getCreateStatement());
                db.execSql(AuditQuestionLookupEntity.getCreateStatement());
                db.execSql(AuditSectionLookupEntity.getCreateStatement());
                db.execSql(CannedAttachmentsEntity.getCreateStatement());
                db.execSql(AuditActionItemOwnersEntity.getCreateStatement());
                db.execSql(AuditDepartmentalEntity.getCreateStatement());
                db.execSql(AuditLeadAuditorsEntity.getCreateStatement());
                db.execSql(AuditResponsiblePersonsEntity.getCreateStatement());
                db.execSql(AuditAdditionalEmployees.getCreateStatement());
                db.execSql(AuditContractors.getCreateStatement());
                db.execSql(AuditTeamMemberEntity.getCreateStatement());
                db.execSql(AuditQuestionGuideNoteEntity.getCreateStatement());
                db.execSql(AuditSubTypeEntity.getCreateStatement());
                db.execSql(SubTypeDataEntity.getCreateStatement());
                db.execSql(AuditStatusLookupsEntity.getCreateStatement());
                db.execSql(ProtocolLookUpEntityForSearch.getCreateStatement());

                // The indexes follow the lookups and sort orders the queries here rely on: lookups
                // by Id and Type, programs by start date descending, sections by program and name,
                // findings by date descending, and questions by program question key and by
                // program.
                db.execSql("create index if not exists AuditLookupIndex on auditlookups (Id, Type)");
                db.execSql("create index if not exists AuditProgramDefaultSortOrderIndex on auditprogram (ProgramStartDate collate nocase desc)");
                db.execSql("create index if not exists AuditSectionByAuditProgram on auditsection (ProgramUID, SectionName)");
                db.execSql("create index if not exists AuditFindingDefaultSortOrderIndex on auditfinding (FindingDate collate nocase desc)");
                db.execSql("create index if not exists AuditQuestionDefaultSortOrderIndex on auditquestion (ProgramQuestionPk collate nocase asc)");
                db.execSql("create index if not exists AuditQuestionByAuditProgram on auditquestion (AuditProgramEntityId)");
                // Cascade deletes so that removing a program, section, question or finding cleans up its children.
                String sqlString = "create trigger if not exists auditprogramdelete after delete on auditprogram for each row " +
                        "begin " +
                        "delete from auditsection where ProgramUID=old.EntityId;" +
                        "delete from auditfinding where AuditProgramEntityId=old.EntityId;" +
                        "delete from auditactionitem where SourceEntityId=old.EntityId;" +
                        "delete from calendaractionitem where SourceUID=old.EntityId;" +
                        "delete from calendaractionitem where ParentSourceUID=old.EntityId;" +
                        "delete from auditdepartment where AuditProgramEntityId=old.EntityId;" +
                        "end";
                // auditsection and auditfinding have delete triggers of their own, so one program
                // delete cascades further. Its sections remove their questions, the questions
                // remove answers, templates and action items, and the findings remove closed-by
                // rows, root causes, action items and attachments.
                db.execSql(sqlString);

                // Removing a section deletes its questions by AuditSectionEntityId, which in turn
                // fires auditquestiondelete for each of them.
                sqlString = "create trigger if not exists auditsectiondelete after delete on auditsection for each row " +
                        "begin " +
                        "delete from auditquestion where AuditSectionEntityId=old.EntityId;" +
                        "end";
                db.execSql(sqlString);

                // Finding templates are matched on ProgramQuestionPk rather than on the question's
                // EntityId. Deleting one question therefore removes every template row that
                // carries the same program question key.
                sqlString = "create trigger if not exists auditquestiondelete after delete on auditquestion for each row " +
                        "begin " +
                        "delete from auditanswer where QuestionEntityId=old.EntityId;" +
                        "delete from auditfindingtemplate where ProgramQuestionPk=old.ProgramQuestionPk;" +
                        "delete from auditactionitem where SourceEntityId=old.EntityId;" +
                        "end";
                db.execSql(sqlString);

                // Calendar action items are matched both as the direct source and as the parent
                // source, and attachments by owner. A deleted finding's closed-by rows, root
                // causes, action items, calendar entries and attachments all go with it.
                sqlString = "create trigger if not exists auditfindingsdelete after delete on auditfinding for each row " +
                        "begin " +
                        "delete from auditfindingclosedby where AuditFindingEntityId=old.EntityId;" +
                        "delete from auditfindingehssrootcause where AuditFindingEntityId=old.EntityId;" +
                        "delete from auditactionitem where SourceEntityId=old.EntityId;" +
                        "delete from calendaractionitem where SourceUID=old.EntityId;" +
                        "delete from calendaractionitem where ParentSourceUID=old.EntityId;" +
                        "delete from attachments where OwnerEntityId=old.EntityId;" +
                        "end";
                db.execSql(sqlString);
                // Creates the SyncListener whose callback is stored through setSyncCallback;
                // initialized is set only after that.
                bindHandler();
                initialized = true;
            }
        }
    }

    /**
     * Returns the instance created with the class; it is never null.
     */
    public static AuditManager getInstance() {
        return instance;
    }

    // Returns the description of the sub root cause with the given id, or null if none is stored.
    private String getSubRootCauseDescription(Long id)
    {
        // Reads only the Description column and returns the first row. The id is bound as an
        // argument and must not be null, because toString is called on it.
        Cursor cursor = DatabaseManager.getInstance().queryTable("auditsubehssrootcause", new String[]{"Description"}, "Id=?",
                new String[]{id.toString()}, null, null, null, null);
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns one section lookup into a new section row for the program and appends it to sections;
     * a lookup whose isActive is null or false adds nothing. The new section carries the current
     * user as updater, the user's location, an empty comment, AuditId 0, and is applicable.
     * SubTypeDataId is 0 when the program's SubTypeDataId is 0, otherwise the given sub-type row's
     * id when one is passed. SubTypeId copies the program's SubTypeDataId.
     */
    private void addSectionsFromLookup(AuditProgramEntity ape, ArrayList sections, AuditSectionLookupEntity l, SubTypeDataEntity setdt)
    {
        if (l.isActive != null && l.isActive) {

            AuditSectionEntity s = new AuditSectionEntity();
            s.Sequence = l.Sequence;
            s.ProtocolId = l.ProtocolId;
            s.Id = l.Id;
            s.Name = l.SectionName;
            s.SectionMandatoryYN = l.SectionMandatoryYN;
            if (ape != null)
                s.AuditProgramEntityId = ape.EntityId;
            s.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            s.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
            s.UpdatedAt = new Date();
            s.Comment = "";
            s.LocationId = SecurityProvider.getInstance().getCurrentUser().Location;
            s.AuditId = 0L;
            if (ape != null && ape.SubTypeDataId == 0)
                s.SubTypeDataId = 0L;
            else if (setdt != null)
                s.SubTypeDataId = setdt.SubTypeDataId;
            if(ape != null)
                s.SubTypeId = ape.SubTypeDataId;
            s.SectionApplicability = true;
            sections.add(s);
        }
    }

    /**
     * Clears the stored section and question lookups of a protocol before a fresh copy is
     * inserted. It loads the section lookups for the protocol id with program type 1 and keeps the
     * active ones through expandSectionsBySubType with no program. It then deletes each kept
     * section's question lookups and, only when at least one active section was found, the
     * protocol's section lookups. A protocol whose section lookups are all inactive keeps them.
     */
    private void deleteProtocolSections(AuditProtocolLookupEntity pl) {
        ArrayList secLookups = getInstance().getAuditSectionsBySectionId(pl.Id, 1L);
        ArrayList sections = getInstance().expandSectionsBySubType(secLookups, null);
        for(int i = 0; i < sections.size(); i++) {
            AuditSectionEntity s = (AuditSectionEntity)sections.get(i);
            String sql = AuditQuestionLookupEntity.deleteBySectionId(s.Id);
            DatabaseManager.getInstance().execSql(sql);
        }
        // The section lookups are removed by protocol id in one statement, after the question
        // lookups of every active section.
        if(sections.size() > 0) {
            String sql = AuditSectionLookupEntity.deleteByprotocolId(pl.Id);
            DatabaseManager.getInstance().execSql(sql);
        }
    }

    /**
     * Starts one program download per ValueFlagPair in range; each pair's value is appended to the
     * URL as the query string. It returns true once the requests are issued. It returns false and
     * does nothing when a program sync is already counted in activeCount, the device is offline,
     * or the outbox still holds entries for module 11.
     */
    private Boolean syncAuditPrograms(ArrayList range) {
        Boolean result = false;
        final HttpClient apiClient = HttpClient.getInstance();
        Log.v(syncTag, "Sync Audit Programs started.");
        // All three conditions are checked once, before any request. Pairs in the same call are
        // therefore not gated against each other, and they run side by side.
        if (activeCount == 0 && apiClient.isOnline() && OutboxManager.getInstance().getPendingCountForModule(11) == 0) {
            final Intent notice = new Intent("com.quarivo.auditprogram.notification.listupdated");
            LocalBroadcastManager.getInstance(context).sendBroadcast(notice);
            final Date startDate= Calendar.getInstance().getTime();

            showSyncNotification("Audit Sync", DrawableRes.AUDIT_ICON, 11);

            for (Object aRange : range) {
                ValueFlagPair pair = (ValueFlagPair) aRange;
                // Both counters rise once per request and fall in that request's onComplete. With
                // several pairs, the notification shown above stays up until activeCount returns
                // to zero after the last one.
                activeCount++;
                LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndIncrement();
                // The pair value is appended after "?" unchanged. For example, a value of
                // "&limit=5" gives the base URL followed by /papi/audits/Programs?&limit=5.
                String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/Programs", pair.getValue());
                Log.v(BbsSyncHelper.syncTag, "Sync Audit Programs Url: " + url);
                apiClient.get(url, new HttpClient.DownloadCallback() {
                    // These delete lists are only filled while the body is parsed. They are
                    // applied after the whole body is read, so the deletes of a response run after
                    // its inserts.
                    private ArrayList idsToDelete = new ArrayList();
                    private ArrayList<Long> actionItemIdsToDelete = new ArrayList();
                    private ArrayList<Long> deletedSourceIds = new ArrayList();
                    // Running total of entities inserted for this response; it is only logged.
                    private long total;

                    // Releases this request's counters and cancels the sync notification when no
                    // program request is left. It then sends the list-updated broadcast captured
                    // from syncAuditPrograms once more, followed by a list-done broadcast.
                    @Override
                    public void onComplete(int statusCode, String responseBody, String responseUrl) {
                            activeCount--;
                        if(activeCount == 0) {
                            cancelNotificationAndNotifySyncEnded(11);
                        }
                        LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndDecrement();
                        LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                        // This local notice shadows the captured list-updated intent. The line
                        // above still sends the captured one, and only the broadcast below uses
                        // the list-done action.
                        final Intent notice = new Intent("com.quarivo.auditprogram.notification.listDone");
                        LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                    }

                    // Parses the body as a stream with JsonReader, handling one top-level key at a
                    // time. A non-200 status skips both parsing and the date update.
                    @Override
                    public void onResponse(int statusCode, InputStream stream, String responseUrl) {
                        Log.v(BbsSyncHelper.syncTag, "Sync Audit Programs, begin response processing.");
                        if (statusCode == 200) {
                            InputStreamReader reader = new InputStreamReader(stream);
                            JsonReader jsonReader = new JsonReader(reader);
                            boolean parseFailed = false;

                            try {
                                jsonReader.beginObject();
                                Long nextDeleteId;
                                while (jsonReader.hasNext()) {
                                    String path = jsonReader.nextName();
                                    // A null value is consumed with skipValue, so the next
                                    // nextName call finds a name and not the leftover null.
                                    if (jsonReader.peek() == JsonToken.NULL) {
                                        jsonReader.skipValue();
                                        continue;
                                    }
                                    switch (path) {

                                        // pgid only numbers the parsed programs for the log.
                                        case "Data":
                                            jsonReader.beginArray();
                                            long pgid = 0L;
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                // Each Data element is one program object.
                                                // ParseFromJsonStream with false returns the rows to
                                                // store for it, and they are inserted at once, so
                                                // programs parsed before a later error stay stored.
                                                // After each program the list-updated broadcast is
                                                // sent again.
                                                ArrayList entities = AuditProgramEntity.ParseFromJsonStream(jsonReader, false);
                                                jsonReader.endObject();
                                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs, records prepared for DB: " + String.valueOf(entities.size()));
                                                // This result is only logged. The variable is local
                                                // to the loop and does not decide whether the sync
                                                // date moves.
                                                Boolean inserted = DatabaseManager.getInstance().insertAll(entities);
                                                total += entities.size();
                                                LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs Result of Insert Transaction: " + inserted);

                                                pgid++;
                                                Log.v(BbsSyncHelper.syncTag, "Program parsed: " + pgid);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        // Server ids of programs to remove. Deleting those
                                        // auditprogram rows fires the auditprogramdelete trigger,
                                        // which takes their sections, findings, departments and
                                        // action items with them.
                                        case "Deleted":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                nextDeleteId = jsonReader.nextLong();
                                                idsToDelete.add(nextDeleteId);
                                                Log.v(BbsSyncHelper.syncTag, "Id to delete: " + nextDeleteId);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        // Ids of calendar action items, removed directly from
                                        // calendaractionitem after parsing.
                                        case "DeletedActionItems":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                nextDeleteId = jsonReader.nextLong();
                                                actionItemIdsToDelete.add(nextDeleteId);
                                                Log.v(BbsSyncHelper.syncTag, "Id to delete: " + nextDeleteId);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        // Only whether this list is non-empty is used below; the
                                        // ids themselves are logged.
                                        case "isDeletedOrNoPermission":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                nextDeleteId = jsonReader.nextLong();
                                                deletedSourceIds.add(nextDeleteId);
                                                Log.v(BbsSyncHelper.syncTag, "Source Id deleted: " + nextDeleteId);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        default:
                                            jsonReader.skipValue();
                                            break;
                                    }
                                }
                                jsonReader.endObject();
                            } catch (Exception e) {
                                e.printStackTrace();
                                parseFailed = true;
                            }

                            // From here on, inserted tracks the delete steps. When both delete
                            // lists are non-empty, it ends as the result of the action item
                            // delete.
                            Boolean inserted = true;
                            Log.v(BbsSyncHelper.syncTag, "Sync Audit programs totally inserted: " + String.valueOf(total));
                            if (idsToDelete.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs, ids to delete: " + String.valueOf(idsToDelete.size()));
                                // Programs are deleted by the server Id column, not by EntityId.
                                inserted = DatabaseManager.getInstance().deleteByIds(idsToDelete, "auditprogram", "Id");
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs check Result of Delete Transaction: " + inserted);
                            }
                            if (actionItemIdsToDelete != null && actionItemIdsToDelete.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit AI, ids to delete: " + String.valueOf(actionItemIdsToDelete.size()));
                                inserted = DatabaseManager.getInstance().deleteByIds(actionItemIdsToDelete, "calendaractionitem", "Id");
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit AI check Result of Delete Transaction: " + inserted);
                            }

                            if (deletedSourceIds != null && deletedSourceIds.size() > 0) {
                                // syncSourceAuditPrograms sets this static field from the same
                                // response key; here it is reset to null whenever any such id
                                // arrived.
                                ActionItemDetailFragment.sourceErrorCode = null;
                            }

                            // The date stored is startDate, taken before any request was sent, not
                            // the time this response arrived. It advances only for an enabled pair
                            // whose response was read fully and whose deletes succeeded.
                            if (pair.getEnabled() && inserted && !parseFailed) {
                                // The field and SecureSettings are updated together, so the
                                // constructor reads the same value back after a restart.
                                setStartDate(AuditManager.this, startDate);
                                SecureSettings.getInstance().setConfigDate("lastSyncAuditProgram", startDate);
                            }
                        }
                    }
                });
            }
            result = true;
        }
        return result;
    }

    /**
     * Downloads protocol details (protocols, sections, questions and answers) for each pair and
     * stores them all as lookup rows. It returns true when the requests are issued. It returns
     * false without a request when another protocol download is counted in downloadState or the
     * device is offline. With applyMap true, a downloaded protocol that already exists locally has
     * its section and question lookups deleted before the new rows go in.
     */
    private Boolean createAuditLookups(ArrayList range, final boolean applyMap) {
        Boolean result = false;
        Log.v(syncTag, "Sync Audit Create Lookups started");
        final HttpClient apiClient = HttpClient.getInstance();
        if (downloadState == 0 && apiClient.isOnline()) {

            final Date startDate= Calendar.getInstance().getTime();
            for (Object aRange : range) {

                ValueFlagPair pair = (ValueFlagPair) aRange;
                // Raised per request and lowered through setTotal in that request's onComplete, so
                // downloadState returns to zero once every request has completed.
                downloadState++;
                LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndIncrement();
                String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/getprotocoldetails", pair.getValue());
                Log.v(BbsSyncHelper.syncTag, "Sync Audit Create Lookups URL: " + url);
                apiClient.get(url, new HttpClient.DownloadCallback() {
                    // Collects every parsed row from all four arrays, so they reach the database
                    // in one insertAll after parsing ends.
                    private ArrayList lookups = new ArrayList();

                    // The protocol-received broadcast and the counter release happen on every
                    // completion. The lookups-updated broadcast, clearing the sync handler's busy
                    // flag and resetting active happen only for a 200 response that produced rows.
                    @Override
                    public void onComplete(int statusCode, String responseBody, String responseUrl) {
                        if(statusCode == 200 && lookups != null && lookups.size() > 0) {
                            Intent notice = new Intent("com.quarivo.audit.notification.lookupsupdated");
                            LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                            if(getHelper(AuditManager.this) != null ) {
                                getHelper(AuditManager.this).setBusy(false);
                                getHelper(AuditManager.this).notifyUpdated();
                            }
                            active = false;
                        }
                        Intent intent = new Intent("Download_Protocol_received");
                        intent.putExtra("Download_Protocol_received", "true");
                        LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(intent);
                        // Lowered through the static accessor from inside the anonymous callback;
                        // this pairs with the increment made before the request.
                        setTotal(AuditManager.this, getTotal(AuditManager.this) - 1);

                        LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndDecrement();
                    }

                    @Override
                    public void onResponse(int statusCode, InputStream stream, String responseUrl) {
                        Log.v(BbsSyncHelper.syncTag, "Sync Create Audit Lookups: response received.");
                        if (statusCode == 200) {
                            InputStreamReader reader = new InputStreamReader(stream);
                            JsonReader jsonReader = new JsonReader(reader);

                            try {
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    String path = jsonReader.nextName();
                                    switch (path) {
                                        case "ProtocolList":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                Object entity = AuditProtocolLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                lookups.add(entity);
                                                // If a protocol is updated, make sure that the map belonging to the program is completely updated and refreshed.
                                                if(applyMap == true) {
                                                    // getProtocolLookupById finds the stored protocol by
                                                    // its server Id. The delete runs while the stream is
                                                    // still being read, before the new rows are
                                                    // inserted, so a failure later in this response
                                                    // leaves that protocol without sections until the
                                                    // next download.
                                                    AuditProtocolLookupEntity pl = getInstance().getProtocolLookupById(((AuditProtocolLookupEntity) entity).Id);
                                                    if (pl != null) {
                                                        deleteProtocolSections(pl);
                                                    }
                                                }
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Questions":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                Object entity = AuditQuestionLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                lookups.add(entity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Sections":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                Object entity = AuditSectionLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                lookups.add(entity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Answers":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                Object entity = AuditAnswersLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                lookups.add(entity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                    }
                                }
                                jsonReader.endObject();
                                jsonReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("ModuleAuditManager", e.toString());
                            }
                            // With no rows, inserted stays true, so an enabled pair still moves
                            // the date for an empty response.
                            Boolean inserted = true;
                            if (lookups != null && lookups.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Create Lookups, records prepared for DB: " + String.valueOf(lookups.size()));
                                inserted = DatabaseManager.getInstance().insertAll(lookups);
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Create Lookups Result of Insert Transaction: " + inserted);
                            }
                           // Only enabled pairs move lastSyncDate. downloadProtocolsBefore and
                           // downloadProtocolList pass disabled pairs, so the pages they fetch
                           // leave the since-date alone, while downloadProtocolsSince passes
                           // enabled pairs.
                           if (pair.getEnabled() && inserted) {
                                setEndDate(AuditManager.this, startDate);
                                SecureSettings.getInstance().setConfigDate("lastSyncAuditProtocol", startDate);
                            }
                        }
                    }
                });
            }
            result = true;
        }
        return result;
    }

	/**
	 * Filled by fetchLinkedFindings from the AIFindings array and cleared before each fill, so it
	 * holds the findings of the last response only.
	 */
	public ArrayList linkedFindings = new ArrayList();

	/**
	 * Set by getNextStatusLookups from the last row it reads: true when that row can be performed,
	 * false otherwise. It is null until that method has read a row.
	 */
	public Boolean isSyncing;



	/**
	 * Marks each listed attachment as saved in AttachmentProvider and sets tempSaved on the
	 * object; null entries and entries without an EntityId are skipped. saveFinding and
	 * saveQuestion call it on the attachments already stored before they hand both lists to
	 * syncAttachments.
	 */
	private void markAttachmentsSaved(ArrayList lst) {
		for (Object obj : lst) {
			AttachmentEntity att = (AttachmentEntity) obj;

			if(att != null && att.EntityId != null)
			{
				AttachmentProvider.getInstance().markAsSaved(att.EntityId);
				att.tempSaved = true;
			}


		}
	}

	/**
	 * Sets IsQuestionLoad on the list's questions in place and returns the same list. Every pair
	 * (q, x) is checked. A non-dependent x is marked loaded once it is paired with any q of its
	 * QuestionId, itself included. A dependent x is loaded when q is its parent with x's
	 * ParentAnswerId as a non-zero responded answer, in the same section, with x matching the
	 * section's sub-type, and q is loaded itself. One pass is made, so a chain of parent, child
	 * and grandchild loads fully only when each parent comes before its child in the list.
	 */
	private ArrayList markDependentQuestions(AuditSectionEntity s, ArrayList list) {


		for (Object obj : list) {
			AuditQuestionEntity q = (AuditQuestionEntity) obj;
			for (Object obj0 : list) {
				AuditQuestionEntity x = (AuditQuestionEntity) obj0;
				try {
					if (x.IsDependent == 0) {
						if (x.QuestionId.equals(q.QuestionId))
							x.IsQuestionLoad = true;
						continue;
					}




					// Parent match: q's Id is x's ParentQuestionId and q's AnswerId is x's
					// ParentAnswerId, both in the same section. q must be responded with a
					// non-zero answer, and x's sub-type must equal the section s passed in, not
					// q's.
					if (AppUtils.objectsEqual(q.Id, x.ParentQuestionId)
							&& AppUtils.objectsEqual(q.SectionId,
							x.SectionId)
							&& AppUtils.objectsEqual(q.AnswerId,
							x.ParentAnswerId)
							&& q.IsResponded
							&& q.AnswerId != 0
							&& AppUtils.objectsEqual(
							s.SubTypeDataId, x.SubTypeDataId)) {

						if(q.IsQuestionLoad) {
							x.IsQuestionLoad = true;
						}
						continue;
					}
				} catch (Exception ex) {
					Log.d("Exception", "" + ex);
				}
			}
		}


		return list;
	}

	/**
	 * With a sub-type id, a question must match both the section and the sub-type. With a null
	 * sub-type id, the section alone decides. checkSectionQuestions passes its userSiteId here as
	 * the sub-type id.
	 */
	private boolean matchesSection(AuditQuestionEntity question, Long sectionId, Long subTypeDataId) {
		if (subTypeDataId != null) {
			return AppUtils.objectsEqual(question.SectionId, sectionId) && AppUtils.objectsEqual(question.SubTypeDataId, subTypeDataId);
		} else {
			return AppUtils.objectsEqual(question.SectionId, sectionId);
		}
	}

	/**
	 * Binds the program entity id into the statement from AuditQuestionEntity and returns every
	 * row as a question, in that statement's order. A null id returns an empty list without a
	 * query.
	 */
	public ArrayList getQuestionsByAudit(String programId) {
		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {programId};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditQuestionEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * The entity id goes into the SQL text built by CommonLayoutEntity rather than being bound.
	 * Only the first row is returned, or null when there is none or the id is null;
	 * getFindingLayout wraps this method.
	 */
	public CommonLayoutEntity getFindingLayoutDetails(String entityId) {
		CommonLayoutEntity entity = null;
		if (entityId != null) {
			String sql = CommonLayoutEntity.selectSQLStatementForFindingLayoutDetailsByEntityId(entityId);
			DatabaseManager db = DatabaseManager.getInstance();
			Cursor c = db.rawQuery(sql);
			try {
				if (c.moveToNext()) {
					entity = new CommonLayoutEntity(c);
				}
			} finally {
				c.close();
			}
		}
		return entity;
	}

	/**
	 * Binds the section id and the fixed value "1" into the question lookup statement and returns
	 * every row as a question lookup. buildQuestions calls it once per section.
	 */
	public ArrayList getQuestionLookupsBySection(Long sectionid) {
		ArrayList list = new ArrayList();
		if (sectionid != null) {
			String sql = AuditQuestionLookupEntity.getSQLStatementListBySectionId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {String.valueOf(sectionid), "1"};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditQuestionLookupEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * The five values go to the AuditQuestionEntity statement in the order given.
	 * checkSectionQuestions passes the parent question's Id, SectionId, AnswerId and SubTypeDataId
	 * in the slots named sectionId, subTypeId, subTypeValueId and subTypeDataId.
	 */
	public ArrayList getDependentQuestions(String programId, Long sectionId, Long subTypeId, Long subTypeValueId, Long subTypeDataId) {
		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityIdForDependants(programId, sectionId, subTypeId, subTypeValueId, subTypeDataId);
			DatabaseManager db = DatabaseManager.getInstance();
			Cursor c = db.rawQuery(sql);
			try {
				while (c.moveToNext()) {
					list.add(new AuditQuestionEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Runs the same statement as getDependentQuestions and keeps only the questions that are
	 * neither loaded nor responded. countQuestions uses it to count the children still waiting
	 * under an answered question.
	 */
	public ArrayList getUnloadedQuestions(String programId, Long sectionId, Long subTypeId, Long subTypeValueId, Long subTypeDataId) {

		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityIdForDependants(programId, sectionId, subTypeId, subTypeValueId, subTypeDataId);
			DatabaseManager db = DatabaseManager.getInstance();
			Cursor c = db.rawQuery(sql);
			try {
				while (c.moveToNext()) {
					AuditQuestionEntity question = new AuditQuestionEntity(c);
					if (!question.IsQuestionLoad && !question.IsResponded) {
						list.add(question);
					}
				}
			} finally {
				c.close();
			}
		}
		return list;
	}


	//Create attachment from canned attachment entity
	public AttachmentEntity createAttachmentFromCanned(CannedAttachmentsEntity cannedAtt, AuditQuestionEntity question) {


		// Copies the canned attachment's content and metadata into a new attachment and links it
		// to the question when the question has an Id. LocalFilename falls back to Name. A
		// thumbnail is generated only when the canned one is null, empty or the text "null", and
		// the type is always "default_Question".
		AttachmentEntity attEntity = new AttachmentEntity();

		attEntity.Content = cannedAtt.Content;
		attEntity.ContentType = cannedAtt.ContentType;

		if (question != null && question.Id != null) {
			attEntity.questionId = question.Id;
		}

		attEntity.Description = cannedAtt.Description;
		attEntity.Id = cannedAtt.Id;
		attEntity.LocalFilename = cannedAtt.LocalFilename != null ? cannedAtt.LocalFilename : cannedAtt.Name;

		attEntity.ModuleId = cannedAtt.ModuleId;
		attEntity.Name = cannedAtt.Name;
		attEntity.UID = cannedAtt.UID;
		attEntity.Size = cannedAtt.Size;
		attEntity.Thumbnail = cannedAtt.Thumbnail;

		if (attEntity.Thumbnail == null || attEntity.Thumbnail.equalsIgnoreCase("") || attEntity.Thumbnail.equalsIgnoreCase("null")) {
			AttachmentProvider.getInstance().createThumbnail(attEntity);
		}

		attEntity.Type = "default_Question";

		return attEntity;
	}

	/**
	 * For each user id, runs the user-by-permission statement with the fixed value 110402 as the
	 * second argument and turns the first row into a responsible person holding the user's Id and
	 * Description. Ids with no row are dropped. Each element is cast to String, so the list must
	 * hold strings.
	 */
	public ArrayList getResponsiblePersonsByUserIds(ArrayList userIds) {
		ArrayList list = new ArrayList();
		if (userIds != null) {
			Iterator iterator = userIds.iterator();
			while (iterator.hasNext()) {
				String[] argList = new String[2];
				String userId = (String) iterator.next();
				String sql = UserByPermissionEntity.Companion.getSQLStatementListByProgramTypeId();
				DatabaseManager db = DatabaseManager.getInstance();
				argList[0] = String.valueOf(userId);
				argList[1] = String.valueOf(110402);
				Cursor c = db.rawQueryWithArgs(sql, argList);
				try {
					if (c.moveToNext()) {
						UserByPermissionEntity user = new UserByPermissionEntity(c);
						AuditResponsiblePersonsEntity person = new AuditResponsiblePersonsEntity();
						person.Id = user.getId();
						person.Description = user.getDescription();
						list.add(person);
					}
				} finally {
					c.close();
				}
			}
		}
		return list;
	}

	/**
	 * Looks a template up by the question's lookup Id. createFindingForQuestion uses this form
	 * when the question has no program question key, and getFindingTemplateByQuestionId when it
	 * has one.
	 */
	public AuditFindingTemplateEntity getFindingTemplate(Long questionId) {
		if (questionId == null) {
			return null;
		}
		String sql = AuditFindingTemplateEntity.selectStatementByIdOfQuestion();
		DatabaseManager db = DatabaseManager.getInstance();
		String[] argList = {String.valueOf(questionId)};
		Cursor c = db.rawQueryWithArgs(sql, argList);
		try {
			return c.moveToNext() ? new AuditFindingTemplateEntity(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Binds the program entity id and returns every stored section of the program; a null id gives
	 * an empty list without a query.
	 */
	public ArrayList getSectionsByAudit(String programId) {
		ArrayList list = new ArrayList();
		if (programId != null) {
			String sql = com.quarivo.mobilepro.data.audits.AuditSectionEntity.getSQLStatementListByAuditEntityId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {programId};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditSectionEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}


	/**
	 * Unlike most getters here, there is no null check, so programId is bound as given.
	 */
	public ArrayList getLeadAuditors(String programId) {
		ArrayList list = new ArrayList();
		String sql = AuditLeadAuditorsEntity.getSQLStatementListByProgramEntityID();
		DatabaseManager db = DatabaseManager.getInstance();

		String[] argList = {programId};

		Cursor c = db.rawQueryWithArgs(sql, argList);
		try {
			while (c.moveToNext()) {
				list.add(new AuditLeadAuditorsEntity(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Picks the corporate or the site code pair by audit type and asks SecurityProvider, passing
	 * the result through AppUtils.isTrue. Any type other than corporate, null included, uses the
	 * site codes. createFindingForQuestion stores this as the finding's CanDelete.
	 */
	public Boolean checkCorporateStatus(Long typeId) {

		boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(typeId);

		return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(
				isCorporate ? 269L : 110414L,
				11L,
				isCorporate ? 267L : 110412L
		));
	}



	//Check program status
	public boolean canEditAudit(String programId) {

		boolean canEdit = false;
		// True only when the program's status maps to the CALastProgramStatus setting and its
		// LockProgramOnAuditClosedYN is 1. isProgramComplete uses this for programs without a sub
		// type.
		if (isProgramLastStatus(programId) && isProgramLockedOnClose(programId)){

			canEdit=true;
		}
		return canEdit;
	}

	/**
	 * Sends the protocol error broadcast with the message under ProtocolError; syncAuditProtocols
	 * calls it when a download does not deliver the expected protocol.
	 */
	public void broadcastProtocolError(String errorMsg){
		Intent i = new Intent("com.quarivo.audit.protocol.errorreceived");
		i.putExtra("ProtocolError",errorMsg);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}


	/**
	 * Finds the Sequence of the current status row for this program, status id and sub-type value,
	 * and returns the performable rows at the next sequence. For example, a current row at
	 * Sequence 2 leads to reading rows at Sequence 3 with the same program and SubTypeValueId, and
	 * those with canPerform set are returned. It returns an empty list when the current status has
	 * no row.
	 */
	public ArrayList getNextStatusLookups(String programId, Long statusId, Long statusValueId) {
		ArrayList list = new ArrayList();
		Long currentSeq = queryFirstLongWithArgs("select Sequence from AuditStatusLookup where ProgramUId=? and Id =? and SubTypeValueId =?",
				new String[]{String.valueOf(programId), String.valueOf(statusId), String.valueOf(statusValueId)});
		if (currentSeq == null)
			return list;
		// The next step is always current plus one. A gap in the stored sequence numbers therefore
		// gives an empty list.
		currentSeq = currentSeq + 1;

		if (programId != null) {
			String sql = "Select * from AuditStatusLookup  where ProgramUId= ? and Sequence = ? and SubTypeValueId = ? ";
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {programId, String.valueOf(currentSeq), String.valueOf(statusValueId)};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					AuditStatusLookupsEntity obj = new AuditStatusLookupsEntity(c);

					if (obj.canPerform) {
						list.add(obj);
						isSyncing = true;
					} else {
						isSyncing = false;
					}
				}
			} finally {
				c.close();
			}
		}
		return list;
	}


	/**
	 * Returns the Id column of the finding row found by its entity id, or null when no row
	 * matches.
	 */
	public Long getFindingId(String FindingEntityId) {
		String sql = AuditFindingEntity.selectStatementByAuditFindingEntityId();

		String[] params = {FindingEntityId};

		DatabaseManager db = DatabaseManager.getInstance();

		Cursor c = db.rawQueryWithArgs(sql, params);

		Long findingId = null;
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					findingId = c.getLong(c.getColumnIndex("Id"));

				}
			} catch (Throwable ex) {
				c.close();
				throw ex;
			}
		}

		c.close();

		return findingId;
	}

	//Check program Status
	public boolean canEditFinding(String findingProgramId, Long statusId) {

		// The Long is passed to isLastProgramStatus(String, Long) as a sub-type data id. The
		// result is true when that sub-type's status maps to CALastProgramStatus and the program
		// is locked on close; isProgramComplete calls it once per sub-type row.
		boolean result = false;

		if (isLastProgramStatus(findingProgramId, statusId) && isProgramLockedOnClose(findingProgramId)) {
			result = true;
		}
		return result;
	}

	/**
	 * Resaves a finding only when its due date moves to another day. It reloads the finding by
	 * entity id and rebuilds the root causes, closed-by users and attachment list from the stored
	 * rows, then goes through saveFinding with the stored auth token, so the change is queued like
	 * any other save. It returns false for a null id or a missing finding, saveFinding's result
	 * after a save, and true when the day is unchanged.
	 */
	public boolean updateFindingDueDate(String findingEntityId, Date dueDate) {

		if (findingEntityId == null)
			return false;

		AuditFindingEntity finding = getFindingByFilter(findingEntityId);

		if (finding == null)
			return false;

		if (!AppUtils.isSameDay(finding.FindingClosureDueDate, dueDate)) {
			finding.FindingClosureDueDate = dueDate;

			ArrayList rootCauseIds = getRootCauseIds(finding.EntityId);

			ArrayList attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(finding.EntityId);

			// The closed-by ids read from auditfindingclosedby are resolved back into users, so
			// saveFinding receives full closed-by entities rather than bare ids.
			ArrayList closedByList = getClosedByList(getClosedByNames(finding.EntityId), finding.EntityId);

			ArrayList rootCauses = buildRootCauses(rootCauseIds, finding.EntityId);

			String token = SecureSettings.getInstance().getConfigValue("auth_token");

			// The finding is already marked Saved when read from the store, so this normally takes
			// saveFinding's update path.
			boolean saved = saveFinding(finding, closedByList, rootCauses, attachments, token);

			if (saved) {
				Intent i = new Intent("com.quarivo.auditprogram.notification.findingidassigned");

				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}

			return saved;
		}

		return true;
	}

	/**
	 * userId must not be null, because toString is called on it. The first matching
	 * user-by-permission row is returned, or null.
	 */
	public UserByPermissionEntity getUserById(Long userId) {

		UserByPermissionEntity user = null;
		String sql = UserByPermissionEntity.Companion.selectStatementById();

		String[] argList = {userId.toString()};
		DatabaseManager db = DatabaseManager.getInstance();
		Cursor c = db.rawQueryWithArgs(sql, argList);
		try {

			if (c.moveToNext()) {
				user = new UserByPermissionEntity(c);
			}
		} finally {
			c.close();
		}
		return user;
	}


	//Checks whether the status is the configured CA first program status
	public Boolean isCaFirstStatus(Long subTypeValueId) {

		// Looks up the status id configured under CAFirstProgramStatus among type 6 lookups.
		// queryFirstLong gives 0 when nothing is configured, so only a sub-type value id of 0
		// would then match; a null argument never matches.
		Long subTypeStatusId=	queryFirstLong
				("SELECT au.Id  FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CAFirstProgramStatus' AND au.Type='6'");

		if(subTypeStatusId.equals(subTypeValueId))
			return true;


		return false;
	}



	/**
	 * Runs the finding status update that AuditFindingEntity builds for the given CAPA uid.
	 */
	public void updateFindingStatusForCapa(String capaUid){
		DatabaseManager db = DatabaseManager.getInstance();
			db.execSql(AuditFindingEntity.updateFindingStatusBasedonCAPAClosure(capaUid));

	}


	//Checks whether the status is the configured CA last program status
	public Boolean isCaLastStatus(Long subTypeValueId) {

		// Same check against the CALastProgramStatus setting; again 0 stands for a setting that is
		// not configured.
		Long subTypeStatusId=	queryFirstLong
				("SELECT au.Id  FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CALastProgramStatus' AND au.Type='6'");

		if(subTypeStatusId.equals(subTypeValueId))
			return true;


		return false;

	}


	/**
	 * Returns "self" when the current user created the program, "Others" when someone else did or
	 * the program is not stored, and an empty string for a null id. canDeleteActionItems treats
	 * "self" as enough on its own.
	 */
	public String getProgramOwnership(String programId) {

		String output="";
		if(programId!=null) {

			AuditManager audit = AuditManager.getInstance();
			AuditProgramEntity programEntity = audit.loadAuditProgramByEntityId(programId);
			UserEntity user = SecurityProvider.getInstance().getCurrentUser();
			if (programEntity!=null&&AppUtils.objectsEqual(user.Id, programEntity.CreatedBy))
				output="self";
			else
				output="Others";
		}
		return output;
	}


	/**
	 * Binds valueText into the responsible persons statement and returns every row;
	 * getResponsiblePersonIds passes a program id here.
	 */
	public ArrayList getResponsiblePersons(String valueText) {
		ArrayList list = new ArrayList();
		if (valueText != null) {
			String sql = AuditResponsiblePersonsEntity.getSQLStatementListByProgramTypeId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {valueText};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditResponsiblePersonsEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}




	/**
	 * Returns the root cause Ids of a finding as strings, the form that buildRootCauses parses
	 * back into entities.
	 */
	public ArrayList getRootCauseIds(String entityId) {
		ArrayList list = new ArrayList();
		ArrayList rootCausesArrayList = getRootCauses(entityId);

		for (Object obj : rootCausesArrayList) {
			AuditFindingEHSSRootCauseEntity ehssRootCause = (AuditFindingEHSSRootCauseEntity) obj;
			list.add(ehssRootCause.Id.toString());
		}
		return list;
	}

	public ArrayList getRootCauses(String entityId) {
		ArrayList list = new ArrayList();
		if (entityId != null) {
			String sql = AuditFindingEHSSRootCauseEntity.getSQLStatementListByAuditFindingEntityId();
			DatabaseManager db = DatabaseManager.getInstance();
			String[] argList = {entityId};
			Cursor c = db.rawQueryWithArgs(sql, argList);
			try {
				while (c.moveToNext()) {
					list.add(new AuditFindingEHSSRootCauseEntity(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Parses each id string, skips 0, and keeps the ids whose sub root cause has a non-empty
	 * description. Any exception, such as a non-numeric id, stops the loop and the causes built so
	 * far are returned. For example, ["12","0","abc","7"] keeps 12 when it has a description,
	 * skips 0, then stops at "abc", so 7 is never read.
	 */
	public ArrayList buildRootCauses(ArrayList rootCauseIds, String entityId) {
		ArrayList list = new ArrayList();

		try {
			if (rootCauseIds != null) {
				for (Object obj : rootCauseIds) {

					Long rootCauseSubId = Long.valueOf((String) obj);

					// An id of 0 carries no root cause and is skipped without a query.
					if (rootCauseSubId == 0)
						continue;

					String rootCauseDescription = getSubRootCauseDescription(rootCauseSubId);
					if (rootCauseDescription != null && !rootCauseDescription.isEmpty()) {

						AuditFindingEHSSRootCauseEntity ehssRootCause = new AuditFindingEHSSRootCauseEntity();
						ehssRootCause.Id = rootCauseSubId;
						ehssRootCause.AuditFindingEntityId = entityId;
						ehssRootCause.Description = rootCauseDescription;

						list.add(ehssRootCause);
					}
				}
		}
	}catch (Exception ex){
		ex.printStackTrace();
	}
		return list;
	}




	/**
	 * Only a stored value of 1 counts as locked. NULL, any other value, or a program that is not
	 * stored gives false.
	 */
	public boolean isProgramLockedOnClose(String programId) {
		String query = "select LockProgramOnAuditClosedYN FROM auditprogram where EntityId=?";
		Long isLock = queryFirstLongWithArgs(query, new String[]{String.valueOf(programId)});
		return (isLock!=null && isLock == 1);
	}

	/**
	 * Returns null when there is no row or the first column is NULL. queryFirstLong and
	 * firstLongWithArgs give 0 in those cases instead.
	 */
	private Long queryFirstLongWithArgs(String sql, String[] args) {
		Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);
		try {
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getLong(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * Reads LockQuestionnaireResponseYN; only a stored value of 1 counts as locked.
	 */
	public boolean isQuestionnaireLocked(String programId) {

		String query = "select LockQuestionnaireResponseYN FROM auditprogram where EntityId=?";
		Long isLock = queryFirstLongWithArgs(query, new String[]{String.valueOf(programId)});
		return (isLock!=null && isLock == 1);

	}
	//Date based question lock functionality

	public boolean isQuestionnaireLockedByDate(Date programStartDate) {

		// When the EnableQuestionnaireLockOnProgramStartDate setting for module 11 is on, a start
		// date later than now locks the questionnaire. programStartDate must not be null while the
		// setting is on.
		boolean dateBasedQuestionLock =	ModuleSyncManager.getInstance().getBooleanSetting("EnableQuestionnaireLockOnProgramStartDate",11L,false);
		if (dateBasedQuestionLock) {
			  Date today = new Date();
			   if(programStartDate.after(today)) {
				   return true;
			   }
		}
		return false;
	}

	/**
	 * Runs every audit clear statement, then the module 11 attachment and canned attachment
	 * clears, between beginTransaction and endTransaction on the same DatabaseManager. The
	 * transaction is marked successful once all of them have run.
	 */
	public void clearAllAuditData() {

		// clear all audit data
		DatabaseManager db = DatabaseManager.getInstance();
		db.beginTransaction();

		db.execSql(AuditAnswerEntity.getClearStatement());
		db.execSql(AuditAnswersLookupEntity.getClearStatement());
		db.execSql(AuditQuestionEntity.getClearStatement());
		db.execSql(AuditSectionEntity.getClearStatement());
		db.execSql(AuditDepartmentEntity.getClearStatement());
		db.execSql(AuditProgramEntity.getClearStatement());
		db.execSql(AuditLookupEntity.getClearStatement());
		db.execSql(AuditSubEHSSRootCauseEntity.getClearStatement());
		db.execSql(AuditParentEHSSRootCauseEntity.getClearStatement());
		db.execSql(AuditFindingTypeEntity.getClearStatement());
		db.execSql(AuditFindingEHSSRootCauseEntity.getClearStatement());
		db.execSql(AuditFindingClosedByEntity.getClearStatement());
		db.execSql(AuditFindingEntity.getClearStatement());
		db.execSql(AuditFindingTemplateEntity.getClearStatement());
		db.execSql(AuditAreaEntity.getClearStatement());
		db.execSql(AuditLinkedActionItems.getClearStatement());
		db.execSql(AuditCategoryEntity.getClearStatement());
		db.execSql(AuditProtocolLookupEntity.getClearStatement());
		db.execSql(AuditQuestionLookupEntity.getClearStatement());
		db.execSql(AuditSectionLookupEntity.getClearStatement());
		db.execSql(AuditActionItemOwnersEntity.getClearStatement());
		db.execSql(AuditDepartmentalEntity.getClearStatement());

		db.execSql(AuditLeadAuditorsEntity.getClearStatement());
		db.execSql(AuditAcknowledgeDetailsEntity.getClearStatement());
		db.execSql(AuditResponsiblePersonsEntity.getClearStatement());
		db.execSql(AuditAdditionalEmployees.getClearStatement());
		db.execSql(AuditContractors.getClearStatement());
		db.execSql(AuditTeamMemberEntity.getClearStatement());
		db.execSql(AuditQuestionGuideNoteEntity.getClearStatement());


		db.execSql(AuditSubTypeEntity.getClearStatement());
		db.execSql(SubTypeDataEntity.getClearStatement());
		db.execSql(AuditStatusLookupsEntity.getClearStatement());

		db.execSql(ProtocolLookUpEntityForSearch.getClearStatement());

		//Need to clear attachments with Module Id
		AttachmentProvider.getInstance().clearByModuleId(11);
		//clear all canned attachments with module Id
		AttachmentProvider.getInstance().clearCannedByModuleId(11);


		db.markTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Sets the three navigation keys to "NO" and empties recordUid, so the next screen does not
	 * act on a stale navigation request.
	 */
	public void resetNavigationFlags() {

		SecureSettings.getInstance().setKeyValue("NavigationFromCREATEAUDITLOGIN","NO");
		SecureSettings.getInstance().setKeyValue("NavigationFromAuditQRCOde","NO");
		SecureSettings.getInstance().setKeyValue("ISAvailableCreateAuditNavigation","NO");
		SecureSettings.getInstance().setKeyValue("recordUid","");
	}
    /**
     * Fallback day count for the ActionItemduedate setting in createNewFinding. With no setting, a
     * new finding is due 30 days from now.
     */
    public static final Long DEFAULT_LIMIT = 30L;

    /**
     * A null type counts as 0, which accepts either view permission. A corporate or site type
     * needs its own permission, and any other type gets false.
     */
    public boolean canViewByAuditType(Long auditType)
    {
        auditType = (auditType != null) ? auditType : 0L;
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);
        boolean isSite =  AuditProgramEntity.TYPE_SITE.equals( auditType);
        boolean corporateViewAccess = SecurityProvider.getInstance().hasPermission(SecureSettings.formCode11270, 11L, 267L);
        boolean siteViewAccess = SecurityProvider.getInstance().hasPermission(SecureSettings.formCode11415, 11L, 110412L);

        if (auditType == 0L) {
            return corporateViewAccess || siteViewAccess;
        } else if (isCorporate) {
            return corporateViewAccess;
        } else if (isSite) {
            return siteViewAccess;
        }
        return false;
    }

    /**
     * Any type other than corporate, null included, is checked with the site codes.
     */
    public Boolean canUpdateByAuditType(Long auditType ) {
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);

        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate ? 268L : 110413L, 11L, isCorporate ? 267L : 110412L));
    }

    /**
     * Same rules as canViewByAuditType, using the close permissions.
     */
    public boolean canCloseByAuditType(Long auditType) {
        auditType = (auditType != null) ? auditType : 0L;
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);
        boolean isSite =  AuditProgramEntity.TYPE_SITE.equals( auditType);
        boolean corporateCloseAccess = SecurityProvider.getInstance().hasPermission(270L, 11L, 267L);
        boolean siteCloseAccess = SecurityProvider.getInstance().hasPermission(110415L, 11L, 110412L);

        if (auditType == 0L) {
            return corporateCloseAccess || siteCloseAccess;
        } else if (isCorporate) {
            return corporateCloseAccess;
        } else if (isSite) {
            return siteCloseAccess;
        }
        return false;
    }

    /**
     * Counts programs with a fresh default filter.
     */
    public Long countAuditPrograms() {
        return countAuditProgramsWithFilter(null);
    }

    /**
     * Sets the filter's single-record flag to 0 before building the count SQL. This changes the
     * caller's filter object; with no filter, a fresh one is used. It returns 0 when the query
     * yields no row.
     */
    public Long countAuditProgramsWithFilter(AuditProgramFilter filter) {
        String countSqlStatement;

        if (filter != null) {
            filter.setIsSingleRecord(0L);
            countSqlStatement = AuditProgramEntity.countStatementWithFilter(filter);
        } else {
            AuditProgramFilter newFilter = new AuditProgramFilter();
            newFilter.setIsSingleRecord(0L);

            countSqlStatement = AuditProgramEntity.countStatementWithFilter(newFilter);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Binds the server id into the statement built with no filter. auditProgramId must not be
     * null, because toString is called on it.
     */
    public AuditProgramEntity getAuditProgramByIdWithFilter( Long auditProgramId) {
        AuditProgramEntity auditProgramEntity = null;
        String selectSqlStatement = AuditProgramEntity.selectStatementByIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSqlStatement, new String[]{ auditProgramId.toString() });

        try {
            if (cursor.moveToNext()) {
                auditProgramEntity = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return auditProgramEntity;
    }

    /**
     * The value is a row position in the default filtered program list, passed to
     * findProgramByIndex, not a server id. syncPrograms, downloadPrograms and
     * downloadAuditPrograms read positions 0 and count − 1 this way.
     */
    public AuditProgramEntity getAuditProgramById(Long auditProgramId) {
        final AuditProgramEntity entity = findProgramByIndex(auditProgramId, null);

        return entity;
    }

    /**
     * Same query as getAuditProgramByEntityId but without its null guard; getProgramOwnership and
     * saveFinding call this form.
     */
    public AuditProgramEntity loadAuditProgramByEntityId(String entityId) {
        AuditProgramEntity auditProgram = null;
        String selectSqlStatement = AuditProgramEntity.selectStatementByEntityIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSqlStatement, new String[]{ entityId });

        try {
            if (cursor.moveToNext()) {
                auditProgram = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return auditProgram;
    }

    /**
     * A null id returns null without a query; getProgram, isAuditRecord and
     * updateQuestionCommentMandatory use this form.
     */
    public AuditProgramEntity getAuditProgramByEntityId(String entityId)
    {
        if (entityId == null) {
            return  null;
        }
        AuditProgramEntity auditProgram = null;
        String selectSqlStatement = AuditProgramEntity.selectStatementByEntityIdWithFilter(null);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSqlStatement, new String[]{ entityId });

        try {
            if (cursor.moveToNext()) {
                auditProgram = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return auditProgram;
    }

    /**
     * Like countAuditProgramsWithFilter, it sets the caller's filter to single-record 0 before
     * building the recent-incidents count.
     */
    public Long countRecentIncidents(AuditProgramFilter filter) {
        String countSqlStatement;

        if( filter != null) {
            filter.setIsSingleRecord(0L);
            countSqlStatement = AuditProgramEntity.selectStatementByIndexWithFilterForRecentIncidentsForCount(filter);
        } else {
            AuditProgramFilter newFilter = new AuditProgramFilter();
            newFilter.setIsSingleRecord(0L);

            countSqlStatement = AuditProgramEntity.selectStatementByIndexWithFilterForRecentIncidentsForCount(newFilter);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts protocols with no filter.
     */
    public Long countProtocols() {
        return countProtocolsWithFilter(null);
    }

    /**
     * The filter goes to the count statement as given and may be null; it is not changed here.
     */
    public Long countProtocolsWithFilter(AuditProgramFilter filter) {
        String countSqlStatement = AuditProtocolLookupEntity.countStatementWithFilterForSwipe(filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A null question id counts as 0 without a query.
     */
    public Long countFindingsForQuestion(Long questionId, String programEntityId) {
        if (questionId == null) {
            return 0L;
        }
        String countSqlStatement = AuditFindingEntity.countStatementForQuestion(questionId, programEntityId);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the count statement from the finding query and returns 0 when no row comes back.
     */
    public Long countFindingsWithFilter(FindingQuery filter) {
        String countSqlStatement = AuditFindingEntity.countStatementWithFilter(filter);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Binds both values as text and returns every matching section lookup. deleteProtocolSections
     * passes a protocol id and program type 1 in these two slots.
     */
    public ArrayList getAuditSectionsBySectionId(Long sectionId, Long programType) {
        ArrayList entities = new ArrayList<>();

        String getAuditSectionsBySectionIdSql = AuditSectionLookupEntity.getSQLStatementByAuditSectionId();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getAuditSectionsBySectionIdSql, new String[]{ String.valueOf(sectionId), String.valueOf(programType)});

        try {
            while (cursor.moveToNext()) {
                AuditSectionLookupEntity entity = new AuditSectionLookupEntity(cursor);
                entities.add(entity);
        }

        } finally {
            cursor.close();
        }

        return entities;
    }

    /**
     * Binds the section entity id and returns every question of that section;
     * saveSectionsAndQuestions calls it several times per section.
     */
    public ArrayList getQuestionsBySectionId(String sectionId) {
        ArrayList entities = new ArrayList<>();

        if (sectionId != null) {
            String getAuditSectionsBySectionIdSql = AuditQuestionEntity.getSQLStatementListByAuditSectionId();
            DatabaseManager db = DatabaseManager.getInstance();
            Cursor cursor = db.rawQueryWithArgs(getAuditSectionsBySectionIdSql, new String[] { sectionId });

            try {
                while (cursor.moveToNext()) {
                    AuditQuestionEntity entity = new AuditQuestionEntity(cursor);
                    entities.add(entity);
                }

            } finally {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Returns the first finding type with that id, or null.
     */
    public AuditFindingTypeEntity getFindingTypeById(Long findingType) {
        String getFindingTypeByIdSql = AuditFindingTypeEntity.selectStatementById();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getFindingTypeByIdSql, new String[]{ String.valueOf(findingType)});

        try {
            if (cursor.moveToNext()) {
                return new AuditFindingTypeEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Same lookup, narrowed by program type.
     */
    public AuditFindingTypeEntity getFindingTypeByIdAndProgramType(Long findingType, Long programTypeId) {
        String getFindingTypeByIdAndProgramTypeSql = AuditFindingTypeEntity.selectStatementByIdAndProgramTypeId();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getFindingTypeByIdAndProgramTypeSql, new String[]{ String.valueOf(findingType), String.valueOf(programTypeId)});

        try {
            if (cursor.moveToNext()) {
                return new AuditFindingTypeEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Questions of one section within one program; a null section id gives an empty list without a
     * query.
     */
    public ArrayList getQuestionsBySectionAndProgram(String sectionId, String programEntityId) {
        ArrayList questionEntities = new ArrayList<>();

        if (sectionId != null ) {
            String getQuestionEntitiesSql = AuditQuestionEntity.getSQLStatementListByAuditSectionIdAndProgramEntityId();
            DatabaseManager db = DatabaseManager.getInstance();
            Cursor cursor = db.rawQueryWithArgs(getQuestionEntitiesSql, new String[]{sectionId, programEntityId});

            try {
                while (cursor.moveToNext()) {
                    AuditQuestionEntity questionEntity = new AuditQuestionEntity(cursor);
                    questionEntities.add(questionEntity);
                }

            } finally {
                cursor.close();
            }
        }
        return questionEntities;
    }

    /**
     * Finds the template by program question key; a null key returns null without a query.
     */
    public AuditFindingTemplateEntity getFindingTemplateByQuestionId( Long questionPk) {
        if (questionPk == null ) {
            return  null;
        }
        String getFindingTemplatesSql = AuditFindingTemplateEntity.selectStatementByQuestionPK();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getFindingTemplatesSql, new String[]{String.valueOf(questionPk)});

        try {
            if (cursor.moveToNext()) {
                return new AuditFindingTemplateEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns an empty string when nothing matches or either argument is null. The Long overload
     * returns null instead.
     */
    public String getLookupDescription(String lookupId, String lookupType) {
        String description = "";

        if (lookupId != null && lookupType != null) {
            String getDescriptionSql = FoundationLookUpEntity.Companion.getGetDescriptionByIdFromLookUp();
            DatabaseManager db = DatabaseManager.getInstance();
            Cursor cursor = db.rawQueryWithArgs(getDescriptionSql, new String[]{ lookupId, lookupType });

            try {
                if (cursor.moveToNext()) {
                    description = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return description;
    }

    /**
     * Replaces the links between a finding and the listed action items. The comma list is turned
     * into quoted literals for the delete; for example, "A,B" becomes IN ('A','B'). Matching is
     * case-insensitive, while the new rows store both uids in lower case. A failing delete is only
     * logged, and the inserts still follow.
     */
    public void replaceLinkedActionItems(Long findingId, String actionItemUIds, Long locationId, String findingUId, String auditUid) {
        try {
            String clearQuerySql = "DELETE FROM LinkedActionItems WHERE  FindingUid collate nocase =" + sqlLiteral(findingUId) + " and ActionItemUid collate nocase IN (" + Arrays.stream(actionItemUIds.split(",")).map(i -> {
                return sqlLiteral(i);
            }).collect(Collectors.joining(",")) + ")";
            Logger.tag("DatabaseOperation").debug("clearQuerySql: %s", clearQuerySql);
            DatabaseManager.getInstance().execSql(clearQuerySql);
        } catch (Exception e) {
            Logger.tag("DatabaseOperation").error("Error executing clear query: %s", e);
        }


        // One link row is inserted per uid in the list, each through its own insertEntity call.
        final ArrayList<String> actionItemUidList = new ArrayList(Arrays.asList(actionItemUIds.split(",")));
        for (String actionItemUid : actionItemUidList) {
            AuditLinkedActionItems entity = new AuditLinkedActionItems();
            entity.FindingUid = findingUId.toLowerCase();
            entity.ActionItemUid = actionItemUid.toLowerCase();
            entity.AuditUid = auditUid;
            entity.LocationId = locationId;
            entity.FindingId = findingId;
            DatabaseManager.getInstance().insertEntity(entity);
        }

    }

    /**
     * Binds the value as the program type id and returns every team member row; getTeamMemberIds
     * passes a section entity id here.
     */
    public ArrayList<AuditTeamMemberEntity> getTeamMembersByProgramType(String programType) {

        ArrayList<AuditTeamMemberEntity> entities = new ArrayList<>();

        if (programType != null ) {
            String getTeamMembers = AuditTeamMemberEntity.getSQLStatementListByProgramTypeId();
            DatabaseManager db = DatabaseManager.getInstance();

            Cursor cursor = db.rawQueryWithArgs(getTeamMembers, new String[]{programType});

            try {
                while (cursor.moveToNext()) {
                    AuditTeamMemberEntity entity = new AuditTeamMemberEntity(cursor);
                    entities.add(entity);
            }
            } finally {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Same pattern as getResponsiblePersonsByUserIds. Each user id is looked up with the fixed
     * value 110402, and the first row becomes a team member with the user's Id and Description.
     */
    public ArrayList<AuditTeamMemberEntity> getTeamMembersByUserIds(ArrayList<String> userIds) {

        ArrayList<AuditTeamMemberEntity> entities = new ArrayList<>();

        if (userIds != null ) {
            String getTeamMembers = UserByPermissionEntity.Companion.getSQLStatementListByProgramTypeId();
            DatabaseManager db = DatabaseManager.getInstance();

            for(String userId: userIds) {
                Cursor cursor = db.rawQueryWithArgs(getTeamMembers, new String[]{String.valueOf(userId), String.valueOf(110402)});

                try {
                    if (cursor.moveToNext()) {
                        UserByPermissionEntity entity = new UserByPermissionEntity(cursor);
                        AuditTeamMemberEntity auditTeamMemberEntity = new AuditTeamMemberEntity();
                        auditTeamMemberEntity.Id = entity.getId();
                        auditTeamMemberEntity.Description = entity.getDescription();

                        entities.add(auditTeamMemberEntity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return entities;
    }

    /**
     * Binds programType as the only argument of getProtocolLookUpFromList, the same statement
     * getProtocolLookupById binds with a protocol id, and returns the first row or null.
     */
    public AuditProtocolLookupEntity findProtocolLookup( String description, Long programType) {
        AuditProtocolLookupEntity lookupEntity = null;

        String getProtocolLookupQuery = AuditProtocolLookupEntity.getProtocolLookUpFromList();
        DatabaseManager db = DatabaseManager.getInstance();
        Cursor cursor = db.rawQueryWithArgs(getProtocolLookupQuery, new String[]{ String.valueOf(programType)});

        try {
            if (cursor.moveToNext()) {
                lookupEntity = new AuditProtocolLookupEntity(cursor);
               Logger.tag(" Audit QR : ").info("Description %s", (Object) null);
            }
        } finally {
            cursor.close();
        }
        return lookupEntity;
    }

    /**
     * Returns the count from the existence statement built from the two uids, or 0 when no row
     * comes back.
     */
    public Long countLinkedActionItems(String findingUid, String actionItemUid) {
        String countSqlStatement = AuditLinkedActionItems.isActionItemIsExists(findingUid, actionItemUid);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(countSqlStatement);

        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Starts from createNewFinding. For a program, it ties the finding to the program with
     * FindingStatus 1000 and takes the department and sub-type values from subTypeDataId. With a
     * question as well, the question's keys and sub-type values replace those, and title, type and
     * description come from the question's template. Permissions are computed last from the
     * program's audit type. With no program, the createNewFinding defaults are returned as they
     * are.
     */
    public AuditFindingEntity createFindingForQuestion(AuditProgramEntity program, AuditQuestionEntity question, Long subTypeDataId) {
        AuditFindingEntity entity = createNewFinding();
        if(program != null) {
            entity.AuditProgramEntityId = program.EntityId;
            entity.AuditId = program.Id;
            entity.FindingStatus = 1000L;
            entity.DepartmentId = subTypeDataId;
            entity.SubTypeDataId = subTypeDataId;
            entity.SubTypeId = program.SubTypeDataId;

            if (question != null) {
                entity.QuestionEntityId = question.EntityId;
                entity.CanEditDepartment = false;
                entity.ProgramQuestionPk = question.ProgramQuestionPK;
                entity.SubTypeDataId = question.SubTypeDataId;
                entity.SubTypeId = question.SubTypeId;

                // Picks the template by ProgramQuestionPK, or by the question's lookup Id when
                // that key is null or 0.
                AuditFindingTemplateEntity template = (question.ProgramQuestionPK == null || question.ProgramQuestionPK == 0) ? getFindingTemplate(question.Id) : getFindingTemplateByQuestionId(question.ProgramQuestionPK);

                if (template != null) {
                    entity.FindingTitle = template.FindingTitle;
                    entity.FindingType = template.FindingType;
                    entity.FindingDescription = template.FindingDescription;

                    // The category is copied only when it exists for the program's audit type, and
                    // the area only when it exists under that category, so stale template values
                    // are not carried over.
                    if (program.AuditTypeId != null && template.AuditCategoryId != null && getAuditCategory(program.AuditTypeId, template.AuditCategoryId) != null) {
                        entity.AuditCategoryId = template.AuditCategoryId;

                        if (template.AuditAreaId != null && getAuditArea(entity.AuditCategoryId, template.AuditAreaId) != null) {
                            entity.AuditAreaId = template.AuditAreaId;
                        }
                    }

                    // A template with a positive NoOfDaysToClosure replaces createNewFinding's due
                    // date. The date is blank when IsFindingCloseDueDateMandatoryWithBlank is on,
                    // otherwise now plus that many days; for example, 14 gives a date two weeks
                    // ahead at the current time of day.
                    if (template.NoOfDaysToClosure != null && template.NoOfDaysToClosure > 0L) {
                        entity.FindingClosureDueDate = null;

                        if (!ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank",11L, false)) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            calendar.add(Calendar.DATE, template.NoOfDaysToClosure.intValue());
                            entity.FindingClosureDueDate = calendar.getTime();
                        }
                    }
                    }
            }

            // These four flags replace the corporate-only flags createNewFinding set, now chosen
            // by the program's audit type.
            entity.CanClosureDueDate = hasAuditPermission(program.AuditTypeId);
            entity.CanClose = hasProgramPermission(program.AuditTypeId);
            entity.CanUpdate = canUpdateByAuditType(program.AuditTypeId);
            entity.CanDelete = checkCorporateStatus(program.AuditTypeId);
            }

        return entity;
    }

    /**
     * Defaults for a new program: protocol driven, findings and action items on, both dates at the
     * start of today, local Id 0, AuditStatusId 1000, AuditTypeId and ProgramStatusId 1001, not
     * recurring and not departmental. downloadAuditPrograms treats Id 0 as the mark of such a
     * local row.
     */
    public AuditProgramEntity createNewAuditProgram() {
        AuditProgramEntity auditProgramEntity = new AuditProgramEntity();

        auditProgramEntity.IsProtocolDriven = Boolean.TRUE;
        auditProgramEntity.IsActionItems = auditProgramEntity.IsFindings = 1L;
        auditProgramEntity.ProgramStartDate = AppUtils.getStartOfToday();
        auditProgramEntity.ProgramEndDate = AppUtils.getStartOfToday();
        auditProgramEntity.Id = 0L;
        auditProgramEntity.AuditStatusId = 1000L;
        auditProgramEntity.AuditTypeId = auditProgramEntity.ProgramStatusId = 1001L;
        auditProgramEntity.CreatedDate = new Date();
        auditProgramEntity.CreatedUTCDate = AppUtils.normalizeDate(auditProgramEntity.CreatedDate);
        auditProgramEntity.RecurrenceAudit = auditProgramEntity.IsAuditDepartmental = Boolean.FALSE;
        // The two CAPA defaults come from module 11 settings, false when unset.
        auditProgramEntity.ActionItemVerify = ModuleSyncManager.getInstance().getBooleanSetting("CAPAVerifiedDefaultTo", 11L, false);
        auditProgramEntity.CAPAClose = ModuleSyncManager.getInstance().getBooleanSetting("ClosedFindingsWhenCAPAClosedDefault", 11L, false);

        auditProgramEntity.CanView = SecurityProvider.getInstance().hasPermission(SecureSettings.AUDIT_VIEW_PERMISSION, 11L, SecureSettings.AUDIT_VIEW_FORM);
        auditProgramEntity.CanRead = SecurityProvider.getInstance().hasPermission(SecureSettings.AUDIT_READ_PERMISSION, 11L, SecureSettings.AUDIT_READ_FORM);
        auditProgramEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(SecureSettings.AUDIT_UPDATE_PERMISSION, 11L, SecureSettings.AUDIT_UPDATE_FORM);

        // CreatedBy is filled only while a user is signed in; getProgramOwnership compares it with
        // the current user.
        if (SecurityProvider.getInstance().getCurrentUser() != null) {
            auditProgramEntity.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
        }

        return auditProgramEntity;
    }

    public boolean isProgramFullyAnswered(AuditProgramEntity program) {
        // Compares the answered questions with all applicable questions of the program
        if (program != null) {
            String programEntityId = String.valueOf(program.EntityId);
            // Answered means no outstanding mandatory comment and either a positive AnswerId
            // marked responded, or non-blank text on a free-text question.
            String countQstion = "select " +
                    "count(*) from auditquestion " +
                    "where " +
                    "AuditProgramEntityId=? " +
                    "and IsQuestionCommentMandatoryYN=0  " +
                    "and  ((AnswerId>0 and IsResponded=1) or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1))";

            // Applicable means loaded questions whose section row for this program is applicable,
            // with matching sub-types when both the section and the question have one.
            String AllQuestions = "select count(*) from auditquestion a where a.AuditProgramEntityId=? and exists(SELECT 1 FROM auditsection aq WHERE aq.SectionApplicability =1 AND a.IsQuestionLoaded = 1 AND aq.ProgramUID=? AND aq.Id=a.SectionId AND (aq.SubTypeDataId is null OR a.SubTypeDataId is null OR aq.SubTypeDataId=a.SubTypeDataId ))";

            // For example, 12 applicable and 12 answered gives true. An answer still waiting for
            // its mandatory comment drops the answered count to 11 and gives false. The answered
            // count has no applicability filter, and a program with no questions gives 0 against
            // 0, which is true.
            return firstLongWithArgs(countQstion, new String[]{ programEntityId })
                    .equals(firstLongWithArgs(AllQuestions, new String[]{ programEntityId, programEntityId }));
        } else{
            return  false;
        }
    }

    /**
     * Same comparison limited to one sub-type data id. program must not be null, and the sub-type
     * id is bound as text, so null becomes "null".
     */
    public boolean isSubTypeFullyAnswered(AuditProgramEntity program, Long subTypeDataId) {
        // Compares the answered questions with all applicable questions of one sub type
        String programEntityId = String.valueOf(program.EntityId);
        String subTypeDataIdValue = String.valueOf(subTypeDataId);
        String countQstion = "select " +
                "count(*) from auditquestion " +
                "where " +
                "AuditProgramEntityId=? " +
                "and  SubTypeDataId = ?  "  +
                "and IsQuestionCommentMandatoryYN=0  " +
                "and  ((AnswerId>0 and IsResponded=1) or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1))";

        String AllQuestions = "select count(*) from auditquestion a where a.AuditProgramEntityId=?"+" and  SubTypeDataId = ?"+" and exists(SELECT 1 FROM auditsection aq WHERE aq.SectionApplicability =1 AND a.IsQuestionLoaded = 1 AND aq.ProgramUID=? AND aq.Id=a.SectionId AND (aq.SubTypeDataId is null OR a.SubTypeDataId is null OR aq.SubTypeDataId=a.SubTypeDataId))";

        return firstLongWithArgs(countQstion, new String[]{ programEntityId, subTypeDataIdValue })
                .equals(firstLongWithArgs(AllQuestions, new String[]{ programEntityId, subTypeDataIdValue, programEntityId }));
    }

    /**
     * Returns 0 when the query yields no row.
     */
    private Long firstLongWithArgs(String sql, String[] args) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Wraps a value in single quotes and doubles any quote inside, so it's becomes 'it''s'. A null
     * value becomes the literal 'null'.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Builds a finding for the current user and location dated today, owned by that user, with
     * FindingStatus 1000. A signed-in user and a current location are required, because their
     * fields are read directly.
     */
    public AuditFindingEntity createNewFinding() {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        Long days;
        AuditFindingEntity auditFindingEntity = new AuditFindingEntity();

        auditFindingEntity.CreatedAt = new Date();
        auditFindingEntity.CreatedByName = user.FullName;
        auditFindingEntity.CreatedBy = user.Id;
        auditFindingEntity.LocationId = location.Id;
        auditFindingEntity.FindingDate = AppUtils.getStartOfToday();
        auditFindingEntity.CreatedUTCDate = AppUtils.normalizeDate(auditFindingEntity.CreatedAt);
        // The due date is today plus ActionItemduedate days (30 when unset). It is left blank when
        // IsFindingCloseDueDateMandatoryWithBlank is on.
        days = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate",11L,DEFAULT_LIMIT);
        auditFindingEntity.FindingClosureDueDate = ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank", 11L, false) ? null : DateRangeFilter.DateRanges.addDays(new  Date(), (int) days.longValue());
        auditFindingEntity.FindingOwnerId = user.Id;
        auditFindingEntity.FindingStatus = 1000L;

        // These flags always use the corporate codes. createFindingForQuestion replaces CanDelete,
        // CanUpdate and CanClose by audit type when it has a program.
        auditFindingEntity.CanDelete = SecurityProvider.getInstance().hasPermission(269L, 11L, 267L);
        auditFindingEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(268L, 11L, 267L);
        auditFindingEntity.CanClose = SecurityProvider.getInstance().hasPermission(271L, 11L, 267L);
        auditFindingEntity.CanRead = Boolean.TRUE;

        return auditFindingEntity;
    }

    /**
     * Deletes the local row by EntityId, queues a DELETE carrying the server Id and user for
     * upload, and removes the finding's audit action items. Nothing is queued, and false is
     * returned, when no row was deleted.
     */
    public Boolean deleteFinding(AuditFindingEntity entity) {
        String entityId = entity.EntityId;
        Long id = entity.Id;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        long locationId = (user != null) ? user.Location.longValue() : 0L;

        // Removing the auditfinding row fires the auditfindingsdelete trigger, which clears
        // closed-by rows, root causes, action items, calendar items and attachments.
        if (DatabaseManager.getInstance().deleteRows("auditfinding", "EntityId", entityId) > 0) {
            String data = String.format("{\"Id\": %d, \"UserId\": %d}", id, SecurityProvider.getInstance().getCurrentUser().Id);

            OutboxEntity.Actions action = OutboxEntity.Actions.DELETE;
            OutboxManager.getInstance().queueEntity(action, data, "AuditsFinding", entity.EntityId, 11L, SecureSettings.getInstance().getConfigValue("auth_token"), locationId);

            DatabaseManager.getInstance().execSql(AuditActionItemEntity.deleteBySourceEntityId(entity.EntityId));
            return true;
        } else {
            return false;
        }
    }

    /**
     * With a program that has a non-zero SubTypeDataId and at least one sub-type row, each lookup
     * yields one section per sub-type row; otherwise each lookup yields one. For example, 3 active
     * lookups and 2 department rows give 6 sections. Inactive lookups yield none.
     */
    public ArrayList<AuditSectionLookupEntity> expandSectionsBySubType(ArrayList<AuditSectionLookupEntity> lookupEntities, AuditProgramEntity program) {
        ArrayList<AuditSectionLookupEntity> expanded = new ArrayList<>();

        for(AuditSectionLookupEntity lookup : lookupEntities) {
            if (program != null && program.SubTypeDataId != null && program.SubTypeDataId != 0L && program.subTypeDataEntities.size() > 0) {
                for(SubTypeDataEntity subTypeDataEntity : program.subTypeDataEntities) {
                    addSectionsFromLookup(program, expanded, lookup, subTypeDataEntity);
                }
            } else {
                addSectionsFromLookup(program, expanded, lookup, null);
            }
        }

        return expanded;
    }


    /**
     * The lock key is added only when the program locks questionnaire responses.
     * insertProgramStatus numbers these keys into a sequence of 2 or 3 steps.
     */
    public ArrayList<String> getProgramStatusKeys(AuditProgramEntity programEntity) {

        Long QuestionnaireLockStatus = programEntity.LockQuestionniareResponseYN;
        ArrayList<String> list = new ArrayList<String>();
        list.add("CAFirstProgramStatus");
        list.add("CALastProgramStatus");
        if (QuestionnaireLockStatus != null && QuestionnaireLockStatus == 1L) {
            list.add("LockQuestionnaireStatusKeyValue");
        }
        return list;
    }

    /**
     * Inserts the row on AsyncTask's thread pool while the JSON is built and queued on the calling
     * thread. The value returned is the outbox queue result only.
     */
    public boolean saveStatusLookup(final AuditStatusLookupsEntity entity) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        long locationId = 0L;
        if (user != null) {
            locationId = user.Location ;
        }
        String token = SecureSettings.getInstance().getConfigValue("auth_token");
        OutboxEntity.Actions action = OutboxEntity.Actions.ADD;
        final ArrayList list = new ArrayList();

        if (entity != null) {
            list.add(entity);
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DatabaseManager.getInstance().insertAll(list);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Gson is configured with the status lookup serializer, so the outbox JSON follows that
        // serializer rather than the default field mapping.
        String json = new GsonBuilder().setPrettyPrinting().serializeNulls()
                .registerTypeAdapter(AuditStatusLookupsEntity.class,
                        new AuditStatusLookupsEntity.AuditStatusLookupSerializer())
                .create().toJson(entity);
        Log.v("Lookup Error", json);
        return OutboxManager.getInstance().queueEntity(action, json, "AuditProgramVerificationAction", entity.EntityId,
                11L, token, locationId);
    }

    /**
     * Looks up the lookup configured under the given module setting key and lookup type, and
     * inserts one status row for the program. Nothing is inserted when no lookup matches. For
     * example, with the questionnaire lock on, the first status gets 1, the lock status 2 and the
     * last 3; without the lock, first 1 and last 2.
     */
    public void insertProgramStatus(String programFor, int programType, AuditProgramEntity program, SubTypeDataEntity subTypeDataEntity) {
        String selectStmt = "SELECT au.EntityId,au.Description,au.Type,au.IsActive,au.Id FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key=? AND au.Type=?";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectStmt, new String[]{programFor, String.valueOf(programType)});

        AuditStatusLookupsEntity entity = new AuditStatusLookupsEntity();
        try {
            if (cursor.moveToNext()) {
                AuditLookupEntity auditLookupEntity = new AuditLookupEntity(cursor);
                entity.LocationId = SecurityProvider.getInstance().getCurrentUser().Location;
                entity.AuditProgramEntityId = program.EntityId;
                entity.canPerform = true;
                entity.Description = auditLookupEntity.Description;
                entity.StatusId = auditLookupEntity.Id;
                entity.IsActive = auditLookupEntity.IsActive;
                entity.SubTypeDataId = program.SubTypeDataId;
                if (subTypeDataEntity != null && subTypeDataEntity.SubTypeDataId != null) {
                    entity.SubTypeValueId = subTypeDataEntity.SubTypeDataId;
                } else {
                    entity.SubTypeValueId = 0L;
                }
                // Position of the status in the program's status sequence.
                if ("CAFirstProgramStatus".equalsIgnoreCase(programFor)) {
                    entity.SequenceNo = 1L;

                } else if ("CALastProgramStatus".equalsIgnoreCase(programFor)) {
                    Long lockStatus = program.LockQuestionniareResponseYN;
                    if (lockStatus != null && lockStatus == 1) {
                        entity.SequenceNo = 3L;
                    } else {
                        entity.SequenceNo = 2L;
                    }


                } else if ("LockQuestionnaireStatusKeyValue".equalsIgnoreCase(programFor)) {
                    entity.SequenceNo = 2L;
                }

                DatabaseManager.getInstance().insertEntity(entity);


            }
        } finally {
            cursor.close();
        }
    }

    /**
     * index is a row position in the filtered list. The caller's filter is set to single-record 0,
     * or a fresh one is used, and the row at that position is returned or null.
     */
    public AuditProgramEntity findProgramByIndex(Long index, AuditProgramFilter filter) {
        String selectStmt = null;
        if (filter != null) {
            filter.setIsSingleRecord(0L);
            selectStmt = AuditProgramEntity.selectStatementByIndexWithFilter(index, filter);
        } else {
            AuditProgramFilter filter1 = new AuditProgramFilter();
            filter1.setIsSingleRecord(0L);
            selectStmt = AuditProgramEntity.selectStatementByIndexWithFilter(index, filter1);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(selectStmt);
        AuditProgramEntity model = null;
        try {
            if (cursor.moveToNext()) {
                model = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return model;
    }

    /**
     * Builds one pin layout row for the finding at zoom "1" and returns it in a list. When the
     * finding already has a stored layout, updateFindingLayout is also run with PinX, PinY and the
     * layout file id in its three value slots.
     */
    public ArrayList addFindingPin(AuditFindingEntity model, String PinX, String PinY, Long layoutFileID, String layoutFileUID) {
        CommonLayoutEntity layoutEntity = null;
        ArrayList layoutList = new ArrayList();
        layoutEntity = new CommonLayoutEntity();
        layoutEntity.LayoutFileID = layoutFileID;
        layoutEntity.LayoutFileUID = layoutFileUID;
        layoutEntity.PinX = PinX;
        layoutEntity.PinY = PinY;
        layoutEntity.ActivityUID = model.EntityId;
        layoutEntity.ZoomLevel = "1";
        layoutList.add(layoutEntity);

        // The stored layout is updated directly; the returned row is inserted later by saveFinding
        // with the finding's children.
        if (getInstance().getFindingLayout(model.EntityId) != null) {
            updateFindingLayout(model, PinX, PinY, layoutFileID);
        }
        return layoutList;

    }

    /**
     * Recomputes whether the question still needs a comment and writes the flag. Nothing changes
     * when the answer id is null, EnforceQuestionComment is not "YES", the program or answer is
     * missing, or the program lists no enforced types.
     */
    public void updateQuestionCommentMandatory(AuditQuestionEntity question) {

        String enforceConfigVal = ModuleSyncManager.getInstance().getSettingValue(
                "EnforceQuestionComment", 11L);
        if (question == null || question.AnswerId == null)
            return;

        AuditProgramEntity auditProgramEntity = AuditManager.getInstance().getAuditProgramByEntityId(question.AuditProgramEntityId);
        AuditAnswerEntity answer = getAnswer(question.AnswerId, question.EntityId);

        if (enforceConfigVal == null || !enforceConfigVal.equalsIgnoreCase("YES") || auditProgramEntity == null || answer == null)
            return;

        String enfEdTypes = auditProgramEntity.EnforceQuestionCommentTypes;
        if (enfEdTypes == null)
            return;
        // The first enforced type that equals the answer's type decides: 1 when the comment is
        // empty, 0 otherwise. Non-matching types set 0 and move on. For example, with types
        // "Non-Preferred, Critical" and a "Critical" answer without a comment, the flag ends at 1;
        // with no match, it ends at 0.
        String[] types = enfEdTypes.split(",");
        for (String type : types) {
            // answer type does not match this enforced type: not mandatory, check the next one
            if (!type.trim().equalsIgnoreCase(answer.Type)) {
                question.IsQuestionCommentMandatoryYN = 0L;
                continue;
            }

            // if comment is entered set false
            if (question.QuestionComments == null || question.QuestionComments.equalsIgnoreCase("") || question.QuestionComments.isEmpty()) {
                question.IsQuestionCommentMandatoryYN = 1L;
            } else {
                question.IsQuestionCommentMandatoryYN = 0L;
            }
            break;
        }

        // The UPDATE only touches rows still without a comment, so a commented question keeps its
        // stored flag even when the value in memory changes.
        DatabaseManager.getInstance().execSql("UPDATE auditquestion SET IsQuestionCommentMandatoryYN = " + question.IsQuestionCommentMandatoryYN
                + " WHERE SectionId =" + question.SectionId + "  and SubTypeDataId=" + question.SubTypeDataId
                + " and (QuestionComments='' OR QuestionComments is NULL) and AuditProgramEntityId=" + DatabaseUtils.sqlEscapeString(String.valueOf(question.AuditProgramEntityId)) + "  and Id =" + question.Id);
    }

    /**
     * Creates the SyncListener and stores every callback it supplies through setSyncCallback.
     */
    public void bindHandler() {
        this.listener = SyncListener.create(cb ->
                setSyncCallback(cb));
    }

    /**
     * Same as findProgramByIndex but with the statement from selectStatementByIndexWithFilter5.
     */
    public AuditProgramEntity findProgramByFilteredIndex(Long index, AuditProgramFilter filter) {
        String selectStmt = null;
        if (filter != null) {
            filter.setIsSingleRecord(0L);
            selectStmt = AuditProgramEntity.selectStatementByIndexWithFilter5(index, filter);
        } else {
            AuditProgramFilter filter1 = new AuditProgramFilter();
            filter1.setIsSingleRecord(0L);
            selectStmt = AuditProgramEntity.selectStatementByIndexWithFilter5(index, filter1);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(selectStmt);
        AuditProgramEntity model = null;
        try {
            if (cursor.moveToNext()) {
                model = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return model;
    }

    /**
     * Asks the server for the findings linked to an action item. The count and the list arrive as
     * separate broadcasts on the same action, one with LinkedFindingCount and one with
     * LinkedFindingDetails. A parse error or a non-200 response sends LinkedFindingError instead.
     * The findings themselves are left in linkedFindings.
     */
    public void fetchLinkedFindings(String actionItemUid, final Context context) {
        String url = AppConfig.getInstance().getServerUrl() + "/papi/audits/FindingListbyActionItemUId";
        url = String.format("%s?%s=%s", url, "ActionItemuid", actionItemUid);
        Logger.debug("getLinkedFindings: %s", url);
        HttpClient.getInstance().download(url, new HttpClient.DownloadCallback() {
            @Override
            public void onResponse(int statusCode,
                                  InputStream inputStream,
                                  String message) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStreamReader in = new InputStreamReader(inputStream);
                    JsonReader reader = new JsonReader(in);
                    try {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                continue;
                            }
                            switch (name) {
                                // The count is broadcast as soon as its key is read, before any
                                // findings that follow in the body.
                                case "AIFindingCount":
                                    int count = reader.nextInt();
                                    Intent intent1 = new Intent("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList");
                                    intent1.putExtra("LinkedFindingCount", count);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                    break;
                                // The list is cleared only when the key is present, so a response
                                // without AIFindings leaves the previous findings in place.
                                case "AIFindings":
                                    linkedFindings.clear();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        linkedFindings.add(AuditFindingEntity.ParseFromJsonStream(reader, null, null));
                                        reader.endObject();
                                    }
                                    reader.endArray();
                                    Intent intent2 = new Intent("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList");
                                    intent2.putExtra("LinkedFindingDetails", "true");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    } catch (Exception ex) {
                        // Keys already handled before the error keep their broadcasts, so a
                        // receiver can get a count followed by an error.
                        ex.printStackTrace();
                        Logger.error("getLinkedFindings: Error response code %d, message: %s", statusCode, message);
                        Intent intent3 = new Intent("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList");
                        intent3.putExtra("LinkedFindingError", "true");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
                    }

                } else {
                    Logger.error("getLinkedFindings: Error response code %d, message: %s", statusCode, message);
                    Intent intent4 = new Intent("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList");
                    intent4.putExtra("LinkedFindingError", "true");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent4);
                }
            }

            @Override
            public void onComplete(int statusCode,
                                  String content,
                                  String message) {

            }
        });


    }

    /**
     * Sets the program's EntityId on each child list (departments, lead auditors, team members,
     * sub-type rows, responsible persons, additional employees and contractors) and collects them
     * with the program for one background insertAll. The whole program is then serialized and
     * queued as ADD under "AuditProgram"; the value returned is that queue result.
     */
    public boolean saveProgramWithChildren(AuditProgramEntity program) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        long locationId = 0L;
        if (user != null) {
            locationId = user.Location ;
        }
        String token = SecureSettings.getInstance().getConfigValue("auth_token");
        OutboxEntity.Actions action = OutboxEntity.Actions.ADD;
        final ArrayList list = new ArrayList();
        if (program != null) {
            list.add(program);
        }
        if (program != null && program.AuditDepartmentsList != null) {
            for (AuditDepartmentEntity department : program.AuditDepartmentsList) {
                department.AuditProgramEntityId = program.EntityId;
            }
            list.addAll(program.AuditDepartmentsList);
        }
        if (program != null && program.AuditLeadAuditorsList != null) {
            for (AuditLeadAuditorsEntity la : program.AuditLeadAuditorsList) {
                la.ProgramEntityId = program.EntityId;
            }

            list.addAll(program.AuditLeadAuditorsList);
        }
        // AuditAcknowledgementDetails is not null-checked, unlike the other lists. A new
        // acknowledgement row with the "Audit Acknowledgement" form UID, or an empty one, is added
        // only when the list is empty; rows that already exist are not inserted again here.
        if (program != null && program.AuditAcknowledgementDetails.size() == 0) {
            AuditAcknowledgeDetailsEntity auditAcknowledgeDetailsEntity = new AuditAcknowledgeDetailsEntity();
            auditAcknowledgeDetailsEntity.ProgramEntityId = program.EntityId;
            String key = "Audit Acknowledgement";
            final FieldMappings formMappings = ModuleSyncManager.getInstance().getFieldMappings(key);
            if (formMappings != null && formMappings.FormUID != null && !formMappings.FormUID.isEmpty()) {
                auditAcknowledgeDetailsEntity.formUid = formMappings.FormUID;
            } else auditAcknowledgeDetailsEntity.formUid = "";
            auditAcknowledgeDetailsEntity.recordUid = "";
            auditAcknowledgeDetailsEntity.questionComplete = 0L;
            program.AuditAcknowledgementDetails.add(auditAcknowledgeDetailsEntity);
            list.addAll(program.AuditAcknowledgementDetails);
        }

        if (program != null && program.AuditTeamMemberList != null) {
            for (AuditTeamMemberEntity tm : program.AuditTeamMemberList) {
                tm.ProgramEntityId = program.EntityId;
            }
            list.addAll(program.AuditTeamMemberList);
        }
        if (program != null && program.subTypeDataEntities != null) {
            for (SubTypeDataEntity subType : program.subTypeDataEntities) {
                subType.AuditProgramEntityId = program.EntityId;
            }
            list.addAll(program.subTypeDataEntities);
        }
        if (program != null && program.AuditResponsiblePersonsList != null) {
            for (AuditResponsiblePersonsEntity rp : program.AuditResponsiblePersonsList) {
                rp.ProgramEntityId = program.EntityId;
            }
            list.addAll(program.AuditResponsiblePersonsList);
        }
        if (program != null && program.AuditAdditionalEmployeesList != null) {
            for (AuditAdditionalEmployees employees : program.AuditAdditionalEmployeesList) {
                employees.ProgramEntityId = program.EntityId;
            }
            list.addAll(program.AuditAdditionalEmployeesList);
        }
        if (program != null && program.AuditContractorsList != null) {
            for (AuditContractors employees : program.AuditContractorsList) {
                employees.ProgramEntityId = program.EntityId;
            }
            list.addAll(program.AuditContractorsList);
        }

        // The insert runs on AsyncTask's thread pool, so the outbox entry below can be queued
        // before the rows are stored.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DatabaseManager.getInstance().insertAll(list);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // One serializer per child type, so the outbox JSON nests each child list in the shape
        // those serializers produce.
        String json = new GsonBuilder().setPrettyPrinting().serializeNulls()
                .registerTypeAdapter(AuditProgramEntity.class,
                        new AuditProgramEntity.AuditProgramSerializer())
                .registerTypeAdapter(SubTypeDataEntity.class,
                        new SubTypeDataEntity.SubTypeDataEntitySerializer())
                .registerTypeAdapter(AuditLeadAuditorsEntity.class,
                        new AuditLeadAuditorsEntity.AuditLeadAuditorSerializer())
                .registerTypeAdapter(AuditResponsiblePersonsEntity.class,
                        new AuditResponsiblePersonsEntity.AuditResponsiblePersonsSerializer())
                .registerTypeAdapter(AuditAdditionalEmployees.class,
                        new AuditAdditionalEmployees.AuditAdditionalEmployeesSerializer())
                .registerTypeAdapter(AuditContractors.class,
                        new AuditContractors.AuditContractorsSerializer())
                .registerTypeAdapter(AuditTeamMemberEntity.class,
                        new AuditTeamMemberEntity.AuditTeamMembersSerializer())
                .create().toJson(program);
        Log.v("ModuleAuditManager", json);
        return OutboxManager.getInstance().queueEntity(action, json, "AuditProgram", program.EntityId,
                11L, token, locationId);

    }

    /**
     * Binds the server id into the statement built with no filter; _id must not be null.
     */
    public AuditProgramEntity findProgramByServerId(Long _id) {
        String selectStmt = null;
        selectStmt = AuditProgramEntity.selectStatementByServerIdWithFilter(null);

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectStmt, new String[]{_id.toString()});
        AuditProgramEntity model = null;
        try {
            if (cursor.moveToNext()) {
                model = new AuditProgramEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return model;

    }

    /**
     * Returns the first matching lookup's description, or null. The String overload returns an
     * empty string instead.
     */
    public String getLookupDescription(Long lookupId, Long type) {
        if (lookupId != null && type != null) {

            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(AuditLookupEntity.getSQLStatementLookupByIdAndType(), new String[]{lookupId.toString(), type.toString()});
            try {
                while (cursor.moveToNext()) {
                    AuditLookupEntity entity = new AuditLookupEntity(cursor);
                    return entity.Description;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Applies the server id reported for a locally created program, identified by internalId. If
     * another local program already carries that server id, this copy is deleted and the broadcast
     * goes out without extras. Otherwise the server id and the audit internal id are written onto
     * the local row, and the broadcast names its EntityId. Nothing happens when internalId matches
     * no local program.
     */
    public void assignProgramId(Long id, String auditInternalId, String internalId) {

        AuditProgramEntity entity = findProgramByServerId(id);
        AuditProgramEntity otherEntity = loadAuditProgramByEntityId(internalId);

        // The programidassigned broadcast goes out in both cases; only the second one adds
        // EntityId and, when present, AuditInternalId.
        if (otherEntity != null) {
            Intent intent = new Intent("com.quarivo.auditprogram.notification.programidassigned");
            // another local program already has this server id: drop the duplicate
            if (entity != null && entity.EntityId != null && !entity.EntityId.equals(otherEntity.EntityId))
                DatabaseManager.getInstance().execSql(AuditProgramEntity.deleteByEntityIdStatement(internalId));
            else {
                // The server Id is written first and the audit internal id after; both statements
                // select the row by internalId.
                DatabaseManager.getInstance().execSql(AuditProgramEntity.updateIdStatement(id, internalId));
                DatabaseManager.getInstance().execSql(AuditProgramEntity.updateAuditInternalIdStatement(id, auditInternalId, internalId));
                if (auditInternalId != null)
                    intent.putExtra("AuditInternalId", auditInternalId);

                intent.putExtra("EntityId", otherEntity.EntityId);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * With no programs stored, it asks for the latest page up to today, limited by
     * DefaultListRequestLimit (5 when unset). Otherwise it asks for changes since lastProgramSync
     * within a date window that covers today and every stored program. Both requests use an
     * enabled pair, so a clean response moves lastProgramSync.
     */
    public Boolean syncPrograms() {

        // Check for active sync.
        final HttpClient provider = HttpClient.getInstance();

        // Returns false at once while any program request is open or the device is offline;
        // syncAuditPrograms repeats these checks and adds the outbox check.
        if (activeCount != 0 || !provider.isOnline())
            return false;

        Long auditCount = countAuditPrograms();

        final DateFormat isoDateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
        final DateFormat isoDateTimeFormat = BaseEntity.getDateFormatWithTimeWithUTC();
        ArrayList<ValueFlagPair> pairs;

        // Positions count − 1 and 0 are the last and first rows of the default program list, and
        // the window is taken from their start dates.
        if (auditCount > 0) {
            final AuditProgramEntity oldestAuditEntity = getAuditProgramById(auditCount - 1);
            Date currentDate = new Date();
            // Earliest of today and the oldest program's start date.
            Date oldDate = oldestAuditEntity.ProgramStartDate;
            currentDate = DateRangeFilter.DateRanges.startOfDay(currentDate);
            oldDate = DateRangeFilter.DateRanges.startOfDay(oldDate);
            Date d1 = currentDate.before(oldDate) ? currentDate : oldDate;
            // Latest of today and the newest program's start date.
            final AuditProgramEntity latestAuditEntity = getAuditProgramById(0L);
            Date d2 = new Date();
            Date latestAuditEntityDate = latestAuditEntity.ProgramStartDate;
            d2 = DateRangeFilter.DateRanges.endOfDay(d2);
            latestAuditEntityDate = DateRangeFilter.DateRanges.endOfDay(latestAuditEntityDate);
            Date d5 = d2.after(latestAuditEntityDate) ? d2 : latestAuditEntityDate;

            // Dates go out without time; lastSynced carries a UTC date and time.
            String auditSyncArgString = String.format(
                    "&dateFrom=%s&dateTo=%s&lastSynced=%s",
                    isoDateFormat.format(d1),
                    isoDateFormat.format(d5),
                    isoDateTimeFormat.format(lastProgramSync));
            pairs = new ArrayList<ValueFlagPair>();
            pairs.add(new ValueFlagPair(auditSyncArgString, true));
            return syncAuditPrograms(pairs);
        } else {
            // Only an upper date and a limit are sent, so the server chooses which programs fill
            // the first page.
            Date dateTo = Calendar.getInstance().getTime();
            String auditSyncArgString = String.format(
                    "&dateTo=%s&limit=%s",
                    isoDateFormat.format(dateTo),
                    ModuleSyncManager.getInstance().getLongSetting(
                            "DefaultListRequestLimit",
                            Long.valueOf(11L),
                            Long.valueOf(5L)));
            pairs = new ArrayList<ValueFlagPair>();
            pairs.add(new ValueFlagPair(auditSyncArgString, true));
            return syncAuditPrograms(pairs);

        }
    }

    /**
     * Returns 0 for a null id or when the count statement yields no row.
     */
    public Long countChildQuestions(String auditEntityId) {
        Long count = 0L;
        if (auditEntityId != null) {
            String sql = AuditQuestionEntity.getSQLStatementListByAuditEntityIdForChildQuestiosCount();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{auditEntityId});
            try {
                if (cursor.moveToNext()) {
                    count = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Builds one option per filter id by querying the control's source table. Each id must parse
     * as a Long, only the first row per id becomes an option, and rows with a blank title are
     * dropped. The source order "None" leaves the sort field null; with no order, the title sorts
     * case-insensitively.
     */
    public ArrayList buildOptions (ArrayList filter, Control control, Boolean showSubtitle)
    {
        ArrayList options = new ArrayList();
        String createdSortField = null;
        String selection = null;

        // The sort field is decided once and shared by every per-id query below.
        if (control.getSource().order != null)
        {
            if (!AppUtils.objectsEqual(control.getSource().order, "None"))
                createdSortField = control.getSource().order;
            else
                createdSortField = null;
        }
        else
            createdSortField = control.getSource().title + " collate nocase asc";

        // The source filter, extended with (IsActive=1) for active-only sources, is added to every
        // query. For example, a filter "Type=2" on an active source with value "5" gives WHERE
        // Id=5 AND Type=2 AND (IsActive=1).
        if (filter != null && filter.size() > 0)
        {
            selection = null;
            if (control.getSource().filter != null)
            {
                selection = control.getSource().filter;
                if (control.getSource().isActive()) {
                    selection = String.format("%s AND (IsActive=1)", control.getSource().filter);
                }
            }
            for (String value : (ArrayList<String>)filter) {
                Option option = null;
                // A non-numeric entry throws NumberFormatException here, ending the whole call.
                Long longValue = Long.valueOf(value);
                String queryString = null;
                if (showSubtitle)
                {
                    queryString = String.format("SELECT distinct %s,%s,%s FROM %s WHERE Id=",
                            control.getSource().value,
                            control.getSource().title,
                            control.getSource().subtitle,
                            control.getSource().table)
                            + longValue + (selection != null ? " AND "
                            + selection : "") + " ORDER BY " + createdSortField;
                }
                else
                    queryString = String.format("SELECT distinct %s,%s FROM %s WHERE Id=",
                            control.getSource().value,
                            control.getSource().title,
                            control.getSource().table)
                            + longValue + (selection != null ? " AND "
                            + selection : "") + " ORDER BY " + createdSortField;

                try (Cursor cursor = DatabaseManager.getInstance().rawQuery(queryString)) {
                    while (cursor.moveToNext()) {
                        option = new Option();
                        final int i = 0;
                        option.id = cursor.getString(i);
                        option.value = option.id;
                        option.title = cursor.getString(1);
                        option.actions = control.getSource().actions;

                        if (showSubtitle)
                            option.subtitle = cursor.getString(2);

                        String title = option.title;
                        if (title != null && !title.trim().isEmpty()) {
                            options.add(option);
                        }
                        // Only the first row per id is read, even when the query returns more.
                        break;
                    }
                }
            }
        }
        return options;
    }

    /**
     * Saves a finding with its closed-by and root cause children, its heat-map pin and its
     * attachments, then queues it for upload. A finding already marked Saved is updated as UPDATE;
     * a new one is inserted with its children as ADD and also stamps the program's perform date.
     * Attachments are synced only after the outbox call succeeds, and the result is that of the
     * last step reached.
     */
    public boolean saveFinding (AuditFindingEntity entity, ArrayList necClosedBy,
                                      ArrayList necRootCause, ArrayList pictures, String originatorId) {
        long location = 0;

        UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
        if(userEntity!=null) {
            location = userEntity.Location;
        }

        // Saved decides both the outbox action and which branch below runs.
        OutboxEntity.Actions action = entity.Saved ? OutboxEntity.Actions.UPDATE : OutboxEntity.Actions.ADD;

        ArrayList children = new ArrayList();
        if (necClosedBy != null)
            children.addAll(necClosedBy);
        else
            necClosedBy = new ArrayList(0);
        if (necRootCause != null)
            children.addAll(necRootCause);
        else
            necRootCause = new ArrayList(0);

        // Pin coordinates come from the Xaxix and Yaxix config values; a null value or the text
        // "null" counts as unset.
        final String xAxisValue = SecureSettings.getInstance().getConfigValue("Xaxix");
        final String yAxisValue = SecureSettings.getInstance().getConfigValue("Yaxix");

        final CommonLayoutEntity commonLayoutEntity = AuditManager.getInstance().getFindingLayout(entity.EntityId);

        ArrayList heatMapList = null;

        final HeatMapLayoutDetailEntity heatMapLayoutDetailEntity = AuditManager.getInstance().findActiveHeatMapLayout(11L);
        // Pin choice: with a stored layout, the config coordinates are used when both are set,
        // else the stored pin. With no stored layout but an active module 11 heat map, the config
        // coordinates are placed on that map. With neither, no pin is saved.
        if(commonLayoutEntity != null)
        {
            if(xAxisValue != null && !xAxisValue.equalsIgnoreCase("null") && yAxisValue != null && !yAxisValue.equalsIgnoreCase("null"))
                heatMapList = AuditManager.getInstance().addFindingPin(entity,xAxisValue,yAxisValue,commonLayoutEntity.LayoutFileID,commonLayoutEntity.LayoutFileUID);
            else
                heatMapList = AuditManager.getInstance().addFindingPin(entity,commonLayoutEntity.PinX, commonLayoutEntity.PinY, commonLayoutEntity.LayoutFileID, commonLayoutEntity.LayoutFileUID);
        }
        else if(heatMapLayoutDetailEntity != null)
        {
            heatMapList = AuditManager.getInstance().addFindingPin(entity,xAxisValue, yAxisValue, heatMapLayoutDetailEntity.LayoutFileID, heatMapLayoutDetailEntity.LayoutFileUID);
        }

        // findingLayoutDetailsEntities is replaced either way, so a pin held from an earlier save
        // is not carried over.
        if(heatMapList != null)
        {
            entity.findingLayoutDetailsEntities = heatMapList;
        }
        else
        {
            entity.findingLayoutDetailsEntities = null;
            if(AuditManager.getInstance().getFindingLayout(entity.EntityId)!=null)
            {
                String sql = CommonLayoutEntity.clearSQLStatementForFindingLayoutDetailsByEntityId();
                DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(entity.EntityId)});
            }
        }

        ArrayList<CommonLayoutEntity> finalCommonLayoutEntities = entity.findingLayoutDetailsEntities;
        boolean subSaved;

       // Each pin row is tied to the finding's EntityId and inserted with the other children.
       if(finalCommonLayoutEntities != null) {
            for (CommonLayoutEntity commonLayout : finalCommonLayoutEntities) {
                commonLayout.ActivityUID = entity.EntityId;
                children.add(commonLayout);
            }
        }

        // The stored attachments are read before the save and passed to syncAttachments next to
        // the new pictures.
        final ArrayList picturesFiltered = AttachmentProvider.getInstance().findAllByOwnersEntityId(entity.EntityId);

        AuditManager.getInstance().loadAuditProgramByEntityId(entity.AuditProgramEntityId);

        // Only a new finding moves the program's perform date.
        if (action.equals(OutboxEntity.Actions.ADD))
            updatePerformDate(entity.AuditProgramEntityId);

        if (entity.Saved) {
            entity.UpdatedAt = Calendar.getInstance().getTime();
            entity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            entity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
            final ArrayList<BaseEntity> updateSubEntities = new ArrayList<>();
            ArrayList<String> unsetClauses = new ArrayList<>();
            updateSubEntities.add(entity);
            unsetClauses.add(AuditFindingClosedByEntity.deleteByAuditFindingEntityId(entity.EntityId));
            unsetClauses.add(AuditFindingEHSSRootCauseEntity.deleteByAuditFindingEntityId(entity.EntityId));
            // updateAllWithScripts updates the finding and runs the two delete scripts. Children
            // are reinserted only after it succeeds, so closed-by rows and root causes are
            // replaced rather than merged.
            subSaved = DatabaseManager.getInstance().updateAllWithScripts(updateSubEntities, unsetClauses);
            if (subSaved) {
                DatabaseManager.getInstance().insertAll(children);
                String serializedData = new GsonBuilder().setPrettyPrinting().serializeNulls()
                        .registerTypeAdapter(AuditFindingEntity.class, new AuditFindingEntity.AuditFindingEntitySerializer())
                        .registerTypeAdapter(AuditFindingEntity.FindingWithChildObjects.class, new AuditFindingEntity.FindingWithChildObjectsSerializer())
                        .registerTypeAdapter(AuditFindingClosedByEntity.class, new AuditFindingClosedByEntity.AuditFindingClosedByEntitySerializer())
                        .registerTypeAdapter(AuditFindingEHSSRootCauseEntity.class, new AuditFindingEHSSRootCauseEntity.AuditFindingEHSSRootCauseEntitySerializer())
                        .registerTypeAdapter(CommonLayoutEntity.class, new CommonLayoutEntity.CommonLayoutEntitySerializer())
                        .create()
                        .toJson(new AuditFindingEntity.FindingWithChildObjects(entity, necClosedBy, necRootCause));
                Log.v("ModuleAuditManager", serializedData);
                subSaved = OutboxManager.getInstance().queueEntity(action, serializedData, "AuditsFinding", entity.EntityId,
                        11L, originatorId, location);
            }
        } else {
            // The finding is placed first in the insert list, ahead of its children.
            children.add(0, entity);
            subSaved = DatabaseManager.getInstance().insertAll(children);
            if (subSaved) {
                String serializedData = new GsonBuilder().setPrettyPrinting().serializeNulls()
                        .registerTypeAdapter(AuditFindingEntity.class, new AuditFindingEntity.AuditFindingEntitySerializer())
                        .registerTypeAdapter(AuditFindingEntity.FindingWithChildObjects.class, new AuditFindingEntity.FindingWithChildObjectsSerializer())
                        .registerTypeAdapter(AuditFindingClosedByEntity.class, new AuditFindingClosedByEntity.AuditFindingClosedByEntitySerializer())
                        .registerTypeAdapter(AuditFindingEHSSRootCauseEntity.class, new AuditFindingEHSSRootCauseEntity.AuditFindingEHSSRootCauseEntitySerializer())
                        .registerTypeAdapter(CommonLayoutEntity.class, new CommonLayoutEntity.CommonLayoutEntitySerializer())
                        .create()
                        .toJson(new AuditFindingEntity.FindingWithChildObjects(entity, necClosedBy, necRootCause));
                Log.v("ModuleAuditManager", serializedData);
                subSaved = OutboxManager.getInstance().queueEntity(action, serializedData, "AuditsFinding", entity.EntityId,
                        11L, originatorId, location);
            }
        }

        // A failed insert or outbox call skips the attachment sync and returns false.
        if (subSaved) {
            String dtoId = null;
            if(entity.EntityId != null && !entity.EntityId.isEmpty())
                dtoId = entity.EntityId;

            // Attachment type 4 for findings without a program question key, 8 for findings with a
            // non-zero one.
            long attachmentType = 4;
            if(entity.ProgramQuestionPk != null && entity.ProgramQuestionPk != 0)
            {
                attachmentType = 8;
            }

            markAttachmentsSaved(picturesFiltered);

            // dtoId is the finding's EntityId, or null when that is empty.
            subSaved = AttachmentProvider.getInstance().syncAttachments(pictures, entity.EntityId, 11L, null, dtoId, attachmentType, picturesFiltered);
        }

        return subSaved;
    }

    /**
     * Requests the page of programs ending at the start of the day of the last-position row's
     * start date, sending that row's server Id, limited by DefaultListRequestLimit (5 when unset).
     * With no programs, dateTo is now and Id 0.
     */
    public Boolean downloadPrograms() {
        HttpClient apiClient = HttpClient.getInstance();
        Log.v("Sync315", "public Boolean downloadDown() {");
        if (activeCount == 0 && apiClient.isOnline()) {
            Long auditProgramCount = countAuditPrograms();
            DateFormat dateFormatWithoutTime = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            BaseEntity.getDateFormatWithTime2();
            Date latestDate = Calendar.getInstance().getTime(); //now
            Long latestId = 0L;
            // countAuditPrograms runs again here to find the last position.
            if (auditProgramCount > 0) {
                AuditProgramEntity auditProgramEntity = getAuditProgramById(countAuditPrograms() - 1);
                latestDate = DateRangeFilter.DateRanges.startOfDay(auditProgramEntity.ProgramStartDate);
                latestId = auditProgramEntity.Id;
            }
            String parameters = String.format("&dateTo=%s&Id=%s&limit=%s", dateFormatWithoutTime.format(latestDate), latestId, ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 11L, 5L));
            // The pair is disabled, so this page does not move lastProgramSync.
            ValueFlagPair params = new ValueFlagPair(parameters, false);
            ArrayList list = new ArrayList();
            list.add(params);
            return syncAuditPrograms(list);
        }
        return false;
    }

    /**
     * Decides whether the current section's questions, held in MainActivity's list, are all shown.
     * It acts only when the config value SectionApplicabilty is "true" and SectionId is set;
     * otherwise the result is true. A program locked by start date returns true at once.
     */
    public boolean checkSectionQuestions (int numberOfScans, Long userSiteId)
    {
        Boolean DisplayDAP = true;
        final String configKey = SecureSettings.getInstance().getConfigValue("SectionApplicabilty");
        if (configKey != null) {
            if (configKey.equals("true")) {
                final String configKeySectionId = SecureSettings.getInstance().getConfigValue("SectionId");
                if (configKeySectionId != null && !configKeySectionId.toString().equals("")) {
                    ArrayList<AuditQuestionEntity> auditQuestionEntityArrayList = MainActivity.getDapList();
                    if (auditQuestionEntityArrayList != null && auditQuestionEntityArrayList.size() > 0) {
                        for (AuditQuestionEntity auditQuestionEntity : auditQuestionEntityArrayList) {
                            AuditProgramEntity auditProgramEntity = getInstance().getAuditProgramByEntityId(auditQuestionEntity.AuditProgramEntityId);
                            if (getInstance().isQuestionnaireLockedByDate(auditProgramEntity.ProgramStartDate))
                                return true;
                            // Matches the configured SectionId and, when userSiteId is set, the
                            // sub-type too.
                            if (matchesSection(auditQuestionEntity, Long.parseLong(SecureSettings.getInstance().getConfigValue("SectionId").toString()), userSiteId)) {
                                // Only a loaded, not yet responded question with a non-zero answer
                                // has dependent questions to check.
                                if (auditQuestionEntity.IsQuestionLoad.equals(true) && auditQuestionEntity.IsResponded.equals(false) && auditQuestionEntity.AnswerId != null && auditQuestionEntity.AnswerId != 0) {
                                    ArrayList<AuditQuestionEntity> nestedquestions = new ArrayList<AuditQuestionEntity>();
                                    if (auditQuestionEntity.AuditProgramEntityId != null) {
                                        nestedquestions = getInstance().getDependentQuestions(auditQuestionEntity.AuditProgramEntityId, auditQuestionEntity.Id, auditQuestionEntity.SectionId, auditQuestionEntity.AnswerId, auditQuestionEntity.SubTypeDataId);
                                    }
                                    for (AuditQuestionEntity questionEntity : nestedquestions) {
                                        for (AuditQuestionEntity questionEntity1 : auditQuestionEntityArrayList) {


                                            if (questionEntity1.SectionId.equals(questionEntity.SectionId) && questionEntity1.QuestionId.equals(questionEntity.QuestionId)
                                                    && AppUtils.objectsEqual(questionEntity1.SubTypeDataId, questionEntity.SubTypeDataId)) {

                                                // A dependent question present in the list but not
                                                // loaded makes the result false. The break leaves
                                                // only the inner loop, so scanning goes on, but the
                                                // result stays false.
                                                if (questionEntity1.IsQuestionLoad.equals(false)) {
                                                    DisplayDAP = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
            }
        }
        return DisplayDAP;
    }

    /**
     * Same as buildOptions, except that a filter containing "#" marks has the previous values
     * spliced in. The text before the first "#" is kept, the third "#" part follows, and the part
     * between the marks is dropped. For example, "Dept IN (#x#)" with "1,2" becomes "Dept IN ( 1,2
     * )". A filter with "#" needs at least two of them.
     */
    public ArrayList buildOptionsWithFilter (ArrayList filter, Control control, Boolean showSubtitle, String previousValues)
    {
        ArrayList options = new ArrayList();
        String createdSortField = null;
        String selection = null;

        if (control.getSource().order != null)
        {
            if (!AppUtils.objectsEqual(control.getSource().order, "None"))
                createdSortField = control.getSource().order;
            else
                createdSortField = null;
        }
        else
            createdSortField = control.getSource().title + " collate nocase asc";

        if (filter != null && filter.size() > 0)
        {
            selection = null;
            if (control.getSource().filter != null)
            {
                selection = control.getSource().filter;
                if (control.getSource().isActive()) {
                    selection = String.format("%s AND (IsActive=1)", control.getSource().filter);
                }
            }

            // The splice runs once, before the per-id loop, so every id shares the same selection.
            if(selection != null && selection.contains("#"))
            {
                selection = selection.substring(0, selection.indexOf('#'))+" "+previousValues+" "+selection.split("#")[2];
            }
            for (String value : (ArrayList<String>)filter) {
                Option option = null;
                Long longValue = Long.valueOf(value);
                String queryString = null;
                if (showSubtitle)
                {
                    queryString = String.format("SELECT distinct %s,%s,%s FROM %s WHERE Id=",
                            control.getSource().value,
                            control.getSource().title,
                            control.getSource().subtitle,
                            control.getSource().table)
                            + longValue + (selection != null ? " AND "
                            + selection : "") + " ORDER BY " + createdSortField;
                }
                else
                    queryString = String.format("SELECT distinct %s,%s FROM %s WHERE Id=",
                            control.getSource().value,
                            control.getSource().title,
                            control.getSource().table)
                            + longValue + (selection != null ? " AND "
                            + selection : "") + " ORDER BY " + createdSortField;

                try (Cursor cursor = DatabaseManager.getInstance().rawQuery(queryString)) {
                    while (cursor.moveToNext()) {
                        option = new Option();
                        final int i = 0;
                        option.id = cursor.getString(i);
                        option.value = option.id;
                        option.title = cursor.getString(1);
                        option.actions = control.getSource().actions;

                        if (showSubtitle)
                            option.subtitle = cursor.getString(2);

                        String title = option.title;
                        if (title != null && !title.trim().isEmpty()) {
                            options.add(option);
                        }
                        break;
                    }
                }
            }
        }
        return options;
    }

    /**
     * Looks up the local finding with getFindingByFilter(id). If it is found, the id update built
     * from pk, entityId and id is run and the finding's EntityId is broadcast under
     * findingidassigned. Nothing happens when no finding matches.
     */
    public void assignFindingId (final Long pk, final String entityId, final String id) {
        getFindingByPk(pk);
        final AuditFindingEntity existing = getFindingByFilter(id);
        if (existing != null) {
            final Intent intent = new Intent("com.quarivo.auditprogram.notification.findingidassigned");
            final String sql = AuditFindingEntity.updateIdAndFindingIdStatement(pk, entityId, id);
            DatabaseManager.getInstance().execSql(sql);
            intent.putExtra("EntityId", existing.EntityId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Requests protocols using the Id of the protocol lookup at position count − 1, or Id 0 when
     * none is stored. The pair is disabled and applyMap false, so stored sections are kept and
     * lastSyncDate does not move.
     */
    public Boolean downloadProtocolsBefore() {
        HttpClient apiClient = HttpClient.getInstance();
        Long lastId = 0L;
        Log.v("Sync315", "public Boolean downloadDown() {");
        if (downloadState == 0 && apiClient.isOnline()) {
            Long auditProtocolLookupCount = countProtocols();
            if (auditProtocolLookupCount > 0) {
                // count − 1 is passed as the first argument of loadProtocolLookup, which uses it
                // as a row position.
                AuditProtocolLookupEntity latest = loadProtocolLookup (auditProtocolLookupCount - 1, false);
                if (latest != null) {
                    lastId = latest.Id;
                }
            }
            String parameters = String.format("Id=%s", lastId);
            Timber.v("DownLoadUp ProtocolList %s", new Object[]{parameters});
            ValueFlagPair params = new ValueFlagPair(parameters, false);
            ArrayList list = new ArrayList();
            list.add(params);
            return createAuditLookups(list, false);
        } else {
            return false;
        }
    }

    /**
     * Returns the first column of the first row, or 0 when there is no row.
     */
    public Long queryFirstLong (String sql) {
        Long result = 0L;
        try (Cursor cursor = DatabaseManager.getInstance().rawQuery(sql)) {
            while (cursor.moveToNext()) {
                result = cursor.getLong(0);
                break;
            }
        }
        return result;
    }

    /**
     * The cursor is handed to ProtocolAdapter open and is not closed here.
     */
    public ProtocolAdapter createProtocolAdapter (Context context, RecyclerView view, Long auditProgramEntityId, AuditProtocolLookupEntity auditProtocolLookupEntity, ProtocolSearchFragment listener) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(AuditProtocolLookupEntity.getListStatement(), null);
        return new ProtocolAdapter(context, cursor, view, auditProgramEntityId, auditProtocolLookupEntity, listener);
    }

    /**
     * Binds 1 or 0 and the question's EntityId into the first of the two responded statements.
     * updateQuestionRespondedAlt binds the same values into the other one.
     */
    public void updateQuestionResponded (boolean responded, String id) {
        final String sql = AuditQuestionEntity.getSQLStatementIsRespondedToYesForAuditQuestion1();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] {responded ? "1" : "0", id });
    }

    /**
     * The guide note arrives asynchronously. onComplete broadcasts guidenotereceived with the
     * response body under GuideNote.
     */
    public String fetchGuideNote (Long questionPK) {
        final String[] result = new String[1];
        final HttpClient apiClient = HttpClient.getInstance();
        String requestUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(),
                String.format("/papi/Audits/guideNoteByQuestionPK/%d", questionPK));
        apiClient.request(requestUrl, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String json, String contentType) {
                if (statusCode == 200) {
                    try {
                        result[0] = json;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete(int statusCode, String out, String contentType) {
                // Sent whatever the status, with the body as the callback gives it.
                final Intent intent = new Intent("com.quarivo.audit.notification.guidenotereceived");
                intent.putExtra("GuideNote", out);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return result[0];
    }

    /**
     * Counts the rows of the given SQL plus, for each responded row, its dependent questions not
     * yet loaded or responded. For example, 5 rows, two of them responded with 2 and 1 waiting
     * children, give 8.
     */
    public Long countQuestions (String sql) {
        Long result = 0L;
        final ArrayList<AuditQuestionEntity> list = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().rawQuery(sql)) {
            while (cursor.moveToNext()) {
                final AuditQuestionEntity entity = new AuditQuestionEntity(cursor);
                list.add(entity);
                result += 1;

                ArrayList<AuditQuestionEntity> nestedquestions = new ArrayList<AuditQuestionEntity>();
                if(entity.IsResponded.equals(true))// if Yes loading Response Question
                {
                    nestedquestions = AuditManager.getInstance().getUnloadedQuestions(entity.AuditProgramEntityId, entity.Id, entity.SectionId, entity.AnswerId, entity.SubTypeDataId);
                }
                for(AuditQuestionEntity questionEntity : nestedquestions)
                {
                    result += 1;
                }
            }
        }
        return result;
    }

    /**
     * Counts the rows of the protocol list statement from the cursor size.
     */
    public Integer countProtocolLookups () {
        String sql = AuditProtocolLookupEntity.getListStatement();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, null);
        try {
            Integer count = cursor.getCount();
            return count;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same as updateQuestionResponded, but binds into
     * getSQLStatementIsRespondedToYesForAuditQuestion. saveSectionsAndQuestions uses this form for
     * most of its flag changes.
     */
    public void updateQuestionRespondedAlt (boolean responded, String id) {
        final String sql = AuditQuestionEntity.getSQLStatementIsRespondedToYesForAuditQuestion();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] {responded ? "1" : "0", id });
    }

    /**
     * Signals the start through the sync callback, sets active, and starts the lookup and canned
     * lookup downloads. showLoadingProgress must not be null.
     */
    public void refreshData(Boolean showLoadingProgress) {
        if(this.callback != null) {
            this.callback.onSyncStateChanged(true);
        }
        this.active = true;
        this.syncAuditLookups();
        this.syncCannedLookups();
        // Without progress, the employee, asset and contractor lookups are refreshed; with
        // progress, the protocol search list and newer protocols are downloaded instead.
        if(!showLoadingProgress) {
            LookupSyncManager.getInstance().syncEmployees();
            LookupSyncManager.getInstance().syncAssets();
            LookupSyncManager.getInstance().syncContractors();
        }

        if(showLoadingProgress) {
            this.syncProtocolLookups();
            this.downloadProtocolsSince();
        }
    }

    /**
     * Returns the EntityIds of the additional employees as text; the argument is bound as the
     * program type id.
     */
    public ArrayList getAdditionalEmployeeIds (String programType) {
        final ArrayList<String> ids = new ArrayList<>();
        for (AuditAdditionalEmployees employee : (ArrayList<AuditAdditionalEmployees>) getAdditionalEmployeesByProgramTypeId(programType)) {
            ids.add(employee.EntityId.toString());
        }
        return ids;
    }

    /**
     * Returns every row of the protocol search statement, in that statement's order.
     */
    public ArrayList loadProtocolSearchList () {
        ArrayList<ProtocolLookUpEntityForSearch> list = new ArrayList<>();

        String selectStatement = ProtocolLookUpEntityForSearch.selectStatementByDescription();

        Cursor cursor = DatabaseManager.getInstance().rawQuery(selectStatement);
        try {
            while (cursor.moveToNext()) {
                final ProtocolLookUpEntityForSearch protocolLookUpEntityForSearch = new ProtocolLookUpEntityForSearch(cursor);
                list.add(protocolLookUpEntityForSearch);
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Syncs a question's attachments with attachment type 7. subDtoId is the program question key
     * when it is non-zero, or null when the key is null.
     */
    public boolean saveQuestion(AuditQuestionEntity question,ArrayList fileImages) {
        final ArrayList picturesFiltered = AttachmentProvider.getInstance().findAllByOwnersEntityId(question.EntityId);

        String subDtoId = null;

        // For an ad hoc question (key 0), subDtoId joins Id, SectionId, program EntityId and
        // SubTypeDataId with commas already URL-encoded as %2C. For example, 4, 9, "p" and 2 give
        // "4%2C9%2Cp%2C2".
        if(question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0)
            subDtoId = question.ProgramQuestionPK.toString();
        else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0) // for ad hoc attachment
            subDtoId = question.Id+"%2C"+question.SectionId+"%2C"+question.AuditProgramEntityId+"%2C"+question.SubTypeDataId;

        markAttachmentsSaved(picturesFiltered);

        return AttachmentProvider.getInstance().syncAttachments(fileImages, question.EntityId, 11L, null, subDtoId, 7L, picturesFiltered);
    }

    /**
     * With stored protocols, it sends the Id of the last-position lookup, maxId from the
     * first-position lookup, and lastSyncDate as lastSynced, with applyMap true so re-downloaded
     * protocols replace their sections. With none stored, it sends Id=0 with applyMap false.
     */
    public Boolean downloadProtocolsSince() {
        HttpClient apiClient = HttpClient.getInstance();
        Long lastId = 0L;
        if (downloadState == 0 && apiClient.isOnline()) {
            Long auditProtocolLookupCount = countProtocols();
            DateFormat dateFormatWithTime = BaseEntity.getDateFormatWithTimeWithUTC();
            if (auditProtocolLookupCount > 0) {
                lastId = auditProtocolLookupCount - 1;
                Long latestId = 0L;
                Long firstId = 0L;
                AuditProtocolLookupEntity latest = loadProtocolLookup (lastId, true);
                if (latest != null) {
                    latestId = latest.Id;
                }
                AuditProtocolLookupEntity first = loadProtocolLookup(0L, true);
                if (first != null) {
                    firstId = first.Id;
                }
                // Both the position-based lookups pass true as activeOnly; the first argument is a
                // row position.
                String parameters = String.format("Id=%s&maxId=%s&lastSynced=%s", latestId, firstId, dateFormatWithTime.format(lastSyncDate));
                Timber.v("DownLoad ProtocolList %s", new Object[]{parameters});
                ValueFlagPair params = new ValueFlagPair(parameters, true);
                ArrayList list = new ArrayList();
                list.add(params);
                return createAuditLookups(list, true);
            }
            // Also an enabled pair, so a clean first download sets lastSyncDate.
            String parameters = String.format("Id=%s", lastId);
            Timber.v("DownLoad ProtocolList %s", new Object[]{parameters});
            ValueFlagPair params = new ValueFlagPair(parameters, true);
            ArrayList list = new ArrayList();
            list.add(params);
            return createAuditLookups(list, false);
        }
        return false;
    }

    /**
     * Returns the EntityIds of the program's departments as text.
     */
    public ArrayList getDepartmentIds (String programType) {
        final ArrayList<String> ids = new ArrayList<>();
        for (AuditDepartmentEntity employee : (ArrayList<AuditDepartmentEntity>) getDepartments(programType)) {
            ids.add(employee.EntityId.toString());
        }
        return ids;
    }

    public Boolean syncPending;


    /**
     * Returns the first protocol search row for the id, or null; a null id returns null without a
     * query.
     */
    public ProtocolLookUpEntityForSearch getProtocolSearchById(Long id) {
        if (id == null) {
            return null;
        }

        String query = ProtocolLookUpEntityForSearch.getSQLStatementOfDescriptionFromId(id);
        ProtocolLookUpEntityForSearch protocol = null;

        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);

        try {
            if (cursor.moveToNext()) {
                protocol = new ProtocolLookUpEntityForSearch(cursor);
            }
        } finally {
            cursor.close();
        }

        return protocol;
    }

    /**
     * Saves section answers and queues one UPDATE "AuditsQuestionAnswer" entry per modified
     * section. Each modified section has its questions' responded flags reset, then either its
     * modified questions saved (applicable section) or its answers, findings, action items and
     * attachments cleared (not applicable). All updates and delete statements run together in
     * updateAllWithScripts, and the outbox entries follow only on success. sections must hold at
     * least one entry, since the perform date is taken from the first one.
     */
    public boolean saveSectionsAndQuestions(ArrayList sections, ArrayList questions,  boolean singleQuestion, AuditQuestionEntity auditQuestionEntity, boolean delay, String singleQuestionEntityId, boolean showToastBroadcast, ArrayList allQuestions, Boolean reloaded) {
        OutboxEntity.Actions action = OutboxEntity.Actions.UPDATE;
        long location = 0;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user != null) {
            location = user.Location;
        }



        final ArrayList sectionWithQuestions = new ArrayList();
        ArrayList entities = new ArrayList();
        ArrayList statements = new ArrayList();
        boolean allTransactionsSuccessful = true;
         ArrayList sectionsLocal = (sections == null) ? new ArrayList(0) : sections;
        ArrayList questionsLocal = (questions == null) ? new ArrayList(0) : questions;
        Log.v("ModuleAuditManager", "Sections " + String.valueOf(sectionsLocal.size()) + ", Questions " + String.valueOf(questionsLocal.size()));

        // Every section, modified or not, gets the single-question flag and the current location;
        // only modified ones go further.
        for (AuditSectionEntity _sectionEntity : (ArrayList<AuditSectionEntity>) sectionsLocal) {
            Log.v("ModuleAuditManager", "Section " + _sectionEntity.Name + ", Modified " + _sectionEntity.Modified);
            _sectionEntity.IsSingleQuestion = singleQuestion;
            if (LocationManager.getInstance().getCurrentLocation() != null)
                _sectionEntity.LocationId = LocationManager.getInstance().getCurrentLocation().Id;
            // Unmodified sections are neither saved nor queued.
            if (_sectionEntity.Modified) {
                Date now = new Date();

                DateFormat dateFormatUTC = BaseEntity.getDateFormatWithTimeWithUTC();
                dateFormatUTC.format(now);


                _sectionEntity.UpdatedAt = now;
                _sectionEntity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
                _sectionEntity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;



                AuditSectionEntity.AuditSectionWithQuestions sectWithQuest = new AuditSectionEntity.AuditSectionWithQuestions(_sectionEntity);
                entities.add(_sectionEntity);
                // Modified is cleared before the save, so the same section object passed again is
                // skipped unless it is flagged anew.
                _sectionEntity.Modified = false;

                // Loaded questions of this section and sub-type in allQuestions are marked
                // responded in the store. Dependent ones are also marked through the second
                // statement when a default answer exists.
                if(allQuestions != null){
                    for ( AuditQuestionEntity childQuestionEntity : (ArrayList<AuditQuestionEntity>)allQuestions) {



                        if( childQuestionEntity.IsQuestionLoad == true && AppUtils.objectsEqual(childQuestionEntity.SectionId, _sectionEntity.Id) && AppUtils.objectsEqual(childQuestionEntity.SubTypeDataId, _sectionEntity.SubTypeDataId) )
                        {
                            updateQuestionResponded(true, childQuestionEntity.EntityId);

                            if( childQuestionEntity.IsDependent == 1){
                                Long answerId = AuditManager.getInstance().getDefaultAnswerId(childQuestionEntity.QuestionId, String.valueOf(childQuestionEntity.SectionId));
                                if(answerId != null ) {
                                    updateQuestionRespondedAlt(true, childQuestionEntity.EntityId);
                                }

                            }
                        }

                    }

                }


                // Every stored question of the section then has its responded flag set again. With
                // no single question given, non-dependent ones are set responded, and choice
                // questions stay so only when a default answer exists or their AnswerId is
                // non-zero. With a single question, that one is set responded and the others keep
                // their IsResponded.
                ArrayList questionsa = getQuestionsBySectionId(_sectionEntity.EntityId);
                for ( AuditQuestionEntity questTemp : (ArrayList<AuditQuestionEntity>)questionsa) {

                    if(auditQuestionEntity == null){
                        if(questTemp.IsDependent == 0){
                            if(questTemp.EntityId != null)
                                updateQuestionRespondedAlt(true, questTemp.EntityId);

                            if(!questTemp.FreeTextResponseYN){


                                Long answerId = AuditManager.getInstance().getDefaultAnswerId(questTemp.QuestionId, String.valueOf(questTemp.SectionId));

                                if(answerId == null || answerId == 0){
                                    if(  questTemp.AnswerId == 0){
                                        updateQuestionRespondedAlt(false, questTemp.EntityId);
                                    }
                                    else{
                                        updateQuestionRespondedAlt(true, questTemp.EntityId);
                                    }
                                }
                                else{
                                    updateQuestionRespondedAlt(true, questTemp.EntityId);

                                }
                            }
                        }
                    }
                    else if (AppUtils.objectsEqual(questTemp, auditQuestionEntity)) {
                        updateQuestionRespondedAlt(true, questTemp.EntityId);
                    }
                    else{
                        if (questTemp.IsResponded != null && questTemp.IsResponded) {
                            updateQuestionRespondedAlt(true, questTemp.EntityId);

                        } else {
                            updateQuestionRespondedAlt(false, questTemp.EntityId);
                        }
                    }
                }

                // Applicable section: the mandatory comment flags of its answered questions are
                // refreshed first.
                if (_sectionEntity.SectionApplicability) {

                    ArrayList questionsTemp = getQuestionsBySectionAndProgram(_sectionEntity.EntityId, _sectionEntity.AuditProgramEntityId);
                    for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)questionsTemp) {
                        if (quest != null) {
                            if (quest.AnswerId != null) {
                                updateQuestionCommentMandatory(quest);
                            }
                        }

                    }

                    //If the section is set to applicable with answers update the questions
                    for ( AuditQuestionEntity question : (ArrayList<AuditQuestionEntity>) questionsLocal) {
                        // Questions flagged for deletion are unloaded and unresponded. Others are
                        // marked responded, and a loaded dependent question is marked modified on
                        // a first save, when reloaded is false.
                        if(question.IsQuestionDeleteYN){
                            question.IsResponded = false;
                            question.IsQuestionLoad = false ;
                            question.IsQuestionFindingDeleteYN = true;
                        } else {
                            question.IsResponded =  true;
                            if ( !reloaded && question.IsDependent == 1 && question.IsQuestionLoad.equals(true) )
                                question.Modified = true;
                        }

                        // On a reload, an unmodified dependent question whose answer equals its
                        // previous one is set unresponded, marked modified and flagged
                        // restrictAnswerSave.
                        if (reloaded && question.Modified.equals(false) && question.IsDependent == 1 && AppUtils.objectsEqual(question.AnswerId, question.PreviouslyAnswerId) ) {
                            question.IsResponded = false;
                            question.Modified = true;
                            question.restrictAnswerSave = true;
                        }

                        if (question.SectionId.equals(_sectionEntity.Id)) {
                            Log.v("ModuleAuditManager", "Question " + question.QuestionTitle);
                            Log.v("ModuleAuditManager", "Modified " + question.Modified);
                            Log.v("ModuleAuditManager", "------------------");
                        }
                        // Only modified questions of this section and sub-type are saved and
                        // serialized with it.
                        if (question.SectionId.equals(_sectionEntity.Id) && question.Modified && question.SubTypeDataId.equals(_sectionEntity.SubTypeDataId)) {
                            Date nowQuest = new Date();

                            BaseEntity.getDateFormatWithTimeWithUTC();
                            dateFormatUTC.format(nowQuest);

                            question.UpdatedAt = nowQuest;
                            question.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
                            question.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
                            entities.add(question);

                            sectWithQuest.auditQuestions.add(question);

                            // remove findings that no longer apply to the given answer
                            if (!question.FreeTextResponseYN && (question.AnswerId == null || question.AnswerId == 0)) {
                                // With no answer on a choice question, its findings are deleted
                                // within the save's statements: by program question key, or for an
                                // ad hoc question by the single question's EntityId.
                                if ((question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0)) {
                                    statements.add(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                } else if(question.ProgramQuestionPK != null && auditQuestionEntity != null ){
                                    statements.add(AuditFindingEntity.deleteByQuestionEntityId(auditQuestionEntity.EntityId));
                                }
                                question.IsQuestionFindingDeleteYN = true;
                            } else {
                                // With an answer, findings are removed at once through execSql,
                                // outside the save's statements. This happens for any answer whose
                                // type is not Non-Preferred, for a changed Non-Preferred answer
                                // while findings are flagged for deletion, and for an unloaded
                                // dependent question answered Non-Preferred.
                                AuditAnswerEntity answerEntity = getAnswer(question.AnswerId, question.EntityId);
                                if (answerEntity != null && question.FreeTextResponseYN == false) {
                                    if (!answerEntity.Type.toLowerCase().equals("Non-Preferred".toLowerCase())) {
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                        question.IsQuestionFindingDeleteYN = true;

                                    } else if(question.IsQuestionFindingDeleteYN && !question.PreviouslyAnswerId.equals(question.AnswerId)){
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                    } else if(question.IsDependent == 1 && question.IsQuestionLoad == false && answerEntity.Type.toLowerCase().equals("Non-Preferred".toLowerCase())){
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                    }
                                } else if (answerEntity == null && question.FreeTextResponseYN == true) {
                                    // A free-text question with empty text loses its findings and
                                    // is flagged for finding deletion.
                                    if (question.QuestionTextReponse == null || question.QuestionTextReponse.isEmpty()) {
                                        if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
                                        } else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0){
                                            DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
                                        }
                                        if(question.IsQuestionFindingDeleteYN == false) {
                                            question.IsQuestionFindingDeleteYN = true;
                                        }
                                    }
                                }
                            }


                            // The other answered questions of the section get their mandatory
                            // comment flags refreshed, then this one.
                            ArrayList questionsb = getQuestionsBySectionAndProgram(_sectionEntity.EntityId, question.AuditProgramEntityId);
                            for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)questionsb) {
                                if (quest != null) {
                                    if ((!AppUtils.objectsEqual(question.Id, quest.Id)) && (quest.AnswerId != null)) {
                                        updateQuestionCommentMandatory(quest);
                                    }
                                }
                            }

                            if (question.AnswerId != null) {
                                updateQuestionCommentMandatory(question);
                            }

                            // Keeping the answer lets the next save tell a changed answer from an
                            // unchanged one.
                            question.PreviouslyAnswerId = question.AnswerId;

                        }
                    }
                } else {
                    //delete statements
                    statements.add(AuditQuestionEntity.getCleanAnswersStatementByAuditSectionEntityId(_sectionEntity.EntityId));
                    //reset mandatory comments
                    ArrayList questionsTemp = getQuestionsBySectionAndProgram(_sectionEntity.EntityId, _sectionEntity.AuditProgramEntityId);
                    // Mandatory comment flags are refreshed before the questions' answers are
                    // cleared by the statements run later.
                    for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)questionsTemp) {
                        if (quest != null) {
                            if (quest.AnswerId != null) {
                                updateQuestionCommentMandatory(quest);
                            }
                        }
                    }

                    //COMPLETELY remove ALL questions on this section if the section is set to not applicable
                    ArrayList sectionQuestions = getQuestionsBySectionId(_sectionEntity.EntityId);
                    // For each question, findings go by program question key, and calendar action
                    // items and attachments by the question's EntityId, all as statements run with
                    // the save.
                    for ( AuditQuestionEntity quest : (ArrayList<AuditQuestionEntity>)sectionQuestions) {
                        if (quest.SectionId.equals(_sectionEntity.Id)) {
                            statements.add(AuditFindingEntity.deleteByProgramQuestionPK(quest.ProgramQuestionPK));
                            statements.add(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(quest.EntityId));
                            statements.add(AttachmentEntity.deleteAllAttachmentsbyEntityId(quest.EntityId));
                            // mark the child questions of a dependent question as not applicable
                            if(quest.IsDependent != 0){
                                statements.add(AuditQuestionEntity.updateSectionApplicabilityAsNoForChildQuestions(quest.EntityId ));

                            }

                        }
                    }

                    // get default answer and set it as the question's answer

                    ArrayList defaultQuestions = getQuestionsBySectionId(_sectionEntity.EntityId);
                    for ( AuditQuestionEntity question : (ArrayList<AuditQuestionEntity>)defaultQuestions) {

                        // The default answer comes from the question lookup first and from the
                        // stored question second. The chosen one is written back by statement, and
                        // the question is set unresponded.
                        Long answerId = AuditManager.getInstance().getDefaultAnswerId(question.QuestionId, String.valueOf(question.SectionId));
                        Long answerId2 = AuditManager.getInstance().getDefaultAnswerId2(question.QuestionId, String.valueOf(question.SectionId));

                        // answerId2 is only a fallback when the lookup has no default.
                        if( answerId == null && answerId2 != null)
                            answerId = answerId2;

                        if( answerId != null ) {
                            statements.add(AuditQuestionEntity.setModifiedAnswersStatementByAuditSectionEntityId(_sectionEntity.EntityId, question.EntityId, String.valueOf(answerId)));

                            updateQuestionRespondedAlt(false, question.EntityId);

                        }

                    }
                }

                sectionWithQuestions.add(sectWithQuest);
                // The section-saved broadcast carries the section name when there is one, and is
                // sent only with showToastBroadcast set and a context available.
                if (context != null) {

                    if (showToastBroadcast) {
                        android.content.Intent notificationIntent = new android.content.Intent("com.quarivo.auditprogram.notification.section.saved");
                        String sectionName = _sectionEntity.Name;

                        if (sectionName != null) {
                            notificationIntent.putExtra("SectionName", sectionName);
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);
                    }
                }
            }
        }

        long outboxLocation = location;
        // Stamps the perform date of the first section's program, looked up by its entity id.
        updatePerformDate(((BaseEntity) AuditManager.getInstance().getAuditProgramByEntityId(((AuditSectionEntity) sectionsLocal.get(0)).AuditProgramEntityId)).EntityId);

        // Updates and statements commit together; nothing is queued when they fail.
        boolean success = DatabaseManager.getInstance().updateAllWithScripts(entities,statements);
        if (success) {
            Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().registerTypeAdapter(AuditSectionEntity.AuditSectionWithQuestions.class, new AuditSectionEntity.AuditSectionWithQuestionsSerializer()).registerTypeAdapter(AuditSectionEntity.class, new AuditSectionEntity.AuditSectionSerializer()).registerTypeAdapter(AuditQuestionEntity.class, new AuditQuestionEntity.AuditQuestionSerializer()).create();


            // With delay, the queuing waits one second on a Handler of the calling thread, which
            // needs a Looper. The method then returns true without waiting for the queue results.
            if (delay) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean allQueued = true;
                        for ( AuditSectionEntity.AuditSectionWithQuestions entity : (ArrayList<AuditSectionEntity.AuditSectionWithQuestions>) sectionWithQuestions) {
                            String json = gson.toJson(entity);
                            Log.v("ModuleAuditManager", "Section with Questions: " + json);
                            allQueued = allQueued && OutboxManager.getInstance().enqueueEntity(action, json, "AuditsQuestionAnswer", 11L, entity.auditSection.EntityId, singleQuestionEntityId, outboxLocation);
                        }
                        OutboxManager.getInstance().broadcastSync();
                    }
                }, 1000);
            } else {
                // Without delay, the result is true only when every section was queued.
                for ( AuditSectionEntity.AuditSectionWithQuestions entity : (ArrayList<AuditSectionEntity.AuditSectionWithQuestions>) sectionWithQuestions) {
                    String json = gson.toJson(entity);
                    Log.v("ModuleAuditManager", "Section with Questions: " + json);
                    allTransactionsSuccessful = allTransactionsSuccessful && OutboxManager.getInstance().enqueueEntity(action, json, "AuditsQuestionAnswer", 11L, entity.auditSection.EntityId, singleQuestionEntityId, outboxLocation);
                }
                // broadcastSync is sent once, after all sections are queued.
                OutboxManager.getInstance().broadcastSync();
            }

            return allTransactionsSuccessful;
        } else {
            return false;
        }
    }


    /**
     * Downloads one protocol by name and stores it with its sections, questions and answers.
     * Protocols already stored keep their SearchYN and first lose their section and question
     * lookups; new ones get SearchYN 1. Each incoming question lookup replaces the stored one with
     * the same Id.
     */
    public void syncAuditProtocols(String query, Long protocolId) {

        String url = null;


        try {
            url = String.format("%s%s?%s=%s",
                    AppConfig.getInstance().getServerUrl(), "/papi/audits/getprotocoldetailsbyname",
                    "protocolName", URLEncoder.encode(query, String.valueOf(StandardCharsets.UTF_8)));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final ArrayList records = new ArrayList();

        final AuditProtocolLookupEntity[] IsSaved = new AuditProtocolLookupEntity[1];


        HttpClient.getInstance().download(
                url
                , new HttpClient.DownloadCallback() {



                    @Override
                    public void onComplete(int statusCode, String errorMessage, String responseContents) {

                        // Success means rows arrived and either protocolId is 0 or the last
                        // protocol parsed was already stored under that id. Anything else sends
                        // the protocol error broadcast with the error message.
                        if (records != null && records.size() != 0 && ((protocolId != 0 && IsSaved[0] != null && protocolId.equals(IsSaved[0].Id)) ||  protocolId == 0 )) {
                            Intent returnIntent = new Intent("Protocol_received");
                            returnIntent.putExtra("Protocol_received", "true");
                            LocalBroadcastManager.getInstance(AuditManager.this.context).sendBroadcast(returnIntent);
                        } else
                        {
                            broadcastProtocolError(errorMessage);
                        }
                    }

                    @Override
                    public void onResponse(int statusCode, InputStream inputStream, String errorMessage) {

                        if (statusCode == 200) {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            JsonReader jsonReader = new JsonReader(inputStreamReader);

                            try {
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    String name = jsonReader.nextName();
                                    switch (name) {
                                        case "ProtocolList":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditProtocolLookupEntity auditProtocolLookupEntity = (AuditProtocolLookupEntity) AuditProtocolLookupEntity.ParseFromJsonStream(jsonReader);

                                                // IsSaved holds the stored copy of the last protocol
                                                // parsed, or null; onComplete reads it.
                                                if (auditProtocolLookupEntity != null) {
                                                    AuditProtocolLookupEntity existingLookup = AuditManager.getInstance().getProtocolLookupById(auditProtocolLookupEntity.Id);
                                                    IsSaved[0] = existingLookup;
                                                    if (existingLookup == null) {
                                                        auditProtocolLookupEntity.SearchYN = 1L;
                                                    } else { // SearchYN will update only when syncing existing protocol
                                                        auditProtocolLookupEntity.SearchYN = existingLookup.SearchYN;
                                                        deleteProtocolSections(existingLookup);
                                                    }
                                                }

                                                jsonReader.endObject();
                                                records.add(auditProtocolLookupEntity);

                                            }

                                            jsonReader.endArray();
                                            break;
                                        case "Sections":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditSectionLookupEntity auditSectionLookupEntity = (AuditSectionLookupEntity) AuditSectionLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                records.add(auditSectionLookupEntity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Questions":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditQuestionLookupEntity auditQuestionLookupEntity = (AuditQuestionLookupEntity) AuditQuestionLookupEntity.ParseFromJsonStream(jsonReader);

                                                // The old question lookup is deleted as soon as its
                                                // replacement is parsed, before the batch insert
                                                // below.
                                                if (auditQuestionLookupEntity != null ) {
                                                    DatabaseManager.getInstance().execSql(AuditQuestionLookupEntity.deleteById(auditQuestionLookupEntity.Id));
                                                }
                                                jsonReader.endObject();
                                                records.add(auditQuestionLookupEntity);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Answers":

                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                AuditAnswersLookupEntity auditAnswersLookupEntity = (AuditAnswersLookupEntity) AuditAnswersLookupEntity.ParseFromJsonStream(jsonReader);
                                                jsonReader.endObject();
                                                records.add(auditAnswersLookupEntity);
                                            }
                                            jsonReader.endArray();

                                            break;
                                    }
                                }
                                jsonReader.endObject();
                                jsonReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("ModuleAuditManager", e.toString());
                            }

                            // Everything parsed is inserted in one call after the body is read.
                            if (records != null && records.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Protocols, records prepared for DB: " + String.valueOf(records.size()));
                                Boolean success = DatabaseManager.getInstance().insertAll(records);
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Protocol Result of Insert Transaction: " + success);
                            }
                        }

                    }
                });
    }


    /**
     * Returns the EntityIds of the team members as text; the argument goes to
     * getTeamMembersByProgramType.
     */
    public ArrayList getTeamMemberIds(String sectionEntityEntityId) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList teamMembers = getTeamMembersByProgramType(sectionEntityEntityId);
        for ( AuditTeamMemberEntity entity : (ArrayList<AuditTeamMemberEntity>) teamMembers
        ) {
            String entityId = entity.EntityId.toString();
            ids.add(entityId);
        }
        return ids;
    }




    /**
     * Binds the protocol's server Id into getProtocolLookUpFromList and returns the first row, or
     * null; a null id returns null without a query.
     */
    public AuditProtocolLookupEntity getProtocolLookupById(Long programId) {
        if (programId == null) {
            return null;
        }

        String query = AuditProtocolLookupEntity.getProtocolLookUpFromList();
        AuditProtocolLookupEntity protocol = null;
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(programId)});


        try {
            if (cursor.moveToNext()) {
                protocol = new AuditProtocolLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return protocol;
    }


    private UpdateDispatcher updateDispatcher;

    public void setUpdateListener(ProgressListener listener_) {
        if (this.updateDispatcher == null) {
            return;
        }

        updateDispatcher.dispatch(listener_);
    }
    private boolean running = false;
    /**
     * Replaces the protocol search list with the server's list. Each item takes IsActive from the
     * stored protocol lookup with the same Id, so the local active flags win. The old list is
     * cleared only when at least one item parsed, so a failing response keeps the previous list.
     */
    public void syncProtocolLookups() {
        HttpClient client = HttpClient.getInstance();

        if (client.isOnline()) {
            String absoluteUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/getprotocols");
            final ArrayList items = new ArrayList<>();
            client.download(absoluteUrl, new HttpClient.DownloadCallback() {

                @Override
                public void onResponse(int responseCode, InputStream data, String errorMessage) {
                    if (responseCode == 200) {
                        InputStreamReader inputStreamReader = new InputStreamReader(data);
                        JsonReader jsonReader = new JsonReader(inputStreamReader);

                        try {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                jsonReader.beginObject();
                                ProtocolLookUpEntityForSearch item = ProtocolLookUpEntityForSearch.ParseFromJsonStream(jsonReader);

                                if (item != null) {
                                    // Items with no stored protocol keep the IsActive value the
                                    // server sent.
                                    AuditProtocolLookupEntity protocolLookupEntity = AuditManager.getInstance().getProtocolLookupById(item.Id);
                                    if (protocolLookupEntity != null) {
                                        item.IsActive = protocolLookupEntity.IsActive;
                                    }
                                }

                                jsonReader.endObject();
                                items.add(item);
                            }

                            jsonReader.endArray();

                            jsonReader.close();
                        } catch (Exception e) {
                            Log.v("Error inserting", e.toString() + "");
                        }

                        // A parse error after some items still replaces the list with those items.
                        if (items != null && items.size() > 0) {
                            DatabaseManager.getInstance().execSql(ProtocolLookUpEntityForSearch.getClearStatement());
                            Boolean result = DatabaseManager.getInstance().insertAll(items);
                            Logger.forTag(syncTag).info("Sync Protocol Lookups Result: " + result + "-" + items.size());
                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {

                }
            });

        }

    }
    /**
     * Returns the EntityIds of the responsible persons as text; programId goes to
     * getResponsiblePersons as its valueText.
     */
    public ArrayList getResponsiblePersonIds(String programId) {

        ArrayList ids = new ArrayList<>();
        ArrayList<AuditResponsiblePersonsEntity> items = (ArrayList<AuditResponsiblePersonsEntity>) getResponsiblePersons(programId);
        for (AuditResponsiblePersonsEntity row : items) {
            ids.add(row.EntityId.toString());
        }

        return ids;
    }

    /**
     * The first argument is used as a row position by selectStatementByIndexWithFilter. The row at
     * that position is returned, or null.
     */
    public AuditProtocolLookupEntity loadProtocolLookup(Long subTypeDataId, Boolean activeOnly) {

        String statement = AuditProtocolLookupEntity.selectStatementByIndexWithFilter(subTypeDataId, null);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);

        try {
            while (cursor.moveToNext()) {
                return new AuditProtocolLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Downloads one program by UID and applies its delete lists as syncAuditPrograms does, without
     * counters, notifications or a sync date. Each id in isDeletedOrNoPermission is written to
     * ActionItemDetailFragment.sourceErrorCode in turn, so the last one remains. onComplete sends
     * calendarsourceactionitem with Source_received.
     */
    public void syncSourceAuditPrograms(String programUId) {
        HttpClient client = HttpClient.getInstance();
        String absoluteUrl = String.format("%s%s?%s=%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/audits/ProgrambyUId", "Uid", programUId);

        client.download(absoluteUrl, new HttpClient.DownloadCallback() {


            private ArrayList programIds = new ArrayList<>();
            private ArrayList actionItemIds = new ArrayList<>();
            private ArrayList noPermissionIds = new ArrayList<>();
            private long downloaded = 0L;

            @Override
            public void onResponse(int responseCode, InputStream data, String errorMessage) {

                if (responseCode == 200) {
                    InputStreamReader inputStreamReader = new InputStreamReader(data);
                    JsonReader jsonReader = new JsonReader(inputStreamReader);

                    try {
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String nextToken = jsonReader.nextName();
                            if (jsonReader.peek() == JsonToken.NULL) {
                                jsonReader.skipValue();
                                continue;
                            }

                            switch (nextToken) {
                                case "Data": {

                                    jsonReader.beginArray();
                                    long counter = 0;
                                    while (jsonReader.hasNext()) {

                                        jsonReader.beginObject();

                                        // ParseFromJsonStream is called with true here, where
                                        // syncAuditPrograms passes false.
                                        ArrayList entities = AuditProgramEntity.ParseFromJsonStream(jsonReader, true);

                                        jsonReader.endObject();
                                        Log.v(syncTag, "Sync Source Audit programs, records prepared for DB: " + String.valueOf(entities.size()));
                                        Boolean result = DatabaseManager.getInstance().insertAll(entities);

                                        downloaded = downloaded + entities.size();

                                        Log.v(syncTag, "Sync Source Audit programs Result of Insert Transaction: " + result);

                                        counter++;

                                        Log.v(syncTag, "Source Program parsed: " + counter);


                                    }
                                    jsonReader.endArray();
                                    break;
                                }

                                case "Deleted": {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        Long id = jsonReader.nextLong();

                                        programIds.add(id);

                                        Log.v(syncTag, " Source Id to delete: " + id);
                                    }
                                    jsonReader.endArray();
                                    break;
                                }
                                case "DeletedActionItems": {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        Long id = jsonReader.nextLong();

                                        actionItemIds.add(id);
                                        Log.v(syncTag, "Source Id to delete: " + id);
                                    }
                                    jsonReader.endArray();
                                    break;
                                }
                                case "isDeletedOrNoPermission": {
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        Long id = jsonReader.nextLong();

                                        noPermissionIds.add(id);
                                        Log.v(syncTag, "Source Id deleted: " + id);
                                    }
                                    jsonReader.endArray();
                                    break;
                                }

                                default:
                                    jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.v(syncTag, "Sync Source Audit programs totally inserted: " + downloaded);


                    if (programIds.size() > 0) {

                        Log.v(syncTag, "Sync Source Audit programs, ids to delete: " + String.valueOf(programIds.size()));
                        Boolean result = DatabaseManager.getInstance().deleteByIds(programIds, "auditprogram", "Id");
                        Log.v(syncTag, "Sync Source Audit programs check Result of Delete Transaction: " + result);

                    }

                    if (actionItemIds != null && actionItemIds.size() > 0) {

                        Log.v(syncTag, "Sync Source Audit AI, ids to delete: " + String.valueOf(actionItemIds.size()));
                        Boolean result = DatabaseManager.getInstance().deleteByIds(actionItemIds, "calendaractionitem", "Id");
                        Log.v(syncTag, "Sync Source Audit AI check Result of Delete Transaction: " + result);


                    }
                    // Unlike syncAuditPrograms, the ids themselves are kept, ending with the last
                    // one in the array.
                    if (noPermissionIds != null) {
                        for (int i = 0; i < noPermissionIds.size(); i++) {
                            ActionItemDetailFragment.sourceErrorCode = (Long) noPermissionIds.get(i);

                        }
                    }


                }
            }


            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {

                // Sent on every completion, so a receiver also hears about failed requests.
                Intent intent = new Intent("com.quarivo.calendarentity.notification.calendarsourceactionitem");
                intent.putExtra("Source_received", "true");
                LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
            }
        });

    }

    /**
     * Returns the first matching description, or null; all three values are bound as text.
     */
    public String getStatusDescription(String programId, Long statusId, Long auditSubTypeValue) {

        String query = "Select Description from AuditStatusLookup " +
                " where ProgramUId= ? " +
                "and Id = ?" +
                " and SubTypeValueId = ? ";

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{
                String.valueOf(programId), String.valueOf(statusId), String.valueOf(auditSubTypeValue)});

        try {
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Binds the question entity id and returns every stored answer; a null id gives an empty list
     * without a query.
     */
    public ArrayList getAnswersByQuestionId(String questionId) {

        ArrayList entities = new ArrayList<>();

        if (questionId != null) {
            String statement = AuditAnswerEntity.getSQLStatementListByQuestionEntityId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{questionId});

            try {
                while (cursor.moveToNext()) {
                    entities.add(new AuditAnswerEntity(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Downloads canned finding templates and canned attachments. Both canned tables are cleared
     * and refilled only when the response produced rows, so an empty or failed response keeps the
     * old canned data. onComplete broadcasts lookups-updated when rows arrived and always lowers
     * cannedLookupsRunning.
     */
    public void syncCannedLookups() {

        Log.v(syncTag, "Sync Audit Canned Lookups started");
        HttpClient client = HttpClient.getInstance();

        if (this.cannedLookupsRunning == 0 && client.isOnline()) {
            this.cannedLookupsRunning = this.cannedLookupsRunning + 1;


            String absoluteUrl = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/canneddatalookups");
            Log.v(syncTag, "Sync Audit Canned Lookups URL: " + absoluteUrl);

            client.download(absoluteUrl, new HttpClient.DownloadCallback() {

                private ArrayList cannedItems = new ArrayList<>();


                @Override
                public void onResponse(int responseCode, InputStream data, String errorMessage) {
                    Log.v(syncTag, "Sync Audit Canned Lookups: response received.");
                    if (responseCode == 200) {
                        InputStreamReader inputStreamReader = new InputStreamReader(data);
                        JsonReader reader = new JsonReader(inputStreamReader);

                        try {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String token = reader.nextName();

                                switch (token) {
                                    case "CannedData":
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditFindingTemplateEntity cannedItem = (AuditFindingTemplateEntity) AuditFindingTemplateEntity.ParseFromJsonStream(reader);

                                            // Templates are flagged cannedYN so they can be told
                                            // apart from program templates in the same table.
                                            cannedItem.cannedYN = true;

                                            reader.endObject();
                                            cannedItems.add(cannedItem);
                                        }
                                        reader.endArray();
                                        break;
                                    case "CannedAttachments":
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            CannedAttachmentsEntity cannedItem = CannedAttachmentsEntity.ParseFromJsonStream(reader, 11L);
                                            reader.endObject();
                                            cannedItems.add(cannedItem);
                                        }
                                        reader.endArray();
                                        break;

                                }
                            }
                            reader.endObject();

                            reader.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("ModuleAuditManager", e.toString());
                        }

                        // The two clears and the insert run back to back on the callback's thread.
                        if (cannedItems != null && cannedItems.size() > 0) {

                            Log.v(syncTag, "Sync Audit Canned Lookups, records prepared for DB: " + String.valueOf(cannedItems.size()));

                            DatabaseManager.getInstance().execSql(CannedAttachmentsEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditFindingTemplateEntity.getCannedClearStatement());
                            Boolean result = DatabaseManager.getInstance().insertAll(cannedItems);
                            Log.v(syncTag, "Sync Audit Canned Lookups Result of Insert Transaction: " + result);


                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        if (cannedItems != null && cannedItems.size() > 0 ) {
                            Intent intent = new Intent("com.quarivo.audit.notification.lookupsupdated");
                            LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                        }
                    }

                    // Lowered through the static accessors on every completion, so the next call
                    // can start again.
                    AuditManager manager = AuditManager.this;
                    AuditManager.setPosition(manager, AuditManager.getPosition(manager) - 1);
                }
            });
        }
    }

    /**
     * Fetches one template with JSONObject. Only the first element of the Template array is kept,
     * and only when CanView is set and its status type id equals levelCodeOne. Nothing happens
     * while offline.
     */
    public void syncTemplate(String templateId) {

        if (HttpClient.getInstance().isOnline()) {

            String absoluteUrl = String.format("%s%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/gettemplates/", templateId);
            HttpClient.getInstance().get(absoluteUrl, new HttpClient.ResponseCallback() {
                ArrayList templates = new ArrayList<>();

                @Override
                public void onResponse(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        Logger.debug("Template success");
                        JSONObject jsonObject = null;

                        try {

                            jsonObject = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObject.getJSONArray("Template");

                            // An empty Template array keeps nothing, which onComplete reports as
                            // an error.
                            if (jsonArray.length() > 0) {

                                TemplateEntity templateSingle = new TemplateEntity(jsonArray.getJSONObject(0));
                                if (templateSingle.CanView) {
                                    if (templateSingle.getStatusTypeID() != null && templateSingle.getStatusTypeID().equals(SecureSettings.getInstance().levelCodeOne)) {
                                        templates.add(templateSingle);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            Logger.debug("Template Error");
                        }
                    } else {
                        Logger.error("Template called with: responseCode = [" + responseCode + "], responseData = [" + responseData + "], errorMessage = [" + errorMessage + "]");
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    // The stored templates are always cleared here. A refused or failed fetch
                    // leaves the table empty and sends the template error broadcast with the
                    // response body.
                    DatabaseManager.getInstance().execSql(TemplateEntity.getClearStatement());
                    DatabaseManager.getInstance().insertAll(templates);

                    if (templates.isEmpty() || !((TemplateEntity)templates.get(0)).CanView) {
                        Intent intent = new Intent("com.quarivo.audit.template.errorreceived");
                        intent.putExtra("TemplateError", responseData);
                        LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("com.quarivo.audit.template.received");
                        intent.putExtra("TempletID", templateId);
                        LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Reads the sub-type's current status id from auditsubTypeDatas, 0 when missing through
     * queryFirstLong. It then returns the program's status rows with that Id and a SubTypeValueId
     * equal to subTypeDataId.
     */
    public ArrayList getStatusLookups(String programUid, Long subTypeDataId) {

        ArrayList statusLookups = new ArrayList<>();

        // The program UID is escaped for the nested lookup and bound as an argument in the outer query
        String query = "Select * from AuditStatusLookup " +
                " where ProgramUId= ? " +
                "and Id = ? and SubTypeValueId = ? ";
        // subTypeDataId is placed into the SQL text; the program uid is escaped.
        Long statusId = this.queryFirstLong("Select  SubTypeProgramStatusID from auditsubTypeDatas WHERE AuditProgramEntityId = '" + String.valueOf(programUid).replace("'", "''") + "' and SubTypeDataId='" + subTypeDataId + "' ");

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{
                String.valueOf(programUid), String.valueOf(statusId), String.valueOf(subTypeDataId)});

        try {
            while (cursor.moveToNext()) {

                statusLookups.add(new AuditStatusLookupsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return statusLookups;
    }

    /**
     * Returns the first question with that entity id, or null; a null id returns null without a
     * query.
     */
    public AuditQuestionEntity getQuestionByEntityId(String questionId) {

        if (questionId == null) {
            return null;
        }


        String statement = AuditQuestionEntity.getSqlStatementByEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{questionId});

        try {
            while (cursor.moveToNext()) {
                return new AuditQuestionEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;

    }

    /**
     * Requests programs from the start of the day of the first-position row's start date, sending
     * that row's server Id, with the default limit. With no programs, dateFrom is now and Id 0.
     * The pair is disabled, so lastProgramSync stays.
     */
    public Boolean downloadAuditPrograms() {
        HttpClient client = HttpClient.getInstance();
        Log.v("Sync315", "public Boolean downloadUp() {");
        if (this.activeCount == 0 && client.isOnline()) {
            Boolean result;

            Long totalRecordsLoaded = countAuditPrograms();
            Long lastId;
            // This local lastSyncDate shadows the field of the same name and only holds the
            // request date.
            Date lastSyncDate;
            DateFormat dateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            DateFormat dtWithTimeFormat = BaseEntity.getDateFormatWithTime2();
            String query;
            ValueFlagPair valueFlagPair;
            ArrayList queries;

            lastSyncDate = Calendar.getInstance().getTime();
            lastId = 0L;
            if (totalRecordsLoaded > 0) {

                AuditProgramEntity entity = this.getAuditProgramById(0L);
                lastSyncDate = DateRangeFilter.DateRanges.startOfDay(entity.ProgramStartDate);
                lastId = entity.Id;
                // Id 0 is what createNewAuditProgram gives a new local program. The row at
                // position 1 is used instead, which needs a second stored row.
                if (AppUtils.objectsEqual(lastId, 0L)) {
                    AuditProgramEntity futureEntity = getAuditProgramById(1L);

                    lastSyncDate = DateRangeFilter.DateRanges.startOfDay(futureEntity.ProgramStartDate);
                    lastId = futureEntity.Id;
                }
            }

            // The page size comes from DefaultListRequestLimit for module 11, 5 when unset.
            String url = String.format("&dateFrom=%s&Id=%s&limit=%s", dateFormat.format(lastSyncDate), lastId, ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 11L, 5L));
            valueFlagPair = new ValueFlagPair(url, Boolean.FALSE);
            queries = new ArrayList<>();
            queries.add(valueFlagPair);
            result = syncAuditPrograms(queries);

            return result;
        }
        return false;
    }

    /**
     * Returns the AnswerId of the first question lookup that matches the two bound values.
     * saveSectionsAndQuestions passes a QuestionId and a SectionId.
     */
    public Long getDefaultAnswerId(String programId, String questionId) {

        String sql = AuditQuestionLookupEntity.getSQLStatementForDefaultAnswer();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{programId, questionId});
        AuditQuestionLookupEntity item = null;

        try {
            if (cursor.moveToNext()) {
                item = new AuditQuestionLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return item != null ? item.AnswerId : null;
    }

    /**
     * Null or 0 returns null without a query; otherwise the question is found by program question
     * key.
     */
    public AuditQuestionEntity getQuestionById(Long questionId) {

        if (questionId == null || questionId == 0) {
            return null;
        }

        String statement = AuditQuestionEntity.selectStatementByQuestionPK();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{questionId.toString()});

        try {
            while (cursor.moveToNext()) {
                return new AuditQuestionEntity(cursor);
            }
        } finally {
            cursor.close();
        }


        return null;

    }

    private SyncHandler syncHandler;
    private boolean started = false;
    private int pendingCount = 0;

    public boolean updated = false;
    public ArrayList entities = new ArrayList<>();

    /**
     * Downloads all audit lookups in one response and swaps them in. Areas, categories, sub types,
     * sub and parent root causes, finding types, departments and guide notes have their own
     * parsers. Any other key that AuditLookupEntity.GetCodeForJsonName maps to a type becomes
     * generic lookup rows of that type, and unmapped keys are skipped.
     */
    public void syncAuditLookups() {

        Log.v(syncTag, "Sync Audit Lookups started");

        HttpClient apiClient = HttpClient.getInstance();

        // Checks isConnected rather than isOnline, and uses the count counter as the guard.
        if (this.count == 0 && apiClient.isConnected()) {

            this.count++;

            String url = String.format("%s%s", AppConfig.getInstance().getServerUrl(), "/papi/audits/lookups");
            Log.v(syncTag, "Sync Audit Lookups URL: " + url);

            apiClient.requestStream(url, new HttpClient.DownloadCallback() {

                private ArrayList items = new ArrayList();

                @Override
                public void onComplete(int i, String s, String s2) {
                    if (i == 200 && items != null && items.size() > 0) {
                        Intent intent = new Intent("com.quarivo.audit.notification.lookupsupdated");
                        LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                    }
                    AuditManager.setCount(AuditManager.this, AuditManager.getCount2(AuditManager.this) - 1);
                }

                @Override
                public void onResponse(int i, InputStream inputstream, String s) {

                    Log.v(syncTag, "Sync Audit Lookups: response received.");

                    if (i == 200) {

                        InputStreamReader isr = new InputStreamReader(inputstream);
                        JsonReader reader = new JsonReader(isr);

                        try {

                            reader.beginObject();

                            while (reader.hasNext()) {

                                String key = reader.nextName();

                                switch (key) {

                                    // ///////////////////////////////////
                                    // Area
                                    // ///////////////////////////////////
                                    case "AuditArea": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditAreaEntity entity = AuditAreaEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();

                                        break;

                                    }

                                    // ///////////////////////////////////
                                    // Category
                                    // ///////////////////////////////////
                                    case "AuditCategory": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditCategoryEntity entity = AuditCategoryEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();

                                        break;

                                    }

                                    // ///////////////////////////////////
                                    // Sub Types
                                    // ///////////////////////////////////
                                    case "AuditSubTypes": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {

                                            reader.beginObject();
                                            AuditSubTypeEntity entity = AuditSubTypeEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);

                                        }

                                        reader.endArray();
                                        break;
                                    }

                                    // ///////////////////////////////////
                                    // SubEHSSRootCause
                                    // ///////////////////////////////////
                                    case "SubEHSSRootCause": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditSubEHSSRootCauseEntity entity = AuditSubEHSSRootCauseEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();
                                        break;
                                    }

                                    // ///////////////////////////////////
                                    // ParentEHSSRootCause
                                    // ///////////////////////////////////
                                    case "ParentEHSSRootCause": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditParentEHSSRootCauseEntity entity = AuditParentEHSSRootCauseEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();

                                        break;
                                    }

                                    // ///////////////////////////////////
                                    // FindingType
                                    // ///////////////////////////////////
                                    case "FindingType": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditFindingTypeEntity entity = AuditFindingTypeEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();

                                        break;
                                    }

                                    // ///////////////////////////////////
                                    // Department
                                    // ///////////////////////////////////
                                    case "Department": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditDepartmentalEntity entity = AuditDepartmentalEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();

                                        break;
                                    }

                                    // ///////////////////////////////////
                                    // Guide Note Lookups
                                    // ///////////////////////////////////
                                    case "GuideNoteQuestions": {

                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            reader.beginObject();
                                            AuditQuestionGuideNoteEntity entity = AuditQuestionGuideNoteEntity.ParseFromJsonStream(reader);
                                            reader.endObject();
                                            this.items.add(entity);
                                        }

                                        reader.endArray();

                                        break;
                                    }

                                    // ///////////////////////////////////
                                    // Generic, we have logic for anything
                                    // not explicitly handled above.
                                    // ///////////////////////////////////
                                    default:

                                        // Generic rows read only Id, Description and IsActive;
                                        // other fields of each object are skipped.
                                        Long lookupType = AuditLookupEntity.GetCodeForJsonName(key);
                                        if (lookupType == null) {
                                            reader.skipValue();
                                            // continue moves on to the next key of the outer loop
                                            // after the value has been skipped.
                                            continue;
                                        }

                                        reader.beginArray();

                                        while (reader.hasNext()) {

                                            reader.beginObject();

                                            AuditLookupEntity entity = new AuditLookupEntity();
                                            entity.Type = lookupType;

                                            while (reader.hasNext()) {

                                                String name2 = reader.nextName();
                                                switch (name2) {
                                                    case "Id":
                                                        entity.Id = reader.nextLong();
                                                        break;
                                                    case "Description":
                                                        entity.Description = reader.nextString();
                                                        break;
                                                    case "IsActive":
                                                        entity.IsActive = reader.nextBoolean();
                                                        break;
                                                    default:
                                                        reader.skipValue();
                                                }
                                            }

                                            // A missing IsActive is stored as true.
                                            if (entity.IsActive == null) {
                                                entity.IsActive = true;
                                            }

                                            this.items.add(entity);
                                            reader.endObject();
                                        }
                                        reader.endArray();
                                        break;
                                }

                            }

                            reader.endObject();
                            reader.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("ModuleAuditManager", e.toString());
                        }

                        if (this.items != null && this.items.size() > 0) {

                            Log.v(syncTag, "Sync Audit Lookups, records prepared for DB: " + String.valueOf(this.items.size()));

                            // Ten tables are cleared just before the insert, and only when
                            // something parsed, so a failed download keeps the previous lookups.
                            DatabaseManager.getInstance().execSql(AuditLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditAreaEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditCategoryEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditSubEHSSRootCauseEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditParentEHSSRootCauseEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditFindingTypeEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditActionItemOwnersEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditDepartmentalEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditQuestionGuideNoteEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(AuditSubTypeEntity.getClearStatement());

                            Boolean result = DatabaseManager.getInstance().insertAll(this.items);
                            Log.v(syncTag, "Sync Audit Lookups Result of Insert Transaction: " + String.valueOf(result));
                        }

                    }

                }

            });
        }

    }

    /**
     * Requests protocols up to MaxId. The pair is disabled and applyMap false, so stored sections
     * stay and lastSyncDate does not move.
     */
    public Boolean downloadProtocolList() {

        HttpClient apiClient = HttpClient.getInstance();
        Log.v("Sync315", "public Boolean downloadUp() {");

        if (this.downloadState == 0 && apiClient.isConnected()) {

            Long maxId = 0L;

            Long lProtocolCount = this.countProtocols();
            if (lProtocolCount > 0) {

                // MaxId is the Id of the protocol lookup at position 0, or at position 1 when that
                // Id is 0; it is 0 when none is stored.
                AuditProtocolLookupEntity rec0 = this.loadProtocolLookup(0L, false);
                if (rec0 != null) {

                    maxId = rec0.Id;

                    //We want to sync the seed as well
                    if (AppUtils.objectsEqual(maxId, 0L)) {
                        AuditProtocolLookupEntity rec1 = this.loadProtocolLookup(1L, false);
                        maxId = rec1.Id;
                    }

                }

            }

            Timber.v("DownLoadDown ProtocolList %s", new Object[]{String.format("MaxId=%s", maxId)});

            // Unlike the other protocol downloads, this one sends MaxId rather than Id.
            ValueFlagPair pair = new ValueFlagPair(String.format("MaxId=%s", maxId), false);
            ArrayList list = new ArrayList();
            list.add(pair);

            return this.createAuditLookups(list, false);

        }

        return false;

    }

    /**
     * Returns the AnswerId of the first stored question matching the two bound values.
     * saveSectionsAndQuestions falls back to it when the question lookup has no default.
     */
    public Long getDefaultAnswerId2(String entityId, String sectionId) {

        String selectSql = AuditQuestionEntity.getSQLStatementForDefaultAnswer();
        String[] args = new String[]{entityId, sectionId};

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSql, args);
        AuditQuestionEntity rec = null;
        try {
            if (cursor.moveToNext()) {
                rec = new AuditQuestionEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return (rec != null ? rec.AnswerId : null);

    }

    /**
     * All three values are bound as text; the first matching question is returned, or null.
     */
    public AuditQuestionEntity getQuestionByIdAndSection(Long sectionId, Long questionId, String auditSectionId) {

        String selectSql = AuditQuestionEntity.getSQLStatementforQuesEntityByQuesIdAndSectionId();
        String[] args = new String[]{String.valueOf(sectionId), String.valueOf(questionId), auditSectionId};

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectSql, args);
        AuditQuestionEntity rec = null;
        try {
            if (cursor.moveToNext()) {
                rec = new AuditQuestionEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rec;

    }

    /**
     * Runs the layout update built from the finding's EntityId and the three values; addFindingPin
     * passes PinX, PinY and a layout file id.
     */
    public void updateFindingLayout(AuditFindingEntity entity, String auditEntityId, String findingName, Long audStatusLayoutPk) {

        String sqlUpdate = CommonLayoutEntity.updateFindingLayoutDetails(entity.EntityId, auditEntityId, findingName, audStatusLayoutPk);
        DatabaseManager.getInstance().execSql(sqlUpdate);

    }

    /**
     * Builds one answer per active answer lookup of each question, keyed to the question's
     * EntityId. Inactive lookups, or lookups with IsActive null, are skipped.
     */
    public ArrayList buildAnswers(ArrayList eligibleQuestionList) {

        ArrayList rtn = new ArrayList();
        ArrayList answerList;

        for (Object q : eligibleQuestionList) {

            AuditQuestionEntity question = (AuditQuestionEntity)q;
            answerList = getInstance().getAnswerLookups(question.Id);

            for (Object a : answerList) {

                AuditAnswersLookupEntity lookupEntity = (AuditAnswersLookupEntity)a;
                // Only active answer lookups become answer rows.
                if (lookupEntity.IsActive != null && lookupEntity.IsActive) {

                    AuditAnswerEntity answerEntity = new AuditAnswerEntity();
                    answerEntity.Id = lookupEntity.Id;
                    answerEntity.QuestionId = lookupEntity.QuestionId;
                    answerEntity.QuestionEntityId = question.EntityId;
                    answerEntity.Answer = lookupEntity.Answer;
                    answerEntity.ColorCode = lookupEntity.ColorCode;
                    answerEntity.Type = lookupEntity.Type;

                    rtn.add(answerEntity);

                }

            }

        }

        return rtn;
    }

    /**
     * Corporate programs use one code pair and all other types another; permCategory is passed to
     * hasPermissionLock.
     */
    public Boolean isEnabledForProgram(Long programType, String permCategory) {

        boolean bIsCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(programType);

        long formCode = bIsCorporate ? 110446L : 110447L;
        long formInstance = bIsCorporate ? 262L : 110399L;

        // AppUtils.isTrue turns the Boolean from SecurityProvider into the result.
        Boolean yn = SecurityProvider.getInstance().hasPermissionLock(formCode, permCategory, formInstance);
        return AppUtils.isTrue(yn);
    }

    /**
     * True only when a guide note row exists for the lookup id and the device is connected.
     */
    public boolean hasGuideNoteQuestion(Long auditQuestionLookupId) {

        AuditQuestionGuideNoteEntity rec = null;

        String sql = AuditQuestionGuideNoteEntity.getGuideNoteQuestionIdFromList();
        String[] args = new String[]{String.valueOf(auditQuestionLookupId)};

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            if (c.moveToNext()) {
                rec = new AuditQuestionGuideNoteEntity(c);
            }
        } finally {
            c.close();
        }

        return (rec != null && HttpClient.getInstance().isConnected());

    }

    /**
     * Stores now, converted by BaseEntity.dateToSQLite, as the program's perform date. saveFinding
     * calls it for new findings and saveSectionsAndQuestions on each save.
     */
    public void updatePerformDate(String auditEntityId) {

        Date today = new Date();
        BaseEntity.getDateFormatWithTimeWithUTC().format(today);

        String sql = AuditProgramEntity.getUpdatePerformDateSQLStatementByEntityId();

        String[] args = new String[]{String.valueOf(BaseEntity.dateToSQLite(today)), auditEntityId};
        DatabaseManager.getInstance().execSqlWithArgs(sql, args);
    }

    /**
     * For each section, creates one question per active question lookup, carrying the section's
     * program, EntityId, department and sub-type. PreviouslyAnswerId starts equal to the default
     * AnswerId.
     */
    public ArrayList buildQuestions(ArrayList auditSectionEntities) {

        ArrayList rtn = new ArrayList();
        ArrayList questionLookupList;

        for (Object q : auditSectionEntities) {

            AuditSectionEntity question = (AuditSectionEntity)q;
            questionLookupList = getInstance().getQuestionLookupsBySection(question.Id);

            for (Object l : questionLookupList) {

                AuditQuestionLookupEntity lookupEntity = (AuditQuestionLookupEntity)l;

                if (lookupEntity.IsActive != null && lookupEntity.IsActive) {

                    AuditQuestionEntity questionEntity = new AuditQuestionEntity();
                    questionEntity.Id = lookupEntity.Id;
                    questionEntity.AuditProgramEntityId = question.AuditProgramEntityId;
                    questionEntity.AuditSectionEntityId = question.EntityId;
                    questionEntity.QuestionId = lookupEntity.QuestionId;
                    questionEntity.QuestionTitle = lookupEntity.QuestionTitle;
                    questionEntity.QuestionComments = "";
                    questionEntity.SectionId = lookupEntity.SectionId;
                    questionEntity.DepartmentId = question.DepartmentId;
                    questionEntity.SubTypeDataId = question.SubTypeDataId;
                    questionEntity.SubTypeId = question.SubTypeId;
                    questionEntity.AnswerId = lookupEntity.AnswerId;
                    questionEntity.PreviouslyAnswerId = lookupEntity.AnswerId;
                    questionEntity.Sequence = lookupEntity.Sequence;
                    questionEntity.IsDependent = lookupEntity.IsDependent;
                    questionEntity.ParentQuestionId = lookupEntity.ParentQuestionId;
                    questionEntity.ParentAnswerId = lookupEntity.ParentAnswerId;
                    questionEntity.FreeTextResponseYN = lookupEntity.TextResponse;

                    // Non-dependent questions start loaded; dependent ones stay unloaded until
                    // markDependentQuestions loads them.
                    if (lookupEntity.IsDependent == 0) {
                        questionEntity.IsQuestionLoad = true;
                    }

                    rtn.add(questionEntity);
                }

            }

        }

        return rtn;
    }

    /**
     * True when at least one finding is stored for that question entity id.
     */
    public boolean hasFindingForQuestion(String auditQuestionEntityId) {

        AuditFindingEntity rec = null;

        String sql = AuditFindingEntity.selectStatementByQuestionEntityId();
        String[] args = new String[]{auditQuestionEntityId};

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            if (c.moveToNext()) {
                rec = new AuditFindingEntity(c);
            }
        } finally {
            c.close();
        }

        return (rec != null);

    }

    /**
     * Filters by SubTypeValueId only when it is non-zero. When several rows match, the last one
     * read is returned.
     */
    public AuditStatusLookupsEntity getStatusLookup(Long id, Long subTypeValueId, String programUId) {

        String query = "SELECT * from AuditStatusLookup where Id= ? and ProgramUId = ?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(programUId)};
        // The wider query is kept for a null or 0 sub-type value, so any sub-type's row can be
        // returned.
        if (subTypeValueId != null && subTypeValueId != 0) {
            query = "SELECT * from AuditStatusLookup where Id= ? and ProgramUId = ? and SubTypeValueId= ?";
            args = new String[]{String.valueOf(id), String.valueOf(programUId), String.valueOf(subTypeValueId)};
        }

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, args);

        AuditStatusLookupsEntity rec = null;
        try {
            // The loop keeps the last row, not the first.
            while (cursor.moveToNext()) {
                rec = new AuditStatusLookupsEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rec;
    }

    /**
     * True when at least one finding has that program question key.
     */
    public boolean hasFindingByQuestionPk(Long questionId) {

        AuditFindingEntity rec = null;

        String sql = AuditFindingEntity.selectStatementByQuestionPK();
        String[] args = new String[]{String.valueOf(questionId)};

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            if (c.moveToNext()) {
                rec = new AuditFindingEntity(c);
            }
        } finally {
            c.close();
        }

        return (rec != null);

    }

    /**
     * Same as getStatusLookup, but filters on the SubTypeDataId column.
     */
    public AuditStatusLookupsEntity getStatusLookupBySubType(Long id, Long subTypeDataId, String programUId) {

        String query = "SELECT * from AuditStatusLookup where Id= ? and ProgramUId = ?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(programUId)};
        if (subTypeDataId != null && subTypeDataId != 0) {
            query = "SELECT * from AuditStatusLookup where Id= ? and ProgramUId = ? and SubTypeDataId= ?";
            args = new String[]{String.valueOf(id), String.valueOf(programUId), String.valueOf(subTypeDataId)};
        }

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, args);

        AuditStatusLookupsEntity rec = null;
        try {
            while (cursor.moveToNext()) {
                rec = new AuditStatusLookupsEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rec;
    }

    /**
     * id must not be null, because toString is called on it.
     */
    public AuditActionItemOwnersEntity getActionItemOwner(Long id) {

        String sql = AuditActionItemOwnersEntity.selectStatementById();
        String[] args = new String[]{id.toString()};

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        AuditActionItemOwnersEntity rec = null;

        try {
            if (cursor.moveToNext()) {
                rec = new AuditActionItemOwnersEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rec;

    }

    /**
     * Binds the value into the id-with-filter select. updateFindingDueDate and assignFindingId
     * pass their identifiers here.
     */
    public AuditFindingEntity getFindingByFilter(String programMapId) {

        String sql = AuditFindingEntity.selectStatementByIdWithFilter(null);
        String[] args = new String[]{programMapId};

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        AuditFindingEntity rec = null;

        try {
            if (cursor.moveToNext()) {
                rec = new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rec;

    }

    /**
     * Looks up the status's Sequence, 0 when missing, and returns the CanPerform of the first
     * program row with that sequence. Any row sharing the sequence decides, not necessarily the
     * status itself.
     */
    public boolean canPerformStatus(String statusId, String programUID) {

        Boolean canPerform = false;

        String query = "select Sequence from AuditStatusLookup where Id=? and ProgramUId =? ";

        Long status = queryFirstLongWithArgs(query, new String[]{String.valueOf(statusId), String.valueOf(programUID)});
        if (status == null) {
            status = 0L;
        }

        // Only CanPerform equal to 1 counts as true.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs("select CanPerform from AuditStatusLookup  where Sequence=?  and ProgramUId =?",
                new String[]{String.valueOf(status), String.valueOf(programUID)});

        try {
            if (cursor.moveToNext()) {
                canPerform = cursor.getInt(0) == 1;
            }
        } finally {
            cursor.close();
        }
        return canPerform;
    }

    /**
     * A null type counts as 0 and accepts either permission; corporate and site types need their
     * own, and other types get false.
     */
    public boolean isAuditTypeEnabled(Long type) {

        if (type == null) {
            type = 0L;
        }
        boolean ehsPlusSetup = SecurityProvider.getInstance().hasPermission(SecureSettings.corporateAuditFormCode, 11L, 272L);
        boolean ehsPlusExecute = SecurityProvider.getInstance().hasPermission(SecureSettings.siteAuditFormCode, 11L, 110417L);

        boolean bIsCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(type);
        boolean bIsSite = AuditProgramEntity.TYPE_SITE.equals(type);

        if (type == 0) {
            return ehsPlusSetup || ehsPlusExecute;
        }

        if (bIsCorporate) {
            return ehsPlusSetup;
        }

        if (bIsSite) {
            return ehsPlusExecute;
        }

        return false;

    }

    /**
     * Returns the first finding with that finding id, or null.
     */
    public AuditFindingEntity getFindingById(String findingId) {

        AuditFindingEntity rec = null;

        String sql = AuditFindingEntity.selectStatementByFindingId();
        String[] args = new String[]{findingId};

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            if (c.moveToNext()) {
                rec = new AuditFindingEntity(c);
            }
        } finally {
            c.close();
        }

        return rec;

    }

    /**
     * True when any row at the next sequence cannot be performed. For example, a status at
     * Sequence 1 with next rows at Sequence 2 having CanPerform 1 and 0 gives true. It is false
     * when the status has no row or no next row.
     */
    public boolean isNextStatusBlocked(String statusId, String programUId) {

        Boolean isNextBlocked = false;

        String query = "select Sequence from AuditStatusLookup where ProgramUId=? and Id =?";

        Long sequence = queryFirstLongWithArgs(query, new String[]{String.valueOf(programUId), String.valueOf(statusId)});
        if (sequence == null) {
            return false;
        }
        sequence = sequence + 1L;

        // Each row is read as a status lookup to get canPerform; every row is checked.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs("select CanPerform from AuditStatusLookup  where Sequence=?  and ProgramUId =?",
                new String[]{String.valueOf(sequence), String.valueOf(programUId)});

        try {
            while (cursor.moveToNext()) {
                AuditStatusLookupsEntity rec = new AuditStatusLookupsEntity(cursor);
                if (rec.canPerform != true) {
                    isNextBlocked = true;
                }
            }
        } finally {
            cursor.close();
        }

        return isNextBlocked;
    }

    /**
     * answerId must not be null, because toString is called on it.
     */
    public AuditAnswerEntity getAnswer(Long answerId, String questionEntityId) {

        AuditAnswerEntity rtn = null;
        String sql = AuditAnswerEntity.getSQLStatementByIdAndQuestionId();
        String[] args = new String[]{answerId.toString(), questionEntityId};

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            if (cursor.moveToNext()) {
                rtn = new AuditAnswerEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rtn;

    }

    /*
     * ###################################
     * Finding Functions (Audit)
     */
    public AuditFindingEntity getFindingByPk(Long id) {

        AuditFindingEntity rec = null;

        String sql = AuditFindingEntity.selectStatementById();
        String[] args = new String[]{String.valueOf(id)};

        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);

        try {
            if (c.moveToNext()) {
                rec = new AuditFindingEntity(c);
            }
        } finally {
            c.close();
        }

        return rec;

    }

    /**
     * Returns every sub-type row of the program; a null id gives an empty list without a query.
     */
    public ArrayList getSubTypeDataList(String entityId) {

        ArrayList rtn = new ArrayList();
        if (entityId != null) {

            String _entityId = SubTypeDataEntity.getSQLStatementListByAuditEntityId();
            String[] whereArgs = new String[]{entityId};

            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(_entityId, whereArgs);
            SubTypeDataEntity rec = null;

            try {
                while (cursor.moveToNext()) {
                    rec = new SubTypeDataEntity(cursor);
                    rtn.add(rec);
                }
            } finally {
                cursor.close();

            }

        }

        return rtn;

    }

    /** Whether the audit program with this entity id is held on the device. */
    public boolean isAuditRecord(String auditId) {
        return auditId != null && getProgram(auditId) != null;
    }

    /** Whether the audit program is held on the device together with this sub-type data row. */
    public boolean isAuditSubRecord(String auditId, Long subTypeDataId) {
        if (!isAuditRecord(auditId)) {
            return false;
        }
        // Only the presence of a row matters; no columns are read.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                "Select 1 from auditsubTypeDatas WHERE AuditProgramEntityId=? and SubTypeDataId = ?",
                new String[] {auditId, String.valueOf(subTypeDataId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the module setting key whose value is the sub-type's current status id. It returns
     * true only for CALastProgramStatus.
     */
    public boolean isLastProgramStatus(String auditId, Long subtypeDataId) {
        if (auditId != null) {
            final StringBuilder query = new StringBuilder();
            query.append("Select ms.Key from modulesettings ms ");
            query.append(" INNER JOIN auditsubTypeDatas au ON ");
            query.append(" ms.Value = au.SubTypeProgramStatusID");
            query.append(" WHERE au.AuditProgramEntityId=?");
            query.append(" and au.SubTypeDataId = ?");
            query.append(" and module='11'");
            Cursor cursor = DatabaseManager.getInstance().
                    rawQueryWithArgs(query.toString(),
                            new String[] {auditId, String.valueOf(subtypeDataId)});
            String status = null;
            try {
                // With several settings on the same value, the last key read decides.
                while (cursor.moveToNext()) {
                    status = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }

            if (status != null && status.equalsIgnoreCase("CALastProgramStatus"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Same pattern as getResponsiblePersonsByUserIds. Each id is bound with the fixed value
     * 110402, and the first row becomes a lead auditor.
     */
    public ArrayList<AuditLeadAuditorsEntity> getLeadAuditors(ArrayList<String> departaments) {
        final ArrayList<AuditLeadAuditorsEntity> leadAuditors = new ArrayList<>();
        if (departaments != null) {
            for (String departamentId : departaments) {
                final Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                        UserByPermissionEntity.Companion.getSQLStatementListByProgramTypeId(),
                        new String[] {String.valueOf(departamentId),
                                String.valueOf(110402)});
                try {
                    if (cursor.moveToNext()) {
                        final UserByPermissionEntity auditor =
                                new UserByPermissionEntity(cursor);
                        final AuditLeadAuditorsEntity leadAuditor =
                                new AuditLeadAuditorsEntity();
                        leadAuditor.Id = auditor.getId();
                        leadAuditor.Description = auditor.getDescription();
                        leadAuditors.add(leadAuditor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return leadAuditors;
    }

    /**
     * this util method allows you to determine whether the entity can be added or editable. The
     * parameter can be the type of audit e.g. corporate or executive
     *
     * @return flag whether the entity can be created and whether it can be edited
     */
    public Boolean hasProgramPermission(final Long typeId) {
        // createFindingForQuestion stores this as the finding's CanClose.
        final boolean isCorporate =
                AuditProgramEntity.TYPE_CORPORATE.equals(typeId);
        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate
                        ? 271L
                        : 110416L,
                11L,
                isCorporate ? 267L
                        : 110412L
        ));
    }

    /**
     * Locked when the program's status maps to LockQuestionnaireStatusKeyValue. Otherwise
     * LockQuestionnaireResponseYN must be 1. Then, if the status maps to no module setting, its
     * AuditStatusLookup description decides: any description other than the first and last status
     * keys locks. A status mapped to another key gives false.
     */
    public boolean isQuestionnaireLocked2(String entityId) {
        final StringBuilder query = new StringBuilder();
        query.append("Select ms.Key from modulesettings ms ");
        query.append(" INNER JOIN auditprogram au ON ");
        query.append(" ms.Value = au.ProgramStatusId");
        query.append(" WHERE au.EntityId=?");
        query.append(" and module='11'");
        Cursor cursor = DatabaseManager.getInstance().
                rawQueryWithArgs(query.toString(), new String[] {String.valueOf(entityId)});
        String status = null;
        try {
            if (cursor.moveToNext()) {
                status = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (status != null && status.equalsIgnoreCase("LockQuestionnaireStatusKeyValue"))
            return true;

        // Without the response lock flag, only a direct lock key could lock the program.
        if (!isQuestionnaireLocked(entityId)) {
            return false;
        }

        // no module setting matched: fall back to the status lookup description
        if (status == null) {
            final StringBuilder query1 = new StringBuilder();
            query1.append("Select asl.Description from AuditStatusLookup asl ");
            query1.append(" INNER JOIN ");
            query1.append(" auditprogram au ON ");
            query1.append(" asl.Id = au.ProgramStatusId ");
            query1.append(" WHERE au.EntityId=?");
            Cursor cursor1 = DatabaseManager.getInstance().
                    rawQueryWithArgs(query1.toString(), new String[] {String.valueOf(entityId)});
            try {
                while (cursor1.moveToNext()) {
                    status = cursor1.getString(0);
                }
            } finally {
                cursor1.close();
            }

            // The description is compared with the setting key names, so a custom status
            // description locks.
            if (status != null && !status.equalsIgnoreCase("CAFirstProgramStatus")
                    && !status.equalsIgnoreCase("CALastProgramStatus"))
                return true;
        }
        return false;
    }

    /**
     * Resolves the status id configured under key for lookup type auditProgramStatus, 0 when
     * missing, and writes it to every sub-type row of the program. The key is escaped; the type
     * and ids are placed into the SQL text.
     */
    public void updateSubTypeStatus(AuditProgramEntity currentProgram, String key, int auditProgramStatus) {
        String querry = "SELECT au.id FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key="
                + DatabaseUtils.sqlEscapeString(String.valueOf(key)) + " AND au.Type='" + auditProgramStatus + "'";
        final Long subTypeDataStatusId = queryFirstLong(querry);
        ArrayList<SubTypeDataEntity> list = getSubTypeDataList(currentProgram.EntityId);
        for (SubTypeDataEntity subTypeData : list) {
            String sql = "UPDATE auditsubTypeDatas SET SubTypeProgramStatusID ='" + subTypeDataStatusId + "' "
                    + " WHERE AuditProgramEntityId = " + DatabaseUtils.sqlEscapeString(String.valueOf(currentProgram.EntityId))
                    + "and SubTypeDataId = '" + subTypeData.SubTypeDataId + "'";
            DatabaseManager.getInstance().execSql(sql);
        }
    }

    /**
     * Binds the question id with the fixed value "1" and returns every answer lookup; a null id
     * gives an empty list.
     */
    public ArrayList<AuditAnswersLookupEntity> getAnswerLookups(Long questionId) {
        final ArrayList<AuditAnswersLookupEntity> list =
                new ArrayList<>();
        if (questionId != null) {
            final Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                    AuditAnswersLookupEntity.getSQLStatementListByQuestionId(),
                    new String[] {String.valueOf(questionId), "1"});
            try {
                while (cursor.moveToNext()) {
                    final AuditAnswersLookupEntity answerLookup =
                            new AuditAnswersLookupEntity(cursor);
                    list.add(answerLookup);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Each id must parse as a Long. 0 is skipped, and users without a non-empty description are
     * skipped, so only named users become closed-by rows.
     */
    public ArrayList<AuditFindingClosedByEntity> getClosedByList(
            ArrayList<String> closedByUserIds, String findingId) {
        final ArrayList<AuditFindingClosedByEntity> list =
                new ArrayList<>();
        if (closedByUserIds != null) {
            for (String closedById : closedByUserIds) {
                final Long userId = Long.valueOf(closedById);
                if (userId == 0) {
                    continue;
                }
                final UserByPermissionEntity closedBy =
                        AuditManager.getInstance().getUserById(userId);
                if (closedBy != null) {
                    final String closedByName = closedBy.getDescription();
                    if (closedByName != null && !closedByName.isEmpty()) {
                        final AuditFindingClosedByEntity auditClosedBy =
                                new AuditFindingClosedByEntity();
                        auditClosedBy.Id = userId;
                        auditClosedBy.AuditFindingEntityId =
                                findingId;
                        auditClosedBy.Description = closedByName;
                        list.add(auditClosedBy);
                    }
                }
            }
        }
        return list;
    }

    /**
     * A section that is not applicable counts as complete. With responsedOnly, the
     * dependency-marked count of answered choice questions is compared with the stored count for
     * the section's sub-type. Otherwise the loaded questions in MainActivity's list are compared
     * with the stored answered ones. For example, 6 loaded and 6 answered is complete. A null
     * section gives false.
     */
    public boolean isSectionComplete(final AuditSectionEntity section,
                                     final Boolean responsedOnly) {
        boolean isComplete = false;
        if (section != null) {
            Long recordsCount = 0L;
            Long loadedCount = 0L;
            if (responsedOnly) {
                //the records count should match the number of questionaire questions
                recordsCount = (long) countAnsweredQuestions(section, true);
                loadedCount = queryFirstLong("SELECT COUNT(*) AS Num FROM auditquestion WHERE AuditSectionEntityId="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(section.EntityId)) + " AND SubTypeDataId=" + section.SubTypeDataId + " AND AnswerId>0 AND IsResponded=1");
            } else {
                recordsCount = (long) countLoadedQuestions(section, false);
                loadedCount = queryFirstLong("SELECT COUNT(*) AS Num FROM auditquestion WHERE ( AuditSectionEntityId="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(section.EntityId)) + " AND  IsQuestionCommentMandatoryYN=0  and  ((AnswerId>0 and IsResponded=1)"
                        + " or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1)))");
            }

            // Counts must be equal, not merely at least as high.
            if (!section.SectionApplicability || recordsCount.equals(loadedCount)) {
                isComplete = true;
            } else {
                isComplete = false;
            }
        }
        return isComplete;
    }

    /**
     * Binds the program entity id and returns every department row; a null id gives an empty list
     * without a query.
     */
    public ArrayList<AuditDepartmentEntity> getDepartments(String programId) {
        final ArrayList<AuditDepartmentEntity> list =
                new ArrayList<>();
        if (programId != null) {
            final Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(
                    AuditDepartmentEntity.getSQLStatementListByAuditEntityId(),
                    new String[] {programId});
            try {
                while (cursor.moveToNext()) {
                    final AuditDepartmentEntity department =
                            new AuditDepartmentEntity(cursor);
                    list.add(department);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * this util method allows you to determine whether the entity can be added or editable.
     * The parameter can be the type of audit e.g. corporate or executive
     *
     * @return flag whether the entity can be created and whether it can be edited
     */
    public boolean hasAuditPermission(Long typeId) {
        // createFindingForQuestion stores this as the finding's CanClosureDueDate.
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(typeId);

        return AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate
                        ? 110393L
                        : 110427L,
                11L,
                isCorporate ? 267L
                        : 110412L));
    }

    /**
     * A program with a sub-type is complete only when every sub-type row is at its last status and
     * the program is locked on close; with no sub-type rows the result is true. Without a
     * sub-type, canEditAudit decides.
     */
    public boolean isProgramComplete(String auditProgramEntityId) {
        final Long subTypeId =
                queryFirstLong("select SubTypeId from auditprogram where EntityId="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(auditProgramEntityId)));
        ArrayList<Long> ids = new ArrayList<>();
        if (subTypeId != null && subTypeId != 0) {
            String subTypeDataQuery = "select SubTypeDataId from  auditsubTypeDatas where AuditProgramEntityId =?";
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(subTypeDataQuery,
                    new String[] {String.valueOf(auditProgramEntityId)});
            try {
                while (cursor.moveToNext()) {
                    ids.add((long) (cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
            // The first sub-type row not at its last status ends the check with false.
            for (Long id : ids) {
                if (!canEditFinding(auditProgramEntityId, id))
                    return false;
            }
            return true;
        } else {
            if (canEditAudit(auditProgramEntityId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Binds the program entity id and returns every acknowledgement row.
     */
    public ArrayList<AuditAcknowledgeDetailsEntity> getAcknowledgeDetails(String aProgramEntityID) {
        ArrayList<AuditAcknowledgeDetailsEntity> details = new ArrayList<>();
        String query = AuditAcknowledgeDetailsEntity.getSQLStatementListByProgramEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{aProgramEntityID});
        try {
            while (cursor.moveToNext()) {
                details.add(new AuditAcknowledgeDetailsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return details;
    }

    /**
     * Returns the finding at that position in the filtered list, or null.
     */
    public AuditFindingEntity getFindingByIndex(Long position, FindingQuery findingQ){
        String query = AuditFindingEntity.selectStatementByIndexWithFilter(position, findingQ);
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            while (cursor.moveToNext()) {
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The entry type picks the lookup source: 1000 reads department lookups, 1001 employees, 1002
     * assets and 1003 contractors. Other types, and an empty or null id list, give an empty list.
     * Ids with no row are skipped. For employees, DeptHierarchy holds the EmployeeID.
     */
    public ArrayList<SubTypeDataEntity> buildSubTypeData(Long anEntryType, String anAuditProgramEntityID, ArrayList<String> anIdList){
        ArrayList<SubTypeDataEntity> subTypeDataEntities = new ArrayList<>();
        if(anIdList!=null && anIdList.size()>0){
            if(anEntryType.longValue() == 1000){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = DepartmentsListEntity.getDepartmentLookupsFromList();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            DepartmentsListEntity deptListEntity = new DepartmentsListEntity(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = deptListEntity.Id;
                            entity.SubTypeDataName = deptListEntity.Description;
                            entity.DeptHierarchy = deptListEntity.Hierarchy;
                            subTypeDataEntities.add(entity);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else if(anEntryType.longValue() == 1001){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = EmployeeEntityByLocation.getEmployeesByName();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            EmployeeEntityByLocation empLocEntity = new EmployeeEntityByLocation(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = empLocEntity.Id;
                            entity.SubTypeDataName = empLocEntity.Description;
                            entity.DeptHierarchy = empLocEntity.EmployeeID;
                            subTypeDataEntities.add(entity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            } else if(anEntryType.longValue() == 1002){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = AssetLookupEntity.getAssetLookupsFromList();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            AssetLookupEntity assetLookupEntity = new AssetLookupEntity(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = assetLookupEntity.Id;
                            entity.SubTypeDataName = assetLookupEntity.Description;
                            entity.DeptHierarchy = assetLookupEntity.Hierarchy;
                            subTypeDataEntities.add(entity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            } else if(anEntryType.longValue() == 1003){
                for(String id : anIdList){
                    String[] stringId = {id};
                    String query = IMSEmployeeContractorLookupEntity.getContractorLookupsFromList();
                    Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, stringId);
                    try {
                        if (cursor.moveToNext()) {
                            IMSEmployeeContractorLookupEntity empLocEntity = new IMSEmployeeContractorLookupEntity(cursor);
                            SubTypeDataEntity entity = new SubTypeDataEntity();
                            entity.AuditProgramEntityId = anAuditProgramEntityID;
                            entity.SubTypeDataId = empLocEntity.Id;
                            entity.SubTypeDataName = empLocEntity.Description;
                            entity.DeptHierarchy = empLocEntity.Hierarchy;
                            subTypeDataEntities.add(entity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return subTypeDataEntities;
    }

    /**
     * Binds the type id and returns every additional employee row; a null id gives an empty list.
     */
    public ArrayList<AuditAdditionalEmployees> getAdditionalEmployeesByProgramTypeId(String typeId){
        ArrayList<AuditAdditionalEmployees> contrList = new ArrayList<>();
        if(typeId != null) {
            String query = AuditAdditionalEmployees.getSQLStatementListByProgramTypeId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{typeId});
            try {
                while (cursor.moveToNext()) {
                    contrList.add(new AuditAdditionalEmployees(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return  contrList;
    }

    // look up the finding by question PK, or else by question, section, sub type and program
    public AuditFindingEntity getFindingForQuestion(AuditQuestionEntity question) {
        // By program question key, the answer is matched too, except for free text. By the other
        // fields, the answer id is bound as well.
        if(question!=null && question.ProgramQuestionPK!=null && question.ProgramQuestionPK!=0){
            return AuditManager.getInstance().getFindingByQuestionAndAnswer(question.ProgramQuestionPK, question.AnswerId, question.FreeTextResponseYN);
        } else if(question!=null && question.Id!=null && question.SectionId!=null && question.QuestionId!=null && question.SubTypeDataId!=null && question.AuditProgramEntityId!=null){
            return AuditManager.getInstance().getFindingByQuestionSectionDepartmentProgram(question.Id, question.SectionId, question.SubTypeDataId, question.AuditProgramEntityId, question.AnswerId);
        }
        return null;
    }

    /**
     * Returns the first column of the first matching sub-type row, or null.
     */
    public String getSubTypeDataName(String programEntityId, String subTypeDataId){
        String query = SubTypeDataEntity.getSubTypeDataEntityByProgramIdAndSubTypeDataId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{programEntityId, subTypeDataId});
        try {
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Each id is bound to the employees-by-name statement, and the first row per id becomes an
     * additional employee with Id and Description.
     */
    public ArrayList<AuditAdditionalEmployees> getAdditionalEmployeesByNames(ArrayList<String> ids) {
        ArrayList<AuditAdditionalEmployees> contrList = new ArrayList<>();
        if(ids!=null) {
            for (String id : ids) {
                String query = EmployeeEntityByLocation.getEmployeesByName();
                Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
                try {
                    if (cursor.moveToNext()) {
                        EmployeeEntityByLocation empLocEntity = new EmployeeEntityByLocation(cursor);
                        AuditAdditionalEmployees entity = new AuditAdditionalEmployees();
                        entity.Id = empLocEntity.Id;
                        entity.Description = empLocEntity.Description;
                        contrList.add(entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return  contrList;
    }

    /**
     * Like getFindingForQuestion, but the answer is not used. It matches by key through
     * getFindingByQuestionPKOrAnswer, otherwise by the question fields and the question's
     * EntityId.
     */
    public  AuditFindingEntity getFindingForQuestionByEntity(AuditQuestionEntity question) {
        if(question!=null && question.ProgramQuestionPK!=null && question.ProgramQuestionPK!=0){
            return AuditManager.getInstance().getFindingByQuestionPKOrAnswer(question.ProgramQuestionPK, question.FreeTextResponseYN);
        } else if(question!=null && question.Id!=null && question.SectionId!=null && question.QuestionId!=null && question.SubTypeDataId!=null && question.AuditProgramEntityId!=null){
            return AuditManager.getInstance().getFindingByQuestionSectionDepartmentProgramQuestion(question.Id, question.SectionId, question.SubTypeDataId, question.AuditProgramEntityId, question.EntityId);
        }
        return null;
    }

    /**
     * Counts questions of the section and its sub-type that are loaded, not free text, and have a
     * positive AnswerId, in an applicable section. With getAuditQuestions, the program's stored
     * questions are read and dependency-marked first; otherwise MainActivity's list is used as it
     * is.
     */
    public int countAnsweredQuestions(AuditSectionEntity section, boolean getAuditQuestions){
        int counter = 0;
        ArrayList<AuditQuestionEntity> auditDAP = getAuditQuestions ? markDependentQuestions(section, getQuestionsByAudit(section.AuditProgramEntityId)) : MainActivity.getDapList();
        for(AuditQuestionEntity question : auditDAP){
            if(!AppUtils.objectsEqual(question.SectionId, section.Id)) continue;
            else if(AppUtils.objectsEqual(question.SubTypeDataId, section.SubTypeDataId) && question.IsQuestionLoad.equals(Boolean.TRUE) && !question.FreeTextResponseYN && section.SectionApplicability && question.AnswerId>0) counter++;
        }
        return counter;
    }

    /**
     * Returns null when either value is null or no area matches.
     */
    public AuditAreaEntity getAuditArea(Long auditsValue, Long auditLookupsPk){
        AuditAreaEntity area = null;
        if(auditsValue != null && auditLookupsPk != null){
            String query = AuditAreaEntity.getSQLStatementListByCategoryIdAndAuditAreaId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(auditsValue), String.valueOf(auditLookupsPk)});
            try {
                if (cursor.moveToNext())
                    area = new AuditAreaEntity(cursor);
            } finally {
                cursor.close();
            }
        }

        return area;
    }

    public AuditFindingEntity getFindingByQuestionEntityId(String entityId){
        String query = AuditFindingEntity.selectStatementByQuestionEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Counts loaded questions of the section and sub-type, taken from the same two sources as
     * countAnsweredQuestions.
     */
    public int countLoadedQuestions(AuditSectionEntity section, boolean getAuditQuestions){
        int counter = 0;
        ArrayList<AuditQuestionEntity> auditDAP = getAuditQuestions ? markDependentQuestions(section, getQuestionsByAudit(section.AuditProgramEntityId)) : MainActivity.getDapList();
        for(AuditQuestionEntity question : auditDAP){
            if(!AppUtils.objectsEqual(question.SectionId, section.Id)) continue;
            else if(AppUtils.objectsEqual(question.SubTypeDataId, section.SubTypeDataId) && question.IsQuestionLoad.equals(Boolean.TRUE)) counter++;
        }
        return counter;
    }

    /**
     * Only the program type is null-checked; the category id is bound as text.
     */
    public AuditCategoryEntity getAuditCategory(Long programTypeValue, Long auditCategoryPk){
        AuditCategoryEntity category = null;
        if(programTypeValue != null){
            String query = AuditCategoryEntity.getSQLStatementListByProgramTypeIdAndCategoryId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(programTypeValue), String.valueOf(auditCategoryPk)});
            try {
                if (cursor.moveToNext())
                    category = new AuditCategoryEntity(cursor);
            } finally {
                cursor.close();
            }
        }
        return category;
    }

    /**
     * All five values are bound as text, so a null becomes "null". The first match is returned.
     */
    public AuditFindingEntity getFindingByQuestionSectionDepartmentProgram(Long questionId, Long sectionId, Long departmentId, String auditProgramEntityId, Long answerId) {
        String findingQuery = AuditFindingEntity.getSqlStatementForQuestionIdSectionIdDepartmentIdAndAuditProgramEntityId();
        Cursor findingCursor = DatabaseManager.getInstance().rawQueryWithArgs(findingQuery, new String[]{String.valueOf(questionId), String.valueOf(sectionId), String.valueOf(departmentId), String.valueOf(auditProgramEntityId), String.valueOf(answerId)});
        try {
            while (findingCursor.moveToNext()){
                return new AuditFindingEntity(findingCursor);
            }
        } finally {
            findingCursor.close();
        }
        return null;
    }

    /**
     * Returns 0 when no last status is configured.
     */
    public Long getLastProgramStatusId(){
        return queryFirstLong("SELECT au.Id FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CALastProgramStatus' AND au.Type='6'");
    }

    public AuditFindingEntity getFindingByQuestionSectionDepartmentProgramQuestion(Long questionId, Long sectionId, Long departmentId, String auditProgramEntityId, String auditProgramQuestionEntityId) {
        String findingQuery = AuditFindingEntity.getSqlStatementForQuestionIdSectionIdDepartmentIdAndAuditProgramQuestionEntityId();
        Cursor findingCursor = DatabaseManager.getInstance().rawQueryWithArgs(findingQuery, new String[]{String.valueOf(questionId), String.valueOf(sectionId), String.valueOf(departmentId), String.valueOf(auditProgramEntityId), String.valueOf(auditProgramQuestionEntityId)});
        try {
            while (findingCursor.moveToNext()){
                return new AuditFindingEntity(findingCursor);
            }
        } finally {
            findingCursor.close();
        }
        return null;
    }

    // check if the given program status is the last one
    public boolean isLastProgramStatus(Long currentProgStatusPk){
        // The status id goes into the SQL text, and the last matching key decides.
        String query = "SELECT ms.Key FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Value='"+currentProgStatusPk+"' AND au.Type='6'";
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        String key = null;
        try {
            while (cursor.moveToNext()){
                key = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return key != null && key.equalsIgnoreCase("CALastProgramStatus");
    }

    /**
     * Returns the description of the configured last status, or null; getAutoCloseStatus shows it.
     */
    public String getLastProgramStatusDescription(){
        String query = "SELECT au.Description FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Key='CALastProgramStatus' AND au.Type='6'";
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        String value = null;
        try {
            while (cursor.moveToNext()){
                value = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * Returns the first finding with that program question key, or null.
     */
    public AuditFindingEntity getFindingByQuestionPK(Long questionPk){
        String query = AuditFindingEntity.selectStatementByQuestionPK();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        try {
            while (cursor.moveToNext()){
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // check if subtype is locked
    public boolean isSubTypeLocked(String auditProgramEntityID, Long subTypeDataPk) {
        // Same rules as isQuestionnaireLocked2, but using the sub-type's status id from
        // auditsubTypeDatas. A key other than the lock key, once found, gives false.
        boolean locked = false;
        if (auditProgramEntityID != null) {
            String query = "Select ms.Key from modulesettings ms  INNER JOIN auditsubTypeDatas au ON  ms.Value = au.SubTypeProgramStatusID WHERE au.AuditProgramEntityId=? and au.SubTypeDataId = ? and module='11'";
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{auditProgramEntityID, String.valueOf(subTypeDataPk)});
            String key = null;
            try {
                while (cursor.moveToNext()){
                    key = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            // A direct lock key wins without checking the program's response lock flag.
            if(key != null && key.equalsIgnoreCase("LockQuestionnaireStatusKeyValue")){
                locked = true;
            } else if(isQuestionnaireLocked(auditProgramEntityID)) {
                if(key == null){ // If NULL check the description
                    String query1 = "Select asl.Description from AuditStatusLookup asl  INNER JOIN auditsubTypeDatas au ON  asl.Id = au.SubTypeProgramStatusID  WHERE au.AuditProgramEntityId=? and au.SubTypeDataId = ?";
                    Cursor cursor1 = DatabaseManager.getInstance().rawQueryWithArgs(query1, new String[]{auditProgramEntityID, String.valueOf(subTypeDataPk)});
                    try {
                        while (cursor1.moveToNext()){
                            key = cursor1.getString(0);
                        }
                    } finally {
                        cursor1.close();
                    }
                    if(key != null && !key.equalsIgnoreCase("CAFirstProgramStatus") && !key.equalsIgnoreCase("CALastProgramStatus")){
                        locked = true;
                    }
                }
            }
            return locked;
        }
        return locked;
    }

    /**
     * Binds the type id and returns every contractor row; a null id gives an empty list.
     */
    public ArrayList<AuditContractors> getContractorsByProgramTypeId(String typeId){
        ArrayList<AuditContractors> contrList = new ArrayList<>();
        if(typeId != null) {
            String query = AuditContractors.getSQLStatementListByProgramTypeId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{typeId});
            try {
                while (cursor.moveToNext()) {
                    contrList.add(new AuditContractors(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return  contrList;
    }

    /**
     * Both branches run the same key-only query, so freeText does not change the result.
     */
    public AuditFindingEntity getFindingByQuestionPKOrAnswer(Long questionPk, boolean freeText) {
        String query;
        Cursor cursor;
        if(freeText){
            query = AuditFindingEntity.selectStatementByQuestionPK();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        } else {
            query = AuditFindingEntity.selectStatementByQuestionPK();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        }
        try {
            while (cursor.moveToNext()){
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // check if program status is locked
    public boolean isStatusLocked(Long currentProgStatusPk){
        // The lock key gives true. With no module key, the AuditStatusLookup description decides
        // as in isQuestionnaireLocked2, without the response lock check. Another key gives false.
        String query = "SELECT ms.Key FROM auditlookups au INNER JOIN modulesettings ms ON au.Id=ms.Value WHERE ms.Value='"+currentProgStatusPk+"' AND au.Type='6'";
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        String key = null;
        try {
            while (cursor.moveToNext()){
                key = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if(key != null && key.equalsIgnoreCase("LockQuestionnaireStatusKeyValue")){
            return true;
        } else if(key == null) {
            String query2 = "SELECT Description from  AuditStatusLookup where Id='" + currentProgStatusPk + "'";
            Cursor cursor2 = DatabaseManager.getInstance().rawQuery(query2);
            try {
                while (cursor2.moveToNext()){
                    key = cursor2.getString(0);
                }
            } finally {
                cursor2.close();
            }
            if (key != null && !key.equalsIgnoreCase("CAFirstProgramStatus") && !key.equalsIgnoreCase("CALastProgramStatus")) {
                return true;
            }
        }
        return false;
    }

    // use the contractor ids to get details from the contractor database and construct an Mobile contractor object
    public ArrayList<AuditContractors> getContractorsByIds(ArrayList<String> ids) {
        // Ids without a contractor row are dropped.
        ArrayList<AuditContractors> contrList = new ArrayList<>();
        if(ids!=null) {
            for (String id : ids) {
                String query = IMSEmployeeContractorLookupEntity.getSQLStatementLookupByIdAndType();
                Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
                try {
                    if (cursor.moveToNext()) {
                        IMSEmployeeContractorLookupEntity contrEntity = new IMSEmployeeContractorLookupEntity(cursor);
                        AuditContractors entity = new AuditContractors();
                        entity.Id = contrEntity.Id;
                        entity.Description = contrEntity.Description;
                        contrList.add(entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return  contrList;
    }

    /**
     * Free-text questions are matched by key only; choice questions by key and answer id.
     */
    public AuditFindingEntity getFindingByQuestionAndAnswer(Long questionPk, Long answerId, boolean freeText){
        String query;
        Cursor cursor;
        if(freeText){
            query = AuditFindingEntity.selectStatementByQuestionPK();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk)});
        } else {
            query = AuditFindingEntity.selectStatementByQuestionPKAndAnswerId();
            cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(questionPk), String.valueOf(answerId)});
        }
        try {
            while (cursor.moveToNext()){
                return new AuditFindingEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // get the current status value of the program and check if we are on the last one
    public boolean isProgramLastStatus(String programEntityId){
        // Only the first matching setting key is read.
        String query = "Select ms.Key from modulesettings ms  INNER JOIN auditprogram au ON  ms.Value = au.ProgramStatusId WHERE au.EntityId=? and module='11'";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{String.valueOf(programEntityId)});
        String key =null;
        try {
            if(cursor.moveToNext()){
                key = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return key != null && key.equalsIgnoreCase("CALastProgramStatus");
    }

    // use the department ids to get details from the department database and construct an Mobile deaprtment object
    public ArrayList<AuditDepartmentEntity> getDepartmentsByIds(ArrayList<String> ids) {
        // Ids without a department row are dropped; each kept department gets DeptId, DeptName and
        // DeptHierarchy.
        ArrayList<AuditDepartmentEntity> deptList = new ArrayList<>();
        if(ids!=null) {
            for (String id : ids) {
                String query = DepartmentsListEntity.getDepartmentLookupsFromList();
                Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});
                try {
                    if (cursor.moveToNext()) {
                        DepartmentsListEntity deptListEntity = new DepartmentsListEntity(cursor);
                        AuditDepartmentEntity entity = new AuditDepartmentEntity();
                        entity.DeptId = deptListEntity.Id;
                        entity.DeptName = deptListEntity.Description;
                        entity.DeptHierarchy = deptListEntity.Hierarchy;
                        deptList.add(entity);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return deptList;
    }

    /**
     * Returns the Id column of the finding's closed-by rows as strings, which getClosedByList
     * turns back into users.
     */
    public ArrayList<String> getClosedByNames(String entityId){
        ArrayList<String> cbyNames = new ArrayList<>();
        if(entityId != null){
            Cursor cursor = DatabaseManager.getInstance().queryTable("auditfindingclosedby", new String[]{"Id"}, "AuditFindingEntityId=?", new String[]{entityId}, null, null, null, null);
            try {
                while (cursor.moveToNext()){
                    cbyNames.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return cbyNames;
    }



    /**
     * These thin wrappers give other names to lookups defined above and add no logic of their own.
     */
    public CommonLayoutEntity getFindingLayout(String entityId) {
        return getFindingLayoutDetails(entityId);
    }

    public AuditQuestionEntity findQuestionByEntityId(String questionId) {
        return getQuestionByEntityId(questionId);
    }

    public AuditProgramEntity getProgram(String programEntityId) {
        return getAuditProgramByEntityId(programEntityId);
    }

    /**
     * The user's role on the program: "self" for its creator, "Others" otherwise.
     */
    public String getUserRole(String programEntityId) {
        return getProgramOwnership(programEntityId);
    }

    /**
     * True while audit programs, protocols, lookups or canned lookups are downloading.
     */
    public boolean getSyncStatus() {
        return activeCount > 0 || count > 0 || downloadState > 0 || cannedLookupsRunning > 0;
    }

    /**
     * Number of links between the action item and the finding the list is filtered to.
     */
    public Long getLinkCount(String actionItemEntityId, String findingUid) {
        // Passes the two values to countLinkedActionItems in its order, finding uid first.
        return countLinkedActionItems(findingUid, actionItemEntityId);
    }

    // Findings permissions: corporate form 272, site form 110417; type 0 accepts either.
    public boolean isFindingsEnabled(Long auditType) {
        boolean corporate = AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(272L, 11L, 272L));
        boolean site = AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(110417L, 11L, 110417L));
        if (auditType == null || auditType == 0L) {
            return corporate || site;
        }
        // An audit type that is neither corporate nor site yields false.
        return AuditProgramEntity.TYPE_CORPORATE.equals(auditType) ? corporate : AuditProgramEntity.TYPE_SITE.equals(auditType) && site;
    }

    /**
     * Uses exactly the findings permission check.
     */
    public boolean isActionItemsEnabled(Long auditType) {
        return isFindingsEnabled(auditType);
    }

    /**
     * Same structure as isFindingsEnabled, with the add codes for each type.
     */
    public boolean canAddActionItems(Long auditType) {
        boolean corporate = AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(273L, 11L, 272L));
        boolean site = AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(110418L, 11L, 110417L));
        if (auditType == null || auditType == 0L) {
            return corporate || site;
        }
        return AuditProgramEntity.TYPE_CORPORATE.equals(auditType) ? corporate : AuditProgramEntity.TYPE_SITE.equals(auditType) && site;
    }

    /**
     * The creator of the program may delete its action items; others need the delete permission
     * of the audit type.
     */
    public boolean canDeleteActionItems(Long auditType, String userRole) {
        boolean isCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(auditType);
        return "self".equalsIgnoreCase(userRole) || AppUtils.isTrue(SecurityProvider.getInstance().hasPermission(isCorporate ? 274L : 110419L, 11L, isCorporate ? 272L : 110417L));
    }

    /**
     * True when any acknowledgement row of the program has questionComplete 1.
     */
    public boolean isAcknowledgementSubmitted(String programEntityId) {
        for (Object o : getAcknowledgeDetails(programEntityId)) {
            if (AppUtils.objectsEqual(((AuditAcknowledgeDetailsEntity) o).questionComplete, 1L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Module setting key of the program's current status ("CAFirstProgramStatus",
     * "CALastProgramStatus", ...), or null.
     */
    public String getAcknowledgeStatus(String programEntityId) {
        String sql = "Select ms.Key from modulesettings ms INNER JOIN auditprogram au ON ms.Value = au.ProgramStatusId WHERE au.EntityId=? and module='11'";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{programEntityId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The acknowledgement stays editable for users who may update the audit type until the
     * program reaches its last status.
     */
    public Boolean isAcknowledgementEditable(Long auditType, String status) {
        return canUpdateByAuditType(auditType) && !"CALastProgramStatus".equalsIgnoreCase(status);
    }

    /**
     * Delegates to isSectionComplete with the same flag.
     */
    public boolean isSectionCompleted(AuditSectionEntity section, Boolean respondedOnly) {
        return isSectionComplete(section, respondedOnly);
    }

    /**
     * Rebuilds the control's options from its source for the current value id; a control without a
     * source keeps its options.
     */
    public void refreshOptions(Control control) {
        if (control.getSource() != null)
            control.setOptions(loadOptions(control.getSource(), control.getValueId(), null));
    }

    /**
     * Does the same as refreshOptions.
     */
    public void loadRelatedOptions(Control control) {
        if (control.getSource() != null)
            control.setOptions(loadOptions(control.getSource(), control.getValueId(), null));
    }

    /**
     * Fetches protocols newer than the stored ones; does nothing while a download runs or offline.
     */
    public void refreshProtocolList() {
        downloadProtocolsSince();
    }

    public String templateUid;

    public void setTemplateUid(String uid) {
        this.templateUid = uid;
    }

    /**
     * Returns the program's sections.
     */
    public ArrayList getProgramItems(String programEntityId) {
        return getSectionsByAudit(programEntityId);
    }

    /**
     * Returns the program's questions.
     */
    public ArrayList getProgramEntries(String programEntityId) {
        return getQuestionsByAudit(programEntityId);
    }

    // Status of the questionnaire cards: locked, in review (at the last status), review completed
    // (closed and locked on close), for the whole program or one department (subtype data).
    public boolean isAuditLocked(String programEntityId) {
        // Delegates to isQuestionnaireLocked2.
        return isQuestionnaireLocked2(programEntityId);
    }

    public boolean isAuditInReview(String programEntityId) {
        return isProgramLastStatus(programEntityId);
    }

    public boolean isReviewCompleted(String programEntityId) {
        return isProgramLockedOnClose(programEntityId);
    }

    public boolean isDepartmentAuditLocked(String programEntityId, Long subTypeDataId) {
        return isSubTypeLocked(programEntityId, subTypeDataId);
    }

    public boolean isDepartmentAuditInReview(String programEntityId, Long subTypeDataId) {
        return isLastProgramStatus(programEntityId, subTypeDataId);
    }

    public boolean isDepartmentReviewCompleted(String programEntityId, Long subTypeDataId) {
        // Uses the program's lock-on-close flag; subTypeDataId does not narrow it.
        return isProgramLockedOnClose(programEntityId);
    }

    public boolean isRecordLocked(String programEntityId) {
        return isQuestionnaireLocked(programEntityId);
    }

    /**
     * True when the program's answered count equals its applicable count.
     */
    public boolean isAutoCloseReady(AuditProgramEntity program) {
        return isProgramFullyAnswered(program);
    }

    public boolean isDepartmentAutoCloseReady(AuditProgramEntity program, Long subTypeDataId) {
        return isSubTypeFullyAnswered(program, subTypeDataId);
    }

    /**
     * Status shown once every question is answered and the audit closes by itself.
     */
    public String getAutoCloseStatus() {
        return getLastProgramStatusDescription();
    }

    /**
     * A null date gives false.
     */
    public boolean isFutureDate(Date date) {
        return date != null && date.after(new Date());
    }

    /**
     * Id of the outbox entry that holds unsent changes of the program, or null.
     */
    public String getGroupGuid(String programEntityId) {
        // The first outbox row of module 11 whose OriginalEntityId is the program decides.
        String sql = "select EntityId from outbox where OriginalEntityId=? and ModuleId=11";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{programEntityId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A program with unsent changes stays editable for users who may update its audit type.
     */
    public boolean isGroupModified(Long auditType, String groupGuid) {
        // A null guid, meaning nothing is queued, gives false.
        return groupGuid != null && canUpdateByAuditType(auditType);
    }
}
