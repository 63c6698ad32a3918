package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process tree that
 * can be written to, read and listened to.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    /** The reference at a path under this one; the path may hold '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key that sorts after every earlier one. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return lastKey();
    }

    /** Stores a model (through Gson), a String, a Boolean or a number here; null removes. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
