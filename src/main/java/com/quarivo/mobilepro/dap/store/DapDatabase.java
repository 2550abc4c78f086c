/*
 * Holds one process-wide Room database named "dap" and hands out its DAOs through abstract
 * getters. Companion.getDatabase builds the instance lazily under a lock and keeps it in a
 * volatile static field. It then opens a writable connection, which makes CreateCallback.onOpen
 * run and create JSON tables and expression indexes with raw SQL, apart from the DAO getters.
 */
package com.quarivo.mobilepro.dap.store;

import app.form.BinaryOutboxDao;
import app.form.CustomLookupDao;
import app.form.EventLogDao;
import app.form.FormDao;
import app.form.FormSpecificLookupDao;
import app.form.LabelDao;
import app.form.LookupDao;
import app.form.LookupsMetaDataDao;
import app.form.OutboxBatchSync;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class DapDatabase extends RoomDatabase {
    public static final DapDatabase.Companion Companion = new DapDatabase.Companion(null);
    /**
     * Volatile so a thread that skips the lock in getDatabase sees either null or a fully built
     * database, which the double-checked build relies on.
     */
    private static volatile DapDatabase instance;

    public static final DapDatabase getInstance() {
        return instance;
    }

    /**
     * Once any non-null value is placed here, getDatabase builds nothing and returns that value.
     */
    public static final void setInstance(DapDatabase instance) {
        DapDatabase.instance = instance;
    }

    public abstract BinaryOutboxDao getBinaryOutboxDao();

    public abstract FormSpecificLookupDao getFormSpecificLookupDao();

    public abstract LabelDao getLabelDao();

    public abstract CustomLookupDao getCustomLookupDao();

    public abstract FormDao getFormDao();

    public abstract LookupDao getLookupDao();

    public abstract LookupsMetaDataDao getLookupsMetaDataDao();

    public abstract OutboxBatchSync getOutboxBatchSync();

    public abstract EventLogDao getEventLogDao();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared database and builds it on the first call.
         */
        public final DapDatabase getDatabase(Context context) {
            if (DapDatabase.getInstance() == null) {
                // Builds are serialized on DapDatabase.class; without kotlin-reflect each
                // getOrCreateKotlinClass call returns a new object, which locks nothing.
                synchronized (DapDatabase.class) {
                    // Checked again inside the lock, so two threads that both saw null above still
                    // build only once.
                    if (DapDatabase.getInstance() == null) {
                    // Only the application context is kept, so the long-lived singleton keeps no
                    // Activity or other short-lived context reachable.
                    Context applicationContext = context.getApplicationContext();
                    // SQLite comes from the platform through the framework open helper. The JSON
                    // tables and json_extract indexes made in CreateCallback run on that build.
                    DapDatabase.setInstance(Room.databaseBuilder(applicationContext, DapDatabase.class, "dap")
                            .openHelperFactory(new FrameworkSQLiteOpenHelperFactory()).fallbackToDestructiveMigration()
                            .addCallback(DapDatabase.CreateCallback.INSTANCE).fallbackToDestructiveMigration().build());
                    }
                }
            }

            // Opening a writable database makes sure the create callback has run
            RoomDatabase database = DapDatabase.getInstance();
            if (database != null) {
                SupportSQLiteOpenHelper openHelper = database.getOpenHelper();
                if (openHelper != null) {
                    openHelper.getWritableDatabase();
                }
            }

            // Read from the field again, and checkNotNull throws if it is null here, for example
            // after setInstance(null) from another thread.
            DapDatabase result = DapDatabase.getInstance();
            Intrinsics.checkNotNull(result);
            return result;
        }
    }

    /**
     * Hooks onOpen, not onCreate, so these statements run on every open, and IF NOT EXISTS makes
     * each repeat a no-op.
     */
    public static final class CreateCallback extends RoomDatabase.Callback {
        public static final DapDatabase.CreateCallback INSTANCE = new DapDatabase.CreateCallback();

        private CreateCallback() {
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);
            // Each row is one JSON document. The unique index on $.Uid rejects a second row with
            // the same Uid, while rows lacking Uid index as NULL, which SQLite allows more than
            // once.
            db.execSQL("CREATE TABLE IF NOT EXISTS form_content (json JSON)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i1form_content ON form_content (json_extract(json,'$.Uid'))");
            db.execSQL("CREATE TABLE IF NOT EXISTS form_data (json JSON)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i1form_data ON form_data (json_extract(json,'$.Uid'))");
            // FormUid then CreatedDate fits lookups of one form's records in the CreatedDate order
            // that FilterQueryBuilder writes by default.
            db.execSQL("CREATE INDEX IF NOT EXISTS i2form_data ON form_data (json_extract(json,'$.FormUid'),json_extract(json,'$.CreatedDate'))");
            db.execSQL("CREATE TABLE IF NOT EXISTS form_views (json JSON)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i1form_views ON form_views (json_extract(json,'$.Uid'))");
            db.execSQL("CREATE INDEX IF NOT EXISTS i2form_views ON form_views (json_extract(json,'$.FormUid'))");
            // Typed columns keyed by templateUid, so at most one report row exists per template.
            db.execSQL("CREATE TABLE IF NOT EXISTS forms_report (templateUid TEXT NOT NULL, reportContent JSON,PRIMARY KEY(templateUid))");
        }
    }
}
