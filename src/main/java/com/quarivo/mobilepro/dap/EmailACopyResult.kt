package com.quarivo.mobilepro.dap

/** Whether the server accepted the request to e-mail a copy of a record. */
data class EmailACopyResult(val success: Boolean)
