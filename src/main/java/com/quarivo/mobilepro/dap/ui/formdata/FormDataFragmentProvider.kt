/*
 * Returns the Fragment it was built with on every invoke.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import androidx.fragment.app.Fragment

class FormDataFragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
