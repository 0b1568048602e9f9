// Stand-in for ObjectBox's Cursor on Arm, where no native library is served.
package io.objectbox;

/**
 * Base of the generated cursors. Their put() hands the property values to collect313311, which
 * here writes them into the in-memory box that the cursor handle stands for.
 */
public abstract class Cursor<T> {

    protected final long cursor;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Stores one entity given as three strings, one byte array, three longs, three ints, a float
     * and a double, each with its property id; a property id of 0 leaves that slot unwritten. An
     * id (keyIfComplete) of 0 asks for a new id. Returns the id the entity is stored under.
     */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        // Native in ObjectBox; here the handle just finds the Box whose put is running.
        return Box.forCursor(cursor).collect(keyIfComplete,
                new int[]{idStr1, idStr2, idStr3, idBA1, idLong1, idLong2, idLong3, idInt1, idInt2,
                        idInt3, idFloat1, idDouble1},
                new Object[]{valueStr1, valueStr2, valueStr3, valueBA1, valueLong1, valueLong2,
                        valueLong3, valueInt1, valueInt2, valueInt3, valueFloat1, valueDouble1});
    }
}
