package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.google.gson.internal.LazilyParsedNumber as TextValue
import app.calendar.CalendarActionItemRepository
import app.core.LanguageManager
import dates.DateTimeUtils
import app.util.AppUtils
import app.util.TimeValue
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.UUID

class FormDataWithContent : KoinComponent {
    private var data : DapFormData? = null
    private var individualProperties : MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> = mutableMapOf()

    private val currentEmployee: String? = null

    // this function sets the visible properties of controls but stores the value into a map.
    // returns true when at least one stored visible flag was changed
    private fun setVisible(controlUid: String, visible: Boolean, index: Int? = null): Boolean {
        var isVisible = false
        val control = getControl(controlUid)
        if(control is DapControl) {
            val parentSection = getParentSection(controlUid)
            // Repeater children are keyed by their own uid plus the repeater uid. Everything else
            // uses the uid alone, so lookups must build the key the same way.
            val controlIdentifier = ControlIdentifier(controlUid, if(parentSection?.dataType == "Repeater") parentSection.uid else null)
            val changeableProperties = individualProperties[controlIdentifier]
            if(changeableProperties != null) {
                if(index != null) {
                    // The index must be within the stored list, or ArrayList throws
                    // IndexOutOfBoundsException.
                    if(changeableProperties[index].visible != visible) {
                        changeableProperties[index].visible = visible
                        isVisible = true
                    }
                } else {
                    changeableProperties.forEach {
                        if(it.visible != visible) {
                            it.visible = visible
                            isVisible = true
                        }
                    }
                }
                individualProperties.put(controlIdentifier, changeableProperties)
            }
        }else if(control is DapSection) {
            // Sections are keyed by their uid only, with no repeater uid.
            val controlIdentifier = ControlIdentifier(control.uid)
            val changeableProperties = individualProperties[controlIdentifier]
            if(changeableProperties != null) {
                    changeableProperties.forEach {
                        if(it.visible != visible) {
                            it.visible = visible
                            isVisible = true
                        }
                    }
            }
        }
        return isVisible
    }

    /**
     * Builds one "Eq" condition comparing the control to the current user's id, with 0 used when
     * there is no user.
     */
    private fun setupDapCondition(controlUid: String, dapAccessKey: DapAccessKey) : DapAction {
        val dapAction = DapAction()
        var userId = getCurrentUser()?.Id?.toInt() ?: 0
        val dapCondition = DapCondition()
        dapAction.uid = dapAccessKey.uid ?: ""
        dapCondition.control = controlUid
        dapCondition.comparsion = "Eq"
        dapCondition.operator = ""
        dapCondition.uid = ""

        val dapControl = getControl(controlUid)
        if(dapControl is DapControl) {
            when {
                // These control types hold list values, so the id is wrapped in a list. Others
                // take a single TextValue. If the uid is not a DapControl, no value is set.
                dapControl.controlType == "Segmented" || dapControl.controlType == "MultipleChoice" || dapControl.controlType == "TreeView" -> {
                    dapCondition.value = ArrayList<Any>().apply {
                        add(userId.toString())
                    }
                }
                else -> {
                    dapCondition.value = TextValue(userId.toString())
                }
            }
        }

        val dapSubAction = DapSubAction(
            type = dapAccessKey.action ?: "",
            controls = dapAccessKey.controls ?: ArrayList()
        )
        dapAction.actions.add(dapSubAction)
        dapAction.conditions.add(dapCondition)

        return dapAction
    }

    private fun setupValuesBaseonResultfortheControl(
        result: String,
        dapControl: DapControl,
        controlview: DapControl
    ) {
        // A TextBox copies a Date or Time result as formatted text. The Time result must parse as
        // integer seconds. For any other viewed type nothing is set.
        if (dapControl.controlType == "TextBox") {
            if (controlview.controlType == "Date") {
                val serverDate = AppUtils.formatServerDate(result)
                setDapControlValue(
                    dapControl.uid,
                    DapControlValue(dapControl.uid, serverDate, dapControl.dataType)
                )
            } else if (controlview.controlType == "Time") {
                setDapControlValue(
                    dapControl.uid,
                    DapControlValue(dapControl.uid, TimeValue(result.toInt()).format(), dapControl.dataType)
                )
            }
        } else if (dapControl.controlType == "Date") {
            // Date(String) throws IllegalArgumentException on text it cannot parse. The result is
            // truncated to the start of the day.
            setDapControlValue(
                dapControl.uid,
                DapControlValue(dapControl.uid, DateTimeUtils.startOfDay(Date(result)), dapControl.dataType)
            )
        } else if (dapControl.controlType == "Time") {
            setDapControlValue(
                dapControl.uid,
                DapControlValue(dapControl.uid, TextValue(result), dapControl.dataType)
            )
        } else {
            setDapControlValue(
                dapControl.uid,
                DapControlValue(dapControl.uid, result, dapControl.dataType)
            )
        }
    }

    private fun sliceceandSetExpressionforFormula(
        exp: String,
        content: DapFormContent?,
        dapSection: DapSection,
        row: Int
    ): String {
        // when the expression is computed in a settings, the field identifier by default comes as ## for some controls/FormulaSetting,
        // this function finds the exact number of occurences of ## and loops through them
        val count: Int = findOccurencesofIdentifierintheExpressionexp(exp, "##")
        // The loop below runs from 0 to finalCount inclusive, so the control pass repeats
        // finalCount + 1 times. For example, two ## markers give 3 passes, and none gives 2. Each
        // pass rewrites only the tokens that earlier passes left behind.
        val finalCount = if (count == 0) count+1 else count
        var resultExpression = exp
        var controlCustomValue : String? = null
        dapSection.let {
            // Repeater row values are substituted first, so the form-wide pass below only sees
            // ##uid tokens the row did not resolve.
            if (dapSection.dataType == "Repeater") {
                for (dapControl in dapSection.controls) {
                    if (exp.contains(dapControl.uid)) {
                        controlCustomValue = dapControl.uid
                        var activeSecData =
                            getDapControlValue(dapSection.uid).value.anyAsRepeaterValue()

                        if (activeSecData != null && activeSecData.size > row) {
                            val dapControlValue = getDapControlValueFromRepeaterRecord(
                                dapControl.uid, activeSecData[row].values
                            )
                            var valueForControl = dapControlValue?.value
                            if (valueForControl is Date) {
                                valueForControl = DateTimeUtils.toUtc(valueForControl)
                            }

                            // When the row holds no value, this falls back to the parent section's
                            // repeater record at the same row index.
                            if (row >=0 && valueForControl==null) {
                                var parentSection = getParentSection(dapSection.uid)
                                parentSection?.let {
                                    val PSectionvalue =
                                        getDapControlValue(parentSection.uid).value.anyAsRepeaterValue() as ArrayList<*>

                                    if (PSectionvalue.size > 0) {
                                        val item = (PSectionvalue[row] as DapRepeaterValue).values?.firstOrNull { it.controlUid == controlCustomValue }
                                        item?.value?.let{ valueForControl = it }
                                    }
                                }
                            }

                            // An empty string leaves the token for the form-wide pass. A null
                            // value still gets here and is written as the text "null".
                            if (valueForControl != "")
                                resultExpression = resultExpression.replace("##".plus(dapControl.uid), valueForControl.toString())
                        }
                    }
                }
            }
        }
        // Each pass exits at i == finalCount, so the return after the loop only runs if the range
        // is empty, which cannot happen here.
        for (i in 0..finalCount) {
            val sections = content?.sections
            if(sections != null) {
                for (section in sections) {
                    for (controlview: DapControl in section.controls) {
                        // Only Time, Numeric, TextBox and Date controls are substituted. The match
                        // is on the bare uid, and the replacement targets "##" plus the uid.
                        if (resultExpression.contains(controlview.uid) &&
                            (controlview.controlType == "Time" || controlview.controlType == "Numeric" ||
                                    controlview.controlType == "TextBox" || controlview.controlType == "Date")
                        ) {
                            var controlValue = getDapControlValue(controlview.uid)
                            val value = controlValue.value.toString()
                            // Only the first row of a repeater with no stored value takes the
                            // parent control's default. @@ templates are turned into current year,
                            // date or time. Any other default containing ## or @@ leaves the value
                            // unset.
                            if(dapSection.dataType == "Repeater" && value == "null" && row == 0) {
                                val parentSection = controlValue.controlUid?.let { getParentSection(it) }
                                val parentControl = parentSection?.controls?.filter { it.uid == controlValue.controlUid }?.firstOrNull()
                                if(parentControl != null) {
                                    val defaultValue = parentControl.properties.defaultValue.value.toString()
                                    if (defaultValue.contains("##") || defaultValue.contains("@@")) {
                                        if (defaultValue.contains("@@CurrentYear")) {
                                            val calendar = Calendar.getInstance()
                                            controlValue.value =
                                                TextValue(calendar.get(Calendar.YEAR).toString())
                                        } else if (defaultValue.contains("@@CurrentDate")) {
                                            controlValue.value = DateTimeUtils.startOfDay(Date())
                                        } else if (defaultValue.contains("@@CurrentTime")) {
                                            val calendar = Calendar.getInstance()
                                            val hour = calendar.get(Calendar.HOUR_OF_DAY)
                                            val minute = calendar.get(Calendar.MINUTE)
                                            val second = 0
                                            // Time is held as seconds since midnight. For example,
                                            // 14:30 gives 14*3600 + 30*60 = 52200.
                                            controlValue.value =
                                                TextValue(((hour * 3600) + (minute * 60) + second).toString())
                                        }
                                    } else {
                                        controlValue.value = parentControl.properties.defaultValue.value
                                    }
                                }
                            }
                            val replacementChar = "##".plus(controlview.uid)
                            val result = when (controlview.controlType) {
                                "Numeric", "TextBox" -> {
                                    if(controlValue.value == "") {
                                        ""
                                    } else {
                                        controlValue.value.toString()
                                    }
                                }
                                "Date" -> {
                                    // A Date is written in UTC. Any other value type for a Date
                                    // control counts as empty.
                                    if (controlValue.value !is Date) {
                                        ""
                                    } else {
                                        (controlValue.value as? Date)?.let { DateTimeUtils.toUtc(it) }
                                            .toString()
                                            .takeIf { it != "" } ?: "0000-00-00T00:00:00.000Z"
                                    }
                                }
                                "Time" -> {
                                    if(controlValue.value == null || controlValue.value == "") "" else controlValue.value.toString()
                                }
                                else -> ""
                            }

                            // An empty result still consumes the token, as the word null, so no
                            // ##uid is left in the expression.
                            resultExpression = if (result != "") resultExpression.replace(
                                replacementChar,
                                result
                            ) else resultExpression.replace(replacementChar, "null")
                        }
                    }
                }
            }
            if (i == finalCount) return resultExpression
        }
        return resultExpression
    }

    private fun trailingZero(value: Any, dapControl: DapControl): Any {
        var result: Any? = value
        // Only Numeric Decimal values containing a "." are stripped, such as "2.50". Everything
        // else is returned unchanged.
        if(dapControl.controlType == "Numeric" && dapControl.dataType == "Decimal") {
            if(value != "" && value.toString().isNotEmpty()) {
                if(value.toString().contains(".")) {
                    result = AppUtils.stripDecimalZeros(value.toString())
                }
            }

        }
        return result!!
    }

    @Throws(ParseException::class)
    private fun updateValuesInRepeaterSection(
        value: Any,
        controlView: DapControl,
        dapRepeaterArray: ArrayList<DapRepeaterValue>,
        Row: Int,
        secUid: String
    ) {
        // Branch order matters. Date and Time are checked before the TextBox template cases. An
        // empty Date or Time value falls through to the rounding branch.
        when {
            (controlView.controlType == "Date" && value != "") -> {
                val dateString = AppUtils.formatServerDate(value.toString())
                // The server-formatted string is parsed back with the MEDIUM date style of the app
                // locale. Its format must match that style, or a ParseException propagates to the
                // caller.
                val date = DateFormat.getDateInstance(
                    DateFormat.MEDIUM, LanguageManager.getInstance().locale
                ).parse(dateString)
                setDapControlValueInRepeater(controlView.uid, DapControlValue(
                    controlView.uid,DateTimeUtils.startOfDay(date!!),controlView.dataType), dapRepeaterArray, Row, secUid)
            }
            (controlView.controlType == "Time" && value != "" )-> {
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,TextValue(value.toString()), controlView.dataType),
                    dapRepeaterArray, Row, secUid)
            }

            ((value.toString()).isNotEmpty() && controlView.controlType == "TextBox" && (controlView.properties.defaultValue.value.toString()
                .startsWith(
                    "@@Time"
                ) && DateTimeUtils.isNumeric(value.toString()))) -> {
                // A numeric TextBox value with an @@Time default is read as seconds and formatted
                // as a time. A non-integer numeric string would throw here.
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,TimeValue(value.toString().toInt()).format(), controlView.dataType),
                    dapRepeaterArray,Row, secUid)
            }
            ((value.toString()).isNotEmpty() && controlView.controlType == "TextBox" && controlView.properties.defaultValue.value.toString()
                .startsWith("@@Date")) -> {
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,AppUtils.formatServerDate(value.toString()), controlView.dataType),
                    dapRepeaterArray, Row, secUid)
            }
            else -> {
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,checkRoundOffValue(value.toString(), controlView), controlView.dataType),
                    dapRepeaterArray, Row, secUid)
            }
        }
    }
    private fun valueIsPresent(control: DapControl): Boolean {
        var isPresent = false
        data?.let {
            // No stored value returns false before the action-item check, even for
            // MultipleActionItem.
            val value = it.values?.firstOrNull { it.controlUid == control.uid } ?: return false
            if (control.dataType == "MultipleActionItem") {
                val repository: CalendarActionItemRepository =
                    CalendarActionItemRepository.getInstance()
                // Action items are counted per form uid and control uid.
                isPresent = repository.countActionItemsByControlIdAndType(data?.uid,control.uid) > 0
            } else {
                if (value != null) {
                    if (value.value is List<*>) {
                        // A list is present when non-empty, and any other value when its text is
                        // non-empty.
                        isPresent = (value.value as List<*>).size > 0
                    } else {
                        isPresent = value.value != null && value.value.toString().length > 0
                    }
                }
            }
        }

        return isPresent
    }
    private fun valueIsPresentInRepeater(control: DapControl, repValues: ArrayList<DapControlValue>): Boolean {
        var isPresent = false
        val dapControlValue = getDapControlValueFromRepeaterRecord(control.uid, repValues)
        // Unlike valueIsPresent, this needs no stored row value. The count is per form and
        // control, so every row of the repeater gives the same answer.
        if (control.dataType == "MultipleActionItem") {
            val repository: CalendarActionItemRepository = CalendarActionItemRepository.getInstance()
            isPresent = repository.countActionItemsByControlIdAndType(data?.uid ,control.uid) > 0
        } else {
            if (dapControlValue != null) {
                if (dapControlValue.value is List<*>) {
                    isPresent = (dapControlValue.value as List<*>).size > 0
                } else {
                    isPresent = dapControlValue.value != null && dapControlValue.value.toString().length > 0
                }
            }
        }

        return isPresent
    }




    /**
     * Only exact template strings are replaced. Dates come back at the start of the day and times
     * as seconds since midnight. Any other value containing ## or @@, and null or empty input,
     * becomes "".
     */
    private fun valueWithTemplateAccounted(value: Any?): Any? {
        var result: Any? = value
        if(value == "@@CurrentDate") {
            result = DateTimeUtils.startOfDay(Date())
        }else if(value == "@@CurrentDate+1") {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            val date = calendar.time
            result = DateTimeUtils.startOfDay(date)
        }
        else if(value == "@@CurrentDate-1") {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            val date = calendar.time
            result = DateTimeUtils.startOfDay(date)
        }
        else if(value == "@@FirstDayOfCurrentMonth") {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            val date = calendar.time
            result = DateTimeUtils.startOfDay(date)
        }
        else if(value == "@@CurrentTime") {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            // For example, 09:15 gives 9*3600 + 15*60 = 33300. Seconds are not counted.
            val seconds = (hour * 3600) + (minute * 60)
            result = TextValue(seconds.toString())
        }
        else if (value == "@@CurrentYear") {
            val calendar = Calendar.getInstance()
            result = TextValue(calendar.get(Calendar.YEAR).toString())
        }
        else if (value == "@@CurrentLocation") {
            // With no current location or no Id, the result is null rather than "".
            result = (getCurrentLocation())?.Id?.let {
                TextValue(
                    it.toLong().toString()
                )
            }
        }
        else if (value == "@@CurrentUser") {
            result = (getCurrentUser())?.Id?.let {
                TextValue(
                    it.toLong().toString()
                )
            }
        }
        else if (value == "@@CurrentEmployee") {
            result = currentEmployee?.let {
                TextValue(
                    it
                )
            }
        }
        else if (value is (ArrayList<*>) && value.contains("@@CurrentUser")) {
            // The placeholder is removed and its replacement appended at the end, so list order
            // changes. Only the first matching placeholder branch runs for a given list.
            val mutableList = value.toMutableList()
            result = mutableList as Any
            mutableList.add((getCurrentUser())?.Id?.toString())
            mutableList.remove("@@CurrentUser")
        }
        else if (value is (ArrayList<*>) && value.contains("@@CurrentLocation")) {
            val mutableList = value.toMutableList()
            result = mutableList as Any
            mutableList.add((getCurrentUser())?.Location?.toString())
            mutableList.remove("@@CurrentLocation")
        }else if (value is (ArrayList<*>) && value.contains("@@CurrentEmployee")) {
            val mutableList = value.toMutableList()
            result = mutableList as Any
            mutableList.add(currentEmployee)
            mutableList.remove("@@CurrentEmployee")
        } else if(value != null && value.toString().isNotEmpty() && !value.toString().contains("##") &&
            !value.toString().contains("@@")) {
            // Plain values are returned as the same object, without a copy.
            return value
        } else {
            result = ""
        }
        return result
    }


    /**
     * The file is attached to the upload control of the parent of sectionUid, not of sectionUid
     * itself. This returns null when there is no parent or no upload control.
     */
    fun addFileFromGalleryOrCameraToSection(sectionUid: String, extension: String) : DapFileInfo? {
        var data : DapFileInfo? = null
        getParentSection(sectionUid)?.let {
            val control = getFileUploadControl(it)
            if (control != null) {
                val dapControlValue = getDapControlValue(control.uid)
                val fileInfoList = dapControlValue.value.anyAsDapFileInfoValue()
                // A random UUID is used as the file id, despite the variable name.
                val timeStamp: String = UUID.randomUUID().toString()
                val fileName: String =
                    getFilenameDateFormat().format(Date()) + extension
                val fileInfo = DapFileInfo(
                    timeStamp,
                    "",
                    fileName,
                    controlId = control.uid,
                    formId = this@FormDataWithContent.data?.uid ?: "",
                    user = getCurrentUser()?.Id?.toInt() ?: 0,
                    dateTaken = DateTimeUtils.toUtc(Date()),
                    isfromiOs = false,
                    extension = extension
                )
                data = fileInfo
                // The control is marked modified before the updated list is written back through a
                // copy of the value.
                control.modified = true
                fileInfoList.add(fileInfo)
                setDapControlValue(control.uid, dapControlValue.copy(value = fileInfoList))
            }
        }
        return data
    }

}
