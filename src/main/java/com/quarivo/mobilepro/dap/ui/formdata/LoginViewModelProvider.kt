package com.quarivo.mobilepro.dap.ui.formdata

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import app.editor.LoginViewModelHolder

/**
 * Creates or retrieves LoginViewModelHolder in the store of the owner that ownerProducer returns.
 */
class LoginViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: R6.a_2?,
    private val ownerProducer: () -> Any?,
    private val extrasProducer: (() -> k0.a_2?)?,
    private val parameters: (() -> Any?)?,
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Throws ClassCastException if the producer returns anything that is not a
        // ViewModelStoreOwner.
        val owner = ownerProducer.invoke() as ViewModelStoreOwner
        val viewModelStore = owner.viewModelStore
        // Extras come from extrasProducer first, then from the owner if it is a d.j_2, then from
        // the fragment.
        val extras = extrasProducer?.invoke()
            ?: (owner as? d.j_2)?.defaultViewModelCreationExtras
            ?: fragment.defaultViewModelCreationExtras
        return Z6.a_2.c(
            LoginViewModelHolder::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            F6.a_2.a(fragment),
            parameters,
        )
    }
}
