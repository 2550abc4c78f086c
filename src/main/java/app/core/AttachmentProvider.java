/*
 * Stores attachment files and their database rows on Android, and makes image and video thumbnails
 * for them. One instance is built when the class loads: it creates the attachments table, reads
 * the app's external files directory and derives a thumbnail edge from the screen size. Originals
 * live in that directory under each entity's LocalFilename, and "tn_" thumbnails live in
 * app-private internal storage; createThumbnail writes them after a save or a finished download.
 * saveAttachmentAsync copies a picked file on a pool thread, inserts its row, makes the thumbnail
 * and broadcasts the new EntityId. download streams a file from the server with progress posted
 * through a Handler, and syncAttachments compares the current list with the previous one to queue
 * outbox ADD and DELETE actions while sync is paused. Lookups and counts run statements supplied
 * by the entity classes through DatabaseManager and close each cursor in a finally block.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.BinaryOutboxEntity;
import com.quarivo.mobilepro.data.common.CannedAttachmentsEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.util.AppUtils;
import app.broadcast.LocalBroadcaster;
import app.util.ImageCompressor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton; the static directory and the instance's context and thumbnailSize are set once by the
 * private constructor and read by the static and instance helpers below.
 */
public class AttachmentProvider extends BbsSyncHelper {

    public static HashMap cache = new HashMap();
    public static String lastMessage = "";
    public static boolean busy = false;
    public static File pendingFile;
    /**
     * Runs once, from the static initializer of instance. Java runs the field initializers
     * (thumbnailSize 256, context null, initialized false) before this body, so the values
     * assigned here are the ones that stay.
     */
    private AttachmentProvider() {
        context = AppContextHolder.getInstance().getContext();
        DatabaseManager.getInstance().execSql(AttachmentEntity.getCreateStatement());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenSize;
        // Uses the shorter screen side, so rotation does not change the result; a 1080x1920
        // display gives 1080 and a thumbnail edge of 1080 * 3 / 4 = 810.
        if (metrics.heightPixels > metrics.widthPixels) {
            screenSize = metrics.widthPixels;
        } else {
            screenSize = metrics.heightPixels;
        }
        thumbnailSize = screenSize * 3 / 4;
        // Stored in the static field, so static helpers such as loadBitmap and getDirectory
        // resolve files against it. The declaration has no initializer and comes before instance,
        // so this value is not overwritten.
        directory = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
        initialized = true;
    }

    /**
     * Placeholder only; the constructor always replaces it with three quarters of the shorter
     * screen side.
     */
    private int thumbnailSize = 256;
    private Context context = null;
    private static File directory;
    /**
     * Created eagerly, so the first use of any static member (even isImage) triggers the table
     * creation and display query in the constructor.
     */
    private static AttachmentProvider instance = new AttachmentProvider();

    private boolean initialized = false;

    /**
     * Reads from the external files directory; returns null when the file is missing or
     * BitmapFactory cannot decode it, and closes the stream in every case.
     */
    public static Bitmap loadBitmap(String fileName) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            File file = new File(directory, fileName);
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Exception
                }
            }
        }
        return bitmap;
    }

    /**
     * Same as loadBitmap but opens the name in app-private internal storage, where createThumbnail
     * writes its "tn_" files.
     */
    public static Bitmap loadInternalBitmap(String fileName) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = AppContextHolder.getInstance().getContext().openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Exception
                }
            }
        }
        return bitmap;
    }

    public static Bitmap loadImage(AttachmentEntity attachment) {
        if (isImage(attachment)) {
            return loadBitmap(attachment.LocalFilename);
        }
        return null;
    }

    public static AttachmentProvider getInstance() {
        return instance;
    }

    /**
     * The "tn_" prefix must match the name createThumbnail uses; other content types get null
     * without touching storage.
     */
    public static Bitmap loadThumbnail(AttachmentEntity attachment) {
        if (isImage(attachment) || isVideo(attachment)) {
            return loadInternalBitmap("tn_" + attachment.LocalFilename);
        }
        return null;
    }

    /**
     * Each content-type test is a case-sensitive prefix check on ContentType, which holds a file
     * extension when set by saveAttachmentAsync: "docx" matches here, "DOC" does not, and a null
     * ContentType gives false.
     */
    public static boolean isDocument(AttachmentEntity attachment) {
        return attachment.ContentType != null &&
                (attachment.ContentType.indexOf("doc") == 0
                        || attachment.ContentType.indexOf("docx") == 0
                        || attachment.ContentType.indexOf("odt") == 0);
    }

    /**
     * Accepts both MIME-style values such as "image/png" via the "image" prefix and bare
     * extensions such as "jpg" or "png".
     */
    public static boolean isImage(AttachmentEntity attachment) {
        return attachment.ContentType != null &&
                (attachment.ContentType.indexOf("image") == 0 ||
                        attachment.ContentType.indexOf("jpg") == 0 ||
                        attachment.ContentType.indexOf("jpeg") == 0 ||
                        attachment.ContentType.indexOf("png")==0);
    }

    public static boolean isPdf(AttachmentEntity attachment) {
        return attachment.ContentType != null && (attachment.ContentType.indexOf("pdf") == 0);
    }

    public static boolean isPresentation(AttachmentEntity attachment) {
        return attachment.ContentType != null &&
                (attachment.ContentType.indexOf("ppt") == 0
                        || attachment.ContentType.indexOf("pptx") == 0
                        || attachment.ContentType.indexOf("odp") == 0);
    }

    public static boolean isSpreadsheet(AttachmentEntity attachment) {
        return attachment.ContentType != null &&
                (attachment.ContentType.indexOf("xls") == 0
                        || attachment.ContentType.indexOf("xlsx") == 0
                        || attachment.ContentType.indexOf("xlsm") == 0
                        || attachment.ContentType.indexOf("csv") == 0
                        || attachment.ContentType.indexOf("ods") == 0);
    }

    public static boolean isVideo(AttachmentEntity attachment) {
        return attachment.ContentType != null &&
                (attachment.ContentType.indexOf("mp4") == 0 || attachment.ContentType.indexOf("mov") == 0);
    }

    Context getContext() {
        return context;
    }

    static File getDirectory() {
        return directory;
    }

    /**
     * dst is created before the null check, so a null src returns an existing empty dst. Otherwise
     * all inChannel.size() bytes are transferred from position 0, and both channels are closed in
     * finally even if the transfer throws.
     */
    public static File copyFile(File src, File dst) throws IOException {
        if(!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (src != null) {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        }
        finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

        return dst;
    }

    /**
     * The statement template is filled with the table name and the Uid column before binding; the
     * loop keeps overwriting entity, so with several matches the last row wins, and null means no
     * match.
     */
    public static AttachmentEntity findByUid(String uid) {
        AttachmentEntity entity = null;
        String statement = AttachmentEntity.getAttachmentStatementByUid();
        statement = String.format(statement, "attachments", "Uid");
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { uid });
        try {
            while (cursor.moveToNext()) {
                entity = new AttachmentEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return entity;
    }

    /**
     * Takes only the first matching row; null when none.
     */
    public AttachmentEntity findByEntityId(String entityId) {
        AttachmentEntity entity = null;
        String statement = AttachmentEntity.selectStatementByEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { entityId });
        try {
            if (cursor.moveToNext()) {
                entity = new AttachmentEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return entity;
    }

    public CannedAttachmentsEntity findCannedById(Long canned_id) {
        CannedAttachmentsEntity entity = null;
        String statement = CannedAttachmentsEntity.getSQLStatementById();
        // String.valueOf on a null Long binds the text "null", which then matches no id.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { String.valueOf(canned_id) });
        try {
            if (cursor.moveToNext()) {
                entity = new CannedAttachmentsEntity(cursor);
            }
        } finally {
            cursor.close();
        }
        return entity;
    }

    public ArrayList<CannedAttachmentsEntity> findAllCannedByEntityId(Long id) {
        ArrayList<CannedAttachmentsEntity> entities = new ArrayList<>();
        String statement = CannedAttachmentsEntity.getSQLStatementByEntityId();
        Cursor cursor =
            DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { String.valueOf(id) });
        try {
            while (cursor.moveToNext()) {
                entities.add(new CannedAttachmentsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    /**
     * Returns 0 when the query yields no row; otherwise the first column of the first row.
     */
    public Long countCannedByAuditQuestionId(Long audit_question_id) {
        Long result = 0l;
        String statement = CannedAttachmentsEntity.getSQLStatementCountByAuditQuestionId();
        Cursor cursor =
            DatabaseManager.getInstance().rawQueryWithArgs(statement,new String[] { String.valueOf(audit_question_id) });
        try {
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
        }
        finally {
            cursor.close();
        }
        return result;
    }

    public File getFile(AttachmentEntity attachment) {
        // Returns null for a missing entity or file name instead of a File pointing at the
        // directory itself.
        if (attachment == null || attachment.LocalFilename == null) {
            return null;
        } else {
            return new File(AttachmentProvider.getDirectory(), attachment.LocalFilename);
        }
    }

    /**
     * Normalises a null extension to "", so callers such as saveAttachmentAsync can concatenate it
     * and call contains on it without a null check.
     */
    public String getFileExtension(File file) {
        String fileExtension = AppUtils.getFileExtension(file.getName());
        return fileExtension == null ? "" : fileExtension;
    }

    public interface DownloadListener {
        void onError(int i, String message);

        void onProgress(int progress);

        void onComplete(AttachmentEntity attachment);
    }

    public ArrayList<AttachmentEntity> findAllByOwnersEntityIdAndImage(String entityId) {
        ArrayList<AttachmentEntity> dbEntities = new ArrayList<>();
        String statement = AttachmentEntity.getSQLStatementByOwnersEntityIdAndImage();
        Cursor cursor =
            DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { entityId });
        try {
            while (cursor.moveToNext()) {
                dbEntities.add(new AttachmentEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return dbEntities;
    }
    public long getMaxUploadSize() {
        // The setting is read in megabytes and converted: 5 becomes 5 * 1048576 = 5242880 bytes,
        // and the default 0 yields 0.
        long maxSizeMb = ModuleSyncManager.getInstance().getLongSetting("MobileMaxFileUploadSize", 0L, 1L);
        long maxSizeBytes = maxSizeMb * 1048576;
        return maxSizeBytes;
    }
    public boolean isImageType(String path) {
        // Substring test, not a prefix test: "png", "JPEG" (no, case-sensitive), "image/jpeg" or
        // any path containing "jpg" all count as images except differing case.
        return path.contains("jpeg") || path.contains("jpg") || path.contains("png") || path.contains("image");
    }

    public Long countByOwnerEntityIdAll(String entityId) {
        Long result = 0l;
        String statement = AttachmentEntity.getSQLStatementCountByOwnerEntityIdall();
        // Binds the owner id and a fixed second argument "406" to the count statement; 0 when no
        // row comes back.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { entityId, "406" });
        try {
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns at once for a null file. Work runs on THREAD_POOL_EXECUTOR, so several saves can run
     * in parallel instead of queuing on the serial AsyncTask executor.
     */
    public void saveAttachmentAsync(final File file, final String ownerEntityId, final int moduleId, final boolean ignoreExtension) {
        if (file == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; it stays null when the copy or
            // the insert fails, which suppresses the broadcast.
            String savedEntityId = null;


            @Override
            protected Void doInBackground(Void... params) {
                AttachmentEntity attachment = new AttachmentEntity();
                // The stored copy is named after the new entity's EntityId, the same value later
                // put in LocalFilename, so getFile and loadBitmap find it.
                File targetFile = new File(AttachmentProvider.getDirectory(), attachment.EntityId);
                String extension =  getFileExtension(file);
                try {
                        // Compression happens only when the IMAGE_COMPRESSION config is on and the
                        // extension passes isImageType; otherwise the original bytes are copied
                        // unchanged.
                        if (SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION") && isImageType(extension) ) {
                        File compressedImage = new ImageCompressor(getContext()).compress(file);
                        AppUtils.copyFile(compressedImage, targetFile);
                        Log.d("AttachmentProvider","Using compressed image of size : "+compressedImage.length()/1024);
                        } else {
                            AppUtils.copyFile(file, targetFile);
                            Log.d("AttachmentProvider","Using original file of size : "+targetFile.length()/1024);
                        }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A copy failure aborts before any row is written, so no database entry points
                    // at a missing file.
                    return null;
                }

                String timestamp = BaseEntity.getDateFormatForAttachments().format(new Date());

                // The display name is a timestamp plus extension, e.g. timestamp + ".png";
                // ContentType is then taken back from that name, so with ignoreExtension it is
                // always "jpg", which isImage accepts and createThumbnail encodes as JPEG.
                if(ignoreExtension) {
                    attachment.Name = timestamp + ".jpg";
                } else {
                    attachment.Name = timestamp + "." + extension;
                }
                attachment.ContentType = AppUtils.getFileExtension(attachment.Name);
                attachment.LocalFilename = attachment.EntityId;
                attachment.OwnerEntityId = ownerEntityId;
                attachment.ModuleId = (long)moduleId;

                // The thumbnail is created only after the row is inserted, and savedEntityId is
                // set only then.
                if (saveToDb(attachment)) {
                    savedEntityId = attachment.EntityId;
                    createThumbnail(attachment);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground and sends the new EntityId as an
                // extra under the same key as the action.
                if (savedEntityId != null) {
                    Intent intent = new Intent("com.quarivo.calendarentity.notification.attachment.added");
                    intent.putExtra("com.quarivo.calendarentity.notification.attachment.added", savedEntityId);
                    LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

                    Log.v("CAM315", "Broadcasting about adding attachment");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes every attachments row whose EntityId matches and returns true when at least one row
     * was removed; a null entity deletes nothing and returns false. syncAttachments uses it to
     * drop rows of removed attachments.
     */
    public boolean existsInDb(AttachmentEntity entity) {
        if (entity == null) {
            return false;
        }
        DatabaseManager db = DatabaseManager.getInstance();
        return db.deleteRows("attachments", "EntityId", entity.EntityId) > 0;
    }

    /**
     * Success means insertEntity did not return -1; a null entity is rejected with false.
     */
    public boolean saveToDb(AttachmentEntity entity) {
        if (entity == null) {
            return false;
        }
        DatabaseManager db = DatabaseManager.getInstance();
        return db.insertEntity(entity) != -1;
    }

    /**
     * attachments is the current list and oldAttachments the previous one, matched by EntityId.
     * Example: old {A, B}, current {A, C} where C has no Id gives toSave {old A}, changed {C} and
     * deleted {B}. Always returns true.
     */
    public boolean syncAttachments(final ArrayList<AttachmentEntity> attachments, String ownersEntityId, long moduleId,
                                   String parentSourceId, String sourceId, long sourceTypeId,
                                   ArrayList<AttachmentEntity> oldAttachments) {
        ArrayList<AttachmentEntity> changed = new ArrayList<>();
        ArrayList<AttachmentEntity> deleted = new ArrayList<>();
        ArrayList<AttachmentEntity> toSave = new ArrayList<>();

        Log.d("AttachmentProvider", "SourceId: " + sourceId);
        Log.d("AttachmentProvider", "SourceTypeId: " + sourceTypeId);
        Log.d("AttachmentProvider", "parentSourceId: " + parentSourceId);

        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        // Without a logged-in user the queued actions carry location 0.
        long locationId = currentUser != null ? currentUser.Location : 0;


        // Keeps the old instance of each attachment still present in the current list, so its
        // stored row is written again.
        for (AttachmentEntity entity : oldAttachments) {
            for (AttachmentEntity oldEntity : attachments) {
                if (AppUtils.objectsEqual(entity.EntityId, oldEntity.EntityId)) {
                    toSave.add(entity);
                    break;
                }
            }
        }

        for (AttachmentEntity entity : attachments) {
            // An entry with a server Id that was not edited is already synced and is skipped; a
            // null Id (never uploaded) or an edited image goes to changed.
            if (entity.Id != null && !entity.isImageEdited) {
                continue;
            }

            entity.OwnerEntityId = ownersEntityId;
            entity.ModuleId = moduleId;
            // Clearing the flag before saving means the stored row no longer marks the image as
            // edited, so the next sync skips it unless it is edited again.
            entity.isImageEdited = false;
            changed.add(entity);
        }
        // deleted starts as a copy of oldAttachments and keeps only entries whose EntityId no
        // longer appears in the current list.
        deleted.addAll(oldAttachments);
        for (Iterator<AttachmentEntity> iterator = deleted.iterator(); iterator.hasNext();) {
            AttachmentEntity entity = iterator.next();
            for (AttachmentEntity oldEntity : attachments) {
                if (AppUtils.objectsEqual(entity.EntityId, oldEntity.EntityId)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // All saves, ADD and DELETE queueing and row removals below happen between pauseSync and
        // resumeSync.
        BinaryOutboxManager.getInstance().pauseSync();
        // Runs before the changed loop, so the new and edited instances are written last.
        for (AttachmentEntity attachment : toSave) {
            saveToDb(attachment);
        }
        for (AttachmentEntity attachment : changed) {
            // An entry whose insert fails is not queued for upload.
            if (!saveToDb(attachment)) {
                continue;
            }
            BinaryOutboxManager.getInstance().queueAttachmentAction(
                    BinaryOutboxEntity.Actions.ADD, attachment, parentSourceId, sourceId, sourceTypeId, SecureSettings.getInstance().getConfigValue("auth_token"), locationId, attachment.tempSaved);
        }
        for (AttachmentEntity attachment : deleted) {
            // A DELETE is queued only for entries the server knows, i.e. with a non-null Id;
            // local-only entries just lose their row.
            if (attachment.Id != null) {
                BinaryOutboxManager.getInstance().queueAttachmentAction(
                        BinaryOutboxEntity.Actions.DELETE, attachment, parentSourceId, sourceId, sourceTypeId, SecureSettings.getInstance().getConfigValue("auth_token"), locationId, attachment.tempSaved);
            }

            existsInDb(attachment);
        }
        BinaryOutboxManager.getInstance().resumeSync();

        return true;
    }

    /**
     * Does nothing when no row has this EntityId; otherwise copies the server Id, message and
     * status code onto the stored entity and writes it again through saveToDb.
     */
    public void updateStatus(Long id, String uid, String entityId, String message, Long statusCode) {
        AttachmentEntity entity = findByEntityId(entityId);
        if (entity == null) {
            return;
        }
        entity.Id = id;
        entity.Message = message;
        entity.StatusCode = statusCode;
        saveToDb(entity);
    }

    public void updateFileName(String fileUid, String entityId) {
        String statement = AttachmentEntity.getUpdateForFileNameStatementByEntityId();
        // Arguments are bound in statement order: fileUid first, entityId second.
        DatabaseManager.getInstance().execSqlWithArgs(statement, new String[] { fileUid, entityId });
    }

    public void updateShouldSaveToBackend(String entityId, String shouldSaveToBackend) {
        String statement = AttachmentEntity.getUpdateShouldSaveToBackendColumnSQLStatementByEntityId();
        DatabaseManager.getInstance().execSqlWithArgs(statement, new String[] { String.valueOf(shouldSaveToBackend), entityId });
    }

    public void markAsSaved(String entityId) {
        String statement = AttachmentEntity.getUpdateSQLStatementByEntityId();
        // Binds the constant "1" as the first argument of the update, with the EntityId second.
        DatabaseManager.getInstance().execSqlWithArgs(statement, new String[] { "1", entityId });
    }

    public void clearByModuleId(int moduleId) {
        String statement = AttachmentEntity.getClearStatementByModuleId();
        DatabaseManager.getInstance().execSqlWithArgs(statement, new String[] { String.valueOf(moduleId) });
    }

    public void clearCannedByModuleId(int moduleId) {
        String statement = CannedAttachmentsEntity.getClearStatementByModuleId();
        DatabaseManager.getInstance().execSqlWithArgs(statement, new String[] { String.valueOf(moduleId) });
    }

    /**
     * Removes only the original in the external files directory, and only if it exists; any
     * exception is printed and swallowed.
     */
    public void deleteFile(AttachmentEntity att) {
        try {
            File file = new File(directory, att.LocalFilename);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the server file into the external files directory under entity.LocalFilename,
     * reports progress through listener and creates a thumbnail when the stream finishes. listener
     * may be null.
     */
    public void download(final AttachmentEntity entity, final DownloadListener listener) {
        final HttpClient httpClient = HttpClient.getInstance();
        if (listener != null) {
            listener.onProgress(0);
        }
        Log.v("AttachmentProvider", "Begin download file " + entity.Name);

        String uid = "";
        // For module 20 entries that cannot be deleted the DocumentUid is used, otherwise the UID;
        // a missing value becomes "", giving a URL that ends in /files/download/.
        if(entity.ModuleId!=null && entity.ModuleId == 20 && !entity.CanDelete){
            uid = entity.DocumentUid != null ? entity.DocumentUid : "";
        }
        else {
            uid = entity.UID != null ? entity.UID : "";
        }
        String url = String.format("%s%s%s", AppConfig.getInstance().getBaseUrl(), "/files/download/", uid);
        Log.v("AttachmentProvider", "Attachment url " + url);
        Uri.encode(url, "/");
        httpClient.download(url, new HttpClient.DownloadCallback() {
            private File targetFile;
            long bytesWritten;
            // new Handler() binds to the Looper of the thread that called download, since the
            // callback object is built there, so onProgress runs on that thread rather than the
            // network thread.
            final Handler handler = new Handler();
            public Long totalSize;
            public long lastReportedPercent = 0;
            public long percent = 0;
            boolean completed = false;

            @Override
            public void onResponse(int statusCode, InputStream inputStream, String contentType) {
                Log.v("AttachmentProvider", "Download response code " + statusCode);
                // A non-200 response writes nothing and leaves completed false, so onComplete
                // reports the error to the listener.
                if (statusCode != 200) {
                    return;
                }
                // The expected size comes from the entity, not the response; with a null or zero
                // Size percent never changes and only the initial onProgress(0) is reported.
                totalSize = entity.Size;
                if (totalSize == null) {
                    totalSize = 0L;
                }

                OutputStream output = null;
                try {
                    BufferedInputStream input = new BufferedInputStream(inputStream);
                    targetFile = new File(AttachmentProvider.getDirectory(), entity.LocalFilename);
                    output = new FileOutputStream(targetFile);

                    byte data[] = new byte[4096];
                    bytesWritten = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        bytesWritten += count;
                        if (totalSize > 0) {
                            // Example: 4096 bytes of 200000 gives 4096 * 100 / 200000 = 2 percent.
                            percent = (int) (bytesWritten * 100 / totalSize);
                        }
                        // Posts only when the whole percentage rises, so at most about one
                        // progress message per percent instead of one per 4096-byte chunk.
                        if (percent > lastReportedPercent) {
                            if (totalSize > 0 && listener != null) {
                                final long reported = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress((int) reported);
                                    }
                                });
                            }
                            lastReportedPercent = percent;
                        }
                        output.write(data, 0, count);
                    }
                    completed = true;
                    Log.v("AttachmentProvider", "End download file " + entity.Name);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    completed = false;
                } finally{
                    try {
                        if(output != null) {
                            output.close();
                        }
                        // A partial file is deleted whenever the stream did not finish, so
                        // fileExists does not report a truncated download.
                        if (!completed){
                            targetFile.delete();
                        }

                    } catch (IOException e) {}
                }
                // The thumbnail is built here on the thread that runs onResponse, before the file
                // is handed to the listener in onComplete.
                if(completed){
                        createThumbnail(entity);
                }
            }

            @Override
            public void onComplete(int statusCode, String s, String error) {
                if (listener != null) {
                    if (completed) {
                        listener.onComplete(entity);
                    } else {
                        listener.onError(statusCode, error);
                    }
                }
            }
        });
    }

    /**
     * Returns "" when the file cannot be opened. The whole file is buffered in memory in 8192-byte
     * reads; if a read fails, the bytes read so far are still encoded. Base64.DEFAULT inserts line
     * breaks in the output.
     */
    public String encodeToBase64(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        byte[] bytes = new byte[8192];
        int length;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((length = fis.read(bytes)) != -1) {
                baos.write(bytes, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                // Exception
            }
        }

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public boolean fileExists(AttachmentEntity entity) {
        // Without a LocalFilename there is no file to check and the result is false.
        if (entity.LocalFilename != null) {
            return new File(directory, entity.LocalFilename).exists();
        }
        return false;
    }

    public long getFileLength(AttachmentEntity entity) {
        // Returns 0 when there is no LocalFilename; File.length also gives 0 for a missing file.
        if (entity.LocalFilename != null) {
            return new File(directory, entity.LocalFilename).length();
        }
        return 0;
    }

    // Writes a "tn_" prefixed thumbnail of an image or video into app-private storage.
    public boolean createThumbnail(AttachmentEntity entity) {
        // result starts true and turns false on any failure or unsupported type; the early returns
        // below for bad dimensions also give false.
        boolean result = true;
        if (isImage(entity)) {
            FileOutputStream out = null;
            try {
                String filepath = new File(directory, entity.LocalFilename).getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only pass reads the dimensions without allocating pixels; an
                // undecodable file leaves them below 1 and the method returns false before any
                // output file is opened.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filepath, options);
                if (options.outHeight < 1) {
                    return false;
                }
                int width = options.outWidth;
                if (width < 1) {
                    return false;
                }
                int height = options.outHeight;
                // Example with thumbnailSize 810 and a 4000x3000 image: scale is about 4.94,
                // heightRatio 0.75, and 3000 / (810 * 0.75) is also about 4.94, so maxScale is
                // about 4.94.
                float scale = width / (float) thumbnailSize;
                float heightRatio = height / (float) width;
                float maxScale = Math.min(scale, height / (thumbnailSize * heightRatio));

                int scaleTo = 1;
                // inSampleSize is rounded up to a power of two: for 4.94 the loop goes 1, 2, 4, 8
                // and stops at 8, so the 4000x3000 image decodes at about 500x375.
                while (scaleTo < maxScale) {
                    scaleTo *= 2;
                }
                options.inSampleSize = scaleTo;
                options.inJustDecodeBounds = false;

                Bitmap scaledBitmap = BitmapFactory.decodeFile(filepath, options);
                out = AppContextHolder.getInstance().getContext().openFileOutput("tn_" + entity.LocalFilename, Context.MODE_PRIVATE);
                // PNG only when ContentType equals "png" in any case; every other image type,
                // including "image/png", is written as JPEG. Quality 100 keeps the scaled pixels
                // unchanged.
                scaledBitmap.compress(entity.ContentType.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                // Recycling right after compress frees the pixel memory at once; the bitmap is not
                // used afterwards.
                scaledBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
            }
        } else if (isVideo(entity)) {
            File file = new File(directory, entity.LocalFilename);
            FileOutputStream out = null;
            try {
                // If the video cannot be read, createVideoThumbnail returns null and the compress
                // call throws a NullPointerException, which is caught below and turns the result
                // false.
                Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                out = AppContextHolder.getInstance().getContext().openFileOutput("tn_" + entity.LocalFilename, Context.MODE_PRIVATE);
                thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            }catch (NullPointerException nP){
                nP.printStackTrace();
                result = false;
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
            }

        } else {
            // Types that are neither image nor video get no thumbnail and report false.
            result = false;
        }
        return result;
    }

    /**
     * Returns every row for the owner, in statement order; an empty list when there are none.
     */
    public ArrayList<AttachmentEntity> findAllByOwnersEntityId(String entityId) {
        ArrayList<AttachmentEntity> dbEntities = new ArrayList<>();
        String statement = AttachmentEntity.getSQLStatementByOwnersEntityId();
        Cursor cursor =
            DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { entityId });
        try {
            while (cursor.moveToNext()) {
                dbEntities.add(new AttachmentEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return dbEntities;
    }

    /**
     * Returns 0 when the query yields no row; otherwise the count in the first column.
     */
    public Long countByOwnerEntityId(String entityId) {
        Long result = 0l;
        String statement = AttachmentEntity.getSQLStatementCountByOwnerEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(statement, new String[] { entityId });
        try {
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
