/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served
 * and needs a sign-in service. It keeps email/password accounts in memory: creating an account
 * for a known email fails with FirebaseAuthUserCollisionException, and signing in fails for an
 * unknown email or a wrong password. Results are real gms Tasks, already completed.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    // email -> password, guarded by this
    private final Map<String, String> accounts = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (accounts.containsKey(email)) {
            source.setException(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        } else {
            accounts.put(email, password);
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (!accounts.containsKey(email)) {
            source.setException(new FirebaseAuthException(
                    "There is no user record corresponding to this identifier."));
        } else if (!accounts.get(email).equals(password)) {
            source.setException(new FirebaseAuthException(
                    "The password is invalid or the user does not have a password."));
        } else {
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }

    /**
     * Only held as a field type by the app; nothing calls it.
     */
    public interface AuthStateListener {
    }
}
