/*
 * Stores previously reported wellness lookups in the wellnessprevreportedlookups table, keyed by a
 * text Id and carrying an employee id and a description. The column constants feed the statement
 * helpers, the Cursor and JSON constructors and getValues alike.
 */
package com.quarivo.mobilepro.data.wellness;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class WellnessPreviouslyReportedLookupEntity extends BaseEntity {

	/**
	 * Indexes the Id column that getSQLStatementLookupById filters on.
	 */
	public static final String CREATE_INDEX_WELLNESS_PREVIOUSLY_REPORT_LOOKUP =
			"create index if not exists WellnessPreviouslyReportLookupIndex on wellnessprevreportedlookups (Id)";

	public static final String TABLE_NAME = "wellnessprevreportedlookups";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_EMPLOYEE_ID = "EmployeeId";
	public static final String COLUMN_DESCRIPTION = "Description";

	public String Id;
	public Long EmployeeId;
	public String Description;

	public static String getClearStatement() {

		String result = String.format("delete from %s", TABLE_NAME);

		return result;
	}

	/**
	 * Lists all lookups with no filter, sorted case-insensitively by Description.
	 */
	public static String getSQLStatementLookup() {

		String result = String.format("select * from %s order by %s collate nocase asc",
				TABLE_NAME, COLUMN_DESCRIPTION);

		return result;
	}

	/**
	 * Filters on Description: rows whose Description equals the bound value are left out, and the
	 * rest are sorted case-insensitively by Description.
	 */
	public static String getSQLStatementListWithoutParticularWellnessEntityId() {

		String result = String.format("select * from %s where %s!=? order by %s collate nocase asc",
				TABLE_NAME, COLUMN_DESCRIPTION, COLUMN_DESCRIPTION);

		return result;
	}

	public static String getSQLStatementLookupById() {

		String result = String.format("select * from %s where %s=?",
				TABLE_NAME, COLUMN_ID);

		return result;
	}

	protected static void getColumnsWithTypeArray(ContentValues contentValues) {

		// UNIQUE means a second row with an Id already stored breaks the constraint.
		contentValues.put(COLUMN_ID, "TEXT UNIQUE");
		contentValues.put(COLUMN_EMPLOYEE_ID, "INTEGER");
		contentValues.put(COLUMN_DESCRIPTION, "TEXT");

		BaseEntity.getColumnsWithTypeArray(contentValues);
	}

	public static String getCreateStatement() {

		ContentValues contentValues = new ContentValues();
		getColumnsWithTypeArray(contentValues);

		String result = BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);

		return result;
	}

	public WellnessPreviouslyReportedLookupEntity() {
	}

	/**
	 * super reads the base columns first. Id is read as text and EmployeeId as a Long, matching
	 * their column types.
	 */
	public WellnessPreviouslyReportedLookupEntity(Cursor cursor) {

		super(cursor);

		this.Id = dbToString(cursor, COLUMN_ID);
		this.EmployeeId = dbToLong(cursor, COLUMN_EMPLOYEE_ID);
		this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
	}

	public static final String JSON_PREVIOUSLY_REPORTED_LOOKUPS_KEY = "PreviouslyReportedWellness";

	public WellnessPreviouslyReportedLookupEntity(JSONObject jsonObject) {

		super(jsonObject);

		this.Id = jsonToString(jsonObject, COLUMN_ID);
		this.EmployeeId = jsonToLong(jsonObject, COLUMN_EMPLOYEE_ID);
		this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
	}

	@Override
	public String getTableName() {

		return TABLE_NAME;
	}

	/**
	 * Writes the same three keys the create statement declares, then the parent's values.
	 */
	@Override
	public void getValues(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, this.Id);
		contentValues.put(COLUMN_EMPLOYEE_ID, this.EmployeeId);
		contentValues.put(COLUMN_DESCRIPTION, this.Description);

		super.getValues(contentValues);
	}
}
