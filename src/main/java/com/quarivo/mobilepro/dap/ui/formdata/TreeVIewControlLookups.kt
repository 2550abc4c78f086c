/*
 * Fills a caller-supplied list with tree nodes for a TreeVIewControl, in two stages. First it
 * fetches lookup rows as JSON strings. Custom data sources go through dapFormCustomLookupDao2 and
 * the rest through dapFormLookupDao. When a dependency value is set, the '/'-separated ids
 * returned by getAllParentAndChildIds drive one field query per id. Then every row is parsed with
 * Gson, and rows with a recognised IsActive value and a non-empty label become TreeViewData built
 * from the id, ParentId, Depth and label. Both stages go through state on the control: metadata,
 * DependancySource, dataType, lookups and lookupsAllChildParents are written here and read later
 * in the same call.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import logging.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewData

/**
 * Because this is a suspend extension, the DAO and repository calls suspend the caller rather than
 * block it. Nodes are only ever appended to mSelectedItems, never removed. Rows that fail to parse
 * or convert are dropped one at a time by the catch blocks below.
 */
internal suspend fun TreeVIewControl.loadLookups(mSelectedItems: ArrayList<TreeViewData>) {
    // Metadata is stored on the control first because the dataType lookup after the fetch needs
    // it. A null response leaves metadata null, which later turns off both data-type detection and
    // label formatting.
    val responseData = dapLookUpMetadataDao.getMetaData()
    metadata = responseData?.data
    // isCustomised records which source was used. The parse loop below reads IsActive as a JSON
    // boolean for custom rows but as a number for the rest.
    var isCustomised = false
    if (isCustomDataSource) {
        isCustomised = true
        // A dependency applies only when both the value and the field name are non-empty;
        // otherwise the whole custom source is loaded by name.
        if (DependancyValue != null && DependancyValue != "" && DependancyFiled != null && DependancyFiled != "") {
            // DependancyValue holds three parts separated by '#': key value, source name and key
            // name. For example, "12#Orders#CustomerId" gives "Orders" here, "12" as FKeyValue and
            // "CustomerId" as FKeyName. Fewer than three parts makes the indexing throw.
            DependancySource = DependancyValue.split("#").toTypedArray()[1]
            val FKeyValue: String? =
                DependancyValue.split("#").toTypedArray()[0]
            val FKeyName = DependancyValue.split("#").toTypedArray()[2]
            // The form data found by the key is passed on in its toString form to
            // getAllParentAndChildIds, which gets 0 as its first argument in this path.
            val dataToDisplay = repository.getFormDataByKeys(
                FKeyValue!!,
                DependancySource,
                FKeyName
            )
            // getAllParentAndChildIds returns ids joined by '/', so "4/9/15" becomes three ids,
            // each queried separately below.
            val valus = getAllParentAndChildIds(
                0,
                dataToDisplay.toString(),
                dataSourceName,
                displayedValue,
                isCustomised
            )
                .split("/")
                .toTypedArray()
            // Rows for every id are appended to the shared lookupsAllChildParents list, so a row
            // matched by two ids appears twice. This function never clears that list.
            for (ids in valus) {
                val aa = dapFormCustomLookupDao2.queryDataByField(
                    dataSourceName,
                    DependancyFiled,
                    ids,
                    true,
                    FilterString
                )
                for (a in aa) {
                    lookupsAllChildParents.add(a)
                }
            }
            // lookups is pointed at the shared accumulated list itself, not at a copy of it.
            lookups = lookupsAllChildParents
        } else {
            // The !! makes a null result from queryDataByName throw here instead of reaching the
            // filter.
            lookups = dapFormCustomLookupDao2.queryDataByName(dataSourceName, FilterString)!!
            applyFilterOnDataSource(lookups)
            // toList() builds a fresh list from the filtered contents, so lookups no longer shares
            // the list object the DAO returned.
            lookups = lookups.toList()
        }
    } else {
        if (DependancyValue == null || DependancyValue == "") {
            if (DependancyFiled != null && DependancyFiled != "") {
                DependancySource = DependancyValue.split("#").toTypedArray()[1]
                val FKeyValue: String = DependancyValue.split("#").toTypedArray()[0]
                val FKeyName = DependancyValue.split("#").toTypedArray()[2]
                val pageEndId = repository.getFormsByPageEnd(
                    FKeyValue.toInt(),
                    DependancySource,
                    FKeyName
                )
                val valus = getAllParentAndChildIds(
                    pageEndId?.split(".")?.toTypedArray()?.get(0)?.toIntOrNull() ?: 0, "",
                    dataSourceName, displayedValue, isCustomised
                )
                    .split("/")
                    .toTypedArray()
                for (ids in valus) {
                    val aa = dapFormLookupDao.getDataByField(
                        dataSourceName, DependancyFiled, ids, true, FilterString
                    )
                    for (a in aa) {
                        lookupsAllChildParents.add(a)
                    }
                }
                lookups = lookupsAllChildParents
            } else {
                // With neither a dependency value nor a dependency field, every standard row of
                // this data source is loaded, then filtered and copied as in the custom case.
                lookups = dapFormLookupDao.getDataByType(dataSourceName, FilterString)!!
                applyFilterOnDataSource(lookups)
                lookups = lookups.toList()
            }
        } else {
            // Here the first '#' part must be an integer page-end value: "7#Orders#CustomerId"
            // passes 7 to getFormsByPageEnd. A non-numeric first part throws NumberFormatException
            // out of this function, because no catch surrounds the fetch stage.
            DependancySource = DependancyValue.split("#").toTypedArray()[1]
            val pageEnd: Int = DependancyValue.split("#").toTypedArray()[0].toInt()
            val FKeyName = DependancyValue.split("#").toTypedArray()[2]
            val dataToDisplay =
                repository.getFormsByPageEnd(pageEnd, DependancySource, FKeyName)
            // The page-end result may come back as a decimal string such as "42.0". Only the part
            // before the first dot is used, giving 42, and a null or non-numeric result falls back
            // to 0.
            val valus = getAllParentAndChildIds(
                dataToDisplay?.split(".")?.toTypedArray()?.get(0)?.toIntOrNull() ?: 0, "",
                dataSourceName, displayedValue, isCustomised
            )
                .split("/")
                .toTypedArray()
            // As in the custom path, each '/'-separated id adds its matching rows to the shared
            // list, here through dapFormLookupDao.getDataByField.
            for (ids in valus) {
                val aa = dapFormLookupDao.getDataByField(
                    dataSourceName, DependancyFiled, ids, true, FilterString
                )
                for (a in aa) {
                    lookupsAllChildParents.add(a)
                }
            }
            lookups = lookupsAllChildParents
        }
    }

    // dataType is refreshed only when metadata was found. Otherwise it keeps whatever value the
    // control already had, and labels below are not reformatted.
    if (metadata != null) dataType = checkandGetTheDataTypeFromMetaData(
        metadata!!,
        dataSourceName,
        displayedValue,
        false
    )
    // The two parse loops differ mainly in how IsActive is read. Custom rows must carry a JSON
    // boolean, while standard rows carry numbers that Gson turns into Double values such as 1.0.
    if (isCustomised) {
        for (data in lookups) {
            try {
                val gson = Gson()
                val mapType = object : TypeToken<Map<String?, Any?>>() {}.type
                // Parsing into Map<String?, Any?> makes Gson return every JSON number as a Double.
                // That is why ids, ParentId and Depth are cut at the first '.' below, so 17.0
                // becomes "17". A row that is not a JSON object throws and is logged by the catch.
                val map1: Map<String?, Any?> =
                    gson.fromJson(data, object : TypeToken<Map<String?, Any?>>() {}.type)

                //region isactive for Parent
                if (!((SelectionId != map1[""].toString() || map1["IsActive"].toString() != "false"
                            ) && map1["IsActive"].toString() != "true" && map1["IsActive"]
                        .toString() != "false")
                ) {
                    // Reaching this point needs IsActive to print as "true" or "false"; any other
                    // value, including a missing one that prints as "null", fails the condition
                    // above. A missing displayedValue key likewise gives the text "null", which
                    // the label checks below reject.
                    var lableValue: String? = map1[displayedValue].toString()
                    if (metadata != null) lableValue = formatValueBasedOnDataType(dataType, lableValue)
                    // When getHierarichyExpandStatus reports true, a node whose id is in
                    // Hierarchy_ids gets true as the last TreeViewData argument and every other
                    // node gets false. When it reports false, all nodes get false.
                    if (getHierarichyExpandStatus(Hierarchy_ids)) {
                        if (Hierarchy_ids.contains(
                                map1[""].toString().split(".").toTypedArray()[0]
                            )
                        ) {
                            // Rows with an empty label, or with a label that printed as "null",
                            // add no node.
                            if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                // A missing or JSON-null ParentId becomes an empty string for
                                // custom rows, whereas standard rows below fall back to "0".
                                val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != null)
                                    map1["ParentId"].toString()
                                        .split(".").toTypedArray()[0]
                                else ""
                                // Depth is read as a whole number from values like "2.0". A
                                // missing, null or empty Depth means 0, and a non-numeric one
                                // throws and drops the row.
                                val depth = if (map1.containsKey("Depth") && map1["Depth"] != null && map1["Depth"] != "")
                                    map1["Depth"].toString()
                                        .split(".").toTypedArray()[0].toInt()
                                else 0
                                val id = map1[""].toString().split(".").toTypedArray()[0]
                                // The cast to Boolean works for a JSON true or false. A string
                                // IsActive such as "true" passes the earlier check but fails this
                                // cast, so the row is logged and skipped.
                                mSelectedItems.add(
                                    TreeViewData(
                                        depth,
                                        lableValue,
                                        id,
                                        parentid,
                                        map1["IsActive"] as Boolean,
                                        true
                                    )
                                )
                            }
                        } else {
                            // This builds the same node as above, but for an id outside
                            // Hierarchy_ids, so the last argument is false.
                            if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != null)
                                    map1["ParentId"].toString()
                                        .split(".").toTypedArray()[0]
                                else ""
                                val depth = if (map1.containsKey("Depth") && map1["Depth"] != null && map1["Depth"] != "")
                                    map1["Depth"].toString()
                                        .split(".").toTypedArray()[0].toInt()
                                else 0
                                val id = map1[""].toString().split(".").toTypedArray()[0]
                                mSelectedItems.add(
                                    TreeViewData(
                                        depth,
                                        lableValue,
                                        id,
                                        parentid,
                                        map1["IsActive"] as Boolean,
                                        false
                                    )
                                )
                            }
                        }
                    } else {
                        if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                            val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != null)
                                map1["ParentId"].toString().split(".")
                                    .toTypedArray()[0]
                            else ""
                            val depth = if (map1.containsKey("Depth") && map1["Depth"] != null && map1["Depth"] != "")
                                map1["Depth"].toString().split(".")
                                    .toTypedArray()[0].toInt()
                            else 0
                            val id = map1[""].toString().split(".").toTypedArray()[0]
                            mSelectedItems.add(
                                TreeViewData(
                                    depth,
                                    lableValue,
                                    id,
                                    parentid,
                                    map1["IsActive"] as Boolean,
                                    false
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Only this row is lost; the loop continues with the next lookup.
                Logger.log("" + e)
            }
        }
    } else {
        // For standard rows, a row is considered only when it has a displayedValue key, and
        // IsActive is compared by its whole-number part.
        for (data in lookups) {
            try {
                val gson = Gson()
                val mapType = object : TypeToken<Map<String?, Any?>>() {}.type
                val map1: Map<String?, Any?> =
                    gson.fromJson(data, object : TypeToken<Map<String?, Any?>>() {}.type)
                if (map1.containsKey(displayedValue)) {
                    var lableValue: String? = map1[displayedValue].toString()
                    if (metadata != null) lableValue = formatValueBasedOnDataType(dataType, lableValue)
                    //region isactive for Parent
                    if (SelectionId == map1[""].toString().split(".").toTypedArray()[0] && map1["IsActive"].toString()
                            .split(".").toTypedArray()[0] == "0" || map1["IsActive"].toString()
                            .split(".").toTypedArray()[0] == "1"
                    ) {
                        // This block is entered when IsActive is 1 (printed as "1.0" after Gson),
                        // or when it is 0 and the row id equals SelectionId. Because && binds
                        // tighter than ||, the SelectionId test applies only to the 0 case.
                        // Example: SelectionId "5", row id 5.0 and IsActive 0.0 land here and are
                        // shown as inactive.
                        if (getHierarichyExpandStatus(Hierarchy_ids)) {
                            if (Hierarchy_ids.contains(
                                    map1[""].toString().split(".").toTypedArray()[0]
                                )
                            ) {
                                if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                    // Unlike custom rows, a Depth that is JSON null is not caught
                                    // here. It prints as "null", toInt() throws, and the catch
                                    // drops the row.
                                    val depth = if (map1.containsKey("Depth") && map1["Depth"] != "")
                                        map1["Depth"].toString()
                                            .split(".").toTypedArray()[0].toInt()
                                    else 0
                                    val id = map1[""].toString().split(".").toTypedArray()[0]
                                    // ParentId defaults to "0" when it is missing or empty.
                                    // Otherwise it keeps its text up to the first dot without
                                    // further reformatting.
                                    val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != "")
                                        map1["ParentId"].toString().split(".")
                                            .toTypedArray()[0]
                                    else "0"
                                    // isActive is true only when the whole-number part of IsActive
                                    // is "1", so rows that reach here through the SelectionId case
                                    // are built as inactive.
                                    mSelectedItems.add(
                                        TreeViewData(
                                            depth,
                                            lableValue,
                                            id,
                                            parentid,
                                            map1["IsActive"].toString()
                                                .split(".").toTypedArray()[0] == "1",
                                            true
                                        )
                                    )
                                }
                            } else {
                                if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                    val depth = if (map1.containsKey("Depth") && map1["Depth"] != "")
                                        map1["Depth"].toString()
                                            .split(".").toTypedArray()[0].toInt()
                                    else 0
                                    val id = map1[""].toString().split(".").toTypedArray()[0]
                                    val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != "")
                                        map1["ParentId"].toString().split(".")
                                            .toTypedArray()[0]
                                    else "0"
                                    mSelectedItems.add(
                                        TreeViewData(
                                            depth,
                                            lableValue,
                                            id,
                                            parentid,
                                            map1["IsActive"].toString()
                                                .split(".").toTypedArray()[0] == "1",
                                            false
                                        )
                                    )
                                }
                            }
                        } else {
                            if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                val depth = if (map1.containsKey("Depth") && map1["Depth"] != "")
                                    map1["Depth"].toString()
                                        .split(".").toTypedArray()[0].toInt()
                                else 0
                                val id = map1[""].toString().split(".").toTypedArray()[0]
                                val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != "")
                                    map1["ParentId"].toString().split(".")
                                        .toTypedArray()[0]
                                else "0"
                                mSelectedItems.add(
                                    TreeViewData(
                                        depth,
                                        lableValue,
                                        id,
                                        parentid,
                                        map1["IsActive"].toString()
                                            .split(".").toTypedArray()[0] == "1",
                                        false
                                    )
                                )
                            }
                        }
                    } else {
                        // Only entries with a recognised IsActive value are shown
                        if (map1["IsActive"].toString() != "true" && map1["IsActive"].toString() != "false" &&
                            map1["IsActive"].toString().split(".").toTypedArray()[0] != "0" &&
                            map1["IsActive"].toString().split(".").toTypedArray()[0] != "1"
                        ) continue
                        // Rows that arrive here are either booleans or numeric 0 rows that did not
                        // match SelectionId, since numeric 1 rows took the branch above. isActive
                        // is therefore true only for a JSON true. Values other than true, false, 0
                        // or 1 were skipped by the continue above.
                        val isActive = map1["IsActive"].toString() == "true" ||
                                map1["IsActive"].toString().split(".").toTypedArray()[0] == "1"
                        if (getHierarichyExpandStatus(Hierarchy_ids)) {
                            if (Hierarchy_ids.contains(
                                    map1[""].toString()
                                        .split(".").toTypedArray()[0]
                                )
                            ) {
                                if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                    val depth = if (map1.containsKey("Depth") && map1["Depth"] != "")
                                        map1["Depth"].toString()
                                            .split(".").toTypedArray()[0].toInt()
                                    else 0
                                    val id = map1[""].toString().split(".").toTypedArray()[0]
                                    // Here ParentId goes through toInt() and back, so a string
                                    // "07" becomes "7". A non-numeric ParentId throws, and the
                                    // catch drops the row silently.
                                    val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != "")
                                        map1["ParentId"].toString()
                                            .split(".").toTypedArray()[0].toInt().toString()
                                    else "0"
                                    mSelectedItems.add(
                                        TreeViewData(
                                            depth,
                                            lableValue,
                                            id,
                                            parentid,
                                            isActive,
                                            true
                                        )
                                    )
                                }
                            } else {
                                if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                    val depth = if (map1.containsKey("Depth") && map1["Depth"] != "")
                                        map1["Depth"].toString()
                                            .split(".").toTypedArray()[0].toInt()
                                    else 0
                                    val id = map1[""].toString().split(".").toTypedArray()[0]
                                    val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != "")
                                        map1["ParentId"].toString().split(".")
                                            .toTypedArray()[0].toInt().toString()
                                    else "0"
                                    mSelectedItems.add(
                                        TreeViewData(
                                            depth,
                                            lableValue,
                                            id,
                                            parentid,
                                            isActive,
                                            false
                                        )
                                    )
                                }
                            }
                        } else {
                            // With no expansion state, the node is built the same way but always
                            // with false as the last argument.
                            if (lableValue != null && lableValue.length > 0 && lableValue != "null") {
                                val depth = if (map1.containsKey("Depth") && map1["Depth"] != "")
                                    map1["Depth"].toString()
                                        .split(".").toTypedArray()[0].toInt()
                                else 0
                                val id = map1[""].toString().split(".").toTypedArray()[0]
                                val parentid = if (map1.containsKey("ParentId") && map1["ParentId"] != "")
                                    map1["ParentId"].toString().split(".")
                                        .toTypedArray()[0].toInt().toString()
                                else "0"
                                mSelectedItems.add(
                                    TreeViewData(
                                        depth,
                                        lableValue,
                                        id,
                                        parentid,
                                        isActive,
                                        false
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Entries that cannot be parsed are skipped
            }
        }
    }
}
