/*
 * Maps an incident action item between four forms: a row in the imsactionitems SQLite table, a
 * JSON object read either through org.json or a streaming Gson reader, a Gson object built for
 * sending, and an Android Parcel. The JSONObject, Cursor and Parcel constructors fill the public
 * fields. getValues, the serializer and writeToParcel write them back out. The base class supplies
 * the shared conversion helpers and its own columns. Static methods build the CREATE, clear,
 * select, delete and update SQL text for the table. The parcel write and read methods depend on
 * one fixed field order.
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

import app.incident2.IncidentDataManager;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class IMSActionItemEntity extends BaseEntity implements Parcelable {

    public static final String TABLE_NAME = "imsactionitems";
    public static final String JSON_IMS_ACTION_ITEM_KEY = "ActionItemDetails";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_IMS_INCIDENT_ID = "IMSIncidentID";
    public static final String COLUMN_REPORT_ENTITY_ID = "ReportEntityId";
    public static final String COLUMN_ACTION_ITEM_DUE_DATE = "ActionItemDueDate";
    public static final String COLUMN_ACTION_ITEM_TITLE = "ActionItemtTitle";
    public static final String COLUMN_ACTION_TAKEN = "ActionTaken";
    public static final String COLUMN_COMPLETED_BY = "CompletedBy";
    public static final String COLUMN_ACTION_ITEM_STATUS = "ActionItemStatus";
    public static final String COLUMN_ACTION_ITEM_TYPE = "ActionItemType";
    public static final String COLUMN_COMPLETION_DATE = "CompletionDate";
    public static final String COLUMN_ASSIGNED_BY = "AssignedBy";
    public static final String COLUMN_ACTION_ITEM_SHORT_CODE = "ActionItemShortCode";
    public static final String COLUMN_ACTIONITEM_ID = "ActionItemID";

    // Columns:
    public Long ID;
    public Long IMSIncidentID;
    public String ReportEntityId;
    public Date ActionItemDueDate;
    public String ActionItemtTitle;
    public String ActionTaken;
    public String CompletedBy;
    public String ActionItemStatus;
    public String ActionItemType;
    public Date CompletionDate;
    public Long AssignedBy;
    public String ActionItemShortCode;
    public String ActionItemId;

    /**
     * Owner ids held as decimal strings. The JSON and Cursor constructors and the stream parser
     * never fill this list, so it is null unless it is set directly or read back from a parcel.
     * The serializer turns each entry into a PrimaryOwners element.
     */
    public ArrayList<String> оwners;
    public ArrayList<String> оwnersArray;

    /**
     * The base constructor reads its own fields first, then each field here is read under the same
     * key as its column. The two dates go through jsonToDateWithoutTime, and the ActionItemId
     * field is read from the key "ActionItemID".
     */
    public IMSActionItemEntity(JSONObject jsonObject) {
        super(jsonObject);
        ID = jsonToLong(jsonObject, "ID");
        IMSIncidentID = jsonToLong(jsonObject, "IMSIncidentID");
        ReportEntityId = jsonToString(jsonObject, "ReportEntityId");
        ActionItemDueDate = jsonToDateWithoutTime(jsonObject, "ActionItemDueDate");
        ActionItemtTitle = jsonToString(jsonObject, "ActionItemtTitle");
        ActionTaken = jsonToString(jsonObject, "ActionTaken");
        CompletionDate = jsonToDateWithoutTime(jsonObject, "CompletionDate");
        CompletedBy = jsonToString(jsonObject, "CompletedBy");
        ActionItemStatus = jsonToString(jsonObject, "ActionItemStatus");
        ActionItemType = jsonToString(jsonObject, "ActionItemType");
        AssignedBy = jsonToLong(jsonObject, "AssignedBy");
        ActionItemShortCode = jsonToString(jsonObject, "ActionItemShortCode");
        ActionItemId = jsonToString(jsonObject, "ActionItemID");
    }

    /**
     * Cursor column names match the COLUMN_ constants, so rows returned by the select statements
     * below can be passed straight in.
     */
    public IMSActionItemEntity(Cursor cursor) {
        super(cursor);
        ID = dbToLong(cursor, "ID");
        IMSIncidentID = dbToLong(cursor, "IMSIncidentID");
        ReportEntityId = dbToString(cursor, "ReportEntityId");
        ActionItemDueDate = dbToDate(cursor, "ActionItemDueDate");
        ActionItemtTitle = dbToString(cursor, "ActionItemtTitle");
        ActionTaken = dbToString(cursor, "ActionTaken");
        CompletionDate = dbToDate(cursor, "CompletionDate");
        CompletedBy = dbToString(cursor, "CompletedBy");
        ActionItemStatus = dbToString(cursor, "ActionItemStatus");
        ActionItemType = dbToString(cursor, "ActionItemType");
        AssignedBy = dbToLong(cursor, "AssignedBy");
        ActionItemShortCode = dbToString(cursor, "ActionItemShortCode");
        ActionItemId = dbToString(cursor, "ActionItemID");
    }

    /**
     * Leaves every field null. ParseFromJsonStream relies on this and fills only the keys it
     * finds.
     */
    public IMSActionItemEntity(){

    }

    /************/
    /* General */
    /**********/

    public static String getCreateStatement() {
        // The ContentValues serves only as a name-to-type map: each key is a column name and each
        // value is its SQL type. That map goes to composeCreateStatement together with the table
        // name.
        ContentValues cv = new ContentValues();
        getColumnsWithTypeArray(cv);
        return composeCreateStatement(TABLE_NAME, cv);
    }

    protected static void getColumnsWithTypeArray(ContentValues cv) {
        cv.put(COLUMN_ID, "INTEGER");
        cv.put(COLUMN_IMS_INCIDENT_ID, "INTEGER");
        cv.put(COLUMN_REPORT_ENTITY_ID, "TEXT");
        cv.put(COLUMN_ACTION_ITEM_DUE_DATE, "REAL");
        cv.put(COLUMN_ACTION_ITEM_TITLE, "TEXT");
        cv.put(COLUMN_ACTION_TAKEN, "TEXT");
        cv.put(COLUMN_COMPLETION_DATE, "TEXT");
        cv.put(COLUMN_COMPLETED_BY, "TEXT");
        cv.put(COLUMN_ACTION_ITEM_STATUS, "TEXT");
        cv.put(COLUMN_ACTION_ITEM_TYPE, "TEXT");
        cv.put(COLUMN_ASSIGNED_BY, "INTEGER");
        cv.put(COLUMN_ACTION_ITEM_SHORT_CODE, "TEXT");
        cv.put(COLUMN_ACTIONITEM_ID, "TEXT");
        // Base-class columns are put after this class's own. ContentValues keeps one value per
        // key, so a name shared with the base would keep the base's type.
        BaseEntity.getColumnsWithTypeArray(cv);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    /**
     * The reader must already be inside an object. This method neither calls beginObject nor
     * endObject, so the caller opens the object before the call and closes it afterwards.
     */
    public static IMSActionItemEntity ParseFromJsonStream(JsonReader reader) throws IOException {

        IMSActionItemEntity ai = new IMSActionItemEntity();

        while (reader.hasNext()) {

            String key = reader.nextName();

            // A JSON null is consumed and its field stays null, so null and an absent key give the
            // same result.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            };

            switch (key) {
                case "ID":
                    ai.ID = reader.nextLong();
                    break;
                case "IMSIncidentID":
                    ai.IMSIncidentID = reader.nextLong();
                    break;
                case "ReportEntityId":
                    ai.ReportEntityId = reader.nextString();
                    break;
                case "ActionItemDueDate":
                    // Dates arrive as ISO 8601 strings. They are converted with the same
                    // date-without-time handling that the serializer uses when writing.
                    ai.ActionItemDueDate = BaseEntity.ISO8601StringToDateWithoutTime( reader.nextString() );
                    break;
                case "ActionItemtTitle":
                    ai.ActionItemtTitle = reader.nextString();
                    break;
                case "ActionTaken":
                    ai.ActionTaken = reader.nextString();
                    break;
                case "CompletionDate":
                    ai.CompletionDate = BaseEntity.ISO8601StringToDateWithoutTime( reader.nextString() );
                    break;
                case "CompletedBy":
                    ai.CompletedBy = reader.nextString();
                    break;
                case "ActionItemStatus":
                    ai.ActionItemStatus = reader.nextString();
                    break;
                case "ActionItemType":
                    ai.ActionItemType = reader.nextString();
                    break;
                case "AssignedBy":
                    ai.AssignedBy = reader.nextLong();
                    break;
                case "ActionItemShortCode":
                    ai.ActionItemShortCode = reader.nextString();
                    break;
                case "ActionItemID":
                    ai.ActionItemId = reader.nextString();
                    break;
                // Unknown keys are skipped whole, objects and arrays included. A PrimaryOwners
                // array in the input is therefore not read into the owners list.
                default:
                    reader.skipValue();
                    break;
            }

        }

        return ai;

    }

    public static class IMSActionItemSerializer implements JsonSerializer<IMSActionItemEntity> {

        /**
         * Fields that are null are left out of the output, except ParentUid, Uid and
         * ActionItemShortCode. Gson adds those three as JSON null when empty. ActionItemStatus, ID
         * and IMSIncidentID are never sent.
         */
        @Override
        public JsonElement serialize(IMSActionItemEntity src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject json = new JsonObject();
            JsonObject jsonI;
            JsonArray jsonOwners = new JsonArray();

            // The date is formatted only when present. Because null is passed through, the
            // property is omitted rather than sent as null.
            String completionDate = null;
            if (src.CompletionDate != null){
                completionDate = src.dateWithoutTimeToJSON(src.CompletionDate);
            }
            if (completionDate != null){
                json.addProperty("CompletionDate", completionDate);
            }

            String dueDate = null;
            if (src.ActionItemDueDate != null){
                dueDate = src.dateWithoutTimeToJSON(src.ActionItemDueDate);
            }

            if (src.CompletedBy != null){
                json.addProperty("CompletedBy", src.CompletedBy);
            }

            if (src.ActionItemType != null){
                json.addProperty("ActionItemType", src.ActionItemType);
            }

            if (dueDate != null){
                json.addProperty("ActionItemDueDate", dueDate);
            }

            if (src.AssignedBy != null){
                json.addProperty("AssignedBy", src.AssignedBy);
            }

            if (src.ActionTaken != null){
                json.addProperty("ActionTaken", src.ActionTaken);
            }

            if (src.ActionItemtTitle != null){
                json.addProperty("ActionItemtTitle", src.ActionItemtTitle);
            }

            // ReportEntityId goes out as ParentUid and the base-class EntityId goes out as Uid.
            json.addProperty("ParentUid", src.ReportEntityId);
            json.addProperty("Uid", src.EntityId);
            json.addProperty("ActionItemShortCode", src.ActionItemShortCode);

            if (src.ActionItemId != null){
                json.addProperty("ActionItemID", src.ActionItemId);
            }

            // For example, owners ["12"] becomes "PrimaryOwners": [{"Id": 12, "Description":
            // ...}]. When the list is empty or null, the key is left out entirely.
            if (src.оwners != null && src.оwners.size() > 0){
                for (String id: src.оwners) {
                    jsonI = new JsonObject();
                    // Long.valueOf throws NumberFormatException for a non-numeric id. That aborts
                    // the whole serialization instead of skipping the entry.
                    jsonI.addProperty("Id", Long.valueOf( id ));
                    // The description is looked up per owner from IncidentDataManager and is only
                    // added when the lookup returns a value.
                    String name = IncidentDataManager.getInstance().getUserPermissionDescription(Long.valueOf(id));
                    if (name != null){
                        jsonI.addProperty("Description", name);
                    }
                    jsonOwners.add(jsonI);
                }
                json.add("PrimaryOwners", jsonOwners);
            }

            return json;

        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues cv) {
        // The base columns are put first. Then each field is put under its COLUMN_ name, with both
        // dates converted by dateToDB.
        super.getValues(cv);

        cv.put("ID", ID);
        cv.put("IMSIncidentID", IMSIncidentID);
        cv.put("ReportEntityId", ReportEntityId);
        cv.put("ActionItemDueDate", dateToDB(ActionItemDueDate));
        cv.put("ActionItemtTitle", ActionItemtTitle);
        cv.put("ActionTaken", ActionTaken);
        cv.put("CompletionDate", dateToDB(CompletionDate));
        cv.put("CompletedBy", CompletedBy);
        cv.put("ActionItemStatus", ActionItemStatus);
        cv.put("ActionItemType", ActionItemType);
        cv.put("AssignedBy", AssignedBy);
        cv.put("ActionItemShortCode", ActionItemShortCode);
        cv.put("ActionItemID", ActionItemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. Adding or moving a
        // field needs the same change in both places.
        dest.writeValue(this.ID);
        dest.writeValue(this.IMSIncidentID);
        dest.writeString(this.ReportEntityId);
        // -1 marks a null date, because a primitive long cannot carry null. The reader maps -1
        // back to null.
        dest.writeLong(this.ActionItemDueDate != null ? this.ActionItemDueDate.getTime() : -1);
        dest.writeString(this.ActionItemtTitle);
        dest.writeString(this.ActionTaken);
        dest.writeLong(this.CompletionDate != null ? this.CompletionDate.getTime() : -1);
        dest.writeString(this.CompletedBy);
        dest.writeString(this.ActionItemStatus);
        dest.writeString(this.ActionItemType);
        dest.writeValue(this.AssignedBy);
        // A null list is written as a null marker, and createStringArrayList turns it back into
        // null.
        dest.writeStringList(this.оwners);
        dest.writeString(this.EntityId);
        // Saved and Modified are boxed Booleans from the base class. writeValue keeps a null
        // distinct from false.
        dest.writeValue(this.Saved);
        dest.writeValue(this.Modified);
        dest.writeString(this.ActionItemShortCode);
        dest.writeString(this.ActionItemId);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    protected IMSActionItemEntity(Parcel in) {
        this.ID = (Long) in.readValue(Long.class.getClassLoader());
        this.IMSIncidentID = (Long) in.readValue(Long.class.getClassLoader());
        this.ReportEntityId = in.readString();
        long tmpActionItemDueDate = in.readLong();
        this.ActionItemDueDate = tmpActionItemDueDate == -1 ? null : new Date(tmpActionItemDueDate);
        this.ActionItemtTitle = in.readString();
        this.ActionTaken = in.readString();
        long tmpCompletionDate = in.readLong();
        this.CompletionDate = tmpCompletionDate == -1 ? null : new Date(tmpCompletionDate);
        this.CompletedBy = in.readString();
        this.ActionItemStatus = in.readString();
        this.ActionItemType = in.readString();
        this.AssignedBy = (Long) in.readValue(Long.class.getClassLoader());
        this.оwners = in.createStringArrayList();
        this.EntityId = in.readString();
        this.Saved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Modified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ActionItemShortCode = in.readString();
        this.ActionItemId = in.readString();
    }

    public static final Parcelable.Creator<IMSActionItemEntity> CREATOR = new Parcelable.Creator<IMSActionItemEntity>() {
        @Override
        public IMSActionItemEntity createFromParcel(Parcel source) {
            return new IMSActionItemEntity(source);
        }

        @Override
        public IMSActionItemEntity[] newArray(int size) {
            return new IMSActionItemEntity[size];
        }
    };



    /******************/
    /* SQL Statements */
    /****************/

    public static String getSQLStatementByReportEntityId(){
        // Has one placeholder, bound to a ReportEntityId. Rows come back sorted by IMSIncidentID
        // with case-insensitive collation.
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                IMSActionItemEntity.TABLE_NAME,
                COLUMN_REPORT_ENTITY_ID,
                COLUMN_IMS_INCIDENT_ID);
    }

    /**
     * For example, O'Neil gives delete from imsactionitems where EntityId='O''Neil'. A null
     * entityId becomes the literal text 'null'.
     */
    public static String deleteByEntityIdStatement(String entityId) {
        // single quotes are doubled so the value stays inside its SQL literal
        return String.format("delete from %s where %s='%s'", TABLE_NAME, "EntityId",
                String.valueOf(entityId).replace("'", "''"));
    }

    /**
     * Sets ID and ActionItemID on every row with the given ReportEntityId, not just one item. For
     * example, (42, "t1", "r1") gives update imsactionitems set ID=42, ActionItemID='t1' where
     * ReportEntityId='r1'.
     */
    public static String updateActionItemIdStatement(Long ActionItemId, String actionItemIdTemp, String reportEntityId){
        return String.format("update %s set %s=%d, %s='%s' where %s='%s'",
                TABLE_NAME,
                COLUMN_ID, ActionItemId,
                COLUMN_ACTIONITEM_ID, String.valueOf(actionItemIdTemp).replace("'", "''"),
                COLUMN_REPORT_ENTITY_ID, String.valueOf(reportEntityId).replace("'", "''"));
    }

}
