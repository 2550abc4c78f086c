package com.quarivo.mobilepro.dap;

import scope.CoroutineScopeOwner;

public final class DapServices implements DapInjectable, I6.a_2, CoroutineScopeOwner {
  private final x5.h_2 contextLazy;
  private final x5.h_2 serviceLazy;

  /**
   * Each provider gets this object as its Koin component, with no qualifier and no parameters.
   */
  public DapServices() {
    Y6.a_2 platformTools = Y6.a_2.a;
    this.serviceLazy = x5.i_2.b(platformTools.b(), new ServiceProvider(this, null, null));
    this.contextLazy = x5.i_2.b(platformTools.b(), new ContextProvider(this, null, null));
  }

  @Override
  public C5.g_2 getCoroutineContext() {
    return CoroutineScopeOwner.DefaultImpls.getCoroutineContext(this);
  }

  @Override
  public H6.a_2 getKoin() {
    return I6.a_2.a_3.a(this);
  }
}
