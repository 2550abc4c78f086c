/*
 * Represents one file attachment in three forms: a row of the attachments table, a Parcelable
 * passed between Android components, and JSON sent out through the nested serializer. Instances
 * are built from a JSONObject, a streamed JsonReader, a Cursor or a Parcel. getValues writes an
 * instance back for SQLite, and writeToParcel mirrors the Parcel constructor field for field.
 * Static methods return SQL for creating, clearing, counting, selecting, updating and deleting
 * rows; some bind ? placeholders and others embed values as quoted literals. The stream parser and
 * the serializer call into AttachmentProvider, which deletes a stored file or encodes a file as
 * base64.
 */
package com.quarivo.mobilepro.data.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.quarivo.mobilepro.data.base.BaseEntity;

import app.core.AttachmentProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;

import org.json.JSONObject;

public class AttachmentEntity extends BaseEntity implements Parcelable {

    /**
     * getType only ever returns IMAGE, SOUND or OTHER. UNDEFINED is never produced by getType.
     */
    public static final int IMAGE = 1;
    public static final int OTHER = 3;
    public static final int SOUND = 2;

    public static final int UNDEFINED = -1;

    public static final String TABLE_NAME = "attachments";
    public static final String KEY_SUMMARY_ATTACHMENTS = "SummaryAttachments";
    public static final String KEY_WCC_ATTACHMENTS = "WCCAttachments";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_MODULE_ID = "ModuleId";
    public static final String COLUMN_OWNER_ENTITY_ID = "OwnerEntityId";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_CONTENT = "Content";
    public static final String COLUMN_CONTENT_TYPE = "ContentType";
    public static final String COLUMN_SIZE = "Size";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_THUMBNAIL = "Thumbnail";
    public static final String COLUMN_MESSAGE = "Message";
    public static final String COLUMN_STATUS_CODE = "StatusCode";
    public static final String COLUMN_LOCAL_FILE_NAME = "LocalFileName";
    public static final String COLUMN_TEMP_SAVED = "TempSaved";
    public static final String COLUMN_UID = "Uid";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_QUESTION_ID = "QuestionId";
    public static final String COLUMN_CAN_DELETE = "CanDelete";
    public static final String COLUMN_DOCUMENT_UID = "DocumentUid";
    public static final String COLUMN_PATH = "Path";
    public static final String COLUMN_IS_IMAGE_EDITED = "isImageEdited";

    /**
     * The nullable Long fields cross a Parcel with a presence byte written before each value, so
     * that null can be told apart from 0.
     */
    public Long Id;
    public Long ModuleId;
    public String OwnerEntityId;
    public String Name;
    public String Content;
    public String ContentType;
    public Long Size;
    public String Description;
    public String Thumbnail;
    public String Message;
    public Long StatusCode;
    public String LocalFilename;
    /**
     * Set to true by the JSON constructor. It stays false after the stream parser and is read back
     * from the TempSaved column.
     */
    public boolean tempSaved;
    public String UID;
    /**
     * The empty default only survives when nothing assigns Type, as with the no-arg constructor,
     * or with the stream parser when no Type key arrives.
     */
    public String Type = "";
    /**
     * Only the Cursor constructor and getValues touch this field. The JSON paths and the Parcel do
     * not carry it.
     */
    public Long questionId;
    /**
     * Stays true for the no-arg constructor, and for the stream parser when no CanDelete key
     * arrives.
     */
    public boolean CanDelete = true;
    public String DocumentUid;
    /**
     * None of the constructors or the parser sets Path, and getValues does not write it. The Path
     * column changes only through the update statements further down.
     */
    public  String Path;
    public boolean isImageEdited;

    public AttachmentEntity() {
        super();
    }

    public AttachmentEntity(JSONObject data) {
        super(data);
        this.Id = jsonToLong(data, COLUMN_ID);
        this.ModuleId = jsonToLong(data, COLUMN_MODULE_ID);
        this.OwnerEntityId = jsonToString(data, COLUMN_OWNER_ENTITY_ID);

        try {
            // URLDecoder turns %XX escapes and + into characters, so "My+Plan%281%29.pdf" becomes
            // "My Plan(1).pdf". ContentType is then taken from the decoded name, and any
            // ContentType key in the JSON is never read.
            this.Name = URLDecoder.decode(jsonToString(data, COLUMN_NAME), "UTF-8");
            this.ContentType = AppUtils.getFileExtension(this.Name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.Content = jsonToString(data, COLUMN_CONTENT);
        this.Size = jsonToLong(data, COLUMN_SIZE);
        this.Description = jsonToString(data, COLUMN_DESCRIPTION);
        this.Thumbnail = jsonToString(data, COLUMN_THUMBNAIL);
        this.Message = jsonToString(data, COLUMN_MESSAGE);
        this.StatusCode = jsonToLong(data, COLUMN_STATUS_CODE);
        // The local file name copies the decoded Name, so LocalFilename and Name match on this
        // path.
        this.LocalFilename = this.Name;

        this.tempSaved = true;
        this.UID = jsonToString(data, COLUMN_UID);
        this.Type = jsonToString(data, COLUMN_TYPE);
        this.CanDelete = jsonToBoolean(data, COLUMN_CAN_DELETE);
        this.DocumentUid = jsonToString(data, COLUMN_DOCUMENT_UID);
        this.isImageEdited=false;
    }

    /**
     * Reads every column that getColumnsWithTypeArray declares, after the base constructor has
     * read the base columns.
     */
    public AttachmentEntity(Cursor cursor) {
        super(cursor);

        Id = dbToLong(cursor, COLUMN_ID);
        ModuleId = dbToLong(cursor, COLUMN_MODULE_ID);
        OwnerEntityId = dbToString(cursor, COLUMN_OWNER_ENTITY_ID);
        Name = dbToString(cursor, COLUMN_NAME);
        Content = dbToString(cursor, COLUMN_CONTENT);
        ContentType = dbToString(cursor, COLUMN_CONTENT_TYPE);
        Size = dbToLong(cursor, COLUMN_SIZE);
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        Thumbnail = dbToString(cursor, COLUMN_THUMBNAIL);
        Message = dbToString(cursor, COLUMN_MESSAGE);
        StatusCode = dbToLong(cursor, COLUMN_STATUS_CODE);
        LocalFilename = dbToString(cursor, COLUMN_LOCAL_FILE_NAME);
        tempSaved = dbToBoolean(cursor, COLUMN_TEMP_SAVED);
        UID = dbToString(cursor, COLUMN_UID);
        Type = dbToString(cursor, COLUMN_TYPE);
        questionId = dbToLong(cursor, COLUMN_QUESTION_ID);
        CanDelete = dbToBoolean(cursor, COLUMN_CAN_DELETE);
        DocumentUid = dbToString(cursor, COLUMN_DOCUMENT_UID);
        isImageEdited = dbToBoolean(cursor, COLUMN_IS_IMAGE_EDITED);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so the two methods must
     * change together. questionId, Path and the BaseEntity fields are not carried, and the
     * implicit no-arg super constructor sets the base state.
     */
    protected AttachmentEntity(Parcel in) {
        // A presence byte of 0 means the writer had null and wrote no long. Any other value means
        // a long follows.
        if (in.readByte() == 0) {
            Id = null;
        } else {
            Id = in.readLong();
        }
        if (in.readByte() == 0) {
            ModuleId = null;
        } else {
            ModuleId = in.readLong();
        }
        OwnerEntityId = in.readString();
        Name = in.readString();
        Content = in.readString();
        ContentType = in.readString();
        if (in.readByte() == 0) {
            Size = null;
        } else {
            Size = in.readLong();
        }
        Description = in.readString();
        Thumbnail = in.readString();
        Message = in.readString();
        if (in.readByte() == 0) {
            StatusCode = null;
        } else {
            StatusCode = in.readLong();
        }
        LocalFilename = in.readString();
        tempSaved = in.readByte() != 0;
        UID = in.readString();
        Type = in.readString();
        CanDelete =  in.readByte() != 0;
        DocumentUid = in.readString();
        isImageEdited = in.readByte() != 0;
    }

    public static AttachmentEntity ParseFromJsonStream(JsonReader reader, long moduleId)
            throws IOException {
        AttachmentEntity entity = new AttachmentEntity();
        // ModuleId comes from the argument, not from the JSON. A ModuleId key in the stream has no
        // case and is skipped.
        entity.ModuleId = moduleId;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case COLUMN_ID:
                        entity.Id = reader.nextLong();
                        break;

                    case COLUMN_NAME:
                        try {
                            // Decodes the name as the JSON constructor does, for example
                            // "a+b%2Fc.png" becomes "a b/c.png". It then derives ContentType from
                            // that name and copies the name into LocalFilename.
                            entity.Name = URLDecoder.decode(reader.nextString(), "UTF-8");
                            entity.ContentType = AppUtils.getFileExtension(entity.Name);
                            entity.LocalFilename = entity.Name;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case COLUMN_CONTENT:
                        entity.Content = reader.nextString();
                        break;
                    case COLUMN_SIZE:
                        entity.Size = reader.nextLong();
                        break;
                    case COLUMN_DESCRIPTION:
                        entity.Description = reader.nextString();
                        break;
                    case COLUMN_THUMBNAIL:
                        entity.Thumbnail = reader.nextString();
                        break;
                    case COLUMN_MESSAGE:
                        entity.Message = reader.nextString();
                        break;
                    case COLUMN_STATUS_CODE:
                        entity.StatusCode = reader.nextLong();
                        break;
                    case COLUMN_LOCAL_FILE_NAME:
                        // The streamed value is consumed and discarded. If Name arrives later, its
                        // case sets LocalFilename again, so LocalFilename ends equal to Name
                        // either way, or null when no Name arrives.
                        reader.nextString();
                        entity.LocalFilename = entity.Name;
                        break;
                    case COLUMN_UID: {
                        // Looks for a stored attachment with the same UID first. If one exists,
                        // deleteFile and existsInDb run on it before the new UID is kept, so
                        // parsing has effects beyond this object.
                        String newUID = reader.nextString();
                        AttachmentEntity oldEnty = AttachmentProvider.getInstance().findByUid(newUID);
                        if (oldEnty != null) {
                            AttachmentProvider.getInstance().deleteFile(oldEnty);
                            AttachmentProvider.getInstance().existsInDb(oldEnty);
                        }
                        entity.UID = newUID;
                        break;
                    }
                    case COLUMN_TYPE:
                        entity.Type = reader.nextString();
                        break;
                    case COLUMN_CAN_DELETE:
                        entity.CanDelete = reader.nextBoolean();
                        break;
                    case COLUMN_DOCUMENT_UID:
                        entity.DocumentUid = reader.nextString();
                        break;
                    default:
                        // Skips every key without a case, including ContentType and OwnerEntityId,
                        // together with any nested value.
                        reader.skipValue();
                }
            }
        }
        return entity;
    }

    // Doubles single quotes so a value cannot leave its SQL string literal
    private static String escapeSqlLiteral(String value) {
        // For example it's becomes it''s. A null passes through, and String.format then writes the
        // word null between the quotes, giving StatusCode='null'.
        return value == null ? null : value.replace("'", "''");
    }

    public static String deleteInfectedFilesAtModuleLevel(String infectedStatus, String moduleId) {
        // StatusCode and ModuleId are INTEGER columns, so SQLite applies numeric affinity to the
        // quoted literal, and '5' matches a stored 5.
        return String.format("delete from %s where %s='%s' and %s='%s'", TABLE_NAME, COLUMN_STATUS_CODE,
                escapeSqlLiteral(infectedStatus), COLUMN_MODULE_ID, escapeSqlLiteral(moduleId));
    }

    public static String deleteInfectedFilesAfterLogin(String infectedStatus) {
        return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_STATUS_CODE,
                escapeSqlLiteral(infectedStatus));
    }

    public static String deleteAllAttachmentsbyEntityId(String entityId) {
        // Matches on the OwnerEntityId column.
        return String.format("delete from %s where %s='%s'", TABLE_NAME, COLUMN_OWNER_ENTITY_ID,
                escapeSqlLiteral(entityId));
    }

    public static String deleteAttachmentsbyEntityId(String entityId) {
        // Matches on a column named EntityId, not on OwnerEntityId as
        // deleteAllAttachmentsbyEntityId does.
        return String.format("delete from %s where %s='%s'", TABLE_NAME, "EntityId", escapeSqlLiteral(entityId));
    }

    public static String getAttachmentStatementByUid() {
        // The caller binds the UID to the one placeholder.
        return String.format("select * from %s where %s=?", TABLE_NAME, COLUMN_UID);
    }

    public static String getClearStatement() {
        return String.format("delete from %s", TABLE_NAME);
    }

    public static String getClearStatementByModuleId() {
        // Unlike getClearStatement, this deletes only the rows whose ModuleId equals the bound
        // value.
        return String.format("delete from %s where %s=?", TABLE_NAME, COLUMN_MODULE_ID);
    }

    protected static void getColumnsWithTypeArray(ContentValues userDetails) {
        userDetails.put(COLUMN_ID, "INTEGER");
        userDetails.put(COLUMN_MODULE_ID, "INTEGER");
        userDetails.put(COLUMN_OWNER_ENTITY_ID, "TEXT");
        userDetails.put(COLUMN_NAME, "TEXT");
        userDetails.put(COLUMN_CONTENT, "TEXT");
        userDetails.put(COLUMN_CONTENT_TYPE, "TEXT");
        userDetails.put(COLUMN_SIZE, "INTEGER");
        userDetails.put(COLUMN_DESCRIPTION, "TEXT");
        userDetails.put(COLUMN_THUMBNAIL, "TEXT");
        userDetails.put(COLUMN_MESSAGE, "TEXT");
        userDetails.put(COLUMN_STATUS_CODE, "INTEGER");
        userDetails.put(COLUMN_LOCAL_FILE_NAME, "TEXT");
        userDetails.put(COLUMN_TEMP_SAVED, "INTEGER");
        userDetails.put(COLUMN_UID, "TEXT");
        userDetails.put(COLUMN_TYPE, "TEXT");
        userDetails.put(COLUMN_QUESTION_ID, "INTEGER");
        userDetails.put(COLUMN_CAN_DELETE, "INTEGER");
        userDetails.put(COLUMN_DOCUMENT_UID, "TEXT");
        userDetails.put(COLUMN_IS_IMAGE_EDITED, "INTEGER");
        BaseEntity.getColumnsWithTypeArray(userDetails);
    }

    public static String getCreateStatement() {
        ContentValues userDetails = new ContentValues();
        getColumnsWithTypeArray(userDetails);
        return BaseEntity.composeCreateStatement(TABLE_NAME, userDetails);
    }

    public static String getSQLStatementCountByOwnerEntityId() {
        String whereParam = String.format(" where %s=?", COLUMN_OWNER_ENTITY_ID);
        // Select count query
        String query = String.format("select count(*) as Num from %s %s", TABLE_NAME, whereParam);

        return query;
    }

    public static String getSQLStatementCountByOwnerEntityIdall() {
        // The caller binds the owner entity id first and the status code second.
        String whereParam = String.format(" where %s=? and %s=?", COLUMN_OWNER_ENTITY_ID, COLUMN_STATUS_CODE);
        // Select count query
        String query = String.format("select count(*) as Num from %s %s", TABLE_NAME, whereParam);

        return query;
    }

    public static String getSQLStatementByOwnersEntityId() {
        // Uses a case-insensitive ascending sort, so the names b, A, c come back as A, b, c.
        // NOCASE folds only ASCII letters.
        return String.format("select * from %s where %s=? order by %s collate nocase asc", TABLE_NAME, COLUMN_OWNER_ENTITY_ID,
                COLUMN_NAME);
    }

    public static String getSQLStatementByOwnersEntityIdWithEditStatus() {
        // Uses the same filter as the ascending query but sorts in reverse, so the names b, A, c
        // come back as c, b, A.
        return String.format("select * from %s where %s=? order by %s collate nocase desc", TABLE_NAME, COLUMN_OWNER_ENTITY_ID,
                COLUMN_NAME);
    }

    public static String getSQLStatementByOwnersEntityIdAndImage() {
        // upper() makes the extension match case-insensitive, so jpg and Png are kept. Rows with
        // gif, or with a null ContentType, are excluded.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_OWNER_ENTITY_ID,
                " and upper(ContentType) in ('JPG', 'PNG', 'JPEG') order by Name collate nocase asc");
    }

    public static String getUpdateForFileNameStatementByEntityId() {
        // This and the next three updates each bind the new value first and the EntityId second.
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, "LocalFileName", "EntityId");
    }

    public static String getUpdateForPathStatementByEntityId() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, "Path", "EntityId");
    }

    public static String getUpdateSQLStatementByEntityId() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, "TempSaved", "EntityId");
    }

    public static String getUpdateShouldSaveToBackendColumnSQLStatementByEntityId() {
        return String.format("update %s set %s=? where %s=?", TABLE_NAME, "isImageEdited", "EntityId");
    }


    public static String getUpdateStatementForPathAndTempSaved() {
        // The caller binds Path, then TempSaved, then EntityId.
        return String.format("update %s set %s=?, %s=? where %s=?", TABLE_NAME, "Path", "TempSaved", "EntityId");
    }

    public static String selectStatementByEntityId() {
        // The last format argument is empty, so the query ends after the single EntityId
        // placeholder.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, "EntityId", "");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Determines the type of the attachment
     */
    public int getType() {
        // A null ContentType skips the lookup and yields OTHER.
        if (this.ContentType != null) {
            // Asks the platform map first and falls back to AppUtils only when the platform has no
            // mapping for the extension.
            String t = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.ContentType);
            if ( t == null )
                t = AppUtils.getMimeTypeFromExtension(this.ContentType);
            // "png" maps to image/png and yields IMAGE. Types beginning with image/x fall through
            // to the audio test and end as OTHER. A type beginning with audio yields SOUND.
            if (t.startsWith("image") && !t.startsWith("image/x")) {
                return IMAGE;
            } else if (t.startsWith("audio")) {
                return SOUND;
            }
        }
        return OTHER;
    }

    @Override
    public void getValues(ContentValues values) {

        // Own values are put before the base values, so on any shared key the base value wins.
        // Booleans are stored as 1 or 0, and Path is not written.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_MODULE_ID, ModuleId);
        values.put(COLUMN_OWNER_ENTITY_ID, OwnerEntityId);
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_CONTENT, Content);
        values.put(COLUMN_CONTENT_TYPE, ContentType);
        values.put(COLUMN_SIZE, Size);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_THUMBNAIL, Thumbnail);
        values.put(COLUMN_MESSAGE, Message);
        values.put(COLUMN_STATUS_CODE, StatusCode);
        values.put(COLUMN_LOCAL_FILE_NAME, LocalFilename);
        values.put(COLUMN_TEMP_SAVED, tempSaved);
        values.put(COLUMN_UID, UID);
        values.put(COLUMN_TYPE, Type);
        values.put(COLUMN_QUESTION_ID, questionId);
        values.put(COLUMN_CAN_DELETE, CanDelete);
        values.put(COLUMN_DOCUMENT_UID, DocumentUid);
        values.put(COLUMN_IS_IMAGE_EDITED, isImageEdited);
        super.getValues(values);
    }


    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order. Id 42 writes byte 1 and
        // then long 42, while a null Id writes a single byte 0.
        if (Id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(Id);
        }
        if (ModuleId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(ModuleId);
        }
        dest.writeString(OwnerEntityId);
        dest.writeString(Name);
        dest.writeString(Content);
        dest.writeString(ContentType);
        if (Size == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(Size);
        }
        dest.writeString(Description);
        dest.writeString(Thumbnail);
        dest.writeString(Message);
        if (StatusCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(StatusCode);
        }
        dest.writeString(LocalFilename);
        dest.writeByte((byte) (tempSaved ? 1 : 0));
        dest.writeString(UID);
        dest.writeString(Type);
        dest.writeByte((byte) (CanDelete ? 1 : 0));
        dest.writeString(DocumentUid);
        dest.writeByte((byte) (isImageEdited ? 1 : 0));
    }

    /**
     * Android unparcels through a static field that must be named CREATOR. createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<AttachmentEntity> CREATOR = new Creator<AttachmentEntity>() {
        @Override
        public AttachmentEntity createFromParcel(Parcel in) {
            return new AttachmentEntity(in);
        }

        @Override
        public AttachmentEntity[] newArray(int size) {
            return new AttachmentEntity[size];
        }
    };

    /**
     * Sends only Id, Name, ContentType and Content. All other fields are left out of the JSON.
     */
    public static class AttachmentEntitySerializer implements JsonSerializer<AttachmentEntity> {

        @Override
        public JsonElement serialize(AttachmentEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jo = new JsonObject();
            // A null Id is sent as 0.
            jo.addProperty(COLUMN_ID, src.Id != null ? src.Id : 0L);
            jo.addProperty(COLUMN_NAME, src.Name);
            jo.addProperty(COLUMN_CONTENT_TYPE, src.ContentType);
            // Content carries the base64 form of the file that AttachmentProvider returns for this
            // attachment, not the value of src.Content.
            jo.addProperty(COLUMN_CONTENT, AttachmentProvider.getInstance().encodeToBase64(AttachmentProvider.getInstance().getFile(src)));
            return jo;
        }
    }

}
