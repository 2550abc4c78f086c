/*
 * Holds rows of the UpdateOutcomeStatus table, each an Id, a numeric Valuation and a Description.
 * It moves them between SQLite cursors, ContentValues rows, JSONObject values and a streaming Gson
 * JsonReader. The Companion writes the SQL that creates, clears and queries the table, and
 * provides two built-in JSON lists of statuses as in-memory streams. ParseFromJsonStream turns one
 * object of such a list into an entity, which getValues can then turn into a ContentValues row for
 * the database. Every reader and writer uses the same column constants, so names match across the
 * schema, the database and the JSON.
 */
package com.quarivo.mobilepro.data.lms;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

public final class LMSUpdateOutcomeStatusEntity extends BaseEntity {
    public static final String TABLE_NAME = "UpdateOutcomeStatus";
    public static final Companion Companion = new Companion(null);
    private static final String JSON_UPDATE_OUTCOME_STATUS;
    private static final String COLUMN_ID;
    private static final String COLUMN_VALUATION;
    private static final String COLUMN_DESCRIPTION;
    /**
     * All three fields are boxed and may be null: the no-argument constructor and
     * ParseFromJsonStream leave a field unset when its key is absent or its value is null.
     */
    private Long Id;
    private Long Valuation;
    private String Description;

    public LMSUpdateOutcomeStatusEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public final Long getId() {
        return this.Id;
    }

    public final void setId(Long id) {
        this.Id = id;
    }

    public final Long getValuation() {
        return this.Valuation;
    }

    public final void setValuation(Long valuation) {
        this.Valuation = valuation;
    }

    public final String getDescription() {
        return this.Description;
    }

    public final void setDescription(String description) {
        this.Description = description;
    }

    /**
     * The cursor must already be on a row of this table, and the base constructor runs before
     * these three columns are read.
     */
    public LMSUpdateOutcomeStatusEntity(Cursor cursor) {
        super(cursor);
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.Valuation = dbToLong(cursor, COLUMN_VALUATION);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    @Override
    public void getValues(ContentValues pairs) {
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        // Base columns are written first, and a key put below replaces any same-named base value,
        // because ContentValues holds one value per key.
        super.getValues(pairs);
        pairs.put(COLUMN_ID, this.Id);
        pairs.put(COLUMN_VALUATION, this.Valuation);
        pairs.put(COLUMN_DESCRIPTION, this.Description);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getCreateStatement() {
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            String composeCreateStatement = BaseEntity.composeCreateStatement(TABLE_NAME, contentValues);
            Intrinsics.checkNotNullExpressionValue(composeCreateStatement, "access$composeCreateStatement$s769430068(...)");
            return composeCreateStatement;
        }

        /**
         * Returns "delete from UpdateOutcomeStatus", which empties the table while keeping its
         * schema.
         */
        public final String getClearStatement() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("delete from %s", Arrays.copyOf(new Object[]{TABLE_NAME}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Returns "select * from UpdateOutcomeStatus"; its result rows match what the Cursor
         * constructor reads.
         */
        public final String getSelectStatement() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("select * from %s", Arrays.copyOf(new Object[]{TABLE_NAME}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * The id is concatenated into the pattern before formatting instead of being bound as an
         * argument, so id 3 gives "select * from UpdateOutcomeStatus where Id=3" and a null id
         * gives "where Id=null".
         */
        public final String listStatementById(Long id) {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("select * from %s where %s=" + id, Arrays.copyOf(new Object[]{TABLE_NAME, getCOLUMN_ID()}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Gives "select Description from UpdateOutcomeStatus where Valuation=?"; with the built-in
         * list loaded, binding 50 returns "Incomplete".
         */
        public final String getGetOutComeStatusBasedOnValuation() {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("select %s from %s where %s=?", Arrays.copyOf(new Object[]{getCOLUMN_DESCRIPTION(), TABLE_NAME, getCOLUMN_VALUATION()}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Maps each column to its SQLite type for getCreateStatement, then adds the base columns
         * after them.
         */
        protected final void getColumnsWithTypeArray(ContentValues pairs) {
            Intrinsics.checkNotNullParameter(pairs, "pairs");
            pairs.put(getCOLUMN_ID(), "INTEGER");
            pairs.put(getCOLUMN_VALUATION(), "INTEGER");
            pairs.put(getCOLUMN_DESCRIPTION(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        public final String getJSON_UPDATE_OUTCOME_STATUS() {
            return LMSUpdateOutcomeStatusEntity.JSON_UPDATE_OUTCOME_STATUS;
        }

        public final String getCOLUMN_ID() {
            return LMSUpdateOutcomeStatusEntity.COLUMN_ID;
        }

        public final String getCOLUMN_VALUATION() {
            return LMSUpdateOutcomeStatusEntity.COLUMN_VALUATION;
        }

        public final String getCOLUMN_DESCRIPTION() {
            return LMSUpdateOutcomeStatusEntity.COLUMN_DESCRIPTION;
        }

        /**
         * The reader must already be inside an object, after beginObject. The loop consumes
         * name-value pairs until hasNext reports the end of the object, and it leaves the closing
         * brace for the caller to consume with endObject.
         */
        public final LMSUpdateOutcomeStatusEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            Intrinsics.checkNotNullParameter(reader, "reader");
            LMSUpdateOutcomeStatusEntity lMSUpdateOutcomeStatusEntity = new LMSUpdateOutcomeStatusEntity();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // A null value is skipped whatever its key, so the matching field stays null
                // instead of nextLong or nextString failing on it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // Keys must match the column names exactly; for any other key the value is
                    // skipped, so unknown fields do not stop the parse.
                    if (Intrinsics.areEqual(key, getCOLUMN_ID())) {
                        lMSUpdateOutcomeStatusEntity.setId(reader.nextLong());
                    } else if (Intrinsics.areEqual(key, getCOLUMN_VALUATION())) {
                        lMSUpdateOutcomeStatusEntity.setValuation(reader.nextLong());
                    } else if (Intrinsics.areEqual(key, getCOLUMN_DESCRIPTION())) {
                        lMSUpdateOutcomeStatusEntity.setDescription(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
            }
            return lMSUpdateOutcomeStatusEntity;
        }

        // Built-in outcome status list, including "Attended".
        public final ByteArrayInputStream getUpdateOutComeJson() {
            // Each call builds a fresh stream over the UTF-8 bytes, so every caller reads from the
            // start. The top-level key equals JSON_UPDATE_OUTCOME_STATUS, and each of the five
            // array elements has the fields ParseFromJsonStream reads.
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = "{\n   \"UpdateOutcomeStatus\": [\n    {\n      \"Valuation\": 0,\n      \"Id\": 1,\n      \"Description\": \"Did not attend\"\n    },{\n      \"Valuation\": 50,\n      \"Id\": 2,\n      \"Description\": \"Incomplete\"\n    },{\n      \"Valuation\": 100,\n      \"Id\": 3,\n      \"Description\": \"Complete\"\n    },{\n      \"Valuation\": 30,\n      \"Id\": 4,\n      \"Description\": \"Exempt\"\n    },{\n      \"Valuation\": 101,\n      \"Id\": 5,\n      \"Description\": \"Attended\"\n    }\n  ]\n}"
                    .getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            return new ByteArrayInputStream(bytes);
        }

        // Built-in outcome status list without "Attended".
        public final ByteArrayInputStream getUpdateOutComeJsonWithoutAttended() {
            // Same shape as getUpdateOutComeJson but with four entries: Id 5 is left out, and
            // Complete comes after Exempt, so a reader that keeps list order sees a different
            // order.
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = "{\n   \"UpdateOutcomeStatus\": [\n    {\n      \"Valuation\": 0,\n      \"Id\": 1,\n      \"Description\": \"Did not attend\"\n    },{\n      \"Valuation\": 50,\n      \"Id\": 2,\n      \"Description\": \"Incomplete\"\n    },{\n      \"Valuation\": 30,\n      \"Id\": 4,\n      \"Description\": \"Exempt\"\n    },{\n      \"Valuation\": 100,\n      \"Id\": 3,\n      \"Description\": \"Complete\"\n    }\n  ]\n}"
                    .getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            return new ByteArrayInputStream(bytes);
        }
    }

    static {
        // The key for the JSON list is the same as the root key of both built-in JSON strings, and
        // the column names are also the JSON field names.
        JSON_UPDATE_OUTCOME_STATUS = "UpdateOutcomeStatus";
        COLUMN_ID = "Id";
        COLUMN_VALUATION = "Valuation";
        COLUMN_DESCRIPTION = "Description";
    }

    /**
     * Reads all three fields from a JSONObject under the same names used by the stream parser and
     * the database columns.
     */
    public LMSUpdateOutcomeStatusEntity(JSONObject json) {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        this.Id = jsonToLong(json, COLUMN_ID);
        this.Valuation = jsonToLong(json, COLUMN_VALUATION);
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
    }
}
