package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-process database never cancels
 * a read, so nothing makes one; it exists for ValueEventListener.onCancelled.
 */
public class DatabaseError {

    DatabaseError() {
    }
}
