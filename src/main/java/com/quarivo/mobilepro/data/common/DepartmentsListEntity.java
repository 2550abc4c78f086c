/*
 * Maps department rows of the DepartmentsListEntity table (ID, active flag, description,
 * hierarchy, TMS flag text and type) between a Cursor, a JSONObject or a JsonReader stream, and
 * ContentValues for writing. Every path also covers BaseEntity's fields: the constructors call
 * super first, while the column list, stream parser and getValues hand the remaining work to the
 * base class. Static helpers return SQL text; some use ? placeholders for bind arguments, others
 * splice an ID, an ID list or a description straight into the statement.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class DepartmentsListEntity extends BaseEntity {

    // Database table
    public static final String TABLE_NAME = "DepartmentsListEntity";
    // Database table columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_HIERARCHY = "Hierarchy";
    public static final String COLUMN_TMS_ENABLED = "TMSEnabled";
    public static final String COLUMN_TYPE = "Type";
    /**
     * SQL statement for selecting departments from a list of ids
     */
    private static final String SQL_STATEMENT_TO_GET_DEPARTMENT_NAME = "SELECT %s from %s where %s IN %s";

    public Long Id;
    public Boolean IsActive;
    public String Description;
    public String Hierarchy;
    public String TMSEnabled;
    public String Type;

    /**
     * Constructs a DepartmentsListEntity object from a cursor
     */
    public DepartmentsListEntity(Cursor cursor) {
        // Base fields are read first from the same cursor row.
        super(cursor);

        // Id
        Id = dbToLong(cursor, COLUMN_ID);
        // IsActive
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        // Description
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        // Hierarchy
        Hierarchy = dbToString(cursor, COLUMN_HIERARCHY);
        // TMS Enabled Flag
        TMSEnabled = dbToString(cursor, COLUMN_TMS_ENABLED);
        // Type
        Type = dbToString(cursor, COLUMN_TYPE);
    }

    /**
     * Constructor
     */
    public DepartmentsListEntity() {
        super();
    }

    public DepartmentsListEntity(JSONObject json) {
        super(json);

        Id = jsonToLong(json, COLUMN_ID);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        Hierarchy = jsonToString(json, COLUMN_HIERARCHY);
        TMSEnabled = jsonToString(json, COLUMN_TMS_ENABLED);
        Type = jsonToString(json, COLUMN_TYPE);
    }

    /**
     * Get column names AND their types for departments table
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_IS_ACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_HIERARCHY, "TEXT");
        values.put(COLUMN_TMS_ENABLED, "TEXT");
        values.put(COLUMN_TYPE, "TEXT");

        // Base columns are appended after the six here, so the create statement includes both
        // sets.
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Returns the table creation SQL statement
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Returns the SQL statement for deleting all records from the table
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Constructs an DepartmentsListEntity object from a stream
     */
    public static DepartmentsListEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        DepartmentsListEntity e = new DepartmentsListEntity();

        // Expects the reader to be inside an object already; the loop only reads name and value
        // pairs until hasNext is false and never opens or closes the object.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    e.Id = reader.nextLong();
                    break;
                case COLUMN_IS_ACTIVE:
                    // Gson's nextBoolean accepts only JSON true or false; a 0 or 1 number here
                    // throws IllegalStateException.
                    e.IsActive = reader.nextBoolean();
                    break;
                case COLUMN_DESCRIPTION:
                    e.Description = reader.nextString();
                    break;
                case COLUMN_HIERARCHY:
                    e.Hierarchy = reader.nextString();
                    break;
                case COLUMN_TMS_ENABLED:
                    e.TMSEnabled = reader.nextString();
                    break;
                case COLUMN_TYPE:
                    e.Type = reader.nextString();
                    break;
                default:
                    // Names not matched here go, with the entity and reader, to the base parser;
                    // the loop relies on that call consuming the value before the next nextName.
                    BaseEntity.ParseFromJsonStream(name, e, reader);
                    break;
            }
        }

        return e;
    }

    /**
     * Returns the SQL statement for selecting all records from the table by
     * its ID
     */
    public static String selectEmployeeFromId() {
        // Takes one bind argument for Id; results are sorted by Description.
        return String.format(
                "select * from %s where %s=? order by %s",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_DESCRIPTION);
    }

    /**
     * Returns the SQL statement for lookup values
     */
    public static String getDepartmentLookupsFromList() {
        // Takes one bind argument for Id and returns whole rows.
        return String.format(
                "select * from %s where %s=?",
                TABLE_NAME,
                COLUMN_ID);
    }

    /**
     * Formats an ArrayList as a String in IN format
     *
     * @param ids the list of data
     * @return the formatted String
     */
    private static String getInArrayString(ArrayList<Long> ids) {
        // Example: [3, 7] gives " (3, 7)"; an empty list gives " ()"; a null element is appended
        // as the text null.
        StringBuilder paramInString = new StringBuilder();
        paramInString.append(" (");
        for (int i = 0; i < ids.size(); i++) {
            paramInString.append(ids.get(i));
            if (i < (ids.size() - 1)) {
                paramInString.append(", ");
            }
        }
        paramInString.append(")");
        return paramInString.toString();
    }

    public static String getTMSValueBasedOnId() {
        // Returns only the TMSEnabled text for one bound Id.
        return String.format(
                "select %s from %s where %s=?",
                COLUMN_TMS_ENABLED,
                TABLE_NAME,
                COLUMN_ID);
    }

    /**
     * Returns the SQL statement for all active departments
     */
    public static String selectStatementByDescription() {
        // The text holds no format specifiers, so it is returned as built: rows with IsActive 1,
        // ordered by description ignoring case.
        return String.format(
                "select * from " + TABLE_NAME + " WHERE " + COLUMN_IS_ACTIVE
                        + " =1  order by Description collate nocase asc");
    }

    /**
     * The Long is appended as is: 12 gives SELECT DISTINCT * FROM DepartmentsListEntity WHERE
     * Id=12, and null gives Id=null.
     */
    public static String getSQLStatementOfDescriptionFromId(Long EmployeeId) {
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT DISTINCT * FROM ");
        statement.append(TABLE_NAME);
        statement.append(" WHERE ");
        statement.append(COLUMN_ID);
        statement.append("=");
        statement.append(EmployeeId);
        return statement.toString();
    }

    public static String getSQLStatementLookupByIdAndType() {
        // Filters by Id alone with one bind argument, giving the same text as
        // getDepartmentLookupsFromList.
        return String.format(
                "select * from %s where %s=?",
                TABLE_NAME,
                COLUMN_ID);
    }

    /**
     * Returns SQL statement for selecting a departments description from a list of Ids
     *
     * @param deptQueueDepartmentIds ArrayList of Ids
     * @return SQL statement
     */
    public static String sqlStatementToGetDepartmentName(ArrayList<Long> deptQueueDepartmentIds) {
        // Example: ids [3, 7] give SELECT Description from DepartmentsListEntity where Id IN  (3,
        // 7), with two spaces after IN because the list part starts with one.
        return String.format(
                SQL_STATEMENT_TO_GET_DEPARTMENT_NAME,
                COLUMN_DESCRIPTION,
                TABLE_NAME,
                COLUMN_ID,
                getInArrayString(deptQueueDepartmentIds));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IS_ACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_HIERARCHY, Hierarchy);
        values.put(COLUMN_TMS_ENABLED, TMSEnabled);
        values.put(COLUMN_TYPE, Type);
        // Base values are put after these, so a base column with the same key replaces the value
        // put above.
        super.getValues(values);
    }

    public static String selectIdFromDescription(String employeeDesc) {
        // Double quotes are doubled so the description stays inside the SQL string literal
        String escapedDesc = employeeDesc == null ? null : employeeDesc.replace("\"", "\"\"");
        // Each %% becomes a literal %, so the text matches anywhere in Description: Sales gives
        // like "%Sales%", and a null description is formatted as the text null.
        return String.format(
                " SELECT DISTINCT %s from %s where %s like \"%%%s%%\"",
                COLUMN_ID,
                TABLE_NAME,
                COLUMN_DESCRIPTION,
                escapedDesc);
    }
}
