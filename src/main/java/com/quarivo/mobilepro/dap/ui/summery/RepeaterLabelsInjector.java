/*
 * Supplies a DapTextResolver from the Koin root scope on demand, shaped as a Kotlin Function0 so
 * it can back a lazy property.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import org.koin.core.component.KoinComponent;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

import com.quarivo.mobilepro.dap.DapTextResolver;

public final class RepeaterLabelsInjector implements Function0 {
    final KoinComponent koinComponent;
    final Qualifier qualifier;
    final Function0 parameters;

    public RepeaterLabelsInjector(KoinComponent koinComponent,
                                                                            Qualifier qualifier,
                                                                            Function0 function0) {
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        // With both null, as the card holder passes them, the root scope's default DapTextResolver
        // definition is returned; a missing definition fails at first use, not at construction.
        return koinComponent.getKoin().getScopeRegistry().getRootScope().
                get(Reflection.getOrCreateKotlinClass(DapTextResolver.class), qualifier, parameters);
    }
}
