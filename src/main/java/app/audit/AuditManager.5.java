package app.audit;

import audit.ui.ProtocolAdapter;
import audit.ui.ProtocolListListener;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditDepartmentEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingClosedByEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEHSSRootCauseEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.ProtocolLookUpEntityForSearch;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppConfig;
import app.core.HttpClient;
import app.core.AttachmentProvider;
import app.core.DateRangeFilter;
import app.core.DatabaseManager;
import app.core.LookupSyncManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import app.util.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import timber.log.Timber;

public class AuditManager extends BbsSyncHelper {
    public static final Long DEFAULT_LIMIT = 30L;

    private Context context;
    public Boolean isSyncing;
    private int downloadState;
    private int cannedLookupsRunning;
    public boolean active;
    private Date lastSyncDate;
    private m5.c_2 callback;

    public ArrayList buildOptions (ArrayList filter, Control control, Boolean showSubtitle)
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
                            + longValue + " AND "
                            + selection + " ORDER BY " + createdSortField;
                }
                else
                    queryString = String.format("SELECT distinct %s,%s FROM %s WHERE Id=",
                            control.getSource().value,
                            control.getSource().title,
                            control.getSource().table)
                            + longValue + " AND "
                            + selection + " ORDER BY " + createdSortField;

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

    public boolean saveFinding (AuditFindingEntity entity, ArrayList necClosedBy,
                                      ArrayList necRootCause, ArrayList pictures, String originatorId) {
        long location = 0;

        UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
        if(userEntity!=null) {
            location = userEntity.Location;
        }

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

        final String xAxisValue = SecureSettings.getInstance().getConfigValue("Xaxix");
        final String yAxisValue = SecureSettings.getInstance().getConfigValue("Yaxix");

        final CommonLayoutEntity commonLayoutEntity = AuditManager.getInstance().getFindingLayout(entity.EntityId);

        ArrayList heatMapList = null;

        final HeatMapLayoutDetailEntity heatMapLayoutDetailEntity = AuditManager.getInstance().findActiveHeatMapLayout(11L);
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

       if(finalCommonLayoutEntities != null) {
            for (CommonLayoutEntity commonLayout : finalCommonLayoutEntities) {
                commonLayout.ActivityUID = entity.EntityId;
                children.add(commonLayout);
            }
        }

        final ArrayList picturesFiltered = AttachmentProvider.getInstance().findAllByOwnersEntityId(entity.EntityId);

        AuditManager.getInstance().loadAuditProgramByEntityId(entity.AuditProgramEntityId);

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

        if (subSaved) {
            String dtoId = null;
            if(entity.EntityId != null && !entity.EntityId.isEmpty())
                dtoId = entity.EntityId;

            long attachmentType = 4;
            if(entity.ProgramQuestionPk != null && entity.ProgramQuestionPk != 0)
            {
                attachmentType = 8;
            }

            markAttachmentsSaved(picturesFiltered);

            subSaved = AttachmentProvider.getInstance().syncAttachments(pictures, entity.EntityId, 11L, null, dtoId, attachmentType, picturesFiltered);
        }

        return subSaved;
    }

    public Boolean downloadPrograms() {
        HttpClient apiClient = HttpClient.getInstance();
        Log.v("Sync315", "public Boolean downloadDown() {");
        if (activeCount == 0 && apiClient.isOnline()) {
            Long auditProgramCount = countAuditPrograms();
            DateFormat dateFormatWithoutTime = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            BaseEntity.getDateFormatWithTime2();
            Date latestDate = Calendar.getInstance().getTime(); //now
            Long latestId = 0L;
            if (auditProgramCount > 0) {
                AuditProgramEntity auditProgramEntity = getAuditProgramById(countAuditPrograms() - 1);
                latestDate = DateRangeFilter.Companion.startOfDay(auditProgramEntity.ProgramStartDate);
                latestId = auditProgramEntity.Id;
            }
            String parameters = String.format("&dateTo=%s&Id=%s&limit=%s", dateFormatWithoutTime.format(latestDate), latestId, ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 11L, 5L));
            ValueFlagPair params = new ValueFlagPair(parameters, false);
            ArrayList list = new ArrayList();
            list.add(params);
            return syncAuditPrograms(list);
        }
        return false;
    }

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
                            if (matchesSection(auditQuestionEntity, Long.parseLong(SecureSettings.getInstance().getConfigValue("SectionId").toString()), userSiteId)) {
                                if (auditQuestionEntity.IsQuestionLoad.equals(true) && auditQuestionEntity.IsResponded.equals(false) && auditQuestionEntity.AnswerId != null && auditQuestionEntity.AnswerId != 0) {
                                    ArrayList<AuditQuestionEntity> nestedquestions = new ArrayList<AuditQuestionEntity>();
                                    if (auditQuestionEntity.AuditProgramEntityId != null) {
                                        nestedquestions = getInstance().getDependentQuestions(auditQuestionEntity.AuditProgramEntityId, auditQuestionEntity.Id, auditQuestionEntity.SectionId, auditQuestionEntity.AnswerId, auditQuestionEntity.SubTypeDataId);
                                    }
                                    for (AuditQuestionEntity questionEntity : nestedquestions) {
                                        for (AuditQuestionEntity questionEntity1 : auditQuestionEntityArrayList) {


                                            if (questionEntity1.SectionId.equals(questionEntity.SectionId) && questionEntity1.QuestionId.equals(questionEntity.QuestionId)
                                                    && AppUtils.objectsEqual(questionEntity1.SubTypeDataId, questionEntity.SubTypeDataId)) {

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

            if(selection.contains("#"))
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
                            + longValue + " AND "
                            + selection + " ORDER BY " + createdSortField;
                }
                else
                    queryString = String.format("SELECT distinct %s,%s FROM %s WHERE Id=",
                            control.getSource().value,
                            control.getSource().title,
                            control.getSource().table)
                            + longValue + " AND "
                            + selection + " ORDER BY " + createdSortField;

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

    public Boolean downloadProtocolsBefore() {
        HttpClient apiClient = HttpClient.getInstance();
        Long lastId = 0L;
        Log.v("Sync315", "public Boolean downloadDown() {");
        if (downloadState == 0 && apiClient.isOnline()) {
            Long auditProtocolLookupCount = countProtocols();
            if (auditProtocolLookupCount > 0) {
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

    public ProtocolAdapter createProtocolAdapter (Context context, RecyclerView view, Long auditProgramEntityId, AuditProtocolLookupEntity auditProtocolLookupEntity, ProtocolListListener listener) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(AuditProtocolLookupEntity.getListStatement(), null);
        return new ProtocolAdapter(context, cursor, view, auditProgramEntityId, auditProtocolLookupEntity, listener);
    }

    public void updateQuestionResponded (boolean responded, String id) {
        final String sql = AuditQuestionEntity.getSQLStatementIsRespondedToYesForAuditQuestion1();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] {responded ? "1" : "0", id });
    }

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
                final Intent intent = new Intent("com.quarivo.audit.notification.guidenotereceived");
                intent.putExtra("GuideNote", out);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return result[0];
    }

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

    public Integer countProtocolLookups () {
        String sql = AuditProtocolLookupEntity.getListStatement();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, null);
        Integer count = cursor.getCount();
        return count;
    }

    public void updateQuestionRespondedAlt (boolean responded, String id) {
        final String sql = AuditQuestionEntity.getSQLStatementIsRespondedToYesForAuditQuestion();
        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] {responded ? "1" : "0", id });
    }

    public void refreshData(Boolean showLoadingProgress) {
        if(this.callback != null) {
            this.callback.b(true);
        }
        this.active = true;
        this.syncAuditLookups();
        this.syncCannedLookups();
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

    public ArrayList getAdditionalEmployeeIds (String programType) {
        final ArrayList<String> ids = new ArrayList<>();
        for (AuditAdditionalEmployees employee : (ArrayList<AuditAdditionalEmployees>) getAdditionalEmployeesByProgramTypeId(programType)) {
            ids.add(employee.EntityId.toString());
        }
        return ids;
    }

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

    public boolean saveQuestion(AuditQuestionEntity question,ArrayList fileImages) {
        final ArrayList picturesFiltered = AttachmentProvider.getInstance().findAllByOwnersEntityId(question.EntityId);

        String subDtoId = null;

        if(question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0)
            subDtoId = question.ProgramQuestionPK.toString();
        else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0) // for ad hoc attachment
            subDtoId = question.Id+"%2C"+question.SectionId+"%2C"+question.AuditProgramEntityId+"%2C"+question.SubTypeDataId;

        markAttachmentsSaved(picturesFiltered);

        return AttachmentProvider.getInstance().syncAttachments(fileImages, question.EntityId, 11L, null, subDtoId, 7L, picturesFiltered);
    }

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
                String parameters = String.format("Id=%s&maxId=%s&lastSynced=%s", latestId, firstId, dateFormatWithTime.format(lastSyncDate));
                Timber.v("DownLoad ProtocolList %s", new Object[]{parameters});
                ValueFlagPair params = new ValueFlagPair(parameters, true);
                ArrayList list = new ArrayList();
                list.add(params);
                return createAuditLookups(list, true);
            }
            String parameters = String.format("Id=%s", lastId);
            Timber.v("DownLoad ProtocolList %s", new Object[]{parameters});
            ValueFlagPair params = new ValueFlagPair(parameters, true);
            ArrayList list = new ArrayList();
            list.add(params);
            return createAuditLookups(list, false);
        }
        return false;
    }

    public ArrayList getDepartmentIds (String programType) {
        final ArrayList<String> ids = new ArrayList<>();
        for (AuditDepartmentEntity employee : (ArrayList<AuditDepartmentEntity>) getDepartments(programType)) {
            ids.add(employee.EntityId.toString());
        }
        return ids;
    }
}
