/*
 * Converts JSON of unknown shape into plain Java values and back, for Gson values typed as Object.
 * Primitives map directly, and strings are first offered to whatever Date adapter the context's
 * Gson has. Arrays and objects are handed back to the context as ArrayList and Map, using the
 * fixed generic types held in Templates. Shapes it cannot place become null when reading and
 * JsonNull when writing.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class AnyToJsonAdapter implements JsonDeserializer, JsonSerializer {
    public static final Templates Templates = new Templates();
    private static final Class<Date> dateType = (Class<Date>) new Date().getClass();
    /**
     * Anonymous TypeToken subclasses keep the full generic types, which a plain class literal
     * would erase.
     */
    private static final Type arrayListType = new TypeToken<ArrayList<Object>>() {
    }.getType();
    private static final Type mapType = new TypeToken<Map<String, ? extends Object>>() {
    }.getType();

    /**
     * Exposes the three cached types so callers can build the same Gson requests. The private
     * constructor leaves the static Templates field as the only instance.
     */
    public static final class Templates {
        private Templates() {
        }

        public final Type getArrayListType() {
            return AnyToJsonAdapter.arrayListType;
        }

        public final Class<Date> getDateType() {
            return AnyToJsonAdapter.dateType;
        }

        public final Type getMapType() {
            return AnyToJsonAdapter.mapType;
        }
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // A null element, a JSON null and a string seen without a context all end in the final
        // return null.
        ArrayList arrayList = null;
        if (jsonElement != null) {
            if (jsonElement.isJsonPrimitive()) {
                JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return Boolean.valueOf(primitive.getAsBoolean());
                }
                if (primitive.isNumber()) {
                    return primitive.getAsNumber();
                } else if (primitive.isString()) {
                    if (jsonDeserializationContext != null) {
                        try {
                            // This succeeds only if the context's Date adapter accepts the text. A
                            // JsonParseException means the value is ordinary text.
                            return jsonDeserializationContext.deserialize(primitive, Templates.getDateType());
                        } catch (JsonParseException e) {
                            // Not a date, keep the raw string
                            return primitive.getAsString();
                        }
                    }
                }
            } else if (jsonElement.isJsonArray()) {
                JsonArray array = jsonElement.getAsJsonArray();
                // Arrays starting with a number are read as a list of numbers
                if (array.size() > 0) {
                    JsonElement first = array.get(0);
                    if (first.isJsonPrimitive() && first.getAsJsonPrimitive().isNumber()) {
                        arrayList = new ArrayList();
                        Iterator<JsonElement> it = array.iterator();
                        while (it.hasNext()) {
                            JsonElement next = it.next();
                            if (next.isJsonPrimitive()) {
                                JsonPrimitive item = next.getAsJsonPrimitive();
                                if (item.isNumber()) {
                                    Number number = item.getAsNumber();
                                    arrayList.add(number);
                                }
                            }
                        }
                    }
                }
                // Arrays not caught above, empty ones included, go to the context as
                // ArrayList<Object>. With no context the result is null.
                return arrayList != null ? arrayList : jsonDeserializationContext != null ? jsonDeserializationContext.deserialize(array, Templates.getArrayListType()) : null;
            } else if (jsonElement.isJsonObject()) {
                JsonObject object = jsonElement.getAsJsonObject();
                return jsonDeserializationContext != null ? jsonDeserializationContext.deserialize(object, Templates.getMapType()) : null;
            }
        }
        return null;
    }

    @Override
    public JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext) {
        if (obj instanceof String) {
            return new JsonPrimitive((String) obj);
        }
        if (obj instanceof Boolean) {
            return new JsonPrimitive((Boolean) obj);
        }
        if (obj instanceof Number) {
            return new JsonPrimitive((Number) obj);
        }
        if (obj instanceof Date) {
            JsonElement result = jsonSerializationContext != null ? jsonSerializationContext.serialize(obj, Templates.getDateType()) : null;
            // Only a string result is kept, so a Date adapter that writes numbers or objects
            // yields JsonNull here.
            if (result == null || !result.isJsonPrimitive() || !result.getAsJsonPrimitive().isString()) {
                return JsonNull.INSTANCE;
            }
            return result.getAsJsonPrimitive();
        }
        // Matches only ArrayList and its subclasses. Other List or Collection types fall through
        // to JsonNull, as do null and any class not tested here.
        if ((obj instanceof ArrayList) && jsonSerializationContext != null) {
            JsonElement listElement = jsonSerializationContext.serialize(obj, Templates.getArrayListType());
            if (listElement != null) {
                return listElement;
            }
        }
        if ((obj instanceof Map) && jsonSerializationContext != null) {
            JsonElement mapElement = jsonSerializationContext.serialize(obj, Templates.getMapType());
            if (mapElement != null) {
                return mapElement;
            }
        }
        return JsonNull.INSTANCE;
    }
}
