package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.core.DateRangeFilter
import app.core.LanguageManager
import app.extensions.formatIso8601
import app.extensions.formatYear
import app.extensions.isNumeric
import app.extensions.startOfDay
import app.formula.FormulaEvaluator
import app.util.AppUtils
import app.util.TimeValue
import com.google.gson.internal.LazilyParsedNumber as TextValue
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Holds the form data and, per control, a list of changeable properties. The flag setActionPerform
 * becomes true when setEnable changes the state of a single control across all of its records.
 */
data class FormDataWithContent(
    private var data: DapFormData? = null,
    private var setActionPerform: Boolean = false
) : KoinComponent {

    /**
     * The key is the control uid plus the uid of its repeater, or null when the control sits in a
     * plain section. Each list holds one entry per record, and setEnable indexes it by
     * recordIndex.
     */
    private var individualProperties: MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> = mutableMapOf()
    /**
     * When a row has just been created, "Default" input-type controls are written only if
     * recordIndex equals this position.
     */
    private var repeaterAddPostion = 0
    /**
     * Applies a control's default-value expression and writes the result through
     * setControlValuesBasedonSectionOrRepeater. Whatever branch is taken, including none,
     * checkActions and the propagation to dependent controls still run at the end.
     */
    private fun setDefaultValuesforTextBoxApplicableControls(totalDataValue: String, control: DapControl, formdata: DapFormContent, controlValues: ArrayList<DapControlValue>,
                                                             currentControlValue: Any, section: DapSection, createdrow: Boolean, recordIndex: Int?) {
        // A value with two or more "@@" tags goes to complex evaluation. A value with zero or one
        // tag is handled by the prefix checks below.
        val countOfOccurenceinDatavalue = findOccurencesofIdentifierintheExpressionexp(totalDataValue, "@@")
        // more than one function tag: evaluated as a complex expression
        if (countOfOccurenceinDatavalue != 0 && countOfOccurenceinDatavalue != 1) {
            // A null record index is passed on as record 0.
            if (recordIndex == null)
                getExpressionfromControlValuesforComplexExpression(
                    totalDataValue,
                    "onDefaultEventFired",
                    control,
                    formdata,
                    controlValues,
                    currentControlValue,
                    section,
                    0,
                    createdrow
                )
            else
                getExpressionfromControlValuesforComplexExpression(totalDataValue, "onDefaultEventFired", control, formdata, controlValues, currentControlValue, section, recordIndex, createdrow)
        } else {
            var entireDataValue = AppUtils.stripParentheses(totalDataValue)
            // substitute the values of referenced controls of the repeater record
            if (section.dataType == "Repeater") {
                for (repeaterControl in section.controls) {
                    if (entireDataValue.contains(repeaterControl.uid)) {
                        val repeaterControlValue = getDapControlValueFromRepeaterRecord(repeaterControl.uid, controlValues)
                        var invalue = repeaterControlValue?.value
                        // Referenced repeater values are substituted only for record 0. Empty and
                        // null values leave the "##" reference in place.
                        if (recordIndex != null && recordIndex == 0) {
                            if (invalue != null && invalue.toString() != "") {
                                // Date values are inserted as ISO 8601 text, not as
                                // Date.toString() text.
                                if (invalue is Date) {
                                    val answer: String = formatIso8601(invalue)
                                    entireDataValue = entireDataValue.replace("##" + repeaterControl.uid, answer)
                                } else {
                                    entireDataValue = entireDataValue.replace("##" + repeaterControl.uid, invalue.toString())
                                }
                            }
                        }
                        // An empty Time control in record 0 falls back to its own default.
                        // "@@CurrentTime" becomes the number of seconds since local midnight.
                        if (invalue.toString() == "null" && recordIndex != null && recordIndex == 0 && repeaterControl.controlType == "Time") {
                            val controls1 = getParentSection(repeaterControl.uid)?.controls
                            if (controls1 != null) {
                                val control1: DapControl? = controls1.filter { it.uid == repeaterControl.uid }.firstOrNull()
                                if (control1 != null) {
                                    val totalValue = control1.properties.defaultValue.value

                                    if (totalValue.toString().contains("@@CurrentTime")) {
                                        val currentTime = Calendar.getInstance()
                                        val currentHour = currentTime.get(Calendar.HOUR_OF_DAY)
                                        val currentMinute = currentTime.get(Calendar.MINUTE)
                                        // For example, 14:30 gives 14*3600 + 30*60 = 52200.
                                        val currentTimeValue: Any = TextValue((currentHour * 3600 + currentMinute * 60).toString())
                                        if (currentTimeValue != "")
                                            entireDataValue = entireDataValue.replace("##" + repeaterControl.uid, currentTimeValue.toString())
                                        invalue = currentTimeValue
                                    } else if (invalue != "") {
                                        entireDataValue = entireDataValue.replace("##" + control.uid, invalue.toString())
                                    }
                                }
                            }
                        }
                        if (invalue != "") {
                            entireDataValue = entireDataValue.replace("##" + control.uid, invalue.toString())
                        }
                    }
                }
            }

            // date part functions take a control reference or a date tag as argument
            if (entireDataValue.startsWith("@@DayOfTheWeek") || entireDataValue.startsWith("@@DayOfTheMonth") || entireDataValue.startsWith("@@DayOfTheYear") || entireDataValue.startsWith("@@Year") || entireDataValue.startsWith(
                    "@@Month"
                ) || entireDataValue.startsWith("@@WeekOfTheYear")
            ) {
                // The argument is the text between the first "(" and the first ")". For example,
                // "@@Year(##c1)" looks up "c1". Only a Date value is substituted; otherwise the
                // expression is left unchanged.
                if (entireDataValue.contains("#")) {
                    val ControlId = entireDataValue.substring(entireDataValue.indexOf("(") + 1, entireDataValue.indexOf(")"))
                    val controlvalue = getDapControlValue(ControlId.replace("##", "").replace("(", "").replace(")", ""))
                    if (controlvalue.value is Date) {
                        val updatedControlValuefromdata = controlvalue.value.toString()
                        entireDataValue = entireDataValue.replace(ControlId, updatedControlValuefromdata)
                    }
                } else if (entireDataValue.contains("@@CurrentDate")) {
                    // The current date is truncated to the start of the day and inserted as
                    // Date.toString() text.
                    val currentDate = startOfDay(Date()).toString()
                    entireDataValue = entireDataValue.replace("@@CurrentDate", currentDate)
                } else if (entireDataValue.contains("@@CreatedDate")) {
                    entireDataValue = entireDataValue.replace("@@CreatedDate", data?.createdDate.toString())
                }
                val convertedValue = AppUtils.resolveDateTag(entireDataValue)
                // A TextBox receives the string form of the result and other controls receive the
                // value itself. With the `!!`, a null result throws.
                if (control.controlType == "TextBox")
                    setControlValuesBasedonSectionOrRepeater(control, convertedValue.toString(), section, controlValues, createdrow)
                else {
                    setControlValuesBasedonSectionOrRepeater(control, convertedValue!!, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@DateDiff") || entireDataValue.startsWith("@@TimeDiff")) {
                val datedifference = getDatedifferenceValuesBasedOnControls(entireDataValue, formdata, section, controlValues)
                if (control.controlType == "TextBox")
                    setControlValuesBasedonSectionOrRepeater(control, datedifference.toString(), section, controlValues, createdrow)
                else
                    setControlValuesBasedonSectionOrRepeater(control, datedifference, section, controlValues, createdrow)
            } else if (entireDataValue.startsWith("@@TimeAdd")) {
                val timeaddition = getDatedifferenceValuesBasedOnControls(entireDataValue, formdata, section, controlValues)
                // An empty result clears the control, both in the stored control value and in the
                // section or repeater.
                if (timeaddition != "") {
                    if (control.controlType == "TextBox") {
                        // The result must parse as an integer number of seconds, or parseInt
                        // throws. A TextBox shows it as AM/PM text, while a Time control keeps the
                        // raw number.
                        val timeValue: TimeValue? = TimeValue(Integer.parseInt(timeaddition.toString()))
                        val ampmre = timeValue?.toAmPmString()
                        setControlValuesBasedonSectionOrRepeater(control, ampmre!!, section, controlValues, createdrow)
                    } else if (control.controlType == "Time") {
                        val timeValue: String? = timeaddition.toString()
                        setControlValuesBasedonSectionOrRepeater(control, TextValue(timeValue), section, controlValues, createdrow)
                    }
                } else {
                    val ControlValueObj = DapControlValue(control.uid, "", control.dataType)
                    setDapControlValue(control.uid, ControlValueObj)
                    setControlValuesBasedonSectionOrRepeater(control, "", section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@DateAdd")) {
                if (entireDataValue.contains("@@CreatedDate")) {
                    val entireDataValueCreatedDate = data?.createdDate.toString()
                    entireDataValue.replace("@@CreatedDate", entireDataValueCreatedDate)
                } else if (entireDataValue.contains("@@CurrentDate")) {
                    val entireDataValueCurrentDate = startOfDay(Date()).toString()
                    entireDataValue.replace("@@CurrentDate", entireDataValueCurrentDate)
                }
                val datevalue = getDatedifferenceValuesBasedOnControls(entireDataValue, formdata, section, controlValues)
                // The result is parsed with the locale's MEDIUM date format even for a TextBox,
                // which then receives the unparsed text. A ParseException is not caught here.
                val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().getLocale())
                if (datevalue != "") {
                    val formatedDate = dateFormat.parse(datevalue.toString())
                    if (control.controlType == "TextBox")
                        setControlValuesBasedonSectionOrRepeater(control, datevalue, section, controlValues, createdrow)
                    else
                        setControlValuesBasedonSectionOrRepeater(control, formatedDate, section, controlValues, createdrow)
                } else setControlValuesBasedonSectionOrRepeater(control, "", section, controlValues, createdrow)
            } else if (entireDataValue.startsWith("@@CreatedDate")) {
                if (control.controlType == "TextBox") {
                    // A TextBox gets the converted display text, and `!!` throws if the conversion
                    // returns null. Other controls get the Date, and nothing is set when
                    // createdDate is null.
                    val entireDateValueCreatedDate1 = AppUtils.convertGMTDatetoDefaultDate(data?.createdDate.toString())!!
                    setControlValuesBasedonSectionOrRepeater(control, entireDateValueCreatedDate1, section, controlValues, createdrow)
                } else {
                    val entireDateValueCreatedDate = data?.createdDate
                    if (entireDateValueCreatedDate != null) {
                        setControlValuesBasedonSectionOrRepeater(control, entireDateValueCreatedDate, section, controlValues, createdrow)
                    }
                }
            } else if (entireDataValue.startsWith("@@CurrentDate")) {
                if (control.controlType == "TextBox") {
                    // The date is truncated to the start of the day before conversion, so the
                    // TextBox never shows a time of day.
                    val currentDate1 = AppUtils.convertGMTDatetoDefaultDate(startOfDay(Date()).toString())!!
                    setControlValuesBasedonSectionOrRepeater(control, currentDate1, section, controlValues, createdrow)
                } else {
                    val currentDate = startOfDay(Date())
                    setControlValuesBasedonSectionOrRepeater(control, currentDate, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@Eval")) {
                // The evaluator receives totalDataValue, not the stripped and substituted text. An
                // empty result leaves the control unchanged.
                val evaluator = getExpressionfromDefaultValue(totalDataValue, control, formdata, controlValues, section)
                if (evaluator != "") {
                    setControlValuesBasedonSectionOrRepeater(control, evaluator, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@Sum") || entireDataValue.startsWith("@@Min") || entireDataValue.startsWith("@@Max") || entireDataValue.startsWith("@@Avg")) {
                val onBlurevaluator = FormulaEvaluator.evaluate(formdata, this, entireDataValue, section, recordIndex)
                val formatedvalue = FormulaEvaluator.format(onBlurevaluator)
                // A blank formatted aggregate leaves the control unchanged.
                if (formatedvalue != "") {
                    setControlValuesBasedonSectionOrRepeater(control, formatedvalue, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@CurrentYear")) {
                val currentDate = formatYear(Date())
                setControlValuesBasedonSectionOrRepeater(control, currentDate, section, controlValues, createdrow)
            } else if (entireDataValue.startsWith("##")) {
                // A "##id" default copies another control's value. In a Section the control is
                // looked up across the form. In a Repeater the value comes from the same record's
                // values. A null value copies nothing.
                val controlId = entireDataValue.replace("##", "")
                val onBlurTextBoxControlValue: Any?
                if (section.dataType == "Section") {
                    val nextControl = getControl(controlId)
                    if (nextControl is DapControl) {
                        val nextControlValue = getDapControlValue(controlId)
                        if (control.controlType == "TextBox") {
                            when (nextControl.controlType) {
                                "Date" -> {
                                    onBlurTextBoxControlValue = AppUtils.convertGMTDatetoDefaultDate(nextControlValue.value.toString())!!
                                    setControlValuesBasedonSectionOrRepeater(control, onBlurTextBoxControlValue, section, controlValues, createdrow)
                                }

                                "Time" -> {
                                    // Time values are stored as integer seconds. Non-numeric text
                                    // makes parseInt throw.
                                    onBlurTextBoxControlValue = TimeValue(Integer.parseInt(nextControlValue.value.toString())).toAmPmString()

                                    setControlValuesBasedonSectionOrRepeater(control, onBlurTextBoxControlValue, section, controlValues, createdrow)
                                }

                                else -> {
                                    val ontextBoxControlValue = nextControlValue.value
                                    if (ontextBoxControlValue != null) {
                                        setControlValuesBasedonSectionOrRepeater(control, ontextBoxControlValue, section, controlValues, createdrow)
                                    }
                                }
                            }
                        } else {
                            val ontextcontrolvalue = nextControlValue.value
                            if (ontextcontrolvalue != null) {
                                setControlValuesBasedonSectionOrRepeater(control, ontextcontrolvalue, section, controlValues, createdrow)
                            }
                        }
                    }
                } else if (section.dataType == "Repeater") {
                    val repeaterControlValue = getDapControlValueFromRepeaterRecord(controlId, controlValues)
                    val foundValue = repeaterControlValue?.value
                    if (foundValue != null) {
                        setControlValuesBasedonSectionOrRepeater(control, foundValue, section, controlValues, createdrow)
                    }
                }
            } else {
                // No function tag matched, so the control's current value is written, converted
                // according to the target control type.
                if (currentControlValue is Date && control.controlType == "TextBox") {
                    val currentControlValueObjectDate = AppUtils.convertGMTDatetoDefaultDate(currentControlValue.toString())
                    setControlValuesBasedonSectionOrRepeater(control, currentControlValueObjectDate, section, controlValues, createdrow)
                } else if (currentControlValue is TimeValue && control.controlType == "TextBox") {
                    setControlValuesBasedonSectionOrRepeater(control, TimeValue(currentControlValue.toAmPmString()), section, controlValues, createdrow)
                } else if (currentControlValue.toString().isNotEmpty() && isNumeric(currentControlValue.toString()) && control.properties.defaultValue.value.toString().startsWith("@@Time") && control.controlType == "TextBox") {
                    val timeValue: TimeValue? = TimeValue(Integer.parseInt(entireDataValue))
                    val ampmre = timeValue?.toAmPmString()
                    setControlValuesBasedonSectionOrRepeater(control, ampmre, section, controlValues, createdrow)
                } else if (control.controlType == "TextBox" && currentControlValue.toString().isNotEmpty() && control.properties.defaultValue.value.toString().startsWith("@@Date")) {
                    val date = AppUtils.convertGMTDatetoDefaultDate(currentControlValue.toString())
                    setControlValuesBasedonSectionOrRepeater(control, date, section, controlValues, createdrow)
                } else {
                    // Any exception in this fallback is swallowed, leaving the control unchanged.
                    // Actions and dependents are still processed afterwards.
                    try {
                        if (currentControlValue is Date) {
                            if (entireDataValue == "@@FirstDayOfCurrentMonth") {
                                val specificdate = DateRangeFilter.firstDayOfMonth(Date())
                                setControlValuesBasedonSectionOrRepeater(control, specificdate, section, controlValues, createdrow)
                            } else {
                                // This shifts the instant by the local zone offset in effect at
                                // that time. For example, at UTC+2 the offset is 7,200,000 ms, so
                                // a local 12:00 becomes a local 10:00.
                                val utcTimeInMillis = currentControlValue.time - Calendar.getInstance().timeZone.getOffset(currentControlValue.time)
                                val utcDate = Date(utcTimeInMillis)
                                setControlValuesBasedonSectionOrRepeater(control, utcDate, section, controlValues, createdrow)
                            }
                        } else if (currentControlValue is String && currentControlValue.isNotEmpty() && control.controlType == "Date") {
                            val formatedvalueString = AppUtils.convertGMTDatetoDefaultDate(currentControlValue)
                            // The parse uses the locale's MEDIUM date format, so the converted
                            // text must match it.
                            val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().getLocale())
                            if (formatedvalueString != "") {
                                val formatedDate = dateFormat.parse(formatedvalueString.toString())
                                setControlValuesBasedonSectionOrRepeater(control, formatedDate, section, controlValues, createdrow)
                            }
                        } else {
                            setControlValuesBasedonSectionOrRepeater(control, currentControlValue, section, controlValues, createdrow)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        checkActions()
        checkifControlIdisAvailableInOtherControlIds(control, formdata, controlValues, currentControlValue, recordIndex, createdrow)
    }

    /**
     * For a section, every child in every record gets the new state, except controls whose input
     * type is "Fx". For a control, only the record at recordIndex changes, or all records when
     * recordIndex is null. Returns true if any control entry changed. A repeater's own state is
     * updated too but does not count toward the result.
     */
    private fun setEnable(controlUid: String, enable: Boolean, recordIndex: Int? = null): Boolean {
        val currentControl = getControl(controlUid)
        var result = false
        if (currentControl is DapSection) {
            currentControl.controls.forEach { control ->
                val inputActionValue = control.properties.inputType.value.toString()
                // Children of a repeater are keyed with the repeater uid, and children of a plain
                // section with null. This must match how individualProperties is filled.
                val controlIdentifierforControl = ControlIdentifier(control.uid, if (currentControl.dataType == "Repeater") currentControl.uid else null)
                val statusofControl = individualProperties[controlIdentifierforControl]
                statusofControl?.forEach { propertyOfControl ->
                    if (propertyOfControl.enabled != enable && inputActionValue != "Fx") {
                        propertyOfControl.enabled = enable
                        result = true
                    }
                }
                // if Section is repeater, apply the state to the whole repeater too
                if (currentControl.dataType == "Repeater") {
                    val repeaterProperties = getIndividualProperties(currentControl.uid)
                    if (repeaterProperties != null && repeaterProperties.enabled != enable) {
                        repeaterProperties.enabled = enable
                    }
                }
            }
        } else if (currentControl is DapControl) {
            val parentSection: DapSection?

            parentSection = getParentSection(controlUid)

            // The key must carry the parent repeater uid, or the lookup misses entries of repeater
            // controls.
            val controlIdentifierforControl = ControlIdentifier(controlUid, if (parentSection?.dataType == "Repeater") parentSection?.uid else null)
            individualProperties[controlIdentifierforControl]?.let {
                if (recordIndex != null) {
                    // recordIndex must lie within the list of per-record properties.
                    if (it[recordIndex].enabled != enable) {
                        it[recordIndex].enabled = enable
                        result = true
                    }
                } else {
                    it.forEach { statusofcontrol ->
                        if (statusofcontrol.enabled != enable) {
                            statusofcontrol.enabled = enable
                            setActionPerform = true
                            result = true
                        }
                    }
                }
                individualProperties.put(controlIdentifierforControl, it)
            }
        }
        return result
    }

    /**
     * "Default" input-type controls in a newly created row are written only at repeaterAddPostion,
     * so other records keep their values. Controls of any other input type are always written.
     */
    private fun setFormulaValuesforRepeaterControls(section: DapSection, control: DapControl, value: Any?, createdrow: Boolean, recordIndex: Int, postFix: Boolean) {
        val repeaterControlValue = getDapControlValue(section.uid)
        val repeaterObject = anyAsRepeaterValue(repeaterControlValue.value)
        if (control.properties.inputType.value.toString() == "Default") {
            if (!createdrow || recordIndex == repeaterAddPostion) {
                setControlValuesinRepeaterfromFormulas(value, control, repeaterObject, recordIndex, section.uid, postFix)
            }
        } else setControlValuesinRepeaterfromFormulas(value, control, repeaterObject, recordIndex, section.uid, postFix)
    }
}
