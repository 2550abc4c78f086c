package app.audit;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.quarivo.mobilepro.data.audits.AuditAcknowledgeDetailsEntity;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditContractors;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditResponsiblePersonsEntity;
import com.quarivo.mobilepro.data.audits.AuditTeamMemberEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.FieldMappings;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import logging.Logger;
import app.core.AppConfig;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.HttpClient;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import sync.SyncCallback;
import sync.SyncListener;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Audit program operations built on BbsSyncHelper: local queries, saves that write locally and
 * queue an outbox entry under module 11, and program sync. It holds state shared by callers:
 * linkedFindings and the last program sync time.
 */
public class AuditManager extends BbsSyncHelper {

    /**
     * Replaced by fetchLinkedFindings each time an AIFindings array arrives. Read it after the
     * LinkedFindingDetails broadcast.
     */
    public ArrayList linkedFindings = new ArrayList<AuditFindingEntity>();
    public boolean active = false;
    public static final Long DEFAULT_LIMIT = 30L;
    private static AuditManager instance = new AuditManager();
    private Context context = null;
    private int count = 0;
    private int cannedLookupsRunning = 0;
    private SyncListener listener;
    private SyncCallback callback;
    /**
     * Sent as lastSynced whenever programs exist locally.
     */
    private Date lastProgramSync;


    /**
     * Returns the modulesettings keys for the statuses to create, in sequence order. The lock key
     * is added only when LockQuestionniareResponseYN is exactly 1, so null or any other value
     * gives two keys.
     */
    public ArrayList getProgramStatusKeys(AuditProgramEntity programEntity) {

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
     * Stores the status lookup locally and queues it in the outbox under
     * "AuditProgramVerificationAction". entity must not be null: a null only empties the local
     * list, and entity.EntityId is still read when queueing. With no signed-in user the location
     * sent is 0.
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
        // As in saveProgramWithChildren, the insert is not awaited, and the return value is only
        // the queue result.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DatabaseManager.getInstance().insertAll(list);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        String json = new GsonBuilder().setPrettyPrinting().serializeNulls()
                .registerTypeAdapter(AuditStatusLookupsEntity.class,
                        new AuditStatusLookupsEntity.AuditStatusLookupSerializer())
                .create().toJson(entity);
        Log.v("Lookup Error", json);
        return OutboxManager.getInstance().queueEntity(action, json, "AuditProgramVerificationAction", entity.EntityId,
                11L, token, locationId);
    }

    /**
     * Finds the audit lookup whose Id is stored in modulesettings under programFor with the given
     * type, and inserts one status row for the program from the first match. No match inserts
     * nothing. A signed-in user is required, because its Location is read without a null check.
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
                // SubTypeValueId is 0 when no subtype entity or subtype id is given.
                if (subTypeDataEntity != null && subTypeDataEntity.SubTypeDataId != null) {
                    entity.SubTypeValueId = subTypeDataEntity.SubTypeDataId;
                } else {
                    entity.SubTypeValueId = 0L;
                }
                // Position of the status in the program's status sequence.
                if ("CAFirstProgramStatus".equalsIgnoreCase(programFor)) {
                    entity.SequenceNo = 1L;

                } else if ("CALastProgramStatus".equalsIgnoreCase(programFor)) {
                    // Example: a locked program (LockQuestionniareResponseYN 1) gets First 1, Lock
                    // 2, Last 3, and an unlocked one gets First 1, Last 2. A key outside these
                    // three leaves SequenceNo unset.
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
     * Returns the first program matched at this index, or null. A filter passed in is changed in
     * place: IsSingleRecord is set to 0 before the query is built.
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
     * Builds a single pin at zoom "1" for the finding and returns it without storing it. When the
     * finding already has a layout, the stored one is updated with the new coordinates and file
     * id; layoutFileUID is not passed on there.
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

        if (getInstance().getFindingLayout(model.EntityId) != null) {
            updateFindingLayout(model, PinX, PinY, layoutFileID);
        }
        return layoutList;

    }

    /**
     * Recomputes IsQuestionCommentMandatoryYN from the answer type and the comment, then writes it
     * back. It returns without changes when the question or its AnswerId is null, when the
     * EnforceQuestionComment setting is not "YES" (case ignored), or when the program, its
     * EnforceQuestionCommentTypes or the answer cannot be found.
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
        String[] types = enfEdTypes.split(",");
        // The first listed type equal to answer.Type (trimmed, case ignored) decides the flag and
        // ends the loop. If no type matches, the flag ends as 0. Example: with types "Yes, N/A"
        // and no comment, answer type "N/A" gives 1 and answer type "No" gives 0.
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

        // Only rows whose stored comment is still empty or NULL are updated. A row that already
        // has a comment keeps its stored flag even when the in-memory flag changed.
        DatabaseManager.getInstance().execSql("UPDATE auditquestion SET IsQuestionCommentMandatoryYN = " + question.IsQuestionCommentMandatoryYN
                + " WHERE SectionId =" + question.SectionId + "  and SubTypeDataId=" + question.SubTypeDataId
                + " and (QuestionComments='' OR QuestionComments is NULL) and AuditProgramEntityId=" + DatabaseUtils.sqlEscapeString(String.valueOf(question.AuditProgramEntityId)) + "  and Id =" + question.Id);
    }

    public void bindHandler() {
        this.listener = SyncListener.create(cb ->
                setSyncCallback(cb));
    }

    /**
     * Same as findProgramByIndex but built with selectStatementByIndexWithFilter5. The caller's
     * filter is altered here too.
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
     * Requests the findings linked to an action item and reports back through broadcasts on the
     * LinkedAuditFindingList action. LinkedFindingCount carries the count, LinkedFindingDetails is
     * sent once linkedFindings is refilled, and LinkedFindingError is sent on a non-200 status or
     * a parse exception.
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
                                case "AIFindingCount":
                                    int count = reader.nextInt();
                                    Intent intent1 = new Intent("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList");
                                    intent1.putExtra("LinkedFindingCount", count);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                    break;
                                case "AIFindings":
                                    // The list is cleared before parsing, so an exception partway
                                    // through leaves it partly filled, followed by the error
                                    // broadcast.
                                    linkedFindings.clear();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        linkedFindings.add(AuditFindingEntity.ParseFromJsonStream(reader, null, null));
                                        reader.endObject();
                                    }
                                    reader.endArray();
                                    // Sent only after the whole array is parsed, so receivers can
                                    // read linkedFindings from this point on.
                                    Intent intent2 = new Intent("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList");
                                    intent2.putExtra("LinkedFindingDetails", "true");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                                    reader.skipValue();
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    } catch (Exception ex) {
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
     * Stamps each child list with the program's EntityId, writes the program and its children
     * locally on a background thread, and queues the serialized program in the outbox. program
     * must not be null: the null checks only skip building the list, and program.EntityId is still
     * read when queueing. AuditAcknowledgementDetails must be non-null because its size is read.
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
        // An acknowledgement row is created and stored only when the program has none. Existing
        // acknowledgement entries are not added to the local insert. formUid falls back to "" when
        // the "Audit Acknowledgement" mapping has no FormUID.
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

        // The insert runs on the thread pool and is not awaited, so the outbox entry can be queued
        // before the rows exist. The return value reflects only the queueing.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DatabaseManager.getInstance().insertAll(list);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
     * Returns the first program with this server id, or null. _id must not be null, since its
     * toString is taken.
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
     * Returns the first matching description, or null when either argument is null or no row
     * matches.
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
     * Takes a server id and the local EntityId of a program. If a different local program already
     * carries that server id, the program named by internalId is deleted and the broadcast goes
     * out without extras. Otherwise the server id and audit internal id are written to it, and the
     * broadcast carries its EntityId, plus AuditInternalId when that is not null. Nothing happens
     * when no program has internalId.
     */
    public void assignProgramId(Long id, String auditInternalId, String internalId) {

        AuditProgramEntity entity = findProgramByServerId(id);
        AuditProgramEntity otherEntity = loadAuditProgramByEntityId(internalId);

        if (otherEntity != null) {
            Intent intent = new Intent("com.quarivo.auditprogram.notification.programidassigned");
            // another local program already has this server id: drop the duplicate
            if (entity != null && entity.EntityId != null && !entity.EntityId.equals(otherEntity.EntityId))
                DatabaseManager.getInstance().execSql(AuditProgramEntity.deleteByEntityIdStatement(internalId));
            else {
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
     * Returns false without a request while activeCount is non-zero or the client is offline;
     * otherwise it returns the result of syncAuditPrograms. When programs exist locally it asks
     * for a date window plus lastSynced. When there are none it asks for everything up to today,
     * capped by the DefaultListRequestLimit setting.
     */
    public Boolean syncPrograms() {

        // Check for active sync.
        final HttpClient provider = HttpClient.getInstance();

        if (activeCount != 0 || !provider.isOnline())
            return false;

        Long auditCount = countAuditPrograms();

        final DateFormat isoDateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
        final DateFormat isoDateTimeFormat = BaseEntity.getDateFormatWithTimeWithUTC();
        ArrayList<ValueFlagPair> pairs;

        if (auditCount > 0) {
            // Index auditCount - 1 is treated as the oldest program and index 0 as the newest;
            // with one program both are the same. Example: an oldest start three days ago and a
            // newest start tomorrow give dateFrom three days ago and dateTo tomorrow. If every
            // start lies in the past, dateTo is the end of today.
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

            // Both range ends use the date-only format, while lastSynced uses the date-time
            // format.
            String auditSyncArgString = String.format(
                    "&dateFrom=%s&dateTo=%s&lastSynced=%s",
                    isoDateFormat.format(d1),
                    isoDateFormat.format(d5),
                    isoDateTimeFormat.format(lastProgramSync));
            pairs = new ArrayList<ValueFlagPair>();
            pairs.add(new ValueFlagPair(auditSyncArgString, true));
            return syncAuditPrograms(pairs);
        } else {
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
     * Returns the first column of the first row, or 0 when auditEntityId is null or the query
     * returns no row.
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

}
