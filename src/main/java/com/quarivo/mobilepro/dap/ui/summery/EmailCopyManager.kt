package com.quarivo.mobilepro.dap.ui.summery

import android.util.Log
import app.core.SecurityProvider
import com.google.gson.Gson
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.HashMap
import java.util.TimeZone

/**
 * Stateless singleton that builds the email-copy request from a form's content and its current
 * data.
 */
object EmailCopyManager : KoinComponent {

    val repository: FormStore by inject()

    /**
     * Only the first control named "LocationControlUid" is used. It adds a Uid entry to the
     * control list and a String value holding the current location. Nothing is added when content
     * is null or no such control exists.
     */
    private fun addLocationControl(content: FormDataWithContent, data: EmailCopyData) {
        val locationControls =
            content.content?.systemGeneratedControls?.filter { c -> c.name == "LocationControlUid" }
        if (locationControls != null && locationControls.isNotEmpty()) {
            val locationControl = locationControls.first()
            val locationUid = locationControl.value
            val map = HashMap<String, Any?>()
            map["Uid"] = locationUid
            data.controls.add(map)

            val locAddress = content.getCurrentLocationValue()
            val locControlValue = EmailCopyValue()
            locControlValue.value = locAddress
            locControlValue.valueDataType = "String"
            locControlValue.controlUid = locationUid
            data.document.values.add(locControlValue)
        }
    }

    /**
     * Returns an empty EmailCopyData when the form content or data is null. Otherwise it lists the
     * visible controls, resolves their values, then expands each repeater's template to one entry
     * per row.
     */
    fun getEmailCopyData(
        formDataWithContent: FormDataWithContent,
        formDataViewModel: FormDataViewModel,
    ): EmailCopyData {
        val sections = formDataWithContent.asCellsArray()
        val formContent = formDataWithContent.content
        val formData = formDataWithContent.data

        val data = EmailCopyData()

        if (formContent != null && formData != null) {
            data.formUid = formContent.uid
            data.documentUid = formData.uid

            data.timeZone = TimeZone.getDefault().id

            data.document.uid = formData.uid
            data.document.formUid = formContent.uid
            // With no signed-in user, the ids fall back to 0.
            data.document.createdBy = SecurityProvider.getInstance().currentUser?.Id ?: 0
            data.document.updatedBy = SecurityProvider.getInstance().currentUser?.Id ?: 0
            data.document.locationId = SecurityProvider.getInstance().currentUser?.Location ?: 0
            data.document.userPermissions = formContent.userPermissions

            val controls = data.controls
            // Only section and repeater header cells contribute. Deprecated FileUpload controls
            // are left out of both.
            for (section in sections) {
                if (section is DapCell.SectionHeader) {
                    for (c in section.section.controls) {
                        val individualProperties =
                            formDataWithContent.getIndividualProperties(c.uid)
                        if (individualProperties.visible) {
                            val map = HashMap<String, Any?>()
                            map["Uid"] = c.uid

                            if (c.controlType == "FileUpload") {
                                if (!c.isDeprecated) {
                                    controls.add(map)
                                }
                            } else {
                                controls.add(map)
                            }
                        }
                    }
                } else if (section is DapCell.RepeaterHeader) {
                    // Repeater headers are added without a visibility check. RepeaterControls
                    // starts as a single template array of control Uids, replaced further down by
                    // one array per row.
                    val map = HashMap<String, Any?>()
                    map["Uid"] = section.section.uid

                    val repeaterList = arrayListOf<Any>()
                    val repeaterListArray = arrayListOf<Any>()
                    for (c in section.section.controls) {
                        val map1 = HashMap<String, Any?>()
                        map1["Uid"] = c.uid
                        if (c.controlType == "FileUpload") {
                            if (!c.isDeprecated) {
                                repeaterListArray.add(map1)
                            }
                        } else {
                            repeaterListArray.add(map1)
                        }
                    }
                    repeaterList.add(repeaterListArray.toTypedArray())
                    map["RepeaterControls"] = repeaterList
                    controls.add(map)
                }
            }

            // Entries with RepeaterControls are resolved as repeaters and the rest as single
            // controls. Entries with no resolved value are dropped.
            for (map in controls) {
                val uid = map["Uid"]
                if (map["RepeaterControls"] != null) {
                    val sectionControl =
                        getEmailCopyValueForRepeater(
                            uid.toString(),
                            sections,
                            formDataWithContent,
                            formDataViewModel,
                        )
                    if (sectionControl != null)
                        data.document.values.add(sectionControl)
                } else {
                    val sectionControl =
                        getEmailCopyValueForSectionControl(
                            uid.toString(),
                            sections,
                            formDataWithContent,
                            formDataViewModel,
                        )
                    if (sectionControl != null)
                        data.document.values.add(sectionControl)
                }
            }

            // Expand each repeater's control template per row, keeping only visible controls
            for (value in data.document.values) {
                // The row count comes from the list length. A non-list or empty value leaves the
                // single template array in place.
                if (value.valueDataType == "Repeater") {
                    val listRepeater = value.value as? List<*>
                    val listSize = listRepeater?.size ?: 0
                    if (listSize > 0) {
                        val repeaterHeaderUid = value.controlUid
                        val filter =
                            data.controls.filter { c -> (c as Map<*, *>)["Uid"] == repeaterHeaderUid }
                        if (filter.isNotEmpty()) {
                            val repeaterControls =
                                (filter.first() as Map<*, *>)["RepeaterControls"] as? ArrayList<Any?>
                            if (repeaterControls != null && repeaterControls.size > 0) {
                                // The template must be read before the clear, which would
                                // otherwise discard it. For example, 3 rows and a 4-control
                                // template become 3 arrays, each holding the controls visible in
                                // that row.
                                val repeaterTemplate = repeaterControls[0] as Array<*>
                                repeaterControls.clear()
                                for (repeaterIndex in 0 until listSize) {
                                    val repeaterControlList = arrayListOf<Any>()
                                    for (repeaterControl in repeaterTemplate) {
                                        val emailCopyControl = HashMap<String, Any?>()
                                        val repeaterControlUid =
                                            (repeaterControl as? HashMap<*, *>)?.get("Uid") as String? ?: ""
                                        val properties = formDataWithContent.getIndividualProperties(
                                            controlUid = repeaterControlUid,
                                            repeaterHeaderUid = repeaterHeaderUid,
                                            repeaterViewIndex = repeaterIndex,
                                        )

                                        if (properties.visible) {
                                            emailCopyControl["Uid"] = repeaterControlUid
                                            repeaterControlList.add(emailCopyControl)
                                        }
                                    }
                                    repeaterControls.add(repeaterControlList.toTypedArray())
                                }
                            }
                        }
                    }
                }
            }

            // This runs after value resolution, so the location entry is never passed through the
            // section or repeater lookups.
            addLocationControl(formDataWithContent, data)

            // Logs the full request payload at debug level.
            Log.d("EmailcopyData", Gson().toJson(data))
        }
        return data
    }
}
