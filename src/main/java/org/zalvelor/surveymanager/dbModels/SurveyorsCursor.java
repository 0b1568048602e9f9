/*
 * Writes Surveyors entities through the native store. Both subid and lastlogin are Strings, so put
 * needs no converter. It passes them straight to one collect call with their property ids from
 * Surveyors_, then stores the returned id back on the entity. Surveyors_ exposes the Factory so
 * the store can build this cursor from a transaction and a native cursor handle.
 */
package org.zalvelor.surveymanager.dbModels;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "Surveyors"; writes its properties through the native collect call.
 */
@SuppressWarnings("unused")
public final class SurveyorsCursor extends Cursor<Surveyors> {

    private static final Surveyors_.SurveyorsIdGetter ID_GETTER = Surveyors_.__ID_GETTER;
    private static final int __ID_subid = Surveyors_.subid.id;
    private static final int __ID_lastlogin = Surveyors_.lastlogin.id;

    public SurveyorsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Surveyors_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Surveyors entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(Surveyors entity) {
        String subid = entity.subid;
        // A null subid or lastlogin is sent with property id 0 rather than its real id, like the
        // unused slots.
        int __id1 = subid != null ? __ID_subid : 0;
        String lastlogin = entity.lastlogin;
        int __id2 = lastlogin != null ? __ID_lastlogin : 0;
        // subid and lastlogin take the first two string slots; everything else is 0, 0L, 0.0F, 0.0
        // or null.
        long __assignedId = collect313311(this.cursor, entity.id, 3, __id1, subid, __id2, lastlogin, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The caller's object receives the id returned by the native call, matching this method's
        // return value.
        entity.id = __assignedId;

        return entity.id;
    }

    /**
     * The factory to instantiate SurveyorsCursor
     */
    @SuppressWarnings("unused")
    static final class Factory implements CursorFactory<Surveyors> {
        @Override
        public Cursor<Surveyors> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SurveyorsCursor(tx, cursor, boxStore);
        }
    }
}
