package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * One entry of AccentColourProperty.Value, pairing an id string with its value string.
 */
data class AccentColourValue (
        val id: String,
        val value: String
        )
