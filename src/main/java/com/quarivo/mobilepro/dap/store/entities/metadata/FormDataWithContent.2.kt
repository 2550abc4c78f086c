package com.quarivo.mobilepro.dap.store.entities.metadata

import app.core.LanguageManager
import app.core.SecureSettings
import app.util.AppUtils
import app.util.TimeValue
import com.google.gson.internal.LazilyParsedNumber as TextValue
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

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

    private val currentUser                                     : String by inject()
    private val labels                                          : Labels by inject()
    private val currentLocation                                 : String by inject()
    /**
     * The date format registered under the "filenames" qualifier, not the default one.
     */
    private val filenameDateFormat : SimpleDateFormat              by inject(named("filenames"))

    /**
     * Section uid mapped to the indices of its collapsed records.
     */
    private val collapsedRepeaterRecords: MutableMap<String, MutableSet<Int>>    = mutableMapOf()  // used to keep track of collapse status for each record in a repeater section
    private val collapsedSections: MutableSet<String>  = mutableSetOf()
    private val modifiedFiles : MutableMap<String, EditedFileHolder>  = mutableMapOf()
    private val modifiedFilesForControls : MutableSet<String> = mutableSetOf()

    private val alwaysTrue                                      = DapCondition("always true")
    /**
     * Replaced as a whole only from inside this class; callers read but never reassign it.
     */
    var individualProperties : Map<ControlIdentifier, ArrayList<ChangeableProperties>> = mutableMapOf()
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
    private var savedRecord                                     = true
    private var validationErrors                                = ArrayList<ValidationError>()
    /**
     * Read once when the object is built; a later change to the stored value is not seen here.
     */
    private val currentEmployee: String?                        = SecureSettings.getInstance().getString("EmployeePK")
    private var repeaterAddPostion                              = -1
    private val autoPopulateControls: MutableSet<String>        = mutableSetOf()

    private val repository : DapFormRepository                     by inject()

    private val formDataDao : DapFormDataDao                       by inject()                        // Database DAO handle

    private val language    : LanguageManager                      by inject()

    private var lookupsList: List<TreeViewItemData>             = arrayListOf()

    private val DapFormLookupDao : DapFormLookupDao                by inject() // Database DAO handle
    private val customLookupDao2 : CustomLookupDao                 by inject()

    private var metadata: String                                = ""

    private val metadataDao: MetadataDao by inject()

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
                    setCollapsedRepeaterRecord(section.uid, i, section.properties.repeaterCollapsed.value)
                }
            }
        }

    }

    /**
     * Property initializers and init blocks run in declaration order, so these two are assigned
     * only after the init block above has finished. Code called from init cannot rely on them yet.
     */
    private val actionslist                                 = arrayListOf<DapAction>()
    private var record : ArrayList<DapControlValue> = arrayListOf()

    /**
     * Retrieve indivual propoerties for a single control
     */

    fun getIndividualProperties (
        controlUid          : String,
        subKey              : String?                               = null,
        index               : Int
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

            val conditionResult = (if(isControlFromRepeater(it.control)) {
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
                        value  = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, ignoreCase = true
                    )
                    "Ne" -> if( changedActionValue.toString() == "" ) false else checkIsNotEqual(value = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                        when(control) {
                            is DapSection -> control.dataType
                            is DapControl -> control.controlType
                            else -> "Undefined"
                        }
                    })
                    "Less" -> checkIsLess(
                        value  = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, true
                    )
                    "Greater" -> checkIsGreater(
                        value  = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, true
                    )
                    "LessEq" -> checkIsLessOrEqual(
                        value  = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "Contain" -> checkIsContain(
                        value  = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }, ignoreCase = true
                    )

                    "DoesNotContain" -> checkIsDoesNotContain(
                        value  = value, expected =changedActionValue,  dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "Empty" -> checkIsEmpty(
                        value  = value, dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "NotEmpty" -> checkIsNotEmpty(
                        value = value,
                        dataType = getControl(it.control).let {control->
                            when(control) {
                                is DapSection -> control.dataType
                                is DapControl -> control.controlType
                                else -> "Undefined"
                            }
                        }
                    )
                    "GreaterEq" -> checkIsGreaterOrEqual(
                        value = value,
                        expected =changedActionValue,
                        dataType = getControl(it.control).let {control->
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


}
