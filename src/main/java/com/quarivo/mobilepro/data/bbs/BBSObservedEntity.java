/*
 * Represents one observer linked to an observation through ObservationEntityId, and moves it
 * between SQLite, org.json, Parcel and Gson forms. The static builders return SQL text:
 * getCreateStatement goes through the column-type map, and the list and delete statements bind an
 * ObservationEntityId. Gson input and output carry only Id and Description; the Parcel adds
 * ObservationEntityId.
 */
package com.quarivo.mobilepro.data.bbs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class BBSObservedEntity extends BaseEntity implements Parcelable{
    public static final String TABLE_NAME = "Observers";
    public static final String COLUMN_OBSERVATION_ENTITY_ID="ObservationEntityId";
    public static final String COLUMN_ID="Id";
    public static final String COLUMN_DESCRIPTION="Description";
    public static final String COLUMN_ISACTIVE="IsActive";
    public static final String JSON_OBSERVER_KEY="Observers";

    public Long Id;
    public String Description;
    public String ObservationEntityId;
    public boolean IsActive;

    public BBSObservedEntity() {

    }

    public BBSObservedEntity(JSONObject obj) {
        super(obj);
        Id = jsonToLong(obj, COLUMN_ID);
        ObservationEntityId = jsonToString(obj, COLUMN_OBSERVATION_ENTITY_ID);
        Description = jsonToString(obj, COLUMN_DESCRIPTION);
    }

    /**
     * The cursor must be positioned on a row. The base constructor runs first, and then the three
     * own columns are read.
     */
    public BBSObservedEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        ObservationEntityId = dbToString(cursor, COLUMN_OBSERVATION_ENTITY_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    public static String listStatementById(Long id) {
        return
                String.format("select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * This hides BaseEntity's static method, so it calls BaseEntity.getColumnsWithTypeArray
     * explicitly to add the inherited column types to the same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues values)
    {
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_OBSERVATION_ENTITY_ID,"TEXT");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    @Override
    public void getValues(ContentValues values)
    {
        // Because super.getValues runs first, the three puts below win over any base key with the
        // same name.
        super.getValues(values);
        values.put(COLUMN_ID,Id);
        values.put(COLUMN_OBSERVATION_ENTITY_ID,ObservationEntityId);
        values.put(COLUMN_DESCRIPTION,Description);
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }
    /**
     * Bind an ObservationEntityId to the ?. The nocase collation puts "adams" before "Baker",
     * which a binary compare would reverse.
     */
    public static String getSQLStatementListByBBSEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_OBSERVATION_ENTITY_ID, COLUMN_DESCRIPTION);
    }
    /**
     * Deletes every observer of the bound observation; getClearStatement empties the table
     * instead.
     */
    public static String getSQLStatementforDelete() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_OBSERVATION_ENTITY_ID);
    }

    /**
     * The ? takes the observer Id. Rows whose ObservationEntityId is null are left out, so each
     * returned value is a non-null observation reference.
     */
    public static String getSQLStatementForObservationEntityIdsFromObserversList() {
        return String.format("select %s from %s where %s in (?) and %s not null", COLUMN_OBSERVATION_ENTITY_ID, TABLE_NAME, COLUMN_ID, COLUMN_OBSERVATION_ENTITY_ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor. writeValue records the type, so
        // a null Id reads back as null.
        dest.writeValue(this.Id);
        dest.writeString(this.ObservationEntityId);
        dest.writeString(this.Description);
    }

    protected BBSObservedEntity(Parcel in) {
        this.Id = (Long) in.readValue(Long.class.getClassLoader());
        this.ObservationEntityId = in.readString();
        this.Description = in.readString();
    }

    public static final Parcelable.Creator<BBSObservedEntity> CREATOR = new Parcelable.Creator<BBSObservedEntity>() {
        @Override
        public BBSObservedEntity createFromParcel(Parcel source) {
            return new BBSObservedEntity(source);
        }

        @Override
        public BBSObservedEntity[] newArray(int size) {
            return new BBSObservedEntity[size];
        }
    };

    /**
     * The caller opens the object with beginObject before calling and closes it with endObject
     * after, because hasNext turns false at the closing brace. JSON nulls are skipped and leave
     * the field unset. For {"Id":3,"ObservationEntityId":"x","Description":"Lee"} only Id 3 and
     * "Lee" are kept.
     */
    public static BBSObservedEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        BBSObservedEntity entity = new BBSObservedEntity();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        entity.Id = reader.nextLong();
                        break;
                    case COLUMN_DESCRIPTION:
                        entity.Description = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        return entity;
    }

    public static class BBSObservedEntitySerializer implements JsonSerializer<BBSObservedEntity> {
        @Override
        public JsonElement serialize(BBSObservedEntity bbsObservedEntity, Type type, JsonSerializationContext context) {
            // Emits Id and Description only, matching what ParseFromJsonStream accepts; a null
            // field is written as a JSON null.
            JsonObject observerObject = new JsonObject();
            observerObject.addProperty(COLUMN_ID, bbsObservedEntity.Id);
            observerObject.addProperty(COLUMN_DESCRIPTION, bbsObservedEntity.Description);
            return observerObject;
        }
    }

}
