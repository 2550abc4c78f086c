/*
 * Holds one UsersByLocation row (an Id, an active flag and a description) and converts it from
 * JSON or a cursor row and back into ContentValues. The nested Companion, reached through the
 * static Companion instance, builds the create and clear statements and the queries run against
 * this table: supervisors taken from wellnessemployee, description by Id, Id by description and
 * row by Id. Two of these queries leave a ? placeholder that the caller must bind to an Id.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.json.JSONObject;

public final class UserByLocationEntity extends BaseEntity {

    //Table Name
    public static final String TABLE_NAME = "UsersByLocation";
    //Table Columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    //SQL Statements
    protected static final String WHERE_SQL_STATEMENT_FOR_ACTUAL_SUPERVISORS = "%s in (select distinct %s from %s where %s is not null) ";
    /**
     * Both pattern constants hold the same text that getSQLStatementActualSupervisors writes out
     * inline; that method does not read them.
     */
    protected static final String SELECT_SQL_STATEMENT_WITH_COMPLICATED_FILTER = "select * from %s where %s order by %s asc";
    private Long Id;
    private Boolean IsActive;
    private String Description;

    public static final Companion Companion = new Companion();

    public UserByLocationEntity() {
    }

    public UserByLocationEntity(JSONObject json) {
        super(json);
        this.Id = this.jsonToLong(json, "Id");
        this.IsActive = this.jsonToBoolean(json, "IsActive");
        this.Description = this.jsonToString(json, "Description");
    }

    public UserByLocationEntity(Cursor cursor) {
        super(cursor);
        this.Id = this.dbToLong(cursor, "Id");
        this.IsActive = this.dbToBoolean(cursor, "IsActive");
        this.Description = this.dbToString(cursor, "Description");
    }

    public final Long getId() {
        return this.Id;
    }

    public final void setId(Long value) {
        this.Id = value;
    }

    public final Boolean getIsActive() {
        return this.IsActive;
    }

    public final void setIsActive(Boolean value) {
        this.IsActive = value;
    }

    public final String getDescription() {
        return this.Description;
    }

    public final void setDescription(String value) {
        this.Description = value;
    }

    @Override
    public String getTableName() {
        return "UsersByLocation";
    }

    @Override
    public void getValues(ContentValues pairs) {
        // super.getValues runs first here, so for any key both write, this class's put replaces
        // BaseEntity's value.
        super.getValues(pairs);
        pairs.put("Id", this.Id);
        pairs.put("IsActive", this.IsActive);
        pairs.put("Description", this.Description);
    }

    public static final class Companion {
        private Companion() {
        }

        protected final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put("Id", "INTEGER");
            pairs.put("IsActive", "INTEGER");
            pairs.put("Description", "TEXT");
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        public final String getCreateStatement() {
            ContentValues pairs = new ContentValues();
            this.getColumnsWithTypeArray(pairs);
            return BaseEntity.composeCreateStatement("UsersByLocation", pairs);
        }

        public final String getClearStatement() {
            return String.format("delete from %s", "UsersByLocation");
        }

        /**
         * Keeps only users whose Id appears as a non-null SupervisorUserId in wellnessemployee,
         * sorted by Description, giving select * from UsersByLocation where Id in (select distinct
         * SupervisorUserId from wellnessemployee where SupervisorUserId is not null)  order by
         * Description asc.
         */
        public final String getSQLStatementActualSupervisors() {
            String whereClause = String.format("%s in (select distinct %s from %s where %s is not null) ",
                    "Id", "SupervisorUserId", "wellnessemployee", "SupervisorUserId");
            return String.format("select * from %s where %s order by %s asc",
                    "UsersByLocation", whereClause, "Description");
        }

        /**
         * The caller binds the ? to the Id whose description is wanted.
         */
        public final String getSQLStatementForDescFromId() {
            return String.format("select %s from %s where %s=?", "Description", "UsersByLocation", "Id");
        }

        /**
         * A null description throws NullPointerException at the first replace.
         */
        public final String getSQLStatementForIdFromDescription(String description) {
            // quotes are doubled for the SQL literal and percent signs for String.format
            String escapedDescription = description.replace("'", "''").replace("%", "%%");
            String statement = "select Id from UsersByLocation where Description='" + escapedDescription + '\'';
            // Formatting with no arguments only undoes the %% escape, so O''Brien 5%% becomes
            // O''Brien 5%; without the earlier doubling, a lone % in the text would make
            // String.format throw.
            return String.format(statement);
        }

        public final String getSQLStatementLookupByIdAndType() {
            return String.format("select * from %s where %s=?", "UsersByLocation", "Id");
        }
    }
}
