// Stand-in for Firebase Realtime Database, which no registry serves here: a path in the in-memory
// tree of FirebaseDatabase. Listeners get a snapshot of the stored value on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private static final String TAG = "FirebaseDatabase";

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The path may hold several segments, e.g. "/1/Response/abc".
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Keys holding '.', '#', '$', '[' or ']' pass here; the real child() throws on them.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty())
                childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Stores the value (null removes it); the app only reads, this is how the tree gets its data.
     */
    public void setValue(Object value) {
        Log.d(TAG, "setValue /" + TextUtils.join("/", path) + " = " + value);
        database.write(path, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Log.d(TAG, "read /" + TextUtils.join("/", path));
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, database.read(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
