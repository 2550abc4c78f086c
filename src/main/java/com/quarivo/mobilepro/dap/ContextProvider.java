/*
 * Wraps a Koin lookup in a Function0 so that it can serve as a Lazy initializer; DapServices
 * passes itself as the component, with a null qualifier and null parameters. Each invoke asks the
 * stored component's Koin for the value, using the qualifier and parameters given at construction.
 */
package com.quarivo.mobilepro.dap;

import android.content.Context;

// Resolves the application Context from Koin's root scope.
public final class ContextProvider implements kotlin.jvm.functions.Function0 {
  final org.koin.core.component.KoinComponent koinComponent;
  final org.koin.core.qualifier.Qualifier qualifier;
  final kotlin.jvm.functions.Function0 parameters;

  public ContextProvider(final org.koin.core.component.KoinComponent koinComponent, org.koin.core.qualifier.Qualifier qualifier,
                         final kotlin.jvm.functions.Function0 parameters) {
    this.koinComponent = koinComponent;
    this.qualifier = qualifier;
    this.parameters = parameters;
  }

  @Override
  public final Object invoke() {
    org.koin.core.component.KoinComponent koinComponent = this.koinComponent;
    org.koin.core.qualifier.Qualifier qualifier = this.qualifier;
    kotlin.jvm.functions.Function0 parameters = this.parameters;
    // The Java class is turned into a KClass because the root scope's get takes Kotlin classes.
    // Whether each call returns the same object depends on how Context is declared in Koin.
    return koinComponent.getKoin().getScopeRegistry().getRootScope().get(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Context.class), qualifier, parameters);
  }
}
