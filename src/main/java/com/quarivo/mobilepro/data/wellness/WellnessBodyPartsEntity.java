/*
 * Maps one body part of concern, linked to a parent wellness record by WellnessEntityId, between a
 * JSON object, a cursor row and ContentValues for the "wellnessbodyparts" table. Each reading
 * constructor lets BaseEntity take its shared fields first and then reads Id, WellnessEntityId and
 * Description, using one set of names as both JSON keys and column names. Static methods give the
 * table's create, clear and list-by-parent SQL, and the nested serializer gives the JSON sent out.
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

public class WellnessBodyPartsEntity extends BaseEntity {
	public final static String TABLE_NAME = "wellnessbodyparts";
	public static final String JSON_BODY_PARTS_KEY = "BodyPartsOfConcern";
	
	public final static String COLUMN_ID = "Id";
	public final static String COLUMN_WELLNESS_ENTITY_ID = "WellnessEntityId";
	public final static String COLUMN_DESCRIPTION = "Description";
	
	public Long Id;
	public String WellnessEntityId;
	public String Description;
	
	public WellnessBodyPartsEntity() {
	}
	
	public WellnessBodyPartsEntity(JSONObject o) {
		super(o);
		Id = jsonToLong(o, COLUMN_ID);
		WellnessEntityId = jsonToString(o, COLUMN_WELLNESS_ENTITY_ID);
		Description = jsonToString(o, COLUMN_DESCRIPTION);
	}
	
	public WellnessBodyPartsEntity(Cursor c) {
		super(c);
		Id = dbToLong(c, COLUMN_ID);
		WellnessEntityId = dbToString(c, COLUMN_WELLNESS_ENTITY_ID);
		Description = dbToString(c, COLUMN_DESCRIPTION);
	}
	
	/**
	 * Emits only Id and Description; the parent link and BaseEntity fields are not part of the
	 * output.
	 */
	public static class WellnessBodyPartsEntitySerializer implements JsonSerializer<WellnessBodyPartsEntity> {
	    public JsonElement serialize(WellnessBodyPartsEntity src, Type typeOfSrc, JsonSerializationContext context) {
	        JsonObject data = new JsonObject();
	        data.addProperty(COLUMN_ID, src.Id);
	        data.addProperty(COLUMN_DESCRIPTION, src.Description);
	        return data;
	    }
	}
	
	/**
	 * Expects the parent WellnessEntityId as its single bound argument; results are ordered by
	 * Description with case ignored, so "ankle" precedes "Knee".
	 */
	public static String getSQLStatementListByWellnessEntityId() {
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_WELLNESS_ENTITY_ID, COLUMN_DESCRIPTION);
	}
	
	public static String getClearStatement() {return String.format("delete from %s", TABLE_NAME);}
	/**
	 * Lists this table's columns with their SQL types before adding the BaseEntity columns, and
	 * getCreateStatement turns that set into the create statement.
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
	 * Column names here must match those declared in getColumnsWithTypeArray; BaseEntity values
	 * are added after this table's own.
	 */
	@Override
	public void getValues(ContentValues c) {
		c.put(COLUMN_ID, Id);
		c.put(COLUMN_WELLNESS_ENTITY_ID, WellnessEntityId);
		c.put(COLUMN_DESCRIPTION, Description);
		super.getValues(c);
	}
	
	/**
	 * Shows the entity as its Description text, null included.
	 */
	public String toString() {
		return Description;
	}
}
