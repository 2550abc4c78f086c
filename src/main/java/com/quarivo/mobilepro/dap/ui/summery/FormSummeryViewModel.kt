/*
 * Builds the summary cards for a form. For each card id listed in the form content's app summary,
 * it scans the flat cell list for file-upload cells, related-document cells and a repeater section
 * with that id. Each match is appended to the caller's list as a titled DapCellCardWrapper.
 * Repeater records become one text string per record, built by joining the formatted values of
 * their controls. Template selection falls back to "sysdeftemplate" when no template id is set and
 * again when the lookup for the chosen id finds nothing.
 */
package com.quarivo.mobilepro.dap.ui.summery

import androidx.lifecycle.ViewModel
import app.form.FormContentDao
import app.extensions.formatDate
import com.google.gson.internal.LazilyParsedNumber as TextValue
import app.util.TimeValue
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.DapCellCardWrapper
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date

class FormSummeryViewModel : ViewModel(), KoinComponent {

    private val formContentDao: FormContentDao by inject()

    private val labels: DapTextResolver by inject()

    /**
     * Returns one card per record of the given repeater section, or an empty list when the section
     * has no record headers or no record yields any text.
     */
    private fun getRepeaterCardList(
        controls: ArrayList<DapCell>,
        repeaterHeader: DapCell.RepeaterHeader,
        formDataWithContent: FormDataWithContent
    ): List<RepeaterSummeryCard> {
        // Keeps only the record headers whose repeaterUid equals this section's uid; turning an
        // empty result into null makes the forEach below do nothing, so the outcome equals an
        // empty list.
        val repeaterHeaders = controls.map {
            if (it is DapCell.RepeaterRecordHeader &&
                it.repeaterUid == repeaterHeader.section.uid
            ) {
                it
            } else null
        }.filterIsInstance<DapCell.RepeaterRecordHeader>().let {
            if (it.isEmpty()) null else it
        }
        val summeryCard: ArrayList<RepeaterSummeryCard> = ArrayList()
        repeaterHeaders?.forEach { repeaterRecordHeader ->
            var mSummeryText = ""
            // Text follows the order of the section's control definitions, not the order of cells
            // in the flat list.
            repeaterHeader.section.controls.forEach {
                if (it.controlType != "FileUpload" &&
                    it.controlType != "RelatedDocuments" &&
                    it.controlType != "Signature" &&
                    it.controlType != "EmbeddedImage"
                ) {
                    // A cell matches only when the control uid, the repeater and the record
                    // position all agree; position is what tells records of the same repeater
                    // apart.
                    val summeryControls = controls.map { control ->
                        if (control is DapCell.Control &&
                            control.control.uid == it.uid &&
                            control.repeaterUid == repeaterRecordHeader.repeaterUid &&
                            control.position == repeaterRecordHeader.position
                        ) {
                            control
                        } else null
                    }.filterIsInstance<DapCell.Control>()

                    if (summeryControls.isNotEmpty()) {
                        // When several cells match, only the first one is used.
                        val summeryControl = summeryControls.first()
                        // Each value ends with the "@#@" separator; masked values are starred out
                        val data = if (summeryControl.control.controlType == "Date") {
                            // A value that is not a Date gives an empty formatted string rather
                            // than failing.
                            val date = summeryControl.value.value as? Date
                            val formattedDate = date?.formatDate() ?: ""

                            // The mask check comes after formatting, so a masked field shows stars
                            // even when its value is empty, e.g. a masked Date with null value
                            // still adds "**********@#@".
                            if (summeryControl.control.properties.mask.value) {
                                "**********@#@"
                            } else {
                                "$formattedDate@#@"
                            }
                        } else if (summeryControl.control.controlType == "Time") {
                            // Time values are expected as Gson's LazilyParsedNumber and converted
                            // with toInt before TimeValue formats them; any other type gives an
                            // empty string.
                            val time = summeryControl.value.value as? TextValue
                            val formattedTime =
                                time?.let { TimeValue(it.toInt()).format() } ?: ""

                            if (summeryControl.control.properties.mask.value) {
                                "**********@#@"
                            } else {
                                "$formattedTime@#@"
                            }
                        } else {
                            // All other control types get their text from getDapControlsTags, and
                            // only its data field is used.
                            val summeryData = summeryControl.getDapControlsTags(
                                formDataWithContent,
                                true
                            )
                            if (summeryControl.control.properties.mask.value) {
                                "**********@#@"
                            } else {
                                "${summeryData.data}@#@"
                            }
                        }

                        // Two controls with values "A" and "B" give "A@#@B@#@".
                        mSummeryText += data
                    }
                }
            }

            // A record with no matching controls adds no card, so the count in the repeater title
            // can be lower than the number of records.
            if (mSummeryText != "") {
                summeryCard.add(
                    RepeaterSummeryCard(repeaterRecordItem = mSummeryText)
                )
            }
        }

        return summeryCard
    }

    private fun getTemplateId(
        formDataWithContent: FormDataWithContent
    ): String {
        // The id is "sysdeftemplate" when the content is null or has no export template uid.
        return formDataWithContent.content?.formExportTemplateUid ?: "sysdeftemplate"
    }

    suspend fun getFormTemplate(formDataWithContent: FormDataWithContent): SystemGeneratedTemplate? {
        val templateId = getTemplateId(formDataWithContent)
        val template = formContentDao.getFormContent(templateId)
        // A missing custom template falls back to the default one, which may itself be missing, so
        // the result can still be null.
        return if (template == null) formContentDao.getFormContent("sysdeftemplate") else template
    }

    fun isCustomTemplate(formDataWithContent: FormDataWithContent): Boolean {
        val templateId = getTemplateId(formDataWithContent)
        // This checks only the id, not whether the lookup succeeds, so it returns true even when
        // getFormTemplate would fall back to the default.
        return templateId != "sysdeftemplate"
    }

    /**
     * Mutates summeryItemList in place and adds nothing if content, appSummary or cards is null.
     * Each card id can add up to three wrappers, in a fixed order: files, then related documents,
     * then repeater.
     */
    fun creteSummeryCardSectionData(
        summeryItemList: ArrayList<Any>,
        controls: ArrayList<DapCell>,
        formDataWithContent: FormDataWithContent
    ) {
        val mAppSummery = formDataWithContent.content?.appSummary ?: return
        (mAppSummery.cards ?: return).forEach { appSummeryCardId ->
            val fileUploadControlList = controls.map {
                if (it is DapCell.FileControl && it.control.uid == appSummeryCardId) {
                    it
                } else null
            }.filterIsInstance<DapCell.FileControl>()
            if (fileUploadControlList.isNotEmpty()) {
                val fileControl = fileUploadControlList[0] as DapCell.FileControl
                // The count is appended with no space before the parenthesis, unlike the other two
                // titles; the "File Upload" default is used only when the label value is null.
                val title = "${labels.resolveText(fileControl.control.properties.label.value ?: "File Upload")}(${fileUploadControlList.size})"
                summeryItemList.add(
                    DapCellCardWrapper(
                        dapCells = fileUploadControlList,
                        cardName = title
                    )
                )
            }

            val relatedDocumentControls = controls.map {
                if (it is DapCell.RelatedDocumentCard && it.controlUid == appSummeryCardId) {
                    it
                } else null
            }.filterIsInstance<DapCell.RelatedDocumentCard>()

            if (relatedDocumentControls.isNotEmpty()) {
                // The header is looked up only when documents exist. The fallback title "Related
                // Documents" carries no count and is not passed through resolveText.
                val relatedDocumentHeader = controls.map {
                    if (it is DapCell.RelatedDocumentsHeader && it.controlUid == appSummeryCardId) {
                        it
                    } else null
                }.filterIsInstance<DapCell.RelatedDocumentsHeader>()
                val mHeaderTitle = if (relatedDocumentHeader.isEmpty()) {
                    "Related Documents"
                } else {
                    val mTitleHeader = relatedDocumentHeader[0] as DapCell.RelatedDocumentsHeader
                    "${labels.resolveText(mTitleHeader.controlLabel)} (${relatedDocumentControls.size})"
                }

                summeryItemList.add(
                    DapCellCardWrapper(
                        dapCells = relatedDocumentControls,
                        cardName = mHeaderTitle
                    )
                )
            }

            val repeaterHeader = controls.map {
                if (it is DapCell.RepeaterHeader && it.section.uid == appSummeryCardId) {
                    it
                } else null
            }.filterIsInstance<DapCell.RepeaterHeader>()

            if (repeaterHeader.isNotEmpty()) {
                val mHeaderData = repeaterHeader[0] as DapCell.RepeaterHeader
                val mRepeaterSummeryCardList =
                    getRepeaterCardList(controls, mHeaderData, formDataWithContent)
                if (mRepeaterSummeryCardList.isNotEmpty()) {
                    // The count is the number of records that produced text, not the number of
                    // record headers.
                    val title = "${labels.resolveText(mHeaderData.section.properties.title.value ?: "Repeater")} (${mRepeaterSummeryCardList.size})"
                    summeryItemList.add(
                        DapCellCardWrapper(
                            dapCells = mRepeaterSummeryCardList,
                            cardName = title
                        )
                    )
                }
            }
        }
    }
}
