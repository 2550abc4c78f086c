package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.DapLoggerEvent;

/**
 * Each call takes a Continuation completion and returns Object. In EventLogDaoImpl, getRecentEvents
 * produces a List of events.
 */
public interface EventLogDao {
	Object insert(DapLoggerEvent paramDapLoggerEvent, Continuation paramContinuation);

	Object delete(DapLoggerEvent paramDapLoggerEvent, Continuation paramContinuation);

	Object getRecentEvents(Continuation<? super java.util.List<DapLoggerEvent>> $completion);
}
