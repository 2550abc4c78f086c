/*
 * Maps an instructor, with a numeric Id, a UserId and a UserName, between JSON, Cursor rows and
 * ContentValues for the Instructors table, and delegates shared sync fields to BaseSyncEntity. The
 * Companion holds the schema and builds query text: placeholder lookups by Id or UserId, a
 * substring search on UserName, and name lookups over an Id list that the caller passes as
 * ready-made SQL text.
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

import org.json.JSONObject;

public final class InstructorsEntity extends BaseSyncEntity {
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_USER_ID = "UserId";
    public static final String COLUMN_USER_NAME = "UserName";
    public static final Companion Companion;
    public static final String JSON_INSTRUCTORS = "Instructors";
    public static final String SELECT_SQL_STATEMENT_WITH_FILTERS_WHERE_IN = "SELECT %s from %s WHERE Id IN (%s) ORDER BY %s LIMIT 1";
    public static final String SELECT_SQL_STATEMENT_WITH_FILTERS_WHERE_IN_WITHOUT_LIMIT = "SELECT %s from %s WHERE Id IN (%s) ORDER BY %s collate nocase asc";
    /**
     * The doubled percent signs come out of String.format as single ones, so the search text ends
     * up wrapped as '%text%' and matches anywhere in the column.
     */
    public static final String SELECT_SQL_STATEMENT_WITH_FILTERS_WHERE_LIKE = "Select * from %s WHERE %s like '%%%s%%'";
    public static final String TABLE_NAME = "Instructors";
    /**
     * The creation time and update strings are set only through setters; the constructors do not
     * fill them and getValues does not write them.
     */
    private String CreatedAt;
    private String UpdatedAt;
    private String UpdatedBy;
    private String UpdatedByName;
    private Long Id;
    private Long UserId;
    private String UserName;

    static {
        Companion = new Companion();
    }

    public InstructorsEntity() {
    }

    /**
     * Id and UserId are read as Longs and UserName as a string, from keys named like the columns,
     * after the base constructor reads the shared fields.
     */
    public InstructorsEntity(JSONObject json) {
        super(json);
        this.Id = super.jsonToLong(json, "Id");
        this.UserId = super.jsonToLong(json, "UserId");
        this.UserName = super.jsonToString(json, "UserName");
    }

    public InstructorsEntity(Cursor cursor) {
        super(cursor);
        this.Id = super.dbToLong(cursor, "Id");
        this.UserId = super.dbToLong(cursor, "UserId");
        this.UserName = super.dbToString(cursor, "UserName");
    }

    public final String getCreatedAt() {
        return this.CreatedAt;
    }

    public final Long getId() {
        return this.Id;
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

    public final String getUserName() {
        return this.UserName;
    }

    @Override
    public void getValues(ContentValues pairs) {
        pairs.put("Id", this.Id);
        pairs.put("UserId", this.UserId);
        pairs.put("UserName", this.UserName);
        super.getValues(pairs);
    }

    public final void setCreatedAt(String createdAt) {
        this.CreatedAt = createdAt;
    }

    public final void setId(Long id) {
        this.Id = id;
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

    public final void setUserName(String userName) {
        this.UserName = userName;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads one already-opened JSON object; nulls are skipped, and Id and UserId go through
         * nextLong, which accepts a number or a string that parses as a long and throws otherwise.
         */
        public final InstructorsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            InstructorsEntity instructors = new InstructorsEntity();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (!(reader.peek() == JsonToken.NULL)) {
                    if (key != null) {
                        switch (key) {
                            case "UserName":
                                instructors.setUserName(reader.nextString());
                                break;
                            case "Id":
                                instructors.setId(Long.valueOf(reader.nextLong()));
                                break;
                            case "UserId":
                                instructors.setUserId(Long.valueOf(reader.nextLong()));
                                break;
                            default:
                                BaseSyncEntity.ParseFromJsonStream(key, instructors, reader);
                                break;
                        }
                    } else {
                        BaseSyncEntity.ParseFromJsonStream(key, instructors, reader);
                    }
                } else {
                    reader.skipValue();
                }
            }
            return instructors;
        }

        public final String getClearStatement() {
            String format = "delete from %s";
            Object[] args = new Object[1];
            args[0] = "Instructors";
            Object[] argsCopy = Arrays.copyOf(args, 1);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        public final void getColumnsWithTypeArray(ContentValues pairs) {
            // Id is UNIQUE, so each instructor appears at most once.
            pairs.put("Id", "INTEGER UNIQUE");
            pairs.put("UserId", "INTEGER");
            pairs.put("UserName", "TEXT");
            BaseSyncEntity.getColumnsWithTypeArray(pairs);
        }

        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            InstructorsEntity.Companion.getColumnsWithTypeArray(values);
            return BaseEntity.composeCreateStatement("Instructors", values);
        }

        /**
         * Gives "select * from Instructors where Id=?"; the caller binds the instructor Id.
         */
        public final String getSqlStatementFetchInstructorBasedOnId() {
            String format = "select * from %s where %s=?";
            Object[] args = new Object[2];
            args[0] = "Instructors";
            args[1] = "Id";
            Object[] argsCopy = Arrays.copyOf(args, 2);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * Gives "select * from Instructors where UserId=?" for a lookup by the linked user.
         */
        public final String getSqlStatementFetchInstructorBasedOnUserId() {
            String format = "select * from %s where %s=?";
            Object[] args = new Object[2];
            args[0] = "Instructors";
            args[1] = "UserId";
            Object[] argsCopy = Arrays.copyOf(args, 2);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * For "O'Neil" the text is "Select * from Instructors WHERE UserName like '%O''Neil%'". A
         * null name makes replace throw NullPointerException, and a percent sign or underscore in
         * the name keeps its LIKE wildcard meaning.
         */
        public final String sqlStatementFetchInstructorIdBasedOnName(String name) {
            String format = InstructorsEntity.SELECT_SQL_STATEMENT_WITH_FILTERS_WHERE_LIKE;
            Object[] args = new Object[3];
            args[0] = "Instructors";
            args[1] = "UserName";
            // Quotes are doubled so the name stays inside the SQL string literal
            args[2] = name.replace("'", "''");
            Object[] argsCopy = Arrays.copyOf(args, 3);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * For ids "4,9" the result is "SELECT UserName from Instructors WHERE Id IN (4,9) ORDER BY
         * UserName LIMIT 1", so only the first name in UserName order comes back; ids must already
         * be a comma-separated list.
         */
        public final String sqlStatementFetchInstructorNameBasedOnIds(String ids) {
            String format = InstructorsEntity.SELECT_SQL_STATEMENT_WITH_FILTERS_WHERE_IN;
            Object[] args = new Object[4];
            args[0] = "UserName";
            args[1] = "Instructors";
            args[2] = ids;
            args[3] = "UserName";
            Object[] argsCopy = Arrays.copyOf(args, 4);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }

        /**
         * Same lookup without the limit, returning every matching name sorted ascending while
         * ignoring case, so "alice" comes before "Bob".
         */
        public final String sqlStatementFetchInstructorNameBasedOnIdsWithoutLimit(String ids) {
            String format = "SELECT %s from %s WHERE Id IN (%s) ORDER BY %s collate nocase asc";
            Object[] args = new Object[4];
            args[0] = "UserName";
            args[1] = "Instructors";
            args[2] = ids;
            args[3] = "UserName";
            Object[] argsCopy = Arrays.copyOf(args, 4);
            return String.format(format, Arrays.copyOf(argsCopy, argsCopy.length));
        }
    }
}
