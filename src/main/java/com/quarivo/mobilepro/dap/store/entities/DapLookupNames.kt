/*
 * Pairs a mutable lookup name, nullable and empty by default, with a mutable system-defined flag.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapLookupNames(
    var isSystemDefined: Boolean,
    var name: String? = ""
)
