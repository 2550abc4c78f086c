package app.incident2;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSAuthorisedTeamEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.AppConfig;
import app.core.ObjectCache;
import app.core.HttpClient;
import app.core.DatabaseManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import app.core.SecureSettings;
import logging.Logger;
import java.util.ArrayList;
import java.util.Date;

public class IncidentDataManager extends BbsSyncHelper
{   
	/**
	 * Used as the default for the YN-style fields below, and as the true branch in
	 * createPropertyDamage.
	 */
	private static final Long DEFAULT_SEVERITY_ID = 1001L;
	
	private static final Long CONFIDENTIAL_VALUE = 1000L;
	
	private static IncidentDataManager instance = new IncidentDataManager();
	
	private Context context;
	
	private int retryCount2 = 0;
	private int broadcastCode = 0;

	private Date lastSyncDate;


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

	// Visibility permissions for each incident section
	private void setShowFlags(IncidentReportEntity report) {

		report.showNmYN = SecurityProvider.getInstance().hasPermission(156002L, 15L, 156000L);
		report.showInYN = SecurityProvider.getInstance().hasPermission(612L, 15L, 156000L);
		report.showVehYN = SecurityProvider.getInstance().hasPermission(154001L, 15L, 156000L);
		report.showEnIN = SecurityProvider.getInstance().hasPermission(232L, 15L, 156000L);
		report.showPdYN = SecurityProvider.getInstance().hasPermission(249L, 15L, 156000L);
	}
	
	public IncidentReportEntity loadNewIncidentReport(Long reportTypeId, FormItemHolderBase holder) {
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
			Cursor envCauseCursor = DatabaseManager.getInstance().rawQuery(envCauseSql, new String[]{envCause.toString()});	
			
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
		DatabaseManager.getInstance().execute(statement);
	}

	public IncidentReportEntity loadIncidentReportDetail(Long reportTypeId, FormItemHolderBase holder) {
		IncidentReportEntity incidentReportEntity = getReportByDetailReportStatus(reportTypeId, holder);
		loadReportDetails(incidentReportEntity);
		return incidentReportEntity;
	}

	public ArrayList getAuthorisedTeams(String entityId) {
		ArrayList result = new ArrayList();

		if(entityId != null)
		{
			String statement = IMSAuthorisedTeamEntity.getSQLStatementListByReportEntityId();
			Cursor cursor = DatabaseManager.getInstance().rawQuery(statement, new String[]{entityId});	
			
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
		Cursor cursor = DatabaseManager.getInstance().rawQuery(statement, new String[]{reportEntityId	});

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
		DatabaseManager.getInstance().execute(statement);
	}

	public ArrayList getEmployeesInvolved(String entityId) {
		ArrayList list = new ArrayList();
		Cursor cursor = DatabaseManager.getInstance().rawQuery(IncidentEmployeeInvolvedEntity.selectStatementByReportEntityId(),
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
						Cursor cursor = DatabaseManager.getInstance().query(statement);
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
		DatabaseManager.getInstance().execute(IncidentWitnessEntity.updateReportIdForNewWitness(report.EntityId, report.Id));
	}

	public IncidentInjuryEntity getInjury(String employeeEntityId) {
		String statement = IncidentInjuryEntity.selectStatementByEmployeeEntityId();
		Cursor cursor = DatabaseManager.getInstance().rawQuery(statement, new String[] {employeeEntityId});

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
		Cursor cursor = DatabaseManager.getInstance().rawQuery(statement, new String[] {reportEntityId});

		try {
			// At most one near miss is read, so the list has size 0 or 1.
			if(cursor.moveToNext()) {
				IncidentNearMissEntity entity = new IncidentNearMissEntity(cursor);

				entity.bodyParts = getBodyPartsByInjuryId(entity.EntityId);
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
		DatabaseManager.getInstance().execute(statement);
		return true;
	}

	public ArrayList getVehicles(String reportEntityId) {
		ArrayList list = new ArrayList();

		String selectStatementByReportEntityId = IncidentVehicleEntity.selectStatementByReportEntityId();

		Cursor cursor = DatabaseManager.getInstance().rawQuery(selectStatementByReportEntityId, new String[] {reportEntityId});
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
			Cursor cursor = DatabaseManager.getInstance().query(IMSBodyPartsLookupEntity.listStatementById(id));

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
			Cursor cursor = DatabaseManager.getInstance().query(InjuryCauseEntity.listStatementById(id));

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
		return SecurityProvider.getInstance().hasPermission(SecureSettings.MODULE_ID,11L, SecureSettings.MODULE_ID);
	}

	public boolean hasContainsOtherBodyPart(ArrayList bodyParts) {
		// Null or empty input returns false without running a query.
		if(bodyParts == null || bodyParts.size() == 0) {
			return false;
		}
		long current = 0L;
		Cursor cursor = DatabaseManager.getInstance().query(IMSBodyPartsLookupEntity.countStatementForContainsOtherYN(bodyParts));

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

		Cursor injuryCursor = DatabaseManager.getInstance().rawQuery(selectStatementByWithAndWithoutReportEntityId, new String[] {reportEntityId});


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
}
