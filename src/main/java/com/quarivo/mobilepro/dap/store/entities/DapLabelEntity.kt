/*
 * Maps a key to a label; label has no default and may be null.
 */
package com.quarivo.mobilepro.dap.store.entities

data class DapLabelEntity (
    val key: String = "",
    val label: String?
)
