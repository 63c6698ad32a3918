package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the data at one location (or
 * of a query's matching children), taken when the event was raised.
 */
public class DataSnapshot {

    private final Gson gson;
    private final String key;
    private final JsonElement value;

    DataSnapshot(Gson gson, String key, JsonElement value) {
        this.gson = gson;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** The snapshot at a path under this one; the path may hold '/'. */
    public DataSnapshot child(String path) {
        JsonElement node = value;
        String last = key;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = FirebaseDatabase.childOf(node, part);
                last = part;
            }
        }
        return new DataSnapshot(gson, last, node);
    }

    /** The children in key order (list items in index order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            List<String> keys = new ArrayList<>(value.getAsJsonObject().keySet());
            Collections.sort(keys);
            for (String childKey : keys) {
                children.add(child(childKey));
            }
        } else if (value != null && value.isJsonArray()) {
            for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                DataSnapshot child = child(String.valueOf(i));
                if (child.exists()) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /** The data read into a model through Gson; null when there is no data here. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : gson.fromJson(value, valueType);
    }

    /** The data as plain Java: Map, List, String, Boolean, Long or Double; null when absent. */
    public Object getValue() {
        return toPlain(value);
    }

    private static Object toPlain(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toPlain(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        double number = primitive.getAsDouble();
        if (number == Math.rint(number) && Math.abs(number) < 9.0E18) {
            return primitive.getAsLong();
        }
        return number;
    }
}
