/*
 * Represents one individual-observed record, linked to an observation through ObservationEntityId,
 * and converts it between a SQLite row, an org.json object, a Parcel and a Gson stream.
 * getCreateStatement fills a column-to-type map through getColumnsWithTypeArray and passes it to
 * BaseEntity.composeCreateStatement. The list and delete builders return SQL with a ? that the
 * caller binds to an ObservationEntityId. getValues feeds writes and the Cursor constructor reads
 * rows back. The Parcel path carries Id, ObservationEntityId and Description, while the Gson path
 * carries only Id and Description.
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

public class BBSIndividualsObservedEntity extends BaseEntity implements Parcelable{
    public static final String TABLE_NAME = "IndividualsObserved";
    public static final String COLUMN_OBSERVATION_ENTITY_ID="ObservationEntityId";
    public static final String COLUMN_ID="Id";
    public static final String COLUMN_DESCRIPTION="Description";
    public static final String COLUMN_ISACTIVE="IsActive";

    public static final String JSON_INDIVIDUAL_OBSERVED_KEY="IndividualsObserved";

    public Long Id;
    public String Description;
    public String ObservationEntityId;
    public boolean IsActive;

    public BBSIndividualsObservedEntity() {

    }

    public BBSIndividualsObservedEntity(JSONObject obj) {
        super(obj);
        Id = jsonToLong(obj, COLUMN_ID);
        ObservationEntityId = jsonToString(obj, COLUMN_OBSERVATION_ENTITY_ID);
        Description = jsonToString(obj, COLUMN_DESCRIPTION);
    }

    /**
     * Like any Android cursor read, the cursor must already be positioned on a row before this
     * runs.
     */
    public BBSIndividualsObservedEntity(Cursor cursor) {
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
     * The map receives column names paired with SQL types, not data. This static method hides
     * BaseEntity's version, so it calls BaseEntity.getColumnsWithTypeArray explicitly to append
     * the inherited columns to the same map.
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
        // Base columns go in first. If the base writes a key of the same name, the puts below
        // replace it, because ContentValues.put overwrites an existing key.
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
     * The single ? is bound to an ObservationEntityId. With collate nocase, "apple" sorts before
     * "Banana"; a plain binary sort would place it after, because 'B' precedes 'a'.
     */
    public static String getSQLStatementListByBBSEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_OBSERVATION_ENTITY_ID, COLUMN_DESCRIPTION);
    }
    /**
     * Removes only the rows for the bound ObservationEntityId, whereas getClearStatement empties
     * the whole table.
     */
    public static String getSQLStatementforDelete() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_OBSERVATION_ENTITY_ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null Id survives the trip. The Parcel
        // constructor must read the fields in this same order: Id, ObservationEntityId,
        // Description.
        dest.writeValue(this.Id);
        dest.writeString(this.ObservationEntityId);
        dest.writeString(this.Description);
    }

    protected BBSIndividualsObservedEntity(Parcel in) {
        this.Id = (Long) in.readValue(Long.class.getClassLoader());
        this.ObservationEntityId = in.readString();
        this.Description = in.readString();
    }

    public static final Parcelable.Creator<BBSIndividualsObservedEntity> CREATOR = new Parcelable.Creator<BBSIndividualsObservedEntity>() {
        @Override
        public BBSIndividualsObservedEntity createFromParcel(Parcel source) {
            return new BBSIndividualsObservedEntity(source);
        }

        @Override
        public BBSIndividualsObservedEntity[] newArray(int size) {
            return new BBSIndividualsObservedEntity[size];
        }
    };

    /**
     * The reader must already be inside an object opened with beginObject, and the caller must
     * call endObject afterwards, because the loop stops before the closing brace. A null value is
     * skipped and its field stays null. Only Id and Description are taken; every other name,
     * ObservationEntityId included, is skipped. For {"Id":7,"Description":null} the result has Id
     * 7 and a null Description.
     */
    public static BBSIndividualsObservedEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        BBSIndividualsObservedEntity entity = new BBSIndividualsObservedEntity();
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

    public static class BBSIndividualsObservedEntitySerializer implements JsonSerializer<BBSIndividualsObservedEntity> {
        @Override
        public JsonElement serialize(BBSIndividualsObservedEntity bbsObservedEntity, Type type, JsonSerializationContext context) {
            // Writes the same two names that ParseFromJsonStream reads, so a round trip keeps
            // them. Gson turns a null field into a JSON null.
            JsonObject observerObject = new JsonObject();
            observerObject.addProperty(COLUMN_ID, bbsObservedEntity.Id);
            observerObject.addProperty(COLUMN_DESCRIPTION, bbsObservedEntity.Description);
            return observerObject;
        }
    }

}
