/*
 * Implements the lookup DAO on a Room database. Each operation is wrapped in a Callable and handed
 * to CoroutinesRoom.execute, which runs it on Room's dispatcher and resumes the caller's
 * continuation with the result. Inserts and the delete-all run inside explicit transactions, using
 * a prepared insert adapter and a shared compiled statement. Reads carry a cancellation signal and
 * map cursor rows into lookup entities, lookup holders, tree items or strings. The holder and tree
 * mappers find columns by name and use defaults for absent ones, so the differently shaped queries
 * built in LookupDao can share them.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quarivo.mobilepro.dap.store.entities.DapFormLookupEntity;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapLookupHolder;
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LookupDaoImpl extends LookupDao {
    /**
     * The adapter, the shared statements and every query use this database; all transactions and
     * cursors open on it.
     */
    private final RoomDatabase database;

    /**
     * Prepared once in the constructor and reused by every insert call.
     */
    private final EntityInsertionAdapter<DapFormLookupEntity> insertAdapter;

    /**
     * A single reusable compiled DELETE; each acquire must be paired with a release so the next
     * caller can take it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByIdAndTypeStatement;


    /**
     * Builds the insert adapter and the shared statements once; they are reused for the life of
     * this object.
     */
    public LookupDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<DapFormLookupEntity>(database) {
            @Override
            protected String createQuery() {
                // With OR REPLACE, a row that clashes with the new one on a primary key or unique
                // constraint is removed first, so the insert overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `lookups` (`id`,`type`,`data`,`uid`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DapFormLookupEntity entity) {
                // Binding positions match the column list: 1 id, 2 type, 3 data, 4 uid. Null
                // strings are bound as SQL NULL rather than passed to bindString.
                statement.bindLong(1, entity.getId());
                if (entity.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getType());
                }
                if (entity.getData() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getData());
                }
                if (entity.getUid() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUid());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM lookups";
                return query;
            }
        };
        this.deleteByIdAndTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM lookups  WHERE id=? and type=?";
                return query;
            }
        };

    }

    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final DapFormLookupEntity order, Continuation<? super Unit> continuation) {
        // The true flag runs the block on Room's transaction dispatcher.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    insertAdapter.insert(order);
                    // Marked successful only after the insert returns. If the insert throws, this
                    // line is skipped and endTransaction in the finally block rolls the insert
                    // back.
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
                // Acquired outside the transaction and released in the outer finally, so the
                // shared statement goes back even when the delete or the transaction fails.
                final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        // The affected-row count is discarded; deleting from an empty table is not
                        // an error.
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
    public Object findByIdAndType(final int id, final String type, Continuation<? super DapFormLookupEntity> continuation) {
        final String query = "SELECT data,type,Id,uid FROM lookups WHERE id=? and type=?";
        // Takes a pooled query with two argument slots. It is released only after the cursor
        // closes inside the Callable, so it stays bound until then.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 2);
        int _argIndex = 1;
        // Arguments are bound here on the calling thread, before the Callable runs. A null type
        // binds NULL, and type=NULL matches no row, so the result is then null.
        statement.bindLong(_argIndex, id);
        _argIndex = 2;
        if (type == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, type);
        }
        // Lets the query stop when the awaiting coroutine is cancelled. The false flag marks a
        // plain read outside a transaction.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DapFormLookupEntity>() {
            @Override
            public DapFormLookupEntity call() {
                final Cursor _cursor = DBUtil.query(database, statement, false, null);
                try {
                    final DapFormLookupEntity _result;
                    // Only the first row is used, and no row gives null. Columns are read by
                    // position in SELECT order: 0 data, 1 type, 2 Id, 3 uid.
                    if (_cursor.moveToFirst()) {
                        final String _tmpData;
                        if (_cursor.isNull(0)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(0);
                        }
                        final String _tmpType;
                        if (_cursor.isNull(1)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(1);
                        }
                        final int _tmpId;
                        // id is read with getInt, so it is never null in the entity.
                        _tmpId = _cursor.getInt(2);
                        final String _tmpUid;
                        if (_cursor.isNull(3)) {
                            _tmpUid = null;
                        } else {
                            _tmpUid = _cursor.getString(3);
                        }
                        // The constructor takes id, type, data, uid, which is a different order
                        // from the SELECT list.
                        _result = new DapFormLookupEntity(_tmpId, _tmpType, _tmpData, _tmpUid);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The pooled query goes back only after the cursor is closed, whether the read
                    // succeeded or threw.
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object queryLookupHolders(final SupportSQLiteQuery query, Continuation<? super List<DapLookupHolder>> continuation) {
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<DapLookupHolder>>() {
            @Override
            public List<DapLookupHolder> call() {
                // The query comes from LookupDao's builders, so its columns vary; each column
                // below is found by name, and one that is absent yields -1.
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndex(_cursor, "value");
                    final int _cursorIndexOfAdditionalValue = CursorUtil.getColumnIndex(_cursor, "additionalValue");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "isActive");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
                    // Sized to the row count up front; an empty result gives an empty list, not
                    // null.
                    final List<DapLookupHolder> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DapLookupHolder _item;
                        final int _tmpId;
                        // Absent columns fall back to defaults: 0 for id and isActive, null for
                        // the strings. For example, getLookupHoldersByField selects neither type
                        // nor additionalValue, so both are null in its holders.
                        if (_cursorIndexOfId == -1) {
                            _tmpId = 0;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final String _tmpValue;
                        if (_cursorIndexOfValue == -1 || _cursor.isNull(_cursorIndexOfValue)) {
                            _tmpValue = null;
                        } else {
                            _tmpValue = _cursor.getString(_cursorIndexOfValue);
                        }
                        final String _tmpAdditionalValue;
                        if (_cursorIndexOfAdditionalValue == -1 || _cursor.isNull(_cursorIndexOfAdditionalValue)) {
                            _tmpAdditionalValue = null;
                        } else {
                            _tmpAdditionalValue = _cursor.getString(_cursorIndexOfAdditionalValue);
                        }
                        final int _tmpIsActive;
                        if (_cursorIndexOfIsActive == -1) {
                            _tmpIsActive = 0;
                        } else {
                            // getInt on the extracted flag gives 1 for a JSON true or 1, and 0 for
                            // false.
                            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
                        }
                        final String _tmpType;
                        if (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        _item = new DapLookupHolder(_tmpId, _tmpValue, _tmpAdditionalValue, _tmpIsActive, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the query object was built by the caller
                    // and, unlike findByIdAndType's pooled one, is not released.
                    _cursor.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object queryStrings(final SupportSQLiteQuery query, Continuation<? super List<String>> continuation) {
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<String>>() {
            @Override
            public List<String> call() {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // Maps column 0 of each row to one list entry and keeps NULLs as null entries,
                    // so the SELECT must put the wanted value first.
                    final List<String> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object queryFilteredStrings(final SupportSQLiteQuery query, Continuation<? super List<String>> continuation) {
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<String>>() {
            @Override
            public List<String> call() {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // Same mapping as queryStrings; getDataByField sends its queries here.
                    final List<String> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object queryTreeViewItem(final SupportSQLiteQuery query, Continuation<? super TreeViewItemData> continuation) {
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<TreeViewItemData>() {
            @Override
            public TreeViewItemData call() {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // These names must match the aliases in LookupDao.getTreeViewItem. Any that
                    // are not found give -1, and a default is used below.
                    final int _cursorIndexOfDepth = CursorUtil.getColumnIndex(_cursor, "Depth");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "Id");
                    final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "IsActive");
                    final int _cursorIndexOfIsActiveLookup = CursorUtil.getColumnIndex(_cursor, "IsActiveLookup");
                    final TreeViewItemData _result;
                    // Only the first row becomes the result, and no matching row gives null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpDepth;
                        if (_cursorIndexOfDepth == -1) {
                            _tmpDepth = 0;
                        } else {
                            _tmpDepth = _cursor.getInt(_cursorIndexOfDepth);
                        }
                        final String _tmpName;
                        if (_cursorIndexOfName == -1 || _cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        // Id, parentId and both active flags are read as text, so a JSON number 5
                        // arrives as "5" and a JSON true as "1". Only Depth is read as an int, and
                        // it defaults to 0 when absent.
                        final String _tmpId;
                        if (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpParentId;
                        if (_cursorIndexOfParentId == -1 || _cursor.isNull(_cursorIndexOfParentId)) {
                            _tmpParentId = null;
                        } else {
                            _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
                        }
                        final String _tmpIsActive;
                        if (_cursorIndexOfIsActive == -1 || _cursor.isNull(_cursorIndexOfIsActive)) {
                            _tmpIsActive = null;
                        } else {
                            _tmpIsActive = _cursor.getString(_cursorIndexOfIsActive);
                        }
                        final String _tmpIsActiveLookup;
                        if (_cursorIndexOfIsActiveLookup == -1 || _cursor.isNull(_cursorIndexOfIsActiveLookup)) {
                            _tmpIsActiveLookup = null;
                        } else {
                            _tmpIsActiveLookup = _cursor.getString(_cursorIndexOfIsActiveLookup);
                        }
                        _result = new TreeViewItemData(_tmpDepth, _tmpName, _tmpId, _tmpParentId, _tmpIsActive, _tmpIsActiveLookup);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object queryString(final SupportSQLiteQuery query, Continuation<? super String> continuation) {
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<String>() {
            @Override
            public String call() {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    final String _result;
                    // Returns column 0 of the first row. A missing row and a NULL field both give
                    // null, so the caller cannot tell the two apart.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getString(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }, continuation);
    }

}
