/*
 * Initializer for a lazy value: each invoke asks the Koin root scope for a DapTextResolver,
 * passing the stored qualifier and parameters. The lookup runs only when the lazy value is first
 * read.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import com.quarivo.mobilepro.dap.DapTextResolver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class RelatedDocumentLabelsInjector implements Function0 {
    final KoinComponent koinComponent;
    final Function0 parameters;
    final Qualifier qualifier;

    public RelatedDocumentLabelsInjector(KoinComponent koinComponent, Qualifier koinQualifier, Function0 function0) {
        this.koinComponent = koinComponent;
        this.qualifier = koinQualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DapTextResolver.class), this.qualifier, this.parameters);
    }
}
