/*
 * Maps one near-miss incident report between a SQLite table, org.json objects, a Gson streaming
 * reader, Android parcels and Gson JSON output. Rows come in through the Cursor constructor and go
 * out through getValues. Both use the same column constants that getColumnsWithTypeArray turns
 * into the table schema, so a new column needs an entry in each of these and in the JSON paths.
 * Body parts are kept in their own table, tied to a report row by the delete trigger through
 * EntityId, and they travel with the report only in parcels and in the two serializers. The parcel
 * constructor and writeToParcel share one field order that must stay in step.
 */
package com.quarivo.mobilepro.data.iims;

import com.google.gson.JsonArray;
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

import app.incident2.IncidentSearchFilter;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class IncidentNearMissEntity extends BaseEntity implements Parcelable {

    private static final String TAG = "IncidentNearmissEntity";

    public static final String JSON_INCIDENT_NEAR_MISS_KEY = "NearMissDetails";

    public static final String TABLE_NAME = "incidentnearmiss";

    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";


    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_INCIDENT_INTERNAL_ID = "IncidentInternalID";
    public static final String COLUMN_REPORTED_BY = "ReportedBy";
    public static final String COLUMN_SEVERITY_YN = "SeverityYN";
    public static final String COLUMN_NEAR_MISS_INCIDENT_TYPE_ID = "NearMissIncidentTypeID";
    public static final String COLUMN_HAZARD_CLASSIFICATION_ID = "HazardClassificationID";
    public static final String COLUMN_NATURE_ID = "NatureID";
    public static final String COLUMN_NATURE_OTHER = "NatureOther";

    public static final String COLUMN_CAUSE_ID = "CauseID";
    public static final String COLUMN_CAUSE_OTHER = "CauseOther";

    public static final String COLUMN_BODY_PART_OTHER = "BodyPartOther";

    /**
     * Exists only in memory and in parcels: it has no column, is not read from JSON and is not
     * written by either serializer.
     */
    public Boolean checkSeverity;

    /**
     * SQLite runs this once for every deleted incidentnearmiss row, and removes the imsbodyparts
     * rows whose IMSEntityId equals that row's EntityId. A clear or single delete therefore also
     * drops the matching body parts.
     */
    public static final String CREATE_TRIGGER_NEAR_MISS_ON_DELETE = "create trigger if not exists incidentnearmissdelete after delete on incidentnearmiss for each row begin delete from imsbodyparts where IMSEntityId=old.EntityId;end";

    public Long Id;
    public Long IMSIncidentID;
    /**
     * Text key that getSQLStatementByReportEntityId filters on and that getListBySubtypeId
     * returns.
     */
    public String ReportEntityId;
    public String IncidentInternalID;
    public Long ReportedBy;
    public Long SeverityYN;
    public Long NearMissIncidentTypeID;

    public Long HazardClassificationID;
    public Long NatureID;
    public String NatureOther;
    public Long CauseID;

    public String BodyPartOther;

    public String CauseOther;

    /**
     * Child rows, starting as an empty list; neither the Cursor nor the JSON constructor fills it,
     * so callers load it separately. It is carried in parcels and written under "BodyParts" by
     * both serializers.
     */
    public ArrayList<IMSBodyPartsEntity> bodyParts = new ArrayList<IMSBodyPartsEntity>();

    public ArrayList<String> injuryBodyParts = new ArrayList<String>();

    public ArrayList<String> OwnersArray = new ArrayList<String>();

    public ArrayList<String> RootCauses = new ArrayList<String>();


    /**
     * Fills the template below in order: returned column, table, filter column, then the number.
     * For example, subTypeId 5 yields "select ReportEntityId from incidentnearmiss where
     * NearMissIncidentTypeID = 5". The value goes straight into the SQL text rather than through a
     * bind argument.
     */
    public static String getListBySubtypeId(long subTypeId) {
        return String.format(
                LIST_BY_INCIDENT_TYPE_ID,
                COLUMN_REPORT_ENTITY_ID,
                TABLE_NAME,
                COLUMN_NEAR_MISS_INCIDENT_TYPE_ID,
                subTypeId
        );
    }

    /**
     * Its four slots must be supplied in the order column, table, filter column, value, and %d
     * accepts only an integral argument.
     */
    public static String LIST_BY_INCIDENT_TYPE_ID = "select %s from %s where %s = %d";

    public IncidentNearMissEntity() {

    }


    /**
     * super(cursor) fills the shared base fields first. This constructor then reads each own
     * column by its constant, and leaves bodyParts empty and checkSeverity null.
     */
    public IncidentNearMissEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        IMSIncidentID = dbToLong(cursor, COLUMN_IMS_INCIDENT_ID);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
        IncidentInternalID = dbToString(cursor, COLUMN_INCIDENT_INTERNAL_ID);
        ReportedBy = dbToLong(cursor, COLUMN_REPORTED_BY);
        SeverityYN = dbToLong(cursor, COLUMN_SEVERITY_YN);
        NearMissIncidentTypeID = dbToLong(cursor, COLUMN_NEAR_MISS_INCIDENT_TYPE_ID);
        HazardClassificationID = dbToLong(cursor, COLUMN_HAZARD_CLASSIFICATION_ID);
        NatureID = dbToLong(cursor, COLUMN_NATURE_ID);
        NatureOther = dbToString(cursor, COLUMN_NATURE_OTHER);
        CauseID = dbToLong(cursor, COLUMN_CAUSE_ID);
        CauseOther = dbToString(cursor, COLUMN_CAUSE_OTHER);
        BodyPartOther = dbToString(cursor, COLUMN_BODY_PART_OTHER);

    }

    /**
     * Reads the same key names as the column constants, except ReportEntityId, which this
     * constructor leaves null. Base fields are filled by super(jsonObject) first.
     */
    public IncidentNearMissEntity(JSONObject jsonObject) {
        super(jsonObject);

        Id = jsonToLong(jsonObject, COLUMN_ID);
        IMSIncidentID = jsonToLong(jsonObject, COLUMN_IMS_INCIDENT_ID);
        IncidentInternalID = jsonToString(jsonObject, COLUMN_INCIDENT_INTERNAL_ID);
        ReportedBy = jsonToLong(jsonObject, COLUMN_REPORTED_BY);
        SeverityYN = jsonToLong(jsonObject, COLUMN_SEVERITY_YN);
        NearMissIncidentTypeID = jsonToLong(jsonObject, COLUMN_NEAR_MISS_INCIDENT_TYPE_ID);
        HazardClassificationID = jsonToLong(jsonObject, COLUMN_HAZARD_CLASSIFICATION_ID);
        NatureID = jsonToLong(jsonObject, COLUMN_NATURE_ID);
        NatureOther = jsonToString(jsonObject, COLUMN_NATURE_OTHER);
        CauseID = jsonToLong(jsonObject, COLUMN_CAUSE_ID);
        CauseOther = jsonToString(jsonObject, COLUMN_CAUSE_OTHER);
        BodyPartOther = jsonToString(jsonObject, COLUMN_BODY_PART_OTHER);

    }


    /*
    Parcelable
     */
    protected IncidentNearMissEntity(Parcel in) {
        // Every read must match writeToParcel in position and kind. readValue pairs with
        // writeValue so that null boxed fields come back as null, and readString pairs with
        // writeString.
        Id = (Long) in.readValue(Long.class.getClassLoader());
        IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        ReportEntityId = in.readString();
        IncidentInternalID = in.readString();
        ReportedBy = (Long) in.readValue(Long.class.getClassLoader());
        SeverityYN = (Long) in.readValue(Long.class.getClassLoader());
        NearMissIncidentTypeID = (Long) in.readValue(Long.class.getClassLoader());
        HazardClassificationID = (Long) in.readValue(Long.class.getClassLoader());
        NatureID = (Long) in.readValue(Long.class.getClassLoader());
        checkSeverity = (Boolean) in.readValue(Boolean.class.getClassLoader());
        NatureOther = in.readString();
        CauseID = (Long) in.readValue(Long.class.getClassLoader());
        CauseOther = in.readString();
        BodyPartOther = in.readString();

        // Pairs with writeTypedList; a null list written on the other side comes back as null here
        // rather than empty.
        bodyParts = in.createTypedArrayList(IMSBodyPartsEntity.CREATOR);

        // The base fields are read last because writeToParcel writes them last.
        EntityId = in.readString();
        Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads back.
        // Inserting a field means adding it at the same position in both places.
        dest.writeValue(Id);
        dest.writeValue(IMSIncidentID);
        dest.writeString(ReportEntityId);
        dest.writeString(IncidentInternalID);
        dest.writeValue(ReportedBy);
        dest.writeValue(SeverityYN);
        dest.writeValue(NearMissIncidentTypeID);
        dest.writeValue(HazardClassificationID);
        dest.writeValue(NatureID);
        dest.writeValue(checkSeverity);
        dest.writeString(NatureOther);
        dest.writeValue(CauseID);
        dest.writeString(CauseOther);
        dest.writeString(BodyPartOther);
        dest.writeTypedList(bodyParts);
        dest.writeString(EntityId);
        dest.writeValue(Saved);
        dest.writeValue(Modified);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a parcel; it simply
     * delegates to the Parcel constructor.
     */
    public static final Creator<IncidentNearMissEntity> CREATOR = new Creator<IncidentNearMissEntity>() {
        @Override
        public IncidentNearMissEntity createFromParcel(Parcel in) {
            return new IncidentNearMissEntity(in);
        }

        @Override
        public IncidentNearMissEntity[] newArray(int size) {
            return new IncidentNearMissEntity[size];
        }
    };


    /*
    Create templates
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Removes every row in a single statement; the delete trigger also clears the matching body
     * parts for each removed row.
     */
    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Supplies column name to SQL type pairs for the create statement. Id is declared UNIQUE, so
     * inserting two rows with the same non-null Id fails. The base columns are appended after this
     * class's own.
     */
    protected static void getColumnsWithTypeArray(ContentValues pairs) {
        pairs.put(COLUMN_ID, "INTEGER UNIQUE");
        pairs.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        pairs.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        pairs.put(COLUMN_INCIDENT_INTERNAL_ID, "TEXT");
        pairs.put(COLUMN_REPORTED_BY, "INTEGER");
        pairs.put(COLUMN_SEVERITY_YN, "INTEGER");
        pairs.put(COLUMN_NEAR_MISS_INCIDENT_TYPE_ID, "INTEGER");
        pairs.put(COLUMN_HAZARD_CLASSIFICATION_ID, "INTEGER");
        pairs.put(COLUMN_NATURE_ID, "INTEGER");
        pairs.put(COLUMN_NATURE_OTHER, "TEXT");
        pairs.put(COLUMN_CAUSE_ID, "INTEGER");
        pairs.put(COLUMN_CAUSE_OTHER, "TEXT");
        pairs.put(COLUMN_BODY_PART_OTHER, "TEXT");

        BaseEntity.getColumnsWithTypeArray(pairs);
    }

    /**
     * Collects the column pairs into a fresh ContentValues and has the base class turn them into
     * the create statement for this table.
     */
    public static String getCreateStatement() {
        ContentValues cv = new ContentValues();
        IncidentNearMissEntity.getColumnsWithTypeArray(cv);
        return BaseEntity.composeCreateStatement(TABLE_NAME, cv);
    }

    /**
     * Produces "select * from incidentnearmiss where ReportEntityId=? order by Id collate nocase
     * asc"; the caller must bind exactly one argument.
     */
    public static String getSQLStatementByReportEntityId() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID,
                COLUMN_ID);
    }


    @Override
    public void getValues(ContentValues values) {
        // The base values go in first, then this class's columns. Null boxed fields are stored as
        // SQL NULL.
        super.getValues(values);
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_IMS_INCIDENT_ID, IMSIncidentID);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
        values.put(COLUMN_INCIDENT_INTERNAL_ID, IncidentInternalID);
        values.put(COLUMN_REPORTED_BY, ReportedBy);
        values.put(COLUMN_SEVERITY_YN, SeverityYN);
        values.put(COLUMN_NEAR_MISS_INCIDENT_TYPE_ID, NearMissIncidentTypeID);
        values.put(COLUMN_HAZARD_CLASSIFICATION_ID, HazardClassificationID);
        values.put(COLUMN_NATURE_ID, NatureID);
        values.put(COLUMN_NATURE_OTHER, NatureOther);
        values.put(COLUMN_CAUSE_ID, CauseID);
        values.put(COLUMN_CAUSE_OTHER, CauseOther);
        values.put(COLUMN_BODY_PART_OTHER, BodyPartOther);
    }


    /*
   Selects the record at the given offset, optionally restricted by the search filter
    */
    public static String selectStatementByIndexWithFilter(Long index, IncidentSearchFilter filter) {

        // Without a filter, or when the filter yields an empty clause, no where is added and the
        // offset counts over the whole table.
        String filterClause = "";

        if (filter != null) {
            filterClause = filter.buildFilterClause();

            // The clause is appended straight after " where" with no space between, so
            // buildFilterClause must return text that starts with its own space.
            if (filterClause.length() > 0) {
                filterClause = " where" + filterClause;
            }
        }

        // Rows are ordered by Id descending, so index 0 picks the highest Id and index 3 the
        // fourth highest. Only one row is returned per call, which lets a caller page through
        // results one record at a time.
        return String.format("select * from (%s) %s order by %s collate nocase desc limit 1 offset %s",
                IncidentNearMissEntity.TABLE_NAME,
                filterClause,
                COLUMN_ID,
                index);
    }

    /**
     * Pairs a report with a body-parts list supplied separately, so
     * NearMissWithChildObjectsSerializer can emit both as one JSON object.
     */
    public static class ReportWithChildObjects {

        private IncidentNearMissEntity entity;

        private ArrayList<IMSBodyPartsEntity> bodyParts;

        public ReportWithChildObjects(IncidentNearMissEntity entity,
                                      ArrayList<IMSBodyPartsEntity> bodyParts) {
            this.entity = entity;
            this.bodyParts = bodyParts;
        }

        /**
         * Returns a raw ArrayList, which the serializer casts back to a list of
         * IMSBodyPartsEntity.
         */
        static ArrayList getBodyParts(ReportWithChildObjects obj) {
            return obj.bodyParts;
        }

        static IncidentNearMissEntity getEntity(ReportWithChildObjects obj) {
            return obj.entity;
        }
    }

    public static class NearMissWithChildObjectsSerializer implements JsonSerializer<ReportWithChildObjects> {

        @Override
        public JsonElement serialize(ReportWithChildObjects src,
                                     Type typeOfSrc, JsonSerializationContext context) {

            // Serializes the report through the context, so whatever adapter is registered for
            // IncidentNearMissEntity decides its shape. The result must be a JSON object for the
            // cast below to succeed.
            JsonElement element = context.serialize(ReportWithChildObjects.getEntity(src));

            JsonArray bodyPartsArray = new JsonArray();

            // The list held in the wrapper must not be null; an empty list produces an empty
            // array.
            for (IMSBodyPartsEntity body : (ArrayList<IMSBodyPartsEntity>) ReportWithChildObjects.getBodyParts(src)) {
                bodyPartsArray.add(context.serialize(body));
            }

            JsonObject jsonObj = (JsonObject) element;
            // Gson's JsonObject.add replaces any existing member with the same name. This lets the
            // wrapper's list win over a BodyParts array that the entity serializer may already
            // have written.
            jsonObj.add("BodyParts", bodyPartsArray);
            return jsonObj;
        }

    }

    public static class IncidentNearMissEntitySerializer implements JsonSerializer<IncidentNearMissEntity> {

        @Override
        public JsonElement serialize(IncidentNearMissEntity src,
                                     Type typeOfSrc, JsonSerializationContext context) {

            // Builds the JSON by hand, so only the fields written below appear in the output. Id,
            // ReportEntityId, the base fields and checkSeverity are not included.
            JsonObject report = new JsonObject();
            JsonArray bodyPartsArray = new JsonArray();

            // From IMSIncidentID through HazardClassificationID, a null field is left out of the
            // output entirely.
            if (src.IMSIncidentID != null) {
                report.addProperty(COLUMN_IMS_INCIDENT_ID, src.IMSIncidentID);
            }

            if (src.IncidentInternalID != null) {
                report.addProperty(COLUMN_INCIDENT_INTERNAL_ID, src.IncidentInternalID);
            }

            if (src.ReportedBy != null) {
                report.addProperty(COLUMN_REPORTED_BY, src.ReportedBy);
            }

            if (src.SeverityYN != null) {
                report.addProperty(COLUMN_SEVERITY_YN, src.SeverityYN);
            }

            if (src.NearMissIncidentTypeID != null) {
                report.addProperty(COLUMN_NEAR_MISS_INCIDENT_TYPE_ID, src.NearMissIncidentTypeID);
            }

            if (src.HazardClassificationID != null) {
                report.addProperty(COLUMN_HAZARD_CLASSIFICATION_ID, src.HazardClassificationID);
            }

            // NatureID and CauseID fall back to 0, and the three "Other" texts fall back to "".
            // These five keys therefore appear in every output even when the entity leaves them
            // unset.
            if (src.NatureID != null) {
                report.addProperty(COLUMN_NATURE_ID, src.NatureID);
            } else {
                report.addProperty(COLUMN_NATURE_ID, 0);
            }


            if (src.NatureOther != null) {
                report.addProperty(COLUMN_NATURE_OTHER, src.NatureOther);
            } else {
                report.addProperty(COLUMN_NATURE_OTHER, "");
            }
            if (src.CauseID != null) {
                report.addProperty(COLUMN_CAUSE_ID, src.CauseID);
            } else {
                report.addProperty(COLUMN_CAUSE_ID, 0);
            }
            if (src.CauseOther != null) {
                report.addProperty(COLUMN_CAUSE_OTHER, src.CauseOther);
            } else {
                report.addProperty(COLUMN_CAUSE_OTHER, "");
            }
            if (src.BodyPartOther != null) {
                report.addProperty(COLUMN_BODY_PART_OTHER, src.BodyPartOther);
            } else {
                report.addProperty(COLUMN_BODY_PART_OTHER, "");
            }

            // The list starts out non-null, so BodyParts is emitted unless a caller assigned null;
            // an empty list gives an empty array.
            if (src.bodyParts != null) {
                for (IMSBodyPartsEntity body : src.bodyParts) {
                    // Each body part must serialize to a JSON object, or this cast throws.
                    bodyPartsArray.add((JsonObject) context.serialize(body));
                }
                report.add("BodyParts", bodyPartsArray);
            }
            return report;
        }
    }


    /**
     * Reads the members of a single object. The caller must already have called beginObject and
     * must call endObject afterwards, because this loop starts with nextName and stops at the
     * object's end.
     */
    public static IncidentNearMissEntity parseFromJsonStream(JsonReader reader) throws java.io.IOException {

        ArrayList<String> ids = new ArrayList<String>();

        IncidentNearMissEntity entity = new IncidentNearMissEntity();

        while (reader.hasNext()) {
            String key = reader.nextName();
            // A JSON null is consumed and skipped, which leaves the matching field at its default
            // of null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case COLUMN_ID:
                    entity.Id = reader.nextLong();
                    break;
                case COLUMN_IMS_INCIDENT_ID:
                    entity.IMSIncidentID = reader.nextLong();
                    break;
                case COLUMN_INCIDENT_INTERNAL_ID:
                    entity.IncidentInternalID = reader.nextString();
                    break;
                case COLUMN_REPORTED_BY:
                    entity.ReportedBy = reader.nextLong();
                    break;
                case COLUMN_SEVERITY_YN:
                    entity.SeverityYN = reader.nextLong();
                    break;
                case COLUMN_NEAR_MISS_INCIDENT_TYPE_ID:
                    entity.NearMissIncidentTypeID = reader.nextLong();
                    break;
                case COLUMN_HAZARD_CLASSIFICATION_ID:
                    entity.HazardClassificationID = reader.nextLong();
                    break;
                case COLUMN_NATURE_ID:
                    entity.NatureID = reader.nextLong();
                    break;
                case COLUMN_NATURE_OTHER:
                    entity.NatureOther = reader.nextString();
                    break;
                case COLUMN_CAUSE_ID:
                    entity.CauseID = reader.nextLong();
                    break;
                case COLUMN_CAUSE_OTHER:
                    entity.CauseOther = reader.nextString();
                    break;
                case COLUMN_BODY_PART_OTHER:
                    entity.BodyPartOther = reader.nextString();
                    break;
                default:
                    // Unknown keys go to the base parser, which must consume the value. Otherwise
                    // the next nextName call would find a value where a name is expected.
                    BaseEntity.ParseFromJsonStream(key, entity, reader);
                    break;
            }
        }


        return entity;
    }
}
