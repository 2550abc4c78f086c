package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.core.LanguageManager
import app.extensions.isNumeric
import com.google.gson.internal.LazilyParsedNumber as TextValue
import unnamed.TreeViewHelper
import app.util.AppUtils

class FormDataWithContent protected constructor(content: DapFormContent?) : KoinComponent {

    /**
     * May be null. The outer-value paths then skip expression lookup, but every repeater path that
     * evaluates an expression dereferences it with !! and throws.
     */
    private val content: DapFormContent? = content

    private var savedRecord: Boolean = false

    // Applies the value of a set-rule sub action to a control, or to a control of a repeater row when an index is given.
    private fun setValueBySetRule(controlUids: String, subAction: DapSubAction, index: Int?): Boolean {


            val control = getControl(controlUids)
            // If the uid does not resolve to a DapControl, nothing is written and no dependent
            // check runs.
            if (control is DapControl) {

                val subActionValue = subAction.value
                val isArray = subActionValue is ArrayList<*>
                if (index == null) {
                    val controlValue = getDapControlValue(controlUids)
                    val oldValueRawValue = controlValue.value

                    // A value counts as empty when it is null, an empty list, or anything whose
                    // toString() is empty. For example "" or an empty list reaches the else branch
                    // and clears the control instead of being applied.
                    if (subActionValue != null &&
                            (subActionValue !is ArrayList<*> || subActionValue.size != 0) &&
                            subActionValue.toString().length != 0) {
                        if (controlValue.valueDataType == "String" && subActionValue is String) {
                            if (oldValueRawValue != subActionValue) {
                                setDapControlValue(controlUids, controlValue.copy(value = subActionValue))
                            }
                        } else if ((controlValue.valueDataType == "Integer" || controlValue.valueDataType == "Decimal") && (control as DapControl).controlType == "Numeric") {

                            // Numeric Compute Value
                            if (subActionValue is TextValue) {
                                // A TextValue is treated as already computed. It is only rounded,
                                // with no expression lookup, and is written only when its text
                                // differs from the current value.
                                val subActionNumericValue = subActionValue.toString()
                                if (oldValueRawValue.toString() != subActionValue.toString()) {
                                    setDapControlValue(controlUids, controlValue.copy(value = checkRoundOffValue(subActionNumericValue, control)))
                                }
                            } else {
                                // Finds the section holding this control, to give the expression
                                // its context. If several sections match the last one wins, and if
                                // none does the expression stays empty. Outside a repeater an
                                // empty repeater list and row 0 are passed.
                                var scanRulerCalcluatedExpression="";
                                content?.sections?.map { dapSection ->
                                    dapSection.controls.map {
                                        if (controlValue.controlUid == it.uid) {
                                            scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", control, this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), dapSection, 0)
                                        }
                                    }
                                }

                                // A second evaluation pass runs only when the resolved text still
                                // contains one of these markers; otherwise the text is used as it
                                // is.
                                if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")){
                                    scanRulerCalcluatedExpression=scanAndCalculateValue(scanRulerCalcluatedExpression).toString()
                                }

                                // A result that is not numeric is dropped and the control keeps
                                // its old value. This path writes even when the new number equals
                                // the old one.
                                if (scanRulerCalcluatedExpression.isNumeric()) {
                                    val subActionNumericValue = scanRulerCalcluatedExpression

                                    // The expression path wraps the rounded text in a TextValue
                                    // before storing it.
                                    setDapControlValue(controlUids, controlValue.copy(value = TextValue(checkRoundOffValue(subActionNumericValue, control))))
                                }
                            }
                        } else if (controlValue.valueDataType == "Boolean" && subActionValue is Boolean) {
                            if (oldValueRawValue != subActionValue) {
                                setDapControlValue(controlUids, controlValue.copy(value = subActionValue))
                            }
                        } else if (controlValue.valueDataType == "DateTime") {
                            // Any exception in this branch, including a date parse failure, leaves
                            // the control unchanged and goes no further.
                            try {
                                if (oldValueRawValue != subActionValue) {
                                    var scanRulerCalcluatedExpression="";
                                    content?.sections?.map { dapSection ->
                                        dapSection.controls.map {
                                            if (controlValue.controlUid == it.uid) {
                                                scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), dapSection, 0)
                                            }
                                        }
                                    }

                                    // if the control is a string then it is a expression then convert the string to Date type
                                    if (subActionValue is String) {
                                        if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")){
                                            scanRulerCalcluatedExpression=scanAndCalculateValue(scanRulerCalcluatedExpression).toString()
                                        }

                                        val compiledScannedExpression=scanRulerCalcluatedExpression;

                                        // formatServerDate must return text that the MEDIUM date
                                        // format of the app locale can parse. An empty result
                                        // skips the write, and text in any other form throws into
                                        // the catch below. Only date fields are parsed, so any
                                        // time of day is lost.
                                        val formatedDateTest = AppUtils.formatServerDate(compiledScannedExpression.toString())
                                        val java8UniversalDateFormatTest = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageManager.getInstance().locale)

                                        if (formatedDateTest != "") {
                                            val dateTest = java8UniversalDateFormatTest.parse(formatedDateTest.toString())
                                            setDapControlValue(controlUids, controlValue.copy(value = dateTest))


                                        }
                                    }
                                    else {
                                        // Values that are not strings, such as an already built
                                        // date, are stored unchanged with no expression lookup.
                                        setDapControlValue(controlUids, controlValue.copy(value = subActionValue))
                                    }
                                }

                            } catch (e: Exception) {

                            }

                        }
                        else if ((controlValue.valueDataType == "Integer" && subActionValue is String) && (control as DapControl).controlType == "Time") {
                            // Time controls store the evaluated text as a TextValue, with no
                            // numeric check and no rounding.
                            if (oldValueRawValue.toString() != subActionValue) {

                                var scanRulerCalcluatedExpression="";
                                content?.sections?.map { dapSection ->
                                    dapSection.controls.map {
                                        if (controlValue.controlUid == it.uid) {
                                            scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, dapSection, 0)
                                        }
                                    }
                                }

                                if (subActionValue is String) {
                                    if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")){
                                        scanRulerCalcluatedExpression=scanAndCalculateValue(scanRulerCalcluatedExpression).toString()
                                    }

                                    val compiledScannedExpression=scanRulerCalcluatedExpression

                                    setDapControlValue(controlUids, controlValue.copy(value = TextValue(compiledScannedExpression.toString())))

                                }
                            }

                        } else if (((controlValue.valueDataType == "Integer" && isArray) || ((controlValue.valueDataType) == "Guid") && isArray) && (control as DapControl).controlType == "TreeView") {

                            val subActionList = subActionValue as ArrayList<*>
                            // Only the first element of each list is compared, as strings. Old [5,
                            // 7] and new [5, 9] count as equal, so nothing is written. An old
                            // value that is not a list never counts as equal.
                            val isEqual = oldValueRawValue is ArrayList<*> && (if (oldValueRawValue.size > 0) oldValueRawValue[0].toString() else "") == (if (subActionList.size > 0) subActionList[0].toString() else "")
                            if (!isEqual && oldValueRawValue != subActionValue && subActionList.size > 0) {
                                // When setLookUpValue reports failure, the tree helper is cleared
                                // first and then given the first element, adjusted for templates,
                                // as its value.
                                if (!setLookUpValue(control, valueWithTemplateAccounted(subActionValue), savedRecord)) {
                                    TreeViewHelper().clear(controlValue.controlUid)
                                    TreeViewHelper().setValue(valueWithTemplateAccounted(subActionList[0]).toString())
                                }
                                // Dependent action controls are updated whether or not the lookup
                                // succeeded, and they receive the raw sub action value.
                                setActionValueUpdateToActionControls(controlUids, subAction.value, controlValue, (control as DapControl))
                            }
                        } else if (((controlValue.valueDataType == "Guid" && subActionValue is String) || (controlValue.valueDataType == "Integer" && subActionValue is String) || (controlValue.valueDataType == "Integer" && subActionValue is TextValue || ((controlValue.valueDataType) == "Guid" && isArray) || (controlValue.valueDataType == "Integer" && isArray))) && oldValueRawValue != subActionValue) {
                            // Covers Guid and Integer targets that matched no branch above, such
                            // as list values on controls that are not TreeViews. The value goes
                            // straight to the dependent-control update.
                            setActionValueUpdateToActionControls(controlUids, subAction.value, controlValue, (control as DapControl))

                        }

                    } else {
                        // The clear runs only when the stored value differs from the empty
                        // incoming one.
                        if (oldValueRawValue != subActionValue) {
                            setDapControlValue(controlUids, controlValue.copy(value = ""))

                            // update the value in our current instance.
                            controlValue.value = ""

                            // A TreeView also has its helper reset to the empty value, and its
                            // dependents receive "".
                            if ((control as DapControl).controlType == "TreeView") {
                                TreeViewHelper().clear(controlValue.controlUid)
                                TreeViewHelper().setValue(valueWithTemplateAccounted("").toString());
                                setActionValueUpdateToActionControls(controlUids, "", controlValue, control)
                            }
                        }
                    }

                } else {
                    // Here we are in a repeater control

                    val sectionParent = getParentSection(controlUids)
                    // With no parent section nothing is written to the row, but dependent
                    // expressions are still checked afterwards.
                    if (sectionParent != null) {
                        val repeaterValueList = anyAsRepeaterValue(getDapControlValue(sectionParent.uid).value)


                        if (repeaterValueList.size > 0) {
                            // index must be below the number of rows. Only an empty list is
                            // checked, so an index past the last row throws.
                            val repeaterItemValue = repeaterValueList[index]

                            // check if current value is different from the new value, if we can find the control in the current repeater.
                            val controlValue = repeaterItemValue.values?.firstOrNull { it.controlUid == controlUids }

                            if (controlValue != null) {
                                val oldValueRawValue = controlValue.value

                                // In a row the whole incoming value is compared with the stored
                                // one up front. The branches below do not check for a change
                                // again.
                                if (subActionValue != oldValueRawValue) {
                                    if (subActionValue != null && (subActionValue !is ArrayList<*> || subActionValue.size != 0) && subActionValue.toString().length != 0) {

                                        if (controlValue.valueDataType == "DateTime") {
                                            if (subActionValue is String) {
                                                // if the control is a string then it is a expression then convert the string to Date type

                                                val scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                                // The row paths have no catch, so a date that fails
                                                // to parse throws out of this method.
                                                val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression


                                                val formatedDateTest = AppUtils.formatServerDate(compiledScannedExpression.toString())
                                                val java8UniversalDateFormatTest = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageManager.getInstance().locale)

                                                if (formatedDateTest != "") {
                                                    val dateTest = java8UniversalDateFormatTest.parse(formatedDateTest.toString())


                                                    setDapControlValueInRepeater(controlUids, controlValue.copy(value = dateTest),

                                                            repeaterValueList, index, sectionParent.uid)

                                                }
                                            } else {
                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = subActionValue),

                                                        repeaterValueList, index, sectionParent.uid)
                                            }
                                        } else if ((controlValue.valueDataType == "Integer" && subActionValue is String) && (control as DapControl).controlType == "Time") {


                                            var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                            val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression


                                            if (subActionValue is String) {
                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = TextValue(compiledScannedExpression.toString())),

                                                        repeaterValueList, index, sectionParent.uid)


                                            }
                                        } else if (((controlValue.valueDataType == "Integer" && isArray) || ((controlValue.valueDataType) == "Guid" && isArray)) && (control as DapControl).controlType == "TreeView") {

                                            val subActionList = subActionValue as ArrayList<*>
                                            // Same first-element-only comparison as for a TreeView
                                            // outside a repeater.
                                            val isEqual = controlValue.value is ArrayList<*> && (if ((controlValue.value as ArrayList<*>).size > 0) (controlValue.value as ArrayList<*>)[0].toString() else "") == (if (subActionList.size > 0) subActionList[0].toString() else "")
                                            if (!isEqual && subActionList.size > 0) {


                                                if (!setLookUpValue(control, valueWithTemplateAccounted(subActionValue), savedRecord)) {
                                                    TreeViewHelper().clear(controlValue.controlUid)
                                                    // The helper receives the row index after clearing
                                                    // and before the value is set.
                                                    TreeViewHelper().setIndex(index.toString())
                                                    TreeViewHelper().setValue(valueWithTemplateAccounted(subActionList[0]).toString())
                                                }
                                                setActionValueUpdateToRepeaterControls(controlUids, subActionValue, controlValue, repeaterValueList, index, sectionParent.uid, control)
                                            }
                                        } else if ((controlValue.valueDataType == "Integer" || controlValue.valueDataType == "Decimal") && (control as DapControl).controlType == "Numeric") {

                                            var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), sectionParent, index)

                                            // Strings are evaluated and rounded, TextValues are
                                            // only rounded, and any other value writes nothing.
                                            if (subActionValue is String) {

                                                val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression

                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = TextValue(checkRoundOffValue(compiledScannedExpression.toString(), control))),

                                                        repeaterValueList, index, sectionParent.uid)

                                            } else if (subActionValue is TextValue) {
                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = TextValue(checkRoundOffValue(subActionValue.toString(), control))),

                                                        repeaterValueList, index, sectionParent.uid)
                                            }
                                        } else {

                                            // Any other type is passed unchanged to
                                            // setActionValueUpdateToRepeaterControls.
                                            setActionValueUpdateToRepeaterControls(controlUids, subActionValue, controlValue, repeaterValueList, index, sectionParent.uid, control as DapControl)
                                        }
                                    } else {
                                        setDapControlValueInRepeater(controlUids, controlValue.copy(value = ""),

                                                repeaterValueList, index, sectionParent.uid)

                                        // updaet the value, in the current instance
                                        controlValue.value = ""


                                        if ((control as DapControl).controlType == "TreeView") {
                                            TreeViewHelper().clear(controlValue.controlUid)
                                            TreeViewHelper().setIndex(index.toString())
                                            TreeViewHelper().setValue(valueWithTemplateAccounted("").toString())
                                            setActionValueUpdateToRepeaterControls(controlUids, "", controlValue, repeaterValueList, index, sectionParent.uid, control)
                                        }
                                    }
                                }
                            }

                            // The row has no entry for this control yet, so one is built from the
                            // parent section's control definition. Only controls declared directly
                            // in that section are searched.
                            if (controlValue == null) {
                                // find if the current control Exists, and add in this control
                                val sectionControl = sectionParent.controls.filter {
                                    it.uid == controlUids
                                }

                                val currentControl = sectionControl.firstOrNull()

                                if (currentControl != null) {
                                    // Only null counts as empty here. An empty string or an empty
                                    // list falls through to the typed branches below.
                                    if (subActionValue == null) {
                                        setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = "", valueDataType = currentControl.dataType),

                                                repeaterValueList, index, sectionParent.uid)

                                    } else if (currentControl.dataType == "DateTime") {
                                        if (subActionValue is String) {


                                            var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                            val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression


                                            val formatedDateTest = AppUtils.formatServerDate(compiledScannedExpression.toString())
                                            val java8UniversalDateFormatTest = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageManager.getInstance().locale)

                                            if (formatedDateTest != "") {
                                                val dateTest = java8UniversalDateFormatTest.parse(formatedDateTest.toString())

                                                // An entry holding the control's default value is
                                                // appended in place to this row's values before the
                                                // setter runs with the computed date. The row
                                                // changed is the one passed to the setter.
                                                val existingrepeaterItemValues = (repeaterValueList[index]).values
                                                if (existingrepeaterItemValues != null) {
                                                    existingrepeaterItemValues += DapControlValue(controlUid = currentControl.uid, value = currentControl.defaultValue, valueDataType = currentControl.dataType)
                                                }

                                                setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = dateTest, valueDataType = currentControl.dataType), repeaterValueList, index, sectionParent.uid)
                                            }
                                        } else {
                                            setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = subActionValue, valueDataType = currentControl.dataType),

                                                    repeaterValueList, index, sectionParent.uid)
                                        }

                                    } else if ((currentControl.dataType == "Integer" && subActionValue is String) && (control as DapControl).controlType == "Time") {

                                        var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                        val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression

                                        if (subActionValue is String) {

                                            // Same default entry is appended to the row before the
                                            // computed time is written.
                                            val existingrepeaterItemValues = (repeaterValueList[index]).values
                                            if (existingrepeaterItemValues != null) {
                                                existingrepeaterItemValues += DapControlValue(controlUid = currentControl.uid, value = currentControl.defaultValue, valueDataType = currentControl.dataType)
                                            }
                                            setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = TextValue(compiledScannedExpression.toString()), valueDataType = currentControl.dataType), repeaterValueList, index, sectionParent.uid)

                                        }

                                    } else if (((currentControl.dataType == "Integer" && subActionValue is ArrayList<*>) || ((currentControl.dataType) == "Guid" && subActionValue is ArrayList<*>)) && (control as DapControl).controlType == "TreeView") {

                                        // When the lookup fails, the first list element is read
                                        // with no size check, so an empty list throws here.
                                        if (!setLookUpValue(control, valueWithTemplateAccounted(subActionValue), savedRecord)) {
                                            TreeViewHelper().clear(currentControl.uid)
                                            TreeViewHelper().setIndex(index.toString())
                                            TreeViewHelper().setValue(valueWithTemplateAccounted((subActionValue as ArrayList<*>)[0]).toString())
                                        }

                                        // This variant receives the control definition rather than
                                        // a stored value, since the row holds none for this
                                        // control.
                                        setActionValueUpdateToRepeaterControlIfValueIsNull(controlUids, subActionValue, currentControl, repeaterValueList, index, sectionParent.uid, control)


                                    } else if ((currentControl.dataType == "Integer" || currentControl.dataType == "Decimal") && (control as DapControl).controlType == "Numeric") {

                                        var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), sectionParent, index)

                                        if (subActionValue is String) {
                                            val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression

                                            // Same default entry is appended to the row before the
                                            // rounded number is written.
                                            val existingrepeaterItemValues = (repeaterValueList[index]).values
                                            if (existingrepeaterItemValues != null) {
                                                existingrepeaterItemValues += DapControlValue(controlUid = currentControl.uid, value = currentControl.defaultValue, valueDataType = currentControl.dataType)
                                            }


                                            setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = TextValue(checkRoundOffValue(compiledScannedExpression.toString(), control)), valueDataType = currentControl.dataType), repeaterValueList, index, sectionParent.uid)

                                        }

                                    } else {

                                        setActionValueUpdateToRepeaterControlIfValueIsNull(controlUids, subActionValue, currentControl, repeaterValueList, index, sectionParent.uid, control as DapControl)
                                    }
                                }
                            }
                        }
                    }
                }

                // check if there are controls that are affected by this
                checkifvaluechangedControlhasExp((control as DapControl), index)

            }

        // Returns true whether or not anything was written, including when the uid is not a
        // DapControl or has no parent section, so callers cannot tell from it whether a value
        // changed.
        return true
    }
}
