/*
 * Stores reported employees, each an Id and a Description, in the wellnessreportedemployees table.
 * The create, clear and select statements are built from the same column constants that the Cursor
 * constructor and getValues use.
 */
package com.quarivo.mobilepro.data.wellness;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

public class WellnessReportedEmployeeEntity extends BaseEntity {

	public static final String TABLE_NAME = "wellnessreportedemployees";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_DESCRIPTION = "Description";

	public Long Id;
	public String Description;
	public Long DepartmentId;

	public static String getClearStatement() {

		String result = String.format("delete from %s", TABLE_NAME);

		return result;
	}

	/**
	 * Returns every row with no filter and no order by, so the rows come back in whatever order
	 * SQLite gives.
	 */
	public static String getSQLStatementForReportedEmployees() {

		String result = String.format("select * from %s", TABLE_NAME);

		return result;
	}

	/**
	 * Declares two columns, and the explicit BaseEntity call adds the base columns.
	 */
	protected static void getColumnsWithTypeArray(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, "INTEGER");
		contentValues.put(COLUMN_DESCRIPTION, "TEXT");

		BaseEntity.getColumnsWithTypeArray(contentValues);
	}

	public static String getCreateStatement() {

		ContentValues contentValues = new ContentValues();
		getColumnsWithTypeArray(contentValues);

		String result = BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);

		return result;
	}

	public WellnessReportedEmployeeEntity() {
	}

	/**
	 * super reads the base columns, then Id and Description are read by their column-name
	 * constants.
	 */
	public WellnessReportedEmployeeEntity(Cursor cursor) {

		super(cursor);

		this.Id = dbToLong(cursor, COLUMN_ID);
		this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
	}

	@Override
	public String getTableName() {

		return TABLE_NAME;
	}

	/**
	 * The keys match the created columns: Id and Description here, then the parent's values.
	 */
	@Override
	public void getValues(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, this.Id);
		contentValues.put(COLUMN_DESCRIPTION, this.Description);

		super.getValues(contentValues);
	}

}
