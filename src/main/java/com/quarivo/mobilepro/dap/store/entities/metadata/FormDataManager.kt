/*
 * Filters form control values and checks which ones have changed before they are serialized.
 * checkifJSONisValid goes through each value and keeps only those in allowed sections whose
 * controls pass the visibility, emptiness and change checks. For repeater sections it rebuilds
 * each row's kept cells and sets the row's action. The two change checks compare a value with its
 * counterpart in a copy array. When FormDataFragment.NAVIGATED_FROM_IMS is set, they first
 * normalize both sides, changing the objects in place. checkifJSONhasEmptyValues runs the filter
 * and then reports whether what remains counts as empty.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment

object FormDataManager {

    /**
     * Finds the copy of this cell by repeater controlUid, then row uid, then cell controlUid, and
     * returns true when the copy's value differs from rcv.value. If the row or cell is missing,
     * the copy stays null, so any non-null rcv.value counts as changed.
     */
    fun checkIfValueForthisControlIsChangedInRepeater(
        rcv: DapControlValue,
        record: DapRepeaterValue,
        repeaterValues: DapControlValue,
        controlValueArray: ArrayList<DapControlValue>?
    ): Boolean {
        val copyRepeaterArray =
            controlValueArray?.find { it.controlUid == repeaterValues.controlUid }?.value as ArrayList<DapRepeaterValue>
        val copyValueRecord = copyRepeaterArray.find { it.uid == record.uid }
        val copivalues = copyValueRecord?.values
        var copyControlValue: DapControlValue? = null
        if (copyValueRecord != null && copivalues != null) {
            copyControlValue = copivalues.find { it.controlUid == rcv.controlUid }
        }
        // In IMS mode, null and "" are treated as equal by setting both sides to null in place.
        // For example, a copy of "" and an rcv of null both become null, and the result is false.
        if (FormDataFragment.NAVIGATED_FROM_IMS) {
            if ((copyControlValue?.value == null || copyControlValue.value == "") && (rcv.value == null || rcv.value == "")) {
                rcv.value = null
                copyControlValue?.value = null
            }

            // A single Integer copy is wrapped in a one-element Int list when rcv holds a list, so
            // a copy of 5 and an rcv of [5] compare equal.
            if (copyControlValue?.value !is ArrayList<*>) {
                if (copyControlValue?.valueDataType == "Integer") {
                    if (rcv.value is ArrayList<*> && rcv.valueDataType == "Integer") {
                        val arr = arrayListOf<Int>()
                        arr.add(copyControlValue?.value.toString().toInt())
                        copyControlValue?.value = arr
                    }
                }
            }
        }

        // Uses equals, so lists compare element by element.
        return (copyControlValue?.value != rcv.value)
    }

    /**
     * Same check as the repeater version, but the counterpart is looked up directly in the copy
     * array by rcv.controlUid.
     */
    fun checkIfValueForthisControlIsChangedInSection(
        rcv: DapControlValue,
        controlValueArray: ArrayList<DapControlValue>?
    ): Boolean {
        val copyControlValue = controlValueArray?.find { it.controlUid == rcv.controlUid }
        if (FormDataFragment.NAVIGATED_FROM_IMS) {
            if ((copyControlValue?.value == null || copyControlValue.value == "") && (rcv.value == null || rcv.value == "")) {
                rcv.value = null
                copyControlValue?.value = null
            }
            if (copyControlValue?.value !is ArrayList<*>) {
                if (copyControlValue?.valueDataType == "Integer") {
                    if (rcv.value is ArrayList<*> && rcv.valueDataType == "Integer") {
                        val arr = arrayListOf<Int>()
                        arr.add(copyControlValue?.value.toString().toInt())
                        copyControlValue?.value = arr
                    }
                }
            }
        }

        return (copyControlValue?.value != rcv.value)
    }

    /**
     * Runs the default filter, then returns true when nothing is left or when the remaining
     * checked entries are empty. A null values argument gives false.
     */
    fun checkifJSONhasEmptyValues(
        values: ArrayList<DapControlValue>?,
        formDataWithContent: FormDataWithContent,
        copyValueArray: ArrayList<DapControlValue>?
    ): Boolean {
        val valuesArray: ArrayList<DapControlValue>? =
            values?.let {
                checkifJSONisValid(
                    it,
                    copyValueArray = copyValueArray,
                    formDataWithContent = formDataWithContent
                )
            }
        var hasEmpyValue = false

        if (valuesArray != null && valuesArray.size == 0) {
            return true
        } else {

            // Only String values equal to "" and Repeater cells are checked; other data types
            // never set the flag.
            valuesArray?.forEach { controlValue ->

                if (controlValue.valueDataType == "String" && controlValue.value == "") {
                    hasEmpyValue = true
                } else if (controlValue.valueDataType == "Repeater") {
                    val rep = controlValue.value as ArrayList<DapRepeaterValue>
                    rep.forEach { r ->
                        r.values?.forEach { v ->
                            if (v.value == null || v.value.toString() == "") {
                                hasEmpyValue = true
                            } else {
                                // This is a non-local return from the inline forEach, so the first
                                // non-empty repeater cell returns false at once. This holds even
                                // when an earlier String was empty.
                                return false
                            }
                        }
                    }
                }
            }
        }
        return hasEmpyValue
    }

    /**
     * Each flag turns on one filter when true; copyValueArray supplies the saved values for change
     * detection. The kept values come back deduplicated, and repeater rows are changed in place.
     */
    fun checkifJSONisValid(
        valuesArray: ArrayList<DapControlValue>, onlyVisibleDapControl: Boolean = true,
        onlyNonSystemSection: Boolean = true,
        cannotBeNullValue: Boolean = true,
        onlyChangedControlOrSectionValue: Boolean = true,
        copyValueArray: ArrayList<DapControlValue>? = arrayListOf(),
        formDataWithContent: FormDataWithContent
    ): ArrayList<DapControlValue> {

        val validArray = arrayListOf<DapControlValue>()
        try {
            valuesArray.forEach { controlValue ->

                val sec = formDataWithContent.getParentSection(controlValue.controlUid)
                if (sec != null)
                    if (!onlyNonSystemSection || !sec.isSystemDefined) {
                        if (!onlyVisibleDapControl || formDataWithContent.getIndividualProperties(
                                sec.uid
                            ).visible || sec.isSystemDefined
                        ) {
                            val control = formDataWithContent.getControl(controlValue.controlUid)
                            if (control != null) {
                                if (control is DapControl) {
                                    if ((
                                        formDataWithContent.getIndividualProperties(
                                            control.uid
                                        ).visible || (!onlyVisibleDapControl || sec.isSystemDefined)
                                        )
                                    ) {

                                        // A SystemGeneratedID whose value is null, or an empty
                                        // String, is skipped; return@forEach acts as continue.
                                        if (control.controlType == "SystemGeneratedID") {
                                            if (controlValue.value == null) {
                                                return@forEach
                                            } else if (controlValue.valueDataType == "String") {
                                                val temp = controlValue.value as String?
                                                if (temp.isNullOrEmpty()) {
                                                    return@forEach
                                                }
                                            }
                                        }
                                        // For a saved record with change filtering on, the control
                                        // is kept only when checkIfControlCannotbeAddedToJSON
                                        // returns true against copyValueArray.
                                        if (!onlyChangedControlOrSectionValue || !formDataWithContent.savedRecord || formDataWithContent.checkIfControlCannotbeAddedToJSON(
                                                control = control,
                                                fvcollection = copyValueArray
                                            )
                                        ) {
                                            // With cannotBeNullValue, null is dropped and
                                            // non-String values with empty text are dropped, but a
                                            // String "" passes. Any value whose whole object
                                            // string contains "##" or "@@" is dropped.
                                            if ((controlValue.value != null || !cannotBeNullValue) &&
                                                (!cannotBeNullValue || (controlValue.valueDataType == "String" || controlValue.value.toString() != "")) &&
                                                (!controlValue.toString().contains("##") && !controlValue.toString().contains("@@"))
                                            ) {
                                                validArray.add(controlValue)
                                            }
                                        }
                                    }
                                } else if (control is DapSection) {
                                    // Only Repeater sections are rebuilt row by row; values of
                                    // other DapSection types are dropped.
                                    if (control.dataType == "Repeater") {
                                        val vals: ArrayList<DapRepeaterValue>? =
                                            controlValue.value as ArrayList<DapRepeaterValue>?
                                        val repeaterArray = arrayListOf<DapRepeaterValue>()
                                        // The row index is passed to getIndividualProperties so
                                        // visibility is checked per row.
                                        vals?.forEachIndexed { index, rval ->
                                            val validControlValueArray = arrayListOf<DapControlValue>()
                                            rval.values?.forEach { rc ->
                                                val rcControl = control.controls.find { it.uid == rc.controlUid }

                                                // A cell with no matching control in the section
                                                // counts as invisible unless visibility filtering is
                                                // off.
                                                if (((
                                                        rcControl?.let {
                                                            formDataWithContent.getIndividualProperties(
                                                                it.uid,
                                                                control.uid,
                                                                index
                                                            ).visible
                                                        } ?: false
                                                        ) || !onlyVisibleDapControl)
                                                ) {
                                                    if ((rc.value != null || !cannotBeNullValue) &&
                                                        (!cannotBeNullValue || (rc.valueDataType == "String" || rc.value.toString() != "")) &&
                                                        (!rc.toString().contains("##") && !rc.toString().contains("@@"))
                                                    ) {
                                                        // A row with a non-blank action, an unsaved record
                                                        // or a disabled change filter keeps every passing
                                                        // cell. A blank-action row of a saved record keeps
                                                        // only cells that differ from the copy.
                                                        if (!(formDataWithContent.savedRecord && onlyChangedControlOrSectionValue && rval.action == "")) {
                                                            validControlValueArray.add(rc)
                                                        } else {
                                                            val validVal = checkIfValueForthisControlIsChangedInRepeater(
                                                                rc,
                                                                rval,
                                                                controlValue,
                                                                copyValueArray
                                                            )
                                                            if (!formDataWithContent.savedRecord || !onlyChangedControlOrSectionValue) {
                                                                validControlValueArray.add(rc)
                                                            } else if (validVal) {
                                                                validControlValueArray.add(rc)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The row is changed in place. Later deduplication
                                            // clears and refills this same list, so rval.values
                                            // sees the deduplicated cells.
                                            rval.values = validControlValueArray
                                            var validRepeaterRecord = validControlValueArray.size > 0
                                            if (validRepeaterRecord) {
                                                // Going through a HashSet removes equal duplicate
                                                // cells but does not keep their order.
                                                val arr = validControlValueArray.toHashSet()
                                                validControlValueArray.clear()
                                                validControlValueArray.addAll(arr)
                                            }
                                            // Blank-action rows that kept any value are marked "Update"; an
                                            // "Add" row with no kept values is still kept.
                                            if (onlyChangedControlOrSectionValue && validRepeaterRecord && rval.action == "") {
                                                rval.action = "Update"
                                            } else if (onlyChangedControlOrSectionValue && rval.action == "Add") {
                                                validRepeaterRecord = true
                                            }
                                            // The else branch runs only when deleteItem is true,
                                            // the action is "Delete", change filtering is on and
                                            // the record is saved. Such a row is kept with its
                                            // values emptied.
                                            if ((!rval.deleteItem || rval.action != "Delete" || !onlyChangedControlOrSectionValue || !formDataWithContent.savedRecord)
                                            ) {
                                                // Otherwise every row is kept when filtering is off,
                                                // and only valid rows are kept when it is on.
                                                if (!formDataWithContent.savedRecord || !onlyChangedControlOrSectionValue) {
                                                    repeaterArray.add(rval)
                                                } else if (validRepeaterRecord) {
                                                    repeaterArray.add(rval)
                                                }
                                            } else {
                                                rval.values = arrayListOf()
                                                repeaterArray.add(rval)
                                            }
                                        }
                                        // A repeater with no kept rows is omitted. A kept one is
                                        // copied with the new row list, leaving controlValue's own
                                        // value untouched.
                                        if (repeaterArray.size != 0)
                                            validArray.add(controlValue.copy(value = repeaterArray))
                                    }
                                }
                            }
                        }
                    }
            }
            // Deduplicates equal values; the resulting order is not preserved.
            val arr = validArray.toHashSet()
            validArray.clear()
            validArray.addAll(arr)
        } catch (e: Exception) {
            // On any exception the unfiltered input is returned, even though some repeater rows
            // may already have been changed.
            return valuesArray
        }
        return validArray
    }
}
