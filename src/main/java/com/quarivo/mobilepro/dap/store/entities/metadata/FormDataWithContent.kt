package com.quarivo.mobilepro.dap.store.entities.metadata

import kotlin.jvm.internal.Ref

/**
 * true looks up by idString via customLookupDao2, false by id via dapFormLookupDao; a null result
 * throws at !!.
 */
suspend fun FormDataWithContent.getHierarchyBasedonIdLookup(dataSourceType: Boolean, id: Int, dataSource: String, displayField: String?, idString: String?) {
        lookups = if (dataSourceType) {
            customLookupDao2.getTreeViewItem(idString, dataSource, displayField)!!
        } else {
            dapFormLookupDao.getTreeViewItem(id, dataSource, displayField)!!
        }
        lookupsList.add(lookups)
    }

suspend fun FormDataWithContent.getLookupvalueforSystemPredefinedValue(value: Ref.ObjectRef<String>, dataSource: Int, displayField: String, columnName: String?) {
        value.element = repository.getFormsByPageEnd(dataSource, columnName, displayField) ?: ""
    }

suspend fun FormDataWithContent.getFormSummeryLookupValue(value: Ref.ObjectRef<String>, id: String?, dataSource: String, displayField: String?) {
        value.element = repository.getFormDataByKeys(id, dataSource, displayField) ?: ""
        // Called unconditionally here, unlike getFormSummeryItemValue, which checks IsActive
        // first.
        value.element = getStrikeOutText(repository, 0, id, dataSource, "IsActive", false, value.element)
    }

suspend fun FormDataWithContent.getFormSummeryItemValue(value: Ref.ObjectRef<String>, id: Int, dataSource: String, displayField: String) {
        value.element = repository.getFormsByPageEnd(id, dataSource, displayField) ?: ""
        val isActive = repository.getFormsByPageStart(id, dataSource, "IsActive")
        if (!isActive) {
            value.element = getStrikeOutText(repository, id, "", dataSource, "IsActive", false, value.element)
        }
    }

suspend fun FormDataWithContent.loadLookUpValue(defaultValue: Any, uId: Ref.ObjectRef<String>, dataSource: String, displayField: String, isSavedRecord: Boolean, isActive: Ref.BooleanRef) {
        var value: String
        if (defaultValue is List<*>) {
            // Only the first list element is used; an empty list throws IndexOutOfBoundsException.
            uId.element = defaultValue[0].toString()
            value = repository.getFormDataByKeys(defaultValue[0].toString(), dataSource, displayField) ?: ""
        } else {
            uId.element = defaultValue.toString()
            value = repository.getFormDataByKeys(defaultValue.toString(), dataSource, displayField) ?: ""
        }
        // isActive is only ever set to true, never reset: unsaved records when the row is inactive
        // or has no text, saved records only when the text is empty.
        if (!isSavedRecord) {
            val isActiveData = repository.isActiveUidData(uId.element, dataSource, "IsActive")
            if (!isActiveData || value == "") {
                isActive.element = true
            }
        }
        if (isSavedRecord && value == "") {
            isActive.element = true
        }
    }

suspend fun FormDataWithContent.getFormSummeryDataUid(dataUid: String?, listData: Ref.ObjectRef<Any?>) {
        // A null or empty uid leaves listData untouched.
        if (!dataUid.isNullOrEmpty()) {
            listData.element = formDataDao.deleteFormData(dataUid)
        }
    }
