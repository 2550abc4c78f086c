/*
 * Stores a body part record keyed by two text columns, IMSEntityId and InjuryEntityId. JSON input,
 * whether an org.json object or a streamed Gson reader, supplies only Id and Description, so a
 * parsed entity has both keys null until they are assigned. The cursor, ContentValues and Parcel
 * paths carry all four fields, and the Parcel path also carries the base fields. Static helpers
 * build create, clear, list and delete SQL filtered on either key column, each taking the key as
 * its one bound parameter.
 */
package com.quarivo.mobilepro.data.iims;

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

public class IMSBodyPartsEntity extends BaseEntity implements Parcelable {

    public static final String TABLE_NAME = "imsbodyparts";
    public static final String JSON_INCIDENT_BODY_PARTS_KEY = "BodyParts";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IMS_ENTITY_ID = "IMSEntityId";
    public static final String COLUMN_INJURY_ENTITY_ID = "InjuryEntityId";
    public static final String COLUMN_DESCRIPTION = "Description";


    public Long Id;
    public String IMSEntityId;
    public String InjuryEntityId;
    public String Description;

    public IMSBodyPartsEntity() {
    }

    /**
     * Only Id and Description are read from the JSON object, so IMSEntityId and InjuryEntityId
     * stay null here.
     */
    public IMSBodyPartsEntity(JSONObject json) {
        super(json);

        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
    }

    public IMSBodyPartsEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        IMSEntityId = dbToString(cursor, COLUMN_IMS_ENTITY_ID);
        InjuryEntityId = dbToString(cursor, COLUMN_INJURY_ENTITY_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
    }

    /**
     * The caller opens and closes the object. A JSON null is consumed and leaves its field null.
     * Every member other than Id and Description, including both key columns, is skipped.
     */
    public static IMSBodyPartsEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        IMSBodyPartsEntity entity = new IMSBodyPartsEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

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

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * This appends BaseEntity.getColumnsWithTypeArray to the map, not getColumnsWithTypeArray2 as
     * IMSAuthorisedTeamEntity does.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_IMS_ENTITY_ID, "TEXT");
        values.put(COLUMN_INJURY_ENTITY_ID, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        BaseEntity.getColumnsWithTypeArray(values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * A row whose IMSEntityId is NULL never matches, because NULL compared with ? is never true in
     * SQL.
     */
    public static String getSQLStatementToClearBodyPartsByIMSEntityID() {
        return String.format("delete from %s where %s=?",
                TABLE_NAME, COLUMN_IMS_ENTITY_ID);
    }

    /**
     * Same rule as the IMSEntityId delete: rows with a NULL InjuryEntityId are left in place.
     */
    public static String getSQLStatementToClearBodyPartsByInjuryEntityID() {
        return String.format("delete from %s where %s=?",
                TABLE_NAME, COLUMN_INJURY_ENTITY_ID);
    }

    /**
     * The two list statements differ only in which key column the bound ? is compared with. Both
     * sort case-insensitively by Description.
     */
    public static String getSQLStatementListByInjuryEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_INJURY_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    public static String getSQLStatementListByIMSEntityID() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_IMS_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    /**
     * Base values are put first. A key that both put therefore ends up with this class's value,
     * because ContentValues keeps the last put.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);

        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IMS_ENTITY_ID, IMSEntityId);
        values.put(COLUMN_INJURY_ENTITY_ID, InjuryEntityId);
        values.put(COLUMN_DESCRIPTION, Description);
    }

    /**
     * Id and Description are added unconditionally. Gson's addProperty turns a null into JsonNull,
     * so whether the member appears in the output depends on how the Gson instance handles nulls.
     */
    public static class IncidentBodyPartsEntitySerializer implements JsonSerializer<IMSBodyPartsEntity> {
        @Override
        public JsonElement serialize(IMSBodyPartsEntity src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty(COLUMN_ID, src.Id);
            jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);

            return jsonObject;
        }
    }

    public static final Parcelable.Creator<IMSBodyPartsEntity> CREATOR = new Parcelable.Creator<IMSBodyPartsEntity>() {
        @Override
        public IMSBodyPartsEntity createFromParcel(Parcel source) {
            return new IMSBodyPartsEntity(source);
        }

        @Override
        public IMSBodyPartsEntity[] newArray(int size) {
            return new IMSBodyPartsEntity[size];
        }
    };

    /**
     * Reads seven values in the order writeToParcel writes them: Id, the two key columns,
     * Description, then the base fields EntityId, Saved and Modified. A Boolean written as null
     * comes back null.
     */
    protected IMSBodyPartsEntity(Parcel in) {
        Id = (Long) in.readValue(Long.class.getClassLoader());
        IMSEntityId = in.readString();
        InjuryEntityId = in.readString();
        Description = in.readString();
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * The order here must mirror the Parcel constructor exactly. A field added to one side only
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(Id);
        dest.writeString(IMSEntityId);
        dest.writeString(InjuryEntityId);
        dest.writeString(Description);
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
