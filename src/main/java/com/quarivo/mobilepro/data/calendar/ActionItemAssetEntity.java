/*
 * Holds one asset linked to an action item and moves it between JSON, a cursor row, ContentValues
 * and Gson output. The nested serializer writes only its non-null fields. Static helpers give the
 * table's create, clear, select and per-item delete SQL, and clearAssetEntity runs that delete
 * with the item's entity id.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class ActionItemAssetEntity extends BaseEntity {
	public static final String TABLE_NAME = "ActionItemAssets";
	public static final String JSON_CAPA_ASSETS_ARRAY_KEY = "Assets";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_HIERARCHY = "Hierarchy";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_ACTION_ITEM_ENTITY_ID = "ActionItemEntityID";

	public Long Id;
	/**
	 * Neither TypeId nor IsActive is read, stored or serialized by this class.
	 */
	public Long TypeId;
	public Boolean IsActive;
	public String Description;
	public String Hierarchy;
	/**
	 * Text link to the owning action item. The select and delete statements filter on this column.
	 */
	public String ActionItemEntityID;

	public ActionItemAssetEntity() {
	}

	public ActionItemAssetEntity(JSONObject source) {
		super(source);
		Id = jsonToLong(source, COLUMN_ID);
		Description = jsonToString(source, COLUMN_DESCRIPTION);
		Hierarchy = jsonToString(source, COLUMN_HIERARCHY);
		ActionItemEntityID = jsonToString(source, COLUMN_ACTION_ITEM_ENTITY_ID);
	}

	public ActionItemAssetEntity(Cursor cursor) {
		super(cursor);
		Id = dbToLong(cursor, COLUMN_ID);
		Description = dbToString(cursor, COLUMN_DESCRIPTION);
		Hierarchy = dbToString(cursor, COLUMN_HIERARCHY);
		ActionItemEntityID = dbToString(cursor, COLUMN_ACTION_ITEM_ENTITY_ID);
	}

	public static String getClearStatement() {
		return String.format("delete from %s", TABLE_NAME);
	}

	/**
	 * Unlike the alert tables, this adds base columns through getColumnsWithTypeArray2 rather than
	 * getColumnsWithTypeArray.
	 */
	protected static void getColumnsWithTypeArray(ContentValues values) {
		values.put(COLUMN_ACTION_ITEM_ENTITY_ID, "TEXT");
		values.put(COLUMN_ID, "INTEGER");
		values.put(COLUMN_DESCRIPTION, "TEXT");
		values.put(COLUMN_HIERARCHY, "TEXT");
		BaseEntity.getColumnsWithTypeArray2(values);
	}

	public static String getCreateStatement() {
		ContentValues contentValues = new ContentValues();
		ActionItemAssetEntity.getColumnsWithTypeArray(contentValues);
		return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void getValues(ContentValues values) {
		// The column order here matches getColumnsWithTypeArray. Null fields become SQL NULL.
		values.put(COLUMN_ACTION_ITEM_ENTITY_ID, ActionItemEntityID);
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_DESCRIPTION, Description);
		values.put(COLUMN_HIERARCHY, Hierarchy);
		super.getValues(values);
	}

	/**
	 * Expects an object already opened with beginObject and leaves its end for the caller's
	 * endObject. The ActionItemEntityID key has no case below, so it is skipped and that field
	 * stays null after parsing.
	 */
	public static ActionItemAssetEntity ParseFromJsonStream(JsonReader jsReader) throws IOException {

		ActionItemAssetEntity resultData = new ActionItemAssetEntity();
		while (jsReader.hasNext()) {
			String jsName = jsReader.nextName();
			// Null values are consumed without assignment, since the typed next calls would throw
			// on a JSON null.
			if (jsReader.peek() == JsonToken.NULL) {
				jsReader.skipValue();
				continue;
			}
			switch (jsName) {

				case COLUMN_ID:
					resultData.Id = jsReader.nextLong();
					break;
				case COLUMN_DESCRIPTION:
					resultData.Description = jsReader.nextString();
					break;
				case COLUMN_HIERARCHY:
					resultData.Hierarchy = jsReader.nextString();
					break;
				// The value is skipped so the following nextName reads a name and not a leftover
				// value.
				default:
					jsReader.skipValue();
					break;
			}
		}
		return resultData;
	}

	/**
	 * Emits only the four fields that are set and omits the rest instead of writing JSON null. For
	 * example, an asset with only Id 7 serializes as {"Id":7}.
	 */
	public static class ActionItemAssetEntitySerilaizer implements JsonSerializer<ActionItemAssetEntity> {

		@Override
		public JsonElement serialize(ActionItemAssetEntity rootElement, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject obj = new JsonObject();
			if (rootElement.ActionItemEntityID != null) {
				obj.addProperty(COLUMN_ACTION_ITEM_ENTITY_ID, rootElement.ActionItemEntityID);
			}
			if (rootElement.Description != null) {
				obj.addProperty(COLUMN_DESCRIPTION, rootElement.Description);
			}
			if (rootElement.Id != null) {
				obj.addProperty(COLUMN_ID, rootElement.Id);
			}
			if (rootElement.Hierarchy != null) {
				obj.addProperty(COLUMN_HIERARCHY, rootElement.Hierarchy);
			}
			return obj;
		}
	}

	public static String getSQLStatementListByActionItemEntityID() {
		// Bind one action item entity id. Rows come back ordered by Description, ignoring case.
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_ACTION_ITEM_ENTITY_ID, COLUMN_DESCRIPTION);
	}
	
	public static String getSQLStatementOfDescriptionFromId() {
		// Same filter as the list query, but the rows come back unordered.
		return String.format("select * from %s where %s=?" ,TABLE_NAME , COLUMN_ACTION_ITEM_ENTITY_ID);
	}

	public static void clearAssetEntity(CalendarActionItemEntity mActionItemEntity) {
		String sql = clearSQLStatementForActionItemAssetsByEntityId();
		// Deletes every asset row whose ActionItemEntityID equals the text form of the item's
		// EntityId, bound as an argument.
		DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] { String.valueOf(mActionItemEntity.EntityId) });
	}

	public static String clearSQLStatementForActionItemAssetsByEntityId() {
		return String.format("delete from %s where %s=?",ActionItemAssetEntity.TABLE_NAME,COLUMN_ACTION_ITEM_ENTITY_ID);
	}
}
