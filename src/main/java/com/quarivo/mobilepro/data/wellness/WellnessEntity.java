/*
 * Maps one wellness-check record between a SQLite row, an incoming org.json object and outgoing
 * Gson JSON. The Cursor and JSONObject constructors fill the public fields through base-class
 * helpers, and getValues writes the same fields back into ContentValues. getColumnsWithTypeArray
 * and getCreateStatement declare the table using those column names, so all of these must change
 * together when a field is added. The static builders return SQL text, most of them appending the
 * WHERE fragment of a WellnessFilter after a fixed clause. Two Gson serializers build the upload
 * JSON, the second nesting the record with its action-taken, body-part and previously-reported
 * child lists.
 */
package com.quarivo.mobilepro.data.wellness;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import app.wellness2.WellnessFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class WellnessEntity extends BaseSyncEntity {
	public static final String TABLE_NAME = "wellnesscheck";
	/**
	 * Runs once per deleted row and removes the rows in the two child tables whose
	 * WellnessEntityId equals the deleted row's EntityId, so clearing or deleting checks also
	 * clears those children.
	 */
	public static final String CREATE_TRIGGER_WELLNESS_ON_DELETE = "create trigger if not exists wellnessdelete after delete on " + TABLE_NAME + " for each row begin delete from wellnessbodyparts where WellnessEntityId=old.EntityId;delete from wellnessactionstaken where WellnessEntityId=old.EntityId;end";

	/**
	 * Matches the first sort key used by selectStatementByIndexWithFilter, so that newest-first
	 * ordering can use the index.
	 */
	public static final String CREATE_INDEX_WELLNESS_DEFAULT_SORT_ORDER_INDEX = "create index if not exists WellnessDefaultSortOrderIndex on " + TABLE_NAME + " (AssessmentDate collate nocase desc)";

	public static final String COLUMN_ID = "Id";

	public static final String COLUMN_ADDITIONAL_DETAILS_OR_COMMENTS = "AdditionalDetailsOrComments";
	public static final String COLUMN_ASSESSMENT_DATE = "AssessmentDate";
	public static final String COLUMN_DEPARTMENT_ID = "DepartmentId";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_EMPLOYEE_ID = "EmployeeId";
	public static final String COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS = "EmployeeAbsentReasonDetails";
	public static final String COLUMN_EMPLOYEE_PRESENT = "EmployeePresent";
	public static final String COLUMN_FOLLOWUP_DATE = "FollowupDate";
	public static final String COLUMN_HEALTHCARE_STATUS_ID = "HealthCareStatusId";
	public static final String COLUMN_HEALTH_CONCERN_ID = "HealthConcernId";
	public static final String COLUMN_LOCATION_ID = "LocationId";
	/**
	 * The field is PreviouslyReported, but the database column and the JSON key both use this
	 * differently spelled name.
	 */
	public static final String COLUMN_PREVIOUSLY_REPORTED = "WasitPreviouslyReported";
	public static final String COLUMN_PREVIOUS_REPORT_DESCRIPTION = "PreviousReportDescription";
	public static final String COLUMN_RCII_STATUS_ID = "RCIIStatusId";
	public static final String COLUMN_SAFETY_CONCERN = "SafetyConcern";
	public static final String COLUMN_SHIFT_ID = "ShiftId";
	public static final String COLUMN_SUPERVISOR_ID = "SupervisorId";
	public static final String COLUMN_WELLNESS_ID = "WellnessId";
	public static final String COLUMN_WHY_EMPLOYEE_ABSENT_ID = "WhyEmployeeAbsentId";
	public static final String COLUMN_CAN_DELETE = "CanDelete";
	public static final String COLUMN_CAN_UPDATE = "CanUpdate";

	public static final long WELLNESS_CHECK_REFUSED_CARE =1000;

	public static final long  WELLNESS_CHECK_HEALTH_CONCERN_NO= 1000;
	//*************************************
	//        WELLNESS ENTITY
	//*************************************
	public Long Id;
	public String AdditionalDetailsOrComments;
	public Date AssessmentDate;
	public Long DepartmentId;
	public String Description;
	public Long EmployeeId;
	public String EmployeeAbsentReasonDetails;
	public Boolean EmployeePresent;
	public Date FollowupDate;
	public Long HealthCareStatusId;
	public Long HealthConcernId;
	public Long LocationId;
	public Boolean PreviouslyReported;
	public String PreviousReportDescription;
	public Long RCIIStatusId;
	public Boolean SafetyConcern;
	public Long ShiftId;
	public Long SupervisorId;
	public String WellnessId;
	public Long WhyEmployeeAbsentId;
	public Boolean CanUpdate;
	public Boolean CanDelete;
	public ArrayList<String> ActionTakenUsers = new ArrayList<>();
	public ArrayList<String> PreviousReportedWellneddCheck = new ArrayList<>();
	public ArrayList<String> DescribeBodyPartsofConcern = new ArrayList<>();
	public WellnessEntity() {
	}

	/**
	 * Reads the cursor's current row: the base class fills its sync fields first, then each column
	 * below is read by name into its field, with dates and booleans converted back from their REAL
	 * and INTEGER storage.
	 */
	public WellnessEntity(Cursor c) {
		super(c);
		Id = dbToLong(c, COLUMN_ID);
		AdditionalDetailsOrComments = dbToString(c, COLUMN_ADDITIONAL_DETAILS_OR_COMMENTS);
		AssessmentDate = dbToDate(c, COLUMN_ASSESSMENT_DATE);
		DepartmentId = dbToLong(c, COLUMN_DEPARTMENT_ID);
		Description = dbToString(c, COLUMN_DESCRIPTION);
		EmployeeId = dbToLong(c, COLUMN_EMPLOYEE_ID);
		EmployeeAbsentReasonDetails = dbToString(c, COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS);
		EmployeePresent = dbToBoolean(c, COLUMN_EMPLOYEE_PRESENT);
		FollowupDate = dbToDate(c, COLUMN_FOLLOWUP_DATE);
		HealthCareStatusId = dbToLong(c, COLUMN_HEALTHCARE_STATUS_ID);
		HealthConcernId = dbToLong(c, COLUMN_HEALTH_CONCERN_ID);
		LocationId = dbToLong(c, COLUMN_LOCATION_ID);
		PreviouslyReported = dbToBoolean(c, COLUMN_PREVIOUSLY_REPORTED);
		PreviousReportDescription = dbToString(c, COLUMN_PREVIOUS_REPORT_DESCRIPTION);
		RCIIStatusId = dbToLong(c, COLUMN_RCII_STATUS_ID);
		SafetyConcern = dbToBoolean(c, COLUMN_SAFETY_CONCERN);
		ShiftId = dbToLong(c, COLUMN_SHIFT_ID);
		SupervisorId = dbToLong(c, COLUMN_SUPERVISOR_ID);
		WellnessId = dbToString(c, COLUMN_WELLNESS_ID);
		WhyEmployeeAbsentId = dbToLong(c, COLUMN_WHY_EMPLOYEE_ABSENT_ID);
		CanUpdate = dbToBoolean(c, COLUMN_CAN_UPDATE);
		CanDelete = dbToBoolean(c, COLUMN_CAN_DELETE);
	}

	/**
	 * Matches the server Id, bound as the single ? parameter, and ANDs on the filter's clause,
	 * which must begin with whitespace because it is glued straight after " and"; for a clause "
	 * X=1" the result ends "where Id=?  and X=1".
	 */
	public static String selectStatementByServerIdWithFilter(final WellnessFilter filter) {
		final String sep;
		final String filterStr;
		if (null != filter) {
			filterStr = filter.getWhereClause();
			if (filterStr.length() > 0) {
				sep = " and";
			} else {
				sep = "";
			}
		} else {
			filterStr = "";
			sep = "";
		}
		return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, sep + filterStr);
	}

	/**
	 * Counts the filtered rows into a column named Num; with a null filter or an empty clause, the
	 * whole table is counted.
	 */
	public static String countStatementWithFilter(final WellnessFilter filter) {
		final String filterStr;
		if (null != filter) {
			final String whereClause = filter.getWhereClause();
			if (whereClause.length() > 0) {
				filterStr = " where" + whereClause;
			} else {
				filterStr = "";
			}
		} else {
			filterStr = "";
		}
		return String.format("select count(*) as Num from %s %s", TABLE_NAME, filterStr);
	}

	/**
	 * Same shape as the server-Id lookup, but it matches the local EntityId instead, so it finds
	 * records that have no server Id yet.
	 */
	public static String selectStatementByIdWithFilter(final WellnessFilter filter) {
		final String sep;
		final String filterStr;
		if (null != filter) {
			filterStr = filter.getWhereClause();
			if (filterStr.length() > 0) {
				sep = " and";
			} else {
				sep = "";
			}
		} else {
			filterStr = "";
			sep = "";
		}
		return String.format("select * from (%s) where %s=? %s", TABLE_NAME, "EntityId", sep + filterStr);
	}

	/**
	 * Returns the single row at zero-based position index in newest-assessment-first order, with
	 * ties broken by CreatedUTCDate and then Id; index 3 gives "limit 1 offset 3", the fourth row.
	 */
	public static String selectStatementByIndexWithFilter(final Long index, final WellnessFilter filter) {
		final String filterStr;
		if (null != filter) {
			final String whereClause = filter.getWhereClause();
			if (whereClause.length() > 0) {
				filterStr = " where" + whereClause;
			} else {
				filterStr = "";
			}
		} else {
			filterStr = "";
		}
		return String.format("select * from (%s) %s order by %s collate nocase desc, %s collate nocase desc, %s collate nocase desc  limit 1 offset %s", TABLE_NAME, filterStr, COLUMN_ASSESSMENT_DATE, "CreatedUTCDate", COLUMN_ID, index);
	}

	/**
	 * Returns a page of up to five rows, ordered by last update and falling back to creation time
	 * when UpdatedUTCDate is null; index is a row offset, not a page number, so 10 yields rows 11
	 * to 15.
	 */
	public static String selectStatementByIndexWithFilter5(final Long index, final WellnessFilter filter) {
		final String filterStr;
		if (null != filter) {
			final String whereClause = filter.getWhereClause();
			if (whereClause.length() > 0) {
				filterStr = " where" + whereClause;
			} else {
				filterStr = "";
			}
		} else {
			filterStr = "";
		}
		return String.format("select * from (%s) %s order by ifnull(%s,%s) desc,%s desc limit 5 offset %s", TABLE_NAME, filterStr, "UpdatedUTCDate", "CreatedUTCDate", COLUMN_ASSESSMENT_DATE, index);
	}
	/**
	 * count(*) with no group by yields exactly one row, so the order by and limit 5 do not cap it;
	 * the result is the total number of filtered rows, for example 12 and not 5.
	 */
	public static String selectStatementByIndexWithFilterforCount(final WellnessFilter filter) {
		final String filterStr;
		if (null != filter) {
			final String whereClause = filter.getWhereClause();
			if (whereClause.length() > 0) {
				filterStr = " where" + whereClause;
			} else {
				filterStr = "";
			}
		} else {
			filterStr = "";
		}
		return String.format("select count(*) from (%s)  %s order by ifnull(%s,%s) desc,%s desc limit 5", TABLE_NAME, filterStr, "UpdatedUTCDate", "CreatedUTCDate", COLUMN_ASSESSMENT_DATE);
	}
	/**
	 * Dates are declared REAL and booleans INTEGER to match what getValues stores. Id is UNIQUE,
	 * and SQLite lets several rows hold NULL there, so records not yet given a server Id do not
	 * collide. The base class's columns are added last.
	 */
	protected static void getColumnsWithTypeArray(ContentValues columns) {
		columns.put(COLUMN_ID, "INTEGER UNIQUE");

		columns.put(COLUMN_ADDITIONAL_DETAILS_OR_COMMENTS, "TEXT");
		columns.put(COLUMN_ASSESSMENT_DATE, "REAL");
		columns.put(COLUMN_DEPARTMENT_ID, "INTEGER");
		columns.put(COLUMN_DESCRIPTION, "TEXT");
		columns.put(COLUMN_EMPLOYEE_ID, "INTEGER");
		columns.put(COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS, "TEXT");
		columns.put(COLUMN_EMPLOYEE_PRESENT, "INTEGER");
		columns.put(COLUMN_FOLLOWUP_DATE, "REAL");
		columns.put(COLUMN_HEALTHCARE_STATUS_ID, "INTEGER");
		columns.put(COLUMN_HEALTH_CONCERN_ID, "INTEGER");
		columns.put(COLUMN_LOCATION_ID, "INTEGER");
		columns.put(COLUMN_PREVIOUSLY_REPORTED, "INTEGER");
		columns.put(COLUMN_PREVIOUS_REPORT_DESCRIPTION, "TEXT");
		columns.put(COLUMN_RCII_STATUS_ID, "INTEGER");
		columns.put(COLUMN_SAFETY_CONCERN, "INTEGER");
		columns.put(COLUMN_SHIFT_ID, "INTEGER");
		columns.put(COLUMN_SUPERVISOR_ID, "INTEGER");
		columns.put(COLUMN_WELLNESS_ID, "TEXT");
		columns.put(COLUMN_WHY_EMPLOYEE_ABSENT_ID, "INTEGER");
		columns.put(COLUMN_CAN_DELETE, "INTEGER");
		columns.put(COLUMN_CAN_UPDATE, "INTEGER");
		BaseSyncEntity.getColumnsWithTypeArray(columns);
	}

	/**
	 * Removes every row; the delete trigger then removes each row's body-part and action-taken
	 * children too.
	 */
	public static String getClearStatement() {
		return String.format("delete from %s", TABLE_NAME);
	}

	public static String deleteByEntityIdStatement(final String entityId) {
		// single quotes are doubled so the value stays one SQL literal
		final String safeEntityId = entityId == null ? null : entityId.replace("'", "''");
		// EntityId is a text literal here, for example a'b becomes 'a''b'.
		return String.format("delete from %s where %s='%s'", TABLE_NAME, "EntityId", safeEntityId);
	}
	/**
	 * Lists the EmployeeId of each check whose AssessmentDate is later than the value from
	 * AppUtils.getStartOfWeek(), which is inserted as literal SQL text; an employee with several
	 * checks that week appears once per check.
	 */
	public static String fetchEmployeesForAssessmentDateOfTheWeek() {
		return String.format("select" +
				" " + COLUMN_EMPLOYEE_ID
				+ " from wellnesscheck" +
				" where AssessmentDate>"+ AppUtils.getStartOfWeek());


	}
	/**
	 * Builds the CREATE TABLE text from the same column-to-type map that the schema method fills,
	 * including the base sync columns.
	 */
	public static String getCreateStatement() {
		ContentValues cv = new ContentValues();
		WellnessEntity.getColumnsWithTypeArray(cv);
		return composeCreateStatement(TABLE_NAME, cv);
	}

	/**
	 * Writes the server-assigned Id and WellnessId onto the local row found by EntityId, for
	 * example id 42, "W-7" and "abc" give "update wellnesscheck set Id=42, WellnessId='W-7' where
	 * EntityId='abc'".
	 */
	public static String updateIdAndWellnessIdStatement(final Long id, final String wellnessId, final String entityId) {
		// single quotes are doubled so the values stay SQL literals
		final String safeWellnessId = wellnessId == null ? null : wellnessId.replace("'", "''");
		final String safeEntityId = entityId == null ? null : entityId.replace("'", "''");
		return String.format("update %s set %s=%d, %s='%s' where %s='%s'", TABLE_NAME, COLUMN_ID, id, COLUMN_WELLNESS_ID, safeWellnessId, "EntityId", safeEntityId);
	}
	/**
	 * Selects every check for one employee, bound as the ? parameter; the extra clause is empty,
	 * so only a trailing space follows.
	 */
	public static String getSQLStatementListByEmployeeId() {
		final String extraWhereClause = "";
		return String.format("select * from (%s) where %s=? %s", TABLE_NAME, WellnessEntity.COLUMN_EMPLOYEE_ID, extraWhereClause);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void getValues(ContentValues columns) {
		super.getValues(columns);
		columns.put(COLUMN_ID, Id);

		columns.put(COLUMN_ADDITIONAL_DETAILS_OR_COMMENTS, AdditionalDetailsOrComments);
		columns.put(COLUMN_ASSESSMENT_DATE, dateToDB(AssessmentDate));
		columns.put(COLUMN_DEPARTMENT_ID, DepartmentId);
		columns.put(COLUMN_DESCRIPTION, Description);
		columns.put(COLUMN_EMPLOYEE_ID, EmployeeId);
		columns.put(COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS, EmployeeAbsentReasonDetails);
		columns.put(COLUMN_EMPLOYEE_PRESENT, EmployeePresent);
		columns.put(COLUMN_FOLLOWUP_DATE, dateToDB(FollowupDate));
		columns.put(COLUMN_HEALTHCARE_STATUS_ID, HealthCareStatusId);
		columns.put(COLUMN_HEALTH_CONCERN_ID, HealthConcernId);
		columns.put(COLUMN_LOCATION_ID, LocationId);
		columns.put(COLUMN_PREVIOUSLY_REPORTED, PreviouslyReported);
		columns.put(COLUMN_PREVIOUS_REPORT_DESCRIPTION, PreviousReportDescription);
		columns.put(COLUMN_RCII_STATUS_ID, RCIIStatusId);
		columns.put(COLUMN_SAFETY_CONCERN, SafetyConcern);
		columns.put(COLUMN_SHIFT_ID, ShiftId);
		columns.put(COLUMN_SUPERVISOR_ID, SupervisorId);
		columns.put(COLUMN_WELLNESS_ID, WellnessId);
		columns.put(COLUMN_WHY_EMPLOYEE_ABSENT_ID, WhyEmployeeAbsentId);
		columns.put(COLUMN_CAN_DELETE, CanDelete);
		columns.put(COLUMN_CAN_UPDATE, CanUpdate);
	}

	/**
	 * Reads the same keys as the column names. Both dates go through jsonToDateWithoutTime, so
	 * only the day part of AssessmentDate and FollowupDate is kept.
	 */
	public WellnessEntity(JSONObject obj) throws JSONException {
		super(obj);
		Id = jsonToLong(obj, COLUMN_ID);
		AdditionalDetailsOrComments = jsonToString(obj, COLUMN_ADDITIONAL_DETAILS_OR_COMMENTS);
		AssessmentDate = jsonToDateWithoutTime(obj, COLUMN_ASSESSMENT_DATE);
		DepartmentId = jsonToLong(obj, COLUMN_DEPARTMENT_ID);
		Description = jsonToString(obj, COLUMN_DESCRIPTION);
		EmployeeId = jsonToLong(obj, COLUMN_EMPLOYEE_ID);
		EmployeeAbsentReasonDetails = jsonToString(obj, COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS);
		EmployeePresent = jsonToBoolean(obj, COLUMN_EMPLOYEE_PRESENT);
		FollowupDate = jsonToDateWithoutTime(obj, COLUMN_FOLLOWUP_DATE);
		HealthCareStatusId = jsonToLong(obj, COLUMN_HEALTHCARE_STATUS_ID);
		HealthConcernId = jsonToLong(obj, COLUMN_HEALTH_CONCERN_ID);
		LocationId = jsonToLong(obj, COLUMN_LOCATION_ID);
		PreviouslyReported = jsonToBoolean(obj, COLUMN_PREVIOUSLY_REPORTED);
		PreviousReportDescription = jsonToString(obj, COLUMN_PREVIOUS_REPORT_DESCRIPTION);
		RCIIStatusId = jsonToLong(obj, COLUMN_RCII_STATUS_ID);
		SafetyConcern = jsonToBoolean(obj, COLUMN_SAFETY_CONCERN);
		ShiftId = jsonToLong(obj, COLUMN_SHIFT_ID);
		SupervisorId = jsonToLong(obj, COLUMN_SUPERVISOR_ID);
		WellnessId = jsonToString(obj, COLUMN_WELLNESS_ID);
		WhyEmployeeAbsentId = jsonToLong(obj, COLUMN_WHY_EMPLOYEE_ABSENT_ID);
		CanUpdate = jsonToBoolean(obj, COLUMN_CAN_UPDATE);
		CanDelete = jsonToBoolean(obj, COLUMN_CAN_DELETE);
	}

	/**
	 * Produces the upload form of a single record. Keys mostly match the column names, but
	 * EntityId goes out as "Uid". CanUpdate and CanDelete are not written, and the base audit
	 * fields are added under Created and Updated names.
	 */
	public static class WellnessEntitySerializer implements JsonSerializer<WellnessEntity> {

		@Override
		public JsonElement serialize(WellnessEntity src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject obj = new JsonObject();
			BaseEntity.getDateFormatWithTime();
			obj.addProperty("Uid", src.EntityId);

			final Long srcId;
			srcId = src.Id;
			// A record with no server Id yet is sent with Id 0 rather than null.
			obj.addProperty(COLUMN_ID, null == srcId ? 0 : srcId);
			obj.addProperty(COLUMN_ADDITIONAL_DETAILS_OR_COMMENTS, src.AdditionalDetailsOrComments);
			// Assessment and follow-up dates are written without time, while the created and
			// updated stamps below use the UTC format with time.
			obj.addProperty(COLUMN_ASSESSMENT_DATE, null != src.AssessmentDate ? src.dateWithoutTimeToJSON(src.AssessmentDate) : null);
			obj.addProperty(COLUMN_DEPARTMENT_ID, src.DepartmentId);
			// Description and the absent-reason text are sent as empty strings instead of null.
			if (null == src.Description) {
				obj.addProperty(COLUMN_DESCRIPTION, "");
			} else {
				obj.addProperty(COLUMN_DESCRIPTION, src.Description);
			}
			obj.addProperty(COLUMN_EMPLOYEE_ID, src.EmployeeId);
			if (null == src.EmployeeAbsentReasonDetails) {
				obj.addProperty(COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS, "");
			} else {
				obj.addProperty(COLUMN_EMPLOYEE_ABSENT_REASON_DETAILS, src.EmployeeAbsentReasonDetails);
			}
			obj.addProperty(COLUMN_EMPLOYEE_PRESENT, src.EmployeePresent);
			obj.addProperty(COLUMN_FOLLOWUP_DATE, null != src.FollowupDate ? src.dateWithoutTimeToJSON(src.FollowupDate) : null);
			obj.addProperty(COLUMN_HEALTHCARE_STATUS_ID, src.HealthCareStatusId);
			obj.addProperty(COLUMN_HEALTH_CONCERN_ID, src.HealthConcernId);
			obj.addProperty(COLUMN_LOCATION_ID, src.LocationId);
			obj.addProperty(COLUMN_PREVIOUSLY_REPORTED, src.PreviouslyReported);
			obj.addProperty(COLUMN_PREVIOUS_REPORT_DESCRIPTION, src.PreviousReportDescription);
			obj.addProperty(COLUMN_RCII_STATUS_ID, src.RCIIStatusId);
			obj.addProperty(COLUMN_SAFETY_CONCERN, src.SafetyConcern);
			obj.addProperty(COLUMN_SHIFT_ID, src.ShiftId);
			obj.addProperty(COLUMN_SUPERVISOR_ID, src.SupervisorId);
			obj.addProperty(COLUMN_WELLNESS_ID, src.WellnessId);
			obj.addProperty(COLUMN_WHY_EMPLOYEE_ABSENT_ID, src.WhyEmployeeAbsentId);
			obj.addProperty("CreatedDate", null != src.CreatedAt ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.CreatedAt) : null);
			obj.addProperty("CreatedBy", src.CreatedBy);
			obj.addProperty("CreatedByName", src.CreatedByName);
			obj.addProperty("UpdatedDate", null != src.UpdatedAt ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.UpdatedAt) : null);
			obj.addProperty("UpdatedBy", src.UpdatedBy);
			obj.addProperty("UpdatedByName", src.UpdatedByName);
			return obj;
		}

	}

	/**
	 * Pairs one record with its three child lists for upload. The fields are private, but the
	 * sibling serializer below can read them because both classes are nested in the same outer
	 * class.
	 */
	public static class WellnessEntityWithActionsAndBodyPartsAndPrevReports {
		private WellnessEntity entity;
		private ArrayList<WellnessActionTakenEntity> actionsTaken;
		private ArrayList<WellnessBodyPartsEntity> bodyParts;
		private ArrayList<WellnessPreviouslyReportedEntity> previouslyReportedChecks;

		public WellnessEntityWithActionsAndBodyPartsAndPrevReports(WellnessEntity entityP, ArrayList<WellnessActionTakenEntity> actionsTakenP, ArrayList<WellnessBodyPartsEntity> bodyPartsP, ArrayList<WellnessPreviouslyReportedEntity> previouslyReportedChecksP) {
			this.entity = entityP;
			this.actionsTaken = actionsTakenP;
			this.bodyParts = bodyPartsP;
			this.previouslyReportedChecks = previouslyReportedChecksP;
		}

	}

	/**
	 * Serializes the record through the context, so the Gson instance's adapter for WellnessEntity
	 * decides its shape. It then adds the three child lists as arrays onto that object.
	 */
	public static class WellnessEntityWithActionsAndBodyPartsAndPrevReportsSerializer implements JsonSerializer<WellnessEntityWithActionsAndBodyPartsAndPrevReports> {

		@Override
		public JsonElement serialize(WellnessEntityWithActionsAndBodyPartsAndPrevReports src, Type typeOfSrc, JsonSerializationContext context) {
			JsonElement srcEntity;
			JsonArray actionsTakenArray;
			JsonArray bodyPartsArray;
			JsonArray previouslyReportedCheckArray;

			// The cast further down needs this to be a JSON object, so entity must not be null;
			// each list must also be non-null because it is iterated.
			srcEntity = context.serialize(src.entity);
			actionsTakenArray = new JsonArray();
			bodyPartsArray = new JsonArray();
			previouslyReportedCheckArray = new JsonArray();

			// Each child is serialized through the context too, and an empty list yields an empty
			// array rather than a missing key.
			for (WellnessActionTakenEntity action : src.actionsTaken) {
				actionsTakenArray.add(context.serialize(action));
			}
			for (WellnessBodyPartsEntity bodyPart : src.bodyParts) {
				bodyPartsArray.add(context.serialize(bodyPart));
			}

			for (WellnessPreviouslyReportedEntity previouslyReportedCheck : src.previouslyReportedChecks) {
				previouslyReportedCheckArray.add(context.serialize(previouslyReportedCheck));
			}

			((JsonObject) srcEntity).add("ActionsTaken", actionsTakenArray);
			((JsonObject) srcEntity).add("BodyPartsOfConcern", bodyPartsArray);
			((JsonObject) srcEntity).add("PreviouslyReportedWellnessChecks", previouslyReportedCheckArray);

			// The returned element is the record's own object with the three arrays added as extra
			// keys.
			return srcEntity;
		}
	}

}
