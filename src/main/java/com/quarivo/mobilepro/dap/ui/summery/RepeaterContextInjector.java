/*
 * Wraps a deferred Koin lookup of a Context so a Kotlin lazy delegate can call it; each invoke
 * asks the root scope again, so caching comes only from the Lazy that holds this object.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import org.koin.core.component.KoinComponent;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

import android.content.Context;

public final class RepeaterContextInjector implements Function0 {
    final KoinComponent koinComponent;
    final Qualifier qualifier;
    final Function0 parameters;

    public RepeaterContextInjector(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get
                (Reflection.getOrCreateKotlinClass(Context.class), qualifier, parameters);
    }
}
