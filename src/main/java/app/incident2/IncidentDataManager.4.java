package app.incident2;

import android.database.Cursor;
import app.core.DatabaseManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import logging.Logger;
import app.util.AppUtils;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AssetLookupEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserByLocationEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeWorkDetailLookup;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.InvestigationConfigurationsEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import java.util.ArrayList;

public class IncidentDataManager extends BbsSyncHelper {

    private static final Long DEFAULT_SEVERITY_ID = 1001L;

    /**
     * Each check runs only if the ones before it are false, so the first true one stops the rest
     * from being evaluated.
     */
    public boolean hasAnySection() {
        return isInvestigationEnabled()
                || canViewReports()
                || isRootCauseEnabled()
                || isInvestigationSyncEnabled()
                || canCreateIncident();
    }

    // Checks the permission rule whose id matches the given nature id.
    public Boolean checkAlternateVehicleRule(Long natureId) {
        // Only the five listed nature ids can give true; any other id leaves the result false.
        // Each id is passed as the rule id itself, under model 15 and feature 155007. A null
        // natureId throws when the Long is unboxed for the comparison.
        Boolean result = false;
        Long iimsFeatureId = 155007L;
        Long iimsModelId = 15L;


        if (natureId == 156005L) {
            result = SecurityProvider.getInstance().hasPermission(156005L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 609L) {
            result = SecurityProvider.getInstance().hasPermission(609L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 154004L) {
            result = SecurityProvider.getInstance().hasPermission(154004L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 152023L) {
            result = SecurityProvider.getInstance().hasPermission(152023L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 153023L) {
            result = SecurityProvider.getInstance().hasPermission(153023L, iimsModelId, iimsFeatureId);
        }


        return result;
    }

    // Checks the permission rule whose id matches the given nature id.
    public Boolean checkVehicleInsuranceRule(Long natureId) {
        // Same pattern as checkAlternateVehicleRule, with a different set of five nature ids. Any
        // other id returns false, and a null id throws when unboxed.
        Boolean result = false;
        Long iimsFeatureId = 155007L;
        Long iimsModelId = 15L;

        if (natureId == 156103L) {
            result = SecurityProvider.getInstance().hasPermission(156103L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 151103L) {
            result = SecurityProvider.getInstance().hasPermission(151103L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 154103L) {
            result = SecurityProvider.getInstance().hasPermission(154103L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 152103L) {
            result = SecurityProvider.getInstance().hasPermission(152103L, iimsModelId, iimsFeatureId);
        }

        if (natureId == 153103L) {
            result = SecurityProvider.getInstance().hasPermission(153103L, iimsModelId, iimsFeatureId);
        }
        return result;
    }

    public boolean isIncidentModuleAvailable() {
        // Module 15 is the same id used as the model id in the permission checks and as the module
        // id when deletions are queued to the outbox.
        return ModuleSyncManager.getInstance().getModuleById(15L) != null;

    }

    /**
     * When a filter is given, it is changed in place: SingleRecord is set to 0 and CanView to 1.
     * The caller sees those values afterwards. When no filter is given, a fresh filter gets the
     * same two values. Only the first matching row is returned, or null when none match.
     */
    public IncidentReportEntity getReportByIndex(Long incidentId,
                                                 IncidentSearchFilter filter) {
        String sql;
        if (filter != null) {
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIndexWithFilter(incidentId, filter);
        } else {
            IncidentSearchFilter searchFilter = new IncidentSearchFilter();
            searchFilter.setSingleRecord(0L);
            searchFilter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIndexWithFilter(incidentId, searchFilter);
        }

        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }
        return result;
    }

    public IncidentReportEntity getReportForRecentAudits(Long incidentId,
                                                         IncidentSearchFilter filter) {
        // Unlike getReportByIndex, the filter is passed on as given, with no SingleRecord or
        // CanView defaults applied.
        String sql = IncidentReportEntity.selectStatementByIndexWithFilterForRecentAudits(incidentId, filter);
        Cursor cur = DatabaseManager.getInstance().rawQuery(sql);
        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }
        return result;
    }

    /**
     * Applies the same in-place filter defaults as getReportByIndex, then selects by IMS claim
     * status. Returns the first row or null.
     */
    public IncidentReportEntity getReportByImsClaimStatus(Long incidentId, IncidentSearchFilter filter) {

        String sql;
        if (filter != null) {
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIMSClaimStatus(incidentId, filter);
        } else {
            IncidentSearchFilter searchFilter = new IncidentSearchFilter();
            searchFilter.setSingleRecord(0L);
            searchFilter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIMSClaimStatus(incidentId, searchFilter);
        }

        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }
        return result;
    }

    /**
     * Applies the same in-place filter defaults as getReportByIndex, but uses the recent-incidents
     * statement.
     */
    public IncidentReportEntity getRecentIncidentReport(Long incidentId,
                                                        IncidentSearchFilter filter) {
        String sql;
        if (filter != null) {
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIndexWithFilterForRecentIncidents(incidentId, filter);
        } else {
            IncidentSearchFilter searchFilter = new IncidentSearchFilter();
            searchFilter.setSingleRecord(0L);
            searchFilter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIndexWithFilterForRecentIncidents(incidentId, searchFilter);
        }

        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }
        return result;
    }

    /**
     * Applies the same in-place filter defaults as getReportByIndex, but uses the
     * detail-report-status statement.
     */
    public IncidentReportEntity getReportByDetailReportStatus(Long incidentId,
                                                              IncidentSearchFilter filter) {
        String sql;
        if (filter != null) {
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIndexWithFilterForDetailReportStatus(incidentId, filter);
        } else {
            IncidentSearchFilter searchFilter = new IncidentSearchFilter();
            searchFilter.setSingleRecord(0L);
            searchFilter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIndexWithFilterForDetailReportStatus(incidentId, searchFilter);
        }

        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }
        return result;
    }

    public IncidentReportEntity getReportForDownload(Long incidentId,
                                                     IncidentSearchFilter filter) {
        // The filter goes to the download statement unchanged; no defaults are applied here.
        String sql = IncidentReportEntity.selectStatementByIndexforDownload(incidentId,
                filter);

        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }
        return result;
    }

    public boolean isReportFlagged() {
        // Reads only the report cached under "incident_report_1". With nothing cached, the result
        // is false.
        IncidentReportEntity report = (IncidentReportEntity) ObjectCache
                .getInstance().get("incident_report_1");

        if (report != null) {
            ArrayList ids = getIncidentTypeIds(report);
            // The id is parsed from text so that its boxed type matches the values held in the ids
            // list for contains().
            if (ids.contains(AppUtils.toLongOrNull("1013"))) {
                return true;
            }

        }

        return false;
    }

    public boolean isConfigEleven() {
        // True only when a module with id 11 is registered.
        return ModuleSyncManager.getInstance().getModuleById(11L) != null;

    }

    public IncidentReportEntity getReportById(Long incidentId) {
        // Passing null makes getReportByIndex build its default filter (SingleRecord 0, CanView
        // 1).
        return getReportByIndex(incidentId, null);
    }

    // Builds the layout entry for the report and updates the stored layout when one exists.
    public ArrayList buildLayoutList(IncidentReportEntity report, String pinX, String pinY,
                                     Long fileId, String fileUid) {
        // The returned list always holds exactly one layout, built from the arguments with
        // ZoomLevel fixed at "1". report must not be null.
        ArrayList layouts = new ArrayList();
        CommonLayoutEntity layout = new CommonLayoutEntity();
        layout.LayoutFileID = fileId;
        layout.LayoutFileUID = fileUid;
        layout.PinX = pinX;
        layout.PinY = pinY;
        layout.ReportEntityId = report.EntityId;
        layout.ZoomLevel = "1";
        layouts.add(layout);
        // The stored layout is only updated when one already exists for this report's EntityId.
        // When none exists, nothing is written here.
        if (getInstance().getLayoutByReportEntityId(report.EntityId) != null) {
            updateLayoutDetails(report, pinX, pinY, fileId);
        }
        return layouts;
    }

    public Boolean checkRule(Long ruleRefId, long modelId, long featureId) {
        return SecurityProvider.getInstance().hasPermission(ruleRefId, modelId, featureId);
    }

    public void deleteEmployeesWithoutReport() {
        String sql = IncidentEmployeeInvolvedEntity
                .deleteStatementAllEmployeesWithoutReportEntityId();
        String query = sql;

        DatabaseManager.getInstance().execSql(query);
    }

    /**
     * String.valueOf turns a null id into the text "null", which is then bound as the argument
     * instead of SQL NULL.
     */
    public void deleteEmployeesByReportId(String reportEntityId) {
        String sql = IncidentEmployeeInvolvedEntity
                .deleteStatementAllEmployeesForReportEntityId();
        String query = sql;

        DatabaseManager.getInstance().execSqlWithArgs(query, new String[]{String.valueOf(reportEntityId)});
    }

    public void deleteEmployeeByEntityId(String entityId) {
        String sql = IncidentEmployeeInvolvedEntity
                .deleteStatementByEmployeeEntityId();
        String query = sql;

        DatabaseManager.getInstance().execSqlWithArgs(query, new String[]{String.valueOf(entityId)});
    }

    public IncidentNearMissEntity getNearMissByReportId(String rEntityId) {
        IncidentNearMissEntity incidentNearMissEntity = null;

        String sql = IncidentNearMissEntity
                .getSQLStatementByReportEntityId();
        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{rEntityId});
        try {
            if (cur.moveToNext()) {
                incidentNearMissEntity = new IncidentNearMissEntity(cur);
            }
        } finally {
            cur.close();
        }
        return incidentNearMissEntity;
    }

    public IncidentInjuryEntity getInjuryByEmployeeEntityId(String employeeEntityId) {
        IncidentInjuryEntity incidentInjuryEntity = null;

        String sql = IncidentInjuryEntity
                .selectStatementByEmployeeEntityId();
        String query = sql;
        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{employeeEntityId});
        try {
            if (cur.moveToNext()) {
                incidentInjuryEntity = new IncidentInjuryEntity(cur);
            }
        } finally {
            cur.close();
        }
        return incidentInjuryEntity;
    }

    /**
     * ServerId must not be null, because it is converted to text for the query argument. The
     * statement is built with a null filter.
     */
    public IncidentReportEntity getReportByServerId(Long ServerId) {
        String sql = IncidentReportEntity.selectStatementByServerIdWithFilter(null);

        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(
                query, new String[]{ServerId.toString()});

        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }

        return result;
    }

    public IncidentReportEntity getReportByEntityId(String ID) {
        String sql = IncidentReportEntity.selectStatementByIdWithFilter(null);

        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(
                query, new String[]{ID});

        IncidentReportEntity result = null;
        try {
            if (cur.moveToNext()) {
                result = new IncidentReportEntity(cur);
            }
        } finally {
            cur.close();
        }

        return result;
    }

    /**
     * The local row is deleted first. The server delete is queued only if at least one row was
     * removed; otherwise the method returns false and queues nothing.
     */
    public Boolean queueReportDeletion(
            IncidentReportEntity toSave) {
        Boolean result = true;
        String data = null;
        String entityId = toSave.EntityId;
        Long id = toSave.Id;
        UserEntity ue = SecurityProvider.getInstance().getCurrentUser();
        String authToken = SecureSettings.getInstance().getConfigValue(
                "auth_token");
        // With no current user, the site sent with the outbox entry falls back to 0.
        long siteid = ue != null ? ue.Location : 0L;
        if (DatabaseManager.getInstance().deleteRows(
                "incidentreport", "EntityId", entityId) > 0) {
            // The payload carries the numeric Id, not the EntityId. The EntityId goes separately
            // to queueEntity along with module 15.
            data = String
                    .format("{\"Id\": %d, \"UserId\": %d}", id, SecurityProvider.getInstance().getCurrentUser().Id);
            result = OutboxManager.getInstance().queueEntity(
                    OutboxEntity.Actions.DELETE, data, "ReportIncident", toSave.EntityId, 15L, authToken,
                    siteid);
        } else {
            result = false;
        }

        return result;
    }

    public VehicleInsuranceInformationEntity createVehicleInsurance() {
        VehicleInsuranceInformationEntity entity = new VehicleInsuranceInformationEntity();
        return entity;
    }

    public ArrayList getVehicleInsurancesByReportId(String entityId) {
        ArrayList retVal = new ArrayList();
        Cursor cur = null;
        String sql = VehicleInsuranceInformationEntity.selectStatementByReportEntityId();
        cur = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{entityId});
        try {
            while (cur.moveToNext()) {
                VehicleInsuranceInformationEntity entity = new VehicleInsuranceInformationEntity(cur);

                // Rows whose StatusTypeID equals 1001 are left out of the result. objectsEqual is
                // used so a null StatusTypeID is compared without unboxing.
                if (AppUtils.objectsEqual(entity.StatusTypeID, 1001L) == false) {
                    retVal.add(entity);
                }
            }
        } finally {
            cur.close();
        }

        return retVal;
    }

    public IncidentVehicleEntity createVehicle() {
        IncidentVehicleEntity entity = new IncidentVehicleEntity();
        return entity;
    }

    /**
     * This is an existence check on the row with the given id. A query error is logged and
     * reported as false.
     */
    public boolean hasRootCauseDescription(String id) {
        String sql = IncidentRootCausesEntity.getSQLStatementOfDescriptionFromId();
        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{id});

        try {
            if (cur.moveToNext()) {
                cur.close();
                return true;
            }
        } catch (Exception exs) {
            Logger.error(exs.toString());
        } finally {
            cur.close();
        }
        return false;
    }

    /**
     * Returns null when id is null or no row matches.
     */
    public NatureLookupEntity getNatureLookup(Long id) {
        Cursor cur;

        if (id != null) {
            cur = DatabaseManager.getInstance().rawQuery(NatureLookupEntity.listStatementById(id));
            try {
                if (cur.moveToFirst()) {
                    NatureLookupEntity nature = new NatureLookupEntity(cur);
                    return nature;
                }
            } finally {
                cur.close();
            }
        }

        return null;
    }

    public String getLookupDescription(Long Id, Long lookupType) {
        // Returns an empty string, not null, when either argument is null or no lookup matches.
        String lookupDescription = "";
        if (Id != null && lookupType != null) {
            Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(IMSLookupEntity.getSQLStatementLookupByIdAndType(), new String[]{Id.toString(), lookupType.toString()});
            if (cur.moveToNext()) {
                IMSLookupEntity imslookup = new IMSLookupEntity(cur);
                lookupDescription = imslookup.Description;
            }
            cur.close();

        }
        return lookupDescription;
    }

    public ArrayList getLookupIdsByType(Long lookupType) {
        ArrayList lookupIds = new ArrayList();
        // A null lookupType is bound as the text "null".
        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(IMSLookupEntity.getSQLStatementLookupByType(), new String[]{String.valueOf(lookupType)});
        IMSLookupEntity imslookup;
        while (cur.moveToNext()) {
            imslookup = new IMSLookupEntity(cur);
            Long lookupId = imslookup.Id;
            lookupIds.add(lookupId);
        }
        cur.close();
        return lookupIds;
    }

    /**
     * This is an existence check; read errors are logged and reported as false.
     */
    public boolean hasWorkDetailLookup(Long id) {
        String sql = IMSEmployeeWorkDetailLookup.getSQLStatementOfDescriptionFromId(id);
        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQuery(query);

        try {
            if (cur.moveToNext()) {
                cur.close();
                return true;
            }
        } catch (Exception exs) {
            Logger.error(exs.toString());
        } finally {
            cur.close();
        }
        return false;
    }

    /**
     * This is an existence check; read errors are logged and reported as false.
     */
    public boolean hasAssetLookup(Long id) {
        String sql = AssetLookupEntity.getSQLStatementOfDescriptionFromId(id);
        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQuery(query);

        try {
            if (cur.moveToNext()) {
                cur.close();
                return true;
            }
        } catch (Exception exs) {
            Logger.error(exs.toString());
        } finally {
            cur.close();
        }
        return false;
    }

    /**
     * True only when id is non-null and a contractor row exists. control is not read.
     */
    public boolean hasContractorLookup(Control control, Long id) {
        Cursor cur;

        if (id != null) {
            cur = DatabaseManager.getInstance().rawQuery(IMSEmployeeContractorLookupEntity.listStatementById(id));
            try {
                if (cur.moveToFirst()) {
                    return true;
                }
            } finally {
                cur.close();
            }
        }

        return false;
    }

    public IMSEmployeeContractorLookupEntity getContractorLookup(Long id) {
        Cursor cur;

        if (id != null) {
            cur = DatabaseManager.getInstance().rawQuery(IMSEmployeeContractorLookupEntity.listStatementById(id));
            try {
                if (cur.moveToFirst()) {
                    IMSEmployeeContractorLookupEntity contractor = new IMSEmployeeContractorLookupEntity(cur);
                    return contractor;
                }
            } finally {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Returns null when Id is null or nothing matches; otherwise returns the first column of the
     * first row.
     */
    public String getUserPermissionDescription(Long Id) {
        if (Id != null) {
            String userPermissionSQL = UserByPermissionEntity.Companion.getSQLStatementOfDescriptionFromIdForIMS(Id);
            Cursor cur = DatabaseManager.getInstance().rawQuery(userPermissionSQL);
            String value = "";
            try {
                if (cur.moveToNext()) {
                    value = cur.getString(0);
                    return value;
                }
            } finally {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Unlike getUserPermissionDescription, an unmatched id yields an empty string rather than
     * null.
     */
    public String getUserDescriptionById(Long Id) {
        String userSQL = UserByLocationEntity.Companion.getSQLStatementForDescFromId();
        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(userSQL, new String[]{String.valueOf(Id)});
        String value = "";
        try {
            if (cur.moveToNext()) {
                value = cur.getString(0);
                return value;
            }
        } finally {
            cur.close();
        }

        return value;
    }

    /**
     * Returns null when id is null or no cause matches.
     */
    public IncidentPDCauseEntity getPdCause(Long id) {
        IncidentPDCauseEntity entity = null;

        if (id != null) {
            String sql = IncidentPDCauseEntity.selectPDCauseFromId();
            String query = sql;

            Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(
                    query, new String[]{id.toString()});

            try {
                if (cur.moveToNext()) {
                    entity = new IncidentPDCauseEntity(cur);
                }
            } finally {
                cur.close();
            }
        }

        return entity;
    }

    /**
     * Returns null when no option is built. Read errors are logged and also yield null.
     */
    public Option getRootCauseOption(String Id) {
        String sql = RootCausesLookUpEntity.listStatementById(Id);
        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        Option rootCauseOP = null;

        try {
            if (cur.moveToNext() && !(new RootCausesLookUpEntity()).IsActive) {
                rootCauseOP = new Option();
                RootCausesLookUpEntity entity = new RootCausesLookUpEntity(cur);
                rootCauseOP.title = entity.Description;
                // Both value and id carry the lookup Id as text.
                rootCauseOP.value = entity.Id.toString();
                rootCauseOP.id = entity.Id.toString();
                rootCauseOP.subtitle = entity.Parent;

            }
        } catch (Exception exs) {
            Logger.error(exs.toString());
        } finally {
            cur.close();
        }
        return rootCauseOP;
    }

    public void removeInvisibleReports() {
        String sql = IncidentReportEntity.removeNotVisibleRecords();
        String query = sql;

        DatabaseManager.getInstance().execSql(query);
    }

    public void clearBodyPartsByImsEntityId(String imsEntityId) {
        String sql = IMSBodyPartsEntity.getSQLStatementToClearBodyPartsByIMSEntityID();
        String query = sql;

        DatabaseManager.getInstance().execSqlWithArgs(query, new String[]{String.valueOf(imsEntityId)});
    }

    public void deleteWitnessesByReportId(String reportEntityId) {
        String sql = IncidentWitnessEntity
                .deleteStatementAllWitnessesForReportEntityId();
        String query = sql;

        DatabaseManager.getInstance().execSqlWithArgs(query, new String[]{String.valueOf(reportEntityId)});
    }

    public void deleteWitnessesWithoutReport() {
        String sql = IncidentWitnessEntity
                .deleteStatementAllWitnessWithoutReportEntityId();
        String query = sql;

        DatabaseManager.getInstance().execSql(query);
    }

    /**
     * Every new witness starts with StatusTypeID 1000.
     */
    public IncidentWitnessEntity createWitness() {

        IncidentWitnessEntity entity = new IncidentWitnessEntity();
        entity.StatusTypeID = 1000L;
        return entity;
    }

    public long getMaxWitnessSlNo() {
        // The maximum is taken over every row in incidentwitness, not just one report's witnesses.
        String sql = "select max(slNo) from incidentwitness";
        String query = sql;

        Cursor cur = DatabaseManager.getInstance().rawQuery(query);
        // This holds the maximum; it stays 0 only if the cursor returns no row.
        long minVal = 0;
        try {
            if (cur.moveToFirst()) {
                minVal = cur.getLong(0);
            }
        } finally {
            cur.close();
        }
        return minVal;
    }

    public ArrayList getCalendarActionItemsBySourceUid(String sourceUID) {
        // A null source UID returns null rather than an empty list. A UID with no matches returns
        // an empty list.
        if (sourceUID == null) return null;
        String calendarItemSQL = CalendarActionItemEntity.getCalendarActionItemEntitesBySourceUID();

        ArrayList<CalendarActionItemEntity> calendarItems = new ArrayList<CalendarActionItemEntity>();

        Cursor cur = DatabaseManager.getInstance().rawQueryWithArgs(calendarItemSQL, new String[]{sourceUID});

        try {
            while (cur.moveToNext()) {
                CalendarActionItemEntity calendarActionItemEntity = new CalendarActionItemEntity(cur);
                calendarItems.add(calendarActionItemEntity);
            }
        } finally {
            cur.close();
        }
        return calendarItems;
    }

    /**
     * The statement is built from the three arguments by InvestigationConfigurationsEntity. Every
     * matching row is returned, in cursor order.
     */
    public ArrayList getInvestigationConfigurations(String applicableTo, Long reportTypeId, Long natureId) {
        ArrayList<InvestigationConfigurationsEntity> investigationConfigurations = new ArrayList<InvestigationConfigurationsEntity>();
        String details = InvestigationConfigurationsEntity.getDetails(applicableTo, reportTypeId, natureId);
        Cursor cur = DatabaseManager.getInstance().rawQuery(details);

        try {
            while (cur.moveToNext()) {
                InvestigationConfigurationsEntity mInvestigationConfig = new InvestigationConfigurationsEntity(cur);
                investigationConfigurations.add(mInvestigationConfig);
            }
        } finally {
            cur.close();
        }

        return investigationConfigurations;
    }
}
