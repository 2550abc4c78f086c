package app.listener;

import listener.ProgressListener;

/**
 * Delivers the protocol download's start, progress, results and failure to the listener that
 * AuditManager.setUpdateListener is given.
 */
public interface UpdateDispatcher {

    void dispatch(ProgressListener listener);
}
