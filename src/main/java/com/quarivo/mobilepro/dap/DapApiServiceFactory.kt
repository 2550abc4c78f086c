/*
 * Wraps a Koin lookup of DapApiService as a no-argument function, so callers can hold it and
 * resolve later; the qualifier and parameters fixed at construction go unchanged into every call.
 */
package com.quarivo.mobilepro.dap

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the instance from Koin's root scope
class DapApiServiceFactory (
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null) : Function0<DapApiService?> {
    override fun invoke(): DapApiService? {
        return with(koinComponent){
            koinComponent.getKoin().scopeRegistry
                .rootScope.get(
                    DapApiService::class,
                    qualifier,
                    parameters
                );
        }
    }
}
