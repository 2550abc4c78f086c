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
 * Stores weather conditions for incident report
 */

public class WeatherConditionsEntity extends BaseEntity  implements Parcelable {
    private static final String TAG = "WeatherConditionsEntity";
    public static final String TABLE_NAME = "imsWeatherConditions";
    public static final String COLUMN_REPORT_ENTITY_ID  ="ReportEntityId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String JSON_INCIDENT_WEATHER_CONDITIONS_KEY = "WeatherConditions";

    public String ReportEntityId;
    public Long Id;
    public String Description;


    public WeatherConditionsEntity() {
    }

    public WeatherConditionsEntity(
            Cursor cursor)
    {
        // The base constructor fills the inherited fields from the current row before the three
        // columns of this class are read.
        super(cursor);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public WeatherConditionsEntity(JSONObject json){
        super(json);
        ReportEntityId = jsonToString(json, COLUMN_REPORT_ENTITY_ID);
        Id = jsonToLong(json, COLUMN_ID);
        Description= jsonToString(json, COLUMN_DESCRIPTION);
    }


    /**
     * Must read in the order writeToParcel writes: ReportEntityId, Id, Description, then the three
     * inherited fields. A mismatch shifts every later read.
     */
    protected WeatherConditionsEntity(Parcel in) {
        ReportEntityId = in.readString();
        Id = (Long) in.readValue(Long.class.getClassLoader());
        Description = in.readString();

        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<WeatherConditionsEntity> CREATOR = new Creator<WeatherConditionsEntity>() {
        @Override
        public WeatherConditionsEntity createFromParcel(Parcel in) {
            return new WeatherConditionsEntity(in);
        }

        @Override
        public WeatherConditionsEntity[] newArray(int size) {
            return new WeatherConditionsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static String getClearStatement()
    {
        // Removes every row from imsWeatherConditions.
        return String.format("delete from %s", TABLE_NAME);
    }

    public static WeatherConditionsEntity parseFromJsonStream(JsonReader reader)
            throws IOException {
        return new WeatherConditionsEntity();
    }

    protected static void getColumnsWithTypeArray(ContentValues columns) {
        columns.put(WeatherConditionsEntity.COLUMN_REPORT_ENTITY_ID, "TEXT");
        // Id is declared plain INTEGER without UNIQUE, so this table accepts repeated Id values.
        columns.put(WeatherConditionsEntity.COLUMN_ID, "INTEGER");
        columns.put(WeatherConditionsEntity.COLUMN_DESCRIPTION, "TEXT");

        BaseEntity.getColumnsWithTypeArray(columns);
    }

    public static String getCreateStatement() {
        ContentValues contentValues = new ContentValues();
        getColumnsWithTypeArray(contentValues);
        return BaseEntity.composeCreateStatement(WeatherConditionsEntity.TABLE_NAME, contentValues);
    }

    public static String selectStatementByVehicleEntityId() {
        // Yields "select * from (imsWeatherConditions) where ReportEntityId=? " with a trailing
        // space. The ? is bound to a report's id string.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, "");
    }

    @Override
    public void getValues(ContentValues values)
    {
        // Base columns are put first, then ReportEntityId, Id and Description, nulls included.
        super.getValues(values);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
    }

    @Override
    public String getTableName() {
        return WeatherConditionsEntity.TABLE_NAME;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor's order. Id and the inherited Booleans go through
        // writeValue, so nulls survive the round trip.
        dest.writeString(ReportEntityId);
        dest.writeValue(Id);
        dest.writeString(Description);

        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
    }

    /**
     * Writes only Id and Description; ReportEntityId and the inherited EntityId are not sent.
     */
    public static class WeatherConditionsEntitySerializer
            implements JsonSerializer<WeatherConditionsEntity> {
        @Override
        public JsonElement serialize(
                WeatherConditionsEntity src,
                Type typeOfSrc,
                JsonSerializationContext context)
        {
            JsonObject array = new JsonObject();
            // A null Id is not mapped to 0 here: addProperty with a null Number stores JsonNull,
            // so {"Id":null} can appear in the output.
            array.addProperty(WeatherConditionsEntity.COLUMN_ID, src.Id);
            array.addProperty(WeatherConditionsEntity.COLUMN_DESCRIPTION, src.Description);

            return array;
        }
    }
}
