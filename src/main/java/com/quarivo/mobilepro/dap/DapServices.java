/*
 * Koin component that holds lazily resolved handles to ApiService and to the application Context;
 * neither is looked up until its Lazy is first read. It takes its Koin instance and its coroutine
 * context from the default implementations of its interfaces.
 */
package com.quarivo.mobilepro.dap;

import scope.CoroutineScopeOwner;

public final class DapServices implements DapInjectable, org.koin.core.component.KoinComponent, CoroutineScopeOwner {
  private final kotlin.Lazy contextLazy;
  private final kotlin.Lazy serviceLazy;

  public DapServices() {
    org.koin.mp.KoinPlatformTools platformTools = org.koin.mp.KoinPlatformTools.INSTANCE;
    // Both Lazy values use Koin's default lazy mode and pass this as the component, so their
    // lookups go through getKoin below.
    this.serviceLazy = kotlin.LazyKt.lazy(platformTools.defaultLazyMode(), new ServiceProvider(this, null, null));
    this.contextLazy = kotlin.LazyKt.lazy(platformTools.defaultLazyMode(), new ContextProvider(this, null, null));
  }

  @Override
  public kotlin.coroutines.CoroutineContext getCoroutineContext() {
    return CoroutineScopeOwner.DefaultImpls.getCoroutineContext(this);
  }

  @Override
  public org.koin.core.Koin getKoin() {
    return org.koin.core.component.KoinComponent.DefaultImpls.getKoin(this);
  }
}
