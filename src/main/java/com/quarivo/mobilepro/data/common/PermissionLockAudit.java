/*
 * Holds one permission-lock row, keyed by a unique Id, that links a permission id and a section id
 * to a privilege text, along with a description and creator and updater ids. Rows load from a
 * Cursor or a JSONObject and save through getValues together with BaseEntity's columns. Static
 * methods build the create, clear and lookup SQL.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

import java.util.Locale;

public class PermissionLockAudit extends BaseEntity {

    public Long Id;
    public String Privilege;
    public Long PermissionId;
    public Long SectionId;
    public String Description;
    public Long UpdatedBy;
    public Long CreatedBy;

    public static final String TABLE_NAME = "permissionLock";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_PRIVILEGE = "Privilege";
    public static final String COLUMN_PERMISSION_ID = "PermissionId";
    public static final String COLUMN_SECTION_ID = "SectionId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_CREATED_BY = "CreatedBy";
    public static final String COLUMN_UPDATED_BY = "UpdatedBy";

    /**
     * The two ids use %d and appear as bare numbers. The last placeholder is %s because the
     * privilege is text and is inserted already quoted.
     */
    public static final String SELECT_SQL_STATEMENT_FOR_PERMISSION = "select * from %s where %s=%d and %s=%d and %s=%s";

    //region Ctor

    public PermissionLockAudit() {
    }

    public PermissionLockAudit(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        Privilege = dbToString(c, COLUMN_PRIVILEGE);
        PermissionId = dbToLong(c, COLUMN_PERMISSION_ID);
        SectionId = dbToLong(c, COLUMN_SECTION_ID);
        Description = dbToString(c, COLUMN_DESCRIPTION);
        UpdatedBy = dbToLong(c, COLUMN_UPDATED_BY);
        CreatedBy = dbToLong(c, COLUMN_CREATED_BY);
    }

    public PermissionLockAudit(JSONObject o) {
        super(o);
        Id = jsonToLong(o, COLUMN_ID);
        PermissionId = jsonToLong(o, COLUMN_PERMISSION_ID);
        SectionId = jsonToLong(o, COLUMN_SECTION_ID);
        Privilege = jsonToString(o, COLUMN_PRIVILEGE);
        Description = jsonToString(o, COLUMN_DESCRIPTION);
        CreatedBy = jsonToLong(o, COLUMN_CREATED_BY);
        UpdatedBy = jsonToLong(o, COLUMN_UPDATED_BY);
    }
    //endregion

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    protected static void getColumnsWithTypeArray(ContentValues cv) {
        // With the UNIQUE constraint, SQLite rejects a second row with the same non-null Id unless
        // the insert requests another conflict policy.
        cv.put(COLUMN_ID, "INTEGER UNIQUE");
        cv.put(COLUMN_PRIVILEGE, "TEXT");
        cv.put(COLUMN_SECTION_ID, "INTEGER");
        cv.put(COLUMN_PERMISSION_ID, "INTEGER");
        cv.put(COLUMN_DESCRIPTION, "TEXT");
        cv.put(COLUMN_CREATED_BY, "INTEGER");
        cv.put(COLUMN_UPDATED_BY, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(cv);
    }

    @Override
    public void getValues(ContentValues cv) {
        // Values are put by column name, so their order here does not need to match the create
        // statement.
        cv.put(COLUMN_ID, Id);
        cv.put(COLUMN_PRIVILEGE, Privilege);
        cv.put(COLUMN_SECTION_ID, SectionId);
        cv.put(COLUMN_PERMISSION_ID, PermissionId);
        cv.put(COLUMN_DESCRIPTION, Description);
        cv.put(COLUMN_CREATED_BY, CreatedBy);
        cv.put(COLUMN_UPDATED_BY, UpdatedBy);
        super.getValues(cv);
    }

    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        PermissionLockAudit.getColumnsWithTypeArray(cv);
        return composeCreateStatement(TABLE_NAME, cv);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getSelectStatementByPermissionAndSectionAndPrivilege(Long permissionId, Long sectionId, String privilege) {
        // Locale.ROOT keeps the ids in ASCII digits, and the privilege is escaped and quoted. For
        // example, (4, 9, "Edit") gives "select * from permissionLock where PermissionId=4 and
        // SectionId=9 and Privilege='Edit'". A null privilege becomes the text 'null', which
        // matches only a stored string null and not SQL NULL. A null id prints as null and matches
        // no row.
        return String.format(Locale.ROOT, SELECT_SQL_STATEMENT_FOR_PERMISSION,
                TABLE_NAME, COLUMN_PERMISSION_ID, permissionId, COLUMN_SECTION_ID, sectionId, COLUMN_PRIVILEGE,
                DatabaseUtils.sqlEscapeString(String.valueOf(privilege)));
    }
}
