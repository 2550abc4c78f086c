/*
 * Converts one behavior record of an observation between four forms: an input JSON object, a row
 * in a SQLite table, an Android Parcel, and a reduced Gson JSON object. The JSON constructor reads
 * flat fields plus a nested permissions object, and getValues and the cursor constructor store
 * those permissions as flat Can* columns beside the ones BaseEntity adds. Static helpers build the
 * table's create, clear and list statements, a SUM query over one column for an observation, and a
 * description lookup by entity id. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.quarivo.mobilepro.data.bbs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.modules.bbs.BBSManager;

import app.core.DatabaseManager;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSBehaviorEntity extends BaseEntity implements Parcelable {

    /**
     * Set only by the parcel constructor, and neither the JSON nor the cursor constructor fills
     * it, so it survives a Parcel round trip but is not stored in the table.
     */
    public String SourceEntityId = null;

    //Json keys for creating entity and fields values
    public static final String HEADER_TITLE = "classification";
    public static final String BEHVAVIOURS_KEY = "behaviours";
    public static final String JSON_BEHAVIORS_KEY = "Behaviors";
    /**
     * HideNAColumn becomes false only when the JSON value is exactly this text, case-sensitive.
     */
    public static final String FALSE_VALUE_IN_JSON_HIDE_NA_COLUMN_KEY = "No";
    /**
     * Key of the nested object that holds the five permission flags, which are read using the
     * Update/Delete/Add/View/ViewPercentNo keys below.
     */
    public static final String JSON_PERMISSIONS_KEY = "Permission";
    public static final String JSON_CAN_UPDATE = "Update";
    public static final String JSON_CAN_DELETE = "Delete";
    public static final String JSON_CAN_ADD = "Add";
    public static final String JSON_CAN_VIEW = "View";
    public static final String JSON_CAN_VIEW_PERCENT_NO = "ViewPercentNo";

    //Column identifiers for SQLite
    public static final String TABLE_NAME = "bbs_behavior";
    public static final String COLUMN_OBSERVATION_ID = "ObservationId";
    public static final String COLUMN_OBSERVATION_ENTITY_ID = "ObservationEntityId";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_CLASSIFICATION_NAME = "ClassificationName";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_SAFE = "Safe";
    public static final String COLUMN_RISK = "Risk";
    public static final String COLUMN_NA = "NA";
    public static final String COLUMN_FEEDBACK_GIVEN = "FeedBackGiven";
    public static final String COLUMN_COMMENTS = "Comments";
    public static final String COLUMN_AT_RISK_FIXED_ON_SPOT = "AtRiskFixedOnTheSpot";
    public static final String COLUMN_CLICK_EVENT_FIRED = "clicked";
    public static final String COLUMN_COMMENT_REQUIRED = "CommentRequired";
    public static final String COLUMN_HIDE_NA_COLUMN = "HideNAColumn";
    public static final String COLUMN_SHOW_AT_RISK_FIXED_ON_SPOT = "ShowAtRiskFixedOnSpot";

    /**
     * Permission flags are stored flat in these columns, although the JSON input nests them under
     * the Permission object.
     */
    public static final String COLUMN_CAN_ADD = "CanAdd";
    public static final String COLUMN_CAN_DELETE = "CanDelete";
    public static final String COLUMN_CAN_UPDATE = "CanUpdate";
    public static final String COLUMN_CAN_VIEW = "CanView";
    public static final String COLUMN_CAN_VIEW_PERCENT_NO = "CanViewPercentNo";


    /**
     * Placeholders in order: the column to sum, the table name, then a complete WHERE condition.
     */
    public static final String SQL_STATEMENT_FOR_SUM_COUNT = "SELECT SUM (%s) AS sum  FROM %s WHERE %s";

    public static final String Saved = "Saved";
    public static final String SOURCE = "Source";
    /**
     * Column name used by getDescriptionBySourceEntityId to match a source entity id.
     */
    public static final String Entity = "EntityId";

    public Long Id;
    public String ObservationEntityId;
    public Long ObservationId;
    public String ClassificationName;
    public String Description;
    public Long Safe;
    public Long Risk;
    public Long NA;
    public Boolean FeedbackGiven;
    public String Comments;
    public Boolean CommentRequired;
    public Long AtRiskFixedOnTheSpot;
    public Boolean HideNAColumn;

    //permissions vars
    public Boolean CanAdd;
    public Boolean CanDelete;
    public Boolean CanUpdate;
    public Boolean CanView;
    public Boolean CanViewPercentNo;

    //whether the "at risk fixed on the spot" option is shown
    public Boolean showAtRiskFixedOnSpot;

    public BBSBehaviorEntity() {
    }

    public static String getClearStatement() {
        // No WHERE clause, so every row of the table is removed.
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getCreateStatement() {
        // ContentValues serves here as a map from column name to SQL type text rather than as row
        // data, and composeCreateStatement turns that map into the CREATE statement.
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);

        return composeCreateStatement(TABLE_NAME, values);
    }

    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_OBSERVATION_ENTITY_ID, "TEXT");
        values.put(COLUMN_OBSERVATION_ID, "INTEGER");
        values.put(COLUMN_CLASSIFICATION_NAME, "TEXT");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_SAFE, "INTEGER");
        values.put(COLUMN_RISK, "INTEGER");
        values.put(COLUMN_NA, "INTEGER");
        values.put(COLUMN_FEEDBACK_GIVEN, "INTEGER");
        values.put(COLUMN_COMMENTS, "TEXT");
        values.put(COLUMN_COMMENT_REQUIRED, "INTEGER");
        values.put(COLUMN_AT_RISK_FIXED_ON_SPOT, "INTEGER");
        values.put(COLUMN_HIDE_NA_COLUMN, "INTEGER");
        values.put(COLUMN_CAN_ADD, "INTEGER");
        values.put(COLUMN_CAN_DELETE, "INTEGER");
        values.put(COLUMN_CAN_UPDATE, "INTEGER");
        values.put(COLUMN_CAN_VIEW, "INTEGER");
        values.put(COLUMN_CAN_VIEW_PERCENT_NO, "INTEGER");

        // Adds the shared base columns; it is called by class name because static methods are
        // hidden, not overridden, so the subclass version must call it explicitly.
        BaseEntity.getColumnsWithTypeArray(values);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public BBSBehaviorEntity(JSONObject json) throws JSONException {
        super(json);
        Id = jsonToLong(json, COLUMN_ID);
        ObservationEntityId = jsonToString(json, COLUMN_OBSERVATION_ENTITY_ID);
        ObservationId = jsonToLong(json, COLUMN_OBSERVATION_ID);
        ClassificationName = jsonToString(json, COLUMN_CLASSIFICATION_NAME);
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        Safe = jsonToLong(json, COLUMN_SAFE);
        Risk = jsonToLong(json, COLUMN_RISK);
        NA = jsonToLong(json, COLUMN_NA);
        FeedbackGiven = jsonToBoolean(json, COLUMN_FEEDBACK_GIVEN);
        Comments = jsonToString(json, COLUMN_COMMENTS);
        CommentRequired = jsonToBoolean(json, COLUMN_COMMENT_REQUIRED);
        AtRiskFixedOnTheSpot = jsonToLong(json, COLUMN_AT_RISK_FIXED_ON_SPOT);
        // Derived from text rather than a boolean. For example "No" gives false, while "Yes" or
        // any other string gives true.
        HideNAColumn = !jsonToString(json, COLUMN_HIDE_NA_COLUMN).equals(FALSE_VALUE_IN_JSON_HIDE_NA_COLUMN_KEY);
        //Permission getters
        JSONObject permissions = json.getJSONObject(JSON_PERMISSIONS_KEY);
        CanAdd = jsonToBoolean(permissions, JSON_CAN_ADD);
        CanDelete = jsonToBoolean(permissions, JSON_CAN_DELETE);
        CanUpdate = jsonToBoolean(permissions, JSON_CAN_UPDATE);
        CanView = jsonToBoolean(permissions, JSON_CAN_VIEW);
        CanViewPercentNo = jsonToBoolean(permissions, JSON_CAN_VIEW_PERCENT_NO);
    }

    public BBSBehaviorEntity(Cursor cursor) {
        super(cursor);
        Id = dbToLong(cursor, COLUMN_ID);
        ObservationEntityId = dbToString(cursor, COLUMN_OBSERVATION_ENTITY_ID);
        ObservationId = dbToLong(cursor, COLUMN_OBSERVATION_ID);
        ClassificationName = dbToString(cursor, COLUMN_CLASSIFICATION_NAME);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Safe = dbToLong(cursor, COLUMN_SAFE);
        Risk = dbToLong(cursor, COLUMN_RISK);
        NA = dbToLong(cursor, COLUMN_NA);
        FeedbackGiven = dbToBoolean(cursor, COLUMN_FEEDBACK_GIVEN);
        Comments = dbToString(cursor, COLUMN_COMMENTS);
        CommentRequired = dbToBoolean(cursor, COLUMN_COMMENT_REQUIRED);
        AtRiskFixedOnTheSpot = dbToLong(cursor, COLUMN_AT_RISK_FIXED_ON_SPOT);
        // Read back as a boolean because getValues stores the already-derived flag, not the
        // original JSON text.
        HideNAColumn = dbToBoolean(cursor, COLUMN_HIDE_NA_COLUMN);
        //permissions setters
        CanAdd = dbToBoolean(cursor, COLUMN_CAN_ADD);
        CanDelete = dbToBoolean(cursor, COLUMN_CAN_DELETE);
        CanUpdate = dbToBoolean(cursor, COLUMN_CAN_UPDATE);
        CanView = dbToBoolean(cursor, COLUMN_CAN_VIEW);
        CanViewPercentNo = dbToBoolean(cursor, COLUMN_CAN_VIEW_PERCENT_NO);
    }

    /**
     * Adds this entity's column values before those of the base entity.
     *
     * @param cv - content values.
     */
    @Override
    public void getValues(ContentValues cv) {
        // Column names here must match those declared in getColumnsWithTypeArray and read in the
        // cursor constructor. Booleans go into columns declared INTEGER.
        cv.put(COLUMN_ID, Id);
        cv.put(COLUMN_OBSERVATION_ENTITY_ID, ObservationEntityId);
        cv.put(COLUMN_OBSERVATION_ID, ObservationId);
        cv.put(COLUMN_CLASSIFICATION_NAME, ClassificationName);
        cv.put(COLUMN_DESCRIPTION, Description);
        cv.put(COLUMN_SAFE, Safe);
        cv.put(COLUMN_RISK, Risk);
        cv.put(COLUMN_NA, NA);
        cv.put(COLUMN_FEEDBACK_GIVEN, FeedbackGiven);
        cv.put(COLUMN_COMMENTS, Comments);
        cv.put(COLUMN_COMMENT_REQUIRED, CommentRequired);
        cv.put(COLUMN_AT_RISK_FIXED_ON_SPOT, AtRiskFixedOnTheSpot);
        cv.put(COLUMN_HIDE_NA_COLUMN, HideNAColumn);
        //permissions values
        cv.put(COLUMN_CAN_ADD, CanAdd);
        cv.put(COLUMN_CAN_DELETE, CanDelete);
        cv.put(COLUMN_CAN_UPDATE, CanUpdate);
        cv.put(COLUMN_CAN_VIEW, CanView);
        cv.put(COLUMN_CAN_VIEW_PERCENT_NO, CanViewPercentNo);

        // The base entity's values are added last, after this class's columns.
        super.getValues(cv);
    }

    public static String getSQLStatementListByObservationEntityId() {
        // The single placeholder is bound to an observation entity id by the caller, returning
        // every behavior row of that observation.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_OBSERVATION_ENTITY_ID);
    }

    public static String getDescriptionBySourceEntityId(String SourceEntityId) {
        String description = null;
        // Only the Description column is selected, so results.getString(0) below reads it.
        String query = String.format("select %s from %s where %s=?", COLUMN_DESCRIPTION, TABLE_NAME, Entity);
        // The id is passed as a bound argument rather than spliced into the SQL text.
        android.database.Cursor results = DatabaseManager.getInstance().rawQueryWithArgs(query, new String[]{SourceEntityId.toString()});

        try {
            // When several rows match, each one overwrites the previous value, so the last row's
            // description is returned. If no rows match, the method returns null.
            while (results.moveToNext()) {
                description = results.getString(0);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading throws.
            results.close();
        }

        return description;
    }

    /**
     * String to get the total sum for a given column name
     *
     * @param columnNameSummingFor - column to total by
     * @param observationEntityId  - observation entity id to filter by
     * @return SQL statement summing the column for the observation
     */
    public static String getTotalSumStatementForColumnByObservationEntityId(String columnNameSummingFor, String observationEntityId) {
        // Builds only the WHERE condition. The column name is inserted into the template
        // unescaped, so callers should pass one of the COLUMN_ constants. For example ("Safe",
        // "ab'c") yields SELECT SUM (Safe) AS sum  FROM bbs_behavior WHERE
        // ObservationEntityId='ab''c'.
        StringBuilder sql = new StringBuilder();
        sql.append(COLUMN_OBSERVATION_ENTITY_ID);
        sql.append("='");
        // single quotes are doubled so the id stays inside the SQL literal
        sql.append(String.valueOf(observationEntityId).replace("'", "''"));
        sql.append("'");

        return String.format(SQL_STATEMENT_FOR_SUM_COUNT, columnNameSummingFor, TABLE_NAME, sql.toString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // writeValue tags each value with its type, so null fields survive the trip. Any field
        // added here must be read at the same position in the Parcel constructor.
        dest.writeValue(Id);
        dest.writeValue(ObservationEntityId);
        dest.writeValue(ObservationId);
        dest.writeValue(ClassificationName);
        dest.writeValue(Description);
        dest.writeValue(Safe);
        dest.writeValue(Risk);
        dest.writeValue(NA);
        dest.writeValue(FeedbackGiven);
        // showAtRiskFixedOnSpot is written tenth, between FeedbackGiven and Comments, and the
        // constructor reads it at that same position.
        dest.writeValue(showAtRiskFixedOnSpot);
        dest.writeValue(Comments);
        dest.writeValue(CommentRequired);
        dest.writeValue(AtRiskFixedOnTheSpot);
        dest.writeValue(HideNAColumn);
        dest.writeValue(CanAdd);
        dest.writeValue(CanDelete);
        dest.writeValue(CanUpdate);
        dest.writeValue(CanView);
        dest.writeValue(CanViewPercentNo);
        // SourceEntityId goes last, matching the last read in the Parcel constructor.
        dest.writeValue(SourceEntityId);
    }

    /**
     * Every field is read with readValue, whose type tag also marks null, in the same order
     * writeToParcel writes them.
     */
    protected BBSBehaviorEntity(Parcel in) {
        Id = (Long) in.readValue(Long.class.getClassLoader());
        ObservationEntityId = (String) in.readValue(String.class.getClassLoader());
        ObservationId = (Long) in.readValue(Long.class.getClassLoader());
        ClassificationName = (String) in.readValue(String.class.getClassLoader());
        Description = (String) in.readValue(String.class.getClassLoader());
        Safe = (Long) in.readValue(Long.class.getClassLoader());
        Risk = (Long) in.readValue(Long.class.getClassLoader());
        NA = (Long) in.readValue(Long.class.getClassLoader());
        FeedbackGiven = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showAtRiskFixedOnSpot = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Comments = (String) in.readValue(String.class.getClassLoader());
        CommentRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        AtRiskFixedOnTheSpot = (Long) in.readValue(Long.class.getClassLoader());
        HideNAColumn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanAdd = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanDelete = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanUpdate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanView = (Boolean) in.readValue(Boolean.class.getClassLoader());
        CanViewPercentNo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        SourceEntityId = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field. newArray only
     * allocates an array of nulls.
     */
    public static final Creator<BBSBehaviorEntity> CREATOR = new Creator<BBSBehaviorEntity>() {
        @Override
        public BBSBehaviorEntity createFromParcel(Parcel in) {
            return new BBSBehaviorEntity(in);
        }

        @Override
        public BBSBehaviorEntity[] newArray(int size) {
            return new BBSBehaviorEntity[size];
        }
    };

    /**
     * Serializes the behavior to JSON.
     */
    public static class BBSBehaviorEntitySerializer implements JsonSerializer<BBSBehaviorEntity> {
        @Override
        public JsonElement serialize(BBSBehaviorEntity model, Type type, JsonSerializationContext context) {
            JsonObject jsonSaveForm = new JsonObject();
            // A null Id or ObservationId is sent as 0 instead of being left out.
            jsonSaveForm.addProperty("Id", model.Id == null ? 0 : model.Id);
            jsonSaveForm.addProperty("ObservationId", model.ObservationId == null ? 0 : model.ObservationId);
            // Gson's addProperty with a null value stores a JSON null for these fields.
            jsonSaveForm.addProperty("Safe", model.Safe);
            jsonSaveForm.addProperty("Risk", model.Risk);
            jsonSaveForm.addProperty("NA", model.NA);
            jsonSaveForm.addProperty("FeedBackGiven", model.FeedbackGiven);
            jsonSaveForm.addProperty("Comments", model.Comments);
            // Chooses the value in three steps. A positive stored value is sent unchanged, for
            // example 5 gives 5. Otherwise 1001 is sent when BBSManager reports the feature
            // enabled and showAtRiskFixedOnSpot is true. In every other case 0 is sent.
            jsonSaveForm.addProperty("AtRiskFixedOnTheSpot", model.AtRiskFixedOnTheSpot > 0 ? model.AtRiskFixedOnTheSpot : ((BBSManager.getInstance().isSportRiskEnabled()) && (model.showAtRiskFixedOnSpot)) ? 1001 : 0);
            // The record's EntityId is sent under the key Uid.
            jsonSaveForm.addProperty("Uid", model.EntityId);
            return jsonSaveForm;
        }
    }
}
