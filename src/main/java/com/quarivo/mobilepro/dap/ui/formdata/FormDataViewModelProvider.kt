package com.quarivo.mobilepro.dap.ui.formdata

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

class FormDataViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: R6.a_2?,
    private val ownerProducer: () -> Any?,
    private val extrasProducer: (() -> k0.a_2?)?,
    private val parameters: (() -> Any?)?,
) : () -> ViewModel {
    /**
     * Creates or retrieves FormDataViewModel in the owner's store; a non-ViewModelStoreOwner from
     * ownerProducer throws ClassCastException.
     */
    override fun invoke(): ViewModel {
        val owner = ownerProducer.invoke() as ViewModelStoreOwner
        val viewModelStore = owner.viewModelStore
        // This provider skips the owner's own extras and falls back straight to the fragment's.
        val extras = extrasProducer?.invoke()
            ?: fragment.defaultViewModelCreationExtras
        return Z6.a_2.c(
            FormDataViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            F6.a_2.a(fragment),
            parameters,
        )
    }
}
