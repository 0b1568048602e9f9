// Stand-in for ObjectBox's Box on Arm, where no native library is served.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the entities of one class as rows of stored values (property id to value), the way the
 * generated cursor hands them over; converted properties are kept as their database value and
 * turned back through the property's converter on reading.
 */
public class Box<T> {

    private static final AtomicLong NEXT_CURSOR = new AtomicLong();
    private static final Map<Long, Box<?>> OPEN_CURSORS = new ConcurrentHashMap<>();

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    /**
     * Rows live only in memory and are gone with the store, unlike ObjectBox, which keeps them in
     * its database files.
     */
    private final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    static Box<?> forCursor(long cursor) {
        return OPEN_CURSORS.get(cursor);
    }

    /**
     * Writes the entity through its generated cursor, which calls back into collect().
     */
    public synchronized long put(T entity) {
        long cursor = NEXT_CURSOR.incrementAndGet();
        OPEN_CURSORS.put(cursor, this);
        try {
            // Each put gets a fresh, stateless Transaction, so nothing is rolled back if it fails,
            // unlike ObjectBox's write transaction.
            return entityInfo.getCursorFactory().createCursor(new Transaction(), cursor, store).put(entity);
        } finally {
            OPEN_CURSORS.remove(cursor);
        }
    }

    long collect(long id, int[] propertyIds, Object[] values) {
        if (id == 0) {
            id = ++lastId;
        } else {
            lastId = Math.max(lastId, id);
        }
        Map<Integer, Object> row = new HashMap<>();
        for (int i = 0; i < propertyIds.length; i++) {
            if (propertyIds[i] != 0) {
                row.put(propertyIds[i], values[i]);
            }
        }
        rows.put(id, row);
        return id;
    }

    public synchronized T get(long id) {
        Map<Integer, Object> row = rows.get(id);
        return row != null ? read(id, row) : null;
    }

    public synchronized boolean remove(long id) {
        return rows.remove(id) != null;
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /**
     * Internal: for Query. Ids, in ascending order, of the entities whose stored value of each
     * property equals the given string.
     */
    public synchronized long[] internalFindIds(List<Property<T>> properties, List<String> values) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : rows.entrySet()) {
            boolean matches = true;
            for (int i = 0; i < properties.size() && matches; i++) {
                // A null search value matches nothing, as a stored null never equals a value.
                matches = values.get(i) != null && values.get(i).equals(row.getValue().get(properties.get(i).id));
            }
            if (matches) {
                ids.add(row.getKey());
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private T read(long id, Map<Integer, Object> row) {
        try {
            Class<T> entityClass = entityInfo.getEntityClass();
            T entity = entityClass.getDeclaredConstructor().newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value = property.isId ? Long.valueOf(id) : row.get(property.id);
                if (value != null && property.converterClass != null) {
                    PropertyConverter converter = property.converterClass.getDeclaredConstructor().newInstance();
                    value = converter.convertToEntityProperty(value);
                }
                if (value != null) {
                    Field field = entityClass.getDeclaredField(property.name);
                    field.setAccessible(true);
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + entityInfo.getEntityName() + " " + id, e);
        }
    }
}
