package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * One entry of AccentColourProperty.Value, pairing an Id string with its Value string.
 */
data class AccentColourValue (
        val Id: String,
        val Value: String
        )
