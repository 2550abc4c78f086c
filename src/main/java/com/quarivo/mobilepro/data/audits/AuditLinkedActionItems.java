/*
 * Represents one link between an action item and a finding, together with its audit and location.
 * Links are kept in the LinkedActionItems table, whose base columns come from BaseSyncEntity.
 * Records arrive as streamed JSON and are written through ContentValues. The static methods build
 * the schema, plus delete and count SQL in which UIDs are placed inside quoted literals after
 * escapeSqlLiteral doubles their single quotes. The serializer builds an outgoing payload that
 * differs from the stored row: it sends a comma-separated UID list, renames FindingId, and stamps
 * the current time and the current user as creator.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import app.core.SecurityProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;

public class AuditLinkedActionItems extends BaseSyncEntity {
	public static final String COLUMN_ACTION_ITEM_UID = "ActionItemUid";
	public static final String COLUMN_FINDING_UID = "FindingUid";
	public static final String COLUMN_LOCATION_ID = "LocationId";
	public static final String COLUMN_FINDING_ID = "FindingId";
	public static final String COLUMN_AUDIT_UID = "AuditUid";


	public static final String TABLE_NAME = "LinkedActionItems";


	public static final String LINKED_ACTION_ITEMs_UIDS = "LinkedActionItemUIDs";
	/**
	 * Not read from JSON and not stored in the table; only the serializer sends it, under the key
	 * "ActionItemUIDs".
	 */
	public String CommaSeparatedActionItemUids;
	public String ActionItemUid;
	public String FindingUid;
	public Long LocationId;
	public Long FindingId;
	public String AuditUid;

	public AuditLinkedActionItems() {

	}

	/**
	 * The caller opens and closes the JSON object around this loop. Null values and keys that
	 * don't match a column are skipped, so those fields stay null.
	 */
	public static AuditLinkedActionItems ParseFromJsonStream(JsonReader reader) throws IOException {
		AuditLinkedActionItems auditLinkedActionItems = new AuditLinkedActionItems();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
			} else {
				switch (name) {
					case COLUMN_ACTION_ITEM_UID:
						auditLinkedActionItems.ActionItemUid = reader.nextString();
						break;
					case COLUMN_FINDING_UID:
						auditLinkedActionItems.FindingUid = reader.nextString();
						break;
					case COLUMN_LOCATION_ID:
						auditLinkedActionItems.LocationId = reader.nextLong();
						break;
					case COLUMN_FINDING_ID:
						auditLinkedActionItems.FindingId = reader.nextLong();
						break;
					case COLUMN_AUDIT_UID:
						auditLinkedActionItems.AuditUid = reader.nextString();
						break;
					default:
						reader.skipValue();
						break;
				}
			}
		}

		return auditLinkedActionItems;
	}


	/**
	 * The keys match the columns declared in getColumnsWithTypeArray; CommaSeparatedActionItemUids
	 * is not stored.
	 */
	@Override
	public void getValues(ContentValues values) {
		values.put(COLUMN_FINDING_UID, FindingUid);
		values.put(COLUMN_ACTION_ITEM_UID, ActionItemUid);
		values.put(COLUMN_AUDIT_UID, AuditUid);
		values.put(COLUMN_LOCATION_ID, LocationId);
		values.put(COLUMN_FINDING_ID, FindingId);
		super.getValues(values);
	}

	protected static void getColumnsWithTypeArray(ContentValues columnNamesWithTypeArray) {
		columnNamesWithTypeArray.put(COLUMN_FINDING_UID, "TEXT");
		columnNamesWithTypeArray.put(COLUMN_ACTION_ITEM_UID, "TEXT");
		columnNamesWithTypeArray.put(COLUMN_AUDIT_UID, "TEXT");
		columnNamesWithTypeArray.put(COLUMN_LOCATION_ID, "INTEGER");
		columnNamesWithTypeArray.put(COLUMN_FINDING_ID, "INTEGER");

		// Base columns come from BaseSyncEntity rather than from BaseEntity.
		BaseSyncEntity.getColumnsWithTypeArray(columnNamesWithTypeArray);
	}

	public static String getCreateStatement() {
		ContentValues columnNamesWithTypeArray = new ContentValues();
		getColumnsWithTypeArray(columnNamesWithTypeArray);
		return BaseEntity.composeCreateStatement(TABLE_NAME, columnNamesWithTypeArray);
	}

	public static String getClearStatement() {
		return String.format("delete from %s", TABLE_NAME);
	}

	/**
	 * Deletes all links of a certain ActionItem (uniquely identified by ActionItem UID)
	 * @param actionUid ActionItem UID
	 */
	public static String getClearStmtByActionItemUID(String actionUid) {
		// For example, a'b gives where ActionItemUid='a''b', which removes every link of that
		// action item across all findings.
		return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_ACTION_ITEM_UID, escapeSqlLiteral(actionUid));
	}


	/**
	 * Deletes all ActionItems linked to a certain Finding (uniquely identified by Finding UID)
	 * @param findingUid FindingUID
	 */
	public static String getClearStmtByFindingID(String findingUid) {
		// Matches on the FindingUid column. For example, f1 removes all rows whose FindingUid is
		// 'f1'.
		return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_FINDING_UID, escapeSqlLiteral(findingUid));
	}



	@Override
	public String getTableName() {
		return TABLE_NAME;
	}


	/********************************* AuditLinkedActionItems JSON Custom Serializer ******************************************/
	public static class AuditLinkedActionItemsSerializer implements JsonSerializer<AuditLinkedActionItems> {

		/**
		 * Builds the outgoing payload from the object and the current session: the four data
		 * fields are added only when non-null, and the creator fields are filled in at the time of
		 * the call.
		 */
		@Override
		public JsonElement serialize(AuditLinkedActionItems src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject jsonObject = new JsonObject();
			if (src.CommaSeparatedActionItemUids != null)
				jsonObject.addProperty("ActionItemUIDs", src.CommaSeparatedActionItemUids);

			if (src.AuditUid != null)
				jsonObject.addProperty("AuditUid", src.AuditUid);

			if (src.LocationId != null)
				jsonObject.addProperty("LocationId", src.LocationId);

			if (src.FindingId != null)
				jsonObject.addProperty("FindId", src.FindingId);  /* FindingId is sent under the key FindId */

			// The creation time is the moment of serialization, formatted with BaseEntity's UTC
			// date-time format, not a value stored on the record.
			jsonObject.addProperty("CreatedDate", BaseEntity.getDateFormatWithTimeWithUTC().format(Calendar.getInstance().getTime()).toString());
			// Throws NullPointerException if there is no current user or if its Id is null, so
			// serialization needs a user to be signed in.
			jsonObject.addProperty("CreatedBy", SecurityProvider.getInstance().getCurrentUser().Id.toString());

			// These inherited fields are added even when null, in which case they are written as
			// JSON null.
			jsonObject.addProperty("CreatedByName", src.CreatedByName);
			jsonObject.addProperty("UpdatedByName", src.UpdatedByName);

			return jsonObject;
		}
	}

	/**
	 * Find out if the ActionItem is exist, linked BEFORE
	 * @param actionUid Identification of certain Action item
	 * @param findingUid Identification if certain FIndingItem ( Same Who ActionUid belongs to )
	 * @return Query as statement
	 */
	public static String isActionItemIsExists(String actionUid, String findingUid) {
		// The query returns one row holding a count. For actionUid a1 and findingUid f1, a count
		// above 0 means that pair is already linked.
		return String.format(
			"SELECT COUNT(*) FROM %s WHERE %s = '%s' and %s = '%s'",
			TABLE_NAME,
			AuditLinkedActionItems.COLUMN_ACTION_ITEM_UID, escapeSqlLiteral(actionUid),
			AuditLinkedActionItems.COLUMN_FINDING_UID, escapeSqlLiteral(findingUid)
		);
	}

	/**
	 * Removes only the row that matches both UIDs, so other links of the same action item stay in
	 * place.
	 */
	public static String deleteActionItemByUid(String actionUid, String findingUid) {
		return String.format(
			"delete from %s where %s='%s' and %s='%s'",
			TABLE_NAME,
			COLUMN_ACTION_ITEM_UID, escapeSqlLiteral(actionUid),
			COLUMN_FINDING_UID, escapeSqlLiteral(findingUid)
		);
	}

	/** Doubles single quotes so the value stays inside a quoted SQL literal. */
	private static String escapeSqlLiteral(String value) {
		// For example, it's becomes it''s. A null value passes through unchanged and is later
		// formatted as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
