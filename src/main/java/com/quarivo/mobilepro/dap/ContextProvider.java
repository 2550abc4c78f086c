package com.quarivo.mobilepro.dap;

import android.content.Context;

// Resolves the application Context from Koin's root scope.
public final class ContextProvider implements K5.a_2 {
  final I6.a_2 koinComponent;
  final R6.a_2 qualifier;
  final K5.a_2 parameters;

  /**
   * The qualifier and parameters may be null. DapServices passes null for both.
   */
  public ContextProvider(final I6.a_2 koinComponent, R6.a_2 qualifier,
                         final K5.a_2 parameters) {
    this.koinComponent = koinComponent;
    this.qualifier = qualifier;
    this.parameters = parameters;
  }

  @Override
  public final Object invoke() {
    I6.a_2 koinComponent = this.koinComponent;
    R6.a_2 qualifier = this.qualifier;
    K5.a_2 parameters = this.parameters;
    // Each invoke performs a new lookup keyed by Context.class with the stored qualifier and
    // parameters.
    return koinComponent.getKoin().e().b().c(L5.w_2.b(Context.class), qualifier, parameters);
  }
}
