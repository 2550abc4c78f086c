/*
 * Maps one certificate-setting row (outcome, recipient type and an other-recipients email) between
 * a SQLite Cursor row, a JSON object or stream, and a Gson JsonObject for sending. The
 * constructors and getValues handle the four own fields and leave the inherited sync columns to
 * BaseSyncEntity, and the stream parser hands it any name it does not recognise. The shared
 * Companion builds SQL text: the create statement, selects with ? placeholders, and deletes and
 * updates that embed values as quoted literals after doubling single quotes. Two of these
 * statements filter on an EntityId column that is not among this class's own columns.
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

public final class MyTrainingCertificateSettingsEntity extends BaseSyncEntity {
    /**
     * Template taking the table name and then two column/value pairs. Each value goes inside
     * single quotes, so callers pass values already escaped.
     */
    private static final String CLEAR_SQL_STATEMENT_BY_TWO_FITLER = "delete from %s where %s='%s' and %s='%s' ";
    public static final String COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID = "CertificateRecipientTypeId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_OTHERS_EMIAL_ID = "OthersEmailId";
    public static final String COLUMN_OUTCOME_ID = "OutComeId";
    public static final Companion Companion = new Companion();
    public static final String JSON_CERTIFICATION_SETTINGS = "CertificateSettings";
    public static final String TABLE_NAME = "MyTrainingCertificateSettingsEntity";
    /**
     * Template arguments are the table, the column to set and its value, and then one filter
     * column and its value.
     */
    private static final String UPDATE_SQL_STATEMENT_WITH_ONE_FILTERS = "update %s set %s='%s' where %s='%s'";
    /**
     * Same as above with a second AND filter, so it takes seven arguments in that order.
     */
    private static final String UPDATE_SQL_STATEMENT_WITH_TWO_FILTERS = "update %s set %s='%s' where %s='%s' AND %s='%s'";
    /**
     * Boxed fields start as null; the serializer turns only a null Id into 0.
     */
    private Long CertificateRecipientTypeId;
    private Long Id;
    private String OthersEmailId;
    private Long OutComeId;

    public static final class MyTrainingCertificateSettingsSerializer implements JsonSerializer<MyTrainingCertificateSettingsEntity> {
        @Override
        public JsonElement serialize(MyTrainingCertificateSettingsEntity myTrainingCertificateSettingsEntity, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject jsonObject = new JsonObject();
            BaseEntity.getDateFormatWithTime();
            // A null Id is sent as 0, so the "Id" key is always present.
            Long id = myTrainingCertificateSettingsEntity.getId();
            if (id == null) {
                id = 0L;
            }
            jsonObject.addProperty("Id", id);
            // OthersEmailId is left out of the object when it is null.
            if (myTrainingCertificateSettingsEntity.getOthersEmailId() != null) {
                jsonObject.addProperty("OthersEmailId", myTrainingCertificateSettingsEntity.getOthersEmailId());
            }
            // OutComeId and CertificateRecipientTypeId are written as they are; a null becomes a
            // JSON null.
            jsonObject.addProperty("OutComeId", myTrainingCertificateSettingsEntity.getOutComeId());
            jsonObject.addProperty("CertificateRecipientTypeId", myTrainingCertificateSettingsEntity.getCertificateRecipientTypeId());
            Date createdAt = myTrainingCertificateSettingsEntity.CreatedAt;
            jsonObject.addProperty("CreatedDate", createdAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(myTrainingCertificateSettingsEntity.CreatedAt) : null);
            jsonObject.addProperty("CreatedBy", myTrainingCertificateSettingsEntity.CreatedBy);
            Date updatedAt = myTrainingCertificateSettingsEntity.UpdatedAt;
            jsonObject.addProperty("UpdatedDate", updatedAt != null ? BaseEntity.getDateFormatWithTimeWithUTC().format(myTrainingCertificateSettingsEntity.UpdatedAt) : null);
            jsonObject.addProperty("UpdatedBy", myTrainingCertificateSettingsEntity.UpdatedBy);
            return jsonObject;
        }
    }

    public MyTrainingCertificateSettingsEntity() {
    }

    public MyTrainingCertificateSettingsEntity(Cursor cursor) {
        super(cursor);
        // Reads the inherited columns through super, then reads each own column by a literal name
        // equal to its constant.
        this.Id = dbToLong(cursor, "Id");
        this.OthersEmailId = dbToString(cursor, "OthersEmailId");
        this.OutComeId = dbToLong(cursor, "OutComeId");
        this.CertificateRecipientTypeId = dbToLong(cursor, "CertificateRecipientTypeId");
    }

    public MyTrainingCertificateSettingsEntity(JSONObject json) {
        super(json);
        // JSON keys are the same strings as the column names.
        this.Id = jsonToLong(json, "Id");
        this.OthersEmailId = jsonToString(json, "OthersEmailId");
        this.OutComeId = jsonToLong(json, "OutComeId");
        this.CertificateRecipientTypeId = jsonToLong(json, "CertificateRecipientTypeId");
    }

    public final Long getCertificateRecipientTypeId() {
        return this.CertificateRecipientTypeId;
    }

    public final Long getId() {
        return this.Id;
    }

    public final String getOthersEmailId() {
        return this.OthersEmailId;
    }

    public final Long getOutComeId() {
        return this.OutComeId;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        // Puts the four own columns, then lets super add the inherited ones into the same
        // ContentValues.
        contentValues.put("Id", this.Id);
        contentValues.put(COLUMN_OTHERS_EMIAL_ID, this.OthersEmailId);
        contentValues.put(COLUMN_OUTCOME_ID, this.OutComeId);
        contentValues.put(COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID, this.CertificateRecipientTypeId);
        super.getValues(contentValues);
    }

    public final void setCertificateRecipientTypeId(Long certificateRecipientTypeId) {
        this.CertificateRecipientTypeId = certificateRecipientTypeId;
    }

    public final void setId(Long id) {
        this.Id = id;
    }

    public final void setOthersEmailId(String othersEmailId) {
        this.OthersEmailId = othersEmailId;
    }

    public final void setOutComeId(Long outComeId) {
        this.OutComeId = outComeId;
    }

    public static final class Companion {
        private Companion() {
        }

        // Doubles single quotes so a value stays inside its quoted SQL literal.
        private static String escapeSqlLiteral(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        /**
         * Same contract as the recipients parser: the caller opens the JSON object before this
         * call and closes it afterwards.
         */
        public final MyTrainingCertificateSettingsEntity ParseFromJsonStream(JsonReader jsonReader) throws IOException {
            MyTrainingCertificateSettingsEntity myTrainingCertificateSettingsEntity = new MyTrainingCertificateSettingsEntity();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                // A JSON null is consumed and skipped, leaving that field null.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.skipValue();
                } else if (nextName != null) {
                    // Dispatch on the property name's hash before comparing the string itself.
                    int hashCode = nextName.hashCode();
                    // Every hash match is still confirmed with equals, so a different name with
                    // the same hash falls through to the base parser.
                    if (hashCode != -1933759753) {
                        if (hashCode != -1492697900) {
                            if (hashCode != -1409380339) {
                                if (hashCode == 2363 && nextName.equals("Id")) {
                                    myTrainingCertificateSettingsEntity.setId(jsonReader.nextLong());
                                    continue;
                                }
                            } else if (nextName.equals("OutComeId")) {
                                myTrainingCertificateSettingsEntity.setOutComeId(jsonReader.nextLong());
                                continue;
                            }
                        } else if (nextName.equals(MyTrainingCertificateSettingsEntity.COLUMN_OTHERS_EMIAL_ID)) {
                            myTrainingCertificateSettingsEntity.setOthersEmailId(jsonReader.nextString());
                            continue;
                        }
                    } else if (nextName.equals(MyTrainingCertificateSettingsEntity.COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID)) {
                        myTrainingCertificateSettingsEntity.setCertificateRecipientTypeId(jsonReader.nextLong());
                        continue;
                    }
                    // Names not matched above, including hash matches that fail equals, go to
                    // BaseSyncEntity's parser.
                    BaseSyncEntity.ParseFromJsonStream(nextName, myTrainingCertificateSettingsEntity, jsonReader);
                } else {
                    BaseSyncEntity.ParseFromJsonStream(nextName, myTrainingCertificateSettingsEntity, jsonReader);
                }
            }
            return myTrainingCertificateSettingsEntity;
        }

        public final String deleteCertificateSettingByOutComeIdCertificateRecipientTypeId(String outComeId, String certificateRecipientTypeId) {
            // For example ("5","2") gives: delete from MyTrainingCertificateSettingsEntity where
            // OutComeId='5' and CertificateRecipientTypeId='2', with a trailing space.
            return String.format(MyTrainingCertificateSettingsEntity.CLEAR_SQL_STATEMENT_BY_TWO_FITLER, Arrays.copyOf(new Object[]{MyTrainingCertificateSettingsEntity.TABLE_NAME, MyTrainingCertificateSettingsEntity.COLUMN_OUTCOME_ID, escapeSqlLiteral(outComeId), MyTrainingCertificateSettingsEntity.COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID, escapeSqlLiteral(certificateRecipientTypeId)}, 5));
        }

        public final String getClearStatement() {
            // Deletes every row in the table.
            return String.format("delete from %s", Arrays.copyOf(new Object[]{MyTrainingCertificateSettingsEntity.TABLE_NAME}, 1));
        }

        public final void getColumnsWithTypeArray(ContentValues contentValues) {
            // Id is marked INTEGER UNIQUE; the inherited columns are added after the own ones.
            contentValues.put("Id", "INTEGER UNIQUE");
            contentValues.put(MyTrainingCertificateSettingsEntity.COLUMN_OTHERS_EMIAL_ID, "TEXT");
            contentValues.put(MyTrainingCertificateSettingsEntity.COLUMN_OUTCOME_ID, "INTEGER");
            contentValues.put(MyTrainingCertificateSettingsEntity.COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID, "INTEGER");
            BaseSyncEntity.getColumnsWithTypeArray(contentValues);
        }

        public final String getCreateStatement() {
            // Starts from a fresh ContentValues so that only this table's columns reach
            // composeCreateStatement.
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            return BaseEntity.composeCreateStatement(MyTrainingCertificateSettingsEntity.TABLE_NAME, contentValues);
        }

        public final String getSqlStatementFetchCertificateSettingsBasedOnOutComeId() {
            // The caller binds the outcome id to the single ?.
            return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{MyTrainingCertificateSettingsEntity.TABLE_NAME, MyTrainingCertificateSettingsEntity.COLUMN_OUTCOME_ID}, 2));
        }

        public final String getSqlStatementFetchCertificateSettingsBasedOnOutComeIdCertRecipientTypeId() {
            // The two ? placeholders are bound in order: the outcome id first, then the recipient
            // type id.
            return String.format("select * from %s where %s=? and %s=?", Arrays.copyOf(new Object[]{MyTrainingCertificateSettingsEntity.TABLE_NAME, MyTrainingCertificateSettingsEntity.COLUMN_OUTCOME_ID, MyTrainingCertificateSettingsEntity.COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID}, 3));
        }

        public final String sqlStatementFetchCSEntityIdsBasedOnOutcomeId() {
            // Arguments fill the template in order: the selected EntityId, the table, then
            // CertificateRecipientTypeId for the first ? and OutComeId inside "in (?)". That
            // single ? takes one bound value, not a list.
            return String.format("select %s from %s where %s =? and  %s in (?)", Arrays.copyOf(new Object[]{"EntityId", MyTrainingCertificateSettingsEntity.TABLE_NAME, MyTrainingCertificateSettingsEntity.COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID, MyTrainingCertificateSettingsEntity.COLUMN_OUTCOME_ID}, 4));
        }

        public final String sqlStatementToUpdateEmailIdBasedOnEntityIdAndRecipientSettingsEntityId(String emailId, String entityId, String crTypeId) {
            // Sets OthersEmailId on rows that match both EntityId and CertificateRecipientTypeId.
            // Each value is escaped, so an email of o'k is written as 'o''k'.
            return String.format(MyTrainingCertificateSettingsEntity.UPDATE_SQL_STATEMENT_WITH_TWO_FILTERS, Arrays.copyOf(new Object[]{MyTrainingCertificateSettingsEntity.TABLE_NAME, MyTrainingCertificateSettingsEntity.COLUMN_OTHERS_EMIAL_ID, escapeSqlLiteral(emailId), "EntityId", escapeSqlLiteral(entityId), MyTrainingCertificateSettingsEntity.COLUMN_CERTIFICATE_RECIPIENT_TYPE_ID, escapeSqlLiteral(crTypeId)}, 7));
        }

        public final String sqlStatementToUpdateEmailIdBasedOnId(String emailId, String id) {
            // Sets OthersEmailId on the row whose Id equals the escaped, quoted id.
            return String.format(MyTrainingCertificateSettingsEntity.UPDATE_SQL_STATEMENT_WITH_ONE_FILTERS, Arrays.copyOf(new Object[]{MyTrainingCertificateSettingsEntity.TABLE_NAME, MyTrainingCertificateSettingsEntity.COLUMN_OTHERS_EMIAL_ID, escapeSqlLiteral(emailId), "Id", escapeSqlLiteral(id)}, 5));
        }
    }
}
