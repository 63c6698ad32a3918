package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Firebase Storage's StorageReference: a path in the local file store.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at a path under this one; the path may hold '/'. */
    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /**
     * Copies the Uri's bytes into the store. The work runs on the main looper after this call
     * returns, so listeners added to the returned task in the same statement see every event.
     */
    public UploadTask putFile(Uri uri) {
        final UploadTask task = new UploadTask(uri, file());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
        return task;
    }

    /** A file Uri that reads the stored copy back; fails when nothing was stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(storage.folder, path);
    }
}
