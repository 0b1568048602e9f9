// Stand-in for Firebase Realtime Database, which no registry serves here: the value found at one
// key of the in-memory tree, with its children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * A String, Boolean or number for a leaf, a Map of the children for a branch, null if absent.
     */
    public Object getValue() {
        // Numbers come back as stored; the real snapshot gives Long or Double.
        return value;
    }

    public DataSnapshot child(String childKey) {
        Object node = value instanceof Map ? ((Map<?, ?>) value).get(childKey) : null;
        return new DataSnapshot(childKey, node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castMap(value).entrySet())
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
        }
        return children;
    }
}
