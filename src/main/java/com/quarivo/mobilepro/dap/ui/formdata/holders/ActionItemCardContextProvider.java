/*
 * A zero-argument function that, on each invoke, looks up a Context in the Koin root scope using
 * the qualifier and parameters it was built with.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import android.content.Context;

public final class ActionItemCardContextProvider implements Function0 {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    public ActionItemCardContextProvider(KoinComponent koinComponent, Qualifier koinQualifier, Function0 function0) {
        this.component = koinComponent;
        this.qualifier = koinQualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        Qualifier qualifier2 = this.qualifier;
        Function0 params = this.parameters;
        // Nothing is cached, so every invoke repeats the root-scope lookup; a caller that wants a
        // single instance has to keep the result, for example behind a Lazy.
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Context.class), qualifier2, params);
    }
}
