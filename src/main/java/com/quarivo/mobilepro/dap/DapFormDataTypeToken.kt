/*
 * Subclassing TypeToken keeps DapFormData as a reflectable type for Gson parsing.
 */
package com.quarivo.mobilepro.dap

import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData

open class DapFormDataTypeToken : TypeToken<DapFormData>() {}
