/*
 * Holds a mutable list of DapForm entries and a list of deleted strings, both empty by default.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import java.util.ArrayList

data class FormsResponseHolder (var data: ArrayList<DapForm> = arrayListOf(), var deleted : ArrayList<String> = arrayListOf())
