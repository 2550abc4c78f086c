/*
 * Maps the environmental details of an incident report onto the incidentEnvironmentDetails SQLite
 * table and converts them to and from Cursor rows, org.json objects, Android Parcels and a Gson
 * upload form. Static helpers build the table's DDL, a delete trigger and query strings, and each
 * instance fills ContentValues through getValues for inserts and updates. Related hazardous
 * material rows live in their own table and are linked by ReportEntityId to this entity's
 * EntityId. Among these conversions, the child list travels with the parent only in the Parcel
 * form and in the Gson output. The nested serializer replaces null IDs and flags with defaults
 * before upload.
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

import org.json.JSONObject;

/**
 * All fields are public boxed types, so an unset value stays null in ContentValues, the Parcel and
 * the JSON instead of becoming 0.
 */
public class IncidentEnvironmentEntity extends BaseEntity
        implements Parcelable {

    public static final String TABLE_NAME = "incidentEnvironmentDetails";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_INCIDENT_INTERNAL_ID = "IncidentInternalID";
    public static final String COLUMN_HAZARD_CLASSIFICATION_ID = "HazardClassificationID";
    public static final String COLUMN_SEVERITY_ID = "SeverityID";
    public static final String COLUMN_ENV_INCIDENT_TYPE_ID = "EnvIncidentTypeID";
    public static final String COLUMN_ENV_CAUSE_ID = "EnvCauseID";
    public static final String COLUMN_ENV_CAUSE_OTHER = "EnvCauseOther";
    public static final String COLUMN_ENV_WHAT_OCCURRED_ID = "EnvWhatOccurredID";
    public static final String COLUMN_WEATHER_CONDITION = "WeatherConditions";
    public static final String COLUMN_INVOLVE_SHIPPING_HAZARDOUS_MATERIAL_YN = "InvolveShippingHazardousMaterialYN";
    public static final String COLUMN_SPILLED_QTY = "SpilledQty";
    public static final String COLUMN_SPILLED_QTY_UNIT_ID = "SpilledQtyUnitID";
    public static final String COLUMN_CARRIER_NAME = "CarrierName";
    public static final String COLUMN_CONTACT_INFO = "ContactInfo";
    public static final String COLUMN_VEHICLE_ID = "VehicleID";
    public static final String COLUMN_ERCA_REQUIRED_YN = "ERCARequiredYN";
    public static final String COLUMN_EMERGENCY_RESPONSE_PLAN_REVIEWED_YN = "EmergencyResponsePlanYN";
    public static final String COLUMN_RELEASE_TO_ENV_YN = "ReleaseToEnvYN";
    public static final String COLUMN_HAZARDOUS_MATERIAL_INVOLVED_YN = "HazardousMaterialInvolvedYN";
    public static final String COLUMN_MSDSYN = "MSDSYN";
    public static final String COLUMN_FACILITY_EVACUATED_YN = "FacilityEvacuatedYN";
    private static final String TAG = TABLE_NAME;

    /**
     * This is the value getUnknownCode returns; the serializer sends it for any null YN flag,
     * while null ID fields are sent as 0.
     */
    private static final Long NO = 1001L;

    public static final String JSON_INCIDENT_ENV_KEY = "EnvironmentalDetails";
    public static final String JSON_INCIDENT_ROOT_CAUSES = "IncidentRootCauses";

    /**
     * After each row is deleted from this table, the trigger removes hazardous material rows whose
     * ReportEntityId equals the deleted row's EntityId. The "if not exists" clause lets the
     * statement run again without failing when the trigger already exists.
     */
    public static final String CREATE_TRIGGER_INCIDENT_ENVIRONMENT_ON_DELETE =
            "create trigger if not exists incidentenvironmentdelete after delete on "
                    + TABLE_NAME + " for each row " +
                    "begin " +
                    "delete from " + IncidentHazardousMaterialsEntity.TABLE_NAME
                    + " where " + COLUMN_REPORT_ENTITY_ID + "=old.EntityId"
                    + ";" +
                    "end";

    /**
     * Format used by selectStatementBySubtypeId: selected column, table and filter column, then a
     * %d number that goes straight into the SQL text rather than being bound as a ? argument.
     */
    public static final String LIST_BY_ENV_INCIDENT_TYPE = "select %s from %s where %s = %d";

    public String ReportEntityId;
    public Long IMSIncidentID;
    public String IncidentInternalID;
    public Long HazardClassificationID;
    public Long SeverityID;
    public Long EnvIncidentTypeID;
    public Long EnvCauseID;
    public String EnvCauseOther;
    public Long EnvWhatOccurredID;
    /**
     * This field is stored and sent under the column name WeatherConditions.
     */
    public String WeatherCondition;
    public Long InvolveShippingHazardousMaterialYN;
    public String SpilledQty;
    public Long SpilledQtyUnitID;
    public String CarrierName;
    public String ContactInfo;
    public String VehicleID;
    public Long ERCARequiredYN;
    /**
     * This field is stored and sent under the column name EmergencyResponsePlanYN.
     */
    public Long EmergencyResponsePlanReviewedYN;
    public Long ReleaseToEnvYN;
    public Long HazardousMaterialInvolvedYN;
    public Long MSDSYN;
    public Long FacilityEvacuatedYN;
    /**
     * Among the constructors, only the Parcel one fills this list; getValues does not write it.
     * Child rows therefore have to be saved and loaded through IncidentHazardousMaterialsEntity's
     * own table, with their ReportEntityId set to this EntityId.
     */
    public ArrayList<IncidentHazardousMaterialsEntity> hazardousMaterials = new ArrayList<>();
    public ArrayList<String> hazardousMaterialsArray = new ArrayList<>();

    /**
     * Package-private accessor for NO, used by the nested serializer for every null YN flag.
     */
    static Long getUnknownCode() {
        return NO;
    }

    /**
     * Deletes every row of the table. Once the trigger exists, it fires per deleted row, so all
     * linked hazardous material rows are removed too.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Collects column-name to SQL-type pairs, and BaseEntity then adds its shared columns.
     * getCreateStatement passes the finished set to composeCreateStatement. A new persisted field
     * needs an entry here, in getValues and in the Cursor constructor.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        values.put(COLUMN_INCIDENT_INTERNAL_ID, "TEXT");
        values.put(COLUMN_ENV_INCIDENT_TYPE_ID, "INTEGER");
        values.put(COLUMN_ENV_CAUSE_ID, "INTEGER");
        values.put(COLUMN_ENV_CAUSE_OTHER, "TEXT");
        values.put(COLUMN_ENV_WHAT_OCCURRED_ID, "INTEGER");
        values.put(COLUMN_HAZARD_CLASSIFICATION_ID, "INTEGER");
        values.put(COLUMN_SEVERITY_ID, "INTEGER");
        values.put(COLUMN_ERCA_REQUIRED_YN, "INTEGER");
        values.put(COLUMN_WEATHER_CONDITION, "TEXT");
        values.put(COLUMN_INVOLVE_SHIPPING_HAZARDOUS_MATERIAL_YN, "INTEGER");
        values.put(COLUMN_SPILLED_QTY, "TEXT");
        values.put(COLUMN_SPILLED_QTY_UNIT_ID, "INTEGER");
        values.put(COLUMN_CARRIER_NAME, "TEXT");
        values.put(COLUMN_CONTACT_INFO, "TEXT");
        values.put(COLUMN_VEHICLE_ID, "TEXT");
        values.put(COLUMN_EMERGENCY_RESPONSE_PLAN_REVIEWED_YN, "INTEGER");
        values.put(COLUMN_RELEASE_TO_ENV_YN, "INTEGER");
        values.put(COLUMN_HAZARDOUS_MATERIAL_INVOLVED_YN, "INTEGER");
        values.put(COLUMN_MSDSYN, "INTEGER");
        values.put(COLUMN_FACILITY_EVACUATED_YN, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static IncidentEnvironmentEntity parseFromJsonStream(JsonReader reader) throws IOException {
        // Stream parsing is not implemented; an empty entity is returned.
        IncidentEnvironmentEntity environmentEntity = new IncidentEnvironmentEntity();

        return environmentEntity;
    }

    /**
     * Yields select * from (incidentEnvironmentDetails) where ReportEntityId=? with a trailing
     * space from the empty last argument; the caller binds the report id to the ? placeholder.
     */
    public static String selectStatementByReportEntityId() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID,
                ""
        );
    }

    /**
     * Example: environmentTypeId 7 gives select ReportEntityId from incidentEnvironmentDetails
     * where EnvIncidentTypeID = 7. That query lists the report ids of every row of that incident
     * type.
     */
    public static String selectStatementBySubtypeId(long environmentTypeId) {
        return String.format(LIST_BY_ENV_INCIDENT_TYPE, COLUMN_REPORT_ENTITY_ID, TABLE_NAME, COLUMN_ENV_INCIDENT_TYPE_ID, environmentTypeId);
    }

    /**
     * The base constructor runs first to fill the inherited fields, then each column of the
     * current row is read by name into its field. The hazardous materials list stays empty.
     */
    public IncidentEnvironmentEntity(Cursor cursor) {
        super(cursor);
        this.ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        this.IMSIncidentID = dbToLong(cursor, COLUMN_IMS_INCIDENT_ID);
        this.IncidentInternalID = dbToString(cursor, COLUMN_INCIDENT_INTERNAL_ID);
        this.EnvIncidentTypeID = dbToLong(cursor, COLUMN_ENV_INCIDENT_TYPE_ID);
        this.EnvCauseOther = dbToString(cursor, COLUMN_ENV_CAUSE_OTHER);
        this.EnvCauseID = dbToLong(cursor, COLUMN_ENV_CAUSE_ID);
        this.EnvWhatOccurredID = dbToLong(cursor, COLUMN_ENV_WHAT_OCCURRED_ID);
        this.HazardClassificationID = dbToLong(cursor, COLUMN_HAZARD_CLASSIFICATION_ID);
        this.SeverityID = dbToLong(cursor, COLUMN_SEVERITY_ID);
        this.ERCARequiredYN = dbToLong(cursor, COLUMN_ERCA_REQUIRED_YN);
        this.WeatherCondition = dbToString(cursor, COLUMN_WEATHER_CONDITION);
        this.InvolveShippingHazardousMaterialYN = dbToLong(cursor, COLUMN_INVOLVE_SHIPPING_HAZARDOUS_MATERIAL_YN);
        this.SpilledQty = dbToString(cursor, COLUMN_SPILLED_QTY);
        this.SpilledQtyUnitID = dbToLong(cursor, COLUMN_SPILLED_QTY_UNIT_ID);
        this.CarrierName = dbToString(cursor, COLUMN_CARRIER_NAME);
        this.ContactInfo = dbToString(cursor, COLUMN_CONTACT_INFO);
        this.VehicleID = dbToString(cursor, COLUMN_VEHICLE_ID);
        this.EmergencyResponsePlanReviewedYN = dbToLong(cursor, COLUMN_EMERGENCY_RESPONSE_PLAN_REVIEWED_YN);
        this.ReleaseToEnvYN = dbToLong(cursor, COLUMN_RELEASE_TO_ENV_YN);
        this.HazardousMaterialInvolvedYN = dbToLong(cursor, COLUMN_HAZARDOUS_MATERIAL_INVOLVED_YN);
        this.MSDSYN = dbToLong(cursor, COLUMN_MSDSYN);
        this.FacilityEvacuatedYN = dbToLong(cursor, COLUMN_FACILITY_EVACUATED_YN);
    }

    /**
     * Reads keys named exactly like the table columns, so incoming JSON has to use names such as
     * EnvCauseID and EmergencyResponsePlanYN. The hazardous materials list is not read here.
     */
    public IncidentEnvironmentEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.ReportEntityId = jsonToString(jsonObject, COLUMN_REPORT_ENTITY_ID);
        this.IMSIncidentID = jsonToLong(jsonObject, COLUMN_IMS_INCIDENT_ID);
        this.IncidentInternalID = jsonToString(jsonObject, COLUMN_INCIDENT_INTERNAL_ID);
        this.EnvIncidentTypeID = jsonToLong(jsonObject, COLUMN_ENV_INCIDENT_TYPE_ID);
        this.EnvCauseOther = jsonToString(jsonObject, COLUMN_ENV_CAUSE_OTHER);
        this.EnvCauseID = jsonToLong(jsonObject, COLUMN_ENV_CAUSE_ID);
        this.EnvWhatOccurredID = jsonToLong(jsonObject, COLUMN_ENV_WHAT_OCCURRED_ID);
        this.HazardClassificationID = jsonToLong(jsonObject, COLUMN_HAZARD_CLASSIFICATION_ID);
        this.SeverityID = jsonToLong(jsonObject, COLUMN_SEVERITY_ID);
        this.ERCARequiredYN = jsonToLong(jsonObject, COLUMN_ERCA_REQUIRED_YN);
        this.WeatherCondition = jsonToString(jsonObject, COLUMN_WEATHER_CONDITION);
        this.InvolveShippingHazardousMaterialYN = jsonToLong(jsonObject, COLUMN_INVOLVE_SHIPPING_HAZARDOUS_MATERIAL_YN);
        this.SpilledQty = jsonToString(jsonObject, COLUMN_SPILLED_QTY);
        this.SpilledQtyUnitID = jsonToLong(jsonObject, COLUMN_SPILLED_QTY_UNIT_ID);
        this.CarrierName = jsonToString(jsonObject, COLUMN_CARRIER_NAME);
        this.ContactInfo = jsonToString(jsonObject, COLUMN_CONTACT_INFO);
        this.VehicleID = jsonToString(jsonObject, COLUMN_VEHICLE_ID);
        this.EmergencyResponsePlanReviewedYN = jsonToLong(jsonObject, COLUMN_EMERGENCY_RESPONSE_PLAN_REVIEWED_YN);
        this.ReleaseToEnvYN = jsonToLong(jsonObject, COLUMN_RELEASE_TO_ENV_YN);
        this.HazardousMaterialInvolvedYN = jsonToLong(jsonObject, COLUMN_HAZARDOUS_MATERIAL_INVOLVED_YN);
        this.MSDSYN = jsonToLong(jsonObject, COLUMN_MSDSYN);
        this.FacilityEvacuatedYN = jsonToLong(jsonObject, COLUMN_FACILITY_EVACUATED_YN);
    }

    /**
     * Leaves every field declared here null and both lists empty; parseFromJsonStream returns an
     * entity built this way.
     */
    public IncidentEnvironmentEntity() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so any change to one method
     * has to be mirrored in the other; otherwise later values are read from the wrong positions.
     * readValue restores a null Long or Boolean as null. The inherited EntityId, Saved and
     * Modified are set directly, after the child list.
     */
    protected IncidentEnvironmentEntity(Parcel in) {
        this.ReportEntityId = in.readString();
        this.IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        this.IncidentInternalID = in.readString();
        this.EnvIncidentTypeID = (Long) in.readValue(Long.class.getClassLoader());
        this.EnvCauseID = (Long) in.readValue(Long.class.getClassLoader());
        this.EnvCauseOther = in.readString();
        this.EnvWhatOccurredID = (Long) in.readValue(Long.class.getClassLoader());
        this.HazardClassificationID = (Long) in.readValue(Long.class.getClassLoader());
        this.SeverityID = (Long) in.readValue(Long.class.getClassLoader());
        this.ERCARequiredYN = (Long) in.readValue(Long.class.getClassLoader());
        this.WeatherCondition = in.readString();
        this.InvolveShippingHazardousMaterialYN = (Long) in.readValue(Long.class.getClassLoader());
        this.SpilledQty = in.readString();
        this.SpilledQtyUnitID = (Long) in.readValue(Long.class.getClassLoader());
        this.CarrierName = in.readString();
        this.ContactInfo = in.readString();
        this.VehicleID = in.readString();
        this.EmergencyResponsePlanReviewedYN = (Long) in.readValue(Long.class.getClassLoader());
        this.ReleaseToEnvYN = (Long) in.readValue(Long.class.getClassLoader());
        this.HazardousMaterialInvolvedYN = (Long) in.readValue(Long.class.getClassLoader());
        this.MSDSYN = (Long) in.readValue(Long.class.getClassLoader());
        this.FacilityEvacuatedYN = (Long) in.readValue(Long.class.getClassLoader());
        // createTypedArrayList returns null when the writer passed a null list, so
        // hazardousMaterials can be null after unparcelling.
        this.hazardousMaterials = in.createTypedArrayList(IncidentHazardousMaterialsEntity.CREATOR);
        this.EntityId = in.readString();
        this.Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * writeValue is used for Long and Boolean fields so that null survives the round trip.
     * hazardousMaterialsArray is not written and comes back as a new empty list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ReportEntityId);
        dest.writeValue(this.IMSIncidentID);
        dest.writeString(this.IncidentInternalID);
        dest.writeValue(this.EnvIncidentTypeID);
        dest.writeValue(this.EnvCauseID);
        dest.writeString(this.EnvCauseOther);
        dest.writeValue(this.EnvWhatOccurredID);
        dest.writeValue(this.HazardClassificationID);
        dest.writeValue(this.SeverityID);
        dest.writeValue(this.ERCARequiredYN);
        dest.writeString(this.WeatherCondition);
        dest.writeValue(this.InvolveShippingHazardousMaterialYN);
        dest.writeString(this.SpilledQty);
        dest.writeValue(this.SpilledQtyUnitID);
        dest.writeString(this.CarrierName);
        dest.writeString(this.ContactInfo);
        dest.writeString(this.VehicleID);
        dest.writeValue(this.EmergencyResponsePlanReviewedYN);
        dest.writeValue(this.ReleaseToEnvYN);
        dest.writeValue(this.HazardousMaterialInvolvedYN);
        dest.writeValue(this.MSDSYN);
        dest.writeValue(this.FacilityEvacuatedYN);
        dest.writeTypedList(this.hazardousMaterials);
        dest.writeString(this.EntityId);
        dest.writeValue(this.Saved);
        dest.writeValue(this.Modified);
    }

    /**
     * Base columns are added first through super, then one entry per column; a null field is
     * stored as SQL NULL. The hazardous materials list is not part of this row.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_REPORT_ENTITY_ID, this.ReportEntityId);
        values.put(COLUMN_IMS_INCIDENT_ID, this.IMSIncidentID);
        values.put(COLUMN_INCIDENT_INTERNAL_ID, this.IncidentInternalID);
        values.put(COLUMN_ENV_INCIDENT_TYPE_ID, this.EnvIncidentTypeID);
        values.put(COLUMN_ENV_CAUSE_ID, this.EnvCauseID);
        values.put(COLUMN_ENV_CAUSE_OTHER, this.EnvCauseOther);
        values.put(COLUMN_ENV_WHAT_OCCURRED_ID, this.EnvWhatOccurredID);
        values.put(COLUMN_HAZARD_CLASSIFICATION_ID, this.HazardClassificationID);
        values.put(COLUMN_SEVERITY_ID, this.SeverityID);
        values.put(COLUMN_ERCA_REQUIRED_YN, this.ERCARequiredYN);
        values.put(COLUMN_WEATHER_CONDITION, this.WeatherCondition);
        values.put(COLUMN_INVOLVE_SHIPPING_HAZARDOUS_MATERIAL_YN, this.InvolveShippingHazardousMaterialYN);
        values.put(COLUMN_SPILLED_QTY, this.SpilledQty);
        values.put(COLUMN_SPILLED_QTY_UNIT_ID, this.SpilledQtyUnitID);
        values.put(COLUMN_CARRIER_NAME, this.CarrierName);
        values.put(COLUMN_CONTACT_INFO, this.ContactInfo);
        values.put(COLUMN_VEHICLE_ID, this.VehicleID);
        values.put(COLUMN_EMERGENCY_RESPONSE_PLAN_REVIEWED_YN, this.EmergencyResponsePlanReviewedYN);
        values.put(COLUMN_RELEASE_TO_ENV_YN, this.ReleaseToEnvYN);
        values.put(COLUMN_HAZARDOUS_MATERIAL_INVOLVED_YN, this.HazardousMaterialInvolvedYN);
        values.put(COLUMN_MSDSYN, this.MSDSYN);
        values.put(COLUMN_FACILITY_EVACUATED_YN, this.FacilityEvacuatedYN);
    }

    /**
     * Parcelable requires this creator; createFromParcel delegates to the Parcel constructor,
     * which rebuilds the nested list through IncidentHazardousMaterialsEntity.CREATOR.
     */
    public static final Parcelable.Creator<IncidentEnvironmentEntity> CREATOR =
            new Parcelable.Creator<IncidentEnvironmentEntity>() {
                @Override
                public IncidentEnvironmentEntity createFromParcel(Parcel source) {
                    return new IncidentEnvironmentEntity(source);
                }

                @Override
                public IncidentEnvironmentEntity[] newArray(int size) {
                    return new IncidentEnvironmentEntity[size];
                }
            };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The upload JSON is built by hand, so the key set and null handling are fixed here. EntityId
     * goes out as Uid and ReportEntityId is not sent. Null ID fields become 0 and null string
     * fields become JSON null.
     */
    public static class IncidentEnvironmentEntitySerializer implements JsonSerializer<IncidentEnvironmentEntity> {

        @Override
        public JsonElement serialize(IncidentEnvironmentEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonData = new JsonObject();
            JsonArray jsonHazardousData = new JsonArray();
            jsonData.addProperty("Uid", src.EntityId);
            jsonData.addProperty(COLUMN_IMS_INCIDENT_ID, src.IMSIncidentID != null ? src.IMSIncidentID : 0);
            jsonData.addProperty(COLUMN_INCIDENT_INTERNAL_ID, src.IncidentInternalID);
            jsonData.addProperty(COLUMN_HAZARD_CLASSIFICATION_ID, src.HazardClassificationID != null ? src.HazardClassificationID : 0);
            jsonData.addProperty(COLUMN_SEVERITY_ID, src.SeverityID != null ? src.SeverityID : 0);
            // Unlike the ID fields, a null flag is sent as getUnknownCode()'s value. For example,
            // ERCARequiredYN null goes out as the NO code, while a null SeverityID goes out as 0.
            jsonData.addProperty(COLUMN_ERCA_REQUIRED_YN, src.ERCARequiredYN == null ? getUnknownCode() : src.ERCARequiredYN);
            jsonData.addProperty(COLUMN_ENV_INCIDENT_TYPE_ID, src.EnvIncidentTypeID != null ? src.EnvIncidentTypeID : 0);
            jsonData.addProperty(COLUMN_ENV_CAUSE_ID, src.EnvCauseID != null ? src.EnvCauseID : 0);
            jsonData.addProperty(COLUMN_ENV_CAUSE_OTHER, src.EnvCauseOther);
            jsonData.addProperty(COLUMN_ENV_WHAT_OCCURRED_ID, src.EnvWhatOccurredID != null ? src.EnvWhatOccurredID : 0);
            jsonData.addProperty(COLUMN_WEATHER_CONDITION, src.WeatherCondition);
            jsonData.addProperty(COLUMN_INVOLVE_SHIPPING_HAZARDOUS_MATERIAL_YN, src.InvolveShippingHazardousMaterialYN == null ? getUnknownCode() : src.InvolveShippingHazardousMaterialYN);
            jsonData.addProperty(COLUMN_SPILLED_QTY, src.SpilledQty);
            jsonData.addProperty(COLUMN_SPILLED_QTY_UNIT_ID, src.SpilledQtyUnitID != null ? src.SpilledQtyUnitID : 0);
            jsonData.addProperty(COLUMN_CARRIER_NAME, src.CarrierName);
            jsonData.addProperty(COLUMN_CONTACT_INFO, src.ContactInfo);
            jsonData.addProperty(COLUMN_VEHICLE_ID, src.VehicleID);
            jsonData.addProperty(COLUMN_EMERGENCY_RESPONSE_PLAN_REVIEWED_YN, src.EmergencyResponsePlanReviewedYN == null ? getUnknownCode() : src.EmergencyResponsePlanReviewedYN);
            jsonData.addProperty(COLUMN_RELEASE_TO_ENV_YN, src.ReleaseToEnvYN == null ? getUnknownCode() : src.ReleaseToEnvYN);
            jsonData.addProperty(COLUMN_HAZARDOUS_MATERIAL_INVOLVED_YN, src.HazardousMaterialInvolvedYN == null ? getUnknownCode() : src.HazardousMaterialInvolvedYN);
            jsonData.addProperty(COLUMN_MSDSYN, src.MSDSYN == null ? getUnknownCode() : src.MSDSYN);
            jsonData.addProperty(COLUMN_FACILITY_EVACUATED_YN, src.FacilityEvacuatedYN == null ? getUnknownCode() : src.FacilityEvacuatedYN);

            // A null list leaves out the HazardousMaterials key entirely, while an empty list
            // sends an empty array. Each entry goes through context.serialize, which uses whatever
            // serializer the Gson instance has registered for the child type. The cast requires
            // that serializer to yield a JSON object.
            if (src.hazardousMaterials != null) {
                for (IncidentHazardousMaterialsEntity hazardousMaterial : src.hazardousMaterials) {
                    jsonHazardousData.add((JsonObject) context.serialize(hazardousMaterial));
                }

                jsonData.add(IncidentHazardousMaterialsEntity.JSON_INCIDENT_HAZARDOUS_MATERIALS_KEY, jsonHazardousData);
            }

            return jsonData;
        }
    }
}
