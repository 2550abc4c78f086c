package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.udojava.evalex.Expression
import expressions.ExpressionHelper
import app.extensions.formatYear
import app.util.AppUtils
import java.math.BigDecimal
import java.util.Date

class FormDataWithContent : KoinComponent {

    private fun setDefaultValuesForNumericControls(expressionn: String, control: DapControl, content: DapFormContent, controlValues: ArrayList<DapControlValue>, value: Any?, section: DapSection, refresh: Boolean, subsectionCounter: Int?) {

        val occurencesofIdentifier = findOccurencesofIdentifierintheExpressionexp(expressionn, "@@")

        // Expressions with at most one formula marker are resolved here, the rest go through the complex expression path
        if (occurencesofIdentifier == 0 || occurencesofIdentifier == 1) {
            var exp = AppUtils.stripParentheses(expressionn)
            section.controls.forEach { cont ->


                if (exp.contains(cont.uid)) {
                    // Repeater sections read the value from this record's controlValues. Other
                    // sections read the form-level control value.
                    val valueee = if (section.dataType == "Repeater") {

                        val repeaterValue = getDapControlValueFromRepeaterRecord(cont.uid, controlValues)

                        repeaterValue?.value
                    } else {
                        getDapControlValue(cont.uid).value
                    }

                    if (valueee != "") {
                        // A null value is not equal to "", so "" + null writes the text "null"
                        // into the expression. For example, "##a1+##b2" with a1 = 3 and b2 null
                        // becomes "3+null", which the Fx checks on "null" then refuse to store. An
                        // empty value leaves its "##uid" token in place.
                        exp = exp.replace("##" + cont.uid, "" + valueee)
                    }


                }


            }


            if ("${control.properties.inputType.value}" == "Default") {

                if (!"${control.properties.defaultValue.value}".contains("@Eval") && !"${control.properties.defaultValue.value}".contains("#")) {
                    if (ExpressionHelper.isFormula("${control.properties.defaultValue.value}")) {
                        var modexp = exp

                        // "##" tokens left after substitution belong to controls outside this
                        // section or with empty values. They are expanded across the whole form
                        // content.
                        if (findOccurencesofIdentifierintheExpressionexp(modexp, "##") > 0) {
                            modexp = ExpressionHelper.expandIdentifiers(
                                content,
                                this,
                                exp,
                                section,
                                subsectionCounter
                            )

                        }
                        if (modexp.contains("@@")) {
                            modexp = ExpressionHelper.stripFormulaMarkers(modexp)
                        }

                        // An empty result leaves the control's current value untouched.
                        if (modexp != "") {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                modexp,
                                section,
                                controlValues,
                                refresh
                            )
                        }

                    } else if ("${control.properties.defaultValue.value}".startsWith("#")) {
                        val ans = getDapControlValue(exp.replace("##", ""))
                        var anss: Any? = null
                        if (ans?.value != null && "${ans.value}".length > 0) {
                            if ("${ans.value}".contains("@@Eval")) {
                                val v = "${ans.value}".replace("@@Eval", "").replace(" ", "")
                                try {
                                    if (v.contains("#") || v.contains("@")){
                                        anss = "${ans.value}"
                                    } else{
                                        val expressionValue: BigDecimal = Expression(v).eval()
                                        anss = removeZerosAfterDecimal(expressionValue.toDouble())
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    anss = Unit
                                }
                            } else {
                                anss = "${ans.value}"
                            }
                        } else {
                            anss = ""
                        }
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            anss,
                            section,
                            controlValues,
                            refresh
                        )
                    } else if ("${control.properties.defaultValue.value}".startsWith("@@Year")) {
                        val ans = AppUtils.resolveDateTag(exp)!!
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            ans,
                            section,
                            controlValues,
                            refresh
                        )

                    } else if ("${control.properties.defaultValue.value}".startsWith("@@DateDiff") || "${control.properties.defaultValue.value}".startsWith("@@TimeDiff")) {
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            getDatedifferenceValuesBasedOnControls(
                                exp,
                                content,
                                section,
                                controlValues
                            ),
                            section,
                            controlValues,
                            refresh
                        )

                    } else {
                        // This fallback stores the caller's value and always refreshes, whatever
                        // refresh was passed.
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            value,
                            section,
                            controlValues,
                            true
                        )
                    }


                } else {
                    val returnVallue = getExpressionfromDefaultValue(
                        exp,
                        control,
                        content,
                        controlValues,
                        section
                    )

                    // Empty results are not written, so the previous value stays.
                    if (returnVallue != "") {
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            returnVallue,
                            section,
                            controlValues,
                            refresh
                        )
                    }

                }
            } else if ("${control.properties.inputType.value}" == "Fx") {
                // Defaults with "@@Eval", or with "#" while the expression carries "@@Eval", skip
                // the local branches and go through getExpressionfromDefaultValue.
                if (!"${control.properties.defaultValue.value}".contains("@@Eval") && !( "${control.properties.defaultValue.value}".contains("#") && expressionn.contains("@@Eval") )) {
                    if (ExpressionHelper.isFormula(exp)) {

                        val mod_exp = ExpressionHelper.stripFormulaMarkers(exp)
                        if (mod_exp != "") {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                mod_exp,
                                section,
                                controlValues,
                                refresh
                            )
                        }


                    } else if ("${control.properties.defaultValue.value}".startsWith("#")) {


                        var ttl: String = ""

                        val mod_exp = exp.replace("##", "")
                        val aa = getDapControlValue(mod_exp)
                        // Becomes "null" text when the control is not found or its value is null.
                        val ans: String = "${aa?.value}"
                        if ("${aa?.value}".contains("@@Eval")) {
                            // "@@Eval" and spaces are stripped before evaluation. Text that still
                            // holds "#" or "@" references is kept as it is rather than evaluated.
                            // Otherwise Expression evaluates it to a BigDecimal, which goes through
                            // removeZerosAfterDecimal as a Double.
                            val v = "${aa?.value}".replace("@@Eval", "").replace(" ", "")

                            try {
                                if (v.contains("#") || v.contains("@")){
                                    ttl = ans
                                } else {
                                    val expressionValue: BigDecimal = Expression(v).eval()
                                    ttl = removeZerosAfterDecimal(expressionValue.toDouble())
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failed evaluation falls back to the raw stored text.
                                ttl = ans
                            }

                        } else {
                            ttl = ans
                        }

                        // The lookup gives "null" text when no value is found under mod_exp, which
                        // happens when the uid was already replaced by its value above. mod_exp
                        // itself is then written, unless it is "null" or holds both "#" and
                        // "@@Eval".
                        if (ttl == "null" && mod_exp != "null" && (!mod_exp.contains("#") || !mod_exp.contains("@@Eval"))) {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                mod_exp,
                                section,
                                controlValues,
                                refresh
                            )
                        } else if (ttl != "null") {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                ttl,
                                section,
                                controlValues,
                                refresh
                            )
                        }


                    } else if ("${control.properties.defaultValue.value}".startsWith("@@Year")) {
                        // Fx reads the date text out of the expression before resolving it. The !!
                        // throws if resolveDateTag returns null.
                        val ans = AppUtils.resolveDateTag(dateinStringfromDefaultValue(exp))!!
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            ans,
                            section,
                            controlValues,
                            refresh
                        )

                    } else if ("${control.properties.defaultValue.value}".startsWith("@@DateDiff") || "${control.properties.defaultValue.value}".startsWith("@@TimeDiff")) {

                        // Skipped while any referenced control resolved to null, so a date
                        // difference is never computed from "null" text.
                        if (!exp.contains("null")) {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                getDatedifferenceValuesBasedOnControls(
                                    exp,
                                    content,
                                    section,
                                    controlValues
                                ),
                                section,
                                controlValues,
                                refresh
                            )

                        }


                    } else if ("${control.properties.defaultValue.value}".startsWith("@@CurrentYear")) {


                        // Uses the device's current date and ignores the expression.
                        val year = formatYear(Date())
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            year,
                            section,
                            controlValues,
                            refresh
                        )


                    } else {

                        // Same null guard: a raw expression with an unresolved null reference is
                        // not stored.
                        if (!exp.contains("null")) {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                exp,
                                section,
                                controlValues,
                                refresh
                            )
                        }


                    }


                } else {
                    val returnVallue = getExpressionfromDefaultValue(
                        exp,
                        control,
                        content,
                        controlValues,
                        section
                    )

                    if (returnVallue != "") {
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            returnVallue,
                            section,
                            controlValues,
                            refresh
                        )
                    }


                }
            } else {

                // Any input type other than Default or Fx clears the control to "".
                setControlValuesBasedonSectionOrRepeater(control, "", section, controlValues, refresh)
            }
        } else {

            // A null subsectionCounter is passed on as 0.
            if (subsectionCounter == null) {
                getExpressionfromControlValuesforComplexExpression(
                    expressionn,
                    "onDefaultEventFired",
                    control,
                    content,
                    controlValues,
                    value,
                    section,
                    0,
                    refresh
                )
            } else {
                getExpressionfromControlValuesforComplexExpression(
                    expressionn,
                    "onDefaultEventFired",
                    control,
                    content,
                    controlValues,
                    value,
                    section,
                    subsectionCounter,
                    refresh
                )
            }
        }
        // Runs after every branch, even when no value was written, so that actions and dependent
        // controls are re-evaluated.
        checkActions()
        checkifControlIdisAvailableInOtherControlIds(
            control,
            content,
            controlValues,
            value,
            subsectionCounter,
            refresh
        )
    }

}
