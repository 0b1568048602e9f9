// Stand-in for ObjectBox's BoxStore on Arm, where no native library is served.
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds one in-memory box per registered entity class; the data lives as long as the store.
 */
public class BoxStore {

    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(byte[] model, List<EntityInfo<?>> entities) {
        List<String> modelEntities = Arrays.asList(new String(model, StandardCharsets.UTF_8).split("\n"));
        for (EntityInfo<?> info : entities) {
            Set<String> properties = new TreeSet<>();
            for (Property<?> property : info.getAllProperties()) {
                properties.add(property.name + ":" + property.id);
            }
            // The entity id and its property ids must be the ones the model declares.
            if (!modelEntities.contains(ModelBuilder.describe(info.getDbName(), info.getEntityId(), properties))) {
                throw new IllegalArgumentException("Entity " + info.getDbName() + " does not match the model");
            }
            boxes.put(info.getEntityClass(), new Box<>(this, info));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return box;
    }
}
