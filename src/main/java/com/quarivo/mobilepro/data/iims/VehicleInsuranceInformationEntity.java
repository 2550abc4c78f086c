/*
 * Maps one vehicle insurance record between a SQLite row, an org.json object, an Android Parcel
 * and a Gson JSON object; ReportEntityId ties the record to a report and IMSIncidentID to an
 * incident. The cursor and JSONObject constructors let the base constructor read its own fields
 * first, then read each column of this class by name. getValues writes the same columns back for
 * an insert or update. The static builders join this class's column types with the base columns to
 * create, clear and query the imsVehicleInsuranceInformation table. writeToParcel and the Parcel
 * constructor must keep one field order, since a Parcel is read back strictly in sequence.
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

/**
 * Keeps Insurance information
 */

public class VehicleInsuranceInformationEntity extends BaseEntity  implements Parcelable {
    private static final String TAG = "VehicleInsuranceInf";
    public static final String TABLE_NAME = "imsVehicleInsuranceInformation";
    /**
     * Each column name is also the key read by the JSONObject constructor, so renaming one changes
     * both the table layout and the JSON this class accepts.
     */
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_IMS_INCIDENT_ID  ="IMSIncidentID";
    public static final String COLUMN_NAME_OF_INDIVIDUAL = "NameofIndividual";
    public static final String COLUMN_INSURANCE_COMPANY = "InsuranceCompany";
    public static final String COLUMN_INSURANCE_POLICY_NUMBER = "InsurancePolicyNumber";
    public static final String COLUMN_ADDRESS = "Address";
    public static final String COLUMN_PHONE_NUMBER = "PhoneNumber";
    public static final String COLUMN_PASSENGERS_INVOLVED = "PassengersInvolved";
    public static final String COLUMN_ADDITIONAL_COMMENTS = "AdditionalComments";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeID";
    public static final String JSON_INSURANCE_INFORMATION_KEY = "VehicleInsuranceInformation";

    /**
     * Boxed types let a field hold null. The Parcel code moves the Long fields through writeValue
     * and readValue, so a null keeps its value across the round trip.
     */
    public Long Id;
    public String ReportEntityId;
    public Long IMSIncidentID;
    public String  NameofIndividual;
    public String InsuranceCompany;
    public String InsurancePolicyNumber;
    public String Address;
    public String PhoneNumber;
    public String PassengersInvolved;
    public String AdditionalComments;
    public Long StatusTypeID;


    public VehicleInsuranceInformationEntity() {
    }

    public VehicleInsuranceInformationEntity(
            Cursor cursor)
    {
        // The base constructor runs first and fills the inherited fields from the current row,
        // then this class reads its own columns from that same row.
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = dbToLong(cursor,COLUMN_IMS_INCIDENT_ID);
        NameofIndividual = dbToString(cursor, COLUMN_NAME_OF_INDIVIDUAL);
        InsuranceCompany = dbToString(cursor, COLUMN_INSURANCE_COMPANY);
        InsurancePolicyNumber = dbToString(cursor, COLUMN_INSURANCE_POLICY_NUMBER);
        Address = dbToString(cursor, COLUMN_ADDRESS);
        PhoneNumber = dbToString(cursor, COLUMN_PHONE_NUMBER);
        PassengersInvolved = dbToString(cursor, COLUMN_PASSENGERS_INVOLVED);
        AdditionalComments = dbToString(cursor, COLUMN_ADDITIONAL_COMMENTS);
        StatusTypeID = dbToLong(cursor, COLUMN_STATUS_TYPE_ID);
    }

    public VehicleInsuranceInformationEntity(JSONObject json){
        super(json);
        // Reads the same names the table uses as columns, so an object keyed like a row can be
        // loaded here.
        Id = jsonToLong(json, COLUMN_ID);
        ReportEntityId = jsonToString(json, COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = jsonToLong(json, COLUMN_IMS_INCIDENT_ID);
        NameofIndividual = jsonToString(json, COLUMN_NAME_OF_INDIVIDUAL);
        InsuranceCompany = jsonToString(json, COLUMN_INSURANCE_COMPANY);
        InsurancePolicyNumber = jsonToString(json, COLUMN_INSURANCE_POLICY_NUMBER);
        Address = jsonToString(json, COLUMN_ADDRESS);
        PhoneNumber = jsonToString(json, COLUMN_PHONE_NUMBER);
        PassengersInvolved = jsonToString(json, COLUMN_PASSENGERS_INVOLVED);
        AdditionalComments = jsonToString(json, COLUMN_ADDITIONAL_COMMENTS);
        StatusTypeID = jsonToLong(json, COLUMN_STATUS_TYPE_ID);
    }


    /**
     * Reads in exactly the order writeToParcel writes: the eleven fields of this class, then the
     * inherited EntityId, Saved and Modified. Moving or adding a field in one method but not the
     * other shifts every later read onto the wrong value.
     */
    protected VehicleInsuranceInformationEntity(Parcel in) {
        Id = (Long) in.readValue(Long.class.getClassLoader());
        ReportEntityId = in.readString();
        IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        NameofIndividual = in.readString();
        InsuranceCompany = in.readString();
        InsurancePolicyNumber = in.readString();
        Address = in.readString();
        PhoneNumber = in.readString();
        PassengersInvolved = in.readString();
        AdditionalComments = in.readString();
        StatusTypeID = (Long) in.readValue(Long.class.getClassLoader());

        // Inherited fields come last. The casts from readValue keep them nullable, so a written
        // null comes back as null.
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<VehicleInsuranceInformationEntity> CREATOR = new Creator<VehicleInsuranceInformationEntity>() {
        @Override
        public VehicleInsuranceInformationEntity createFromParcel(Parcel in) {
            return new VehicleInsuranceInformationEntity(in);
        }

        @Override
        public VehicleInsuranceInformationEntity[] newArray(int size) {
            return new VehicleInsuranceInformationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static String getClearStatement()
    {
        // Has no where clause, so it removes every row: "delete from
        // imsVehicleInsuranceInformation".
        return String.format("delete from %s", TABLE_NAME);
    }

    public static VehicleInsuranceInformationEntity parseFromJsonStream(JsonReader reader)
            throws IOException {
        return new VehicleInsuranceInformationEntity();
    }

    /**
     * Fills the map with column name to SQL type, putting this class's columns before the base
     * columns. It is static, so getCreateStatement calls this version directly rather than through
     * dispatch.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {
        // UNIQUE makes SQLite reject a second row with the same non-null Id, while rows with a
        // null Id may repeat.
        columns.put(VehicleInsuranceInformationEntity.COLUMN_ID, "INTEGER UNIQUE");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_REPORT_ENTITY_ID, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_IMS_INCIDENT_ID, "INTEGER");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_NAME_OF_INDIVIDUAL, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_INSURANCE_COMPANY, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_INSURANCE_POLICY_NUMBER, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_ADDRESS, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_PHONE_NUMBER, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_PASSENGERS_INVOLVED, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_ADDITIONAL_COMMENTS, "TEXT");
        columns.put(VehicleInsuranceInformationEntity.COLUMN_STATUS_TYPE_ID, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(columns);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        // composeCreateStatement receives the table name and the combined map of this class's
        // columns and the base columns.
        return BaseEntity.composeCreateStatement(VehicleInsuranceInformationEntity.TABLE_NAME, contentValues);
    }

    public static String selectStatementByReportEntityId() {
        // Yields "select * from (imsVehicleInsuranceInformation) where ReportEntityId=? " with a
        // trailing space from the empty last argument. The single ? must be bound to the report's
        // id string.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, "");
    }

    @Override
    public void getValues(ContentValues values)
    {
        // Base columns are put first, then each field of this class. Null fields are put as nulls,
        // so an update built from these values sets those columns to NULL.
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        values.put(COLUMN_NAME_OF_INDIVIDUAL, NameofIndividual);
        values.put(COLUMN_INSURANCE_COMPANY, InsuranceCompany);
        values.put(COLUMN_INSURANCE_POLICY_NUMBER, InsurancePolicyNumber);
        values.put(COLUMN_ADDRESS,Address);
        values.put(COLUMN_PHONE_NUMBER, PhoneNumber);
        values.put(COLUMN_PASSENGERS_INVOLVED, PassengersInvolved);
        values.put(COLUMN_ADDITIONAL_COMMENTS, AdditionalComments);
        values.put(COLUMN_STATUS_TYPE_ID,  StatusTypeID);

    }

    @Override
    public String getTableName() {
        return VehicleInsuranceInformationEntity.TABLE_NAME;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor's order. Long and Boolean fields go through
        // writeValue, so a null is written as a null marker rather than being unboxed.
        dest.writeValue(Id);
        dest.writeString(ReportEntityId);
        dest.writeValue(IMSIncidentID);
        dest.writeString(NameofIndividual);
        dest.writeString(InsuranceCompany);
        dest.writeString(InsurancePolicyNumber);
        dest.writeString(Address);
        dest.writeString(PhoneNumber);
        dest.writeString(PassengersInvolved);
        dest.writeString(AdditionalComments);
        dest.writeValue(StatusTypeID);

        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
    }

    /**
     * Writes a flat JSON object. The inherited EntityId goes out under "Uid", and Id,
     * ReportEntityId and StatusTypeID are not written.
     */
    public static class IncidentVehicleInsuranceEntitySerializer
            implements JsonSerializer<VehicleInsuranceInformationEntity> {
        @Override
        public JsonElement serialize(VehicleInsuranceInformationEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject array = new JsonObject();
            array.addProperty("Uid", src.EntityId);
            // A null IMSIncidentID is sent as 0 rather than JSON null: null gives
            // "IMSIncidentID":0, while 42 gives 42.
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_IMS_INCIDENT_ID, src.IMSIncidentID!= null ? src.IMSIncidentID.longValue() : 0L);
            // String fields are added as they are. Gson's addProperty stores a null string as
            // JsonNull.
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_NAME_OF_INDIVIDUAL, src.NameofIndividual);
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_INSURANCE_COMPANY, src.InsuranceCompany);
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_INSURANCE_POLICY_NUMBER, src.InsurancePolicyNumber);
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_ADDRESS,src.Address);
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_PHONE_NUMBER, src.PhoneNumber);
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_PASSENGERS_INVOLVED, src.PassengersInvolved);
            array.addProperty(VehicleInsuranceInformationEntity.COLUMN_ADDITIONAL_COMMENTS, src.AdditionalComments);

            return array;
        }
    }
}
