/*
 * Base RecyclerView holder for form rows: subclasses bind one item type and call the protected
 * helpers to set up the static icon, guide-note icon and sublabel views, each found by id in
 * itemView. getOptionsFor turns a control's data-source properties into a lookup query on the
 * owning fragment's view model, for either custom or system lookups, and maps the rows into Option
 * lists tagged with the control uid. Both option paths read a data type for the display field from
 * a JSON metadata string, matched against the first lookup row, and format each title and subtitle
 * by that type. The guide-note and sublabel helpers set visibility in both branches, so a reused
 * holder does not keep a previous row's state.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.DapFormCustomLookupEntity
import com.quarivo.mobilepro.dap.store.entities.metadata.ChangeableProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapLookupHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.dap.ui.formdata.InformationGuideNoteDialog
import com.quarivo.mobilepro.model.Option
import org.json.JSONObject
import app.util.AppUtils
import java.util.Locale

/**
 * Generic over the item a subclass binds; the adapter reference gives access to the hosting
 * fragment through its weak reference.
 */
@Suppress("unused")
abstract class BaseViewHolder<T>(
    itemView: View,
    val formDataRecyclerAdapter: FormDataRecyclerAdapter
) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Called by the adapter for each row; subclasses fill their views from the item here.
     */
    abstract fun bindView(item: T)

    /**
     * Hook for releasing per-row state; the default does nothing.
     */
    open fun unbindView() {}

    /**
     * Chooses custom lookups when useCustomDataSource is set, otherwise system lookups, and maps
     * the result so each emission carries the control uid with its options; byUid only reaches the
     * system lookup query.
     */
    fun getOptionsFor(
        cell: DapCell.Control,
        byUid: Boolean = false,
        metaJson: String?
    ): LiveData<OptionsWithUid> {
        // If the fragment is gone, the returned LiveData has no value and never emits, so
        // observers simply receive nothing.
        val fragment = formDataRecyclerAdapter.weakFragment?.get() ?: return MutableLiveData<OptionsWithUid>()
        val control = cell.control
        val hasDependency = control.properties.hasDependency.value
        MutableLiveData<OptionsWithUid>()
        var dependencyHolder: DapDependencyHolder?
        dependencyHolder = null
        // A dependency holder is only built for dependent controls; it carries the parent control
        // and field, this control's uid, the source fields and the repeater uid and position, with
        // missing strings turned into "".
        if (hasDependency) {
            dependencyHolder = DapDependencyHolder(
                control.properties.parentControl.value
                    ?: "",
                control.properties.parentControlField.value
                    ?: "",
                control.uid,
                control.properties.dataSourceField.value
                    ?: "",
                control.properties.dataSourceAdditionalDisplayField.value
                    ?: "",
                cell.repeaterUid,
                cell.position
            )
        }

        // Custom and system lookups differ in id type: custom rows use their uid string, system
        // rows their numeric id converted to text.
        return if (control.properties.useCustomDataSource.value) {
            val displayField = control.properties.dataSourceDisplayField.value
                ?: ""
            val dataSource = control.properties.dataSource.value
                ?: ""
            // Doubles each single quote, so a source named O'Neil is passed on as O''Neil.
            val modifiedDataSource = if (dataSource.contains("'")) dataSource.replace("'", "''") else dataSource
            fragment.viewModel.getCustomLookups2(
                modifiedDataSource,
                displayField,
                control.properties.dataSourceAdditionalDisplayField.value ?: "",
                dependencyHolder,
                control.properties.dataSourceFilter.value,
                cell.value.value
            )
                .map { customLookups ->
                    val options = ArrayList<Option>(customLookups.size)
                    // Custom lookups match the metadata by Uid (byUid true) against the first
                    // row's sourceUid, and that one type is then used for every row.
                    val dataType = getDataTypeForCustomLookUpsBasedOnUid(customLookups, displayField, metaJson, true)
                    options.clear()
                    for (lookup in customLookups) {
                        val option = Option()
                        val uid = lookup.uid
                        option.id = uid
                        option.value = uid
                        // Title comes from the lookup value and subtitle from the additional
                        // value, both formatted with the display field's type.
                        option.title = formatValueBasedOnDataType(dataType, lookup.value)
                        option.subtitle = formatValueBasedOnDataType(dataType, lookup.additionalValue)
                        // isActive is taken directly from the custom lookup row here, unlike the
                        // system path, which compares an integer with 1.
                        option.IsActive = lookup.isActive
                        options.add(option)
                    }
                    OptionsWithUid(control.uid, options)
                }
        } else {
            val dataSource = control.properties.dataSource.value ?: ""
            val modifiedDataSource = if (dataSource.contains("'")) dataSource.replace("'", "''") else dataSource
            val displayField = control.properties.dataSourceDisplayField.value ?: ""
            fragment.viewModel.getLookups(
                modifiedDataSource,
                displayField,
                control.properties.dataSourceAdditionalDisplayField.value ?: "",
                byUid,
                dependencyHolder,
                control.properties.dataSourceFilter.value,
                cell.value.value
            )
                .map { lookups ->
                    val filteredList = lookups.filterNotNull().toMutableList()
                    val options = ArrayList<Option>(filteredList.size)
                    // System lookups match the metadata by the entry's Value (byUid false) against
                    // the first row's type.
                    val dataType = getDataTypeForSystemLookupsBasedOnName(filteredList, metaJson, displayField, false)

                    for (lookup in filteredList) {
                        val option = Option()
                        val id = lookup.id.toString()
                        option.id = id
                        option.value = id
                        option.title = formatValueBasedOnDataType(dataType, lookup.value)
                        option.subtitle = formatValueBasedOnDataType(dataType, lookup.additionalValue)
                        option.IsActive = lookup.isActive == 1
                        // Options whose value is null or empty are left out; the custom path keeps
                        // every row.
                        if (!lookup.value.isNullOrEmpty()) options.add(option)
                    }
                    OptionsWithUid(control.uid, options)
                }
        }
    }

    /**
     * Fetches the inputType of the control based on its control type and format.
     *
     * @param item: the Control to fetch the inputType
     */
    fun fetchInputType(item: DapControl): Int {
        // Starts from plain text, then the control type sets the base and the format either
        // replaces it or adds flags; for example a TextArea with format "email" ends as text class
        // plus multi-line plus email variation.
        var inputType = InputType.TYPE_CLASS_TEXT
        if (item.controlType == "TextArea") {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else if (item.controlType == "Numeric") {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        if (item.properties.controlFormat.value != null) {
            // A "phonenumber" or "integer" format replaces whatever the control type chose, while
            // the other formats add flags to it.
            when (item.properties.controlFormat.value) {
                "phonenumber" -> inputType = InputType.TYPE_CLASS_PHONE
                "email" -> inputType = inputType or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                "url" -> inputType = inputType or InputType.TYPE_TEXT_VARIATION_URI
                "password" -> inputType = inputType or InputType.TYPE_TEXT_VARIATION_PASSWORD
                "integer" -> inputType = InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER // 4098
                "decimal", "percentage", "currency" -> inputType = inputType or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
        }
        return inputType
    }

    protected fun initGuideNote(properties: DapControlProperties, labels: DapTextResolver) {
        // When guide notes are off, the icon is hidden explicitly so a recycled holder does not
        // show one left from an earlier row.
        if (properties.guideNotes.value) {
            prepareGuideNote(properties, labels)
        } else {
            val guideNoteImageView = itemView.findViewById<View>(R.id.guide_note_icon)
            guideNoteImageView?.visibility = View.GONE
        }
    }

    @SuppressLint("ResourceAsColor")
    protected fun initStaticIcon(
        properties: DapControlProperties,
        changeableProperties: ChangeableProperties,
        isAlternate: Boolean
    ) {
        // The required flag from the changeable properties picks the icon colour, icon_required or
        // icon_optional; the glyph is drawn with the icon font loaded from assets.
        val content = properties.iconContent?.value
        val iconText: TextView?
        iconText = if (isAlternate) {
            (itemView.findViewById(R.id.iconText_2) as? TextView)!!
        } else {
            (itemView.findViewById(R.id.iconText_1) as? TextView)!!
        }
        iconText?.visibility = View.VISIBLE
        if (content != null && iconText != null) {
            val face = Typeface.createFromAsset(itemView.context.assets, "fonts/Odyssey-Icons.ttf")
            iconText.text = convertEmoji(content)
            iconText.setTextColor(itemView.resources.getColor(R.color.icon_default))
            if (changeableProperties.required) {
                iconText.setTextColor(itemView.context.resources.getColor(R.color.icon_required))
            } else {
                iconText.setTextColor(itemView.context.resources.getColor(R.color.icon_optional))
            }
            iconText.typeface = face
            // Set in scaled pixels, since setTextSize with a float uses sp.
            iconText.textSize = 19f
        }
    }

    /**
     * Skips the first two characters and reads the rest as a hexadecimal code point, e.g. "0xE900"
     * gives 0xE900 = 59648 and the matching character; non-hex text yields "".
     */
    private fun convertEmoji(emoji: String?): String {
        return try {
            var returnedEmoji = ""
            if (emoji != null && emoji.isNotEmpty()) {
                val convertEmojiToInt = emoji.substring(2).toInt(16)
                returnedEmoji = getEmojiByUnicode(convertEmojiToInt)
            }
            returnedEmoji
        } catch (e: NumberFormatException) {
            ""
        }
    }

    private fun getEmojiByUnicode(codePoint: Int): String {
        // Code points above 0xFFFF come back as a surrogate pair, so the result can have length 2.
        return String(Character.toChars(codePoint))
    }

    /**
     * Determines the sublabel display based on various conditions.
     *
     * @param properties         Properties of the control.
     * @param isRecordCreated    Boolean indicating whether the record has been created.
     * @param action             Action performed on the control.
     * @param hasValidationError Boolean indicating whether there is a validation error.
     */
    protected fun initSublabelText(
        properties: DapControlProperties,
        isRecordCreated: Boolean,
        action: String,
        hasValidationError: Boolean
    ) {
        val labelTextView = itemView.findViewById<View>(R.id.label_text) as? TextView
        val maskedLabelText = itemView.findViewById<View>(R.id.masked_label_text) as? TextView
        val displayText = properties.subLabel.value


        // The masked copy is shown only for an existing record with masking on and an action other
        // than "Add"; a validation error then hides the plain sublabel while the masked one keeps
        // its state.
        if (displayText != null) {
            labelTextView?.visibility = View.VISIBLE
            labelTextView?.text = displayText

            if (isRecordCreated && properties.mask.value && action != "Add") {
                maskedLabelText?.visibility = View.VISIBLE
                maskedLabelText?.text = displayText
            } else {
                maskedLabelText?.visibility = View.GONE
            }

            if (hasValidationError) {
                labelTextView?.visibility = View.GONE
            }
        } else {
            // With no sublabel both views are hidden, which also clears what a reused holder
            // showed before.
            labelTextView?.visibility = View.GONE
            maskedLabelText?.visibility = View.GONE
        }
    }

    private fun initGuideNoteView(guideNote: String, isUrl: Boolean, label: String, subtitle: String, textResolver: DapTextResolver) {
        val imageView = itemView.findViewById<View?>(R.id.guide_note_icon)
        // The listener captures this row's text, replacing any listener set for an earlier row, so
        // the dialog always shows the values from the latest bind.
        imageView?.setOnClickListener { view ->
            InformationGuideNoteDialog.showGuideNote(
                view.context,
                isUrl,
                guideNote,
                label,
                subtitle,
                textResolver
            )
        }
        imageView?.visibility = View.VISIBLE
    }

    private fun prepareGuideNote(
        properties: DapControlProperties,
        textResolver: DapTextResolver
    ) {
        var isUrl = false
        var guideNote = ""
        // Only the "CustomText" format (as compared by AppUtils.isSameText) uses resolved custom
        // text; any other format, including none, is treated as a URL.
        if (AppUtils.isSameText(properties.guideNotesFormat.value, "CustomText")) {
            guideNote = properties.customText.value?.let { textResolver.resolveText(it) } ?: ""
        } else {
            isUrl = true
            guideNote = properties.guideNotesUrl.value ?: ""
        }
        // Label and sublabel go through the text resolver before reaching the dialog; missing ones
        // become "".
        val label = properties.label.value?.let { textResolver.resolveText(it) } ?: ""
        val subTitle = properties.subLabel.value?.let { textResolver.resolveText(it) } ?: ""
        initGuideNoteView(guideNote, isUrl, label, subTitle, textResolver)
    }

    /**
     * Expects an object with a DataSourceTypes array whose entries hold Uid, Value and a Fields
     * array of Value and DataType; the source is matched without regard to case, the field
     * exactly, and the first match wins.
     */
    private fun checkandGetTheDataTypeFromMetaData(dataInfo: String, sourceUid: String?, displayField: String?, byUid: Boolean): String {
        var myFieldType = ""
        try {
            val metaObj = JSONObject(dataInfo)
            val dataSourceTypes = metaObj.getJSONArray("DataSourceTypes")
            for (j in 0 until dataSourceTypes.length()) {
                val dataObj = dataSourceTypes.getJSONObject(j)
                // byUid decides whether the source is compared with the entry's Uid or its Value;
                // the field search below is the same in both branches.
                if (byUid) {
                    val myObj = sourceUid?.lowercase(Locale.getDefault())
                    val myObj1: String = dataObj.getString("Uid").lowercase(Locale.getDefault())
                    if (myObj1.equals(myObj)) {
                        val getFields = dataObj.getJSONArray("Fields")
                        for (k in 0 until getFields.length()) {
                            val getField = getFields.getJSONObject(k)
                            if (getField.getString("Value")
                                    .equals(displayField)
                            ) {
                                myFieldType = getField.getString("DataType")
                                return myFieldType
                            }
                        }
                    }
                } else {
                    val myObj = sourceUid?.lowercase(Locale.getDefault())
                    val myObj1: String = dataObj.getString("Value").lowercase(Locale.getDefault())
                    if (myObj1.equals(myObj)) {
                        val getFields = dataObj.getJSONArray("Fields")
                        for (k in 0 until getFields.length()) {
                            val getField = getFields.getJSONObject(k)
                            if (getField.getString("Value")
                                    .equals(displayField)
                            ) {
                                myFieldType = getField.getString("DataType")
                                return myFieldType
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            myFieldType = ""
        }
        return myFieldType
    }

    private fun getDataTypeForSystemLookupsBasedOnName(systemLookups: List<DapLookupHolder?>?, dataInfo: String?, displayField: String?, byUid: Boolean): String {
        // Needs metadata and a non-empty list; otherwise no type is looked up and values stay
        // unformatted.
        return if (dataInfo != null && systemLookups?.size!! > 0) {
            checkandGetTheDataTypeFromMetaData(dataInfo, systemLookups?.get(0)?.type, displayField, byUid)
        } else ""
    }

    private fun getDataTypeForCustomLookUpsBasedOnUid(customLookups: List<DapFormCustomLookupEntity?>?, displayField: String?, dataInfo: String?, byUid: Boolean): String {
        // Returns "" for missing metadata or an empty or null list, so values pass through
        // unformatted.
        return if (dataInfo != null && customLookups != null && customLookups.size > 0) {
            checkandGetTheDataTypeFromMetaData(dataInfo, customLookups[0]?.sourceUid, displayField, byUid)
        } else ""
    }

    /**
     * "Date" values go through formatIsoTimestamp. For "Boolean", values starting with "1" become
     * "True" and anything else "False", e.g. "0" or "true" becomes "False"; a null value stays
     * null. Other types pass through unchanged.
     */
    private fun formatValueBasedOnDataType(dataType: String?, value: String?): String? {
        return if (dataType == "Date") {
            AppUtils.formatIsoTimestamp(value)
        } else if (dataType == "Boolean") {
            value?.let { if (it.startsWith("1")) "True" else "False" }
        } else value
    }
}
