/*
 * Maps rows of a table that links a module id and a control name to a department type, and builds
 * the SQL text used to create, read, count and clear that table. An entity is filled from a JSON
 * object or from a database cursor, and getValues writes it back into ContentValues. In each of
 * these paths the subclass columns are handled next to the ones BaseEntity contributes. The select
 * helpers splice values straight into the SQL text, so text arguments have their single quotes
 * doubled first.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class ModuleDepartmentTypesEntity extends BaseEntity
{
	/**
	 * Table and column names are shared by the SQL builders, getValues and both constructors; the
	 * ModuleId field is stored under the column named Id.
	 */
	public static final String TABLE_NAME = "ModuleDepartmentTypesEntity";
	public static final String COLUMN_MODULE_ID = "Id";
	public static final String COLUMN_CONTROL_NAME = "ControlName";
	public static final String COLUMN_DEPT_TYPE = "DeptType";

	public Long ModuleId;
	public String ControlName;
	public String DeptType;




	/**
	 * Fills cols with column name to SQL type pairs, then lets BaseEntity add its own columns to
	 * the same map, which getCreateStatement turns into the table definition.
	 */
	protected static void getColumnsWithTypeArray( ContentValues cols )
	{
		cols.put(COLUMN_MODULE_ID, "INTEGER");
		cols.put(COLUMN_CONTROL_NAME, "TEXT");
		cols.put(COLUMN_DEPT_TYPE, "TEXT");

		BaseEntity.getColumnsWithTypeArray(cols);

	}



	/**
	 * The offset is zero-based: index 2 gives "select * from ModuleDepartmentTypesEntity limit 1
	 * offset 2", which yields the third row returned.
	 */
	public static String selectByIndex( Long index ) {
		final String statement = "select * from %s limit 1 offset %d";
		return String.format( statement, TABLE_NAME, index );
	}

    public static String selectByGUID( String guid ) {
        // double single quotes so the value stays inside the SQL literal
        String escapedGuid = guid == null ? null : guid.replace("'", "''");
        return "select * from " + TABLE_NAME + " where guid='" + escapedGuid + "'";
    }

	public static String selectByControlName( Long moduleId, String controlName ) {
		// double single quotes so the value stays inside the SQL literal
		String escapedControlName = controlName == null ? null : controlName.replace("'", "''");
		// For moduleId 5 and control O'Neil this yields "select * from ModuleDepartmentTypesEntity
		// where Id=5 and ControlName='O''Neil'".
		final String statement = "select * from %s where %s=%d and %s='%s'";
		return String.format( statement, TABLE_NAME, COLUMN_MODULE_ID, moduleId, COLUMN_CONTROL_NAME, escapedControlName);
	}

	public static String getCreateStatement() {
		ContentValues cols = new ContentValues();
		ModuleDepartmentTypesEntity.getColumnsWithTypeArray(cols);
		return BaseEntity.composeCreateStatement(ModuleDepartmentTypesEntity.TABLE_NAME, cols);
	}

	public static String getListStatement() {
		final String statement = "select * from %s";
		return String.format( statement, TABLE_NAME );
	}

	public static String getCountStatement() {
		// The alias num names the single result column that holds the row count.
		return "select count(*) as num from " + TABLE_NAME;
	}

	public static String getClearStatement() {
		return "delete from " + TABLE_NAME;
	}



	@Override
	public void getValues(ContentValues cols) {
		cols.put(COLUMN_MODULE_ID, ModuleId);
		cols.put(COLUMN_CONTROL_NAME, ControlName);
		cols.put(COLUMN_DEPT_TYPE, DeptType);
		super.getValues(cols);
	}

	public ModuleDepartmentTypesEntity() {
		super();
	}

	@Override
	public String getTableName() {
		return ModuleDepartmentTypesEntity.TABLE_NAME;
	}

	public ModuleDepartmentTypesEntity(JSONObject jsonObject) {
		// The base class reads its own fields first; the three fields below use the table's column
		// names as JSON keys, so JSON and database rows share one naming.
		super(jsonObject);
		this.ModuleId  = jsonToLong(jsonObject, ModuleDepartmentTypesEntity.COLUMN_MODULE_ID);
		this.ControlName = jsonToString(jsonObject, ModuleDepartmentTypesEntity.COLUMN_CONTROL_NAME);
		this.DeptType = jsonToString(jsonObject, ModuleDepartmentTypesEntity.COLUMN_DEPT_TYPE);
	}

	public ModuleDepartmentTypesEntity(Cursor cursor) {
		super(cursor);
		this.ModuleId  = dbToLong(cursor, ModuleDepartmentTypesEntity.COLUMN_MODULE_ID);
		this.ControlName = dbToString(cursor, ModuleDepartmentTypesEntity.COLUMN_CONTROL_NAME);
		this.DeptType = dbToString(cursor, ModuleDepartmentTypesEntity.COLUMN_DEPT_TYPE);
	}
}
