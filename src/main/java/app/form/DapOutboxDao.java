/*
 * Stores and reads two SQLite tables through Room: outbox_batch, one row per batch, and
 * outbox_entity, whose rows point to a batch through their batchId text. The constructor builds
 * the SQL holders for batch insert and delete, entity insert and entity delete by batchId, and
 * each write method wraps one of them in its own transaction. The read methods look up cursor
 * columns by name and copy each row into a DapOutboxBatch or DapOutboxEntity. Dates, statuses and
 * actions pass through the single shared converters instance both when written and when read. The
 * suspending methods take a Continuation and run through Room's coroutine helpers, while
 * getPendingBatches alone reads on the calling thread; withBatchTransaction runs the inherited
 * OutboxBatchSync logic inside one Room transaction.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;

import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxConverters;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

/**
 * Supplies the overridden data methods of OutboxBatchSync, turning each into SQL against the
 * database passed to the constructor.
 */
public final class DapOutboxDao extends OutboxBatchSync {
    /**
     * One instance serves every bind and every read, so lastUploadDate, batchStatus and action are
     * encoded and decoded the same way. Changing its mappings changes how rows already on disk are
     * read back.
     */
    private final DapOutboxConverters converters = new DapOutboxConverters();
    /**
     * Every adapter, shared statement and query in this class is tied to this one database, and
     * all transactions here are opened on it.
     */
    private final RoomDatabase database;
    /**
     * Holds the outbox_batch insert; only insertBatch uses it.
     */
    private final EntityInsertionAdapter batchInsertAdapter;
    /**
     * Holds the outbox_entity insert; only insertEntity uses it.
     */
    private final EntityInsertionAdapter entityInsertAdapter;
    /**
     * Deletes outbox_batch rows by uid alone; only deleteBatch uses it.
     */
    private final EntityDeletionOrUpdateAdapter batchDeleteAdapter;
    /**
     * A single statement object that is reused across calls, so deleteEntitiesByBatchId must
     * acquire it, bind it and release it on every use.
     */
    private final SharedSQLiteStatement deleteEntitiesStatement;

    /**
     * Only builds the statement holders and keeps the database; nothing is read or written here.
     */
    public DapOutboxDao(RoomDatabase database) {
        this.database = database;
        this.batchInsertAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // The thirteen placeholders follow the column list in order, and the bind method
                // below must fill positions 1 to 13 in that same order. With OR REPLACE, a new row
                // that clashes with an existing row on a primary or unique key replaces that row.
                // Inserting the same batch again therefore overwrites all of its columns instead
                // of failing.
                return "INSERT OR REPLACE INTO `outbox_batch` (`uid`,`userId`,`locationId`,`lastUploadDate`,`batchStatus`,`responseCode`,`errorMessage`,`noOfSyncFailed`,`uname`,`upass`,`authToken`,`IsDapSave`,`recordUid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                // The untyped entry point casts and forwards, so passing anything other than a
                // DapOutboxBatch throws ClassCastException.
                bind(statement, (DapOutboxBatch) value);
            }

            protected void bind(SupportSQLiteStatement statement, DapOutboxBatch dapOutboxBatch) {
                // Each nullable text field binds NULL explicitly, because Android's bindString
                // rejects a null value with IllegalArgumentException.
                if (dapOutboxBatch.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, dapOutboxBatch.getUid());
                }
                // userId and locationId are bound straight as integers with no null branch, since
                // their getters return primitive values.
                statement.bindLong(2, dapOutboxBatch.getUserId());
                statement.bindLong(3, dapOutboxBatch.getLocationId());
                // fromDate yields a Long or null. A null is stored as SQL NULL, and the read paths
                // hand that null back to toDate.
                Long lastUploadMillis = DapOutboxDao.this.converters.fromDate(dapOutboxBatch.getLastUploadDate());
                if (lastUploadMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, lastUploadMillis.longValue());
                }
                // The status is bound with no null check as the integer code from fromBatchStatus.
                // That stored code is what the IN (2,3) and IN (1,5) queries further down filter
                // on.
                statement.bindLong(5, DapOutboxDao.this.converters.fromBatchStatus(dapOutboxBatch.getBatchStatus()));
                statement.bindLong(6, dapOutboxBatch.getResponseCode());
                if (dapOutboxBatch.getErrorMessage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, dapOutboxBatch.getErrorMessage());
                }
                statement.bindLong(8, dapOutboxBatch.getNoOfSyncFailed());
                if (dapOutboxBatch.getUname() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, dapOutboxBatch.getUname());
                }
                if (dapOutboxBatch.getUpass() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, dapOutboxBatch.getUpass());
                }
                if (dapOutboxBatch.getAuthToken() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, dapOutboxBatch.getAuthToken());
                }
                // The boolean is stored as 1 or 0, and the read paths turn any nonzero value back
                // into true.
                statement.bindLong(12, dapOutboxBatch.getIsDapSave() ? 1L : 0L);
                if (dapOutboxBatch.getRecordUid() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, dapOutboxBatch.getRecordUid());
                }
            }
        };
        this.entityInsertAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // The fourteen placeholders follow this column list, and the bind below fills them
                // in the same order. OR REPLACE behaves as for batches: a row clashing on a key
                // overwrites the stored entity.
                return "INSERT OR REPLACE INTO `outbox_entity` (`uid`,`userId`,`locationId`,`action`,`entityType`,`formVersion`,`formId`,`entityJSON`,`batchId`,`originalEntityId`,`responseCode`,`errorMessage`,`IsDapSave`,`SavedBySystem`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                // Casts and forwards in the same way as the batch adapter, so any object that is
                // not a DapOutboxEntity throws ClassCastException.
                bind(statement, (DapOutboxEntity) value);
            }

            protected void bind(SupportSQLiteStatement statement, DapOutboxEntity entity) {
                if (entity.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUid());
                }
                statement.bindLong(2, entity.getUserId());
                statement.bindLong(3, entity.getLocationId());
                // The action goes through the converter and may come back null, in which case it
                // is stored as NULL. getEntitiesByBatchId later passes that null back into
                // toOutboxAction.
                String action = DapOutboxDao.this.converters.fromOutboxAction(entity.getAction());
                if (action == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, action);
                }
                if (entity.getEntityType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getEntityType());
                }
                statement.bindLong(6, entity.getFormVersion());
                if (entity.getFormId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getFormId());
                }
                if (entity.getEntityJSON() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getEntityJSON());
                }
                // batchId is the link to outbox_batch.uid that countBatches joins on. An entity
                // stored with a NULL batchId never matches the batchId = ? queries, because NULL =
                // value is never true in SQL.
                if (entity.getBatchId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getBatchId());
                }
                if (entity.getOriginalEntityId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getOriginalEntityId());
                }
                statement.bindLong(11, entity.getResponseCode());
                if (entity.getErrorMessage() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getErrorMessage());
                }
                // Both flags are stored as 1 or 0 and read back as nonzero means true.
                statement.bindLong(13, entity.getIsDapSave() ? 1L : 0L);
                statement.bindLong(14, entity.getSavedBySystem() ? 1L : 0L);
            }
        };
        this.batchDeleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                // Only uid is bound, so every other field of the batch passed to deleteBatch is
                // ignored.
                return "DELETE FROM `outbox_batch` WHERE `uid` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                bind(statement, (DapOutboxBatch) value);
            }

            protected void bind(SupportSQLiteStatement statement, DapOutboxBatch dapOutboxBatch) {
                // A null uid binds NULL, and uid = NULL matches no row, so such a delete removes
                // nothing.
                if (dapOutboxBatch.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, dapOutboxBatch.getUid());
                }
            }
        };
        // Room hands out this one compiled statement while it is free and reuses it across calls.
        // The batchId parameter is bound fresh on each call.
        this.deleteEntitiesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM outbox_entity WHERE batchId = ?";
            }
        };
    }

    /**
     * Returns an empty, immutable list. The converters this class needs are created by the class
     * itself in its own field.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object countBatches(final int batchStatus, final String formId, Continuation continuation) {
        // Counts joined rows, not distinct batches. For example, one batch with batchStatus 2 and
        // three entities whose formId is "f" makes countBatches(2, "f") return 3. A batch with no
        // entities is never counted, and a null formId matches nothing, so the result is 0.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT count(*) from outbox_batch\n        INNER JOIN outbox_entity ON outbox_batch.uid = outbox_entity.batchId\n        WHERE outbox_batch.batchStatus = ? AND outbox_entity.formId = ?\n    ", 2);
        query.bindLong(1, batchStatus);
        if (formId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, formId);
        }
        // false means no transaction is opened for this read. The cancellation signal lets a
        // cancelled coroutine stop the query while it runs.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            @Override
            public Integer call() {
                Integer count = null;
                Cursor cursor = DBUtil.query(DapOutboxDao.this.database, query, false, null);
                try {
                    // count(*) always gives exactly one row, so no matches returns 0. The result
                    // is null only if no row comes back at all.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        count = Integer.valueOf(cursor.getInt(0));
                    }
                    return count;
                } finally {
                    cursor.close();
                    // The query goes back to Room's pool only after the cursor is closed, and it
                    // must not be touched after release.
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteBatch(final DapOutboxBatch batch, Continuation continuation) {
        // true asks Room to run the callable as a write. The explicit begin and end inside it
        // still decide whether the delete is committed.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                DapOutboxDao.this.database.beginTransaction();
                try {
                    // handle binds the uid and runs the DELETE. The count of removed rows is
                    // thrown away, so deleting a batch that is not stored finishes silently.
                    DapOutboxDao.this.batchDeleteAdapter.handle(batch);
                    // If handle throws, this call is skipped and endTransaction rolls the delete
                    // back.
                    DapOutboxDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DapOutboxDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    // Runs the base implementation inside a database transaction.
    @Override
    public Object withBatchTransaction(final DapOutboxBatch batch, Continuation continuation) {
        // withTransaction passes its own continuation in as given, and the inherited body is
        // resumed on it. Any suspending calls that body makes through this database therefore
        // share one transaction. That transaction commits when the body returns normally and rolls
        // back when it throws.
        return RoomDatabaseKt.withTransaction(this.database, given -> super.withBatchTransaction(batch, (Continuation) given), continuation);
    }

    @Override
    public Object deleteEntitiesByBatchId(final String batchId, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The shared statement is acquired and bound before the transaction starts. The
                // outer finally returns it to Room even if beginTransaction or the delete throws.
                SupportSQLiteStatement statement = DapOutboxDao.this.deleteEntitiesStatement.acquire();
                String value = batchId;
                if (value == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value);
                }
                try {
                    DapOutboxDao.this.database.beginTransaction();
                    try {
                        // Removes every outbox_entity row carrying this batchId and ignores how
                        // many rows went. A null batchId binds NULL and deletes nothing.
                        statement.executeUpdateDelete();
                        // Skipped if the delete throws, so endTransaction then rolls back.
                        DapOutboxDao.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        DapOutboxDao.this.database.endTransaction();
                    }
                } finally {
                    DapOutboxDao.this.deleteEntitiesStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertBatch(final DapOutboxBatch batch, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                DapOutboxDao.this.database.beginTransaction();
                try {
                    // Runs the OR REPLACE insert for one batch; a clash on a key replaces the
                    // stored row instead of raising an error.
                    DapOutboxDao.this.batchInsertAdapter.insert(batch);
                    DapOutboxDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DapOutboxDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertEntity(final DapOutboxEntity entity, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                DapOutboxDao.this.database.beginTransaction();
                try {
                    // Runs the OR REPLACE insert for one entity; it commits only if the insert
                    // returns without throwing.
                    DapOutboxDao.this.entityInsertAdapter.insert(entity);
                    DapOutboxDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DapOutboxDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public List<DapOutboxBatch> getPendingBatches() {
        // There is no WHERE clause, so this returns every batch whatever its batchStatus.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM outbox_batch", 0);
        // Room checks here that this blocking read is not made from inside a coroutine-based
        // transaction, such as the one withBatchTransaction opens.
        this.database.assertNotSuspendingTransaction();
        // Runs on the calling thread and blocks it until the whole table has been copied into
        // memory.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are found by name, so a column that is renamed or dropped throws
            // IllegalArgumentException here, before any row is read.
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");
            int lastUploadDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUploadDate");
            int batchStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchStatus");
            int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "responseCode");
            int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
            int noOfSyncFailedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "noOfSyncFailed");
            int unameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uname");
            int upassIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upass");
            int authTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authToken");
            int isDapSaveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IsDapSave");
            int recordUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordUid");
            // The list is sized to the row count. An empty table returns an empty list, never
            // null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                DapOutboxBatch dapOutboxBatch = new DapOutboxBatch();
                dapOutboxBatch.setUid(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex));
                dapOutboxBatch.setUserId(cursor.getInt(userIdIndex));
                dapOutboxBatch.setLocationId(cursor.getInt(locationIdIndex));
                // A NULL lastUploadDate is passed to toDate as null rather than being read as 0.
                dapOutboxBatch.setLastUploadDate(this.converters.toDate(cursor.isNull(lastUploadDateIndex) ? null : Long.valueOf(cursor.getLong(lastUploadDateIndex))));
                dapOutboxBatch.setBatchStatus(this.converters.toBatchStatus(cursor.getInt(batchStatusIndex)));
                dapOutboxBatch.setResponseCode(cursor.getInt(responseCodeIndex));
                dapOutboxBatch.setErrorMessage(cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex));
                dapOutboxBatch.setNoOfSyncFailed(cursor.getInt(noOfSyncFailedIndex));
                dapOutboxBatch.setUname(cursor.isNull(unameIndex) ? null : cursor.getString(unameIndex));
                dapOutboxBatch.setUpass(cursor.isNull(upassIndex) ? null : cursor.getString(upassIndex));
                dapOutboxBatch.setAuthToken(cursor.isNull(authTokenIndex) ? null : cursor.getString(authTokenIndex));
                // Any nonzero stored value becomes true.
                dapOutboxBatch.setIsDapSave(cursor.getInt(isDapSaveIndex) != 0);
                dapOutboxBatch.setRecordUid(cursor.isNull(recordUidIndex) ? null : cursor.getString(recordUidIndex));
                arrayList.add(dapOutboxBatch);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Object getBatchesByLocationAndUser(int locationId, int userId, Continuation continuation) {
        // Both conditions must hold. For example, locationId 4 and userId 9 return only batches
        // stored with exactly those two values, in whatever order SQLite yields them, since there
        // is no ORDER BY.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from outbox_batch where locationId = ? and userId = ?", 2);
        query.bindLong(1, locationId);
        query.bindLong(2, userId);
        // A read with no transaction. Cancelling the caller's coroutine can stop the query through
        // the signal.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<DapOutboxBatch>>() {
            @Override
            public List<DapOutboxBatch> call() {
                Long lastUploadMillis;
                Cursor cursor = DBUtil.query(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");
                    int lastUploadDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUploadDate");
                    int batchStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchStatus");
                    int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "responseCode");
                    int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
                    int noOfSyncFailedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "noOfSyncFailed");
                    int unameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uname");
                    int upassIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upass");
                    int authTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authToken");
                    int isDapSaveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IsDapSave");
                    int recordUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordUid");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        DapOutboxBatch dapOutboxBatch = new DapOutboxBatch();
                        dapOutboxBatch.setUid(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex));
                        dapOutboxBatch.setUserId(cursor.getInt(userIdIndex));
                        dapOutboxBatch.setLocationId(cursor.getInt(locationIdIndex));
                        // A NULL date stays null and is not turned into 0 before it reaches
                        // toDate.
                        if (cursor.isNull(lastUploadDateIndex)) {
                            lastUploadMillis = null;
                        } else {
                            lastUploadMillis = Long.valueOf(cursor.getLong(lastUploadDateIndex));
                        }
                        dapOutboxBatch.setLastUploadDate(DapOutboxDao.this.converters.toDate(lastUploadMillis));
                        dapOutboxBatch.setBatchStatus(DapOutboxDao.this.converters.toBatchStatus(cursor.getInt(batchStatusIndex)));
                        dapOutboxBatch.setResponseCode(cursor.getInt(responseCodeIndex));
                        dapOutboxBatch.setErrorMessage(cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex));
                        dapOutboxBatch.setNoOfSyncFailed(cursor.getInt(noOfSyncFailedIndex));
                        dapOutboxBatch.setUname(cursor.isNull(unameIndex) ? null : cursor.getString(unameIndex));
                        dapOutboxBatch.setUpass(cursor.isNull(upassIndex) ? null : cursor.getString(upassIndex));
                        dapOutboxBatch.setAuthToken(cursor.isNull(authTokenIndex) ? null : cursor.getString(authTokenIndex));
                        dapOutboxBatch.setIsDapSave(cursor.getInt(isDapSaveIndex) != 0);
                        dapOutboxBatch.setRecordUid(cursor.isNull(recordUidIndex) ? null : cursor.getString(recordUidIndex));
                        arrayList.add(dapOutboxBatch);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    // The pooled query is released only after the cursor closes, which keeps it
                    // alive for the whole read.
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getEntitiesByBatchId(String batchId, Continuation continuation) {
        // A null batchId binds NULL and matches no row, so the result is then an empty list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM outbox_entity WHERE batchId = ?", 1);
        if (batchId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, batchId);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<DapOutboxEntity>>() {
            @Override
            public List<DapOutboxEntity> call() {
                Cursor cursor = DBUtil.query(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");
                    int actionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action");
                    int entityTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entityType");
                    int formVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formVersion");
                    int formIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formId");
                    int entityJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entityJSON");
                    int batchIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
                    int originalEntityIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalEntityId");
                    int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "responseCode");
                    int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
                    int isDapSaveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IsDapSave");
                    int savedBySystemIndex = CursorUtil.getColumnIndexOrThrow(cursor, "SavedBySystem");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The arguments are passed in the order of DapOutboxEntity's constructor,
                        // so adding or reordering a column means changing this call to match. The
                        // action text goes through toOutboxAction even when it is null.
                        arrayList.add(new DapOutboxEntity(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex), cursor.getInt(userIdIndex), cursor.getInt(locationIdIndex), DapOutboxDao.this.converters.toOutboxAction(cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex)), cursor.isNull(entityTypeIndex) ? null : cursor.getString(entityTypeIndex), cursor.getInt(formVersionIndex), cursor.isNull(formIdIndex) ? null : cursor.getString(formIdIndex), cursor.isNull(entityJsonIndex) ? null : cursor.getString(entityJsonIndex), cursor.isNull(batchIdIndex) ? null : cursor.getString(batchIdIndex), cursor.isNull(originalEntityIdIndex) ? null : cursor.getString(originalEntityIdIndex), cursor.getInt(responseCodeIndex), cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex), cursor.getInt(isDapSaveIndex) != 0, cursor.getInt(savedBySystemIndex) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getEntitiesForBatch(String batchId, Continuation continuation) {
        // Same SQL and the same row mapping as getEntitiesByBatchId, so a schema change has to be
        // made in both methods for them to stay alike.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM outbox_entity WHERE batchId = ?", 1);
        if (batchId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, batchId);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<DapOutboxEntity>>() {
            @Override
            public List<DapOutboxEntity> call() {
                Cursor cursor = DBUtil.query(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");
                    int actionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action");
                    int entityTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entityType");
                    int formVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formVersion");
                    int formIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formId");
                    int entityJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entityJSON");
                    int batchIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
                    int originalEntityIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalEntityId");
                    int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "responseCode");
                    int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
                    int isDapSaveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IsDapSave");
                    int savedBySystemIndex = CursorUtil.getColumnIndexOrThrow(cursor, "SavedBySystem");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Keep this argument order in step with the matching call in
                        // getEntitiesByBatchId and with DapOutboxEntity's constructor.
                        arrayList.add(new DapOutboxEntity(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex), cursor.getInt(userIdIndex), cursor.getInt(locationIdIndex), DapOutboxDao.this.converters.toOutboxAction(cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex)), cursor.isNull(entityTypeIndex) ? null : cursor.getString(entityTypeIndex), cursor.getInt(formVersionIndex), cursor.isNull(formIdIndex) ? null : cursor.getString(formIdIndex), cursor.isNull(entityJsonIndex) ? null : cursor.getString(entityJsonIndex), cursor.isNull(batchIdIndex) ? null : cursor.getString(batchIdIndex), cursor.isNull(originalEntityIdIndex) ? null : cursor.getString(originalEntityIdIndex), cursor.getInt(responseCodeIndex), cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex), cursor.getInt(isDapSaveIndex) != 0, cursor.getInt(savedBySystemIndex) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNextBatchInStatus2Or3(Continuation continuation) {
        // Ordering by batchStatus first puts every status-2 row ahead of any status-3 row.
        // lastUploadDate then breaks ties, and SQLite sorts NULL first in ascending order. For
        // example, rows (3, 10), (2, 50) and (2, 20) give (2, 20), while a status-2 row with a
        // NULL date would win over all three.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM outbox_batch WHERE batchStatus IN (2,3) ORDER BY batchStatus, lastUploadDate", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<DapOutboxBatch>() {
            @Override
            public DapOutboxBatch call() {
                Long l;
                DapOutboxBatch dapOutboxBatch = null;
                Cursor cursor = DBUtil.query(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");
                    int lastUploadDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUploadDate");
                    int batchStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchStatus");
                    int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "responseCode");
                    int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
                    int noOfSyncFailedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "noOfSyncFailed");
                    int unameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uname");
                    int upassIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upass");
                    int authTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authToken");
                    int isDapSaveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IsDapSave");
                    int recordUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordUid");
                    // Only the first row is mapped. If no batch has status 2 or 3, the method
                    // returns null.
                    if (cursor.moveToFirst()) {
                        dapOutboxBatch = new DapOutboxBatch();
                        dapOutboxBatch.setUid(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex));
                        dapOutboxBatch.setUserId(cursor.getInt(userIdIndex));
                        dapOutboxBatch.setLocationId(cursor.getInt(locationIdIndex));
                        if (cursor.isNull(lastUploadDateIndex)) {
                            l = null;
                        } else {
                            l = Long.valueOf(cursor.getLong(lastUploadDateIndex));
                        }
                        // Copies the null or stored Long through toDate in the same way as the
                        // list reads.
                        dapOutboxBatch.setLastUploadDate(DapOutboxDao.this.converters.toDate(l));
                        dapOutboxBatch.setBatchStatus(DapOutboxDao.this.converters.toBatchStatus(cursor.getInt(batchStatusIndex)));
                        dapOutboxBatch.setResponseCode(cursor.getInt(responseCodeIndex));
                        dapOutboxBatch.setErrorMessage(cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex));
                        dapOutboxBatch.setNoOfSyncFailed(cursor.getInt(noOfSyncFailedIndex));
                        dapOutboxBatch.setUname(cursor.isNull(unameIndex) ? null : cursor.getString(unameIndex));
                        dapOutboxBatch.setUpass(cursor.isNull(upassIndex) ? null : cursor.getString(upassIndex));
                        dapOutboxBatch.setAuthToken(cursor.isNull(authTokenIndex) ? null : cursor.getString(authTokenIndex));
                        dapOutboxBatch.setIsDapSave(cursor.getInt(isDapSaveIndex) != 0);
                        dapOutboxBatch.setRecordUid(cursor.isNull(recordUidIndex) ? null : cursor.getString(recordUidIndex));
                    }
                    return dapOutboxBatch;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNextBatchInStatus1Or5(Continuation continuation) {
        // Same as the IN (2,3) lookup, but every status-1 row comes before any status-5 row, and
        // within a status the earliest lastUploadDate comes first, with NULL earliest of all.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM outbox_batch WHERE batchStatus IN (1,5) ORDER BY batchStatus, lastUploadDate", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<DapOutboxBatch>() {
            @Override
            public DapOutboxBatch call() {
                Long l;
                DapOutboxBatch dapOutboxBatch = null;
                Cursor cursor = DBUtil.query(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locationId");
                    int lastUploadDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUploadDate");
                    int batchStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchStatus");
                    int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "responseCode");
                    int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
                    int noOfSyncFailedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "noOfSyncFailed");
                    int unameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uname");
                    int upassIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upass");
                    int authTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authToken");
                    int isDapSaveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IsDapSave");
                    int recordUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordUid");
                    // Only the first row is mapped. If no batch has status 1 or 5, the result is
                    // null.
                    if (cursor.moveToFirst()) {
                        dapOutboxBatch = new DapOutboxBatch();
                        dapOutboxBatch.setUid(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex));
                        dapOutboxBatch.setUserId(cursor.getInt(userIdIndex));
                        dapOutboxBatch.setLocationId(cursor.getInt(locationIdIndex));
                        if (cursor.isNull(lastUploadDateIndex)) {
                            l = null;
                        } else {
                            l = Long.valueOf(cursor.getLong(lastUploadDateIndex));
                        }
                        dapOutboxBatch.setLastUploadDate(DapOutboxDao.this.converters.toDate(l));
                        dapOutboxBatch.setBatchStatus(DapOutboxDao.this.converters.toBatchStatus(cursor.getInt(batchStatusIndex)));
                        dapOutboxBatch.setResponseCode(cursor.getInt(responseCodeIndex));
                        dapOutboxBatch.setErrorMessage(cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex));
                        dapOutboxBatch.setNoOfSyncFailed(cursor.getInt(noOfSyncFailedIndex));
                        dapOutboxBatch.setUname(cursor.isNull(unameIndex) ? null : cursor.getString(unameIndex));
                        dapOutboxBatch.setUpass(cursor.isNull(upassIndex) ? null : cursor.getString(upassIndex));
                        dapOutboxBatch.setAuthToken(cursor.isNull(authTokenIndex) ? null : cursor.getString(authTokenIndex));
                        dapOutboxBatch.setIsDapSave(cursor.getInt(isDapSaveIndex) != 0);
                        dapOutboxBatch.setRecordUid(cursor.isNull(recordUidIndex) ? null : cursor.getString(recordUidIndex));
                    }
                    return dapOutboxBatch;
                } finally {
                    cursor.close();
                    // The pooled query is released after the cursor is closed, whether a batch was
                    // found or not.
                    query.release();
                }
            }
        }, continuation);
    }
}
