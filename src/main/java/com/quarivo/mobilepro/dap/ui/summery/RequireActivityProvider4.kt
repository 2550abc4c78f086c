/*
 * Gives the fragment's current activity when invoked, throwing if the fragment is not attached to
 * one.
 */
package com.quarivo.mobilepro.dap.ui.summery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class RequireActivityProvider4(val thisActivityViewModel: Fragment) :
    Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity {
        return thisActivityViewModel.requireActivity()
    }
}
