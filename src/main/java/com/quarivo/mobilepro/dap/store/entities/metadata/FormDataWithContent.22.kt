package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.extensions.startOfDay
import app.util.AppUtils
import com.google.gson.internal.LazilyParsedNumber as TextValue
import java.util.Date

/**
 * Pairs a form's layout (content) with its entered values (data). validate() checks the data
 * against the rules set on each section and control.
 */
class FormDataWithContent(
        val content: DapFormContent? = null,
        var data: DapFormData? = null,
        var afterSave: Boolean = false,
        var isDuplicateCheck: Boolean = false) : KoinComponent {

    private var individualProperties: MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>>? = null
    /**
     * Regex.matches needs the whole value to match the pattern; matching just part of it fails.
     */
    private val emailPattern: Regex
    private val phonePattern: Regex
    private val urlPattern: Regex
    /**
     * Holds the result of the most recent validate() call. It is the same list that call returned.
     */
    private var validationErrors = arrayListOf<ValidationError>()

    /**
     * Prints only the four constructor properties. The patterns, the property overrides and the
     * last errors are left out.
     */
    override fun toString(): String =
        "FormDataWithContent(content=$content, data=$data, afterSave=$afterSave, isDuplicateCheck=$isDuplicateCheck)"

    /**
     * Returns one error per failed rule, and an empty list when everything passes. Each error
     * names a control uid (or a section uid for Files). Errors from repeater records also carry
     * the section uid and record index.
     */
    fun validate(): ArrayList<ValidationError> {
        // The same list instance is cleared and refilled on every call and is also what gets
        // returned, so a list a caller kept from an earlier call is emptied and overwritten by the
        // next validate().
        validationErrors.clear()
        // If content or its sections are null, nothing is checked and the returned list is empty.
        content?.sections?.forEach { section ->
            if (getIndividualProperties(section.uid).visible) {
                // Repeater sections take the else branch, which checks each record on its own.
                if (!(section.dataType == "Repeater")) {

                    section.controls.forEach { control ->
                        val controlProperties = getIndividualProperties(control.uid)

                        if (controlProperties.visible && controlProperties.required &&
                            control.controlType != "Label") {
                            // Toggle controls never report "This Field Is Required", even when
                            // required and visible. Label controls are left out one line above.
                            if (!(this.valueIsPresent(control)) && control.controlType != "Toggle") {
                                // For "Files" controls, the error is filed under the section uid
                                // instead of the control uid.
                                validationErrors.add(ValidationError(
                                    if(control.dataType  == "Files") section.uid else control.uid,
                                    null,
                                    null,
                                    getLabels().translate("This Field Is Required")
                                ))
                            }
                        }
                        // A missing minimumSelections counts as 0, which means there is no
                        // minimum.
                        val minimumSelectionsLength = control.properties.minimumSelections.value ?: 0
                        // Segmented min selection criteria
                        if (controlProperties.visible) {
                            // The when is used as a statement, so the "" in the else branch is
                            // thrown away.
                            when (control.dataType.toUpperCase()) {
                                "GUID" -> if (control.controlType == "Segmented" && !(controlProperties.required) && minimumSelectionsLength > 0 && !this.valueIsPresent(control)) {
                                        validationErrors.add(ValidationError(
                                            control.uid,
                                            null,
                                            null,
                                            getLabels().translate("This Field Is Required")
                                        ))
                                    }
                                else -> ""
                            }
                        }

                        if (controlProperties.visible) {
                            when (control.dataType.toUpperCase()) {
                                "STRING" -> {
                                    val dapControlValueString =
                                        this.getDapControlValue(control.uid).value as? String
                                    // The format is upper-cased before comparison, so "Email" and
                                    // "EMAIL" go to the same branch.
                                    val controlFormatString = control.properties.controlFormat.value?.toUpperCase()

                                    when (controlFormatString) {
                                        "EMAIL" -> {
                                            val dapControlValueEmail =
                                                this.getDapControlValue(control.uid).value as? String
                                            // A value that is not a String turns into null through
                                            // as?, so it skips the format check just like a blank
                                            // one. Only the required check covers empty values.
                                            if (!dapControlValueEmail.isNullOrBlank() && !emailPattern.matches(dapControlValueEmail)) {
                                                validationErrors.add(ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    getLabels().translate("Email address is incorrect data format.")
                                                ))
                                            }
                                        }

                                        "PHONENUMBER" -> {
                                            if (!dapControlValueString.isNullOrBlank() && !phonePattern.matches(dapControlValueString)) {
                                                validationErrors.add(ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    getLabels().translate("Phone number is incorrect data format.")
                                                ))
                                            }
                                        }

                                        "URL" -> {
                                            val dapControlValueUrl =
                                                this.getDapControlValue(control.uid).value as? String
                                            if (!dapControlValueUrl.isNullOrBlank() && !urlPattern.matches(dapControlValueUrl)) {
                                                validationErrors.add(ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    getLabels().translate("URL is incorrect data format.")
                                                ))
                                            }
                                        }

                                        else -> {}
                                    }
                                }
                                "DATETIME" -> {
                                    if(control.controlType == "Date") {
                                        // A null or "" result from
                                        // changeControlMinMaxValuesifApplicable means there is no
                                        // bound on that side.
                                        val minList = changeControlMinMaxValuesifApplicable(
                                            control,
                                            control.properties.minValue.value
                                        )
                                        val maxList = changeControlMinMaxValuesifApplicable(
                                            control,
                                            control.properties.maxValue.value
                                        )
                                        val value = this.getDapControlValue(control.uid).value
                                        // "" means no date has been set. A null value also gets
                                        // past this test, but then valueAsDate is null and both
                                        // bound checks are skipped.
                                        if (value != "") {
                                            try {
                                                // A value that is not a Date skips both bound
                                                // checks.
                                                val valueAsDate: Date? = value as? Date

                                                if (minList != null && minList != "") {
                                                    if (valueAsDate != null) {
                                                        val minAsDate = AppUtils.formatServerDate(minList.toString())
                                                        // The bound is formatted by
                                                        // AppUtils.formatServerDate, parsed again with the
                                                        // Date(String) constructor, and cut back to the
                                                        // start of its day. The control's value is not cut,
                                                        // so any time on the min day passes the min check.
                                                        if (Date(minAsDate.toString()).startOfDay().after(valueAsDate)
                                                        ) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    getLabels().translate("Value is less then") + " " + minAsDate
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                if (maxList != null && maxList != "") {
                                                    if (valueAsDate != null) {
                                                        val maxAsDate = AppUtils.formatServerDate(maxList.toString())
                                                        // The max bound is cut back to the start of its day
                                                        // in the same way and compared with the control's
                                                        // value as entered.
                                                        if (Date(maxAsDate.toString()).startOfDay().before(valueAsDate)
                                                        ) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    getLabels().translate("Value is greater then") + " " + maxAsDate
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                                "INTEGER", "CURRENCY", "PERCENTAGE", "DECIMAL" -> {
                                    // Every check for this control runs inside this try. Any
                                    // exception, such as a bound whose text is not a number,
                                    // silently ends the checks for this control. Errors already
                                    // added for it are kept.
                                    try {
                                        val minList = changeControlMinMaxValuesifApplicable(
                                            control, control.properties.minValue.value
                                        )
                                        val maxList = changeControlMinMaxValuesifApplicable(
                                            control, control.properties.maxValue.value
                                        )
                                        val value =
                                            this.getDapControlValue(control.uid).value
                                        // A null value also gets past both tests: null?.toString()
                                        // is null, not "Infinity", and null.toString() is "null",
                                        // which is not blank. After that, valueText is null, so
                                        // the bound checks are skipped and the else-if below is
                                        // false, and a null value adds no error here. Only the
                                        // exact text "Infinity" takes the else branch.
                                        if (value?.toString() != "Infinity") {
                                            if (value != "" && value.toString().trim() != "") {
                                                val valueText = value as? TextValue
                                                // Despite its name, this holds the control's own
                                                // value, not a bound. If doubleValue() throws
                                                // NumberFormatException, the value counts as 0.0, so
                                                // text that can't be parsed, checked against a min
                                                // of 5, is reported as "Value is less then 5".
                                                val maxValue: Double = try {
                                                    valueText?.doubleValue() ?: 0.0
                                                } catch (nfe: NumberFormatException) {
                                                    0.0
                                                }
                                                if (minList != null && minList != "") {
                                                    if (valueText != null && minList.toString().toDouble() > maxValue
                                                    ) {
                                                        // Time controls get one message built from both the
                                                        // min and the max bound, not the plain "less then"
                                                        // text.
                                                        if (control.controlType == "Time") {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid, null, null,
                                                                    getValidatedMessageForTimeControl(
                                                                        minList,
                                                                        maxList!!
                                                                    )
                                                                )
                                                            )
                                                        } else {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid, null, null,
                                                                    getLabels().translate("Value is less then") + " " + minList
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                if (maxList != null && maxList != "") {
                                                    if (valueText != null && maxList.toString().toDouble() < maxValue
                                                    ) {
                                                        // The max side uses the same combined Time message.
                                                        if (control.controlType == "Time") {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    getValidatedMessageForTimeControl(
                                                                        minList!!,
                                                                        maxList
                                                                    )
                                                                )
                                                            )
                                                        } else {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    getLabels().translate("Value is greater then") + " " + maxList
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                // For all four numeric types, a value whose text
                                                // holds a '.' is reported as incorrect format. A
                                                // null valueText prints as "null", which has no '.',
                                                // and falls through to the else-if.
                                                if (valueText.toString().contains('.')) {
                                                    validationErrors.add(
                                                        ValidationError(
                                                            control.uid,
                                                            null,
                                                            null,
                                                            getLabels().translate("Incorrect data format.")
                                                        )
                                                    )
                                                } else if (value != null && value != "") {
                                                    val controlFormatInteger =
                                                        control.properties.controlFormat.value?.toUpperCase()
                                                    if (controlFormatInteger == "INTEGER") {
                                                        try {
                                                            val valueAsInt = value.toString().toDoubleOrNull()
                                                            // Logs the parsed value. The call has no effect on
                                                            // which errors are added.
                                                            timber.log.Timber.i("Integer value: %s", valueAsInt)
                                                            if (minList != null && minList != ""&&valueAsInt!=null) {
                                                                if (minList.toString().toDouble() > valueAsInt
                                                                ) {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid, null, null,
                                                                            getLabels().translate("Value is less then") + " " + minList
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                            if (maxList != null && maxList != ""&&valueAsInt!=null) {
                                                                if (maxList.toString().toDouble() < valueAsInt
                                                                ) {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            null,
                                                                            null,
                                                                            getLabels().translate("Value is greater then") + " " + maxList
                                                                        )
                                                                    )
                                                                }
                                                            }

                                                        } catch (nfe: NumberFormatException) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    getLabels().translate("Incorrect data format.")
                                                                )
                                                            )
                                                        }

                                                    }
                                                }
                                            }
                                        } else {
                                            // An infinite value is not an accepted number
                                            validationErrors.add(
                                                ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    getLabels().translate("Incorrect data format.")
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {

                                    }
                                }
                                "GUID" -> {
                                    // Only Segmented GUID controls have a minimum-selection rule.
                                    // A minimum of 0 turns the rule off.
                                    if (control.controlType == "Segmented") {
                                        val minimumSelections = control.properties.minimumSelections.value ?: 0
                                        val dapValue = this.getDapControlValue(control.uid)
                                        // A list value is compared by its size. For any other
                                        // value, only null or "" fails the minimum. With
                                        // minimumSelections 2, a list of one item is reported, but
                                        // a single value that is not a list is not.
                                        if (dapValue.value != null &&dapValue.value is ArrayList<*>) {
                                            val dapControlArry = dapValue.value as ArrayList<*>
                                            // Visibility here is read from the control's own
                                            // visible property, not from the override returned by
                                            // getIndividualProperties.
                                            if (control.properties.visible.value &&
                                                minimumSelections != 0 && dapControlArry.size < minimumSelections) {
                                                validationErrors.add(
                                                    ValidationError(
                                                        control.uid, null, null,
                                                        getLabels().translate("minimum Selection criteria not met.")
                                                    )
                                                )
                                            }
                                        }else {
                                            // Negative minimums are ignored here, as is a minimum
                                            // on a hidden control.
                                            if (minimumSelections > 0 && control.properties.visible.value) {
                                                if(dapValue.value == null || dapValue.value.toString() == ""){
                                                    validationErrors.add(
                                                        ValidationError(
                                                            control.uid, null, null,
                                                            getLabels().translate("minimum Selection criteria not met.")
                                                        )
                                                    )
                                                }

                                            }
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                } else {
                    // The section's stored value is turned into a sequence of records by
                    // anyAsRepeaterValue. The controls of each record are checked against that
                    // record's own values.
                    val dapControlValueToContinue = this.getDapControlValue(section.uid).value
                    val repeater = this.anyAsRepeaterValue(dapControlValueToContinue)
                    for ((index, value) in repeater.withIndex()) {
                        // Every record is cast to DapRepeaterValue outside any try. A record of
                        // any other type throws ClassCastException out of validate().
                        @Suppress("NAME_SHADOWING") val value = value as DapRepeaterValue
                        // Records marked "Delete" are skipped but still use up an index, so errors
                        // point at a record's position in the full list. For records [A, Delete,
                        // C], a problem in C is reported with index 2.
                        if (value.action != "Delete") {
                            section.controls.forEach { control ->
                                val controlProperties = getIndividualProperties(control.uid, section.uid, index)
                                if (controlProperties.visible && controlProperties.required) {

                                    // Presence is checked inside the current record's values, not
                                    // in the form-level data.
                                    if (!(this.valueIsPresentInRepeater(control, value.values)) && control.controlType != "Toggle") {
                                        // Repeater errors carry the section uid and the record
                                        // index, so they can be shown on the right record.
                                        validationErrors.add(
                                            ValidationError(
                                                if(control.dataType  == "Files") section.uid else control.uid,
                                                section.uid,
                                                index,
                                                getLabels().translate("This Field Is Required")
                                            )
                                        )
                                    }
                                }
                                if (controlProperties.visible) {
                                    when (control.dataType.toUpperCase()) {
                                        "STRING" -> {
                                            // If the record has no entry for this control, the
                                            // safe call gives null, and the format checks are
                                            // skipped.
                                            val dapControlRecordValueString =
                                                this.getDapControlValueFromRepeaterRecord(
                                                    control.uid, value.values
                                                )?.value as? String
                                            val controlFormatRecordString =
                                                control.properties.controlFormat.value?.toUpperCase()

                                            when (controlFormatRecordString) {
                                                "EMAIL" -> {
                                                    if (!dapControlRecordValueString.isNullOrBlank() && !emailPattern.matches(dapControlRecordValueString)) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid,
                                                                section.uid,
                                                                index,
                                                                getLabels().translate("Email address is incorrect data format.")
                                                            )
                                                        )
                                                    }
                                                }

                                                "PHONENUMBER" -> {
                                                    if (!dapControlRecordValueString.isNullOrBlank() && !phonePattern.matches(dapControlRecordValueString)) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid,
                                                                section.uid,
                                                                index,
                                                                getLabels().translate("Phone number is incorrect data format.")
                                                            )
                                                        )
                                                    }
                                                }

                                                "URL" -> {
                                                    if (!dapControlRecordValueString.isNullOrBlank() && !urlPattern.matches(dapControlRecordValueString)) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid,
                                                                section.uid,
                                                                index,
                                                                getLabels().translate("URL is incorrect data format.")
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                        "DATETIME" -> {
                                          if(control.controlType =="Date") {
                                              val valueRecord =
                                                  this.getDapControlValueFromRepeaterRecord(
                                                      control.uid, value.values
                                                  )?.value
                                              val minListRepeater =
                                                  changeControlMinMaxValuesifApplicable(
                                                      control,
                                                      control.properties.minValue.value
                                                  )
                                              val maxListRepeater =
                                                  changeControlMinMaxValuesifApplicable(
                                                      control,
                                                      control.properties.maxValue.value
                                                  )


                                              // As at the top level, "" means no date set, and a
                                              // value that is null or not a Date skips both
                                              // bounds.
                                              if (valueRecord != "") {
                                                  val valueAsDateForRepeater: Date? =
                                                      valueRecord as? Date
                                                  // Failures while parsing a bound are dropped without
                                                  // any output, and this record's control gets no date
                                                  // error.
                                                  try {
                                                      if (minListRepeater != null && minListRepeater != "") {
                                                          if (valueAsDateForRepeater != null) {
                                                              val minAsDate =
                                                                  AppUtils.formatServerDate(
                                                                      minListRepeater.toString()
                                                                  )
                                                              if (Date(minAsDate.toString()).startOfDay()
                                                                      .after(valueAsDateForRepeater)
                                                              ) {
                                                                  validationErrors.add(
                                                                      ValidationError(
                                                                          control.uid,
                                                                          section.uid,
                                                                          index,
                                                                          getLabels().translate("Value is less then") + " " + minAsDate
                                                                      )
                                                                  )
                                                              }
                                                          }
                                                      }
                                                      if (maxListRepeater != null && maxListRepeater != "") {
                                                          if (valueAsDateForRepeater != null) {
                                                              val maxAsDate =
                                                                  AppUtils.formatServerDate(
                                                                      maxListRepeater.toString()
                                                                  )
                                                              if (Date(maxAsDate.toString()).startOfDay()
                                                                      .before(valueAsDateForRepeater)
                                                              ) {
                                                                  validationErrors.add(
                                                                      ValidationError(
                                                                          control.uid,
                                                                          section.uid,
                                                                          index,
                                                                          getLabels().translate("Value is greater then") + " " + maxAsDate
                                                                      )
                                                                  )
                                                              }
                                                          }
                                                      }
                                                  } catch (e: Exception) {

                                                  }
                                              }
                                          }
                                        }
                                        "INTEGER", "CURRENCY", "PERCENTAGE", "DECIMAL" -> {
                                            // As at the top level, any exception in this block,
                                            // such as a bound that is not a number, ends the
                                            // checks for this record's control without adding an
                                            // error.
                                            try {
                                                val minListRepeater =
                                                    changeControlMinMaxValuesifApplicable(
                                                        control, control.properties.minValue.value
                                                    )
                                                val maxListRepeater =
                                                    changeControlMinMaxValuesifApplicable(
                                                        control, control.properties.maxValue.value
                                                    )

                                                val value =
                                                    this.getDapControlValueFromRepeaterRecord(
                                                        control.uid, value.values
                                                    )?.value
                                                // Null handling matches the top level: a null value
                                                // adds no error here, and only the exact text
                                                // "Infinity" is reported.
                                                if (value?.toString() != "Infinity") {
                                                    if (value != "" && value.toString().trim() != "") {
                                                        val valueText = value as? TextValue
                                                        // Text that doubleValue() can't parse counts as 0.0
                                                        // for the bound comparisons below.
                                                        val doubleValueText: Double = try {
                                                            valueText?.doubleValue() ?: 0.0
                                                        } catch (nfe: NumberFormatException) {
                                                            0.0
                                                        }
                                                        if (minListRepeater != null) {
                                                            if (valueText != null && minListRepeater.toString()
                                                                    .toDouble() > doubleValueText
                                                            ) {
                                                                if (control.controlType == "Time") {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getValidatedMessageForTimeControl(
                                                                                minListRepeater,
                                                                                maxListRepeater!!
                                                                            )
                                                                        )
                                                                    )
                                                                } else {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getLabels().translate("Value is less then") + " " + minListRepeater
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                        }
                                                        if (maxListRepeater != null) {
                                                            if (valueText != null && maxListRepeater.toString()
                                                                    .toDouble() < doubleValueText
                                                            ) {
                                                                if (control.controlType == "Time") {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getValidatedMessageForTimeControl(
                                                                                minListRepeater!!,
                                                                                maxListRepeater
                                                                            )
                                                                        )
                                                                    )
                                                                } else {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getLabels().translate("Value is greater then") + " " + maxListRepeater
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                        }
                                                        // A value whose text holds a '.' is reported here
                                                        // for this record. A null valueText prints as "null"
                                                        // and skips this branch.
                                                        if (valueText.toString().contains('.')) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    section.uid,
                                                                    index,
                                                                    getLabels().translate("Incorrect data format.")
                                                                )
                                                            )
                                                        } else if (valueText != null && valueText.toString() != "") {
                                                            val controlFormatRecordInteger =
                                                                control.properties.controlFormat.value?.toUpperCase()
                                                            if (controlFormatRecordInteger == "INTEGER") {
                                                                try {
                                                                    val valueAsInt =
                                                                        valueText.toString()
                                                                            .toDouble()
                                                                    if (minListRepeater != null && minListRepeater != "" && minListRepeater.toString()
                                                                            .toDouble() > valueAsInt
                                                                    ) {
                                                                        validationErrors.add(
                                                                            ValidationError(
                                                                                control.uid,
                                                                                null,
                                                                                null,
                                                                                getLabels().translate(
                                                                                    "Value is less then"
                                                                                ) + " " + minListRepeater
                                                                            )
                                                                        )
                                                                    }
                                                                    if (maxListRepeater != null && maxListRepeater != "" && maxListRepeater.toString()
                                                                            .toDouble() < valueAsInt
                                                                    ) {
                                                                        validationErrors.add(
                                                                            ValidationError(
                                                                                control.uid,
                                                                                null,
                                                                                null,
                                                                                getLabels().translate(
                                                                                    "Value is greater then"
                                                                                ) + " " + maxListRepeater
                                                                            )
                                                                        )
                                                                    }
                                                                    timber.log.Timber.i("Integer value: %s", valueAsInt)

                                                                } catch (nfe: NumberFormatException) {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getLabels().translate("Incorrect data format.")
                                                                        )
                                                                    )
                                                                }

                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // An infinite value is not an accepted number
                                                    validationErrors.add(
                                                        ValidationError(
                                                            control.uid,
                                                            section.uid,
                                                            index,
                                                            getLabels().translate("Incorrect data format.")
                                                        )
                                                    )
                                                }
                                            } catch (e: Exception) {

                                            }
                                        }
                                        "GUID" -> {
                                            if (control.controlType == "Segmented") {
                                                val minimumSelections = control.properties.minimumSelections.value ?: 0
                                                val dapValue =
                                                    this.getDapControlValueFromRepeaterRecord(
                                                        control.uid, value.values
                                                    )
                                                // dapValue is null when the record has no entry for
                                                // this control, and then only the non-list branch
                                                // can report.
                                                if (dapValue?.value != null && dapValue?.value is ArrayList<*>) {
                                                    val dapControlArryForRepeater =
                                                        dapValue?.value as ArrayList<*>
                                                    // As at the top level, a list is compared by its
                                                    // size, and visibility comes from the control's own
                                                    // property.
                                                    if (control.properties.visible.value &&
                                                        minimumSelections != 0 && dapControlArryForRepeater.size < minimumSelections) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid, section.uid,
                                                                index,
                                                                getLabels().translate("minimum Selection criteria not met.")
                                                            )
                                                        )
                                                    }
                                                }else {
                                                    if (minimumSelections > 0 && control.properties.visible.value) {
                                                        // A null dapValue and an empty value both count as
                                                        // no selection.
                                                        if(dapValue?.value == null || dapValue?.value.toString() == ""){
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid, section.uid,
                                                                    index,
                                                                    getLabels().translate("minimum Selection criteria not met.")
                                                                )
                                                            )
                                                        }

                                                    }
                                                }
                                            }


                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is the same list instance the next call will clear.
        return  validationErrors
    }

}
