/*
 * Fetches lookup data from the backend and hands it to local stores. login posts the given JSON to
 * the lookups-by-name endpoint, flattens the system-defined and custom-defined groups of the
 * response into entity lists, and passes them to lookupStore. It returns true only when parsing
 * and every store call finish without an exception. logout downloads the lookup metadata and
 * replaces what metaDataService held with one new entry, and Koin supplies each dependency lazily
 * on first use.
 */
package com.quarivo.mobilepro.dap

import api.ApiService
import api.Result
import app.core.AppConfig
import app.form.LookupsMetaDataDao
import timber.log.Timber
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.DAPCommonLookupsEntity
import com.quarivo.mobilepro.dap.store.entities.DapCustomLookup
import com.quarivo.mobilepro.dap.store.entities.DapFormLookupEntity
import com.quarivo.mobilepro.dap.store.entities.DapLookupsMetaDataEntity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DapLookupSync : DapUserService, KoinComponent {

    private val apiClient by inject<ApiService>()
    private val jsonMapper by inject<Gson>()
    private val lookupStore by inject<FormStore>()
    private val metaDataService by inject<LookupsMetaDataDao>()

    private var syncVersion: Int = 1

    /**
     * Returns false for an error or progress result, and for any exception thrown while parsing or
     * storing, because the catch only logs it.
     */
    override suspend fun login(json: String): Boolean {
        var bSucess = false
        Timber.i("LookUpByName Request JSON: %s", json)

        val result = apiClient.requestWithResult(
            "${AppConfig.getInstance().getBaseUrl()}/lookups/getLookupsByName",
            "POST",
            json,
            null
        )

        when (result) {
            is Result.SuccessResult -> {
                try {
                    val json = result.text
                    val lookups = jsonMapper.fromJson(json, DAPCommonLookupsEntity::class.java)

                    // Each system group maps a key to an array, and every element becomes one
                    // entity built from its "Id", the group key as name and the element's full
                    // JSON. For example, a group "Color" with two items gives two entities.
                    val systemLookups = ArrayList<DapFormLookupEntity>()
                    lookups.systemDefined?.forEach {
                        for (item in it.value) {
                            val obj = item.asJsonObject
                            val id = obj.get("Id").asInt
                            systemLookups.add(
                                DapFormLookupEntity(
                                    id,
                                    it.key,
                                    obj.toString()
                                )
                            )
                        }
                    }

                    Timber.i("system lookup count: %s", systemLookups.size.toString())

                    // Runs even when the list is empty, such as when systemDefined is null.
                    lookupStore.getFormsByUids(systemLookups)

                    val customLookups = ArrayList<DapCustomLookup>()
                    val sourceUids = mutableSetOf<String>()

                    // Each custom group is an object whose "Values" array yields one entity per
                    // value. SortOrder, IsActive and the source Uid come from the group, so all
                    // values of one group share them. A missing field throws and makes login
                    // return false.
                    lookups.customDefined?.forEach { customLookup ->
                        val customLookupValue = customLookup.value.asJsonObject
                        val sourceUid = customLookup.value.get("Uid")
                        val valuesLookup = customLookupValue.get("Values").asJsonArray
                        valuesLookup.forEach { lookupValue ->
                            customLookups.add(
                                DapCustomLookup(
                                    uid = lookupValue.asJsonObject.get("Id").asString,
                                    name = customLookup.key,
                                    data = lookupValue.asJsonObject.toString(),
                                    sortOrder = customLookupValue.get("SortOrder").asString,
                                    isActive = customLookupValue.get("IsActive").asBoolean,
                                    SourceUid = sourceUid.asString
                                )
                            )
                        }
                    }

                    Timber.i("Custom lookup count: %s", customLookups.size.toString())

                    // The set drops duplicates, so a group with three values adds its Uid only
                    // once.
                    customLookups.forEach {
                        sourceUids.add(it.SourceUid)
                    }

                    // Source uids are passed to the store before the list of custom values.
                    lookupStore.getFormsByIdSet(sourceUids)
                    lookupStore.getFormsByList(customLookups)

                    bSucess = true;
                } catch (e: Exception) {
                    Timber.e("LookupByName system lookup parse exception throws " + e)
                }
            }
            is Result.ErrorResult -> {
                Timber.i("LookupByName service Error: %s", result.errorCode)
            }
            is Result.ProgressResult -> {
                Timber.i("LookupByName service inProgress: %s", result.percents)
            }
        }

        return bSucess
    }

    /**
     * A failed request or a non-String response is logged, and the stored metadata is left as it
     * was, because deleteAll runs only after the cast succeeds.
     */
    override suspend fun logout() {
        try {
            val apiUrl = AppConfig.getInstance().getBaseUrl() + "/lookups/metadata";
            val json = apiClient.request(apiUrl, "GET", null)
            val metadataEntry = DapLookupsMetaDataEntity()
            metadataEntry.data = json as String
            // Deleting before inserting leaves only the newly downloaded entry in place of the
            // previous data.
            metaDataService.deleteAll()
            metaDataService.insert(metadataEntry)
        } catch (e: Exception) {
            Timber.e("MetaDataDownload throws " + e)
        }
    }

}
