// Stand-in for ObjectBox's Property on Arm, where no native library is served.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

/**
 * One stored field of an entity: its schema id, its field name and, for a custom type, the
 * converter that turns the stored value back into the field's type.
 */
@SuppressWarnings("rawtypes")
public class Property<ENTITY> {

    public final int id;
    public final String name;
    public final boolean isId;
    public final Class<? extends PropertyConverter> converterClass;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
                    boolean isId, String dbName) {
        this(entity, ordinal, id, type, name, isId, dbName, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
                    boolean isId, String dbName, Class<? extends PropertyConverter> converterClass,
                    Class<?> customType) {
        // Ordinal, type, dbName and customType are dropped, unlike ObjectBox's Property.
        this.id = id;
        this.name = name;
        this.isId = isId;
        this.converterClass = converterClass;
    }
}
