/*
 * Keeps lookups metadata as a data string in the lookupsMetadata table of a Room database. Insert
 * and delete-all run in explicit transactions on Room's transaction dispatcher, reusing a prepared
 * adapter and a shared compiled statement. getMetaData runs a pooled query under a cancellation
 * signal and maps at most one row. Each result reaches the caller through the continuation passed
 * to CoroutinesRoom.execute.
 */
package app.form;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quarivo.mobilepro.dap.store.entities.DapLookupsMetaDataEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LookupsMetaDataDaoImpl extends LookupsMetaDataDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<DapLookupsMetaDataEntity> insertAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public LookupsMetaDataDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<DapLookupsMetaDataEntity>(database) {
            @Override
            protected String createQuery() {
                // Only the data column is written, so any other columns take their table defaults.
                // OR REPLACE removes a clashing row before inserting.
                return "INSERT OR REPLACE INTO `lookupsMetadata` (`data`) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DapLookupsMetaDataEntity entity) {
                // A null data string is bound as SQL NULL.
                if (entity.getData() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getData());
                }
            }
        };

        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM lookupsMetadata";
                return query;
            }
        };
    }

    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final DapLookupsMetaDataEntity metadata, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // If the insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the insert back.
                database.beginTransaction();
                try {
                    insertAdapter.insert(metadata);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Released in the outer finally, so the shared statement is returned even if the
                // delete or the transaction fails.
                final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteAllStatement.release(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getMetaData(Continuation<? super DapLookupsMetaDataEntity> continuation) {
        final String query = "SELECT * FROM lookupsMetadata";
        // A pooled query with no argument slots. It is released only after the cursor closes
        // inside the Callable.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false flag makes this a plain read outside a transaction; the signal lets coroutine
        // cancellation stop the query.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DapLookupsMetaDataEntity>() {
            @Override
            public DapLookupsMetaDataEntity call() {
                final Cursor _cursor = DBUtil.query(database, statement, false, null);
                try {
                    // Unlike the lookup mappers, this throws when the data column is missing
                    // instead of using a default.
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final DapLookupsMetaDataEntity _result;
                    // Only the first row is read. If the table holds several rows the rest are
                    // ignored, and an empty table gives null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        _result = new DapLookupsMetaDataEntity(_tmpData);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }
}
