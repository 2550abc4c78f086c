/*
 * Queues local changes as outbox rows in the database, uploads them to the sync server in batches,
 * and later polls each batch's status to map server ids back onto local records. queueEntity or
 * enqueueEntity stores a row, and a start-sync local broadcast or broadcastSync reaches startSync.
 * startSync claims the uploading flag and calls uploadPendingEntries, which builds one request,
 * writes an OutBoxBatch row per entry and posts the JSON about a second later from UploadTask. The
 * upload callbacks stamp the rows with the batch id or record the failure, and clear uploading
 * when the request completes. A status-check broadcast drives runStatusCheck and
 * requestBatchStatuses, which fetch each stored batch's status, dispatch by entity type, delete
 * settled rows and then start the next upload.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audit.AuditActionItemManager;
import app.audit.AuditManager;
import app.calendar.CalendarActionItemRepository;
import app.incident2.IncidentDataManager;
import app.util.AppUtils;
import app.wellness2.WellnessManager;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OutBoxBatch;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import timber.log.Timber;

/**
 * One shared instance owns the upload and status-check flags; every public entry point reaches it
 * through getInstance.
 */
public class OutboxManager {
	/**
	 * Created eagerly when the class loads, so the constructor, which needs AppContextHolder's
	 * context and the DatabaseManager, runs on first use of the class and those must be ready by
	 * then.
	 */
	private static OutboxManager instance = new OutboxManager();
	/**
	 * Static guard so the tables are created and the receivers registered once per process, even
	 * if the constructor ran again.
	 */
	private static boolean initialized = false;
	/**
	 * True from the moment startSync claims an upload until a callback's onComplete, an exception
	 * in onResponse, or UploadTask finding nothing to post clears it; volatile because those
	 * callbacks write it outside the monitor.
	 */
	private volatile boolean uploading = false;
	/**
	 * Keeps runStatusCheck passes from overlapping; read and written only while holding this
	 * object's monitor.
	 */
	private boolean statusChecking = false;

	private OutboxManager() {
		if (!initialized) {
			// Both tables must exist before any count, select or insert below runs against them.
			DatabaseManager.getInstance().execSql(OutboxEntity.getCreateStatement());
			DatabaseManager.getInstance().execSql(OutBoxBatch.getCreateStatement());

			// All three receivers use the app-local broadcaster, so only broadcasts sent through
			// LocalBroadcastManager in this process reach them.
			LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext());

			// On the start-status-check action a status pass runs first, then an upload starts if
			// rows still wait, so one broadcast both settles old batches and sends new ones.
			BroadcastReceiver statusCheckReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equalsIgnoreCase("com.quarivo.outboxmanager.startstatuscheck")) {
						runStatusCheck();
						if (getPendingCount() > 0) {
							startSync();
						}
					}
				}
			};
			broadcaster.registerReceiver(statusCheckReceiver, new IntentFilter("com.quarivo.outboxmanager.startstatuscheck"));

			// The end-status-check action goes straight to startSync, which returns at once when
			// nothing is pending or an upload is already running.
			broadcaster.registerReceiver(
					new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent.getAction().equalsIgnoreCase("com.quarivo.outboxmanager.endstatuscheck")) {
								startSync();
							}
						}
					},
					new IntentFilter("com.quarivo.outboxmanager.endstatuscheck"));

			// The start-sync action is the one broadcastSync sends after queueEntity saves a row.
			broadcaster.registerReceiver(
					new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent.getAction().equalsIgnoreCase("com.quarivo.outboxmanager.startsync")) {
								startSync();
							}
						}
					},
					new IntentFilter("com.quarivo.outboxmanager.startsync"));

			initialized = true;
		}
	}

	/**
	 * The checks and the claim on statusChecking happen under one lock, so two broadcasts cannot
	 * both start a pass. Example: with no pass running, 0 pending rows returns at once and leaves
	 * the flag false; with 2 pending and the client online the flag is set and the requests go
	 * out.
	 */
	private void runStatusCheck() {
		synchronized (this) {
			if (statusChecking) {
				return;
			}
			int pendingCount = getPendingCount();
			if (pendingCount == 0) {
				return;
			}
			HttpClient httpClient = HttpClient.getInstance();
			if (!httpClient.isOnline()) {
				return;
			}
			statusChecking = true;
		}

		// Called outside the lock so the network requests do not hold the monitor that startSync
		// also takes.
		requestBatchStatuses();

		// The flag is cleared as soon as requestBatchStatuses returns, whether or not its
		// responses have arrived.
		synchronized (this) {
			statusChecking = false;
		}
	}

	/**
	 * Issues one status GET per stored batch id and handles each reply by entity type, then
	 * deletes settled batches on the server and locally.
	 */
	private void requestBatchStatuses() {
		final HttpClient httpClient = HttpClient.getInstance();

		// Shared by the DELETE requests sent after a batch settles; on a 200 it removes the local
		// OutBoxBatch rows named by the server's reply, and a reply without BatchId removes
		// nothing.
		HttpClient.ResponseCallback deleteCallback = new HttpClient.ResponseCallback() {
			@Override
			public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
				if (httpResponseCode == 200) {
					OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
					Timber.v("OutboxManager", "OutBox batch delete " + response.Status + " (" + response.BatchId + ")");
					//Clean the out box status table after successfully deleting the record
					if(response.BatchId != null) {
						String deleteOutBoxStatements = OutBoxBatch.executeDeleteBatchRequest(response.BatchId);
						DatabaseManager.getInstance().execSql(deleteOutBoxStatements);
					}
				}
			}

			@Override
			public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
			}
		};

		// A single instance serves every status GET issued below, so its two fields carry over
		// from one batch's reply to the next.
		HttpClient.ResponseCallback completionCallback = new HttpClient.ResponseCallback() {
			// Code of the most recently processed entity; after the loop it decides, with
			// isBatchPending, whether the whole batch is deleted, so the last item's code wins.
			// Example: items coded 200 then 500 leave 500 and the batch stays.
			private int responseCode;
			// Set when any entity received a server id and never reset, so once true every later
			// onComplete on this callback sends the binary start-sync broadcast again.
			private boolean changed = false;

			@Override
			public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
				//  If the request status was retrieved AND completed correctly
				if (httpResponseCode == 200) {
					Timber.v("%s checkBatchStatusInternal response: %s", "OutboxManager", jsonResponse);
					OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
					// Only a batch reported Completed is processed; any other status leaves all
					// rows as they are and the batch is asked about again on a later pass.
					if (response != null && response.Status != null && response.Status.equals("Completed")) {
						// Process each batch item
						DatabaseManager database = DatabaseManager.getInstance();
						for (OutboxEntity.CheckBatchBatch item : response.Batch) {
							// An entry whose local outbox row is gone is skipped entirely and does
							// not change responseCode.
							OutboxEntity entity = findEntityById(item.EntryId);
							if (entity != null) {
								responseCode = item.ResponseCode;
								// Within a 200 item the entity type picks a handler; most handlers
								// apply a non-zero server Id and, when the Id is null or 0, mark
								// the batch status 4 with the item's code.
								if (item.ResponseCode == 200) {
									if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("BBSObservation")) {
										Integer remoteId = item.UpdatedJsonEntity.Id;
										if (remoteId != null && remoteId != 0) {
											// The BBS record and its queued binary uploads both
											// move to the server id, so later binary uploads point
											// at the server record.
											BBSManager.getInstance().assignId(remoteId.longValue(), entity.getOriginalEntityId());
											BinaryOutboxManager.getInstance().updateSourceId(remoteId.toString(), entity.getOriginalEntityId());
											changed = true;
										} else {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
									}
									else if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("CalendarEvent")){
										Integer remoteId = item.UpdatedJsonEntity.Id;
										if (remoteId != null && remoteId != 0) {
											CalendarActionItemRepository.getInstance().linkCalendarEntity(remoteId.longValue(), entity.getOriginalEntityId());
											BinaryOutboxManager.getInstance().updateSourceId(remoteId.toString(), entity.getOriginalEntityId());
											changed = true;
										} else {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
									}
									else if(item.UpdatedJsonEntity != null && entity.getEntityType().equalsIgnoreCase("LinkActionItemstoFinding")){
										Integer remoteId = item.UpdatedJsonEntity.Id;
										if (remoteId != null && remoteId != 0) {
											// The location used for relinking comes from the local
											// batch row for this batch id, not from the outbox
											// entity; this branch does not set changed.
											OutBoxBatch outBoxBatch = OutBoxBatch.getBatchEntityByBatchId(response.BatchId);
											Integer id = item.UpdatedJsonEntity.Id;
											String auditProId = item.UpdatedJsonEntity.AuditProgramEntityID;
											String actionId = item.UpdatedJsonEntity.LinkedAllActionItemUIDs;
											String findingId = item.UpdatedJsonEntity.FindingEntityId;
											AuditManager.getInstance().replaceLinkedActionItems((long) id , actionId, outBoxBatch.Location, findingId,auditProId);

										}else{
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
									}
									else if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("AuditsActionItem")){
										Integer remoteId = item.UpdatedJsonEntity.Id;
										if (remoteId != null && remoteId != 0) {
											AuditActionItemManager.getInstance().handleAssignedNotification(remoteId.longValue(), entity.getOriginalEntityId());
											changed = true;
										} else {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
									}
									else if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("WellnessCheck")){
										Integer remoteId = item.UpdatedJsonEntity.Id;
										String wellnessID = item.UpdatedJsonEntity.WellnessId;
										if (remoteId != null && remoteId != 0) {
											// Besides the numeric id, the server's WellnessId is
											// stored against the local record.
											WellnessManager.getInstance().assignWellnessId(remoteId.longValue(), wellnessID, entity.getOriginalEntityId());
											changed = true;
										} else {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
									}
									else if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("AuditsFinding")){
										Integer remoteId = item.UpdatedJsonEntity.Id;
										String findingId = item.UpdatedJsonEntity.FindingId;
										// if 1, safely ignore
										if (remoteId != null && remoteId != 0 && remoteId != 1) {
											AuditManager.getInstance().assignFindingId(remoteId.longValue(), findingId, entity.getOriginalEntityId());
											changed = true;
										} else if (remoteId != null && remoteId == 0) {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(httpResponseCode), batchStatus, response.BatchId);
											String statement = OutboxEntity.incrementNofSyncStatements(entity);
											database.execSql(statement);
										}
									} else if(item.UpdatedJsonEntity != null && entity.getEntityType().equalsIgnoreCase("ActionItemEvent")){
										// A missing Id is read as 0 before it is used as a
										// long.
										Integer calenderItemId = item.UpdatedJsonEntity.Id;
										long id = calenderItemId != null ? (long) calenderItemId : 0L;
										// pmCalendarId can be null, which both tests below treat
										// as neither assigned nor zero.
										Long pmCalendarId = AppUtils.toLongOrNull(item.UpdatedJsonEntity.EventID);
										String actionItem = item.UpdatedJsonEntity.ActionItemID;
										boolean hasActionItem = actionItem != null && !actionItem.equalsIgnoreCase("");
										// Example: Id null, EventID 57, ActionItemID A1 gives id
										// 0, so the event is assigned and linked but no calendar
										// item id is stored. Id 1 with no EventID still enters
										// this branch and only links when an action item is
										// present.
										if((pmCalendarId != null && pmCalendarId != 0 && hasActionItem) || id == 1) {
											//Action item assiged
											if(pmCalendarId != null && pmCalendarId != 0){
												CalendarActionItemRepository.getInstance().updateCalendarAssignment(pmCalendarId, entity.getOriginalEntityId());
												BinaryOutboxManager.getInstance().updateSourceId(AppUtils.longToString(pmCalendarId), entity.getOriginalEntityId());
											}
											//Action item link
											if(hasActionItem){
												CalendarActionItemRepository.getInstance().linkActionItemToEvent(id, actionItem, entity.getOriginalEntityId(), pmCalendarId);
											}

											// Ids 0 and 1 carry no calendar item, so only a real
											// id together with an action item is stored and
											// counted as a change.
											if(id != 0 && id != 1 && hasActionItem) {
												CalendarActionItemRepository.getInstance().updateCalendarItemId(Long.valueOf(id), entity.getOriginalEntityId());
												changed = true;
											}

										} else if(pmCalendarId != null && pmCalendarId == 0 && id != 1){
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(httpResponseCode), batchStatus, response.BatchId);
											String statement = OutboxEntity.incrementNofSyncStatements(entity);
											database.execSql(statement);
										}
									} else if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("ReportIncident")) {
										Integer remoteId = item.UpdatedJsonEntity.Id;
										String incidentId = item.UpdatedJsonEntity.IncidentID;
										String actionItemId = item.UpdatedJsonEntity.ActionItemID;
										boolean hasActionItem = actionItemId != null && !actionItemId.equalsIgnoreCase("");
										if (remoteId != null && remoteId != 0) {
											// The server's numeric id and IncidentID are stored
											// first; the action item link uses the same server id
											// and only runs when ActionItemID is non-empty.
											IncidentDataManager.getInstance().assignIncidentId(remoteId.longValue(), incidentId, entity.getOriginalEntityId());
											if(hasActionItem) {
												IncidentDataManager.getInstance().updateCalendarActionItem(remoteId.longValue(), actionItemId, entity.getOriginalEntityId());
											}
											changed = true;
										} else {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
										// Runs after either outcome above, so the incident status
										// can still update when the Id was 0; it needs the item's
										// EntityId to equal the entity's original id and a detail
										// status of 1000 or 1001.
										String detailReportStatus = item.UpdatedJsonEntity.DetailReportStatus;
										String questionStatus = item.UpdatedJsonEntity.InvestigationDetailQuestionStatus;
										String objectId = item.EntityId;
										boolean isCreateIncidentReport = AppUtils.objectsEqual(detailReportStatus, "1000")
												|| AppUtils.objectsEqual(detailReportStatus, "1001");
										if (isCreateIncidentReport && AppUtils.objectsEqual(objectId, entity.getOriginalEntityId())) {
											IncidentDataManager.getInstance().updateIncidentStatus(objectId, detailReportStatus, questionStatus);
											changed = true;
										}
									} else if(item.UpdatedJsonEntity != null && entity.getEntityType().equals("AuditProgram")) {
										Integer remoteId = item.UpdatedJsonEntity.Id;
										String auditInternalId = item.UpdatedJsonEntity.AuditInternalId;
										boolean hasAuditInternal = auditInternalId != null && !auditInternalId.equalsIgnoreCase("");
										// Both a non-zero Id and a non-empty AuditInternalId are
										// required; either one missing marks the batch status 4.
										if (remoteId != null && remoteId != 0 && hasAuditInternal) {
											AuditManager.getInstance().assignProgramId(
													remoteId.longValue(), auditInternalId, entity.getOriginalEntityId()
											);
											BinaryOutboxManager.getInstance().updateSourceId(remoteId.toString(), entity.getOriginalEntityId());
											changed = true;
										} else {
											String batchStatus = AppUtils.longToString(4L);
											updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
										}
										String detailReportStatus = item.UpdatedJsonEntity.DetailReportStatus;
										String questionStatus = item.UpdatedJsonEntity.InvestigationDetailQuestionStatus;
										String objectId = item.EntityId;
										// Unlike the ReportIncident branch, only detail status
										// 1000 triggers the status update here.
										boolean isCreateIncidentReport = AppUtils.objectsEqual(detailReportStatus, "1000");
										if (isCreateIncidentReport && AppUtils.objectsEqual(objectId, entity.getOriginalEntityId())) {
											IncidentDataManager.getInstance().updateIncidentStatus(objectId, detailReportStatus, questionStatus);
											changed = true;
										}
									}

								} else {
									// A non-200 item marks its batch status 4 with the item's own
									// code and logs the server message with the entity's type,
									// action and JSON.
									String batchStatus = AppUtils.longToString(4L);
									updateBatchIdForEntity(String.valueOf(item.ResponseCode), batchStatus, response.BatchId);
									// An item with a non-200 code goes through the else branch at
									// the end of this loop as well; both write the entity's count
									// plus one, so the count still rises by one in the pass.
									String statement = OutboxEntity.incrementNofSyncStatements(entity);
									database.execSql(statement);
									Log.e("OutboxManager","Error message " + item.Message + "\n Object type " + entity.getEntityType() +"\n Action " + entity.getAction().toString() + "\n JSON "+entity.getEntityJSON());
								}

								// The outbox row is deleted only while the batch is not yet at
								// status 4 and the latest code is 200; otherwise its failure count
								// rises again and the row is rewritten through
								// getUpdateStatementforEntityId.
								if (isBatchPending(response.BatchId) && responseCode == 200) {
									database.execSqlWithArgs(entity.getDeleteStatement(), new String[]{entity.EntityId});
								}else{
									String statement = OutboxEntity.incrementNofSyncStatements(entity);
									database.execSql(statement);
									DatabaseManager.getInstance().execSql(OutboxEntity.getUpdateStatementforEntityId(entity.EntityId));
								}
							}
						}
						// Same test with the final responseCode: the server batch is deleted and
						// the local OutBoxBatch rows removed right away, without waiting for the
						// DELETE reply.
						if (isBatchPending(response.BatchId) && responseCode == 200) {
							String batchUrl = String.format(AppConfig.getInstance().getServerUrl() + "/papi/sync/batch/%s", response.BatchId);
							httpClient.delete(batchUrl, deleteCallback);
							//Clean the out box status table after successfully deleting the record
							String deleteOutBoxStatements = OutBoxBatch.executeDeleteBatchRequest(response.BatchId);
							DatabaseManager.getInstance().execSql(deleteOutBoxStatements);
						}
						// Listeners get the last item's code and the first item's EntityId; this
						// broadcast ends the Completed path.
						Intent intent = new Intent("com.quarivo.outbox.manager.notification.change");
						intent.putExtra("ResponseCode", responseCode);
						intent.putExtra("EntityId", response.Batch.get(0).EntityId);
						LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
						return;
					}
				} else if (httpResponseCode == 409) {
					// A conflict on the status request marks the batch status 4 and asks the
					// server to delete it; the local batch rows go only when that DELETE returns
					// 200 with a BatchId.
					OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
					String batchStatus = AppUtils.longToString(4L);
					updateBatchIdForEntity(String.valueOf(httpResponseCode), batchStatus, response.BatchId);
					HttpClient.ResponseCallback deleteCallback = new HttpClient.ResponseCallback() {
						@Override
						public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
							if (httpResponseCode == 200) {
								OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
								Timber.v("OutboxManager", "OutBox batch delete " + response.Status + " (" + response.BatchId + ")");
								//Clean the out box status table after successfully deleting the record
								if (response.BatchId != null) {
									String deleteOutBoxStatements = OutBoxBatch.executeDeleteBatchRequest(response.BatchId);
									DatabaseManager.getInstance().execSql(deleteOutBoxStatements);
								}
							}
						}

						@Override
						public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
						}
					};
					String batchUrl = String.format(AppConfig.getInstance().getServerUrl() + "/papi/sync/batch/%s", response.BatchId);
					httpClient.delete(batchUrl, deleteCallback);
				}
			}

			@Override
			public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
				// Let the binary outbox sync once ids were reassigned
				if (changed) {
					Intent intent = new Intent("com.quarivo.binaryoutboxmanager.startsync");
					LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
				}
			}
		};

		// Requests go out back to back for every stored batch id and all share completionCallback
		// and its fields.
		List<String> batchIds = readBatchIds();
		for (String batchId:batchIds) {
			String url = String.format(AppConfig.getInstance().getServerUrl() + "/papi/sync/batch/%s/status", batchId);
			httpClient.get(url, completionCallback);
		}
	}

	/**
	 * True when no local batch row exists or its status is anything but 4. Example: status 1 at
	 * creation or 3 after an accepted upload counts as pending; status 4 does not.
	 */
	private boolean isBatchPending(String batchId) {
		OutBoxBatch batch = OutBoxBatch.getBatchEntityByBatchId(batchId);
		return batch == null || !batch.BatchStatus.equals(AppUtils.longToString(4L));
	}

	static public OutboxManager getInstance() {
		return instance;
	}

	/**
	 * Collects the first column of each row the batch select returns; an empty table gives an
	 * empty list and no status requests.
	 */
	private ArrayList<String> readBatchIds() {
		ArrayList<String> result = new ArrayList<String>();
		DatabaseManager databaseManager = DatabaseManager.getInstance();

		Cursor cursor = databaseManager.rawQueryWithArgs(OutboxEntity.getSelectBatchesStatement(), null);
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Called only after a 200 upload reply, so outbox rows gain the request's uppercase batch id
	 * only once the server has accepted the batch.
	 */
	private void assignBatchIdToEntries(OutboxEntity.Request request) {
		for (OutboxEntity.EntityForJson batchItem : request.Batch) {
			DatabaseManager.getInstance().execSql(OutboxEntity.getUpdateBatchIdStatementForEntity(request.BatchId, batchItem.EntryId));
		}
	}

	/**
	 * Looks up each entry again by EntryId and writes its failure count plus one; findEntityById
	 * returns null when the row no longer exists.
	 */
	private void incrementFailureCounts(OutboxEntity.Request request) {
		// Increment failure counts
		for (int i = 0; i < request.Batch.size(); ++i) {
			OutboxEntity pending = findEntityById(request.Batch.get(i).EntryId);
			DatabaseManager.getInstance().execSql(OutboxEntity.incrementNofSyncStatements(pending));
		}
	}

	/**
	 * Lowercases the batch id to match the form stored in OutBoxBatch rows, since the request id
	 * is uppercase; a null batchId throws NullPointerException.
	 */
	private void updateBatchIdForEntity(String responseCode, String batchStatus, String batchId)
	{
		OutBoxBatch.getUpdateBatchIdStatementForEntity(responseCode, batchStatus, batchId.toLowerCase());
	}

	/**
	 * Builds one request under a fresh UUID from every row the null-batch query returns and writes
	 * an OutBoxBatch row at status 1 for each included entry. entityCount only presizes the list;
	 * the query decides what is sent.
	 */
	private void uploadPendingEntries(int entityCount) {
		// Captured once here; UploadTask compares them with the stored batch row to choose between
		// the session post and the token post.
		final UserEntity user = SecurityProvider.getInstance().getCurrentUser();
		final LocationEntity location = LocationManager.getInstance().getCurrentLocation();

		// Retrieve the action items to be submitted to the server
		final OutboxEntity.Request request = new OutboxEntity.Request();
		// The request carries the uppercase form; the local batch rows and status updates use the
		// lowercase form of the same id.
		request.BatchId = UUID.randomUUID().toString().toUpperCase();
		request.Batch = new ArrayList<OutboxEntity.EntityForJson>(entityCount);
		ArrayList<OutBoxBatch> outBoxBatches= new ArrayList<>();
		List<OutBoxBatch> pendingBatches = new ArrayList<>();

		final DatabaseManager database = DatabaseManager.getInstance();
		Cursor cursor = database.rawQueryWithArgs(OutboxEntity.getSelectNullBatchStatement(), null);
		try {
			while (cursor.moveToNext()) {
				OutboxEntity queueItem = new OutboxEntity(cursor);
				// The limit is read again for every row, so a change to the setting takes effect
				// within the pass.
				Long maxQueueValue = ModuleSyncManager.getInstance().getLongSetting("BatchUnsyncedMaxLimit",0L,25L);
				// A row whose failure count is null or above the limit is skipped and the pass goes
				// on with the next row. The row is handed to OutboxSender only if it belongs
				// to the current user and location.
				if (queueItem.getNoOfSyncFailed() == null || queueItem.getNoOfSyncFailed() > maxQueueValue) {
					if (queueItem.getUserId().equals(user.Id) && queueItem.Location.equals(String.valueOf(location.Id))) {
						EventChannel.OutboxSender.send(request.BatchId, queueItem.getEntityJSON(), queueItem.getColumnVersionNumber(), queueItem, null);
						Intent noteChange = new Intent("com.quarivo.outbox.manager.notification.change");
						noteChange.putExtra("ResponseCode", 0);
						noteChange.putExtra("EntityId", queueItem.getOriginalEntityId());
						LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(noteChange);
					}

					continue;
				}
				// Example: three eligible rows give a Batch of three entries and three OutBoxBatch
				// rows sharing one lowercase batch id, each at status 1.
				request.Batch.add(new OutboxEntity.EntityForJson(queueItem));
				OutBoxBatch outBoxBatch = new OutBoxBatch();
				outBoxBatch.Location = AppUtils.toLongOrNull(queueItem.Location);
				outBoxBatch.BatchId = request.BatchId.toLowerCase();
				// The user is read again per row; UserId stays unset when no one is signed in.
				UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
				if (userEntity != null) {
					outBoxBatch.UserId = userEntity.Id;
				}
				outBoxBatch.BatchStatus = String.valueOf(1L);
				outBoxBatch.UploadedDate = Calendar.getInstance().getTime();
				//Set the credentials here as well
				outBoxBatch.UName = queueItem.UName;
				outBoxBatch.UPass = queueItem.UPass;
				outBoxBatch.AuthToken = queueItem.AuthToken;
				pendingBatches.add(outBoxBatch);
				outBoxBatches.add(outBoxBatch);
				// insertAll gets only the row of this entry, as the list is cleared after each
				// insert.
				database.insertAll(outBoxBatches);
				outBoxBatches.clear();
			}
		} finally {
			cursor.close();
		}
		// Serialized here, before the delay, so the posted body is the request as built in this
		// pass.
		final String json = OutboxEntity.gson.toJson(request);
		// Handler() binds to the calling thread's Looper, so this method must run on a thread that
		// has one; the upload starts about one second later.
		new Handler().postDelayed(new UploadTask(this, request, user, location, json, database), 1000);
	}

	/**
	 * Counts every outbox row the count statement matches, regardless of user or location; a
	 * missing row or an SQLException yields 0.
	 */
	public int getPendingCount() {
		int result = 0;
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		Cursor count = databaseManager.rawQueryWithArgs(OutboxEntity.getCountStatement(), null);
		try {
			if (count.moveToFirst()) {
				result = count.getInt(0);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			count.close();
		}
		return result;
	}

	/**
	 * Returns 0 when there is no current location; otherwise it counts rows for that location,
	 * module and the current user, who must be signed in.
	 */
	public int getPendingCountForModule(int moduleId) {
		int result = 0;
		LocationEntity location = LocationManager.getInstance().getCurrentLocation();
		if (location != null) {
			UserEntity user = SecurityProvider.getInstance().getCurrentUser();
			DatabaseManager databaseManager = DatabaseManager.getInstance();
			Cursor count = databaseManager.rawQueryWithArgs(OutboxEntity.getCountStatementByLocationAndModuleId(AppUtils.longToString(location.Id), String.valueOf(moduleId), AppUtils.longToString(user.Id)), null);
			try {
				if (count.moveToFirst()) {
					result = count.getInt(0);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				count.close();
			}
		}
		return result;
	}

	/**
	 * Returns the first matching row as an entity, or null when the id matches none.
	 */
	public OutboxEntity findEntityById(String id) {
		OutboxEntity result = null;
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		Cursor cursor = databaseManager.rawQueryWithArgs(OutboxEntity.getSelectByIdStatement(), new String[]{id});
		try {
			if (cursor.moveToFirst()) {
				result = new OutboxEntity(cursor);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Builds a row for the signed-in user with failure count 1 and the password encrypted under
	 * the LastPassword key, or an empty string when none is stored. A successful save calls
	 * broadcastSync, so an upload can start at once.
	 */
	public boolean queueEntity(OutboxEntity.Actions action, String entityJson, String entityType, String originalEntityId, final long moduleId, String authToken, long locationId) {
		boolean result;
		OutboxEntity outboxEntity = new OutboxEntity();
		UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
		outboxEntity.setUserId(userEntity.Id);
		outboxEntity.setAction(action);
		outboxEntity.Location = String.valueOf(locationId);
		outboxEntity.setEntityType(entityType);
		outboxEntity.setOriginalEntityId(originalEntityId);
		outboxEntity.setEntityJSON(entityJson);
		outboxEntity.setModuleId(moduleId);
		outboxEntity.setColumnVersionNumber("26.1.01");
		outboxEntity.setNoOfSyncFailed(1L);
		outboxEntity.setAuthToken(authToken);
		outboxEntity.setUName(userEntity.Username);
		if(userEntity.Password != null) {
			outboxEntity.setUPass(SecureSettings.getInstance().encrypt(userEntity.Password, "LastPassword"));
		}else{
			outboxEntity.setUPass("");
		}
		result = saveEntity(outboxEntity);
		if (result) {
			broadcastSync();
		} else {
			Log.e("OutboxManager", "set outbox entity failed");
		}
		return result;
	}

	/**
	 * False for a null entity or when the insert returns -1; no broadcast is sent here.
	 */
	public boolean saveEntity(OutboxEntity entity) {
		return entity != null && DatabaseManager.getInstance().insertEntity(entity) != -1;
	}

	/**
	 * Builds the same row as queueEntity but only saves it; the upload waits for the next
	 * start-sync or status-check broadcast. A signed-in user is required.
	 */
	public boolean enqueueEntity(OutboxEntity.Actions action, String entityJson, String entityType, Long moduleId, String originalEntityId, String authToken, long locationId) {
		boolean result;
		OutboxEntity outboxEntity = new OutboxEntity();
		UserEntity userEntity = SecurityProvider.getInstance().getCurrentUser();
		outboxEntity.setUserId(userEntity.Id);
		outboxEntity.setAction(action);
		outboxEntity.Location = String.valueOf(locationId);
		outboxEntity.setEntityType(entityType);
		outboxEntity.setModuleId(moduleId);
		outboxEntity.setOriginalEntityId(originalEntityId);
		outboxEntity.setEntityJSON(entityJson);
		outboxEntity.setColumnVersionNumber("26.1.01");
		outboxEntity.setNoOfSyncFailed(1L);
		outboxEntity.setAuthToken(authToken);
		outboxEntity.setUName(userEntity.Username);
		if(userEntity.Password != null) {
			String encryptedPassword = SecureSettings.getInstance().encrypt(userEntity.Password, "LastPassword");
			outboxEntity.setUPass(encryptedPassword);
		} else {
			outboxEntity.setUPass("");
		}
		result = saveEntity(outboxEntity);
		if (!result) {
			Log.e("OutboxManager", "set outbox entity failed");
		}
		return result;
	}

	/**
	 * The first broadcast reaches this class's start-sync receiver and so startSync; the second
	 * tells listeners the outbox changed.
	 */
	public void broadcastSync() {
		Intent intent = new Intent("com.quarivo.outboxmanager.startsync");
		LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
		Intent intent2 = new Intent("com.quarivo.outbox.manager.notification.change");
		LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent2);
	}

	/**
	 * Example: with uploading false, 3 rows pending and the client online, the flag becomes true
	 * and uploadPendingEntries runs outside the lock; a second call in the meantime returns at
	 * once.
	 */
	public void startSync() {
		int entityCount;
		synchronized (this) {
			HttpClient httpClient = HttpClient.getInstance();
			entityCount = getPendingCount();
			if (uploading || entityCount == 0 || !httpClient.isOnline()) {
				return;
			}
			uploading = true;
		}
		uploadPendingEntries(entityCount);
	}

	/*
	        Posts the batch JSON to the sync endpoint
	 */
	private static class UploadTask implements Runnable {
		/**
		 * Captured when the pass builds the request, so the post uses that pass's request, user,
		 * location and JSON.
		 */
		final OutboxManager outboxManager;
		final OutboxEntity.Request request;
		final DatabaseManager database;
		final String json;
		final UserEntity user;
		final LocationEntity location;


		UploadTask(OutboxManager outboxManager, OutboxEntity.Request request, UserEntity user, LocationEntity location, String json, DatabaseManager database) {
			this.outboxManager = outboxManager;
			this.request = request;
			this.database = database;
			this.json = json;
			this.user = user; this.location = location;
		}

		@Override
		public void run() {
			// Notification id 99999 is the same one the callbacks cancel when the upload ends.
			BbsSyncHelper.showSyncNotification("Upload changes", android.R.drawable.ic_menu_upload, 99999);
			OutBoxBatch outBoxBatch = OutBoxBatch.getBatchEntityByBatchId(request.BatchId);
			// Posts only when a local batch row exists for the request id and the application's
			// modified flag is set; otherwise the claim on uploading is dropped and the
			// notification cancelled.
			if(outBoxBatch != null && PmapApplication.getSharedInstance().getModified()) {
				// When the batch row's user and location match those captured, the client's
				// current session posts; otherwise the stored token, user id and location go with
				// postWithAuth, whose 401 path logs in with the stored credentials.
				if (outBoxBatch.UserId.equals(user.Id) && outBoxBatch.Location.equals(location.Id)) {
					Log.i("OutboxManager","jsonRequest:"+json);
					HttpClient.getInstance().post(AppConfig.getInstance().getServerUrl() + "/papi/sync", json, new UploadCallback(this));
				} else {
					HttpClient.getInstance().postWithAuth(AppConfig.getInstance().getServerUrl() + "/papi/sync", json, outBoxBatch.AuthToken, outBoxBatch.UserId.toString(), outBoxBatch.Location.toString(), new AuthRetryUploadCallback(this, outBoxBatch));
				}
			}else{
				outboxManager.uploading = false;
				BbsSyncHelper.cancelNotificationAndNotifySyncEnded(99999);
			}
		}
	}

	/**
	 * Handles the reply to a session post; each outcome records a code and status on the batch,
	 * and onComplete releases the upload claim.
	 */
	private static class UploadCallback implements HttpClient.ResponseCallback {
		final UploadTask uploadTask;

		UploadCallback(UploadTask uploadTask) {
			this.uploadTask = uploadTask;
		}

		@Override
		public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
			try {
				OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
				if (httpResponseCode == 200) {
					// A 200 stamps every uploaded row with the batch id and marks the batch status
					// 3 for the next status pass.
					uploadTask.outboxManager.assignBatchIdToEntries(uploadTask.request);
					Timber.v("OutboxManager", "Upload complete " + response.Status + " (" + response.BatchId + ")");
					uploadTask.outboxManager.updateBatchIdForEntity(String.valueOf(httpResponseCode), String.valueOf(3L), uploadTask.request.BatchId);
				} else if (httpResponseCode == 401) {
					// Clears the silent-login flag before reLogonSilently, then marks the batch
					// status 4 and deletes it on the server, falling back to the request id when
					// the reply has no parseable body.
					SecurityProvider.getInstance().silentLoginInProgress = false;
					SecurityProvider.getInstance().reLogonSilently();
					uploadTask.outboxManager.updateBatchIdForEntity(String.valueOf(httpResponseCode), AppUtils.longToString(4L), uploadTask.request.BatchId);
					DeleteBatchCallback deleteBatchCallback = new DeleteBatchCallback(this);
					String deleteUrl = String.format(AppConfig.getInstance().getServerUrl() + "/papi/sync/batch/%s", response != null ? response.BatchId : uploadTask.request.BatchId);
					HttpClient.getInstance().delete(deleteUrl, deleteBatchCallback);
				} else {
					// When the action received from the server returns anything other than 200 or 401, delete and log problem
					uploadTask.database.execSqlWithArgs(OutboxEntity.getDeleteByBatchIdStatement(), new String[]{uploadTask.request.BatchId});
					// A 404 still marks status 4 and deletes the rows, but skips the failure count
					// increase.
					uploadTask.outboxManager.updateBatchIdForEntity(String.valueOf(httpResponseCode), String.valueOf(4L), uploadTask.request.BatchId);
					if(httpResponseCode != 404){
						uploadTask.outboxManager.incrementFailureCounts(uploadTask.request);
					}
					Intent intentInternal = new Intent("com.quarivo.outbox.manager.notification.change");
					LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intentInternal);
					Timber.e("%s Upload failed %s", "OutboxManager", response != null ? response.ErrorMessage : errorMessage);
				}
			} catch (Exception e) {
				// Any exception, such as a reply that cannot be parsed, releases uploading early;
				// onComplete releases it too.
				e.printStackTrace();
				uploadTask.outboxManager.uploading = false;
			}
		}

		@Override
		public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
			// Ends the upload whatever the outcome, so the next startSync can claim it.
			uploadTask.outboxManager.uploading = false;
			BbsSyncHelper.cancelNotificationAndNotifySyncEnded(99999);
		}
	}

	/**
	 * Reply to the server-side delete after a 401; on a 200 the local batch rows named in the
	 * reply are removed.
	 */
	private static class DeleteBatchCallback implements HttpClient.ResponseCallback {
		final UploadCallback uploadCallback;

		DeleteBatchCallback(UploadCallback uploadCallback) {
			this.uploadCallback = uploadCallback;
		}

		@Override
		public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
			if (httpResponseCode == 200) {
				OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
				Timber.v("OutboxManager", "OutBox batch delete " + response.Status + " (" + response.BatchId + ")");
				//Clean the out box status table after successfully deleting the record
				if(response.BatchId != null) {
					String deleteOutBoxStatements = OutBoxBatch.executeDeleteBatchRequest(response.BatchId);
					DatabaseManager.getInstance().execSql(deleteOutBoxStatements);
				}
			}
		}

		@Override
		public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
		}
	}

	/**
	 * Handles the reply to a token post made for another user or location; same as UploadCallback
	 * except that a 401 logs in with the batch's stored credentials.
	 */
	private static class AuthRetryUploadCallback implements HttpClient.ResponseCallback {
		final UploadTask uploadTask;
		final OutBoxBatch batch;

		AuthRetryUploadCallback(UploadTask uploadTask, OutBoxBatch batch) {
			this.uploadTask = uploadTask;
			this.batch = batch;
		}

		@Override
		public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
			try {
				OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
				if (httpResponseCode == 200) {
					uploadTask.outboxManager.assignBatchIdToEntries(uploadTask.request);
					Timber.v("OutboxManager", "Upload complete " + response.Status + " (" + response.BatchId + ")");
					uploadTask.outboxManager.updateBatchIdForEntity(String.valueOf(httpResponseCode), String.valueOf(3L), uploadTask.request.BatchId);
				} else if (httpResponseCode == 401) {
					SecurityProvider.getInstance().silentLoginInProgress = false;
					HttpClient httpClient = HttpClient.getInstance();
					// Points the client's authentication at the batch's location and marks it as
					// authenticating until LoginCallback clears both.
					httpClient.setAuthLocation(batch.Location.toString());
					httpClient.setAuthenticating(true);
					SecurityProvider.LogonCallback logonCallback = new LoginCallback(this, httpClient);
					// Decrypted with the same LastPassword key queueEntity and enqueueEntity
					// encrypt with.
					String password = SecureSettings.getInstance().decrypt(batch.UPass, "LastPassword");
					SecurityProvider.getInstance().loginWithCredentials(logonCallback, batch.UName, password);
					// The login runs alongside: this batch is still marked status 4 and deleted on
					// the server while the token is refreshed.
					uploadTask.outboxManager.updateBatchIdForEntity(String.valueOf(httpResponseCode), AppUtils.longToString(4L), uploadTask.request.BatchId);
					BatchDeleteCallback deleteBatchCallback = new BatchDeleteCallback(this);
					String deleteUrl = String.format(AppConfig.getInstance().getServerUrl() + "/papi/sync/batch/%s", response != null ? response.BatchId : uploadTask.request.BatchId);
					HttpClient.getInstance().delete(deleteUrl, deleteBatchCallback);
				} else {
					// When the action received from the server returns anything other than 200 or 401, delete and log problem
					uploadTask.database.execSqlWithArgs(OutboxEntity.getDeleteByBatchIdStatement(), new String[]{uploadTask.request.BatchId});
					uploadTask.outboxManager.updateBatchIdForEntity(String.valueOf(httpResponseCode), String.valueOf(4L), uploadTask.request.BatchId);
					if(httpResponseCode != 404){
						uploadTask.outboxManager.incrementFailureCounts(uploadTask.request);
					}
					Intent intentInternal = new Intent("com.quarivo.outbox.manager.notification.change");
					LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intentInternal);
					Timber.e("%s Upload failed %s", "OutboxManager", response != null ? response.ErrorMessage : errorMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				uploadTask.outboxManager.uploading = false;
			}
		}

		@Override
		public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
			uploadTask.outboxManager.uploading = false;
			BbsSyncHelper.cancelNotificationAndNotifySyncEnded(99999);
		}
	}

	/**
	 * onSuccess does nothing; onFailure and a successful onComplete both reset the client's auth
	 * location and authenticating flag.
	 */
	private static class LoginCallback implements SecurityProvider.LogonCallback {
		final AuthRetryUploadCallback retryCallback;
		final HttpClient httpClient;

		LoginCallback(AuthRetryUploadCallback retryCallback, HttpClient httpClient) {
			this.retryCallback = retryCallback;
			this.httpClient = httpClient;
		}

		@Override
		public void onSuccess(int responseCode, UserEntity user, LocationEntity location) {
		}

		@Override
		public void onFailure(int responseCode, String failureReason) {
			httpClient.setAuthLocation(null);
			httpClient.setAuthenticating(false);
		}

		@Override
		public void onComplete(int responseCode, boolean success) {
			// Only a 200 with success stores the new token, first on this batch's OutBoxBatch row
			// and then on every outbox row for the same location and user.
			if (responseCode == 200 && success) {
				httpClient.setAuthLocation(null);
				httpClient.setAuthenticating(false);
				retryCallback.batch.AuthToken = httpClient.getAuthToken();

				OutBoxBatch.executeAuthTokenUpdateQuery(retryCallback.batch.Location, AppUtils.longToString(retryCallback.batch.UserId), retryCallback.batch.AuthToken, retryCallback.uploadTask.request.BatchId);

				String updateStatementForAuthTokenForFutureUse = OutboxEntity.updateAuthTokenBasedonLocationIdAndUserId(retryCallback.batch.AuthToken, AppUtils.longToString(retryCallback.batch.Location), AppUtils.longToString(retryCallback.batch.UserId));
				DatabaseManager.getInstance().execSql(updateStatementForAuthTokenForFutureUse);
			}
		}
	}

	/**
	 * Reply to the server-side delete after a 401 on the token post; on a 200 the local batch rows
	 * named in the reply are removed.
	 */
	private static class BatchDeleteCallback implements HttpClient.ResponseCallback {
		final AuthRetryUploadCallback retryCallback;

		BatchDeleteCallback(AuthRetryUploadCallback retryCallback) {
			this.retryCallback = retryCallback;
		}

		@Override
		public void onResponse(int httpResponseCode, String jsonResponse, String errorMessage) {
			if (httpResponseCode == 200) {
				OutboxEntity.CheckBatchResponse response = OutboxEntity.gson.fromJson(jsonResponse, OutboxEntity.CheckBatchResponse.class);
				Timber.v("OutboxManager", "OutBox batch delete " + response.Status + " (" + response.BatchId + ")");
				//Clean the out box status table after successfully deleting the record
				if(response.BatchId != null) {
					String deleteOutBoxStatements = OutBoxBatch.executeDeleteBatchRequest(response.BatchId);
					DatabaseManager.getInstance().execSql(deleteOutBoxStatements);
				}
			}
		}

		@Override
		public void onComplete(int httpResponseCode, String jsonResponse, String errorMessage) {
		}
	}
}
