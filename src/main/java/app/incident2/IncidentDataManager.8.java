package app.incident2;

import android.database.Cursor;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.FieldMappings;
import com.quarivo.mobilepro.data.iims.IMSSubIncidentTypesLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityDetailsEntity;
import com.quarivo.mobilepro.data.iims.IncidentSubTypeSeverityConfigsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationConfigurationsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationRecordDetailsEntity;
import com.quarivo.mobilepro.data.iims.InvestigationStatusDetailsEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLinkIncTypesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.HttpClient;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import com.google.gson.stream.JsonReader;

/**
 * Adds incident investigation bookkeeping and incident sync requests on top of BbsSyncHelper.
 */
public class IncidentDataManager extends BbsSyncHelper {

    private static final Long DEFAULT_SEVERITY_ID = 1001L;

    private Date lastSyncDate;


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
                if (isRecordClear && objRecordDetailsUID != "" && investigationDetails.size() > 0) {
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
}
