/*
 * Converts one incident report between a SQLite row in the incidentreport table, a Gson stream
 * from the server, an org.json object and an Android Parcel, and carries the report's child lists
 * (witnesses, near misses, employees, vehicles, assets and more) beside the row fields.
 * ParseFromJsonStream reads server payloads one field at a time. IncidentReportEntitySerializer
 * builds the outgoing JSON: it drops nulls, fills defaults and de-duplicates several child lists
 * in place. The static methods return SQL text for the schema, paging, counting and updates, and
 * each method that takes an index fetches exactly one row through limit 1 offset index.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * getValues and getColumnsWithTypeArray must agree on column names.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import app.util.TimeValue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;

import app.core.DatabaseManager;
import app.core.LanguageManager;
import app.core.SecureSettings;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.incident2.IncidentSearchFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every column of one report as a public boxed field, so null means "not set" to the JSON
 * serializer and the Parcel code. The ArrayList fields start empty and hold child records that are
 * not columns of this table.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class IncidentReportEntity extends BaseSyncEntity implements Parcelable {

	// Log tag written each time ParseFromJsonStream finishes reading one of the child arrays.
	public static final String TAG = "IncidentReportEntity";

	public static final String CODE_ENVIRONMENT = "1016";
	public static final String CODE_NEAR_MISS = "1008";
	public static final String CODE_INJURY = "1013";
	public static final String CODE_PROPERTY = "1017";
    public static final String CODE_VEHICLE = "1018";
	public static final String CODE_GENERAL_LIABILITY = "1019";

	// Key under which the serializer sends summaryAttachments; the key is written only when that
	// list has at least one entry.
	public static final String JSON_SUMMARY_ATTACHMENTS_KEY = "SummaryAttachments";

	/* Below keys are for JSON SERIALIZATION AND DESERIALIZATION */
	public static final String JSON_WCC_ATTACHMENTS_KEY = "WCCAttachments";

	// Table name shared by every SQL builder, the sort index, the delete trigger and getTableName,
	// so changing it changes all of them together.
	public static final String TABLE_NAME = "incidentreport";
	public static final String ENTITY_INJURY_ILLNESS = "InjuryIllness";
	// Column constants double as JSON keys in the org.json constructor, so each one must match
	// both the database column and the server field name.
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_LOCATION_ID = "LocationID";
	public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
	public static final String COLUMN_INCIDENT_ID = "IncidentID";
	public static final String COLUMN_INCIDENT_TITLE = "IncidentTitle";
	public static final String COLUMN_NEAR_MISS = "NearMiss";
	public static final String COLUMN_INJURY = "Injury";
	public static final String COLUMN_ENVIRONMENT = "Environment";
	public static final String COLUMN_PROPERTY = "Property";
	public static final String COLUMN_VEHICLE = "Vehicle";
	public static final String COLUMN_GENERAL_LIABILITY = "GeneralLiability";
	public static final String COLUMN_INCIDENT_DATE = "IncidentDate";
	public static final String COLUMN_TIME_UNDETERMINED = "TimeUndetermined";
	// The constant name and the column text differ; the value stored here is the SeriousSeviority
	// field, and the stream parser and the serializer use the same IncidentSeverityYN key for it.
	public static final String COLUMN_SERIOUS_SEVIORITY = "IncidentSeverityYN";
	public static final String COLUMN_SEVERITY_ID = "IncidentSeverityID";
	public static final String COLUMN_ACTUAL_SEVERITY_ID = "ActualSeverityID";
	public static final String COLUMN_IS_SINGLE_RECORD = "IsSingleRecord";
	public static final String COLUMN_INCIDENT_TIME = "IncidentTime";
	public static final String COLUMN_INCIDENT_STATUS = "IncidentStatus";
	public static final String COLUMN_INCIDENT_LOCK_STATUS = "IncidentLockYN";
	public static final String COLUMN_DAY_OF_WEEK = "DayOfWeek";
	public static final String COLUMN_WORK_SHIFT_ID = "WorkShiftID";
	public static final String COLUMN_TIME_WORK_DAY_BEGAN = "TimeWorkDayBegan";
	public static final String COLUMN_INCIDENT_DESCRIPTION = "IncidentDescription";
	public static final String COLUMN_COMPANY_PREMISES_YN = "CompanyPremisesYN";
	public static final String COLUMN_PREMISES_ADDRESS = "PremisesAddress";
	public static final String COLUMN_PREMISES_CITY = "PremisesCity";
	public static final String COLUMN_PREMISES_COUNTY = "PremisesCounty";
	public static final String COLUMN_PREMISES_STATE = "PremisesState";
	public static final String COLUMN_PREMISES_COUNTRY= "PremisesCountry";
	public static final String COLUMN_PREMISES_ZIP= "PremisesZip";
	public static final String COLUMN_DEPARTMENT_ID = "DepartmentID";
	public static final String COLUMN_OCCURED_DEPARTMENT_ID = "OccurredDepartmentID";
	public static final String COLUMN_LOCATION_OF_INJURY_SCENE= "LocationOfInjuryScene";
	public static final String COLUMN_EMPLOYEE_INVOLVED_YN = "EmployeeInvolvedYN";
	public static final String COLUMN_DATE_REPORTED_TO_EMPLOYER = "DateReportedToEmployer";
	public static final String COLUMN_TIME_REPORTED_TO_EMPLOYER = "TimeReportedToEmployer";
	public static final String COLUMN_WITNESS_YN = "WitnessYN";
	public static final String COLUMN_NO_OF_WITNESS = "NoofWitness";
	public static final String COLUMN_DETAIL_REPORT_STATUS = "DetailReportStatus";
	public static final String COLUMN_INVESTIGATION_REPORT_STATUS = "InvestigationReportStatus";
	public static final String COLUMN_CAN_UPDATE = "CanUpdate";
	public static final String COLUMN_CAN_DELETE = "CanDelete";
	public static final String COLUMN_CAN_VIEW = "CanView";
	public static final String COLUMN_EDIT_COMPLETE = "CanEditCompleteReport";
	public static final String COLUMN_LANGUAGE_CODE = "LanguageCode";
	public static final String COLUMN_MSHA = "MSHAYN";
	public static final String COLUMN_DEFAULT_CAPA_YN= "DefaultCAPAYN";
	public static final String COLUMN_SIGNIFICANCE_ID = "SignificanceID";
	public static final String COLUMN_SOURCE_ID = "SourceID";
	public static final String COLUMN_SHOW_VEHICLE_CLAIM_YN = "ShowVehicleClaimYN";
	public static final String COLUMN_SUBMIT_VEHICLE_CLAIM_YN = "SubmitVehicleClaimYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN = "AttachmentsInjYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_NM_YN = "AttachmentsNMYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_ENV_YN = "AttachmentsEnvYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_PD_YN = "AttachmentsPDYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_VEH_YN = "AttachmentsVehYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN_COMPLETE_REPORT = "AttachmentsInjCompleteReportYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_NM_YN_COMPLETE_REPORT= "AttachmentsNMCompleteReportYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_ENV_YN_COMPLETE_REPORT = "AttachmentsEnvCompleteReportYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_PD_YN_COMPLETE_REPORT = "AttachmentsPDCompleteReportYN";
	public static final String COLUMN_PERMISSION_ATTACHMENTS_VEH_YN_COMPLETE_REPORT = "AttachmentsVehCompleteReportYN";
	public static final String COLUMN_SHOW_VEHYN = "ShowVehYN";
	public static final String COLUMN_SHOW_INYN = "ShowInjYN";
	public static final String COLUMN_SHOW_PDYN = "ShowPDYN";
	public static final String COLUMN_SHOW_NMYN = "ShowNMYN";
	public static final String COLUMN_SHOW_ENVYN = "ShowEnvYN";
	public static final String COLUMN_INVESTIGATION_QUESTION_STATUS_REPORT = "InvestigationDetailQuestionStatus";
	public static final String COLUMN_ASSET_INVOLVED_YN = "AssetInvolvedYN";
	public static final String COLUMN_OUTSIDE_PREMISES_ACTIVITY_ID = "OutsidePremisesActivityId";
	public static final String COLUMN_CONTRACTOR_INVOLVED_YN = "ContractorInvolvedYN";
	public static final String COLUMN_CONTRACTOR_ID = "ContractorID";
	public static final String COLUMN_CONTRACTOR_NAME = "ContractorName";
	public static final String COLUMN_OTHER_CONTRACTOR_NAME = "OtherContractorName";
	public static final String COLUMN_CONTRACTOR_DETAILS = "ContractorDetails";
	public static final String COLUMN_CONTRACTOR_TRAINED_YN = "ContractorTrainedYN";
	public static final String COLUMN_CONFIDENTIAL_INCIDENT_YN = "ConfidentialIncidentYN";

	// Descending IncidentDate index with nocase collation, the same collate nocase desc form used
	// by the ordering of the index-based paging statements.
	public static final String CREATE_INDEX_INCIDENT_REPORT_DEFAULT_SORT_ORDER_INDEX = "create index if not exists IncidentReportDefaultSortOrderIndex on " + TABLE_NAME + " (" + COLUMN_INCIDENT_DATE + " collate nocase desc)";
	// After each report row is deleted, SQLite removes the child rows whose ReportEntityId
	// (OwnerEntityId for attachments) equals the deleted row's EntityId. Deleting through
	// deleteByEntityIdStatement, removeNotVisibleRecords or getClearStatement therefore clears
	// those children as well. A new child table keyed on the report needs its own delete here, or
	// its rows outlive the report.
	public static final String CREATE_TRIGGER_INCIDENT_REPORT_ON_DELETE = "create trigger if not exists " + "incidentreportdelete after delete on " + TABLE_NAME + " for each row " + "begin " + "delete from " + "attachments" + " where " + "OwnerEntityId" + "=old." + "EntityId" + ";" + "delete from " + "imsemployeeinvolved" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "incidentwitness" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "incidentnearmiss" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "imsactionitems" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "incidentVehicle" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "imsVehicleInsuranceInformation" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "incidentPDDetails" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "IMSAssets" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";" + "delete from " + "incidentEnvironmentDetails" + " where " + "ReportEntityId" + "=old." + "EntityId" + ";"+ "delete from " + "IMSAuthorisedTeamEntity" + " where " + "ReportEntityID" + "=old." + "EntityId" + ";" + "end";

	// Lets Android rebuild reports from a Parcel; createFromParcel passes the parcel to the
	// protected Parcel constructor, which must read values in the same order writeToParcel wrote
	// them.
	public static final Parcelable.Creator<IncidentReportEntity> CREATOR = new Parcelable.Creator<IncidentReportEntity>() {
		@Override
		public IncidentReportEntity createFromParcel(Parcel source) {
			return new IncidentReportEntity(source);
		}

		@Override
		public IncidentReportEntity[] newArray(int size) {
			// Array factory that the Parcel framework calls for typed arrays; every element starts
			// as null.
			return new IncidentReportEntity[size];
		}
	};

	/**
	 * Serializer is used to make JSON with child objects for incidentreport table.<br/>
	 *
	 */

		public static class ReportsWithChildObjectsSerializer implements JsonSerializer<ReportWithChildObjects>  {

		/**
		 * Starts from whatever the context produces for the report, then adds NearMissDetails,
		 * EmployeeDetails and WitnessDetails arrays built from the holder's lists. JsonObject.add
		 * overwrites, so these replace any same-named keys the report's own serialization
		 * produced. Each child must serialize to a JSON object, because the results are cast to
		 * JsonObject, and none of the holder's lists may be null, because they are iterated
		 * directly.
		 */
		@Override
		public JsonElement serialize(ReportWithChildObjects obj, Type type,
				JsonSerializationContext context) {
			// The report goes through the context, so it gets whichever adapter this Gson instance
			// has registered for IncidentReportEntity.
			JsonElement result = context.serialize(obj.entity);
			JsonArray nearmissEntities = new JsonArray();
			JsonArray bodyParts = new JsonArray();
			JsonArray employeesEntities = new JsonArray();
			JsonArray witnessEntities = new JsonArray();
			JsonArray actionItemsEntity = new JsonArray();
			JsonObject nearmiss;

			// Body parts are serialized once, before the near-miss loop, so the finished array can
			// be attached to each near miss.
			for (IMSBodyPartsEntity item :  obj.bodyParts) {
				bodyParts.add(context.serialize(item));
			}
			for (IncidentNearMissEntity item : obj.nearmissEntities){
				// every near miss gets the same array of all body parts
				nearmiss = (JsonObject)context.serialize(item);
				// The same JsonArray instance is attached to every near miss, so any later change
				// to it shows under all of them. With two near misses and three body parts, both
				// near misses carry the identical three-element array.
				nearmiss.add("BodyParts", bodyParts);
				// ParentUid is stripped from each serialized near miss, so it never reaches the
				// outgoing payload.
				if( nearmiss.has("ParentUid")) {
					nearmiss.remove("ParentUid");
				}
				nearmissEntities.add(nearmiss);
			}
			for (IncidentWitnessEntity item : obj.witnessEntities){
				witnessEntities.add((JsonObject)context.serialize(item));
			}

			for (IncidentEmployeeInvolvedEntity item : obj.employeesEntities){
				employeesEntities.add((JsonObject)context.serialize(item));
			}
			for (IMSActionItemEntity item : obj.actionItemEntities){
				actionItemsEntity.add((JsonObject)context.serialize(item));
			}

			// This cast requires the report to serialize as a JSON object. A null entity
			// serializes to JsonNull and fails here.
			JsonObject r = (JsonObject)result;
			r.add("NearMissDetails", nearmissEntities);
			r.add("EmployeeDetails", employeesEntities);
			r.add("WitnessDetails", witnessEntities);
			// Action items are attached only when the serialized report carries DefaultCAPAYN as
			// true. The report JSON must contain a boolean DefaultCAPAYN value for this check to
			// run.
			if(r.get("DefaultCAPAYN").getAsBoolean()){
				r.add("ActionItemDetails", actionItemsEntity);
			}

			return result;
		}
	}

	// Holds the report and its lists by reference without copying, so whatever the caller changes
	// before serialization is what gets sent.
	public static class ReportWithChildObjects {
		private IncidentReportEntity entity;
		private ArrayList<IncidentNearMissEntity> nearmissEntities;
		private ArrayList<IMSBodyPartsEntity> bodyParts;
		private ArrayList<IncidentWitnessEntity> witnessEntities;
		private ArrayList<IncidentEmployeeInvolvedEntity> employeesEntities;
		private ArrayList<IMSActionItemEntity> actionItemEntities;


		/**
		 * All six arguments are stored as given. The serializer reads every list without a null
		 * check, so each list must be non-null and empty when there are no children.
		 */
		public ReportWithChildObjects(IncidentReportEntity entity, ArrayList<IncidentNearMissEntity> nearmissEntities, ArrayList<IMSBodyPartsEntity> bodyParts,
									  ArrayList<IncidentWitnessEntity> witnessEntities, ArrayList<IncidentEmployeeInvolvedEntity> employeesEntities,
									  ArrayList<IMSActionItemEntity> actionItemEntities){
			this.entity = entity;
			this.nearmissEntities = nearmissEntities;
			this.bodyParts = bodyParts;
			this.witnessEntities = witnessEntities;
			this.employeesEntities = employeesEntities;
			this.actionItemEntities = actionItemEntities;
		}
	}

	/**
	 * Serializer is used to make a JSON for server from local attributes object.<br/>
	 * And make some date/time formatting inside to send them just like the server expects.<br/>
	 *
	 */
	static public class IncidentReportEntitySerializer implements JsonSerializer<IncidentReportEntity> {
		/**
		 * Builds the server JSON by hand rather than by reflection. Most scalar fields are copied
		 * only when non-null. Id, TimeWorkDayBegan, SignificanceID, SourceID,
		 * InvestigationDetailQuestionStatus, LayoutDetails, IncidentRootCauses and the two
		 * severity IDs are always present, with fallbacks. Serializing also changes the entity and
		 * the app: root causes, assets, authorised teams and layout entries are de-duplicated in
		 * place, and two SecureSettings values are cleared.
		 */
		@Override
		public JsonElement serialize(IncidentReportEntity obj, Type type,
				JsonSerializationContext context) {
			JsonObject result = new JsonObject();
			JsonArray  witnessEntities = new JsonArray();
			JsonArray nearmissEntities = new JsonArray();
			JsonArray employeeInvolved = new JsonArray();
			JsonArray vehicleInvolved = new JsonArray();
			JsonArray vehicleInsuranceInformation = new JsonArray();
			JsonArray propertyInformation = new JsonArray();
			JsonArray environmentalInformation = new JsonArray();
			JsonArray jsonArrayRootCauses = new JsonArray();
			JsonArray actionItments = new JsonArray();
			JsonArray summaryAttachments = new JsonArray();
			JsonArray jsonArrayAssets = new JsonArray();
			JsonArray jsonArrayLayout = new JsonArray();
			JsonArray jsonArrayAuthorisedTeams = new JsonArray();
			BaseEntity.getDateFormatWithTime();

			// The local EntityId is sent under the key Uid rather than EntityId; a null EntityId
			// leaves the key out.
			if (obj.EntityId != null) {
				result.addProperty("Uid", obj.EntityId);
			}
			// Id falls back to 0 when null, so a report that has no server Id yet is sent with Id
			// 0 instead of without the key.
			result.addProperty("Id", (obj.Id == null) ? 0 : obj.Id);
			if (obj.LocationID != null)
				result.addProperty("LocationID", obj.LocationID);

			if (obj.IMSIncidentID != null)
				result.addProperty("IMSIncidentID", obj.IMSIncidentID);

			if (obj.IncidentID != null)
				result.addProperty("IncidentID", obj.IncidentID);

			if (obj.IncidentTitle != null)
				result.addProperty("IncidentTitle", obj.IncidentTitle);

			if (obj.NearMiss != null)
				result.addProperty("NearMiss", obj.NearMiss);

			if (obj.Injury != null)
				result.addProperty("Injury", obj.Injury);
			// The show-section flags have field names that differ from their keys: showInYN goes
			// to ShowInjYN, showEnIN to ShowEnvYN, showNmYN to ShowNMYN, showPdYN to ShowPDYN and
			// showVehYN to ShowVehYN.
			if((obj.showInYN != null))
				result.addProperty("ShowInjYN",obj.showInYN);
			if((obj.showEnIN != null))
				result.addProperty("ShowEnvYN",obj.showEnIN);
			if((obj.showNmYN != null))
				result.addProperty("ShowNMYN",obj.showNmYN);
			if((obj.showPdYN != null))
				result.addProperty("ShowPDYN",obj.showPdYN);
			if((obj.showVehYN != null))
				result.addProperty("ShowVehYN",obj.showVehYN);

			if (obj.Environment != null)
				result.addProperty("Environment", obj.Environment);

			if (obj.Property != null)
				result.addProperty("Property", obj.Property);

			if (obj.Vehicle != null)
				result.addProperty("Vehicle", obj.Vehicle);

			if (obj.GeneralLiability != null)
				result.addProperty("GeneralLiability", obj.GeneralLiability);
                    
			// Dates without a time part are formatted by dateWithoutTimeToJSON. IncidentDate
			// starts at the construction time, so a new report sends that day unless the field is
			// set or cleared.
			if (obj.IncidentDate != null)
				result.addProperty("IncidentDate", obj.dateWithoutTimeToJSON(obj.IncidentDate));

			if (obj.TimeUndetermined != null)
				result.addProperty("TimeUndetermined", obj.TimeUndetermined);

			// SeriousSeviority is sent as IncidentSeverityYN, the same key ParseFromJsonStream
			// reads it back from.
			if (obj.SeriousSeviority != null)
				result.addProperty("IncidentSeverityYN", obj.SeriousSeviority);

			// Times are sent as TimeValue.toString(), the same text form that getValues writes to
			// the IncidentTime column.
			if (obj.IncidentTime != null)
			result.addProperty("IncidentTime",  obj.IncidentTime.toString());

			if (obj.DayOfWeek != null)
				result.addProperty("DayOfWeek", obj.DayOfWeek);

			if (obj.WorkShiftID != null)
				result.addProperty("WorkShiftID", obj.WorkShiftID);

			// Unlike the other time fields, a null TimeWorkDayBegin is sent as an empty string
			// instead of being left out.
			if (obj.TimeWorkDayBegin != null)
				result.addProperty("TimeWorkDayBegan", obj.TimeWorkDayBegin.toString());
			else result.addProperty("TimeWorkDayBegan", "");


			if (obj.IncidentDescription != null)
				result.addProperty("IncidentDescription", obj.IncidentDescription);

			if (obj.CompanyPremisesYN != null)
				result.addProperty("CompanyPremisesYN", obj.CompanyPremisesYN);

			if (obj.PremisesAddress != null)
				result.addProperty("PremisesAddress", obj.PremisesAddress);

			if (obj.PremisesCity != null)
				result.addProperty("PremisesCity", obj.PremisesCity);

			if (obj.PremisesCounty != null)
				result.addProperty("PremisesCounty", obj.PremisesCounty);

			// PremisesState is held as a String but sent as a number. Long.valueOf throws
			// NumberFormatException for text that is not a decimal integer, so only numeric values
			// can be serialized; for example "42" goes out as 42.
			if (obj.PremisesState != null)
				result.addProperty("PremisesState", Long.valueOf(obj.PremisesState));

			if (obj.PremisesCountry!= null)
				result.addProperty("PremisesCountry", obj.PremisesCountry);

			if (obj.PremisesZip != null)
				result.addProperty("PremisesZip", obj.PremisesZip);

			if (obj.DepartmentID != null)
				result.addProperty("DepartmentID", obj.DepartmentID);

			if (obj.OccurredDepartmentID != null)
				result.addProperty("OccurredDepartmentID", obj.OccurredDepartmentID);

			if (obj.LocationOfInjuryScene != null)
				result.addProperty("LocationOfInjuryScene", obj.LocationOfInjuryScene);

			if (obj.EmployeeInvolvedYN != null)
				result.addProperty("EmployeeInvolvedYN", obj.EmployeeInvolvedYN);

			if (obj.DateReportedToEmployer != null)
				result.addProperty("DateReportedToEmployer", obj.dateWithoutTimeToJSON(obj.DateReportedToEmployer));

			if (obj.TimeReportedToEmployer != null)
            result.addProperty("TimeReportedToEmployer", obj.TimeReportedToEmployer.toString());

			if (obj.WitnessYN != null)
				result.addProperty("WitnessYN", obj.WitnessYN);

			if (obj.NoofWitness != null)
				result.addProperty("NoofWitness", obj.NoofWitness);

			if (obj.DetailReportStatus != null)
				result.addProperty("DetailReportStatus", obj.DetailReportStatus);

			if (obj.InvestigationReportStatus != null)
				result.addProperty("InvestigationReportStatus", obj.InvestigationReportStatus);

			if (obj.CanUpdate != null)
				result.addProperty("CanUpdate", obj.CanUpdate);

			if (obj.CanDelete != null)
				result.addProperty("CanDelete", obj.CanDelete);

			if (obj.CanView != null)
				result.addProperty("CanView", obj.CanView);
			
			if (obj.CreatedBy != null)
				result.addProperty("CreatedBy", obj.CreatedBy);
				
			if (obj.CreatedByName != null)
				result.addProperty("CreatedByName", obj.CreatedByName);

			// Created and updated timestamps use BaseEntity's UTC date-time format and go out
			// under CreatedDate and UpdatedDate rather than under the field names.
			if (obj.CreatedAt != null) {
				String s = BaseEntity.getDateFormatWithTimeWithUTC().format(obj.CreatedAt);
				result.addProperty("CreatedDate", s);
			}

			if (obj.UpdatedBy != null)
				result.addProperty("UpdatedBy", obj.UpdatedBy);

			if (obj.UpdatedByName != null)
				result.addProperty("UpdatedByName", obj.UpdatedByName);

			if (obj.UpdatedAt != null) {
				
				String s = BaseEntity.getDateFormatWithTimeWithUTC().format(obj.UpdatedAt);
			result.addProperty("UpdatedDate", s);
				
				
			}
			// set language code as prefered one
			String languageCode = LanguageManager.getInstance().getCurrentCode();
			// The entity's own LanguageCode field is not used here. The key carries the app's
			// current language and is left out when the manager returns null.
			if (languageCode != null) {
				result.addProperty("LanguageCode", languageCode);
			}

			if (obj.MSHAYN != null)
				result.addProperty("MSHAYN", obj.MSHAYN);

			if (obj.DefaultCAPAYN != null)
				result.addProperty("DefaultCAPAYN", obj.DefaultCAPAYN);

			// SignificanceID is added even when null, because Gson's addProperty turns a null
			// Number into JSON null, so the key is always present.
			result.addProperty("SignificanceID", obj.SignificanceID);

			// WitnessDetails is sent whenever the list is non-null, so an empty list gives an
			// empty array rather than no key. The employee, vehicle, insurance, property damage
			// and environment lists below follow the same rule.
			if(obj.witnesses != null){
				for(IncidentWitnessEntity item : obj.witnesses){
				witnessEntities.add((JsonObject)context.serialize(item));
			}
				result.add("WitnessDetails", witnessEntities);
			}

			// NearMissDetails is sent only when the list holds exactly one entry. With zero near
			// misses, or with two or more, the key is left out entirely.
			if(obj.nearMisses != null){
				int size = obj.nearMisses.size();
				if(size == 1) {
					IncidentNearMissEntity nearMissEntity = obj.nearMisses.get(0);
					nearmissEntities.add((JsonObject) context.serialize(nearMissEntity));
					result.add("NearMissDetails", nearmissEntities);
				}
			}

			if(obj.employeesInvolved != null){
				for(IncidentEmployeeInvolvedEntity item : obj.employeesInvolved){
				employeeInvolved.add((JsonObject)context.serialize(item));
				}
				result.add("EmployeeDetails", employeeInvolved);
			}

			if(obj.vehicles != null){
				for(IncidentVehicleEntity item : obj.vehicles){
					vehicleInvolved.add((JsonObject)context.serialize(item));
				}
				result.add("VehicleDetails", vehicleInvolved);
			}

			if(obj.insuranceInformation != null){
				for(VehicleInsuranceInformationEntity item : obj.insuranceInformation){
					vehicleInsuranceInformation.add((JsonObject)context.serialize(item));
				}
				result.add("VehicleInsuranceInformation", vehicleInsuranceInformation);
			}

			if(obj.propertyDamageInformation != null){
				for(IncidentPDEntity item : obj.propertyDamageInformation){
					propertyInformation.add((JsonObject)context.serialize(item));
				}
				result.add("PropertyDamageDetails", propertyInformation);
			}

			if (obj.environmentInformation != null) {
				for (IncidentEnvironmentEntity item : obj.environmentInformation) {
					environmentalInformation.add((JsonObject) context.serialize(item));
				}
				result.add("EnvironmentalDetails", environmentalInformation);
			}

			// Root causes come from IncidentRootCauses when it has entries, otherwise from
			// RootCausesfromService when that has entries, otherwise an empty array. In every case
			// the IncidentRootCauses key is written. Each entry is reduced to ParentObjectId, Id
			// and Description, with the report's IMSIncidentID as the parent.
			if (obj.IncidentRootCauses != null && obj.IncidentRootCauses.size() > 0) {

				if (obj.IncidentRootCauses != null) {

					// Passing the list through a HashSet removes duplicates as judged by the
					// element type's equals and hashCode. The entity's own list is then rewritten
					// in the set's iteration order, so the caller's list changes and may lose its
					// order; for example [A, B, A] becomes A and B in some order.
					Set<RootCausesLookUpEntity> rootcause	=new HashSet<>();
					rootcause.addAll(obj.IncidentRootCauses);
					obj.IncidentRootCauses.clear();
					obj.IncidentRootCauses.addAll(rootcause);
					for (RootCausesLookUpEntity item : obj.IncidentRootCauses) {
						JsonObject RootcauseJson = new JsonObject();
						RootcauseJson.addProperty("ParentObjectId", obj.IMSIncidentID);
						RootcauseJson.addProperty("Id", item.Id);
						RootcauseJson.addProperty("Description", item.Description);
						jsonArrayRootCauses.add(RootcauseJson);
					}
					result.add("IncidentRootCauses", jsonArrayRootCauses);
				}
			} else {
				if (obj.RootCausesfromService != null && obj.RootCausesfromService.size() > 0) {
					if (obj.RootCausesfromService != null) {

						Set<IncidentRootCausesEntity> rootcause	=new HashSet<>();
						rootcause.addAll(obj.RootCausesfromService);
						obj.RootCausesfromService.clear();
						obj.RootCausesfromService.addAll(rootcause);
						for (IncidentRootCausesEntity item : obj.RootCausesfromService) {
							JsonObject RootcauseJson = new JsonObject();
							RootcauseJson.addProperty("ParentObjectId", obj.IMSIncidentID);
							RootcauseJson.addProperty("Id", item.Id);
							RootcauseJson.addProperty("Description", item.Description);
							jsonArrayRootCauses.add(RootcauseJson);
						}
						result.add("IncidentRootCauses", jsonArrayRootCauses);
					}
				} else {
					result.add("IncidentRootCauses", jsonArrayRootCauses);
				}
			}

			if(obj.ShowVehicleClaimYN != null)
				result.addProperty("ShowVehicleClaimYN", obj.ShowVehicleClaimYN);
			
			if(obj.SubmitVehicleClaimYN != null)
				result.addProperty("SubmitVehicleClaimYN", obj.SubmitVehicleClaimYN);

			if (obj.AttachmentsInjYN != null)
				result.addProperty("AttachmentsInjYN", obj.AttachmentsInjYN);

			if (obj.AttachmentsNMYN != null)
				result.addProperty("AttachmentsNMYN", obj.AttachmentsNMYN);

			if (obj.AttachmentsEnvYN != null)
				result.addProperty("AttachmentsEnvYN", obj.AttachmentsEnvYN);

			if (obj.AttachmentsPDYN != null)
				result.addProperty("AttachmentsPDYN", obj.AttachmentsPDYN);

			if (obj.AttachmentsVehYN != null)
				result.addProperty("AttachmentsVehYN", obj.AttachmentsVehYN);

			if (obj.AttachmentsInjCompleteReportYN != null)
				result.addProperty("AttachmentsInjCompleteReportYN", obj.AttachmentsInjCompleteReportYN);

			if (obj.AttachmentsNMCompleteReportYN != null)
				result.addProperty("AttachmentsNMCompleteReportYN", obj.AttachmentsNMCompleteReportYN);

			if (obj.AttachmentsEnvCompleteReportYN != null)
				result.addProperty("AttachmentsEnvCompleteReportYN", obj.AttachmentsEnvCompleteReportYN);

			if (obj.AttachmentsPDCompleteReportYN != null)
				result.addProperty("AttachmentsPDCompleteReportYN", obj.AttachmentsPDCompleteReportYN);

			if (obj.AttachmentsVehCompleteReportYN != null)
				result.addProperty("AttachmentsVehCompleteReportYN", obj.AttachmentsVehCompleteReportYN);

			// Action items are serialized only when the list has entries, and the array is
			// attached only when DefaultCAPAYN is true. With the flag false, the items are
			// serialized but nothing is sent.
			if (obj.actionItems != null && obj.actionItems.size() > 0){
				for(IMSActionItemEntity item : obj.actionItems){
				actionItments.add((JsonObject)context.serialize(item));
				}
                  if(obj.DefaultCAPAYN == true){
					  result.add("ActionItemDetails", actionItments);
				  }

			}
			// Assets are de-duplicated in place, as root causes are, and sent under IncidentAssets
			// with Id, Description and the report's IMSIncidentID.
			if(obj.assetEntities != null) {

				Set<IMSAssetEntity> assetEntity	=new HashSet<>();
				assetEntity.addAll(obj.assetEntities);
				obj.assetEntities.clear();
				obj.assetEntities.addAll(assetEntity);
				for (IMSAssetEntity item : obj.assetEntities) {
					JsonObject assetsJson = new JsonObject();
					assetsJson.addProperty("Id", item.Id);
					assetsJson.addProperty("Description", item.Description);
					assetsJson.addProperty("IMSIncidentID", obj.IMSIncidentID);
					jsonArrayAssets.add(assetsJson);
				}
				result.add("IncidentAssets", jsonArrayAssets);
			}
			// Authorised teams get the same in-place de-duplication and go out under
			// AuthorizedTeam with only Id and Description.
			if(obj.AuthorisedTeams != null) {
					Set<IMSAuthorisedTeamEntity> AuthorisedTeames	=new HashSet<>();
					AuthorisedTeames.addAll(obj.AuthorisedTeams);
					obj.AuthorisedTeams.clear();
					obj.AuthorisedTeams.addAll(AuthorisedTeames);
					for (IMSAuthorisedTeamEntity item : obj.AuthorisedTeams ) {
						JsonObject assetsJson = new JsonObject();
						assetsJson.addProperty("Id", item.Id);
						assetsJson.addProperty("Description", item.Description);
						jsonArrayAuthorisedTeams.add(assetsJson);
					}
					result.add("AuthorizedTeam", jsonArrayAuthorisedTeams);
			}
			// Layout entries are de-duplicated in place, then each one is sent with the report's
			// EntityId as ActivityUID and a fixed ZoomLevel of "1".
			if(obj.incidentLayoutDetailsEntities != null){

				Set<CommonLayoutEntity> incidentLayoutEntity	=new HashSet<>();
				incidentLayoutEntity.addAll(obj.incidentLayoutDetailsEntities);
				obj.incidentLayoutDetailsEntities.clear();
				obj.incidentLayoutDetailsEntities.addAll(incidentLayoutEntity);


				for(CommonLayoutEntity item : obj.incidentLayoutDetailsEntities){
					JsonObject layoutJson = new JsonObject();
					layoutJson.addProperty("ActivityUID", obj.EntityId);
					layoutJson.addProperty("LayoutFileID", item.LayoutFileID);
					layoutJson.addProperty("LayoutFileUID", item.LayoutFileUID);
					layoutJson.addProperty("PinX", item.PinX);
					layoutJson.addProperty("PinY", item.PinY);
					layoutJson.addProperty("ZoomLevel", "1");
					 // An entry missing either pin coordinate is built but not added, so a layout
					 // with PinX set and PinY null is left out of the payload.
					 if((item.PinX != null) && (item.PinY != null)) {
						 jsonArrayLayout.add(layoutJson);

					 }
				}

			}
            // LayoutDetails is always written, as an empty array when there are no layouts or none
            // has both pins.
            result.add("LayoutDetails", jsonArrayLayout);
			// As a side effect, serializing clears these two SecureSettings values, so calling the
			// serializer changes stored settings even when the resulting JSON is thrown away.
			SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix",null);
			SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix",null);

			if (obj.AssetInvolvedYN != null)
				result.addProperty("AssetInvolvedYN", obj.AssetInvolvedYN);

			// Summary attachments are sent only when present, each through the context, under
			// JSON_SUMMARY_ATTACHMENTS_KEY.
			if(obj.summaryAttachments != null && obj.summaryAttachments.size() > 0){
				for(AttachmentEntity item : obj.summaryAttachments){
					summaryAttachments.add((JsonObject)context.serialize(item));
				}
				result.add(JSON_SUMMARY_ATTACHMENTS_KEY,summaryAttachments);
			}
			

			// SourceID is a primitive long that defaults to 3, so it is always sent.
			result.addProperty("SourceID", obj.SourceID);
			
			// InvestigationDetailQuestionStatus is always sent as 0, whatever the entity's
			// InvestigationDetailStatus field holds.
			result.addProperty("InvestigationDetailQuestionStatus", 0L);
			if (obj.OutsidePremisesActivityId != null)
				result.addProperty("OutsidePremisesActivityId", obj.OutsidePremisesActivityId);
			if(obj.ContractorInvolvedYN != null){
				result.addProperty("ContractorInvolvedYN", obj.ContractorInvolvedYN);
			}
			if(obj.ContractorID != null){
				result.addProperty("ContractorID", obj.ContractorID);
			}
			if(obj.ContractorName != null){
				result.addProperty("ContractorName", obj.ContractorName);
			}
			if(obj.OtherContractorName != null){
				result.addProperty("OtherContractorName", obj.OtherContractorName);
			}
			if(obj.ContractorDetails != null){
				result.addProperty("ContractorDetails", obj.ContractorDetails);
			}
			if(obj.ContractorTrainedYN != null){
				result.addProperty("ContractorTrainedYN", obj.ContractorTrainedYN);
			}
			if(obj.ConfidentialIncidentYN != null){
				result.addProperty("ConfidentialIncidentYN", obj.ConfidentialIncidentYN);
			}

			// Both severity IDs fall back to 0 when null, so both keys are always present.
			if(obj.IncidentSeverityID != null){
				result.addProperty("IncidentSeverityID", obj.IncidentSeverityID);
			}else {
				result.addProperty("IncidentSeverityID", 0);
			}

			if(obj.ActualSeverityID != null){
				result.addProperty("ActualSeverityID", obj.ActualSeverityID);
			}else {
				result.addProperty("ActualSeverityID", 0);
			}
			
			return result;
		}
	}
    
    // Builds a literal delete instead of a bound one, with single quotes doubled, so O'Neil
    // becomes 'O''Neil'. A null id becomes the text 'null' through String.valueOf. The delete
    // fires the child-cleanup trigger.
    public static String deleteByEntityIdStatement(String entityId) {
        return "delete from " + TABLE_NAME + " where " +
                "EntityId" + "='" + String.valueOf(entityId).replace("'", "''") + "'";
    }

    /**
     * Statement which is used to find incident report by EntityId, ordered by Id.
     */
    public static String getSQLStatementByReportEntityId() {
        // The EntityId is bound through the single ? placeholder, so callers pass it as a
        // selection argument.
        return (
                "select * from " + TABLE_NAME + " where " + "EntityId" +
                        "=? order by " + COLUMN_ID + " collate nocase asc");
    }

    /**
	 * Statement which is used to delete all incidents with CanView == 0.
	 */
	public static String removeNotVisibleRecords() {
		// Removes rows whose CanView is stored as 0, and each removal fires the child-cleanup
		// trigger. Rows with a null CanView are kept, because null = 0 is not true in SQL.
		return "delete from " + TABLE_NAME +
			" where " + COLUMN_CAN_VIEW +
			"=0";
	}
	
	/**
	 * Statement which is used to get list of incidents sorted by IncidentDate with desc order (the most recent incidents are on top) and Id with same desc order too .
	 */
	public static String incidentsStatementsWithDescOrder(IncidentSearchFilter filter) {
		// The filter clause is appended directly after " where", so buildFilterClause must supply
		// its own leading space. An empty clause or a null filter selects the whole table.
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " where" + where;
			}
		}
		// Ordering by Id after IncidentDate keeps reports that share a date in a stable order,
		// highest Id first.
		return "select * from (" + TABLE_NAME + ") " + where +
			" order by " + COLUMN_INCIDENT_DATE +
			" desc, " + COLUMN_ID + " desc";
	}

	/**
	 * Statement which is used to count incidents matching the filter.
	 */
	public static String countStatementWithFilter(IncidentSearchFilter filter) {
		// Uses the same filter handling as the listing query; the caller reads the result from the
		// Num column.
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " where" + where;
			}
		}
		return "select count(*) as Num from " + TABLE_NAME + " " + where;
	}

	// Builds the column-to-type map, then composes the CREATE statement from it. The statement is
	// composed twice, once for the debug log and once as the return value.
	public static String getCreateStatement() {
		ContentValues cv = new ContentValues();
		getColumnsWithTypeArray(cv);
		Log.d("statement", BaseEntity.composeCreateStatement(TABLE_NAME,
				cv));
		return BaseEntity.composeCreateStatement(TABLE_NAME,
				cv);
	}

	/**
	 * Statement which is used to find incident report by EntityId with filter
	 */
	public static String selectStatementByIdWithFilter(IncidentSearchFilter filter) {
		// The filter is joined with " and" here, because the statement already has a where clause
		// for EntityId. The id is bound through the ? placeholder, so a filter that excludes the
		// row gives an empty result.
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " and" + where;
			}
		}
		return "select * from (" + TABLE_NAME + ")" +
				" where " + "EntityId" +
				"=? " + where;
	}

	/**
	 * Statement which is used to find incident report by ServerId with filter
	 */
	public static String selectStatementByServerIdWithFilter(IncidentSearchFilter filter) {
		// Same shape as the EntityId lookup, but matches the server Id column against the bound
		// argument.
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " and" + where;
			}
		}
		return "select * from (" + TABLE_NAME + ")" +
			" where " + COLUMN_ID +
			"=? " + where;
	}

	/**
	 * Reomve all incidents from incidentreport table.
	 */
	public static String getClearStatement() {
		// Deletes every row, and the delete trigger removes each row's children too.
		return "delete from " + TABLE_NAME;
	}

	/**
	 * Statement which is used to get incidents with desc order sorted by IncidentDate and with desc order by CreatedUTCDate
	 */
	public static String selectStatementByIndexWithFilter(Long index, IncidentSearchFilter filter) {
		// Returns the single visible row at zero-based position index, ordered by IncidentDate,
		// then CreatedUTCDate, then Id, all descending; index 0 is the newest report.
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " where" + where;
			}
		}
		// Each call fetches one row, so walking a list of n reports takes n queries with index 0
		// to n-1.
		return "select * from (" + TABLE_NAME + ") " + where +
				" and " + COLUMN_CAN_VIEW +
				"=1 order by " + COLUMN_INCIDENT_DATE +
				" collate nocase desc, " + "CreatedUTCDate" +
				" collate nocase desc, " + COLUMN_ID +
				" collate nocase desc limit 1 offset " + index;
	}

    // Same ordering and paging as selectStatementByIndexWithFilter, but with no CanView condition,
    // so rows whose CanView is not 1 are returned as well.
    public static String selectStatementByIndexforDownload(Long index, IncidentSearchFilter filter) {
        String where = "";
        if (filter != null) {
            where = filter.buildFilterClause();
            if (where.length() > 0) {
                where = " where" + where;
            }
        }
        return "select * from (" + TABLE_NAME + ") " + where +
                " order by " + COLUMN_INCIDENT_DATE +
                " collate nocase desc, " + "CreatedUTCDate" +
                " collate nocase desc, " + COLUMN_ID +
				" collate nocase desc  limit 1 offset " + index;
    }
    /**
	 * Statement which is used to get recently updated incidents sorted by UpdatedUTCDate at specific index.
	 */
     public static String selectStatementByIndexWithFilterForRecentIncidents(Long index, IncidentSearchFilter filter) {
        // Only rows with a non-null UpdatedUTCDate and CanView = 1 take part, most recent update
        // first. With no filter clause the statement opens its own where. With a clause, the
        // conditions follow it joined by and, so a clause " x" gives "where x and CanView=1 and
        // UpdatedUTCDate is not null".
        String where = "";
        if (filter != null) {
            String whereFilter = filter.buildFilterClause();
            if (whereFilter.length() > 0) {
                where = " where" + whereFilter;
            } else {
				where = whereFilter;
			}
        }
        if (where == null || where.equals("")) {
            return "select * from (" + TABLE_NAME + ") " +
                    " where " + "UpdatedUTCDate" +
                    " is not null and " + COLUMN_CAN_VIEW +
                    "=1 order by " + "UpdatedUTCDate" +
                    "  desc limit 1 offset " + index;
        } else {
            return "select * from (" + TABLE_NAME + ")  " + where +
                    " and " + COLUMN_CAN_VIEW +
                    "=1 and " + "UpdatedUTCDate" +
                    " is not null order by " + "UpdatedUTCDate" +
                    "  desc limit 1 offset " + index;
        }
    }

    // Counts rows with a non-null UpdatedUTCDate into Num and adds no CanView condition. The
    // trailing order by does not change the count.
    public static String selectStatementByIndexWithFilterForRecentIncidentsForCount(IncidentSearchFilter filter) {
        String where = "";
        if (filter != null) {
            where = filter.buildFilterClause();
            if (where.length() > 0) {
                where = " where" + where;
            }
        }
        if (where == null || where.equals("")) {
            return "select count(*)" +
                    " as Num from (" + TABLE_NAME + ") " +
                    " where " + "UpdatedUTCDate" +
                    " is not null order by " + "UpdatedUTCDate";
        } else {
            return "select count(*)" +
                    " as Num from (" + TABLE_NAME + ")  " + where +
                    " and " + "UpdatedUTCDate" +
                    " is not null order by " + "UpdatedUTCDate";
        }
    }

	// Orders by UpdatedDate and then Id, both descending, and returns the one row at the given
	// offset within the filtered set.
	public static String selectStatementByIndexWithFilterForRecentAudits(Long index, IncidentSearchFilter filter) {
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " where" + where;
			}
		}
		return "select * from (" + TABLE_NAME + ") " + where +
				" order by " + "UpdatedDate" +
				" desc, " + COLUMN_ID +
				" desc limit 1 offset " + index;
	}

	/* Method has been used to fetch records of only those report whose DetailReportStatus is Not 1000*/
	public static String selectStatementByIndexWithFilterForDetailReportStatus(Long index, IncidentSearchFilter filter) {
		// IS NOT 1000 keeps rows whose DetailReportStatus is null as well as rows with any other
		// value, because SQLite's IS NOT compares null as a value; a plain <> would drop the
		// nulls. Only rows with CanView = 1 are included, and with no order by, positions follow
		// SQLite's scan order.
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " and" + where;
			}
		}
		return "select * from (" + TABLE_NAME + ") where" + " "+ COLUMN_DETAIL_REPORT_STATUS+ " "+
				"IS NOT" +" 1000 and "+
				 COLUMN_CAN_VIEW + "=1" + where + " limit 1 offset " + index;

	}


	// Writes a server Id and incident number onto the local row found by EntityId. reportID is
	// concatenated unquoted, so a null Long becomes the SQL keyword null and clears Id, while the
	// two strings are quoted with doubled single quotes. Id is declared INTEGER UNIQUE, so setting
	// an Id that another row already holds makes the update fail with a constraint error.
	public static String updateIdAndIncidentIdStatement(Long reportID, String incidentID, String entityID){
		return "update "+ TABLE_NAME + " set " +
				COLUMN_ID +"="+reportID+", "+
				COLUMN_INCIDENT_ID+"='"+String.valueOf(incidentID).replace("'", "''") +"' where " +
				"EntityId"+"='"+String.valueOf(entityID).replace("'", "''")+"'";
	}
	/**
	 * Statement which is used to get closed reports whose vehicle or injury claims are not submitted yet.
	 */
	public static String selectStatementByIMSClaimStatus(Long index, IncidentSearchFilter filter) {
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " and" + where;
			}
		}
		// Matches reports whose DetailReportStatus is 1000 and that have either a vehicle row with
		// VehicleClaimYN 1000 and a null ClaimStatus, or an injury row with SubmitWCCYN 1,
		// ClaimFormCompletedYN 1 and ClaimStatus other than Submitted. An injury row with a null
		// ClaimStatus does not match, because null <> 'Submitted' is not true in SQL. The visible
		// match at position index is returned, newest IncidentDate first.
		return "SELECT * " +
				"FROM " + TABLE_NAME + " " +
				" WHERE  (" + "EntityId" +
				" IN (select " + "EntityId" +
				" from " + TABLE_NAME +
				" where " + COLUMN_DETAIL_REPORT_STATUS + " = 1000" +
				" AND " + "EntityId" +
				" in ( select " + "ReportEntityId" +
				" from " + "incidentVehicle" +
				" where " + "VehicleClaimYN" + " = " + "1000" +
				" AND " + "ClaimStatus" + " is null))" +
				"  OR " + "EntityId" +
				" IN (select " + "EntityId" +
				" from " + TABLE_NAME +
				" where " + COLUMN_DETAIL_REPORT_STATUS + " = 1000" +
				" AND " + "EntityId" +
				" in(select " + "ReportEntityId" +
				" from " + "incidentinjury" +
				" where " + "SubmitWCCYN" + " = " + "1" +
				" AND " + "ClaimStatus" + " <> '" + "Submitted" + "'" +
				" AND " + "ClaimFormCompletedYN" + " = " + "1" + "))) " + where +
				" and " + COLUMN_CAN_VIEW +
				"=1 order by " + COLUMN_INCIDENT_DATE +
				" desc limit 1 offset " + index;
	}
	// Counting overload with the same claim conditions, filter joining and CanView test as the
	// paging form, so the count and the paged rows cover the same set.
	public static String selectStatementByIMSClaimStatus(IncidentSearchFilter filter) {
		String where = "";
		if (filter != null) {
			where = filter.buildFilterClause();
			if (where.length() > 0) {
				where = " and" + where;
			}
		}
		return "SELECT COUNT(*) AS Num " +
				"FROM " + TABLE_NAME + " " +
				" WHERE  (" + "EntityId" +
				" IN (select " + "EntityId" +
				" from " + TABLE_NAME +
				" where " + COLUMN_DETAIL_REPORT_STATUS + " = 1000" +
				" AND " + "EntityId" +
				" in ( select " + "ReportEntityId" +
				" from " + "incidentVehicle" +
				" where " + "VehicleClaimYN" + " = " + "1000" +
				" AND " + "ClaimStatus" + " is null))" +
				"  OR " + "EntityId" +
				" IN (select " + "EntityId" +
				" from " + TABLE_NAME +
				" where " + COLUMN_DETAIL_REPORT_STATUS + " = 1000" +
				" AND " + "EntityId" +
				" in(select " + "ReportEntityId" +
				" from " + "incidentinjury" +
				" where " + "SubmitWCCYN" + " = " + "1" +
				" AND " + "ClaimStatus" + " <> '" + "Submitted" + "'" +
				" AND " + "ClaimFormCompletedYN" + " = " + "1" + "))) " + where +
				" and " + COLUMN_CAN_VIEW + "=1";
	}

	// Runs the query at once instead of returning SQL. A null entityId or no matching row gives
	// null. If several rows match, the loop keeps the last row's value. The finally block closes
	// the cursor even when reading throws.
	public static Long getOutsidePremisesActivityIdByEntityId(String entityId) {
		Long data = null;
		if (entityId != null) {
			String sql = "select " + COLUMN_OUTSIDE_PREMISES_ACTIVITY_ID +
					" from " + TABLE_NAME +
					" where " + "EntityId" +
					"=?";
			Cursor cursor = DatabaseManager
					.getInstance()
					.rawQueryWithArgs(sql, new String[]{entityId});
			try {
				while (cursor.moveToNext()) {
					data = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return data;
	}




	// Stores description as a quoted text literal in a column declared INTEGER. SQLite's integer
	// affinity turns numeric text such as '2' into the integer 2 and keeps any other text as text.
	public static String updateReportInvestigationQuestionDetailsStatus(String entityid,
																	String description){
		return "update "+ TABLE_NAME + " set " +
				COLUMN_INVESTIGATION_QUESTION_STATUS_REPORT +"='"+
				String.valueOf(description).replace("'", "''") +"' where " +
				"EntityId"+"='"+String.valueOf(entityid).replace("'", "''") +"'";
	}

    // Same pattern for DetailReportStatus, the column the claim and detail-status queries compare
    // with 1000. Passing "1000" stores the integer 1000 through the column's affinity, so the row
    // then matches those queries.
    public static String updateReportStatusForIncident(String entityid,
                                                       String description){
        return "update "+ TABLE_NAME + " set " +
                COLUMN_DETAIL_REPORT_STATUS +"='"+
                String.valueOf(description).replace("'", "''") +"' where " +
                "EntityId"+"='"+String.valueOf(entityid).replace("'", "''") +"'";
    }

	/////////////// STATIC FACTORY METHODS  //////////////////

	public static ArrayList<BaseEntity> ParseFromJsonStream(JsonReader reader) throws IOException {

		// Expects the reader to be inside a report object that is already open. It reads
		// name/value pairs until hasNext is false and never calls beginObject or endObject itself,
		// so the caller does both. The returned list always holds exactly one entity.
		ArrayList<BaseEntity> entities = new ArrayList<>();
		ArrayList<Object> incidentNearMissEntities = new ArrayList<>();
		ArrayList<Object> incidentEmployeeInvolvedEntities = new ArrayList<>();
		ArrayList<Object> IMSActionItemEntities = new ArrayList<>();
		ArrayList<IMSAuthorisedTeamEntity> IMSAuthorisedTeamEntities = new ArrayList<>();
		ArrayList<Object>  investigationRecordDetailsEntities = new ArrayList<>();
		ArrayList<Object>  incidentSeverityDetailsEntities = new ArrayList<>();
		ArrayList<Object>  investigationStatusDetailsEntities = new ArrayList<>();

		// A field keeps its initial value when its key is absent or null, so IncidentDate and
		// DateReportedToEmployer stay at the parse time and MSHAYN and DefaultCAPAYN stay false.
		IncidentReportEntity entity = new IncidentReportEntity();

		while (reader.hasNext()) {

			String name = reader.nextName();
			// A JSON null is skipped here, before the switch, because nextLong, nextString and
			// nextBoolean throw on a null token.
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
				continue;
			}
			String str;
			Long lng;
			Boolean bl;

			// Each key is read with the call its type needs. Flags such as NearMiss or CanUpdate
			// must arrive as JSON booleans, since nextBoolean throws on numbers. The YN and status
			// keys use nextLong, which also accepts a numeric string such as "1".
			switch (name) {
				case "CanEditCompleteReport":
					bl = reader.nextBoolean();
					entity.CanEditComplete = bl;
					break;
				case "Id":
					lng = reader.nextLong();
					entity.Id = lng;
					break;
				case "LocationID":
					lng = reader.nextLong();
					entity.LocationID = lng;
					break;
				case "IMSIncidentID":
					lng = reader.nextLong();
					entity.IMSIncidentID = lng;
					break;
				case "IncidentID":
					str = reader.nextString();
					entity.IncidentID = str;
					break;
				case "IncidentTitle":
					str = reader.nextString();
					entity.IncidentTitle = str;
					break;
				case "NearMiss":
					bl = reader.nextBoolean();
					entity.NearMiss = bl;
					break;
				case "Injury":
					bl = reader.nextBoolean();
					entity.Injury = bl;
					break;
				case "Environment":
					bl = reader.nextBoolean();
					entity.Environment = bl;
					break;
				case "Property":
					bl = reader.nextBoolean();
					entity.Property = bl;
					break;
				case "Vehicle":
					bl = reader.nextBoolean();
					entity.Vehicle = bl;
					break;
				case "GeneralLiability":
					bl = reader.nextBoolean();
					entity.GeneralLiability = bl;
					break;
				case "IncidentDate":
					// Dates arrive as ISO 8601 text, and BaseEntity parses them without their time
					// part.
					entity.IncidentDate = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
					break;
				case "TimeUndetermined":
					lng = reader.nextLong();
					entity.TimeUndetermined = lng;
					break;
				case "IncidentSeverityYN":
					lng = reader.nextLong();
					entity.SeriousSeviority = lng;
					break;
				// Times are kept as a TimeValue built from the raw string, the same form the
				// serializer later writes back with toString.
				case "IncidentTime":
					str = reader.nextString();
					entity.IncidentTime = new TimeValue(str);
					break;
				case "DayOfWeek":
					str = reader.nextString();
					entity.DayOfWeek = str;
					break;
				case "WorkShiftID":
					lng = reader.nextLong();
					entity.WorkShiftID = lng;
					break;
				case "TimeWorkDayBegan":
					str = reader.nextString();
					entity.TimeWorkDayBegin = new TimeValue(str);
					break;
				case "IncidentDescription":
					str = reader.nextString();
					entity.IncidentDescription = str;
					break;
				case "CompanyPremisesYN":
					lng = reader.nextLong();
					entity.CompanyPremisesYN = lng;
					break;
				case "PremisesAddress":
					str = reader.nextString();
					entity.PremisesAddress = str;
					break;
				case "PremisesCity":
					str = reader.nextString();
					entity.PremisesCity = str;
					break;
				case "PremisesCounty":
					str = reader.nextString();
					entity.PremisesCounty = str;
					break;
				// PremisesState is read as a string, although the serializer sends it back as a
				// number.
				case "PremisesState":
					str = reader.nextString();
					entity.PremisesState = str;
					break;
				case "PremisesCountry":
					str = reader.nextString();
					entity.PremisesCountry = str;
					break;
				case "PremisesZip":
					str = reader.nextString();
					entity.PremisesZip = str;
					break;
				case "DepartmentID":
					lng = reader.nextLong();
					entity.DepartmentID = lng;
					break;
				case "OccurredDepartmentID":
					lng = reader.nextLong();
					entity.OccurredDepartmentID = lng;
					break;
				case "LocationOfInjuryScene":
					str = reader.nextString();
					entity.LocationOfInjuryScene = str;
					break;
				case "EmployeeInvolvedYN":
					lng = reader.nextLong();
					entity.EmployeeInvolvedYN = lng;
					break;
				case "DateReportedToEmployer":
					entity.DateReportedToEmployer = BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString());
					break;
				case "TimeReportedToEmployer":
					str = reader.nextString();
					entity.TimeReportedToEmployer = new TimeValue(str);
					break;
				case "WitnessYN":
					lng = reader.nextLong();
					entity.WitnessYN = lng;
					break;
				case "NoofWitness":
					lng = reader.nextLong();
					entity.NoofWitness = lng;
					break;
				case "DetailReportStatus":
					lng = reader.nextLong();
					entity.DetailReportStatus = lng;
					break;
				case "InvestigationReportStatus":
					lng = reader.nextLong();
					entity.InvestigationReportStatus = lng;
					break;
				case "CanUpdate":
					bl = reader.nextBoolean();
					entity.CanUpdate = bl;
					break;
				case "CanDelete":
					bl = reader.nextBoolean();
					entity.CanDelete = bl;
					break;
				case "CanView":
					bl = reader.nextBoolean();
					entity.CanView = bl;
					break;
				case "LanguageCode":
					str = reader.nextString();
					entity.LanguageCode = str;
					break;
				case "MSHAYN":
					bl = reader.nextBoolean();
					entity.MSHAYN = bl;
					break;
				case "DefaultCAPAYN":
					bl = reader.nextBoolean();
					entity.DefaultCAPAYN = bl;
					break;
				case "SignificanceID":
					lng = reader.nextLong();
					entity.SignificanceID = lng;
					break;
				case "ShowVehYN":
					bl = reader.nextBoolean();
					entity.showVehYN = bl;
					break;
				case "ShowInjYN":
					bl = reader.nextBoolean();
					entity.showInYN = bl;
					break;
				case "ShowNMYN":
					bl = reader.nextBoolean();
					entity.showNmYN = bl;
					break;
				case "ShowPDYN":
					bl = reader.nextBoolean();
					entity.showPdYN = bl;
					break;
				case "ShowEnvYN":
					bl = reader.nextBoolean();
					entity.showEnIN = bl;
					break;
				// The server's InvestigationDetailQuestionStatus goes into
				// InvestigationDetailStatus; the serializer does not send this value back and
				// always sends 0.
				case "InvestigationDetailQuestionStatus":
					lng = reader.nextLong();
					entity.InvestigationDetailStatus = lng;
					break;
				case "AssetInvolvedYN":
					lng = reader.nextLong();
					entity.AssetInvolvedYN = lng;
					break;
				case "OutsidePremisesActivityId":
					lng = reader.nextLong();
					entity.OutsidePremisesActivityId = lng;
					break;
				case "ContractorInvolvedYN":
					lng = reader.nextLong();
					entity.ContractorInvolvedYN = lng;
					break;
				case "ContractorID":
					lng = reader.nextLong();
					entity.ContractorID = lng;
					break;
				case "ContractorName":
					str = reader.nextString();
					entity.ContractorName = str;
					break;
				case "OtherContractorName":
					str = reader.nextString();
					entity.OtherContractorName = str;
					break;
				case "ContractorDetails":
					str = reader.nextString();
					entity.ContractorDetails = str;
					break;
				case "ContractorTrainedYN":
					lng = reader.nextLong();
					entity.ContractorTrainedYN = lng;
					break;
				case "ConfidentialIncidentYN":
					lng = reader.nextLong();
					entity.ConfidentialIncidentYN = lng;
					break;
				case "IncidentSeverityID":
					lng = reader.nextLong();
					entity.IncidentSeverityID = lng;
					break;
				case "ActualSeverityID":
					lng = reader.nextLong();
					entity.ActualSeverityID = lng;
					break;
				case "IncidentStatus":
					lng = reader.nextLong();
					entity.IncidentStatus = lng;
					break;
				case "IncidentLockYN":
					lng = reader.nextLong();
					entity.IncidentLockYN = lng;
					break;

				// Child arrays are read one element at a time, with each element wrapped in
				// beginObject and endObject here, because the child parsers, like this method,
				// read only the object's members. Without this loop the reader would not be past
				// the array when the next nextName runs.
				case "NearMissDetails":

					reader.beginArray();

					while (reader.hasNext()) {
						reader.beginObject();
						incidentNearMissEntities.add(IncidentNearMissEntity.parseFromJsonStream(reader));
						reader.endObject();
					}

					reader.endArray();

					Log.d(TAG, "IncidentNearMissEntities Addition Complete");
					break;

				case "EmployeeDetails":

					reader.beginArray();

					while (reader.hasNext()) {
						reader.beginObject();
						incidentEmployeeInvolvedEntities.add(IncidentEmployeeInvolvedEntity.ParseFromJsonStream(reader));
						reader.endObject();
					}

					reader.endArray();

					Log.d(TAG, "IncidentEmployeeInvolvedEntities Addition Complete");
					break;

				case "ActionItemDetails":

					reader.beginArray();

					while (reader.hasNext()) {
						reader.beginObject();
						IMSActionItemEntities.add(IMSActionItemEntity.ParseFromJsonStream(reader));
						reader.endObject();
					}

					reader.endArray();

					Log.d(TAG, "IMSActionItemEntities Addition Complete");
					break;
				// Investigation record, severity and status arrays are read the same way, each
				// into its own list.
				case "InvestigationRecordDetails":

					reader.beginArray();

					while (reader.hasNext()) {
						reader.beginObject();
						investigationRecordDetailsEntities.add(InvestigationRecordDetailsEntity.ParseFromJsonStream(reader));
						reader.endObject();
					}
					reader.endArray();
					break;
				case "IncidentSeverityDetails":
					reader.beginArray();

					while (reader.hasNext()) {
						reader.beginObject();
						incidentSeverityDetailsEntities.add(IncidentSeverityDetailsEntity.ParseFromJsonStream(reader));
						reader.endObject();
					}
					reader.endArray();
					break;
				case "InvestigationStatusDetails":
					reader.beginArray();

					while (reader.hasNext()) {
						reader.beginObject();
						investigationStatusDetailsEntities.add(InvestigationStatusDetailsEntity.ParseFromJsonStream(reader));
						reader.endObject();
					}
					reader.endArray();
					break;

				// Keys not matched above are passed, with the entity, to the BaseSyncEntity stream
				// parser, which must consume the value so the loop can read the next name.
				default:
					BaseSyncEntity.ParseFromJsonStream(name,entity,reader);
			}

		}

		// Only the single report entity goes into the result list.
		entities.add(entity);
		return entities;
	}

	/////////////// CONSTRUCTOR //////////////////

	public IncidentReportEntity() {
		// Leaves every field at its declared initial value, so dates start at the construction
		// time and the child lists start empty.
		super();
	}

	// Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	// a field on one side but not the other shifts every later read. Dates are rebuilt from longs
	// with -1 meaning null, and incidentTransferring from a byte where any non-zero value means
	// true.
	protected IncidentReportEntity(Parcel in) {
		Id = (Long) in.readValue(Long.class.getClassLoader());
		LocationID = (Long) in.readValue(Long.class.getClassLoader());
		IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
		IncidentID = in.readString();
		IncidentTitle = in.readString();
		NearMiss = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Injury = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Environment = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Property = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Vehicle = (Boolean) in.readValue(Boolean.class.getClassLoader());
		GeneralLiability = (Boolean) in.readValue(Boolean.class.getClassLoader());
		long tmpIncidentDate1 = in.readLong();
		// A stored -1 means the date was null; any other value is milliseconds since the epoch, so
		// 0 restores the epoch instant itself.
		IncidentDate = tmpIncidentDate1 == -1 ? null : new Date(tmpIncidentDate1);
		TimeUndetermined = (Long) in.readValue(Long.class.getClassLoader());
		SeriousSeviority = (Long) in.readValue(Long.class.getClassLoader());
		// TimeValue is itself Parcelable and is read with its own class loader; a time written as
		// null reads back as null.
		IncidentTime = in.readParcelable(TimeValue.class.getClassLoader());
		DayOfWeek = in.readString();
		WorkShiftID = (Long) in.readValue(Long.class.getClassLoader());
		TimeWorkDayBegin = in.readParcelable(TimeValue.class.getClassLoader());
		IncidentDescription = in.readString();
		CompanyPremisesYN = (Long) in.readValue(Long.class.getClassLoader());
		PremisesAddress = in.readString();
		PremisesCity = in.readString();
		PremisesCounty = in.readString();
		PremisesState = in.readString();
		PremisesCountry = in.readString();
		PremisesZip = in.readString();
		DepartmentID = (Long) in.readValue(Long.class.getClassLoader());
		OccurredDepartmentID = (Long) in.readValue(Long.class.getClassLoader());
		LocationOfInjuryScene = in.readString();
		EmployeeInvolvedYN = (Long) in.readValue(Long.class.getClassLoader());
		long tmpDateReportedToEmployer1 = in.readLong();
		DateReportedToEmployer = tmpDateReportedToEmployer1 == -1 ? null : new Date(tmpDateReportedToEmployer1);
		TimeReportedToEmployer = in.readParcelable(TimeValue.class.getClassLoader());
		WitnessYN = (Long) in.readValue(Long.class.getClassLoader());
		NoofWitness = (Long) in.readValue(Long.class.getClassLoader());
		DetailReportStatus = (Long) in.readValue(Long.class.getClassLoader());
		InvestigationReportStatus = (Long) in.readValue(Long.class.getClassLoader());
		MSHAYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		DefaultCAPAYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		Code = in.readString();
		CanUpdate = (Boolean)in.readValue(Boolean.class.getClassLoader());
		CanDelete = (Boolean)in.readValue(Boolean.class.getClassLoader());
		CanView = (Boolean)in.readValue(Boolean.class.getClassLoader());
		CanEditComplete = (Boolean)in.readValue(Boolean.class.getClassLoader());
		CanRead = (Boolean)in.readValue(Boolean.class.getClassLoader());
		LanguageCode = in.readString();
		updatedTitle = in.readString();
		SignificanceID = (Long) in.readValue(Long.class.getClassLoader());
		incidentTransferring = in.readByte() != 0;
		// Child lists are rebuilt with each child type's CREATOR; createTypedArrayList returns
		// null when a null list was written.
		employeesInvolved = in.createTypedArrayList(IncidentEmployeeInvolvedEntity.CREATOR);
		witnesses = in.createTypedArrayList(IncidentWitnessEntity.CREATOR);
		nearMisses = in.createTypedArrayList(IncidentNearMissEntity.CREATOR);
		actionItems = in.createTypedArrayList(IMSActionItemEntity.CREATOR);
		vehicles = in.createTypedArrayList(IncidentVehicleEntity.CREATOR);
		insuranceInformation = in.createTypedArrayList(VehicleInsuranceInformationEntity.CREATOR);
		propertyDamageInformation = in.createTypedArrayList(IncidentPDEntity.CREATOR);
		environmentInformation =in.createTypedArrayList(IncidentEnvironmentEntity.CREATOR);
		long tmpCreatedAt = in.readLong();
		CreatedAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
		CreatedBy = (Long) in.readValue(Long.class.getClassLoader());
		CreatedByName = in.readString();
		long tmpUpdatedAt = in.readLong();
		UpdatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
		UpdatedBy = (Long) in.readValue(Long.class.getClassLoader());
		UpdatedByName = in.readString();
		long tmpUpdatedUTCDate = in.readLong();
		UpdatedUTCDate = tmpUpdatedUTCDate == -1 ? null : new Date(tmpUpdatedUTCDate);
		long tmpCreatedUTCDate = in.readLong();
		CreatedUTCDate = tmpCreatedUTCDate == -1 ? null : new Date(tmpCreatedUTCDate);
		EntityId = in.readString();
		Saved = (Boolean)in.readValue(Boolean.class.getClassLoader());
		Modified = (Boolean)in.readValue(Boolean.class.getClassLoader());
		ShowVehicleClaimYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		SubmitVehicleClaimYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		ContractorInvolvedYN = (Long)in.readValue(Long.class.getClassLoader());
		ContractorID = (Long)in.readValue(Long.class.getClassLoader());
		ContractorName = in.readString();
		OtherContractorName = in.readString();
		ContractorDetails = in.readString();
		ContractorTrainedYN = (Long)in.readValue(Long.class.getClassLoader());
		ConfidentialIncidentYN = (Long)in.readValue(Long.class.getClassLoader());
		AttachmentsInjYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsNMYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsEnvYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsPDYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsVehYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsInjCompleteReportYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsNMCompleteReportYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsEnvCompleteReportYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsPDCompleteReportYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		AttachmentsVehCompleteReportYN = (Boolean)in.readValue(Boolean.class.getClassLoader());
		OutsidePremisesActivityId = (Long)in.readValue(Long.class.getClassLoader());
		showInYN = (Boolean) in.readValue(Boolean.class.getClassLoader());
		showNmYN = (Boolean) in.readValue(Boolean.class.getClassLoader());
		showEnIN = (Boolean) in.readValue(Boolean.class.getClassLoader());
		showPdYN = (Boolean) in.readValue(Boolean.class.getClassLoader());
		showVehYN = (Boolean) in.readValue(Boolean.class.getClassLoader());
		InvestigationDetailStatus = (Long)in.readValue(Long.class.getClassLoader());
		IncidentRootCauses = in.createTypedArrayList(RootCausesLookUpEntity.CREATOR);

		// String lists come back through createStringArrayList, each from the same position it was
		// written to.
		ownersArray = in.createStringArrayList();
		RootCauses=in.createStringArrayList();
		AssetControlValues=in.createStringArrayList();
		AssetInvolvedYN = (Long)in.readValue(Long.class.getClassLoader());
        assetEntities= in.createTypedArrayList(IMSAssetEntity.CREATOR);
        isSingleRecord = (Long)in.readValue(Long.class.getClassLoader());
		incidentLayoutDetailsEntities=in.createTypedArrayList(CommonLayoutEntity.CREATOR);
		authorisedTeam=in.createStringArrayList();
		AuthorisedTeams=in.createTypedArrayList(IMSAuthorisedTeamEntity.CREATOR);
		IncidentSeverityID = (Long)in.readValue(Long.class.getClassLoader());
		ActualSeverityID = (Long)in.readValue(Long.class.getClassLoader());
		IncidentStatus = (Long)in.readValue(Long.class.getClassLoader());
		IncidentLockYN = (Long)in.readValue(Long.class.getClassLoader());
	}

	// Reads base fields in the BaseSyncEntity constructor first, then each column by its constant,
	// so the JSON keys are the column names. Unlike the stream parser, this path also reads
	// IsSingleRecord, and it takes every value through the base jsonTo helpers.
	public IncidentReportEntity(JSONObject jObject) throws JSONException {
		super(jObject);

		Id = jsonToLong(jObject, COLUMN_ID);
		LocationID = jsonToLong(jObject,COLUMN_LOCATION_ID);
		IMSIncidentID = jsonToLong(jObject,COLUMN_IMS_INCIDENT_ID);
		IncidentID = jsonToString(jObject,COLUMN_INCIDENT_ID);
		IncidentTitle = jsonToString(jObject,COLUMN_INCIDENT_TITLE);
		NearMiss = jsonToBoolean(jObject,COLUMN_NEAR_MISS);
		Injury = jsonToBoolean(jObject,COLUMN_INJURY);
		Environment = jsonToBoolean(jObject,COLUMN_ENVIRONMENT);
		Property = jsonToBoolean(jObject,COLUMN_PROPERTY);
		Vehicle = jsonToBoolean(jObject,COLUMN_VEHICLE);
		GeneralLiability = jsonToBoolean(jObject,COLUMN_GENERAL_LIABILITY);
		// Each assignment replaces the field's initial value, so IncidentDate and
		// DateReportedToEmployer hold whatever jsonToDateWithoutTime returns rather than the
		// construction time.
		IncidentDate = jsonToDateWithoutTime(jObject,COLUMN_INCIDENT_DATE);
		TimeUndetermined = jsonToLong(jObject,COLUMN_TIME_UNDETERMINED);
		SeriousSeviority = jsonToLong(jObject,COLUMN_SERIOUS_SEVIORITY);
		IncidentTime = jsonToTime(jObject,COLUMN_INCIDENT_TIME);
		DayOfWeek = jsonToString(jObject,COLUMN_DAY_OF_WEEK);
		WorkShiftID = jsonToLong(jObject,COLUMN_WORK_SHIFT_ID);
		TimeWorkDayBegin = jsonToTime(jObject, COLUMN_TIME_WORK_DAY_BEGAN);
		IncidentDescription = jsonToString(jObject,COLUMN_INCIDENT_DESCRIPTION);
		CompanyPremisesYN = jsonToLong(jObject,COLUMN_COMPANY_PREMISES_YN);
		PremisesAddress = jsonToString(jObject,COLUMN_PREMISES_ADDRESS);
		PremisesCity = jsonToString(jObject,COLUMN_PREMISES_CITY);
		PremisesCounty = jsonToString(jObject,COLUMN_PREMISES_COUNTY);
		PremisesState = jsonToString(jObject,COLUMN_PREMISES_STATE);
		PremisesCountry = jsonToString(jObject,COLUMN_PREMISES_COUNTRY);
		PremisesZip = jsonToString(jObject,COLUMN_PREMISES_ZIP);
		DepartmentID = jsonToLong(jObject,COLUMN_DEPARTMENT_ID);
		OccurredDepartmentID = jsonToLong(jObject,COLUMN_OCCURED_DEPARTMENT_ID);
		LocationOfInjuryScene = jsonToString(jObject,COLUMN_LOCATION_OF_INJURY_SCENE);
		EmployeeInvolvedYN = jsonToLong(jObject,COLUMN_EMPLOYEE_INVOLVED_YN);
		DateReportedToEmployer = jsonToDateWithoutTime(jObject,COLUMN_DATE_REPORTED_TO_EMPLOYER);
		TimeReportedToEmployer = jsonToTime(jObject, COLUMN_TIME_REPORTED_TO_EMPLOYER);
		WitnessYN = jsonToLong(jObject,COLUMN_WITNESS_YN);
		NoofWitness = jsonToLong(jObject,COLUMN_NO_OF_WITNESS);
		DetailReportStatus = jsonToLong(jObject,COLUMN_DETAIL_REPORT_STATUS);
		InvestigationReportStatus = jsonToLong(jObject,COLUMN_INVESTIGATION_REPORT_STATUS);
		CanUpdate = jsonToBoolean(jObject,COLUMN_CAN_UPDATE);
		CanDelete = jsonToBoolean(jObject,COLUMN_CAN_DELETE);
		CanView = jsonToBoolean(jObject,COLUMN_CAN_VIEW);
		CanEditComplete = jsonToBoolean(jObject,COLUMN_EDIT_COMPLETE);
		LanguageCode = jsonToString(jObject,COLUMN_LANGUAGE_CODE);
		MSHAYN = jsonToBoolean(jObject,COLUMN_MSHA);
		DefaultCAPAYN = jsonToBoolean(jObject,COLUMN_DEFAULT_CAPA_YN);
		SignificanceID = jsonToLong(jObject,COLUMN_SIGNIFICANCE_ID);
		ShowVehicleClaimYN = jsonToBoolean(jObject,COLUMN_SHOW_VEHICLE_CLAIM_YN);
		SubmitVehicleClaimYN = jsonToBoolean(jObject,COLUMN_SUBMIT_VEHICLE_CLAIM_YN);
		AttachmentsInjYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN);
		AttachmentsNMYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_NM_YN);
		AttachmentsEnvYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_ENV_YN);
		AttachmentsPDYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_PD_YN);
		AttachmentsVehYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_VEH_YN);
		AttachmentsInjCompleteReportYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN_COMPLETE_REPORT);
		AttachmentsNMCompleteReportYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_NM_YN_COMPLETE_REPORT);
		AttachmentsEnvCompleteReportYN= jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_ENV_YN_COMPLETE_REPORT);
		AttachmentsPDCompleteReportYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_PD_YN_COMPLETE_REPORT);
		AttachmentsVehCompleteReportYN = jsonToBoolean(jObject,COLUMN_PERMISSION_ATTACHMENTS_VEH_YN_COMPLETE_REPORT);
		showVehYN = jsonToBoolean(jObject,COLUMN_SHOW_VEHYN);
		showEnIN = jsonToBoolean(jObject,COLUMN_SHOW_ENVYN);
		showInYN = jsonToBoolean(jObject,COLUMN_SHOW_INYN);
		showNmYN = jsonToBoolean(jObject,COLUMN_SHOW_NMYN);
		showPdYN = jsonToBoolean(jObject,COLUMN_SHOW_PDYN);
		InvestigationDetailStatus = jsonToLong(jObject,COLUMN_INVESTIGATION_QUESTION_STATUS_REPORT);
        AssetInvolvedYN = jsonToLong(jObject,COLUMN_ASSET_INVOLVED_YN);
		OutsidePremisesActivityId = jsonToLong(jObject,COLUMN_OUTSIDE_PREMISES_ACTIVITY_ID);
        isSingleRecord = jsonToLong(jObject,COLUMN_IS_SINGLE_RECORD);
		ContractorInvolvedYN= jsonToLong(jObject,COLUMN_CONTRACTOR_INVOLVED_YN);
		ContractorID= jsonToLong(jObject,COLUMN_CONTRACTOR_ID);
		ContractorName= jsonToString(jObject,COLUMN_CONTRACTOR_NAME);
        OtherContractorName= jsonToString(jObject,COLUMN_OTHER_CONTRACTOR_NAME);
		ContractorDetails= jsonToString(jObject,COLUMN_CONTRACTOR_DETAILS);
		ContractorTrainedYN= jsonToLong(jObject,COLUMN_CONTRACTOR_TRAINED_YN);
		ConfidentialIncidentYN= jsonToLong(jObject,COLUMN_CONFIDENTIAL_INCIDENT_YN);
		IncidentSeverityID = jsonToLong(jObject,COLUMN_SEVERITY_ID);
		ActualSeverityID = jsonToLong(jObject,COLUMN_ACTUAL_SEVERITY_ID);
		IncidentStatus = jsonToLong(jObject,COLUMN_INCIDENT_STATUS);
		IncidentLockYN = jsonToLong(jObject,COLUMN_INCIDENT_LOCK_STATUS);
	}

	// Mirrors getValues: each column written there is read back here under the same constant
	// through the base dbTo helpers, after the BaseSyncEntity constructor has read the shared
	// columns.
	public IncidentReportEntity(Cursor cursor) {
		super(cursor);
		Id = dbToLong(cursor, COLUMN_ID);
		LocationID = dbToLong(cursor,COLUMN_LOCATION_ID);
		IMSIncidentID = dbToLong(cursor,COLUMN_IMS_INCIDENT_ID);
		IncidentID = dbToString(cursor,COLUMN_INCIDENT_ID);
		IncidentTitle = dbToString(cursor,COLUMN_INCIDENT_TITLE);
		NearMiss = dbToBoolean(cursor,COLUMN_NEAR_MISS);
		Injury = dbToBoolean(cursor,COLUMN_INJURY);
		Environment = dbToBoolean(cursor,COLUMN_ENVIRONMENT);
		Property = dbToBoolean(cursor,COLUMN_PROPERTY);
		Vehicle = dbToBoolean(cursor,COLUMN_VEHICLE);
		GeneralLiability = dbToBoolean(cursor,COLUMN_GENERAL_LIABILITY);
		IncidentDate = dbToDate(cursor,COLUMN_INCIDENT_DATE);
		TimeUndetermined = dbToLong(cursor,COLUMN_TIME_UNDETERMINED);
		SeriousSeviority = dbToLong(cursor,COLUMN_SERIOUS_SEVIORITY);
		IncidentTime = dbToTime(cursor,COLUMN_INCIDENT_TIME);
		DayOfWeek = dbToString(cursor,COLUMN_DAY_OF_WEEK);
		WorkShiftID = dbToLong(cursor,COLUMN_WORK_SHIFT_ID);
		TimeWorkDayBegin= dbToTime(cursor, COLUMN_TIME_WORK_DAY_BEGAN);
		IncidentDescription = dbToString(cursor,COLUMN_INCIDENT_DESCRIPTION);
		CompanyPremisesYN = dbToLong(cursor,COLUMN_COMPANY_PREMISES_YN);
		PremisesAddress = dbToString(cursor,COLUMN_PREMISES_ADDRESS);
		PremisesCity = dbToString(cursor,COLUMN_PREMISES_CITY);
		PremisesCounty = dbToString(cursor,COLUMN_PREMISES_COUNTY);
		PremisesCountry = dbToString(cursor,COLUMN_PREMISES_COUNTRY);
		PremisesState = dbToString(cursor,COLUMN_PREMISES_STATE);
		PremisesZip= dbToString(cursor,COLUMN_PREMISES_ZIP);
		DepartmentID = dbToLong(cursor,COLUMN_DEPARTMENT_ID);
		OccurredDepartmentID = dbToLong(cursor,COLUMN_OCCURED_DEPARTMENT_ID);
		LocationOfInjuryScene = dbToString(cursor,COLUMN_LOCATION_OF_INJURY_SCENE);
		EmployeeInvolvedYN = dbToLong(cursor,COLUMN_EMPLOYEE_INVOLVED_YN);
		DateReportedToEmployer = dbToDate(cursor,COLUMN_DATE_REPORTED_TO_EMPLOYER);
		TimeReportedToEmployer = dbToTime(cursor, COLUMN_TIME_REPORTED_TO_EMPLOYER);
		WitnessYN = dbToLong(cursor,COLUMN_WITNESS_YN);
		NoofWitness = dbToLong(cursor,COLUMN_NO_OF_WITNESS);
		DetailReportStatus = dbToLong(cursor,COLUMN_DETAIL_REPORT_STATUS);
		InvestigationReportStatus = dbToLong(cursor,COLUMN_INVESTIGATION_REPORT_STATUS);
		CanUpdate = dbToBoolean(cursor,COLUMN_CAN_UPDATE);
		CanDelete = dbToBoolean(cursor,COLUMN_CAN_DELETE);
		CanView = dbToBoolean(cursor,COLUMN_CAN_VIEW);
		CanEditComplete = dbToBoolean(cursor,COLUMN_EDIT_COMPLETE);
		LanguageCode = dbToString(cursor,COLUMN_LANGUAGE_CODE);
		MSHAYN = dbToBoolean(cursor,COLUMN_MSHA);
		DefaultCAPAYN = dbToBoolean(cursor,COLUMN_DEFAULT_CAPA_YN);
		SignificanceID = dbToLong(cursor,COLUMN_SIGNIFICANCE_ID);
		ShowVehicleClaimYN = dbToBoolean(cursor,COLUMN_SHOW_VEHICLE_CLAIM_YN);
		SubmitVehicleClaimYN = dbToBoolean(cursor,COLUMN_SUBMIT_VEHICLE_CLAIM_YN);
		AttachmentsInjYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN);
		AttachmentsNMYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_NM_YN);
		AttachmentsEnvYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_ENV_YN);
		AttachmentsPDYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_PD_YN);
		AttachmentsVehYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_VEH_YN);
		AttachmentsInjCompleteReportYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN_COMPLETE_REPORT);
		AttachmentsNMCompleteReportYN= dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_NM_YN_COMPLETE_REPORT);
		AttachmentsEnvCompleteReportYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_ENV_YN_COMPLETE_REPORT);
		AttachmentsPDCompleteReportYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_PD_YN_COMPLETE_REPORT);
		AttachmentsVehCompleteReportYN = dbToBoolean(cursor,COLUMN_PERMISSION_ATTACHMENTS_VEH_YN_COMPLETE_REPORT);
		showVehYN = dbToBoolean(cursor,COLUMN_SHOW_VEHYN);
		showEnIN = dbToBoolean(cursor,COLUMN_SHOW_ENVYN);
		showInYN = dbToBoolean(cursor,COLUMN_SHOW_INYN);
		showNmYN = dbToBoolean(cursor,COLUMN_SHOW_NMYN);
		showPdYN = dbToBoolean(cursor,COLUMN_SHOW_PDYN);
		InvestigationDetailStatus = dbToLong(cursor,COLUMN_INVESTIGATION_QUESTION_STATUS_REPORT);
        AssetInvolvedYN = dbToLong(cursor,COLUMN_ASSET_INVOLVED_YN);
        OutsidePremisesActivityId = dbToLong(cursor,COLUMN_OUTSIDE_PREMISES_ACTIVITY_ID);
		isSingleRecord = dbToLong(cursor,COLUMN_IS_SINGLE_RECORD);
		ContractorInvolvedYN= dbToLong(cursor,COLUMN_CONTRACTOR_INVOLVED_YN);
		ContractorID= dbToLong(cursor,COLUMN_CONTRACTOR_ID);
		ContractorName= dbToString(cursor,COLUMN_CONTRACTOR_NAME);
		OtherContractorName= dbToString(cursor,COLUMN_OTHER_CONTRACTOR_NAME);
		ContractorDetails= dbToString(cursor,COLUMN_CONTRACTOR_DETAILS);
		ContractorTrainedYN= dbToLong(cursor,COLUMN_CONTRACTOR_TRAINED_YN);
		ConfidentialIncidentYN= dbToLong(cursor,COLUMN_CONFIDENTIAL_INCIDENT_YN);
		IncidentSeverityID = dbToLong(cursor,COLUMN_SEVERITY_ID);
		ActualSeverityID = dbToLong(cursor,COLUMN_ACTUAL_SEVERITY_ID);
		IncidentStatus = dbToLong(cursor,COLUMN_INCIDENT_STATUS);
		IncidentLockYN = dbToLong(cursor,COLUMN_INCIDENT_LOCK_STATUS);
	}

/////////////// ABSTRACT METHODS FROM BASE CLASS    //////////////////

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	// Writes the base columns first, then this class's columns. Boolean fields are put as Boolean
	// values, which Android stores as 1 or 0, and null boxed fields become SQL null.
	@Override
	public void getValues(ContentValues cv) {
		super.getValues(cv);
		cv.put(COLUMN_ID, Id);
		cv.put(COLUMN_LOCATION_ID, LocationID);
		cv.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
		cv.put(COLUMN_INCIDENT_ID, IncidentID);
		cv.put(COLUMN_INCIDENT_TITLE, IncidentTitle);
		cv.put(COLUMN_NEAR_MISS, NearMiss);
		cv.put(COLUMN_INJURY, Injury);
		cv.put(COLUMN_ENVIRONMENT, Environment);
		cv.put(COLUMN_PROPERTY, Property);
		cv.put(COLUMN_VEHICLE, Vehicle);
		cv.put(COLUMN_GENERAL_LIABILITY, GeneralLiability);
		// Dates pass through the base dateToDB helper on their way into the REAL columns.
		cv.put(COLUMN_INCIDENT_DATE, dateToDB(IncidentDate));
		cv.put(COLUMN_TIME_UNDETERMINED, TimeUndetermined);
		cv.put(COLUMN_SERIOUS_SEVIORITY, SeriousSeviority);
		// The three time columns are put only when set. On an update, a column missing from the
		// ContentValues keeps its stored value, so clearing a time in memory does not clear it in
		// the row.
		if (IncidentTime != null)
		cv.put(COLUMN_INCIDENT_TIME, IncidentTime.toString());
		cv.put(COLUMN_DAY_OF_WEEK, DayOfWeek);
		cv.put(COLUMN_WORK_SHIFT_ID, WorkShiftID);
		if (TimeWorkDayBegin != null) {
		cv.put(COLUMN_TIME_WORK_DAY_BEGAN, TimeWorkDayBegin.toString());
		}		
		cv.put(COLUMN_INCIDENT_DESCRIPTION, IncidentDescription);
		cv.put(COLUMN_COMPANY_PREMISES_YN, CompanyPremisesYN);
		cv.put(COLUMN_PREMISES_ADDRESS, PremisesAddress);
		cv.put(COLUMN_PREMISES_CITY, PremisesCity);
		cv.put(COLUMN_PREMISES_COUNTY, PremisesCounty);
		cv.put(COLUMN_PREMISES_STATE, PremisesState);
		cv.put(COLUMN_PREMISES_COUNTRY, PremisesCountry);
		cv.put(COLUMN_PREMISES_ZIP, PremisesZip);
		cv.put(COLUMN_DEPARTMENT_ID, DepartmentID);
		cv.put(COLUMN_OCCURED_DEPARTMENT_ID, OccurredDepartmentID);
		cv.put(COLUMN_LOCATION_OF_INJURY_SCENE, LocationOfInjuryScene);
		cv.put(COLUMN_EMPLOYEE_INVOLVED_YN, EmployeeInvolvedYN);
		cv.put(COLUMN_DATE_REPORTED_TO_EMPLOYER, dateToDB(DateReportedToEmployer));
		if(TimeReportedToEmployer != null) {
		cv.put(COLUMN_TIME_REPORTED_TO_EMPLOYER, TimeReportedToEmployer.toString());
		}		
		cv.put(COLUMN_WITNESS_YN, WitnessYN);
		cv.put(COLUMN_NO_OF_WITNESS, NoofWitness);
		cv.put(COLUMN_DETAIL_REPORT_STATUS, DetailReportStatus);
		cv.put(COLUMN_INVESTIGATION_REPORT_STATUS, InvestigationReportStatus);
		cv.put(COLUMN_CAN_UPDATE, CanUpdate);
		cv.put(COLUMN_CAN_DELETE, CanDelete);
		cv.put(COLUMN_CAN_VIEW, CanView);
		cv.put(COLUMN_EDIT_COMPLETE, CanEditComplete);
		cv.put(COLUMN_LANGUAGE_CODE, LanguageCode);
		cv.put(COLUMN_MSHA, MSHAYN);
		cv.put(COLUMN_DEFAULT_CAPA_YN, DefaultCAPAYN);
		cv.put(COLUMN_SIGNIFICANCE_ID, SignificanceID);
		cv.put(COLUMN_SHOW_VEHICLE_CLAIM_YN, ShowVehicleClaimYN);
		cv.put(COLUMN_SUBMIT_VEHICLE_CLAIM_YN, SubmitVehicleClaimYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN, AttachmentsInjYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_NM_YN, AttachmentsNMYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_ENV_YN, AttachmentsEnvYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_PD_YN, AttachmentsPDYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_VEH_YN, AttachmentsVehYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN_COMPLETE_REPORT, AttachmentsInjCompleteReportYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_NM_YN_COMPLETE_REPORT, AttachmentsNMCompleteReportYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_ENV_YN_COMPLETE_REPORT, AttachmentsEnvCompleteReportYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_PD_YN_COMPLETE_REPORT, AttachmentsPDCompleteReportYN);
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_VEH_YN_COMPLETE_REPORT, AttachmentsVehCompleteReportYN);
		cv.put(COLUMN_SHOW_NMYN, showNmYN);
		cv.put(COLUMN_SHOW_ENVYN, showEnIN);
		cv.put(COLUMN_SHOW_PDYN, showPdYN);
		cv.put(COLUMN_SHOW_INYN, showInYN);
		cv.put(COLUMN_SHOW_VEHYN, showVehYN);
		cv.put(COLUMN_INVESTIGATION_QUESTION_STATUS_REPORT, InvestigationDetailStatus);
		cv.put(COLUMN_ASSET_INVOLVED_YN, AssetInvolvedYN);
		cv.put(COLUMN_OUTSIDE_PREMISES_ACTIVITY_ID, OutsidePremisesActivityId);
		cv.put(COLUMN_IS_SINGLE_RECORD,isSingleRecord);

		cv.put(COLUMN_CONTRACTOR_INVOLVED_YN, ContractorInvolvedYN);
		cv.put(COLUMN_CONTRACTOR_ID, ContractorID);
		cv.put(COLUMN_CONTRACTOR_NAME, ContractorName);
        cv.put(COLUMN_OTHER_CONTRACTOR_NAME, OtherContractorName);
		cv.put(COLUMN_CONTRACTOR_DETAILS, ContractorDetails);
		cv.put(COLUMN_CONTRACTOR_TRAINED_YN, ContractorTrainedYN);
		cv.put(COLUMN_CONFIDENTIAL_INCIDENT_YN, ConfidentialIncidentYN);
		cv.put(COLUMN_SEVERITY_ID, IncidentSeverityID);
		cv.put(COLUMN_ACTUAL_SEVERITY_ID, ActualSeverityID);
		cv.put(COLUMN_INCIDENT_STATUS, IncidentStatus);
		cv.put(COLUMN_INCIDENT_LOCK_STATUS, IncidentLockYN);
	}
	// Fills a ContentValues used as a map from column name to SQL type text for
	// composeCreateStatement. Every column put in getValues needs an entry here, or the insert
	// names a column the table does not have.
	protected static void getColumnsWithTypeArray(ContentValues cv) {
		// Id is UNIQUE, so two rows cannot share a server Id. Several rows with a null Id are
		// still allowed, because SQLite treats nulls as distinct in unique constraints.
		cv.put(COLUMN_ID, "INTEGER UNIQUE");
		cv.put(COLUMN_LOCATION_ID,  "INTEGER");
		cv.put(COLUMN_IMS_INCIDENT_ID,  "INTEGER");
		cv.put(COLUMN_INCIDENT_ID,  "TEXT");
		cv.put(COLUMN_INCIDENT_TITLE,  "TEXT");
		cv.put(COLUMN_NEAR_MISS,  "INTEGER");
		cv.put(COLUMN_INJURY,  "INTEGER");
		cv.put(COLUMN_ENVIRONMENT,  "INTEGER");
		cv.put(COLUMN_PROPERTY,  "INTEGER");
		cv.put(COLUMN_VEHICLE,  "INTEGER");
		cv.put(COLUMN_GENERAL_LIABILITY,  "INTEGER");
		// Dates are REAL columns, while Boolean flags and YN values are INTEGER columns holding 0
		// or 1.
		cv.put(COLUMN_INCIDENT_DATE,  "REAL");
		cv.put(COLUMN_TIME_UNDETERMINED,  "INTEGER");
		cv.put(COLUMN_SERIOUS_SEVIORITY, "INTEGER");
		cv.put(COLUMN_INCIDENT_TIME, "TEXT");
		cv.put(COLUMN_DAY_OF_WEEK, "TEXT");
		cv.put(COLUMN_WORK_SHIFT_ID,  "INTEGER");
		cv.put(COLUMN_TIME_WORK_DAY_BEGAN, "TEXT");
		cv.put(COLUMN_INCIDENT_DESCRIPTION,  "TEXT");
		cv.put(COLUMN_COMPANY_PREMISES_YN,  "INTEGER");
		cv.put(COLUMN_PREMISES_ADDRESS,  "TEXT");
		cv.put(COLUMN_PREMISES_CITY,  "TEXT");
		cv.put(COLUMN_PREMISES_COUNTY,  "TEXT");
		cv.put(COLUMN_PREMISES_STATE,  "TEXT");
		cv.put(COLUMN_PREMISES_COUNTRY,  "TEXT");
		cv.put(COLUMN_PREMISES_ZIP,  "TEXT");
		cv.put(COLUMN_DEPARTMENT_ID,  "INTEGER");
		cv.put(COLUMN_OCCURED_DEPARTMENT_ID,  "INTEGER");
		cv.put(COLUMN_LOCATION_OF_INJURY_SCENE,  "TEXT");
		cv.put(COLUMN_EMPLOYEE_INVOLVED_YN,  "INTEGER");
		cv.put(COLUMN_DATE_REPORTED_TO_EMPLOYER,  "REAL");
		cv.put(COLUMN_TIME_REPORTED_TO_EMPLOYER, "TEXT");
		cv.put(COLUMN_WITNESS_YN,  "INTEGER");
		cv.put(COLUMN_NO_OF_WITNESS,  "INTEGER");
		cv.put(COLUMN_DETAIL_REPORT_STATUS,  "INTEGER");
		cv.put(COLUMN_INVESTIGATION_REPORT_STATUS,  "INTEGER");
		cv.put(COLUMN_CAN_UPDATE,  "INTEGER");
		cv.put(COLUMN_CAN_DELETE,  "INTEGER");
		cv.put(COLUMN_CAN_VIEW,  "INTEGER");
		cv.put(COLUMN_EDIT_COMPLETE, "INTEGER");
		cv.put(COLUMN_LANGUAGE_CODE,  "TEXT");
		cv.put(COLUMN_MSHA,  "INTEGER");
		cv.put(COLUMN_DEFAULT_CAPA_YN,  "INTEGER");
		cv.put(COLUMN_SIGNIFICANCE_ID,  "INTEGER");
		cv.put(COLUMN_SHOW_VEHICLE_CLAIM_YN,  "INTEGER");
		cv.put(COLUMN_SUBMIT_VEHICLE_CLAIM_YN,  "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_NM_YN, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_ENV_YN, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_PD_YN, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_VEH_YN, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_INJURY_YN_COMPLETE_REPORT, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_NM_YN_COMPLETE_REPORT, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_ENV_YN_COMPLETE_REPORT, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_PD_YN_COMPLETE_REPORT, "INTEGER");
		cv.put(COLUMN_PERMISSION_ATTACHMENTS_VEH_YN_COMPLETE_REPORT, "INTEGER");	
		cv.put(COLUMN_SHOW_VEHYN,  "INTEGER");
		cv.put(COLUMN_SHOW_INYN,  "INTEGER");
		cv.put(COLUMN_SHOW_PDYN,  "INTEGER");
		cv.put(COLUMN_SHOW_NMYN, "INTEGER");
		cv.put(COLUMN_SHOW_ENVYN, "INTEGER");
		cv.put(COLUMN_INVESTIGATION_QUESTION_STATUS_REPORT, "INTEGER");
		cv.put(COLUMN_ASSET_INVOLVED_YN,"INTEGER");
		cv.put(COLUMN_OUTSIDE_PREMISES_ACTIVITY_ID, "INTEGER");
		cv.put(COLUMN_IS_SINGLE_RECORD, "INTEGER");
		cv.put(COLUMN_CONTRACTOR_INVOLVED_YN,"INTEGER");
		cv.put(COLUMN_CONTRACTOR_ID,"INTEGER");
		cv.put(COLUMN_CONTRACTOR_NAME,"TEXT");
        cv.put(COLUMN_OTHER_CONTRACTOR_NAME,"TEXT");
		cv.put(COLUMN_CONTRACTOR_DETAILS,"TEXT");
		cv.put(COLUMN_CONTRACTOR_TRAINED_YN,"INTEGER");
		cv.put(COLUMN_CONFIDENTIAL_INCIDENT_YN,"INTEGER");
		cv.put(COLUMN_SEVERITY_ID, "INTEGER");
		cv.put(COLUMN_ACTUAL_SEVERITY_ID, "INTEGER");
		cv.put(COLUMN_INCIDENT_STATUS, "INTEGER");
		cv.put(COLUMN_INCIDENT_LOCK_STATUS, "INTEGER");
		// Base sync columns are added last; a base key with the same name as one above would
		// overwrite its type, because ContentValues.put replaces.
		BaseSyncEntity.getColumnsWithTypeArray(cv);
	}
	/////////////// KEY -> VALUES //////////////////
	public Long Id;
	public Long LocationID;
	public Long IMSIncidentID;
	public String IncidentID;
	public String IncidentTitle;
	public Boolean NearMiss;
	public Boolean Injury;
	public Boolean Environment;
	public Boolean Property;
	public Boolean Vehicle;
	public Boolean GeneralLiability;
	// Starts at the moment of construction, so a report built with the default constructor already
	// has today's date, which the serializer sends and the Parcel keeps unless the field is
	// replaced.
	public Date IncidentDate=new Date();
	public Long TimeUndetermined;
	public Long SeriousSeviority;
	public TimeValue IncidentTime;
	public String DayOfWeek;
	public Long WorkShiftID;
	public TimeValue TimeWorkDayBegin;
	public String IncidentDescription;
	public Long CompanyPremisesYN;
	public String PremisesAddress;
	public String PremisesCity;
	public String PremisesCounty;
	public String PremisesState;
	public String PremisesCountry;
	public String PremisesZip;
	public Long DepartmentID;
	public Long OccurredDepartmentID;
	public String LocationOfInjuryScene;
	public Long EmployeeInvolvedYN;
	// Has the same construction-time default as IncidentDate and is carried through the Parcel the
	// same way.
	public Date DateReportedToEmployer=new Date();
	public TimeValue TimeReportedToEmployer;
	public Long WitnessYN;
	public Long NoofWitness;
	public Long DetailReportStatus;
	public Long InvestigationReportStatus;
	public Boolean CanUpdate;
	public Boolean CanDelete;
	public Boolean CanView;
	public Boolean CanEditComplete;
	public String LanguageCode;
	public Long SignificanceID;
	// Carried only through the Parcel; it has no column or JSON key here.
	public String updatedTitle;
	// Always sent to the server, with a default of 3; it has no column and no Parcel slot.
	public long SourceID = 3L;
	public Long AssetInvolvedYN;
	// Defaults to 0 and is stored in IsSingleRecord. The stream parser never sets it and the
	// serializer never sends it.
	public Long isSingleRecord=0L;

	// Child lists start empty rather than null, so the serializer's null checks pass and it sends
	// empty arrays for them.
	public ArrayList<IncidentEmployeeInvolvedEntity> employeesInvolved = new ArrayList<>();
	public ArrayList<IncidentWitnessEntity> witnesses = new ArrayList<>();
	public ArrayList<IncidentNearMissEntity> nearMisses = new ArrayList<>();
	public ArrayList<IMSActionItemEntity> actionItems = new ArrayList<>();
	public ArrayList<IncidentVehicleEntity> vehicles = new ArrayList<>();
	public ArrayList<VehicleInsuranceInformationEntity> insuranceInformation = new ArrayList<>();
	public ArrayList<IncidentPDEntity> propertyDamageInformation = new ArrayList<>();
	public ArrayList<IncidentEnvironmentEntity> environmentInformation = new ArrayList<>();
	// Sent only when it has entries, and not written to the Parcel.
	public ArrayList<AttachmentEntity> summaryAttachments= new ArrayList<>();
	public ArrayList<String> actionItemIds = new ArrayList<>();
	public ArrayList<String> ownersArray= new ArrayList<>();
	public ArrayList<String> AssetControlValues= new ArrayList<>();
	public ArrayList<String> injuryPartsArray= new ArrayList<>();
	public ArrayList<String> authorisedTeam= new ArrayList<>();
	// The serializer uses these locally chosen root causes first; RootCausesfromService is used
	// only when this list is empty.
	public ArrayList<RootCausesLookUpEntity> IncidentRootCauses = new ArrayList<>();
	// Not written to the Parcel, so a report rebuilt from a Parcel falls back to
	// IncidentRootCauses or an empty array when serialized.
	public ArrayList<IncidentRootCausesEntity> RootCausesfromService = new ArrayList<>();
	public ArrayList<String> RootCauses= new ArrayList<>();
	public ArrayList<IMSAssetEntity> assetEntities=new ArrayList<>();
	public ArrayList<CommonLayoutEntity> incidentLayoutDetailsEntities=new ArrayList<>();
	public ArrayList<IMSAuthorisedTeamEntity> AuthorisedTeams=new ArrayList<>();

	// Both default to false. DefaultCAPAYN decides whether either serializer sends
	// ActionItemDetails.
	public Boolean MSHAYN=false;
	public Boolean DefaultCAPAYN=false;

	// Exists only in memory; it has no column, Parcel slot or JSON key here.
	public Boolean isNewItem=false;

	public Boolean ShowVehicleClaimYN;
	public Boolean SubmitVehicleClaimYN;

	public Boolean AttachmentsInjYN;
	public Boolean AttachmentsNMYN;
	public Boolean AttachmentsEnvYN;
	public Boolean AttachmentsPDYN;
	public Boolean AttachmentsVehYN;
	public Boolean AttachmentsInjCompleteReportYN;
	public Boolean AttachmentsNMCompleteReportYN;
	public Boolean AttachmentsEnvCompleteReportYN;
	public Boolean AttachmentsPDCompleteReportYN;
	public Boolean AttachmentsVehCompleteReportYN;

	public Boolean showVehYN;
	public Boolean showEnIN;
	public Boolean showInYN;
	public Boolean showNmYN;
	public Boolean showPdYN;


	public Long InvestigationDetailStatus;

	// Carried through the Parcel but has no column or JSON key here.
	public String Code;
	public Boolean CanRead;

    // Starts null and is sent only once set; getOutsidePremisesActivityIdByEntityId reads the same
    // value straight from the table.
    public Long OutsidePremisesActivityId=null;;

    // Defaults to 0 rather than null, so a new report sends ConfidentialIncidentYN as 0.
    public Long ConfidentialIncidentYN=0L;

	// Written to the Parcel as a single byte.
	public boolean incidentTransferring;

	public Long ContractorInvolvedYN;
	public Long ContractorID;
	public String ContractorName;
    public String OtherContractorName;
	public String ContractorDetails;
	public Long ContractorTrainedYN;
	public Long IncidentSeverityID;
	public Long ActualSeverityID;
	public Long IncidentStatus;
	public Long IncidentLockYN;

	// Neither flag is written to the Parcel, the table or the JSON, so both reset to false in any
	// copy rebuilt from those forms.
	public boolean reportCancelled;
	public boolean detailCancelled;

	// This write order is the contract with the Parcel constructor. Nullable dates are written as
	// long milliseconds with -1 for null, and boxed values use writeValue so that null survives.
	// Fields not written here, such as summaryAttachments, RootCausesfromService, SourceID,
	// isNewItem and the two cancelled flags, come back with their initial values after
	// unparcelling.
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeValue(Id);
		dest.writeValue(LocationID);
		dest.writeValue(IMSIncidentID);
		dest.writeString(IncidentID);
		dest.writeString(IncidentTitle);
		dest.writeValue(NearMiss);
		dest.writeValue(Injury);
		dest.writeValue(Environment);
		dest.writeValue(Property);
		dest.writeValue(Vehicle);
		dest.writeValue(GeneralLiability);
		// -1 marks a null date, so a date exactly one millisecond before the epoch would read back
		// as null.
		dest.writeLong(IncidentDate != null ? IncidentDate.getTime() : -1L);
		dest.writeValue(TimeUndetermined);
		dest.writeValue(SeriousSeviority);
		dest.writeParcelable(IncidentTime, flags);
		dest.writeString(DayOfWeek);
		dest.writeValue(WorkShiftID);
		dest.writeParcelable(TimeWorkDayBegin, flags);
		dest.writeString(IncidentDescription);
		dest.writeValue(CompanyPremisesYN);
		dest.writeString(PremisesAddress);
		dest.writeString(PremisesCity);
		dest.writeString(PremisesCounty);
		dest.writeString(PremisesState);
		dest.writeString(PremisesCountry);
		dest.writeString(PremisesZip);
		dest.writeValue(DepartmentID);
		dest.writeValue(OccurredDepartmentID);
		dest.writeString(LocationOfInjuryScene);
		dest.writeValue(EmployeeInvolvedYN);
		dest.writeLong(DateReportedToEmployer != null ? DateReportedToEmployer.getTime() : -1L);
		dest.writeParcelable(TimeReportedToEmployer, flags);
		dest.writeValue(WitnessYN);
		dest.writeValue(NoofWitness);
		dest.writeValue(DetailReportStatus);
		dest.writeValue(InvestigationReportStatus);
		dest.writeValue(MSHAYN);
		dest.writeValue(DefaultCAPAYN);
		dest.writeString(Code);
		dest.writeValue(CanUpdate);
		dest.writeValue(CanDelete);
		dest.writeValue(CanView);
		dest.writeValue(CanEditComplete);
		dest.writeValue(CanRead);
		dest.writeString(LanguageCode);
		dest.writeString(updatedTitle);
		dest.writeValue(SignificanceID);
		// Written as 1 or 0; the reader treats any non-zero byte as true.
		dest.writeByte((byte) (incidentTransferring ? 1 : 0));
		dest.writeTypedList(employeesInvolved);
		dest.writeTypedList(witnesses);
		dest.writeTypedList(nearMisses);
		dest.writeTypedList(actionItems);
		dest.writeTypedList(vehicles);
		dest.writeTypedList(insuranceInformation);
		dest.writeTypedList(propertyDamageInformation);
		dest.writeTypedList(environmentInformation);
		// Base-class audit and identity fields are written here too, so a Parcel round trip keeps
		// CreatedAt, EntityId, Saved and Modified.
		dest.writeLong(CreatedAt != null ? CreatedAt.getTime() : -1L);
		dest.writeValue(CreatedBy);
		dest.writeString(CreatedByName);
		dest.writeLong(UpdatedAt != null ? UpdatedAt.getTime() : -1L);
		dest.writeValue(UpdatedBy);
		dest.writeString(UpdatedByName);
		dest.writeLong(UpdatedUTCDate != null ? UpdatedUTCDate.getTime() : -1L);
		dest.writeLong(CreatedUTCDate != null ? CreatedUTCDate.getTime() : -1L);
		dest.writeString(EntityId);
		dest.writeValue(Saved);
		dest.writeValue(Modified);
		dest.writeValue(ShowVehicleClaimYN);
		dest.writeValue(SubmitVehicleClaimYN);
		dest.writeValue(ContractorInvolvedYN);
		dest.writeValue(ContractorID);
		dest.writeString(ContractorName);
        dest.writeString(OtherContractorName);
		dest.writeString(ContractorDetails);
		dest.writeValue(ContractorTrainedYN);
		dest.writeValue(ConfidentialIncidentYN);
		dest.writeValue(AttachmentsInjYN);
		dest.writeValue(AttachmentsNMYN);
		dest.writeValue(AttachmentsEnvYN);
		dest.writeValue(AttachmentsPDYN);
		dest.writeValue(AttachmentsVehYN);
		dest.writeValue(AttachmentsInjCompleteReportYN);
		dest.writeValue(AttachmentsNMCompleteReportYN);
		dest.writeValue(AttachmentsEnvCompleteReportYN);
		dest.writeValue(AttachmentsPDCompleteReportYN);
		dest.writeValue(AttachmentsVehCompleteReportYN);
		dest.writeValue(OutsidePremisesActivityId);
		dest.writeValue(showInYN);
		dest.writeValue(showNmYN);
		dest.writeValue(showEnIN);
		dest.writeValue(showPdYN);
		dest.writeValue(showVehYN);
		dest.writeValue(InvestigationDetailStatus);
		// Only IncidentRootCauses is written to the Parcel; RootCausesfromService is not.
		dest.writeTypedList(IncidentRootCauses);
		dest.writeStringList(ownersArray);
		dest.writeStringList(RootCauses);
		dest.writeStringList(AssetControlValues);
		dest.writeValue(AssetInvolvedYN);
		dest.writeTypedList(assetEntities);
		dest.writeValue(isSingleRecord);
		dest.writeTypedList(incidentLayoutDetailsEntities);
		dest.writeStringList(authorisedTeam);
		dest.writeTypedList(AuthorisedTeams);
		dest.writeValue(IncidentSeverityID);
		dest.writeValue(ActualSeverityID);
		dest.writeValue(IncidentStatus);
		dest.writeValue(IncidentLockYN);
	}

	// Returns 0 because no file descriptors are written to the Parcel.
	@Override
	public int describeContents() {
		return 0;
	}

}
