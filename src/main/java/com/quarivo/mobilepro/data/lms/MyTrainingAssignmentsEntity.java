/*
 * Maps one training assignment between server JSON, a SQLite row and a plain Java object. An
 * instance is filled from a database Cursor, from a JSONObject, or key by key from a streaming
 * Gson JsonReader through Companion.ParseFromJsonStream. getValues turns it back into
 * ContentValues for writing. The static Companion owns the table-level SQL: the column-to-type
 * map, the CREATE and DELETE statements, a lookup by Id and two single-row queries ordered by
 * ScheduledTrainingDate. Each of these paths handles this class's own columns first and then hands
 * the shared sync columns to BaseSyncEntity, so both sets live in one table.
 */
package com.quarivo.mobilepro.data.lms;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public final class MyTrainingAssignmentsEntity extends BaseSyncEntity {
    /**
     * The column constants also serve as the keys that ParseFromJsonStream's switch matches, so
     * changing a value changes both the schema column and the expected JSON key. getValues and
     * both constructors spell most names as string literals, so those must change to match.
     */
    public static final String COLUMN_ASSIGNED_BY = "AssignedBy";
    public static final String COLUMN_ASSIGNED_DATE = "AssignedDate";
    public static final String COLUMN_CAN_VIEW_IN_MY_TRAININGS = "CanViewInMyTrainings";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_GRACE_EXPIRE_DATE = "GraceExpireDate";
    public static final String COLUMN_GRACE_PERIOD = "GracePeriod";
    public static final String COLUMN_HOURS = "Hours";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_APPROVED = "IsApproved";
    public static final String COLUMN_IS_PRIVATE = "IsPrivate";
    public static final String COLUMN_MINUTES = "Minutes";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_RECURRENCE_SEQUENCE = "RecurrenceSequence";
    /**
     * Its value is the RecurrenceId column name. getValues, the schema and the stream parser reach
     * that column through this constant, while the Cursor and JSONObject constructors use the
     * literal "RecurrenceId", so all of them address the same column.
     */
    public static final String COLUMN_REFERENCE_ID = "RecurrenceId";
    public static final String COLUMN_SCHEDULED_TRAINING_DATE = "ScheduledTrainingDate";
    public static final String COLUMN_SCHEDULED_TRAINING_END_DATE = "ScheduledTrainingEndDate";
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeId";
    public static final String COLUMN_TRAINING_EXPIRE_DATE = "TrainingExpireDate";
    public static final String COLUMN_TRAINING_TYPE_ID = "TrainingTypeId";
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final String JSON_ASSIGNMENTS = "Assignments";
    /**
     * Both templates take the table name and then the sort column. With LIMIT 1 they return the
     * single row with the lowest (ASC) or highest (DESC) sort value. Under ASC, SQLite puts rows
     * with a NULL sort value first.
     */
    private static final String SQL_STATEMENT_DOWNLOAD_DOWN = "SELECT * FROM  %s  order by  %s ASC LIMIT 1";
    private static final String SQL_STATEMENT_DOWNLOAD_UP = "SELECT * FROM  %s  order by  %s DESC LIMIT 1";
    public static final String TABLE_NAME = "MyTrainingAssignmentsEntity";
    /**
     * No constructor, schema entry or getValues call in this class touches this field; within this
     * class only its setter assigns it.
     */
    private String AssignmentsEntityID;
    private Date AssignedDate;
    /**
     * Starts at 0 only in instances made by the no-argument constructor, which the stream parser
     * uses, so it stays 0 when the JSON omits RecurrenceSequence or sends null. The Cursor and
     * JSONObject constructors overwrite it with whatever dbToLong or jsonToLong returns.
     */
    private Long RecurrenceSequence = 0L;
    private Long Id;
    private String Name;
    private String Description;
    private String SID;
    private Long TrainingTypeId = null;
    private Long GracePeriod;
    /**
     * Like AssignmentsEntityID, these four audit strings are not read by the constructors, matched
     * by the stream parser's switch or written by getValues; within this class only their setters
     * change them.
     */
    private String CreatedAt;
    private String UpdatedAt;
    private String UpdatedBy;
    private String UpdatedByName;
    private Long Hours;
    private Long Minutes;
    private Boolean IsApproved;
    private Date TrainingExpireDate;
    private Long StatusTypeId = null;
    private Boolean IsPrivate;
    private Long RecurrenceId;
    private Boolean CanViewInMyTrainings;
    private Date ScheduledTrainingDate;
    private Date ScheduledTrainingEndDate;
    private Long AssignedBy = null;
    private Date GraceExpireDate;

    /**
     * Leaves every field at its initializer (null, except RecurrenceSequence at 0), so
     * ParseFromJsonStream only has to fill the keys that are present.
     */
    public MyTrainingAssignmentsEntity() {
    }

    /**
     * super(cursor) runs first, so the base sync columns are read before these twenty. Each dbTo*
     * helper is passed the same column name used in getValues and the schema, so renaming a column
     * means changing all three places.
     */
    public MyTrainingAssignmentsEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, "Id");
        this.Name = dbToString(cursor, "Name");
        this.SID = dbToString(cursor, "SID");
        this.Description = dbToString(cursor, "Description");
        this.TrainingTypeId = dbToLong(cursor, "TrainingTypeId");
        this.GracePeriod = dbToLong(cursor, "GracePeriod");
        this.StatusTypeId = dbToLong(cursor, "StatusTypeId");
        this.AssignedBy = dbToLong(cursor, "AssignedBy");
        this.ScheduledTrainingDate = dbToDate(cursor, "ScheduledTrainingDate");
        this.ScheduledTrainingEndDate = dbToDate(cursor, "ScheduledTrainingEndDate");
        this.AssignedDate = dbToDate(cursor, "AssignedDate");
        this.GraceExpireDate = dbToDate(cursor, "GraceExpireDate");
        this.IsPrivate = dbToBoolean(cursor, "IsPrivate");
        this.RecurrenceId = dbToLong(cursor, "RecurrenceId");
        this.Hours = dbToLong(cursor, "Hours");
        this.Minutes = dbToLong(cursor, "Minutes");
        this.IsApproved = dbToBoolean(cursor, "IsApproved");
        this.CanViewInMyTrainings = dbToBoolean(cursor, "CanViewInMyTrainings");
        this.TrainingExpireDate = dbToDate(cursor, "TrainingExpireDate");
        this.RecurrenceSequence = dbToLong(cursor, "RecurrenceSequence");
    }

    /**
     * Mirrors the Cursor constructor key for key, using the column names as JSON keys; the jsonTo*
     * helpers decide what a missing or null key yields.
     */
    public MyTrainingAssignmentsEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, "Id");
        this.Name = jsonToString(json, "Name");
        this.SID = jsonToString(json, "SID");
        this.Description = jsonToString(json, "Description");
        this.TrainingTypeId = jsonToLong(json, "TrainingTypeId");
        this.GracePeriod = jsonToLong(json, "GracePeriod");
        this.StatusTypeId = jsonToLong(json, "StatusTypeId");
        this.AssignedBy = jsonToLong(json, "AssignedBy");
        this.ScheduledTrainingDate = jsonToDate(json, "ScheduledTrainingDate");
        this.ScheduledTrainingEndDate = jsonToDate(json, "ScheduledTrainingEndDate");
        this.AssignedDate = jsonToDate(json, "AssignedDate");
        this.GraceExpireDate = jsonToDate(json, "GraceExpireDate");
        this.IsPrivate = jsonToBoolean(json, "IsPrivate");
        this.RecurrenceId = jsonToLong(json, "RecurrenceId");
        this.Hours = jsonToLong(json, "Hours");
        this.Minutes = jsonToLong(json, "Minutes");
        this.IsApproved = jsonToBoolean(json, "IsApproved");
        this.CanViewInMyTrainings = jsonToBoolean(json, "CanViewInMyTrainings");
        this.TrainingExpireDate = jsonToDate(json, "TrainingExpireDate");
        this.RecurrenceSequence = jsonToLong(json, "RecurrenceSequence");
    }

    public final Long getAssignedBy() {
        return this.AssignedBy;
    }

    public final Date getAssignedDate() {
        return this.AssignedDate;
    }

    public final String getAssignmentsEntityID() {
        return this.AssignmentsEntityID;
    }

    public final Boolean getCanViewInMyTrainings() {
        return this.CanViewInMyTrainings;
    }

    public final String getCreatedAt() {
        return this.CreatedAt;
    }

    public final String getDescription() {
        return this.Description;
    }

    public final Date getGraceExpireDate() {
        return this.GraceExpireDate;
    }

    public final Long getGracePeriod() {
        return this.GracePeriod;
    }

    public final Long getHours() {
        return this.Hours;
    }

    public final Long getId() {
        return this.Id;
    }

    public final Boolean getIsApproved() {
        return this.IsApproved;
    }

    public final Boolean getIsPrivate() {
        return this.IsPrivate;
    }

    public final Long getMinutes() {
        return this.Minutes;
    }

    public final String getName() {
        return this.Name;
    }

    public final Long getRecurrenceId() {
        return this.RecurrenceId;
    }

    public final Long getRecurrenceSequence() {
        return this.RecurrenceSequence;
    }

    public final String getSID() {
        return this.SID;
    }

    public final Date getScheduledTrainingDate() {
        return this.ScheduledTrainingDate;
    }

    public final Date getScheduledTrainingEndDate() {
        return this.ScheduledTrainingEndDate;
    }

    public final Long getStatusTypeId() {
        return this.StatusTypeId;
    }

    /**
     * Returns the same constant the Companion's SQL uses, so instance-level table access and the
     * Companion's CREATE and DELETE statements name one table.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public final Date getTrainingExpireDate() {
        return this.TrainingExpireDate;
    }

    public final Long getTrainingTypeId() {
        return this.TrainingTypeId;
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

    /**
     * Fills the caller's ContentValues in place with this class's twenty columns. Dates go through
     * dateToDB for the columns declared REAL in the schema, while Long, String and Boolean values,
     * null included, are put as they are.
     */
    @Override
    public void getValues(ContentValues pairs) {
        pairs.put("Id", this.Id);
        pairs.put("Name", this.Name);
        pairs.put("SID", this.SID);
        pairs.put("Description", this.Description);
        pairs.put("TrainingTypeId", this.TrainingTypeId);
        pairs.put("GracePeriod", this.GracePeriod);
        pairs.put("StatusTypeId", this.StatusTypeId);
        pairs.put("AssignedBy", this.AssignedBy);
        pairs.put("ScheduledTrainingDate", dateToDB(this.ScheduledTrainingDate));
        pairs.put("ScheduledTrainingEndDate", dateToDB(this.ScheduledTrainingEndDate));
        pairs.put("AssignedDate", dateToDB(this.AssignedDate));
        pairs.put("GraceExpireDate", dateToDB(this.GraceExpireDate));
        pairs.put("IsPrivate", this.IsPrivate);
        pairs.put(COLUMN_REFERENCE_ID, this.RecurrenceId);
        pairs.put("Hours", this.Hours);
        pairs.put("Minutes", this.Minutes);
        pairs.put("IsApproved", this.IsApproved);
        pairs.put("CanViewInMyTrainings", this.CanViewInMyTrainings);
        pairs.put("TrainingExpireDate", dateToDB(this.TrainingExpireDate));
        pairs.put("RecurrenceSequence", this.RecurrenceSequence);
        // Runs after this class's puts, so a base column with the same name as one above would
        // replace the value put here.
        super.getValues(pairs);
    }

    public final void setAssignedBy(Long assignedBy) {
        this.AssignedBy = assignedBy;
    }

    public final void setAssignedDate(Date date) {
        this.AssignedDate = date;
    }

    public final void setAssignmentsEntityID(String assignmentsEntityID) {
        this.AssignmentsEntityID = assignmentsEntityID;
    }

    public final void setCanViewInMyTrainings(Boolean canViewInMyTrainings) {
        this.CanViewInMyTrainings = canViewInMyTrainings;
    }

    public final void setCreatedAt(String createdAt) {
        this.CreatedAt = createdAt;
    }

    public final void setDescription(String description) {
        this.Description = description;
    }

    public final void setGraceExpireDate(Date date) {
        this.GraceExpireDate = date;
    }

    public final void setGracePeriod(Long gracePeriod) {
        this.GracePeriod = gracePeriod;
    }

    public final void setHours(Long hours) {
        this.Hours = hours;
    }

    public final void setId(Long id) {
        this.Id = id;
    }

    public final void setIsApproved(Boolean isApproved) {
        this.IsApproved = isApproved;
    }

    public final void setIsPrivate(Boolean isPrivate) {
        this.IsPrivate = isPrivate;
    }

    public final void setMinutes(Long minutes) {
        this.Minutes = minutes;
    }

    public final void setName(String name) {
        this.Name = name;
    }

    public final void setRecurrenceId(Long recurrenceId) {
        this.RecurrenceId = recurrenceId;
    }

    public final void setRecurrenceSequence(Long recurrenceSequence) {
        this.RecurrenceSequence = recurrenceSequence;
    }

    public final void setSID(String sid) {
        this.SID = sid;
    }

    public final void setScheduledTrainingDate(Date date) {
        this.ScheduledTrainingDate = date;
    }

    public final void setScheduledTrainingEndDate(Date date) {
        this.ScheduledTrainingEndDate = date;
    }

    public final void setStatusTypeId(Long statusTypeId) {
        this.StatusTypeId = statusTypeId;
    }

    public final void setTrainingExpireDate(Date date) {
        this.TrainingExpireDate = date;
    }

    public final void setTrainingTypeId(Long trainingTypeId) {
        this.TrainingTypeId = trainingTypeId;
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

    /**
     * Holds the static, table-level helpers. Its single instance is the Companion field, created
     * through the marker constructor, which ignores its argument and delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        // Keys not handled here are passed on to the base sync entity parser.
        public final MyTrainingAssignmentsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            // The reader must already be inside the assignment object. The loop consumes
            // name/value pairs until hasNext is false and never calls beginObject or endObject,
            // leaving both to the caller.
            MyTrainingAssignmentsEntity newItem = new MyTrainingAssignmentsEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is skipped before the switch, so the field keeps its default (null,
                // or 0 for RecurrenceSequence) and the base parser never sees that key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                // Each matched case reads exactly one value and continues the loop, so the base
                // parser only sees names that no case matched. nextLong throws for values that are
                // not whole numbers and nextBoolean throws for anything but true or false; either
                // exception aborts the whole parse.
                if (name != null) {
                    switch (name) {
                        case MyTrainingAssignmentsEntity.COLUMN_STATUS_TYPE_ID:
                            newItem.setStatusTypeId(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_IS_APPROVED:
                            newItem.setIsApproved(Boolean.valueOf(reader.nextBoolean()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_TRAINING_TYPE_ID:
                            newItem.setTrainingTypeId(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_ASSIGNED_DATE:
                            // All five date keys here use
                            // BaseEntity.ISO8601StringToDateWithoutTime, whereas the JSONObject
                            // constructor uses jsonToDate.
                            newItem.setAssignedDate(BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_MINUTES:
                            newItem.setMinutes(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_SCHEDULED_TRAINING_END_DATE:
                            newItem.setScheduledTrainingEndDate(BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_ASSIGNED_BY:
                            newItem.setAssignedBy(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_SCHEDULED_TRAINING_DATE:
                            newItem.setScheduledTrainingDate(BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_GRACE_PERIOD:
                            newItem.setGracePeriod(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_GRACE_EXPIRE_DATE:
                            newItem.setGraceExpireDate(BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_REFERENCE_ID:
                            newItem.setRecurrenceId(Long.valueOf(reader.nextLong()));
                            continue;
                        case "Description":
                            newItem.setDescription(reader.nextString());
                            continue;
                        case "Id":
                            newItem.setId(Long.valueOf(reader.nextLong()));
                            continue;
                        case "SID":
                            newItem.setSID(reader.nextString());
                            continue;
                        case "Name":
                            newItem.setName(reader.nextString());
                            continue;
                        case "Hours":
                            newItem.setHours(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_TRAINING_EXPIRE_DATE:
                            newItem.setTrainingExpireDate(BaseEntity.ISO8601StringToDateWithoutTime(reader.nextString()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_RECURRENCE_SEQUENCE:
                            newItem.setRecurrenceSequence(Long.valueOf(reader.nextLong()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_IS_PRIVATE:
                            newItem.setIsPrivate(Boolean.valueOf(reader.nextBoolean()));
                            continue;
                        case MyTrainingAssignmentsEntity.COLUMN_CAN_VIEW_IN_MY_TRAININGS:
                            newItem.setCanViewInMyTrainings(Boolean.valueOf(reader.nextBoolean()));
                            continue;
                        default:
                            break;
                    }
                }
                // The base parser is called with the reader positioned at the value, so it has to
                // consume that value. Otherwise the next nextName call fails because a value, not
                // a name, is next.
                BaseSyncEntity.ParseFromJsonStream(name, newItem, reader);
            }
            // The result holds whatever keys were present; nothing here checks that Id or any
            // other field was set.
            return newItem;
        }

        /**
         * Removes every row but keeps the table and its schema.
         */
        public final String getClearStatement() {
            return String.format("delete from %s", MyTrainingAssignmentsEntity.TABLE_NAME);
        }

        /**
         * Fills the caller's map with column name to SQLite type. Dates are declared REAL and
         * booleans INTEGER. Id is INTEGER UNIQUE, so inserting a second row with an existing Id
         * violates the constraint. The base sync columns are added last, into the same map.
         */
        public final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_ID, "INTEGER UNIQUE");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_NAME, "TEXT");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_SID, "TEXT");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_DESCRIPTION, "TEXT");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_TRAINING_TYPE_ID, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_GRACE_PERIOD, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_STATUS_TYPE_ID, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_ASSIGNED_BY, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_SCHEDULED_TRAINING_DATE, "REAL");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_SCHEDULED_TRAINING_END_DATE, "REAL");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_ASSIGNED_DATE, "REAL");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_GRACE_EXPIRE_DATE, "REAL");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_IS_PRIVATE, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_REFERENCE_ID, "INTEGER");
            pairs.put("Hours", "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_MINUTES, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_IS_APPROVED, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_CAN_VIEW_IN_MY_TRAININGS, "INTEGER");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_TRAINING_EXPIRE_DATE, "REAL");
            pairs.put(MyTrainingAssignmentsEntity.COLUMN_RECURRENCE_SEQUENCE, "INTEGER");
            BaseSyncEntity.getColumnsWithTypeArray(pairs);
        }

        /**
         * Builds a fresh map on each call and passes the table name and column types to
         * BaseEntity.composeCreateStatement. Adding a column therefore needs an entry in
         * getColumnsWithTypeArray plus matching reads in the constructors and the parser and a
         * matching put in getValues.
         */
        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            getColumnsWithTypeArray(values);
            return BaseEntity.composeCreateStatement(MyTrainingAssignmentsEntity.TABLE_NAME, values);
        }

        /**
         * Example: if the rows' ScheduledTrainingDate values are 3 and 9, this returns the row at
         * 3 and getDownloadUp returns the row at 9. On an empty table both return no rows.
         */
        public final String getDownloadDown() {
            return String.format(SQL_STATEMENT_DOWNLOAD_DOWN,
                    MyTrainingAssignmentsEntity.TABLE_NAME, MyTrainingAssignmentsEntity.COLUMN_SCHEDULED_TRAINING_DATE);
        }

        public final String getDownloadUp() {
            return String.format(SQL_STATEMENT_DOWNLOAD_UP,
                    MyTrainingAssignmentsEntity.TABLE_NAME, MyTrainingAssignmentsEntity.COLUMN_SCHEDULED_TRAINING_DATE);
        }

        /**
         * The single ? must be bound to an Id when the query runs. Because Id is UNIQUE, a
         * non-null Id matches at most one row.
         */
        public final String getSqlStatementFetchAssignmentsBasedOnId() {
            return String.format("select * from %s where %s=?",
                    MyTrainingAssignmentsEntity.TABLE_NAME, MyTrainingAssignmentsEntity.COLUMN_ID);
        }
    }
}
