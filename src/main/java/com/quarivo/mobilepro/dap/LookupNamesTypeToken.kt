/*
 * Keeps Set<DapLookupNames> as a reflectable generic type for Gson deserialization.
 */
package com.quarivo.mobilepro.dap

import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.entities.DapLookupNames

open class LookupNamesTypeToken : TypeToken<Set<DapLookupNames>>() {}
