package app.incident2;

import app.capa.actionitem.ActionItemDetailFragment;

import app.res2.DrawableRes;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.quarivo.mobilepro.dap.DapSummaryService;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSAuthorisedTeamEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentHazardousMaterialsEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityDetailsEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.InvestigationRecordDetailsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationStatusDetailsEntity;
import com.quarivo.mobilepro.data.iims.TrafficConditionsEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.data.iims.WeatherConditionsEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.AttachmentProvider;
import app.core.HttpClient;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.LocationResetManager;
import app.core.SecureSettings;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * Pulls incident reports and all their child sections from the server and stores them locally.
 */
public class IncidentDataManager  extends BbsSyncHelper {


    /**
     * Single shared instance created eagerly when the class loads.
     */
    private static IncidentDataManager instance = new IncidentDataManager();

    private boolean initialized = false;

    private Context context = null;

    private int syncCount = 0;
    private int pendingCount = 0;
    private boolean refreshing = false;
    public ArrayList records = new ArrayList<>();

    private Date lastSyncDate;
    private static final Long DEFAULT_SEVERITY_ID = 1001L;
    private static final Long CONFIDENTIAL_VALUE = 1000L;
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
                    LocationResetManager.SyncStatusHolder.getInstance().getActiveSyncCount().getAndIncrement();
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
                                                        String tName = IncidentDataManager.buildCacheKey(IncidentDataManager.this, employeeObj.FirstName, employeeObj.MiddleName, employeeObj.LastName);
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
                                if (vfp.isFlag()) {
                                    if (transactResult) {
                                        // The same date is kept both on the manager and in secure
                                        // settings under "lastSyncAIMS".
                                        IncidentDataManager.setLastSyncDate(IncidentDataManager.this, syncDate);
                                        SecureSettings.getInstance().putDate("lastSyncAIMS", syncDate);
                                    }
                                }
                                // Listeners get this after each OK response and again from
                                // onFinished, so they may see it twice for one request.
                                LocalBroadcastManager.getInstance(IncidentDataManager.getContext(IncidentDataManager.this)).sendBroadcast(intent);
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
                                LocalBroadcastManager.getInstance(IncidentDataManager.getContext(IncidentDataManager.this)).sendBroadcast(intentListDone);
                            }
                            // Balances the increment made for this request before it was sent.
                            LocationResetManager.SyncStatusHolder.getInstance().getActiveSyncCount().getAndDecrement();
                            LocalBroadcastManager.getInstance(IncidentDataManager.getContext(IncidentDataManager.this)).sendBroadcast(intent);
                        }
                    });
                }
                return true;
            }
	    }
        return false;
    }

}
