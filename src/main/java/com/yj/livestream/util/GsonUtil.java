/*
 * Gives the app one shared Gson that decodes EffectItem by hand and leaves every other type to
 * Gson's own adapters. When reading, the adapter walks the JSON tree itself: arrays become Lists,
 * every object at any depth becomes an EffectItem whose fields are filled by exact name, and
 * numbers become Integer, Long or Double depending on their text. When writing, an EffectItem is
 * handed to the adapter Gson would use without this factory, and a value whose adapter is the
 * plain Object adapter is written as {}.
 */
package com.yj.livestream.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.yj.common.network.bean.EffectItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GsonUtil {
    /**
     * Built on the first getGson call and reused after that.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapterFactory(FACTORY);
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Returns the custom adapter only for EffectItem itself. Returning null lets Gson try its
     * other factories for every other type.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == EffectItem.class)
                return (TypeAdapter<T>) new GsonTypeAdapter(gson);
            else
                return null;
        }
    };

    static class GsonTypeAdapter extends TypeAdapter<Object> {

        private Gson gson;

        GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            // A null value is written as JSON null.
            if (value == null) {
                out.nullValue();
            } else {
                // An EffectItem is written by the adapter after this factory, not by this one again.
                TypeAdapter<Object> delegate = (TypeAdapter<Object>) (value instanceof EffectItem
                        ? gson.getDelegateAdapter(FACTORY, TypeToken.get(value.getClass())) : gson.getAdapter(value.getClass()));
                // When the adapter for the value's class is the plain Object adapter, an empty
                // object is written.
                if (delegate instanceof ObjectTypeAdapter) {
                    out.beginObject();
                    out.endObject();
                } else {
                    delegate.write(out, value);
                }
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            // peek chooses the branch without consuming the token, so each branch reads the token
            // itself.
            JsonToken token = in.peek();
            switch (token) {
                // Elements are read by the same method, so nested arrays come back as Lists and
                // objects inside them come back as EffectItems.
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;

                // Any JSON object becomes an EffectItem, including objects nested inside its
                // fields, never a Map.
                case BEGIN_OBJECT:
                    EffectItem effectItem = new EffectItem();
                    in.beginObject();
                    // getDeclaredFields covers only fields declared in EffectItem itself, not
                    // inherited ones.
                    Field[] fields = effectItem.getClass().getDeclaredFields();
                    try {
                        while (in.hasNext()) {
                            String name = in.nextName();
                            Object value = read(in);
                            // Fields are matched by exact JSON name among EffectItem's declared
                            // fields, and the value is stored as read. A key with no field is skipped.
                            Field field = Arrays.stream(fields).filter(f -> f.getName().equals(name)).findFirst().orElse(null);
                            if (field == null) continue;
                            field.setAccessible(true);
                            field.set(effectItem, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    in.endObject();
                    return effectItem;

                case STRING:
                    return in.nextString();

                case NUMBER:
                    // Example: "1.5" and "1e3" give Double, "42" gives Integer 42, and "3000000000"
                    // overflows int and gives Long.
                    String number = in.nextString();
                    if (number.contains(".") || number.contains("e") || number.contains("E"))
                        return Double.valueOf(number);
                    else
                        try {
                            // A value out of int range makes Integer.valueOf throw, and the catch
                            // retries it as a Long.
                            return Integer.valueOf(number);
                        } catch (Exception e) {
                            return Long.valueOf(number);
                        }

                case BOOLEAN:
                    return in.nextBoolean();

                case NULL:
                    in.nextNull();
                    return null;

                default:
                    // Reached for tokens such as END_ARRAY, END_OBJECT, NAME or END_DOCUMENT,
                    // which never start a value.
                    throw new IllegalStateException();
            }
        }

    }
}
