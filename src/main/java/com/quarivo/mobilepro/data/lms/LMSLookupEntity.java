/*
 * Maps entries of the lmslookups table between SQLite cursors, ContentValues rows and JSON
 * objects; each entry is an Id and a Description grouped under a numeric Type, with an IsActive
 * flag. An instance is filled from a Cursor or a JSONObject and written back through getValues.
 * The static Companion supplies the SQL text that creates, clears and queries the table, and turns
 * one of four lookup list names into its Type code. The column names the Companion hands out are
 * the same constants the constructors and getValues use, so the schema, the reads and the writes
 * stay aligned. LMSLookups only carries a list of entities.
 */
package com.quarivo.mobilepro.data.lms;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class LMSLookupEntity extends BaseLookupEntity {
    public static final String TABLE_NAME = "lmslookups";
    public static final Companion Companion = new Companion(null);
    /**
     * Type codes for the Type column; the static block sets the four codes and the four list
     * names, and getCodeForJsonName pairs them.
     */
    private static final long LMS_LOOKUP_TRAINING_EFFECTIVENESS_TYPES;
    private static final long LMS_LOOKUP_TRAINED_CERTIFIED_TYPES;
    private static final String LMS_LOOKUP_TRAINING_EFFECTIVENESS_STRING;
    private static final String LMS_LOOKUP_TRAINED_CERTIFIED_STRING;
    /**
     * Column names shared by the table schema, the cursor and JSON readers and getValues, so
     * renaming one constant changes all of them together.
     */
    private static final String COLUMN_ID;
    private static final String COLUMN_TYPE;
    private static final String COLUMN_IS_ACTIVE;
    private static final String COLUMN_DESCRIPTION;
    private static final long LMS_LOOKUP_TRAINING_TYPES;
    private static final long LMS_LOOKUP_STATUS_TYPES;
    private static final String LMS_LOOKUP_TRAINING_TYPES_STRING;
    private static final String LMS_LOOKUP_STATUS_TYPES_STRING;

    public LMSLookupEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The cursor must already sit on a row of this table, and the base constructor runs before
     * these columns are read.
     */
    public LMSLookupEntity(Cursor cursor) {
        super(cursor);
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.Id = dbToLong(cursor, COLUMN_ID);
        Long type = dbToLong(cursor, COLUMN_TYPE);
        // Type is the only column that must be present: a null read makes checkNotNull throw, so a
        // row without a Type never becomes an entity.
        Intrinsics.checkNotNull(type);
        this.Type = type;
        this.IsActive = dbToBoolean(cursor, COLUMN_IS_ACTIVE);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues pairs) {
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        // Base columns go in first, and a key put below replaces any same-named base value,
        // because ContentValues keeps one value per key.
        super.getValues(pairs);
        pairs.put(COLUMN_ID, this.Id);
        pairs.put(COLUMN_TYPE, this.Type);
        pairs.put(COLUMN_IS_ACTIVE, this.IsActive);
        pairs.put(COLUMN_DESCRIPTION, this.Description);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns "delete from lmslookups", which removes every row but keeps the table.
         */
        public final String getClearStatement() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("delete from %s", Arrays.copyOf(new Object[]{TABLE_NAME}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Fills a column-to-SQL-type map with this table's columns plus the base columns, then
         * passes it with the table name to BaseEntity.composeCreateStatement.
         */
        public final String getCreateStatement() {
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            String composeCreateStatement = BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
            Intrinsics.checkNotNullExpressionValue(composeCreateStatement, "access$composeCreateStatement$s769430068(...)");
            return composeCreateStatement;
        }

        // Unknown lookup names map to 0.
        public final Long getCodeForJsonName(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            // Names are compared with equals, so case matters: "StatusTypes" returns 2, while
            // "statusTypes" falls through to 0.
            if (Intrinsics.areEqual(name, getLMS_LOOKUP_TRAINING_TYPES_STRING())) {
                return Long.valueOf(getLMS_LOOKUP_TRAINING_TYPES());
            }
            if (Intrinsics.areEqual(name, getLMS_LOOKUP_STATUS_TYPES_STRING())) {
                return Long.valueOf(getLMS_LOOKUP_STATUS_TYPES());
            }
            if (Intrinsics.areEqual(name, getLMS_LOOKUP_TRAINING_EFFECTIVENESS_STRING())) {
                return Long.valueOf(getLMS_LOOKUP_TRAINING_EFFECTIVENESS_TYPES());
            }
            return Intrinsics.areEqual(name, getLMS_LOOKUP_TRAINED_CERTIFIED_STRING()) ? Long.valueOf(getLMS_LOOKUP_TRAINED_CERTIFIED_TYPES()) : (Long) 0L;
        }

        /**
         * Yields "select Description from lmslookups where Id=? and  Type=?", so the lookup Id is
         * bound first and the Type code second, e.g. Id 7 with code 3 for a training effectiveness
         * entry.
         */
        public final String getGetDescriptionBasedOnId() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("select %s from %s where %s=? and  %s=?", Arrays.copyOf(new Object[]{getCOLUMN_DESCRIPTION(), TABLE_NAME, getCOLUMN_ID(), getCOLUMN_TYPE()}, 4));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Produces exactly the same text as getGetDescriptionBasedOnId, so its arguments go in the
         * same Id-then-Type order.
         */
        public final String getGetTrainingEffectivenessBasedOnTrainingEffectivenessId() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("select %s from %s where %s=? and  %s=?", Arrays.copyOf(new Object[]{getCOLUMN_DESCRIPTION(), TABLE_NAME, getCOLUMN_ID(), getCOLUMN_TYPE()}, 4));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Selects whole rows, so each result row can be passed to the Cursor constructor; the
         * arguments again bind Id first, then Type.
         */
        public final String getGetTrainingTypeBasedOnAssignmentTrainingId() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("select * from %s where %s=? and %s=?", Arrays.copyOf(new Object[]{TABLE_NAME, getCOLUMN_ID(), getCOLUMN_TYPE()}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Keys are column names and values are their SQLite types; IsActive is declared INTEGER
         * because SQLite has no boolean type, and the base columns are added after these.
         */
        protected final void getColumnsWithTypeArray(ContentValues pairs) {
            Intrinsics.checkNotNullParameter(pairs, "pairs");
            pairs.put(getCOLUMN_ID(), "INTEGER");
            pairs.put(getCOLUMN_TYPE(), "INTEGER");
            pairs.put(getCOLUMN_IS_ACTIVE(), "INTEGER");
            pairs.put(getCOLUMN_DESCRIPTION(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        public final String getCOLUMN_ID() {
            return LMSLookupEntity.COLUMN_ID;
        }

        public final String getCOLUMN_TYPE() {
            return LMSLookupEntity.COLUMN_TYPE;
        }

        public final String getCOLUMN_IS_ACTIVE() {
            return LMSLookupEntity.COLUMN_IS_ACTIVE;
        }

        public final String getCOLUMN_DESCRIPTION() {
            return LMSLookupEntity.COLUMN_DESCRIPTION;
        }

        public final long getLMS_LOOKUP_TRAINING_TYPES() {
            return LMSLookupEntity.LMS_LOOKUP_TRAINING_TYPES;
        }

        public final long getLMS_LOOKUP_STATUS_TYPES() {
            return LMSLookupEntity.LMS_LOOKUP_STATUS_TYPES;
        }

        public final long getLMS_LOOKUP_TRAINING_EFFECTIVENESS_TYPES() {
            return LMSLookupEntity.LMS_LOOKUP_TRAINING_EFFECTIVENESS_TYPES;
        }

        public final long getLMS_LOOKUP_TRAINED_CERTIFIED_TYPES() {
            return LMSLookupEntity.LMS_LOOKUP_TRAINED_CERTIFIED_TYPES;
        }

        public final String getLMS_LOOKUP_TRAINING_TYPES_STRING() {
            return LMSLookupEntity.LMS_LOOKUP_TRAINING_TYPES_STRING;
        }

        public final String getLMS_LOOKUP_STATUS_TYPES_STRING() {
            return LMSLookupEntity.LMS_LOOKUP_STATUS_TYPES_STRING;
        }

        public final String getLMS_LOOKUP_TRAINING_EFFECTIVENESS_STRING() {
            return LMSLookupEntity.LMS_LOOKUP_TRAINING_EFFECTIVENESS_STRING;
        }

        public final String getLMS_LOOKUP_TRAINED_CERTIFIED_STRING() {
            return LMSLookupEntity.LMS_LOOKUP_TRAINED_CERTIFIED_STRING;
        }
    }

    /**
     * Holds a list of lookup entities typed as BaseEntity; the field is null until setLookups is
     * called, and getLookups returns that same list object rather than a copy.
     */
    public static final class LMSLookups {
        private ArrayList<BaseEntity> lookups;

        public final ArrayList<BaseEntity> getLookups() {
            return this.lookups;
        }

        public final void setLookups(ArrayList<BaseEntity> lookups) {
            this.lookups = lookups;
        }
    }

    static {
        // The codes 1 to 4 pair with the four names below only through getCodeForJsonName, so
        // changing a code or a name here alone breaks that mapping.
        LMS_LOOKUP_TRAINING_TYPES = 1;
        LMS_LOOKUP_STATUS_TYPES = 2;
        LMS_LOOKUP_TRAINING_EFFECTIVENESS_TYPES = 3;
        LMS_LOOKUP_TRAINED_CERTIFIED_TYPES = 4;
        LMS_LOOKUP_TRAINING_TYPES_STRING = "TrainingTypes";
        LMS_LOOKUP_STATUS_TYPES_STRING = "StatusTypes";
        LMS_LOOKUP_TRAINING_EFFECTIVENESS_STRING = "TrainingEffectiveness";
        LMS_LOOKUP_TRAINED_CERTIFIED_STRING = "TrainedCertifiedTypes";
        COLUMN_ID = "Id";
        COLUMN_TYPE = "Type";
        COLUMN_IS_ACTIVE = "IsActive";
        COLUMN_DESCRIPTION = "Description";
    }

    /**
     * Fills Id, IsActive and Description from the JSON object; this constructor does not read Type
     * from the JSON.
     */
    public LMSLookupEntity(JSONObject json) {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        this.Id = jsonToLong(json, COLUMN_ID);
        this.IsActive = jsonToBoolean(json, COLUMN_IS_ACTIVE);
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
    }
}
