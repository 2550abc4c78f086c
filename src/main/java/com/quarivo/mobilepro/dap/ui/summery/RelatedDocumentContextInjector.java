/*
 * Initializer for a lazy value: each invoke asks the Koin root scope for a Context, passing the
 * stored qualifier and parameters. The lookup runs when the lazy value is first read, not when
 * this object is built.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class RelatedDocumentContextInjector implements Function0 {
    final KoinComponent koinComponent;
    final Function0 parameters;
    final Qualifier qualifier;

    public RelatedDocumentContextInjector(KoinComponent koinComponent, Qualifier koinQualifier, Function0 function0) {
        this.koinComponent = koinComponent;
        this.qualifier = koinQualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Context.class), this.qualifier, this.parameters);
    }
}
