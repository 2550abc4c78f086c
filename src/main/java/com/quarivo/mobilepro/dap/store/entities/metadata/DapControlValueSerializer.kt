/*
 * Converts a DapControlValue to and from a JSON object with the keys ControlUid, ValueDataType and
 * Value. On reading, the ValueDataType text picks how Value becomes a Kotlin value: a string,
 * boolean, date, number, string or int list, or a list of nested entities handed back to the Gson
 * context. On writing, the two identifying keys go first, and then value is encoded by the same
 * type name and its runtime class. The companion's TypeTokens are shared by both directions. A
 * type name that no branch lists leaves value unassigned on read and writes no Value key.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.internal.LazilyParsedNumber
import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.data.base.BaseEntity
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.util.AppUtils
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements both Gson directions for DapControlValue, so one instance serves reading and writing;
 * it keeps no per-instance state.
 */
class DapControlValueSerializer : JsonSerializer<DapControlValue>, JsonDeserializer<DapControlValue> {
    companion object Templates : KoinComponent {
        val dateFormat: SimpleDateFormat by inject()

        /**
         * The TypeTokens keep the generic element type, so the context builds lists of String or
         * Int rather than lists of whatever it would infer without them.
         */
        val arrayListStringType: Type = object : TypeToken<ArrayList<String>>() {}.type
        val arrayListIntType: Type = object : TypeToken<ArrayList<Int>>() {}.type

    }

    /**
     * Always returns a new DapControlValue and never null; a null or non-object json gives one
     * with its constructed defaults. ValueDataType must be read before Value because the when
     * switches on it; JSON key order does not matter, since keys are looked up by name.
     */
    override fun deserialize(json: JsonElement?, classOfT: Type?, context: JsonDeserializationContext): DapControlValue {
        val meta = DapControlValue()
        if (json != null && json.isJsonObject) {
            val jsonObject = json.asJsonObject

            if (jsonObject.has("ControlUid")) {
                val element = jsonObject.get("ControlUid")
                meta.controlUid = element.asString
            }

            if (jsonObject.has("ValueDataType")) {
                val element = jsonObject.get("ValueDataType")
                meta.valueDataType = element.asString
            }

            // If valueDataType is null or not listed below, no branch matches and value keeps its
            // constructed default.
            if (jsonObject.has("Value")) {
                when (meta.valueDataType) {
                    "String", "Guid" -> {
                        // An array becomes ArrayList<String> and JSON null becomes null; any other
                        // primitive is stored in string form, so the number 5 becomes "5".
                        if (jsonObject.get("Value").isJsonArray) {
                            meta.value = context.deserialize<ArrayList<String>>(jsonObject.get("Value"), Templates.arrayListStringType)
                        } else if (jsonObject.get("Value").isJsonNull) {
                            meta.value = null
                        } else {
                            meta.value = jsonObject.get("Value").asString
                        }
                    }
                    "Boolean" -> when {
                        // JSON null reads as false, not null. Only the texts "1" and "0" go
                        // through AppUtils.isOne; everything else uses Gson's asBoolean, so true
                        // stays true and the text "yes" gives false.
                        jsonObject.get("Value").isJsonNull -> {
                            meta.value = false
                        }
                        jsonObject.get("Value").asString != "1" &&
                                jsonObject.get("Value").asString != "0" -> {
                            meta.value = jsonObject.get("Value").asBoolean
                        }
                        else -> meta.value = AppUtils.isOne(jsonObject.get("Value").asString)
                    }
                    "DateTime" -> {
                        val jsonValueElement = jsonObject.get("Value")
                        if (jsonValueElement.isJsonNull) {
                            meta.value = null
                            // Value is the last key handled, so this early return, like the others
                            // below, hands back meta with controlUid and valueDataType already
                            // set.
                            return meta
                        }
                        val stringValue = jsonValueElement.asString
                        // Uses the same format that serialize writes with, so a date survives a
                        // round trip; unparseable text is logged and stored as null instead of
                        // failing the whole read.
                        val sdf = BaseEntity.getDateFormatWithoutTimeZoneDap()
                        try {
                            meta.value = sdf.parse(stringValue)
                        } catch (ex: Exception) {
                            Logger.logd("Error $ex")
                            meta.value = null
                        }

                    }
                    "Integer",
                    "Time" -> {
                        val jsonValueElement = jsonObject.get("Value")
                        // An array becomes ArrayList<Int>. If the conversion throws, the error is
                        // only logged and value is not assigned, unlike the null stored for a bad
                        // single number.
                        if (jsonValueElement.isJsonArray) {
                            try {
                                meta.value = context.deserialize<ArrayList<Int>>(jsonValueElement, Templates.arrayListIntType)
                            } catch (ex: Exception) {
                                Logger.logd("Error $ex")
                            }

                        } else {
                            if (jsonValueElement.isJsonNull) {
                                meta.value = null
                                return meta
                            }
                            try {
                                // Integer values sometimes arrive as "12.0". The last two
                                // characters are cut off before toInt, so "12.0" becomes "12" and
                                // then 12. Any other number is kept as Gson's number, so "7" is
                                // stored as 7, as serialize and the holders read it.
                                if (meta.valueDataType == "Integer"
                                    && jsonValueElement.toString()
                                        .contains(".0")
                                ) {
                                    //Sometimes Integer values come from server this way: xxx.0
                                    val value = jsonValueElement.toString()
                                        .substring(0, jsonValueElement.toString().length - 2)
                                    meta.value = value.toInt()
                                } else {
                                    // For a parsed JSON number, asNumber yields Gson's
                                    // LazilyParsedNumber, which is why serialize checks for that
                                    // class before Int.
                                    meta.value = jsonValueElement.asNumber
                                }
                            } catch (ex: NumberFormatException) {
                                Logger.logd("Error $ex")
                                meta.value = null
                            }

                        }
                    }
                    "Decimal" -> {
                        val jsonValueElement = jsonObject.get("Value")
                        if (jsonValueElement.isJsonNull) {
                            meta.value = null
                            return meta
                        }
                        try {
                            // asDouble also parses numeric strings, so "3.5" and 3.5 both give
                            // 3.5; text that does not parse throws NumberFormatException and is
                            // stored as null. Decimals read here are Double, which matches
                            // serialize's Double branch.
                            meta.value = jsonValueElement.asDouble
                        } catch (ex: NumberFormatException) {
                            Logger.logd("Error $ex")
                            meta.value = null
                        }

                    }
                    "MultipleActionItem" -> {
                        // The whole branch sits in one try, so any failure, such as a Value that
                        // is not an array, gives an empty list. Null also gives an empty list, not
                        // null. For example [{uid "a"}, "b"] becomes ["a", "b"]; nested arrays are
                        // skipped.
                        try {
                            if (jsonObject.get("Value").isJsonNull) {
                                meta.value = ArrayList<String>()
                                return meta
                            }
                            val jsonArray = jsonObject.get("Value").asJsonArray
                            var arrayList = ArrayList<String>()
                            for (itemJsonElement in jsonArray) {
                                if (itemJsonElement is JsonObject) {
                                    val actionItem = context.deserialize<DapActionItem>(itemJsonElement, DapActionItem::class.java)
                                    arrayList.add(actionItem.uid)
                                } else if (itemJsonElement.isJsonPrimitive) {
                                    arrayList.add(itemJsonElement.asString)
                                }
                            }
                            meta.value = arrayList
                        } catch (ex: Exception) {
                            meta.value = ArrayList<String>()
                        }

                    }
                    "RelatedDocuments" -> {
                        // Null gives an empty list, and only object elements are kept. This branch
                        // has no try, so an exception from asJsonArray or from the context leaves
                        // deserialize.
                        if (jsonObject.get("Value").isJsonNull) {
                            meta.value = ArrayList<DapRelatedDocument>()
                            return meta
                        }
                        val jsonArray = jsonObject.get("Value").asJsonArray
                        var arrayList = ArrayList<DapRelatedDocument>()
                        for (itemJsonElement in jsonArray) {
                            if (itemJsonElement is JsonObject) {
                                val dapRelatedDocument = context.deserialize<DapRelatedDocument>(itemJsonElement, DapRelatedDocument::class.java)
                                arrayList.add(dapRelatedDocument)
                            }
                        }
                        meta.value = arrayList
                    }
                    "Repeater" -> {
                        if (jsonObject.get("Value").isJsonNull) {
                            meta.value = ArrayList<DapRepeaterValue>()
                            return meta
                        }
                        val jsonArray = jsonObject.get("Value").asJsonArray
                        var arrayList = ArrayList<DapRepeaterValue>()
                        for (itemJsonElement in jsonArray) {
                            if (itemJsonElement is JsonObject) {
                                // The flag is written into the incoming JsonObject itself before
                                // delegating, so the DapRepeaterValue read sees repeaterValue =
                                // true and the caller's JSON tree is changed.
                                itemJsonElement.addProperty("repeaterValue", true)
                                val repeaterValue = context.deserialize<DapRepeaterValue>(itemJsonElement, DapRepeaterValue::class.java)
                                arrayList.add(repeaterValue)
                            }
                        }
                        meta.value = arrayList
                    }
                    "Files" -> {
                        // Same pattern as RelatedDocuments: null gives an empty list, only object
                        // elements are kept, and errors are not caught.
                        if (jsonObject.get("Value").isJsonNull) {
                            meta.value = ArrayList<DapFileInfo>()
                            return meta
                        }
                        val jsonArray = jsonObject.get("Value").asJsonArray
                        var arrayList = ArrayList<DapFileInfo>()
                        for (itemJsonElement in jsonArray) {
                            if (itemJsonElement is JsonObject) {
                                val fileInfo = context.deserialize<DapFileInfo>(itemJsonElement, DapFileInfo::class.java)
                                arrayList.add(fileInfo)
                            }
                        }
                        meta.value = arrayList
                    }
                }
            } else {
                // A missing Value key gives an explicit null. This differs from an unmatched type
                // name, which leaves value untouched.
                meta.value = null
            }
        }
        return meta
    }

    /**
     * Always returns a JsonObject, and a null src gives an empty one. Value is left out when the
     * runtime class of value matches no case for its type; for example, an Int under "String" or a
     * Float under "Decimal" writes only the two identifying keys.
     */
    override fun serialize(src: DapControlValue?, classOfT: Type?, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        if (src != null) {
            jsonObject.addProperty("ValueDataType", src.valueDataType)
            jsonObject.addProperty("ControlUid", src.controlUid)

            val value = src.value
            val dataType = src.valueDataType
            when (dataType) {
                "String",
                "Guid" -> {
                    when {
                        // A list is written with the string-list token. A single string is
                        // trimmed, so " a " goes out as "a".
                        value is ArrayList<*> -> jsonObject.add("Value", context.serialize(value, Templates.arrayListStringType))
                        value is String -> jsonObject.addProperty("Value", value.trim())
                        value == null -> {
                            jsonObject.add("Value", JsonNull.INSTANCE)
                        }
                    }
                }
                "Boolean" -> when {
                    // Booleans are always written as JSON true or false, never as "1" or "0",
                    // although deserialize accepts all four.
                    value is Boolean -> jsonObject.addProperty("Value", value)
                    value == null -> {
                        jsonObject.add("Value", JsonNull.INSTANCE)
                    }
                }
                "DateTime" -> {
                    // The time of day is cleared in the default time zone before formatting. A
                    // date at 14:30 goes out as midnight of the same day, so only the calendar
                    // date reaches the JSON.
                    if (value is Date) {
                        val calendar = Calendar.getInstance()
                        calendar.time = value
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                        val sdf = BaseEntity.getDateFormatWithoutTimeZoneDap()
                        jsonObject.addProperty("Value", sdf.format(calendar.time))
                    } else if (value == null) {
                        jsonObject.add("Value", JsonNull.INSTANCE)
                    }
                }
                "Integer",
                "Time" -> {
                    // A LazilyParsedNumber comes from deserialize's asNumber path, and Int comes
                    // from its ".0" path; both are written as JSON numbers.
                    if (value is LazilyParsedNumber) {
                        try {
                            // Parsing here sends a malformed number as null
                            value.toInt()
                            jsonObject.addProperty("Value", value)
                        } catch (ex: NumberFormatException) {
                            jsonObject.add("Value", JsonNull.INSTANCE)
                        }

                    } else if (value is Int) {
                        jsonObject.addProperty("Value", value)
                    } else if (value is ArrayList<*>) {
                        // An Int list read by deserialize is written back with the same int-list
                        // token.
                        jsonObject.add("Value", context.serialize(value, Templates.arrayListIntType))
                    } else if (value == null) {
                        jsonObject.add("Value", JsonNull.INSTANCE)
                    }
                }
                "Decimal" -> {
                    if (value is LazilyParsedNumber) {
                        try {
                            // Parsing here sends a malformed number as null
                            value.toDouble()
                            jsonObject.addProperty("Value", value)
                        } catch (ex: NumberFormatException) {
                            jsonObject.add("Value", JsonNull.INSTANCE)
                        }

                    } else if (value is Double) {
                        jsonObject.addProperty("Value", value)
                    } else if (value == null) {
                        jsonObject.add("Value", JsonNull.INSTANCE)
                    }
                }
                "MultipleActionItem" -> {
                    // Unlike the scalar types, any non-list value here, null included, writes JSON
                    // null. List elements are written as strings, which matches the uid strings
                    // deserialize stores.
                    if (value is ArrayList<*>) {
                        jsonObject.add("Value", context.serialize(value, Templates.arrayListStringType))
                    } else {
                        jsonObject.add("Value", JsonNull.INSTANCE)
                    }
                }
                "RelatedDocuments" -> {
                    // Elements that are not DapRelatedDocument are dropped without notice. The
                    // cast expects the context to produce a JSON object for each document.
                    if (value is ArrayList<*>) {
                        val jsonArray = JsonArray()
                        for (document in value) {
                            if (document is DapRelatedDocument) {
                                jsonArray.add(context.serialize(document) as JsonObject)
                            }
                        }
                        jsonObject.add("Value", jsonArray)
                    } else jsonObject.add("Value", JsonNull.INSTANCE)
                }
                "Repeater" -> {
                    // Rows may be DapRepeaterValue objects or lists of DapControlValue, and the
                    // lists become nested arrays. For example [rv, [cv1, cv2]] goes out as [{...},
                    // [{...}, {...}]]. Deserialize reads only object elements, so nested-array
                    // rows are skipped when read back.
                    if (value is ArrayList<*>) {
                        val jsonArray = JsonArray()
                        for (element in value) {
                            if (element is DapRepeaterValue) {
                                jsonArray.add(context.serialize(element) as JsonObject)
                            } else if (element is ArrayList<*>) {
                                val arrayOfArray = JsonArray()
                                element.forEach {
                                    if (it is DapControlValue) {
                                        arrayOfArray.add(context.serialize(it) as JsonObject)
                                    }
                                }
                                jsonArray.add(arrayOfArray)
                            }
                        }
                        jsonObject.add("Value", jsonArray)
                    } else jsonObject.add("Value", JsonNull.INSTANCE)
                }
                "Files" -> {
                    // Same shape as RelatedDocuments: only DapFileInfo elements are written, each
                    // expected to serialize to a JSON object.
                    if (value is ArrayList<*>) {
                        val jsonArray = JsonArray()
                        for (document in value) {
                            if (document is DapFileInfo) {
                                jsonArray.add(context.serialize(document) as JsonObject)
                            }
                        }
                        jsonObject.add("Value", jsonArray)
                    } else jsonObject.add("Value", JsonNull.INSTANCE)
                }
            }
        }
        return jsonObject
    }

}
