/*
 * Maps an incident asset between the IMSAssets table, an org.json object, a Gson object built for
 * sending, and an Android Parcel, and supplies SQL text for that table. Rows belong to a report
 * through the ReportEntityId column. The select and delete statements filter on that column with
 * one bound argument. clearAssetEntity runs the delete for one report through DatabaseManager. The
 * serializer sends missing numeric ids as 0.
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

import app.core.DatabaseManager;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class IMSAssetEntity extends BaseEntity implements Parcelable {

    public static final String TABLE_NAME = "IMSAssets";
    public static final String JSON_IMS_ASSETS_ARRAY_KEY = "IncidentAssets";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_HIERARCHY = "Hierarchy";

    public String ReportEntityId;
    public Long IMSIncidentID;
    public String Description;
    public Long Id;
    public String Hierarchy;

    /**
     * Reads the base columns first, then each field from the column of the same name as its
     * COLUMN_ constant.
     */
    public IMSAssetEntity(Cursor cursor) {
        super(cursor);
        ReportEntityId = dbToString(cursor, "ReportEntityId");
        IMSIncidentID = dbToLong(cursor, "IMSIncidentID");
        Description = dbToString(cursor, "Description");
        Id = dbToLong(cursor, "Id");
        Hierarchy = dbToString(cursor, "Hierarchy");
    }

    /**
     * Each field is read from the JSON key that matches its column name, after the base
     * constructor has read its own keys.
     */
    public IMSAssetEntity(JSONObject jsonObject) {
        super(jsonObject);
        ReportEntityId = jsonToString(jsonObject, "ReportEntityId");
        IMSIncidentID = jsonToLong(jsonObject, "IMSIncidentID");
        Description = jsonToString(jsonObject, "Description");
        Id = jsonToLong(jsonObject, "Id");
        Hierarchy = jsonToString(jsonObject, "Hierarchy");
    }

    public IMSAssetEntity() {

    }

    /************/
    /* General */
    /**********/

    public static IMSAssetEntity parseFromJsonStream(JsonReader reader) throws IOException {
        return new IMSAssetEntity();
    }

    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);
        return composeCreateStatement(TABLE_NAME, cv);
    }

    /**
     * Builds the column-name-to-SQL-type map that getCreateStatement passes to
     * composeCreateStatement. getColumnsWithTypeArray2 adds the base-class columns after this
     * class's five.
     */
    protected static void getColumnsWithTypeArray(ContentValues cv) {
        cv.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        cv.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        cv.put(COLUMN_DESCRIPTION, "TEXT");
        cv.put(COLUMN_ID, "INTEGER");
        cv.put(COLUMN_HIERARCHY, "TEXT");
        BaseEntity.getColumnsWithTypeArray2(cv);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Deletes every asset row whose ReportEntityId equals the report's EntityId, running the
     * parameterized delete with that id as the single argument.
     */
    public static void clearAssetEntity(IncidentReportEntity incidentReportEntity) {
        String assetDeleteStatement = clearSQLStatementForIMSAssetsByEntityId();
        // String.valueOf turns a null EntityId into the text "null", so the delete then matches
        // only rows holding that literal.
        DatabaseManager.getInstance().execSqlWithArgs(assetDeleteStatement, new String[]{String.valueOf(incidentReportEntity.EntityId)});
    }

    /******************/
    /* SQL Statements */
    /****************/

    public static String getSQLStatementListByEntityID(){
        // Takes one ReportEntityId argument and returns that report's assets sorted by
        // Description, ignoring case.
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                IMSAssetEntity.TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementListByIncidentID(){
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                IMSAssetEntity.TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementOfDescriptionFromId(){
        return String.format("select * from %s where %s=?",
                IMSAssetEntity.TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Removes all assets for one report. The placeholder is bound to the report's entity id.
     */
    public static String clearSQLStatementForIMSAssetsByEntityId(){
        return String.format("delete from %s where %s=?",
                IMSAssetEntity.TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID);
    }

    public static class IMSAssetEntitySerializer implements JsonSerializer<IMSAssetEntity> {

        @Override
        public JsonElement serialize(IMSAssetEntity src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject json = new JsonObject();

            // The base EntityId is sent as Uid. String fields that are null are added as JSON null
            // rather than left out.
            json.addProperty("Uid", src.EntityId);
            json.addProperty("ReportEntityId", src.ReportEntityId);
            // A null IMSIncidentID or Id is sent as 0, so the receiver always gets a number.
            json.addProperty("IMSIncidentID", src.IMSIncidentID != null ? src.IMSIncidentID : 0L);
            json.addProperty("Description", src.Description);
            json.addProperty("Id", src.Id != null ? src.Id : 0L);
            json.addProperty("Hierarchy", src.Hierarchy);

            return json;

        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues cv) {
        // Base values are put first, then the five asset fields under their column names.
        super.getValues(cv);

        cv.put("ReportEntityId", ReportEntityId);
        cv.put("IMSIncidentID", IMSIncidentID);
        cv.put("Description", Description);
        cv.put("Id", Id);
        cv.put("Hierarchy", Hierarchy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these five fields go into the parcel. The Parcel constructor must read them in this
        // same order.
        dest.writeString(this.ReportEntityId);
        dest.writeValue(this.IMSIncidentID);
        dest.writeString(this.Description);
        dest.writeValue(this.Id);
        dest.writeString(this.Hierarchy);
    }

    /**
     * Reads the five fields in the order writeToParcel wrote them. The two Long ids come back as
     * null when they were written as null.
     */
    protected IMSAssetEntity(Parcel in) {
        this.ReportEntityId = in.readString();
        this.IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        this.Description = in.readString();
        this.Id = (Long) in.readValue(Long.class.getClassLoader());
        this.Hierarchy = in.readString();
    }

    public static final Creator<IMSAssetEntity> CREATOR = new Creator<IMSAssetEntity>() {
        @Override
        public IMSAssetEntity createFromParcel(Parcel source) {
            return new IMSAssetEntity(source);
        }

        @Override
        public IMSAssetEntity[] newArray(int size) {
            return new IMSAssetEntity[size];
        }
    };
}
