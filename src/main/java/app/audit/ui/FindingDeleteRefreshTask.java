/*
 * Runs once after a finding deletion to refresh the deleted question's controls and rebuild the
 * fragment's visible list.
 */
package app.audit.ui;

class FindingDeleteRefreshTask implements Runnable {
    final FindingDeleteListener listener;

    FindingDeleteRefreshTask(FindingDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AuditModuleDetailFragment.refreshQuestionControls(listener.fragment, null, listener.question, Boolean.TRUE, listener.fragment.showSaveDialog, Boolean.FALSE);
        listener.fragment.rebuildVisibleControls();
    }
}
