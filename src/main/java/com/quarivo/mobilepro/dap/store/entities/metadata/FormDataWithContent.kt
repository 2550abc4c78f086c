package com.quarivo.mobilepro.dap.store.entities.metadata

import app.form.LookupsMetaDataDao
import com.quarivo.mobilepro.dap.DapTextResolver
import app.formula.FormulaHelpers
import app.calendar.CalendarActionItemRepository
import app.core.DateRangeFilter
import app.core.LanguageManager
import app.core.SecureSettings
import app.extensions.formatIso8601
import app.extensions.formatYear
import app.extensions.isNumeric
import app.extensions.startOfDay
import app.extensions.toArrayList
import app.extensions.toUtc
import app.form.CustomLookupDao
import app.form.FormDataDao
import app.form.LookupDao
import app.formula.AggregateFunctions
import app.util.AppUtils
import app.util.TimeValue
import app.util.formatDateString
import app.util.formatTimeOfDay
import app.util.getDaysBetweenStrings
import app.util.getMinutesDifference
import app.util.AppUtils.resolveDateTag
import app.util.AppUtils.roundToDecimals
import app.util.secondsToHoursMinutes
import app.util.AppUtils.stripDecimalZeros
import app.util.timeToSeconds
import com.google.gson.internal.LazilyParsedNumber
import com.google.gson.internal.LazilyParsedNumber as TextValue
import com.quarivo.mobilepro.dap.DapActionItems
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.BooleanProperty
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapSectionProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.IntProperty
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.StringProperty
import com.quarivo.mobilepro.dap.store.entities.outbox.OutboxAction
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.dap.ui.formdata.Parameter
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.data.common.LanguageEntity
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import com.udojava.evalex.Expression
import expressions.ExpressionHelper
import java.io.IOException
import java.math.BigDecimal
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import unnamed.TreeViewHelper
import utils.ListUtils

/**
 * Holds the data of a form together with its content.
 */
class FormDataWithContent(
    val content: DapFormContent? = null,
    var data: DapFormData? = null,
    var afterSave: Boolean = false,
    var isDuplicateCheck:Boolean = false,
) : KoinComponent {

    var changedActionValue : Any?                               = null

    var isConditionIsTrueForActionsCall                         = false

    internal var lookups : TreeViewItemData?                       = null

    private var setActionPerform                                = false

    private val currentUser                                     : UserEntity by inject()

    private val labels                                          : DapTextResolver by inject()

    private val currentLocation                                 : LocationEntity by inject()

    /**
     * The date format registered under the "filenames" qualifier, not the default one.
     */
    private val filenameDateFormat : SimpleDateFormat              by inject(named("filenames"))

    /**
     * Section uid mapped to the indices of its collapsed records.
     */
    private val collapsedRepeaterRecords: MutableMap<String, MutableSet<Int>>    = mutableMapOf()  // used to keep track of collapse status for each record in a repeater section

    private val collapsedSections: MutableSet<String>  = mutableSetOf()

    val modifiedFiles : MutableMap<String, EditedFileHolder>  = mutableMapOf()

    private val modifiedFilesForControls : MutableSet<String> = mutableSetOf()

    private val alwaysTrue                                      = DapCondition("always true")

    /**
     * Replaced as a whole only from inside this class; callers read but never reassign it.
     */
    var individualProperties : MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> = mutableMapOf()
        private set

    private val emailPattern                                    = "^.+@([A-Za-z0-9-_]+\\.)+[A-Za-z]{2}[A-Za-z]*\$".toRegex()

    /**
     * An optional leading "+" then 10 to 20 digits, with no spaces or dashes: "+12345678901"
     * matches, "123-456-7890" does not.
     */
    private val phonePattern                                    = "^((?:[+])?)[0-9]{10,20}\$".toRegex()

    /**
     * The scheme is optional and a port may have only 1 to 4 digits, so ":8080" matches while
     * ":65535" does not.
     */
    private val urlPattern                                      = ("^(https?://)?([\\w\\Q$" + "-_+!*'(),%\\E]+\\.)+(\\w{2,63})(:\\d{1,4})?([\\w\\Q/$" + "-_+!*'(),%\\E]+\\.?[\\w])*/?\$").toRegex()

    var savedRecord                                             = true

    private var validationErrors                                = ArrayList<ValidationError>()

    /**
     * Read once when the object is built; a later change to the stored value is not seen here.
     */
    private val currentEmployee: String?                        = SecureSettings.getInstance().getConfigValue("EmployeePK")

    private var repeaterAddPostion                              = -1

    private val autoPopulateControls: MutableSet<String>        = mutableSetOf()

    private val repository : FormStore                     by inject()

    private val formDataDao : FormDataDao                       by inject()                        // Database DAO handle

    private val language    : LanguageManager                      by inject()

    private var lookupsList: ArrayList<TreeViewItemData>             = arrayListOf()

    private val dapFormLookupDao : LookupDao                by inject() // Database DAO handle

    private val customLookupDao2 : CustomLookupDao                 by inject()

    private var metadata: String                                = ""

    private val metadataDao: LookupsMetaDataDao by inject()

    private var actionsBasedOnAccessKeys        : List<DapAction>

    init {
        if(data == null) {
            // if data was not loaded and passed in, we will create a new, empty version (no data)
            data  = DapFormData().apply {
                // A new record gets a random UUID so it has an identity before its first save.
                this.uid                                        = UUID.randomUUID().toString()
            }

            // Defaults are applied only to a newly created record, never to data passed in.
            setDefaultValues()

            savedRecord = false
        }


        /**
         * Change the status to false when we duplicate the new record
         * */
        if (isDuplicateCheck){
            // A duplicated record counts as unsaved even though data was passed in.
            savedRecord = false
        }

        // This order is required: actions are built from access keys and filtered before
        // properties are filled and actions checked. Leftover values and defaults are trimmed
        // last, once the rules have run.
        actionsBasedOnAccessKeys = convertAccessKeysToActions(content?.accessKeys)
        filterActionsBasedOnImmediateAndScheduled()
        changeModifiedStatusForControls()
        individualProperties = fillChangeableProperties()
        checkActions()
        removeExcessValues()
        removeDefaultValuesifFormIsSaved()

        content?.sections?.forEach { section->
            if(section.dataType == "Repeater") {
                // Each record already in a repeater starts collapsed or expanded according to the
                // section's repeaterCollapsed setting, keyed by section uid and record index.
                anyAsRepeaterValue(getDapControlValue(section.uid).value).forEachIndexed {i, _->    // collapsed record setting
                    setCollapsedRepeaterRecord(section.uid, i, section.properties.RepeaterCollapsed.value)
                }
            }
        }

    }

    /**
     * Property initializers and init blocks run in declaration order, so these two are assigned
     * only after the init block above has finished. Code called from init cannot rely on them yet.
     */
    private var actionslist                                 = arrayListOf<DapAction>()

    private var record : ArrayList<DapControlValue> = arrayListOf()

    /**
     * Retrieve indivual propoerties for a single control
     */

    fun getIndividualProperties (
        controlUid          : String,
        subKey              : String?                               = null,
        index               : Int                                   = 0
    ) =

        individualProperties[ControlIdentifier(controlUid, subKey)]?.let {property->
            if(property.size > index) {
                // An index past the stored list, or a control with no stored entry, falls back to
                // the control's static definition. Sections are always enabled and never required.
                // An unknown uid is visible and enabled.
                property[index]
            }
            else getControl(controlUid).let {control->
                when(control) {
                    is DapSection ->
                        ChangeableProperties(control.properties.visible.value, true, false, false)
                    is DapControl ->
                        ChangeableProperties(control.properties.visible.value, control.properties.enabled.value, control.properties.required.value, false)
                    else ->
                        ChangeableProperties(true, true, false, false)
                }
            }

        } ?: getControl(controlUid).let {control->
                when(control) {
                    is DapSection ->
                        ChangeableProperties(control.properties.visible.value, true, false, false)
                    is DapControl ->
                        ChangeableProperties(control.properties.visible.value, control.properties.enabled.value, control.properties.required.value, false)
                    else ->
                        ChangeableProperties(true, true, false, false)
                }
            }

    private fun areArraysEqual(
        changeableProperty1: ArrayList<ChangeableProperties>,
        changeableProperty2: ArrayList<ChangeableProperties>
    ): Boolean {
        // if theyre of different sizes, theyre immediately different
        if (changeableProperty1.size != changeableProperty2.size)
            return false

        // check each element
        changeableProperty1.forEachIndexed { i, cP ->
            val cP2 = changeableProperty2[i]
            // Only required, visible and enabled are compared; the fourth constructor field of
            // ChangeableProperties plays no part.
            if (cP.required != cP2.required || cP.visible != cP2.visible || cP.enabled != cP2.enabled) {
                return false
            }
        }

        return true
    }

    /**
     * Compares the state (values) of the change propoerties matrix for all controls.
     * Return - True if matrices matched
     */
    private fun areChangeablePropertiesEqual(
        colpK1 : Map<ControlIdentifier, ArrayList<ChangeableProperties>>,
        colpK2: Map<ControlIdentifier, ArrayList<ChangeableProperties>>
    ): Boolean {
        // if not of the same size, then theyre automatically unequal.
        if (colpK1.size != colpK2.size)
            return false

        // go through each and compare
        colpK1.forEach { controlName ->
            val r = colpK2[controlName.key] ?: return false

            if(!areArraysEqual(controlName.value, r))
                return false
        }

        return true
    }

    private fun areOnlyRepeatersInSubActions(action: DapAction): Boolean {
        // With no sub-actions this returns true. Any element outside a section, or in a
        // non-Repeater section, returns false.
        action.actions.forEach { it ->
            it.elements.forEach { controlId ->
                val section = getParentSection(controlId)
                if (section == null || section.dataType != "Repeater")
                    return false
            }
        }
        return true
    }

    /**
     * Returns false as soon as any property of the first list differs from any property of the second list.
     */
    private fun arechangeablePropertiesforSingleControl(
        changeableProperty1: ArrayList<ChangeableProperties>?,
        changeableProperty2: ArrayList<ChangeableProperties>?
    ): Boolean {
        // Every entry of the first list is checked against every entry of the second, so this is
        // true only when all entries agree with each other. Example: [A, A] vs [A] is true, but
        // [A, B] vs [A] is false. A null or empty list on either side gives true.
        changeableProperty1?.forEach { cP ->
            changeableProperty2?.forEach { cP2 ->
                if (!(cP.required == cP2.required && cP.visible == cP2.visible && cP.enabled == cP2.enabled))
                    return false
            }
        }
        return true
    }

    private fun areConditionsTriggered(action: DapAction, rec: Int? = null): Boolean {
        var zConditionTriggered = false

        //check for always to display code
        action.conditions.forEachIndexed { index, it ->
            if (it == alwaysTrue || it.operator == "alwaysTrue") {// always display code
                zConditionTriggered = true
                return zConditionTriggered
            }
            // Reset for every condition, so an expression result from an earlier condition never
            // leaks into the comparison of a later one.
            changedActionValue = null
            if(it.value.toString().contains("##") || it.value.toString().contains("@@")){
                val values = arrayListOf<Any>()
                val ctrl = getControl(it.control)
                when(ctrl) {
                    is DapControl -> {
                        if(getParentSection(ctrl.uid)?.dataType == "Repeater") {
                            // A repeater control whose condition value holds "##" or "@@" needs a
                            // record index. If rec is null, the !! below throws a
                            // NullPointerException.
                            val repeaterRecord =  rec
                            val formulaExpr = getExpressionfromControlValuesforComplexExpression (
                                expression      = it.value.toString(),
                                tag             ="MinMaxFired",
                                control         = ctrl,
                                formContent     = content!!,
                                values          =values,
                                valueText       = it.value.toString(),
                                section         = getParentSection(it.control),
                                index           = repeaterRecord!!
                            )
                            changedActionValue = if(formulaExpr.contains("##") || formulaExpr.contains("@@")) scanAndCalculateValue(formulaExpr) else formulaExpr
                        } else {
                            val formulaExpr = getExpressionfromControlValuesforComplexExpression (
                                expression      = it.value.toString(),
                                tag             = "MinMaxFired",
                                control         = ctrl,
                                formContent     = content!!,
                                values          = values,
                                valueText       = it.value.toString(),
                                section         = getParentSection(it.control),
                                index           = 0
                            )
                            changedActionValue = if(formulaExpr.contains("##") || formulaExpr.contains("@@")) scanAndCalculateValue(formulaExpr) else formulaExpr
                        }
                    }
                }

            }
            // Evaluation stops once the running result can no longer change under this condition's
            // operator: true before an "Or", false before an "And". Conditions are folded left to
            // right with no precedence between And and Or.
            if ((zConditionTriggered && it.operator == "Or") || (!zConditionTriggered && it.operator == "And"))
                return zConditionTriggered

            val conditionResult = (if(it.control.isControlFromRepeater()) {
                getParentSection(it.control)?.let { section ->
                    val records = anyAsRepeaterValue(getDapControlValue(section.uid).value)
                    if(records.size > 0 && rec != null)
                        // rec must be below records.size, or this throws an
                        // IndexOutOfBoundsException. With no records, or no rec, the control is
                        // compared as an empty value.
                        getDapControlValueFromRepeaterRecord(it.control, (records[rec] as DapRepeaterValue).values)
                    else
                        DapControlValue( it.control)
                } ?: DapControlValue( it.control)
            } else {
                getDapControlValue( it.control)
            }).let {value ->
                // we need to figure out the dataType here - control/section
                if (value.value is Date &&
                    changedActionValue != null &&
                    changedActionValue != "" )
                {
                    // Expression results arrive as server-format text. They are reformatted and
                    // parsed back with the locale's MEDIUM date format, so a Date control is
                    // compared with a Date.
                    val dateValue = (AppUtils.formatServerDate(changedActionValue.toString()))
                    changedActionValue = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().locale).parse(
                        dateValue
                    )
                } else if (value.value is TimeValue && changedActionValue != null && changedActionValue != "" ) {
                    changedActionValue = TextValue(changedActionValue.toString())
                }
                // When no expression produced a value, the condition's literal value is the
                // expected value.
                if(changedActionValue == null || changedActionValue.toString() == "")
                    changedActionValue = it.value


                when (it.comparsion) {
                    "Eq" -> checkIsEqual(
                        value, changedActionValue,  getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, true
                    )
                    "Ne" -> if( changedActionValue.toString() == "" ) false else checkIsNotEqual(value, changedActionValue,  getControl(it.control).let {control->
                        when(control) {
                            is DapSection -> control.dataType
                            is DapControl -> control.controlType
                            else -> "Undefined"
                        }
                    })
                    "Less" -> checkIsLess(
                        value, changedActionValue,  getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, true
                    )
                    "Greater" -> checkIsGreater(
                        value, changedActionValue,  getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, true
                    )
                    "LessEq" -> checkIsLessOrEqual(
                        value, changedActionValue,  getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "Contain" -> checkIsContain(
                        value, changedActionValue,  getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, true
                    )

                    "DoesNotContain" -> checkIsDoesNotContain(
                        value, changedActionValue,  getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "Empty" -> checkIsEmpty(
                        value, getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "NotEmpty" -> checkIsNotEmpty(
                        value,
                        getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "GreaterEq" -> checkIsGreaterOrEqual(
                        value,
                        changedActionValue,
                        getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    else -> false
                }// ..when
            }//.let ...

            // the first evaluated condition sets the result, later ones are combined using their operator
            if (index == 0)
                // The first condition's own operator does not combine with anything. Later
                // conditions join the running result through their operator, and anything other
                // than "Or" is treated as And.
                zConditionTriggered = conditionResult
            else
                zConditionTriggered = if (it.operator == "Or") {
                    zConditionTriggered || conditionResult
                } else {
                    zConditionTriggered && conditionResult
                }
        }

        return zConditionTriggered
    }

    /**
     * Evaluates a min/max expression containing "##" or "@@" for Numeric, Date and Time controls.
     * Any other value is returned unchanged.
     */
    private fun changeControlMinMaxValuesifApplicable(
        control: DapControl,
        min_max_value: Any?
    ): Any? {
        var min_max_valued = min_max_value
        val static_known_values = min_max_valued.toString()
        // Only Numeric, Date and Time controls with "##" or "@@" markers are resolved; every other
        // value is returned as passed in. Section null and index 0 mean the expression is never
        // resolved against a repeater record. content must be non-null here.
        if(control.controlType == "Numeric" && (static_known_values.contains("##") || static_known_values.contains("@@"))) {
            val values = arrayListOf<Any>()
            val formulaExpr = getExpressionfromControlValuesforComplexExpression (
                expression      = static_known_values,
                tag ="MinMaxFired",
                control = control,
                formContent = content!!,
                values=values,
                valueText=static_known_values,
                section = null,
                index = 0
            )
            // A result that still carries markers is evaluated as a formula; otherwise the
            // substituted text is the limit.
            min_max_valued = if(formulaExpr.contains("##") || formulaExpr.contains("@@")) scanAndCalculateValue(formulaExpr) else formulaExpr
        }
        else if(control.controlType == "Date" && (static_known_values.contains("##") || static_known_values.contains("@@"))) {
            val values = arrayListOf<Any>()
            val formulaExpr = getExpressionfromControlValuesforComplexExpression (
                expression      = static_known_values,
                tag ="MinMaxFired",
                control = control,
                formContent = content!!,
                values=values,
                valueText=static_known_values,
                section = null,
                index =  0
            )
            min_max_valued = if(formulaExpr.contains("##") || formulaExpr.contains("@@")) scanAndCalculateValue(formulaExpr) else formulaExpr
        }
        else if(control.controlType == "Time" && (static_known_values.contains("##") || static_known_values.contains("@@"))) {
            val values = arrayListOf<Any>()
            val formulaExpr = getExpressionfromControlValuesforComplexExpression (
                expression      = static_known_values,
                tag = "MinMaxFired",
                control = control,
                formContent = content!!,
                values=values,
                valueText=static_known_values,
                section = null,
                index = 0
            )
            min_max_valued = if(formulaExpr.contains("##") || formulaExpr.contains("@@")) scanAndCalculateValue(formulaExpr) else formulaExpr
        }

        return min_max_valued
    }

    private fun changeModifiedStatusForControls() {
        // Every control starts unmodified each time this object is built, so only changes made
        // afterwards count as edits.
        content?.sections?.forEach {section ->
            section.controls.forEach{control->
                control.modified = false
            }
        }
    }

    /**
     * Only an expression with no "##" marker and exactly one "@@" marker is evaluated through
     * scanAndCalculateValue. Any other string is returned unchanged.
     */
    private fun checkIfExpHasNoControls(str: String): String {
        return when(findOccurencesofIdentifierintheExpressionexp(str,"##") == 0 &&
                findOccurencesofIdentifierintheExpressionexp(str,"@@") == 1){
            true->{
                scanAndCalculateValue(str).toString()
            }
            false->{
                str
            }
        }
    }

    /**
     * isEmptyEqualEmpty decides the result when the control's own value is empty, for the types
     * that check for that. True gives false and false gives true.
     */
    private fun checkIsContain(element: DapControlValue, element1: Any?, str: String, isEmptyEqualEmpty: Boolean): Boolean {


        when (str) {
            "TextArea", "TextBox", "SystemGeneratedID", "QRCode", "Signature" -> {
                val text1 = element.value as? String
                val text2 = element1 as? String
                // An empty search value matches any text, empty or not. Empty text only fails when
                // the search value is non-empty.
                if ((text1.isNullOrEmpty() && text2.isNullOrEmpty()) ||
                    (!text1.isNullOrEmpty() && text2.isNullOrEmpty())) {
                    return true

                } else if (!text1.isNullOrEmpty()) {
                    return text1.contains(text2?:"")
                } else {
                    return false
                }

            }
            "DropDownList", "SingleAutoComplete" -> {
                when (element.valueDataType) {
                    "Integer" -> {
                        when(element.value !=null && element.value.toString() != ""){
                            true->{
                                val controlValue = element.value as? Number
                                val Value = element1 as? Number

                                // Both sides are compared as doubles, so an Int 3 equals a Long 3
                                // here, unlike the Numeric branch.
                                return controlValue.numberToDoubleOrZero() == Value.numberToDoubleOrZero()
                            }
                            false->{
                                return !isEmptyEqualEmpty
                            }
                        }
                    }
                    else -> {
                        val text1 = element.value as? String
                        val text2 = element1 as? String
                        if (text1 != null) {
                            return text1.contains(text2?:"")
                        } else {
                            return false
                        }
                    }
                }
            }
            "MultiAutoComplete", "TreeView", "MultipleChoice", "Segmented" -> {
                when (element.valueDataType) {
                    "Guid", "String" -> {
                        val textList = element.value as? ArrayList<Any?>?:ArrayList()
                        if (textList.size > 0) {
                            // If any selected entry is not a String, the whole set becomes empty.
                            // containsAll is then true only when the compared list is empty.
                            val selectedOptions = (textList.filterIsInstance<String>().takeIf { it.size == textList.size } ?: ArrayList()).toSet()
                            // A compared value that is not an ArrayList becomes an empty list, so
                            // containsAll always returns true for it.
                            val controlValue = element1 as? ArrayList<Any?>?:ArrayList()
                            return selectedOptions.containsAll(controlValue.toSet())
                        } else {
                            return !isEmptyEqualEmpty
                        }

                    }
                    "Integer" -> {
                        val textList = element.value as? ArrayList<Any?>?:ArrayList()
                        val selectedOptions = (textList.filterIsInstance<Int>().takeIf { it.size == textList.size } ?: ArrayList()).toSet()
                        val controlValue = element1 as? ArrayList<Any?>?:ArrayList()
                        // Key/value entries from checkifitsKeyValuePair take precedence. Plain Int
                        // entries are used only when none are found.
                        val controlValuePair = checkifitsKeyValuePair(controlValue)
                        return if (controlValuePair.size > 0) {
                            selectedOptions.containsAll(controlValuePair.toSet())
                        } else {
                            selectedOptions.containsAll((controlValue.filterIsInstance<Int>().takeIf { it.size == textList.size } ?: ArrayList()).toSet())
                        }
                    }
                    else -> {
                        return !isEmptyEqualEmpty
                    }
                }
            }

            "Date" -> {
                val controlValue = element.value as? Date
                val Value = element1 as? Date

                return controlValue== Value
            }
            "Numeric", "Time" -> {
                when(element.value !=null && element.value.toString() != ""){
                    true->{
                        val controlValue = element.value as? Number
                        val Value = element1 as? Number

                        // This uses boxed equality, so Int 3 and Double 3.0 are not equal.
                        return controlValue == Value
                    }
                    false->{
                        return !isEmptyEqualEmpty
                    }
                }
            }
            "Toggle" -> {
                val controlValue = element.value as? Boolean
                val Value = element1 as? Boolean
                // An unset toggle counts as false.
                if (controlValue == null && Value == false) {
                    return true
                }
                else{
                    return controlValue== Value
                }
            }
            else -> {
                return false
            }
        }

    }

    private fun checkIsDoesNotContain(element: DapControlValue, element1: Any?, str: String): Boolean {
        // Passing false means an empty control makes checkIsContain return true. So an empty
        // control never "does not contain" anything.
        return !checkIsContain(element, element1, str, false)
    }

    private fun checkIsEmpty(element: DapControlValue, str: String): Boolean {
        // A null value is empty for every control type, before any per-type check.
        if (element.value == null) {
            return true
        }
        when (str) {
            "TextArea", "TextBox", "SystemGeneratedID", "Signature", "QRCode" -> {
                val text = element.value as? String
                if (text == null || text.isEmpty()) {
                    return true
                } else {
                    return false
                }
            }
            "DropDownList", "SingleAutoComplete" -> {
                when (element.valueDataType) {
                    "Integer" -> {
                        // Only TextValue and Int are recognised here. Any other value, such as a
                        // Long or Double, counts as empty.
                        when (element.value) {
                            is TextValue -> {
                                val text = element.value.toString()
                                if (text == null || text.isEmpty()) {
                                    return true
                                } else {
                                    return false
                                }
                            }
                            is Int -> {
                                return false
                            }
                            else -> {
                                return true
                            }
                        }

                    }
                    else -> {
                        val text = element.value as? String
                        if (text == null || text.isEmpty()) {
                            return true
                        } else {
                            return false
                        }
                    }
                }

            }
            "MultiAutoComplete" -> {
                val text = element.value as? ArrayList<Any?>
                if (text == null || text.size == 0) {
                    return true
                } else {
                    return false
                }
            }
            "Date" -> {
                // The Date check tests only that the value's string form is empty. An exception
                // during the check counts as not empty.
                return try {
                    when (element.value.toString().isEmpty()) {
                        true -> {
                            true
                        }
                        false -> {
                            false
                        }
                    }
                } catch (ex: Exception) {
                    false
                }
            }
            "Numeric", "Time" -> {
                // As with the Integer dropdown, a non-Int number such as a Double counts as empty.
                when (element.value) {
                    is TextValue -> {
                        val text = element.value.toString()
                        if (text == null || text.isEmpty()) {
                            return true
                        } else {
                            return false
                        }
                    }
                    is Int -> {
                        return false
                    }
                    else -> {
                        return true
                    }
                }
            }
            "Toggle" -> {
                val bool = element.value as? Boolean
                return bool == null

            }
            "MultipleChoice", "Segmented", "TreeView" -> {
                val text = element.value as? ArrayList<Any?>
                if (text == null || text.size == 0) {
                    return true
                } else {
                    return false
                }
            }
            "FileUpload" -> {
                return anyAsDapFileInfoValue(element.value).size == 0
            }
            "RelatedDocuments" -> {
                return anyAsRelatedDocumentsValue(element.value).size == 0
            }
            "MultipleActionItem" -> {
                return anyAsMultipleActionItemValueWithEmptyControls(element.value).size == 0
            }
            else -> {
                // Unknown control types always count as empty.
                return true
            }
        }
    }

    /**
     * defaultFalse decides the result when the control's own value is empty: an empty value matches
     * when defaultFalse is false and fails when it is true.
     */
    private fun checkIsEqual(value: DapControlValue, comparedValue: Any?, dataType: String, defaultFalse: Boolean): Boolean {
        return when (dataType) {
            "TextBox", "TextArea", "QRCode", "Signature", "SystemGeneratedID" -> {
                val s1 = value.value as? String
                val secondValue = comparedValue as? String
                // Null and "" count as the same empty text, so two empty sides always match
                // whatever defaultFalse is.
                if ((s1 == null || s1.isEmpty()) && (secondValue == null ||  secondValue.isEmpty())) {
                    true
                } else if (s1 == null || s1.isEmpty()) {
                    !defaultFalse
                } else {
                    s1 == secondValue
                }
            }
            "Numeric", "Time" -> {
                if (value.value != null && value.value.toString() != "" && comparedValue != null && comparedValue.toString() != "") {
                    try {
                        // A "." in the control's value switches to Double parsing, so "2.0" equals
                        // "2". With "2" against "2.5", Int parsing throws and the result is false.
                        if (value.value.toString().contains(".")) {
                            value.value.toString().toDouble() == comparedValue.toString().toDouble()
                        } else {
                            value.value.toString().toInt() == comparedValue.toString().toInt()
                        }
                    } catch (ex: Exception) {
                        false
                    }
                } else {
                    !defaultFalse
                }
            }
            "MultipleChoice", "Segmented", "TreeView" -> {
                if (value.valueDataType == "String" || value.valueDataType == "Guid") {
                    if (value.value != null) {
                        val list = (value.value as? ArrayList<*>) ?: arrayListOf<Any?>()
                        if (list.size > 0) {
                            val rawList = (value.value as? ArrayList<*>) ?: arrayListOf<Any?>()
                            // Only used when every entry is a string
                            val stringlist = rawList.filterIsInstance<String>().takeIf { it.size == rawList.size } ?: arrayListOf()
                            val currentContol = stringlist.toSet()
                            val otherControl = (comparedValue as? ArrayList<*>) ?: arrayListOf<Any?>()
                            // Both sides are compared as sets, so order and duplicates are
                            // ignored: ["a","b"] equals ["b","a","a"].
                            return currentContol == otherControl.toSet()
                        } else {
                            !defaultFalse
                        }
                    } else {
                        !defaultFalse
                    }
                } else if (value.valueDataType == "Integer")
                {
                    try {
                        if (value.value != null && value.value != "") {
                            val rawList = value.value as? ArrayList<*>
                            val list = rawList?: arrayListOf<Any?>()
                            val currentContol = list.map {
                                it.toString().toInt()
                            }.toSet()
                            val otherControl = (comparedValue as? ArrayList<*>) ?: ArrayList<Any>()
                            val otherControlSetTemp = checkifitsKeyValuePair(otherControl)
                            if (otherControlSetTemp.size > 0) {
                                val otherControlPairSet = otherControlSetTemp.toSet()
                                // A single non-list value is compared only with the first element
                                // of the operand set. A non-Number element throws and is caught as
                                // false.
                                if(FormDataFragment.NAVIGATED_FROM_IMS){
                                    if(value.value !is ArrayList<*>){
                                        val currentvalue = value.value.toString().toInt()
                                        val anysecond = otherControlPairSet.iterator().next() as Number
                                        return if((currentvalue == anysecond.toInt())) true else false
                                    }
                                }
                                currentContol == otherControlPairSet
                            } else {
                                // Every operand entry must parse as an Int, or the catch below
                                // returns false.
                                val otherControlSet = otherControl.map {
                                    it.toString().toInt()
                                }.toSet()
                                currentContol == otherControlSet
                            }
                        } else {
                            !defaultFalse
                        }
                    } catch (e: Exception) {
                        false
                    }
                } else {
                    false
                }
            }
            "MultiAutoComplete" -> {
                if (value.valueDataType == "Integer" && value.value != null) {
                    val rawList = value.value as? ArrayList<*>
                    val list = rawList?: arrayListOf<Any?>()
                    val currentContol = list.map {
                       it.toString().toInt()
                    }.toSet()
                    val otherControl = comparedValue as? ArrayList<*>
                    // Numeric values of all map entries are collected in one list across the loop
                    val otherControlSetIntNew: ArrayList<Int> = arrayListOf()
                    var isEqual = false
                    // isEqual is overwritten on each entry, so only the last entry decides. An
                    // empty or missing operand list gives false.
                    otherControl?.forEach {
                        if(it is Map<*,*>){
                            it.values.toList().forEach { item ->
                                try {
                                    otherControlSetIntNew.add(item.toString().toInt())
                                }catch (e: NumberFormatException){
                                    // values that are not numbers are skipped
                                }
                            }
                            val intList = otherControlSetIntNew.filterIsInstance<Int>()
                            isEqual = currentContol == intList.toSet()
                         }else{
                            // The Int entries count only if there are as many as the control
                            // holds, e.g. 3 selections need 3 Int entries.
                            val intList = otherControl.filterIsInstance<Int>().takeIf { ints ->
                                ints.size == list.size
                            } ?: arrayListOf()
                            isEqual = currentContol == intList.toSet()
                           }
                    }
                    isEqual
                } else {
                    if (value.valueDataType == "Guid" && value.value != null) {
                        if (value.value != null) {
                            val list = (value.value as? ArrayList<*>) ?: arrayListOf<Any?>()
                            if (list.size > 0) {
                                val rawList = (value.value as? ArrayList<*>) ?: arrayListOf<Any?>()
                                val currentContol = (rawList.filterIsInstance<String>().takeIf {
                                    it.size == rawList.size
                                } ?: arrayListOf()).toSet()
                                val otherControl = (comparedValue as? ArrayList<*>) ?: arrayListOf<Any?>()
                                return currentContol == otherControl.toSet()
                            } else {
                                !defaultFalse
                            }
                        } else {
                            !defaultFalse
                        }
                    } else {
                        !defaultFalse
                    }
                }
            }
            "DropDownList", "SingleAutoComplete" -> {
                if (value.valueDataType == "Integer" && value.value != null) {
                    val v1 = value.value as? Number
                    val v2 = comparedValue as? Number
                    // Boxed numbers are compared with equals, so the same number held as Int and
                    // as Long does not match.
                    v1 == v2
                } else if (value.valueDataType == "String" || value.valueDataType == "Guid") {
                    if (value.value != null && value.value.toString() != "") {
                        val v1 = value.value as? String
                        val v2 = comparedValue as? String
                        v1 == v2
                    } else {
                        !defaultFalse
                    }
                }
                else {
                    !defaultFalse
                }
            }
            "Toggle" -> {
                val s1 = value.value as? Boolean
                val secondValue = comparedValue as? Boolean
                // An unset toggle matches an operand of false, and null matches null.
                if (s1 == null && (secondValue == false)) {
                    true
                } else {
                    s1 == secondValue
                }

            }
            "Date" -> {
                if (value.value != null && value.value != "") {
                    val s1 = value.value as? Date
                    val secondValue = comparedValue as? Date
                    // Only the values after toLocalDate are compared. If either side is not a
                    // Date, its conversion receives null.
                    AppUtils.toLocalDate(s1) == AppUtils.toLocalDate(secondValue)

                } else {
                    if (defaultFalse) false else true
                }
            }
            else -> false
        }
    }

    private fun checkIsGreater(value: DapControlValue, comparedValue: Any?, dataType: String, defaultFalse: Boolean): Boolean {
        return when (dataType) {
            "TextBox", "SystemGeneratedID","QRCode", "TextArea", "Signature" -> {
                val s1 = value.value as? String
                // Text is compared by length against an Int operand, and a missing text or non-Int
                // operand counts as 0. For example, "abc" against 2 is true.
                s1?.length?: 0 > (comparedValue as? Int) ?: 0
            }
            "MultipleChoice","MultiAutoComplete" ,"TreeView"-> {
               val s1 =  (value.value as? ArrayList<*>)?.size
                // Multi-select controls compare their selection count, so ["x","y"] against 1 is
                // true.
                s1?: 0 > (comparedValue as? Int) ?: 0
            }
            "Numeric" ,"Time"-> {
            if (value.value != null && value.value.toString() != "" && isNumeric(comparedValue.toString())) {
                // The control's value must already be a Number, because a numeric String is cast
                // to null here.
                (value.value as? Number).numberToDoubleOrZero() > (
                    if (comparedValue.toString().contains("."))
                        comparedValue.toString().toDouble()
                    else
                        comparedValue.toString().toInt()
                ).numberToDoubleOrZero()
            } else {
                !defaultFalse
            }
        }
            "DropDownList", "SingleAutoComplete" -> {
                if (value.valueDataType == "Integer") {
                    if (value.value != null && value.value.toString() != "") {
                        (value.value as? Number).numberToDoubleOrZero() > (comparedValue as? Number).numberToDoubleOrZero()
                    } else {
                        !defaultFalse
                    }
                } else {
                    val s1 = value.value as? String
                    s1?.length?: 0 > (comparedValue as? Int) ?: 0
                }
            }
            "Date" -> {
                val s1 = value.value
                if (s1 != null && comparedValue != null && comparedValue != "") {
                    // Only a Date operand can be compared. Any other non-empty operand gives
                    // false.
                    if (comparedValue is Date) {
                        val s1 = value.value as? Date
                        val secondValue = comparedValue
                        if (s1 != null) {
                            try {
                                AppUtils.toLocalDate(s1)!! > AppUtils.toLocalDate(secondValue)
                            } catch (e: Exception) {
                                s1 < secondValue
                            }
                        } else {
                            !defaultFalse
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            else -> false
        }
    }

    /**
     * Defined as not less-than with defaultFalse set to false, so the empty-value cases follow
     * checkIsLess.
     */
    private fun checkIsGreaterOrEqual(value: DapControlValue, comparedValue: Any?, dataType: String): Boolean {
        return !checkIsLess(value, comparedValue, dataType, false)
    }

    companion object {
        /** Control type of system generated id controls */
        private const val CONTROL_TYPE_SYSTEM_GENERATED = "SystemGeneratedID"
    }

    /** Determines if the control value is less than the given value.
     * The comparison depends on the control type. */
    private fun checkIsLess(c: DapControlValue, value: Any?, dataType: String, defaultFalse: Boolean): Boolean {

        // Compares the control value with the given value parsed as a number.
        fun numericIsLess(): Boolean {
            // An empty control value or a non-numeric limit gives !defaultFalse. For example,
            // "3.5" is parsed as a Double, while "3" is parsed as an Int.
            if (c.value != null && "${c.value}" != "" && isNumeric("$value")) {
                val myValue = (c.value as? Number)
                // For Time the limit is always parsed as an Int, so a limit containing "." throws
                // here.
                val comparedValue = (if (dataType == "Time")
                    "$value".toInt()
                else if ("$value".contains("."))
                    "$value".toDouble()
                else
                    "$value".toInt()) as? Number?

                if (myValue.numberToDoubleOrZero() < comparedValue.numberToDoubleOrZero())
                    return true
            } else if (defaultFalse)
                return false
            else
                return true
            return false
        }

        // A limit that is not an Int counts as 0, so the result is then always false.
        fun listSizeIsLess(): Boolean =
            ((c.value as? ArrayList<*>)?.size ?: 0) < (value as? Int ?: 0)

        fun lengthIsLess(): Boolean =
            ((c.value as? String)?.length ?: 0) < (value as? Int ?: 0)

        // Unknown data types are never less.
        return when (dataType) {
            "TextArea", "Signature", "TextBox", "QRCode", CONTROL_TYPE_SYSTEM_GENERATED -> lengthIsLess()
            "MultipleChoice", "TreeView", "MultiAutoComplete" -> listSizeIsLess()
            "SingleAutoComplete", "DropDownList" ->
                if (c.valueDataType == "Integer") {
                    if (c.value != null && "${c.value}" != "")
                        (c.value as? Number).numberToDoubleOrZero() < (value as? Number).numberToDoubleOrZero()
                    else
                        !defaultFalse
                } else
                    lengthIsLess()
            "Date" -> {
                // A null control value is never less, whatever defaultFalse says. A limit that is
                // missing, empty or not a Date also gives false.
                if (c.value == null)
                    return false
                var controlDate: Date? = null
                var comparedDate: Date? = null
                if (value != null && value != "") {
                    if (value is Date) {
                        controlDate = (c.value as? Date)
                            ?: return if (defaultFalse)
                                false
                            else
                                true
                        comparedDate = value
                    } else
                        return false
                } else
                    return false

                try { // compare the converted dates, else the dates as they are
                    // If a conversion returns null, the `!!` or the compare throws, and the catch
                    // falls through to comparing the raw Date values.
                    return AppUtils.toLocalDate(controlDate)!! < AppUtils.toLocalDate(comparedDate)
                } catch (_: Exception) {
                }

                return controlDate < comparedDate
            }
            "Numeric", "Time" -> numericIsLess()
            else -> false
        }
    }

    /** Determines if the control value is less than or equal to the given value. */
    private fun checkIsLessOrEqual(c: DapControlValue, value: Any?, dataType: String) = checkIsGreater(c, value, dataType, false).not()

    /** Returns the control values to keep, with the values of numeric controls wrapped as text. */
    private fun checkNumericControlsFormatInAllControlValues(
            controlValues: ArrayList<DapControlValue>,
            hideInvisible: Boolean = true,
            skipSystemDefined: Boolean = false,
            skipEmpty: Boolean = true
    ) : ArrayList<DapControlValue> {
        val resultControlValues = ArrayList<DapControlValue>()
        controlValues.forEach {
            // get current section parent
            val parentSection = getParentSection(it.controlUid)
            // A value whose parent section cannot be found is dropped. A system-defined section is
            // skipped only when skipSystemDefined is set. A hidden section is skipped when
            // hideInvisible is set, unless it is system-defined.
            if ((parentSection ?: return@forEach).let { sec ->
                        (skipSystemDefined && sec.isSystemDefined) ||
                                (hideInvisible && !getIndividualProperties(sec.uid).visible && !sec.isSystemDefined)
                    }) {
                return@forEach
            }

            val control = getControl(it.controlUid) ?: return@forEach

            (control as? DapControl)?.let { c ->
                // hide invisible but keep the ones of system defined sections
                if (!getIndividualProperties(c.uid).visible
                        && hideInvisible && !parentSection.isSystemDefined) return@forEach

                // skip system generated id controls without a value
                if (c.controlType == CONTROL_TYPE_SYSTEM_GENERATED) {
                    if(it.value == null)
                        return@forEach
                    if(it.valueDataType == "String")
                        if((it.value as String?).isNullOrEmpty())
                            return@forEach
                }

                // A location control holding only whitespace is dropped. Any exception in this
                // lookup is ignored and the value is kept.
                try {
                    val controlUid = it.controlUid
                    content?.systemGeneratedControls?.filter { field -> field.value == controlUid }?.let { systemFields ->
                        if (systemFields.isNotEmpty()
                            && systemFields[0].name == "LocationControlUid"
                            && (it.value != null && "${it.value}".trim()== "")
                        ){
                            return@forEach
                        }
                    }
                }catch (ignored:Exception){}

                // skip masked values which contain ## or @@
                if ((it.value == null && skipEmpty)
                        || it.toString().contains("##")
                        || it.toString().contains("@@"))
                    return@forEach

                // This replaces the value on the caller's own object, so the input list changes as
                // well as the result.
                if (c.controlType == "Numeric")
                    it.value = TextValue("${it.value}")

                resultControlValues.add(it)
            } ?: (control as? DapSection)?.let { sec ->
                if (sec.dataType != "Repeater")
                    return@let

                val repeaterRecords = anyAsRepeaterValue(it.value)

                val sectionRecords = ArrayList<DapRepeaterValue>()
                repeaterRecords.forEachIndexed { i, repeaterItem ->
                    repeaterItem as DapRepeaterValue
                    val repeaterValues = ArrayList<DapControlValue>()
                    var repeaterControl: DapControl?
                    repeaterItem.values?.forEach {rv->
                        repeaterControl = sec.controls.find { c ->
                            c.uid == rv.controlUid
                        }
                        // hide invisible, using the properties of the current record index
                        if ((repeaterControl == null || !getIndividualProperties(repeaterControl!!.uid, sec.uid, i).visible)
                                && hideInvisible)
                            return@forEach

                        // skip masked values which contain ## or @@
                        if ((rv.value == null && skipEmpty)
                                || rv.toString().contains("##")
                                || rv.toString().contains("@@"))
                            return@forEach

                        if (repeaterControl?.controlType == "Numeric")
                            rv.value = TextValue("${rv.value}")

                        repeaterValues.add(rv)
                    }

                    // If every value in a record was filtered out, the record keeps its original
                    // values and is still added.
                    if(repeaterValues.size > 0) {
                        // The record's values list is this same list object, so the de-duplication
                        // below also changes the record; the HashSet does not keep the original
                        // order.
                        repeaterItem.values = repeaterValues
                        // avoid duplicates
                        val set = HashSet<DapControlValue>().apply { addAll(repeaterValues) }
                        repeaterValues.clear()
                        repeaterValues.addAll(set)
                    }
                    sectionRecords.add(repeaterItem)
                }
                resultControlValues.add(it.copy(value = sectionRecords))
            }
        }

        // avoid duplicates
        val set = HashSet<DapControlValue>().apply { addAll(resultControlValues) }
        resultControlValues.clear()
        resultControlValues.addAll(set)

        return resultControlValues
    }

    /** Determines if the control value is not empty. */
    private fun checkIsNotEmpty(c: DapControlValue, dataType: String): Boolean = checkIsEmpty(c, dataType).not()

    /** Determines if the control value is not equal to the given value. */
    private fun checkIsNotEqual(c: DapControlValue, value: Any?, dataType: String): Boolean = checkIsEqual(c, value, dataType, false).not()

    // Rounds the value of a decimal numeric control to the control's round off digits.
    private fun checkRoundOffValue(value: String?, control: DapControl): String {
        // A null value becomes the text "null" and is returned as it is.
        var postfix: String = value.toString()

        if (control.properties.roundOffDigits.value != null && control.dataType != null && control.dataType == "Decimal") {
            if (postfix != null && postfix != "null" && postfix.isNotEmpty()) {
                if ( control.controlType != null && control.controlType == "Numeric") {
                    postfix = if (postfix.isNotEmpty()) {
                        if (postfix != "null" && postfix.length > 0) {
                            try {
                                // Only Decimal Numeric controls with roundOffDigits set are
                                // rounded. If parsing fails, the failure is logged and the text is
                                // returned unchanged.
                                postfix = stripDecimalZeros(roundToDecimals(postfix.toDouble(), control.properties.roundOffDigits.value.toString().toInt()));
                            } catch (ex: Exception) {
                                Logger.log("checkRoundOffValue exception : $ex")
                            }
                        }
                        postfix
                    } else {
                        value.toString()
                    }
                }
            }
        }
        return postfix
    }

    private fun checkandGetTheDataTypeFromMetaData(metaData: String, protocolCode: String?, protocolField: String, withTag: Boolean): String {

        try {
            val jsonObject = JSONObject(metaData)
            val dataSourceTypesArray = jsonObject.getJSONArray("DataSourceTypes")
            for (i in 0 until dataSourceTypesArray.length()) {
                // Get current json object
                val dataSourceTypeObj = dataSourceTypesArray.getJSONObject(i)
                // withTag matches the data source by "Uid"; otherwise it matches by "Value". The
                // code match ignores case, but the field match does not.
                val dataSourceType = if (withTag)
                    dataSourceTypeObj.getString("Uid")
                else dataSourceTypeObj.getString("Value")

                // A null protocolCode never matches, so the result is "".
                if (dataSourceType.lowercase() == protocolCode?.lowercase()) {
                    val fieldsArray = dataSourceTypeObj.getJSONArray("Fields")
                    for (fields in 0 until fieldsArray.length()) {
                        val fieldsJsonObject = fieldsArray.getJSONObject(fields)
                        if (fieldsJsonObject.getString("Value") == protocolField) {
                            return fieldsJsonObject.getString("DataType")
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }

        // A JSON error or no match both give an empty string.
        return ""
    }

    private fun checkifControlIdisAvailableInOtherControlIds(dapControl: DapControl, dapFormContent: DapFormContent?, dapControlValues: ArrayList<DapControlValue>, oldOne: Any, currentRecords: Int?, overWrite: Boolean = false) {

        dapFormContent?.sections?.forEach { dapSection ->

            dapSection.controls.forEach { control ->
                val exp = control.properties.defaultValue.value.toString()

                // This is a plain substring test on the default value expression, so the uid
                // matches anywhere in that text.
                if (exp.contains(dapControl.uid)) {
                    // the default value expression of this control refers to the given control
                    when (control.controlType) {
                        "TextBox", "Date", "Time" -> {
                            // For the first repeater record, the dependent control's current value
                            // is removed from both record and dapControlValues before the defaults
                            // are set again.
                            if(dapSection.dataType =="Repeater" &&currentRecords !=null &&currentRecords ==0 ){
                                var checkRecords = getDapControlValueFromRepeaterRecord(control.uid,dapControlValues)
                                if (record != null && record!!.contains(checkRecords)) {
                                    record!!.remove(checkRecords)
                                }

                                if (dapControlValues.contains(checkRecords)) {
                                    dapControlValues.remove(checkRecords)
                                }
                            }

                            setDefaultValuesforTextBoxApplicableControls(exp, control, dapFormContent, dapControlValues, oldOne, dapSection, overWrite, currentRecords)
                        }
                        "Numeric" -> setDefaultValuesForNumericControls(exp, control, dapFormContent, dapControlValues, oldOne, dapSection, overWrite, currentRecords)
                        else -> {
                        }
                    }
                    Logger.log("Expression : $exp")

                }
            }
        }

    }

    private fun checkifitsKeyValuePair(oldOne: Any): ArrayList<Int> {
        // Anything other than a list gives an empty result.
        val list = (oldOne as? ArrayList<Any>?) ?: arrayListOf()
        val listOfValues = ArrayList<Int>()
        // check is it a key-value pair
        list.forEach {
            if (it is Map<*, *>) {
                it.values.forEach {
                    try {
                        // Map values that are not integers are skipped.
                        listOfValues.add(it.toString().toInt())
                    } catch (e: NumberFormatException) {
                    }
                }
                val newList = ArrayList<Int>()
                list.forEach {
                    (it as? Int?)?.let {
                        newList.add(it)
                    }
                }
            } else {
                // Elements that are not maps must be integer text; otherwise NumberFormatException
                // propagates.
                listOfValues.add(it.toString().toInt())
            }
        }
        return listOfValues
    }

    private fun checkifvaluechangedControlhasExp(dapControl: DapControl, currentRecords: Int?) {

        content?.sections?.forEach { dapSection ->

            dapSection.controls.forEach { control ->
                val exp = control.properties.defaultValue.value.toString()

                if (exp.contains(dapControl.uid)) {
                    // the default value expression of this control refers to the changed control
                    setupValueBasedonFormula(exp, control, dapSection, currentRecords ?: 0)
                }
            }
        }
    }

    /**
     * Clones the entire Dictionary of Changeable Properties
     */
    private fun cloneChangeableProperties(changeableProperties: Map<ControlIdentifier, ArrayList<ChangeableProperties>>): MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>> {
        // Keys are shared, but each list is rebuilt, so edits to the clone do not reach the
        // original entries.
        return changeableProperties.mapValues {
            cloneArray(it.value)
        }.toMutableMap()
    }

    /**
     * Returns a clone of an ArrayList of ChangeableProperties
     */
    private fun cloneArray(listOfChangeableProperties: ArrayList<ChangeableProperties>): ArrayList<ChangeableProperties> {
        val returnList = ArrayList<ChangeableProperties>()
        listOfChangeableProperties.forEach {
            // Only visible, enabled, required and unmask are copied.
            val cloneChangeableProperties = ChangeableProperties(
                    visible = it.visible,
                    enabled = it.enabled,
                    required = it.required,
                    unmask = it.unmask
            )
            returnList.add(cloneChangeableProperties)
        }
        return returnList
    }

    /**
     * Converts record access keys into actions
     */
    private fun convertAccessKeysToActions(accessKeys: List<DapAccessKey>?, uid: Int? = null): List<DapAction> {
        val actions = ArrayList<DapAction>()
        // With no current user, the id is 0, and custom-role conditions compare against "0".
        val userId = currentUser?.Id?.toInt() ?: 0
        accessKeys?.forEach {

            if (currentUserHasRoles(it.roles) || currentUserHasGroups(it.groups) || currentUserHasRecordCreater(it.userTypes)) {
                val access = DapAction()
                access.uid = it.uid ?: ""
                access.actionType = "immediate"

                var x = DapCondition().apply {
                    // This throws if the key has no controls or an empty list. The alwaysTrue
                    // operator makes the action apply without a real comparison.
                    this.control = it.controls!![0]
                    this.uid = ""
                    this.comparsion = "Eq"
                    this.operator = "alwaysTrue"
                }

                access.conditions.add(x)

                val access1 = DapSubAction(
                    action = it.action ?: "",
                    elements = it.controls ?: arrayListOf()
                )
                access.actions.add(access1)

                actions.add(access)

            } else if (currentUserHasCustomRoles(it.customUsers).first) {
                val access = DapAction()
                access.uid = it.uid ?: ""
                access.actionType = "immediate"

                val x = DapCondition().apply {
                    // The second element of the pair is the control whose value must equal the
                    // current user's id.
                    this.control = currentUserHasCustomRoles(it.customUsers).second
                    this.uid = ""
                    this.comparsion = "Eq"
                    this.operator = ""
                    this.value = TextValue("$userId")
                }

                access.conditions.add(x)

                val access1 = DapSubAction(
                    action = it.action ?: "",
                    elements = it.controls ?: arrayListOf()
                )
                access.actions.add(access1)

                actions.add(access)

            }
        }

        return actions
    }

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
                        val newDapControlValue = DapControlValue(controlUid = controlUid,
                            value = valueWithTemplateAccounted(controlDefaultValue),
                            valueDataType = control.dataType)
                        data?.values?.add(newDapControlValue)
                        return newDapControlValue
                    } else {
                        // Moves on to the next control in this section, not out of the method.
                        return@forEach
                    }
                }
            } else if ((section.uid == controlUid) && (section.dataType == "Repeater")) {
                // A repeater section uid gets an empty row list rather than a control default.
                val newDapControlValue = DapControlValue(controlUid = controlUid, value = arrayListOf<Any>(), valueDataType = section.dataType)
                data?.values?.add(newDapControlValue)
                return newDapControlValue
            }
        }
        // Nothing matched, so this value is not added to data.
        return DapControlValue(controlUid = controlUid)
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
                        setValueBySetRule(it, subAction, repeaterIndex)
                    })
                }
                "Show" -> enumerateControls(subAction.elements, callback = {
                    setVisible(it, show, repeaterIndex)
                })
                "Hide" -> enumerateControls(subAction.elements, callback = {
                    setVisible(it, hide, repeaterIndex)
                })
                "Enable" -> enumerateControls(subAction.elements, callback = {
                    setEnable(it, show, repeaterIndex)
                })
                "Disable" -> enumerateControls(subAction.elements, callback = {
                    setEnable(it, hide, repeaterIndex)
                })
                "Require" -> enumerateControls(subAction.elements, callback = {
                    setRequired(it, show, repeaterIndex)
                })
                "Optional" -> enumerateControls(subAction.elements, callback = {
                    setRequired(it, hide, repeaterIndex)
                })
                "Unmask" -> enumerateControls(subAction.elements, callback = {
                    setUnmask(it, show, repeaterIndex)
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
            val controlId = ControlIdentifier(controlUid = section.uid)
            val controlProperties = ChangeableProperties(
                visible = section.properties.visible.value, true, false, false)
            changeableProperties[controlId] = arrayListOf(controlProperties)
            if (section.dataType != "Repeater") {
                section.controls.forEach { control ->
                    val controlId = ControlIdentifier(controlUid = control.uid)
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
                        var controlProperties2 = changeableProperties[ControlIdentifier(controlUid = control.uid, repeaterUid = section.uid)]
                        if (controlProperties2 == null) {
                            controlProperties2 = arrayListOf()
                        }
                        controlProperties2.add(controlProperties)
                        changeableProperties[ControlIdentifier(controlUid = control.uid, repeaterUid = section.uid)] = controlProperties2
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
            content?.actions = actions?.toArrayList()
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

    // endregion Lookups, Date Operators

    /**
     * Replaces the "##uid" references of exp with the values of the referenced controls (from
     * controlValues for controls of a repeater section, from the form for the others; dates as
     * UTC) and calculates its "@@" tag. Returns "" while a reference has no value, and exp with
     * its references replaced when it holds no tag.
     */
    private fun getDatedifferenceValuesBasedOnControls(exp: String, content: DapFormContent?, section: DapSection, controlValues: ArrayList<DapControlValue>?): Any? {
        var resolved = exp
        content?.sections?.forEach { controlSection ->
            controlSection.controls.forEach { control ->
                if (resolved.contains("##" + control.uid)) {
                    val value = if (controlSection.dataType == "Repeater") {
                        if (controlSection.uid == section.uid) getDapControlValueFromRepeaterRecord(control.uid, controlValues)?.value else null
                    } else getDapControlValue(control.uid).value
                    if (value != null && value.toString() != "")
                        resolved = resolved.replace("##" + control.uid, if (value is Date) value.toUtc().toString() else value.toString())
                }
            }
        }
        if (resolved.contains("##")) return ""
        return if (resolved.contains("@@")) scanAndCalculateValue(resolved) else resolved
    }

    /**
     * Resolves an expression holding several "@@" tags, such as
     * "@@Eval(@@DateDiff(##a,@@CurrentDate)*2)": the "##uid" references are replaced with the
     * values of record index (values holds the record being built, if any) or of the form, then the
     * tags are calculated from the innermost out. For the default-value and control events the
     * result is written to control; it is returned in every case, and valueText is returned when
     * the expression gives nothing.
     */
    private fun getExpressionfromControlValuesforComplexExpression(
        expression: String,
        tag: String,
        control: DapControl,
        formContent: DapFormContent,
        values: ArrayList<*>,
        valueText: Any?,
        section: DapSection?,
        index: Int,
        createdrow: Boolean = false
    ): String {
        var resolved = expression
        values.filterIsInstance<DapControlValue>().forEach { value ->
            val v = value.value
            if (v != null && v.toString() != "")
                resolved = resolved.replace("##" + value.controlUid, if (v is Date) v.toUtc().toString() else v.toString())
        }
        val targetSection = section ?: getParentSection(control.uid)
        if (resolved.contains("##") && targetSection != null)
            resolved = sliceceandSetExpressionforFormula(resolved, formContent, targetSection, index)

        // every tag with its bracketed arguments, innermost first, then the whole expression
        val parts = ArrayList<String>()
        var start = resolved.lastIndexOf("@@")
        while (start >= 0) {
            var end = start + 2
            while (end < resolved.length && resolved[end].isLetterOrDigit()) end++
            if (end < resolved.length && resolved[end] == '(') {
                var depth = 0
                while (end < resolved.length) {
                    if (resolved[end] == '(') depth++
                    else if (resolved[end] == ')' && --depth == 0) break
                    end++
                }
                end = minOf(end + 1, resolved.length)
            }
            parts.add(resolved.substring(start, end))
            start = if (start > 0) resolved.lastIndexOf("@@", start - 1) else -1
        }
        parts.add(resolved)
        val result = scanAndCalulateAllTheExp(parts, resolved)
        if (result == "") return valueText?.toString() ?: ""

        if (tag != "MinMaxFired" && targetSection != null && !result.contains("##") && !result.contains("null")) {
            val newValue: Any = if (control.controlType == "Date") AppUtils.parseAny(result)?.startOfDay() ?: result else result
            if (targetSection.dataType == "Repeater" && values.isEmpty()) {
                setFormulaValuesforRepeaterControls(targetSection, control, newValue, savedRecord, index, true)
            } else {
                @Suppress("UNCHECKED_CAST")
                setControlValuesBasedonSectionOrRepeater(control, newValue, targetSection, values as ArrayList<DapControlValue>, createdrow)
            }
        }
        return result
    }

    /**
     * The value of a default-value expression of control with at most one "@@" tag, its "##uid"
     * references taken from controlValues (the repeater record) or the form; "" while a reference
     * has no value.
     */
    private fun getExpressionfromDefaultValue(exp: String, control: DapControl, content: DapFormContent, controlValues: ArrayList<DapControlValue>, section: DapSection): String {
        return getDatedifferenceValuesBasedOnControls(exp, content, section, controlValues)?.toString() ?: ""
    }

    /** The FileUpload control of the section, or null when it has none. */
    private fun getFileUploadControl(section: DapSection): DapControl? = section.controls.firstOrNull { it.controlType == "FileUpload" }

    /**
     * The path of a hierarchical lookup value from the root down, such as "Site/Area/Line": the
     * node is loaded by id (or by idString from a custom data source) and its parents after it.
     * Inactive nodes are struck out. Returns "" when a node cannot be loaded.
     */
    private fun getHierarchyBasedonId(id: Int, idString: String, dataSource: String, displayField: String, dataSourceType: Boolean): String {
        try {
            runBlocking { getHierarchyBasedonIdLookup(dataSourceType, id, dataSource, displayField, idString) }
            // Walk up to the root; each step adds the parent node to lookupsList
            while (true) {
                val node = lookups ?: break
                val parentId = node.parentId
                if (parentId.isNullOrEmpty() || parentId == "0" || node.id.toString() == parentId) break
                runBlocking {
                    getHierarchyBasedonIdLookup(dataSourceType, if (dataSourceType) 0 else parentId.toInt(), dataSource, displayField, parentId)
                }
            }
            val dataType = if (metadata != "") checkandGetTheDataTypeFromMetaData(metadata, dataSource, displayField, false) else ""
            return lookupsList.reversed().joinToString("/") { node ->
                val text = formatValueBasedOnDataType(dataType, node.name ?: "")
                if (node.isActiveLookup != "false" && node.isActiveLookup != "0" && node.isActive != "false" && node.isActive != "0") text
                else getControlValue(text, false)
            }
        } catch (e: Exception) {
            Logger.error("Hierarchy lookup failed: $e")
        }
        return ""
    }

    private fun getLanguage(): LanguageEntity? = language.currentLanguage

    /** The display text of a system-predefined lookup value (such as a user id) from the control's data source. */
    private fun getLookupvalueforSystemPredefined(control: DapControl, id: Int): String {
        val value = Ref.ObjectRef<String>()
        value.element = ""
        runBlocking {
            getLookupvalueforSystemPredefinedValue(value, id, control.properties.dataSourceDisplayField.value ?: "Name", control.properties.dataSource.value)
        }
        return value.element
    }

    /** The uid of the control the form content names for a system-generated value, such as "CreatedByControlUid". */
    private fun getSystemGeneratedControlUid(name: String): String? =
        content?.systemGeneratedControls?.firstOrNull { it.name == name }?.value?.takeIf { it.isNotEmpty() }

    /** Whether the record shown was already saved, which the cells show as "already created". */
    private fun getToknowStatusOfRecordSaveStatus(): Boolean = savedRecord


    /**
     * Both bounds are seconds since midnight. Any Number or numeric String is accepted through
     * toString, and a non-numeric value throws NumberFormatException.
     */
    private fun getValidatedMessageForTimeControl(minimumNumber: Any, maximumNumber: Any): String {
        var validationMessage: String
        validationMessage = labels.resolveText("Time must be between")
        validationMessage += " ${formatTimeOfDay(secondsToHoursMinutes(BigDecimal(minimumNumber.toString().toDouble())))}" +
            " ${labels.resolveText("and")} ${formatTimeOfDay(secondsToHoursMinutes(BigDecimal(maximumNumber.toString().toDouble())))}"
        return validationMessage
    }

    /**
     * The first section containing the uid decides the result. A null content or an unknown uid
     * gives false.
     */
    private fun String.isControlFromRepeater(): Boolean {
        content?.sections?.forEach {
            val control = it.controls.firstOrNull {
                it.uid == this
            }
            if (control != null) {
                return (it.dataType == "Repeater")
            }
        }
        return false
    }

    /**
     * This function will return the uids of the repeaters in the action conditions
     */
    private fun listOfRepeatersInConditions(action: DapAction): Set<String> {
        // The set collapses several conditions in the same repeater into one uid. Conditions whose
        // control has no parent section are skipped.
        val listOfRepeaterUids: MutableSet<String> = mutableSetOf()
        action.conditions.forEach {
            val parentSection: DapSection? = getParentSection(it.control)
            if (parentSection != null && parentSection.dataType == "Repeater") {
                listOfRepeaterUids.add(parentSection.uid)
            }
        }
        return listOfRepeaterUids
    }

    /**
     * This function will return the uids of the repeaters in the actions
     */
    private fun listOfRepeatersInSubActions(action: DapAction): Set<String> {
        val listOfRepeaterUids: MutableSet<String> = mutableSetOf()
        action.actions.forEach { subAction ->
            subAction.elements.forEach { element ->
                getParentSection(element)?.let { parentSection ->
                    if (parentSection.dataType == "Repeater") {
                        listOfRepeaterUids.add(parentSection.uid)
                    }
                }
            }
        }
        return listOfRepeaterUids
    }

    /** The stored form data with this uid, or null when there is none. */
    private suspend fun loadDapFormData(dataUid: String?): DapFormData? {
        val listData = Ref.ObjectRef<Any?>()
        getFormSummeryDataUid(dataUid, listData)
        return listData.element as? DapFormData
    }

    private fun Number?.numberToDoubleOrZero(): Double {
        return try {
            this?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Clears the default values of disabled input controls when the record is saved and the user cannot update its data
     */
    private fun removeDefaultValuesifFormIsSaved() {
        // This runs only when the update permission is explicitly false. Null data or null
        // permissions leave defaults untouched. It changes content's controls in place.
        if (savedRecord && data?.userPermissions?.canUpdateData == false) {
            content?.sections?.forEach {
                it.controls.forEach { control ->
                    when (control.controlType) {
                        "Numeric", "Date",
                        "Time", "TextBox" -> {
                            // Enabled controls keep their defaults.
                            if (!control.properties.enabled.value) {
                                control.properties.defaultValue.value = ""
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param values List of [DapControlValue] to filter
     * @param skipNonVisibleValues If true, any [DapControlValue] for a non visible control will be skipped
     *
     * @return List of [DapControlValue]
     */
    private fun removeExcessDataValues(
        values: ArrayList<DapControlValue>,
        skipNonVisibleValues: Boolean = true,
        isNonEditable: Boolean = false,
        ignoreNullValues: Boolean = true,
        checkIfControlCanBeAddedToJSON: Boolean = false,
        otherDataValuesFromDB: ArrayList<DapControlValue> = arrayListOf()
    )
        : ArrayList<DapControlValue> {
        val filteredValues = arrayListOf<DapControlValue>()
        try {
            // Values whose control has no parent section are always dropped.
            values.forEach { dataValue ->
                getParentSection(dataValue.controlUid)?.also { parentSection ->
                    if (!isNonEditable || !parentSection.isSystemDefined) {
                        // System-defined sections pass the visibility check even when hidden.
                        if (!skipNonVisibleValues || getIndividualProperties(parentSection.uid).visible || parentSection.isSystemDefined) {
                            getControl(dataValue.controlUid)?.also { component ->
                                if (component is DapControl) {
                                    if (getIndividualProperties(component.uid).visible || !skipNonVisibleValues || parentSection.isSystemDefined) {
                                        // A SystemGeneratedID with a null or empty String value is
                                        // dropped; the empty branch is how it is skipped.
                                        if (component.controlType == "SystemGeneratedID" && (dataValue.value == null || (dataValue.valueDataType == "String" && (dataValue.value == null || (dataValue.value as String).isEmpty())))) {
                                        } else {
                                            // For a saved record in JSON mode, a value is kept
                                            // only when checkIfControlCannotbeAddedToJSON returns
                                            // true against the stored values. In any other mode
                                            // this check is bypassed.
                                            if (!checkIfControlCanBeAddedToJSON || !savedRecord || checkIfControlCannotbeAddedToJSON(
                                                    component,
                                                    otherDataValuesFromDB
                                                )
                                            ) {
                                                if (dataValue.value != null || !ignoreNullValues) {
                                                    // Video, EmbeddedImage and Label values of these
                                                    // types are never sent. The next three checks drop
                                                    // empty-string markers for document, action-item and
                                                    // file controls.
                                                    if (!(component.controlType == "Video" && dataValue.valueDataType == "String")) {
                                                        if (!(component.controlType == "EmbeddedImage" && dataValue.valueDataType == "Files")) {
                                                            if (!(component.controlType == "Label" && dataValue.valueDataType == "String")) {
                                                                if (!(component.controlType == "RelatedDocuments" && dataValue.valueDataType == "RelatedDocuments" && dataValue.value == "")) {
                                                                    if (!(component.controlType == "MultipleActionItem" && dataValue.valueDataType == "MultipleActionItem" && dataValue.value == "")) {
                                                                        if (!(component.controlType == "FileUpload" && dataValue.valueDataType == "Files" && dataValue.value == "")) {
                                                                            // With ignoreNullValues, an empty-string value
                                                                            // survives only if the control has a default value
                                                                            // or the record is saved.
                                                                            if (!ignoreNullValues || "${dataValue.value}" != "" || component.properties.defaultValue.value != null || savedRecord) {

                                                                                // A single TreeView value is wrapped into a
                                                                                // one-element list of its text, for example "A"
                                                                                // becomes ["A"]. The input object is changed in
                                                                                // place.
                                                                                if (component.controlType == "TreeView" && dataValue.value != null && dataValue.value != "" && dataValue.value !is ArrayList<*>) {
                                                                                    val list = arrayListOf<String>()
                                                                                    list.add("${dataValue.value}")
                                                                                    dataValue.value = list
                                                                                }
                                                                                // Only in JSON mode with NAVIGATED_FROM_IMS set, an
                                                                                // empty dropdown value on a saved record is sent as
                                                                                // an empty list. A null value reaches here only when
                                                                                // ignoreNullValues is false.
                                                                                if (checkIfControlCanBeAddedToJSON && FormDataFragment.NAVIGATED_FROM_IMS) {
                                                                                    if (component.controlType == "DropDownList" && savedRecord) {
                                                                                        if (dataValue.value == "" || dataValue.value == null) {
                                                                                            dataValue.value = arrayListOf<Any>()
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // The check runs on the whole value's string form,
                                                                                // so "##" or "@@" in any field drops it. These mark
                                                                                // tags that are still unresolved.
                                                                                if (!dataValue.toString()
                                                                                        .contains("##") && !dataValue.toString()
                                                                                        .contains("@@")
                                                                                ) {
                                                                                    filteredValues.add(
                                                                                        dataValue
                                                                                    )
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (component is DapSection && component.dataType == "Repeater") {
                                    // A value that is not an ArrayList, including null, throws
                                    // here; the catch below then returns the whole unfiltered
                                    // input.
                                    val repeaterValues: Iterable<DapRepeaterValue>? =
                                        dataValue.value as ArrayList<DapRepeaterValue>
                                    val filteredRepeaterValues = arrayListOf<DapRepeaterValue>()
                                    repeaterValues?.forEachIndexed { index, value ->
                                        /**
                                         * Values of this repeater instance that are kept
                                         */
                                        val dapControlValue = arrayListOf<DapControlValue>()
                                        value.values?.forEach { repeaterDataValue ->
                                            val repeaterComponent =
                                                component.controls.firstOrNull { it.uid == repeaterDataValue.controlUid }
                                            // Visibility is checked per repeater instance index. A
                                            // value whose control is not in this repeater counts
                                            // as not visible.
                                            val repeaterValueVisible = repeaterComponent?.let { control ->
                                                getIndividualProperties(
                                                    control.uid,
                                                    component.uid,
                                                    index
                                                ).visible
                                            } ?: false
                                            /**
                                             * We need to skip non-visible form data values if [skipNonVisibleValues] is `true` and this data value
                                             * corresponds to a non-visible component
                                             */
                                            if (repeaterValueVisible || !skipNonVisibleValues) {
                                                /**
                                                 * If no value for a data value is present and [ignoreNullValues] is true, then we can skip such
                                                 * a data value.
                                                 */
                                                if ((repeaterDataValue.value != null || !ignoreNullValues)
                                                    && !(repeaterComponent?.controlType == "Video" && dataValue.valueDataType == "String")
                                                    && !(repeaterComponent?.controlType == "EmbeddedImage" && dataValue.valueDataType == "Files")
                                                    && !(repeaterComponent?.controlType == "Label" && dataValue.valueDataType == "String")
                                                    && !(repeaterComponent?.controlType == "RelatedDocuments" && dataValue.valueDataType == "RelatedDocuments" && dataValue.value == "")
                                                    && !(repeaterComponent?.controlType == "MultipleActionItem" && dataValue.valueDataType == "MultipleActionItem" && dataValue.value == "")
                                                    && !(repeaterComponent?.controlType == "FileUpload" && dataValue.valueDataType == "Files" && dataValue.value == "")
                                                ) {

                                                    if (!ignoreNullValues || "${repeaterDataValue.value}" != "" || savedRecord) {

                                                        if (repeaterComponent?.controlType == "TreeView" && dataValue.value != null && dataValue.value != "" && dataValue.value !is ArrayList<*>) {
                                                            val list = arrayListOf<String>()
                                                            list.add("${dataValue.value}")
                                                            dataValue.value = list
                                                        }
                                                        /**
                                                         * Skip any repeater data value which contains "##" or "@@" in its values
                                                         */
                                                        if (!repeaterDataValue.toString()
                                                                .contains("##") && !repeaterDataValue.toString()
                                                                .contains("@@")
                                                        ) {
                                                            // An instance with an empty action is unchanged from
                                                            // the stored record. Only its values that differ
                                                            // from otherDataValuesFromDB are kept.
                                                            if (savedRecord && checkIfControlCanBeAddedToJSON && value.action == "") {
                                                                val isValueChangedForthiscontrol =
                                                                    FormDataManager.checkIfValueForthisControlIsChangedInRepeater(
                                                                        repeaterDataValue,
                                                                        value,
                                                                        dataValue,
                                                                        otherDataValuesFromDB
                                                                    )
                                                                if (savedRecord && checkIfControlCanBeAddedToJSON) {
                                                                    if (isValueChangedForthiscontrol) {
                                                                        /**
                                                                         * For an instance without action only the changed values are kept.
                                                                         */
                                                                        dapControlValue.add(
                                                                            repeaterDataValue
                                                                        )
                                                                    }
                                                                } else {
                                                                    dapControlValue.add(
                                                                        repeaterDataValue
                                                                    )
                                                                }
                                                            } else {
                                                                dapControlValue.add(
                                                                    repeaterDataValue
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        value.values = dapControlValue

                                        /**
                                         * If the repeater instance has values left and no action, its action is set to "Update".
                                         */
                                        var hasUserValues = false
                                        // Repeated values within one instance are collapsed, and
                                        // their order is not kept.
                                        if (dapControlValue.size > 0) {
                                            val set: HashSet<DapControlValue> = HashSet()
                                            dapControlValue.let { it1 -> set.addAll(it1) }
                                            dapControlValue.clear()
                                            dapControlValue.addAll(set)
                                            hasUserValues = true
                                        }
                                        // An untouched instance that still has values is marked
                                        // "Update". An "Add" instance is kept even if all its
                                        // values were filtered out.
                                        if (checkIfControlCanBeAddedToJSON && hasUserValues) {
                                            if (value.action.equals("")) {
                                                value.action = "Update"
                                            }
                                        } else if (checkIfControlCanBeAddedToJSON && value.action == "Add") {
                                            hasUserValues = true
                                        }
                                        /*
                                             Deleted repeater instances are kept without values
                                               */
                                        if (value.deleteItem && value.action == "Delete") {
                                            if (checkIfControlCanBeAddedToJSON && savedRecord) {
                                                value.values = arrayListOf<DapControlValue>()
                                                hasUserValues = true
                                            }
                                        }
                                        // For a saved record in JSON mode, instances with nothing
                                        // to send are dropped. Otherwise every instance is kept,
                                        // even with empty values.
                                        if (savedRecord && checkIfControlCanBeAddedToJSON) {
                                            if (hasUserValues) {
                                                filteredRepeaterValues.add(value)
                                            }
                                        } else {
                                            filteredRepeaterValues.add(value)
                                        }
                                    }
                                    // A repeater left with no instances is omitted. Otherwise it
                                    // is sent as a copy holding only the kept instances.
                                    if (filteredRepeaterValues.size != 0) {
                                        val newDataValue =
                                            dataValue.copy(value = filteredRepeaterValues)
                                        filteredValues.add(newDataValue)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Duplicates are removed by DapControlValue equality through a HashSet. The returned
            // list does not keep the input order.
            val duplicateControlValue: HashSet<DapControlValue> = HashSet()
            filteredValues.let { duplicateControlValue.addAll(it) }
            filteredValues.clear()
            filteredValues.addAll(duplicateControlValue)
            return filteredValues
        } catch (e: Exception) {
        }
        // Reached only when filtering throws. Values already changed in place before the failure,
        // such as wrapped TreeView values or trimmed repeater instances, stay changed.
        return values
    }

    /**
     * Whole numbers lose the ".0", and other values are left as they are. For example, 12.0 gives
     * "12" and 12.5 gives "12.5". 1.0E7 does not end in ".0" and stays "1.0E7".
     */
    private fun removeZerosAfterDecimal(value: Double): String {
        return if (value.toString().endsWith(".0")) {
            DecimalFormat("###.#").format(value)
        } else value.toString()
    }

    /**
     *  Resolves the "@@" tags of an expression and calculates its value
     */
    private fun scanAndCalculateValue(value: String): Any? {

        var scanString = value
        // Starting as "" means an unrecognised tag returns "".
        var scannedValue: Any? = ""
        // Eval is checked first, so a string with "@@Eval" never reaches the date or time tags.
        if (value.contains("@@Eval")) {
            try {
                val expression: String
                // An Eval expression that still contains "#" has an unresolved control reference.
                // It is not evaluated and the result stays "".
                if (!value.contains("#")) {
                    // Avoids double negative numbers in 'Eval' expressions
                    if (value.contains("-(-")) {
                        // Every ")" in the expression is removed, not just the matching one. For
                        // example, "@@Eval(5-(-3))" becomes "@@Eval(5+3". The bracket counts then
                        // differ, so all brackets are stripped and "5+3" is evaluated.
                        scanString = value.replace("-(-", "+").replace(")", "")
                    } else if (value.contains("+(-")) {
                        scanString = value.replace("+(-", "-").replace(")", "")
                    }

                    val si = findOccurencesofIdentifierintheExpressionexp(scanString, "(")
                    val li = findOccurencesofIdentifierintheExpressionexp(scanString, ")")
                    // Unbalanced brackets are all dropped, which can change the grouping. Balanced
                    // ones stay and only the "@@Eval" tag is removed.
                    if (si != li) {
                        scanString =
                            scanString.replace("(", "").replace(")", "").replace("@@Eval", "")
                    } else {
                        scanString =
                            scanString.replace("@@Eval", "")
                    }

                    expression = scanString
                    val evaluator = Expression(expression)
                    val result = evaluator.eval()
                    scannedValue = removeZerosAfterDecimal(result.toDouble())
                }
            } catch (e: Exception) {
                // Evaluation errors are only logged, and the result stays "".
                Logger.error("Expression throws :" + e)
            }

        } else {
            if (scanString.contains("@@CurrentDate")) {
                scannedValue = Date().startOfDay().toString()
            } else if (scanString.contains("@@CurrentYear")) {
                scannedValue = Date().formatYear()
            } else if (scanString.contains("@@CreatedDate")) {
                // A missing created date gives the string "null", not null.
                scannedValue = data?.createdDate?.toUtc().toString()

            } else if (scanString.contains("@@CurrentTime")) {
                // This is seconds since midnight, to the minute; the seconds field is ignored. For
                // example, 14:30 gives 14*3600 + 30*60 = 52200.
                val calendar = Calendar.getInstance()
                var seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                val minutes = calendar.get(Calendar.MINUTE) * 60
                seconds += minutes
                scannedValue = seconds.toString()
            } else if (scanString.contains("@@DayOfTheWeek") || scanString.contains(
                    "@@DayOfTheMonth"
                ) ||
                scanString.contains("@@DayOfTheYear") || scanString.contains("@@Year") ||
                scanString.contains("@@Month") || scanString.contains("@@WeekOfTheYear") ||
                scanString.contains("@@FirstDayOfCurrentMonth")
            ) {

                // A "#" marks a control reference. The text between the first "(" and the first
                // ")" is looked up as a control uid, and it is replaced only when that control
                // holds a Date. A missing ")" makes substring throw, and nothing here catches it.
                if (scanString.contains("#")) {

                    val si = scanString.indexOf("(") + 1
                    val li = scanString.indexOf(")")
                    val resolve = scanString.substring(si, li)
                    val indivDataValue = getDapControlValue(
                        resolve.replace("##", "").replace("(", "").replace(")", "")
                    )
                    if (indivDataValue.value is Date) {
                        scanString =
                            scanString.replace(resolve, "${(indivDataValue.value as? Date)?.toUtc()}")
                    }
                } else {
                    // Only one of the two date tags is replaced, with CurrentDate taking
                    // precedence.
                    if (scanString.contains("@@CurrentDate")) {
                        scanString =
                            scanString.replace("@@CurrentDate", Date().startOfDay().toString())
                    } else if (scanString.contains("@@CreatedDate")) {
                        scanString =
                            scanString.replace("@@CreatedDate", "${data?.createdDate?.toUtc()}")
                    }
                }

                val li = findOccurencesofIdentifierintheExpressionexp(scanString, ")")

                scannedValue =
                    if (scanString.contains("@@Year") && li > 1) {
                        val result = scanString.substring(0, scanString.indexOf(")") + 1)
                        val r = resolveDateTag(result)
                        scanString.replace(result, r!!)
                    } else {
                        resolveDateTag(scanString)
                    }

                // This overrides whatever resolveDateTag returned with midnight on day 1 of the
                // current month.
                if (scanString.contains("@@FirstDayOfCurrentMonth")) {
                    val currentdate = Calendar.getInstance()
                    currentdate.set(Calendar.DAY_OF_MONTH, 1)
                    scannedValue = currentdate.time.startOfDay().toString()
                }
            } else if (scanString.contains("@@DateDiff")) {

                if (scanString.contains("@@CurrentDate")) {
                    scanString = scanString.replace(
                        "@@CurrentDate",
                        Date().startOfDay().toString()
                    )
                } else if (scanString.contains("@@CreatedDate")) {
                    // Here the created date is used as stored, without toUtc.
                    scanString =
                        scanString.replace("@@CreatedDate", "${data?.createdDate}")
                }
                // A "null" anywhere, such as a missing created date, yields "NA", as does a
                // DateDiff tag not at the start.
                scannedValue = if (!scanString.contains("null")) {
                    if (scanString.startsWith("@@DateDiff")) {
                        scanString = scanString.replace("@@DateDiff", "")
                        scanString = scanString.replace("(", "").replace(")", "")
                        getDaysBetweenStrings(scanString)
                    } else {
                        "NA"
                    }
                } else {
                    "NA"
                }
            } else if (scanString.contains("@@TimeDiff")) {

                val calendar = Calendar.getInstance()
                var seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                val minutes = calendar.get(Calendar.MINUTE) * 60
                seconds += minutes
                // When "null" is present or the tag is not leading, the result stays "".
                if (!scanString.contains("null")) {
                    if (scanString.startsWith("@@TimeDiff")) {
                        scanString = scanString.replace("@@TimeDiff", "")
                        scanString = scanString.replace("(", "").replace(")", "")
                        scannedValue = getMinutesDifference(scanString)
                    }
                }
            } else if (scanString.contains("@@TimeAdd")) {
                scanString = scanString.replace("@@TimeAdd", "")
                // All brackets are removed, and the arguments reach the helper as one string.
                scanString = scanString.replace("(", "").replace(")", "")
                scannedValue = timeToSeconds(scanString)
            } else if (scanString.contains("@@DateAdd")) {
                scanString = scanString.replace("@@DateAdd", "")
                scanString = scanString.replace("(", "").replace(")", "")
                scannedValue = formatDateString(scanString, false)
            } else if (scanString.contains("@@Avg") || scanString.contains("@@Max")
                || scanString.contains("@@Min") || scanString.contains("@@Sum")
            ) {
                // The aggregate helper receives the whole raw string, tag included.
                scannedValue =
                    AggregateFunctions.calculate(scanString)
            }
        }
        return scannedValue

    }

    // Resolves each expression in turn, substitutes its value into every entry that contains it
    // and returns the last, fully resolved entry.
    private fun scanAndCalulateAllTheExp(scanAndReplace: ArrayList<String>, combinedExpression: String): String {

        // The loop rewrites entries in place, so it works on a clone and the caller's list is left
        // untouched.
        val scanAndReplaceArray:ArrayList<String> = ListUtils.cloneList(scanAndReplace)
        for (i in scanAndReplaceArray.indices) {

            val expression = scanAndReplaceArray[i]
                var calculatedValue: Any? = expression
            // Only entries that still contain "@@" are evaluated. Any other entry is substituted
            // as its own text, which leaves the list unchanged.
            if (expression.contains("@@")){
                calculatedValue = scanAndCalculateValue(expression)
            }

            // Every entry, including entry i itself, has the expression replaced by its value. An
            // inner expression must therefore come before the entries that contain it. For
            // example, ["@@A", "@@A+1"] with @@A evaluating to 5 becomes ["5", "5+1"], and "5+1"
            // is returned.
            for (j in scanAndReplaceArray.indices) {
                if (scanAndReplaceArray[j].contains(expression)) {
                    scanAndReplaceArray[j] = scanAndReplaceArray[j]
                        .replace(expression, calculatedValue.toString(), false)
                }
            }
        }

        // The last entry is the combined result, so an empty list throws here.
        val combinedExpressionS = scanAndReplaceArray[scanAndReplaceArray.size - 1]

        return combinedExpressionS
    }

    private fun setActionValueUpdateToActionControls(
        controlUid: String,
        value: Any?,
        controlValue: DapControlValue,
        control: DapControl
    ) {
        // Any exception ends the update without reaching the caller.
        try {
            // The lookup and template handling runs only for a non-null value that is neither an
            // empty list nor empty text. Null or empty values are still written as they are in the
            // else branch.
            if (value != null && (value !is ArrayList<*> || value.size > 0) && (value is ArrayList<*> || !value.toString().isEmpty())) {
                if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                    || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
                ) {
                    // When setLookUpValue returns true, the control's own value is stored as ""
                    // rather than the lookup value.
                    if (setLookUpValue(control, valueWithTemplateAccounted(value), savedRecord)) {
                        setDapControlValue(controlUid, controlValue.copy(value = ""))
                        // Only the @@CurrentUser token triggers the access-key check; location and
                        // employee tokens do not.
                        if (value.toString().contains("@@CurrentUser")) {
                            checkIfUserhasAccessKeys(controlUid)
                        }
                        return
                    }
                    // A value without any of the three current-context tokens is stored as given,
                    // without template substitution.
                    if (!value.toString().contains("@@CurrentUser") && !value.toString()
                            .contains("@@CurrentLocation") && !value.toString()
                            .contains("@@CurrentEmployee")
                    ) {
                        setDapControlValue(controlUid, controlValue.copy(value = value))
                        return

                    }
                    // A value holding a current-context token is stored with its template
                    // resolved.
                    setDapControlValue(controlUid, controlValue.copy(value = valueWithTemplateAccounted(value)))
                    if (value.toString().contains("@@CurrentUser")) {
                        checkIfUserhasAccessKeys(controlUid)
                    }
                } else {
                    setDapControlValue(controlUid, controlValue.copy(value = value))
                }
            } else {
                // Null or empty input still overwrites the stored value, which clears the control.
                setDapControlValue(controlUid, controlValue.copy(value = value))
            }
        } catch (e: java.lang.Exception) {


        }
    }

    /**
     * First appends an entry holding the control's default to row `integer`, then applies the same
     * rules as setActionValueUpdateToRepeaterControls. integer!! throws when the row index is
     * null.
     */
    private fun setActionValueUpdateToRepeaterControlIfValueIsNull(
        controlUid: String,
        value: Any?,
        controlValue: DapControl,
        oldAsArray: ArrayList<DapRepeaterValue>,
        integer: Int?,
        repeaterUid: String,
        control: DapControl

    ) {

        (oldAsArray[integer!!].values)?.add(
            DapControlValue(
                controlValue.uid,
                controlValue.defaultValue,
                controlValue.dataType
            )
        )

            if (value != null &&
                (value !is ArrayList<*> || value.size > 0) &&
                (value is ArrayList<*> || !value.toString().isEmpty())){

            if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
            ) {
                if (setLookUpValue(control, valueWithTemplateAccounted(value), savedRecord)) {

                    setDapControlValueInRepeater(
                        controlUid,
                        DapControlValue(controlValue.uid,
                            "",
                            controlValue.dataType),
                        oldAsArray,
                        integer,
                        repeaterUid
                    )
                    if (value.toString().contains("@@CurrentUser")) {
                        checkIfUserhasAccessKeys(controlUid, integer)
                    }
                    return

                }else{
                    if (!value.toString()
                            .contains("@@CurrentUser") && !value.toString()
                            .contains("@@CurrentLocation") && !value.toString()
                            .contains("@@CurrentEmployee")
                    ){

                        setDapControlValueInRepeater(
                            controlUid,
                            DapControlValue(
                                controlValue.uid,
                                value,
                                controlValue.dataType
                            ),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        return
                    }
                    else{
                        setDapControlValueInRepeater(
                            controlUid,
                            DapControlValue(
                                controlValue.uid,
                                valueWithTemplateAccounted(value),
                                controlValue.dataType
                            ),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        if (value.toString().contains("@@CurrentUser")) {
                            checkIfUserhasAccessKeys(controlUid, integer)
                        }
                        return
                    }
                }

            }else{

                setDapControlValueInRepeater(
                    controlUid,
                    DapControlValue(
                        controlValue.uid,
                        value,
                        controlValue.dataType
                    ),
                    oldAsArray,
                    integer,
                    repeaterUid
                )

            }
    }

    else{
        setDapControlValueInRepeater(
            controlUid,
            DapControlValue(
                controlValue.uid,
                value,
                controlValue.dataType
            ),
            oldAsArray,
            integer,
            repeaterUid
        )

    }




    }

    /**
     * Applies the same rules as setActionValueUpdateToActionControls, but writes into row
     * `integer` of repeaterUid. The access-key check also receives that row index.
     */
    private fun setActionValueUpdateToRepeaterControls(
        controlUid: String,
        value: Any?,
        controlValue: DapControlValue,
        oldAsArray: ArrayList<DapRepeaterValue>,
        integer: Int?,
        repeaterUid: String,
        control: DapControl
    ) {

        if (value != null &&
            (value !is ArrayList<*> || value.size > 0) &&
            (value is ArrayList<*> || !value.toString().isEmpty())) {

            if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
            ) {
                if (setLookUpValue(control, valueWithTemplateAccounted(value), savedRecord)) {

                    setDapControlValueInRepeater(
                        controlUid,
                        controlValue.copy(value = ""),
                        oldAsArray,
                        integer,
                        repeaterUid
                    )

                    if (value.toString().contains("@@CurrentUser")) {
                        checkIfUserhasAccessKeys(controlUid, integer)
                    }
                    return

                }else{

                    if (!value.toString()
                            .contains("@@CurrentUser") && !value.toString()
                            .contains("@@CurrentLocation") && !value.toString()
                            .contains("@@CurrentEmployee")
                    ){

                        setDapControlValueInRepeater(
                            controlUid,
                            controlValue.copy(value = value),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        return
                    }
                    else{
                        setDapControlValueInRepeater(
                            controlUid,
                            controlValue.copy(value = valueWithTemplateAccounted(value)),
                            oldAsArray,
                            integer,
                            repeaterUid
                        )
                        if (value.toString().contains("@@CurrentUser")) {
                            checkIfUserhasAccessKeys(controlUid, integer)
                        }
                        return
                    }
                }

            }else{
                setDapControlValueInRepeater(
                    controlUid,
                    controlValue.copy(value = value),
                    oldAsArray,
                    integer,
                    repeaterUid
                )
            }
        }
        else{

            setDapControlValueInRepeater(
                controlUid,
                controlValue.copy(value = value),
                oldAsArray,
                integer,
                repeaterUid
            )

        }

    }

    /**
     * A plain section writes straight to the form value. A repeater appends to the row's
     * controlValues and, when the savedRecord parameter (not the field) is true, to record as
     * well.
     */
    private fun setControlValuesBasedonSectionOrRepeater(
        controlValue: DapControl,
        newValue: Any?,
        section: DapSection,
        controlValues: ArrayList<DapControlValue>,
        savedRecord : Boolean
    ) {
        if (section.dataType == "Section") {
            // Numeric and Time values pass through checkRoundOffValue and are stored as TextValue.
            // All other types keep newValue unchanged.
            if (controlValue.controlType != "Numeric" && controlValue.controlType != "Time")
                setDapControlValue(
                    controlValue.uid,
                    DapControlValue(controlValue.uid, newValue, controlValue.dataType)
                )
            else
                setDapControlValue(controlValue.uid,
                    DapControlValue(controlValue.uid, TextValue(checkRoundOffValue(newValue.toString(),controlValue)), controlValue.dataType))

        }else{
            if (controlValue.controlType != "Numeric" && controlValue.controlType != "Time") {
                controlValues.add(
                    DapControlValue(controlValue.uid, newValue, controlValue.dataType)
                )
                if (savedRecord) {
                    record.add(
                        DapControlValue(controlValue.uid, newValue, controlValue.dataType)
                    )
                }

            }
            else {
                controlValues.add(
                    DapControlValue(controlValue.uid, TextValue(checkRoundOffValue(newValue.toString(),controlValue)), controlValue.dataType)
                )
                if (savedRecord) {
                    record.add(
                        DapControlValue(controlValue.uid,  TextValue(checkRoundOffValue(newValue.toString(),controlValue)), controlValue.dataType)
                    )
                } }
        }

    }

    private fun setControlValuesinRepeaterfromFormulas(
        newValue: Any?, controlValue: DapControl, oldAsArray: ArrayList<DapRepeaterValue>,
        integer: Int,
        repeaterUid: String,
        isExists: Boolean
    ) {

        try {
            // With no rows in oldAsArray, nothing is written.
            if (oldAsArray.size>0) {
                try {
                    val section =
                        getParentSection(controlValue.uid)
                    // A control with no parent section is left unchanged.
                    if (section != null){

                      val arrayList =
                        anyAsRepeaterValue(getDapControlValue(section.uid).value)

                    // With isExists and at least one row, only row `integer` is updated. Otherwise
                    // the value is written into every row of the section.
                    if (arrayList.isNotEmpty() && isExists) {

                        // A row without an entry for this control first gets one holding the
                        // control's default. The same entry is added to both the section's current
                        // rows and oldAsArray, so updateValuesInRepeaterSection finds it.
                        if (arrayList[integer].values?.find { it.controlUid == controlValue.uid } != null) {
                            updateValuesInRepeaterSection(
                                newValue,
                                controlValue,
                                oldAsArray,
                                integer,
                                repeaterUid
                            )
                        } else {

                            section.controls.filter { it.uid == controlValue.uid }.let {
                                it.firstOrNull()?.let { controls ->

                                    arrayList[integer].values?.add(
                                        DapControlValue(
                                            controls.uid,
                                            controls.defaultValue,
                                            controls.dataType
                                        )
                                    )
                                    oldAsArray[integer].values?.add(
                                        DapControlValue(

                                            controls.uid,
                                            controls.defaultValue,
                                            controls.dataType
                                        )
                                    )

                                    updateValuesInRepeaterSection(
                                        newValue,
                                        controlValue,
                                        oldAsArray,
                                        integer,
                                        repeaterUid
                                    )
                                }

                            }
                        }

                    } else {
                        // Rows are indexed from the section's current value but also used on
                        // oldAsArray. oldAsArray needs at least as many rows, or the exception
                        // ends the loop early.
                        for (i in arrayList.indices) {

                            arrayList[i].values?.find { it.controlUid == controlValue.uid }
                                .let {
                                    if (it != null) {
                                        updateValuesInRepeaterSection(
                                            newValue,
                                            controlValue,
                                            oldAsArray, i, repeaterUid
                                        )

                                    } else {


                                        section.controls.filter { it.uid == controlValue.uid }
                                            .let {
                                                it.firstOrNull()?.let { controls ->
                                                    arrayList[i].values?.add(
                                                        DapControlValue(
                                                            controls.uid,
                                                            controls.defaultValue,
                                                            controls.dataType
                                                        )
                                                    )
                                                    oldAsArray[i].values?.add(
                                                        DapControlValue(

                                                            controls.uid,
                                                            controls.defaultValue,
                                                            controls.dataType
                                                        )
                                                    )

                                                    updateValuesInRepeaterSection(
                                                        newValue,
                                                        controlValue,
                                                        oldAsArray, i, repeaterUid
                                                    )

                                                }
                                            }
                                    }
                                }

                        }
                    }
                }
                } catch (e: java.lang.Exception) {

                }
            }
        } catch (e: Exception) {

        }

    }

    private fun setDefaultValues() {
        // Nothing is set when there is no form data.
        val data = data ?: return
        data.createdDate = Date().toUtc()
        // createdBy is only set when a current user with an Id exists. Otherwise it keeps its
        // previous value.
        val id = currentUser?.Id
        if (id != null) {
            data.createdBy = id.toInt()
        }
        currentLocation?.Id?.let {
            data.locationId = it.toInt()
        }

        // When the content or its permissions are absent, creating data is allowed. The first
        // permission flag is always true.
        val canCreateData = content?.userPermissions?.canCreateData ?: true
        data.userPermissions =
            FormDataUserPermissions(true, canCreateData)
        content?.let {
            data.formUid = it.uid
            data.formVersion = it.version

            // Each system-generated control gets a value only when its uid resolves to a
            // DapControl.
            getSystemGeneratedControlUid("LocationControlUid")?.let {

                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            TextValue(currentLocation?.Id.toString()),
                            control.dataType
                        )
                    )
                }

            }

            getSystemGeneratedControlUid("CreatedByControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            TextValue(data.createdBy.toString()),
                            control.dataType
                        )
                    )
                }

            }

            getSystemGeneratedControlUid("CreatedDateControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            data.createdDate,
                            control.dataType
                        )
                    )
                }
            }

            getSystemGeneratedControlUid("UpdatedByControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    // updatedBy and updatedDate are not assigned in this method; whatever data
                    // already holds is stored.
                    data.values.add(
                        DapControlValue(
                            control.uid,
                            TextValue(data.updatedBy.toString()),
                            control.dataType
                        )
                    )
                }
            }

            getSystemGeneratedControlUid("UpdatedDateControlUid")?.let {
                val control = getControl(it)
                if (control is DapControl) {

                    data.values.add(
                        DapControlValue(
                            control.uid,
                            data.updatedDate,
                            control.dataType
                        )
                    )
                }
            }



            // Controls in Repeater sections get no defaults here; only non-repeater sections are
            // filled.
            it.sections.forEach { section ->
                section.controls.forEach { control ->

                    if (section.dataType != "Repeater") {
                        var defaultValue =
                            valueWithTemplateAccounted(control.properties.defaultValue.value)
                        // A null default adds no entry for the control.
                        defaultValue?.let {
                            // && binds tighter than ||, so this accepts a non-empty list or a
                            // non-list whose text is not empty.
                            if (defaultValue is ArrayList<*> && (defaultValue as ArrayList<*>).size > 0 || defaultValue !is ArrayList<*> && !defaultValue.toString().isEmpty()) {
                                if (control.controlType == "DropDownList" || control.controlType == "SingleAutoComplete" || control.controlType == "MultiAutoComplete" || control.controlType == "TreeView"
                                    || control.controlType == "MultipleChoice" || control.controlType == "Segmented"
                                ) {
                                    // Lookup defaults are resolved with savedRecord fixed to
                                    // false, whatever the field holds.
                                    if (setLookUpValue(control,defaultValue,false)) {
                                        defaultValue = ""
                                    }
                                }
                            }

                            // Every control with a default gets this entry before its
                            // type-specific handling runs.
                            data.values.add(
                                DapControlValue(
                                    control.uid,
                                    defaultValue,
                                    control.dataType
                                )
                            )

                            when (control.controlType) {
                                "TextBox" -> {
                                    // The raw default text is passed alongside the
                                    // template-resolved defaultValue.
                                    setDefaultValuesforTextBoxApplicableControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                  }
                                "Numeric" -> {
                                    setDefaultValuesForNumericControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                  }
                                "Time" -> {
                                    // Time and Date controls share the TextBox handler.
                                    setDefaultValuesforTextBoxApplicableControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                }
                                "Date" -> {
                                    setDefaultValuesforTextBoxApplicableControls(
                                        control.properties.defaultValue.value.toString(),
                                        control,
                                        content,
                                        data.values,
                                        defaultValue,
                                        section, false, 0
                                    )
                                }
                                else -> {

                                    data.values.add(
                                        DapControlValue(
                                            control.uid,
                                            defaultValue,
                                            control.dataType
                                        )
                                    )


                                }
                            }



                        }
                    }
                }
            }




        }
    }

    private fun setDefaultValuesForNumericControls(expressionn: String, control: DapControl, content: DapFormContent, controlValues: ArrayList<DapControlValue>, value: Any?, section: DapSection, refresh: Boolean, subsectionCounter: Int?) {

        val occurencesofIdentifier = findOccurencesofIdentifierintheExpressionexp(expressionn, "@@")

        // Expressions with at most one formula marker are resolved here, the rest go through the complex expression path
        if (occurencesofIdentifier == 0 || occurencesofIdentifier == 1) {
            var exp = AppUtils.stripParentheses(expressionn)
            section.controls.forEach { cont ->


                if (exp.contains(cont.uid)) {
                    // Repeater sections read the value from this record's controlValues. Other
                    // sections read the form-level control value.
                    val valueee = if (section.dataType == "Repeater") {

                        val repeaterValue = getDapControlValueFromRepeaterRecord(cont.uid, controlValues)

                        repeaterValue?.value
                    } else {
                        getDapControlValue(cont.uid).value
                    }

                    if (valueee != "") {
                        // A null value is not equal to "", so "" + null writes the text "null"
                        // into the expression. For example, "##a1+##b2" with a1 = 3 and b2 null
                        // becomes "3+null", which the Fx checks on "null" then refuse to store. An
                        // empty value leaves its "##uid" token in place.
                        exp = exp.replace("##" + cont.uid, "" + valueee)
                    }


                }


            }


            if ("${control.properties.inputType.value}" == "Default") {

                if (!"${control.properties.defaultValue.value}".contains("@Eval") && !"${control.properties.defaultValue.value}".contains("#")) {
                    if (ExpressionHelper.isFormula("${control.properties.defaultValue.value}")) {
                        var modexp = exp

                        // "##" tokens left after substitution belong to controls outside this
                        // section or with empty values. They are expanded across the whole form
                        // content.
                        if (findOccurencesofIdentifierintheExpressionexp(modexp, "##") > 0) {
                            modexp = sliceceandSetExpressionforFormula(
                                exp,
                                content,
                                section,
                                subsectionCounter ?: 0
                            )

                        }
                        if (modexp.contains("@@")) {
                            modexp = ExpressionHelper.stripFormulaMarkers(modexp)
                        }

                        // An empty result leaves the control's current value untouched.
                        if (modexp != "") {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                modexp,
                                section,
                                controlValues,
                                refresh
                            )
                        }

                    } else if ("${control.properties.defaultValue.value}".startsWith("#")) {
                        val ans = getDapControlValue(exp.replace("##", ""))
                        var anss: Any? = null
                        if (ans?.value != null && "${ans.value}".length > 0) {
                            if ("${ans.value}".contains("@@Eval")) {
                                val v = "${ans.value}".replace("@@Eval", "").replace(" ", "")
                                try {
                                    if (v.contains("#") || v.contains("@")){
                                        anss = "${ans.value}"
                                    } else{
                                        val expressionValue: BigDecimal = Expression(v).eval()
                                        anss = removeZerosAfterDecimal(expressionValue.toDouble())
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    anss = Unit
                                }
                            } else {
                                anss = "${ans.value}"
                            }
                        } else {
                            anss = ""
                        }
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            anss,
                            section,
                            controlValues,
                            refresh
                        )
                    } else if ("${control.properties.defaultValue.value}".startsWith("@@Year")) {
                        val ans = AppUtils.resolveDateTag(exp)!!
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            ans,
                            section,
                            controlValues,
                            refresh
                        )

                    } else if ("${control.properties.defaultValue.value}".startsWith("@@DateDiff") || "${control.properties.defaultValue.value}".startsWith("@@TimeDiff")) {
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            getDatedifferenceValuesBasedOnControls(
                                exp,
                                content,
                                section,
                                controlValues
                            ),
                            section,
                            controlValues,
                            refresh
                        )

                    } else {
                        // This fallback stores the caller's value and always refreshes, whatever
                        // refresh was passed.
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            value,
                            section,
                            controlValues,
                            true
                        )
                    }


                } else {
                    val returnVallue = getExpressionfromDefaultValue(
                        exp,
                        control,
                        content,
                        controlValues,
                        section
                    )

                    // Empty results are not written, so the previous value stays.
                    if (returnVallue != "") {
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            returnVallue,
                            section,
                            controlValues,
                            refresh
                        )
                    }

                }
            } else if ("${control.properties.inputType.value}" == "Fx") {
                // Defaults with "@@Eval", or with "#" while the expression carries "@@Eval", skip
                // the local branches and go through getExpressionfromDefaultValue.
                if (!"${control.properties.defaultValue.value}".contains("@@Eval") && !( "${control.properties.defaultValue.value}".contains("#") && expressionn.contains("@@Eval") )) {
                    if (ExpressionHelper.isFormula(exp)) {

                        val mod_exp = ExpressionHelper.stripFormulaMarkers(exp)
                        if (mod_exp != "") {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                mod_exp,
                                section,
                                controlValues,
                                refresh
                            )
                        }


                    } else if ("${control.properties.defaultValue.value}".startsWith("#")) {


                        var ttl: String = ""

                        val mod_exp = exp.replace("##", "")
                        val aa = getDapControlValue(mod_exp)
                        // Becomes "null" text when the control is not found or its value is null.
                        val ans: String = "${aa?.value}"
                        if ("${aa?.value}".contains("@@Eval")) {
                            // "@@Eval" and spaces are stripped before evaluation. Text that still
                            // holds "#" or "@" references is kept as it is rather than evaluated.
                            // Otherwise Expression evaluates it to a BigDecimal, which goes through
                            // removeZerosAfterDecimal as a Double.
                            val v = "${aa?.value}".replace("@@Eval", "").replace(" ", "")

                            try {
                                if (v.contains("#") || v.contains("@")){
                                    ttl = ans
                                } else {
                                    val expressionValue: BigDecimal = Expression(v).eval()
                                    ttl = removeZerosAfterDecimal(expressionValue.toDouble())
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failed evaluation falls back to the raw stored text.
                                ttl = ans
                            }

                        } else {
                            ttl = ans
                        }

                        // The lookup gives "null" text when no value is found under mod_exp, which
                        // happens when the uid was already replaced by its value above. mod_exp
                        // itself is then written, unless it is "null" or holds both "#" and
                        // "@@Eval".
                        if (ttl == "null" && mod_exp != "null" && (!mod_exp.contains("#") || !mod_exp.contains("@@Eval"))) {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                mod_exp,
                                section,
                                controlValues,
                                refresh
                            )
                        } else if (ttl != "null") {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                ttl,
                                section,
                                controlValues,
                                refresh
                            )
                        }


                    } else if ("${control.properties.defaultValue.value}".startsWith("@@Year")) {
                        // Fx reads the date text out of the expression before resolving it. The !!
                        // throws if resolveDateTag returns null.
                        val ans = AppUtils.resolveDateTag(dateinStringfromDefaultValue(exp))!!
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            ans,
                            section,
                            controlValues,
                            refresh
                        )

                    } else if ("${control.properties.defaultValue.value}".startsWith("@@DateDiff") || "${control.properties.defaultValue.value}".startsWith("@@TimeDiff")) {

                        // Skipped while any referenced control resolved to null, so a date
                        // difference is never computed from "null" text.
                        if (!exp.contains("null")) {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                getDatedifferenceValuesBasedOnControls(
                                    exp,
                                    content,
                                    section,
                                    controlValues
                                ),
                                section,
                                controlValues,
                                refresh
                            )

                        }


                    } else if ("${control.properties.defaultValue.value}".startsWith("@@CurrentYear")) {


                        // Uses the device's current date and ignores the expression.
                        val year = formatYear(Date())
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            year,
                            section,
                            controlValues,
                            refresh
                        )


                    } else {

                        // Same null guard: a raw expression with an unresolved null reference is
                        // not stored.
                        if (!exp.contains("null")) {
                            setControlValuesBasedonSectionOrRepeater(
                                control,
                                exp,
                                section,
                                controlValues,
                                refresh
                            )
                        }


                    }


                } else {
                    val returnVallue = getExpressionfromDefaultValue(
                        exp,
                        control,
                        content,
                        controlValues,
                        section
                    )

                    if (returnVallue != "") {
                        setControlValuesBasedonSectionOrRepeater(
                            control,
                            returnVallue,
                            section,
                            controlValues,
                            refresh
                        )
                    }


                }
            } else {

                // Any input type other than Default or Fx clears the control to "".
                setControlValuesBasedonSectionOrRepeater(control, "", section, controlValues, refresh)
            }
        } else {

            // A null subsectionCounter is passed on as 0.
            if (subsectionCounter == null) {
                getExpressionfromControlValuesforComplexExpression(
                    expressionn,
                    "onDefaultEventFired",
                    control,
                    content,
                    controlValues,
                    value,
                    section,
                    0,
                    refresh
                )
            } else {
                getExpressionfromControlValuesforComplexExpression(
                    expressionn,
                    "onDefaultEventFired",
                    control,
                    content,
                    controlValues,
                    value,
                    section,
                    subsectionCounter,
                    refresh
                )
            }
        }
        // Runs after every branch, even when no value was written, so that actions and dependent
        // controls are re-evaluated.
        checkActions()
        checkifControlIdisAvailableInOtherControlIds(
            control,
            content,
            controlValues,
            value ?: "",
            subsectionCounter,
            refresh
        )
    }

    /**
     * Applies a control's default-value expression and writes the result through
     * setControlValuesBasedonSectionOrRepeater. Whatever branch is taken, including none,
     * checkActions and the propagation to dependent controls still run at the end.
     */
    private fun setDefaultValuesforTextBoxApplicableControls(totalDataValue: String, control: DapControl, formdata: DapFormContent, controlValues: ArrayList<DapControlValue>,
                                                             currentControlValue: Any, section: DapSection, createdrow: Boolean, recordIndex: Int?) {
        // A value with two or more "@@" tags goes to complex evaluation. A value with zero or one
        // tag is handled by the prefix checks below.
        val countOfOccurenceinDatavalue = findOccurencesofIdentifierintheExpressionexp(totalDataValue, "@@")
        // more than one function tag: evaluated as a complex expression
        if (countOfOccurenceinDatavalue != 0 && countOfOccurenceinDatavalue != 1) {
            // A null record index is passed on as record 0.
            if (recordIndex == null)
                getExpressionfromControlValuesforComplexExpression(
                    totalDataValue,
                    "onDefaultEventFired",
                    control,
                    formdata,
                    controlValues,
                    currentControlValue,
                    section,
                    0,
                    createdrow
                )
            else
                getExpressionfromControlValuesforComplexExpression(totalDataValue, "onDefaultEventFired", control, formdata, controlValues, currentControlValue, section, recordIndex, createdrow)
        } else {
            var entireDataValue = AppUtils.stripParentheses(totalDataValue)
            // substitute the values of referenced controls of the repeater record
            if (section.dataType == "Repeater") {
                for (repeaterControl in section.controls) {
                    if (entireDataValue.contains(repeaterControl.uid)) {
                        val repeaterControlValue = getDapControlValueFromRepeaterRecord(repeaterControl.uid, controlValues)
                        var invalue = repeaterControlValue?.value
                        // Referenced repeater values are substituted only for record 0. Empty and
                        // null values leave the "##" reference in place.
                        if (recordIndex != null && recordIndex == 0) {
                            if (invalue != null && invalue.toString() != "") {
                                // Date values are inserted as ISO 8601 text, not as
                                // Date.toString() text.
                                if (invalue is Date) {
                                    val answer: String = invalue.formatIso8601()
                                    entireDataValue = entireDataValue.replace("##" + repeaterControl.uid, answer)
                                } else {
                                    entireDataValue = entireDataValue.replace("##" + repeaterControl.uid, invalue.toString())
                                }
                            }
                        }
                        // An empty Time control in record 0 falls back to its own default.
                        // "@@CurrentTime" becomes the number of seconds since local midnight.
                        if (invalue.toString() == "null" && recordIndex != null && recordIndex == 0 && repeaterControl.controlType == "Time") {
                            val controls1 = getParentSection(repeaterControl.uid)?.controls
                            if (controls1 != null) {
                                val control1: DapControl? = controls1.filter { it.uid == repeaterControl.uid }.firstOrNull()
                                if (control1 != null) {
                                    val totalValue = control1.properties.defaultValue.value

                                    if (totalValue.toString().contains("@@CurrentTime")) {
                                        val currentTime = Calendar.getInstance()
                                        val currentHour = currentTime.get(Calendar.HOUR_OF_DAY)
                                        val currentMinute = currentTime.get(Calendar.MINUTE)
                                        // For example, 14:30 gives 14*3600 + 30*60 = 52200.
                                        val currentTimeValue: Any = TextValue((currentHour * 3600 + currentMinute * 60).toString())
                                        if (currentTimeValue != "")
                                            entireDataValue = entireDataValue.replace("##" + repeaterControl.uid, currentTimeValue.toString())
                                        invalue = currentTimeValue
                                    } else if (invalue != "") {
                                        entireDataValue = entireDataValue.replace("##" + control.uid, invalue.toString())
                                    }
                                }
                            }
                        }
                        if (invalue != "") {
                            entireDataValue = entireDataValue.replace("##" + control.uid, invalue.toString())
                        }
                    }
                }
            }

            // date part functions take a control reference or a date tag as argument
            if (entireDataValue.startsWith("@@DayOfTheWeek") || entireDataValue.startsWith("@@DayOfTheMonth") || entireDataValue.startsWith("@@DayOfTheYear") || entireDataValue.startsWith("@@Year") || entireDataValue.startsWith(
                    "@@Month"
                ) || entireDataValue.startsWith("@@WeekOfTheYear")
            ) {
                // The argument is the text between the first "(" and the first ")". For example,
                // "@@Year(##c1)" looks up "c1". Only a Date value is substituted; otherwise the
                // expression is left unchanged.
                if (entireDataValue.contains("#")) {
                    val ControlId = entireDataValue.substring(entireDataValue.indexOf("(") + 1, entireDataValue.indexOf(")"))
                    val controlvalue = getDapControlValue(ControlId.replace("##", "").replace("(", "").replace(")", ""))
                    if (controlvalue.value is Date) {
                        val updatedControlValuefromdata = controlvalue.value.toString()
                        entireDataValue = entireDataValue.replace(ControlId, updatedControlValuefromdata)
                    }
                } else if (entireDataValue.contains("@@CurrentDate")) {
                    // The current date is truncated to the start of the day and inserted as
                    // Date.toString() text.
                    val currentDate = startOfDay(Date()).toString()
                    entireDataValue = entireDataValue.replace("@@CurrentDate", currentDate)
                } else if (entireDataValue.contains("@@CreatedDate")) {
                    entireDataValue = entireDataValue.replace("@@CreatedDate", data?.createdDate.toString())
                }
                val convertedValue = AppUtils.resolveDateTag(entireDataValue)
                // A TextBox receives the string form of the result and other controls receive the
                // value itself. With the `!!`, a null result throws.
                if (control.controlType == "TextBox")
                    setControlValuesBasedonSectionOrRepeater(control, convertedValue.toString(), section, controlValues, createdrow)
                else {
                    setControlValuesBasedonSectionOrRepeater(control, convertedValue!!, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@DateDiff") || entireDataValue.startsWith("@@TimeDiff")) {
                val datedifference = getDatedifferenceValuesBasedOnControls(entireDataValue, formdata, section, controlValues)
                if (control.controlType == "TextBox")
                    setControlValuesBasedonSectionOrRepeater(control, datedifference.toString(), section, controlValues, createdrow)
                else
                    setControlValuesBasedonSectionOrRepeater(control, datedifference, section, controlValues, createdrow)
            } else if (entireDataValue.startsWith("@@TimeAdd")) {
                val timeaddition = getDatedifferenceValuesBasedOnControls(entireDataValue, formdata, section, controlValues)
                // An empty result clears the control, both in the stored control value and in the
                // section or repeater.
                if (timeaddition != "") {
                    if (control.controlType == "TextBox") {
                        // The result must parse as an integer number of seconds, or parseInt
                        // throws. A TextBox shows it as AM/PM text, while a Time control keeps the
                        // raw number.
                        val timeValue: TimeValue? = TimeValue(Integer.parseInt(timeaddition.toString()))
                        val ampmre = timeValue?.toAmPmString()
                        setControlValuesBasedonSectionOrRepeater(control, ampmre!!, section, controlValues, createdrow)
                    } else if (control.controlType == "Time") {
                        val timeValue: String? = timeaddition.toString()
                        setControlValuesBasedonSectionOrRepeater(control, TextValue(timeValue), section, controlValues, createdrow)
                    }
                } else {
                    val ControlValueObj = DapControlValue(control.uid, "", control.dataType)
                    setDapControlValue(control.uid, ControlValueObj)
                    setControlValuesBasedonSectionOrRepeater(control, "", section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@DateAdd")) {
                if (entireDataValue.contains("@@CreatedDate")) {
                    val entireDataValueCreatedDate = data?.createdDate.toString()
                    entireDataValue.replace("@@CreatedDate", entireDataValueCreatedDate)
                } else if (entireDataValue.contains("@@CurrentDate")) {
                    val entireDataValueCurrentDate = startOfDay(Date()).toString()
                    entireDataValue.replace("@@CurrentDate", entireDataValueCurrentDate)
                }
                val datevalue = getDatedifferenceValuesBasedOnControls(entireDataValue, formdata, section, controlValues)
                // The result is parsed with the locale's MEDIUM date format even for a TextBox,
                // which then receives the unparsed text. A ParseException is not caught here.
                val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().getLocale())
                if (datevalue != "") {
                    val formatedDate = dateFormat.parse(datevalue.toString())
                    if (control.controlType == "TextBox")
                        setControlValuesBasedonSectionOrRepeater(control, datevalue, section, controlValues, createdrow)
                    else
                        setControlValuesBasedonSectionOrRepeater(control, formatedDate, section, controlValues, createdrow)
                } else setControlValuesBasedonSectionOrRepeater(control, "", section, controlValues, createdrow)
            } else if (entireDataValue.startsWith("@@CreatedDate")) {
                if (control.controlType == "TextBox") {
                    // A TextBox gets the converted display text, and `!!` throws if the conversion
                    // returns null. Other controls get the Date, and nothing is set when
                    // createdDate is null.
                    val entireDateValueCreatedDate1 = AppUtils.convertGMTDatetoDefaultDate(data?.createdDate.toString())!!
                    setControlValuesBasedonSectionOrRepeater(control, entireDateValueCreatedDate1, section, controlValues, createdrow)
                } else {
                    val entireDateValueCreatedDate = data?.createdDate
                    if (entireDateValueCreatedDate != null) {
                        setControlValuesBasedonSectionOrRepeater(control, entireDateValueCreatedDate, section, controlValues, createdrow)
                    }
                }
            } else if (entireDataValue.startsWith("@@CurrentDate")) {
                if (control.controlType == "TextBox") {
                    // The date is truncated to the start of the day before conversion, so the
                    // TextBox never shows a time of day.
                    val currentDate1 = AppUtils.convertGMTDatetoDefaultDate(startOfDay(Date()).toString())!!
                    setControlValuesBasedonSectionOrRepeater(control, currentDate1, section, controlValues, createdrow)
                } else {
                    val currentDate = startOfDay(Date())
                    setControlValuesBasedonSectionOrRepeater(control, currentDate, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@Eval")) {
                // The evaluator receives totalDataValue, not the stripped and substituted text. An
                // empty result leaves the control unchanged.
                val evaluator = getExpressionfromDefaultValue(totalDataValue, control, formdata, controlValues, section)
                if (evaluator != "") {
                    setControlValuesBasedonSectionOrRepeater(control, evaluator, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@Sum") || entireDataValue.startsWith("@@Min") || entireDataValue.startsWith("@@Max") || entireDataValue.startsWith("@@Avg")) {
                val formatedvalue = AggregateFunctions.calculate(sliceceandSetExpressionforFormula(entireDataValue, formdata, section, recordIndex ?: 0))
                // A blank formatted aggregate leaves the control unchanged.
                if (formatedvalue != "") {
                    setControlValuesBasedonSectionOrRepeater(control, formatedvalue, section, controlValues, createdrow)
                }
            } else if (entireDataValue.startsWith("@@CurrentYear")) {
                val currentDate = formatYear(Date())
                setControlValuesBasedonSectionOrRepeater(control, currentDate, section, controlValues, createdrow)
            } else if (entireDataValue.startsWith("##")) {
                // A "##id" default copies another control's value. In a Section the control is
                // looked up across the form. In a Repeater the value comes from the same record's
                // values. A null value copies nothing.
                val controlId = entireDataValue.replace("##", "")
                val onBlurTextBoxControlValue: Any?
                if (section.dataType == "Section") {
                    val nextControl = getControl(controlId)
                    if (nextControl is DapControl) {
                        val nextControlValue = getDapControlValue(controlId)
                        if (control.controlType == "TextBox") {
                            when (nextControl.controlType) {
                                "Date" -> {
                                    onBlurTextBoxControlValue = AppUtils.convertGMTDatetoDefaultDate(nextControlValue.value.toString())!!
                                    setControlValuesBasedonSectionOrRepeater(control, onBlurTextBoxControlValue, section, controlValues, createdrow)
                                }

                                "Time" -> {
                                    // Time values are stored as integer seconds. Non-numeric text
                                    // makes parseInt throw.
                                    onBlurTextBoxControlValue = TimeValue(Integer.parseInt(nextControlValue.value.toString())).toAmPmString()

                                    setControlValuesBasedonSectionOrRepeater(control, onBlurTextBoxControlValue, section, controlValues, createdrow)
                                }

                                else -> {
                                    val ontextBoxControlValue = nextControlValue.value
                                    if (ontextBoxControlValue != null) {
                                        setControlValuesBasedonSectionOrRepeater(control, ontextBoxControlValue, section, controlValues, createdrow)
                                    }
                                }
                            }
                        } else {
                            val ontextcontrolvalue = nextControlValue.value
                            if (ontextcontrolvalue != null) {
                                setControlValuesBasedonSectionOrRepeater(control, ontextcontrolvalue, section, controlValues, createdrow)
                            }
                        }
                    }
                } else if (section.dataType == "Repeater") {
                    val repeaterControlValue = getDapControlValueFromRepeaterRecord(controlId, controlValues)
                    val foundValue = repeaterControlValue?.value
                    if (foundValue != null) {
                        setControlValuesBasedonSectionOrRepeater(control, foundValue, section, controlValues, createdrow)
                    }
                }
            } else {
                // No function tag matched, so the control's current value is written, converted
                // according to the target control type.
                if (currentControlValue is Date && control.controlType == "TextBox") {
                    val currentControlValueObjectDate = AppUtils.convertGMTDatetoDefaultDate(currentControlValue.toString())
                    setControlValuesBasedonSectionOrRepeater(control, currentControlValueObjectDate, section, controlValues, createdrow)
                } else if (currentControlValue is TimeValue && control.controlType == "TextBox") {
                    setControlValuesBasedonSectionOrRepeater(control, TimeValue(currentControlValue.toAmPmString()), section, controlValues, createdrow)
                } else if (currentControlValue.toString().isNotEmpty() && isNumeric(currentControlValue.toString()) && control.properties.defaultValue.value.toString().startsWith("@@Time") && control.controlType == "TextBox") {
                    val timeValue: TimeValue? = TimeValue(Integer.parseInt(entireDataValue))
                    val ampmre = timeValue?.toAmPmString()
                    setControlValuesBasedonSectionOrRepeater(control, ampmre, section, controlValues, createdrow)
                } else if (control.controlType == "TextBox" && currentControlValue.toString().isNotEmpty() && control.properties.defaultValue.value.toString().startsWith("@@Date")) {
                    val date = AppUtils.convertGMTDatetoDefaultDate(currentControlValue.toString())
                    setControlValuesBasedonSectionOrRepeater(control, date, section, controlValues, createdrow)
                } else {
                    // Any exception in this fallback is swallowed, leaving the control unchanged.
                    // Actions and dependents are still processed afterwards.
                    try {
                        if (currentControlValue is Date) {
                            if (entireDataValue == "@@FirstDayOfCurrentMonth") {
                                val specificdate = DateRangeFilter.DateRanges.firstDayOfMonth(Date())
                                setControlValuesBasedonSectionOrRepeater(control, specificdate, section, controlValues, createdrow)
                            } else {
                                // This shifts the instant by the local zone offset in effect at
                                // that time. For example, at UTC+2 the offset is 7,200,000 ms, so
                                // a local 12:00 becomes a local 10:00.
                                val utcTimeInMillis = currentControlValue.time - Calendar.getInstance().timeZone.getOffset(currentControlValue.time)
                                val utcDate = Date(utcTimeInMillis)
                                setControlValuesBasedonSectionOrRepeater(control, utcDate, section, controlValues, createdrow)
                            }
                        } else if (currentControlValue is String && currentControlValue.isNotEmpty() && control.controlType == "Date") {
                            val formatedvalueString = AppUtils.convertGMTDatetoDefaultDate(currentControlValue)
                            // The parse uses the locale's MEDIUM date format, so the converted
                            // text must match it.
                            val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().getLocale())
                            if (formatedvalueString != "") {
                                val formatedDate = dateFormat.parse(formatedvalueString.toString())
                                setControlValuesBasedonSectionOrRepeater(control, formatedDate, section, controlValues, createdrow)
                            }
                        } else {
                            setControlValuesBasedonSectionOrRepeater(control, currentControlValue, section, controlValues, createdrow)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        checkActions()
        checkifControlIdisAvailableInOtherControlIds(control, formdata, controlValues, currentControlValue, recordIndex, createdrow)
    }

    /**
     * For a section, every child in every record gets the new state, except controls whose input
     * type is "Fx". For a control, only the record at recordIndex changes, or all records when
     * recordIndex is null. Returns true if any control entry changed. A repeater's own state is
     * updated too but does not count toward the result.
     */
    private fun setEnable(controlUid: String, enable: Boolean, recordIndex: Int? = null): Boolean {
        val currentControl = getControl(controlUid)
        var result = false
        if (currentControl is DapSection) {
            currentControl.controls.forEach { control ->
                val inputActionValue = control.properties.inputType.value.toString()
                // Children of a repeater are keyed with the repeater uid, and children of a plain
                // section with null. This must match how individualProperties is filled.
                val controlIdentifierforControl = ControlIdentifier(control.uid, if (currentControl.dataType == "Repeater") currentControl.uid else null)
                val statusofControl = individualProperties[controlIdentifierforControl]
                statusofControl?.forEach { propertyOfControl ->
                    if (propertyOfControl.enabled != enable && inputActionValue != "Fx") {
                        propertyOfControl.enabled = enable
                        result = true
                    }
                }
                // if Section is repeater, apply the state to the whole repeater too
                if (currentControl.dataType == "Repeater") {
                    val repeaterProperties = getIndividualProperties(currentControl.uid)
                    if (repeaterProperties != null && repeaterProperties.enabled != enable) {
                        repeaterProperties.enabled = enable
                    }
                }
            }
        } else if (currentControl is DapControl) {
            val parentSection: DapSection?

            parentSection = getParentSection(controlUid)

            // The key must carry the parent repeater uid, or the lookup misses entries of repeater
            // controls.
            val controlIdentifierforControl = ControlIdentifier(controlUid, if (parentSection?.dataType == "Repeater") parentSection?.uid else null)
            individualProperties[controlIdentifierforControl]?.let {
                if (recordIndex != null) {
                    // recordIndex must lie within the list of per-record properties.
                    if (it[recordIndex].enabled != enable) {
                        it[recordIndex].enabled = enable
                        result = true
                    }
                } else {
                    it.forEach { statusofcontrol ->
                        if (statusofcontrol.enabled != enable) {
                            statusofcontrol.enabled = enable
                            setActionPerform = true
                            result = true
                        }
                    }
                }
                individualProperties.put(controlIdentifierforControl, it)
            }
        }
        return result
    }

    /**
     * "Default" input-type controls in a newly created row are written only at repeaterAddPostion,
     * so other records keep their values. Controls of any other input type are always written.
     */
    private fun setFormulaValuesforRepeaterControls(section: DapSection, control: DapControl, value: Any?, createdrow: Boolean, recordIndex: Int, postFix: Boolean) {
        val repeaterControlValue = getDapControlValue(section.uid)
        val repeaterObject = anyAsRepeaterValue(repeaterControlValue.value)
        if (control.properties.inputType.value.toString() == "Default") {
            if (!createdrow || recordIndex == repeaterAddPostion) {
                setControlValuesinRepeaterfromFormulas(value, control, repeaterObject, recordIndex, section.uid, postFix)
            }
        } else setControlValuesinRepeaterfromFormulas(value, control, repeaterObject, recordIndex, section.uid, postFix)
    }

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
                // A missing value skips the query and leaves the lookup text empty. A list
                // contributes only its first element.
                lookUpText = value?.toString()
                    ?.let { repository.getFormDataByKeys(it, dataSource, displayField) } ?: ""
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

    // Applies the value of a set-rule sub action to a control, or to a control of a repeater row when an index is given.
    private fun setValueBySetRule(controlUids: String, subAction: DapSubAction, index: Int?): Boolean {


            val control = getControl(controlUids)
            // If the uid does not resolve to a DapControl, nothing is written and no dependent
            // check runs.
            if (control is DapControl) {

                val subActionValue = subAction.value
                val isArray = subActionValue is ArrayList<*>
                if (index == null) {
                    val controlValue = getDapControlValue(controlUids)
                    val oldValueRawValue = controlValue.value

                    // A value counts as empty when it is null, an empty list, or anything whose
                    // toString() is empty. For example "" or an empty list reaches the else branch
                    // and clears the control instead of being applied.
                    if (subActionValue != null &&
                            (subActionValue !is ArrayList<*> || subActionValue.size != 0) &&
                            subActionValue.toString().length != 0) {
                        if (controlValue.valueDataType == "String" && subActionValue is String) {
                            if (oldValueRawValue != subActionValue) {
                                setDapControlValue(controlUids, controlValue.copy(value = subActionValue))
                            }
                        } else if ((controlValue.valueDataType == "Integer" || controlValue.valueDataType == "Decimal") && (control as DapControl).controlType == "Numeric") {

                            // Numeric Compute Value
                            if (subActionValue is TextValue) {
                                // A TextValue is treated as already computed. It is only rounded,
                                // with no expression lookup, and is written only when its text
                                // differs from the current value.
                                val subActionNumericValue = subActionValue.toString()
                                if (oldValueRawValue.toString() != subActionValue.toString()) {
                                    setDapControlValue(controlUids, controlValue.copy(value = checkRoundOffValue(subActionNumericValue, control)))
                                }
                            } else {
                                // Finds the section holding this control, to give the expression
                                // its context. If several sections match the last one wins, and if
                                // none does the expression stays empty. Outside a repeater an
                                // empty repeater list and row 0 are passed.
                                var scanRulerCalcluatedExpression="";
                                content?.sections?.map { dapSection ->
                                    dapSection.controls.map {
                                        if (controlValue.controlUid == it.uid) {
                                            scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", control, this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), dapSection, 0)
                                        }
                                    }
                                }

                                // A second evaluation pass runs only when the resolved text still
                                // contains one of these markers; otherwise the text is used as it
                                // is.
                                if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")){
                                    scanRulerCalcluatedExpression=scanAndCalculateValue(scanRulerCalcluatedExpression).toString()
                                }

                                // A result that is not numeric is dropped and the control keeps
                                // its old value. This path writes even when the new number equals
                                // the old one.
                                if (scanRulerCalcluatedExpression.isNumeric()) {
                                    val subActionNumericValue = scanRulerCalcluatedExpression

                                    // The expression path wraps the rounded text in a TextValue
                                    // before storing it.
                                    setDapControlValue(controlUids, controlValue.copy(value = TextValue(checkRoundOffValue(subActionNumericValue, control))))
                                }
                            }
                        } else if (controlValue.valueDataType == "Boolean" && subActionValue is Boolean) {
                            if (oldValueRawValue != subActionValue) {
                                setDapControlValue(controlUids, controlValue.copy(value = subActionValue))
                            }
                        } else if (controlValue.valueDataType == "DateTime") {
                            // Any exception in this branch, including a date parse failure, leaves
                            // the control unchanged and goes no further.
                            try {
                                if (oldValueRawValue != subActionValue) {
                                    var scanRulerCalcluatedExpression="";
                                    content?.sections?.map { dapSection ->
                                        dapSection.controls.map {
                                            if (controlValue.controlUid == it.uid) {
                                                scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), dapSection, 0)
                                            }
                                        }
                                    }

                                    // if the control is a string then it is a expression then convert the string to Date type
                                    if (subActionValue is String) {
                                        if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")){
                                            scanRulerCalcluatedExpression=scanAndCalculateValue(scanRulerCalcluatedExpression).toString()
                                        }

                                        val compiledScannedExpression=scanRulerCalcluatedExpression;

                                        // formatServerDate must return text that the MEDIUM date
                                        // format of the app locale can parse. An empty result
                                        // skips the write, and text in any other form throws into
                                        // the catch below. Only date fields are parsed, so any
                                        // time of day is lost.
                                        val formatedDateTest = AppUtils.formatServerDate(compiledScannedExpression.toString())
                                        val java8UniversalDateFormatTest = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageManager.getInstance().locale)

                                        if (formatedDateTest != "") {
                                            val dateTest = java8UniversalDateFormatTest.parse(formatedDateTest.toString())
                                            setDapControlValue(controlUids, controlValue.copy(value = dateTest))


                                        }
                                    }
                                    else {
                                        // Values that are not strings, such as an already built
                                        // date, are stored unchanged with no expression lookup.
                                        setDapControlValue(controlUids, controlValue.copy(value = subActionValue))
                                    }
                                }

                            } catch (e: Exception) {

                            }

                        }
                        else if ((controlValue.valueDataType == "Integer" && subActionValue is String) && (control as DapControl).controlType == "Time") {
                            // Time controls store the evaluated text as a TextValue, with no
                            // numeric check and no rounding.
                            if (oldValueRawValue.toString() != subActionValue) {

                                var scanRulerCalcluatedExpression="";
                                content?.sections?.map { dapSection ->
                                    dapSection.controls.map {
                                        if (controlValue.controlUid == it.uid) {
                                            scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, dapSection, 0)
                                        }
                                    }
                                }

                                if (subActionValue is String) {
                                    if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")){
                                        scanRulerCalcluatedExpression=scanAndCalculateValue(scanRulerCalcluatedExpression).toString()
                                    }

                                    val compiledScannedExpression=scanRulerCalcluatedExpression

                                    setDapControlValue(controlUids, controlValue.copy(value = TextValue(compiledScannedExpression.toString())))

                                }
                            }

                        } else if (((controlValue.valueDataType == "Integer" && isArray) || ((controlValue.valueDataType) == "Guid") && isArray) && (control as DapControl).controlType == "TreeView") {

                            val subActionList = subActionValue as ArrayList<*>
                            // Only the first element of each list is compared, as strings. Old [5,
                            // 7] and new [5, 9] count as equal, so nothing is written. An old
                            // value that is not a list never counts as equal.
                            val isEqual = oldValueRawValue is ArrayList<*> && (if (oldValueRawValue.size > 0) oldValueRawValue[0].toString() else "") == (if (subActionList.size > 0) subActionList[0].toString() else "")
                            if (!isEqual && oldValueRawValue != subActionValue && subActionList.size > 0) {
                                // When setLookUpValue reports failure, the tree helper is cleared
                                // first and then given the first element, adjusted for templates,
                                // as its value.
                                if (!setLookUpValue(control, valueWithTemplateAccounted(subActionValue), savedRecord)) {
                                    TreeViewHelper().clear(controlValue.controlUid)
                                    TreeViewHelper().setValue(valueWithTemplateAccounted(subActionList[0]).toString())
                                }
                                // Dependent action controls are updated whether or not the lookup
                                // succeeded, and they receive the raw sub action value.
                                setActionValueUpdateToActionControls(controlUids, subAction.value, controlValue, (control as DapControl))
                            }
                        } else if (((controlValue.valueDataType == "Guid" && subActionValue is String) || (controlValue.valueDataType == "Integer" && subActionValue is String) || (controlValue.valueDataType == "Integer" && subActionValue is TextValue || ((controlValue.valueDataType) == "Guid" && isArray) || (controlValue.valueDataType == "Integer" && isArray))) && oldValueRawValue != subActionValue) {
                            // Covers Guid and Integer targets that matched no branch above, such
                            // as list values on controls that are not TreeViews. The value goes
                            // straight to the dependent-control update.
                            setActionValueUpdateToActionControls(controlUids, subAction.value, controlValue, (control as DapControl))

                        }

                    } else {
                        // The clear runs only when the stored value differs from the empty
                        // incoming one.
                        if (oldValueRawValue != subActionValue) {
                            setDapControlValue(controlUids, controlValue.copy(value = ""))

                            // update the value in our current instance.
                            controlValue.value = ""

                            // A TreeView also has its helper reset to the empty value, and its
                            // dependents receive "".
                            if ((control as DapControl).controlType == "TreeView") {
                                TreeViewHelper().clear(controlValue.controlUid)
                                TreeViewHelper().setValue(valueWithTemplateAccounted("").toString());
                                setActionValueUpdateToActionControls(controlUids, "", controlValue, control)
                            }
                        }
                    }

                } else {
                    // Here we are in a repeater control

                    val sectionParent = getParentSection(controlUids)
                    // With no parent section nothing is written to the row, but dependent
                    // expressions are still checked afterwards.
                    if (sectionParent != null) {
                        val repeaterValueList = anyAsRepeaterValue(getDapControlValue(sectionParent.uid).value)


                        if (repeaterValueList.size > 0) {
                            // index must be below the number of rows. Only an empty list is
                            // checked, so an index past the last row throws.
                            val repeaterItemValue = repeaterValueList[index]

                            // check if current value is different from the new value, if we can find the control in the current repeater.
                            val controlValue = repeaterItemValue.values?.firstOrNull { it.controlUid == controlUids }

                            if (controlValue != null) {
                                val oldValueRawValue = controlValue.value

                                // In a row the whole incoming value is compared with the stored
                                // one up front. The branches below do not check for a change
                                // again.
                                if (subActionValue != oldValueRawValue) {
                                    if (subActionValue != null && (subActionValue !is ArrayList<*> || subActionValue.size != 0) && subActionValue.toString().length != 0) {

                                        if (controlValue.valueDataType == "DateTime") {
                                            if (subActionValue is String) {
                                                // if the control is a string then it is a expression then convert the string to Date type

                                                val scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                                // The row paths have no catch, so a date that fails
                                                // to parse throws out of this method.
                                                val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression


                                                val formatedDateTest = AppUtils.formatServerDate(compiledScannedExpression.toString())
                                                val java8UniversalDateFormatTest = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageManager.getInstance().locale)

                                                if (formatedDateTest != "") {
                                                    val dateTest = java8UniversalDateFormatTest.parse(formatedDateTest.toString())


                                                    setDapControlValueInRepeater(controlUids, controlValue.copy(value = dateTest),

                                                            repeaterValueList, index, sectionParent.uid)

                                                }
                                            } else {
                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = subActionValue),

                                                        repeaterValueList, index, sectionParent.uid)
                                            }
                                        } else if ((controlValue.valueDataType == "Integer" && subActionValue is String) && (control as DapControl).controlType == "Time") {


                                            var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                            val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression


                                            if (subActionValue is String) {
                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = TextValue(compiledScannedExpression.toString())),

                                                        repeaterValueList, index, sectionParent.uid)


                                            }
                                        } else if (((controlValue.valueDataType == "Integer" && isArray) || ((controlValue.valueDataType) == "Guid" && isArray)) && (control as DapControl).controlType == "TreeView") {

                                            val subActionList = subActionValue as ArrayList<*>
                                            // Same first-element-only comparison as for a TreeView
                                            // outside a repeater.
                                            val isEqual = controlValue.value is ArrayList<*> && (if ((controlValue.value as ArrayList<*>).size > 0) (controlValue.value as ArrayList<*>)[0].toString() else "") == (if (subActionList.size > 0) subActionList[0].toString() else "")
                                            if (!isEqual && subActionList.size > 0) {


                                                if (!setLookUpValue(control, valueWithTemplateAccounted(subActionValue), savedRecord)) {
                                                    TreeViewHelper().clear(controlValue.controlUid)
                                                    // The helper receives the row index after clearing
                                                    // and before the value is set.
                                                    TreeViewHelper().setIndex(index.toString())
                                                    TreeViewHelper().setValue(valueWithTemplateAccounted(subActionList[0]).toString())
                                                }
                                                setActionValueUpdateToRepeaterControls(controlUids, subActionValue, controlValue, repeaterValueList, index, sectionParent.uid, control)
                                            }
                                        } else if ((controlValue.valueDataType == "Integer" || controlValue.valueDataType == "Decimal") && (control as DapControl).controlType == "Numeric") {

                                            var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), sectionParent, index)

                                            // Strings are evaluated and rounded, TextValues are
                                            // only rounded, and any other value writes nothing.
                                            if (subActionValue is String) {

                                                val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression

                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = TextValue(checkRoundOffValue(compiledScannedExpression.toString(), control))),

                                                        repeaterValueList, index, sectionParent.uid)

                                            } else if (subActionValue is TextValue) {
                                                setDapControlValueInRepeater(controlUids, controlValue.copy(value = TextValue(checkRoundOffValue(subActionValue.toString(), control))),

                                                        repeaterValueList, index, sectionParent.uid)
                                            }
                                        } else {

                                            // Any other type is passed unchanged to
                                            // setActionValueUpdateToRepeaterControls.
                                            setActionValueUpdateToRepeaterControls(controlUids, subActionValue, controlValue, repeaterValueList, index, sectionParent.uid, control as DapControl)
                                        }
                                    } else {
                                        setDapControlValueInRepeater(controlUids, controlValue.copy(value = ""),

                                                repeaterValueList, index, sectionParent.uid)

                                        // updaet the value, in the current instance
                                        controlValue.value = ""


                                        if ((control as DapControl).controlType == "TreeView") {
                                            TreeViewHelper().clear(controlValue.controlUid)
                                            TreeViewHelper().setIndex(index.toString())
                                            TreeViewHelper().setValue(valueWithTemplateAccounted("").toString())
                                            setActionValueUpdateToRepeaterControls(controlUids, "", controlValue, repeaterValueList, index, sectionParent.uid, control)
                                        }
                                    }
                                }
                            }

                            // The row has no entry for this control yet, so one is built from the
                            // parent section's control definition. Only controls declared directly
                            // in that section are searched.
                            if (controlValue == null) {
                                // find if the current control Exists, and add in this control
                                val sectionControl = sectionParent.controls.filter {
                                    it.uid == controlUids
                                }

                                val currentControl = sectionControl.firstOrNull()

                                if (currentControl != null) {
                                    // Only null counts as empty here. An empty string or an empty
                                    // list falls through to the typed branches below.
                                    if (subActionValue == null) {
                                        setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = "", valueDataType = currentControl.dataType),

                                                repeaterValueList, index, sectionParent.uid)

                                    } else if (currentControl.dataType == "DateTime") {
                                        if (subActionValue is String) {


                                            var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                            val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression


                                            val formatedDateTest = AppUtils.formatServerDate(compiledScannedExpression.toString())
                                            val java8UniversalDateFormatTest = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LanguageManager.getInstance().locale)

                                            if (formatedDateTest != "") {
                                                val dateTest = java8UniversalDateFormatTest.parse(formatedDateTest.toString())

                                                // An entry holding the control's default value is
                                                // appended in place to this row's values before the
                                                // setter runs with the computed date. The row
                                                // changed is the one passed to the setter.
                                                val existingrepeaterItemValues = (repeaterValueList[index]).values
                                                if (existingrepeaterItemValues != null) {
                                                    existingrepeaterItemValues += DapControlValue(controlUid = currentControl.uid, value = currentControl.defaultValue, valueDataType = currentControl.dataType)
                                                }

                                                setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = dateTest, valueDataType = currentControl.dataType), repeaterValueList, index, sectionParent.uid)
                                            }
                                        } else {
                                            setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = subActionValue, valueDataType = currentControl.dataType),

                                                    repeaterValueList, index, sectionParent.uid)
                                        }

                                    } else if ((currentControl.dataType == "Integer" && subActionValue is String) && (control as DapControl).controlType == "Time") {

                                        var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue, "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue, sectionParent, index)

                                        val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression

                                        if (subActionValue is String) {

                                            // Same default entry is appended to the row before the
                                            // computed time is written.
                                            val existingrepeaterItemValues = (repeaterValueList[index]).values
                                            if (existingrepeaterItemValues != null) {
                                                existingrepeaterItemValues += DapControlValue(controlUid = currentControl.uid, value = currentControl.defaultValue, valueDataType = currentControl.dataType)
                                            }
                                            setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = TextValue(compiledScannedExpression.toString()), valueDataType = currentControl.dataType), repeaterValueList, index, sectionParent.uid)

                                        }

                                    } else if (((currentControl.dataType == "Integer" && subActionValue is ArrayList<*>) || ((currentControl.dataType) == "Guid" && subActionValue is ArrayList<*>)) && (control as DapControl).controlType == "TreeView") {

                                        // When the lookup fails, the first list element is read
                                        // with no size check, so an empty list throws here.
                                        if (!setLookUpValue(control, valueWithTemplateAccounted(subActionValue), savedRecord)) {
                                            TreeViewHelper().clear(currentControl.uid)
                                            TreeViewHelper().setIndex(index.toString())
                                            TreeViewHelper().setValue(valueWithTemplateAccounted((subActionValue as ArrayList<*>)[0]).toString())
                                        }

                                        // This variant receives the control definition rather than
                                        // a stored value, since the row holds none for this
                                        // control.
                                        setActionValueUpdateToRepeaterControlIfValueIsNull(controlUids, subActionValue, currentControl, repeaterValueList, index, sectionParent.uid, control)


                                    } else if ((currentControl.dataType == "Integer" || currentControl.dataType == "Decimal") && (control as DapControl).controlType == "Numeric") {

                                        var scanRulerCalcluatedExpression = getExpressionfromControlValuesforComplexExpression(subActionValue.toString(), "MinMaxFired", (control as DapControl), this.content!!,  ArrayList<DapRepeaterValue>(), subActionValue.toString(), sectionParent, index)

                                        if (subActionValue is String) {
                                            val compiledScannedExpression=if(scanRulerCalcluatedExpression.contains("##") || scanRulerCalcluatedExpression.contains("@@")) scanAndCalculateValue(scanRulerCalcluatedExpression) else scanRulerCalcluatedExpression

                                            // Same default entry is appended to the row before the
                                            // rounded number is written.
                                            val existingrepeaterItemValues = (repeaterValueList[index]).values
                                            if (existingrepeaterItemValues != null) {
                                                existingrepeaterItemValues += DapControlValue(controlUid = currentControl.uid, value = currentControl.defaultValue, valueDataType = currentControl.dataType)
                                            }


                                            setDapControlValueInRepeater(controlUids, DapControlValue(controlUid = currentControl.uid, value = TextValue(checkRoundOffValue(compiledScannedExpression.toString(), control)), valueDataType = currentControl.dataType), repeaterValueList, index, sectionParent.uid)

                                        }

                                    } else {

                                        setActionValueUpdateToRepeaterControlIfValueIsNull(controlUids, subActionValue, currentControl, repeaterValueList, index, sectionParent.uid, control as DapControl)
                                    }
                                }
                            }
                        }
                    }
                }

                // check if there are controls that are affected by this
                checkifvaluechangedControlhasExp((control as DapControl), index)

            }

        // Returns true whether or not anything was written, including when the uid is not a
        // DapControl or has no parent section, so callers cannot tell from it whether a value
        // changed.
        return true
    }

    // this function sets the visible properties of controls but stores the value into a map.
    // returns true when at least one stored visible flag was changed
    private fun setVisible(controlUid: String, visible: Boolean, index: Int? = null): Boolean {
        var isVisible = false
        val control = getControl(controlUid)
        if(control is DapControl) {
            val parentSection = getParentSection(controlUid)
            // Repeater children are keyed by their own uid plus the repeater uid. Everything else
            // uses the uid alone, so lookups must build the key the same way.
            val controlIdentifier = ControlIdentifier(controlUid, if(parentSection?.dataType == "Repeater") parentSection.uid else null)
            val changeableProperties = individualProperties[controlIdentifier]
            if(changeableProperties != null) {
                if(index != null) {
                    // The index must be within the stored list, or ArrayList throws
                    // IndexOutOfBoundsException.
                    if(changeableProperties[index].visible != visible) {
                        changeableProperties[index].visible = visible
                        isVisible = true
                    }
                } else {
                    changeableProperties.forEach {
                        if(it.visible != visible) {
                            it.visible = visible
                            isVisible = true
                        }
                    }
                }
                individualProperties.put(controlIdentifier, changeableProperties)
            }
        }else if(control is DapSection) {
            // Sections are keyed by their uid only, with no repeater uid.
            val controlIdentifier = ControlIdentifier(control.uid)
            val changeableProperties = individualProperties[controlIdentifier]
            if(changeableProperties != null) {
                    changeableProperties.forEach {
                        if(it.visible != visible) {
                            it.visible = visible
                            isVisible = true
                        }
                    }
            }
        }
        return isVisible
    }

    /**
     * Builds one "Eq" condition comparing the control to the current user's id, with 0 used when
     * there is no user.
     */
    private fun setupDapCondition(controlUid: String, dapAccessKey: DapAccessKey) : DapAction {
        val dapAction = DapAction()
        var userId = currentUser?.Id?.toInt() ?: 0
        val dapCondition = DapCondition()
        dapAction.uid = dapAccessKey.uid ?: ""
        dapCondition.control = controlUid
        dapCondition.comparsion = "Eq"
        dapCondition.operator = ""
        dapCondition.uid = ""

        val dapControl = getControl(controlUid)
        if(dapControl is DapControl) {
            when {
                // These control types hold list values, so the id is wrapped in a list. Others
                // take a single TextValue. If the uid is not a DapControl, no value is set.
                dapControl.controlType == "Segmented" || dapControl.controlType == "MultipleChoice" || dapControl.controlType == "TreeView" -> {
                    dapCondition.value = ArrayList<Any>().apply {
                        add(userId.toString())
                    }
                }
                else -> {
                    dapCondition.value = TextValue(userId.toString())
                }
            }
        }

        val dapSubAction = DapSubAction(
            action = dapAccessKey.action ?: "",
            elements = dapAccessKey.controls ?: ArrayList()
        )
        dapAction.actions.add(dapSubAction)
        dapAction.conditions.add(dapCondition)

        return dapAction
    }

    private fun setupValuesBaseonResultfortheControl(
        result: String,
        dapControl: DapControl,
        controlview: DapControl
    ) {
        // A TextBox copies a Date or Time result as formatted text. The Time result must parse as
        // integer seconds. For any other viewed type nothing is set.
        if (dapControl.controlType == "TextBox") {
            if (controlview.controlType == "Date") {
                val serverDate = AppUtils.formatServerDate(result)
                setDapControlValue(
                    dapControl.uid,
                    DapControlValue(dapControl.uid, serverDate, dapControl.dataType)
                )
            } else if (controlview.controlType == "Time") {
                setDapControlValue(
                    dapControl.uid,
                    DapControlValue(dapControl.uid, TimeValue(result.toInt()).format(), dapControl.dataType)
                )
            }
        } else if (dapControl.controlType == "Date") {
            // Date(String) throws IllegalArgumentException on text it cannot parse. The result is
            // truncated to the start of the day.
            setDapControlValue(
                dapControl.uid,
                DapControlValue(dapControl.uid, startOfDay(Date(result)), dapControl.dataType)
            )
        } else if (dapControl.controlType == "Time") {
            setDapControlValue(
                dapControl.uid,
                DapControlValue(dapControl.uid, TextValue(result), dapControl.dataType)
            )
        } else {
            setDapControlValue(
                dapControl.uid,
                DapControlValue(dapControl.uid, result, dapControl.dataType)
            )
        }
    }

    private fun sliceceandSetExpressionforFormula(
        exp: String,
        content: DapFormContent?,
        dapSection: DapSection,
        row: Int
    ): String {
        // when the expression is computed in a settings, the field identifier by default comes as ## for some controls/FormulaSetting,
        // this function finds the exact number of occurences of ## and loops through them
        val count: Int = findOccurencesofIdentifierintheExpressionexp(exp, "##")
        // The loop below runs from 0 to finalCount inclusive, so the control pass repeats
        // finalCount + 1 times. For example, two ## markers give 3 passes, and none gives 2. Each
        // pass rewrites only the tokens that earlier passes left behind.
        val finalCount = if (count == 0) count+1 else count
        var resultExpression = exp
        var controlCustomValue : String? = null
        dapSection.let {
            // Repeater row values are substituted first, so the form-wide pass below only sees
            // ##uid tokens the row did not resolve.
            if (dapSection.dataType == "Repeater") {
                for (dapControl in dapSection.controls) {
                    if (exp.contains(dapControl.uid)) {
                        controlCustomValue = dapControl.uid
                        var activeSecData =
                            anyAsRepeaterValue(getDapControlValue(dapSection.uid).value)

                        if (activeSecData != null && activeSecData.size > row) {
                            val dapControlValue = getDapControlValueFromRepeaterRecord(
                                dapControl.uid, activeSecData[row].values
                            )
                            var valueForControl = dapControlValue?.value
                            if (valueForControl is Date) {
                                valueForControl = toUtc(valueForControl)
                            }

                            // When the row holds no value, this falls back to the parent section's
                            // repeater record at the same row index.
                            if (row >=0 && valueForControl==null) {
                                var parentSection = getParentSection(dapSection.uid)
                                parentSection?.let {
                                    val PSectionvalue =
                                        anyAsRepeaterValue(getDapControlValue(parentSection.uid).value) as ArrayList<*>

                                    if (PSectionvalue.size > 0) {
                                        val item = (PSectionvalue[row] as DapRepeaterValue).values?.firstOrNull { it.controlUid == controlCustomValue }
                                        item?.value?.let{ valueForControl = it }
                                    }
                                }
                            }

                            // An empty string leaves the token for the form-wide pass. A null
                            // value still gets here and is written as the text "null".
                            if (valueForControl != "")
                                resultExpression = resultExpression.replace("##".plus(dapControl.uid), valueForControl.toString())
                        }
                    }
                }
            }
        }
        // Each pass exits at i == finalCount, so the return after the loop only runs if the range
        // is empty, which cannot happen here.
        for (i in 0..finalCount) {
            val sections = content?.sections
            if(sections != null) {
                for (section in sections) {
                    for (controlview: DapControl in section.controls) {
                        // Only Time, Numeric, TextBox and Date controls are substituted. The match
                        // is on the bare uid, and the replacement targets "##" plus the uid.
                        if (resultExpression.contains(controlview.uid) &&
                            (controlview.controlType == "Time" || controlview.controlType == "Numeric" ||
                                    controlview.controlType == "TextBox" || controlview.controlType == "Date")
                        ) {
                            var controlValue = getDapControlValue(controlview.uid)
                            val value = controlValue.value.toString()
                            // Only the first row of a repeater with no stored value takes the
                            // parent control's default. @@ templates are turned into current year,
                            // date or time. Any other default containing ## or @@ leaves the value
                            // unset.
                            if(dapSection.dataType == "Repeater" && value == "null" && row == 0) {
                                val parentSection = controlValue.controlUid?.let { getParentSection(it) }
                                val parentControl = parentSection?.controls?.filter { it.uid == controlValue.controlUid }?.firstOrNull()
                                if(parentControl != null) {
                                    val defaultValue = parentControl.properties.defaultValue.value.toString()
                                    if (defaultValue.contains("##") || defaultValue.contains("@@")) {
                                        if (defaultValue.contains("@@CurrentYear")) {
                                            val calendar = Calendar.getInstance()
                                            controlValue.value =
                                                TextValue(calendar.get(Calendar.YEAR).toString())
                                        } else if (defaultValue.contains("@@CurrentDate")) {
                                            controlValue.value = startOfDay(Date())
                                        } else if (defaultValue.contains("@@CurrentTime")) {
                                            val calendar = Calendar.getInstance()
                                            val hour = calendar.get(Calendar.HOUR_OF_DAY)
                                            val minute = calendar.get(Calendar.MINUTE)
                                            val second = 0
                                            // Time is held as seconds since midnight. For example,
                                            // 14:30 gives 14*3600 + 30*60 = 52200.
                                            controlValue.value =
                                                TextValue(((hour * 3600) + (minute * 60) + second).toString())
                                        }
                                    } else {
                                        controlValue.value = parentControl.properties.defaultValue.value
                                    }
                                }
                            }
                            val replacementChar = "##".plus(controlview.uid)
                            val result = when (controlview.controlType) {
                                "Numeric", "TextBox" -> {
                                    if(controlValue.value == "") {
                                        ""
                                    } else {
                                        controlValue.value.toString()
                                    }
                                }
                                "Date" -> {
                                    // A Date is written in UTC. Any other value type for a Date
                                    // control counts as empty.
                                    if (controlValue.value !is Date) {
                                        ""
                                    } else {
                                        (controlValue.value as? Date)?.let { toUtc(it) }
                                            .toString()
                                            .takeIf { it != "" } ?: "0000-00-00T00:00:00.000Z"
                                    }
                                }
                                "Time" -> {
                                    if(controlValue.value == null || controlValue.value == "") "" else controlValue.value.toString()
                                }
                                else -> ""
                            }

                            // An empty result still consumes the token, as the word null, so no
                            // ##uid is left in the expression.
                            resultExpression = if (result != "") resultExpression.replace(
                                replacementChar,
                                result
                            ) else resultExpression.replace(replacementChar, "null")
                        }
                    }
                }
            }
            if (i == finalCount) return resultExpression
        }
        return resultExpression
    }

    private fun trailingZero(value: Any, dapControl: DapControl): Any {
        var result: Any? = value
        // Only Numeric Decimal values containing a "." are stripped, such as "2.50". Everything
        // else is returned unchanged.
        if(dapControl.controlType == "Numeric" && dapControl.dataType == "Decimal") {
            if(value != "" && value.toString().isNotEmpty()) {
                if(value.toString().contains(".")) {
                    result = AppUtils.stripDecimalZeros(value.toString())
                }
            }

        }
        return result!!
    }

    @Throws(ParseException::class)
    private fun updateValuesInRepeaterSection(
        value: Any?,
        controlView: DapControl,
        dapRepeaterArray: ArrayList<DapRepeaterValue>,
        Row: Int,
        secUid: String
    ) {
        // Branch order matters. Date and Time are checked before the TextBox template cases. An
        // empty Date or Time value falls through to the rounding branch.
        when {
            (controlView.controlType == "Date" && value != "") -> {
                val dateString = AppUtils.formatServerDate(value.toString())
                // The server-formatted string is parsed back with the MEDIUM date style of the app
                // locale. Its format must match that style, or a ParseException propagates to the
                // caller.
                val date = DateFormat.getDateInstance(
                    DateFormat.MEDIUM, LanguageManager.getInstance().locale
                ).parse(dateString)
                setDapControlValueInRepeater(controlView.uid, DapControlValue(
                    controlView.uid,startOfDay(date!!),controlView.dataType), dapRepeaterArray, Row, secUid)
            }
            (controlView.controlType == "Time" && value != "" )-> {
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,TextValue(value.toString()), controlView.dataType),
                    dapRepeaterArray, Row, secUid)
            }

            ((value.toString()).isNotEmpty() && controlView.controlType == "TextBox" && (controlView.properties.defaultValue.value.toString()
                .startsWith(
                    "@@Time"
                ) && isNumeric(value.toString()))) -> {
                // A numeric TextBox value with an @@Time default is read as seconds and formatted
                // as a time. A non-integer numeric string would throw here.
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,TimeValue(value.toString().toInt()).format(), controlView.dataType),
                    dapRepeaterArray,Row, secUid)
            }
            ((value.toString()).isNotEmpty() && controlView.controlType == "TextBox" && controlView.properties.defaultValue.value.toString()
                .startsWith("@@Date")) -> {
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,AppUtils.formatServerDate(value.toString()), controlView.dataType),
                    dapRepeaterArray, Row, secUid)
            }
            else -> {
                setDapControlValueInRepeater(controlView.uid,DapControlValue(controlView.uid,checkRoundOffValue(value.toString(), controlView), controlView.dataType),
                    dapRepeaterArray, Row, secUid)
            }
        }
    }

    private fun valueIsPresent(control: DapControl): Boolean {
        var isPresent = false
        data?.let {
            // No stored value returns false before the action-item check, even for
            // MultipleActionItem.
            val value = it.values?.firstOrNull { it.controlUid == control.uid } ?: return false
            if (control.dataType == "MultipleActionItem") {
                val repository: CalendarActionItemRepository =
                    CalendarActionItemRepository.getInstance()
                // Action items are counted per form uid and control uid.
                isPresent = repository.countActionItemsByControlIdAndType(data?.uid,control.uid) > 0
            } else {
                if (value != null) {
                    if (value.value is List<*>) {
                        // A list is present when non-empty, and any other value when its text is
                        // non-empty.
                        isPresent = (value.value as List<*>).size > 0
                    } else {
                        isPresent = value.value != null && value.value.toString().length > 0
                    }
                }
            }
        }

        return isPresent
    }

    private fun valueIsPresentInRepeater(control: DapControl, repValues: ArrayList<DapControlValue>): Boolean {
        var isPresent = false
        val dapControlValue = getDapControlValueFromRepeaterRecord(control.uid, repValues)
        // Unlike valueIsPresent, this needs no stored row value. The count is per form and
        // control, so every row of the repeater gives the same answer.
        if (control.dataType == "MultipleActionItem") {
            val repository: CalendarActionItemRepository = CalendarActionItemRepository.getInstance()
            isPresent = repository.countActionItemsByControlIdAndType(data?.uid ,control.uid) > 0
        } else {
            if (dapControlValue != null) {
                if (dapControlValue.value is List<*>) {
                    isPresent = (dapControlValue.value as List<*>).size > 0
                } else {
                    isPresent = dapControlValue.value != null && dapControlValue.value.toString().length > 0
                }
            }
        }

        return isPresent
    }

    /**
     * Only exact template strings are replaced. Dates come back at the start of the day and times
     * as seconds since midnight. Any other value containing ## or @@, and null or empty input,
     * becomes "".
     */
    private fun valueWithTemplateAccounted(value: Any?): Any? {
        var result: Any? = value
        if(value == "@@CurrentDate") {
            result = startOfDay(Date())
        }else if(value == "@@CurrentDate+1") {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            val date = calendar.time
            result = startOfDay(date)
        }
        else if(value == "@@CurrentDate-1") {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            val date = calendar.time
            result = startOfDay(date)
        }
        else if(value == "@@FirstDayOfCurrentMonth") {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            val date = calendar.time
            result = startOfDay(date)
        }
        else if(value == "@@CurrentTime") {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            // For example, 09:15 gives 9*3600 + 15*60 = 33300. Seconds are not counted.
            val seconds = (hour * 3600) + (minute * 60)
            result = TextValue(seconds.toString())
        }
        else if (value == "@@CurrentYear") {
            val calendar = Calendar.getInstance()
            result = TextValue(calendar.get(Calendar.YEAR).toString())
        }
        else if (value == "@@CurrentLocation") {
            // With no current location or no Id, the result is null rather than "".
            result = (currentLocation)?.Id?.let {
                TextValue(
                    it.toLong().toString()
                )
            }
        }
        else if (value == "@@CurrentUser") {
            result = (currentUser)?.Id?.let {
                TextValue(
                    it.toLong().toString()
                )
            }
        }
        else if (value == "@@CurrentEmployee") {
            result = currentEmployee?.let {
                TextValue(
                    it
                )
            }
        }
        else if (value is (ArrayList<*>) && value.contains("@@CurrentUser")) {
            // The placeholder is removed and its replacement appended at the end, so list order
            // changes. Only the first matching placeholder branch runs for a given list.
            val mutableList = value.toMutableList()
            result = mutableList as Any
            mutableList.add((currentUser)?.Id?.toString())
            mutableList.remove("@@CurrentUser")
        }
        else if (value is (ArrayList<*>) && value.contains("@@CurrentLocation")) {
            val mutableList = value.toMutableList()
            result = mutableList as Any
            mutableList.add((currentUser)?.Location?.toString())
            mutableList.remove("@@CurrentLocation")
        }else if (value is (ArrayList<*>) && value.contains("@@CurrentEmployee")) {
            val mutableList = value.toMutableList()
            result = mutableList as Any
            mutableList.add(currentEmployee)
            mutableList.remove("@@CurrentEmployee")
        } else if(value != null && value.toString().isNotEmpty() && !value.toString().contains("##") &&
            !value.toString().contains("@@")) {
            // Plain values are returned as the same object, without a copy.
            return value
        } else {
            result = ""
        }
        return result
    }

    /**
     * The file is attached to the upload control of the parent of sectionUid, not of sectionUid
     * itself. This returns null when there is no parent or no upload control.
     */
    fun addFileFromGalleryOrCameraToSection(sectionUid: String, extension: String) : DapFileInfo? {
        var data : DapFileInfo? = null
        getParentSection(sectionUid)?.let {
            val control = getFileUploadControl(it)
            if (control != null) {
                val dapControlValue = getDapControlValue(control.uid)
                val fileInfoList = anyAsDapFileInfoValue(dapControlValue.value)
                // A random UUID is used as the file id, despite the variable name.
                val timeStamp: String = UUID.randomUUID().toString()
                val fileName: String =
                    filenameDateFormat.format(Date()) + extension
                val fileInfo = DapFileInfo(
                    timeStamp,
                    "",
                    fileName,
                    controlUid = control.uid,
                    parentUid = this@FormDataWithContent.data?.uid ?: "",
                    createdBy = currentUser?.Id?.toInt() ?: 0,
                    createdDate = toUtc(Date()),
                    type = extension
                )
                data = fileInfo
                // The control is marked modified before the updated list is written back through a
                // copy of the value.
                control.modified = true
                fileInfoList.add(fileInfo)
                setDapControlValue(control.uid, dapControlValue.copy(value = fileInfoList))
            }
        }
        return data
    }

    fun addFilenameForAddWhenDocumentSaved(fileName: String, fileInfo: DapFileInfo) {
        modifiedFiles[fileName] = EditedFileHolder(fileInfo, OutboxAction.ADD)
    }

    fun addFilenameForDeleteWhenDocumentSaved(fileName: String, fileInfo: DapFileInfo, soundOrImage: Boolean) {
        // A delete is queued only if the file is not already pending as ADD and is not a sound or
        // image. A file added and then removed before saving keeps its ADD entry, and sound or
        // image files never get a DELETE entry here.
        if((!modifiedFiles.contains(fileName) || (modifiedFiles.contains(fileName) && modifiedFiles[fileName]?.outboxAction != OutboxAction.ADD)) && !soundOrImage) modifiedFiles[fileName] = EditedFileHolder(fileInfo, OutboxAction.DELETE)
    }

    fun addFilenameForUpdateWhenDocumentSaved(fileName: String, fileInfo: DapFileInfo) {
        modifiedFiles[fileName] = EditedFileHolder(fileInfo, OutboxAction.UPDATE)
    }

    fun addImageFromGalleryOrCameraToRepeaterRecord(repeaterUid: String, repeaterRecord: Int, extension: String): DapFileInfo? {
        getParentSection(repeaterUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            control.modified = true
            val repeaterControlValue = getDapControlValue(section.uid)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            // An index at or past the row count adds nothing and returns null.
            if(repeaterValue.size > repeaterRecord)  {
                val repeaterRow = repeaterValue[repeaterRecord]
                val controlValue = getDapControlValueFromRepeaterRecord(control.uid, repeaterRow.values)
                    ?: DapControlValue(control.uid, arrayListOf<Any>(), control.dataType)
                val fi = anyAsDapFileInfoValue(controlValue.value)
                // The last three arguments bind the file to this repeater and row. The size starts
                // at 0, and the name is "File" plus the timestamp plus the extension as given.
                val newFile = DapFileInfo(
                    UUID.randomUUID().toString(),
                    "",
                    "File" + filenameDateFormat.format(Date()) + extension,
                    0,
                    "",
                    null,
                    extension,
                    "",
                    data?.uid.orEmpty(),
                    control.uid,
                    0,
                    false,
                    "",
                    currentUser?.Id?.toInt() ?: 0,
                    toUtc(Date()),
                    null,
                    null,
                    true,
                    repeaterControlValue.controlUid,
                    repeaterRecord
                )
                fi.add(
                    newFile
                )
                val newControlValue = controlValue.copy(value = fi)
                repeaterRow.values?.add(newControlValue)
                setDapControlValueInRepeater(
                    control.uid,
                    newControlValue,
                    repeaterValue,
                    repeaterRecord,
                    section.uid
                )
                return newFile
            }//size>position
        }}
        return null
    }

    fun addImageFromGalleryOrCameraToSection(sectionUid: String): DapFileInfo?{
        getParentSection(sectionUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            val controlValue = getDapControlValue(control.uid)
            val fi = anyAsDapFileInfoValue(controlValue.value)
            // Section images always get a ".jpg" name and extension, whatever the source.
            val newFileInfo = DapFileInfo(
                UUID.randomUUID().toString(),
                "",
                "IMAGE_" + filenameDateFormat.format(Date()) + ".jpg",
                0,
                "",
                null,
                ".jpg",
                "",
                data?.uid.orEmpty(),
                control.uid,
                0,
                false,
                "",
                currentUser?.Id?.toInt() ?: 0,
                toUtc(Date()),
                null,
                null
            )
            fi.add(
                newFileInfo
            )
            setDapControlValue(control.uid, controlValue.copy(value = fi))
            return newFileInfo
        }}
        return null
    }

    fun addRecordToRepeater(repeaterUid: String): Boolean {
        (getControl(repeaterUid) as? DapSection)?.let { section ->
            if (section.dataType != "Repeater") return false
            // Starts a fresh row buffer, filled per child control in order and then attached to
            // the new row.
            record = ArrayList()
            var repeater = getDapControlValue(repeaterUid).let { repeaterControlValue ->
                anyAsRepeaterValue(repeaterControlValue.value)
            }
            // An empty max count is stored as 0, and 0 means no limit because the check below
            // needs maxCount > 0. For example, with a max of 3 and 3 rows, nothing is added.
            if (section.properties.maxNumOfRepetitions.value.toString().isEmpty()) section.properties.maxNumOfRepetitions.value = 0
            val maxCount: Int = section.properties.maxNumOfRepetitions.value?.toInt() ?: Int.MAX_VALUE
            if (repeater.size >= maxCount && maxCount > 0) return false

            repeaterAddPostion = repeater.size


            section.controls.forEach { control ->
                control.properties.defaultValue.value?.let {
                    // If the templated default resolves to null, the control gets no entry in the
                    // new row at all, not even an empty one.
                    val value = valueWithTemplateAccounted(it) ?: return@forEach

                    // A lookup control whose default value could be applied is stored with an empty value
                    val lookUpValueSet = ((value is ArrayList<*> && value.isNotEmpty()) || (value !is ArrayList<*> && value.toString().isNotEmpty()))
                        && (control.controlType == "DropDownList" ||
                                control.controlType == "SingleAutoComplete" ||
                                control.controlType == "MultiAutoComplete" ||
                                control.controlType == "TreeView" ||
                                control.controlType == "MultipleChoice" ||
                                control.controlType == "Segmented"
                                )
                        && setLookUpValue(control, value, false)

                    // Date, Time, TextBox and Numeric defaults are applied by the setters below
                    // instead of being added to record. repeater.size still excludes the new row
                    // here, so it equals the new row's index.
                    when(control.controlType){
                        "Date", "Time", "TextBox" -> {
                            val defValue = control.properties.defaultValue.value.toString()
                            // This needs content and data to be loaded, or it throws.
                            setDefaultValuesforTextBoxApplicableControls(defValue, control, content!!, data!!.values, value, section, true, repeater.size)
                            return@forEach
                        }
                        "Numeric" -> {
                            setDefaultValuesForNumericControls(control.properties.defaultValue.value.toString(), control, content!!, data!!.values, value ,section, refresh = true, subsectionCounter = repeater.size)
                            return@forEach
                        }
                    }

                    record.add(
                        DapControlValue(
                            control.uid,
                            if (lookUpValueSet) "" else value,
                            control.dataType
                        )
                    )
                    return@forEach
                }
                record.add(
                    DapControlValue(
                        control.uid,
                        "",
                        control.dataType
                    ))
            }

            // New rows are marked "Add" and get a random uid so they can be told apart from stored
            // rows.
            val newRow = DapRepeaterValue()
            newRow.action = "Add"
            newRow.values = record
            newRow.uid = UUID.randomUUID().toString()
            repeater.add(newRow)

            setDapControlValue(repeaterUid, DapControlValue(repeaterUid, repeater, "Repeater"))
            // Changeable properties are rebuilt after the row exists, so they include the new
            // row's controls.
            individualProperties = fillChangeableProperties()
            section.controls.forEach { control ->
                if (control.properties.defaultValue.value != null || (control.controlType == "Toggle" && control.defaultValue != null)) {
                    // The row has been added by now, so repeater.size is one more than the record
                    // number passed to the default-value setters above.
                    checkActionsValueUpdate(control.uid, repeater.size)
                }
            }
            // Runs after the per-control updates, with the row count that includes the new row.
            checkActionsWithoutSet(repeater.size)
            return true
        }

        return false
    }

    fun addRelatedDocumentsToControl(holder: Parameter.RelatedDataResponseHolder) {
        if (holder.repeaterUid== null) {
            val docsControlValue = getDapControlValue(holder.controlUid)
            val docs = anyAsRelatedDocumentsValue(docsControlValue.value)
            holder.selectedUids.forEach { uid ->
                val doc: DapRelatedDocument? = DapRelatedDocument(holder.formUid, uid, arrayListOf(), arrayListOf(), null)
                if (docs.size == 0 || docs.size > 0) {
                    // Uids already linked in this control are skipped, so selecting the same
                    // record twice adds it once.
                    val i = docs.filter{ doc -> doc.documentUid == uid }
                    if (i.isEmpty())
                    docs.add(
                        doc!!
                    )
                }
            }
            setDapControlValue(holder.controlUid, docsControlValue.copy(value = docs))
        } else {
            val repeaterControlValue = getDapControlValue(holder.repeaterUid!!)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            // repeaterRecord must be non-null and a valid index here, because there is no size
            // check as in the file methods.
            val repeaterRecord = repeaterValue[holder.repeaterRecord!!]
            val controlValue = getDapControlValueFromRepeaterRecord(holder.controlUid, repeaterRecord.values)
                ?: DapControlValue(holder.controlUid, arrayListOf<Any>(), "RelatedDocuments")
            val relatedDocuments = anyAsRelatedDocumentsValue(controlValue.value)
            // In a repeater record every selected uid is appended, with no check for an existing
            // documentUid.
            holder.selectedUids.forEach{ uid ->
                relatedDocuments.add(DapRelatedDocument(holder.formUid, uid, arrayListOf(), arrayListOf(), null))
            }
            val newControlValue = controlValue.copy(value = relatedDocuments)
            repeaterRecord.values?.add(newControlValue)
            setDapControlValueInRepeater(holder.controlUid, newControlValue, repeaterValue, holder.repeaterRecord, holder.repeaterUid!!)
        }
    }

    fun addRelatedDocumentsToControlAnotherForm(controlUid: String, formUid: String, RecordUid: String, repeaterUid: String? = null, repeaterRecord: Int? = null){
        if(repeaterUid == null || repeaterUid == ""){
            val docsControlValue = getDapControlValue(controlUid)
            val docs = anyAsRelatedDocumentsValue(docsControlValue.value)

            var doc: DapRelatedDocument? = DapRelatedDocument(formUid, RecordUid, arrayListOf(), arrayListOf(), null)
            if (docs.size == 0 || docs.size > 0) {
                val i = docs.filter { doc -> doc.documentUid == RecordUid }
                if (i.isEmpty())
                    docs.add(
                        doc!!
                    )
            }
            setDapControlValue(controlUid, docsControlValue.copy(value = docs))

        } else {
            val repeaterControlValue = getDapControlValue(repeaterUid)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            val repeaterRow = repeaterValue[repeaterRecord!!]
            val controlValue = getDapControlValueFromRepeaterRecord(controlUid, repeaterRow.values)
                ?: DapControlValue(controlUid, arrayListOf<Any>(), "RelatedDocuments")
            val relatedDocuments = anyAsRelatedDocumentsValue(controlValue.value)
            relatedDocuments.add(DapRelatedDocument(formUid, RecordUid, arrayListOf(), arrayListOf(), null))
            val newControlValue = controlValue.copy(value = relatedDocuments)
            repeaterRow.values?.add(newControlValue)
            setDapControlValueInRepeater(
                controlUid,
                newControlValue,
                repeaterValue,
                repeaterRecord,
                repeaterUid
            )
        }
        // These settings are cleared after either branch, once the record has been linked.
        SecureSettings.getInstance().setConfigValue("LinkedFormUID", "")
        SecureSettings.getInstance().setConfigValue("RelatedDataRecordCreated", "")
        SecureSettings.getInstance().setConfigValue("ChildFormNavigation", "")
    }

    fun addSoundRecordToRepeaterRecord(repeaterUid: String, repeaterRecord: Int): DapFileInfo? {
        getParentSection(repeaterUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            val repeaterControlValue = getDapControlValue(section.uid)
            val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
            if(repeaterValue.size > repeaterRecord) {
                val controlValue = getDapControlValueFromRepeaterRecord(control.uid, repeaterValue[repeaterRecord].values)
                    ?: DapControlValue(control.uid, arrayListOf<Any>(), control.dataType)
                val fi = anyAsDapFileInfoValue(controlValue.value)
                val newFileInfo = DapFileInfo(
                    UUID.randomUUID().toString(),
                    "",
                    "AUDIO_" + filenameDateFormat.format(Date()) + ".wav",
                    0,
                    "",
                    null,
                    ".wav",
                    "",
                    data?.uid.orEmpty(),
                    control.uid,
                    0,
                    false,
                    "",
                    currentUser?.Id?.toInt() ?: 0,
                    toUtc(Date()),
                    null,
                    null,
                    true,
                    repeaterControlValue.controlUid,
                    repeaterRecord
                )
                fi.add(
                    newFileInfo
                )
                setDapControlValueInRepeater(
                    control.uid,
                    controlValue.copy(value = fi), repeaterValue, repeaterRecord, section.uid
                )
                return newFileInfo
            }
        }}
        return null
    }

    fun addSoundRecordToSection(sectionUid: String): DapFileInfo?{
        getParentSection(sectionUid)?.let { section -> getFileUploadControl(section)?.let { control ->
            val controlValue = getDapControlValue(control.uid)
            val fi = anyAsDapFileInfoValue(controlValue.value)
            val newFileInfo = DapFileInfo(
                UUID.randomUUID().toString(),
                "",
                "AUDIO_" + filenameDateFormat.format(Date()) + ".wav",
                0,
                "",
                null,
                ".wav",
                "",
                data?.uid.orEmpty(),
                control.uid,
                0,
                false,
                "",
                currentUser?.Id?.toInt() ?: 0,
                toUtc(Date()),
                null,
                null
            )
            fi.add(
                newFileInfo
            )


            setDapControlValue(control.uid, controlValue.copy(value = fi))

            return newFileInfo
        }}
        return null
    }

    /**
     * Null items are dropped and any other non-DapFileInfo item throws. A value that is not a list
     * gives a new empty list, so the caller must write the result back, as the add methods do with
     * copy.
     */
    fun anyAsDapFileInfoValue(value: Any?): ArrayList<DapFileInfo> {
        val v = value as? ArrayList<*>
        if(v == null) return arrayListOf()
        val result = arrayListOf<DapFileInfo>()
        for (item in v) {
            (item as DapFileInfo?)?.let { result.add(it) }
        }
        return result
    }

    /**
     * Reading stops at the first item that is not a String. The exception is swallowed, and the
     * Strings read before it are returned.
     */
    fun anyAsMultipleActionItemValueWithEmptyControls(value: Any?): ArrayList<String> {
        var result = arrayListOf<String>()
        try{
            val v = value as? ArrayList<*>
                ?: return arrayListOf()
            for (item in v) {
                result.add(item as String)
            }
        }catch (e: Exception){}
        return result
    }

    fun anyAsRelatedDocumentsValue(value: Any?): ArrayList<DapRelatedDocument> {
        val v = value as? ArrayList<*>
            ?: return arrayListOf()
        val result = arrayListOf<DapRelatedDocument>()
        for (item in v) {
            (item as DapRelatedDocument?)?.let { result.add(it) }
        }
        return result
    }

    /**
     * By default rows marked "Delete" are kept. With removaDeleted set they are left out, so three
     * rows with one deleted give a list of two.
     */
    fun anyAsRepeaterValue(value: Any?, removaDeleted: Boolean = false): ArrayList<DapRepeaterValue> {
        val v = value as? ArrayList<*>
            ?: return arrayListOf()
        val result = arrayListOf<DapRepeaterValue>()
        for (item in v) {
            (item as DapRepeaterValue?)?.let {
                result.add(it)
                // Each row is added first and then removed again if it is a deleted row and
                // removaDeleted is set.
                if(!it.action.isNullOrEmpty() && removaDeleted && it.action == "Delete") result.remove(it)
            }
        }
        return result
    }

    /**
     * Builds the flat cell list in display order. A section gives its header, then controls, then
     * files. A repeater gives its header, then for each non-deleted record a record header,
     * controls and files, unless collapsed. A saved record also gets a final created/updated cell.
     */
    fun asCellsArray(isShowAction: Boolean = false, isHeaderShow: Boolean = false): ArrayList<DapCell> {
        // Missing data or permissions is treated as read-only.
        val isUpdateEnabled = data?.userPermissions?.canUpdateData ?: false

        // A record never updated shows its creation date and creator instead.
        val updatedDate = data?.updatedDate ?: data?.createdDate
        val updatedBy = data?.updatedBy ?: data?.createdBy

        val cells = ArrayList<DapCell>()

        content?.sections?.forEach { section ->
            val individualSectionProperties = getIndividualProperties(section.uid)
            // A hidden section adds no cells at all, not even its header.
            if (!individualSectionProperties.visible) return@forEach
            if (section.dataType == "Section") {
                val sectionControls = ArrayList<DapCell>()
                val sectionFiles = ArrayList<DapCell>()

                var sectionChangeableProperties: ChangeableProperties? = null
                var filesCount: Int? = null

                section.controls.forEach control@{ control ->
                    if (getIndividualProperties(control.uid).visible) {
                        // Without update permission, every control except RelatedDocuments is
                        // marked disabled before its cell is built.
                        if (!isUpdateEnabled && control.controlType != "RelatedDocuments")
                            getIndividualProperties(control.uid).enabled = false

                        var value = getDapControlValue(control.uid, isShowAction)

                        when (control.controlType) {
                            "FileUpload" -> {
                                // A deprecated FileUpload control adds no cells.
                                if (control.isDeprecated) return@control
                                val files = anyAsDapFileInfoValue(value.value)
                                // When a section has several FileUpload controls, the header's
                                // properties and count come from the last one processed.
                                sectionChangeableProperties = getIndividualProperties(control.uid)
                                filesCount = files.size
                                files.forEachIndexed { index, fileInfo ->
                                    if (modifiedFiles.isNotEmpty()) {
                                        if(modifiedFiles[fileInfo.uid + fileInfo.type] != null){
                                            fileInfo.new = modifiedFiles[fileInfo.uid + fileInfo.type]?.outboxAction!!.action == "Add"
                                        }
                                    } else {
                                        fileInfo.new = false
                                    }
                                    // File cells are kept apart and appended after all controls,
                                    // so files always follow controls whatever the control order.
                                    sectionFiles.add(DapCell.FileControl(control, fileInfo, properties = sectionChangeableProperties!!, position = index, isRecordAlreadyCreated = savedRecord))
                                }
                                return@control
                            }
                            "RelatedDocuments" -> {
                                val relatedDocuments = anyAsRelatedDocumentsValue(value.value)
                                // Non-repeater controls use the first override entry, or else the
                                // control's own defaults.
                                val individualProperties = individualProperties[ControlIdentifier(control.uid)]?.get(0)
                                    ?: ChangeableProperties(
                                        control.properties.visible.value,
                                        control.properties.enabled.value,
                                        control.properties.required.value, unmask = false
                                    )

                                sectionControls.add(
                                    DapCell.RelatedDocumentsHeader(
                                        controlUid = control.uid,
                                        controlLabel = control.properties.label.value ?: "",
                                        controSublLabel = control.properties.subLabel.value ?: "",
                                        canAddRelatedDocuments = isUpdateEnabled,
                                        isDeprecated = control.isDeprecated,
                                        properties = control.properties,
                                        changeableProperties = individualProperties,
                                        itemsCount = relatedDocuments.size,
                                        enableRestriction = control.enableRestriction.value,
                                        numbrOfRecord = control.numbrOfRecord.value
                                    )
                                )

                                // Cards are listed only when there are documents and display
                                // columns are configured. Otherwise only the header with its count
                                // is shown.
                                if (relatedDocuments.isNotEmpty() && control.properties.linkedFormDisplayColumns?.value?.isNotEmpty() == true) {
                                    relatedDocuments.forEachIndexed { index, document ->
                                        sectionControls.add(
                                            DapCell.RelatedDocumentCard(
                                                control.uid, index, relatedDocumentInfo = document, relatedDocumentDisplayColumnUids = control.properties.linkedFormDisplayColumns?.value ?: arrayListOf<String>(),
                                                canDeleteLinkToRelatedDocument = isUpdateEnabled && getIndividualProperties(control.uid).enabled,
                                                canEditNotes = isUpdateEnabled && getIndividualProperties(control.uid).enabled
                                            )
                                        )
                                    }
                                }
                                return@control
                            }
                            "MultipleActionItem" -> {
                                // Kotlin's toString on a null gives "null", so a missing data
                                // object yields the text "null" here.
                                val dataUid = data?.uid.toString()
                                val controlUid = control.uid
                                val controlLabel = control.properties.label.value ?: ""
                                val controlSubLabel = control.properties.subLabel.value ?: ""
                                var changeableProperties = individualProperties[ControlIdentifier(control.uid)]?.get(0)
                                changeableProperties = changeableProperties ?: ChangeableProperties(
                                    control.properties.visible.value,
                                    control.properties.enabled.value,
                                    control.properties.required.value,
                                    unmask = false
                                )

                                sectionControls.add(
                                    DapCell.MultipleActionItemHeader(
                                        control,
                                        "$controlUid",
                                        controlLabel,
                                        controlSubLabel,
                                        changeableProperties,
                                        0,
                                        isUpdateEnabled,
                                        dataUid,
                                        control.isDeprecated
                                    )
                                )

                                return@control
                            }
                        }

                        value.value = value.value?.let { trailingZero(it, control) }
                        // Kotlin's toString on a null gives "null", so this turns a null value
                        // into an empty string as well.
                        if (value.value.toString() == "null") {
                            value.value = ""
                        }
                        // A plain Segmented value is wrapped in a one-element Int list, e.g. "3"
                        // becomes [3]. toInt throws on a non-integer such as "1.5".
                        if (FormDataFragment.NAVIGATED_FROM_IMS) {
                            if (control.controlType == "Segmented" && value.value !is ArrayList<*> && value.value != "" && value.value != null) {
                                var newList = ArrayList<Any?>()
                                newList.add(value.value.toString().toInt())

                                value.value = newList
                            }
                        }
                        // These selector and filter controls are never checked against lookup
                        // data.
                        if (control.uid != "PUBLIC_VIEW_SELECTOR" && control.uid != "PRIVATE_VIEW_SELECTOR" && control.uid != "DATE_FILTER" && value.value != null) {
                            // Only non-empty lists and non-empty plain values are checked against the lookup data
                            if (value.value is ArrayList<*> && (value.value as ArrayList<*>).size > 0 || !(value.value is ArrayList<*> || value.value.toString().isEmpty())) {
                                val lookUpControls = arrayListOf("DropDownList", "SingleAutoComplete", "MultiAutoComplete", "TreeView", "MultipleChoice", "Segmented")
                                if (lookUpControls.contains(control.controlType)){
                                    // When the lookup reports the value as removed, the control
                                    // shows an empty value.
                                    val isRemoved = setLookUpValue(control, value.value, savedRecord)
                                    if (isRemoved) value.value = ""
                                }
                            }
                        }
                        val isToknowRecordShow = getToknowStatusOfRecordSaveStatus()
                        val changeableProperties = individualProperties[ControlIdentifier(control.uid)]?.get(0)
                            ?: ChangeableProperties(
                                control.properties.visible.value,
                                control.properties.enabled.value,
                                control.properties.required.value, unmask = false
                            )
                        // Data class copy gives the cell its own instance, but a list value is
                        // still shared, not copied.
                        val dataControl = value.copy(value = value.value)
                        sectionControls.add(
                            DapCell.Control(
                                control = control,
                                value = dataControl,
                                properties = changeableProperties,
                                lastChanged = updatedDate,
                                lastChangedBy = updatedBy,
                                isRecordAlreadyCreated = isToknowRecordShow,
                            )
                        )
                    }
                }
                // The header is added only after the controls are gathered because it needs the
                // file count and properties found above. It still comes before them in the list.
                cells.add(
                    DapCell.SectionHeader(
                        section,
                        isDeprecated = section.isDeprecated,
                        filesCount = filesCount,
                        fileControlProperties = sectionChangeableProperties
                    )
                )
                cells.addAll(sectionControls)
                cells.addAll(sectionFiles)
            } else if (section.dataType == "Repeater") {
                val value = getDapControlValue(section.uid)
                // A value that is not a list counts as zero records.
                val size = (value.value as? ArrayList<*>)?.size ?: 0

                // An empty maximum is stored as 0, which the add check below treats as no limit.
                // With a maximum of 3 and 3 records, adding is off. A null maximum becomes
                // Int.MAX_VALUE.
                if (section.properties.maxNumOfRepetitions.value.toString().isEmpty()) {
                    section.properties.maxNumOfRepetitions.value = 0
                }
                val maxSize =
                    section.properties.maxNumOfRepetitions.value?.toInt()
                        ?: Int.MAX_VALUE

                val isRepeaterHeaderCollapsed = isRepeaterHeaderCollapsed(section)
                cells.add(
                    DapCell.RepeaterHeader(
                        section,
                        isRepeaterHeaderCollapsed,
                        section.isDeprecated,
                        (size < maxSize || maxSize == 0) && !section.isDeprecated && isUpdateEnabled && getIndividualProperties(section.uid).enabled
                    )
                )
                // A collapsed repeater shows only its header, and none of its records are built.
                if (isRepeaterHeaderCollapsed) return@forEach
                // The index is the position in the full record list, deleted records included.
                // Indices used for overrides, collapse state and actions stay aligned with the
                // stored values even though deleted records produce no cells.
                anyAsRepeaterValue(value.value).forEachIndexed { index, repeaterValue ->
                    if (!repeaterValue.deleteItem) {
                        val controlTypes = ArrayList<DapCell>()
                        val fileTypes = ArrayList<DapCell>()
                        val isRepeaterRecordCollapsed = isRepeaterRecordCollapsed(section, index)
                        var changeableProperties: ChangeableProperties? = null
                        var filesCount: Int? = null

                        section.controls.forEach control@{ control ->
                            if (getIndividualProperties(control.uid, section.uid, index).visible) {
                                // A control with no value in this record gets a placeholder with a
                                // null value.
                                val dataControlValue = getDapControlValueFromRepeaterRecord(control.uid, repeaterValue.values)
                                    ?: DapControlValue(controlUid = control.uid, value = null, valueDataType = control.dataType)
                                when (control.controlType) {
                                    "FileUpload" -> {
                                        if (control.isDeprecated) return@control
                                        val files = anyAsDapFileInfoValue(dataControlValue.value)
                                        changeableProperties = getIndividualProperties(control.uid, section.uid, index)
                                        filesCount = files.size

                                        // Record file controls are enabled only when the user may
                                        // update.
                                        changeableProperties!!.enabled = changeableProperties!!.enabled && isUpdateEnabled
                                        files.forEachIndexed { fileIndex, fileInfo ->
                                            if (modifiedFiles.isNotEmpty()) {
                                                if(modifiedFiles[fileInfo.uid + fileInfo.type] != null){
                                                    fileInfo.new = modifiedFiles[fileInfo.uid + fileInfo.type]?.outboxAction!!.action == "Add"
                                                }
                                            } else {
                                                fileInfo.new = false
                                            }
                                            fileTypes.add(
                                                DapCell.FileControl(
                                                    control,
                                                    fileInfo,
                                                    repeaterUid = section.uid,
                                                    properties = changeableProperties!!,
                                                    position = fileIndex,
                                                    repeaterRecord = index,
                                                    isRecordAlreadyCreated = savedRecord
                                                )
                                            )
                                        }
                                        return@control
                                    }
                                    "RelatedDocuments" -> {
                                        val isVisible = getIndividualProperties(control.uid, section.uid, index).enabled
                                        val relatedDocuments = anyAsRelatedDocumentsValue(dataControlValue.value)
                                        val individualProperties = getIndividualProperties(control.uid, section.uid, index)
                                        // This writes into the control definition shared by all
                                        // records. After the loop it holds the last visible
                                        // record's values.
                                        control.properties.visible.value = individualProperties.visible
                                        control.properties.enabled.value = individualProperties.enabled
                                        control.properties.required.value = individualProperties.required

                                        controlTypes.add(
                                            DapCell.RelatedDocumentsHeader(
                                                controlUid = control.uid,
                                                controlLabel = control.properties.label.value ?: "",
                                                controSublLabel = control.properties.subLabel.value ?: "",
                                                canAddRelatedDocuments = isUpdateEnabled && isVisible,
                                                isDeprecated = control.isDeprecated,
                                                repeaterUid = section.uid,
                                                repeaterRecord = index,
                                                properties = control.properties,
                                                changeableProperties = individualProperties,
                                                enableRestriction = control.enableRestriction.value,
                                                numbrOfRecord = control.numbrOfRecord.value,
                                                itemsCount = relatedDocuments.size
                                            )
                                        )

                                        if (relatedDocuments.isNotEmpty() && control.properties.linkedFormDisplayColumns?.value?.isNotEmpty() == true)
                                            relatedDocuments.forEachIndexed { documentIndex, document ->
                                                controlTypes.add(
                                                    DapCell.RelatedDocumentCard(
                                                        control.uid, documentIndex, relatedDocumentInfo = document, relatedDocumentDisplayColumnUids = control.properties.linkedFormDisplayColumns?.value ?: arrayListOf<String>(),
                                                        canDeleteLinkToRelatedDocument = isUpdateEnabled && isVisible , canEditNotes = isUpdateEnabled && isVisible,
                                                        repeaterUid = section.uid, repeaterRecord = index
                                                    )
                                                )
                                            }
                                        return@control
                                    }
                                }
                                // Repeater overrides are keyed by control and section, then
                                // indexed by record position. The list needs an entry for every
                                // record index reached here.
                                val individualProperties = individualProperties[ControlIdentifier(control.uid, section.uid)]?.get(index)
                                    ?: ChangeableProperties(
                                        control.properties.visible.value,
                                        control.properties.enabled.value,
                                        control.properties.required.value, unmask = false
                                    )
                                // Repeater controls are enabled only when the user may update.
                                individualProperties.enabled = individualProperties.enabled && isUpdateEnabled

                                // Unlike plain sections, null becomes "" here before the Segmented
                                // wrap and trailingZero are applied.
                                if (dataControlValue.value.toString() == "null") {
                                    dataControlValue.value = ""
                                }
                                if (FormDataFragment.NAVIGATED_FROM_IMS) {
                                    if (control.controlType == "Segmented" && dataControlValue.value !is ArrayList<*> && dataControlValue.value != "" && dataControlValue.value != null) {
                                        var newList = ArrayList<Any?>()
                                        newList.add(dataControlValue.value.toString().toInt())
                                        dataControlValue.value = newList
                                    }
                                }

                                dataControlValue.value = dataControlValue.value?.let { trailingZero(it, control) }
                                if (dataControlValue.value != null) {
                                    // Only non-empty lists and non-empty plain values are checked against the lookup data
                                    if(dataControlValue.value is ArrayList<*> && (dataControlValue.value as ArrayList<*>).size > 0 || !(dataControlValue.value is ArrayList<*> || dataControlValue.value.toString().isEmpty())) {
                                        val lookUpControls = arrayListOf("DropDownList", "SingleAutoComplete", "MultiAutoComplete", "TreeView", "MultipleChoice", "Segmented")
                                        if (lookUpControls.contains(control.controlType)) {
                                            val isRemoved = setLookUpValue(control, dataControlValue.value, savedRecord)
                                            if (isRemoved) dataControlValue.value = ""
                                        }
                                    }
                                }

                                // The record's action is looked up only when headers are shown. It
                                // re-reads the repeater value at the same index.
                                val repeaterValueAction = if (isHeaderShow) anyAsRepeaterValue(getDapControlValue(section.uid).value)[index].action.toString() else "";
                                val isToknowRecordShow = getToknowStatusOfRecordSaveStatus()
                                val dataControlValue2 = dataControlValue.copy(value = dataControlValue.value)
                                controlTypes.add(
                                    DapCell.Control(
                                        control = control,
                                        value = dataControlValue2,
                                        properties = individualProperties,
                                        repeaterUid = section.uid,
                                        lastChanged = updatedDate,
                                        lastChangedBy = updatedBy,
                                        position = index,
                                        isRecordAlreadyCreated = isToknowRecordShow,
                                        action = repeaterValueAction
                                    )
                                )
                            }
                        }

                        // The record header gets the file count and properties of the last
                        // FileUpload control in this record. Deleting is offered only with both
                        // update and delete permission.
                        cells.add(
                            DapCell.RepeaterRecordHeader(
                                index,
                                "${section.properties.subLabel.value.toString()}",
                                section.uid,
                                isRepeaterRecordCollapsed,
                                isUpdateEnabled && (data?.userPermissions?.canDeleteData == true),
                                section.isDeprecated,
                                filesCount,
                                changeableProperties
                            )
                        )
                        // A collapsed record shows only its header.
                        if (!isRepeaterRecordCollapsed) {
                            cells.addAll(controlTypes)
                            cells.addAll(fileTypes)
                        }
                    }
                }
            }
        }

        data?.let { form ->
            if (form.updatedBy ?: -1 != 0 || form.createdBy != 0 || form.updatedBy ?: -1 != 0 || form.updatedBy != null) {
                // The created/updated cell appears only for a saved record with data present.
                if (savedRecord) cells.add(
                    DapCell.CreatedUpdated(form.createdBy, form.createdDate, form.updatedBy, form.updatedDate)
                )
            }
        }
        return cells
    }

    /**
     * Rewrites repeater records only when applyChange is set and data exists. Otherwise data is
     * returned untouched, and it may be null.
     */
    fun changeAddStatusForRepeaterRecords(applyChange: Boolean): DapFormData? {

        if (data != null && applyChange) {
            data!!.values = changeAddStatusforRepeaters(data!!.values)
        }
        return data
    }

    /**
     * Every repeater record is rebuilt with action "Add" and a fresh random uid. Its values list
     * is the same reference as the source record's list, so later edits to it show in both.
     * Non-repeater values are passed through as they are.
     */
    fun changeAddStatusforRepeaters(valuesArray: ArrayList<DapControlValue>): ArrayList<DapControlValue> {

        var changedArray = ArrayList<DapControlValue>()

        valuesArray.forEach {

            if (it.valueDataType == "Repeater") {
                if (it.value != null) {
                    // Assumes a non-null repeater value is an ArrayList of DapRepeaterValue. Any
                    // other type throws a ClassCastException here.
                    val repeaterValuesArray = (it.value as java.util.ArrayList<DapRepeaterValue>)
                    var changeRepeaterValue = (java.util.ArrayList<DapRepeaterValue>())

                    repeaterValuesArray.forEach {

                        var repeaterCopy: DapRepeaterValue = DapRepeaterValue()
                        repeaterCopy.action = "Add"
                        repeaterCopy.uid = UUID.randomUUID().toString()
                        repeaterCopy.values = it.values

                        changeRepeaterValue.add(repeaterCopy)
                    }

                    changedArray.add(
                        it.copy(value = changeRepeaterValue)
                    )
                }
            } else {
                changedArray.add(it)
            }
        }

        return changedArray
    }

    fun checkActions(recordId: Int? = null, isInitialLoad: Boolean = false): Boolean {

        // The snapshot must be taken before the map is refilled. The return value compares against
        // it when no action itself reports a change.
        val previousProperties = cloneChangeableProperties(this.individualProperties)
        this.individualProperties = fillChangeableProperties()
        var somethingChanged = false
        // Saved records being re-checked run each action with the flag set to true. New records
        // and initial loads run each action once with the flag set to false.
        if (savedRecord && !isInitialLoad) {
            this.content?.actions?.forEach {
                it.actions.forEach { action ->
                    somethingChanged = doAction(true, somethingChanged, it)
                }
            }
        } else {
            this.content?.actions?.forEach {
                somethingChanged = doAction(false, somethingChanged, it)
            }
        }
        (actionsBasedOnAccessKeys)?.forEach {
            somethingChanged = doAction(false, somethingChanged, it, recordId)
        }
        return if (somethingChanged) {
            true
        } else {
            !areChangeablePropertiesEqual(
                this.individualProperties,
                previousProperties
            )
        }
    }

    /**
     * Only actions with a condition on uid are evaluated, together with the actions they trigger
     * transitively. An empty uid skips them, but access-key actions still run.
     */
    fun checkActionsValueUpdate(uid: String, recordId: Int?): Boolean {
        this.individualProperties = cloneChangeableProperties(this.individualProperties)
        var somethingChanged = false

        if (uid != "") {
            val actions = this.content?.actions
            actions?.forEach { action ->
                var isThiscontrolAffected = false
                action.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        isThiscontrolAffected = true
                    }
                }

                if (isThiscontrolAffected) {
                    somethingChanged =
                        doAction(false, somethingChanged, action, recordId)

                    // The flag is cleared before the chain is followed, so it is not carried over
                    // to the next action in the outer loop.
                    if (isConditionIsTrueForActionsCall) {
                        isConditionIsTrueForActionsCall = false
                        action.actions.forEach { actionTarget ->
                            actionTarget.elements.forEach { element ->
                                actionslist = ArrayList<DapAction>()
                                val transitiveActions = checkDependentActions(
                                    this.content?.actions,
                                    element
                                ) //when some action trigger action has any value again then we will filter that chain and will call
                                if (transitiveActions != null) {
                                    if (transitiveActions.size > 0) {
                                        for (ac in transitiveActions) {

                                            somethingChanged =
                                                doAction(
                                                    false,
                                                    somethingChanged,
                                                    ac,
                                                    recordId
                                                )
                                            isConditionIsTrueForActionsCall = false
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        (actionsBasedOnAccessKeys)?.forEach {
            somethingChanged = doAction(false, somethingChanged, it, recordId)
        }

        val clonedProperties = cloneChangeableProperties(this.individualProperties)
        val filledProperties = this.fillChangeableProperties()
        // The cast throws if uid does not resolve to a DapControl.
        val control = getControl(uid) as DapControl
        if ((clonedProperties == filledProperties && control.controlType != "TreeView") || somethingChanged ||
            !areChangeablePropertiesEqual(clonedProperties, filledProperties)
        ) {
            return true
        } else {
            return false
        }


    }

    /**
     * Behaves like checkActions on a saved record, whatever savedRecord and the load state are.
     */
    fun checkActionsWithoutSet(recordId: Int? = null): Boolean {

        val previousProperties = cloneChangeableProperties(this.individualProperties)
        this.individualProperties = fillChangeableProperties()
        var somethingChanged = false

        this.content?.actions?.forEach {
            it.actions.forEach { action ->
                somethingChanged = doAction(true, somethingChanged, it)
            }
        }
        (actionsBasedOnAccessKeys)?.forEach {
            somethingChanged = doAction(false, somethingChanged, it, recordId)
        }
        return if (somethingChanged) {
            true
        } else {
            !areChangeablePropertiesEqual(
                this.individualProperties,
                previousProperties
            )
        }
    }

    // Be attention the method changes values
    fun checkAndChangeValueWithResult(cell: DapCell.Control, somethingChanged: Boolean): Boolean {

        // A null position means the control is top-level. Otherwise the value belongs to record
        // number position of the repeater repeaterUid.
        if (cell.position == null) {

            val savedValue = getDapControlValue(cell.control.uid).value
            if (savedValue == cell.value.value) {
                if (cell.control.controlType == "MultipleChoice" || cell.control.controlType == "MultiAutoComplete") {
                    return true
                } else {
                    return false
                }
            }
            setDapControlValue(cell.control.uid, cell.value)
            return true
        } else {
            val repeaterUid = cell.repeaterUid
            if (repeaterUid != null) {
                val repeaterControlValue = getDapControlValue(repeaterUid)
                if (repeaterControlValue.valueDataType == "Repeater") {
                    val control = anyAsRepeaterValue(repeaterControlValue.value)
                    // An empty repeater reports no change.
                    if (control.size > 0) {
                        // An out-of-range position throws here, outside the try.
                        val recordItem = if (control != null) control[cell.position!!] else null
                        val recordValue =
                            recordItem?.values?.firstOrNull { it.controlUid == cell.control.uid }
                        if (cell.value != recordValue) {
                            try {
                                // A record that has no entry for this control first gets one
                                // holding the control's default value, so that
                                // setDapControlValueInRepeater has an entry to replace.
                                if (recordValue == null) {
                                    control[cell.position!!].values?.add(
                                        DapControlValue(
                                            cell.control.uid,
                                            cell.control?.defaultValue,
                                            cell.control.dataType
                                        )
                                    )
                                }
                                setDapControlValueInRepeater(
                                    cell.control.uid,
                                    cell.value,
                                    control,
                                    cell.position!!,
                                    repeaterUid
                                )
                                return true
                            } catch (ex: Exception) {
                                return true
                            }
                        } else if (cell.control.controlType == "MultipleChoice" || cell.control.controlType == "MultiAutoComplete") {
                            return true
                        } else {
                            return false
                        }
                    }
                    return false
                }
                return false
            }
            return false
        }
    }

    /**
     * Clears the values of non-deprecated controls whose hasDependency is true and whose
     * parentControl is this cell's control. Returns true if at least one value was cleared.
     */
    fun checkAndResetDependentFields(cellInfo: DapCell.Control): Boolean {
        var res = false

        val rawSection = getParentSection(cellInfo.control.uid) ?: return false
        val isRepeaterRec = rawSection.dataType == "Repeater"


        content?.let { it ->
            it.sections.forEach { sect ->
                sect.controls.forEach { control ->
                    if (!control.isDeprecated) {
                        if (control.properties.hasDependency.value == true && control.properties.parentControl.value == cellInfo.control.uid) {
                            when {
                                (sect.dataType == "Section" && !isRepeaterRec) -> {
                                    val value = getDapControlValue(control.uid).copy(value = null)
                                    setDapControlValue(control.uid, value)
                                    res = true
                                }
                                (sect.dataType == "Repeater" && (isRepeaterRec && sect.uid == rawSection.uid)) -> {
                                    val records =
                                        anyAsRepeaterValue(getDapControlValue(sect.uid).value)
                                    records
                                        .forEachIndexed { idx, element ->
                                            if (cellInfo.position != null && idx == cellInfo.position) {
                                                val repValue =
                                                    getDapControlValueFromRepeaterRecord(
                                                        control.uid,
                                                        element.values
                                                    )?.copy(value = null)
                                                repValue?.let { value ->
                                                    setDapControlValueInRepeater(
                                                        control.uid,
                                                        value,
                                                        records,
                                                        idx,
                                                        sect.uid
                                                    )
                                                    res = true
                                                }
                                            }
                                        }
                                }

                                (sect.dataType == "Repeater" && !isRepeaterRec) -> {
                                    val records =
                                        anyAsRepeaterValue(getDapControlValue(sect.uid).value)
                                    records.forEachIndexed { idx, element ->
                                        val repValue =
                                            getDapControlValueFromRepeaterRecord(
                                                control.uid,
                                                element.values
                                            )?.copy(value = null)
                                        repValue?.let { value ->
                                            setDapControlValueInRepeater(
                                                control.uid,
                                                value,
                                                records,
                                                idx,
                                                sect.uid
                                            )
                                            res = true
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return res
    }

    /**
     * Collects into the shared actionslist field, so the caller must reset it first. If the field
     * is null, nothing is collected and null is returned. The search covers three levels: actions
     * conditioned on uid, actions conditioned on their target elements, and one level further. An
     * action is added once for each matching condition, so duplicates are possible.
     */
    fun checkDependentActions(
        actions: ArrayList<DapAction>?,
        uid: String
    ): ArrayList<DapAction>? {
        try {
            actions?.forEach {
                it.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        actionslist?.add(it)

                        it.actions.forEach { actionItem ->
                            actionItem.elements.forEach { elementItem ->
                                val actionsList =
                                    this.checkDependentActionsForChilds(this.content?.actions, uid = elementItem)
                                if (actionsList!!.size > 0) {
                                    for (ac in actionsList) {
                                        actionslist?.add(ac)
                                    }
                                }
                            }
                        }

                    }
                }
            }
            return actionslist
        } catch (ex: Exception) {
            return actionslist
        }
    }

    fun checkDependentActionsForChilds(
        actions: ArrayList<DapAction>?,
        uid: String
    ): ArrayList<DapAction>? {
        try {
            val actionslist = ArrayList<DapAction>()
            actions?.forEach {
                it.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        actionslist.add(it)

                        it.actions.forEach { actionItem ->
                            actionItem.elements.forEach { elementItem ->
                                val actionsList =
                                    this.checkDependentActionsLevlWise(this.content?.actions, uid = elementItem)

                                if (actionsList!!.size > 0) {
                                    for (ac in actionsList) {
                                        actionslist.add(ac)
                                    }
                                }
                            }
                        }

                    }
                }
            }
            return actionslist
        } catch (ex: Exception) {
            return actionslist
        }
    }

    /**
     * Deepest level: only direct matches, with no further recursion.
     */
    fun checkDependentActionsLevlWise(
        actions: ArrayList<DapAction>?,
        uid: String
    ): ArrayList<DapAction>? {
        try {
            val actionslevelList = ArrayList<DapAction>()
            actions?.forEach {
                it.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        actionslevelList.add(it)
                    }
                }
            }
            return actionslevelList
        } catch (ex: Exception) {
            return actionslist
        }
    }

    /**
     * A true result means the control is written. Unsaved records always include every control,
     * and so do action-item control types. Other controls in saved records are included only when
     * their value changed within fvcollection.
     */
    fun checkIfControlCannotbeAddedToJSON(
        control: DapControl,
        fvcollection: ArrayList<DapControlValue>?
    ): Boolean {
        var toAdd = true

        if (savedRecord) {
            val value = getDapControlValue(control.uid)
            if (!DapActionItems.getActionItems().contains(control.controlType)) {
                toAdd = FormDataManager.checkIfValueForthisControlIsChangedInSection(value, fvcollection)
            }
        }
        return toAdd
    }

    /**
     * Adds a condition action for each access key that lists Uid among its custom users and whose
     * control value holds the current user's id. The value may be a single number, or a list of
     * numbers or numeric strings. A missing user counts as id 0.
     */
    fun checkIfUserhasAccessKeys(Uid: String, reordId: Int? = null) {
        //Get users id
        val user = currentUser
        val userId = user?.Id?.toInt() ?: 0

        // Starts from the existing entries, so matches add up across calls. The same access key
        // can be added more than once.
        var actionsTempSTorage = mutableListOf<DapAction>()

        actionsBasedOnAccessKeys?.forEach {
            actionsTempSTorage.add(it)
        }

        content?.accessKeys?.forEach { accessKey ->

            accessKey.customUsers?.forEach { customUser ->
                if (customUser == Uid) {
                    val parentSection = getParentSection(customUser)
                    var userValue: DapControlValue? = null
                    var value: Any? = null
                    //Read the recordUid for access key item if it belongs to Repeator
                    if (parentSection?.dataType != "Repeater") {
                        userValue = getDapControlValue(customUser)
                    } else {
                        val sectionUid = parentSection?.uid
                        var recordUserValue: DapControlValue? = null
                        if (sectionUid != null) {
                            recordUserValue = getDapControlValue(sectionUid)
                        }

                        Logger.log("Repeater Record : ${recordUserValue!!.value}}")
                        val usersRecord = anyAsRepeaterValue(recordUserValue.value)

                        userValue = getDapControlValueFromRepeaterRecord(
                            customUser,
                            if (reordId != null) usersRecord[reordId].values else ArrayList()
                        )
                    }

                    //checking is this user with id is authorised for this control so that i will make a action valid that u will see
                    if (userValue != null) {
                        value = userValue!!.value
                    }
                    if (value != null) {
                        //Check if value== userid than Add the action which is below
                        if (value is com.google.gson.internal.LazilyParsedNumber || value is Int) {
                            val userNumber = (value as Number).toString()
                            if (userId == userNumber.toInt()) {
                                actionsTempSTorage.add(
                                    setupDapCondition(
                                        customUser,
                                        accessKey
                                    )
                                )
                            }
                        } else if (value is java.util.ArrayList<*>) {
                            (value as java.util.ArrayList<Any>)?.forEach {
                                if (it is com.google.gson.internal.LazilyParsedNumber || it is Int) {
                                    val userNumber = (it as Number).toString()
                                    if (userId == userNumber.toInt()) {
                                        actionsTempSTorage.add(
                                            setupDapCondition(
                                                customUser,
                                                accessKey
                                            )
                                        )
                                    }
                                } else if (it is String) {
                                    val userNumber = it.toString()
                                    if (userId == userNumber.toInt()) {
                                        actionsTempSTorage.add(
                                            setupDapCondition(
                                                customUser,
                                                accessKey
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // The list is replaced only at the end, so the loop above never changes the list it copied
        // from.
        actionsBasedOnAccessKeys = actionsTempSTorage
    }

    /**
     * Reformats every numeric value in place. keepInvalid = false and forceFormat = true are
     * passed on. Returns data, which is null when no data is set.
     */
    fun checkNumericControlsFormat(): DapFormData? {
        if (data != null) {
            data!!.values = checkNumericControlsFormatInAllControlValues(
                data!!.values,
                false,
                true
            )
        }
        return data
    }

    // Adds an action for every access key whose custom user control on this cell holds the current user's id.
    fun checkifCellhasAccessKeys(cell: DapCell.Control): Boolean {
        // With no current user or no Id, the id becomes 0, so a stored user value of 0 would
        // match.
        val userId = currentUser?.Id?.toInt() ?: 0
        val position = cell.position
        val actions = ArrayList<DapAction>()
        // Starts from the actions already collected, so each call adds to the earlier list instead
        // of replacing it.
        actionsBasedOnAccessKeys?.forEach { action -> actions.add(action) }

        content?.accessKeys?.forEach { key ->
            key.customUsers?.forEach { userControlUid ->
                if (userControlUid == cell.control.uid) {
                    val parentSection = getParentSection(userControlUid)
                    // Inside a Repeater the value lives in the record at cell.position; with no
                    // position an empty record is searched.
                    val controlValue = if (parentSection?.dataType != "Repeater") {
                        getDapControlValue(userControlUid)
                    } else {
                        val repeaterValue = parentSection?.uid?.let { getDapControlValue(it) }
                        // The !! requires the repeater section to have a stored value, otherwise
                        // this throws.
                        timber.log.Timber.i("Repeater Record : ${repeaterValue!!.value}}")
                        val repeaterRecord = anyAsRepeaterValue(repeaterValue.value)
                        getDapControlValueFromRepeaterRecord(
                            userControlUid,
                            if (position != null) repeaterRecord[position].values else ArrayList<DapControlValue>()
                        )
                    }

                    // Numeric values are compared through toString().toInt(); a String that is not
                    // a number makes toInt() throw NumberFormatException.
                    when (val value = controlValue?.value) {
                        is LazilyParsedNumber, is Int -> if (userId == value.toString().toInt()) actions.add(setupDapCondition(userControlUid, key))
                        is ArrayList<*> -> {
                            for (item in value) {
                                when (item) {
                                    is LazilyParsedNumber, is Int -> if (userId == item.toString().toInt()) actions.add(setupDapCondition(userControlUid, key))
                                    is String -> if (userId == item.toInt()) actions.add(setupDapCondition(userControlUid, key))
                                }
                            }
                        }
                    }
                }
            }
        }

        actionsBasedOnAccessKeys = actions
        // The result is always true; the collected actions are the real output.
        return true
    }

    fun checkifUidAvailableinOtherContolrs(cell : DapCell.Control) : Boolean{
        var match = false
        content?.sections?.forEach { section  ->
            section.controls.forEach {control ->
                val defaultValue = control.properties.defaultValue.value.toString()
                val ref = cell.control.uid
                // A plain substring test: any default value whose text contains this uid counts as
                // depending on it.
                if(defaultValue.contains(ref)){
                    match = true
                    setupValueBasedonFormula(control.properties.defaultValue.value.toString(), control, section, cell.position)
                }
            }
        }

        // A saved record passes true as the second argument of checkActions.
        if(match){
            if(!savedRecord) {
                checkActions(cell.position)
            }
            else{
                checkActions(cell.position,true)
            }
        }

        return match
    }

    fun clearAllDependentControls(list : ArrayList<DapControl>, cell : DapCell.Control){
        list.forEach { dependentControl ->
            val parentSectionofControl = getParentSection(dependentControl.uid)!!
            val value = getDapControlValue(parentSectionofControl.uid)
            val repeaterRecord = anyAsRepeaterValue(value?.value)

            when{
                // A dependent control in a repeater is cleared in the record at cell.position;
                // position -1 falls through to the non-repeater branch.
                parentSectionofControl.dataType == "Repeater" && cell.position != -1 -> {

                    setDapControlValueInRepeater(
                        dependentControl.uid,
                        DapControlValue(
                            dependentControl.uid,
                            "",
                            dependentControl.dataType
                        ),
                        repeaterRecord,
                        cell.position,
                        parentSectionofControl.uid
                    )
                }
                else -> {
                    val parentDefaultValue = getDapControlValue(dependentControl.properties.parentControl.value!!)!!.value
                    // Outside a repeater the dependent value is cleared only when its parent
                    // control is null or empty.
                    if (parentDefaultValue == null || parentDefaultValue == "") {
                        setDapControlValue(
                            dependentControl.uid,
                            DapControlValue(
                                dependentControl.uid,
                                "",
                                dependentControl.dataType
                            )
                        )
                    }
                }
            }
        }
    }

    fun clearValidationErrors(cell: DapCell.Control) {

        // An error matches only on uid, repeaterUid and position together; only the first match is
        // removed. validationErrors must be set before this runs.
        val exists = validationErrors.firstOrNull{ ve ->
            ve.uid == cell.control.uid && ve.repeaterUid == cell.repeaterUid && ve.position == cell.position
        }

        // With no match, remove(null) finds nothing and the list stays as it is.
        validationErrors.remove(exists)
    }

    fun currentUserHasCustomRoles(ports: ArrayList<String>?, position: Int? = null): Pair<Boolean, String> {
        val userId = currentUser?.Id?.toInt() ?: 0

        for (port in ports ?: emptyList<String>()){

            val parentSection = getParentSection(port)

            if (parentSection?.dataType != "Repeater") {
                val control = getDapControlValue(port)

                // A single numeric value decides at once, even on a mismatch, so later ports are
                // not checked. A list returns only on a match.
                when(val value = control?.value){
                    is LazilyParsedNumber, is Int -> return Pair(userId == value.toString().toInt(), port)
                    is ArrayList<*> -> {

                        for (item in value) {

                            when (item) {
                                is LazilyParsedNumber, is Int -> if (userId == item.toString().toInt()) return Pair( true, port)
                                is String -> if (userId == item.toInt()) return Pair( true, port)
                            }
                        }
                    }
                }
            }

            else {
                val controlValue = parentSection?.uid?.let { getDapControlValue(it) }
                timber.log.Timber.i("Repeater Record : ${controlValue!!.value}}")

                val values = anyAsRepeaterValue(controlValue.value)

                // Records are scanned in order; the first record holding a numeric value for the
                // port decides the result.
                values.forEach { container ->
                    val items = values[values.indexOf(container)].values?.let {
                        getDapControlValueFromRepeaterRecord(
                            port,
                            it
                        )
                    }

                    if (items?.value != null) {

                        when (val value = items.value) {

                            is LazilyParsedNumber, is Int -> return Pair( userId == value.toString().toInt(),
                                port
                            )
                            is ArrayList<*> -> {
                                for (item in value) {

                                    when (item) {
                                        is LazilyParsedNumber, is Int -> if (userId == item.toString().toInt()) return Pair( true, port)
                                        is String -> if (userId == item.toInt()) return Pair( true, port)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No port gave a decision, so no port is named.
        return Pair(false, "")
    }

    fun currentUserHasGroups(userGroups: List<Int>?): Boolean {
        val groups = NetworkUtils.INSTANCE.groups

        // True on any overlap between the given ids and NetworkUtils.groups; a null list gives
        // false.
        userGroups?.forEach { group ->
            groups.forEach { g ->
                if(g.toInt() == group){
                    return true
                }
            }
        }
        return false
    }

    fun currentUserHasRecordCreater(roleContainPorts: List<String>?): Boolean {
        val userId = currentUser?.Id?.toInt() ?: 0

        // A record that is not saved yet counts every user as its creator; once saved, only
        // data.createdBy matches. An empty or null port list is always false.
        return ( !roleContainPorts.isNullOrEmpty() && ( !savedRecord || data?.createdBy == userId ) )
    }

    fun currentUserHasRoles(userRoles: List<Int>?): Boolean {
        val roles = NetworkUtils.INSTANCE.roles

        // True on any overlap between the given ids and NetworkUtils.roles; a null list gives
        // false.
        userRoles?.forEach { role ->
            roles.forEach { r ->
                if(r.toInt() == role){
                    return true
                }
            }
        }
        return false
    }

    fun deleteFile(fileCell: DapCell.FileControl) {
        if(fileCell.repeaterUid != null){
            val repeaterRecord = anyAsRepeaterValue(getDapControlValue(fileCell.repeaterUid)!!.value)
            val items = getDapControlValueFromRepeaterRecord(
                fileCell.control.uid,
                repeaterRecord[fileCell.repeaterRecord!!].values
            ) ?: DapControlValue(
                fileCell.control.uid,
                arrayListOf<DapFileInfo>(),
                fileCell.control.dataType
            )

            val fileRecords = anyAsDapFileInfoValue(items.value)

            // fileCell.position indexes the file list. An index out of range removes nothing.
            val newfileRecords = fileRecords.filterIndexed { i, fileInfo -> i!=fileCell.position }

            setDapControlValueInRepeater(fileCell.control.uid,items.copy(value = newfileRecords), repeaterRecord,fileCell.repeaterRecord,fileCell.repeaterUid)

        }

        else{
            val control = getDapControlValue(fileCell.control.uid)!!
            val fileRecords = anyAsDapFileInfoValue(control.value)

            val newfileRecords = fileRecords.filterIndexed { i, fileInfo -> i!=fileCell.position }
            setDapControlValue(fileCell.control.uid,control.copy(value = newfileRecords))
        }
    }

    /**
     * Records are only flagged deleted with action "Delete", never removed, so the other records
     * keep their indices. Returns false if the uid is not a Repeater section or the position is
     * past the end; a negative position throws.
     */
    fun deleteRecordInRepeater(repeaterUid : String, position: Int) : Boolean{
        when(val test  = getControl(repeaterUid)){
            is DapSection -> {
                if(test.dataType != "Repeater") return false
                val controlValue = getDapControlValue(repeaterUid)
                val repeaterRecord = anyAsRepeaterValue(controlValue!!.value)
                if(repeaterRecord.size <= position) return false
                repeaterRecord[position].deleteItem = true
                repeaterRecord[position].action = "Delete"
                setDapControlValue(repeaterUid,DapControlValue(repeaterUid,repeaterRecord, "Repeater"))
                // Changeable properties are rebuilt only after the flag is stored, then actions
                // are re-evaluated.
                individualProperties = fillChangeableProperties();
                checkActionsWithoutSet()

                return true
            }
            else -> return false
        }

    }

    fun deleteRelatedDocument(cell: DapCell.RelatedDocumentCard) {
        if(cell.repeaterUid == null) {
            val control = getDapControlValue(cell.controlUid)!!
            val items =
                anyAsRelatedDocumentsValue(
                    control.value
                )

            val newControl = items.filterIndexed { i, fileInfo -> i != cell.position }
            setDapControlValue(cell.controlUid, control.copy(value = newControl))
        }

        else{
            val controlValue = getDapControlValue(cell.repeaterUid)
            val repeaterRecord = anyAsRepeaterValue(controlValue!!.value)
            // Only the upper bound of the record index is checked here.
            if(repeaterRecord.size > cell.repeaterRecord!!){
                val items = getDapControlValueFromRepeaterRecord(
                    cell.controlUid,
                    repeaterRecord[cell.repeaterRecord!!].values
                ) ?: DapControlValue(
                    cell.controlUid,
                    arrayListOf<DapRelatedDocument>(),
                    "RelatedDocuments"
                )

                val relatedDocs =  anyAsRelatedDocumentsValue(items.value)

                val newRelatedDocs = relatedDocs.filterIndexed { i, fileInfo -> i != cell.position }

                setDapControlValueInRepeater(cell.controlUid, items.copy(value = newRelatedDocs), repeaterRecord, cell.repeaterRecord, cell.repeaterUid)
            }
        }
    }

    fun editDapFileAnnotation(
        controlUid : String,
        position : Int,
        repeaterRecordUid : String?,
        repeaterRecord : Int?,
        data: ArrayList<DapControlValue>
    ) {

        // The annotation is the value under the "ANNOTATION_TEXT_AREA" uid. If that entry is
        // missing or not a String it is null, and the annotation is cleared.
        val newAnnotation = (data.firstOrNull {
            it.controlUid == "ANNOTATION_TEXT_AREA"
        })?.value as? String


        if(repeaterRecordUid == null) {
            val control = getDapControlValue(controlUid)!!
            val items =
                anyAsDapFileInfoValue(
                    control.value
                )

            // Only the file at position gets the new annotation; if position is out of range the
            // list is written back unchanged.
            val newControl = items.mapIndexed { i, fileInfo -> if(i == position) fileInfo.copy(annotation = newAnnotation) else fileInfo }
            setDapControlValue(controlUid, control.copy(value = newControl))
        }

        else{
            val controlValue = getDapControlValue(repeaterRecordUid)
            val repeaterRecords = anyAsRepeaterValue(controlValue!!.value)
            // An out-of-range record index leaves everything unchanged.
            if(repeaterRecord!! >= 0 && repeaterRecord < repeaterRecords.size){
                val iteratedRecord = repeaterRecords[repeaterRecord]
                val items = getDapControlValueFromRepeaterRecord(
                    controlUid,
                    iteratedRecord.values
                ) ?: DapControlValue(
                    controlUid,
                    arrayListOf<DapFileInfo>(),
                    "Files"
                )

                val fileRecords =  anyAsDapFileInfoValue(items.value)

                val newFileRecords = fileRecords.mapIndexed { i, fileInfo -> if(i == position) fileInfo.copy(annotation = newAnnotation) else fileInfo }

                setDapControlValueInRepeater(controlUid, items.copy(value = newFileRecords), repeaterRecords, repeaterRecord, repeaterRecordUid)
            }
        }
    }

    fun getCurrentLocationValue():String{
        // Falls back to an empty string when there is no current location.
        return currentLocation?.Name ?: ""
    }

    fun getControlStatus(changedCell: DapCell.Control) : Boolean? {
        try {
            // The lookup key is the control uid with the cell position appended directly, so
            // entries in autoPopulateControls must be built the same way.
            return changedCell.control.uid + changedCell.position in autoPopulateControls
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getAllDependentControls():ArrayList<DapControl>{
        var list = arrayListOf<DapControl>()
        content?.sections?.forEach {section->
            section.controls.forEach {
                // Keeps only controls flagged with a dependency, in section order and then control
                // order.
                if(it.properties.hasDependency.value)
                    list.add(it)
            }
        }
        return list
    }

  fun getControl(controlUid: String): Any? = content?.getControl(controlUid)

    fun getDapControlValue(controlUid: String, withDefault: Boolean = false): DapControlValue {
        return try {
            // When no stored value matches, a default is built instead. If anything throws, a
            // value carrying only the uid is returned, so callers never receive null.
            data?.values?.firstOrNull { it.controlUid == controlUid } ?: run {
                createDefaultControlValue(controlUid, withDefault)
            }
        } catch (ex: Exception) {
            DapControlValue(controlUid)
        }
    }

    fun getDapControlValueFromRepeaterRecord(uid: String, list: ArrayList<DapControlValue>?): DapControlValue? {
        // A null list gives null.
        return list?.firstOrNull { it?.controlUid == uid }
    }

    fun getAlreadySelectedRelatedDocuments(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> {
        var relatedDocs = arrayListOf<String>()
        if (cell.repeaterUid == null) {
            var currentControlValue = getDapControlValue(cell.controlUid)
            anyAsRelatedDocumentsValue(currentControlValue.value).forEach {
                relatedDocs.add(it.documentUid)
            }
        } else {
            val oldAsArray = anyAsRepeaterValue(getDapControlValue(cell.repeaterUid).value)
            // Inside a repeater, repeaterRecord must be set and must index an existing record, or
            // this throws.
            oldAsArray[cell.repeaterRecord!!].run {
                val oneRecord: DapControlValue? = getDapControlValueFromRepeaterRecord(cell.controlUid, this.values)
                // A record with no entry for this control counts as having no documents, so the
                // result is then empty.
                var currentControlValue = (oneRecord
                        ?: DapControlValue(controlUid = cell.controlUid, value = arrayListOf<DapRepeaterValue>(), valueDataType = "RelatedDocuments"))
                anyAsRelatedDocumentsValue(currentControlValue.value).forEach {
                    relatedDocs.add(it.documentUid)
                }
            }
        }
        return relatedDocs
    }

    fun editNotesInRelatedDocument(cell: DapCell.RelatedDocumentCard, notesString: String?) {
        if (cell.repeaterUid == null) {
            val currentControlValue = getDapControlValue(cell.controlUid)
            val documents = anyAsRelatedDocumentsValue(currentControlValue.value)
            // Only the document at cell.position gets the new note. A position outside the list
            // leaves every document unchanged.
            val updatedDocs = documents.mapIndexed { index, relatedDocument ->
                if (index == cell.position) {
                    relatedDocument.copy(notes = notesString)
                } else {
                    relatedDocument
                }
            }
            setDapControlValue(cell.controlUid, currentControlValue.copy(value = updatedDocs))
        } else {
            // in a repeater
            val repeatersOfControl = getDapControlValue(cell.repeaterUid)
            val oldAsArray = anyAsRepeaterValue(repeatersOfControl.value)
            oldAsArray[cell.repeaterRecord!!].run {
                val oneRecord: DapControlValue? = getDapControlValueFromRepeaterRecord(cell.controlUid, this.values)
                val currentControlValue = (oneRecord
                        ?: DapControlValue(controlUid = cell.controlUid, value = arrayListOf<DapRepeaterValue>(), valueDataType = "RelatedDocuments"))
                val documents = anyAsRelatedDocumentsValue(currentControlValue.value)
                val updatedDocs = documents.mapIndexed { index, relatedDocument ->
                    if (index == cell.position) {
                        relatedDocument.copy(notes = notesString)
                    } else {
                        relatedDocument
                    }
                }
                val newValue = currentControlValue.copy(value = updatedDocs)
                // The whole record array and the record index are passed so that only this
                // record's entry for the control is replaced.
                setDapControlValueInRepeater(cell.controlUid, newValue, oldAsArray, cell.repeaterRecord, cell.repeaterUid)
            }
        }
    }

    fun getDataWithContentForFileAnnotation(annotation: String?): FormDataWithContent {
        // The same uid names both the control and its value, which is what binds the annotation
        // text to the text area.
        val uid = "ANNOTATION_TEXT_AREA"
        val control = DapControl(
                uid= uid,
                controlType = "TextArea",
                properties = DapControlProperties(
                        label = StringProperty(value = labels.resolveText("Notes")),
                        visible = BooleanProperty(value = true),
                        enabled = BooleanProperty(value = true),
                        maxCharCount = IntProperty(value = 2000)
                ),
                dataType = "String"
        )
        val section = DapSection(
                uid = "FILE_ANNOTATION_SECTION",
                name = "Annotation",
                controls = arrayListOf(control),
                properties = DapSectionProperties(
                        title = StringProperty(value = labels.resolveText("Annotation")),
                        visible = BooleanProperty(value = true)
                ),
                dataType = "Section"
        )
        val content = DapFormContent(
                description = "FILE_ANNOTATION_CONTENT",
                title = control.properties.label.value.orEmpty(),
                sections = arrayListOf(section),
                userPermissions = this.content?.userPermissions ?: UserPermissions()
        )
        val data = DapFormData(
                uid = "DAP_FORM_DATA",
                formUid = "FILE_ANNOTATION_CONTENT",
                userPermissions = this.data?.userPermissions
                        ?: FormDataUserPermissions(),
                values = arrayListOf(DapControlValue(
                        controlUid = uid,
                        value = annotation,
                        valueDataType = "String")
                )
        )
        return FormDataWithContent(
                content = content,
                data = data,
                afterSave = false
        )
    }

    fun getDataWithContentForActionItem(controlUid: String, index: Int): FormDataWithContent {
        // check that the control is a multiple action item

        val control = getControl(controlUid)
        // Any other control, or an unknown uid, yields a wrapper whose content and data are both
        // null.
        if (control is DapControl && control.controlType == "MultipleActionItem") {
            // The action item's own controls become the single section's controls. A null list
            // gives an empty section.
            val uid = control.properties.actionItemControls.value ?: arrayListOf()
            val label = control.name
            val section = DapSection(
                    uid = "ACTION_ITEM_SECTION",
                    name = label,
                    controls = uid,
                    properties = DapSectionProperties(
                            title = StringProperty(value = "Action item"),
                            visible = BooleanProperty(value = true)
                    ),
                    dataType = "Section"
            )
            val content = DapFormContent(
                    description = "ACTION_ITEM_CONTENT",
                    title = control.name,
                    sections = arrayListOf(section),
                    actions = this.content?.actions,
                    userPermissions = this.content?.userPermissions ?: UserPermissions()
            )
            // an index of -1 gets new form data with a fresh uid
            return if(index == -1) {
                // Index -1 creates a new action item: a random uid, edit and sync enabled, and no
                // values yet.
                val contentUidGen = UUID.randomUUID().toString()
                FormDataWithContent(
                        content = content,
                        data = DapFormData(
                                uid = contentUidGen,
                                formUid = "ACTION_ITEM_CONTENT",
                                userPermissions = FormDataUserPermissions(canDeleteData = true, canUpdateData = true),
                                values = arrayListOf()
                        )
                )
            }else {
                val oldValue = getDapControlValue(controlUid)
                // Any other index reuses this form's permissions, and its values also start empty.
                FormDataWithContent(
                        content = content,
                        data = DapFormData(
                                uid = "",
                                formUid = "ACTION_ITEM_CONTENT",
                                userPermissions = this.data?.userPermissions
                                        ?: FormDataUserPermissions(),
                                values = arrayListOf()
                        )
                )
            }
        } else {
            return FormDataWithContent(
                    content = null,
                    data = null,
                    afterSave = false
            )
        }
    }

    // counts how often target occurs in str
    fun findOccurencesofIdentifierintheExpressionexp(str : String , target : String):Int {
        val indentifierlength = target.length
        val be = str.length
        val af = str.replace(target,"").length

        // Counts non-overlapping matches, because replace removes them left to right. For example,
        // str "x+y+x" and target "x" give (5 - 3) / 1 = 2, while "aaa" with "aa" gives 1. The
        // target must be non-empty: an empty one leaves the length unchanged, so the division is 0
        // / 0 and throws ArithmeticException.
        return (be - af)/indentifierlength
    }

    /**
     * Builds the summary lines for a form in the order of the appSummary fields. It returns an
     * empty list when the content or its appSummary is null. Each field adds a line only when it
     * resolves to non-empty text, except switches, which always add "Yes" or "No".
     */
    fun getFormSummery(dapCells: ArrayList<DapCell>, dataUid: String): List<FormSummeryItem> {
        val summeryList: ArrayList<FormSummeryItem> = ArrayList<FormSummeryItem>()

        // Any exception not caught inside a branch stops the walk, and the partial list is
        // returned.
        try {
            if (content == null) return summeryList

            val appSummery = content.appSummary

            if (appSummery == null) return summeryList

            var data: DapFormData? = null
            // This local `data` shadows the constructor property, so every check below reads the
            // freshly loaded copy. runBlocking holds the calling thread until the load finishes.
            runBlocking { data = loadDapFormData(dataUid = dataUid) }

            // This coroutine is not awaited, so `metadata` may still be unset, or set later, when
            // this function has already returned.
            CoroutineScope(Dispatchers.IO).launch {
                val metadataEntity = metadataDao.getMetaData()
                metadata = metadataEntity?.data ?: ""
            }

            for (controlid in appSummery.fields) {

                val result = ArrayList<NameValuePair>()

                // Several system controls can share this value. Only the name of the first match
                // decides the branch.
                for (syscontol in content.systemGeneratedControls) {
                    if (syscontol.value == controlid)
                        result.add(syscontol)
                }

                if (result.isNotEmpty()) {
                    when (result[0].name) {
                        "CreatedByControlUid" -> {
                            try {
                                val textControl = getControlDefinition(result[0].value) as DapControl

                                if (data != null) {
                                    // createdBy is passed as stored. An empty lookup result adds
                                    // no line.
                                    val lname = data?.let { getLookupvalueforSystemPredefined(textControl, it.createdBy) }
                                    if (!lname.isNullOrEmpty())
                                        summeryList.add(FormSummeryItem(labels.resolveText("Created By"), lname))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                        "LocationControlUid" -> {

                            // The location comes from currentLocation, not from the form
                            // data. A missing location or Id leaves the field out.
                            var location = currentLocation?.Id?.toString()

                            if (location == null)
                                location = ""

                            if (location != "")
                                summeryList.add(FormSummeryItem(labels.resolveText("Location"), currentLocation?.Name ?: ""))

                        }
                        "CreatedDateControlUid" -> {
                            try {
                                if (data != null) {
                                    val createDate = AppUtils.formatDateTimeShort(
                                        data?.createdDate,
                                        getLanguage(),
                                        labels.resolveText("Today"),
                                        labels.resolveText("Yesterday")
                                    )

                                    // If the formatter returns null, `!!` throws and the catch
                                    // below leaves the field out.
                                    summeryList.add(FormSummeryItem(labels.resolveText("Created Date"), createDate!!))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                        "UpdatedDateControlUid" -> {
                            try {
                                if (data != null) {
                                    // The date is formatted before updatedDate is checked. Only
                                    // the check below decides whether a line is added.
                                    val updateDate = AppUtils.formatDateTimeShort(
                                        data?.updatedDate,
                                        getLanguage(),
                                        labels.resolveText("Today"),
                                        labels.resolveText("Yesterday")
                                    )

                                    if (data?.updatedDate != null)
                                        summeryList.add(FormSummeryItem(labels.resolveText("Updated Date"), updateDate!!))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                        "UpdatedByControlUid" -> {
                            try {
                                val textControl = getControlDefinition(result[0].value) as DapControl

                                if (data != null) {
                                    // A null updatedBy skips the lookup. Any failure in the
                                    // conversion or lookup is caught below and the field is
                                    // omitted.
                                    val lname = data?.updatedBy?.let { getLookupvalueforSystemPredefined(textControl, it.toInt()) }
                                    if (!lname.isNullOrEmpty())
                                        summeryList.add(FormSummeryItem(labels.resolveText("Updated By"), lname))
                                }
                            } catch (e: Exception) {
                                // a system field that cannot be resolved is left out of the summary
                            }
                        }
                    }
                    // Once a field matches a system control, it is never checked against the
                    // cells, even when that control's name matches none of the branches above and
                    // nothing is added.
                    continue
                }

                val controls = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.Control && chcontrol.value.controlUid == controlid)
                        controls.add(chcontrol)
                }

                if (controls.isNotEmpty()) {

                    val targetControl = controls[0] as? DapCell.Control

                    if (targetControl != null) {

                        val controlName = targetControl.control.controlType

                        var controlLabel =
                            labels.resolveText(targetControl.control.properties.label.value ?: "")

                        // Only the hierarchy branch has its own catch. An exception in any other
                        // branch, such as a failed cast or conversion, goes to the outer catch and
                        // ends the whole summary, returning only the items collected so far.
                        when (FormDataRecyclerAdapter.getItemViewType(controlName)) {
                            0, 12 -> { // single lookup value
                                val dataSource = targetControl.control.properties.dataSource.value ?: ""

                                val displayField = targetControl.control.properties.dataSourceDisplayField.value ?: "Name"

                                var output = ""

                                // Custom sources are looked up by string uid. Standard sources are
                                // looked up by numeric id.
                                if (targetControl.control.properties.useCustomDataSource.value) {
                                    val lookupUid = targetControl.value.value?.toString() ?: ""
                                    if (lookupUid.isNotEmpty()) {
                                        runBlocking {
                                            val text = repository.getFormDataByKeys(lookupUid, dataSource, displayField) ?: ""
                                            // For custom sources, getStrikeOutText is always
                                            // called with isActive false. The standard branch
                                            // below calls it only when the IsActive flag is false.
                                            output = getStrikeOutText(repository, 0, lookupUid, dataSource, "IsActive", false, text)
                                        }
                                    }
                                } else {
                                    val lookupText =
                                        if (targetControl.value.value.toString().length > 0) targetControl.value.value.toString() else ""
                                    // Non-numeric values are skipped. If toInt() throws, the outer
                                    // catch ends the summary.
                                    if (lookupText.length > 0 && lookupText.isNumeric()) {
                                        val lookupId = targetControl.value.value?.toString()?.toInt() ?: 0
                                        runBlocking {
                                            output = repository.getFormsByPageEnd(lookupId, dataSource, displayField) ?: ""
                                            if (!repository.getFormsByPageStart(lookupId, dataSource, "IsActive"))
                                                output = getStrikeOutText(repository, lookupId, "", dataSource, "IsActive", false, output)
                                        }
                                    }
                                }

                                if (output != "")
                                    summeryList.add(FormSummeryItem(controlLabel, output))
                            }
                            4 -> {
                                var dateValue =
                                    (targetControl.value.value as? Date)?.let { getDateValueAsString(it) } ?: ""
                                if(dateValue != "")
                                    summeryList.add(FormSummeryItem(controlLabel, dateValue))
                            }
                            8 -> { // time
                                var timeValue = "";
                                val tValue = targetControl.value.value as? TextValue

                                if (tValue != null) {
                                    val time = TimeValue(tValue.toInt())
                                    timeValue = time.toDisplayString() ?: ""
                                }

                                if (timeValue != "")
                                summeryList.add(FormSummeryItem(controlLabel, timeValue))
                            }
                            9,10,11 -> { // multiple lookup values, joined with commas
                                controlLabel = labels.resolveText(targetControl.control.properties.label.value ?: "")
                                val value = (targetControl.value.value as? List<*>) ?: ArrayList<Any>()

                                var dataSource = targetControl.control.properties.dataSource.value ?: ""

                                var displayField = targetControl.control.properties.dataSourceDisplayField.value ?: "Name"

                                var output1 = ""

                                if(targetControl.control.properties.useCustomDataSource.value) {
                                    if(value.isNotEmpty())
                                        for ((j, h) in value.withIndex()) {
                                            // A non-String element is looked up with an empty uid.
                                            val hv = (h as? String) ?: ""

                                            runBlocking {
                                                val text = repository.getFormDataByKeys(hv, dataSource, displayField) ?: ""
                                                val output11 = getStrikeOutText(repository, 0, hv, dataSource, "IsActive", false, text)
                                                // Values are joined with commas, but empty text at
                                                // the start adds no comma. For example, ["", "B",
                                                // "C"] gives "B,C".
                                                output1 = if (j != 0 && !output1.isNullOrEmpty()) "$output1,$output11" else "$output1$output11"
                                            }
                                        }
                                }
                                else {
                                    if(value.isNotEmpty())
                                        for ((j, h) in value.withIndex()) {

                                            // A non-Int element is looked up as id 0.
                                            val hvint = (h as? Int) ?: 0

                                            runBlocking {
                                                var output11 = repository.getFormsByPageEnd(hvint, dataSource, displayField) ?: ""
                                                if (!repository.getFormsByPageStart(hvint, dataSource, "IsActive"))
                                                    output11 = getStrikeOutText(repository, hvint, "", dataSource, "IsActive", false, output11)
                                                output1 = if (j != 0 && !output1.isNullOrEmpty()) "$output1,$output11" else "$output1$output11"
                                            }
                                        }
                                }

                                if(output1 != "")
                                summeryList.add(FormSummeryItem(controlLabel, output1))
                            }
                            13 -> { // switch
                                // A null or non-Boolean value makes this cast throw, which ends
                                // the summary through the outer catch.
                                val value = targetControl.value?.value as Boolean
                                if (value) {
                                    summeryList.add(FormSummeryItem(controlLabel, "Yes"))
                                } else {
                                    summeryList.add(FormSummeryItem(controlLabel, "No"))
                                }
                            }
                            19 -> { // hierarchical lookup
                                try {
                                    controlLabel = labels.resolveText(targetControl.control.properties.label.value ?: "")
                                    val value = (targetControl.value.value as? List<*>) ?: ArrayList<Any>()

                                    val dataSource = targetControl.control.properties.dataSource.value ?: ""

                                    val displayField = targetControl.control.properties.dataSourceDisplayField.value ?: "Name"

                                    // This resets the shared property to an empty list on every
                                    // hierarchy control. Reading `lookupsList` before any
                                    // hierarchy control has been seen throws
                                    // UninitializedPropertyAccessException.
                                    lookupsList = ArrayList()

                                    var hierarchy = ""

                                    if (targetControl.control.properties.useCustomDataSource.value) {
                                        // Only the first selected value is used, and only when the
                                        // list is an ArrayList.
                                        if (value.isNotEmpty() && value is ArrayList<*>) {
                                            // A non-String first element throws here. The catch
                                            // below then drops this field.
                                            val lookupUid = (value[0] as String).toString()
                                            val hierarchyBasedonId = getHierarchyBasedonId(0, lookupUid, dataSource, displayField, true)
                                            // `hierarchy` is always empty at this point, so the
                                            // custom result always gets a leading space and never
                                            // a comma.
                                            hierarchy += if (hierarchy == "") " $hierarchyBasedonId" else ", $hierarchyBasedonId"
                                        }
                                    } else {
                                        if (value.isNotEmpty() && value is ArrayList<*>) {
                                            val lookupId = value[0] as Int
                                            val hierarchyBasedonId = getHierarchyBasedonId(lookupId, "", dataSource, displayField, false)
                                            hierarchy += if (hierarchy == "") hierarchyBasedonId else ", $hierarchyBasedonId"
                                        }
                                    }

                                    if (hierarchy != "")
                                        summeryList.add(FormSummeryItem(controlLabel, hierarchy))
                                } catch (e: Exception) {
                                    // a hierarchy that cannot be resolved is left out of the summary
                                }
                            }
                            else -> {

                                // Other control types show their value's trimmed text. A null or
                                // blank value adds nothing.
                                var output = targetControl.value?.value?.toString()?.trim() ?: ""

                                if (output != "")
                                    summeryList.add(FormSummeryItem(controlLabel, output))
                            }
                        }
                    }
                }

                // One summary field is checked against every cell kind, so it can produce more
                // than one line.
                val files = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.FileControl && chcontrol.control.uid == controlid)
                        files.add(chcontrol)
                }

                if (files.isNotEmpty()) {

                    val controlLabel = labels.resolveText(
                        (files[0] as DapCell.FileControl).control.properties.label.value ?: "File Upload"
                    )

                    // The count is the number of file cells for this control. The label comes from
                    // the first one.
                    val count = files.size
                    summeryList.add(FormSummeryItem(controlLabel, labels.resolveText("count") + ": " + count))
                }

                val records = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.RepeaterRecordHeader && chcontrol.repeaterUid == controlid)
                        records.add(chcontrol)
                }

                if (records.isNotEmpty()) {
                    // Records are counted from RepeaterRecordHeader cells. A line is added only if
                    // a RepeaterHeader for the same section also exists.
                    val repeaterUid = (records[0] as DapCell.RepeaterRecordHeader).repeaterUid

                    val repeaters = ArrayList<DapCell>()
                    for (chcontrol in dapCells) {
                        if (chcontrol is DapCell.RepeaterHeader && chcontrol.section.uid == repeaterUid)
                            repeaters.add(chcontrol)
                    }

                    if (repeaters.isNotEmpty()) {
                        val controlLabe = labels.resolveText((repeaters[0] as DapCell.RepeaterHeader).section.name)

                        val count = records.size
                        summeryList.add(FormSummeryItem(controlLabe, labels.resolveText("count") + ": " + count))
                    }
                }

                val actionItems = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.MultipleActionItemHeader && chcontrol.control.uid == controlid)
                        actionItems.add(chcontrol)
                }

                if (actionItems.isNotEmpty()) {
                    val header = actionItems[0] as DapCell.MultipleActionItemHeader

                    val controlLabel = labels.resolveText(header.control.properties.label.value ?: "Action Item")

                    // This count comes from the action item repository, using the first header's
                    // record and control uid, not from the number of cells.
                    val count = CalendarActionItemRepository.getInstance()
                        .getActionItemCount(header.recordUid, header.controlUid).toInt()

                    // An empty resolved label suppresses the line.
                    if (controlLabel != "")
                        summeryList.add(FormSummeryItem(controlLabel, labels.resolveText("count") + ": " + count))
                }

                val documents = ArrayList<DapCell>()
                for (chcontrol in dapCells) {
                    if (chcontrol is DapCell.RelatedDocumentCard && chcontrol.controlUid == controlid)
                        documents.add(chcontrol)
                }

                // A line needs at least one card and a matching header. A header with no cards
                // adds nothing.
                if (documents.isNotEmpty()) {
                    val documentHeaders = ArrayList<DapCell>()
                    for (chcontrol in dapCells) {
                        if (chcontrol is DapCell.RelatedDocumentsHeader && chcontrol.controlUid == controlid)
                            documentHeaders.add(chcontrol)
                    }

                    if (documentHeaders.isNotEmpty()) {
                        val controlLabel = labels.resolveText(
                            (documentHeaders[0] as DapCell.RelatedDocumentsHeader).controlLabel
                        )

                        val count = documents.size
                        if (controlLabel != "")
                            summeryList.add(FormSummeryItem(controlLabel, labels.resolveText("count") + ": " + count))
                    }
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return summeryList
    }

    /**
     * getParentSection
     * Method to find the section that is, or contains, the given control
     * @param controlUid  uid of a section or control
     * @returns  the matching section, or null when none is found
     */
    fun getParentSection(controlUid: String): DapSection? {
        /**
         * A section matching the uid is returned before its own controls are checked. Only each
         * section's direct controls are searched, and the first match in section order wins.
         */
        content?.sections?.forEach { section ->
            if (section.uid == controlUid) {
                return section
            }
            section.controls.forEach { control ->
                if (control.uid == controlUid) {
                    return section
                }
            }
        }
        return null
    }

    /**
     * getRelatedDocumentDisplayColumns
     * Method to get related document Columns to Display
     * @param cell  Related Documents header cell
     * @returns  values of the linked form display columns property, or an empty list
     */
    fun getRelatedDocumentDisplayColumns(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> {
        var value = arrayListOf<String>()
        val control = getControl(cell.controlUid)
        // A section, an unknown uid or a missing property all give an empty list.
        if (control is DapControl) {
            value = control.properties.linkedFormDisplayColumns?.value ?: arrayListOf()
        }
        return value
    }

    /**
     * getRelatedDocumentFormUid
     * Method to get related document linked form uids
     * @param cell  Related Documents header cell
     * @returns  values of linkedform properties
     */
    fun getRelatedDocumentFormUid(cell: DapCell.RelatedDocumentsHeader): String {
        var value = ""
        val control = getControl(cell.controlUid)
        if (control is DapControl) {
            // An empty string is returned when the uid does not resolve to a control or it has no
            // linkedForm value.
            value = control.properties.linkedForm?.value ?: ""
        }
        return value
    }

    /**
     * getRelatedDocumentSearchColumns
     * Method to get related form search columns
     * @param cell  Related Documents header cell
     * @returns  values of searchcolumns properties
     */
    fun getRelatedDocumentSearchColumns(cell: DapCell.RelatedDocumentsHeader): ArrayList<String> {
        var data = arrayListOf<String>()
        val control = getControl(cell.controlUid)
        if (control is DapControl) {
            data = control.properties.searchColumns?.value ?: arrayListOf()
        }
        return data
    }

    /**
     * getStrikeOutText
     * Method to get strike out text
     * @returns defaultValue wrapped in strike-through markup when the store check fails and
     * the value is not empty, otherwise defaultValue itself
     */
    suspend fun getStrikeOutText(store: FormStore, pageStart: Int, strUid:String, parametersData: String, searchColumns: String, isOfflineEdit: Boolean, defaultValue: String): String {
        val result = if (isOfflineEdit) {
            store.getFormsByPageStart(pageStart, parametersData, searchColumns)
        } else {
            store.getFormViewByKeys(strUid, parametersData, searchColumns)
        }
        // Strike-through markup is added only when the store lookup returns false and defaultValue
        // is not empty, so an empty value is returned unchanged either way.
        return if (!result && defaultValue != "") {
            "<strike><font color='#757575'>${defaultValue}</font></strike>"
        } else {
            defaultValue
        }
    }

    /**
     * getUnmaskStatus
     * Method to get unmasked details
     * @param changedCell control cell whose uid and position are looked up
     * @returns whether modifiedFilesForControls holds the cell
     */
    fun getUnmaskStatus(changedCell: DapCell.Control): Boolean? {
        // Although the return type is nullable, this always returns true or false.
        var status = false
        try {
            // The key joins uid and position with no separator, e.g. uid "c1" at position 3 gives
            // "c13", and it must match the format written by the setters below.
            status   =  modifiedFilesForControls.contains("${changedCell.control.uid}${changedCell.position}");
        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
        return status
    }

    /**
     * getUnmaskStatusFileUpload
     * Method to get FileUploadValue
     * @param item file control cell whose uid and position are looked up
     * @returns whether modifiedFilesForControls holds the cell
     */

    fun getUnmaskStatusFileUpload(item: DapCell.FileControl): Boolean? {
        var status = false
        try {
            status   =  modifiedFilesForControls.contains("${item.control.uid}${item.position}");
        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
        return status
    }

    /**
     * hashCode
     * Method to get hashcode
     * @returns hashcode value
     */
    override fun hashCode(): Int {
        // The hash depends on data, afterSave and isDuplicateCheck, which are all reassignable, so
        // it changes when any of them is reassigned.
        var result = content.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + afterSave.hashCode()
        result = 31 * result + isDuplicateCheck.hashCode()
        return result
    }

    fun isRepeaterHeaderCollapsed(repeaterSection: DapSection):Boolean = collapsedSections.contains(repeaterSection.uid)

    fun isRepeaterRecordCollapsed(repeaterSection: DapSection,recordIndex:Int):Boolean {
        // A repeater with no collapsed records reports every record as expanded.
        return collapsedRepeaterRecords[repeaterSection.uid]?.contains(recordIndex) ?: false
    }

    /**
     * removeDeletedRepeaterRecords
     * Method to remove deleted repeater records
     * @param forOutbox not used by this method
     * @returns list of the form's control values without deleted repeater records
     */

    fun removeDeletedRepeaterRecords(forOutbox:Boolean):Any{
        val values = arrayListOf<DapControlValue>()
        try {
            data?.values?.forEach {value ->
                if(value.valueDataType == "Repeater"){
                    // A repeater entry whose value is null is left out of the result entirely.
                    if(value.value != null){
                        // repeaterData is the same list that value.value holds, so removeIf also
                        // removes the deleted records from data itself, not just from the returned
                        // list.
                        val repeaterData = value.value as ArrayList<DapRepeaterValue>
                        repeaterData.removeIf { it.action == "Delete"  }
                        // Clearing each action marker means a later call keeps these records
                        // instead of treating them as pending deletes.
                        repeaterData.forEach { it.action = "" }
                        value.value = repeaterData
                        values.add(value)
                    }
                } else values.add(value)
            }
        }
        catch(exception:Exception){
        }
        // If anything throws, the records collected so far are returned as a partial list.
        return values
    }

    /**
     * removeExcessValues
     * Method to remove excess values
     * @returns value of dapformdata
     */
    fun removeExcessValues(): DapFormData? {
            // This reassigns data.values in place, whereas removeExcessValuesForOutbox leaves
            // data.values unassigned and returns a copy.
            data?.values =  removeExcessDataValues(data?.values ?: arrayListOf(),false,false,false,false)
        return data
    }

    /**
     * removeExcessValuesForOutbox
     * Method to remove excess values
     * @param localControlUids control values passed on to the cleanup
     * @returns a copy of the form data with the cleaned values, or null when there is no data
     */

    fun removeExcessValuesForOutbox(localControlUids: ArrayList<DapControlValue>?):DapFormData?{
        var outboxData: DapFormData? = null
        // With no data there is nothing to copy, so null is returned.
        if (data != null) {
            val values =  removeExcessDataValues(data?.values ?: arrayListOf(),false,true,false,true, localControlUids ?: arrayListOf())
            outboxData = data?.copy(values = values)
        }
        return outboxData
    }

    /**
     * removeExcessValuesForSave
     * Method to remove excess values for save
     * @returns value of dapformdata
     */

    fun removeExcessValuesForSave():DapFormData?{
            data?.values =  removeExcessDataValues(data?.values ?: arrayListOf(),false,false,true)
        return data
    }

    /**
     * setCollapsedRepeaterHeader
     * Method to set collapsed value for repeater header
     * @returns boolean for repeater uid
     */
    fun setCollapsedRepeaterHeader(repeaterUid:String, value:Boolean):Boolean{
        val repeater = getControl(repeaterUid)
        if(repeater != null && repeater is DapSection){
            // Sections that are not repeaters, and uids that resolve to a control or to nothing,
            // are rejected and return false.
            if(repeater.dataType != "Repeater") return false
            if(value) {
                collapsedSections.add(repeaterUid)
            } else{
                collapsedSections.remove(repeaterUid)
            }
           return true
        }
        return false
    }

    /**
     * setCollapsedRepeaterRecord
     * Method to set collapsed values for repeater
     * @returns boolean for repeateruid
     */
    fun setCollapsedRepeaterRecord(repeaterUid:String,recordIndex:Int,value:Boolean):Boolean{
        val repeater = getControl(repeaterUid)
        if(repeater != null && repeater is DapSection){
            if(repeater.dataType != "Repeater") return false
            // The set for a repeater is created on the first collapse. Expanding a record never
            // creates an entry.
            val existingRecords: MutableSet<Int>? = collapsedRepeaterRecords[repeaterUid]
            if(value) {
                if(existingRecords!=null){
                    existingRecords.add(recordIndex)
                } else{
                    collapsedRepeaterRecords[repeaterUid] = mutableSetOf(recordIndex)
                }
            }else{
                if(existingRecords!=null){
                    existingRecords.remove(recordIndex)
                }
            }
            return true
        }
        return false
    }

    /**
     * setDapControlValue
     * Method to set control values
     * Replaces the value of the given control, or appends it when the control has no value yet
     */

    fun setDapControlValue(controlUid: String, controlValue: DapControlValue) {
        try {
            var updated = false
            // Every entry with a matching uid is replaced, not just the first. If data or values
            // is null, the cast fails, the exception is only printed, and data keeps its old
            // values.
            val controlValues = data?.values?.map { value ->
                if (value?.controlUid == controlUid) {
                    updated = true
                    controlValue
                } else {
                    value
                }
            } as ArrayList<DapControlValue>

            // A control with no existing entry is appended at the end.
            if(!updated) controlValues.add(controlValue)
            data?.values = controlValues
        }catch (exception: Exception){
            exception.printStackTrace()
        }
    }

    /**
     * setDapControlValueForFileUpload
     * Method to mark a file upload control as modified
     * @param changedCell file control cell whose uid and position are stored
     */

    fun setDapControlValueForFileUpload(changedCell: DapCell.FileControl) {
        try {
            modifiedFilesForControls.add("${changedCell.control.uid}${changedCell.position}")

        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * setDapControlValueInRepeater
     * Method to set control value in a repeater record
     * Replaces the control's value in the given record and stores the updated repeater value
     */

    fun setDapControlValueInRepeater(controlUid: String, controlValue: DapControlValue,oldAsArray:ArrayList<DapRepeaterValue>,repeaterRecordIndex:Int?,repeaterUid: String){
        // A null record index leaves the repeater unchanged.
        if(repeaterRecordIndex == null){
            return
        }

        // The index is not range-checked, so an index outside oldAsArray throws to the caller.
        val dapRepeaterValue = oldAsArray[repeaterRecordIndex]

        val controlValues = dapRepeaterValue.values?.map { value->
            if(value.controlUid == controlUid) {
                controlValue
            } else {
                value
            }
        }as ArrayList<DapControlValue>

        // The updated repeater is built from the currently stored value, not from oldAsArray.
        // oldAsArray only supplies the record's existing control values.
        val repeaterControlValue =  getDapControlValue(repeaterUid)
        val repeaterValue = anyAsRepeaterValue(repeaterControlValue.value)
        repeaterValue[repeaterRecordIndex].values = controlValues
        repeaterControlValue.value = repeaterValue

        // Writing through setDapControlValue replaces the stored repeater value, or appends it if
        // none exists yet.
        setDapControlValue(repeaterUid,repeaterControlValue)

    }

    /**
     * setMaskingUpdateControlValue
     * Method to mark a masked control as modified
     * @param changedCell control cell whose uid and position are stored
     */

    fun setMaskingUpdateControlValue(changedCell: DapCell.Control) {
        try {
            modifiedFilesForControls.add("${changedCell.control.uid}${changedCell.position}");

        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * setPopulateControlInformation
     * Method to set populate control values
     * @param changedCell control cell whose uid and position are stored as auto populated
     */
    fun setPopulateControlInformation(changedCell: DapCell.Control) {
        try {
            autoPopulateControls.add("${changedCell.control.uid}${changedCell.position}")

        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * setUpdatedInfoToSystemGeneratedSection
     * Method to set updated info to system generated section
     * Writes the updating user and the update date into their system generated controls
     */

    fun setUpdatedInfoToSystemGeneratedSection(data:Int, date:Date){
            // The updated-by and updated-date controls are handled independently, so either one
            // can be written while the other is skipped when its uid is missing or is not a
            // control.
            val userInfoCntrUid:String? = getSystemGeneratedControlUid("UpdatedByControlUid")
            if(userInfoCntrUid != null){
                val control = getControl(userInfoCntrUid)
                if(control!= null && control is DapControl){
                    val getText = LazilyParsedNumber(data.toString())
                    val controlValue =  DapControlValue(control.uid,getText,control.dataType)
                    setDapControlValue(control.uid,controlValue)
                }
            }
            val dateCntUid:String? = getSystemGeneratedControlUid("UpdatedDateControlUid")
            if(dateCntUid != null){
                val control = getControl(dateCntUid)
                if(control!= null && control is DapControl){
                    val controlValue = DapControlValue(control.uid,date,control.dataType)
                    setDapControlValue(control.uid,controlValue)
                }
            }
    }

    /**
     * Evaluates the formula [expStr] and stores the result in [control]; for repeater
     * sections the result goes to the row at [rowIndex].
     */
    fun setupValueBasedonFormula(
        expStr: String,
        control: DapControl,
        dapSection: DapSection,
        rowIndex: Int?
    ) {
        var expression = expStr
        var repeaterFlag = false
        var repeaterRowIndex = 0
        // A null rowIndex means the control is not in a repeater. Row 0 is then passed on with
        // repeaterFlag false.
        if (rowIndex != null) {
            repeaterFlag = true
            repeaterRowIndex = rowIndex
        }
        // removePrefix drops only one leading space, and any further ones stay.
        if (expression.startsWith(" ")) {
            expression = expression.removePrefix(" ")
        }
        val expressionString = expression
        val iOccurrence = findOccurencesofIdentifierintheExpressionexp(expressionString, "@@")
        // Zero or one "@@" is handled inline as a single expression. More go to
        // getExpressionfromControlValuesforComplexExpression at the end.
        if (iOccurrence == 0 || iOccurrence == 1) {
            // expression containing a single statement
            var resultata = AppUtils.stripParentheses(expressionString)
            if (resultata.contains("##") || resultata.contains("@@")) {
                content?.sections?.forEach { childsection ->
                    childsection.controls.forEach { childcontrol ->
                        if (resultata.contains(childcontrol.uid)) {
                            // Repeater values come from the row at repeaterRowIndex. That row must
                            // exist and hold a DapRepeaterValue whenever the repeater has rows. An
                            // empty repeater yields no value.
                            val childcontrolValue = if (childsection.dataType == "Repeater") {
                                val list = anyAsRepeaterValue(getDapControlValue(childsection.uid).value)
                                if (list.size > 0){
                                    val repeater = list.get(repeaterRowIndex) as DapRepeaterValue
                                    repeater.values?.let {
                                        getDapControlValueFromRepeaterRecord(childcontrol.uid, it)
                                    }
                                } else{
                                    null
                                }
                            } else {
                                getDapControlValue(childcontrol.uid)
                            }
                            // A missing value becomes the text "null" here, not "", so it is
                            // substituted like any other value. Only a value whose text is empty
                            // takes the else branch.
                            val childValue = childcontrolValue?.value.toString()
                            if (childValue != "") {
                                resultata = resultata.replace("##" + childcontrol.uid, childValue)
                                // Once no placeholder is left, the value stored is childValue, the
                                // value of the last control substituted, not the substituted
                                // expression. For "##A" with A = 5, the target receives 5 after
                                // checkRoundOffValue.
                                if (!resultata.contains("##") && !resultata.contains("@@")) {

                                    if (dapSection.dataType == "Section") {
                                        if (control.properties.inputType.value.toString() == "Default") {
                                            if (!savedRecord) {
                                                setupValuesBaseonResultfortheControl(
                                                    checkRoundOffValue(
                                                        childValue,
                                                        control
                                                    ), control, childcontrol
                                                )
                                            }
                                        } else {
                                            setupValuesBaseonResultfortheControl(
                                                checkRoundOffValue(childValue, control),
                                                control,
                                                childcontrol
                                            )
                                        }
                                    } else if (dapSection.dataType == "Repeater") {
                                        setFormulaValuesforRepeaterControls(
                                            dapSection,
                                            control,
                                            childValue,
                                            savedRecord,
                                            repeaterRowIndex,
                                            repeaterFlag
                                        )
                                    }


                                }
                                Logger.debug("Exp Version : $resultata")
                            } else {
                                // An empty value is stored as "" without round-off. "Default"
                                // controls in plain sections are skipped when savedRecord is true.
                                if (control.properties.inputType.value.toString() == "Default") {
                                    if (dapSection.dataType == "Section") {
                                        if (!savedRecord) {
                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(control.uid, childValue, control.dataType)
                                            )
                                        }
                                    } else {
                                        setFormulaValuesforRepeaterControls(
                                            dapSection,
                                            control,
                                            childValue,
                                            savedRecord,
                                            repeaterRowIndex,
                                            repeaterFlag
                                        )
                                    }
                                } else {
                                    if (dapSection.dataType == "Section") {
                                        setDapControlValue(
                                            control.uid,
                                            DapControlValue(control.uid, childValue, control.dataType)
                                        )
                                    } else {
                                        setFormulaValuesforRepeaterControls(
                                            dapSection,
                                            control,
                                            childValue,
                                            savedRecord,
                                            repeaterRowIndex,
                                            repeaterFlag
                                        )
                                    }
                                }
                            }

                        }
                    }

                }
                if (resultata.contains("@@Eval")) {


                    // This count shadows the outer one and counts the "##" placeholders still left
                    // after the first substitution pass.
                    val iOccurrence =
                        findOccurencesofIdentifierintheExpressionexp(resultata, "##")
                    if (iOccurrence >= 0) {
                        var evalResult = ""
                        // The loop runs that count plus one times, repeating substitution and
                        // evaluation on each pass. resultata keeps its replacements between
                        // passes. evalResult is declared outside the loop, so a pass that cannot
                        // evaluate stores the previous pass's result again, or "" on the first
                        // pass.
                        for (i in 0..iOccurrence) {
                            content?.sections?.forEach { childsection ->
                                childsection.controls.forEach { childcontrol ->
                                    if (resultata.contains(childcontrol.uid)) {
                                        val valuesss =
                                            if (dapSection.dataType == "Repeater") {
                                                // Unlike the first pass, the choice here follows the
                                                // target's section type (dapSection), while the row
                                                // list is still read from childsection.
                                                val list = anyAsRepeaterValue(
                                                    getDapControlValue(childsection.uid).value
                                                )
                                                if (list.size > 0){
                                                    val repeater = list.get(repeaterRowIndex) as DapRepeaterValue
                                                    repeater.values?.let {
                                                        getDapControlValueFromRepeaterRecord(childcontrol.uid, it)
                                                    }
                                                }else{
                                                    null
                                                }
                                            } else {
                                                getDapControlValue(childcontrol.uid)
                                            }


                                        val childValue = valuesss?.value.toString()
                                        // An empty input, or one holding its own "@@Eval" text,
                                        // clears the target directly, whatever its section type or
                                        // savedRecord. Its placeholder stays in the expression, so
                                        // the evaluation below is skipped on this pass.
                                        if (childValue != "" && !childValue.contains("@@Eval")) {

                                            resultata = resultata.replace("##" + childcontrol.uid, childValue)
                                            Logger.debug("Exp Version : $resultata")
                                        } else {

                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(control.uid, "", control.dataType)
                                            )
                                        }
                                    }
                                }

                            }

                            try {
                                resultata = resultata.replace("@@Eval", "")
                                resultata = resultata.replace(" ", "")
                                // Evaluation runs only when no "#", "@" or "null" text remains, so
                                // an unresolved or missing input leaves evalResult unchanged
                                // rather than failing. Parentheses are dropped only after this
                                // check. For example, after substitution "@@Eval(2 + 3)" becomes
                                // "(2+3)", then "2+3", which evaluates to 5.
                                if (!resultata.contains("#") && !resultata.contains("@") && !resultata.contains("null")) {
                                    resultata = resultata.replace("(", "")
                                    resultata = resultata.replace(")", "")
                                    val decimal: BigDecimal = Expression(resultata).eval()

                                    evalResult = removeZerosAfterDecimal(decimal.toDouble()).toString()

                                }

                                // In plain sections only "Default" and "Fx" input types are
                                // written. Numeric targets are rounded and wrapped in TextValue,
                                // others get the raw text.
                                if (dapSection.dataType == "Section") {
                                    if (control.properties.inputType.value.toString() == "Default") {
                                        if (!savedRecord) {
                                            if (control.controlType == "Numeric") {
                                                setDapControlValue(
                                                    control.uid,
                                                    DapControlValue(
                                                        control.uid,
                                                        TextValue(checkRoundOffValue(evalResult, control)),
                                                        control.dataType
                                                    )
                                                )
                                            } else {
                                                setDapControlValue(
                                                    control.uid,
                                                    DapControlValue(
                                                        control.uid,
                                                        evalResult,
                                                        control.dataType
                                                    )
                                                )
                                            }

                                        }
                                    } else if (control.properties.inputType.value.toString() == "Fx") {
                                        if (control.controlType == "Numeric") {
                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(
                                                    control.uid,
                                                    TextValue(checkRoundOffValue(evalResult, control)),
                                                    control.dataType
                                                )
                                            )
                                        } else {
                                            setDapControlValue(
                                                control.uid,
                                                DapControlValue(
                                                    control.uid,
                                                    evalResult,
                                                    control.dataType
                                                )
                                            )
                                        }
                                    }
                                } else if (dapSection.dataType == "Repeater") {
                                    setFormulaValuesforRepeaterControls(
                                        dapSection,
                                        control,
                                        evalResult,
                                        savedRecord,
                                        repeaterRowIndex,
                                        repeaterFlag
                                    )
                                }

                            } catch (exc: Exception) {
                                // A failure in evaluation or storing is printed, and the next pass
                                // still runs.
                                exc.printStackTrace()
                            }

                            Logger.debug("Result  : $evalResult")

                        }
                    }
                } else if (resultata.contains("@@Avg") || resultata.contains("@@Max") || resultata.contains("@@Min") || resultata.contains(
                        "@@Sum"
                    )
                ) {

                    // Identifiers are resolved only when "##" placeholders remain. An expression
                    // of literals alone goes straight to computeAggregate.
                    val resultString =
                        if (findOccurencesofIdentifierintheExpressionexp(
                                resultata,
                                "##"
                            ) > 0
                        ) sliceceandSetExpressionforFormula(
                            resultata,
                            content,
                            dapSection,
                            repeaterRowIndex
                        ) else resultata
                    val res = AggregateFunctions.calculate(resultString)
                    if (dapSection.dataType == "Section") {
                        if (control.properties.inputType.value.toString() == "Default") {
                            if (!savedRecord) {
                                if (control.controlType == "Numeric") {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, TextValue(checkRoundOffValue(res, control)), control.dataType)
                                    )
                                } else {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, res, control.dataType)
                                    )
                                }
                            }
                        } else if (control.properties.inputType.value.toString() == "Fx") {
                            if (control.controlType == "Numeric") {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, TextValue(checkRoundOffValue(res, control)), control.dataType)
                                )
                            } else {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, res, control.dataType)
                                )
                            }
                        }
                    } else if (dapSection.dataType == "Repeater") {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            res,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }

                } else if (resultata.contains("@@DateDiff") || control.properties.defaultValue.value.toString()
                        .startsWith("@@TimeDiff")
                ) {
                    // This branch is also taken when the control's default value starts with
                    // "@@TimeDiff", even if the expression does not name it. data must be non-null
                    // here, or !! throws.
                    val values = getDatedifferenceValuesBasedOnControls(
                        resultata,
                        content,
                        dapSection,
                        data!!.values
                    )

                    if (dapSection.dataType == "Section") {
                        // Unlike the other branches, inputType.value is asserted non-null here, so
                        // a null input type throws instead of counting as not "Default".
                        if (control.properties.inputType.value!!.equals("Default")) {
                            if (!savedRecord) {
                                setDapControlValue(control.uid, DapControlValue(control.uid, values.toString(), control.dataType))
                            }
                        } else {
                            setDapControlValue(
                                control.uid,
                                DapControlValue(control.uid, values.toString(), control.dataType)
                            )
                        }


                    } else if (dapSection.dataType == "Repeater") {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            values,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }



                } else if (resultata.contains("@@DateAdd")) {
                    val values = getDatedifferenceValuesBasedOnControls(
                        resultata,
                        content,
                        dapSection,
                        data!!.values
                    )

                    if (values != "") {
                        val sdf: DateFormat = DateFormat.getDateInstance(
                            DateFormat.MEDIUM,
                            LanguageManager.getInstance().getLocale()
                        )
                        // The result must be in the app locale's MEDIUM date format. Any other
                        // text makes parse throw, and that is not caught here. TextBox targets get
                        // the text, other control types the parsed Date.
                        val dateObject: Date = sdf.parse(values.toString())
                        if (dapSection.dataType == "Section") {
                            if (control.properties.inputType.value.toString() == "Default") {
                                if (!savedRecord) {
                                    if (control.controlType == "TextBox") {
                                        setDapControlValue(
                                            control.uid,
                                            DapControlValue(control.uid, values, control.dataType)
                                        )
                                    } else {
                                        setDapControlValue(
                                            control.uid,
                                            DapControlValue(control.uid, dateObject, control.dataType)
                                        )
                                    }
                                }
                            } else {
                                if (control.controlType == "TextBox") {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, values, control.dataType)
                                    )
                                } else {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, dateObject, control.dataType)
                                    )
                                }
                            }
                        } else if (dapSection.dataType == "Repeater") {
                            if (control.controlType == "TextBox") {
                                setFormulaValuesforRepeaterControls(
                                    dapSection,
                                    control,
                                    values,
                                    savedRecord,
                                    repeaterRowIndex,
                                    repeaterFlag
                                )
                            } else {
                                setFormulaValuesforRepeaterControls(
                                    dapSection,
                                    control,
                                    dateObject,
                                    savedRecord,
                                    repeaterRowIndex,
                                    repeaterFlag
                                )
                            }
                        }


                    } else {

                        // An empty result is stored as "" directly, whatever the section type or
                        // savedRecord.
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, values, control.dataType)
                        )
                    }

                } else if (resultata.contains("@@TimeAdd")) {
                    val values = getDatedifferenceValuesBasedOnControls(
                        resultata,
                        content,
                        dapSection,
                        data!!.values
                    )
                    if (values != "") {

                        var timeStr: Any = TextValue(values.toString())
                        if (control.controlType == "TextBox") {
                            // TextBox targets read the result as whole seconds and format it with
                            // TimeValue. Non-integer text makes toInt throw. Other control types
                            // store the TextValue unchanged.
                            val seconds =  timeStr.toString().toInt()
                            timeStr = TimeValue(seconds).format()
                        }




                        if (dapSection.dataType == "Section") {
                            if (control.properties.inputType.value.toString() == "Default") {
                                if (!savedRecord) {
                                    setDapControlValue(
                                        control.uid,
                                        DapControlValue(control.uid, timeStr, control.dataType)
                                    )
                                }
                            } else {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, timeStr, control.dataType)
                                )
                            }


                        } else if (dapSection.dataType == "Repeater") {
                            setFormulaValuesforRepeaterControls(
                                dapSection,
                                control,
                                timeStr,
                                savedRecord,
                                repeaterRowIndex,
                                repeaterFlag
                            )
                        }


                    } else {
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, "", control.dataType)
                        )
                    }
                } else if (resultata.contains("@@DayOfTheWeek") || resultata.contains("@@DayOfTheMonth") || resultata.contains("@@DayOfTheYear") || resultata.contains(
                        "@@Year"
                    ) || resultata.contains("@@Month") || resultata.contains("@@WeekOfTheYear")
                ) {
                    // Only the text between the first "(" and the first ")" is taken as the
                    // control uid, with "##" stripped. For example, "@@Year(##abc)" looks up
                    // "abc". It is replaced only when that value is a Date, using Date.toString.
                    // Because this test comes first, "@@CurrentDate" and "@@CreatedDate" are not
                    // expanded when any "#" is present.
                    if (resultata.contains("#")) {
                        val index = resultata.indexOf("(", 0)
                        val lastIndex = resultata.indexOf(")", 0)
                        val replacingExpression =
                            resultata.substring(index + 1, lastIndex)
                        val replacingControl = replacingExpression.replace("##", "").replace("(", "").replace(")", "")
                        val replacingControlValue = getDapControlValue(replacingControl)
                        if (replacingControlValue.value is Date) {
                            resultata = resultata.replace(replacingExpression, "${replacingControlValue.value}")

                        }

                    } else if (resultata.contains("@@CurrentDate")) {
                        val res = Date().startOfDay()
                        resultata = resultata.replace("@@CurrentDate", res.toString())



                    }else if (resultata.contains("@@CreatedDate")) {
                        // A null createdDate is inserted as the text "null".
                        resultata =  resultata.replace("@@CreatedDate", "${data?.createdDate}")

                    }
                    val res = AppUtils.resolveDateTag(resultata)


                    if (dapSection.dataType == "Section") {
                        if (control.properties.inputType.value.toString() == "Default") {
                            if (!savedRecord) {
                                setDapControlValue(
                                    control.uid,
                                    DapControlValue(control.uid, res, control.dataType)
                                )
                            }
                        } else {
                            setDapControlValue(
                                control.uid,
                                DapControlValue(control.uid, res, control.dataType)
                            )
                        }


                    } else if (dapSection.dataType == "Repeater") {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            res!!,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }
                }
            } else if (control.controlType == "Numeric" || control.controlType == "TextBox") {
                if (dapSection.dataType != "Repeater") {
                    // The prefix test also matches longer tags such as "@@DateAdd" and
                    // "@@DateDiff".
                    if (control.properties.defaultValue.value.toString()
                            .startsWith("@@Date") && !resultata.isNullOrEmpty()
                    ) {

                        setDapControlValue(
                            control.uid,
                            DapControlValue(
                                control.uid,
                                FormulaHelpers.parseDateString(resultata),
                                control.dataType
                            )
                        )


                    } else if (control.properties.defaultValue.value.toString()
                            .startsWith("@@Time") && !resultata.isNullOrEmpty()
                    ) {
                        // The literal must be a whole number of seconds. Other text makes toInt
                        // throw.
                        val seconds = resultata.toInt()
                        val timeStr = TimeValue(seconds).format()

                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, timeStr, control.dataType)
                        )
                    } else {


                        setDapControlValue(
                            control.uid,
                            DapControlValue(
                                control.uid,
                                checkRoundOffValue(resultata, control),
                                control.dataType
                            )
                        )
                    }
                } else {

                    setFormulaValuesforRepeaterControls(
                        dapSection,
                        control,
                        resultata,
                        savedRecord,
                        repeaterRowIndex,
                        repeaterFlag
                    )
                }

            } else if (control.controlType == "Date") {
                if (!resultata.isNullOrEmpty() && !resultata.contains("null")) {
                    val date: String = AppUtils.convertGMTDatetoDefaultDate(resultata.toString())
                    val sdf: DateFormat = DateFormat.getDateInstance(
                        DateFormat.MEDIUM,
                        LanguageManager.getInstance().getLocale()
                    )
                    // The text is converted from GMT and then read in the app locale's MEDIUM
                    // format, and parse throws on a mismatch. Plain sections store the start of
                    // that day, repeaters the parsed Date as is.
                    val dateObject = sdf.parse(date)

                    if (dapSection.dataType != "Repeater") {
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, dateObject!!.startOfDay(), control.dataType)
                        )
                    } else {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            dateObject!!,
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }
                }
            } else if (control.controlType == "Time") {
                // Empty text, or text containing "null", leaves the target untouched.
                if (!resultata.isNullOrEmpty() && !resultata.contains("null")) {
                    if (dapSection.dataType != "Repeater") {
                        setDapControlValue(
                            control.uid,
                            DapControlValue(control.uid, TextValue(resultata), control.dataType)
                        )
                    } else {
                        setFormulaValuesforRepeaterControls(
                            dapSection,
                            control,
                            TextValue(resultata),
                            savedRecord,
                            repeaterRowIndex,
                            repeaterFlag
                        )
                    }
                }
            }
        } else {
            // content must be non-null here, or !! throws.
            getExpressionfromControlValuesforComplexExpression(
                expressionString,
                "onControlEventFired",
                control,
                content!!,
                ArrayList<Any>(),
                "",
                dapSection,
                repeaterRowIndex
            )
        }
        // Runs after every path, including those that stored nothing.
        checkifvaluechangedControlhasExp(control, repeaterRowIndex)

    }

    /**
     * Prints only the four constructor properties. The patterns, the property overrides and the
     * last errors are left out.
     */
    override fun toString(): String =
        "FormDataWithContent(content=$content, data=$data, afterSave=$afterSave, isDuplicateCheck=$isDuplicateCheck)"

    /**
     * Returns one error per failed rule, and an empty list when everything passes. Each error
     * names a control uid (or a section uid for Files). Errors from repeater records also carry
     * the section uid and record index.
     */
    fun validate(): ArrayList<ValidationError> {
        // The same list instance is cleared and refilled on every call and is also what gets
        // returned, so a list a caller kept from an earlier call is emptied and overwritten by the
        // next validate().
        validationErrors.clear()
        // If content or its sections are null, nothing is checked and the returned list is empty.
        content?.sections?.forEach { section ->
            if (getIndividualProperties(section.uid).visible) {
                // Repeater sections take the else branch, which checks each record on its own.
                if (!(section.dataType == "Repeater")) {

                    section.controls.forEach { control ->
                        val controlProperties = getIndividualProperties(control.uid)

                        if (controlProperties.visible && controlProperties.required &&
                            control.controlType != "Label") {
                            // Toggle controls never report "This Field Is Required", even when
                            // required and visible. Label controls are left out one line above.
                            if (!(this.valueIsPresent(control)) && control.controlType != "Toggle") {
                                // For "Files" controls, the error is filed under the section uid
                                // instead of the control uid.
                                validationErrors.add(ValidationError(
                                    if(control.dataType  == "Files") section.uid else control.uid,
                                    null,
                                    null,
                                    labels.resolveText("This Field Is Required")
                                ))
                            }
                        }
                        // A missing minimumSelections counts as 0, which means there is no
                        // minimum.
                        val minimumSelectionsLength = control.properties.minimumSelections.value ?: 0
                        // Segmented min selection criteria
                        if (controlProperties.visible) {
                            // The when is used as a statement, so the "" in the else branch is
                            // thrown away.
                            when (control.dataType.toUpperCase()) {
                                "GUID" -> if (control.controlType == "Segmented" && !(controlProperties.required) && minimumSelectionsLength > 0 && !this.valueIsPresent(control)) {
                                        validationErrors.add(ValidationError(
                                            control.uid,
                                            null,
                                            null,
                                            labels.resolveText("This Field Is Required")
                                        ))
                                    }
                                else -> ""
                            }
                        }

                        if (controlProperties.visible) {
                            when (control.dataType.toUpperCase()) {
                                "STRING" -> {
                                    val dapControlValueString =
                                        this.getDapControlValue(control.uid).value as? String
                                    // The format is upper-cased before comparison, so "Email" and
                                    // "EMAIL" go to the same branch.
                                    val controlFormatString = control.properties.controlFormat.value?.toUpperCase()

                                    when (controlFormatString) {
                                        "EMAIL" -> {
                                            val dapControlValueEmail =
                                                this.getDapControlValue(control.uid).value as? String
                                            // A value that is not a String turns into null through
                                            // as?, so it skips the format check just like a blank
                                            // one. Only the required check covers empty values.
                                            if (!dapControlValueEmail.isNullOrBlank() && !emailPattern.matches(dapControlValueEmail)) {
                                                validationErrors.add(ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    labels.resolveText("Email address is incorrect data format.")
                                                ))
                                            }
                                        }

                                        "PHONENUMBER" -> {
                                            if (!dapControlValueString.isNullOrBlank() && !phonePattern.matches(dapControlValueString)) {
                                                validationErrors.add(ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    labels.resolveText("Phone number is incorrect data format.")
                                                ))
                                            }
                                        }

                                        "URL" -> {
                                            val dapControlValueUrl =
                                                this.getDapControlValue(control.uid).value as? String
                                            if (!dapControlValueUrl.isNullOrBlank() && !urlPattern.matches(dapControlValueUrl)) {
                                                validationErrors.add(ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    labels.resolveText("URL is incorrect data format.")
                                                ))
                                            }
                                        }

                                        else -> {}
                                    }
                                }
                                "DATETIME" -> {
                                    if(control.controlType == "Date") {
                                        // A null or "" result from
                                        // changeControlMinMaxValuesifApplicable means there is no
                                        // bound on that side.
                                        val minList = changeControlMinMaxValuesifApplicable(
                                            control,
                                            control.properties.minValue.value
                                        )
                                        val maxList = changeControlMinMaxValuesifApplicable(
                                            control,
                                            control.properties.maxValue.value
                                        )
                                        val value = this.getDapControlValue(control.uid).value
                                        // "" means no date has been set. A null value also gets
                                        // past this test, but then valueAsDate is null and both
                                        // bound checks are skipped.
                                        if (value != "") {
                                            try {
                                                // A value that is not a Date skips both bound
                                                // checks.
                                                val valueAsDate: Date? = value as? Date

                                                if (minList != null && minList != "") {
                                                    if (valueAsDate != null) {
                                                        val minAsDate = AppUtils.formatServerDate(minList.toString())
                                                        // The bound is formatted by
                                                        // AppUtils.formatServerDate, parsed again with the
                                                        // Date(String) constructor, and cut back to the
                                                        // start of its day. The control's value is not cut,
                                                        // so any time on the min day passes the min check.
                                                        if (Date(minAsDate.toString()).startOfDay().after(valueAsDate)
                                                        ) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    labels.resolveText("Value is less then") + " " + minAsDate
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                if (maxList != null && maxList != "") {
                                                    if (valueAsDate != null) {
                                                        val maxAsDate = AppUtils.formatServerDate(maxList.toString())
                                                        // The max bound is cut back to the start of its day
                                                        // in the same way and compared with the control's
                                                        // value as entered.
                                                        if (Date(maxAsDate.toString()).startOfDay().before(valueAsDate)
                                                        ) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    labels.resolveText("Value is greater then") + " " + maxAsDate
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                                "INTEGER", "CURRENCY", "PERCENTAGE", "DECIMAL" -> {
                                    // Every check for this control runs inside this try. Any
                                    // exception, such as a bound whose text is not a number,
                                    // silently ends the checks for this control. Errors already
                                    // added for it are kept.
                                    try {
                                        val minList = changeControlMinMaxValuesifApplicable(
                                            control, control.properties.minValue.value
                                        )
                                        val maxList = changeControlMinMaxValuesifApplicable(
                                            control, control.properties.maxValue.value
                                        )
                                        val value =
                                            this.getDapControlValue(control.uid).value
                                        // A null value also gets past both tests: null?.toString()
                                        // is null, not "Infinity", and null.toString() is "null",
                                        // which is not blank. After that, valueText is null, so
                                        // the bound checks are skipped and the else-if below is
                                        // false, and a null value adds no error here. Only the
                                        // exact text "Infinity" takes the else branch.
                                        if (value?.toString() != "Infinity") {
                                            if (value != "" && value.toString().trim() != "") {
                                                val valueText = value as? TextValue
                                                // Despite its name, this holds the control's own
                                                // value, not a bound. If doubleValue() throws
                                                // NumberFormatException, the value counts as 0.0, so
                                                // text that can't be parsed, checked against a min
                                                // of 5, is reported as "Value is less then 5".
                                                val maxValue: Double = try {
                                                    valueText?.toDouble() ?: 0.0
                                                } catch (nfe: NumberFormatException) {
                                                    0.0
                                                }
                                                if (minList != null && minList != "") {
                                                    if (valueText != null && minList.toString().toDouble() > maxValue
                                                    ) {
                                                        // Time controls get one message built from both the
                                                        // min and the max bound, not the plain "less then"
                                                        // text.
                                                        if (control.controlType == "Time") {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid, null, null,
                                                                    getValidatedMessageForTimeControl(
                                                                        minList,
                                                                        maxList!!
                                                                    )
                                                                )
                                                            )
                                                        } else {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid, null, null,
                                                                    labels.resolveText("Value is less then") + " " + minList
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                if (maxList != null && maxList != "") {
                                                    if (valueText != null && maxList.toString().toDouble() < maxValue
                                                    ) {
                                                        // The max side uses the same combined Time message.
                                                        if (control.controlType == "Time") {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    getValidatedMessageForTimeControl(
                                                                        minList!!,
                                                                        maxList
                                                                    )
                                                                )
                                                            )
                                                        } else {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    labels.resolveText("Value is greater then") + " " + maxList
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                // For all four numeric types, a value whose text
                                                // holds a '.' is reported as incorrect format. A
                                                // null valueText prints as "null", which has no '.',
                                                // and falls through to the else-if.
                                                if (valueText.toString().contains('.')) {
                                                    validationErrors.add(
                                                        ValidationError(
                                                            control.uid,
                                                            null,
                                                            null,
                                                            labels.resolveText("Incorrect data format.")
                                                        )
                                                    )
                                                } else if (value != null && value != "") {
                                                    val controlFormatInteger =
                                                        control.properties.controlFormat.value?.toUpperCase()
                                                    if (controlFormatInteger == "INTEGER") {
                                                        try {
                                                            val valueAsInt = value.toString().toDoubleOrNull()
                                                            // Logs the parsed value. The call has no effect on
                                                            // which errors are added.
                                                            timber.log.Timber.i("Integer value: %s", valueAsInt)
                                                            if (minList != null && minList != ""&&valueAsInt!=null) {
                                                                if (minList.toString().toDouble() > valueAsInt
                                                                ) {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid, null, null,
                                                                            labels.resolveText("Value is less then") + " " + minList
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                            if (maxList != null && maxList != ""&&valueAsInt!=null) {
                                                                if (maxList.toString().toDouble() < valueAsInt
                                                                ) {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            null,
                                                                            null,
                                                                            labels.resolveText("Value is greater then") + " " + maxList
                                                                        )
                                                                    )
                                                                }
                                                            }

                                                        } catch (nfe: NumberFormatException) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    null,
                                                                    null,
                                                                    labels.resolveText("Incorrect data format.")
                                                                )
                                                            )
                                                        }

                                                    }
                                                }
                                            }
                                        } else {
                                            // An infinite value is not an accepted number
                                            validationErrors.add(
                                                ValidationError(
                                                    control.uid,
                                                    null,
                                                    null,
                                                    labels.resolveText("Incorrect data format.")
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {

                                    }
                                }
                                "GUID" -> {
                                    // Only Segmented GUID controls have a minimum-selection rule.
                                    // A minimum of 0 turns the rule off.
                                    if (control.controlType == "Segmented") {
                                        val minimumSelections = control.properties.minimumSelections.value ?: 0
                                        val dapValue = this.getDapControlValue(control.uid)
                                        // A list value is compared by its size. For any other
                                        // value, only null or "" fails the minimum. With
                                        // minimumSelections 2, a list of one item is reported, but
                                        // a single value that is not a list is not.
                                        if (dapValue.value != null &&dapValue.value is ArrayList<*>) {
                                            val dapControlArry = dapValue.value as ArrayList<*>
                                            // Visibility here is read from the control's own
                                            // visible property, not from the override returned by
                                            // getIndividualProperties.
                                            if (control.properties.visible.value &&
                                                minimumSelections != 0 && dapControlArry.size < minimumSelections) {
                                                validationErrors.add(
                                                    ValidationError(
                                                        control.uid, null, null,
                                                        labels.resolveText("minimum Selection criteria not met.")
                                                    )
                                                )
                                            }
                                        }else {
                                            // Negative minimums are ignored here, as is a minimum
                                            // on a hidden control.
                                            if (minimumSelections > 0 && control.properties.visible.value) {
                                                if(dapValue.value == null || dapValue.value.toString() == ""){
                                                    validationErrors.add(
                                                        ValidationError(
                                                            control.uid, null, null,
                                                            labels.resolveText("minimum Selection criteria not met.")
                                                        )
                                                    )
                                                }

                                            }
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                } else {
                    // The section's stored value is turned into a sequence of records by
                    // anyAsRepeaterValue. The controls of each record are checked against that
                    // record's own values.
                    val dapControlValueToContinue = this.getDapControlValue(section.uid).value
                    val repeater = this.anyAsRepeaterValue(dapControlValueToContinue)
                    for ((index, value) in repeater.withIndex()) {
                        // Every record is cast to DapRepeaterValue outside any try. A record of
                        // any other type throws ClassCastException out of validate().
                        @Suppress("NAME_SHADOWING") val value = value as DapRepeaterValue
                        // Records marked "Delete" are skipped but still use up an index, so errors
                        // point at a record's position in the full list. For records [A, Delete,
                        // C], a problem in C is reported with index 2.
                        if (value.action != "Delete") {
                            section.controls.forEach { control ->
                                val controlProperties = getIndividualProperties(control.uid, section.uid, index)
                                if (controlProperties.visible && controlProperties.required) {

                                    // Presence is checked inside the current record's values, not
                                    // in the form-level data.
                                    if (!(this.valueIsPresentInRepeater(control, value.values ?: arrayListOf())) && control.controlType != "Toggle") {
                                        // Repeater errors carry the section uid and the record
                                        // index, so they can be shown on the right record.
                                        validationErrors.add(
                                            ValidationError(
                                                if(control.dataType  == "Files") section.uid else control.uid,
                                                section.uid,
                                                index,
                                                labels.resolveText("This Field Is Required")
                                            )
                                        )
                                    }
                                }
                                if (controlProperties.visible) {
                                    when (control.dataType.toUpperCase()) {
                                        "STRING" -> {
                                            // If the record has no entry for this control, the
                                            // safe call gives null, and the format checks are
                                            // skipped.
                                            val dapControlRecordValueString =
                                                this.getDapControlValueFromRepeaterRecord(
                                                    control.uid, value.values
                                                )?.value as? String
                                            val controlFormatRecordString =
                                                control.properties.controlFormat.value?.toUpperCase()

                                            when (controlFormatRecordString) {
                                                "EMAIL" -> {
                                                    if (!dapControlRecordValueString.isNullOrBlank() && !emailPattern.matches(dapControlRecordValueString)) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid,
                                                                section.uid,
                                                                index,
                                                                labels.resolveText("Email address is incorrect data format.")
                                                            )
                                                        )
                                                    }
                                                }

                                                "PHONENUMBER" -> {
                                                    if (!dapControlRecordValueString.isNullOrBlank() && !phonePattern.matches(dapControlRecordValueString)) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid,
                                                                section.uid,
                                                                index,
                                                                labels.resolveText("Phone number is incorrect data format.")
                                                            )
                                                        )
                                                    }
                                                }

                                                "URL" -> {
                                                    if (!dapControlRecordValueString.isNullOrBlank() && !urlPattern.matches(dapControlRecordValueString)) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid,
                                                                section.uid,
                                                                index,
                                                                labels.resolveText("URL is incorrect data format.")
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                        "DATETIME" -> {
                                          if(control.controlType =="Date") {
                                              val valueRecord =
                                                  this.getDapControlValueFromRepeaterRecord(
                                                      control.uid, value.values
                                                  )?.value
                                              val minListRepeater =
                                                  changeControlMinMaxValuesifApplicable(
                                                      control,
                                                      control.properties.minValue.value
                                                  )
                                              val maxListRepeater =
                                                  changeControlMinMaxValuesifApplicable(
                                                      control,
                                                      control.properties.maxValue.value
                                                  )


                                              // As at the top level, "" means no date set, and a
                                              // value that is null or not a Date skips both
                                              // bounds.
                                              if (valueRecord != "") {
                                                  val valueAsDateForRepeater: Date? =
                                                      valueRecord as? Date
                                                  // Failures while parsing a bound are dropped without
                                                  // any output, and this record's control gets no date
                                                  // error.
                                                  try {
                                                      if (minListRepeater != null && minListRepeater != "") {
                                                          if (valueAsDateForRepeater != null) {
                                                              val minAsDate =
                                                                  AppUtils.formatServerDate(
                                                                      minListRepeater.toString()
                                                                  )
                                                              if (Date(minAsDate.toString()).startOfDay()
                                                                      .after(valueAsDateForRepeater)
                                                              ) {
                                                                  validationErrors.add(
                                                                      ValidationError(
                                                                          control.uid,
                                                                          section.uid,
                                                                          index,
                                                                          labels.resolveText("Value is less then") + " " + minAsDate
                                                                      )
                                                                  )
                                                              }
                                                          }
                                                      }
                                                      if (maxListRepeater != null && maxListRepeater != "") {
                                                          if (valueAsDateForRepeater != null) {
                                                              val maxAsDate =
                                                                  AppUtils.formatServerDate(
                                                                      maxListRepeater.toString()
                                                                  )
                                                              if (Date(maxAsDate.toString()).startOfDay()
                                                                      .before(valueAsDateForRepeater)
                                                              ) {
                                                                  validationErrors.add(
                                                                      ValidationError(
                                                                          control.uid,
                                                                          section.uid,
                                                                          index,
                                                                          labels.resolveText("Value is greater then") + " " + maxAsDate
                                                                      )
                                                                  )
                                                              }
                                                          }
                                                      }
                                                  } catch (e: Exception) {

                                                  }
                                              }
                                          }
                                        }
                                        "INTEGER", "CURRENCY", "PERCENTAGE", "DECIMAL" -> {
                                            // As at the top level, any exception in this block,
                                            // such as a bound that is not a number, ends the
                                            // checks for this record's control without adding an
                                            // error.
                                            try {
                                                val minListRepeater =
                                                    changeControlMinMaxValuesifApplicable(
                                                        control, control.properties.minValue.value
                                                    )
                                                val maxListRepeater =
                                                    changeControlMinMaxValuesifApplicable(
                                                        control, control.properties.maxValue.value
                                                    )

                                                val value =
                                                    this.getDapControlValueFromRepeaterRecord(
                                                        control.uid, value.values
                                                    )?.value
                                                // Null handling matches the top level: a null value
                                                // adds no error here, and only the exact text
                                                // "Infinity" is reported.
                                                if (value?.toString() != "Infinity") {
                                                    if (value != "" && value.toString().trim() != "") {
                                                        val valueText = value as? TextValue
                                                        // Text that doubleValue() can't parse counts as 0.0
                                                        // for the bound comparisons below.
                                                        val doubleValueText: Double = try {
                                                            valueText?.toDouble() ?: 0.0
                                                        } catch (nfe: NumberFormatException) {
                                                            0.0
                                                        }
                                                        if (minListRepeater != null) {
                                                            if (valueText != null && minListRepeater.toString()
                                                                    .toDouble() > doubleValueText
                                                            ) {
                                                                if (control.controlType == "Time") {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getValidatedMessageForTimeControl(
                                                                                minListRepeater,
                                                                                maxListRepeater!!
                                                                            )
                                                                        )
                                                                    )
                                                                } else {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            labels.resolveText("Value is less then") + " " + minListRepeater
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                        }
                                                        if (maxListRepeater != null) {
                                                            if (valueText != null && maxListRepeater.toString()
                                                                    .toDouble() < doubleValueText
                                                            ) {
                                                                if (control.controlType == "Time") {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            getValidatedMessageForTimeControl(
                                                                                minListRepeater!!,
                                                                                maxListRepeater
                                                                            )
                                                                        )
                                                                    )
                                                                } else {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            labels.resolveText("Value is greater then") + " " + maxListRepeater
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                        }
                                                        // A value whose text holds a '.' is reported here
                                                        // for this record. A null valueText prints as "null"
                                                        // and skips this branch.
                                                        if (valueText.toString().contains('.')) {
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid,
                                                                    section.uid,
                                                                    index,
                                                                    labels.resolveText("Incorrect data format.")
                                                                )
                                                            )
                                                        } else if (valueText != null && valueText.toString() != "") {
                                                            val controlFormatRecordInteger =
                                                                control.properties.controlFormat.value?.toUpperCase()
                                                            if (controlFormatRecordInteger == "INTEGER") {
                                                                try {
                                                                    val valueAsInt =
                                                                        valueText.toString()
                                                                            .toDouble()
                                                                    if (minListRepeater != null && minListRepeater != "" && minListRepeater.toString()
                                                                            .toDouble() > valueAsInt
                                                                    ) {
                                                                        validationErrors.add(
                                                                            ValidationError(
                                                                                control.uid,
                                                                                null,
                                                                                null,
                                                                                labels.resolveText(
                                                                                    "Value is less then"
                                                                                ) + " " + minListRepeater
                                                                            )
                                                                        )
                                                                    }
                                                                    if (maxListRepeater != null && maxListRepeater != "" && maxListRepeater.toString()
                                                                            .toDouble() < valueAsInt
                                                                    ) {
                                                                        validationErrors.add(
                                                                            ValidationError(
                                                                                control.uid,
                                                                                null,
                                                                                null,
                                                                                labels.resolveText(
                                                                                    "Value is greater then"
                                                                                ) + " " + maxListRepeater
                                                                            )
                                                                        )
                                                                    }
                                                                    timber.log.Timber.i("Integer value: %s", valueAsInt)

                                                                } catch (nfe: NumberFormatException) {
                                                                    validationErrors.add(
                                                                        ValidationError(
                                                                            control.uid,
                                                                            section.uid,
                                                                            index,
                                                                            labels.resolveText("Incorrect data format.")
                                                                        )
                                                                    )
                                                                }

                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // An infinite value is not an accepted number
                                                    validationErrors.add(
                                                        ValidationError(
                                                            control.uid,
                                                            section.uid,
                                                            index,
                                                            labels.resolveText("Incorrect data format.")
                                                        )
                                                    )
                                                }
                                            } catch (e: Exception) {

                                            }
                                        }
                                        "GUID" -> {
                                            if (control.controlType == "Segmented") {
                                                val minimumSelections = control.properties.minimumSelections.value ?: 0
                                                val dapValue =
                                                    this.getDapControlValueFromRepeaterRecord(
                                                        control.uid, value.values
                                                    )
                                                // dapValue is null when the record has no entry for
                                                // this control, and then only the non-list branch
                                                // can report.
                                                if (dapValue?.value != null && dapValue?.value is ArrayList<*>) {
                                                    val dapControlArryForRepeater =
                                                        dapValue?.value as ArrayList<*>
                                                    // As at the top level, a list is compared by its
                                                    // size, and visibility comes from the control's own
                                                    // property.
                                                    if (control.properties.visible.value &&
                                                        minimumSelections != 0 && dapControlArryForRepeater.size < minimumSelections) {
                                                        validationErrors.add(
                                                            ValidationError(
                                                                control.uid, section.uid,
                                                                index,
                                                                labels.resolveText("minimum Selection criteria not met.")
                                                            )
                                                        )
                                                    }
                                                }else {
                                                    if (minimumSelections > 0 && control.properties.visible.value) {
                                                        // A null dapValue and an empty value both count as
                                                        // no selection.
                                                        if(dapValue?.value == null || dapValue?.value.toString() == ""){
                                                            validationErrors.add(
                                                                ValidationError(
                                                                    control.uid, section.uid,
                                                                    index,
                                                                    labels.resolveText("minimum Selection criteria not met.")
                                                                )
                                                            )
                                                        }

                                                    }
                                                }
                                            }


                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is the same list instance the next call will clear.
        return  validationErrors
    }

    /**
     * true looks up by idString via customLookupDao2, false by id via dapFormLookupDao; a null result
     * throws at !!.
     */
    suspend fun getHierarchyBasedonIdLookup(dataSourceType: Boolean, id: Int, dataSource: String, displayField: String?, idString: String?) {
            val item = if (dataSourceType) {
                customLookupDao2.getTreeViewItem(idString, dataSource, displayField)!!
            } else {
                dapFormLookupDao.getTreeViewItem(id, dataSource, displayField)!!
            }
            lookups = item
            lookupsList.add(item)
        }

    suspend fun getLookupvalueforSystemPredefinedValue(value: Ref.ObjectRef<String>, dataSource: Int, displayField: String, columnName: String?) {
            value.element = repository.getFormsByPageEnd(dataSource, columnName, displayField) ?: ""
        }

    suspend fun getFormSummeryLookupValue(value: Ref.ObjectRef<String>, id: String?, dataSource: String, displayField: String?) {
            value.element = repository.getFormDataByKeys(id, dataSource, displayField) ?: ""
            // Called unconditionally here, unlike getFormSummeryItemValue, which checks IsActive
            // first.
            value.element = getStrikeOutText(repository, 0, id ?: "", dataSource, "IsActive", false, value.element)
        }

    suspend fun getFormSummeryItemValue(value: Ref.ObjectRef<String>, id: Int, dataSource: String, displayField: String) {
            value.element = repository.getFormsByPageEnd(id, dataSource, displayField) ?: ""
            val isActive = repository.getFormsByPageStart(id, dataSource, "IsActive")
            if (!isActive) {
                value.element = getStrikeOutText(repository, id, "", dataSource, "IsActive", false, value.element)
            }
        }

    suspend fun loadLookUpValue(defaultValue: Any, uId: Ref.ObjectRef<String>, dataSource: String, displayField: String, isSavedRecord: Boolean, isActive: Ref.BooleanRef) {
            var value: String
            if (defaultValue is List<*>) {
                // Only the first list element is used; an empty list throws IndexOutOfBoundsException.
                uId.element = defaultValue[0].toString()
                value = repository.getFormDataByKeys(defaultValue[0].toString(), dataSource, displayField) ?: ""
            } else {
                uId.element = defaultValue.toString()
                value = repository.getFormDataByKeys(defaultValue.toString(), dataSource, displayField) ?: ""
            }
            // isActive is only ever set to true, never reset: unsaved records when the row is inactive
            // or has no text, saved records only when the text is empty.
            if (!isSavedRecord) {
                val isActiveData = repository.getFormViewByKeys(uId.element, dataSource, "IsActive")
                if (!isActiveData || value == "") {
                    isActive.element = true
                }
            }
            if (isSavedRecord && value == "") {
                isActive.element = true
            }
        }

    suspend fun getFormSummeryDataUid(dataUid: String?, listData: Ref.ObjectRef<Any?>) {
            // A null or empty uid leaves listData untouched.
            if (!dataUid.isNullOrEmpty()) {
                listData.element = formDataDao.deleteFormData(dataUid)
            }
        }

}

/**
 * Returns the first DapSection or DapControl with this uid, checking each section before its
 * controls, or null if none matches. A null uid matches the first null uid.
 */
fun DapFormContent.getControl(controlUid: String?): Any? {
    for (section in sections) {
        if (section.uid == controlUid) {
            return section
        }
        for (control in section.controls) {
            if (control.uid == controlUid) {
                return control
            }
        }
    }
    return null
}
