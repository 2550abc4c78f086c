/*
 * Holds one permission row with an Id declared unique, a module, a section, a Boolean permit flag
 * and a description. Rows load from a Cursor or a JSONObject and go back through getValues
 * together with BaseEntity's columns. Static methods build the create, clear and lookup SQL.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

import java.util.Locale;

public class PermissionEntity extends BaseEntity {

    public Long Id;
    public Long Module;
    public Long Section;
    public Boolean Permit;
    public String Description;

    public static final String TABLE_NAME = "permission";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_MODULE = "Module";
    public static final String COLUMN_SECTION = "Section";
    public static final String COLUMN_PERMIT = "Permit";
    public static final String COLUMN_DESCRIPTION = "Description";

    /**
     * The three ids are printed with %d, so they appear as bare numbers rather than quoted
     * literals.
     */
    public static final String SELECT_SQL_STATEMENT_FOR_PERMISSION = "select * from %s where %s=%d and %s=%d and %s=%d";

    //region Ctor

    public PermissionEntity() {
    }

    public PermissionEntity(Cursor c) {
        super(c);
        Id = dbToLong(c, COLUMN_ID);
        Module = dbToLong(c, COLUMN_MODULE);
        Section = dbToLong(c, COLUMN_SECTION);
        Permit = dbToBoolean(c, COLUMN_PERMIT);
        Description = dbToString(c, COLUMN_DESCRIPTION);
    }

    public PermissionEntity(JSONObject o) {
        super(o);
        Id = jsonToLong(o, COLUMN_ID);
        Module = jsonToLong(o, COLUMN_MODULE);
        Section = jsonToLong(o, COLUMN_SECTION);
        Permit = jsonToBoolean(o, COLUMN_PERMIT);
        Description = jsonToString(o, COLUMN_DESCRIPTION);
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
        cv.put(COLUMN_MODULE, "INTEGER");
        cv.put(COLUMN_SECTION, "INTEGER");
        // SQLite has no boolean type, so Permit goes into an INTEGER column.
        cv.put(COLUMN_PERMIT, "INTEGER");
        cv.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(cv);
    }

    @Override
    public void getValues(ContentValues cv) {
        cv.put(COLUMN_ID, Id);
        cv.put(COLUMN_MODULE, Module);
        cv.put(COLUMN_SECTION, Section);
        cv.put(COLUMN_PERMIT, Permit);
        cv.put(COLUMN_DESCRIPTION, Description);
        super.getValues(cv);
    }

    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        PermissionEntity.getColumnsWithTypeArray(cv);
        return composeCreateStatement(TABLE_NAME, cv);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getSelectStatementByIdAndModuleAndSection(Long id, Long moduleId, Long sectionId) {
        // Locale.ROOT keeps the digits ASCII on any device locale, e.g. (5, 2, 7) gives "select *
        // from permission where Id=5 and Module=2 and Section=7". A null argument prints as null,
        // and a comparison with null matches no row.
        return String.format(Locale.ROOT, SELECT_SQL_STATEMENT_FOR_PERMISSION,
                TABLE_NAME, COLUMN_ID, id, COLUMN_MODULE, moduleId, COLUMN_SECTION, sectionId);
    }
}
