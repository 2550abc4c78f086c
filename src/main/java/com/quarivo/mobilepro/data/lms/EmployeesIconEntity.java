/*
 * Maps a stored employee icon, held as text against an employee key, between JSON, Cursor rows and
 * ContentValues for the EmployeesIcon table. The Companion supplies the schema, a full-table
 * delete and a query for one employee's icon, while shared sync fields are handled by
 * BaseSyncEntity.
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

public final class EmployeesIconEntity extends BaseSyncEntity {
    public static final String COLUMN_EMPLOYEES_PK = "EmployeePk";
    public static final String COLUMN_ICON = "Icon";
    public static final Companion Companion;
    public static final String JSON_EMPLOYEES = "EmployeesIcon";
    private static final String SQL_STATEMENT_TO_GET_EMPLOYEE_ICON = "SELECT %s FROM %s where %s = %s";
    public static final String TABLE_NAME = "EmployeesIcon";
    private Long EmployeePk;
    private String Icon;

    static {
        Companion = new Companion();
    }

    public EmployeesIconEntity() {
    }

    /**
     * Reads EmployeePk and Icon from keys named like the columns, after the base constructor reads
     * the shared fields.
     */
    public EmployeesIconEntity(JSONObject json) {
        super(json);
        this.EmployeePk = super.jsonToLong(json, "EmployeePk");
        this.Icon = super.jsonToString(json, "Icon");
    }

    public EmployeesIconEntity(Cursor cursor) {
        super(cursor);
        this.EmployeePk = super.dbToLong(cursor, COLUMN_EMPLOYEES_PK);
        this.Icon = super.dbToString(cursor, "Icon");
    }

    public final Long getEmployeePk() {
        return this.EmployeePk;
    }

    public final String getIcon() {
        return this.Icon;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        // super.getValues runs after these two puts, so a key it also writes replaces the one set
        // here.
        pairs.put(COLUMN_EMPLOYEES_PK, this.EmployeePk);
        pairs.put("Icon", this.Icon);
        super.getValues(pairs);
    }

    public final void setEmployeePk(Long employeePk) {
        this.EmployeePk = employeePk;
    }

    public final void setIcon(String icon) {
        this.Icon = icon;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads the members of one already-opened JSON object; a null value is skipped and leaves
         * the matching field null, and unknown keys go to the base parser.
         */
        public final EmployeesIconEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            EmployeesIconEntity icon = new EmployeesIconEntity();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (!(reader.peek() == JsonToken.NULL)) {
                    if (key != null) {
                        switch (key) {
                            // Unlike the employee parser, the created date here is handed to the
                            // base parser rather than skipped.
                            case "CreatedDate":
                                Calendar.getInstance().getTimeInMillis();
                                BaseSyncEntity.ParseFromJsonStream(key, icon, reader);
                                break;
                            case "Icon":
                                icon.setIcon(reader.nextString());
                                break;
                            case "EmployeePk":
                                icon.setEmployeePk(Long.valueOf(reader.nextLong()));
                                break;
                            default:
                                BaseSyncEntity.ParseFromJsonStream(key, icon, reader);
                                break;
                        }
                    } else {
                        BaseSyncEntity.ParseFromJsonStream(key, icon, reader);
                    }
                } else {
                    reader.skipValue();
                }
            }
            return icon;
        }

        /**
         * Gives "delete from EmployeesIcon", clearing all stored icons.
         */
        public final String getClearStatement() {
            String format = "delete from %s";
            Object[] args = new Object[1];
            args[0] = "EmployeesIcon";
            Object[] argsCopy = Arrays.copyOf(args, 1);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * EmployeePk is a plain INTEGER here, not UNIQUE, so more than one icon row may carry the
         * same employee key and the icon query can return several rows.
         */
        public final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put(EmployeesIconEntity.COLUMN_EMPLOYEES_PK, "INTEGER");
            pairs.put("Icon", "TEXT");
            BaseSyncEntity.getColumnsWithTypeArray(pairs);
        }

        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            EmployeesIconEntity.Companion.getColumnsWithTypeArray(values);
            return BaseEntity.composeCreateStatement("EmployeesIcon", values);
        }

        /**
         * The key is formatted straight into the SQL: for 42 the result is "SELECT Icon FROM
         * EmployeesIcon where EmployeePk = 42". A null key becomes the text null, and an SQL
         * comparison with NULL matches no row.
         */
        public final String getEmployeeIconsByPK(Long employeePk) {
            String format = "SELECT %s FROM %s where %s = %s";
            Object[] args = new Object[4];
            args[0] = "Icon";
            args[1] = "EmployeesIcon";
            args[2] = EmployeesIconEntity.COLUMN_EMPLOYEES_PK;
            args[3] = employeePk;
            Object[] argsCopy = Arrays.copyOf(args, 4);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }
    }
}
