/*
 * Binds a related-documents header cell. It styles and labels the search and add buttons, colours
 * the texts red when the cell is deprecated, and sets button visibility and backgrounds from the
 * control type and the required-and-empty state. It also shows or clears a validation error.
 * Enabled state is first set from the cell, then adjusted when two LiveData results arrive from
 * the fragment's view model: the linked form's permission and a masked-column check. Both
 * observers ignore results once the holder has been rebound to another item. Clicks read the
 * currently bound cell and go to the fragment that the adapter holds weakly.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter

import app.core.AppContextHolder
import app.form.FormContentDao
import app.extensions.colorText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RelatedDocumentsHeaderViewHolder(
    itemView: View,
    formDataRecyclerAdapter: FormDataRecyclerAdapter
) : BaseViewHolder<DapCell.RelatedDocumentsHeader>(itemView, formDataRecyclerAdapter),
    KoinComponent {
    protected var formDataWithContent: FormDataWithContent? = null
    /**
     * Item of the latest bind. Observers compare it by identity with the item they were registered
     * for, and click listeners read it when the click happens, not when the cell was bound.
     */
    private var cell: DapCell.RelatedDocumentsHeader? = null
    private val labels: DapTextResolver by inject()
    private val formContentDao: FormContentDao by inject()

    override fun bindView(item: DapCell.RelatedDocumentsHeader) {
        cell = item
        initGuideNote()
        // A null icon value makes the comparison false, so the icon is set up only for non-blank
        // content.
        if (cell!!.properties.iconContent?.value?.isNotBlank() == true)
            initStaticIcon()

        val context = AppContextHolder.instance.context
        // One font is loaded on every bind and applied to both buttons and the label.
        val typeFace: Typeface =
            Typeface.createFromAsset(context?.assets, "fonts/gilroy-regular.otf")
        val relatedDocErrorText = itemView.findViewById<TextView>(R.id.related_error_text)
        val btRelatedDocSearch = itemView.findViewById<Button>(R.id.bt_related_doc_search)
        btRelatedDocSearch.typeface = typeFace
        val btRelatedDocAdd = itemView.findViewById<Button>(R.id.bt_related_doc_add)
        btRelatedDocAdd.typeface = typeFace
        val tvRelatedDocumentLabel =
            itemView.findViewById<TextView>(R.id.related_document_add_button_label)
        tvRelatedDocumentLabel.typeface = typeFace
        val controlLabel = labels.resolveText(item.controlLabel)
        tvRelatedDocumentLabel.text =
            if (item.isDeprecated) colorText(controlLabel, "#D32E17") else controlLabel
        val addButtonLabel = labels.resolveText(item.properties.addButtonLabel?.value.toString())
        btRelatedDocAdd.text =
            if (item.isDeprecated) colorText(addButtonLabel, "#D32E17") else addButtonLabel
        val searchBoxLabel = labels.resolveText(item.properties.searchBoxLabel?.value.toString())
        btRelatedDocSearch.text =
            if (item.isDeprecated) colorText(searchBoxLabel, "#D32E17") else searchBoxLabel

        // Both buttons start from the same status, which needs the cell to allow adding and to be
        // enabled. The observer below may then narrow it.
        btRelatedDocSearch.isEnabled = controlEnableStatus(item)
        btRelatedDocAdd.isEnabled = controlEnableStatus(item)

        // The permission is queried only for an enabled control, so a disabled cell never gets its
        // add button re-enabled by the response.
        if (controlEnableStatus(item)) {
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let { frag ->
                frag
                    .viewModel.getFormdataContentPermissionsOnly(item.properties.linkedForm?.value.toString())
                    .observe(frag.viewLifecycleOwner)
                    { response ->
                        if (cell !== item) return@observe
                        // A recycled holder can receive a result for an earlier item; the identity
                        // check above drops it.
                        response?.apply {
                            // The permission result replaces the synchronous enabled state of the
                            // add button only.
                            btRelatedDocAdd.isEnabled = this
                            if (item.properties.enableRestiction.value) {
                                // This repeats the record-limit check below because the add button
                                // was just re-enabled. For example, with a limit of 3 and 3 items,
                                // both buttons end up disabled and at half alpha.
                                if (item.properties.numberOfRecords.value!! <= item.itemsCount) {
                                    btRelatedDocSearch.alpha = 0.5f
                                    btRelatedDocAdd.alpha = 0.5f
                                    btRelatedDocAdd.isEnabled = false
                                    btRelatedDocSearch.isEnabled = false
                                }
                            }

                        }
                    }
            }
        }

        // For any other control type, including null, visibility is left as it was, which may be
        // from a previous bind.
        if ("Both" == item.properties.controlType?.value) {
            btRelatedDocSearch.visibility = View.VISIBLE
            btRelatedDocAdd.visibility = View.VISIBLE
        } else if ("Search" == item.properties.controlType?.value) {
            btRelatedDocSearch.visibility = View.VISIBLE
            btRelatedDocAdd.visibility = View.GONE
        } else if ("Add" == item.properties.controlType?.value) {
            btRelatedDocSearch.visibility = View.GONE
            btRelatedDocAdd.visibility = View.VISIBLE
        }

        btRelatedDocSearch.setOnClickListener {
            cell?.apply {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.addRelatedDocuments(
                    this
                )
            }
        }
        // The background is red when the control is required and has no items, black otherwise. It
        // is solid only for a search-only control and dashed in the other cases.
        val drawable =
            if (item.changeableProperties.required && item.itemsCount == 0)
                if ("Search" == item.properties.controlType?.value) R.drawable.bg_rounded_red_bt else R.drawable.bg_rounded_red_dashed_bt
            else
                if ("Search" == item.properties.controlType?.value) R.drawable.bg_rounded_black else R.drawable.bg_rounded_black_dashed

        btRelatedDocSearch.setBackgroundResource(drawable)
        // Zero items outside a repeater pass a null count to the validation lookup. Inside a
        // repeater the 0 is passed as is. For example, itemsCount 0 with repeaterUid "r1" passes
        // 0.
        val count = if (item.itemsCount == 0 && item.repeaterUid == null) {
            null
        } else {
            item.itemsCount
        }


        formDataRecyclerAdapter.getValidationError(
            item.controlUid,
            item.repeaterUid,
            count
        )?.apply {

            // The error text view may be absent from the layout, hence the null checks.
            relatedDocErrorText?.visibility = View.VISIBLE
            if (relatedDocErrorText != null) {
                relatedDocErrorText.text = this

            }

        } ?: run {

            // The error is hidden and cleared so a recycled view does not keep an earlier item's
            // message.
            relatedDocErrorText?.visibility = View.GONE
            if (relatedDocErrorText != null) {
                relatedDocErrorText.text = ""
            }

        }



        btRelatedDocAdd.setOnClickListener {
            cell?.apply {
                // The linked form is read from the DAO on the main dispatcher. Only an explicit
                // canCreateData of true starts the child-form flow; a missing form, missing
                // permissions, or false does nothing.
                CoroutineScope(Dispatchers.Main).launch {
                    formContentDao.getFormContentByUid(properties.linkedForm?.value.toString())?.userPermissions?.canCreateData?.let { canCreate ->
                        if (canCreate == true) {
                            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.downloadChildFormLookupsIfAvailable(
                                this@apply
                            )
                        }
                    }
                }


            }
        }
        // Same rule as the search background, keyed on the "Add" control type and using the
        // add-specific dashed shapes.
        val drawable1 =
            if (item.changeableProperties.required && item.itemsCount == 0)
                if ("Add" == item.properties.controlType?.value) R.drawable.bg_rounded_red_bt else R.drawable.bg_rounded_red_dashed_add_bt
            else
                if ("Add" == item.properties.controlType?.value) R.drawable.bg_rounded_black else R.drawable.bg_rounded_black_dashed_add
        btRelatedDocAdd.setBackgroundResource(drawable1)

        // Alpha is reset to full when enabled so a recycled view does not stay dimmed. The limit
        // check below can still dim it.
        if (item.changeableProperties.enabled.not()) {
            btRelatedDocSearch.alpha = 0.5f
            btRelatedDocAdd.alpha = 0.5f
        } else {
            btRelatedDocSearch.alpha = 1f
            btRelatedDocAdd.alpha = 1f
        }
        if (item.properties.enableRestiction.value) {
            // With the restriction on, numberOfRecords must be set, because the not-null assertion
            // throws otherwise.
            if (item.properties.numberOfRecords.value!! <= item.itemsCount) {
                btRelatedDocSearch.alpha = 0.5f
                btRelatedDocAdd.alpha = 0.5f
                btRelatedDocAdd.isEnabled = false
                btRelatedDocSearch.isEnabled = false
            }
        }
        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let { frag ->
            frag
                .viewModel.checkMaskedControlIsAvaialbleOrNot(
                    item.properties.linkedForm?.value.toString(), item.properties.searchColumns?.value
                )
                .observe(frag.viewLifecycleOwner)
                { response ->
                    if (cell !== item) return@observe
                    response?.apply {
                        // Only a true result replaces the search label with a bold red warning and
                        // disables and dims that button. False or null leaves the button
                        // unchanged.
                        if (this == true) {
                            val masked = colorText(
                                labels.resolveText("Masked field found") + "!!",
                                "#D32E17"
                            )
                            val spannableString = SpannableString(masked)
                            spannableString.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                spannableString.length,
                                0
                            )
                            btRelatedDocSearch.text = spannableString
                            btRelatedDocSearch.isEnabled = false
                            btRelatedDocSearch.alpha = 0.5f
                        }
                    }
                }
        }

    }

    /**
     * The status is true only when the cell allows adding related documents and is currently
     * enabled.
     */
    private fun controlEnableStatus(item: DapCell.RelatedDocumentsHeader) =
        item.canAddRelatedDocuments && item.changeableProperties.enabled

    /**
     * Delegates to the base holder helper with the bound cell's properties and the label resolver.
     */
    private fun initGuideNote() {
        cell?.apply { initGuideNote(this.properties, labels) }
    }

    /**
     * Delegates to the base holder icon setup with the cell's static and changeable properties.
     */
    private fun initStaticIcon() {
        cell?.apply { initStaticIcon(this.properties, this.changeableProperties, false) }
    }




}
