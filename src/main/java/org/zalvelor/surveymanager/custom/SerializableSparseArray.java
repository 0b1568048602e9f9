/*
 * Makes SparseArray usable with Java serialization by writing its contents as [key, value] pairs
 * and rebuilding them on read. SparseArray itself is not Serializable, so its no-argument
 * constructor runs on deserialization and readObject starts from an empty array.
 */
package org.zalvelor.surveymanager.custom;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = 824056059663678000L;
    public SerializableSparseArray(int capacity) {
        super(capacity);
    }

    public SerializableSparseArray() {
        super();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int len = size();
        Object[] objects = new Object[len];
        // Slot i receives the pair at index i, so pairs land in ascending key order even though
        // the loop runs backwards. Each value must be Serializable for writeObject to succeed.
        for (int i = len - 1; i >= 0; i--) {
            Object[] keyval = new Object[2];
            keyval[0] = keyAt(i);
            keyval[1] = valueAt(i);
            objects[i] = keyval;
        }
        out.writeObject(objects);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Object[] objects = (Object[]) in.readObject();
        // Walks from the last pair to the first. append falls back to a sorted insert when a key
        // is below the current largest, so ascending key order is kept.
        for (int i = objects.length - 1; i >= 0; i--) {
            Object[] keyval = (Object[]) objects[i];
            append((Integer) keyval[0], (E) keyval[1]);
        }
    }
}
