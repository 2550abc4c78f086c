/*
 * Reads and writes dates as UTC text in one fixed millisecond pattern ending in a literal Z; for
 * example, epoch 0 becomes "1970-01-01T00:00:00.000Z". One SimpleDateFormat is shared by both
 * directions, and both methods are synchronized because that class keeps mutable state between
 * calls.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private final SimpleDateFormat dateFormat;

    public GsonUTCDateAdapter() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        this.dateFormat = simpleDateFormat;
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            return this.dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            // Wrapping the parse failure as JsonParseException lets a caller that catches that
            // type, as AnyToJsonAdapter does, fall back to the raw string.
            throw new JsonParseException(e);
        }
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonElement element;
        // A null date writes JSON null instead of reaching format.
        if (date != null) {
            element = new JsonPrimitive(this.dateFormat.format(date));
        } else {
            element = JsonNull.INSTANCE;
        }
        return element;
    }
}
