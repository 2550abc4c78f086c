package com.quarivo.mobilepro.data.common;

import app.core.AttachmentProvider;
import app.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Entity class for db operations for canned attachments (<i>cannedAttachments</i>).
 *
 */
public class CannedAttachmentsEntity extends BaseEntity {

    /**
     * Type of attachment: undefined
     */
    public static final int UNDEFINED = -1;

    /**
     * Type of attachment: image
     */
    public static final int IMAGE = 1;

    /**
     * Type of attachment: sound
     */
    public static final int SOUND = 2;

    /**
     * Type of attachment: other
     */
    public static final int OTHER = 3;

    public static final String TABLE_NAME = "cannedAttachments";

    //Columns
    public static final String COLUMN_ID = "Id";
    /**
     * The column constants are also the JSON keys read by the JSON constructor and
     * ParseFromJsonStream. Renaming one changes both the table schema and the parsed input key.
     */
    public static final String COLUMN_ENTITY_ID = "EntityId";
    public static final String COLUMN_MODULE_ID = "ModuleId";
    public static final String COLUMN_OWNER_ENTITY_ID = "OwnerEntityId";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_CONTENT = "Content";
    public static final String COLUMN_CONTENT_TYPE = "ContentType";
    public static final String COLUMN_SIZE = "Size";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_THUMBNAIL = "Thumbnail";
    public static final String COLUMN_LOCAL_FILE_NAME = "LocalFileName";
    public static final String COLUMN_UID = "Uid";

    /**
     * Attachment ID
     */
    public Long Id;

    /**
     * Attached entity ID
     */
    public Long EntityId;

    /**
     * Module ID
     */
    public Long ModuleId;

    /**
     * Owner ID
     */
    public String OwnerEntityId;

    /**
     * File name
     */
    public String Name;

    /**
     * File content
     */
    public String Content;

    /**
     * File extension
     */
    public String ContentType;

    /**
     * Size of file in bytes
     */
    public Long Size;

    /**
     * Description
     */
    public String Description;

    /**
     * Thumbnail
     */
    public String Thumbnail;

    /**
     * Local file name
     */
    public String LocalFilename;

    public String UID;

    /**
     * Path has no column. getValues never writes it and neither constructor sets it, so it only
     * exists on the in-memory object.
     */
    public String Path;

    /**
     * Constructor
     */
    public CannedAttachmentsEntity() {
        super();
    }

    /**
     * Constructs a CannedAttachmentsEntity object from a JSON object.
     */
    public CannedAttachmentsEntity(JSONObject json) {
        // Id
        Id = jsonToLong(json, COLUMN_ID);
        // EntityId
        EntityId = jsonToLong(json, COLUMN_ENTITY_ID);
        // ModuleId
        ModuleId = jsonToLong(json, COLUMN_MODULE_ID);
        // OwnerEntityId
        OwnerEntityId = jsonToString(json, COLUMN_OWNER_ENTITY_ID);
        // Name and ContentType
        try {
            // ContentType is derived from the decoded name, so any ContentType key in the JSON is
            // ignored. URLDecoder also turns '+' into a space, e.g. "site+plan.png" becomes "site
            // plan.png".
            Name = URLDecoder.decode(jsonToString(json, COLUMN_NAME), "UTF-8");
            ContentType = AppUtils.getFileExtension(Name);
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a required charset on every Java platform, so this branch is not expected
            // to run. If it did, Name and ContentType would stay null, and LocalFilename below
            // would copy that null.
            ex.printStackTrace();
        }
        // Content
        Content = jsonToString(json, COLUMN_CONTENT);
        // Size
        Size = jsonToLong(json, COLUMN_SIZE);
        // Description
        Description = jsonToString(json, COLUMN_DESCRIPTION);
        // Thumbnail
        Thumbnail = jsonToString(json, COLUMN_THUMBNAIL);
        // LocalFilename
        LocalFilename = Name;
        // UID
        UID = jsonToString(json, COLUMN_UID);
    }

    /**
     * Constructs a CannedAttachmentsEntity object from a cursor.
     */
    public CannedAttachmentsEntity(Cursor cursor) {
        // Synced data
        Saved = true;
        // Id
        Id = dbToLong(cursor, COLUMN_ID);
        // EntityId
        EntityId = dbToLong(cursor, COLUMN_ENTITY_ID);
        // ModuleId
        ModuleId = dbToLong(cursor, COLUMN_MODULE_ID);
        // OwnerEntityId
        OwnerEntityId = dbToString(cursor, COLUMN_OWNER_ENTITY_ID);
        // Name
        Name = dbToString(cursor, COLUMN_NAME);
        // Content
        Content = dbToString(cursor, COLUMN_CONTENT);
        // ContentType
        ContentType = dbToString(cursor, COLUMN_CONTENT_TYPE);
        // Size
        Size = dbToLong(cursor, COLUMN_SIZE);
        // Description
        Description = dbToString(cursor, COLUMN_DESCRIPTION);
        // Thumbnail
        Thumbnail = dbToString(cursor, COLUMN_THUMBNAIL);
        // LocalFilename
        LocalFilename = dbToString(cursor, COLUMN_LOCAL_FILE_NAME);
        // UID
        UID = dbToString(cursor, COLUMN_UID);
    }

    /**
     * Returns the <i>cannedAttachments</i> table creation SQL statement.
     *
     * @return The <i>cannedAttachments</i> table creation SQL statement.
     */
    public static String getCreateStatement() {
        // The map holds SQL type names rather than row values, and composeCreateStatement turns it
        // into the CREATE statement.
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Deletes every row of every module. getClearStatementByModuleId removes a single module's
     * rows.
     */
    public static String getClearStatement() {
        return String.format(
                "delete from %s", TABLE_NAME);
    }

    /**
     * Constructs an
     * {@linkplain CannedAttachmentsEntity} object from a
     * {@linkplain com.google.gson.stream.JsonReader}.
     *
     * @return The {@linkplain CannedAttachmentsEntity} object.
     */

    public static CannedAttachmentsEntity ParseFromJsonStream(JsonReader reader, long moduleId) throws IOException {
        // This uses the plain constructor, so Saved keeps its default, whereas the cursor
        // constructor marks the row as synced.
        CannedAttachmentsEntity e = new CannedAttachmentsEntity();
        // ModuleId comes from the caller because no ModuleId key is handled in the loop below.
        e.ModuleId = moduleId;
        // The reader must already be inside the object. The loop stops at the object's end without
        // consuming it, so the caller must call endObject.
        while (reader.hasNext()) {
            String name = reader.nextName();

            // A JSON null is skipped, so the field keeps its current value (null, or the ModuleId
            // set above) instead of failing in nextLong or nextString.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {
                case COLUMN_ID:
                    e.Id = reader.nextLong();
                    break;
                case COLUMN_ENTITY_ID:
                    // A failure reading EntityId as a long is logged and EntityId stays null.
                    try {
                        e.EntityId = reader.nextLong();
                    } catch (Exception ex) {
                        Log.e(CannedAttachmentsEntity.class
                                .getSimpleName(), ex.toString());
                        reader.skipValue();
                    }
                    break;
                case COLUMN_NAME:
                    try {
                        String encName = reader.nextString();
                        e.Name = URLDecoder.decode(encName, "UTF-8");
                        e.ContentType = AppUtils.getFileExtension(e.Name);
                        // LocalFilename mirrors the decoded name, the same as in the JSON
                        // constructor.
                        e.LocalFilename = e.Name;
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }

                    break;
                case COLUMN_CONTENT:
                    e.Content = reader.nextString();
                    break;
                case COLUMN_SIZE:
                    e.Size = reader.nextLong();
                    break;
                case COLUMN_DESCRIPTION:
                    e.Description = reader.nextString();
                    break;
                case COLUMN_THUMBNAIL:
                    e.Thumbnail = reader.nextString();
                    break;
                case COLUMN_UID:
                    e.UID = reader.nextString();
                    break;
                // Unknown keys, including OwnerEntityId and ContentType, are skipped so the reader
                // stays positioned on the next name.
                default:
                    reader.skipValue();
                    break;
            }
        }
        return e;
    }

    /**
     * Gets&#160;column&#160;names&#160;<b>and</b>&#160;types&#160;for
     * <i>cannedAttachments</i> table
     */
    protected static void getColumnsWithTypeArray(ContentValues values) {
        // No BaseEntity columns are added here, and getValues doesn't call super.getValues, so the
        // schema and the written values cover the same twelve columns.
        values.put(COLUMN_ID, "INTEGER");
        values.put(COLUMN_ENTITY_ID, "INTEGER");
        values.put(COLUMN_MODULE_ID, "INTEGER");
        values.put(COLUMN_OWNER_ENTITY_ID, "TEXT");
        values.put(COLUMN_NAME, "TEXT");
        values.put(COLUMN_CONTENT, "TEXT");
        values.put(COLUMN_CONTENT_TYPE, "TEXT");
        values.put(COLUMN_SIZE, "INTEGER");
        values.put(COLUMN_DESCRIPTION, "TEXT");
        values.put(COLUMN_THUMBNAIL, "TEXT");
        values.put(COLUMN_LOCAL_FILE_NAME, "TEXT");
        values.put(COLUMN_UID, "TEXT");
    }

    /**
     * Returns the SQL statement for selecting records from
     * <i>cannedAttachments</i> table by its ID.
     *
     * @return The SQL statement for selecting records from
     * <i>cannedAttachments</i> table by its ID.
     */
    public static String getSQLStatementById() {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ID, "");
    }

    /**
     * Returns the SQL statement for selecting all records from
     * <i>cannedAttachments</i> table that have a certain attached entity ID.
     *
     * @return The SQL statement for selecting all records from
     * <i>cannedAttachments</i> table that have a certain attached
     * entity ID.
     */
    public static String getSQLStatementByEntityId() {
        // collate nocase sorts names case-insensitively, e.g. "apple" comes before "Banana".
        return String.format("select * from %s where %s=? order by %s collate nocase asc",
                TABLE_NAME,
                COLUMN_ENTITY_ID,
                COLUMN_NAME);
    }

    public static String getSQLStatementByOwnersEntityIdAndImage() {
        // The extension is upper-cased before comparing, so both "JPG" and "jpg" match. Other
        // image extensions such as gif are excluded.
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_OWNER_ENTITY_ID, " and upper(" + COLUMN_CONTENT_TYPE + ") in ('JPG', 'PNG') order by " + COLUMN_NAME + " collate nocase asc");
    }

    public static String selectStatementByEntityId() {
        return String.format("select * from (%s) where %s=? %s", TABLE_NAME, COLUMN_ENTITY_ID, "");
    }

    public static String getClearStatementByModuleId() {
        return String.format("delete from %s where %s=?",
                TABLE_NAME,
                COLUMN_MODULE_ID);
    }

    /**
     * Returns the SQL statement for selecting the number of records from
     * <i>cannedAttachments</i> table by that have a certain attached entity
     * ID.
     *
     * @return The SQL statement for selecting the number of records from
     * <i>cannedAttachments</i> table by that have a certain attached
     * entity ID.
     */
    public static String getSQLStatementCountByAuditQuestionId() {
        // Filters on EntityId. The count is read back through the column alias Num.
        return String.format(
                "select count(*) as Num from %s %s",
                TABLE_NAME,
                String.format(" where %s=?", COLUMN_ENTITY_ID));
    }

    /**
     * Returns the SQL statement for selecting the number of records from
     * <i>cannedAttachments</i> table by that have a certain owner entity ID.
     *
     * @return The SQL statement for selecting the number of records from
     * <i>cannedAttachments</i> table by that have a certain owner entity ID.
     */
    public static String getSQLStatementCountByOwnerEntityId() {
        // The count is read back through the column alias Num.
        return String.format(
                "select count(*) as Num from %s %s",
                TABLE_NAME,
                String.format(" where %s=?", COLUMN_OWNER_ENTITY_ID));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Classifies by extension, looking first in the platform MIME map and then in AppUtils. A null
     * ContentType gives OTHER.
     */
    public int getType() {
        int ret = OTHER;

        if (ContentType != null) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ContentType);
            if (mimeType == null) {
                mimeType = AppUtils.getMimeTypeFromExtension(ContentType);
            }

            // Types beginning "image/x" count as OTHER, e.g. image/x-ms-bmp is OTHER while
            // image/png is IMAGE.
            if (mimeType.startsWith("image") && !mimeType.startsWith("image/x")) {
                ret = IMAGE;
            } else if (mimeType.startsWith("audio")) {
                ret = SOUND;
            } else {
                ret = OTHER;
            }
        }

        return ret;
    }

    @Override
    public void getValues(ContentValues values) {
        // Null fields are written as SQL NULL, including Id.
        values.put(COLUMN_ID, Id);
        values.put(COLUMN_ENTITY_ID, EntityId);
        values.put(COLUMN_MODULE_ID, ModuleId);
        values.put(COLUMN_OWNER_ENTITY_ID, OwnerEntityId);
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_CONTENT, Content);
        values.put(COLUMN_CONTENT_TYPE, ContentType);
        values.put(COLUMN_SIZE, Size);
        values.put(COLUMN_DESCRIPTION, Description);
        values.put(COLUMN_THUMBNAIL, Thumbnail);
        values.put(COLUMN_LOCAL_FILE_NAME, LocalFilename);
        values.put(COLUMN_UID, UID);
    }

    /**
     * Serializes an AttachmentEntity, not this class, into Id, EntityId, Name, ContentType and
     * Base64 Content.
     */
    public static class AttachmentEntitySerializer
            implements JsonSerializer<AttachmentEntity> {
        @Override
        public JsonElement serialize(AttachmentEntity attachment, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject o = new JsonObject();

            // A null Id is sent as 0, so the Id key is always present.
            o.addProperty(COLUMN_ID,
                    attachment.Id == null ? Long.valueOf(0L) : attachment.Id);
            o.addProperty(COLUMN_ENTITY_ID, attachment.EntityId);
            o.addProperty(COLUMN_NAME, attachment.Name);
            o.addProperty(COLUMN_CONTENT_TYPE, attachment.ContentType);

            // The whole file is loaded into a byte array and encoded, so memory use grows with
            // file size on every serialization.
            File data = AttachmentProvider.getInstance()
                    .getFile(attachment);
            o.addProperty(COLUMN_CONTENT, AttachmentProvider.getInstance()
                    .encodeToBase64(data));

            return o;
        }
    }

}
