/*
 * Stores and reads form records in a SQLite table named forms through Room, as the FormDao
 * implementation. The three write operations (insert-or-replace, delete by uid, delete every row)
 * are suspending calls handed to CoroutinesRoom.execute, and each runs in its own transaction.
 * findFormByName reads one row as a suspending call, while getForm and getAllForms read
 * synchronously on the caller's thread. Writes reuse statement holders built once in the
 * constructor, and each read acquires a RoomSQLiteQuery and releases it when done. Every read maps
 * the 22 columns to a DapForm field by field, and a shared DapFormConverters instance translates
 * user permissions and dates both ways.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapForm;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormConverters;
import com.quarivo.mobilepro.dap.store.entities.metadata.UserPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

/**
 * Every write goes through one of the three statement holders built in the constructor, and these
 * are kept for the life of the instance. Every read builds a query of its own, so reads share no
 * statement state with writes or with each other.
 */
public final class ApiClient implements FormDao {
    /**
     * Runs every statement and query, and also drives the begin, success and end transaction calls
     * in the write methods.
     */
    private final RoomDatabase __db;
    /**
     * Holds the INSERT OR REPLACE statement for a DapForm and binds all 22 of its fields.
     * insertForm reuses it on every call instead of preparing new SQL each time.
     */
    private final EntityInsertionAdapter<DapForm> __insertionAdapterOfDapForm;
    /**
     * The write side uses this one converter instance for userPermissions and the three dates, and
     * all three read methods use it too. The from* and to* methods must therefore stay inverses of
     * each other, or a form written by insertForm will not read back equal.
     */
    private final DapFormConverters __dapFormConverters = new DapFormConverters();
    /**
     * Statement with a single uid placeholder. deleteByUid must pair each acquire with a release
     * so the holder can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUid;
    /**
     * Statement with no placeholders, so deleteAll binds nothing before it runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Only creates the three holders. Room compiles the SQL text from each createQuery when the
     * statement is first acquired, not here, so this constructor does no database work.
     */
    public ApiClient(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDapForm = new EntityInsertionAdapter<DapForm>(__db) {
            @Override
            protected String createQuery() {
                // Because of OR REPLACE, a row that conflicts with a unique constraint on an
                // existing row is replaced, not rejected. Inserting a form that collides with a
                // stored one therefore overwrites the stored row. The column order here fixes
                // placeholder indexes 1 to 22 in bind. Adding a column means adding it here and
                // adding a bind at the matching index.
                return "INSERT OR REPLACE INTO `forms` (`uid`,`title`,`code`,`hash`,`listTitle`,`isReadonly`,`icon`,`iconType`,`userPermissions`,`createdBy`,`createdByUserName`,`createdByFullName`,`createdDate`,`updatedBy`,`updatedByUserName`,`updatedByFullName`,`updatedDate`,`deletedBy`,`deletedDate`,`naturalIndex`,`moduleId`,`IsSystemApp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds each field at the 1-based index of its column in the INSERT text. For example,
            // uid goes to 1, userPermissions to 9 and IsSystemApp to 22.
            @Override
            protected void bind(SupportSQLiteStatement statement, DapForm value) {
                // Each nullable text column follows the same pattern: bindNull when the getter
                // returns null, otherwise bindString. A null field is therefore stored as SQL
                // NULL, which the read methods turn back into null.
                if (value.getUid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUid());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                if (value.getCode() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCode());
                }
                if (value.getHash() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getHash());
                }
                if (value.getListTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getListTitle());
                }
                // The primitive boolean becomes an integer column: true binds 1 and false binds 0.
                // The read methods treat any non-zero value as true.
                final int _tmp = value.isReadonly() ? 1 : 0;
                statement.bindLong(6, _tmp);
                if (value.getIcon() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getIcon());
                }
                if (value.getIconType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getIconType());
                }
                // userPermissions is stored as text through the converter. When the converter
                // returns null, the column gets NULL.
                final String _tmp_1 = __dapFormConverters.fromUserPermissions(value.getUserPermissions());
                if (_tmp_1 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_1);
                }
                // createdBy is bound with bindLong and has no null branch. The read side uses
                // getInt into a primitive int, so this column is handled as always present.
                statement.bindLong(10, value.getCreatedBy());
                if (value.getCreatedByUserName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getCreatedByUserName());
                }
                if (value.getCreatedByFullName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getCreatedByFullName());
                }
                // Each date goes through fromDate to a Long. A null Long becomes NULL, and the
                // same steps repeat below for updatedDate and deletedDate.
                final Long _tmp_2 = __dapFormConverters.fromDate(value.getCreatedDate());
                if (_tmp_2 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_2);
                }
                // Unlike createdBy, updatedBy may be null, and a null is stored as NULL.
                if (value.getUpdatedBy() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getUpdatedBy());
                }
                if (value.getUpdatedByUserName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getUpdatedByUserName());
                }
                if (value.getUpdatedByFullName() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getUpdatedByFullName());
                }
                final Long _tmp_3 = __dapFormConverters.fromDate(value.getUpdatedDate());
                if (_tmp_3 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp_3);
                }
                if (value.getDeletedBy() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, value.getDeletedBy());
                }
                final Long _tmp_4 = __dapFormConverters.fromDate(value.getDeletedDate());
                if (_tmp_4 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, _tmp_4);
                }
                // naturalIndex may be NULL. getAllForms sorts on this column, and SQLite places
                // NULLs first in ascending order.
                if (value.getNaturalIndex() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, value.getNaturalIndex());
                }
                // moduleId may be NULL. getAllForms compares it with a literal, and a NULL never
                // matches that comparison, so such a row is left out of that list.
                if (value.getModuleId() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, value.getModuleId());
                }
                // IsSystemApp is a nullable Boolean with three states: null stays NULL, true
                // becomes 1 and false becomes 0. A row stored with NULL here never satisfies
                // getAllForms's IsSystemApp='0' condition, because comparing NULL yields no match.
                final Integer _tmp_5;
                if (value.getIsSystemApp() == null) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = value.getIsSystemApp() ? 1 : 0;
                }
                if (_tmp_5 == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, _tmp_5);
                }
            }
        };
        // Built once and reused by deleteByUid. The single ? receives the uid on each call.
        this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM forms WHERE uid=?";
                return _query;
            }
        };
        // deleteAll removes every row in the table, because the statement has no WHERE clause.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM forms";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces a single form. The call returns whatever CoroutinesRoom.execute returns for this
     * Callable.
     */
    @Override
    public Object insertForm(final DapForm form, Continuation $completion) {
        // The flag true makes Room run the Callable in its transaction context. The transaction
        // itself is begun inside call(), so the insert and its commit happen together.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Begins the transaction before the insert, so the write becomes visible only
                // after setTransactionSuccessful and endTransaction.
                __db.beginTransaction();
                try {
                    // If insert throws, __db.setTransactionSuccessful() is skipped, while __db.endTransaction() still runs in the finally
                    // block.
                    __insertionAdapterOfDapForm.insert(form);
                    // Without this mark, endTransaction would roll the insert back.
                    __db.setTransactionSuccessful();
                    // A suspend function with no result returns Unit, and Unit.INSTANCE is that
                    // value as seen from Java.
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Deletes the rows whose uid equals the argument. A null uid binds NULL, and uid=NULL is never
     * true in SQL, so a null argument deletes nothing. Callers get no row count, so a uid that
     * matches nothing completes without error.
     */
    @Override
    public Object deleteByUid(final String uid, Continuation $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Takes the shared compiled statement for this call. The outer finally below must
                // return it in every case, or later calls cannot reuse it.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUid.acquire();
                if (uid == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, uid);
                }
                // The nesting sets the order on every path: __db.endTransaction() runs first, and the statement
                // is handed back through release() only after that, even when the delete throws.
                try {
                    __db.beginTransaction();
                    try {
                        // executeUpdateDelete reports how many rows changed, but the count is
                        // dropped here. For example, deleting a missing uid and deleting one
                        // stored row both return Unit.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteByUid.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Same order as deleteByUid: __db.endTransaction() runs before release() returns the statement, on success and on
     * failure.
     */
    @Override
    public Object deleteAll(Continuation $completion) {
        // Empties the table in one statement inside one transaction. Either every row is gone or,
        // if the delete throws, the rollback leaves every row in place.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the try, so the release in the outer finally only runs for a
                // statement that was actually handed out.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * The name suggests a lookup by name, but the query matches on the uid column. The result is
     * the mapped DapForm, or null when no row has that uid. Like deleteByUid, a null uid binds
     * NULL and finds nothing.
     */
    @Override
    public Object findFormByName(final String uid, Continuation $completion) {
        // The query object is acquired and bound on the calling thread, before the Callable runs.
        // The finally inside call() is what returns it to Room.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM forms WHERE uid=?", 1);
        if (uid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uid);
        }
        // Created here and passed to CoroutinesRoom.execute together with the Callable.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The flag false means the read does not need Room's transaction context. The Callable's
        // result is what the suspending call resumes with.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DapForm>() {
            @Override
            public DapForm call() throws Exception {
                // With the copy flag false, the cursor comes straight from the database. It has to
                // be closed in the finally below.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
                    final int _cursorIndexOfListTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "listTitle");
                    final int _cursorIndexOfIsReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "isReadonly");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "iconType");
                    final int _cursorIndexOfUserPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "userPermissions");
                    final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
                    final int _cursorIndexOfCreatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserName");
                    final int _cursorIndexOfCreatedByFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByFullName");
                    final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
                    final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
                    final int _cursorIndexOfUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByUserName");
                    final int _cursorIndexOfUpdatedByFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByFullName");
                    final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
                    final int _cursorIndexOfDeletedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedBy");
                    final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedDate");
                    final int _cursorIndexOfNaturalIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "naturalIndex");
                    final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
                    final int _cursorIndexOfIsSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSystemApp");
                    // Assigned exactly once on each branch below. It is null when the cursor holds
                    // no row.
                    final DapForm _result;
                    // Only the first row is read. If several rows ever shared a uid, the rest
                    // would be ignored.
                    if (_cursor.moveToFirst()) {
                        final String _tmpUid;
                        // Checking isNull before getString keeps SQL NULL as Java null. The same
                        // check guards every nullable column below.
                        if (_cursor.isNull(_cursorIndexOfUid)) {
                            _tmpUid = null;
                        } else {
                            _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpCode;
                        if (_cursor.isNull(_cursorIndexOfCode)) {
                            _tmpCode = null;
                        } else {
                            _tmpCode = _cursor.getString(_cursorIndexOfCode);
                        }
                        final String _tmpHash;
                        if (_cursor.isNull(_cursorIndexOfHash)) {
                            _tmpHash = null;
                        } else {
                            _tmpHash = _cursor.getString(_cursorIndexOfHash);
                        }
                        final String _tmpListTitle;
                        if (_cursor.isNull(_cursorIndexOfListTitle)) {
                            _tmpListTitle = null;
                        } else {
                            _tmpListTitle = _cursor.getString(_cursorIndexOfListTitle);
                        }
                        final boolean _tmpIsReadonly;
                        final int _tmp;
                        // Read with getInt and no null check, then any non-zero value counts as
                        // true. For example, 1 gives true and 0 gives false.
                        _tmp = _cursor.getInt(_cursorIndexOfIsReadonly);
                        _tmpIsReadonly = _tmp != 0;
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        final String _tmpIconType;
                        if (_cursor.isNull(_cursorIndexOfIconType)) {
                            _tmpIconType = null;
                        } else {
                            _tmpIconType = _cursor.getString(_cursorIndexOfIconType);
                        }
                        // Named _tmp_1 to match the slot used for the raw permissions text in
                        // bind. A NULL column is passed on as null.
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUserPermissions)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfUserPermissions);
                        }
                        final UserPermissions _tmpUserPermissions;
                        // The converter is called even when the raw text is null, so its handling
                        // of null decides the field's value.
                        _tmpUserPermissions = __dapFormConverters.toUserPermissions(_tmp_1);
                        final int _tmpCreatedBy;
                        // Read into a primitive int, matching the bind side, which stores
                        // createdBy without a null branch.
                        _tmpCreatedBy = _cursor.getInt(_cursorIndexOfCreatedBy);
                        final String _tmpCreatedByUserName;
                        if (_cursor.isNull(_cursorIndexOfCreatedByUserName)) {
                            _tmpCreatedByUserName = null;
                        } else {
                            _tmpCreatedByUserName = _cursor.getString(_cursorIndexOfCreatedByUserName);
                        }
                        final String _tmpCreatedByFullName;
                        if (_cursor.isNull(_cursorIndexOfCreatedByFullName)) {
                            _tmpCreatedByFullName = null;
                        } else {
                            _tmpCreatedByFullName = _cursor.getString(_cursorIndexOfCreatedByFullName);
                        }
                        // Dates come back as Long. A NULL becomes a null Long, and toDate then
                        // gets that null rather than being skipped.
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
                        }
                        final Date _tmpCreatedDate;
                        _tmpCreatedDate = __dapFormConverters.toDate(_tmp_2);
                        // Boxed Integer, so a NULL updatedBy stays null. createdBy above is a
                        // primitive and has no such case.
                        final Integer _tmpUpdatedBy;
                        if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                            _tmpUpdatedBy = null;
                        } else {
                            _tmpUpdatedBy = _cursor.getInt(_cursorIndexOfUpdatedBy);
                        }
                        final String _tmpUpdatedByUserName;
                        if (_cursor.isNull(_cursorIndexOfUpdatedByUserName)) {
                            _tmpUpdatedByUserName = null;
                        } else {
                            _tmpUpdatedByUserName = _cursor.getString(_cursorIndexOfUpdatedByUserName);
                        }
                        final String _tmpUpdatedByFullName;
                        if (_cursor.isNull(_cursorIndexOfUpdatedByFullName)) {
                            _tmpUpdatedByFullName = null;
                        } else {
                            _tmpUpdatedByFullName = _cursor.getString(_cursorIndexOfUpdatedByFullName);
                        }
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                        }
                        final Date _tmpUpdatedDate;
                        _tmpUpdatedDate = __dapFormConverters.toDate(_tmp_3);
                        final Integer _tmpDeletedBy;
                        if (_cursor.isNull(_cursorIndexOfDeletedBy)) {
                            _tmpDeletedBy = null;
                        } else {
                            _tmpDeletedBy = _cursor.getInt(_cursorIndexOfDeletedBy);
                        }
                        final Long _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfDeletedDate)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getLong(_cursorIndexOfDeletedDate);
                        }
                        final Date _tmpDeletedDate;
                        _tmpDeletedDate = __dapFormConverters.toDate(_tmp_4);
                        final Integer _tmpNaturalIndex;
                        if (_cursor.isNull(_cursorIndexOfNaturalIndex)) {
                            _tmpNaturalIndex = null;
                        } else {
                            _tmpNaturalIndex = _cursor.getInt(_cursorIndexOfNaturalIndex);
                        }
                        final Integer _tmpModuleId;
                        if (_cursor.isNull(_cursorIndexOfModuleId)) {
                            _tmpModuleId = null;
                        } else {
                            _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
                        }
                        // Reverses the tri-state bind. NULL gives null, 0 gives false, and any
                        // other integer gives true.
                        final Boolean _tmpIsSystemApp;
                        final Integer _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfIsSystemApp)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getInt(_cursorIndexOfIsSystemApp);
                        }
                        if (_tmp_5 == null) {
                            _tmpIsSystemApp = null;
                        } else {
                            _tmpIsSystemApp = _tmp_5 != 0;
                        }
                        // Arguments are positional and follow the same order as the INSERT
                        // columns. Reordering or adding a DapForm constructor parameter means
                        // changing this call, the matching calls in getForm and getAllForms, and
                        // the bind order together.
                        _result = new DapForm(_tmpUid,_tmpTitle,_tmpCode,_tmpHash,_tmpListTitle,_tmpIsReadonly,_tmpIcon,_tmpIconType,_tmpUserPermissions,_tmpCreatedBy,_tmpCreatedByUserName,_tmpCreatedByFullName,_tmpCreatedDate,_tmpUpdatedBy,_tmpUpdatedByUserName,_tmpUpdatedByFullName,_tmpUpdatedDate,_tmpDeletedBy,_tmpDeletedDate,_tmpNaturalIndex,_tmpModuleId,_tmpIsSystemApp);
                    } else {
                        // No row with this uid: the suspending call resumes with null, so callers
                        // must handle a missing form.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before _statement.release() runs. Both run even when building
                    // the DapForm throws.
                    _cursor.close();
                    // Returns the query object to Room. It must not be used after this, which is
                    // why the query is acquired again on each call.
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Same lookup as findFormByName, but blocking: it runs on the caller's thread and returns
     * directly, without a Continuation. It returns null when no row has the uid, and a null uid
     * always yields null.
     */
    @Override
    public DapForm getForm(final String uid) {
        final String _sql = "SELECT * FROM forms WHERE uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The only placeholder is at index 1.
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // Room throws here if the caller is inside a suspending transaction. This blocking read
        // must be called outside such a coroutine transaction.
        __db.assertNotSuspendingTransaction();
        final DapForm _result;
        // Runs the query at once on the current thread. The try that follows ensures the cursor is
        // closed and the query released.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same name-based column lookup as findFormByName. Any column rename has to be applied
            // in all three read methods.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfListTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "listTitle");
            final int _cursorIndexOfIsReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "isReadonly");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "iconType");
            final int _cursorIndexOfUserPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "userPermissions");
            final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
            final int _cursorIndexOfCreatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserName");
            final int _cursorIndexOfCreatedByFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByFullName");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
            final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
            final int _cursorIndexOfUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByUserName");
            final int _cursorIndexOfUpdatedByFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByFullName");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
            final int _cursorIndexOfDeletedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedBy");
            final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedDate");
            final int _cursorIndexOfNaturalIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "naturalIndex");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
            final int _cursorIndexOfIsSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSystemApp");
            // Only the first row is mapped. Every field below mirrors findFormByName, including
            // the non-zero rule for isReadonly and the three states of IsSystemApp.
            if (_cursor.moveToFirst()) {
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                } else {
                    _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpCode;
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _tmpCode = null;
                } else {
                    _tmpCode = _cursor.getString(_cursorIndexOfCode);
                }
                final String _tmpHash;
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _tmpHash = null;
                } else {
                    _tmpHash = _cursor.getString(_cursorIndexOfHash);
                }
                final String _tmpListTitle;
                if (_cursor.isNull(_cursorIndexOfListTitle)) {
                    _tmpListTitle = null;
                } else {
                    _tmpListTitle = _cursor.getString(_cursorIndexOfListTitle);
                }
                final boolean _tmpIsReadonly;
                final int _tmp;
                // isReadonly has no null branch. getInt's value is compared with zero, so only
                // zero gives false.
                _tmp = _cursor.getInt(_cursorIndexOfIsReadonly);
                _tmpIsReadonly = _tmp != 0;
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpIconType;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmpIconType = null;
                } else {
                    _tmpIconType = _cursor.getString(_cursorIndexOfIconType);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUserPermissions)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfUserPermissions);
                }
                final UserPermissions _tmpUserPermissions;
                // The converter again receives the raw text, null included.
                _tmpUserPermissions = __dapFormConverters.toUserPermissions(_tmp_1);
                final int _tmpCreatedBy;
                _tmpCreatedBy = _cursor.getInt(_cursorIndexOfCreatedBy);
                final String _tmpCreatedByUserName;
                if (_cursor.isNull(_cursorIndexOfCreatedByUserName)) {
                    _tmpCreatedByUserName = null;
                } else {
                    _tmpCreatedByUserName = _cursor.getString(_cursorIndexOfCreatedByUserName);
                }
                final String _tmpCreatedByFullName;
                if (_cursor.isNull(_cursorIndexOfCreatedByFullName)) {
                    _tmpCreatedByFullName = null;
                } else {
                    _tmpCreatedByFullName = _cursor.getString(_cursorIndexOfCreatedByFullName);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
                }
                final Date _tmpCreatedDate;
                _tmpCreatedDate = __dapFormConverters.toDate(_tmp_2);
                final Integer _tmpUpdatedBy;
                if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                    _tmpUpdatedBy = null;
                } else {
                    _tmpUpdatedBy = _cursor.getInt(_cursorIndexOfUpdatedBy);
                }
                final String _tmpUpdatedByUserName;
                if (_cursor.isNull(_cursorIndexOfUpdatedByUserName)) {
                    _tmpUpdatedByUserName = null;
                } else {
                    _tmpUpdatedByUserName = _cursor.getString(_cursorIndexOfUpdatedByUserName);
                }
                final String _tmpUpdatedByFullName;
                if (_cursor.isNull(_cursorIndexOfUpdatedByFullName)) {
                    _tmpUpdatedByFullName = null;
                } else {
                    _tmpUpdatedByFullName = _cursor.getString(_cursorIndexOfUpdatedByFullName);
                }
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                final Date _tmpUpdatedDate;
                _tmpUpdatedDate = __dapFormConverters.toDate(_tmp_3);
                final Integer _tmpDeletedBy;
                if (_cursor.isNull(_cursorIndexOfDeletedBy)) {
                    _tmpDeletedBy = null;
                } else {
                    _tmpDeletedBy = _cursor.getInt(_cursorIndexOfDeletedBy);
                }
                final Long _tmp_4;
                if (_cursor.isNull(_cursorIndexOfDeletedDate)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getLong(_cursorIndexOfDeletedDate);
                }
                final Date _tmpDeletedDate;
                // deletedDate is read the same way as the other two dates, through toDate on a
                // possibly null Long.
                _tmpDeletedDate = __dapFormConverters.toDate(_tmp_4);
                final Integer _tmpNaturalIndex;
                if (_cursor.isNull(_cursorIndexOfNaturalIndex)) {
                    _tmpNaturalIndex = null;
                } else {
                    _tmpNaturalIndex = _cursor.getInt(_cursorIndexOfNaturalIndex);
                }
                final Integer _tmpModuleId;
                if (_cursor.isNull(_cursorIndexOfModuleId)) {
                    _tmpModuleId = null;
                } else {
                    _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
                }
                final Boolean _tmpIsSystemApp;
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfIsSystemApp)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfIsSystemApp);
                }
                if (_tmp_5 == null) {
                    _tmpIsSystemApp = null;
                } else {
                    // For example, a stored 1 gives true, 0 gives false, and NULL was already
                    // turned into null above.
                    _tmpIsSystemApp = _tmp_5 != 0;
                }
                _result = new DapForm(_tmpUid,_tmpTitle,_tmpCode,_tmpHash,_tmpListTitle,_tmpIsReadonly,_tmpIcon,_tmpIconType,_tmpUserPermissions,_tmpCreatedBy,_tmpCreatedByUserName,_tmpCreatedByFullName,_tmpCreatedDate,_tmpUpdatedBy,_tmpUpdatedByUserName,_tmpUpdatedByFullName,_tmpUpdatedDate,_tmpDeletedBy,_tmpDeletedDate,_tmpNaturalIndex,_tmpModuleId,_tmpIsSystemApp);
            } else {
                // No match for the uid: the method returns null, not an exception.
                _result = null;
            }
        } finally {
            // The cursor is closed before the query is released, on success and when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * Returns, in ascending naturalIndex order, every row whose moduleId equals the literal in the
     * SQL and whose IsSystemApp compares equal to '0'. Rows with NULL in either column are left
     * out. Among those kept, rows with NULL naturalIndex come first. For example, indexes 3, NULL
     * and 1 come back in the order NULL, 1, 3.
     */
    @Override
    public List<DapForm> getAllForms() {
        // Both filter values are literals in the SQL text rather than parameters, so changing the
        // filter means editing this string.
        final String _sql = "SELECT * FROM forms WHERE moduleId = 75 and IsSystemApp='0' ORDER BY naturalIndex";
        // Zero bind arguments, because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Same rule as getForm: this blocking read must not run inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final List<DapForm> _result;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfListTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "listTitle");
            final int _cursorIndexOfIsReadonly = CursorUtil.getColumnIndexOrThrow(_cursor, "isReadonly");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "iconType");
            final int _cursorIndexOfUserPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "userPermissions");
            final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
            final int _cursorIndexOfCreatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserName");
            final int _cursorIndexOfCreatedByFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByFullName");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
            final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
            final int _cursorIndexOfUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByUserName");
            final int _cursorIndexOfUpdatedByFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByFullName");
            final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
            final int _cursorIndexOfDeletedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedBy");
            final int _cursorIndexOfDeletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedDate");
            final int _cursorIndexOfNaturalIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "naturalIndex");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
            final int _cursorIndexOfIsSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSystemApp");
            // Sized from the cursor's row count. With no matching rows the method returns an empty
            // list, never null.
            _result = new ArrayList<DapForm>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and stops
            // after the last.
            while (_cursor.moveToNext()) {
                final DapForm _item;
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                } else {
                    _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpCode;
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _tmpCode = null;
                } else {
                    _tmpCode = _cursor.getString(_cursorIndexOfCode);
                }
                final String _tmpHash;
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _tmpHash = null;
                } else {
                    _tmpHash = _cursor.getString(_cursorIndexOfHash);
                }
                final String _tmpListTitle;
                if (_cursor.isNull(_cursorIndexOfListTitle)) {
                    _tmpListTitle = null;
                } else {
                    _tmpListTitle = _cursor.getString(_cursorIndexOfListTitle);
                }
                // isReadonly is rebuilt per row with the same non-zero rule as the single-row
                // reads.
                final boolean _tmpIsReadonly;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsReadonly);
                _tmpIsReadonly = _tmp != 0;
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpIconType;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmpIconType = null;
                } else {
                    _tmpIconType = _cursor.getString(_cursorIndexOfIconType);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUserPermissions)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfUserPermissions);
                }
                final UserPermissions _tmpUserPermissions;
                // The permissions converter runs once per row, so its cost grows with the number
                // of forms returned.
                _tmpUserPermissions = __dapFormConverters.toUserPermissions(_tmp_1);
                final int _tmpCreatedBy;
                _tmpCreatedBy = _cursor.getInt(_cursorIndexOfCreatedBy);
                final String _tmpCreatedByUserName;
                if (_cursor.isNull(_cursorIndexOfCreatedByUserName)) {
                    _tmpCreatedByUserName = null;
                } else {
                    _tmpCreatedByUserName = _cursor.getString(_cursorIndexOfCreatedByUserName);
                }
                final String _tmpCreatedByFullName;
                if (_cursor.isNull(_cursorIndexOfCreatedByFullName)) {
                    _tmpCreatedByFullName = null;
                } else {
                    _tmpCreatedByFullName = _cursor.getString(_cursorIndexOfCreatedByFullName);
                }
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
                }
                final Date _tmpCreatedDate;
                _tmpCreatedDate = __dapFormConverters.toDate(_tmp_2);
                final Integer _tmpUpdatedBy;
                if (_cursor.isNull(_cursorIndexOfUpdatedBy)) {
                    _tmpUpdatedBy = null;
                } else {
                    _tmpUpdatedBy = _cursor.getInt(_cursorIndexOfUpdatedBy);
                }
                final String _tmpUpdatedByUserName;
                if (_cursor.isNull(_cursorIndexOfUpdatedByUserName)) {
                    _tmpUpdatedByUserName = null;
                } else {
                    _tmpUpdatedByUserName = _cursor.getString(_cursorIndexOfUpdatedByUserName);
                }
                final String _tmpUpdatedByFullName;
                if (_cursor.isNull(_cursorIndexOfUpdatedByFullName)) {
                    _tmpUpdatedByFullName = null;
                } else {
                    _tmpUpdatedByFullName = _cursor.getString(_cursorIndexOfUpdatedByFullName);
                }
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfUpdatedDate)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfUpdatedDate);
                }
                final Date _tmpUpdatedDate;
                _tmpUpdatedDate = __dapFormConverters.toDate(_tmp_3);
                final Integer _tmpDeletedBy;
                if (_cursor.isNull(_cursorIndexOfDeletedBy)) {
                    _tmpDeletedBy = null;
                } else {
                    _tmpDeletedBy = _cursor.getInt(_cursorIndexOfDeletedBy);
                }
                final Long _tmp_4;
                if (_cursor.isNull(_cursorIndexOfDeletedDate)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getLong(_cursorIndexOfDeletedDate);
                }
                final Date _tmpDeletedDate;
                _tmpDeletedDate = __dapFormConverters.toDate(_tmp_4);
                final Integer _tmpNaturalIndex;
                if (_cursor.isNull(_cursorIndexOfNaturalIndex)) {
                    _tmpNaturalIndex = null;
                } else {
                    _tmpNaturalIndex = _cursor.getInt(_cursorIndexOfNaturalIndex);
                }
                final Integer _tmpModuleId;
                if (_cursor.isNull(_cursorIndexOfModuleId)) {
                    _tmpModuleId = null;
                } else {
                    _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
                }
                // Rows reaching this point passed the IsSystemApp='0' filter. Still, the mapping
                // keeps the general three-state conversion used elsewhere.
                final Boolean _tmpIsSystemApp;
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfIsSystemApp)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfIsSystemApp);
                }
                if (_tmp_5 == null) {
                    _tmpIsSystemApp = null;
                } else {
                    _tmpIsSystemApp = _tmp_5 != 0;
                }
                // Built with the same positional argument order as the single-row readers.
                _item = new DapForm(_tmpUid,_tmpTitle,_tmpCode,_tmpHash,_tmpListTitle,_tmpIsReadonly,_tmpIcon,_tmpIconType,_tmpUserPermissions,_tmpCreatedBy,_tmpCreatedByUserName,_tmpCreatedByFullName,_tmpCreatedDate,_tmpUpdatedBy,_tmpUpdatedByUserName,_tmpUpdatedByFullName,_tmpUpdatedDate,_tmpDeletedBy,_tmpDeletedDate,_tmpNaturalIndex,_tmpModuleId,_tmpIsSystemApp);
                // Items are appended in cursor order, so the list keeps the ORDER BY naturalIndex
                // ordering.
                _result.add(_item);
            }
        } finally {
            // Runs after the loop ends or if any row's mapping throws. In both cases the cursor is
            // closed and the query returned before the list, or the exception, leaves the method.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * Returns Collections.emptyList(), an immutable shared empty list. Calling add on it throws
     * UnsupportedOperationException, so callers that need to fill a list must copy it first.
     */
    public static List<Object> emptyList() {
        return Collections.emptyList();
    }
}
