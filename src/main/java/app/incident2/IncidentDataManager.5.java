package app.incident2;

import app.controls.adapter.ControlAdapter;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.DefaultEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.ContributingRootCauseConfigEntity;
import com.quarivo.mobilepro.data.iims.EmployeeInvolvedChanged;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSAuthorisedTeamEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSDepartmentHirarchyEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeHirarchyDeptEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeWorkDetailLookup;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSOccurredHirarchyDeptEntity;
import com.quarivo.mobilepro.data.iims.IMSPermissionEntity;
import com.quarivo.mobilepro.data.iims.IMSSubIncidentTypesLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSSupervisorsLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeesLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearmissSeveritiesLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityDetailsEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityEntity;
import com.quarivo.mobilepro.data.iims.IncidentSubTypeSeverityConfigsEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.data.iims.InvestigationConfigurationsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationRecordDetailsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationStatusDetailsEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.data.iims.NearMissHazardClassificationEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLinkIncTypesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.data.iims.SignificanceLevelsLookupEntity;
import com.quarivo.mobilepro.data.iims.StateLookupEntity;
import com.quarivo.mobilepro.data.iims.TrafficConditionsEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.data.iims.VehicleNumberEntity;
import com.quarivo.mobilepro.data.iims.WeatherConditionsEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import app.events.EventDispatcher;
import logging.Logger;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and writes incident data in the local database and in ObjectCache. It sends local
 * broadcasts and events when stored items change.
 */
public class IncidentDataManager extends BbsSyncHelper {

    private Context context = null;
    private Date lastSyncDate;

    /**
     * Keeps only the calendar ids for which the user has a permission matching entityName. Each
     * element must be a String. An id that AppUtils.toLongOrNull turns into null is checked as
     * permission 0. An empty source list gives an empty result.
     */
    public ArrayList getCalendarIdsForUser(String entityName) {
        ArrayList permissionName = new ArrayList();
        permissionName = DefaultEntity.Companion.getAllCalendarIds("IRIS");
        ArrayList<String> calendarIds = new ArrayList<>();
        if (permissionName.size() > 0) {
            for (Object permissionIds : permissionName) {
                if (hasUserPermissionDescription(AppUtils.toLongOrNull((String) permissionIds), entityName))
                    calendarIds.add((String) permissionIds);
            }
        }
        return calendarIds;

    }

    /**
     * Returns true when the query yields at least one row. A '#' is removed from description
     * before it goes into the SQL. A null permission id is queried as 0. An exception while
     * reading the cursor is logged and gives false.
     */
    public boolean hasUserPermissionDescription(Long permissionId, String description) {
        if (description.contains("#")) {
            description = description.replace("#", "");
        }
        if (permissionId == null)
            permissionId = 0L;
        String sqlStatement = UserByPermissionEntity.Companion.getSQLStatementOfDescriptionFromId2(permissionId, description);
        boolean result = false;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sqlStatement);
        try {
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        } finally {
            cursor.close();
        }
        return result;
    }

    public void updateCalendarActionItem(Long serverId, String actionItemId, String entityId) {
        BaseEntity origItem = getReportByServerId(serverId);
        BaseEntity newItem = getReportByEntityId(entityId);
        if (newItem != null) {
            Intent intent = new Intent("com.quarivo.imsentity.notification.calendaridactionitem");
            // The stored row counts as new when no row has this server id yet, when that row has
            // no EntityId, or when it is the same row as entityId. Only then is the action item id
            // written to it. Otherwise the entityId row is deleted, because another local row
            // already holds this server id.
            boolean isNewItem = (origItem == null || origItem.EntityId == null || origItem.EntityId.equals(newItem.EntityId));
            if (!isNewItem) {
                String statement = IMSActionItemEntity.deleteByEntityIdStatement(entityId);
                DatabaseManager.getInstance().execSql(statement);
            } else {
                String statement = IMSActionItemEntity.updateActionItemIdStatement(serverId, actionItemId, entityId);
                DatabaseManager.getInstance().execSql(statement);
                if (actionItemId != null) {
                    intent.putExtra("ActionItemID", actionItemId);
                }
            }
            // The broadcast goes out on both paths. ActionItemID is only attached on the update
            // path, and only when it is non-null. Nothing is sent when entityId matches no stored
            // report.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }


    /**
     * A null id returns null without a query. Otherwise the first matching row is used.
     */
    public IMSSupervisorsLookupEntity getSupervisorById(Long supervisorId) {
        IMSSupervisorsLookupEntity entity = null;
        if (supervisorId != null) {
            String sqlStatement = IMSSupervisorsLookupEntity.selectStatementById();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sqlStatement, new String[]{supervisorId.toString()});
            try {
                if (cursor.moveToNext()) {
                    entity = new IMSSupervisorsLookupEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return entity;

    }


    /**
     * A null flag is stored as false, so readers of "allow_move" always find a Boolean.
     */
    public void setAllowMove(Boolean allowMove) {
        if (allowMove == null) {
            ObjectCache.getInstance().put("allow_move", false);
        } else {
            ObjectCache.getInstance().put("allow_move", allowMove);
        }
    }

    /**
     * Each key must be a String. Keys with no matching control are skipped. The control is
     * notified after its value id is cleared and before its values list is dropped.
     */
    public void clearControlValues(ArrayList controlKeys, ControlAdapter adapter) {
        for (Object value : controlKeys) {
            Control control = adapter.findControl((String) value);
            if (control != null) {
                control.setValueId(null);
                adapter.notifyControlChanged2(control.getId());
                if (control.getValuesList() != null) {
                    control.setValuesList(null);
                }
            }
        }

    }

    /**
     * When several rows match, the value from the last row wins. With no rows the result is null.
     * A null causeId is bound as the text "null".
     */
    public Long getCauseIdForDisplay(Long causeId) {
        String sqlStatement = IncidentNearmissSeveritiesLookupEntity.getSQLStatementForDisplayCauseYN();
        Long returnCauseId = null;
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sqlStatement, new String[]{String.valueOf(causeId)});
        try {
            while (cursor.moveToNext()) {
                returnCauseId = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return returnCauseId;

    }

    /**
     * Does nothing when entityId has no stored report. Otherwise it writes the status first, then
     * the question details status. The broadcast carries the stored EntityId and questionId as
     * DetailReportStatus.
     */
    public void updateIncidentStatus(String entityId, String questionId, String questionStatus) {
        BaseEntity origItem = getReportByEntityId(entityId);
        if (origItem != null) {
            Intent intent = new Intent("com.quarivo.wellnesscheck.notification.incidentidassigned");
            String statement = IncidentReportEntity.updateReportStatusForIncident(entityId, questionId);
            DatabaseManager.getInstance().execSql(statement);
            String quesionStatement = IncidentReportEntity.updateReportInvestigationQuestionDetailsStatus(entityId, questionStatus);
            DatabaseManager.getInstance().execSql(quesionStatement);
            intent.putExtra("EntityId", origItem.EntityId);
            intent.putExtra("DetailReportStatus", questionId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * An empty list when no rows match.
     */
    public ArrayList getAllContractorLookups() {
        ArrayList list = new ArrayList();
        String sqlStatement = IMSEmployeeContractorLookupEntity.selectStatementByDescriptionWithIsActive();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sqlStatement);
        try {
            while (cursor.moveToNext()) {
                list.add(new IMSEmployeeContractorLookupEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * True only when the first row's first column equals 1. No row gives false, so the Boolean is
     * never null.
     */
    public Boolean isInjuryCauseOther(Long injuryCauseId) {
        String sqlStatement = InjuryCauseEntity.selectStatementForDisplayOtherYNbyId(injuryCauseId);
        boolean result = false;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sqlStatement);
        try {
            if (cursor.moveToNext()) {
                result = AppUtils.objectsEqual(cursor.getInt(0), 1);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Same rule as isInjuryCauseOther: true only when the first column of the first row is 1.
     */
    public boolean isNatureOther(Long natureId) {
        String sqlStatement = NatureLookupEntity.selectStatementForDisplayOtherYNbyId(natureId);
        boolean result = false;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sqlStatement);
        try {
            if (cursor.moveToNext()) {
                result = AppUtils.objectsEqual(cursor.getInt(0), 1);
            }
        } finally {
            cursor.close();
        }
        return result;
    }


    /**
     * Only the first row of the query is read. Null when there are none.
     */
    public IMSEmployeeContractorLookupEntity getFirstContractorLookup() {
        Cursor cursor = DatabaseManager.getInstance().rawQuery(IMSEmployeeContractorLookupEntity.listStatementByDisplayOtherYN());
        IMSEmployeeContractorLookupEntity entity = null;
        try {
            if (cursor.moveToFirst()) {
                entity = new IMSEmployeeContractorLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return entity;
    }


    /**
     * Returns the first match or null. The finally block closes the cursor on the early return as
     * well.
     */
    public IncidentEmployeeInvolvedEntity getEmployeeInvolvedByEntityId(String entityId) {
        String sql = IncidentEmployeeInvolvedEntity.selectStatementByEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{entityId});
        try {
            if (cursor.moveToNext()) {
                return new IncidentEmployeeInvolvedEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The single entity is wrapped in a list for insertAll. EmployeeInvolvedChanged is posted
     * after any successful insert, whatever the entity type. A failed insert posts nothing.
     */
    public Boolean insertEntity(BaseEntity entity) {
        ArrayList array = new ArrayList();
        array.add(entity);
        boolean saveSuccess = DatabaseManager.getInstance().insertAll(array);
        if (saveSuccess) {
            EventDispatcher.getInstance().post(new EmployeeInvolvedChanged());
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null level returns null without querying. Only the first matching row is used.
     */
    public SignificanceLevelsLookupEntity getSignificanceLevel(Long significanceLevel) {
        String sqlStatement;
        SignificanceLevelsLookupEntity significanceLevelsLookupEntity = null;
        if (significanceLevel != null) {
            sqlStatement = SignificanceLevelsLookupEntity.listStatementById(significanceLevel);
            Cursor cursor = DatabaseManager.getInstance().rawQuery(sqlStatement);
            try {
                if (cursor.moveToNext()) {
                    significanceLevelsLookupEntity = new SignificanceLevelsLookupEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return significanceLevelsLookupEntity;
    }

    /**
     * The type flags are checked in a fixed order, and only the first true flag sets CanUpdate and
     * CanDelete. When no flag is true, both keep whatever value they already had. CanEditComplete
     * is recomputed on every call.
     */
    public void setPermissions(IncidentReportEntity incidentReportEntity) {
        if (AppUtils.isTrue(incidentReportEntity.NearMiss)) {
            incidentReportEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(156002L, 15L, 156000L);
            incidentReportEntity.CanDelete = SecurityProvider.getInstance().hasPermission(156004L, 15L, 156000L);
        } else if (AppUtils.isTrue(incidentReportEntity.Injury)) {
            incidentReportEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(612L, 15L, 156000L);
            incidentReportEntity.CanDelete = SecurityProvider.getInstance().hasPermission(154003L, 15L, 156000L);
        } else if (AppUtils.isTrue(incidentReportEntity.Vehicle)) {
            incidentReportEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(154001L, 15L, 156000L);
            incidentReportEntity.CanDelete = SecurityProvider.getInstance().hasPermission(154003L, 15L, 156000L);
        } else if (AppUtils.isTrue(incidentReportEntity.Property)) {
            incidentReportEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(249L, 15L, 156000L);
            incidentReportEntity.CanDelete = SecurityProvider.getInstance().hasPermission(254L, 15L, 156000L);
        } else if (AppUtils.isTrue(incidentReportEntity.Environment)) {
            incidentReportEntity.CanUpdate = SecurityProvider.getInstance().hasPermission(232L, 15L, 156000L);
            incidentReportEntity.CanDelete = SecurityProvider.getInstance().hasPermission(237L, 15L, 156000L);
        }
        incidentReportEntity.CanEditComplete = canViewAnySection(incidentReportEntity);
    }

    /**
     * Clears every incident table between beginTransaction and endTransaction. The deletions only
     * commit once markTransactionSuccessful has run.
     */
    public void clearAllTables() {
        DatabaseManager database = DatabaseManager.getInstance();
        database.beginTransaction();
        database.execSql(IncidentReportEntity.getClearStatement());
        database.execSql(IncidentNearMissEntity.getClearStatement());
        database.execSql(IMSActionItemEntity.getClearStatement());
        database.execSql(IncidentEmployeeInvolvedEntity.getClearStatement());
        database.execSql(IncidentWitnessEntity.getClearStatement());
        database.execSql(IMSAssetEntity.getClearStatement());
        database.execSql(CommonLayoutEntity.getClearStatement());
        database.execSql(IMSLookupEntity.getClearStatement());
        database.execSql(IncidentEmployeesLookupEntity.getClearStatement());
        database.execSql(NearMissHazardClassificationEntity.getClearStatement());
        database.execSql(IMSSupervisorsLookupEntity.getClearStatement());
        database.execSql(IMSBodyPartsLookupEntity.getClearStatement());


        database.execSql(IncidentRootCausesEntity.getClearStatement());
        database.execSql(RootCausesLookUpEntity.getClearStatement());
        database.execSql(RootCausesLinkIncTypesEntity.getClearStatement());

        database.execSql(IMSBodyPartsEntity.getClearStatement());
        database.execSql(StateLookupEntity.getClearStatement());
        database.execSql(InjuryCauseEntity.getClearStatement());
        database.execSql(IncidentNearmissSeveritiesLookupEntity.getClearStatement());
        database.execSql(IncidentVehicleEntity.getClearStatement());
        database.execSql(TrafficConditionsEntity.getClearStatement());
        database.execSql(WeatherConditionsEntity.getClearStatement());
        database.execSql(VehicleNumberEntity.getClearStatement());
        database.execSql(VehicleInsuranceInformationEntity.getClearStatement());
        database.execSql(IncidentPDEntity.getClearStatement());
        database.execSql(IncidentPDCauseEntity.getClearStatement());
        database.execSql(SignificanceLevelsLookupEntity.getClearStatement());
        database.execSql(NatureLookupEntity.getClearStatement());
        database.execSql(IMSSubIncidentTypesLookupEntity.getClearStatement());
        database.execSql(IMSDepartmentHirarchyEntity.getClearStatement());
        database.execSql(IMSOccurredHirarchyDeptEntity.getClearStatement());
        database.execSql(IMSEmployeeHirarchyDeptEntity.getClearStatement());
        database.execSql(IMSEmployeeContractorLookupEntity.getClearStatement());
        database.execSql(IMSEmployeeWorkDetailLookup.getClearStatement());
        database.execSql(IncidentSubTypeSeverityConfigsEntity.getClearStatement());
        database.execSql(InvestigationConfigurationsEntity.getClearStatement());
        database.execSql(ContributingRootCauseConfigEntity.getClearStatement());
        database.execSql(IncidentSeverityDetailsEntity.getClearStatement());
        database.execSql(InvestigationRecordDetailsEntity.getClearStatement());
        database.execSql(InvestigationStatusDetailsEntity.getClearStatement());
        database.execSql(IMSAuthorisedTeamEntity.getClearStatement());
        database.execSql(IMSPermissionEntity.Companion.getClearStatement());
        database.execSql(IncidentSeverityEntity.getClearStatement());

        // Attachments for module 15 are cleared before the transaction is marked successful.
        AttachmentProvider.getInstance().clearByModuleId(15);

        database.markTransactionSuccessful();
        database.endTransaction();

    }

    /**
     * A null id returns null without a query. Otherwise the first matching row is used.
     */
    public VehicleNumberEntity getVehicleNumberById(Long vehicleNumberId) {
        VehicleNumberEntity vehicleNumberEntity = null;
        if (vehicleNumberId != null) {
            String sql = VehicleNumberEntity.selectVehicleNumberFromId();
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{vehicleNumberId.toString()});
            try {
                if (cursor.moveToNext()) {
                    vehicleNumberEntity = new VehicleNumberEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return vehicleNumberEntity;
    }

    /**
     * Rows come from the query as bound to entityId, with an empty list when none match.
     */
    public ArrayList getSeverityDetailsList(String entityId) {
        String sql = IncidentSeverityDetailsEntity.getDetails();
        ArrayList list = new ArrayList();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                list.add(new IncidentSeverityDetailsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }


    /**
     * A null id returns "" without querying. When no row matches, the result is also "". A
     * matching row returns its Hierarchy field exactly as stored.
     */
    public String getDepartmentHierarchy(Long departmentId) {
        String sqlStatement;
        String hierarchy = "";
        if (departmentId == null) {
            return hierarchy;
        }

        sqlStatement = DepartmentsListEntity.getSQLStatementLookupByIdAndType();

        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sqlStatement, new String[]{departmentId.toString()});
        try {
            if (cursor.moveToNext()) {
                DepartmentsListEntity department = new DepartmentsListEntity(cursor);
                hierarchy = department.Hierarchy;
            }
        } finally {
            cursor.close();
        }


        return hierarchy;
    }

    public ArrayList getIncidentPdsByReportId(String entityId) {
        ArrayList<IncidentPDEntity> incidentPdEntities = new ArrayList<IncidentPDEntity>();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(IncidentPDEntity.selectStatementByReportEntityId(), new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                incidentPdEntities.add(new IncidentPDEntity(cursor));
            }

        } finally {
            cursor.close();
        }
        return incidentPdEntities;
    }

    /**
     * String.valueOf turns a null witnessId into the text "null" before it is bound.
     */
    public void deleteWitness(String witnessId) {
        String sqlstatement = IncidentWitnessEntity.deleteStatementByWitnessEntityId();
        String[] args = new String[]{String.valueOf(witnessId)};
        DatabaseManager.getInstance().execSqlWithArgs(sqlstatement, args);
    }

    /**
     * Same rule as hasUserPermissionDescription, with two differences. A '#' is stripped from
     * description, and the location id is passed on as given, including null. Read errors are
     * logged and give false.
     */
    public boolean hasLocationDescription(Long unsetLabourHireWorkLocation, String description) {
        if (description.contains("#")) {
            description = description.replace("#", "");
        }
        String sqlStatement = EmployeeEntityByLocation.getSQLStatementOfDescriptionFromId(unsetLabourHireWorkLocation, description);

        boolean result = false;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sqlStatement);
        try {
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        } finally {
            cursor.close();
        }
        return result;
    }

    public ArrayList getTrafficConditionsByVehicleId(String entityId) {
        ArrayList<TrafficConditionsEntity> trafficConditionsEntities = new ArrayList<TrafficConditionsEntity>();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(TrafficConditionsEntity.selectStatementByVehicleEntityId(), new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                trafficConditionsEntities.add(new TrafficConditionsEntity(cursor));
            }

        } finally {
            cursor.close();
        }
        return trafficConditionsEntities;
    }

    /**
     * Returns false, and caches nothing, when key is absent. The value under key must be an
     * IncidentReportEntity.
     */
    public boolean copyCachedReport(String key, String newKey) {
        if (ObjectCache.getInstance().contains(key)) {
            IncidentReportEntity incidentReportEntity = (IncidentReportEntity) ObjectCache.getInstance().get(key);
            IncidentReportEntity copy = (IncidentReportEntity) AppUtils.copyParcelable(incidentReportEntity);
            // The copy comes from a parcel round trip. These three lists are then set on it by
            // reference when the source has them, so the copy and the source share the same list
            // objects. A change to one list shows in both cached entries.
            if (incidentReportEntity.assetEntities != null) {
                copy.assetEntities = incidentReportEntity.assetEntities;
            }
            if (incidentReportEntity.incidentLayoutDetailsEntities != null) {
                copy.incidentLayoutDetailsEntities = incidentReportEntity.incidentLayoutDetailsEntities;
            }
            if (incidentReportEntity.AuthorisedTeams != null) {
                copy.AuthorisedTeams = incidentReportEntity.AuthorisedTeams;
            }
            ObjectCache.getInstance().put(newKey, copy);
            return true;
        }
        return false;
    }

    /**
     * Stores a parcel copy under key and returns true. A null entity stores nothing and returns
     * false.
     */
    public boolean cacheIncidentReport(IncidentReportEntity entity, String key) {
        if (entity != null) {
            IncidentReportEntity copy = (IncidentReportEntity) AppUtils.copyParcelable(entity);
            // As in copyCachedReport, these lists are shared by reference with the caller's entity
            // rather than copied.
            if (entity.assetEntities != null) {
                copy.assetEntities = entity.assetEntities;
            }
            if (entity.incidentLayoutDetailsEntities != null) {
                copy.incidentLayoutDetailsEntities = entity.incidentLayoutDetailsEntities;
            }
            if (entity.AuthorisedTeams != null) {
                copy.AuthorisedTeams = entity.AuthorisedTeams;
            }
            ObjectCache.getInstance().put(key, copy);
            return true;
        }
        return false;
    }

    /**
     * Builds a SQL filter fragment from the report's type flags, always adding them in the same
     * order. With no flags set, or a null report, it returns "". With one flag, for example
     * Injury, it returns "IncidentTypeId=1013" with no padding. With several, for example NearMiss
     * and Vehicle, the list prints as "[1008, 1018]". It is then trimmed to "1008,1018" and gives
     * " IncidentTypeId in(1008,1018) " with a space on each side.
     */
    public String buildIncidentTypeFilter(IncidentReportEntity reportEntity) {
        ArrayList list = new ArrayList();
        String result = "";
        if (reportEntity != null && reportEntity.NearMiss) {
            list.add("1008");
        }
        if (reportEntity != null && reportEntity.Injury) {
            list.add("1013");
        }
        if (reportEntity != null && reportEntity.Vehicle) {
            list.add("1018");
        }
        if (reportEntity != null && reportEntity.Property) {
            list.add("1017");
        }
        if (reportEntity != null && reportEntity.Environment) {
            list.add("1016");
        }
        if (list.size() > 0) {
            if (list.size() == 1) {
                result = "IncidentTypeId=" + list.get(0);
            } else {
                String all = "";
                for (int i = 0; i < list.size(); i++) {
                    all = list.toString().replace("[", "").replace("]", "").replace(", ", ",");
                }
                if (!all.equalsIgnoreCase(""))
                    result = " IncidentTypeId in(" + all + ") ";
            }
        }
        return result;
    }

}
