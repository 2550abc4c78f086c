/*
 * Maps one finding-type record between three forms: server JSON (a JSONObject or a streamed
 * JsonReader), a SQLite row read through a Cursor, and ContentValues for writing to the table.
 * Each COLUMN_ string is used as both the JSON key and the column name, so the same string finds a
 * value in every form. Static methods build the table schema and the SQL text that callers run,
 * binding values to any '?' placeholders. The nested serializer writes back only Id and
 * Description.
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

public class AuditFindingTypeEntity extends BaseEntity {

	/**
	 * Each name here is both a JSON key and a table column, so renaming one changes the wire
	 * format and the schema together.
	 */
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_PROGRAM_TYPE_ID = "ProgramTypeId";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_IS_ACTIVE = "IsActive";

	public static final String TABLE_NAME = "auditfindingtype";

	/**
	 * Boxed types let a field that the stream parser never reaches stay null instead of taking 0
	 * or false.
	 */
	public Long Id;
	public String ProgramTypeId;
	public String Description;
	public Boolean IsActive;

	public AuditFindingTypeEntity() {

	}

	/**
	 * The object goes to the base constructor first, and then this class's four keys are read
	 * through the BaseEntity helpers.
	 */
	public AuditFindingTypeEntity(JSONObject jsonObject) {
		super(jsonObject);

		Id = jsonToLong(jsonObject, COLUMN_ID);
		ProgramTypeId = jsonToString(jsonObject, COLUMN_PROGRAM_TYPE_ID);
		Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
		IsActive = jsonToBoolean(jsonObject, COLUMN_IS_ACTIVE);

	}

	public AuditFindingTypeEntity(Cursor cursor) {
		super(cursor);

		Id = dbToLong(cursor, COLUMN_ID);
		ProgramTypeId = dbToString(cursor, COLUMN_PROGRAM_TYPE_ID);
		Description = dbToString(cursor, COLUMN_DESCRIPTION);
		IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
	}

	/**
	 * The reader must already be inside the object, with beginObject called, and the caller must
	 * call endObject afterwards, because the loop stops when hasNext reports the closing brace.
	 * For example, {"Id":7,"Description":null,"Extra":1} yields Id 7 and Description null, and the
	 * unknown "Extra" key is skipped.
	 */
	public static AuditFindingTypeEntity ParseFromJsonStream(JsonReader reader) throws IOException {
		AuditFindingTypeEntity auditFindingTypeEntity = new AuditFindingTypeEntity();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
			} else {
				switch (name) {
					case COLUMN_ID:
						auditFindingTypeEntity.Id = reader.nextLong();
						break;
					case COLUMN_PROGRAM_TYPE_ID:
						auditFindingTypeEntity.ProgramTypeId = reader.nextString();
						break;
					case COLUMN_DESCRIPTION:
						auditFindingTypeEntity.Description = reader.nextString();
						break;
					case COLUMN_IS_ACTIVE:
						auditFindingTypeEntity.IsActive = reader.nextBoolean();
						break;
					default:
						reader.skipValue();
						break;
				}
			}
		}

		return auditFindingTypeEntity;
	}

	/**
	 * This class's columns go in first and the base class adds its own. The keys match
	 * getColumnsWithTypeArray, so the map fits the created table.
	 */
	@Override
	public void getValues(ContentValues values) {
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_PROGRAM_TYPE_ID, ProgramTypeId);
		values.put(COLUMN_DESCRIPTION, Description);
		values.put(COLUMN_IS_ACTIVE, IsActive);

		super.getValues(values);
	}

	protected static void getColumnsWithTypeArray(ContentValues columnNamesWithTypeArray) {
		// UNIQUE makes SQLite reject a second row with the same Id unless the caller's insert
		// resolves the conflict.
		columnNamesWithTypeArray.put(COLUMN_ID, "INTEGER UNIQUE");
		columnNamesWithTypeArray.put(COLUMN_PROGRAM_TYPE_ID, "TEXT");
		columnNamesWithTypeArray.put(COLUMN_DESCRIPTION, "TEXT");
		// SQLite has no boolean type, so IsActive is kept in an INTEGER column.
		columnNamesWithTypeArray.put(COLUMN_IS_ACTIVE, "INTEGER");

		BaseEntity.getColumnsWithTypeArray(columnNamesWithTypeArray);
	}

	public static String getCreateStatement() {
		ContentValues columnNamesWithTypeArray = new ContentValues();
		getColumnsWithTypeArray(columnNamesWithTypeArray);
		return BaseEntity.composeCreateStatement(TABLE_NAME, columnNamesWithTypeArray);
	}

	public static String getClearStatement() {
		return String.format("delete from %s", TABLE_NAME);
	}

	public static String selectStatementById() {
		// The trailing %s receives an empty string, so the text is "select * from
		// (auditfindingtype) where Id=? " with one parameter for the Id.
		return String.format("select * from (%s) where %s=? %s", AuditFindingTypeEntity.TABLE_NAME, COLUMN_ID, "");
	}

	public static String selectStatementByIdAndProgramTypeId() {
		return String.format("select * from %s where %s=? and %s=?", AuditFindingTypeEntity.TABLE_NAME, COLUMN_ID, COLUMN_PROGRAM_TYPE_ID);
	}

	public static String getSQLStatementListByProgramTypeId(){
		// collate nocase makes the sort ignore letter case, so "apple" comes before "Banana".
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_PROGRAM_TYPE_ID, COLUMN_DESCRIPTION);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String toString() {
		// Returns Description as it stands, which is null when the record had none.
		return Description;
	}

	/*********************** FindingType Json Serializer ******************************/
	public static class AuditFindingTypeEntitySerializer implements JsonSerializer<AuditFindingTypeEntity> {
		/**
		 * A null Id or Description is added as JSON null rather than left out, because addProperty
		 * turns null into JsonNull.
		 */
		@Override
		public JsonElement serialize(final AuditFindingTypeEntity src, final Type typeOfSrc, final JsonSerializationContext context) {
			final JsonObject jsonObject = new JsonObject();

			jsonObject.addProperty(COLUMN_ID, src.Id);
			jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);

			return jsonObject;
		}
	}

}
