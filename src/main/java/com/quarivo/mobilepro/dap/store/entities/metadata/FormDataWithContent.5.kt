package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.google.gson.internal.LazilyParsedNumber as TextValue
import app.extensions.isNumeric
import app.util.roundToDecimals
import app.util.stripDecimalZeros
import app.util.toLocalDate
import logging.Logger
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import org.json.JSONObject

/**
 * Holds the data of a form together with its content.
 */
data class FormDataWithContent(
    private val content: DapFormContent?,
    private var data: DapFormData?,
    private var afterSave: Boolean = false,
    private var isDuplicateCheck: Boolean = false
) : KoinComponent {
    private var record: ArrayList<DapControlValue>? = null

    companion object {
        /** Control type of system generated id controls */
        private const val CONTROL_TYPE_SYSTEM_GENERATED = "SystemGeneratedID"
    }


    /** Determines if the control value is less than the given value.
     * The comparison depends on the control type. */
    private fun checkIsLess(c: DapControlValue, value: Any?, dataType: String, defaultFalse: Boolean): Boolean {

        // Compares the control value with the given value parsed as a number.
        fun numericIsLess(): Boolean {
            // An empty control value or a non-numeric limit gives !defaultFalse. For example,
            // "3.5" is parsed as a Double, while "3" is parsed as an Int.
            if (c.value != null && "${c.value}" != "" && isNumeric("$value")) {
                val myValue = (c.value as? Number)
                // For Time the limit is always parsed as an Int, so a limit containing "." throws
                // here.
                val comparedValue = (if (dataType == "Time")
                    "$value".toInt()
                else if ("$value".contains("."))
                    "$value".toDouble()
                else
                    "$value".toInt()) as? Number?

                if (myValue.numberToDoubleOrZero() < comparedValue.numberToDoubleOrZero())
                    return true
            } else if (defaultFalse)
                return false
            else
                return true
            return false
        }

        // A limit that is not an Int counts as 0, so the result is then always false.
        fun listSizeIsLess(): Boolean =
            ((c.value as? ArrayList<*>)?.size ?: 0) < (value as? Int ?: 0)

        fun lengthIsLess(): Boolean =
            ((c.value as? String)?.length ?: 0) < (value as? Int ?: 0)

        // Unknown data types are never less.
        return when (dataType) {
            "TextArea", "Signature", "TextBox", "QRCode", CONTROL_TYPE_SYSTEM_GENERATED -> lengthIsLess()
            "MultipleChoice", "TreeView", "MultiAutoComplete" -> listSizeIsLess()
            "SingleAutoComplete", "DropDownList" ->
                if (c.valueDataType == "Integer") {
                    if (c.value != null && "${c.value}" != "")
                        (c.value as? Number).numberToDoubleOrZero() < (value as? Number).numberToDoubleOrZero()
                    else
                        !defaultFalse
                } else
                    lengthIsLess()
            "Date" -> {
                // A null control value is never less, whatever defaultFalse says. A limit that is
                // missing, empty or not a Date also gives false.
                if (c.value == null)
                    return false
                var myValue23: Date? = null
                var comparedValue23: Date? = null
                if (value != null && value != "") {
                    if (value is Date) {
                        myValue23 = (c.value as? Date)
                            ?: return if (defaultFalse)
                                false
                            else
                                true
                        comparedValue23 = value
                    } else
                        return false
                } else
                    return false

                try { // compare the converted dates, else the dates as they are
                    // If a conversion returns null, the `!!` or the compare throws, and the catch
                    // falls through to comparing the raw Date values.
                    return myValue23.toLocalDate()!! < comparedValue23.toLocalDate()
                } catch (_: Exception) {
                }

                return myValue23 < comparedValue23
            }
            "Numeric", "Time" -> numericIsLess()
            else -> false
        }
    }
    /** Determines if the control value is less than or equal to the given value. */
    private fun checkIsLessOrEqual(c: DapControlValue, value: Any?, dataType: String?) = checkIsGreater(c, value, dataType, false).not()

    /** Returns the control values to keep, with the values of numeric controls wrapped as text. */
    private fun checkNumericControlsFormatInAllControlValues(
            controlValues: ArrayList<DapControlValue>,
            hideInvisible: Boolean = true,
            skipSystemDefined: Boolean = false,
            skipEmpty: Boolean = true
    ) : ArrayList<DapControlValue> {
        val resultControlValues = ArrayList<DapControlValue>()
        controlValues.forEach {
            // get current section parent
            val parentSection = getParentSection(it.controlUid)
            // A value whose parent section cannot be found is dropped. A system-defined section is
            // skipped only when skipSystemDefined is set. A hidden section is skipped when
            // hideInvisible is set, unless it is system-defined.
            if ((parentSection ?: return@forEach).let { sec ->
                        (skipSystemDefined && sec.isSystemDefined) ||
                                (hideInvisible && !getIndividualProperties(sec.uid).visible && !sec.isSystemDefined)
                    }) {
                return@forEach
            }

            val control = getControl(it.controlUid) ?: return@forEach

            (control as? DapControl)?.let { c ->
                // hide invisible but keep the ones of system defined sections
                if (!getIndividualProperties(c.uid).visible
                        && hideInvisible && !parentSection.isSystemDefined) return@forEach

                // skip system generated id controls without a value
                if (c.controlType == CONTROL_TYPE_SYSTEM_GENERATED) {
                    if(it.value == null)
                        return@forEach
                    if(it.valueDataType == "String")
                        if((it.value as String?).isNullOrEmpty())
                            return@forEach
                }

                // A location control holding only whitespace is dropped. Any exception in this
                // lookup is ignored and the value is kept.
                try {
                    val controlUid = it.controlUid
                    content?.systemGeneratedControls?.filter { field -> field.value == controlUid }?.let { systemFields ->
                        if (systemFields.isNotEmpty()
                            && systemFields[0].name == "LocationControlUid"
                            && (it.value != null && "${it.value}".trim()== "")
                        ){
                            return@forEach
                        }
                    }
                }catch (ignored:Exception){}

                // skip masked values which contain ## or @@
                if ((it.value == null && skipEmpty)
                        || it.toString().contains("##")
                        || it.toString().contains("@@"))
                    return@forEach

                // This replaces the value on the caller's own object, so the input list changes as
                // well as the result.
                if (c.controlType == "Numeric")
                    it.value = TextValue("${it.value}")

                resultControlValues.add(it)
            } ?: (control as? DapSection)?.let { sec ->
                if (sec.dataType != "Repeater")
                    return@let

                val repeaterRecords = anyAsRepeaterValue(it.value)

                val sectionRecords = ArrayList<DapRepeaterValue>()
                repeaterRecords.forEachIndexed { i, repeaterItem ->
                    repeaterItem as DapRepeaterValue
                    val repeaterValues = ArrayList<DapControlValue>()
                    var repeaterControl: DapControl?
                    repeaterItem.values?.forEach {rv->
                        repeaterControl = sec.controls.find { c ->
                            c.uid == rv.controlUid
                        }
                        // hide invisible, using the properties of the current record index
                        if ((repeaterControl == null || !getIndividualProperties(repeaterControl!!.uid, sec.uid, i).visible)
                                && hideInvisible)
                            return@forEach

                        // skip masked values which contain ## or @@
                        if ((rv.value == null && skipEmpty)
                                || rv.toString().contains("##")
                                || rv.toString().contains("@@"))
                            return@forEach

                        if (repeaterControl?.controlType == "Numeric")
                            rv.value = TextValue("${rv.value}")

                        repeaterValues.add(rv)
                    }

                    // If every value in a record was filtered out, the record keeps its original
                    // values and is still added.
                    if(repeaterValues.size > 0) {
                        // The record's values list is this same list object, so the de-duplication
                        // below also changes the record; the HashSet does not keep the original
                        // order.
                        repeaterItem.values = repeaterValues
                        // avoid duplicates
                        val set = HashSet<DapControlValue>().apply { addAll(repeaterValues) }
                        repeaterValues.clear()
                        repeaterValues.addAll(set)
                    }
                    sectionRecords.add(repeaterItem)
                }
                resultControlValues.add(it.copy(value = sectionRecords))
            }
        }

        // avoid duplicates
        val set = HashSet<DapControlValue>().apply { addAll(resultControlValues) }
        resultControlValues.clear()
        resultControlValues.addAll(set)

        return resultControlValues
    }
    /** Determines if the control value is not empty. */
    private fun checkIsNotEmpty(c: DapControlValue, dataType: String?): Boolean = checkIsEmpty(c, dataType).not()
    /** Determines if the control value is not equal to the given value. */
    private fun checkIsNotEqual(c: DapControlValue, value: Any?, dataType: String?): Boolean = checkIsEqual(c, value, dataType, false).not()

    // Rounds the value of a decimal numeric control to the control's round off digits.
    private fun checkRoundOffValue(value: String?, control: DapControl): String {
        // A null value becomes the text "null" and is returned as it is.
        var postfix: String = value.toString()

        if (control.properties.roundOffDigits.value != null && control.dataType != null && control.dataType == "Decimal") {
            if (postfix != null && postfix != "null" && postfix.isNotEmpty()) {
                if ( control.controlType != null && control.controlType == "Numeric") {
                    postfix = if (postfix.isNotEmpty()) {
                        if (postfix != "null" && postfix.length > 0) {
                            try {
                                // Only Decimal Numeric controls with roundOffDigits set are
                                // rounded. If parsing fails, the failure is logged and the text is
                                // returned unchanged.
                                postfix = stripDecimalZeros(roundToDecimals(postfix.toDouble(), control.properties.roundOffDigits.value.toString().toInt()));
                            } catch (ex: Exception) {
                                Logger.log("checkRoundOffValue exception : $ex")
                            }
                        }
                        postfix
                    } else {
                        value.toString()
                    }
                }
            }
        }
        return postfix
    }

    private fun checkandGetTheDataTypeFromMetaData(metaData: String, protocolCode: String?, protocolField: String, withTag: Boolean): String {

        try {
            val jsonObject = JSONObject(metaData)
            val dataSourceTypesArray = jsonObject.getJSONArray("DataSourceTypes")
            for (i in 0 until dataSourceTypesArray.length()) {
                // Get current json object
                val dataSourceTypeObj = dataSourceTypesArray.getJSONObject(i)
                // withTag matches the data source by "Uid"; otherwise it matches by "Value". The
                // code match ignores case, but the field match does not.
                val dataSourceType = if (withTag)
                    dataSourceTypeObj.getString("Uid")
                else dataSourceTypeObj.getString("Value")

                // A null protocolCode never matches, so the result is "".
                if (dataSourceType.lowercase() == protocolCode?.lowercase()) {
                    val fieldsArray = dataSourceTypeObj.getJSONArray("Fields")
                    for (fields in 0 until fieldsArray.length()) {
                        val fieldsJsonObject = fieldsArray.getJSONObject(fields)
                        if (fieldsJsonObject.getString("Value") == protocolField) {
                            return fieldsJsonObject.getString("DataType")
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }

        // A JSON error or no match both give an empty string.
        return ""
    }

    private fun checkifControlIdisAvailableInOtherControlIds(dapControl: DapControl, dapFormContent: DapFormContent?, dapControlValues: ArrayList<DapControlValue>, oldOne: Any, currentRecords: Int?, overWrite: Boolean = false) {

        dapFormContent?.sections?.forEach { dapSection ->

            dapSection.controls.forEach { control ->
                val exp = control.properties.defaultValue.value.toString()

                // This is a plain substring test on the default value expression, so the uid
                // matches anywhere in that text.
                if (exp.contains(dapControl.uid)) {
                    // the default value expression of this control refers to the given control
                    when (control.controlType) {
                        "TextBox", "Date", "Time" -> {
                            // For the first repeater record, the dependent control's current value
                            // is removed from both record and dapControlValues before the defaults
                            // are set again.
                            if(dapSection.dataType =="Repeater" &&currentRecords !=null &&currentRecords ==0 ){
                                var checkRecords = getDapControlValueFromRepeaterRecord(control.uid,dapControlValues)
                                if (record != null && record!!.contains(checkRecords)) {
                                    record!!.remove(checkRecords)
                                }

                                if (dapControlValues.contains(checkRecords)) {
                                    dapControlValues.remove(checkRecords)
                                }
                            }

                            setDefaultValuesforTextBoxApplicableControls(exp, control, dapFormContent, dapControlValues, oldOne, dapSection, overWrite, currentRecords)
                        }
                        "Numeric" -> setDefaultValuesForNumericControls(exp, control, dapFormContent, dapControlValues, oldOne, dapSection, overWrite, currentRecords)
                        else -> {
                        }
                    }
                    Logger.log("Expression : $exp")

                }
            }
        }

    }

    private fun checkifitsKeyValuePair(oldOne: Any): ArrayList<Int> {
        // Anything other than a list gives an empty result.
        val list = (oldOne as? ArrayList<Any>?) ?: arrayListOf()
        val listOfValues = ArrayList<Int>()
        // check is it a key-value pair
        list.forEach {
            if (it is Map<*, *>) {
                it.values.forEach {
                    try {
                        // Map values that are not integers are skipped.
                        listOfValues.add(it.toString().toInt())
                    } catch (e: NumberFormatException) {
                    }
                }
                val newList = ArrayList<Int>()
                list.forEach {
                    (it as? Int?)?.let {
                        newList.add(it)
                    }
                }
            } else {
                // Elements that are not maps must be integer text; otherwise NumberFormatException
                // propagates.
                listOfValues.add(it.toString().toInt())
            }
        }
        return listOfValues
    }

    private fun checkifvaluechangedControlhasExp(dapControl: DapControl, currentRecords: Int?) {

        content?.sections?.forEach { dapSection ->

            dapSection.controls.forEach { control ->
                val exp = control.properties.defaultValue.value.toString()

                if (exp.contains(dapControl.uid)) {
                    // the default value expression of this control refers to the changed control
                    setupValueBasedonFormula(exp, control, dapSection, currentRecords ?: 0)
                }
            }
        }
    }

    /**
     * Clones the entire Dictionary of Changeable Properties
     */
    private fun cloneChangeableProperties(changeableProperties: MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>>): MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> {
        // Keys are shared, but each list is rebuilt, so edits to the clone do not reach the
        // original entries.
        return changeableProperties.mapValues {
            cloneArray(it.value)
        }.toMutableMap()
    }

    /**
     * Returns a clone of an ArrayList of ChangeableProperties
     */
    private fun cloneArray(listOfChangeableProperties: ArrayList<ChangeableProperties>): ArrayList<ChangeableProperties> {
        val returnList = ArrayList<ChangeableProperties>()
        listOfChangeableProperties.forEach {
            // Only visible, enabled, required and unmask are copied.
            val cloneChangeableProperties = ChangeableProperties(
                    visible = it.visible,
                    enabled = it.enabled,
                    required = it.required,
                    unmask = it.unmask
            )
            returnList.add(cloneChangeableProperties)
        }
        return returnList
    }

    /**
     * Converts record access keys into actions
     */
    private fun convertAccessKeysToActions(accessKeys: List<DapAccessKey>?, uid: Int? = null): List<DapAction> {
        val actions = ArrayList<DapAction>()
        // With no current user, the id is 0, and custom-role conditions compare against "0".
        val userId = getCurrentUser()?.Id?.toInt() ?: 0
        accessKeys?.forEach {

            if (currentUserHasRoles(it.roles) || currentUserHasGroups(it.groups) || currentUserHasRecordCreater(it.userTypes)) {
                val access = DapAction()
                access.uid = it.uid ?: ""
                access.actionType = "immediate"

                var x = DapCondition().apply {
                    // This throws if the key has no controls or an empty list. The alwaysTrue
                    // operator makes the action apply without a real comparison.
                    this.control = it.controls!![0]
                    this.uid = ""
                    this.comparsion = "Eq"
                    this.operator = "alwaysTrue"
                }

                access.conditions.add(x)

                val access1 = DapSubAction(
                    action = it.action ?: "",
                    controls = it.controls ?: arrayListOf()
                )
                access.actions.add(access1)

                actions.add(access)

            } else if (currentUserHasCustomRoles(it.customUsers).first) {
                val access = DapAction()
                access.uid = it.uid ?: ""
                access.actionType = "immediate"

                val x = DapCondition().apply {
                    // The second element of the pair is the control whose value must equal the
                    // current user's id.
                    this.control = currentUserHasCustomRoles(it.customUsers).second
                    this.uid = ""
                    this.comparsion = "Eq"
                    this.operator = ""
                    this.value = TextValue("$userId")
                }

                access.conditions.add(x)

                val access1 = DapSubAction(
                    action = it.action ?: "",
                    controls = it.controls ?: arrayListOf()
                )
                access.actions.add(access1)

                actions.add(access)

            }
        }

        return actions
    }
}
