@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines2

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

object CoroutineRunner {
    /**
     * Runs the block in the caller's thread with the completion's thread context
     * and resumes the completion unless the block suspended.
     */
    @JvmStatic
    fun runBlockAndResume(
        block: (Any?, Continuation<Any?>) -> Any?,
        arg: Any?,
        completion: Continuation<Any?>
    ) {
        // The block runs with the continuation returned by the debug probe, which may differ from
        // the completion, so results and failures are resumed on it rather than on the completion
        // directly.
        val continuation = probeCoroutineCreated(completion)

        val result = try {
            val context = completion.context
            val savedState = updateThreadContext(context, null)
            // The finally restores the caller thread's context even when the block throws, before
            // the failure is resumed.
            try {
                block.invoke(arg, continuation)
            } finally {
                restoreThreadContext(context, savedState)
            }
        } catch (e: Throwable) {
            // Failures go to the continuation instead of the caller; the return keeps the success
            // resume from also running.
            continuation.resumeWith(Result.failure(e))
            return
        }
        // A suspended block resumes the continuation itself later.
        if (result !== COROUTINE_SUSPENDED) {
            continuation.resumeWith(Result.success(result))
        }
    }

    /**
     * Runs the block with the scope as continuation and returns its result directly,
     * or COROUTINE_SUSPENDED while the scope still waits for children.
     */
    @JvmStatic
    internal fun runInScope(
        scope: ScopeCoroutine<Any?>,
        arg: Any?,
        block: (Any?, Continuation<Any?>) -> Any?
    ): Any? {
        val result = try {
            block.invoke(arg, scope)
        } catch (e: Throwable) {
            // A thrown exception becomes an exceptional state so it completes the scope through
            // the same path as a normal result.
            CompletedExceptionally(e, false)
        }

        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

        val wrapped = scope.makeCompletingOnce(result)

        return when {
            // Children are still running, so the scope finishes later and the caller must treat
            // this call as suspended.
            wrapped === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            wrapped is CompletedExceptionally -> throw wrapped.cause
            else -> wrapped.unboxState()
        }
    }
}
