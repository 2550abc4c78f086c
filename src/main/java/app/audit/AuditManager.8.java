package app.audit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import com.quarivo.mobilepro.data.audits.AuditActionItemOwnersEntity;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditAnswersLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditAreaEntity;
import com.quarivo.mobilepro.data.audits.AuditCategoryEntity;
import com.quarivo.mobilepro.data.audits.AuditDepartmentalEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditParentEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionGuideNoteEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.AuditSubEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditSubTypeEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.SecureSettings;
import app.core.HttpClient;
import app.core.DatabaseManager;
import app.core.SecurityProvider;
import app.sync.SyncHandler;
import app.util.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import timber.log.Timber;

/**
 * Downloads audit lookup data from the server into the local database and answers audit queries
 * against those tables. Each cursor opened here is closed in a finally block, so a failed row read
 * never leaves it open.
 */
public class AuditManager extends BbsSyncHelper {

    public static final Long DEFAULT_LIMIT = 30L;

    private SyncHandler syncHandler;
    private boolean started = false;
    private Context context = null;

    // Number of audit lookup syncs in progress
    private int count = 0;
    // Number of protocol list downloads in progress
    private int downloadState = 0;
    private int pendingCount = 0;

    public boolean updated = false;
    public ArrayList entities = new ArrayList<>();
    private Date lastSyncDate;

    /**
     * Starts one streaming lookup sync. A call returns without doing anything when a sync is
     * already running or there is no connection.
     */
    public void syncAuditLookups() {

        Log.v(syncTag, "Sync Audit Lookups started");

        HttpClient apiClient = HttpClient.getInstance();

        // Only one lookup sync may run at a time. The counter goes back down in onComplete, not
        // when the stream is read.
        if (this.count == 0 && apiClient.isConnected()) {

            this.count++;

            String url = String.format("%s%s", AppConfig.getInstance().getServerUrl(), "/papi/audits/lookups");
            Log.v(syncTag, "Sync Audit Lookups URL: " + url);

            apiClient.requestStream(url, new HttpClient.DownloadCallback() {

                // Records from one lookup response. Because this list belongs to the callback, a
                // second request starts with an empty list.
                private ArrayList items = new ArrayList();

                @Override
                public void onComplete(int i, String s, String s2) {
                    // The lookups-updated broadcast goes out only for a 200 status with at least
                    // one parsed record. An empty or failed response leaves listeners alone.
                    if (i == 200 && items != null && items.size() > 0) {
                        Intent intent = new Intent("com.quarivo.audit.notification.lookupsupdated");
                        LocalBroadcastManager.getInstance(AuditManager.getContext(AuditManager.this)).sendBroadcast(intent);
                    }
                    // The in-progress counter is released only here. onComplete therefore must run
                    // once for each request, or the guard in syncAuditLookups never lets another
                    // sync start.
                    AuditManager.setCount(AuditManager.this, AuditManager.getCount2(AuditManager.this) - 1);
                }

                @Override
                public void onResponse(int i, InputStream inputstream, String s) {

                    Log.v(syncTag, "Sync Audit Lookups: response received.");

                    if (i == 200) {

                        InputStreamReader isr = new InputStreamReader(inputstream);
                        JsonReader reader = new JsonReader(isr);

                        try {

                            // The body is a single JSON object. Each key names a lookup kind and
                            // holds an array of objects, so every case must consume its whole
                            // value before the next key.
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
                                            // The entity parser reads only the fields inside the
                                            // object. Opening and closing the object stays with
                                            // the caller.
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

                                        // Any key not handled above is looked up as a generic
                                        // lookup type. An unknown key has its value skipped so
                                        // that reading can go on with the next key.
                                        Long lookupType = AuditLookupEntity.GetCodeForJsonName(key);
                                        if (lookupType == null) {
                                            reader.skipValue();
                                            // This continue moves on to the next key of the outer
                                            // object.
                                            continue;
                                        }

                                        reader.beginArray();

                                        while (reader.hasNext()) {

                                            reader.beginObject();

                                            AuditLookupEntity entity = new AuditLookupEntity();
                                            // Every generic lookup record is tagged with the type
                                            // code of the key it arrived under. Records from
                                            // different keys share one table, and this code is
                                            // what tells them apart.
                                            entity.Type = lookupType;

                                            // Fields are read one by one. Fields not listed here
                                            // are skipped, so extra server fields do not break
                                            // parsing.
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

                                            // A record that carries no IsActive field is stored as
                                            // active.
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

                        // Tables are cleared and refilled only when at least one record was
                        // parsed. An empty response keeps the data already stored.
                        if (this.items != null && this.items.size() > 0) {

                            Log.v(syncTag, "Sync Audit Lookups, records prepared for DB: " + String.valueOf(this.items.size()));

                            // Every table that this response fills, plus the action item owner
                            // table, is emptied before the insert. Stored lookups are replaced as
                            // a whole, not merged.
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
     * Requests protocol lookups newer than the highest one held locally. Returns false at once
     * when a download is already running or there is no connection.
     */
    public Boolean downloadProtocolList() {

        HttpClient apiClient = HttpClient.getInstance();
        Log.v("Sync315", "public Boolean downloadUp() {");

        if (this.downloadState == 0 && apiClient.isConnected()) {

            // With no stored protocols the id stays 0, so the request asks for the full list.
            Long maxId = 0L;

            Long lProtocolCount = this.countProtocols();
            if (lProtocolCount > 0) {

                AuditProtocolLookupEntity rec0 = this.loadProtocolLookup(0L, false);
                if (rec0 != null) {

                    maxId = rec0.Id;

                    //We want to sync the seed as well
                    if (AppUtils.objectsEqual(maxId, 0L)) {
                        // When the first record is the seed with Id 0, the next record's Id is
                        // sent instead.
                        AuditProtocolLookupEntity rec1 = this.loadProtocolLookup(1L, false);
                        maxId = rec1.Id;
                    }

                }

            }

            Timber.v("DownLoadDown ProtocolList %s", new Object[]{String.format("MaxId=%s", maxId)});

            // The server filter is sent as text such as "MaxId=125", paired with a false flag.
            ValueFlagPair pair = new ValueFlagPair(String.format("MaxId=%s", maxId), false);
            ArrayList list = new ArrayList();
            list.add(pair);

            return this.createAuditLookups(list, false);

        }

        return false;

    }

    /**
     * Returns the default answer id of the first question row matching the entity and section, or
     * null when no row matches.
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

    public AuditQuestionEntity getQuestionByIdAndSection(Long sectionId, Long questionId, String auditSectionId) {

        String selectSql = AuditQuestionEntity.getSQLStatementforQuesEntityByQuesIdAndSectionId();
        // Arguments must follow the placeholder order of the statement: section id, question id,
        // then audit section id.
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

    public void updateFindingLayout(AuditFindingEntity entity, String auditEntityId, String findingName, Long audStatusLayoutPk) {

        String sqlUpdate = CommonLayoutEntity.updateFindingLayoutDetails(entity.EntityId, auditEntityId, findingName, audStatusLayoutPk);
        DatabaseManager.getInstance().execSql(sqlUpdate);

    }

    /**
     * Creates an answer record from every active answer lookup of each question, linking each one
     * to that question's entity id.
     */
    public ArrayList buildAnswers(ArrayList eligibleQuestionList) {

        ArrayList rtn = new ArrayList();
        ArrayList answerList;

        for (Object q : eligibleQuestionList) {

            AuditQuestionEntity question = (AuditQuestionEntity)q;
            answerList = getInstance().getAnswerLookups(question.Id);

            for (Object a : answerList) {

                AuditAnswersLookupEntity lookupEntity = (AuditAnswersLookupEntity)a;
                // A lookup with no IsActive value is left out here, whereas lookups parsed during
                // sync default to active.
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

    public Boolean isEnabledForProgram(Long programType, String permCategory) {

        // Any type other than corporate, null included, uses the second form code and instance.
        boolean bIsCorporate = AuditProgramEntity.TYPE_CORPORATE.equals(programType);

        long formCode = bIsCorporate ? 110446L : 110447L;
        long formInstance = bIsCorporate ? 262L : 110399L;

        Boolean yn = SecurityProvider.getInstance().hasPermissionLock(formCode, permCategory, formInstance);
        return AppUtils.isTrue(yn);
    }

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

        // Returns true only when a guide note exists for the lookup and the device is online.
        // Offline it is always false.
        return (rec != null && HttpClient.getInstance().isConnected());

    }

    /**
     * Sets the perform date of the audit program to the current time, in the form that
     * dateToSQLite produces.
     */
    public void updatePerformDate(String auditEntityId) {

        Date today = new Date();
        BaseEntity.getDateFormatWithTimeWithUTC().format(today);

        String sql = AuditProgramEntity.getUpdatePerformDateSQLStatementByEntityId();

        String[] args = new String[]{String.valueOf(BaseEntity.dateToSQLite(today)), auditEntityId};
        DatabaseManager.getInstance().execSqlWithArgs(sql, args);
    }

    /**
     * Creates a question record for every active question lookup in each section. Program, section
     * entity, department and subtype values come from the section.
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
                    // Comments start as an empty string rather than null.
                    questionEntity.QuestionComments = "";
                    questionEntity.SectionId = lookupEntity.SectionId;
                    questionEntity.DepartmentId = question.DepartmentId;
                    questionEntity.SubTypeDataId = question.SubTypeDataId;
                    questionEntity.SubTypeId = question.SubTypeId;
                    questionEntity.AnswerId = lookupEntity.AnswerId;
                    // The current and previous answer ids both start from the lookup's answer id.
                    questionEntity.PreviouslyAnswerId = lookupEntity.AnswerId;
                    questionEntity.Sequence = lookupEntity.Sequence;
                    questionEntity.IsDependent = lookupEntity.IsDependent;
                    questionEntity.ParentQuestionId = lookupEntity.ParentQuestionId;
                    questionEntity.ParentAnswerId = lookupEntity.ParentAnswerId;
                    questionEntity.FreeTextResponseYN = lookupEntity.TextResponse;

                    // Only questions with IsDependent equal to 0 are marked as loaded at this
                    // point. Dependent questions stay unloaded.
                    if (lookupEntity.IsDependent == 0) {
                        questionEntity.IsQuestionLoad = true;
                    }

                    rtn.add(questionEntity);
                }

            }

        }

        return rtn;
    }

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
     * Finds a status lookup by id and program. A null or zero subtype value id means the subtype
     * is not used to filter.
     */
    public AuditStatusLookupsEntity getStatusLookup(Long id, Long subTypeValueId, String programUId) {

        String query = "SELECT * from AuditStatusLookup where Id= ? and ProgramUId = ?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(programUId)};
        if (subTypeValueId != null && subTypeValueId != 0) {
            query = "SELECT * from AuditStatusLookup where Id= ? and ProgramUId = ? and SubTypeValueId= ?";
            args = new String[]{String.valueOf(id), String.valueOf(programUId), String.valueOf(subTypeValueId)};
        }

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, args);

        AuditStatusLookupsEntity rec = null;
        try {
            // When several rows match, the last row read is returned.
            while (cursor.moveToNext()) {
                rec = new AuditStatusLookupsEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        return rec;
    }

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
     * Same lookup as getStatusLookup, but the optional filter is on SubTypeDataId. Zero or null
     * means no subtype filter, and the last matching row wins.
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
     * Finds the sequence of the given status, then reports whether the status at that sequence can
     * be performed. Returns false when no row matches.
     */
    public boolean canPerformStatus(String statusId, String programUID) {

        Boolean canPerform = false;

        String query = "select Sequence from AuditStatusLookup where Id=? and ProgramUId =? ";

        Long status = queryFirstLongWithArgs(query, new String[]{String.valueOf(statusId), String.valueOf(programUID)});
        // A status with no sequence is treated as sequence 0.
        if (status == null) {
            status = 0L;
        }

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs("select CanPerform from AuditStatusLookup  where Sequence=?  and ProgramUId =?",
                new String[]{String.valueOf(status), String.valueOf(programUID)});

        try {
            if (cursor.moveToNext()) {
                // CanPerform is stored as an integer, and only 1 counts as true.
                canPerform = cursor.getInt(0) == 1;
            }
        } finally {
            cursor.close();
        }
        return canPerform;
    }

    /**
     * A null or zero type passes with either permission. A corporate type needs the setup
     * permission and a site type needs the execute permission. Any other type is always refused.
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
     * Checks the status one step later in the program's sequence. For example, a current sequence
     * of 3 checks the rows with sequence 4.
     */
    public boolean isNextStatusBlocked(String statusId, String programUId) {

        Boolean isNextBlocked = false;

        String query = "select Sequence from AuditStatusLookup where ProgramUId=? and Id =?";

        Long sequence = queryFirstLongWithArgs(query, new String[]{String.valueOf(programUId), String.valueOf(statusId)});
        sequence = sequence + 1L;

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs("select CanPerform from AuditStatusLookup  where Sequence=?  and ProgramUId =?",
                new String[]{String.valueOf(sequence), String.valueOf(programUId)});

        try {
            // The next step is blocked if any row at that sequence cannot be performed. When no
            // row exists at that sequence, it is not blocked.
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
     * Returns the first column of the first row. A missing row and a SQL NULL both give null.
     */
    private Long queryFirstLongWithArgs(String sql, String[] args) {

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, args);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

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
     * Returns the subtype data rows of an audit entity. A null entity id gives an empty list
     * without running a query.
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

}
