package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.DapLoggerEvent;

/**
 * Each call takes a d_2 completion and returns Object. In EventLogDaoImpl, getRecentEvents
 * produces a List of events.
 */
public interface EventLogDao {
	Object insert(DapLoggerEvent paramDapLoggerEvent, d_2 paramContinuation);

	Object delete(DapLoggerEvent paramDapLoggerEvent, d_2 paramContinuation);

	Object getRecentEvents(d_2 $completion);
}
