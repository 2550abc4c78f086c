package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import app.extensions.isNumeric
import app.util.toLocalDate
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import java.util.Date

/**
 * Evaluates a control's value against a comparison operand, per control type. The type name in s
 * picks the rule, and any unlisted type never matches.
 */
class FormDataWithContent : KoinComponent {

    /**
     * z1 decides the result when the control's own value is empty: an empty value matches when z1
     * is false and fails when it is true.
     */
    private fun checkIsEqual(value: DapControlValue, o: Any?, s: String, z1: Boolean): Boolean {
        return when (s) {
            "TextBox", "TextArea", "QRCode", "Signature", "SystemGeneratedID" -> {
                val s1 = value.value as? String
                val secondValue = o as? String
                // Null and "" count as the same empty text, so two empty sides always match
                // whatever z1 is.
                if ((s1 == null || s1.isEmpty()) && (secondValue == null ||  secondValue.isEmpty())) {
                    true
                } else if (s1 == null || s1.isEmpty()) {
                    !z1
                } else {
                    s1 == secondValue
                }
            }
            "Numeric", "Time" -> {
                if (value.value != null && value.value.toString() != "" && o != null && o.toString() != "") {
                    try {
                        // A "." in the control's value switches to Double parsing, so "2.0" equals
                        // "2". With "2" against "2.5", Int parsing throws and the result is false.
                        if (value.value.toString().contains(".")) {
                            value.value.toString().toDouble() == o.toString().toDouble()
                        } else {
                            value.value.toString().toInt() == o.toString().toInt()
                        }
                    } catch (ex: Exception) {
                        false
                    }
                } else {
                    !z1
                }
            }
            "MultipleChoice", "Segmented", "TreeView" -> {
                if (value.valueDataType == "String" || value.valueDataType == "Guid") {
                    if (value.value != null) {
                        val list = (value.value as? ArrayList<*>) ?: arrayListOf()
                        if (list.size > 0) {
                            val rawList = (value.value as? ArrayList<*>) ?: arrayListOf<Any?>()
                            // Only used when every entry is a string
                            val stringlist = rawList.filterIsInstance<String>().takeIf { it.size == rawList.size } ?: arrayListOf()
                            val currentContol = stringlist.toSet()
                            val otherControl = (o as? ArrayList<*>) ?: arrayListOf<Any?>()
                            // Both sides are compared as sets, so order and duplicates are
                            // ignored: ["a","b"] equals ["b","a","a"].
                            return currentContol == otherControl.toSet()
                        } else {
                            !z1
                        }
                    } else {
                        !z1
                    }
                } else if (value.valueDataType == "Integer")
                {
                    try {
                        if (value.value != null && value.value != "") {
                            val rawList = value.value as? ArrayList<*>
                            val list = rawList?: arrayListOf()
                            val currentContol = list.map {
                                it.toString().toInt()
                            }.toSet()
                            val otherControl = (o as? ArrayList<*>) ?: ArrayList<Any>()
                            val otherControlSetTemp = checkifitsKeyValuePair(otherControl)
                            if (otherControlSetTemp.size > 0) {
                                val anoererContolset = otherControlSetTemp.toSet()
                                // A single non-list value is compared only with the first element
                                // of the operand set. A non-Number element throws and is caught as
                                // false.
                                if(FormDataFragment.NAVIGATED_FROM_IMS){
                                    if(value.value !is ArrayList<*>){
                                        val currentvalue = value.value.toString().toInt()
                                        val anysecond = anoererContolset.iterator().next() as Number
                                        return if((currentvalue == anysecond.toInt())) true else false
                                    }
                                }
                                currentContol == anoererContolset
                            } else {
                                // Every operand entry must parse as an Int, or the catch below
                                // returns false.
                                val otherControlSet = otherControl.map {
                                    it.toString().toInt()
                                }.toSet()
                                currentContol == otherControlSet
                            }
                        } else {
                            !z1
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
                    val list = rawList?: arrayListOf()
                    val currentContol = list.map {
                       it.toString().toInt()
                    }.toSet()
                    val otherControl = o as? ArrayList<*>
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
                            val list = (value.value as? ArrayList<*>) ?: arrayListOf()
                            if (list.size > 0) {
                                val rawList = (value.value as? ArrayList<*>) ?: arrayListOf<Any?>()
                                val currentContol = (rawList.filterIsInstance<String>().takeIf {
                                    it.size == rawList.size
                                } ?: arrayListOf()).toSet()
                                val otherControl = (o as? ArrayList<*>) ?: arrayListOf<Any?>()
                                return currentContol == otherControl.toSet()
                            } else {
                                !z1
                            }
                        } else {
                            !z1
                        }
                    } else {
                        !z1
                    }
                }
            }
            "DropDownList", "SingleAutoComplete" -> {
                if (value.valueDataType == "Integer" && value.value != null) {
                    val v1 = value.value as? Number
                    val v2 = o as? Number
                    // Boxed numbers are compared with equals, so the same number held as Int and
                    // as Long does not match.
                    v1 == v2
                } else if (value.valueDataType == "String" || value.valueDataType == "Guid") {
                    if (value.value != null && value.value.toString() != "") {
                        val v1 = value.value as? String
                        val v2 = o as? String
                        v1 == v2
                    } else {
                        !z1
                    }
                }
                else {
                    !z1
                }
            }
            "Toggle" -> {
                val s1 = value.value as? Boolean
                val secondValue = o as? Boolean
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
                    val secondValue = o as? Date
                    // Only the values after toLocalDate are compared. If either side is not a
                    // Date, its conversion receives null.
                    s1.toLocalDate() == secondValue.toLocalDate()

                } else {
                    if (z1) false else true
                }
            }
            else -> false
        }
    }

    private fun checkIsGreater(value: DapControlValue, o: Any?, s: String, z1: Boolean): Boolean {
        return when (s) {
            "TextBox", "SystemGeneratedID","QRCode", "TextArea", "Signature" -> {
                val s1 = value.value as? String
                // Text is compared by length against an Int operand, and a missing text or non-Int
                // operand counts as 0. For example, "abc" against 2 is true.
                s1?.length?: 0 > (o as? Int) ?: 0
            }
            "MultipleChoice","MultiAutoComplete" ,"TreeView"-> {
               val s1 =  (value.value as? ArrayList<*>)?.size
                // Multi-select controls compare their selection count, so ["x","y"] against 1 is
                // true.
                s1?: 0 > (o as? Int) ?: 0
            }
            "Numeric" ,"Time"-> {
            if (value.value != null && value.value.toString() != "" && isNumeric(o.toString())) {
                // The control's value must already be a Number, because a numeric String is cast
                // to null here.
                numberToDoubleOrZero(value.value as? Number) > numberToDoubleOrZero(
                    if (o.toString().contains("."))
                        o.toString().toDouble()
                    else
                        o.toString().toInt()
                )
            } else {
                !z1
            }
        }
            "DropDownList", "SingleAutoComplete" -> {
                if (value.valueDataType == "Integer") {
                    if (value.value != null && value.value.toString() != "") {
                        numberToDoubleOrZero(value.value as? Number) > numberToDoubleOrZero(o as? Number)
                    } else {
                        !z1
                    }
                } else {
                    val s1 = value.value as? String
                    s1?.length?: 0 > (o as? Int) ?: 0
                }
            }
            "Date" -> {
                val s1 = value.value
                if (s1 != null && o != null && o != "") {
                    // Only a Date operand can be compared. Any other non-empty operand gives
                    // false.
                    if (o is Date) {
                        val s1 = value.value as? Date
                        val secondValue = o as Date
                        if (s1 != null) {
                            try {
                                s1.toLocalDate()!! > secondValue.toLocalDate()
                            } catch (e: Exception) {
                                s1 < secondValue
                            }
                        } else {
                            !z1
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
     * Defined as not less-than with z1 set to false, so the empty-value cases follow checkIsLess.
     */
    private fun checkIsGreaterOrEqual(value: DapControlValue, o: Any?, s: String): Boolean {
        return !checkIsLess(value, o, s, false)
    }

}
