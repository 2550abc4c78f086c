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

/**
 * Singleton that creates the audit tables, indexes and delete triggers, and downloads audit
 * programs and protocol lookups into them.
 */
public class AuditManager extends BbsSyncHelper {

    public static final Long DEFAULT_DAYS = 30L;

    /**
     * Created eagerly when the class initializes, so table, index and trigger setup runs on the
     * first access to AuditManager. The settings, context and database must be ready by then.
     */
    private static AuditManager instance = new AuditManager();

    private void setSyncCallback(SyncCallback callback) { this.callback = callback; }

    @SuppressWarnings("FieldCanBeLocal")
    private SyncListener listener;

    private SyncCallback callback;

    public Boolean statusFlag;

    private boolean initialized = false;
    private Context context = null;

    private int count = 0;
    private int downloadState = 0;
    private int cannedLookupsRunning =0;

    public boolean active = false;
    public Boolean enabled = false, disabled = false;

    public ArrayList records = new ArrayList<>();

    private Date lastProgramSync = null;
    private Date lastSyncDate = null;
    /**
     * Wraps text in single quotes as given; for example, quote("A") gives 'A'.
     */
    private static String quote(String text) { return "'" + text + "'";};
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

                // Every statement uses "if not exists", so the constructor can run against an
                // existing database without failing.
                db.execSql("create index if not exists AuditLookupIndex on auditlookups (Id, Type)");
                // The index matches ProgramStartDate with nocase collation in descending order, so
                // only sorts using the same collation can use it.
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
                // Calendar action items are removed by both SourceUID and ParentSourceUID, so
                // entries that point at the program either way are cleared.
                db.execSql(sqlString);

                sqlString = "create trigger if not exists auditsectiondelete after delete on auditsection for each row " +
                        "begin " +
                        "delete from auditquestion where AuditSectionEntityId=old.EntityId;" +
                        "end";
                db.execSql(sqlString);

                sqlString = "create trigger if not exists auditquestiondelete after delete on auditquestion for each row " +
                        "begin " +
                        "delete from auditanswer where QuestionEntityId=old.EntityId;" +
                        "delete from auditfindingtemplate where ProgramQuestionPk=old.ProgramQuestionPk;" +
                        "delete from auditactionitem where SourceEntityId=old.EntityId;" +
                        "end";
                db.execSql(sqlString);

                sqlString = "create trigger if not exists auditfindingsdelete after delete on auditfinding for each row " +
                        "begin " +
                        "delete from auditfindingclosedby where AuditFindingEntityId=old.EntityId;" +
                        "delete from auditfindingehssrootcause where AuditFindingEntityId=old.EntityId;" +
                        "delete from auditactionitem where SourceEntityId=old.EntityId;" +
                        "delete from calendaractionitem where SourceUID=old.EntityId;" +
                        "delete from calendaractionitem where ParentSourceUID=old.EntityId;" +
                        "delete from attachments where OwnerEntityId=old.EntityId;" +
                        "end";
                // Besides child rows, deleting a finding also removes the attachments it owns.
                db.execSql(sqlString);
                // Runs after all tables and triggers exist, and before the instance is marked
                // initialized.
                bindHandler();
                initialized = true;
            }
        }
    }

    /**
     * Always returns the single eagerly created instance.
     */
    public static AuditManager getInstance() {
        return instance;
    }

    // Returns the description of the sub root cause with the given id, or null if none is stored.
    private String getSubRootCauseDescription(Long id)
    {
        // id must not be null, because it is converted to a string for the query.
        Cursor cursor = DatabaseManager.getInstance().query("auditsubehssrootcause", new String[]{"Description"}, "Id=?",
                new String[]{id.toString()}, null, null, null, null);
        try {
            // Only the first matching row is read, and no match gives null.
            if (!cursor.moveToNext()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private void addSectionsFromLookup(AuditProgramEntity ape, ArrayList sections, AuditSectionLookupEntity l, SubTypeDataEntity setdt)
    {
        // A null isActive counts as inactive, so such lookups produce no section.
        if (l.isActive != null && l.isActive) {

            AuditSectionEntity s = new AuditSectionEntity();
            s.Sequence = l.Sequence;
            s.ProtocolId = l.ProtocolId;
            s.Id = l.Id;
            s.Name = l.SectionName;
            s.SectionMandatoryYN = l.SectionMandatoryYN;
            // ape may be null. The section is then added without a program id or sub type id.
            if (ape != null)
                s.AuditProgramEntityId = ape.EntityId;
            // Requires a signed-in user, since the current user is read for id, name and location.
            s.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            s.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
            s.UpdatedAt = new Date();
            s.Comment = "";
            s.LocationId = SecurityProvider.getInstance().getCurrentUser().Location;
            s.AuditId = 0L;
            // A program with SubTypeDataId 0 forces 0 even when setdt is given. With no program
            // and no setdt, the field is left unset.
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

    private void deleteProtocolSections(AuditProtocolLookupEntity pl) {
        ArrayList secLookups = getInstance().getAuditSectionsBySectionId(pl.Id, 1L);
        ArrayList sections = getInstance().expandSectionsBySubType(secLookups, null);
        for(int i = 0; i < sections.size(); i++) {
            AuditSectionEntity s = (AuditSectionEntity)sections.get(i);
            String sql = AuditQuestionLookupEntity.deleteBySectionId(s.Id);
            DatabaseManager.getInstance().execSql(sql);
        }
        // Question lookups are removed per section above, before the section lookups. The sections
        // must still exist when they are read, because their ids drive those deletes. If no
        // sections are found, nothing is deleted.
        if(sections.size() > 0) {
            String sql = AuditSectionLookupEntity.deleteByprotocolId(pl.Id);
            DatabaseManager.getInstance().execSql(sql);
        }
    }

    private Boolean syncAuditPrograms(ArrayList range) {
        Boolean result = false;
        final HttpClient apiClient = HttpClient.getInstance();
        Log.v(syncTag, "Sync Audit Programs started.");
        // Nothing is sent and false is returned while program requests from an earlier call are
        // still outstanding, while offline, or while the outbox holds pending items for module 11.
        if (activeCount == 0 && apiClient.isOnline() && OutboxManager.getInstance().getPendingCountForModule(11) == 0) {
            // Sent once before any request, so listeners see "listupdated" even if no response
            // arrives.
            final Intent notice = new Intent("com.quarivo.auditprogram.notification.listupdated");
            LocalBroadcastManager.getInstance(context).sendBroadcast(notice);
            // Captured once, so every request of this call records the same sync time.
            final Date startDate= Calendar.getInstance().getTime();

            // One notification covers all requests of this call.
            showSyncNotification("Audit Sync", DrawableRes.AUDIT_ICON, 11);

            for (Object aRange : range) {
                ValueFlagPair pair = (ValueFlagPair) aRange;
                // Incremented once per request before sending and decremented in onComplete. The
                // shared active-ops counter is kept in step the same way.
                activeCount++;
                LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndIncrement();
                String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/Programs", pair.getValue());
                Log.v(BbsSyncHelper.syncTag, "Sync Audit Programs Url: " + url);
                apiClient.get(url, new HttpClient.DownloadCallback() {
                    // Each request gets its own callback with its own lists, so deletions from one
                    // range pair never mix with another's.
                    private ArrayList idsToDelete = new ArrayList();
                    private ArrayList<Long> actionItemIdsToDelete = new ArrayList();
                    private ArrayList<Long> deletedSourceIds = new ArrayList();
                    private long total;

                    @Override
                    public void onComplete(int statusCode, String responseBody, String responseUrl) {
                            activeCount--;
                        // The sync notification is cancelled only when the last outstanding
                        // program request completes.
                        if(activeCount == 0) {
                            cancelNotificationAndNotifySyncEnded(11);
                        }
                        LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndDecrement();
                        // This notice is still the captured "listupdated" intent from the
                        // enclosing method; the local declared on the next line only shadows it
                        // from there on, so every completion sends "listupdated" and then
                        // "listDone".
                        LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                        final Intent notice = new Intent("com.quarivo.auditprogram.notification.listDone");
                        LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                    }

                    @Override
                    public void onResponse(int statusCode, InputStream stream, String responseUrl) {
                        Log.v(BbsSyncHelper.syncTag, "Sync Audit Programs, begin response processing.");
                        if (statusCode == 200) {
                            InputStreamReader reader = new InputStreamReader(stream);
                            JsonReader jsonReader = new JsonReader(reader);

                            try {
                                jsonReader.beginObject();
                                Long nextDeleteId;
                                while (jsonReader.hasNext()) {
                                    String path = jsonReader.nextName();
                                    // Null values are skipped before the switch, so every case
                                    // below can assume an array.
                                    if (jsonReader.peek() == JsonToken.NULL) {
                                        jsonReader.skipValue();
                                        continue;
                                    }
                                    switch (path) {

                                        case "Data":
                                            jsonReader.beginArray();
                                            long pgid = 0L;
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                // One program object can yield several entities, and
                                                // all of them go to the database in a single
                                                // insertAll. total counts entities and pgid counts
                                                // programs, so 3 programs producing 10 entities end
                                                // with total 10 and pgid 3.
                                                ArrayList entities = AuditProgramEntity.ParseFromJsonStream(jsonReader, false);
                                                jsonReader.endObject();
                                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs, records prepared for DB: " + String.valueOf(entities.size()));
                                                Boolean inserted = DatabaseManager.getInstance().insertAll(entities);
                                                total += entities.size();
                                                // Sends the captured "listupdated" notice after each
                                                // program, so lists can refresh while the stream is
                                                // still being read.
                                                LocalBroadcastManager.getInstance(getContext(AuditManager.this)).sendBroadcast(notice);
                                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs Result of Insert Transaction: " + inserted);

                                                pgid++;
                                                Log.v(BbsSyncHelper.syncTag, "Program parsed: " + pgid);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "Deleted":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                nextDeleteId = jsonReader.nextLong();
                                                idsToDelete.add(nextDeleteId);
                                                Log.v(BbsSyncHelper.syncTag, "Id to delete: " + nextDeleteId);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "DeletedActionItems":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                nextDeleteId = jsonReader.nextLong();
                                                actionItemIdsToDelete.add(nextDeleteId);
                                                Log.v(BbsSyncHelper.syncTag, "Id to delete: " + nextDeleteId);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        case "isDeletedOrNoPermission":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                nextDeleteId = jsonReader.nextLong();
                                                deletedSourceIds.add(nextDeleteId);
                                                Log.v(BbsSyncHelper.syncTag, "Source Id deleted: " + nextDeleteId);
                                            }
                                            jsonReader.endArray();
                                            break;
                                        // Unknown keys are skipped so that extra fields in the
                                        // response don't stop parsing.
                                        default:
                                            jsonReader.skipValue();
                                            break;
                                    }
                                }
                                jsonReader.endObject();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // From here on, inserted holds only delete results, and the last
                            // delete that runs sets it. The insertAll results above are only
                            // logged and never decide whether the sync date advances.
                            Boolean inserted = true;
                            Log.v(BbsSyncHelper.syncTag, "Sync Audit programs totally inserted: " + String.valueOf(total));
                            if (idsToDelete.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs, ids to delete: " + String.valueOf(idsToDelete.size()));
                                // Deleting program rows fires auditprogramdelete, which removes
                                // sections, findings and departments. Those deletes fire the
                                // section and finding triggers in turn, so questions, answers,
                                // templates, closed-by rows, root causes, action items and
                                // attachments go with them.
                                inserted = DatabaseManager.getInstance().deleteByIds(idsToDelete, "auditprogram", "Id");
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit programs check Result of Delete Transaction: " + inserted);
                            }
                            if (actionItemIdsToDelete != null && actionItemIdsToDelete.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit AI, ids to delete: " + String.valueOf(actionItemIdsToDelete.size()));
                                inserted = DatabaseManager.getInstance().deleteByIds(actionItemIdsToDelete, "calendaractionitem", "Id");
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit AI check Result of Delete Transaction: " + inserted);
                            }

                            if (deletedSourceIds != null && deletedSourceIds.size() > 0) {
                                // Cleared whenever the server reports at least one deleted or
                                // inaccessible source id.
                                ActionItemDetailFragment.sourceErrorCode = null;
                            }

                            // The date stored is startDate, taken before any request was sent, not
                            // the time this response arrived. It advances only for an enabled pair
                            // whose deletes succeeded.
                            if (pair.getEnabled() && inserted) {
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

    private Boolean createAuditLookups(ArrayList range, final boolean applyMap) {
        Boolean result = false;
        Log.v(syncTag, "Sync Audit Create Lookups started");
        final HttpClient apiClient = HttpClient.getInstance();
        // Runs only while downloadState is 0 and the device is online. Each request sent raises
        // downloadState by one.
        if (downloadState == 0 && apiClient.isOnline()) {

            // Captured once before the loop, so every protocol request of this call stores the
            // same date.
            final Date startDate= Calendar.getInstance().getTime();
            for (Object aRange : range) {

                ValueFlagPair pair = (ValueFlagPair) aRange;
                downloadState++;
                LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndIncrement();
                String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), "/papi/audits/getprotocoldetails", pair.getValue());
                Log.v(BbsSyncHelper.syncTag, "Sync Audit Create Lookups URL: " + url);
                apiClient.get(url, new HttpClient.DownloadCallback() {
                    private ArrayList lookups = new ArrayList();

                    @Override
                    public void onComplete(int statusCode, String responseBody, String responseUrl) {
                        // The lookups-updated broadcast and helper refresh happen only for a 200
                        // response with at least one parsed lookup. The lines below run for every
                        // completion.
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
                        // Lowers the helper total by one per finished protocol request, whatever
                        // its status.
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
                                                    AuditProtocolLookupEntity pl = getInstance().getProtocolLookupById(((AuditProtocolLookupEntity) entity).Id);
                                                    if (pl != null) {
                                                        applyProtocolLookup(AuditManager.this, pl);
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
                                // The reader is closed only when the whole object was read without
                                // error.
                                jsonReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("ModuleAuditManager", e.toString());
                            }
                            // With no lookups parsed, inserted stays true, so an empty 200
                            // response still advances the protocol sync date for an enabled pair.
                            Boolean inserted = true;
                            if (lookups != null && lookups.size() > 0) {
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Create Lookups, records prepared for DB: " + String.valueOf(lookups.size()));
                                inserted = DatabaseManager.getInstance().insertAll(lookups);
                                Log.v(BbsSyncHelper.syncTag, "Sync Audit Create Lookups Result of Insert Transaction: " + inserted);
                            }
                           // Only an enabled pair with a successful insert moves
                           // lastSyncAuditProtocol forward.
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


}
