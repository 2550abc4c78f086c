package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * Every field is required here, unlike AnyProperty; value holds the accent colour entries.
 */
data class AccentColourProperty (
        val hideFromUser: Boolean,
        val text: String,
        val type: String,
        val value: List<AccentColourValue>,
        val valueDataSource: Any?
        )
