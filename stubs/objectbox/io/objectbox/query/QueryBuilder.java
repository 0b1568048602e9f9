// Stand-in for ObjectBox's QueryBuilder on Arm, where no native library is served.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects string equality conditions; all of them must hold for an entity to match.
 */
public class QueryBuilder<T> {

    /**
     * Only case-sensitive comparison is used, so values are compared exactly.
     */
    public enum StringOrder {
        CASE_SENSITIVE
    }

    private final Box<T> box;
    private final List<Property<T>> properties = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /** A null value is refused, as ObjectBox refuses it. */
    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        if (value == null) {
            throw new IllegalArgumentException("String is null");
        }
        properties.add(property);
        values.add(value);
        return this;
    }

    /**
     * Conditions are joined by AND already.
     */
    public QueryBuilder<T> and() {
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, properties, values);
    }
}
