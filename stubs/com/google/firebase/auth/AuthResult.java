/*
 * Stand-in for Firebase Authentication's AuthResult (not served): the result of a successful
 * sign-in or account creation by the in-memory FirebaseAuth; the app reads nothing from it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
