/*
 * Holds a lead auditor record and converts it between server JSON (a JSONObject or a streamed
 * JsonReader), SQLite rows read through a Cursor, and ContentValues for inserts. The shared
 * COLUMN_ constants name both the JSON keys and the table columns. Static methods supply the
 * schema and the SQL text; most use '?' placeholders, but the delete by program entity id puts the
 * id into the SQL as a quoted literal. The nested serializer writes only Id and Description and
 * leaves out whichever of them is null.
 */
package com.quarivo.mobilepro.data.audits;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class AuditLeadAuditorsEntity extends BaseEntity {

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_PARENT_OBJECT_ID = "ParentObjectId";
	public static final String COLUMN_ISACTIVE = "IsActive";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_PROGRAM_ENTITYID = "ProgramEntityId";

	public static final String TABLE_NAME = "auditleadauditors";
	public static final String JSON_AUDIT_LEADAUDITORS_KEY = "LeadAuditors";

	public Long Id;
	/**
	 * Read and stored under the ParentObjectId key and column, not under this field's own name.
	 */
	public Long auditParentObjectId;
	/**
	 * Primitive, so a record parsed from a stream with IsActive absent or null gets false.
	 */
	public boolean isActive;
	public String Description;
	public String ProgramEntityId;

	public AuditLeadAuditorsEntity() {

	}

	/**
	 * The base constructor reads the object first, and then this class's five keys are read with
	 * the BaseEntity helpers.
	 */
	public AuditLeadAuditorsEntity(JSONObject jsonObject) {
		super(jsonObject);

		Id = jsonToLong(jsonObject, COLUMN_ID);
		auditParentObjectId = jsonToLong(jsonObject, COLUMN_PARENT_OBJECT_ID);
		isActive = jsonToBoolean(jsonObject, COLUMN_ISACTIVE);
		Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
		ProgramEntityId = jsonToString(jsonObject, COLUMN_PROGRAM_ENTITYID);
	}

	public AuditLeadAuditorsEntity(Cursor cursor) {
		super(cursor);

		Id = dbToLong(cursor, COLUMN_ID);
		auditParentObjectId = dbToLong(cursor, COLUMN_PARENT_OBJECT_ID);
		isActive = dbToBoolean(cursor, COLUMN_ISACTIVE);
		Description = dbToString(cursor, COLUMN_DESCRIPTION);
		ProgramEntityId = dbToString(cursor, COLUMN_PROGRAM_ENTITYID);
	}


	/**
	 * The caller handles beginObject and endObject around this loop. Explicit JSON nulls and
	 * unknown keys are skipped, so the matching fields keep their defaults: null for boxed fields
	 * and false for isActive.
	 */
	public static AuditLeadAuditorsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
		AuditLeadAuditorsEntity auditLeadAuditorsEntity = new AuditLeadAuditorsEntity();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
			} else {
				switch (name) {
					case COLUMN_ID:
						auditLeadAuditorsEntity.Id = reader.nextLong();
						break;
					case COLUMN_PARENT_OBJECT_ID:
						auditLeadAuditorsEntity.auditParentObjectId = reader.nextLong();
						break;
					case COLUMN_ISACTIVE:
						auditLeadAuditorsEntity.isActive = reader.nextBoolean();
						break;
					case COLUMN_DESCRIPTION:
						auditLeadAuditorsEntity.Description = reader.nextString();
						break;
					case COLUMN_PROGRAM_ENTITYID:
						auditLeadAuditorsEntity.ProgramEntityId = reader.nextString();
						break;
					default:
						reader.skipValue();
						break;
				}
			}
		}

		return auditLeadAuditorsEntity;
	}

	/**
	 * The keys match the columns declared in getColumnsWithTypeArray, and the base class then adds
	 * its own values.
	 */
	@Override
	public void getValues(ContentValues values) {
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_PARENT_OBJECT_ID, auditParentObjectId);
		values.put(COLUMN_ISACTIVE, isActive);
		values.put(COLUMN_DESCRIPTION, Description);
		values.put(COLUMN_PROGRAM_ENTITYID, ProgramEntityId);

		super.getValues(values);
	}

	protected static void getColumnsWithTypeArray(ContentValues columnNamesWithTypeArray) {
		// Id has no UNIQUE constraint here, so the table can hold several rows with the same Id.
		columnNamesWithTypeArray.put(COLUMN_ID, "INTEGER");
		columnNamesWithTypeArray.put(COLUMN_PARENT_OBJECT_ID, "INTEGER");
		columnNamesWithTypeArray.put(COLUMN_ISACTIVE, "INTEGER");
		columnNamesWithTypeArray.put(COLUMN_DESCRIPTION, "TEXT");
		columnNamesWithTypeArray.put(COLUMN_PROGRAM_ENTITYID, "TEXT");

		// The base columns come from BaseEntity's getColumnsWithTypeArray2 variant, not from
		// getColumnsWithTypeArray.
		BaseEntity.getColumnsWithTypeArray2(columnNamesWithTypeArray);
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
	 * For example, O'Neil becomes where ProgramEntityId='O''Neil'. A null id is formatted by
	 * String.format as the text null inside the quotes.
	 */
	public static String deleteAllLeadAuditorsByEntityIdStatement(String programEntityId) {
		// single quotes are doubled so the id stays inside the SQL literal
		return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_PROGRAM_ENTITYID,
				programEntityId == null ? null : programEntityId.replace("'", "''"));
	}

	public static String selectStatementById() {
		// The trailing %s is empty, leaving one '?' for the Id.
		return String.format("select * from (%s) where %s=? %s", AuditLeadAuditorsEntity.TABLE_NAME, COLUMN_ID, "");
	}

	/**
	 * Filters on ProgramEntityId and sorts by Description with SQLite's default case-sensitive
	 * collation, so "Zed" sorts before "adam".
	 */
	public static String getSQLStatementListByProgramTypeId(){
		return String.format("select * from %s where %s=? order by %s", TABLE_NAME, COLUMN_PROGRAM_ENTITYID,  COLUMN_DESCRIPTION);
	}

	/**
	 * Same filter and parameter as the statement above, but the sort ignores case because of
	 * collate nocase.
	 */
	public static String getSQLStatementListByProgramEntityID() {
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_PROGRAM_ENTITYID, COLUMN_DESCRIPTION);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/*********************** LeadAuditor Json Serializer ******************************/
	public static class AuditLeadAuditorSerializer implements JsonSerializer<AuditLeadAuditorsEntity> {
		/**
		 * Null fields are left out entirely, so the receiver sees no key at all rather than a JSON
		 * null.
		 */
		@Override
		public JsonElement serialize(final AuditLeadAuditorsEntity src, final Type typeOfSrc, final JsonSerializationContext context) {
			final JsonObject jsonObject = new JsonObject();

			if (src.Id != null)
				jsonObject.addProperty(COLUMN_ID, src.Id);
			if (src.Description != null)
				jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);

			return jsonObject;
		}
	}

}
