package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.extensions.formatYear
import app.extensions.startOfDay
import app.extensions.toUtc
import app.formula.AggregateFunctions
import logging.Logger
import app.util.formatDateString
import app.util.formatTimeOfDay
import app.util.getDaysBetweenStrings
import app.util.getMinutesDifference
import app.util.resolveDateTag
import app.util.secondsToHoursMinutes
import app.util.timeToSeconds
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.udojava.evalex.Expression
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

class FormDataWithContent(private val content: DapFormContent?) : KoinComponent {
    var data: DapFormData? = null

    /**
     * True for a saved record; data values are then filtered against the values already stored.
     */
    private var savedRecord = false

    /**
     * Both bounds are seconds since midnight. Any Number or numeric String is accepted through
     * toString, and a non-numeric value throws NumberFormatException.
     */
    private fun getValidatedMessageForTimeControl(minimumNumber: Any, maximumNumber: Any): String {
        var validationMessage: String
        validationMessage = getLabels().getLabel("Time must be between")
        validationMessage += " ${formatTimeOfDay(secondsToHoursMinutes(BigDecimal(minimumNumber.toString().toDouble())))}" +
            " ${getLabels().getLabel("and")} ${formatTimeOfDay(secondsToHoursMinutes(BigDecimal(maximumNumber.toString().toDouble())))}"
        return validationMessage
    }

    /**
     * The first section containing the uid decides the result. A null content or an unknown uid
     * gives false.
     */
    private fun String.isControlFromRepeater(): Boolean {
        content?.sections?.forEach {
            val control = it.controls.firstOrNull {
                it.uid == this
            }
            if (control != null) {
                return (it.dataType == "Repeater")
            }
        }
        return false
    }

    /**
     * This function will return the uids of the repeaters in the action conditions
     */
    private fun listOfRepeatersInConditions(action: DapAction): Set<String> {
        // The set collapses several conditions in the same repeater into one uid. Conditions whose
        // control has no parent section are skipped.
        val listOfRepeaterUids: MutableSet<String> = mutableSetOf()
        action.conditions.forEach {
            val parentSection: DapSection? = getParentSection(it.control)
            if (parentSection != null && parentSection.dataType == "Repeater") {
                listOfRepeaterUids.add(parentSection.uid)
            }
        }
        return listOfRepeaterUids
    }

    /**
     * This function will return the uids of the repeaters in the actions
     */
    private fun listOfRepeatersInSubActions(action: DapAction): Set<String> {
        val listOfRepeaterUids: MutableSet<String> = mutableSetOf()
        action.actions.forEach { subAction ->
            subAction.elements.forEach { element ->
                getParentSection(element)?.let { parentSection ->
                    if (parentSection.dataType == "Repeater") {
                        listOfRepeaterUids.add(parentSection.uid)
                    }
                }
            }
        }
        return listOfRepeaterUids
    }

    private fun Number?.numberToDoubleOrZero(): Double {
        return try {
            this?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Clears the default values of disabled input controls when the record is saved and the user cannot update its data
     */
    private fun removeDefaultValuesifFormIsSaved() {
        // This runs only when the update permission is explicitly false. Null data or null
        // permissions leave defaults untouched. It changes content's controls in place.
        if (savedRecord && data?.userPermissions?.canUpdateData == false) {
            content?.sections?.forEach {
                it.controls.forEach { control ->
                    when (control.controlType) {
                        "Numeric", "Date",
                        "Time", "TextBox" -> {
                            // Enabled controls keep their defaults.
                            if (!control.properties.enabled.value) {
                                control.properties.defaultValue.value = ""
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param values List of [DapControlValue] to filter
     * @param skipNonVisibleValues If true, any [DapControlValue] for a non visible control will be skipped
     *
     * @return List of [DapControlValue]
     */
    private fun removeExcessDataValues(
        values: ArrayList<DapControlValue>,
        skipNonVisibleValues: Boolean = true,
        isNonEditable: Boolean = false,
        ignoreNullValues: Boolean = true,
        checkIfControlCanBeAddedToJSON: Boolean = false,
        otherDataValuesFromDB: ArrayList<DapControlValue> = arrayListOf()
    )
        : ArrayList<DapControlValue> {
        val filteredValues = arrayListOf<DapControlValue>()
        try {
            // Values whose control has no parent section are always dropped.
            values.forEach { dataValue ->
                getParentSection(dataValue.controlUid)?.also { parentSection ->
                    if (!isNonEditable || !parentSection.isSystemDefined) {
                        // System-defined sections pass the visibility check even when hidden.
                        if (!skipNonVisibleValues || getIndividualProperties(parentSection.uid).visible || parentSection.isSystemDefined) {
                            getControl(dataValue.controlUid)?.also { component ->
                                if (component is DapControl) {
                                    if (getIndividualProperties(component.uid).visible || !skipNonVisibleValues || parentSection.isSystemDefined) {
                                        // A SystemGeneratedID with a null or empty String value is
                                        // dropped; the empty branch is how it is skipped.
                                        if (component.controlType == "SystemGeneratedID" && (dataValue.value == null || (dataValue.valueDataType == "String" && (dataValue.value == null || (dataValue.value as String).isEmpty())))) {
                                        } else {
                                            // For a saved record in JSON mode, a value is kept
                                            // only when checkIfControlCannotbeAddedToJSON returns
                                            // true against the stored values. In any other mode
                                            // this check is bypassed.
                                            if (!checkIfControlCanBeAddedToJSON || !savedRecord || checkIfControlCannotbeAddedToJSON(
                                                    component,
                                                    otherDataValuesFromDB
                                                )
                                            ) {
                                                if (dataValue.value != null || !ignoreNullValues) {
                                                    // Video, EmbeddedImage and Label values of these
                                                    // types are never sent. The next three checks drop
                                                    // empty-string markers for document, action-item and
                                                    // file controls.
                                                    if (!(component.controlType == "Video" && dataValue.valueDataType == "String")) {
                                                        if (!(component.controlType == "EmbeddedImage" && dataValue.valueDataType == "Files")) {
                                                            if (!(component.controlType == "Label" && dataValue.valueDataType == "String")) {
                                                                if (!(component.controlType == "RelatedDocuments" && dataValue.valueDataType == "RelatedDocuments" && dataValue.value == "")) {
                                                                    if (!(component.controlType == "MultipleActionItem" && dataValue.valueDataType == "MultipleActionItem" && dataValue.value == "")) {
                                                                        if (!(component.controlType == "FileUpload" && dataValue.valueDataType == "Files" && dataValue.value == "")) {
                                                                            // With ignoreNullValues, an empty-string value
                                                                            // survives only if the control has a default value
                                                                            // or the record is saved.
                                                                            if (!ignoreNullValues || "${dataValue.value}" != "" || component.properties.defaultValue.value != null || savedRecord) {

                                                                                // A single TreeView value is wrapped into a
                                                                                // one-element list of its text, for example "A"
                                                                                // becomes ["A"]. The input object is changed in
                                                                                // place.
                                                                                if (component.controlType == "TreeView" && dataValue.value != null && dataValue.value != "" && dataValue.value !is ArrayList<*>) {
                                                                                    val list = arrayListOf<String>()
                                                                                    list.add("${dataValue.value}")
                                                                                    dataValue.value = list
                                                                                }
                                                                                // Only in JSON mode with NAVIGATED_FROM_IMS set, an
                                                                                // empty dropdown value on a saved record is sent as
                                                                                // an empty list. A null value reaches here only when
                                                                                // ignoreNullValues is false.
                                                                                if (checkIfControlCanBeAddedToJSON && FormDataFragment.NAVIGATED_FROM_IMS) {
                                                                                    if (component.controlType == "DropDownList" && savedRecord) {
                                                                                        if (dataValue.value == "" || dataValue.value == null) {
                                                                                            dataValue.value = arrayListOf<Any>()
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // The check runs on the whole value's string form,
                                                                                // so "##" or "@@" in any field drops it. These mark
                                                                                // tags that are still unresolved.
                                                                                if (!dataValue.toString()
                                                                                        .contains("##") && !dataValue.toString()
                                                                                        .contains("@@")
                                                                                ) {
                                                                                    filteredValues.add(
                                                                                        dataValue
                                                                                    )
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (component is DapSection && component.dataType == "Repeater") {
                                    // A value that is not an ArrayList, including null, throws
                                    // here; the catch below then returns the whole unfiltered
                                    // input.
                                    val repeaterValues: Iterable<DapRepeaterValue>? =
                                        dataValue.value as ArrayList<DapRepeaterValue>
                                    val filteredRepeaterValues = arrayListOf<DapRepeaterValue>()
                                    repeaterValues?.forEachIndexed { index, value ->
                                        /**
                                         * Values of this repeater instance that are kept
                                         */
                                        val dapControlValue = arrayListOf<DapControlValue>()
                                        value.values?.forEach { repeaterDataValue ->
                                            val repeaterComponent =
                                                component.controls.firstOrNull { it.uid == repeaterDataValue.controlUid }
                                            // Visibility is checked per repeater instance index. A
                                            // value whose control is not in this repeater counts
                                            // as not visible.
                                            val repeaterValueVisible = repeaterComponent?.let { control ->
                                                getIndividualProperties(
                                                    control.uid,
                                                    component.uid,
                                                    index
                                                ).visible
                                            } ?: false
                                            /**
                                             * We need to skip non-visible form data values if [skipNonVisibleValues] is `true` and this data value
                                             * corresponds to a non-visible component
                                             */
                                            if (repeaterValueVisible || !skipNonVisibleValues) {
                                                /**
                                                 * If no value for a data value is present and [ignoreNullValues] is true, then we can skip such
                                                 * a data value.
                                                 */
                                                if ((repeaterDataValue.value != null || !ignoreNullValues)
                                                    && !(repeaterComponent?.controlType == "Video" && dataValue.valueDataType == "String")
                                                    && !(repeaterComponent?.controlType == "EmbeddedImage" && dataValue.valueDataType == "Files")
                                                    && !(repeaterComponent?.controlType == "Label" && dataValue.valueDataType == "String")
                                                    && !(repeaterComponent?.controlType == "RelatedDocuments" && dataValue.valueDataType == "RelatedDocuments" && dataValue.value == "")
                                                    && !(repeaterComponent?.controlType == "MultipleActionItem" && dataValue.valueDataType == "MultipleActionItem" && dataValue.value == "")
                                                    && !(repeaterComponent?.controlType == "FileUpload" && dataValue.valueDataType == "Files" && dataValue.value == "")
                                                ) {

                                                    if (!ignoreNullValues || "${repeaterDataValue.value}" != "" || savedRecord) {

                                                        if (repeaterComponent?.controlType == "TreeView" && dataValue.value != null && dataValue.value != "" && dataValue.value !is ArrayList<*>) {
                                                            val list = arrayListOf<String>()
                                                            list.add("${dataValue.value}")
                                                            dataValue.value = list
                                                        }
                                                        /**
                                                         * Skip any repeater data value which contains "##" or "@@" in its values
                                                         */
                                                        if (!repeaterDataValue.toString()
                                                                .contains("##") && !repeaterDataValue.toString()
                                                                .contains("@@")
                                                        ) {
                                                            // An instance with an empty action is unchanged from
                                                            // the stored record. Only its values that differ
                                                            // from otherDataValuesFromDB are kept.
                                                            if (savedRecord && checkIfControlCanBeAddedToJSON && value.action == "") {
                                                                val isValueChangedForthiscontrol =
                                                                    FormDataManager.checkIfValueForthisControlIsChangedInRepeater(
                                                                        repeaterDataValue,
                                                                        value,
                                                                        dataValue,
                                                                        otherDataValuesFromDB
                                                                    )
                                                                if (savedRecord && checkIfControlCanBeAddedToJSON) {
                                                                    if (isValueChangedForthiscontrol) {
                                                                        /**
                                                                         * For an instance without action only the changed values are kept.
                                                                         */
                                                                        dapControlValue.add(
                                                                            repeaterDataValue
                                                                        )
                                                                    }
                                                                } else {
                                                                    dapControlValue.add(
                                                                        repeaterDataValue
                                                                    )
                                                                }
                                                            } else {
                                                                dapControlValue.add(
                                                                    repeaterDataValue
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        value.values = dapControlValue

                                        /**
                                         * If the repeater instance has values left and no action, its action is set to "Update".
                                         */
                                        var hasUserValues = false
                                        // Repeated values within one instance are collapsed, and
                                        // their order is not kept.
                                        if (dapControlValue.size > 0) {
                                            val set: HashSet<DapControlValue> = HashSet()
                                            dapControlValue.let { it1 -> set.addAll(it1) }
                                            dapControlValue.clear()
                                            dapControlValue.addAll(set)
                                            hasUserValues = true
                                        }
                                        // An untouched instance that still has values is marked
                                        // "Update". An "Add" instance is kept even if all its
                                        // values were filtered out.
                                        if (checkIfControlCanBeAddedToJSON && hasUserValues) {
                                            if (value.action.equals("")) {
                                                value.action = "Update"
                                            }
                                        } else if (checkIfControlCanBeAddedToJSON && value.action == "Add") {
                                            hasUserValues = true
                                        }
                                        /*
                                             Deleted repeater instances are kept without values
                                               */
                                        if (value.deleteItem && value.action == "Delete") {
                                            if (checkIfControlCanBeAddedToJSON && savedRecord) {
                                                value.values = arrayListOf<DapControlValue>()
                                                hasUserValues = true
                                            }
                                        }
                                        // For a saved record in JSON mode, instances with nothing
                                        // to send are dropped. Otherwise every instance is kept,
                                        // even with empty values.
                                        if (savedRecord && checkIfControlCanBeAddedToJSON) {
                                            if (hasUserValues) {
                                                filteredRepeaterValues.add(value)
                                            }
                                        } else {
                                            filteredRepeaterValues.add(value)
                                        }
                                    }
                                    // A repeater left with no instances is omitted. Otherwise it
                                    // is sent as a copy holding only the kept instances.
                                    if (filteredRepeaterValues.size != 0) {
                                        val newDataValue =
                                            dataValue.copy(value = filteredRepeaterValues)
                                        filteredValues.add(newDataValue)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Duplicates are removed by DapControlValue equality through a HashSet. The returned
            // list does not keep the input order.
            val duplicateControlValue: HashSet<DapControlValue> = HashSet()
            filteredValues.let { duplicateControlValue.addAll(it) }
            filteredValues.clear()
            filteredValues.addAll(duplicateControlValue)
            return filteredValues
        } catch (e: Exception) {
        }
        // Reached only when filtering throws. Values already changed in place before the failure,
        // such as wrapped TreeView values or trimmed repeater instances, stay changed.
        return values
    }

    /**
     * Whole numbers lose the ".0", and other values are left as they are. For example, 12.0 gives
     * "12" and 12.5 gives "12.5". 1.0E7 does not end in ".0" and stays "1.0E7".
     */
    private fun removeZerosAfterDecimal(value: Double): String {
        return if (value.toString().endsWith(".0")) {
            DecimalFormat("###.#").format(value)
        } else value.toString()
    }

    /**
     *  Resolves the "@@" tags of an expression and calculates its value
     */
    private fun scanAndCalculateValue(value: String): Any? {

        var scanString = value
        // Starting as "" means an unrecognised tag returns "".
        var scannedValue: Any? = ""
        // Eval is checked first, so a string with "@@Eval" never reaches the date or time tags.
        if (value.contains("@@Eval")) {
            try {
                val expression: String
                // An Eval expression that still contains "#" has an unresolved control reference.
                // It is not evaluated and the result stays "".
                if (!value.contains("#")) {
                    // Avoids double negative numbers in 'Eval' expressions
                    if (value.contains("-(-")) {
                        // Every ")" in the expression is removed, not just the matching one. For
                        // example, "@@Eval(5-(-3))" becomes "@@Eval(5+3". The bracket counts then
                        // differ, so all brackets are stripped and "5+3" is evaluated.
                        scanString = value.replace("-(-", "+").replace(")", "")
                    } else if (value.contains("+(-")) {
                        scanString = value.replace("+(-", "-").replace(")", "")
                    }

                    val si = findOccurencesofIdentifierintheExpressionexp(scanString, "(")
                    val li = findOccurencesofIdentifierintheExpressionexp(scanString, ")")
                    // Unbalanced brackets are all dropped, which can change the grouping. Balanced
                    // ones stay and only the "@@Eval" tag is removed.
                    if (si != li) {
                        scanString =
                            scanString.replace("(", "").replace(")", "").replace("@@Eval", "")
                    } else {
                        scanString =
                            scanString.replace("@@Eval", "")
                    }

                    expression = scanString
                    val evaluator = Expression(expression)
                    val result = evaluator.eval()
                    scannedValue = removeZerosAfterDecimal(result.toDouble())
                }
            } catch (e: Exception) {
                // Evaluation errors are only logged, and the result stays "".
                Logger.error("Expression throws :" + e)
            }

        } else {
            if (scanString.contains("@@CurrentDate")) {
                scannedValue = Date().startOfDay.toString()
            } else if (scanString.contains("@@CurrentYear")) {
                scannedValue = Date().formatYear()
            } else if (scanString.contains("@@CreatedDate")) {
                // A missing created date gives the string "null", not null.
                scannedValue = data?.createdDate?.toUtc().toString()

            } else if (scanString.contains("@@CurrentTime")) {
                // This is seconds since midnight, to the minute; the seconds field is ignored. For
                // example, 14:30 gives 14*3600 + 30*60 = 52200.
                val calendar = Calendar.getInstance()
                var seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                val minutes = calendar.get(Calendar.MINUTE) * 60
                seconds += minutes
                scannedValue = seconds.toString()
            } else if (scanString.contains("@@DayOfTheWeek") || scanString.contains(
                    "@@DayOfTheMonth"
                ) ||
                scanString.contains("@@DayOfTheYear") || scanString.contains("@@Year") ||
                scanString.contains("@@Month") || scanString.contains("@@WeekOfTheYear") ||
                scanString.contains("@@FirstDayOfCurrentMonth")
            ) {

                // A "#" marks a control reference. The text between the first "(" and the first
                // ")" is looked up as a control uid, and it is replaced only when that control
                // holds a Date. A missing ")" makes substring throw, and nothing here catches it.
                if (scanString.contains("#")) {

                    val si = scanString.indexOf("(") + 1
                    val li = scanString.indexOf(")")
                    val resolve = scanString.substring(si, li)
                    val indivDataValue = getDapControlValue(
                        resolve.replace("##", "").replace("(", "").replace(")", "")
                    )
                    if (indivDataValue.value is Date) {
                        scanString =
                            scanString.replace(resolve, "${(indivDataValue.value as? Date)?.toUtc()}")
                    }
                } else {
                    // Only one of the two date tags is replaced, with CurrentDate taking
                    // precedence.
                    if (scanString.contains("@@CurrentDate")) {
                        scanString =
                            scanString.replace("@@CurrentDate", Date().startOfDay.toString())
                    } else if (scanString.contains("@@CreatedDate")) {
                        scanString =
                            scanString.replace("@@CreatedDate", "${data?.createdDate?.toUtc()}")
                    }
                }

                val li = findOccurencesofIdentifierintheExpressionexp(scanString, ")")

                scannedValue =
                    if (scanString.contains("@@Year") && li > 1) {
                        val result = scanString.substring(0, scanString.indexOf(")") + 1)
                        val r = resolveDateTag(result)
                        scanString.replace(result, r!!)
                    } else {
                        resolveDateTag(scanString)
                    }

                // This overrides whatever resolveDateTag returned with midnight on day 1 of the
                // current month.
                if (scanString.contains("@@FirstDayOfCurrentMonth")) {
                    val currentdate = Calendar.getInstance()
                    currentdate.set(Calendar.DAY_OF_MONTH, 1)
                    scannedValue = currentdate.time.startOfDay.toString()
                }
            } else if (scanString.contains("@@DateDiff")) {

                if (scanString.contains("@@CurrentDate")) {
                    scanString = scanString.replace(
                        "@@CurrentDate",
                        Date().startOfDay.toString()
                    )
                } else if (scanString.contains("@@CreatedDate")) {
                    // Here the created date is used as stored, without toUtc.
                    scanString =
                        scanString.replace("@@CreatedDate", "${data?.createdDate}")
                }
                // A "null" anywhere, such as a missing created date, yields "NA", as does a
                // DateDiff tag not at the start.
                scannedValue = if (!scanString.contains("null")) {
                    if (scanString.startsWith("@@DateDiff")) {
                        scanString = scanString.replace("@@DateDiff", "")
                        scanString = scanString.replace("(", "").replace(")", "")
                        getDaysBetweenStrings(scanString)
                    } else {
                        "NA"
                    }
                } else {
                    "NA"
                }
            } else if (scanString.contains("@@TimeDiff")) {

                val calendar = Calendar.getInstance()
                var seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                val minutes = calendar.get(Calendar.MINUTE) * 60
                seconds += minutes
                // When "null" is present or the tag is not leading, the result stays "".
                if (!scanString.contains("null")) {
                    if (scanString.startsWith("@@TimeDiff")) {
                        scanString = scanString.replace("@@TimeDiff", "")
                        scanString = scanString.replace("(", "").replace(")", "")
                        scannedValue = getMinutesDifference(scanString)
                    }
                }
            } else if (scanString.contains("@@TimeAdd")) {
                scanString = scanString.replace("@@TimeAdd", "")
                // All brackets are removed, and the arguments reach the helper as one string.
                scanString = scanString.replace("(", "").replace(")", "")
                scannedValue = timeToSeconds(scanString)
            } else if (scanString.contains("@@DateAdd")) {
                scanString = scanString.replace("@@DateAdd", "")
                scanString = scanString.replace("(", "").replace(")", "")
                scannedValue = formatDateString(scanString, false)
            } else if (scanString.contains("@@Avg") || scanString.contains("@@Max")
                || scanString.contains("@@Min") || scanString.contains("@@Sum")
            ) {
                // The aggregate helper receives the whole raw string, tag included.
                scannedValue =
                    AggregateFunctions.calculate(scanString)
            }
        }
        return scannedValue

    }
}
