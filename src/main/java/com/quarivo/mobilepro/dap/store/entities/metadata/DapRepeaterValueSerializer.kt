/*
 * Converts DapRepeaterValue to and from Gson JSON under the keys Action, Uid and Values, and
 * passes each Values entry to the context as a DapControlValue. The deleteItem flag is neither
 * written nor read, so it is back to false after a round trip.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DapRepeaterValueSerializer : JsonSerializer<DapRepeaterValue?>, JsonDeserializer<DapRepeaterValue> {
    override fun serialize(src: DapRepeaterValue?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
        val jsonResult = JsonObject()
        val jsonArrayResult = JsonArray();
        // A null source yields an empty JSON object with no keys.
        src?.let {
            jsonResult.addProperty("Action", src.action)
            jsonResult.addProperty("Uid", src.uid)
            // When values is null, an empty Values array is still written, so the key is present
            // whenever src is not null.
            src.values?.forEach {
                val json = context.serialize(it) as JsonObject
                jsonArrayResult.add(json)
            }
            jsonResult.add("Values", jsonArrayResult)
        }
        return jsonResult
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): DapRepeaterValue {
        val repeater = DapRepeaterValue()
        json?.let {
            if (json.isJsonObject) {
                val jsonObject = json.asJsonObject
                repeater.uid = jsonObject["Uid"].asString
                // A JSON null Action becomes an empty string rather than null.
                if (!jsonObject["Action"].isJsonNull)
                    repeater.action = jsonObject["Action"].asString
                else
                    repeater.action = ""

                val arr = arrayListOf<DapControlValue>()

                // Without a Values key, values stays null, the data class default. Entries that
                // are not JSON objects are skipped.
                if (jsonObject.has("Values")) {
                    val array = jsonObject.getAsJsonArray("Values")
                    array.forEach {
                        if (it is JsonObject) {
                            val value =
                                context.deserialize<DapControlValue>(
                                    it,
                                    DapControlValue::class.java
                                )
                            arr.add(value)
                        }
                    }
                    repeater.values = arr
                }

            }
        }
        return repeater
    }
}
