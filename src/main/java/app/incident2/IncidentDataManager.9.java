package app.incident2;

import app.capa.actionitem.ActionItemDetailFragment;
import android.content.Intent;
import android.util.Log;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentHazardousMaterialsEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.TrafficConditionsEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.data.iims.WeatherConditionsEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.ui.main.MainFragment;

import app.core.AppConfig;
import app.core.AttachmentProvider;
import app.core.HttpClient;
import app.core.DatabaseManager;
import app.core.LabelManager;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;

/**
 * Sync helper for incident data. It fetches incidents from the server, maps the JSON into entities
 * and saves them in one batch.
 */
public class IncidentDataManager extends BbsSyncHelper
{

    private static final Long DEFAULT_SEVERITY_ID = 1001L;
    /**
     * Created eagerly when the class loads; callers reach it through getInstance.
     */
    private static IncidentDataManager instance = new IncidentDataManager();
    private boolean processing = false;
    private int count = 0;
    private boolean loaded = false;
    public ArrayList records = new ArrayList();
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
                LocalBroadcastManager.getInstance(IncidentDataManager.getContext(IncidentDataManager.this)).sendBroadcast(addAttachmentIntent);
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
                                    DatabaseManager.getInstance().executeStatement(CalendarActionItemEntity.deleteActionItemBySourceEntityIdStatement(questionnaireMaintenance.EntityId));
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
                                            incidentEmployeeInvolvedEntity.TotalName = IncidentDataManager.buildCacheKey(IncidentDataManager.this, incidentEmployeeInvolvedEntity.FirstName, incidentEmployeeInvolvedEntity.MiddleName,incidentEmployeeInvolvedEntity.LastName).trim();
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
                                        DatabaseManager.getInstance().executeWithArgs(clearSQLStatement, new String[]{String.valueOf(questionnaireMaintenance.EntityId)});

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
                                        DatabaseManager.getInstance().executeWithArgs(clearSQLStatement, new String[]{String.valueOf(questionnaireMaintenance.EntityId)});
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
                                        DatabaseManager.getInstance().executeWithArgs(clearSQLStatement, new String[]{String.valueOf(questionnaireMaintenance.EntityId)});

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
                        result = DatabaseManager.getInstance().saveAll( latestQuestionnaireMaintenance );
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
}
