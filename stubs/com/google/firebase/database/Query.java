/*
 * Stand-in for Firebase Realtime Database's Query (not served): the listener methods of a
 * location in the in-process tree kept by FirebaseDatabase.
 */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The listener gets the current data at this location now and after every change to it, on
     * the main thread, until it is removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    /**
     * Removes the listener from this location (any reference to the same path will do); a
     * delivery still pending for it is dropped.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
