/*
 * Pairs a card's name with its untyped list of cells.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class DapCellCardWrapper(
        val dapCells: List<Any>,
        val cardName: String
)
