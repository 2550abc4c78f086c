/*
 * Maps one certificate-recipient row between three forms: a SQLite row read through a Cursor, a
 * JSON object or streamed JSON, and a Gson JsonObject built for sending. Each constructor and
 * getValues handles the five own fields and leaves the inherited sync fields to BaseSyncEntity.
 * ParseFromJsonStream likewise hands BaseSyncEntity any property name it does not recognise. The
 * shared Companion builds the SQL text for this table: the create statement, selects that take a
 * bound ? parameter, and deletes whose values are escaped into quoted literals or rebuilt into an
 * IN list before formatting.
 */
package com.quarivo.mobilepro.data.lms;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseSyncEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public final class MyTrainingCertificateRecipientsEntity extends BaseSyncEntity {
    /**
     * The column name constants also serve as JSON keys: the JSON constructor reads the same names
     * that the Cursor constructor and getValues use.
     */
    public static final String COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID = "CertificateRecipientSettingId";
    public static final String COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID = "CertificateSettingEntityId";
    public static final String COLUMN_EMPLOYEE_PK = "EmployeePk";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeId";
    /**
     * Single shared instance through which callers reach the SQL builders and the stream parser.
     */
    public static final Companion Companion = new Companion();
    public static final String JSON_CERTIFICATION_RECIPIENTS = "CertificateRecipients";
    private static final String SQL_STATEMENT_DELETE_WHERE_NOT_IN = "delete from %s where %s NOT IN %s";
    public static final String TABLE_NAME = "MyTrainingCertificateRecipientsEntity";
    /**
     * All five fields are boxed and start as null. getValues stores a null as a NULL column, while
     * the serializer turns a null Id or CertificateRecipientSettingId into 0.
     */
    private Long CertificateRecipientSettingId;
    private String CertificateSettingEntityId;
    private Long EmployeePk;
    private Long Id;
    private Long StatusTypeId;

    /**
     * Builds the outgoing JSON form. CertificateSettingEntityId is never written here, although it
     * is stored in the table.
     */
    public static final class MyTrainingCertificateRecipientsSerializer implements JsonSerializer<MyTrainingCertificateRecipientsEntity> {
        @Override
        public JsonElement serialize(MyTrainingCertificateRecipientsEntity myTrainingCertificateRecipientsEntity, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject jsonObject = new JsonObject();
            Long id = myTrainingCertificateRecipientsEntity.getId();
            // A missing Id is sent as 0 rather than left out, so the "Id" key is always present;
            // an entity never saved serializes as "Id":0.
            if (id == null) {
                id = 0L;
            }
            jsonObject.addProperty("Id", id);
            // Unlike Id, StatusTypeId is left out of the object entirely when it is null.
            if (myTrainingCertificateRecipientsEntity.getStatusTypeId() != null) {
                jsonObject.addProperty("StatusTypeId", myTrainingCertificateRecipientsEntity.getStatusTypeId());
            }
            Long certificateRecipientSettingId = myTrainingCertificateRecipientsEntity.getCertificateRecipientSettingId();
            if (certificateRecipientSettingId == null) {
                certificateRecipientSettingId = 0L;
            }
            jsonObject.addProperty("CertificateRecipientSettingId", certificateRecipientSettingId);
            // EmployeePk gets no default: Gson's addProperty with a null Number adds a JSON null.
            jsonObject.addProperty("EmployeePk", myTrainingCertificateRecipientsEntity.getEmployeePk());
            Date createdAt = myTrainingCertificateRecipientsEntity.CreatedAt;
            // Dates go through the UTC date-time format from BaseEntity. A null date takes the
            // other branch and becomes a JSON null, as does a null CreatedBy or UpdatedBy.
            jsonObject.addProperty("CreatedDate", createdAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(myTrainingCertificateRecipientsEntity.CreatedAt) : null);
            jsonObject.addProperty("CreatedBy", myTrainingCertificateRecipientsEntity.CreatedBy);
            Date updatedAt = myTrainingCertificateRecipientsEntity.UpdatedAt;
            jsonObject.addProperty("UpdatedDate", updatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(myTrainingCertificateRecipientsEntity.UpdatedAt) : null);
            jsonObject.addProperty("UpdatedBy", myTrainingCertificateRecipientsEntity.UpdatedBy);
            return jsonObject;
        }
    }

    /**
     * No-argument form used by ParseFromJsonStream, which then fills the fields through the
     * setters.
     */
    public MyTrainingCertificateRecipientsEntity() {
    }

    /**
     * Reads the inherited columns through super first, then this entity's five columns under the
     * same names that getValues writes.
     */
    public MyTrainingCertificateRecipientsEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.StatusTypeId = dbToLong(cursor, COLUMN_STATUS_TYPE_ID);
        this.CertificateRecipientSettingId = dbToLong(cursor, COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID);
        this.EmployeePk = dbToLong(cursor, COLUMN_EMPLOYEE_PK);
        this.CertificateSettingEntityId = dbToString(cursor, COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID);
    }

    /**
     * JSON keys match the column names exactly, so a server object with a key "Id" fills the Id
     * field.
     */
    public MyTrainingCertificateRecipientsEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, COLUMN_ID);
        this.StatusTypeId = jsonToLong(json, COLUMN_STATUS_TYPE_ID);
        this.CertificateRecipientSettingId = jsonToLong(json, COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID);
        this.EmployeePk = jsonToLong(json, COLUMN_EMPLOYEE_PK);
        this.CertificateSettingEntityId = jsonToString(json, COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID);
    }

    public final Long getCertificateRecipientSettingId() {
        return this.CertificateRecipientSettingId;
    }

    public final String getCertificateSettingEntityId() {
        return this.CertificateSettingEntityId;
    }

    public final Long getEmployeePk() {
        return this.EmployeePk;
    }

    public final Long getId() {
        return this.Id;
    }

    public final Long getStatusTypeId() {
        return this.StatusTypeId;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        // Puts the five own columns first, then lets super add the inherited ones into the same
        // ContentValues.
        contentValues.put(COLUMN_ID, this.Id);
        contentValues.put(COLUMN_STATUS_TYPE_ID, this.StatusTypeId);
        contentValues.put(COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID, this.CertificateRecipientSettingId);
        contentValues.put(COLUMN_EMPLOYEE_PK, this.EmployeePk);
        contentValues.put(COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID, this.CertificateSettingEntityId);
        super.getValues(contentValues);
    }

    public final void setCertificateRecipientSettingId(Long certificateRecipientSettingId) {
        this.CertificateRecipientSettingId = certificateRecipientSettingId;
    }

    public final void setCertificateSettingEntityId(String certificateSettingEntityId) {
        this.CertificateSettingEntityId = certificateSettingEntityId;
    }

    public final void setEmployeePk(Long employeePk) {
        this.EmployeePk = employeePk;
    }

    public final void setId(Long id) {
        this.Id = id;
    }

    public final void setStatusTypeId(Long statusTypeId) {
        this.StatusTypeId = statusTypeId;
    }

    /**
     * Holds the static-style helpers: SQL builders, the create-statement column map, and the
     * stream parser.
     */
    public static final class Companion {
        private Companion() {
        }

        // Doubles single quotes so a value stays inside its quoted SQL literal.
        private static String escapeSqlLiteral(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        // Rebuilds a "(a,b,...)" list so that each item is an integer or a quoted SQL literal.
        private static String toSqlInList(String list) {
            // A null list comes back as null, which String.format in
            // deleteCertificateRecipientsNotInEmployeePk then renders as the text null.
            if (list == null) {
                return null;
            }
            // Worked example: " (5, '7',x'y) " is trimmed and stripped of its parentheses. Items
            // "5" and "'7'" become 5 and 7, and "x'y" becomes 'x''y', which gives "(5,7,'x''y')".
            String body = list.trim();
            // Outer parentheses are optional: a bare "1,2" is treated the same as "(1,2)".
            if (body.startsWith("(") && body.endsWith(")")) {
                body = body.substring(1, body.length() - 1);
            }
            StringBuilder builder = new StringBuilder("(");
            // A blank body skips the loop and yields the empty list "()".
            if (!body.trim().isEmpty()) {
                String[] items = body.split(",");
                for (int i = 0; i < items.length; i++) {
                    String item = items[i].trim();
                    // Quotes already around an item are removed and doubled quotes collapsed
                    // before escaping again, so input that is already quoted is not escaped twice.
                    if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                        item = item.substring(1, item.length() - 1).replace("''", "'");
                    }
                    if (i > 0) {
                        builder.append(',');
                    }
                    // Only an optional minus sign followed by digits passes unquoted; values like
                    // "1.5" or "+3" are quoted as text.
                    if (item.matches("-?\\d+")) {
                        builder.append(item);
                    } else {
                        builder.append('\'').append(escapeSqlLiteral(item)).append('\'');
                    }
                }
            }
            return builder.append(')').toString();
        }

        public final MyTrainingCertificateRecipientsEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {
            MyTrainingCertificateRecipientsEntity myTrainingCertificateRecipientsEntity = new MyTrainingCertificateRecipientsEntity();
            // Neither beginObject nor endObject is called here, so the caller opens the object
            // before this call and closes it afterwards.
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                // A JSON null is consumed and skipped, so that field keeps its default null.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.skipValue();
                } else if (nextName != null) {
                    switch (nextName) {
                        case "EmployeePk":
                            myTrainingCertificateRecipientsEntity.setEmployeePk(jsonReader.nextLong());
                            // continue moves on to the next property and skips the BaseSyncEntity
                            // fallback below.
                            continue;
                        case "StatusTypeId":
                            myTrainingCertificateRecipientsEntity.setStatusTypeId(jsonReader.nextLong());
                            continue;
                        case "Id":
                            myTrainingCertificateRecipientsEntity.setId(jsonReader.nextLong());
                            continue;
                        case "CertificateRecipientSettingId":
                            myTrainingCertificateRecipientsEntity.setCertificateRecipientSettingId(jsonReader.nextLong());
                            continue;
                        case "CertificateSettingEntityId":
                            myTrainingCertificateRecipientsEntity.setCertificateSettingEntityId(jsonReader.nextString());
                            continue;
                    }
                    // Any name not matched above goes to BaseSyncEntity's parser, which handles
                    // the value for that property.
                    BaseSyncEntity.ParseFromJsonStream(nextName, myTrainingCertificateRecipientsEntity, jsonReader);
                } else {
                    BaseSyncEntity.ParseFromJsonStream(nextName, myTrainingCertificateRecipientsEntity, jsonReader);
                }
            }
            return myTrainingCertificateRecipientsEntity;
        }

        public final String deleteCertificateRecipientsByCertificateRecipientSettingId(String certificateRecipientSettingId) {
            // The value is escaped and wrapped in quotes; for example "12" gives: delete from
            // MyTrainingCertificateRecipientsEntity where CertificateRecipientSettingId='12'.
            return String.format("delete from %s where %s='%s'", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID, escapeSqlLiteral(certificateRecipientSettingId)}, 3));
        }

        public final String deleteCertificateRecipientsByCertificateSettingEntityId(String certificateSettingEntityId) {
            return String.format("delete from %s where %s='%s'", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID, escapeSqlLiteral(certificateSettingEntityId)}, 3));
        }

        public final String deleteCertificateRecipientsNotInEmployeePk(String list) {
            // For example "(3,4)" gives: delete from ... where EmployeePk NOT IN (3,4). There is
            // no other filter, so rows for every setting whose EmployeePk is not in the list are
            // removed.
            return String.format("delete from %s where %s NOT IN %s", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, toSqlInList(list)}, 3));
        }

        public final String getClearStatement() {
            // Deletes every row in the table.
            return String.format("delete from %s", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.TABLE_NAME}, 1));
        }

        /**
         * Fills column name to SQL type pairs, with Id marked INTEGER UNIQUE, then adds the
         * inherited columns through BaseSyncEntity.
         */
        public final void getColumnsWithTypeArray(ContentValues contentValues) {
            contentValues.put(MyTrainingCertificateRecipientsEntity.COLUMN_ID, "INTEGER UNIQUE");
            contentValues.put(MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID, "INTEGER");
            contentValues.put(MyTrainingCertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, "INTEGER");
            contentValues.put(MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID, "TEXT");
            contentValues.put(MyTrainingCertificateRecipientsEntity.COLUMN_STATUS_TYPE_ID, "INTEGER");
            BaseSyncEntity.getColumnsWithTypeArray(contentValues);
        }

        public final String getCreateStatement() {
            // Starts from a fresh ContentValues so that only this table's columns reach
            // composeCreateStatement.
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            return BaseEntity.composeCreateStatement(MyTrainingCertificateRecipientsEntity.TABLE_NAME, contentValues);
        }

        public final String getSqlStatementFetchCREmployeePksBasedOnCertificateRecipientSettingId() {
            // Selects only EmployeePk; the caller binds the CertificateRecipientSettingId value to
            // the ?.
            return String.format("select %s from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID}, 3));
        }

        public final String getSqlStatementFetchCREmployeePksBasedOnCertificateSettingEntityId() {
            // Same as above, but the ? is bound to a CertificateSettingEntityId.
            return String.format("select %s from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.COLUMN_EMPLOYEE_PK, MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID}, 3));
        }

        public final String getSqlStatementFetchCertificateRecipientsBasedOnSettingsEntityId() {
            // select * returns full rows, suitable for the Cursor constructor; the caller binds
            // the ? to the setting entity id.
            return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_SETTINGS_ENTITY_ID}, 2));
        }

        public final String getSqlStatementFetchCertificateSettingsBasedOnCertificateRecipientSettingId() {
            return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingCertificateRecipientsEntity.TABLE_NAME, MyTrainingCertificateRecipientsEntity.COLUMN_CERTIFICATE_RECEIPIENT_SETTINGS_ID}, 2));
        }
    }
}
