package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.store.entities.metadata.properties.BooleanProperty
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapSectionProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.IntProperty
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.StringProperty
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import app.form.FormDataDao
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.UUID

data class FormDataWithContent(val content: DapFormContent? = null, var data: DapFormData? = null,
                               var afterSave: Boolean = false,
                               var isDuplicateCheck: Boolean = false) : KoinComponent {

    /**
     * Holds keys of control uid followed by cell position, as read by getControlStatus.
     */
    val autoPopulateControls: MutableSet<String> = mutableSetOf()

    val formDataDao: FormDataDao by inject()
    var actionslist: ArrayList<DapAction>? = null

    fun getCurrentLocationValue():String{
        // Falls back to an empty string when there is no current location.
        return getCurrentLocation()?.Name ?: ""
    }

    fun getControlStatus(changedCell: DapCell.Control) : Boolean? {
        try {
            // The lookup key is the control uid with the cell position appended directly, so
            // entries in autoPopulateControls must be built the same way.
            return changedCell.control.uid + changedCell.position in autoPopulateControls
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getAllDependentControls():ArrayList<DapControl>{
        var list = arrayListOf<DapControl>()
        content?.sections?.forEach {section->
            section.controls.forEach {
                // Keeps only controls flagged with a dependency, in section order and then control
                // order.
                if(it.properties.hasDependency.value)
                    list.add(it)
            }
        }
        return list
    }

  fun getControl(controlUid: String): Any? = content?.getControl(controlUid)


    fun getDapControlValue(controlUid: String, withDefault: Boolean = false): DapControlValue {
        return try {
            // When no stored value matches, a default is built instead. If anything throws, a
            // value carrying only the uid is returned, so callers never receive null.
            data?.values?.firstOrNull { it.controlUid == controlUid } ?: run {
                createDefaultControlValue(controlUid, withDefault)
            }
        } catch (ex: Exception) {
            DapControlValue(controlUid)
        }
    }

    fun getDapControlValueFromRepeaterRecord(uid: String, list: ArrayList<DapControlValue>?): DapControlValue? {
        // A null list gives null.
        return list?.firstOrNull { it?.controlUid == uid }
    }

    fun getAlreadySelectedRelatedDocuments(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> {
        var relatedDocs = arrayListOf<String>()
        if (cell.repeaterUid == null) {
            var currentControlValue = getDapControlValue(cell.controlUid)
            anyAsRelatedDocumentsValue(currentControlValue.value).forEach {
                relatedDocs.add(it.documentUid)
            }
        } else {
            val oldAsArray = anyAsRepeaterValue(getDapControlValue(cell.repeaterUid).value)
            // Inside a repeater, repeaterRecord must be set and must index an existing record, or
            // this throws.
            oldAsArray[cell.repeaterRecord!!].run {
                val oneRecord: DapControlValue? = getDapControlValueFromRepeaterRecord(cell.controlUid, this.values)
                // A record with no entry for this control counts as having no documents, so the
                // result is then empty.
                var currentControlValue = (oneRecord
                        ?: DapControlValue(controlUid = cell.controlUid, value = arrayListOf<DapRepeaterValue>(), valueType = "RelatedDocuments"))
                anyAsRelatedDocumentsValue(currentControlValue.value).forEach {
                    relatedDocs.add(it.documentUid)
                }
            }
        }
        return relatedDocs
    }

    fun editNotesInRelatedDocument(cell: DapCell.RelatedDocumentCard, notesString: String?) {
        if (cell.repeaterUid == null) {
            val currentControlValue = getDapControlValue(cell.controlUid)
            val documents = anyAsRelatedDocumentsValue(currentControlValue.value)
            // Only the document at cell.position gets the new note. A position outside the list
            // leaves every document unchanged.
            val updatedDocs = documents.mapIndexed { index, relatedDocument ->
                if (index == cell.position) {
                    relatedDocument.copy(note = notesString)
                } else {
                    relatedDocument
                }
            }
            setDapControlValue(cell.controlUid, currentControlValue.copy(value = updatedDocs))
        } else {
            // in a repeater
            val repeatersOfControl = getDapControlValue(cell.repeaterUid)
            val oldAsArray = anyAsRepeaterValue(repeatersOfControl.value)
            oldAsArray[cell.repeaterRecord!!].run {
                val oneRecord: DapControlValue? = getDapControlValueFromRepeaterRecord(cell.controlUid, this.values)
                val currentControlValue = (oneRecord
                        ?: DapControlValue(controlUid = cell.controlUid, value = arrayListOf<DapRepeaterValue>(), valueType = "RelatedDocuments"))
                val documents = anyAsRelatedDocumentsValue(currentControlValue.value)
                val updatedDocs = documents.mapIndexed { index, relatedDocument ->
                    if (index == cell.position) {
                        relatedDocument.copy(note = notesString)
                    } else {
                        relatedDocument
                    }
                }
                val newValue = currentControlValue.copy(value = updatedDocs)
                // The whole record array and the record index are passed so that only this
                // record's entry for the control is replaced.
                setDapControlValueInRepeater(cell.controlUid, newValue, oldAsArray, cell.repeaterRecord, cell.repeaterUid)
            }
        }
    }

    fun getDataWithContentForFileAnnotation(annotation: String?): FormDataWithContent {
        // The same uid names both the control and its value, which is what binds the annotation
        // text to the text area.
        val uid = "ANNOTATION_TEXT_AREA"
        val control = DapControl(
                uid= uid,
                controlType = "TextArea",
                indentLevel = "",
                properties = DapControlProperties(
                        label = StringProperty(value = getLabels().getLabel("Notes")),
                        isReadOnly = BooleanProperty(value = true),
                        isMandatory = BooleanProperty(value = true),
                        maxTextAreaControlLength = IntProperty(value = 2000)
                ),
                valueType = "String"
        )
        val section = DapSection(
                uid = "FILE_ANNOTATION_SECTION",
                name = "Annotation",
                controls = arrayListOf(control),
                properties = DapSectionProperties(
                        label = StringProperty(value = getLabels().getLabel("Annotation")),
                        isReadOnly = BooleanProperty(value = true)
                ),
                controlType = "Section"
        )
        val content = DapFormContent(
                description = "FILE_ANNOTATION_CONTENT",
                title = control.properties.label.value.orEmpty(),
                sections = arrayListOf(section),
                userPermissions = this.content?.userPermissions ?: UserPermissions()
        )
        val data = DapFormData(
                uid = "DAP_FORM_DATA",
                contentUid = "FILE_ANNOTATION_CONTENT",
                userPermissions = this.data?.userPermissions
                        ?: FormDataUserPermissions(),
                values = arrayListOf(DapControlValue(
                        controlUid = uid,
                        value = annotation,
                        valueType = "String")
                )
        )
        return FormDataWithContent(
                content = content,
                data = data,
                afterSave = false
        )
    }

    fun getDataWithContentForActionItem(controlUid: String, index: Int): FormDataWithContent {
        // check that the control is a multiple action item

        val control = getControl(controlUid)
        // Any other control, or an unknown uid, yields a wrapper whose content and data are both
        // null.
        if (control is DapControl && control.controlType == "MultipleActionItem") {
            // The action item's own controls become the single section's controls. A null list
            // gives an empty section.
            val uid = control.properties.actionItemControls.value ?: arrayListOf()
            val label = control.name
            val section = DapSection(
                    uid = "ACTION_ITEM_SECTION",
                    name = label,
                    controls = uid,
                    properties = DapSectionProperties(
                            label = StringProperty(value = "Action item"),
                            isReadOnly = BooleanProperty(value = true)
                    ),
                    controlType = "Section"
            )
            val content = DapFormContent(
                    description = "ACTION_ITEM_CONTENT",
                    title = control.name,
                    sections = arrayListOf(section),
                    actions = this.content?.actions,
                    userPermissions = this.content?.userPermissions ?: UserPermissions()
            )
            // an index of -1 gets new form data with a fresh uid
            return if(index == -1) {
                // Index -1 creates a new action item: a random uid, edit and sync enabled, and no
                // values yet.
                val contentUidGen = UUID.randomUUID().toString()
                FormDataWithContent(
                        content = content,
                        data = DapFormData(
                                uid = contentUidGen,
                                contentUid = "ACTION_ITEM_CONTENT",
                                userPermissions = FormDataUserPermissions(edit = true, syncEnabled = true),
                                values = arrayListOf()
                        )
                )
            }else {
                val oldValue = getDapControlValue(controlUid)
                // Any other index reuses this form's permissions, and its values also start empty.
                FormDataWithContent(
                        content = content,
                        data = DapFormData(
                                uid = "",
                                contentUid = "ACTION_ITEM_CONTENT",
                                userPermissions = this.data?.userPermissions
                                        ?: FormDataUserPermissions(),
                                values = arrayListOf()
                        )
                )
            }
        } else {
            return FormDataWithContent(
                    content = null,
                    data = null,
                    afterSave = false
            )
        }
    }

    // counts how often target occurs in str
    fun findOccurencesofIdentifierintheExpressionexp(str : String , target : String):Int {
        val indentifierlength = target.length
        val be = str.length
        val af = str.replace(target,"").length

        // Counts non-overlapping matches, because replace removes them left to right. For example,
        // str "x+y+x" and target "x" give (5 - 3) / 1 = 2, while "aaa" with "aa" gives 1. The
        // target must be non-empty: an empty one leaves the length unchanged, so the division is 0
        // / 0 and throws ArithmeticException.
        return (be - af)/indentifierlength
    }

}
