/*
 * Maps one authorised team row between several forms: it reads from an org.json object, a SQLite
 * cursor row, a streamed Gson reader or an Android Parcel, and writes to ContentValues, a Gson
 * JSON tree or a Parcel. The static helpers build the table's create, clear, list and delete SQL
 * from the same column constants that the instance methods read and write. Renaming a constant
 * therefore changes the schema and every mapping together. The list and delete queries group rows
 * by ReportEntityID, which each takes as its single bound parameter.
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

public class IMSAuthorisedTeamEntity extends BaseEntity implements Parcelable {
    public static final String TABLE_NAME = "IMSAuthorisedTeamEntity";

    public static final String JSON_AUTHORISED_TEAM_ARRAY_KEY = "AuthorizedTeam";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityID";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PARENT_OBJECT_ID = "ParentObjectId";

    public String ReportEntityID;
    public Long Id;
    public String Description;
    public Long ParentObjectId;

    public IMSAuthorisedTeamEntity(){};

    /**
     * BaseEntity reads its own members first. Then all four fields are filled from the keys that
     * also serve as column names.
     */
    public IMSAuthorisedTeamEntity(JSONObject json){
        super(json);
        ReportEntityID = jsonToString(json, COLUMN_REPORT_ENTITY_ID);
        Id = jsonToLong(json, COLUMN_ID);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        ParentObjectId = jsonToLong(json, COLUMN_PARENT_OBJECT_ID);
    }

    public IMSAuthorisedTeamEntity(Cursor cursor){
        super(cursor);
        ReportEntityID = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        Id = dbToLong(cursor, COLUMN_ID);
        Description= dbToString(cursor, COLUMN_DESCRIPTION);
        ParentObjectId = dbToLong(cursor, COLUMN_PARENT_OBJECT_ID);
    }



    /**
     * Reads the members of an object that the caller has already opened with beginObject. It stops
     * at the object's end without calling endObject, so the caller closes it. Only Id, Description
     * and ParentObjectId are taken. Every other member, ReportEntityID included, is skipped, so
     * ReportEntityID stays null on the returned entity. nextLong throws NumberFormatException on a
     * value such as 12.5 that is not an exact long.
     */
    public static IMSAuthorisedTeamEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        IMSAuthorisedTeamEntity entity = new IMSAuthorisedTeamEntity();

        while (reader.hasNext()) {
            String name = reader.nextName();

            // The null check has to come before the switch, because nextLong and nextString throw
            // IllegalStateException on a null token. A skipped null leaves the field null.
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
                case COLUMN_PARENT_OBJECT_ID:
                    entity.ParentObjectId = reader.nextLong();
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


    /**
     * Uses a ContentValues purely as a map from column name to SQL type and hands it to
     * composeCreateStatement. This class's four columns go in first, and then
     * BaseEntity.getColumnsWithTypeArray2 adds to the same map.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_PARENT_OBJECT_ID, "INTEGER");

        BaseEntity.getColumnsWithTypeArray2(values);
    }


    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The caller binds the report's ID to the single ?. Rows are ordered case-insensitively by
     * Description, so "alpha" sorts before "Bravo".
     */
    public static String getSQLStatementListByReportEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_DESCRIPTION);
    }

    /**
     * Deletes only one report's rows, whereas getClearStatement empties the whole table.
     */
    public static String clearSQLStatementForIMSAuthorisedTeamsByReportEntityId() {
        return String.format("delete from %s where %s=?",
                TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }


    /**
     * A null field is put as SQL NULL. Base values go in after this class's values, so if a key is
     * put by both, the base value wins.
     */
    @Override
    public void getValues(ContentValues values) {
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityID);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PARENT_OBJECT_ID, ParentObjectId);

        super.getValues(values);
    }

    /**
     * Each field is added only when it is non-null. An entity with a null Id therefore yields an
     * object with no Id member at all.
     */
    public static class IMSAuthorisedTeamEntitySerilaizer implements JsonSerializer<IMSAuthorisedTeamEntity> {
        @Override
        public JsonElement serialize(IMSAuthorisedTeamEntity src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();

            if (src.ReportEntityID != null) {
                jsonObject.addProperty(COLUMN_REPORT_ENTITY_ID, src.ReportEntityID);
            }

            if (src.Description != null) {
                jsonObject.addProperty(COLUMN_DESCRIPTION, src.Description);
            }

            if (src.Id != null) {
                jsonObject.addProperty(COLUMN_ID, src.Id);
            }

            if (src.ParentObjectId != null) {
                jsonObject.addProperty(COLUMN_PARENT_OBJECT_ID, src.ParentObjectId);
            }

            return jsonObject;
        }
    }


    public static final Parcelable.Creator<IMSAuthorisedTeamEntity> CREATOR = new Parcelable.Creator<IMSAuthorisedTeamEntity>() {
        @Override
        public IMSAuthorisedTeamEntity createFromParcel(Parcel source) {
            return new IMSAuthorisedTeamEntity(source);
        }

        @Override
        public IMSAuthorisedTeamEntity[] newArray(int size) {
            return new IMSAuthorisedTeamEntity[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ReportEntityID, Id,
     * Description, ParentObjectId. readValue returns null for a null that writeValue wrote, so the
     * Long fields can come back null.
     */
    protected IMSAuthorisedTeamEntity(Parcel in) {
        ReportEntityID = in.readString();
        Id = (Long) in.readValue(Long.class.getClassLoader());
        Description = in.readString();
        ParentObjectId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor, or
     * every later value is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ReportEntityID);
        dest.writeValue(Id);
        dest.writeString(Description);
        dest.writeValue(ParentObjectId);
    }
}
