package com.quarivo.mobilepro.dap.store.entities.metadata;

import J3.JsonArray;
import J3.JsonDeserializationContext;
import J3.JsonDeserializer;
import J3.JsonElement;
import J3.JsonNull;
import J3.JsonObject;
import J3.JsonParseException;
import J3.JsonPrimitive;
import J3.JsonSerializationContext;
import J3.JsonSerializer;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps untyped JSON to plain Java values and back: primitives, dates, number lists, lists and
 * maps. Anything not handled becomes null or JsonNull.
 */
public final class AnyToJsonAdapter implements JsonDeserializer, JsonSerializer {
    public static final Templates Templates = new Templates();
    private static final Class<Date> dateType = (Class<Date>) new Date().getClass();
    /**
     * The anonymous TypeToken subclass keeps the generic argument, which a plain class literal
     * would lose.
     */
    private static final Type arrayListType = new TypeToken<ArrayList<Object>>() {
    }.getType();
    private static final Type mapType = new TypeToken<Map<String, ? extends Object>>() {
    }.getType();

    /**
     * Hands out the cached types, so each is built once per class load rather than per call.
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
        ArrayList arrayList = null;
        if (jsonElement != null) {
            if (jsonElement.v()) {
                JsonPrimitive primitive = jsonElement.l();
                if (primitive.y()) {
                    return Boolean.valueOf(primitive.h());
                }
                if (primitive.A()) {
                    Number number = primitive.m();
                    return number;
                } else if (primitive.E()) {
                    // With no context, a primitive here falls through and the method returns null.
                    if (jsonDeserializationContext != null) {
                        try {
                            return jsonDeserializationContext.c(primitive, Templates.getDateType());
                        } catch (JsonParseException e) {
                            // Not a date, keep the raw string
                            String text = primitive.n();
                            return text;
                        }
                    }
                }
            } else if (jsonElement.q()) {
                JsonArray array = jsonElement.j();
                // Arrays starting with a number are read as a list of numbers
                if (array.size() > 0) {
                    JsonElement first = array.x(0);
                    // Only the first element decides. Later elements that are not numbers are
                    // dropped, so [1, "a", 2] gives [1, 2].
                    if (first.v() && first.l().A()) {
                        arrayList = new ArrayList();
                        Iterator<JsonElement> it = array.iterator();
                        while (it.hasNext()) {
                            JsonElement next = it.next();
                            if (next.v()) {
                                JsonPrimitive item = next.l();
                                if (item.A()) {
                                    Number number = item.m();
                                    arrayList.add(number);
                                }
                            }
                        }
                    }
                }
                // An empty array, or one not starting with a number, goes to the context as
                // ArrayList<Object>. With no context the result is null.
                return arrayList != null ? arrayList : jsonDeserializationContext != null ? jsonDeserializationContext.c(array, Templates.getArrayListType()) : null;
            } else if (jsonElement.u()) {
                JsonObject object = jsonElement.k();
                // Objects go to the context as a string-keyed map, or become null with no context.
                return jsonDeserializationContext != null ? jsonDeserializationContext.c(object, Templates.getMapType()) : null;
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
            JsonElement result = jsonSerializationContext != null ? jsonSerializationContext.a(obj, Templates.getDateType()) : null;
            // A date the context cannot turn into the expected primitive is written as JsonNull.
            if (result == null || !result.v() || !result.l().E()) {
                JsonNull jsonNull = JsonNull.INSTANCE;
                return jsonNull;
            }
            JsonPrimitive primitive = result.l();
            return primitive;
        }
        // Only ArrayList is matched. Other List and Collection types fall through to JsonNull.
        if ((obj instanceof ArrayList) && jsonSerializationContext != null) {
            JsonElement listElement = jsonSerializationContext.a(obj, Templates.getArrayListType());
            if (listElement != null) {
                return listElement;
            }
        }
        if ((obj instanceof Map) && jsonSerializationContext != null) {
            JsonElement mapElement = jsonSerializationContext.a(obj, Templates.getMapType());
            if (mapElement != null) {
                return mapElement;
            }
        }
        // null and every unmatched type end here.
        JsonNull jsonNull = JsonNull.INSTANCE;
        return jsonNull;
    }
}
