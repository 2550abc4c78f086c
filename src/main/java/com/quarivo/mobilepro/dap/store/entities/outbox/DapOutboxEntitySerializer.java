/*
 * Writes a DapOutboxEntity for Gson as a flat JSON object with seven properties under fixed keys.
 * A null entity yields an empty object rather than JSON null.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class DapOutboxEntitySerializer implements JsonSerializer<DapOutboxEntity> {
    @Override
    public JsonElement serialize(DapOutboxEntity dapOutboxEntity, Type type, JsonSerializationContext context) {
        Intrinsics.checkNotNullParameter(context, "context");

        JsonObject jsonObject = new JsonObject();
        if (dapOutboxEntity != null) {
            jsonObject.addProperty("EntityType", dapOutboxEntity.getEntityType());
            jsonObject.addProperty("Entity", dapOutboxEntity.getEntityJSON());
            jsonObject.addProperty("LocationId", dapOutboxEntity.getLocationId());
            // The action is written as its text, such as "Add", not as the constant name ADD.
            jsonObject.addProperty("Action", dapOutboxEntity.getAction().getAction());
            // EntryId carries the entity's uid, while EntityId carries its original entity id.
            jsonObject.addProperty("EntryId", dapOutboxEntity.getUid());
            jsonObject.addProperty("EntityId", dapOutboxEntity.getOriginalEntityId());
            jsonObject.addProperty("SavedBySystem", dapOutboxEntity.getSavedBySystem());
        }
        return jsonObject;
    }
}
