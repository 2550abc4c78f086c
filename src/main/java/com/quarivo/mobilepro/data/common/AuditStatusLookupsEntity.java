/*
 * Maps one audit status lookup row between a local SQLite table, JSON from the server and Gson
 * output for upload. Rows come in through the Cursor constructor, the org.json constructor or the
 * streaming ParseFromJsonStream parser, and go out through getValues for inserts and through
 * AuditStatusLookupSerializer for uploads. The COLUMN_ constants are both the SQLite column names
 * and the JSON keys, so renaming one changes the schema and the wire format together. Static
 * helpers build the CREATE statement, a full clear and a per-program delete.
 */
package com.quarivo.mobilepro.data.common;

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

import app.core.SecurityProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class AuditStatusLookupsEntity extends BaseSyncEntity {

    public static final String JSON_AUDIT_PROGRAM_VERIFICATION_STATUS_KEY = "ProgramVerficationStatus";


    public static final String TABLE_NAME = "AuditStatusLookup";

    /**
     * Each name is used for the Cursor reads, the ContentValues writes and the table schema, and
     * as the key in both JSON parsers, so the server payload must use the same spelling.
     */
    public static final String COLUMN_STATUS_ID = "Id";
    public static final String COLUMN_ISUPCOMINGSTATUS = "isUpcomingStatus";
    public static final String COLUMN_ISACTIVE = "IsActive";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_AUDIT_PROGRAM_ENTITY_ID = "ProgramUId";
    public static final String COLUMN_SUB_TYPE_DATA_ID = "SubTypeDataId";
    public static final String COLUMN_CANPERFORM = "CanPerform";
    public static final String COLUMN_AUDITLOCATION_ID = "LocationId";
    public static final String COLUMN_SUBTYPE_ID = "SubTypeValueId";
    public static final String COLUMN_SEQUENCE_NO = "Sequence";
    public static final String COLUMN_AUDIT_ID = "AuditId";



    /**
     * Fields are boxed so they can hold null; in ParseFromJsonStream a missing key or a JSON null
     * leaves the field null.
     */
    public String Description;
    public Long StatusId;
    public Boolean isUpcomingStatus, IsActive;
    public Long SequenceNo;
    public Boolean canPerform;
    public Long currentStatusId;
    public Long nextStatusId;

    public String AuditProgramEntityId;
    public Long SubTypeDataId;
    public Long SubTypeValueId;
    public Long LocationId;
    public Long auditId;


    /**
     * Used by ParseFromJsonStream, which fills fields one by one, so every field starts null.
     */
    public AuditStatusLookupsEntity() {
    }

    /**
     * Base columns are read by super first, then each lookup column is read by name from the
     * current cursor row.
     */
    public AuditStatusLookupsEntity(Cursor cursor) {
        super(cursor);
        StatusId = dbToLong(cursor,COLUMN_STATUS_ID);
        isUpcomingStatus = dbToBoolean(cursor,COLUMN_ISUPCOMINGSTATUS);
        IsActive = dbToBoolean(cursor,COLUMN_ISACTIVE);
        Description = dbToString(cursor,COLUMN_DESCRIPTION);
        AuditProgramEntityId = dbToString(cursor,COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        SubTypeDataId = dbToLong(cursor,COLUMN_SUB_TYPE_DATA_ID);
        canPerform = dbToBoolean(cursor,COLUMN_CANPERFORM);
        LocationId = dbToLong(cursor,COLUMN_AUDITLOCATION_ID);
        SubTypeValueId = dbToLong(cursor,COLUMN_SUBTYPE_ID);
        SequenceNo = dbToLong(cursor,COLUMN_SEQUENCE_NO);
        auditId = dbToLong(cursor,COLUMN_AUDIT_ID);
    }

    /**
     * Same mapping as the Cursor constructor, keyed by the same constants because they double as
     * JSON keys.
     */
    public AuditStatusLookupsEntity(JSONObject json) {
        super(json);
        StatusId = jsonToLong(json, COLUMN_STATUS_ID);
        isUpcomingStatus = jsonToBoolean(json, COLUMN_ISUPCOMINGSTATUS);
        IsActive = jsonToBoolean(json, COLUMN_ISACTIVE);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        AuditProgramEntityId = jsonToString(json, COLUMN_AUDIT_PROGRAM_ENTITY_ID);
        SubTypeDataId = jsonToLong(json, COLUMN_SUB_TYPE_DATA_ID);
        canPerform = jsonToBoolean(json, COLUMN_CANPERFORM);
        LocationId = jsonToLong(json, COLUMN_AUDITLOCATION_ID);
        SubTypeValueId = jsonToLong(json, COLUMN_SUBTYPE_ID);
        SequenceNo = jsonToLong(json, COLUMN_SEQUENCE_NO);
        auditId = jsonToLong(json, COLUMN_AUDIT_ID);

    }

    /**
     * Example: an id of a'b yields delete from AuditStatusLookup where ProgramUId='a''b'. A null
     * id is formatted as the text null inside the quotes, so it matches only rows holding that
     * literal text.
     */
    public static String deleteAllStatusesByProgramEntityIdStatement(final String EntityId) {
        // Escape single quotes so the id cannot break out of the SQL literal
        String escapedId = EntityId == null ? null : EntityId.replace("'", "''");
        StringBuilder statement = new StringBuilder();
        statement.append(String.format("delete from %s where %s='%s'", TABLE_NAME,COLUMN_AUDIT_PROGRAM_ENTITY_ID,escapedId));
        return statement.toString();
    }

    /**
     * Expects the reader to be inside an object already, after the caller's beginObject, and
     * returns once hasNext is false without calling endObject, so the caller must close the
     * object. Each known key sets exactly one field.
     */
    public static AuditStatusLookupsEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        AuditStatusLookupsEntity pt = new AuditStatusLookupsEntity();
        while(reader.hasNext()) {
            String name = reader.nextName();
            // Skipping JSON nulls keeps the field at its null default; nextLong or nextBoolean on
            // a NULL token would throw IllegalStateException.
            if(reader.peek()==JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case AuditStatusLookupsEntity.COLUMN_STATUS_ID:
                    pt.StatusId = reader.nextLong();
                    break;
                case AuditStatusLookupsEntity.COLUMN_ISUPCOMINGSTATUS:
                    pt.isUpcomingStatus = reader.nextBoolean();
                    break;
                case AuditStatusLookupsEntity.COLUMN_ISACTIVE:
                    pt.IsActive = reader.nextBoolean();
                    break;
                case AuditStatusLookupsEntity.COLUMN_DESCRIPTION:
                    pt.Description = reader.nextString();
                    break;
                case AuditStatusLookupsEntity.COLUMN_AUDIT_PROGRAM_ENTITY_ID:
                    pt.AuditProgramEntityId = reader.nextString();
                    break;
                case AuditStatusLookupsEntity.COLUMN_SUB_TYPE_DATA_ID:
                    pt.SubTypeDataId = reader.nextLong();
                    break;
                case AuditStatusLookupsEntity.COLUMN_CANPERFORM:
                    pt.canPerform = reader.nextBoolean();
                    break;
                case AuditStatusLookupsEntity.COLUMN_AUDITLOCATION_ID:
                    pt.LocationId = reader.nextLong();
                    break;
                case AuditStatusLookupsEntity.COLUMN_SUBTYPE_ID:
                    pt.SubTypeValueId = reader.nextLong();
                    break;
                case AuditStatusLookupsEntity.COLUMN_SEQUENCE_NO:
                    pt.SequenceNo = reader.nextLong();
                    break;
                case AuditStatusLookupsEntity.COLUMN_AUDIT_ID:
                    pt.auditId = reader.nextLong();
                    break;
                default:
                    // Unrecognised names go to the base-class parser with the same reader; it has
                    // to consume the value, otherwise the next nextName call in this loop meets a
                    // value instead of a name and throws.
                    BaseSyncEntity.ParseFromJsonStream(name,pt, reader);
            }
        }
        return pt;
    }




    /**
     * Builds the upload JSON: ids are added only when non-null, and Description, IsActive,
     * isUpcomingStatus, canPerform and SequenceNo are not written at all.
     */
    public static class AuditStatusLookupSerializer implements JsonSerializer<AuditStatusLookupsEntity> {


        @Override
        public JsonElement serialize(AuditStatusLookupsEntity lookupsEntity, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject resultJson = new JsonObject();
            // Current time is formatted once here for CreatedDate; UpdatedDate reads the clock
            // again further down, so the two can differ by a few milliseconds.
            String updFmt = BaseEntity.getDateFormatWithTimeWithUTC().format(Calendar.getInstance().getTime()).toString();
            if(lookupsEntity.StatusId != null)
                resultJson.addProperty(AuditStatusLookupsEntity.COLUMN_STATUS_ID, lookupsEntity.StatusId.toString());
            if(lookupsEntity.AuditProgramEntityId != null)
                resultJson.addProperty(AuditStatusLookupsEntity.COLUMN_AUDIT_PROGRAM_ENTITY_ID, lookupsEntity.AuditProgramEntityId.toString());
            if(lookupsEntity.auditId != null)
                resultJson.addProperty(AuditStatusLookupsEntity.COLUMN_AUDIT_ID, lookupsEntity.auditId.toString());
            if(lookupsEntity.SubTypeValueId != null)
                resultJson.addProperty(AuditStatusLookupsEntity.COLUMN_SUB_TYPE_DATA_ID, lookupsEntity.SubTypeValueId);
            if(lookupsEntity.LocationId != null)
                resultJson.addProperty(AuditStatusLookupsEntity.COLUMN_AUDITLOCATION_ID, lookupsEntity.LocationId.toString());
//Common
            resultJson.addProperty("CreatedDate",updFmt);
            // toString is called on the current user's Id, so serializing needs a current user
            // with a non-null Id, or a NullPointerException is thrown.
            resultJson.addProperty("CreatedBy",SecurityProvider.getInstance().getCurrentUser().Id.toString());

            DateFormat iso8601Format = BaseEntity.getDateFormatWithTimeWithUTC();
            resultJson.addProperty("UpdatedDate",iso8601Format.format(Calendar.getInstance().getTime()));
            resultJson.addProperty("UpdatedBy",SecurityProvider.getInstance().getCurrentUser().Id.toString());
            // SourceID is always the fixed number 3, added as a numeric property rather than as
            // text.
            resultJson.addProperty("SourceID",3L);
//Common
            resultJson.addProperty("Uid",lookupsEntity.EntityId);


            return resultJson;
        }
    }




    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


    /**
     * Base values are put first; ContentValues keeps the last put for a key, so a subclass column
     * sharing a name with a base column would win. The Boolean fields go into INTEGER columns and
     * are stored by SQLite as 1 or 0.
     */
    @Override
    public void getValues(ContentValues values)
    {
        super.getValues(values);
        values.put(COLUMN_STATUS_ID, StatusId);
        values.put(COLUMN_ISUPCOMINGSTATUS, isUpcomingStatus);
        values.put(COLUMN_ISACTIVE, IsActive);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, AuditProgramEntityId);
        values.put(COLUMN_SUB_TYPE_DATA_ID, SubTypeDataId);
        values.put(COLUMN_CANPERFORM, canPerform);
        values.put(COLUMN_AUDITLOCATION_ID, LocationId);
        values.put(COLUMN_SEQUENCE_NO, SequenceNo);
        values.put(COLUMN_SUBTYPE_ID, SubTypeValueId);
        values.put(COLUMN_AUDIT_ID, auditId);

    }

    /**
     * Column-to-type map consumed by composeCreateStatement. Being static it hides rather than
     * overrides the base method, so getCreateStatement here must call this class's version, which
     * then adds the base sync columns. A new field needs an entry here, in getValues and in both
     * constructors to round-trip.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_STATUS_ID, "INTEGER");
        values.put(COLUMN_ISUPCOMINGSTATUS, "INTEGER");
        values.put(COLUMN_ISACTIVE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_AUDIT_PROGRAM_ENTITY_ID, "TEXT");
        values.put(COLUMN_SUB_TYPE_DATA_ID, "INTEGER");
        values.put(COLUMN_CANPERFORM, "INTEGER");
        values.put(COLUMN_AUDITLOCATION_ID,"INTEGER");
        values.put(COLUMN_SEQUENCE_NO,"INTEGER");
        values.put(COLUMN_SUBTYPE_ID,"INTEGER");
        values.put(COLUMN_AUDIT_ID,"INTEGER");


        BaseSyncEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {

        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);

    }

    /**
     * Removes every row but keeps the table and its schema.
     */
    public static String getClearStatement() {

        return String.format("delete from %s",TABLE_NAME);
    }

}
