/*
 * Carries the full generic type ArrayList<DapFormView> so Gson can build typed list elements.
 */
package com.quarivo.mobilepro.dap

import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView

open class DapFormViewsTypeToken : TypeToken<ArrayList<DapFormView>>() {}
