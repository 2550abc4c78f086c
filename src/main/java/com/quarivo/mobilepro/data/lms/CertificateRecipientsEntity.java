/*
 * Maps rows of a certificate recipients table between SQLite cursors, org.json objects, Gson
 * streaming readers and ContentValues used for writes. Each form carries the same five fields, and
 * the base sync entity handles the shared columns. The JSON keys and the column names are the same
 * constants, so one set of names serves both. The Companion builds SQL text: the create statement
 * from a column-to-type map, a clear statement, delete-by statements, and selects with a ?
 * placeholder that the caller binds. The nested serializer writes the outbound JSON, putting zero
 * in place of a missing Id or recipient setting id.
 */
package com.quarivo.mobilepro.data.lms;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONObject;

public final class CertificateRecipientsEntity extends BaseSyncEntity {
    public static final String TABLE_NAME = "CertificateRecipients";

    public static final String JSON_CERTIFICATION_RECIPIENTS = "CertificateRecipients";

    /**
     * Takes the table, the column and a list that is inserted as given. The caller must pass the
     * brackets, e.g. "(4,7)" gives "delete from CertificateRecipients where EmployeePk NOT IN
     * (4,7)".
     */
    private static final String SQL_STATEMENT_DELETE_WHERE_NOT_IN = "delete from %s where %s NOT IN %s";

    public static final String COLUMN_ID = "Id";

    public static final String COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID = "CertificateSettingEntityId";

    public static final String COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID = "CertificateRecipientSettingId";

    public static final String COLUMN_EMPLOYEE_PK = "EmployeePk";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeId";

    /**
     * Single shared instance through which callers reach the statement builders and the stream
     * parser without an entity.
     */
    public static final Companion Companion = new Companion();

    /**
     * Boxed types let each field be null, which getValues passes on as is and which the serializer
     * checks field by field.
     */
    private Long Id;

    private String CertificateSettingEntityId;
    private Long CertificateRecipientSettingId;
    private Long EmployeePk;
    private Long StatusTypeId;

    public CertificateRecipientsEntity() {
    }

    /**
     * super(cursor) reads the shared sync columns, then the entity's own columns are read by name,
     * so column order in the query does not matter.
     */
    public CertificateRecipientsEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        StatusTypeId = dbToLong(cursor, COLUMN_STATUS_TYPE_ID);
        CertificateRecipientSettingId = dbToLong(cursor, COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID);
        EmployeePk = dbToLong(cursor, COLUMN_EMPLOYEE_PK);
        CertificateSettingEntityId = dbToString(cursor, COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID);
    }

    /**
     * Uses the column-name constants as JSON keys, since the payload and the table share the same
     * names.
     */
    public CertificateRecipientsEntity(JSONObject object) {
        super(object);
        Id = jsonToLong(object, COLUMN_ID);
        StatusTypeId = jsonToLong(object, COLUMN_STATUS_TYPE_ID);
        CertificateRecipientSettingId = jsonToLong(object, COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID);
        EmployeePk = jsonToLong(object, COLUMN_EMPLOYEE_PK);
        CertificateSettingEntityId = jsonToString(object, COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID);
    }

    public final Long getCertificateRecipientSettingId() {
        return CertificateRecipientSettingId;
    }

    public final String getCertificateSettingEntityId() {
        return CertificateSettingEntityId;
    }

    public final Long getEmployeePk() {
        return EmployeePk;
    }

    public final Long getId() {
        return Id;
    }

    public final Long getStatusTypeId() {
        return StatusTypeId;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_STATUS_TYPE_ID, StatusTypeId);
        values.put(COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID, CertificateRecipientSettingId);
        values.put(COLUMN_EMPLOYEE_PK, EmployeePk);
        values.put(COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID, CertificateSettingEntityId);
        super.getValues(values);
    }

    public final void setCertificateRecipientSettingId(Long certificateRecipientSettingId) {
        CertificateRecipientSettingId = certificateRecipientSettingId;
    }

    public final void setCertificateSettingEntityId(String certificateSettingEntityId) {
        CertificateSettingEntityId = certificateSettingEntityId;
    }

    public final void setEmployeePk(Long employeePk) {
        EmployeePk = employeePk;
    }

    public final void setId(Long id) {
        Id = id;
    }

    public final void setStatusTypeId(Long statusTypeId) {
        StatusTypeId = statusTypeId;
    }

    public final static class Companion {
        private Companion() {

        }

        /**
         * Expects the reader to be inside an already opened object and returns when hasNext is
         * false, so the caller handles beginObject and endObject. Intrinsics.checkNotNullParameter
         * throws if reader is null.
         */
        public final CertificateRecipientsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            Intrinsics.checkNotNullParameter(reader, "reader");
            CertificateRecipientsEntity si = new CertificateRecipientsEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is consumed and skipped, so the field keeps its default null and the
                // next nextName call sees a name rather than a value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                if (name != null) {
                    switch (name) {
                        case "EmployeePk":
                            si.setEmployeePk(reader.nextLong());
                            // continue moves straight to the next property, so the base parser is
                            // not called for a name handled here.
                            continue;
                        case "StatusTypeId":
                            si.setStatusTypeId(reader.nextLong());
                            continue;
                        case "Id":
                            si.setId(reader.nextLong());
                            continue;
                        case "CertificateRecipientSettingId":
                            si.setCertificateRecipientSettingId(reader.nextLong());
                            continue;
                        case "CertificateSettingEntityId":
                            si.setCertificateSettingEntityId(reader.nextString());
                            continue;
                        default:
                            // break leaves only the switch, so unknown names reach the base
                            // parser, which is given the name, the entity and the reader to read
                            // that value.
                            break;
                    }
                }
                // Fields not declared here are handled by the base sync entity
                BaseSyncEntity.ParseFromJsonStream(name, si, reader);
            }
            return si;
        }

        /**
         * Doubles each single quote so the value stays inside its SQL literal, e.g. "a'b" becomes
         * 'a''b'.
         */
        public final String deleteCertificateRecipientsByCertificateRecipientSettingId(String certificateRecipientsSettingId) {
            Intrinsics.checkNotNullParameter(certificateRecipientsSettingId, "certificateRecipientsSettingId");
            String format = String.format("delete from %s where %s='%s'", Arrays.copyOf(new Object[]{
                    CertificateRecipientsEntity.TABLE_NAME,
                    CertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID,
                    certificateRecipientsSettingId.replace("'", "''")
            }, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Same quoting as the setting-id delete, but matched on the text
         * CertificateSettingEntityId column.
         */
        public final String deleteCertificateRecipientsByCertificateSettingEntityId(String certificateSettingEntityId) {
            Intrinsics.checkNotNullParameter(certificateSettingEntityId, "certificateSettingEntityId");
            String format = String.format("delete from %s where %s='%s'", Arrays.copyOf(new Object[]{
                    CertificateRecipientsEntity.TABLE_NAME,
                    CertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID,
                    certificateSettingEntityId.replace("'", "''")
            }, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * employeePkList goes into the statement unquoted through
         * SQL_STATEMENT_DELETE_WHERE_NOT_IN, so it must already be a bracketed, comma-separated
         * list.
         */
        public final String deleteCertificateRecipientsNotInEmployeePk(String employeePkList) {
            Intrinsics.checkNotNullParameter(employeePkList, "employeePkList");
            String template = CertificateRecipientsEntity.SQL_STATEMENT_DELETE_WHERE_NOT_IN;
            Object[] formatArgs = {CertificateRecipientsEntity.TABLE_NAME, CertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, employeePkList};
            String statement = String.format(template, Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkNotNullExpressionValue(statement, "format(...)");
            return statement;
        }

        /**
         * Deletes every row of the table, with no condition.
         */
        public final String getClearStatement() {
            String clearStatement = String.format("delete from %s", Arrays.copyOf(
                    new Object[]{CertificateRecipientsEntity.TABLE_NAME}, 1));
            Intrinsics.checkNotNullExpressionValue(clearStatement, "format(...)");
            return clearStatement;
        }

        /**
         * Fills values with column name to SQL type pairs rather than data. Only Id is UNIQUE, and
         * the base sync columns are added after the entity's own.
         */
        public final void getColumnsWithTypeArray(ContentValues values) {
            Intrinsics.checkNotNullParameter(values, "values");
            values.put(CertificateRecipientsEntity.COLUMN_ID, "INTEGER UNIQUE");
            values.put(CertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID, "INTEGER");
            values.put(CertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, "INTEGER");
            values.put(CertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID, "TEXT");
            values.put(CertificateRecipientsEntity.COLUMN_STATUS_TYPE_ID, "INTEGER");
            BaseSyncEntity.getColumnsWithTypeArray(values);
        }

        /**
         * Builds the type map first, because composeCreateStatement reads the column definitions
         * from it.
         */
        public final String getCreateStatement() {
            ContentValues values = new ContentValues();
            getColumnsWithTypeArray(values);
            String createStatement = BaseEntity.composeCreateStatement(CertificateRecipientsEntity.TABLE_NAME, values);
            Intrinsics.checkNotNullExpressionValue(createStatement, "composeCreateStatement(...)");
            return createStatement;
        }

        /**
         * The ? is left for the caller to bind as a selection argument, and only the EmployeePk
         * column is returned.
         */
        public final String getSqlStatementFetchCREmployeePksBasedOnCertificateRecipientSettingId() {
            String format = String.format("select %s from %s where %s=?", Arrays.copyOf(new Object[]{
                    CertificateRecipientsEntity.COLUMN_EMPLOYEE_PK,
                    CertificateRecipientsEntity.TABLE_NAME,
                    CertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID
            }, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        public final String getSqlStatementFetchCREmployeePksBasedOnCertificateSettingEntityId() {
            String format = String.format("select %s from %s where %s=?", Arrays.copyOf(new Object[]{
                    CertificateRecipientsEntity.COLUMN_EMPLOYEE_PK,
                    CertificateRecipientsEntity.TABLE_NAME,
                    CertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID
            }, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Selects every column so that each result row can be passed to the Cursor constructor.
         */
        public final String getSqlStatementFetchCertificateRecipientsBasedOnSettingsEntityId() {
            String format = String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{
                    CertificateRecipientsEntity.TABLE_NAME,
                    CertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID
            }, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }

        /**
         * Matches on CertificateRecipientSettingId but, like the previous query, returns whole
         * recipient rows.
         */
        public final String getSqlStatementFetchCertificateSettingsBasedOnCertificateRecipientSettingId() {
            String format = String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{
                    CertificateRecipientsEntity.TABLE_NAME,
                    CertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID
            }, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            return format;
        }
    }

    /**
     * Gson serializer for the outbound form of a recipient, built by hand from the getters and the
     * base audit fields.
     */
    public final static class CertificateRecipientsSerializer implements JsonSerializer<CertificateRecipientsEntity> {
        @Override
        public JsonElement serialize(CertificateRecipientsEntity src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            Intrinsics.checkNotNullParameter(src, "src");
            Intrinsics.checkNotNullParameter(typeOfSrc, "typeOfSrc");
            Intrinsics.checkNotNullParameter(context, "context");
            JsonObject jsonObject = new JsonObject();

            Long id = src.getId();
            // Id and CertificateRecipientSettingId fall back to 0 when null, while StatusTypeId is
            // left out entirely when null.
            Long zero = Long.valueOf(0L);
            if (id == null) {
                id = zero;
            }
            jsonObject.addProperty(CertificateRecipientsEntity.COLUMN_ID, id);
            if (src.getStatusTypeId() != null) {
                jsonObject.addProperty(CertificateRecipientsEntity.COLUMN_STATUS_TYPE_ID, src.getStatusTypeId());
            }

            Long receipientId = src.getCertificateRecipientSettingId();
            if (receipientId == null) {
                receipientId = zero;
            }
            jsonObject.addProperty(CertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID, receipientId);
            // Gson's addProperty stores a null Long as JsonNull, so EmployeePk is written even
            // when it is absent.
            jsonObject.addProperty(CertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, src.getEmployeePk());
            // Dates are written as text with the base UTC date-time format under the keys
            // CreatedDate and UpdatedDate. A null date becomes a JSON null.
            jsonObject.addProperty("CreatedDate", src.CreatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.CreatedAt) : null);
            jsonObject.addProperty("CreatedBy", src.CreatedBy);
            jsonObject.addProperty("UpdatedDate", src.UpdatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(src.UpdatedAt) : null);
            jsonObject.addProperty("UpdatedBy", src.UpdatedBy);

            return jsonObject;
        }
    }
}
