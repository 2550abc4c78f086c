package app.form;

import C5.d_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.dap.store.entities.DapLabelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import t0.f_2;
import t0.s_2;

/**
 * Each write runs e(), then the statement, then E(), with i() in a finally. So i() always runs,
 * and E() is reached only if the statement did not throw.
 */
@SuppressWarnings("unchecked")
public final class LabelDaoImpl implements LabelDao {
	private final s_2 database;
	private final t0.k_2 insertionAdapter;
	private final t0.z_2 clearStatement;

	public LabelDaoImpl(final s_2 __db) {
		this.database = __db;

		// Inserts a label, replacing any row with the same key.
		this.insertionAdapter = new t0.k_2(__db) {
			@Override
			protected String e() {
				// A label whose key already exists replaces the stored row.
				return "INSERT OR REPLACE INTO `labels` (`key`,`label`) VALUES (?,?)";
			}

			@Override
			protected void i(w0.k_2 statement, Object value) {
				bindValues(statement, (DapLabelEntity) value);
			}

			// Bind positions 1 and 2 follow the column order in the SQL above. A null field is
			// bound as NULL instead of going to bindString.
			protected void bindValues(w0.k_2 statement, DapLabelEntity entity) {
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
		this.clearStatement = new t0.z_2(__db) {
			@Override
			public String e() {
				String $ = "DELETE FROM labels";
				return $;
			}
		};
	}

	static t0.z_2 getClearStatement(LabelDaoImpl labelDao) {
		return labelDao.clearStatement;
	}

	static s_2 getDatabase(LabelDaoImpl labelDao) {
		return labelDao.database;
	}

	static t0.k_2 getInsertionAdapter(LabelDaoImpl labelDao) {
		return labelDao.insertionAdapter;
	}

	public static List emptyList() {
		return Collections.emptyList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clearAll(d_2 continuation) {
		return f_2.b(
				this.database,
				true,
				new Callable<x5.z_2>() {
					@Override
					public x5.z_2 call() {
						// The statement is taken before e() and handed back in the outer finally,
						// even if e() or the delete throws.
						w0.k_2 _stmt = getClearStatement(LabelDaoImpl.this).b();

						try {
							getDatabase(LabelDaoImpl.this).e();

							try {
								_stmt.executeUpdateDelete();
								getDatabase(LabelDaoImpl.this).E();
								x5.z_2 unit = x5.z_2.a;
								return unit;
							} finally {
								getDatabase(LabelDaoImpl.this).i();
							}
						} finally {
							getClearStatement(LabelDaoImpl.this).h(_stmt);
						}
					}
				}, continuation);
	}

	@Override
	public Object loadAll(d_2 continuation) {
		// The query takes no arguments and is built per call. f() releases it after the cursor
		// closes.
		t0.w_2 queryStatement = t0.w_2.c("SELECT * from labels", 0);
		CancellationSignal signal = u0.b_2.a();
		return f_2.a(
				LabelDaoImpl.this.database,
				false,
				signal,
				new Callable<List<DapLabelEntity>>() {
					@Override
					public List<DapLabelEntity> call() {
						Cursor cursor = u0.b_2.c(
								LabelDaoImpl.getDatabase(LabelDaoImpl.this),
								queryStatement,
								false,
								null);

						List result;
						try {
							// Columns are looked up by name, so their order in SELECT * does not
							// matter.
							int keyColumnIndex = u0.a_2.d(cursor, "key");
							int labelColumnIndex = u0.a_2.d(cursor, "label");
							// An empty table yields an empty list, never null.
							result = new ArrayList<>(cursor.getCount());

							while (cursor.moveToNext()) {
								String key;
								// A NULL column becomes a null field rather than a string.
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

								DapLabelEntity entity = new DapLabelEntity(key, label);
								result.add(entity);
							}
						} finally {
							cursor.close();
							queryStatement.f();
						}

						return result;
					}
				},
				continuation);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object saveLabel(DapLabelEntity entity, d_2 continuation) {
		return f_2.b(
				LabelDaoImpl.this.database,
				true,
				new Callable<x5.z_2>() {
					@Override
					public x5.z_2 call() {
						getDatabase(LabelDaoImpl.this).e();

						try {
							getInsertionAdapter(LabelDaoImpl.this).j(entity);
							getDatabase(LabelDaoImpl.this).E();
							x5.z_2 unit = x5.z_2.a;
							return unit;
						} finally {
							getDatabase(LabelDaoImpl.this).i();
						}
					}
				},
				continuation);
	}
}
