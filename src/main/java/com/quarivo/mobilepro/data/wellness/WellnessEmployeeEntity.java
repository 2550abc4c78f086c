/*
 * Maps employees of the "wellnessemployee" table from cursor rows and into ContentValues, and
 * builds the SQL used to count, list, look up and page through them. Most queries use ? parameters
 * that the caller binds in the order they appear in the text; the filtered ones splice a
 * WellnessEmployeeFilter where clause into the text instead. The supervisor query reads a
 * "wellnesscheck" table with EmployeeId, EmployeePresent, SafetyConcern and AssessmentDate columns
 * to leave out employees already checked.
 */
package com.quarivo.mobilepro.data.wellness;

import android.content.ContentValues;
import android.database.Cursor;

import app.wellness2.WellnessEmployeeFilter;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.util.Date;

public class WellnessEmployeeEntity extends BaseEntity {
	public final static String TABLE_NAME = "wellnessemployee";

	public final static String COLUMN_ID = "Id";
	public final static String COLUMN_DESCRIPTION = "Description";
	public final static String COLUMN_SUPERVISOR_USER_ID = "SupervisorUserId";
	public final static String COLUMN_DEPARTMENT_ID = "DepartmentId";
	public final static String COLUMN_LAST_REPORTED_DATE = "LastReportedDate";
	
	public Long Id;
	public String Description;
	public Long SupervisorUserId;
	public Long DepartmentId;
	public Date LastReportedDate;
	
	public WellnessEmployeeEntity() {
	}
	
	/**
	 * Reads BaseEntity fields first, then this table's columns; unlike the action and body-part
	 * entities there is no JSON constructor here.
	 */
	public WellnessEmployeeEntity(Cursor c) {
		super(c);
		Id = dbToLong(c, COLUMN_ID);
		Description = dbToString(c, COLUMN_DESCRIPTION);
		SupervisorUserId = dbToLong(c, COLUMN_SUPERVISOR_USER_ID);
		DepartmentId = dbToLong(c, COLUMN_DEPARTMENT_ID);
		LastReportedDate = dbToDate(c, COLUMN_LAST_REPORTED_DATE);
	}
	
	/**
	 * Places the supervisor id into the SQL text as a quoted literal instead of binding it as a
	 * parameter.
	 */
	public static String getNonExceptionCount(String supervisorEntityId) {
		String exceptionIds = "";
		// quotes are doubled so the id cannot end the SQL string literal
		String safeId = supervisorEntityId == null ? null : supervisorEntityId.replace("'", "''");
		return String.format("select count(*) from %s where %s='%s' and Id not in (%s) ", 
				TABLE_NAME, 
				COLUMN_SUPERVISOR_USER_ID,
				safeId,
				exceptionIds);
	}
	
	/**
	 * Binds in order: supervisor id, range start, range end, then one employee id that is always
	 * included. Example: supervisor 7, a date range and id 42 give 7's employees without a check
	 * marked present and without safety concern in that range, plus employee 42, sorted by
	 * Description ignoring case.
	 */
	public static String getSQLStatementEmployeesBySupervisor() {
		String nonPresent = "select distinct EmployeeId from wellnesscheck where EmployeePresent=1 and SafetyConcern=0 and AssessmentDate between ? and ?";
		return String.format("select distinct * from %s where (%s=? and Id not in (%s)) or Id=? order by %s collate nocase asc", 
				TABLE_NAME, 
				COLUMN_SUPERVISOR_USER_ID, 
				nonPresent,
				COLUMN_DESCRIPTION);
	}
	
	/**
	 * Returns only the row at position eId of the filtered, Description-sorted list: eId 0 gives
	 * the first row and 3 the fourth, so eId is an offset, not a primary key.
	 */
	public static String selectStatementByIndexWithFilter(Long eId, WellnessEmployeeFilter filter) {
		String where = "";
		if (filter != null) {
			where = filter.getWhereClause();
			// The clause is appended right after "where" with no space added, so getWhereClause
			// has to return text that starts with a space; an empty clause leaves the query
			// unfiltered.
			if (where.length() > 0) {
				where = " where" + where;
			}
		}
		return String.format("select * from (%s) %s order by %s collate nocase asc limit 1 offset %s", TABLE_NAME, where, COLUMN_DESCRIPTION, eId);
	}
	
	/**
	 * Filters like selectStatementByIndexWithFilter but returns every matching row rather than
	 * one.
	 */
	public static String getSQLStatementEmployeesFiltered(WellnessEmployeeFilter filter) {
		String where = "";
		if (filter != null) {
			where = filter.getWhereClause();
			if (where.length() > 0) {
				where = " where" + where;
			}
		}
		return String.format("select * from (%s) %s order by %s collate nocase asc",
				TABLE_NAME,
				where,
				COLUMN_DESCRIPTION);
	}
	
	
	public static String getSQLStatementLookup() {return String.format("select * from %s order by %s collate nocase asc", TABLE_NAME, COLUMN_DESCRIPTION);}
	
	/**
	 * Takes the employee Id as its one bound argument.
	 */
	public static String getSQLStatementLookupById() {return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_ID);}
	
	public static String getClearStatement() {return String.format("delete from %s", TABLE_NAME);}
	protected static void getColumnsWithTypeArray(ContentValues c) {
		c.put(COLUMN_ID, "INTEGER");
		c.put(COLUMN_DESCRIPTION, "TEXT");
		c.put(COLUMN_SUPERVISOR_USER_ID, "INTEGER");
		c.put(COLUMN_DEPARTMENT_ID, "INTEGER");
		c.put(COLUMN_LAST_REPORTED_DATE, "REAL");
		BaseEntity.getColumnsWithTypeArray(c);
	}
	public static String getCreateStatement() {
		ContentValues c = new ContentValues();
		getColumnsWithTypeArray(c);
		return composeCreateStatement(TABLE_NAME, c);
	}
	@Override
	public String getTableName() {return TABLE_NAME;}
	
	@Override
	public void getValues(ContentValues c) {
		c.put(COLUMN_ID, Id);
		c.put(COLUMN_DESCRIPTION, Description);
		c.put(COLUMN_SUPERVISOR_USER_ID, SupervisorUserId);
		c.put(COLUMN_DEPARTMENT_ID, DepartmentId);
		
		// The date goes through dateToDB into a REAL column and is read back with dbToDate, so the
		// two conversions have to stay in step.
		c.put(COLUMN_LAST_REPORTED_DATE, dateToDB(LastReportedDate));
		super.getValues(c);
	}
}
