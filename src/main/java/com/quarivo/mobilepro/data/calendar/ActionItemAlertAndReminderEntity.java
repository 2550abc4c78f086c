/*
 * Converts one alert-and-reminder row between a JSONObject or streamed Gson reader, a SQLite
 * cursor row, and ContentValues for writing. Static helpers supply the table's SQL: a
 * column-to-type map that feeds the create statement, a full clear, and a select for one action
 * item's rows.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemAlertAndReminderEntity extends BaseEntity {

	public static final String TABLE_NAME = "actionitemAlertAndReminder";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
	public static final String COLUMN_ACTIONITEMID = "ActionItemId";
	public static final String COLUMN_DESCRIPTION = "Description";

	/**
	 * Boxed so that a key absent from the stream, or sent as null, leaves the field null rather
	 * than 0.
	 */
	public Long Id;
	public String ActionItemEntityId;
	public Long ActionItemId;
	public String Description;

	public ActionItemAlertAndReminderEntity() {
		super();
	}

	public ActionItemAlertAndReminderEntity(JSONObject source) {
		super(source);
		Id = jsonToLong(source, COLUMN_ID);
		ActionItemEntityId = jsonToString(source, COLUMN_ACTIONITEMENTITYID);
		ActionItemId = jsonToLong(source, COLUMN_ACTIONITEMID);
		Description = jsonToString(source, COLUMN_DESCRIPTION);
	}

	public ActionItemAlertAndReminderEntity(Cursor cursor) {
		super(cursor);
		Id = dbToLong(cursor, COLUMN_ID);
		ActionItemEntityId = dbToString(cursor, COLUMN_ACTIONITEMENTITYID);
		ActionItemId = dbToLong(cursor, COLUMN_ACTIONITEMID);
		Description = dbToString(cursor, COLUMN_DESCRIPTION);
	}

	public static String getClearStatement() {
		return String.format("delete from %s", TABLE_NAME);
	}

	/**
	 * Uses values as a column-name to SQL-type map and then adds the base columns. Because this is
	 * static, it hides the base method rather than overriding it, so callers must name this class.
	 */
	protected static void getColumnsWithTypeArray(ContentValues values) {
		values.put(COLUMN_ID, "INTEGER");
		values.put(COLUMN_ACTIONITEMENTITYID, "TEXT");
		values.put(COLUMN_ACTIONITEMID, "INTEGER");
		values.put(COLUMN_DESCRIPTION, "TEXT");
		BaseEntity.getColumnsWithTypeArray(values);
	}

	public static String getCreateStatement() {
		ContentValues contentValues = new ContentValues();
		ActionItemAlertAndReminderEntity.getColumnsWithTypeArray(contentValues);
		return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void getValues(ContentValues values) {

		// A null field is written as SQL NULL. The base class adds its own columns after these.
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
		values.put(COLUMN_ACTIONITEMID, ActionItemId);
		values.put(COLUMN_DESCRIPTION, Description);
		super.getValues(values);
	}

	@Override
	public String toString() {
		return Description;
	}

	/**
	 * Reads the members of an object the caller has already opened with beginObject. It stops at
	 * the closing brace without consuming it, so the caller must call endObject afterwards.
	 */
	public static ActionItemAlertAndReminderEntity ParseFromJsonStream(JsonReader jsReader) throws IOException {

		ActionItemAlertAndReminderEntity resultData = new ActionItemAlertAndReminderEntity();
		while (jsReader.hasNext()) {
			String jsName = jsReader.nextName();
			// The JSON null is consumed and the field stays null, since nextLong or nextString
			// would throw on it.
			if (jsReader.peek() == JsonToken.NULL) {
				jsReader.skipValue();
				continue;
			}
			switch (jsName) {

				case COLUMN_ID:
					resultData.Id = jsReader.nextLong();
					break;
				case COLUMN_ACTIONITEMENTITYID:
					resultData.ActionItemEntityId = jsReader.nextString();
					break;
				case COLUMN_ACTIONITEMID:
					resultData.ActionItemId = jsReader.nextLong();
					break;
				case COLUMN_DESCRIPTION:
					resultData.Description = jsReader.nextString();
					break;
				// The value of an unknown key must still be consumed, or the next nextName call
				// would land on a value and fail.
				default:
					jsReader.skipValue();
					break;
			}
		}
		return resultData;
	}

	/**
	 * Inlines the id into the SQL. For example, a'b gives WHERE ActionItemEntityId='a''b'. A null
	 * argument becomes the text null and matches only rows holding that text.
	 */
	public static String actionitemAlertAndReminderEntity(String actionitemAlertAndReminder) {
		StringBuilder sb = new StringBuilder();
		// single quotes are doubled so the id stays inside the SQL literal
		sb.append("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIONITEMENTITYID + "='" + String.valueOf(actionitemAlertAndReminder).replace("'", "''") + "'");
		return sb.toString();
	}

}
