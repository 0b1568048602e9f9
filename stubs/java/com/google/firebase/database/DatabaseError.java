// Stand-in for Firebase Realtime Database, which no registry serves here: a failed read. The
// in-memory store never fails, so none is created; it exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
