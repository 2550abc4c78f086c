/*
 * Stores lookup values, each an Id with a numeric Type, an active flag and a description, in one
 * shared table. Instances read a row from JSON or a Cursor and write it back through getValues.
 * The Companion singleton holds the class-level members: column names, the create and clear
 * statements, a parameterised description query and the mapping from a JSON list name to a Type
 * code. FoundationLookups is a plain holder for a list of parsed entities.
 */
package com.quarivo.mobilepro.data.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Entity to store "look up" values
 *
 */
public final class FoundationLookUpEntity extends BaseLookupEntity {

    public static final String TABLE_NAME = "FoundationLookUpEntity";

    /**
     * Its constructor is private, so this is the only Companion instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Type code for work shifts, paired with the JSON name "WorkShifts" in getCodeForJsonName.
     */
    private static final long LOOKUP_WORK_SHIFT_TYPES = 1;
    private static final String LOOKUP_WORK_SHIFT_TYPES_STRING = "WorkShifts";

    private static final String COLUMN_ID = "Id";
    private static final String COLUMN_TYPE = "Type";
    private static final String COLUMN_IS_ACTIVE = "IsActive";
    private static final String COLUMN_DESCRIPTION = "Description";

    public FoundationLookUpEntity() {
    }

    /**
     * Unlike the Cursor constructor, this one does not read Type from the JSON.
     */
    public FoundationLookUpEntity(JSONObject json) {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    public FoundationLookUpEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Long type = dbToLong(cursor, COLUMN_TYPE);
        // A row whose Type is NULL makes this throw NullPointerException, so no entity is built
        // from such a row.
        Objects.requireNonNull(type);
        Type = type;
        IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues pairs) {
        // The base columns go in first, so if BaseLookupEntity writes any of these four keys,
        // ContentValues.put replaces its value with the one set here.
        super.getValues(pairs);
        pairs.put(COLUMN_ID, Id);
        pairs.put(COLUMN_TYPE, Type);
        pairs.put(COLUMN_IS_ACTIVE, IsActive);
        pairs.put(COLUMN_DESCRIPTION, Description);
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getCOLUMN_DESCRIPTION() {
            return FoundationLookUpEntity.COLUMN_DESCRIPTION;
        }

        public final String getCOLUMN_ID() {
            return FoundationLookUpEntity.COLUMN_ID;
        }

        public final String getCOLUMN_IS_ACTIVE() {
            return FoundationLookUpEntity.COLUMN_IS_ACTIVE;
        }

        public final String getCOLUMN_TYPE() {
            return FoundationLookUpEntity.COLUMN_TYPE;
        }

        /**
         * clear all
         */
        public final String getClearStatement() {
            // Yields "delete from FoundationLookUpEntity", removing lookups of every type at once.
            return String.format("delete from %s", Arrays.copyOf(new Object[]{"FoundationLookUpEntity"}, 1));
        }

        /**
         * code for json name
         */
        public final Long getCodeForJsonName(String jsonName) {
            // Objects.equals tolerates null, so "WorkShifts" gives 1 while null or any other name
            // gives 0 instead of throwing.
            if (Objects.equals(jsonName, getLOOKUP_WORK_SHIFT_TYPES_STRING())) {
                return getLOOKUP_WORK_SHIFT_TYPES();
            }
            return 0L;
        }

        /**
         * columns with type array
         */
        protected final void getColumnsWithTypeArray(ContentValues columnsWithType) {
            columnsWithType.put(getCOLUMN_ID(), "INTEGER");
            columnsWithType.put(getCOLUMN_TYPE(), "INTEGER");
            columnsWithType.put(getCOLUMN_IS_ACTIVE(), "INTEGER");
            columnsWithType.put(getCOLUMN_DESCRIPTION(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(columnsWithType);
        }

        /**
         * create statement
         *
         */
        public final String getCreateStatement() {
            ContentValues columnsWithType = new ContentValues();
            getColumnsWithTypeArray(columnsWithType);
            return BaseEntity.composeCreateStatement("FoundationLookUpEntity", columnsWithType);
        }

        /**
         * description
         *
         */
        public final String getGetDescriptionByIdFromLookUp() {
            // The two placeholders come in the order Id, then Type, so bind arguments must follow
            // it, e.g. {"3", "1"} for Id 3 of the work shift type.
            return String.format("select %s from %s where %s=? and  %s=?", Arrays.copyOf(new Object[]{getCOLUMN_DESCRIPTION(), "FoundationLookUpEntity", getCOLUMN_ID(), getCOLUMN_TYPE()}, 4));
        }

        public final long getLOOKUP_WORK_SHIFT_TYPES() {
            return FoundationLookUpEntity.LOOKUP_WORK_SHIFT_TYPES;
        }

        public final String getLOOKUP_WORK_SHIFT_TYPES_STRING() {
            return FoundationLookUpEntity.LOOKUP_WORK_SHIFT_TYPES_STRING;
        }
    }


    public static final class FoundationLookups {
        /**
         * The list is kept as given, and getLookups returns that same instance, so changes made
         * through the getter show up here.
         */
        private ArrayList<BaseEntity> lookups;

        public final ArrayList<BaseEntity> getLookups() {
            return lookups;
        }

        public final void setLookups(ArrayList<BaseEntity> lookups) {
            this.lookups = lookups;
        }
    }
}
