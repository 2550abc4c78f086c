package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.google.gson.internal.LazilyParsedNumber as TextValue
import app.extensions.startOfDay
import app.util.AppUtils
import app.util.TimeValue
import Z3.FormulaHelpers
import logging.Logger
import com.udojava.evalex.Expression
import app.core.LanguageManager
import java.math.BigDecimal
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Pairs form values (data) with the form's sections and controls (content). Formula evaluation
 * reads controls from content.
 */
data class FormDataWithContent(
    var data: DapFormData? =  null,
    val content: DapFormContent? =  null
): KoinComponent {




    /**
     * When true, formulas do not overwrite "Default" input controls in plain sections, while "Fx"
     * controls are still recomputed. Repeater sections hand the flag to
     * setFormulaValuesforRepeaterControls instead of checking it here.
     */
    var savedRecord: Boolean = false




    /**
     * Evaluates the formula [expStr] and stores the result in [control]; for repeater
     * sections the result goes to the row at [rowIndex].
     */
    fun setupValueBasedonFormula(
        expStr: String,
        control: DapControl,
        dapSection: DapSection,
        rowIndex: Int?
    ) {
        var expression = expStr
        var repeaterFlag = false
        var repeaterRowIndex = 0
        // A null rowIndex means the control is not in a repeater. Row 0 is then passed on with
        // repeaterFlag false.
        if (rowIndex != null) {
            repeaterFlag = true
            repeaterRowIndex = rowIndex
        }
        // removePrefix drops only one leading space, and any further ones stay.
        if (expression.startsWith(" ")) {
            expression = expression.removePrefix(" ")
        }
        val expressionString = expression
        val iOccurrence = findOccurencesofIdentifierintheExpressionexp(expressionString, "@@")
        // Zero or one "@@" is handled inline as a single expression. More go to
        // getExpressionfromControlValuesforComplexExpression at the end.
        if (iOccurrence == 0 || iOccurrence == 1) {
            // expression containing a single statement
            var resultata = AppUtils.stripParentheses(expressionString)
            if (resultata.contains("##") || resultata.contains("@@")) {
                content?.sections?.forEach { childsection ->
                    childsection.controls.forEach { childcontrol ->
                        if (resultata.contains(childcontrol.uid)) {
                            // Repeater values come from the row at repeaterRowIndex. That row must
                            // exist and hold a DapRepeaterValue whenever the repeater has rows. An
                            // empty repeater yields no value.
                            val childcontrolValue = if (childsection.dataType == "Repeater") {
                                val list = anyAsRepeaterValue(getDapControlValue(childsection.uid).value)
                                if (list.size > 0){
                                    val repeater = list.get(repeaterRowIndex) as DapRepeaterValue
                                    repeater.values?.let {
                                        getDapControlValueFromRepeaterRecord(childcontrol.uid, it)
                                    }
                                } else{
                                    null
                                }
                            } else {
                                getDapControlValue(childcontrol.uid)
                            }
                            // A missing value becomes the text "null" here, not "", so it is
                            // substituted like any other value. Only a value whose text is empty
                            // takes the else branch.
                            val childValue = childcontrolValue?.value.toString()
                            if (childValue != "") {
                                resultata = resultata.replace("##" + childcontrol.uid, childValue)
                                // Once no placeholder is left, the value stored is childValue, the
                                // value of the last control substituted, not the substituted
                                // expression. For "##A" with A = 5, the target receives 5 after
                                // checkRoundOffValue.
                                if (!resultata.contains("##") && !resultata.contains("@@")) {

                                    if (dapSection.dataType == "Section") {
                                        if (control.properties.inputType.value.toString() == "Default") {
                                            if (!savedRecord) {
                                                setupValuesBaseonResultfortheControl(
                                                    checkRoundOffValue(
                                                        childValue,
                                                        control
                                                    ), control, childcontrol
                                                )
                                            }
                                        } else {
                                            setupValuesBaseonResultfortheControl(
                                                checkRoundOffValue(childValue, control),
                                                control,
                                                childcontrol
                                            )
                                        }
                                    } else if (dapSection.dataType == "Repeater") {
                                        setFormulaValuesforRepeaterControls(
                                            dapSection,
                                            control,
                                            childValue,
                                            savedRecord,
                                            repeaterRowIndex,
                                            repeaterFlag
                                        )
                                    }


                                }
                                Logger.debug("Exp Version : $resultata")
                            } else {
                                // An empty value is stored as "" without round-off. "Default"
                                // controls in plain sections are skipped when savedRecord is true.
                                if (control.properties.inputType.value.toString() == "Default") {
                                    if (dapSection.dataType == "Section") {
                                        if (!savedRecord) {
                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(control.uid, childValue, control.dataType)
                                            )
                                        }
                                    } else {
                                        setFormulaValuesforRepeaterControls(
                                            dapSection,
                                            control,
                                            childValue,
                                            savedRecord,
                                            repeaterRowIndex,
                                            repeaterFlag
                                        )
                                    }
                                } else {
                                    if (dapSection.dataType == "Section") {
                                        setDapControlValue(
                                            control.uid,
                                            DapControlValue(control.uid, childValue, control.dataType)
                                        )
                                    } else {
                                        setFormulaValuesforRepeaterControls(
                                            dapSection,
                                            control,
                                            childValue,
                                            savedRecord,
                                            repeaterRowIndex,
                                            repeaterFlag
                                        )
                                    }
                                }
                            }

                        }
                    }

                }
                if (resultata.contains("@@Eval")) {


                    // This count shadows the outer one and counts the "##" placeholders still left
                    // after the first substitution pass.
                    val iOccurrence =
                        findOccurencesofIdentifierintheExpressionexp(resultata, "##")
                    if (iOccurrence >= 0) {
                        var evalResult = ""
                        // The loop runs that count plus one times, repeating substitution and
                        // evaluation on each pass. resultata keeps its replacements between
                        // passes. evalResult is declared outside the loop, so a pass that cannot
                        // evaluate stores the previous pass's result again, or "" on the first
                        // pass.
                        for (i in 0..iOccurrence) {
                            content?.sections?.forEach { childsection ->
                                childsection.controls.forEach { childcontrol ->
                                    if (resultata.contains(childcontrol.uid)) {
                                        val valuesss =
                                            if (dapSection.dataType == "Repeater") {
                                                // Unlike the first pass, the choice here follows the
                                                // target's section type (dapSection), while the row
                                                // list is still read from childsection.
                                                val list = anyAsRepeaterValue(
                                                    getDapControlValue(childsection.uid).value
                                                )
                                                if (list.size > 0){
                                                    val repeater = list.get(repeaterRowIndex) as DapRepeaterValue
                                                    repeater.values?.let {
                                                        getDapControlValueFromRepeaterRecord(childcontrol.uid, it)
                                                    }
                                                }else{
                                                    null
                                                }
                                            } else {
                                                getDapControlValue(childcontrol.uid)
                                            }


                                        val childValue = valuesss?.value.toString()
                                        // An empty input, or one holding its own "@@Eval" text,
                                        // clears the target directly, whatever its section type or
                                        // savedRecord. Its placeholder stays in the expression, so
                                        // the evaluation below is skipped on this pass.
                                        if (childValue != "" && !childValue.contains("@@Eval")) {

                                            resultata = resultata.replace("##" + childcontrol.uid, childValue)
                                            Logger.debug("Exp Version : $resultata")
                                        } else {

                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(control.uid, "", control.dataType)
                                            )
                                        }
                                    }
                                }

                            }

                            try {
                                resultata = resultata.replace("@@Eval", "")
                                resultata = resultata.replace(" ", "")
                                // Evaluation runs only when no "#", "@" or "null" text remains, so
                                // an unresolved or missing input leaves evalResult unchanged
                                // rather than failing. Parentheses are dropped only after this
                                // check. For example, after substitution "@@Eval(2 + 3)" becomes
                                // "(2+3)", then "2+3", which evaluates to 5.
                                if (!resultata.contains("#") && !resultata.contains("@") && !resultata.contains("null")) {
                                    resultata = resultata.replace("(", "")
                                    resultata = resultata.replace(")", "")
                                    val decimal: BigDecimal = Expression(resultata).eval()

                                    evalResult = removeZerosAfterDecimal(decimal.toDouble()).toString()

                                }

                                // In plain sections only "Default" and "Fx" input types are
                                // written. Numeric targets are rounded and wrapped in TextValue,
                                // others get the raw text.
                                if (dapSection.dataType == "Section") {
                                    if (control.properties.inputType.value.toString() == "Default") {
                                        if (!savedRecord) {
                                            if (control.controlType == "Numeric") {
                                                setDapControlValue(
                                                    control.uid,
                                                    DapControlValue(
                                                        control.uid,
                                                        TextValue(checkRoundOffValue(evalResult, control)),
                                                        control.dataType
                                                    )
                                                )
                                            } else {
                                                setDapControlValue(
                                                    control.uid,
                                                    DapControlValue(
                                                        control.uid,
                                                        evalResult,
                                                        control.dataType
                                                    )
                                                )
                                            }

                                        }
                                    } else if (control.properties.inputType.value.toString() == "Fx") {
                                        if (control.controlType == "Numeric") {
                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(
                                                    control.uid,
                                                    TextValue(checkRoundOffValue(evalResult, control)),
                                                    control.dataType
                                                )
                                            )
                                        } else {
                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(
                                                    control.uid,
                                                    evalResult,
                                                    control.dataType
                                                )
                                            )
                                        }
                                    }
                                } else if (dapSection.dataType == "Repeater") {
                                    setFormulaValuesforRepeaterControls(
                                        dapSection,
                                        control,
                                        evalResult,
                                        savedRecord,
                                        repeaterRowIndex,
                                        repeaterFlag
                                    )
                                }

                            } catch (exc: Exception) {
                                // A failure in evaluation or storing is printed, and the next pass
                                // still runs.
                                exc.printStackTrace()
                            }

                            Logger.debug("Result  : $evalResult")

                        }
                    }
                } else if (resultata.contains("@@Avg") || resultata.contains("@@Max") || resultata.contains("@@Min") || resultata.contains(
                        "@@Sum"
                    )
                ) {

                    // Identifiers are resolved only when "##" placeholders remain. An expression
                    // of literals alone goes straight to computeAggregate.
                    val resultString =
                        if (findOccurencesofIdentifierintheExpressionexp(
                                resultata,
                                "##"
                            ) > 0
                        ) FormulaHelpers.resolveIdentifiers(
                            content,
                            this,
                            resultata,
                            dapSection,
                            repeaterRowIndex
                        ) else resultata
                    val res = FormulaHelpers.computeAggregate(resultString)
                    if (dapSection.dataType == "Section") {
                        if (control.properties.inputType.value.toString() == "Default") {
                            if (!savedRecord) {
                                if (control.controlType == "Numeric") {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, TextValue(checkRoundOffValue(res, control)), control.dataType)
                                    )
                                } else {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, res, control.dataType)
                                    )
                                }
                            }
                        } else if (control.properties.inputType.value.toString() == "Fx") {
                            if (control.controlType == "Numeric") {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, TextValue(checkRoundOffValue(res, control)), control.dataType)
                                )
                            } else {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, res, control.dataType)
                                )
                            }
                        }
                    } else if (dapSection.dataType == "Repeater") {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            res,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }

                } else if (resultata.contains("@@DateDiff") || control.properties.defaultValue.value.toString()
                        .startsWith("@@TimeDiff")
                ) {
                    // This branch is also taken when the control's default value starts with
                    // "@@TimeDiff", even if the expression does not name it. data must be non-null
                    // here, or !! throws.
                    val values = getDatedifferenceValuesBasedOnControls(
                        resultata,
                        content,
                        dapSection,
                        data!!.values
                    )

                    if (dapSection.dataType == "Section") {
                        // Unlike the other branches, inputType.value is asserted non-null here, so
                        // a null input type throws instead of counting as not "Default".
                        if (control.properties.inputType.value!!.equals("Default")) {
                            if (!savedRecord) {
                                setDapControlValue(control.uid, DapControlValue(control.uid, values.toString(), control.dataType))
                            }
                        } else {
                            setDapControlValue(
                                control.uid,
                                DapControlValue(control.uid, values.toString(), control.dataType)
                            )
                        }


                    } else if (dapSection.dataType == "Repeater") {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            values,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }



                } else if (resultata.contains("@@DateAdd")) {
                    val values = getDatedifferenceValuesBasedOnControls(
                        resultata,
                        content,
                        dapSection,
                        data!!.values
                    )

                    if (values != "") {
                        val sdf: DateFormat = DateFormat.getDateInstance(
                            DateFormat.MEDIUM,
                            LanguageManager.getInstance().getLocale()
                        )
                        // The result must be in the app locale's MEDIUM date format. Any other
                        // text makes parse throw, and that is not caught here. TextBox targets get
                        // the text, other control types the parsed Date.
                        val dateObject: Date = sdf.parse(values.toString())
                        if (dapSection.dataType == "Section") {
                            if (control.properties.inputType.value.toString() == "Default") {
                                if (!savedRecord) {
                                    if (control.controlType == "TextBox") {
                                        setDapControlValue(
                                            control.uid,
                                            DapControlValue(control.uid, values, control.dataType)
                                        )
                                    } else {
                                        setDapControlValue(
                                            control.uid,
                                            DapControlValue(control.uid, dateObject, control.dataType)
                                        )
                                    }
                                }
                            } else {
                                if (control.controlType == "TextBox") {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, values, control.dataType)
                                    )
                                } else {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, dateObject, control.dataType)
                                    )
                                }
                            }
                        } else if (dapSection.dataType == "Repeater") {
                            if (control.controlType == "TextBox") {
                                setFormulaValuesforRepeaterControls(
                                    dapSection,
                                    control,
                                    values,
                                    savedRecord,
                                    repeaterRowIndex,
                                    repeaterFlag
                                )
                            } else {
                                setFormulaValuesforRepeaterControls(
                                    dapSection,
                                    control,
                                    dateObject,
                                    savedRecord,
                                    repeaterRowIndex,
                                    repeaterFlag
                                )
                            }
                        }


                    } else {

                        // An empty result is stored as "" directly, whatever the section type or
                        // savedRecord.
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, values, control.dataType)
                        )
                    }

                } else if (resultata.contains("@@TimeAdd")) {
                    val values = getDatedifferenceValuesBasedOnControls(
                        resultata,
                        content,
                        dapSection,
                        data!!.values
                    )
                    if (values != "") {

                        var timeStr: Any = TextValue(values.toString())
                        if (control.controlType == "TextBox") {
                            // TextBox targets read the result as whole seconds and format it with
                            // TimeValue. Non-integer text makes toInt throw. Other control types
                            // store the TextValue unchanged.
                            val seconds =  timeStr.toString().toInt()
                            timeStr = TimeValue(seconds).format()
                        }




                        if (dapSection.dataType == "Section") {
                            if (control.properties.inputType.value.toString() == "Default") {
                                if (!savedRecord) {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, timeStr, control.dataType)
                                    )
                                }
                            } else {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, timeStr, control.dataType)
                                )
                            }


                        } else if (dapSection.dataType == "Repeater") {
                            setFormulaValuesforRepeaterControls(
                                dapSection,
                                control,
                                timeStr,
                                savedRecord,
                                repeaterRowIndex,
                                repeaterFlag
                            )
                        }


                    } else {
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, "", control.dataType)
                        )
                    }
                } else if (resultata.contains("@@DayOfTheWeek") || resultata.contains("@@DayOfTheMonth") || resultata.contains("@@DayOfTheYear") || resultata.contains(
                        "@@Year"
                    ) || resultata.contains("@@Month") || resultata.contains("@@WeekOfTheYear")
                ) {
                    // Only the text between the first "(" and the first ")" is taken as the
                    // control uid, with "##" stripped. For example, "@@Year(##abc)" looks up
                    // "abc". It is replaced only when that value is a Date, using Date.toString.
                    // Because this test comes first, "@@CurrentDate" and "@@CreatedDate" are not
                    // expanded when any "#" is present.
                    if (resultata.contains("#")) {
                        val index = resultata.indexOf("(", 0)
                        val lastIndex = resultata.indexOf(")", 0)
                        val replacingExpression =
                            resultata.substring(index + 1, lastIndex)
                        val replacingControl = replacingExpression.replace("##", "").replace("(", "").replace(")", "")
                        val replacingControlValue = getDapControlValue(replacingControl)
                        if (replacingControlValue.value is Date) {
                            resultata = resultata.replace(replacingExpression, "${replacingControlValue.value}")

                        }

                    } else if (resultata.contains("@@CurrentDate")) {
                        val res = Date().startOfDay()
                        resultata = resultata.replace("@@CurrentDate", res.toString())



                    }else if (resultata.contains("@@CreatedDate")) {
                        // A null createdDate is inserted as the text "null".
                        resultata =  resultata.replace("@@CreatedDate", "${data?.createdDate}")

                    }
                    val res = AppUtils.resolveDateTag(resultata)


                    if (dapSection.dataType == "Section") {
                        if (control.properties.inputType.value.toString() == "Default") {
                            if (!savedRecord) {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, res, control.dataType)
                                )
                            }
                        } else {
                            setDapControlValue(
                                control.uid,
                                DapControlValue(control.uid, res, control.dataType)
                            )
                        }


                    } else if (dapSection.dataType == "Repeater") {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            res!!,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }
                }
            } else if (control.controlType == "Numeric" || control.controlType == "TextBox") {
                if (dapSection.dataType != "Repeater") {
                    // The prefix test also matches longer tags such as "@@DateAdd" and
                    // "@@DateDiff".
                    if (control.properties.defaultValue.value.toString()
                            .startsWith("@@Date") && !resultata.isNullOrEmpty()
                    ) {

                        setDapControlValue(
                            control.uid,
                            DapControlValue(
                                control.uid,
                                FormulaHelpers.parseDateString(resultata),
                                control.dataType
                            )
                        )


                    } else if (control.properties.defaultValue.value.toString()
                            .startsWith("@@Time") && !resultata.isNullOrEmpty()
                    ) {
                        // The literal must be a whole number of seconds. Other text makes toInt
                        // throw.
                        val seconds = resultata.toInt()
                        val timeStr = TimeValue(seconds).format()

                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, timeStr, control.dataType)
                        )
                    } else {


                        setDapControlValue(
                            control.uid,
                            DapControlValue(
                                control.uid,
                                checkRoundOffValue(resultata, control),
                                control.dataType
                            )
                        )
                    }
                } else {

                    setFormulaValuesforRepeaterControls(
                        dapSection,
                        control,
                        resultata,
                        savedRecord,
                        repeaterRowIndex,
                        repeaterFlag
                    )
                }

            } else if (control.controlType == "Date") {
                if (!resultata.isNullOrEmpty() && !resultata.contains("null")) {
                    val date: String = AppUtils.convertGMTDatetoDefaultDate(resultata.toString())
                    val sdf: DateFormat = DateFormat.getDateInstance(
                        DateFormat.MEDIUM,
                        LanguageManager.getInstance().getLocale()
                    )
                    // The text is converted from GMT and then read in the app locale's MEDIUM
                    // format, and parse throws on a mismatch. Plain sections store the start of
                    // that day, repeaters the parsed Date as is.
                    val dateObject = sdf.parse(date)

                    if (dapSection.dataType != "Repeater") {
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, dateObject!!.startOfDay(), control.dataType)
                        )
                    } else {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            dateObject!!,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }
                }
            } else if (control.controlType == "Time") {
                // Empty text, or text containing "null", leaves the target untouched.
                if (!resultata.isNullOrEmpty() && !resultata.contains("null")) {
                    if (dapSection.dataType != "Repeater") {
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, TextValue(resultata), control.dataType)
                        )
                    } else {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            TextValue(resultata),
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }
                }
            }
        } else {
            // content must be non-null here, or !! throws.
            getExpressionfromControlValuesforComplexExpression(
                expressionString,
                "onControlEventFired",
                control,
                content!!,
                ArrayList(),
                "",
                dapSection,
                repeaterRowIndex
            )
        }
        // Runs after every path, including those that stored nothing.
        checkifvaluechangedControlhasExp(control, repeaterRowIndex)

    }





}
