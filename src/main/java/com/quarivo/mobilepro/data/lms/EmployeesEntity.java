/*
 * Maps an employee record between three forms: a JSONObject or streamed JSON from sync, a database
 * Cursor row, and ContentValues written back to the Employees table. The Companion builds the
 * table schema and the SQL text that callers run against it. Icons are requested in batches: one
 * query picks up to 20 employee keys whose isIconRequested flag is 0, and a second statement sets
 * that flag to 1 for the chosen keys, so the next fetch moves on to new rows. Shared sync columns
 * and parsing come from BaseSyncEntity, which each constructor, getValues and the schema builder
 * call into.
 */
package com.quarivo.mobilepro.data.lms;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public final class EmployeesEntity extends BaseSyncEntity {
    public static final String COLUMN_EMPLOYEES_PK = "EmployeePk";
    public static final String COLUMN_FULL_NAME = "FullName";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ICON_REQUESTED = "isIconRequested";
    public static final String COLUMN_SUPERVISOR = "SupervisorName";
    public static final String COLUMN_USER_ID = "UserId";
    public static final Companion Companion;
    public static final String JSON_EMPLOYEES = "Employees";
    private static final String SQL_STATEMENT_FETCH_EMPLOYEE_PK_WHERE_NO_ICON = "SELECT %s from %s WHERE %s = 0 Order by %s LIMIT 20";
    private static final String SQL_STATEMENT_IS_ICON_REQUESTED = "UPDATE %s SET %s = 1 WHERE %s IN (%s)";
    public static final String TABLE_NAME = "Employees";
    /**
     * The creation time, the three update strings and canEditUpdateOutcome are set only through
     * setters here; neither constructor fills them and getValues does not write them, so they do
     * not survive a database round trip.
     */
    private String CreatedAt;
    private String Id;
    private String FullName;
    private String SupervisorName;
    private String UpdatedAt;
    private String UpdatedBy;
    private String UpdatedByName;
    private Long EmployeePk;
    private Long UserId;
    private int canEditUpdateOutcome;
    private boolean isIconRequested;

    static {
        Companion = new Companion();
    }

    /**
     * Empty form used by the stream parser, which fills the fields through setters afterwards.
     */
    public EmployeesEntity() {
    }

    /**
     * JSON keys match the column names; the base constructor runs first and reads the shared sync
     * fields from the same object.
     */
    public EmployeesEntity(JSONObject json) {
        super(json);
        this.Id = super.jsonToString(json, "Id");
        this.FullName = super.jsonToString(json, "FullName");
        this.EmployeePk = super.jsonToLong(json, "EmployeePk");
        this.UserId = super.jsonToLong(json, "UserId");
        // Only a true value in the JSON marks the icon as requested
        this.isIconRequested = Boolean.TRUE.equals(super.jsonToBoolean(json, "isIconRequested"));
        this.SupervisorName = super.jsonToString(json, "SupervisorName");
    }

    /**
     * Each field is read from the column with the same name that getValues writes, after the base
     * constructor reads the shared columns.
     */
    public EmployeesEntity(Cursor cursor) {
        super(cursor);
        this.Id = super.dbToString(cursor, "Id");
        this.FullName = super.dbToString(cursor, "FullName");
        this.EmployeePk = super.dbToLong(cursor, COLUMN_EMPLOYEES_PK);
        this.UserId = super.dbToLong(cursor, "UserId");
        this.isIconRequested = super.dbToBoolean(cursor, "isIconRequested");
        this.SupervisorName = super.dbToString(cursor, "SupervisorName");
    }

    public final int getCanEditUpdateOutcome() {
        return this.canEditUpdateOutcome;
    }

    public final String getCreatedAt() {
        return this.CreatedAt;
    }

    public final Long getEmployeePk() {
        return this.EmployeePk;
    }

    public final String getFullName() {
        return this.FullName;
    }

    public final String getId() {
        return this.Id;
    }

    public final String getSupervisorName() {
        return this.SupervisorName;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public final String getUpdatedAt() {
        return this.UpdatedAt;
    }

    public final String getUpdatedBy() {
        return this.UpdatedBy;
    }

    public final String getUpdatedByName() {
        return this.UpdatedByName;
    }

    public final Long getUserId() {
        return this.UserId;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put("Id", this.Id);
        pairs.put(COLUMN_FULL_NAME, this.FullName);
        pairs.put(COLUMN_EMPLOYEES_PK, this.EmployeePk);
        pairs.put("UserId", this.UserId);
        // The boolean lands in the INTEGER column that the no-icon query compares against 0.
        pairs.put(COLUMN_IS_ICON_REQUESTED, Boolean.valueOf(this.isIconRequested));
        pairs.put(COLUMN_SUPERVISOR, this.SupervisorName);
        super.getValues(pairs);
    }

    public final boolean isIconRequested() {
        return this.isIconRequested;
    }

    public final void setCanEditUpdateOutcome(int canEditUpdateOutcome) {
        this.canEditUpdateOutcome = canEditUpdateOutcome;
    }

    public final void setCreatedAt(String createdAt) {
        this.CreatedAt = createdAt;
    }

    public final void setEmployeePk(Long employeePk) {
        this.EmployeePk = employeePk;
    }

    public final void setFullName(String fullName) {
        this.FullName = fullName;
    }

    public final void setIconRequested(boolean isIconRequested) {
        this.isIconRequested = isIconRequested;
    }

    public final void setId(String id) {
        this.Id = id;
    }

    public final void setSupervisorName(String supervisorName) {
        this.SupervisorName = supervisorName;
    }

    public final void setUpdatedAt(String updatedAt) {
        this.UpdatedAt = updatedAt;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.UpdatedBy = updatedBy;
    }

    public final void setUpdatedByName(String updatedByName) {
        this.UpdatedByName = updatedByName;
    }

    public final void setUserId(Long userId) {
        this.UserId = userId;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads the members of one JSON object the caller has already opened; it never calls
         * beginObject or endObject, so the caller must consume the braces, and the loop ends at
         * the object's close.
         */
        public final EmployeesEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            EmployeesEntity employees = new EmployeesEntity();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // A null value is skipped, leaving the field at its default: null for the strings
                // and Longs, false for the icon flag.
                if (!(reader.peek() == JsonToken.NULL)) {
                    if (key != null) {
                        switch (key) {
                            // The created date is consumed from the stream and dropped; nothing
                            // from it is stored on the entity.
                            case "CreatedDate":
                                Calendar.getInstance().getTimeInMillis();
                                reader.skipValue();
                                break;
                            case "EmployeePk":
                                employees.setEmployeePk(Long.valueOf(reader.nextLong()));
                                break;
                            case "UserId":
                                employees.setUserId(Long.valueOf(reader.nextLong()));
                                break;
                            case "SupervisorName":
                                employees.setSupervisorName(reader.nextString());
                                break;
                            case "Id":
                                employees.setId(reader.nextString());
                                break;
                            case "FullName":
                                employees.setFullName(reader.nextString());
                                break;
                            case "isIconRequested":
                                employees.setIconRequested(reader.nextBoolean());
                                break;
                            default:
                                // Keys this class does not own, such as the shared sync fields,
                                // are handed with the reader to the base parser.
                                BaseSyncEntity.ParseFromJsonStream(key, employees, reader);
                                break;
                        }
                    } else {
                        BaseSyncEntity.ParseFromJsonStream(key, employees, reader);
                    }
                } else {
                    reader.skipValue();
                }
            }
            return employees;
        }

        /**
         * Gives "delete from Employees", which removes every row but keeps the table.
         */
        public final String getClearStatement() {
            String format = "delete from %s";
            Object[] args = new Object[1];
            args[0] = "Employees";
            Object[] argsCopy = Arrays.copyOf(args, 1);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * Fills pairs with column name to SQL type; EmployeePk is UNIQUE, so no two rows may share
         * one, and the base class then adds its own columns.
         */
        public final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put("Id", "TEXT");
            pairs.put(EmployeesEntity.COLUMN_FULL_NAME, "TEXT");
            pairs.put(EmployeesEntity.COLUMN_EMPLOYEES_PK, "INTEGER UNIQUE");
            pairs.put("UserId", "INTEGER");
            pairs.put(EmployeesEntity.COLUMN_IS_ICON_REQUESTED, "INTEGER");
            pairs.put(EmployeesEntity.COLUMN_SUPERVISOR, "TEXT");
            BaseSyncEntity.getColumnsWithTypeArray(pairs);
        }

        /**
         * Builds the CREATE TABLE text from the same column map, so the schema and getValues only
         * stay aligned if both lists are edited together.
         */
        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            EmployeesEntity.Companion.getColumnsWithTypeArray(values);
            return BaseEntity.composeCreateStatement("Employees", values);
        }

        /**
         * Gives "select * from Employees where UserId=?"; the caller binds the user id to the
         * single placeholder.
         */
        public final String getSqlStatementFetchEmployeeBasedOnUserId() {
            String format = "select * from %s where %s=?";
            Object[] args = new Object[2];
            args[0] = "Employees";
            args[1] = EmployeesEntity.COLUMN_USER_ID;
            Object[] argsCopy = Arrays.copyOf(args, 2);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * Gives "SELECT EmployeePk from Employees WHERE isIconRequested = 0 Order by EmployeePk
         * LIMIT 20": at most 20 keys, in ascending order, whose icon has not yet been asked for.
         */
        public final String getSqlStatementFetchEmployeePkWhereNoIcon() {
            Object[] args = new Object[4];
            args[0] = EmployeesEntity.COLUMN_EMPLOYEES_PK;
            args[1] = "Employees";
            args[2] = EmployeesEntity.COLUMN_IS_ICON_REQUESTED;
            args[3] = EmployeesEntity.COLUMN_EMPLOYEES_PK;
            Object[] argsCopy = Arrays.copyOf(args, 4);
            return String.format("SELECT %s from %s WHERE %s = 0 Order by %s LIMIT 20", Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * Gives "select * from Employees where Id=?", with the employee Id bound to the
         * placeholder by the caller.
         */
        public final String getSqlStatementFetchSupervisorBasedOnEmployeeId() {
            String format = "select * from %s where %s=?";
            Object[] args = new Object[2];
            args[0] = "Employees";
            args[1] = "Id";
            Object[] argsCopy = Arrays.copyOf(args, 2);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * array is put between the parentheses as-is, so it must already be a comma-separated key
         * list; for "3,7" the result is "UPDATE Employees SET isIconRequested = 1 WHERE EmployeePk
         * IN (3,7)". Running it after the fetch above drops those rows from the next fetch.
         */
        public final String getUpdateIsIconRequested(String array) {
            String format = "UPDATE %s SET %s = 1 WHERE %s IN (%s)";
            Object[] args = new Object[4];
            args[0] = "Employees";
            args[1] = EmployeesEntity.COLUMN_IS_ICON_REQUESTED;
            args[2] = EmployeesEntity.COLUMN_EMPLOYEES_PK;
            args[3] = array;
            Object[] argsCopy = Arrays.copyOf(args, 4);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }
    }
}
