/*
 * Holds four mutable flags with no defaults, so every caller supplies all four.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class ChangeableProperties(
    var visible: Boolean,
    var enabled: Boolean,
    var required: Boolean,
    var unmask: Boolean
)
