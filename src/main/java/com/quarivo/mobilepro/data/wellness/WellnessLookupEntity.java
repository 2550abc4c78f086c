/*
 * Maps wellness lookup rows, each an id, a numeric type code, a description and an active flag,
 * between the wellnesslookups SQLite table, org.json objects and a Gson-read server response.
 * Static helpers build the create, clear, index and select statements from the same column
 * constants that the Cursor constructor and getValues use. The nested deserializer walks the
 * response key by key. It stamps each array element with the type code of its key and gathers them
 * all into one WellnessLookups list.
 */
package com.quarivo.mobilepro.data.wellness;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class WellnessLookupEntity extends BaseLookupEntity {

	/**
	 * The index leads with Id and then Type, which matches the where clause of
	 * getSQLStatementLookupByIdAndType.
	 */
	public static final String CREATE_INDEX_WELLNESS_LOOKUP =
			"create index if not exists WellnessLookupIndex on wellnesslookups (Id, Type)";

	public static final String TABLE_NAME = "wellnesslookups";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_IS_ACTIVE = "IsActive";

	/**
	 * These are the JSON keys of the response; deserialize pairs the array under each key with a
	 * Long type code declared below.
	 */
	public static final String WELLNESS_LOOKUP_EMPLOYEE_STRING = "Employee";
	public static final String WELLNESS_LOOKUP_EMPLOYEES_STRING = "Employees";
	public static final String WELLNESS_LOOKUP_DEPARTMENTS_STRING = "Department";
	public static final String WELLNESS_LOOKUP_SHIFTS_STRING = "Shift";
	public static final String WELLNESS_LOOKUP_EMPLOYEE_PRESENT_STATUS_STRING = "EmployeePresent";
	public static final String WELLNESS_LOOKUP_HEALTH_CONCERN_STRING = "HealthConcern";
	public static final String WELLNESS_LOOKUP_BODY_PARTS_STRING = "BodyPartOfConcern";
	public static final String WELLNESS_LOOKUP_RCII_STRING = "StatusOfRCII";
	public static final String WELLNESS_LOOKUP_HEALTH_CARE_STATUS_STRING = "HealthCareStatus";
	public static final String WELLNESS_LOOKUP_ACTION_TAKEN_STRING = "ActionTaken";
	public static final String WELLNESS_LOOKUP_SAFETY_CONCERN_STRING = "SafetyConcern";
	public static final String WELLNESS_LOOKUP_REASON_FOR_ABSENSE_STRING = "ReasonForAbsense";
	public static final String WELLNESS_LOOKUP_SUPERVISORS_STRING = "Supervisor";

	/**
	 * This is a where-clause fragment that begins with "and". Its four slots are the column, a
	 * column of another table, that table, and the column tested for null. It fits the third slot
	 * of the statement below.
	 */
	static final protected String WHERE_SQL_STATEMENT_FOR_ACTUAL_SUPERVISORS =
			"and %s in (select distinct %s from %s where %s is not null) ";

	/**
	 * The slots are the table, the column bound to the single ?, an extra filter fragment (an
	 * empty string for none) and the sort column. This sort has no nocase collation.
	 */
	static final protected String SELECT_SQL_STATEMENT_WITH_COMPLICATED_FILTER =
			"select * from %s where %s=? %s order by %s asc";

	/**
	 * deserialize writes these codes into Type; for example, every element of the "Shift" array
	 * gets WELLNESS_LOOKUP_SHIFTS, which is 3.
	 */
	public static final Long WELLNESS_LOOKUP_EMPLOYEE = 1L;
	public static final Long WELLNESS_LOOKUP_DEPARTMENTS = 2L;
	public static final Long WELLNESS_LOOKUP_SHIFTS = 3L;
	public static final Long WELLNESS_LOOKUP_EMPLOYEE_PRESENT_STATUS = 5L;
	public static final Long WELLNESS_LOOKUP_HEALTH_CONCERN = 6L;
	public static final Long WELLNESS_LOOKUP_BODY_PARTS = 7L;
	public static final Long WELLNESS_LOOKUP_RCII = 8L;
	public static final Long WELLNESS_LOOKUP_HEALTH_CARE_STATUS = 9L;
	public static final Long WELLNESS_LOOKUP_ACTION_TAKEN = 10L;
	public static final Long WELLNESS_LOOKUP_SAFETY_CONCERN = 11L;
	public static final Long WELLNESS_LOOKUP_REASON_FOR_ABSENSE = 12L;
	public static final Long WELLNESS_LOOKUP_EMPLOYEES = 13L;

	public static String getClearStatement() {

		String result = String.format("delete from %s", TABLE_NAME);

		return result;
	}

	/**
	 * Yields "select * from wellnesslookups where Type=? order by Description collate nocase asc".
	 * Binding 3 lists the shift rows, with "apple" ahead of "Banana" regardless of case.
	 */
	public static String getSQLStatementLookupByType() {

		String result = String.format("select * from %s where %s=? order by %s collate nocase asc",
				TABLE_NAME, COLUMN_TYPE, COLUMN_DESCRIPTION);

		return result;
	}

	/**
	 * Bind Id first and Type second.
	 */
	public static String getSQLStatementLookupByIdAndType() {

		String result = String.format("select * from %s where %s=? and %s=?",
				TABLE_NAME, COLUMN_ID, COLUMN_TYPE);

		return result;
	}

	/**
	 * Fills in column name to SQL type text, not row values. This static method only hides
	 * BaseEntity's method of the same name, so the base columns come from the explicit call at the
	 * end.
	 */
	protected static void getColumnsWithTypeArray(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, "INTEGER");
		contentValues.put(COLUMN_TYPE, "INTEGER");
		contentValues.put(COLUMN_DESCRIPTION, "TEXT");
		contentValues.put(COLUMN_IS_ACTIVE, "INTEGER");

		BaseEntity.getColumnsWithTypeArray(contentValues);
	}

	public static String getCreateStatement() {

		ContentValues contentValues = new ContentValues();
		getColumnsWithTypeArray(contentValues);

		String result = BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);

		return result;
	}

	public WellnessLookupEntity() {}

	/**
	 * super(cursor) reads the base columns. The four fields set here are inherited and are looked
	 * up by the column-name constants.
	 */
	public WellnessLookupEntity(Cursor cursor) {

		super(cursor);

		this.Id = dbToLong(cursor, COLUMN_ID);
		this.Type = dbToLong(cursor, COLUMN_TYPE);
		this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
		this.IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
	}

	public WellnessLookupEntity(JSONObject jsonObject) {

		super(jsonObject);

		this.Id = jsonToLong(jsonObject, COLUMN_ID);
		this.Type = jsonToLong(jsonObject, COLUMN_TYPE);
		this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
		this.IsActive = jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);
	}

	@Override
	public String getTableName() {

		return TABLE_NAME;
	}

	/**
	 * The keys match getColumnsWithTypeArray, and the Boolean IsActive is stored in the INTEGER
	 * column.
	 */
	@Override
	public void getValues(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, this.Id);
		contentValues.put(COLUMN_TYPE, this.Type);
		contentValues.put(COLUMN_DESCRIPTION, this.Description);
		contentValues.put(COLUMN_IS_ACTIVE, this.IsActive);

		super.getValues(contentValues);
	}

	/**
	 * Typed as BaseEntity because the list holds both WellnessLookupEntity and
	 * WellnessEmployeeEntity objects.
	 */
	public static class WellnessLookups {

		public ArrayList<BaseEntity> lookups;
	}

	/**
	 * Each deserialize call replaces holder and jsonContext at its start, and deserializeArray
	 * reads them. deserializeArray therefore works only inside a call, and two simultaneous calls
	 * on one instance would share these fields.
	 */
	public static class WelnessLookupDeserializer implements JsonDeserializer<WellnessLookups> {

		private WellnessLookups holder;
		private JsonDeserializationContext jsonContext;

		@Override
		public WellnessLookups deserialize(JsonElement json, Type typeOfT,
		                                   JsonDeserializationContext context) throws JsonParseException {

			this.jsonContext = context;

			this.holder = new WellnessLookups();
			this.holder.lookups = new ArrayList<BaseEntity>();

			JsonObject jsonObject = json.getAsJsonObject();

			// get employee lookups
			JsonArray jsonArray = jsonObject.getAsJsonArray(
					WellnessLookupEntity.WELLNESS_LOOKUP_EMPLOYEE_STRING);
			// getAsJsonArray returns null for a missing key, and the for-each would then throw
			// NullPointerException. Every key iterated here except Department must therefore be
			// present.
			deserializeArray(jsonArray, WELLNESS_LOOKUP_EMPLOYEE);

			// Each employee element is added once more, built as a WellnessEmployeeEntity, after
			// all of them were already added as type-1 lookups.
			for (JsonElement element : jsonArray) {

				WellnessEmployeeEntity lookup =
						this.jsonContext.deserialize(element, WellnessEmployeeEntity.class);

				this.holder.lookups.add(lookup);
			}

			// get Department lookups, which a response may leave out
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_DEPARTMENTS_STRING);
			if (jsonArray != null) {
				deserializeArray(jsonArray, WELLNESS_LOOKUP_DEPARTMENTS);
			}

			// get Shift lookups
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_SHIFTS_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_SHIFTS);

			// get Employee present status lookups
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_EMPLOYEE_PRESENT_STATUS_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_EMPLOYEE_PRESENT_STATUS);

			// get Health concern lookups
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_HEALTH_CONCERN_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_HEALTH_CONCERN);

			// get Body Parts of Concern
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_BODY_PARTS_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_BODY_PARTS);

			// get RCII status lookups
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_RCII_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_RCII);

			// get HealthCare Status
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_HEALTH_CARE_STATUS_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_HEALTH_CARE_STATUS);

			// get Action Taken
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_ACTION_TAKEN_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_ACTION_TAKEN);

			// get Safety Concern
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_SAFETY_CONCERN_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_SAFETY_CONCERN);

			// get Reason For Absense
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_REASON_FOR_ABSENSE_STRING);
			deserializeArray(jsonArray, WELLNESS_LOOKUP_REASON_FOR_ABSENSE);

			// Employees are read but not added to the lookups
			jsonArray = jsonObject.getAsJsonArray(WELLNESS_LOOKUP_EMPLOYEES_STRING);

			return this.holder;
		}

		/**
		 * Converts each element through the Gson context and appends it to the shared holder list
		 * in array order.
		 */
		public void deserializeArray(JsonArray array, Long lookupType) {

			for (JsonElement element : array) {

				WellnessLookupEntity lookup =
						this.jsonContext.deserialize(element, WellnessLookupEntity.class);
				// Type is set after Gson builds the object, so any Type in the element is replaced
				// by the code of the array it came from.
				lookup.Type = lookupType;

				this.holder.lookups.add(lookup);
			}
		}
	}
}
