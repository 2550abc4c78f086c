/*
 * Builds or fetches the FormSummeryViewModel on demand, using Koin with the store of the produced
 * owner and the fragment's scope.
 */
package com.quarivo.mobilepro.dap.ui.summery

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

class FormSummeryViewModelProvider(
    val thisActivityViewModel: Fragment,
    val qualifier: org.koin.core.qualifier.Qualifier?,
    val ownerProducer: kotlin.Function0<androidx.lifecycle.ViewModelStoreOwner>,
    val extrasProducer: kotlin.Function0<androidx.lifecycle.viewmodel.CreationExtras>?,
    val params: kotlin.Function0<org.koin.core.parameter.ParametersHolder>?
) : kotlin.Function0<FormSummeryViewModel> {
    override operator fun invoke(): FormSummeryViewModel {
        // The owner decides sharing: an activity owner shares one instance among its fragments,
        // while the fragment as owner keeps it private.
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // Given extras first, then the owning activity's, then the fragment's
        val extras = extrasProducer?.invoke() ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras ?: thisActivityViewModel.defaultViewModelCreationExtras
        // The Koin scope is always the fragment's own, independent of which owner supplied the
        // store.
        val scope = thisActivityViewModel.getKoinScope()

        // An instance already in the store is reused, so the params producer matters only when the
        // view model is first created.
        val v = resolveViewModel(
            vmClass = FormSummeryViewModel::class,
            qualifier = qualifier,
            viewModelStore = store,
            extras = extras,
            scope = scope,
            parameters = params
        )
        return v
    }
}
