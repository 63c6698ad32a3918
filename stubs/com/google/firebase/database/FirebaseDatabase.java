package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Firebase Realtime Database: a JSON tree (a Gson JsonElement) held in this process.
 * Models go in and come out through Gson, so their @SerializedName keys hold. As in Firebase, a
 * null value removes a node and empty objects and lists are not kept. Value listeners are called
 * on the main looper, after the call that adds them returns and again whenever the data they
 * listen to changes. The data lasts for the life of the process, as on a server; a listener lasts
 * only as long as the Application that added it, so when a new Application starts (a new launch,
 * as in each Robolectric test) the earlier launch's listeners are dropped.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    private JsonElement root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A copy of the node at the path, or null when there is none. */
    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = childOf(node, key);
        }
        return node == null ? null : node.deepCopy();
    }

    /** Stores the value at the path and tells every value listener whose data changed. */
    synchronized void write(List<String> path, Object value) {
        dropOtherLaunches();
        List<JsonElement> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(registration.query.readData());
        }
        root = put(root, path, 0, prune(gson.toJsonTree(value)));
        for (int i = 0; i < registrations.size(); i++) {
            Registration registration = registrations.get(i);
            JsonElement after = registration.query.readData();
            if (!Objects.equals(before.get(i), after)) {
                deliver(registration, after);
            }
        }
    }

    synchronized void addRegistration(Query query, ValueEventListener listener) {
        dropOtherLaunches();
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        deliver(registration, query.readData());
    }

    synchronized void removeRegistrations(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.query.pathString().equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private void dropOtherLaunches() {
        Object application = currentApplication();
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).application != application) {
                registrations.remove(i);
            }
        }
    }

    /** The running Application, read through ActivityThread; null when there is none. */
    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Keys that sort in the order they were made: hex time, then a process-wide count. */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        pushCount++;
        return String.format("-%012x%08x", lastPushTime, pushCount);
    }

    /** Calls the listener on the main looper, unless it has been removed by then. */
    private void deliver(final Registration registration, final JsonElement value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                }
                registration.listener.onDataChange(
                        new DataSnapshot(gson, registration.query.lastKey(), value));
            }
        });
    }

    static JsonElement childOf(JsonElement node, String key) {
        JsonElement child = null;
        if (node instanceof JsonObject) {
            child = ((JsonObject) node).get(key);
        } else if (node instanceof JsonArray && key.matches("\\d{1,9}")) {
            int index = Integer.parseInt(key);
            JsonArray array = (JsonArray) node;
            child = index < array.size() ? array.get(index) : null;
        }
        return child == null || child.isJsonNull() ? null : child;
    }

    /** Returns the node with value set at path[index..]; null when nothing is left. */
    private static JsonElement put(JsonElement node, List<String> path, int index, JsonElement value) {
        if (index == path.size()) {
            return value;
        }
        JsonObject object = node instanceof JsonObject ? (JsonObject) node : new JsonObject();
        String key = path.get(index);
        JsonElement child = put(object.get(key), path, index + 1, value);
        if (child == null) {
            object.remove(key);
        } else {
            object.add(key, child);
        }
        return object.size() == 0 ? null : object;
    }

    /** Drops nulls and empty objects and lists, as Firebase stores none of them. */
    private static JsonElement prune(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject pruned = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement child = prune(entry.getValue());
                if (child != null) {
                    pruned.add(entry.getKey(), child);
                }
            }
            return pruned.size() == 0 ? null : pruned;
        }
        if (element.isJsonArray()) {
            JsonArray pruned = new JsonArray();
            boolean any = false;
            for (JsonElement item : element.getAsJsonArray()) {
                JsonElement child = prune(item);
                pruned.add(child);
                any |= child != null;
            }
            return any ? pruned : null;
        }
        return element.isJsonNull() ? null : element;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final Object application = currentApplication();

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
