/*
 * Binds one form control row (a text box, a text area or a tree view) to a text input in a
 * RecyclerView list. bindView chooses a masked or plain layout and turns tree-view values into
 * one-element lists. It renders the value; for a tree view this is a slash-joined path fetched
 * node by node from a lookup DAO. It then applies enabled, required, length and error state. Edits
 * flow back through onClearFocus or a clear-icon tap in onTouch, and both write the cell value and
 * pass a copy to the owning FormDataFragment's updateValue. A finger release on a tree view
 * gathers the data source, filter SQL, ancestor ids and dependency data into fields and broadcasts
 * them locally, and a later bind applies any pending choice held in TreeSelectionState.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import app.extensions.colorText
import app.extensions.hideKeyboard

import app.form.CustomLookupDao
import app.form.LookupDao

import unnamed.TreeSelectionState

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.Value
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Acts as its own View.OnTouchListener, which handleClearButton attaches, so clear-icon taps and
 * tree-view taps go through onTouch. The DAOs, store and text resolver below are injected lazily
 * through Koin.
 */
class TextViewHolder(
    itemView: View,
    val viewType: Int,
    formDataRecyclerAdapter: FormDataRecyclerAdapter,
    isCustomDataSource: Boolean
) : ControlViewHolder(itemView, formDataRecyclerAdapter), View.OnTouchListener, KoinComponent {

    /**
     * When false, handleClearButton never shows the clear icon, even on a non-empty enabled field.
     */
    var clearButtonEnabled = true
    /**
     * Set for enabled text areas in bindView. While it is true, handleClearButton removes the
     * trailing icon instead of showing it.
     */
    private var crossButton = false

    /**
     * The masked and plain layouts swap these sublabels and the icon in bindView and in the unmask
     * click handler.
     */
    private var subLabelTitleForMasking: TextView? = null
    private var iconForControl: TextView? = null
    private var maskingControlLabel: TextView? = null

    /**
     * Runs once per holder, not once per bind, so these listeners stay with the recycled views.
     * Each listener reads the cell property when its event fires, so it acts on whichever cell is
     * bound at that moment.
     */
    init {
        controlView = itemView.findViewById(R.id.text_input_layout)
        subLabelTitleForMasking = itemView.findViewById(R.id.masking_sublabel)
        iconForControl = itemView.findViewById(R.id.iconForControl_textview)
        controlViewMaskingView = itemView.findViewById(R.id.text_masking_layout_helper)
        maskingControlLabel = itemView.findViewById(R.id.masking_sublabel_new)
        masking_layout_helper_textview = itemView.findViewById(R.id.masking_layout_helper_textview)
        // Tapping the unmask helper shows the real input and asks the fragment to record the
        // unmasking. The next bindView then gets true from getFiledIsUnmaskedOrNot and keeps the
        // plain layout.
        masking_layout_helper_textview?.setOnClickListener {
            controlViewMaskingView?.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
            maskingControlLabel?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            iconForControl?.visibility = View.VISIBLE
            // The icon's top margin is 3 px in the plain layout and 35 px in the masked one. It is
            // reset here because the holder may have been bound in the masked state.
            val interControlHolder = iconForControl!!.layoutParams as ViewGroup.MarginLayoutParams
            interControlHolder.setMargins(5, 3, 8, 0)
            // Nothing is reported when no cell is bound yet or when the fragment reference has
            // been cleared.
            cell?.let { cell ->
                (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.run {
                    getControlInformationOfUnMasking(cell, true)
                }
            }
        }
        (controlView as? CustomTextInputLayout)?.run {
            (editText as? UnderlinedTextInput)?.let { et ->
                et.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    // Fires on every keystroke and on each programmatic setText during bind. It
                    // keeps tempValue equal to the shown text and reinstalls the focus and
                    // editor-action listeners each time.
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        tempValue = p0.toString()
                        // A view holds only one focus listener, so this call replaces any earlier
                        // one. Losing focus commits the text through onClearFocus.
                        editText!!.setOnFocusChangeListener { _, hasFocus ->
                            if (!hasFocus) {
                                onClearFocus()
                            }
                        }
                        // The Done action hides the keyboard, commits the text and returns true to
                        // consume the event. Any other action commits too, except in a TextArea,
                        // and returns false so the default handling still runs.
                        editText!!.setOnEditorActionListener { v, actionId, _ ->
                            Log.d("tempValue init", actionId.toString())
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                et.context.hideKeyboard(v)
                                onClearFocus()
                                true
                            } else {
                                if (cell?.control != null) {
                                    if (cell!!.control.controlType != "TextArea") {
                                        onClearFocus()
                                    }
                                }
                                false
                            }
                        }
                    }
                })

                // Android calls afterTextChanged after onTextChanged, so the focus listener set by
                // this second watcher is the one left in place. It also commits through
                // onClearFocus when focus is lost.
                et.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        editText!!.setOnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                val text = p0.toString()
                            } else {
                                onClearFocus()
                            }
                        }
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }
                })
            }
        }
    }

    /**
     * Lookup sources for tree views: dapFormLookupDao resolves numeric ids, and customLookupDao2
     * resolves string ids when useCustomDataSource is set.
     */
    private val dapFormLookupDao: LookupDao by inject()
    private val customLookupDao2: CustomLookupDao by inject()
    private val repository: FormStore by inject()

    /**
     * The last node fetched by getExpandNodeIds or getHierarchyBasedonId. Each recursive step
     * overwrites it before testing its parentId.
     */
    lateinit var lookups: TreeViewItemData

    /**
     * Collects nodes from leaf to root during one hierarchy walk. Callers replace it with a fresh
     * list before each walk; otherwise nodes from an earlier walk would be joined into the path.
     */
    var lookupsList: MutableList<TreeViewItemData> = ArrayList<TreeViewItemData>()

    /**
     * True once the text has changed since the TextBox gained focus, and on focus loss it decides
     * whether handleClearButton runs. Binding, a clear-icon tap and removing the icon all clear
     * it.
     */
    private var afterChange = false
    /**
     * Whether the TextBox currently has focus. A clear-icon tap uses it to decide whether to keep
     * or drop focus.
     */
    private var focusValue = false
    /**
     * Kept so the previous watcher can be removed before a new one is added on each focus gain.
     * Without this, watchers would pile up across focus changes.
     */
    private var afterChangeWatcher: TextWatcher? = null

    var isCustomDataSource = false

    /**
     * Called on every bind of a recycled holder. That is why each visual state it touches is set
     * in both branches rather than only when it differs from the default.
     */
    override fun bindView(control: DapCell.Control) {

        cell = control

        initGuideNote(labels)
        initEventViewMap()
        // The static icon is drawn only when iconContent holds non-blank text.
        if (cell!!.control.properties.iconContent?.value != null && !cell!!.control.properties.iconContent?.value!!.isBlank()) {
            initStaticIcon()
        }
        // Falls back to false, which keeps the field masked, when the fragment is gone.
        val UnmaskSet = (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.getFiledIsUnmaskedOrNot(cell!!) ?: false
        // The masked layout appears only for an existing record whose control has mask set, when
        // the action is not "Add" and the user has not unmasked it. For example, a new record
        // always shows the plain input.
        if (control.isRecordAlreadyCreated && control.control.properties.mask.value && control!!.action != "Add" && !UnmaskSet) {

            controlViewMaskingView?.visibility = View.VISIBLE
            controlView?.visibility = View.GONE
            maskingControlLabel?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.VISIBLE
            val interlayoutpram = iconForControl!!.layoutParams as ViewGroup.MarginLayoutParams

            interlayoutpram.setMargins(5, 35, 8, 0)
            // The unmask helper is offered only when the cell's unmask property allows it;
            // otherwise the value stays hidden.
            if (control.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            } else {
                masking_layout_helper_textview?.visibility = View.GONE
            }
            iconForControl?.visibility = View.GONE
            initStaticIcon(true)
        } else {
            controlViewMaskingView?.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
            maskingControlLabel?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            val interControlHolder = iconForControl!!.layoutParams as ViewGroup.MarginLayoutParams
            interControlHolder.setMargins(5, 3, 8, 0)
            iconForControl?.visibility = View.VISIBLE
        }

        cell?.let { cell ->

            val isTextArea = cell.control.controlType == "TextArea"

            // Defaults to the "Name" column when the control names no display field.
            val dataSourceDisplayField = cell.control.properties.dataSourceDisplayField.value
                ?: "Name"
            if (cell.control.controlType == "TreeView") {
                (controlView as? CustomTextInputLayout)?.run {
                    // Tree views are filled from a separate picker rather than typed, so focus in
                    // touch mode is turned off.
                    isFocusableInTouchMode = false

                    // Apply a pending tree selection to this cell, otherwise wrap the stored value in a list
                    if (!(cell.control.uid == TreeSelectionState.selectedUid() && cell.position == null) && !(TreeSelectionState.selectedPosition() != "" &&
                                cell.control.uid == TreeSelectionState.selectedUid() && cell.position == TreeSelectionState.selectedPosition().toInt())
                    ) {
                        // Turns a stored scalar into a one-element list, the shape that the
                        // display and tap code read with [0]. A Number 12 becomes [12] through its
                        // string form, while 12.0 gives an empty list because "12.0" is not an
                        // Int. A String "A7" becomes ["A7"].
                        if (cell.value.value != null && cell.value.value != "" && cell.value.value is Number) {
                            val newArray = java.util.ArrayList<Any>()
                            cell.value.value.toString().toIntOrNull()?.let {
                                newArray.add(it)
                            }
                            cell.value.value = newArray
                        } else if (cell.value.value != null && cell.value.value != "" && cell.value.value is String) {
                            var valueString: java.util.ArrayList<Any> = ArrayList<Any>()
                            valueString.add(cell.value.value.toString())
                            cell.value.value = valueString
                        }
                    } else {
                        // A pending selection is stored as an Int list for lookup-table sources
                        // and as a String list for custom sources, which matches the [0] casts
                        // used later. For a lookup-table source, a non-numeric selected value
                        // yields an empty list.
                        if (!cell.control.properties.useCustomDataSource.value) {
                            val valueString = java.util.ArrayList<Any>()
                            TreeSelectionState.selectedValue()?.toIntOrNull()?.let {
                                valueString.add(it)
                            }
                            cell.value.value = valueString

                        } else {
                            var valueString = java.util.ArrayList<Any>()
                            TreeSelectionState.selectedValue()?.let {
                                valueString.add(it)
                            }
                            cell.value.value = valueString

                        }
                        TreeSelectionState().setSelectedPosition("")
                        TreeSelectionState().setSelectedUid("")
                    }
                }
            }


            (controlView as? CustomTextInputLayout)?.run {

                val properties = cell.control.properties
                // viewType 16 always binds the field disabled, whatever the cell's enabled
                // property says.
                isEnabled = if (viewType == 16) false else cell.properties.enabled
                // Deprecated controls get their resolved label tinted through colorText. A null
                // label leaves the hint null.
                val hint = if (control.control.isDeprecated) {
                    properties.label.value?.run {
                        labels.resolveText(this)?.colorText("#D32E17")
                    }
                } else {
                    properties.label.value?.run {
                        labels.resolveText(this)
                    }
                }
                // Reset on every bind so that flags left by a previously bound cell cannot trigger
                // the clear button.
                afterChange = false
                focusValue = false

                if (cell.control.controlType == "TextBox") {
                    var inputView: UnderlinedTextInput? = null

                    // For text boxes, gaining focus installs a watcher that only sets afterChange.
                    // Losing focus refreshes the clear icon if something was typed. The old
                    // watcher is removed first, so only one stays attached.
                    inputView = (itemView.findViewById<View>(R.id.textbox_text_input_edit_text) as? UnderlinedTextInput)
                    inputView?.let { v ->
                        v.setOnFocusChangeListener { _, hasFocus ->
                            if (!hasFocus) {
                                focusValue = false

                                if (afterChange) {
                                    handleClearButton()
                                }
                            } else {
                                focusValue = true
                                afterChangeWatcher?.let { (inputView as EditText).removeTextChangedListener(it) }
                                afterChangeWatcher = object : TextWatcher {
                                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                                    }

                                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                                    }

                                    override fun afterTextChanged(s: Editable) {
                                        afterChange = true
                                    }
                                }
                                afterChangeWatcher?.let { (inputView as EditText).addTextChangedListener(it) }
                            }
                        }
                    }
                }
//TextArea Disable enable Scroll
                if (cell.control.controlType == "TextArea") {
                    // A disabled text area stays enabled at the EditText level but has no key
                    // listener, focus or cursor. It therefore cannot be edited, yet its text can
                    // still scroll.
                    if (!isEnabled) {
                        var inputView: View? = null
                        inputView = (itemView.findViewById(R.id.textbox_text_input_edit_text))
                        val editText = inputView
                            .let { (it as? UnderlinedTextInput) }
                        // A filled field gets the plain disabled look, and an empty one is styled
                        // according to whether it is required.
                        if (cell.value.value != null && cell.value.value != "") {
                            editText?.setDisabledBackground(false)
                        } else {
                            editText?.setDisabledBackground(cell.properties.required)
                        }
                        editText?.isEnabled = (true)
                        // Asks the parent not to intercept the gesture, so vertical drags scroll
                        // the text area instead of the surrounding list. Returning false lets the
                        // EditText still handle the touch.
                        editText?.setOnTouchListener(View.OnTouchListener { v, event ->
                            v.parent.requestDisallowInterceptTouchEvent(true)
                            false
                        })

                        editText?.setMovementMethod(ScrollingMovementMethod())
                        editText?.keyListener = (null)
                        editText?.isFocusable = (false)
                        editText?.isCursorVisible = (false)
                    }
                    else {
                        var inputView: View? = null
                        inputView = (itemView.findViewById(R.id.textbox_text_input_edit_text))
                        val editText = (inputView
                            .let { (it as? UnderlinedTextInput) })

                        // Enabled text areas never get the clear icon; see handleClearButton.
                        crossButton = true
                        isEnabled = (editText != null && editText!!.getText() != null && editText!!.getText()!!.length == 0)
                        editText?.isEnabled = (true)
                        editText?.setOnTouchListener(View.OnTouchListener { v, event ->
                            v.parent.requestDisallowInterceptTouchEvent(true)
                            false
                        })
                        editText?.setMovementMethod(ScrollingMovementMethod())
                        editText?.isFocusableInTouchMode = (true)
                        editText?.isCursorVisible = (true)
                    }
                }



                // The same label serves as the floating hint and as the masked layout's sublabel,
                // so both states show the control name.
                this.hint = hint
                maskingControlLabel!!.text = hint
                (editText as? UnderlinedTextInput)
                    ?.let { editText ->
                        editText.maxLines = if (isTextArea) 5 else 1

                        // Plain strings are shown as they are, and list values are tree-view
                        // selections rendered as a node path. Anything else clears the text, so a
                        // recycled view never shows the previous cell's value.
                        if (cell.value.value is String && cell.control.controlType != "TreeView") {
                            val valuetest = cell.value.value as String
                            editText.setText(valuetest)
                        } else if (cell.value.value is ArrayList<*>) {
                            try {
                                var hirarchyValue = ""
                                // A fresh list is needed before the walk, since
                                // getHierarchyBasedonId appends every visited node to lookupsList.
                                lookupsList = ArrayList<TreeViewItemData>()

                                // Only the first selected id is shown: lookup tables read it as an
                                // Int, custom sources as a String. A wrong element type throws and
                                // is caught below.
                                if (!cell.control.properties.useCustomDataSource.value) {
                                    hirarchyValue = getHierarchyBasedonId(
                                        (cell.value.value as ArrayList<*>)[0] as Int, "",
                                        cell!!.control.properties.dataSource.value.toString(),
                                        dataSourceDisplayField,
                                        false
                                    )
                                } else {
                                    hirarchyValue = getHierarchyBasedonId(
                                        0, (cell.value.value as ArrayList<*>)[0] as String,
                                        cell!!.control.properties.dataSource.value.toString(),
                                        dataSourceDisplayField,
                                        true
                                    )
                                }
                                // The path can contain strike and font tags for inactive nodes, so
                                // it is parsed as HTML. For example, Region/Old/Site with Old
                                // inactive shows Old struck through in grey.
                                editText.setText(
                                    SpannedString.valueOf(
                                        Html.fromHtml(
                                            hirarchyValue
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                // Any cast or lookup failure leaves the field empty instead of
                                // failing the bind.
                                editText.setText("")
                            }
                        } else editText.setText("")

                        // Required fields get the bold background. It is set in both branches to
                        // undo state left by an earlier cell.
                        if (cell.properties.required) {
                            editText.setBoldBackground(true)
                        } else {
                            editText.setBoldBackground(false)
                        }

                        // Disabled cells get the disabled background, which depends on the
                        // required flag when the field is empty. Enabled cells have their
                        // background reset.
                        if (!cell.properties.enabled) {
                            setDisableProperties(true)
                            if (cell.value.value != null && cell.value.value != "") {
                                editText.setDisabledBackground(false)
                            } else {
                                editText.setDisabledBackground(cell.properties.required)
                            }
                        } else {
                            setDisableProperties(false)
                            editText.resetBackground()
                        }
                        // A null maxCharCount counts as 0, meaning no limit. For example, 50
                        // installs LengthFilter(50) and a 50-character counter, while 0 clears
                        // both so that filters from a previous cell do not linger.
                        val maxCharCount = (properties.maxCharCount.value) ?: 0

                        if (maxCharCount > 0) {
                            editText.filters =
                                arrayOf(InputFilter.LengthFilter(maxCharCount))
                            counterMaxLength = maxCharCount
                            isCounterEnabled = true
                        } else {
                            editText.filters = arrayOf()
                            counterMaxLength = 0
                            isCounterEnabled = false
                        }

                        // The keyboard input type comes from the control definition through
                        // fetchInputType.
                        editText.inputType = fetchInputType(cell.control)

                        // A filled field clears any error and shows its sublabel. An empty field
                        // shows the adapter's stored validation error for this uid, repeater and
                        // position, or no error when that lookup returns null.
                        if (cell.control.controlType != "TreeView") {
                            if (cell.value.value != null && cell.value.value != "") {
                                isErrorEnabled = false
                                error = ""
                                initSublabelText(cell.control.properties, cell.isRecordAlreadyCreated, cell.action.toString(), false)
                            } else {
                                val errorString = formDataRecyclerAdapter.getValidationError(cell.control.uid, cell.repeaterUid, cell.position)

                                isErrorEnabled = (errorString != null)
                                error = errorString ?: ""
                            }
                        } else {
                            // Tree views follow the same rule but also drop the bold required
                            // background once a value is chosen. Failures are ignored so that
                            // binding still completes.
                            try {
                                if (cell.value.value != null && cell.value.value != "") {
                                    isErrorEnabled = false
                                    error = ""
                                    editText.setBoldBackground(false)
                                } else {
                                    val errorString = formDataRecyclerAdapter.getValidationError(cell.control.uid, cell.repeaterUid, cell.position)

                                    isErrorEnabled = (errorString != null)
                                    error = errorString ?: ""
                                }
                            } catch (e: Exception) {

                            }

                        }
                    }
                // Runs after the text is set, so the clear icon matches the value just bound.
                handleClearButton()
            }
        }
    }

    /**
     * Tree-view request parameters. TreeViewHandling fills them and sends them as broadcast extras
     * under the keys in the companion object.
     */
    var dataSourceName: String = ""

    var dataSourceDiaplyedValue: String = ""

    var filterQuery: String = ""

    var Uid: String = ""

    /**
     * Slash-joined ids from the root down to the selected node, for example "5/12", as built by
     * getExpandNodeIds.
     */
    var HieararichyIds: String = ""

    /**
     * The first selected id as text, or empty when nothing is selected.
     */
    var SectionValue: String = ""

    /**
     * The parent hierarchy result and the parent field joined by "#". It stays empty when the
     * control has no dependency.
     */
    var DependancyValue: String = ""

    var DependancyFiled: String = ""

    /**
     * The row's position inside a repeater as text; it stays empty outside repeaters.
     */
    var Repeater_Position: String = ""

    /**
     * The latest text seen by the first watcher installed in init.
     */
    var tempValue: String = ""

    /**
     * Handles only finger-up events. A release inside the rightmost mDrawableIntrinsicWidth pixels
     * counts as a clear-icon tap: with a width of 600 and a 48 px icon, any x above 552 clears.
     * Otherwise a tree view starts its picker, and returning false lets the EditText handle other
     * touches normally.
     */
    @SuppressLint("ClickableViewAccessibility", "TimberArgCount")
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            Log.d("tempValue touch", event?.action.toString())
            // A tap on the trailing clear icon empties the field
            if ((view?.width ?: 0) - mDrawableIntrinsicWidth < event.x) {
                // Text boxes keep focus if they had it, so typing can continue after clearing;
                // every other control type loses focus.
                cell?.let { cell ->
                    if (cell.control.controlType == "TextBox") {
                        if (focusValue == false) {
                            view?.clearFocus()
                        } else {
                            view?.requestFocus()
                        }
                    } else {
                        view?.clearFocus()
                    }
                }
                (view as? EditText)?.setText("")
                // Clearing the text is not an edit that the clear button should react to.
                afterChange = false
                (controlView as? CustomTextInputLayout)?.run {
                    editText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                    // The live cell is blanked in place and a blanked copy is pushed to the
                    // fragment, so both the bound row and the fragment's state hold an empty
                    // value.
                    cell?.let { cell ->
                        var newCell = cell.copy(
                            value = cell.value.copy(value = "")
                        )
                        cell.value.value = ""
                        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.controlId = cell.control.uid
                        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.updateValue(newCell, true)
                    }
                    isErrorEnabled = false
                }
                // Consumes the event, so the EditText does not also handle this release.
                return true
            }
            // Any other finger release on a tree view starts the picker flow.
            if (cell?.control?.controlType.equals("TreeView")) {
                TreeViewHandling()
            }
        }
        return false
    }

    /**
     * After the base update, notifyItemChanged rebinds the row, so bindView redraws it with the
     * new value.
     */
    override fun updateValue(it: DapCell.Control) {
        super.updateValue(it)
        formDataRecyclerAdapter.notifyItemChanged(adapterPosition)
    }

    /**
     * Gathers everything the tree picker needs from the bound cell, then broadcasts it. Failures
     * in the ancestor-id, section and dependency steps are swallowed, so the broadcast still goes
     * out with whatever fields were set.
     */
    private fun TreeViewHandling() {

        cell?.let { cell ->
            dataSourceName = cell.control.properties.dataSource.value.toString()
            dataSourceDiaplyedValue = cell.control.properties.dataSourceDisplayField.value.toString()
            isCustomDataSource = cell.control.properties.useCustomDataSource.value
            // Builds the SQL filter fragment from the control's dataSourceFilter; see
            // dataSourceFilterQueryConstruction.
            filterQuery = dataSourceFilterQueryConstruction(cell.control.properties.dataSourceFilter.value)
            // Reset because getExpandNodeIds appends every visited node to this list.
            lookupsList = java.util.ArrayList<TreeViewItemData>()
            Repeater_Position = ""
            SectionValue = ""
            DependancyValue = ""
            DependancyFiled = ""

            try {

                // The current value must already be in the list form that bindView sets, with the
                // selected id as its first element.
                if (cell.value != null && cell.value!!.value != null) {
                    if (!cell.control.properties.useCustomDataSource.value) {
                        HieararichyIds = getExpandNodeIds(
                            (cell.value.value as ArrayList<*>)[0] as Int, "",
                            (dataSourceName),
                            dataSourceDiaplyedValue,
                            false
                        )
                    } else {
                        HieararichyIds = getExpandNodeIds(
                            0, (cell.value.value as ArrayList<*>)[0] as String,
                            cell.control.properties.dataSource.value.toString(),
                            dataSourceDiaplyedValue,
                            true
                        )
                    }
                }

            } catch (e: Exception) {

            }

            if (cell.position != null) {

                Repeater_Position = cell.position.toString()
            }
            Uid = cell.control.uid

            try {
                // SectionValue holds the first selected id as text: a Number for lookup-table
                // sources and a String for custom ones. An empty list leaves it empty.
                if (!cell.control.properties.useCustomDataSource.value && cell.value.value != null) {
                    if ((cell.value.value as ArrayList<*>).size > 0)
                        SectionValue = ((cell.value.value as ArrayList<*>)[0] as Number).toString()
                } else if (cell.value.value != null) {
                    if ((cell.value.value as ArrayList<*>).size > 0)
                        SectionValue = (cell.value.value as ArrayList<*>)[0] as String
                }
            } catch (e: Exception) {

            }


        }

        try {
            val fragment = (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)

            val cell = cell!!
            val control = cell.control
            // A dependency holder is built only when hasDependency is set, and missing property
            // values become empty strings.
            val dapDependencyHolder = if (control.properties.hasDependency.value) {
                DapDependencyHolder(
                    (control.properties.parentControl.value.orEmpty()),
                    (control.properties.parentControlField.value.orEmpty()),
                    control.uid,
                    (control.properties.dataSourceField.value.orEmpty()),
                    (control.properties.dataSourceAdditionalDisplayField.value.orEmpty()),
                    cell.repeaterUid, cell.position
                )
            } else {
                null
            }

            if (dapDependencyHolder != null) {
                // Asks the fragment's view model for the parent hierarchy of this control's value.
                // With a result of 7 and a parent field of RegionId, DependancyValue becomes
                // "7#RegionId".
                val lookupList2 = fragment?.viewModel?.getParentHierarichyControls(
                    cell.control.properties.dataSource.value.orEmpty(),
                    cell.control.properties.dataSourceDisplayField.value.orEmpty(),
                    dapDependencyHolder,
                    cell.control.properties.dataSourceFilter.value,
                    cell.value.value, cell.control.properties.useCustomDataSource.value)
                DependancyValue = lookupList2 +
                        "#" +
                        dapDependencyHolder.parentControlField.orEmpty()
            }
            if (dapDependencyHolder != null) {
                DependancyFiled = dapDependencyHolder.dataSourceField
            }
        } catch (e: Exception) {

        }

        if (TreeSelectionState.isActive()) {
            TreeSelectionState().setSelectionActive(true)
        }

        // Sent through LocalBroadcastManager, so only receivers registered with it in this app
        // process for this action get it. Nothing is sent when the control view has no context.
        val intent = Intent("com.quarivo.mobilepro.TreeView").apply {
            putExtra(KEY_DATASOURCE_NAME, dataSourceName)
            putExtra(KEY_DATASOURCE_DISPLAY_NAME, dataSourceDiaplyedValue)
            putExtra(KEY_IS_CUSTOM_DATASOURCE, isCustomDataSource)
            putExtra(KEY_FILTERS, filterQuery)
            putExtra(KEY_UID, Uid)
            putExtra(KEY_SECTION_ID, SectionValue)
            putExtra(KEY_DEPENDENCY_VALUE, DependancyValue)
            putExtra(KEY_DEPENDENCY_FIELD, DependancyFiled)
            putExtra(KEY_REPEATER_POSITION, Repeater_Position)
            putExtra(KEY_HIERARCHY_IDS, HieararichyIds)
        }
        controlView?.context?.let {
            LocalBroadcastManager.getInstance(
                it
            ).sendBroadcast(intent)
        }
    }



    /**
     * Turns each filter entry into an AND clause over json_extract of the data column, and returns
     * an empty string for a null or empty list. For example, column Type with values A and B and
     * action Eq gives " and json_extract(data, '$.Type') IN ('A', 'B')"; any other action gives
     * NOT IN.
     */
    private fun dataSourceFilterQueryConstruction(dataSourceFilter: ArrayList<Value>?): String {
        var tempAppend = ""
        dataSourceFilter?.let {
            for (i in it.indices) {
                val filterQuestion = it[i].dataSourceColumnName

                val filterValue = (it[i].dataSourceColumnValue)

                var action: String? = it[i].dataSourceAction

                var strFilterValue: String = ""

                // IsActive values keep numbers and booleans unquoted, so true and "0" become true,
                // 0. Other columns quote every value and double any embedded single quotes.
                if (filterQuestion != "IsActive") {
                    strFilterValue = filterValue.joinToString { sqlQuoted(it) }
                } else {
                    strFilterValue = filterValue.joinToString { sqlLiteral(it) }
                }

                action = action?.let {
                    if (it == KEY_EQUAL) {
                        KEY_EQUAL_IN
                    } else {
                        KEY_EQUAL_NOT_IN
                    }
                }

                // Every clause begins with " and", so the result extends an existing condition
                // rather than standing alone. The column name has its single quotes doubled inside
                // the JSON path.
                tempAppend = tempAppend + KEY_AND + " " + KEY_JSON_EXTRACT + "(" + KEY_SYSTEM_LOOKUP_OPTIONS_COLUMN + ", '$." + filterQuestion.toString().replace("'", "''") + "')" +
                        " " + action + " (" + strFilterValue + ")"

            }
        }
        return tempAppend

    }

    // Quotes a value as an SQL string literal
    private fun sqlQuoted(value: Any?): String {
        // For example, O'Brien becomes 'O''Brien', and a null value becomes 'null'.
        return "'" + value.toString().replace("'", "''") + "'"
    }

    // Numbers, booleans and null are kept as bare literals, anything else is quoted
    private fun sqlLiteral(value: Any?): String {
        // Strings that parse as a long or a double, or that read true, false or null in any letter
        // case, are emitted bare after trimming. For example, "42" gives 42 and "abc" gives 'abc'.
        if (value == null || value is Number || value is Boolean) {
            return "$value"
        }
        val text = value.toString()
        return if (text.toLongOrNull() != null || text.toDoubleOrNull() != null ||
            text.equals("true", true) || text.equals("false", true) || text.equals("null", true)
        ) {
            text.trim()
        } else {
            sqlQuoted(text)
        }
    }


    /**
     * Returns the ids from the root down to the given node, joined by slashes. Each call fetches
     * one node on Dispatchers.IO, blocking the calling thread until it arrives, appends it to
     * lookupsList and recurses on its parentId. The walk stops at a null or "0" parent, or at a
     * node that is its own parent. Only the outermost call's result is used. Example: 12 with
     * parent 5, and 5 with parent 0, gives "5/12".
     */
    private fun getExpandNodeIds(id: Int, idString: String, dataSource: String, dataSourceDisplayField: String, dataSourceType: Boolean): String {
        try {
            var hirarchyIds = StringBuilder()
            runBlocking {
                val backgroundJob = launch(Dispatchers.IO) {
                    lookups =
                        if (dataSourceType) {
                            customLookupDao2.getTreeViewItem(
                                idString,
                                (dataSource.toString()), dataSourceDisplayField
                            )!!
                        } else
                            dapFormLookupDao.getTreeViewItem(
                                id, (dataSource.toString()), dataSourceDisplayField
                            )!!

                    lookupsList.add(lookups!!)
                }
                backgroundJob.join()
            }

            // The recursive call walks up the tree until the root node is reached
            if (lookups != null && lookups!!.parentId != null &&
                lookups!!.parentId != 0.toString() && lookups!!.id.toString() != lookups!!.parentId) {
                if (!dataSourceType) {
                    getExpandNodeIds(
                        lookups!!.parentId!!.toInt(), "",
                        dataSource = dataSource.toString(),
                        dataSourceDisplayField,
                        dataSourceType = dataSourceType
                    )
                }
                else {
                    getExpandNodeIds(
                        0, lookups!!.parentId!!.toString(),
                        dataSource = dataSource.toString(),
                        dataSourceDisplayField,
                        dataSourceType = dataSourceType
                    )
                }
            }


            // The list runs from leaf to root, so iterating backwards puts the root first.
            for (i in lookupsList.size - 1 downTo 0) {
                hirarchyIds.append(lookupsList!!.get(i).id.toString() + KEY_SPLIT_SLASH)
            }
            // Drops the trailing slash. An empty list makes substring throw, and the catch turns
            // that into an empty string.
            return (hirarchyIds.substring(0, hirarchyIds.length - 1).toString())
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Makes the same walk as getExpandNodeIds but joins node names instead of ids. Inactive nodes
     * are wrapped by getControlValue, so the result is HTML meant for the display field.
     */
    private fun getHierarchyBasedonId(id: Int, idString: String, dataSource: String, dataSourceDisplayField: String, dataSourceType: Boolean): String {
        try {
            var hirarchyIds = StringBuilder()
            runBlocking {
                val backgroundJob = launch(Dispatchers.IO) {
                    lookups = if (dataSourceType) {
                        customLookupDao2.getTreeViewItem(
                            idString,
                            (dataSource.toString()), dataSourceDisplayField
                        )!!
                    } else {
                        dapFormLookupDao.getTreeViewItem(
                            id, (dataSource.toString()), dataSourceDisplayField
                        )!!
                    }

                    lookupsList.add(lookups!!)
                }
                backgroundJob.join()
            }

            // The recursive call walks up the tree until the root node is reached
            if (lookups != null && lookups!!.parentId != null &&
                lookups!!.parentId != 0.toString() && lookups!!.id.toString() != lookups!!.parentId) {
                if (!dataSourceType) {
                    getHierarchyBasedonId(
                        lookups!!.parentId!!.toInt(), "",
                        dataSource = dataSource.toString(),
                        dataSourceDisplayField,
                        dataSourceType = dataSourceType
                    )
                }
                else {
                    getHierarchyBasedonId(
                        0, lookups!!.parentId!!.toString(),
                        dataSource = dataSource.toString(),
                        dataSourceDisplayField,
                        dataSourceType = dataSourceType
                    )
                }
            }


            for (i in lookupsList.size - 1 downTo 0) {
                // A node counts as inactive when isActiveLookup or isActive is "false" or "0". Any
                // other value, null included, shows the plain name.
                if (lookupsList!!.get(i)!!.isActiveLookup != "false" && lookupsList!!.get(i)!!.isActiveLookup != "0" && lookupsList!!.get(i)!!.isActive != "false" && lookupsList!!.get(i)!!.isActive != "0") {
                    hirarchyIds.append(lookupsList!!.get(i)!!.name + KEY_SPLIT_SLASH)
                }
                else {
                    hirarchyIds.append(lookupsList!!.get(i)!!.name?.let { getControlValue(it) } + KEY_SPLIT_SLASH)
                }
            }
            return (hirarchyIds.substring(0, hirarchyIds.length - 1).toString())
        } catch (e: Exception) {
            return ""
        }
    }

    // Inactive items are shown struck through in grey
    private fun getControlValue(str: String): String {
        // An empty name stays empty instead of producing empty tags.
        return if (str.isNotEmpty()) {
            "<strike><font color='#757575'>$str</font></strike>"
        } else {
            ""
        }

    }

    /**
     * Resolves label keys into the display text used for hints.
     */
    private val labels: DapTextResolver by inject()

    /**
     * The clear icon is taken from the fragment's resources at construction. When the fragment is
     * gone it is null and its width counts as 0, so a release inside the view never counts as a
     * clear tap.
     */
    private val mDrawable = (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.resources?.getDrawable(R.drawable.x_icon_textview)

    private val mDrawableIntrinsicWidth = mDrawable?.intrinsicWidth ?: 0


    /**
     * Commits the visible text as the cell value: the live cell is updated in place and a copy
     * goes to the fragment's updateValue. Tree views are skipped because their value is the id
     * list set through the picker, not the displayed path. For masked controls, the fragment is
     * told about the unmasking before the update.
     */
    override fun onClearFocus() {
        (controlView as? CustomTextInputLayout)?.run {
            (editText as? UnderlinedTextInput)?.let {
                cell?.let { cell ->
                    var tempValue = editText?.text?.toString() ?: ""
                    Log.d("tempValue ", tempValue)
                    if (cell.control.controlType != "TreeView") {
                        val control = cell.copy(
                            value = cell.value.copy(value = tempValue)
                        )
                        cell.value.value = tempValue
                        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.controlId = cell.control.uid

                        //add block, for checking is the control values as masked or not
                        if (cell.control.properties.mask.value) {
                            (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.getControlInformationOfUnMasking(cell, true)
                        }
                        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.updateValue(control, true)
                        // Puts the cursor at the end of the text after the commit.
                        editText?.setSelection(editText?.text?.length ?: 0)
                    }
                }
            }
        }
    }

    // Shows the trailing clear icon while an enabled field has text
    private fun handleClearButton() {
        // Disabled controls keep whatever icon state they already had.
        if (controlView != null && controlView!!.isEnabled) {
            (controlView as? CustomTextInputLayout)?.run {
                editText?.let { editText ->
                    if (clearButtonEnabled && editText.text.isNotEmpty()) {
                        // Text areas, flagged by crossButton, never show the icon. Other fields
                        // show it and send their touches to onTouch for hit-testing.
                        if (crossButton) {
                            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        } else {
                            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null)
                            editText.setOnTouchListener(this@TextViewHolder)
                        }
                        // Returning here keeps afterChange set while the icon is visible.
                        return
                    }
                    // Fields that are empty or have the clear button turned off lose the icon, and
                    // the pending-edit flag is cleared.
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    afterChange = false
                }
            }
        }
    }

    // Registers this field's input and holder with the fragment under the control's uid
    private fun initEventViewMap() {
        (controlView as? CustomTextInputLayout)?.run {
            // Registers only when the layout's editText is an UnderlinedTextInput. The fragment
            // can then find this field and this holder by control uid.
            if ((editText as? UnderlinedTextInput) != null) {
                editText?.let { editText ->
                    cell?.control?.uid?.let { uid ->
                        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.run {
                            viewsMap.put(uid, editText)
                            mapHolder.put(uid, this@TextViewHolder)
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the SQL fragments for the filter builder and the extra keys for the tree-view
     * broadcast. The keys are sent exactly as written, so their spelling is part of the
     * broadcast's format.
     */
    companion object {
        /**
         * The column holding each lookup row's JSON, which json_extract reads by path.
         */
        private const val KEY_SYSTEM_LOOKUP_OPTIONS_COLUMN = "data"
        private const val KEY_JSON_EXTRACT = "json_extract"
        private const val KEY_EQUAL_IN = "IN"
        private const val KEY_EQUAL_NOT_IN = "NOT IN"
        /**
         * The filter action value that maps to IN; every other non-null action becomes NOT IN.
         */
        private const val KEY_EQUAL = "Eq"
        private const val KEY_AND = " and"
        private const val KEY_DATASOURCE_NAME = "dataSourceName"
        private const val KEY_DATASOURCE_DISPLAY_NAME = "dataSourceDiaplyedValue"
        private const val KEY_IS_CUSTOM_DATASOURCE = "isCustomDtaSorce"
        private const val KEY_FILTERS = "Filters"
        private const val KEY_UID = "Uid"
        private const val KEY_SECTION_ID = "SectionId"
        private const val KEY_DEPENDENCY_VALUE = "DependancyValue"
        private const val KEY_DEPENDENCY_FIELD = "DependancyFiled"
        private const val KEY_REPEATER_POSITION = "Repeater_Position"
        private const val KEY_HIERARCHY_IDS = "Hierarchy_ids"
        private const val KEY_IS_ACTIVE = "IsActive"
        /**
         * The separator for both the id path and the name path.
         */
        private const val KEY_SPLIT_SLASH = "/"
    }
}
