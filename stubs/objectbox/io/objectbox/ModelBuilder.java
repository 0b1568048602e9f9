// Stand-in for ObjectBox's ModelBuilder on Arm, where no native library is served.
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds the model as text, one line per entity: its name, its id and its properties as name:id.
 * BoxStore checks the registered entities against these lines.
 */
public class ModelBuilder {

    private final List<String> entities = new ArrayList<>();
    private int lastEntityId;

    /**
     * This stub ignores every uid, and the flags, property types and index and relation ids,
     * whereas ObjectBox's ModelBuilder writes them into the model.
     */
    public ModelBuilder lastEntityId(int id, long uid) {
        lastEntityId = id;
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        return this;
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder(name);
    }

    /**
     * Returns the entity lines as newline-joined UTF-8 text, whereas ObjectBox's ModelBuilder
     * returns a FlatBuffers-encoded model.
     */
    public byte[] build() {
        return String.join("\n", entities).getBytes(StandardCharsets.UTF_8);
    }

    static String describe(String entityName, int entityId, Set<String> properties) {
        return entityName + " " + entityId + " " + String.join(" ", properties);
    }

    public class EntityBuilder {
        private final String name;
        private final Set<String> properties = new TreeSet<>();
        private int id;
        private int lastPropertyId;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            lastPropertyId = id;
            return this;
        }

        public EntityBuilder flags(int flags) {
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            return new PropertyBuilder(this, name);
        }

        public ModelBuilder entityDone() {
            if (id > lastEntityId) {
                throw new IllegalStateException("Entity " + name + " has id " + id + " above the last entity id " + lastEntityId);
            }
            entities.add(describe(name, id, properties));
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        private final EntityBuilder entity;
        private final String name;

        PropertyBuilder(EntityBuilder entity, String name) {
            this.entity = entity;
            this.name = name;
        }

        public PropertyBuilder id(int id, long uid) {
            if (id > entity.lastPropertyId) {
                throw new IllegalStateException("Property " + entity.name + "." + name + " has id " + id + " above the last property id " + entity.lastPropertyId);
            }
            entity.properties.add(name + ":" + id);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            return this;
        }
    }
}
