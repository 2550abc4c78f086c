/*
 * Keeps a persistent queue of attachment uploads and deletes in the local binaryoutbox table and
 * works through it one entry at a time against the server's attachment endpoint. Callers queue an
 * action with queueAttachmentAction, which inserts a row and, for an add, copies the attachment
 * into the app files directory under the row's EntityId. processQueue picks the next row and hands
 * it to uploadAttachment or deleteAttachment, whose HttpClient callbacks stream the file, then
 * route the response to handleUploadResult or handleDeleteResult. The result handlers update
 * statuses, remove finished rows and files, and send local broadcasts that the receivers
 * registered in the constructor turn into another processQueue pass. The activeUploads counter,
 * shared by every request callback, decides when the sync notification is shown and cancelled and
 * blocks new work while a request is in flight.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import app.broadcast.LocalBroadcaster;
import logging.Logger;
import app.util.AppUtils;
import app.util.RequestParams;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.BinaryOutboxEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutBoxBatch;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared manager; all request callbacks mutate its instance fields, so it is reached
 * through getInstance rather than constructed.
 */
public class BinaryOutboxManager {

    /**
     * Created eagerly during class initialization, so the constructor's database and broadcast
     * setup runs the first time any member of this class is touched.
     */
    private static BinaryOutboxManager instance = new BinaryOutboxManager();
    private static boolean initialized = false;

    /**
     * Set by the constructor and read by the static file helpers; every queued file lives directly
     * in this directory.
     */
    private static File filesDir;


    /**
     * One notification id is shared by uploads and deletes, so concurrent requests show and cancel
     * the same notification.
     */
    final int notificationId = 99998;

    private Context context = null;

    /**
     * Number of requests started but not yet finished; processQueue starts nothing while it is
     * above zero.
     */
    private int activeUploads = 0;

    /**
     * Re-entry guard for processQueue, since a broadcast can arrive while a pass is still running.
     */
    private boolean running = false;

    /**
     * When true, queueAttachmentAction stores the row but does not broadcast to start a sync;
     * resumeSync clears it and broadcasts.
     */
    private boolean paused = false;

    /**
     * Needs AppContextHolder to already hold a context, because the broadcaster, files directory
     * and context field are all taken from it here.
     */
    private BinaryOutboxManager() {
        if (!initialized) {
            // Ensures the binaryoutbox table exists before any query below runs against it.
            DatabaseManager.getInstance().execSql(BinaryOutboxEntity.getCreateStatement());

            // Each of the three receivers below reacts to its own action by calling processQueue,
            // so a sync start, a status check and a status update all lead to the same queue pass.
            LocalBroadcaster lb = LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext());
            lb.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase(startSyncOutboxAction)) {
                        processQueue();
                    }
                }
            }, new IntentFilter(startSyncOutboxAction));

            lb.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase(startStatusCheckOutboxAction)) {
                        processQueue();
                    }
                }
            }, new IntentFilter(startStatusCheckOutboxAction));

            lb.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase(updateBinaryOutboxCallAction)) {
                        processQueue();
                    }
                }
            }, new IntentFilter(updateBinaryOutboxCallAction));
            // Assigning the static filesDir here lets the static getFile, fileExists and
            // deleteFile work once the class is loaded.
            filesDir = AppContextHolder.getInstance().getContext().getFilesDir();
            context = AppContextHolder.getInstance().getContext();
            init();
            initialized = true;
        }
    }

    /**
     * These are compile-time constants, so the constructor can use them even though the eager
     * instance is built before this point in the class.
     */
    private static final String startSyncOutboxAction = "com.quarivo.binaryoutboxmanager.startsync";
    private static final String startStatusCheckOutboxAction = "com.quarivo.outboxmanager.startstatuscheck";
    private static final String updateBinaryOutboxCallAction = "com.quarivo.update.binaryoutboxcall";
    private static final String sendNotificationChangeAction = "com.quarivo.outbox.manager.notification.change";

    private void init() {

    }

    /**
     * The file name is the outbox row's EntityId, so each queued row maps to exactly one file in
     * filesDir.
     */
    public static File getFile(BinaryOutboxEntity entity) {
        return new File(filesDir, entity.EntityId);
    }

    /**
     * Returns false for a null entity or a missing file, otherwise the result of File.delete.
     */
    public static boolean deleteFile(BinaryOutboxEntity entity) {
        if (entity != null && BinaryOutboxManager.fileExists(entity)) {
            return BinaryOutboxManager.getFile(entity).delete();
        }
        return false;
    }

    /**
     * Treats a row id of -1 from insertEntity as a failed insert.
     */
    private boolean insertEntity(BinaryOutboxEntity entity) {
        if (entity == null)
            return false;

        return (DatabaseManager.getInstance().insertEntity(entity) != -1L);
    }

    /**
     * When a non-empty response code is passed, a broadcast of updateBinaryOutboxCallAction is
     * sent, which the constructor's receiver turns into a processQueue call.
     */
    private void updateBatchStatus(String UploadStatus, String entityID, String ResponseStatusCode, String ResponseMessage) {
        BinaryOutboxEntity.getUpdateBatchIdStatementForEntity(UploadStatus, entityID, ResponseStatusCode, ResponseMessage);

        // The call made before sending passes an empty code, so marking a row as sending never
        // triggers another queue pass; any server result does.
        if (ResponseStatusCode != null && !ResponseStatusCode.equalsIgnoreCase("")) {
            Intent intent = new Intent(BinaryOutboxManager.updateBinaryOutboxCallAction);
            LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Copy the queued file of an entity to an output stream
     */
    private void copyFileToStream(BinaryOutboxEntity entity, OutputStream stream) {
        // Any IOException while reading is printed and swallowed, so the request body can end
        // early without the caller being told.
        File file = getFile(entity);
        if (file == null) {
            return;
        }
        FileInputStream fstream = null;
        BufferedInputStream bs = null;
        InputStream in = null;
        try {
            fstream = new FileInputStream(file);
            bs = new BufferedInputStream(fstream);
            in = new DataInputStream(bs);

            // Copies one byte per iteration from the buffered stream into the request stream.
            while (in.available() > 0) {
                stream.write(in.read());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fstream != null) {
                    fstream.close();
                    Log.v("BinaryOutboxManager", "Uploaded to stream:" + entity.Name);
                }
                if (bs != null) {
                    bs.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BinaryOutboxManager", "Exception occured: " + e);
            }
        }
    }

    /**
     * Null-safe check used by processQueue to decide whether an add can be uploaded at all.
     */
    public static boolean fileExists(BinaryOutboxEntity entity) {
        if (entity != null) {
            return BinaryOutboxManager.getFile(entity).exists();
        } else {
            return false;
        }
    }

    /**
     * Returns an empty list for DELETE actions and for upload-only requests, so only other actions
     * are checked for an existing row with the same attachment EntityId.
     */
    private ArrayList findByAttachmentId(String attachmentEntityId, BinaryOutboxEntity.Actions action, boolean uploadonly) {
        ArrayList ret = new ArrayList<>();
        // for non-delete actions we look for entries already queued for this attachment,
        // upload-only requests skip the lookup

        if (action != BinaryOutboxEntity.Actions.DELETE && !uploadonly) {
            String sql = BinaryOutboxEntity.selectStatementByAttachmentEntityId();
            Cursor outstandingActionsCursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{String.valueOf(attachmentEntityId)});
            try {
                while (outstandingActionsCursor.moveToNext()) {
                    BinaryOutboxEntity entity = new BinaryOutboxEntity(outstandingActionsCursor);
                    ret.add(entity);
                }
            } finally {
                outstandingActionsCursor.close();
            }
        }

        return ret;
    }

    /**
     * Returns the first row of the selectStatementByIndex query, or null when it returns nothing;
     * the cursor is closed either way.
     */
    private BinaryOutboxEntity findNextEntity() {
        BinaryOutboxEntity entity;

        String sql = BinaryOutboxEntity.selectStatementByIndex();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            if (cursor.moveToNext()) {
                entity = new BinaryOutboxEntity(cursor);
            } else {
                entity = null;
            }
        } finally {
            cursor.close();
        }
        return entity;
    }

    /**
     * Same as findNextEntity but with the unfiltered query, used as a fallback when rows are
     * pending yet the filtered query finds none.
     */
    private BinaryOutboxEntity findNextEntityUnfiltered() {
        BinaryOutboxEntity entity;

        String sql = BinaryOutboxEntity.selectStatementByIndexWithoutFilter();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            if (cursor.moveToNext()) {
                entity = new BinaryOutboxEntity(cursor);
            } else {
                entity = null;
            }
        } finally {
            cursor.close();
        }
        return entity;
    }

    public static BinaryOutboxManager getInstance() {
        return instance;
    }

    /**
     * Routes one upload response: a 200 parses the body as JSON, 401 re-authenticates, 500 counts
     * a failure and writes status 1, and any other code writes status 4, counting a failure unless
     * it is 404.
     */
    private void handleUploadResult(int responseCode, String errorResponse, String responseHeaders, BinaryOutboxEntity entity, boolean isSingleUpload) {
        if (responseCode == 200) {
            try {
                // The body of a 200 is read from the errorResponse argument; a missing
                // AttachmentId, StatusCode or Message throws JSONException, which is printed and
                // ends handling with nothing updated.
                JSONObject ar = new JSONObject(errorResponse);
                Long attachmentId = ar.getLong("AttachmentId");
                Long statusCodeNew = ar.getLong("StatusCode");
                String errormsg = ar.getString("Message");
                // A positive AttachmentId means the server stored the file; its returned Path is
                // written to the local attachment record.
                if (attachmentId > 0) {
                    updateBatchStatus(String.valueOf(3L), entity.EntityId, String.valueOf(responseCode), "Sucess");

                    String path = ar.getString("Path");
                    // update the attachment store locally
                    AttachmentProvider.getInstance().updateStatus(attachmentId, path, entity.AttachmentEntityId, "", 0L);
                }
                // AttachmentId 0 with StatusCode 406 still writes status 3, but with code -1,
                // stores the server message on the attachment and removes the queued file and row,
                // then broadcasts for the next sync and for a notification change.
                if (attachmentId == 0 && statusCodeNew == 406) {
                    // no attachment was created on the server, so the
                    // binaryOutbox entry is deleted locally
                    updateBatchStatus(String.valueOf(3L), entity.EntityId, String.valueOf(-1), "Sucess");

                    String path = ar.getString("Path");
                    AttachmentProvider.getInstance().updateStatus(attachmentId, path, entity.AttachmentEntityId, errormsg, statusCodeNew);
                    BinaryOutboxManager.deleteFile(entity);
                    existsInDatabase(entity);
                    Intent intent = new Intent(startSyncOutboxAction);
                    LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

                    Intent outboxIntent = new Intent(sendNotificationChangeAction);
                    LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(outboxIntent);
                }
                // Runs for every 200 whose JSON parsed, including the success cases, so the
                // failure counter also grows on successful uploads.
                DatabaseManager.getInstance().execSql(BinaryOutboxEntity.incrementNofSyncStatements(entity));
                // After a positive id, the file and row are removed only when the stored
                // description for this EntityId reads back as 3; otherwise they stay queued.
                if (attachmentId != 0) {
                    String uploaded = BinaryOutboxEntity.getDescriptionBySourceEntityId(entity.EntityId);
                    if (attachmentId > 0 && AppUtils.toLongOrNull(uploaded) == Long.valueOf(3L)) {
                        BinaryOutboxManager.deleteFile(entity);
                        existsInDatabase(entity);
                        Intent intent = new Intent(startSyncOutboxAction);
                        LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (responseCode == 401) {
            SecurityProvider.getInstance().reLogonSilently();
            entity.UploadStatus = 4L;
            updateBatchStatus(String.valueOf(4L), entity.EntityId, String.valueOf(responseCode), responseHeaders);
            if (!isSingleUpload)
                refreshAuthToken(entity);
        } else if (responseCode == 500) {
            DatabaseManager.getInstance().execSql(BinaryOutboxEntity.incrementNofSyncStatements(entity));
            updateBatchStatus(String.valueOf(1L), entity.EntityId, String.valueOf(responseCode), responseHeaders);
        } else {
            if (responseCode != 404) {
                DatabaseManager.getInstance().execSql(BinaryOutboxEntity.incrementNofSyncStatements(entity));
            }
            updateBatchStatus(String.valueOf(4L), entity.EntityId, String.valueOf(responseCode), responseHeaders);
        }
    }

    /**
     * A 200 writes status 3, removes the outbox row and broadcasts so the next queued entry is
     * processed.
     */
    private void handleDeleteResult(BinaryOutboxEntity entity, int responseCode, String errorResponse, String responseHeaders, boolean isSingleUpload) {
        if (responseCode == 200) {
            updateBatchStatus(String.valueOf(3L), entity.EntityId, String.valueOf(responseCode), "Sucesss");
            entity.UploadStatus = 3l;
            existsInDatabase(entity);
            //broadcast for starting next sync
            sendSyncBroadcast();
        } else if (responseCode == 401) {
            SecurityProvider.getInstance().reLogonSilently();
            entity.UploadStatus = 4L;
            updateBatchStatus(String.valueOf(4L), entity.EntityId, String.valueOf(responseCode), responseHeaders);
            if (!isSingleUpload)
                refreshAuthToken(entity);
        } else {
            entity.UploadStatus = 4L;
            if (responseCode != 404) {
                DatabaseManager.getInstance().execSql(BinaryOutboxEntity.incrementNofSyncStatements(entity));
            }
            updateBatchStatus(String.valueOf(4L), entity.EntityId, String.valueOf(responseCode), responseHeaders);
        }
    }

    /**
     * Logs in with the username and decrypted password stored on the row, with the client's
     * location set to the row's location and its refreshing flag on during the call.
     */
    private void refreshAuthToken(final BinaryOutboxEntity outbox) {
        final HttpClient client = HttpClient.getInstance();
        client.setLocationId(outbox.LocationId.toString());
        client.setRefreshingToken(true);

        // On success the new token from the client is written back for this row's location, user
        // and EntityId; on failure only the client flags are reset.
        SecurityProvider.getInstance().loginWithCredentials(new SecurityProvider.LogonCallback() {
            @Override
            public void onFailure(int i, String s) {
                client.setLocationId(null);
                client.setRefreshingToken(false);
            }

            @Override
            public void onSuccess(int i, UserEntity userEntity, LocationEntity locationEntity) {
                client.setLocationId(null);
                client.setRefreshingToken(false);
                outbox.AuthToken = client.getAuthToken();
                OutBoxBatch.executeAuthTokenUpdateQuery(outbox.LocationId, outbox.UserId.toString(), outbox.AuthToken, outbox.EntityId);
            }

            @Override
            public void onComplete(int i, boolean b) {
                // onComplete repeats the success handling only when it reports code 200 and true,
                // so the token update can run twice for one login.
                if (i == 200 && b) {
                    client.setLocationId(null);
                    client.setRefreshingToken(false);
                    outbox.AuthToken = client.getAuthToken();
                    OutBoxBatch.executeAuthTokenUpdateQuery(outbox.LocationId, outbox.UserId.toString(), outbox.AuthToken, outbox.EntityId);
                }
            }
        }, outbox.UName, SecureSettings.getInstance().decrypt(outbox.UPass, "LastPassword"));
    }

    /**
     * Uploads a queued file; rows belonging to the current location and user use the session
     * client, others use the token stored on the row.
     */
    private void uploadAttachment(final BinaryOutboxEntity entity) {
        // Spaces, commas and colons all become %20, so "a b,c:d.pdf" is sent as
        // "a%20b%20c%20d.pdf".
        String escapedFilename = entity.Name.replace(" ", "%20");
        escapedFilename = escapedFilename.replace(",", "%20");
        escapedFilename = escapedFilename.replace(":", "%20");
        final String url = AppConfig.getInstance().getBaseUrl() + "/papi/attachment/" + escapedFilename;

        // Only the first concurrent request shows the notification; with activeUploads at 0 it
        // shows, then the increment below makes it 1.
        if (activeUploads == 0) {
            BbsSyncHelper.showSyncNotification("Upload attachments", android.R.drawable.ic_menu_upload, notificationId);
        }
        // Status 2 is written before sending with an empty response code, so no broadcast follows.
        updateBatchStatus(String.valueOf(2L), entity.EntityId, "", "");
        activeUploads++;

        Log.v("BinaryOutboxManager", "Begin upload file " + entity.Name);
        // Requires a current location and current user; both are dereferenced here without a null
        // check.
        if (entity.LocationId.equals(LocationManager.getInstance().getCurrentLocation().Id) &&
                entity.UserId.equals(SecurityProvider.getInstance().getCurrentUser().Id)) {


            HttpClient.getInstance().upload(url, new app.core.HttpClient.ApiCallback() {
                @Override
                public void onFinish(int responseCode, String errorResponse, String responseHeaders) {
                    // The notification is cancelled once no requests remain in flight or the
                    // pending count drops to zero, whichever comes first.
                    activeUploads--;
                    if (activeUploads < 1 || countPending() < 1) {
                        BbsSyncHelper.cancelNotificationAndNotifySyncEnded(notificationId);
                    }
                }

                @Override
                public void writeBody(OutputStream outputStream) {
                    // this function copies the requested file to the request outputstream
                    // data copied from outputstream here will be uploaded
                    copyFileToStream(entity, outputStream);
                }

                @Override
                public void onResponse(int responseCode, String errorResponse, String responseHeaders) {
                    handleUploadResult(responseCode, errorResponse, responseHeaders, entity, true);

                }

                @Override
                public void addParams(RequestParams urlParams) {
                    // ParentSourceId is URL-encoded here and only added when non-empty; SourceId
                    // and Uid are added as they are.
                    urlParams.add("SourceId", entity.SourceId);
                    urlParams.add("SourceTypeId", entity.SourceTypeId.toString());
                    if (entity.ParentSourceId != null && !entity.ParentSourceId.isEmpty()) {
                        urlParams.add("ParentSourceId", AppUtils.urlEncode(entity.ParentSourceId));
                    }
                    urlParams.add("Uid", entity.UID);
                    Log.d("BinaryOutboxManager", "For the file " + entity.Name + ", SourceId is: " + entity.SourceId + " SourceTypeId is: " + entity.SourceTypeId + " ParentSourceId is: " + entity.ParentSourceId + " UID is :" + entity.UID);
                }
            });

        } else {
            // Uses the row's own token, user and location so entries queued by another user can
            // still be sent.
            HttpClient.getInstance().uploadWithAuthToken(url, entity.AuthToken, entity.UserId.toString(), entity.LocationId.toString(), new HttpClient.ApiCallback() {
                @Override
                public void onFinish(int responseCode, String errorResponse, String responseHeaders) {
                    activeUploads--;
                    if (activeUploads < 1 || countPending() < 1) {
                        BbsSyncHelper.cancelNotificationAndNotifySyncEnded(notificationId);
                    }
                }

                @Override
                public void writeBody(OutputStream outputStream) {
                    // this function copies the requested file to the request outputstream
                    // data copied from outputstream here will be uploaded
                    copyFileToStream(entity, outputStream);
                }

                @Override
                public void onResponse(int responseCode, String errorResponse, String responseHeaders) {
                    handleUploadResult(responseCode, errorResponse, responseHeaders, entity, false);
                }

                @Override
                public void addParams(RequestParams urlParams) {
                    urlParams.add("SourceId", entity.SourceId);
                    urlParams.add("SourceTypeId", entity.SourceTypeId.toString());
                    if (entity.ParentSourceId != null && !entity.ParentSourceId.isEmpty()) {
                        urlParams.add("ParentSourceId", AppUtils.urlEncode(entity.ParentSourceId));
                    }
                    urlParams.add("Uid", entity.UID);
                    Log.d("BinaryOutboxManager", "For the file " + entity.Name + ", SourceId is: " + entity.SourceId + " SourceTypeId is: " + entity.SourceTypeId + " ParentSourceId is: " + entity.ParentSourceId + " UID is :" + entity.UID);
                }
            });
        }
    }

    /**
     * Sends a delete for the server-side attachment id and feeds the response to
     * handleDeleteResult.
     */
    private void deleteAttachment(final BinaryOutboxEntity entity) {
        // Without a server AttachmentId nothing is sent and the row is removed.
        if (entity.AttachmentId == null) {
            existsInDatabase(entity);
            return;
        }

        final String url = AppConfig.getInstance().getBaseUrl() +
                "/papi/attachment/" + entity.AttachmentId.toString();

        // The sending status is set only on the in-memory entity here; unlike uploads, no status
        // row update is issued before the request.
        entity.UploadStatus = 2L;
        if (activeUploads == 0) {
            BbsSyncHelper.showSyncNotification("Upload attachments", android.R.drawable.ic_menu_upload, notificationId);
        }
        activeUploads++;

        Log.v("BinaryOutboxManager", "Begin delete file " + entity.Name + " with id " + entity.AttachmentId);
        // Same routing rule as uploadAttachment: session client for the current location and user,
        // stored token otherwise.
        if (entity.LocationId.equals(LocationManager.getInstance().getCurrentLocation().Id) &&
                entity.UserId.equals(SecurityProvider.getInstance().getCurrentUser().Id)) {
            HttpClient.getInstance().delete(url, new app.core.HttpClient.ApiCallback() {
                @Override
                public void onFinish(int responseCode, String errorResponse, String responseHeaders) {
                    activeUploads--;
                    if (activeUploads < 1 || countPending() < 1) {
                        BbsSyncHelper.cancelNotificationAndNotifySyncEnded(notificationId);
                    }
                }

                @Override
                public void writeBody(OutputStream outputStream) {
                }

                @Override
                public void onResponse(int responseCode, String errorResponse, String responseHeaders) {
                    handleDeleteResult(entity, responseCode, errorResponse, responseHeaders, true);

                    Log.v("BinaryOutboxManager", "Response code :" + responseCode + " for delete file " + entity.Name + " with id " + entity.AttachmentId);
                }

                @Override
                public void addParams(RequestParams urlParams) {
                    // For deletes SourceId is URL-encoded while ParentSourceId is sent as stored,
                    // and Uid is the outbox row's EntityId rather than the attachment UID.
                    urlParams.add("SourceId", AppUtils.urlEncode(entity.SourceId));
                    urlParams.add("SourceTypeId", entity.SourceTypeId.toString());
                    urlParams.add("LocationId", entity.LocationId.toString());
                    if (entity.ParentSourceId != null && !entity.ParentSourceId.isEmpty()) {
                        urlParams.add("ParentSourceId", entity.ParentSourceId);
                    }
                    urlParams.add("Uid", ((BaseEntity) entity).EntityId);
                }
            });

        } else {
            // Argument order differs from uploadWithAuthToken: the user id comes before the token
            // here.
            HttpClient.getInstance().deleteWithAuthToken(url, entity.UserId.toString(), entity.AuthToken, entity.LocationId.toString(), new HttpClient.ApiCallback() {
                @Override
                public void onFinish(int responseCode, String errorResponse, String responseHeaders) {
                    activeUploads--;
                    if (activeUploads < 1 || countPending() < 1) {
                        BbsSyncHelper.cancelNotificationAndNotifySyncEnded(notificationId);
                    }
                }

                @Override
                public void writeBody(OutputStream outputStream) {

                }

                @Override
                public void onResponse(int responseCode, String errorResponse, String responseHeaders) {
                    handleDeleteResult(entity, responseCode, errorResponse, responseHeaders, false);
                }

                @Override
                public void addParams(RequestParams urlParams) {
                    urlParams.add("SourceId", AppUtils.urlEncode(entity.SourceId));
                    urlParams.add("SourceTypeId", entity.SourceTypeId.toString());
                    urlParams.add("LocationId", entity.LocationId.toString());
                    if (entity.ParentSourceId != null && !entity.ParentSourceId.isEmpty()) {
                        urlParams.add("ParentSourceId", entity.ParentSourceId);
                    }
                    urlParams.add("Uid", ((BaseEntity) entity).EntityId);
                }
            });
        }
    }

    /**
     * Returns true only when a row is inserted and, for ADD, its file is copied; null entity, a
     * duplicate, a failed insert, a failed copy or any action other than ADD or DELETE give false.
     */
    public boolean queueAttachmentAction(BinaryOutboxEntity.Actions action,
                                         final AttachmentEntity entity,
                                         String parentSourceId, String sourceId,
                                         long sourceTypeId, String authToken,
                                         long locationId, boolean uploadonly) {
        if (entity == null)
            return false;
        // try findByAttachmentId to identify duplicate add actions
        ArrayList found = findByAttachmentId(entity.EntityId, action, uploadonly);
        // Any existing row for this attachment blocks a second queue entry, which is how repeated
        // add requests are ignored.
        if (found.size() != 0) {
            // an entry for this attachment is already queued
            return false;
        }

        BinaryOutboxEntity bentity = new BinaryOutboxEntity();
        // With no logged-in user, UserId stays unset and UName becomes an empty string.
        final UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user != null)
            bentity.UserId = user.Id;

        bentity.LocationId = locationId;
        bentity.Action = action;
        bentity.SourceEntityId = entity.OwnerEntityId;
        bentity.ParentSourceId = parentSourceId;
        bentity.SourceId = sourceId;
        bentity.SourceTypeId = sourceTypeId;

        bentity.Name = entity.Name;
        bentity.ContentType = entity.ContentType;
        bentity.AttachmentEntityId = entity.EntityId;
        bentity.AttachmentId = entity.Id;
        bentity.UploadStatus = 1L;
        bentity.UploadedTime = Calendar.getInstance().getTime();
        bentity.AuthToken = authToken;

        bentity.UName = user != null ? user.Username : "";
        // The password is stored encrypted so refreshAuthToken can log in again later; without a
        // current password an empty string is stored.
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.Password != null) {
            bentity.UPass = SecureSettings.getInstance().encrypt(SecurityProvider.getInstance().getCurrentUser().Password, "LastPassword");
        } else {
            bentity.UPass = "";
        }

        // The attachment's UID is used only when it also has a server Id; otherwise the local
        // EntityId stands in, so a new attachment is sent with its EntityId as Uid.
        if (entity.Id != null && entity.UID != null) {
            bentity.UID = entity.UID;
        } else {
            bentity.UID = entity.EntityId;
        }
        bentity.ModuleId = entity.ModuleId;
        bentity.VersionName = "26.1.01";
        //Initialize NoOfSyncFailed with zero value:
        bentity.noofSyncFailed = 0l;

        // The row is inserted before the file copy, so a copy failure must remove the row again
        // below.
        if (insertEntity(bentity)) {
            if (action == BinaryOutboxEntity.Actions.ADD) {
                File file = AttachmentProvider.getInstance().getFile(entity);
                File f = getFile(bentity);

                try {
                    // An existing file for this EntityId is kept rather than overwritten.
                    if (!f.exists()) {
                        AppUtils.copyFile(file, f);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("BinaryOutboxManager", e.toString());
                    // Deletes the just-inserted row so a failed copy leaves neither a row nor a
                    // file behind.
                    existsInDatabase(bentity);
                    return false;
                }
                // While paused, the row is queued silently and waits for resumeSync.
                if (!paused) {
                    sendSyncBroadcast();
                }
                return true;
            } else if (action == BinaryOutboxEntity.Actions.DELETE) {
                if (!paused) {
                    sendSyncBroadcast();
                }
                return true;
            }
        } else {
            Log.e("BinaryOutboxManager", "setActionForAttachment(...), error when save BinaryOutbox entity");
        }
        // Reached on a failed insert, and also for an action other than ADD or DELETE after its
        // row was inserted.
        return false;
    }

    /**
     * Returns true whenever both ids are non-null, regardless of how many rows the update changes.
     */
    public boolean updateSourceId(String oldSourceId, String newSourceId) {
        if (oldSourceId == null || newSourceId == null) {
            return false;
        }
        DatabaseManager.getInstance().execSql(BinaryOutboxEntity.getUpdateSourceIdStatement(oldSourceId, newSourceId));
        return true;
    }

    /**
     * Only affects whether queueAttachmentAction broadcasts; broadcasts from other sources still
     * run processQueue.
     */
    public void pauseSync() {
        paused = true;
    }

    /**
     * Starts at most one request per call; further entries are handled by later passes triggered
     * by the result broadcasts.
     */
    public void processQueue() {
        // A pass already in progress makes this call return without doing anything.
        if (running) {
            return;
        }

        running = true;
        synchronized (this) {
            Long count = countPending();
            // Work is started only with no request in flight, at least one pending row, the client
            // online and the application flagged as modified; otherwise the notification is
            // cancelled.
            if (activeUploads <= 0 && count != 0 && HttpClient.getInstance().isOnline()
                    && PmapApplication.getSharedInstance().getModified()) {
                Log.v("BinaryOutboxManager", "count of attachments for upload:" + count);
                BinaryOutboxEntity entity = findNextEntity();
                // Falls back to the unfiltered query when the filtered one finds nothing while
                // rows are still pending.
                if (entity == null && countPending() > 0) {
                    entity = findNextEntityUnfiltered();
                }
                // Rows whose failure counter is at or below this limit are sent normally; with a
                // limit of 25, a row at 25 failures is still sent, at 26 it takes the branch
                // below.
                Long filterUnSynsedMax = ModuleSyncManager.getInstance().getLongSetting("BatchUnsyncedMaxLimit", 0l, 25l);
                if ((entity != null) && (entity.noofSyncFailed != null) && (entity.noofSyncFailed <= filterUnSynsedMax)) {
                    // Rows with a null, empty or "0" SourceId are neither sent nor removed, so
                    // they stay queued.
                    if (entity.SourceId != null && !entity.SourceId.isEmpty()
                            && !entity.SourceId.equals("0")) {
                        entity.UploadStatus = 1L;
                        boolean exists = BinaryOutboxManager.fileExists(entity);
                        if (exists && entity.Action == BinaryOutboxEntity.Actions.ADD) {
                            uploadAttachment(entity);
                        } else if (entity.Action == BinaryOutboxEntity.Actions.DELETE) {
                            deleteAttachment(entity);
                        } else {
                            // An ADD whose file is gone, or any action other than ADD or DELETE,
                            // has its row removed without a request.
                            existsInDatabase(entity);
                        }
                    }
                } else if (entity != null) {
                    // A row past the failure limit is described as JSON and passed to the outbox
                    // event sender instead of being uploaded, and only when it belongs to the
                    // current location and user.
                    Log.d("BinaryOutboxManager", "For the file " + entity.Name + ", SourceId is: " + entity.SourceId + " SourceTypeId is: " + entity.SourceTypeId + " ParentSourceId is: " + entity.ParentSourceId + " UID is :" + entity.UID);
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("SourceId", entity.SourceId);
                        jsonBody.put("SourceTypeId", entity.SourceTypeId);
                        jsonBody.put("ParentSourceId", entity.ParentSourceId);
                        jsonBody.put("UID", entity.UID);
                        jsonBody.put("Filename", entity.Name);
                        jsonBody.put("UserId", SecurityProvider.getInstance().getCurrentUser().Id);
                        jsonBody.put("LocationId", LocationManager.getInstance().getCurrentLocation().Id);
                    } catch (Exception ex) {
                    }
                    if (entity.LocationId.equals(LocationManager.getInstance().getCurrentLocation().Id) &&
                            entity.UserId.equals(SecurityProvider.getInstance().getCurrentUser().Id)) {
                        EventChannel.OutboxSender.send(entity.EntityId, jsonBody.toString(), entity.VersionName, null, entity);
                    }
                }
            } else {
                // Also reached when the pending count is zero, which closes the notification once
                // the queue is drained.
                BbsSyncHelper.cancelNotificationAndNotifySyncEnded(notificationId);
            }
        }
        running = false;
    }

    /**
     * Returns the first column of the count query, or 0 when no row comes back.
     */
    public Long countPending() {
        Long ret = 0L;

        String sql = BinaryOutboxEntity.countStatement();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            if (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    /**
     * Counts rows for a module for the current location and user; returns 0 when either is missing
     * or on an SQLException.
     */
    public int countByModule(int moduleId) {
        int count = 0;
        LocationEntity locationEntity = LocationManager.getInstance().getCurrentLocation();
        UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();

        if (locationEntity != null && userEntity != null) {
            String sql = BinaryOutboxEntity.getCountStatementByLocationAndModuleId(AppUtils.longToString(locationEntity.Id)
                    , String.valueOf(moduleId), String.valueOf(userEntity.Id));
            Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, null);
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Clears the pause flag and immediately broadcasts so queued rows are picked up.
     */
    public void resumeSync() {
        paused = false;
        sendSyncBroadcast();
    }

    /**
     * Deletes the binaryoutbox rows with this EntityId and returns true if at least one was
     * removed; null returns false.
     */
    public boolean existsInDatabase(BinaryOutboxEntity entity) {
        if (entity == null)
            return false;

        if (DatabaseManager.getInstance().deleteRows("binaryoutbox", "EntityId", entity.EntityId) > 0)
            return true;
        return false;
    }

    /**
     * Uploads a file from filesDir through the session client with fixed SourceId 3 and
     * SourceTypeId 14; nothing is queued and no status is stored.
     */
    public void uploadDbExport(final String fileName) {
        final String url = AppConfig.getInstance().getBaseUrl() + "/papi/DBExport/" + fileName;

        Logger.info("Begin upload file: %s", fileName);
        HttpClient.getInstance().upload(url, new HttpClient.ApiCallback() {

            @Override
            public void onFinish(int i, String s, String s1) {

            }

            @Override
            public void writeBody(OutputStream outputStream) {
                // this function copies the requested file to the request outputstream
                // data copied from outputstream here will be uploaded
                BufferedInputStream bs = null;
                InputStream in = null;
                FileInputStream fstream = null;
                OutputStream stream = outputStream;
                try {
                    File file = new File(filesDir, fileName);
                    fstream = new FileInputStream(file);
                    bs = new BufferedInputStream(fstream);
                    in = new DataInputStream(bs);

                    // Same byte-by-byte copy as copyFileToStream; a read error is printed and the
                    // body simply ends.
                    while (in.available() > 0) {
                        stream.write(in.read());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fstream != null) {
                            fstream.close();
                            Logger.info("Uploaded to stream: %s", fileName);
                        }
                        if (bs != null) {
                            bs.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("Exception occured: %s", e);
                    }
                }
            }

            @Override
            public void onResponse(int i, String s, String s1) {
                // Only a 200 response is logged; other codes are ignored and onFinish does
                // nothing.
                if (i == 200) {
                    Logger.info("db export response: %s", s);
                }
            }

            @Override
            public void addParams(RequestParams requestParams) {
                // LocationId and UserId are added only when a current location or user exists.
                requestParams.add("SourceId", String.valueOf(3l));
                requestParams.add("SourceTypeId", String.valueOf(14l));
                LocationEntity locationEntity = LocationManager.getInstance().getCurrentLocation();
                if (locationEntity != null) {
                    requestParams.add("LocationId", AppUtils.urlEncode(locationEntity.Id.toString()));
                }
                UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
                if (userEntity != null) {
                    requestParams.add("UserId", AppUtils.urlEncode(userEntity.Id.toString()));
                }
                Logger.debug("For the file " + fileName + ", SourceId is: " + String.valueOf(3l) + " SourceTypeId is: " + String.valueOf(14l) + " Location id is: " + String.valueOf(locationEntity != null ? locationEntity.Id : null) + " user id is :" + String.valueOf(userEntity != null ? userEntity.Id : null));
            }
        });
    }

    /**
     * Uses the context captured in the constructor, so it works only after the singleton has been
     * built.
     */
    public void sendSyncBroadcast() {
        Intent intent = new Intent(startSyncOutboxAction);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

}
