/*
 * Binds one lookup form cell to a CustomTextInputLayout and lets the user pick its value from a
 * tree of lookup nodes. bindView decides whether the value is masked, applies any node picked in
 * the tree view, turns the stored id into a slash-joined path of node names, and then sets the
 * hint, counter, error and clear button. When the field gains focus in tree-view mode,
 * TreeViewHandling gathers the data source, a json_extract filter clause, the selected id, the
 * ancestor id path and any parent dependency, and sends them in one local broadcast. The picked
 * node comes back through TreeViewSelection, which bindView reads on a later bind and then clears.
 * lookups and lookupsList are state shared by the recursive walkers, so each caller empties
 * lookupsList before a walk.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.SpannedString
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.DapRepository
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.Value
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.data.base.BaseEntity
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout
import app.form.CustomLookupDao
import app.form.LookupDao
import app.form.LookupsMetaDataDao
import app.extensions.colorText
import app.extensions.isNumeric
import app.core.DateRangeFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.TreeViewSelection
import app.util.AppUtils
import java.text.DateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Holder for one lookup cell. KoinComponent lets the DAOs and the text resolver below be resolved
 * with by inject(). The holder is also the touch listener that getExpandNodeIds' sibling
 * handleClearButton attaches for the clear drawable.
 */
class TreeViewPlaceHolder(
    itemView: View,
    val viewType: Int,
    formDataRecyclerAdapter: FormDataRecyclerAdapter,
    val isTreeViewControl: Boolean,
) : ControlViewHolder(itemView, formDataRecyclerAdapter),View.OnTouchListener,
    KoinComponent {
    /**
     * Reads non-custom tree nodes by integer id, in both hierarchy walkers.
     */
    internal val DapFormLookupDao: LookupDao by inject()
    /**
     * Reads custom-data-source tree nodes by string id, in both hierarchy walkers.
     */
    internal val customLookupDao2: CustomLookupDao by inject()
    /**
     * Supplies the metadata JSON that getHierarchyBasedonId passes to
     * checkandGetTheDataTypeFromMetaData.
     */
    internal val formMetaDataDao: LookupsMetaDataDao by inject()
    private val repository: DapRepository by inject()

    private lateinit var maskingControlLabel : TextView
    private val labels: DapTextResolver by inject()
    private var subLabelTitleForMasking : TextView?=null
    /**
     * Node fetched most recently by a walker. It is lateinit, so reading it before any fetch
     * throws. Recursive calls overwrite it, so after a walk it holds the highest ancestor that was
     * reached.
     */
    lateinit var lookups: TreeViewItemData
    /**
     * Nodes in walk order, from the selected node up to the root. Both walkers read it backwards
     * to build root-first text.
     */
    var lookupsList: MutableList<TreeViewItemData> = mutableListOf()
    var isCustomDataSource = false
    /**
     * The fields from here to Repeater_Position are recomputed by TreeViewHandling and sent as
     * Intent extras. They keep their last values between calls.
     */
    var dataSourceName = ""
    var dataSourceDiaplyedValue = ""
    var Uid = ""
    var filterQuery = ""
    var HieararichyIds = ""
    var SectionValue = ""
    var DependancyValue = ""
    var DependancyFiled = ""
    var Repeater_Position =""
    /**
     * Metadata JSON text loaded on each getHierarchyBasedonId level. When it is null, no data type
     * is resolved and names are formatted with an empty type.
     */
    @JvmField
    var stringMetaData : String? =""

    private var iconForControl : TextView? = null

    /**
     * Runs when the edit text gains focus in tree-view mode. It refreshes every broadcast field
     * from the bound cell and then sends one local broadcast. The steps run in order: the list is
     * reset before getExpandNodeIds appends to it, and the dependency fields are filled after the
     * section value. Each try block leaves its fields at their reset values when it throws.
     */
    private fun TreeViewHandling() {
        cell?.let {
            dataSourceName = it.control.properties.dataSource.value.toString()
            dataSourceDiaplyedValue = it.control.properties.dataSourceDisplayField.value.toString()
            isCustomDataSource = it.control.properties.useCustomDataSource.value
            // A null filter list yields an empty filter string. For example, one "Greater" filter
            // on Amount with [5] adds " and (json_extract(data, '$.Amount') > 5 OR
            // (json_extract(data, '$.Amount') IS NULL))".
            filterQuery = dataSourceFilterQueryConstruction(it.control.properties.dataSourceFilter.value)
            // Cleared before the walk because getExpandNodeIds only appends; otherwise ids from an
            // earlier focus would be joined in.
            lookupsList=mutableListOf()
            HieararichyIds = ""
            SectionValue = ""
            try {
                if(it.value.value!=null){
                if (!it.control.properties.useCustomDataSource.value) {
                    // The non-custom path casts the first element to Int. A value of any other
                    // type throws, the catch swallows it, and HieararichyIds stays empty.
                    HieararichyIds = getExpandNodeIds((it.value.value as ArrayList<Number>)[0] as Int,"",dataSourceName,dataSourceDiaplyedValue,false)
                } else {
                        // The custom path passes 0 as the int id and the first string as the key.
                        // Example: node "c9" whose parent is "c2" at depth 0 gives lookupsList
                        // [c9, c2] and HieararichyIds "c2/c9".
                        HieararichyIds = getExpandNodeIds(0,(it.value.value as ArrayList<String>)[0],it.control.properties.dataSource.value.toString(),dataSourceDiaplyedValue,true)
                    }
                }
            } catch (e: Exception) {
            }
            // Empty text when the cell is not inside a repeater, i.e. when its position is null.
            Repeater_Position = it.position?.toString() ?: ""
            Uid = it.control.uid
            try {
                // SectionValue is the first selected element as text: [42] gives "42" and ["abc"]
                // gives "abc". An empty list leaves it "".
                if (!it.control.properties.useCustomDataSource.value &&it.value.value!=null) {

                    if((it.value.value as ArrayList<Number>).size>0){
                    SectionValue =
                        (it.value.value as ArrayList<Number>)[0].toString()
                }}
                else {
                    if(it.value.value!=null) {
                        if ((it.value.value as ArrayList<String>).size > 0) {
                            SectionValue =
                                (it.value.value as ArrayList<String>)[0]
                        }
                    }}
            } catch (e: Exception) {
            }
        }

        // Reset here so that a control without a dependency sends empty dependency extras.
        DependancyValue = ""
        DependancyFiled = ""
        try{
            val value = formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment
            // Throws when no cell is bound; the catch then leaves both dependency fields empty.
            val control = cell!!.control
            val holder : DapDependencyHolder?
            if(control.properties.hasDependency.value) {
                //if has dependency fill the parent data to control
                 holder = DapDependencyHolder(
                    control.properties.parentControl.value?:"",
                    control.properties.parentControlField.value?:"",
                    control.uid,
                    control.properties.dataSourceField.value?:"",
                    "",
                    cell!!.repeaterUid,
                    cell!!.position)
            }
            else holder=null

            if (holder != null) {
                // Takes the form "<parent hierarchy text>#<parentControlField>". The first part
                // comes from the fragment's view model, which is reached through a weak reference.
                DependancyValue = value?.viewModel?.getParentHierarichyControls(
                    control.properties.dataSource.value?:"",
                    control.properties.dataSourceDisplayField.value?:"",
                    holder,
                    control.properties.dataSourceFilter.value,
                    cell!!.value.value, control.properties.useCustomDataSource.
                    value) + "#" + (holder.parentControlField ?: "")
            }

            // The field of this control's data source that is matched against the parent.
            if(holder!=null) DependancyFiled = holder.dataSourceField
        }catch (e:Exception){ }

        // Edit mode is read from TreeViewSelection and then set again through updateEditMode(true)
        // before the broadcast is sent.
        if(TreeViewSelection.isEditMode){
            TreeViewSelection().updateEditMode(true)
        }

        // Each extra key comes from the companion object. A receiver must use the same strings,
        // e.g. the custom flag travels under "isCustomDtaSorce".
        val intent = Intent("com.quarivo.mobilepro.TreeView")
            .putExtra(KEY_DATASOURCE_NAME, dataSourceName)
            .putExtra(KEY_DATASOURCE_DISPLAY_NAME, dataSourceDiaplyedValue)
            .putExtra(KEY_IS_CUSTOM_DATASOURCE, isCustomDataSource)
            .putExtra(KEY_FILTERS, filterQuery)
            .putExtra(KEY_UID, Uid)
            .putExtra(KEY_SECTION_ID, SectionValue)
            .putExtra(KEY_DEPENDENCY_VALUE, DependancyValue)
            .putExtra(KEY_DEPENDENCY_FIELD, DependancyFiled)
            .putExtra(KEY_REPEATER_POSITION, Repeater_Position)
            .putExtra(KEY_HIERARCHY_IDS, HieararichyIds)
        // Delivered only inside this app process. Without a controlView context, no broadcast is
        // sent.
        controlView?.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
    }

    /**
     * Expects JSON shaped {"DataSourceTypes":[{"Uid","Value","Fields":[{"Value","DataType"}]}]}
     * and returns the DataType of the first field matching fieldValue in the first matching type.
     * byUid picks whether the type is matched on "Uid" or on "Value". Type names are compared
     * ignoring case; field values are compared exactly. A null type name, no match, or any parse
     * error, including a missing key in an item checked earlier, returns "".
     */
    private fun checkandGetTheDataTypeFromMetaData(
        Jsondata: String,
        dataSourceTypeName: String?,
        fieldValue: String,
        byUid: Boolean
    ): String {
        try {
            val jsonObject = JSONObject(Jsondata)
            val array = jsonObject.getJSONArray("DataSourceTypes")
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                if (byUid) {
                    if (item.getString("Uid") .lowercase(Locale.ROOT)== dataSourceTypeName?.lowercase(Locale.ROOT)) {
                        val fieldsArray = item.getJSONArray("Fields")
                        for (j in 0 until fieldsArray.length()) {
                            val fieldItem = fieldsArray.getJSONObject(j)
                            if (fieldItem.getString("Value") == fieldValue) {
                                return fieldItem.getString("DataType")
                            }
                        }
                    }
                } else {
                    if (item.getString("Value").lowercase(Locale.ROOT)== dataSourceTypeName?.lowercase(Locale.ROOT)) {
                        val fieldsArray = item.getJSONArray("Fields")
                        for (j in 0 until fieldsArray.length()) {
                            val fieldItem = fieldsArray.getJSONObject(j)
                            if (fieldItem.getString("Value") == fieldValue) {
                                return fieldItem.getString("DataType")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Turns each filter Value into one clause that starts with " and (" and concatenates them in
     * list order, so an empty or null list yields "". Each clause reads the JSON column data
     * through SQLite json_extract at path $.<column>.
     */
    private fun dataSourceFilterQueryConstruction(arrayList: ArrayList<Value>?): String {
        var query = ""
        if (arrayList != null) {
            for (i in arrayList.indices) {
                val columnName = arrayList[i].dataSourceColumnName
                val columnValue = arrayList[i].dataSourceColumnValue
                val dataSourceAction = arrayList[i].dataSourceAction
                // Named date ranges map to a preset code string that DateRangeFilter turns into
                // start and end dates. Comparison actions go to getQueryStringForDecimalInteger,
                // and "Custom" goes to the explicit range builder.
                when (dataSourceAction) {
                    "Last30Days" -> {
                        query += getQueryStringForDateFilters(columnName,"1002")
                    }
                    "Last60Days" -> {
                        query += getQueryStringForDateFilters(columnName,"1101")
                    }
                    "ThisWeek" -> {
                        query += getQueryStringForDateFilters(columnName,"1005")
                    }
                    "Next6Months" -> {
                        query += getQueryStringForDateFilters(columnName,"1108")
                    }
                    "Next3Months" -> {
                        query += getQueryStringForDateFilters(columnName,"1107")
                    }
                    "Today" -> {
                        query += getQueryStringForDateFilters(columnName,"1007")
                    }
                    "ThisMonth" -> {
                        query += getQueryStringForDateFilters(columnName,"1003")
                    }
                    "Last6Months" -> {
                        query += getQueryStringForDateFilters(columnName,"1103")
                    }
                    "Last3Months" -> {
                        query += getQueryStringForDateFilters(columnName,"1102")
                    }
                    "LastMonth" -> {
                        query += getQueryStringForDateFilters(columnName,"1001")
                    }
                    "Next30Days" -> {
                        query += getQueryStringForDateFilters(columnName,"1105")
                    }
                    "Next60Days" -> {
                        query += getQueryStringForDateFilters(columnName,"1106")
                    }
                    "LastYear" -> {
                        query += getQueryStringForDateFilters(columnName,"1104")
                    }
                    "CurrentYear" -> {
                        query += getQueryStringForDateFilters(columnName,"1109")
                    }
                    "After" -> {
                        // After and Before pass a type, so their operand is compared as quoted
                        // text; Greater, Less, GreaterEq and LessEq use sqlValue.
                        query += getQueryStringForDecimalInteger(columnName,columnValue,">","After")
                    }
                    "Before" -> {
                        query += getQueryStringForDecimalInteger(columnName,columnValue,"<","Before")
                    }
                    "Greater" -> {
                        query += getQueryStringForDecimalInteger(columnName,columnValue,">")
                    }
                    "Less" -> {
                        query += getQueryStringForDecimalInteger(columnName, columnValue, "<")
                    }
                    "GreaterEq" -> {
                        query += getQueryStringForDecimalInteger(columnName,columnValue,">=")
                    }
                    "LessEq" -> {
                        query += getQueryStringForDecimalInteger(columnName,columnValue,"<=")
                    }
                    "Custom" -> {
                        // Custom expects its first value in the form "<start>_<end>".
                        query += getQueryStringForCustomDates(columnName,columnValue)
                    }
                    else -> {
                        columnValue.toString()
                        // String values are matched with IN / NOT IN, other values with == / !=
                        if (columnValue[0].javaClass.name == "java.lang.String") {
                            // IsActive and LocationId use sqlValue, so numeric or boolean text
                            // stays unquoted; every other column is quoted. Example: IsActive
                            // ["1","0"] with Eq gives "IN (1, 0)", and Status ["Open"] with any
                            // other action gives "NOT IN ('Open')".
                            val joinedValues = if (columnName != KEY_IS_ACTIVE && columnName != "LocationId") {
                                columnValue.joinToString { sqlText(it) }
                            } else {
                                columnValue.joinToString { sqlValue(it) }
                            }
                            val path = jsonPath(columnName)
                            // Rows where the field is NULL match too, so records without the field
                            // are kept.
                            query += " and (json_extract(data, $path) ${if (dataSourceAction == KEY_EQUAL) KEY_EQUAL_IN else KEY_EQUAL_NOT_IN} ($joinedValues) OR (json_extract(data, $path) IS NULL))"
                        } else if (dataSourceAction == KEY_EQUAL) {
                            // Non-string values: Eq becomes == and every other action becomes !=,
                            // each with the same NULL fallback.
                            query += getQueryStringForDecimalInteger(columnName, columnValue, "==")
                        } else {
                            query += getQueryStringForDecimalInteger(columnName, columnValue, "!=")
                        }
                    }
                }
            }
        }
        return query
    }

    /**
     * Date values go through AppUtils.formatIsoTimestamp. Numeric Boolean text becomes "True" when
     * it starts with "1" ("1" and "10") and "False" otherwise ("0"); non-numeric Boolean text is
     * trimmed. Any other type loses one trailing ".0", so "12.0" gives "12" and "12.50" is
     * unchanged.
     */
    private fun formatValueBasedOnDataType(DataTye: String, value: String?): String? {
        return if (DataTye == "Date") {
            return AppUtils.formatIsoTimestamp(value)
        } else if (DataTye == "Boolean") {
            if (isNumeric(value.toString())) {
                if (value!!.startsWith("1")) return "True"
                else return "False"
            } else return value?.trim()
        } else if (value?.endsWith(".0") == true) {
            return value.removeSuffix(".0")
        } else {
            value
        }
    }

    /**
     * Wraps an inactive node name in strike and gray font HTML, which bindView renders through
     * Html.fromHtml. An empty name gives empty markup.
     */
    private fun getControlValue(value: String): String {
        return if (value.isNotEmpty()) "<strike><font color='#757575'>$value</font></strike>" else ""
    }

    /**
     * Loaded while the holder is constructed. It is null when the fragment reference has already
     * been cleared, and the touch zone width then falls back to 0.
     */
    private val mDrawable: Drawable? =
        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.resources?.getDrawable(R.drawable.ic_clear_text)
    /**
     * Width in pixels of the right-edge strip in which onTouch treats a tap as a clear.
     */
    private val mDrawableIntrinsicWidth = mDrawable?.getIntrinsicWidth() ?: 0
    /**
     * When false, handleClearButton never shows the clear drawable.
     */
    var clearButtonEnabled = true

    /**
     * Looks up the normal and masking views once per holder. It then wires the unmask tap, the
     * text watcher and, in tree-view mode, the focus trigger.
     */
    init {
        controlView = itemView.findViewById(R.id.layoutCustomTextInputLayout)
        controlViewMaskingView = itemView.findViewById(R.id.maskingTxtId)
        subLabelTitleForMasking = itemView.findViewById(R.id.txt_control_type)
        maskingControlLabel = itemView.findViewById(R.id.labelTxtView)
        iconForControl = itemView.findViewById(R.id.iconContent)
        masking_layout_helper_textview = itemView.findViewById(R.id.maskingLayoutHelperTxtId)
        // Tapping the helper reveals the real field and tells the fragment that this cell was
        // unmasked, so that bindView stops masking it.
        masking_layout_helper_textview?.setOnClickListener {
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility= View.GONE
            controlView?.visibility= View.VISIBLE
            maskingControlLabel.visibility= View.GONE
            iconForControl?.visibility = View.VISIBLE
            cell?.let {
                (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment?)?.getControlInformationOfUnMasking(
                    it, true
                )
            }
        }
        (controlView as? CustomTextInputLayout)?.let { customTxtInputLayout ->
            (customTxtInputLayout.editText as? UnderlinedTextInput)?.let { textInput ->
                textInput.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    // The typed text is not written into the cell. The fragment gets the cell as
                    // it stands, and only for tree-view controls with non-empty text. The error is
                    // cleared on every change.
                    override fun onTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        val value = charSequence.toString()
                        cell?.let { control ->
                            if (isTreeViewControl && customTxtInputLayout.editText?.text?.length != 0) {
                                (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment?)?.updateValue(
                                    control, true
                                )
                            }
                        }
                        customTxtInputLayout.setErrorEnabled(false)
                    }

                    override fun afterTextChanged(editable: Editable) {
                    }
                })
                // Only tree-view holders open the picker. Gaining focus calls TreeViewHandling,
                // which sends the broadcast.
                if (isTreeViewControl) {
                    (controlView as? CustomTextInputLayout)?.let { customTxtLayout ->
                        customTxtLayout.editText?.setOnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) TreeViewHandling()
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Consumes only an ACTION_UP inside the drawable strip. Example: width 600 and drawable 48
        // clear for x > 552. Every other touch returns false, so the edit text handles it
        // normally.
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > (v?.width ?: 0) - mDrawableIntrinsicWidth) {
                v?.clearFocus()
                (v as? EditText)?.setText("")
                (controlView as? CustomTextInputLayout)?.let { customTxtLayout ->
                    customTxtLayout.editText?.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null
                    )
                    // The fragment receives a copy whose value is "", while the live cell is also
                    // set to "" so that the next bind shows an empty field.
                    cell?.let { currentCell ->
                        val clearedCell = currentCell.copy(
                            value = currentCell.value.copy(value = "")
                        )
                        currentCell.value.value = ""
                        // For masked controls, the fragment is told the cell is unmasked before
                        // the cleared value is pushed.
                        if (cell?.control?.properties?.mask?.value == true) {
                            cell?.let {
                                (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment?)?.getControlInformationOfUnMasking(
                                    it, true
                                )
                            }
                        }
                        (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment?)?.updateValue(
                            clearedCell,
                            true
                        )
                    }
                    customTxtLayout.setErrorEnabled(false)
                }
                return true
            }
        }
        return false
    }


    /**
     * Binds in a fixed order: cell and guide note, icon, masking, tree selection, label, text,
     * styling, counter, input type, validation and finally the clear button. The clear button
     * comes last because it depends on the text that was just set.
     */
    override fun bindView(control: DapCell.Control) {
        cell = control

        initGuideNote(labels)

        cell!!.control.properties.iconContent?.value?.let { icon ->
            if (icon.isNotBlank()) {
                initStaticIcon()
            }
        }

        // Masking needs all four conditions: a saved record, mask on, an action other than "Add",
        // and a field the fragment has not recorded as unmasked. New records are therefore never
        // masked.
        val isFieldUnMasked = (formDataRecyclerAdapter.weakFragment.get() as? FormDataFragment)?.getFiledIsUnmaskedOrNot(cell!!) ?: false
        val isMasking = control.isRecordAlreadyCreated && control.control.properties.mask.value && control.action != "Add" && !isFieldUnMasked

        // A masked field shows the masking view instead of its value until it is unmasked
        if (isMasking) {
            controlViewMaskingView?.visibility = View.VISIBLE
            subLabelTitleForMasking?.visibility = View.VISIBLE
            maskingControlLabel.visibility = View.VISIBLE
            controlView?.visibility = View.GONE
            // The tap-to-unmask helper is shown only when the cell properties allow unmasking.
            if (!control.properties.unmask) {
                masking_layout_helper_textview?.visibility = View.GONE
            } else {
                masking_layout_helper_textview?.visibility = View.VISIBLE
            }
            iconForControl?.visibility = View.GONE
            initStaticIcon(true)
        } else {
            controlViewMaskingView?.visibility = View.GONE
            subLabelTitleForMasking?.visibility = View.GONE
            maskingControlLabel.visibility = View.GONE
            controlView?.visibility = View.VISIBLE
            iconForControl?.visibility = View.VISIBLE
        }

        cell?.let { cell ->
            val multiLine = "TextArea" == cell.control.controlType
            // Falls back to "Name" when no display field is configured; it is used to resolve the
            // node text below.
            val displayFieldName = cell.control.properties.dataSourceDisplayField.value ?: "Name"
            val isTree = "TreeView" == cell.control.controlType
            if (isTree) {
                (controlView as? CustomTextInputLayout)?.let { customTxtLayoutHierachy ->
                    customTxtLayoutHierachy.setFocusableInTouchMode(false)
                    // Apply the value picked in the tree view when it belongs to this control
                    if ((cell.control.uid == TreeViewSelection.selectedUid && cell.position == null) ||
                        (TreeViewSelection.selectedPosition != "" && cell.control.uid == TreeViewSelection.selectedUid &&
                            cell.position == TreeViewSelection.selectedPosition.toInt())
                    ) {
                        // A non-custom pick is stored as [Int], and a non-integer selection yields
                        // an empty list. A custom pick is stored as [String]. The selection is
                        // then cleared so that later binds do not apply it again.
                        if (cell.control.properties.useCustomDataSource.value.not()) {
                            var arrayList = arrayListOf<Int>()
                            TreeViewSelection.selectedValue?.toIntOrNull()?.let { arrayList.add(it) }
                            cell.value.value = arrayList
                        } else {
                            var arrayList = arrayListOf<String>()
                            TreeViewSelection.selectedValue?.let { arrayList.add(it) }
                            cell.value.value = arrayList
                        }
                        TreeViewSelection().updateSelectedValue("")
                        TreeViewSelection().updateSelectedUid("")
                    } else {
                        // A scalar value is wrapped into a one-element list: 15 gives [15] and
                        // "abc" gives ["abc"]. A Number whose text is not an integer, such as
                        // 15.0, yields an empty list.
                        if (cell.value.value != null && cell.value.value != "") {
                            if (cell.value.value is Number) {
                                var arrayList = arrayListOf<Int>()
                                cell.value.value.toString().toIntOrNull()?.let { arrayList.add(it) }
                                cell.value.value = arrayList
                            } else if (cell.value.value is String) {
                                var arrayList = arrayListOf<String>()
                                arrayList.add(cell.value.value.toString())
                                cell.value.value = arrayList
                            }
                        }
                    }
                }
            }
            (controlView as? CustomTextInputLayout)?.let { customTextOfLayout ->
                val properties = cell.control.properties
                // Enabled follows the cell properties, except that viewType 16 always disables the
                // layout.
                customTextOfLayout.isEnabled = if (viewType != 16) cell.properties.enabled else false

                // Deprecated controls show their resolved label in a fixed highlight color. The
                // same text is used for the hint and for the masking label.
                val charSequence: CharSequence? = if (control.control.isDeprecated) {
                    properties.label.value?.let { labels.resolveText(it) }
                        ?.let { colorText(it, "#D32E17") }
                } else {
                    properties.label.value?.let { labels.resolveText(it) }
                }
                customTextOfLayout.hint = charSequence
                maskingControlLabel.text = charSequence
                val editText = customTextOfLayout.editText

                val textInput: UnderlinedTextInput? =
                    (editText as? UnderlinedTextInput)
                textInput?.let {
                    // TextArea controls show up to 5 lines; every other control shows 1.
                    textInput.setMaxLines(if (multiLine) 5 else 1)
                    // Plain strings are shown as they are, except for tree views. List values are
                    // resolved to a path of node names; any other value empties the field.
                    if ((cell.value.value is String) && cell.control.controlType != "TreeView")
                        textInput.setText(cell.value.value as String)
                    else if (cell.value.value is ArrayList<*>) {
                        try {
                            lookupsList = mutableListOf()
                            var Value = ""
                            if (!cell.control.properties.useCustomDataSource.value) {
                                try {

                                    // On the non-custom path, the first element is normalized to
                                    // Int: a stored "12" becomes [12] before the lookup by id.
                                    if (cell.value.value.toString().length != 0) {
                                        var arrayListForInt = arrayListOf<Int>()
                                        (cell.value.value as ArrayList<*>)[0].toString().toIntOrNull()?.let { arrayListForInt.add(it) }
                                        cell.value.value = arrayListForInt
                                    }
                                } catch (e: Exception) {
                                }

                                // Builds root-first names joined with "/", e.g.
                                // "Region/City/Site". Inactive nodes carry strike markup, which is
                                // why the result is parsed as HTML.
                                Value = getHierarchyBasedonId((cell.value.value as ArrayList<*>)[0] as Int, "",cell.control.properties.dataSource.value.toString(), displayFieldName, false)

                            } else {
                                Value = getHierarchyBasedonId(0,(cell.value.value as ArrayList<*>)[0] as String, cell.control.properties.dataSource.value.toString(), displayFieldName, true)

                            }

                            textInput.setText(SpannedString.valueOf(Html.fromHtml(Value)))
                        }catch (e:Exception){

                        }
                    }
                    else textInput.setText("")
                    // Required fields get the bold background, which the disabled branch below may
                    // override.
                    textInput.setBoldBackground(cell.properties.required)
                    // When disabled, the required styling is kept only while the field is still
                    // empty.
                    if (!cell.properties.enabled) {
                        customTextOfLayout.setDisableProperties(true)
                        // A disabled lookup keeps the required styling only while it has no value
                        if (cell.value.value == null || cell.value.value == "") textInput.setDisabledBackground(
                            cell.properties.required
                        )
                        else textInput.setDisabledBackground(false)
                    } else {
                        textInput.resetBackground()
                        customTextOfLayout.setDisableProperties(false)
                    }
                    // A positive maxCharCount installs a length filter and shows the counter.
                    // Otherwise the filters are emptied and the counter is turned off, so settings
                    // from an earlier bind do not carry over.
                    val maxCharCount = properties.maxCharCount.value
                    if (maxCharCount != null && maxCharCount > 0) {
                        textInput.filters = arrayOf<InputFilter>(
                            InputFilter.LengthFilter(maxCharCount)
                        )
                        customTextOfLayout.setCounterMaxLength(maxCharCount)
                        customTextOfLayout.isCounterEnabled = true
                    } else {
                        textInput.filters = arrayOf()
                        customTextOfLayout.setCounterMaxLength(0)
                        customTextOfLayout.isCounterEnabled = false
                    }
                    textInput.setInputType(fetchInputType(cell.control))
                    // Add validation or required field
                    if ("TreeView" != cell.control.controlType) {
                        if (cell.value.value != null && cell.value.value != "") {
                            if (cell.value.value is ArrayList<*> && (cell.value.value as ArrayList<*>).size == 0) {
                                val error: String? = formDataRecyclerAdapter.getValidationError(
                                    cell.control.uid,
                                    cell.repeaterUid,
                                    cell.position,
                                )
                                customTextOfLayout.isErrorEnabled = error != null
                                customTextOfLayout.error = error ?: ""
                            } else {
                                customTextOfLayout.isErrorEnabled = false
                                customTextOfLayout.error = ""
                                initSublabelText(cell.control.properties, cell.isRecordAlreadyCreated, cell.action.toString(), false)
                            }
                        } else {
                            val error: String? = formDataRecyclerAdapter.getValidationError(
                                cell.control.uid,
                                cell.repeaterUid,
                                cell.position,
                            )
                            customTextOfLayout.isErrorEnabled = error != null
                            customTextOfLayout.error = error ?: ""
                        }
                    } else {
                        // Tree controls also treat [""] as empty. A filled value clears the error,
                        // drops the bold required background and shows the sublabel.
                        try {

                            if (cell.value.value != null && cell.value.value != "") {
                                if (cell.value.value is ArrayList<*> && (cell.value.value as ArrayList<*>).size == 0 || cell.value.value is ArrayList<*> && (cell.value.value as ArrayList<*>).size == 1 && (cell.value.value as ArrayList<*>)[0] == "") {
                                    val error: String? = formDataRecyclerAdapter.getValidationError(
                                        cell.control.uid,
                                        cell.repeaterUid,
                                        cell.position,
                                    )
                                    customTextOfLayout.isErrorEnabled = error != null
                                    customTextOfLayout.error = error ?: ""
                                } else {
                                    customTextOfLayout.isErrorEnabled = false
                                    customTextOfLayout.error = ""
                                    textInput.setBoldBackground(false)
                                    initSublabelText(cell.control.properties, cell.isRecordAlreadyCreated, cell.action.toString(), false)
                                }
                            } else {
                                val error: String? = formDataRecyclerAdapter.getValidationError(
                                    cell.control.uid,
                                    cell.repeaterUid,
                                    cell.position,
                                )
                                customTextOfLayout.isErrorEnabled = error != null
                                customTextOfLayout.error = error ?: ""
                            }
                        }catch (e: Exception){}
                    }
                }
                // Runs after the text is set because it decides from the current text length.
                handleClearButton()
            }
        }
    }

    /**
     * Fetches one node on Dispatchers.IO while runBlocking blocks the caller until the fetch
     * finishes, appends the node to lookupsList, and recurses to its parent. The walk stops when
     * the parent is empty, "0", the node itself, or, for custom sources, when depth is 0. Each
     * level returns its own joined string, but only the outermost result is used. Example:
     * lookupsList [7, 3, 1] gives "1/3/7". A missing node (the !! throws) makes that level return
     * "", while outer levels still join what was collected.
     */
    private fun getExpandNodeIds(Id: Int,IdString:String,dataSource :String, displayField : String, dataSourceType : Boolean) : String{
        try {
            runBlocking {
                async(Dispatchers.IO) {
                    lookups = if(dataSourceType){
                        customLookupDao2.getTreeViewItem(IdString,dataSource, displayField)!!
                    }else {
                        DapFormLookupDao.getTreeViewItem(Id, dataSource, displayField)!!
                    }
                    lookupsList.add(lookups)
                }.await()
            }
            // Walk up to the root; each recursive call adds the parent node to lookupsList
            while (lookups != null) {
                if (lookups.parentId.isNullOrEmpty()) break
                if (lookups.parentId == "0") break
                if (lookups.id.toString() == lookups.parentId) break
                if(dataSourceType){
                    if(lookups.depth == 0 ) break
                    getExpandNodeIds(0,lookups.parentId.toString(),dataSource,displayField,dataSourceType)
                } else {
                    getExpandNodeIds(lookups.parentId!!.toInt(),"",dataSource,displayField,dataSourceType)
                }
                // The call above walked to the root, or failed on a missing parent.
                break
            }
            var displayedText = StringBuilder()
            // Reversed so the path reads from root to selected node.
            for (i in lookupsList.size - 1 downTo 0) {
                displayedText.append(lookupsList[i].id.toString() + KEY_SPLIT_SLASH)
            }
            // Drops the trailing slash. An empty list makes substring throw, and the catch then
            // returns "".
            return displayedText.substring(0, displayedText.length - 1).toString()
        }catch (e: Exception){
        }
        return ""
    }

    /**
     * Walks from the node up to the root like getExpandNodeIds, but collects display names. The
     * metadata JSON is re-read at every level to find the field's data type, with the type matched
     * on "Value". Names are formatted per data type and joined root-first with "/".
     */
    private fun getHierarchyBasedonId(Id: Int,IdString:String,dataSource :String, displayField : String, dataSourceType:Boolean) : String {

        try{
            runBlocking {
                async(Dispatchers.IO) {
                    stringMetaData =  formMetaDataDao.getMetaData()?.data
                    lookups = if(dataSourceType){
                        customLookupDao2.getTreeViewItem(IdString,dataSource, displayField)!!
                    }else {
                        DapFormLookupDao.getTreeViewItem(Id, dataSource, displayField)!!
                    }
                    lookupsList.add(lookups)
                }.await()
            }
            var Datatype = ""
            if(stringMetaData!=null)
                Datatype = checkandGetTheDataTypeFromMetaData(stringMetaData!!, dataSource, displayField,false)

            // Walk up to the root; each recursive call adds the parent node to lookupsList
            while (lookups != null) {
                if (lookups.parentId.isNullOrEmpty()) break
                if (lookups.parentId == "0") break
                if (lookups.id.toString() == lookups.parentId) break
                if(dataSourceType){
                    getHierarchyBasedonId(0,lookups.parentId.toString(),dataSource,displayField,dataSourceType)
                } else {
                    getHierarchyBasedonId(lookups.parentId!!.toInt(),"",dataSource,displayField,dataSourceType)
                }
                // The call above walked to the root, or failed on a missing parent.
                break
            }
            var displayedText = StringBuilder()
            for (i in lookupsList.size-1 downTo 0) {
                // A node counts as inactive when isActiveLookup or isActive is "false" or "0". Its
                // name is then struck through rather than left out, so the path keeps all its
                // levels.
                if(lookupsList[i].isActiveLookup!="false" && lookupsList[i].isActiveLookup!="0" && lookupsList[i].isActive!="false" && lookupsList[i].isActive!="0") displayedText.append(formatValueBasedOnDataType(Datatype,lookupsList[i].name!! ) + KEY_SPLIT_SLASH)
                else formatValueBasedOnDataType(Datatype,lookupsList[i].name )?.let { displayedText.append(getControlValue(it) + KEY_SPLIT_SLASH) }
            }
            return displayedText.substring(0, displayedText.length - 1).toString()
        }catch (e: Exception){
            // On failure in custom mode, the last fetched node's parentId is set to "0", a value
            // the walk treats as a root.
            e.printStackTrace()
            if(dataSourceType){
                lookups.parentId = "0"
            }
        }
        return ""
    }

    /**
     * Splits the first value "<start>_<end>" on "_" and keeps rows whose field lies in that
     * inclusive range or is NULL. Both bounds are compared as quoted text.
     */
    private fun getQueryStringForCustomDates(columnName:String,columnValue:List<Any>): String {


        val path = jsonPath(columnName)
        return " and ((json_extract(data, $path) >= ${sqlText(columnValue[0].toString().split("_")[0])}  and json_extract(data, $path) <= ${sqlText(columnValue[0].toString().split("_")[1])}) OR (json_extract(data, $path) IS NULL))"
    }

    /**
     * Builds a quoted JSON path with single quotes doubled: Amount becomes '$.Amount'.
     */
    private fun jsonPath(columnName: String): String = "'\$." + columnName.replace("'", "''") + "'"

    /**
     * Quotes the value as SQL text, doubling embedded single quotes: O'Neil becomes 'O''Neil'.
     */
    private fun sqlText(value: Any?): String = "'" + value.toString().replace("'", "''") + "'"

    /**
     * Numbers, Booleans, and text that parses as a double or as true/false stay bare; anything
     * else is quoted. Example: "12" gives 12, "TRUE" gives TRUE and "abc" gives 'abc'.
     */
    private fun sqlValue(value: Any?): String = when (value) {
        is Number, is Boolean -> value.toString()
        else -> {
            val text = value.toString()
            if (text.toDoubleOrNull() != null || text.equals("true", true) || text.equals("false", true)) text else sqlText(text)
        }
    }
    /**
     * DateRangeFilter turns the preset code into start and end dates. They are formatted with the
     * UTC date-time format from BaseEntity and compared inclusively. Unlike the other clauses,
     * rows with a NULL field do not match.
     */
    private fun getQueryStringForDateFilters(columnName:String,dateValue:String): String {
        val dateRangeFilter = DateRangeFilter()
        dateRangeFilter.presetCode = dateValue
        val dateFormat: DateFormat = BaseEntity.getDateFormatWithTimeWithUTC()
        val path = jsonPath(columnName)
        return " and ((json_extract(data, $path) >= '${dateFormat.format(dateRangeFilter.startDate)}'  and json_extract(data, $path) <= '${dateFormat.format(dateRangeFilter.endDate)}'))"
    }

    /**
     * Uses only the first value. After and Before compare it as quoted text; the other operators
     * use sqlValue. Example: Less on Qty with ["10"] gives " and (json_extract(data, '$.Qty') < 10
     * OR (json_extract(data, '$.Qty') IS NULL))".
     */
    private fun getQueryStringForDecimalInteger(columnName:String,columnValue:List<Any>,operation:String,type:String =""): String {
        val path = jsonPath(columnName)
        if(type == "After" || type == "Before")
        return " and (json_extract(data, $path) $operation (${sqlText(columnValue[0])}) OR (json_extract(data, $path) IS NULL))"
        else
        return " and (json_extract(data, $path) $operation ${sqlValue(columnValue[0])} OR (json_extract(data, $path) IS NULL))"
    }

    /**
     * The drawable and this touch listener are attached together, and only when the control is
     * enabled, clearing is allowed and the field has text. In every other case both are removed,
     * so an earlier bind's clear button does not linger.
     */
    private fun handleClearButton(){
        if (controlView?.isEnabled == true) {
            (controlView as? CustomTextInputLayout)?.editText?.let { editText ->
                if (clearButtonEnabled && editText.text.length > 0) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null)
                    editText.setOnTouchListener(this)
                    return
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                editText.setOnTouchListener(null)
            }
        } else {
            (controlView as? CustomTextInputLayout)?.editText?.apply {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                setOnTouchListener(null)
            }
        }
    }

    /**
     * String keys for the broadcast extras, plus the SQL fragments and separator that the query
     * builders and hierarchy walkers use.
     */
    companion object{
        private const val KEY_UID = "Uid"
        private const val KEY_DATASOURCE_NAME = "dataSourceName"
        private const val KEY_DATASOURCE_DISPLAY_NAME = "dataSourceDiaplyedValue"
        private const val KEY_IS_CUSTOM_DATASOURCE = "isCustomDtaSorce"
        private const val KEY_FILTERS = "Filters"
        private const val KEY_IS_ACTIVE = "IsActive"
        private const val KEY_REPEATER_POSITION = "Repeater_Position"
        private const val KEY_HIERARCHY_IDS = "Hierarchy_ids"
        private const val KEY_SECTION_ID = "SectionId"
        private const val KEY_DEPENDENCY_VALUE = "DependancyValue"
        private const val KEY_DEPENDENCY_FIELD = "DependancyFiled"
        private const val KEY_EQUAL_IN ="IN"
        private const val KEY_EQUAL ="Eq"
        private const val KEY_JSON_EXTRACT ="json_extract"
        private const val KEY_SYSTEM_LOOKUP_OPTIONS_COLUMN = "data"
        private const val KEY_AND = " and"
        private const val KEY_EQUAL_NOT_IN="NOT IN"
        private const val KEY_SPLIT_SLASH = "/"
    }



}
