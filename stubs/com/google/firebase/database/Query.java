package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's Query: a path in the in-process tree, optionally
 * narrowed by orderByChild(key).equalTo(value) to the children whose key holds that value.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderKey;
    private final JsonPrimitive equalValue;

    Query(FirebaseDatabase database, List<String> path, String orderKey, JsonPrimitive equalValue) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderKey, new JsonPrimitive(value));
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderKey, new JsonPrimitive(value));
    }

    /** Calls the listener once, on the main looper, with the data as it is now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.gson, lastKey(), readData());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Calls the listener now (posted) and on every later change until it is removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(this, listener);
        return listener;
    }

    /** Removes the listener from every query on this path, whichever object added it. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeRegistrations(pathString(), listener);
    }

    /** A copy of this query's data: the node, or only its matching children; null if none. */
    JsonElement readData() {
        JsonElement node = database.read(path);
        if (orderKey == null || equalValue == null || !(node instanceof JsonObject)) {
            return node;
        }
        JsonObject matching = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : ((JsonObject) node).entrySet()) {
            if (equalValue.equals(FirebaseDatabase.childOf(entry.getValue(), orderKey))) {
                matching.add(entry.getKey(), entry.getValue());
            }
        }
        return matching.size() == 0 ? null : matching;
    }

    String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    String pathString() {
        return TextUtils.join("/", path);
    }
}
