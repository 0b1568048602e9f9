/*
 * Describes the Surveyors entity to the store: entity id 5, its names, three properties, the id
 * getter and the cursor factory. Its ordinals and property ids follow the same order (id 1, subid
 * 2, lastlogin 3), and no property uses a converter. MyObjectBox registers __INSTANCE and must
 * carry the same ids in buildEntitySurveyors; SurveyorsCursor reads the property ids and id getter
 * from here.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Surveyors". Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unchecked")
public final class Surveyors_ implements EntityInfo<Surveyors> {

    public static final String __DB_NAME = "Surveyors";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "Surveyors";

    public final static Class<Surveyors> __ENTITY_CLASS = Surveyors.class;

    public final static CursorFactory<Surveyors> __CURSOR_FACTORY = new SurveyorsCursor.Factory();

    static final SurveyorsIdGetter __ID_GETTER = new SurveyorsIdGetter();

    /**
     * __INSTANCE stays above the Property fields because each Property is built with it and static
     * fields initialise in textual order.
     */
    public final static Surveyors_ __INSTANCE = new Surveyors_();

    public static final Property<Surveyors> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Surveyors> subid =
        new Property<>(__INSTANCE, 1, 2, String.class, "subid");

    public final static Property<Surveyors> lastlogin =
        new Property<>(__INSTANCE, 2, 3, String.class, "lastlogin");

    /**
     * The array order follows the ordinals 0 to 2 given above.
     */
    public final static Property<Surveyors>[] __ALL_PROPERTIES = new Property[]{
        id,
        subid,
        lastlogin
    };

    public final static Property<Surveyors> __ID_PROPERTY = id;

    /**
     * Reads the public id field; SurveyorsCursor uses this shared instance in getId.
     */
    static final class SurveyorsIdGetter implements IdGetter<Surveyors> {
        public long getId(Surveyors object) {
            return object.id;
        }
    }

    @Override
    public Class<Surveyors> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // This literal duplicates __ENTITY_NAME and __DB_NAME, so a rename has to change all of
        // them.
        return "Surveyors";
    }

    @Override
    public IdGetter<Surveyors> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Surveyors> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "Surveyors";
    }

    @Override
    public Property<Surveyors>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Surveyors> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        // Returns the same value as __ENTITY_ID and the id passed to lastEntityId in MyObjectBox.
        return 5;
    }
}
