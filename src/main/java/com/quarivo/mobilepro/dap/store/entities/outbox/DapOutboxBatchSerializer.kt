/*
 * Gson serializer that writes a batch as an object with BatchId taken from uid and Batch as an
 * array of its entities, each serialized through the context.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DapOutboxBatchSerializer : JsonSerializer<DapOutboxBatch> {

    override fun serialize(batch: DapOutboxBatch?, type: Type?, context: JsonSerializationContext): JsonElement {
        val data = JsonObject()

        // A null batch yields an empty JSON object rather than JSON null.
        batch?.let {
            data.addProperty("BatchId", batch.uid)
            val entityArray = JsonArray()

            batch.values.forEach {
                val entity  = context.serialize(it) as JsonObject
                entityArray.add(entity)
            }

            data.add("Batch", entityArray)
        }

        return data
    }

}
