package app.form;

import C5.d_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import t0.f_2;
import t0.s_2;

/**
 * DAO over the formSpecificLookup table. Each method hands its work and the trailing d_2 argument
 * to f_2 and returns whatever f_2 gives back as an untyped Object.
 */
public final class FormSpecificLookupDaoImpl implements FormSpecificLookupDao {
  private final s_2 database;

  private final t0.k_2 insertAdapter;

  private final t0.z_2 deleteAllStatement;

  public FormSpecificLookupDaoImpl(final s_2 database) {
    this.database = database;
    this.insertAdapter = new t0.k_2(database) {
      @Override
      protected String e() {
        // INSERT OR REPLACE means a uniqueness conflict replaces the existing row instead of
        // failing, so saving the same form again overwrites its lookup row.
        return "INSERT OR REPLACE INTO `formSpecificLookup` (`FormUid`,`LookUpUsed`,`DownloadCompleted`) VALUES (?,?,?)";
      }

      @Override
      protected void i(final w0.k_2 statement, final Object entity) {
        bindEntity(statement, (FormSpecificLookupEntity) entity);
      }

      // Parameter numbers follow the INSERT column list: 1 FormUid, 2 LookUpUsed, 3
      // DownloadCompleted. Null strings become SQL NULL, but the third value comes from a
      // primitive getter and is always bound as a number.
      protected void bindEntity(final w0.k_2 statement, final FormSpecificLookupEntity entity) {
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
        // The DownloadCompleted column is filled from getIslookupDownloded. deleteByFormId reads
        // it back into the same constructor slot, so both sides must change together.
        statement.bindLong(3, entity.getIslookupDownloded());
      }
    };
    this.deleteAllStatement = new t0.z_2(database) {
      @Override
      public String e() {
        // There is no WHERE clause, so every row is removed, whatever form it belongs to.
        final String _query = "DELETE FROM formSpecificLookup";
        return _query;
      }
    };
  }

  @Override
  public Object clearAll(final d_2 all) {
    return f_2.b(database, true, new Callable<x5.z_2>() {
      @Override
      public x5.z_2 call() throws Exception {
        // The outer finally hands the statement back to deleteAllStatement even if the update or
        // database.i() throws.
        final w0.k_2 _stmt = deleteAllStatement.b();
        try {
          database.e();
          try {
            _stmt.executeUpdateDelete();
            // Reached only when the delete did not throw. database.i() in the finally runs either
            // way.
            database.E();
            return x5.z_2.a;
          } finally {
            database.i();
          }
        } finally {
          deleteAllStatement.h(_stmt);
        }
      }
    }, all);
  }

  @Override
  public Object insertLookup(final FormSpecificLookupEntity formSpecificLookupEntity,
      final d_2 lookup) {
    return f_2.b(database, true, new Callable<x5.z_2>() {
      @Override
      public x5.z_2 call() throws Exception {
        database.e();
        try {
          insertAdapter.j(formSpecificLookupEntity);
          database.E();
          return x5.z_2.a;
        } finally {
          database.i();
        }
      }
    }, lookup);
  }

  /**
   * Returns DownloadCompleted of the first row whose FormUid matches. It returns null when no row
   * matches or the stored value is NULL. A null formId binds NULL, and `FormUid = NULL` is never
   * true in SQL, so that case also yields null.
   */
  @Override
  public Object findByFormId(final String formId, final d_2 continuation) {
    final String _sql = "SELECT DownloadCompleted  FROM formSpecificLookup WHERE FormUid=?";
    final t0.w_2 _statement = t0.w_2.c(_sql, 1);
    if (formId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, formId);
    }
    final CancellationSignal _cancellationSignal = u0.b_2.a();
    return f_2.a(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = u0.b_2.c(database, _statement, false, null);
        try {
          final Integer _result;
          // Only the first matching row is read. Further rows with the same FormUid are ignored.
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
          _statement.f();
        }
      }
    }, continuation);
  }

  /**
   * Reads the first row whose FormUid matches and returns it as an entity, or null when none
   * matches.
   */
  @Override
  public Object deleteByFormId(final String formId, final d_2 continuation) {
    final String _sql = "SELECT *  FROM formSpecificLookup WHERE FormUid=?";
    final t0.w_2 _statement = t0.w_2.c(_sql, 1);
    if (formId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, formId);
    }
    final CancellationSignal _cancellationSignal = u0.b_2.a();
    return f_2.a(database, false, _cancellationSignal, new Callable<FormSpecificLookupEntity>() {
      @Override
      public FormSpecificLookupEntity call() throws Exception {
        final Cursor _cursor = u0.b_2.c(database, _statement, false, null);
        try {
          final int _cursorIndexOfFormUid = u0.a_2.d(_cursor, "FormUid");
          final int _cursorIndexOfLookUpUsed = u0.a_2.d(_cursor, "LookUpUsed");
          final int _cursorIndexOfIslookupDownloded = u0.a_2.d(_cursor, "DownloadCompleted");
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
            _tmpIslookupDownloded = _cursor.getInt(_cursorIndexOfIslookupDownloded);
            _result = new FormSpecificLookupEntity(_tmpFormUid,_tmpLookUpUsed,_tmpIslookupDownloded);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.f();
        }
      }
    }, continuation);
  }

  /**
   * key is compared with FormUid. The method returns LookUpUsed of the first match, or null when
   * nothing matches or the value is NULL.
   */
  @Override
  public Object findByKey(final String key, final d_2 continuation) {
    final String _sql = "SELECT LookUpUsed  FROM formSpecificLookup WHERE FormUid=?";
    final t0.w_2 _statement = t0.w_2.c(_sql, 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    final CancellationSignal _cancellationSignal = u0.b_2.a();
    return f_2.a(database, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = u0.b_2.c(database, _statement, false, null);
        try {
          final String _result;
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
          _statement.f();
        }
      }
    }, continuation);
  }

  // Type converter classes this DAO needs handed in; always empty here.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
