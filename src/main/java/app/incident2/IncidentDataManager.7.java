package app.incident2;

import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.DateRangeFilter;
import app.core.HttpClient;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import app.events.EventDispatcher;
import app.res2.ResourceIds;
import app.util.AppUtils;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AssetLookupEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.ContributingRootCauseConfigEntity;
import com.quarivo.mobilepro.data.iims.EnvIncidentTypeEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentHazardousMaterialsEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentSeverityDetailsEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.InvestigationRecordDetailsEntity;
import com.quarivo.mobilepro.data.iims.TrafficConditionsEntity;
import com.quarivo.mobilepro.data.iims.WeatherConditionsEntity;
import com.quarivo.mobilepro.data.iims.WitnessChanged;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class IncidentDataManager extends BbsSyncHelper {

    private static final Long DEFAULT_WITNESS_STATUS_TYPE_ID = 1001L;

    private boolean forceSync = false;
    private Date lastSyncDate;


    public ArrayList getEmployeesInvolved2(String reportId) {
        ArrayList list = new ArrayList();
        DatabaseManager dm = DatabaseManager.getInstance();

        Cursor dataCursor = dm.rawQueryWithArgs(IncidentEmployeeInvolvedEntity.getEmployeesInvolvedByReportEntityId(), new String[]{reportId});
        while (dataCursor.moveToNext()) {
            IncidentEmployeeInvolvedEntity entity = new IncidentEmployeeInvolvedEntity(dataCursor);
            list.add(entity);

        }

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
            EventDispatcher.getDefault().post(new WitnessChanged());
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

                ent = getBodyPartLookup(bodyPartId);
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
                IMSBodyPartsLookupEntity ent = getBodyPartLookup(bodyPartId);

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


}
