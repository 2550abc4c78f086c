/*
 * Pairs a name string with a value string, and both default to empty strings.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class NameValuePair (var name: String = "", var value: String = "") {
}
