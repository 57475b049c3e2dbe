/*
 * Stand-in for Firebase Realtime Database's DatabaseError (not served). The in-process tree never
 * cancels a listener, so none is made; the type is here for ValueEventListener.onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
