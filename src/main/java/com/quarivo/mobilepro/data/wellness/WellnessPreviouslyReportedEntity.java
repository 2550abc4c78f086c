/*
 * Stores previously reported wellness items in the wellnessprevreported table, where each row ties
 * an Id and a Description to the wellness entity named by WellnessEntityId. The statement helpers,
 * the Cursor and JSON constructors and getValues share the column constants. The nested Gson
 * serializer sends only Id and Description.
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

public class WellnessPreviouslyReportedEntity extends BaseEntity {

	public static final String TABLE_NAME = "wellnessprevreported";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_WELLNESS_ENTITY_ID = "WellnessEntityId";
	public static final String COLUMN_DESCRIPTION = "Description";

	public Long Id;
	public String WellnessEntityId;
	public String Description;

	public static String getClearStatement() {

		String result = String.format("delete from %s", TABLE_NAME);

		return result;
	}

	/**
	 * Lists every item of one wellness entity, sorted case-insensitively by Description.
	 */
	public static String getSQLStatementListByWellnessEntityId() {

		String result = String.format("select * from %s where %s=? order by %s collate nocase asc",
				TABLE_NAME, COLUMN_WELLNESS_ENTITY_ID, COLUMN_DESCRIPTION);

		return result;
	}

	/**
	 * The single argument is compared with the Id column, not with WellnessEntityId.
	 */
	public static String getSQLStatementListByWellnessId() {

		String result = String.format("select * from %s where %s=? order by %s collate nocase asc",
				TABLE_NAME, COLUMN_ID, COLUMN_DESCRIPTION);

		return result;
	}

	/**
	 * Deletes all rows of one WellnessEntityId and leaves the rows of other entities in place.
	 */
	public static String clearPreviousEmployeesForEntityId() {

		String result = String.format("delete from %s where %s = ?", TABLE_NAME,
				COLUMN_WELLNESS_ENTITY_ID);

		return result;
	}

	/**
	 * Maps column names to SQL types for composeCreateStatement, then adds the base columns
	 * through BaseEntity's own static method, which this one hides.
	 */
	protected static void getColumnsWithTypeArray(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, "INTEGER");
		contentValues.put(COLUMN_WELLNESS_ENTITY_ID, "TEXT");
		contentValues.put(COLUMN_DESCRIPTION, "TEXT");

		BaseEntity.getColumnsWithTypeArray(contentValues);
	}

	public static String getCreateStatement() {

		ContentValues contentValues = new ContentValues();
		getColumnsWithTypeArray(contentValues);

		String result = BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);

		return result;
	}

	public WellnessPreviouslyReportedEntity() {
	}

	public WellnessPreviouslyReportedEntity(Cursor cursor) {

		super(cursor);

		this.Id = dbToLong(cursor, COLUMN_ID);
		this.WellnessEntityId = dbToString(cursor, COLUMN_WELLNESS_ENTITY_ID);
		this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
	}

	/**
	 * Builds the JSON by hand, so WellnessEntityId and any base-class fields are left out. The
	 * "Id" literal equals COLUMN_ID.
	 */
	public static class WellnessPreviouslyReportedEntitySerializer implements JsonSerializer<WellnessPreviouslyReportedEntity> {

		@Override
		public JsonElement serialize(WellnessPreviouslyReportedEntity src, Type typeOfSrc, JsonSerializationContext context) {

			JsonObject jsonObject = new JsonObject();

			// only Id and Description are serialized
			jsonObject.addProperty("Id", src.Id);
			jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);

			return jsonObject;
		}
	}

	public static final String JSON_PREVIOUSLY_REPORTED_KEY = "PreviouslyReportedWellnessChecks";

	/**
	 * Reads the same three keys the table uses, so a JSON object and a row carry the same names.
	 */
	public WellnessPreviouslyReportedEntity(JSONObject jsonObject) {

		super(jsonObject);

		this.Id = jsonToLong(jsonObject, COLUMN_ID);
		this.WellnessEntityId = jsonToString(jsonObject, COLUMN_WELLNESS_ENTITY_ID);
		this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
	}

	@Override
	public String getTableName() {

		return TABLE_NAME;
	}

	/**
	 * The keys match getColumnsWithTypeArray, so the values line up with the created table.
	 */
	@Override
	public void getValues(ContentValues contentValues) {

		contentValues.put(COLUMN_ID, this.Id);
		contentValues.put(COLUMN_WELLNESS_ENTITY_ID, this.WellnessEntityId);
		contentValues.put(COLUMN_DESCRIPTION, this.Description);

		super.getValues(contentValues);
	}

	/**
	 * Returns the description alone, or null if none was read.
	 */
	@Override
	public String toString() {
		return this.Description;
	}
}
