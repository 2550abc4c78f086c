package app.form;

import C5.d_2;

import android.database.Cursor;

import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxConverters;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import t0.f_2;
import t0.s_2;
import t0.t_2;

public final class DapOutboxDao extends AbstractDapOutboxDao {
    private final DapOutboxConverters converters = new DapOutboxConverters();
    private final s_2 database;
    private final t0.k_2 batchInsertAdapter;
    private final t0.k_2 entityInsertAdapter;
    private final t0.j_2 batchDeleteAdapter;
    private final t0.z_2 deleteEntitiesStatement;

    public DapOutboxDao(s_2 database) {
        this.database = database;
        this.batchInsertAdapter = new t0.k_2(database) {
            @Override
            protected String e() {
                return "INSERT OR REPLACE INTO `outbox_batch` (`uid`,`userId`,`locationId`,`lastUploadDate`,`batchStatus`,`responseCode`,`errorMessage`,`noOfSyncFailed`,`uname`,`upass`,`authToken`,`IsDapSave`,`recordUid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void i(w0.k_2 statement, Object value) {
                bind(statement, (DapOutboxBatch) value);
            }

            protected void bind(w0.k_2 statement, DapOutboxBatch dapOutboxBatch) {
                if (dapOutboxBatch.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, dapOutboxBatch.getUid());
                }
                statement.bindLong(2, dapOutboxBatch.getUserId());
                statement.bindLong(3, dapOutboxBatch.getLocationId());
                Long lastUploadMillis = DapOutboxDao.this.converters.fromDate(dapOutboxBatch.getLastUploadDate());
                if (lastUploadMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, lastUploadMillis.longValue());
                }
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
                statement.bindLong(12, dapOutboxBatch.getIsDapSave() ? 1L : 0L);
                if (dapOutboxBatch.getRecordUid() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, dapOutboxBatch.getRecordUid());
                }
            }
        };
        this.entityInsertAdapter = new t0.k_2(database) {
            @Override
            protected String e() {
                return "INSERT OR REPLACE INTO `outbox_entity` (`uid`,`userId`,`locationId`,`action`,`entityType`,`formVersion`,`formId`,`entityJSON`,`batchId`,`originalEntityId`,`responseCode`,`errorMessage`,`IsDapSave`,`SavedBySystem`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void i(w0.k_2 statement, Object value) {
                bind(statement, (DapOutboxEntity) value);
            }

            protected void bind(w0.k_2 statement, DapOutboxEntity entity) {
                if (entity.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUid());
                }
                statement.bindLong(2, entity.getUserId());
                statement.bindLong(3, entity.getLocationId());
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
                statement.bindLong(13, entity.getIsDapSave() ? 1L : 0L);
                statement.bindLong(14, entity.getSavedBySystem() ? 1L : 0L);
            }
        };
        this.batchDeleteAdapter = new t0.j_2(database) {
            @Override
            protected String e() {
                return "DELETE FROM `outbox_batch` WHERE `uid` = ?";
            }

            @Override
            protected void i(w0.k_2 statement, Object value) {
                bind(statement, (DapOutboxBatch) value);
            }

            protected void bind(w0.k_2 statement, DapOutboxBatch dapOutboxBatch) {
                if (dapOutboxBatch.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, dapOutboxBatch.getUid());
                }
            }
        };
        this.deleteEntitiesStatement = new t0.z_2(database) {
            @Override
            public String e() {
                return "DELETE FROM outbox_entity WHERE batchId = ?";
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object countBatches(final int batchStatus, final String formId, d_2 continuation) {
        final t0.w_2 query = t0.w_2.c("\n        SELECT count(*) from outbox_batch\n        INNER JOIN outbox_entity ON outbox_batch.uid = outbox_entity.batchId\n        WHERE outbox_batch.batchStatus = ? AND outbox_entity.formId = ?\n    ", 2);
        query.bindLong(1, batchStatus);
        if (formId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, formId);
        }
        return f_2.a(this.database, false, u0.b_2.a(), new Callable<Integer>() {
            @Override
            public Integer call() {
                Integer count = null;
                Cursor cursor = u0.b_2.c(DapOutboxDao.this.database, query, false, null);
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        count = Integer.valueOf(cursor.getInt(0));
                    }
                    return count;
                } finally {
                    cursor.close();
                    query.f();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteBatch(final DapOutboxBatch batch, d_2 continuation) {
        return f_2.b(this.database, true, new Callable<x5.z_2>() {
            @Override
            public x5.z_2 call() {
                DapOutboxDao.this.database.e();
                try {
                    DapOutboxDao.this.batchDeleteAdapter.j(batch);
                    DapOutboxDao.this.database.E();
                    return x5.z_2.a;
                } finally {
                    DapOutboxDao.this.database.i();
                }
            }
        }, continuation);
    }

    // Runs the base implementation inside a database transaction.
    @Override
    public Object withBatchTransaction(final DapOutboxBatch batch, d_2 continuation) {
        return t_2.d(this.database, given -> super.withBatchTransaction(batch, (d_2) given), continuation);
    }

    @Override
    public Object deleteEntitiesByBatchId(final String batchId, d_2 continuation) {
        return f_2.b(this.database, true, new Callable<x5.z_2>() {
            @Override
            public x5.z_2 call() {
                w0.k_2 statement = DapOutboxDao.this.deleteEntitiesStatement.b();
                String value = batchId;
                if (value == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value);
                }
                try {
                    DapOutboxDao.this.database.e();
                    try {
                        statement.executeUpdateDelete();
                        DapOutboxDao.this.database.E();
                        return x5.z_2.a;
                    } finally {
                        DapOutboxDao.this.database.i();
                    }
                } finally {
                    DapOutboxDao.this.deleteEntitiesStatement.h(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertBatch(final DapOutboxBatch batch, d_2 continuation) {
        return f_2.b(this.database, true, new Callable<x5.z_2>() {
            @Override
            public x5.z_2 call() {
                DapOutboxDao.this.database.e();
                try {
                    DapOutboxDao.this.batchInsertAdapter.j(batch);
                    DapOutboxDao.this.database.E();
                    return x5.z_2.a;
                } finally {
                    DapOutboxDao.this.database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertEntity(final DapOutboxEntity entity, d_2 continuation) {
        return f_2.b(this.database, true, new Callable<x5.z_2>() {
            @Override
            public x5.z_2 call() {
                DapOutboxDao.this.database.e();
                try {
                    DapOutboxDao.this.entityInsertAdapter.j(entity);
                    DapOutboxDao.this.database.E();
                    return x5.z_2.a;
                } finally {
                    DapOutboxDao.this.database.i();
                }
            }
        }, continuation);
    }

    @Override
    public List<DapOutboxBatch> getPendingBatches() {
        t0.w_2 query = t0.w_2.c("SELECT * FROM outbox_batch", 0);
        this.database.d();
        Cursor cursor = u0.b_2.c(this.database, query, false, null);
        try {
            int uidIndex = u0.a_2.d(cursor, "uid");
            int userIdIndex = u0.a_2.d(cursor, "userId");
            int locationIdIndex = u0.a_2.d(cursor, "locationId");
            int lastUploadDateIndex = u0.a_2.d(cursor, "lastUploadDate");
            int batchStatusIndex = u0.a_2.d(cursor, "batchStatus");
            int responseCodeIndex = u0.a_2.d(cursor, "responseCode");
            int errorMessageIndex = u0.a_2.d(cursor, "errorMessage");
            int noOfSyncFailedIndex = u0.a_2.d(cursor, "noOfSyncFailed");
            int unameIndex = u0.a_2.d(cursor, "uname");
            int upassIndex = u0.a_2.d(cursor, "upass");
            int authTokenIndex = u0.a_2.d(cursor, "authToken");
            int isDapSaveIndex = u0.a_2.d(cursor, "IsDapSave");
            int recordUidIndex = u0.a_2.d(cursor, "recordUid");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                DapOutboxBatch dapOutboxBatch = new DapOutboxBatch();
                dapOutboxBatch.setUid(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex));
                dapOutboxBatch.setUserId(cursor.getInt(userIdIndex));
                dapOutboxBatch.setLocationId(cursor.getInt(locationIdIndex));
                dapOutboxBatch.setLastUploadDate(this.converters.toDate(cursor.isNull(lastUploadDateIndex) ? null : Long.valueOf(cursor.getLong(lastUploadDateIndex))));
                dapOutboxBatch.setBatchStatus(this.converters.toBatchStatus(cursor.getInt(batchStatusIndex)));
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
            query.f();
        }
    }

    @Override
    public Object getBatchesByLocationAndUser(int locationId, int userId, d_2 continuation) {
        final t0.w_2 query = t0.w_2.c("select * from outbox_batch where locationId = ? and userId = ?", 2);
        query.bindLong(1, locationId);
        query.bindLong(2, userId);
        return f_2.a(this.database, false, u0.b_2.a(), new Callable<List<DapOutboxBatch>>() {
            @Override
            public List<DapOutboxBatch> call() {
                Long lastUploadMillis;
                Cursor cursor = u0.b_2.c(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = u0.a_2.d(cursor, "uid");
                    int userIdIndex = u0.a_2.d(cursor, "userId");
                    int locationIdIndex = u0.a_2.d(cursor, "locationId");
                    int lastUploadDateIndex = u0.a_2.d(cursor, "lastUploadDate");
                    int batchStatusIndex = u0.a_2.d(cursor, "batchStatus");
                    int responseCodeIndex = u0.a_2.d(cursor, "responseCode");
                    int errorMessageIndex = u0.a_2.d(cursor, "errorMessage");
                    int noOfSyncFailedIndex = u0.a_2.d(cursor, "noOfSyncFailed");
                    int unameIndex = u0.a_2.d(cursor, "uname");
                    int upassIndex = u0.a_2.d(cursor, "upass");
                    int authTokenIndex = u0.a_2.d(cursor, "authToken");
                    int isDapSaveIndex = u0.a_2.d(cursor, "IsDapSave");
                    int recordUidIndex = u0.a_2.d(cursor, "recordUid");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        DapOutboxBatch dapOutboxBatch = new DapOutboxBatch();
                        dapOutboxBatch.setUid(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex));
                        dapOutboxBatch.setUserId(cursor.getInt(userIdIndex));
                        dapOutboxBatch.setLocationId(cursor.getInt(locationIdIndex));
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
                    query.f();
                }
            }
        }, continuation);
    }

    @Override
    public Object getEntitiesByBatchId(String batchId, d_2 continuation) {
        final t0.w_2 query = t0.w_2.c("SELECT * FROM outbox_entity WHERE batchId = ?", 1);
        if (batchId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, batchId);
        }
        return f_2.a(this.database, false, u0.b_2.a(), new Callable<List<DapOutboxEntity>>() {
            @Override
            public List<DapOutboxEntity> call() {
                Cursor cursor = u0.b_2.c(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = u0.a_2.d(cursor, "uid");
                    int userIdIndex = u0.a_2.d(cursor, "userId");
                    int locationIdIndex = u0.a_2.d(cursor, "locationId");
                    int actionIndex = u0.a_2.d(cursor, "action");
                    int entityTypeIndex = u0.a_2.d(cursor, "entityType");
                    int formVersionIndex = u0.a_2.d(cursor, "formVersion");
                    int formIdIndex = u0.a_2.d(cursor, "formId");
                    int entityJsonIndex = u0.a_2.d(cursor, "entityJSON");
                    int batchIdIndex = u0.a_2.d(cursor, "batchId");
                    int originalEntityIdIndex = u0.a_2.d(cursor, "originalEntityId");
                    int responseCodeIndex = u0.a_2.d(cursor, "responseCode");
                    int errorMessageIndex = u0.a_2.d(cursor, "errorMessage");
                    int isDapSaveIndex = u0.a_2.d(cursor, "IsDapSave");
                    int savedBySystemIndex = u0.a_2.d(cursor, "SavedBySystem");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new DapOutboxEntity(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex), cursor.getInt(userIdIndex), cursor.getInt(locationIdIndex), DapOutboxDao.this.converters.toOutboxAction(cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex)), cursor.isNull(entityTypeIndex) ? null : cursor.getString(entityTypeIndex), cursor.getInt(formVersionIndex), cursor.isNull(formIdIndex) ? null : cursor.getString(formIdIndex), cursor.isNull(entityJsonIndex) ? null : cursor.getString(entityJsonIndex), cursor.isNull(batchIdIndex) ? null : cursor.getString(batchIdIndex), cursor.isNull(originalEntityIdIndex) ? null : cursor.getString(originalEntityIdIndex), cursor.getInt(responseCodeIndex), cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex), cursor.getInt(isDapSaveIndex) != 0, cursor.getInt(savedBySystemIndex) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.f();
                }
            }
        }, continuation);
    }

    @Override
    public Object getEntitiesForBatch(String batchId, d_2 continuation) {
        final t0.w_2 query = t0.w_2.c("SELECT * FROM outbox_entity WHERE batchId = ?", 1);
        if (batchId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, batchId);
        }
        return f_2.a(this.database, false, u0.b_2.a(), new Callable<List<DapOutboxEntity>>() {
            @Override
            public List<DapOutboxEntity> call() {
                Cursor cursor = u0.b_2.c(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = u0.a_2.d(cursor, "uid");
                    int userIdIndex = u0.a_2.d(cursor, "userId");
                    int locationIdIndex = u0.a_2.d(cursor, "locationId");
                    int actionIndex = u0.a_2.d(cursor, "action");
                    int entityTypeIndex = u0.a_2.d(cursor, "entityType");
                    int formVersionIndex = u0.a_2.d(cursor, "formVersion");
                    int formIdIndex = u0.a_2.d(cursor, "formId");
                    int entityJsonIndex = u0.a_2.d(cursor, "entityJSON");
                    int batchIdIndex = u0.a_2.d(cursor, "batchId");
                    int originalEntityIdIndex = u0.a_2.d(cursor, "originalEntityId");
                    int responseCodeIndex = u0.a_2.d(cursor, "responseCode");
                    int errorMessageIndex = u0.a_2.d(cursor, "errorMessage");
                    int isDapSaveIndex = u0.a_2.d(cursor, "IsDapSave");
                    int savedBySystemIndex = u0.a_2.d(cursor, "SavedBySystem");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new DapOutboxEntity(cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex), cursor.getInt(userIdIndex), cursor.getInt(locationIdIndex), DapOutboxDao.this.converters.toOutboxAction(cursor.isNull(actionIndex) ? null : cursor.getString(actionIndex)), cursor.isNull(entityTypeIndex) ? null : cursor.getString(entityTypeIndex), cursor.getInt(formVersionIndex), cursor.isNull(formIdIndex) ? null : cursor.getString(formIdIndex), cursor.isNull(entityJsonIndex) ? null : cursor.getString(entityJsonIndex), cursor.isNull(batchIdIndex) ? null : cursor.getString(batchIdIndex), cursor.isNull(originalEntityIdIndex) ? null : cursor.getString(originalEntityIdIndex), cursor.getInt(responseCodeIndex), cursor.isNull(errorMessageIndex) ? null : cursor.getString(errorMessageIndex), cursor.getInt(isDapSaveIndex) != 0, cursor.getInt(savedBySystemIndex) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.f();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNextBatchInStatus2Or3(d_2 continuation) {
        final t0.w_2 query = t0.w_2.c("SELECT * FROM outbox_batch WHERE batchStatus IN (2,3) ORDER BY batchStatus, lastUploadDate", 0);
        return f_2.a(this.database, false, u0.b_2.a(), new Callable<DapOutboxBatch>() {
            @Override
            public DapOutboxBatch call() {
                Long l;
                DapOutboxBatch dapOutboxBatch = null;
                Cursor cursor = u0.b_2.c(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = u0.a_2.d(cursor, "uid");
                    int userIdIndex = u0.a_2.d(cursor, "userId");
                    int locationIdIndex = u0.a_2.d(cursor, "locationId");
                    int lastUploadDateIndex = u0.a_2.d(cursor, "lastUploadDate");
                    int batchStatusIndex = u0.a_2.d(cursor, "batchStatus");
                    int responseCodeIndex = u0.a_2.d(cursor, "responseCode");
                    int errorMessageIndex = u0.a_2.d(cursor, "errorMessage");
                    int noOfSyncFailedIndex = u0.a_2.d(cursor, "noOfSyncFailed");
                    int unameIndex = u0.a_2.d(cursor, "uname");
                    int upassIndex = u0.a_2.d(cursor, "upass");
                    int authTokenIndex = u0.a_2.d(cursor, "authToken");
                    int isDapSaveIndex = u0.a_2.d(cursor, "IsDapSave");
                    int recordUidIndex = u0.a_2.d(cursor, "recordUid");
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
                    query.f();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNextBatchInStatus1Or5(d_2 continuation) {
        final t0.w_2 query = t0.w_2.c("SELECT * FROM outbox_batch WHERE batchStatus IN (1,5) ORDER BY batchStatus, lastUploadDate", 0);
        return f_2.a(this.database, false, u0.b_2.a(), new Callable<DapOutboxBatch>() {
            @Override
            public DapOutboxBatch call() {
                Long l;
                DapOutboxBatch dapOutboxBatch = null;
                Cursor cursor = u0.b_2.c(DapOutboxDao.this.database, query, false, null);
                try {
                    int uidIndex = u0.a_2.d(cursor, "uid");
                    int userIdIndex = u0.a_2.d(cursor, "userId");
                    int locationIdIndex = u0.a_2.d(cursor, "locationId");
                    int lastUploadDateIndex = u0.a_2.d(cursor, "lastUploadDate");
                    int batchStatusIndex = u0.a_2.d(cursor, "batchStatus");
                    int responseCodeIndex = u0.a_2.d(cursor, "responseCode");
                    int errorMessageIndex = u0.a_2.d(cursor, "errorMessage");
                    int noOfSyncFailedIndex = u0.a_2.d(cursor, "noOfSyncFailed");
                    int unameIndex = u0.a_2.d(cursor, "uname");
                    int upassIndex = u0.a_2.d(cursor, "upass");
                    int authTokenIndex = u0.a_2.d(cursor, "authToken");
                    int isDapSaveIndex = u0.a_2.d(cursor, "IsDapSave");
                    int recordUidIndex = u0.a_2.d(cursor, "recordUid");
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
                    query.f();
                }
            }
        }, continuation);
    }
}
