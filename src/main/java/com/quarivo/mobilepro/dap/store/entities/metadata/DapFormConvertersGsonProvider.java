/*
 * Supplies the lazy Gson in DapFormConverters: invoke asks the owning component's Koin root scope
 * for a Gson instance. It passes along the stored qualifier and parameter function, both null as
 * DapFormConverters builds it. Because it runs inside a Lazy, the lookup happens once, on first
 * use.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import org.koin.core.component.KoinComponent;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

public final class DapFormConvertersGsonProvider implements Function0 {
    final Function0 parameters;
    final Qualifier qualifier;
    final KoinComponent thisInject;

    public DapFormConvertersGsonProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        this.thisInject = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.thisInject;
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Gson.class), this.qualifier, this.parameters);
    }
}
