/*
 * Maps one approver row of an action item between JSON, a cursor row and ContentValues, and builds
 * this table's SQL. clearApprovers runs a parameterised delete of one action item's approvers
 * through the DatabaseManager singleton. getSQLStatementListByActionItemEntityID gives the
 * matching select for the caller to bind, and the select that inlines the id quotes it itself.
 */
package com.quarivo.mobilepro.data.calendar;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.DatabaseManager;

import java.io.IOException;

import org.json.JSONObject;

public class ActionItemApproversEntity extends BaseEntity {

	public static final String TABLE_NAME = "ActionItemApprovers";

	public static final String JSON_STRING_APPROVERS = "Approvers";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_ACTIONITEMENTITYID = "ActionItemEntityId";
	public static final String COLUMN_ACTIONITEMID = "ActionItemId";
	public static final String COLUMN_DESCRIPTION = "Description";

	/**
	 * Boxed so that keys that are missing or null leave the field null instead of 0.
	 */
	public Long Id;
	public String ActionItemEntityId;
	public Long ActionItemId;
	public String Description;

	public ActionItemApproversEntity() {
		super();
	}

	public ActionItemApproversEntity(JSONObject source) {
		super(source);
		Id = jsonToLong(source, COLUMN_ID);
		ActionItemEntityId = jsonToString(source, COLUMN_ACTIONITEMENTITYID);
		ActionItemId = jsonToLong(source, COLUMN_ACTIONITEMID);
		Description = jsonToString(source, COLUMN_DESCRIPTION);
	}

	public ActionItemApproversEntity(Cursor cursor) {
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
	 * Static, so getCreateStatement calls it by class name to get this table's columns ahead of
	 * the base class's columns.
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
		ActionItemApproversEntity.getColumnsWithTypeArray(contentValues);
		return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void getValues(ContentValues values) {
		// Null fields become SQL NULL. super adds the base columns afterwards.
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_ACTIONITEMENTITYID, ActionItemEntityId);
		values.put(COLUMN_ACTIONITEMID, ActionItemId);
		values.put(COLUMN_DESCRIPTION, Description);
		super.getValues(values);
	}

	@Override
	public String toString() {
		// Returns null when no Description was read.
		return Description;
	}

	/**
	 * The caller must have called beginObject and must call endObject after this returns, because
	 * the loop ends at the object's closing brace without consuming it.
	 */
	public static ActionItemApproversEntity ParseFromJsonStream(JsonReader jsReader) throws IOException {

		ActionItemApproversEntity resultData = new ActionItemApproversEntity();
		while (jsReader.hasNext()) {
			String jsName = jsReader.nextName();
			// A JSON null is skipped and the field stays null, since nextLong or nextString would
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
				// Unknown keys have their value skipped so the reader stays positioned on the next
				// name.
				default:
					jsReader.skipValue();
					break;
			}
		}
		return resultData;
	}

	/**
	 * For example, the id x'y gives WHERE ActionItemEntityId='x''y'. A null argument becomes the
	 * literal text null.
	 */
	public static String ActionItemApproversEntity(String ActionItemApprovers) {
		StringBuilder sb = new StringBuilder();
		// single quotes are doubled so the id stays inside the SQL literal
		sb.append("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ACTIONITEMENTITYID + "='" + String.valueOf(ActionItemApprovers).replace("'", "''") + "'");
		return sb.toString();
	}

	public static String clearSQLStatementForActionItemOwnersByEntityId() {
		// The single placeholder is bound to an action item's entity id, so only that item's
		// approvers are deleted.
		return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_ACTIONITEMENTITYID);
	}

	public static void clearApprovers(CalendarActionItemEntity mActionItemEntity) {
		String sql = clearSQLStatementForActionItemOwnersByEntityId();
		// The id is passed as a bind argument rather than inlined, so it needs no quoting. It is
		// bound as the text form of EntityId.
		DatabaseManager.getInstance().execSqlWithArgs(sql, new String[] { String.valueOf(mActionItemEntity.EntityId) });
	}
	
	public static String getSQLStatementListByActionItemEntityID() {
		// Bind one action item entity id. Rows sort by Description without regard to case, so
		// apple comes before Banana.
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_ACTIONITEMENTITYID, COLUMN_DESCRIPTION);
	}
}
