/*
 * Persists form views as Gson-serialized JSON rows, finds them by their own Uid or by the FormUid
 * they belong to, and picks a default view per form. A ten-entry LruCache keyed by view uid is
 * checked before querying by Uid, filled on insert and on successful lookups, and cleared entirely
 * by deletes. All SQL runs through runOnDatabase, which switches to the query executor unless a
 * transaction is already open.
 */
package app.form

import androidx.collection.LruCache
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class FormViewRepository(
    private val database: DapDatabase
) : FormViewDao, KoinComponent {

    private val cacheSize = 10
    private val cache: LruCache<String, DapFormView> = LruCache(cacheSize)

    private val serviceLazy: Gson by inject()
    private val jsonService get() = serviceLazy

    override suspend fun insertFormView(formView: DapFormView) {
        runOnDatabase {
            cache.put(formView.uid, formView)
            // The cache is updated first; moveToFirst steps the returned cursor so the insert
            // executes, and use closes it.
            database.query(
                "INSERT OR REPLACE INTO `form_views`(`json`) VALUES (?)",
                arrayOf(jsonService.toJson(formView))
            ).use { it.moveToFirst() }
        }
    }

    /**
     * A cache hit returns without touching the database; on a miss a null parse is not cached, so
     * the next call queries again.
     */
    override suspend fun getFormViewByUid(Uid: String) = cache[Uid] ?: runOnDatabase {
        database.query(
            "SELECT * FROM `form_views` WHERE json_extract(json,'$.Uid') = ?",
            arrayOf(Uid)
        ).use {
            if (!it.moveToFirst() || it.isNull(0)) return@runOnDatabase null
            jsonService.fromJson(it.getString(0), DapFormView::class.java)?.also { result ->
                cache.put(result.uid, result)
            }
        }
    }

    override suspend fun getFormViewsByFormUid(formUid: String): List<DapFormView> {
        return runOnDatabase {
            val output = mutableListOf<DapFormView>()
            database.query(
                "SELECT * FROM `form_views` WHERE json_extract(json,'$.FormUid') = ?",
                arrayOf(formUid)
            ).use {
                // No matching rows yields the empty list; the do-while reads the first row before
                // advancing, and null parses are skipped. These results are not cached.
                if (!it.moveToFirst()) return@runOnDatabase output
                do {
                    jsonService.fromJson(it.getString(0), DapFormView::class.java)?.let(output::add)
                } while (it.moveToNext())
            }
            output
        }
    }

    override suspend fun deleteFormView(formUid: String) {
        runOnDatabase {
            database.query(
                "DELETE FROM `form_views` WHERE json_extract(json,'$.FormUid') = ?",
                arrayOf(formUid)
            ).use { it.moveToFirst() }
            // The cache is keyed by view uid, not form uid, so the deleted views cannot be picked
            // out by key and the whole cache is cleared.
            cache.evictAll()
        }
    }

    override suspend fun getDefaultFormViewUid(formUid: String): String? {
        return runOnDatabase {
            val uid = database.query(
                "SELECT json_extract(json,'$.Uid') FROM `form_views` WHERE json_extract(json,'$.FormUid') = ? AND json_extract(json,'$.IsDefault') = true",
                arrayOf(formUid)
            ).use {
                // return@use ends only this cursor block with null, so the fallback query below
                // still runs.
                if (!it.moveToFirst() || it.isNull(0)) return@use null
                it.getString(0)
            }

            // Without a default view, fall back to the earliest created one
            if (uid != null) uid else database.query(
                "SELECT json_extract(json,'$.Uid') FROM `form_views` WHERE json_extract(json,'$.FormUid') = ? ORDER BY json_extract(json,'$.CreatedDate')",
                arrayOf(formUid)
            ).use {
                // Rows sort ascending by CreatedDate, so with no default, views dated 5 and 2 give
                // the Uid of the one dated 2; no views at all gives null.
                if (!it.moveToFirst() || it.isNull(0)) return@use null
                it.getString(0)
            }
        }
    }

    override suspend fun deleteAll() {
        runOnDatabase {
            database.query("DELETE FROM `form_views`", null).use {
                it.moveToFirst()
            }
            cache.evictAll()
        }
    }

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
