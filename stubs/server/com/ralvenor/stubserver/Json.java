package com.ralvenor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper: JSON for the platform server stand-in through Gson ({@link #GSON}), plus the
 * tree helpers Gson does not have.
 *
 * Objects are maps, arrays lists, numbers Long (integral, no fraction or exponent) or Double, plus
 * String, Boolean and null.
 */
public final class Json {

    /** Reads objects as maps with Long or Double numbers; writes nulls, and HTML characters as they are. */
    public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** A JSON object's map, or null for text that is not one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> tryParseObject(String text) {
        try {
            return GSON.fromJson(text, Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- 工具

    /** A deep copy of maps and lists (other values are immutable). */
    @SuppressWarnings("unchecked")
    public static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : (List<Object>) value) {
                out.add(copy(o));
            }
            return out;
        }
        return value;
    }

    /** Deep-merges over into base (objects merge key by key, anything else replaces). */
    @SuppressWarnings("unchecked")
    public static void merge(Map<String, Object> base, Map<String, Object> over) {
        for (Map.Entry<String, Object> e : over.entrySet()) {
            Object old = base.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                base.put(e.getKey(), copy(e.getValue()));
            }
        }
    }

    /** Shorthand for building objects: obj("a", 1, "b", "x"). */
    public static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
