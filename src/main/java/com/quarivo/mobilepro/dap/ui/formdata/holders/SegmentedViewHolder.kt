/*
 * Binds one form control cell to a segmented button group in a RecyclerView list. It first decides
 * whether the control is hidden behind a masking panel, then fills in the title, sub-label,
 * segments, selected values, error text and segment tints. bindView sets up the text and masking
 * straight away, then observes an options LiveData. That callback configures the SegmentedGroup2
 * only if the holder is still bound to the same cell. Selection changes return through
 * onCheckChanged, which writes the converted values into the cell, forwards them to the
 * FormDataFragment through the adapter's weak reference and rebinds.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.google.gson.internal.LazilyParsedNumber as TextValue
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.AppContextHolder
import app.extensions.colorText
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.SegmentedGroup2

/**
 * Acts as its own SegmentedGroup2 listener, registered in init, so taps reach onCheckChanged for
 * whichever cell the holder is bound to at that moment.
 */
class SegmentedViewHolder(
    itemView: View,
    formDataRecyclerAdapter: FormDataRecyclerAdapter
) :
    ControlViewHolder(itemView, formDataRecyclerAdapter), SegmentedGroup2.OnCheckChangedListener,
    KoinComponent {
    /**
     * Injected through Koin; turns the text ids stored in the label and sub-label properties into
     * display text, and is passed to initGuideNote.
     */
    private val labels: DapTextResolver by inject()
    /**
     * Nullable because findViewById returns null when the layout lacks the id; every use of it
     * goes through a safe call.
     */
    private val titleView: TextView?
    private val errorView: TextView?
    /* label shown while the control is masked */
    private val maskingControlLabel: TextView
    private val subLabelView: TextView?
    private var options: List<Option>? = null

    /**
     * Runs on each bind and again after every selection change. Masking needs all four conditions:
     * a record that already exists, the mask property set, an action other than "Add", and no
     * unmask reported by the fragment for this cell (a missing fragment counts as not unmasked);
     * so a control in "Add" mode always shows.
     */
    override fun bindView(item: DapCell.Control) {
        cell = item
        initGuideNote(labels)
        if (!cell!!.control.properties.iconContent?.value.isNullOrBlank()) {
            this.initStaticIcon()
        }
        val adapter = formDataRecyclerAdapter
        var maskedOrNot = (adapter.weakFragment.get() as FormDataFragment?)
            ?.getFiledIsUnmaskedOrNot(this.cell!!) == true
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value &&
            item.action != "Add" && !maskedOrNot
        ) {
            controlView?.visibility = View.GONE
            controlViewMaskingView?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.VISIBLE
            titleView?.visibility = View.GONE
            // The helper text that reveals the control on click is offered only when the item's
            // unmask property allows it.
            if (!item.properties.unmask){
                masking_layout_helper_textview?.visibility = View.GONE
            }else{
                masking_layout_helper_textview?.visibility = View.VISIBLE
            }
        } else {
            controlView?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.GONE
            controlViewMaskingView?.visibility = View.GONE
            titleView?.visibility = View.VISIBLE
        }
        val control = cell ?: return
        val viewHolder = this
        // Without a live fragment the bind ends here, so the label, sub-label and options keep
        // whatever an earlier bind set.
        val fragment =
            this.formDataRecyclerAdapter.weakFragment.get() as FormDataFragment? ?: return
        val properties = control.control.properties
        // Deprecated controls get their resolved label coloured red through colorText; a missing
        // label id or unresolved text leaves the label null, which empties both the title and the
        // masking label.
        val label: CharSequence? =
            if (item.control.isDeprecated)
                properties.label.value?.let { textId ->
                    viewHolder.labels.resolveText(textId)?.let {
                        it.colorText("#D32E17")
                    }
                }
            else
                properties.label.value?.let { textId ->
                    viewHolder.labels.resolveText(textId)
                }

        val context = AppContextHolder.getInstance().getContext()
        // The font is loaded from assets on every bind and applied only to the title, not to the
        // masking label.
        val typeface = Typeface.createFromAsset(
            context?.getAssets(), "fonts/gilroy-regular.otf"
        )
        titleView?.setTypeface(typeface)

        titleView?.text = label
        maskingControlLabel.text = label

        // A missing sub-label id and an unresolved one both become "", which hides the sub-label
        // view.
        val subLabel =
            properties.subLabel.value?.let {
                viewHolder.labels.resolveText(it)
            } ?: ""
        if (subLabel != "") {
            subLabelView?.visibility = View.VISIBLE
            subLabelView?.text = subLabel
        } else {
            subLabelView?.visibility = View.GONE
        }


        /* Handle options and segmented group */
        val metadata = fragment.metadata ?: return
        // Options arrive asynchronously; the metadata value must be a String for this cast to
        // succeed.
        viewHolder.getOptionsforControl(control, true,
            metadata.value as String,properties,fragment)

    }

    private fun getOptionsforControl(
        control: DapCell.Control,
        isLatest: Boolean,
        metaDataId: String,
        properties: DapControlProperties,
        fragment: FormDataFragment
    ) {
        // Observes with the fragment's view lifecycle owner, so callbacks stop once that view is
        // destroyed; each bind attaches another observer.
        getOptionsFor(control,isLatest,metaDataId).observe(fragment.viewLifecycleOwner) {
            // A null limit becomes -1, and zero or negative limits mean no cap; with 7 options and
            // a limit of 5, only the first 5 are kept.
            val limit = properties.maximumSegmentsAllowed.value ?: -1
            val optionsList = if (limit>0 && it.options.size > limit) {
                it.options.take(limit)
            } else it.options




        /***** seperating active and inactive options for showing active first *****/
        val newList: MutableList<Option> = mutableListOf()
            try {
                // filter keeps the original order within each group, so options A (active), B
                // (inactive), C (active) become segments A, C, B; options without a title are left
                // out of the segments.
                val activeOptionsList = optionsList.filter { it.IsActive  && it.title !=null}
                val inActiveOptionsList = optionsList.filter { !it.IsActive && it.title !=null }
                newList.addAll(activeOptionsList)
                newList.addAll(inActiveOptionsList)
            }catch (ex:Exception){
            }


            /* Only options that belong to this control are applied */
            if (cell !== control || it.uid != control.control.uid) {
                // Observers from earlier binds stay attached, so only a list for the cell this
                // holder is bound to now changes state or the view.
                return@observe
            }
            /* Keep the received options list */
            options = optionsList
            (controlView as? SegmentedGroup2)?.apply {
                // While controlId is null, the comparison in onCheckChanged fails for a non-null
                // uid, so listener calls raised while segments and values are being set are
                // ignored; the uid is restored as the last step.
                controlId = null
                isEnabled = control.properties.enabled
                minimumSelection = properties.minimumSelections.value ?: 0
                maximumSelection = properties.maximumSelections.value ?: 0
                // A control counts as required when it is flagged so or when at least one
                // selection is demanded.
                required = control.properties.required || minimumSelection > 0
                setSegmentsFromOptions(newList)

                /** Setting up Values of SegmentedControl **/
                (control.value.value as? List<*>)?.map { value ->
                    when (value) {
                        is String -> value
                        is Int -> value.toString()
                        is TextValue -> value.toString()
                        else -> ""
                    }
                }?.let {
                    // Stored values are mapped to strings: strings pass through, Int and Gson's
                    // LazilyParsedNumber use toString, and anything else becomes "", so [3, "a",
                    // true] becomes ["3", "a", ""].
                    setValues(it)
                } ?: run {
                    // A value that is null or not a list clears the selection.
                    setValues(listOf<String>())
                }
                /* Update UI with Error Message */
                if (control.value.value == null || control.value.value == "" ||
                    (control.value.value is java.util.ArrayList<*> &&
                        (control.value.value as java.util.ArrayList<*>).size == 0)
                ) {
                    // Only an empty value (null, "", or an empty ArrayList) can show a validation
                    // error, which is looked up by control uid, repeater uid and position; a
                    // non-empty value always hides the error.
                    val errorMessage = formDataRecyclerAdapter.getValidationError(
                        control.control.uid, control.repeaterUid, control.position
                    )
                    if (errorMessage != null) {
                        errorView?.visibility = View.VISIBLE
                        errorView?.text = errorMessage
                        // The error takes the sub-label's place while it is shown.
                        subLabelView?.visibility = View.GONE
                    } else {
                        errorView?.visibility = View.GONE
                        errorView?.text = ""
                    }
                }else{
                    errorView?.visibility = View.GONE
                    errorView?.text = ""
                }
                /* Check Background Colours */
                setSegmentedButtonBackGround(control)
                controlId = control.control.uid
            }
        }

    }

    /**
     * Each accent colour entry tints the segment with its id; for example "#FF0000" tints red,
     * while a string Color.parseColor rejects falls back to the segment_default_color resource.
     */
    private fun setSegmentedButtonBackGround(control:DapCell.Control){
        control.control.properties.accentColour?.value?.let { colorAccents ->
            colorAccents.map{
                (controlView as? SegmentedGroup2)?.apply {
                    val defaultColor = ContextCompat.getColor(context, R.color.segment_default_color)
                    var colorInt = try {
                        Color.parseColor(it.value)
                    }catch (ex: Exception){
                        defaultColor
                    }
                    setSegmentTint(it.id,colorInt)
                }
            }
        }
    }
    /**
     * Ignores groups whose controlId is not the bound cell's uid. For the "Integer" data type each
     * string is converted and non-numbers become 0, so ["2", "x"] becomes [2, 0].
     */
    override fun onCheckChanged(group: SegmentedGroup2, value: List<String>) {
        cell?.let { control ->
            if (group.controlId == control.control.uid) {
                var updatedValues: List<Any> = value

                if (control.value.valueDataType == "Integer") {
                    updatedValues = value.map { it.toIntOrNull() ?: 0 }
                }
                /* Updating Value into Model  */
                val controlValue = control.value.copy(value = updatedValues)
                val updatedControl = control.copy(value = controlValue)
                // The new list goes both into the copy handed to the fragment and into the bound
                // cell's own value, so the rebind below reads the new selection.
                control.value.value = updatedValues
                /** masked fields report their unmasking to the fragment **/
                val cellControl = cell?.control
                // For controls with the mask property, a selection change is reported through
                // getControlInformationOfUnMasking, just like a tap on the helper text.
                var isMaskedUnmaskedFiled = cellControl?.properties?.mask?.value ?: false
                if (isMaskedUnmaskedFiled && cell != null){
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getControlInformationOfUnMasking(
                        cell!!,true)
                }
                /** seting Value of segmented controller **/
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.updateValue(
                    updatedControl, true)
                // Rebinding reruns the masking decision, the labels and the options setup using
                // the updated value.
                bindView(control)
            }
        }
    }

    /**
     * Runs after the property initialisers. The layout must contain these ids, and control_view
     * must be a SegmentedGroup2, or the cast at the end throws.
     */
    init {
        controlViewMaskingView = itemView.findViewById(R.id.control_view_masking)
        segmented_group_title_masking?.visibility = View.GONE

        maskingControlLabel = itemView.findViewById(R.id.masking_guid_text_view)


        masking_layout_helper_textview = itemView.findViewById(R.id.masking_layout_helper_textview)

        // The listener reads titleView, which is assigned further down, but only on click, after
        // construction has finished. A click reveals the control and title without rebinding and
        // tells the fragment that this cell was unmasked.
        masking_layout_helper_textview?.setOnClickListener {
            controlView?.visibility = View.VISIBLE
            controlViewMaskingView?.visibility = View.GONE
            titleView?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.GONE
            cell?.let {
                val fragment = formDataRecyclerAdapter.weakFragment.get()
                (fragment as FormDataFragment?)?.getControlInformationOfUnMasking(it, true)
            }

        }

        titleView = itemView.findViewById(R.id.title_text_view)
        controlView =itemView.findViewById(R.id.control_view)
        errorView = itemView.findViewById(R.id.error_text_view)
        /* adding subLabel view item */
        subLabelView = itemView.findViewById(R.id.sub_label_text_view)
        /* setting up segmentedListener  */
        (controlView as SegmentedGroup2).setSegmentedGroupListener(this)
    }
}
