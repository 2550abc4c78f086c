/*
 * Shows a multi-select form control in the form list and writes the user's picks back to the
 * hosting FormDataFragment. bindView decides whether a masked value stays hidden, then sets the
 * label, hint, error and backgrounds and subscribes this holder to the cell's options LiveData.
 * Each options emission reaches onChanged, which rebuilds the items and the selected items from
 * the ids stored in the cell. OnTextChanged converts new ids to the control's data type and hands
 * an updated cell copy to the fragment. The fragment is always reached through the adapter's
 * weakFragment, and every use allows it to be absent.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.MultiSelect
import com.quarivo.mobilepro.ui.components.MultiSelect.Item
import app.extensions.colorText
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Acts as the MultiSelect's listener and as the observer of option lists. stringsSelectedItems
 * holds the selected ids as strings and selectedValues holds the matching Item objects.
 */
class MultipleViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
        ControlViewHolder(itemView, formDataRecyclerAdapter),
        com.quarivo.mobilepro.ui.components.MultiSelect.MultiSelectListener,
        Observer<OptionsWithUid>, KoinComponent {
private val labels by inject<DapTextResolver>()
private var stringsSelectedItems = arrayListOf<String>()
private var multiSelectMainLayout: LinearLayout? = null
private var subLabelTitleForMasking: TextView? = null
private lateinit var imageview1: ImageView

private lateinit var maskingControlLabel: TextView
private var totalItems = arrayListOf<Item>()
private var selectedValues = ArrayList<Item>()

    /**
     * Looks up the views once per holder. Clicking the masking helper reveals the multi-select and
     * hides the mask views; if a cell is bound, it also asks the fragment to record the unmasking
     * for that cell.
     */
    init
    {

        multiSelectMainLayout =
            itemView.findViewById(R.id.multiselect_main_layout)

        subLabelTitleForMasking = itemView.findViewById(R.id.sub_label_title_masking)
        imageview1 = itemView.findViewById(R.id.image_view_start_date)
        maskingControlLabel = itemView.findViewById(R.id.maksing_control_label)

        controlViewMaskingView =
            itemView.findViewById(R.id.control_view_masking)

        masking_layout_helper_textview =
            itemView.findViewById(R.id.masking_layout_helper_textview)
        masking_layout_helper_textview?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                multiSelectMainLayout?.visibility = View.VISIBLE
                controlViewMaskingView?.visibility = View.GONE
                imageview1.visibility = View.VISIBLE
                maskingControlLabel.visibility = View.GONE
                subLabelTitleForMasking?.visibility = View.GONE

                if (cell != null) {

                    val fragment: FormDataFragment? = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                    fragment?.getControlInformationOfUnMasking(cell!!, true)
                }
            }
        })

        // controlView is the MultiSelect with this holder registered as its listener, and it stays
        // null if the layout lacks that view.
        controlView = itemView
                .findViewById<MultiSelect>(R.id.multi_select_control)
                ?.apply {
                    setMultiSelectListener(this@MultipleViewHolder)
                }
    }

    override fun bindView(item: DapCell.Control) {
        cell = item
        initGuideNote(labels)
        if (cell?.control?.properties?.iconContent?.value != null && cell?.control?.properties?.iconContent?.value.isNullOrBlank() == false) {
            initStaticIcon()
        }

        // If no fragment is available, the field counts as still masked; otherwise the fragment
        // decides.
        var isUnmasked: Boolean = false
        val fragment: FormDataFragment? = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        isUnmasked = fragment != null && fragment.getFiledIsUnmaskedOrNot(cell!!)!!

        // Masked values of existing records stay hidden until the user unmasks them
        if (item.isRecordAlreadyCreated && item.control.properties.mask.value && item.action != "Add" && !isUnmasked) {
            multiSelectMainLayout?.visibility = View.GONE
            controlViewMaskingView?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.VISIBLE
            imageview1.visibility = View.GONE

            // The reveal helper appears only when the cell's properties allow unmasking; otherwise
            // the value stays hidden with no control in this row to show it.
            if (item.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            } else {
                masking_layout_helper_textview?.visibility = View.GONE
            }

        } else {
            multiSelectMainLayout?.visibility = View.VISIBLE
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel.visibility = View.GONE
            imageview1.visibility = View.VISIBLE

        }

        cell?.let {
            (controlView as? MultiSelect)?.apply {
                this.controlId = it.control.uid
                val properties = it.control.properties
                // For deprecated controls, the resolved label is passed through colorText with a
                // fixed color. A null label value or null resolved text leaves the hint null.
                val labelText: CharSequence? = if (item.control.isDeprecated) {
                    properties.label.value?.let { value ->
                        labels.resolveText(value)?.let { text -> colorText(text, "#D32E17") }
                    }
                } else {
                    properties.label.value?.let { value -> labels.resolveText(value) }
                }
                totalItems = getmItems()
                this.hint = labelText
                maskingControlLabel.text = labelText

                this.setBoldBackground(it.properties.required)
                setItem(it)
                isEnabled = it.properties.enabled

                // A null or empty-string value, or an empty ArrayList, shows the adapter's
                // validation message if one exists. A non-empty ArrayList, or any value that is
                // not an ArrayList, clears the error and sets the sublabel. For example, [] with a
                // stored message shows it, while ["4"] clears it.
                if (it.value.value != null && it.value.value != "") {
                    (it.value.value as? ArrayList<*>)?.let { values ->

                        if (values.size == 0) {
                            val message: String? = formDataRecyclerAdapter.getValidationError(
                                it.control.uid, it.repeaterUid, it.position
                            )
                            setError(message != null, message)
                        } else {
                            setError(false, "")
                            initSublabelText(
                                it.control.properties,
                                it.isRecordAlreadyCreated,
                                it.action.toString(), false
                            )
                        }
                    } ?: run {
                        setError(false, "")
                        initSublabelText(
                            it.control.properties,
                            it.isRecordAlreadyCreated,
                            it.action.toString(), false
                        )
                    }
                } else {
                    val message: String? = formDataRecyclerAdapter.getValidationError(
                        it.control.uid, it.repeaterUid, it.position
                    )
                    setError(message != null, message)
                }

                // The fragment's stringsSelectedItems replace this holder's copy on every bind,
                // and an empty list is used when there is no fragment. Items are refreshed only
                // when the fragment flags a pick-list update for this exact control.
                val fragment: FormDataFragment? =
                    formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                stringsSelectedItems = fragment?.stringsSelectedItems ?: arrayListOf()

                if (fragment?.multipickListUpdated == true && (fragment?.changedControlId) == cell?.control?.uid) {
                    updateItems(stringsSelectedItems, selectedValues)
                }

                // A disabled control that holds a value gets the non-required disabled background;
                // an empty one shows its required state.
                if (!it.properties.enabled) {

                    if (it.value.value != null && it.value.value != "") {
                        setDisabledBackground(false)
                    } else setDisabledBackground(it.properties.required)

                } else {
                    applyBackgrounds()
                }
            }

            // The options LiveData is looked up with the fragment's metadata value cast to String
            // and observed for the fragment's view lifetime. Without a fragment or metadata, no
            // options arrive.
            val observer: Observer<OptionsWithUid> = this
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.let { fragment ->
                fragment.metadata?.let { metadata ->
                    val key: String = metadata.value as String
                    val optionsLiveData = getOptionsFor(cell!!, false, key)
                    optionsLiveData.observe(fragment.viewLifecycleOwner, observer)
                }
            }
        }
    }

    /**
     * Ignores emissions for other controls by uid. Options become Items, with a null subtitle
     * turned into an empty string. selectedValues collects the items whose id matches a stored id,
     * in option order: stored [7, 3] with options "3", "5", "7" selects items 3 and 7, in that
     * order.
     */
    override fun onChanged(value: OptionsWithUid) {
        cell?.let {
            if (value.uid != it.control.uid) return

            val items = value.options.mapTo(ArrayList(value.options.size)) { option ->
                Item(option.id, option.title, option.subtitle ?: "", option.IsActive)
            }

            stringsSelectedItems = ArrayList(value.options.size)

            (it.value.value as? Iterable<*>)?.forEach { id ->
                stringsSelectedItems.add(id.toString())
            }

            selectedValues.clear()
            items.forEach { item ->
                stringsSelectedItems.forEach { selectedId ->
                    if (selectedId == item.id) {
                        selectedValues.add(item)
                    }
                }
            }

            (controlView as? MultiSelect)?.setItems(
                items, selectedValues, ArrayList(stringsSelectedItems))
        }
    }

    /**
     * Always returns null; options reach the control through setItems in onChanged.
     */
    override fun requestOptions(select: MultiSelect): ArrayList<Option>? = null

    /**
     * Compares element by element, so order matters, and a null first list never counts as equal.
     * ["1","2"] against ["2","1"] gives false.
     */
    private fun listsEqual(list1: ArrayList<String>?, list2: ArrayList<String>): Boolean {
        if (list1 === null) return false
        if (list1.size != list2.size) return false
        for (i in list1.indices) {
            if (list2[i] != list1[i]) return false
        }
        return true
    }

    /**
     * Ignores a callback whose ids match stringsSelectedItems unless the fragment has flagged a
     * pick-list update; a missing fragment counts as unflagged. Otherwise it stores the ids in the
     * cell and clears the flag. For masked controls it requests unmasking info, then passes a cell
     * copy to updateValue.
     */
    override fun OnTextChanged(select: MultiSelect, selectedItems: ArrayList<*>?) {
        @Suppress("UNCHECKED_CAST")
        val values = selectedItems as ArrayList<String>?
       try {
           var selectedIds: ArrayList<*>? = values
           if (listsEqual(
                   values,
                   stringsSelectedItems
               ) && (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.multipickListUpdated != true
           ) {
               return
           }

           cell?.let {
               // Integer controls get their ids converted, so ["12", "40"] becomes [12, 40]. A
               // non-numeric id throws NumberFormatException before the cell is touched, and the
               // catch below logs it, so nothing is saved.
               if (it.control.dataType == "Integer") {
                   selectedIds = values?.let { ids ->
                       ArrayList<Int>(ids.size).apply {
                           for (id in ids) {
                               add(id.toInt())
                           }
                       }
                   }
               }
               // cellCopy carries the new value, and it is the copy that the fragment receives
               // through updateValue.
               val cellCopy = it.copy(value = it.value.copy(value = selectedIds))
               cell!!.value.value = selectedIds

               val fragment: FormDataFragment? =
                   formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?

               fragment?.multipickListUpdated = false
               if (cell != null && cell?.control != null && cell?.control?.properties != null && cell?.control?.properties?.mask != null && cell?.control?.properties?.mask?.value!!) {
                   if (cell != null) {

                       val fragment: FormDataFragment? =
                           formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
                       fragment?.getControlInformationOfUnMasking(cell!!, true)
                   }
               }
               val fragmentupdate: FormDataFragment? =
                   formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
               fragmentupdate?.updateValue(cellCopy, true)


           }

       }
       catch (e:NumberFormatException){
           e.printStackTrace()
           Logger.error("Number format exception : ${Unit}")
       }
    }
}
