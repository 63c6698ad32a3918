package com.google.firebase.database;

import android.support.annotation.NonNull;

/**
 * Stand-in for Firebase Realtime Database's ValueEventListener: told the data at a location or
 * query, on the main looper.
 */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot dataSnapshot);

    void onCancelled(@NonNull DatabaseError databaseError);
}
