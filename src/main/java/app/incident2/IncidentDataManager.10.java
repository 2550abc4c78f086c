package app.incident2;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSAuthorisedTeamEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeWorkDetailLookup;
import com.quarivo.mobilepro.data.iims.IMSPermissionEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentHazardousMaterialsEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentSubTypeSeverityConfigsEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.data.iims.NearMissHazardClassificationEntity;
import com.quarivo.mobilepro.data.iims.TrafficConditionsEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.data.iims.WeatherConditionsEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.AppConfig;
import app.core.DateRangeFilter;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.LookupSyncManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import logging.Logger;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class IncidentDataManager extends BbsSyncHelper {
	private static final Long DEFAULT_ID = 1001L;
	/**
	 * Created eagerly when the class loads; getInstance() returns this shared object.
	 */
	private static IncidentDataManager instance = new IncidentDataManager();
	private Context context = null;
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

		String queryString = IncidentSubTypeSeverityConfigsEntity.getDetails(organizationId, organizationId, severityID);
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
					LocalBroadcastManager.getInstance(IncidentDataManager.getContext(IncidentDataManager.this)).sendBroadcast(intent);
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
			IncidentReportEntity report = getIncidentImpl(0L);
			startDate = DateRangeFilter.DateRanges.startOfDay(report.IncidentDate);
			lastId = report.Id;

			if (AppUtils.objectsEqual(lastId, 0L)) {
				report = getIncidentImpl(1L);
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
					DatabaseManager.getInstance().execute(IMSPermissionEntity.Companion.getClearStatement());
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
}
