/*
 * Writes StoreModel entities through the native store. put converts the Store field to a String
 * with BoxStore2StringConvertor and passes it, with sub and the property ids from StoreModel_, to
 * a single collect call. It then copies the returned id back onto the entity. StoreModel_ hands
 * out the Factory so the store can build this cursor from a transaction and a native cursor
 * handle.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.zalvelor.surveymanager.converters.BoxStore2StringConvertor;
import org.zalvelor.surveymanager.utils.Store;

/**
 * Cursor for entity "StoreModel"; writes its properties through the native collect call.
 */
@SuppressWarnings("unused")
public final class StoreModelCursor extends Cursor<StoreModel> {

    private static final StoreModel_.StoreModelIdGetter ID_GETTER = StoreModel_.__ID_GETTER;
    /**
     * An instance field, so each cursor has its own converter; it is used only for a non-null
     * store.
     */
    private final BoxStore2StringConvertor storeConverter = new BoxStore2StringConvertor();
    private static final int __ID_sub = StoreModel_.sub.id;
    private static final int __ID_store = StoreModel_.store.id;

    public StoreModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, StoreModel_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(StoreModel entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(StoreModel entity) {
        String sub = entity.sub;
        // A null field is passed with property id 0 instead of its real id, the same marker used
        // for every unused slot.
        int __id1 = sub != null ? __ID_sub : 0;
        Store store = entity.store;
        int __id2 = store != null ? __ID_store : 0;
        // Conversion is skipped entirely when store is null.
        String store_ = __id2 != 0 ? storeConverter.convertToDatabaseValue(store) : null;
        // sub and store fill the first two string slots; the third string slot and all numeric
        // slots are sent as 0, 0L, 0.0F, 0.0 or null.
        long __assignedId = collect313311(this.cursor, entity.id, 3, __id1, sub, __id2, store_, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the returned id back means the caller's object holds the id the store used.
        entity.id = __assignedId;

        return entity.id;
    }

    /**
     * The factory to instantiate StoreModelCursor
     */
    @SuppressWarnings("unused")
    static final class Factory implements CursorFactory<StoreModel> {
        @Override
        public Cursor<StoreModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StoreModelCursor(tx, cursor, boxStore);
        }
    }
}
