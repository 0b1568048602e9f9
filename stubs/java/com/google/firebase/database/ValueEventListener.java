// Stand-in for Firebase Realtime Database, which no registry serves here: receives the data at a
// reference, or the error that stopped reading it.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
