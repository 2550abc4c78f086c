/*
 * Maps one link between an assignment and a plan, made of an AssignmentId, a PlanId and a
 * PlanName, between a local SQLite row and a streamed Gson object. Rows come in through the Cursor
 * constructor or the Companion parser and go out through getValues. The Companion also builds the
 * table's CREATE and DELETE SQL and a query that lists plan names for a set of assignment ids. The
 * three columns are named alike in the schema, the cursor constructor, getValues and the parser,
 * and the base sync entity handles its own columns in each.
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

/**
 * Unlike AssignmentsEntity this class has no JSONObject constructor, and none of its three columns
 * is declared UNIQUE, so the same AssignmentId and PlanId pair can be stored more than once.
 */
public final class AsssignmentsPlanEntity extends BaseSyncEntity {
    public static final String COLUMN_AssignmentId = "AssignmentId";
    public static final String COLUMN_Plan_ID = "PlanId";
    public static final String COLUMN_Plan_NAME = "PlanName";
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final String JSON_ASSIGNMENT_PLANS = "AssignmentPlans";
    /**
     * The slots are the selected column, the table, the IN list and the sort column. The same text
     * also appears inline in sqlStatementFetchPlanNameBasedOnIdsWithoutLimit, so editing one
     * leaves the other unchanged.
     */
    public static final String SELECT_SQL_STATEMENT_WITH_FILTERS_WHERE_IN_WITHOUT_LIMIT = "SELECT %s from %s WHERE AssignmentId IN (%s) ORDER BY %s collate nocase asc";
    public static final String TABLE_NAME = "AssignmentPlans";
    private Long AssignmentId;
    /**
     * CreatedAt, UpdatedAt, UpdatedBy and UpdatedByName are read by neither the cursor constructor
     * nor the parser and are not written by getValues, so they exist only in memory through their
     * setters.
     */
    private String CreatedAt;
    private Long PlanId;
    private String PlanName;
    private String UpdatedAt;
    private String UpdatedBy;
    private String UpdatedByName;

    public AsssignmentsPlanEntity() {
    }

    /**
     * Reads the three columns by name from the cursor's current row after super(cursor) has filled
     * the sync fields.
     */
    public AsssignmentsPlanEntity(Cursor cursor) {
        super(cursor);
        this.AssignmentId = dbToLong(cursor, COLUMN_AssignmentId);
        this.PlanId = dbToLong(cursor, COLUMN_Plan_ID);
        this.PlanName = dbToString(cursor, COLUMN_Plan_NAME);
    }

    public final Long getAssignmentId() {
        return this.AssignmentId;
    }

    public final String getCreatedAt() {
        return this.CreatedAt;
    }

    public final Long getPlanId() {
        return this.PlanId;
    }

    public final String getPlanName() {
        return this.PlanName;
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

    /**
     * Puts the three columns and then lets super add the sync columns; a key put twice in
     * ContentValues keeps the later value.
     */
    @Override
    public void getValues(ContentValues pairs) {
        pairs.put(COLUMN_AssignmentId, this.AssignmentId);
        pairs.put(COLUMN_Plan_ID, this.PlanId);
        pairs.put(COLUMN_Plan_NAME, this.PlanName);
        super.getValues(pairs);
    }

    public final void setAssignmentId(Long assignmentId) {
        this.AssignmentId = assignmentId;
    }

    public final void setCreatedAt(String createdAt) {
        this.CreatedAt = createdAt;
    }

    public final void setPlanId(Long planId) {
        this.PlanId = planId;
    }

    public final void setPlanName(String planName) {
        this.PlanName = planName;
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

        public final String getCreateStatement() {
            ContentValues pairs = new ContentValues();
            getColumnsWithTypeArray(pairs);
            return BaseEntity.composeCreateStatement(AsssignmentsPlanEntity.TABLE_NAME, pairs);
        }

        /**
         * Gives "delete from AssignmentPlans", which removes every row but keeps the table.
         */
        public final String getClearStatement() {
            return String.format("delete from %s", Arrays.copyOf(new Object[]{AsssignmentsPlanEntity.TABLE_NAME}, 1));
        }

        /**
         * Column types for the CREATE statement; BaseSyncEntity appends its own columns to the
         * same map afterwards.
         */
        public final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put(AsssignmentsPlanEntity.COLUMN_AssignmentId, "INTEGER");
            pairs.put(AsssignmentsPlanEntity.COLUMN_Plan_ID, "INTEGER");
            pairs.put(AsssignmentsPlanEntity.COLUMN_Plan_NAME, "TEXT");
            BaseSyncEntity.getColumnsWithTypeArray(pairs);
        }

        public final String sqlStatementFetchPlanNameBasedOnIdsWithoutLimit(String assignmentIds) {
            // assignmentIds is inserted verbatim between the parentheses, so the caller must pass a ready
            // comma-separated list. For example, "3,7" gives "SELECT PlanName from AssignmentPlans
            // WHERE AssignmentId IN (3,7) ORDER BY PlanName collate nocase asc". Only the PlanName
            // column is returned, sorted ignoring case, and duplicates are kept.
            return String.format("SELECT %s from %s WHERE AssignmentId IN (%s) ORDER BY %s collate nocase asc", Arrays.copyOf(new Object[]{AsssignmentsPlanEntity.COLUMN_Plan_NAME, AsssignmentsPlanEntity.TABLE_NAME, assignmentIds, AsssignmentsPlanEntity.COLUMN_Plan_NAME}, 4));
        }

        /**
         * Reads the members of an object the caller has already opened, until hasNext reports its
         * end. A null value is skipped and leaves its field null.
         */
        public final AsssignmentsPlanEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            AsssignmentsPlanEntity asssignmentsPlanEntity = new AsssignmentsPlanEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    if (name != null) {
                        // The switch narrows by hash and the equals call confirms the name, since
                        // different strings can share a hash. A failed check breaks out, and the
                        // name goes to the base parser like any unknown one.
                        switch (name.hashCode()) {
                            case -1901897148:
                                if (name.equals(AsssignmentsPlanEntity.COLUMN_Plan_ID)) {
                                    asssignmentsPlanEntity.setPlanId(Long.valueOf(reader.nextLong()));
                                    continue;
                                }
                                break;
                            case -1439669016:
                                if (name.equals(AsssignmentsPlanEntity.COLUMN_AssignmentId)) {
                                    asssignmentsPlanEntity.setAssignmentId(Long.valueOf(reader.nextLong()));
                                    continue;
                                }
                                break;
                            case 1933058420:
                                if (name.equals(AsssignmentsPlanEntity.COLUMN_Plan_NAME)) {
                                    asssignmentsPlanEntity.setPlanName(reader.nextString());
                                    continue;
                                }
                                break;
                        }
                    }
                    // Fields not owned by this entity are read by the base sync entity
                    BaseSyncEntity.ParseFromJsonStream(name, asssignmentsPlanEntity, reader);
                }
            }
            return asssignmentsPlanEntity;
        }
    }
}
