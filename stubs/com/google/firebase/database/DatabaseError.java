/*
 * Stand-in for Firebase Realtime Database's error, as a listener's onCancelled gets it.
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
