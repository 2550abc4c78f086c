/*
 * Hands the flag in result to callback on the calling coroutine.
 */
package app.dap.formlist

import kotlin.jvm.internal.Ref

internal suspend fun lookupUsedCallback(callback: (Boolean) -> Unit, result: Ref.BooleanRef) {
    callback(result.element)
}
