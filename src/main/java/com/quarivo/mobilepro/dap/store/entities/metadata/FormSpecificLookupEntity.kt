/*
 * Holds a form's UID, a lookup string and an integer flag that defaults to zero.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class FormSpecificLookupEntity(var FormUid: String= "", var LookUpUsed: String ="", var islookupDownloded: Int= 0)
