package app.form;

import C5.d_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.DapLoggerEvent;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import t0.f_2;
import t0.s_2;

@SuppressWarnings("unchecked")
public final class EventLogDaoImpl implements EventLogDao {
	private final s_2 database;
	private final t0.k_2 insertionAdapter;
	private final t0.j_2 deletionAdapter;
	private final DapOutboxConverters outboxConverters;

	public EventLogDaoImpl(final s_2 database) {
		// createdDate is written through fromDate and read back through toDate. Both sides must
		// use the same converter, or dates will not round-trip.
		this.outboxConverters = new DapOutboxConverters();

		this.database = database;

		// Inserts an event, aborting on a conflicting row.
		this.insertionAdapter = new t0.k_2(database) {
			@Override
			protected String e() {
				// Unlike labels, a conflicting row is not replaced. SQLite aborts the statement
				// with a constraint error.
				String $ = "INSERT OR ABORT INTO `event_log` (`uid`,`createdDate`,`event`) VALUES (?,?,?)";
				return $;
			}

			@Override
			protected void i(w0.k_2 statement, Object value) {
				this.bindValues(statement, (DapLoggerEvent) value);
			}

			protected void bindValues(w0.k_2 statement, DapLoggerEvent entity) {
				if (entity.getUid() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, entity.getUid());
				}

				// If fromDate returns null, the date is stored as NULL.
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
		this.deletionAdapter = new t0.j_2(database) {
			@Override
			protected String e() {
				// Only the uid is matched, and the other fields of the event are ignored. A null
				// uid binds NULL, and "uid = NULL" matches no row in SQL.
				String $ = "DELETE FROM `event_log` WHERE `uid` = ?";
				return $;
			}

			@Override
			protected void i(w0.k_2 statement, Object value) {
				this.bindValues(statement, (DapLoggerEvent) value);
			}

			protected void bindValues(w0.k_2 statement, DapLoggerEvent entity) {
				if (entity.getUid() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, entity.getUid());
				}
			}
		};
	}

	static t0.k_2 getInsertionAdapter(EventLogDaoImpl eventLogDao) {
		return eventLogDao.insertionAdapter;
	}

	static s_2 getDatabase(EventLogDaoImpl eventLogDao) {
		return eventLogDao.database;
	}

	static t0.j_2 getDeletionAdapter(EventLogDaoImpl eventLogDao) {
		return eventLogDao.deletionAdapter;
	}

	static DapOutboxConverters getOutboxConverters(EventLogDaoImpl eventLogDao) {
		return eventLogDao.outboxConverters;
	}

	public static List emptyList() {
		return Collections.emptyList();
	}

	@Override
	public Object insert(final DapLoggerEvent event, d_2 continuation) {
		return f_2.b(
				this.database,
				true,
				new Callable<x5.z_2>() {
					@Override
					public x5.z_2 call() {
						EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).e();

						try {
							EventLogDaoImpl.getInsertionAdapter(EventLogDaoImpl.this).j(event);
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).E();
							x5.z_2 unit = x5.z_2.a;
							return unit;
						} finally {
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).i();
						}
					}
				},
				continuation);
	}

	@Override
	public Object delete(final DapLoggerEvent event, d_2 continuation) {
		return f_2.b(
				this.database,
				true,
				new Callable<x5.z_2>() {
					@Override
					public x5.z_2 call() {
						EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).e();

						try {
							EventLogDaoImpl.getDeletionAdapter(EventLogDaoImpl.this).j(event);
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).E();
							x5.z_2 unit = x5.z_2.a;
							return unit;
						} finally {
							EventLogDaoImpl.getDatabase(EventLogDaoImpl.this).i();
						}
					}
				},
				continuation);
	}

	@Override
	public Object getRecentEvents(d_2 continuation) {
		// Returns at most 100 rows, newest first. SQLite sorts NULL dates last under DESC. Rows
		// with equal dates come back in no fixed order.
		t0.w_2 queryStatement = t0.w_2.c("SELECT * FROM event_log ORDER BY createdDate DESC LIMIT 100", 0);
		CancellationSignal signal = u0.b_2.a();
		return f_2.a(
				EventLogDaoImpl.this.database,
				false,
				signal,
				new Callable<List<DapLoggerEvent>>() {
					@Override
					public List<DapLoggerEvent> call() {
						Cursor cursor = u0.b_2.c(
								EventLogDaoImpl.getDatabase(EventLogDaoImpl.this),
								queryStatement,
								false,
								null);

						List result;
						try {
							int uidColumnIndex = u0.a_2.d(cursor, "uid");
							int createdDateColumnIndex = u0.a_2.d(cursor, "createdDate");
							int eventColumnIndex = u0.a_2.d(cursor, "event");
							result = new ArrayList<>(cursor.getCount());

							while (cursor.moveToNext()) {
								String uid;
								if (cursor.isNull(uidColumnIndex)) {
									uid = null;
								} else {
									uid = cursor.getString(uidColumnIndex);
								}

								// getLong cannot report NULL, so isNull is checked first to keep a
								// missing date as null.
								Long dateValue;
								if (cursor.isNull(createdDateColumnIndex)) {
									dateValue = null;
								} else {
									dateValue = cursor.getLong(createdDateColumnIndex);
								}

								// toDate receives null for a missing date.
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
							// The cursor is closed and the query released even if reading a row
							// throws.
							cursor.close();
							queryStatement.f();
						}

						return result;
					}
				},
				continuation);
	}
}
