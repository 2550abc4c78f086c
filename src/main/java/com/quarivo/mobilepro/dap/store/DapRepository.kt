/*
 * Room-backed FormStore that keeps form lookups, custom lookups and labels, and reads single field
 * values out of each row's JSON data. Each row's data is parsed with Gson into a string-keyed map
 * and the requested key is looked up. Where lookups metadata exists, the value's DataType is found
 * in the metadata JSON and used to format the value. Multi-row writes run inside one database
 * transaction. clearStore runs the before-clear hook, then wipes every lookup table on the IO
 * dispatcher.
 */
package com.quarivo.mobilepro.dap.store

import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.entities.DapCustomLookup
import com.quarivo.mobilepro.dap.store.entities.DapFormLookupEntity
import com.quarivo.mobilepro.dap.store.entities.DapLabelEntity
import app.form.CustomLookupDao
import app.form.FormContentDao
import app.form.FormDao
import app.form.FormDataDao
import app.form.FormSpecificLookupDao
import app.form.FormViewDao
import app.form.LabelDao
import app.form.LookupDao
import app.form.LookupsMetaDataDao
import app.extensions.isNumeric
import hooks.StoreHooks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.util.AppUtils

class DapRepository : FormStore, KoinComponent {
	private val database: DapDatabase by inject()
	private val fieldLookups: FormContentDao by inject()
	private val lookupSources: FormDataDao by inject()
	private val formSync: FormViewDao by inject()
	private val formLookupDao: LookupDao by inject()
	private val dataSourceTypes: FormDao by inject()
	private val lookupsMetaData: LookupsMetaDataDao by inject()
	private val customLookupDao: CustomLookupDao by inject()
	private val labelDao: LabelDao by inject()
	private val dapCustomLookupSync: FormSpecificLookupDao by inject()
	private val gson: Gson by inject()
	/**
	 * Captures the generic Map<String, Any> type so Gson builds a map; Gson reads JSON numbers
	 * into such a map as Double, so 1 comes back as 1.0.
	 */
	private val mapType = object : TypeToken<Map<String, Any>>() {}.type

	/**
	 * Walks DataSourceTypes, matching sourceUid case-insensitively against each entry's Uid
	 * (byUid) or Value, then finds the field whose Value equals fieldValue exactly and returns its
	 * DataType. It returns an empty string on no match or on any JSON error, such as a missing
	 * key.
	 */
	private fun findDataType(json: String, sourceUid: String?, fieldValue: String, byUid: Boolean): String {
		try {
			val jsonObject = JSONObject(json)
			val dataSourceTypes = jsonObject.getJSONArray("DataSourceTypes")
			for (typeIndex in 0 until dataSourceTypes.length()) {
				val dataSourceType = dataSourceTypes.getJSONObject(typeIndex)
				if (byUid) {
					if (dataSourceType.getString("Uid").toLowerCase() == sourceUid?.toLowerCase()) {
						val fields = dataSourceType.getJSONArray("Fields")
						for (fieldIndex in 0 until fields.length()) {
							val field = fields.getJSONObject(fieldIndex)
							if (field.getString("Value") == fieldValue) {
								return field.getString("DataType")
							}
						}
					}
				} else {
					if (dataSourceType.getString("Value").toLowerCase() == sourceUid?.toLowerCase()) {
						val fields = dataSourceType.getJSONArray("Fields")
						for (fieldIndex in 0 until fields.length()) {
							val field = fields.getJSONObject(fieldIndex)
							if (field.getString("Value") == fieldValue) {
								return field.getString("DataType")
							}
						}
					}
				}
			}
		} catch (e: Exception) {
			return ""
		}
		return ""
	}

	/**
	 * Date values go through AppUtils. For Boolean, a numeric value gives "True" when it starts
	 * with "1" (as in "1.0") and "False" otherwise (as in "0.0"), while text is capitalized
	 * ("true" becomes "True"). Any other type, including the empty string from a failed lookup,
	 * drops a trailing ".0", so "42.0" becomes "42".
	 */
	private fun formatValue(type: String, value: String?): String? {
		val result = if (type == "Date") {
			AppUtils.formatIsoTimestamp(value)
		} else {
			if (type == "Boolean") {
				if (value.toString().isNumeric()) {
					if (value?.startsWith("1") == true) "True" else "False"
				} else {
					value?.capitalize()
				}
			} else {
				if (value != null && value.endsWith(".0")) {
					value.removeSuffix(".0")
				} else {
					value
				}
			}
		}
		return result
	}

	/**
	 * All inserts share one transaction, so a failing insert rolls back the whole batch.
	 */
	override suspend fun getFormsByUids(forms: List<DapFormLookupEntity>) {
		database.withTransaction {
			for (form in forms) {
				formLookupDao.insert(form)
			}
		}
	}

	override suspend fun getFormsByIdSet(pageIds: Set<String>) {
		database.withTransaction {
			Logger.debug("Custom lookup to be deleted: %s", pageIds)
			customLookupDao.deleteBySourceUids(pageIds)
		}
	}

	/**
	 * Inserts every lookup inside one transaction, so the list is stored as a unit.
	 */
	override suspend fun getFormsByList(lookups: List<DapCustomLookup>) {
		database.withTransaction {
			for (lookup in lookups) {
				customLookupDao.insert(lookup)
			}
		}
	}

	/**
	 * Returns null when there is no lookup row or no such key. Without metadata it returns the raw
	 * string; otherwise it formats the value by the DataType matched on the row's SourceUid.
	 */
	override suspend fun getFormDataByKeys(lookupUid: String, pageId: String, fieldValue: String): String? {
		val lookup = customLookupDao.getLookup(lookupUid, pageId)
		lookup?.let { customLookup ->
			val map = gson.fromJson<Map<String, Any>>(customLookup.data, mapType)
			map?.let {
				it[fieldValue]?.let { value ->
					val meta = lookupsMetaData.getMetaData()
					meta?.data?.let { data ->
						val type = findDataType(data, customLookup.SourceUid, fieldValue, true)
						return formatValue(type, value.toString())
					}
					return value.toString()
				}
			}
		}
		return null
	}

	/**
	 * A stored string "true" does not equal Boolean true, so only a JSON boolean counts, and the
	 * row must also be active.
	 */
	override suspend fun getFormViewByKeys(lookupUid: String, pageUid: String, fieldValue: String): Boolean {
		val isActive = customLookupDao.getIsActive(lookupUid, pageUid)
		val lookup = customLookupDao.getLookup(lookupUid, pageUid)
		lookup?.let { customLookup ->
			val map = gson.fromJson<Map<String, Any>>(customLookup.data, mapType)
			map?.let {
				val res = it[fieldValue]?.equals(true)
				return res == true && isActive == true
			}
		}
		return false
	}

	/**
	 * Clearing and re-saving share a transaction, so the label table is replaced as a whole.
	 */
	override suspend fun getFormsByMap(uids: Map<String, String>) {
		database.withTransaction {
			labelDao.clearAll()
			for ((key, value) in uids) {
				labelDao.saveLabel(DapLabelEntity(key, value))
			}
		}
	}

	/**
	 * Missing page, data or key, and any exception, all fall through to true. A stored true in any
	 * letter case, or Gson's numeric 1.0, also gives true.
	 */
	override suspend fun getFormsByPageStart(pageId: Int, type: String, pageKey: String): Boolean {
		try {
			val page = formLookupDao.findByIdAndType(pageId, type)
			page?.let {
				val map = gson.fromJson<Map<String, Any>>(it.data, mapType)
				map?.let { m ->
					val res = m[pageKey]
					res?.let {
						when (it.toString().toLowerCase()) {
							"true" -> return true
							else -> {
								return it.toString() == "1.0"
							}
						}
					}
				}
			}
		} catch (e: Exception) {
		}
		return true
	}

	/**
	 * Unlike getFormDataByKeys, metadata is matched on the page's type against each data source
	 * type's Value, not its Uid.
	 */
	override suspend fun getFormsByPageEnd(pageId: Int, type: String, pageKey: String): String? {
		val page = formLookupDao.findByIdAndType(pageId, type)
		page?.let { unwrappedPage ->
			val map = gson.fromJson<Map<String, Any>>(unwrappedPage.data, mapType)
			map?.let {
				it[pageKey]?.let { res ->
					val meta = lookupsMetaData.getMetaData()
					meta?.data?.let { data ->
						val dataType = findDataType(data, unwrappedPage.type, pageKey, byUid = false)
						return formatValue(dataType, res.toString())
					}
					return res.toString()
				}
			}
		}
		return null
	}

	/**
	 * runBlocking holds the calling thread until both the hook and the table wipe have finished.
	 */
	override fun clearStore() {
		runBlocking {
			StoreHooks.beforeClear()
			withContext(Dispatchers.IO) {
				syncAllLookups()
			}
		}
	}

	/**
	 * One transaction means either every table is emptied or, on failure, none is.
	 */
	suspend fun syncAllLookups() {
		database.withTransaction {
			dataSourceTypes.deleteAll()
			fieldLookups.deleteAll()
			lookupSources.deleteAll()
			formSync.deleteAll()
			formLookupDao.deleteAll()
			customLookupDao.deleteAll()
			dapCustomLookupSync.clearAll()
		}
	}

	companion object
}
