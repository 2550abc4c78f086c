package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.internal.LazilyParsedNumber
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date

/**
 * Holds a form's content and data together with the helpers that read, update and
 * collapse its values and repeater records.
 */
class FormDataWithContent(
    private val content: DapFormContent?,
    var data: DapFormData?,
    var afterSave: Boolean,
    var isDuplicateCheck: Boolean
) : KoinComponent {

    var setActionPerform: Boolean = false

    /**
     * Maps a repeater uid to the indices of its collapsed records.
     */
    private val collapsedRepeaterRecords: MutableMap<String, MutableSet<Int>> = mutableMapOf()
    private val collapsedSections: MutableSet<String> = mutableSetOf()

    val modifiedFiles: MutableMap<String, EditedFileHolder> = mutableMapOf()
    val modifiedFilesForControls = mutableSetOf<String>()
    var individualProperties : MutableMap<ControlIdentifier,ArrayList<ChangeableProperties>> = mutableMapOf()
    var savedRecord : Boolean = false
    private val autoPopulateControls : MutableSet<String> = mutableSetOf()
    val repository: FormStore by inject()
    var actionslist: ArrayList<DapAction>? = null
    var record: ArrayList<DapControlValue> = arrayListOf()

    /**
     * getParentSection
     * Method to find the section that is, or contains, the given control
     * @param controlUid  uid of a section or control
     * @returns  the matching section, or null when none is found
     */
    fun getParentSection(controlUid: String): DapSection? {
        /**
         * A section matching the uid is returned before its own controls are checked. Only each
         * section's direct controls are searched, and the first match in section order wins.
         */
        content?.sections?.forEach { section ->
            if (section.uid == controlUid) {
                return section
            }
            section.controls.forEach { control ->
                if (control.uid == controlUid) {
                    return section
                }
            }
        }
        return null
    }

    /**
     * getRelatedDocumentDisplayColumns
     * Method to get related document Columns to Display
     * @param cell  Related Documents header cell
     * @returns  values of the linked form display columns property, or an empty list
     */
    fun getRelatedDocumentDisplayColumns(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> {
        var value = arrayListOf<String>()
        val control = getControl(cell.controlUid)
        // A section, an unknown uid or a missing property all give an empty list.
        if (control is DapControl) {
            value = control.properties.linkedFormDisplayColumns?.value ?: arrayListOf()
        }
        return value
    }

    /**
     * getRelatedDocumentFormUid
     * Method to get related document linked form uids
     * @param cell  Related Documents header cell
     * @returns  values of linkedform properties
     */
    fun getRelatedDocumentFormUid(cell: DapCell.RelatedDocumentsHeader): String {
        var value = ""
        val control = getControl(cell.controlUid)
        if (control is DapControl) {
            // An empty string is returned when the uid does not resolve to a control or it has no
            // linkedForm value.
            value = control.properties.linkedForm?.value ?: ""
        }
        return value
    }

    /**
     * getRelatedDocumentSearchColumns
     * Method to get related form search columns
     * @param cell  Related Documents header cell
     * @returns  values of searchcolumns properties
     */
    fun getRelatedDocumentSearchColumns(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> {
        var data = arrayListOf<String>()
        val control = getControl(cell.controlUid)
        if (control is DapControl) {
            data = control.properties.searchColumns?.value ?: arrayListOf()
        }
        return data
    }

    /**
     * getStrikeOutText
     * Method to get strike out text
     * @returns defaultValue wrapped in strike-through markup when the store check fails and
     * the value is not empty, otherwise defaultValue itself
     */
    suspend fun getStrikeOutText(store: FormStore, pageStart: Int, strUid:String, parametersData: String, searchColumns: String, isOfflineEdit: Boolean, defaultValue: String): String {
        val result = if (isOfflineEdit) {
            store.getFormViewValidation(pageStart, parametersData, searchColumns)
        } else {
            store.getFormViewByKeys(strUid, parametersData, searchColumns)
        }
        // Strike-through markup is added only when the store lookup returns false and defaultValue
        // is not empty, so an empty value is returned unchanged either way.
        return if (!result && defaultValue != "") {
            "<strike><font color='#757575'>${defaultValue}</font></strike>"
        } else {
            defaultValue
        }
    }

    /**
     * getUnmaskStatus
     * Method to get unmasked details
     * @param changedCell control cell whose uid and position are looked up
     * @returns whether modifiedFilesForControls holds the cell
     */
    fun getUnmaskStatus(changedCell: DapCell.Control): Boolean? {
        // Although the return type is nullable, this always returns true or false.
        var status = false
        try {
            // The key joins uid and position with no separator, e.g. uid "c1" at position 3 gives
            // "c13", and it must match the format written by the setters below.
            status   =  modifiedFilesForControls.contains("${changedCell.control.uid}${changedCell.position}");
        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
        return status
    }

    /**
     * getUnmaskStatusFileUpload
     * Method to get FileUploadValue
     * @param item file control cell whose uid and position are looked up
     * @returns whether modifiedFilesForControls holds the cell
     */

    fun getUnmaskStatusFileUpload(item: DapCell.FileControl): Boolean? {
        var status = false
        try {
            status   =  modifiedFilesForControls.contains("${item.control.uid}${item.position}");
        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
        return status
    }


    /**
     * hashCode
     * Method to get hashcode
     * @returns hashcode value
     */
    override fun hashCode(): Int {
        // The hash depends on data, afterSave and isDuplicateCheck, which are all reassignable, so
        // it changes when any of them is reassigned.
        var result = content.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + afterSave.hashCode()
        result = 31 * result + isDuplicateCheck.hashCode()
        return result
    }

    fun isRepeaterHeaderCollapsed(repeaterSection: DapSection):Boolean = collapsedSections.contains(repeaterSection.uid)

    fun isRepeaterRecordCollapsed(repeaterSection: DapSection,recordIndex:Int):Boolean {
        // A repeater with no collapsed records reports every record as expanded.
        return collapsedRepeaterRecords[repeaterSection.uid]?.contains(recordIndex) ?: false
    }

    /**
     * removeDeletedRepeaterRecords
     * Method to remove deleted repeater records
     * @param forOutbox not used by this method
     * @returns list of the form's control values without deleted repeater records
     */

    fun removeDeletedRepeaterRecords(forOutbox:Boolean):Any{
        val values = arrayListOf<DapControlValue>()
        try {
            data?.values?.forEach {value ->
                if(value.valueDataType == "Repeater"){
                    // A repeater entry whose value is null is left out of the result entirely.
                    if(value.value != null){
                        // repeaterData is the same list that value.value holds, so removeIf also
                        // removes the deleted records from data itself, not just from the returned
                        // list.
                        val repeaterData = value.value as ArrayList<DapRepeaterValue>
                        repeaterData.removeIf { it.action == "Delete"  }
                        // Clearing each action marker means a later call keeps these records
                        // instead of treating them as pending deletes.
                        repeaterData.forEach { it.action = "" }
                        value.value = repeaterData
                        values.add(value)
                    }
                } else values.add(value)
            }
        }
        catch(exception:Exception){
        }
        // If anything throws, the records collected so far are returned as a partial list.
        return values
    }
    /**
     * removeExcessValues
     * Method to remove excess values
     * @returns value of dapformdata
     */
    fun removeExcessValues(): DapFormData? {
            // This reassigns data.values in place, whereas removeExcessValuesForOutbox leaves
            // data.values unassigned and returns a copy.
            data?.values =  removeExcessDataValues(data?.values,false,false,false,false)
        return data
    }

    /**
     * removeExcessValuesForOutbox
     * Method to remove excess values
     * @param localControlUids control values passed on to the cleanup
     * @returns a copy of the form data with the cleaned values, or null when there is no data
     */

    fun removeExcessValuesForOutbox(localControlUids: ArrayList<DapControlValue>?):DapFormData?{
        var outboxData: DapFormData? = null
        // With no data there is nothing to copy, so null is returned.
        if (data != null) {
            val values =  removeExcessDataValues(data?.values,false,true,false,true, localControlUids)
            outboxData = data?.copy(values = values)
        }
        return outboxData
    }

    /**
     * removeExcessValuesForSave
     * Method to remove excess values for save
     * @returns value of dapformdata
     */

    fun removeExcessValuesForSave():DapFormData?{
            data?.values =  removeExcessDataValues(data?.values,false,false,true)
        return data
    }

    /**
     * setCollapsedRepeaterHeader
     * Method to set collapsed value for repeater header
     * @returns boolean for repeater uid
     */
    fun setCollapsedRepeaterHeader(repeaterUid:String, value:Boolean):Boolean{
        val repeater = getControl(repeaterUid)
        if(repeater != null && repeater is DapSection){
            // Sections that are not repeaters, and uids that resolve to a control or to nothing,
            // are rejected and return false.
            if(repeater.dataType != "Repeater") return false
            if(value) {
                collapsedSections.add(repeaterUid)
            } else{
                collapsedSections.remove(repeaterUid)
            }
           return true
        }
        return false
    }

    /**
     * setCollapsedRepeaterRecord
     * Method to set collapsed values for repeater
     * @returns boolean for repeateruid
     */
    fun setCollapsedRepeaterRecord(repeaterUid:String,recordIndex:Int,value:Boolean):Boolean{
        val repeater = getControl(repeaterUid)
        if(repeater != null && repeater is DapSection){
            if(repeater.dataType != "Repeater") return false
            // The set for a repeater is created on the first collapse. Expanding a record never
            // creates an entry.
            val existingRecords: MutableSet<Int>? = collapsedRepeaterRecords[repeaterUid]
            if(value) {
                if(existingRecords!=null){
                    existingRecords.add(recordIndex)
                } else{
                    collapsedRepeaterRecords[repeaterUid] = mutableSetOf(recordIndex)
                }
            }else{
                if(existingRecords!=null){
                    existingRecords.remove(recordIndex)
                }
            }
            return true
        }
        return false
    }

    /**
     * setDapControlValue
     * Method to set control values
     * Replaces the value of the given control, or appends it when the control has no value yet
     */

    fun setDapControlValue(controlUid: String, controlValue: DapControlValue) {
        try {
            var updated = false
            // Every entry with a matching uid is replaced, not just the first. If data or values
            // is null, the cast fails, the exception is only printed, and data keeps its old
            // values.
            val controlValues = data?.values?.map { value ->
                if (value?.controlUid == controlUid) {
                    updated = true
                    controlValue
                } else {
                    value
                }
            } as ArrayList<DapControlValue>

            // A control with no existing entry is appended at the end.
            if(!updated) controlValues.add(controlValue)
            data?.values = controlValues
        }catch (exception: Exception){
            exception.printStackTrace()
        }
    }

    /**
     * setDapControlValueForFileUpload
     * Method to mark a file upload control as modified
     * @param changedCell file control cell whose uid and position are stored
     */

    fun setDapControlValueForFileUpload(changedCell: DapCell.FileControl) {
        try {
            modifiedFilesForControls.add("${changedCell.control.uid}${changedCell.position}")

        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * setDapControlValueInRepeater
     * Method to set control value in a repeater record
     * Replaces the control's value in the given record and stores the updated repeater value
     */

    fun setDapControlValueInRepeater(controlUid: String, controlValue: DapControlValue,oldAsArray:ArrayList<DapRepeaterValue>,repeaterRecordIndex:Int?,repeaterUid: String){
        // A null record index leaves the repeater unchanged.
        if(repeaterRecordIndex == null){
            return
        }

        // The index is not range-checked, so an index outside oldAsArray throws to the caller.
        val dapRepeaterValue = oldAsArray[repeaterRecordIndex]

        val controlValues = dapRepeaterValue.values?.map { value->
            if(value.controlUid == controlUid) {
                controlValue
            } else {
                value
            }
        }as ArrayList<DapControlValue>

        // The updated repeater is built from the currently stored value, not from oldAsArray.
        // oldAsArray only supplies the record's existing control values.
        val repeaterControlValue =  getDapControlValue(repeaterUid)
        val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
        repeaterValue[repeaterRecordIndex].values = controlValues
        repeaterControlValue.value = repeaterValue

        // Writing through setDapControlValue replaces the stored repeater value, or appends it if
        // none exists yet.
        setDapControlValue(repeaterUid,repeaterControlValue)

    }

    /**
     * setMaskingUpdateControlValue
     * Method to mark a masked control as modified
     * @param changedCell control cell whose uid and position are stored
     */

    fun setMaskingUpdateControlValue(changedCell: DapCell.Control) {
        try {
            modifiedFilesForControls.add("${changedCell.control.uid}${changedCell.position}");

        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    /**
     * setPopulateControlInformation
     * Method to set populate control values
     * @param changedCell control cell whose uid and position are stored as auto populated
     */
    fun setPopulateControlInformation(changedCell: DapCell.Control) {
        try {
            autoPopulateControls.add("${changedCell.control.uid}${changedCell.position}")

        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * setUpdatedInfoToSystemGeneratedSection
     * Method to set updated info to system generated section
     * Writes the updating user and the update date into their system generated controls
     */

    fun setUpdatedInfoToSystemGeneratedSection(data:Int, date:Date){
            // The updated-by and updated-date controls are handled independently, so either one
            // can be written while the other is skipped when its uid is missing or is not a
            // control.
            val userInfoCntrUid:String? = getSystemGeneratedControlUid("UpdatedByControlUid")
            if(userInfoCntrUid != null){
                val control = getControl(userInfoCntrUid)
                if(control!= null && control is DapControl){
                    val getText = LazilyParsedNumber(data.toString())
                    val controlValue =  DapControlValue(control.uid,getText,control.dataType)
                    setDapControlValue(control.uid,controlValue)
                }
            }
            val dateCntUid:String? = getSystemGeneratedControlUid("UpdatedDateControlUid")
            if(dateCntUid != null){
                val control = getControl(dateCntUid)
                if(control!= null && control is DapControl){
                    val controlValue = DapControlValue(control.uid,date,control.dataType)
                    setDapControlValue(control.uid,controlValue)
                }
            }
    }
}
