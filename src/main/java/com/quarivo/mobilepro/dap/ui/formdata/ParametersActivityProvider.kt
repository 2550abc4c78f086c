/*
 * Returns the fragment's host activity on every invoke.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ParametersActivityProvider(
    private val fragment: Fragment,
) : () -> FragmentActivity {
    /**
     * requireActivity throws IllegalStateException when no activity is attached.
     */
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
