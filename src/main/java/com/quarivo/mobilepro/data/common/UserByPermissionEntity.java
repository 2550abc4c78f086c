/*
 * Maps one row of the UsersByPermission table, which ties a user Id and Description to a
 * Permissionid and, optionally, to an observation entity or an individual observation entity. An
 * instance is built from a JSON object, a database cursor, a parcel or a Gson JsonReader stream.
 * It is written back through getValues for database writes and through writeToParcel for parcels.
 * The nested Companion holds the column schema and returns SQL text: some queries take values
 * bound to ? placeholders, others write the id or fixed permission ids straight into the text. Two
 * Gson serializers emit only Id and Description.
 */
package com.quarivo.mobilepro.data.common;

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
import com.quarivo.mobilepro.data.bbs.BBSLookupEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Extends BaseEntity, so every constructor calls the matching super constructor first and
 * getValues and writeToParcel call super first. This lets the base columns be read and written in
 * the same order on both sides.
 */
public final class UserByPermissionEntity extends BaseEntity implements Parcelable {
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_EMAIL_ID = "EmailId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_INCIDENT_TYPE_ID = "IncidentTypeId";
    public static final String COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID = "IndividualObservationEntityId";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_OBSERVATION_ENTITY_ID = "ObservationEntityId";
    public static final String COLUMN_PERMISSION_ID = "Permissionid";
    public static final String COLUMN_TYPE = "Type";
    public static final String JSON_INDIVIDUAL_OBSERVED_KEY = "IndividualsObserved";
    public static final String JSON_OBSERVER_KEY = "Observers";
    public static final String TABLE_NAME = "UsersByPermission";
    /**
     * The only Companion instance, since the Companion constructor is private; callers reach the
     * schema and SQL helpers through it.
     */
    public static final Companion Companion = new Companion();
    /**
     * Android uses this to rebuild entities from a parcel; createFromParcel delegates to the
     * Parcel constructor, which must read in the exact order writeToParcel writes.
     */
    public static final Creator<UserByPermissionEntity> CREATOR = new Creator<UserByPermissionEntity>() {
        @Override
        public UserByPermissionEntity createFromParcel(Parcel source) {
            return new UserByPermissionEntity(source);
        }

        @Override
        public UserByPermissionEntity[] newArray(int size) {
            return new UserByPermissionEntity[size];
        }
    };
    private String Description;
    private String EmailId;
    private Long Id;
    private Long IncidentTypeId;
    private String IndividualObservationEntityId;
    private Boolean IsActive;
    private String ObservationEntityId;
    private Long Permissionid;
    /**
     * A primitive, so it defaults to 0 while the other fields default to null. Only setType
     * changes it, because none of the constructors or ParseFromJsonStream read it.
     */
    private long Type;

    @Override
    public int describeContents() {
        return 0;
    }

    public UserByPermissionEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Reads each field under a key equal to its column name; Type is not read and keeps 0.
     */
    public UserByPermissionEntity(JSONObject json) {
        super(json);
        this.Id = jsonToLong(json, "Id");
        this.IsActive = jsonToBoolean(json, "IsActive");
        this.Description = jsonToString(json, COLUMN_DESCRIPTION);
        this.EmailId = jsonToString(json, COLUMN_EMAIL_ID);
        this.Permissionid = jsonToLong(json, COLUMN_PERMISSION_ID);
        this.ObservationEntityId = jsonToString(json, COLUMN_OBSERVATION_ENTITY_ID);
        this.IndividualObservationEntityId = jsonToString(json, COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID);
        this.IncidentTypeId = jsonToLong(json, COLUMN_INCIDENT_TYPE_ID);
    }

    /**
     * Reads the same columns that getValues writes, except Type, which is written but not read
     * back here and stays 0.
     */
    public UserByPermissionEntity(Cursor cursor) {
        super(cursor);
        this.Id = dbToLong(cursor, "Id");
        this.IsActive = dbToBoolean(cursor, "IsActive");
        this.Description = dbToString(cursor, COLUMN_DESCRIPTION);
        this.EmailId = dbToString(cursor, COLUMN_EMAIL_ID);
        this.Permissionid = dbToLong(cursor, COLUMN_PERMISSION_ID);
        this.ObservationEntityId = dbToString(cursor, COLUMN_OBSERVATION_ENTITY_ID);
        this.IndividualObservationEntityId = dbToString(cursor, COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID);
        this.IncidentTypeId = dbToLong(cursor, COLUMN_INCIDENT_TYPE_ID);
    }

    /**
     * The base fields come first, as writeToParcel writes them, then these four fields. EmailId,
     * Permissionid, IsActive and IncidentTypeId stay null, and Type stays 0.
     */
    public UserByPermissionEntity(Parcel parcel) {
        super(parcel);
        this.Id = (Long) parcel.readValue(Long.class.getClassLoader());
        this.ObservationEntityId = parcel.readString();
        this.IndividualObservationEntityId = parcel.readString();
        this.Description = parcel.readString();
    }

    public final Long getId() {
        return this.Id;
    }

    public final void setId(Long id) {
        this.Id = id;
    }

    public final long getType() {
        return this.Type;
    }

    public final void setType(long type) {
        this.Type = type;
    }

    public final Boolean getIsActive() {
        return this.IsActive;
    }

    public final void setIsActive(Boolean isActive) {
        this.IsActive = isActive;
    }

    public final String getDescription() {
        return this.Description;
    }

    public final void setDescription(String description) {
        this.Description = description;
    }

    public final String getEmailId() {
        return this.EmailId;
    }

    public final void setEmailId(String emailId) {
        this.EmailId = emailId;
    }

    public final Long getPermissionid() {
        return this.Permissionid;
    }

    public final void setPermissionid(Long permissionid) {
        this.Permissionid = permissionid;
    }

    public final String getObservationEntityId() {
        return this.ObservationEntityId;
    }

    public final void setObservationEntityId(String observationEntityId) {
        this.ObservationEntityId = observationEntityId;
    }

    public final String getIndividualObservationEntityId() {
        return this.IndividualObservationEntityId;
    }

    public final void setIndividualObservationEntityId(String individualObservationEntityId) {
        this.IndividualObservationEntityId = individualObservationEntityId;
    }

    public final Long getIncidentTypeId() {
        return this.IncidentTypeId;
    }

    public final void setIncidentTypeId(Long incidentTypeId) {
        this.IncidentTypeId = incidentTypeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue is used for Id, not writeLong, so that a null Id survives the round trip; the
        // Parcel constructor reads it back with readValue. The three strings that follow must stay
        // in this order to match the reads.
        dest.writeValue(this.Id);
        dest.writeString(this.ObservationEntityId);
        dest.writeString(this.IndividualObservationEntityId);
        dest.writeString(this.Description);
    }

    @Override
    public void getValues(ContentValues pairs) {
        super.getValues(pairs);
        pairs.put("Id", this.Id);
        pairs.put(COLUMN_TYPE, Long.valueOf(this.Type));
        pairs.put("IsActive", this.IsActive);
        pairs.put(COLUMN_DESCRIPTION, this.Description);
        pairs.put(COLUMN_EMAIL_ID, this.EmailId);
        pairs.put(COLUMN_PERMISSION_ID, this.Permissionid);
        pairs.put(COLUMN_OBSERVATION_ENTITY_ID, this.ObservationEntityId);
        pairs.put(COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID, this.IndividualObservationEntityId);
        pairs.put(COLUMN_INCIDENT_TYPE_ID, this.IncidentTypeId);
    }

    /**
     * Static helpers that belong to the table rather than to a row: the schema, the create and
     * clear statements, a stream parser and the query strings.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Maps each column name to its SQLite type. Booleans are stored as INTEGER. The base
         * columns are added last from BaseEntity, so a column added to getValues also needs an
         * entry here.
         */
        protected final void getColumnsWithTypeArray(ContentValues pairs) {
            pairs.put("Id", "INTEGER");
            pairs.put(UserByPermissionEntity.COLUMN_TYPE, "INTEGER");
            pairs.put("IsActive", "INTEGER");
            pairs.put(UserByPermissionEntity.COLUMN_DESCRIPTION, "TEXT");
            pairs.put(UserByPermissionEntity.COLUMN_EMAIL_ID, "TEXT");
            pairs.put(UserByPermissionEntity.COLUMN_PERMISSION_ID, "INTEGER");
            pairs.put(UserByPermissionEntity.COLUMN_OBSERVATION_ENTITY_ID, "TEXT");
            pairs.put(UserByPermissionEntity.COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID, "TEXT");
            pairs.put(UserByPermissionEntity.COLUMN_INCIDENT_TYPE_ID, "INTEGER");
            BaseEntity.getColumnsWithTypeArray(pairs);
        }

        /**
         * Collects the column and type pairs into a fresh ContentValues and passes them, with the
         * table name, to BaseEntity to build the create statement.
         */
        public final String getCreateStatement() {
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            return BaseEntity.composeCreateStatement(UserByPermissionEntity.TABLE_NAME, contentValues);
        }

        /**
         * Yields "delete from UsersByPermission", which removes every row.
         */
        public final String getClearStatement() {
            String template = "delete from %s";
            String tableName = UserByPermissionEntity.TABLE_NAME;
            return String.format(template, Arrays.copyOf(new Object[]{tableName}, 1));
        }

        /**
         * Expects the reader to be positioned inside a JSON object: it neither opens nor closes
         * it, so the caller must call beginObject before and endObject after. A member whose value
         * is null is skipped, so its field stays null. Only the six fields in the switch are read;
         * every other name, including ObservationEntityId and IndividualObservationEntityId, is
         * skipped.
         */
        public final UserByPermissionEntity ParseFromJsonStream(JsonReader reader) throws IOException {
            UserByPermissionEntity userByPermissionEntity = new UserByPermissionEntity();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    if (name != null) {
                        // Known fields consume their value; anything else falls through to skipValue
                        switch (name) {
                            case UserByPermissionEntity.COLUMN_EMAIL_ID:
                                userByPermissionEntity.setEmailId(reader.nextString());
                                // continue goes straight to the next member; only unmatched names
                                // fall out of the switch and reach skipValue.
                                continue;
                            case UserByPermissionEntity.COLUMN_INCIDENT_TYPE_ID:
                                userByPermissionEntity.setIncidentTypeId(Long.valueOf(reader.nextLong()));
                                continue;
                            case UserByPermissionEntity.COLUMN_PERMISSION_ID:
                                userByPermissionEntity.setPermissionid(Long.valueOf(reader.nextLong()));
                                continue;
                            case UserByPermissionEntity.COLUMN_DESCRIPTION:
                                userByPermissionEntity.setDescription(reader.nextString());
                                continue;
                            case "IsActive":
                                userByPermissionEntity.setIsActive(Boolean.valueOf(reader.nextBoolean()));
                                continue;
                            case "Id":
                                userByPermissionEntity.setId(Long.valueOf(reader.nextLong()));
                                continue;
                            default:
                                break;
                        }
                    }
                    reader.skipValue();
                }
            }
            return userByPermissionEntity;
        }

        public final String getSQLStatementByUsers() {
            // Formats to "select Id from UsersByPermission where Permissionid=? and  Id=?"; the
            // caller binds the permission id first and then the user id.
            String template = "select %s from %s where %s=? and  %s=?";
            String idColumn = UserByPermissionEntity.COLUMN_ID;
            return String.format(template, Arrays.copyOf(new Object[]{idColumn, UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_PERMISSION_ID, idColumn}, 4));
        }

        public final String selectStatementById() {
            // The empty third argument leaves a trailing space, giving "select * from
            // (UsersByPermission) where Id=? ".
            String template = "select * from (%s) where %s=? %s";
            String tableName = UserByPermissionEntity.TABLE_NAME;
            return String.format(template, Arrays.copyOf(new Object[]{tableName, UserByPermissionEntity.COLUMN_ID, ""}, 3));
        }

        public final String sqlStatementToFetchActionItemVerifiersById() {
            return String.format("select * from %s where %s=?", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_ID}, 2));
        }

        public final String getSQLStatementforDelete() {
            // Removes every user row linked to one observation entity id, bound to the single
            // placeholder.
            return String.format("delete from %s where %s=?", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_OBSERVATION_ENTITY_ID}, 2));
        }

        public final String getSQLStatementforDeleteForIndividualEntity() {
            return String.format("delete from %s where %s=?", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID}, 2));
        }

        public final String getSQLStatementForObservationEntityIdsFromObserversList() {
            // The single ? inside in (...) takes one bound value, so this matches one Id and
            // returns its non-null ObservationEntityId values.
            return String.format("select %s from %s where %s in (?) and %s not null", Arrays.copyOf(new Object[]{UserByPermissionEntity.COLUMN_OBSERVATION_ENTITY_ID, UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_ID, UserByPermissionEntity.COLUMN_OBSERVATION_ENTITY_ID}, 4));
        }

        public final String listStatementById(long id) {
            // The id is inlined, not bound. For example, id = 42 gives "select * from
            // UsersByPermission where Id=42". No arguments are passed, and the text has no % sign,
            // so format returns it unchanged.
            return String.format("select * from " + UserByPermissionEntity.TABLE_NAME + " where " + UserByPermissionEntity.COLUMN_ID + '=' + id, Arrays.copyOf(new Object[0], 0));
        }

        /**
         * Builds the same text as listStatementById: the filter is on Id, with the value written
         * inline.
         */
        public final String listStatementByIndividualId(long id) {
            return String.format("select * from " + UserByPermissionEntity.TABLE_NAME + " where " + UserByPermissionEntity.COLUMN_ID + '=' + id, Arrays.copyOf(new Object[0], 0));
        }

        /**
         * Takes Description from rows whose Permissionid is one of three fixed values and whose Id
         * equals id, plus Description from CommonEmployeesLookUp for the same Id. UNION drops
         * duplicate descriptions, so a name found in both tables appears once.
         */
        public final String listStatementByIdForUser(long id) {
            return String.format("select " + UserByPermissionEntity.COLUMN_DESCRIPTION + " from " + UserByPermissionEntity.TABLE_NAME + " where " + UserByPermissionEntity.COLUMN_PERMISSION_ID + " IN (437,478,479) AND " + UserByPermissionEntity.COLUMN_ID + '=' + id + " UNION " + ("select " + UserByPermissionEntity.COLUMN_DESCRIPTION + " from CommonEmployeesLookUp where Id=" + id), Arrays.copyOf(new Object[0], 0));
        }

        public final String getSQLStatementOfDescriptionFromId(long id) {
            return "SELECT DISTINCT * FROM " + UserByPermissionEntity.TABLE_NAME + " WHERE " + UserByPermissionEntity.COLUMN_ID + '=' + id;
        }

        /**
         * filter is appended verbatim after AND and must be a complete SQL condition. For example,
         * id = 5 and filter "IsActive=1" give "SELECT DISTINCT * FROM UsersByPermission WHERE Id=5
         * AND IsActive=1".
         */
        public final String getSQLStatementOfDescriptionFromId2(long id, String filter) {
            return "SELECT DISTINCT * FROM " + UserByPermissionEntity.TABLE_NAME + " WHERE " + UserByPermissionEntity.COLUMN_ID + '=' + id + " AND " + filter;
        }

        public final String getSQLStatementOfDescriptionFromIdForIMS(long id) {
            return "SELECT DISTINCT " + UserByPermissionEntity.COLUMN_DESCRIPTION + " FROM " + UserByPermissionEntity.TABLE_NAME + " WHERE " + UserByPermissionEntity.COLUMN_ID + '=' + id;
        }

        public final String getSQLStatementofDefaultPrimaryOwners() {
            // Returns each distinct user Id in the table, with no filter.
            return "SELECT DISTINCT " + UserByPermissionEntity.COLUMN_ID + " FROM " + UserByPermissionEntity.TABLE_NAME;
        }

        public final String deleteStatementAllExceptEntities() {
            // Keeps only rows linked to an observation entity or an individual observation entity;
            // rows where both links are null are deleted.
            return String.format("delete from %s where %s is null and %s is null", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_OBSERVATION_ENTITY_ID, UserByPermissionEntity.COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID}, 3));
        }

        public final String getSQLStatementListByIndividualBBSEntityID() {
            // Sorts by Description case-insensitively through SQLite's nocase collation; the
            // individual observation entity id is bound to the placeholder.
            return String.format("select * from %s where %s=? order by %s collate nocase asc", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_INDIVIDIVISUAL_BSERVATION_ENTITY_ID, UserByPermissionEntity.COLUMN_DESCRIPTION}, 3));
        }

        public final String getSQLStatementListByBBSEntityID() {
            return String.format("select * from %s where %s=? order by %s collate nocase asc", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_OBSERVATION_ENTITY_ID, UserByPermissionEntity.COLUMN_DESCRIPTION}, 3));
        }

        public final String getSQLStatementListByProgramTypeId() {
            // Produces the same text as getSQLStatementLookupByIdAndType; bind the Id first and
            // the Permissionid second.
            return String.format("select * from %s where %s=? and %s=?", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_ID, UserByPermissionEntity.COLUMN_PERMISSION_ID}, 3));
        }

        public final String getSQLStatementLookupByIdAndType() {
            return String.format("select * from %s where %s=? and %s=?", Arrays.copyOf(new Object[]{UserByPermissionEntity.TABLE_NAME, UserByPermissionEntity.COLUMN_ID, UserByPermissionEntity.COLUMN_PERMISSION_ID}, 3));
        }

        public final String getSQLStatementListNames() {
            // Formats to " where Description !=' ' AND Permissionid in (437) ". The != test drops
            // descriptions that are exactly one space, and also drops null descriptions, because a
            // comparison with NULL is never true.
            String whereTemplate = " where Description !=' ' AND %s in (%s) ";
            String whereClause = String.format(whereTemplate, Arrays.copyOf(new Object[]{UserByPermissionEntity.COLUMN_PERMISSION_ID, Long.valueOf(437L)}, 2));
            // In SQLite the final order by applies to the whole UNION, so names from both tables
            // are merged, de-duplicated and sorted case-insensitively.
            return String.format("select Description from (%s) %s UNION " + ("select Description FROM CommonEmployeesLookUp where Description !=' ' order by %s collate nocase asc"), Arrays.copyOf(new Object[]{"UsersByPermission", whereClause, UserByPermissionEntity.COLUMN_DESCRIPTION}, 3));
        }

        public final String getSQLStatementListNamesForIndividualsObserved() {
            String whereTemplate = " where %s in (%s, %s) ";
            // The first value in the list comes from BBSLookupEntity.BBSLOOKUP_EMPLOYEES and is
            // written into the text through its string form; the second is 479.
            String whereClause = String.format(whereTemplate, Arrays.copyOf(new Object[]{UserByPermissionEntity.COLUMN_PERMISSION_ID, BBSLookupEntity.BBSLOOKUP_EMPLOYEES, Long.valueOf(479L)}, 3));
            String selectTemplate = "select * from (%s) %s order by %s collate nocase asc";
            String tableName = UserByPermissionEntity.TABLE_NAME;
            return String.format(selectTemplate, Arrays.copyOf(new Object[]{tableName, whereClause, UserByPermissionEntity.COLUMN_DESCRIPTION}, 3));
        }

        public final String getSQLStatementListNamesForIndividualsObservedWithNewUnionQuery() {
            // Has the same shape as getSQLStatementListNames, but the UsersByPermission half keeps
            // only Permissionid 479 before the union with CommonEmployeesLookUp.
            Object[] formatArgs = {"UsersByPermission", String.format(" where Description !=' ' AND %s in (%s) ", UserByPermissionEntity.COLUMN_PERMISSION_ID, Long.valueOf(479L)), UserByPermissionEntity.COLUMN_DESCRIPTION};
            return String.format("select Description from (%s) %s UNION select Description FROM CommonEmployeesLookUp where Description !=' ' order by %s collate nocase asc", Arrays.copyOf(formatArgs, 3));
        }

        public static final class BBSIndividualsObservedEntitySerializer implements JsonSerializer<UserByPermissionEntity> {
            public BBSIndividualsObservedEntitySerializer() {
            }

            @Override
            public JsonElement serialize(UserByPermissionEntity src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Id", src.getId());
                jsonObject.addProperty("Description", src.getDescription());
                return jsonObject;
            }
        }

        public static final class BBSObservedEntitySerializer implements JsonSerializer<UserByPermissionEntity> {
            public BBSObservedEntitySerializer() {
            }

            @Override
            public JsonElement serialize(UserByPermissionEntity src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Id", src.getId());
                jsonObject.addProperty("Description", src.getDescription());
                return jsonObject;
            }
        }
    }
}
