// Stand-in for Firebase Auth (a sign-in service): accounts in memory, so the app's chat sign-in runs without Google's servers.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            // A plain IllegalStateException here, not Firebase's
            // FirebaseAuthUserCollisionException; nor are the email's form or the password's
            // length checked.
            return Tasks.forException(new IllegalStateException("The email address is already in use"));
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        return signIn(email);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !passwords.get(email).equals(password)) {
            // IllegalArgumentException here, where Firebase fails with
            // FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new IllegalArgumentException("Wrong email or password"));
        }
        return signIn(email);
    }

    private Task<AuthResult> signIn(String email) {
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
