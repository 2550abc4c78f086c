/*
 * Converts one vehicle record of an incident between four forms. The first is a server JSON
 * object, read by one constructor. The second is a SQLite row in the incidentVehicle table: its
 * schema, the ContentValues write and the cursor constructor. The third is an Android Parcel, and
 * the fourth is outgoing Gson JSON built by the nested serializer. Each scalar field is paired
 * with a name constant that serves as both the JSON key and the column name, so the JSON, cursor
 * and ContentValues paths line up by name. The traffic and weather child lists travel through the
 * Parcel, and only the entity lists go through the serializer; neither is part of the row. The
 * Parcel write and read methods must list their values in the same order.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.JsonArray;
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fields such as EntityId, Saved and Modified and the helpers jsonToString, dbToLong, dateToDB and
 * dateWithoutTimeToJSON are not declared here, so they come from BaseEntity or above. Parcelable
 * lets a whole vehicle, child lists included, be passed in a Bundle or Intent.
 */
public class IncidentVehicleEntity extends BaseEntity implements Parcelable {
    public static final String TABLE_NAME = "incidentVehicle";
    private static final String TAG = "IncidentVehicleEntity";
    public static final String JSON_INCIDENT_VEHICLE_KEY = "VehicleDetails";

    /**
     * Has no COLUMN_ prefix, but it is used exactly like the other constants: as a JSON key, a
     * column name and a serializer key.
     */
    public static final String VEHICLE_INCIDENT_TYPE_ID= "VehicleIncidentTypeID";

    /**
     * Each of these strings is both the SQLite column name and the JSON key. Changing one alters
     * the table schema and the format read from and sent to the server at the same time.
     */
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_INCIDENT_INTERNAL_ID = "IncidentInternalID";
    public static final String COLUMN_VEHICLE_CLAIM_YN = "VehicleClaimYN";
    public static final String COLUMN_CLAIM_STATUS = "ClaimStatus";
    /**
     * These two columns get a place in the schema from getColumnsWithTypeArray but have no
     * matching field, so this class neither reads nor writes them.
     */
    public static final String COLUMN_SHOW_VEHICLE_CLAIM_YN = "ShowVehicleClaimYN";
    public static final String COLUMN_SUBMIT_VEHICLE_CLAIM_YN = "SubmitVehicleClaimYN";
    public static final String COLUMN_WEIGHT_OF_VEHICLE_ID = "WeightofVehicleID";
    public static final String COLUMN_EMP_CONDITION_ID = "EmpConditionID";
    public static final String COLUMN_COMMERCIAL_DRIVER_LICENSE_HOLDER_YN = "CommercialDriverLicenseHolderYN";
    public static final String COLUMN_COMMERCIAL_DRIVER_LICENSE_TYPE_ID = "CommercialDriverLicenseTypeID";
    public static final String COLUMN_DRIVER_LICENSE_NUMBER = "DriverLicenseNumber";
    public static final String COLUMN_STATE_OF_LICENSE_ID = "StateofLicenseID";
    public static final String COLUMN_DATE_OF_EXPIRATION = "DateofExpiration";
    public static final String COLUMN_OWNERSHIP_ID = "OwnershipID";
    public static final String COLUMN_INCIDENT_TYPE_CAUSE_ID = "IncidentTypeCauseID";
    public static final String COLUMN_VEHICLE_NUMBER_ID = "VehicleNumberID";
    public static final String COLUMN_YEAR_OF_VEHICLE = "YearofVehicle";
    public static final String COLUMN_MAKE_OF_VEHICLE = "MakeofVehicle";
    public static final String COLUMN_MODEL_OF_VEHICLE = "ModelofVehicle";
    public static final String COLUMN_VIN_NUMBER = "VINNumber";
    public static final String COLUMN_LICENSE_TAG_NUMBER = "LicenseTagNumber";

    public static final String COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID = "StateofLicensePlateTagID";
    public static final String COLUMN_TRAILER = "Trailer";
    public static final String COLUMN_MODEL_OF_TRAILER = "ModelofTrailer";
    public static final String COLUMN_DAMAGE_TO_COMPANY_VEHICLE_YN = "DamagetoCompanyVehicleYN";
    public static final String COLUMN_DESCRIBE_DAMAGE_TO_VEHICLE = "DescribeDamagetoVehicle";
    public static final String COLUMN_VEHICLE_TOWED_YN = "VehicleTowedYN";
    public static final String COLUMN_DESCRIBE_WHO_TOWED_VEHICLE = "DescribeWhoTowedVehicle";
    public static final String COLUMN_VEHICLE_ADDRESS = "VehicleAddress";
    public static final String COLUMN_VEHICLE_CITY = "VehicleCity";
    public static final String COLUMN_VEHICLE_STATE = "VehicleState";
    public static final String COLUMN_CONSTRUCTION_ZONE_YN = "ConstructionZoneYN";
    public static final String COLUMN_NO_OF_VEHICLES = "NoofVehicles";
    public static final String COLUMN_LOSWEEKS = "LOSWeeks";
    /**
     * The value is "LOSYears", and every path below pairs this constant with the LOSYears field.
     */
    public static final String COLUMN_CLOSYEARS = "LOSYears";

    /**
     * Five %s slots, filled in order: table, column to set, new value, key column, key value.
     * Values are spliced in as quoted literals rather than bound as arguments, which is why
     * updatevehicleClaimStatusStatement escapes them first.
     */
    public static final String UPDATE_VEHICLE_CLAIM_STATUS_STATEMENT = "update %s set %s='%s' where %s='%s'";
    // Deleting a vehicle also deletes its traffic and weather condition rows
    public static final String CREATE_TRIGGER_INCIDENT_VEHICLE_ON_DELETE =
            "create trigger if not exists incidentvehicledelete after delete on " + TABLE_NAME + " for each row " +
                    "begin " +
                        "delete from " + "imsTrafficConditions" + " where " + "ReportEntityId" + "=old.EntityId;" +
                        "delete from " + "imsWeatherConditions" + " where " + "ReportEntityId" + "=old.EntityId;" +
                    "end";

    /**
     * A ClaimStatus value that callers can pass to updatevehicleClaimStatusStatement.
     */
    public static final String CLAIM_STATUS_SUBMITTED = "Submitted";

    /**
     * These lists start empty rather than null, so callers can add to them directly. The Parcel
     * constructor replaces them with the lists it reads back.
     */
    public ArrayList<TrafficConditionsEntity> trafficConditions = new ArrayList<>();
    public ArrayList<WeatherConditionsEntity> weatherConditions = new ArrayList<>();

    /**
     * The filter column for selectStatementByReportEntityId and
     * clearSQLStatementForIMSVehicleByEntityId, so all vehicles sharing one value are read or
     * deleted together.
     */
    public String ReportEntityId;
    /**
     * Numeric fields are boxed Longs so that null can mean "not set". The Parcel path uses
     * writeValue and readValue to keep that null, while the serializer turns it into 0. Fields
     * ending in YN are stored in INTEGER columns like the ids.
     */
    public Long IMSIncidentID;
    public String IncidentInternalID;
    public Long VehicleClaimYN;
    public String ClaimStatus;
    public Long WeightofVehicleID;
    public Long EmpConditionID;
    public Long CommercialDriverLicenseHolderYN;
    public Long CommercialDriverLicenseTypeID;
    public String DriverLicenseNumber;
    public Long StateofLicenseID;
    /**
     * The only Date field. It is stored with dateToDB in a REAL column, written to the Parcel as
     * epoch milliseconds with -1 for null, and sent to the server through dateWithoutTimeToJSON.
     */
    public Date DateofExpiration;
    public Long OwnershipID;
    public Long IncidentTypeCauseID;
    public Long VehicleNumberID;
    public Long YearofVehicle;
    public String MakeofVehicle;
    public String ModelofVehicle;
    public String VINNumber;
    public String LicenseTagNumber;
    public Long StateofLicensePlateTagID;
    public String Trailer;
    public String ModelofTrailer;
    public Long DamagetoCompanyVehicleYN;
    public String DescribeDamagetoVehicle;
    public Long VehicleTowedYN;
    public String DescribeWhoTowedVehicle;
    public String VehicleAddress;
    public String VehicleCity;
    public String VehicleState;
    public Long ConstructionZoneYN;
    public Long NoofVehicles;
    /**
     * Both are strings in every form. The serializer sends an empty string in place of null.
     */
    public String LOSWeeks;
    public String LOSYears;
    public Long VehicleIncidentTypeID;

    /**
     * Leaves every scalar field null and all four lists empty. It is the instance
     * parseFromJsonStream returns.
     */
    public IncidentVehicleEntity() {

    }

    /**
     * super(incidentVehicle) fills the inherited fields first. Each field then reads the key named
     * by its constant through the inherited jsonTo helpers, so what a missing or null key yields
     * is decided by those helpers. The four lists stay empty.
     */
    public IncidentVehicleEntity(JSONObject incidentVehicle) {
        super(incidentVehicle);

        ReportEntityId = jsonToString(incidentVehicle, COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = jsonToLong(incidentVehicle, COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = jsonToString(incidentVehicle, COLUMN_INCIDENT_INTERNAL_ID);
        VehicleClaimYN = jsonToLong(incidentVehicle, COLUMN_VEHICLE_CLAIM_YN);
        ClaimStatus = jsonToString(incidentVehicle, COLUMN_CLAIM_STATUS);
        WeightofVehicleID = jsonToLong(incidentVehicle, COLUMN_WEIGHT_OF_VEHICLE_ID);
        EmpConditionID = jsonToLong(incidentVehicle, COLUMN_EMP_CONDITION_ID);

        CommercialDriverLicenseHolderYN = jsonToLong(incidentVehicle, COLUMN_COMMERCIAL_DRIVER_LICENSE_HOLDER_YN);
        CommercialDriverLicenseTypeID = jsonToLong(incidentVehicle, COLUMN_COMMERCIAL_DRIVER_LICENSE_TYPE_ID);
        DriverLicenseNumber = jsonToString(incidentVehicle, COLUMN_DRIVER_LICENSE_NUMBER);
        StateofLicenseID = jsonToLong(incidentVehicle, COLUMN_STATE_OF_LICENSE_ID);
        DateofExpiration = jsonToDate(incidentVehicle, COLUMN_DATE_OF_EXPIRATION);
        OwnershipID = jsonToLong(incidentVehicle, COLUMN_OWNERSHIP_ID);
        IncidentTypeCauseID = jsonToLong(incidentVehicle, COLUMN_INCIDENT_TYPE_CAUSE_ID);
        VehicleNumberID = jsonToLong(incidentVehicle, COLUMN_VEHICLE_NUMBER_ID);
        YearofVehicle = jsonToLong(incidentVehicle, COLUMN_YEAR_OF_VEHICLE);
        MakeofVehicle = jsonToString(incidentVehicle, COLUMN_MAKE_OF_VEHICLE);
        ModelofVehicle = jsonToString(incidentVehicle, COLUMN_MODEL_OF_VEHICLE);
        VINNumber = jsonToString(incidentVehicle, COLUMN_VIN_NUMBER);
        LicenseTagNumber = jsonToString(incidentVehicle, COLUMN_LICENSE_TAG_NUMBER);
        StateofLicensePlateTagID = jsonToLong(incidentVehicle, COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID);
        Trailer = jsonToString(incidentVehicle, COLUMN_TRAILER);
        ModelofTrailer = jsonToString(incidentVehicle, COLUMN_MODEL_OF_TRAILER);
        DamagetoCompanyVehicleYN = jsonToLong(incidentVehicle, COLUMN_DAMAGE_TO_COMPANY_VEHICLE_YN);
        DescribeDamagetoVehicle = jsonToString(incidentVehicle, COLUMN_DESCRIBE_DAMAGE_TO_VEHICLE);
        VehicleTowedYN = jsonToLong(incidentVehicle, COLUMN_VEHICLE_TOWED_YN);
        DescribeWhoTowedVehicle = jsonToString(incidentVehicle, COLUMN_DESCRIBE_WHO_TOWED_VEHICLE);
        VehicleAddress = jsonToString(incidentVehicle, COLUMN_VEHICLE_ADDRESS);
        VehicleCity = jsonToString(incidentVehicle, COLUMN_VEHICLE_CITY);
        VehicleState = jsonToString(incidentVehicle, COLUMN_VEHICLE_STATE);
        ConstructionZoneYN = jsonToLong(incidentVehicle, COLUMN_CONSTRUCTION_ZONE_YN);
        NoofVehicles = jsonToLong(incidentVehicle, COLUMN_NO_OF_VEHICLES);
        LOSWeeks = jsonToString(incidentVehicle, COLUMN_LOSWEEKS);
        LOSYears = jsonToString(incidentVehicle, COLUMN_CLOSYEARS);
        VehicleIncidentTypeID = jsonToLong(incidentVehicle, VEHICLE_INCIDENT_TYPE_ID);
    }

    /**
     * Mirrors the JSON constructor for a cursor already positioned on a row of this table.
     * super(cursor) reads the inherited columns, and each helper is given its column name. The
     * child lists are not loaded here and stay empty.
     */
    public IncidentVehicleEntity(Cursor cursor) {
        super(cursor);

        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        IMSIncidentID = dbToLong(cursor, COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = dbToString(cursor, COLUMN_INCIDENT_INTERNAL_ID);
        VehicleClaimYN = dbToLong(cursor, COLUMN_VEHICLE_CLAIM_YN);
        ClaimStatus = dbToString(cursor, COLUMN_CLAIM_STATUS);
        WeightofVehicleID = dbToLong(cursor, COLUMN_WEIGHT_OF_VEHICLE_ID);
        EmpConditionID = dbToLong(cursor, COLUMN_EMP_CONDITION_ID);

        CommercialDriverLicenseHolderYN = dbToLong(cursor, COLUMN_COMMERCIAL_DRIVER_LICENSE_HOLDER_YN);
        CommercialDriverLicenseTypeID = dbToLong(cursor, COLUMN_COMMERCIAL_DRIVER_LICENSE_TYPE_ID);
        DriverLicenseNumber = dbToString(cursor, COLUMN_DRIVER_LICENSE_NUMBER);
        StateofLicenseID = dbToLong(cursor, COLUMN_STATE_OF_LICENSE_ID);
        DateofExpiration = dbToDate(cursor, COLUMN_DATE_OF_EXPIRATION);
        OwnershipID = dbToLong(cursor, COLUMN_OWNERSHIP_ID);
        IncidentTypeCauseID = dbToLong(cursor, COLUMN_INCIDENT_TYPE_CAUSE_ID);
        VehicleNumberID = dbToLong(cursor, COLUMN_VEHICLE_NUMBER_ID);
        YearofVehicle = dbToLong(cursor, COLUMN_YEAR_OF_VEHICLE);
        MakeofVehicle = dbToString(cursor, COLUMN_MAKE_OF_VEHICLE);
        ModelofVehicle = dbToString(cursor, COLUMN_MODEL_OF_VEHICLE);
        VINNumber = dbToString(cursor, COLUMN_VIN_NUMBER);
        LicenseTagNumber = dbToString(cursor, COLUMN_LICENSE_TAG_NUMBER);
        StateofLicensePlateTagID = dbToLong(cursor, COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID);
        Trailer = dbToString(cursor, COLUMN_TRAILER);
        ModelofTrailer = dbToString(cursor, COLUMN_MODEL_OF_TRAILER);
        DamagetoCompanyVehicleYN = dbToLong(cursor, COLUMN_DAMAGE_TO_COMPANY_VEHICLE_YN);
        DescribeDamagetoVehicle = dbToString(cursor, COLUMN_DESCRIBE_DAMAGE_TO_VEHICLE);
        VehicleTowedYN = dbToLong(cursor, COLUMN_VEHICLE_TOWED_YN);
        DescribeWhoTowedVehicle = dbToString(cursor, COLUMN_DESCRIBE_WHO_TOWED_VEHICLE);
        VehicleAddress = dbToString(cursor, COLUMN_VEHICLE_ADDRESS);
        VehicleCity = dbToString(cursor, COLUMN_VEHICLE_CITY);
        VehicleState = dbToString(cursor, COLUMN_VEHICLE_STATE);
        ConstructionZoneYN = dbToLong(cursor, COLUMN_CONSTRUCTION_ZONE_YN);
        NoofVehicles = dbToLong(cursor, COLUMN_NO_OF_VEHICLES);
        LOSWeeks = dbToString(cursor, COLUMN_LOSWEEKS);
        LOSYears = dbToString(cursor, COLUMN_CLOSYEARS);
        VehicleIncidentTypeID = dbToLong(cursor, VEHICLE_INCIDENT_TYPE_ID);
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A field added to one method
     * must be added at the same position in the other, or every later value is read into the wrong
     * field. No super(Parcel) is called, so the inherited EntityId, Saved and Modified are
     * restored by hand further down.
     */
    protected IncidentVehicleEntity(Parcel in) {
        ReportEntityId = in.readString();
        // A null written by writeValue reads back as null, so the cast to Long is safe for an
        // unset id; readString does the same for strings.
        IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        IncidentInternalID = in.readString();
        VehicleClaimYN = (Long) in.readValue(Long.class.getClassLoader());
        ClaimStatus = in.readString();
        WeightofVehicleID = (Long) in.readValue(Long.class.getClassLoader());
        EmpConditionID = (Long) in.readValue(Long.class.getClassLoader());

        CommercialDriverLicenseHolderYN = (Long) in.readValue(Long.class.getClassLoader());
        CommercialDriverLicenseTypeID = (Long) in.readValue(Long.class.getClassLoader());
        DriverLicenseNumber = in.readString();
        StateofLicenseID = (Long) in.readValue(Long.class.getClassLoader());
        // -1 marks a missing expiration date
        long tmpDateofExpiration = in.readLong();
        // Example: a written value of 1000 becomes new Date(1000), and -1 becomes null.
        DateofExpiration = tmpDateofExpiration == -1 ? null : new Date(tmpDateofExpiration);
        OwnershipID = (Long) in.readValue(Long.class.getClassLoader());
        IncidentTypeCauseID = (Long) in.readValue(Long.class.getClassLoader());
        VehicleNumberID = (Long) in.readValue(Long.class.getClassLoader());
        YearofVehicle = (Long) in.readValue(Long.class.getClassLoader());
        MakeofVehicle = in.readString();
        ModelofVehicle = in.readString();
        VINNumber = in.readString();
        LicenseTagNumber = in.readString();
        StateofLicensePlateTagID = (Long) in.readValue(Long.class.getClassLoader());
        Trailer = in.readString();
        ModelofTrailer = in.readString();
        DamagetoCompanyVehicleYN = (Long) in.readValue(Long.class.getClassLoader());
        DescribeDamagetoVehicle = in.readString();
        VehicleTowedYN = (Long) in.readValue(Long.class.getClassLoader());
        DescribeWhoTowedVehicle = in.readString();
        VehicleAddress = in.readString();
        VehicleCity = in.readString();
        VehicleState = in.readString();
        ConstructionZoneYN = (Long) in.readValue(Long.class.getClassLoader());
        NoofVehicles = (Long) in.readValue(Long.class.getClassLoader());
        // Each list is rebuilt with its element type's CREATOR and must be read in the same order
        // it was written: traffic first, then weather.
        trafficConditions = in.createTypedArrayList(TrafficConditionsEntity.CREATOR);
        weatherConditions = in.createTypedArrayList(WeatherConditionsEntity.CREATOR);
        // The inherited base fields sit here, between the child lists and LOSWeeks, matching their
        // spot in writeToParcel.
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        LOSWeeks = in.readString();
        LOSYears = in.readString();
        VehicleIncidentTypeID = (Long) in.readValue(Long.class.getClassLoader());
        // createStringArrayList pairs with writeStringList. These two string lists are the last
        // values in the Parcel.
        weatherConditionsArray = in.createStringArrayList();
        trafficRoadConditions = in.createStringArrayList();
    }

    public static IncidentVehicleEntity parseFromJsonStream(JsonReader jsonReader) throws IOException {
        return new IncidentVehicleEntity();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Removes every vehicle row with no WHERE clause. Where the delete trigger exists it fires for
     * each row, so the linked traffic and weather rows are removed as well.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Fills a map from column name to SQLite type, then appends the base columns through
     * BaseEntity's static method. Because it is static, it hides the base method rather than
     * overriding it, so calls here must name BaseEntity explicitly. getCreateStatement is the
     * caller.
     */
    protected static void getColumnsWithTypeArray(ContentValues columns) {

        columns.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        columns.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        columns.put(COLUMN_INCIDENT_INTERNAL_ID, "TEXT");
        columns.put(COLUMN_VEHICLE_CLAIM_YN, "INTEGER");
        columns.put(COLUMN_CLAIM_STATUS, "TEXT");
        columns.put(COLUMN_WEIGHT_OF_VEHICLE_ID, "INTEGER");
        columns.put(COLUMN_EMP_CONDITION_ID, "INTEGER");
        columns.put(COLUMN_COMMERCIAL_DRIVER_LICENSE_HOLDER_YN, "INTEGER");
        columns.put(COLUMN_COMMERCIAL_DRIVER_LICENSE_TYPE_ID, "INTEGER");
        columns.put(COLUMN_DRIVER_LICENSE_NUMBER, "TEXT");
        columns.put(COLUMN_STATE_OF_LICENSE_ID, "INTEGER");
        // The date column is declared REAL. getValues writes it through dateToDB, and the cursor
        // constructor reads it with dbToDate.
        columns.put(COLUMN_DATE_OF_EXPIRATION, "REAL");
        columns.put(COLUMN_OWNERSHIP_ID, "INTEGER");
        columns.put(COLUMN_INCIDENT_TYPE_CAUSE_ID, "INTEGER");
        columns.put(COLUMN_VEHICLE_NUMBER_ID, "INTEGER");
        columns.put(COLUMN_YEAR_OF_VEHICLE, "INTEGER");
        columns.put(COLUMN_MAKE_OF_VEHICLE, "TEXT");
        columns.put(COLUMN_MODEL_OF_VEHICLE, "TEXT");
        columns.put(COLUMN_VIN_NUMBER, "TEXT");
        columns.put(COLUMN_LICENSE_TAG_NUMBER, "TEXT");
        columns.put(COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID, "INTEGER");
        columns.put(COLUMN_TRAILER, "TEXT");
        columns.put(COLUMN_MODEL_OF_TRAILER, "TEXT");
        columns.put(COLUMN_DAMAGE_TO_COMPANY_VEHICLE_YN, "INTEGER");
        columns.put(COLUMN_DESCRIBE_DAMAGE_TO_VEHICLE, "TEXT");
        columns.put(COLUMN_VEHICLE_TOWED_YN, "INTEGER");
        columns.put(COLUMN_DESCRIBE_WHO_TOWED_VEHICLE, "TEXT");
        columns.put(COLUMN_VEHICLE_ADDRESS, "TEXT");
        columns.put(COLUMN_VEHICLE_CITY, "TEXT");
        columns.put(COLUMN_VEHICLE_STATE, "TEXT");
        columns.put(COLUMN_CONSTRUCTION_ZONE_YN, "INTEGER");
        columns.put(COLUMN_NO_OF_VEHICLES, "INTEGER");
        columns.put(COLUMN_SHOW_VEHICLE_CLAIM_YN, "INTEGER");
        columns.put(COLUMN_SUBMIT_VEHICLE_CLAIM_YN, "INTEGER");
        columns.put(COLUMN_LOSWEEKS, "TEXT");
        columns.put(COLUMN_CLOSYEARS, "TEXT");
        columns.put(VEHICLE_INCIDENT_TYPE_ID, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(columns);
    }

    /**
     * Builds the CREATE TABLE text from the column map. The delete trigger is a separate constant
     * and is not part of this statement, so it has to be run on its own.
     */
    public static String getCreateStatement() {

        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * super.getValues adds the base columns first, then each field is put under its column name. A
     * null field is stored as SQL NULL. The child lists and the Show/Submit claim columns are not
     * written.
     */
    @Override
    public void getValues(ContentValues values) {

        super.getValues(values);

        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        values.put(COLUMN_INCIDENT_INTERNAL_ID, IncidentInternalID);
        values.put(COLUMN_VEHICLE_CLAIM_YN, VehicleClaimYN);
        values.put(COLUMN_CLAIM_STATUS, ClaimStatus);
        values.put(COLUMN_WEIGHT_OF_VEHICLE_ID, WeightofVehicleID);
        values.put(COLUMN_EMP_CONDITION_ID, EmpConditionID);
        values.put(COLUMN_COMMERCIAL_DRIVER_LICENSE_HOLDER_YN, CommercialDriverLicenseHolderYN);
        values.put(COLUMN_COMMERCIAL_DRIVER_LICENSE_TYPE_ID, CommercialDriverLicenseTypeID);
        values.put(COLUMN_DRIVER_LICENSE_NUMBER, DriverLicenseNumber);
        values.put(COLUMN_STATE_OF_LICENSE_ID, StateofLicenseID);
        // The Date is converted by dateToDB, matching the REAL column type and the dbToDate read.
        values.put(COLUMN_DATE_OF_EXPIRATION, dateToDB(DateofExpiration));
        values.put(COLUMN_OWNERSHIP_ID, OwnershipID);
        values.put(COLUMN_INCIDENT_TYPE_CAUSE_ID, IncidentTypeCauseID);
        values.put(COLUMN_VEHICLE_NUMBER_ID, VehicleNumberID);
        values.put(COLUMN_YEAR_OF_VEHICLE, YearofVehicle);
        values.put(COLUMN_MAKE_OF_VEHICLE, MakeofVehicle);
        values.put(COLUMN_MODEL_OF_VEHICLE, ModelofVehicle);
        values.put(COLUMN_VIN_NUMBER, VINNumber);
        values.put(COLUMN_LICENSE_TAG_NUMBER, LicenseTagNumber);
        values.put(COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID, StateofLicensePlateTagID);
        values.put(COLUMN_TRAILER, Trailer);
        values.put(COLUMN_MODEL_OF_TRAILER, ModelofTrailer);
        values.put(COLUMN_DAMAGE_TO_COMPANY_VEHICLE_YN, DamagetoCompanyVehicleYN);
        values.put(COLUMN_DESCRIBE_DAMAGE_TO_VEHICLE, DescribeDamagetoVehicle);
        values.put(COLUMN_VEHICLE_TOWED_YN, VehicleTowedYN);
        values.put(COLUMN_DESCRIBE_WHO_TOWED_VEHICLE, DescribeWhoTowedVehicle);
        values.put(COLUMN_VEHICLE_ADDRESS, VehicleAddress);
        values.put(COLUMN_VEHICLE_CITY, VehicleCity);
        values.put(COLUMN_VEHICLE_STATE, VehicleState);
        values.put(COLUMN_CONSTRUCTION_ZONE_YN, ConstructionZoneYN);
        values.put(COLUMN_NO_OF_VEHICLES, NoofVehicles);
        values.put(COLUMN_LOSWEEKS, LOSWeeks);
        values.put(COLUMN_CLOSYEARS, LOSYears);
        values.put(VEHICLE_INCIDENT_TYPE_ID, VehicleIncidentTypeID);
    }

    /**
     * The statement has exactly one ? placeholder, so the caller must bind one ReportEntityId. The
     * empty third argument leaves a trailing space: "select * from (incidentVehicle) where
     * ReportEntityId=? ".
     */
    public static String selectStatementByReportEntityId() {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, "");
    }

    /**
     * Deletes every vehicle with the bound ReportEntityId. Where the trigger exists, each deleted
     * row also clears its condition rows.
     */
    public static String clearSQLStatementForIMSVehicleByEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Sets ClaimStatus in memory and returns the SQL that would store it for this row, keyed by
     * the inherited EntityId. Nothing here touches the database; the caller must execute the
     * string. Example: value "Submitted" with EntityId "a'b" gives update incidentVehicle set
     * ClaimStatus='Submitted' where EntityId='a''b'.
     */
    public String updatevehicleClaimStatusStatement(String value) {
        ClaimStatus = value;
        // Single quotes are doubled so the values stay inside their SQL string literals
        String escapedValue = value != null ? value.replace("'", "''") : null;
        String escapedEntityId = EntityId != null ? EntityId.replace("'", "''") : null;
        return String.format(UPDATE_VEHICLE_CLAIM_STATUS_STATEMENT, TABLE_NAME, COLUMN_CLAIM_STATUS, escapedValue, "EntityId", escapedEntityId);
    }

    /**
     * These string lists go only through the Parcel; they are not in the row or the serializer
     * output.
     */
    public ArrayList<String> weatherConditionsArray = new ArrayList<>();
    public ArrayList<String> trafficRoadConditions = new ArrayList<>();

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the contract the Parcel constructor reads against. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ReportEntityId);
        dest.writeValue(this.IMSIncidentID);
        dest.writeString(this.IncidentInternalID);
        dest.writeValue(this.VehicleClaimYN);
        dest.writeString(this.ClaimStatus);
        dest.writeValue(this.WeightofVehicleID);
        dest.writeValue(this.EmpConditionID);

        dest.writeValue(this.CommercialDriverLicenseHolderYN);
        dest.writeValue(this.CommercialDriverLicenseTypeID);
        dest.writeString(this.DriverLicenseNumber);
        dest.writeValue(this.StateofLicenseID);
        // writeLong cannot carry null, so a missing date is written as -1, and the reader maps -1
        // back to null.
        dest.writeLong(this.DateofExpiration != null ? this.DateofExpiration.getTime() : -1);
        dest.writeValue(this.OwnershipID);
        dest.writeValue(this.IncidentTypeCauseID);
        dest.writeValue(this.VehicleNumberID);
        dest.writeValue(this.YearofVehicle);
        dest.writeString(this.MakeofVehicle);
        dest.writeString(this.ModelofVehicle);
        dest.writeString(this.VINNumber);
        dest.writeString(this.LicenseTagNumber);
        dest.writeValue(this.StateofLicensePlateTagID);
        dest.writeString(this.Trailer);
        dest.writeString(this.ModelofTrailer);
        dest.writeValue(this.DamagetoCompanyVehicleYN);
        dest.writeString(this.DescribeDamagetoVehicle);
        dest.writeValue(this.VehicleTowedYN);
        dest.writeString(this.DescribeWhoTowedVehicle);
        dest.writeString(this.VehicleAddress);
        dest.writeString(this.VehicleCity);
        dest.writeString(this.VehicleState);
        dest.writeValue(this.ConstructionZoneYN);
        dest.writeValue(this.NoofVehicles);
        // Each element is written with its own writeToParcel. A null list is written as a marker
        // and reads back as null rather than empty.
        dest.writeTypedList(this.trafficConditions);
        dest.writeTypedList(this.weatherConditions);
        dest.writeString(this.EntityId);
        dest.writeValue(this.Saved);
        dest.writeValue(this.Modified);
        dest.writeString(this.LOSWeeks);
        dest.writeString(this.LOSYears);
        // Uses writeValue like the other Longs, so a null type id survives the round trip.
        dest.writeValue(VehicleIncidentTypeID);
        dest.writeStringList(this.weatherConditionsArray);
        dest.writeStringList(this.trafficRoadConditions);
    }

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel. createFromParcel
     * delegates to the protected Parcel constructor, and newArray supplies typed arrays for list
     * and array reads.
     */
    public static final Creator<IncidentVehicleEntity> CREATOR = new Creator<IncidentVehicleEntity>() {
        @Override
        public IncidentVehicleEntity createFromParcel(Parcel source) {return new IncidentVehicleEntity(source);}

        @Override
        public IncidentVehicleEntity[] newArray(int size) {return new IncidentVehicleEntity[size];}
    };

    /**
     * A raw Gson serializer that must be registered for IncidentVehicleEntity. The Object overload
     * casts and delegates to the typed overload, so registering it for another type would throw
     * ClassCastException.
     */
    public static class IncidentVehicleEntitySerializer implements JsonSerializer {

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serialize((IncidentVehicleEntity)src, typeOfSrc, context);
        }

        /**
         * Builds a flat JSON object. EntityId goes under "Uid", and each field goes under its
         * constant, with ReportEntityId left out. A null Long becomes 0, and a null Trailer,
         * ModelofTrailer, LOSWeeks or LOSYears becomes "". Other null strings go to addProperty as
         * null, which Gson stores as JSON null. Example: VehicleTowedYN null gives
         * "VehicleTowedYN": 0.
         */
        public JsonElement serialize(IncidentVehicleEntity vehicleEntity, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonVehicle = new JsonObject();

            JsonArray trafficConditionsJsonArray = new JsonArray();
            JsonArray weatherConditionsJsonArray = new JsonArray();

            // The server-side identifier is taken from the inherited EntityId, under the key
            // "Uid".
            jsonVehicle.addProperty("Uid", vehicleEntity.EntityId);
            jsonVehicle.addProperty(COLUMN_IMS_INCIDENT_ID, vehicleEntity.IMSIncidentID != null ? vehicleEntity.IMSIncidentID : 0);
            jsonVehicle.addProperty(COLUMN_INCIDENT_INTERNAL_ID, vehicleEntity.IncidentInternalID);
            jsonVehicle.addProperty(COLUMN_VEHICLE_CLAIM_YN, vehicleEntity.VehicleClaimYN != null ? vehicleEntity.VehicleClaimYN : 0);
            jsonVehicle.addProperty(COLUMN_CLAIM_STATUS, vehicleEntity.ClaimStatus);
            jsonVehicle.addProperty(COLUMN_WEIGHT_OF_VEHICLE_ID, vehicleEntity.WeightofVehicleID != null ? vehicleEntity.WeightofVehicleID : 0);
            jsonVehicle.addProperty(COLUMN_EMP_CONDITION_ID, vehicleEntity.EmpConditionID != null ? vehicleEntity.EmpConditionID : 0);
            jsonVehicle.addProperty(COLUMN_EMP_CONDITION_ID, vehicleEntity.EmpConditionID != null ? vehicleEntity.EmpConditionID : 0);
            jsonVehicle.addProperty(COLUMN_CLOSYEARS, vehicleEntity.LOSYears != null ? vehicleEntity.LOSYears : "");
            jsonVehicle.addProperty(COLUMN_LOSWEEKS, vehicleEntity.LOSWeeks != null ? vehicleEntity.LOSWeeks : "");
            jsonVehicle.addProperty(COLUMN_COMMERCIAL_DRIVER_LICENSE_HOLDER_YN, vehicleEntity.CommercialDriverLicenseHolderYN != null ? vehicleEntity.CommercialDriverLicenseHolderYN : 0);
            jsonVehicle.addProperty(COLUMN_COMMERCIAL_DRIVER_LICENSE_TYPE_ID, vehicleEntity.CommercialDriverLicenseTypeID != null ? vehicleEntity.CommercialDriverLicenseTypeID : 0);
            jsonVehicle.addProperty(COLUMN_DRIVER_LICENSE_NUMBER, vehicleEntity.DriverLicenseNumber);
            jsonVehicle.addProperty(COLUMN_STATE_OF_LICENSE_ID, vehicleEntity.StateofLicenseID != null ? vehicleEntity.StateofLicenseID : 0);
            // A missing date stays JSON null rather than 0; a present one is formatted by
            // dateWithoutTimeToJSON.
            jsonVehicle.addProperty(COLUMN_DATE_OF_EXPIRATION, vehicleEntity.DateofExpiration != null ? vehicleEntity.dateWithoutTimeToJSON(vehicleEntity.DateofExpiration) : null);
            jsonVehicle.addProperty(COLUMN_OWNERSHIP_ID, vehicleEntity.OwnershipID != null ? vehicleEntity.OwnershipID : 0);
            jsonVehicle.addProperty(COLUMN_INCIDENT_TYPE_CAUSE_ID, vehicleEntity.IncidentTypeCauseID != null ? vehicleEntity.IncidentTypeCauseID : 0);
            jsonVehicle.addProperty(COLUMN_VEHICLE_NUMBER_ID, vehicleEntity.VehicleNumberID != null ? vehicleEntity.VehicleNumberID : 0);
            jsonVehicle.addProperty(COLUMN_YEAR_OF_VEHICLE, vehicleEntity.YearofVehicle != null ? vehicleEntity.YearofVehicle : 0);
            jsonVehicle.addProperty(COLUMN_MAKE_OF_VEHICLE, vehicleEntity.MakeofVehicle);
            jsonVehicle.addProperty(COLUMN_MODEL_OF_VEHICLE, vehicleEntity.ModelofVehicle);
            jsonVehicle.addProperty(COLUMN_VIN_NUMBER, vehicleEntity.VINNumber);
            jsonVehicle.addProperty(COLUMN_LICENSE_TAG_NUMBER, vehicleEntity.LicenseTagNumber);
            jsonVehicle.addProperty(COLUMN_STATE_OF_LICENSE_PLATE_TAG_ID, vehicleEntity.StateofLicensePlateTagID != null ? vehicleEntity.StateofLicensePlateTagID : 0);
            jsonVehicle.addProperty(COLUMN_TRAILER, vehicleEntity.Trailer != null ? vehicleEntity.Trailer : "");
            jsonVehicle.addProperty(COLUMN_MODEL_OF_TRAILER, vehicleEntity.ModelofTrailer != null ? vehicleEntity.ModelofTrailer : "");
            jsonVehicle.addProperty(COLUMN_DAMAGE_TO_COMPANY_VEHICLE_YN, vehicleEntity.DamagetoCompanyVehicleYN != null ? vehicleEntity.DamagetoCompanyVehicleYN : 0);
            jsonVehicle.addProperty(COLUMN_DESCRIBE_DAMAGE_TO_VEHICLE, vehicleEntity.DescribeDamagetoVehicle);
            jsonVehicle.addProperty(COLUMN_VEHICLE_TOWED_YN, vehicleEntity.VehicleTowedYN != null ? vehicleEntity.VehicleTowedYN : 0);
            jsonVehicle.addProperty(COLUMN_DESCRIBE_WHO_TOWED_VEHICLE, vehicleEntity.DescribeWhoTowedVehicle);
            jsonVehicle.addProperty(COLUMN_VEHICLE_ADDRESS, vehicleEntity.VehicleAddress);
            jsonVehicle.addProperty(COLUMN_VEHICLE_CITY, vehicleEntity.VehicleCity);
            jsonVehicle.addProperty(COLUMN_VEHICLE_STATE, vehicleEntity.VehicleState);
            jsonVehicle.addProperty(COLUMN_CONSTRUCTION_ZONE_YN, vehicleEntity.ConstructionZoneYN != null ? vehicleEntity.ConstructionZoneYN : 0);
            jsonVehicle.addProperty(COLUMN_NO_OF_VEHICLES, vehicleEntity.NoofVehicles != null ? vehicleEntity.NoofVehicles : 0);
            jsonVehicle.addProperty(VEHICLE_INCIDENT_TYPE_ID, vehicleEntity.VehicleIncidentTypeID != null ? vehicleEntity.VehicleIncidentTypeID : 0);

            // Children are serialized through the context, so any serializers registered for those
            // types apply. The result is cast to JsonObject, so each child must serialize to an
            // object. A null list omits the key, while an empty list sends an empty array.
            if (vehicleEntity.trafficConditions != null) {
                for (TrafficConditionsEntity itemE : vehicleEntity.trafficConditions) {
                    JsonObject item = (JsonObject) context.serialize(itemE);
                    trafficConditionsJsonArray.add(item);
                }
                jsonVehicle.add("TrafficConditions", trafficConditionsJsonArray);
            }

            // Same handling as the traffic list, under the key "WeatherConditions". The string
            // lists weatherConditionsArray and trafficRoadConditions are not included in the
            // output.
            if (vehicleEntity.weatherConditions != null) {
                for (WeatherConditionsEntity itemE : vehicleEntity.weatherConditions) {
                    JsonObject item = (JsonObject) context.serialize(itemE);
                    weatherConditionsJsonArray.add(item);
                }
                jsonVehicle.add("WeatherConditions", weatherConditionsJsonArray);
            }

            return jsonVehicle;
        }
    }


}
