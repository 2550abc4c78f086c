package com.quarivo.mobilepro.dap.store.entities.metadata

import di.InjectableComponent
import app.extensions.toUtc
import utils.ListUtils
import java.util.ArrayList
import java.util.Date
import com.google.gson.internal.LazilyParsedNumber as TextValue

class FormDataWithContent : InjectableComponent {
    private var savedRecord: Boolean = false

    private var record: ArrayList<DapControlValue>

    var data: DapFormData? = null

    private val content: DapFormContent?

    // Resolves each expression in turn, substitutes its value into every entry that contains it
    // and returns the last, fully resolved entry.
    private fun scanAndCalulateAllTheExp(scanAndReplace: ArrayList<String>, combinedExpression: String): String {

        // The loop rewrites entries in place, so it works on a clone and the caller's list is left
        // untouched.
        val scanAndReplaceArray:ArrayList<String> = ListUtils.cloneList(scanAndReplace)
        for (i in scanAndReplaceArray.indices) {

            val expression = scanAndReplaceArray[i]
                var calculatedValue: Any? = expression
            // Only entries that still contain "@@" are evaluated. Any other entry is substituted
            // as its own text, which leaves the list unchanged.
            if (expression.contains("@@")){
                calculatedValue = scanAndCalculateValue(expression)
            }

            // Every entry, including entry i itself, has the expression replaced by its value. An
            // inner expression must therefore come before the entries that contain it. For
            // example, ["@@A", "@@A+1"] with @@A evaluating to 5 becomes ["5", "5+1"], and "5+1"
            // is returned.
            for (j in scanAndReplaceArray.indices) {
                if (scanAndReplaceArray[j].contains(expression)) {
                    scanAndReplaceArray[j] = scanAndReplaceArray[j]
                        .replace(expression, calculatedValue.toString(), false)
                }
            }
        }

        // The last entry is the combined result, so an empty list throws here.
        val combinedExpressionS = scanAndReplaceArray[scanAndReplaceArray.size - 1]

        return combinedExpressionS
    }

    private fun setActionValueUpdateToActionControls(
        controlUid: String,
        value: Any?,
        controlValue: DapControlValue,
        control: DapControl
    ) {
        // Any exception ends the update without reaching the caller.
        try {
            // The lookup and template handling runs only for a non-null value that is neither an
            // empty list nor empty text. Null or empty values are still written as they are in the
            // else branch.
            if (value != null && (value !is ArrayList<*> || value.size > 0) && (value is ArrayList<*> || !value.toString().isEmpty())) {
                if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                    || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
                ) {
                    // When setLookUpValue returns true, the control's own value is stored as ""
                    // rather than the lookup value.
                    if (setLookUpValue(control, value.valueWithTemplateAccounted(), savedRecord)) {
                        setDapControlValue(controlUid, controlValue.copy(value = ""))
                        // Only the @@CurrentUser token triggers the access-key check; location and
                        // employee tokens do not.
                        if (value.toString().contains("@@CurrentUser")) {
                            checkIfUserhasAccessKeys(controlUid)
                        }
                        return
                    }
                    // A value without any of the three current-context tokens is stored as given,
                    // without template substitution.
                    if (!value.toString().contains("@@CurrentUser") && !value.toString()
                            .contains("@@CurrentLocation") && !value.toString()
                            .contains("@@CurrentEmployee")
                    ) {
                        setDapControlValue(controlUid, controlValue.copy(value = value))
                        return

                    }
                    // A value holding a current-context token is stored with its template
                    // resolved.
                    setDapControlValue(controlUid, controlValue.copy(value = value.valueWithTemplateAccounted()))
                    if (value.toString().contains("@@CurrentUser")) {
                        checkIfUserhasAccessKeys(controlUid)
                    }
                } else {
                    setDapControlValue(controlUid, controlValue.copy(value = value))
                }
            } else {
                // Null or empty input still overwrites the stored value, which clears the control.
                setDapControlValue(controlUid, controlValue.copy(value = value))
            }
        } catch (e: java.lang.Exception) {


        }
    }

    /**
     * First appends an entry holding the control's default to row `integer`, then applies the same
     * rules as setActionValueUpdateToRepeaterControls. integer!! throws when the row index is
     * null.
     */
    private fun setActionValueUpdateToRepeaterControlIfValueIsNull(
        controlUid: String,
        value: Any?,
        controlValue: DapControl,
        oldAsArray: ArrayList<DapRepeaterValue>,
        integer: Int?,
        repeaterUid: String,
        control: DapControl

    ) {

        (oldAsArray[integer!!].values)?.add(
            DapControlValue(
                controlValue.uid,
                controlValue.defaultValue,
                controlValue.dataType
            )
        )

            if (value != null &&
                (value !is ArrayList<*> || value.size > 0) &&
                (value is ArrayList<*> || !value.toString().isEmpty())){

            if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
            ) {
                if (setLookUpValue(control, value.valueWithTemplateAccounted(), savedRecord)) {

                    setDapControlValueInRepeater(
                        controlUid,
                        DapControlValue(controlValue.uid,
                            "",
                            controlValue.dataType),
                        oldAsArray,
                        integer,
                        repeaterUid
                    )
                    if (value.toString().contains("@@CurrentUser")) {
                        checkIfUserhasAccessKeys(controlUid, integer)
                    }
                    return

                }else{
                    if (!value.toString()
                            .contains("@@CurrentUser") && !value.toString()
                            .contains("@@CurrentLocation") && !value.toString()
                            .contains("@@CurrentEmployee")
                    ){

                        setDapControlValueInRepeater(
                            controlUid,
                            DapControlValue(
                                controlValue.uid,
                                value,
                                controlValue.dataType
                            ),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        return
                    }
                    else{
                        setDapControlValueInRepeater(
                            controlUid,
                            DapControlValue(
                                controlValue.uid,
                                value.valueWithTemplateAccounted(),
                                controlValue.dataType
                            ),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        if (value.toString().contains("@@CurrentUser")) {
                            checkIfUserhasAccessKeys(controlUid, integer)
                        }
                        return
                    }
                }

            }else{

                setDapControlValueInRepeater(
                    controlUid,
                    DapControlValue(
                        controlValue.uid,
                        value,
                        controlValue.dataType
                    ),
                    oldAsArray,
                    integer,
                    repeaterUid
                )

            }
    }

    else{
        setDapControlValueInRepeater(
            controlUid,
            DapControlValue(
                controlValue.uid,
                value,
                controlValue.dataType
            ),
            oldAsArray,
            integer,
            repeaterUid
        )

    }




    }
    /**
     * Applies the same rules as setActionValueUpdateToActionControls, but writes into row
     * `integer` of repeaterUid. The access-key check also receives that row index.
     */
    private fun setActionValueUpdateToRepeaterControls(
        controlUid: String,
        value: Any?,
        controlValue: DapControlValue,
        oldAsArray: ArrayList<DapRepeaterValue>,
        integer: Int?,
        repeaterUid: String,
        control: DapControl
    ) {

        if (value != null &&
            (value !is ArrayList<*> || value.size > 0) &&
            (value is ArrayList<*> || !value.toString().isEmpty())) {

            if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
            ) {
                if (setLookUpValue(control, value.valueWithTemplateAccounted(), savedRecord)) {

                    setDapControlValueInRepeater(
                        controlUid,
                        controlValue.copy(value = ""),
                        oldAsArray,
                        integer,
                        repeaterUid
                    )

                    if (value.toString().contains("@@CurrentUser")) {
                        checkIfUserhasAccessKeys(controlUid, integer)
                    }
                    return

                }else{

                    if (!value.toString()
                            .contains("@@CurrentUser") && !value.toString()
                            .contains("@@CurrentLocation") && !value.toString()
                            .contains("@@CurrentEmployee")
                    ){

                        setDapControlValueInRepeater(
                            controlUid,
                            controlValue.copy(value = value),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        return
                    }
                    else{
                        setDapControlValueInRepeater(
                            controlUid,
                            controlValue.copy(value = value.valueWithTemplateAccounted()),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        if (value.toString().contains("@@CurrentUser")) {
                            checkIfUserhasAccessKeys(controlUid, integer)
                        }
                        return
                    }
                }

            }else{
                setDapControlValueInRepeater(
                    controlUid,
                    controlValue.copy(value = value),
                    oldAsArray,
                    integer,
                    repeaterUid
                )
            }
        }
        else{

            setDapControlValueInRepeater(
                controlUid,
                controlValue.copy(value = value),
                oldAsArray,
                integer,
                repeaterUid
            )

        }

    }

    /**
     * A plain section writes straight to the form value. A repeater appends to the row's
     * controlValues and, when the savedRecord parameter (not the field) is true, to record as
     * well.
     */
    private fun setControlValuesBasedonSectionOrRepeater(
        controlValue: DapControl,
        newValue: Any,
        section: DapSection,
        controlValues: ArrayList<DapControlValue>,
        savedRecord : Boolean
    ) {
        if (section.dataType == "Section") {
            // Numeric and Time values pass through checkRoundOffValue and are stored as TextValue.
            // All other types keep newValue unchanged.
            if (controlValue.controlType != "Numeric" && controlValue.controlType != "Time")
                setDapControlValue(
                    controlValue.uid,
                    DapControlValue(controlValue.uid, newValue, controlValue.dataType)
                )
            else
                setDapControlValue(controlValue.uid,
                    DapControlValue(controlValue.uid, TextValue(checkRoundOffValue(newValue.toString(),controlValue)), controlValue.dataType))

        }else{
            if (controlValue.controlType != "Numeric" && controlValue.controlType != "Time") {
                controlValues.add(
                    DapControlValue(controlValue.uid, newValue, controlValue.dataType)
                )
                if (savedRecord) {
                    record.add(
                        DapControlValue(controlValue.uid, newValue, controlValue.dataType)
                    )
                }

            }
            else {
                controlValues.add(
                    DapControlValue(controlValue.uid, TextValue(checkRoundOffValue(newValue.toString(),controlValue)), controlValue.dataType)
                )
                if (savedRecord) {
                    record.add(
                        DapControlValue(controlValue.uid,  TextValue(checkRoundOffValue(newValue.toString(),controlValue)), controlValue.dataType)
                    )
                } }
        }

    }

    private fun setControlValuesinRepeaterfromFormulas(
        newValue: Any?, controlValue: DapControl, oldAsArray: ArrayList<DapRepeaterValue>,
        integer: Int,
        repeaterUid: String,
        isExists: Boolean
    ) {

        try {
            // With no rows in oldAsArray, nothing is written.
            if (oldAsArray.size>0) {
                try {
                    val section =
                        getParentSection(controlValue.uid)
                    // A control with no parent section is left unchanged.
                    if (section != null){

                      val arrayList =
                        getDapControlValue(section.uid).value.anyAsRepeaterValue()

                    // With isExists and at least one row, only row `integer` is updated. Otherwise
                    // the value is written into every row of the section.
                    if (arrayList.isNotEmpty() && isExists) {

                        // A row without an entry for this control first gets one holding the
                        // control's default. The same entry is added to both the section's current
                        // rows and oldAsArray, so updateValuesInRepeaterSection finds it.
                        if (arrayList[integer].values?.find { it.controlUid == controlValue.uid } != null) {
                            updateValuesInRepeaterSection(
                                newValue,
                                controlValue,
                                oldAsArray,
                                integer,
                                repeaterUid
                            )
                        } else {

                            section.controls.filter { it.uid == controlValue.uid }.let {
                                it.firstOrNull()?.let { controls ->

                                    arrayList[integer].values?.add(
                                        DapControlValue(
                                            controls.uid,
                                            controls.defaultValue,
                                            controls.dataType
                                        )
                                    )
                                    oldAsArray[integer].values?.add(
                                        DapControlValue(

                                            controls.uid,
                                            controls.defaultValue,
                                            controls.dataType
                                        )
                                    )

                                    updateValuesInRepeaterSection(
                                        newValue,
                                        controlValue,
                                        oldAsArray,
                                        integer,
                                        repeaterUid
                                    )
                                }

                            }
                        }

                    } else {
                        // Rows are indexed from the section's current value but also used on
                        // oldAsArray. oldAsArray needs at least as many rows, or the exception
                        // ends the loop early.
                        for (i in arrayList.indices) {

                            arrayList[i].values?.find { it.controlUid == controlValue.uid }
                                .let {
                                    if (it != null) {
                                        updateValuesInRepeaterSection(
                                            newValue,
                                            controlValue,
                                            oldAsArray, i, repeaterUid
                                        )

                                    } else {


                                        section.controls.filter { it.uid == controlValue.uid }
                                            .let {
                                                it.firstOrNull()?.let { controls ->
                                                    arrayList[i].values?.add(
                                                        DapControlValue(
                                                            controls.uid,
                                                            controls.defaultValue,
                                                            controls.dataType
                                                        )
                                                    )
                                                    oldAsArray[i].values?.add(
                                                        DapControlValue(

                                                            controls.uid,
                                                            controls.defaultValue,
                                                            controls.dataType
                                                        )
                                                    )

                                                    updateValuesInRepeaterSection(
                                                        newValue,
                                                        controlValue,
                                                        oldAsArray, i, repeaterUid
                                                    )

                                                }
                                            }
                                    }
                                }

                        }
                    }
                }
                } catch (e: java.lang.Exception) {

                }
            }
        } catch (e: Exception) {

        }

    }

    private fun setDefaultValues() {
        // Nothing is set when there is no form data.
        val data = data ?: return
        data.createdDate = Date().toUtc
        // createdBy is only set when a current user with an Id exists. Otherwise it keeps its
        // previous value.
        val id = getCurrentUser()?.Id
        if (id != null) {
            data.createdBy = id.toInt()
        }
        getCurrentLocation()?.Id?.let {
            data.locationId = it.toInt()
        }

        // When the content or its permissions are absent, creating data is allowed. The first
        // permission flag is always true.
        val canCreateData = content?.userPermissions?.canCreateData ?: true
        data.userPermissions =
            FormDataUserPermissions(true, canCreateData)
        content?.let {
            data.formUid = it.uid
            data.formVersion = it.version

            // Each system-generated control gets a value only when its uid resolves to a
            // DapControl.
            getSystemGeneratedControlUid("LocationControlUid")?.let {

                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            TextValue(getCurrentLocation()?.Id.toString()),
                            control.dataType
                        )
                    )
                }

            }

            getSystemGeneratedControlUid("CreatedByControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            TextValue(data.createdBy.toString()),
                            control.dataType
                        )
                    )
                }

            }

            getSystemGeneratedControlUid("CreatedDateControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            data.createdDate,
                            control.dataType
                        )
                    )
                }
            }

            getSystemGeneratedControlUid("UpdatedByControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    // updatedBy and updatedDate are not assigned in this method; whatever data
                    // already holds is stored.
                    data.values.add(
                        DapControlValue(
                            control.uid,
                            TextValue(data.updatedBy.toString()),
                            control.dataType
                        )
                    )
                }
            }

            getSystemGeneratedControlUid("UpdatedDateControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            data.updatedDate,
                            control.dataType
                        )
                    )
                }
            }



            // Controls in Repeater sections get no defaults here; only non-repeater sections are
            // filled.
            it.sections.forEach { section ->
                section.controls.forEach { control ->

                    if (section.dataType != "Repeater") {
                        var defaultValue =
                            control.properties.defaultValue.value.valueWithTemplateAccounted()
                        // A null default adds no entry for the control.
                        defaultValue?.let {
                            // && binds tighter than ||, so this accepts a non-empty list or a
                            // non-list whose text is not empty.
                            if (defaultValue is ArrayList<*> && (defaultValue as ArrayList<*>).size > 0 || defaultValue !is ArrayList<*> && !defaultValue.toString().isEmpty()) {
                                if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                                    || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
                                ) {
                                    // Lookup defaults are resolved with savedRecord fixed to
                                    // false, whatever the field holds.
                                    if (setLookUpValue(control,defaultValue,false)) {
                                        defaultValue = ""
                                    }
                                }
                            }

                            // Every control with a default gets this entry before its
                            // type-specific handling runs.
                            data.values.add(
                                DapControlValue(
                                    control.uid,
                                    defaultValue,
                                    control.dataType
                                )
                            )

                            when (control.controlType) {
                                "TextBox" -> {
                                    // The raw default text is passed alongside the
                                    // template-resolved defaultValue.
                                    setDefaultValuesforTextBoxApplicableControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                  }
                                "Numeric" -> {
                                    setDefaultValuesForNumericControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                  }
                                "Time" -> {
                                    // Time and Date controls share the TextBox handler.
                                    setDefaultValuesforTextBoxApplicableControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                }
                                "Date" -> {
                                    setDefaultValuesforTextBoxApplicableControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                }
                                else -> {

                                    data.values.add(
                                        DapControlValue(
                                            control.uid,
                                            defaultValue,
                                            control.dataType
                                        )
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
