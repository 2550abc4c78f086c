package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell

/**
 * Holds one form's content and data, with pending file edits keyed by file uid plus type,
 * per-control property overrides, and whether the record has been saved.
 */
data class FormDataWithContent(
    private val content: DapFormContent?,
    private var data: DapFormData?,
    private val modifiedFiles: Map<String, EditedFileHolder>,
    private var individualProperties: Map<ControlIdentifier, ArrayList<ChangeableProperties>>,
    private var savedRecord: Boolean
) : KoinComponent {

    /**
     * Builds the flat cell list in display order. A section gives its header, then controls, then
     * files. A repeater gives its header, then for each non-deleted record a record header,
     * controls and files, unless collapsed. A saved record also gets a final created/updated cell.
     */
    fun asCellsArray(isShowAction: Boolean, isHeaderShow: Boolean): ArrayList<DapCell> {
        // Missing data or permissions is treated as read-only.
        val isUpdateEnabled = data?.userPermissions?.canUpdateData ?: false

        // A record never updated shows its creation date and creator instead.
        val updatedDate = data?.updatedDate ?: data?.createdDate
        val updatedBy = data?.updatedBy ?: data?.createdBy

        val cells = ArrayList<DapCell>()

        content?.sections?.forEach { section ->
            val individualSectionProperties = getIndividualProperties(section.uid)
            // A hidden section adds no cells at all, not even its header.
            if (!individualSectionProperties.visible) return@forEach
            if (section.dataType == "Section") {
                val sectionControls = ArrayList<DapCell>()
                val sectionFiles = ArrayList<DapCell>()

                var sectionChangeableProperties: ChangeableProperties? = null
                var filesCount: Int? = null

                section.controls.forEach control@{ control ->
                    if (getIndividualProperties(control.uid).visible) {
                        // Without update permission, every control except RelatedDocuments is
                        // marked disabled before its cell is built.
                        if (!isUpdateEnabled && control.controlType != "RelatedDocuments")
                            getIndividualProperties(control.uid).enabled = false

                        var value = getDapControlValue(control.uid, isShowAction)

                        when (control.controlType) {
                            "FileUpload" -> {
                                // A deprecated FileUpload control adds no cells.
                                if (control.isDeprecated) return@control
                                val files = anyAsDapFileInfoValue(value.value)
                                // When a section has several FileUpload controls, the header's
                                // properties and count come from the last one processed.
                                sectionChangeableProperties = getIndividualProperties(control.uid)
                                filesCount = files.size
                                files.forEachIndexed { index, fileInfo ->
                                    if (modifiedFiles.isNotEmpty()) {
                                        if(modifiedFiles[fileInfo.uid + fileInfo.type] != null){
                                            fileInfo.isNew = modifiedFiles[fileInfo.uid + fileInfo.type]?.outboxAction!!.action == "Add"
                                        }
                                    } else {
                                        fileInfo.isNew = false
                                    }
                                    // File cells are kept apart and appended after all controls,
                                    // so files always follow controls whatever the control order.
                                    sectionFiles.add(DapCell.FileControl(control, fileInfo, changeableProperties =sectionChangeableProperties,fileIndex = index, isDataContainInSharedPreferences = savedRecord))
                                }
                                return@control
                            }
                            "RelatedDocuments" -> {
                                val relatedDocuments = anyAsRelatedDocumentsValue(value.value)
                                // Non-repeater controls use the first override entry, or else the
                                // control's own defaults.
                                val individualProperties = individualProperties[ControlIdentifier(control.uid)]?.get(0)
                                    ?: ChangeableProperties(
                                        control.properties.visible.value,
                                        control.properties.enabled.value,
                                        control.properties.required.value, isRepeaterSection = false
                                    )

                                sectionControls.add(
                                    DapCell.RelatedDocumentsHeader(
                                        controlId = control.uid,
                                        label = control.properties.label.value ?: "",
                                        subLabel = control.properties.subLabel.value ?: "",
                                        isUpdateEnabled = isUpdateEnabled,
                                        isRepeaterSection = control.isDeprecated,
                                        properties = control.properties,
                                        individualProperties = individualProperties,
                                        numberOfDocuments = relatedDocuments.size,
                                        numOfRecord = control.enableRestriction.value,
                                        enableRestriction = control.numbrOfRecord.value
                                    )
                                )

                                // Cards are listed only when there are documents and display
                                // columns are configured. Otherwise only the header with its count
                                // is shown.
                                if (relatedDocuments.isNotEmpty() && control.properties.linkedFormDisplayColumns?.value?.isNotEmpty() == true) {
                                    relatedDocuments.forEachIndexed { index, document ->
                                        sectionControls.add(
                                            DapCell.RelatedDocumentCard(
                                                control.uid, index, document = document, headerColumns = control.properties.linkedFormDisplayColumns?.value ?: arrayListOf<String>(),
                                                isEnabled = isUpdateEnabled && getIndividualProperties(control.uid).enabled,
                                                isEditable = isUpdateEnabled && getIndividualProperties(control.uid).enabled
                                            )
                                        )
                                    }
                                }
                                return@control
                            }
                            "MultipleActionItem" -> {
                                // Kotlin's toString on a null gives "null", so a missing data
                                // object yields the text "null" here.
                                val dataUid = data?.uid.toString()
                                val controlUid = control.uid
                                val controlLabel = control.properties.label.value ?: ""
                                val controlSubLabel = control.properties.subLabel.value ?: ""
                                var changeableProperties = individualProperties[ControlIdentifier(control.uid)]?.get(0)
                                changeableProperties = changeableProperties ?: ChangeableProperties(
                                    control.properties.visible.value,
                                    control.properties.enabled.value,
                                    control.properties.required.value,
                                    isRepeaterSection = false
                                )

                                sectionControls.add(
                                    DapCell.MultipleActionItemHeader(
                                        control,
                                        linkQueryString = "$controlUid",
                                        controlLabel,
                                        controlSubLabel,
                                        changeableProperties,
                                        0,
                                        isUpdateEnabled,
                                        dataUid,
                                        control.isDeprecated
                                    )
                                )

                                return@control
                            }
                        }

                        value.value = value.value?.trailingZero(control)
                        // Kotlin's toString on a null gives "null", so this turns a null value
                        // into an empty string as well.
                        if (value.value.toString() == "null") {
                            value.value = ""
                        }
                        // A plain Segmented value is wrapped in a one-element Int list, e.g. "3"
                        // becomes [3]. toInt throws on a non-integer such as "1.5".
                        if (FormDataFragment.NAVIGATED_FROM_IMS) {
                            if (control.controlType == "Segmented" && value.value !is ArrayList<*> && value.value != "" && value.value != null) {
                                var newList = ArrayList<Any?>()
                                newList.add(value.value.toString().toInt())

                                value.value = newList
                            }
                        }
                        // These selector and filter controls are never checked against lookup
                        // data.
                        if (control.uid != "PUBLIC_VIEW_SELECTOR" && control.uid != "PRIVATE_VIEW_SELECTOR" && control.uid != "DATE_FILTER" && value.value != null) {
                            // Only non-empty lists and non-empty plain values are checked against the lookup data
                            if (value.value is ArrayList<*> && (value.value as ArrayList<*>).size > 0 || !(value.value is ArrayList<*> || value.value.toString().isEmpty())) {
                                val lookUpControls = arrayListOf("DropDownList", "SingleAutoComplete", "MultiAutoComplete", "TreeView", "MultipleChoice", "Segmented")
                                if (lookUpControls.contains(control.controlType)){
                                    // When the lookup reports the value as removed, the control
                                    // shows an empty value.
                                    val isRemoved = setLookUpValue(control, value.value, savedRecord)
                                    if (isRemoved) value.value = ""
                                }
                            }
                        }
                        val isToknowRecordShow = getToknowStatusOfRecordSaveStatus()
                        val changeableProperties = individualProperties[ControlIdentifier(control.uid)]?.get(0)
                            ?: ChangeableProperties(
                                control.properties.visible.value,
                                control.properties.enabled.value,
                                control.properties.required.value, isRepeaterSection = false
                            )
                        // Data class copy gives the cell its own instance, but a list value is
                        // still shared, not copied.
                        val dataControl = value.copy(value = value.value)
                        sectionControls.add(
                            DapCell.Control(
                                control = control,
                                value = dataControl,
                                changeableProperties = changeableProperties,
                                updatedDate = updatedDate,
                                updatedBy = updatedBy,
                                isToknowRecordShow = isToknowRecordShow,
                            )
                        )
                    }
                }
                // The header is added only after the controls are gathered because it needs the
                // file count and properties found above. It still comes before them in the list.
                cells.add(
                    DapCell.SectionHeader(
                        section,
                        isRepeaterSection = section.isDeprecated,
                        filesCount = filesCount,
                        changeableProperties = sectionChangeableProperties
                    )
                )
                cells.addAll(sectionControls)
                cells.addAll(sectionFiles)
            } else if (section.dataType == "Repeater") {
                val value = getDapControlValue(section.uid)
                // A value that is not a list counts as zero records.
                val size = (value.value as? ArrayList<*>)?.size ?: 0

                // An empty maximum is stored as 0, which the add check below treats as no limit.
                // With a maximum of 3 and 3 records, adding is off. A null maximum becomes
                // Int.MAX_VALUE.
                if (section.properties.maxNumOfRepetitions.value.toString().isEmpty()) {
                    section.properties.maxNumOfRepetitions.value = 0
                }
                val maxSize =
                    section.properties.maxNumOfRepetitions.value?.toInt()
                        ?: Int.MAX_VALUE

                val isRepeaterHeaderCollapsed = isRepeaterHeaderCollapsed(section)
                cells.add(
                    DapCell.RepeaterHeader(
                        section,
                        isRepeaterHeaderCollapsed,
                        section.isDeprecated,
                        (size < maxSize || maxSize == 0) && !section.isDeprecated && isUpdateEnabled && getIndividualProperties(section.uid).enabled
                    )
                )
                // A collapsed repeater shows only its header, and none of its records are built.
                if (isRepeaterHeaderCollapsed) return@forEach
                // The index is the position in the full record list, deleted records included.
                // Indices used for overrides, collapse state and actions stay aligned with the
                // stored values even though deleted records produce no cells.
                anyAsRepeaterValue(value.value).forEachIndexed { index, repeaterValue ->
                    if (!repeaterValue.deleteItem) {
                        val controlTypes = ArrayList<DapCell>()
                        val fileTypes = ArrayList<DapCell>()
                        val isRepeaterRecordCollapsed = isRepeaterRecordCollapsed(section, index)
                        var changeableProperties: ChangeableProperties? = null
                        var filesCount: Int? = null

                        section.controls.forEach control@{ control ->
                            if (getIndividualProperties(control.uid, section.uid, index).visible) {
                                // A control with no value in this record gets a placeholder with a
                                // null value.
                                val dataControlValue = getDapControlValueFromRepeaterRecord(control.uid, repeaterValue.values)
                                    ?: DapControlValue(controlUid = control.uid, value = null, type = control.dataType)
                                when (control.controlType) {
                                    "FileUpload" -> {
                                        if (control.isDeprecated) return@control
                                        val files = anyAsDapFileInfoValue(dataControlValue.value)
                                        changeableProperties = getIndividualProperties(control.uid, section.uid, index)
                                        filesCount = files.size

                                        // Record file controls are enabled only when the user may
                                        // update.
                                        changeableProperties!!.enabled = changeableProperties!!.enabled && isUpdateEnabled
                                        files.forEachIndexed { fileIndex, fileInfo ->
                                            if (modifiedFiles.isNotEmpty()) {
                                                if(modifiedFiles[fileInfo.uid + fileInfo.type] != null){
                                                    fileInfo.isNew = modifiedFiles[fileInfo.uid + fileInfo.type]?.outboxAction!!.action == "Add"
                                                }
                                            } else {
                                                fileInfo.isNew = false
                                            }
                                            fileTypes.add(
                                                DapCell.FileControl(
                                                    control,
                                                    fileInfo,
                                                    sectionUid = section.uid,
                                                    changeableProperties = changeableProperties,
                                                    fileIndex = fileIndex,
                                                    recordIndex = index,
                                                    isDataContainInSharedPreferences = savedRecord
                                                )
                                            )
                                        }
                                        return@control
                                    }
                                    "RelatedDocuments" -> {
                                        val isVisible = getIndividualProperties(control.uid, section.uid, index).enabled
                                        val relatedDocuments = anyAsRelatedDocumentsValue(dataControlValue.value)
                                        val individualProperties = getIndividualProperties(control.uid, section.uid, index)
                                        // This writes into the control definition shared by all
                                        // records. After the loop it holds the last visible
                                        // record's values.
                                        control.properties.visible.value = individualProperties.visible
                                        control.properties.enabled.value = individualProperties.enabled
                                        control.properties.required.value = individualProperties.required

                                        controlTypes.add(
                                            DapCell.RelatedDocumentsHeader(
                                                controlId = control.uid,
                                                label = control.properties.label.value ?: "",
                                                subLabel = control.properties.subLabel.value ?: "",
                                                isUpdateEnabled = isUpdateEnabled && isVisible,
                                                isRepeaterSection = control.isDeprecated,
                                                sectionUid = section.uid,
                                                recordIndex = index,
                                                properties = control.properties,
                                                individualProperties = individualProperties,
                                                numOfRecord = control.enableRestriction.value,
                                                enableRestriction = control.numbrOfRecord.value,
                                                numberOfDocuments = relatedDocuments.size
                                            )
                                        )

                                        if (relatedDocuments.isNotEmpty() && control.properties.linkedFormDisplayColumns?.value?.isNotEmpty() == true)
                                            relatedDocuments.forEachIndexed { documentIndex, document ->
                                                controlTypes.add(
                                                    DapCell.RelatedDocumentCard(
                                                        control.uid, documentIndex, document = document, headerColumns = control.properties.linkedFormDisplayColumns?.value ?: arrayListOf<String>(),
                                                        isEnabled = isUpdateEnabled && isVisible , isEditable = isUpdateEnabled && isVisible,
                                                        sectionUid = section.uid, recordIndex = index
                                                    )
                                                )
                                            }
                                        return@control
                                    }
                                }
                                // Repeater overrides are keyed by control and section, then
                                // indexed by record position. The list needs an entry for every
                                // record index reached here.
                                val individualProperties = individualProperties[ControlIdentifier(control.uid, section.uid)]?.get(index)
                                    ?: ChangeableProperties(
                                        control.properties.visible.value,
                                        control.properties.enabled.value,
                                        control.properties.required.value, isRepeaterSection = false
                                    )
                                // Repeater controls are enabled only when the user may update.
                                individualProperties.enabled = individualProperties.enabled && isUpdateEnabled

                                // Unlike plain sections, null becomes "" here before the Segmented
                                // wrap and trailingZero are applied.
                                if (dataControlValue.value.toString() == "null") {
                                    dataControlValue.value = ""
                                }
                                if (FormDataFragment.NAVIGATED_FROM_IMS) {
                                    if (control.controlType == "Segmented" && dataControlValue.value !is ArrayList<*> && dataControlValue.value != "" && dataControlValue.value != null) {
                                        var newList = ArrayList<Any?>()
                                        newList.add(dataControlValue.value.toString().toInt())
                                        dataControlValue.value = newList
                                    }
                                }

                                dataControlValue.value = dataControlValue.value?.trailingZero(control)
                                if (dataControlValue.value != null) {
                                    // Only non-empty lists and non-empty plain values are checked against the lookup data
                                    if(dataControlValue.value is ArrayList<*> && (dataControlValue.value as ArrayList<*>).size > 0 || !(dataControlValue.value is ArrayList<*> || dataControlValue.value.toString().isEmpty())) {
                                        val lookUpControls = arrayListOf("DropDownList", "SingleAutoComplete", "MultiAutoComplete", "TreeView", "MultipleChoice", "Segmented")
                                        if (lookUpControls.contains(control.controlType)) {
                                            val isRemoved = setLookUpValue(control, dataControlValue.value, savedRecord)
                                            if (isRemoved) dataControlValue.value = ""
                                        }
                                    }
                                }

                                // The record's action is looked up only when headers are shown. It
                                // re-reads the repeater value at the same index.
                                val repeaterValueAction = if (isHeaderShow) anyAsRepeaterValue(getDapControlValue(section.uid).value)[index].action.toString() else "";
                                val isToknowRecordShow = getToknowStatusOfRecordSaveStatus()
                                val dataControlValue2 = dataControlValue.copy(value = dataControlValue.value)
                                controlTypes.add(
                                    DapCell.Control(
                                        control = control,
                                        value = dataControlValue2,
                                        changeableProperties = individualProperties,
                                        sectionUid = section.uid,
                                        updatedDate = updatedDate,
                                        updatedBy = updatedBy,
                                        recordIndex = index,
                                        isToknowRecordShow = isToknowRecordShow,
                                        operationType = repeaterValueAction
                                    )
                                )
                            }
                        }

                        // The record header gets the file count and properties of the last
                        // FileUpload control in this record. Deleting is offered only with both
                        // update and delete permission.
                        cells.add(
                            DapCell.RepeaterRecordHeader(
                                index,
                                "${section.properties.subLabel.value.toString()}",
                                section.uid,
                                isRepeaterRecordCollapsed,
                                isUpdateEnabled && (data?.userPermissions?.canDeleteData == true),
                                section.isDeprecated,
                                filesCount,
                                changeableProperties
                            )
                        )
                        // A collapsed record shows only its header.
                        if (!isRepeaterRecordCollapsed) {
                            cells.addAll(controlTypes)
                            cells.addAll(fileTypes)
                        }
                    }
                }
            }
        }

        data?.let { form ->
            if (form.updatedBy ?: -1 != 0 || form.createdBy != 0 || form.updatedBy ?: -1 != 0 || form.updatedBy != null) {
                // The created/updated cell appears only for a saved record with data present.
                if (savedRecord) cells.add(
                    DapCell.CreatedUpdated(form.createdBy, form.createdDate, form.updatedBy, form.updatedDate)
                )
            }
        }
        return cells
    }

}
