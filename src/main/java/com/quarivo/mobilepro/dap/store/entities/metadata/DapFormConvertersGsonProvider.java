package com.quarivo.mobilepro.dap.store.entities.metadata;

import I6.KoinComponent;

import J3.Gson;

import K5.Function0;

import L5.Reflection;

import R6.Qualifier;

/**
 * Lazy lookup of Gson from the component's Koin. The qualifier and parameters pass through as
 * given, and DapFormConverters passes null for both.
 */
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
        return koinComponent.getKoin().e().b().c(Reflection.b(Gson.class), this.qualifier, this.parameters);
    }
}
