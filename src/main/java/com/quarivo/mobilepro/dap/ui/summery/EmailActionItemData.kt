/*
 * Pairs a control uid with the list of values held for it.
 */
package com.quarivo.mobilepro.dap.ui.summery

import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue

data class EmailActionItemData(val ControlUid: String, val Values: List<DapControlValue>)
