/*
 * Keeps form records as JSON strings in the form_data table of DapDatabase and reads their fields
 * with SQLite json_extract and json_tree. Parsed records are put into a ten-entry LruCache keyed
 * by uid when they are written or loaded, and are evicted when deleted. Each public suspend method
 * hands a private worker to runOrSuspend, so work either runs inline inside an open transaction or
 * is moved to the database's query executor. The public names do not always match the worker they
 * call, so check the body of each override. Gson comes from Koin, so a Gson definition must be
 * registered before the first serialization.
 */
package app.form

import androidx.collection.LruCache
import logging.Logger
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.FilterQueryBuilder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FormDataRepository(private val database: DapDatabase): KoinComponent, FormDataDao {

    private val cacheSize = 10
    /**
     * LruCache counts entries here, so it holds at most ten records and drops the least recently
     * used one on overflow.
     */
    private val cache = LruCache<String, DapFormData>(cacheSize)

    /**
     * Resolved lazily from Koin on first access.
     */
    private val gson: Gson by inject()

    /**
     * Runs the block on the calling thread when both database checks pass. Otherwise it switches
     * to a dispatcher built from database.queryExecutor and suspends until the block finishes.
     */
    private suspend fun <T> runOrSuspend(block: () -> T): T {
        return if (database.isOpen && database.inTransaction()) {
            block() // already inside an open transaction: run directly
        } else {
            withContext(database.queryExecutor.asCoroutineDispatcher()) { // suspend and run on the database's query executor
                block()
            }
        }
    }

    private fun insertForm(data: DapFormData) {
        try {
            // The cache entry is set after the write, so it is only set when the write succeeds.
            database.query("INSERT OR REPLACE INTO `form_data`(`json`) VALUES (?)", arrayOf(gson.toJson(data))).use {
                // Stepping the cursor makes the statement run; use then closes the cursor even if
                // the write throws.
                it.moveToFirst()
            }
            cache.put(data.uid, data)
        } catch (e: Exception) {
            // Failures while storing the form are passed on to the caller
            throw e
        }
    }

    private fun loadFormByUid(uid: String): DapFormData? {
        val sql = "SELECT * FROM `form_data` WHERE json_extract(json,'$.Uid') = ?"
        val args = arrayOf(uid)
        val cursor = database.query(sql, args)
        return cursor.use {

            // Only the first matching row and its first column are read; no row or a null value
            // yields null.
            if (!it.moveToFirst() || it.isNull(0)) {
                return@use null // No matching row or null column
            }

            val json = it.getString(0)
            // A null result from Gson returns null and caches nothing.
            val data: DapFormData = gson.fromJson(json, DapFormData::class.java) ?: return@use null
            // Cached under the uid parsed from the JSON, not the uid argument.
            cache.put(data.uid, data)
            data
        }
    }

    private fun querySearchUids(excluded: List<String>, formUid: String, searchText: String): List<String> {
        val output = ArrayList<String>()

        var additionalFilters = ""

        if(excluded.isNotEmpty()) {
            // One placeholder per excluded uid: excluded ["a","b"] gives "NOT IN (?,?)".
            additionalFilters = " " +
                    "AND json_extract(form_data.json,'$.Uid') NOT IN " +
                    "(${excluded.joinToString(transform = { "?" })})" +
                    " "
        }

        // json_tree visits every node under $.Values, so a record matches if any atom contains
        // searchText; LIKE ignores ASCII case and DISTINCT merges several matching atoms into one
        // uid, newest CreatedDate first.
        val sql = "SELECT DISTINCT json_extract(form_data.json,'$.Uid') FROM form_data, json_tree(form_data.json,'\$.Values') as jt " +
                "WHERE json_extract(form_data.json,'\$.FormUid') = ? $additionalFilters " +
                "AND jt.atom LIKE '%' || ? || '%' " +
                "ORDER BY json_extract(form_data.json,'\$.CreatedDate') DESC "
        Logger.log("Search query $sql")

        // Argument order follows the placeholders: for excluded ["a","b"] the args are [formUid,
        // "a", "b", searchText].
        val args = arrayOf(formUid) + excluded + searchText

        database.query(sql, args).use {
            // An empty result leaves the list empty.
            if (it.moveToFirst()) { // Not empty
                do {
                    output.add(it.getString(0))
                } while (it.moveToNext())
            }
        }
        return output
    }

    private fun deleteFormByUid(uid: String) {
        val sql = "DELETE FROM `form_data` WHERE json_extract(json,'$.Uid') = ?"
        database.query(sql, arrayOf(uid)).use {
            it.moveToFirst()
        }
        cache.remove(uid)
    }

    private fun deleteAllForms() {
        database.query("DELETE FROM `form_data`", null).use {
            it.moveToFirst()
        }
        cache.evictAll()
    }

    private fun deleteFormsByFormUid(formUid: String) {
        database.query("DELETE FROM `form_data` WHERE json_extract(json,'$.FormUid') = ?", arrayOf(formUid)).use {
            it.moveToFirst()
        }
        // Clears the whole cache because the uids of the deleted rows are not known here.
        cache.evictAll()
    }

    private fun queryFileFormUids(): List<String> {

        val output = ArrayList<String>()

        // Selects records where some atom under $.Values equals exactly 'Files', newest first.
        val sql =
            "SELECT DISTINCT json_extract(form_data.json,'\$.Uid') " +
                    "FROM form_data ," +
                    "json_tree(form_data.json,'\$.Values') as jt1 WHERE jt1.atom='Files' " +
                    " ORDER BY json_extract(form_data.json,'\$.CreatedDate') DESC"


        database.query(sql, null).use {
            if (it.moveToFirst()) { // Not empty
                do {
                    output.add(it.getString(0))
                } while (it.moveToNext())
            }
        }
        return output
    }

    private fun queryUidsForView(
        userViewFormData: DapFormData?,
        view: DapFormView?,
        formUid: String
    ): List<String> {
        val uids = ArrayList<String>()

        val filterQueryBuilder = FilterQueryBuilder(userViewFormData,view)

        // Only formUid is bound, so the builder's clauses must not need extra arguments; rows
        // whose IsDownloadedFromSingleAPI is missing give NULL and are left out.
        val sql =
            "SELECT DISTINCT json_extract(form_data.json,'\$.Uid') " +
                    "FROM form_data ${filterQueryBuilder.joinClause} WHERE " +
                    "json_extract(form_data.json,'\$.FormUid') = ? AND " +
                    "json_extract(form_data.json,'\$.IsDownloadedFromSingleAPI')=false" +
                    filterQueryBuilder.whereClause + " " + filterQueryBuilder.orderClause

        Logger.log("Query $sql")

        database.query(sql, arrayOf(formUid)).use {
            if (it.moveToFirst()) { // Not empty
                do {
                    val uid = it.getString(0)
                    uids.add(uid)
                } while (it.moveToNext())
            }
        }

        return uids
    }

    override suspend fun deleteAll() {
        runOrSuspend{deleteAllForms()}
    }

    /**
     * Deletes the record with this uid and evicts it; nothing is returned.
     */
    override suspend fun getFormData(uid: String) {
        runOrSuspend{deleteFormByUid(uid)}
    }

    /**
     * Loads the record by uid from the database, returning null when it is absent.
     */
    override suspend fun deleteFormData(uid: String): DapFormData? {
        return runOrSuspend{loadFormByUid(uid)}
    }

    /**
     * Deletes every record with this FormUid.
     */
    override suspend fun getFormDataByUid(formUid: String) {
        runOrSuspend{deleteFormsByFormUid(formUid)}
    }

    /**
     * Returns a separate instance by serializing and parsing back; if Gson throws, the same
     * instance passed in is returned.
     */
    override fun withDefaults(formData: DapFormData): DapFormData {
        return try {
            val json = gson.toJson(formData)
            gson.fromJson(json, DapFormData::class.java)
        } catch (ex: Exception) {
            formData
        }
    }

    override suspend fun insertFormData(data: DapFormData) {
        runOrSuspend { insertForm(data) }
    }

    /**
     * Returns the uids that pass the view's filters, in the builder's order.
     */
    override suspend fun updateFormData(formUid: String, data: DapFormData?, view: DapFormView?): List<String> {
        return runOrSuspend { queryUidsForView(data, view, formUid) }
    }

    override suspend fun deleteFormDataByUid(uid: String) {
        // Never touches the database and does not switch dispatchers.
        cache.remove(uid) // Only evicts the in-memory cache entry
    }

    /**
     * Returns the uids of records that hold a 'Files' atom.
     */
    override suspend fun getAllFormData(): List<String> {
       return runOrSuspend { queryFileFormUids() }
    }

    override suspend fun updateFormViews(formUid: String, searchText: String, excluded: List<String>): List<String> {
        // The arguments are passed to querySearchUids in a different order from this method's
        // parameters.
        return runOrSuspend { querySearchUids(excluded, formUid,searchText) }
    }

}
