/*
 * Persists logged events in the event_log table through Room: insert adds one row, delete removes
 * rows by uid, and getRecentEvents reads back at most the 100 newest. Each write is handed to
 * CoroutinesRoom.execute as a Callable that opens, marks and ends its own transaction, while the
 * read runs as a cancellable query. A single DapOutboxConverters instance turns createdDate into a
 * Long column value on the way in and back into a Date on the way out.
 */
package app.form;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.DapLoggerEvent;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxConverters;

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

@SuppressWarnings("unchecked")
public final class EventLogDaoImpl implements EventLogDao {
	private final RoomDatabase database;
	private final EntityInsertionAdapter insertionAdapter;
	private final EntityDeletionOrUpdateAdapter deletionAdapter;
	/**
	 * Shared by the insert binding (fromDate) and the read mapping (toDate), so both directions
	 * use the same Date/Long encoding.
	 */
	private final DapOutboxConverters outboxConverters;

	public EventLogDaoImpl(final RoomDatabase database) {
		this.outboxConverters = new DapOutboxConverters();

		this.database = database;

		// Inserts an event, aborting on a conflicting row.
		this.insertionAdapter = new EntityInsertionAdapter(database) {
			@Override
			protected String createQuery() {
				// OR ABORT makes a constraint conflict throw from the insert, so insert() skips
				// setTransactionSuccessful and the transaction rolls back.
				String $ = "INSERT OR ABORT INTO `event_log` (`uid`,`createdDate`,`event`) VALUES (?,?,?)";
				return $;
			}

			@Override
			protected void bind(SupportSQLiteStatement statement, Object value) {
				this.bindValues(statement, (DapLoggerEvent) value);
			}

			protected void bindValues(SupportSQLiteStatement statement, DapLoggerEvent entity) {
				// Parameters are 1-based and follow the column list order uid, createdDate, event;
				// null fields get bindNull rather than being passed to the typed binders.
				if (entity.getUid() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, entity.getUid());
				}

				// fromDate can yield null here, and a null Long must not be unboxed into bindLong,
				// which would throw NullPointerException.
				Long _tmp = EventLogDaoImpl.getOutboxConverters(EventLogDaoImpl.this).fromDate(entity.getCreatedDate());
				if (_tmp == null) {
					statement.bindNull(2);
				} else {
					statement.bindLong(2, _tmp);
				}

				if (entity.getEvent() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, entity.getEvent());
				}
			}
		};

		// Deletes an event by its uid.
		this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			protected String createQuery() {
				String $ = "DELETE FROM `event_log` WHERE `uid` = ?";
				return $;
			}

			@Override
			protected void bind(SupportSQLiteStatement statement, Object value) {
				this.bindValues(statement, (DapLoggerEvent) value);
			}

			protected void bindValues(SupportSQLiteStatement statement, DapLoggerEvent entity) {
				// Only uid is bound, so the other fields of the passed event play no part in
				// matching; a null uid binds NULL, and uid = NULL matches no row in SQL.
				if (entity.getUid() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, entity.getUid());
				}
			}
		};
	}

	/**
	 * Static accessors through which the anonymous inner classes read this instance's private
	 * fields.
	 */
	static EntityInsertionAdapter getInsertionAdapter(EventLogDaoImpl eventLogDao) {
		return eventLogDao.insertionAdapter;
	}

	static RoomDatabase getDatabase(EventLogDaoImpl eventLogDao) {
		return eventLogDao.database;
	}

	static EntityDeletionOrUpdateAdapter getDeletionAdapter(EventLogDaoImpl eventLogDao) {
		return eventLogDao.deletionAdapter;
	}

	static DapOutboxConverters getOutboxConverters(EventLogDaoImpl eventLogDao) {
		return eventLogDao.outboxConverters;
	}

	public static List emptyList() {
		return Collections.emptyList();
	}

	@Override
	public Object insert(final DapLoggerEvent event, Continuation continuation) {
		return CoroutinesRoom.execute(
				this.database,
				true,
				new Callable<Unit>() {
					@Override
					public Unit call() {
						// If the insert throws, the finally still calls endTransaction without
						// setTransactionSuccessful, so the row is not kept.
						EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).beginTransaction();

						try {
							EventLogDaoImpl.getInsertionAdapter(EventLogDaoImpl.this).insert(event);
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).setTransactionSuccessful();
							Unit unit = Unit.INSTANCE;
							return unit;
						} finally {
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).endTransaction();
						}
					}
				},
				continuation);
	}

	@Override
	public Object delete(final DapLoggerEvent event, Continuation continuation) {
		return CoroutinesRoom.execute(
				this.database,
				true,
				new Callable<Unit>() {
					@Override
					public Unit call() {
						EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).beginTransaction();

						try {
							// handle returns the number of rows deleted, which is dropped here, so
							// deleting an event whose uid is absent completes normally.
							EventLogDaoImpl.getDeletionAdapter(EventLogDaoImpl.this).handle(event);
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).setTransactionSuccessful();
							Unit unit = Unit.INSTANCE;
							return unit;
						} finally {
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).endTransaction();
						}
					}
				},
				continuation);
	}

	@Override
	public Object getRecentEvents(Continuation continuation) {
		// Newest first by createdDate, capped at 100 rows; in SQLite NULL sorts lowest, so rows
		// with no createdDate come last.
		RoomSQLiteQuery queryStatement = RoomSQLiteQuery.acquire("SELECT * FROM event_log ORDER BY createdDate DESC LIMIT 100", 0);
		// Lets cancelling the calling coroutine cancel the running query.
		CancellationSignal signal = DBUtil.createCancellationSignal();
		return CoroutinesRoom.execute(
				EventLogDaoImpl.this.database,
				false,
				signal,
				new Callable<List<DapLoggerEvent>>() {
					@Override
					public List<DapLoggerEvent> call() {
						Cursor cursor = DBUtil.query(
								EventLogDaoImpl.getDatabase(EventLogDaoImpl.this),
								queryStatement,
								false,
								null);

						List result;
						try {
							// Column indexes are looked up by name once before the loop and throw
							// if the result lacks a column.
							int uidColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
							int createdDateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdDate");
							int eventColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event");
							result = new ArrayList<>(cursor.getCount());

							while (cursor.moveToNext()) {
								String uid;
								if (cursor.isNull(uidColumnIndex)) {
									uid = null;
								} else {
									uid = cursor.getString(uidColumnIndex);
								}

								Long dateValue;
								if (cursor.isNull(createdDateColumnIndex)) {
									dateValue = null;
								} else {
									dateValue = cursor.getLong(createdDateColumnIndex);
								}

								Date createdDate = EventLogDaoImpl.getOutboxConverters(EventLogDaoImpl.this).toDate(dateValue);
								String eventName;
								if (cursor.isNull(eventColumnIndex)) {
									eventName = null;
								} else {
									eventName = cursor.getString(eventColumnIndex);
								}

								DapLoggerEvent entity = new DapLoggerEvent(uid, createdDate, eventName);
								result.add(entity);
							}
						} finally {
							// Closing the cursor and releasing the query happen even if mapping a
							// row throws; after release the query object goes back to Room's pool
							// and must not be touched.
							cursor.close();
							queryStatement.release();
						}

						return result;
					}
				},
				continuation);
	}
}
