package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's OnProgressListener: told how far an upload has got, on the main
 * looper.
 */
public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
