package com.quarivo.mobilepro.dap.store;

import app.form.ApiClient;
import app.form.BinaryOutboxDao;
import app.form.BinaryOutboxDaoImpl;
import app.form.CustomLookupDao;
import app.form.CustomLookupDaoImpl;
import app.form.DapOutboxDao;
import app.form.EventLogDao;
import app.form.EventLogDaoImpl;
import app.form.FormDao;
import app.form.FormSpecificLookupDao;
import app.form.FormSpecificLookupDaoImpl;
import app.form.LabelDao;
import app.form.LabelDaoImpl;
import app.form.LookupDao;
import app.form.LookupDaoImpl;
import app.form.LookupsMetaDataDao;
import app.form.LookupsMetaDataDaoImpl;
import app.form.OutboxBatchSync;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The implementation Room looks up by name for DapDatabase: it creates the tables the DAOs in
 * app.form read and write (the JSON tables come from DapDatabase.CreateCallback) and hands out
 * one instance of each DAO.
 */
public final class DapDatabase_Impl extends DapDatabase {
    private static final String[] TABLES = {"binary_outbox_entity", "custom_lookups_2", "event_log",
            "formSpecificLookup", "forms", "labels", "lookups", "lookupsMetadata", "outbox_batch", "outbox_entity"};

    private volatile BinaryOutboxDao binaryOutboxDao;
    private volatile FormSpecificLookupDao formSpecificLookupDao;
    private volatile LabelDao labelDao;
    private volatile CustomLookupDao customLookupDao;
    private volatile FormDao formDao;
    private volatile LookupDao lookupDao;
    private volatile LookupsMetaDataDao lookupsMetaDataDao;
    private volatile OutboxBatchSync outboxBatchSync;
    private volatile EventLogDao eventLogDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `binary_outbox_entity` (`uid` TEXT NOT NULL, `fileInfoUid` TEXT, `type` TEXT, `formUid` TEXT, `parentUid` TEXT, `controlUid` TEXT, `name` TEXT, `userId` INTEGER, `lastUploadDate` INTEGER, `responseCode` INTEGER, `errorMessage` TEXT, `uploadStatus` INTEGER, `action` INTEGER, `noOfSyncFailed` INTEGER, `uName` TEXT, `uPass` TEXT, `locationId` INTEGER, `authToken` TEXT, `isRepeaterAttachment` INTEGER, `repeaterUid` TEXT, `repeaterPostion` INTEGER, PRIMARY KEY(`uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `custom_lookups_2` (`uid` TEXT NOT NULL, `name` TEXT NOT NULL, `data` TEXT, `sortOrder` INTEGER, `isActive` INTEGER, `SourceUid` TEXT, PRIMARY KEY(`name`, `uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_log` (`uid` TEXT NOT NULL, `createdDate` INTEGER, `event` TEXT, PRIMARY KEY(`uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `formSpecificLookup` (`FormUid` TEXT NOT NULL, `LookUpUsed` TEXT, `DownloadCompleted` INTEGER, PRIMARY KEY(`FormUid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `forms` (`uid` TEXT NOT NULL, `title` TEXT, `code` TEXT, `hash` TEXT, `listTitle` TEXT, `isReadonly` INTEGER, `icon` TEXT, `iconType` TEXT, `userPermissions` TEXT, `createdBy` INTEGER, `createdByUserName` TEXT, `createdByFullName` TEXT, `createdDate` INTEGER, `updatedBy` INTEGER, `updatedByUserName` TEXT, `updatedByFullName` TEXT, `updatedDate` INTEGER, `deletedBy` INTEGER, `deletedDate` INTEGER, `naturalIndex` INTEGER, `moduleId` INTEGER, `IsSystemApp` INTEGER, PRIMARY KEY(`uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `labels` (`key` TEXT NOT NULL, `label` TEXT, PRIMARY KEY(`key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `lookups` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `data` TEXT, `uid` TEXT, PRIMARY KEY(`id`, `type`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `lookupsMetadata` (`data` TEXT NOT NULL, PRIMARY KEY(`data`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `outbox_batch` (`uid` TEXT NOT NULL, `userId` INTEGER, `locationId` INTEGER, `lastUploadDate` INTEGER, `batchStatus` INTEGER, `responseCode` INTEGER, `errorMessage` TEXT, `noOfSyncFailed` INTEGER, `uname` TEXT, `upass` TEXT, `authToken` TEXT, `IsDapSave` INTEGER, `recordUid` TEXT, PRIMARY KEY(`uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `outbox_entity` (`uid` TEXT NOT NULL, `userId` INTEGER, `locationId` INTEGER, `action` INTEGER, `entityType` TEXT, `formVersion` INTEGER, `formId` TEXT, `entityJSON` TEXT, `batchId` TEXT, `originalEntityId` TEXT, `responseCode` INTEGER, `errorMessage` TEXT, `IsDapSave` INTEGER, `SavedBySystem` INTEGER, PRIMARY KEY(`uid`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                // The builder's callbacks (DapDatabase.CreateCallback makes the JSON tables) run on every open.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dap-1", "dap-1");
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public BinaryOutboxDao getBinaryOutboxDao() {
        if (binaryOutboxDao == null) {
            synchronized (this) {
                if (binaryOutboxDao == null) binaryOutboxDao = new BinaryOutboxDaoImpl(this);
            }
        }
        return binaryOutboxDao;
    }

    @Override
    public FormSpecificLookupDao getFormSpecificLookupDao() {
        if (formSpecificLookupDao == null) {
            synchronized (this) {
                if (formSpecificLookupDao == null) formSpecificLookupDao = new FormSpecificLookupDaoImpl(this);
            }
        }
        return formSpecificLookupDao;
    }

    @Override
    public LabelDao getLabelDao() {
        if (labelDao == null) {
            synchronized (this) {
                if (labelDao == null) labelDao = new LabelDaoImpl(this);
            }
        }
        return labelDao;
    }

    @Override
    public CustomLookupDao getCustomLookupDao() {
        if (customLookupDao == null) {
            synchronized (this) {
                if (customLookupDao == null) customLookupDao = new CustomLookupDaoImpl(this);
            }
        }
        return customLookupDao;
    }

    @Override
    public FormDao getFormDao() {
        if (formDao == null) {
            synchronized (this) {
                if (formDao == null) formDao = new ApiClient(this);
            }
        }
        return formDao;
    }

    @Override
    public LookupDao getLookupDao() {
        if (lookupDao == null) {
            synchronized (this) {
                if (lookupDao == null) lookupDao = new LookupDaoImpl(this);
            }
        }
        return lookupDao;
    }

    @Override
    public LookupsMetaDataDao getLookupsMetaDataDao() {
        if (lookupsMetaDataDao == null) {
            synchronized (this) {
                if (lookupsMetaDataDao == null) lookupsMetaDataDao = new LookupsMetaDataDaoImpl(this);
            }
        }
        return lookupsMetaDataDao;
    }

    @Override
    public OutboxBatchSync getOutboxBatchSync() {
        if (outboxBatchSync == null) {
            synchronized (this) {
                if (outboxBatchSync == null) outboxBatchSync = new DapOutboxDao(this);
            }
        }
        return outboxBatchSync;
    }

    @Override
    public EventLogDao getEventLogDao() {
        if (eventLogDao == null) {
            synchronized (this) {
                if (eventLogDao == null) eventLogDao = new EventLogDaoImpl(this);
            }
        }
        return eventLogDao;
    }
}
