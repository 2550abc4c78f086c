/*
 * Keeps key/label pairs in the labels table through Room: saveLabel writes one pair, clearAll
 * deletes every row, and loadAll reads all rows back. Writes are passed to CoroutinesRoom.execute
 * with the transaction flag set, the read is a cancellable query, and the anonymous callables
 * reach the private fields through static accessors. loadAll has no ORDER BY, so the list order is
 * whatever SQLite returns.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.DapLabelEntity;

import java.util.ArrayList;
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
 * Each write runs beginTransaction(), then the statement, then setTransactionSuccessful(), with endTransaction() in a finally. So endTransaction() always runs,
 * and setTransactionSuccessful() is reached only if the statement did not throw.
 */
@SuppressWarnings("unchecked")
public final class LabelDaoImpl implements LabelDao {
	private final RoomDatabase database;
	private final EntityInsertionAdapter insertionAdapter;
	/**
	 * One compiled DELETE reused across calls; each acquire must be paired with a release, which
	 * clearAll does in its outer finally.
	 */
	private final SharedSQLiteStatement clearStatement;

	public LabelDaoImpl(final RoomDatabase __db) {
		this.database = __db;

		// Inserts a label, replacing any row with the same key.
		this.insertionAdapter = new EntityInsertionAdapter(__db) {
			@Override
			protected String createQuery() {
				// OR REPLACE makes a conflict delete the old row and insert the new one, so
				// saveLabel does not throw on a repeated key, unlike an OR ABORT insert.
				return "INSERT OR REPLACE INTO `labels` (`key`,`label`) VALUES (?,?)";
			}

			@Override
			protected void bind(SupportSQLiteStatement statement, Object value) {
				bindValues(statement, (DapLabelEntity) value);
			}

			protected void bindValues(SupportSQLiteStatement statement, DapLabelEntity entity) {
				// Parameters are 1-based in column-list order key, label; a null field is bound as
				// SQL NULL instead of being passed to bindString.
				if (entity.getKey() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, entity.getKey());
				}

				if (entity.getLabel() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.getLabel());
				}
			}
		};

		// Deletes every label.
		this.clearStatement = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				String $ = "DELETE FROM labels";
				return $;
			}
		};
	}

	static SharedSQLiteStatement getClearStatement(LabelDaoImpl labelDao) {
		return labelDao.clearStatement;
	}

	static RoomDatabase getDatabase(LabelDaoImpl labelDao) {
		return labelDao.database;
	}

	static EntityInsertionAdapter getInsertionAdapter(LabelDaoImpl labelDao) {
		return labelDao.insertionAdapter;
	}

	/**
	 * Returns the shared immutable empty list from Collections, so callers cannot add to it.
	 */
	public static List emptyList() {
		return Collections.emptyList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clearAll(Continuation continuation) {
		return CoroutinesRoom.execute(
				this.database,
				true,
				new Callable<Unit>() {
					@Override
					public Unit call() {
						// The statement is taken before beginTransaction() and handed back in the outer finally,
						// even if beginTransaction() or the delete throws.
						SupportSQLiteStatement _stmt = getClearStatement(LabelDaoImpl.this).acquire();

						try {
							getDatabase(LabelDaoImpl.this).beginTransaction();

							try {
								// The deleted-row count is dropped, so clearing an empty table
								// completes normally.
								_stmt.executeUpdateDelete();
								getDatabase(LabelDaoImpl.this).setTransactionSuccessful();
								Unit unit = Unit.INSTANCE;
								return unit;
							} finally {
								getDatabase(LabelDaoImpl.this).endTransaction();
							}
						} finally {
							getClearStatement(LabelDaoImpl.this).release(_stmt);
						}
					}
				}, continuation);
	}

	@Override
	public Object loadAll(Continuation continuation) {
		// The query takes no arguments and is built per call. release() releases it after the cursor
		// closes.
		RoomSQLiteQuery queryStatement = RoomSQLiteQuery.acquire("SELECT * from labels", 0);
		// Lets cancelling the calling coroutine cancel the running query.
		CancellationSignal signal = DBUtil.createCancellationSignal();
		return CoroutinesRoom.execute(
				LabelDaoImpl.this.database,
				false,
				signal,
				new Callable<List<DapLabelEntity>>() {
					@Override
					public List<DapLabelEntity> call() {
						Cursor cursor = DBUtil.query(
								LabelDaoImpl.getDatabase(LabelDaoImpl.this),
								queryStatement,
								false,
								null);

						List result;
						try {
							// Indexes are found by name once before the loop and throw if a column
							// is missing from the result.
							int keyColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
							int labelColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
							// Sized to the row count up front; an empty table gives an empty,
							// mutable list rather than null.
							result = new ArrayList<>(cursor.getCount());

							while (cursor.moveToNext()) {
								String key;
								if (cursor.isNull(keyColumnIndex)) {
									key = null;
								} else {
									key = cursor.getString(keyColumnIndex);
								}

								String label;
								if (cursor.isNull(labelColumnIndex)) {
									label = null;
								} else {
									label = cursor.getString(labelColumnIndex);
								}

								// Either field may be null, mirroring a NULL column value.
								DapLabelEntity entity = new DapLabelEntity(key, label);
								result.add(entity);
							}
						} finally {
							// Runs even if mapping a row throws, so the cursor never outlives the
							// call.
							cursor.close();
							queryStatement.release();
						}

						return result;
					}
				},
				continuation);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object saveLabel(DapLabelEntity entity, Continuation continuation) {
		return CoroutinesRoom.execute(
				LabelDaoImpl.this.database,
				true,
				new Callable<Unit>() {
					@Override
					public Unit call() {
						// Same transaction bracket as clearAll, but with no shared statement to
						// release, since the insertion adapter acquires and releases its own.
						getDatabase(LabelDaoImpl.this).beginTransaction();

						try {
							getInsertionAdapter(LabelDaoImpl.this).insert(entity);
							getDatabase(LabelDaoImpl.this).setTransactionSuccessful();
							Unit unit = Unit.INSTANCE;
							return unit;
						} finally {
							getDatabase(LabelDaoImpl.this).endTransaction();
						}
					}
				},
				continuation);
	}
}
