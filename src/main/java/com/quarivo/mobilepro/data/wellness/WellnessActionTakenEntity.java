/*
 * Maps one described action, tied to a parent wellness record through WellnessEntityId, between a
 * JSON object, a database cursor row and ContentValues for the "wellnessactionstaken" table. Both
 * reading constructors let BaseEntity read its shared fields first, then read Id, WellnessEntityId
 * and Description under the same names, so JSON keys and column names have to stay identical.
 * Static helpers build the create, clear and per-parent list SQL, and the nested serializer builds
 * the outgoing JSON form.
 */
package com.quarivo.mobilepro.data.wellness;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class WellnessActionTakenEntity extends BaseEntity {
	public final static String TABLE_NAME = "wellnessactionstaken";
	public static final String JSON_ACTIONS_TAKEN_KEY = "ActionsTaken";
	
	public final static String COLUMN_ID = "Id";
	public final static String COLUMN_WELLNESS_ENTITY_ID = "WellnessEntityId";
	public final static String COLUMN_DESCRIPTION = "Description";
	
	public Long Id;
	public String WellnessEntityId;
	public String Description;
	
	public WellnessActionTakenEntity() {
	}
	
	public WellnessActionTakenEntity(JSONObject o) {
		super(o);
		Id = jsonToLong(o, COLUMN_ID);
		WellnessEntityId = jsonToString(o, COLUMN_WELLNESS_ENTITY_ID);
		Description = jsonToString(o, COLUMN_DESCRIPTION);
	}
	
	public WellnessActionTakenEntity(Cursor c) {
		super(c);
		Id = dbToLong(c, COLUMN_ID);
		WellnessEntityId = dbToString(c, COLUMN_WELLNESS_ENTITY_ID);
		Description = dbToString(c, COLUMN_DESCRIPTION);
	}
	
	/**
	 * Writes only Id and Description, so WellnessEntityId and any BaseEntity fields are left out
	 * of the serialized object.
	 */
	public static class WellnessActionTakenEntitySerializer implements JsonSerializer<WellnessActionTakenEntity> {
	    public JsonElement serialize(WellnessActionTakenEntity src, Type typeOfSrc, JsonSerializationContext context) {
	        JsonObject data = new JsonObject();
	        data.addProperty(COLUMN_ID, src.Id);
	        data.addProperty(COLUMN_DESCRIPTION, src.Description);
	        return data;
	    }
	}
	
	/**
	 * Takes one bound argument, the parent WellnessEntityId, and sorts by Description ignoring
	 * case, so "apply ice" comes before "Rest".
	 */
	public static String getSQLStatementListByWellnessEntityId() {
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_WELLNESS_ENTITY_ID, COLUMN_DESCRIPTION);
	}
	
	public static String getClearStatement() {return String.format("delete from %s", TABLE_NAME);}
	/**
	 * Fills column-name to SQL-type pairs for this table, then appends the BaseEntity columns;
	 * getCreateStatement hands the filled set to composeCreateStatement.
	 */
	protected static void getColumnsWithTypeArray(ContentValues c) {
		c.put(COLUMN_ID, "INTEGER");
		c.put(COLUMN_WELLNESS_ENTITY_ID, "TEXT");
		c.put(COLUMN_DESCRIPTION, "TEXT");
		BaseEntity.getColumnsWithTypeArray(c);
	}
	public static String getCreateStatement() {
		ContentValues c = new ContentValues();
		getColumnsWithTypeArray(c);
		return composeCreateStatement(TABLE_NAME, c);
	}
	@Override
	public String getTableName() {return TABLE_NAME;}
	
	/**
	 * Puts the three fields under the same column names declared in getColumnsWithTypeArray, then
	 * adds the BaseEntity values, so a new field needs an entry in both places.
	 */
	@Override
	public void getValues(ContentValues c) {
		c.put(COLUMN_ID, Id);
		c.put(COLUMN_WELLNESS_ENTITY_ID, WellnessEntityId);
		c.put(COLUMN_DESCRIPTION, Description);
		super.getValues(c);
	}
	
	/**
	 * Returns Description as the display text, so the label is whatever that field holds,
	 * including null.
	 */
	public String toString() {
		return Description;
	}
}
