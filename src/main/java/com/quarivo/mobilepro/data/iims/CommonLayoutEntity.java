/*
 * Maps one layout pin record between five forms: a SQLite row (Cursor in, ContentValues out), an
 * org.json object, a Gson stream, an Android Parcel and, through a Gson serializer, outgoing JSON.
 * Each constructor or parser fills the same seven fields, and the create-table map declares them
 * as columns. Static builders return SQL text for two lookups, one keyed on ActivityUID and one on
 * ReportEntityId. Selects and updates inline quote-escaped values, while the delete statements
 * leave a ? for the caller to bind. Parcel reading and writing must keep the same field order.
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

public class CommonLayoutEntity extends BaseEntity implements Parcelable {

    public static final String TABLE_NAME = "CommonLayoutEntity";
    public static final String JSON_LAYOUT_DETAILS_ARRAY_KEY = "LayoutDetails";
    public static final String COLUMN_ACTIVITY_UID = "ActivityUID";
    public static final String COLUMN_LAYOUT_FILE_UID = "LayoutFileUID";
    public static final String COLUMN_LAYOUT_FILE_ID = "LayoutFileID";
    public static final String COLUMN_PIN_X = "PinX";
    public static final String COLUMN_PIN_Y = "PinY";
    public static final String COLUMN_ZOOM_LEVEL = "ZoomLevel";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    /**
     * Nine placeholders in order: table, PinX column, pin X, PinY column, pin Y, LayoutFileID
     * column, layout id as %d, key column, key value. For example, pinX 10.5, pinY 4, layoutId 7
     * and key A1 give update CommonLayoutEntity set PinX='10.5',PinY='4',LayoutFileID=7 where
     * ActivityUID='A1'.
     */
    public static final String UPDATE_NEW_LAYOUT_COORDINATES = "update %s set %s='%s',%s='%s',%s=%d where %s='%s'";
    /**
     * After the table come the column to match and its value, which callers pass already
     * quote-escaped.
     */
    protected static final String SELECT_SQL_STATEMENT_BY_LAYOUT_ID = "select * from %s where %s='%s'";
    /**
     * Rebuilds instances through the Parcel constructor, so its read order is tied to
     * writeToParcel.
     */
    public static final Parcelable.Creator<CommonLayoutEntity> CREATOR = new Parcelable.Creator<CommonLayoutEntity>() {
        @Override
        public CommonLayoutEntity createFromParcel(Parcel source) {
            return new CommonLayoutEntity(source);
        }

        @Override
        public CommonLayoutEntity[] newArray(int size) {
            return new CommonLayoutEntity[size];
        }
    };

    /**
     * Builds the outgoing JSON by hand: the key Uid carries the base EntityId, the other keys
     * reuse the column names, and ReportEntityId is not written.
     */
    public static class CommonLayoutEntitySerializer implements JsonSerializer<CommonLayoutEntity> {

        @Override
        public JsonElement serialize(CommonLayoutEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject layoutDetails = new JsonObject();

            layoutDetails.addProperty("Uid", src.EntityId);
            layoutDetails.addProperty(COLUMN_ACTIVITY_UID, src.ActivityUID);
            layoutDetails.addProperty(COLUMN_LAYOUT_FILE_UID, src.LayoutFileUID);

            // A null LayoutFileID is sent as 0 rather than omitted or sent as JSON null.
            long fileId = src.LayoutFileID != null ? src.LayoutFileID : 0;
            layoutDetails.addProperty(COLUMN_LAYOUT_FILE_ID, fileId);
            layoutDetails.addProperty(COLUMN_PIN_X, src.PinX);
            layoutDetails.addProperty(COLUMN_PIN_Y, src.PinY);

            // Always set to value 1
            src.ZoomLevel = "1";
            // The assignment above writes into src, so serializing also changes the entity's own
            // ZoomLevel to 1, and a later getValues would store that value.
            layoutDetails.addProperty(COLUMN_ZOOM_LEVEL, "1");
            return layoutDetails;
        }
    }

    /**
     * Corresponds to ActivityUID column in the specified database table.
     */
    public String ActivityUID;
    /**
     * Corresponds to LayoutFileUID column in the specified database table.
     */
    public String LayoutFileUID;
    /**
     * Corresponds to LayoutFileID column in the specified database table.
     */
    public Long LayoutFileID;
    /**
     * Corresponds to PinX column in the specified database table.
     */
    public String PinX;
    /**
     * Corresponds to PinY column in the specified database table.
     */
    public String PinY;
    /**
     * Corresponds to ZoomLevel column in the specified database table.
     */
    public String ZoomLevel;

    /**
     * Corresponds to the ReportEntityId column in the specified database table.
     */
    public String ReportEntityId;

    public CommonLayoutEntity() {
        super();
    }

    /**
     * Reads each field by its column name through base-class helpers after super(jsonObject) has
     * run; the JSON keys are the same strings as the column names.
     */
    public CommonLayoutEntity(JSONObject jsonObject) {
        super(jsonObject);

        ActivityUID = jsonToString(jsonObject, COLUMN_ACTIVITY_UID);
        LayoutFileUID = jsonToString(jsonObject, COLUMN_LAYOUT_FILE_UID);
        LayoutFileID = jsonToLong(jsonObject, COLUMN_LAYOUT_FILE_ID);
        PinX = jsonToString(jsonObject, COLUMN_PIN_X);
        PinY = jsonToString(jsonObject, COLUMN_PIN_Y);
        ZoomLevel = jsonToString(jsonObject, COLUMN_ZOOM_LEVEL);
        ReportEntityId = jsonToString(jsonObject, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Fills fields from the cursor's current row by column name through base-class helpers, so the
     * caller positions the cursor first.
     */
    public CommonLayoutEntity(Cursor cursor) {
        super(cursor);

        ActivityUID = dbToString(cursor, COLUMN_ACTIVITY_UID);
        LayoutFileUID = dbToString(cursor, COLUMN_LAYOUT_FILE_UID);
        LayoutFileID = dbToLong(cursor, COLUMN_LAYOUT_FILE_ID);
        PinX = dbToString(cursor, COLUMN_PIN_X);
        PinY = dbToString(cursor, COLUMN_PIN_Y);
        ZoomLevel = dbToString(cursor, COLUMN_ZOOM_LEVEL);
        ReportEntityId = dbToString(cursor, COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them. LayoutFileID goes
     * through readValue so that a null survives, and the rest are plain strings. Adding a field
     * means changing both methods in step.
     */
    protected CommonLayoutEntity(Parcel in) {
        this.ActivityUID = in.readString();
        this.LayoutFileUID = in.readString();
        this.LayoutFileID = (Long) in.readValue(Long.class.getClassLoader());
        this.PinX = in.readString();
        this.PinY = in.readString();
        this.ZoomLevel = in.readString();
        this.ReportEntityId = in.readString();
    }

    /**
     * Calls the base first, then adds one entry per column; a null field is stored as a null
     * entry.
     */
    @Override
    public void getValues(ContentValues values) {
        super.getValues(values);

        values.put(COLUMN_ACTIVITY_UID, ActivityUID);
        values.put(COLUMN_LAYOUT_FILE_UID, LayoutFileUID);
        values.put(COLUMN_LAYOUT_FILE_ID, LayoutFileID);
        values.put(COLUMN_PIN_X, PinX);
        values.put(COLUMN_PIN_Y, PinY);
        values.put(COLUMN_ZOOM_LEVEL, ZoomLevel);
        values.put(COLUMN_REPORT_ENTITY_ID, ReportEntityId);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Collects column-name-to-SQL-type pairs into a ContentValues map and hands them, with the
     * table name, to the base composer.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * Doubles each single quote so a value can sit inside '...' in the SQL text, so O'Hara becomes
     * O''Hara. Null is passed through, and String.format then prints it as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Selects rows whose ActivityUID equals the given id, with the id inlined as a quoted literal.
     * Id A1 gives select * from CommonLayoutEntity where ActivityUID='A1'.
     */
    public static String selectSQLStatementForFindingLayoutDetailsByEntityId(
            final String activityUID) {
        return String.format(CommonLayoutEntity.SELECT_SQL_STATEMENT_BY_LAYOUT_ID, TABLE_NAME,
                CommonLayoutEntity.COLUMN_ACTIVITY_UID, escapeQuotes(activityUID));
    }

    /**
     * Leaves the ActivityUID value as a ? so the caller binds it as an argument.
     */
    public static String clearSQLStatementForFindingLayoutDetailsByEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME,
                CommonLayoutEntity.COLUMN_ACTIVITY_UID);
    }

    /**
     * Rewrites the pin coordinates and layout file of the rows matching ActivityUID. String values
     * are quote-escaped, and a null layoutId prints as null through %d, so LayoutFileID is then
     * set to SQL NULL.
     */
    public static String updateFindingLayoutDetails(String findingId,
                                                    String pinX, String pinY, Long layoutId) {
        return String.format(CommonLayoutEntity.UPDATE_NEW_LAYOUT_COORDINATES, TABLE_NAME,
                CommonLayoutEntity.COLUMN_PIN_X, escapeQuotes(pinX), CommonLayoutEntity.COLUMN_PIN_Y,
                escapeQuotes(pinY), CommonLayoutEntity.COLUMN_LAYOUT_FILE_ID, layoutId,
                CommonLayoutEntity.COLUMN_ACTIVITY_UID, escapeQuotes(findingId));
    }

    // IMS
    public static String selectSQLStatementForIMSLayoutDetailsByEntityId(
            final String activityId) {
        // Builds the same select as the ActivityUID variant, but matches on ReportEntityId
        // instead.
        return String.format(CommonLayoutEntity.SELECT_SQL_STATEMENT_BY_LAYOUT_ID, TABLE_NAME,
                CommonLayoutEntity.COLUMN_REPORT_ENTITY_ID, escapeQuotes(activityId));
    }

    /**
     * Deletes by ReportEntityId, with the value bound by the caller through ?.
     */
    public static String clearSQLStatementForIMSLayoutDetailsByEntityId() {
        return String.format("delete from %s where %s=?", TABLE_NAME,
                CommonLayoutEntity.COLUMN_REPORT_ENTITY_ID);
    }

    /**
     * Performs the same update as updateFindingLayoutDetails, but picks the rows by
     * ReportEntityId.
     */
    public static String updateLayoutDetails(String reportEntityId,
                                             String pinX, String pinY, Long layoutId) {
        return String.format(CommonLayoutEntity.UPDATE_NEW_LAYOUT_COORDINATES, TABLE_NAME,
                CommonLayoutEntity.COLUMN_PIN_X, escapeQuotes(pinX), CommonLayoutEntity.COLUMN_PIN_Y,
                escapeQuotes(pinY), CommonLayoutEntity.COLUMN_LAYOUT_FILE_ID, layoutId,
                CommonLayoutEntity.COLUMN_REPORT_ENTITY_ID, escapeQuotes(reportEntityId));
    }

    /**
     * Lists this entity's columns with their SQLite types, then lets the base add its own columns
     * to the same map. LayoutFileID is the only INTEGER here, matching its Long field.
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        values.put(COLUMN_ACTIVITY_UID, "TEXT");
        values.put(COLUMN_LAYOUT_FILE_UID, "TEXT");
        values.put(COLUMN_LAYOUT_FILE_ID, "INTEGER");
        values.put(COLUMN_PIN_X, "TEXT");
        values.put(COLUMN_PIN_Y, "TEXT");
        values.put(COLUMN_ZOOM_LEVEL, "TEXT");
        values.put(COLUMN_REPORT_ENTITY_ID, "TEXT");

        BaseEntity.getColumnsWithTypeArray2(values);
    }

    public static CommonLayoutEntity parseFromJsonStream(JsonReader reader) throws IOException {
        return new CommonLayoutEntity();
    }

    /**
     * Parses the remaining names and values of the current Json object into a new instance.
     * Null values and unknown names are skipped.
     *
     * @param reader Json reader to be used for parsing.
     * @return Instance of the class populated with data from the reader.
     */
    public static CommonLayoutEntity ParseFromJsonStream(JsonReader reader) throws IOException {
        // Expects the reader to be just inside an object, after beginObject. It stops when the
        // object has no more names and leaves endObject to the caller.
        CommonLayoutEntity instance = new CommonLayoutEntity();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Peeking before the field switch lets a JSON null be skipped for any key. That field
            // stays null, instead of nextString or nextLong throwing on the null.
            switch (reader.peek()) {
                case NULL:
                    reader.skipValue();
                    continue;
                default:
                    break;
            }
            switch (name) {
                case CommonLayoutEntity.COLUMN_ACTIVITY_UID:
                    instance.ActivityUID = reader.nextString();
                    break;
                case CommonLayoutEntity.COLUMN_LAYOUT_FILE_UID:
                    instance.LayoutFileUID = reader.nextString();
                    break;
                case CommonLayoutEntity.COLUMN_LAYOUT_FILE_ID:
                    // nextLong throws NumberFormatException if the number has a fraction or does
                    // not fit in a long, which ends the whole parse.
                    instance.LayoutFileID = reader.nextLong();
                    break;
                case CommonLayoutEntity.COLUMN_PIN_X:
                    instance.PinX = reader.nextString();
                    break;
                case CommonLayoutEntity.COLUMN_PIN_Y:
                    instance.PinY = reader.nextString();
                    break;
                case CommonLayoutEntity.COLUMN_ZOOM_LEVEL:
                    instance.ZoomLevel = reader.nextString();
                    break;
                case CommonLayoutEntity.COLUMN_REPORT_ENTITY_ID:
                    instance.ReportEntityId = reader.nextString();
                    break;
                // For an unknown name the whole value is skipped, nested objects and arrays
                // included, so the loop stays aligned on the next name.
                default:
                    reader.skipValue();
                    break;
            }
        }
        return instance;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract with the Parcel constructor. writeValue tags
     * LayoutFileID with its type so readValue can return either null or a Long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ActivityUID);
        dest.writeString(this.LayoutFileUID);
        dest.writeValue(this.LayoutFileID);
        dest.writeString(this.PinX);
        dest.writeString(this.PinY);
        dest.writeString(this.ZoomLevel);
        dest.writeString(this.ReportEntityId);
    }
}
