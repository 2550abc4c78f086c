/*
 * Holds the per-field form settings for action items, each keyed by Description and ControlName,
 * with mandatory, read-only, visibility and action-required flags plus permission and date-limit
 * text. It converts between JSON, cursor rows and ContentValues, declares the matching SQLite
 * columns, and provides a select that finds one setting by control name and description.
 */
package com.quarivo.mobilepro.data.calendar;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public class ActionItemConfigurationEntity extends BaseEntity {

    public static final String TABLE_NAME = "actionitemconfiguration";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_CONTROL_NAME = "ControlName";
    /**
     * Each constant is both the JSON key and the column name, so changing one changes both.
     */
    public static final String COLUMN_IS_MANDATORY = "IsMandatory";
    /**
     * The column is spelled IsReadonly even though the field is IsReadOnly, so lookups must use
     * this constant.
     */
    public static final String COLUMN_IS_READONLY = "IsReadonly";
    public static final String COLUMN_IS_VISIBLE = "IsVisible";
    public static final String COLUMN_IS_SUMMARY_VISIBLE = "IsSummaryVisible";
    public static final String COLUMN_IS_ACTION_REQUIRED = "IsActionRequired";
    public static final String COLUMN_PERMISSIONS = "Permissions";
    /**
     * The key and the column are Maximum and Minimum, not MaximumDate and MinimumDate.
     */
    public static final String COLUMN_MAXIMUM_DATE = "Maximum";
    public static final String COLUMN_MINIMUM_DATE = "Minimum";

    public Long Id;
    public String Description;
    public String ControlName;
    /**
     * Primitive flags cannot hold null, so whatever the jsonToBoolean or dbToBoolean helpers
     * return for a missing key is what the flag becomes.
     */
    public boolean IsMandatory;
    public boolean IsReadOnly;
    public boolean IsVisible;
    public boolean IsSummaryVisible;
    public boolean IsActionRequired;
    /**
     * Permissions and the date limits are kept as raw text with no parsing here.
     */
    public String Permissions;
    public String MaximumDate;
    public String MinimumDate;

    public ActionItemConfigurationEntity() {
        super();
    }

    public ActionItemConfigurationEntity(JSONObject source) {
        super(source);
        Id = jsonToLong(source, COLUMN_ID);
        Description = jsonToString(source, COLUMN_DESCRIPTION);
        ControlName = jsonToString(source, COLUMN_CONTROL_NAME);
        IsMandatory = jsonToBoolean(source, COLUMN_IS_MANDATORY);
        IsReadOnly = jsonToBoolean(source, COLUMN_IS_READONLY);
        IsVisible = jsonToBoolean(source, COLUMN_IS_VISIBLE);
        IsSummaryVisible = jsonToBoolean(source, COLUMN_IS_SUMMARY_VISIBLE);
        IsActionRequired = jsonToBoolean(source, COLUMN_IS_ACTION_REQUIRED);
        Permissions = jsonToString(source, COLUMN_PERMISSIONS);
        MaximumDate =jsonToString(source,COLUMN_MAXIMUM_DATE);
        MinimumDate =jsonToString(source,COLUMN_MINIMUM_DATE);
    }

    public ActionItemConfigurationEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        ControlName = dbToString(cursor, COLUMN_CONTROL_NAME);
        IsMandatory = dbToBoolean(cursor, COLUMN_IS_MANDATORY);
        IsReadOnly = dbToBoolean(cursor, COLUMN_IS_READONLY);
        IsVisible = dbToBoolean(cursor, COLUMN_IS_VISIBLE);
        IsSummaryVisible = dbToBoolean(cursor, COLUMN_IS_SUMMARY_VISIBLE);
        IsActionRequired = dbToBoolean(cursor, COLUMN_IS_ACTION_REQUIRED);
        Permissions = dbToString(cursor, COLUMN_PERMISSIONS);
        MaximumDate =dbToString(cursor,COLUMN_MAXIMUM_DATE);
        MinimumDate =dbToString(cursor,COLUMN_MINIMUM_DATE);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The boolean flags are declared INTEGER because SQLite has no boolean type.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_CONTROL_NAME, "TEXT");
        values.put(COLUMN_IS_MANDATORY, "INTEGER");
        values.put(COLUMN_IS_READONLY, "INTEGER");
        values.put(COLUMN_IS_VISIBLE, "INTEGER");
        values.put(COLUMN_IS_SUMMARY_VISIBLE, "INTEGER");
        values.put(COLUMN_IS_ACTION_REQUIRED, "INTEGER");
        values.put(COLUMN_PERMISSIONS, "TEXT");
        values.put(COLUMN_MAXIMUM_DATE, "TEXT");
        values.put(COLUMN_MINIMUM_DATE, "TEXT");
        // This table draws its base columns from getColumnsWithTypeArray2.
        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        ActionItemConfigurationEntity.getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_CONTROL_NAME, ControlName);
        // ContentValues keeps the Boolean, and Android binds it as 1 or 0 when writing to these
        // INTEGER columns.
        values.put(COLUMN_IS_MANDATORY, IsMandatory);
        values.put(COLUMN_IS_READONLY, IsReadOnly);
        values.put(COLUMN_IS_VISIBLE, IsVisible);
        values.put(COLUMN_IS_SUMMARY_VISIBLE, IsSummaryVisible);
        values.put(COLUMN_IS_ACTION_REQUIRED, IsActionRequired);
        values.put(COLUMN_PERMISSIONS, Permissions);
        values.put(COLUMN_MAXIMUM_DATE, MaximumDate);
        values.put(COLUMN_MINIMUM_DATE, MinimumDate);
        // Base columns are added after this table's own columns.
        super.getValues(values);
    }

    public static String sqlStatementforConfigBasedonModuleandControl() {
        // Bind the control name first and the description second. Only the description comparison
        // carries NOCASE, so Due Date matches due date while the control name must match exactly.
        return String.format("select * from %s where %s=? and %s=? collate nocase", TABLE_NAME, COLUMN_CONTROL_NAME, COLUMN_DESCRIPTION);
    }
}
