/*
 * Stand-in for Firebase Authentication's FirebaseAuthException (not served): why the in-memory
 * FirebaseAuth refused a sign-in or an account.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
