/*
 * Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException (not served): an
 * account for the email already exists in the in-memory FirebaseAuth.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
