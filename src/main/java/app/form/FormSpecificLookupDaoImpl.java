/*
 * Implements FormSpecificLookupDao over the formSpecificLookup table with the columns FormUid,
 * LookUpUsed and DownloadCompleted. Writes are an INSERT OR REPLACE through an adapter and a
 * delete-all through a shared statement, each inside an explicit transaction. Each read binds a
 * form uid into a SELECT filtered on FormUid and maps only the first row, giving null when none
 * match. deleteByFormId runs a SELECT and returns the first matching row as an entity; it issues
 * no DELETE.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

/**
 * DAO over the formSpecificLookup table. Each method hands its work and the trailing Continuation argument
 * to CoroutinesRoom and returns whatever CoroutinesRoom gives back as an untyped Object.
 */
public final class FormSpecificLookupDaoImpl implements FormSpecificLookupDao {
  /**
   * Supplied by the caller; every statement in this class runs against it.
   */
  private final RoomDatabase database;

  /**
   * Built once and reused by every insertLookup call.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Room compiles this statement once and hands it out through acquire, so each acquire must be
   * paired with a release, as clearAll does.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public FormSpecificLookupDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // A row that clashes with an existing one on a unique or primary key replaces it, so when
        // FormUid is such a key, inserting again for the same form overwrites LookUpUsed and
        // DownloadCompleted.
        return "INSERT OR REPLACE INTO `formSpecificLookup` (`FormUid`,`LookUpUsed`,`DownloadCompleted`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        // The cast assumes only FormSpecificLookupEntity instances reach this adapter.
        bindEntity(statement, (FormSpecificLookupEntity) entity);
      }

      protected void bindEntity(final SupportSQLiteStatement statement, final FormSpecificLookupEntity entity) {
        if (entity.getFormUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFormUid());
        }
        if (entity.getLookUpUsed() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLookUpUsed());
        }
        // getIslookupDownloded fills the DownloadCompleted column, bound as a number with no null
        // branch; deleteByFormId reads that column back into the same field.
        statement.bindLong(3, entity.getIslookupDownloded());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM formSpecificLookup";
        return _query;
      }
    };
  }

  @Override
  public Object clearAll(final Continuation all) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The outer finally hands the statement back to deleteAllStatement even if the update or
        // database.endTransaction() throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            // Reached only when the delete did not throw. database.endTransaction() in the finally runs either
            // way.
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteAllStatement.release(_stmt);
        }
      }
    }, all);
  }

  @Override
  public Object insertLookup(final FormSpecificLookupEntity formSpecificLookupEntity,
      final Continuation lookup) {
    // Same transaction pattern as clearAll, without a shared statement; the adapter binds the
    // entity and runs the insert.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(formSpecificLookupEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, lookup);
  }

  @Override
  public Object findByFormId(final String formId, final Continuation continuation) {
    final String _sql = "SELECT DownloadCompleted  FROM formSpecificLookup WHERE FormUid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null formId binds NULL, and FormUid = NULL matches no row, so the result is null.
    if (formId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, formId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // Null comes back both when no row matches and when the first row's DownloadCompleted is
          // NULL, so the result alone cannot tell these apart; with several matches only the first
          // row counts.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // Column 0 is DownloadCompleted, the only column selected.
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
    }, continuation);
  }

  @Override
  public Object deleteByFormId(final String formId, final Continuation continuation) {
    // A null formId binds NULL and matches nothing, giving a null result.
    final String _sql = "SELECT *  FROM formSpecificLookup WHERE FormUid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (formId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, formId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<FormSpecificLookupEntity>() {
      @Override
      public FormSpecificLookupEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfFormUid = CursorUtil.getColumnIndexOrThrow(_cursor, "FormUid");
          final int _cursorIndexOfLookUpUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "LookUpUsed");
          // This column name feeds the entity's third constructor argument, the value insert binds
          // from getIslookupDownloded.
          final int _cursorIndexOfIslookupDownloded = CursorUtil.getColumnIndexOrThrow(_cursor, "DownloadCompleted");
          final FormSpecificLookupEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpFormUid;
            if (_cursor.isNull(_cursorIndexOfFormUid)) {
              _tmpFormUid = null;
            } else {
              _tmpFormUid = _cursor.getString(_cursorIndexOfFormUid);
            }
            final String _tmpLookUpUsed;
            if (_cursor.isNull(_cursorIndexOfLookUpUsed)) {
              _tmpLookUpUsed = null;
            } else {
              _tmpLookUpUsed = _cursor.getString(_cursorIndexOfLookUpUsed);
            }
            final int _tmpIslookupDownloded;
            // Read with getInt and no isNull check, matching the primitive int the constructor
            // takes.
            _tmpIslookupDownloded = _cursor.getInt(_cursorIndexOfIslookupDownloded);
            _result = new FormSpecificLookupEntity(_tmpFormUid,_tmpLookUpUsed,_tmpIslookupDownloded);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByKey(final String key, final Continuation continuation) {
    // Same FormUid filter as findByFormId, but selects LookUpUsed and returns it as a String.
    final String _sql = "SELECT LookUpUsed  FROM formSpecificLookup WHERE FormUid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            // As in findByFormId, null means either no matching row or a NULL LookUpUsed in the
            // first row.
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
          // Released in finally so the pooled query goes back even when the read throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Type converter classes this DAO needs handed in; always empty here.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
