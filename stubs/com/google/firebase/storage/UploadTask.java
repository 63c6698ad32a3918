/*
 * Copies a Uri's bytes into one local file when run() is called: the whole content is read into
 * memory first, then written in 64 KiB chunks with progress listeners told after each chunk, and
 * the inner task ends with a snapshot or the caught exception.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase Storage's UploadTask: one copy of a Uri's bytes into the local file store.
 * It is a Task whose answer comes from an inner TaskCompletionSource; the listener methods return
 * the UploadTask itself so progress listeners can be chained after them.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 64 * 1024;

    private final Uri uri;
    private final File target;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(Uri uri, File target) {
        this.uri = uri;
        this.target = target;
    }

    /** Reads the Uri through the running application's ContentResolver and stores the bytes. */
    void run() {
        try {
            byte[] bytes = readAll();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                int done = 0;
                do {
                    int length = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, length);
                    done += length;
                    TaskSnapshot snapshot = new TaskSnapshot(done, bytes.length);
                    for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(progressListeners)) {
                        listener.onProgress(snapshot);
                    }
                } while (done < bytes.length);
            }
            source.setResult(new TaskSnapshot(bytes.length, bytes.length));
        } catch (Exception e) {
            source.setException(e);
        }
    }

    private byte[] readAll() throws Exception {
        Application application = (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        InputStream in = application.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Called on the main looper with the bytes stored so far, at least once per upload. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // Always false in this stub, since the source is only ever given a result or an exception;
        // Firebase's UploadTask can be cancelled, paused and resumed.
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    /** How far an upload has got. */
    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        /**
         * This stub's snapshot carries only the two byte counts, unlike Firebase's, which also
         * gives metadata and the storage reference.
         */
        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
