package com.quarivo.mobilepro.dap.store.entities.metadata

import K3.c_2
import java.util.ArrayList

/**
 * With these defaults the class can be built with no arguments; sectionId starts as an empty list.
 */
data class CopyRule(
    @c_2("Action") var action: String = "",
    @c_2("Sections") var sectionId: ArrayList<String> = ArrayList()
)
