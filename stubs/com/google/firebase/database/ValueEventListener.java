/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (not served): told of the data at
 * a location of the in-process tree kept by FirebaseDatabase.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
