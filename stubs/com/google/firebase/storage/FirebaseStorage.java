package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for Firebase Storage: a file store on this machine. Uploaded bytes are kept under a
 * folder made in java.io.tmpdir for this process, one file per storage path.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(Files.createTempDirectory("storage-stand-in").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot make the storage folder", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
