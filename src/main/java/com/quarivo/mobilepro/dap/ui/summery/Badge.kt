/*
 * Immutable data class of eight fields, compared and copied by all of them.
 */
package com.quarivo.mobilepro.dap.ui.summery

data class Badge(
    val ConsumerId: Int,
    val ControlUid: String,
    val IsActive: Boolean,
    val Key: String,
    val LastCached: String,
    val TemplateUid: String,
    val Type: String,
    val Uid: String
)
