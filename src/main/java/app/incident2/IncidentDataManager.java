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
import app.capa.actionitem.ActionItemDetailFragment;
import app.res2.DrawableRes;
import android.content.Intent;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.quarivo.mobilepro.dap.DapSummaryService;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;
import app.core.AppConfig;
import app.core.HttpClient;
import app.core.LocationResetManager;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.model.Option;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import app.core.OutboxManager;
import com.quarivo.mobilepro.data.common.AssetLookupEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.EmployeeInvolvedChanged;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.GsonBuilder;
import app.core.DateRangeFilter;
import app.res2.ResourceIds;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import com.quarivo.mobilepro.data.iims.WitnessChanged;
import java.text.DateFormat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.data.common.FieldMappings;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import com.quarivo.mobilepro.ui.main.MainFragment;
import android.text.TextUtils;
import app.core.LookupSyncManager;
import com.quarivo.mobilepro.model.Section;
import java.util.HashMap;
import java.util.List;



/**
 * Process-wide singleton holding the incident module's local store. Building it creates every
 * incident table, the report sort index and the cascade-delete triggers, so the tables exist
 * before any other method in this class runs.
 *
 * Pulls incident reports and all their child sections from the server and stores them locally.
 *
 * Reads and writes incident data in the local database and in ObjectCache. It sends local
 * broadcasts and events when stored items change.
 *
 * Data manager for iims module
 *
 * Adds incident investigation bookkeeping and incident sync requests on top of BbsSyncHelper.
 *
 * Sync helper for incident data. It fetches incidents from the server, maps the JSON into entities
 * and saves them in one batch.
 *
 * Manages incident data on the device: it syncs the IMS lookup tables from the server, saves the
 * state of investigation sections, works out confidential access, and sets control and section
 * visibility for the incident forms. A single instance is created when the class loads.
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
     * Returns the cached previous attachment list of the given entity, or an empty list.
     */
    private ArrayList<AttachmentEntity> getCachedOldEmployees(IncidentEmployeeInvolvedEntity entity){
        // The cache key is the entity id with "_old" appended. The stored value is cast without a
        // check, so anything else stored under that key fails at the caller.
        if (ObjectCache.getInstance().contains(entity.EntityId+"_old")){
            return (ArrayList<AttachmentEntity>)ObjectCache.getInstance().get(entity.EntityId+"_old");
        }
        // This fresh list is not put into the cache, so adding to it does not affect later calls.
        return new ArrayList<AttachmentEntity>();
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

    private int syncCount = 0;
    private int pendingCount = 0;
    private boolean refreshing = false;
    public ArrayList records = new ArrayList<>();
    /**
     * Requests one incident page per pair and returns true once all requests are queued, false if
     * a sync is already running or there is no connection.
     */
    private Boolean syncIncidents(ArrayList pIds) {
        final HttpClient client = HttpClient.getInstance();
        Log.v(syncTag, "Sync Incidents started.");
        // A new batch starts only when no request from a previous batch is still in flight.
        if (activeCount == 0) {
            // Without a connection nothing is requested, no counters change and false is returned.
            if (client.isConnected()) {
                final Intent intent = new Intent("com.quarivo.incident.notification.listupdated");
                // Taken once before any request, so every response in the batch records the same
                // time, and that time predates all the responses.
                final Date syncDate = Calendar.getInstance().getTime();
                // Notification id 15 must match the id cancelled in onFinished.
                BbsSyncHelper.showSyncNotification("Incidents Sync", DrawableRes.ic_sync, 15);

                for (Iterator i = pIds.iterator(); i.hasNext(); ) {
                    ValueFlagPair vfp = (ValueFlagPair) i.next();

                    // Both counters go up before the request and are brought back down in
                    // onFinished, one step per request.
                    activeCount++;
                    LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndIncrement();
                    // The pair's value is appended verbatim as the query string after the base URL
                    // and "/papi/ims/incidents".
                    String url = String.format("%s%s?%s", AppConfig.getInstance().getBaseUrl(), "/papi/ims/incidents", vfp.getValue());
                    Log.v(syncTag, "Sync incidents url: " + url);

                    client.request(url, new HttpClient.ResponseCallback() {

                        // Each request gets its own callback and so its own lists; responses from
                        // other pairs never mix into them.
                        private ArrayList idsToDelete = new ArrayList();
                        private ArrayList actionItemIdsToDelete = new ArrayList();
                        private ArrayList recordsToSave = new ArrayList();
                        private long zeroId = 0;
                        private ArrayList pendingIds = new ArrayList();

                        @Override
                        public void onResponse(int statusCode, String data, String errorMessage) {
                            Log.v(syncTag, "Sync Incidents, begin response processing.");
                            // Any status other than 200 stores nothing and sends no list-updated
                            // broadcast here; onFinished still balances the counters.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                try {

                                    JSONObject jsonObject = new JSONObject(data);

                                    // A missing key and an explicit JSON null both leave the array
                                    // null and that part is skipped.
                                    JSONArray jsonListDeleted = !jsonObject.isNull("Deleted") ? jsonObject.getJSONArray("Deleted") : null;
                                    JSONArray jsonIncidentReportArray = !jsonObject.isNull("Data") ? jsonObject.getJSONArray("Data") : null;
                                    JSONArray jsonActionItemsDeletingIds = !jsonObject.isNull("DeletedActionItems") ? jsonObject.getJSONArray("DeletedActionItems") : null;
                                    // Ids the server reports as deleted or no longer permitted to
                                    // the user.
                                    JSONArray jsonpendingIncident = !jsonObject.isNull("isDeletedOrNoPermission") ? jsonObject.getJSONArray("isDeletedOrNoPermission") : null;


                                    if (jsonIncidentReportArray != null) {
                                        for (int idx = 0; idx < jsonIncidentReportArray.length(); idx++) {
                                            ArrayList objectsToSave = new ArrayList();
                                            JSONObject riskObject = jsonIncidentReportArray.getJSONObject(idx);
                                            IncidentReportEntity newIncidentReport = new IncidentReportEntity(riskObject);
                                            // Records from a list sync are flagged with 0 here.
                                            newIncidentReport.isSingleRecord = 0L;
                                            objectsToSave.add(newIncidentReport);
                                            if (riskObject.has("SummaryAttachments")) {
                                                JSONArray jsonSubListArray = riskObject.getJSONArray("SummaryAttachments");
                                                for (int j = 0; j < jsonSubListArray.length(); j++) {
                                                    JSONObject attachmentsObject = jsonSubListArray.getJSONObject(j);
                                                    // Existing files of this report's attachments are
                                                    // removed before the server's attachment list is
                                                    // queued.
                                                    ArrayList<AttachmentEntity> existingUserAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(newIncidentReport.EntityId);
                                                    for (AttachmentEntity existingAtt : existingUserAttachments) {
                                                        AttachmentProvider.getInstance().deleteFile(existingAtt);
                                                        AttachmentProvider.getInstance().existsInDb(existingAtt);
                                                    }
                                                    AttachmentEntity newAttachment = new AttachmentEntity(attachmentsObject);
                                                    newAttachment.OwnerEntityId = newIncidentReport.EntityId;
                                                    // Module id 15 ties these attachments to the
                                                    // incident module; the same number is used for the
                                                    // sync notification and label lookups.
                                                    newAttachment.ModuleId = 15L;
                                                    objectsToSave.add(newAttachment);
                                                }
                                            }

                                            if (riskObject.has("NearMissDetails")) {
                                                JSONArray jsonNearMissDetails = riskObject.getJSONArray("NearMissDetails");
                                                for (int j = 0; j < jsonNearMissDetails.length(); j++) {
                                                    JSONObject nearMissDetails = jsonNearMissDetails.getJSONObject(j);
                                                    IncidentNearMissEntity newNearMissDetails = new IncidentNearMissEntity(nearMissDetails);
                                                    newNearMissDetails.ReportEntityId = newIncidentReport.EntityId;
                                                    newNearMissDetails.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    objectsToSave.add(newNearMissDetails);

                                                    //Body Positions

                                                    JSONArray jsonBodyParts = nearMissDetails.getJSONArray("BodyParts");
                                                    for (int k = 0; k < jsonBodyParts.length(); k++) {
                                                        JSONObject bodyPartsDetails = jsonBodyParts.getJSONObject(k);
                                                        IMSBodyPartsEntity bodyParts = new IMSBodyPartsEntity(bodyPartsDetails);
                                                        // Links the body part to its near-miss entry, not to
                                                        // the report.
                                                        bodyParts.IMSEntityId = newNearMissDetails.EntityId;
                                                        objectsToSave.add(bodyParts);
                                                    }
                                                }
                                            }
                                            if (riskObject.has("ActionItemDetails")) {
                                                JSONArray jsonActionItems = riskObject.getJSONArray("ActionItemDetails");
                                                for (int j = 0; j < jsonActionItems.length(); j++) {
                                                    JSONObject actnItemDetails = jsonActionItems.getJSONObject(j);
                                                    IMSActionItemEntity actnItems = new IMSActionItemEntity(actnItemDetails);
                                                    actnItems.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    actnItems.ReportEntityId = newIncidentReport.EntityId;
                                                    objectsToSave.add(actnItems);
                                                }
                                            }
                                            // ActionItems is read without a has() check, so every
                                            // record must carry it, even as an empty array, or the
                                            // rest of the response is skipped.
                                            JSONArray jsonactionItemDetails = riskObject.getJSONArray("ActionItems");
                                            for (int j = 0; j < jsonactionItemDetails.length(); j++) {
                                                JSONObject actnItemDetails = jsonactionItemDetails.getJSONObject(j);
                                                try {
                                                    // Each action item is serialized back to text and
                                                    // re-read with a Gson JsonReader so the stream
                                                    // parser of CalendarActionItemEntity can build the
                                                    // entities.
                                                    String callDetailJson = actnItemDetails.toString();
                                                    ByteArrayInputStream callDetailjsonIn = null;
                                                    callDetailjsonIn = new ByteArrayInputStream(callDetailJson.getBytes("UTF-8"));
                                                    InputStreamReader callDetailIsr = new InputStreamReader(callDetailjsonIn);
                                                    JsonReader reader = new JsonReader(callDetailIsr);
                                                    reader.beginObject();

                                                    for (BaseEntity cardModel : CalendarActionItemEntity.ParseFromJsonStream(reader, false, false)) {
                                                        objectsToSave.add(cardModel);
                                                    }
                                                    reader.endObject();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            // An empty ActionItems array means the server has none
                                            // for this report, so stored calendar action items for
                                            // it are deleted at once, outside the insert
                                            // transaction.
                                            if (jsonactionItemDetails.length() == 0) {
                                                DatabaseManager.getInstance().execSql(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(newIncidentReport.EntityId));
                                            }
                                            if (riskObject.has("EmployeeDetails")) {
                                                JSONArray jsonEmployeeInvolvedArray = riskObject.getJSONArray("EmployeeDetails");
                                                boolean firstMarked = false;
                                                for (int j = 0; j < jsonEmployeeInvolvedArray.length(); j++) {
                                                    JSONObject employeeDetailObject = jsonEmployeeInvolvedArray.getJSONObject(j);
                                                    IncidentEmployeeInvolvedEntity employeeObj = new IncidentEmployeeInvolvedEntity(employeeDetailObject);
                                                    employeeObj.ReportEntityId = newIncidentReport.EntityId;
                                                    employeeObj.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    ArrayList<AttachmentEntity> existingUserAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(employeeObj.EntityId);
                                                    for (AttachmentEntity existingAtt : existingUserAttachments) {
                                                        AttachmentProvider.getInstance().existsInDb(existingAtt);
                                                    }
                                                    boolean viewEmpDetailsAllowed = IncidentDataManager.getInstance().canViewIncident("EMPLOYEE", employeeObj.CreatedBy);
                                                    // Without view permission the name is replaced by
                                                    // the no-permission label for module 15, so the
                                                    // stored TotalName never holds the real name.
                                                    if (!IncidentDataManager.this.isEnabled(viewEmpDetailsAllowed, employeeObj.CreatedBy)) {
                                                        employeeObj.TotalName = LabelManager.getInstance().getLabel("lblNoViewPermission", 15);
                                                    } else {
                                                        String tName = buildCacheKey(employeeObj.FirstName, employeeObj.MiddleName, employeeObj.LastName);
                                                        employeeObj.TotalName = tName.trim();
                                                    }
                                                    // Only the first employee in server order gets
                                                    // FirstYN; later ones keep whatever the entity
                                                    // constructor set.
                                                    if (!firstMarked) {
                                                        employeeObj.FirstYN = true;
                                                        firstMarked = true;
                                                    }

                                                    objectsToSave.add(employeeObj);
                                                    if (newIncidentReport.Injury != null && newIncidentReport.Injury == true) {
                                                        // InjuryDetails is required on each employee
                                                        // whenever the report has Injury set to true.
                                                        JSONArray jsonInjuryArray = employeeDetailObject.getJSONArray("InjuryDetails");
                                                        // Only exactly one injury entry is stored; with zero
                                                        // or two or more entries no injury or body parts are
                                                        // saved for that employee.
                                                        if (jsonInjuryArray.length() == 1) {
                                                            JSONObject injuryObject = jsonInjuryArray.getJSONObject(0);
                                                            IncidentInjuryEntity newInjuryObj = new IncidentInjuryEntity(injuryObject);
                                                            newInjuryObj.ReportEntityId = newIncidentReport.EntityId;
                                                            newInjuryObj.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                            newInjuryObj.EmployeeUID = employeeObj.EntityId;
                                                            objectsToSave.add(newInjuryObj);

                                                            //Body Positions

                                                            JSONArray jsonBodyParts = injuryObject.getJSONArray("BodyParts");
                                                            for (int k = 0; k < jsonBodyParts.length(); k++) {
                                                                JSONObject bodyPartsDetails = jsonBodyParts.getJSONObject(k);
                                                                IMSBodyPartsEntity bodyParts = new IMSBodyPartsEntity(bodyPartsDetails);
                                                                // Injury body parts carry the report EntityId in
                                                                // IMSEntityId plus the injury EntityId, whereas
                                                                // near-miss body parts carry the near-miss EntityId
                                                                // in IMSEntityId.
                                                                bodyParts.IMSEntityId = newIncidentReport.EntityId;
                                                                bodyParts.InjuryEntityId = newInjuryObj.EntityId;
                                                                objectsToSave.add(bodyParts);
                                                            }
                                                        }
                                                    }
                                                    if (employeeDetailObject.has("WCCAttachments")) {
                                                        JSONArray jsonWorkingCondCompAtt = employeeDetailObject.getJSONArray("WCCAttachments");
                                                        for (int k = 0; k < jsonWorkingCondCompAtt.length(); k++) {
                                                            JSONObject jsonAttachment = jsonWorkingCondCompAtt.getJSONObject(k);
                                                            AttachmentEntity fullAttachment = new AttachmentEntity(jsonAttachment);
                                                            fullAttachment.OwnerEntityId = employeeObj.EntityId;
                                                            fullAttachment.ModuleId = 15L;
                                                            objectsToSave.add(fullAttachment);
                                                        }
                                                    }
                                                }
                                            }
                                            if (riskObject.has("WitnessDetails")) {
                                                JSONArray jsonWitnessArray = riskObject.getJSONArray("WitnessDetails");
                                                for (int j = 0; j < jsonWitnessArray.length(); j++) {
                                                    JSONObject witnessObject = jsonWitnessArray.getJSONObject(j);
                                                    IncidentWitnessEntity incWitnessObj = new IncidentWitnessEntity(witnessObject);
                                                    incWitnessObj.ReportEntityId = newIncidentReport.EntityId;
                                                    incWitnessObj.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    // slNo is the 1-based position in the array, e.g.
                                                    // the third witness gets 3.
                                                    incWitnessObj.slNo = (long) (j + 1);
                                                    objectsToSave.add(incWitnessObj);
                                                }
                                            }
                                            if (riskObject.has("VehicleDetails")) {
                                                JSONArray jsonVehicleArray = riskObject.getJSONArray("VehicleDetails");
                                                for (int j = 0; j < jsonVehicleArray.length(); j++) {
                                                    JSONObject vehicleObject = jsonVehicleArray.getJSONObject(j);

                                                    IncidentVehicleEntity incVehicleObj = new IncidentVehicleEntity(vehicleObject);
                                                    incVehicleObj.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    incVehicleObj.ReportEntityId = newIncidentReport.EntityId;
                                                    // Clears stored vehicles for the report immediately,
                                                    // while the new vehicles wait in objectsToSave, so
                                                    // every vehicle in this response survives even
                                                    // though the clear repeats per vehicle.
                                                    String sql = IncidentVehicleEntity.clearSQLStatementForIMSVehicleByEntityId();
                                                    // Only this clear is skipped when the report has no
                                                    // EntityId; the other section clears pass the string
                                                    // "null" as the argument.
                                                    if (newIncidentReport.EntityId != null) {
                                                        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});
                                                    }
                                                    objectsToSave.add(incVehicleObj);
                                                    if (vehicleObject.has("TrafficConditions")) {
                                                        JSONArray jsonTrafficConditions = vehicleObject.getJSONArray("TrafficConditions");
                                                        for (int k = 0; k < jsonTrafficConditions.length(); k++) {
                                                            JSONObject jsonTrafficCond = jsonTrafficConditions.getJSONObject(k);
                                                            TrafficConditionsEntity trafficCond = new TrafficConditionsEntity(jsonTrafficCond);
                                                            // ReportEntityId here holds the vehicle's EntityId,
                                                            // not the report's, so conditions hang off their
                                                            // vehicle.
                                                            trafficCond.ReportEntityId = incVehicleObj.EntityId;
                                                            objectsToSave.add(trafficCond);
                                                        }
                                                    }

                                                    if (vehicleObject.has("WeatherConditions")) {
                                                        JSONArray jsonWeatherConditions = vehicleObject.getJSONArray("WeatherConditions");
                                                        for (int k = 0; k < jsonWeatherConditions.length(); k++) {
                                                            JSONObject jsonWeatherCond = jsonWeatherConditions.getJSONObject(k);
                                                            WeatherConditionsEntity weatherCond = new WeatherConditionsEntity(jsonWeatherCond);
                                                            // Same linkage as traffic conditions: keyed by the
                                                            // vehicle's EntityId.
                                                            weatherCond.ReportEntityId = incVehicleObj.EntityId;
                                                            objectsToSave.add(weatherCond);
                                                        }
                                                    }

                                                }
                                            }

                                            if (riskObject.has("VehicleInsuranceInformation")) {
                                                JSONArray jsonVehicleInsArray = riskObject.getJSONArray("VehicleInsuranceInformation");
                                                for (int j = 0; j < jsonVehicleInsArray.length(); j++) {
                                                    JSONObject vehicleInsuranceInfoObject = jsonVehicleInsArray.getJSONObject(j);
                                                    VehicleInsuranceInformationEntity vehicleInsInfo = new VehicleInsuranceInformationEntity(vehicleInsuranceInfoObject);
                                                    vehicleInsInfo.ReportEntityId = newIncidentReport.EntityId;
                                                    vehicleInsInfo.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    objectsToSave.add(vehicleInsInfo);
                                                }
                                            }

                                            if (riskObject.has("PropertyDamageDetails")) {
                                                JSONArray jsonPropertyDamageArray = riskObject.getJSONArray("PropertyDamageDetails");
                                                for (int j = 0; j < jsonPropertyDamageArray.length(); j++) {
                                                    JSONObject propertyDamageObject = jsonPropertyDamageArray.getJSONObject(j);
                                                    IncidentPDEntity incPropertyDamageObj = new IncidentPDEntity(propertyDamageObject);
                                                    incPropertyDamageObj.ReportEntityId = newIncidentReport.EntityId;
                                                    incPropertyDamageObj.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                    objectsToSave.add(incPropertyDamageObj);
                                                }
                                            }

                                            if (riskObject.has("IncidentRootCauses")) {
                                                JSONArray jsonRootCauseArray = riskObject.getJSONArray("IncidentRootCauses");
                                                for (int j = 0; j < jsonRootCauseArray.length(); j++) {
                                                    String query = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                                                    DatabaseManager.getInstance().execSqlWithArgs(query, new String[]{String.valueOf(newIncidentReport.EntityId)});

                                                    JSONObject rootCausesObject = jsonRootCauseArray.getJSONObject(j);
                                                    IncidentRootCausesEntity incRootCausesObj = new IncidentRootCausesEntity(rootCausesObject);
                                                    incRootCausesObj.ReportEntityId = newIncidentReport.EntityId;
                                                    objectsToSave.add(incRootCausesObj);
                                                }
                                            }


                                            //asset
                                            if (riskObject.has("IncidentAssets")) {
                                                JSONArray jsonAssetArray = riskObject.getJSONArray("IncidentAssets");
                                                for (int j = 0; j < jsonAssetArray.length(); j++) {
                                                        // The clear runs on every element but before any
                                                        // insert, so repeating it is harmless; an empty or
                                                        // absent array skips it entirely and leaves rows
                                                        // stored by earlier syncs in place.
                                                        String sql = IMSAssetEntity.clearSQLStatementForIMSAssetsByEntityId();
                                                        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});
                                                        JSONObject assetObject = jsonAssetArray.getJSONObject(j);
                                                        IMSAssetEntity incAssetObj = new IMSAssetEntity(assetObject);

                                                        incAssetObj.ReportEntityId = newIncidentReport.EntityId;
                                                        incAssetObj.IMSIncidentID = newIncidentReport.IMSIncidentID;
                                                        objectsToSave.add(incAssetObj);
                                                    }

                                            }
                                            //Authorized team

                                            if (riskObject.has("AuthorizedTeam")) {
                                                JSONArray jsonAuthTeamArray = riskObject.getJSONArray("AuthorizedTeam");
                                                for (int j = 0; j < jsonAuthTeamArray.length(); j++) {
                                                        String sql = IMSAuthorisedTeamEntity.clearSQLStatementForIMSAuthorisedTeamsByReportEntityId();
                                                        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});
                                                        JSONObject authorizedTeamObject = jsonAuthTeamArray.getJSONObject(j);
                                                        IMSAuthorisedTeamEntity incAuthTeamObj = new IMSAuthorisedTeamEntity(authorizedTeamObject);

                                                        incAuthTeamObj.ReportEntityID = newIncidentReport.EntityId;
                                                        objectsToSave.add(incAuthTeamObj);
                                                    }
                                            }

                                            //layout details


                                            if (riskObject.has("LayoutDetails")) {
                                                // Both stored values are removed whenever
                                                // LayoutDetails is present, even if the array is
                                                // empty.
                                                SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
                                                SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
                                                JSONArray jsonLayoutDetailsArray = riskObject.getJSONArray("LayoutDetails");
                                                for (int j = 0; j < jsonLayoutDetailsArray.length(); j++) {
                                                        String sql = CommonLayoutEntity.clearSQLStatementForIMSLayoutDetailsByEntityId();
                                                        DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});
                                                        JSONObject layoutDetailObject = jsonLayoutDetailsArray.getJSONObject(j);
                                                        CommonLayoutEntity incLayoutDetailObj = new CommonLayoutEntity(layoutDetailObject);

                                                        incLayoutDetailObj.ReportEntityId = newIncidentReport.EntityId;
                                                        objectsToSave.add(incLayoutDetailObj);
                                                    }
                                            }


                                            //Environment

                                            if (riskObject.has("EnvironmentalDetails")) {
                                                JSONArray jsonEnvironmentArray = riskObject.getJSONArray("EnvironmentalDetails");
                                                for (int j = 0; j < jsonEnvironmentArray.length(); j++) {
                                                        JSONObject environmentObject = jsonEnvironmentArray.getJSONObject(j);
                                                        IncidentEnvironmentEntity incEnvironmentObj = new IncidentEnvironmentEntity(environmentObject);

                                                        incEnvironmentObj.ReportEntityId = newIncidentReport.EntityId;
                                                        incEnvironmentObj.IMSIncidentID = newIncidentReport.IMSIncidentID;

                                                        if (environmentObject.has("HazardousMaterials")) {
                                                            JSONArray jsonMaterialArray = environmentObject.getJSONArray("HazardousMaterials");
                                                            for (int k = 0; k < jsonMaterialArray.length(); k++) {
                                                                JSONObject materialObject = jsonMaterialArray.getJSONObject(k);
                                                                IncidentHazardousMaterialsEntity hazardousMaterial = new IncidentHazardousMaterialsEntity(materialObject);
                                                                // Materials point at the environment entity's
                                                                // EntityId; they are queued before their parent, so
                                                                // insertAll must not depend on parent-first order.
                                                                hazardousMaterial.ReportEntityId = incEnvironmentObj.EntityId;
                                                                objectsToSave.add(hazardousMaterial);
                                                            }
                                                        }
                                                        objectsToSave.add(incEnvironmentObj);
                                                    }
                                            }

                                            if (riskObject.has("IncidentSeverityDetails")) {
                                                // Unlike assets or root causes, the clear runs
                                                // before the loop, so a present but empty array
                                                // still removes all stored severity rows for this
                                                // report.
                                                String sql = IncidentSeverityDetailsEntity.clearSQLStatementForReportEntityId();
                                                DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});
                                                JSONArray jsonincidentseveritydetailsArray = riskObject.getJSONArray("IncidentSeverityDetails");
                                                for (int j = 0; j < jsonincidentseveritydetailsArray.length(); j++) {
                                                        JSONObject incidentseveritydetailsObject = jsonincidentseveritydetailsArray.getJSONObject(j);

                                                        IncidentSeverityDetailsEntity incseveritydetailsObj = new IncidentSeverityDetailsEntity(incidentseveritydetailsObject);
                                                        // getLong and getString throw when a key is missing,
                                                        // so each severity entry must carry IncidentTypeId,
                                                        // ConfigurationSeverityId and EmployeeUID.
                                                        incseveritydetailsObj.IncidentTypeId = incidentseveritydetailsObject.getLong("IncidentTypeId");
                                                        incseveritydetailsObj.ConfigurationSeverityId = incidentseveritydetailsObject.getLong("ConfigurationSeverityId");

                                                        incseveritydetailsObj.EmployeeUID = incidentseveritydetailsObject.getString("EmployeeUID");
                                                        incseveritydetailsObj.ReportEntityID = newIncidentReport.EntityId;
                                                        objectsToSave.add(incseveritydetailsObj);
                                                    }

                                            }



                                            //Investigation details

                                            if (riskObject.has("InvestigationRecordDetails")) {
                                                    String sql = InvestigationRecordDetailsEntity.clearSQLStatementForReportEntityId();
                                                    DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});
                                                JSONArray jsonincidentinvestigationdetailsArray = riskObject.getJSONArray("InvestigationRecordDetails");
                                                for (int j = 0; j < jsonincidentinvestigationdetailsArray.length(); j++) {
                                                JSONObject incidentinvestigationdetailsObject = jsonincidentinvestigationdetailsArray.getJSONObject(j);

                                                InvestigationRecordDetailsEntity incinvestigationdetailsObj = new
                                                        InvestigationRecordDetailsEntity(incidentinvestigationdetailsObject);

                                                // SectionName, FormUID and RecordUID are all
                                                // required; getString throws JSONException when any
                                                // is missing.
                                                incinvestigationdetailsObj.SectionName = incidentinvestigationdetailsObject.getString("SectionName");
                                                incinvestigationdetailsObj.FormUID = incidentinvestigationdetailsObject.getString("FormUID");
                                                incinvestigationdetailsObj.RecordUID = incidentinvestigationdetailsObject.getString("RecordUID");

                                                incinvestigationdetailsObj.ReportEntityId = newIncidentReport.EntityId;
                                                objectsToSave.add(incinvestigationdetailsObj);
                                                // The linked document is opened only when both
                                                // FormUID and RecordUID are non-empty.
                                                if (incidentinvestigationdetailsObject.getString("FormUID") != null && !incidentinvestigationdetailsObject.getString("FormUID").isEmpty()) {
                                                    if (incidentinvestigationdetailsObject.getString("RecordUID") != null && !incidentinvestigationdetailsObject.getString("RecordUID").isEmpty()) {
                                                        // The service is resolved through Koin each time a
                                                        // document is opened.
                                                        DapSummaryService dSummaruService = (DapSummaryService) KoinJavaComponent.inject(DapSummaryService.class).getValue();
                                                        dSummaruService.openDocument(incidentinvestigationdetailsObject.getString("FormUID"), incidentinvestigationdetailsObject.getString("RecordUID"), false, null, false, false);
                                                    }
                                                }

                                            }
                                            }

                                            if (riskObject.has("InvestigationStatusDetails")) {
                                                    // The clear runs before the loop, so an empty array
                                                    // removes all stored status rows for this report.
                                                    String sql = InvestigationStatusDetailsEntity.clearSQLStatementForReportEntityId();
                                                    DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(newIncidentReport.EntityId)});

                                            JSONArray jsonincidentinvestigationstatusdetailsArray = riskObject.getJSONArray("InvestigationStatusDetails");
                                            for (int j = 0; j < jsonincidentinvestigationstatusdetailsArray.length(); j++) {
                                                JSONObject incidentinvestigationstatusdetailsObject = jsonincidentinvestigationstatusdetailsArray.getJSONObject(j);
                                                // Completed sections also carry CompletedBy and
                                                // CompletedDate, the date given as an ISO 8601
                                                // string; other sections store only name and status.
                                                if (incidentinvestigationstatusdetailsObject.getString("SectionStatus").equals("Complete")) {

                                                    InvestigationStatusDetailsEntity incinvestigationstatusdetailsObj = new
                                                            InvestigationStatusDetailsEntity(incidentinvestigationstatusdetailsObject);

                                                    incinvestigationstatusdetailsObj.SectionName = incidentinvestigationstatusdetailsObject.getString("SectionName");
                                                    incinvestigationstatusdetailsObj.SectionStatus = incidentinvestigationstatusdetailsObject.getString("SectionStatus");
                                                    incinvestigationstatusdetailsObj.CompletedBy = incidentinvestigationstatusdetailsObject.getString("CompletedBy");
                                                    incinvestigationstatusdetailsObj.CompletedDate = BaseEntity.ISO8601StringToDate(incidentinvestigationstatusdetailsObject.getString("CompletedDate"));
                                                    incinvestigationstatusdetailsObj.ReportEntityId = newIncidentReport.EntityId;
                                                    objectsToSave.add(incinvestigationstatusdetailsObj);
                                                } else
                                                {
                                                    InvestigationStatusDetailsEntity incinvestigationstatusdetailsObj = new
                                                            InvestigationStatusDetailsEntity(incidentinvestigationstatusdetailsObject);

                                                    incinvestigationstatusdetailsObj.SectionName = incidentinvestigationstatusdetailsObject.getString("SectionName");
                                                    incinvestigationstatusdetailsObj.SectionStatus = incidentinvestigationstatusdetailsObject.getString("SectionStatus");
                                                    incinvestigationstatusdetailsObj.ReportEntityId = newIncidentReport.EntityId;
                                                    objectsToSave.add(incinvestigationstatusdetailsObj);
                                                }
                                            }
                                            }


                                            // The record's objects join the batch only after every
                                            // section of it parsed, so a JSONException partway
                                            // through one record drops that whole record while
                                            // earlier records in the response are still inserted.
                                            recordsToSave.addAll(objectsToSave);
                                        }
                                    }

                                    // Server ids of incident reports to remove from the
                                    // "incidentreport" table by its "Id" column.
                                    if (jsonListDeleted != null) {
                                        for (int idx = 0; idx < jsonListDeleted.length(); idx++) {
                                            Long delId = jsonListDeleted.getLong(idx);
                                            idsToDelete.add(delId);
                                        }
                                    }
                                    // Server ids of action items to remove from the
                                    // "calendaractionitem" table.
                                    if (jsonActionItemsDeletingIds != null) {
                                        for (int idx = 0; idx < jsonActionItemsDeletingIds.length(); idx++) {
                                            Long delId = jsonActionItemsDeletingIds.getLong(idx);
                                            actionItemIdsToDelete.add(delId);
                                        }
                                    }
                                    if (jsonpendingIncident != null) {
                                        for (int idx = 0; idx < jsonpendingIncident.length(); idx++) {
                                            Long delId = jsonpendingIncident.getLong(idx);
                                            pendingIds.add(delId);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                Boolean transactResult = true;
                                if (recordsToSave.size() > 0) {
                                    Log.v(syncTag, "Sync incidents, records prepared for DB: " + String.valueOf(recordsToSave.size()));
                                    // Inserts run here, after every clear statement above has
                                    // already executed, so the per-section clears only remove rows
                                    // stored by earlier syncs, never rows from this response.
                                    transactResult = DatabaseManager.getInstance().insertAll(recordsToSave);
                                    Log.v(syncTag, "Sync incidents Result of Insert Transaction: " + transactResult);
                                }
                                //Delete only if all save transactions were successful
                                if (idsToDelete.size() > 0) {
                                    Log.v(syncTag, "Sync incidents, ids to delete: " + String.valueOf(idsToDelete.size()));
                                    // With && the delete is skipped once an insert has failed, and
                                    // a failed delete also blocks the action item delete and the
                                    // last sync date update.
                                    transactResult = transactResult && DatabaseManager.getInstance().deleteByIds(idsToDelete, "incidentreport", "Id");
                                    Log.v(syncTag, "Sync incidents check Result of Delete Transaction: " + transactResult);
                                }
                                if (actionItemIdsToDelete != null && actionItemIdsToDelete.size() > 0) {
                                    Log.v(syncTag, "Sync incident ActionItem, ids to delete: " + String.valueOf(actionItemIdsToDelete.size()));
                                    transactResult = transactResult && DatabaseManager.getInstance().deleteByIds(actionItemIdsToDelete, "calendaractionitem", "Id");
                                    Log.v(syncTag, "Sync incident ActionItem check Result of Delete Transaction: " + transactResult);
                                }
                                // Any id reported as deleted or without permission resets the
                                // shared source error code.
                                if (pendingIds != null && pendingIds.size() > 0) {
                                    ActionItemDetailFragment.imsSourceErrorCode = null;
                                }
                                // The last sync date moves only for pairs whose flag is set and
                                // only when every insert and delete succeeded.
                                if (vfp.getEnabled()) {
                                    if (transactResult) {
                                        // The same date is kept both on the manager and in secure
                                        // settings under "lastSyncAIMS".
                                        lastSyncDate = syncDate;
                                        SecureSettings.getInstance().setConfigDate("lastSyncAIMS", syncDate);
                                    }
                                }
                                // Listeners get this after each OK response and again from
                                // onFinished, so they may see it twice for one request.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onComplete(int statusCode, String data, String errorMessage) {
                            // The list-done broadcast and notification cancel fire only when the
                            // last request of the batch finishes.
                            IncidentDataManager.this.activeCount--;
                            if (IncidentDataManager.this.activeCount == 0) {
                                BbsSyncHelper.cancelNotificationAndNotifySyncEnded(15);
                                final Intent intentListDone = new Intent("com.quarivo.module.iims.manager.notification.list.done");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intentListDone);
                            }
                            // Balances the increment made for this request before it was sent.
                            LocationResetManager.SyncStatusHolder.getInstance().getActiveOps().getAndDecrement();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });
                }
                return true;
            }
	    }
        return false;
    }


	/**
	 * Joins the non-null parts with single spaces and trims the ends. For example ("B1", null,
	 * "Room 4") gives "B1 Room 4", ("", "L2", null) gives "L2", and all nulls give "".
	 */
	private String getLocationAddress(String building, String level, String location) {
		StringBuilder builder = new StringBuilder();

		if(building!= null) {
			builder.append(building);
			builder.append(" ");
		}
		if(level != null){
			builder.append(level);
			builder.append(" ");
		}
		if(location != null){
			builder.append(location);
		}
		return builder.toString().trim();
	}

	// Attachment permissions for each incident section
	private void setAttachmentFlags(IncidentReportEntity report) {

		report.AttachmentsNMYN = SecurityProvider.getInstance().hasPermission(156009L, 15L, 156000L);
		report.AttachmentsInjYN = SecurityProvider.getInstance().hasPermission(151085L, 15L, 156000L);
		report.AttachmentsEnvYN = SecurityProvider.getInstance().hasPermission(152022L, 15L, 156000L);
		report.AttachmentsPDYN = SecurityProvider.getInstance().hasPermission(153022L, 15L, 156000L);
		report.AttachmentsVehYN = SecurityProvider.getInstance().hasPermission(154027L, 15L, 156000L);
	}

	// True when the user may add attachments to any incident type the report covers
	public boolean requiresAttachmentPermission(IncidentReportEntity report) {
		if (report == null) return false;
		return (AppUtils.isTrue(report.NearMiss) && AppUtils.isTrue(report.AttachmentsNMYN))
				|| (AppUtils.isTrue(report.Injury) && AppUtils.isTrue(report.AttachmentsInjYN))
				|| (AppUtils.isTrue(report.Environment) && AppUtils.isTrue(report.AttachmentsEnvYN))
				|| (AppUtils.isTrue(report.Property) && AppUtils.isTrue(report.AttachmentsPDYN))
				|| (AppUtils.isTrue(report.Vehicle) && AppUtils.isTrue(report.AttachmentsVehYN));
	}

	// Visibility permissions for each incident section
	private void setShowFlags(IncidentReportEntity report) {

		report.showNmYN = SecurityProvider.getInstance().hasPermission(156002L, 15L, 156000L);
		report.showInYN = SecurityProvider.getInstance().hasPermission(612L, 15L, 156000L);
		report.showVehYN = SecurityProvider.getInstance().hasPermission(154001L, 15L, 156000L);
		report.showEnIN = SecurityProvider.getInstance().hasPermission(232L, 15L, 156000L);
		report.showPdYN = SecurityProvider.getInstance().hasPermission(249L, 15L, 156000L);
	}
	
	public IncidentReportEntity loadNewIncidentReport(Long reportTypeId, IncidentSearchFilter holder) {
		IncidentReportEntity report = getRecentIncidentReport(reportTypeId, holder);
		loadReportDetails(report);
		return report;
	}

	public ArrayList getAssetIds(String reportEntityId) {
		ArrayList assetIds = new ArrayList();
		for(IMSAssetEntity asset: (ArrayList<IMSAssetEntity>) getAssetsByIncidentId(reportEntityId)) {
			assetIds.add(asset.Id.toString());
		}
		return assetIds;
	}

    public IncidentEnvCauseEntity getEnvCause(Long envCause) {

		IncidentEnvCauseEntity incidentEnvCauseEntity = null;
		
		if(envCause != null)
		{
			String envCauseSql = IncidentEnvCauseEntity.selectById();
			Cursor envCauseCursor = DatabaseManager.getInstance().rawQueryWithArgs(envCauseSql, new String[]{envCause.toString()});	
			
			try
			{
				// The break means only the first matching row is used.
				while(envCauseCursor.moveToNext())
				{
					incidentEnvCauseEntity = new IncidentEnvCauseEntity(envCauseCursor);
					break;
				}
			}
			finally
			{
				envCauseCursor.close();
			}
		}
		return incidentEnvCauseEntity;
	}

	public IncidentEmployeeInvolvedEntity createEmployeeInvolved() {
		IncidentEmployeeInvolvedEntity result = new IncidentEmployeeInvolvedEntity();
		result.FurtherClassifyYN = DEFAULT_SEVERITY_ID;
		result.CanView = result.CanUpdate = result.CanDelete = true;
		result.CreatedBy = SecurityProvider.getInstance().getCurrentUser().Id;
		result.CreatedByName = SecurityProvider.getInstance().getCurrentUser().FullName;
		return result;
	}

	public void updateLayoutDetails(IncidentReportEntity incidentReportEntity, String emailBody, String receipentId,
									Long id) {

		String statement = CommonLayoutEntity.updateLayoutDetails(incidentReportEntity.EntityId, emailBody, receipentId,
				id);
		DatabaseManager.getInstance().execSql(statement);
	}

	public IncidentReportEntity loadIncidentReportDetail(Long reportTypeId, IncidentSearchFilter holder) {
		IncidentReportEntity incidentReportEntity = getReportByDetailReportStatus(reportTypeId, holder);
		loadReportDetails(incidentReportEntity);
		return incidentReportEntity;
	}

	public ArrayList getAuthorisedTeams(String entityId) {
		ArrayList result = new ArrayList();

		if(entityId != null)
		{
			String statement = IMSAuthorisedTeamEntity.getSQLStatementListByReportEntityId();
			Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{entityId});	
			
			try
			{
				while(cursor.moveToNext())
				{
					result.add(new IMSAuthorisedTeamEntity(cursor));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return result;
	}

	public IncidentReportEntity getIncidentReport(String reportEntityId) {
		if(reportEntityId == null) return null;

		IncidentReportEntity result = null;

		String statement = IncidentReportEntity.getSQLStatementByReportEntityId();
		Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[]{reportEntityId	});

		try {
			// Only the first row is read. An id with no row yields null.
			if(cursor.moveToNext()) {
				result = new IncidentReportEntity(cursor);
			}
		}
		finally {
			cursor.close();
		}
		return result;
	}

	public IncidentEnvironmentEntity createEnvironment() {
		return new IncidentEnvironmentEntity();
	}

	public void assignReportIdToEmployees(IncidentReportEntity report) {
		// Run this after the report has its Id, since report.Id is written into the statement.
		String statement = IncidentEmployeeInvolvedEntity.updateReportIdForNewEmployeeInvolved(report.EntityId, report.Id);
		DatabaseManager.getInstance().execSql(statement);
	}

	public ArrayList getEmployeesInvolved(String entityId) {
		ArrayList list = new ArrayList();
		Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(IncidentEmployeeInvolvedEntity.selectStatementByReportEntityId(),
				new String[] {entityId});

		// Only the first employee returned by the query gets FirstYN set to true. Later ones keep
		// what the cursor constructor set.
		Boolean f = false;
		try {
			while(cursor.moveToNext()) {
				IncidentEmployeeInvolvedEntity employee = new IncidentEmployeeInvolvedEntity(cursor);
				IncidentInjuryEntity injury = getInjury(employee.EntityId);
				// Holds at most one injury, because getInjury reads a single row. The list is
				// empty when the employee has none.
				employee.injuryEntities = new ArrayList(0);
				if(injury != null)
					employee.injuryEntities.add(injury);
				if(!f) {
					employee.FirstYN = true;
					f = true;
				}

				list.add(employee);
			}
		}
		finally {
			cursor.close();
		}
		return list;
	}

	// Builds authorised team entries from the given user ids; ids of 0 are skipped
	public ArrayList buildAuthorisedTeams(ArrayList userIds, String reportEntityId, Long parentObjectId) {
		ArrayList result = new ArrayList();

		if(userIds != null) {
			// Only non-null, non-zero ids produce an entry, with one query per id. Ids with no
			// matching row are skipped. Long.valueOf sits outside the try, so a non-numeric id
			// throws and aborts the whole build.
			for(String userId: (ArrayList<String>) userIds) {
				if(userId != null) {
					Long id = Long.valueOf(userId);
					if(id.longValue() != 0L) {
						String statement = UserByPermissionEntity.Companion.getSQLStatementOfDescriptionFromId(id);
						Cursor cursor = DatabaseManager.getInstance().rawQuery(statement);
						try {
							if(cursor.moveToNext()) {
								UserByPermissionEntity user = new UserByPermissionEntity(cursor);
								// Both objects read the same cursor row. Id and Description are
								// then overwritten from the user row.
								IMSAuthorisedTeamEntity team = new IMSAuthorisedTeamEntity(cursor);
								team.Id = user.getId();
								team.Description = user.getDescription();
								// A null reportEntityId or parentObjectId leaves that field as it
								// was read from the cursor.
								if(reportEntityId != null) {
									team.ReportEntityID = reportEntityId;
								}
								if(parentObjectId != null) {
									team.ParentObjectId = parentObjectId;
								}
								result.add(team);
							}
						}
						catch(Exception exception) {
							Logger.error(exception.toString());
						}
						finally {
							cursor.close();
						}
					}
				}
			}
		}
		return result;
	}

	public String getIncidentStatusDescription(Long statusId) {
		new ArrayList();
		String description = getLookupDescription(statusId, IMSLookupEntity.IMS_LOOKUP_INCIDENT_STATUS);
		// Empty descriptions are turned into null, so callers see either null or non-empty text.
		if(description != null && !description.isEmpty()) {
			return description;
		}
		return null;
	}

	public IncidentNearMissEntity createNearMiss() {
		SecurityProvider.getInstance().getCurrentUser();
		LocationManager.getInstance().getCurrentLocation();
		IncidentNearMissEntity result = new IncidentNearMissEntity();
		result.NatureID = 0L;
		return result;
	}

	public void assignReportIdToWitnesses(IncidentReportEntity report) {
		DatabaseManager.getInstance().execSql(IncidentWitnessEntity.updateReportIdForNewWitness(report.EntityId, report.Id));
	}

	public IncidentInjuryEntity getInjury(String employeeEntityId) {
		String statement = IncidentInjuryEntity.selectStatementByEmployeeEntityId();
		Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] {employeeEntityId});

		IncidentInjuryEntity injury = null;
		try {
			if(cursor.moveToNext()) {
				injury = new IncidentInjuryEntity(cursor);
			}
		}
		finally {
			cursor.close();
		}

		// Body parts are loaded only when an injury row exists. Otherwise null is returned with
		// nothing more queried.
		if(injury == null) {
			return null;
		}
		injury.bodyParts = getBodyPartsByInjuryId(injury.EntityId);
		return injury;
	}

	public ArrayList getAuthorisedTeamIds(String reportEntityId) {
		ArrayList result = new ArrayList();

		for(IMSAuthorisedTeamEntity entity: (ArrayList<IMSAuthorisedTeamEntity>) getAuthorisedTeams(reportEntityId)) {
			result.add(entity.Id.toString());
		}
		return result;
	}

	public Boolean isIncidentLocked(String reportEntityId) {

		IncidentReportEntity report = getIncidentReport(reportEntityId);

		boolean result = false;
		// Only a stored value of exactly 1 counts as locked. A missing report or a null flag gives
		// false.
		if(report != null && report.IncidentLockYN != null && report.IncidentLockYN == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * Builds a new report with section and attachment permissions filled in from SecurityProvider.
	 * The current user must be non-null because its fields are read directly.
	 */
	public IncidentReportEntity createIncidentReport() {
		UserEntity user = SecurityProvider.getInstance().getCurrentUser();
		LocationEntity location = LocationManager.getInstance().getCurrentLocation();

		IncidentReportEntity result = new IncidentReportEntity();
		result.CreatedAt = new Date();
		result.CreatedBy = user.Id;
		result.CreatedByName = user.FullName;
		result.IncidentDate = AppUtils.getCurrentDate();
		result.CreatedUTCDate = AppUtils.toUtcDate(result.CreatedAt);

		result.TimeUndetermined = DEFAULT_SEVERITY_ID;
		result.CompanyPremisesYN = DEFAULT_SEVERITY_ID;
		result.CanUpdate = SecurityProvider.getInstance().hasPermission(156002L, 15L, 156000L);
		result.CanDelete = SecurityProvider.getInstance().hasPermission(156004L, 15L, 156000L);
		result.CanRead = true;
		result.CanView = SecurityProvider.getInstance().hasPermission(156003L, 15L, 156000L);

		result.CanEditComplete = SecurityProvider.getInstance().hasPermission(156592L, 15L, 156000L);


		result.EmployeeInvolvedYN = null;
		result.WitnessYN = DEFAULT_SEVERITY_ID;
		result.IMSIncidentID = 0L;
		result.DetailReportStatus = 1000L;
		result.DepartmentID = 0L;
			result.NearMiss = true;
		result.Injury = false;
		result.Property = false;
		result.Environment = false;
		result.Vehicle = false;
			result.GeneralLiability = false;
				result.InvestigationReportStatus = 0L;
				result.InvestigationDetailStatus = 0L;
		result.ContractorInvolvedYN = 1001L;

		// With no current location, LocationID stays unset.
		if(LocationManager.getInstance().getCurrentLocation() != null)
		{
			result.LocationID = location.Id;
		}

		// The vehicle claim flags are checked with 637 as the third argument, where the other
		// flags use 156000.
		result.SubmitVehicleClaimYN = SecurityProvider.getInstance().hasPermission(154117L, 15L, 637L);
		result.ShowVehicleClaimYN =SecurityProvider.getInstance().hasPermission(154010L, 15L, 637L);

		setShowFlags(result);
		setAttachmentFlags(result);
		setAttachmentCompleteFlags(result);

		// Each new report removes the cached entries under these two keys.
		ObjectCache.getInstance().remove("incident_near_miss_screen");

		result.AssetControlValues.clear();
		result.assetEntities.clear();
		result.authorisedTeam.clear();
		result.AuthorisedTeams.clear();

		ObjectCache.getInstance().remove("incident_injury_detail_screen_for_employee_activity");
		return result;
	}

	public ArrayList getNearMiss(String reportEntityId) {
		ArrayList list = new ArrayList(0);

		String statement = IncidentNearMissEntity.getSQLStatementByReportEntityId();
		Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] {reportEntityId});

		try {
			// At most one near miss is read, so the list has size 0 or 1.
			if(cursor.moveToNext()) {
				IncidentNearMissEntity entity = new IncidentNearMissEntity(cursor);

				entity.bodyParts = getBodyPartsByImsEntityId(entity.EntityId);
				list.add(entity);
			}
		}
		finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Ids are added in a fixed order, not sorted. For example NearMiss plus Vehicle plus Property
	 * gives [1008, 1018, 1017], and no flags set gives an empty list.
	 */
	public ArrayList getIncidentTypeIds(IncidentReportEntity report) {
		ArrayList ids = new ArrayList();

		if(AppUtils.isTrue(report.NearMiss)) {
			ids.add(1008L);
		}
		if(AppUtils.isTrue(report.Injury)) {
			ids.add(1013L);
		}
		if(AppUtils.isTrue(report.Vehicle)) {
			ids.add(1018L);
		}
		if(AppUtils.isTrue(report.Property)) {
			ids.add(1017L);
		}
		if(AppUtils.isTrue(report.Environment)) {
			ids.add(1016L);
		}
		if(AppUtils.isTrue(report.GeneralLiability)) {
			ids.add(1019L);
		}

		return ids;
	}

	/**
	 * Unlike createIncidentReport, CanView is simply set to CanRead (true) without a permission
	 * check, and CompanyPremisesYN starts at 1000 rather than 1001.
	 */
	public IncidentReportEntity createBasicIncidentReport() {
		UserEntity user = SecurityProvider.getInstance().getCurrentUser();
		LocationEntity location = LocationManager.getInstance().getCurrentLocation();

		IncidentReportEntity result = new IncidentReportEntity();
		result.CreatedAt = new Date();
		result.CreatedBy = user.Id;
		result.CreatedByName = user.FullName;
		result.IncidentDate = AppUtils.getCurrentDate();
		result.CreatedUTCDate = AppUtils.toUtcDate(result.CreatedAt);

		result.TimeUndetermined = DEFAULT_SEVERITY_ID;
		result.CompanyPremisesYN = CONFIDENTIAL_VALUE;
		result.CanRead = true;
		result.CanView = result.CanRead;


		result.EmployeeInvolvedYN = null;
		result.WitnessYN = DEFAULT_SEVERITY_ID;
		result.IMSIncidentID = 0L;
		result.DetailReportStatus = 1000L;
		result.DepartmentID = 0L;
		result.InvestigationReportStatus = 0L;

		result.authorisedTeam.clear();
		result.AuthorisedTeams.clear();

		if(location != null) {
			result.LocationID = location.Id;
		}

		result.SubmitVehicleClaimYN = SecurityProvider.getInstance().hasPermission(154117L, 15L, 637L);
		result.ShowVehicleClaimYN = SecurityProvider.getInstance().hasPermission(154010L, 15L, 637L);

		setShowFlags(result);
		setAttachmentFlags(result);
		setAttachmentCompleteFlags(result);

		return result;
	}

	/**
	 * Only updates the local row to "Submitted". It always returns true.
	 */
	public boolean submitVehicleClaim(IncidentVehicleEntity vehicleEntity) {
		String statement = vehicleEntity.updatevehicleClaimStatusStatement("Submitted");
		DatabaseManager.getInstance().execSql(statement);
		return true;
	}

	public ArrayList getVehicles(String reportEntityId) {
		ArrayList list = new ArrayList();

		String selectStatementByReportEntityId = IncidentVehicleEntity.selectStatementByReportEntityId();

		Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(selectStatementByReportEntityId, new String[] {reportEntityId});
		try {
			while(cursor.moveToNext()) {
				IncidentVehicleEntity entity = new IncidentVehicleEntity(cursor);

				entity.trafficConditions = getTrafficConditionsByVehicleId(entity.EntityId);
				entity.weatherConditions = getWeatherConditionsByVehicleId(entity.EntityId);

				list.add(entity);
			}
		}
		finally {
			cursor.close();
		}

		return list;
	}

	public IMSBodyPartsLookupEntity getBodyPart(Long id) {

		IMSBodyPartsLookupEntity bodyPart = null;
		if(id != null) {
			Cursor cursor = DatabaseManager.getInstance().rawQuery(IMSBodyPartsLookupEntity.listStatementById(id));

			try {
				if(cursor.moveToFirst()) {
					bodyPart = new IMSBodyPartsLookupEntity(cursor);
				}
			}
			finally {
				cursor.close();
			}
		}
		return bodyPart;
	}

	public InjuryCauseEntity getInjuryCause(Long id) {
		InjuryCauseEntity injuryCause = null;
		if(id != null) {
			Cursor cursor = DatabaseManager.getInstance().rawQuery(InjuryCauseEntity.listStatementById(id));

			try {
				if(cursor.moveToFirst()) {
					injuryCause = new InjuryCauseEntity(cursor);
				}
			}
			finally {
				cursor.close();
			}
		}
		return injuryCause;
	}

	public IncidentInjuryEntity createInjury() {
		IncidentInjuryEntity result = new IncidentInjuryEntity();

		// Both flags start as true.
		result.showCaseSection = result.checkDrugTestingPerformedYN =  true;
		result.EmpTreatedOffSiteYN =  ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSCompanyNurseCalledYN", 15L, false);
		result.HealthSafetyWCContactName = LocationManager.getInstance().getCurrentLocation().EmployerWCContactName;
		result.TelephoneNumber = LocationManager.getInstance().getCurrentLocation().EmployerTelephoneNumber;

		result.ClaimWorkRelatedYN = DEFAULT_SEVERITY_ID;
		result.EmployeeLastWorkedYN = DEFAULT_SEVERITY_ID;
		result.EmployeeLoseTimeWorkYN = DEFAULT_SEVERITY_ID;
		result.EmpSentToHospYN = DEFAULT_SEVERITY_ID;
		result.NeedlestickInjuryYN =  IncidentInjuryEntity.DEFAULT_NEEDLE_STICK_INJURY_VALUE;

		result.bodyParts = new ArrayList();
		return result;
	}

	// Sends the vehicle claim to the server and broadcasts whether it succeeded
	public boolean submitVehicleClaimOnline(final String vehicleUid) {
		if(HttpClient.getInstance().isConnected()) {
			// Produces server URL + "/papi/ims/submitvehicleclaim?Uid=" + uid + "&Date=" + the
			// current date-time in BaseEntity's format.
			String endPoint = String.format("%s%s%s&Date=%s", AppConfig.getInstance().getServerUrl(), "/papi/ims/submitvehicleclaim?Uid=", vehicleUid, BaseEntity.getDateFormatWithTime().format(new Date()));

			HttpClient.getInstance().post(endPoint, "", new HttpClient.ResponseCallback() {
				@Override
				public void onComplete(int responseCode, String responseBody, String status) {
					Intent intent = new Intent("com.quarivo.incident.notification.claim.submitted");
					// The broadcast carries isSuccessful true only for HTTP 200. It is sent
					// through the context field.
					intent.putExtra("isSuccessful", responseCode == 200);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}

				@Override
				public void onResponse(int responseCode, String responseBody, String detail) {
					Logger.log("ModuleIIMSManager", "Claim submit response: " + responseBody);
				}
			});
			return true;
		}
		else
			return false;
		}

	public boolean canEditReport() {
		return SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeAliasMid,11L, SecureSettings.formCodeAliasLast);
	}

	public boolean hasContainsOtherBodyPart(ArrayList bodyParts) {
		// Null or empty input returns false without running a query.
		if(bodyParts == null || bodyParts.size() == 0) {
			return false;
		}
		long current = 0L;
		Cursor cursor = DatabaseManager.getInstance().rawQuery(IMSBodyPartsLookupEntity.countStatementForContainsOtherYN(bodyParts));

		try {
			if(cursor.moveToFirst()) {
				current = cursor.getLong(0);
			}
		}
		finally {
			cursor.close();
		}
		// True when the count query matches at least one body part.
		return current > 0L;
	}

	public ArrayList getInjuriesWithAndWithoutReport(String reportEntityId) {
		ArrayList list = new ArrayList();
		String selectStatementByWithAndWithoutReportEntityId = IncidentInjuryEntity.selectStatementByWithAndWithoutReportEntityId();

		Cursor injuryCursor = DatabaseManager.getInstance().rawQueryWithArgs(selectStatementByWithAndWithoutReportEntityId, new String[] {reportEntityId});


		try {
			while(injuryCursor.moveToNext()) {
				IncidentInjuryEntity injury = new IncidentInjuryEntity(injuryCursor);
				list.add(injury);
			}
		}
		finally {
			injuryCursor.close();
		}
		return list;
	}

	public IncidentPDEntity createPropertyDamage() {
		IncidentPDEntity pd = new IncidentPDEntity();
		// A true setting gives DEFAULT_SEVERITY_ID (1001) and false gives CONFIDENTIAL_VALUE
		// (1000).
		pd.ChargeableIncidentYN = ( ModuleSyncManager.getInstance().getBooleanSetting("PDAIMS_CHARGEABLE_YN", 15L, true)) ? DEFAULT_SEVERITY_ID : CONFIDENTIAL_VALUE;
		return pd;
	}

	/**
	 * Checks Injury, Vehicle, Property, then Environment, and the first section that is flagged
	 * and permitted wins. NearMiss and GeneralLiability are not checked here. A flagged section
	 * without permission falls through to the next.
	 */
	public boolean canViewAnySection(IncidentReportEntity incidentReport) {
		if(AppUtils.isTrue(incidentReport.Injury) && SecurityProvider.getInstance().hasPermission(151137L, 15L, 156000L)) {
			return true;
		}
		else if(AppUtils.isTrue(incidentReport.Vehicle) && SecurityProvider.getInstance().hasPermission(154130L, 15L, 156000L)) {
			return true;
		}
		else if(AppUtils.isTrue(incidentReport.Property) && SecurityProvider.getInstance().hasPermission(153125L, 15L, 156000L)) {
			return true;
		}
		else if(AppUtils.isTrue(incidentReport.Environment) && SecurityProvider.getInstance().hasPermission(152125L, 15L, 156000L)) {
			return true;
		}
		return false;
	}

	public void addOption(Control control, Long optionId, String optionText) {
		ArrayList<Option> options = control.getOptions();
		// An option is appended only when the control already has options and both the id and the
		// text are non-null.
		if(options != null && options.size() > 0 && optionId != null && optionText!= null) {
			Option option = new Option();
			option.id = AppUtils.toStringValue(optionId);
			option.title = optionText;
			option.value = AppUtils.toStringValue(optionId);
			options.add(option);
		}
		// The value id is set whether or not an option was appended.
		control.setOptions(options);
		control.setValueId(AppUtils.toStringValue(optionId));
	}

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
    public Boolean checkVehicleInsuranceRule(Long natureId) {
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
    public Boolean checkAlternateVehicleRule(Long natureId) {
        // Same pattern as checkVehicleInsuranceRule, with a different set of five nature ids. Any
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
        if (getInstance().getCommonLayout(report.EntityId) != null) {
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
                adapter.notifyControlChanged(control.getId());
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
            EventBus.getDefault().post(new EmployeeInvolvedChanged());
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
            // The ids are written only when no report holds this server id yet, or the one holding
            // it is this same report. For example, if report A already holds server id 42 and an
            // assignment of 42 arrives for report B, B is deleted rather than updated.
            if (serObj == null || serObj.EntityId == null || serObj.EntityId.equals(entObj.EntityId)) {
                DatabaseManager.getInstance().execSql(IncidentReportEntity.updateIdAndIncidentIdStatement(IMSIncidentID, IncidentID, EntityId));
                intent.putExtra("EntityId", entObj.EntityId);
                // A null IncidentID leaves this extra out, although the update statement above
                // still receives the null.
                if (IncidentID != null) {
                    intent.putExtra("IncidentID", IncidentID);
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
                                for (int i = 0; i < investigationConfigurationsArray.length(); i++) {
                                    InvestigationConfigurationsEntity entity = new InvestigationConfigurationsEntity();
                                    JSONObject resultsObj = investigationConfigurationsArray.getJSONObject(i);
                                    entity.ConfigurationSeverityId = resultsObj.getLong("ConfigurationSeverityId");
                                    entity.IncidentTypeId = resultsObj.getLong("IncidentTypeId");
                                    entity.SectionName = resultsObj.getString("SectionName");
                                    entity.RequiredYN = resultsObj.getBoolean("RequiredYN");
                                    entity.MandatoryYN = resultsObj.getBoolean("MandatoryYN");
                                    allConfigs.add(entity);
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

    private static final Long DEFAULT_WITNESS_STATUS_TYPE_ID = 1001L;


    public ArrayList getEmployeesInvolved2(String reportId) {
        ArrayList list = new ArrayList();
        DatabaseManager dm = DatabaseManager.getInstance();

        Cursor dataCursor = dm.rawQueryWithArgs(IncidentEmployeeInvolvedEntity.getEmployeesInvolvedByReportEntityId(), new String[]{reportId});
        while (dataCursor.moveToNext()) {
            IncidentEmployeeInvolvedEntity entity = new IncidentEmployeeInvolvedEntity(dataCursor);
            list.add(entity);

        }
        dataCursor.close();

        return list;
    }

    public IncidentWitnessEntity getWitnessByEntityId(String pEntityID){
        String sql;
        Cursor searchCursor;
        DatabaseManager sq;
        IncidentWitnessEntity result;
        
        sql = IncidentWitnessEntity.selectStatementByEntityId();
        sq = DatabaseManager.getInstance();
        searchCursor = sq.rawQueryWithArgs(sql, new String[]{pEntityID});
        result= null;
        try {
            // Only the first matching row is read. The result is null when no row matches.
            if (searchCursor.moveToNext()){
                result = new IncidentWitnessEntity(searchCursor);
            }
        }finally {
            searchCursor.close();
        }
        return result;
    }

    /**
     * Syncs the attachments of the report.
     *
     * @param {IncidentReportEntity} report
     * @param {ArrayList} promises
     * @param {Boolean} currentlySaved
     */
    public boolean sendIncidentReport(IncidentReportEntity report, ArrayList promises, boolean currentlySaved) {

        long requestFlag;

        // claimId stays null when the report has no EntityId or an empty one, so an empty string
        // is never passed on as a claim id.
        String claimId = null;
        if (report.EntityId != null && !report.EntityId.isEmpty()) {
            claimId = report.EntityId;
        }

        // Attachments are looked up by the report's EntityId even when claimId is null.
        ArrayList attachmentsList = AttachmentProvider.getInstance().findAllByOwnersEntityId(report.EntityId);

        // Saved reports use request flag 13 and unsaved ones use 12.
        if (currentlySaved) {
            requestFlag = 13L;
        } else {
            requestFlag = 12L;
        }

        return AttachmentProvider.getInstance().syncAttachments(promises, report.EntityId,
                15L, null, claimId, requestFlag, attachmentsList);
    }
    
    public Long countIncidentReports(IncidentSearchFilter filter){
        Long result;
        Cursor searchCursor;
        DatabaseManager sq;
        String sql;

        // This changes the caller's filter: SingleRecord is set to 0 and CanView to 1 before the
        // SQL is built. A null filter gets a fresh filter with only SingleRecord set.
        if(filter != null) {
            filter.setSingleRecord(0L);
            filter.setCanView(1L);
            sql = IncidentReportEntity.selectStatementByIMSClaimStatus(filter);
        } else {
            IncidentSearchFilter _filter = new IncidentSearchFilter();
            _filter.setSingleRecord(0L);
            sql = IncidentReportEntity.selectStatementByIMSClaimStatus(_filter);
        }
        sq = DatabaseManager.getInstance();
        searchCursor = sq.rawQuery(sql);
        // The statement is read as a single count in column 0. If it returns no row, the count is
        // 0.
        result = 0L;
        try {
            if (searchCursor.moveToNext()){
                result  = searchCursor.getLong(0);
            }
        }finally {
            searchCursor.close();
        }
        return result;
        
    }

    public ArrayList getAllEmployeeLocations(){
        String sql;
        Cursor searchCursor;
        ArrayList result;
        DatabaseManager sq;

        result = new ArrayList();
        sql = EmployeeEntityByLocation.selectStatementByDescription();
        sq = DatabaseManager.getInstance();
        searchCursor = sq.rawQuery(sql);
        try {
            while (searchCursor.moveToNext()){
                EmployeeEntityByLocation ele = new EmployeeEntityByLocation(searchCursor);
                result .add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result;
    }
    public ArrayList getWitnessesByReportId(String pReportID) {
        ArrayList list;
        DatabaseManager dm;
        Cursor dataCursor;
        
        list = new ArrayList();
        dm  = DatabaseManager.getInstance();
        
        dataCursor  = dm.rawQueryWithArgs(IncidentWitnessEntity.selectStatementByReportEntityId(), new String[]{pReportID});
        while (dataCursor.moveToNext()) {
            IncidentWitnessEntity entity = new IncidentWitnessEntity(dataCursor);
            
            // Witnesses whose StatusTypeID equals DEFAULT_WITNESS_STATUS_TYPE_ID are left out of
            // the list.
            if (!AppUtils.objectsEqual(entity.StatusTypeID , DEFAULT_WITNESS_STATUS_TYPE_ID)) {
                list.add(entity);
            }

        }
        dataCursor.close();

        return list;
    
    }

     /**
     * Saves the entity to the database and announces a witness change on success.
     * @param pEntity
     * @return
     */
    public Boolean saveEntity(BaseEntity pEntity){
        Boolean result;
        ArrayList collection;

        collection = new ArrayList();
        // The single entity is wrapped in a list because insertAll takes a collection.
        // WitnessChanged is posted after any successful insert, whatever the entity type.
        collection.add(pEntity);
        result = DatabaseManager.getInstance().insertAll(collection);
        if (result){
            EventBus.getDefault().post(new WitnessChanged());
        }
        return result?Boolean.TRUE:Boolean.FALSE;
    }

    public ArrayList createAssetsFromList(ArrayList pLstOfAssets, IncidentReportEntity pReport) {
        ArrayList result;
        String sql;
        Cursor searchCursor;
        DatabaseManager sq;
        AssetLookupEntity ent;
        IMSAssetEntity purchase;

        if (pReport == null) {
            pReport = new IncidentReportEntity();
            pReport.EntityId = "";
            pReport.IMSIncidentID = 0L;
        }

        ArrayList collection = new ArrayList();

        result = new ArrayList();
        if (pLstOfAssets != null){
            // Null entries are skipped. The literal "0" is skipped. A non-numeric entry makes
            // Long.valueOf throw NumberFormatException and stops the whole loop.
            for (String elem: (ArrayList<String>)pLstOfAssets){
                if (elem  == null) {
                    continue;
                }
                if (Long.valueOf(elem) != 0L){
                    sql = AssetLookupEntity.getAssetLookupsFromList();
                    sq = DatabaseManager.getInstance();
                    searchCursor = sq.rawQueryWithArgs(sql, new String[]{elem});
                    if (searchCursor.moveToNext()){
                        ent = new AssetLookupEntity(searchCursor);


                        purchase =  new IMSAssetEntity();

                        purchase.Id = ent.Id;
                        purchase.Description = ent.Description;
                        purchase.IMSIncidentID = pReport.IMSIncidentID;
                        purchase.ReportEntityId = pReport.EntityId;

                        result.add(purchase);

                        // Assets already stored for this report's EntityId are cleared before the
                        // new ones are inserted.
                        if (assetExists(pReport.EntityId)) {
                            sql = IMSAssetEntity.clearSQLStatementForIMSAssetsByEntityId();
                            DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] {String.valueOf(pReport.EntityId)});
                        }

                        collection.add (purchase);

                    }
                    searchCursor.close();
                }
                DatabaseManager.getInstance().insertAll(collection);
            }
        }
        return result;
    }

    public ArrayList getActiveEmployeeLocations(Long incidentDate) {

        String sql;
        Cursor searchCursor;
        ArrayList result;
        DatabaseManager sq;

        result= new ArrayList();
        sql = EmployeeEntityByLocation.selectStatementByDescriptionIsActive(incidentDate);
        sq = DatabaseManager.getInstance();
        searchCursor = sq.rawQuery(sql);
        try {
            while (searchCursor.moveToNext()){
                EmployeeEntityByLocation ele = new EmployeeEntityByLocation(searchCursor);
                result.add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result;
    }

    /**
   * Function returns collection of witnesses (list on screen IR)
     * @param pReportID
     * @return
     */
    public ArrayList getWitnessesWithAndWithoutReport(String pReportID) {
        ArrayList modList;
        DatabaseManager dm;
        Cursor dataCursor;

        modList = new ArrayList();
        dm = DatabaseManager.getInstance();

        dataCursor = dm.rawQueryWithArgs(IncidentWitnessEntity.selectStatementByWithAndWithoutReportEntityId  (), new String[]{pReportID});
        while (dataCursor.moveToNext()) {
            IncidentWitnessEntity entity = new IncidentWitnessEntity(dataCursor);
            // This uses the same status exclusion as getWitnessesByReportId, so both witness lists
            // leave out the same rows.
            if (!AppUtils.objectsEqual(entity.StatusTypeID, DEFAULT_WITNESS_STATUS_TYPE_ID)) {
                modList .add(entity);
            }

        }
        dataCursor.close();

        return modList ;

    }
    /**
     * Assigns an incident Id to each part of the body involved based on the selected ones.
     *
     * @param {Array} bodyPartIds
     * @param {String} incidentEntityId
     */
    public ArrayList createBodyParts( ArrayList bodyPartIds, String incidentEntityId ) {

        ArrayList result = new ArrayList();

        if (bodyPartIds != null){
            // Each id must be a numeric string. A null or non-numeric entry makes Long.valueOf
            // throw NumberFormatException. The comparison with 0L unboxes, so "0" is skipped by
            // value.
            for (String elem : (ArrayList<String>) bodyPartIds){
                Long bodyPartId = Long.valueOf(elem);
                if (bodyPartId == 0L){
                    continue;
                }

                String body;
                IMSBodyPartsLookupEntity ent;

                ent = getBodyPart(bodyPartId);
                if(ent!=null)
                    body = ent.Description;
                else
                    body = null;
                // An id is dropped when it has no lookup row or its description is empty. For
                // example, ["0", "12"] with a described lookup for 12 yields one entity with Id
                // 12.
                if(body!=null && body.length()>0)
                {
                    IMSBodyPartsEntity purchase  = new IMSBodyPartsEntity();
                    purchase.Description = body;
                    purchase.Id = bodyPartId;
                    purchase.IMSEntityId = incidentEntityId;
                    result.add(purchase);
                }
            }
        }
        return result ;
    }

    /**
     * Get Active Employment Locations
     *
     * @return {Array} array of Active Employment Locations
     * */

    public ArrayList getEmploymentActiveLocations () {
        String sql;
        Cursor searchCursor;
        ArrayList result;
        DatabaseManager sq;

        result = new ArrayList();
        sql = EmployeeEntityByLocation.selectStatementByDescriptionIsEmploymentActive();
        sq = DatabaseManager.getInstance();
        searchCursor = sq.rawQuery(sql);
        try {
            while (searchCursor.moveToNext()) {
                EmployeeEntityByLocation ele  = new EmployeeEntityByLocation(searchCursor);
                result.add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result ;

    }

    public ArrayList getBodyParts(String incidentEntityId){
        ArrayList result;
        result = new ArrayList();
        result = getBodyPartsByImsEntityId(incidentEntityId);
        return result;
    }

    /**
     * Assigns the near miss entity Id to each part of the body involved based on the selected ones.
     *
     * @param {Array} bodyPartIds
     * @param {IncidentNearMissEntity} pEntity
     */
    public ArrayList createNearMissBodyParts( ArrayList bodyPartIds, IncidentNearMissEntity pEntity) {

        ArrayList result = new ArrayList();

        if (bodyPartIds != null){
            for (String elem: (ArrayList<String>)bodyPartIds){
                Long bodyPartId = Long.valueOf(elem);
                if (bodyPartId == 0L){
                    continue;
                }

                String body;
                IMSBodyPartsLookupEntity ent = getBodyPart(bodyPartId);

                if(ent!=null)
                {
                    body = ent.Description;
                } else {
                    body = null;
                }

                if((body!=null) && (body.length()>0))
                {
                    IMSBodyPartsEntity purchase = new IMSBodyPartsEntity();
                    purchase.Description = body;
                    purchase.Id  = bodyPartId;
                    // pEntity is only dereferenced here, so it may be null only if no id survives
                    // the filters.
                    purchase.IMSEntityId = pEntity.EntityId;
                    result.add(purchase);
                }

            }

        }
        return result ;
    }

    /*
    * Function returns the active employment locations
    * @return {Array} array of locations
    */
    public ArrayList getActiveEmploymentLocations() {

        String sql;
        Cursor searchCursor;
        ArrayList result;
        DatabaseManager sq;

        result = new ArrayList();
        sql = EmployeeEntityByLocation.selectStatementByDescriptionIsEmploymentActive();
        sq = DatabaseManager.getInstance();
        searchCursor = sq .rawQuery(sql);
        try {
            while (searchCursor.moveToNext()){
                EmployeeEntityByLocation ele  = new EmployeeEntityByLocation(searchCursor);
                result.add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result ;

    }

    /**
     * Returns the Ids of the body parts of an incident.
     *
     * @param pIncidentEntityId
     */
    public ArrayList getBodyPartIds( String pIncidentEntityId) {
        
        ArrayList result = new ArrayList();
        ArrayList tmp = getBodyPartsByImsEntityId(pIncidentEntityId);
        String body = null;
        // The Ids are returned as strings, the same form createBodyParts and
        // createNearMissBodyParts accept. Reading and re-creating therefore round-trips the
        // selection.
        for (IMSBodyPartsEntity elem:(ArrayList<IMSBodyPartsEntity>) tmp){
            body = elem.Id.toString();
            result.add(body);
        }
        return result ;
    }

   /**
   *  Returns an array of severity details of the given type
     * @param pTypeCode
     * @param pReportEntityId
     * @return
     */
    public ArrayList getSeverityDetailsByType(String pTypeCode, long pReportEntityId) {
        String sql;
        Cursor searchCursor;
        ArrayList result;
        DatabaseManager sq;

        result = new ArrayList();
        sql = IncidentSeverityDetailsEntity.getDetailByType();
        sq = DatabaseManager.getInstance();
        // The arguments are bound in order: the type code first, then the report id converted to
        // its decimal string.
        searchCursor = sq.rawQueryWithArgs (sql , new String[]{pTypeCode, String.valueOf(pReportEntityId)});
        try {
            while (searchCursor.moveToNext()){
                IncidentSeverityDetailsEntity ele = new IncidentSeverityDetailsEntity(searchCursor);
                result.add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result ;
    }


    /**
     * Creates an entity to represent each of the selected hazardous materials.
     *
     * @param materials Array of selected hazardous materials Ids
     * @param incidentEntityId entityId of current incident report
     * @return {Object[]} array of entities representing each of the hazardous materials
     */
    public ArrayList createHazardousMaterials( ArrayList materials, String  incidentEntityId){

        ArrayList result = new ArrayList();
        if (materials!= null){
            String material = null;
            String hazardDescription;
            // Selected ids arrive as numeric strings; "0" is skipped and a non-numeric id throws
            // NumberFormatException. A material is kept only if its lookup under
            // IMS_LOOKUP_HAZARDOUS_MATERIALS has a non-empty description.
            for (String elem : (ArrayList<String>)materials){
                if (Long.valueOf(elem)==0L){
                    continue;
                }

                material = elem;
                hazardDescription = getLookupDescription(Long.valueOf(material), IMSLookupEntity.IMS_LOOKUP_HAZARDOUS_MATERIALS);
                if(hazardDescription!=null && hazardDescription.length()>0)
                {
                    IncidentHazardousMaterialsEntity  purchase = new IncidentHazardousMaterialsEntity();
                    purchase.Description = hazardDescription;
                    purchase.Id = Long.valueOf(material);
                    purchase.ReportEntityId = incidentEntityId;

                    result.add(purchase);
                }
            }
        }


        return result;
    }

   /**
   *
     * @param pReportEntityId
     * @return list of employees
     */
    public ArrayList getEmployeesInvolvedWithAndWithout(String pReportEntityId) {
        ArrayList modList;
        DatabaseManager dm;
        Cursor dataCursor;

        modList = new ArrayList();
        dm = DatabaseManager.getInstance();

        dataCursor = dm .rawQueryWithArgs(IncidentEmployeeInvolvedEntity.selectStatementByWithAndWithoutReportEntityId(), new String[] {pReportEntityId});
        // Unlike the witness lists, employees are not filtered by status; every row is returned.
        while (dataCursor.moveToNext()) {
            IncidentEmployeeInvolvedEntity entity;

            entity = new IncidentEmployeeInvolvedEntity(dataCursor);

            modList.add(entity);
        }
        dataCursor.close();

        return modList ;

    }
    /**
     * Function returns the incident report with the given id.
     *
     * @param {BigInt} pId
     * @return {IncidentReportEntity}
     */

    public IncidentReportEntity getIncidentReport (Long pId){
        // The second argument is passed as null, so lookup is by id alone.
        IncidentReportEntity result = getReportForDownload(pId, null);

        return result ;
    }


    public MenuItem updateMenuItemVisibility(Menu pMenu, MenuItem pItem, boolean pHasPermission, IncidentReportEntity pEntity, int pattachmentColor) {


        // The item is hidden when the report is saved and its DetailReportStatus is 1000.
        // DetailReportStatus is only read when Saved is true, so a saved report must carry a
        // non-null status.
        boolean alwaysShown = !(pEntity.Saved
                && pEntity.DetailReportStatus.longValue() == 1000L);
         if(pHasPermission && alwaysShown){
             pItem.setVisible(true);
             // The tint goes on the icon of the ResourceIds.attachments item in pMenu, which need
             // not be pItem. mutate() gives this drawable its own state, so the colour filter does
             // not spread to other users of the same icon resource.
             if (AttachmentProvider.getInstance().countByOwnerEntityId(pEntity.EntityId)>0){
                 Drawable icn;
                 Menu attachments;
                 attachments = pMenu;

                 icn= attachments.findItem(ResourceIds.attachments).getIcon();
                 if(icn !=null){
                     icn.mutate();
                     icn.setColorFilter(pattachmentColor, PorterDuff.Mode.SRC_ATOP);
                 }
             }

         } else {
             pItem.setVisible(false);
         }

         // This check runs last, so a saved report the user cannot update is always hidden,
         // whatever permission was passed in.
         if(pEntity.Saved){
             if(!pEntity.CanUpdate){
                 pItem.setVisible(false);
             }
         }

         return pItem;
    }


    /**
     * Assigns an incident Id to each part of the traffic conditions based on the selected ones.
     *
     * @param traffic list of Traffix selected Ids
     * @param incidentEntityId entityId of current incident report
     * @return {Array} of traffic conditions entity representing each of the traffic conditions
     */

    public ArrayList createTrafficConditions(ArrayList traffic, String incidentEntityId){
        ArrayList result = new ArrayList();

        if (traffic != null){
            String traffic_condition=null;
            String trafficDescription;

            // This follows the same rules as createHazardousMaterials, using the
            // IMS_LOOKUP_TRAFFIC_ROAD_CONDITIONS lookup.
            for (String elem: (ArrayList<String>)traffic){
                if (Long.valueOf(elem)==0L){
                    continue;
                }

                traffic_condition = elem;
                trafficDescription = getLookupDescription(Long.valueOf(traffic_condition), IMSLookupEntity.IMS_LOOKUP_TRAFFIC_ROAD_CONDITIONS);
                if(trafficDescription!=null && trafficDescription.length()>0)
                {
                    TrafficConditionsEntity  purchase = new TrafficConditionsEntity();
                    purchase.Description = trafficDescription;
                    purchase.Id = Long.valueOf(traffic_condition);
                    purchase.ReportEntityId = incidentEntityId;

                    result.add(purchase);
                }
            }
        }
        return result;
    }



    /** Executes a query to get an environmental incident type
     *
     * @param id environmental incident type Id
     * @return the entity, or null if none was found
     */

    public EnvIncidentTypeEntity getEnvIncidentType (Long id) {
        String sql;
        Cursor searchCursor;
        DatabaseManager sq;
        EnvIncidentTypeEntity result;

        result = null;
        // A null id returns null without running a query.
        if (id !=null){
            sql = EnvIncidentTypeEntity.selectById();
            sq = DatabaseManager.getInstance();
            searchCursor = sq.rawQueryWithArgs(sql, new String[] {id.toString()});
            try {
                if (searchCursor.moveToNext()){
                    result = new EnvIncidentTypeEntity(searchCursor);
                }
            }
            finally {
                searchCursor.close();
            }
        }
        return result;
    }

    public boolean canEditIncident(String module, long userId) {
        UserEntity currentUser;

        currentUser = SecurityProvider.getInstance().getCurrentUser();
        String pRecordType;

        // The record type is "self" only when a current user exists and its Id equals userId. With
        // no current user it is "Others".
        pRecordType = null;
        if (currentUser != null && AppUtils.objectsEqual(currentUser.Id, Long.valueOf(userId)))
            pRecordType = "self";
        else
            pRecordType = "Others";

        Long permissionKey = getInstance().getPermissionId(module, "Edit", pRecordType);

        // A missing permission id or a permission id of 0 both mean the user may not edit.
        return (permissionKey != null && 0L != permissionKey);

    }

    public boolean canCreateIncident() {
        return SecurityProvider.getInstance().hasPermission(225L, 15L, 156000L);
    }
     /**
    Assigns an incident Id to each part of the weather conditions based on the selected ones.
     * @param {Array} weatherConditions
     * @param {String} incidentEntityId
     * @return {Array} of weather condition entity representing each of the weather conditions
    */
    public  ArrayList createWeatherConditions(ArrayList weatherConditions, String incidentEntityId) {
        ArrayList result = new ArrayList();
        if (weatherConditions != null){
            String weather_condition=null;
            String weatherDescription;

            // This follows the same rules as createHazardousMaterials, using the
            // IMS_LOOKUP_WEATHER_CONDITIONS lookup.
            for (String elem: (ArrayList<String>)weatherConditions) {
                if (Long.valueOf(elem) == 0L) {
                    continue;
                }

                weather_condition = elem;
                weatherDescription = getLookupDescription(Long.valueOf(weather_condition), IMSLookupEntity.IMS_LOOKUP_WEATHER_CONDITIONS);

                if (weatherDescription != null && weatherDescription.length() > 0) {
                    WeatherConditionsEntity purchase = new WeatherConditionsEntity();
                    purchase.Description = weatherDescription;
                    purchase.Id = Long.valueOf(weather_condition);
                    purchase.ReportEntityId = incidentEntityId;
                    result.add(purchase);
                }
            }
        }
        return result;
    }

  /**
  Function returns Environment Entities with hazardous materials
   * @param pReportEntityId
   * @return list of environments
   * */
    public ArrayList getEnvironmentsByReportId(String pReportEntityId) {
        ArrayList result ;

        result =  new ArrayList();
        Cursor finalSearchCursor;
        DatabaseManager sq;
        String modSql;

        modSql = IncidentEnvironmentEntity.selectStatementByReportEntityId();
        sq = DatabaseManager.getInstance();

        finalSearchCursor = sq.rawQueryWithArgs(modSql, new String[]{pReportEntityId});
        try {
            while (finalSearchCursor.moveToNext()) {
                IncidentEnvironmentEntity entity = new IncidentEnvironmentEntity(finalSearchCursor);
                // The hazardous materials for each environment are loaded while the outer cursor
                // is still open, which means one extra query per environment row.
                entity.hazardousMaterials = loadHazardousMaterials(entity.EntityId);
                result.add(entity);
            }
        }finally {
            if (finalSearchCursor!=null) finalSearchCursor.close();
        }

        return result ;

    }

  /**
     *
     * @param {boolean} selections
     * @param {integer} selection
     * @return {boolean} the value of selections
     */

    public boolean isEnabled (boolean selections, long selection) {

        if (selections == true) {
            return true;
        } else {
            return false;
        }

    }

    private static final String WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT  = "WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT";
    private static final String WRAIMS_INJURED_ILL_PERSON_JOB_TITLE = "WRAIMS_INJURED_ILL_PERSON_JOB_TITLE";
    private static final String INJOccupationJobTitleNonUSDisplayYN  = "INJOccupationJobTitleNonUSDisplayYN";

    public boolean isJobTitleRequired() {
        ModuleSyncManager module;

        module = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        boolean isJobTitleNotHidden = module.getBooleanSetting(WRAIMS_INJURED_ILL_PERSON_JOB_TITLE, moduleId, true);
        boolean isJobTitleNotHiddenGlobal = ModuleSyncManager.getInstance().getBooleanSetting(INJOccupationJobTitleNonUSDisplayYN, moduleId, true);

        // For a location that is not non-US, only the module setting counts: the job title is
        // required exactly when that setting is false. For a non-US location it is required unless
        // both settings are true. For example, module true and global false gives true (required).
        if (!isNonUsLocation())  {
            return !isJobTitleNotHidden;
        }

        return !(isJobTitleNotHiddenGlobal && isJobTitleNotHidden);
    }

    public String getDepartmentLabel() {
        ModuleSyncManager module;

        module = ModuleSyncManager.getInstance();
        boolean isSETG = module.getBooleanSetting(WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT, Long.valueOf(15L), true);

        // These are label key names, not display text. When the setting is true, the
        // operating-unit label is used.
        return isSETG ? "lblOperatingUnit" : "lblDepartment";
    }

    /**
     * Function returns the contributing root causes of a report
     * @param pReportEntityId
     * @return list of root causes
     */
    public ArrayList getContributingRootCauses(String pReportEntityId) {
        ArrayList result;
        Cursor searchCursor;
        DatabaseManager sq;

        result = new ArrayList();
        sq = DatabaseManager.getInstance();
        searchCursor = sq.rawQueryWithArgs(ContributingRootCauseConfigEntity.selectStatementByReportEntityId(), new String[]{pReportEntityId});
        try {
            while (searchCursor.moveToNext()){
                ContributingRootCauseConfigEntity ele = new ContributingRootCauseConfigEntity(searchCursor);
                result.add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result;
    }

  /**
    @param {String} module
    @param {bigInt} userId
    @return {boolean}
    */
    public boolean canViewIncident(String module, long userId) {

        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        String pRecordType;

        pRecordType = null;
        // The record type is "self" only when the current user's Id equals userId. Otherwise,
        // including when there is no current user, it is "Others".
        if (currentUser != null && AppUtils.objectsEqual(currentUser.Id, Long.valueOf(userId)))
            pRecordType = "self";
        else
            pRecordType = "Others";

        Long permissionKey = getInstance().getPermissionId(module, "View", pRecordType);

        // A null or 0 permission id means the user may not view.
        return (permissionKey != null && 0L != permissionKey);
    }

    /*
       Function tests a business rule and returns if a user can view reports
       @return boolean
     */
    public boolean canViewReports() {

        return SecurityProvider.getInstance().hasPermission(611L, 15L, 156000L);
    }
    /**
     * Syncs only IMS Incidents with the server
     *
     * @param forceSync Whether to sync even if nothing has been changed
     */

    public Boolean requestIncidentSync (boolean forceSync) {

        Boolean requested = Boolean.FALSE;
        this.forceSync = forceSync;
        ArrayList queries;

        HttpClient http = HttpClient.getInstance();
        // A sync is only requested when activeCount is 0 and the client reports a connection.
        // Otherwise nothing is sent and FALSE is returned. The forceSync flag is stored before
        // this check, so it is kept even when no request goes out.
        if (activeCount == 0 && http.isConnected()) {
            Long incidentCount = getIncidentCount();

            DateFormat dtf = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
            DateFormat dateTimeformatter = BaseEntity.getDateFormatWithTimeWithUTC();
            String dateQuery;

            ValueFlagPair query;

            if (incidentCount > 0L) {

                // We have some records, so we just need to see if we need to add some
                IncidentReportEntity lastIncident = this.getReportById(incidentCount - 1L);
                Date fromDate = new Date();

                fromDate = DateRangeFilter.DateRanges.startOfDay(fromDate);
                Date lastDate = DateRangeFilter.DateRanges.startOfDay(lastIncident.IncidentDate);
                if (!fromDate.before(lastDate)) {
                    // Start from the earlier of the two days
                    fromDate = lastDate;
                }

                IncidentReportEntity firstIncident = this.getReportById(0L);
                Date toDate = new Date();

                toDate = DateRangeFilter.DateRanges.endOfDay(toDate);
                lastDate = DateRangeFilter.DateRanges.endOfDay(firstIncident.IncidentDate);
                if (lastDate.after(toDate)) {
                    toDate = lastDate;
                }

                dateQuery = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s",
                        dtf.format(fromDate),
                        dtf.format(toDate),
                        dateTimeformatter.format(lastSyncDate));

                query = new ValueFlagPair(dateQuery, Boolean.TRUE);
                queries = new ArrayList();
                queries.add(query);

                requested = syncIncidents(queries);
            }
            else {
                // This is a whole new setup so we need to update with everything up to now.
                Calendar now = Calendar.getInstance();
                ModuleSyncManager settingsManager = ModuleSyncManager.getInstance();
                Long limit  =
                        settingsManager.getLongSetting("DefaultListRequestLimit",
                                Long.valueOf(15L), Long.valueOf(20L));



                dateQuery = String.format("&dateTo=%s&limit=%s",
                        dtf.format(now.getTime()),
                        limit

                );

                query = new ValueFlagPair(dateQuery,  Boolean.TRUE);
                queries = new ArrayList();
                queries.add(query);

                requested = syncIncidents(queries);
            }
        }
        return requested;
    }

    public ArrayList getInvestigationRecordDetails (String pEntityID, String pReportEntityId) {
        ArrayList result ;
        String sql;
        Cursor searchCursor;
        DatabaseManager sq;


        result = new ArrayList();
        sql = InvestigationRecordDetailsEntity.getSQLStatementListByRecordEntityID() ;
        sq = DatabaseManager.getInstance();

        // The arguments are bound in order: the record's entity id first, then the report entity
        // id.
        searchCursor = sq .rawQueryWithArgs(sql, new String[] {pEntityID, pReportEntityId});
        try {
            while (searchCursor.moveToNext()){
                InvestigationRecordDetailsEntity ele  = new InvestigationRecordDetailsEntity(searchCursor);
                result.add(ele);
            }
        }finally {
            searchCursor.close();
        }
        return result;
    }


    /*
       IIMS Record Details Save
     */

    //Checks for near miss, injuries, environments, vehicles and Property and creates/updates the record details for investigation and Root Cause Checklist
    public void saveInvestigationDetails(IncidentReportEntity reportEntity, FragmentActivity incidentActivity){
        ArrayList investigationStatuses;
        boolean isRecordClear = true;
        Set<Integer> OldSet = new LinkedHashSet<>();
        Set<Integer> NewSet = new LinkedHashSet<>();
        Set<Integer> updateSet = new LinkedHashSet<>();

        Long defaultSeverity = 0L;

        // Nothing is written unless both section definitions exist and a report is given.
        FieldMappings investigationSectionDefinition = ModuleSyncManager.getInstance().getFieldMappings("Investigation Details");
        FieldMappings rootCauseSectionDefinition = ModuleSyncManager.getInstance().getFieldMappings("Root Cause Checklist");
        if(investigationSectionDefinition == null || rootCauseSectionDefinition == null || reportEntity == null) {
            return;
        }

        // Only reports whose DetailReportStatus is exactly 1000 are processed. Any other status
        // leaves all stored rows untouched.
        if(reportEntity.DetailReportStatus!=1000L) {
            return;
        }


        ArrayList severityDetails = new ArrayList<IncidentSeverityDetailsEntity>();
        ArrayList<IncidentSeverityDetailsEntity> severityDetailsList = getSeverityDetailsList(reportEntity.EntityId);

        if (severityDetailsList != null && severityDetailsList.size() > 0) {
            for (int index = 0;index<severityDetailsList.size();index++) {
                OldSet.add(severityDetailsList.get(index).IncidentTypeId.intValue());
                // isRecordClear turns false only when a near-miss row (type 1008) was stored but
                // the report no longer has NearMiss set. That later clears and rebuilds the Root
                // Cause Checklist rows.
                if ((severityDetailsList.get(index).IncidentTypeId.longValue() == Long.valueOf("1008").longValue()) && !reportEntity.NearMiss &&  isRecordClear == true) {
                    isRecordClear = false;
                }

                // Each stored severity row is cleared as it is read. All severity rows are rebuilt
                // from the flags below on every call, whether or not the type set changed.
                clearSeverityDetailsSafely(
                        severityDetailsList.get(index).ReportEntityID,
                        severityDetailsList.get(index).IncidentTypeId
                );
            }
        }

        if(reportEntity.NearMiss) {
            NewSet.add(Integer.valueOf("1008"));

            getNearMissByReportId(reportEntity.EntityId);

            // defaultSeverity is 0, so a null report severity gives the near-miss row 0. A report
            // severity of 0 is kept as is.
            Long defaultNearMissIncidentSeverity = reportEntity.IncidentSeverityID != null ? reportEntity.IncidentSeverityID : defaultSeverity;

            IncidentSeverityDetailsEntity NearmissEntity = new IncidentSeverityDetailsEntity();
            NearmissEntity.IncidentTypeId = Long.valueOf("1008");
            NearmissEntity.ReportEntityID = reportEntity.EntityId;
            NearmissEntity.ConfigurationSeverityId = defaultNearMissIncidentSeverity;

            severityDetails.add(NearmissEntity);
        }        // End: Checking for Nearmiss and then adding to NewSet

        Long defaultInjuryIncidentSeverity = 0L;
        // Injury severity comes from the first injury only, and later checks overwrite earlier
        // ones. A severe, fatal, non-work-related case is set to 1008 and then to 1010. The third
        // check is skipped because FatalityYN is true. A severe, work-related, non-fatal case with
        // CaseTypeID 1005 ends at 1009. With a CaseTypeID outside 1001–1006, or with no injuries
        // at all, it stays 0.
        if (reportEntity.Injury) { // Start: Checking for Injury and then adding to NewSet
            NewSet.add(Integer.valueOf("1013"));

            ArrayList<IncidentInjuryEntity> injuries = getInjuriesWithAndWithoutReport(reportEntity.EntityId);

            String EmployeeID = "";
            if (injuries != null && injuries.size() > 0) {
                IncidentInjuryEntity injury = injuries.get(0);

                if (injury != null) {
                    EmployeeID = injury.EmployeeUID != null ? injury.EmployeeUID : "";
                    if (injury.CaseSeverityYN != null && injury.CaseSeverityYN.booleanValue() == true) { // Severity case
                        if (injury.FatalityYN) { //severe fatality
                            defaultInjuryIncidentSeverity = 1008L;
                        }
                        if (!injury.WorkRelatedYN) { // severe non-work related
                            defaultInjuryIncidentSeverity = 1010L;
                        }
                        if (!injury.FatalityYN && injury.WorkRelatedYN) {   // severe, work related and not fatal
                            if (injury.CaseTypeID.longValue() == 1001L || injury.CaseTypeID.longValue() == 1002L ||
                                    injury.CaseTypeID.longValue() == 1003L || injury.CaseTypeID.longValue() == 1004L) {
                                defaultInjuryIncidentSeverity = 1008L;
                            }
                            if (injury.CaseTypeID.longValue() == 1005L || injury.CaseTypeID.longValue() == 1006L) {
                                defaultInjuryIncidentSeverity = 1009L;
                            }
                        }
                    }  else {  // Non-severity case
                        defaultInjuryIncidentSeverity = 1007L;
                    }
                }


            }

            IncidentSeverityDetailsEntity InjuryEntity = new IncidentSeverityDetailsEntity();
            InjuryEntity.IncidentTypeId = Long.valueOf("1013");
            InjuryEntity.ReportEntityID = reportEntity.EntityId;
            InjuryEntity.ConfigurationSeverityId = defaultInjuryIncidentSeverity;
            if (EmployeeID != null && !EmployeeID.isEmpty()) {
                InjuryEntity.EmployeeUID = EmployeeID;
            }
            severityDetails.add(InjuryEntity);

            // Additional injury severity entry using the report's own severity
            if (reportEntity.IncidentSeverityID != null && reportEntity.IncidentSeverityID.longValue() != 0L) {
                InjuryEntity = new IncidentSeverityDetailsEntity();
                InjuryEntity.IncidentTypeId = Long.valueOf("1013");
                InjuryEntity.ReportEntityID = reportEntity.EntityId;
                InjuryEntity.ConfigurationSeverityId = reportEntity.IncidentSeverityID;
                if (EmployeeID != null && !EmployeeID.isEmpty()) {
                    InjuryEntity.EmployeeUID = EmployeeID;
                }
                severityDetails.add(InjuryEntity);
            }
        }   // End: Checking for Injury and then adding to NewSet

        Long defaultEnvironmentSeverity = 0L;
        if (reportEntity.Environment) {   // Start: Checking for Environment and then adding to NewSet
            NewSet.add(Integer.valueOf("1016"));

            // The EnvSeverityYN setting (module 15, default false) picks the source. When it is
            // on, severity comes from the first environment row and its sub-type configs. When it
            // is off, only a non-zero report severity is used, otherwise 0.
            if(ModuleSyncManager.getInstance().getBooleanSetting("EnvSeverityYN", 15L, false)) {
                ArrayList<IncidentEnvironmentEntity> EnvironmentList = getEnvironmentsByReportId(reportEntity.EntityId);
                if (EnvironmentList != null && EnvironmentList.size() > 0) {
                    IncidentEnvironmentEntity EnvironmentItem = EnvironmentList.get(0);
                    if (EnvironmentItem != null) {

                        // The 1005 set here survives only if the first config entry is null. A
                        // non-null config overwrites it, and an empty config list replaces it with
                        // 1004.
                        if ((EnvironmentItem.ERCARequiredYN != null) && (EnvironmentItem.ERCARequiredYN == 1000L)) {
                            defaultEnvironmentSeverity = 1005L;
                        }
                        ArrayList<IncidentSubTypeSeverityConfigsEntity> SeverityConfigs = loadSeverityConfigs(reportEntity.IMSIncidentID, EnvironmentItem.EnvIncidentTypeID, EnvironmentItem.SeverityID);

                        if (SeverityConfigs != null && SeverityConfigs.size() > 0) {

                            IncidentSubTypeSeverityConfigsEntity config = SeverityConfigs.get(0);

                            if (config != null) {
                                defaultEnvironmentSeverity = config.ConfigurationSeverityId;
                            }
                        } else {
                            defaultEnvironmentSeverity = 1004L;
                        }
                    }
                }
            } else {
                if (reportEntity.IncidentSeverityID!=null && reportEntity.IncidentSeverityID.longValue()!=0L) {
                    defaultEnvironmentSeverity = reportEntity.IncidentSeverityID;
                }
            }

            IncidentSeverityDetailsEntity EnvironmentEntity = new IncidentSeverityDetailsEntity();
            EnvironmentEntity.IncidentTypeId = Long.valueOf("1016");
            EnvironmentEntity.ReportEntityID = reportEntity.EntityId;
            EnvironmentEntity.ConfigurationSeverityId = defaultEnvironmentSeverity;

            severityDetails.add(EnvironmentEntity);
        }   // End: Checking for Environment and then adding to NewSet

        if (reportEntity.Property) {    // Start: Checking for Property and then adding to NewSet
            NewSet.add(Integer.valueOf("1017"));

            IncidentSeverityDetailsEntity propertyEntity = new IncidentSeverityDetailsEntity();
            propertyEntity.IncidentTypeId = Long.valueOf("1017");
            propertyEntity.ReportEntityID = reportEntity.EntityId;
            if (reportEntity.IncidentSeverityID !=null && reportEntity.IncidentSeverityID.longValue() != 0L) {
                propertyEntity.ConfigurationSeverityId = reportEntity.IncidentSeverityID;
            } else {
                propertyEntity.ConfigurationSeverityId = defaultSeverity;
            }
            severityDetails.add(propertyEntity);
        }   // End: Checking for Property and then adding to NewSet

        if(reportEntity.Vehicle) {   // Start: Checking for Vehicle and then adding to NewSet
            NewSet.add(Integer.valueOf("1018"));

            IncidentSeverityDetailsEntity vehicleEntity = new IncidentSeverityDetailsEntity();
            vehicleEntity.IncidentTypeId = Long.valueOf("1018");
            vehicleEntity.ReportEntityID = reportEntity.EntityId;
            if (reportEntity.IncidentSeverityID !=null && reportEntity.IncidentSeverityID.longValue() != 0L) {
                vehicleEntity.ConfigurationSeverityId = reportEntity.IncidentSeverityID;
            } else {
                vehicleEntity.ConfigurationSeverityId = defaultSeverity;
            }
            severityDetails.add(vehicleEntity);
        }   // End: Checking for Vehicle and then adding to NewSet

        ArrayList ConfigDetailsList = new ArrayList();
        Boolean CompletedYNlocal = false;
        // Mandatory configs are checked only when stored and new types both exist, differ, and no
        // near miss was removed. updateSet holds just the newly added types. For example, Old
        // {1013} and New {1013, 1018} give updateSet {1018}. Near miss has no lookup branch, and
        // Vehicle and Property look up with severity 0.
        if (OldSet.size() > 0 && NewSet.size() > 0) {
            if (!OldSet.equals(NewSet) && isRecordClear) {
                updateSet.addAll(NewSet);
                updateSet.removeAll(OldSet);

                for (Integer d : updateSet) {

                    if (d.equals(Integer.valueOf("1013"))) { // Injury
                        ConfigDetailsList.addAll(getInvestigationConfigurations("Investigation Details", Long.valueOf(d), defaultInjuryIncidentSeverity));
                    }

                    if (d.equals(Integer.valueOf("1018"))) { // Vehicle
                        ConfigDetailsList.addAll(getInvestigationConfigurations("Investigation Details", Long.valueOf(d), defaultSeverity));
                    }

                    if (d.equals(Integer.valueOf("1016"))) { // Environment
                        ConfigDetailsList.addAll(getInvestigationConfigurations("Investigation Details", Long.valueOf(d), defaultEnvironmentSeverity));
                    }

                    if (d.equals(Integer.valueOf("1017"))) { // Property
                        ConfigDetailsList.addAll(getInvestigationConfigurations("Investigation Details", Long.valueOf(d), defaultSeverity));
                    }
                }

                if (ConfigDetailsList.size() > 0) {
                    for (int i = 0; i < ConfigDetailsList.size(); i++) {
                        if (((InvestigationConfigurationsEntity) ConfigDetailsList.get(i)).MandatoryYN == true && !CompletedYNlocal) {
                            CompletedYNlocal = true;
                        }
                    }
                }
            }
        }


        // Incident types changed or not yet recorded
        if (OldSet.size() == 0 || !OldSet.equals(NewSet)) {

            //Clear Record and Status details for Investigation Details and Root Cause CheckList GUIDs.
            String objRecordDetailsUID = "";

            // The existing RecordUID is read before the clear so it can be reused for the rebuilt
            // Investigation Details record.
            ArrayList investigationDetails = getInvestigationRecordDetails(reportEntity.EntityId, "Investigation Details");

            if(investigationDetails !=null && investigationDetails.size() > 0) {
                objRecordDetailsUID = ((InvestigationRecordDetailsEntity) investigationDetails.get(0)).RecordUID;
                InvestigationRecordDetailsEntity.clearRecordByEntity(reportEntity.EntityId, "Investigation Details");
            }

            investigationStatuses = getInvestigationStatuses(reportEntity.EntityId, "Investigation Details");
            // Previous statuses are copied before they are deleted, so the first one can be
            // carried forward below.
            ArrayList oldStatus = new ArrayList();
            if (investigationStatuses != null && investigationStatuses.size() > 0) {
                oldStatus.addAll(investigationStatuses);
                InvestigationStatusDetailsEntity.clearRecordByEntity(reportEntity.EntityId, "Investigation Details");
            }
            if(!isRecordClear) {
                ArrayList rootCauseStatuses = getInvestigationRecordDetails(reportEntity.EntityId, "Root Cause Checklist");
                if (rootCauseStatuses != null && rootCauseStatuses.size() > 0) {
                    InvestigationRecordDetailsEntity.clearRecordByEntity(reportEntity.EntityId, "Root Cause Checklist");
                }
                rootCauseStatuses = getInvestigationStatuses(reportEntity.EntityId, "Root Cause Checklist");
                if (rootCauseStatuses != null && rootCauseStatuses.size() > 0) {
                    InvestigationStatusDetailsEntity.clearRecordByEntity(reportEntity.EntityId, "Root Cause Checklist");
                }
            }
            //Add Record, status details for Investigation Details and root cause checklist form GUIDS.

            String invFormUID = investigationSectionDefinition.FormUID;

            if (invFormUID != null) { // save Investigation Details UID
                InvestigationRecordDetailsEntity record = new InvestigationRecordDetailsEntity();
                record.FormUID = invFormUID;
                record.ReportEntityId = reportEntity.EntityId;
                record.SectionName = "Investigation Details";

                // The old RecordUID is reused, and the form data gets the new type ids, only when
                // no near miss was removed and a previous record existed. Otherwise the new record
                // has no RecordUID set.
                if (isRecordClear && objRecordDetailsUID != null && !objRecordDetailsUID.isEmpty() && investigationDetails.size() > 0) {
                    record.RecordUID = objRecordDetailsUID;
                    // The provider is scoped to the activity, so this reaches the
                    // FormDataViewModel instance held by that activity.
                    FormDataViewModel dataModel = new ViewModelProvider(
                            incidentActivity,
                            ViewModelProvider.AndroidViewModelFactory.getInstance(
                                    incidentActivity.getApplication()
                            )
                    ).get(FormDataViewModel.class);

                    if (NewSet.size() > 0) {
                        dataModel.addNewData(objRecordDetailsUID,
                                investigationSectionDefinition,
                                new ArrayList<Integer>(NewSet));

                    }
                }
                severityDetails.add(record);
            }

            String RootCauseformUID = rootCauseSectionDefinition.FormUID;
            if (RootCauseformUID != null) {
                // The Root Cause record is recreated only when it was cleared above or the report
                // is new. Otherwise the stored one is left in place.
                if (!isRecordClear || reportEntity.isNewItem) { // save RootCause UID
                    InvestigationRecordDetailsEntity record = new InvestigationRecordDetailsEntity();
                    record.FormUID = RootCauseformUID;
                    record.ReportEntityId = reportEntity.EntityId;
                    record.SectionName = "Root Cause Checklist";
                    severityDetails.add(record);
                }
            }
            // Adding Status Details as Incomplete for Investigation and Root Cause Checklist Sections.
            InvestigationStatusDetailsEntity InvestigationStatusItem = new InvestigationStatusDetailsEntity();
            InvestigationStatusItem.SectionName = "Investigation Details";
            InvestigationStatusItem.ReportEntityId = reportEntity.EntityId;
            InvestigationStatusItem.SectionStatus = "Incomplete";
            severityDetails.add(InvestigationStatusItem);
            // When the new types have configurations but none is mandatory, the "Incomplete"
            // status is swapped for the first previous status. That path needs a status stored
            // before this call.
            if (CompletedYNlocal == false && ConfigDetailsList.size() > 0) {
                severityDetails.remove(InvestigationStatusItem);
                InvestigationStatusItem = (InvestigationStatusDetailsEntity) oldStatus.get(0);
                severityDetails.add(InvestigationStatusItem);
            }

            if (!isRecordClear || reportEntity.isNewItem) {
                InvestigationStatusItem = new InvestigationStatusDetailsEntity();
                InvestigationStatusItem.SectionName = "Root Cause Checklist";
                InvestigationStatusItem.ReportEntityId = reportEntity.EntityId;
                InvestigationStatusItem.SectionStatus = "Incomplete";
                severityDetails.add(InvestigationStatusItem);
            }
        }
        // Severity rows, records and statuses of mixed entity types go through one insertAll call.
        DatabaseManager.getInstance().insertAll(severityDetails);
    } // saveInvestigationDetails method ends here.


    public boolean isInvestigationEnabled() {
        SecurityProvider sp = SecurityProvider.getInstance();
        return sp.hasPermission(156001L, 15L, 156000L);
    }

    /**
     * This pages backwards from the oldest local report, using its start of day and Id, with the
     * limit from DefaultListRequestLimit (default 20). With an empty list, dateTo is now and Id is
     * 0. Nothing is sent while another sync is active or when offline.
     */
    public Boolean syncOlderIncidents() {
        HttpClient httpClient = HttpClient.getInstance();
        if (activeCount != 0 || !httpClient.isOnline()) {
            return false;
        }
        // Invisible reports are removed first, so the count and the last index refer only to the
        // reports that remain.
        getInstance().removeInvisibleReports();
        Long totalCount = this.getIncidentCount();
        DateFormat dateFormat = BaseEntity.getDateFormatWithoutTimeWithoutGMT();
        Date dtTo = Calendar.getInstance().getTime();
        Long lastRecordId = 0L;
        if (totalCount > 0) {
            IncidentReportEntity lastReport = this.getIncidentReport(getIncidentCount() - 1L);
            dtTo = DateRangeFilter.DateRanges.startOfDay(lastReport.IncidentDate);
            lastRecordId = lastReport.Id;
        }


        Long defaultLimit = ModuleSyncManager.getInstance().getLongSetting("DefaultListRequestLimit", 15L, 20L);
        String params = String.format("&dateTo=%s&Id=%s&limit=%s", dateFormat.format(dtTo), lastRecordId, defaultLimit);
        ArrayList<ValueFlagPair> savedFlagPair = new ArrayList<>();
        ValueFlagPair flagPair = new ValueFlagPair(params, false);
        savedFlagPair.add(flagPair);
        return this.syncIncidents(savedFlagPair);
    }


    public ArrayList getInvestigationStatuses(String entityId, String sectionName) {
        ArrayList objLmR = new ArrayList();
        InvestigationStatusDetailsEntity objInvestigationStatus;
        DatabaseManager db = DatabaseManager.getInstance();
        String statement = InvestigationStatusDetailsEntity.getSQLStatementListByRecordEntityID();
        // The argument order, entity id then section name, must match the placeholders in the
        // statement. The result is empty when no rows match.
        Cursor cursor = db.rawQueryWithArgs(statement, new String[]{entityId, sectionName});

        try {
            while (cursor.moveToNext()) {
                objInvestigationStatus = new InvestigationStatusDetailsEntity(cursor);
                objLmR.add(objInvestigationStatus);
            }
        } finally {
            // The cursor is closed even if building an entity throws.
            cursor.close();
        }
        return objLmR;
    }

    public void syncInvestigationLookups() {

        Log.v(syncTag, "Investigation Lookups started");
        HttpClient httpClient = HttpClient.getInstance();
        if (!httpClient.isOnline()) {
            return;
        }

        String url = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/ims/investigationlookups");

        Log.v(syncTag, "Sync Investigation Lookups URL: " + url);

        httpClient.download(url, new HttpClient.DownloadCallback() {

            // Both lookup entity types collect in this one list so they are written by a single
            // insertAll.
            private ArrayList records = new ArrayList();

            @Override
            public void onComplete(int responseCode, String url, String error) {
                if (responseCode == 200) {
                    if (records != null) {
                        int numOfEntities = records.size();
                    }
                }
            }

            @Override
            public void onResponse(int responseCode, InputStream inputStream, String url) {

                Log.v(syncTag, "Sync IIMS Lookups: response received.");
                // Only a 200 response is read. Any other code leaves the stored lookups unchanged.
                if (responseCode == 200) {
                    InputStreamReader in = new InputStreamReader(inputStream);
                    JsonReader rdr = new JsonReader(in);
                    try {
                        rdr.beginObject(); // started reading root object

                        while (rdr.hasNext()) {

                            String name = rdr.nextName();
                            switch (name) {
                                case "RootCauses": {
                                    rdr.beginArray(); // Read array start.
                                    while (rdr.hasNext()) { // Read each entity separately

                                        rdr.beginObject();
                                        RootCausesLookUpEntity itemEntity = RootCausesLookUpEntity.ParseFromJsonStream(rdr);
                                        rdr.endObject();
                                        records.add(itemEntity);
                                    }
                                    rdr.endArray(); // Read Array end
                                    break;
                                }
                                case "RootCausesLinkIncTypes": {
                                    rdr.beginArray(); // Read array start.
                                    while (rdr.hasNext()) { // Read each entity separately

                                        rdr.beginObject();
                                        RootCausesLinkIncTypesEntity itemEntity = RootCausesLinkIncTypesEntity.ParseFromJsonStream(rdr);
                                        rdr.endObject();
                                        records.add(itemEntity);
                                    }
                                    rdr.endArray(); // Read Array end
                                    break;
                                }
                            }
                        }

                        rdr.endObject();
                        rdr.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }


                    // Both lookup tables are cleared only when at least one record was parsed, so
                    // an empty response keeps the current lookups. Both tables are cleared even if
                    // only one of the two keys was present.
                    if (records != null && records.size() > 0) {
                        Log.v(syncTag, "Sync IMS Investigation Lookups, records prepared for DB: " + String.valueOf(records.size()));
                        DatabaseManager.getInstance().execSql(RootCausesLookUpEntity.getClearStatement());
                        DatabaseManager.getInstance().execSql(RootCausesLinkIncTypesEntity.getClearStatement());
                        Boolean saveResult = DatabaseManager.getInstance().insertAll(records);
                        Log.v(syncTag, "Sync IMS Investigation Lookups Result of Insert Transaction: " + saveResult);
                    }
                }
            }
        });
    }

    public boolean isInvestigationSyncEnabled() {
        SecurityProvider sp = SecurityProvider.getInstance();
        return sp.hasPermission(243L, 15L, 156000L);

    }

    /**
     * The local list is indexed newest first: index 0 sets the upper bound and count − 1 the lower
     * one. Up to three ranges are requested. Say local reports span days 3 to 10 and the range
     * asked for is days 1 to 12. The ranges are end of day 10 to day 12, day 1 to start of day 3,
     * and the local span itself, sent with lastSynced and flag true.
     */
    public Boolean syncIncidentsInRange(Date dateFrom, Date dateTo) {

        HttpClient httpClient = HttpClient.getInstance();
        if (activeCount != 0 || !httpClient.isOnline()) {
            return false;
        }

        Long totalCount = this.getIncidentCount();
        DateFormat dateFormat = BaseEntity.getDateFormatWithTime();
        String params;

        if (totalCount > 0) {

            Date localListFromDate = DateRangeFilter.DateRanges.startOfDay(this.getReportById(getIncidentCount() - 1L).IncidentDate);
            Date localListToDate = DateRangeFilter.DateRanges.endOfDay(this.getReportById(0L).IncidentDate);

            ArrayList<ValueFlagPair> savedFlagPair = new ArrayList<>();
            if (dateTo.after(localListToDate)) {
                params = String.format("&dateFrom=%s&dateTo=%s",  dateFormat.format(localListToDate), dateFormat.format(dateTo));
                ValueFlagPair flagPair = new ValueFlagPair(params, false);
                savedFlagPair.add(flagPair);
            }

            if (dateFrom.before(localListFromDate)) {
                params = String.format("&dateFrom=%s&dateTo=%s", dateFormat.format(dateFrom), dateFormat.format(localListFromDate));
                ValueFlagPair flagPair = new ValueFlagPair(params, false);
                savedFlagPair.add(flagPair);
            }

            params = String.format("&dateFrom=%s&dateTo=%s&lastSynced=%s", dateFormat.format(localListFromDate), dateFormat.format(localListToDate), dateFormat.format(this.lastSyncDate));
            ValueFlagPair flagPair = new ValueFlagPair(params, true);
            savedFlagPair.add(flagPair);

            return this.syncIncidents(savedFlagPair);

        } else {
            // With no local reports the range is ignored and a plain sync is requested.
            return this.requestIncidentSync(false);

        }
    }

    /**
     * Only the first matching lookup row is used. When no row exists the answer is false.
     */
    public Boolean isHazardClassificationDisplayed(Long incidentTypeId) {
        IMSSubIncidentTypesLookupEntity lookupRec = null;
        DatabaseManager db = DatabaseManager.getInstance();
        String statement = IMSSubIncidentTypesLookupEntity.getSQLStatementForHazardClasification();
        Cursor cursor = db.rawQueryWithArgs(statement, new String[]{String.valueOf(incidentTypeId)});

        try {
            if (cursor.moveToNext()) {
                lookupRec = new IMSSubIncidentTypesLookupEntity(cursor);
            }
        } finally {
            cursor.close();
        }

        if (lookupRec != null) {
            return lookupRec.HazardClassificationDisplayYN;
        } else {
            return false;
        }
    }

    /**
     * The answer is false when no report has this entity id.
     */
    public boolean canEditComplete(String reportEntityUID) {
        boolean res = false;
        IncidentReportEntity item = getReportByEntityId(reportEntityUID);
        if(item != null) {
            res = item.CanEditComplete.booleanValue();
        }
        return res;
    }

    public boolean isRootCauseEnabled() {
        SecurityProvider sp = SecurityProvider.getInstance();
        return sp.hasPermission(154000L, 15L, 156000L);
    }

    public ArrayList getRootCauseOptions(String linkId) {

        ArrayList options = new ArrayList();
        String sql = RootCausesLookUpEntity.getLookupsfromRootCauseLinkId(linkId);
        Cursor dbCursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            while(dbCursor.moveToNext()) {
                RootCausesLookUpEntity lookUpEntity =  new RootCausesLookUpEntity(dbCursor);

                Option dropdownOption = new Option();
                dropdownOption.title = lookUpEntity.Description;
                // The option's value and id are both the lookup Id as text. The list is empty when
                // the link id matches nothing.
                dropdownOption.value = lookUpEntity.Id.toString();
                dropdownOption.id = lookUpEntity.Id.toString();
                dropdownOption.subtitle = lookUpEntity.Parent;

                options.add(dropdownOption);
            }
        }  finally {
            dbCursor.close();
        }

        return options;
    }
    private boolean processing = false;
    private int count = 0;
    private boolean loaded = false;
    private Date syncDate;

    // Fetches a single incident by its UID and stores it together with all of its details.
    public void syncIncidentByUid(final String _uid )
    {
        // Builds the server URL, the path, and a single query parameter. For uid abc this gives
        // the server URL followed by /papi/v1/ims/IncidentbyUId?Uid=abc.
        String url = "%s%s?%s=%s";
        url = String.format( url,
                AppConfig.getInstance().getServerUrl(),
                "/papi/v1/ims/IncidentbyUId",
                "Uid",
                _uid);

        // A new handler is created per call, so its lists collect state for this one request only.
        HttpClient.getInstance().sendRequest(url, new HttpClient.ResponseCallback()
        {

            private ArrayList idsToDelete = new ArrayList();
            private ArrayList actionItemIdsToDelete = new ArrayList();
            private ArrayList latestQuestionnaireMaintenance = new ArrayList();
            private long timestamp = 0L;
            private ArrayList noPermissionIds = new ArrayList();


            // On failure only the broadcast is sent; nothing is read or written in the database.
            @Override
            public void onComplete( int i, String message, String errorResponse )
            {

                Intent addAttachmentIntent = new Intent("com.quarivo.calendarentity.notification.calendarimssourceactionitem");
                addAttachmentIntent.putExtra("IMS_Source_received", "true");
                LocalBroadcastManager.getInstance(context).sendBroadcast(addAttachmentIntent);
            }


            @Override
            public void onResponse( int returnCode, String message, String errorResponse )
            {
                // Declared outside the loops and reassigned for every layout entry.
                CommonLayoutEntity iMSLayoutDetailsEntity;
                Log.v(syncTag, "Sync Incidents, begin response processing.");
                // Only status 200 is processed. Any other code ends the handler without a
                // broadcast and without database changes.
                if ( returnCode == 200 )
                {
                    try
                    {
                        // Each top-level array may be absent or JSON null. Either way it becomes
                        // null and that section is skipped.
                        JSONObject stampresponse = new JSONObject(message);
                        JSONArray deleted = stampresponse.isNull("Deleted") ? null : stampresponse.getJSONArray("Deleted");
                        JSONArray data = stampresponse.isNull("Data") ? null : stampresponse.getJSONArray("Data");
                        JSONArray arrayDeletedActionItems = stampresponse.isNull("DeletedActionItems") ? null : stampresponse.getJSONArray("DeletedActionItems");
                        JSONArray arrayIsDeletedOrNoPermission = stampresponse.isNull("isDeletedOrNoPermission") ? null :stampresponse.getJSONArray("isDeletedOrNoPermission");
                        JSONObject jsonObject;
                        if ( data != null )
                        {
                            for ( int inner = 0; inner < data.length(); inner++ )
                            {
                                // Collects all rows for one incident in parent-then-child order
                                // before they join the shared batch.
                                ArrayList dataToSave = new ArrayList();
                                jsonObject = data.getJSONObject(inner);

                                IncidentReportEntity questionnaireMaintenance = new IncidentReportEntity(jsonObject);
                                // Marks each report stored by this call as fetched on its own by
                                // UID.
                                questionnaireMaintenance.isSingleRecord = 1L;
                                dataToSave.add(questionnaireMaintenance);

                                // For every incoming summary attachment, the files of all
                                // attachments already owned by this report are deleted before the
                                // new one is queued. With two incoming attachments the lookup and
                                // deletion run twice. An empty or missing array leaves the old
                                // files in place.
                                if(jsonObject.has("SummaryAttachments"))
                                {
                                    JSONArray summaryAttachments = jsonObject.getJSONArray("SummaryAttachments");
                                    for (int jj = 0; jj < summaryAttachments.length(); jj++)
                                    {
                                        JSONObject jsonObjectAttachment = summaryAttachments.getJSONObject(jj);
                                        Iterator attachmentEntitiesIterator = AttachmentProvider.getInstance().findAllByOwnersEntityId(questionnaireMaintenance.EntityId).iterator();
                                        while (attachmentEntitiesIterator.hasNext()) {
                                            AttachmentEntity attachmentEntity = (AttachmentEntity) attachmentEntitiesIterator.next();
                                            AttachmentProvider.getInstance().deleteFile(attachmentEntity);
                                            AttachmentProvider.getInstance().existsInDb(attachmentEntity);
                                        }

                                        AttachmentEntity attachmentEntity = new AttachmentEntity(jsonObjectAttachment);
                                        attachmentEntity.OwnerEntityId = questionnaireMaintenance.EntityId;
                                        // Module id 15 is also used for the WCC attachments and
                                        // for the no-permission label lookup below.
                                        attachmentEntity.ModuleId = 15L;

                                        dataToSave.add(attachmentEntity);
                                    }
                                }

                                if(jsonObject.has("NearMissDetails"))
                                {
                                    JSONArray nearmissDetails = jsonObject.getJSONArray("NearMissDetails");
                                    for (int i = 0; i < nearmissDetails.length(); i++)
                                    {
                                        JSONObject nearmissObject = nearmissDetails.getJSONObject(i);
                                        IncidentNearMissEntity nearMissEntity = new IncidentNearMissEntity(nearmissObject);
                                        nearMissEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        nearMissEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        dataToSave.add(nearMissEntity);

                                        // BodyParts must be present on every near miss; a missing
                                        // key throws and stops parsing.
                                        JSONArray bodyJsonArray = nearmissObject.getJSONArray("BodyParts");

                                        for (int j = 0;j<bodyJsonArray.length(); j++)
                                        {
                                            JSONObject bodyObject = bodyJsonArray.getJSONObject(j);
                                            IMSBodyPartsEntity incidentBodyPartDetailEntity = new IMSBodyPartsEntity(bodyObject);
                                            // Near-miss body parts link to the near-miss entity.
                                            // Injury body parts below link to the report instead,
                                            // with InjuryEntityId pointing at the injury.
                                            incidentBodyPartDetailEntity.IMSEntityId = nearMissEntity.EntityId;
                                            dataToSave.add(incidentBodyPartDetailEntity);

                                        }

                                    }
                                }

                                if(jsonObject.has("ActionItemDetails"))
                                {
                                    JSONArray actionItemDetails = jsonObject.getJSONArray("ActionItemDetails");
                                    for (int ii = 0; ii < actionItemDetails.length(); ii++)
                                    {
                                        JSONObject jsonObjectActionItem = actionItemDetails.getJSONObject(ii);
                                        IMSActionItemEntity imsActionItemEntity = new IMSActionItemEntity(jsonObjectActionItem);
                                        imsActionItemEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        imsActionItemEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        dataToSave.add(imsActionItemEntity);
                                    }
                                }

                                // ActionItems is required, unlike the optional sections.
                                // getJSONArray throws when the key is missing, which ends parsing
                                // of the whole response.
                                JSONArray actionItemsArray =  jsonObject.getJSONArray("ActionItems");
                                for (int ii = 0; ii < actionItemsArray.length(); ii++)
                                {
                                    JSONObject jsonObjectActionItem = actionItemsArray.getJSONObject(ii);

                                    // Each action item is turned back into text and re-read
                                    // through the stream parser, which may yield several entities;
                                    // all of them are queued. A failure here is only logged and
                                    // skips just this item.
                                    try
                                    {

                                        String actionItemEntityJson = jsonObjectActionItem.toString();
                                        // Android's default charset is UTF-8, so the reader
                                        // decodes these bytes with the encoding used to produce
                                        // them.
                                        ByteArrayInputStream inputStream = new ByteArrayInputStream(actionItemEntityJson.getBytes("UTF-8"));
                                        InputStreamReader reader = new InputStreamReader(inputStream);
                                        JsonReader jsonReader = new JsonReader(reader);
                                        jsonReader.beginObject();
                                        ArrayList actionitemsstream = CalendarActionItemEntity.ParseFromJsonStream(jsonReader, false,false);
                                        for(Iterator iterstream = actionitemsstream.iterator(); iterstream.hasNext();)
                                        {
                                            BaseEntity   actionItemEntityStream = (BaseEntity)iterstream.next();
                                            dataToSave.add(actionItemEntityStream);
                                        }
                                        jsonReader.endObject();
                                    }
                                    catch( Exception e )
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                // An empty ActionItems array clears this report's calendar action
                                // items right away. That delete runs outside the later saveAll and
                                // stays in effect even if the save fails.
                                if(actionItemsArray.length() == 0) {
                                    DatabaseManager.getInstance().execSql(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(questionnaireMaintenance.EntityId));
                                }

                                if(jsonObject.has("EmployeeDetails"))
                                {
                                    JSONArray employeeDetails = jsonObject.getJSONArray("EmployeeDetails");
                                    // Only the first employee in array order gets FirstYN set to
                                    // true. The others keep whatever their constructor set.
                                    boolean isFirstEmployee = false;
                                    for (int jj = 0; jj < employeeDetails.length(); jj++)
                                    {
                                        JSONObject employeeObject = employeeDetails.getJSONObject(jj);
                                        IncidentEmployeeInvolvedEntity incidentEmployeeInvolvedEntity = new IncidentEmployeeInvolvedEntity(employeeObject);
                                        incidentEmployeeInvolvedEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        incidentEmployeeInvolvedEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;

                                        Iterator attachmentEntitiesIterator = AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentEmployeeInvolvedEntity.EntityId).iterator();
                                        while (attachmentEntitiesIterator.hasNext()) {
                                            AttachmentEntity attachmentEntity = (AttachmentEntity) attachmentEntitiesIterator.next();

                                            AttachmentProvider.getInstance().existsInDb(attachmentEntity);
                                        }

                                        // Without view permission the display name becomes a
                                        // localized label, so the real name parts are not joined
                                        // into TotalName.
                                        boolean canViewIncident = IncidentDataManager.getInstance().canViewIncident("EMPLOYEE",incidentEmployeeInvolvedEntity.CreatedBy);

                                        if(!IncidentDataManager.this.isEnabled(canViewIncident,incidentEmployeeInvolvedEntity.CreatedBy))
                                        {
                                            incidentEmployeeInvolvedEntity.TotalName = LabelManager.getInstance().getLabel( "lblNoViewPermission", 15 ) ;
                                        }
                                        else
                                        {
                                            // The joined name is trimmed before it is stored.
                                            incidentEmployeeInvolvedEntity.TotalName = buildCacheKey(incidentEmployeeInvolvedEntity.FirstName, incidentEmployeeInvolvedEntity.MiddleName,incidentEmployeeInvolvedEntity.LastName).trim();
                                        }

                                        if(!isFirstEmployee) {
                                            incidentEmployeeInvolvedEntity.FirstYN = true;
                                            isFirstEmployee = true;

                                        }

                                        dataToSave.add(incidentEmployeeInvolvedEntity);


                                        // Injury is a Boolean; null counts as no injury. When it
                                        // is true, every employee must carry an InjuryDetails
                                        // array, or parsing stops.
                                        if(questionnaireMaintenance.Injury != null && questionnaireMaintenance.Injury) {
                                            JSONArray injuryDetails = employeeObject.getJSONArray("InjuryDetails");

                                            // An injury row is built only when there is exactly
                                            // one entry. Zero entries or two or more produce no
                                            // injury row and no body parts.
                                            if(injuryDetails.length() == 1 ) {

                                                JSONObject injuryDetailsObject = injuryDetails.getJSONObject(0);
                                                IncidentInjuryEntity incidentInjuryDetailEntity = new IncidentInjuryEntity(injuryDetailsObject);
                                                incidentInjuryDetailEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                                incidentInjuryDetailEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                                // The injury refers to its employee through the
                                                // employee's EntityId.
                                                incidentInjuryDetailEntity.EmployeeUID = incidentEmployeeInvolvedEntity.EntityId;
                                                dataToSave.add(incidentInjuryDetailEntity);

                                                JSONArray bodyJsonArray = injuryDetailsObject.getJSONArray("BodyParts");

                                                for (int j = 0; j < bodyJsonArray.length(); j++) {
                                                    JSONObject bodyObject = bodyJsonArray.getJSONObject(j);
                                                    IMSBodyPartsEntity incidentBodyPartDetailEntity = new IMSBodyPartsEntity(bodyObject);
                                                    incidentBodyPartDetailEntity.IMSEntityId = questionnaireMaintenance.EntityId;
                                                    incidentBodyPartDetailEntity.InjuryEntityId = incidentInjuryDetailEntity.EntityId;
                                                    dataToSave.add(incidentBodyPartDetailEntity);

                                                }
                                            }
                                        }


                                        if(employeeObject.has("WCCAttachments"))
                                        {
                                            JSONArray wccAttachments = employeeObject.getJSONArray("WCCAttachments");
                                            for(int kk = 0; kk<wccAttachments.length(); kk++)
                                            {
                                                JSONObject objectWCC = wccAttachments.getJSONObject(kk);
                                                AttachmentEntity wccAttachment = new AttachmentEntity(objectWCC);
                                                // WCC attachments belong to the employee, not to the
                                                // report.
                                                wccAttachment.OwnerEntityId = incidentEmployeeInvolvedEntity.EntityId;
                                                wccAttachment.ModuleId = 15L;

                                                dataToSave.add(wccAttachment);

                                            }
                                        }
                                    }
                                }

                                if(jsonObject.has("WitnessDetails"))
                                {
                                    JSONArray witnessDetails = jsonObject.getJSONArray("WitnessDetails");
                                    for (int jj = 0; jj < witnessDetails.length(); jj++)
                                    {
                                        JSONObject witnessObject = witnessDetails.getJSONObject(jj);
                                        IncidentWitnessEntity incidentWitnessEntity = new IncidentWitnessEntity(witnessObject);
                                        incidentWitnessEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        incidentWitnessEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        // slNo is the 1-based position in the array: the first
                                        // witness gets 1, the third gets 3.
                                        incidentWitnessEntity.slNo = (long) (jj+1);
                                        dataToSave.add(incidentWitnessEntity);
                                    }
                                }

                                if(jsonObject.has("VehicleDetails"))
                                {
                                    JSONArray vehicleDetails = jsonObject.getJSONArray("VehicleDetails");
                                    for (int jj = 0; jj < vehicleDetails.length(); jj++)
                                    {
                                        JSONObject vehicleObject = vehicleDetails.getJSONObject(jj);
                                        IncidentVehicleEntity incidentVehicleEntity = new IncidentVehicleEntity(vehicleObject);
                                        incidentVehicleEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        incidentVehicleEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        dataToSave.add(incidentVehicleEntity);

                                        if(vehicleObject.has("TrafficConditions"))
                                        {
                                            JSONArray trafficConditions  = vehicleObject.getJSONArray("TrafficConditions");
                                            for(int tC = 0; tC<trafficConditions.length(); tC++)
                                            {
                                                JSONObject trafficObject = trafficConditions.getJSONObject(tC);
                                                TrafficConditionsEntity trafficConditionsEntity = new TrafficConditionsEntity(trafficObject);
                                                // ReportEntityId here holds the vehicle's EntityId,
                                                // so traffic conditions hang off their vehicle.
                                                trafficConditionsEntity.ReportEntityId = incidentVehicleEntity.EntityId;
                                                dataToSave.add(trafficConditionsEntity);

                                            }
                                        }

                                        if(vehicleObject.has("WeatherConditions"))
                                        {
                                            JSONArray weatherConditions  = vehicleObject.getJSONArray("WeatherConditions");
                                            for(int tC = 0; tC<weatherConditions.length(); tC++)
                                            {
                                                JSONObject weatherObject = weatherConditions.getJSONObject(tC);
                                                WeatherConditionsEntity weatherConditionsEntity = new WeatherConditionsEntity(weatherObject);
                                                // Weather conditions are likewise keyed to the
                                                // vehicle's EntityId.
                                                weatherConditionsEntity.ReportEntityId = incidentVehicleEntity.EntityId;
                                                dataToSave.add(weatherConditionsEntity);

                                            }
                                        }
                                    }
                                }

                                if(jsonObject.has("VehicleInsuranceInformation"))
                                {
                                    JSONArray vehicleInsuranceInformation = jsonObject.getJSONArray("VehicleInsuranceInformation");
                                    for (int jj = 0; jj < vehicleInsuranceInformation.length(); jj++) {
                                        JSONObject insuranceObject = vehicleInsuranceInformation.getJSONObject(jj);
                                        VehicleInsuranceInformationEntity incidentVehicleInsuranceEntity = new VehicleInsuranceInformationEntity(insuranceObject);
                                        incidentVehicleInsuranceEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        incidentVehicleInsuranceEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        dataToSave.add(incidentVehicleInsuranceEntity);
                                    }
                                }

                                if(jsonObject.has("PropertyDamageDetails"))
                                {
                                    JSONArray propertyDamageDetails = jsonObject.getJSONArray("PropertyDamageDetails");
                                    for (int jj = 0; jj < propertyDamageDetails.length(); jj++) {
                                        JSONObject propertyDamageObject = propertyDamageDetails.getJSONObject(jj);
                                        IncidentPDEntity incidentPDEntity = new IncidentPDEntity(propertyDamageObject);
                                        incidentPDEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        incidentPDEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        dataToSave.add(incidentPDEntity);
                                    }
                                }

                                if(jsonObject.has("IncidentRootCauses"))
                                {
                                    JSONArray rootCauses = jsonObject.getJSONArray("IncidentRootCauses");
                                    for (int jj = 0; jj < rootCauses.length(); jj++)
                                    {
                                        // The clear runs once per incoming root cause and takes
                                        // effect at once, while the new rows are only written by
                                        // the later saveAll. Each pass therefore removes only
                                        // older rows. An empty or missing array leaves existing
                                        // root causes untouched.
                                        String clearSQLStatement = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                                        DatabaseManager.getInstance().execSqlWithArgs(clearSQLStatement, new String[]{String.valueOf(questionnaireMaintenance.EntityId)});

                                        JSONObject rootCauseObject = rootCauses.getJSONObject(jj);
                                        IncidentRootCausesEntity incidentRootCauseEntity = new IncidentRootCausesEntity(rootCauseObject);
                                        incidentRootCauseEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        dataToSave.add(incidentRootCauseEntity);
                                    }
                                }

                                if(jsonObject.has("IncidentAssets"))
                                {
                                    JSONArray assetArray = jsonObject.getJSONArray("IncidentAssets");
                                    for (int jj = 0; jj < assetArray.length(); jj++)
                                    {
                                        // Same pattern as root causes: old assets for the report
                                        // are cleared per element, before the batch save. No
                                        // entries means nothing is cleared.
                                        String clearSQLStatement = IMSAssetEntity.clearSQLStatementForIMSAssetsByEntityId();
                                        DatabaseManager.getInstance().execSqlWithArgs(clearSQLStatement, new String[]{String.valueOf(questionnaireMaintenance.EntityId)});
                                        JSONObject assetObject =  assetArray.getJSONObject(jj);
                                        IMSAssetEntity iMSAssetsEntity = new IMSAssetEntity(assetObject);
                                        iMSAssetsEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        iMSAssetsEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;
                                        dataToSave.add(iMSAssetsEntity);
                                    }

                                }

                                if(jsonObject.has("LayoutDetails"))
                                {

                                    JSONArray IMSLayoutDetailsJsonArray = jsonObject.getJSONArray("LayoutDetails");
                                    for(int kk=0; kk<IMSLayoutDetailsJsonArray.length(); kk++)
                                    {
                                        // Same pattern again for layout details: an empty array
                                        // keeps the stored layout rows.
                                        String clearSQLStatement = CommonLayoutEntity.clearSQLStatementForIMSLayoutDetailsByEntityId();
                                        DatabaseManager.getInstance().execSqlWithArgs(clearSQLStatement, new String[]{String.valueOf(questionnaireMaintenance.EntityId)});

                                        JSONObject IMSLayoutDetailsJsonObject = IMSLayoutDetailsJsonArray.getJSONObject(kk);
                                        iMSLayoutDetailsEntity = new CommonLayoutEntity(IMSLayoutDetailsJsonObject);
                                        iMSLayoutDetailsEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        dataToSave.add(iMSLayoutDetailsEntity);
                                    }
                                }

                                if(jsonObject.has("EnvironmentalDetails"))
                                {
                                    JSONArray environmentDetails = jsonObject.getJSONArray("EnvironmentalDetails");
                                    for (int jj = 0; jj < environmentDetails.length(); jj++)
                                    {
                                        JSONObject environmentObject = environmentDetails.getJSONObject(jj);
                                        IncidentEnvironmentEntity environmentEntity = new IncidentEnvironmentEntity(environmentObject);
                                        environmentEntity.ReportEntityId = questionnaireMaintenance.EntityId;
                                        environmentEntity.IMSIncidentID = questionnaireMaintenance.IMSIncidentID;

                                        if(environmentObject.has("HazardousMaterials"))
                                        {
                                            JSONArray hazardousMaterials = environmentObject.getJSONArray("HazardousMaterials");
                                            for (int kk = 0; kk < hazardousMaterials.length(); kk++) {
                                                JSONObject hazardousMaterialObject = hazardousMaterials.getJSONObject(kk);
                                                IncidentHazardousMaterialsEntity hazardousMaterialsEntity = new IncidentHazardousMaterialsEntity(hazardousMaterialObject);
                                                // Hazardous materials are keyed to the environment
                                                // entity's EntityId.
                                                hazardousMaterialsEntity.ReportEntityId = environmentEntity.EntityId;
                                                dataToSave.add(hazardousMaterialsEntity);
                                            }
                                        }
                                        // The environment row is queued after its hazardous
                                        // materials, so it follows them in the saved batch.
                                        dataToSave.add(environmentEntity);
                                    }
                                }

                                // An incident's rows join the batch only after all of its sections
                                // have parsed. A JSONException part way through drops that
                                // incident and the rest of the response, but rows from earlier
                                // incidents are still saved, because the catch falls through to
                                // the save.
                                latestQuestionnaireMaintenance.addAll(dataToSave);
                            }
                        }


                        // Deleted ids are read only after every entry in Data has parsed. A parse
                        // error in Data leaves all three id lists empty.
                        if(deleted != null)
                        {
                            for ( int inner = 0; inner < deleted.length(); inner++ )
                            {
                                Long entityId = deleted.getLong(inner);
                                idsToDelete.add(entityId);
                            }
                        }

                        if(arrayDeletedActionItems != null) {
                            for (int k = 0; k < arrayDeletedActionItems.length(); k++) {
                                Long actionItemId = arrayDeletedActionItems.getLong(k);
                                actionItemIdsToDelete.add(actionItemId);
                            }
                        }

                        if(arrayIsDeletedOrNoPermission != null) {
                            for (int k = 0; k < arrayIsDeletedOrNoPermission.length(); k++) {
                                Long noPermissionId = arrayIsDeletedOrNoPermission.getLong(k);
                                noPermissionIds.add(noPermissionId);
                            }
                        }
                    }
                    catch( JSONException e )
                    {
                        e.printStackTrace();

                    }


                    // The save result gates the deletes: because of && short-circuiting, a failed
                    // saveAll skips both deleteByIds calls. The result is only logged.
                    Boolean result = Boolean.TRUE;
                    if ( latestQuestionnaireMaintenance.size() > 0 )
                    {
                        Log.v(syncTag, "Sync incidents, records prepared for DB: " + String.valueOf(latestQuestionnaireMaintenance.size()));
                        result = DatabaseManager.getInstance().insertAll( latestQuestionnaireMaintenance );
                        Log.v(syncTag, "Sync incidents Result of Insert Transaction: " + result);
                    }

                    if ( idsToDelete.size() > 0 )
                    {
                        Log.v(syncTag, "Sync incidents, ids to delete: " + String.valueOf(idsToDelete.size()));
                        // Deletes incident reports from table incidentreport, matched on column
                        // Id.
                        result = result && DatabaseManager.getInstance().deleteByIds( idsToDelete, "incidentreport", "Id" );
                        Log.v(syncTag, "Sync incidents check Result of Delete Transaction: " + result);
                    }

                    if(actionItemIdsToDelete != null && actionItemIdsToDelete.size() > 0) {
                        Log.v(syncTag, "Sync incident ActionItem, ids to delete: " + String.valueOf(actionItemIdsToDelete.size()));
                        // Deletes calendar action items matched on column Id in table
                        // calendaractionitem.
                        result = result && DatabaseManager.getInstance().deleteByIds(actionItemIdsToDelete, "calendaractionitem", "Id");
                        Log.v(syncTag, "Sync incident ActionItem check Result of Delete Transaction: " + result);
                    }


                    // The list is never null here. Each pass overwrites both static fields, so
                    // only the last id remains. An empty list leaves the fields as they were.
                    if(noPermissionIds!=null){

                        for(int k = 0; k < noPermissionIds.size(); k++){
                            ActionItemDetailFragment.imsSourceErrorCode = (Long) noPermissionIds.get( k );
                            MainFragment.errorCode = (Long) noPermissionIds.get( k );
                        }
                    }
                }
            }

        } );
    }
	private static final Long DEFAULT_ID = 1001L;
	private int status = 0;
	private Date storedDate;

	/**
	 * Returns matching rows in query order, or an empty list when none match.
	 */
	public ArrayList loadHazardClassifications(Long subTypeId) {
		ArrayList hazardousClassifications = new ArrayList();

		String queryString = NearMissHazardClassificationEntity.selectStatementBySubTypeId();
		Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(queryString, new String[] {String.valueOf(subTypeId)});
		try {
			while (cursor.moveToNext()) {
				NearMissHazardClassificationEntity entry = new NearMissHazardClassificationEntity(cursor);
				hazardousClassifications.add(entry);
			}
		} finally {
			cursor.close();
		}
		return hazardousClassifications;
	}

	public boolean hasReportChanges(IncidentReportEntity report) {
		IncidentReportEntity cachedReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");

		if (cachedReport == null) {
			return false;
		}

		// Counts as changed only when the report has more incident types than the cached copy;
		// removing types or editing other fields returns false. With nothing cached under
		// "incident_report_1" the answer is always false.
		return getInstance().getIncidentTypeIds(report).size() > getInstance().getIncidentTypeIds(cachedReport).size();
	}

	/**
	 * Flattens a report into one list, the report first and each parent before its children,
	 * filling a missing parent key on each child from the enclosing entity's EntityId. Keys
	 * already set are kept, except on assets, layout rows and authorised teams, which are always
	 * overwritten. Null collections are skipped, so a bare report yields a one-element list.
	 */
	public ArrayList collectReportEntities(IncidentReportEntity entity) {
		ArrayList entities = new ArrayList();

		entities.add(entity);

		if (entity.witnesses != null) {
			for (IncidentWitnessEntity witness : entity.witnesses) {
				if (witness.ReportEntityId == null) {
					witness.ReportEntityId = entity.EntityId;
				}
				entities.add(witness);
			}
		}

		if (entity.employeesInvolved != null) {
			// The first involved employee is marked FirstYN only on an unsaved report; on a saved
			// one the stored flags are left alone. Only true is ever set, so no other employee's
			// flag is cleared here.
			boolean markPrimary = false;
			for (IncidentEmployeeInvolvedEntity employeeEntity : entity.employeesInvolved) {
				if (!markPrimary && !entity.Saved) {
					employeeEntity.FirstYN = true;
					markPrimary = true;
				}
				if (employeeEntity.ReportEntityId == null) {
					employeeEntity.ReportEntityId = entity.EntityId;
				}
				entities.add(employeeEntity);
				if (employeeEntity.injuryEntities != null) {
					for (IncidentInjuryEntity incidentEntity : employeeEntity.injuryEntities) {
						if (incidentEntity.EmployeeUID == null) {
							incidentEntity.EmployeeUID = employeeEntity.EntityId;
						}
						entities.add(incidentEntity);

						if (incidentEntity.bodyParts != null) {
							for (IMSBodyPartsEntity bodyPart : incidentEntity.bodyParts) {
								if (bodyPart.InjuryEntityId == null) {
									bodyPart.InjuryEntityId = incidentEntity.EntityId;
								}
								entities.add(bodyPart);
							}
						}
					}
				}
			}
		}

		if (entity.nearMisses != null) {
			for (IncidentNearMissEntity nearMiss : entity.nearMisses) {
				if (nearMiss.ReportEntityId == null) {
					nearMiss.ReportEntityId = entity.EntityId;
				}

				entities.add(nearMiss);

				if (nearMiss.bodyParts != null) {
					for (IMSBodyPartsEntity bodyPart : nearMiss.bodyParts) {
						if (bodyPart.InjuryEntityId == null) {
							bodyPart.IMSEntityId = nearMiss.EntityId;
						}
						entities.add(bodyPart);
					}
				}
			}
		}

		if (entity.actionItems != null) {
			for (IMSActionItemEntity actionItemEntity : entity.actionItems) {
				if (actionItemEntity.ReportEntityId == null) {
					actionItemEntity.ReportEntityId = entity.EntityId;
				}
				entities.add(actionItemEntity);
			}
		}

		if (entity.vehicles != null) {
			for (IncidentVehicleEntity vehicleEntity : entity.vehicles) {
				if (vehicleEntity.ReportEntityId == null) {
					vehicleEntity.ReportEntityId = entity.EntityId;
				}

				entities.add(vehicleEntity);


				// Traffic and weather conditions take the vehicle's EntityId, not the report's, as
				// their ReportEntityId.
				if (vehicleEntity.trafficConditions != null) {
					for (TrafficConditionsEntity trafficConditions : vehicleEntity.trafficConditions) {
						if (trafficConditions.ReportEntityId == null) {
							trafficConditions.ReportEntityId = vehicleEntity.EntityId;
						}
						entities.add(trafficConditions);
					}
				}

				if (vehicleEntity.weatherConditions != null) {
					for (WeatherConditionsEntity weatherConditions : vehicleEntity.weatherConditions) {
						if (weatherConditions.ReportEntityId == null) {
							weatherConditions.ReportEntityId = vehicleEntity.EntityId;
						}
						entities.add(weatherConditions);
					}
				}
			}
		}

		if (entity.insuranceInformation != null) {
			for (VehicleInsuranceInformationEntity vehicleInsuranceEntity : entity.insuranceInformation) {
				if (vehicleInsuranceEntity.ReportEntityId == null) {
					vehicleInsuranceEntity.ReportEntityId = entity.EntityId;
				}
				entities.add(vehicleInsuranceEntity);
			}
		}

		if (entity.propertyDamageInformation != null) {
			for (IncidentPDEntity incidentPDEntity : entity.propertyDamageInformation) {
				if (incidentPDEntity.ReportEntityId == null) {
					incidentPDEntity.ReportEntityId = entity.EntityId;
				}
				entities.add(incidentPDEntity);
			}
		}

		if (entity.environmentInformation != null) {
			for (IncidentEnvironmentEntity environmentEntity : entity.environmentInformation) {
				if (environmentEntity.ReportEntityId == null) {
					environmentEntity.ReportEntityId = entity.EntityId;
				}
				entities.add(environmentEntity);

				// Hazardous materials are keyed to their environment entry's EntityId, not to the
				// report.
				if (environmentEntity.hazardousMaterials != null) {
					for (IncidentHazardousMaterialsEntity materialsEntity : environmentEntity.hazardousMaterials) {
						if (materialsEntity.ReportEntityId == null) {
							materialsEntity.ReportEntityId = environmentEntity.EntityId;
						}
						entities.add(materialsEntity);
					}
				}
			}
		}

		if (entity.assetEntities != null) {
			for (IMSAssetEntity assetEntity : entity.assetEntities) {
				assetEntity.ReportEntityId = entity.EntityId;
				entities.add(assetEntity);
			}
		}

		if (entity.incidentLayoutDetailsEntities != null) {
			for (CommonLayoutEntity commonLayoutEntity : entity.incidentLayoutDetailsEntities) {
				commonLayoutEntity.ReportEntityId = entity.EntityId;
				entities.add(commonLayoutEntity);
			}
		}

		if (entity.AuthorisedTeams != null) {
			for (IMSAuthorisedTeamEntity e : entity.AuthorisedTeams) {
				e.ReportEntityID = entity.EntityId;
				e.ParentObjectId = entity.IMSIncidentID;
				entities.add(e);
			}
		}

		return entities;
	}

	/**
	 * Each flag is recomputed from its own permission check on every call, overwriting whatever
	 * the report already held.
	 */
	public void setAttachmentCompleteFlags(IncidentReportEntity report) {
		report.AttachmentsNMCompleteReportYN = SecurityProvider.getInstance().hasPermission(156593L, 15L, 156000L);
		report.AttachmentsInjCompleteReportYN = SecurityProvider.getInstance().hasPermission(151138L, 15L, 156000L);
		report.AttachmentsVehCompleteReportYN = SecurityProvider.getInstance().hasPermission(154131L, 15L, 156000L);
		report.AttachmentsPDCompleteReportYN = SecurityProvider.getInstance().hasPermission(153126L, 15L, 156000L);
		report.AttachmentsEnvCompleteReportYN = SecurityProvider.getInstance().hasPermission(152126L, 15L, 156000L);
	}

	public void reload() {
		syncInvestigationLookups();
	}

	public ArrayList loadHazardousMaterials(String environmentEntityID) {
		ArrayList list = new ArrayList();

		String queryString = IncidentHazardousMaterialsEntity.selectStatementByEnvironmentEntityId();
		try (Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(queryString,
				new String[] {environmentEntityID})) {
			while (cursor.moveToNext()) {
				IncidentHazardousMaterialsEntity entity = new IncidentHazardousMaterialsEntity(cursor);
				list.add(entity);
			}
		}

		return list;
	}

	public boolean isAttachmentSectionLocked() {
		return ModuleSyncManager.getInstance().getBooleanSetting("LockAttachmentSection", 15L, false);
	}

	public ArrayList loadSeverityConfigs(long organizationId, long siteId, Long severityID) {
		ArrayList list = new ArrayList();

		String queryString = IncidentSubTypeSeverityConfigsEntity.getDetails(organizationId, siteId, severityID);
		Cursor cursor = DatabaseManager.getInstance().rawQuery(queryString);
		try {
			while (cursor.moveToNext()) {
				IncidentSubTypeSeverityConfigsEntity entry = new IncidentSubTypeSeverityConfigsEntity(cursor);
				list.add(entry);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Matches on Option.id with equals; the list must hold only Option entries, and an entry with
	 * a null id throws. An empty list gives false.
	 */
	public boolean containsOption(String id, ArrayList list) {
		Boolean isExist = false;
		for (Option entry : (ArrayList<Option>) list) {
			if (entry.id.equals(id)) {
				isExist = true;
				break;
			}

		}
		return isExist;
	}

	/**
	 * Lookups and investigation configurations are requested first; the lookup sync starts only
	 * when sync is true. A null sync throws on unboxing.
	 */
	public void saveAndRefresh(Boolean sync) {
		syncImsLookups();
		downloadInvestigationConfigurations();

		if (sync) {
			LookupSyncManager.getInstance().startSync();
		}
	}

	public boolean isReportPermissionGranted() {
		return SecurityProvider.getInstance().hasPermission(156561L, 15L, 156554L);
	}

	public boolean submitInjuryClaim(final String imsRiskType) {
		// Returns true once the post is sent, not when it succeeds. The result arrives later as a
		// local broadcast whose isSuccessful is true only for status 200. Offline, it returns
		// false and nothing is broadcast.
		if (HttpClient.getInstance().isConnected()) {
			String uri = String.format("%s%s%s", AppConfig.getInstance().getServerUrl(),
					"/papi/ims/submitinjuryclaim?Uid=", imsRiskType);

			HttpClient.getInstance().post(uri, "", new HttpClient.ResponseCallback() {
				@Override
				public void onComplete(int statusCode, String responseAsString, String errorMessage) {
					Intent intent = new Intent("com.quarivo.incident.notification.claim.submitted");
					intent.putExtra("isSuccessful", statusCode == 200);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}

				@Override
				public void onResponse(int statusCode, String responseAsString, String errorMessage) {
					// Errors are only logged; no broadcast is sent for them.
					Logger.log("Claim submit response: " + responseAsString);
				}
			});
			return true;
		}

		return false;
	}

	public Boolean requestLatestIncidents() {
		HttpClient httpClient = HttpClient.getInstance();
		// Refused while another sync is active or when offline; the method then returns false and
		// nothing is queued.
		boolean canSync = activeCount == 0 && httpClient.isConnected();
		if (canSync != true) {
			return false;
		}

		Long count = getIncidentCount();

		DateFormat formatter = BaseEntity.getDateFormatWithTimeInGMT();
		Date startDate = Calendar.getInstance().getTime();
		Long lastId = 0L;

		// With stored incidents, the request resumes from the start of the day of the entry at
		// index 0 and its Id; if that Id is 0, the entry at index 1 is used instead. With none
		// stored, the start is the current moment and the Id is 0.
		if (count > 0) {
			IncidentReportEntity report = getReportForDownload(0L, null);
			startDate = DateRangeFilter.DateRanges.startOfDay(report.IncidentDate);
			lastId = report.Id;

			if (AppUtils.objectsEqual(lastId, 0L)) {
				report = getReportForDownload(1L, null);
				startDate = DateRangeFilter.DateRanges.startOfDay(report.IncidentDate);
				lastId = report.Id;
			}
		}

		String uri = "";
		String date = formatter.format(startDate);
		String id = "" + lastId;
		ModuleSyncManager moduleSyncManager = ModuleSyncManager.getInstance();
		Long minLimit = 15L;
		Long maxLimit = 20L;
		Long limitString = moduleSyncManager.getLongSetting("DefaultListRequestLimit", minLimit, maxLimit);

		// The value holds only query parameters and begins with '&', e.g.
		// "&dateFrom=<date>&Id=42&limit=20".
		uri += String.format("&dateFrom=%s&Id=%s&limit=%s", date, id, limitString);

		ValueFlagPair pair = new ValueFlagPair(uri, false);
		ArrayList<ValueFlagPair> values = new ArrayList<>();
		values.add(pair);

		return syncIncidents(values);
	}

	public ArrayList loadEmployeeWorkDetails() {
		ArrayList list = new ArrayList();

		String queryString = IMSEmployeeWorkDetailLookup.selectStatementByDescription();
		Cursor cursor = DatabaseManager.getInstance().rawQuery(queryString);
		try {
			while (cursor.moveToNext()) {
				IMSEmployeeWorkDetailLookup getLog = new IMSEmployeeWorkDetailLookup(cursor);
				list.add(getLog);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Any exception while reading the current location, including a null location, makes this
	 * return false, the same as a US location.
	 */
	public boolean isNonUsLocation() {
		boolean usLocationYN;
		try {
			usLocationYN = LocationManager.getInstance().getCurrentLocation().USLocationYN;
		} catch (Exception e) {
			return false;
		}

		return !usLocationYN;
	}

	/**
	 * First, middle and last name joined by single spaces, missing parts as empty text; callers
	 * trim the result.
	 */
	private String buildCacheKey(String firstName, String middleName, String lastName) {
		return (firstName == null ? "" : firstName) + " " + (middleName == null ? "" : middleName) + " " + (lastName == null ? "" : lastName);
	}

	/**
	 * Builds "<name>-<employeeId>", putting the no-view-permission label in place of each part the
	 * caller may not see. Without an employee description the name is first, middle and last
	 * joined by single spaces, with missing parts as empty text, so a person with no middle name
	 * gives two spaces between first and last. The ID suffix is added only when empEntity has a
	 * non-empty EmployeeID.
	 */
	public String buildEmployeeName(IncidentEmployeeInvolvedEntity entity, EmployeeEntityByLocation empEntity, boolean viewName, boolean viewEmployeeId) {
		StringBuilder builder = new StringBuilder();
		String lblNoViewPermission = LabelManager.getInstance().getLabel("lblNoViewPermission", 15);
		Boolean hasPermission = isEnabled(viewName, entity.CreatedBy);

		if (hasPermission) {
			if (empEntity == null || TextUtils.isEmpty(empEntity.Description)) {
				String firstName = entity.FirstName;
				String middleName = entity.MiddleName;
				String lastName = entity.LastName;

				if (firstName == null) {
					firstName = "";
				}

				if (middleName == null) {
					middleName = "";
				}

				if (lastName == null) {
					lastName = "";
				}

				builder.append(firstName).append(" ").append(middleName).append(" ").append(lastName);
			} else {
				String description = empEntity.Description;
				builder.append(description);
			}
		} else {
			builder.append(lblNoViewPermission);
		}

		if (empEntity != null && !TextUtils.isEmpty(empEntity.EmployeeID)) {
			builder.append("-");
			Boolean hasPermissionID = isEnabled(viewEmployeeId, entity.CreatedBy);
			if (hasPermissionID) {
				builder.append(empEntity.EmployeeID);
			} else {
				builder.append(lblNoViewPermission);
			}
		}

		// When both parts are hidden, "label-label" collapses to a single label.
		String defaultValue = String.format("%s-%s", lblNoViewPermission, lblNoViewPermission);

		if (AppUtils.objectsEqual(builder.toString(), defaultValue)) {
			builder = new StringBuilder();
			builder.append(lblNoViewPermission);
		}

		return builder.toString();
	}

	public void syncImsPermissions() {
		String url = String.format("%s%s", AppConfig.getInstance().getServerUrl(), "/papi/ims/fieldlevelpermissions");

		Logger.tag("IMS Permission Url").log("IMS Permission Url: %s", url);

		HttpClient httpClient = HttpClient.getInstance();
		final ArrayList list = new ArrayList();
		httpClient.downloadStream(url, new HttpClient.DownloadCallback() {
			@Override
			public void onComplete(int statusCode, String result, String errorMessage) {
			}

			@Override
			public void onResponse(int statusCode, InputStream inputStream, String errorMessage) {
				// Only a 200 response is parsed; other statuses and onError leave the stored
				// permissions untouched.
				if (statusCode == 200) {
					InputStreamReader contentReader = new InputStreamReader(inputStream);
					JsonReader jsonReader = new JsonReader(contentReader);

					try {
						jsonReader.beginArray();
						while (jsonReader.hasNext()) {
							jsonReader.beginObject();

							IMSPermissionEntity obj = IMSPermissionEntity.Companion.ParseFromJsonStream(jsonReader);
							jsonReader.endObject();
							list.add(obj);
						}
						jsonReader.endArray();
						jsonReader.close();
					} catch (Exception e) {
						Log.v("Error inserting", "" + e.toString());
					}

					// An empty download returns before the clear, so the existing permissions
					// survive.
					if (list == null || list.size() <= 0) {
						return;
					}

					// The table is cleared and refilled, replacing all rows rather than merging.
					DatabaseManager.getInstance().execSql(IMSPermissionEntity.Companion.getClearStatement());
					Boolean result = DatabaseManager.getInstance().insertAll(list);
					Logger.tag(BbsSyncHelper.syncTag).log("Sync IMS Permission Result: " + result +
							"- " + list.size());
				}
			}
		});
	}

	/**
	 * True only when PersonnelDataPrivacy equals "YES" in any letter case; a missing location or
	 * value gives false.
	 */
	public boolean isPersonnelDataPrivacy() {
		LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();
		if (currentLocation != null) {
			String shouldEncryptStorage = currentLocation.PersonnelDataPrivacy;
			if (shouldEncryptStorage != null) {
				return shouldEncryptStorage.equalsIgnoreCase("YES");
			}
		}
		return false;
	}
    private static final Long yesNoNA_Yes_ID = 1000L;

    private int incidentSettingsSyncRetryCount = 0;

    public void syncImsLookups()
    {
        Log.v(BbsSyncHelper.syncTag, "Sync IMS Lookups started");

        HttpClient apiClient = HttpClient.getInstance();

        // Only one lookup sync can run at a time. The counter is raised before the request and
        // lowered in onComplete, so a call made while a request is in flight, or made while
        // offline, does nothing beyond the start log line.
        if (incidentSettingsSyncRetryCount == 0 && apiClient.isOnline())
        {
            incidentSettingsSyncRetryCount++;

            String formUrl = String.format("%s%s", AppConfig.getInstance().getServerUrl(), "/papi/ims/lookups");

            Log.v(BbsSyncHelper.syncTag, "Sync IMS Lookups URL: " + formUrl);

            apiClient.getStream(formUrl, new HttpClient.DownloadCallback()
            {
                private ArrayList records = new ArrayList<>();

                @Override
                public void onComplete(int httpResCode, String httpResMessage, String clientErrorMessage)
                {
                    // The list read here is the callback's own field, filled in onResponse. The
                    // broadcast is sent only when the HTTP code is 200 and that pass parsed at
                    // least one record. Once the request ends, the counter is lowered on every
                    // path.
                    if (httpResCode == 200)
                    {
                        if (records != null && records.size() > 0)
                        {
                            // Raise notification for sync finished
                            Intent broadcast = new Intent("com.quarivo.module.iims.manager.notification.lookups.updated");

                            Context context = IncidentDataManager.this.context;
                            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                        }
                    }

                    // Request finished, allow another sync
                    incidentSettingsSyncRetryCount = incidentSettingsSyncRetryCount - 1;
                }

                @Override
                public void onResponse(int httpResCode, InputStream httpResStream, String httpContentType)
                {
                    Log.v(BbsSyncHelper.syncTag, "Sync IIMS Lookups: response received.");

                    if (httpResCode == 200)
                    {
                        InputStreamReader r = new InputStreamReader(httpResStream);

                        JsonReader json = new JsonReader(r);
                        try
                        {
                            json.beginObject();

                            while (json.hasNext())
                            {
                                String propertyName = json.nextName();

                                switch (propertyName)
                                {
                                    // Each named array maps to its own entity type, parsed by that
                                    // type's ParseFromJsonStream. The same records list collects
                                    // all of them for the single insert below.
                                    case "Nature":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            NatureLookupEntity record = NatureLookupEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "BodyParts":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IMSBodyPartsLookupEntity record = IMSBodyPartsLookupEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "SignificanceLevels":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            SignificanceLevelsLookupEntity record = SignificanceLevelsLookupEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "EnvHazardClassifications":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IncidentEnvHazardClassificationsEntity record = IncidentEnvHazardClassificationsEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "EnvIncidentTypes":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            EnvIncidentTypeEntity record = EnvIncidentTypeEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "EnvCause":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IncidentEnvCauseEntity record = IncidentEnvCauseEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "PDCause":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IncidentPDCauseEntity record = IncidentPDCauseEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "VehicleNumber":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            VehicleNumberEntity record = VehicleNumberEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "NearMissHazardClassifications":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            NearMissHazardClassificationEntity record = NearMissHazardClassificationEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "NearMissSeverities":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IncidentNearmissSeveritiesLookupEntity record = IncidentNearmissSeveritiesLookupEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "InjuryCause":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            InjuryCauseEntity record = InjuryCauseEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "States":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            StateLookupEntity record = StateLookupEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "NearMissSubIncidentTypes":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IMSSubIncidentTypesLookupEntity record = IMSSubIncidentTypesLookupEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "Departments":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IMSDepartmentHirarchyEntity record = IMSDepartmentHirarchyEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "EmployeeDepartments":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IMSEmployeeHirarchyDeptEntity record = IMSEmployeeHirarchyDeptEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "OccurredDepartments":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IMSOccurredHirarchyDeptEntity record = IMSOccurredHirarchyDeptEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "IncidentSeverities":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IncidentSeverityEntity record = IncidentSeverityEntity.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    case "OutsidePremisesActivities":
                                    {
                                        json.beginArray();
                                        while (json.hasNext())
                                        {
                                            json.beginObject();

                                            IMSEmployeeWorkDetailLookup record = IMSEmployeeWorkDetailLookup.ParseFromJsonStream(json);
                                            json.endObject();

                                            records.add(record);
                                        }
                                        json.endArray();
                                        break;
                                    }
                                    default:
                                    {
                                        // Array names with no dedicated case are stored as generic
                                        // IMSLookupEntity rows, tagged with the code for their
                                        // JSON name. Names without a code are skipped entirely.
                                        Long recordType = IMSLookupEntity.GetCodeForJsonName(propertyName);
                                        if (recordType == null)
                                        {
                                            // Skip lookups that are not stored
                                            json.skipValue();
                                            // This continue applies to the outer property loop, so
                                            // parsing resumes with the next top-level property.
                                            continue;
                                        }

                                        json.beginArray();

                                        // Loop through the records of this lookup type.
                                        while (json.hasNext())
                                        {
                                            json.beginObject();
                                            IMSLookupEntity record = new IMSLookupEntity();

                                            // Loop through the properties of a single record:
                                            // Id, Description and IsActive.
                                            // Ignore any other properties.
                                            record.Type = recordType;
                                            // A record keeps only Id, Description and IsActive.
                                            // Fields missing from the JSON stay unset, apart from
                                            // IsActive, which is defaulted below.
                                            while (json.hasNext())
                                            {
                                                String name = json.nextName();
                                                switch (name)
                                                {
                                                    case "Id":
                                                    {
                                                        record.Id = json.nextLong();
                                                        break;
                                                    }
                                                    case "Description":
                                                    {
                                                        record.Description = json.nextString();
                                                        break;
                                                    }
                                                    case "IsActive":
                                                    {
                                                        record.IsActive = json.nextBoolean();
                                                        break;
                                                    }
                                                    default:
                                                    {
                                                        // Skip properties that are not needed
                                                        json.skipValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            // Set the default value
                                            if(record.IsActive == null)
                                            {
                                                record.IsActive = true;
                                            }

                                            records.add(record);
                                            json.endObject();
                                        }
                                        json.endArray();
                                        break;
                                    }
                                }
                            }

                            json.endObject();

                            json.close();

                        }
                        catch (IOException e)
                        {
                            // An IOException stops parsing but is not rethrown. Records parsed
                            // before the failure stay in the list and are still written below,
                            // where they replace the whole lookup set.
                            e.printStackTrace();
                        }

                        // Now save the results in the database if there are any records
                        if (records != null && records.size() > 0)
                        {
                            Log.v(BbsSyncHelper.syncTag, "Sync IMS Lookups, records prepared for DB: " + records.size());

                            // Remove all records from tables
                            DatabaseManager.getInstance().execSql(IMSLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentEmployeesLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSSupervisorsLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSBodyPartsLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(StateLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(InjuryCauseEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentNearmissSeveritiesLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(NearMissHazardClassificationEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(VehicleNumberEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentPDCauseEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentEnvCauseEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(EnvIncidentTypeEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentEnvHazardClassificationsEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(SignificanceLevelsLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(NatureLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSSubIncidentTypesLookupEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSDepartmentHirarchyEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSOccurredHirarchyDeptEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSEmployeeHirarchyDeptEntity.getClearStatement());
                            DatabaseManager.getInstance().execSql(IMSEmployeeWorkDetailLookup.getClearStatement());
                            DatabaseManager.getInstance().execSql(IncidentSeverityEntity.getClearStatement());

                            // One call inserts records of all the lookup types. The Boolean result
                            // is only logged and changes nothing else.
                            Boolean insertResults = DatabaseManager.getInstance().insertAll(records);

                            Log.v(BbsSyncHelper.syncTag, "Sync IMS Lookups Result of Insert Transaction: " + insertResults);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rewrites the status row and the record-details row of one investigation section. If the
     * section was already marked Complete, its original completion date and user carry over, so
     * saving it again does not move the completion time.
     */
    public void saveInvestigationSection(String entityID, List InvestigationSections, String sectionName, HashMap statusDic,String formUID, String sectionSaveRecordUID)
    {
        InvestigationStatusDetailsEntity table = new InvestigationStatusDetailsEntity();

        ArrayList completedDateArray = new ArrayList();
        ArrayList completedByArray = new ArrayList();

        ArrayList results = getInvestigationStatuses(entityID, sectionName);

        //Get IncidentReport Entity
        IncidentReportEntity incidentEntity = getIncidentReport(entityID);

        // Old status rows are read, and cleared, only when the incident report exists locally.
        // Only the first status row is looked at.
        if(results !=null && results.size() > 0 && incidentEntity != null)
        {
            //Get completed date and completed by of the section
            if(((InvestigationStatusDetailsEntity)results.get(0)).SectionStatus != null && ((InvestigationStatusDetailsEntity)results.get(0)).SectionStatus != "" && (((InvestigationStatusDetailsEntity)results.get(0)).SectionStatus).equals("Complete"))
            {
                completedDateArray.add(((InvestigationStatusDetailsEntity)results.get(0)).CompletedDate);
                completedByArray.add(((InvestigationStatusDetailsEntity)results.get(0)).CompletedBy);
            }

            //Clear existing records in InvestigationStatusDetailsEntity
            InvestigationStatusDetailsEntity.clearRecordByEntity(entityID, sectionName);
        }

        //Save the complete date and complete time
        table.SectionName = sectionName;
        table.ReportEntityId = entityID;

        boolean conditionStatus = false;

        // Saving "Investigation Details" always marks it Complete.
        if(sectionName.equals("Investigation Details"))
        {
            if (completedDateArray.size() > 0)
            {
                table.CompletedDate = (Date)completedDateArray.get(0);
            }
            else
            {
                table.CompletedDate = new Date();
            }

            if (completedByArray.size() > 0)
            {
                table.CompletedBy = (String)completedByArray.get(0);
            }
            else
            {
                // If the section has no earlier completion, the current user becomes the
                // completer. This assumes a user is logged in.
                table.CompletedBy = SecurityProvider.getInstance().getCurrentUser().Id.toString();
            }

            table.SectionStatus = "Complete";
        }
        else if(sectionName.equals("Root Cause Checklist"))
        {
            ModuleSyncManager syncManager = ModuleSyncManager.getInstance();

            //Is root Cause mandatory
            String isRootCauseMandatory = syncManager.getSettingValue("WRAIMS_EVALUATION_MANDATORY_FOR_ALL_CONTRIBUTING_FACTOR", 15L);

            //Get the contributing factors of the form
            ArrayList serializedContributingFactors = getContributingRootCauses(formUID);

            if(serializedContributingFactors != null && serializedContributingFactors.size() > 0 && isRootCauseMandatory != null && statusDic.size() != 0)
            {
                // A setting value other than "0" or "1" leaves conditionStatus false, and
                // SectionStatus is never set.
                if(isRootCauseMandatory.equals("1"))
                {
                    if(statusDic.containsValue("noValue"))
                    {
                        //Not selected root cause items
                        table.SectionStatus = "Incomplete";
                    }
                    else
                    {
                        conditionStatus = true;
                    }
                }

                if(isRootCauseMandatory.equals("0"))
                {
                    if(statusDic.containsValue("true"))
                    {
                        conditionStatus = true;
                    }
                    else
                    {
                        //No items are selected
                        table.SectionStatus = "Incomplete";
                    }
                }
            }
            else
            {
                conditionStatus = true;
            }

            if(conditionStatus)
            {
                if (completedDateArray.size() > 0)
                {
                    table.CompletedDate = (Date)completedDateArray.get(0);
                }
                else
                {
                    table.CompletedDate = new Date();
                }

                if (completedByArray.size() > 0)
                {
                    table.CompletedBy = (String)completedByArray.get(0);
                }
                else
                {
                    table.CompletedBy = SecurityProvider.getInstance().getCurrentUser().Id.toString();
                }

                table.SectionStatus = "Complete";
            }
        }

        //Get investigation record details by selected section
        ArrayList existingRecords = getInvestigationRecordDetails(entityID, sectionName);


        // Details are cleared whenever the query returns a list, even an empty one, so exactly one
        // details row per section remains after the insert.
        if(existingRecords != null)
        {
            //Delete investigation record details entity
            InvestigationRecordDetailsEntity.clearRecordByEntity(entityID, sectionName);
        }

        //Save id of the section
        InvestigationRecordDetailsEntity recordDetails = new InvestigationRecordDetailsEntity();
        recordDetails.FormUID = formUID;
        recordDetails.ReportEntityId = entityID;
        recordDetails.RecordUID = sectionSaveRecordUID;
        recordDetails.SectionName = sectionName;

        // Both rows go in through one insertAll call.
        ArrayList InjuryRecords = new ArrayList();
        InjuryRecords.add(table);

        InjuryRecords.add(recordDetails);

        DatabaseManager db = DatabaseManager.getInstance();
        db.insertAll(InjuryRecords);
    }

    /**
     * A null report is ignored. Otherwise every child collection is reloaded from the database by
     * the report's EntityId, and any values already in those fields are replaced.
     */
    public void loadReportDetails(IncidentReportEntity report)
    {
        if (report != null)
        {
            // Witnesses
            report.witnesses = getWitnessesByReportId(report.EntityId);

            // Action Items
            report.actionItems = getActionItemsByReportId(report.EntityId);

            // Employees involved
            report.employeesInvolved = getEmployeesInvolved(report.EntityId);

            // NearMisses
            report.nearMisses = getNearMiss(report.EntityId);

            // Vehicles

            report.vehicles = getVehicles(report.EntityId);

            report.insuranceInformation = getVehicleInsurancesByReportId(report.EntityId);

            report.propertyDamageInformation = getIncidentPdsByReportId(report.EntityId);

            report.environmentInformation = getEnvironmentsByReportId(report.EntityId);
        }
    }

    /**
     * Returns null when the id is null or no layout row exists. Only the first row is used, and
     * the cursor is closed even if building the entity throws.
     */
    public CommonLayoutEntity getCommonLayout(String incidentReportEntityId)
    {
        CommonLayoutEntity commonLayoutEntity = null;
        if (incidentReportEntityId != null)
        {
            String selectStatement = CommonLayoutEntity.selectSQLStatementForIMSLayoutDetailsByEntityId(incidentReportEntityId);
            Cursor layoutCursor = DatabaseManager.getInstance().rawQuery(selectStatement);
            try
            {
                if (layoutCursor.moveToNext())
                {
                    commonLayoutEntity = new CommonLayoutEntity(layoutCursor);
                }
            }
            finally
            {
                layoutCursor.close();
            }
        }
        return commonLayoutEntity;
    }

    /**
     * Returns 0 when no restriction applies: the feature is off, the report is new, it is not
     * marked confidential, it has no authorised team, or there is no user id. Returns 1 when the
     * user is on the authorised team of a confidential report, and 2 when the user is not on it.
     */
    public Long getConfidentialStatus(IncidentReportEntity incidentReportEntity)
    {
        ModuleSyncManager syncManager = ModuleSyncManager.getInstance();

        // Check the setting for using the confidential feature for IMS
        boolean confidentialSetting = syncManager.getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);

        // Check if the report is marked as Confidential
        boolean confidentialReport = ((incidentReportEntity != null) && (incidentReportEntity.ConfidentialIncidentYN == IncidentDataManager.yesNoNA_Yes_ID.longValue()));

        String currentUserId = SecurityProvider.getInstance().getCurrentUser().Id.toString();

        // Handle new state for YES (confidential incident)
        Long result = 0L;
        ArrayList teamMembers = new ArrayList<>();
        if (confidentialSetting)
        {
            // Confidential allowed
            if(incidentReportEntity == null || incidentReportEntity.EntityId == null)
            {
                // This is a new report
                result = 0L;
            }
            else
            {
                teamMembers = IncidentDataManager.getInstance().getAuthorisedTeamIds(incidentReportEntity.EntityId);
                if(!confidentialReport || teamMembers == null || teamMembers.size() <= 0 || currentUserId == null)
                {
                    // Not confidential or the array of team members is empty
                    result = 0L;
                }
                else
                {
                    // contains() compares with equals, so a match needs the team list to hold
                    // String ids in the same form as Id.toString().
                    Boolean hasAccess = teamMembers.contains(currentUserId);
                    if (hasAccess)
                    {
                        // Confidential report and user is a team member
                        result = 1L;
                    }
                    else
                    {
                        // Confidential report and user is NOT a team member
                        result = 2L;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only a non-null, empty list hides the section. A null list leaves it visible.
     */
    public void setSectionHidden(Section section, ArrayList recordsData)
    {
        //If section is not having array of records,hide the form
        if(recordsData !=null && recordsData.size() <= 0)
        {
            section.hidden = "YES";
        }
        else
        {
            section.hidden = "NO";
        }

    }

    /**
     * Editability follows isNewControl for the record owner, for the case where no user is logged
     * in, and for a non-owner whose report has CanUpdate set. Otherwise the control is only
     * disabled, and its editable flag is left unchanged. incidentReportEntity must be non-null
     * whenever the current user is not the owner.
     */
    public void setControlAccess(ControlAdapter controlAdapter, IncidentReportEntity incidentReportEntity, Control control, String propertyName, boolean isControlDefaultAccess, boolean isNewControl, Long instanceOwnerId)
    {
        // Current user
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();

        if (control != null)
        {
            if (currentUser != null && !AppUtils.objectsEqual(currentUser.Id, instanceOwnerId))
            {
                // The current user is not the owner of this record. But can this user update this record?
                if (incidentReportEntity.CanUpdate)
                {
                    // Yes, user can update
                    control.setEnabled(isNewControl);
                    control.setEditable(isNewControl);
                }
                else
                {
                    // No, user can not update this record, disable the field
                    control.setEnabled(false);
                }
            }
            else
            {
                // The current user is the owner or there is no user
                // logged in
                control.setEnabled(isNewControl);
                control.setEditable(isNewControl);
            }
            // Finally set the view permission
            applyViewPermission(controlAdapter, control, propertyName, !isControlDefaultAccess);
        }
    }

    /**
     * Returns 0 when the description is null or matches no row. Otherwise it returns the first
     * column of the first matching row.
     */
    public Long getIdFromDescription(String description)
    {
        Long result = 0L;
        if (description != null)
        {
            String query = UserByLocationEntity.Companion.getSQLStatementForIdFromDescription(description);
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(query, null);
            try
            {
                if (cursor.moveToNext())
                {
                    result  = cursor.getLong(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The claim status is set to "Submitted". The result is true whenever execSql returns without
     * throwing, so it shows only that the statement was issued.
     */
    public boolean submitInjuryClaim(IncidentInjuryEntity entity)
    {

        boolean status = false;


        String submitStatement = entity.updateInjuryClaimStatusStatement("Submitted");
        DatabaseManager.getInstance().execSql(submitStatement);
        status = true;

        return status;
    }

    public void applyControlState(
            ControlAdapter2 mAdapter,
            IncidentReportEntity singleIncident,
            String controlId,
            boolean editable,
            boolean editMode,
            Long exceptForUserId)
    {
        Control control = mAdapter.findControlById(controlId);
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (control != null) {
            if(user == null || AppUtils.objectsEqual(user.Id, exceptForUserId)) {
                control.setEnabled(editMode);
                control.setEditable(editMode);
            } else {
                // If not owner
                if (singleIncident.CanUpdate) {
                    control.setEnabled(editMode);
                    control.setEditable(editMode);
                }
                else {
                    control.setEnabled(false);
                }
            }
            applyPasswordMask(mAdapter, control,!editable);
        }
    }

    public ArrayList getAssetsByIncidentId(String incidentId) {
        ArrayList logs = new ArrayList();
        String sql = IMSAssetEntity.getSQLStatementListByIncidentID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{incidentId.toString()});
        try {
            while (cursor.moveToNext()) {
                logs.add(new IMSAssetEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    public ArrayList getPotentialSectionIds() {
        ArrayList arrayList = new ArrayList();
        String sql = IncidentNearmissSeveritiesLookupEntity.getSQLStatementForIdsFromDisplayPotentialSectionYN();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    public void updateInvolvedContractorField(IncidentReportEntity singleIncident, String contractorValue) {
        String sql = IncidentEmployeeInvolvedEntity.updateEmployeesInvolvedContractorField(singleIncident.EntityId, contractorValue);
        DatabaseManager.getInstance().execSql(sql);
    }

    public IncidentReportEntity loadIncidentReport(Long reportId, IncidentSearchFilter filter) {
        IncidentReportEntity incidentReport = getReportByIndex(reportId, filter);
        loadReportDetails(incidentReport);
        return incidentReport;
    }

    public ArrayList getActionItemsByReportId(String incidentId) {
        ArrayList arrayList = new ArrayList();
        if (incidentId == null) return null;
        String sql = IMSActionItemEntity.getSQLStatementByReportEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{incidentId});
        try {
            while (cursor.moveToNext()) {
                arrayList.add(new IMSActionItemEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    public ArrayList getBodyPartsByImsEntityId(String imsEntityId) {
        ArrayList arrayList = new ArrayList();
        String sql = IMSBodyPartsEntity.getSQLStatementListByIMSEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{imsEntityId});
        try {
            while (cursor.moveToNext()) {
                arrayList.add(new IMSBodyPartsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    private void removeOptionById(ArrayList<Option> options, String id) {
        for (Iterator<Option> it = options.iterator(); it.hasNext(); ) {
            if (AppUtils.objectsEqual(it.next().id, id)) {
                it.remove();
            }
        }
    }

    public void setSupervisorOption(Control supervisorControl, IncidentEmployeeInvolvedEntity involvedEmployee, boolean addValue) {
        ArrayList<Option> options = supervisorControl.getOptions();
        try {
            if (addValue){
                Option option = new Option();
                option.id = AppUtils.longToString(involvedEmployee.SupervisorID);
                option.title = involvedEmployee.SupervisorName;
                option.value = AppUtils.longToString(involvedEmployee.SupervisorID);
                options.add(option);
                supervisorControl.setOptions(options);
                supervisorControl.setValueId(AppUtils.longToString(involvedEmployee.SupervisorID));
            } else {
                options = supervisorControl.getOptions();
                removeOptionById(options, AppUtils.longToString(involvedEmployee.SupervisorID));
                supervisorControl.setOptions(options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInvolvedForNearMiss(IncidentReportEntity singleIncident, String personInvolved, String contractor) {
        String sql = IncidentEmployeeInvolvedEntity.updateEmployeesInvolvedForNearMiss(singleIncident.EntityId, personInvolved, contractor);
        DatabaseManager.getInstance().execSql(sql);
    }

    public IncidentReportEntity loadNearMissReport(Long incidentId, IncidentSearchFilter filter) {
        IncidentReportEntity nearMissReport = getReportByImsClaimStatus(incidentId, filter);
        loadReportDetails(nearMissReport);
        return nearMissReport;
    }

    public Boolean isMoveAllowed() {
        Boolean result = false;
        if (ObjectCache.getInstance().contains("allow_move")) {
            result = (Boolean) ObjectCache.getInstance().get("allow_move");
        }
        return result;
    }

    public ArrayList getBodyPartsByInjuryId(String imsEntityId) {
        ArrayList arrayList = new ArrayList();
        String sql = IMSBodyPartsEntity.getSQLStatementListByInjuryEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{imsEntityId});
        try {
            while (cursor.moveToNext()) {
                arrayList.add(new IMSBodyPartsEntity(cursor));
            }
        } finally {
            cursor.close();
        }

        return arrayList;
    }

    public void setLocationSupervisorOption(Control supervisorControl, EmployeeEntityByLocation data, boolean addValue) {
        ArrayList<Option> options = supervisorControl.getOptions();
        try {
            if (addValue){
                Option option = new Option();
                option.id = AppUtils.longToString(data.SupervisorID);
                option.title = data.SupervisorName;
                option.value = AppUtils.longToString(data.SupervisorID);
                options.add(option);
                supervisorControl.setOptions(options);
                supervisorControl.setValueId(AppUtils.longToString(data.SupervisorID));
            } else {
                options = supervisorControl.getOptions();
                removeOptionById(options, AppUtils.longToString(data.SupervisorID));
                supervisorControl.setOptions(options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInvolvedOtherContractorField(IncidentReportEntity singleIncident, String contractorValue) {
        String sql = IncidentEmployeeInvolvedEntity.updateEmployeesInvolvedOtherContractorField(singleIncident.EntityId, contractorValue);
        DatabaseManager.getInstance().execSql(sql);
    }

    private Boolean incidentTypeChanged = false;

    /**
     * Set when the user changes the incident types of a report; isTransferPending reads it, and
     * the report screens read it as the move to the type's detail screens (see setAllowMove).
     */
    public void setIncidentTypeChanged(Boolean changed) {
        incidentTypeChanged = changed;
        setAllowMove(changed);
    }

    /**
     * A transfer is pending once the incident types were changed on the form.
     */
    public boolean isTransferPending(IncidentReportEntity report) {
        return AppUtils.isTrue(incidentTypeChanged);
    }

    /**
     * The move was approved when moving is allowed (see setAllowMove).
     */
    public boolean isTransferApproved() {
        return isMoveAllowed();
    }

    // Each section applies when the user may see it; the same permissions as setShowFlags.
    public Boolean isNearMissApplicable() {
        return SecurityProvider.getInstance().hasPermission(156002L, 15L, 156000L);
    }

    public Boolean isInjuryApplicable() {
        return SecurityProvider.getInstance().hasPermission(612L, 15L, 156000L);
    }

    public Boolean isVehicleApplicable() {
        return SecurityProvider.getInstance().hasPermission(154001L, 15L, 156000L);
    }

    public Boolean isEnvironmentApplicable() {
        return SecurityProvider.getInstance().hasPermission(232L, 15L, 156000L);
    }

    public Boolean isPropertyApplicable() {
        return SecurityProvider.getInstance().hasPermission(249L, 15L, 156000L);
    }

    /**
     * Clears the control's value and values list, as clearControlValues does for a list of keys.
     */
    public void clearControl(Control control) {
        control.setValueId(null);
        if (control.getValuesList() != null) {
            control.setValuesList(null);
        }
    }

    /**
     * A report is valid for a claim once it exists and has been saved.
     */
    public boolean isReportValid(IncidentReportEntity report) {
        return report != null && report.EntityId != null && AppUtils.isTrue(report.Saved);
    }

    /**
     * True when an injury of the report being edited ("incident_report_1") has its claim submitted
     * (ClaimStatus "Submitted", as the claim screens test it).
     */
    public boolean isClaimSubmitted() {
        IncidentReportEntity report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
        if (report != null && report.EntityId != null) {
            for (Object o : getInjuriesWithAndWithoutReport(report.EntityId)) {
                if ("Submitted".equalsIgnoreCase(((IncidentInjuryEntity) o).ClaimStatus)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The detail-report (investigation) records stored for a report.
     */
    public ArrayList getDetailReports(String reportEntityId) {
        ArrayList result = new ArrayList();
        String sql = String.format("select * from %s where %s=?", InvestigationRecordDetailsEntity.TABLE_NAME, InvestigationRecordDetailsEntity.COLUMN_REPORT_ENTITY_ID);
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{reportEntityId});
        try {
            while (cursor.moveToNext()) {
                result.add(new InvestigationRecordDetailsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
