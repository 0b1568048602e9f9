/*
 * Describes the StoreModel entity to the store: entity id 4, its names, three properties, the id
 * getter and the cursor factory. MyObjectBox registers __INSTANCE, and StoreModelCursor reads the
 * property ids and id getter from here. The ids must stay in step with buildEntityStoreModel:
 * entity 4, id property 1, store 2, sub 3.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.zalvelor.surveymanager.converters.BoxStore2StringConvertor;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Properties for entity "StoreModel". Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unchecked")
public final class StoreModel_ implements EntityInfo<StoreModel> {

    public static final String __DB_NAME = "StoreModel";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "StoreModel";

    public final static Class<StoreModel> __ENTITY_CLASS = StoreModel.class;

    public final static CursorFactory<StoreModel> __CURSOR_FACTORY = new StoreModelCursor.Factory();

    static final StoreModelIdGetter __ID_GETTER = new StoreModelIdGetter();

    /**
     * __INSTANCE must come before the Property fields, because static fields initialise in textual
     * order and each Property is built with it.
     */
    public final static StoreModel_ __INSTANCE = new StoreModel_();

    public static final Property<StoreModel> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * sub is ordinal 1 but property id 3, while store is ordinal 2 with id 2, matching
     * buildEntityStoreModel.
     */
    public final static Property<StoreModel> sub =
        new Property<>(__INSTANCE, 1, 3, String.class, "sub");

    /**
     * The column is stored as a String and read back as a Store through BoxStore2StringConvertor.
     */
    public final static Property<StoreModel> store =
        new Property<>(__INSTANCE, 2, 2, String.class, "store", false, "store", BoxStore2StringConvertor.class, Store.class);

    /**
     * The array order follows the ordinals 0 to 2, not the property ids.
     */
    public final static Property<StoreModel>[] __ALL_PROPERTIES = new Property[]{
        id,
        sub,
        store
    };

    public final static Property<StoreModel> __ID_PROPERTY = id;

    /**
     * Reads the public id field; StoreModelCursor uses this shared instance in getId.
     */
    static final class StoreModelIdGetter implements IdGetter<StoreModel> {
        public long getId(StoreModel object) {
            return object.id;
        }
    }

    @Override
    public Class<StoreModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // This literal duplicates __ENTITY_NAME and __DB_NAME, so a rename must change all of
        // them.
        return "StoreModel";
    }

    @Override
    public IdGetter<StoreModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<StoreModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "StoreModel";
    }

    @Override
    public Property<StoreModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<StoreModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        // Returns the same value as __ENTITY_ID.
        return 4;
    }
}
