/*
 * Maps one property-damage detail record of an incident between four forms: a JSONObject or a
 * database Cursor read through the inherited jsonToX and dbToX helpers, ContentValues rows for the
 * incidentPDDetails table, and an Android Parcel. getColumnsWithTypeArray declares the table
 * columns and getCreateStatement passes them to composeCreateStatement. getValues writes the same
 * column names, so the two must change together. The nested Gson serializer emits a narrower JSON
 * shape and replaces missing numbers with defaults. The static SQL builders only return statement
 * strings, and the caller runs them and binds any placeholders.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class IncidentPDEntity extends BaseEntity implements Parcelable {

    public static final String COLUMN_PD_CAUSE_OTHER = "PDCauseOther";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String TABLE_NAME = "incidentPDDetails";

    public static final String JSON_INCIDENT_PD_KEY = "PropertyDamageDetails";

    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_INCIDENT_INTERNAL_ID = "IncidentInternalID";
    public static final String COLUMN_PD_INCIDENT_TYPE = "PDIncidentTypeID";
    public static final String COLUMN_CHARGEABLE_INCIDENT_YN = "ChargeableIncidentYN";
    public static final String COLUMN_PD_INCIDENT_CAUSE = "PDCauseID";
    public static final String COLUMN_REGULATORY_AGENCY_NOTIFIED_YN = "RegulatoryAgencyNotifiedYN";

    /**
     * Format string used by selectStatementBySubtypeId. Its %d needs an integral argument, and
     * String.format throws on anything else.
     */
    public static final String LIST_BY_PD_INCIDENT_TYPE = "select %s from %s where %s = %d";

    private static final Long NO = 1001L;

    /**
     * Fallback used only by the serializer when ChargeableIncidentYN is null. It is
     * package-private, so other classes in this package can read the same default.
     */
    static Long getDefaultChargeableIncidentYN() {
        return NO;
    }

    private static final String TAG = "IncidentPDEntity";

    public String ReportEntityId;
    public Long IMSIncidentID;
    public String IncidentInternalID;
    public Long PDIncidentType;
    public Long ChargeableIncidentYN;
    public Long PDIncidentCause;
    /**
     * Stays 0 only for entities built with the no-arg constructor. Every other constructor
     * overwrites it with the value read from its source.
     */
    public Long RegulatoryAgencyNotifiedYN = 0L;
    public String PDCauseOther;

    public IncidentPDEntity() {
        super();
    }

    public IncidentPDEntity(JSONObject json) {
        super(json);
        // Each key read here is a column constant, so a JSON object that uses the database column
        // names maps field for field onto this entity.
        ReportEntityId = jsonToString(json, IncidentPDEntity.COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = jsonToLong(json, IncidentPDEntity.COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = jsonToString(json, IncidentPDEntity.COLUMN_INCIDENT_INTERNAL_ID);
        PDIncidentType = jsonToLong(json, IncidentPDEntity.COLUMN_PD_INCIDENT_TYPE);
        ChargeableIncidentYN = jsonToLong(json, IncidentPDEntity.COLUMN_CHARGEABLE_INCIDENT_YN);
        PDIncidentCause = jsonToLong(json, IncidentPDEntity.COLUMN_PD_INCIDENT_CAUSE);
        PDCauseOther = jsonToString(json, IncidentPDEntity.COLUMN_PD_CAUSE_OTHER);
        RegulatoryAgencyNotifiedYN = jsonToLong(json, IncidentPDEntity.COLUMN_REGULATORY_AGENCY_NOTIFIED_YN);
    }

    public IncidentPDEntity(Cursor cursor) {
        super(cursor);
        ReportEntityId = dbToString(cursor, IncidentPDEntity.COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = dbToLong(cursor, IncidentPDEntity.COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = dbToString(cursor, IncidentPDEntity.COLUMN_INCIDENT_INTERNAL_ID);
        PDIncidentType = dbToLong(cursor, IncidentPDEntity.COLUMN_PD_INCIDENT_TYPE);
        ChargeableIncidentYN = dbToLong(cursor, IncidentPDEntity.COLUMN_CHARGEABLE_INCIDENT_YN);
        PDIncidentCause = dbToLong(cursor, IncidentPDEntity.COLUMN_PD_INCIDENT_CAUSE);
        PDCauseOther = dbToString(cursor, IncidentPDEntity.COLUMN_PD_CAUSE_OTHER);
        RegulatoryAgencyNotifiedYN = dbToLong(cursor, IncidentPDEntity.COLUMN_REGULATORY_AGENCY_NOTIFIED_YN);
    }

    /**
     * Fills a map from column name to SQLite type for this table, then lets BaseEntity add its own
     * columns. ContentValues keeps the last put for each key, so a base column with the same name
     * would replace the type set here.
     */
    protected static void getColumnsWithTypeArray(final ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        values.put(COLUMN_INCIDENT_INTERNAL_ID, "TEXT");
        values.put(COLUMN_PD_INCIDENT_TYPE, "INTEGER");
        values.put(COLUMN_CHARGEABLE_INCIDENT_YN, "INTEGER");
        values.put(COLUMN_PD_INCIDENT_CAUSE, "INTEGER");
        values.put(COLUMN_PD_CAUSE_OTHER, "TEXT");
        values.put(COLUMN_REGULATORY_AGENCY_NOTIFIED_YN, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The trailing %s is filled with an empty string, giving "select * from (incidentPDDetails)
     * where ReportEntityId=? ". The caller binds one ReportEntityId argument.
     */
    public static String selectStatementByReportEntityId() {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, "");
    }

    /**
     * Example: subTypeId 7 gives "select ReportEntityId from incidentPDDetails where
     * PDIncidentTypeID = 7". The value is inlined, so no arguments are bound.
     */
    public static String selectStatementBySubtypeId(long subTypeId) {
        return String.format(LIST_BY_PD_INCIDENT_TYPE, COLUMN_REPORT_ENTITY_ID, TABLE_NAME, COLUMN_PD_INCIDENT_TYPE, subTypeId);
    }

    public static IncidentPDEntity parseFromJsonStream(JsonReader jsonReader) throws IOException {
        IncidentPDEntity incidentPDEntity = new IncidentPDEntity();

        return incidentPDEntity;

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {
        // Base columns go in first and the own columns follow, so the own values win for any
        // shared key.
        super.getValues(values);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        values.put(COLUMN_INCIDENT_INTERNAL_ID, IncidentInternalID);
        values.put(COLUMN_PD_INCIDENT_TYPE, PDIncidentType);
        values.put(COLUMN_CHARGEABLE_INCIDENT_YN, ChargeableIncidentYN);
        values.put(COLUMN_PD_INCIDENT_CAUSE, PDIncidentCause);
        values.put(COLUMN_PD_CAUSE_OTHER, PDCauseOther);
        values.put(COLUMN_REGULATORY_AGENCY_NOTIFIED_YN, RegulatoryAgencyNotifiedYN);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable. Android looks up this field by name and rebuilds entities from a
     * Parcel through the protected Parcel constructor.
     */
    public static final Creator<IncidentPDEntity> CREATOR = new Creator<IncidentPDEntity>() {
        @Override
        public IncidentPDEntity createFromParcel(Parcel in) {
            return new IncidentPDEntity(in);
        }

        @Override
        public IncidentPDEntity[] newArray(int size) {
            return new IncidentPDEntity[size];
        }
    };

    /**
     * The write order is a contract with the Parcel constructor: its eleven values must be read
     * back in exactly this sequence, or each field receives its neighbour's data. Longs and
     * Booleans go through writeValue so that a null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ReportEntityId);
        dest.writeValue(IMSIncidentID);
        dest.writeString(IncidentInternalID);
        dest.writeValue(PDIncidentType);
        dest.writeValue(ChargeableIncidentYN);
        dest.writeValue(PDIncidentCause);
        dest.writeString(PDCauseOther);
        dest.writeValue(RegulatoryAgencyNotifiedYN);
        // The inherited EntityId, Saved and Modified are written last, so the rebuilt entity keeps
        // its identity and its Saved and Modified state.
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
    }

    protected IncidentPDEntity(Parcel in) {
        ReportEntityId = in.readString();
        // readValue gives back null where null was written, so the cast to Long keeps missing
        // values as null.
        IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        IncidentInternalID = in.readString();
        PDIncidentType = (Long) in.readValue(Long.class.getClassLoader());
        ChargeableIncidentYN = (Long) in.readValue(Long.class.getClassLoader());
        PDIncidentCause = (Long) in.readValue(Long.class.getClassLoader());
        PDCauseOther = in.readString();
        RegulatoryAgencyNotifiedYN = (Long) in.readValue(Long.class.getClassLoader());
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Builds the upload JSON by hand. EntityId is sent under "Uid", while ReportEntityId and
     * IncidentInternalID are not sent at all.
     */
    public static class IncidentPDEntitySerializer implements JsonSerializer<IncidentPDEntity> {
        @Override
        public JsonElement serialize(IncidentPDEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Uid", src.EntityId);
            // A null IMSIncidentID, PDIncidentType or PDIncidentCause is sent as 0. For example, a
            // record with only PDIncidentType 3 set yields IMSIncidentID 0, PDIncidentTypeID 3 and
            // PDCauseID 0.
            jsonObject.addProperty(COLUMN_IMS_INCIDENT_ID, (src.IMSIncidentID != null) ? src.IMSIncidentID : 0);
            jsonObject.addProperty(COLUMN_PD_INCIDENT_TYPE, (src.PDIncidentType != null) ? src.PDIncidentType : 0);
            // Unlike the other ids, a null ChargeableIncidentYN falls back to
            // getDefaultChargeableIncidentYN, which gives 1001 rather than 0.
            jsonObject.addProperty(COLUMN_CHARGEABLE_INCIDENT_YN, (src.ChargeableIncidentYN != null) ? src.ChargeableIncidentYN : getDefaultChargeableIncidentYN());
            jsonObject.addProperty(COLUMN_PD_INCIDENT_CAUSE, (src.PDIncidentCause != null) ? src.PDIncidentCause : 0);
            // These two properties are added with no fallback, so a null value here is passed
            // straight to Gson's addProperty.
            jsonObject.addProperty(COLUMN_PD_CAUSE_OTHER,src.PDCauseOther);
            jsonObject.addProperty(COLUMN_REGULATORY_AGENCY_NOTIFIED_YN,src.RegulatoryAgencyNotifiedYN);
            return jsonObject;
        }
    }
}
