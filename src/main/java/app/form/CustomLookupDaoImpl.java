/*
 * Implements CustomLookupDao by running each operation through CoroutinesRoom.execute, so the
 * Continuation-taking methods suspend while the work runs on Room's executors. Writes pass true
 * for inTransaction and wrap their statement in beginTransaction, setTransactionSuccessful and
 * endTransaction, so a throw rolls the change back. Reads pass false plus a CancellationSignal and
 * map cursor columns onto entity objects by name. Single-row reads return null when nothing
 * matches. The constructor prepares a reusable insert adapter and delete statement bound to the
 * given database, and every method shares them.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quarivo.mobilepro.dap.store.entities.DapCustomLookup;
import com.quarivo.mobilepro.dap.store.entities.DapFormCustomLookupEntity;
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomLookupDaoImpl extends CustomLookupDao {
    private final RoomDatabase db;

    // Binds a DapCustomLookup to the six-column INSERT OR REPLACE and is reused across inserts.
    private final EntityInsertionAdapter<DapCustomLookup> __insertionAdapterOfDapCustomLookup;

    // Compiled DELETE shared between deleteAll calls; each acquire must be paired with a release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // The database is kept for every call, and the adapter and delete statement are created here
    // once per DAO instance rather than once per call.
    public CustomLookupDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfDapCustomLookup = new EntityInsertionAdapter<DapCustomLookup>(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes an insert that clashes with an existing row on a unique key
                // replace that row instead of failing, so inserting the same lookup again
                // overwrites it.
                return "INSERT OR REPLACE INTO `custom_lookups_2` (`uid`,`name`,`data`,`sortOrder`,`isActive`,`SourceUid`) VALUES (?,?,?,?,?,?)";
            }

            // Indices 1 to 6 follow the column list order in createQuery. Each nullable string is
            // bound as SQL NULL when absent rather than passed to bindString.
            @Override
            protected void bind(SupportSQLiteStatement stmt,
                    DapCustomLookup value) {
                if (value.getUid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUid());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getData() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getData());
                }
                if (value.getSortOrder() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSortOrder());
                }
                // The boolean is stored as 1 or 0, which is what the isActive=1 filters in
                // CustomLookupDao compare against.
                final int _tmp = value.isActive() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getSourceUid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSourceUid());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM custom_lookups_2";
                return _query;
            }
        };
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> arg0) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is acquired before the transaction and released in the
                // outer finally, so it goes back to the pool even if the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                try {
                    db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        // If this call is skipped because executeUpdateDelete threw,
                        // endTransaction rolls the delete back.
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, arg0);
    }

    @Override
    public Object deleteBySourceUids(Set<String> sourceUids,
            Continuation<? super Unit> arg0) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Builds one ? per element. For example, a set of three values gives delete from
                // custom_lookups_2 where SourceUid in (?,?,?). The statement is compiled on each
                // call because the placeholder count varies.
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("delete from custom_lookups_2 where SourceUid in (");
                final int _inputSize = sourceUids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
                int _argIndex = 1;
                // Binding follows the set's iteration order, which is enough because every ? plays
                // the same role. A null element is bound as NULL, which in SQL matches no row
                // through IN.
                for (String _item : sourceUids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, arg0);
    }

    @Override
    public Object insert(DapCustomLookup lookups, Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // Runs the prepared INSERT OR REPLACE; the surrounding transaction commits
                    // only after it returns normally.
                    __insertionAdapterOfDapCustomLookup.insert(lookups);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object queryFormLookups(SupportSQLiteQuery arg0, Continuation<? super List<DapFormCustomLookupEntity>> arg1) {
        final SupportSQLiteQuery _internalQuery = arg0;
        // The signal lets cancellation of the calling coroutine interrupt the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DapFormCustomLookupEntity>>() {
            @Override
            public List<DapFormCustomLookupEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _internalQuery, false, null);
                try {
                    // getColumnIndex returns -1 for a column the query did not select. This lets
                    // the same mapper serve every builder in CustomLookupDao, whatever subset of
                    // uid, type, value, additionalValue, isActive and SourceUid it aliases.
                    final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndex(_cursor, "value");
                    final int _cursorIndexOfAdditionalValue = CursorUtil.getColumnIndex(_cursor, "additionalValue");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "isActive");
                    final int _cursorIndexOfSourceUid = CursorUtil.getColumnIndex(_cursor, "SourceUid");
                    // Presized to the row count; rows are added in cursor order, which the
                    // builders fix with ORDER By ROWID.
                    final List<DapFormCustomLookupEntity> _result = new ArrayList<DapFormCustomLookupEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DapFormCustomLookupEntity _item;
                        final String _tmpUid;
                        // A column that is absent or NULL becomes a null field; the same rule
                        // applies to each string column below.
                        if (_cursorIndexOfUid == -1 || _cursor.isNull(_cursorIndexOfUid)) {
                            _tmpUid = null;
                        } else {
                            _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        }
                        final String _tmpType;
                        if (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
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
                        final boolean _tmpIsActive;
                        final int _tmp;
                        // A missing isActive column maps to false. When the column is present, any
                        // non-zero value, such as a JSON flag of 1 or a stored 1, maps to true.
                        if (_cursorIndexOfIsActive == -1) {
                            _tmpIsActive = false;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                            _tmpIsActive = _tmp != 0;
                        }
                        final String _tmpSourceUid;
                        if (_cursorIndexOfSourceUid == -1 || _cursor.isNull(_cursorIndexOfSourceUid)) {
                            _tmpSourceUid = null;
                        } else {
                            _tmpSourceUid = _cursor.getString(_cursorIndexOfSourceUid);
                        }
                        _item = new DapFormCustomLookupEntity(_tmpUid,_tmpType,_tmpValue,_tmpAdditionalValue,_tmpIsActive,_tmpSourceUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if building an entity throws.
                    _cursor.close();
                }
            }

        }, arg1);
    }

    @Override
    public Object queryTreeViewItem(SupportSQLiteQuery arg0, Continuation<? super TreeViewItemData> arg1) {
        final SupportSQLiteQuery _internalQuery = arg0;
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<TreeViewItemData>() {
            @Override
            public TreeViewItemData call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _internalQuery, false, null);
                try {
                    // Only the first row is read. With no row the result is null, and a missing
                    // Depth column gives 0.
                    final int _cursorIndexOfDepth = CursorUtil.getColumnIndex(_cursor, "Depth");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "Id");
                    final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "IsActive");
                    final int _cursorIndexOfIsActiveLookup = CursorUtil.getColumnIndex(_cursor, "IsActiveLookup");
                    final TreeViewItemData _result;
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
                        // IsActive and IsActiveLookup are read as strings, so an integer flag of 1
                        // arrives as "1".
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
                        _result = new TreeViewItemData(_tmpDepth,_tmpName,_tmpId,_tmpParentId,_tmpIsActive,_tmpIsActiveLookup);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

        }, arg1);
    }

    @Override
    public Object queryStrings(SupportSQLiteQuery arg0, Continuation<? super List<String>> arg1) {
        final SupportSQLiteQuery _internalQuery = arg0;
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Only column 0 is read, so this runner suits any query whose first selected
                // column holds the wanted text, such as SELECT data.
                final Cursor _cursor = DBUtil.query(db, _internalQuery, false, null);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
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

        }, arg1);
    }

    @Override
    public Object countByUid(String uid, Continuation<? super Integer> arg1) {
        final String _sql = "SELECT count() FROM custom_lookups_2 WHERE uid=?";
        // The pooled query is sized for one argument and bound now, before the coroutine starts.
        // The release in the callable's finally returns it to the pool only after the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }

        }, arg1);
    }

    @Override
    public Object getLookup(String uid, String name,
            Continuation<? super DapCustomLookup> arg2) {
        // SELECT * supplies every column, so getColumnIndexOrThrow finds them all. If the table
        // lacked one of them, it would raise an IllegalArgumentException instead of yielding null.
        final String _sql = "SELECT * FROM custom_lookups_2 WHERE uid=? and name=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<DapCustomLookup>() {
            @Override
            public DapCustomLookup call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
                    final int _cursorIndexOfSourceUid = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceUid");
                    final DapCustomLookup _result;
                    // Only the first matching row is mapped; no match returns null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpUid;
                        if (_cursor.isNull(_cursorIndexOfUid)) {
                            _tmpUid = null;
                        } else {
                            _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final String _tmpSortOrder;
                        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
                            _tmpSortOrder = null;
                        } else {
                            _tmpSortOrder = _cursor.getString(_cursorIndexOfSortOrder);
                        }
                        final boolean _tmpIsActive;
                        final int _tmp;
                        // isActive is read without a null check; the insert adapter in this class
                        // always binds 1 or 0 for it.
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        _tmpIsActive = _tmp != 0;
                        final String _tmpSourceUid;
                        if (_cursor.isNull(_cursorIndexOfSourceUid)) {
                            _tmpSourceUid = null;
                        } else {
                            _tmpSourceUid = _cursor.getString(_cursorIndexOfSourceUid);
                        }
                        _result = new DapCustomLookup(_tmpUid,_tmpName,_tmpData,_tmpSortOrder,_tmpIsActive,_tmpSourceUid);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }

        }, arg2);
    }

    @Override
    public Object getIsActive(String uid, String name,
            Continuation<? super Boolean> arg2) {
        final String _sql = "SELECT isActive FROM custom_lookups_2 WHERE uid=? and name=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Boolean _result;
                    // There are three outcomes: no matching row or a NULL value gives null, 0
                    // gives false, and any other integer gives true.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        if (_tmp == null) {
                            _result = null;
                        } else {
                            _result = _tmp != 0;
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }

        }, arg2);
    }

    @Override
    public Object countById(String id, Continuation<? super Integer> arg1) {
        // Counts matching rows in the lookups table by its id column, using the same pooled-query
        // and release pattern as countByUid.
        final String _sql = "SELECT count() FROM lookups WHERE id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }

        }, arg1);
    }

    // No type converters are needed by this DAO.
    public static List<Object> getRequiredConverters() {
        return Collections.emptyList();
    }
}
