/*
 * Converts a default alert-and-reminder row for an action item between a JSONObject, a streamed
 * Gson reader, a cursor row and ContentValues. Static helpers return the SQL to create or empty
 * its table and to select one action item's rows, with the entity id quoted inline.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemDefaultAlertAndReminderEntity extends BaseEntity {

	public static final String TABLE_NAME = "ActionItemDefaultAlertAndReminder";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
	public static final String COLUMN_ACTIONITEMID = "ActionItemId";
	public static final String COLUMN_DESCRIPTION = "Description";

	/**
	 * Boxed fields stay null when the key is absent or sent as null.
	 */
	public Long Id;
	public String ActionItemEntityId;
	public Long ActionItemId;
	public String Description;

	public ActionItemDefaultAlertAndReminderEntity() {
		super();
	}

	public ActionItemDefaultAlertAndReminderEntity(JSONObject source) {
		super(source);
		Id = jsonToLong(source, COLUMN_ID);
		ActionItemEntityId = jsonToString(source, COLUMN_ACTIONITEMENTITYID);
		ActionItemId = jsonToLong(source, COLUMN_ACTIONITEMID);
		Description = jsonToString(source, COLUMN_DESCRIPTION);

	}

	public ActionItemDefaultAlertAndReminderEntity(Cursor cursor) {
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
	 * Builds a column-to-SQL-type map followed by the base columns. As a static method it is
	 * reached by class name from getCreateStatement and is not dispatched virtually.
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
		ActionItemDefaultAlertAndReminderEntity.getColumnsWithTypeArray(contentValues);
		return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void getValues(ContentValues values) {

		// A null field is written as SQL NULL. super then appends the base columns.
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
		values.put(COLUMN_ACTIONITEMID, ActionItemId);
		values.put(COLUMN_DESCRIPTION, Description);
		super.getValues(values);
	}

	@Override
	public String toString() {
		// Returns null when no Description was set.
		return Description;
	}

	/**
	 * Loops over the names of an object the caller has opened with beginObject. It stops at the
	 * closing brace without consuming it, so the caller must call endObject.
	 */
	public static ActionItemDefaultAlertAndReminderEntity ParseFromJsonStream(JsonReader jsReader) throws IOException {

		ActionItemDefaultAlertAndReminderEntity resultData = new ActionItemDefaultAlertAndReminderEntity();
		while (jsReader.hasNext()) {
			String jsName = jsReader.nextName();
			// Consumes a JSON null and leaves the field null, since nextLong or nextString would
			// throw on it.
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
				// Skips the value of an unrecognised key so the reader is back on a name for the
				// next pass.
				default:
					jsReader.skipValue();
					break;
			}
		}
		return resultData;
	}

	/**
	 * Despite its name, this queries this table by ActionItemEntityId. For example, the id o'k
	 * gives WHERE ActionItemEntityId='o''k', and a null argument becomes the text null.
	 */
	public static String actionitemRiskDescriptions(String actionItemRiskDescriptions) {
		StringBuilder sb = new StringBuilder();
		// single quotes are doubled so the id stays inside the SQL literal
		sb.append("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIONITEMENTITYID + "='" + String.valueOf(actionItemRiskDescriptions).replace("'", "''") + "'");
		return sb.toString();
	}

}
