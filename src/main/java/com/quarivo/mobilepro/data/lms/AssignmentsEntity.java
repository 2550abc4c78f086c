/*
 * Maps one training assignment record between a local SQLite row, a JSON object and a streamed
 * Gson object, all keyed by the same column names. The Cursor and JSONObject constructors and the
 * Companion stream parser each fill the fields. getValues writes the fields back as ContentValues,
 * and the Companion also builds the table's CREATE, DELETE and lookup SQL. The column list in
 * getColumnsWithTypeArray, both constructors, getValues and the parser must all name the same
 * twenty columns in step. Each of them also defers to BaseSyncEntity for the sync columns it adds.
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
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Every field is a nullable boxed type, so any column can be absent; a null field is passed to
 * ContentValues as null and the stored column becomes NULL.
 */
public final class AssignmentsEntity extends BaseSyncEntity {
    /**
     * Single shared holder of the table-level helpers; the marker argument only selects the public
     * constructor and is not otherwise used.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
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
     * Its value is the RecurrenceId column name, the same text the rest of this class writes out
     * as a literal for RecurrenceId.
     */
    public static final String COLUMN_REFERENCE_ID = "RecurrenceId";
    public static final String COLUMN_SCHEDULED_TRAINING_DATE = "ScheduledTrainingDate";
    public static final String COLUMN_SCHEDULED_TRAINING_END_DATE = "ScheduledTrainingEndDate";
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeId";
    public static final String COLUMN_TRAINING_EXPIRE_DATE = "TrainingExpireDate";
    public static final String COLUMN_TRAINING_TYPE_ID = "TrainingTypeId";
    public static final String JSON_ASSIGNMENTS = "Assignments";
    /**
     * Both download templates take the table first and the sort column second, and with LIMIT 1
     * they return just one row, the earliest for ASC or the latest for DESC.
     */
    private static final String SQL_STATEMENT_DOWNLOAD_DOWN = "SELECT * FROM  %s  order by  %s ASC LIMIT 1";
    private static final String SQL_STATEMENT_DOWNLOAD_UP = "SELECT * FROM  %s  order by  %s DESC LIMIT 1";
    public static final String TABLE_NAME = "Assignments";
    /**
     * AssignmentsEntityID, CreatedAt, UpdatedAt, UpdatedBy and UpdatedByName are not read from a
     * cursor or JSON and not written by getValues, so they change only through their setters and
     * are not stored in the table by this class.
     */
    private String AssignmentsEntityID;
    private String CreatedAt;
    private String Description;
    private Date GraceExpireDate;
    private Long GracePeriod;
    private Long Hours;
    private Long Id;
    private Boolean IsApproved;
    private Boolean IsPrivate;
    private Long Minutes;
    private String Name;
    private Long RecurrenceId;
    /**
     * Starts at 0, so when the stream parser finds RecurrenceSequence absent or null it stays 0;
     * the Cursor and JSON constructors overwrite it with whatever their helper returns.
     */
    private Long RecurrenceSequence = 0L;
    private String SID;
    private Date ScheduledTrainingDate;
    private Date ScheduledTrainingEndDate;
    private Long StatusTypeId;
    private Date TrainingExpireDate;
    private Long TrainingTypeId;
    private String UpdatedAt;
    private String UpdatedBy;
    private String UpdatedByName;
    private Boolean CanViewInMyTrainings;
    private Long AssignedBy;
    private Date AssignedDate;

    /**
     * Used by the stream parser, which then fills fields through the setters; every field except
     * RecurrenceSequence starts out null.
     */
    public AssignmentsEntity() {
    }

    /**
     * Reads each column by name from the cursor's current row, so the cursor is expected to sit on
     * a row of a query over this table; super(cursor) fills the shared sync fields first.
     */
    public AssignmentsEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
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
     * Reads the same twenty keys as the cursor constructor from a JSON object whose keys equal the
     * column names; what a missing or null key yields is left to the jsonTo helpers.
     */
    public AssignmentsEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, COLUMN_ID);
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
     * Matches the table name used by every SQL statement the Companion builds.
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
     * Writes every stored field under its column name, with dates passed through dateToDB to suit
     * the REAL columns, and then lets super add the sync columns. ContentValues.put replaces an
     * earlier value for the same key, so for a key the base class also writes, the base value is
     * the one kept.
     */
    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(COLUMN_ID, this.Id);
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
        pairs.put("RecurrenceId", this.RecurrenceId);
        pairs.put("Hours", this.Hours);
        pairs.put("Minutes", this.Minutes);
        pairs.put("IsApproved", this.IsApproved);
        pairs.put("CanViewInMyTrainings", this.CanViewInMyTrainings);
        pairs.put("TrainingExpireDate", dateToDB(this.TrainingExpireDate));
        pairs.put("RecurrenceSequence", this.RecurrenceSequence);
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Builds the column-to-type map and hands it to composeCreateStatement, so the table
         * layout follows getColumnsWithTypeArray exactly.
         */
        public final String getCreateStatement() {
            ContentValues pairs = new ContentValues();
            getColumnsWithTypeArray(pairs);
            return BaseEntity.composeCreateStatement(AssignmentsEntity.TABLE_NAME, pairs);
        }

        /**
         * Gives "delete from Assignments", which removes every row but keeps the table.
         */
        public final String getClearStatement() {
            return String.format("delete from %s", Arrays.copyOf(new Object[]{AssignmentsEntity.TABLE_NAME}, 1));
        }

        /**
         * Gives "select * from Assignments where Id=?"; the caller binds one Id value, and because
         * Id is UNIQUE at most one row matches.
         */
        public final String getSqlStatementFetchAssignmentsBasedOnId() {
            return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{AssignmentsEntity.TABLE_NAME, AssignmentsEntity.COLUMN_ID}, 2));
        }

        /**
         * Maps each column name to its SQLite type text. Id is INTEGER UNIQUE, so a second row
         * with the same Id breaks the constraint; booleans are stored as INTEGER and dates as
         * REAL. BaseSyncEntity then adds its own columns to the same map.
         */
        public final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put(AssignmentsEntity.COLUMN_ID, "INTEGER UNIQUE");
            pairs.put("Name", "TEXT");
            pairs.put("SID", "TEXT");
            pairs.put("Description", "TEXT");
            pairs.put("TrainingTypeId", "INTEGER");
            pairs.put("GracePeriod", "INTEGER");
            pairs.put("StatusTypeId", "INTEGER");
            pairs.put("AssignedBy", "INTEGER");
            pairs.put("ScheduledTrainingDate", "REAL");
            pairs.put("ScheduledTrainingEndDate", "REAL");
            pairs.put("AssignedDate", "REAL");
            pairs.put("GraceExpireDate", "REAL");
            pairs.put("IsPrivate", "INTEGER");
            pairs.put("RecurrenceId", "INTEGER");
            pairs.put("Hours", "INTEGER");
            pairs.put("Minutes", "INTEGER");
            pairs.put("IsApproved", "INTEGER");
            pairs.put("CanViewInMyTrainings", "INTEGER");
            pairs.put("TrainingExpireDate", "REAL");
            pairs.put("RecurrenceSequence", "INTEGER");
            BaseSyncEntity.getColumnsWithTypeArray(pairs);
        }

        /**
         * Reads the members of a JSON object the caller has already opened with beginObject. The
         * loop stops when hasNext reports the object's end, and closing it with endObject is left
         * to the caller; any field missing from the stream keeps its default.
         */
        public final AssignmentsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            AssignmentsEntity assignmentsEntity = new AssignmentsEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is consumed and skipped, leaving the field at its default: null, or
                // 0 for RecurrenceSequence.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    if (name != null) {
                        // Each matched name reads its value and continues straight to the next
                        // member, while an unmatched name breaks out to the base parser below.
                        // Numeric fields use nextLong, which in Gson also accepts a number written
                        // as a string; dates arrive as strings and go through
                        // ISO8601StringToUTCDate.
                        switch (name) {
                            case "Hours":
                                assignmentsEntity.setHours(Long.valueOf(reader.nextLong()));
                                continue;
                            case "IsApproved":
                                assignmentsEntity.setIsApproved(Boolean.valueOf(reader.nextBoolean()));
                                continue;
                            case "IsPrivate":
                                assignmentsEntity.setIsPrivate(Boolean.valueOf(reader.nextBoolean()));
                                continue;
                            case "RecurrenceId":
                                assignmentsEntity.setRecurrenceId(Long.valueOf(reader.nextLong()));
                                continue;
                            case "ScheduledTrainingDate":
                                assignmentsEntity.setScheduledTrainingDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                                continue;
                            case "RecurrenceSequence":
                                assignmentsEntity.setRecurrenceSequence(Long.valueOf(reader.nextLong()));
                                continue;
                            case "GraceExpireDate":
                                assignmentsEntity.setGraceExpireDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                                continue;
                            case "AssignedBy":
                                assignmentsEntity.setAssignedBy(Long.valueOf(reader.nextLong()));
                                continue;
                            case "ScheduledTrainingEndDate":
                                assignmentsEntity.setScheduledTrainingEndDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                                continue;
                            case "Id":
                                assignmentsEntity.setId(Long.valueOf(reader.nextLong()));
                                continue;
                            case "SID":
                                assignmentsEntity.setSID(reader.nextString());
                                continue;
                            case "Name":
                                assignmentsEntity.setName(reader.nextString());
                                continue;
                            case "Minutes":
                                assignmentsEntity.setMinutes(Long.valueOf(reader.nextLong()));
                                continue;
                            case "TrainingTypeId":
                                assignmentsEntity.setTrainingTypeId(Long.valueOf(reader.nextLong()));
                                continue;
                            case "StatusTypeId":
                                assignmentsEntity.setStatusTypeId(Long.valueOf(reader.nextLong()));
                                continue;
                            case "AssignedDate":
                                assignmentsEntity.setAssignedDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                                continue;
                            case "GracePeriod":
                                assignmentsEntity.setGracePeriod(Long.valueOf(reader.nextLong()));
                                continue;
                            case "TrainingExpireDate":
                                assignmentsEntity.setTrainingExpireDate(BaseEntity.ISO8601StringToUTCDate(reader.nextString()));
                                continue;
                            case "CanViewInMyTrainings":
                                assignmentsEntity.setCanViewInMyTrainings(Boolean.valueOf(reader.nextBoolean()));
                                continue;
                            case "Description":
                                assignmentsEntity.setDescription(reader.nextString());
                                continue;
                            default:
                                break;
                        }
                    }
                    // Fields not owned by this entity are read by the base sync entity
                    BaseSyncEntity.ParseFromJsonStream(name, assignmentsEntity, reader);
                }
            }
            return assignmentsEntity;
        }

        /**
         * Gives "SELECT * FROM  Assignments  order by  ScheduledTrainingDate DESC LIMIT 1", the
         * single row with the latest scheduled start.
         */
        public final String getDownloadUp() {
            return String.format(AssignmentsEntity.SQL_STATEMENT_DOWNLOAD_UP, Arrays.copyOf(new Object[]{AssignmentsEntity.TABLE_NAME, "ScheduledTrainingDate"}, 2));
        }

        /**
         * Same as getDownloadUp but sorted ASC, so it returns the earliest row; SQLite sorts NULL
         * before other values in ascending order, so a row with no ScheduledTrainingDate comes
         * back first if one exists.
         */
        public final String getDownloadDown() {
            return String.format(AssignmentsEntity.SQL_STATEMENT_DOWNLOAD_DOWN, Arrays.copyOf(new Object[]{AssignmentsEntity.TABLE_NAME, "ScheduledTrainingDate"}, 2));
        }
    }
}
