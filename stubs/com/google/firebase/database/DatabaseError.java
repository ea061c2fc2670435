// Stand-in for Firebase Database's error: the in-memory tree never refuses a listener, so none is ever made.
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
