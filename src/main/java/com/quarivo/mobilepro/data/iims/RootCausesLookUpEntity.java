/*
 * Maps a root-cause lookup row between three forms: server JSON, a SQLite row and an Android
 * Parcel. JSON comes in either as a parsed JSONObject or through a streaming Gson JsonReader;
 * SQLite rows are read through a Cursor and written through ContentValues. Static helpers build
 * the SQL for creating, filtering and clearing the RootCauses table. The same constants serve as
 * JSON keys and column names, and getValues must put the columns that getColumnsWithTypeArray
 * declares so that inserts match the created schema.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Lookup entity
 *
 * RootCauses - Fields
 */
public class RootCausesLookUpEntity extends BaseEntity implements Parcelable {
    /**
     * Key under which the server JSON holds the array of root causes.
     */
    public static final String JSON_INCIDENTS_ROOT_CAUSES_ARRAY_KEY = "RootCauses";
    public static final String TABLE_NAME = "RootCauses";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_PARENT = "Parent";
    public static final String COLUMN_ISACRIVE= "IsActive";

    public Long Id;
    public String Description;
    public String Parent;
    /**
     * Primitive, so when the streaming parser sees no IsActive value or a null one, the field
     * stays false instead of null.
     */
    public boolean IsActive;

    /**
     * The base constructor fills the shared fields from the same object first, then each jsonTo
     * helper reads one key.
     */
    public RootCausesLookUpEntity(JSONObject jsonObject) {
        super(jsonObject);
        Id = jsonToLong(jsonObject, COLUMN_ID);
        Description = jsonToString(jsonObject, COLUMN_DESCRIPTION);
        Parent = jsonToString(jsonObject, COLUMN_PARENT);
        IsActive = jsonToBoolean(jsonObject, COLUMN_ISACRIVE);
    }

    /**
     * The base constructor reads the shared columns first, then each field is read by its column
     * name.
     */
    public RootCausesLookUpEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Parent = dbToString(cursor, COLUMN_PARENT);
        IsActive = dbToBoolean(cursor, COLUMN_ISACRIVE);
    }

    /**
     * Empty instance that the streaming parser fills in as names arrive.
     */
    public RootCausesLookUpEntity() {
    }


    public static RootCausesLookUpEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        RootCausesLookUpEntity rootCausesLookupEntities = new RootCausesLookUpEntity();
        // Reads name/value pairs until the enclosing object ends, so the caller must already have
        // consumed the opening brace and must close the object afterwards.
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is consumed and skipped so the field keeps its default: null for the
            // object fields and false for IsActive. Without this, nextLong or nextString would
            // throw on a null token.
            if(reader.peek() == JsonToken.NULL){
                reader.skipValue();
                continue;
            }
            switch (name) {
                case COLUMN_ID:
                    rootCausesLookupEntities.Id = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    rootCausesLookupEntities.Description = reader.nextString();
                    break;
                case COLUMN_PARENT:
                    rootCausesLookupEntities.Parent = reader.nextString();
                    break;
                case COLUMN_ISACRIVE:
                    rootCausesLookupEntities.IsActive = reader.nextBoolean();
                    break;
                // Unknown keys, including base-entity fields, are skipped so the reader stays on
                // the next name.
                default:
                    reader.skipValue();
            }
        }
        return rootCausesLookupEntities;
    }

    /**
     * Builds the SQL command that fetches the rows from the database
     * @return SQL statement
     */
    public static String getLookupsfromRootCauseLinkId(String linkIds) {
        // The nested subquery keeps only active root causes linked through RootCausesLinkIncTypes
        // to one of the given incident types. linkIds is placed verbatim inside IN (...), so it
        // must already be a comma-separated list; for example, 3,7 gives IncidentTypeId IN (3,7)).
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM %s WHERE IsActive=1")
                .append(" AND Id IN(")
                .append("SELECT LookupId FROM RootCausesLinkIncTypes WHERE IsActive=1").append(" AND IncidentTypeId IN (")
                .append(linkIds)
                .append("))");
        // Only the one %s for the outer table name is substituted, and linkIds is already in the
        // text, so a percent sign in linkIds would be read as a format code.
        return String.format(sb.toString(), TABLE_NAME);
    }

    /**
     * Builds the SQL command that fetches the rows from the database
     *
     * @return SQL statement
     */
    public static String getSQLStatementListByEntityID() {
        // Yields select * from RootCauses where Parent=? order by Description collate nocase asc.
        // The caller binds the parent value, and collate nocase sorts regardless of case.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s where %s=?")
                .append(" order by %s collate nocase asc");
        return String.format(sb.toString(), TABLE_NAME, COLUMN_PARENT, COLUMN_DESCRIPTION);
    }

    /**
     * Id is appended as text with no placeholder, so Id 12 gives select * from RootCauses where
     * Id=12.
     */
    public static String listStatementById(String Id) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(TABLE_NAME)
                .append(" where ").append(COLUMN_ID).append("=").append(Id);
        return String.format(sb.toString());
    }

    /**
     * Builds the SQL command that fetches the rows from the database
     * @return SQL statement
     */
    public static String sqlStatementToFetchActionItemVerifiersById() {
        // Same lookup by Id as listStatementById, but with a ? placeholder for the caller to bind.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s where %s=?");
        return String.format(sb.toString(), TABLE_NAME, COLUMN_ID);
    }

    /**
     * Builds the SQL command that returns a delete statement for clearing the table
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
     * Id and IsActive are INTEGER columns and the text fields are TEXT. The base call then adds
     * the shared columns to the same map.
     */
    protected static void getColumnsWithTypeArray(ContentValues values ){
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_PARENT, "TEXT");
        values.put(COLUMN_ISACRIVE, "INTEGER");

        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Deletes only the rows whose Parent equals the bound argument, unlike getClearStatement,
     * which empties the whole table.
     */
    public static String clearSQLStatementForRootCausesByEntityId() {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from %s where %s=?");

        return String.format(sb.toString(), TABLE_NAME, COLUMN_PARENT);
    }

    /**
     * Gathers this entity's column types and passes them to the base class, which composes the
     * CREATE TABLE text.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        RootCausesLookUpEntity.getColumnsWithTypeArray(values);
        return BaseEntity.composeCreateStatement(TABLE_NAME, values);
    }

    @Override
    public void getValues( ContentValues values ) {
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_PARENT, Parent);
        values.put(COLUMN_ISACRIVE, IsActive);


    }

    /**
     * Reads in the exact order writeToParcel writes: Id, Description, Parent, IsActive. Id goes
     * through readValue so that a null Id survives the round trip.
     */
    protected RootCausesLookUpEntity(Parcel in) {
        super();
        Id = (Long) in.readValue(Long.class.getClassLoader());
        Description = in.readString();
        Parent = in.readString();
        IsActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, which lets the nullable Id be read back as null.
        dest.writeValue(Id);
        dest.writeString(Description);
        dest.writeString(Parent);
        dest.writeValue(IsActive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract so the platform can rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<RootCausesLookUpEntity> CREATOR = new Creator<RootCausesLookUpEntity>() {
        @Override
        public RootCausesLookUpEntity createFromParcel(Parcel in) {
            return new RootCausesLookUpEntity(in);
        }

        @Override
        public RootCausesLookUpEntity[] newArray(int size) {
            return new RootCausesLookUpEntity[size];
        }
    };
}
