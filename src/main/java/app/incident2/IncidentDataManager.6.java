package app.incident2;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.ContributingRootCauseConfigEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSAuthorisedTeamEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSPermissionEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentHazardousMaterialsEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentSubTypeSeverityConfigsEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.InvestigationConfigurationsEntity;
import com.quarivo.mobilepro.data.iims.TrafficConditionsEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.data.iims.WeatherConditionsEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.AppConfig;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Data manager for iims module
 */
public class IncidentDataManager extends BbsSyncHelper {
    private Context context = null;
    private Date lastSyncDate;

    /**
     * Returns 0 when any argument is null or no row matches. Only the first row is read.
     */
    public Long getPermissionId(String fieldType, String userType, String action) {
        if (fieldType == null || action == null || userType == null) {
            return 0L;
        }
        Long permissionId = 0L;
        String query = IMSPermissionEntity.Companion.getGetPermissionIdBasedOnFieldPermissionTypeAndAction();
        // Arguments are bound in the order fieldType, userType, action, and the stored query's
        // placeholders must follow that order.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{fieldType, userType, action});
        try {
            if (cursor.moveToNext()) {
                permissionId = Long.valueOf(cursor.getLong(0));
            }
            return permissionId;
        } finally {
            cursor.close();
        }
    }

    public void assignIncidentId(Long IMSIncidentID, String IncidentID, String EntityId) {
        IncidentReportEntity serObj = getReportByServerId(IMSIncidentID);
        IncidentReportEntity entObj = getReportByEntityId(EntityId);
        if (entObj != null) {
            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.incidentidassigned");
            String str = "EntityId";
            // The ids are written only when no report holds this server id yet, or the one holding
            // it is this same report. For example, if report A already holds server id 42 and an
            // assignment of 42 arrives for report B, B is deleted rather than updated.
            if (serObj == null || serObj.EntityId == null || serObj.EntityId.equals(entObj.EntityId)) {
                DatabaseManager.getInstance().execSql(IncidentReportEntity.updateIdAndIncidentIdStatement(IMSIncidentID, IncidentID, EntityId));
                intent.putExtra(str, entObj.EntityId);
                // A null IncidentID leaves this extra out, although the update statement above
                // still receives the null.
                if (IncidentID != null) {
                    String str2 = "IncidentID";
                    intent.putExtra(str2, IncidentID);
                }
            } else {
                // Another local report already holds this server id, so this copy is removed
                DatabaseManager.getInstance().execSql(IncidentReportEntity.deleteByEntityIdStatement(EntityId));
            }
            // The intent is sent from both branches. After a delete it carries no EntityId or
            // IncidentID extra. Nothing is sent when no local report matches EntityId.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * All results are handled inside the callback. Nothing is reported back to the caller, and
     * exceptions are only printed.
     */
    public void downloadInvestigationConfigurations() {
        try {
            final ArrayList<BaseEntity> allConfigs = new ArrayList<>();
            String CONFIGURATION_URI = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/ims/investigationconfigurations");
            HttpClient http = HttpClient.getInstance();
            // The download is skipped while activeCount is nonzero or when offline. Failed and
            // non-200 responses are ignored, so the stored configuration stays as it was.
            if (this.activeCount == 0 && http.isOnline()) {
                http.get(CONFIGURATION_URI, new HttpClient.ResponseCallback() {
                    @Override
                    public void onComplete(int statusCode, String message, String details) {
                    }

                    @Override
                    public void onResponse(int statusCode, String response, String details) {
                        if (statusCode != 200) {
                            return;
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // All three keys must be present. A missing one throws before any row
                            // is collected, and the exception is caught below.
                            JSONArray investigationConfigurationsArray = jsonResponse.getJSONArray("InvestigationConfigurations");
                            JSONArray subTypeSeverityConfigsArray = jsonResponse.getJSONArray("IncidentSubTypeSeverityConfigs");
                            JSONArray contributingRootCauseConfigArray = jsonResponse.getJSONArray("ContributingRootCauseConfig");
                            if (subTypeSeverityConfigsArray != null && subTypeSeverityConfigsArray.length() > 0) {
                                for (int i = 0; i < subTypeSeverityConfigsArray.length(); i++) {
                                    IncidentSubTypeSeverityConfigsEntity entity = new IncidentSubTypeSeverityConfigsEntity();
                                    JSONObject resultsObj = subTypeSeverityConfigsArray.getJSONObject(i);
                                    entity.ConfigurationSeverityId = resultsObj.getLong("ConfigurationSeverityId");
                                    entity.IncidentTypeId = resultsObj.getLong("IncidentTypeId");
                                    entity.IncidentSubTypeId = resultsObj.getLong("IncidentSubTypeId");
                                    entity.SeverityId = resultsObj.getLong("SeverityId");
                                    allConfigs.add(entity);
                                }
                            }
                            if (contributingRootCauseConfigArray != null && contributingRootCauseConfigArray.length() > 0) {
                                for (int i = 0; i < contributingRootCauseConfigArray.length(); i++) {
                                    ContributingRootCauseConfigEntity entity = new ContributingRootCauseConfigEntity();
                                    JSONObject resultsObj = contributingRootCauseConfigArray.getJSONObject(i);
                                    entity.FormUID = resultsObj.getString("FormUID");
                                    entity.ContributingUID = resultsObj.getString("ContributingUID");
                                    entity.RootCauseUID = resultsObj.getString("RootCauseUID");
                                    entity.CheckedYN = resultsObj.getBoolean("CheckedYN");
                                    allConfigs.add(entity);
                                }
                            }
                            if (investigationConfigurationsArray != null && investigationConfigurationsArray.length() > 0) {
                                for (int i2 = 0; i2 < investigationConfigurationsArray.length(); i2++) {
                                    InvestigationConfigurationsEntity entity2 = new InvestigationConfigurationsEntity();
                                    JSONObject resultsObj2 = investigationConfigurationsArray.getJSONObject(i2);
                                    entity2.ConfigurationSeverityId = resultsObj2.getLong("ConfigurationSeverityId");
                                    entity2.IncidentTypeId = resultsObj2.getLong("IncidentTypeId");
                                    entity2.SectionName = resultsObj2.getString("SectionName");
                                    entity2.RequiredYN = resultsObj2.getBoolean("RequiredYN");
                                    entity2.MandatoryYN = resultsObj2.getBoolean("MandatoryYN");
                                    allConfigs.add(entity2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The three tables are cleared only when at least one row was collected.
                        // An empty response, or one that fails before any row is read, keeps the
                        // stored configuration.
                        if (allConfigs.size() > 0) {
                            // Clear and insert
                            DatabaseManager.getInstance().execSql(InvestigationConfigurationsEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentSubTypeSeverityConfigsEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(ContributingRootCauseConfigEntity.getClearStatement());
                            DatabaseManager.getInstance().insertAll(allConfigs);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for a null id or when no department matches. Only the first match is
     * used.
     */
    public String getDepartmentHierarchy2(Long id) {
        if (id == null) {
            return "";
        }
        String stmt = DepartmentsListEntity.getSQLStatementLookupByIdAndType();
        String hierarchy = "";
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(stmt, new String[]{id.toString()});
        if (cursor.moveToNext()) {
            DepartmentsListEntity department = new DepartmentsListEntity(cursor);
            hierarchy = department.Hierarchy;
        }
        cursor.close();
        return hierarchy;
    }

    /**
     * newId stays null when the report has no EntityId or an empty one. The folder is 13 with
     * useSecondaryFolder and 12 without it. The owner type 15 matches the one used for the outbox
     * entry.
     */
    public boolean uploadIncidentFiles(IncidentReportEntity entity, ArrayList<AttachmentEntity> oldPrimaryImages, ArrayList<AttachmentEntity> oldSecondaryImages, ArrayList<AttachmentEntity> addAttachments, boolean useSecondaryFolder) {
        // The stored attachments are read before either list is passed to discardAttachments. They
        // are then handed to the sync as the prior set.
        ArrayList<AttachmentEntity> currentAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(entity.EntityId);
        String newId = null;
        if (entity.EntityId != null && !entity.EntityId.isEmpty()) {
            newId = entity.EntityId;
        }
        discardAttachments(addAttachments);
        discardAttachments(currentAttachments);
        return AttachmentProvider.getInstance().syncAttachments(addAttachments, entity.EntityId, 15L, null, newId, useSecondaryFolder ? 13L : 12L, currentAttachments);
    }

    /**
     * Even without a filter the count covers only rows with singleRecord 0 and canView 1.
     */
    public Long getIncidentCount() {
        return getIncidentCountByFilter(null);
    }

    /**
     * Returns null for a null id or when nothing matches. Only the first row is used.
     */
    public EmployeeEntityByLocation getEmployeeByLocationId(Long id) {
        EmployeeEntityByLocation employee = null;
        if (id != null) {
            String stmt = EmployeeEntityByLocation.selectStatementById();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(stmt, new String[]{id.toString()});
            try {
                if (cursor.moveToNext()) {
                    employee = new EmployeeEntityByLocation(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return employee;
    }

    /**
     * Returns an empty list when no conditions match the vehicle.
     */
    public ArrayList<WeatherConditionsEntity> getWeatherConditionsByVehicleId(String VehicleEntityId) {
        ArrayList<WeatherConditionsEntity> wcs = new ArrayList<>();
        String stmt = WeatherConditionsEntity.selectStatementByVehicleEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(stmt, new String[]{VehicleEntityId});
        try {
            while (cursor.moveToNext()) {
                wcs.add(new WeatherConditionsEntity(cursor));
            }
            return wcs;
        } finally {
            cursor.close();
        }
    }

    /**
     * The report and its collected child entities are inserted in one insertAll call before
     * anything is queued.
     */
    public boolean saveIncidentReport(IncidentReportEntity entity, ArrayList<AttachmentEntity> ReportAttachments, ArrayList<IncidentEmployeeInvolvedEntity> EmployeeInjuryRounded, ArrayList<AttachmentEntity> nonEmployeeAttachments, boolean useSecondaryFolder) {
        // A report already saved is queued as an update, a new one as an add. The same flag
        // decides whether the updated or the created fields are filled in.
        OutboxEntity.Actions action = entity.Saved.booleanValue() ? OutboxEntity.Actions.UPDATE : OutboxEntity.Actions.ADD;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        long locationId = user != null ? user.Location.longValue() : 0L;
        String token = SecureSettings.getInstance().getConfigValue("auth_token");
        if (entity.Saved.booleanValue()) {
            entity.UpdatedAt = Calendar.getInstance().getTime();
            entity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            entity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
            Date currentTime = new Date();
            BaseEntity.getDateFormatWithTimeWithUTC().format(currentTime);
            entity.UpdatedUTCDate = currentTime;
        } else {
            Date currentTime2 = new Date();
            entity.CreatedAt = currentTime2;
            BaseEntity.getDateFormatWithTimeWithUTC().format(currentTime2);
            entity.CreatedUTCDate = currentTime2;
        }
        Long l = entity.isSingleRecord;
        // Any value other than 1, including null, is stored as 0, so the flag only ever holds 0 or
        // 1. The counts below filter on 0, so reports flagged 1 are left out of them.
        if (l == null || l.longValue() != 1) {
            entity.isSingleRecord = 0L;
        }
        // The stored attachments are read before either list is passed to discardAttachments. They
        // are then handed to the sync as the prior set.
        ArrayList<AttachmentEntity> currentAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(entity.EntityId);
        ArrayList<BaseEntity> allEntities = collectReportEntities(entity);
        discardAttachments(ReportAttachments);
        discardAttachments(currentAttachments);
        // This is assigned after the entity list is built and before the payload is built from the
        // entity.
        entity.summaryAttachments = ReportAttachments;
        boolean success = DatabaseManager.getInstance().insertAll(allEntities);
        if (success) {
            String json = new GsonBuilder().setPrettyPrinting().serializeNulls().registerTypeAdapter(IncidentReportEntity.class, new IncidentReportEntity.IncidentReportEntitySerializer()).registerTypeAdapter(IncidentNearMissEntity.class, new IncidentNearMissEntity.IncidentNearMissEntitySerializer()).registerTypeAdapter(IncidentInjuryEntity.class, new IncidentInjuryEntity.IncidentInjuryEntitySerializer()).registerTypeAdapter(IMSBodyPartsEntity.class, new IMSBodyPartsEntity.IncidentBodyPartsEntitySerializer()).registerTypeAdapter(IncidentWitnessEntity.class, new IncidentWitnessEntity.IncidentWitnessEntitySerializer()).registerTypeAdapter(IncidentEmployeeInvolvedEntity.class, new IncidentEmployeeInvolvedEntity.IncidentEmployeeInvolvedEntitySerializer()).registerTypeAdapter(IMSActionItemEntity.class, new IMSActionItemEntity.IMSActionItemSerializer()).registerTypeAdapter(IncidentVehicleEntity.class, new IncidentVehicleEntity.IncidentVehicleEntitySerializer()).registerTypeAdapter(TrafficConditionsEntity.class, new TrafficConditionsEntity.TrafficConditionsEntitySerializer()).registerTypeAdapter(WeatherConditionsEntity.class, new WeatherConditionsEntity.WeatherConditionsEntitySerializer()).registerTypeAdapter(VehicleInsuranceInformationEntity.class, new VehicleInsuranceInformationEntity.IncidentVehicleInsuranceEntitySerializer()).registerTypeAdapter(IncidentPDEntity.class, new IncidentPDEntity.IncidentPDEntitySerializer()).registerTypeAdapter(IncidentEnvironmentEntity.class, new IncidentEnvironmentEntity.IncidentEnvironmentEntitySerializer()).registerTypeAdapter(IncidentHazardousMaterialsEntity.class, new IncidentHazardousMaterialsEntity.IncidentHazardousMaterialsEntitySerializer()).registerTypeAdapter(AttachmentEntity.class, new AttachmentEntity.AttachmentEntitySerializer()).create().toJson(entity);
            // The full payload is logged at verbose level.
            Log.v("ModuleIIMSManager", json);
            // Each step runs only if the one before succeeded: the database insert, then the
            // outbox entry, then the report attachments, then the employee attachments. A later
            // failure does not undo what earlier steps have already written.
            success = OutboxManager.getInstance().queueEntity(action, json, "ReportIncident", entity.EntityId, 15L, token, locationId);
            if (success) {
                String newId = null;
                if (entity.EntityId != null && !entity.EntityId.isEmpty()) {
                    newId = entity.EntityId;
                }
                success = AttachmentProvider.getInstance().syncAttachments(ReportAttachments, entity.EntityId, 15L, null, newId, useSecondaryFolder ? 13L : 12L, currentAttachments);
            }
            if (success && EmployeeInjuryRounded != null) {
                boolean result2 = success;
                Iterator<IncidentEmployeeInvolvedEntity> it = EmployeeInjuryRounded.iterator();
                while (it.hasNext()) {
                    IncidentEmployeeInvolvedEntity emp = it.next();
                    // After the first failed sync the loop still walks the remaining employees but
                    // syncs none of them, and the method returns false.
                    if (result2) {
                        ArrayList<AttachmentEntity> attachments = nonEmployeeAttachments;
                        ArrayList<AttachmentEntity> oldAttachments = getCachedOldEmployees(emp);
                        // When nonEmployeeAttachments is given, that same list is synced for every
                        // employee. Otherwise each employee's own stored attachments are used.
                        if (nonEmployeeAttachments == null) {
                            attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(emp.EntityId);
                        }
                        String newId2 = null;
                        if (emp.EntityId != null && !emp.EntityId.isEmpty()) {
                            newId2 = emp.EntityId;
                        }
                        // Employee attachments always go to folder 12, whatever useSecondaryFolder
                        // says.
                        result2 = AttachmentProvider.getInstance().syncAttachments(attachments, emp.EntityId, 15L, null, newId2, 12L, oldAttachments);
                    }
                }
                success = result2;
            }
        }
        return success;
    }

    public Long getIncidentCountByFilter(IncidentSearchFilter filter) {
        Long count = 0L;
        String stmt;
        if (filter != null) {
            // The caller's filter is changed in place: singleRecord is forced to 0 and canView to
            // 1, overriding whatever it held before.
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            stmt = IncidentReportEntity.countStatementWithFilter(filter);
        } else {
            IncidentSearchFilter filter2 = new IncidentSearchFilter();
            filter2.setSingleRecord(0L);
            filter2.setCanView(1L);
            stmt = IncidentReportEntity.countStatementWithFilter(filter2);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(stmt);
        try {
            if (cursor.moveToNext()) {
                count = Long.valueOf(cursor.getLong(0));
            }
            return count;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null for a null id or when nothing matches. Only the first row is used. It differs
     * from getEmployeeByLocationId only in the stored statement it runs.
     */
    public EmployeeEntityByLocation getEmployeeById(Long id) {
        EmployeeEntityByLocation employee = null;
        if (id != null) {
            String stmt = EmployeeEntityByLocation.selectEmployeeFromId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(stmt, new String[]{id.toString()});
            try {
                if (cursor.moveToNext()) {
                    employee = new EmployeeEntityByLocation(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return employee;
    }

    /**
     * Inserts the report and its child rows in one insertAll call, then queues them as a single
     * payload, then syncs the authorised attachments. Each step runs only if the previous one
     * succeeded.
     */
    public Boolean saveIncidentReportWithChildren(IncidentReportEntity entity, ArrayList ReportAttachments, ArrayList EmployeeAttachments, ArrayList WitnessAttachments, ArrayList VehicleAttachments, ArrayList<IMSActionItemEntity> ActionItems, ArrayList<AttachmentEntity> IncidentAuthorizedAttachments) {
        Boolean success;
        ArrayList reps;
        ArrayList emps;
        ArrayList wits;
        ArrayList vehs;
        ArrayList<IMSActionItemEntity> items;
        // A report already saved is queued as an update, a new one as an add. The same flag
        // decides which audit fields are set below.
        OutboxEntity.Actions action = entity.Saved.booleanValue() ? OutboxEntity.Actions.UPDATE : OutboxEntity.Actions.ADD;
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        // With no current user the outbox entry is queued with location 0.
        long locationId = user != null ? user.Location.longValue() : 0L;
        String token = SecureSettings.getInstance().getConfigValue("auth_token");
        if (entity.Saved.booleanValue()) {
            entity.UpdatedAt = Calendar.getInstance().getTime();
            entity.UpdatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
            entity.UpdatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
            Date currentTime = new Date();
            BaseEntity.getDateFormatWithTimeWithUTC().format(currentTime);
            entity.UpdatedUTCDate = currentTime;
        } else {
            Date currentTime2 = new Date();
            entity.CreatedAt = currentTime2;
            BaseEntity.getDateFormatWithTimeWithUTC().format(currentTime2);
            entity.CreatedUTCDate = currentTime2;
        }
        Long l = entity.isSingleRecord;
        if (l == null || l.longValue() != 1) {
            entity.isSingleRecord = 0L;
        }
        ArrayList<AttachmentEntity> currentAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(entity.EntityId);
        ArrayList<BaseEntity> allEntities = new ArrayList<>();
        allEntities.add(entity);
        if (ReportAttachments != null) {
            allEntities.addAll(ReportAttachments);
            reps = ReportAttachments;
        } else {
            // A null list adds nothing to the insert but is passed on below as an empty list.
            reps = new ArrayList<>(0);
        }
        if (EmployeeAttachments != null) {
            allEntities.addAll(EmployeeAttachments);
            emps = EmployeeAttachments;
        } else {
            emps = new ArrayList<>(0);
        }
        if (WitnessAttachments != null) {
            allEntities.addAll(WitnessAttachments);
            wits = WitnessAttachments;
        } else {
            wits = new ArrayList<>(0);
        }
        if (VehicleAttachments != null) {
            allEntities.addAll(VehicleAttachments);
            vehs = VehicleAttachments;
        } else {
            vehs = new ArrayList<>(0);
        }
        if (ActionItems != null) {
            allEntities.addAll(ActionItems);
            items = ActionItems;
        } else {
            // When no action items are passed in, those already stored for the report are read
            // back. They are then inserted again and passed on with the report.
            items = getInstance().getActionItemsByReportId(entity.EntityId);
            if (items.size() > 0) {
                allEntities.addAll(items);
            }
        }
        // Child rows are stamped with the report's ids before insertAll, so both the stored rows
        // and the queued payload point at this report.
        if (entity.assetEntities != null) {
            Iterator<IMSAssetEntity> it = entity.assetEntities.iterator();
            while (it.hasNext()) {
                IMSAssetEntity getRows = it.next();
                getRows.IMSIncidentID = entity.IMSIncidentID;
            }
            allEntities.addAll(entity.assetEntities);
        }
        if (entity.incidentLayoutDetailsEntities != null) {
            Iterator<CommonLayoutEntity> it2 = entity.incidentLayoutDetailsEntities.iterator();
            while (it2.hasNext()) {
                CommonLayoutEntity getRows2 = it2.next();
                getRows2.ReportEntityId = entity.EntityId;
            }
            allEntities.addAll(entity.incidentLayoutDetailsEntities);
        }
        if (entity.AuthorisedTeams != null) {
            for (IMSAuthorisedTeamEntity authorizedTeam : entity.AuthorisedTeams) {
                authorizedTeam.ReportEntityID = entity.EntityId;
                authorizedTeam.ParentObjectId = entity.IMSIncidentID;
            }
            allEntities.addAll(entity.AuthorisedTeams);
        }
        success = Boolean.valueOf(DatabaseManager.getInstance().insertAll(allEntities));
        if (success.booleanValue()) {
            IncidentReportEntity.ReportWithChildObjects reportWithChildObjects = new IncidentReportEntity.ReportWithChildObjects(entity, reps, emps, wits, vehs, items);
            String json = new GsonBuilder().setPrettyPrinting().serializeNulls().registerTypeAdapter(IncidentReportEntity.class, new IncidentReportEntity.IncidentReportEntitySerializer()).registerTypeAdapter(IncidentReportEntity.ReportWithChildObjects.class, new IncidentReportEntity.ReportsWithChildObjectsSerializer()).registerTypeAdapter(IncidentNearMissEntity.class, new IncidentNearMissEntity.IncidentNearMissEntitySerializer()).registerTypeAdapter(IncidentNearMissEntity.ReportWithChildObjects.class, new IncidentNearMissEntity.NearMissWithChildObjectsSerializer()).registerTypeAdapter(IMSBodyPartsEntity.class, new IMSBodyPartsEntity.IncidentBodyPartsEntitySerializer()).registerTypeAdapter(IncidentWitnessEntity.class, new IncidentWitnessEntity.IncidentWitnessEntitySerializer()).registerTypeAdapter(IncidentEmployeeInvolvedEntity.class, new IncidentEmployeeInvolvedEntity.IncidentEmployeeInvolvedEntitySerializer()).registerTypeAdapter(IMSActionItemEntity.class, new IMSActionItemEntity.IMSActionItemSerializer()).registerTypeAdapter(IMSAssetEntity.class, new IMSAssetEntity.IMSAssetEntitySerializer()).registerTypeAdapter(AttachmentEntity.class, new AttachmentEntity.AttachmentEntitySerializer()).registerTypeAdapter(CommonLayoutEntity.class, new CommonLayoutEntity.CommonLayoutEntitySerializer()).registerTypeAdapter(IMSAuthorisedTeamEntity.class, new IMSAuthorisedTeamEntity.IMSAuthorisedTeamEntitySerilaizer()).create().toJson(reportWithChildObjects);
            Log.v("ModuleIIMSManager", json);
            success = Boolean.valueOf(OutboxManager.getInstance().queueEntity(action, json, "ReportIncident", entity.EntityId, 15L, token, locationId));
            if (success.booleanValue()) {
                String newId = null;
                if (entity.EntityId != null && !entity.EntityId.isEmpty()) {
                    newId = entity.EntityId;
                }
                // Only IncidentAuthorizedAttachments are synced here, and always to folder 13. The
                // other attachment lists are only inserted and queued.
                success = Boolean.valueOf(AttachmentProvider.getInstance().syncAttachments(IncidentAuthorizedAttachments, entity.EntityId, 15L, null, newId, 13L, currentAttachments));
            }
        }
        return success;
    }

    /**
     * Returns 0 when the query yields no row.
     */
    public Long getRecentIncidentCount(IncidentSearchFilter filter) {
        final Long count = 0L;
        String stmt;
        if (filter != null) {
            // The caller's filter is overridden in place here too, with singleRecord forced to 0
            // and canView to 1.
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            stmt = IncidentReportEntity.selectStatementByIndexWithFilterForRecentIncidentsForCount(filter);
        } else {
            IncidentSearchFilter filter2 = new IncidentSearchFilter();
            filter2.setSingleRecord(0L);
            filter2.setCanView(1L);
            stmt = IncidentReportEntity.selectStatementByIndexWithFilterForRecentIncidentsForCount(filter2);
        }
        Cursor cursor = DatabaseManager.getInstance().rawQuery(stmt);
        Long output = count;
        try {
            if (cursor.moveToNext()) {
                output = Long.valueOf(cursor.getLong(0));
            }
            return output;
        } finally {
            cursor.close();
        }
    }

}
