/*
 * Implements BinaryOutboxDao on a Room database. Each method wraps its SQL work in a Callable and
 * hands it, with the caller's Continuation, to CoroutinesRoom.execute, returning whatever that
 * gives back. Writes go through two adapters built once in the constructor, an INSERT OR REPLACE
 * over all 21 columns and a DELETE matched on uid, each run inside an explicit transaction. Reads
 * acquire a RoomSQLiteQuery, bind arguments, then map cursor rows back into DapBinaryOutboxEntity
 * objects field by field. The one converters instance turns dates, upload status and action into
 * column values and back.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryOutboxStatus;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxConverters;
import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

/**
 * Holds no per-call state beyond the pooled queries each read acquires and releases, so one
 * instance can serve repeated calls.
 */
public final class BinaryOutboxDaoImpl extends BinaryOutboxDao {
  /**
   * Shared by the insert binding and both readers, so a value written through fromDate,
   * fromBinaryOutboxStatus or fromOutboxAction is read back through toDate, toBinaryOutboxStatus
   * or toOutboxAction on the same instance.
   */
  private final DapOutboxConverters converters = new DapOutboxConverters();

  /**
   * Supplied by the caller; every transaction, adapter and query in this class runs against it.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by every insert call instead of rebuilding the SQL
   * each time.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Matches rows by uid only; every other field of the entity handed to delete is ignored.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Only builds the two write adapters; no rows are read or written until a method runs.
   */
  public BinaryOutboxDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // The 21 placeholders map in order to the 21 listed columns, so bindEntity must bind index
        // n to the n-th column, and adding or moving a column means changing both. In SQLite, OR
        // REPLACE makes a row that clashes with an existing one on a unique or primary key replace
        // it rather than fail.
        return "INSERT OR REPLACE INTO `binary_outbox_entity` (`uid`,`fileInfoUid`,`type`,`formUid`,`parentUid`,`controlUid`,`name`,`userId`,`lastUploadDate`,`responseCode`,`errorMessage`,`uploadStatus`,`action`,`noOfSyncFailed`,`uName`,`uPass`,`locationId`,`authToken`,`isRepeaterAttachment`,`repeaterUid`,`repeaterPostion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        // Room passes entities as Object; the cast assumes only DapBinaryOutboxEntity instances
        // reach this adapter and throws ClassCastException otherwise.
        bindEntity(statement, (DapBinaryOutboxEntity) entity);
      }

      protected void bindEntity(final SupportSQLiteStatement statement,
          final DapBinaryOutboxEntity entity) {
        // Object-typed values bind SQL NULL when null instead of calling bindString with null; the
        // same check repeats for every nullable column below.
        if (entity.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUid());
        }
        if (entity.getFileInfoUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileInfoUid());
        }
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getType());
        }
        if (entity.getFormUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFormUid());
        }
        if (entity.getParentUid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getParentUid());
        }
        if (entity.getControlUid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getControlUid());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        // userId is read back as a primitive int and bound with no null branch; responseCode,
        // noOfSyncFailed and repeaterPostion below follow the same rule.
        statement.bindLong(8, entity.getUserId());
        // The Date becomes a Long through converters.fromDate, and a null result is stored as NULL
        // in lastUploadDate.
        final Long _tmp = converters.fromDate(entity.getLastUploadDate());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp);
        }
        statement.bindLong(10, entity.getResponseCode());
        if (entity.getErrorMessage() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getErrorMessage());
        }
        // The status is turned into a number by the converter and bound directly with bindLong,
        // with no null branch.
        statement.bindLong(12, converters.fromBinaryOutboxStatus(entity.getUploadStatus()));
        // The action converts to a String that may be null; that case stores NULL in the action
        // column.
        final String _tmp_1 = converters.fromOutboxAction(entity.getAction());
        if (_tmp_1 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_1);
        }
        statement.bindLong(14, entity.getNoOfSyncFailed());
        if (entity.getUName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getUName());
        }
        if (entity.getUPass() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getUPass());
        }
        // locationId is a Long object, so it may be null; getByLocationAndUser filters on this
        // column.
        if (entity.getLocationId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLocationId());
        }
        if (entity.getAuthToken() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getAuthToken());
        }
        // The boolean is stored as 1 or 0; both readers turn any non-zero value back into true.
        final int _tmp_2 = entity.isRepeaterAttachment() ? 1 : 0;
        statement.bindLong(19, _tmp_2);
        if (entity.getRepeaterUid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getRepeaterUid());
        }
        // The last placeholder; the count of bound indexes, 1 through 21, must equal the
        // placeholder count in createQuery.
        statement.bindLong(21, entity.getRepeaterPostion());
      }
    };
    // Binds only uid, so deleting an entity removes every row whose uid equals it, whatever its
    // other fields hold.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `binary_outbox_entity` WHERE `uid` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        bindEntity(statement, (DapBinaryOutboxEntity) entity);
      }

      protected void bindEntity(final SupportSQLiteStatement statement,
          final DapBinaryOutboxEntity entity) {
        // A null uid binds NULL, and since uid = NULL is never true in SQL, such an entity deletes
        // nothing.
        if (entity.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUid());
        }
      }
    };
  }

  // Type converter classes this DAO needs handed in; always empty here.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  /**
   * database.setTransactionSuccessful() is reached only if the adapter write did not throw, while database.endTransaction() runs in
   * every case. delete below follows the same order.
   */
  @Override
  public Object insert(final DapBinaryOutboxEntity dapBinaryOutboxEntity,
      final Continuation binaryOutboxEntity) {
    // The true flag marks the callable as a write for CoroutinesRoom; the Continuation resumes
    // with Unit once the transaction ends, or with the exception the insert threw.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(dapBinaryOutboxEntity);
          database.setTransactionSuccessful();
          // Unit is the value the suspended caller receives; the row itself is not returned.
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, binaryOutboxEntity);
  }

  @Override
  public Object delete(final DapBinaryOutboxEntity dapBinaryOutboxEntity,
      final Continuation binaryOutboxEntity) {
    // Same shape as insert, with the delete adapter doing the write inside the transaction.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns the number of rows removed, but the count is dropped and Unit is
          // returned, so deleting a uid that is not stored still completes normally.
          deleteAdapter.handle(dapBinaryOutboxEntity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, binaryOutboxEntity);
  }

  /**
   * Returns every row matching both location and user as a list that is empty, not null, when
   * nothing matches. The order is whatever SQLite yields, since the query has no ORDER BY.
   */
  @Override
  public Object getByLocationAndUser(final Long locationId, final int userId,
      final Continuation continuation) {
    final String _sql = "select * from binary_outbox_entity where locationId = ? and userId = ?";
    // Takes a pooled query sized for two arguments; the finally block below gives it back with
    // release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null locationId binds NULL, and because locationId = NULL is never true in SQL, such a
    // call returns an empty list even when rows store a null locationId.
    if (locationId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, locationId);
    }
    int _argIndex = 2;
    // userId is a primitive int, so it always binds as a number at index 2.
    _statement.bindLong(_argIndex, userId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a read, run without a wrapping transaction.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<DapBinaryOutboxEntity>>() {
      @Override
      public List<DapBinaryOutboxEntity> call() throws Exception {
        // Passing false for the copy flag means rows are read straight from this cursor while the
        // loop below runs.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws if
          // the select * result lacks a column the entity needs, so a missing column fails the
          // whole call rather than one row.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfFileInfoUid = CursorUtil.getColumnIndexOrThrow(_cursor, "fileInfoUid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFormUid = CursorUtil.getColumnIndexOrThrow(_cursor, "formUid");
          final int _cursorIndexOfParentUid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUid");
          final int _cursorIndexOfControlUid = CursorUtil.getColumnIndexOrThrow(_cursor, "controlUid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfLastUploadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUploadDate");
          final int _cursorIndexOfResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "responseCode");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfNoOfSyncFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfSyncFailed");
          final int _cursorIndexOfUName = CursorUtil.getColumnIndexOrThrow(_cursor, "uName");
          final int _cursorIndexOfUPass = CursorUtil.getColumnIndexOrThrow(_cursor, "uPass");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
          final int _cursorIndexOfIsRepeaterAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepeaterAttachment");
          final int _cursorIndexOfRepeaterUid = CursorUtil.getColumnIndexOrThrow(_cursor, "repeaterUid");
          final int _cursorIndexOfRepeaterPostion = CursorUtil.getColumnIndexOrThrow(_cursor, "repeaterPostion");
          // Sized from getCount so the list need not grow while filling; a count of zero still
          // gives an empty list.
          final List<DapBinaryOutboxEntity> _result = new ArrayList<DapBinaryOutboxEntity>(_cursor.getCount());
          // The cursor starts before the first row, so each pass maps exactly one row, and an
          // empty result skips the loop.
          while (_cursor.moveToNext()) {
            final DapBinaryOutboxEntity _item;
            final String _tmpUid;
            // Object-typed columns check isNull first so SQL NULL becomes Java null; the same
            // check repeats for each nullable column.
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final String _tmpFileInfoUid;
            if (_cursor.isNull(_cursorIndexOfFileInfoUid)) {
              _tmpFileInfoUid = null;
            } else {
              _tmpFileInfoUid = _cursor.getString(_cursorIndexOfFileInfoUid);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpFormUid;
            if (_cursor.isNull(_cursorIndexOfFormUid)) {
              _tmpFormUid = null;
            } else {
              _tmpFormUid = _cursor.getString(_cursorIndexOfFormUid);
            }
            final String _tmpParentUid;
            if (_cursor.isNull(_cursorIndexOfParentUid)) {
              _tmpParentUid = null;
            } else {
              _tmpParentUid = _cursor.getString(_cursorIndexOfParentUid);
            }
            final String _tmpControlUid;
            if (_cursor.isNull(_cursorIndexOfControlUid)) {
              _tmpControlUid = null;
            } else {
              _tmpControlUid = _cursor.getString(_cursorIndexOfControlUid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpUserId;
            // Read with getInt and no isNull check, matching the primitive int the entity
            // constructor takes.
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastUploadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastUploadDate);
            }
            final Date _tmpLastUploadDate;
            // toDate reverses the fromDate conversion used when binding; a NULL column reaches it
            // as null.
            _tmpLastUploadDate = converters.toDate(_tmp);
            final int _tmpResponseCode;
            _tmpResponseCode = _cursor.getInt(_cursorIndexOfResponseCode);
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final BinaryOutboxStatus _tmpUploadStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadStatus);
            // The stored number goes back through the converter with no null check, mirroring how
            // the status was bound.
            _tmpUploadStatus = converters.toBinaryOutboxStatus(_tmp_1);
            final OutboxAction _tmpAction;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAction);
            }
            // A NULL action column is handed to toOutboxAction as null.
            _tmpAction = converters.toOutboxAction(_tmp_2);
            final int _tmpNoOfSyncFailed;
            _tmpNoOfSyncFailed = _cursor.getInt(_cursorIndexOfNoOfSyncFailed);
            final String _tmpUName;
            if (_cursor.isNull(_cursorIndexOfUName)) {
              _tmpUName = null;
            } else {
              _tmpUName = _cursor.getString(_cursorIndexOfUName);
            }
            final String _tmpUPass;
            if (_cursor.isNull(_cursorIndexOfUPass)) {
              _tmpUPass = null;
            } else {
              _tmpUPass = _cursor.getString(_cursorIndexOfUPass);
            }
            final Long _tmpLocationId;
            if (_cursor.isNull(_cursorIndexOfLocationId)) {
              _tmpLocationId = null;
            } else {
              _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
            }
            final String _tmpAuthToken;
            if (_cursor.isNull(_cursorIndexOfAuthToken)) {
              _tmpAuthToken = null;
            } else {
              _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
            }
            final boolean _tmpIsRepeaterAttachment;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsRepeaterAttachment);
            // Any non-zero stored value reads as true, e.g. 1 becomes true and 0 becomes false.
            _tmpIsRepeaterAttachment = _tmp_3 != 0;
            final String _tmpRepeaterUid;
            if (_cursor.isNull(_cursorIndexOfRepeaterUid)) {
              _tmpRepeaterUid = null;
            } else {
              _tmpRepeaterUid = _cursor.getString(_cursorIndexOfRepeaterUid);
            }
            final int _tmpRepeaterPostion;
            _tmpRepeaterPostion = _cursor.getInt(_cursorIndexOfRepeaterPostion);
            // Arguments follow the same order as the insert's column list, so a new column must be
            // added to the constructor call here as well.
            _item = new DapBinaryOutboxEntity(_tmpUid,_tmpFileInfoUid,_tmpType,_tmpFormUid,_tmpParentUid,_tmpControlUid,_tmpName,_tmpUserId,_tmpLastUploadDate,_tmpResponseCode,_tmpErrorMessage,_tmpUploadStatus,_tmpAction,_tmpNoOfSyncFailed,_tmpUName,_tmpUPass,_tmpLocationId,_tmpAuthToken,_tmpIsRepeaterAttachment,_tmpRepeaterUid,_tmpRepeaterPostion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even when a lookup or mapping throws, so the cursor is closed and the pooled
          // query returned in every case; the statement must not be touched after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns only the first matching row, or null when none match; the other qualifying rows are
   * left for later calls.
   */
  @Override
  public Object getPendingUploads(
      final Continuation pendingUploads) {
    // Only rows with uploadStatus 1 or 5 qualify. Sorting on status puts every status-1 row before
    // any status-5 row, then the oldest lastUploadDate first; SQLite sorts NULL first in ascending
    // order. E.g. rows (5, t1), (1, t3), (1, NULL) order as (1, NULL), (1, t3), (5, t1), so (1,
    // NULL) is returned.
    final String _sql = "SELECT * FROM binary_outbox_entity WHERE uploadStatus IN (1,5) ORDER BY uploadStatus, lastUploadDate";
    // Zero arguments, since both status values are written into the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DapBinaryOutboxEntity>() {
      @Override
      public DapBinaryOutboxEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // The same by-name lookups as getByLocationAndUser, done even when the result is empty.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfFileInfoUid = CursorUtil.getColumnIndexOrThrow(_cursor, "fileInfoUid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFormUid = CursorUtil.getColumnIndexOrThrow(_cursor, "formUid");
          final int _cursorIndexOfParentUid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUid");
          final int _cursorIndexOfControlUid = CursorUtil.getColumnIndexOrThrow(_cursor, "controlUid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfLastUploadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUploadDate");
          final int _cursorIndexOfResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "responseCode");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfNoOfSyncFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfSyncFailed");
          final int _cursorIndexOfUName = CursorUtil.getColumnIndexOrThrow(_cursor, "uName");
          final int _cursorIndexOfUPass = CursorUtil.getColumnIndexOrThrow(_cursor, "uPass");
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
          final int _cursorIndexOfIsRepeaterAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepeaterAttachment");
          final int _cursorIndexOfRepeaterUid = CursorUtil.getColumnIndexOrThrow(_cursor, "repeaterUid");
          final int _cursorIndexOfRepeaterPostion = CursorUtil.getColumnIndexOrThrow(_cursor, "repeaterPostion");
          final DapBinaryOutboxEntity _result;
          // moveToFirst is false on an empty result, which yields null; when several rows match,
          // only the first in sort order is mapped.
          if (_cursor.moveToFirst()) {
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final String _tmpFileInfoUid;
            if (_cursor.isNull(_cursorIndexOfFileInfoUid)) {
              _tmpFileInfoUid = null;
            } else {
              _tmpFileInfoUid = _cursor.getString(_cursorIndexOfFileInfoUid);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpFormUid;
            if (_cursor.isNull(_cursorIndexOfFormUid)) {
              _tmpFormUid = null;
            } else {
              _tmpFormUid = _cursor.getString(_cursorIndexOfFormUid);
            }
            final String _tmpParentUid;
            if (_cursor.isNull(_cursorIndexOfParentUid)) {
              _tmpParentUid = null;
            } else {
              _tmpParentUid = _cursor.getString(_cursorIndexOfParentUid);
            }
            final String _tmpControlUid;
            if (_cursor.isNull(_cursorIndexOfControlUid)) {
              _tmpControlUid = null;
            } else {
              _tmpControlUid = _cursor.getString(_cursorIndexOfControlUid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final Date _tmpLastUploadDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastUploadDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastUploadDate);
            }
            // Same nullable Long to Date conversion as in the list query.
            _tmpLastUploadDate = converters.toDate(_tmp);
            final int _tmpResponseCode;
            _tmpResponseCode = _cursor.getInt(_cursorIndexOfResponseCode);
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final BinaryOutboxStatus _tmpUploadStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadStatus);
            // Status and action below are converted back exactly as in getByLocationAndUser.
            _tmpUploadStatus = converters.toBinaryOutboxStatus(_tmp_1);
            final OutboxAction _tmpAction;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAction);
            }
            _tmpAction = converters.toOutboxAction(_tmp_2);
            final int _tmpNoOfSyncFailed;
            _tmpNoOfSyncFailed = _cursor.getInt(_cursorIndexOfNoOfSyncFailed);
            final String _tmpUName;
            if (_cursor.isNull(_cursorIndexOfUName)) {
              _tmpUName = null;
            } else {
              _tmpUName = _cursor.getString(_cursorIndexOfUName);
            }
            final String _tmpUPass;
            if (_cursor.isNull(_cursorIndexOfUPass)) {
              _tmpUPass = null;
            } else {
              _tmpUPass = _cursor.getString(_cursorIndexOfUPass);
            }
            final Long _tmpLocationId;
            if (_cursor.isNull(_cursorIndexOfLocationId)) {
              _tmpLocationId = null;
            } else {
              _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
            }
            final String _tmpAuthToken;
            if (_cursor.isNull(_cursorIndexOfAuthToken)) {
              _tmpAuthToken = null;
            } else {
              _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
            }
            final boolean _tmpIsRepeaterAttachment;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsRepeaterAttachment);
            // Non-zero reads as true, as in the list query.
            _tmpIsRepeaterAttachment = _tmp_3 != 0;
            final String _tmpRepeaterUid;
            if (_cursor.isNull(_cursorIndexOfRepeaterUid)) {
              _tmpRepeaterUid = null;
            } else {
              _tmpRepeaterUid = _cursor.getString(_cursorIndexOfRepeaterUid);
            }
            final int _tmpRepeaterPostion;
            _tmpRepeaterPostion = _cursor.getInt(_cursorIndexOfRepeaterPostion);
            // Same constructor argument order as the list query and the insert column list.
            _result = new DapBinaryOutboxEntity(_tmpUid,_tmpFileInfoUid,_tmpType,_tmpFormUid,_tmpParentUid,_tmpControlUid,_tmpName,_tmpUserId,_tmpLastUploadDate,_tmpResponseCode,_tmpErrorMessage,_tmpUploadStatus,_tmpAction,_tmpNoOfSyncFailed,_tmpUName,_tmpUPass,_tmpLocationId,_tmpAuthToken,_tmpIsRepeaterAttachment,_tmpRepeaterUid,_tmpRepeaterPostion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Released in finally as in the list query, including on the null path.
          _cursor.close();
          _statement.release();
        }
      }
    }, pendingUploads);
  }
}
