/*
 * Pairs start and stop with two LiveData views: one-shot string events through SingleLiveEvent,
 * and outbox update info as state.
 */
package com.quarivo.mobilepro.dap;

public interface DapObservableFacade {
  void start();

  SingleLiveEvent<String> getEvents();

  void stop();

  androidx.lifecycle.LiveData<com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxUpdatedEntityInfo> getState();
}
