/*
 * Builds the email-copy payload for a filled-in form from its list of display cells.
 * getEmailCopyData makes three passes over the cells. First it collects {"Uid"} descriptors for
 * visible section controls and for each repeater's control template into data.controls. Next it
 * resolves each descriptor into an EmailCopyValue through the section or repeater resolvers. Last
 * it expands each repeater template into one array of visible controls per row, and then appends
 * the location control. Plain control values come from the getDapControlsTags extension, which
 * looks up display text through the Koin-injected FormStore inside runBlocking, so the calling
 * thread blocks for every lookup.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.util.Log
import app.core.SecurityProvider
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.HashMap
import java.util.TimeZone
import app.calendar.CalendarActionItemRepository
import app.extensions.formatIso8601
import com.google.gson.internal.LazilyParsedNumber as ParsedNumber
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRelatedDocument
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValue
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import java.util.Date
import kotlinx.coroutines.runBlocking

object EmailCopyManager : KoinComponent {

    /**
     * Resolved lazily by Koin on first access, so Koin must be started before any payload is
     * built; the getDapControlsTags extension below also reads it.
     */
    val repository: FormStore by inject()

    /**
     * Uses only the first system-generated control named "LocationControlUid". Does nothing when
     * content, its system controls or a match is missing. Called last in getEmailCopyData, so the
     * location descriptor and value come after every section and repeater entry.
     */
    private fun addLocationControl(content: FormDataWithContent, data: EmailCopyData) {
        val locationControls =
            content.content?.systemGeneratedControls?.filter { c -> c.name == "LocationControlUid" }
        if (locationControls != null && locationControls.isNotEmpty()) {
            val locationControl = locationControls.first()
            val locationUid = locationControl.value
            val map = HashMap<String, Any?>()
            // Same {"Uid"} map shape as the section descriptors, so code that reads data.controls
            // by map["Uid"] handles the location entry the same way.
            map["Uid"] = locationUid
            data.controls.add(map)

            val locAddress = content.getCurrentLocationValue()
            val locControlValue = EmailCopyValue()
            locControlValue.value = locAddress
            locControlValue.valueDataType = "String"
            locControlValue.controlUid = locationUid
            data.document.values.add(locControlValue)
        }
    }

    /**
     * Returns an empty EmailCopyData when either the form content or the form data is null;
     * otherwise fills identity fields, then runs the collect, resolve and expand passes in that
     * order, because each pass reads what the previous one wrote.
     */
    fun getEmailCopyData(
        formDataWithContent: FormDataWithContent,
        formDataViewModel: FormDataViewModel,
    ): EmailCopyData {
        val sections = formDataWithContent.asCellsArray()
        val formContent = formDataWithContent.content
        val formData = formDataWithContent.data

        val data = EmailCopyData()

        if (formContent != null && formData != null) {
            data.formUid = formContent.uid
            data.documentUid = formData.uid

            // Device default zone id, for example "Europe/Paris", sent as-is in the payload.
            data.timeZone = TimeZone.getDefault().id

            data.document.uid = formData.uid
            data.document.formUid = formContent.uid
            // A missing current user gives 0 for createdBy, updatedBy and locationId; created and
            // updated are both set to the current user.
            data.document.createdBy = SecurityProvider.getInstance().currentUser?.Id ?: 0
            data.document.updatedBy = SecurityProvider.getInstance().currentUser?.Id ?: 0
            data.document.locationId = SecurityProvider.getInstance().currentUser?.Location ?: 0
            data.document.userPermissions = formContent.userPermissions

            val controls = data.controls
            // Only SectionHeader and RepeaterHeader cells add descriptors; other cell types are
            // consulted later only to find values for these uids.
            for (section in sections) {
                if (section is DapCell.SectionHeader) {
                    for (c in section.section.controls) {
                        val individualProperties =
                            formDataWithContent.getIndividualProperties(c.uid)
                        // Section controls are filtered for visibility here, but repeater controls
                        // are not, because their visibility can differ per row and is checked in
                        // the expand pass.
                        if (individualProperties.visible) {
                            val map = HashMap<String, Any?>()
                            map["Uid"] = c.uid

                            // A FileUpload control is included only when it is not deprecated;
                            // every other control type is included.
                            if (c.controlType == "FileUpload") {
                                if (!c.isDeprecated) {
                                    controls.add(map)
                                }
                            } else {
                                controls.add(map)
                            }
                        }
                    }
                } else if (section is DapCell.RepeaterHeader) {
                    val map = HashMap<String, Any?>()
                    map["Uid"] = section.section.uid

                    // RepeaterControls starts as a one-element list holding a single array of
                    // {"Uid"} maps; that array is the template the expand pass replaces with one
                    // array per row.
                    val repeaterList = arrayListOf<Any>()
                    val repeaterListArray = arrayListOf<Any>()
                    for (c in section.section.controls) {
                        val map1 = HashMap<String, Any?>()
                        map1["Uid"] = c.uid
                        if (c.controlType == "FileUpload") {
                            if (!c.isDeprecated) {
                                repeaterListArray.add(map1)
                            }
                        } else {
                            repeaterListArray.add(map1)
                        }
                    }
                    repeaterList.add(repeaterListArray.toTypedArray())
                    map["RepeaterControls"] = repeaterList
                    controls.add(map)
                }
            }

            // Descriptors with a RepeaterControls key go to the repeater resolver and all others
            // to the section resolver; null results are dropped, so data.document.values can hold
            // fewer entries than data.controls.
            for (map in controls) {
                val uid = map["Uid"]
                if (map["RepeaterControls"] != null) {
                    val sectionControl =
                        getEmailCopyValueForRepeater(
                            uid.toString(),
                            sections,
                            formDataWithContent,
                            formDataViewModel,
                        )
                    if (sectionControl != null)
                        data.document.values.add(sectionControl)
                } else {
                    val sectionControl =
                        getEmailCopyValueForSectionControl(
                            uid.toString(),
                            sections,
                            formDataWithContent,
                            formDataViewModel,
                        )
                    if (sectionControl != null)
                        data.document.values.add(sectionControl)
                }
            }

            // Expand each repeater's control template per row, keeping only visible controls
            for (value in data.document.values) {
                if (value.valueDataType == "Repeater") {
                    // For repeaters this is the ArrayList<DapRepeaterValue> built by
                    // getEmailCopyValueForRepeater, so its size is the row count; an empty or
                    // non-list value skips expansion and leaves the single template array in
                    // place.
                    val listRepeater = value.value as? List<*>
                    val listSize = listRepeater?.size ?: 0
                    if (listSize > 0) {
                        val repeaterHeaderUid = value.controlUid
                        val filter =
                            data.controls.filter { c -> (c as Map<*, *>)["Uid"] == repeaterHeaderUid }
                        if (filter.isNotEmpty()) {
                            val repeaterControls =
                                (filter.first() as Map<*, *>)["RepeaterControls"] as? ArrayList<Any?>
                            if (repeaterControls != null && repeaterControls.size > 0) {
                                // The template is captured before clear(), since clearing first
                                // would lose it. Example: 3 rows and a 2-control template leave
                                // RepeaterControls with 3 arrays, each holding up to 2 maps.
                                val repeaterTemplate = repeaterControls[0] as Array<*>
                                repeaterControls.clear()
                                for (repeaterIndex in 0 until listSize) {
                                    val repeaterControlList = arrayListOf<Any>()
                                    for (repeaterControl in repeaterTemplate) {
                                        val emailCopyControl = HashMap<String, Any?>()
                                        val repeaterControlUid =
                                            (repeaterControl as? HashMap<*, *>)?.get("Uid") as String? ?: ""
                                        // The repeater uid as subKey plus the row index lets the
                                        // same control be hidden in one row and shown in another.
                                        val properties = formDataWithContent.getIndividualProperties(
                                            controlUid = repeaterControlUid,
                                            subKey = repeaterHeaderUid,
                                            index = repeaterIndex,
                                        )

                                        if (properties.visible) {
                                            emailCopyControl["Uid"] = repeaterControlUid
                                            repeaterControlList.add(emailCopyControl)
                                        }
                                    }
                                    repeaterControls.add(repeaterControlList.toTypedArray())
                                }
                            }
                        }
                    }
                }
            }

            addLocationControl(formDataWithContent, data)

            // Serializes the whole payload, field values included, to the debug log.
            Log.d("EmailcopyData", Gson().toJson(data))
        }
        return data
    }

    /**
     * Tries four resolvers in a fixed order and returns the first non-null result: plain control,
     * file list, related documents, action items. A uid that matches a DapCell.Control with
     * non-null tag data therefore never reaches the file or related-document lookups.
     */
    internal fun getEmailCopyValueForSectionControl(
        value_UID: String,
        value: List<DapCell> ,
        content: FormDataWithContent ,
        viewModel: FormDataViewModel): EmailCopyValue?
    {
        var result = createDapControlValue(
            value,
            value_UID,
            content
        )
        if (result == null)
            result = createFileValue(
                value,
                value_UID,
                content
            )
        if (result == null)
            result = createRelatedDocumentValue(
                value,
                value_UID,
                viewModel
            )
        if (result == null)
            result = createActionItemValues(
                value_UID,
                content
            )
        return result
    }

    /**
     * Uses the first Control cell with a matching uid. Returns null when none matches or when
     * getDapControlsTags yields null data. For example, view type 4 with a non-Date value, or
     * types 14 and 17, return null so the uid falls through to the later resolvers.
     */
    private fun createDapControlValue(
        value: List<DapCell>,
        value_UID: String,
        content: FormDataWithContent
    ): EmailCopyValue? {
        var dapControlCell =
            value.filter { it is DapCell.Control && it.control.uid == value_UID }
        if (dapControlCell.isNotEmpty())
        {
            val dapCellControl =
                if (dapControlCell.isNotEmpty()) dapControlCell.first() as? DapCell.Control else null
            if (dapCellControl != null) {
                val dapControlTags: ControlData =
                    dapCellControl.getDapControlsTags(content)
                if (dapControlTags.data != null) {
                    val result = EmailCopyValue()
                    result.value = dapControlTags.data
                    result.valueDataType = dapControlTags.valueDataType
                    result.controlUid = dapCellControl.control.uid
                    return result
                }
            }
        }
        return null
    }

    /**
     * Returns a value only when the stored control value type is "MultipleActionItem"; a null
     * content makes that check fail, so null is returned.
     */
    private fun createActionItemValues(
        valueUID: String,
        content: FormDataWithContent?
        ): EmailCopyValue?
    {
        val result = EmailCopyValue()
        val valueResult: MutableList<String> = mutableListOf()

        val controlData = content?.getControl(valueUID)
        val dapControlValue = content?.getDapControlValue(valueUID)
        if (dapControlValue?.valueDataType == "MultipleActionItem")
        {
            // Action items are fetched by the form data uid and this control uid, and only each
            // item's ControlUID string is kept, in repository order.
            val actionItems =CalendarActionItemRepository.getInstance().getActionItemsByControlAndSource(content?.data?.uid.toString(), valueUID)
            for (item in actionItems)
            {
                valueResult.add(item.ControlUID.toString())
            }
            result.value = valueResult
            result.valueDataType = "MultipleActionItem"
            result.controlUid = valueUID
            return result
        }
        else
            return null
    }

    /**
     * Collects every FileControl cell for the uid in cell order; any match produces a "Files"
     * value, even if the "406" filter later empties its list.
     */
    private fun createFileValue(
            value: List<DapCell>,
            valueUID: String,
            content: FormDataWithContent
        ): EmailCopyValue?
    {
        val dapFileCell = value.filterIsInstance<DapCell.FileControl>()
            .filter { it.control.uid == valueUID }
        if (dapFileCell.isNotEmpty()) {
            return getFilesInfoList(valueUID, dapFileCell, content)
        }
        return null
    }

    /**
     * Matches RelatedDocumentCard cells by controlUid only, across all rows, and returns null when
     * none match so the action-item resolver is tried next.
     */
    private fun createRelatedDocumentValue(
        value: List<DapCell> ,
        value_UID: String ,
        viewModel: FormDataViewModel): EmailCopyValue?
    {
        val dapRelatedDocumentCard = value.filterIsInstance<DapCell.RelatedDocumentCard>()
            .filter { it.controlUid == value_UID }
        if (dapRelatedDocumentCard.isNotEmpty()) {
            return getRelatedDocumentValue(
                value_UID, dapRelatedDocumentCard,
                viewModel
            )
        }
        return null
    }

    /**
     * Matches file cells on control uid, repeater uid and row together. It always returns a value,
     * possibly with an empty list. The repeater uid is passed as getFilesInfoList's valueUID, so
     * the result's controlUid is the repeater uid until the caller overwrites it.
     */
    private fun createFileValueForRepeaterRecord(
        value: List<DapCell>,
        repeaterRecordUID: String,
        repeaterRecord: Int,
        content: FormDataWithContent,
        value_UID: String
        ): EmailCopyValue
    {
        val dapRepeaterFileCell = value
            .filterIsInstance<DapCell.FileControl>()
            .filter { it.control.uid == value_UID
                        && it.repeaterUid == repeaterRecordUID
                        && it.repeaterRecord == repeaterRecord }
        return getFilesInfoList( repeaterRecordUID, dapRepeaterFileCell, content,
            repeaterRecord )
    }

    /**
     * Matches cards whose repeaterRecord equals the given id; the caller passes the record
     * header's position as that id.
     */
    private fun createRepeaterRelatedDocumentValue(
        value: List<DapCell> ,
        valueUID: String ,
        repeaterUID: String ,
        repeaterRecordId: Int ,
        model: FormDataViewModel
        ): EmailCopyValue?
    {
        val dapRelatedDocumentCard = value.filterIsInstance<DapCell.RelatedDocumentCard>()
            .filter { it.controlUid == valueUID
                        && it.repeaterUid == repeaterUID
                        && it.repeaterRecord == repeaterRecordId }
        if (dapRelatedDocumentCard.isNotEmpty()) {
            return getRelatedDocumentValue(valueUID, dapRelatedDocumentCard, model)
        }
        return null
    }

    /**
     * Matches Control cells on control uid, repeater uid and position, so each row resolves its
     * own cell. It follows the same null rules as createDapControlValue.
     */
    private fun createRepeaterDapControlValue(value: List<DapCell> ,
                            repeaterId: String ,
                            position: Int ,
                            formDataContent: FormDataWithContent ,
                            value_UID: String
    ): EmailCopyValue?
    {

        var dapControlCell = value.filterIsInstance<DapCell.Control>()
            .filter { it.control.uid == value_UID
                    && it.repeaterUid == repeaterId
                        && it.position == position}

        if (dapControlCell.isNotEmpty())
        {
            val dapCellControl =
                if (dapControlCell.isNotEmpty()) dapControlCell.first() else null
            if (dapCellControl != null) {
                val dapControlTags: ControlData =
                    dapCellControl.getDapControlsTags(formDataContent)
                if (dapControlTags.data != null) {
                    val result = EmailCopyValue()
                    result.value = dapControlTags.data
                    result.valueDataType = dapControlTags.valueDataType
                    result.controlUid = dapCellControl.control.uid
                    return result
                }
            }
        }
        return null
    }

    /**
     * Builds one EmailCopyFileInfo per cell, in cell order, skipping cells whose fileId equals the
     * string "406". repeaterRecord stays -1 for section files. Missing form uid, name or type
     * become "", a missing createdBy becomes 0, the created date is sent as ISO 8601 or "", and a
     * fixed 0 fills the sixth argument.
     */
    private fun getFilesInfoList(
        valueUID: String,
        dapFileCell: List<DapCell.FileControl>,
        content: FormDataWithContent,
        repeaterRecord: Int = -1
        ): EmailCopyValue
    {
        val result = EmailCopyValue()
        val list = mutableListOf<EmailCopyFileInfo>()
        var filteredAttachments = dapFileCell.filter { it.value.fileId != "406" }
        for (fileCell in filteredAttachments) {
            list.add(
                EmailCopyFileInfo(
                    fileCell.value.annotation,
                    fileCell.value.controlUid,
                    fileCell.value.createdBy ?: 0,
                    fileCell.value.fileId,
                    content.content?.uid ?: "",
                    0,
                    fileCell.value.name ?: "",
                    fileCell.value.parentUid,
                    repeaterRecord,
                    fileCell.value.createdDate?.formatIso8601() ?: "",
                    fileCell.value.size,
                    fileCell.value.type ?: "",
                    fileCell.value.uid
                )
            )
        }
        result.value = list
        result.valueDataType = "Files"
        result.controlUid = valueUID
        return result
    }

    /**
     * Cards whose info list comes back empty are left out. Otherwise the card's own
     * DapRelatedDocument is changed in place and then added, so the cell afterwards carries the
     * display values too.
     */
    private fun getRelatedDocumentValue(valueUID: String ,
                                        repeaterRelatedDocumentCards: List<DapCell.RelatedDocumentCard>,
                                        viewModel: FormDataViewModel
        ): EmailCopyValue
    {
        val result = EmailCopyValue()
        val relatedDocuments = ArrayList<DapRelatedDocument> ()
        for (repeaterRelatedDocuments in repeaterRelatedDocumentCards)
        {
            var relatedDocumentInfo = ArrayList<ControlData>()
            // Blocks the calling thread until the view model returns the display columns for this
            // card.
            runBlocking{
            relatedDocumentInfo = viewModel.getRelatedDocumentInfoAsArraySync(
                repeaterRelatedDocuments.relatedDocumentDisplayColumnUids,
                repeaterRelatedDocuments.relatedDocumentInfo)
            }
            if(relatedDocumentInfo.isNotEmpty())
            {
                val documentValues = repeaterRelatedDocuments.relatedDocumentInfo.values
                if (documentValues != null) {
                    // Copies data and type by position. For example, 3 document values and 2 info
                    // entries overwrite the first two and leave the third unchanged.
                    for ((index, documentValue) in documentValues.withIndex()) {
                        if(relatedDocumentInfo.size > index){
                            val currentValue: ControlData = relatedDocumentInfo[index]
                            documentValue.value = currentValue.data
                            documentValue.valueDataType = currentValue.valueDataType
                        }
                    }
                }
                relatedDocuments.add(repeaterRelatedDocuments.relatedDocumentInfo)
            }
        }
        result.value = relatedDocuments
        result.valueDataType = "RelatedDocuments"
        result.controlUid = valueUID
        return result
    }

    /**
     * Returns null when no RepeaterHeader has this uid. Otherwise it returns a "Repeater" value
     * holding one DapRepeaterValue per RepeaterRecordHeader of this repeater, in cell order. Each
     * row's uid is read by index from the stored repeater value, so record headers must line up
     * with stored rows and their count must not exceed the stored row count.
     */
    internal fun getEmailCopyValueForRepeater(
        value_UID: String,
        value: List<DapCell>,
        content: FormDataWithContent,
        viewModel: FormDataViewModel): EmailCopyValue?
    {

        val dapCell = value.filterIsInstance<DapCell.RepeaterHeader>()
            .filter { it.section.uid == value_UID }
        if (dapCell.isNotEmpty()) {
            val dapRepeaterCellHeader = if (dapCell.isNotEmpty()) dapCell.first() else null
            if (dapRepeaterCellHeader != null) {
                var result = EmailCopyValue()
                result.controlUid = dapRepeaterCellHeader.section.uid
                result.valueDataType = "Repeater"
                val dapRepeaterRecordHeader = value.filterIsInstance<DapCell.RepeaterRecordHeader>()
                    .filter { it.repeaterUid == dapRepeaterCellHeader.section.uid }.takeIf { it.isNotEmpty() }
                val duplicateInfo = ArrayList<DapRepeaterValue> ()
                // The stored value must be an ArrayList<DapRepeaterValue>; the cast throws
                // otherwise.
                val duplicateInfoValue = content.getDapControlValue(dapRepeaterCellHeader.section.uid).value
                        as ArrayList<DapRepeaterValue>
                if (dapRepeaterRecordHeader != null) {
                    for ((index, headerRecord) in dapRepeaterRecordHeader.withIndex()) {
                        val ctrlList = ArrayList<EmailCopyValue>()
                        val values = dapRepeaterCellHeader.section.controls
                        for (value_item in values) {
                            // Only non-deprecated FileUpload controls take the file path. Every
                            // other control, a deprecated FileUpload included, goes to the
                            // related-document or plain-control path.
                            if (value_item.controlType != "FileUpload"
                                || value_item.isDeprecated
                            ) {
                                if (value_item.controlType != "RelatedDocuments")
                                {
                                    val dapControlValue = createRepeaterDapControlValue(
                                        value,
                                        headerRecord.repeaterUid,
                                        headerRecord.position,
                                        content,
                                        value_item.uid
                                    )
                                    if (dapControlValue != null)
                                        ctrlList.add(dapControlValue)
                                }
                                else
                                {
                                    val relatedDocumentValue = createRepeaterRelatedDocumentValue(
                                        value,
                                        value_item.uid,
                                        headerRecord.repeaterUid,
                                        headerRecord.position,
                                        viewModel
                                    )
                                    if (relatedDocumentValue != null) {
                                        relatedDocumentValue.controlUid = value_item.uid
                                        ctrlList.add(relatedDocumentValue)
                                    }
                                }
                            }
                            else
                            {
                                val fileValue = createFileValueForRepeaterRecord(
                                    value,
                                    headerRecord.repeaterUid,
                                    headerRecord.position,
                                    content,
                                    value_item.uid
                                )
                                if (fileValue != null) {
                                    // Replaces the repeater uid that
                                    // createFileValueForRepeaterRecord stored with the control
                                    // uid.
                                    fileValue.controlUid = value_item.uid
                                    ctrlList.add(fileValue)
                                }
                            }
                        }
                        // Each row's EmailCopyValues are repacked as DapControlValue(uid, value,
                        // type) in control-template order.
                        val resultValue = ArrayList<DapControlValue>()
                        for (item in ctrlList) {
                            resultValue.add(
                                DapControlValue(
                                    item.controlUid,
                                    item.value,
                                    item.valueDataType
                                 )
                            )
                        }
                        val repeaterValue = DapRepeaterValue()
                        repeaterValue.uid = duplicateInfoValue[index].uid
                        repeaterValue.values = resultValue
                        duplicateInfo.add(repeaterValue)
                    }
                }
                result.value = duplicateInfo
                return result
            }
        }
        return null
    }
}

/**
 * Converts the cell's raw value to its payload form and type, with the branch chosen by
 * FormDataRecyclerAdapter.getItemViewType for the control type. When summeryDisplay is true,
 * looked-up text for inactive items goes through getStrikeOutText; getEmailCopyData's path leaves
 * it false. Repository lookups block the caller via runBlocking.
 */
fun DapCell.Control.getDapControlsTags(
    formDataWithContent: FormDataWithContent,
    summeryDisplay: Boolean = false
): ControlData {
    val dapCell = this
    val data = ControlData()
    data.label = dapCell.control.properties.label.value ?: ""

    var value: Any? = dapCell.value.value
    val itemViewType = FormDataRecyclerAdapter.getItemViewType(dapCell.control.controlType)
    var valueDataType = "String"

    // Branches on the item view types of FormDataRecyclerAdapter
    when (itemViewType) {
        // A Date becomes an ISO 8601 string; any other value becomes null data.
        4 -> {
            value = (value as? Date)?.formatIso8601()
            valueDataType = "DateTime"
        }

        8 -> {
            // Only a Gson LazilyParsedNumber converts to Int; any other value becomes null data.
            value = (value as? ParsedNumber)?.toInt()
            valueDataType = "Integer"
        }

        // The raw value is kept unchanged, so a null stays null.
        13 -> valueDataType = "Boolean"

        14, 17 -> value = null

        18 -> {
            val text = dapCell.value.value?.toString()
            // Null or empty text becomes null data instead of "".
            value = if (text.isNullOrEmpty()) null else text
        }

        9, 10, 11, 19 ->
        {
            // Multi-value branch: a non-list value is treated as empty and gives "". Each item is
            // looked up by String id with getFormDataByKeys when the custom data source flag is
            // set, and otherwise by Int id with getFormsByPageEnd, where non-Int items become 0.
            // The display field defaults to "Name".
            val list = (dapCell.value.value as? List<*>) ?: mutableListOf<Any?>()
            val dataSource = dapCell.control.properties.dataSource.value ?: ""
            val toDisplay = dapCell.control.properties.dataSourceDisplayField.value ?: "Name"
            val useCustomDatasource = dapCell.control.properties.useCustomDataSource.value

            var valueString: String? = ""

            if (useCustomDatasource)
            {
                if (list.isNotEmpty())
                {
                    for ((index, item) in list.withIndex())
                    {
                        val itemId: String = (item as? String) ?: ""
                            runBlocking{
                                var nValue = EmailCopyManager.repository.getFormDataByKeys(itemId, dataSource, toDisplay) ?: ""
                                if (summeryDisplay) {
                                    nValue = formDataWithContent.getStrikeOutText(
                                        EmailCopyManager.repository, 0, itemId, dataSource, "IsActive", false, nValue)
                                }
                                // A comma is added only when the text built so far is non-empty.
                                // Names "A","B" give "A,B", names "","B" give "B", and names
                                // "A","" give "A,".
                                valueString += if (index != 0 && !valueString.isNullOrEmpty()) ("," + nValue) else (nValue)
                            }
                    }
                }
            }
            else
            {
                if (list.isNotEmpty())
                {
                    for ((index, item) in list.withIndex()) {
                        val itemId: Int = (item as? Int) ?: 0
                        runBlocking{
                            var nValue = EmailCopyManager.repository.getFormsByPageEnd(itemId, dataSource, toDisplay) ?: ""
                            if (summeryDisplay)
                            {
                                // The IsActive lookup runs only for the summary display, and
                                // strike-out is applied only when it reads false.
                                val isActive = EmailCopyManager.repository.getFormsByPageStart(itemId,dataSource, "IsActive") as Boolean
                                if (!isActive)
                                    nValue = formDataWithContent.getStrikeOutText(
                                        EmailCopyManager.repository, itemId, "", dataSource, "IsActive", false, nValue)
                            }
                            valueString += if (index != 0 && !valueString.isNullOrEmpty()) ("," + nValue) else (nValue)
                        }
                    }
                }
            }
            value = valueString
        }

        // Single-value branch: with a custom data source, an empty String id skips the lookup and
        // leaves "". Otherwise a null or "" value maps to id 0; "12" parses to 12, and a
        // non-numeric value such as "abc" throws NumberFormatException, which is caught and
        // printed, leaving "".
        0, 12 ->
        {
            val dataSource = dapCell.control.properties.dataSource.value ?: ""
            val toDisplay = dapCell.control.properties.dataSourceDisplayField.value ?: "Name"
            val useCustomDatasource = dapCell.control.properties.useCustomDataSource.value

            var valueString: String = ""
            if (useCustomDatasource) {
                val itemId: String = dapCell.value.value?.toString() ?: ""
                if (itemId.isNotEmpty())
                {
                    runBlocking {
                        valueString = EmailCopyManager.repository.getFormDataByKeys(itemId, dataSource, toDisplay) ?: ""
                        if (summeryDisplay) {
                            valueString = formDataWithContent.getStrikeOutText(
                                EmailCopyManager.repository, 0, itemId, dataSource, "IsActive", false, valueString)
                        }
                    }
                }
            }
            else
            {
                try
                {
                    val itemId: Int = if(dapCell.value.value == null || dapCell.value.value == "") 0 else dapCell.value.value.toString().toInt()
                    runBlocking {
                        valueString = EmailCopyManager.repository.getFormsByPageEnd(itemId, dataSource, toDisplay) ?: ""
                        // Strike-out is applied only when IsActive reads false.
                        if (summeryDisplay) {
                            val isActive = EmailCopyManager.repository.getFormsByPageStart(itemId,dataSource, "IsActive") as Boolean
                            if (!isActive)
                                valueString = formDataWithContent.getStrikeOutText(
                                    EmailCopyManager.repository, itemId, "", dataSource, "IsActive", true, valueString)
                        }
                    }
                }
                catch (Ex: Exception)
                {
                    Ex.printStackTrace()
                }
            }

            value = valueString
        }

        else -> {
            // Any other view type sends trimmed text. A null value prints as "null", which is
            // mapped to "". For example, " 5 " gives "5".
            val text = value.toString().trim()
            value = if (text != "null") text else ""
        }

    }
    data.data = value
    data.valueDataType = valueDataType
    return data
}

/**
 * One control's label, value and value data type as sent in the email copy and shown in the summary.
 */
data class ControlData(
    var label: String = "",
    var data: Any? = null,
    var valueDataType: String = "String",
)
