/*
 * Holds a traffic-conditions record attached to a report by ReportEntityId and moves it between a
 * SQLite table, server JSON, an Android Parcel and outgoing Gson JSON. Rows are read through a
 * Cursor and written through getValues, and the column types from getColumnsWithTypeArray feed
 * getCreateStatement. Parcelling writes this entity's fields plus the base EntityId, Saved and
 * Modified values, in a fixed order that the Parcel constructor reads back. The nested serializer
 * sends only Id and Description, so ReportEntityId and the base fields stay out of outgoing JSON.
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
 * TrafficConditions entity
 */
public class TrafficConditionsEntity extends BaseEntity implements Parcelable {
    /**
     * Key of the traffic conditions value within incident JSON.
     */
    public static final String JSON_INCIDENT_TRAFFIC_CONDITIONS_KEY = "TrafficConditions";
    public static final String TABLE_NAME = "imsTrafficConditions";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";

    /**
     * Links the row to its parent report and is the column that selectStatementByVehicleEntityId
     * filters on.
     */
    public String ReportEntityId;
    public Long Id;
    public String Description;

    private static final String TAG = TrafficConditionsEntity.class.getSimpleName();

    /**
     * Default constructor
     */
    public TrafficConditionsEntity() {
        super();
    }

    /**
     * The base constructor reads the shared columns first, then each field is read by its column
     * name.
     */
    public TrafficConditionsEntity(Cursor cursor) {
        super(cursor);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public static TrafficConditionsEntity parseFromJsonStream(JsonReader reader)
            throws IOException {
        return new TrafficConditionsEntity();
    }

    /**
     * Used internally for deserialization.
     *
     * @param jsonObject - source JSONObject.
     */
    public TrafficConditionsEntity(JSONObject jsonObject) {
        // Same field mapping as the Cursor constructor, using the column names as JSON keys.
        super(jsonObject);
        ReportEntityId = jsonToString(jsonObject, COLUMN_REPORT_ENTITY_ID);
        Id = jsonToLong(jsonObject, COLUMN_ID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    /**
     * Builds the SQL command that fetches the rows from the database.
     *
     *
     * @return SQL statement
     */
    public static String selectStatementByVehicleEntityId() {
        // The format fills in the table name, the filter column and an empty trailing clause. This
        // gives select * from (imsTrafficConditions) where ReportEntityId=? followed by a space,
        // and the caller binds the report id.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from (%s) where %s=? %s");
        return String.format(sb.toString(), TABLE_NAME, COLUMN_REPORT_ENTITY_ID, "");
    }

    /**
     * Builds the SQL command that returns a delete statement for clearing the table
     *
     * @return SQL statement
     */
    public static String getClearStatement() {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from %s");
        return String.format(sb.toString(), TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * ReportEntityId is TEXT and Id is INTEGER. The base call then adds the shared columns to the
     * same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        TrafficConditionsEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
    }

    /**
     * Reads in the same order that writeToParcel writes. readValue restores the typed values that
     * writeValue wrote, including a null Id.
     */
    protected TrafficConditionsEntity(Parcel in) {
        ReportEntityId = in.readString();
        Id = (Long) in.readValue(Long.class.getClassLoader());
        Description = in.readString();
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor; reordering either side would
        // swap fields on read.
        dest.writeString(ReportEntityId);
        dest.writeValue(Id);
        dest.writeString(Description);
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator that the platform uses to rebuild instances and arrays.
     */
    public static final Creator<TrafficConditionsEntity> CREATOR = new Creator<TrafficConditionsEntity>() {
        @Override
        public TrafficConditionsEntity createFromParcel(Parcel in) {
            return new TrafficConditionsEntity(in);
        }

        @Override
        public TrafficConditionsEntity[] newArray(int size) {
            return new TrafficConditionsEntity[size];
        }
    };

    /**
     * Implements the raw JsonSerializer interface, so Gson calls the Object overload, which casts
     * and delegates to the typed overload.
     */
    public static class TrafficConditionsEntitySerializer implements JsonSerializer {

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // The cast throws ClassCastException if anything other than a TrafficConditionsEntity
            // is passed in.
            return serialize((TrafficConditionsEntity) src, typeOfSrc, context);
        }

        public JsonElement serialize(TrafficConditionsEntity src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // Only Id and Description are written, and addProperty turns a null value into a JSON
            // null.
            JsonObject object = new JsonObject();
            object.addProperty(COLUMN_ID, src.Id);
            object.addProperty(COLUMN_DESCRIPTION, src.Description);
            return object;
        }
    }
}
