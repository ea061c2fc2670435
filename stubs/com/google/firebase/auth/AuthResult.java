// Stand-in for Firebase Auth's sign-in result: the account that was signed in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
