/*
 * Resolves FormDataViewModel through Koin into the store of whichever owner ownerProducer yields,
 * using the fragment's Koin scope.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FormDataViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> Any?,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?,
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The owner must be a ViewModelStoreOwner, otherwise this cast throws ClassCastException.
        val owner = ownerProducer.invoke() as ViewModelStoreOwner
        val viewModelStore = owner.viewModelStore
        // Only two sources apply here: extrasProducer's result if it is non-null, else the
        // fragment's default extras; the owner is never consulted.
        val extras = extrasProducer?.invoke()
            ?: fragment.defaultViewModelCreationExtras
        // The view model lives in the owner's store, so its lifetime follows that owner rather
        // than the fragment.
        return resolveViewModel(
            FormDataViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters,
        )
    }
}
