/*
 * Maps one row of the endpoint table to an Id and three service URL strings. The cursor
 * constructor fills the fields, and getValues writes them back under the same column names.
 * getColumnsWithTypeArray supplies the column types that getCreateStatement turns into the create
 * statement, and each of these methods adds BaseEntity's own columns after its own.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

public class ServiceURLEntity extends BaseEntity {
	public static final String TABLE_NAME = "endPoitns";
	public ServiceURLEntity(){}

	/**
	 * Database cursor is populated according to the columns of {@link #getColumnsWithTypeArray(ContentValues)}
	 *
	 * @param cursor Database query result
	 */
	public ServiceURLEntity(Cursor cursor) {
		super(cursor);
		Id = dbToLong(cursor, COLUMN_ID);
		productServiceURL = dbToString(cursor, COLUMN_PRODUCT_SERVICE_URL);
		dapServiceURL = dbToString(cursor, COLUMN_DAP_SERVICE_URL);
		mapiServiceURL = dbToString(cursor, COLUMN_MAPI_SERVICE_URL);
		
	}

	public static final String COLUMN_ID = "Id";

	public static final String COLUMN_PRODUCT_SERVICE_URL = "ProductServiceURL";

	public static final String COLUMN_DAP_SERVICE_URL = "DAPServiceURL";

	public static final String COLUMN_MAPI_SERVICE_URL = "MapiServiceURL";

	public Long Id;

	public String productServiceURL;

	public String dapServiceURL;

	public String mapiServiceURL;

	public static String getCreateStatement() {
		ContentValues pairs = new ContentValues();
		getColumnsWithTypeArray(pairs);
		return BaseEntity.composeCreateStatement(TABLE_NAME, pairs);
	}

	public static String getClearStatement() {
		return "delete from " + TABLE_NAME;
	}

	public static String getListStatement() {
		return "select * from " + TABLE_NAME;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void getValues(ContentValues pairs) {
		// ContentValues.put replaces an existing key, so calling super last lets BaseEntity's
		// value win for any column name both classes write.
		pairs.put(COLUMN_ID, Id);
		pairs.put(COLUMN_PRODUCT_SERVICE_URL, productServiceURL);
		pairs.put(COLUMN_DAP_SERVICE_URL, dapServiceURL);
		pairs.put(COLUMN_MAPI_SERVICE_URL, mapiServiceURL);
		super.getValues(pairs);
	}

	protected static void getColumnsWithTypeArray(ContentValues pairs){
		// UNIQUE makes SQLite reject a second row whose Id is already in the table.
		pairs.put(COLUMN_ID, "INTEGER UNIQUE");
		pairs.put(COLUMN_PRODUCT_SERVICE_URL, "TEXT");
		pairs.put(COLUMN_DAP_SERVICE_URL, "TEXT");
		pairs.put(COLUMN_MAPI_SERVICE_URL, "TEXT");
		BaseEntity.getColumnsWithTypeArray(pairs);
	}
}
