/*
 * Converts one row of the risk assessment lookup table between three forms: a JSON object, a
 * SQLite cursor row, and the ContentValues used to write it back. Each form uses the same column
 * names, Id, Color, Type and Description, and the base class handles its own fields first. The
 * nested Statics instance, reached through Companion, exposes the private constants and builds the
 * create, clear and select statements for the table. Only the cursor constructor reads Type; the
 * JSON constructor leaves it to the base class or the caller.
 */
package com.quarivo.mobilepro.data.riskassessment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Entity model for RiskAssessment Lookups
 */
public final class RiskAssessmentLookupEntity extends BaseLookupEntity {
    /**
     * Holds the colour text for the entry, read from the Color key or column and written back
     * under the same name.
     */
    private String Color;

    public final String getColor() {
        return Color;
    }

    public final void setColor(String color) {
        Color = color;
    }

    public RiskAssessmentLookupEntity() {
    }

    /**
     * The base constructor runs first, and Id and Description are then set again from this object;
     * no Type key is read here.
     */
    public RiskAssessmentLookupEntity(@NotNull JSONObject jsonObject) {
        super(jsonObject);
        Id = jsonToLong(jsonObject, RiskAssessmentLookupEntity.COLUMN_ID);
        Color = jsonToString(jsonObject, RiskAssessmentLookupEntity.COLUMN_COLOR);
        Description = jsonToString(jsonObject, RiskAssessmentLookupEntity.COLUMN_DESCRIPTION);
    }

    /**
     * Reads the same columns by name as getValues writes, so a row stored by getValues can be read
     * back here.
     */
    public RiskAssessmentLookupEntity(@NotNull Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, RiskAssessmentLookupEntity.COLUMN_ID);
        // The Type column comes back as a nullable Long; a row whose Type is null makes
        // construction fail here with a NullPointerException instead of an unclear unboxing error
        // later.
        Long types = dbToLong(cursor, RiskAssessmentLookupEntity.COLUMN_TYPE);
        Objects.requireNonNull(types);
        Type = types;
        Description = dbToString(cursor, RiskAssessmentLookupEntity.COLUMN_DESCRIPTION);
        Color = dbToString(cursor, RiskAssessmentLookupEntity.COLUMN_COLOR);
    }

    /**
     * The base fields are put first, then the four own columns; ContentValues.put replaces an
     * existing key, so a same-named value from the base is overwritten by these.
     */
    @Override
    public void getValues(@NotNull ContentValues values) {
        super.getValues(values);
        values.put(RiskAssessmentLookupEntity.COLUMN_ID, Id);
        values.put(RiskAssessmentLookupEntity.COLUMN_COLOR, Color);
        values.put(RiskAssessmentLookupEntity.COLUMN_TYPE, Type);
        values.put(RiskAssessmentLookupEntity.COLUMN_DESCRIPTION, Description);
    }

    @Override
    public String getTableName() {
        return RiskAssessmentLookupEntity.TABLE_NAME;
    }

    // ####################################################################################
    // Constants
    // ####################################################################################
    public static final String TABLE_NAME = "riskassessmentlookups";
    /**
     * Takes the table, a column and value, then a second column and value; callers pass values
     * already escaped, because the template adds no quotes.
     */
    public static final String SQL_STATEMENT_TO_GET_LOOK_UP_BY_ID_AND_TYPE =  "SELECT * from %s where %s = %s and %s = %s";
    /**
     * Six placeholders: selected column, table, then two column and value pairs.
     */
    public static final String SQL_STATEMENT_TO_GET_STATUS_NAME = "SELECT %s from %s where %s = %s and %s = %s";

    // ####################################################################################
    // Types
    // ####################################################################################
    private static final long RA_LOOKUP_ASSESSMENT_TYPES_TYPES = 1l;
    /**
     * The codes from 1 to 8 are what the Type column holds; getCodeForJsonName pairs each with the
     * name string of the same position below, and 0 means no match.
     */
    private static final long RA_LOOKUP_WORK_AREAS_TYPES = 2l;
    private static final long RA_LOOKUP_TASKS_TYPES = 3l;
    private static final long RA_LOOKUP_JOB_CLASSIFICATIONS_TYPES = 4l;
    private static final long RA_LOOKUP_STATUS_TYPES = 5l;
    private static final long RA_LOOKUP_ACTION_ITEM_STATUS_TYPES = 6l;
    private static final long RA_LOOKUP_ASSESSMENT_RISK_LEVELS_TYPES = 7l;
    private static final long RA_LOOKUP_HAZARD_RISK_LEVELS_TYPES = 8l;
    // ####################################################################################
    // Types String
    // ####################################################################################
    private static final String RA_LOOKUP_ASSESSMENT_TYPES_STRING = "AssessmentTypes";
    private static final String RA_LOOKUP_WORK_AREAS_STRING = "WorkAreas";
    private static final String RA_LOOKUP_TASKS_STRING = "Tasks";
    private static final String RA_LOOKUP_JOB_CLASSIFICATIONS_STRING = "JobClassifications";
    private static final String RA_LOOKUP_STATUS_STRING = "Status";
    private static final String RA_LOOKUP_ACTION_ITEM_STATUS_STRING = "ActionItemStatus";
    private static final String RA_LOOKUP_ASSESSMENT_RISK_LEVELS_STRING = "AssessmentRiskLevels";
    private static final String RA_LOOKUP_HAZARD_RISK_LEVELS_STRING = "HazardRiskLevels";

    // ####################################################################################
    // Columns
    // ####################################################################################
    private static final String COLUMN_ID = "Id";
    /**
     * These names serve as both JSON keys and table column names, so renaming one changes both the
     * parsing and the schema.
     */
    private static final String COLUMN_COLOR = "Color";
    private static final String COLUMN_TYPE = "Type";
    private static final String COLUMN_DESCRIPTION = "Description";

    /**
     * ############################################### COMPANION ##################################
     */
    @NotNull
    public static final Statics Companion = new Statics();

    /**
     * Exposes the private codes, JSON names and column names, and builds the SQL for this table.
     * It is named apart from the Companion field so that Kotlin resolves Companion to the field.
     */
    public static final class Statics  {

        /**
         * Private, so the Companion field is the only instance.
         */
        private Statics() {
        }

        public final long getRA_LOOKUP_ASSESSMENT_TYPES_TYPES() {
            return RA_LOOKUP_ASSESSMENT_TYPES_TYPES;
        }

        public final long getRA_LOOKUP_WORK_AREAS_TYPES() {
            return RA_LOOKUP_WORK_AREAS_TYPES;
        }

        public final long getRA_LOOKUP_TASKS_TYPES() {
            return RA_LOOKUP_TASKS_TYPES;
        }

        public final long getRA_LOOKUP_JOB_CLASSIFICATIONS_TYPES() {
            return RA_LOOKUP_JOB_CLASSIFICATIONS_TYPES;
        }

        public final long getRA_LOOKUP_STATUS_TYPES() {
            return RA_LOOKUP_STATUS_TYPES;
        }

        public final long getRA_LOOKUP_ACTION_ITEM_STATUS_TYPES() {
            return RA_LOOKUP_ACTION_ITEM_STATUS_TYPES;
        }

        public final long getRA_LOOKUP_ASSESSMENT_RISK_LEVELS_TYPES() {
            return RA_LOOKUP_ASSESSMENT_RISK_LEVELS_TYPES;
        }

        public final long getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES() {
            return RA_LOOKUP_HAZARD_RISK_LEVELS_TYPES;
        }

        // ###################################################### STRING TYPES
        @NotNull
        public final String getRA_LOOKUP_ASSESSMENT_TYPES_STRING() {
            return RA_LOOKUP_ASSESSMENT_TYPES_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_WORK_AREAS_STRING() {
            return RA_LOOKUP_WORK_AREAS_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_TASKS_STRING() {
            return RA_LOOKUP_TASKS_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_JOB_CLASSIFICATIONS_STRING() {
            return RA_LOOKUP_JOB_CLASSIFICATIONS_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_STATUS_STRING() {
            return RA_LOOKUP_STATUS_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_ACTION_ITEM_STATUS_STRING() {
            return RA_LOOKUP_ACTION_ITEM_STATUS_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_ASSESSMENT_RISK_LEVELS_STRING() {
            return RA_LOOKUP_ASSESSMENT_RISK_LEVELS_STRING;
        }

        @NotNull
        public final String getRA_LOOKUP_HAZARD_RISK_LEVELS_STRING() {
            return RA_LOOKUP_HAZARD_RISK_LEVELS_STRING;
        }


        // ###################################################### GET CODE BY JSON NAME
        // Returns 0 when the name matches no known lookup type.
        @Nullable
        public final Long getCodeForJsonName(@NotNull String jsonName) {
            // Compares the name case-sensitively against each of the eight strings in order, so
            // "Tasks" gives 3 while "tasks" gives 0. Every branch yields a long, so the boxed
            // result is never null.
            return jsonName.equals(this.getRA_LOOKUP_ASSESSMENT_TYPES_STRING()) ? this.getRA_LOOKUP_ASSESSMENT_TYPES_TYPES() : (jsonName.equals(this.getRA_LOOKUP_WORK_AREAS_STRING()) ? this.getRA_LOOKUP_WORK_AREAS_TYPES() : (jsonName.equals(this.getRA_LOOKUP_TASKS_STRING()) ? this.getRA_LOOKUP_TASKS_TYPES() : (jsonName.equals(this.getRA_LOOKUP_JOB_CLASSIFICATIONS_STRING()) ? this.getRA_LOOKUP_JOB_CLASSIFICATIONS_TYPES() : (jsonName.equals(this.getRA_LOOKUP_STATUS_STRING()) ? this.getRA_LOOKUP_STATUS_TYPES() : (jsonName.equals(this.getRA_LOOKUP_ACTION_ITEM_STATUS_STRING()) ? this.getRA_LOOKUP_ACTION_ITEM_STATUS_TYPES() : (jsonName.equals(this.getRA_LOOKUP_ASSESSMENT_RISK_LEVELS_STRING()) ? this.getRA_LOOKUP_ASSESSMENT_RISK_LEVELS_TYPES() : (jsonName.equals(this.getRA_LOOKUP_HAZARD_RISK_LEVELS_STRING()) ? this.getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES() : 0L)))))));
        }

        // ###################################################### COLUMN NAMES
        @NotNull
        public final String getCOLUMN_ID() {
            return COLUMN_ID;
        }

        @NotNull
        public final String getCOLUMN_COLOR() {
            return COLUMN_COLOR;
        }

        @NotNull
        public final String getCOLUMN_TYPE() {
            return COLUMN_TYPE;
        }

        @NotNull
        public final String getCOLUMN_DESCRIPTION() {
            return COLUMN_DESCRIPTION;
        }

        // ###################################################### CREATE STATEMENT
        @NotNull
        public final String getCreateStatement() {
            // Fills a column-to-SQL-type map and passes it with the table name to the shared
            // composer, so the schema follows getColumnsWithTypeArray.
            ContentValues pairs = new ContentValues();
            this.getColumnsWithTypeArray(pairs);
            return BaseEntity.composeCreateStatement(TABLE_NAME, pairs);
        }

        /**
         * Adds the four own columns, then lets the base add its columns to the same map; a base
         * column with one of these names would replace its type.
         */
        protected final void getColumnsWithTypeArray(@NotNull ContentValues pairs) {
            pairs.put(COLUMN_ID, "INTEGER");
            pairs.put(COLUMN_COLOR, "TEXT");
            pairs.put(COLUMN_TYPE, "INTEGER");
            pairs.put(COLUMN_DESCRIPTION, "TEXT");
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        // ###################################################### CLEAR
        @NotNull
        public final String getClearStatement() {
            // The one-element copy only passes the table name as the single format argument, which
            // gives "delete from riskassessmentlookups" and removes every row.
            return String.format("delete from %s", Arrays.copyOf(new Object[] {TABLE_NAME}, 1));
        }

        // ###################################################### GET SQL STATEMENTS WITH PARAMS
        @NotNull
        public final String sqlStatementToGetLookUpByIdAndType(@NotNull String id, @NotNull String type) {
            // Type comes before Id to match the template. sqlEscapeString wraps each value in
            // single quotes and doubles any quote inside it. For id "12" and type "5" the result
            // is SELECT * from riskassessmentlookups where Type = '5' and Id = '12'.
            String statement = String.format(SQL_STATEMENT_TO_GET_LOOK_UP_BY_ID_AND_TYPE,
                    Arrays.copyOf(new Object[] {TABLE_NAME, getCOLUMN_TYPE(), DatabaseUtils.sqlEscapeString(type),
                    getCOLUMN_ID(), DatabaseUtils.sqlEscapeString(id)}, 5));
            return statement;
        }

        @NotNull
        public final String sqlStatementToGetStatusName(@NotNull String id) {
            // The status code is formatted as a bare number, and only the id is quoted. For id "3"
            // the result is SELECT Description from riskassessmentlookups where Type = 5 and Id =
            // '3'.
            String statement = String.format(SQL_STATEMENT_TO_GET_STATUS_NAME,
                    Arrays.copyOf(new Object[] {getCOLUMN_DESCRIPTION(), TABLE_NAME, getCOLUMN_TYPE(),
                    Long.valueOf(getRA_LOOKUP_STATUS_TYPES()), getCOLUMN_ID(), DatabaseUtils.sqlEscapeString(id)}, 6));
            return statement;
        }
    }

    /**
     * Wraps a list of lookup entities; getLookups returns null until setLookups is called, and the
     * setter also accepts null.
     */
    public static final class RiskAssessmentLookups {
        private ArrayList<BaseEntity> lookups;

        public final ArrayList<BaseEntity> getLookups() {
            return this.lookups;
        }

        public final void setLookups(@Nullable ArrayList<BaseEntity> baseEntityArrayList) {
            this.lookups = baseEntityArrayList;
        }
    }
}
