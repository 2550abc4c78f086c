/*
 * Gson type token that keeps the generic type Map<String, Any> available at runtime so JSON can be
 * read into that map.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import com.google.gson.reflect.TypeToken

private class OnViewCreatedRecordMapType : TypeToken<Map<String, Any>>()
