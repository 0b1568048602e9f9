// Stand-in for Firebase Realtime Database, which no registry serves here: one in-memory tree of
// nested maps shared by all references; nothing is sent anywhere.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Children are ordered as Firebase orders keys: integer keys first by value, then the others
     * alphabetically.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        // Any key Long.parseLong accepts counts as an integer here; Firebase ranks only keys that
        // fit 32 bits this way.
        Long x = asLong(a);
        Long y = asLong(b);
        if (x != null && y != null)
            return x.compareTo(y);
        if (x != null || y != null)
            return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = replace(root, path, 0, toTree(value));
    }

    /**
     * Copies the maps along the path, so snapshots already handed out never change.
     */
    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map)
            copy.putAll(castMap(node));
        String key = path.get(index);
        Object child = replace(copy.get(key), path, index + 1, value);
        if (child == null)
            copy.remove(key);
        else
            copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Maps become ordered maps and lists become maps keyed by index, as Firebase stores them.
     */
    private static Object toTree(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null)
                    tree.put(String.valueOf(entry.getKey()), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        if (value instanceof List) {
            TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toTree(list.get(i));
                if (child != null)
                    tree.put(String.valueOf(i), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        // Other objects, beans included, are stored as they are; Firebase stores a bean's
        // properties instead.
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static Long asLong(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
