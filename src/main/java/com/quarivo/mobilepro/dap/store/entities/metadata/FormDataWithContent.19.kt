package com.quarivo.mobilepro.dap.store.entities.metadata

import app.calendar.CalendarActionItemRepository
import app.di.InjectionComponent
import app.extensions.isNumeric
import app.util.AppUtils
import app.util.TimeValue
import com.google.gson.internal.LazilyParsedNumber as TextValue
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Date

// Part of a larger class. This part builds the summary list shown for a form:
// it walks the form's summary fields and turns each matching system field, control,
// file upload, repeater, action item list and related document list into a displayable line.
// Members used here but declared in other parts of the class:
//   private fun getControlDefinition(controlUid: String): Any?
//   private fun getCurrentLocation(): LocationEntity?
//   private fun getDateValueAsString(date: Date): String?
//   private fun getHierarchyBasedonId(id: Int, uid: String, dataSource: String, displayField: String, isCustom: Boolean): String
//   private fun getLabels(): DapTextResolver
//   private fun getLanguage(): LanguageEntity
//   private fun getLookupvalueforSystemPredefined(control: DapControl, id: Int): String?
//   private fun getMetadataDao(): LookupsMetaDataDao
//   fun getRepository(): FormStore
//   suspend fun getStrikeOutText(repository: FormStore, id: Int, uid: String, type: String, field: String, isActive: Boolean, text: String): String
class FormDataWithContent(
    private val content: DapFormContent?,
    var data: DapFormData?
) : InjectionComponent {

    /**
     * Assigned only in the hierarchy branch of getFormSummery.
     */
    lateinit var lookupsList: List<TreeViewItemData>

    /**
     * Written from an IO coroutine started in getFormSummery, with no ordering against the caller.
     */
    private var metadata: String? = null

    /**
     * Builds the summary lines for a form in the order of the appSummary fields. It returns an
     * empty list when the content or its appSummary is null. Each field adds a line only when it
     * resolves to non-empty text, except switches, which always add "Yes" or "No".
     */
    fun getFormSummery(dapCells: ArrayList<DapCell>, dataUid: String): List<FormSummeryItem> {
        val summeryList: ArrayList<FormSummeryItem> = ArrayList<FormSummeryItem>()

        // Any exception not caught inside a branch stops the walk, and the partial list is
        // returned.
        try {
            if (content == null) return summeryList

            val appSummery = content.appSummary

            if (appSummery == null) return summeryList

            var data: DapFormData? = null
            // This local `data` shadows the constructor property, so every check below reads the
            // freshly loaded copy. runBlocking holds the calling thread until the load finishes.
            runBlocking { data = loadDapFormData(dataUid = dataUid) }

            // This coroutine is not awaited, so `metadata` may still be unset, or set later, when
            // this function has already returned.
            CoroutineScope(Dispatchers.IO).launch {
                val metadataEntity = getMetadataDao().getMetaData()
                metadata = metadataEntity?.data
            }

            for (controlid in appSummery.fields) {

                val result = ArrayList<NameValuePair>()

                // Several system controls can share this value. Only the name of the first match
                // decides the branch.
                for (syscontol in content.systemGeneratedControls) {
                    if (syscontol.value == controlid)
                        result.add(syscontol)
                }

                if (result.isNotEmpty()) {
                    when (result[0].name) {
                        "CreatedByControlUid" -> {
                            try {
                                val textControl = getControlDefinition(result[0].value) as DapControl

                                if (data != null) {
                                    // createdBy is passed as stored. An empty lookup result adds
                                    // no line.
                                    val lname = data?.let { getLookupvalueforSystemPredefined(textControl, it.createdBy) }
                                    if (!lname.isNullOrEmpty())
                                        summeryList.add(FormSummeryItem(getLabels().resolveText("Created By"), lname))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                        "LocationControlUid" -> {

                            // The location comes from getCurrentLocation(), not from the form
                            // data. A missing location or Id leaves the field out.
                            var location = getCurrentLocation()?.Id?.toString()

                            if (location == null)
                                location = ""

                            if (location != "")
                                summeryList.add(FormSummeryItem(getLabels().resolveText("Location"), getCurrentLocation()?.Name ?: ""))

                        }
                        "CreatedDateControlUid" -> {
                            try {
                                if (data != null) {
                                    val createDate = AppUtils.formatDateTimeShort(
                                        data?.createdDate,
                                        getLanguage(),
                                        getLabels().resolveText("Today"),
                                        getLabels().resolveText("Yesterday")
                                    )

                                    // If the formatter returns null, `!!` throws and the catch
                                    // below leaves the field out.
                                    summeryList.add(FormSummeryItem(getLabels().resolveText("Created Date"), createDate!!))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                        "UpdatedDateControlUid" -> {
                            try {
                                if (data != null) {
                                    // The date is formatted before updatedDate is checked. Only
                                    // the check below decides whether a line is added.
                                    val updateDate = AppUtils.formatDateTimeShort(
                                        data?.updatedDate,
                                        getLanguage(),
                                        getLabels().resolveText("Today"),
                                        getLabels().resolveText("Yesterday")
                                    )

                                    if (data?.updatedDate != null)
                                        summeryList.add(FormSummeryItem(getLabels().resolveText("Updated Date"), updateDate!!))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                        "UpdatedByControlUid" -> {
                            try {
                                val textControl = getControlDefinition(result[0].value) as DapControl

                                if (data != null) {
                                    // A null updatedBy skips the lookup. Any failure in the
                                    // conversion or lookup is caught below and the field is
                                    // omitted.
                                    val lname = data?.updatedBy?.let { getLookupvalueforSystemPredefined(textControl, it.toInt()) }
                                    if (!lname.isNullOrEmpty())
                                        summeryList.add(FormSummeryItem(getLabels().resolveText("Updated By"), lname))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                    }
                    // Once a field matches a system control, it is never checked against the
                    // cells, even when that control's name matches none of the branches above and
                    // nothing is added.
                    continue
                }

                val controls = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.Control && chcontrol.value.controlUid == controlid)
                        controls.add(chcontrol)
                }

                if (controls.isNotEmpty()) {

                    val targetControl = controls[0] as? DapCell.Control

                    if (targetControl != null) {

                        val controlName = targetControl.control.controlType

                        var controlLabel =
                            getLabels().resolveText(targetControl.control.properties.label.value ?: "")

                        // Only the hierarchy branch has its own catch. An exception in any other
                        // branch, such as a failed cast or conversion, goes to the outer catch and
                        // ends the whole summary, returning only the items collected so far.
                        when (FormDataRecyclerAdapter.getItemViewType(controlName)) {
                            0, 12 -> { // single lookup value
                                val dataSource = targetControl.control.properties.dataSource.value ?: ""

                                val displayField = targetControl.control.properties.dataSourceDisplayField.value ?: "Name"

                                var output = ""

                                // Custom sources are looked up by string uid. Standard sources are
                                // looked up by numeric id.
                                if (targetControl.control.properties.useCustomDataSource.value) {
                                    val lookupUid = targetControl.value.value?.toString() ?: ""
                                    if (lookupUid.isNotEmpty()) {
                                        runBlocking {
                                            val text = getRepository().getCustomLookupValue(lookupUid, dataSource, displayField) ?: ""
                                            // For custom sources, getStrikeOutText is always
                                            // called with isActive false. The standard branch
                                            // below calls it only when the IsActive flag is false.
                                            output = getStrikeOutText(getRepository(), 0, lookupUid, dataSource, "IsActive", false, text)
                                        }
                                    }
                                } else {
                                    val lookupText =
                                        if (targetControl.value.value.toString().length > 0) targetControl.value.value.toString() else ""
                                    // Non-numeric values are skipped. If toInt() throws, the outer
                                    // catch ends the summary.
                                    if (lookupText.length > 0 && lookupText.isNumeric()) {
                                        val lookupId = targetControl.value.value?.toString()?.toInt() ?: 0
                                        runBlocking {
                                            output = getRepository().getLookupValueById(lookupId, dataSource, displayField) ?: ""
                                            if (!getRepository().getLookupFlag(lookupId, dataSource, "IsActive"))
                                                output = getStrikeOutText(getRepository(), lookupId, "", dataSource, "IsActive", false, output)
                                        }
                                    }
                                }

                                if (output != "")
                                    summeryList.add(FormSummeryItem(controlLabel, output))
                            }
                            4 -> {
                                var dateValue =
                                    (targetControl.value.value as? Date)?.let { getDateValueAsString(it) } ?: ""
                                if(dateValue != "")
                                    summeryList.add(FormSummeryItem(controlLabel, dateValue))
                            }
                            8 -> { // time
                                var timeValue = "";
                                val tValue = targetControl.value.value as? TextValue

                                if (tValue != null) {
                                    val time = TimeValue(tValue.intValue())
                                    timeValue = time.toTimeText() ?: ""
                                }

                                if (timeValue != "")
                                summeryList.add(FormSummeryItem(controlLabel, timeValue))
                            }
                            9,10,11 -> { // multiple lookup values, joined with commas
                                controlLabel = getLabels().resolveText(targetControl.control.properties.label.value ?: "")
                                val value = (targetControl.value.value as? List<*>) ?: ArrayList<Any>()

                                var dataSource = targetControl.control.properties.dataSource.value ?: ""

                                var displayField = targetControl.control.properties.dataSourceDisplayField.value ?: "Name"

                                var output1 = ""

                                if(targetControl.control.properties.useCustomDataSource.value) {
                                    if(value.isNotEmpty())
                                        for ((j, h) in value.withIndex()) {
                                            // A non-String element is looked up with an empty uid.
                                            val hv = (h as? String) ?: ""

                                            runBlocking {
                                                val text = getRepository().getCustomLookupValue(hv, dataSource, displayField) ?: ""
                                                val output11 = getStrikeOutText(getRepository(), 0, hv, dataSource, "IsActive", false, text)
                                                // Values are joined with commas, but empty text at
                                                // the start adds no comma. For example, ["", "B",
                                                // "C"] gives "B,C".
                                                output1 = if (j != 0 && !output1.isNullOrEmpty()) "$output1,$output11" else "$output1$output11"
                                            }
                                        }
                                }
                                else {
                                    if(value.isNotEmpty())
                                        for ((j, h) in value.withIndex()) {

                                            // A non-Int element is looked up as id 0.
                                            val hvint = (h as? Int) ?: 0

                                            runBlocking {
                                                var output11 = getRepository().getLookupValueById(hvint, dataSource, displayField) ?: ""
                                                if (!getRepository().getLookupFlag(hvint, dataSource, "IsActive"))
                                                    output11 = getStrikeOutText(getRepository(), hvint, "", dataSource, "IsActive", false, output11)
                                                output1 = if (j != 0 && !output1.isNullOrEmpty()) "$output1,$output11" else "$output1$output11"
                                            }
                                        }
                                }

                                if(output1 != "")
                                summeryList.add(FormSummeryItem(controlLabel, output1))
                            }
                            13 -> { // switch
                                // A null or non-Boolean value makes this cast throw, which ends
                                // the summary through the outer catch.
                                val value = targetControl.value?.value as Boolean
                                if (value) {
                                    summeryList.add(FormSummeryItem(controlLabel, "Yes"))
                                } else {
                                    summeryList.add(FormSummeryItem(controlLabel, "No"))
                                }
                            }
                            19 -> { // hierarchical lookup
                                try {
                                    controlLabel = getLabels().resolveText(targetControl.control.properties.label.value ?: "")
                                    val value = (targetControl.value.value as? List<*>) ?: ArrayList<Any>()

                                    val dataSource = targetControl.control.properties.dataSource.value ?: ""

                                    val displayField = targetControl.control.properties.dataSourceDisplayField.value ?: "Name"

                                    // This resets the shared property to an empty list on every
                                    // hierarchy control. Reading `lookupsList` before any
                                    // hierarchy control has been seen throws
                                    // UninitializedPropertyAccessException.
                                    lookupsList = ArrayList()

                                    var hierarchy = ""

                                    if (targetControl.control.properties.useCustomDataSource.value) {
                                        // Only the first selected value is used, and only when the
                                        // list is an ArrayList.
                                        if (value.isNotEmpty() && value is ArrayList<*>) {
                                            // A non-String first element throws here. The catch
                                            // below then drops this field.
                                            val lookupUid = (value[0] as String).toString()
                                            val hierarchyBasedonId = getHierarchyBasedonId(0, lookupUid, dataSource, displayField, true)
                                            // `hierarchy` is always empty at this point, so the
                                            // custom result always gets a leading space and never
                                            // a comma.
                                            hierarchy += if (hierarchy == "") " $hierarchyBasedonId" else ", $hierarchyBasedonId"
                                        }
                                    } else {
                                        if (value.isNotEmpty() && value is ArrayList<*>) {
                                            val lookupId = value[0] as Int
                                            val hierarchyBasedonId = getHierarchyBasedonId(lookupId, "", dataSource, displayField, false)
                                            hierarchy += if (hierarchy == "") hierarchyBasedonId else ", $hierarchyBasedonId"
                                        }
                                    }

                                    if (hierarchy != "")
                                        summeryList.add(FormSummeryItem(controlLabel, hierarchy))
                                } catch (e: Exception) {
                                    // a hierarchy that cannot be resolved is left out of the summary
                                }
                            }
                            else -> {

                                // Other control types show their value's trimmed text. A null or
                                // blank value adds nothing.
                                var output = targetControl.value?.value?.toString()?.trim() ?: ""

                                if (output != "")
                                    summeryList.add(FormSummeryItem(controlLabel, output))
                            }
                        }
                    }
                }

                // One summary field is checked against every cell kind, so it can produce more
                // than one line.
                val files = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.FileControl && chcontrol.control.uid == controlid)
                        files.add(chcontrol)
                }

                if (files.isNotEmpty()) {

                    val controlLabel = getLabels().resolveText(
                        (files[0] as DapCell.FileControl).control.properties.label.value ?: "File Upload"
                    )

                    // The count is the number of file cells for this control. The label comes from
                    // the first one.
                    val count = files.size
                    summeryList.add(FormSummeryItem(controlLabel, getLabels().resolveText("count") + ": " + count))
                }

                val records = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.RepeaterRecordHeader && chcontrol.repeaterUid == controlid)
                        records.add(chcontrol)
                }

                if (records.isNotEmpty()) {
                    // Records are counted from RepeaterRecordHeader cells. A line is added only if
                    // a RepeaterHeader for the same section also exists.
                    val repeaterUid = (records[0] as DapCell.RepeaterRecordHeader).repeaterUid

                    val repeaters = ArrayList<DapCell>()
                    for (chcontrol in dapCells) {
                        if (chcontrol is DapCell.RepeaterHeader && chcontrol.section.uid == repeaterUid)
                            repeaters.add(chcontrol)
                    }

                    if (repeaters.isNotEmpty()) {
                        val controlLabe = getLabels().resolveText((repeaters[0] as DapCell.RepeaterHeader).section.name)

                        val count = records.size
                        summeryList.add(FormSummeryItem(controlLabe, getLabels().resolveText("count") + ": " + count))
                    }
                }

                val actionItems = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.MultipleActionItemHeader && chcontrol.control.uid == controlid)
                        actionItems.add(chcontrol)
                }

                if (actionItems.isNotEmpty()) {
                    val header = actionItems[0] as DapCell.MultipleActionItemHeader

                    val controlLabel = getLabels().resolveText(header.control.properties.label.value ?: "Action Item")

                    // This count comes from the action item repository, using the first header's
                    // record and control uid, not from the number of cells.
                    val count = CalendarActionItemRepository.getInstance()
                        .getActionItemCount(header.recordUid, header.controlUid).toInt()

                    // An empty resolved label suppresses the line.
                    if (controlLabel != "")
                        summeryList.add(FormSummeryItem(controlLabel, getLabels().resolveText("count") + ": " + count))
                }

                val documents = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.RelatedDocumentCard && chcontrol.controlUid == controlid)
                        documents.add(chcontrol)
                }

                // A line needs at least one card and a matching header. A header with no cards
                // adds nothing.
                if (documents.isNotEmpty()) {
                    val documentHeaders = ArrayList<DapCell>()
                    for (chcontrol in dapCells) {
                        if (chcontrol is DapCell.RelatedDocumentsHeader && chcontrol.controlUid == controlid)
                            documentHeaders.add(chcontrol)
                    }

                    if (documentHeaders.isNotEmpty()) {
                        val controlLabel = getLabels().resolveText(
                            (documentHeaders[0] as DapCell.RelatedDocumentsHeader).controlLabel
                        )

                        val count = documents.size
                        if (controlLabel != "")
                            summeryList.add(FormSummeryItem(controlLabel, getLabels().resolveText("count") + ": " + count))
                    }
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return summeryList
    }

}
