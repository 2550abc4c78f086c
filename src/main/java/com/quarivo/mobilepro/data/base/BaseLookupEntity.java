/*
 * Holds a lookup record with an id, description, active flag and type, built from JSON or a
 * database cursor; both constructors only delegate to BaseEntity and do not fill these fields.
 */
package com.quarivo.mobilepro.data.base;

import android.database.Cursor;

import org.json.JSONObject;

public class BaseLookupEntity extends BaseEntity
{

	public Long Id;
	public String Description;
	public Boolean IsActive = true;
	public Long Type;

	public BaseLookupEntity(JSONObject reportjson)
	{
		super(reportjson);
	}

	public BaseLookupEntity() {}

	public BaseLookupEntity(Cursor cursor)
	{
		super(cursor);
	}

}
