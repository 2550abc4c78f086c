package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent
import com.google.gson.internal.LazilyParsedNumber as TextValue
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

class FormDataWithContent(private val databaseDispatcherProvider: DatabaseDispatcherProvider,
                          @SystemGeneratedIDCounter private val systemGeneratedIDCounter: AtomicInteger) : KoinComponent {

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
                                return numberToDoubleOrZero(controlValue) == numberToDoubleOrZero(Value)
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
}
