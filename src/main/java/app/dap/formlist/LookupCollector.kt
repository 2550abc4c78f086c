/*
 * Runs LookupCollectorInner on the IO dispatcher, so its status checks and submissions suspend off
 * the caller's thread.
 */
package app.dap.formlist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LookupCollector(
    private val query: String,
    private val owner: FormListViewModel,
    private val names: ArrayList<String>?
) {
    suspend operator fun invoke() =
        withContext(Dispatchers.IO) { LookupCollectorInner(query, owner, names).invoke() }
}
