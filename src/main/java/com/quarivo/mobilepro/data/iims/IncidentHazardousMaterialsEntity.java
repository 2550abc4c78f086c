/*
 * Maps one hazardous material entry of an environmental incident onto the imsHazardousMaterials
 * table and converts it to and from Cursor rows, org.json objects, Parcels and a Gson upload form.
 * Rows are tied to their parent environment entity only through ReportEntityId. The parent's
 * delete trigger matches that column against the parent's EntityId, so deleting a parent row
 * deletes its rows here.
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

public class IncidentHazardousMaterialsEntity extends BaseEntity
        implements Parcelable {

    public static final String TABLE_NAME = "imsHazardousMaterials";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    private static final String TAG = "HazardousMaterialsEntity";

    public static final String JSON_INCIDENT_HAZARDOUS_MATERIALS_KEY = "HazardousMaterials";

    /**
     * Holds the parent environment entity's EntityId. selectStatementByEnvironmentEntityId and the
     * parent's delete trigger both filter on this column.
     */
    public String ReportEntityId;
    public Long Id;
    public String Description;

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The entity's own columns go in first, then BaseEntity adds the shared columns;
     * getCreateStatement turns the set into DDL.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static IncidentHazardousMaterialsEntity parseFromJsonStream(JsonReader reader) throws IOException {
        // Stream parsing is not implemented; an empty entity is returned.
        IncidentHazardousMaterialsEntity hazardousMaterialsEntity = new IncidentHazardousMaterialsEntity();

        return hazardousMaterialsEntity;
    }

    /**
     * Yields select * from (imsHazardousMaterials) where ReportEntityId=? with a trailing space.
     * The caller binds the parent environment entity's EntityId to the placeholder to list its
     * materials.
     */
    public static String selectStatementByEnvironmentEntityId() {
        return String.format("select * from (%s) where %s=? %s",
                TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID,
                ""
        );
    }

    public IncidentHazardousMaterialsEntity(Cursor cursor) {
        super(cursor);
        this.ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        this.Id = dbToLong(cursor, COLUMN_ID);
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public IncidentHazardousMaterialsEntity(JSONObject jsonObject) {
        super(jsonObject);
        this.ReportEntityId = jsonToString(jsonObject, COLUMN_REPORT_ENTITY_ID);
        this.Id = jsonToLong(jsonObject, COLUMN_ID);
        this.Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
    }

    public IncidentHazardousMaterialsEntity() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The parent's Parcel constructor
     * reads these entries through CREATOR in the middle of its own stream, so a layout change here
     * shifts everything the parent reads after its list.
     */
    protected IncidentHazardousMaterialsEntity(Parcel in) {
        this.ReportEntityId = in.readString();
        this.Id = (Long) in.readValue(Long.class.getClassLoader());
        this.Description = in.readString();
        this.EntityId = in.readString();
        this.Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ReportEntityId);
        dest.writeValue(this.Id);
        dest.writeString(this.Description);
        dest.writeString(this.EntityId);
        dest.writeValue(this.Saved);
        dest.writeValue(this.Modified);
    }

    /**
     * ReportEntityId has to be set before saving; otherwise the row is neither found by its
     * parent's query nor removed by the parent's delete trigger.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);
        values.put(COLUMN_REPORT_ENTITY_ID, this.ReportEntityId);
        values.put(COLUMN_ID, this.Id);
        values.put(COLUMN_DESCRIPTION, this.Description);
    }

    public static final Parcelable.Creator<IncidentHazardousMaterialsEntity> CREATOR =
            new Parcelable.Creator<IncidentHazardousMaterialsEntity>() {
                @Override
                public IncidentHazardousMaterialsEntity createFromParcel(Parcel source) {
                    return new IncidentHazardousMaterialsEntity(source);
                }

                @Override
                public IncidentHazardousMaterialsEntity[] newArray(int size) {
                    return new IncidentHazardousMaterialsEntity[size];
                }
            };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Only Id and Description are sent; ReportEntityId and EntityId are left out. A null Id or
     * Description is written as JSON null, unlike the 0 defaults the parent serializer uses for
     * its IDs.
     */
    public static class IncidentHazardousMaterialsEntitySerializer implements JsonSerializer<IncidentHazardousMaterialsEntity> {

        @Override
        public JsonElement serialize(IncidentHazardousMaterialsEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonData = new JsonObject();
            jsonData.addProperty(COLUMN_ID, src.Id);
            jsonData.addProperty(COLUMN_DESCRIPTION, src.Description);

            return jsonData;
        }
    }
}
