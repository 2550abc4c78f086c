package com.quarivo.mobilepro.dap.store.entities.metadata.properties

/**
 * Every field is required here, unlike AnyProperty; Value holds the accent colour entries.
 */
data class AccentColourProperty (
        val HideFromUser: Boolean,
        val Text: String,
        val Type: String,
        val Value: List<AccentColourValue>,
        val ValueDataSource: Any?
        )
