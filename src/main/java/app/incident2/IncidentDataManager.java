package app.incident2;

import app.controls.adapter.ControlAdapter;

import app.util.AppUtils;

import android.content.Context;
import android.database.Cursor;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.DefaultEntity;
import com.quarivo.mobilepro.data.common.UserByLocationEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.ContributingRootCauseConfigEntity;
import com.quarivo.mobilepro.data.iims.EnvIncidentTypeEntity;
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
import com.quarivo.mobilepro.data.iims.IncidentEnvCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvHazardClassificationsEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentHazardousMaterialsEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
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
import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.controls.adapter.ControlAdapter2;
import logging.Logger;
import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide singleton holding the incident module's local store. Building it creates every
 * incident table, the report sort index and the cascade-delete triggers, so the tables exist
 * before any other method in this class runs.
 */
public class IncidentDataManager extends BbsSyncHelper
{
    private static final Long DEFAULT_SEVERITY_ID=1001L;
    private static final Long CONFIDENTIAL_VALUE=1000L;

    /**
     * Built eagerly when the class is first loaded, so SecureSettings, AppContextHolder and
     * DatabaseManager must already be usable at that moment or class initialisation fails.
     */
    private static IncidentDataManager instance = new IncidentDataManager();

    private boolean initialized = false;
    private Context context = null;

    private int retryCount2 = 0;
    private int broadcastCode = 0;
    private boolean forceSync = false;

    /**
     * Every statement uses "if not exists", so running this on each start leaves existing tables,
     * indexes and triggers in place. Changing a statement's text has no effect on a database where
     * that object already exists.
     */
    private IncidentDataManager() {
        if (!initialized) {
            lastSyncDate = SecureSettings.getInstance().getConfigDate("lastSyncAIMS");
            context = AppContextHolder.getInstance().getContext();

            DatabaseManager dbm = DatabaseManager.getInstance();
            dbm.execSql(IncidentReportEntity.getCreateStatement());
            dbm.execSql(IncidentNearMissEntity.getCreateStatement());
            dbm.execSql(IMSActionItemEntity.getCreateStatement());
            dbm.execSql(IncidentEmployeeInvolvedEntity.getCreateStatement());
            dbm.execSql(IncidentWitnessEntity.getCreateStatement());
            dbm.execSql(IncidentInjuryEntity.getCreateStatement());
            dbm.execSql(IMSAssetEntity.getCreateStatement());



            dbm.execSql(CommonLayoutEntity.getCreateStatement());
            dbm.execSql(IMSLookupEntity.getCreateStatement());
            dbm.execSql(IncidentEmployeesLookupEntity.getCreateStatement());
            dbm.execSql(NearMissHazardClassificationEntity.getCreateStatement());
            dbm.execSql(IMSSupervisorsLookupEntity.getCreateStatement());
            dbm.execSql(IMSBodyPartsLookupEntity.getCreateStatement());
            dbm.execSql(IncidentRootCausesEntity.getCreateStatement());
            dbm.execSql(RootCausesLookUpEntity.getCreateStatement());
            dbm.execSql(RootCausesLinkIncTypesEntity.getCreateStatement());
            dbm.execSql(IMSBodyPartsEntity.getCreateStatement());
            dbm.execSql(StateLookupEntity.getCreateStatement());
            dbm.execSql(InjuryCauseEntity.getCreateStatement());
            dbm.execSql(IncidentNearmissSeveritiesLookupEntity.getCreateStatement());
            dbm.execSql(UserByLocationEntity.Companion.getCreateStatement());
            dbm.execSql(DefaultEntity.Companion.getCreateStatement());
            dbm.execSql(IncidentVehicleEntity.getCreateStatement());
            dbm.execSql(TrafficConditionsEntity.getCreateStatement());
            dbm.execSql(WeatherConditionsEntity.getCreateStatement());
            dbm.execSql(VehicleNumberEntity.getCreateStatement());
            dbm.execSql(VehicleInsuranceInformationEntity.getCreateStatement());
            dbm.execSql(IncidentPDEntity.getCreateStatement());
            dbm.execSql(IncidentPDCauseEntity.getCreateStatement());
            dbm.execSql(IncidentEnvCauseEntity.getCreateStatement());
            dbm.execSql(EnvIncidentTypeEntity.getCreateStatement());
            dbm.execSql(IncidentEnvironmentEntity.getCreateStatement());
            dbm.execSql(IncidentHazardousMaterialsEntity.getCreateStatement());
            dbm.execSql(IncidentEnvHazardClassificationsEntity.getCreateStatement());
            dbm.execSql(SignificanceLevelsLookupEntity.getCreateStatement());
            dbm.execSql(NatureLookupEntity.getCreateStatement());
            dbm.execSql(IMSSubIncidentTypesLookupEntity.getCreateStatement());
            dbm.execSql(IMSDepartmentHirarchyEntity.getCreateStatement());
            dbm.execSql(IMSOccurredHirarchyDeptEntity.getCreateStatement());
            dbm.execSql(IMSEmployeeHirarchyDeptEntity.getCreateStatement());
            dbm.execSql(IMSEmployeeContractorLookupEntity.getCreateStatement());
            dbm.execSql(IMSEmployeeWorkDetailLookup.getCreateStatement());
            dbm.execSql(InvestigationConfigurationsEntity.getCreateStatement());
            dbm.execSql(IncidentSubTypeSeverityConfigsEntity.getCreateStatement());
            dbm.execSql(ContributingRootCauseConfigEntity.getCreateStatement());
            dbm.execSql(IncidentSeverityDetailsEntity.getCreateStatement());
            dbm.execSql(InvestigationRecordDetailsEntity.getCreateStatement());
            dbm.execSql(InvestigationStatusDetailsEntity.getCreateStatement());
            dbm.execSql(IMSAuthorisedTeamEntity.getCreateStatement());
            dbm.execSql(IMSPermissionEntity.Companion.getCreateStatement());

            // IncidentReport: Index
            dbm.execSql("create index if not exists IncidentReportDefaultSortOrderIndex on incidentreport (IncidentDate collate nocase desc)");

            // trigger
            dbm.execSql(
                    "create trigger if not exists incidentreportdelete after delete on incidentreport for each row begin " +
                            "delete from attachments where OwnerEntityId=old.EntityId;" +
                            "delete from imsemployeeinvolved where ReportEntityId=old.EntityId;" +
                            "delete from incidentwitness where ReportEntityId=old.EntityId;" +
                            "delete from incidentnearmiss where ReportEntityId=old.EntityId;" +
                            "delete from imsactionitems where ReportEntityId=old.EntityId;" +
                            "delete from incidentVehicle where ReportEntityId=old.EntityId;" +
                            "delete from imsVehicleInsuranceInformation where ReportEntityId=old.EntityId;" +
                            "delete from incidentPDDetails where ReportEntityId=old.EntityId;" +
                            "delete from IMSAssets where ReportEntityId=old.EntityId;" +
                            "delete from incidentEnvironmentDetails where ReportEntityId=old.EntityId;" +
                            "delete from IMSAuthorisedTeamEntity where ReportEntityID=old.EntityId;" +
                            "end");
            // Deleting a report clears its near-miss rows in the trigger above. That delete fires
            // this trigger in turn, so the near miss's body parts go with it.
            dbm.execSql(
                    "create trigger if not exists incidentnearmissdelete after delete on incidentnearmiss for each row begin " +
                            "delete from imsbodyparts where IMSEntityId=old.EntityId;" +
                            "end");
            // Employees are removed by the report trigger, and this trigger removes their
            // injuries. The injury trigger below then removes the injuries' body parts, so one
            // report delete clears three levels.
            dbm.execSql(
                    "create trigger if not exists incidentemployeedelete after delete on imsemployeeinvolved for each row begin " +
                            "delete from incidentinjury where EmployeeUID=old.EntityId;" +
                            "end");
            // Body parts are linked either to a near miss through IMSEntityId or to an injury
            // through InjuryEntityId, so each parent has its own trigger.
            dbm.execSql(
                    "create trigger if not exists incidentinjurydelete after delete on incidentinjury for each row begin " +
                            "delete from imsbodyparts where InjuryEntityId=old.EntityId;" +
                            "end");
            // Vehicle rows are removed by the report trigger, and this trigger clears their
            // traffic and weather condition rows.
            dbm.execSql(
                    "create trigger if not exists incidentvehicledelete after delete on incidentVehicle for each row begin " +
                            "delete from imsTrafficConditions where ReportEntityId=old.EntityId;" +
                            "delete from imsWeatherConditions where ReportEntityId=old.EntityId;" +
                            "end");
            // Environment rows are removed by the report trigger, and this trigger clears their
            // hazardous material rows.
            dbm.execSql(
                    "create trigger if not exists incidentenvironmentdelete after delete on incidentEnvironmentDetails for each row begin " +
                            "delete from imsHazardousMaterials where ReportEntityId=old.EntityId;" +
                            "end");

            dbm.execSql(IncidentSeverityEntity.getCreateStatement());
            initialized = true;
        }
    }

    private Date lastSyncDate;

    public ArrayList cachedRecords = new ArrayList();

    /**
     * Attachments are not deleted here. Each one is marked as saved with the provider and flagged
     * tempSaved. A null list throws.
     */
    private void discardAttachments(ArrayList<AttachmentEntity> attachments){
        for (AttachmentEntity ae : attachments)
        {
            AttachmentProvider.getInstance().markAsSaved(ae.EntityId);
            ae.tempSaved = true;
        }
    }

    /**
     * A null input gives an empty list, never null. Ids are turned into strings in their original
     * order, and duplicates are kept.
     */
    public static ArrayList<String> toBodyPartsList(ArrayList<IMSBodyPartsEntity> b)
    {
        ArrayList<String> list = new ArrayList<String>();

        if (b != null)
        {
            for (IMSBodyPartsEntity e : b)
            {
                list.add(AppUtils.longToString(e.Id));
            }
        }

        return list;
    }

    public static IncidentDataManager getInstance() {
        return instance;
    }

    /**
     * Returns true when the description query returns at least one row for the id. Any exception
     * during the read is logged and reported as false. The cursor is closed on every path.
     */
    public static boolean assetExists(String assetId) {
        String sql = IMSAssetEntity.getSQLStatementOfDescriptionFromId();
        Cursor c = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{assetId});


        try
        {
            if (c.moveToNext())
            {
                c.close();
                return true;
            }

            c.close();
            return false;
        } catch (Exception e)
        {
            Logger.error(e.toString());
            c.close();
            return false;
        }

    }

    /**
     * The clear runs whenever the lookup returns a non-null result, including an empty list.
     * Errors from either call are printed and swallowed, so callers cannot tell whether anything
     * was cleared.
     */
    private void clearSeverityDetailsSafely(String entityId, long formId){
        try {
            ArrayList severityDetails = getSeverityDetailsByType(entityId, formId);
            if (severityDetails != null){
                IncidentSeverityDetailsEntity.clearSeverityDetails(entityId, formId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A null input gives an empty list. Each id is converted with AppUtils.longToString, and
     * duplicates are kept.
     */
    public static ArrayList<String> toTrafficConditionsList(ArrayList<TrafficConditionsEntity> b) {
        ArrayList<String> list = new ArrayList<String>();
        if (b != null) {
            for (TrafficConditionsEntity e : b) {
                list.add(AppUtils.longToString(e.Id));
            }
        }
        return list;
    }

    /**
     * Returns the cached previous employee list of the given entity, or an empty list.
     */
    private ArrayList<IncidentEmployeeInvolvedEntity> getCachedOldEmployees(IncidentEmployeeInvolvedEntity entity){
        // The cache key is the entity id with "_old" appended. The stored value is cast without a
        // check, so anything else stored under that key fails at the caller.
        if (ObjectCache.getInstance().contains(entity.EntityId+"_old")){
            return (ArrayList<IncidentEmployeeInvolvedEntity>)ObjectCache.getInstance().get(entity.EntityId+"_old");
        }
        // This fresh list is not put into the cache, so adding to it does not affect later calls.
        return new ArrayList<IncidentEmployeeInvolvedEntity>();
    }
    /**
     * A null input gives an empty list. Each id is converted with AppUtils.longToString, and
     * duplicates are kept.
     */
    public static ArrayList<String> toWeatherConditionsList(ArrayList<WeatherConditionsEntity> b) {
        ArrayList<String> list = new ArrayList<String>();
        if (b != null) {
            for (WeatherConditionsEntity e : b) {
                list.add(AppUtils.longToString(e.Id));
            }
        }
        return list;
    }

    /**
     * When permission is missing, the shown value becomes the lblNoViewPermission label. Dynamic
     * options are refreshed either way, so this must run even when permission is granted.
     */
    private void applyViewPermission(final ControlAdapter ca, final Control mc, String postAction, boolean noViewPermission){
        if (noViewPermission){
            mc.setValue(postAction, LabelManager.getInstance().getLabel("lblNoViewPermission", 15));
        }
        ca.refreshDynamicOptions();
    }
    /**
     * The payload is only ever set to "password", never cleared. A false maskValue leaves an
     * earlier mask in place.
     */
    private void applyPasswordMask(final ControlAdapter2 ca2, final Control mc2, boolean maskValue){
        if (maskValue){
            //Mask the control's value
            if (mc2.getValue()==null && mc2.getValueId()==null){
                // With neither a display value nor a value id, the mask is applied only if the raw
                // value holds text. An empty control stays unmasked.
                if (mc2.value!=null && !mc2.value.isEmpty()){
                    mc2.payload = "password";
                }
            }else {
                mc2.payload = "password";
            }
        }

        // Runs whether or not masking was applied.
        ca2.refreshDynamicOptions();
    }
    /**
     * A null input gives an empty list. Each id is converted with AppUtils.longToString, and
     * duplicates are kept.
     */
    public static ArrayList<String> toHazardousMaterialsList(ArrayList<IncidentHazardousMaterialsEntity> b) {
        ArrayList<String> list = new ArrayList<String>();
        if (b != null) {
            for (IncidentHazardousMaterialsEntity e : b) {
                list.add(AppUtils.longToString(e.Id));
            }
        }
        return list;
    }
}
