/*
 * Stand-in for com.google.firebase.FirebaseException (firebase-common, not served): the base of
 * the Firebase stand-ins' exceptions.
 */
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
