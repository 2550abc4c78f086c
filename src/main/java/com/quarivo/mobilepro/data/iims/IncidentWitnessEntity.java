/*
 * Holds one witness attached to an incident report and moves it between server JSON, a SQLite
 * table, Android Parcels and the JSON sent back. Witnesses are read from a JSONObject, a Cursor or
 * a streaming JsonReader, stored through getValues, and written out by the nested Gson serializer.
 * ReportEntityId links a witness to its report. Rows where it is null or empty are treated as
 * unattached: they can be listed together with a report's own witnesses, and they are either
 * attached by updateReportIdForNewWitness or removed by
 * deleteStatementAllWitnessWithoutReportEntityId. Listings are ordered by slNo.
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

public class IncidentWitnessEntity extends BaseEntity implements Parcelable {

    public static final String TABLE_NAME = "incidentwitness";

    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_LAST_NAME = "LastName";
    public static final String COLUMN_FIRST_NAME = "FirstName";
    public static final String COLUMN_MIDDLE_NAME = "MiddleName";
    public static final String COLUMN_PHONE_NUMBER = "PhoneNumber";
    public static final String COLUMN_NOTES = "Notes";
    public static final String COLUMN_RELATIONSHIP = "RelationShip";
    public static final String COLUMN_STATUS_TYPE_ID = "StatusTypeID";
    public static final String COLUMN_SL_NO = "slNo";
    public static final String JSON_WITNESS_DETAILS_KEY = "WitnessDetails";
    /**
     * Format template for updateReportIdForNewWitness, taking seven arguments in this order: the
     * table, the incident column, the incident id as %d, the report column, the report id as
     * quoted text, and then the report column twice for the where clause.
     */
    public static final String UPDATE_REPORT_ID_FOR_NEW_WITNESS = "update %s set %s=%d, %s='%s' where %s='' or %s is null";
    /**
     * Yields one row holding the largest slNo in the table; SQL max gives NULL when the table is
     * empty.
     */
    public static final String SELECT_MAX_SL_NO = "select max(" + COLUMN_SL_NO + ") from " + TABLE_NAME;

    /**
     * Android needs this static CREATOR to rebuild a witness from a Parcel; it hands the parcel to
     * the protected Parcel constructor.
     */
    public static final Creator<IncidentWitnessEntity> CREATOR = new Creator<IncidentWitnessEntity>() {
        @Override
        public IncidentWitnessEntity createFromParcel(Parcel in) {
            return new IncidentWitnessEntity(in);
        }

        @Override
        public IncidentWitnessEntity[] newArray(int size) {
            return new IncidentWitnessEntity[size];
        }
    };

    public String ReportEntityId;
    public Long Id, IMSIncidentID, StatusTypeID, slNo;
    public String LastName, FirstName, MiddleName, PhoneNumber, Notes, RelationShip;

    public IncidentWitnessEntity() {
    }

    /**
     * Does not read ReportEntityId, so a witness built from server JSON has no report link until
     * one is assigned, for example by the update statement.
     */
    public IncidentWitnessEntity(JSONObject inputJsonObject) {
        super(inputJsonObject);
        Id=jsonToLong(inputJsonObject, COLUMN_ID);
        IMSIncidentID=jsonToLong(inputJsonObject, COLUMN_IMS_INCIDENT_ID);
        LastName=jsonToString(inputJsonObject, COLUMN_LAST_NAME);
        FirstName=jsonToString(inputJsonObject, COLUMN_FIRST_NAME);
        MiddleName=jsonToString(inputJsonObject, COLUMN_MIDDLE_NAME);
        PhoneNumber=jsonToString(inputJsonObject, COLUMN_PHONE_NUMBER);
        Notes=jsonToString(inputJsonObject, COLUMN_NOTES);
        RelationShip=jsonToString(inputJsonObject, COLUMN_RELATIONSHIP);
        StatusTypeID=jsonToLong(inputJsonObject, COLUMN_STATUS_TYPE_ID);
        slNo=jsonToLong(inputJsonObject, COLUMN_SL_NO);
    }

    public IncidentWitnessEntity(Cursor cursor) {
        super(cursor);
        ReportEntityId=dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        Id=dbToLong(cursor, COLUMN_ID);
        IMSIncidentID=dbToLong(cursor, COLUMN_IMS_INCIDENT_ID);
        LastName=dbToString(cursor, COLUMN_LAST_NAME);
        FirstName=dbToString(cursor, COLUMN_FIRST_NAME);
        MiddleName=dbToString(cursor, COLUMN_MIDDLE_NAME);
        PhoneNumber=dbToString(cursor, COLUMN_PHONE_NUMBER);
        Notes=dbToString(cursor, COLUMN_NOTES);
        RelationShip=dbToString(cursor, COLUMN_RELATIONSHIP);
        StatusTypeID=dbToLong(cursor, COLUMN_STATUS_TYPE_ID);
        slNo=dbToLong(cursor, COLUMN_SL_NO);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field in one method but not the other shifts every later value. readValue is
     * used for Long and Boolean so that a null written by writeValue comes back as null. The
     * BaseEntity fields EntityId, Saved and Modified travel with the witness.
     */
    protected IncidentWitnessEntity(Parcel in) {
        Id = (Long) in.readValue(Long.class.getClassLoader());
        ReportEntityId = in.readString();
        IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        LastName = in.readString();
        FirstName = in.readString();
        MiddleName = in.readString();
        PhoneNumber = in.readString();
        Notes = in.readString();
        RelationShip = in.readString();
        StatusTypeID = (Long) in.readValue(Long.class.getClassLoader());
        EntityId = in.readString();
        Saved = (Boolean)in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean)in.readValue(Boolean.class.getClassLoader());
        slNo = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Uses the same reader contract as the other entity parsers: the caller has already opened the
     * object, and null values are skipped. Any name not handled here goes, with the entity, to the
     * inherited three-argument ParseFromJsonStream. That method must consume the value, or the
     * next nextName call fails.
     */
    public static IncidentWitnessEntity parseFromJsonStream(JsonReader reader) throws IOException {
        IncidentWitnessEntity entity = new IncidentWitnessEntity();

        while (reader.hasNext()) {
            String objectName = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (objectName) {
                case "Id":
                    entity.Id = reader.nextLong();
                    break;
                case "LastName":
                    entity.LastName = reader.nextString();
                    break;
                case "FirstName":
                    entity.FirstName = reader.nextString();
                    break;
                case "MiddleName":
                    entity.MiddleName = reader.nextString();
                    break;
                case "PhoneNumber":
                    entity.PhoneNumber = reader.nextString();
                    break;
                case "Notes":
                    entity.Notes = reader.nextString();
                    break;
                case "RelationShip":
                    entity.RelationShip = reader.nextString();
                    break;
                case COLUMN_IMS_INCIDENT_ID:
                    entity.IMSIncidentID = reader.nextLong();
                    break;
                case "StatusTypeID":
                    entity.StatusTypeID = reader.nextLong();
                    break;
                case "slNo":
                    entity.slNo = reader.nextLong();
                    break;
                default:
                    ParseFromJsonStream(objectName, entity, reader);
                    break;
            }
        }

        return entity;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * One ? is bound to a report entity id, and the statement removes every witness of that
     * report.
     */
    public static String deleteStatementAllWitnessesForReportEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Deletes one witness by EntityId; that column name is written literally here rather than
     * through a constant.
     */
    public static String deleteStatementByWitnessEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME, "EntityId");
    }

    /**
     * Removes the unattached witnesses, those whose ReportEntityId is NULL or empty. Both tests
     * are needed because NULL is not equal to ''.
     */
    public static String deleteStatementAllWitnessWithoutReportEntityId()
    {
        return String.format("delete from %s where %s is null or %s=''", TABLE_NAME, COLUMN_REPORT_ENTITY_ID, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Attaches every unattached witness to a report and an incident in one statement. For example,
     * ReportId R-7 and incidentId 42 give: update incidentwitness set IMSIncidentID=42,
     * ReportEntityId='R-7' where ReportEntityId='' or ReportEntityId is null. A null incidentId is
     * formatted by %d as the word null.
     */
    public static String updateReportIdForNewWitness(String ReportId, Long incidentId)
    {
        // quotes are doubled so the id cannot break out of the SQL literal
        String escapedReportId = String.valueOf(ReportId).replace("'", "''");
        return String.format(UPDATE_REPORT_ID_FOR_NEW_WITNESS, TABLE_NAME, COLUMN_IMS_INCIDENT_ID, incidentId, COLUMN_REPORT_ENTITY_ID, escapedReportId, COLUMN_REPORT_ENTITY_ID, COLUMN_REPORT_ENTITY_ID);
    }

    public static String selectStatementByReportEntityId() {
        // Yields select * from (incidentwitness)  where ReportEntityId = ? order by slNo collate
        // nocase asc. The where clause is passed in as a format argument, and its single ? is
        // bound to the report's entity id.
        return String.format("select * from (%s) %s order by %s collate nocase asc", TABLE_NAME, " where ReportEntityId = ?", COLUMN_SL_NO);
    }
    public static String selectStatementByWithAndWithoutReportEntityId() {
        // Same shape as the query above, but the where clause also matches unattached witnesses,
        // so one query returns a report's witnesses together with the unattached ones. There is
        // still only one ? to bind.
        return String.format("select * from (%s) %s order by %s collate nocase asc", TABLE_NAME, " where ReportEntityId = ? or ReportEntityId is null or ReportEntityId =''", COLUMN_SL_NO);
    }

    public static String selectStatementByEntityId() {
        // One ? is bound to EntityId, and the rows are sorted by slNo descending, unlike the
        // report listings, which sort ascending.
        return String.format("select * from %s where %s=? order by %s collate nocase desc", TABLE_NAME, "EntityId", COLUMN_SL_NO);
    }

    protected static void getColumnsWithTypeArray(ContentValues result) {
        result.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        // UNIQUE on Id stops two rows from sharing a server id. SQLite still allows any number of
        // rows whose Id is NULL, so witnesses without a server id can coexist.
        result.put(COLUMN_ID, "INTEGER UNIQUE");
        result.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        result.put(COLUMN_LAST_NAME, "TEXT");
        result.put(COLUMN_FIRST_NAME, "TEXT");
        result.put(COLUMN_MIDDLE_NAME, "TEXT");
        result.put(COLUMN_PHONE_NUMBER, "TEXT");
        result.put(COLUMN_NOTES, "TEXT");
        result.put(COLUMN_RELATIONSHIP, "TEXT");
        result.put(COLUMN_STATUS_TYPE_ID, "INTEGER");
        result.put(COLUMN_SL_NO, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(result);
    }

    public static String getCreateStatement() {
        ContentValues toInit = new ContentValues();
        getColumnsWithTypeArray(toInit);
        return composeCreateStatement(TABLE_NAME, toInit);
    }

    @Override
    public void getValues(ContentValues result) {
        // BaseEntity's values are put first, so any key it shares with the puts below is
        // overwritten by this class's value.
        super.getValues(result);
        result.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        result.put(COLUMN_ID, Id);
        result.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        result.put(COLUMN_LAST_NAME, LastName);
        result.put(COLUMN_FIRST_NAME, FirstName);
        result.put(COLUMN_MIDDLE_NAME, MiddleName);
        result.put(COLUMN_PHONE_NUMBER, PhoneNumber);
        result.put(COLUMN_NOTES, Notes);
        result.put(COLUMN_RELATIONSHIP, RelationShip);
        result.put(COLUMN_STATUS_TYPE_ID, StatusTypeID);
        result.put(COLUMN_SL_NO, slNo);
    }

    /**
     * No file descriptors are written into the parcel, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back, so keep the two
     * in step. writeValue is used for boxed numbers and Booleans because it records null, which
     * writeLong could not.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(Id);
        dest.writeString(ReportEntityId);
        dest.writeValue(IMSIncidentID);
        dest.writeString(LastName);
        dest.writeString(FirstName);
        dest.writeString(MiddleName);
        dest.writeString(PhoneNumber);
        dest.writeString(Notes);
        dest.writeString(RelationShip);
        dest.writeValue(StatusTypeID);
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
        dest.writeValue(slNo);
    }

    /**
     * Builds the outgoing witness JSON with its own key names: EntityId goes out as Uid and
     * ReportEntityId as ParentUid. IMSIncidentID and slNo are not written.
     */
    public static class IncidentWitnessEntitySerializer implements JsonSerializer<IncidentWitnessEntity> {
        // Missing text fields and the status type are defaulted on the entity itself before being written.
        @Override
        public JsonElement serialize(IncidentWitnessEntity witnessEntity, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("Uid", witnessEntity.EntityId);
            // A null Id goes out as 0, but unlike the fields below, the entity's own Id is left
            // null.
            json.addProperty("Id", (witnessEntity.Id == null) ? 0 : witnessEntity.Id);
            json.addProperty("ParentUid", witnessEntity.ReportEntityId);
            if (witnessEntity.FirstName == null) {
                witnessEntity.FirstName = "";
            }
            json.addProperty("FirstName", witnessEntity.FirstName);
            if (witnessEntity.LastName == null) {
                witnessEntity.LastName = "";
            }
            json.addProperty("LastName", witnessEntity.LastName);
            if (witnessEntity.MiddleName == null) {
                witnessEntity.MiddleName = "";
            }
            json.addProperty("MiddleName", witnessEntity.MiddleName);
            if (witnessEntity.Notes == null) {
                witnessEntity.Notes = "";
            }
            json.addProperty("Notes", witnessEntity.Notes);
            if (witnessEntity.PhoneNumber == null) {
                witnessEntity.PhoneNumber = "";
            }
            json.addProperty("PhoneNumber", witnessEntity.PhoneNumber);
            if (witnessEntity.RelationShip == null) {
                witnessEntity.RelationShip = "";
            }
            json.addProperty("RelationShip", witnessEntity.RelationShip);
            // A missing status type is given the value 1000.
            if (witnessEntity.StatusTypeID == null) {
                witnessEntity.StatusTypeID = 1000L;
            }
            json.addProperty("StatusTypeID", witnessEntity.StatusTypeID);
            return json;
        }
    }
}
