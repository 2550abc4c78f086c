/*
 * Maps a small lookup table of certificate setting types, an Id and a Description plus the base
 * columns, from org.json objects, cursors and Gson streams, and writes it back through
 * ContentValues. The Companion exposes the private column names and builds the create and clear
 * SQL. Its stream parser reads only Id and Description and skips every other property, so base
 * fields stay unset on entities parsed that way.
 */
package com.quarivo.mobilepro.data.lms;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public final class CertificateSettingTypesEntity extends BaseEntity {
    /**
     * Column names are private, so code outside this class reads them through the Companion
     * getters.
     */
    private static final String COLUMN_ID = "Id";
    private static final String COLUMN_IS_ACTIVE = "IsActive";
    private static final String COLUMN_DESCRIPTION = "Description";

    public static final String TABLE_NAME = "CertificateSettingTypes";
    public static final String JSON_CERTIFICATION_SETTINGS_TYPES = "CertificateSettingTypes";

    public static final Companion Companion = new Companion();

    private String Description;
    private Long Id;

    public CertificateSettingTypesEntity() {
    }

    /**
     * super(object) reads the base fields first, and then Id and Description are taken from the
     * same keys as the columns.
     */
    public CertificateSettingTypesEntity(JSONObject object) {
        super(object);
        Intrinsics.checkNotNullParameter(object, "object");
        this.Id = jsonToLong(object, COLUMN_ID);
        this.Description = jsonToString(object, COLUMN_DESCRIPTION);
    }

    /**
     * Reads the two columns by name after the base constructor has read its own.
     */
    public CertificateSettingTypesEntity(Cursor cursor) {
        super(cursor);
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public final String getDescription() {
        return Description;
    }

    public final Long getId() {
        return Id;
    }

    @Override // com.quarivo.mobilepro.data.base.BaseEntity
    public String getTableName() {
        return "CertificateSettingTypes";
    }

    @Override // com.quarivo.mobilepro.data.base.BaseEntity
    public void getValues(ContentValues values) {
        Intrinsics.checkNotNullParameter(values, "values");
        super.getValues(values);
        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_DESCRIPTION, this.Description);
    }

    public final void setDescription(String description) {
        this.Description = description;
    }

    public final void setId(Long id) {
        this.Id = id;
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getCOLUMN_DESCRIPTION() {
            return CertificateSettingTypesEntity.COLUMN_DESCRIPTION;
        }

        public final String getCOLUMN_ID() {
            return CertificateSettingTypesEntity.COLUMN_ID;
        }

        public final String getCOLUMN_IS_ACTIVE() {
            return CertificateSettingTypesEntity.COLUMN_IS_ACTIVE;
        }

        /**
         * Expects the reader to be inside an object the caller opened, and stops at its end
         * without calling endObject.
         */
        public final CertificateSettingTypesEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            Intrinsics.checkNotNullParameter(reader, "reader");
            CertificateSettingTypesEntity entity = new CertificateSettingTypesEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    // Null values are consumed so the reader stays aligned on the next name, and
                    // the field remains null.
                    reader.skipValue();
                } else if (Intrinsics.areEqual(name, getCOLUMN_ID())) {
                    entity.setId(Long.valueOf(reader.nextLong()));
                } else if (Intrinsics.areEqual(name, getCOLUMN_DESCRIPTION())) {
                    entity.setDescription(reader.nextString());
                } else {
                    // Unknown names, including base fields, are skipped rather than handed to a
                    // base parser.
                    reader.skipValue();
                }
            }
            return entity;
        }

        /**
         * Removes all rows from the table, with no condition.
         */
        public final String getClearStatement() {
            String t = String.format("delete from %s", Arrays.copyOf(
                    new Object[]{"CertificateSettingTypes"}, 1));
            Intrinsics.checkNotNullExpressionValue(t, "format(...)");
            return t;
        }

        /**
         * Unlike the recipients table, Id here is plain INTEGER with no UNIQUE constraint. The
         * base columns are appended after it.
         */
        protected final void getColumnsWithTypeArray(ContentValues values) {
            Intrinsics.checkNotNullParameter(values, "values");
            values.put(getCOLUMN_ID(), "INTEGER");
            values.put(getCOLUMN_DESCRIPTION(), "TEXT");
            BaseEntity.getColumnsWithTypeArray(values);
        }

        /**
         * The type map has to be filled before composeCreateStatement reads it to build the create
         * statement.
         */
        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            getColumnsWithTypeArray(values);
            String composeCreateStatement = BaseEntity.composeCreateStatement(
                    CertificateSettingTypesEntity.TABLE_NAME, values);
            Intrinsics.checkNotNullExpressionValue(composeCreateStatement, "composeCreateStatement(...)");
            return composeCreateStatement;
        }
    }
}
