package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.google.gson.internal.LazilyParsedNumber
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell

/**
 * Pairs a form's content with its data and tracks validation errors, per-control changeable
 * properties and actions granted through access keys.
 */
data class FormDataWithContent(
    private val content: DapFormContent? = null,
    private var data: DapFormData? = null,
    private var afterSave: Boolean = false,
    private var isDuplicateCheck: Boolean = false
) : KoinComponent {

    private lateinit var validationErrors: ArrayList<ValidationError>

    private var individualProperties:Map<ControlIdentifier,ArrayList<ChangeableProperties>>? =null

    private var savedRecord: Boolean = false

    private var actionsBasedOnAccessKeys: List<DapAction>? = null

    // Adds an action for every access key whose custom user control on this cell holds the current user's id.
    fun checkifCellhasAccessKeys(cell: DapCell.Control): Boolean {
        // With no current user or no Id, the id becomes 0, so a stored user value of 0 would
        // match.
        val userId = getCurrentUser()?.Id?.toInt() ?: 0
        val position = cell.position
        val actions = ArrayList<DapAction>()
        // Starts from the actions already collected, so each call adds to the earlier list instead
        // of replacing it.
        actionsBasedOnAccessKeys?.forEach { action -> actions.add(action) }

        content?.accessKeys?.forEach { key ->
            key.customUsers?.forEach { userControlUid ->
                if (userControlUid == cell.control.uid) {
                    val parentSection = getParentSection(userControlUid)
                    // Inside a Repeater the value lives in the record at cell.position; with no
                    // position an empty record is searched.
                    val controlValue = if (parentSection?.dataType != "Repeater") {
                        getDapControlValue(userControlUid)
                    } else {
                        val repeaterValue = parentSection?.uid?.let { getDapControlValue(it) }
                        // The !! requires the repeater section to have a stored value, otherwise
                        // this throws.
                        timber.log.Timber.i("Repeater Record : ${repeaterValue!!.value}}")
                        val repeaterRecord = anyAsRepeaterValue(repeaterValue.value)
                        getDapControlValueFromRepeaterRecord(
                            userControlUid,
                            if (position != null) repeaterRecord[position].values else ArrayList<DapControlValue>()
                        )
                    }

                    // Numeric values are compared through toString().toInt(); a String that is not
                    // a number makes toInt() throw NumberFormatException.
                    when (val value = controlValue?.value) {
                        is LazilyParsedNumber, is Int -> if (userId == value.toString().toInt()) actions.add(setupDapCondition(userControlUid, key))
                        is ArrayList<*> -> {
                            for (item in value) {
                                when (item) {
                                    is LazilyParsedNumber, is Int -> if (userId == item.toString().toInt()) actions.add(setupDapCondition(userControlUid, key))
                                    is String -> if (userId == item.toInt()) actions.add(setupDapCondition(userControlUid, key))
                                }
                            }
                        }
                    }
                }
            }
        }

        actionsBasedOnAccessKeys = actions
        // The result is always true; the collected actions are the real output.
        return true
    }

    fun checkifUidAvailableinOtherContolrs(cell : DapCell.Control) : Boolean{
        var match = false
        content?.sections?.forEach { section  ->
            section.controls.forEach {control ->
                val defaultValue = control.properties.defaultValue.value.toString()
                val ref = cell.control.uid
                // A plain substring test: any default value whose text contains this uid counts as
                // depending on it.
                if(defaultValue.contains(ref)){
                    match = true
                    setupValueBasedonFormula(control.properties.defaultValue.value.toString(), control, section, cell.position)
                }
            }
        }

        // A saved record passes true as the second argument of checkActions.
        if(match){
            if(!savedRecord) {
                checkActions(cell.position)
            }
            else{
                checkActions(cell.position,true)
            }
        }

        return match
    }

    fun clearAllDependentControls(list : ArrayList<DapControl>, cell : DapCell.Control){
        list.forEach { dependentControl ->
            val parentSectionofControl = getParentSection(dependentControl.uid)!!
            val value = getDapControlValue(parentSectionofControl.uid)
            val repeaterRecord = anyAsRepeaterValue(value?.value)

            when{
                // A dependent control in a repeater is cleared in the record at cell.position;
                // position -1 falls through to the non-repeater branch.
                parentSectionofControl.dataType == "Repeater" && cell.position != -1 -> {

                    setDapControlValueInRepeater(
                        dependentControl.uid,
                        DapControlValue(
                            dependentControl.uid,
                            "",
                            dependentControl.dataType
                        ),
                        repeaterRecord,
                        cell.position,
                        parentSectionofControl.uid
                    )
                }
                else -> {
                    val parentDefaultValue = getDapControlValue(dependentControl.properties.parentControl.value!!)!!.value
                    // Outside a repeater the dependent value is cleared only when its parent
                    // control is null or empty.
                    if (parentDefaultValue == null || parentDefaultValue == "") {
                        setDapControlValue(
                            dependentControl.uid,
                            DapControlValue(
                                dependentControl.uid,
                                "",
                                dependentControl.dataType
                            )
                        )
                    }
                }
            }
        }
    }


    fun clearValidationErrors(cell: DapCell.Control) {

        // An error matches only on uid, repeaterUid and position together; only the first match is
        // removed. validationErrors must be set before this runs.
        val exists = validationErrors.firstOrNull{ ve ->
            ve.uid == cell.control.uid && ve.repeaterUid == cell.repeaterUid && ve.position == cell.position
        }

        // With no match, remove(null) finds nothing and the list stays as it is.
        validationErrors.remove(exists)
    }

    fun currentUserHasCustomRoles(ports: ArrayList<String>?, position: Int?): Pair<Boolean, String> {
        val userId = getCurrentUser()?.Id?.toInt() ?: 0

        for (port in ports ?: emptyList<String>()){

            val parentSection = getParentSection(port)

            if (parentSection?.dataType != "Repeater") {
                val control = getDapControlValue(port)

                // A single numeric value decides at once, even on a mismatch, so later ports are
                // not checked. A list returns only on a match.
                when(val value = control?.value){
                    is LazilyParsedNumber, is Int -> return Pair(userId == value.toString().toInt(), port)
                    is ArrayList<*> -> {

                        for (item in value) {

                            when (item) {
                                is LazilyParsedNumber, is Int -> if (userId == item.toString().toInt()) return Pair( true, port)
                                is String -> if (userId == item.toInt()) return Pair( true, port)
                            }
                        }
                    }
                }
            }

            else {
                val controlValue = parentSection?.uid?.let { getDapControlValue(it) }
                timber.log.Timber.i("Repeater Record : ${controlValue!!.value}}")

                val values = anyAsRepeaterValue(controlValue.value)

                // Records are scanned in order; the first record holding a numeric value for the
                // port decides the result.
                values.forEach { container ->
                    val items = values[values.indexOf(container)].values?.let {
                        getDapControlValueFromRepeaterRecord(
                            port,
                            it
                        )
                    }

                    if (items?.value != null) {

                        when (val value = items.value) {

                            is LazilyParsedNumber, is Int -> return Pair( userId == value.toString().toInt(),
                                port
                            )
                            is ArrayList<*> -> {
                                for (item in value) {

                                    when (item) {
                                        is LazilyParsedNumber, is Int -> if (userId == item.toString().toInt()) return Pair( true, port)
                                        is String -> if (userId == item.toInt()) return Pair( true, port)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No port gave a decision, so no port is named.
        return Pair(false, "")
    }

    fun currentUserHasGroups(userGroups: List<Int>?): Boolean {
        val groups = NetworkUtils.groups

        // True on any overlap between the given ids and NetworkUtils.groups; a null list gives
        // false.
        userGroups?.forEach { group ->
            groups.forEach { g ->
                if(g.toInt() == group){
                    return true
                }
            }
        }
        return false
    }

    fun currentUserHasRecordCreater(roleContainPorts: List<String>?): Boolean {
        val userId = getCurrentUser()?.Id?.toInt() ?: 0

        // A record that is not saved yet counts every user as its creator; once saved, only
        // data.createdBy matches. An empty or null port list is always false.
        val exists =  ( !roleContainPorts.isNullOrEmpty() && ( !savedRecord || data?.createdBy == userId ) )
        return exists
    }

    fun currentUserHasRoles(userRoles: List<Int>?): Boolean {
        val roles = NetworkUtils.roles

        // True on any overlap between the given ids and NetworkUtils.roles; a null list gives
        // false.
        userRoles?.forEach { role ->
            roles.forEach { r ->
                if(r.toInt() == role){
                    return true
                }
            }
        }
        return false
    }

    fun deleteFile(fileCell: DapCell.FileControl) {
        if(fileCell.repeaterUid != null){
            val repeaterRecord = anyAsRepeaterValue(getDapControlValue(fileCell.repeaterUid)!!.value)
            val items = getDapControlValueFromRepeaterRecord(
                fileCell.control.uid,
                repeaterRecord[fileCell.repeaterRecord!!].values
            ) ?: DapControlValue(
                fileCell.control.uid,
                arrayListOf<DapFileInfo>(),
                fileCell.control.dataType
            )

            val fileRecords = anyAsDapFileInfoValue(items.value)

            // fileCell.position indexes the file list. An index out of range removes nothing.
            val newfileRecords = fileRecords.filterIndexed { i, fileInfo -> i!=fileCell.position }

            setDapControlValueInRepeater(fileCell.control.uid,items.copy(value = newfileRecords), repeaterRecord,fileCell.repeaterRecord,fileCell.repeaterUid)

        }

        else{
            val control = getDapControlValue(fileCell.control.uid)!!
            val fileRecords = anyAsDapFileInfoValue(control.value)

            val newfileRecords = fileRecords.filterIndexed { i, fileInfo -> i!=fileCell.position }
            setDapControlValue(fileCell.control.uid,control.copy(value = newfileRecords))
        }
    }

    /**
     * Records are only flagged deleted with action "Delete", never removed, so the other records
     * keep their indices. Returns false if the uid is not a Repeater section or the position is
     * past the end; a negative position throws.
     */
    fun deleteRecordInRepeater(repeaterUid : String, position: Int) : Boolean{
        when(val test  = getControl(repeaterUid)){
            is DapSection -> {
                if(test.dataType != "Repeater") return false
                val controlValue = getDapControlValue(repeaterUid)
                val repeaterRecord = anyAsRepeaterValue(controlValue!!.value)
                if(repeaterRecord.size <= position) return false
                repeaterRecord[position].deleteItem = true
                repeaterRecord[position].action = "Delete"
                setDapControlValue(repeaterUid,DapControlValue(repeaterUid,repeaterRecord, "Repeater"))
                // Changeable properties are rebuilt only after the flag is stored, then actions
                // are re-evaluated.
                individualProperties = fillChangeableProperties();
                checkActionsWithoutSet()

                return true
            }
            else -> return false
        }

    }

    fun deleteRelatedDocument(cell: DapCell.RelatedDocumentCard) {
        if(cell.repeaterUid == null) {
            val control = getDapControlValue(cell.controlUid)!!
            val items =
                anyAsRelatedDocumentsValue(
                    control.value
                )

            val newControl = items.filterIndexed { i, fileInfo -> i != cell.position }
            setDapControlValue(cell.controlUid, control.copy(value = newControl))
        }

        else{
            val controlValue = getDapControlValue(cell.repeaterUid)
            val repeaterRecord = anyAsRepeaterValue(controlValue!!.value)
            // Only the upper bound of the record index is checked here.
            if(repeaterRecord.size > cell.repeaterRecord!!){
                val items = getDapControlValueFromRepeaterRecord(
                    cell.controlUid,
                    repeaterRecord[cell.repeaterRecord!!].values
                ) ?: DapControlValue(
                    cell.controlUid,
                    arrayListOf<DapRelatedDocument>(),
                    "RelatedDocuments"
                )

                val relatedDocs =  anyAsRelatedDocumentsValue(items.value)

                val newRelatedDocs = relatedDocs.filterIndexed { i, fileInfo -> i != cell.position }

                setDapControlValueInRepeater(cell.controlUid, items.copy(value = newRelatedDocs), repeaterRecord, cell.repeaterRecord, cell.repeaterUid)
            }
        }
    }

    fun editDapFileAnnotation(
        controlUid : String,
        position : Int,
        repeaterRecordUid : String?,
        repeaterRecord : Int?,
        data: ArrayList<DapControlValue>
    ) {

        // The annotation is the value under the "ANNOTATION_TEXT_AREA" uid. If that entry is
        // missing or not a String it is null, and the annotation is cleared.
        val newAnnotation = (data.firstOrNull {
            it.controlUid == "ANNOTATION_TEXT_AREA"
        })?.value as? String


        if(repeaterRecordUid == null) {
            val control = getDapControlValue(controlUid)!!
            val items =
                anyAsDapFileInfoValue(
                    control.value
                )

            // Only the file at position gets the new annotation; if position is out of range the
            // list is written back unchanged.
            val newControl = items.mapIndexed { i, fileInfo -> if(i == position) fileInfo.copy(annotation = newAnnotation) else fileInfo }
            setDapControlValue(controlUid, control.copy(value = newControl))
        }

        else{
            val controlValue = getDapControlValue(repeaterRecordUid)
            val repeaterRecords = anyAsRepeaterValue(controlValue!!.value)
            // An out-of-range record index leaves everything unchanged.
            if(repeaterRecord!! >= 0 && repeaterRecord < repeaterRecords.size){
                val iteratedRecord = repeaterRecords[repeaterRecord]
                val items = getDapControlValueFromRepeaterRecord(
                    controlUid,
                    iteratedRecord.values
                ) ?: DapControlValue(
                    controlUid,
                    arrayListOf<DapFileInfo>(),
                    "Files"
                )

                val fileRecords =  anyAsDapFileInfoValue(items.value)

                val newFileRecords = fileRecords.mapIndexed { i, fileInfo -> if(i == position) fileInfo.copy(annotation = newAnnotation) else fileInfo }

                setDapControlValueInRepeater(controlUid, items.copy(value = newFileRecords), repeaterRecords, repeaterRecord, repeaterRecordUid)
            }
        }
    }


}
