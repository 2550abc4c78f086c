package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.extensions.isNumeric
import kotlinx.coroutines.runBlocking

class FormDataWithContent() : KoinComponent {

    private var individualProperties: MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> = mutableMapOf()
    private var setActionPerform = false

    /**
     * Returns true when the value fails the lookup checks below; false means the value is not
     * flagged.
     */
    private fun setLookUpValue(control: DapControl, data: Any?, isSavedRecord: Boolean): Boolean {
        val dataSource = control.properties.dataSource.value ?: ""
        val displayField = control.properties.dataSourceDisplayField.value ?: "Name"
        var lookUpText = ""
        var isActive = false

        if (control.properties.useCustomDataSource.value) {
            runBlocking {
                val value = if (data is List<*>) data.firstOrNull() else data
                // A missing or non-numeric value skips the query and leaves the lookup text empty.
                // A list contributes only its first element.
                lookUpText = value?.toString()?.toIntOrNull()
                    ?.let { repository.getFormsByPageEnd(it, dataSource, displayField) } ?: ""
                // With a custom data source, only saved records are flagged, and only when the
                // lookup text is empty.
                if (isSavedRecord && lookUpText == "") {
                    isActive = true
                }
            }
        } else {
            var dataID = ""
            if (!data.toString().isNullOrEmpty())
                dataID = if (data !is List<*>) data.toString() else data[0].toString()
            if (!dataID.isNullOrEmpty() && dataID.isNumeric()) {
                val int_id = if (data !is List<*>) data?.toString()?.toInt() ?: 0 else data[0]?.toString()?.toInt() ?: 0
                runBlocking {
                    // Get lookup text
                    val text = repository.getFormsByPageEnd(int_id, dataSource, displayField) ?: ""
                    // Unsaved records are flagged when the looked-up row is inactive or has no text
                    if (!isSavedRecord) {
                        // Unsaved records also check the row's IsActive column, which is read as a
                        // Boolean.
                        val isPermissible = repository.getFormsByPageStart(int_id, dataSource, "IsActive") as Boolean
                        if (!isPermissible || text == "")
                            isActive = true
                    }
                    // Saved records are flagged only when the looked-up row has no text
                    if (isSavedRecord && text == "") {
                        isActive = true
                    }
                }
            }
        }

        return isActive
    }

    // Set required condition to the control/section
    private fun setRequired(controlUid: String, required: Boolean, index: Int? = null): Boolean {
        val section = getControl(controlUid)
        var isRequiredSet = false
        if (section is DapSection) {
            section.controls.forEach { control ->
                val identifier = ControlIdentifier(control.uid, if (section.dataType == "Repeater") section.uid else null)
                control.properties.inputType.value.toString()
                individualProperties[identifier]?.forEach {
                    // Only real changes count, so the result is true only when at least one stored
                    // flag actually flipped.
                    if (it.required != required) {
                        it.required = required
                        isRequiredSet = true
                    }
                }
            }
        } else if (section is DapControl) {
            val parentSection = getParentSection(controlUid)
            val identifier = ControlIdentifier(controlUid, if (parentSection?.dataType == "Repeater") parentSection?.uid else null)
            individualProperties[identifier]?.let {
                // With an index, only that row's entry is touched. Without one, every stored entry
                // for the control is updated.
                if (index != null) {
                    if (it[index].required != required) {
                        it[index].required = required
                        isRequiredSet = true
                    }
                } else {
                    it.forEach { properties ->
                        if (properties.required != required) {
                            properties.required = required
                            isRequiredSet = true
                        }
                    }
                }
            }
        }
        return isRequiredSet
    }

    // Set unmask condition to the control/section
    private fun setUnmask(controlUid: String, unmask: Boolean, index: Int? = null): Boolean {
        val section = getControl(controlUid)
        var isUnmaskSet = false
        if (section is DapSection) {
            section.controls.forEach { control ->
                control.properties.inputType.value.toString()
                val identifier = ControlIdentifier(control.uid, if (section.dataType == "Repeater") section.uid else null)
                individualProperties[identifier]?.forEach {
                    // Every stored entry is set to true, and any existing entry makes the result
                    // true even if it was already unmasked.
                    it.unmask = true
                    isUnmaskSet = true
                }
                // For a Repeater section, the section's own properties are unmasked as well.
                if (section.dataType == "Repeater") {
                    val properties = getIndividualProperties(section.uid)
                    properties?.let {
                        it.unmask = true
                    }
                }
            }
        } else if (section is DapControl) {
            val parentSection = getParentSection(controlUid)
            val identifier = ControlIdentifier(controlUid, if (parentSection?.dataType == "Repeater") parentSection?.uid else null)
            individualProperties[identifier]?.let {
                if (index != null) {
                    it[index].unmask = true
                    isUnmaskSet = true
                } else {
                    it.forEach {
                        it.unmask = true
                        setActionPerform = true
                        isUnmaskSet = true
                    }
                }
                individualProperties.put(identifier, it)
            }
        }
        return isUnmaskSet
    }

}
