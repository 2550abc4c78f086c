package com.quarivo.mobilepro.dap.store.entities.metadata

import app.core.LanguageManager
import app.extensions.startOfDay
import app.extensions.toArrayList
import app.form.CustomLookupDao
import app.form.LookupDao
import app.util.AppUtils
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FormDataWithContent : KoinComponent {

    private val currentUser: UserEntity by inject()

    private val currentLocation: LocationEntity by inject()

    var data: DapFormData? = null
    private val content: DapFormContent?

    private var isDuplicateCheck: Boolean = false

    // region Lookups, Date Operators
    internal val DapFormLookupDao: LookupDao by inject()

    internal val customLookupDao2: CustomLookupDao by inject()

    // region Copy Rules
    @Throws(IOException::class)
    private fun copySections(copyRule: CopyRule?, section: DapSection) {
        if (copyRule == null) return
        val action = "${copyRule!!.action}"


        // Visibility is changed only during a duplicate check. CopyEverythingExcept shows the
        // section unless it is listed or has that title; any other action hides it unless listed.
        if (isDuplicateCheck) {
            if (action == "CopyEverythingExcept") {
                val individualProperties = getIndividualProperties(section.uid)
                individualProperties.visible = true
                // Titles are compared with all whitespace removed
                if ("${section.properties.title.value}".filter { !it.isWhitespace() } == "SectionWithLocationFiled") {
                    val individualProperties = getIndividualProperties(section.uid)
                    individualProperties.visible = false
                }

                // Entries of sectionId that are not strings are ignored.
                val copyRuleSectionIds = copyRule!!.sectionId.mapNotNull { it as? String }
                copyRuleSectionIds.forEach { uid ->
                    if (uid == section.uid) {
                        val individualProperties = getIndividualProperties(section.uid)
                        individualProperties.visible = false
                    }
                }
            } else {
                val individualProperties = getIndividualProperties(section.uid)
                individualProperties.visible = false
                val copyRuleSectionIds = copyRule!!.sectionId.mapNotNull { it as? String }
                copyRuleSectionIds.forEach { uid ->
                    if (uid == section.uid) {
                        val individualProperties = getIndividualProperties(section.uid)
                        individualProperties.visible = true
                    }
                }
            }
        }
    }
    // endregion Copy Rules

    // region Control, Set, Disable, Require, Optional, Show, Hide, Enable, Unmask

    private fun createDefaultControlValue(controlUid: String, blankText: Boolean): DapControlValue {
        content?.sections?.forEach { section ->
            if (section.dataType != "Repeater") {
                section.controls.forEach { control ->
                    if (control.uid == controlUid) {
                        // A Boolean with no default becomes false. With blankText, any other
                        // non-null default becomes an empty string. The new value is appended to
                        // data so later lookups find it.
                        val controlDefaultValue =
                            if ((control.properties.defaultValue.value == null) && (control.dataType == "Boolean")) false else if (blankText && (control.properties.defaultValue.value != null) && (control.dataType != "Boolean")) "" else control.properties.defaultValue.value
                        val newDapControlValue = DapControlValue(uid = controlUid,
                            value = valueWithTemplateAccounted(controlDefaultValue),
                            dataType = control.dataType)
                        data?.values?.add(newDapControlValue)
                        return newDapControlValue
                    } else {
                        // Moves on to the next control in this section, not out of the method.
                        return@forEach
                    }
                }
            } else if ((section.uid == controlUid) && (section.dataType == "Repeater")) {
                // A repeater section uid gets an empty row list rather than a control default.
                val newDapControlValue = DapControlValue(uid = controlUid, value = arrayListOf(), dataType = section.dataType)
                data?.values?.add(newDapControlValue)
                return newDapControlValue
            }
        }
        // Nothing matched, so this value is not added to data.
        return DapControlValue(uid = controlUid)
    }

    private fun dateinStringfromDefaultValue(text: String): String {
        if (text.contains("##")) {
            // The markers are stripped to get a control uid, and only the uid is replaced, so
            // "##abc##" becomes "##" + value of abc + "##".
            val yearString = text.replace("##", "")
            return text.replace(yearString, "${getDapControlValue(yearString).value}")
        } else if (text.contains("@@CreatedDate")) {
            val currentDate: String = startOfDay(date = Date()).toString()
            return text.replace("@@@@CreatedDate", currentDate)
        } else if (text.contains("@@CurrentDate")) {
            return text.replace("@@@@CurrentDate", "${data?.createdDate}")
        }
        return text
    }
    // endregion Control, Set, Disable, Require, Optional, Show, Hide, Enable, Unmask


    var isConditionIsTrueForActionsCall: Boolean = false

    // region Actions
    private fun doAction(skipSet: Boolean, processed: Boolean, action: DapAction, repeaterIndex: Int? = null): Boolean {
        var processed = processed
        val boundRepeatersInConditions = listOfRepeatersInConditions(action)
        val boundRepeatersInSubActions = listOfRepeatersInSubActions(action)
                        // Repeater bindings must line up before anything runs: conditions may use
                        // at most one repeater, and if they use one, every sub-action must target
                        // that same repeater only; any other mix returns the incoming value
                        // untouched.
                        if (boundRepeatersInConditions.count() > 1) {
            return processed
        }
        if ((boundRepeatersInConditions.count() == 1) && (boundRepeatersInSubActions.count() > 1)) {
            return processed
        }
        if ((boundRepeatersInConditions.count() == 1) && (boundRepeatersInSubActions.count() == 1)) {
            if (boundRepeatersInConditions.elementAt(0) != boundRepeatersInSubActions.elementAt(0)) return processed
        }
        if ((boundRepeatersInConditions.count() == 1) && !areOnlyRepeatersInSubActions(action)) {
            return processed
        }
        if (boundRepeatersInConditions.count() == 0) { // no repeaters, at all!
            if (areConditionsTriggered(action)) {
                isConditionIsTrueForActionsCall = true
                // The sub-action call comes before the OR so that it always runs; writing it
                // second would skip it once processed is already true.
                processed = (doSubActions(skipSet, action) || processed)
            } else {
                isConditionIsTrueForActionsCall = false
            }
        }
        if (boundRepeatersInConditions.count() > 0) {
            val conditionRepeaterData = anyAsRepeaterValue(getDapControlValue(boundRepeatersInConditions.elementAt(0)).value)

            var repeated = 0
            // Conditions are evaluated per row with its index, so the flag below ends up holding
            // the result for the last row only.
            conditionRepeaterData.forEach { rep ->
                if (areConditionsTriggered(action, repeated)) {
                    isConditionIsTrueForActionsCall = true
                    processed = (doSubActions(skipSet, action, false, repeated) || processed)
                } else {
                    isConditionIsTrueForActionsCall = false
                }
                repeated++
            }

            // An empty repeater still runs the sub-actions once, at row 0, without checking the
            // conditions.
            if (conditionRepeaterData.count() == 0) {
                processed = (doSubActions(skipSet, action, false, 0) || processed)
            }

        }
        return processed
    }

    private fun doSubActions(skipSet: Boolean, action: DapAction, hide: Boolean = false, repeaterIndex: Int? = null): Boolean {
        var processed = false
        val show = !hide
        action.actions.forEach { subAction ->
            when (subAction.action) {
                "Set" -> if (!skipSet) {
                    processed = enumerateControls(subAction.elements, callback = {
                        setValueBySetRule(uid = it, action = subAction, repeaterIndex = repeaterIndex)
                    })
                }
                "Show" -> enumerateControls(subAction.elements, callback = {
                    setVisible(it, show, repeaterIndex)
                })
                "Hide" -> enumerateControls(subAction.elements, callback = {
                    setVisible(it, hide, repeaterIndex)
                })
                "Enable" -> enumerateControls(subAction.elements, callback = {
                    setEnable(uid = it, enabled = show, repeaterIndex = repeaterIndex)
                })
                "Disable" -> enumerateControls(subAction.elements, callback = {
                    setEnable(it, hide, repeaterIndex)
                })
                "Require" -> enumerateControls(subAction.elements, callback = {
                    setRequired(it, show, repeaterIndex)
                })
                "Optional" -> enumerateControls(subAction.elements, callback = {
                    setRequired(uid = it, required = hide, repeaterIndex = repeaterIndex)
                })
                "Unmask" -> enumerateControls(subAction.elements, callback = {
                    setUnmask(uid = it, unmask = show, repeaterIndex = repeaterIndex)
                })
            }
        }
        return processed
    }
    private fun enumerateControls(controls: ArrayList<String>, callback: (String) -> Boolean): Boolean {
        var processed = false
        for (control in controls) {
            // The callback is invoked before the OR so every control is visited even after one has
            // reported true.
            processed = callback.invoke(control) || processed
        }
        return processed
    }
    // endregion Actions

    // region Expressions



    private fun extraExpFrmStr(exp: String): String {
        // Unbalanced parentheses yield an empty string, e.g. "(a)(b" has two "(" and one ")" and
        // gives "".
        if (findOccurencesofIdentifierintheExpressionexp(exp, "(") == findOccurencesofIdentifierintheExpressionexp(exp, ")")) {
            return exp
        } else {
            return ""
        }
    }
    // endregion Expressions

    private fun fillChangeableProperties(): MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> {
        val changeableProperties = mutableMapOf<ControlIdentifier, ArrayList<ChangeableProperties>>()
        content?.sections?.forEach { section ->
            val controlId = ControlIdentifier(controlId = section.uid)
            val controlProperties = ChangeableProperties(
                visible = section.properties.visible.value, true, false, false)
            changeableProperties[controlId] = arrayListOf(controlProperties)
            if (section.dataType != "Repeater") {
                section.controls.forEach { control ->
                    val controlId = ControlIdentifier(controlId = control.uid)
                    val controlProperties = ChangeableProperties(
                        visible = control.properties.visible.value, enabled = control.properties.enabled.value, required = control.properties.required.value, false)
                    changeableProperties[controlId] = arrayListOf(controlProperties)
                }
            } else {
                // Repeater controls are keyed by control and section uid, with one entry appended
                // per row in row order, so list index equals row index. An empty repeater adds no
                // entries for its controls.
                anyAsRepeaterValue(getDapControlValue(section.uid).value).forEach { repeater ->
                    section.controls.forEach { control ->
                        val controlProperties = ChangeableProperties(
                            visible = control.properties.visible.value, enabled = control.properties.enabled.value, required = control.properties.required.value, false)
                        var controlProperties2 = changeableProperties[ControlIdentifier(controlId = control.uid, sectionId = section.uid)]
                        if (controlProperties2 == null) {
                            controlProperties2 = arrayListOf()
                        }
                        controlProperties2.add(controlProperties)
                        changeableProperties[ControlIdentifier(controlId = control.uid, sectionId = section.uid)] = controlProperties2
                    }
                }
            }
        }
        return changeableProperties
    }

    private fun filterActionsBasedOnImmediateAndScheduled() {
        var actions = content?.actions

        if (content != null && actions != null) {
            actions = arrayListOf()
            content?.actions?.mapNotNull {
                // Only actions whose type is "immediate" are kept, in any letter case; every other
                // type is dropped from content.
                if ((it as DapAction).actionType.equals("immediate", ignoreCase = true)) {
                    actions?.add(it)
                } else {
                }
            }
            content?.actions = toArrayList(actions)
        } else {
            content?.actions = null
        }
    }
    private fun formatValueBasedOnDataType(dataType: String, value: String): String {
        return if (dataType == "Date") {
            AppUtils.convertUTCDateToDisplayDate(value)
        } else if (dataType == "Boolean") {
            // Only "1" gives "True"; every other string, including "true", gives "False".
            if (value == "1") "True" else "False"
        } else {
            value
        }
    }

    private fun getControlDefinition(uid: String): Any? {
        // A section's own uid is checked before its controls, and the first match across sections
        // wins. The result is either a section or a control, so callers must check the type.
        for (section in content?.sections ?: listOf()) {
            if (section.uid == uid) {
                return section
            }
            for (control in section.controls) {
                if (control.uid == uid) {
                    return control
                }
            }
        }
        return null
    }

    private fun getControlValue(value: String, blankText: Boolean): String {
        var formattedValue = value
        if (blankText) {
            // An empty value is returned unchanged, so no empty strike-through markup is produced.
            if (formattedValue != "") {
                formattedValue = "<strike><font color='#757575'>${formattedValue}</font></strike>"
            }
        } else {
            if (formattedValue != "") {
                formattedValue = "<strike><font color='#757575'>${formattedValue}</font></strike>"
            }
        }

        return formattedValue
    }
    private fun getDateValueAsString(date: Date?): String {
        var formattedDate = ""
        // A null date gives an empty string, as does a formatting failure below.
        if (date == null) {
            formattedDate = ""
            return formattedDate
        }
        try {
            // Medium date style in the app's current locale, not the device default.
            formattedDate = DateFormat.getDateInstance(
                DateFormat.MEDIUM, LanguageManager.getInstance().getLocale()).format(date!!)
        } catch (e: Exception) {
        }
        return formattedDate
    }

}
// endregion Lookups, Date Operators
