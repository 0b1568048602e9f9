// Stand-in for ObjectBox's Query on Arm, where no native library is served.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.List;

public class Query<T> {

    private final Box<T> box;
    private final List<Property<T>> properties;
    private final List<String> values;

    Query(Box<T> box, List<Property<T>> properties, List<String> values) {
        this.box = box;
        this.properties = properties;
        this.values = values;
    }

    public long[] findIds() {
        return box.internalFindIds(properties, values);
    }

    public T findFirst() {
        long[] ids = findIds();
        return ids.length > 0 ? box.get(ids[0]) : null;
    }
}
