package app.incident2;

import app.controls.adapter.ControlAdapter;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import com.quarivo.mobilepro.data.common.UserByLocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.EnvIncidentTypeEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSDepartmentHirarchyEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeHirarchyDeptEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeWorkDetailLookup;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSOccurredHirarchyDeptEntity;
import com.quarivo.mobilepro.data.iims.IMSSubIncidentTypesLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSSupervisorsLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeesLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvHazardClassificationsEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearmissSeveritiesLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.data.iims.InvestigationRecordDetailsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationStatusDetailsEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.data.iims.NearMissHazardClassificationEntity;
import com.quarivo.mobilepro.data.iims.SignificanceLevelsLookupEntity;
import com.quarivo.mobilepro.data.iims.StateLookupEntity;
import com.quarivo.mobilepro.data.iims.VehicleNumberEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.AppConfig;
import app.core.HttpClient;
import app.core.DatabaseManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;

/**
 * Manages incident data on the device: it syncs the IMS lookup tables from the server, saves the
 * state of investigation sections, works out confidential access, and sets control and section
 * visibility for the incident forms. A single instance is created when the class loads.
 */
public class IncidentDataManager extends BbsSyncHelper
{
    private static final Long DEFAULT_SEVERITY_ID = 1001L;
    private static final Long yesNoNA_Yes_ID = 1000L;

    private static IncidentDataManager instance = new IncidentDataManager();

    private Context context = null;

    private int incidentSettingsSyncRetryCount = 0;

    public ArrayList cachedRecords = new ArrayList();

    private Date lastSyncDate;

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

                            Context context = IncidentDataManager.getContext(IncidentDataManager.this);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                        }
                    }

                    // Request finished, allow another sync
                    IncidentDataManager.setRetryCount(IncidentDataManager.this, IncidentDataManager.getRetryCount(IncidentDataManager.this) - 1);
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

}
