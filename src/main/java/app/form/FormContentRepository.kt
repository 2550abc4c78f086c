/*
 * Persists form content as Gson-serialized JSON rows and parses them back, keeping up to ten
 * recently used entries in an LruCache keyed by uid. Each public method runs its SQL through
 * runOnDatabase, and lookups and deletes by uid match rows with json_extract on the Uid field
 * inside the stored JSON.
 */
package app.form

import androidx.collection.LruCache
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.ui.summery.SystemGeneratedTemplate
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class FormContentRepository(
    private val database: DapDatabase
) : FormContentDao, KoinComponent {

    private val cacheSize = 10
    /**
     * LruCache counts each entry as one unit by default, so cacheSize caps it at ten items,
     * evicting the least recently used first.
     */
    private val cache: LruCache<String, DapFormContent> = LruCache(cacheSize)

    private val serviceLazy: Gson by inject()
    private val jsonService get() = serviceLazy

    override suspend fun insertFormContent(contents: DapFormContent) {
        runOnDatabase {
            cache.put(contents.uid, contents)
            // A cursor-returning query is used even for writes: moveToFirst steps the cursor so
            // the statement executes, and use closes it afterward.
            database.query(
                "INSERT OR REPLACE INTO `form_content`(`json`) VALUES (?)",
                arrayOf(jsonService.toJson(contents))
            ).use { it.moveToFirst() }
        }
    }

    override suspend fun getFormContent(templateUid: String): SystemGeneratedTemplate? {
        return runOnDatabase {
            database.query(
                "SELECT * FROM forms_report WHERE templateUid = ?",
                arrayOf(templateUid)
            ).use {
                if (!it.moveToFirst()) return@runOnDatabase null
                // Column 1 of the first forms_report row holds the JSON; this lookup neither reads
                // nor fills the cache.
                return@runOnDatabase jsonService.fromJson(it.getString(1), SystemGeneratedTemplate::class.java)
            }
        }
    }
    override suspend fun getFormContentByUid(uid: String): DapFormContent? =
        runOnDatabase {
            database.query(
                "SELECT * FROM `form_content` WHERE json_extract(json,'$.Uid') = ?",
                arrayOf(uid)
            ).use {
                if (!it.moveToFirst() || it.isNull(0)) return@runOnDatabase null
                val result = jsonService.fromJson(it.getString(0), DapFormContent::class.java)
                // The database is queried on every call; the parsed result is then cached under
                // its own uid.
                cache.put(result.uid, result)
                result
            }
        }

    override suspend fun deleteFormContent(uid: String) {
        runOnDatabase {
            database.query(
                "DELETE FROM `form_content` WHERE json_extract(json,'$.Uid') = ?",
                arrayOf(uid)
            ).use { it.moveToFirst() }
            // The database delete runs first, and only then is this uid's entry dropped from the
            // cache.
            cache.remove(uid)
        }
    }

    override suspend fun deleteAll() {
        runOnDatabase {
            database.query("DELETE FROM `form_content`", null).use { it.moveToFirst() }
            cache.evictAll()
        }
    }

    /**
     * Inside an open transaction the callback stays on the current thread, which holds that
     * transaction; otherwise withContext runs it on queryExecutor and suspends until it returns.
     */
    private suspend fun <T> runOnDatabase(callback: () -> T): T {
        if (database.isOpen && database.inTransaction()) {
            // Already inside an open transaction: run directly without switching dispatcher
            return callback()
        }
        return withContext(database.queryExecutor.asCoroutineDispatcher()) {
            callback()
        }
    }
}
