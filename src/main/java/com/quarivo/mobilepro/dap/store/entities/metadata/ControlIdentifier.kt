/*
 * Pairs a control uid with a repeater uid that defaults to null.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class ControlIdentifier (var controlUid:String,var repeaterUid:String?=null)
