/*
 * Keeps many kinds of audit lookup values in one auditlookups table, tagging each row with a
 * numeric Type that says which list it belongs to. The *_STRING constants are JSON list names and
 * the Long constants are the Type codes; GetCodeForJsonName maps a name to its code so that rows
 * from a named list can be tagged before they are saved. Rows are read from a Cursor and written
 * through ContentValues, and the static methods provide the schema, an index on Id and Type, and
 * select statements. The schema puts no uniqueness on Id, so the same Id can appear under several
 * types, and the id queries also filter on Type.
 */
package com.quarivo.mobilepro.data.audits;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

public class AuditLookupEntity extends BaseLookupEntity {

	//Question list
	public static final String AUDIT_LOOKUP_QUESTIONS_LIST = "Questions";
	public static final String AUDIT_LOOKUP_SECTIONS_LIST = "Sections";

	public static final String AUDIT_LOOKUP_GUIDENOTE_QUESTION_STRING = "GuideNoteQuestions";
	public static final String AUDIT_LOOKUP_CANNED_ATTACHMENTS = "CannedAttachments";
	public static final String AUDIT_LOOKUP_CANNED_DATA = "CannedData";

	//Protocol list
	public static final String AUDIT_LOOKUP_PROTOCOL_LIST_STRING = "ProtocolList";

	/**
	 * The index covers queries that filter on both Id and Type. Because of "if not exists" it can
	 * run repeatedly, but it needs the table to exist first.
	 */
	public static final String CREATE_INDEX_AUDIT_LOOKUP = "create index if not exists AuditLookupIndex on auditlookups (Id, Type)";
	public static final String TABLE_NAME = "auditlookups";

	public static final String AUDIT_LOOKUP_AUDIT_TYPE_STRING = "AuditType";
	public static final String AUDIT_LOOKUP_PROGRAM_TYPES_STRING = "ProgramTypes";
	public static final String AUDIT_LOOKUP_AUDIT_CATEGORY_STRING = "AuditCategory";
	public static final String AUDIT_LOOKUP_AUDIT_AREA_STRING = "AuditArea";
	public static final String AUDIT_LOOKUP_FINDING_TYPE_STRING = "FindingType";

	public static final String AUDIT_LOOKUP_AUDIT_PROGRAM_STATUS_STRING = "AuditProgramStatus";
	public static final String AUDIT_LOOKUP_AUDIT_STATUS_STRING = "AuditStatus";
	public static final String AUDIT_LOOKUP_FINDING_STATUS_STRING = "FindingStatus";
	public static final String AUDIT_LOOKUP_ACTION_ITEM_STATUS_STRING = "ActionItemStatus";
	public static final String AUDIT_LOOKUP_FINDING_OWNERS_STRING = "FindingOwners";
	public static final String AUDIT_LOOKUP_ACTION_ITEM_OWNERS_STRING = "ActionItemOwners";
	public static final String AUDIT_PARENT_EHSS_ROOT_CAUSE_STRING = "ParentEHSSRootCause";
	public static final String AUDIT_SUB_EHSS_ROOT_CAUSE_STRING = "SubEHSSRootCause";
	public static final String AUDIT_LOOKUP_ACTION_TYPE_STRING = "ActionType";
	public static final String AUDIT_LOOKUP_ACTION_ITEM_PRIORITY_STRING = "ActionItemPriority";
	public static final String AUDIT_LOOKUP_DEPARTMENT_STRING = "Department";
	/**
	 * Holds the same text as AUDIT_LOOKUP_DEPARTMENT_STRING, so comparing against either constant
	 * matches the same name.
	 */
	public static final String AUDIT_DEPARTMENTS_STRING = "Department";

	public static final String AUDIT_SUBTYPES = "AuditSubTypes";
	public static final String AUDIT_PROGRAM_STATUS_SETUP = "AuditProgramStatusSetup";

	//Answers
	public static final String AUDIT_LOOKUP_ANSWERS_STRING = "Answers";

	//To refer to which Audit for string is it.
	public static final String WHO_IS_THE_AUDIT_FOR = "AuditforOptions";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_IS_ACTIVE = "IsActive";

	/**
	 * These codes are stored in the Type column. Changing one makes rows already saved under the
	 * old code stop matching queries for that type, and every code must stay distinct.
	 */
	public static final Long AUDIT_LOOKUP_AUDIT_TYPE = 1L;
	public static final Long AUDIT_LOOKUP_PROGRAM_TYPES = 2L;
	public static final Long AUDIT_LOOKUP_AUDIT_CATEGORY = 3L;
	public static final Long AUDIT_LOOKUP_AUDIT_AREA = 4L;
	public static final Long AUDIT_LOOKUP_FINDING_TYPE = 5L;
	public static final Long AUDIT_LOOKUP_AUDIT_PROGRAM_STATUS = 6L;
	public static final Long AUDIT_LOOKUP_AUDIT_STATUS = 7L;
	public static final Long AUDIT_LOOKUP_FINDING_STATUS = 8L;
	public static final Long AUDIT_LOOKUP_ACTION_ITEM_STATUS = 9L;
	public static final Long AUDIT_LOOKUP_FINDING_OWNERS = 10L;
	public static final Long AUDIT_LOOKUP_ACTION_ITEM_OWNERS = 11L;
	public static final Long AUDIT_PARENT_EHSS_ROOT_CAUSE = 12L;
	public static final Long AUDIT_SUB_EHSS_ROOT_CAUSE = 13L;
	public static final Long AUDIT_LOOKUP_ACTION_TYPE = 14L;
	public static final Long AUDIT_LOOKUP_ACTION_ITEM_PRIORITY = 15L;
	public static final Long AUDIT_LOOKUP_DEPARTMENT = 16L;

	public static final Long AUDIT_SUB_TYPES = 17L;
	public static final Long WHO_IS_AUDIT_FOR = 18L;

	/**
	 * Defaults to true, so a lookup built with the empty constructor is stored as active unless it
	 * is changed. The Cursor constructor overwrites it.
	 */
	public Boolean IsActive = true;

	public AuditLookupEntity() {

	}

	/**
	 * Id, Type and Description are assigned here even though they are not declared in this class.
	 */
	public AuditLookupEntity(Cursor cursor) {
		super(cursor);

		Id = dbToLong(cursor, COLUMN_ID);
		Type = dbToLong(cursor, COLUMN_TYPE);
		Description = dbToString(cursor, COLUMN_DESCRIPTION);
		IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
	}

	public static String getCreateStatement() {
		ContentValues columnNamesWithTypeArray = new ContentValues();
		getColumnsWithTypeArray(columnNamesWithTypeArray);
		return BaseEntity.composeCreateStatement(TABLE_NAME, columnNamesWithTypeArray);
	}

	/**
	 * Select statement for a lookup by type and id, ordered by id
	 */
	public static String getDepartmentLookupsFromList() {
		// Binds any type, not only departments. The first '?' is Type and the second is Id, which
		// is the reverse of the order in getSQLStatementLookupByIdAndType.
		return String.format("select * from %s where %s=? and %s=? order by %s", TABLE_NAME, COLUMN_TYPE, COLUMN_ID, COLUMN_ID);
	}

	public static String getSQLStatementLookupByType() {
		// Takes one Type parameter, and the sort ignores letter case, so "apple" precedes
		// "Banana".
		return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_TYPE, COLUMN_DESCRIPTION);
	}

	public static String getSQLStatementLookupByIdAndType() {
		// Bind Id first and Type second; swapping them silently matches different rows.
		return String.format("select * from %s where %s=? and %s=?", TABLE_NAME, COLUMN_ID, COLUMN_TYPE);
	}

	public static String getSQLStatementLookupByProgramType() {
		// The code is written straight into the SQL with %d, giving "where Type=2", so there is
		// nothing to bind.
		return String.format("select * from %s where %s=%d", TABLE_NAME, COLUMN_TYPE, AUDIT_LOOKUP_PROGRAM_TYPES);
	}

	public static String getClearStatement() {
		return String.format("delete from %s", TABLE_NAME);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Id is plain INTEGER with no UNIQUE constraint, so the same Id can appear under different
	 * Types.
	 */
	protected static void getColumnsWithTypeArray(ContentValues columnNamesWithTypeArray) {
		columnNamesWithTypeArray.put(COLUMN_ID, "INTEGER");
		columnNamesWithTypeArray.put(COLUMN_TYPE, "INTEGER");
		columnNamesWithTypeArray.put(COLUMN_DESCRIPTION, "TEXT");
		columnNamesWithTypeArray.put(COLUMN_IS_ACTIVE, "INTEGER");

		// The base columns come from BaseEntity's list, even though this class extends
		// BaseLookupEntity.
		BaseEntity.getColumnsWithTypeArray(columnNamesWithTypeArray);
	}

	@Override
	public void getValues(ContentValues values) {
		// The keys match the columns declared in getColumnsWithTypeArray, and the base class then
		// adds its own values.
		values.put(COLUMN_ID, Id);
		values.put(COLUMN_TYPE, Type);
		values.put(COLUMN_DESCRIPTION, Description);
		values.put(COLUMN_IS_ACTIVE, IsActive);

		super.getValues(values);
	}

	/**
	 * Compares the name against each known list name in turn and returns the matching code. For
	 * example, "AuditStatus" gives 7 and "AuditforOptions" gives 18. Any other name returns null,
	 * including names that have a code but no branch here, such as FindingType or Department, so
	 * callers must handle null. A null argument throws NullPointerException because equals is
	 * called on it.
	 */
	public static Long GetCodeForJsonName(String json) {
		Long type = null;

		if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_AUDIT_TYPE_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_AUDIT_TYPE;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_PROGRAM_TYPES_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_PROGRAM_TYPES;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_AUDIT_PROGRAM_STATUS_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_AUDIT_PROGRAM_STATUS;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_AUDIT_STATUS_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_AUDIT_STATUS;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_FINDING_STATUS_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_FINDING_STATUS;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_ACTION_ITEM_STATUS_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_ACTION_ITEM_STATUS;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_ACTION_TYPE_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_ACTION_TYPE;
		} else if (json.equals(AuditLookupEntity.AUDIT_LOOKUP_ACTION_ITEM_PRIORITY_STRING)) {
			type = AuditLookupEntity.AUDIT_LOOKUP_ACTION_ITEM_PRIORITY;
		} else if (json.equals(AuditLookupEntity.AUDIT_SUBTYPES))
			type = AuditLookupEntity.AUDIT_SUB_TYPES;
		else if (json.equals(AuditLookupEntity.WHO_IS_THE_AUDIT_FOR))
			type = AuditLookupEntity.WHO_IS_AUDIT_FOR;

		return type;
	}
}
