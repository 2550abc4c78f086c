/*
 * Supplies the lazy Gson of NetworkUtils: invoke looks up Gson in the Koin root scope of the given
 * component. It uses the stored qualifier and parameter function, both null as NetworkUtils passes
 * them. Because it runs inside a Lazy, it is called once, when getGson first needs a value.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import org.koin.core.component.KoinComponent;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

public final class NetworkUtilsGsonProvider implements Function0 {
    final Function0 parameters;
    final Qualifier qualifier;
    final KoinComponent thisInject;

    public NetworkUtilsGsonProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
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
