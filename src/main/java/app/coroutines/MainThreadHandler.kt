/*
 * Builds one main-looper job at class load, backed by an async Handler created through
 * Handler.createAsync; if any step throws, mainHandler is left null.
 */
package app.coroutines

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        @JvmField
        val mainHandler: AbstractScopedJob? = runCatching {
            HandlerScopedJob(createHandler(Looper.getMainLooper(), async = true))
        }.getOrNull()

        @JvmStatic
        fun createHandler(looper: Looper, async: Boolean): Handler {
            // createAsync is static, so invoke takes null as its receiver; a missing method
            // throws, which the runCatching above absorbs.
            if (async) {
                // Handler.createAsync is looked up by reflection
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            }

            return Handler(looper)
        }
    }
}
