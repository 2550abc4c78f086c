package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.core.SecureSettings
import app.extensions.toUtc
import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction
import com.quarivo.mobilepro.dap.ui.formdata.Parameter
import java.util.Date
import java.util.UUID

/**
 * Holds a form's content and data, plus file changes keyed by file name that are applied when the
 * document is saved.
 */
class FormDataWithContent: KoinComponent {

    private var content: DapFormContent? = null
    private lateinit var record : ArrayList<DapControlValue>
    private var individualProperties = mapOf<ControlIdentifier, ArrayList<ChangeableProperties>>()
    /**
     * Index the newly added repeater row takes, which is the row count before the add.
     */
    private var repeaterAddPostion = 0

    private var data: DapFormData? = null

    /**
     * One entry per file name, so a later add, update or delete for the same name replaces the
     * earlier one, except where the delete rule below keeps an ADD.
     */
    private val modifiedFiles: MutableMap<String, EditedFileHolder> = mutableMapOf()

    fun addFilenameForAddWhenDocumentSaved(fileName: String, fileInfo: DapFileInfo) {
        modifiedFiles[fileName] = EditedFileHolder(fileInfo, OutboxAction.ADD)
    }

    fun addFilenameForDeleteWhenDocumentSaved(fileName: String, fileInfo: DapFileInfo, soundOrImage: Boolean) {
        // A delete is queued only if the file is not already pending as ADD and is not a sound or
        // image. A file added and then removed before saving keeps its ADD entry, and sound or
        // image files never get a DELETE entry here.
        if((!modifiedFiles.contains(fileName) || (modifiedFiles.contains(fileName) && modifiedFiles[fileName]?.outboxAction != OutboxAction.ADD)) && !soundOrImage) modifiedFiles[fileName] = EditedFileHolder(fileInfo, OutboxAction.DELETE)
    }

    fun addFilenameForUpdateWhenDocumentSaved(fileName: String, fileInfo: DapFileInfo) {
        modifiedFiles[fileName] = EditedFileHolder(fileInfo, OutboxAction.UPDATE)
    }

    fun addImageFromGalleryOrCameraToRepeaterRecord(repeaterUid: String, repeaterRecord: Int, extension: String): DapFileInfo? {
        getParentSection(repeaterUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            control.modified = true
            val repeaterControlValue = getDapControlValue(section.uid)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            // An index at or past the row count adds nothing and returns null.
            if(repeaterValue.size > repeaterRecord)  {
                val repeaterRow = repeaterValue[repeaterRecord]
                val controlValue = getDapControlValueFromRepeaterRecord(control.uid, repeaterRow.values)
                    ?: DapControlValue(control.uid, arrayListOf<Any>(), control.dataType)
                val fi = anyAsDapFileInfoValue(controlValue.value)
                // The last three arguments bind the file to this repeater and row. The size starts
                // at 0, and the name is "File" plus the timestamp plus the extension as given.
                val newFile = DapFileInfo(
                    UUID.randomUUID().toString(),
                    "",
                    "File" + getFilenameDateFormat().format(Date()) + extension,
                    0,
                    "",
                    null,
                    extension,
                    null,
                    data?.uid.orEmpty(),
                    control.uid,
                    0,
                    false,
                    "",
                    getCurrentUser()?.Id?.toInt() ?: 0,
                    toUtc(Date()),
                    null,
                    null,
                    true,
                    repeaterControlValue.controlUid,
                    repeaterRecord
                )
                fi.add(
                    newFile
                )
                val newControlValue = controlValue.copy(value = fi)
                repeaterRow.values?.add(newControlValue)
                setDapControlValueInRepeater(
                    control.uid,
                    newControlValue,
                    repeaterValue,
                    repeaterRecord,
                    section.uid
                )
                return newFile
            }//size>position
        }}
        return null
    }

    fun addImageFromGalleryOrCameraToSection(sectionUid: String): DapFileInfo?{
        getParentSection(sectionUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            val controlValue = getDapControlValue(control.uid)
            val fi = anyAsDapFileInfoValue(controlValue.value)
            // Section images always get a ".jpg" name and extension, whatever the source.
            val newFileInfo = DapFileInfo(
                UUID.randomUUID().toString(),
                "",
                "IMAGE_" + getFilenameDateFormat().format(Date()) + ".jpg",
                0,
                "",
                null,
                ".jpg",
                null,
                data?.uid.orEmpty(),
                control.uid,
                0,
                false,
                "",
                getCurrentUser()?.Id?.toInt() ?: 0,
                toUtc(Date()),
                null,
                null
            )
            fi.add(
                newFileInfo
            )
            setDapControlValue(control.uid, controlValue.copy(value = fi))
            return newFileInfo
        }}
        return null
    }

    fun addRecordToRepeater(repeaterUid: String): Boolean {
        (getControl(repeaterUid) as? DapSection)?.let { section ->
            if (section.dataType != "Repeater") return false
            // Starts a fresh row buffer, filled per child control in order and then attached to
            // the new row.
            record = ArrayList()
            var repeater = getDapControlValue(repeaterUid).let { repeaterControlValue ->
                anyAsRepeaterValue(repeaterControlValue.value)
            }
            // An empty max count is stored as 0, and 0 means no limit because the check below
            // needs maxCount > 0. For example, with a max of 3 and 3 rows, nothing is added.
            if (section.properties.maxNumOfRepetitions.value.toString().isEmpty()) section.properties.maxNumOfRepetitions.value = 0
            val maxCount: Int = section.properties.maxNumOfRepetitions.value?.toInt() ?: Int.MAX_VALUE
            if (repeater.size >= maxCount && maxCount > 0) return false

            repeaterAddPostion = repeater.size


            section.controls.forEach { control ->
                control.properties.defaultValue.value?.let {
                    // If the templated default resolves to null, the control gets no entry in the
                    // new row at all, not even an empty one.
                    val value = it.valueWithTemplateAccounted() ?: return@forEach

                    // A lookup control whose default value could be applied is stored with an empty value
                    val lookUpValueSet = ((value is ArrayList<*> && value.isNotEmpty()) || (value !is ArrayList<*> && value.toString().isNotEmpty()))
                        && (control.controlType == "DropDownList" ||
                                control.controlType == "SingleAutoComplete" ||
                                control.controlType == "MultiAutoComplete" ||
                                control.controlType == "TreeView" ||
                                control.controlType == "MultipleChoice" ||
                                control.controlType == "Segmented"
                                )
                        && setLookUpValue(control, value, false)

                    // Date, Time, TextBox and Numeric defaults are applied by the setters below
                    // instead of being added to record. repeater.size still excludes the new row
                    // here, so it equals the new row's index.
                    when(control.controlType){
                        "Date", "Time", "TextBox" -> {
                            val defValue = control.properties.defaultValue.value.toString()
                            // This needs content and data to be loaded, or it throws.
                            setDefaultValuesforTextBoxApplicableControls(defValue, control, content!!, data!!.values, value, section, true, repeater.size)
                            return@forEach
                        }
                        "Numeric" -> {
                            setDefaultValuesForNumericControls(control.properties.defaultValue.value.toString(), control, content!!, data!!.values, value ,section, updateRepeaterValues = true, repeaterRecordNumber = repeater.size)
                            return@forEach
                        }
                    }

                    record.add(
                        DapControlValue(
                            control.uid,
                            if (lookUpValueSet) "" else value,
                            control.dataType
                        )
                    )
                    return@forEach
                }
                record.add(
                    DapControlValue(
                        control.uid,
                        "",
                        control.dataType
                    ))
            }

            // New rows are marked "Add" and get a random uid so they can be told apart from stored
            // rows.
            val newRow = DapRepeaterValue()
            newRow.action = "Add"
            newRow.values = record
            newRow.uid = UUID.randomUUID().toString()
            repeater.add(newRow)

            setDapControlValue(repeaterUid, DapControlValue(repeaterUid, repeater, "Repeater"))
            // Changeable properties are rebuilt after the row exists, so they include the new
            // row's controls.
            individualProperties = fillChangeableProperties()
            section.controls.forEach { control ->
                if (control.properties.defaultValue.value != null || (control.controlType == "Toggle" && control.defaultValue != null)) {
                    // The row has been added by now, so repeater.size is one more than the record
                    // number passed to the default-value setters above.
                    checkActionsValueUpdate(control.uid, repeater.size)
                }
            }
            // Runs after the per-control updates, with the row count that includes the new row.
            checkActionsWithoutSet(repeater.size)
            return true
        }

        return false
    }

    fun addRelatedDocumentsToControl(holder: Parameter.RelatedDataResponseHolder) {
        if (holder.repeaterUid== null) {
            val docsControlValue = getDapControlValue(holder.controlUid)
            val docs = anyAsRelatedDocumentsValue(docsControlValue.value)
            holder.selectedUids.forEach { uid ->
                val doc: DapRelatedDocument? = DapRelatedDocument(holder.formUid, uid, arrayListOf(), arrayListOf(), null)
                if (docs.size == 0 || docs.size > 0) {
                    // Uids already linked in this control are skipped, so selecting the same
                    // record twice adds it once.
                    val i = docs.filter{ doc -> doc.documentUid == uid }
                    if (i.isEmpty())
                    docs.add(
                        doc!!
                    )
                }
            }
            setDapControlValue(holder.controlUid, docsControlValue.copy(value = docs))
        } else {
            val repeaterControlValue = getDapControlValue(holder.repeaterUid!!)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            // repeaterRecord must be non-null and a valid index here, because there is no size
            // check as in the file methods.
            val repeaterRecord = repeaterValue[holder.repeaterRecord!!]
            val controlValue = getDapControlValueFromRepeaterRecord(holder.controlUid, repeaterRecord.values)
                ?: DapControlValue(holder.controlUid, arrayListOf<Any>(), "RelatedDocuments")
            val relatedDocuments = anyAsRelatedDocumentsValue(controlValue.value)
            // In a repeater record every selected uid is appended, with no check for an existing
            // documentUid.
            holder.selectedUids.forEach{ uid ->
                relatedDocuments.add(DapRelatedDocument(holder.formUid, uid, arrayListOf(), arrayListOf(), null))
            }
            val newControlValue = controlValue.copy(value = relatedDocuments)
            repeaterRecord.values?.add(newControlValue)
            setDapControlValueInRepeater(holder.controlUid, newControlValue, repeaterValue, holder.repeaterRecord, holder.repeaterUid!!)
        }
    }

    fun addRelatedDocumentsToControlAnotherForm(controlUid: String, formUid: String, RecordUid: String, repeaterUid: String? = null, repeaterRecord: Int? = null){
        if(repeaterUid == null || repeaterUid == ""){
            val docsControlValue = getDapControlValue(controlUid)
            val docs = anyAsRelatedDocumentsValue(docsControlValue.value)

            var doc: DapRelatedDocument? = DapRelatedDocument(formUid, RecordUid, arrayListOf(), arrayListOf(), null)
            if (docs.size == 0 || docs.size > 0) {
                val i = docs.filter { doc -> doc.documentUid == RecordUid }
                if (i.isEmpty())
                    docs.add(
                        doc!!
                    )
            }
            setDapControlValue(controlUid, docsControlValue.copy(value = docs))

        } else {
            val repeaterControlValue = getDapControlValue(repeaterUid)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            val repeaterRow = repeaterValue[repeaterRecord!!]
            val controlValue = getDapControlValueFromRepeaterRecord(controlUid, repeaterRow.values)
                ?: DapControlValue(controlUid, arrayListOf<Any>(), "RelatedDocuments")
            val relatedDocuments = anyAsRelatedDocumentsValue(controlValue.value)
            relatedDocuments.add(DapRelatedDocument(formUid, RecordUid, arrayListOf(), arrayListOf(), null))
            val newControlValue = controlValue.copy(value = relatedDocuments)
            repeaterRow.values?.add(newControlValue)
            setDapControlValueInRepeater(
                controlUid,
                newControlValue,
                repeaterValue,
                repeaterRecord,
                repeaterUid
            )
        }
        // These settings are cleared after either branch, once the record has been linked.
        SecureSettings.getInstance().setConfigValue("LinkedFormUID", "")
        SecureSettings.getInstance().setConfigValue("RelatedDataRecordCreated", "")
        SecureSettings.getInstance().setConfigValue("ChildFormNavigation", "")
    }

    fun addSoundRecordToRepeaterRecord(repeaterUid: String, repeaterRecord: Int): DapFileInfo? {
        getParentSection(repeaterUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            val repeaterControlValue = getDapControlValue(section.uid)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            if(repeaterValue.size > repeaterRecord) {
                val controlValue = getDapControlValueFromRepeaterRecord(control.uid, repeaterValue[repeaterRecord].values)
                    ?: DapControlValue(control.uid, arrayListOf<Any>(), control.dataType)
                val fi = anyAsDapFileInfoValue(controlValue.value)
                val newFileInfo = DapFileInfo(
                    UUID.randomUUID().toString(),
                    "",
                    "AUDIO_" + getFilenameDateFormat().format(Date()) + ".wav",
                    0,
                    "",
                    null,
                    ".wav",
                    null,
                    data?.uid.orEmpty(),
                    control.uid,
                    0,
                    false,
                    "",
                    getCurrentUser()?.Id?.toInt() ?: 0,
                    toUtc(Date()),
                    null,
                    null,
                    true,
                    repeaterControlValue.controlUid,
                    repeaterRecord
                )
                fi.add(
                    newFileInfo
                )
                setDapControlValueInRepeater(
                    control.uid,
                    controlValue.copy(value = fi), repeaterValue, repeaterRecord, section.uid
                )
                return newFileInfo
            }
        }}
        return null
    }

    fun addSoundRecordToSection(sectionUid: String): DapFileInfo?{
        getParentSection(sectionUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            val controlValue = getDapControlValue(control.uid)
            val fi = anyAsDapFileInfoValue(controlValue.value)
            val newFileInfo = DapFileInfo(
                UUID.randomUUID().toString(),
                "",
                "AUDIO_" + getFilenameDateFormat().format(Date()) + ".wav",
                0,
                "",
                null,
                ".wav",
                null,
                data?.uid.orEmpty(),
                control.uid,
                0,
                false,
                "",
                getCurrentUser()?.Id?.toInt() ?: 0,
                toUtc(Date()),
                null,
                null
            )
            fi.add(
                newFileInfo
            )


            setDapControlValue(control.uid, controlValue.copy(value = fi))

            return newFileInfo
        }}
        return null
    }

    /**
     * Null items are dropped and any other non-DapFileInfo item throws. A value that is not a list
     * gives a new empty list, so the caller must write the result back, as the add methods do with
     * copy.
     */
    fun anyAsDapFileInfoValue(value: Any?): ArrayList<DapFileInfo> {
        val v = value as? ArrayList<*>
        if(v == null) return arrayListOf()
        val result = arrayListOf<DapFileInfo>()
        for (item in v) {
            (item as DapFileInfo?)?.let { result.add(it) }
        }
        return result
    }

    /**
     * Reading stops at the first item that is not a String. The exception is swallowed, and the
     * Strings read before it are returned.
     */
    fun anyAsMultipleActionItemValueWithEmptyControls(value: Any?): ArrayList<String> {
        var result = arrayListOf<String>()
        try{
            val v = value as? ArrayList<*>
                ?: return arrayListOf()
            for (item in v) {
                result.add(item as String)
            }
        }catch (e: Exception){}
        return result
    }

    fun anyAsRelatedDocumentsValue(value: Any?): ArrayList<DapRelatedDocument> {
        val v = value as? ArrayList<*>
            ?: return arrayListOf()
        val result = arrayListOf<DapRelatedDocument>()
        for (item in v) {
            (item as DapRelatedDocument?)?.let { result.add(it) }
        }
        return result
    }

    /**
     * By default rows marked "Delete" are kept. With removaDeleted set they are left out, so three
     * rows with one deleted give a list of two.
     */
    fun anyAsRepeaterValue(value: Any?, removaDeleted: Boolean = false): ArrayList<DapRepeaterValue> {
        val v = value as? ArrayList<*>
            ?: return arrayListOf()
        val result = arrayListOf<DapRepeaterValue>()
        for (item in v) {
            (item as DapRepeaterValue?)?.let {
                result.add(it)
                // Each row is added first and then removed again if it is a deleted row and
                // removaDeleted is set.
                if(!it.action.isNullOrEmpty() && removaDeleted && it.action == "Delete") result.remove(it)
            }
        }
        return result
    }

}
