/**
 * Stands in for the repackaged Gson: hands on to the real Gson, which also reads and
 * writes fields of this package's {@link JsonElement} type.
 */
package com.google.gson.jpush;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson gson = new GsonBuilder()
            .registerTypeAdapter(JsonElement.class, new TypeAdapter<JsonElement>() {
                @Override
                public void write(JsonWriter out, JsonElement value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        com.google.gson.internal.Streams.write(value.element, out);
                    }
                }

                @Override
                public JsonElement read(JsonReader in) throws IOException {
                    com.google.gson.JsonElement element = JsonParser.parseReader(in);
                    // JSON null reads as a Java null here, whereas Gson's own element adapter
                    // returns the JsonNull instance.
                    return element.isJsonNull() ? null : new JsonElement(element);
                }
            }).create();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public JsonElement toJsonTree(Object src) {
        return new JsonElement(gson.toJsonTree(src));
    }
}
