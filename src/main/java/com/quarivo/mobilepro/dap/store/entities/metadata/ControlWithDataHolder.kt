/*
 * Pairs a control with its value, and either one may be null.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class ControlWithDataHolder(
    val control: DapControl?,
    val data: DapControlValue?
)
