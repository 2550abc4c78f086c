package app.dap.formview

import com.quarivo.mobilepro.dap.store.entities.metadata.Column
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView

/**
 * The columns a form view shows on the phone, in their display order.
 */
object FormViewColumns {

    @JvmStatic
    fun getColumns(view: DapFormView?): List<Column> =
        view?.columns?.filter { it.isVisible && it.showInMobile }?.sortedBy { it.order } ?: emptyList()
}
