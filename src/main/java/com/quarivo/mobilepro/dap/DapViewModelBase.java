/*
 * View model contract with refresh, clearErrors, and a LiveData loading state that carries
 * BinaryDapOutboxResponse values.
 */
package com.quarivo.mobilepro.dap;

public interface DapViewModelBase {
  void clearErrors();

  void refresh();

  androidx.lifecycle.LiveData<com.quarivo.mobilepro.dap.store.entities.outbox.BinaryDapOutboxResponse> getLoadingState();
}
