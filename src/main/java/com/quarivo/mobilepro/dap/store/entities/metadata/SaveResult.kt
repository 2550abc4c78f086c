/*
 * Reports whether a save succeeded, with an optional list of validation errors and an optional
 * Parameter, and carries an entry UID that defaults to an empty string.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.ui.formdata.Parameter
import java.util.ArrayList

data class SaveResult(val saved: Boolean, val validationErrors: ArrayList<ValidationError>?,
                      val parameter: Parameter? = null, val entryUID: String = "")
