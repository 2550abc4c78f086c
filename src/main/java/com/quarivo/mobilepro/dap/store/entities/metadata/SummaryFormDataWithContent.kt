/*
 * Flattens a form's record metadata and content into one ordered list of DapCell rows. Each
 * "Section" adds a header, then its non-file cells in control order, then its file cells. Each
 * "Repeater" adds a header and, unless the repeater is collapsed, a record header per record,
 * followed by that record's cells when the record is expanded. Sections with any other dataType
 * add nothing. A single CreatedUpdated cell may close the list. When the user lacks update
 * permission, section controls have their enabled flag cleared as cells are built.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell

/**
 * Stateless holder for the conversion; everything it reads or changes lives on the
 * FormDataWithContent passed in.
 */
object SummaryFormDataWithContent {
    /**
     * Returns a new list on every call. A null content or null sections list yields at most the
     * CreatedUpdated cell, and a null data yields no cells that depend on it.
     */
    fun asCellsSummeryArray(formDataWithContent: FormDataWithContent): ArrayList<DapCell> {
        // Only an explicit true counts, so a missing data block or missing permissions is treated
        // as read-only.
        val canUpdateDocument = formDataWithContent.data?.userPermissions?.canUpdateData == true
        // Falls back to the creation date when no update date exists, so a record that was never
        // edited still shows a last-changed date. The same value is passed to every Control cell,
        // so it describes the whole record rather than each control.
        val updatedDate = if (formDataWithContent.data?.updatedDate != null) formDataWithContent.data!!.updatedDate else formDataWithContent.data?.createdDate
        // Same fallback as the date: a record with no updatedBy reports its creator as the last
        // editor.
        val updatedBy = if (formDataWithContent.data?.updatedBy != null) formDataWithContent.data!!.updatedBy else formDataWithContent.data?.createdBy

        // Convert FormDataWithContent to ArrayList<DapCell>
        return ArrayList<DapCell>().apply {
            // Sections are processed in list order, and each section's cells are appended before
            // the next section starts, so the screen order follows the form definition.
            formDataWithContent.content?.sections?.forEach { modelSection ->
                if (modelSection.dataType == "Section") {
                    // Non-file cells are collected here and file cells in the separate list below,
                    // so that file rows always come after every other row in the section, whatever
                    // the control order.
                    val arrayCollapsedCell = ArrayList<DapCell>()
                    val arrayFileControl = ArrayList<DapCell>()
                    // Both stay null unless the section has a non-deprecated FileUpload control.
                    // With several such controls, the last one processed sets both values.
                    var sectionFileInfoSizes: Int? = null
                    var sectionFileInfoProperties: ChangeableProperties? = null

                    // Each control produces zero or more cells, depending on its controlType.
                    modelSection.controls.forEach { control ->
                        if (!canUpdateDocument) {
                            // Runs before the control's cells are built, so the enabled value that
                            // getIndividualProperties returns for the control is false when its
                            // cells are built.
                            formDataWithContent.getIndividualProperties(control.uid).enabled = false
                        }
                        // Read once per control and shared by every branch below.
                        val dapControlValue = formDataWithContent.getDapControlValue(control.uid, true)
                        when (control.controlType) {
                            "FileUpload" -> {
                                // FileUpload contains a list of DAP File Info
                                if (!control.isDeprecated) {
                                    //ArrayList<DapFileInfo>
                                    val anyAsDapFileInfo = formDataWithContent.anyAsDapFileInfoValue(dapControlValue.value)
                                    // Kept so the section header can show the file control's state
                                    // alongside the file count.
                                    sectionFileInfoProperties = formDataWithContent.getIndividualProperties(control.uid)
                                    // For example, three uploaded files give filesCount 3 on the
                                    // section header, plus three FileControl cells with positions
                                    // 0, 1 and 2.
                                    sectionFileInfoSizes = anyAsDapFileInfo.size
                                    // Each file becomes its own cell, and its index is the file's
                                    // position in the control's list.
                                    anyAsDapFileInfo.forEachIndexed { index, dapFileInfo ->
                                        arrayFileControl.add(
                                            DapCell.FileControl(
                                                control,
                                                dapFileInfo,
                                                sectionFileInfoProperties,
                                                index
                                            )
                                        )
                                    }
                                }
                            }

                            "MultipleActionItem" -> {
                                // Properties come from the first entry stored for this control, or
                                // else a default built from the control's static visible, enabled
                                // and required values with false as the fourth argument. Adding
                                // items depends only on record-level permission. If data is null,
                                // recordUid becomes the text "null", because toString on a null
                                // reference returns that string.
                                val multipleMetaDataItemCell: DapCell =
                                    DapCell.MultipleActionItemHeader(
                                        control,
                                        control.uid,
                                        control.properties.label.value ?: "",
                                        control.properties.subLabel.value ?: "",
                                        formDataWithContent.individualProperties[ControlIdentifier(control.uid)]?.get(0)
                                            ?: ChangeableProperties(
                                                control.properties.visible.value,
                                                control.properties.enabled.value,
                                                control.properties.required.value,
                                                false
                                            ),
                                        0,
                                        canAddActionItems = canUpdateDocument,
                                        recordUid = formDataWithContent.data?.uid.toString(),
                                        isDeprecated = control.isDeprecated
                                    )
                                // Only the header is added here; the action items themselves are
                                // not expanded into cells by this method.
                                arrayCollapsedCell.add(multipleMetaDataItemCell)
                            }


                            "RelatedDocuments" -> {

                                // RelatedDocuments contains a list of DAP Related Document
                                // ArrayList<DapRelatedDocument>
                                val anyAsDapRelatedDocumentListValue: ArrayList<DapRelatedDocument> =
                                    formDataWithContent.anyAsRelatedDocumentsValue(dapControlValue.value)

                                // Make header Cell for Related Multiple Form
                                val relatedDocumentsHeaderCell = DapCell.RelatedDocumentsHeader(
                                    control.uid,
                                    control.properties.label.value ?: "",
                                    control.properties.subLabel.value ?: "",
                                    (canUpdateDocument && formDataWithContent.getIndividualProperties(control.uid).enabled),
                                    control.isDeprecated,
                                    null,
                                    control.properties,
                                    formDataWithContent.individualProperties[ControlIdentifier(control.uid)]?.get(
                                        0
                                    ) ?: ChangeableProperties(
                                        control.properties.visible.value,
                                        control.properties.enabled.value,
                                        control.properties.required.value,
                                        false
                                    ),
                                    control.enableRestriction.value, control.numbrOfRecord.value,
                                    anyAsDapRelatedDocumentListValue.size
                                )
                                // Make List For Related Documents that has Related Form in Another Form
                                val relatedDocumentsLocalCells: ArrayList<DapCell> = ArrayList()
                                // The header is always added and carries the document count. Cards
                                // follow only when there are documents and at least one display
                                // column is configured. For example, two linked documents with no
                                // display columns produce a header with count 2 and no cards.
                                arrayCollapsedCell.add(relatedDocumentsHeaderCell)
                                // The null check and the size check together make an empty column
                                // list behave like a missing one.
                                if (anyAsDapRelatedDocumentListValue.isNotEmpty() && control.properties.linkedFormDisplayColumns?.value != null &&
                                    (control.properties.linkedFormDisplayColumns?.value?.size ?: 0) > 0
                                ) {
                                    // Each card gets the same delete and edit-notes rights:
                                    // record-level update permission combined with the control's
                                    // enabled flag.
                                    anyAsDapRelatedDocumentListValue.forEachIndexed { index, relatedDocument ->
                                        val relatedDocumentCell = DapCell.RelatedDocumentCard(
                                            controlUid = control.uid,
                                            position = index,
                                            relatedDocumentInfo = relatedDocument,
                                            relatedDocumentDisplayColumnUids = control.properties.linkedFormDisplayColumns?.value
                                                ?: ArrayList()
                                            ,
                                            canDeleteLinkToRelatedDocument = (canUpdateDocument && formDataWithContent.getIndividualProperties(
                                                control.uid
                                            ).enabled)
                                            ,
                                            canEditNotes = (canUpdateDocument && formDataWithContent.getIndividualProperties(
                                                control.uid
                                            ).enabled)
                                            ,
                                        )
                                        // Cards are staged in a local list, then appended in one
                                        // step after the header.
                                        relatedDocumentsLocalCells.add(relatedDocumentCell)
                                    }
                                    arrayCollapsedCell.addAll(relatedDocumentsLocalCells)
                                }
                            }

                            else -> {
                                // Creates a separate DapControlValue instance with the same value,
                                // so the cell does not hold the object returned by
                                // getDapControlValue.
                                val dapControlValueLocal = dapControlValue.copy(value = dapControlValue.value)
                                // Same properties lookup as the other branches: the first stored
                                // entry for the control, or defaults taken from its static
                                // properties.
                                val controlValueCell = DapCell.Control(
                                    control,
                                    dapControlValueLocal,
                                    formDataWithContent.individualProperties[ControlIdentifier(control.uid)]?.get(
                                        0
                                    ) ?: ChangeableProperties(
                                        control.properties.visible.value,
                                        control.properties.enabled.value,
                                        control.properties.required.value,
                                        false
                                    ),
                                    lastChanged = updatedDate,
                                    lastChangedBy = updatedBy
                                )
                                // Plain control cells keep their position among the other non-file
                                // cells of the section.
                                arrayCollapsedCell.add(controlValueCell)
                            }
                        }
                    }
                    // filesCount and fileControlProperties are null when the section had no usable
                    // FileUpload control.
                    val sectionHeader = DapCell.SectionHeader(
                        modelSection,
                        false,
                        modelSection.isDeprecated,
                        filesCount = sectionFileInfoSizes,
                        fileControlProperties = sectionFileInfoProperties,
                    )
                    // The header is added to the result first, and only then are the collected
                    // cells appended, so the header always precedes its rows.
                    add(sectionHeader)
                    // File cells go after all non-file cells of the section.
                    arrayCollapsedCell.addAll(arrayFileControl)
                    // The receiver of addAll is the outer list being built by apply, so this moves
                    // the section's cells into the result.
                    arrayCollapsedCell.also { addAll(it) }


                } else if (modelSection.dataType == "Repeater") {
                    // Holds the repeater's records as one value keyed by the repeater's own uid.
                    val sectionValue = formDataWithContent.getDapControlValue(modelSection.uid)
                    // Read before any reset below, so maxRecord is derived from this captured
                    // value.
                    val maxRecordSize = (modelSection.properties.maxNumOfRepetitions.value)

                    // With no configured maximum, the cap is effectively unlimited.
                    var maxRecord = Int.MAX_VALUE
                    if (maxRecordSize.toString().isEmpty()) {
                        modelSection.properties.maxNumOfRepetitions.value=0
                    }
                    // A null maxNumOfRepetitions leaves maxRecord at Int.MAX_VALUE.
                    maxRecordSize?.let {
                        maxRecord = maxRecordSize.toInt()
                    }

                    // Only an ArrayList value counts as records. Any other value, including null,
                    // gives a record count of 0.
                    val repeatedRecordsCount: ArrayList<*>? =
                        if (sectionValue.value is ArrayList<*>) sectionValue.value as ArrayList<*> else null
                    val recordSize =
                        if (repeatedRecordsCount != null) repeatedRecordsCount.size else 0
                    // A collapsed repeater shows only its header, and none of its records are
                    // processed.
                    val isCollapsedSection = !!formDataWithContent.isRepeaterHeaderCollapsed(modelSection)
                    // A cap of 0 also allows adding records. For example, with a maximum of 3,
                    // three records disable adding, while two records or a maximum of 0 allow it.
                    // A deprecated repeater never allows adding.
                    val sectionHeader = DapCell.RepeaterHeader(
                        modelSection,
                        isCollapsedSection,
                        modelSection.isDeprecated,
                        canAddRecords = ((recordSize < maxRecord || maxRecord == 0) && !modelSection.isDeprecated),

                        )
                    // The repeater header is added whether or not the repeater is collapsed.
                    add(sectionHeader)
                    // Record cells are only built when the repeater itself is expanded.
                    if (!isCollapsedSection) {
                        // The index identifies the record. It is passed to every cell and property
                        // lookup so actions can target that record.
                        formDataWithContent.anyAsRepeaterValue(sectionValue.value).forEachIndexed { index, dapRepeaterValue ->
                            val arrayRepeaterRecordCell = ArrayList<DapCell>()
                            // As with sections, file cells are held apart and placed after the
                            // record's other cells.
                            val arrayRepeaterFileControlCell = ArrayList<DapCell>()
                            // Reset for each record, so a record without files gets a header with
                            // null filesCount even if an earlier record had files.
                            var repeaterFileInfoSizes: Int? = null
                            var repeaterFileInfoProperties: ChangeableProperties? = null

                            // A collapsed record still gets its header, but its cells are dropped
                            // after being built.
                            val repeaterRecordCollapsed = formDataWithContent.isRepeaterRecordCollapsed(modelSection, index)
                            // A control missing from the record's values gets a DapControlValue
                            // with a null value, so every control still yields a cell.
                            modelSection.controls.forEach { control ->
                                val dapControlValue
                                        = formDataWithContent.getDapControlValueFromRepeaterRecord(control.uid, dapRepeaterValue.values) ?: DapControlValue(
                                    control.uid,
                                    null,
                                    control.dataType
                                )

                                // A fresh list per control. The FileUpload branch leaves it empty,
                                // because its cells go to the file list instead.
                                var localRepeatedDocumentsCell: ArrayList<DapCell> = ArrayList()

                                when (control.controlType) {
                                    "RelatedDocuments" -> {
                                        // Properties are looked up per control, repeater and
                                        // record, so one record's related documents can be
                                        // disabled while another's are not.
                                        val individualPropertiesEnable = formDataWithContent.getIndividualProperties(control.uid, modelSection.uid, index).enabled
                                        // RelatedDocuments contains a list of DAP Related Document
                                        // ArrayList<DapRelatedDocument>
                                        val anyAsDapRelatedDocumentListValue: ArrayList<DapRelatedDocument> =
                                            formDataWithContent.anyAsRelatedDocumentsValue(dapControlValue.value)
                                        // Make header Cell for Related Multiple Form
                                        val relatedDocumentsHeaderCell = DapCell.RelatedDocumentsHeader(
                                            control.uid,
                                            control.properties.label.value ?: "",
                                            control.properties.subLabel.value ?: "",
                                            (canUpdateDocument && individualPropertiesEnable),
                                            control.isDeprecated,
                                            modelSection.uid,
                                            control.properties,
                                            formDataWithContent.individualProperties[ControlIdentifier(control.uid)]?.get(
                                                0
                                            ) ?: ChangeableProperties(
                                                control.properties.visible.value,
                                                control.properties.enabled.value,
                                                control.properties.required.value,
                                                false
                                            ),
                                            control.enableRestriction.value, control.numbrOfRecord.value,
                                            anyAsDapRelatedDocumentListValue.size,
                                            index
                                        )
                                        // Unlike the permission flag above, this header's
                                        // properties come from the control-only key at entry 0,
                                        // not from the per-record entry.
                                        localRepeatedDocumentsCell.add(relatedDocumentsHeaderCell)

                                        // Same rule as in sections: cards appear only when there
                                        // are documents and the display-column list is non-empty.
                                        if (anyAsDapRelatedDocumentListValue.isNotEmpty() && control.properties.linkedFormDisplayColumns?.value != null &&
                                            (control.properties.linkedFormDisplayColumns?.value?.size ?: 0) > 0
                                        ) {
                                            // documentIndex is the card's position within the
                                            // control's list; index is the record it belongs to.
                                            anyAsDapRelatedDocumentListValue.forEachIndexed { documentIndex, relatedDocument ->
                                                val relatedDocumentCell = DapCell.RelatedDocumentCard(
                                                    controlUid = control.uid,
                                                    position = documentIndex,
                                                    relatedDocumentInfo = relatedDocument,
                                                    relatedDocumentDisplayColumnUids = control.properties.linkedFormDisplayColumns?.value
                                                        ?: ArrayList(),
                                                    canDeleteLinkToRelatedDocument = (canUpdateDocument && individualPropertiesEnable)
                                                    ,
                                                    canEditNotes = (canUpdateDocument && individualPropertiesEnable)
                                                    ,
                                                    repeaterUid = modelSection.uid,
                                                    repeaterRecord = index
                                                )
                                                // Cards follow their header within the record's
                                                // cells.
                                                localRepeatedDocumentsCell.add(relatedDocumentCell)
                                            }
                                        }
                                    }

                                    "FileUpload" -> {
                                        // FileUpload contains a list of DAP File Info
                                        if (!control.isDeprecated) {
                                            //ArrayList<DapFileInfo>
                                            val anyAsDapFileInfo = formDataWithContent.anyAsDapFileInfoValue(dapControlValue.value)
                                            // Looked up per record, so each record's header
                                            // reflects its own file control. The non-null
                                            // assertion below relies on this assignment happening
                                            // first.
                                            repeaterFileInfoProperties = formDataWithContent.getIndividualProperties(control.uid, modelSection.uid, index)
                                            // When a record has several FileUpload controls, the
                                            // last non-deprecated one sets the count shown on the
                                            // record header.
                                            repeaterFileInfoSizes = anyAsDapFileInfo.size
                                            anyAsDapFileInfo.forEachIndexed { fileIndex, dapFileInfo ->
                                                arrayRepeaterFileControlCell.add(
                                                    DapCell.FileControl(
                                                        control,
                                                        dapFileInfo,
                                                        repeaterFileInfoProperties!!,
                                                        fileIndex,
                                                        repeaterUid = modelSection.uid,
                                                        repeaterRecord = index
                                                    )
                                                )
                                            }
                                        }
                                    }

                                    else -> {
                                        // Replaces the list created for this control with a new
                                        // empty one before the single control cell is added.
                                        localRepeatedDocumentsCell =  ArrayList()
                                        // Properties are keyed by control and repeater uid, then
                                        // chosen by record index. If no entry exists for that
                                        // index, defaults come from the control's static
                                        // properties.
                                        localRepeatedDocumentsCell.add(
                                            DapCell.Control(
                                                control,
                                                dapControlValue.copy(value = dapControlValue.value),
                                                formDataWithContent.individualProperties[ControlIdentifier(
                                                    control.uid,
                                                    modelSection.uid
                                                )]?.get(index) ?: ChangeableProperties(
                                                    control.properties.visible.value,
                                                    control.properties.enabled.value,
                                                    control.properties.required.value,
                                                    false
                                                ),
                                                repeaterUid = modelSection.uid,
                                                position = index,
                                                lastChanged = updatedDate,
                                                lastChangedBy = updatedBy
                                            )
                                        )
                                    }
                                }
                                // Appends this control's cells, which may be none, in control
                                // order.
                                arrayRepeaterRecordCell.addAll(localRepeatedDocumentsCell)
                            }

                            // The dataType comparison passed here is always true, since this
                            // branch only runs for "Repeater" sections.
                            val repeaterRecordHeader = DapCell.RepeaterRecordHeader(
                                position = index,
                                subLabel = "",
                                repeaterUid = modelSection.uid,
                                isCollapsed = repeaterRecordCollapsed,
                                modelSection.dataType == "Repeater",
                                modelSection.isDeprecated,
                                filesCount = repeaterFileInfoSizes,
                                fileControlProperties = repeaterFileInfoProperties,
                            )
                            // Added for every record, collapsed or not, so the user can expand it
                            // again.
                            add(repeaterRecordHeader)

                            // An expanded record gets its non-file cells followed by its file
                            // cells, appended to the result through the apply receiver.
                            if (!repeaterRecordCollapsed) {
                                arrayRepeaterRecordCell.addAll(arrayRepeaterFileControlCell)
                                arrayRepeaterRecordCell.also { addAll(it) }
                            }
                        }
                    }
                }
            }

            // The closing metadata cell needs a data block.
            formDataWithContent.data?.let { formMetadata ->
                //Show Created , Updated By and Date Section iff Document Saved in Local After user opened form
                if (!((formMetadata.createdBy == 0 && (formMetadata.updatedBy == 0 || formMetadata.updatedBy == null)) || !formDataWithContent.savedRecord)) {
                    // Unlike the Control cells, it receives the raw created and updated values
                    // without the fallback.
                    val dapCellTemp = DapCell.CreatedUpdated(
                        formMetadata.createdBy,
                        formMetadata.createdDate,
                        formMetadata.updatedBy,
                        formMetadata.updatedDate,
                    )
                    // Always the last cell in the list when present.
                    add(dapCellTemp)
                }
            }
        }
    }
}
